package com.obnedor.orderentry;
import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.email.EmailSetup;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.Entity;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Date;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OEStatus extends OETabPanel implements EditabilityVerifier, ListSelectionListener, ActionListener, TableInputChangeListener {

	private int lead_time = 0;
	private boolean first_pass = true;
	private boolean post_entry = false;
	private EDynArray mirror_req_dates;
	private int today;
	private int initial_gen;
	private boolean has_been_visited;
	private BRShipViaValidation ship_via_validation;
	protected boolean update_required;
	private RouteValidation routeValidation;
	private boolean recvGenOnly = false;
	private boolean resortTable = false;
	private boolean requiredDateError = false;
	private boolean isUserAllowedToCancelJMOrders = false;

	private static final String CLASS_NAME = OEStatus.class.getName();
	private static final Logger LOGGER = Logger.getLogger(OEStatus.CLASS_NAME);

	/** Serial version identifier */
	private static final long serialVersionUID = 1L;

	private static final int PRICE_BR_COL = 0;
	private static final int SHIP_BR_COL = 1;
	private static final int STATUS_COL = 2;
	private static final int PRINT_COL = 3;
	private static final int SHIP_DT_COL = 4;
	private static final int SHIP_VIA_COL = 5;
	private static final int REQ_DT_COL = 6;
	private static final int COMP_DT_COL = 7;
	private static final int DELIV_TM_COL = 8;
	private static final int ACTUAL_TM_COL = 9;
	private static final int ROUTE_TYPE_COL = 10;
	private static final int RETURNED_COL = 11;
	private static final int EARL_TIME_COL = 12;
	private static final int LAST_TIME_COL = 13;

	private EMenuItem dtsMenu;
	private EMenuItem expediteViaMenu;
	private EMenuItem popupExpediteViaMenu;
	private EMenuItem delSched;
	private EMenuItem all_avail;
	private EMenuItem all_complete;
	private EMenuItem shp_menu;
	private EMenuItem cross_dock;

	private int selectedGen = 0;
	private int inProcEditLvl;
	private OrderEntry order_entry;
	private Ledger order;
	private LedgerGen ledger_gen;
	private EclipseTable table;
	private EMenu[] menus;

	private EMenuItem procure;
	private EMenuItem procure_confirm;
	private EMenuItem eliteExtraMenu;

	private DefaultViewManager view_manager;
	private String mode;

	public OEStatus(OrderEntry parent, String mode) {
		super(parent);
		this.order_entry = parent;
		this.mode = mode;
		this.setName("OEStatus");
		initComponents();
		this.createMenus();
		// Today is fixed when the panel is built and is not refreshed if the session spans
		// midnight.
		today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		inProcEditLvl = Authorization.getLevel("WHSE.INPROCESS.EDIT");
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		return menus;
	}

	public void orderLoaded(LedgerGen ledger_gen) {
		order = order_entry.getLedger();
		this.ledger_gen = ledger_gen;
		has_been_visited = false;
		first_pass = true;
		if (order.getField(Ledger.ORDER_STATUS).equals("E"))
			post_entry = true;
		if (table != null)
			table.requestFocus();
		if (order != null && order.getMode().equals("T"))
			recvGenOnly = OEActionManager.isReceivingGenOnly(order);

		if (order.isJobMgmt())
			isUserAllowedToCancelJMOrders = OrderTools.isUserAllowedEditJMOrder(order, order_entry);
	}

	public void orderUpdated() {
		if (table != null)
			table.requestFocus();
	}

	public void setUpdateRequired(boolean req) {
		update_required = req;
	}

	public boolean hasBeenVisited() {
		return has_been_visited;
	}

	protected EDynArray getFaxData() {
		EDynArray fax_data = new EDynArray("");
		FaxOptions op;
		int gen = 0;
		for (int i = 0; i < table.getRowCount(); i++) {
			EDynArray fax_message;
			// Only rows whose print column is F get a fax dialog; the result is stored under that
			// row's gen.
			if (table.getIDValueAt(i, PRINT_COL).equals("F")) {
				gen = getGen(i);
				String st_cn = order.getField(Ledger.DOLLAR_ENTITY, gen);
				String control_id = "FAX.DEFAULT.MSG" + ":" + EclipseSession.getUserID();
				fax_message = Tools.readControlRecord(control_id);
				if (fax_message == null)
					fax_message = new EDynArray("");
				else
					fax_message = new EDynArray(fax_message.toString().replace('ý', 'ü'));
				op = new FaxOptions();
				op.setField(2, st_cn);
				// Uses only the first phone number of the gen.
				op.setField(1, order.getEField(Ledger.PHONE_NO, gen).get(1, 1, 2));
				op.setField(4, order.getField(Ledger.ORDERED_BY, gen));
				op.setField(5, fax_message);
				ReportPrintOptions rop = new ReportPrintOptions();
				rop.setFaxOptions(op);
				FaxMemoSetup fax = new FaxMemoSetup(rop, false, true);
				EclipseWindowController.showDialog(order_entry, fax, true);
				fax_data.set(gen, fax.getDRPT().get(29));
			}
		}
		return fax_data;
	}

	protected EDynArray getEmailData() {
		EDynArray data = new EDynArray("");
		String subject;
		for (int i = 0; i < table.getRowCount(); i++) {
			// Rows with print code A open an email dialog; data is kept only when the dialog
			// returns "save".
			if (table.getIDValueAt(i, PRINT_COL).equals("A")) {
				int gen = getGen(i);
				subject = getEmailSubject(gen);
				EDynArray passer = new EDynArray();
				passer.set(5, subject);
				passer.set(17, subject);
				passer.set(10, "1");
				passer.set(11, "1");
				EmailSetup dialog = new EmailSetup(new EDynArray(), passer, false);
				String result = EclipseWindowController.showDialog(order_entry, dialog, true);
				if (result.equals("save"))
					data.set(gen, Tools.lower(dialog.getPasserData()));
			}
		}
		return data;
	}

	protected String getEmailSubject(int gen) {
		String subject;
		String status = order.getField(Ledger.ORDER_STATUS, gen);
		// An empty status becomes a blank and falls to the default subject.
		char stat = (status.equals("")) ? ' ' : status.charAt(0);
		switch (stat) {
            case 'B':
                subject = "Bid";
                break;
            case 'T':
                subject = "Picking Ticket";
                break;
            case 'O':
                subject = "Shipping Order";
                break;
            case 'I':
                subject = "Invoice";
                break;
            case 'Y':
                subject = "Direct Shipment P/O";
                break;
            default:
                subject = "Acknowledgement";
                break;
		}
		// For example, an invoiced gen of order 1234 gives "Invoice 1234".
		subject += " " + order.getID();
		return subject;
	}

	@Override
	public boolean windowCloseAllowed() {
		if (!isRequiredDateOk())
			return false;

		// Only sales orders whose tab was shown get the full pass, status check, ship via check
		// and exit trigger.
		if (order.getMode().equals("S") && has_been_visited) {
			if (update_required) {
				// A gen of -1 appears to apply the update to the whole order rather than one gen.
				updateValue("FULL.PASS", "1", -1);
				update_required = false;
			}
			checkExitStatusOK(false);
			if (!isShipViaOk())
				return false;
			checkOEExitTrigger();
		}

		int rows = table.getRowCount();
		boolean earl_time;
		boolean last_time;
		for (int row = 0; row < rows; row++) {
			// A row is rejected when exactly one of Earliest Time and Latest Time is filled; both
			// empty or both filled pass.
			earl_time = !(table.getIDValueAt(row, EARL_TIME_COL).equals("")) && (table.getIDValueAt(row, LAST_TIME_COL).equals(""));
			last_time = !(table.getIDValueAt(row, LAST_TIME_COL).equals("")) && (table.getIDValueAt(row, EARL_TIME_COL).equals(""));

			if (earl_time || last_time) {
				EclipseOptionPane.showErrorMessage("Erlier/Latest populate error", order_entry, "If either Earliest Time or Latest Time are populated, then both fields must be entered.\nYou can leave both fields blank, if needed.");
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isLeavingTabAllowedImpl() {

		// are we currently editing a cell in our table?
		if (table.isEditing()) {
			// stop editing and stay on the tab for now
			table.stopEditing();
			return false;
		}

		// dismiss any open menus
		MenuSelectionManager.defaultManager().clearSelectedPath();

		return isLeavingTabAllowedLocImpl();
	}

	@Override
	protected boolean checkRequiredFieldsByRule() {
		return order_entry.checkRequiredFieldsByRule(this);
	}

	private boolean isLeavingTabAllowedLocImpl() {

		// With no order loaded there is nothing to validate, so leaving is always allowed.
		if (order == null)
			return true;
		if (order_entry.getLedger() == null)
			return true;
		boolean leave_ok = true;
		if (!order.isViewOnly()) {
			if (order.isNewItem() && order.getMode().equals("S")) {
				// For new sales orders, gens flagged in mirror_req_dates get their order date
				// copied from the ship date, plus lead_time when positive.
				EDynArray shp_dts = order.getAllGensEField(Ledger.SHIP_DATE);
				EDynArray ord_dts = order.getAllGensEField(Ledger.ORDER_DATE);
				int ct = ord_dts.dcount(1);
				int new_dt;
				boolean changed = false;
				for (int i = 1; i <= ct; i++) {
					if (Tools.uniBoolean(mirror_req_dates.get(1, i, 2))) {
						if (lead_time > 0) {
							// Dates are integers in the session date format, so a lead time of 3
							// adds 3 to the ship date value.
							new_dt = Tools.uniInt(shp_dts.get(1, i)) + lead_time;
							ord_dts.set(1, i, Integer.toString(new_dt));
						} else
							ord_dts.set(1, i, shp_dts.get(1, i));
						changed = true;
					}
				}
				// One batched update covers all gens, and only when a date was changed.
				if (changed)
					updateValue("ALL.ORD.DTS", ord_dts.toString(), -1);
			}
			if (order.getMode().equals("S") && !isShipViaOk())
				return false;

		}
		// Listeners are told about the change only when the gen switched.
		if (checkExitStatusOK(true))
			order.fireChangeEvent();
		if (leave_ok)
			checkOEExitTrigger();
		// After leaving a cancelled order or one without an entity, the display moves to the gen
		// from getNextShipDate; a gen of 0 or less leaves the ledger gen unchanged.
		if (order.getField(Ledger.ORDER_STATUS).equals("X") || order.getField(Ledger.DOLLAR_ENTITY).equals("")) {

			int gen = OrderTools.getNextShipDate(order);
			order_entry.displayStatusBar(gen);
			order_entry.setActiveID("ORDER_GEN", "" + gen);
			if (gen > 0)
				order.setGen(gen);
		}
		if (leave_ok)
			order.setSvGen(0);
		return leave_ok;
	}

	private boolean isShipViaOk() {
		// checkVias returns the table row of a gen that needs a ship via, or a negative value when
		// none does.
		int gen_ln = checkVias();
		if (gen_ln >= 0) {
			if (table.getIDValueAt(gen_ln, SHIP_VIA_COL).equals("")) {
				// Shows view 0 so the ship via column is visible before the cell is selected.
				view_manager.setView(0);
				EclipseOptionPane.showErrorMessage("Ship Via Error", order_entry, "Ship via must be entered!");
				table.requestFocus();
				table.selectCellAt(gen_ln, SHIP_VIA_COL);
				return false;
			}
		}
		return true;
	}

	private boolean isRequiredDateOk() {
		if (!order.getMode().equals("S"))
			return true;

		if (order.hasDirect() && order.isJobMgmt())
			return true;

		EDynArray batch_nos = order.getAllGensEField(Ledger.BATCH);
		EDynArray statuses = order.getAllGensEField(Ledger.ORDER_STATUS);
		EDynArray reqDts = order.getAllGensEField(Ledger.REQUIRED_DATE);
		int gen_ct = statuses.dcount(1);
		char stat;
		String reqDt;
		int row;
		boolean sc;
		// When the tab was never shown, the table is filled without marking it visited, so rows
		// exist for getRowForGen.
		if (!this.has_been_visited) {
			displayInformation(false);
		}
		int gen_ln = -1;
		// Walks gens in order and stops at the first editable row with an empty required date, so
		// only one error is reported per check.
		gen_loop: for (int gn = 1; gn <= gen_ct; gn++) {
			// Takes the first character of the status, so a gen with an empty status would throw
			// here.
			stat = statuses.get(1, gn, 1).toString().charAt(0);
			sc = batch_nos.get(1, gn).toString().equals("S/C");
			// gens in batch S/C or with status 'X', 'Y' (direct shipment)
			// or '$' are excluded from the required date check
			if ((sc) || (stat == 'X') || (stat == 'Y') || (stat == '$'))
				continue;// go on to the next gen
			// else check to see if the reqDate value is empty
			reqDt = reqDts.get(1, gn).toString();
			if (reqDt.equals("")) {
				row = getRowForGen(gn);
				if (row >= 0) {
					// A row that cannot be edited is never flagged, because the user could not
					// fill it in.
					if (getEditable(row)) {
						gen_ln = row;
						break gen_loop;
					}
				}
			}
		}
		if (gen_ln >= 0) {
			// The ledger value is checked first and the table cell second, so a date typed into
			// the table but not yet stored still passes.
			if (table.getIDValueAt(gen_ln, REQ_DT_COL).equals("")) {
				EclipseOptionPane.showErrorMessage("Required Date Error", order_entry, "Required date must be entered!");
				// Shows view 1 before focusing the row with the missing date.
				view_manager.setView(1);
				table.requestFocus();
				table.selectCellAt(gen_ln, SHIP_VIA_COL);
				// Makes the next displayInformation call focus the gen without forcing its status.
				requiredDateError = true;
				return false;
			}
		}
		return true;
	}

	private void checkOEExitTrigger() {
		EDynArray triggers = new EDynArray("TRIGGERS");
		EDynArray eventTriggers = new EDynArray("6");
		OEActionManager.triggerAction(order_entry, order, "", triggers, eventTriggers, new EDynArray());
	}

	protected boolean checkExitStatusOK(boolean isChangingTab) {

		boolean gen_changed = false;
		int cur_gen;
		String status;
		int open_gen, pick_gen, to_gen, the_gen;
		int i;
		String stat;
		String ord_stat;
		int new_index;
		int x;
		boolean gen_view_only;

		int row = table.getSelectedRow();
		if (row >= 0) {
			cur_gen = Tools.uniInt(table.getAdditionalData("GENS", row));
			status = order.getField(Ledger.ORDER_STATUS, cur_gen);
			int ord_gen = order.getGen();
			ord_stat = order.getField(Ledger.ORDER_STATUS, ord_gen);
			// Still on the gen the tab opened with, and the ledger agrees: only resync when the
			// gen or its status changed since leaving the body.
			if ((cur_gen == initial_gen) && (ord_gen == cur_gen) && !status.equals("$") && !ord_stat.equals("$")) {
				// Built as "gen~status", for example "2~O", to compare with what the order entry
				// recorded on leaving the body.
				String genStatus = order.getGen() + "~" + order.getField(Ledger.ORDER_STATUS);
				if (!order_entry.getGenStatusBeforeLeavingBody().equals(genStatus)) {
					gen_changed = true;
					if (mode.equals("T")) {
						order_entry.getLedger().setGen(cur_gen);
						order_entry.setGen(cur_gen, false);
					} else
						ledger_gen.setGen(order_entry, cur_gen, false, true);
				}
			} else {
				gen_view_only = (order_entry.getInitViewOnly() && !ledger_gen.getNoOEOverride());

				if (status.equals("Y")) {
					new_index = order_entry.getTabbedPane().getAttemptedIndex();
					the_gen = cur_gen;
					// Unless the target tab index is 1 or 2, a direct shipment row switches to the
					// order's direct gen when there is one.
					if (!(new_index == 1 || new_index == 2)) {
						x = order.getDirectGen();
						if (x > 0)
							the_gen = x;
					}
					// Index 4 also forces a switch when the direct gen differs from the selected
					// row.
					if (the_gen != initial_gen || (new_index == 4 && the_gen != cur_gen)) {
						ledger_gen.getLedger().setViewOnly(gen_view_only);
						ledger_gen.setGen(order_entry, the_gen, true, true);
						gen_changed = true;
					}
				} else if (!status.equals("$")) {

					// Only on a real exit from an editable sales order that is not on a P gen:
					// move to the first open gen if any open gen is in status P.
					if (!ledger_gen.getLedger().isViewOnly() && mode.equals("S") && !status.equals("P") && !isChangingTab) {
						open_gen = -1;
						pick_gen = -1;
						to_gen = -1;
						for (i = 1; i <= order.getNumGens(); i++) {
							stat = order.getField(Ledger.ORDER_STATUS, i);
							// Open means any status other than I, X, Y, $ or T.
							if ((!stat.equals("I") && !stat.equals("X") && !stat.equals("Y") && !stat.equals("$") && !stat.equals("T"))) {
								// Records the lowest open gen; the loop stops at the first P, so
								// open_gen is at or before pick_gen.
								if (open_gen < 0) {
									open_gen = i;
								}
								if (stat.equals("P")) {
									pick_gen = i;
									break;
								}
							}
						}
						// With gens 1 = I, 2 = O, 3 = P, open_gen is 2, pick_gen is 3 and the
						// order moves to gen 2.
						if (pick_gen > 0)
							to_gen = open_gen;
						if (to_gen > 0) {
							ledger_gen.setGen(order_entry, to_gen, false, true);
							status = order.getField(Ledger.ORDER_STATUS, to_gen);
							gen_changed = true;
						}

					}
					if (!gen_changed) {
						if (mode.equals("T")) {
							order_entry.getLedger().setGen(cur_gen);
							order_entry.setGen(cur_gen, false);
						} else if (((mode.equals("P") && status.equals("R")) || (mode.equals("S") && status.equals("I")))) {
							ledger_gen.getLedger().setViewOnly(gen_view_only);
							ledger_gen.setGen(order_entry, cur_gen, false, false);
						} else {
							ledger_gen.getLedger().setViewOnly(gen_view_only);
							ledger_gen.setGen(order_entry, cur_gen, false, true);
						}
						gen_changed = true;
					}
				} else if (status.equals("$")) {
					open_gen = -1;
					int inv_gen = -1;
					int x_gen = -1;
					// The loop stops at the first open gen, while inv_gen and x_gen keep the last
					// one seen.
					for (i = 1; i <= order.getNumGens(); i++) {
						stat = order.getField(Ledger.ORDER_STATUS, i);
						if ((!stat.equals("I") && !stat.equals("X") && !stat.equals("Y") && !stat.equals("$") && !stat.equals("T"))) {
							open_gen = i;
							break;
						} else if (stat.equals("I"))
							inv_gen = i;
						else
							if (stat.equals("X"))
								x_gen = i;
					}
					// prefer an open gen, then an invoiced one, then an 'X' one
					i = 1;
					if (open_gen > 0) {
						i = open_gen;
					} else if (inv_gen > 0) {
						i = inv_gen;
					} else {
						if (x_gen > 0)
							i = x_gen;
					}
					gen_changed = true;
					ledger_gen.setGen(order_entry, i, false, true);
				}
			}
		}
		order_entry.displayStatusBar(ledger_gen.getGen());
		return gen_changed;
	}

	@Override
	public void displayInformation() {
		displayInformation(true);
		checkFreightDistribution();
	}

	private void checkFreightDistribution() {
		String invoice_number = order.getField(Ledger.INVOICE_ID);

		// Freight is offered only for sales orders that are not deleted, not invoiced, have a ship
		// via and a customer not exempt from freight out.
		if (!order_entry.isDeleted() && invoice_number.equals("") && order.getMode().equals("S")) {
			Entity customer = new Entity(order.getEField(Ledger.SHIP_TO_ENTITY).toString());
			String freightOutExempt = customer.getField(Entity.FGHT_OUT_EXEMPT).toString();
			String shipVia = order.getField(Ledger.SHIP_VIA);
			if (!(shipVia.equals("")) && !(freightOutExempt.equals("1"))) {
				EDynArray serviceArray = Tools.readRecord("SHIP.VIAS", shipVia, 50, 1);

				if (serviceArray != null) {
					String action = serviceArray.toString();
					// Ship via setting 1 asks first; any other non-empty, non-zero value opens
					// freight distribution without asking.
					if (action != null && !action.equals("") && !action.equals("0")) {
						int choice = 0;
						if (action.equals("1")) {
							String[] options = { "Yes", "No" };
							choice = EclipseOptionPane.showOptionDialog("EstFrt", order_entry, "Estimate Freight On this Generation? Yes/No", "Freight Estimation", 2, options, 0);
						}
						if (choice == 0)
							openFreightDistribution();
					}
				}
			}
		}
	}

	public void displayInformation(boolean entering_tab) {

		// Only a real tab entry marks the tab visited and resorts the table; calls from validation
		// do neither.
		resortTable = entering_tab;
		if (entering_tab)
			has_been_visited = true;

		initial_gen = order.getGen();
		boolean forceStatus = true;
		if (requiredDateError) {
			forceStatus = false;
		}
		focusOnGen(initial_gen, forceStatus);

		updateValue("FULL.PASS", (entering_tab ? "1" : ""), -1);

		order_entry.updateShipmentPane();

		setEditableMenus();
		// Cleared after focusing so the relaxed focus applies to one redisplay only.
		requiredDateError = false;

	}

	public void setEditableMenus() {
		Ledger l = order_entry.getLedger();
		if (l != null) {
			if (mode.equals("S")) {
				// DTS shipments and credits cannot be procured or sent to DTS again.
				if (l.isDTSShipment() || l.isDTSCredit()) {
					procure.setEnabled(false);
					procure_confirm.setEnabled(false);
					dtsMenu.setEnabled(false);
				} else {

					if (!Authorization.checkKey("DTS.ALLOWED")) {
						dtsMenu.setEnabled(false);
					}
				}
				if (eliteExtraMenu != null) {
					if (l.getEField(Ledger.ELITE_EXTRA_FLAG).toBoolean()) {
						eliteExtraMenu.setEnabled(true);
					} else {
						eliteExtraMenu.setEnabled(false);
					}
				}
			}
		}

	}

	private int getNextRow(int row) {
		int nxt_row;
		if (row == 1)
			nxt_row = 0;
		else
			nxt_row = 1;
		return nxt_row;
	}

	private void resetTableValue(String old_value, String old_display, int row, int col, boolean select_cell) {
		table.setIDValueAt(old_value, row, col, false);
		table.setDisplayValueAt(old_display, row, col, false);
		if (select_cell)
			table.selectCellAt(row, col);
	}

	@Override
	public void valueChanged(ListSelectionEvent ev) {
		// Ignores intermediate events while the selection is still being dragged.
		if (ev.getValueIsAdjusting())
			return;
		// Read on the event thread before the worker starts, so the worker sees the row chosen
		// now.
		selectedGen = getGen(table.getSelectedRow());
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				if (selectedGen > 0) {
					activateMenus(selectedGen);
					order_entry.displayStatusBar(selectedGen);
					String inv_id = order.getField(Ledger.INVOICE_ID, selectedGen);
					// Invoiced gens show their AR id; other gens show the order id.
					if (inv_id.isEmpty())
						order_entry.setActiveID("ACTIVE_ID", order.getID());
					else
						order_entry.setActiveID("ACTIVE_ID", order.getARID(selectedGen));
					order_entry.setActiveID("ORDER_GEN", "" + selectedGen);
					order.setGen(selectedGen);
					routeValidation.setNeedToRevalidate();
					ship_via_validation.setValidationString("S:VERF.BR.SHIPVIA," + order.getField(Ledger.SHIP_BRANCH) + "," + order.getMode());
					// A direct PO gen points its ship via gen at its direct sales gen; any other
					// gen clears it to 0.
					if (order.isDirectPOGen())
						order.setSvGen(order.getDirectSalesGen());
					else
						order.setSvGen(0);
				}
				return null;
			}
		}.runWithContentPane(parent_content_pane);

	}

}
