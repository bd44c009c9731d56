/*
 * Screen that lists orders waiting to be procured by branch transfer and turns the rows a user
 * picks into new transfers or adds them to an open transfer, with the data work done by host
 * subroutines. Choosing a source branch clears the destination and reloads the table through
 * loadData, which asks for a receiving branch when none is given. Create and add requests gather
 * IDs through getIDs and pass them through overcommit, credit and export checks that drop rejected
 * entries before the subroutine runs. initContent and getExternalMenus must run before loadData,
 * since they create select_criteria and hide_item, which loadData reads.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class TransferConfirmation extends ContentPane implements ActionListener, InputChangeListener  {
	/**
	 * Nine-column grid whose column positions are relied on elsewhere: 1 order number, 4 the Sel
	 * checkbox, 5 procure quantity, 8 ship via.
	 */
	private EclipseTable table;
	private BranchInputField from_input;
	private BranchInputField to_input;
	/**
	 * Attribute 1 holds the date cutoff, 2 the status code and 3 the ship via; it is sent to
	 * PROCURE.EDIT.XFER.INIT on each load.
	 */
	private EDynArray select_criteria;
	private DateInput sel_date_input;
	private InputField sel_status_input;
	private InputField sel_via_input;
	/**
	 * Built in getExternalMenus; its checked state is sent as argument 8 of the load subroutine.
	 */
	private ECheckBoxMenuItem hide_item;
	/**
	 * When true, create and add run each selected ID through ProcurementCreditCheck.
	 */
	private boolean check_credit;

	public TransferConfirmation() {
		super();
		
		setNoWindowCloseIfUnvalidated(true);
	}
	
	public void frameOpened(EclipseFrameEvent evt) {
		// A level of -1 means no access; any level below 2 makes the screen view-only, and
		// loadData applies that on each reload.
		int level = Authorization.getLevel("TRANSFER.CONFIRMATION");
		if (level == -1) {
			EclipseOptionPane.showErrorMessage("notAuth", this, "You are not authorized to access this screen.");
			closeWindow();
		}
		
		if (level < 2) {
			viewOnly = true;
		}
		
		getCheckCreditControl();
	}
	
	private void getCheckCreditControl() {
		EDynArray ctrl_rec = Tools.readControlRecord("CK.CUS.CREDIT.PROC");
		// The flag comes from attribute 1, value 2 of the control record and stays false if the
		// record cannot be read.
		check_credit = ctrl_rec != null && ctrl_rec.toBoolean(1,2);
	}
	
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		}
		else if (cmd.equals("Update")) {
			// Only reloads when required fields, here the From Branch, are filled in.
			if (checkRequiredFields()) {
				loadData();
			}
		}
		else if (cmd.equals("View Order") || cmd.equals("Edit Order")) {
			int row = table.getSelectedRow();
			if (row < 0) return;
			
			// Column 1 is the order number; the boolean passed on opens the order read-only for
			// View Order.
			String id = table.getIDValueAt(row, 1);
			
			Tools.viewEditString(this, id, cmd.equals("View Order"));			
		}
		else if (cmd.equals("Select Criteria")) {
			selectCriteria();
		}
		else if (cmd.equals("Clear Selection")) {
			// Cleared criteria only take effect on the next Update.
			select_criteria.setValue("");
		}
		else if (cmd.equals("Create Transfer")) {
			createTransfer();
			// Reloads after the action so the table shows what the subroutine changed.
			loadData();
		}
		else if (cmd.equals("Add to Transfer")) {
			addToTransfer();
			loadData();
		}
	}
	
	protected void addToTransfer() {
		try {
			// The same subroutine object is called twice: first with to and from branches to list
			// open transfers in argument 3, then with the chosen transfer and the order IDs to add
			// them.
			EclipseSubroutine sbr = new EclipseSubroutine("PROCURE.EDIT.XFER.ADD", 6);
			sbr.setArg(1, to_input.getID());
			sbr.setArg(2, from_input.getID());
			sbr.call();
			
			EDynArray add_oids = new EDynArray(sbr.getArg(3));
			
			if (add_oids.equals("")) {
				EclipseOptionPane.showErrorMessage("addToTransfer(1)", this, "No open transfers exist for branch " + to_input.getID() + ".");
				return;
			}
			
			MenuTableDialog mtd = new MenuTableDialog(this, "Open Transfers", add_oids, add_oids);
			mtd.showDialog();
			
			String id = mtd.getSelectedID();
			if (id.equals("")) return;
			
			EDynArray ids = getIDs("Use All Items?");
			
			if (check_credit) {
				// Display rows are built only for the credit check; the export check below is
				// given null and so removes from ids alone.
				EDynArray display_data = getDisplayData(ids);
				checkCustomerCredit(ids, display_data);
			}
			checkExportOrders(ids, null);
			
			if (ids.dcount(1) == 0) {
				return;
			}
			
			// Narrows the list to the one transfer the user picked, which is sent back as argument
			// 3.
			add_oids.setValue(id);
			
			sbr.setArg(0, ids.get(1));
			sbr.setArg(3, add_oids);
			sbr.call();
			
			String lock_msg = sbr.getArg(5);
			if (!lock_msg.equals("")) {
				// A lock message means the chosen transfer cannot be added to; answering Yes
				// creates a new transfer from the same IDs instead, with no second selection
				// prompt.
				int ret_val = EclipseOptionPane.showConfirmDialog("addToTransfer(2)", this, lock_msg, "Ledger Locked", EclipseOptionPane.YES_NO_OPTION);
				if (ret_val == EclipseOptionPane.YES_OPTION) {
					createTransfer(ids);
					return;
				}
			}					

			String err_msg = sbr.getArg(4);
			if (!err_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("addToTransfer(3)", this, err_msg);
				return;
			}			

			// Opens the transfer the items were added to as a type T order.
			EclipseWindowController.createWindow(this,new OrderEntry("T", add_oids.toString()));
			loadData();
		}			
		catch (Exception e) {
			String msg = "Error encountered while calling PROCURE.EDIT.XFER.ADD.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * Copies the table row of each selected ID into a parallel array, shifting by one because
	 * table rows start at 0 and attributes at 1; with rows 0 and 3 selected, attributes 1 and 2
	 * receive table attributes 1 and 4.
	 */
	protected EDynArray getDisplayData(EDynArray ids) {
		EDynArray display_data = new EDynArray();
		EDynArray table_data = new EDynArray(table.getData());
		int id_count = ids.dcount(1);
		for (int i=1; i<=id_count; i++) {
			int row = ids.get(2,i).toInt();
			display_data.set(i, table_data.get(row+1));
		}
		return display_data;
	}
	
	/**
	 * Returns IDs in attribute 1 and their table rows in attribute 2; an empty array means the
	 * user cancelled or nothing could be chosen, and callers stop when attribute 1 has no values.
	 */
	protected EDynArray getIDs(String msg) {
		EDynArray selected_ids = new EDynArray();
			
		int row_ct = table.getRowCount();
		for (int row=0; row < row_ct; row++) {
			if (Tools.uniBoolean(table.getIDValueAt(row, 4))) {
				// A position of -1 appends, so IDs keep the order of the checked rows.
				selected_ids.set(1, -1, table.getAdditionalData("IDS", row));
				selected_ids.set(2, -1, row);
			}
		}
			
		int sel_ct = selected_ids.dcount(1);
		
		int curr_row = table.getSelectedRow();
					
		if (sel_ct == 0) {
			int ret_val = EclipseOptionPane.showConfirmDialog("getIDs(1)", this, msg, "Select Items", EclipseOptionPane.YES_NO_OPTION);
			if (ret_val == EclipseOptionPane.YES_OPTION) {
				// Answering Yes takes every row, using the IDS data stored by loadData lowered one
				// level so the IDs sit as values of attribute 1.
				String ids = table.getAdditionalData("IDS").lower(1).toString();
				selected_ids.set(1, ids);
				
				for (int row=0; row < table.getRowCount(); row ++) {
					selected_ids.set(2, -1, row);	
				}
				
				return selected_ids;
			}
			else {
				// Answering No falls back to the highlighted row alone.
				if (curr_row < 0) {
					EclipseOptionPane.showErrorMessage("getIDs(2)", this, "No orders are currently selected.");
					return new EDynArray();
				}
				else {
					selected_ids.set(1, 1, table.getAdditionalData("IDS", curr_row));
					selected_ids.set(2, 1, curr_row);
					return selected_ids;
				}
			}
		}
		else if (curr_row >= 0 && !Tools.uniBoolean(table.getIDValueAt(curr_row, 4))) {
			int ans = EclipseOptionPane.showOptionDialog("getIDs(3)", this, "The current row is not included in the selected rows.", 
														 getTitle(), EclipseOptionPane.QUESTION_MESSAGE, new String[] {"Include", "Abort"}, 0);
			if (ans == 0) {
				selected_ids.set(1, -1, table.getAdditionalData("IDS", curr_row));
				selected_ids.set(2, -1, curr_row);
				return selected_ids;
			}
			else {
				return new EDynArray();
			}
		}
		else {
			return selected_ids;
		}
	}

	protected void createTransfer() {
		createTransfer(null);
	}
	
	/**
	 * A null ids means the user is asked to select rows; addToTransfer passes its own
	 * already-checked list.
	 */
	protected void createTransfer(EDynArray ids) {
		if (ids == null) {
			ids = getIDs("Create Transfer for All Items?");
		}
		int id_count = ids.dcount(1); 
		if (id_count == 0) return;
		
		int row = ids.get(2, 1).toInt();
		String via = table.getIDValueAt(row, 8);
		// Starts the list of distinct ship vias from the first selected row, even when that via is
		// blank.
		EDynArray svia_list = new EDynArray(via);
		
		EDynArray display_data = getDisplayData(ids);
		
		boolean combine_vias = true;
		for (int i=2; i <= id_count; i++) {
			row = ids.get(2, i).toInt();
			via = table.getIDValueAt(row, 8);
			// Later rows add their via only when it is non-blank and not yet listed, so rows with
			// FEDEX, UPS, FEDEX give a two-entry list.
			if (via.length() > 0 && Tools.locate(via, svia_list, 0) <= 0) {
				svia_list.set(1, -1, via);
			}
		}
		
		if (svia_list.dcount(1) > 1) {
			int ret_val = EclipseOptionPane.showConfirmDialog
				("createTransfer(1)", this, "Create separate transfer for each ship via?", 
				 "Multiple Ship-Vias", EclipseOptionPane.YES_NO_OPTION);
			// Answering No keeps one combined transfer and asks which single via to use; any other
			// answer makes one transfer per via.
			if (ret_val == EclipseOptionPane.NO_OPTION) {
				MenuTableDialog mtd = new MenuTableDialog(this, "Ship Vias", svia_list, svia_list);
				mtd.showDialog();
				svia_list.setValue(mtd.getSelectedID());
				if (svia_list.equals("")) return;
			}
			else {
				combine_vias = false;
			}
		}
				
		// Overcommit, credit and export checks run in that order and each may remove entries, so
		// the count is rechecked before the subroutine call.
		checkOvercommits(ids, display_data);
		if (ids.dcount(1) == 0)	return;
		
		if (check_credit) {
			checkCustomerCredit(ids, display_data);
		}
		checkExportOrders(ids, display_data);
		if (ids.dcount(1) == 0)	return;
				
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("PROCURE.EDIT.XFER.CREATE", 11);
			
			// Arguments 0 to 4 and 7 are inputs; 5 returns the new order IDs, 6 an error message
			// and 10 the spooled documents.
			sbr.setArg(0, ids.get(1));
			sbr.setArg(1, Tools.raise(to_input.getID()));
			sbr.setArg(2, from_input.getID());
			sbr.setArg(3, combine_vias);
			sbr.setArg(4, svia_list);
			
			sbr.setArg(7, display_data);
			
			sbr.call();
			EDynArray oids = new EDynArray(sbr.getArg(5));
			String err_msg = sbr.getArg(6);
			EDynArray doc_id_list = new EDynArray(sbr.getArg(10));
			
			if (!err_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("createTransfer(2)", this, err_msg);
				return;
			}
		
			int doc_ct = doc_id_list.dcount();
			EDynArray doc_ids = new EDynArray();
			
			for (int i=1; i<=doc_ct; i++) {
				// Each document attribute holds the document ID in value 1 and an optional zone
				// message in value 2.
				int doc_id = Tools.uniInt(doc_id_list.get(i,1));
				String zone_msg = doc_id_list.get(i,2).toString();
				
				if (!zone_msg.equals("")) {
					int option = EclipseOptionPane.showConfirmDialog("WORKTICKET", this, zone_msg, 
							"Print Work Ticket", EclipseOptionPane.YES_NO_OPTION);
					
					if (option == EclipseOptionPane.YES_OPTION) {
						doc_ids.append(doc_id);					
					}
					else {
						// A declined work ticket is removed from the spooler rather than printed.
						EclipseSubroutine subr2 = new EclipseSubroutine("SPOOLER.DELETE", 1);
						subr2.setArg(0, doc_id);
						subr2.call();
					}
				}
				else {
					doc_ids.append(doc_id);
				}
			}
			
			if (doc_ids.dcount() != 0) {
				ReportPrintJob job = new ReportPrintJob(doc_ids);
				// Asks the print job to remove the spooled documents once printed.
				job.setDeleteDocument("1");
				job.print(this, true);
			}
		
			int ct = oids.dcount();
			for (int i=1; i <= ct; i++) {
				String oid = oids.toString(i);
				// The first character of each returned order ID is used as the order type for
				// OrderEntry.
				EclipseWindowController.createWindow(this,new OrderEntry(oid.substring(0,1), oid));
			}	
		}
		catch (Exception e) {
			String msg = "Error encountered while calling PROCURE.EDIT.XFER.CREATE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	private void checkCustomerCredit(EDynArray ids, EDynArray display_data) {
		ProcurementCreditCheck credit_check = new ProcurementCreditCheck(this);
		int id_ct = ids.dcount(1);
		// Walks from the last entry down so removing entry i does not shift entries not yet
		// checked; attribute 1 and display_data lose the same position together.
		for (int i=id_ct; i > 0; i--) {
			String id = ids.toString(1, i);		
			if (!credit_check.procurementAllowed(id)) {
				ids.remove(1,i);
				display_data.remove(i);
			}
		}
	}
	
	private void checkExportOrders(EDynArray ids, EDynArray display_data) {
		ProcurementExportCheck export_check = new ProcurementExportCheck(this);
		int id_ct = ids.dcount(1);
		for (int i=id_ct; i >= 1; i--) {
			// Each ID value carries the order ID in subvalue 1 and its branch in subvalue 2.
			String id = ids.toString(1, i, 1);
			String branch = ids.toString(1, i, 2);
			if (!export_check.procurementAllowed(id, branch)) {
				ids.remove(1,i);
				// Null display_data is allowed for callers that track only IDs.
				if (display_data != null) {
					display_data.remove(i);
				}
			}
		}		
	}
	
	private void checkOvercommits(EDynArray ids, EDynArray display_data) {
		int id_ct = ids.dcount(1);
		for (int i=id_ct; i > 0; i--) {
			String id = ids.toString(1, i);		
			// Each ID has the form order~detail line, split on the tilde into the order and its
			// ledger detail.
			String oid = Tools.field(id, "~", 1);
			String ldid = Tools.field(id, "~", 2);
			
			Ledger order = Ledger.readLedger(this, oid, false, new EDynArray());
			if (order != null) {
				try {
					OESubroutine sbr = new OESubroutine(order, "PROCURE.EDIT.XFER.AVAIL", 2, true, ldid);
					sbr.setArg(0, from_input.getID());
					sbr.call();
					
					int avail = Tools.uniInt(sbr.getArg(1));
					// Value 6 of the display row is the Procure Qty column; with a quantity of 10
					// against 4 available the user must pass the OE.OVERCOMMIT.STOCK
					// authorization, while 5 against 8 needs no prompt.
					int procure_qty = Tools.uniInt(display_data.get(i,6));
					if (procure_qty > avail) {
						LedgerDetail led_det = LedgerDetail.readLedgerDetail(oid, ldid);
						String product_id = led_det.getField(LedgerDetail.PRODUCT_ID);
						EDynArray product = Tools.readRecord("PRODUCT", product_id);
						String prompt = "Overcommit Inventory - " + product.get(1,1);
						String upd_ok = OrderTools.isUserAuthorized(prompt, "OE.OVERCOMMIT.STOCK", this, order);
						
						// An empty authorization result drops the line from both lists.
						if (upd_ok.equals("")) {
							ids.remove(1,i);
							display_data.remove(i);
						}					
					}
				}
				catch (Exception e) {
					String msg = "Error encountered while calling PROCURE.EDIT.XFER.AVAIL";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
				finally {
					// Releases the order lock only when this method took it, leaving an earlier
					// lock in place.
					if (!order.isPrevLock()) {
						order.unlock();
					}
				}
			}
		}		
	}
	
	protected void selectCriteria() {
		String valid_stats = "A-Ship When Available,W-Call When Specified,C-Call When Complete,I-Invoice,H-SHip When Complete,B-Bid,T-Ship Ticket,P-Pickup Now,S-Ship When Specified";
		String valid_ids = "A,W,C,I,H,B,T,P,S";

		// Codes and descriptions use the same delimiter as the table header in loadData, so each
		// list keeps code and description in matching positions.
		valid_ids = valid_ids.replace(',', '\u00fd');
		valid_stats = valid_stats.replace(',', '\u00fd');
	
		sel_date_input = new DateInput("");
		sel_date_input.setPreferredWidth(15);

		sel_status_input = new InputField("", new DataValidation(new EDynArray(valid_ids), new EDynArray(valid_stats)), 15, true);
		sel_via_input = new InputField("", new Validation("SHIP.VIAS", "MCU"), 15, true);
		
		// Pre-fills the dialog from the current criteria so reopening it shows the last choices.
		sel_date_input.setDate(select_criteria.toString(1));
		sel_status_input.setValue(select_criteria.toString(2));
		sel_via_input.setValue(select_criteria.toString(3));
		
		InputPanel ip = new InputPanel();
		ip.add("Select Dates Before", sel_date_input);
		ip.add("Select Only Status", sel_status_input);
		ip.add("Select Only Ship Via", sel_via_input);
		
		int ret_val = EclipseOptionPane.showConfirmDialog("selectCriteria", this, 
			ip, "Selection Criteria", EclipseOptionPane.OK_CANCEL_OPTION);
		
		// Cancel leaves the stored criteria untouched; OK stores them for the next load.
		if (ret_val == EclipseOptionPane.OK_OPTION) {
			select_criteria.set(1, sel_date_input.getID());
			select_criteria.set(2, sel_status_input.getID());
			select_criteria.set(3, sel_via_input.getID());
		}
	}

	protected void loadData() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("PROCURE.EDIT.XFER.INIT", 9);
			sbr.setArg(0, from_input.getID());
			sbr.setArg(1, to_input.getID());
			sbr.setArg(2, select_criteria);
			sbr.setArg(8, hide_item.isSelected());
			sbr.call();
			EDynArray data = new EDynArray(sbr.getArg(3));
			EDynArray ids = new EDynArray(sbr.getArg(7));
			
			String err = sbr.getArg(4);
			
			// A blank destination makes the subroutine return the receiving branches in arguments
			// 5 and 6, used to build a pick list.
			if (to_input.getID().equals("")) {
				EDynArray tbrs = new EDynArray(sbr.getArg(5));
				EDynArray list = new EDynArray(sbr.getArg(6));
	
				if (list.equals("")) {
					// The flag keeps a nested loadData call from showing this message again while
					// the first one is handled.
					if (! showing_error_message) {
						showing_error_message = true;
		
						EclipseOptionPane.showErrorMessage("loadData(1)", this, "No open transfers from this branch exist.");
						from_input.setValue("");
						from_input.requestFocus();
						table.clearTable();
						
						showing_error_message = false;
					}
					return;
				}
	
				EDynArray hdr = new EDynArray("To Branch\u00fdQuantity");
				
				MenuTableDialog mtd = new MenuTableDialog(this, "Select Receive Br", hdr, list, tbrs);
				mtd.showDialog();
				String id = mtd.getSelectedID();
				if (id.equals("")) {
					from_input.setValue("");
					from_input.requestFocus();
					return;
				}
				
				// Fills the chosen branch and reloads once; with the destination now set, the pick
				// list is not shown again.
				to_input.setValue(id);
				loadData();
				return;
			}
			
			if (!err.equals("")) {
				EclipseOptionPane.showErrorMessage("loadData(2)", this, err);
			}
			else {
				// Stores the row IDs raised one level as IDS data, which getIDs reads back per
				// row.
				table.setData(data, true, "IDS", ids.raise(1));
				// Points Ship Via validation at the current destination branch.
				validation.setValidationString("S:VERF.BR.SHIPVIA," + to_input.getID() + ",T");
			}

			if (viewOnly == true) {
				viewOnlyLabel.setText("View Only");
				table.setEditable(false);
				disableMenus();
			}
		}
		catch (Exception e) {
			String msg = "Error encountered while calling PROCURE.EDIT.XFER.INIT.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	public void inputValueChanged(InputChangeEvent ev) {
		// Only from_input has this listener, so a new source branch always clears the destination
		// and reloads, which prompts for it again.
		to_input.setValue("");
		loadData();
	}
	
	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[3];
		menus[0] = new EMenu("File", 'F');
		// Items added to menuItems are the ones disableMenus turns off in view-only mode; Exit and
		// the Selection items stay usable.
		menuItems.add(menus[0].addItem("View Order", KeyEvent.VK_V, 0, this));
		menuItems.add(menus[0].addItem("Edit Order", KeyEvent.VK_E, 0, this));
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
	
		menus[1] = new EMenu("Options", 'O');
		menuItems.add(menus[1].addItem("Create Transfer", KeyEvent.VK_C, 0, this));
		menuItems.add(menus[1].addItem("Add to Transfer", KeyEvent.VK_F5, 0, this));
		menus[1].addSeparator();
		
		hide_item = new ECheckBoxMenuItem("Hide Unavailable");
		hide_item.setMnemonic('U');
		menus[1].add(hide_item);
		menuItems.add(hide_item);
		
		menus[2] = new EMenu("Selection", 'S');
		menus[2].addItem("Select Criteria", 108, 0, this);
		menus[2].addItem("Clear Selection", KeyEvent.VK_C, 0, this);		
		
		return menus;
	}
	
	
	public void disableMenus() {
		for (JMenuItem menu : menuItems) {
			menu.setEnabled(false);
		}
	}
	
	protected Container createCenterPanel() {
		EclipseTableColumn[] cols = new EclipseTableColumn[9];
		cols[0] = TableColumnFactory.createReadOnlyColumn("ToBr", false, 4);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Order#", false, 10);
		cols[2] = TableColumnFactory.createDateColumn("Ship Date", false, 11);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Status", false, 7);
		cols[4] = TableColumnFactory.createCheckBoxColumn("Sel", true, 8);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Procure Qty", false, 15);
		cols[6] = TableColumnFactory.createCheckBoxColumn("Overcommit", false, 12);
		cols[7] = TableColumnFactory.createReadOnlyColumn("Description", false, 30);
		// Kept in a field so loadData can retarget ship-via validation at the current destination
		// branch.
		validation = new Validation("S:VERF.BR.SHIPVIA", "MCU");
		cols[8] = TableColumnFactory.createInputTableColumn("Ship Via", validation, -1, false, false, true, 13);
		
		table = new EclipseTable(cols, false);
		// Popup entries repeat the menu commands and go through the same actionPerformed.
		EMenuItem[] items = new EMenuItem[4];
		items[0] = new EMenuItem("View Order");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		items[1] = new EMenuItem("Edit Order");
		items[1].addActionListener(this);
		items[1].setParentPane(this);
		items[2] = new EMenuItem("Create Transfer");
		items[2].addActionListener(this);
		items[2].setParentPane(this);
		items[3] = new EMenuItem("Add to Transfer");
		items[3].addActionListener(this);
		items[3].setParentPane(this);
		table.setPopupMenuItems(items);
		table.setHelpID("transferTable");
		
		return table.getScrollContainer();
	}
	
	protected JPanel createTopPanel() {
		from_input = new BranchInputField("from_input", 20, false, false, true);
		from_input.addInputChangeListener(this);
		from_input.setAsInitialIDField(true);
		// The destination may be left blank, in which case loadData offers a list of receiving
		// branches.
		to_input = new BranchInputField("to_input", 20, 1, true, true);

		from_input.setPreferredWidth(15);
		// Makes the From Branch the field checked by the Update button before loading.
		addRequiredField(from_input, "From Branch must be completed");
		to_input.setPreferredWidth(15);
		
		EButton update = new EButton("", "Update");
		update.setMnemonic('p');
		update.addActionListener(this);
		
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ELabel from = new ELabel("transfer_from_branch", "Transfer From Branch");
		from.setDisplayedMnemonic('m');
		from.setLabelFor(from_input);
		
		top.add(from); top.add(from_input);
		top.add(Box.createHorizontalStrut(20));
		top.add(new ELabel("transfer_to_all", "Transfer To Branch/Territory/All")); top.add(to_input);
		top.add(Box.createHorizontalStrut(30));
		top.add(update);
		
		return top;
	}
	
	public void initContent() {
		// Created before any loading, since loadData and selectCriteria read it.
		select_criteria = new EDynArray();
		viewOnlyLabel = new ELabel("");
		viewOnlyLabel.setForeground(Color.red);

		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		
		statusBar = new EclipseStatusBar();
		statusBar.add("", viewOnlyLabel, 1.0);
		add(statusBar, BorderLayout.SOUTH);

		pack();
		setTitle("Transfer Confirmation");
	}
	
	/**
	 * Set while the no-open-transfers message is on screen to prevent nested duplicates.
	 */
	private boolean showing_error_message = false;
	private boolean viewOnly = false;
	private ELabel viewOnlyLabel;
	private EclipseStatusBar statusBar;
	private Validation validation;
	/**
	 * Menu items disabled together in view-only mode.
	 */
	private List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

	private static final String CLASS_NAME = TransferConfirmation.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
