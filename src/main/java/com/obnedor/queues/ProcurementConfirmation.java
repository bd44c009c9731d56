/*
 * Shows a queue of order lines waiting for procurement and turns chosen lines into new purchase
 * orders or adds them to existing ones. initContent builds the criteria fields, the table and the
 * search dialog, and frameOpened starts a search. The search dialog feeds ids to itemFound, then
 * searchEnded sorts them through a host subroutine and fills the table. Commands reach
 * actionPerformed, which sends P/O work to updateValue; updateValue gathers rows, asks about
 * combining, filters ids through credit and export checks and loops on JAVA.PROCURE.EDIT.UPD. With
 * no order the pane is stand-alone; given an order it searches for that order only.
 */
package com.obnedor.queues;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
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
import com.obnedor.UserInformation;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.control.ProcurementPriorityColorMaint;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class ProcurementConfirmation extends ContentPane implements ActionListener, TableInputChangeListener,
		InputChangeListener, SearchListener {
	/**
	 * Opens the pane with no order, which initContent treats as stand-alone mode with editable
	 * criteria and an Update button.
	 */
	public ProcurementConfirmation() {
		this((Ledger) null);
	}

	/**
	 * Chains through the no-order constructor, so a widget-launched pane is always stand-alone;
	 * param is kept so frameOpened can preload the criteria from it.
	 */
	public ProcurementConfirmation(WidgetParameters param) {
		this();
		this.param = param;
	}

	/**
	 * A non-null order puts the pane in order mode: the branch is taken from the order, the
	 * criteria fields are locked and the search is limited to that order's ID.
	 */
	public ProcurementConfirmation(Ledger order) {
		super("Procurement Confirmation");
		this.order = order;
	}

	/**
	 * Checks the PROCUREMENT.CONFIRM authorization key.
	 */
	@Override public boolean shouldShowPane(ContentPane parent) {
		// Returning false keeps the pane from opening; the error is shown against the parent
		// because this pane is not yet displayed.
		boolean ok = Authorization.checkKey("PROCUREMENT.CONFIRM");
		if (!ok)
			EclipseOptionPane.showErrorMessage("f14", parent, "You do not have the proper authorization", this.getTitle());
		return (ok);
	}

	/**
	 * Loads the queue once the frame has been opened.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		// The call is guarded because searchDialog is only created at the end of initContent.
		if (searchDialog != null) {
			searchDialog.setPreferedSearchLength(this, false);
		}
		// Menus start disabled and are enabled by getData once a search begins; searchEnded
		// disables them again when it finds no rows.
		enableMenus(false);
		// In order mode the search runs at once since the criteria cannot be edited, and View and
		// Edit (positions 0 and 1 of the Line Items menu built in getExternalMenus) are turned
		// off.
		if (!stand_alone) {
			// force a search for items based on the order passed in
			getData();
			line_item_menu.getMenuComponent(0).setEnabled(false); // Disable
																	// View
			line_item_menu.getMenuComponent(1).setEnabled(false); // Disable
																	// Edit
		}
		// Read on each open, so a change to the control record takes effect the next time the pane
		// opens.
		getCheckCreditControl();
        // This is the code that handles the widget interface.
        if (param != null) {
            // Widget criteria are loaded into the fields before searching so getData builds its
            // criteria from them; a widget pane is stand-alone, so this is the only search started
            // here.
            loadWidgetData();
            getData();
        }
	}

	private void getCheckCreditControl() {
		EDynArray ctrl_rec = com.obnedor.Tools.readControlRecord("CK.CUS.CREDIT.PROC");
		// Credit checking is on only when the control record exists and its first value is true; a
		// missing record leaves it off.
		check_credit = ctrl_rec != null && ctrl_rec.toBoolean(1, 1);
	}

	// =============== MENU METHODS ================

	public boolean hasExternalMenus() {
		return (true);
	}

	/**
	 * Holds the menus built by getExternalMenus; enableMenus does nothing until this is set.
	 */
	private EMenu result[];

	/**
	 * Returns the File, Line Items, View, Options and Selection menus.
	 */
	public Component[] getExternalMenus() {
		// Uses view_menu, which is created in initContent, so this must run after initContent; the
		// Line Items menu is kept in line_item_menu for frameOpened, which addresses View and Edit
		// by position.
		result = new EMenu[5];
		result[0] = new EMenu("File", 'F');
		result[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this);
		result[0].addItem("Hold", KeyEvent.VK_H, KeyEvent.VK_H, this);
		result[0].addSeparator();
		result[0].addItem("Exit", KeyEvent.VK_X, 0, this);
		result[1] = new EMenu("Line Items", 'L');
		result[1].addItem("View", KeyEvent.VK_V, 0, this);
		result[1].addItem("Edit", KeyEvent.VK_E, 0, this);
		result[1].addSeparator();
		result[1].addItem("Create P/O", KeyEvent.VK_C, 0, this);
		result[1].addItem("Add to P/O", KeyEvent.VK_A, 0, this);
		result[1].addSeparator();
		result[1].addItem("Select Items", KeyEvent.VK_S, 0, this);
		result[1].addItem("Deselect Items", KeyEvent.VK_D, 0, this);
		line_item_menu = result[1];
		view_menu.setMnemonic('V');
		result[2] = view_menu;
		result[3] = new EMenu("Options", 'O');
		result[3].addItem("Priority Color Maintenance", KeyEvent.VK_P, 0, this);
		result[3].addItem("Set Preferred Search Length", KeyEvent.VK_L, 0, this);
		result[4] = new EMenu("Selection", 'S');
		result[4].addItem("Select Criteria", KeyEvent.VK_L, 0, this);
		result[4].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
		return (result);
	}

	/**
	 * Disable 'Create P/O' menu item if AUTH is R, disable 'Add to P/O' if AUTH
	 * is RC
	 * 
	 * @param b
	 *            determines if menu items should be enabled
	 */
	private void enableMenus(boolean b) {
		// Menu items are matched by their text, so renaming an item changes how it is treated here
		// and in actionPerformed.
		if (result != null) {
			for (int i = 0; i < result.length; i++) {
				int ct = result[i].getItemCount();
				for (int j = 0; j < ct; j++) {
					EMenuItem item = (EMenuItem) result[i].getItem(j);
					// Exit, Create P/O, Add to P/O and Set Preferred Search Length are never
					// enabled here; the P/O items are only ever disabled, by authorization level.
					if (item != null && !item.getText().equals("Exit")
							&& !item.getText().equals("Create P/O")
							&& !item.getText().equals("Add to P/O")
							&& !item.getText().equals("Set Preferred Search Length")) { // Don't
																						// enable
																						// or
																						// disable
																						// exit
																						// menu
																						// item
						item.setEnabled(b);
					} else if (item != null
								&& (Authorization.getLevel("PROCUREMENT.CONFIRM") == 1)
								&& item.getText().equals("Create P/O")) {
						// Level 1 loses both P/O commands.
						item.setEnabled(false);
					} else if (item != null
								&& (Authorization.getLevel("PROCUREMENT.CONFIRM") == 1)
								&& item.getText().equals("Add to P/O")) {
						item.setEnabled(false);
					} else if (item != null
								&& (Authorization.getLevel("PROCUREMENT.CONFIRM") == 2)
								&& item.getText().equals("Add to P/O")) {
						// Level 2 keeps Create P/O but loses Add to P/O; at any other level both
						// P/O items keep their current state.
						item.setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * Returns true if a P/O was created during this pass false if no such P/O
	 * was created.
	 */
	public boolean purchOrderCreated() {
		// The flag is reset in initContent and set by updateValue once Order Entry has been opened
		// for a returned P/O.
		return (purch_order_created);
	}

	// =============== COMBINED FIELDS ================

	private void getData() {
		// The no-argument form reports an empty result with a dialog; the P/O commands call
		// getData(false) so a queue emptied by their own update closes quietly.
		getData(true);
	}

	private void getData(boolean disp_dialog) {
		disp_no_items_found = disp_dialog;
		((EclipseTableModel) table.getModel()).clearRowColors();
		foundItems.clear();
		table.clearTable();
		refreshSelection();
		enableMenus(true);
		// Build the passer from the InputFields
		selectCriteria = new EDynArray();
		selectCriteria.set(1, br_inp.getSelectedBranches());
		selectCriteria.set(2, sel_inp.getID());
		selectCriteria.set(3, buyer_inp.getID());
		selectCriteria.set(4, order == null ? "" : order.getID());
		selectCriteria.set(5, Integer.valueOf(sort_opt));

		// Limits the shared vendor validation, used by the Procure From prompt and the selection
		// criteria dialog, to the branches being searched.
		verf_ven_sf
				.setValidationString("S:VERF.VEN.SF.NODEL,"
						+ br_inp.getSelectedBranches().toString());
		// Results are delivered through the SearchListener methods, itemFound for each id and
		// searchEnded at the end, not returned here.
		searchDialog.startSearch("QUEUE.SELECT.PCQ", selectCriteria,
					"QUEUE.FILTER.PCQ", selectCriteria, "", "");
	}

	/**
	 * Runs one of three update types against JAVA.PROCURE.EDIT.UPD: UPD_FROM sends a changed
	 * vendor, CREATE_PO builds the P/O request from table rows, and GET_PO (reached from CREATE_PO
	 * with add_to) first lists existing P/Os to add to. Returns early on any user cancel, and any
	 * exception ends in a generic error dialog.
	 */
	private void updateValue(String update_type, String update_value) {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("updateValue(): " + this);
		String upd_type = update_type;
		String upd_value = update_value;
		// Filled by addUpdateID, one value per row, each holding oid~ldids~vendor and the branch
		// as two subvalues.
		EDynArray upd_ids = new EDynArray(); // list of id~ldid~vendor
		String source = "";
		String src_via = "";
		try {
			if (upd_type.equals(CREATE_PO)) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("updateValue(): creating PO");
				// "1" means add to an existing P/O; the empty string from Create P/O gives false.
				boolean add_to = Tools.uniBoolean(upd_value);
				int row_ct = table.getRowCount();
				EDynArray selected_rows = new EDynArray();
				// Each checked row is recorded as its row index and vendor, so later steps can
				// compare vendors without reading the table again.
				for (int row = 0; row < row_ct; row++) {
					if (Tools.uniBoolean(table.getIDValueAt(row, SEL_COL))) {
						selected_rows.set(
								-1,
								Integer.toString(row)
										+ EDynArray.VM
										+ table.getIDValueAt(row,
															ProcurementConfirmation.VEN_COL));
					}
				}
				int curr_row = table.getSelectedRow();
				int sel_ct = selected_rows.dcount();
				// With no highlighted row the first checked row stands in as the current row; with
				// neither there is nothing to act on.
				if (curr_row < 0) {
					if (sel_ct == 0) {
						EclipseOptionPane.showErrorMessage("f12", this,
								"No orders selected");
						return;
					} else {
						curr_row = Tools.uniInt(selected_rows.get(1, 1));
					}
				}
				// Only asked when other rows are checked; with no checked rows the highlighted row
				// alone is used and sel_ct stays 0.
				if (!Tools.uniBoolean(table.getIDValueAt(curr_row,
													ProcurementConfirmation.SEL_COL)) && sel_ct > 0) {
					int ret = EclipseOptionPane
							.showOptionDialog(
									"f6",
									this,
									"The current row is not included in the selected rows",
									this.getTitle(),
									EclipseOptionPane.QUESTION_MESSAGE,
									new String[] { "Include", "Abort" }, 0);
					if (ret != 0) {
						return;
					}
					selected_rows.set(
							-1,
							Integer.toString(curr_row)
									+ EDynArray.VM
									+ table.getIDValueAt(
															curr_row,
															ProcurementConfirmation.VEN_COL));
					sel_ct++;
				}
				// Several rows sharing one vendor use that vendor; when vendors differ the user
				// picks one, with the current row's vendor offered first. Example: rows with
				// vendors V1, V1, V2 set diff at the third row and open the prompt.
				if (sel_ct > 1) {
					boolean diff = false;
					String ven = selected_rows.get(1, 2).toString();
					for (int i = 2; i <= sel_ct; i++) {
						if (!selected_rows.get(i, 2).equals(ven)) {
							diff = true;
							break;
						}
					}
					if (diff) {
						InputField inp = new InputField("", verf_ven_sf, -1,
								false);
						inp.setValue(new EDynArray(table.getValueAtAbsolute(
								curr_row, ProcurementConfirmation.VEN_COL))
								.raise(2));
						inp.setPreferredWidth(15);
						EDynArray result = EclipseOptionPane.showInputDialog(
								"f1", this, "Procure From", inp, this
										.getTitle());
						if (result == null || result.equals("")) {
							return;
						}
						source = result.get(1).toString();
					} else {
						source = ven;
					}
				} else {
					source = table.getIDValueAt(curr_row,
												ProcurementConfirmation.VEN_COL);
				}
				// A vendor flagged in its ENTITY record for no purchase order entry stops the
				// whole update before anything is sent.
				EDynArray venRec = Tools.readRecord("ENTITY", source);
				if (venRec.get(23, 5).toBoolean()) {
					EclipseOptionPane.showErrorMessage("noVendorOE", this,
						"Selected Vendor is flagged for No Purchase Order Entry");
					return;
				}
				src_via = table
						.getIDValueAt(curr_row, ProcurementConfirmation.VIA_COL);
				boolean combine_all = false;
				boolean combine_oid = false;
				boolean combine_via = false;
				boolean mult_from = false;
				boolean mult_oid = false;
				boolean mult_via = false;
				// Combining is only offered for a single row: the scan marks other rows with the
				// same vendor (mult_from), and among those any with the same order (mult_oid) or a
				// different via (mult_via).
				if (sel_ct == 1) {
					String src_oid = table.getIDValueAt(curr_row,
															ProcurementConfirmation.OID_COL);
					for (int row = 0; row < row_ct; row++) {
						// not curr_row & matches ven
						if (row != curr_row
								&& table.getIDValueAt(row, ProcurementConfirmation.VEN_COL)
										.equals(source)) {
							mult_from = true;
							if (table.getIDValueAt(row,
													ProcurementConfirmation.OID_COL)
									.equals(src_oid)) {
								mult_oid = true;
							}
							if (!table
									.getIDValueAt(row,
													ProcurementConfirmation.VIA_COL)
									.equals(src_via)) {
								mult_via = true;
							}
						}
					}
					if (mult_from) {
						combine_all = EclipseOptionPane.showConfirmDialog(
								"f2", this, "Combine all items for vendor",
								this.getTitle(),
								EclipseOptionPane.YES_NO_OPTION,
								EclipseOptionPane.QUESTION_MESSAGE) == EclipseOptionPane.YES_OPTION;
						// When combined rows use other vias the user must accept the current row's
						// via; refusing cancels the update rather than procuring the row alone.
						if (combine_all && !src_via.equals("") && mult_via) {
							combine_via = EclipseOptionPane
									.showConfirmDialog(
											"f3",
											this,
											"Combine all items and use\n"
													+ src_via
													+ " as the via.",
											this.getTitle(),
											EclipseOptionPane.YES_NO_OPTION,
											EclipseOptionPane.QUESTION_MESSAGE) == EclipseOptionPane.YES_OPTION;
							if (!combine_via) {
								return;
							}
						}
					}
					// Combining by order is offered only when the vendor-wide combine was
					// declined.
					if (mult_oid && !combine_all) {
						combine_oid = EclipseOptionPane.showConfirmDialog(
								"f4", this, "Combine all items for order "
										+ src_oid, this.getTitle(),
								EclipseOptionPane.YES_NO_OPTION,
								EclipseOptionPane.QUESTION_MESSAGE) == EclipseOptionPane.YES_OPTION;
						if (combine_oid && !src_via.equals("") && mult_via) {
							combine_via = EclipseOptionPane
									.showConfirmDialog(
											"f5",
											this,
											"Combine all items and use\n"
													+ src_via
													+ " as the via.",
											this.getTitle(),
											EclipseOptionPane.YES_NO_OPTION,
											EclipseOptionPane.QUESTION_MESSAGE) == EclipseOptionPane.YES_OPTION;
							if (!combine_via) {
								return;
							}
						}
					}
				}
				// Rows go through the under-review product check before being added; a refused row
				// is left out while the others still go ahead.
				boolean has_ovrd_csts = false;
				if (sel_ct > 1) {
					for (int i = 1; i <= sel_ct; i++) {
						boolean continue_ok = checkReviewProducts(Tools.uniInt(
								selected_rows.get(i, 1)));
						if (continue_ok) {
							has_ovrd_csts |= addUpdateID(
									Tools.uniInt(selected_rows.get(i, 1)), upd_ids);
						}
					}
				} else if (combine_all) {
					// The vendor-wide pass also matches the current row, so it is included without
					// a separate step.
					for (int row = 0; row < row_ct; row++) {
						if (table.getIDValueAt(row,
												ProcurementConfirmation.VEN_COL).equals(source)) {
							boolean continue_ok = checkReviewProducts(row);
							if (continue_ok) {
								has_ovrd_csts |= addUpdateID(row, upd_ids);
							}
						}
					}
				} else if (combine_oid) {
					String src_oid = table.getIDValueAt(curr_row,
															ProcurementConfirmation.OID_COL);
					for (int row = 0; row < row_ct; row++) {
						if (table.getIDValueAt(row,
												ProcurementConfirmation.VEN_COL).equals(source)
								&& table.getIDValueAt(row,
														ProcurementConfirmation.OID_COL).equals(
														src_oid)) {
							boolean continue_ok = checkReviewProducts(row);
							if (continue_ok) {
								has_ovrd_csts |= addUpdateID(row, upd_ids);
							}
						}
					}
				} else {
					boolean continue_ok = checkReviewProducts(curr_row);
					if (continue_ok) {
						has_ovrd_csts |= addUpdateID(curr_row, upd_ids);
					}
				}
				// "P" means ask; the answer is stored as "1" or "0", so the question is asked at
				// most once while the pane stays open.
				if (has_ovrd_csts && copy_ovrd_csts.equals("P")) {
					int ret = EclipseOptionPane.showConfirmDialog("f11", this,
							"Copy overriden cost(s) to P/O", this.getTitle(),
							EclipseOptionPane.YES_NO_OPTION,
							EclipseOptionPane.QUESTION_MESSAGE);
					copy_ovrd_csts = (ret == EclipseOptionPane.YES_OPTION) ? "1"
							: "0";
				}
				// Adding to a P/O first asks the subroutine for candidate P/Os by the current
				// row's vendor and branch; the P/O request itself is built later in the loop once
				// one is chosen.
				if (add_to) {
					upd_value = table.getIDValueAt(curr_row,
							ProcurementConfirmation.VEN_COL)
							+ EDynArray.VM
							+ table.getIDValueAt(curr_row, ProcurementConfirmation.BR_COL);
					upd_type = GET_PO;
				} else {
					upd_value = buildCreatePOPasser(upd_ids, add_to, src_via,
							source, "");
				}
			}
			// Gathers the user's answers to actions the subroutine returns, and is sent back on
			// every repeat so they reach the subroutine.
			EDynArray respsList = new EDynArray();
			EclipseSubroutine subr = new EclipseSubroutine(
					"JAVA.PROCURE.EDIT.UPD", 5);
			boolean repeat;
			do {
				// An empty value means nothing is left to send, for example when the credit and
				// export checks removed every id in buildCreatePOPasser.
				if (upd_value.trim().length() == 0) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("updateValue: calling subroutine: " + subr + " , update type: "
							+ upd_type + ", update value: " + upd_value
							+ ", " + this);
				}
				repeat = false;
				subr.setArg(0, upd_type);
				subr.setArg(1, upd_value);
				subr.setArg(2, !stand_alone);
				subr.setArg(3, ""); // message
				subr.setArg(4, respsList.toString()); // response list
				subr.call();
				// The chosen P/O becomes the sixth part of a new CREATE_PO request and the loop
				// repeats to send it.
				if (upd_type.equals(GET_PO)) {
					EDynArray po_list = new EDynArray(subr.getArg(3));
					if (po_list.equals("")) {
						return;
					}
					EDynArray hdg = new EDynArray(
							"P/O #"
									+ EDynArray.VM
									+ "Br"
									+ EDynArray.VM
									+ "Order Date"
									+ EDynArray.VM
									+ "Order ID"
									+ EDynArray.VM + "Ship From");
					MenuTableDialog mt = new MenuTableDialog(this,
							"Select a P/O to add to", hdg, po_list.get(2),
							po_list.get(1));
					mt.showDialog();
					String src_oid = mt.getSelectedID();
					if (src_oid.equals("")) {
						return;
					}
					upd_type = CREATE_PO;
					upd_value = buildCreatePOPasser(upd_ids, true, src_via,
							source, src_oid);
					repeat = true;
				} else if (upd_type.equals(CREATE_PO)) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("updateValue: processing results: " + subr + " , update type: "
								+ upd_type + ", update value: " + upd_value
								+ ", " + this);
					}
					EDynArray result = new EDynArray(subr.getArg(3));
					// The result's first value is either &ERROR&, &ACTION& or the new P/O's order
					// ID, with the second value holding the error text, the product list or the
					// generation.
					if (result.get(1, 1).equals("&ERROR&")) {
						String errorString = "";
						if (result.get(1, 2).length() > 0) {
							errorString = "Error occured during P/O creation: "
									+ result.get(1, 2).toString();
							errorString = errorString.replace(',', '\u00FE');
						} else {
							errorString = "Error occured during P/O creation.";
						}
						EclipseOptionPane.showErrorMessage("f10", this,
								errorString, this.getTitle());
						return;
					} else if (result.get(1, 1).equals("&ACTION&")) {
						// For each listed product its actions are shown; their answers are
						// appended to that product's entry in respsList and the request is sent
						// again, repeating until no actions come back or the user aborts.
						EDynArray pnList = new EDynArray(result.get(1, 2)
								.toString());
						// The product list is stored only on the first round, so later rounds keep
						// the positions that answers were filed under.
						if (respsList.equalsString("")) {
							respsList.set(1, pnList.raise(1));
						}
						int pnCount = com.obnedor.Tools.dcount(pnList, '\u00FC');
						for (int pnPos = 1; pnPos <= pnCount; pnPos++) {
							EDynArray action = new EDynArray(result.get(1, 3,
									pnPos).toString()).raise(3);
							EDynArray resps = new EDynArray();
							boolean actAbort = ActionManager.displayActions(
									this, action, resps, true);
							if (actAbort) {
								return;
							}
							EDynArray resp = respsList.get(2, pnPos).raise(2);
							resp.append(1, resps.get(1));
							resp.append(2, resps.get(2));
							respsList.set(2, pnPos, resp.lower(2));
						}
						repeat = true;
					} else {
						String oid = result.get(1, 1).toString();
						int gen = result.get(1, 2).toInt();
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("updateValue: oid: " + oid + " , gen: " + gen);
						}
						// An empty order ID ends the loop without opening Order Entry or setting
						// the created flag.
						if (!oid.equals("")) {
							EDynArray costLdids = new EDynArray(result.get(1,
									3).toString());
							costLdids = new EDynArray(costLdids.raise(1));
							// The vendor matrix step runs for the lines the subroutine listed
							// before the new P/O opens in Order Entry as a modal dialog.
							CheckVendorMatrix(this, oid, gen, costLdids);
							OrderEntry oe = new OrderEntry("P", oid, false, Tools.uniInt(gen));
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("updateValue: order entry: " + oe);
							}
							EclipseWindowController.showDialog(this, oe, true, true);
							purch_order_created = true;
						}
					}
				} else if (upd_type.equals(UPD_FROM)) {
					// Only errors are reported for a vendor change; on success nothing is
					// refreshed here.
					EDynArray result = new EDynArray(subr.getArg(3));
					if (result.get(1, 1).equals("&ERROR&")) {
						String errorString = "";
						errorString = result.get(1, 2).toString();
						errorString = errorString.replace(',', '\u00FE');
						EclipseOptionPane.showErrorMessage("f10", this,
								errorString, this.getTitle());
					}
				}
			} while (repeat);
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine " +
				"JAVA.PROCURE.EDIT.UPD.", e);
			EclipseOptionPane.showErrorMessage("f10", this,
					"Error occured during the update.", this.getTitle());
		}
	}

	/**
	 * Example: a row with order 1234, ldids 5 and vendor V1 in branch 10 adds 1234~5~V1 and 10 as
	 * one new value of attribute 1. Returns the row's overridden-cost flag so callers can OR it
	 * across all rows.
	 */
	private boolean addUpdateID(int row, EDynArray upd_ids) {
		String id = table.getIDValueAt(row, ProcurementConfirmation.OID_COL)
				+ '~'
				+ table.getAdditionalData(LDIDS, row) + '~'
				+ table.getIDValueAt(row, ProcurementConfirmation.VEN_COL);
		String br = table.getIDValueAt(row,	ProcurementConfirmation.BR_COL);
		upd_ids.set(1, -1, id + EDynArray.SVM + br);
		return Tools.uniBoolean(table.getAdditionalData(OVRD_CSTS, row));
	}

	/**
	 * Returns true if users wants to continue.
	 */
	private boolean checkReviewProducts(int row) {
		// Every line in the row's list is checked, and one refusal for any line rejects the whole
		// row.
		String oid = table.getIDValueAt(row, ProcurementConfirmation.OID_COL);
		EDynArray ldid_list = table.getAdditionalData(LDIDS, row);
		// Every line ID in the row's list is checked.
		for (String ldid : ldid_list.toString().split("[\u00FB-\u00FE]")) {
			LedgerDetail ld_record = new LedgerDetail(oid, ldid);
			String pn = ld_record.getField(LedgerDetail.PRODUCT_ID);
			Product prd = new Product(pn);
			String prd_status = prd.getField(Product.STATUS);
			// An under-review product needs a user with OE.PRODUCT.USE.REVIEW; an empty user means
			// authorization was not given.
			if (prd_status.equals("5")) {// Under Review
				String prompt = "use an item under review";
				String user = OrderTools.isUserAuthorized(prompt,
						"OE.PRODUCT.USE.REVIEW", this, order);
				if (user.equals("")) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns an empty string if no ids are left to process.
	 * 
	 * @param ids
	 *            list of ids to process
	 */
	private String buildCreatePOPasser(EDynArray ids, boolean add_to,
			String via, String st_cn, String po_orn) {
		// Both checks remove failing ids from the caller's list before the request is built, so
		// the ids actually sent can be fewer than the rows chosen.
		EDynArray result = new EDynArray();
		if (check_credit) {
			checkCustomerCredit(ids);
		}
		checkExportOrders(ids);
		// When no ids remain the empty result makes updateValue beep and stop.
		if (ids.dcount(1) > 0) {
			result.set(1, ids);
			result.set(2, add_to);
			result.set(3, via);
			result.set(4, st_cn);
			result.set(5, copy_ovrd_csts);
			result.set(6, po_orn);
		}
		return result.toString();
	}

	/*
	 * Checks for vendor matrix for oid: order ID costLdids: list of ldids for
	 * which to make vendor matrix selection
	 */
	public static void CheckVendorMatrix(ContentPane parent, String oid,
			int gen, EDynArray costLdids) {
		// Nothing happens if the new order cannot be read; the order is unlocked straight away
		// because only its data is passed on.
		Ledger poOrder = Ledger.readLedger(parent, oid, false, new EDynArray());
		if (poOrder == null)
			return;
		poOrder.unlock();
		// Each line ID in attribute 1 is looked up for its product and ordered quantity, which are
		// passed to the vendor matrix action together with a "1".
		int costLdidsCnt = costLdids.dcount(1);
		for (int cnt = 0; cnt < costLdidsCnt; cnt++) {
			String ldid = costLdids.get(1, cnt + 1).toString();
			LedgerDetail ld = new LedgerDetail(oid, ldid);
			String pn = ld.getField(LedgerDetail.PRODUCT_ID);
			String qty = ld.getField(LedgerDetail.QTY_ORDERED);
			EDynArray data = new EDynArray(qty + EDynArray.FM + "1");
			OEActionManager.vendorMatrixSelectAction(parent, poOrder, ldid, pn,
					data, new EDynArray("POE_MATRIX"), new EDynArray());
		} // do next line item
	}

	/**
	 * Removes the ids for which the customer credit check does not allow
	 * procurement.
	 * 
	 * @param ids
	 *            list of ids to process
	 */
	private void checkCustomerCredit(EDynArray ids) {
		ProcurementCreditCheck credit_check = new ProcurementCreditCheck(this);
		int id_ct = ids.dcount(1);
		// Walking from the last id back to the first lets entries be removed without shifting the
		// ones still to be checked.
		for (int i = id_ct; i >= 1; i--) {
			// Subvalue 1 is the oid~ldids~vendor id and subvalue 2 the branch, in the layout
			// written by addUpdateID.
			String id = ids.toString(1, i, 1);
			String branch = ids.toString(1, i, 2);
			if (!credit_check.procurementAllowed(id, branch))
				ids.remove(1, i);
		}
	}

	/**
	 * Checks for export orders before allowing updates
	 * 
	 * @param ids
	 *            list of ids to process
	 */
	private void checkExportOrders(EDynArray ids) {
		ProcurementExportCheck export_check = new ProcurementExportCheck(this);
		int id_ct = ids.dcount(1);
		// Walks backwards for the same reason as checkCustomerCredit, removing each id the export
		// check refuses.
		for (int i = id_ct; i >= 1; i--) {
			String id = ids.toString(1, i, 1);
			String branch = ids.toString(1, i, 2);
			if (!export_check.procurementAllowed(id, branch))
				ids.remove(1, i);
		}
	}

	// =============== INIT METHOD ================

	public void initContent() {
		// Mode and created flag are set each time the content is built.
		stand_alone = order == null;
		purch_order_created = false;
		JPanel top_panel = new JPanel(new GridBagLayout());
		// Which branch field is built depends on PROCURE.QUEUE.T.ACCESS, checked so that superuser
		// status alone does not grant it.
		br_inp = Authorization.checkKeyWithoutSuperuser("PROCURE.QUEUE.T.ACCESS")
				? new BranchInputField("Branch", 10, 19, false, true) :
					new BranchInputField("Branch", 10, true, false);
		br_inp.setPreferredWidth(6);
		br_inp.setAsInitialIDField(true);
		if (order != null) {
			String inBranch = order.getField(Ledger.STOCK_BRANCH);
			br_inp.setValue(inBranch, inBranch);
		}
		sel_inp = new InputField("Sel_Items", new DataValidation(
				"All\u00FDPrinted\u00FDUnprinted"), -1, false);
		sel_inp.setValue("All");
		sel_inp.setPreferredWidth(8);
		buyer_inp = new InputField("Buyer", new Validation("S:VERF.USER.ID", ""),	-1, true);
		buyer_inp.setPreferredWidth(16);
		buyer_inp.setID(EclipseSession.getUserID());
		buyer_inp.setDisplayString(EclipseSession.getUserID() + " - "
				+ UserInformation.getField(Initials.NAME));
		// Editing any criteria field clears the table through inputValueChanged, so old rows never
		// show under new criteria.
		br_inp.addInputChangeListener(this); // field listeners
		sel_inp.addInputChangeListener(this);
		buyer_inp.addInputChangeListener(this);
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = new Insets(5, 5, 5, 0);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridy = 0; // row
		gc.gridx = GridBagConstraints.RELATIVE; // column
		gc.gridwidth = 1; // columns to span
		gc.gridheight = 1; // rows to span
		gc.weightx = 0.0; // in case container is resized
		gc.weighty = 0.0; // in case container is resized
		JLabel l = new JLabel("Branch");
		l.setDisplayedMnemonic('B');
		l.setLabelFor(br_inp);
		top_panel.add(l, gc); // Label
		gc.weightx = 0.33;
		gc.insets.right = 5;
		top_panel.add(br_inp, gc); // InputField
		gc.weightx = 0.0;
		gc.insets.right = 0;

		l = new JLabel("Selected Items");
		l.setDisplayedMnemonic('d');
		l.setLabelFor(sel_inp);
		top_panel.add(l, gc);
		gc.weightx = 0.33;
		gc.insets.right = 5;
		top_panel.add(sel_inp, gc);
		gc.weightx = 0.0;
		gc.insets.right = 0;

		l = new JLabel("Buyer ID");
		l.setDisplayedMnemonic('I');
		l.setLabelFor(buyer_inp);
		top_panel.add(l, gc);
		gc.weightx = 0.34;
		gc.insets.right = 5;
		top_panel.add(buyer_inp, gc);
		gc.weightx = 0.0;
		// Only stand-alone mode can search again by hand; in order mode the criteria are fixed.
		if (stand_alone) {
			EButton update = new EButton("Update", "Update");
			update.setDefaultCapable(false);
			update.setMnemonic('p');
			update.addActionListener(this);
			top_panel.add(update); // Button
		} else {
			br_inp.setEditable(false);
			sel_inp.setEditable(false);
			buyer_inp.setEditable(false);
		}
		verf_ven_sf = new Validation("S:VERF.VEN.SF.NODEL", "TENTITY;X;1;1");
		// Column positions must match SEL_COL, BR_COL, OID_COL, VEN_COL, VIA_COL and BL_COL;
		// moving a column without updating those constants makes the code read the wrong cells.
		EclipseTableColumn[] cols = new EclipseTableColumn[15];
		cols[0] = TableColumnFactory.createCheckBoxColumn(" ", true,
				3);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Priority", false,
				3);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Branch", false,
				3);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Order #", false,
				7);
		cols[4] = TableColumnFactory.createNumberColumn("Procure Qty", 0, 0,
				false, false, false, false, 8);
		cols[5] = TableColumnFactory.createReadOnlyColumn("UM", false,
				3);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Description", new DescRenderer(), false, 26);
		cols[7] = TableColumnFactory.createInputTableColumn("Procure From",
				this.new VendorValidation(), -1, false, false, 14);
		cols[8] = TableColumnFactory.createReadOnlyColumn("Via", false, 3);
		cols[9] = TableColumnFactory.createReadOnlyColumn("Buy Line", false,
				8);
		cols[10] = TableColumnFactory.createReadOnlyColumn("Contribution",
				false, 8);
		cols[11] = TableColumnFactory.createReadOnlyColumn("Vendor Sort By",
				false, 10);
		cols[12] = TableColumnFactory.createReadOnlyColumn("Line #", false,
				4);
		cols[13] = TableColumnFactory.createReadOnlyColumn("Order & Line #",
				false, 14);
		cols[14] = TableColumnFactory.createReadOnlyColumn("Product ID", false,
				8);
		// The Priority view shows the Via column but not Buy Line, and the Buy Line view shows Buy
		// Line and Contribution but not Priority or Via.
		TableView[] views = new TableView[2];
		views[0] = new TableView("Priority", new int[] { 0, 1, 2, 3, 4, 5, 6,
				7, 8 });
		views[1] = new TableView("Buy Line", new int[] { 0, 2, 3, 4, 5, 6, 7,
				9, 10 });
		DefaultViewManager vm = new DefaultViewManager(cols, views, this);
		view_menu = (EMenu) vm.getViewMenu("Change View");
		view_menu.getItem(0).setMnemonic('P');
		view_menu.getItem(1).setMnemonic('B');
		table = new EclipseTable(vm, false);
		foundItems = new ArrayList<EDynArray>();
		table.setVisibleRowCount(15); // Empty table displays 15 lines
		table.addTableInputChangeListener(this);
		table.setHelpID("procureTable");
		EMenuItem[] popup_items;
		boolean[] multi_sel_allowed;
		if (stand_alone) {
			popup_items = new EMenuItem[6];
			multi_sel_allowed = new boolean[6];
			popup_items[0] = new EMenuItem("View");
			popup_items[0].addActionListener(this);
			popup_items[0].setParentPane(this);
			popup_items[1] = new EMenuItem("Edit");
			popup_items[1].addActionListener(this);
			popup_items[1].setParentPane(this);
			popup_items[2] = new EMenuItem("Create P/O");
			popup_items[2].addActionListener(this);
			popup_items[2].setParentPane(this);
			popup_items[3] = new EMenuItem("Add to P/O");
			popup_items[3].addActionListener(this);
			popup_items[3].setParentPane(this);
			popup_items[4] = new EMenuItem("Select Items");
			popup_items[4].addActionListener(this);
			popup_items[4].setParentPane(this);
			popup_items[5] = new EMenuItem("Deselect Items");
			popup_items[5].addActionListener(this);
			popup_items[5].setParentPane(this);
			// Unlike enableMenus, this uses <=, so any level up to 1 loses both P/O items and any
			// level up to 2 loses Add to P/O.
			if ((Authorization.getLevel("PROCUREMENT.CONFIRM") <= 1)) {
				popup_items[2].setEnabled(false);
				popup_items[3].setEnabled(false);
			} else if ((Authorization.getLevel("PROCUREMENT.CONFIRM") <= 2)) {
				popup_items[3].setEnabled(false);
			}
			multi_sel_allowed[0] = false;
			multi_sel_allowed[1] = false;
			multi_sel_allowed[2] = false;
			multi_sel_allowed[3] = false;
			// Only selecting and deselecting act on many highlighted rows; the other commands work
			// on one row.
			multi_sel_allowed[4] = true;
			multi_sel_allowed[5] = true;
		} else {
			popup_items = new EMenuItem[2];
			multi_sel_allowed = new boolean[2];
			popup_items[0] = new EMenuItem("Create P/O");
			popup_items[0].addActionListener(this);
			popup_items[0].setParentPane(this);
			popup_items[1] = new EMenuItem("Add to P/O");
			popup_items[1].addActionListener(this);
			popup_items[1].setParentPane(this);
			// Order mode offers only the P/O commands, gated by the same levels as in stand-alone
			// mode.
			if ((Authorization.getLevel("PROCUREMENT.CONFIRM") <= 1)) {
				popup_items[0].setEnabled(false);
				popup_items[1].setEnabled(false);
			} else if ((Authorization.getLevel("PROCUREMENT.CONFIRM") <= 2)) {
				popup_items[1].setEnabled(false);
			}
			multi_sel_allowed[0] = false;
			multi_sel_allowed[1] = false;
		}
		table.setPopupMenuItems(popup_items, multi_sel_allowed);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// rowAtPoint gives -1 when the click is below the last row, so such clicks are
					// ignored.
					int row = table.rowAtPoint(e.getPoint());
					if (row >= 0) {
						viewItem(true, row);
					}
				}
			}
		});
		setLayout(new BorderLayout());
		add(top_panel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", new JLabel(""), 0.9);
		bar.add("", table.getLineInfoComponent(), 0.1); // LineInfo component
		add(bar, BorderLayout.SOUTH);

		// Created last so every field the search and its listener use already exists; getInitData
		// then supplies the sort option and the override-cost setting.
		searchDialog = new SearchItemDialog(this, "Procurement Confirmation Queue", "Selecting items ....", 30);
		searchDialog.addSearchListener(this);
		getInitData();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("action performed: cmd: " + cmd + ", event: " + e + ", " + this);
		// The command is the menu or button text, so each branch is chosen by the exact item
		// label.
		if (cmd.equals("Update")) {
			getData();
		} else if (cmd.equals("Priority Color Maintenance")) {
			EclipseWindowController.showDialog(this,
					new ProcurementPriorityColorMaint(), true);
		} else if (cmd.equals("Set Preferred Search Length")) {
			if(searchDialog != null) {
				searchDialog.setPreferedSearchLength(this, true);
			}
		} else if (cmd.equals("View") || cmd.equals("Edit")) {
			int row = table.getSelectedRow();
			if (row < 0) {
				EclipseOptionPane.showErrorMessage("f9", this,
						"No order selected to " + cmd.toLowerCase(),
						this.getTitle());
			} else {
				// The first letter tells View from Edit, so only View opens read-only.
				viewItem(cmd.charAt(0) == 'V', row);
			}
		} else if (cmd.equals("Print")) { // File Menu
			printIt(true); // true = send direct to printer
		} else if (cmd.equals("Hold")) {
			printIt(false);
		} else if (cmd.equals("Select Criteria")) { // Selection Menu
			doSelection();
		} else if (cmd.equals("Clear Selection")) {
			clearSelection();
		} else if (cmd.equals("Add to P/O")) { // Line Items
			// Both P/O commands search again afterwards, without the no-items dialog, so rows
			// already procured drop out of the queue.
			updateValue(CREATE_PO, "1");
			getData(false);
		} else if (cmd.equals("Create P/O")) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("creating new PO: " + this);
			updateValue(CREATE_PO, "");
			getData(false);
		} else if (cmd.equals("Exit")) { // File Menu
			closeWindow();
		} else if (cmd.equals("Select Items")) { // Line Items Menu
			toggleSelectedItems(true);
		} else if (cmd.equals("Deselect Items")) {
			toggleSelectedItems(false);
		}
	}

	private void viewItem(boolean viewOnly, int row) {
		String oid = table.getIDValueAt(row, ProcurementConfirmation.OID_COL);
		String gen = table.getAdditionalData(GEN, row).toString();
		String pn = table.getAdditionalData(PRD_NUM, row).toString();
		// The item is given as order ID, generation and product number joined by dots, e.g.
		// 1234.1.ABC.
		String itemToView = oid + '.' + gen + '.' + pn;
		Tools.viewEditString(this, itemToView, viewOnly);
	}

	/***************** TOGGLE COMBINED ITEMS METHODS *******************/
	protected void toggleSelectedItems(boolean toggle_on) {
		// Sets the checkbox on highlighted rows only; "" clears it, matching the values that
		// refreshSelection writes.
		int[] rows = table.getSelectedRows();
		String toggle_val = toggle_on ? "1" : "";
		for (int i = 0; i < rows.length; i++) {
			table.setValueAtAbsolute(toggle_val, rows[i], SEL_COL, false);
		}
	}

	public void inputValueChanged(InputChangeEvent e) {
		// Any change to branch, selected items or buyer empties the table until the user presses
		// Update.
		table.clearTable();
	}

	public void inputValueChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		// Only the Procure From column triggers an update; the request holds the order ID, the
		// row's line IDs, the new vendor and the old vendor in that order.
		if (e.getColumn() == ProcurementConfirmation.VEN_COL) { // procurement source changed
			String old_ven = e.getOldID();
			String new_ven = e.getNewID();
			String ldid = table.getAdditionalData(LDIDS, row).toString();
			// upd_value = oid, ldid, new source, old source
			EDynArray upd_value = new EDynArray();
			upd_value.set(1, table.getIDValueAt(row, ProcurementConfirmation.OID_COL));
			upd_value.set(2, ldid);
			upd_value.set(3, new_ven);
			upd_value.set(4, old_ven);
			updateValue(UPD_FROM, upd_value.toString());
		}
	}

	// =============== INIT DATA, COMBINED FIELDS =====================

	/**
	 * Initializes fields on the frame.
	 */
	protected void getInitData() {
		try {
			// If the call fails, copy_ovrd_csts and sort_opt keep their previous values and the
			// error is only logged.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROCURE.EDIT.INIT", 2);
			subr.call();
			copy_ovrd_csts = subr.getArg(0).toString();
			sort_opt = subr.getArg(1).toString();
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine "
				+ "JAVA.PROCURE.EDIT.INIT.", e);
		}
	}

	/***************** PRINTING METHODS *******************/
	protected void printIt(boolean to_printer) {
		EDynArray pq_ids = new EDynArray();
		int ct = table.getRowCount();
		// Every row is sent, checked or not, in the oid~ldids~vendor layout without the branch.
		for (int i = 0; i < ct; i++) {
			String id = table.getIDValueAt(i, ProcurementConfirmation.OID_COL) + '~'
					+ table.getAdditionalData(LDIDS, i) + '~'
					+ table.getIDValueAt(i, ProcurementConfirmation.VEN_COL);
			pq_ids.set(1, -1, id);
		}
		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROCURE.EDIT.PRINT", 4);
			subr.setArg(0, pq_ids);
			subr.setArg(1, br_inp.getDisplayString());
			subr.setArg(2, to_printer ? "1" : "");
			subr.call();
			// Hold only runs the subroutine; with the printer option a returned DOC# id has its
			// prefix stripped and is printed to the location from the session's common data.
			if (to_printer) {
				String doc_id = subr.getArg(3);
				if (doc_id.startsWith("DOC#")) {
					doc_id = doc_id.substring(4);
					String location = Common.getField(60);
					ReportPrintJob print_job = new ReportPrintJob(doc_id);
					print_job.print(this, "", location, 1, -1, "", "1");
				}
			}
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine JAVA.PROCURE.EDIT.PRINT.", e);
		}
	}

	/***************** SELECTION METHODS ********************/
	private InputField bline_sel_inp, bgrp_sel_inp, psrc_sel_inp, via_sel_inp;
	/**
	 * Four attributes, buy line, buy group, procure source and ship via, kept between uses of the
	 * selection dialog so it reopens with the last values.
	 */
	private EDynArray selection_criteria;
	private EDynArray filteredData;
	/**
	 * Built in getData and reused in searchEnded for the sort call.
	 */
	private EDynArray selectCriteria;

	// selection criteria data = buy line~buy group~pro src~
	// via
	protected void doSelection() {
		if (selection_criteria == null) {
			selection_criteria = new EDynArray();
		}
		// The fields are made once and reused; the procure source field shares verf_ven_sf, so it
		// follows the branches of the last search.
		if (bline_sel_inp == null) {
			bline_sel_inp = new InputField("", new Validation("BUY.LINE_BUYLINE.MAINT,1",""), -1, true);
			bgrp_sel_inp = new InputField("", new Validation("PRICE-GRP,1",""), -1, true);
			psrc_sel_inp = new InputField("", verf_ven_sf, -1, true);
			via_sel_inp = new InputField("", new ControlValidation("SHIP.VIAS"), -1, true);
			bline_sel_inp.setPreferredWidth(15);
		}
		InputPanel p = new InputPanel();
		p.add(new JLabel("Buy Line"), bline_sel_inp);
		p.add(new JLabel("Buy Group"), bgrp_sel_inp);
		p.add(new JLabel("Procure Source"), psrc_sel_inp);
		p.add(new JLabel("Ship Via"), via_sel_inp);
		bline_sel_inp.setValue(new EDynArray(Tools.raise(selection_criteria.get(1))));
		bgrp_sel_inp.setValue(new EDynArray(Tools.raise(selection_criteria.get(2))));
		psrc_sel_inp.setValue(new EDynArray(Tools.raise(selection_criteria.get(3))));
		via_sel_inp.setValue(new EDynArray(Tools.raise(selection_criteria.get(4))));
		int ret = EclipseOptionPane.showConfirmDialog("f8", this, p,
				"Procurement Confirmation Selection Criteria",
				EclipseOptionPane.OK_CANCEL_OPTION);
		// Cancel leaves the stored criteria and the checkboxes unchanged.
		if (ret == EclipseOptionPane.OK_OPTION) {
			selection_criteria.set(1, Tools.lower(bline_sel_inp.getValue()));
			selection_criteria.set(2, Tools.lower(bgrp_sel_inp.getValue()));
			selection_criteria.set(3, Tools.lower(psrc_sel_inp.getValue()));
			selection_criteria.set(4, Tools.lower(via_sel_inp.getValue()));
			refreshSelection();
		}
	}

	private void clearSelection() {
		int ct = table.getRowCount();
		// The stored criteria are reset inside the row loop, so with an empty table they are kept.
		for (int row = 0; row < ct; row++) {
			table.setValueAtAbsolute("", row, SEL_COL, false);
			if (selection_criteria != null) {
				selection_criteria.setValue("");
			}
		}
	}

	private void refreshSelection() {
		int ct = table.getRowCount();
		// Returns when nothing has been chosen or the table is empty, so rows are never checked
		// without criteria.
		if (selection_criteria == null || ct == 0) {
			return;
		}
		// Only the first value of each criterion is compared.
		String bline = selection_criteria.get(1, 1).toString();
		String bgrp = selection_criteria.get(2, 1).toString();
		String src = selection_criteria.get(3, 1).toString();
		String via = selection_criteria.get(4, 1).toString();
		// The via criterion is cut to three characters before comparing it with the Via column.
		if (via.length() > 3) {
			via = via.substring(0, 3);
		}
		// A row is checked only when it matches every non-empty criterion. Example: buy line ABC
		// with the rest empty checks rows whose Buy Line is ABC and clears all others.
		for (int row = 0; row < ct; row++) {
			String sel_value = "1";
			if (!bline.equals("")
					&& !table.getIDValueAt(row, ProcurementConfirmation.BL_COL).equals(bline)) {
				sel_value = "";
			}
			if (!bgrp.equals("")
					&& !table.getAdditionalData(BUY_GRPS, row).equals(bgrp)) {
				sel_value = "";
			}
			if (!src.equals("")
					&& !table.getIDValueAt(row, ProcurementConfirmation.VEN_COL).equals(src)) { // handles
																						// mult
																						// sources
				sel_value = "";
			}
			if (!via.equals("")
					&& !table.getIDValueAt(row, ProcurementConfirmation.VIA_COL).equals(via)) {
				sel_value = "";
			}
			// With every criterion empty, each row is unchecked rather than checked.
			if (bline.equals("") && bgrp.equals("") && src.equals("")
					&& via.equals("")) {
				sel_value = "";
			}
			table.setIDValueAt(sel_value, row, SEL_COL, false);
		}
	}

	// =============== INSTANCE VARIABLES ================

	private boolean stand_alone;
	private EclipseTable table;
	private Ledger order;
	private BranchInputField br_inp;
	private InputField sel_inp, buyer_inp;
	private Validation verf_ven_sf;
	private EMenu view_menu;
	private WidgetParameters param;
	/**
	 * Set by getData from its argument and read in searchEnded to decide whether to show the
	 * no-items dialog.
	 */
	private boolean disp_no_items_found;

	/**
	 * Read by getInitData and passed as position 5 of the search criteria.
	 */
	private String sort_opt;

	/**
	 * Collects ids from itemFound during a search; cleared by getData and read by searchEnded.
	 */
	private ArrayList<EDynArray> foundItems;

	/**
	 * Column indexes used for cell reads and writes; they follow the order of the column array in
	 * initContent.
	 */
	private static final int SEL_COL = 0;
	private static final int BR_COL = 2;
	private static final int OID_COL = 3;
	private static final int VEN_COL = 7;
	private static final int VIA_COL = 8;
	private static final int BL_COL = 9;

	/**
	 * Keys under which searchEnded stores extra row data; they must match the order of addlKeys
	 * there.
	 */
	private static final String LDIDS = "ldids";
	private static final String BUY_GRPS = "buy_groups";
	private static final String OVRD_CSTS = "ovrd_csts";
	private static final String COLORS = "colors";
	private static final String PRD_NUM = "pn";
	private static final String GEN = "gen";

	/**
	 * Update types sent as the first argument to JAVA.PROCURE.EDIT.UPD.
	 */
	private static final String UPD_FROM = "UPD.FROM";
	private static final String CREATE_PO = "CREATE.PO";
	private static final String GET_PO = "GET.PO";

	/**
	 * Set by getInitData; "P" makes updateValue ask once, after which it holds "1" or "0" and is
	 * sent in each P/O request.
	 */
	private String copy_ovrd_csts;
	private EMenu line_item_menu;
	private boolean check_credit;
	private boolean purch_order_created;
	private SearchItemDialog searchDialog;

	public class VendorValidation extends Validation {
		public VendorValidation() {
			super("S:VERF.VEN.SF.NODEL", "TENTITY;X;1;1");
		}

		public int validate(InputField field, Object word, boolean help,
				String validation_mode) {
			// The validation is rebuilt on every check using the selected row's third field, so
			// vendors are validated against that row's branch.
			String validationString = "S:VERF.VEN.SF.NODEL,"
					+ table.getData().get(table.getSelectedRow() + 1, 3).toString();
			setValidationString(validationString);
			return super.validate(field, word, help, validation_mode);
		}
	}

	/**
	 * Renders the description column.
	 */
	private static class DescRenderer extends DefaultTableCellRenderer implements EclipseCellRenderer {
		private JPanel comp;
		private JLabel star, desc;

		/**
		 * The renderer itself serves as the description label, with a star label before it in one
		 * panel that is returned for every cell.
		 */
		public DescRenderer() {
			star = new JLabel();
			star.setOpaque(true);
			star.setBorder(null);
			desc = this;
			desc.setBorder(null);
			comp = new JPanel(new GridBagLayout());
			comp.setOpaque(true);
			GridBagConstraints gc = new GridBagConstraints();
			gc.anchor = GridBagConstraints.WEST;
			gc.fill = GridBagConstraints.BOTH;
			gc.gridx = GridBagConstraints.RELATIVE;
			comp.add(star, gc);
			gc.weightx = 1.0;
			comp.add(desc, gc);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			EDynArray table_value = new EDynArray(value);
			// The cell value holds a flag and the description as its first two subvalues; a true
			// flag shows the star.
			if (Tools.uniBoolean(table_value.get(1, 1, 1))) {
				star.setText(" * ");
			} else {
				star.setText("");
			}
			desc.setText(table_value.get(1, 1, 2).toString());
			java.awt.Color row_color;
			java.awt.Color bg_color;
			java.awt.Color fg_color;
			if (table instanceof EclipseTable) {
				row_color = ((EclipseTable) table).getRowColor(row);
			} else {
				row_color = table.getBackground();
			}
			// A selected cell with focus keeps the row color, so only selected cells without focus
			// get the table's selection colors.
			if (isSelected) {
				if (hasFocus) {
					bg_color = row_color;
					fg_color = table.getForeground();
				} else {
					bg_color = table.getSelectionBackground();
					fg_color = table.getSelectionForeground();
				}
			} else {
				bg_color = row_color;
				fg_color = table.getForeground();
			}

			if (hasFocus) {
				comp.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				comp.setBorder(noFocusBorder);
			}
			// The star is red, or white on a red background so it stays visible.
			if (bg_color.equals(java.awt.Color.red)) {
				star.setForeground(java.awt.Color.white);
			} else
				star.setForeground(java.awt.Color.red);
			star.setBackground(bg_color);
			desc.setForeground(fg_color);
			desc.setBackground(bg_color);
			comp.setBackground(bg_color);
			return (comp);
		}

		@Override public String getDisplayValue(Object src) {
			return(src.toString());
		}
	}

	/**
	 * Used in the debug log lines of updateValue and actionPerformed to tell panes apart.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(128);
		sb.append(this.getClass().getName() + "( " + System.identityHashCode(this) + " ): ");
		sb.append(", purchase order created( " + purch_order_created + " )");
		return (sb.toString());
	}

	void loadWidgetData() {
		if (param.getNonNullParamValue("display branch").equalsIgnoreCase("ALL")) {
			br_inp.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		} else {
			br_inp.setSelectedBranches(new EDynArray(param
					.getNonNullParamValue("branch").replace(',',
							'\u00FD')));
		}
		sel_inp.setValue(param.getNonNullParamValue("selected items"));
		buyer_inp.setValue(param.getNonNullParamValue("buyer id"));
	}

	@Override
	public void itemFound(Object source, String id, String data) {
		// Only the id is kept; the data argument is not used.
		EDynArray temp = new EDynArray(id);
		foundItems.add(temp);
	}

	@Override
	public void searchEnded(Object source) {
		// Copies the ids into a one-based array for the sort subroutine, which also receives the
		// search criteria.
		filteredData = new EDynArray();
		int itemCounts = foundItems.size();
		for (int itemIndex = 0; itemIndex < itemCounts; itemIndex++) {
			filteredData.set(itemIndex + 1, foundItems.get(itemIndex));
		}
		
		//Calling the sort subroutine
		EclipseSubroutine queuesortpcq = new EclipseSubroutine("QUEUE.SORT.PCQ", 3);
		queuesortpcq.setArg(0, filteredData);
		queuesortpcq.setArg(1, selectCriteria);
		try {
			queuesortpcq.call();
		} catch (SessionException e) {
			// A failed sort is only printed, and the table is filled from whatever the third
			// argument then holds.
			e.printStackTrace();
		}
		EDynArray sortedData = new EDynArray (queuesortpcq.getArg(2));
		
		EDynArray tableData = new EDynArray();
		EDynArray[] addlTableData = new EDynArray[8];
		for (int i = 0; i < 8; i++) {
			addlTableData[i] = new EDynArray();
		}
		
		ArrayList<Color> rowColors = new ArrayList<Color>(itemCounts);
		boolean allWhiteRows = true;

		Hashtable<String, java.awt.Color> colorsHash = null;
		// Each sorted record has the row's cells as value 1 and its extra data as value 2; both
		// are raised so their parts can be read by position.
		for(int itemIndex = 1; itemIndex <= itemCounts; itemIndex++) {
			
			EDynArray rowData = sortedData.get(itemIndex,1).raise(1);	
			EDynArray addlRowData = sortedData.get(itemIndex,2).raise(1);
			
			String colorString = addlRowData.toString(1, 5);
			
			Color color = null;
			// Colors are cached by their string so each distinct value makes one Color, and only
			// new colors update allWhiteRows. Example: 16777215 gives 255,255,255 and keeps it
			// true; 16711680 gives 255,0,0 and makes it false.
			if(colorString != null && !colorString.isEmpty()) {
				if(colorsHash == null) {
					colorsHash = new Hashtable<String, java.awt.Color>();
				}
				color = colorsHash.get(colorString);
				if(color == null) {
					color = new java.awt.Color(Tools.uniInt(colorString));
					colorsHash.put(colorString, color);
					allWhiteRows &= (color.getRed() == 255);
					allWhiteRows &= (color.getGreen() == 255);
					allWhiteRows &= (color.getBlue() == 255);
				}
			}
			
			// Slot 0 keeps the whole extra record, and slots 1 to 7 take values 1 to 7 under the
			// keys listed in addlKeys.
			tableData.set(itemIndex, rowData);
			addlTableData[0].set(itemIndex, addlRowData);
			for(int i = 1; i < 8; i++) {
				addlTableData[i].set(itemIndex, addlRowData.get(1,i));
			}
			
			// Rows without a color add null so the list stays aligned with the table rows.
			rowColors.add(color);
		}
		
		String[] addlKeys = {
				"ADDL_DATA"
				, LDIDS
				, BUY_GRPS
				, OVRD_CSTS
				, "OID"
				, COLORS
				, PRD_NUM
				, GEN
		};
		table.setData(tableData, true, addlKeys, addlTableData);
		// Row colors are applied only when some color is not pure white.
		if(!allWhiteRows) {
			table.setRowColors(rowColors);
		}
		
		int row_ct = table.getRowCount();
		// An empty result disables the menus; stand-alone mode returns focus to the branch field
		// so the user can search again, while order mode closes the pane.
		if (row_ct == 0) {
			enableMenus(false);
			if(disp_no_items_found) {
				EclipseOptionPane.showErrorMessage("f13", this, "        No Items Found      ", this.getTitle());
			}
			if(stand_alone) {
				br_inp.requestFocus();
			} else {
				closeWindow();
			}
		} else {
			// The column is found by its heading, so the first row's Procure From cell gets focus
			// in both views.
			int col = this.table.getColumnModel().getColumnIndex("Procure From");
			table.selectCellAt(0, col);
			table.requestFocus();
		}
	}
	
	private final static Logger LOGGER = Logger.getLogger(ProcurementConfirmation.class);
}
