package com.obnedor.orderentry.ap;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.files.ReminderMessage;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.ViewGL;
import com.obnedor.orderentry.lot.APEntryLotItemStatus;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class APEntry extends ContentPane implements TableInputChangeListener, TableRowListener,InputChangeListener, TableViewChangeListener, MessageListener, EclipseDataListener {
	
	private EDynArray glBranchInfo;
	
	private boolean edV_isVendorChange = false;
	protected boolean new_order, changed, tableChanged, GenVdrEditOk, isGenVdr;
	protected boolean freight_mode, jm_update;
	protected boolean lotProcessed = false;
	protected String ap_id, init_po_id, apply_po_id;
	protected APInfo host_data;
	protected EDynArray ap_led, ap_ar, originalDebitMemo;
	protected ELabel jmorder_label;
	protected APGetVendor get_vendor;
	protected APSelectVendor select_vendor;
	protected Entity bt_entity;
	protected BranchInputField branch;
	protected DateInput post_date, invoice_date, due_date, pay_date;
	protected InputField batch_id, payment_terms, invoice_number, approved;
	protected NumberInput invoice_amt, freight_amt, freight_amt_by_po, tax_amt, disc_amt, totals_diff;
	protected ECheckBoxMenuItem quick_mode;
	private boolean quick_vo;
	private boolean quick_rec;
	private boolean recon_mode;
	private String quick_max; // transaction count above which quick mode is turned on
	private ELabel tableStatus = new ELabel("lbl_TableStatus");
	private EclipseTable po_table, open_table;
	protected EclipseTable gl_table;
	protected SubGLValidation sub_gl_val;
	protected EclipseTabbedPane tabs;
	protected boolean vendor_br_auth;
	private boolean enabledTabs = false;
	private int selLotGen;
	private String originalPOID;
	private InputField paymentType;
	private DateInput paidOn;
	private EclipseCheckBox paidChk;
	protected InputField apBatchId;
	
	/** Scheduled data hold flag **/
	private volatile boolean blockOnLedDetail = false;
	
	private boolean invokeJMUpdate = false;
	private int runID = 0; // bumped on each order load so pending init tasks can tell they are stale

	/** Represents a 'No' reply from Y/N prompts **/
	public static final EDynArray NO = new EDynArray("0þNo");
	
	/** API default logger **/
	protected final static Logger LOGGER = Logger.getLogger(APEntry.CLASS_NAME);
	private boolean initPO = false;
	private boolean promtNotes=false;
	private boolean dontLoadOpenOrdersInit = false;
	
	protected void SetRowColors() {
		blockOnLedDetail();
		for (int i = 0; i < po_table.getRowCount(); i++) {
			//highlight rows whose flag in column 7 is set
			if(Tools.uniBoolean(po_table.getIDValueAt(i,7))){
				po_table.setRowColor(i,UIManager.getColor("SelectedRowColor"));
			}
		}
	}
	
	/**
	 * Changes in the G/L table will trigger an event. It's processed in this method.
	 */
	public void GLValueChanged(TableInputChangeEvent evt) {
		blockOnLedDetail();
		int row = evt.getRow();
		int col = evt.getColumn();
		
		// Field 83 of the ledger holds the job reference; an empty job number with jm_update set
		// selects update mode 0 instead of 25.
		String ap_job_num=getJobNum(ap_led.get(83,1).toString());
		EDynArray addl_data = gl_table.getAdditionalData("GL_DATA", row);
		if (addl_data == null) {addl_data = new EDynArray();}

		if (col == 1){
			// standard postings cannot be used as the G/L account
			String id = evt.getNewID();
			// Postings 1, 2, 3 and 11 are the standard postings; choosing one reverts the cell to
			// its old id without firing another change event.
			if(id.equals(GLAuto.getPosting(1))|| id.equals(GLAuto.getPosting(2)) || id.equals(GLAuto.getPosting(3)) || id.equals(GLAuto.getPosting(11))){
				EclipseOptionPane.showMessageDialog("G/L Is Standard", this, "G/L Account cannot be a Standard Posting.", "A/P Entry", 0);
				gl_table.setIDValueAt(evt.getOldID(),row, col, false);
			}else{
				String branch_value = new EDynArray(gl_table.getValueAtAbsolute(row, 0)).get(1, 1, 1).toString();
				// Verify branch for gl_num is ok
				String account = evt.getNewID();
				if(accesibleBranches(branch_value, account)) {
					addl_data.set(1, 2, account);
					// The sub-ledger belongs to the previous account, so it is cleared in both the
					// cell and GL_DATA value 4.
					gl_table.setValueAtAbsolute("", row, 2, false);
					addl_data.set(1, 4, "");
					gl_table.setAdditionalData("GL_DATA", addl_data, row);
				} else {
					// The old value is written back as "id" + "ü" + "display", the cell format
					// setValueAtAbsolute expects.
					gl_table.setValueAtAbsolute(evt.getOldID() + "ü" + evt.getOldDisplayString(), row , 1, false);
					gl_table.selectCellAt(row, 1);
				}
			}
			if (!id.equals("")) {
				SubGLValidation.getSubledgerAllowedFlag(id);
			}
		}else if (col == 3){
			
			addl_data.set(1, 3, evt.getNewID());
			gl_table.setAdditionalData("GL_DATA", addl_data, row);

			if(ap_job_num.equals("")&&jm_update)
				update("",0,true);
			else
				update("",25,true);
			
			if(promtNotes){
				EDynArray status_Data = gl_table.getAdditionalData("GL_DATA", row);
				String lineItemNotes = Tools.raise(status_Data.get(1,6).toString());
				if(lineItemNotes.trim().equals("")) 
					editDetailNotes();
			}
		} else if (col == 2) {
			//check if Sub-Ledger is Required if so throw an error
			if (evt.getNewID().equals("") && SubGLValidation.isSubGLRequired(gl_table.getIDValueAt(row, 1))) {
				EclipseOptionPane.showErrorMessage("SubLedger required", this, "A SubLedger Account is required.");
				gl_table.setValueAtAbsolute(evt.getOldID() + "ü" + evt.getOldDisplayString(), row ,col, false);
				gl_table.selectCellAt(row, col);
				return;
			}
			// Multiple sub-ledgers arrive separated by 'Π'; converting to 'ý' makes them values of
			// field 1 so dcount can count them.
			EDynArray ids = new EDynArray(evt.getNewID().replace('Π','ý'));
			EDynArray descs = new EDynArray(evt.getNewDisplayString().replace('Π','ý'));
			int sl_ct = ids.dcount(1);
			// With n sub-ledgers the first stays on this row and n-1 rows with the same branch and
			// G/L are inserted right below it; e.g. 3 ids add rows row+1 and row+2.
			if ( sl_ct > 1) {
				// 1st part in current row, rest = sub-ledgers
				String sub_gl_val = ids.toString(1, 1)+ "ü" + descs.toString(1, 1);
				gl_table.setValueAtAbsolute(sub_gl_val, row, 2, false);
				Object branch_value = gl_table.getValueAtAbsolute(row, 0);
				Object gl_value = gl_table.getValueAtAbsolute(row, 1);
				int new_row = row + 1;
				for (int sl_pos = 2; sl_pos <= sl_ct; sl_pos++) {
					EDynArray row_data = new EDynArray();
					row_data.set(1, 1, branch_value);
					row_data.set(1, 2, gl_value);
					row_data.set(1, 3, 1, ids.toString(1, sl_pos));
					row_data.set(1, 3, 2, descs.toString(1, sl_pos));
					gl_table.insertRow(new_row++, row_data);
				}
			}
			// save new additional data
			// line notes
			EDynArray addl = new EDynArray();
			// GL_DATA is rebuilt for every row because inserted rows shift indexes; only the notes
			// (value 6) are carried over from the old data.
			for(int i=0;i<gl_table.getRowCount();i++){
				addl.set(1,1, gl_table.getIDValueAt(i,0));
				addl.set(1,2, gl_table.getIDValueAt(i,1));
				addl.set(1,4, gl_table.getIDValueAt(i,2));
				addl.set(1,3, gl_table.getIDValueAt(i,3));
				String notesValue = gl_table.getAdditionalData("GL_DATA",i).get(1,6).toString();
				addl.set(1,6, notesValue);
				gl_table.setAdditionalData("GL_DATA", addl,i);
			}
		} else if (col == 0) { // verify branch for the gl_num
			try {
				String branch_value = evt.getNewID();
				// Verify branch for gl_num is ok
				String account = new EDynArray(gl_table.getValueAtAbsolute(row, 1)).get(1, 1, 1).toString().trim();
				// With no account yet there is nothing to check, so only the branch authorization
				// below applies.
				if(account.compareTo("") != 0 && !accesibleBranches(branch_value, account)){
					gl_table.setValueAtAbsolute(evt.getOldID() + "ü" + evt.getOldDisplayString(), row,0, false);
					gl_table.selectCellAt(row, 0);
					return;
				}else{
					/** check entity/branch authorization **/
					if (vendor_br_auth) {
						EclipseSubroutine subr = new EclipseSubroutine(
								"ENTITY.BR.CHK.AUTH", 3, getSessionID(),true);
						subr.setArg(0, get_vendor.bt_cn);
						subr.setArg(1, evt.getNewID());
						subr.call();

						// An argument of "0" means the vendor is not authorized for the new
						// branch; both the cell and GL_DATA fall back to the old branch.
						if (subr.getArg(2).equals("0")) {
							EclipseOptionPane.showMessageDialog(
									"Vendor not authorized", this,
									"Vendor not authorized for this Branch!",
									"A/P Entry",
									0);
							gl_table.setValueAtAbsolute(evt.getOldID(), row,0, false);
							addl_data.set(1, 1, evt.getOldID());
							gl_table.setAdditionalData("GL_DATA", addl_data,row);
							return;
						} 
					}

					addl_data.set(1, 1, evt.getNewID());
					gl_table.setAdditionalData("GL_DATA", addl_data, row);
				}

			} catch (Exception e) {
				LOGGER.error("encountered an error calling ENTITY.BR.CHK.AUTH", e);
				EclipseOptionPane.showNetworkErrorMessage(APEntry.this);
			}
		}
	}
	
	/**
	 * Check to see if an account is allowed to have the branch its associated with.
	 * Performs subroutine call to verify thats one is authorized for the branch.
	 * 
	 * @param branch the new branch
	 * @param account the G/L account
	 * @return boolean later will tell the processes if the user is authorized to
	 *         that branch
	 */
	private boolean accesibleBranches(String branch, String account) {
		// Defaults to authorized, so a failed GL.GET.AUTH call lets the entry through and only
		// logs.
		boolean is_auth = true;
		String err_cd = "0";
		EclipseSubroutine subr = new EclipseSubroutine("GL.GET.AUTH", 9);
		subr.setArg(0, is_auth);
		subr.setArg(1, account);
		subr.setArg(2, branch);
		subr.setArg(3, false);
		subr.setArg(8, false);
		try {
			subr.call();
			is_auth = subr.getArg(0).toString().equals("1");
			err_cd = subr.getArg(7).toString();
			// if account is not allowed to be entered for this branch check for authorization
			if (err_cd.equals("1")) {
				String br_ovr_key = "GL.BRANCH.OVERRIDE";
				if (Authorization.checkKey(br_ovr_key)) {
					int resp = 0;
					resp = EclipseOptionPane.showConfirmDialog("", this,
							"This G/L Account is not authorized for " +
              "Branch " + branch + ", Continue (Y/N)?",
							"G/L Account not authorized", 5,
							3);
					// 6 is the Yes reply of the confirm dialog; any other answer denies.
					is_auth = resp == 6;
				} else {
					is_auth =!Authorization.getAuthorization(this, "You are not authorized to post " +
							"to this account in Branch " + branch + ".",
							br_ovr_key, 0).equals("");
				}
			}
		} catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine GL.GET.AUTH.",e);
		}
		return is_auth;
	}
	
  /**
   * Sets the validation for the subledger cell editor based on the current row.
   */
	private boolean setSubLedgerValidation() {
		boolean subledgersAllowed = false;
		int row = gl_table.getSelectedRow();
		if (row >= 0) {
			String gl_id = gl_table.getIDValueAt(row, 1);
			sub_gl_val.setParentGL(gl_id);

			String sl_allowed_flag = SubGLValidation.getSubledgerAllowedFlag(gl_id, true);
			// A null flag or "N" disallows sub-ledgers; any other value allows them.
			subledgersAllowed = (sl_allowed_flag != null && !sl_allowed_flag.equals("N"));
		}
		return subledgersAllowed;
	}
	
	/**
	 * Listen to the row events, marking the entry changed and updating it as necessary
	 */
	public void tableRowChanged(TableRowEvent evt) {
		// Only type 1 row events mark the entry changed and recalculate.
		if (evt.getType() == 1) {
			changed = true;			
			update("",0,true);
		}
	}
 
	protected void displayOrder() {
		ap_led = new EDynArray("");
		ap_ar = new EDynArray("");
		ap_id = get_vendor.getOID();
		String oid = Tools.field(ap_id, ".", 1);
		setActiveID("ORDER_ID", oid);
		setActiveID("ACTIVE_ID", ap_id);
		invokeJMUpdate = false;
		originalDebitMemo = new EDynArray(getDebitMemoInfo(ap_id));
		branch.setSelectedBranches(new EDynArray(get_vendor.getBranch()));
		host_data.set(26, get_vendor.getBTCustomer());
		host_data.set(27, get_vendor.getSTCustomer());
		isGenVdr=bt_entity.getField(Entity.GEN_VDR_FLAG).toBoolean();
		// "NEW" in any case starts a new entry; generic vendors need GenVdrEditOk, and view-only
		// users are sent back to vendor selection.
		if(ap_id.toUpperCase().equals("NEW"))
		{
			//check if we can generate or use generics but chk authorization only if generic  
			if(!GenVdrEditOk&&isGenVdr){
				EclipseOptionPane.showErrorMessage("Generic Vendor Auth",this,"You do not have sufficient authorization to use this Generic Vendor!");
				selectVendor(false);
				return;
			}
			if (!isViewOnly()) {
				new_order = true;
				newOrder();
				changed = true;
				jm_update = true;
			} else {
				new_order = false;
				changed = false;
				tableChanged = false;
				jm_update = false;
				EclipseOptionPane.showErrorMessage("New not Allowed",this,"New ID Not Allowed!");
				selectVendor(false);
			}
			if (freight_mode) {
				get_vendor.getPO_IDS_Freight_bg();
			} else {
				get_vendor.getPO_IDS_bg(dontLoadOpenOrdersInit);
			}
		}else{
			
			// A vendor change on an existing entry only bumps runID to cancel pending init tasks
			// and refreshes with mode 29, without reloading via oldOrder().
			if (edV_isVendorChange) 
			{
				runID++;
				update("",29,false,false);
				edV_isVendorChange = false;
			} else {
				new_order = false;
				changed = false;
				oldOrder();
				setPaymentSectionDisabled();
			}
			if (freight_mode) {
				get_vendor.getPO_IDS_Freight_bg();
			} else {
				get_vendor.getPO_IDS_bg(dontLoadOpenOrdersInit);
			}
		}
		String ap_job_num=getJobNum(ap_led.get(83,1).toString());
		if(ap_job_num != "") 
			jmorder_label.setText("Job Management: "+ap_job_num);
		else
			jmorder_label.setText("");
		
		
		// Alt - ` to view G/L detail on top
		AbstractAction action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ViewGL vgl = new ViewGL(ap_id, 1);
				EclipseWindowController.showDialog(APEntry.this,vgl,true);
			}
		};
		KeyStroke stroke = KeyStroke.getKeyStroke( "alt ` ");
		this.registerKeyboardAction(action, stroke, 1);
		
		if(invoice_date.getEclipseDate().equals(""))invoice_date.requestFocus();
		
		ReminderMessage billToReminder = new ReminderMessage(get_vendor.getBTCustomer(), this, branch.getID(), branch.getID());
		billToReminder.displayReminder(ReminderMessage.Area.AP_ENTRY);
		// The ship-to reminder is shown only when it differs from bill-to, so the same reminder is
		// not shown twice.
		if(!get_vendor.getBTCustomer().equals(get_vendor.getSTCustomer())){
			ReminderMessage shipToReminder=new ReminderMessage(get_vendor.getSTCustomer(), this, branch.getID(), branch.getID());
			shipToReminder.displayReminder(ReminderMessage.Area.AP_ENTRY);
		}
		
		createCCTypesValidation(bt_entity.getBillToId());
	}

	/**
	 * Sets the component that notifies the user that quick entry mode is on
	 */
	protected void setQuickMode() {
		// Determine if we should be in quick entry mode
		boolean quick_mode_on = false;
		recon_mode = false;

		// If were adding a new order, get the po data and determine the transaction count
		if (new_order) {
			EDynArray po_ids = get_vendor.getPOLeds();
			int tr_ct = po_ids.dcount(1);

			// If the transaction count exceeds the quick mode maximum, set quick entry on
			if (!quick_max.trim().equals("") && Tools.uniInt(quick_max) < tr_ct) {
				quick_mode_on = true;
			}
		} else { // existing entry: use the view-only / reconcile quick mode settings
			// For existing entries quick mode also turns on reconcile mode.
			if ((view_only && quick_vo) || (!view_only && quick_rec)) {
				quick_mode_on = true;
				recon_mode = true;
			}
		}

		quick_mode.setSelected(quick_mode_on);
		tableStatus.setText(quick_mode_on ? "Quick Mode" : "");
	}
	
	/** 1st po_id (comming from vendor selection). **/
	protected void newOrder() {
		// Must run before the async apply task is submitted; any task from an earlier load
		// compares its saved runID and exits.
		runID++;//invalidates any pending init order task
		due_date.setEditable(false);
		pay_date.setEditable(false);
		batch_id.setEditable(false);
		payment_terms.setEditable(false);
		invoice_amt.setEditable(false);
		freight_amt.setEditable(false);
		tax_amt.setEditable(false);
		invoice_number.setEditable(false);
		approved.setEditable(false);
		disc_amt.setEditable(false);
		// All header inputs stay locked until applyInitOrder re-enables them, so nothing can be
		// typed before the initial PO is applied.
		tabs.setEnabled(enabledTabs);
		po_table.setEnabled(enabledTabs);
		open_table.setEnabled(enabledTabs);
		gl_table.setEnabled(enabledTabs);
		paidChk.setEnabled(false);
		paidOn.setEditable(false);
		paymentType.setEditable(false);
		apBatchId.setEditable(false);
		freight_amt_by_po.setEditable(false);

		originalPOID = "";
		selLotGen = -1;
		// Keeps the previous init id in apply_po_id when the vendor lookup returns no order id.
		if(init_po_id != null && get_vendor.getOrderID() == "")
			apply_po_id = init_po_id;
		init_po_id = get_vendor.getOrderID();
		String post_id = (init_po_id == null) ? "" : init_po_id;
		// A direct order is recognised by an id starting with 'S' whose second dot field is 4
		// characters long; e.g. "S1234.0001" qualifies, "S1234.001" does not. An empty id is never
		// direct.
		boolean open_dir = ( (post_id != null) && !"".equals(post_id)) ? (init_po_id.charAt(0) == 'S') && (Tools.field(init_po_id, ".", 2).length() == 4): false;
		// For a direct order, let the user choose the directs to apply
		if (open_dir) {
			selLotGen = isLotItem(init_po_id);
			originalPOID = init_po_id;
			APDirects dir = new APDirects(post_id);
			//create the dialog window
			dir.setFreightAmt(freight_amt.getID());
			String ret = EclipseWindowController.showDialog(this, dir, true);
			if (ret.equals("Update")) {
				// Grab the po number which will be checked in the update() method
				init_po_id = dir.getNewID();
			}else{
				///if user un does direct reset po
				init_po_id ="";
				// Clearing post_id as well means update() below is called with no PO when the user
				// backs out of the directs dialog.
				post_id ="";
			}
		}
		invoice_number.setValue("");
		branch.setValue(select_vendor.getBranch());
		host_data.set(30, select_vendor.getBatch());
		host_data.set(26, get_vendor.getBTCustomer());
		host_data.set(27, get_vendor.getSTCustomer());
		String passed_post_date = select_vendor.getPostDate();
		// The passed post date is used only if GLAuto accepts it for posting; otherwise today's
		// host date is used.
		if (GLAuto.checkGLPost(passed_post_date, 'D')) {
			post_date.setDate(passed_post_date);
		} else {
			post_date.setDate(ToolsDateTime.getHostDate());
		}
		host_data.set(31,init_po_id);
		
		update(post_id,2,false,false);
		// A positive selLotGen means isLotItem found lot items on the direct order; it stays -1
		// for non-direct orders, so the lot dialog only follows a direct.
		if ( selLotGen > 0) {
			APEntryLotItemStatus lotItem = new APEntryLotItemStatus(originalPOID, selLotGen, ap_id);
			lotItem.setFreightAmt(freight_amt.getID());
			EclipseWindowController.showDialog(APEntry.this, lotItem, true);
			init_po_id = lotItem.getNewID();
			if(lotItem.getMaterialDetailNeeded()){
				approved.setValue(NO);
				approved.setOverriden(true);
			}
			lotProcessed = true;
		}

		/* apply the init PO number */
		if (init_po_id.startsWith("P")) {
			// The flag is read by applyInitOrder to decide whether to re-enable the header or only
			// focus the invoice date.
			initPO = true;
			getTaskManager().submitAsynchronousTask(new Runnable() {
				public void run() {
					applyInitOrder(false);
				}});}
		else {
			getTaskManager().submitAsynchronousTask(new Runnable() {
				public void run() {
					applyInitOrder(true);
				}});}
	}
		
	/*
	 * Waits on the invoice date, then applies the initial PO number to the tables
	 * unless another order has been loaded in the meantime.
	 */
	private void applyInitOrder(final boolean waitForInvoiceDateEnter) {
		// Snapshot runID and init_po_id before waiting; if either field changes while this task
		// sleeps, another order was loaded and this task must not touch the tables.
		final int runID = this.runID; // just in case of multiple txn at same time
		final String init_po_id = this.init_po_id;
		String post_id = (init_po_id == null) ? "" : init_po_id;
		
		if(!"".equals(post_id)){
			if (waitForInvoiceDateEnter) {
				synchronized (invoice_date) {
					// Loop, not a single wait, because a wakeup can come before an invoice date
					// exists; the runID check lets a newer load end the wait even if no date is
					// ever entered.
					while ("".equals(invoice_date.getID()) && runID == this.runID) {
						try {
							invoice_date.wait();
						} catch (final InterruptedException e) {
						}
					}
				}
			} else {
				// For a PO-prefixed id the task waits for exactly one notify on invoice_date,
				// whatever its value, and then re-checks staleness below.
				synchronized (invoice_date) {
					try {
						invoice_date.wait();
					} catch (final InterruptedException e) {
					}
				}
			}
			// re-retrieve the possibly changed PO_ID
			if (runID != this.runID || !init_po_id.equals(this.init_po_id)){
				return;
			}
			EDynArray ids = getPO_IDS();
			// locate returns a 1-based position, so row 0 means the PO is not in the list and
			// nothing is toggled.
			int row = ids.locate(init_po_id, 1);
			// We need to verify that the PO number was entered for an existing po
			if (quick_mode.isSelected()) {
				boolean noData = po_table.getData().toString().trim().length()==0;
				if (noData) {
					// Put the initial value into the po_table if this is quickentry mode
					addLineItem(init_po_id);
				}
			} else if (row > 0) {// we need to confirm that this is a new PO not one already linked to this order
				// Column 8 of the PO data marks a PO already linked; toggling only unlinked rows
				// avoids unlinking one the user already applied.
				if (!getPOData().get(row, 8).toBoolean()) {
					toggleLine(row);
				}
			}
			// When the init id starts with "P" only focus moves to the invoice date; otherwise the
			// header fields disabled in newOrder() are re-enabled here.
			if(initPO){
				invoice_date.requestFocus();
			}else {
				due_date.setEditable(true);
				pay_date.setEditable(true);
				batch_id.setEditable(true);
				payment_terms.setEditable(true);
				invoice_amt.setEditable(true);
				freight_amt.setEditable(true);
				tax_amt.setEditable(true);
				invoice_number.setEditable(true);
				approved.setEditable(true);
				disc_amt.setEditable(true);
				paymentType.setEditable(true);
				paidOn.setEditable(true);
				paidChk.setEnabled(true);
				apBatchId.setEditable(true);
				
				invoice_number.requestFocus();
			}
			// Cleared so a later displayOrder() does not treat this PO as a still pending init id.
			this.init_po_id="";//reset;
			initPO=false;
		}
	}
	
	/**
	 * code executed on opening an existing ap entry
	 */
	protected void oldOrder() {
		// Cancels any init task still waiting from a previously displayed new entry.
		runID++;
		String sel_vdr_batch = select_vendor.getBatch();
		if(!sel_vdr_batch.equals("")) {
			host_data.set(30, select_vendor.getBatch());
		}
		update("",3, false, false);
		//keep the G/L branch info of the freight line
		if(!freight_amt.getValue().equals("")) {
			// The freight line is found by "FGHT.IN" in field 24; its G/L branch info is the first
			// "~" part of field 25 at that position.
			int pos = Tools.locate("FGHT.IN", ap_led, 24, 1, 1);
			glBranchInfo = new EDynArray(Tools.field(ap_led.get(25,1,pos),"~",1));
		}
		
		// Job management update only when the totals balance and a job is linked
		if(	Tools.uniDouble(totals_diff.getID())!=0.00) {
			jm_update = false;
		} else {		
			String ap_job_num=getJobNum(ap_led.get(83,1).toString());
			if(ap_job_num != "") {
				jm_update = true;
			}
		}
		// a batch was chosen but none is stored on the ledger record: mark the entry changed
		if(!(sel_vdr_batch.equals(""))) {
			String oid = Tools.field(ap_id, ".", 1);
			// Field 28 of the stored LEDGER record holds the batch; an empty one with a batch
			// chosen now means the entry must be saved again.
			String disk_batch_num = Tools.readRecord("LEDGER", oid, 28).toString();
			if (disk_batch_num.equals("") && !sel_vdr_batch.equals(""))
				changed = true;
		}
	}
	
}
