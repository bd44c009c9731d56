/*
 * Lists direct-through-stock queue lines and turns the quantities a user types on them into
 * shipments, credit orders, transfers and inventory adjustments. The filter inputs are packed by
 * buildFilterData and handed to a SearchItemDialog, which feeds each result row back through
 * itemFound into the EclipseTable; searchEnded then enables the menus. Typing in the Action Qty
 * column marks a row as changed through inputValueChanged. A menu command then runs a gather
 * method (getOrderData, getTransferData or getAdjustmentData), which validates the changed rows
 * and fills the shared pns, qtys, queueInfo and addls arrays. A create method passes those arrays
 * to a remote EclipseSubroutine, and updateChangedRows posts the quantities back into the table.
 * Authorization flags are read in initContent before the inputs and table are built, and they
 * decide which menu and popup items are enabled.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inquiry.APInquiry;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.warehouse.InventoryAdjustmentEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DirectThroughStockQueue  extends ContentPane 
							          implements SearchListener, TableInputChangeListener  {

	
/*------------------------------------------------------------------------------------------------
 *--------------------------------------------------------------------------------------------------					
 * CONSTRUCTORS
 *--------------------------------------------------------------------------------------------------					
** -----------------------------------------------------------------------------------------------*/	
	
	public DirectThroughStockQueue()
	    {
	    }
		
	/**
	 * Constructs the Direct Through Stock Queue with the given parameter values.
	 * 
	 */
	public DirectThroughStockQueue(String jobId)
	    {
		// passes in a value for the Job Number input field
	    WidgetParameters jobParam = new WidgetParameters();
	    // The job ID is stored under "job number", the key initParam reads back into
	    // jobNumberField. frameOpened runs initParam and update only when param is non-null, so a
	    // queue built with the no-argument constructor opens with empty filters and does not
	    // search.
	    jobParam.addParameter("job number", jobId) ;
	    param =jobParam; 
	    }
	
	/**
	 * Constructs the Direct Through Stock Queue with the given parameter values.
	 * 
	 */
	public DirectThroughStockQueue(WidgetParameters param)
	    {
	    // Keeps the caller's parameter set as it is; initParam reads it later when the frame
	    // opens, after initContent has built the input fields it writes into.
	    this.param =param; 
	    }
	
	/**
	 * Writes each saved filter value into its input field. It dereferences branchField and the
	 * other fields, so it must run after createInputs; frameOpened follows it with update() so the
	 * restored filters drive the first search.
	 */
	protected void initParam()
	    {
	    branchField.setSelectedBranches(
	            new EDynArray(param.getNonNullParamValue("branch").replace(',','\u00fd')));
	    branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
	    customerField.setValue(param.getNonNullParamValue("customer"));
	    vendorField.setValue(param.getNonNullParamValue("vendor"));
	    productField.setValue(param.getNonNullParamValue("product"));
	    jobNameField.setValue(param.getNonNullParamValue("job name"));
	    jobNumberField.setValue(param.getNonNullParamValue("job number"));
	    soWriterField.setValue(param.getNonNullParamValue("sales order writer"));
	    poWriterField.setValue(param.getNonNullParamValue("purchase order writer"));
	    availOnly.setSelected(Tools.uniBoolean(param.getNonNullParamValue("avail")));
	    // A display string is looked up only when the field's ID is numeric. A SessionException
	    // only prints a stack trace and leaves the field's display string as it was, so the search
	    // still runs on the ID.
	    if(Tools.isNumeric(customerField.getID()))
	        try {
	            customerField.setDisplayString(Tools.oconv(param.getNonNullParamValue("customer"), "TENTITY;X;1;1"));
            } catch (SessionException e) {
                e.printStackTrace();
            }
        if(Tools.isNumeric(vendorField.getID()))
            try {
                vendorField.setDisplayString(Tools.oconv(param.getNonNullParamValue("vendor"), "TENTITY;X;1;1"));
            } catch (SessionException e) {
                e.printStackTrace();
            }
        if(Tools.isNumeric(productField.getID()))
            try {
                productField.setDisplayString(Tools.oconv(param.getNonNullParamValue("product"), "TPRODUCT;X;1;1"));
            } catch (SessionException e) {
                e.printStackTrace();
            }
        // Selects one of the three Completed Items radio buttons. Any value other than "Include",
        // "Exclude" or "Only", empty included, leaves the button group as createInputs set it.
        String completed = param.getNonNullParamValue("completed"); 
        if(completed.equals("Include"))
            includeComplete.setSelected(true);
	    else if(completed.equals("Exclude"))
	            excludeComplete.setSelected(true);
	        else
	            if(completed.equals("Only"))
	                onlyComplete.setSelected(true);
	    }
		
	
	
/*------------------------------------------------------------------------------------------------
 *--------------------------------------------------------------------------------------------------					
 * PUBLIC METHODS
 *--------------------------------------------------------------------------------------------------					
** -----------------------------------------------------------------------------------------------*/	
	
	
	
	public void actionPerformed(ActionEvent e) {
		// Update, Exit and Set Preferred Search Length return before any row is read, so they work
		// on an empty table. Every other command acts on the selected row.
		String cmd = e.getActionCommand();
		
		if(cmd.equals("Update")) {
			update();
			return;
		}else if(cmd.equals("Exit")) {
			closeWindow();								
			return;
		}else if(cmd.equals("Set Preferred Search Length") && searchDialog != null) {
			searchDialog.setPreferedSearchLength(this, true);
			return;
		}
		
		// With no selection, getSelectedRow gives -1, and the commands fall back to the first row
		// instead of reading an invalid index.
		int row = table.getSelectedRow();
		if(row < 0)
			row = 0;
		
		// These locals shadow the fields br and cn. The create methods read the fields, which the
		// gather methods fill from the changed rows and not from the selected row; these locals
		// only feed the inquiry and maintenance windows below.
		String pn = table.getIDValueAtAbsolute(row,Table_DESC);
		String br = table.getIDValueAt(row,Table_BRANCH);
	    String cn = table.getIDValueAtAbsolute(row,Table_CUSTOMER_NAME);
	    String vn = table.getIDValueAtAbsolute(row,Table_VENDOR_NAME);
		
		// All four transaction ID lists are read and passed through raise(1) for every command
		// that gets this far, even when the command is not a View or Edit transaction command.
		// itemFound stored them as additional data under these keys.
		EDynArray shipments = table.getAdditionalData(SHIP_IDS, row);
		shipments = shipments.raise(1);
		EDynArray credits = table.getAdditionalData(CRDT_IDS, row);
		credits = credits.raise(1);
		EDynArray xfers = table.getAdditionalData(XFER_IDS, row);
		xfers = xfers.raise(1);
		EDynArray adjs = table.getAdditionalData(ADJ_IDS, row);
		adjs = adjs.raise(1);
        
		//create shipment
		if(cmd.equals("Create Shipment")) {
            // Clearing isCredit makes createShipment pass "0" in argument 8, open the new order
            // window itself, and have updateChangedRows post to the Shipped Qty column. isCredit
            // stays set after a Create Credit Order until this line runs again.
            isCredit = false;
			createShipment();
		
		//create transfer    
		}else if(cmd.equals("Create Transfer")) {
			createTransfer();
			
		//create adjustment
		}else if(cmd.equals("Create Adjustment")) {
			createAdjustment();
			
		 //create credit order    
		}else if(cmd.equals("Create Credit Order")) {
		    
		    // The credit path needs the SOE.CREDIT.QTY key on top of the allowDTS check inside
		    // createShipment. Without it, an authorization error is shown and nothing is gathered.
		    boolean creditAllowed = Authorization.checkKey("SOE.CREDIT.QTY"); 
            if(!creditAllowed)
            {
                EclipseOptionPane.showAuthorizationError("credit", this);
                return;
            }
            isCredit = true;
            checkCredit = true; 
			// createShipment runs first with isCredit set. getOrderData therefore applies the job
			// and invoice checks and keeps one line per row with price, cost and commission. The
			// subroutine gets "1" in argument 8 and no window opens. updateChangedRows then posts
			// to the Credited Qty column before createCredit is called with the returned order ID.
			String oid = createShipment();
			// orderOK only tells whether the gathered data passed validation; an empty oid means
			// no shipment was created.
			if(orderOK && !oid.isEmpty())
				createCredit(oid);
			// Only checkCredit is reset here; isCredit keeps its value until the next Create
			// Shipment clears it.
			checkCredit = false;
		}
		
		//view sales order
		else if(cmd.equals("View Sales Order")) {
		    // The sales order number comes from the cell's display value, while the purchase and
		    // transfer order branches below read ID values. An empty cell opens nothing.
		    String oid = table.getDisplayValueAtAbsolute(row,Table_SO).toString();
			if(!oid.isEmpty()) {
				OrderEntry oe = new OrderEntry("S",oid,true);
				EclipseWindowController.createWindow(this,oe);
			}
		
		//edit sales order
		}else if(cmd.equals("Edit Sales Order")) {
		    String oid = table.getDisplayValueAtAbsolute(row,Table_SO).toString();
		    if(!oid.isEmpty())
		    {
		        // Opens the order through Tools.viewEditString and then calls update(), which
		        // clears the table and reruns the search.
		        Tools.viewEditString(this, oid, false, true, false);
                update();
            }
		
		//view purchase order	
		}else if(cmd.equals("View Purchase Order")) {
			// The boolean passed to OrderEntry separates View (true) from Edit (false); the View
			// and Edit branches for purchase and transfer orders differ only in that argument.
			String oid = table.getIDValueAtAbsolute(row,Table_PO).toString();
			if(!oid.isEmpty()) {
				OrderEntry oe = new OrderEntry("P", oid, true);
				EclipseWindowController.createWindow(this,oe);
			}
		
		//edit purchase order	
		}else if(cmd.equals("Edit Purchase Order")) {
			String oid = table.getIDValueAtAbsolute(row,Table_PO).toString();
			if(!oid.isEmpty()) {
				OrderEntry oe = new OrderEntry("P", oid, false);
				EclipseWindowController.createWindow(this,oe);
			}
			
		}else if(cmd.equals("View Transfer Order")) {  //view transfer order	
            String oid = table.getIDValueAtAbsolute(row,Table_XFER).toString();
            if(!oid.isEmpty()) {
                OrderEntry oe = new OrderEntry("T",oid,true);
                EclipseWindowController.createWindow(this,oe);
            }
        
        //edit transfer order   
        }else if(cmd.equals("Edit Transfer Order")) {
            String oid = table.getIDValueAtAbsolute(row,Table_XFER).toString();
            if(!oid.isEmpty()) {
                OrderEntry oe = new OrderEntry("T", oid, false);
                EclipseWindowController.createWindow(this,oe);
            }
		
		//customer maintenance
	    }else if(cmd.equals("Customer Maintenance")) {
	    	CustomerMaint cm = new CustomerMaint(cn);
	    	EclipseWindowController.createWindow(this, cm);
	    	
	    //ar inquiry
	    }else if(cmd.equals("A/R Inquiry")) {
	    	ARInquiry ari = new ARInquiry(cn);
	    	EclipseWindowController.createWindow(this, ari);
	    	
	    //vendor maintenance
	    }else if(cmd.equals("Vendor Maintenance")) {
	    	VendorMaint vm = new VendorMaint(vn);
	    	EclipseWindowController.createWindow(this, vm);
	    	
	    //ap inquiry
	    }else if(cmd.equals("A/P Inquiry")) {
	    	APInquiry api = new APInquiry(vn);
	    	EclipseWindowController.createWindow(this, api);
	    	
		// product maintenance
		}else if(cmd.equals("Product Maintenance")) {
			ProductMaint pm = new ProductMaint(pn);
			EclipseWindowController.createWindow(this, pm);
			
		// product location maintenance	
		}else if(cmd.equals("Product Location Maintenance")) {
			ProductLocationMaintenance plm = new ProductLocationMaintenance(new Product(pn), br);
			EclipseWindowController.createWindow(this, plm);
			
		// inventory inquiry	
		}else if(cmd.equals("Inventory Inquiry")) {
			InventoryInquiry ii = new InventoryInquiry(pn,br);
			EclipseWindowController.createWindow(this, ii);
			
		// future ledger	
		}else if(cmd.equals("Future Ledger")) {
			ProductFutureLedger pfl = new ProductFutureLedger(pn, br);
			EclipseWindowController.createWindow(this, pfl);
			
		// history ledger	
		}else if(cmd.equals("History Ledger")) {
			// The history ledger is opened for the product and branch of the selected row,
			// starting from the host date.
			InventoryHistoryLedger ihl = new InventoryHistoryLedger(pn, ToolsDateTime.getHostDate(), br);
			EclipseWindowController.createWindow(this, ihl);
		
		}else if(cmd.equals("View Shipments")) {
			// Each View/Edit pair shares one helper, and the boolean picks read-only. Credits go
			// through the same path as shipments and open as "S" orders.
			viewEditTransactions(true, "Shipment", shipments);
		}else if(cmd.equals("Edit Shipments")) {
			viewEditTransactions(false, "Shipment", shipments);
		}else if(cmd.equals("View Credits")) {
			viewEditTransactions(true, "Credit", credits);
		}else if(cmd.equals("Edit Credits")) {
			viewEditTransactions(false, "Credit", credits);
		}else if(cmd.equals("View Transfers")) {
			viewEditTransactions(true, "Transfer", xfers);
		}else if(cmd.equals("Edit Transfers")) {
			viewEditTransactions(false, "Transfer", xfers);
		}else if(cmd.equals("View Adjustments")) {
			viewEditTransactions(true, "Adjustment", adjs);
		}else if(cmd.equals("Edit Adjustments")) {
			viewEditTransactions(false, "Adjustment", adjs);
		}		
	}
	
	/**
	 * Maps the transaction type to a plural noun for the empty-list message and to an order-entry
	 * type: "S" for shipments and credits, "T" for transfers, "A" for adjustments. An unrecognised
	 * type leaves both strings empty.
	 */
	private void viewEditTransactions(boolean viewOnly, String type, EDynArray data) {
		String pluralType = "";
		String oeType = "";
		if(type.equals("Shipment")) {
			pluralType = "shipments";
			oeType = "S";
		}else if(type.equals("Credit")) {
			pluralType = "credits";
			oeType = "S";
		}else if(type.equals("Transfer")) {
			pluralType = "transfers";
			oeType = "T";
		}else if(type.equals("Adjustment")) {
			pluralType = "adjustments";
			oeType = "A";
		}
		String viewString = viewOnly ? "view." : "edit.";
		String capitalViewString = viewOnly ? "View" : "Edit";
		
		// An empty list only shows a message; for example, Edit Credits with no credits shows
		// "There are no credits to edit."
		if(data.toString().equals(""))  // if there are no transactions of the given type
			EclipseOptionPane.showErrorMessage("no_transaction", this, "There are no " + pluralType + " to " + viewString);
		else {
			// The same list is passed both as the displayed rows and as the IDs, so the selected
			// ID is the transaction ID itself. The dialog shows at most 10 visible rows.
			MenuTableDialog mtd = new MenuTableDialog(this, capitalViewString+" "+type, data, data);
			mtd.setVisibleRowCount(10);
			mtd.setResizeWindowToFitTitle(true);
			mtd.showDialog();
			String id = mtd.getSelectedID();
			if(!id.equals(""))  // if an oid was selected
			{
			    // Adjustments open in InventoryAdjustmentEntry; every other type opens in
			    // OrderEntry with the mapped type letter.
			    if(oeType.equals("A"))
			    {
			    	InventoryAdjustmentEntry iae = new InventoryAdjustmentEntry(id, viewOnly);
			    	EclipseWindowController.createWindow(this, iae);
			    }
			    else
			    {
			    	OrderEntry oe = new OrderEntry(oeType,id,viewOnly);
			    	EclipseWindowController.createWindow(this,oe);
			    }
			}
		}
	}
	
	
	/**
	 * Only branch changes are handled; changes from the other input fields are ignored.
	 * allowAdjustments is recomputed only when a branch is chosen and the user holds the increase
	 * or decrease key, and createAdjustment and setMenusEnabled read the result.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		 if(evt.getSource().equals(branchField)) {
			 String brs = evt.getNewID();
			 // allowAdjustments becomes true if either abrs_auth or hbr_auth has a non-empty
			 // second attribute. If only hbr_auth has one, the chosen branch must equal home_br.
			 // For example, with abrs_auth<2> empty, hbr_auth<2> set, home_br "10" and branch
			 // "20", adjustments are turned off.
			 if(!brs.equals("") && (allowAdjIncrease || allowAdjDecrease)) {	
				 //set the value for whether adjustments are allowed based on branch auth
				 allowAdjustments = !abrs_auth.get(2).equals("") || !hbr_auth.get(2).equals("");  
				 if(allowAdjustments && abrs_auth.get(2).equals("") && !brs.equals(home_br)) {	
					 allowAdjustments = false;
				 }
			 }
		 }
	}
	
	/**
	 * Keeps the per-row CHANGED flag and the changedRowsFlag map in step with the Action Qty
	 * column, and validates Location entries.
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
	    int col = evt.getColumn();
	    int row = evt.getRow();
	    String newVal = evt.getNewID();
	    
	    // Clearing the quantity sets CHANGED to 0 and removes the row's DTS ID from
	    // changedRowsFlag. Any other entry sets CHANGED to 1 and maps the DTS ID to the row's
	    // AUTH_FLAG, which setDisableMenus uses to restrict the menus.
	    if(col == Table_ACTION_QTY) {
	        if(newVal.equals("")) {
	            table.setAdditionalData(CHANGED, 0,row);
	            changedRowsFlag.remove(table.getAdditionalData(DTS_ID, row).toString());
	        }
	        else
	        {
	            table.setAdditionalData(CHANGED,1,row);
	            changedRowsFlag.put(table.getAdditionalData(DTS_ID, row).toString(),
	                    table.getAdditionalData(AUTH_FLAG, row).toString());
	        }
	        //the menus are not refreshed while the changed rows are being updated
	        if(flagActionEnable)
	            setDisableMenus();
	    } else if(col == Table_LOCATION && !newVal.isEmpty()) {
    		// checkLocation returns null when the picker is cancelled or the location check fails,
    		// and the old ID is then written back. Otherwise its result replaces the cell. The
    		// last argument false writes the value without raising another change event.
    		EDynArray newLoc = new EDynArray();
    		newLoc = checkLocation(newVal, false);
    		if(newLoc != null)
    			table.setValueAtAbsolute(newLoc, row, col, false);
    		else
    		{
    			// restore the old value without raising another change event
    			table.setValueAtAbsolute(evt.getOldID(), row, col, false);  
    		}
    	}
	}
	
	
	
/*------------------------------------------------------------------------------------------------
**--------------------------------------------------------------------------------------------------					
* PRIVATE METHODS
*----------------------------------------------------------------------------------------------------					
**----------------------------------------------------------------------------------------------*/	
	
	
	
	private String createShipment() {
		
		// Every failure path returns an empty order ID, which tells the credit path in
		// actionPerformed to skip createCredit.
		if(!allowDTS) {
			EclipseOptionPane.showErrorMessage("shipAuth", this, "You are not authorized to Create Shipments");
			return "";
		}
		String oid = "";
		try {
			// getOrderData fills br, cn, pns, qtys, queueInfo, addls, addl_data and copyHdrInfo
			// and sets orderOK. When validation fails, orderOK stays false and no subroutine is
			// called.
			getOrderData();
			if(!orderOK)
				return oid;
			
			// Arguments 0-4 and 8-11 are inputs. The subroutine returns the new order ID in
			// argument 5, its generation in 6 and an error message in 7; a non-empty error stops
			// here with nothing posted to the table.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.OE.CREATE.DTS.SHIP",12,this);
			subr.setArg(0,br);
			subr.setArg(1,cn);
			subr.setArg(2,pns);
			subr.setArg(3,qtys);
			subr.setArg(4,queueInfo);
			subr.setArg(8,isCredit ? "1" : "0");
			subr.setArg(9,addls);
			subr.setArg(10,copyHdrInfo); 
			subr.setArg(11,addl_data);
			subr.call();
			
			String err = subr.getArg(7);
			if(!err.equals("")) {
				EclipseOptionPane.showErrorMessage("shipmentError", this, err);
				return oid;
			}
			
			// For a plain shipment the new order opens for editing at the returned generation,
			// with the first character of the order ID as the order-entry type. For a credit the
			// ID is only returned, and createCredit opens the credit order.
			oid = subr.getArg(5);
			if(!isCredit) {
				int gen  = Tools.uniInt(subr.getArg(6));
				OrderEntry order_entry = new OrderEntry(Tools.subString(1,1,oid),oid,false,gen);
				EclipseWindowController.createWindow(this,order_entry);
			}
		} catch (SessionException e) {
		
			// On a session error the method returns before updateChangedRows, so the table keeps
			// its action quantities and can be retried.
			e.printStackTrace();
			return oid;
		}
		
		// Table quantities are posted only after the call completed.
		updateChangedRows();
		return oid;
	}
	
	
	/**
	 * Uses the pns, qtys, prices, costs, comms, addls and addl_data arrays that getOrderData
	 * filled during the preceding createShipment call, so it must not be called on its own.
	 */
	private void createCredit(String shipOid) {
		if(!allowDTS) {
			EclipseOptionPane.showErrorMessage("creditAuth", this, "You are not authorized to Create Credits");
			return;
		}
		
		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.OE.CREATE.DTS.CREDIT",13,this);
			subr.setArg(0,br);
			subr.setArg(1,cn);
			subr.setArg(2,pns);
			
				
				
			// Negates each quantity in the shared qtys array in place; for example, quantities 5
			// and 2 become -5 and -2. The array then holds the credit quantities, not the shipped
			// ones.
			for(int x=1; x<=qtys.dcount(1); x++) {
				int oldQty = Tools.uniInt(qtys.get(1,x).toString());
				int newQty = oldQty*-1;
				qtys.set(1,x,newQty);
			}
				
			
			// Prices, costs and commissions are filled only when isCredit was set during
			// gathering. The shipment order ID goes in argument 8 and addl_data in 12.
			subr.setArg(3,qtys);
			subr.setArg(4,prices);
			subr.setArg(5,costs);
			subr.setArg(6,comms);
			subr.setArg(7,addls);
			subr.setArg(8,shipOid);
			subr.setArg(12,addl_data);
			subr.call();
			
			
			// The subroutine returns an error in argument 11, the new credit order ID in 9 and its
			// generation in 10. The credit order opens for editing with the first character of its
			// ID as the type.
			String err = subr.getArg(11);
			if(!err.equals("")) {
				EclipseOptionPane.showErrorMessage("creditError", this, err);
				return;
			}
			String oid = subr.getArg(9);
			int gen  = Tools.uniInt(subr.getArg(10));
			OrderEntry order_entry = new OrderEntry(Tools.subString(1,1,oid),oid,false,gen);
			EclipseWindowController.createWindow(this,order_entry);
			
		} catch (SessionException e) {
			
			e.printStackTrace();
		}
	}
	
	 /**
	  * orderOK is set true only at the very end, so every early return leaves it false. Some
	  * checks show their message through ApplicationThreadPool.submit and return at once, while
	  * the job, invoice and address checks show their dialogs directly.
	  */
	 private void getOrderData() {
		 
		 orderOK = false;
		 getChangedRows();

		 String jobId = "";
		 // The first entry of changedRows sets the reference branch, customer and customer address
		 // that every later row is compared against.
		 int firstRow = changedRows.get(1).toInt();
		 br = table.getIDValueAtAbsolute(firstRow,Table_BRANCH).toString();
		 cn =table.getIDValueAtAbsolute(firstRow,Table_CUSTOMER_NAME).toString();
		 
		 pns = new EDynArray();
		 qtys = new EDynArray();
		 queueInfo = new EDynArray();
		 addls = new EDynArray();
		 prices = new EDynArray();
		 costs = new EDynArray();
		 comms = new EDynArray();
		 EDynArray dtsOIDs = new EDynArray() ;  
		 
		 String addrDisp = table.getDisplayValueAtAbsolute(firstRow, Table_CUSTOMER_ADDRESS).toString();
		 // In addl_data, attribute 2 receives value 9 of the first attribute of the raised address
		 // ID. That value is then blanked in addrInfo, and the rest goes into attribute 1.
		 EDynArray addrInfo =new EDynArray(table.getIDValueAtAbsolute(firstRow, Table_CUSTOMER_ADDRESS)).raise(1);
		 
		 addl_data = new EDynArray();
		 addl_data.set(2, addrInfo.toString(1,1,9));
		 addrInfo.set(1,1,9,"");
		 addl_data.set(1, addrInfo);
		 
		 int pnCount = 0;
		 // Walks the changed rows in table order. The loop index i also numbers the queueInfo
		 // values, so queueInfo keeps one value per row even when rows are merged into one order
		 // line.
		 for(int i=0; i<changedRows.dcount(); i++) {
			 int row = Tools.uniInt(changedRows.get(i+1).toString());
			 
			 String tpn = table.getIDValueAtAbsolute(row,Table_DESC);
			 // The sign of the action quantity is dropped for shipments and credits, so -3 and 3
			 // both ship 3. The absolute value must not exceed the Avail Qty: with 8 entered and 5
			 // available, the whole order is refused.
			 int tqty = Math.abs(Tools.uniInt(table.getIDValueAtAbsolute(row,Table_ACTION_QTY)));
			 int availQty = Tools.uniInt(table.getIDValueAtAbsolute(row,Table_AVAIL_QTY));
			
			 if(tqty > availQty) {
				 Runnable r = new Runnable() {
					 public void run() {
						 String type = "ship";
						if(isCredit)
							type = "credit";
						EclipseOptionPane.showErrorMessage("over commit", DirectThroughStockQueue.this, "One or more selected lines has a "+type+" quantity exceeding the available quantity.\nResolve before continuing.");
					 }
				 };
				 ApplicationThreadPool.submit(r);
				 return;
			 }
			 
			 // The first row's job number becomes the reference, and every row must match it
			 // exactly. A mix of job and non-job rows is refused because an empty job number
			 // differs from a filled one.
			 String jobNo = table.getIDValueAtAbsolute(row,Table_JOB_NUMBER);
			 if(i==0) jobId = jobNo;
			 if(!jobNo.equals(jobId)) {
				 EclipseOptionPane.showErrorMessage("jobMgmtDiffJob", this, "All line items must belong to the same job.");
				 return;
			 }
			 
			 // The DTS ID is split on "~" and then on "."; for example, "A~S100.3" gives the
			 // original order "S100" and line "3". The order IDs collected here feed checkHdrInfo.
			 String dtsID = table.getAdditionalData(DTS_ID, row).toString();
			 String originalDtsOid = Tools.field(Tools.field(dtsID, "~", 2), (Character.valueOf('.')), 1);
			 String originalDtsLdid = Tools.field(Tools.field(dtsID, "~", 2), (Character.valueOf('.')), 2);
			 
			 dtsOIDs.append(originalDtsOid);
			 
			 // checking that original SO has been invoiced if creating a credit 
			 String invn = "";
			 // For credits, job management rows are refused, and the original order must be
			 // invoiced. The ledger is read and each generation's ITEMS_ON_GEN is searched for the
			 // line ID; the invoice ID of the generation found is then checked, and an empty one
			 // aborts with a message.
			 if(checkCredit || isCredit)
			 {
				 if(!jobNo.equals(""))
				 {
					 EclipseOptionPane.showErrorMessage("jobMgmtCredit", this, "Cannot create a Credit Order for Job Management material.\n Process credits in Job Management!");
					 return;
				 }
				 
				 String errMsg = ""; 
				 
				 Ledger order = Ledger.readLedger(this, originalDtsOid, true, new EDynArray());
				 EDynArray itemsOnGen = order.getAllGensEField(Ledger.ITEMS_ON_GEN);
				 int genCt = Tools.dcount(itemsOnGen, '\u00fd');
				 int gn = 1;
				 for(gn=1; gn<=genCt; gn++)
				 {
					 int gen = Tools.locate(originalDtsLdid, itemsOnGen, 1, gn, 0); 
					 if(gen > 0)  break;
				 }
				 EDynArray invns = order.getAllGensEField(Ledger.INVOICE_ID);
				 invn = invns.get(1,gn).toString();
				 if(invn.equals(""))
				 {
					 errMsg = "The original Direct Through Stock sales order must be invoiced before creating a credit.";
					 EclipseOptionPane.showErrorMessage("invoice_original", this, errMsg);
					 return;
				 }  
			 }
			 
			 // Price, cost and commission come from the row's additional data that itemFound
			 // stored; they are kept only on credit lines.
			 long price = Tools.uniLong(table.getAdditionalData(PRCS, row).toString());
			 long cogs = Tools.uniLong(table.getAdditionalData(COGS, row));
			 long comm = Tools.uniLong(table.getAdditionalData(COMM, row));
			 // For shipments, rows with the same product ID merge into one line: the quantity is
			 // added, and the row's DTS ID and quantity are appended to value 13 of addls. For
			 // example, rows of 2 and 3 for one product become one line of 5. For credits, each
			 // row becomes its own line with its own price and original order reference.
			 int pnPos = pns.locate(tpn, 1, 0);
			 if(pnPos >= 0 && !isCredit) {
					int qty = qtys.get(1,pnPos).toInt();
					int newQty = qty + tqty;
					qtys.set(1,pnPos,newQty);
					String tmp = addls.get(1,pnPos,13).toString();
					tmp+="\u00fb"+dtsID+"\u00fa"+tqty;
					addls.set(1,pnPos,13,tmp);
			 }else {
				 pnCount++;
				 pns.set(1,pnCount,tpn);
				 qtys.set(1,pnCount,tqty);
				 addls.set(1,pnCount,13,dtsID+"\u00fa"+tqty);
				 if(isCredit) {
						prices.set(1,pnCount,price);
						costs.set(1,pnCount,cogs);
						comms.set(1,pnCount,comm);
						//pass the original oid, invoice and line id to the subroutine
						String origOid = originalDtsOid+"."+invn+"."+originalDtsLdid;
						addls.set(1,pnCount,14,origOid);
				 }
			 }
			 
			 // queueInfo keeps one value per changed row holding the DTS ID and quantity, whatever
			 // merging happened above; the subroutine receives both structures.
			 queueInfo.append(i+1,dtsID);
			 queueInfo.append(i+1,tqty);
			 
			 // From the second row on, branch and customer must match the first row. These checks
			 // run after the row has been added to the arrays, but any failure returns with
			 // orderOK still false, so the partly filled arrays are never sent.
			 if(i!=0) {
			     String tbr = table.getIDValueAtAbsolute(row,Table_BRANCH).toString();
			     if(!tbr.equals(br)) {
			    	 Runnable r = new Runnable() {
			    		 public void run() {
			    			 EclipseOptionPane.showErrorMessage("br_mismatch", DirectThroughStockQueue.this,
												"All line items must be in the same branch");
			    		 }
			    	 };
			    	 ApplicationThreadPool.submit(r);
			    	 return;
			     }
			   
			     String tcn = table.getIDValueAtAbsolute(row,Table_CUSTOMER_NAME).toString();
			     if(!tcn.equals(cn)) {
			    	 Runnable r = new Runnable() {
			    		 public void run() {
			    			 EclipseOptionPane.showErrorMessage("cus_mismatch", DirectThroughStockQueue.this,
												"All line items must be for the same customer");
			    		 }
			    	 };
			    	 ApplicationThreadPool.submit(r);
			    	 return;
			    	 
			     }
			     
			     // An address mismatch is asked about once per gathering. After a Yes,
			     // allowAddrMismatch silences the prompt for the remaining rows, and it is reset
			     // once the loop finishes.
			     String taddrDisp = table.getDisplayValueAtAbsolute(row, Table_CUSTOMER_ADDRESS).toString();
			     if(!taddrDisp.equals(addrDisp) && !allowAddrMismatch)
			     {
		                   int addrMismatchResponse = EclipseOptionPane.showConfirmDialog
		                       ("addr_mismatch", this, "The items do not have the same customer address. Do you want to continue?",
		                       "Multiple Customer Addresses", EclipseOptionPane.YES_NO_CANCEL_OPTION);
		                   // Both No and Cancel abort gathering, leaving orderOK false.
		                   if(addrMismatchResponse != EclipseOptionPane.YES_OPTION)
		                       return;
		                   allowAddrMismatch = true;
			     }
			     
			     
			 }
			
		 }
		 
		 allowAddrMismatch = false; 
		 
		 // If no line was collected, a message is queued and orderOK stays false.
		 if(pns.length() == 0) {

			 Runnable r = new Runnable() {
				 public void run() {
					 String type = "ship";
					 if(isCredit)
							type = "credit";
					 EclipseOptionPane.showErrorMessage("over commit", 
								DirectThroughStockQueue.this, "There are no valid "+type+" quantities for order creation.");
				 }
			 };
			 ApplicationThreadPool.submit(r);
			 return;
		 }
		 
		 // The header check runs only after all rows passed, and its result decides whether header
		 // information is copied into the shipment.
		 checkHdrInfo(dtsOIDs); 
		 orderOK = true;
	 }
	
	/**
	 * Sets copyHdrInfo, which createShipment passes in argument 10. The remote check returns its
	 * verdict in argument 1; when it reports a difference, a warning is shown, but shipment
	 * creation still continues without copying.
	 */
	private void checkHdrInfo(EDynArray dtsOIDs) {
		copyHdrInfo = true ;
		if(dtsOIDs.equals("")) {
			copyHdrInfo = false;
			return;
		}
		
		try {
			EclipseSubroutine subr = new EclipseSubroutine("OE.DTS.CHK.SHIP.HDR.INFO",2,this);
			subr.setArg(0,dtsOIDs);
			subr.call();
			// A SessionException also sets copyHdrInfo false, but without the warning dialog.
			copyHdrInfo = Tools.uniBoolean(subr.getArg(1)); 
			if(!copyHdrInfo){
				EclipseOptionPane.showMessageDialog("diffCustPORelJob", this, 
						"Selected DTS sales orders have different customer PO#'s, Release #'s, or Job Bid Names.\n" +
						"This information will not be copied to the created shipment.",
						
						"Different Customer PO#'s, Release #'s, Job Bid Names found",EclipseOptionPane.WARNING_MESSAGE);
			}
		} catch (SessionException e) {
			copyHdrInfo = false;
			e.printStackTrace();  
		}
	}
	
	/**
	 * Needs both allowDTS and allowTransfers; the latter is set in setAuthorization from the
	 * TOE.ALLOWED level.
	 */
	private void createTransfer() {
		
	    if(!allowDTS || !allowTransfers)
	    {
	        EclipseOptionPane.showErrorMessage("xferAuth", this, "You are not authorized to Create Transfers");
	        return;
	    }
	    // The to-branch is taken from the first value of the dialog result; an empty result, such
	    // as after cancelling, ends the command without gathering.
	    BranchInputField field = new BranchInputField("branch", 20, false, false, true);
	    String toBranch = EclipseOptionPane.showInputDialog("transferBranch", this, "Enter Transfer To Branch", field).toString(1,1,1);
	    
	    if(toBranch.isEmpty())
	        return;
	    
	    try {
	        // getTransferData returns the from-branch, or an empty string when validation fails,
	        // in which case the subroutine is not called.
	        String fromBranch = getTransferData(toBranch);
	        if(fromBranch.isEmpty())
	            return;
	        
	        // Ten arguments: 0-6 are inputs. The subroutine returns the transfer order ID in 7,
	        // its generation in 8 and an error in 9. An empty order ID with no error opens no
	        // window, but the table is still updated.
	        EclipseSubroutine subr = new EclipseSubroutine("JAVA.OE.CREATE.DTS.XFER", 10,this);
	        subr.setArg(0,fromBranch);
	        subr.setArg(1,toBranch);
	        subr.setArg(2,cn);
	        subr.setArg(3,pns);
	        subr.setArg(4,qtys);
	        subr.setArg(5,queueInfo);
	        subr.setArg(6,addls);
	        subr.call();
	        
	        String errMsg = subr.getArg(9);
	        if(!errMsg.isEmpty())
	        {
	            EclipseOptionPane.showErrorMessage("transferError", this, errMsg); 
	            return;
	        }
	        
	        String oid = subr.getArg(7);
	        int gen = Tools.uniInt(subr.getArg(8));
	        if(!oid.isEmpty())
	        {
	            OrderEntry oe = new OrderEntry("T", oid, false, gen);
	            EclipseWindowController.createWindow(this, oe);
	        }
	    }
	    catch(SessionException e) {
	        e.printStackTrace();
	        return;
	    }
	    
	    //update the transferred, available and action qty in table
	    isTransfer = true;
	    updateChangedRows();
	    isTransfer = false;
	}
	
	/**
	 * Works like getOrderData for transfers, but with no job, invoice or address checks. Rows with
	 * the same product ID always merge into one line, and the return value signals success.
	 */
	private String getTransferData(String toBranch)
	{
	    pns = new EDynArray();
	     qtys = new EDynArray();
	     queueInfo = new EDynArray();
	     addls = new EDynArray();
	     
	     // getTransferData takes cn and the from-branch from the first changed row; every later
	     // row must match both.
	     getChangedRows();
	     int firstRow = changedRows.get(1).toInt();
	     String fromBranch = table.getIDValueAtAbsolute(firstRow,Table_BRANCH).toString();
	     cn =table.getIDValueAtAbsolute(firstRow,Table_CUSTOMER_NAME).toString();
	     
	     int pnCount = 0;
	     int changedCount = changedRows.dcount();
	     for(int i=0; i<changedCount; i++)
	     {
	         int row = Tools.uniInt(changedRows.get(i+1).toString());
	         // As with shipments, the absolute action quantity is used and must not exceed Avail
	         // Qty.
	         int tqty = Math.abs(Tools.uniInt(table.getIDValueAtAbsolute(row,Table_ACTION_QTY)));
	         int availQty = Tools.uniInt(table.getIDValueAtAbsolute(row,Table_AVAIL_QTY));
	         if(tqty > availQty) {
	             Runnable r = new Runnable() {
	                 public void run() {
	                     EclipseOptionPane.showErrorMessage("over commit", DirectThroughStockQueue.this, "One or more selected lines has a transfer quantity exceeding the available quantity.\nResolve before continuing.");
	                 }
	             };
	             ApplicationThreadPool.submit(r);
	             return "";
	         }
	         
	         String testFromBranch = table.getIDValueAtAbsolute(row,Table_BRANCH).toString();
	         
	         // A row whose own branch equals the chosen to-branch is refused, because an order
	         // cannot transfer from a branch to itself.
	         if(testFromBranch.equals(toBranch))
	         {
	             Runnable r = new Runnable() {
	                 public void run() {
	                     EclipseOptionPane.showErrorMessage("fromBr_mismatch", DirectThroughStockQueue.this, "On Transfers the From Branch should be different than the To Branch");
	                 }
	             };
	             ApplicationThreadPool.submit(r);
	             return "";
	         }
	         
	         if(i>0)
	         {
	             String tcn = table.getIDValueAtAbsolute(row,Table_CUSTOMER_NAME).toString();
	             if(!tcn.equals(cn)) {
	                 Runnable r = new Runnable() {
	                     public void run() {
	                         EclipseOptionPane.showErrorMessage("cn2_mismatch", DirectThroughStockQueue.this, "All line items must be for the same customer");
	                     }
	                 };
	                 ApplicationThreadPool.submit(r);
	                 return "";
	             }
	             if(!testFromBranch.equals(fromBranch)) {
	                 Runnable r = new Runnable() {
	                     public void run() {
	                         EclipseOptionPane.showErrorMessage("fromBr_mismatch", DirectThroughStockQueue.this, "All line items must be for the same From Branch");
	                     }
	                 };
	                 ApplicationThreadPool.submit(r);
	                 return "";
	             }
	         }
	         
	         // Merging mirrors the shipment case: the quantities of a repeated product are summed,
	         // and each row's DTS ID and quantity are appended to value 13 of addls.
	         String tpn = table.getIDValueAtAbsolute(row,Table_DESC);
	         String dtsID = table.getAdditionalData(DTS_ID, row).toString();
	         int pnPos = pns.locate(tpn, 1, 0);
	         if(pnPos < 0) {
	             pnCount++;
	             pns.set(1,pnCount,tpn);
	             qtys.set(1,pnCount,tqty);
	             addls.set(1,pnCount,13,dtsID+"\u00fa"+tqty);
	         }else {
	             int qty = qtys.get(1,pnPos).toInt();
	             int newQty = qty + tqty;
	             qtys.set(1,pnPos,newQty);
	             String tmp = addls.get(1,pnPos,13).toString();
	             tmp+="\u00fb"+dtsID+"\u00fa"+tqty;
	             addls.set(1,pnPos,13,tmp);
	         }
	         // queueInfo gets one value per changed row holding its DTS ID and quantity.
	         queueInfo.append(i+1,dtsID);
	         queueInfo.append(i+1,tqty);
	     }
	     if(pns.length() == 0) 
	     {
	       Runnable r = new Runnable() {
	           public void run() {
	               String msg = "There are no valid transfer quantities for order creation.";
	               EclipseOptionPane.showErrorMessage("over commit", DirectThroughStockQueue.this, msg);
	           }
	       };
	       ApplicationThreadPool.submit(r);
	       return "";
	     }
	     return fromBranch;
	}
	
	/**
	 * allowAdjustments starts from the increase and decrease keys in setAuthorization, and
	 * inputValueChanged can switch it off when the branch changes.
	 */
	private void createAdjustment()
	{
	    if(!allowDTS || !allowAdjustments)
        {
            EclipseOptionPane.showErrorMessage("adjAuth", this, "You are not authorized to Create Adjustments");
            return;
        }
	    try {
	        // getAdjustmentData returns the branch, or an empty string when validation fails.
	        String branch = getAdjustmentData();
	        if(branch.isEmpty())
	            return;
	        
	        // Nine arguments: the locations go in argument 4. The subroutine returns the
	        // adjustment ID in 7 and an error in 8; a non-empty ID is opened through
	        // Tools.viewEditString.
	        EclipseSubroutine subr = new EclipseSubroutine("JAVA.OE.CREATE.DTS.ADJ", 9, this);
	        subr.setArg(0, branch);
	        subr.setArg(1, cn);
	        subr.setArg(2, pns);
	        subr.setArg(3, qtys);
	        subr.setArg(4, locas);
	        subr.setArg(5, queueInfo);
	        subr.setArg(6, addls);
	        subr.call();
	        
	        String errMsg = subr.getArg(8);
	        if(!errMsg.isEmpty())
	        {
	            EclipseOptionPane.showErrorMessage("adjustmentError", this, errMsg);
	            return;
	        }
	        
	        String adjID = subr.getArg(7);
	        if(!adjID.isEmpty())
	            Tools.viewEditString(this, adjID, false, false, true, false, false, false, false);
	    }
	    catch(SessionException e)
	    {
	        e.printStackTrace();
	        return;
	    }
	    
	    //update the adjusted, available and action qty in table
	    isAdjustment = true;
	    updateChangedRows();
	    isAdjustment = false;
	}
	
	/**
	 * Unlike the other gather methods, the sign of the action quantity is kept: a positive
	 * quantity increases stock and a negative one decreases it. Each order line here is a whole
	 * attribute of pns, qtys, locas and addls, not a value inside attribute 1.
	 */
	private String getAdjustmentData()
	{
	     pns = new EDynArray();
	     qtys = new EDynArray();
	     locas = new EDynArray();
	     addls = new EDynArray();
	     queueInfo = new EDynArray();
	     
	     getChangedRows();
	     int firstRow = changedRows.get(1).toInt();
	     String branch = table.getIDValueAtAbsolute(firstRow,Table_BRANCH).toString();
	     cn =table.getIDValueAtAbsolute(firstRow,Table_CUSTOMER_NAME).toString();
	     
	     int pnCount = 0;
	     int changedCount = changedRows.dcount();
	     for(int i=0; i<changedCount; i++)
	     {
	         int row = Tools.uniInt(changedRows.get(i+1).toString());
	         // The quantity is never zero here, because getChangedRows skips rows whose action
	         // quantity is 0.
	         int tqty = Tools.uniInt(table.getIDValueAtAbsolute(row,Table_ACTION_QTY)); 
	         int availQty = Tools.uniInt(table.getIDValueAtAbsolute(row,Table_AVAIL_QTY));
	         // Each direction needs its own key: allowAdjIncrease for positive quantities and
	         // allowAdjDecrease for negative ones.
	         if(!allowAdjIncrease && tqty > 0) { // Adjustment is trying to increase
	             Runnable r = new Runnable() {
	                 public void run() {
	                     EclipseOptionPane.showErrorMessage("authIncrease", DirectThroughStockQueue.this, "You are not authorized to Increase the quantity on an Adjustment.\nResolve before continuing.");
	                 }
	             };
	             ApplicationThreadPool.submit(r);
	             return "";
	         }
	         if(!allowAdjDecrease && tqty < 0) // Adjustment is trying to decrease
	         {
	             Runnable r = new Runnable() {
	                 public void run() {
	                     EclipseOptionPane.showErrorMessage("authDecrease", DirectThroughStockQueue.this, "You are not authorized to Decrease the quantity on an Adjustment.\nResolve before continuing.");
	                 }
	             };
	             ApplicationThreadPool.submit(r);
	             return "";
	         }
	         
	         // Only decreases are limited by Avail Qty; for example, -7 with 5 available is
	         // refused, while +7 is allowed whatever is available.
	         if(tqty < 0)
	         {  // if decreasing the quantity
	             if(Math.abs(tqty) > availQty) {
	                 Runnable r = new Runnable() {
	                     public void run() {
	                         EclipseOptionPane.showErrorMessage("adjQty", DirectThroughStockQueue.this, "One or more selected lines has an adjustment quantity exceeding the available quantity.\nResolve before continuing.");
	                     }
	                 };
	                 ApplicationThreadPool.submit(r);
	                 return "";
	             }
	         }
	         
	         // All rows must share the first row's branch. There is no customer check here, but cn
	         // is still taken from the first row.
	         if(i>0)
	         {
	             if(!table.getIDValueAtAbsolute(row,Table_BRANCH).toString().equals(branch))
                 {
	                 Runnable r = new Runnable() {
	                     public void run() {
	                         EclipseOptionPane.showErrorMessage("adjBr_mismatch", DirectThroughStockQueue.this, "All line items must be for the same Branch.");
	                     }
	                 };
	                 ApplicationThreadPool.submit(r);
	                 return "";
                 }
	         }
	         
	         String tpn = table.getIDValueAtAbsolute(row,Table_DESC);
	         String tloca = table.getIDValueAtAbsolute(row, Table_LOCATION);
	         String dtsID = table.getAdditionalData(DTS_ID, row).toString();
	         
	         
	         // Locations are qualified with "W", the row's customer ID and "~". An empty location
	         // becomes just that prefix, and a plain entry is prefixed; for example, customer "C1"
	         // and location "A01" give "WC1~A01". An entry that already starts with "W" or
	         // contains "~" is left as it is.
	         if(tloca.isEmpty())
	         {
	             tloca = "W"+table.getIDValueAtAbsolute(row,Table_CUSTOMER_NAME)+"~";
	         }
	         else
	         {
	             if(!tloca.startsWith("W") && !tloca.contains("~"))
	                 tloca = "W"+table.getIDValueAtAbsolute(row,Table_CUSTOMER_NAME)+"~"+tloca;
	         }
	         
	         int pnPos = pns.locate(tpn, 1, 0);
	         if(pnPos < 0)
	         {
	             pnCount++;
	             pns.set(pnCount, tpn);
	             qtys.set(pnCount, tqty);
	             locas.set(pnCount, tloca);
	             addls.set(pnCount, dtsID+"\u00fc"+tqty);
	         }
	         else if(!locas.get(pnPos).equals(tloca))
	         {
	             pnCount++;
                 pns.set(pnCount, tpn);
                 qtys.set(pnCount, tqty);
                 locas.set(pnCount, tloca);
                 addls.set(pnCount, dtsID+"\u00fc"+tqty);
	         }
	         else
	         {
	             int qty = qtys.get(pnPos).toInt();
	             int newQty = qty + tqty;
	             qtys.set(pnPos, newQty);
	             String tmp = addls.get(pnPos).toString();
	             tmp += "\u00fd"+dtsID+"\u00fc"+tqty;
	             addls.set(pnPos, tmp);
	         }
	         // queueInfo still gets one value per changed row holding its DTS ID and signed
	         // quantity.
	         queueInfo.append(i+1,dtsID);
             queueInfo.append(i+1,tqty);
	     }
	     if(pns.length() == 0)
	     {
	     Runnable r = new Runnable() {
	        public void run() {
	            String msg = "There are no valid adjustment quantities.";
	            EclipseOptionPane.showErrorMessage("over commit", DirectThroughStockQueue.this, msg);
	        }
	     };
	     ApplicationThreadPool.submit(r);
	     return "";
	     }
	     return branch;
	}

	 /**
	  * Rebuilds changedRows from scratch with the 0-based numbers of rows whose CHANGED flag is
	  * set and whose action quantity is non-zero, in table order.
	  */
	 private void getChangedRows() {
		 
		 changedRows = new EDynArray();
		 table.validate();
	     int numRows = table.getRowCount();
		 
		 for(int row=0; row<numRows; row++) {
			 // A row can keep CHANGED at 1 while its quantity parses to 0; the quantity test keeps
			 // such rows out of every order.
			 if(Tools.uniBoolean(table.getAdditionalData(CHANGED, row))) {
				 int qty = Tools.uniInt(table.getIDValueAtAbsolute(row, Table_ACTION_QTY));
				 if(qty!=0)
					 changedRows.append(row);
			 }
		 }
	 }
	 
	 /**
	  * Posts the quantities just sent to the server back into the table, so the queue reflects the
	  * new order without a fresh search. flagActionEnable is false throughout, which keeps
	  * inputValueChanged from refreshing the menus while the Action Qty cells are cleared.
	  */
	 private void updateChangedRows() {
		 flagActionEnable = false ;
		 for(int x=1; x<=changedRows.dcount(); x++) {
			 
			 // The posting branch is picked by flag in this order: isTransfer, isAdjustment,
			 // isCredit, then shipment. The caller must set exactly the flag for the order it just
			 // created.
			 int currentRow = Tools.uniInt(changedRows.get(x).toString());
			 int availQty =Tools.uniInt((table.getIDValueAtAbsolute(currentRow, Table_AVAIL_QTY)).toString());
			 int actionQty = Tools.uniInt((table.getIDValueAtAbsolute(currentRow,Table_ACTION_QTY)).toString());
			 int shippedQty;
			 
			 if(isTransfer) {
				 int transferQty = Tools.uniInt((table.getIDValueAtAbsolute(currentRow,Table_TRANSFER_QTY)).toString());
				 actionQty = Math.abs(actionQty);
				 availQty -= actionQty;
				 transferQty += actionQty;
				 table.setValueAtAbsolute(transferQty, currentRow, Table_TRANSFER_QTY);
			 } else if(isAdjustment) {
				 // Adjustments keep the sign: with Avail 10 and action -4, Avail becomes 6 and
				 // Adjusted Qty goes down by 4. Shipments, credits and transfers subtract the
				 // absolute value instead, so an action of 4 or -4 turns Avail 10 into 6 and adds
				 // 4 to Shipped, Credited or Transferred Qty.
				 int adjustedQty = Tools.uniInt((table.getIDValueAtAbsolute(currentRow,Table_ADJ_QTY)).toString());
				 availQty += actionQty;
				 adjustedQty += actionQty;
				 table.setValueAtAbsolute(adjustedQty, currentRow, Table_ADJ_QTY);
			 } else if(isCredit) {
				 int creditQty = Tools.uniInt((table.getIDValueAtAbsolute(currentRow, Table_CREDIT_QTY)).toString());
				 actionQty = Math.abs(actionQty);
				 availQty -= actionQty;
				 creditQty += actionQty;
				 table.setValueAtAbsolute(creditQty, currentRow, Table_CREDIT_QTY);
			 } else { //create shipment
				 shippedQty = Tools.uniInt((table.getIDValueAtAbsolute(currentRow, Table_SHIPPED_QTY)).toString());
				 actionQty = Math.abs(actionQty);
				 availQty -= actionQty;
				 shippedQty += actionQty;
				 table.setValueAtAbsolute(shippedQty, currentRow, Table_SHIPPED_QTY);
				}
			 
			 // After posting, the action quantity and location of each processed row are blanked,
			 // so the same quantities cannot be submitted twice.
			 table.setValueAtAbsolute(availQty, currentRow, Table_AVAIL_QTY);
			 table.setValueAtAbsolute("", currentRow, Table_ACTION_QTY);
		         //clear out the location
			 table.setValueAtAbsolute("", currentRow, Table_LOCATION);
		 }
		 // changedRows is emptied and the menus are recomputed before flagActionEnable is turned
		 // back on.
		 changedRows = new EDynArray();
		 setDisableMenus();
		 flagActionEnable = true ;
	 }
	
	 /**
	  * changedRowsFlag is cleared first because the table is about to be rebuilt. The search
	  * itself runs on the application thread pool, not on the caller's thread.
	  */
	 private void update() {
		 
		changedRowsFlag.clear();
		Runnable r = new Runnable() {
			public void run() {
				updateImpl();
			}
		};
		
		ApplicationThreadPool.submit(r);
	}
	
	private void updateImpl() 
	{
		table.clearTable();
		// The table is cleared before the search starts, and itemFound adds rows as they arrive.
		// The same filter array is built twice, once for the select routine and once for the
		// filter routine.
		searchDialog.startSearch("QUEUE.SELECT.DTS", buildFilterData(), "QUEUE.FILTER.DTS", buildFilterData(), "", "");
	}
	
	
	/*------------------------------------------------------------------------------------------------
	 *--------------------------------------------------------------------------------------------------					
	 * INTERFACE METHODS
	 *--------------------------------------------------------------------------------------------------					
	** -----------------------------------------------------------------------------------------------*/	
	
	public void itemFound(Object source, String id, String data) 
	{
		// Each result holds its table row at position <1,1> and its additional data at <1,2>, and
		// both are raised one level before use.
		EDynArray temp = new EDynArray(id);
		EDynArray tableData = temp.get(1,1).raise(1);
		EDynArray addlData = temp.get(1,2).raise(1);		
		table.addRow(tableData);
		// The new row's index is taken as the last row, so additional data is attached on the
		// assumption that addRow appends at the end.
		int row = table.getRowCount()-1;
		// Nine additional values are kept per row, in order: DTS ID, price, cost, commission, the
		// shipment, credit, transfer and adjustment ID lists, and the authorization flag that
		// drives setDisableMenus.
		table.setAdditionalData(DTS_ID,addlData.toString(1,1),row);
		table.setAdditionalData(PRCS,addlData.toString(1,2),row);
		table.setAdditionalData(COGS,addlData.toString(1,3),row);
		table.setAdditionalData(COMM,addlData.toString(1,4),row);
		table.setAdditionalData(SHIP_IDS, addlData.toString(1,5), row); 
		table.setAdditionalData(CRDT_IDS, addlData.toString(1,6), row);
		table.setAdditionalData(XFER_IDS, addlData.toString(1,7), row);
		table.setAdditionalData(ADJ_IDS, addlData.toString(1,8), row);
		table.setAdditionalData(AUTH_FLAG, addlData.toString(1,9), row);
	
}

	/**
	 * With rows, it enables the menus, focuses the first Product Description cell, reapplies any
	 * saved sort and resets every row's CHANGED flag to 0. With none, it queues a "No Items
	 * found!" message and disables the menus.
	 */
	public void searchEnded(Object source) 
	{
		 if( table.getRowCount() > 0 ) 
		 {
			 setMenusEnabled(true);
			 table.requestFocus();
			 table.selectCellAt(0, Table_DESC);
			 
			 // The saved sort is reapplied only after all rows are loaded, so rows that arrived
			 // during the search are sorted too.
			 if( table.hasSavedSort() )
			 {
				 table.setSavedTableSort();
			 }
			 
			 // CHANGED is reset on every row after the search, so a rebuilt table never carries
			 // flags from an earlier load.
			 int numRows = table.getRowCount();
			 for( int i = 0; i < numRows; i++ )
			 {
				 table.setAdditionalData(CHANGED, 0, i);
			 }
		 }
		 else 
		 {
			 // The message is queued on the thread pool, and the menus are disabled right away
			 // without waiting for it to be dismissed.
			 Runnable r = new Runnable() {
				 public void run() {
					 EclipseOptionPane.showMessageDialog("No Products Found",DirectThroughStockQueue.this,	"No Items found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
				 }
			 };
			 
			 ApplicationThreadPool.submit(r);
			 setMenusEnabled(false);
		 }
	}
	
	
	 /**
	  * Packs the filter inputs into an 11-attribute array: the branch list and its display string,
	  * then customer, vendor, product, job name, job number, completed mode, S/O writer, P/O
	  * writer, and "1" or "0" for available-only.
	  */
	 private EDynArray buildFilterData() 
	 {
		 String job_Number = jobNumberField.getID();
		 // A job number starting with "S" is read as an order ID and swapped for the job number
		 // that getJobNumber looks up; if the lookup finds nothing, the filter gets an empty job
		 // number.
		 if ((!job_Number.equals("")) && (job_Number.charAt(0)=='S'))
		 {
		 	job_Number = getJobNumber();
		 }
		 
		 EDynArray retVal = new EDynArray();
		 
		 // filter fields - these determine which records are shown
		 retVal.set(1,branchField.getSelectedBranches());
		 retVal.set(2,branchField.getDisplayString());   // display string for possible reuse
		 retVal.set(3,customerField.getID());
		 retVal.set(4,vendorField.getID());
		 retVal.set(5,productField.getID());
		 retVal.set(6,jobNameField.getID());
		 retVal.set(7,job_Number);
		 // The completed mode is empty when none of the three radio buttons is selected.
		 String completed = "";
		 if(includeComplete.isSelected())
		 	completed = "Include";
		 else if(excludeComplete.isSelected())
		 	completed = "Exclude";
		 else if(onlyComplete.isSelected())
		 	completed = "Only";
		 retVal.set(8, completed);
		 retVal.set(9, soWriterField.getID());
		 retVal.set(10, poWriterField.getID());
		 retVal.set(11, availOnly.isSelected() ? "1" : "0");
		 return retVal;
	}

	/**
	 * Menus start disabled and are enabled by searchEnded once rows arrive. A pre-filled parameter
	 * set fills the inputs and starts the search at once.
	 */
	public void frameOpened(EclipseFrameEvent e) 
	{
		if(searchDialog != null)
			searchDialog.setPreferedSearchLength(this, false);
		setMenusEnabled(false);
		if (param != null)
		{
		    initParam();
		    update();
		}
		branchField.requestFocus();
	}
	

    /**
     * setAuthorization must run before createInputs and createTable, because both read allowDTS
     * for the "View Only" label and for the editable Action Qty and Location columns. createTable
     * must run before createStatusBar and before the search dialog, because both use the table.
     */
    public void initContent() 
    {
    	setAuthorization();
    	createInputs();
		createTable();
		createStatusBar();
		
		// checkImage is the tick that NotBilledCellRenderer draws in Received/Not Billed cells
		// holding "1".
		checkImage = ImageLoader.getImage("accept.png");
		
		// This class listens to the dialog, so itemFound and searchEnded receive the results. The
		// table is registered for backloading.
		searchDialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 2500);		
		searchDialog.addSearchListener(this);
		searchDialog.enableUDBackloading(table);
		
		// The input panel is a 4x2 grid of titled boxes; gc moves across each row, and gridx is
		// reset for the second row.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 0;
		gc.weightx = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		
		//Build input panel
		JPanel inpPanel = new JPanel( new GridBagLayout());
		inpPanel.add(createTitledBox("Branch/Terr/All", branchField, 'B'), gc);
		++gc.gridx;
		inpPanel.add(createTitledBox("Customer", customerField, 'C'), gc);
		++gc.gridx;
		inpPanel.add(createTitledBox("Vendor", vendorField, 'V'), gc);
		++gc.gridx;
		inpPanel.add(createTitledBox("S/O Writer", soWriterField, 'S'), gc);
		
		gc.gridx = 0;
		++gc.gridy;
		inpPanel.add(createTitledBox("Job Number (Job Mgmt)", jobNumberField, 'J'), gc);
		++gc.gridx;
		inpPanel.add(createTitledBox("Job Name (Job Mgmt) or Job Bid Name", jobNameField, 'N'), gc);
		++gc.gridx;
		inpPanel.add(createTitledBox("Product", productField, 'r'), gc);
		++gc.gridx;
		inpPanel.add(createTitledBox("P/O Writer", poWriterField, 'W'), gc);
		
		
		// The east panel puts the Completed Items group on the left across two grid rows. The
		// Additional Options box sits top right, with the Update button centred below it.
		JPanel eastPanel = new JPanel( new GridBagLayout());
		GridBagConstraints egc = new GridBagConstraints();
		egc.gridx = 0;
		egc.gridy = 0;
		egc.weighty = 0;
		egc.weightx = 1;
		egc.anchor = GridBagConstraints.NORTHWEST;
		egc.fill = GridBagConstraints.BOTH;
		egc.gridheight = 2;
		JPanel cmplPanel = new JPanel(new BorderLayout());
		cmplPanel.add(excludeComplete, BorderLayout.NORTH);
		cmplPanel.add(includeComplete, BorderLayout.CENTER);
		cmplPanel.add(onlyComplete, BorderLayout.SOUTH);
		cmplPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Completed Items"), 
				BorderFactory.createEmptyBorder(0,0,0,20)));
		eastPanel.add(cmplPanel, egc);
		egc.gridx++;
		egc.gridheight = 1;
		
		JPanel addlPanel = new JPanel(new GridLayout(1, 1));
		addlPanel.add(availOnly);
		addlPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Additional Options"), 
				BorderFactory.createEmptyBorder(0,0,0,0)));
		eastPanel.add(addlPanel, egc);
		egc.weightx = .5;
		egc.ipadx = 2;
		egc.gridy++;
		egc.fill = GridBagConstraints.NONE;
		egc.anchor = GridBagConstraints.CENTER;
		eastPanel.add(updateButton, egc);
		
		// The filter panel sits at the top, the table's scroll container fills the centre, and the
		// status bar is at the bottom.
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(inpPanel, BorderLayout.CENTER);
		topPanel.add(eastPanel, BorderLayout.EAST);
		// layout the content pane
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

    /**
     * Transfers and adjustments can only be granted to users who also hold DTS.ALLOWED; without
     * it, every create flag stays false.
     */
    private void setAuthorization() {
    	//Set the authorization flags from the user's authorization keys
    	allowDTS = Authorization.checkKey("DTS.ALLOWED");
    	if(allowDTS)
    	{
        	allowAdjIncrease = Authorization.checkKey("DTS.ADJ.INCREASE");
    		allowAdjDecrease = Authorization.checkKey("DTS.ADJ.DECREASE");
    		if(allowAdjIncrease || allowAdjDecrease)
    			allowAdjustments = true;
    		// A TOE.ALLOWED level above 1 is needed for transfers.
    		int TOELevel = Authorization.getLevel("TOE.ALLOWED");
    		if(TOELevel > 1)
    			allowTransfers = true;
    	}
    	home_br = UserInformation.getField(Initials.HOME_BRANCH).toString();
    	// CHECK.INVADJ.AUTH fills abrs_auth and hbr_auth, which inputValueChanged reads when the
    	// branch changes. If the call throws, both stay null.
    	EclipseSubroutine sub = new EclipseSubroutine("CHECK.INVADJ.AUTH",2);
    	try
    	{
    		sub.call();
    		abrs_auth = new EDynArray(sub.getArg(0));
    		hbr_auth = new EDynArray(sub.getArg(1));
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
	}

    /**
     * Wraps a component in a panel whose border shows the title; setLabelFor makes the label's
     * mnemonic move focus to that component.
     */
    private JPanel createTitledBox(String title, Component com1, char mnemonic) 
    {
		JPanel p = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title); 
		label.setDisplayedMnemonic(mnemonic);
		// Links the mnemonic key to the wrapped input field.
		label.setLabelFor(com1);
		LabelBorder lb = new LabelBorder(p, label, LabelBorder.TOP_LEFT);
		p.setBorder(lb);
		p.add(com1, BorderLayout.CENTER);		
		return p;
	}
	
	
	
	/**
	 * The line-info component comes from the table, so the table must exist first. The view-only
	 * label takes the stretching slot and the line info gets a fixed share.
	 */
	private void createStatusBar() {
		lineLabel = table.getLineInfoComponent();
		
		statusBar = new EclipseStatusBar();
		statusBar.add("", viewOnlyLabel, 1.0);
		statusBar.add(lineLabel, 16, 0.0);
	}


	/**
	 * Creates the filter inputs. Only branchField reports changes to this class, which
	 * inputValueChanged uses to recheck adjustment rights.
	 */
	private void createInputs() 
	{	
		branchField = new BranchInputField("Branch",15,true,false,true);
		branchField.setPreferredWidth(9);
		branchField.addInputChangeListener(this);
		// Customer, vendor and product fields validate their entries; job number and job name take
		// free text with a null validation.
		customerField = new InputField("customer",new CustomerValidation(),-1,true,"Customer Selection","");
		customerField.setPreferredWidth(24);
		vendorField = new InputField("vendor",new VendorValidation(), -1, true, "Vendor Selection","");
		vendorField.setPreferredWidth(24);
		productField = new InputField("product", new ProductValidation(), -1, true, "Product Selection","");
		productField.setPreferredWidth(25);
		jobNumberField = new InputField("jobNumber", null, -1, true);
		jobNumberField.setPreferredWidth(15);
		jobNameField = new InputField("jobName", null, -1, true);
		jobNameField.setPreferredWidth(23);
		soWriterField = new InputField("soWriter", new Validation("S:VERF.USER.ID","MCU"), 15, true);
		soWriterField.setPreferredWidth(10);
		poWriterField = new InputField("poWriter", new Validation("S:VERF.USER.ID","MCU"), 15, true);
		poWriterField.setPreferredWidth(10);
		
		//completed items radio buttons
		includeComplete = new EclipseRadioButton("include", "Include         ", true);
		includeComplete.setMnemonic('I');
		// All three Completed Items buttons go into one ButtonGroup, so selecting one clears the
		// others.
		excludeComplete = new EclipseRadioButton("exclude", "Exclude", true);
		excludeComplete.setMnemonic('x');
		onlyComplete = new EclipseRadioButton("only", "Only", true);
		onlyComplete.setMnemonic('y');
		
		includeComplete.setEnterToTabMap(true);
        excludeComplete.setEnterToTabMap(true);
        onlyComplete.setEnterToTabMap(true);
		
        // Adds the three buttons in the order exclude, include, only, the same top-to-bottom order
        // the panel in initContent uses.
        bgroup = new ButtonGroup();
        bgroup.add(excludeComplete);
        bgroup.add(includeComplete);
        bgroup.add(onlyComplete);
            
		availOnly = new EclipseCheckBox("AvailOnly", "Display Available Only", false);
		availOnly.setMnemonic('A');
		
		// The red "View Only" text appears in the status bar only for users without DTS.ALLOWED.
		viewOnlyLabel = new ELabel("");
		viewOnlyLabel.setForeground(Color.red);
		if(!allowDTS)
			viewOnlyLabel.setText("View Only");
		updateButton = new EButton("update", "Update", 'd', this);
	}


	private void createTable() {
		
		Validation locValidate =createLocationValidation();
	
		// The array has 25 slots, and each Table_ constant is the index of its column; a new
		// column needs both a new constant and a bigger array.
		EclipseTableColumn[] cols = new EclipseTableColumn[25];
		cols[Table_BRANCH] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10); //Branch
		cols[Table_DESC] = TableColumnFactory.createReadOnlyColumn("Product Description", false, 40);
		cols[Table_JOB_NAME] = TableColumnFactory.createReadOnlyColumn("Job Name", false, 25); //Job Bid Name (Job Mgmt Interface number)
		cols[Table_SO] = TableColumnFactory.createReadOnlyColumn("Sales Order", false, 15);
		cols[Table_CUSTOMER_NAME] = TableColumnFactory.createReadOnlyColumn("Customer", false, 30); //Customer Name                        
		cols[Table_PO] = TableColumnFactory.createReadOnlyColumn("Purchase Order", false, 15);
		cols[Table_VENDOR_NAME] = TableColumnFactory.createReadOnlyColumn("Vendor", false, 30); //Vendor Name                            
		cols[Table_ORDER_QTY] = TableColumnFactory.createNumberColumn("Order Qty", 10,0,0, false, 10); //Order Qty                           
		cols[Table_QTY_OPEN_ON_PO] = TableColumnFactory.createNumberColumn("Open on PO", 10,0,0, false, 10); //Qty Open on PO
		cols[Table_SHIPPED_QTY] = TableColumnFactory.createNumberColumn("Shipped Qty", 10,0,0, false, 10);//Shipped Qty
		cols[Table_AVAIL_QTY] = TableColumnFactory.createNumberColumn("Avail Qty", 10,0,0, false, 10); //Avail Qty 
		// allowDTS is passed into the Action Qty and Location column factories, so users without
		// DTS rights work with these columns the way the flag sets them.
		cols[Table_ACTION_QTY] = TableColumnFactory.createNumberColumn("Action Qty", 0,0,allowDTS, false, false, true,10); //Action Qty
		cols[Table_XFER] = TableColumnFactory.createReadOnlyColumn("Transfer", false, 15);//Xfer OID                           
		cols[Table_XFER_QTY_OPEN] = TableColumnFactory.createNumberColumn("Open on Transfer", 10,0,0, false, 10); //Qty Open on Transfer Order
		cols[Table_TRANSFER_QTY] = TableColumnFactory.createNumberColumn("Transferred Qty", 10,0,0, false, 10); //Transferred Qty 
		cols[Table_CREDIT_QTY] = TableColumnFactory.createNumberColumn("Credited Qty", 10,0,0, false, 10);
		cols[Table_ADJ_QTY] = TableColumnFactory.createNumberColumn("Adjusted Qty", 10,0,0, false, 10);
		// The Location column uses the custom validation from createLocationValidation, which
		// opens the location picker on help requests.
		cols[Table_LOCATION] = TableColumnFactory.createInputTableColumn("Location",   locValidate, 12,true, false, allowDTS, 10);
		cols[Table_JOB_NUMBER] = TableColumnFactory.createReadOnlyColumn("Job Number", false, 15); //Job Number (Job Mgmt)
		cols[Table_CANC_QTY] = TableColumnFactory.createReadOnlyColumn("Canceled Qty", false, 10);//Cancelled Quantity
		cols[Table_RECEIVED_NOT_BILLED] = TableColumnFactory.createReadOnlyColumn("Received/ \nNot Billed", false, 10);
		cols[Table_RECEIVED_NOT_BILLED].setCellRenderer(new NotBilledCellRenderer());
	
		cols[Table_PNO] = TableColumnFactory.createReadOnlyColumn("Product ID", false, 10)  ;
		cols[Table_CUSTOMER_ADDRESS] = TableColumnFactory.createReadOnlyColumn("Customer Address", false, 30);
		cols[Table_FIRST_PO_RECEIVED_DATE] = TableColumnFactory.createReadOnlyColumn("First PO \nReceived Date", false, 10);
		cols[Table_FIRST_PO_LOCATION] = TableColumnFactory.createReadOnlyColumn("PO Location", false, 12);
		
		// Four views show different column subsets. Only "Customer Credit / Adjustment" shows
		// Location, and Action Qty appears in all four.
		TableView [] views = new TableView[4];
		
		views[0] = new TableView("Customer / Vendor", new int[] {Table_BRANCH,Table_DESC, Table_SO, Table_CUSTOMER_NAME,
								Table_PO, Table_VENDOR_NAME, Table_ORDER_QTY, Table_QTY_OPEN_ON_PO,Table_SHIPPED_QTY, Table_AVAIL_QTY, 
								Table_ACTION_QTY});
		views[1] = new TableView("Transfer", new int[] {Table_BRANCH,Table_DESC, Table_SO, Table_CUSTOMER_NAME,
								Table_ORDER_QTY,  Table_XFER, Table_XFER_QTY_OPEN, Table_TRANSFER_QTY, Table_SHIPPED_QTY, Table_AVAIL_QTY, 
								Table_ACTION_QTY});
		views[2] = new TableView("Customer Credit / Adjustment", new int[] {Table_BRANCH,Table_DESC, Table_SO, Table_CUSTOMER_NAME,
								Table_ORDER_QTY,  Table_CREDIT_QTY, Table_ADJ_QTY, Table_SHIPPED_QTY, Table_AVAIL_QTY, 
								Table_ACTION_QTY, Table_LOCATION});
		views[3] = new TableView("Job Details", new int[] {Table_BRANCH,Table_DESC, Table_JOB_NAME, Table_JOB_NUMBER,Table_CUSTOMER_NAME,
				Table_PO, Table_VENDOR_NAME, Table_ORDER_QTY, Table_QTY_OPEN_ON_PO, Table_SHIPPED_QTY, Table_AVAIL_QTY, 
				Table_ACTION_QTY});
		// The view manager is built from the full column array and the views, and the table is
		// then built on top of it.
		viewManager = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(viewManager,false,true);
		table.setHelpID("directTable");
		table.addTableInputChangeListener(this);
		// Mouse release refreshes the menus first and then passes the event on to the table.
		table.addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent e) {
				setDisableMenus();
					table.mouseReleased(e);
			}
		});
		
		// Any selection change that leaves a row selected recomputes the menu and popup items from
		// that row's authorization flag.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				if( table.getSelectedRow() > -1) {
					setDisableMenus();
				}
			}
		});
	}
	
    public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * Builds the menus on first request. setMenusEnabled and setDisableMenus work on the same
	 * array, so they do nothing useful before this has run.
	 */
	public Component [] getExternalMenus() {
		if(menus == null)
			createMenus();
		return menus;
	}
	
	private void createMenus() {
		// Six menus, indexed by the MENU_ constants. The item labels are also the commands that
		// actionPerformed and setMenusEnabled compare against, so renaming an item needs matching
		// changes there.
		menus = new EMenu[ 6 ];
		
		// file menu
		menus[MENU_FILE] = new EMenu("File", 'F');
		menus[MENU_FILE].addItem("Update", 100, 100, this);
		menus[MENU_FILE].addSeparator();
		menus[MENU_FILE].addExitItem(this);
		
		// edit menu
		menus[MENU_EDIT] = new EMenu("Edit", 'E');
		
		// orders menu
		menus[MENU_ORDER] = new EMenu("Order", 'O');
		// Create Transfer and Create Adjustment are always listed in the menu bar; setMenusEnabled
		// disables them when the user lacks the right.
		menus[MENU_ORDER].addItem("Create Shipment", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[MENU_ORDER].addItem("Create Transfer", 110, 110, this);
		menus[MENU_ORDER].addItem("Create Adjustment", KeyEvent.VK_J, KeyEvent.VK_J, this);
		menus[MENU_ORDER].addItem("Create Credit Order", 116, 116, this);
		menus[MENU_ORDER].addSeparator();
		menus[MENU_ORDER].addItem("View Sales Order", 119,119, this);
		menus[MENU_ORDER].addItem("Edit Sales Order", 111,111, this);
		menus[MENU_ORDER].addSeparator();
		menus[MENU_ORDER].addItem("View Purchase Order",104, 104,this);
		menus[MENU_ORDER].addItem("Edit Purchase Order", 105, 105, this);
	
		// lookups menu
		menus[MENU_INQUIRIES] = new EMenu("Inquiries", 'q');
		menus[MENU_INQUIRIES].addItem("Customer Maintenance", 109, 109, this);
		menus[MENU_INQUIRIES].addItem("A/R Inquiry", KeyEvent.VK_R, KeyEvent.VK_R, this);
		menus[MENU_INQUIRIES].addItem("Vendor Maintenance", 101, 101, this);
		menus[MENU_INQUIRIES].addItem("A/P Inquiry", 117, 117, this);
		menus[MENU_INQUIRIES].addItem("Product Maintenance",111, 111, this);
		menus[MENU_INQUIRIES].addItem("Product Location Maintenance",KeyEvent.VK_L, KeyEvent.VK_L, this);
		menus[MENU_INQUIRIES].addItem("Inventory Inquiry",121, 121, this);		
		menus[MENU_INQUIRIES].addItem("Future Ledger",KeyEvent.VK_F, KeyEvent.VK_F, this);		
		menus[MENU_INQUIRIES].addItem("History Ledger",103, 103, this);
		
		// The Transactions items get 0 as their second key argument, unlike the other menus; their
		// labels match the View/Edit branches in actionPerformed.
		menus[MENU_TRANSACTIONS] = new EMenu("Transactions", 'T');
		menus[MENU_TRANSACTIONS].addItem("View Shipments", KeyEvent.VK_S, 0, this);
		menus[MENU_TRANSACTIONS].addItem("Edit Shipments", 104, 0, this);
		menus[MENU_TRANSACTIONS].addSeparator();
		menus[MENU_TRANSACTIONS].addItem("View Transfers", KeyEvent.VK_T, 0, this);
		menus[MENU_TRANSACTIONS].addItem("Edit Transfers", 114, 0, this);
		menus[MENU_TRANSACTIONS].addSeparator();
		menus[MENU_TRANSACTIONS].addItem("View Credits", KeyEvent.VK_C, 0, this);
		menus[MENU_TRANSACTIONS].addItem("Edit Credits", 101, 0, this);
		menus[MENU_TRANSACTIONS].addSeparator();
		menus[MENU_TRANSACTIONS].addItem("View Adjustments", KeyEvent.VK_A, 0, this);
		menus[MENU_TRANSACTIONS].addItem("Edit Adjustments", 106, 0, this);
		
		// options menu
		menus[MENU_OPTIONS] = new EMenu("Options", 'P', this, this);
		// The Options menu is built with the extra constructor arguments and holds only the
		// search-length item, which works even with no rows.
		menus[MENU_OPTIONS].addItem("Set Preferred Search Length", KeyEvent.VK_P, 0, this);
	}
	
	
	
	/**
	 * Rebuilds the row popup from scratch for the given authorization flag: empty gives the full
	 * set, "S" sales order items, "I" inventory inquiry only, and "T" view-only order items.
	 */
	private void setTablePopupMenus(String authFlag) {
		
		table.clearPopUpItems();
		EMenu orders = new EMenu("Orders", this);
		// The create items go into the popup only for users with DTS rights and only for rows with
		// an empty authorization flag.
		if(allowDTS && authFlag.isEmpty())
		{
			orders.addItem("Create Shipment", 0,0, this);
			if(allowTransfers)
				orders.addItem("Create Transfer", 0,0, this);
			
			if(allowAdjIncrease || allowAdjDecrease)
				orders.addItem("Create Adjustment", 0,0,this);
			
			orders.addItem("Create Credit Order", 0,0,this);
			
			orders.addSeparator();
		}
		
		     
		// "S" adds only View/Edit Sales Order and Inventory Inquiry. "I" never adds the orders
		// menu, so even create items would not show. "T" adds View Sales Order and View Purchase
		// Order.
		switch(authFlag)
		{  
			case "S":  EMenu inqs = new EMenu("Inquiries", this);
			           orders.addItem("View Sales Order",0,0,this);
			           orders.addItem("Edit Sales Order",0,0,this);
			           table.addPopupItem(orders);
			           inqs.addItem("Inventory Inquiry",0,0,this);
			           table.addPopupItem(inqs);
					   break;
			case "I":   inqs = new EMenu("Inquiries", this);
			            inqs.addItem("Inventory Inquiry",0,0,this);
						table.addPopupItem(inqs);
					    break;
			case "T":   inqs = new EMenu("Inquiries", this);
					    orders.addItem("View Sales Order",0,0,this);
					    orders.addSeparator();
					    orders.addItem("View Purchase Order",0,0,this);
					    table.addPopupItem(orders);
					    inqs.addItem("Inventory Inquiry",0,0,this);
					    table.addPopupItem(inqs);
			             break;
			// Any other flag, including empty, gets all order, inquiry and transaction items.
			default:
	    
					  orders.addItem("View Sales Order",0,0,this);
			          orders.addItem("Edit Sales Order",0,0,this);
					  orders.addSeparator();
			          orders.addItem("View Purchase Order",0,0,this);
					  orders.addItem("Edit Purchase Order",0,0,this);
					  table.addPopupItem(orders);
					  
					  inqs = new EMenu("Inquiries", this);
					  inqs.addItem("Customer Maintenance",0,0,this);
					  inqs.addItem("A/R Inquiry",0,0,this);           
						
					  inqs.addItem("Vendor Maintenance",0,0,this);
					  inqs.addItem("A/P Inquiry",0,0,this);
						
					  inqs.addItem("Product Maintenance",0,0,this);
					  inqs.addItem("Product Location Maintenance",0,0,this);
					  inqs.addItem("Inventory Inquiry",0,0,this);
					  inqs.addItem("Future Ledger",0,0,this);
				      inqs.addItem("History Ledger",0,0,this);	
			
					  table.addPopupItem(inqs);
					  
					  EMenu trans = new EMenu("Transactions",this);
					  trans.addItem("View Shipments",0,0,this);
					  trans.addItem("Edit Shipments",0,0,this);
					  trans.addSeparator();
					  trans.addItem("View Transfers",0,0,this);
					  trans.addItem("Edit Transfers",0,0,this);
					  trans.addSeparator();
					  trans.addItem("View Credits",0,0,this);
					  trans.addItem("Edit Credits",0,0,this);
					  trans.addSeparator();
					  trans.addItem("View Adjustments",0,0,this);
					  trans.addItem("Edit Adjustments",0,0,this);
					  table.addPopupItem(trans);
		              break;
		}
	}
	

	/**
	 * First enables every menu and item. Exit and Set Preferred Search Length always stay enabled,
	 * and each create item is forced off when the user lacks its right; every other item follows
	 * the setting.
	 */
	private void setMenusEnabled(boolean setting) {
		if (menus != null) {
			for(int i =0; i<menus.length; i++) {
				// The top-level menus are enabled whatever the setting is; only their items follow
				// it.
				menus[i].setEnabled(true);
				for(int j =0; j<menus[i].getItemCount(); j++) {
					JMenuItem item = menus[i].getItem(j);
					
					if(item != null) {
						item.setEnabled(true);
						if((item.getText().equals("Exit"))||(item.getText().equals("Set Preferred Search Length")))
							item.setEnabled(true);
						else if(item.getText().equals("Create Shipment") && !allowDTS)
							item.setEnabled(false);
						else if(item.getText().equals("Create Transfer")&& (!allowDTS || !allowTransfers))
							item.setEnabled(false);
						else if(item.getText().equals("Create Adjustment")&& (!allowDTS || !allowAdjustments))
							item.setEnabled(false);
						else if(item.getText().equals("Create Credit Order")&& !allowDTS)
							item.setEnabled(false);
						else
							item.setEnabled(setting);
					}
				}
				
			}
		}
	}

	
	public String getTitle() {
		return "Direct Through Stock Queue";
	}

	private Validation createLocationValidation() {
      
		Validation loc_validate = new Validation("  ","  ") {
			
			public int validate(InputField field,Object word,boolean help,String validation_mode) {
				EDynArray result = null;
				
				if(!help)
					result = new EDynArray(word.toString().toUpperCase() + "\u00fe" + word.toString().toUpperCase());
				else 
				{	
					String loc = word.toString().toUpperCase();
				
				    // On a help request, a null from a cancelled picker goes straight to
				    // getReturn.
				    result = checkLocation(loc, true);
				}
				
				return getReturn(field,result);
				
			} 
			
		}; 
		return loc_validate ;
	}
	
    
	/**
	 * Looks up the product's stock locations for the selected row's branch and a type made of "W"
	 * plus the customer ID. It returns the chosen location in the shape each caller needs, or null
	 * when the picker is cancelled, the new location fails its check, or a session error occurs.
	 */
	protected EDynArray checkLocation (String new_loc, boolean displayHelp) 
	{
		EDynArray validLoc = new EDynArray();
		
		// Works on the selected row, not on the row that raised an edit event, so the selected row
		// must be the one being edited.
		int row = table.getSelectedRow();
		
	    String pn =table.getIDValueAtAbsolute(row,Table_DESC);
	    String branch = table.getIDValueAt(row,Table_BRANCH);
	    String new_type = "W"+table.getIDValueAtAbsolute(row, Table_CUSTOMER_NAME);

	    // A qualified entry such as "WC1~A01" is reduced to "A01" before matching; an entry whose
	    // "~" is at position 0 is left as it is.
	    if(new_loc.indexOf('~') > 0)
	    	new_loc = Tools.field(new_loc, "~", 2);
	   
		try { 
			// PRD.LOCATION.STK.GET receives product, branch and type in arguments 1-3, and returns
			// the location list in argument 0 and the rows shown in the picker in argument 5.
			EclipseSubroutine subr = new EclipseSubroutine("PRD.LOCATION.STK.GET",8);
			subr.setArg(1,pn);
			subr.setArg(2,branch);
			subr.setArg(3,new_type);
			subr.call();
			EDynArray loc_list = new EDynArray(subr.getArg(0));
			EDynArray loc_info = new EDynArray(subr.getArg(5));
			EDynArray locData = new EDynArray();
			// Builds a search key for each location from the second and first attributes of the
			// list joined by "~", in the same form as nloc below.
			int dcnt = Tools.dcount(loc_info,EDynArray.VM);
			
			for(int i =1; i<= dcnt; i++) 
			{
				locData.set(1,i, loc_list.get(2,i).toString()+"~"+loc_list.get(1,i).toString());
			}
			
			// When the typed location is already known and no help was asked for, the stored
			// spelling is used in upper case without showing the picker.
			String nloc = new_type+"~"+new_loc;
			
			int loc_pos = Tools.locate(nloc,locData,1,0);
			
			if(loc_pos >= 0 && !displayHelp) {
				new_loc = (loc_list.get(1,loc_pos).toString()).toUpperCase();
			}else {
 				// The picker headings have three rows: titles, column widths and alignments, for
 				// the four columns type, location, quantity and lot or serial number.
 				String[][] h = {{"Type","Location","Quantity","Lot/Serial#"},
								{"6","20","8","20"},
						   		{"Left","Left","Right","Left"}};
		    
				EDynArray heading = convertArray(h);
				EDynArray sel_list = new EDynArray(loc_info.toString());
				//offer a new location when no help is requested
				if(!displayHelp)
					sel_list.insert(1, 1, "NEW");
				MenuTableDialog mtd = MenuTableDialog.create(this, "Direct Through Stock Queue", heading, sel_list, loc_list);
				mtd.showDialog();
				// Closing the picker without a selection returns null, which makes
				// inputValueChanged restore the old cell value.
				if(mtd.getSelectedRow() < 0)
					return null;
				String sel_loc = sel_list.get(1, mtd.getSelectedRow()+1).toString();
				// The "NEW" entry is offered only when no help was asked for. Picking it keeps the
				// typed location, but a non-empty typed location must first pass
				// PRD.LOCATION.CHECK for the branch.
				if(!sel_loc.equals("NEW"))
				{
					loc_pos = Tools.locate(sel_loc, loc_info, 1, 0);
					if(loc_pos > 0)
						new_loc = (loc_list.get(1,loc_pos).toString()).toUpperCase();
				}
				else
				{
		    		if(!new_loc.isEmpty()) 
					{
		    			subr = new EclipseSubroutine("PRD.LOCATION.CHECK", 3);
		    			subr.setArg(0, new_loc);
		    			subr.setArg(1, branch);
		    			subr.call();
		    			String error = "";
		    			if(!Tools.uniBoolean(subr.getArg(2)))
		    			{
		    				error = "Invalid location entered.";
		    				EclipseOptionPane.showErrorMessage("InvalidLocationEntered", this, error);
		    				return null;
		    			}
		    		}
		    	}
			}	
		} catch (SessionException e) {
			// Any SessionException in the lookup or the check is shown through ErrorLogDialog and
			// logged with the text the user adds, and the method then returns null.
			String msg = "Error encountered while calling PRD.LOCATION.CHECK.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return null;
		}
		// An empty location returns an empty, non-null array. With help the qualified and plain
		// locations go in attributes 1 and 2; without help they go in sub-values 1 and 2 of <1,1>.
		if(!new_loc.isEmpty()) 
		{
			if(displayHelp)
			{
				validLoc.set(1, new_type+"~"+new_loc);
				validLoc.set(2, new_loc);
			}
			else
			{
				validLoc.set(1, 1, 1, new_type+"~"+new_loc);
				validLoc.set(1, 1, 2, new_loc);
			}
		}
		return validLoc;
	}
	
	
	/**
	 * Turns each row of a two-dimensional String array into one attribute of an EDynArray, keeping
	 * the cell order; checkLocation uses it for the picker headings.
	 */
	private EDynArray convertArray(String [][] array) {
   	 EDynArray dyna = new EDynArray();
  
   	 for (int i =0; i <array.length; i++ ) 
   	 {
   		 EDynArray e = new EDynArray();
	   	 for (int j = 0; j < array[i].length; j++ ) 
	   	 {
	   		 // Each cell is added to value 1 of that row's array, in the cell order of the String
	   		 // array.
	   		 e.set(1,-1,array[i][j]);
	   	 }
	   	 
	   	 dyna.set(i+1,e);
   	 }
   	 
   	 return dyna;
    }
	
	/**
	 * Chooses the authorization flag that limits the menus for the selected row, applies it to the
	 * menu bar, and rebuilds the popup with the same flag.
	 */
	private void setDisableMenus() {
	      String menu_access ="";
	      Enumeration<String> e = changedRowsFlag.elements();
	      
	      int row = table.getSelectedRow();
	      
	      // If the selected row has a pending action quantity, the flags of every changed row are
	      // scanned and the first "I" wins. With no "I", the flag left is whichever one the
	      // Hashtable enumeration returns last.
	      if(changedRowsFlag.containsKey(table.getAdditionalData(DTS_ID, row).toString()))
	      {
	    	 while(e.hasMoreElements())
		     {
		         menu_access = e.nextElement().toString();
		         if(menu_access.equals("I"))
		            break;
		     }
	      }
	      else
	      {
	         // A row without a pending quantity uses its own authorization flag from itemFound.
	         menu_access = table.getAdditionalData(AUTH_FLAG, row).toString();
	      }
	      // Everything is re-enabled first, so a restriction left over from a previously selected
	      // row does not linger.
	      setMenusEnabled(true);
	      switch(menu_access)
	      {
	           // "I" disables the Order and Transactions menus and leaves only Inventory Inquiry
	           // enabled among the inquiries.
	           case "I"  : menus[MENU_ORDER].setEnabled(false);
	                       menus[MENU_TRANSACTIONS].setEnabled(false);
	                       for(int j =0; j<menus[MENU_INQUIRIES].getItemCount(); j++) {
	                           JMenuItem item = menus[MENU_INQUIRIES].getItem(j);
	                           if(item != null) {
	                               if(item.getText().equals("Inventory Inquiry"))
	                                   item.setEnabled(true);
	                               else
	                                   item.setEnabled(false);
	                           }
	                       }
	                      break;
	           // "S" disables every item in every menu except View Sales Order, Edit Sales Order
	           // and Inventory Inquiry, which also disables Update and Exit.
	           case "S"  : menus[MENU_TRANSACTIONS].setEnabled(false);
	                       for(int i =0; i<menus.length; i++) {
	                           for(int j =0; j<menus[i].getItemCount(); j++) {
	                               JMenuItem item = menus[i].getItem(j);
	                               if(item != null) {
	                                   if(item.getText().equals("View Sales Order") || item.getText().equals("Edit Sales Order")
	                                           || item.getText().equals("Inventory Inquiry"))
	                                       item.setEnabled(true);
	                                   else
	                                       item.setEnabled(false);
	                               }
	                           }

	                       }
	                       break;
	           // "T" works like "S" but allows View Sales Order and View Purchase Order instead of
	           // the edit item.
	           case "T"  : menus[MENU_TRANSACTIONS].setEnabled(false);
	                     				 	 
	           	           for(int i =0; i<menus.length; i++)
	           	           {
	           	              for(int j =0; j<menus[i].getItemCount(); j++) 
	           	              {
	           	                  JMenuItem item = menus[i].getItem(j);
	           	                  
	           	                  if(item != null) 
	           	                  {
	           	                      if(item.getText().equals("View Sales Order") || item.getText().equals("View Purchase Order")
	           	                              || item.getText().equals("Inventory Inquiry"))
	           	                         item.setEnabled(true);
	           	                      else
	           	                         item.setEnabled(false);
	           	                   }
	           	               }
	           	
	           	          }
	           	          break;
	           case ""  : break;
	       }
	       // The popup is rebuilt with the same flag, so it offers the same actions as the menu
	       // bar.
	       setTablePopupMenus(menu_access);
	} 

	/**
	 * Looks up the job number for the order ID typed in jobNumberField. It reads that ID's LEDGER
	 * record and passes its first attribute to JOBMGMT.GET.OE.INFO, which returns the job number
	 * in argument 5. An empty field or a failed call returns "".
	 */
	public String getJobNumber()
    {
        String jobNumber = "";
        EDynArray ledger = null;
        EclipseSubroutine sub = new EclipseSubroutine("JOBMGMT.GET.OE.INFO",7);
        if (!jobNumberField.getID().equals(""))
        {
            ledger = Tools.readRecord("LEDGER",jobNumberField.getID(), 83);
            sub.setArg(0, ledger.get(1).toString());
            try {
                sub.call();
                jobNumber = sub.getArg(5);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return jobNumber;
    }

	
	
/*------------------------------------------------------------------------------------------------
 *--------------------------------------------------------------------------------------------------					
 * PRIVATE VARIABLES AND CONSTANTS
 *--------------------------------------------------------------------------------------------------					
** -----------------------------------------------------------------------------------------------*/	

	protected BranchInputField branchField;
	protected InputField customerField; 
	protected InputField vendorField;
	protected InputField productField; 
	protected InputField jobNumberField;
	protected InputField jobNameField;
	protected InputField soWriterField;
	protected InputField poWriterField;
	protected EclipseTable table;
	protected DefaultViewManager viewManager;
	private SearchItemDialog searchDialog;	
	
	private EMenu[] menus;
	protected EButton updateButton;
	private JLabel lineLabel;
	private ELabel viewOnlyLabel;
	private EclipseStatusBar statusBar;
	
	/**
	 * 0-based row numbers of the rows being acted on, filled by getChangedRows and emptied by
	 * updateChangedRows once their quantities are posted.
	 */
	protected EDynArray changedRows = new EDynArray();
	private WidgetParameters param;
	private EclipseCheckBox availOnly;
	private ButtonGroup bgroup;
	/**
	 * br is set by getOrderData from the first changed row; cn is set by every gather method from
	 * the first changed row's customer column.
	 */
	private String br; 
	private String cn;
	/**
	 * Parallel order-line arrays built by the gather methods and consumed by the create methods.
	 * In getOrderData and getTransferData, line n sits at value n of attribute 1; in
	 * getAdjustmentData, it sits at attribute n.
	 */
	private EDynArray pns;
	private EDynArray qtys ;
	/**
	 * One value per changed row holding its DTS ID and action quantity, whether or not rows were
	 * merged in pns.
	 */
	private EDynArray queueInfo;
	private EDynArray addls;
	private EDynArray addl_data;
	private EDynArray locas;
	private EDynArray prices;
	private EDynArray costs;
	private EDynArray comms;
	private boolean orderOK=false;
	private boolean isCredit = false;
	private boolean isTransfer = false;
	private boolean isAdjustment = false;
	private boolean allowDTS = false;
	private boolean allowAdjustments = false;
	private boolean allowAdjIncrease = false;
	private boolean allowAdjDecrease = false;
	private boolean allowTransfers = false;
	/**
	 * Set only during Create Credit Order; it makes getOrderData apply the job and invoice checks
	 * even though isCredit is also set.
	 */
	private boolean checkCredit = false;
	/**
	 * Result of checkHdrInfo, passed to the shipment subroutine to say whether shared header
	 * information may be copied.
	 */
	private boolean copyHdrInfo =true;
	private boolean flagActionEnable = true ; // false while the changed rows are updated, so the menus are not refreshed
	private String home_br;
	private Image checkImage;
	private EDynArray abrs_auth;
	private EDynArray hbr_auth;
	
	/**
	 * Maps the DTS ID of each row with a pending action quantity to that row's authorization flag.
	 * inputValueChanged maintains it and update() clears it, and setDisableMenus reads it to
	 * restrict the menus.
	 */
	private Hashtable<String,String> changedRowsFlag = new Hashtable<String,String>(); 
	
	/**
	 * These fields belong to each window, so every open queue window keeps its own Completed Items
	 * buttons.
	 */
	private EclipseRadioButton includeComplete;
	private EclipseRadioButton excludeComplete;
	private EclipseRadioButton onlyComplete;
    /**
     * True once the user has agreed to mixed customer addresses during the current gathering;
     * reset at the end of getOrderData.
     */
    private boolean allowAddrMismatch = false; 
	
	private static final String DTS_ID="DTS.ID";
	private static final String PRCS="PRICES"; //table id for prices
	private static final String COGS="COGS"; //table id for cogs
	private static final String COMM="COMMS"; //table id for commissions
	private static final String SHIP_IDS = "SHIP IDS"; //shipment IDs
	private static final String CRDT_IDS = "CREDIT IDS"; //Credit IDs
	private static final String XFER_IDS = "XFER IDS"; //Transfer IDs
	private static final String ADJ_IDS = "ADJ IDS"; //Adjustment IDs
	private static final String CHANGED="CHANGED"; //changed flag
	  
	/**
	 * Holds each row's authorization flag: "I", "S", "T" or empty, where empty means no
	 * restriction.
	 */
	private static final String AUTH_FLAG="AUTH.FLAG";  //authorization flag
	
	//menu indexes
	private static int MENU_FILE = 0;
	private static int MENU_EDIT = 1;
	private static int MENU_ORDER = 2;
	private static int MENU_INQUIRIES = 3;
	private static int MENU_TRANSACTIONS = 4;
	private static int MENU_OPTIONS = 5;
	
	private static final String CLASS_NAME = DirectThroughStockQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	//table column indexes
	private static final int Table_BRANCH = 0;
	private static final int Table_DESC = 1;
	private static final int Table_JOB_NAME = 2;
	private static final int Table_SO = 3;
	private static final int Table_CUSTOMER_NAME = 4;
	private static final int Table_PO = 5;
	private static final int Table_VENDOR_NAME = 6;
	private static final int Table_ORDER_QTY = 7;
	private static final int Table_QTY_OPEN_ON_PO = 8;
	private static final int Table_SHIPPED_QTY = 9;
	private static final int Table_AVAIL_QTY = 10;	
	private static final int Table_ACTION_QTY = 11;
	private static final int Table_XFER = 12;
	private static final int Table_XFER_QTY_OPEN = 13;
	private static final int Table_TRANSFER_QTY = 14;
	private static final int Table_CREDIT_QTY = 15;
	private static final int Table_ADJ_QTY = 16;	
	private static final int Table_LOCATION = 17;
	private static final int Table_JOB_NUMBER = 18;
	private static final int Table_CANC_QTY = 19;
	private static final int Table_RECEIVED_NOT_BILLED = 20;
	private static final int Table_PNO = 21;  //table id for Product ID/No
	private static final int Table_CUSTOMER_ADDRESS = 22;
	private static final int Table_FIRST_PO_RECEIVED_DATE = 23;
	private static final int Table_FIRST_PO_LOCATION = 24;
	

	

	/**
	 * Renders the Received/Not Billed column: "1" draws checkImage in the middle of the cell, any
	 * other non-empty value is shown as text, and an empty value leaves the cell blank.
	 */
	public class NotBilledCellRenderer extends EclipseDisplayRenderer implements ImageObserver
	{
		public NotBilledCellRenderer()
		{
			super();
		}
		
		public Component getTableCellRendererComponent(JTable jtable, Object value, 
			boolean isSelected, boolean hasFocus, int row, int col)
		{
			// The renderer is reused for every cell, so hasImg is reset on each call before this
			// cell's value decides it.
			hasImg = false;
			disp_value.setValue(value);
			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
			
			if(table == null)
				return null;
			
			getTextLabel().setText("");
			// Reads the value from the outer table at the given row instead of using the value
			// parameter, and it needs the outer table to exist, hence the null check above.
			String type = table.getValueAtAbsolute(row, Table_RECEIVED_NOT_BILLED).toString();
			
			if(type.equals("1"))
				hasImg = true;
			else
			if(!type.isEmpty())
				getTextLabel().setText(type);	
			
			return this;
		}
		
		public void paint(Graphics g) {
	        super.paint(g);
	        if(hasImg)
	        	drawImageInCellCenter(checkImage, g, this);
	    }
		
		/**
		 * Centres the image in the component using its reported width and height, with the
		 * component as the image observer.
		 */
		private void drawImageInCellCenter(Image img, Graphics g, JComponent comp)
		{
			int w = img.getWidth(comp);
			int h = img.getHeight(comp);
			int x = comp.getWidth() / 2 - w / 2;
			// The vertical offset splits the spare height evenly; for example, a 20-pixel cell
			// with a 16-pixel image gives y = 20 - 16 - 2 = 2, and a 40-pixel cell width gives x =
			// 20 - 8 = 12.
			int y = comp.getHeight() - h - (comp.getHeight() - h) / 2;
			g.drawImage(img, x, y, comp);
		}
		
		private boolean hasImg = false;
		private EDynArray disp_value = new EDynArray();
	}
}
