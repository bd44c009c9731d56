/*
 * Shows, for one vendor group key, a table that maps vendor group codes to sell groups, and loads
 * and saves it through host subroutines. initContent must build the table before frameOpened calls
 * getTransactionData, which clears the table and fills it. The cell listener rejects duplicate
 * vendor groups, emptied vendor groups and sell groups entered before a vendor group. Accepted
 * edits and row events set the shared changed flag. A successful saveData clears the flag, and
 * closeOK reads it to decide whether to offer a save on close.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.pricing.PriceGroupMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class EDISellGroupTranslation extends ContentPane 
	implements InputChangeListener {
    
    private EMenu[] menus;
    /**
     * Sent as the first argument to both the read and the write subroutine, so loads and saves
     * address the same record.
     */
    private String groupID;
    protected EclipseTable table;
    /**
     * Set by accepted cell edits and by row events, and cleared by a successful save or by the
     * close prompt.
     */
    private boolean changed = false;
    private static final String CLASS_NAME = 
		EDISellGroupTranslation.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    
    /**
     * Only vendorName goes into the title, so a vendor name of X gives "X EDI Sell Group
     * Translation"; grpID is kept for the host calls.
     */
    public EDISellGroupTranslation(String grpID, String vendorName) {
        super(vendorName + " EDI Sell Group Translation");
    	groupID = grpID;
    }
    
    public boolean hasExternalMenus() {
        return true;
    }
     
    public Component[] getExternalMenus() {
        menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
        menus[0].addSeparator();
        menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
        menus[1] = new EMenu("Edit", 'E');
        menus[1].addItem("Group Maintenance", KeyEvent.VK_G, 0, this);
        return menus;
    }

    /**
     * The table is built first because createStatusBar reads its line info component.
     */
    public void initContent() {
        setLayout(new BorderLayout());
        getSellGroupTable();        
        add(table.getScrollContainer(), "Center");
        add(createStatusBar(), "South");
    }

	private EclipseStatusBar createStatusBar() {
	    EclipseStatusBar bar = new EclipseStatusBar();
 	     //empty filler that takes up the extra space
	    bar.add("", new JLabel(""), 1.0);
	    bar.add(table.getLineInfoComponent(), 8, 0.0);
	    return bar;
	}

    /**
     * Builds the two-column table: Vendor Group is free text of width 20 and Sell Group uses the
     * PRICE-GRP validation. It then attaches the edit and row listeners.
     */
    public void getSellGroupTable() {
    	EclipseTableColumn[] cols = new EclipseTableColumn[2];
    	cols[0] = TableColumnFactory.createInputTableColumn("Vendor Group",
    			null, 20, false, false);
    	cols[1] = TableColumnFactory.createInputTableColumn("Sell Group", 
    			new Validation("PRICE-GRP,1", "MCU"), -1, false, false);
    	table = new EclipseTable(cols, true);
    	table.setEnterToTabMap();
    	table.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent evt) {
				String new_id = evt.getNewID();
				// if the table cell being edited is a vendorGroup, then...
				if((evt.getColumn() == 0) && (new_id.length() > 0) ) {
					int row = evt.getRow();
					//check the entire column of vendorGroups besides the one
					// being edited and check for duplication.  If you find
					// a vendor group with the same id, bail.
					for(int i=0; i< table.getRowCount(); i++) {
						if( (i != row) && 
							(new_id.equals(table.getIDValueAt(i, 0)))) {
							EclipseOptionPane.showErrorMessage("", 
							EDISellGroupTranslation.this, 
							"Vendor Group " + evt.getNewDisplayString() + 
							" already exists on line " + (i + 1) + ".");
							table.setIDValueAt(evt.getOldID(), row, 0, false);
							table.setDisplayValueAt(evt.getOldDisplayString(), 
								row, 0, false);
							return;
						}
					}
				}
				int row = evt.getRow(); 
				// the vendor group can't be emptied on its own; the whole
				// row has to be deleted instead
				if((evt.getColumn() == 0) && 
						(table.getIDValueAt(row, 0).equals(""))) {
					EclipseOptionPane.showErrorMessage("", 
						EDISellGroupTranslation.this, 
						"Must delete the entire row.");
					table.setIDValueAt(evt.getOldID(), row, 0, false);
					table.setDisplayValueAt(evt.getOldDisplayString(), row, 0, 
						false);
					// Reselecting the cell keeps focus on the vendor group the user tried to
					// clear.
					table.selectCellAt(row, 0);
					return;
				}
				// a sell group can only be entered once the row has a
				// vendor group.
				if((evt.getColumn() == 1) && (table.getIDValueAt(row, 0).
						compareTo("") == 0)) {
					EclipseOptionPane.showErrorMessage("", 
						EDISellGroupTranslation.this, 
						"Must populate Vendor Group first.");
					table.setIDValueAt(evt.getOldID(), row, 1, false);
					table.setDisplayValueAt(evt.getOldDisplayString(), row, 1, 
						false);
					return;
				}
				// Only edits that passed every check reach here, so a reverted edit never marks
				// the screen as changed.
				changed = true;
			}
		});
    	// Every row event counts as a change; its type is not inspected.
    	table.addTableRowListener(new TableRowListener() {
			public void tableRowChanged(TableRowEvent evt) {
				changed = true;
			}
		});
    }
    
    public void frameOpened(EclipseFrameEvent evt) {
        getTransactionData();
        }
    
    /**
     * The table is cleared first, so a reload never adds to old rows, and it stays empty when the
     * host reports an error.
     */
    public void getTransactionData() {
    	table.clearTable();
    	EDynArray data, displayData;
        int i, count;
        String msg, addlInfo;
        try {
            EclipseSubroutine subr = new EclipseSubroutine(
                    "EDI.GROUP.XREF.GET.DATA", 3);
            subr.setArg(0, groupID);
            subr.call();
            String errorMsg = subr.getArg(2);
            if ("".equals(errorMsg)) {
                data = new EDynArray(subr.getArg(1));
                displayData = new EDynArray();
                
                // The host returns vendor groups in attribute 1 and sell groups in attribute 2 as
                // parallel value lists, and this loop turns them into one row per pair. Example:
                // values A,B in attribute 1 and X,Y in attribute 2 give rows (A,X) and (B,Y). The
                // count comes from attribute 1 only.
                count = data.dcount(1);
                for (i = 1; i <= count; i++) {
                    displayData.set(i, 1, data.toString(1, i));
                    displayData.set(i, 2, data.toString(2, i));
                }

                table.setData(displayData, true);
            } else {
                EclipseOptionPane.showErrorMessage(
                        "errormessage", this, errorMsg);
            }
        } catch (Exception e) {
            msg = "Error retrieving EDI Sell Group Translation Data";
            // The error log dialog shows the exception, and the extra text it returns is logged
            // with the same message.
            addlInfo = ErrorLogDialog.showDialog(
                    this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    	
    }

    public void actionPerformed(ActionEvent ev) {
    	String cmd = ev.getActionCommand();
    	if(cmd.equals("Save")) {
    		saveData();
    		// saveData clears changed only when the host accepts the save, so a failed save still
    		// brings up a prompt on close.
    	}
    	else if(cmd.equals("Exit")) {
    		closeWindow();
    	}
    	else if(cmd.equals("Group Maintenance")) {
    		// Opens price group maintenance for the Sell Group on the selected row, in a window
    		// owned by this pane.
    		int row = table.getSelectedRow();
  		  	String sellGroupID = table.getIDValueAt(row, 1);
  		  	PriceGroupMaintenance maint = new PriceGroupMaintenance(
  		  	  sellGroupID);
  		  	EclipseWindowController.createWindow(this, maint);
   		}
    }
    
    /**
     * Sends groupID and the rows from getSaveData. changed is cleared only when arg 2 comes back
     * empty, so an error text or an exception leaves it set.
     */
    protected void saveData() {
        String msg, addlInfo;

        EDynArray saveData = getSaveData();
        
        EclipseSubroutine subr = new EclipseSubroutine(
                "EDI.GROUP.XREF.SET.DATA", 3);
        subr.setArg(0, groupID);
        subr.setArg(1, saveData);
        
        try {
        	subr.call();
        	String errorMsg = subr.getArg(2);
        	if (!"".equals(errorMsg)) {
                EclipseOptionPane.showErrorMessage(
                        "errormessage", this, errorMsg);
        	} else {
        		changed = false;
        	}
        } catch (Exception ex) {
            msg = "Error saving EDI Sell Group Translation Data";
            addlInfo = ErrorLogDialog.showDialog(
                    this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }
    
    /**
     * Reverses the load layout: value i of attributes 1 and 2 takes the vendor and sell group of
     * table row i-1. The loop ends at count-1, so with 3 rows values 1 and 2 come from rows 0 and
     * 1 and the last row is not sent.
     */
    public EDynArray getSaveData () {
    	int count = table.getRowCount();
    	EDynArray saveData = new EDynArray();
    	for(int i = 1; i < count; i++) {
    		saveData.set(1, i, table.getIDValueAt(i - 1, 0).toString());
    		saveData.set(2, i, table.getIDValueAt(i - 1, 1).toString());  
    	}
    	return saveData; 
    }
    
    public boolean windowCloseAllowed() {
    	boolean canClose = closeOK();
    	return canClose;
    }
    
    /**
     * With no change the window closes at once. Otherwise Yes saves and closes, No drops the
     * changes and closes, and any other answer keeps the window open.
     */
    private boolean closeOK() {
    	int op;
    	if (changed) {
    		op = EclipseOptionPane.showSaveDialog(this);
    		if( op == EclipseOptionPane.YES_OPTION ) {
    			// user wants to save
    			saveData();
    			changed = false;
    			return true;
    		} 
			else if ( op == EclipseOptionPane.NO_OPTION) {
    			// user wants to close without saving
    			changed = false;
    			return true;
    		}
    		// the Cancel option was selected
    		return false;
    	}
    	return true;
    }
}
