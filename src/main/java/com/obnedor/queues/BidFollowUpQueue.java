/*
 * Shows bid follow-ups in a searchable table and lets the user edit follow-up fields, acknowledge
 * a follow-up, record a resolution, or open the order. The filter fields feed getPassedData, and
 * displayData starts a search. itemFound then appends each hit as a row, plus hidden per-row data
 * (IDS, FLW_POS, PRE_FLW_DT, GEN, GID) that later actions read back by row index. Cell edits go
 * through inputValueChanged to editFollowUpAttribute, which sends them to OE.FOLLOW.UP.EDIT.ATT.
 * Menu, popup and button commands share actionPerformed, and the private dialog classes collect a
 * comment, loss reason or ship status. getExternalMenus must run before clearData or displayData
 * touch the menus.
 */
package com.obnedor.queues;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OEBidFollowup;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.ShipViaExpediteInformation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTable;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The pane registers itself as action listener for its menus, popup items and Update button, as
 * input-change listener for its filter fields and table, and as search listener for its own search
 * dialog.
 */
public class BidFollowUpQueue extends ContentPane
		implements ActionListener, InputChangeListener, SearchListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * lostReasons is read once per pane; the loss-reason dialog and the resolution flow both treat
	 * attribute 1 as reason ids and attribute 2 as descriptions at matching positions.
	 */
	public BidFollowUpQueue() {
		setTitle("Bid Follow Up Queue");
		lostReasons = Tools.readControlRecord("VALID.REASONS.FLWUP.LOSS");
	}
	
	/**
	 * The stored parameters are only applied in frameOpened, which fills the filters from them and
	 * then starts the search right away.
	 */
	public BidFollowUpQueue(WidgetParameters param) {
		this();
		params = param;
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	public Component[] getExternalMenus() {
		// A new menu array is built on every call and kept in menus; setAllMenusEnabled later
		// walks index 1 (Item) and 2 (Order), so the File menu at index 0 is never disabled.
		menus = new EMenu[3];
		// Create the control menu...
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Exit", KeyEvent.VK_X, 0, this);
		// Create the Item menu...
		menus[1] = new EMenu("Item", 'I');
		menus[1].addItem("Acknowledge", KeyEvent.VK_W, KeyEvent.VK_W, this);
		menus[1].addItem("Resolution", KeyEvent.VK_R, KeyEvent.VK_R, this);
		menus[1].addItem("View Follow Up", KeyEvent.VK_F, KeyEvent.VK_F, this);
		// Create the Order menu...
		menus[2] = new EMenu("Order");
		menus[2].addItem("View Order", KeyEvent.VK_I, KeyEvent.VK_I, this);
        menus[2].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this);
		return menus;
	}
	
	/**
	 * The command strings must match the labels of the menu items, the popup items and the Update
	 * button's action command, since all three sources dispatch here; an unknown command is
	 * ignored.
	 */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Update")) {
			displayData();
		} else if (cmd.equals("View Order")) {
			editOrder(true);
		} else if (cmd.equals("Edit Order")) {
			editOrder(false);
		} else if (cmd.equals("View Follow Up")) {
			viewFollowUp();
		} else if (cmd.equals("Resolution")) {
			resolutionFollowUp();
		} else if (cmd.equals("Acknowledge")) {
			acknowledgeFollowUp();
		}
	}
	
	protected void viewFollowUp() {
		viewFollowUpImpl();
	}
	
	protected void viewFollowUpImpl() {
		// Reads the selected row's order id from column 0 and opens that ledger view-only, so the
		// follow-up dialog is shown without the order being opened for update.
		new EclipseThreadWorker() {
            @Override
            protected Void run() {
            	boolean viewOnly = true;
            	int row = table.getSelectedRow();
            	if (row < 0) {
            		EclipseOptionPane.showErrorMessage("viewFollowUpImpl", BidFollowUpQueue.this, "You must select a row first.");
            		return null;
            	}
            	String oid = table.getIDValueAtAbsolute(row, 0);
            	Ledger order = Ledger.readLedger(BidFollowUpQueue.this, oid, viewOnly, new EDynArray());
            	OEBidFollowup dialog = new OEBidFollowup(order, "", viewOnly, true);
            	EclipseWindowController.showDialog(BidFollowUpQueue.this, dialog, true);
            	return null;
            }
      }.runWithContentPane(this);
	}
	
	protected void resolutionFollowUp() {
		resolutionFollowUpImpl();
	}
	
	/**
	 * Changes the ship via of one generation of an order already opened for update, in two phases.
	 * OE.CHNG.SHIPVIA.CHECK returns actions and responses in args 2 and 3, which ActionManager
	 * shows and may abort. If not aborted, arg 5 feeds ShipViaExpediteInformation, which can still
	 * refuse the ship via. Only then is OE.CHNG.SHIPVIA called. A SessionException from either
	 * call is logged, and false is returned, as on any abort; the caller turns false into an error
	 * message.
	 */
	private boolean updateShipVia(Ledger order, int gen, String shipVia) {
    	try {
            EDynArray actions = new EDynArray();
            EDynArray responses = new EDynArray();
            OESubroutine subr = new OESubroutine(order, "OE.CHNG.SHIPVIA.CHECK", 6);
            subr.setParentPane(this);
            subr.setArg(0, order.getID());
            subr.setArg(1, gen);
            subr.setArg(2, actions);
            subr.setArg(3, responses);
            subr.setArg(4, shipVia);
            subr.call();
            actions = new EDynArray(subr.getArg(2));
            responses = new EDynArray(subr.getArg(3));
            boolean aborted = ActionManager.displayActions(this, actions, responses);
            if (!aborted) {
	            EDynArray expediteInfo = new EDynArray(subr.getArg(5));
	            ShipViaExpediteInformation expediteWindow = new ShipViaExpediteInformation(this, order, shipVia, expediteInfo);
	            aborted = !expediteWindow.isShipViaAllowed();
            }
            if (aborted) {
            	return false;
            }
        } catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine OE.CHNG.SHIPVIA.CHECK.", e);
			return false;
        }
        
        try {
            OESubroutine subr = new OESubroutine(order, "OE.CHNG.SHIPVIA", 6);
            subr.setParentPane(this);
            subr.setArg(0, order.getID());
            subr.setArg(1, gen);
            subr.setArg(2, shipVia);
            subr.setArg(5, true);
            subr.call();
        } catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine OE.CHNG.SHIPVIA.", e);
			return false;
        }
    	
    	return true;
    }
	
	/**
	 * Column 10 holds the current resolution id, and any non-zero number means the row is already
	 * resolved. After the choice in FollowUpResolutionSelect, a trial edit (tryOnly true) of
	 * attribute code 6 is sent before anything on the order is touched. Resolution "1" then
	 * changes the order's ship via and status, while "2" and "3" save the loss reason or comment
	 * to columns 11 or 12. Column 10 is rewritten last, only when no step returned early.
	 */
	protected void resolutionFollowUpImpl() {
		new EclipseThreadWorker() {
            @Override
            protected Void run() {
            	// validation
                int row = table.getSelectedRow();
                if (row < 0) {
                    EclipseOptionPane.showErrorMessage("resolutionFollowUpImpl(1)", BidFollowUpQueue.this, "You must select a row first.");
                    return null;
                }
                
                String currentResolution = table.getIDValueAtAbsolute(row, 10);
                
                // For example, "0" passes as unresolved, while "2" (Lost) stops the flow with an
                // error.
                if (Tools.uniInt(currentResolution) != 0) {
                	EclipseOptionPane.showErrorMessage("resolutionFollowUpImpl(2)", BidFollowUpQueue.this, "This order has already been resolved.");
                	return null;
                }
                
                String oid = table.getIDValueAtAbsolute(row, 0);
                // GEN and GID come from the hidden data stored by itemFound; GID is later compared
                // with the order's current generation id to detect that the bid changed after the
                // queue was loaded.
                int gen = Tools.uniInt(table.getAdditionalData("GEN", row));
                String gid = table.getAdditionalData("GID", row).toString();
                
                FollowUpResolutionSelect flwUpResolution = new FollowUpResolutionSelect(oid, gen);
                EclipseWindowController.showDialog(BidFollowUpQueue.this, flwUpResolution, true);
                
                EDynArray resolutionData = flwUpResolution.getResolutionData();
                
                // An empty result means the resolution dialog closed without a completed choice,
                // so nothing is changed.
                if (!resolutionData.equalsString("")) { 
                	// update status/resolution
                	EDynArray displays = new EDynArray(FLW_UP_STATUSES.get(2));
                	displays.delete(1, 1);
                	// The id goes in subvalue 1 and its display text in subvalue 2 of the first
                	// value; this pair is what column 10 receives at the end.
                	EDynArray resolution = new EDynArray();
                	String newResolution = resolutionData.get(1).toString();
                	resolution.set(1, 1, 1, newResolution);
                	switch (newResolution) {
                	case "1":
                		resolution.set(1, 1, 2, displays.get(1, 1));
                		break;
                	case "2":
                		resolution.set(1, 1, 2, displays.get(1, 2));
                		break;
                	default:
                		resolution.set(1, 1, 2, displays.get(1, 3));
                	}
                	boolean tryOnly = true;
                	// Passing a null event means a failure is only reported here and no cell is
                	// reverted, since column 10 has not been changed yet.
                	String editAttError = editFollowUpAttribute(null, "6", row, 10, new EDynArray(currentResolution), new EDynArray(newResolution), tryOnly);
                	if (!editAttError.isEmpty()) {
                		EclipseOptionPane.showErrorMessage("editAttError", BidFollowUpQueue.this, editAttError);
                		return null;
                	}
                	
                	if (newResolution.equals("1")) {
                		// for resolution 'change ship status'
                		String status = resolutionData.get(2).toString();
                		String shipVia = resolutionData.get(3).toString();
                		
                		EDynArray lockedMessage = new EDynArray();
                		// The ledger is opened for update (viewOnly false). A non-empty
                		// lockedMessage means it could not be opened for update, and the flow
                		// stops before any change.
                		Ledger order = Ledger.readLedger(BidFollowUpQueue.this, oid, false, lockedMessage);
        				if (lockedMessage != null && !lockedMessage.equalsString("")) {
        					EclipseOptionPane.showErrorMessage("ledgerReadError", BidFollowUpQueue.this, lockedMessage);
        					return null;
        				}
        				
        				if (order != null) {
        					StringBuffer errMsg = new StringBuffer();
        					
        					// verify it is still the same order
        					EDynArray gids = order.getAllGensEField(Ledger.GEN_ID);
        					// Compares the generation id stored with the row against the ledger's
        					// current one at position gen; a mismatch means the queue data is out
        					// of date and nothing is changed.
        					if (!gids.get(1, gen).toString().equals(gid)) {
        						errMsg.append("Bid not up to date. Please reload the queue and try again");
        					} else {
	        					EDynArray vias = order.getAllGensEField(Ledger.SHIP_VIA);
	        					String via = vias.get(1, gen).toString();
	        					
	        					// Because of the short-circuit, updateShipVia runs only when the
	        					// chosen ship via differs from the current one; an unchanged ship
	        					// via goes straight to the else branch.
	        					if (!via.equals(shipVia) && !updateShipVia(order, gen, shipVia)) {
	        						errMsg.append("Error changing Ship Via.");
	        					} else {
		        					// verify it again after the ship via change
		        					gids = order.getAllGensEField(Ledger.GEN_ID);
		        					if (!gids.get(1, gen).toString().equals(gid)) {
		        						errMsg.append("Bid not up to date. Please reload the queue and try again");
		        					} else if (status.equals("D")) {
		        						if (!OrderTools.changeModeToDirect(BidFollowUpQueue.this, order, "", gen, false, true, false, false, true, "", null)) {
		        							errMsg.append("Error changing bid to direct.");
		        						}
		        					} else {
		        						errMsg.append(OrderTools.updateStatus(BidFollowUpQueue.this, order, status, gen));
		        					}
	        					}
        					}
        					
	        				// Reached on every path after a successful read, including the error
	        				// paths above, so the order is unlocked before any error is shown.
	        				order.unlock();
	        				
	        				if (!errMsg.toString().isEmpty()) {
		        				EclipseOptionPane.showErrorMessage("updateStatusErr", BidFollowUpQueue.this, errMsg);
		        				return null;
	        				}
        				}
                	} else {
                		// for resolution 'lost' and 'other'
                		int updateColumn = 11;
                		String updateAtt = "7";
                		if (newResolution.equals("3")) {
                			updateColumn = 12;
                			updateAtt = "8";
                		}
                		EDynArray oldValue = new EDynArray(table.getIDValueAtAbsolute(row, updateColumn));
                		if (newResolution.equals("3")) {
                			// Column 12 stores the comment lowered two levels (see lower(2)
                			// below), so it is raised back to the form the dialog produces before
                			// both values are sent.
                			oldValue = oldValue.raise(2);
                		}
                		EDynArray newValue = resolutionData.get(2);
                		editAttError = editFollowUpAttribute(null, updateAtt, row, 10, oldValue, newValue, false);
                		if (!editAttError.isEmpty()) {
                    		EclipseOptionPane.showErrorMessage("editAttError", BidFollowUpQueue.this, editAttError);
                    		return null;
                    	}
                		
                		// For a loss, the description is added as subvalue 2 for display. For
                		// example, a reason id found at position 3 of lostReasons attribute 1
                		// takes value 3 of attribute 2. An id that is not found keeps no
                		// description.
                		if (newResolution.equals("2")) {
                			int pos = Tools.locate(newValue, lostReasons, 1, 1);
                			if (pos > 0) {
                				newValue.set(1, 1, 2, lostReasons.get(2, pos));
                			}
                		} else {
                			newValue = newValue.lower(2);
                		}
                		
                		table.setValueAtAbsolute(newValue, row, updateColumn, false);
                	}
                	
			    	// Reached for every chosen resolution that did not return early above.
			    	table.setValueAtAbsolute(resolution, row, 10, false);
                }
                
                return null;
            }
      }.runWithContentPane(this);
	}
	
	protected void acknowledgeFollowUp() {
    	acknowledgeFollowUpImpl();
    }
	
    /**
     * Passes the row's IDS and its column 2 value to OE.FOLLOW.UP.VIEW.ACK. Arg 1 comes back as
     * error text, and empty means success. Any exception is shown in the error log dialog and
     * logged. The table is not reloaded in either case.
     */
    protected void acknowledgeFollowUpImpl() {
		new EclipseThreadWorker() {
            @Override
            protected Void run() {
            	// validation
                int row = table.getSelectedRow();
                if (row < 0) {
                    EclipseOptionPane.showErrorMessage("acknowledgeFollowUpImpl(1)", BidFollowUpQueue.this, "You must select a row first.");
                    return null;
                }

                try {
                    EclipseSubroutine subr = new EclipseSubroutine("OE.FOLLOW.UP.VIEW.ACK", 3);
                    subr.setArg(0, table.getAdditionalData("IDS", row));
                    subr.setArg(2, table.getIDValueAtAbsolute(row, 2));
                    subr.call();
                    String error_message = subr.getArg(1);
                    if ((error_message).equals("")) {
                        EclipseOptionPane.showMessageDialog("acknowledgeFollowUpImpl(2)", BidFollowUpQueue.this, "Order acknowledged.");
                    } else {
                        EclipseOptionPane.showErrorMessage("acknowledgeFollowUpImpl(3)", BidFollowUpQueue.this, error_message);
                    } 
                } catch (Exception e) {
                    String msg = "Error encountered while calling OE.FOLLOW.UP.VIEW.ACK.";
                    String addlInfo = ErrorLogDialog.showDialog(BidFollowUpQueue.this, msg, CLASS_NAME, e);
                    LOGGER.error(msg, e, addlInfo);
                }
                
                return null;
            }
      }.runWithContentPane(this);
    }
    
    /**
     * Unlike the worker-based actions, this runs on the calling thread. The order key is the part
     * of IDS before the first "~", then a dot, then the second part zero-padded to four digits;
     * for example, IDS "ABC~3" opens "ABC.0003".
     */
    protected void editOrder(boolean view_only) {
        int row = table.getSelectedRow();
        
		if (row < 0) {
		    EclipseOptionPane.showErrorMessage("editOrder", this, "You must select a row first.");
		    return;
		} 
		
		String id = Tools.field(table.getAdditionalData("IDS", row), "~", 1);
		String gid = String.format("%04d", Tools.uniInt(Tools.field(table.getAdditionalData("IDS", row), "~", 2)));
		
		Tools.viewEditString(this, id + "." + gid, view_only);
	}
    
    /**
     * Each search hit carries both the visible columns and hidden data in one record; values 17 to
     * 21 of attribute 1 are copied into row-level additional data.
     */
    public void itemFound(Object source, String id, String data) {
    	EDynArray temp = new EDynArray(id);
        String ID = temp.toString(1,17);
        String flwPos = temp.toString(1,18);
        String preFlwDt = temp.toString(1,19); 
        String gen = temp.toString(1,20); 
        String gid = temp.toString(1,21); 
        
        table.addRow(temp);
        
        // The new row is taken to be the last one. For example, with 4 rows already present the
        // row index is 4, so this relies on addRow appending at the end.
        int row = table.getRowCount() -1;
        
        table.setAdditionalData("IDS", ID, row);	
        table.setAdditionalData("FLW_POS", flwPos, row);
        table.setAdditionalData("PRE_FLW_DT", preFlwDt, row); 
        table.setAdditionalData("GEN", gen, row);
        table.setAdditionalData("GID", gid, row);
    }
    
    /**
     * Once all rows have arrived, a saved sort is reapplied before the first cell is selected; an
     * empty result leaves selection and focus unchanged.
     */
    public void searchEnded(Object source) {
        if (table.getRowCount() > 0) {
            if (table.hasSavedSort())
                table.setSavedTableSort();
            table.selectCellAt(0, 0);
            table.requestFocus();
        }
    }
    
    /**
     * The cut-off date is required, and no search starts without it. Each run builds a new
     * SearchItemDialog, clears the table, and passes the same filter array to both the select and
     * the filter subroutine; rows arrive later through itemFound and searchEnded.
     */
    protected void displayData() {
        if (cutoff_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("cutOffRequired", this, "Cut-off Date is required.");
            cutoff_field.requestFocus();
            return;
        } 
        
        try {
            search_dialog = new SearchItemDialog(this, "Bid Follow Up Queue Search", "Selecting items ....", 30);
            search_dialog.addSearchListener(this);
            search_dialog.enableUDBackloading(table);
            table.clearTable();
            search_dialog.startSearch("QUEUE.SELECT.BIDQ", getPassedData(), "QUEUE.FILTER.BIDQ", getPassedData(), "", "");
            // Menus disabled by clearData are re-enabled only once, on the first search after
            // clearing.
            if (data_cleared) {
                data_cleared = false;
                setAllMenusEnabled(true);
            }
        } catch (Exception e) {
            String msg = "Error encountered while calling OE.FOLLOW.UP.VIEW.SELECT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    
    /**
     * Sends one attribute change for the row to OE.FOLLOW.UP.EDIT.ATT and returns its error text,
     * or "" on success. With a non-null evt (a cell edit), the error is also shown and the cell
     * reset to evt's old ID through runLaterWithoutUI. With evt null, the caller receives the text
     * and shows it itself. tryOnly is passed as arg 7, and the resolution flow sets it for its
     * trial call.
     */
    private String editFollowUpAttribute(TableInputChangeEvent evt, String att, int row, int col, EDynArray oldValue, EDynArray newValue, boolean tryOnly) {
    	StringBuffer errorMsg = new StringBuffer();
    	try {
    		EclipseSubroutine subr = new EclipseSubroutine("OE.FOLLOW.UP.EDIT.ATT", 9);
            subr.setArg(0, table.getIDValueAtAbsolute(row, 0));
            subr.setArg(2, table.getAdditionalData("IDS", row));
            subr.setArg(3, table.getAdditionalData("FLW_POS", row));
            subr.setArg(4, att);
            subr.setArg(5, oldValue);
            subr.setArg(6, newValue);
            subr.setArg(7, tryOnly);
            subr.call();
            String errorMessage = subr.getArg(8);
			if (!(errorMessage).equals("")) {
				errorMsg.append(errorMessage);
				if (evt != null) {
					new EclipseThreadWorker() {
			            @Override
			            protected Void run() {
			            	EclipseOptionPane.showErrorMessage("editAttError", BidFollowUpQueue.this, errorMessage);  
			            	table.setValueAtAbsolute(evt.getOldID(), row, col, false);
			                return null;
			            }
					}.runLaterWithoutUI();
				}
			}
    	} catch (Exception e) {
    		// On an exception the fixed message becomes the return value, so callers that check
    		// for a non-empty result stop as they do for a subroutine error.
    		errorMsg.append("Error encountered while calling OE.FOLLOW.UP.EDIT.ATT.");
    		String addlInfo = ErrorLogDialog.showDialog(BidFollowUpQueue.this, errorMsg.toString(), CLASS_NAME, e);
            LOGGER.error(errorMsg, e, addlInfo);
    	}
    	return errorMsg.toString();
    }
    
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
    	// The Acknowledged filter is enabled only while the selected statuses include "0" (Open);
    	// selecting only Won and Lost disables it. The event then still goes to the base pane.
    	if (evt.getSource() == flwUpStatusField) {
    		int openPos = Tools.locate("0", evt.getNewID(), 1, 0);
    		acknowledgedField.setEnabled(openPos > 0);
    	}
    	super.inputValueChanged(evt);
    }
    
    /**
     * Handles cell edits. A column 2 date must be today or later and strictly after the previous
     * follow-up date, both compared as integers. For example, with today 100 and previous date
     * 105, values 100 to 105 are rejected and 106 is accepted. A rejected value is reset to the
     * old ID and never sent.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();
        EDynArray oldValue = new EDynArray(evt.getOldID());
        EDynArray newValue = new EDynArray(evt.getNewID());
        
        if (col == 2) {
        	int today = Tools.uniInt(ToolsDateTime.getHostDate());
            int newDate = Tools.uniInt(newValue);
            if (newDate < today) {
            	EclipseOptionPane.showErrorMessage("followDateError1", this, "Date can't be before today.");
    			table.setValueAtAbsolute(evt.getOldID(), row, col, false);
    			return;
            }
            
            int preFlwDt = Tools.uniInt(table.getAdditionalData("PRE_FLW_DT", row));
        	if (newDate <= preFlwDt) {
        		EclipseOptionPane.showErrorMessage("followDateError2", this, "Date must be after the previous follow up date on " + ToolsDateTime.convertEclipseDate(preFlwDt));
    			table.setValueAtAbsolute(evt.getOldID(), row, col, false);
    			return;
        	}
        }
        
        // Columns map to attribute codes: 2 to "1", 3 to "2", 4 to "3", 5 to "5". Column 4 values
        // are raised one level before sending. The editability verifier limits edits to columns 2
        // to 5, so the empty default code is not expected here.
        String att = "";
        switch (col) {
	        case 2: att = "1"; break; // new follow up date
	        case 3: att = "2"; break; // new user ID
	        case 4: att = "3"; oldValue.setValue(oldValue.raise(1)); newValue.setValue(newValue.raise(1)); break;
	        case 5: att = "5"; break;
        }
    	
    	editFollowUpAttribute(evt, att, row, col, oldValue, newValue, false);
    }
    
    /**
     * Empties the table (keyed by "IDS") and disables the Item and Order menus; data_cleared
     * records this so displayData re-enables them on its next search.
     */
    protected void clearData() {
        data_cleared = true;
        table.setData(new EDynArray(), true, "IDS", "");
        setAllMenusEnabled(false);
    }
    
    /**
     * With widget parameters, the filters are filled and the search runs as soon as the frame
     * opens; otherwise the user starts it with Update.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        clearData();
        if (params != null) {
            initParams();
            displayData();
        }
    }
    
    /**
     * The fields must exist before createInputPanel lays them out, and the table before
     * createStatusBar uses its line-info component, so this order matters. The defaults are the
     * session user, today's host date, status Open ("0") and acknowledged "No".
     */
    public void initContent() {
        branch_field = new BranchInputField("Branch", 8, true, false, false);
        user_field = new InputField("User", new Validation("INITIALS","MCU"), -1, true);
        cutoff_field = new DateInput("Cut Off Date");
        winConfidenceField = new InputField("WinConfidence", new com.obnedor.inputs.DataValidation(",[Empty],Low,Medium,High"), -1, true, "Win Confidence", "WinConf");
        customerPOField = new InputField("CustomerPO", null, 30, true);
        customerPOField.setPreferredWidth(30);
        acknowledgedField = new InputField("Acknowledged", new Validation("D:,Yes,No,Both", ""), -1, false);
        acknowledgedField.setValue("No");
        // Status choices use the ids in attribute 1 and the names in attribute 2 of
        // FLW_UP_STATUSES.
        DataValidation flwUpStatusValidation = new DataValidation(FLW_UP_STATUSES.get(1), FLW_UP_STATUSES.get(2));
        flwUpStatusField = new InputField("FlwUpStatus", flwUpStatusValidation, -1, false, "Follow Up Status", "FlwUpStatus");
        flwUpStatusField.addInputChangeListener(this);
        flwUpStatusField.setID("0");
        flwUpStatusField.setDisplayString("Open");
        remoteOrderTypeField = new InputField("RemoteOrderType", buildRemoteOrderTypeValidation(), -1, true, "Remote Order Type", "RemoteOrderType");
        remoteOrderTypeField.addInputChangeListener(this);
        table = createTable();
        
        user_field.setPreferredWidth(8);
        cutoff_field.setPreferredWidth(8);

        setLayout(new BorderLayout());
        add(createInputPanel(), "North");
        add(table.getScrollContainer(), "Center");
        add(createStatusBar(), "South");
        
        user_field.setValue(EclipseSession.getUserID());
        cutoff_field.setID(ToolsDateTime.getHostDate());
    }
    
    /**
     * These indices are the model column indices used by number everywhere else: 0 order, 2
     * follow-up date, 3 user, 4 comments, 5 win confidence, 10 status, 11 lost reason, 12 other
     * comment. The Default view shows 13 of the 16 columns, leaving out 11, 12 and 13, but their
     * values stay in the model and are still read and written by index.
     */
    protected EclipseTable createTable() {
    	
		EclipseTableColumn[] columns = new EclipseTableColumn[16];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Order#", false, 6);
		columns[1] = TableColumnFactory.createDateColumn("Date", false, 6);
		columns[2] = TableColumnFactory.createDateColumn("Follow Up", true, 6);
		columns[3] = TableColumnFactory.createInputTableColumn("User ID", new Validation("INITIALS", "MCU"), 8, false, false, 8);
		columns[4] = TableColumnFactory.createReadOnlyColumn("Follow Up Comments", true, 20);
		columns[5] = TableColumnFactory.createInputTableColumn("Win Confidence", new com.obnedor.inputs.DataValidation(",Low,Medium,High"), -1, true, false, 6);
		columns[6] = TableColumnFactory.createReadOnlyColumn("Inside Salesperson", true, 6);
	    columns[7] = TableColumnFactory.createReadOnlyColumn("Outside Salesperson", true, 6);
	    columns[8] = TableColumnFactory.createReadOnlyColumn("Writer", true, 6);
	    columns[9] = TableColumnFactory.createReadOnlyColumn("Customer P/O#", false, 20);
	    columns[10] = TableColumnFactory.createReadOnlyColumn("Follow Up Status", false, 6);
	    columns[11] = TableColumnFactory.createReadOnlyColumn("Lost Reason", false, 20);
	    columns[12] = TableColumnFactory.createReadOnlyColumn("Other Reason Comment", true, 25);
	    columns[13] = TableColumnFactory.createReadOnlyColumn("Total Amount", "RIGHT", 15);
	    columns[14] = TableColumnFactory.createReadOnlyColumn("Subtotal Amount", "RIGHT", 16);
	    columns[15] = TableColumnFactory.createReadOnlyColumn("Remote Order Type", false, 35);

		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[] {0, 14, 1, 2, 3, 10, 4, 5, 6, 7, 8, 9, 15});
		viewManager = new DefaultViewManager(columns, views, this);
		EclipseTable table = new EclipseTable(viewManager, false, true, false);
		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(10);
		table.setGraphEnabled(false);
		table.setHelpID("bidTable");
		// The popup labels reuse the menu command strings so that actionPerformed handles both;
		// each entry is marked false in multi.
		JMenuItem[] items = new JMenuItem[5];
		boolean[] multi = new boolean[5];
		items[0] = new EMenuItem("Acknowledge");
		items[1] = new EMenuItem("Resolution");
		items[2] = new EMenuItem("View Follow Up");
        items[3] = new EMenuItem("View Order");
        items[4] = new EMenuItem("Edit Order");
		for (int j = 0; j < items.length; j++) {
			items[j].addActionListener(this);
			multi[j] = false;
		}
		table.setPopupMenuItems(items, multi);
		
		 // this is for handling the events
        table.addMouseListener(new MouseAdapter() {

            // Acts only on a left double-click with a valid selected row. The clicked column is
            // converted to its model index, so the column 4 test holds whatever order the view
            // shows. Column 4 opens the comment dialog, and any other column opens the order
            // view-only.
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() != 2) {
                    return;
                }
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }

                final int row = table.getSelectedRow();

                if (row < 0 || row >= table.getRowCount()) {
                    return;
                }

                if (table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 4) {
                	new EclipseThreadWorker() {
            			@Override
                        protected Void run() {
                			// The comment is raised two levels for the dialog, which shows each
                			// 'ý'-separated value on its own line, and lowered back before being
                			// written to column 4. Cancel returns the comment unchanged, so the
                			// cell gets the same value back.
                			EDynArray comment = new EDynArray(table.getIDValueAtAbsolute(row, 4));
                			comment = comment.raise(2);
                			FollowUpComment flwUpComment = new FollowUpComment("Follow Up Comment", comment);
                			EclipseWindowController.showDialog(BidFollowUpQueue.this, flwUpComment, true);
                			comment = flwUpComment.getComment();
                			table.setValueAtAbsolute(comment.lower(2), row, 4);
            	            return null;
                        }
            		}.runLaterWithoutUI();
                } else {
                	editOrder(true);
                }
            }
        });
        
        // Columns 2, 3 and 4 are editable only when the row's user (column 3) is the session user
        // or the SOE.BID.FLWUP.USER.EDIT key is granted. Column 5 is always editable, and every
        // other column never is.
        table.setEditabilityVerifier(new EditabilityVerifier() {
            public boolean verifyEditability(int row, int col) {
                boolean editable = true;
                switch (col) {
                case 2: case 3: case 4: 
                	String flwUser = table.getIDValueAt(row, 3);
                	String userId = EclipseSession.getUserID();
                	if (!flwUser.equals(userId) && !Authorization.checkKey("SOE.BID.FLWUP.USER.EDIT")) {
                		editable = false;
                	}
                	break;
                case 5:
                	break;
                default: editable = false;
                }
                return editable;
            }
        });
		
		return table;
	}
    
    /**
     * Lays out two rows of label and field pairs. gridx RELATIVE places each component after the
     * previous one, and labels get weight 0 while fields get weight 1, so extra width goes to the
     * fields.
     */
    protected JPanel createInputPanel() {
        EButton update_button = new EButton("update_btn", "Update");
        update_button.setMnemonic('P');
        update_button.setActionCommand("Update");
        update_button.addActionListener(this);
        update_button.setMargin(new Insets(0, 10, 0, 10));

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;

        ELabel branch_label = new ELabel("branchLbl", "Branch");
        branch_label.setDisplayedMnemonic('B');
        branch_label.setLabelFor(branch_field);

        c.weightx = 0.0;
        panel.add(branch_label, c);
        c.weightx = 1.0;
        panel.add(branch_field, c);
        c.weightx = 0.0;
        panel.add(new ELabel("userIDLbl", "User ID"), c);
        c.weightx = 1.0;
        panel.add(user_field, c);

        c.weightx = 0.0;
        panel.add(new ELabel("cutOffLbl", "Cut-off Date"), c);
        c.weightx = 1.0;
        panel.add(cutoff_field, c);

        c.weightx = 0.0;
        panel.add(new ELabel("FlwUpStatusLbl", "Follow Up Status"), c);
        c.weightx = 1.0;
        panel.add(flwUpStatusField, c);
        
        c.weightx = 0.0;
        panel.add(update_button, c);
        
        c.gridy = 1;
        
        c.weightx = 0.0;
        panel.add(new ELabel("winConfLbl", "Win Confidence"), c);
        c.weightx = 1.0;
        panel.add(winConfidenceField, c);
        
        c.weightx = 0.0;
        panel.add(new ELabel("customerPOLbl", "Customer P/O#"), c);
        c.weightx = 1.0;
        panel.add(customerPOField, c);
        
        c.weightx = 0.0;
        panel.add(new ELabel("acknowledgedLbl", "Acknowledged"), c);
        c.weightx = 1.0;
        panel.add(acknowledgedField, c);
        
        c.weightx = 0.0;
        panel.add(new ELabel("remoteOrderTypeLbl", "Remote Order Type"), c);
        c.weightx = 1.0;
        panel.add(remoteOrderTypeField, c);

        panel.setBorder(BorderFactory.createTitledBorder(""));

        return panel;
    }
    
    /**
     * The empty label with weight 1.0 takes the spare width, which pushes the table's line info to
     * the right.
     */
    protected EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add(new JLabel(), 1.0);
        bar.add(table.getLineInfoComponent(), 8, 0.0);
        return bar;
    }
    
    /**
     * Sets every JMenuItem in the Item and Order menus; menus must already be built by
     * getExternalMenus.
     */
    protected void setAllMenusEnabled(boolean enabled) {
        // enable or disable the Item and Order menus
        Component[] item_list = menus[1].getMenuComponents();
        for (int i = 0; i < item_list.length; i++) {
            if (item_list[i] instanceof JMenuItem) {
                item_list[i].setEnabled(enabled);
            }
        }
        item_list = menus[2].getMenuComponents();
        for (int i = 0; i < item_list.length; i++) {
            if (item_list[i] instanceof JMenuItem) {
                item_list[i].setEnabled(enabled);
            }
        }

    }
    
    /**
     * Builds the selection array with fixed attribute positions 1 to 8, passed to both
     * QUEUE.SELECT.BIDQ and QUEUE.FILTER.BIDQ. The multi-valued win confidence and status ids are
     * lowered one level to fit in a single attribute. Acknowledged maps Yes to "1", No to "0" and
     * Both to "Both"; any other value leaves attribute 7 unset.
     */
    protected EDynArray getPassedData() {
        EDynArray e = new EDynArray();
        e.set(1, branch_field.getSelectedBranches());
        e.set(2, user_field.getID());
        e.set(3, cutoff_field.getID());
        e.set(4, new EDynArray(winConfidenceField.getID()).lower(1));
        e.set(5, customerPOField.getID());
        e.set(6, new EDynArray(flwUpStatusField.getID()).lower(1));
        switch (acknowledgedField.getID()) {
        case "Yes": e.set(7, "1"); break;
        case "No": e.set(7, "0"); break;
        case "Both": e.set(7, "Both"); break;
        }
        e.set(8, remoteOrderTypeField.getID());

        return e;
    }
    
    /**
     * A "display branch" of ALL puts ALL in the branch field. Otherwise the comma list in "branch"
     * is split into separate values by replacing each comma with 'ý'. The cut-off date takes its
     * ID from "cut off date" and its display from "cut date".
     */
    protected void initParams() {
        if (params.getNonNullParamValue("display branch").equals("ALL")) {
            branch_field.setValue(
                new EDynArray(params.getNonNullParamValue("display branch")));
        } else {
            branch_field.setSelectedBranches(
                new EDynArray(params.getNonNullParamValue("branch").replace(',','ý')));
        }
        user_field.setValue(params.getNonNullParamValue("user"));
        cutoff_field.setID(params.getNonNullParamValue("cut off date"));
        cutoff_field.setDisplayString(
            params.getNonNullParamValue("cut date"));
        
        // Each status id is looked up in attribute 1 of FLW_UP_STATUSES, and its name is copied
        // from attribute 2 at the same position. For example, "0,2" gives Open and Lost, while an
        // unknown id leaves its display position empty. As in inputValueChanged, Acknowledged is
        // enabled only if "0" is among the ids.
        EDynArray statusIds = new EDynArray(params.getNonNullParamValue("follow up status").replace(',','ý'));
        int ct = statusIds.dcount(1);
        EDynArray statusDisplays = new EDynArray();
        boolean useOpen = false;
        for (int idx = 1; idx <= ct; idx++) {
        	String useStatus = statusIds.get(1, idx).toString();
        	if (useStatus.equals("0")) {
        		useOpen = true;
        	}
            int pos = Tools.locate(statusIds.get(1, idx), FLW_UP_STATUSES, 1, 1);
            if (pos > 0) {
            	statusDisplays.set(1, idx, FLW_UP_STATUSES.get(2, pos));
            }
        }
        flwUpStatusField.setValue(statusIds.toString(), statusDisplays.toString());
        winConfidenceField.setValue(params.getNonNullParamValue("win confidence").replace(',', 'ý'));
        acknowledgedField.setEnabled(useOpen);
    }
    
    /**
     * Each attribute of REMOTE.ORDER.TYPES holds an id in value 1 and a description in value 2.
     * Entries with an empty description are skipped, and pos counts only the kept ones, so the
     * lists stay contiguous; for example, if entries 1 and 3 are kept, they become positions 1 and
     * 2. Table displays join id and description with 'ü'. Returns null when the record is missing
     * or empty.
     */
    private DataValidation buildRemoteOrderTypeValidation() {
		EDynArray orderTypes = Tools.readControlRecord("REMOTE.ORDER.TYPES");
		if (orderTypes != null && !orderTypes.equalsString("")) {
			EDynArray ids = new EDynArray();
			EDynArray disps = new EDynArray();
			EDynArray tblDisps = new EDynArray();
			int ct = orderTypes.dcount();
			int pos = 0;
			for (int i = 1; i <= ct; i++) {
				String desc = orderTypes.get(i, 2).toString();
				if (!desc.isEmpty()) {
					String id = orderTypes.get(i, 1).toString();
					pos++;
					ids.set(1, pos, id);
					disps.set(1, pos, desc);
					tblDisps.set(1, pos, id + "ü" + desc);
				}
			}
			DataValidation validation = new DataValidation(ids, disps, tblDisps);
			return validation;
		}
		return null;
	}
    
    /**
     * True from construction and after clearData until displayData next re-enables the menus.
     */
    protected boolean data_cleared = true;
    
    protected EclipseTable table;

    protected BranchInputField branch_field;
    protected InputField user_field;
    protected DateInput cutoff_field;
    protected InputField winConfidenceField;
    protected InputField customerPOField;
    protected InputField acknowledgedField;
    protected InputField flwUpStatusField;
    protected InputField remoteOrderTypeField;
    protected EMenu[] menus;
    protected SearchItemDialog search_dialog;
    protected TableSortDescriptor last_sort;
    protected String passed_selection;
    protected String passed_ship_branch;
    protected String passed_price_branch;
    private WidgetParameters params;
    private DefaultViewManager viewManager;

    protected EDynArray lostReasons;
    
    private static final String CLASS_NAME = BidFollowUpQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    /**
     * Attribute 1 holds the ids and attribute 2 the display names at the same positions. Id "0" is
     * Open, the default filter, and ids 1 to 3 are the resolutions offered by
     * FollowUpResolutionSelect.
     */
    public static final EDynArray FLW_UP_STATUSES = 
            new EDynArray("0ý1ý2ý3þOpenýWonýLostýOther");
    
    /**
     * Modal comment editor. OK requires non-empty text and replaces comment, while Cancel keeps
     * the comment passed in. A dialog started with an empty comment therefore returns empty on
     * Cancel, which the resolution dialog treats as no choice.
     */
    private class FollowUpComment extends ContentPane {
        private static final long serialVersionUID = 1L;
    	EDynArray comment;
    	TextAreaInput commentArea;
    	String borderTitle;

    	FollowUpComment(String borderTitle, EDynArray comment) {
    		super();
            this.borderTitle = borderTitle;
    		this.comment = comment;
    		this.setTitle(borderTitle);
        }
    	
    	public void actionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();
            if (cmd.equals("OK")) {
            	String newComment = commentArea.getID();
            	if (newComment.isEmpty()) {
            		EclipseOptionPane.showErrorMessage("errorComment", this, "The comment must be filled in.");
            		return;
            	}
            	comment = new EDynArray(commentArea.getID());
            	closeWindow();
            } else if (cmd.equals("Cancel")) {
                closeWindow();
            }
        }
    	
    	public EDynArray getComment() {
    		return this.comment;
    	}
    	
    	public void initContent() {
    		this.setLayout(new BorderLayout());
    		commentArea = new TextAreaInput("comment_area", 5, 40);
    		commentArea.setValue(comment);
    		// Each 'ý'-separated value of the comment is shown on its own line.
    		commentArea.setDisplayString(comment.toString().replace('ý', '\n'));
    		JPanel textPanel = new JPanel(new BorderLayout());
    		textPanel.add(commentArea, "Center");
    		textPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));
    		this.add(textPanel, "Center");
    		
    		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    	    EButton o = new EButton("OK", "OK");
    	    o.setMnemonic('O');
    	    o.addActionListener(this);
    	    EButton c = new EButton("Cancel", "Cancel");
    	    c.setMnemonic('C');
    	    c.addActionListener(this);
    	    buttonPanel.add(o);
    	    buttonPanel.add(c);
    	    this.add(buttonPanel, "South");
        }
	}
	
	/**
	 * Lists resolutions 1 to 3 with Open removed. Picking one opens its detail dialog. When that
	 * dialog completes, resolutionData is filled and this window closes. When it is cancelled,
	 * resolutionData stays empty and the list stays open for another pick.
	 */
	private class FollowUpResolutionSelect extends ContentPane {
        private static final long serialVersionUID = 1L;
        MenuTable resolutionTable;

    	public FollowUpResolutionSelect(String oid, int gen) {
    		super("Follow Up Resolution");
    		this.oid = oid;
    		this.gen = gen;
        }
    	
    	public void initContent() {
    		this.setLayout(new BorderLayout());
    		this.add(createResolutionTable(), "Center");
        }
    	
    	private JPanel createResolutionTable() {
            JPanel mainPanel = new JPanel(new BorderLayout());
            EDynArray headerInfo = new EDynArray();
            headerInfo.set(1,1,"Resolution");
            headerInfo.set(2,1,"6");
            
            EDynArray ids = new EDynArray(FLW_UP_STATUSES.get(1));
			EDynArray displays = new EDynArray(FLW_UP_STATUSES.get(2));
			ids.delete(1, 1);
			displays.delete(1, 1);

            resolutionTable = new MenuTable("bidTable", headerInfo, displays, ids);
            resolutionTable.addActionListener(this);
            mainPanel.add(new JScrollPane(resolutionTable), "Center");
            return mainPanel;
        }
    	
    	public EDynArray getResolutionData() {
    		return resolutionData;
        }
    	
    	public void actionPerformed(ActionEvent evt) {
    		// Reset on each pick so that an earlier cancelled choice leaves nothing behind. The
    		// layout is: 1 the resolution id, 2 the status, reason or comment, 3 the ship via
    		// (only for "1").
    		resolutionData = new EDynArray();
    		if (evt.getSource().equals(resolutionTable)) {
    			String selectedID = resolutionTable.getSelectedID();
    			switch (selectedID) {
    			case "1":
    				FollowUpShipStatus flwUpOrdeStatus = new FollowUpShipStatus(oid, gen);
    				EclipseWindowController.showDialog(BidFollowUpQueue.this, flwUpOrdeStatus, true);
    				EDynArray status = flwUpOrdeStatus.getStatus();
    				String shipVia = flwUpOrdeStatus.getShipVia();
    				if (!status.equalsString("")) {
    					resolutionData.set(1, selectedID);
    					resolutionData.set(2, status);
    					resolutionData.set(3, shipVia);
    					resolutionTable.requestFocus();
    					closeWindow();
    					return;
    				}
    				break;
    			case "2":
    				FollowUpLossReason flwUpLossReason = new FollowUpLossReason();
    				EclipseWindowController.showDialog(BidFollowUpQueue.this, flwUpLossReason, true);
    				EDynArray reason = flwUpLossReason.getReason();
    				if (!reason.equalsString("")) {
    					resolutionData.set(1, selectedID);
    					resolutionData.set(2, reason);
    					resolutionTable.requestFocus();
    					closeWindow();
    					return;
    				}
    				break;
    			default:
        			FollowUpComment flwUpComment = new FollowUpComment("Other Reason Comment", new EDynArray());
        			EclipseWindowController.showDialog(BidFollowUpQueue.this, flwUpComment, true);
        			EDynArray comment = flwUpComment.getComment();
        			if (!comment.equalsString("")) {
        				resolutionData.set(1, selectedID);
    					resolutionData.set(2, comment);
    					resolutionTable.requestFocus();
    					closeWindow();
    					return;
    				}
        			break;
    			}
    		}    			
        }

    	EDynArray resolutionData = new EDynArray();
    	String oid;
    	int gen;
	}
	
	/**
	 * Reads the order view-only at construction to seed the ship via and to supply batch and ship
	 * branch. OK requires a status and a ship via that OrderTools.isShipViaValid accepts for the
	 * status's first character and the order's batch. Cancel leaves status empty, which the
	 * resolution dialog treats as no choice.
	 */
	private class FollowUpShipStatus extends ContentPane {
        private static final long serialVersionUID = 1L;

    	public FollowUpShipStatus(String oid, int gen) {
    		super();
    		this.oid = oid;
    		this.gen = gen;
    		boolean viewOnly = true;
        	order = Ledger.readLedger(BidFollowUpQueue.this, oid, viewOnly, new EDynArray());
        	// The generation is set before any field is read, so ship via, batch and ship branch
        	// come from the row's generation.
        	order.setGen(gen);
        	shipVia = order.getField(Ledger.SHIP_VIA);
        }
    	
    	public void actionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();
            if (cmd.equals("OK")) {
            	String newStatus = statusInput.getID();
            	if (newStatus.isEmpty()) {
            		EclipseOptionPane.showErrorMessage("errorComment", this, "The status must be filled in.");
            		return;
            	}
            	
            	String batch = order.getField(Ledger.BATCH);
            	String via = shipViaInput.getID();
            	// charAt(0) cannot fail here because an empty status was rejected above.
            	char stat = statusInput.getID().charAt(0);
            	if (!OrderTools.isShipViaValid(stat, batch, via)) {
            		EclipseOptionPane.showErrorMessage("errorShipVia", this, "Ship via must be filled in.");
            		return;
            	}
            	
            	status = new EDynArray(statusInput.getID());
            	shipVia = shipViaInput.getID();
            	closeWindow();
            } else if (cmd.equals("Cancel")) {
                closeWindow();
            }
        }
    	
    	public EDynArray getStatus() {
    		return status;
        }
    	
    	public String getShipVia() {
        	return shipVia;
    	}
    	
    	private DataValidation getStatusValidation() {
            DataValidation statusValidation = null;
            try {
            	String mode = Tools.uniString(oid.charAt(0));
            	EclipseSubroutine subr = new EclipseSubroutine("OE.STATUS.GET", 4);
                subr.setArg(0, mode);
                subr.call();
                EDynArray displays = new EDynArray(subr.getArg(2));
                EDynArray ids = new EDynArray(subr.getArg(1));
                // remove the statuses that do not apply to the order's mode
                EDynArray statusToRemove = new EDynArray();
                if (mode.equals("P")) {
                	statusToRemove.append("R");
                } else {
                	statusToRemove.append("P");
                	statusToRemove.append("S");
                	statusToRemove.append("W");
                	statusToRemove.append("I");
                	statusToRemove.append("T");
                }
                statusToRemove.append("B");
                statusToRemove.append("X");  
                
                int idCt = ids.dcount(1);
                // Runs from the last position to the first, so deleting a position does not shift
                // the ones still to be checked.
                for (int idx = idCt; idx > 0; idx--) {
                	String id = ids.get(1, idx).toString();
                	int pos = statusToRemove.locate(id, 1);
                	if (pos > 0) {
                		ids.delete(1, idx);
                		displays.delete(1, idx);
                	}
                }
                
                statusValidation = new DataValidation(ids, displays);
            } catch(Exception e) {
                String msg = "Error encountered while calling OE.STATUS.GET";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
            return statusValidation;
        }
    	
    	public void initContent() {
    		this.setLayout(new BorderLayout());
    		String title = "New Ship Status";
    		this.setTitle(title);
    		JPanel centerPanel = new JPanel(new GridBagLayout());
    		GridBagConstraints gc = Tools.createConstraints();
    		
    		statusInput = new InputField("status_inp", getStatusValidation(), -1, true);
    		statusInput.setPreferredWidth(20);
    		statusInput.setValue(status);
    		
    		String shipBranch = order.getField(Ledger.SHIP_BRANCH);
    		shipViaInput = new InputField("ship_via_inp", new Validation("S:VERF.BR.SHIPVIA," + shipBranch + ",S", "MCU"), -1, true);
    		shipViaInput.setPreferredWidth(20);
    		shipViaInput.setValue(shipVia);
    		
    		centerPanel.add(new ELabel("shipStatLbl", title), gc);
    		gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            gc.gridx = 1;
            centerPanel.add(statusInput, gc);
    		
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0.0;
            gc.gridx = 0;
            gc.gridy = 1;
            centerPanel.add(new ELabel("shipViaLbl", "Ship Via"), gc);
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            gc.gridx = 1;
            centerPanel.add(shipViaInput, gc);
            
    		this.add(centerPanel, "Center");
    		
    		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    	    EButton o = new EButton("OK", "OK");
    	    o.setMnemonic('O');
    	    o.addActionListener(this);
    	    EButton c = new EButton("Cancel", "Cancel");
    	    c.setMnemonic('C');
    	    c.addActionListener(this);
    	    buttonPanel.add(o);
    	    buttonPanel.add(c);
    	    this.add(buttonPanel, "South");
        }
    	
    	EDynArray status = new EDynArray();
    	String shipVia = "";
    	InputField statusInput;
    	InputField shipViaInput;
    	String oid;
    	int gen;
    	Ledger order;
	}

	/**
	 * Loss reason picker whose choices come from lostReasons. OK requires a reason, and Cancel
	 * leaves reason empty, which the resolution dialog treats as no choice.
	 */
	private class FollowUpLossReason extends ContentPane {
        private static final long serialVersionUID = 1L;

    	public FollowUpLossReason() {
    		super();
        }
    	
    	public void actionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();
            if (cmd.equals("OK")) {
            	String newStatus = reasonInput.getID();
            	if (newStatus.isEmpty()) {
            		EclipseOptionPane.showErrorMessage("errorComment", this, "The reason must be filled in.");
            		return;
            	}
            	reason = new EDynArray(reasonInput.getID());
            	closeWindow();
            } else if (cmd.equals("Cancel")) {
                closeWindow();
            }
        }
    	
    	public EDynArray getReason() {
    		return reason;
        }
    	
    	private DataValidation getReasonValidation() {
            DataValidation reasonValidation = null;
            reasonValidation = new DataValidation(lostReasons.get(1), lostReasons.get(2));
            return reasonValidation;
        }
    	
    	public void initContent() {
    		this.setLayout(new BorderLayout());
    		String title = "Reason For Loss";
    		this.setTitle(title);
    		JPanel centerPanel = new JPanel(new GridBagLayout());
    		GridBagConstraints gc = Tools.createConstraints();

    		reasonInput = new InputField("reasonInput", getReasonValidation(), -1, true);
    		reasonInput.setPreferredWidth(20);
    		reasonInput.setValue(reason);
    		
    		centerPanel.add(new ELabel("reasonLbl", title), gc);
    		gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            gc.gridx = 1;
            centerPanel.add(reasonInput, gc);
    		
    		this.add(centerPanel, "Center");
    		
    		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    	    EButton o = new EButton("OK", "OK");
    	    o.setMnemonic('O');
    	    o.addActionListener(this);
    	    EButton c = new EButton("Cancel", "Cancel");
    	    c.setMnemonic('C');
    	    c.addActionListener(this);
    	    buttonPanel.add(o);
    	    buttonPanel.add(c);
    	    this.add(buttonPanel, "South");
        }
    	
    	EDynArray reason = new EDynArray();
    	InputField reasonInput;
	}
}
