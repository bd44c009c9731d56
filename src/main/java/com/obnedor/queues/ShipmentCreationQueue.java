package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OECreateNewShipDate;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEVars;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Create a new shipment.
 */
public class ShipmentCreationQueue extends ContentPane 
implements InputChangeListener, ActionListener, TableInputChangeListener, EditabilityVerifier
{
	/**
	 * Class constructor: create a new Shipment Creation Queue instance.
	 */
	public ShipmentCreationQueue(ContentPane parent, Ledger order)
	{
		// Set up this window.
		this.parent = parent;
		this.order = order;
	}
	
	/**
	 * Return true, indicating that we have external menus.
	 * @return true  - indicate we have external menus, false - not.
	 */
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	/**
	 * Returns the message that is to be sent to the parent window
	 * regarding the action that the window took.  This functionality
	 * is used when this window is a subroutine screen and is being called
	 * from a parent window.
	 * @return String  - the return message
	 */
	public String getReturnValue()
	{
		return "";
	}
	
	/**
	 * Get the Window Title.
	 * @return String - The header.
	 */
	public String getTitle()
	{
		return "Create Shipment";
	}
	
	/**
	 * Create the menu options for this window.  We offer file and view.
	 * @return Component[] - this window's menu items
	 */
	public Component [] getExternalMenus()
	{
		//-- Create File and View Menu.
		EMenu menus[] = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("View", 'V', this, this);
		menus[1].addItem("Inventory Inquiry", 'I', 'I', this);
		menus[1].addItem("Future Ledger", 'F', 'F', this);
		menus[1].addItem("History Ledger", 'H', 'H', this);
		menus[1].addItem("Product Maintenance", 'P', 'P', this);
		menus[1].addItem("Product Location Maintenance", 'L', 'L', this);
		
		menus[1].addSeparator();
		
		menuViewType = menus[1].addCheckBoxItem("Show Synopsis View", 'W', 'W', false, false);
		menuViewType.setSelected(true);
		menuViewType.setActionCommand("changeViewType");
		
		menus[1].addSeparator();
		
		menus[1].add(viewManager.getViewMenu("Change View"));
		
		return menus;
	}
	
	/**
	 * Initialize the queue screen. Set up the GUI of this queue.
	 */
	public void initContent()
	{
		setActiveID("ORDER_ID", order.getID());
		setActiveID("ACTIVE_ID", order.getID());
		setActiveID("ORDER_GEN", String.valueOf(order.getGen()));
		
		// store initial and dismiss delays for tooltips
		delayInitial  = ToolTipManager.sharedInstance().getInitialDelay();
		delayDismiss = ToolTipManager.sharedInstance().getDismissDelay();
		// set dismiss delay to be long enough to read tooltip, and low initial delay
		// so new tooltip pops up fast when row changed
		ToolTipManager.sharedInstance().setDismissDelay(4000);
		ToolTipManager.sharedInstance().setInitialDelay(10);
		
		createTable();
		
		shipData = new Hashtable<Integer,Integer>();
		
		// add table to panel with scroll and header and label border
		JPanel scroll_pane = new JPanel(new BorderLayout());
		scroll_pane.add(table.getScrollContainer());
		scroll_pane.setBorder(new LabelBorder(scroll_pane, 
			table.getLineInfoComponent(), LabelBorder.BOTTOM_RIGHT));
		
		changed = false;
		
		setLayout(new BorderLayout());
		add(scroll_pane, BorderLayout.CENTER);
		add(createSouthPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Determine what happened in the table and act upon it.
	 * @param ev the input change event.
	 */
	public void inputValueChanged(TableInputChangeEvent ev)
	{
		// What did they enter as ship quantity?
		String inVal = ev.getNewID();
		
		// Get row and column.
		int row = ev.getRow();
		int column = ev.getColumn();
		int ldid = Tools.uniInt(getRowAdditionalData(LINELDID, row));
		
		//if user changed the value for SHIP_QTY column
		if (column == SHIP_QTY)
		{
			EDynArray parsedData = new EDynArray("");
			boolean parseOK = true;
			
			//if the value has changed to something other than blank
			String checkId = Tools.stripZeroQtys(inVal);
			
			// Blank or all-zero input skips the parse, leaving the parsed data empty so the ship
			// quantity reads as 0 and the line is cleared.
			if ( !"".equals(checkId))
			{			
				//use QO subroutine to validate new value
				parseOK = parseQO(ev.getNewID(), row, parsedData);
			}
			
			int shipQty = Tools.uniInt(parsedData.get(1));
			
			String displayQty = parsedData.get(2).toString();
			
			int thisGenQty = Tools.uniInt(table.getIDValueAtAbsolute(row, THISGEN_QTY));
			
			// confirm that this is a valid QO and that the quantity is within limits
			if(parseOK && isGoodShipQty(thisGenQty, shipQty))
			{
				if(shipQty != 0)
				{
					table.setIDValueAt(shipQty, row, column, false);
					table.setDisplayValueAt(displayQty, row, column, false);
			
					// add line to table data -- to be added to shipment in separate gen
					shipData.put(ldid, shipQty);
					
					// handle any tag-along items?
					addTagAlongItems(shipQty, row, false);
				}
				else
				{
					table.setValueAtAbsolute("", row, column, false);
					shipData.remove(ldid);
					
					// handle any tag-along items?
					removetagAlongItems(row);
				}
				
				// The Ship Full Qty box is set only when the entered quantity equals this gen's
				// quantity exactly.
				if(shipQty == thisGenQty)
				{
					// update SHIP-FULL-QTY column to show that full qty is to be shipped
					table.setValueAtAbsolute(1, row, SHIPFULL_QTY, false);
				}
				else
				{
					// update SHIP-FULL-QTY column to show that full qty is not to be shipped
					table.setValueAtAbsolute(0, row, SHIPFULL_QTY, false);
				}
				
				updShipButtonState();
			}
			else // restore original value
			{
				// A rejected entry puts back both the stored ID and the display text, so the cell
				// keeps showing the last accepted quantity.
				table.setIDValueAt(ev.getOldID(), row, column, false);	
				table.setDisplayValueAt(ev.getOldDisplayString(), row, column, false);
			}
		}
		// else if user checked the SHIP_FULL_QTY column
		else if (column == SHIPFULL_QTY)
		{
			// Get the line relationship data
			EDynArray lineRelData = getRowAdditionalData(LINRELITEM, row);
			
			// cut items are set for the whole cut group
			if (lineRelData.toBoolean(7))
			{
				// A cut line's checkbox value is copied to every row with the same cut group, so
				// the whole group ships full or not at all.
				matchParallelCuts(row);
			}
			else if (table.getIDValueAtAbsolute(row, SHIPFULL_QTY).equals("1"))
			{
				int thisGenQty = Integer.parseInt(table.getIDValueAtAbsolute(row, THISGEN_QTY));
				String thisGenDisp = table.getDisplayValueAtAbsolute(row, THISGEN_QTY);
				table.setIDValueAt(thisGenQty, row, SHIP_QTY, false);
				table.setDisplayValueAt(thisGenDisp, row, SHIP_QTY, false);
					
				// add line to table data -- to be added to shipment in separate gen
				shipData.put(ldid, thisGenQty);
					
				// handle any tag-along items?
				addTagAlongItems(thisGenQty, row, true);
			}
			else
			{
				table.setValueAtAbsolute("", row, SHIP_QTY, false);
				shipData.remove(ldid);
					
				// handle any tag-along items?
				removetagAlongItems(row);
			}
					
			updShipButtonState();
		}
	}
	
	/*
	 * If the current row is part of a cut group, set ship full qty for the
	 * entire cut group.
	 * 
	 * @param row current row
	 */
	private void matchParallelCuts(int row)
	{
		//get ship full qty value
		String shipFullQty = table.getIDValueAtAbsolute(row, SHIPFULL_QTY);
		//get cut group value
		String cutGroup = table.getIDValueAtAbsolute(row, CUT_GRP);
		
		// Every row is scanned, including the one just edited, which re-applies its own value.
		int cnt = table.getRowCount();
		
		//look through all rows
		for (int chkRow = 0; chkRow < cnt; chkRow++)
		{
			//check if the current row is in the same cut group
			if (table.getIDValueAtAbsolute(chkRow, CUT_GRP).equals(cutGroup))
			{
				//set ship full qty
				table.setValueAtAbsolute(shipFullQty, chkRow, SHIPFULL_QTY, false);
				
				int ldid = Tools.uniInt(getRowAdditionalData(LINELDID, chkRow));
				
				if (shipFullQty.equals("1"))
				{
					int thisGenQty = Integer.parseInt(table.getIDValueAtAbsolute(chkRow, THISGEN_QTY));
					String thisGenDisp = table.getDisplayValueAtAbsolute(chkRow, THISGEN_QTY);
					table.setIDValueAt(thisGenQty, chkRow, SHIP_QTY, false);
					table.setDisplayValueAt(thisGenDisp, chkRow, SHIP_QTY, false);
					
					// add line to table data -- to be added to shipment in separate gen
					shipData.put(ldid, thisGenQty);
					
					// handle any tag-along items?
					addTagAlongItems(thisGenQty, chkRow, true);
				}
				else
				{
					table.setValueAtAbsolute("", chkRow, SHIP_QTY, false);
					shipData.remove(ldid);
					
					// handle any tag-along items?
					removetagAlongItems(chkRow);
				}
			}
		}
	}
	
	/*
	 * Determine if parent row's quantity requires an automatic ship quantity for its tag-
	 * along items. This is the case if the item is a parent, not a tag-along, and if has
	 * related items.
	 * 
	 * @param parentShipQty ship quantity for parent row
	 * @param parentRow current row
	 * @param shipFullQty true to check the child's ship full qty column instead of setting a quantity
	 */
	private void addTagAlongItems(int parentShipQty, int parentRow, boolean shipFullQty)
	{
		EDynArray lineRelData = getRowAdditionalData(LINRELITEM, parentRow);
		
		// flag indicating whether this item is a parent product
		boolean isParent = lineRelData.toBoolean(1);
		// flag indicating whether this item is a tag-along item
		boolean isTagAlong = lineRelData.toBoolean(3);
		// list of relatable ldids
		EDynArray relItemsLdids = new EDynArray(lineRelData.raise(5, 1));
		
		// determine if this item is an automatic split parent item
		if(isParent && !isTagAlong && relItemsLdids.length() > 0)
		{
			// list of relatable quantities
			EDynArray relItemsQtys = new EDynArray(lineRelData.raise(6, 1));
			
			int count = relItemsLdids.dcount();
			// go through relatable items and update those that are in the shipment creation queue
			for(int i=1; i <= count; i++)
			{
				int childLdid = relItemsLdids.toInt(i);
				
				int childRow = getTableRowByLdid(childLdid);
				
				// determine if the child row's ship qty column is disabled
				if(isChildRowDisabled(childRow))
				{					
					// if we are handling the shipFullQty column
					if(shipFullQty)
					{
						table.setValueAtAbsolute(1, childRow, SHIPFULL_QTY, true);
					}					
					else
					{
						int childRelQty = relItemsQtys.toInt(i);
						
						int childQty = 0;
						
						// if a factor quantity value has been specified
						if(childRelQty > 0)
						{
							// A positive factor multiplies the parent quantity, e.g. a parent ship
							// qty of 4 with factor 3 gives 12; a factor of 0 or less copies the
							// parent quantity unchanged.
							childQty = parentShipQty * childRelQty;
						}
						else
						{
							childQty = parentShipQty;
						}
						
						table.setValueAtAbsolute(childQty, childRow, SHIP_QTY, true);
					}
				}
			}
		}
	}
	
	/*
	 * Reset ship quantity to 0 for a parent's tag-along items.
	 * 
	 * @param parentRow current parent row
	 */
	private void removetagAlongItems(int parentRow)
	{
		EDynArray lineRelData = getRowAdditionalData(LINRELITEM, parentRow);
		
		boolean isParent = lineRelData.toBoolean(1);
		boolean isTagAlong = lineRelData.toBoolean(3);
		EDynArray relItemsLdids = new EDynArray(lineRelData.raise(5, 1));
		
		// determine if this item is an automatic split parent item
		if(isParent && !isTagAlong && relItemsLdids.length() > 0)
		{
			int count = relItemsLdids.dcount();
			
			// go through relatable items and reset their ship qty if they are in the shipment creation queue
			for(int i=1; i <= count; i++)
			{
				int childLdid = relItemsLdids.toInt(i);
				
				int childRow = getTableRowByLdid(childLdid);
				
				// determine if the child row's ship qty column is disabled
				if(isChildRowDisabled(childRow))
				{					
					table.setValueAtAbsolute(0, childRow, SHIP_QTY, true);
				}
			}
		}
	}
	
	/*
	 * Get the row in the Shipment Creation table for an item based
	 * on its ldid.
	 * 
	 * @param ldid generation line item to search for
	 * @return the table row
	 */
	private int getTableRowByLdid(int ldid)
	{
		EDynArray tableLdids = new EDynArray(table.getAdditionalData(LINELDID));
		
		// locate ldid, converting the 1-based position to a table row
		int tableRow = Tools.locate(ldid, tableLdids, 0) - 1;
		
		return tableRow;
	}
	
	/*
	 * Check that ship quantity entered is never greater than this gen
	 * and has the same sign (negative or positive) as this gen qty.
	 * 
	 * @param thisGenQty holds the quantity to be shipped as entered in This Gen quantity column
	 * @param shipQty holds the quantity to be shipped as entered in the Ship Qty column
	 * @return true if ship quantity is within limits, false if not
	 */
	private boolean isGoodShipQty(int thisGenQty, int shipQty)
	{
		boolean isOk = true;
		
		// we will continue checking only if the ship quantity has not been changed to 0
		if(shipQty != 0)
		{
			// The ship quantity must not exceed this gen's quantity in size and must share its
			// sign, e.g. this gen -5 accepts -1 to -5 but rejects 3 or -6; zero is always accepted
			// and means clear the line.
			isOk = Math.abs(shipQty) <= Math.abs(thisGenQty);
			
			if(thisGenQty < 0)
			{
				isOk = isOk && shipQty < 0;
			}
			else
			{
				isOk = isOk && shipQty > 0;
			}
		}
		
		return (isOk);
	}

	/**
	 * Decides whether the "Create shipment" button should
	 * be enabled or disabled based on the user's input in
	 * the table. If the user enters at least one quantity,
	 * then the "Create shipment" button is enabled. If not,
	 * then it is disabled.
	 */
	public void updShipButtonState()
	{
		EDynArray shipData = getNewShipTableVals();
		// The button is enabled only while at least one line has a nonzero ship quantity.
		changed = shipData.length() > 0;
		EclipseThreadHelper.threadsafeEnable(shipCreationButton, changed);
	}
	
	/**
	 * Handle actions for the window - the buttons and menu options.
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Which button did they press?
		if(e.getActionCommand().equals("Create Shipment"))
		{
			createShipmentAction(true);
		}
		else
		{
			menuEvents(e.getActionCommand());
		}
	}
	
	/**
	 * Handles the menu events in the Shipment Creation queue.
	 * @param actionCommand the menu command
	 */
	private void menuEvents(String actionCommand)
	{
		// close the window if we have an exit command
		if(actionCommand.equalsIgnoreCase("exit"))
		{
			closeWindow();
		}
		else
		{
			// Get our selected row.
			int row = table.getSelectedRow();
			
			// Are we on a line?
			if(row > -1)
			{
				String pn = table.getData().toString(row + 1, 1, 1);
				String br = order.getField(Ledger.SHIP_BRANCH);
				
				// And trigger the event they wanted.  Here we methodically test
				// for each possible menu option.
				if(actionCommand.equals("Inventory Inquiry"))
				{
					EclipseWindowController.createWindow(
						this, new InventoryInquiry(pn, br));
				}
				else if(actionCommand.equals("Future Ledger"))
				{
					EclipseWindowController.createWindow(
						this, new ProductFutureLedger(pn, br));
				}
				else if(actionCommand.equals("History Ledger"))
				{
					EclipseWindowController.createWindow(
						this, new InventoryHistoryLedger(pn, "", br));
				}
				else if(actionCommand.equals("Product Maintenance"))
				{
					EclipseWindowController.createWindow(
						this, new ProductMaint(pn));
				}
				else if(actionCommand.equals("Product Location Maintenance"))
				{
					EclipseWindowController.createWindow(
						this, new ProductLocationMaintenance(new Product(pn),br,false));
				}
				else if(actionCommand.equals("changeViewType"))
				{
					changeViewType();
				}
			}
		}
	}
	
	/*
	 * Change the window's view type from Synopsis to Expanded and vice versa.
	 */
	private void changeViewType()
	{
		if(menuViewType.isSelected())
		{
			viewTypeLabel.setText(synopViewType);
		}
		else
		{
			viewTypeLabel.setText(expViewType);
		}
		
		updateTable();
	}
	
	/**
	 * Creates the window's south panel, with the Create shipments
	 * button and the status bar. The Create shipments button is
	 * initially disabled and should not be enabled until the
	 * user enters at least one quantity into the table.
	 * @return JPanel with the south panel.
	 */
	private JPanel createSouthPanel() {
		JPanel southpanel = new JPanel(new BorderLayout(5, 5));
		
		JPanel buttonPanel = new JPanel();
		shipCreationButton = new EButton("create_button", "Create Shipment");
		shipCreationButton.setMnemonic('C');
		shipCreationButton.addActionListener(this);
		shipCreationButton.setMargin(new Insets(5, 10, 5, 10));
		shipCreationButton.setAlignmentX(RIGHT_ALIGNMENT);
		shipCreationButton.setEnabled(false);	// don't allow creation until something has been entered
		buttonPanel.add(shipCreationButton);
			
		editMsgLabel = new ELabel("editMsgLabel");		
		editMsgLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
		
		southpanel.add(editMsgLabel, BorderLayout.WEST);
		southpanel.add(buttonPanel, BorderLayout.EAST);
		southpanel.add(createStatusBar(), BorderLayout.SOUTH);
		southpanel.setBorder(BorderFactory.createCompoundBorder (
                BorderFactory.createEmptyBorder(0, 2, 0, 2),
                BorderFactory.createTitledBorder("")));
		
		return southpanel;
	}

	/**
	 * Creates the status bar and the rows that are part of it.
	 * @return JPanel with the status bar
	 */
	private JPanel createStatusBar()
	{
		// Get the status code and translate it to description
		String status = order.getField(Ledger.ORDER_STATUS);
		String statusDesc = Ledger.getOrderStatusDescription(order.getMode(),
																status);

		// Create the actual bar for all this.
		EclipseStatusBar bar = new EclipseStatusBar();
		
		// Create the labels for the bar.
		JLabel orderLabel = new JLabel("Order : " + order.getID());
		JLabel shipDateLabel = new JLabel("Ship Date : " + order.getShipDate());
		JLabel statusLabel = new JLabel("Status : " + statusDesc);
		JLabel priceBranchLabel = new JLabel("Price Branch : " + 
			order.getField(Ledger.PRICE_BRANCH));
		JLabel shipBranchLabel = new JLabel("Ship Branch : " + 
			order.getField(Ledger.SHIP_BRANCH));
		orderLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		viewTypeLabel = new ELabel("viewType");
		viewTypeLabel.setText(synopViewType);
		viewTypeLabel.setForeground(Color.blue);
		viewTypeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Add our labels to our bar.
		bar.add("", orderLabel, 0.19);
		bar.add("", shipDateLabel, 0.2);
		bar.add("", statusLabel, 0.27);
		bar.add("", priceBranchLabel, 0.14);
		bar.add("", shipBranchLabel, 0.14);
		bar.add("", viewTypeLabel, 0.18);

		return bar;
	}
	
	/**
	 * Called when the frame is opened.  We fill our queue.
	 * @param e the frame event
	 */
	public void frameOpened(EclipseFrameEvent e)
	{		
		// Get the items to ship.
		getShipDetails();
		
		getCreateShipmentScreenSettings();
	}
	
	/*
	 * Get items available for shipment.
	 */
	private void getShipDetails()
	{
		String errMsg = "";
		
		// get the list of ldids that will be included in the new ship queue
		EDynArray ldids = new EDynArray(order.getField(Ledger.ITEMS_ON_GEN));
		// raise the ldid list so that the values are in a column rather than sorted by Item_On_Gen VMs
		ldids.setValue(ldids.raise(2));
		
		// no need to go any further if there are no ldids
		if(ldids.dcount() > 0)
		{
			// Current entries are saved before the table is reloaded and restored afterwards, so
			// switching views or reloading keeps what the user typed.
			setSavedQtys();
			
			// Set up for subroutine call to get items for new shipment queue.
			OESubroutine subr = new OESubroutine(order, "OE.GET.SHIP.DETAILS", 10);
			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen());
			subr.setArg(2, order.getQSign());
			// cut group view flag
			subr.setArg(9, (cutView) ? "1": "0");
			
			try
			{
				// Make the call.
				subr.call();
				
				EDynArray tableData = new EDynArray(subr.getArg(3));
				// The ldid list is replaced by the subroutine's list so the row keys match the
				// rows it returned.
				ldids = new EDynArray(subr.getArg(4));
				
				EDynArray reminders = new EDynArray(subr.getArg(5));
				EDynArray lineRelData = new EDynArray(subr.getArg(6));
				EDynArray prdFullDesc = new EDynArray(subr.getArg(7));
				errMsg = subr.getArg(8);
				if (errMsg.isEmpty())
				{
					updateTable(tableData, reminders, lineRelData, ldids, prdFullDesc);
					
					getSavedQtys();
				}
				else
				{
					//error
					EclipseOptionPane.showErrorMessage("errorShipDetails", this, errMsg, "Error - Create Shipment");
					
					// An error from the details subroutine closes the window without the exit
					// prompt.
					closeWindow(false);
				}
			
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// Error - we cannot create a shipment on an order that has no items with quantity.
			EclipseOptionPane.showErrorMessage("noItemsInGenError", this, 
				"There are no items available for Create Shipment");
			
			// An order with no items on the gen cannot be shipped, so the window closes at once.
			closeWindow(false);
		}
	}
	
	/*
	 * Store the current ship quantities of the table rows, keyed by ldid.
	 */
	private void setSavedQtys()
	{
		savedQtys = new EDynArray();
		int pos = 0;
		String ldid = "";
		EDynArray shipFullQty;
		EDynArray shipQty;
		
		int rowCnt = table.getRowCount();
		for(int row = 0; row < rowCnt; row++)
		{
			ldid = getRowAdditionalData(LINELDID, row).toString();
			shipFullQty = new EDynArray(table.getValueAtAbsolute(row, SHIPFULL_QTY));
			shipQty = new EDynArray(table.getValueAtAbsolute(row, SHIP_QTY));
			
			pos++;			
			savedQtys.set(1, pos, ldid);
			savedQtys.set(2, pos, shipFullQty);
			savedQtys.set(3, pos, shipQty);
		}
	}
	
	/*
	 * Restore the stored ship quantities into the matching table rows.
	 */
	private void getSavedQtys()
	{
		EDynArray savedLdids = new EDynArray(savedQtys.get(1).raise(1));
		int pos;
		String ldid = "";
		EDynArray shipFullQty;
		EDynArray shipQty;
		
		int rowCnt = table.getRowCount();
		for(int row = 0; row < rowCnt; row++)
		{
			ldid = getRowAdditionalData(LINELDID, row).toString();
			
			// Rows whose ldid was not saved keep the values just loaded.
			pos = Tools.locate(ldid, savedLdids, 1);
			
			// if there is a value
			if(pos > 0)
			{
				shipFullQty = savedQtys.get(2,pos);
				shipQty = savedQtys.get(3,pos);
				
				table.setValueAtAbsolute(shipFullQty, row, SHIPFULL_QTY);
				table.setValueAtAbsolute(shipQty, row, SHIP_QTY);
			}
		}
	}
	
	/*
	 * Update the table to reflect the Synoptic/Expanded view.
	 */
	private void updateTable()
	{
		EDynArray tableData = new EDynArray(table.getData());
		EDynArray reminders = new EDynArray(table.getAdditionalData(REMINDERS));
		EDynArray lineRelData = new EDynArray(table.getAdditionalData(LINRELITEM));
		EDynArray ldids = new EDynArray(table.getAdditionalData(LINELDID));
		EDynArray prdFullDesc = new EDynArray(table.getAdditionalData(LINPRDDESC));
		
		updateTable(tableData, reminders, lineRelData, ldids, prdFullDesc);
	}
	
	/*
	 * Update the table with new data returned from the subroutine.
	 * @param tableData a dynamic array with the data to be displayed in the table grid
	 * @param reminders an array of the reminders to be displayed in a row's tooltip
	 */
	private void updateTable(EDynArray tableData, 
		EDynArray reminders, EDynArray lineRelData, EDynArray ldids, EDynArray prdFullDesc)
	{
		// Set the product description for the current view type.
		int count = tableData.dcount();
		for(int i=1; i <= count; i++)
		{
			if(menuViewType.isSelected())
			{
				// The synopsis view shows only the first value of the full description; the
				// expanded view shows all of it.
				EDynArray aux = prdFullDesc.get(i).raise(2).get(1, 1);
				tableData.set(i, 1, 2, aux);
			}
			else
			{
				EDynArray aux = prdFullDesc.get(i);
				tableData.set(i, 1, 2, aux);
			}
		}
		
		Object[] keys = {REMINDERS, LINRELITEM, LINELDID, LINPRDDESC};
		Object[] addl = {reminders, lineRelData, ldids, prdFullDesc};
		table.setData(tableData, true, keys, addl);
		table.requestFocus();
	}
	
	/**
	 * Set up our table.
	 */
	private void createTable()
	{		
		// create table columns
		EclipseTableColumn cols[] = new EclipseTableColumn[21];
		cols[PRODUCT_DESC] = TableColumnFactory.createReadOnlyColumn("Product Description", 
			true, 40);
		cols[QTY_ORDERED] = TableColumnFactory.createReadOnlyColumn("Qty Ordered", 
			"LEFT", "TOP", 11);
		cols[QTY_SHIPPED] = TableColumnFactory.createReadOnlyColumn("Qty Shipped", 
			"LEFT", "TOP", 11);	
		cols[THISGEN_QTY] = TableColumnFactory.createReadOnlyColumn("This Gen Qty", 
			"LEFT", "TOP", 12);
		cols[AVAIL] = TableColumnFactory.createReadOnlyColumn("Avail", 
			"LEFT", "TOP", 12);	
		cols[CUSTOMER_XPN] = TableColumnFactory.createReadOnlyColumn("Customer Part Number",
			"LEFT", "TOP", 10);
		cols[SHIPFULL_QTY] = TableColumnFactory.createCheckBoxColumn("Ship Full Qty",
			true, 14);
		cols[SHIP_QTY] = createShipQtyTableColumn();
		cols[SUB_GROUP] = TableColumnFactory.createReadOnlyColumn("Subtotal Group",
			"LEFT", "TOP", 15);
		cols[SELL_GROUP] = TableColumnFactory.createReadOnlyColumn("Sell Group",
			"LEFT", "TOP", 15);
		cols[BUY_GROUP] = TableColumnFactory.createReadOnlyColumn("Buy Group",
			"LEFT", "TOP", 15);
		cols[PRICE_LN] = TableColumnFactory.createReadOnlyColumn("Price Line",
			"LEFT", "TOP", 15);
		cols[BUY_LN] = TableColumnFactory.createReadOnlyColumn("Buy Line",
			"LEFT", "TOP", 15);
		cols[SEL_CODE] = TableColumnFactory.createReadOnlyColumn("Select Code",
			"LEFT", "TOP", 15);
		cols[COM_CODE] = TableColumnFactory.createReadOnlyColumn("Commodity Code",
			"LEFT", "TOP", 15);
		cols[UPC_VEND] = TableColumnFactory.createReadOnlyColumn("UPC Vendor Code",
			"LEFT", "TOP", 15);
		cols[BUDG_GRP] = TableColumnFactory.createReadOnlyColumn("Sales Budget Group",
			"LEFT", "TOP", 15);
		cols[RELEASE] = TableColumnFactory.createReadOnlyColumn("Release #",
			"LEFT", "TOP", 15);
		cols[DEL_GRP] = TableColumnFactory.createReadOnlyColumn("Delivery Group",
			"LEFT", "TOP", 15);
		cols[CUT_GRP] = TableColumnFactory.createReadOnlyColumn("Cut Group",
			"LEFT", "TOP", 15);
		cols[STACK_GRP] = TableColumnFactory.createReadOnlyColumn("Stack Group",
			"LEFT", "TOP", 15);
		
		// create table views
		TableView[] views = new TableView[3];
		views[0] = new TableView("Default", new int[] {PRODUCT_DESC, QTY_ORDERED, 
			QTY_SHIPPED, THISGEN_QTY, AVAIL, SHIPFULL_QTY, SHIP_QTY});
		views[1] = new TableView("Customer Part Number", new int[] {PRODUCT_DESC, QTY_ORDERED,
			QTY_SHIPPED, THISGEN_QTY, AVAIL, CUSTOMER_XPN, SHIPFULL_QTY, SHIP_QTY});
		views[2] = new TableView("Cut Group", new int[] {PRODUCT_DESC, QTY_ORDERED,
			QTY_SHIPPED, THISGEN_QTY, AVAIL, CUT_GRP, STACK_GRP, SHIPFULL_QTY, SHIP_QTY});
		
		viewManager = new DefaultViewManager(cols, views, this);
		viewManager.addTableViewChangeListener(new TableViewChangeListener()
		{
			public void tableViewChanged(TableViewChangeEvent e)
			{
				// View index 2 is the Cut Group view; entering or leaving it reloads the details
				// because the subroutine is told whether the cut view is active.
				if(e.getNewView() == 2)
				{
					cutView = true;
				}
				else
				{
					cutView = false;
				}
				
				// reload the details if we are switching to
				// cutView or from cutView
				if(e.getNewView() == 2 || e.getOldView() == 2)
				{
					getShipDetails();
				}
			}
		});
		// create table 
		table = new EclipseTable(viewManager, false, true, false)
			{
				public String getToolTipText(MouseEvent event)
				{
					String toolTipText = null;
					int row;
					
					// if the event is the one simulated on a row selection change
					if(event.getID() == -1)
					{
						// get the row from the selected row
						EclipseTable clickedTable = (EclipseTable) event.getSource();
						row = clickedTable.getSelectedRow();

					}
					// if the event comes from a mouse hover
					else
					{
						Point point = event.getPoint();
						row = rowAtPoint(point);
					}
					
					// first make sure that the row is within range
					if((row > -1) && (row < getRowCount()))
					{
						toolTipText = getLineItemToolTip(row);
					}
					
					return toolTipText;
				}
			};
		// if the selected row changes
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e)
			{
				// show tooltip when row is changed but without a mouse hover.
				showToolTipOnRowChange();
				
				// show no edit message
				showRowEditabilityMsg("");
			}});
		
		table.setEditabilityVerifier(this);
		
		table.setHelpID("shipmentCreationTable");
		table.setVisibleRowCount(12);
		table.addTableInputChangeListener(this);
		table.addPopupItem("Inventory Inquiry", this, false);
		table.addPopupItem("Future Ledger", this, false);
		table.addPopupItem("History Ledger", this, false);
		table.addPopupItem("Product Maintenance", this, false);
		table.addPopupItem("Product Location Maintenance", this, false);
	}
	
	public boolean verifyEditability(int row, int col)
	{		
		boolean editable = true;
		boolean isChildRowDisabled = false;
		
		if(col == SHIP_QTY)
		{
			// if the row is associated with a cut parent
			if(!table.getIDValueAtAbsolute(row, CUT_GRP).isEmpty())
			{
				editable = false;
				
				showRowEditabilityMsg("Cannot change ship quantity on a cut product");
			}
			else if(col == SHIPFULL_QTY || col == SHIP_QTY)
			{
				isChildRowDisabled = isChildRowDisabled(row);
				
				if(isChildRowDisabled)
				{
					editable = false;
					
					showRowEditabilityMsg("Cannot change ship quantity on a related item");
				}
			}
		}
		else if(col == SHIPFULL_QTY || col == SHIP_QTY)
		{						
			isChildRowDisabled = isChildRowDisabled(row);
			
			if(isChildRowDisabled)
			{
				editable = false;
				
				showRowEditabilityMsg("Cannot change ship quantity on a related item");
			}
		}
		
		return editable;
	}
	
	/*
	 * Determine if a cell in a child row is editable, based on the item's
	 * relatable item flags and the split behavior of the parent.
	 * 
	 * @param row the row of the child item
	 * @return true if the row is disabled, false otherwise
	 */
	private boolean isChildRowDisabled(int row)
	{
		// Get the line's additional data.
		EDynArray lineRelData = getRowAdditionalData(LINRELITEM, row);
		
		boolean isParent = lineRelData.toBoolean(1);
		boolean isParentSplitOk = lineRelData.toBoolean(2);
		boolean isTagAlong = lineRelData.toBoolean(3);
		boolean isSplitOk = lineRelData.toBoolean(4);
		
		// A row is locked when it is a parent whose split flag is set, or a tag-along whose own
		// split flag is not set; flags come from positions 1 to 4 of the row's line relation data.
		return isParent && isParentSplitOk || isTagAlong && !isSplitOk;
	}
	
	/**
	 * Shows a pop-up message explaining why a row in the table cannot 
	 * be edited by the user. If the message is blank then no message
	 * is shown.
	 * 
	 * @param msgText the text message to be shown, if any
	 */
	private void showRowEditabilityMsg(String msgText)
	{
		if(!msgText.isEmpty())
		{
			String msg = "<html><font color='red'>";
			msg += msgText;
			msg += "</font></html>";
			
			editMsgLabel.setText(msg);
		}
		else
		{
			editMsgLabel.setText(msgText);
		}
	}
	
	/*
	 * When the user hovers over a row, displays the tooltip for that row
	 * with the product reminders.
	 * 
	 * @param row the selected row
	 * @return String with the html-formatted tip text
	 */
	private String getLineItemToolTip(int row)
	{
		// format the product reminders neatly, in a table
		EDynArray reminders = getRowAdditionalData(REMINDERS, row);
		
		String html = null;
		int count = reminders.dcount();
		if(count > 0)
		{
			html = "<html><table>";
			html += "<tr bgcolor=\"#CCCC99\">";
			html += "<th>Product Reminders</th></tr>";
			html += "<tr><td>";
			
			for(int i=1; i <= count; i++)
			{
				html += reminders.toString(i);
				html += "<br>";
			}
			
			html += "</td></tr>";
			html += "</table></html>";
		}
		
		return html;
	}
	
	/*
	 * Displays a tooltip if the selected row has a product reminder.
	 * We do not use mouse hover because we cannot trigger a show with a
	 * selection change event. Therefore, we get the mouse location and simulate
	 * a mouse movement on the table.
	 */
	private void showToolTipOnRowChange()
	{
		int row = table.getSelectedRow();
		
		// first make sure that the row is within range
		if((row > -1))
		{
			// retrieve current mouse location
			Point mousePoint = MouseInfo.getPointerInfo().getLocation();
			// The pointer position is made relative to this pane before the simulated move so the
			// tooltip appears near the pointer.
			int x = (int)(mousePoint.getX() - this.getLocationOnScreen().getX());
			int y = (int)(mousePoint.getY() - this.getLocationOnScreen().getY());
			
			// simulate a mouse move with those coordinates
			ToolTipManager.sharedInstance().mouseMoved(
				new MouseEvent(table, -1, 
					0, 0, x, y, 0, false));
		}
	}
	
	/**
	 * Create custom Ship Qty Table column.
	 * @return the Ship Qty column
	 */
	private EclipseTableColumn createShipQtyTableColumn()
	{
		EclipseInputFieldEditor editor = new EclipseInputFieldEditor(
			null, 12, true);
		EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
		DisplayCellComparator comp = new DisplayCellComparator();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		renderer.setVerticalAlignment(SwingConstants.TOP);
		return new EclipseTableColumn("Ship Qty", editor, renderer, comp,
			true, 0, 0, 10, 0);
	}
	
	/**
	 * Get the table values that we will use to parse with.  These indicate
	 * which lines in the queue we are shipping and the quantity shipping for
	 * that item.
	 * @return EDynArray the values for shipping
	 */
	private EDynArray getNewShipTableVals()
	{
		EDynArray data = new EDynArray();
		
		if(shipData.size() > 0)
		{
			Enumeration<Integer> e = shipData.keys();
			
			while(e.hasMoreElements())
			{
				int ldid = e.nextElement().intValue();
				data.append(1, ldid);
				data.append(2, shipData.get(ldid));
			}
		}
		
		return data;
	}
	
	/**
	 * Create the new shipment for the entered quantities, if the user
	 * supplies the new ship data and the checks pass.
	 * @param closeOnShipmentCreation if true, and the shipment is created,
	 * 		  the window closes
	 */
	private void createShipmentAction(boolean closeOnShipmentCreation)
	{
		// Local vars.
		EDynArray shipData = new EDynArray();

		// Get all of the shipment data we will need to check and then create
		// the new shipment.
		shipData = getNewShipTableVals();
		
		// An empty result means no quantities were entered, so nothing is checked or created.
		if (!shipData.toString().equals(""))
		{
			EDynArray selectedLdids = new EDynArray(shipData.raise(1, 1));
			EDynArray selectedShipQtys = new EDynArray(shipData.raise(2, 1));
			
			EDynArray newShipData = getNewShipData();
			if(newShipData != null)
			{
				// New ship data variables.
				int newReqDt = Tools.uniInt(newShipData.get(1));
				int newShipDt = Tools.uniInt(newShipData.get(2));
				String newShipBr = newShipData.toString(3);
				String newShipSt = newShipData.toString(4);
				
				brokenTagReason = new EDynArray();
				
				// Check data is set up.
				EDynArray cShipResult = new EDynArray(
					checkShipCreation(order, order.getGen(), 
						selectedLdids, selectedShipQtys, newReqDt, newShipDt, 
						newShipBr, newShipSt));
				
				boolean okCheck = cShipResult.toBoolean(1);
				String directVendorID = cShipResult.toString(2);
				
				// Run the shipment.
				if(okCheck)
				{
					createShipmentAction_Impl(order, order.getGen(), newGen, 
						selectedLdids, selectedShipQtys, directVendorID);
					
					if(!shipmentFailed)
					{
						changed = false;
						
						if(closeOnShipmentCreation)
						{
							closeWindow(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Get the new ship information from the user.  The user will have to enter
	 * the new required date, ship date, ship branch, and status.  We
	 * return and EDynArray with all of this information, or null if the user
	 * chose to cancel.
	 * @return EDynArray new shipment information
	 */
	private EDynArray getNewShipData()
	{
		// Local vars.
		EDynArray newShipData = null;
		ShipmentCreationQueueShipData newShipDataWindow = new ShipmentCreationQueueShipData(order);
		
		EclipseWindowController.showDialog(this, newShipDataWindow, true);
		// A return value of "1" means the user pressed OK; anything else is a cancel and yields
		// null.
		if(newShipDataWindow.getReturnValue().equals("1"))
		{
			newShipData = new EDynArray(newShipDataWindow.getNewShipData());
		}
		
		return newShipData;
	}
	
	/**
	 * Check the shipment creation with the subroutine, and run the
	 * confirmation prompts, authorizations and actions it asks for.
	 * Returns an EDynArray containing relevant information for the
	 * shipment creation.
	 * @param shipOrder the order that we are checking
	 * @param gen the gen that we are checking
	 * @param ldids the line item dictionaries of the gen that are getting a new
	 * 		shipment
	 * @param shipQtys the quantities of those line item dictionaries of the gen
	 * 		that are getting a new shipment
	 * @return EDynArray with a Boolean value of true if the create shipment is
	 * 		ok, false otherwise, followed by the direct vendor id
	 */
	private EDynArray checkShipCreation(Ledger shipOrder, int gen, EDynArray ldids,
		EDynArray shipQtys, int newReqDt, int newShipDt, String newShipBr, String newShipSt)
	{
		// Local vars
		EDynArray cShipResult = new EDynArray();
		boolean ok = true;
		EDynArray promptTable = new EDynArray();
		EDynArray keyList = new EDynArray();
		EDynArray actions = new EDynArray();
		
		String errMsg = "";
		String directVendorId = "";
		
		// Process.
		// Get the direct vendor ID.
		if(newShipSt.equals("D"))
		{
			InputField input = new InputField("VendorInput", new Validation(
				"S:VERF.VEN.SF", ""), 30, true);
			String title = "Direct Shipment from Vendor";
			String prompt = "Enter the ship-from vendor";
			input.setPreferredWidth(25);
			EDynArray result = null;
			
			result = EclipseOptionPane.showInputDialog("ValidEntity", this, prompt,
				input, title);
			
			// Cancelling the vendor prompt aborts before the check subroutine runs, so no gen is
			// created.
			if(result == null || result.equals(""))
			{
				cShipResult.set(1, false);
				return cShipResult;
			}
			
			directVendorId = result.toString(1);
		}
		
		try
		{
			// Check shipment creation subroutine.
			OESubroutine subr = new OESubroutine(shipOrder,
				"OE.CHECK.CREATE.SHIPMENT", 17, true);
			subr.setArg(0, shipOrder.getID());
			subr.setArg(1, gen);
			subr.setArg(2, newReqDt);
			subr.setArg(3, newShipDt);
			subr.setArg(4, newShipBr);
			subr.setArg(5, newShipSt);
			subr.setArg(6, ldids);
			subr.setArg(7, shipQtys);
			subr.setArg(14, directVendorId);
			subr.call();

			newGen = Tools.uniInt(subr.getArg(8));
			// Argument 9 true means an existing gen is reused, so isNewGen is set only when the
			// check created a gen, and only such a gen is deleted on failure.
			isNewGen = !Tools.uniBoolean(subr.getArg(9));
			promptTable.setValue(subr.getArg(10));
			keyList.setValue(subr.getArg(11));
			errMsg = subr.getArg(12);
			actions.setValue(subr.getArg(13));
			
			//check if there is any error
			if(!errMsg.isEmpty())
			{
				ok = false;
				EclipseOptionPane.showErrorMessage("errorShipChecks", this, errMsg, "Error - Create Shipment");
				
				// if this gen was created
				if(isNewGen && newGen > 0)
				{
						// delete it
					deleteCreateShipmentGEN(newGen);
				}
				
				closeWindow(false); 
			}
		}
		catch(Exception e)
		{
			LOGGER.error("Failed to complete call to subroutine OE.CHECK.CREATE.SHIPMENT.", e);
			cShipResult.set(1, false);
			cShipResult.set(2, "");
			return cShipResult;
		}
		
		// Confirmation prompts necessary.
		if((promptTable.length() > 0) && ok)
		{
			ok = confirmationPrompts(promptTable, keyList, newShipSt);
			
			//if the confirmation was rejected and the gen was created, delete it
			if(!ok && isNewGen && newGen > 0)
			{
				deleteCreateShipmentGEN(newGen);
			}
		}
		
		// If we get authorizations then, anything else to do.
		if(ok && actions.length() > 0)
		{
			int actionsCt = actions.dcount();
			String action;
			
			// Process all actions.
			for(int i = 1; i <= actionsCt; i++)
			{
				action = actions.get(i).toString();
				
				// Each action may need its own authorization; the first one refused stops the loop
				// and deletes any created gen.
				if(action.equals("CHECK.AUTH.EXPIRED"))
				{
					ok = OrderTools.authorizeExpiredBidPricing(this, shipOrder,
						newGen, ldids.lower(1));
				}
				else if(action.equals("CHECK.BID.PRICING"))
				{
					ok = OrderTools.authorizeBidManualPricingOverride(this,
						shipOrder, newGen, ldids.lower(1));
				}
				
				// If the action was not ok then we need to quit.
				if(!ok)
				{
					if(isNewGen && newGen > 0)
					{
						deleteCreateShipmentGEN(newGen);
					}
					
					break;
				}
			}
		}

		// Return our result as we finished this shipment checker.
		cShipResult.set(1, ok);
		cShipResult.set(2, directVendorId);
		return cShipResult;
	}
	
	/**
	 * Run through the confirmation prompts to see if the user wants to continue
	 * and create the shipment.  Return true if the user wants to continue, and
	 * false otherwise.
	 * @param promptTable the table of prompts to display
	 * @param keyList the key list array to check
	 * @param newShipSt the status of the new shipment
	 * @return boolean true if the user has given the required authorization, false
	 * 		otherwise
	 */
	private boolean confirmationPrompts(EDynArray promptTable, EDynArray keyList, String newShipSt)
	{
		// Local vars.
		boolean ok = true;
		int resp;
		JPanel msgPanel = new JPanel();
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		EclipseTable msgTable;
		EDynArray dispData = new EDynArray();
		String title = "The next confirmations are needed.";
		String footer = "Are you sure you want to create a new shipment?";
		int count = 0;
		String logPrompt = "";
		
		// Process.
		// Build the labels.
		cols[0] = TableColumnFactory.createReadOnlyColumn("Product", true, 30);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Confirmation Message",
			true, 40);
		msgTable = new EclipseTable(cols, false);
		msgTable.setHelpID("shipmentCreationQueueTable");
		msgPanel.setLayout(new BorderLayout());
		
		// First lets set the data for the messages.
		count = promptTable.dcount();
		for(int i = 1; i <= count; i++)
		{
			dispData.set(i, 1, promptTable.get(i, 2));
			dispData.set(i, 2, Tools.lower(promptTable.get(i, 3)));
			logPrompt = logPrompt + "\n" + promptTable.get(i, 2) + " - " + 
				Tools.lower(promptTable.get(i, 3));
		}
		
		// Set the data for the table.
		msgTable.setData(dispData);
		
		msgPanel.add(new JLabel(title, SwingConstants.CENTER), BorderLayout.NORTH);
		msgPanel.add(msgTable.getScrollContainer(), BorderLayout.CENTER);
		msgPanel.add(new JLabel(footer, SwingConstants.CENTER), BorderLayout.SOUTH);
		
		// Ask for response.
		resp = EclipseOptionPane.showConfirmDialog("ship-creation-auth", this, msgPanel);
		// Only a response code of 3 from the confirm dialog counts as acceptance; any other code,
		// including closing the dialog, rejects the shipment.
		if(resp != EclipseOptionPane.OK_OPTION)
		{
			ok = false;
		}
		
		// If ok then we need to check authorization.
		if(ok)
		{
			EDynArray req_keys = new EDynArray(
					Tools.raise(keyList.get(1)));
			EDynArray keyLevels = new EDynArray(
					Tools.raise(keyList.get(2)));

			// Get Authorization.
			if(!isNewShipmentUserAuth(req_keys, keyLevels))
			{
				String prompt = "create a new shipment. Do you want to continue?";
				String user = OrderTools.isUserAuthorizedMulti(prompt, req_keys,
						this, keyLevels, logPrompt, order);
				if(user.equals(""))
				{
					ok = false;
				}
			}
			
			// if shipping status is X, B or D - request broken tag reason
			if(ok)
			{
				// if a tag quantity edit key is found in the key list
				if((req_keys.locate("OE.TAGGED.QTY.EDIT",1) > 0 ||
				    req_keys.locate("OE.TAG.QTY.EDIT.RECV.XFER",1) > 0 ||
				    req_keys.locate("OE.TAG.QTY.EDIT.RECV.PO",1) > 0) && 
				   (newShipSt.equals("X") || newShipSt.equals("B") || newShipSt.equals("D")))
				{
					//call the broken tag reason subroutine
					brokenTagReason = new EDynArray();
					brokenTagReason = OrderTools.requestBrokenTagReason(this, order, brokenTagReason);
					// if user cancels exits
					if(!Tools.uniBoolean(brokenTagReason.get(1)))
					{
						ok = false;
					}
				}
			}
		}
		
		return ok;
	}
	
	/*
	 * Delete a generation if the shipment to be created in it is rejected.
	 * 
	 * @param genToDel gen to delete
	 */
	private void deleteCreateShipmentGEN(int genToDel)
	{
		try
		{
			// Set up for subroutine call to delete the shipment gen.
			OESubroutine subr = new OESubroutine(order, 
				"OE.DEL.GEN", 3, true);
			subr.setArg(0, order.getID());
			subr.setArg(1, genToDel);

			// Make the call.
			subr.call();
			// finished deleting
			
			newGen = -1;
		}
		catch(Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine OE.DEL.GEN.", ex);
		}
	}
	
	/**
	 * Check whether the user has at least the required level for each
	 * of the required authorization keys.
	 * @return boolean detailing if a user is authorized to do the actions
	 */
	private boolean isNewShipmentUserAuth(EDynArray req_keys, EDynArray keyLevels)
	{
		// Local vars.
		boolean authUser = true;
		int count = req_keys.dcount();
		
		// Loop through the auth levels.
		for(int i = 1; i <= count; i++)
		{
			// Levels compare per position, so req_keys and keyLevels must be in the same order;
			// one key below its level denies the user.
			if(Authorization.getLevel(req_keys.toString(i)) < (Tools.uniInt(keyLevels.get(i))))
			{
				authUser = false;
				break;
			}
		}
		
		return authUser;
	}
	
	/**
	 * Actually create the shipment, calling the subroutine.
	 * @param shipOrder the order that is getting the new shipment
	 * @param gen the generation of the order
	 * @param newShipGen the generation for the new shipment
	 * @param ldids the line item dictionaries being shipped
	 * @param shipQtys the quantities of those items being shipped
	 * @param directVendorId the vendor id (for drop shipments), may be blank
	 */
	private void createShipmentAction_Impl(Ledger shipOrder, int gen, int newShipGen,
		EDynArray ldids, EDynArray shipQtys, String directVendorId)
	{
		// Local vars.
		String errLog = "";
		shipmentFailed = false;
		
		// Process.
		try
		{
			// Create shipment subroutine.
			OESubroutine subr = new OESubroutine(shipOrder,
				"OE.CREATE.SHIPMENT", 7, true);

			subr.setArg(0, shipOrder.getID());
			subr.setArg(1, gen);
			subr.setArg(2, newShipGen);
			subr.setArg(3, ldids);
			subr.setArg(4, shipQtys);
			// special instructions - broken tag break reason
			subr.setArg(6, brokenTagReason.get(2));
			subr.call();
			errLog = subr.getArg(5);
			
			// If we have an error then throw error.
			if(!errLog.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("errorCreateShipment", this, 
					"An error occurred when creating the shipment", "Error - Create Shipment");
				
				LOGGER.error(errLog);
			}
			// otherwise finish the direct process.
			// if this is a new generation created to create the shipment that we want to change to
			// Direct Generation
			else if(!directVendorId.isEmpty() && isNewGen)
			{
				OrderEntry orderEntry = null;
				
				if(parent instanceof OrderEntry)
				{
					orderEntry = (OrderEntry) parent;
				}
				
				if(!OrderTools.changeModeToDirect(this, shipOrder, directVendorId, 
					newShipGen, true, false, false, false, true, 
					brokenTagReason.get(2).toString(),
					orderEntry))
				{
					EclipseOptionPane.showErrorMessage("errorCreateShipment", this, 
						"An error occurred when changing the Generation to Direct", 
						"Error - Direct Generation");
				}
			}
		}
		catch(Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine OE.CREATE.SHIPMENT.", ex);
			shipmentFailed = true;
			EclipseOptionPane.showErrorMessage("errorCreateShipment", this, 
				"An error occurred when creating the shipment", "Error - Create Shipment");
		}
	}
	
	/**
	 * Saves the screen settings and, if quantities were entered, asks the
	 * user whether to create the shipment before closing.
	 * @return boolean indicating ok to close this window
	 */
	public boolean windowCloseAllowed()
	{
		boolean allowed = true;
		
		// Settings are saved before the prompt so the view type is kept even if closing is
		// cancelled.
		setCreateShipmentScreenSettings();
		
		if(changed)
		{
			int resp;
			String message = "Do you want to create a new shipment?";
			
			resp = EclipseOptionPane.showYesNoCancelDialog("createshipmentexit", this,
				message);

			// A response of 6 creates the shipment and still lets the window close; 0 keeps the
			// window open; any other response closes it without creating anything.
			if(resp == EclipseOptionPane.YES_OPTION)
			{
				// Create the shipment.
				createShipmentAction(false);
			}
			else if(resp == EclipseOptionPane.CANCEL_OPTION)
			{
				allowed = false;
			}
		}
		
		
		
		return allowed;
	}
	
	/*
	 * Get screen settings.
	 */
	private void getCreateShipmentScreenSettings()
	{
		String setting = getScreenSetting(SETTINGS);

		if(setting.equals(expViewType))
		{
			menuViewType.setSelected(false);
			viewTypeLabel.setText(expViewType);
			
			updateTable();
		}
	}
	
	/*
	 * Save screen settings.
	 */
	private void setCreateShipmentScreenSettings()
	{
		if(menuViewType.isSelected())
		{
			setScreenSetting(SETTINGS, synopViewType);
		}
		else
		{
			setScreenSetting(SETTINGS, expViewType);
		}
	}
	
	/*
	 * Get the additional data for a row by key as an EDynArray.
	 * 
	 * @param key additional data key
	 * @param row row for which the data is to be retrieved
	 * @return EDynArray for raised array
	 */
	private EDynArray getRowAdditionalData(String key, int row)
	{
		EDynArray lineRelDataAux = table.getAdditionalData(key, row);
		// Row data is raised one level so its fields can be read by position.
		EDynArray lineRelData = new EDynArray(lineRelDataAux.raise(1));
		
		return lineRelData;
	}
	
	// back to the original tooltip manager settings on frame closure
	public void frameClosed(EclipseFrameEvent evt)
	{
		// reset tooltip manager originals
		ToolTipManager.sharedInstance().setDismissDelay(delayDismiss);
		ToolTipManager.sharedInstance().setInitialDelay(delayInitial);
	}
	
	/**
	 * Getter for the instance variable newGen
	 * @return	the newGen
	 */
	public int getNewShipmentGen()
	{
		return newGen;
	}
	
	/*
	 * Parse the input value of the quantity using QO
	 * @param inQty holds the input text string that we need to parse
	 * @param tableRow the row being edited
	 * @param cellData receives the parsed quantity data
	 * @return true if the quantity was accepted, false if aborted
	 */
	private boolean parseQO(String inQty, int tableRow, EDynArray cellData)
	{
		boolean abort = false;
		boolean msgFlag = false;
		EDynArray addlData = new EDynArray();
		EDynArray actions = new EDynArray();
		EDynArray resps = new EDynArray();
		
		OEVars vars = getOEVars(tableRow);
		
		OESubroutine subr = new OESubroutine(order, "JAVA.OE.PARSE.QO.WRAP", 15, true);
		
		try
		{
			// Parse our order quantity to see what our out value is.
			do
			{
				// The parse repeats while the subroutine sets its message flag and nothing
				// aborted, sending back the action responses each round.
				abort = false;
				
				subr.setArg(0, vars);
				subr.setArg(1, inQty);
				subr.setArg(10, actions);
				subr.setArg(11, resps);
				
				// Make the call.
				subr.call();
				
				abort = !Tools.uniBoolean(subr.getArg(2));
				msgFlag = Tools.uniBoolean(subr.getArg(9));
				actions.setValue(subr.getArg(10));
				resps.setValue(subr.getArg(11));
				addlData.setValue(subr.getArg(12));
				cellData.setValue(subr.getArg(13));
				
				// Pending actions are shown to the user, and the user may abort the entry from
				// there.
				if(!abort && !actions.equals(""))
				{
					abort = OEActionManager.displayActions(this, order, addlData, 
						actions, resps, false);
				}
			} while(!abort && msgFlag);
		}
		catch(SessionException e)
		{
			String msg = "Error encountered while calling JAVA.OE.PARSE.QO.WRAP.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, 
				"ShipmentCreationQueue", e);
			LOGGER.error(msg, e, addlInfo);
			
			abort = true;
			cellData.setValue("");
		}
		
		return !abort;
	}
	
	/**
	 * Collects the variables required for parsing a quantity with QO.
	 * @returns OEVars instance.
	 */
	public OEVars getOEVars(int row)
	{
		Ledger ledger = order;
		OEVars vars = new OEVars();
		String ldid = table.getAdditionalData(LINELDID, row).toString();
		
		vars.set(OEVars.OID, ledger.getID());
		vars.set(OEVars.GEN, ledger.getGen());
		vars.set(OEVars.LDID, ldid);
		vars.set(OEVars.MODE, ledger.getMode());
		vars.set(OEVars.QSIGN, ledger.getQSign());
		vars.set(OEVars.NEW_ORDER, ledger.isNewItem());
		vars.set(OEVars.NEW_ITEM, false); // used only when creating new ldid
		vars.set(OEVars.POST_ENTRY, false); // used only for posting entries
		vars.set(OEVars.VIEW_ONLY, ledger.isViewOnly());
		vars.set(OEVars.LOG_MV, ledger.getLogMV());
		
		return vars;
	}
	
	private boolean isNewGen = false;
	private int newGen = -1;
	private boolean shipmentFailed = false;

	// Instance Variables.
	private DefaultViewManager viewManager;
	private boolean changed;
	
	// Menu.
	private ECheckBoxMenuItem menuViewType;
	
	// Labels.
	private ELabel viewTypeLabel;
	private ELabel editMsgLabel;
	
	// Table.
	private EclipseTable table;
	
	// Order
	private Ledger order;
	private ContentPane parent;
	
	// GUI vars
	private EButton shipCreationButton;
	private int delayDismiss;
	private int delayInitial;
	
	// View type
	private boolean cutView = false;
	
	/**
	 * A dynamic array to hold all the previous item quantities and shipping
	 * data for this session. the dynamic array has the following structure:
	 * 
	 * | <Ldid1> ... <LdidN> | <Ship full qty1> ... <Ship full qtyN> |
	 * <Ship qty1> ... <Ship qtyN> |
	 */
	private EDynArray savedQtys = new EDynArray();
	
	private Hashtable <Integer, Integer> shipData;
	
	private EDynArray brokenTagReason = new EDynArray();
	
	
	
	/**
	 * A window that collects data from the user
	 * to create a new shipment.
	 */
	
	private class ShipmentCreationQueueShipData extends OECreateNewShipDate
	{
		// Ship Data: required date, ship date, ship branch, status
		private EDynArray newShipData = null;
		
		/**
		 * Class constructor: creates a dialog box that collects the
		 * required data to create the new shipment.
		 * @param current_order the order getting the new shipment
		 */
		public ShipmentCreationQueueShipData(Ledger current_order)
		{
			super(current_order);
		}
		
		/**
		 * Handles the button events of the window. If the OK
		 * button is hit then set the current values for the
		 * new shipment and close the window.
		 * @param evt - the button event
		 */
		public void actionPerformed(ActionEvent evt)
		{
			// Get our action command.
			String cmd = evt.getActionCommand();
			
			if(cmd.equals("OK"))
			{
				// User chose to accept.
				exit_option = "1";
				
				// See if we can close the window.
				if(windowCloseAllowed())
				{
					// Set the new ship data.
					newShipData = new EDynArray();
					newShipData.set(1, req_date_input.getValue().get(1,1,1));
					newShipData.set(2, ship_date_input.getValue().get(1,1,1));
					newShipData.set(3, ship_branch_input.getValue().get(1,1,1));
					newShipData.set(4, status_input.getValue().get(1,1,1));
					closeWindow(false);
				}
			}
			else if(cmd.equals("Cancel"))
			{
				// Close the window.
				exit_option = "0";
				closeWindow();
			}
		}
		
		/**
		 * Gets the data used to create the new shipment.
		 * @returns EDynArray being the new information.
		 */
		public EDynArray getNewShipData()
		{
			return newShipData;
		}
	}
	
	private static final Logger LOGGER = Logger.getLogger(ShipmentCreationQueue.class);
	
	private final String synopViewType = "**Synopsis View**";
	private final String expViewType = "**Expanded View**";
	
	private final String SETTINGS = "Create_Shipment_Settings";
	
	// table column constants
	private final int PRODUCT_DESC = 0;
	private final int QTY_ORDERED = 1;
	private final int QTY_SHIPPED = 2;
	private final int THISGEN_QTY = 3;
	private final int AVAIL = 4;
	private final int CUSTOMER_XPN = 5;
	private final int SHIPFULL_QTY = 6;
	private final int SHIP_QTY = 7;
	private final int SUB_GROUP = 8;
	private final int SELL_GROUP=9;
	private final int BUY_GROUP=10;
	private final int PRICE_LN=11;
	private final int BUY_LN=12;
	private final int SEL_CODE=13;
	private final int COM_CODE=14;
	private final int UPC_VEND=15;
	private final int BUDG_GRP=16;
	private final int RELEASE=17;
	private final int DEL_GRP=18;
	private final int CUT_GRP=19;
	private final int STACK_GRP=20;
	
	//additional data keys
	private final String REMINDERS = "REMINDERS";
	private final String LINRELITEM = "LINRELITEM";
	private final String LINELDID = "LINELDID";
	private final String LINPRDDESC = "LINPRDDESC";
}
