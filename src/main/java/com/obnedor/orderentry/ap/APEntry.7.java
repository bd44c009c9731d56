package com.obnedor.orderentry.ap;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputValidationTools;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inquiry.APInquiry;
import com.obnedor.inquiry.APLedger;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.maintenance.EntityLog;
import com.obnedor.maintenance.NotesMaintenance;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.EntityAddressPanel;
import com.obnedor.orderentry.OEViewComment;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.util.StringUtils;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class APEntry extends ContentPane implements TableInputChangeListener,
		TableRowListener,InputChangeListener,TableViewChangeListener,
		MessageListener,EclipseDataListener
{
	protected boolean new_order;  // Is there a new order
	protected boolean changed;   // Has the order been modified
	protected boolean tableChanged;   // Has the table been modified
	
	protected JMenu[] menus; // The menus for the form
	protected boolean original_view_only;
	protected boolean freight_mode;    // Is the entry in freight mode?
	
	// File data holders
	protected String ap_id;
	protected APInfo host_data;
	protected EDynArray ap_led;
	protected EDynArray ap_ar;
	
	// Header information area
	protected APGetVendor get_vendor;
	protected APSelectVendor select_vendor;
	protected Entity bt_entity;
	protected Entity st_entity;
	protected EntityAddressPanel st_address;
	protected BranchInputField branch;
	protected DateInput pay_date;
	protected InputField pay_date_split;
	protected InputField approved;
	protected NumberInput totals_diff;
	protected ECheckBoxMenuItem quick_mode;
	protected ECheckBoxMenuItem color_select;
	protected ECheckBoxMenuItem display_batch_id;
	protected boolean is_recurring = false;
	private boolean recon_mode;
	
	// Tables
	private ELabel tableStatus = new ELabel("lbl_TableStatus");    // Table status indicator
	private EclipseTable po_table;  // The PO table
	protected EclipseTable gl_table;   // The GL table
	
	protected EclipseTabbedPane tabs;
	
	// Menu references
	protected JMenuItem cancel_menu;
	protected JMenuItem view_po_menu;
	protected JMenuItem edit_po_menu;
	protected JMenuItem change_remit_to;
	protected JMenuItem currency, create_debit_memo, review_debit_memo, cancel_debit_memo, payback_debit_memo;

	private boolean auto_disp_exp_distr;
	private InputField paymentType;
	private EclipseCheckBox paidChk;
	private boolean editClosedPeriodHeader;
	private boolean isNextItem;
	private boolean displayBatchId;
	
	private volatile boolean blockOnLedDetail;
	
	private int openOrdersStatusLevel; // Progress of loading the open orders table
	
	// Corcentric invoice url and menu item
	private String cor_url;
	protected EMenuItem corcentric_menu_item;
	private boolean dontLoadOpenOrdersInit;
	
	private boolean OpenOrdersLoaded;
	
	protected void setPayDate(String pdate)
	{
		if("Split".equals(pdate))
		{
			pay_date_split.setValue(pdate);
			pay_date_split.setVisible(true);
			pay_date.setVisible(false);
		}
		else
		{
			pay_date.setDate(pdate);
			pay_date.setVisible(true);
			pay_date_split.setVisible(false);
		}
		
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (get_vendor.equals(evt.getSource()))
		{
			String ap_br = get_vendor.getBranch();
	  	String bt_cn = get_vendor.getBTCustomer();
	  	String st_cn = get_vendor.getSTCustomer();
	  	String ap_id = get_vendor.getOID();
	  	bt_entity=new Entity(bt_cn);
	  	// Freight mode is taken from position 1,8 of the bill-to entity's type field, and is
	  	// recomputed every time the vendor lookup fires.
	  	freight_mode=Tools.uniBoolean(bt_entity.getField(Entity.ENTITY_TYPE).get(1,8));

	  	if (evt.getActionCommand().equals("PASSED"))
	  	{
	  		displayOrder();
	  	}
			else if (evt.getActionCommand().equals("Cancel"))
			{
				// This local ap_id shadows the field; an empty id means no existing payable is
				// open, so cancelling goes back to vendor selection instead of closing the window.
				if (ap_id == null || ap_id.equals("")) //Cancel was not pressed on existing payable
					selectVendor(false);
				else
					closeWindow(false);
			}
			else if (evt.getActionCommand().equals("Cancel_Reselect"))
			{
				get_vendor.show(bt_cn,st_cn,"",ap_br,freight_mode,"OK");
			}
			else
			{
				//If selection of vendor was implicit
				displayOrder();
			}
		}
		else if (evt.getActionCommand().equals("Detail Notes"))
		{
			int row = gl_table.getSelectedRow();
			((DetailNoteCellEditor)gl_table.getCellEditor(row,4)).run();
		}
		else if(evt.getActionCommand().equals("Change Remit-To")){
			doChangeBTEntity();
		}else if(evt.getSource().equals(paidChk))  {
			
			// Paying is blocked while the payable is unapproved, and changed is set so the
			// reverted checkbox still counts as an edit.
			if(approved.getDisplayString().toLowerCase().equals("no") && paidChk.isSelected()) {
				EclipseOptionPane.showErrorMessage("cannotPaid", this, "The payable cannot be paid until approved");
				paidChk.setSelected(false);
				changed = true;
			} else {
				// Wells Fargo and Bank of America payments cannot be marked paid here; the
				// checkbox is cleared again.
				if(isWFPayment(paymentType.getID()) && paidChk.isSelected()) {
					EclipseOptionPane.showErrorMessage("cannotPaid", this, "The payable cannot be paid if a Wells Fargo payment is selected");
					paidChk.setSelected(false);
				} else if(isBOFAPayment(paymentType.getID()) && paidChk.isSelected()){
					EclipseOptionPane.showErrorMessage("cannotPaid", this, "The payable cannot be paid if a Bank of America payment is selected");
					paidChk.setSelected(false);
				} else if(!paidChk.isSelected() && isPaymentSectionDisabled() && !paymentType.getID().isEmpty()){
					paidChk.setSelected(true);
				}
				// Whether the vendor can be edited depends on the paid state, so the edit button
				// is refreshed after any change to the checkbox.
				st_address.setEditButtonEnable(isVendorEditAllowed());
			}
		}else if("Edit Vendor".equals(evt.getActionCommand())){
			changeVendor();
		}else if("Refresh Orders".equals(evt.getActionCommand())){
			refreshTable();
		}else {
			menuActionPerformed(evt);
		}
	}
	
	@Override
	public boolean hasExternalMenus(){
		return true;
	}
	
	private void changeVendor(){
		if(isVendorEditAllowed()){
			// The batch id flag is on only while vendor reselection runs, so that screen can show
			// the batch id; it is turned off right after.
			displayBatchId = true;
			//refresh branch from get vendor, copied from action performed
			if(select_vendor.getBranch().equals("") && !branch.getID().equals("")){
				select_vendor.setBranches(branch.getSelectedBranches());
			}
			selectVendor(true);
			displayBatchId = false;
		}else{
			EclipseOptionPane.showErrorMessage("Vendor not editable", this, 
					"Not allowed to change the vendor!", "Not Allowed");
			// The edit button is disabled so the refused action cannot be retried from the address
			// panel.
			st_address.setEditButtonEnable(false);
		}
	}
	
	private void refreshTable() {
        if (tableChanged) {
            String message = "You have unsaved changes in the table. If you continue, the changes will be lost. Do you want to proceed?";
            // Reached only with unsaved table edits while the third tab is selected and open
            // orders were deferred and not yet loaded: the user must save first, because the open
            // orders table cannot be loaded over pending changes.
            if (tabs.getSelectedIndex() == 2 && dontLoadOpenOrdersInit && !OpenOrdersLoaded) {
                message = "Before loading Open Orders table, you must save your changes done so far. \nDo you want to save them right now?";
                int confirm = EclipseOptionPane.showConfirmDialog("Cancel Debit Memo", this, message, getTitle(), 5, 3);
                // A result of 6 means the user agreed to save; any other answer leaves the
                // deferred load pending.
                if (confirm == 6) {
                    // Attempt to save changes
                    if (!save()) {
                        tabs.setSelectedIndex(0);  // Go back to the first tab
                        openOrdersStatusLevel = 0;
                        return;  // Stop if saving fails
                    } else {
                        // A successful save moves the load progress two steps past its current
                        // level; the deferred-load flag is cleared just after this.
                        openOrdersStatusLevel += 2;
                    }
                    dontLoadOpenOrdersInit = false;
                } else {
                    // Level 1 means the tab switch started the load; declining rolls the tab back
                    // to the first one so an empty open orders tab is not shown.
                    if (openOrdersStatusLevel == 1) {
                        tabs.setSelectedIndex(0);  // Go back to the first tab
                        openOrdersStatusLevel = 0;
                    }
                }
                // This branch always returns without reloading, even after a successful save; the
                // reload happens on a later refresh once the deferred flag is cleared.
                return;
            } else {
                int confirm = EclipseOptionPane.showConfirmDialog("Cancel Debit Memo", this, message, getTitle(), 5, 3);
                // A result of 1 means the user declined to discard changes; any other answer falls
                // through and reloads, dropping the unsaved table edits.
                if (confirm == 1) {
                    // If the refresh was triggered by switching to the third tab (level 1),
                    // declining also leaves that tab so it is not shown half loaded.
                    if (tabs.getSelectedIndex() == 2 && openOrdersStatusLevel == 1) {
                        tabs.setSelectedIndex(0);  // Go back to the first tab
                        openOrdersStatusLevel = 0;
                    }
                    return;
                }
            }
        }
        // Freight-mode vendors load their purchase orders through a separate lookup from regular
        // vendors.
        if (freight_mode) {
            get_vendor.getPO_IDS_Freight_bg();
        } else {
            get_vendor.getPO_IDS_bg(false);
        }
        setPOValidation();
        // Both flags are reset only after the reload, so a refresh that returns early keeps the
        // table marked as changed.
        this.update("", 26);
        tableChanged = false;
        OpenOrdersLoaded = true;
    }

	
	/**
	 * Builds six menus in a fixed order; the stored menu item references depend on item positions,
	 * so inserting items shifts which item they point to.
	 */
	@Override
	public Component[] getExternalMenus(){
		EMenu[] menus = new EMenu[6];

		/* New order menu */
		menus[0] = new EMenu("File",'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Next Item", KeyEvent.VK_N,KeyEvent.VK_PERIOD,this,false,false).setVerifyInputWhenFocusTarget(false);
		// Closed period headers may still be saved
		boolean viewOnly = isViewOnly();
		if(viewOnly && editClosedPeriodHeader){
			viewOnly = false;
		}
		menus[0].addItem("Save", KeyEvent.VK_S,0,this,viewOnly,false);
		menus[0].addItem("Cancel", KeyEvent.VK_C,0,this,true,false);
		menus[0].addSeparator();
		menus[0].addItem("Find", KeyEvent.VK_F,KeyEvent.VK_F,this,false,false);
		menus[0].addSeparator();
		menus[0].addItem("Change Log", KeyEvent.VK_L,KeyEvent.VK_L,this,false,false);
		menus[0].addSeparator();
		menus[0].addItem("Exit",0,0,this,false,false).setVerifyInputWhenFocusTarget(false);
		// Index 2 is the Cancel item, counting Next Item and Save before it.
		cancel_menu=menus[0].getItem(2);

		/* Edit menu */
		menus[1] = new EMenu("Edit",'E');
		menus[1].setParentPane(this);
		menus[1].addItem("View P/O", KeyEvent.VK_V,0,this,false,false);
		menus[1].addItem("Edit P/O", KeyEvent.VK_E,0,this,false,false);
		menus[1].addItem("Notes", KeyEvent.VK_N,0,this,false,false);
		menus[1].addItem("Advice", KeyEvent.VK_A,0,this,false,false);
		menus[1].addItem("Detail Notes", KeyEvent.VK_D,0,this,false,false);
		menus[1].addSeparator();
		menus[1].addItem("Auto-Suggest", KeyEvent.VK_S,0,this,true,false);
		menus[1].addItem("Change Remit-To", KeyEvent.VK_R,0,this,true,false);
		view_po_menu=menus[1].getItem(0);
		edit_po_menu=menus[1].getItem(1);
		// Index 7 is Change Remit-To, assuming the separator takes a slot before Auto-Suggest.
		change_remit_to=menus[1].getItem(7);

		/* G/L menu */
		menus[2] = new EMenu("G/L",'G');
		menus[2].setParentPane(this);
		menus[2].addItem("Split Payments", KeyEvent.VK_S,0,this,true,false);
		menus[2].addItem("Deductions", KeyEvent.VK_D,0,this,false,false);
		menus[2].addItem("Expense Distribution", KeyEvent.VK_P,0,this,true,false);
		menus[2].addSeparator();
		create_debit_memo = menus[2].addItem("Create Debit Memo", KeyEvent.VK_C, 0, this, false, false);
		review_debit_memo = menus[2].addItem("Review Debit Memo", KeyEvent.VK_R, 0, this, false, false);
		cancel_debit_memo = menus[2].addItem("Cancel Debit Memo", 108, 0, this, false, false);
		payback_debit_memo = menus[2].addItem("Pay Back Debit Memo", KeyEvent.VK_B, 0, this, false, false);
		menus[2].addSeparator();
		menus[2].addItem("Manual Check",KeyEvent.VK_M,0,this,original_view_only,false);

		menus[3] = new EMenu("Inquiries",'Q');
		menus[3].setParentPane(this);
		menus[3].addItem("A/P Inquiry", KeyEvent.VK_A, 0, this, false,false);
		menus[3].addItem("A/P Ledger", KeyEvent.VK_R, 0, this, false,false);
		menus[3].addItem("Vendor Inventory History",KeyEvent.VK_V,0,this,false,false);
		menus[3].addItem("Vendor Notes",KeyEvent.VK_D,0,this,false,false);
		menus[3].addItem("View Vendor Activity",KeyEvent.VK_W,0,this,false,false);
		menus[3].addItem("Enter Vendor Activity",KeyEvent.VK_E,0,this,false,false);
		menus[3].addItem("Additional Address Information",KeyEvent.VK_F5,0,this,false,false);
		menus[3].addItem("EDI 810 Review Queue",KeyEvent.VK_8,0,this,false,false);
		menus[3].addItem("Vendor Maintenance",KeyEvent.VK_M,0,this,false,true);
		// The Corcentric item appears only when an invoice url is set.
		if(!StringUtils.isEmpty(cor_url)) {
			corcentric_menu_item = menus[3].addItem("Corcentric Invoice", KeyEvent.VK_C, 0, this, false, false);
			menus[3].add(corcentric_menu_item);
		}

		/* Options menu */
		menus[4] = new EMenu("Options",'t');
		menus[4].addItem("Refresh Orders", KeyEvent.VK_O, KeyEvent.VK_O, this,false,false);
		quick_mode=menus[4].addCheckBoxItem("Quick Mode","Quick Mode",KeyEvent.VK_Q,KeyEvent.VK_Q,this,false,false);
		quick_mode.setIgnoreValidationForIDFields(true);
		color_select=menus[4].addCheckBoxItem("Color Applied Rows","Color Applied Rows",KeyEvent.VK_R,KeyEvent.VK_R,this,false,false);
		// A missing setting is treated as an empty string, which leaves row coloring off.
		String con=getScreenSetting("COLOR_SELECTED_ROWS");
		if (con==null) con="";
		color_select.setSelected(Tools.uniBoolean(con));
		color_select.setIgnoreValidationForIDFields(true);
		menus[4].add(quick_mode);
		display_batch_id = menus[4].addCheckBoxItem("Display Batch ID", "Display Batch ID", KeyEvent.VK_B, KeyEvent.VK_B, this, false, false);
		display_batch_id.setIgnoreValidationForIDFields(true);
		menus[4].add(display_batch_id);
		display_batch_id.setSelected(displayBatchId);
		menus[4].add(createMenuItem("Print Labels",'P',KeyEvent.VK_P));

		menus[5] = new EMenu("Currency",'C');
		menus[5].addItem("Currency Exchange",KeyEvent.VK_C,0,this,true,false);
		currency=menus[5].getItem(0);
		return menus;
	}
	
	private EMenuItem createMenuItem(String text,char mnemonic,int acc_key_code)
	{
		EMenuItem result=new EMenuItem(text);
		result.setParentPane(this);
		result.addActionListener(this);
		// The character '0' (not the null char) means no mnemonic, and -1 means no accelerator;
		// accelerators always use Ctrl.
		if (mnemonic!='0') result.setMnemonic(mnemonic);
		if (acc_key_code!=-1) result.setAccelerator(KeyStroke.getKeyStroke(acc_key_code,InputEvent.CTRL_MASK,false));
		return result;
	}

	protected void expDistribution() {
		expDistribution(false);
	}

	/**
	 * With auto true, a missing expense code is skipped silently instead of showing an error.
	 */
	protected void expDistribution(boolean auto) {
		boolean validExpDist = true;
		EDynArray exp_dis_code = st_entity.getField(Entity.EXP_DIST_CODE);
		// The ship-to vendor's expense distribution code takes priority; the bill-to vendor's code
		// is used only when the ship-to one is empty.
		if (exp_dis_code.equals("")) exp_dis_code = bt_entity.getField(Entity.EXP_DIST_CODE);
		if (exp_dis_code.equals("") && !auto) {
			EclipseOptionPane.showErrorMessage("No Expences for Ventor",this,"No expense distribution code defined for this vendor!","Expense Distribution");
			validExpDist = false;
		} else if (exp_dis_code.equals("")) {
			validExpDist = false;
		} else {
			// When purchase orders exist and auto display is on, "Reconcile POs" is added as an
			// extra choice; picking it cancels the distribution.
			if (getPO_IDS().dcount() >= 1  && auto_disp_exp_distr) exp_dis_code.set(1,-1,"Reconcile POs");
			MenuTableDialog exp_code_select = new MenuTableDialog(this,"Expense Distribution",null,new EDynArray(exp_dis_code.toString()),new EDynArray(exp_dis_code.toString()));
			String code = "";
			int i = -1;
			// The picker is shown only when there is more than one code; a single code is used
			// directly as row 0.
			if(exp_dis_code.dcount(1) > 1) {
				exp_code_select.showDialog();
				code = exp_code_select.getSelectedID();
				i = exp_code_select.getSelectedRow();
				if (code.equals("Reconcile POs")) validExpDist = false;
			} else {
				code = exp_dis_code.toString(1,1,1);
				i = 0;
			}
			// A negative row or empty code means the dialog was dismissed, so nothing is
			// distributed.
			if (i < 0 || code.equals("")) {
				validExpDist = false;
			}
			if (validExpDist) {
				// Quick mode is turned off first, so the distribution runs against the normal G/L
				// table view.
				toggleQuickMode(false);
				quick_mode.setSelected(false);
				tableStatus.setText("");
				tabs.setSelectedIndex(1); //Makes sure the G/L tab has focus before doing expense distribution
				gl_table.requestFocus();
				// Update type 12 takes the chosen code in field 1 and the current totals
				// difference in field 2.
				EDynArray value = new EDynArray();
				value.set(1,code);
				value.set(2,totals_diff.getID());
				if(!auto) {
					update(value.toString(),12,true);
				} else {
					final String final_code = code;
					EDynArray value2 = new EDynArray();
					value2.set(1,final_code);
					value2.set(2,totals_diff.getID());
					update(value2.toString(),12,true,false);
				}
			}
		}
	}

	/**
	 * This method reacts to menu commands.
	 */
	protected void menuActionPerformed(ActionEvent evt)
	{
		String command=evt.getActionCommand();
		// Field 27 of the host data holds the ship-to vendor, used to choose which vendor a new
		// activity entry is logged against.
		String st_cn=host_data.get(27).toString();
	  String branch_id=branch.getSelectedBranches().toString();

		if (command.equals("Save"))
		{
			save();
		}
		else if (command.equals("Expense Distribution"))
		{
			expDistribution();
		}
		else if(command.equals("Manual Check")){
			// Waits for any ledger detail load in progress before changing the payable.
			busywaitBlockOnLedDetail();
			manualCheck();
		}
		else if (command.equals("Cancel"))
		{
			// A non-empty field 43 in the A/R record marks a debit memo being edited, so Cancel
			// cancels that memo instead of the payable.
			if(!ap_ar.get(43).toString().equals("")){
				//If we are editing a debit memo from the menu
				cancelDebitMemo("", "", "", ap_id);
			}else{
				busywaitBlockOnLedDetail();
				cancelIt();
			}
		}
		else if (command.equals("Next Item"))
		{
			busywaitBlockOnLedDetail();
			isNextItem = true;
			nextItem(true);
		}
		else if (command.equals("Find"))
		{
			findPO();
		}
		else if (command.equals("Split Payments"))
		{
			splitPayments();
		}
		else if (command.equals("Currency Exchange"))
		{
			currency();
		}
		else if(command.equals("Create Debit Memo")){
			createDebitMemo();
		}
		else if(command.equals("Review Debit Memo")){
			reviewDebitMemo();
		}
		else if(command.equals("Cancel Debit Memo")){
			cancelDebitMemo("", "", "", ap_id);
		}
		else if(command.equals("Pay Back Debit Memo")){
			paybackDebitMemo();
		}else if("Print Labels".equals(command)){
			doPrintLabels();
		}else if (command.equals("Exit")) {
			if (is_recurring){
				super.closeWindow(true);
			} else {
				if (isAutoExit())
				{
					closeWindow(true);
				}
				else 
				{
					// Exit returns early if input validation reports a problem, so invalid input
					// is not carried into the next item.
					if(InputValidationTools.findAndDoInputValidation(this) != 0) return;
                busywaitBlockOnLedDetail();
                nextItem(true);
				}
			}
		}else if(command.equals("Notes")){
			editNotes();
		}else if(command.equals("Advice")){
			editAdvice();
		}else if(command.equals("Auto-Suggest")){
			autoSuggest();
		}else if(command.equals("Deductions")){
			editDeductions();
		}else if(command.equals("A/P Inquiry")){
			String cn=promptVendor(command);
			if (cn!=null) EclipseWindowController.createWindow(this,new APInquiry(cn));
		}else if(command.equals("Vendor Maintenance")){
			String cn=promptVendor(command);
			if (cn!=null) EclipseWindowController.showDialog(this,new VendorMaint(cn),true);
		}else if(command.equals("A/P Ledger")){
			String cn=promptVendor(command);
			if (cn!=null) EclipseWindowController.createWindow(this,new APLedger(cn));
		}else if(command.equals("Vendor Inventory History")){
			String cn=promptVendor(command);
			if (cn!=null) EclipseWindowController.createWindow(this,new InventoryHistoryLedger("","",branch_id,cn));
		}else if(command.equals("Vendor Notes")){
			String cn=promptVendor(command);
			if (cn!=null) EclipseWindowController.createWindow(this,new NotesMaintenance("V",cn,isViewOnly()));
		}else if(command.equals("View Vendor Activity")){
			String cn=promptVendor(command);
			if (cn!=null) {
				EntityLog view_log=new EntityLog("V",cn);
				EclipseWindowController.createWindow(this,view_log);
			}
		}else if(command.equals("Enter Vendor Activity")){
			String cn=promptVendor(command);
			if (cn!=null){
				CallTrackingEntry entry;
				if (cn.equals(st_cn))
					entry=new CallTrackingEntry(TrackingLog.createNew(select_vendor.getSTCustomer()));
				else
					entry=new CallTrackingEntry(TrackingLog.createNew(select_vendor.getBTCustomer()));
				EclipseWindowController.createWindow(this,entry);
			}
		}else if(command.equals("Change Log")){
			Ledger currLed = Ledger.readLedger(this, Tools.field(ap_id, ".", 1), true, null);
			// A new payable has no stored ledger yet, so the change log is built from the ledger
			// data in memory.
			if(currLed == null && new_order) currLed = new Ledger(ap_id, ap_led, true, original_view_only);
			EclipseWindowController.showDialog(this,new OEViewComment(currLed),true);
		}
		else if (command.equals("Edit P/O") || command.equals("Edit"))
		{
			viewEditPO(false);
		}
		else if (command.equals("View P/O") || command.equals("View"))
		{
			viewEditPO(true);
		}
		else if(command.equals("Additional Address Information"))
		{
			viewEntityAddresses();
		}
		else if(command.equals("EDI 810 Review Queue"))
		{
			viewEDIReviewQueue(ap_id,this);
		}else if("Corcentric Invoice".equals(command)) {
			getCorcentricInvoice();
		}else if(evt.getActionCommand().equals("Color Applied Rows")){
			// When triggered by shortcut rather than the checkbox itself, the checkbox state is
			// flipped by hand first.
			if (!(evt.getSource() instanceof ECheckBoxMenuItem)) color_select.setSelected(!color_select.isSelected());
			if (color_select.isSelected())
			{
				setScreenSetting("COLOR_SELECTED_ROWS","1");
				SetRowColors();
			}
			else
			{
				// Waits for ledger detail to finish before clearing colors so a running load does
				// not recolor rows afterward.
				blockOnLedDetail();
				setScreenSetting("COLOR_SELECTED_ROWS","");
				po_table.clearRowColors();
			}
		}else if(evt.getActionCommand().equals("Quick Mode")){
			if (!(evt.getSource() instanceof ECheckBoxMenuItem)) quick_mode.setSelected(!quick_mode.isSelected());
		  blockOnLedDetail();
			if (quick_mode.isSelected()){
				recon_mode=true;
				tableStatus.setText("Quick Mode");
			} else {
				recon_mode=false;
				tableStatus.setText("");
			}
			toggleQuickMode(quick_mode.isSelected());
		}
		else if(evt.getActionCommand().equals("Display Batch ID")){
			displayBatchId = display_batch_id.isSelected();
		}
	}
	
}
