/*
 * Shows and edits one table row per generation of the order loaded in the parent order-entry
 * window: branches, order and print status, dates, ship via, delivery times, route type and
 * material received. Cell edits arrive in inputValueChanged and go to per-column tasks or
 * doUpdateValue. All of them end in updateValue, which calls the host subroutine
 * JAVA.OE.STATUS.UPD.LINE and rebuilds the rows through displayData. Per-row flags returned by the
 * host (GENS, EDIT_OKS, PRT_INPS, LOCKED_DIRS, RCV_GENS, GENS_INPROC and others) are kept as table
 * additional data; verifyEditability, the validations and menu enabling read them back by row.
 * orderLoaded must run before the tab is displayed, because nearly every method reads the order
 * and ledger_gen fields it sets. The first update after loading also loads the permission flags
 * and status choices that later edits depend on.
 */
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
import com.obnedor.AddOnProducts;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.addon.quickship.QuickShipBrowser;
import com.obnedor.inputs.DateInput;
import com.obnedor.table.EclipseDateEditor;
import com.obnedor.table.EclipseDateRenderer;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.NumberCellComparator;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadHelper;
import java.awt.event.InputEvent;
import javax.swing.KeyStroke;
import com.obnedor.ActionManager;
import com.obnedor.SessionException;
import com.obnedor.TTYData;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.UET;
import com.obnedor.logging.ErrorLogDialog;
import java.util.Calendar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.files.Territory;
import com.obnedor.files.Zip;
import com.obnedor.maintenance.warehouse.PackOrderStatus;
import com.obnedor.orderentry.sales.SOEDeliverySchedule;
import com.obnedor.queues.CrossDockConfirmationQueue;
import com.obnedor.queues.ProcurementConfirmation;
import com.obnedor.queues.SOEManifestQueue;
import com.obnedor.queues.ShipmentCreationQueue;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.userdefined.UserDefinedDocumentPrint;
import java.awt.Toolkit;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.DataValidation;
import java.util.HashMap;
import com.obnedor.GLAuto;
import com.obnedor.orderentry.sales.SOEHeatNumbers;

public class OEStatus extends OETabPanel implements EditabilityVerifier, ListSelectionListener, ActionListener, TableInputChangeListener {

	/**
	 * Customer lead time in days, refreshed from argument 7 of the update subroutine on each
	 * FULL.PASS update. Mirrored order dates are shifted by it, ship date updates carry it as a
	 * second value, and required date edits use it for their warning; at zero the mirror copies
	 * ship dates unchanged and the warning is skipped.
	 */
	private int lead_time = 0;
	/**
	 * True from orderLoaded until the first updateValue call; that call loads the permission
	 * flags, mirror flags and default status choices from the returned keys and then clears it.
	 */
	private boolean first_pass = true;
	/**
	 * Set by orderLoaded when the ledger status is "E"; the first-pass update then asks
	 * order_entry for serial numbers.
	 */
	private boolean post_entry = false;
	/**
	 * Per-generation flags from key 8 of the first-pass update; a true value at (1, i, 2) means
	 * generation i gets its order date rewritten from its ship date when a new sales order leaves
	 * the tab.
	 */
	private EDynArray mirror_req_dates;
	/**
	 * Day number of the date the panel was built, in the integer form given by
	 * ToolsDateTime.convertDateJavaToEclipse. Ship and required date checks subtract it to get day
	 * offsets, and it does not advance while the panel stays open.
	 */
	private int today;
	/**
	 * Ledger generation current when the tab was last displayed; checkExitStatusOK compares the
	 * selected row with it, and updateValue zeroes it when the generation ids change so the next
	 * exit treats the selection as moved.
	 */
	private int initial_gen;
	/**
	 * Set only when displayInformation runs for entering the tab; windowCloseAllowed runs the
	 * sales exit work only when it is set, and orderLoaded and clearAllData clear it.
	 */
	private boolean has_been_visited;
	/**
	 * Validation of the ship via column; valueChanged rewrites its validation string with the
	 * selected generation's ship branch and the ledger mode.
	 */
	private BRShipViaValidation ship_via_validation;
	/**
	 * When set, the next windowCloseAllowed or checkForUpdate sends a FULL.PASS update and clears
	 * it.
	 */
	protected boolean update_required;
	/**
	 * Validation of the route type column; every row selection marks it stale so its lists are
	 * rebuilt for the selected generation's ship-to zip.
	 */
	private RouteValidation routeValidation;
	/**
	 * Computed in orderLoaded only for transfer ("T") ledgers; together with the site flag it
	 * blocks cancelling a transfer and lets a view-only generation 2 keep editable columns.
	 */
	private boolean recvGenOnly = false;
	/**
	 * When true, displayData takes the host's row order instead of keeping each generation on its
	 * old row. It is set when entering the tab and after an ALL.COMPLETE update, and cleared once
	 * the host order has been applied.
	 */
	private boolean resortTable = false;
	/**
	 * Set when isRequiredDateOk refuses an exit; the next displayInformation keeps the selected
	 * column instead of forcing the status column, then clears it.
	 */
	private boolean requiredDateError = false;
	/**
	 * Loaded in orderLoaded for job management orders only. It lets status edits through on job
	 * management direct sales rows and keeps X, B and D among the status choices.
	 */
	private boolean isUserAllowedToCancelJMOrders = false;

	private static final String CLASS_NAME = OEStatus.class.getName();
	private static final Logger LOGGER = Logger.getLogger(OEStatus.CLASS_NAME);

	/** Serial version identifier */
	private static final long serialVersionUID = 1L;

	/**
	 * Model column indices, in the order createColumns builds them. The views in createViews list
	 * subsets of these indices and every cell lookup uses them, so reordering columns means
	 * changing all three together.
	 */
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

	/**
	 * Menu items kept for later enabling. dtsMenu, the expedite items, delSched, all_avail,
	 * all_complete and shp_menu exist only in sales mode, and cross_dock only in the other modes,
	 * so the code that touches them checks the mode or null first.
	 */
	private EMenuItem dtsMenu;
	private EMenuItem expediteViaMenu;
	private EMenuItem popupExpediteViaMenu;
	private EMenuItem delSched;
	private EMenuItem all_avail;
	private EMenuItem all_complete;
	private EMenuItem shp_menu;
	private EMenuItem cross_dock;

	private int selectedGen = 0;
	/**
	 * Authorization level for WHSE.INPROCESS.EDIT, read once at construction. Below 2, ship via
	 * edits are refused on rows flagged GENS_INPROC and checkVias skips those generations.
	 */
	private int inProcEditLvl;
	private OrderEntry order_entry;
	private Ledger order;
	private LedgerGen ledger_gen;
	private EclipseTable table;
	/**
	 * Top-level menus returned by getExternalMenus: four in sales mode and three in the other
	 * modes, filled by createMenus.
	 */
	private EMenu[] menus;

	private EMenuItem procure;
	private EMenuItem procure_confirm;
	private EMenuItem eliteExtraMenu;

	/**
	 * Switches between the views from createViews. View 0 shows the ship via column and view 1 the
	 * required date column; the exit checks rely on this when they switch views.
	 */
	private DefaultViewManager view_manager;
	/**
	 * Fixed at construction; it chooses the date heading, the views, the menus and the screen key.
	 * It is separate from order.getMode(), which many checks read instead.
	 */
	private String mode;

	/**
	 * initComponents must run before createMenus, because createMenus takes the Change View
	 * submenu from the view_manager that initComponents builds.
	 */
	public OEStatus(OrderEntry parent, String mode) {
		super(parent);
		this.order_entry = parent;
		this.mode = mode;
		this.setName("OEStatus");
		initComponents();
		this.createMenus();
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

	/**
	 * Resets the per-order state when order_entry loads a ledger. Clearing first_pass makes the
	 * next update reload the permission flags and status choices for this order.
	 */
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

	/**
	 * Returns fax setup data keyed by generation number. For each row whose print status is "F", a
	 * modal FaxMemoSetup is filled from the generation's entity, phone, orderer and the user's
	 * default fax message, and field 29 of its result is stored at that generation's position.
	 * Rows with other print statuses leave their positions empty.
	 */
	protected EDynArray getFaxData() {
		EDynArray fax_data = new EDynArray("");
		FaxOptions op;
		int gen = 0;
		for (int i = 0; i < table.getRowCount(); i++) {
			EDynArray fax_message;
			if (table.getIDValueAt(i, PRINT_COL).equals("F")) {
				gen = getGen(i);
				String st_cn = order.getField(Ledger.DOLLAR_ENTITY, gen);
				// The default message is a per-user control record; when it is missing, an empty
				// message is used.
				String control_id = "FAX.DEFAULT.MSG" + ":" + EclipseSession.getUserID();
				fax_message = Tools.readControlRecord(control_id);
				if (fax_message == null)
					fax_message = new EDynArray("");
				else
					fax_message = new EDynArray(fax_message.toString().replace('ý', 'ü'));
				op = new FaxOptions();
				op.setField(2, st_cn);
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

	/**
	 * Same pattern as getFaxData, for rows with print status "A". An EmailSetup dialog is
	 * pre-filled with the generation's subject, and the lower-cased passer data is kept only when
	 * the dialog returns "save"; a cancelled dialog leaves that generation's position empty.
	 */
	protected EDynArray getEmailData() {
		EDynArray data = new EDynArray("");
		String subject;
		for (int i = 0; i < table.getRowCount(); i++) {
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

	/**
	 * Picks a document name from the first character of the generation's status and appends the
	 * order id. For example, status "I" on order 1234 gives "Invoice 1234", while an empty or
	 * unlisted status gives "Acknowledgement 1234".
	 */
	protected String getEmailSubject(int gen) {
		String subject;
		String status = order.getField(Ledger.ORDER_STATUS, gen);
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
		subject += " " + order.getID();
		return subject;
	}

	/**
	 * The required date check runs on every close. The sales exit work (pending FULL.PASS, exit
	 * generation, ship via, exit trigger) runs only after the tab was visited. Last, every row
	 * must have both or neither of the earliest and latest times: earliest "0800" with an empty
	 * latest is refused.
	 */
	@Override
	public boolean windowCloseAllowed() {
		if (!isRequiredDateOk())
			return false;

		if (order.getMode().equals("S") && has_been_visited) {
			if (update_required) {
				// Sends a pending refresh first, so the ship via check below reads refreshed rows.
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
			earl_time = !(table.getIDValueAt(row, EARL_TIME_COL).equals("")) && (table.getIDValueAt(row, LAST_TIME_COL).equals(""));
			last_time = !(table.getIDValueAt(row, LAST_TIME_COL).equals("")) && (table.getIDValueAt(row, EARL_TIME_COL).equals(""));

			if (earl_time || last_time) {
				EclipseOptionPane.showErrorMessage("Erlier/Latest populate error", order_entry, "If either Earliest Time or Latest Time are populated, then both fields must be entered.\nYou can leave both fields blank, if needed.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Committing an in-progress cell edit fires inputValueChanged, so the first attempt only stops
	 * editing and stays on the tab; the next attempt runs the real exit checks.
	 */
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

	/**
	 * Runs the tab-exit work in order: it mirrors ship dates into order dates for new sales
	 * orders, blocks on a missing ship via, moves the ledger to the selected generation, fires the
	 * exit trigger, and steps off a cancelled or entity-less generation. leave_ok stays true;
	 * refusals return false directly.
	 */
	private boolean isLeavingTabAllowedLocImpl() {

		if (order == null)
			return true;
		if (order_entry.getLedger() == null)
			return true;
		boolean leave_ok = true;
		if (!order.isViewOnly()) {
			// Each generation flagged in mirror_req_dates gets its order date from its ship date
			// plus lead_time: ship date 1000 with lead_time 3 gives 1003, and lead_time 0 copies
			// 1000. All dates go back in one ALL.ORD.DTS update.
			if (order.isNewItem() && order.getMode().equals("S")) {
				EDynArray shp_dts = order.getAllGensEField(Ledger.SHIP_DATE);
				EDynArray ord_dts = order.getAllGensEField(Ledger.ORDER_DATE);
				int ct = ord_dts.dcount(1);
				int new_dt;
				boolean changed = false;
				for (int i = 1; i <= ct; i++) {
					if (Tools.uniBoolean(mirror_req_dates.get(1, i, 2))) {
						if (lead_time > 0) {
							new_dt = Tools.uniInt(shp_dts.get(1, i)) + lead_time;
							ord_dts.set(1, i, Integer.toString(new_dt));
						} else
							ord_dts.set(1, i, shp_dts.get(1, i));
						changed = true;
					}
				}
				if (changed)
					updateValue("ALL.ORD.DTS", ord_dts.toString(), -1);
			}
			if (order.getMode().equals("S") && !isShipViaOk())
				return false;

		}
		// When checkExitStatusOK moved the ledger to another generation, listeners are told
		// through fireChangeEvent.
		if (checkExitStatusOK(true))
			order.fireChangeEvent();
		if (leave_ok)
			checkOEExitTrigger();
		// If the current generation is cancelled ("X") or has no entity, the generation from
		// OrderTools.getNextShipDate is shown in the status bar and active id. It becomes the
		// ledger generation only when it is positive.
		if (order.getField(Ledger.ORDER_STATUS).equals("X") || order.getField(Ledger.DOLLAR_ENTITY).equals("")) {

			int gen = OrderTools.getNextShipDate(order);
			order_entry.displayStatusBar(gen);
			order_entry.setActiveID("ORDER_GEN", "" + gen);
			if (gen > 0)
				order.setGen(gen);
		}
		// Clears the saved generation that valueChanged sets for direct purchase-order
		// generations.
		if (leave_ok)
			order.setSvGen(0);
		return leave_ok;
	}

	/**
	 * checkVias finds the first editable row whose generation fails OrderTools.isShipViaValid. The
	 * exit is refused only if that row's ship via cell is also blank; view 0 is then shown and the
	 * cell selected for entry.
	 */
	private boolean isShipViaOk() {
		int gen_ln = checkVias();
		if (gen_ln >= 0) {
			if (table.getIDValueAt(gen_ln, SHIP_VIA_COL).equals("")) {
				view_manager.setView(0);
				EclipseOptionPane.showErrorMessage("Ship Via Error", order_entry, "Ship via must be entered!");
				table.requestFocus();
				table.selectCellAt(gen_ln, SHIP_VIA_COL);
				return false;
			}
		}
		return true;
	}

	/**
	 * Only sales ledgers are checked, and direct job management orders are exempt. Among the
	 * remaining generations, the first editable one with an empty required date blocks the exit if
	 * its table cell is blank too. View 1 is then shown and requiredDateError is set, so the next
	 * displayInformation keeps that selection.
	 */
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
		// Loads the table first when the tab was never shown, because getRowForGen and getEditable
		// read its additional data; without rows no generation would be found and the check would
		// pass.
		if (!this.has_been_visited) {
			displayInformation(false);
		}
		int gen_ln = -1;
		gen_loop: for (int gn = 1; gn <= gen_ct; gn++) {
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
					if (getEditable(row)) {
						gen_ln = row;
						break gen_loop;
					}
				}
			}
		}
		if (gen_ln >= 0) {
			if (table.getIDValueAt(gen_ln, REQ_DT_COL).equals("")) {
				EclipseOptionPane.showErrorMessage("Required Date Error", order_entry, "Required date must be entered!");
				view_manager.setView(1);
				table.requestFocus();
				table.selectCellAt(gen_ln, SHIP_VIA_COL);
				requiredDateError = true;
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks OEActionManager to run the actions configured for event "6"; updateValue uses event "5"
	 * after a full pass when key 12 asks for it.
	 */
	private void checkOEExitTrigger() {
		EDynArray triggers = new EDynArray("TRIGGERS");
		EDynArray eventTriggers = new EDynArray("6");
		OEActionManager.triggerAction(order_entry, order, "", triggers, eventTriggers, new EDynArray());
	}

	/**
	 * Chooses from the selected row which generation the ledger should be on when leaving the tab
	 * or window, and returns true when it called setGen. If the selection still matches the entry
	 * generation, it re-sets it only when order_entry's saved "gen~status" string differs.
	 * Otherwise direct ("Y") rows may jump to their direct generation, normal rows are re-selected
	 * with view-only restored, and "$" rows move to another generation. isChangingTab skips the
	 * sales pick redirect.
	 */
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
			// Same generation as on entry, and neither it nor the ledger's generation has status
			// "$".
			if ((cur_gen == initial_gen) && (ord_gen == cur_gen) && !status.equals("$") && !ord_stat.equals("$")) {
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
				// View-only is restored from the order's initial view-only state unless ledger_gen
				// reports the override.
				gen_view_only = (order_entry.getInitViewOnly() && !ledger_gen.getNoOEOverride());

				if (status.equals("Y")) {
					new_index = order_entry.getTabbedPane().getAttemptedIndex();
					the_gen = cur_gen;
					// Unless the tab being opened has index 1 or 2, a direct row is redirected to
					// order.getDirectGen() when that is positive. The target is applied when it
					// differs from the entry generation, or when tab index 4 is opened and it
					// differs from the selected generation.
					if (!(new_index == 1 || new_index == 2)) {
						x = order.getDirectGen();
						if (x > 0)
							the_gen = x;
					}
					if (the_gen != initial_gen || (new_index == 4 && the_gen != cur_gen)) {
						ledger_gen.getLedger().setViewOnly(gen_view_only);
						ledger_gen.setGen(order_entry, the_gen, true, true);
						gen_changed = true;
					}
				} else if (!status.equals("$")) {

					// Editable sales ledgers only: when some generation has status "P", the ledger
					// moves to the first open generation instead, where open means not I, X, Y, $
					// or T. Example: statuses I, O, P give open_gen 2 and pick_gen 3, so
					// generation 2 is chosen; without a "P" generation nothing moves here.
					if (!ledger_gen.getLedger().isViewOnly() && mode.equals("S") && !status.equals("P") && !isChangingTab) {
						open_gen = -1;
						pick_gen = -1;
						to_gen = -1;
						for (i = 1; i <= order.getNumGens(); i++) {
							stat = order.getField(Ledger.ORDER_STATUS, i);
							if ((!stat.equals("I") && !stat.equals("X") && !stat.equals("Y") && !stat.equals("$") && !stat.equals("T"))) {
								if (open_gen < 0) {
									open_gen = i;
								}
								if (stat.equals("P")) {
									pick_gen = i;
									break;
								}
							}
						}
						if (pick_gen > 0)
							to_gen = open_gen;
						if (to_gen > 0) {
							ledger_gen.setGen(order_entry, to_gen, false, true);
							status = order.getField(Ledger.ORDER_STATUS, to_gen);
							gen_changed = true;
						}

					}
					// Otherwise the selected generation is applied. The fourth setGen argument is
					// false for "R" rows in purchase mode and "I" rows in sales mode, and true for
					// the rest; transfer mode sets the ledger and order_entry directly.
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
					// Example: statuses I, X, $ leave open_gen at -1, inv_gen 1 and x_gen 2, so
					// generation 1 is chosen. If no generation qualifies, i stays 1.
					open_gen = -1;
					int inv_gen = -1;
					int x_gen = -1;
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
		// The status bar is refreshed even when no row is selected and nothing changed.
		order_entry.displayStatusBar(ledger_gen.getGen());
		return gen_changed;
	}

	/**
	 * Entry point when the tab is shown: refreshes with entering_tab true, then offers freight
	 * estimation for the current generation.
	 */
	@Override
	public void displayInformation() {
		displayInformation(true);
		checkFreightDistribution();
	}

	/**
	 * Runs only for sales orders still open in order_entry that have no invoice id, have a ship
	 * via, and whose ship-to customer is not flagged freight-out exempt. Field 50 of the SHIP.VIAS
	 * record decides: empty or "0" does nothing, "1" asks first and opens on Yes (option 0), and
	 * any other value opens OEFreightDistribution without asking, e.g. "2" leaves choice at 0.
	 */
	private void checkFreightDistribution() {
		String invoice_number = order.getField(Ledger.INVOICE_ID);

		if (!order_entry.isDeleted() && invoice_number.equals("") && order.getMode().equals("S")) {
			Entity customer = new Entity(order.getEField(Ledger.SHIP_TO_ENTITY).toString());
			String freightOutExempt = customer.getField(Entity.FGHT_OUT_EXEMPT).toString();
			String shipVia = order.getField(Ledger.SHIP_VIA);
			if (!(shipVia.equals("")) && !(freightOutExempt.equals("1"))) {
				EDynArray serviceArray = Tools.readRecord("SHIP.VIAS", shipVia, 50, 1);

				if (serviceArray != null) {
					String action = serviceArray.toString();
					if (action != null && !action.equals("") && !action.equals("0")) {
						int choice = 0;
						if (action.equals("1")) {
							String[] options = { "Yes", "No" };
							choice = EclipseOptionPane.showOptionDialog("EstFrt", order_entry, "Estimate Freight On this Generation? Yes/No", "Freight Estimation", EclipseOptionPane.QUESTION_MESSAGE, options, 0);
						}
						if (choice == 0)
							openFreightDistribution();
					}
				}
			}
		}
	}

	/**
	 * Refreshes the table for the current ledger generation. entering_tab marks the tab visited,
	 * makes displayData re-sort by host order, and sends FULL.PASS "1" instead of an empty value.
	 */
	public void displayInformation(boolean entering_tab) {

		resortTable = entering_tab;
		if (entering_tab)
			has_been_visited = true;

		initial_gen = order.getGen();
		boolean forceStatus = true;
		// After a required date refusal the selected column is kept, so the user stays where
		// isRequiredDateOk put them; otherwise the status column is forced.
		if (requiredDateError) {
			forceStatus = false;
		}
		focusOnGen(initial_gen, forceStatus);

		updateValue("FULL.PASS", (entering_tab ? "1" : ""), -1);

		order_entry.updateShipmentPane();

		setEditableMenus();
		// Cleared here so the column is kept for only one refresh.
		requiredDateError = false;

	}

	/**
	 * Sales mode only. Direct through stock shipments and credits disable the procurement and DTS
	 * items, and other orders disable DTS when the user lacks DTS.ALLOWED. The add-on tracking
	 * item, when it exists, follows the ledger's tracking flag field.
	 */
	public void setEditableMenus() {
		Ledger l = order_entry.getLedger();
		if (l != null) {
			if (mode.equals("S")) {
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

	/**
	 * Partner row for the two-row transfer cancel prompts: row 1 gives 0 and every other row gives
	 * 1, so rows 0 and 1 point at each other.
	 */
	private int getNextRow(int row) {
		int nxt_row;
		if (row == 1)
			nxt_row = 0;
		else
			nxt_row = 1;
		return nxt_row;
	}

	/**
	 * Puts back a cell's id and display text without firing input events (last argument false), so
	 * restoring a refused edit does not re-enter inputValueChanged. It can also reselect the cell.
	 */
	private void resetTableValue(String old_value, String old_display, int row, int col, boolean select_cell) {
		table.setIDValueAt(old_value, row, col, false);
		table.setDisplayValueAt(old_display, row, col, false);
		if (select_cell)
			table.selectCellAt(row, col);
	}

	/**
	 * Reacts only to the final selection event. The selected generation is read on the calling
	 * thread into selectedGen; the worker then updates menus, status bar, active ids and ledger
	 * generation for it. A row without a positive generation changes nothing.
	 */
	@Override
	public void valueChanged(ListSelectionEvent ev) {
		if (ev.getValueIsAdjusting())
			return;
		selectedGen = getGen(table.getSelectedRow());
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				if (selectedGen > 0) {
					activateMenus(selectedGen);
					order_entry.displayStatusBar(selectedGen);
					String inv_id = order.getField(Ledger.INVOICE_ID, selectedGen);
					// The active id is the order id until the generation has an invoice id, then
					// its AR id.
					if (inv_id.isEmpty())
						order_entry.setActiveID("ACTIVE_ID", order.getID());
					else
						order_entry.setActiveID("ACTIVE_ID", order.getARID(selectedGen));
					order_entry.setActiveID("ORDER_GEN", "" + selectedGen);
					order.setGen(selectedGen);
					// Route choices depend on the selected generation's ship-to zip, so they are
					// rebuilt on the next validation.
					routeValidation.setNeedToRevalidate();
					ship_via_validation.setValidationString("S:VERF.BR.SHIPVIA," + order.getField(Ledger.SHIP_BRANCH) + "," + order.getMode());
					// Direct purchase-order generations store their direct sales generation as the
					// saved generation; other generations clear it.
					if (order.isDirectPOGen())
						order.setSvGen(order.getDirectSalesGen());
					else
						order.setSvGen(0);
				}
				return null;
			}
		}.runWithContentPane(parent_content_pane);

	}
    /**
     * Loaded from key 2 of the first-pass update. While false, "I" rows on sales ledgers and "R"
     * rows on purchase ledgers are not editable. While true, the ship via column on an editable
     * row follows closed_via_ok, loaded from key 14.
     */
    private boolean        closed_ok;
    private boolean        closed_via_ok = true;

    /**
     * Checks run in this order, and the first refusal wins. Cancelled rows allow only the status
     * column. View-only orders allow only the print column unless the transfer exception below
     * applies. The print column uses PRT_INPS. Other columns need EDIT_OKS and are then narrowed
     * by locked direct rows, closed status, job management direct sales, the RCV_GENS flag for the
     * returned column and the in-process level for ship via. Example: an "X" row in SHIP_VIA_COL
     * returns false.
     */
    @Override
    public boolean verifyEditability (int row, int col) {
	if ((col != STATUS_COL) && (getCurrentStatus (row) == 'X')) {
	    return false;
	}
	if (order.isViewOnly() && (col != PRINT_COL && !editHajocaTransfer())) {
	    return false;
	}
	if (col == PRINT_COL) {
	    return getPrintEditable (row);
	}
	boolean edit_ok = getEditable (row);
	boolean locked_dir = getLockedDirFlag (row);
	if (edit_ok) {
	    // Lock direct generations.
	    if (locked_dir && (col != SHIP_DT_COL && col != REQ_DT_COL && col != SHIP_VIA_COL)) {
		edit_ok  = false;
	    }
	    if (!closed_ok) {
		if (order.getMode().equals ("S") && getCurrentStatus (row) == 'I') {
		    edit_ok = false;
		}
		else if (order.getMode().equals ("P") && getCurrentStatus (row) == 'R') {
		    edit_ok = false;
		}
	    } else if (col == SHIP_VIA_COL) {
              edit_ok = closed_via_ok;
            }
            
	    // Job management direct sales keep only ship date, required date and ship via editable;
	    // status stays editable only for users allowed to cancel such orders.
	    if(order.isJobMgmt() && order.isDirectSales()) {
		if(col != SHIP_DT_COL  && col != REQ_DT_COL && col != SHIP_VIA_COL && edit_ok){
		    edit_ok  = false;
		    if(col == STATUS_COL && isUserAllowedToCancelJMOrders)
		    	edit_ok = true;
		  }
	 }
	 
	    if (edit_ok && col == RETURNED_COL && !Tools.uniBoolean(table.getAdditionalData("RCV_GENS", row))) {
	      edit_ok = false;
	    }

	    if(col == SHIP_VIA_COL && Tools.uniBoolean(table.getAdditionalData("GENS_INPROC", row)) && inProcEditLvl < 2) {
	      edit_ok = false;
	      
	      }
		}
	return edit_ok;
    }

    /**
     * Site flag read once per panel from Common field 48: true when that field is non-empty and
     * not "0".
     */
    private boolean hajocaSite = !Common.getField(48).isEmpty() &&
          !Common.getField(48).equals("0");

    /**
     * True only for transfer ledgers on generation 2 with recvGenOnly and the site flag set;
     * verifyEditability uses it to let such a view-only order edit columns beyond print.
     */
    public boolean editHajocaTransfer() {
    	if(hajocaSite && order.getMode().equals ("T") && order.getGen() == 2 && recvGenOnly) 
    		return true;
    	else
    		return false;
    }
    /**
     * Sends the FULL.PASS refresh requested through setUpdateRequired, then clears the request.
     */
    public void checkForUpdate() {
	if (update_required) {
	    updateValue ("FULL.PASS", "1", -1);
	    update_required = false;
	}
    }
    /**
     * Loads the host arrays into the table while keeping each generation on the row it already
     * had, so the row order and the selection survive refreshes. Each returned generation goes
     * back to its old row, and unknown ones are appended while the row count is below the returned
     * count. Anything else counts as failure and the host order is used. All eleven arrays move
     * together so the additional data stays aligned with the rows.
     */
    private void displayData (EDynArray table_data, EDynArray gens,
			      EDynArray edit_ok, EDynArray prt_ok,
			      EDynArray prt_inp_allowed,
			      EDynArray edi_flags, EDynArray locked_dir,
			      EDynArray exp_vias, 
			      EDynArray ret_gens, EDynArray rcv_gens,
			      EDynArray gens_inProc) {
	EDynArray old_gens = table.getAdditionalData ("GENS");
	EDynArray new_data      = new EDynArray();
	EDynArray new_gens      = new EDynArray();
	EDynArray new_edit_oks  = new EDynArray();
	EDynArray new_prt_oks   = new EDynArray();
	EDynArray new_prt_inps  = new EDynArray();
	EDynArray new_edi_flags = new EDynArray();
	EDynArray new_lock_dirs = new EDynArray();
	EDynArray new_expd_vias = new EDynArray();
	EDynArray new_ret_gens = new EDynArray();
	EDynArray new_rcv_gens  = new EDynArray();
	EDynArray new_gens_inProc    = new EDynArray();
	boolean   failure       = false;

	int sel_gen;
	if (old_gens != null && (resortTable == false)) {
              // Remembers the selected row's generation; EDynArray positions start at 1, hence the
              // +1.
              sel_gen = old_gens.get (table.getSelectedRow() + 1).toInt();
	    // Example: rows hold generations 3, 1, 2 and the host returns 1, 2, 3, 4, so 1, 2 and 3 go
	    // back to rows 2, 3 and 1, and 4 is appended as row 4. If the host returns 1, 2, 4
	    // instead, generation 4 has no old row and row_ct 3 is not below 3, so failure uses the
	    // host order.
	    int gen_ct = gens.dcount();
	    int row_ct = old_gens.dcount();
	    for (int i = 1; i <= gen_ct; i++) {
		int new_ln = old_gens.locate (gens.get (i), 1);
		if (new_ln > 0) {
		    new_data.set (new_ln, table_data.get (i));
		    new_gens.set (new_ln, gens.get (i));
		    new_edit_oks.set (new_ln, edit_ok.get (i));
		    new_prt_oks.set (new_ln, prt_ok.get (i));
		    new_prt_inps.set (new_ln, prt_inp_allowed.get (i));
		    new_edi_flags.set (new_ln, edi_flags.get (i));
		    new_lock_dirs.set (new_ln, locked_dir.get (i));
		    new_expd_vias.set (new_ln, exp_vias.get (i));
		    new_ret_gens.set(new_ln, ret_gens.get(i));
		    new_rcv_gens.set (new_ln, rcv_gens.get(i));
		    new_gens_inProc.set (new_ln, gens_inProc.get(i));
		} else if (row_ct < gen_ct) {
		    row_ct++;
		    new_data.set (row_ct, table_data.get(i));
		    new_gens.set (row_ct, gens.get(i));
		    new_edit_oks.set (row_ct, edit_ok.get (i));
            	    new_prt_oks.set (row_ct, prt_ok.get (i));
            	    new_prt_inps.set (row_ct, prt_inp_allowed.get (i));
		    new_edi_flags.set (row_ct, edi_flags.get (i));
		    new_lock_dirs.set (row_ct, locked_dir.get (i));
		    new_expd_vias.set (row_ct, exp_vias.get (i));
		    new_ret_gens.set (row_ct, ret_gens.get(i));
		    new_rcv_gens.set (row_ct, rcv_gens.get (i));
		    new_gens_inProc.set (row_ct, gens_inProc.get(i));
		} else {
		    failure = true;
		    i = gen_ct;
		}
	    }
	    // Rows whose generation the host no longer returned are left empty by the merge. They are
	    // removed from the end backwards, so the positions still to be checked stay valid.
	    if (!failure) {
		int ng_ct = new_gens.dcount();
		for (int i = ng_ct; i > 0; i--) {
		    if (new_gens.get (i).equals ("")) {
			new_data.remove (i);
			new_gens.remove (i);
			new_edit_oks.remove (i);
			new_prt_oks.remove (i);
			new_prt_inps.remove (i);
			new_edi_flags.remove (i);
			new_lock_dirs.remove (i);
			new_expd_vias.remove (i);               
			new_ret_gens.remove (i);			
			new_rcv_gens.remove (i);
			new_gens_inProc.remove (i);
		    }
		}
	    }
	}  else {
	    // First load or forced resort: the host order is used. The generation to select comes from
	    // the selected row when there is one, otherwise from the ledger.
	    failure = true;
	    if(old_gens != null && table.getSelectedRow() >= 0)
		sel_gen = old_gens.get(table.getSelectedRow() + 1).toInt();
	    else
		sel_gen = order.getGen();
	}
	if (failure) {
	    new_data      = table_data;
	    new_gens      = gens;
	    new_edit_oks  = edit_ok;
	    new_prt_oks   = prt_ok;
	    new_prt_inps  = prt_inp_allowed;
	    new_edi_flags = edi_flags;
	    new_lock_dirs = locked_dir;
	    new_expd_vias = exp_vias;
	    new_ret_gens  = ret_gens;
	    new_rcv_gens  = rcv_gens;
	    new_gens_inProc  = gens_inProc;
	    resortTable = false;	    
	}
	// Each key names the additional data that getGen, getEditable and the other row getters read
	// back by row.
	Object[] keys   = new Object[] {"GENS", "EDIT_OKS", "PRT_OKS",
					 "PRT_INPS", "EDI_FLAGS",
					 "LOCKED_DIRS", "EXP_VIAS", "RET_GENS",
					 "RCV_GENS", "GENS_INPROC" };
	Object[] addl   = new Object[] {new_gens, new_edit_oks, new_prt_oks,
					 new_prt_inps, new_edi_flags,
					 new_lock_dirs, new_expd_vias, new_ret_gens,
					 new_rcv_gens, new_gens_inProc };
	table.setData (new_data, true, keys, addl);
	// Reselects by generation, not by row index, because rows may have moved.
	focusOnGen (sel_gen, false);
    }
	/**
	 * Selects the row holding gen, falling back to row 0. The selection moves only when forced or
	 * when the row differs. The column is kept unless forced, unset or out of range, in which case
	 * column 2 (status) is used. An empty table returns before selecting anything.
	 */
	public void focusOnGen (int gen, boolean force_status) {
	// Select the row.
	int  ct = table.getRowCount();
	int sel_row = -1;
	for (int i = 0; i < ct; i++) {
	    if (gen == getGen (i)) {
		sel_row = i;
		i       = ct;
	    }
	}
	if (sel_row < 0) {
	    sel_row = 0;
	}
	if (table.getSelectedColumn() < 0) {
	    force_status = true;
	}
	if (force_status || table.getSelectedRow() != sel_row) {
	    // Select the column.
	    int sel_col = table.getSelectedColumn();
	    if (force_status || sel_col < 0 || sel_col >= table.getColumnCount()) {
		sel_col = 2;
	    }
	    if(sel_row >= table.getRowCount())
		return;
		table.selectCellAt (sel_row, sel_col);
		// The status bar is updated only once the rows carry generation data.
		if (table.getAdditionalData ("GENS") != null) {
		order_entry.displayStatusBar (getGen (sel_row));
		}
	}
    }
	
	/**
	 * Builds the table from createColumns and createViews and registers this panel as input,
	 * selection and editability listener. The table's popup repeats items of the View menu.
	 */
	private void initComponents() {
	setLayout (new BorderLayout());
	setBorder (BorderFactory.createEmptyBorder (6, 5, 5, 5));
	
	view_manager = new DefaultViewManager (createColumns(), createViews(), order_entry);
	table = new EclipseTable (view_manager, false, false, false) {
		private static final long serialVersionUID = 1L;
		
		// Sales mode uses "SOE_TABLE"; other modes use "TABLE", with ".id" appended when the
		// content pane gives this table a non-empty id.
		@Override
		protected String getScreenKey() {
		    String screen_key;
		    if (OEStatus.this.mode.equals ("S")) {
			screen_key = "SOE_TABLE";
		    }
		    else {
			screen_key = "TABLE";
			ContentPane parent = getContentPane();
			if (parent != null) {
				String tmp = parent.getTableID (this);
				if (!tmp.equals ("")) {
				    screen_key = screen_key + "." + tmp;
				}
			}
		    }
		    return screen_key;
		}	
	};
	
	table.setHelpID ("statusTable");
	table.addTableInputChangeListener (this);
	table.getSelectionModel().addListSelectionListener (this);
	table.setEditabilityVerifier (this);
	
	ArrayList<EMenuItem> items = new ArrayList<EMenuItem>();
	items.add (createMenuItem ("Items", 'I', KeyEvent.VK_I));
	items.add (createMenuItem ("Pack Order Status", 'P', KeyEvent.VK_P));
	if (mode.equals ("S") || mode.equals ("P")) {
	    items.add (createMenuItem ("Track Shipment", 'T', KeyEvent.VK_T));
	}
	if (mode.equals ("S")) {
	    popupExpediteViaMenu =  createMenuItem ("Expedited Ship Via Information", 'S', KeyEvent.VK_S);
	    items.add (popupExpediteViaMenu);
	}
	// Popup items report to the same actionPerformed as the menu items, so their texts must match
	// the command strings there.
	table.setPopupMenuItems (items.toArray (new EMenuItem[0]));
	add (table.getScrollContainer(), BorderLayout.CENTER);
    }
    
    // ActionListener implementation.
    @Override
    public void actionPerformed (ActionEvent e) {
	// The action command is the item text given to createMenuItem; renaming a menu label requires
	// renaming its branch here, or the item does nothing.
	String cmd = e.getActionCommand();
	if (cmd.equals ("Manifest Queue")) {
	    doShippingManifest();
	}
	else if (cmd.equals ("Bid Follow Up")) {
	    doBidFollowup();
	}
	else if (cmd.equals ("Procurement")) {
	    doShowOrderProc();
	}
	else if (cmd.equals ("Procurement Confirmation")) {
	    doProcurementConfirmation();
	}	
	else if (cmd.equals ("Reset Advance Delivery")) {
	    doResetAdvDelivery();
	}	
	else if (cmd.equals ("All Available")) {
	    doUpdateValue ("ALL.AVAIL", "", -1);
	}
	else if (cmd.equals ("All Complete")) {
	    doUpdateValue ("ALL.COMPLETE", "", -1);
	}
	else if(cmd.equals("Freight Distribution/Estimation")) {
	    openFreightDistribution();
	}
	else if(cmd.equals("Create Shipment")) {
	    openShipmentCreation();
	}
	else if(cmd.equals("Ship Order via Quick Ship")) {
		// The browser opened here is offered only for generations at status "I"; other generations
		// get an error.
		int orderGen = getGen(table.getSelectedRow());
		String genStatus = order.getField(Ledger.ORDER_STATUS, orderGen);
		if (!"I".equals(genStatus)) {
		  EclipseOptionPane.showErrorMessage("Invalid status", order_entry, "Please select a valid generation.");
		  return;
		}
		String oidWithGen = order.getARID(orderGen);
	    QuickShipBrowser quickShipBrowser = new QuickShipBrowser(oidWithGen);
	    EclipseWindowController.createWindow(order_entry, quickShipBrowser);		
	}
	else if (cmd.equals ("Cross Dock")) {
	    doCrossDock();
	}
	else if (cmd.equals ("Drop Point")) {
	    doDropPoint();
	}
	else if (cmd.equals ("Options")) {
	    doPrintOptions();
	}
	else if (cmd.equals ("Label")) {
	    doPrintLabels();
	}
	else if (cmd.equals ("Items")) {
	    doViewItems();
	}
	else if (cmd.equals ("Pack Order Status")) {
	    doViewPackStatus();
	}
	else if (cmd.equals ("Track Shipment")) {
	    doTrackShipment();
	}
	else if (cmd.equals ("Expedited Ship Via Information")) {
	    doViewExpeditedShipViaInformation();
	}
	else if (cmd.equals ("Schedule Delivery")) {
	    doScheduleDelivery();
	}
	else if (cmd.equals("Send to Locker")) {
		OrderTools.doParcelPending(order_entry, order, getGen(table.getSelectedRow())); 		
    	}
	else if (cmd.equals("Elite Extra Tracking")) {
		// The tracking URL comes from the ledger. An empty URL does nothing, and a failure to open
		// the browser is shown and logged.
		String url = order.getEField(Ledger.ELITE_EXTRA_TRACKING_URL).toString();
		if(!url.isEmpty()) {
			URI address = URI.create(url);
			try {
				Desktop.getDesktop().browse(address);
			} catch (IOException ex) {
				String message = "Unable to open website : " + url; 
				EclipseOptionPane.showErrorMessage ("web_error", order_entry, "Unable to open website : " + url);
		    	LOGGER.error(message, ex);
			}
		}
	}
    }
    
    /**
     * Builds the mode's top-level menus: sales mode gets Edit, Ship, Print and View; purchase mode
     * Edit, Print and View; any other mode Edit, View and Print. view_index puts View in the
     * remaining slot. Items that change the order are registered with order_entry as view-only
     * components.
     */
    public void createMenus () {
	int view_index;
	if (mode.equals ("S")) {
	    // *** S (Sale) Mode ***
	    // - EDIT: Manifest, Bid Follow-up
	    //         Procurement, Procurement Confirmation, Direct Through Stock

	    // - SHIP: All Available, All Complete, Create Shipment,
	    // - PRINT: Options

	    menus = new EMenu[4];

	    // *** EDIT ***

	    menus[0] = new EMenu ("Edit");
	    menus[0].setMnemonic (KeyEvent.VK_E);
	    menus[0].add (createMenuItem ("Manifest Queue", 'M', KeyEvent.VK_M));
	    menus[0].add (createMenuItem ("Bid Follow Up", 'F', KeyEvent.VK_F));
	    procure = createMenuItem ("Procurement", 'R', KeyEvent.VK_R);
	    procure_confirm = createMenuItem ("Procurement Confirmation", 'N', KeyEvent.VK_N);
	    menus[0].add (procure);
	    menus[0].add (procure_confirm);
	    order_entry.addViewOnlyComponent (procure);
	    order_entry.addViewOnlyComponent (procure_confirm);
	    
	    dtsMenu = menus[0].addItem("Direct Through Stock",KeyEvent.VK_K, KeyEvent.VK_K,order_entry);
	    order_entry.addViewOnlyComponent (dtsMenu);
	    // *** SHIP ***

	    menus[1] = new EMenu ("Ship");
	    menus[1].setMnemonic (KeyEvent.VK_I);
	    all_avail = createMenuItem ("All Available", 'V', -1);
	    all_complete = createMenuItem ("All Complete", 'A', -1);
	    EMenuItem frt_dist = createMenuItem("Freight Distribution/Estimation", 'F', -1);
	    EMenuItem quick_ship_menu = createMenuItem("Ship Order via Quick Ship", 'Q', -1);
	    shp_menu = createMenuItem ("Create Shipment", 'S', KeyEvent.VK_S);

	    order_entry.addViewOnlyComponent (shp_menu);

	    menus[1].add (all_avail);
	    menus[1].add (all_complete);
	    menus[1].add (frt_dist);
	    menus[1].add (quick_ship_menu);
	    menus[1].add (shp_menu);
	    delSched = createMenuItem ("Schedule Delivery", 'D', KeyEvent.VK_D);
	    menus[1].add (delSched);
	    // Optional Ship items are added only when AddOnProducts reports their add-on id as
	    // enabled.
	    if (AddOnProducts.isAddOnEnabled(102)) {
		menus[1].add (createMenuItem ("Reset Advance Delivery", 'A', KeyEvent.VK_A));
	    }
	    if (AddOnProducts.isAddOnEnabled(105)) {
	    	menus[1].add (createMenuItem ("Send to Locker", 'L', KeyEvent.VK_L));
	        }
	    if (AddOnProducts.isAddOnEnabled(114)) {
	    	eliteExtraMenu = createMenuItem ("Elite Extra Tracking", 'E', KeyEvent.VK_E);
	    	menus[1].add (eliteExtraMenu);
	    }

	    // *** PRINT ***

	    menus[2] = new EMenu ("Print");
	    menus[2].setMnemonic (KeyEvent.VK_P);
	    menus[2].add (createMenuItem ("Options", 'O', KeyEvent.VK_O));
	    menus[2].setEnabled (true);
	    
	    view_index = 3;

	    order_entry.addViewOnlyComponent (all_avail);
	    order_entry.addViewOnlyComponent (all_complete);
	    order_entry.addViewOnlyComponent (delSched);
	    
	}
	else if (mode.equals ("P")) {
	    // *** P Mode ***
	    
	    // EDIT: Manifest Queue, Bid Follow Up, Cross Dock, Drop Point
	    // PRINT: Options, Label

	    menus = new EMenu[3];
	    
	    // *** EDIT ***

	    menus[0] = new EMenu ("Edit");
	    menus[0].setMnemonic (KeyEvent.VK_E);
	    menus[0].add (createMenuItem ("Manifest Queue", 'M', KeyEvent.VK_M));
	    menus[0].add (createMenuItem ("Bid Follow Up", 'F', KeyEvent.VK_F));
	    cross_dock = createMenuItem ("Cross Dock", 'D', -1);
	    menus[0].add (cross_dock);
	    menus[0].add (createMenuItem ("Drop Point", 'P', KeyEvent.VK_P));

	    // *** PRINT ***

	    menus[1] = new EMenu ("Print");
	    menus[1].setMnemonic (KeyEvent.VK_P);
	    menus[1].add (createMenuItem ("Options", 'O', -1));
	    menus[1].add (createMenuItem ("Label", 'L', -1));
	    
	    view_index = 2;
	}
	else {
	    // Any other mode (default)
	    
	    // EDIT: Manifest Queue, Cross Dock
	    // PRINT: Options

    menus = new EMenu[3];
	    
	    // *** EDIT ***

    menus[0] = new EMenu ("Edit");
    menus[0].setMnemonic (KeyEvent.VK_E);
    menus[0].add (createMenuItem ("Manifest Queue", 'M', KeyEvent.VK_M));
    
			cross_dock = createMenuItem ("Cross Dock", 'D', -1);
	    menus[0].add (cross_dock);

	    // *** PRINT ***

	    menus[2] = new EMenu ("Print");
	    menus[2].setMnemonic (KeyEvent.VK_P);
	    menus[2].add (createMenuItem ("Options", 'O', KeyEvent.VK_O));
	    
	    view_index = 1;
	}
	
	// *** VIEW ***
	
	JMenu views = view_manager.getViewMenu ("Change View");
	views.setMnemonic (KeyEvent.VK_V);
	
	menus[view_index] = new EMenu ("View");
	menus[view_index].setMnemonic (KeyEvent.VK_V);
	menus[view_index].add (createMenuItem ("Items", 'I', KeyEvent.VK_I));
	menus[view_index].add (createMenuItem ("Pack Order Status", 'P', KeyEvent.VK_P));
	if (mode.equals ("S") || mode.equals ("P")) {
	    menus[view_index].add (createMenuItem ("Track Shipment", 'T', KeyEvent.VK_T));
	}
	if(mode.equals ("S")) {
            expediteViaMenu = createMenuItem("Expedited Ship Via Information", 'S',  KeyEvent.VK_S); 
            menus[view_index].add(expediteViaMenu);
	}
	
	menus[view_index].add (views);
    }

    /**
     * Enables menu items for the newly selected generation. Cross dock is active only at status
     * "R", in purchase and transfer modes. In sales mode, schedule delivery needs status "S" on an
     * editable order, and a true flag at (1, 12) of the bill-to entity's credit info disables the
     * three shipping items.
     */
    private void activateMenus (int gen) {
	boolean xdock_active = false;
	Entity bt_entity = order_entry.getLedgerGen().getBTEntity();
	
	if (order.getField (Ledger.ORDER_STATUS, gen).equals ("R")) {
	    xdock_active = true;
	}
	if (mode.equals ("S")) {
	    if (order.getField (Ledger.ORDER_STATUS, gen).equals ("S") && !order.isViewOnly()) {
		delSched.setEnabled (true);
	    }
	    else {
		delSched.setEnabled (false);
	    }
	    if (Tools.uniBoolean (bt_entity.getField(Entity.CREDIT_INFO).get (1, 12))) {
		all_avail.setEnabled (false);
		all_complete.setEnabled (false);
		shp_menu.setEnabled (false);
	    }
	}
	if (mode.equals ("P")) {
	    cross_dock.setEnabled (xdock_active);
	}
	else if (mode.equals ("T")) {
	    cross_dock.setEnabled (xdock_active);
	}
	// Direct ("Y") generations are judged by their direct generation's generic index, falling back
	// to themselves when none is found.
	int sgen = gen;
	if (order.getField (Ledger.ORDER_STATUS, gen).equals("Y")) {
	    sgen = order.getDirectGen (gen);
	    if (sgen < 1) {
		sgen = gen;
	    }
	}
	
	// menus[2] is disabled when the first ten characters of the generic index equal either listed
	// prefix; an index shorter than ten characters leaves it enabled. Example: "@JOBNO=RES77"
	// starts with "@JOBNO=RES", so the menu is disabled.
	String gen_index = order.getField (Ledger.GENERIC_INDEX, sgen);
	if (gen_index.length() >= 10 && (gen_index.substring (0, 10).equals ("@JOBNO=HFR") ||
					   gen_index.substring (0, 10).equals ("@JOBNO=RES"))) {
	    menus[2].setEnabled (false);
	}
	else {
	    menus[2].setEnabled (true);
	}
	
	setExpeditedMenuItemEnabled();
    }
    
    /**
     * The menu item and the popup item follow the EXP_VIAS flag of the selected row. Nothing
     * changes when no row is selected or outside sales mode.
     */
    private void setExpeditedMenuItemEnabled() {
	if (expediteViaMenu == null) {
	    // only available in S mode
	    return;
	}
	int row = table.getSelectedRow();
	if (row < 0) {
	    return;
	}
	boolean is_exp_via = Tools.uniBoolean (table.getAdditionalData ("EXP_VIAS", row));
	expediteViaMenu.setEnabled (is_exp_via);
	popupExpediteViaMenu.setEnabled (is_exp_via);
    }
    
    // Date column with a date editor and numeric sorting.
    private EclipseTableColumn createDateColumn (String col_name) {
	EclipseDateRenderer renderer = new EclipseDateRenderer (true);
	EclipseDateEditor editor = new EclipseDateEditor (false);
	// Dates are held as integer day numbers, so a numeric comparator sorts them in date order.
	NumberCellComparator comp = new NumberCellComparator();
	DateInput field = new DateInput ("", false);
	editor.setDateInputField (field);
	return new EclipseTableColumn (col_name, editor, renderer, comp, true, 8);
    }    

	private Validation createStatusValidation()
	{
		return new StatusValidation();
	}

	private Validation createPrintValidation()
	{
		return new PrintValidation();
	}

	/**
	 * Mnemonic '0' means no mnemonic and acc_key_code -1 means no accelerator; otherwise the
	 * accelerator is Ctrl plus the key. Every item reports to actionPerformed.
	 */
	private EMenuItem createMenuItem(String text, char mnemonic, int acc_key_code)
	{
		EMenuItem result = new EMenuItem(text);
		result.setParentPane(order_entry);
		result.addActionListener(this);
		if (mnemonic != '0')
			result.setMnemonic(mnemonic);
		if (acc_key_code != -1)
			result.setAccelerator(KeyStroke.getKeyStroke(acc_key_code, InputEvent.CTRL_MASK, false));
		return result;
	}

	/**
	 * Sends a status change for the row's generation through OrderTools.updateStatus and rebuilds
	 * the table with REDISPLAY, then does the follow-up for the new status. After "R" come lot
	 * splits and the freight check, after "B" the billing message is cleared, and other statuses
	 * get advance delivery, required date and duplicate customer PO handling. origShipDate is read
	 * before the change so a ship date moved by the host can be detected.
	 */
	private void updateStatus(String new_value, int row, String old_display, String old_id, String abc_logged)
	{
		final int origGen = getGen(row);
		int origShipDate = 0;
		if (origGen > 0)
		{
			origShipDate = order.getEField(Ledger.SHIP_DATE, origGen).toInt();
		}
		order.startChanges();
		String error = OrderTools.updateStatus(order_entry, order, new_value, getGen(row),
				"", "", abc_logged, ledger_gen.getReturnAuthOK());
		updateValue("REDISPLAY", "", -1);
		if (!error.equals(""))
		{
			// TOTAL.CREDIT.HOLD is not shown; every other error text is shown through
			// executeWithoutUI.
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>()
			{
				@Override
				public Void run()
				{
					if (!error.equals("TOTAL.CREDIT.HOLD"))
						EclipseOptionPane.showErrorMessage("update status", order_entry, error, order_entry.getTitle());
					return null;
				}
			});
		}
		else
		{
			if ("R".equals(new_value))
			{
				if (order.getField(Ledger.INVOICE_ID) != null)
				{
					// Transfers: for each item on the current generation with a numeric product
					// and a non-zero ordered quantity, field 11 of the PROD.BR record is read for
					// the shipping branch ((1,1,2) of ALL_BRANCHES) and for the receiving branch
					// ((1,2,2)). A split location action runs only when the shipping branch is not
					// L or D but the receiving branch is.
					if (order.getMode().equals("T"))
					{
						int spltLocGen=order.getGen();
						EDynArray allBrs = new EDynArray(order.getAllGensEField(Ledger.ALL_BRANCHES));
						EDynArray item_list = order.getEField(Ledger.ITEMS_ON_GEN, spltLocGen).raise(2);
						int itemsOnGen=Tools.dcount(item_list, '\u00FE');
						//if prod.br(11) is L or D for the shipping branch, check the receiving branch too.
						LedgerDetail det;
						String ldid,pn;
						for (int i=1;i<=itemsOnGen;i++)
						{
							pn="";ldid="";
							det=LedgerDetail.readLedgerDetail(order.getID(), item_list.get(i).toString());
							if (Tools.isNumeric(det.getField(LedgerDetail.PRODUCT_ID)) && (Integer.parseInt(det.getField(LedgerDetail.QTY_ORDERED)) != 0))
							{
								pn=det.getField(LedgerDetail.PRODUCT_ID);
								String shipID=pn+"*"+allBrs.toString(1,1,2);
								EDynArray shipLotType=Tools.readRecord("PROD.BR", shipID, 11);
								// If not shipping from L/D
								if (!(shipLotType.equals("L") || shipLotType.equals("D")))
								{
									String receiveID=pn+"*"+allBrs.toString(1,2,2);
									EDynArray receiveLotType=Tools.readRecord("PROD.BR", receiveID,11);
									//If receiving into L/D
									if (receiveLotType.equals("L") || receiveLotType.equals("D"))
									{
										ldid=det.getLDID();
										OEActionManager.splitLocationAction(parent_content_pane, order, ldid, pn);
									}
								}
							}
						}
					} else
					{
						// Other modes split every qualifying item, but only when the stock
						// branch's PO.LOT.PROCESS control record is non-empty.
						String chk_lots=Tools.readControlRecord(order.getField(Ledger.STOCK_BRANCH).toString(), "PO.LOT.PROCESS", false).toString();
						if (!chk_lots.equals(""))
						{
							int spltLocGen = order.getGen();
							EDynArray item_list=order.getEField(Ledger.ITEMS_ON_GEN, spltLocGen).raise(2);
							int itemsOnGen = Tools.dcount(item_list, '\u00FE');
							LedgerDetail det;
							String ldid,pn;
							for (int i=1;i<=itemsOnGen;i++)
							{
								pn="";ldid="";
								det=LedgerDetail.readLedgerDetail(order.getID(), item_list.get(i).toString());
								if (Tools.isNumeric(det.getField(LedgerDetail.PRODUCT_ID)) && (Integer.parseInt(det.getField(LedgerDetail.QTY_ORDERED)) != 0))
								{
									pn=det.getField(LedgerDetail.PRODUCT_ID);
									ldid=det.getLDID();
									OEActionManager.splitLocationAction(parent_content_pane, order, ldid, pn);
								}
							}
						}
					}
				}
				// When a freight check is due, the worker reselects the generation's row, sets
				// that generation on order_entry and opens tab index 2.
				if (OrderTools.isFreightCheckRequired(order, origGen))
				{
					new EclipseThreadWorker<Void>()
					{
						@Override
						protected Void run()
						{
							setSelectedTableRow(getRowForGen(origGen));
							order_entry.setGen(origGen, true);
							order_entry.getTabbedPane().setSelectedIndex(2);
							return null;
						}
					}.runWithContentPane(order_entry);
				}
			} else if ("B".equals(new_value))
			{
				order_entry.getStatusBar().setProgressBillingMessageText("");
			}
			else
			{
				// REDISPLAY may have removed rows, so a row index past the end is clamped to the
				// last row.
				int use_row = row;
				if (row >= table.getRowCount())
					use_row = table.getRowCount() - 1;
				order.setGen(getGen(use_row));
				order_entry.displayStatusBar();
				if (ledger_gen != null)
				{
					ledger_gen.setOldGenStatus(old_id);
				}
				int currGen=order.getGen();
				EDynArray shipViaAdvDeliv=new EDynArray();
				boolean oldADStatusValid=OrderTools.isStatusValidtoUseADS(old_id);
				boolean isADStatusValid=OrderTools.isStatusValidtoUseADS(new_value);
				boolean isADGen=Tools.uniBoolean(order.getField(Ledger.ADVANCE_DELIVERY, currGen));
				String newShipVia=order.getField(Ledger.SHIP_VIA, currGen);
				String routeType=order.getField(Ledger.SVIA_ROUTE, currGen);
				int shipViaPos=-1;
				boolean checkADS=true;
				boolean preferNextAvail=true;
				boolean findShipVia=true;
				// Advance delivery is not looked up again when leaving a status that already
				// allowed it, or when the generation already uses advance delivery and the new
				// status allows it. A change to "S" always looks it up.
				if (!new_value.equals("S") && (oldADStatusValid || (isADGen  && isADStatusValid)))
				{
					//don't check ADS again for this status change
					checkADS=false;
				}
				// Set ADS parameters
				if (new_value.equals("S"))
				{
					// Don't look for a ShipVia if no route type exists already
					if (routeType.isEmpty())
					{
						findShipVia=false;
					}
					// Don't prefer the next available ADS
					preferNextAvail=false;
				}
				// Days from today to the row's ship date; ship date 1010 with today 1000 gives 10.
				int changeDate = Tools.uniInt(table.getValueAt(use_row, SHIP_DT_COL)) - today;
				if (checkADS)
				{
					shipViaPos=OrderTools.locateAdvDelivInTerritory(order.getField(Ledger.SHIP_BRANCH, currGen).toString(),
							order.getField(Ledger.SHIP_TO_ENTITY, currGen), order.getField(Ledger.SHIP_VIA, currGen), order.getMode(), new_value,
							findShipVia, shipViaAdvDeliv, changeDate, order, true, order_entry, -1, preferNextAvail);
					newShipVia=shipViaAdvDeliv.get(1).toString();
				}
				// A located advance delivery slot sets its ship via if different, then recomputes
				// ship and required dates. Without one, a ship date changed by the host only
				// triggers the required date prompt.
				if (shipViaPos>-1)
				{
					if (!order.getField(Ledger.SHIP_VIA).equals(newShipVia))
					{
						doUpdateValue("SHIP.VIA", newShipVia, use_row);
					}
					doUpdateShipDateThroughADS(order_entry, 0, changeDate, use_row,  preferNextAvail, "");
				}
				else if (origShipDate>0 && origShipDate != order.getEField(Ledger.SHIP_DATE, currGen).toInt())
				{
					//the ship date changed for the gen without ADS, so update the required dates.
					checkRequiredDates(currGen);
				}
				/* Duplicate customer PO check when a backordered or cancelled
				 * gen of a sales order gets another status.
				 */
				if ( mode.equals("S") && (old_id.equals("B") || old_id.equals("X")) && !(new_value.equals("B") || new_value.equals("X")))
				{
					// Checked only when the order has a transaction id. Answering No clears it and
					// records a comment with the old value.
					if (!order.getField(Ledger.TRANSACTION_ID).isEmpty())
					{
						//Call common program from inquiry & OE
						String check = OrderTools.checkDupCusPO(order_entry, order.getField(Ledger.PRODUCT_ENTITY), order.getField(Ledger.TRANSACTION_ID), order.getID());
						if (!check.equals(""))
						{
							int op = EclipseOptionPane.showConfirmDialog("Duplicate PO", order_entry, check, "Duplicate Customer PO", EclipseOptionPane.YES_NO_OPTION);
							if ( op == EclipseOptionPane.NO_OPTION)
							{
								OrderTools.addComment(order_entry.getLedger(), "Duplicate Customer PO #, Changed from " + order.getField(Ledger.TRANSACTION_ID) + " to empty.");
								order.setField(Ledger.TRANSACTION_ID, "");
							}
						}
					}	
				}
			}
		}
	}

	private void updateValue(String field_name, String value, int line)
	{
		updateValue(new EDynArray(field_name), new EDynArray(value), line);
	}

	/**
	 * Ship via column validation, created with validation string S:VERF.BR.SHIPVIA and option
	 * "MCU"; valueChanged replaces the string with one carrying the selected generation's ship
	 * branch and the ledger mode.
	 */
	protected class BRShipViaValidation extends Validation
	{

		public BRShipViaValidation()
		{
			super("S:VERF.BR.SHIPVIA", "MCU");
		}

		@Override
		public int validate(InputField field, Object word, boolean help, String validation_mode)
		{
			return super.validate(field, word, help, validation_mode);
		}

	}

	/**
	 * Builds the 14 columns in the order the *_COL constants index, with the date heading chosen
	 * by mode. ship_via_validation and routeValidation are kept in fields because valueChanged and
	 * doUpdateShipViaRoute use them.
	 */
	private EclipseTableColumn[] createColumns()
	{
		EclipseTableColumn[] cols;
		String date_string;
		if (mode.equals("S"))
			date_string = "Ship Date";
		else if (mode.equals("P"))
			date_string = "Received Date";
		else
			date_string = "Ship/Received Dt";
		cols = new EclipseTableColumn[14];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Price Branch", false, 8);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Ship Branch", false, 8);
		cols[2] = TableColumnFactory.createInputTableColumn("Order Status", createStatusValidation(), -1, false, false, true, 20);
		cols[3] = TableColumnFactory.createInputTableColumn("Print", createPrintValidation(), -1, false, false, true, 8);
		cols[4] = createDateColumn(date_string);
		ship_via_validation = new BRShipViaValidation();
		cols[5] = TableColumnFactory.createInputTableColumn("Ship Via", ship_via_validation, -1, true, false, true, 16);
		cols[6] = createDateColumn("Required Date");
		cols[7] = TableColumnFactory.createReadOnlyColumn("Complete Date", false, 8);
		cols[8] = TableColumnFactory.createInputTableColumn("Delivery Time", new TimeValidation(), -1, true, false, true, 8);
		cols[9] = TableColumnFactory.createReadOnlyColumn("Actual Time", false, 8);
		routeValidation = new RouteValidation();
		cols[10] = TableColumnFactory.createInputTableColumn("Ship Via Route Type", routeValidation, -1,false, false, true, 16);
		cols[11] = TableColumnFactory.createCheckBoxColumn("Material Received", true);
		cols[12] = TableColumnFactory.createInputTableColumn("Earliest time", new TimeValidation(), -1, true, false, true, 8);
		cols[13] = TableColumnFactory.createInputTableColumn("Latest time", new TimeValidation(), -1, true, false, true, 8);
		return cols;
	}

	/**
	 * Each view lists the column indices it shows, and all of them keep the branch, status and
	 * print columns. Sales mode adds a Returns view with the material received column. Views 0 and
	 * 1 must keep the ship via and required date columns because the exit checks switch to them.
	 */
	private TableView[] createViews()
	{
		TableView result[];
		if (mode.equals("S"))
		{
			result = new TableView[5];
			result[0] = new TableView("Ship Via", new int[]
			{ 0, 1, 2, 3, 4, 5 });
			result[1] = new TableView("Require Date / Complete Date", new int[]
			{ 0, 1, 2, 3, 4, 6, 7 });
			result[2] = new TableView("Delivery Time / Actual Time", new int[]
			{ 0, 1, 2, 3, 4, 8, 9 });
			result[3] = new TableView("Ship Via Route Type", new int[]
			{ 0, 1, 2, 3, 4, 5, 10});
			result[4] = new TableView("Returns", new int[]
			{ 0, 1, 2, 3, 5, 11});
		} else
		{
			result = new TableView[4];
			result[0] = new TableView("Ship Via", new int[]
			{ 0, 1, 2, 3, 4, 5 });
			result[1] = new TableView("Require Date / Complete Date", new int[]
			{ 0, 1, 2, 3, 4, 6, 7 });
			result[2] = new TableView("Delivery Time / Actual Time", new int[]
			{ 0, 1, 2, 3, 4, 8, 9 });
			result[3] = new TableView("Ship Via Route Type", new int[]
			{ 0, 1, 2, 3, 4, 5, 10});
		}
		return result;
	}
    /**
     * From key 1. Needed to move an invoiced sales row to another status, a purchase row off "R",
     * or a transfer row from R or S back to "O"; without it the edit beeps and is reset.
     */
    private boolean closed_open_ok;      // General Closed flag.
    /**
     * From key 13; needed to cancel a generation at "I", or at "R" in purchase mode.
     */
    private boolean cancel_closed_ok;
    /**
     * From key 15; when true, cancelling an invoiced generation skips the PACK.CHECK.CANCEL.ORDER
     * host check.
     */
    private boolean pack_cancel_ok;
    /**
     * email_ok, direct_ok, closed_fax_ok and fax_level come from keys 4, 5, 7 and 6 of the
     * first-pass update; direct_ok decides whether "D" stays among the status choices.
     */
    private boolean email_ok;
    private boolean direct_ok;
    private boolean closed_fax_ok;
    /**
     * From key 9; enables the "edit Required Dates?" prompt after ship dates change.
     */
    private boolean check_req_date = false;
    /**
     * From key 17; decides whether "I" stays among the status choices.
     */
    private boolean ord_to_inv_ok;
    /**
     * Set by ShipDateTableTask around its advance delivery update, so the overcommit branch of
     * updateValue does not move the ship date a second time.
     */
    private boolean skip_upd_adv = false;
    private int fax_level;
    /**
     * Status choices built by buildStatValidationString from keys 10 and 11: row 1 holds the ids,
     * rows 2 and 3 the display texts. It is null until the first-pass update, and StatusValidation
     * rejects every entry while it is null.
     */
    private EDynArray dflt_status_validation;
    /**
     * Sent to the update subroutine as argument 17; set false only for the single retry after a
     * supervisor approves an overcommit.
     */
    private boolean check_shipdate_overcommit = true;
    /**
     * Set when the print status changes on a ledger that order_entry opened view-only and the lock
     * check passes.
     */
    protected boolean prtStatusChgViewOnly = false;

    /********************************************************************************
     * Update the LEDGER.2 record with the current data in the table.
     *******************************************************************************/
    private void updateValue(EDynArray field_name, EDynArray value, int line)
    {
        // line -1 targets the ledger's current generation and counts as ABC logged; other lines
        // use that row's generation and ABC_LOGGED flag. The ship via, print status and ship date
        // pre-checks each redisplay and return when they refuse. The main call to
        // JAVA.OE.STATUS.UPD.LINE then applies the change and returns everything the table shows.
        if (order != null)
        {
            String error = "";
            String overcommit_warning = "";
            String uet_data = "";
            boolean ship_date_ok = true;
            // Generation ids before the call; if they differ afterwards, initial_gen is reset.
            String initial_gids = order.getField(Ledger.GEN_ID).toString();

            String gen_str;
            String abc_logged;

            if (line == -1)
            {
                gen_str = Integer.toString(order.getGen());
                abc_logged = "1";
            }
            else
            {
                gen_str = table.getAdditionalData("GENS", line).toString();
                Object abc_data = table.getAdditionalData("ABC_LOGGED", line);
                abc_logged = (abc_data == null) ? "" : abc_data.toString();
            }

            try
            {
                EDynArray actions = new EDynArray();
                EDynArray responses = new EDynArray();
                boolean aborted = false;
                // Each pre-check looks its own field name up in field_name, so a multi-field
                // update runs every check that applies.
                int shipViaPos = field_name.locate("SHIP.VIA", 1);

                // Display messages for ship via if changing.
                if (shipViaPos > 0)
                {
                    // Check if user can edit in process order.
                    if (Tools.uniBoolean(table.getAdditionalData("GENS_INPROC", line)))
                    {
                        // In-process generations need a user authorized for WHSE.INPROCESS.EDIT at
                        // level 2. A blank reply redisplays, which undoes the cell, and stops.
                        String auth_user = OrderTools.isUserAuthorized("Edit Order Being Picked/Received", "WHSE.INPROCESS.EDIT",
                            parent_content_pane, 2, "", order.getID(), new EDynArray());
                        if (auth_user.isBlank())
                        {
                            displayInformation(false);
                            return;
                        }
                    }


                    // Check for messages.
                    OESubroutine subr = new OESubroutine(order, "OE.CHNG.SHIPVIA.CHECK", 6);
                    subr.setParentPane(order_entry);
                    subr.setArg(0, order.getID());
                    subr.setArg(1, gen_str);
                    subr.setArg(2, actions);  // Return.
                    subr.setArg(3, responses);  // Return.
                    subr.setArg(4, value.get(shipViaPos));  // New ship via.
                    subr.call();
                    // Actions and responses come back from this subroutine and are also passed on
                    // to the main update call below.
                    actions = new EDynArray(subr.getArg(2));
                    responses = new EDynArray(subr.getArg(3));
                    aborted = ActionManager.displayActions(order_entry, actions, responses);

                    if (!aborted)
                    {
                        // Argument 5 carries expedite data; the expedite window can still refuse
                        // the new ship via.
                        EDynArray expediteInfo = new EDynArray(subr.getArg(5));

                        ShipViaExpediteInformation expediteWindow = new ShipViaExpediteInformation(order_entry, order,
                            value.get(shipViaPos).toString(), expediteInfo);

                        aborted = (!expediteWindow.isShipViaAllowed());
                    }
                }

                // Redisplaying puts the cell back to the ledger's value.
                if (aborted)
                {
                    displayInformation(false);
                    return;
                }

                // When the print status changes on a view only ledger, verify that no other
                // process has the ledger locked.  If one does, display its message.
                int prtStatPos = field_name.locate("PRT.STAT", 1);
                if ((prtStatPos > 0) && (order.isViewOnly()))
                {
                   OESubroutine subr = new OESubroutine(order, "JAVA.CHECK.LEDGER.LOCK", 2);
                   subr.setParentPane(order_entry);
                   subr.setArg(0, order.getID());
                   subr.call();

                   String lock_msg = subr.getArg(1);
                   if (!lock_msg.equals(""))
                   {
                      EclipseOptionPane.showErrorMessage("lock_message",  // ID
                                                     order_entry,                  // Component
                                                     lock_msg);                    // Message
                      displayInformation (false);
                      return;
                   }

                   // OK to unlock the ledger and  ledger gen.
                   if (order_entry.getInitViewOnly())
                      prtStatusChgViewOnly = true;
                }

                // Change ship date
                int shipDatePos = field_name.locate("SHIP.DT", 1);
                if (shipDatePos > 0)
                {
                   // Validate the ship date.
                   EDynArray value_array = value.get(shipDatePos);
                   OESubroutine subr = new OESubroutine(order, "OE.CHANGE.SHIPDATE", 11);
                   subr.setParentPane(order_entry);
                   subr.setArg(0, order.getID());
                   subr.setArg(1, gen_str);
                   subr.setArg(2, value_array.get(1, 1));
                   subr.setArg(3, order.getQSign());
                   subr.setArg(7, "1");  // Using New Status Screen
                   subr.call();

                   // Error codes come from argument 9: 1 to 3 refuse, 5 or 6 ask whether to
                   // continue, 4 refuses as unauthorized, and 7 warns but keeps the date; other
                   // codes are accepted. Example: code 6 answered with Cancel leaves ship_date_ok
                   // false, so the table is redisplayed and nothing is sent.
                   String ship_date_error = subr.getArg(6);
                   EDynArray error_codes = new EDynArray(subr.getArg(9));
                   if (error_codes != null && !error_codes.toString().equals(""))
                   {
                      int error_code = Tools.uniInt(error_codes.get(1));

                      if (error_code == 1 || error_code == 2 || error_code == 3)
                      {
                          EclipseOptionPane.showErrorMessage("shipdate_check_error",    // ID
                                                             order_entry,          // Component
                                                             ship_date_error); // Message
                         ship_date_ok = false;
                      }
                      if (error_code == 5 || error_code == 6)
                      {
                         // Display error and option of changing ship date.
                         int ship_change_ok = EclipseOptionPane.showYesNoCancelDialog("shipdate_change_error",    // ID
                                                                                       order_entry,                 // Component
                                                                                       ship_date_error + "\nContinue?");            // Message
                         if (ship_change_ok == EclipseOptionPane.YES_OPTION)
                            ship_date_ok = true;
                         else
                            ship_date_ok = false;
                      }
                      else if (error_code == 4)
                      {
                         // The user has not been properly authorized to efficiency update
                         EclipseOptionPane.showErrorMessage("NoAuthShipError",
                                                             order_entry,
                                                             ship_date_error);

                         ship_date_ok = false;
                      }
                      else if(error_code == 7)
                      {
                          // display date warning message; the new ship date is kept
                          EclipseOptionPane.showMessageDialog("ship_date_warning",
                                                               order_entry,
                                                               ship_date_error);
                          ship_date_ok = true;
                      }
                      if (!ship_date_ok)
                      {
                         displayInformation(false);
                         return;
                      }
                   }

                   // Add log entry if ship date has been updated.
                   order.addLogMV(order.getGen());
                }

                // Main update call. Arguments 0 to 6, 17, 18, 21 and 22 go in. Out come the
                // generation (3), lead time (7, 8), table arrays (9 to 14, 24 to 26, 28, 29),
                // error text (15), UET data (16), overcommit data (17), ABC flag (18), keys (19),
                // messages (21) and credit texts (27).
                OESubroutine subr = new OESubroutine(order, "JAVA.OE.STATUS.UPD.LINE", 30, true);
                subr.setParentPane(order_entry);
                subr.setArg(0, field_name);
                subr.setArg(1, value);
                subr.setArg(2, order.getID());
                subr.setArg(3, gen_str);
                subr.setArg(4, order.getQSign());
                subr.setArg(5, order.isNewItem());
                subr.setArg(6, order.isViewOnly());
                subr.setArg(17, check_shipdate_overcommit);
                subr.setArg(18, abc_logged);
                subr.setArg(21, actions);
                subr.setArg(22, responses);
                subr.call();

                // Credit status messages are returned in ARG_27 of this subroutine.
                EDynArray misc_data = new EDynArray();
                misc_data.setValue(subr.getArg(27));
                order_entry.getStatusBar().setCreditMessageText(misc_data.toString(1));
                order_entry.getStatusBar().setCreditSettingsText(Tools.raise(misc_data.toString(2)));
                ledger_gen.setCreditMessage(misc_data.toString(1));
                ledger_gen.setCreditSettingsMessage(Tools.raise(misc_data.toString(2)));

                uet_data = subr.getArg(16);
                EDynArray keys = new EDynArray(subr.getArg(19));
                // Reset after every call, so a supervisor's overcommit approval covers only the
                // single retry below.
                check_shipdate_overcommit = true;

                int fullPassPos = field_name.locate("FULL.PASS", 1);
                int allCompletePos = field_name.locate("ALL.COMPLETE", 1);
                if (fullPassPos > 0)
                {
                    // Check to see if lead time warning should be issued
                    lead_time = Tools.uniInt(subr.getArg(7));
                    boolean do_trigger = Tools.uniBoolean(keys.get(12));
                    if (do_trigger)
                    {
                        OEActionManager.triggerAction(order_entry, order, "", new EDynArray("TRIGGERS"), new EDynArray("5"), new EDynArray());
                        table.requestFocus();
                    }
                }
                else if (allCompletePos > 0)
                {
                    // All Complete changed, force a resort of the
                    // table rows since all committed records go to the
                    // bottom!
                    resortTable = true;
                }
                // The first update after orderLoaded loads the per-order flags from the keys.
                // Later calls keep them, except that the status choices are reloaded for picked
                // DTS orders.
                if (first_pass)
                {
                    // Do lead time check only here.
                    boolean warn_lead_time = Tools.uniBoolean(subr.getArg(8));

                    // Process else with new controls from Subroutine and
                    // bring these in line with the Status menus message.
                    closed_open_ok = Tools.uniBoolean(keys.get(1));
                    closed_ok = Tools.uniBoolean(keys.get(2));
                    email_ok = Tools.uniBoolean(keys.get(4));
                    direct_ok = Tools.uniBoolean(keys.get(5));
                    fax_level = Tools.uniInt(keys.get(6));
                    closed_fax_ok = Tools.uniBoolean(keys.get(7));
                    cancel_closed_ok = Tools.uniBoolean(keys.get(13));
                    mirror_req_dates = new EDynArray(keys.get(8));
                    check_req_date = Tools.uniBoolean(keys.get(9));
                    closed_via_ok = Tools.uniBoolean(keys.get(14));
                    pack_cancel_ok = Tools.uniBoolean(keys.get(15));
                    ord_to_inv_ok = Tools.uniBoolean(keys.get(17));

                    // Set Default Status Validation Array based on what is allowed
                    // for items in all generations.
                    EDynArray valid_stats = new EDynArray(keys.get(10));
                    EDynArray help_stats = new EDynArray(keys.get(11));
                    dflt_status_validation = buildStatValidationString(valid_stats, help_stats);

                    // The lead time warning shows at most once per loaded order, names the ship-to
                    // customer, and appears only for a positive lead time.
                    if (warn_lead_time)
                    {
                        if (lead_time > 0)
                        {
                           // Get customer's name to use in a lead time message.
                            Entity st_entity = order_entry.getLedgerGen().getSTEntity();
                            String cus_desc = st_entity.getField(Entity.NAME).get(1, 1, 1).toString();
                            String message = "Warning: It takes " + lead_time + " days to ship to " + cus_desc;
                            String title = order_entry.getTitle();
                            EclipseOptionPane.showMessageDialog("Lead Time",                    // ID
                                                                 order_entry,                    // Component
                                                                 message,                        // Message
                                                                 title,                          // Window title
                                                                 3);                             // Message Type
                        }
                    }
                    first_pass = false;
                    if (post_entry)
                    {
                        order_entry.getSerialNumbers();
                    }
                }
                else if (fullPassPos > 0)
                {
                    if (order.getField(Ledger.DTS_FLAG, 1).startsWith("W"))
                    {
                        // DTS order has been picked...update the status validation
                        EDynArray valid_stats = new EDynArray(keys.get(10));
                        EDynArray help_stats = new EDynArray(keys.get(11));
                        dflt_status_validation = buildStatValidationString(valid_stats, help_stats);
                    }
                }

                // Check that table was up to date.
                if (order.getGen() != Tools.uniInt(subr.getArg(3)))
                {
                   // GEN has changed since we read the ledger.  This resets the gen.
                   order.setGen(Tools.uniInt(subr.getArg(3)));
                }

                // Q-flag and Overcommit to review.
                abc_logged = subr.getArg(18);
                EDynArray overcommit = new EDynArray(subr.getArg(17));
                overcommit_warning = overcommit.toString(2);

                error = subr.getArg(15);

                EDynArray msgs = new EDynArray(subr.getArg(21));

                // Update table values with color information.
                EDynArray tbl_data = new EDynArray(subr.getArg(9));
                EDynArray gens = new EDynArray(subr.getArg(10));
                EDynArray edit_allowed = new EDynArray(subr.getArg(11));
                EDynArray prt_allowed = new EDynArray(subr.getArg(12));
                EDynArray inp_allowed = new EDynArray(subr.getArg(13));
                EDynArray edi_flags = new EDynArray(subr.getArg(14));
                EDynArray locked_dirs = new EDynArray(subr.getArg(24));
                EDynArray exp_vias = new EDynArray(subr.getArg(25));
                EDynArray ret_gens = new EDynArray(subr.getArg(26));
                EDynArray rcv_gens = new EDynArray(subr.getArg(28));
                EDynArray gens_inProc = new EDynArray(subr.getArg(29));

                // displayData keeps rows on their old positions; focusOnGen then follows the
                // ledger generation the host returned.
                displayData(tbl_data, gens, edit_allowed, prt_allowed, inp_allowed,
                        edi_flags, locked_dirs, exp_vias, ret_gens, rcv_gens, gens_inProc);

                focusOnGen(order.getGen(), false);

                // Reset the initial gen if the gen ids have changed.
                String new_gids = order.getField(Ledger.GEN_ID).toString();
                if (!new_gids.equals(initial_gids))
                {
                   initial_gen = 0;
                }

                EDynArray tmsgs = new EDynArray(msgs);
                if (!tmsgs.equals(""))
                {
                   OEActionManager.displayActions (order_entry,  // Framework
                        order,               // Ledger.
                        new EDynArray(""),  // Action_ids
                        tmsgs,           // responses
                        new EDynArray(),     // messages
                            false);           // displayTriggerActions
                }

                // Update the ABC Logged.
                table.setAdditionalData("ABC_LOGGED", abc_logged, line);

                // UET logging.
                UET.logProcessOrderUET(order_entry, order.getID(), new EDynArray(uet_data));
            }
            catch (SessionException e)
            {
                // A session failure is only printed; the overcommit and error handling below still
                // run with the values set before it.
                e.printStackTrace();
            }

            // An overcommit warning asks for OE.OVERCOMMIT.STOCK authorization, and approval
            // re-sends the same update with the overcommit check off. Without approval, advance
            // delivery orders move their ship date to the first available date unless a ship date
            // edit set skip_upd_adv. Example: available date 1015 and host date 1010 give
            // changeDate 5.
            if (!overcommit_warning.equals(""))
            {
                String key_reqd = "OE.OVERCOMMIT.STOCK";
                EDynArray key_detail = new EDynArray();
                key_detail.set(1, 1, field_name);
                key_detail.set(1, 2, value);
                if (!OrderTools.isUserAuthorized(overcommit_warning,     // Failure Message
                                                 key_reqd,               // Security Key Id.
                                                 order_entry,            // Parent Component.
                                                 0,                      // Scenario_id.
                                                 null,                   // OEActionFlow
                                                 order,                  // Ledger gen
                                                 key_detail.toString()).equals(""))
                {
                   // Supervisor approves, update without checking back.
                   check_shipdate_overcommit = false;
                   updateValue(field_name, value, line);
                }
                else
                {
                   // Check Advance Delivery.
                   if (Tools.uniBoolean(order.getField(Ledger.ADVANCE_DELIVERY)))
                   {
                      if (!skip_upd_adv)
                      {
                         int changeDate = 0;
                         int availableDate = OrderTools.checkAvail(order_entry, order, getGen(line));

                         // Calculate number of days difference between
                         // available date and today's date.
                         changeDate = availableDate -
                            Tools.uniInt(ToolsDateTime.getHostDate());

                         if (changeDate > 0)
                         {
                            doUpdateShipDateThroughADS(order_entry, 0, changeDate, line, true, "");
                         }
                      }

                      // Set this back for next time.
                      skip_upd_adv = false;
                   }
                }
            }

            // Update the shipping details when changing status lines.
            order_entry.updateShipmentPane();

            // The host error text is shown last, after the shipment pane refresh.
            if (!error.equals(""))
            {
                EclipseOptionPane.showErrorMessage("update value", order_entry, error);
            }
        }
        return;
    }

    /********************************************************************************
     * See if the user wants to edit the required dates.
     *******************************************************************************/
    public void checkRequiredDates(int gen)
    {
        // Asked only when key 9 enabled it, the screen or ledger is in sales mode, and the order
        // is existing and editable with a generation that is not cancelled. Yes switches to view 1
        // for editing.
        if (check_req_date && (mode.equals("S") || order.getMode().equals("S")))
        {
            if (!order.isViewOnly() && !order.isNewItem())
            {
                if (!order.getField(Ledger.ORDER_STATUS, gen).equals("X"))
                {
                    String message = "Ship Dates have changed, edit Required Dates?";
                    int ret = EclipseOptionPane.showConfirmDialog("Required Date",
                                                         order_entry,
                                                         message,
                                                         "Required Date",
                                                         EclipseOptionPane.YES_NO_OPTION,
                                                         EclipseOptionPane.QUESTION_MESSAGE);
                    if (ret == EclipseOptionPane.YES_OPTION)
                    {
                        view_manager.setView(1);
                        table.requestFocus();
                        table.selectCellAt(table.getSelectedRow(), SHIP_VIA_COL);
                    }
                }
            }
        }
    }

    /********************************************************************************
     * Check if a branch (terminal or home branch) and stock branch of ledger are
     * different when the Qty rec quantity is entered on a TOE or POE order.
     *******************************************************************************/
    private boolean checkPOReceiveBranch(int row, int col, String old_value, String old_display)
    {
        String order_mode = order.getMode();
        // The user's display-warning setting picks when to check: "Never" skips, "POE" checks
        // purchase orders, "TOE" transfers and "Both" both; any other value skips. Example: "POE"
        // on a transfer ledger returns true without asking.
        EDynArray user_info = UserInformation.getField(Initials.DISPLAY_WARNING);
        EDynArray value = user_info.get(1);
        String check_receive = value.toString();
        if (check_receive.equals("Never")) return true;

        // We want the check on a POE if set to POE or Both, or on a TOE
        // if set to TOE or Both.
        if ((check_receive.equals("POE") && order_mode.equals("P")) ||
             (check_receive.equals("TOE") && order_mode.equals("T")) ||
              check_receive.equals("Both"))
        {
            String chk_branch;
            String branch_type;
            // See what to get branch from.
            if (TTYData.getField(13).equals(""))
            {
                // Get branch from initials.
                EDynArray branch_info = UserInformation.getField(Initials.HOME_BRANCH);
                EDynArray branch_value = branch_info.get(1);
                chk_branch = branch_value.toString();
                branch_type = "Home";
            }
            else
            {
                chk_branch = TTYData.getField(13);
                branch_type = "Terminal";
            }
            // A match with the stock branch of the row's generation needs no prompt.
            if (chk_branch.equals(order.getField(Ledger.STOCK_BRANCH, getGen(row))))
            {
                return true;
            }

            // Display message & offer to change.
            String order_type = "";
            if (order_mode.equals("P"))
                order_type = "Purchase";
            else
                order_type = "Transfer";

            String receive_message = "The Receive Branch On This "
                                       + order_type
                                       + " Order Does Not Match Your "
                                       + branch_type
                                       + " Branch!!!  Continue?";

            int rop = EclipseOptionPane.showConfirmDialog("Receive Quantities",
                                                 order_entry,
                                                 receive_message,
                                                 "Verify Receive",
                                                 EclipseOptionPane.YES_NO_OPTION,
                                                 EclipseOptionPane.QUESTION_MESSAGE);

            // Only an explicit No restores the cell; any other answer continues.
            if (rop == EclipseOptionPane.NO_OPTION)
            {
                // Put back original amount & return.
                table.setIDValueAt(old_value, row, col,false);
                table.setDisplayValueAt(old_display, row, col,false);
                table.selectCellAt(row, col);
                return false;
            }
            else
                return true;
        }

        return true;

    }

    /********************************************************************************
     * Generally get a GEN number from the table.
     *******************************************************************************/
    private int getGen(int row)
    {
        // Generation numbers live in the GENS additional data; every row-to-generation lookup goes
        // through here.
        return Tools.uniInt(table.getAdditionalData("GENS", row));
    }

    /********************************************************************************
     * Select a row on the status table.
     *******************************************************************************/
    void setSelectedTableRow(int row)
    {
        if (row >= 0)
        {
            table.setRowSelectionInterval(row, row);
        }
    }

    /********************************************************************************
     * Returns a row for a gen on the status table.
     *******************************************************************************/
    int getRowForGen(int gen)
    {
        // Linear scan that returns -1 when the generation has no row, e.g. before the table is
        // first filled.
        for (int i = 0; i < table.getRowCount(); i++)
        {
            if (getGen(i) == gen)
                return i;
        }
        return -1;
    }

    /********************************************************************************
     * Returns true if a line is editable.
     *******************************************************************************/
    private boolean getEditable(int row)
    {
        return Tools.uniBoolean(table.getAdditionalData("EDIT_OKS", row));
    }

    /********************************************************************************
     * Returns true if a line is printable.
     *******************************************************************************/
    private boolean getPrintable(int row)
    {
        return Tools.uniBoolean(table.getAdditionalData("PRT_OKS", row));
    }

    /********************************************************************************
     * Returns true if a line is Print Editable, @ Branch
     *******************************************************************************/
    private boolean getPrintEditable(int row)
    {
        return Tools.uniBoolean(table.getAdditionalData("PRT_INPS", row));
    }

    /********************************************************************************
     * Returns true if a line is Ok to EDI.
     *******************************************************************************/
    private boolean getEDIFlag(int row)
    {
        return Tools.uniBoolean(table.getAdditionalData("EDI_FLAGS", row));
    }

    /********************************************************************************
     * Returns true if a line has a locked dir flag.
     *******************************************************************************/
    private boolean getLockedDirFlag(int row)
    {
        return Tools.uniBoolean(table.getAdditionalData("LOCKED_DIRS", row));
    }

    /********************************************************************************
     * Get the current status of a specific line.
     *******************************************************************************/
    private char getCurrentStatus(int row)
    {
        // Gives '0' for an empty status, which matches none of the letter checks.
        String tmp = table.getIDValueAt(row, STATUS_COL).toString();
        return tmp.length() > 0 ? tmp.charAt(0) : '0';
    }

    /********************************************************************************
     * Get a display for print status.
     *******************************************************************************/
    private String getPrintDisplay(char print_stat)
    {
        // Short names for print status letters, used as dropdown texts by PrintValidation; unknown
        // letters give an empty string.
        switch (print_stat)
        {
            case 'Y' : return "Yes";
            case 'N' : return "No";
            case 'B' : return "Batch Print";
            case 'H' : return "Hold";
            case 'P' : return "Detailed Preview";
            case 'M' : return "Manifest";
            case 'F' : return "Fax";
            case 'Q' : return "Preview Queue";
            case 'E' : return "EDI";
            case 'A' : return "E-Mail";
            case 'C' : return "Credit Card Authorization";
            case '2' : return "B2B Transmit";
            default  : return "";
        }
    }

    /********************************************************************************
     * Get an additional display value for the table.
     *******************************************************************************/
    private String getPrintTableDisplay(char type, char invoice_status)
    {
        // Longer table texts for the same letters; "H" mentions no batch print when the row's
        // order status is "I".
        switch (type)
        {
            case 'Y' : return "Y  \u00fc- Yes Print";
            case 'N' : return "N  \u00fc- No Print";
            case 'B' : return "B  \u00fc- Batch Print";
            case 'H' : 
                if (invoice_status == 'I')
                {
                    return "H  \u00fc- Hold - No Batch Print";
                }
                return "H  \u00fc- Hold for Printing";
            case 'P' : return "P  \u00fc- Detailed Invoice Preview Report";
            case 'M' : return "M  \u00fc- Flag to be Placed on Manifest";
            case 'F' : return "F  \u00fc- Fax";
            case 'Q' : return "Q  \u00fc- Invoice Preview Queue";
            case 'E' : return "E  \u00fc- EDI";
            case 'A' : return "A  \u00fc- E-Mail";
            case 'C' : return "C  \u00fc- Credit Card Authorization";
            case '2' : return "2  \u00fc- B2B Transmit";
            default  : return "";
        }
    }

    /********************************************************************************
     * Build the EDyn that contains both the status codes for validation and the
     * strings for the combo boxes.
     *******************************************************************************/
    private EDynArray buildStatValidationString(EDynArray valid_stats, EDynArray help_stats)
    {
        // Builds three rows: row 1 holds the status ids, row 2 the first sub-value of each help
        // text, and row 3 the whole help text after the two change calls reformat its dash. Both
        // text rows follow valid_stats positions, so ids and help texts must arrive in the same
        // order.
        EDynArray ids = valid_stats;
        EDynArray tbl_disp = help_stats;
        tbl_disp.change("-", "  - ");
        tbl_disp.change("-", "\u00fc-");
        EDynArray result = new EDynArray(ids);

        // Build keys.
        int ct = ids.dcount(1);
        for (int i = 1; i <= ct; i++)
        {
            result.set(2, i, tbl_disp.get(1, i, 1));
            result.set(3, i, tbl_disp.get(1, i));
        }

        return result;
    }

    /********************************************************************************
     * Check for overcommits on a line.
     *******************************************************************************/
    private boolean checkOverCommit(int row)
    {
        // Uses a fresh day number here instead of the one stored at construction.
        int today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime()));
        return OrderTools.checkOverCommit(order, order_entry, getGen(row), today, null);
    }

    /**
     * Returns true when no product on the current generation is due to be discontinued, or when a
     * user authorizes OE.PRODUCT.USE.DISCONTD. Several products give a summary prompt, e.g. three
     * give "use 3 products which are scheduled to be discontinued". A host failure is shown and
     * logged and returns false, so the status edit is reset.
     */
    private boolean checkUseDelete()
    {
        // Check for products scheduled to be discontinued.
        OESubroutine check_delete = new OESubroutine(order, "OE.CHK.DEL.PRODS", 4);

        try
        {
            check_delete.setParentPane(order_entry);
            check_delete.setArg(0, order.getID());
            check_delete.setArg(1, order.getGen());
            check_delete.call();

            EDynArray prompts = new EDynArray(check_delete.getArg(2));
            EDynArray ldids = new EDynArray(check_delete.getArg(3));
 
            int count = prompts.dcount();
            if (count <= 0)
            {
                return true;
            }

            String prompt;
            if (count > 1)
            {
                prompt = "use " + count + " products which are scheduled to be discontinued";
            }
            else
            {
                prompt = prompts.toString(1);
            }

            return !OrderTools.isUserAuthorized(prompt,  // Failure Message
                                        "OE.PRODUCT.USE.DISCONTD",    // Security Key Id.
                                        order_entry,              // Parent Component.
                                        0,                     // Scenario_id.
                                        null,                  // OEActionFlow
                                        order,                 // Ledger gen
                                        ldids.toString()).equals("");
        }
        catch (SessionException e)
        {
            String msg = "There was an error checking discontinued products (OE.CHK.DEL.PRODS).";
            String addlInfo = ErrorLogDialog.showDialog(parent_content_pane, msg, CLASS_NAME,
                    e);

            LOGGER.error(msg, e, addlInfo);
        }
        return false;
    }
	
	/**
	* This function tests the ship_via, current status, and batch number to
	* assess if the ship via is valid for the PO or Order
	*/
	private int checkVias() {
		int edit_ln = -1;
		int row, gen_ct, gn;
		char stat;
		String batch;
		EDynArray batch_nos;
		EDynArray statuses;
		EDynArray vias;
		String via;
	
		// Initialize the run time fields.
		batch_nos = order.getAllGensEField(Ledger.BATCH);
		statuses = order.getAllGensEField(Ledger.ORDER_STATUS);
		vias = order.getAllGensEField(Ledger.SHIP_VIA);
	
		// Check each gen.
		gen_ct = statuses.dcount(1);
		// Generations are scanned in number order, and the first editable row failing
		// isShipViaValid is returned, -1 if none. In-process generations are skipped unless the
		// user's level is 2 or more.
		for (gn = 1; gn <= gen_ct; ++gn) {
			// Get the status, batch and ship via of the gen.
			stat = statuses.get(1, gn).toString().charAt(0);
			batch = batch_nos.get(1, gn).toString();
			via = vias.get(1, gn).toString();
	
			// Find the table row for this gen.
			row = getRowForGen(gn);
	
			// Evaluate ship_via only if edit level allows.
			if (!Tools.uniBoolean(table.getAdditionalData("GENS_INPROC", row)) || inProcEditLvl >= 2)
				if (!OrderTools.isShipViaValid(stat, batch, via))
					if (row >= 0 && getEditable(row)) {
						edit_ln = row;
						break;
					}
	
		}
	
		return edit_ln;
	}

	/**
	 * For new values "P" or "I", asks the host whether card authorization applies. When it does
	 * and the amount due is negative, the user's answer becomes ledger_gen's return-auth flag,
	 * which later updateStatus calls pass on. TableAbsTask.run calls this for every task with the
	 * edited column's upper-cased value.
	 */
	private void setAuthPrompt(String stat)
	{
		if ( (stat.equals("P") || stat.equals("I")) )
		{
			try
			{
				OESubroutine subr = new OESubroutine (order, "CREDIT.CARD.AUTO.AUTH.OK", 5, true);
				subr.setParentPane(order_entry);									
				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen());
				subr.call();
				
				String amount_due = subr.getArg(2);							
				boolean auth_ok = Tools.uniBoolean(subr.getArg(3));				
						
				if ( auth_ok && !amount_due.equals("") && Double.parseDouble(amount_due) < 0 )
				{
					String[] button_titles = {"Yes", "No"};
					char[] mnemonics = {'Y', 'N'};
					
					int ret = EclipseOptionPane.showOptionDialog("confirmReturnCreditAuth", order_entry,
							"There is credit card information on this order.  Authorize Credit Card on Order Close?",
							"Authorize Credit Card?", EclipseOptionPane.QUESTION_MESSAGE,
							button_titles, mnemonics, 1);
				
					// 1 is the "No" button.
					if (ret == 1)
						ledger_gen.setReturnAuthOK(false);
					else
						ledger_gen.setReturnAuthOK(true);															
				}				
			}
			catch (SessionException e)
			{				
				e.printStackTrace();
			}
		}			
	}


	/**
	 * Needs a selected row and beeps otherwise. GET.WEB.TRACKING returns the tracking options in
	 * argument 2, and an empty result gives a message. The address passes positions 1, 4 and 5 of
	 * the ship address, the ship-to zip, and the country at position 8, which falls back to the
	 * Zip record's country when blank.
	 */
	private void doTrackShipment()
	{
		// Get the selected row.
		int row = table.getSelectedRow();
		if (row < 0)
		{
			Toolkit.getDefaultToolkit().beep();
			return; // EXIT POINT // 
		}
		
		EclipseSubroutine subr = new EclipseSubroutine("GET.WEB.TRACKING", 3);
		subr.setArg(0, order.getID());
		int gen = getGen(row);
		subr.setArg(1, gen);
		
		try 
		{
			subr.call();			
		}
		catch (SessionException e)
		{
			String msg = "There was an error getting shipment information";
			String addlInfo = ErrorLogDialog.showDialog(this.parent_content_pane, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return; // EXIT POINT // 
		}
		
		EDynArray shipData = new EDynArray(subr.getArg(2));
		int numShipData = shipData.dcount();
		if (numShipData == 0)
		{
			EclipseOptionPane.showErrorMessage("No Ship Data",order_entry,"No Shipment Tracking Options");
			return; // EXIT POINT // 
		}
		
		String[] address = new String[5];
		EDynArray full_address =order.getEField(Ledger.SHIP_ADDRESS,gen);
		address[0] = full_address.get(1,1,1).toString();		
		address[1] = full_address.get(1,1,4).toString();
		address[2] = full_address.get(1,1,5).toString();
		address[3] = order.getField(Ledger.SHIPTO_ZIP,gen);;
		String country = full_address.get(1,1,8).toString();
		address[4] = country;
		if(country.isBlank())
		{
			Zip zipcode = new Zip(address[3]);
			if(zipcode != null)
				address[4] = zipcode.getField(Zip.COUNTRY);
		}
		WebShipmentTracking dialog = new WebShipmentTracking(order.getID(), address, shipData);
		EclipseWindowController.showDialog(order_entry, dialog, true);
		
	}
	
	private void doViewExpeditedShipViaInformation()
	{
		String ship_via = order.getField(Ledger.SHIP_VIA);
		ShipViaExpediteInformation expediteWindow = new ShipViaExpediteInformation(order_entry, order, ship_via);
		expediteWindow.showDialog();
	}
	
	/**
	* Passes a single field update on to updateValue, unless the order
	* entry has been deleted.
	*
	* @param field_name The field name to change.
	* @param value The value to set.
	* @param line The table row to set.
	*/
	private void doUpdateValue (
		String field_name, 
		String value, 
		int line
	) {
		// Verify the order entry is still active.
		if ( ! order_entry.isDeleted() ) {
			updateValue (
				new EDynArray(field_name), 
				new EDynArray(value),
				line
			);
		}
	}
	
	/**
	* Passes the field updates on to updateValue, unless the order entry
	* has been deleted.
	*
	* @param field_name The field names to change.
	* @param value The values to set.
	* @param line The table row to set.
	*/
	private void doUpdateValue(
	    EDynArray field_name,
	    EDynArray value,
	    int line
	) {
	    // Verify this is still a active panel.
	    if ( ! order_entry.isDeleted() ) {
	        updateValue ( field_name, value, line );	        
	    }
	    
	}
	
	/**
	 * Allows the user to view the shipment manifest information
	 */
	private void doShippingManifest()
	{
		String manifest_id = null;
		boolean open_queue = true;
		
		// Field 17 of the LEDGER.LOG record holds a manifest id per generation at (1, gen); a
		// missing record or no selected row only beeps.
		EDynArray u = Tools.readRecord("LEDGER.LOG", order.getID(), 17);;
		
		int row = table.getSelectedRow();
		
		if(row>=0 && u!=null)
		{
			int gen = getGen(row);
			manifest_id = u.get(1,gen).toString();
			if(manifest_id.equals(""))
			{
				EclipseOptionPane.showErrorMessage("Not on Manifet",order_entry,"This generation is not on a manifest");
				open_queue = false;
				return;
			}
		}
		else
		{
			Toolkit.getDefaultToolkit().beep();
			open_queue = false;
			return;

		}
		
		if (open_queue)
		{
			SOEManifestQueue squeue = new SOEManifestQueue(manifest_id, order.isViewOnly(), 0);
			EclipseWindowController.showDialog(this.order_entry, squeue, true);
		}
		
	}
	
	private void doCrossDock()
	{
		// Opens only for generations at status "R"; other statuses do nothing.
		int gen = getGen(table.getSelectedRow());

		if (order.getField(Ledger.ORDER_STATUS, gen).equals("R"))
		{
			CrossDockConfirmationQueue dock = new CrossDockConfirmationQueue (order, gen);	
			EclipseWindowController.showDialog(order_entry, dock, true);
		}
	}
	
	
	private void doDropPoint()
	{
		EclipseWindowController.showDialog(order_entry, new OEDropPointMaintenance(order,getGen(table.getSelectedRow())), true);
	}	
	
	private void doShowOrderProc()
	{
		// View-only orders do nothing; after the dialog, PROC.ALL refreshes the table from the
		// host.
		if ( order.isViewOnly() )
			return;
		EclipseWindowController.showDialog(order_entry, new ProcureAllItems(order), true);
		updateValue("PROC.ALL","",-1);
		
	}
	
	
	private void doBidFollowup()
	{
		// Collects the generations at status "B". None gives a message and several open a
		// selection dialog. Exactly one opens the follow-up with the ledger set to that
		// generation, and the previous generation is restored afterwards.
		int gen, ct;
		EDynArray bidGens = new EDynArray();
		
		ct = order.getNumGens();
		for( gen = 1; gen <= ct; ++gen)
		{
			if (order.getField(Ledger.ORDER_STATUS, gen).equals("B"))
			{
				bidGens.append(1,gen);
			}
		}
		if (bidGens.equalsString(""))
		{
			EclipseOptionPane.showErrorMessage("No Bids",order_entry,"No bids to follow up on.");
			return;
		}
		else if (bidGens.dcount(1) > 1)
		{
			OEBidFollowUpSelect dialog = new OEBidFollowUpSelect(order_entry, bidGens, false);
			EclipseWindowController.showDialog(order_entry, dialog, true);
		}
		else
		{
			int svGen = order_entry.getLedger().getGen();
			order_entry.getLedger().setGen(Tools.uniInt(bidGens.get(1, 1)));
			OEBidFollowup dialog = new OEBidFollowup(order_entry.getLedger(), "", order.isViewOnly(), false);
			EclipseWindowController.showDialog(order_entry, dialog, true);
			order_entry.getLedger().setGen(svGen);
		}
	}

	
	private void doViewItems()
	{
		int row = table.getSelectedRow();
		if(row==-1)
		{
			EclipseOptionPane.showErrorMessage("No Ship Selected",order_entry,"No shipment selected to view items for");
		}
		else
			EclipseWindowController.createWindow(order_entry, new OEViewItems (order, getGen(row)));
	}
	
	private void openFreightDistribution()
	{
		// The dialog may change freight, so a FULL.PASS refresh is requested and sent at once.
		OEFreightDistribution oeDis = new OEFreightDistribution (order, order.getQSign(), new EDynArray());
		EclipseWindowController.showDialog (order_entry, oeDis, true);
		this.setUpdateRequired(true);
		checkForUpdate();
	}
	
	private void openShipmentCreation()
	{
		// Statuses I, D, X, T, K and Y of the current generation are refused. The refresh request
		// stays pending and is sent at once only when the queue reports a new shipment generation,
		// which also becomes the ledger generation.
		String status = order.getField(Ledger.ORDER_STATUS);
		if ( status.equals("I") || status.equals("D") || status.equals("X") || status.equals("T") || status.equals("K") || status.equals("Y") )
		{
			EclipseOptionPane.showErrorMessage("Invalid generation status", order_entry, "The generation you selected is not valid for Create Shipment");
			return;
		}
		ShipmentCreationQueue oeDis = new ShipmentCreationQueue (this.order_entry, this.order);
		EclipseWindowController.showDialog(this.order_entry, oeDis, true, true);
		this.setUpdateRequired(true);
		int newGen = oeDis.getNewShipmentGen();
		if ( newGen != -1 )
		{
			order.setGen(newGen);
			checkForUpdate();
		}
	}

	
	private void doViewPackStatus()
	{
		int row = table.getSelectedRow();
		if(row>=0)
		{
			int gen = getGen(row);
			EclipseWindowController.createWindow (order_entry, new PackOrderStatus (order.getARID(gen), order.getField(Ledger.STOCK_BRANCH, gen)));
		}
		else
		{
			EclipseOptionPane.showErrorMessage("No Invoice Selected", order_entry, "Select invoice to view Pack Order Status.");
		}
	}
	
	private void doPrintOptions()
	{
		// Purchase orders and direct purchase-order generations must first pass the vendor minimum
		// target check. checkAuth must then pass and the panel's error flag must be clear before
		// OEPrintOptions opens for the selected row's generation.
		if (order.getMode().equals("P") || order.isDirectPOGen())
			if (!doTargetCheck(null))
				return;
		
		// Create and show print options dialog
		double total = getTotal();
		boolean actionOk = checkAuth(this.order, total);		

		if ( this.getAvalaraError() )
		{
			EclipseOptionPane.showErrorMessage("Avalara Error", order_entry, "You can't print if an Avalara error exists.");
			return;
		}
		
		
		if (actionOk)
		{
			OEPrintOptions options = new OEPrintOptions(this.order, "", "", getGen(table.getSelectedRow()));
			EclipseWindowController.showDialog(this.order_entry, options, true, true);
		}				
	}
	
	/**
	 * Order total from argument 3 of OE.ORDER.TOTAL for the ledger's current generation; view-only
	 * orders also set argument 10. Any failure is printed and gives 0.0, which checkAuth treats as
	 * a non-negative total.
	 */
	private double getTotal()
	{
		double total = 0.0D;
		try 
		{
			OESubroutine subr = new OESubroutine (order, "OE.ORDER.TOTAL", 11);
			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen());
			subr.setArg(2, order.getQSign());
			if ( order.isViewOnly() )
				subr.setArg(10, true);
			subr.call();
			total = Tools.uniDouble(subr.getArg(3));
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		return total;
	}
	/**
	 * order_entry.checkTotalAmount must allow printing first. Purchase ledgers whose selected
	 * generation is at O, B or V then need POE.OPEN.ORDER.PRINT, at level 1 for a negative total
	 * and level 2 otherwise; an empty authorization reply refuses.
	 */
	private boolean checkAuth(Ledger order, double total)
	{
		String poStatus = order.getField(Ledger.ORDER_STATUS, getGen(table.getSelectedRow()));
		if(!order_entry.checkTotalAmount(OrderEntry.EnumPOLevelAuthActions.ACTION_PRINT, true))
			return false;
		if (order.getMode().equalsIgnoreCase("P"))
		{
			if(poStatus.equals("O") || poStatus.equals("B") || poStatus.equals("V"))
			{
				if (total < 0)
				{
				    String auth = Authorization.getAuthorization(order_entry, "You are not authorized to Print an Open PO.", "POE.OPEN.ORDER.PRINT", 1);
				    if ( auth.isEmpty() )
				        return false;					
				}
				else
				{
				    String auth = Authorization.getAuthorization(order_entry, "You are not authorized to Print an Open PO.", "POE.OPEN.ORDER.PRINT", 2);
	                if ( auth.isEmpty() )
	                    return false;					
				}
			}
		
		}
		
		return true;
	}
	private void doPrintLabels()
	{
		UserDefinedDocumentPrint udPrint = new UserDefinedDocumentPrint (order.getID(),getGen(table.getSelectedRow()), ""); 
		EclipseWindowController.showDialog (order_entry, udPrint, true);
	}
		
	/**
	 * Moves all open generations to a new order through OE.CONS.ALL.OPEN.TO.NEW. On success (empty
	 * argument 4) the table is refreshed and the new order id from argument 2 opens in a new
	 * sales-mode OrderEntry window; failures only print the exception.
	 */
	private void doConsolidateAllOpenToNew()
	{
		try
		{
			int currentGen = order.getGen();
			
			OESubroutine subr = new OESubroutine (order, "OE.CONS.ALL.OPEN.TO.NEW",5);
			subr.setArg(0, order.getID());
			subr.setArg(1, currentGen);
			subr.call();
			
			String error = subr.getArg(4);
			if (error.isEmpty())
			{
				this.displayInformation(false);

				// Open order entry
				String new_oid = subr.getArg(2);				
				OrderEntry oe = new OrderEntry("S"/*mode*/, new_oid, false, 1);
				EclipseWindowController.createWindow(this.order_entry, oe);
			}	
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//procurement_confirmation
	private void doProcurementConfirmation()
	{
		// A created purchase order marks prices as possibly changed, and CONF.PROC then refreshes
		// the table.
		if ( order.isViewOnly() )
			return;
		
		ProcurementConfirmation pc = new ProcurementConfirmation(order);
		EclipseWindowController.showDialog(order_entry, pc, true);
		
		if(pc.purchOrderCreated())
			order_entry.setPossiblePriceChanged(true);

		updateValue("CONF.PROC","",-1);
	}
	
	private void doScheduleDelivery()
	{
		SOEDeliverySchedule delSchedule = new SOEDeliverySchedule(order);
		EclipseWindowController.showDialog(order_entry, delSchedule, true);
	}
	
	/**
	 * If the shipping via has been changed for any reason, then the advance delivery needs to be reset.
	 */
	private void doResetAdvDelivery()
	{
		// Only sales orders (or an empty mode) whose status allows advance delivery. changeDate is
		// the number of days from today to the earliest available date, e.g. 1012 against 1010
		// gives 2 with preferNextAvail on; otherwise it is 0. A found ship via is written to the
		// selected row, and the dates are recomputed when the branch lists it; otherwise
		// ADVANCE_DELIVERY is cleared and the ledger updated.
		if(!order.getMode().isEmpty() && !order.getMode().equals("S") )
		{
			EclipseOptionPane.showErrorMessage("Adv delivery update", order_entry,"Advance delivery is not active with this order.");
			return;
		}
		if(!OrderTools.isStatusValidtoUseADS(order.getOrderStatus()))
		{
			EclipseOptionPane.showErrorMessage("Adv delivery update", order_entry,"Advance delivery is not active with this order.");
			return;		
		}
		
		int changeDate = 0;
		boolean preferNextAvail = false;		
		int today = Tools.uniInt(ToolsDateTime.getHostDate());
		int earliestDate = OrderTools.checkAvail(order_entry, order,order.getGen());
		if(earliestDate>today)
		{
			changeDate = earliestDate - today;
			preferNextAvail=true;
		}		
		Entity cust = new Entity(order.getField(Ledger.SHIP_TO_ENTITY));
		Territory branch = new Territory(order.getField(Ledger.SHIP_BRANCH));
		String orderSvia;
		// A ship-to zip different from the customer's own zip uses the longer lookup with its
		// extra flags set.
		if(order.getField(Ledger.SHIPTO_ZIP).equals(cust.getField(Entity.ZIP_CODE).toString()))
			orderSvia = OrderTools.getShipViaForAdvDelivery(cust, branch,changeDate,order,-1,preferNextAvail);		
		else
			orderSvia = OrderTools.getShipViaForAdvDelivery(cust, branch,changeDate,order,-1,preferNextAvail,"","",true, true);
		
		 if(!orderSvia.isEmpty()) 
		 {
			int row = table.getSelectedRow();
			doUpdateValue("SHIP.VIA", orderSvia,row);
			int shipViaPos = OrderTools.locateShipViaInBranch(branch, orderSvia);
			if(shipViaPos>-1)
				doUpdateShipDateThroughADS(null,shipViaPos,row);
			else
			{
				order.setField(Ledger.ADVANCE_DELIVERY,"");
				order.update(order_entry);
				order_entry.displayStatusBar();
			}
		}
		else
		{
			order.setField(Ledger.ADVANCE_DELIVERY,"");
			order.update(order_entry);
			order_entry.displayStatusBar();
		}
	}
	
	/**
	 * Updates the ship date and required date of the row's gen from the
	 * advance delivery schedule of its ship via.
	 * @param parent the parent pane, may be null
	 * @param shipViaPos position of the ship via, 0 to look it up
	 * @param line the table row
	 */
	private void doUpdateShipDateThroughADS(ContentPane parent, int shipViaPos,int line)
	{
		// changeDate is the number of days until the earliest available date, or 0 when that date
		// is not after today.
		boolean preferNextAvail = false;
		int changeDate = 0;
		int today = Tools.uniInt(ToolsDateTime.getHostDate());
		int earliestDate = OrderTools.checkAvail(order_entry, order,order.getGen());
		if(earliestDate>today)
		{
			changeDate = earliestDate - today;
			preferNextAvail=true;
		}		
		doUpdateShipDateThroughADS(parent,shipViaPos,changeDate,line,preferNextAvail,"");		
	}
	
	private void doUpdateShipDateThroughADS(ContentPane parent, int shipViaPos,int changeDate,int line,boolean preferNextAvail, String shipVia)
	{
		doUpdateShipDateThroughADS(parent,shipViaPos,changeDate,line,preferNextAvail,shipVia,false,false);
	}
	
	/**
	 * shipViaPos 0 asks locateAdvDelivInTerritory for a position and stops when it returns -1. The
	 * date from OrderTools.getAdvShipDate is sent as both SHIP.DT and REQ.DATE in one update, so
	 * here the required date follows the ship date.
	 */
	private void doUpdateShipDateThroughADS(ContentPane parent, int shipViaPos,int changeDate,int line,boolean preferNextAvail, String shipVia, boolean preferZVia, boolean forceZipChk)
	{
		Date newDate;
		int currGen = getGen(line);
		String br = order.getField(Ledger.SHIP_BRANCH, currGen).toString();
		if(shipVia.isEmpty())
			shipVia = order.getField(Ledger.SHIP_VIA, currGen).toString();		
		if(shipViaPos==0)
		{
			shipViaPos = OrderTools.locateAdvDelivInTerritory(br, null, shipVia, order.getMode(),
					order.getField(Ledger.ORDER_STATUS, currGen).toString(), false, null, changeDate, order, true,
					order_entry, -1, preferNextAvail,"",preferZVia,forceZipChk);
			if (shipViaPos == -1)
				return;
		}		
		newDate = OrderTools.getAdvShipDate(br, shipVia,changeDate,parent,-1, preferNextAvail);
		String shipDate = ToolsDateTime.convertDateJavaToEclipse(newDate);
		EDynArray fieldNames = new EDynArray();
		EDynArray values = new EDynArray();
		fieldNames.append("SHIP.DT");
		values.append(shipDate);
		fieldNames.append("REQ.DATE");
		values.append(shipDate);		
		updateValue(fieldNames, values, line);
	}
	
	/**
	 * Vetoes the pending focus move first so the cell stays put while handlers show dialogs, then
	 * dispatches by column. The earliest and latest times are read before dispatch for the
	 * ordering checks.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent e) 
	{
		table.vetoTableFocusMove();
		int row;
		int earl_time = Tools.uniInt(table.getIDValueAt(e.getRow(), EARL_TIME_COL));
		int last_time = Tools.uniInt(table.getIDValueAt(e.getRow(), LAST_TIME_COL));
		
		row = e.getRow();
		
		switch ( e.getColumn() )
		{
		
			case STATUS_COL:
			{
				doStatusColTable(e);
				break;
			}
			case PRINT_COL:
			{
				doPrintColTable(e);
				break;
			}
			case SHIP_DT_COL:
			{
				doShipDateTable(e);
				break;
			}	

			// Unchanged ids are ignored. A new ship via is sent, freight estimation is offered,
			// and ship dates are recomputed from advance delivery.
			case SHIP_VIA_COL:
			{
				if(!e.getOldID().equals(e.getNewID()))
				{
				doUpdateValue("SHIP.VIA", e.getNewID(),row);
				checkFreightDistribution();
				doUpdateShipDateThroughADS(order_entry,0,row); // refresh ship date
				}
				break;
			}	
			case REQ_DT_COL:
			{
				doReqdDateTableTask(e);			
				break;
			}
			case DELIV_TM_COL:
			{
				doUpdateValue("DELIV.TM",e.getNewID(),row);
				break;
			}
			case ROUTE_TYPE_COL:
			{
				doUpdateShipViaRoute(e);
				break;
			}
			case RETURNED_COL:
			{
				doUpdateMaterialReceived(e);
				break;
			}
			// A new earliest time later than a filled-in latest time is refused by clearing
			// earliest: latest 1000 with a new earliest of 1100 sends an empty EARL.TM.
			case EARL_TIME_COL:
			{
				//earliest time
				if(!table.getIDValueAt(e.getRow(), LAST_TIME_COL).equals("") && last_time < Tools.uniInt(e.getNewID()) ){
					EclipseOptionPane.showErrorMessage("Latest Time prior",order_entry,"Latest Time prior than Earliest Time, Please set a valid Time");
					doUpdateValue("EARL.TM","",row);
					table.requestFocus();
				}else
					doUpdateValue("EARL.TM",e.getNewID(),row);	
				
				break;
				
			}
			// A non-empty latest time earlier than earliest is refused by clearing it. This case
			// has no break and runs into the empty default.
			case LAST_TIME_COL:
			{
				//last time
				if(!e.getNewID().equals("") && Tools.uniInt(e.getNewID()) < earl_time){
					EclipseOptionPane.showErrorMessage("Latest Time prior",order_entry,"Latest Time prior than Earliest Time, Please set a valid Time");
					doUpdateValue("LAST.TM","",e.getRow());
					table.requestFocus();
				}
				else
					doUpdateValue("LAST.TM",e.getNewID(),e.getRow());								
				
			}
			default: 
			{
			
			}
		}
		
	}

	private void doStatusColTable(TableInputChangeEvent e)
	{
		// Each task runs its checks and updates, then applies any cell reset in updateUI, both on
		// the calling thread.
		StatusColTableTask task = new StatusColTableTask(e);
		task.run();
		task.updateUI();
	}
	
	private void doPrintColTable(TableInputChangeEvent e)
	{
		PrintColTableTask task = new PrintColTableTask(e);
		task.run();
		task.updateUI();
	}
	
	private void doShipDateTable(TableInputChangeEvent e)
	{
		ShipDateTableTask task = new ShipDateTableTask(e);
		task.run();
		task.updateUI();
	}	
	private void doReqdDateTableTask(TableInputChangeEvent e)
	{
		ReqdDateTableTask task = new ReqdDateTableTask(e);
		task.run();
		task.updateUI();
	}
	
	/**
	 * Validates a status edit, asking for the confirmations and authorizations the change
	 * requires. Any refusal sets reset_flag (usually with reset_col 2) and returns, and
	 * updateUIImpl then restores the old status. A change that passes goes through updateStatus,
	 * followed by the count queue, log entry and ABC marking.
	 */
	private class StatusColTableTask extends TableAbsTask	{
		public StatusColTableTask(TableInputChangeEvent e) {
			super(e);
		}
		
		public void runImpl() {
            // The generation is read before updateStatus, whose REDISPLAY may move rows.
            int save_gen = getGen(row);
            String abc_logged;
            boolean b_o_status = false;
        	String error;
        	boolean audit_log = true;
        	
            Object abc_data = table.getAdditionalData("ABC_LOGGED",row);
            abc_logged = (abc_data == null) ? "" : abc_data.toString();

        	error = "";
        	// Case-insensitive check for an unchanged value.
        	if (old_value.toUpperCase().equals(new_value.toUpperCase())) {
                return;
        	}
        	
        	// A sales generation leaving "B" for anything except "B" or "X" must pass the
        	// discontinued products check.
        	if ((order.getMode().equals("S")) &&
        		(old_value.toUpperCase().equals("B")) && 
		        !(new_value.toUpperCase().equals("B")) &&
		        !(new_value.toUpperCase().equals("X")) &&
     		    !checkUseDelete()) {
            		reset_col = 2;
            		reset_flag = true;
            		return;
        	}
        
        	// Receiving in purchase or transfer mode needs a confirmation and the receive branch
        	// check. checkPOReceiveBranch restores the cell itself when refused, so reset_flag is
        	// not set there; accepted receipts skip the audit log below.
        	if (new_value.equals("R") &&
        			(order.getMode().equals("P") || order.getMode().equals("T")) &&
        			!order.getField(Ledger.ORDER_STATUS, getGen(row)).equals("R")) {
        		int op = EclipseOptionPane.showConfirmDialog("Receive Quantities",
        				order_entry,
        				"Receive quantities for "+table.getDisplayValueAt(row,SHIP_DT_COL)+"?",
        				"Verify Receive",
        				EclipseOptionPane.YES_NO_OPTION,
        				EclipseOptionPane.QUESTION_MESSAGE);
        		if (op == EclipseOptionPane.NO_OPTION) { 
        			reset_flag = true;
        			reset_select_flag = true;
        			return;
        		} else {
        			// call onRECEIVE from here
        			boolean upd_ok = checkPOReceiveBranch(row, col, old_value, old_display);
        			if (!upd_ok) {
        				return;
        			} else {
        				audit_log = false;
        			}
        		}
        	} else if (new_value.toUpperCase().equals("X")) {
        		// Cancelling: the gift card, DTS purchase order, transmitted transfer and job
        		// management rules are checked first, then the confirmation depends on the mode
        		// and old status.
        		int res = EclipseOptionPane.YES_OPTION;
        		int rres = EclipseOptionPane.YES_OPTION;
	            int sres = EclipseOptionPane.YES_OPTION;
	            // ask the host whether gift cards on the order allow cancelling it
        		OESubroutine subr = new OESubroutine(order, "GIFT.CARD.ORDER.CANCEL", 3);
        		subr.setParentPane(order_entry);
        		subr.setArg(0, order.getID());
            	subr.setArg(1, order.getGen());
            	try {
					subr.call();
		        	boolean canCancel = Tools.uniBoolean(subr.getArg(2));
		        	// Users holding GIFT.CERTIFICATE.EDIT get a yes/no prompt; others must get
		        	// that authorization from another user and see no prompt. A host failure is
		        	// logged and returns without resetting the cell.
		        	if (!canCancel) {
		        		boolean prompt = true;
	                	boolean hasAuth = Authorization.checkKey("GIFT.CERTIFICATE.EDIT");
	                	if (!hasAuth) {
	                    	String authUser = Authorization.getAuthorization(order_entry,
	                            	"Order contains redeemed gift card. Not authorized to cancel", "GIFT.CERTIFICATE.EDIT", 0);
	                    	hasAuth = !authUser.isEmpty();
	                    	prompt = false;
	                	}
		            	if (prompt) {
		            		int result = 
			            		EclipseOptionPane.showYesNoCancelDialog("giftPrompt", order_entry, 
			            				"Order has Gift card on it which has been"+(char)254+"Used!!. Do you want to cancel the order?");
			            	hasAuth = result == EclipseOptionPane.YES_OPTION;
		            	}
		            	if (!hasAuth) {
		            		reset_col = 2;
		            		reset_flag = true;
		            		return;
		            	}
		        	}
				} catch (SessionException e) {
					String giftErr = "There was an error getting gift card information";
					LOGGER.error(giftErr, e);
					return;
				}
            	if (order.isDTSPurchaseOrder() &&
            			(!order.isJMDTSPurchaseOrder())) {
	        		String err_msg = "Cannot cancel a Direct Through Stock Purchase Order.\n";
	        		err_msg += "Cancel the Direct Through Stock Sales Order instead.";
	        		EclipseOptionPane.showErrorMessage("DTSPOCancel",order_entry,err_msg);
	        		reset_col = 2;
	        		reset_flag = true;
	        		return;
	        	}
        		if (order.getMode().equals("T")
        				&& hajocaSite && recvGenOnly
        				&& !old_value.toUpperCase().equals("X")) {
	            	String errMsg = "Item transmitted, cannot cancel.";
	            	EclipseOptionPane.showErrorMessage("HajocaCancelTransfer",
	            			order_entry,errMsg);
	            	reset_col = 2;
	        		reset_flag = true;
	            	return;
            	}
        		if (order.isJobMgmt()) {
        			boolean hasPermission = false;
        			if (isUserAllowedToCancelJMOrders) {
        				int result = EclipseOptionPane.showYesNoCancelDialog("jmOeEditAllowedPrompt", order_entry, 
	            				"This is a Job Management Order and its status should "
	            				+ "not be changed through the Host side, Continue Anyway?");
	            		hasPermission = result == EclipseOptionPane.YES_OPTION;
        			} else {
        				EclipseOptionPane.showErrorMessage("jmOeEditNotAllowedPrompt", order_entry, 
	            				"Not authorized to cancel Job Management orders.");
        			}
        			if (!hasPermission) {
        				reset_col = 2;
		            	reset_flag = true;
		            	return;
        			}
        		}
            	// Cancelling an invoiced generation needs cancel_closed_ok, and the pack check
            	// unless pack_cancel_ok. For direct sales, an invoiced direct generation must also
            	// have its GL date after the GL close date; GL date 1000 against close date 1005
            	// is refused.
            	if (old_value.toUpperCase().equals("I")) {
           			if (!cancel_closed_ok) {
            			Toolkit.getDefaultToolkit().beep();
	            		reset_col = 2;
	            		reset_flag = true;
	            		return;
	            	}
        			if (!pack_cancel_ok) {
        				if (!packCheckCancel()) {
        					reset_col = 2;
        					reset_flag = true;
        					return;
        				}
        			}
            		if (order.isDTSSalesOrder()) {
	        			String err_msg = "Cannot cancel a Direct Through Stock Sales Order that has already been invoiced.";
	        			EclipseOptionPane.showErrorMessage("DTSSOCancelInvoice",order_entry,err_msg);
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
            		if (order.isDirectSales()) {
    		        	int dGen = order.getDirectGen();
    		        	if (dGen > 0) {
    		        		String invn = order.getField(Ledger.INVOICE_ID, dGen);
	    		        	if (! invn.equals("")) {
	    		        		String gl_close_date = GLAuto.getGLCloseDate(2);
	    		        		String po_gl_date = order.getField(Ledger.GL_DATE, dGen);
	    		        		if (Tools.uniInt(po_gl_date) <= Tools.uniInt(gl_close_date)) {
	    		        			String err_msg = "Cannot Cancel a Direct with a P/O Date in a Closed Period!";
	    		        			EclipseOptionPane.showErrorMessage("DirectPOClosedGLPeriod",order_entry,err_msg);
	    		        			reset_col = 2;
	    		        			reset_flag = true;
	    		        			return;
	    		        		}
	    		        	}
    		        	}
            		}
		           	String msg = "You are about to cancel invoice # ";
		           	msg += order.getARID(getGen(row));
		           	msg += "  Continue?";
		           	res = EclipseOptionPane.showConfirmDialog("Verify Cancel",
				   	                                              order_entry,
				   	                                              msg,
				   	                                              "Verify Cancel",
				   	                                              EclipseOptionPane.YES_NO_OPTION,
				   	                                              EclipseOptionPane.WARNING_MESSAGE);
		           	if ((res == EclipseOptionPane.NO_OPTION) || (res == EclipseOptionPane.CLOSED_OPTION)) {
		           		reset_flag = true;
		           		return;
		    	    }
	            } else if (mode.equals("P") && old_value.equalsIgnoreCase("R")) {
		           	if (!cancel_closed_ok) {
		           		Toolkit.getDefaultToolkit().beep();
		           		reset_col = 2;
		           		reset_flag = true;
		           		return;
		        	}
		           	String msg = "You are about to cancel invoice # ";
		           	msg += order.getARID(getGen(row));
		           	msg += "  Continue?";
		           	res = EclipseOptionPane.showConfirmDialog("Verify Cancel",
			   	                                              order_entry,
			   	                                              msg,
			   	                                              "Verify Cancel",
			   	                                              EclipseOptionPane.YES_NO_OPTION,
			   	                                              EclipseOptionPane.WARNING_MESSAGE);
		           	if ((res == EclipseOptionPane.NO_OPTION) || (res == EclipseOptionPane.CLOSED_OPTION)) {
		           		reset_flag = true;
		           		return;
		        	}
	            } else if (mode.equals("T") &&
	            		((old_value.toUpperCase().equals("S")) ||
	        	    	(old_value.toUpperCase().equals("R")))) {
	        	    // Transfer rows at S or R: a DTS shipment with allocated quantity is refused,
	        	    // then both this row and the partner row (nxt_row) must be confirmed, and an
	        	    // rres of 1 or -1 refuses.
	        	    if (order.isDTSShipment() &&
	        	    		order.DTSAllocatedQty()) {
	        	    	EclipseOptionPane.showErrorMessage("DTSXferCancel",
	        	    			order_entry,
	        	    			"Cannot cancel a Direct Through Stock Transfer after items have\n"+
	        	    			"been shipped to the customer, transfered or adjusted.");
		           		reset_col = 2;
		           		reset_flag = true;
	        	    	return;
	        	    }
	        	    String msg = "You are about to cancel invoice # ";
	        	    msg += order.getARID(getGen(row));
	        	    msg += "  Continue?";
	        	    sres = EclipseOptionPane.showConfirmDialog("Verify Cancel",
	        	    		order_entry,
	        	    		msg,
	        	    		"Verify Cancel",
	        	    		EclipseOptionPane.YES_NO_OPTION,
	        	    		EclipseOptionPane.WARNING_MESSAGE);
	        	    if (sres == EclipseOptionPane.YES_OPTION) {
	        	    	String shpdate;
	        	    	if (old_value.toUpperCase().equals("S")) {
	        	    		shpdate = "(receiving)";
	        	    	} else {
	        	    		shpdate = "(shipping)"; 
	        	    	}
	        	    	msg = "You must cancel both the shipping and receiving generations. \n";
	        	    	msg += "Cancel Shipdate "+shpdate+" "+table.getDisplayValueAt(nxt_row,SHIP_DT_COL);
	        	    	rres = EclipseOptionPane.showConfirmDialog("Cancel Both Gens",
		              			order_entry,
		               			msg,
		               			order_entry.getTitle(),
		               			EclipseOptionPane.YES_NO_OPTION,
		               			EclipseOptionPane.QUESTION_MESSAGE);
	        	    } else {
	        	    	rres = 1;
	        	    }
	        	    if ((rres == 1) || (rres == -1)) {
	        	    	reset_flag = true;
	        	    	return;
	        	    }
	        	    if ((sres == EclipseOptionPane.NO_OPTION) || (sres == EclipseOptionPane.CLOSED_OPTION)) {
	        	    	reset_flag = true;
	        	    	return;
	        	    }
	            } else if (mode.equals("T")) {
		        	// Other transfer cancels confirm both generations, asking about the shipping
		        	// one first when the edited row is generation 1 and about the receiving one
		        	// first otherwise.
		        	if (getGen(row)==1) {
		        	    String msg = "You must cancel both the shipping and receiving generations. \n";
		        	    msg += "Cancel open Shipdate (shipping) "+table.getDisplayValueAt(row,SHIP_DT_COL);
		        	    sres = EclipseOptionPane.showConfirmDialog("Cancel Both Gens",
		        	                                                  order_entry,
		        	                                                  msg,
		        	                                                  order_entry.getTitle(),
		        	                                                  EclipseOptionPane.YES_NO_OPTION,
		        	                                                  EclipseOptionPane.QUESTION_MESSAGE);
		        	    if (sres == EclipseOptionPane.YES_OPTION) {
		        	    	msg = "You must cancel both the shipping and receiving generations. \n";
		        	    	msg += "Cancel open Shipdate (receiving) "+table.getDisplayValueAt(nxt_row,SHIP_DT_COL);
		        	    	rres = EclipseOptionPane.showConfirmDialog("Cancel Both Gens",
	              			order_entry,
	               			msg,
	               			order_entry.getTitle(),
	               			EclipseOptionPane.YES_NO_OPTION,
	               			EclipseOptionPane.QUESTION_MESSAGE);
		        	    } else {
		        	    	rres = 1;
		        	    }
		        	} else {
		        		String msg = "You must cancel both the shipping and receiving generations. \n";
	        	    	msg += "Cancel open Shipdate (receiving) "+table.getDisplayValueAt(row,SHIP_DT_COL);
	        	    	rres = EclipseOptionPane.showConfirmDialog("Cancel Both Gens",
	          			order_entry,
	           			msg,
	           			order_entry.getTitle(),
	           			EclipseOptionPane.YES_NO_OPTION,
	           			EclipseOptionPane.QUESTION_MESSAGE);
	        	    	if (rres == EclipseOptionPane.YES_OPTION) {
		        	    	msg = "You must cancel both the shipping and receiving generations. \n";
		        	    	msg += "Cancel open Shipdate (shipping) "+table.getDisplayValueAt(nxt_row,SHIP_DT_COL);
		        	    	sres = EclipseOptionPane.showConfirmDialog("Cancel Both Gens",
	              			order_entry,
	               			msg,
	               			order_entry.getTitle(),
	               			EclipseOptionPane.YES_NO_OPTION,
	               			EclipseOptionPane.QUESTION_MESSAGE);
	        	    	} else {
	        	    		sres = 1;
	        	    	}
		        	}
		        	if ((rres == EclipseOptionPane.NO_OPTION) || (rres == EclipseOptionPane.CLOSED_OPTION)) {
		        	   	reset_flag = true;
		        	   	return;
		        	}
		        	if ((sres == 1) || (sres == -1)) {
		        	   	reset_flag = true;
		        	   	return;
		        	}
	            } else {
	        	    String msg = "Cancel open shipdate "+table.getDisplayValueAt(row,SHIP_DT_COL);
	        	    res = EclipseOptionPane.showConfirmDialog("Cancel Open Shipdate",
	    	                                                  order_entry,
	    	                                                  msg,
	    	                                                  order_entry.getTitle(),
	    	                                                  EclipseOptionPane.YES_NO_OPTION,
	    	                                                  EclipseOptionPane.QUESTION_MESSAGE);
	    	    	if ((res == EclipseOptionPane.NO_OPTION) || (res == EclipseOptionPane.CLOSED_OPTION)) {
	    	    		reset_flag = true;
	    	    		return;
	    	    	}
	            }
            } else if (new_value.toUpperCase().equals("I")) {
            	// Invoicing: export-only orders and the invoice number limit are checked, then the
            	// confirmation and return process, then a tentative status for the overcommit
            	// check.
            	if (order.getField(Ledger.EXPORT_ONLY).toString().equals("1")) {
            		reset_flag = true;
        			String message = "Export orders cannot be directly invoiced.";
        			EclipseOptionPane.showErrorMessage("invoiceExport", order_entry, message);
        			reset_select_flag = true;
        			return;
            	}
        		String svStat = order.getField(Ledger.ORDER_STATUS, getGen(row));
        		if (!order_entry.isNextInvoiceNumberAllowed()) {
        			int newOrderOk = EclipseOptionPane.showConfirmDialog(
        					"Confirm New Order",
        					order_entry,
        					"You can't create a new invoice in this "+
        					"order because the limit allowed has been "+
        					"reached.\nDo you want to move ALL open gens "+
        					"to a new order?",
        					"Confirm New Order", 
        					EclipseOptionPane.YES_NO_OPTION,
        					EclipseOptionPane.QUESTION_MESSAGE);
        			if (newOrderOk == EclipseOptionPane.YES_OPTION) {
        				doConsolidateAllOpenToNew();
        				return;
        			} else {
        				reset_flag = true;
        				return;
        			}
        		} 	
            	
            	int invoice_ok = EclipseOptionPane.showConfirmDialog("Confirm Invoice",
            			order_entry,
            			"Invoice "+table.getDisplayValueAt(row,SHIP_DT_COL)+" shipdate?",
            			"Confirm Invoice",
            			EclipseOptionPane.YES_NO_OPTION,
            			EclipseOptionPane.QUESTION_MESSAGE);
            	if (invoice_ok == EclipseOptionPane.NO_OPTION) {
            		reset_flag = true;
            		return;
            	}
            	if (!order_entry.isReturnProcessAllowed()) {
            		reset_flag = true;
            		return;
            	}
            	// From "B" or "X" the generation is first moved to "C" on the host. The ledger
            	// status is set to "I" only for checkOverCommit and then put back to the saved
            	// status, which is "C" after that step. Example: svStat "B" moves to "C", the
            	// overcommit check passes, and the status is left at "C" so updateStatus moves it
            	// from C to I. A failed check moves the host status back.
            	boolean bidToCall = false;
        		b_o_status = svStat.equals("B") || svStat.equals("X");
            	if (b_o_status) {
            		error = OrderTools.updateStatus(order_entry, order, "C",
            				getGen(row), "", "", abc_logged, ledger_gen.getReturnAuthOK());
            		if ((error.isEmpty()) && 
            				!(svStat.equals(order.getField(Ledger.ORDER_STATUS,getGen(row))))) {
            			bidToCall = true;
            		} else {
            			reset_col = 2;
            			reset_flag = true;
            			order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
           				return;
            		}
            	}

            	order.setField(Ledger.ORDER_STATUS,getGen(row),"I");
            	if (!checkOverCommit(row)) {
            		if (b_o_status) {
            			OrderTools.updateStatus(order_entry, order, svStat,
            					getGen(row), "", "", abc_logged, ledger_gen.getReturnAuthOK());
            		}
            		reset_col = 2;
            		reset_flag = true;
            		order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
           			return;
            	}
            	if (bidToCall) {
            		svStat = "C";
            	}
            	order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
           	
				// authCreditCard may replace new_value with the ledger's status when authorization
				// fails, which changes what updateStatus applies.
				authCreditCard();
        	} else {
        		// Reopening and other changes: direct through stock orders cannot leave "X", "K"
        		// is only allowed from invoiced rows, and returning a row from invoice, receipt or
        		// shipment needs closed_open_ok.
        		if ((old_value.toUpperCase().equals("X") &&
        	            (order.isDTSShipment() || order.isDTSCredit()))) {	
        			String err = "Cannot reopen a Direct Through Stock ";
	        		if (order.isDTSShipment()) {
	        			if (mode.equals("S")) {
	        				err+="shipment.";
	        			} else {
	        				err+="transfer.";
	        			}
	        		} else {
	        			err+="credit.";
	        		}
	        		err += " You must create a new one.";
	        		EclipseOptionPane.showErrorMessage("DTSstatus",order_entry,err);
	        		reset_col = 2;
	        		reset_flag = true;
	        		return;
	        	}
	        	if (old_value.toUpperCase().equals("X") &&
	        			order.isDTSSalesOrder() && 
	        			order.getField(Ledger.ORDER_STATUS,getGen(row)).equals("I")) {
	        		String err = "Cannot reopen a Direct Through Stock Order";
	        		err += " You must create a new one.";
	        		EclipseOptionPane.showErrorMessage("DTSstatus2",order_entry,err);
	        		reset_col = 2;
	        		reset_flag = true;
	        		return;
	        	}
	        	if (new_value.toUpperCase().equals("K")) {
	        		if (!order.getField(Ledger.ORDER_STATUS,getGen(row)).equals("I")) {
	        			String err_msg = "Use Direct Through Stock Detail screen to change status to Direct Through Stock!";
	        			EclipseOptionPane.showErrorMessage("DTSstatus3",order_entry,err_msg);
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
	        	} else if (new_value.toUpperCase().equals("B") &&
	        		order.getField(Ledger.ORDER_STATUS, getGen(row)).equals("K")) {
	        		int ret_val = EclipseOptionPane.showConfirmDialog("Return Bid", order_entry, "Do you want to return the order status from Direct Through Stock to Bid?", "Confirm Status Change", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
	        		if (ret_val != EclipseOptionPane.YES_OPTION) {
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
	        	} else if (!order.getField(Ledger.INVOICE_ID,getGen(row)).equals("") &&
	        		     !new_value.equals("I") && order.getMode().equals("S")) {
	        		if (!closed_open_ok) {
	        			Toolkit.getDefaultToolkit().beep();
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
	        		if (order.isDTSSalesOrder()) {
	        			if (new_value.equals("B")) {
		        			String err_msg = "Cannot return a Direct Through Stock Sales Order that has been invoiced to a Bid.";
		        			EclipseOptionPane.showErrorMessage("DTSInvoiceToBid",order_entry,err_msg);
		        			reset_col = 2;
		        			reset_flag = true;
		        			return;
	        			}
	        		}
	        		String msg = "Order?";
	        		if(new_value.equals("B")) {
	        			msg = "Bid?";
	        		}
	        		int ret_val = EclipseOptionPane.showConfirmDialog(
	        				"Return Invoice", order_entry, "Do you want to return the order status from Invoice to "+msg, "Confirm Status Change", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
	        		if (ret_val != EclipseOptionPane.YES_OPTION) {
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
	        	} else if (order.getMode().equals("P") &&
	        			(old_value.equalsIgnoreCase("R")) && (!new_value.equals("R"))) {
        			if (!closed_open_ok) {
	        			Toolkit.getDefaultToolkit().beep();
	        			reset_col = 2;
	        			reset_flag = true;
	        			return;
	        		}
	        	} else if (order.getMode().equals("T") && new_value.equals("O")) {
        			if ((old_value.equalsIgnoreCase("R") ||
        				old_value.equalsIgnoreCase("S"))) {
	        			if (!closed_open_ok) {
		        			Toolkit.getDefaultToolkit().beep();
		        			reset_col = 2;
		        			reset_flag = true;
		        			return;
		        		}
        			}
	        		if (order.isDTSShipment()) {
	        			if (old_value.equalsIgnoreCase("X")) {
	        				EclipseOptionPane.showErrorMessage("DTSXferCanceled", order_entry,
			        				"Cannot re-open a Direct Through Stock Transfer after it has been Cancelled.");
		        			reset_col = 2;
		        			reset_flag = true;
	        				return;
	        			} else if (order.DTSAllocatedQty()) {
			        		EclipseOptionPane.showErrorMessage("DTSXferShipped", order_entry,
			        				"Cannot re-open a Direct Through Stock Transfer after items have\n"+
			        				"been shipped to the customer, transfered or adjusted.");
		        			reset_col = 2;
		        			reset_flag = true;
			        		return;
	        			}
	        		}
              } else if (new_value.toUpperCase().equals("P")) {
            	  // Pick-up ("P") follows the invoice path: "D" rows and export-only orders are
            	  // refused, "B" and "X" pass through "C", and the overcommit check runs on a
            	  // tentative "P".
            	  if (old_value.equals("D")) {
            		  reset_flag = true;
          			  Toolkit.getDefaultToolkit().beep();
          			  reset_select_flag = true;
          			  return;
            	  }
            	 
            	  if (order.getField(Ledger.EXPORT_ONLY).toString().equals("1")) {
                	  reset_flag = true;
            		  String message = "Export orders cannot have a status of Pick-Up Now.";
            		  EclipseOptionPane.showErrorMessage("pickUpExport", order_entry, message);
            		  reset_select_flag = true;
            		  return;
            	  }
            	  boolean bidToCall = false;
            	  String svStat = order.getField(Ledger.ORDER_STATUS, getGen(row));
            	  b_o_status = svStat.equals("B") || svStat.equals("X");
            	  if (b_o_status) {
            		  error = OrderTools.updateStatus(order_entry, order, "C",
            				  getGen(row), "", "", abc_logged, ledger_gen.getReturnAuthOK());
            		  if ((error.isEmpty()) && 
            				  !(svStat.equals(order.getField(Ledger.ORDER_STATUS, getGen(row))))) {
            			  bidToCall = true;
            		  } else {
            			  reset_col = 2;
            			  reset_flag = true;
            			  order.setField(Ledger.ORDER_STATUS, getGen(row), svStat);
            			  return;
            		  }
            	  }
            	  
            	  order.setField(Ledger.ORDER_STATUS, getGen(row), "P");
            	  if (!checkOverCommit(row)) {
            		  if (b_o_status) {
            			  OrderTools.updateStatus(order_entry, order, svStat,
            					  getGen(row), "", "", abc_logged, ledger_gen.getReturnAuthOK());
            		  }
            		  reset_col = 2;
            		  reset_flag = true;
            		  order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
            		  return;
            	  }
            	  if (bidToCall) {
            		  svStat = "C";
            	  }
            	  order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
            	  
            	  authCreditCard();
              } else if (new_value.toUpperCase().equals("D")) {
            	  // createDirect makes the change itself and its result decides the reset, so the
            	  // common tail below is skipped.
            	  reset_flag = createDirect(true);
            	  return;
              }
           }

           // A ship date is required when leaving "X", or when the ledger ship date is 0 or above
           // 99999, if the generation has an invoice id or becomes "D". The prompt repeats until
           // the date is in an open GL period; an empty reply cancels the edit.
           String svShipDate = order.getField(Ledger.SHIP_DATE);
           if ((old_value.equals("X") ||
        	    order.getEField(Ledger.SHIP_DATE).toInt()==0 ||
        	    order.getEField(Ledger.SHIP_DATE).toInt()>99999) &&
        	    (order.getEField(Ledger.INVOICE_ID).toBoolean() ||
        	    new_value.equals("D"))) {
	            DateInput dfield = new DateInput("dfield");
	            dfield.setPreferredWidth(10);
	            String shipDate = "";
	            while (shipDate.equals("")) {
	            	EDynArray e = EclipseOptionPane.showInputDialog("df", order_entry, "Enter Shipdate", dfield);
	            	if (e==null || e.toString().equals("")) {
	            		reset_flag = true;
	            		reset_col = 2;
	            		return;
	            	}
	            	shipDate = e.toString(1,1,1);
	            	if (!shipDate.equals("")) {
	            		if (!GLAuto.checkGLPost(shipDate, order.getID())) {
	            			EclipseOptionPane.showErrorMessage("err", order_entry,
	            			"Shipdate is in closed accounting period.");
	            			shipDate = "";
	            		}
	            	}
             }
             order.setField(Ledger.SHIP_DATE, shipDate);
           }
           
           // Transfers: returning a cancelled, invoiced generation to any status but S or R asks
           // to confirm it, then the partner generation (1 and 2 pair) if that one is also
           // cancelled. Cancelling either prompt restores the saved ship date.
           if (order.getMode().equals("T")) {
        	   if (new_value.equals(old_value)) {
               		reset_col = 2;
               		reset_flag = true;
               		return;
               }
        	   int cgen = getGen(row);
        	   int otherGen = 0;
        	   if (cgen == 1) {
        		   otherGen = 2;
        	   } else if (cgen == 2) {
        		   otherGen = 1;
        	   }
        	   
        	   if ((! order.getField(Ledger.INVOICE_ID,cgen).trim().equals("")) &&
        	      (!new_value.equals("S") && !new_value.equals("R")) && (old_value.equals("X"))) {
        		   String msg = "Return Transfer # "+order.getID()+"."+
        	                    Tools.padRight(order.getField(Ledger.INVOICE_ID, cgen),'0',3)+" to order?";
        		   int opt = EclipseOptionPane.showConfirmDialog("cc",order_entry,
                     		msg,
                     		"Return Transfer Confirm",
                     		 EclipseOptionPane.OK_CANCEL_OPTION);
           	        if (opt==EclipseOptionPane.CANCEL_OPTION) {
           	        	order.setField(Ledger.SHIP_DATE,cgen,svShipDate);
                        reset_col = 2;
                        reset_flag = true;
                        return;
               	    }
           	        if (otherGen > 0) {
           	        	if (order.getField(Ledger.ORDER_STATUS, otherGen).equals("X")) {
           	        		msg = "Return Transfer # "+order.getID()+"."+
           	        				Tools.padRight(order.getField(Ledger.INVOICE_ID, otherGen),'0',3)+" to order?";
           	        		opt = EclipseOptionPane.showConfirmDialog("cc",order_entry,
         	                		msg,
         	                		"Return Transfer Confirm",
         	                		 EclipseOptionPane.OK_CANCEL_OPTION);
                 	        if (opt==EclipseOptionPane.CANCEL_OPTION) {
                 	        	order.setField(Ledger.SHIP_DATE,cgen,svShipDate);
                                reset_col = 2;
                                reset_flag = true;
                                return;
                        	}

           	        	}
                   
           	        }
           } else if (new_value.equals("S")) {
        	  	// Going to "S" outside transfers gets the same tentative overcommit check.
        	  	String svStat = order.getField(Ledger.ORDER_STATUS,getGen(row));
            	order.setField(Ledger.ORDER_STATUS,getGen(row),"S");
            	if (!checkOverCommit(row)) {
            		reset_col = 2;
            		reset_flag = true;
            		order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
           			return;
            	}
            	order.setField(Ledger.ORDER_STATUS,getGen(row),svStat);
           }
        }
        // Serial numbers are requested for I, R and P.
        if ((new_value.toUpperCase().equals("I")) || (new_value.toUpperCase().equals("R")) || (new_value.toUpperCase().equals("P"))) {
        	order_entry.getSerialNumbers(save_gen,false);
        }
        // A direct row being invoiced opens heat number entry once if any item has the MTR print
        // flag, no heat number, a non-zero quantity and a numeric product.
        if (new_value.equals("I") && old_value.equals("D")) {
            EDynArray item_list = order.getEField(Ledger.ITEMS_ON_GEN,save_gen).raise(2);
            int itemsOnGen = Tools.dcount(item_list,(char) 254);
            for (int x = 1; x <= itemsOnGen; x++) {
            	LedgerDetail det = LedgerDetail.readLedgerDetail(
                        order.getID(),item_list.get(x).toString());
                if ((det.getField(LedgerDetail.PROD_PRINT_MTR).equals("1")) && 
                    (det.getField(LedgerDetail.HEAT_NUM).isEmpty()) &&
                    (Integer.parseInt(det.getField(LedgerDetail.QTY_ORDERED))!=0) &&
                    (Tools.isNumeric(det.getField(LedgerDetail.PRODUCT_ID)))) {
                    SOEHeatNumbers dialog = new SOEHeatNumbers(order,false);
                    EclipseWindowController.showDialog(order_entry, dialog, true);
                    break;
                }
            }
        }
        updateStatus(new_value,row,old_display,old_value,abc_logged);
        
        //set up the queue if possible at this point        
        if (new_value.toUpperCase().equals("S") && 
        		(!order.getMode().equals("T"))) {
        	// For a new "S" outside transfers, a count queue is loaded when the generation's ship
        	// date lies between 1 and 99998.
        	int ship_date = 0;
        	int rgen = getGen(row);
        	if (rgen>0) {
        		ship_date = order.getEField(Ledger.SHIP_DATE,rgen).toInt();
        	}
        	if (ship_date>0 && ship_date<99999) {
	        	OrderTools.loadCountQueue(order,order_entry,ship_date);
        	}
        }

// Receipts accepted through the branch check are not logged here.
if (audit_log){
		order.addLogMV(order.getGen());
}
 // mark the row as logged
 if (abc_logged.equals("")){
	// Marks the row so that later updates pass it as already logged.
	table.setAdditionalData("ABC_LOGGED","1",row); 
 } 
}
        @Override
        public void updateUIImpl() {
            if (reset_flag) {
                resetTableValue(old_value, old_display, row, reset_col, reset_select_flag);
            }
        }

        /**
         * Host check before cancelling: an empty message allows the cancel, otherwise a
         * PACK.ORDER.CANCEL authorization is needed. A session failure refuses.
         */
        private boolean packCheckCancel() {
            try {
                OESubroutine subr = new OESubroutine(order, "PACK.CHECK.CANCEL.ORDER", 3);
                subr.setParentPane(order_entry);
                subr.setArg(0, order.getID());
                subr.setArg(1, order.getGen());
                subr.call();
                String errMsg = subr.getArg(2).toString();
                if (errMsg.isEmpty()) {
                    return true;
                }
                String authorized_user = Authorization.getAuthorization(order_entry, errMsg, "PACK.ORDER.CANCEL", 0);
                if (authorized_user.isEmpty()) {
                    return false;
                }
                return true;
            } catch (SessionException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Runs OE.PROCESS.AUTH.CC for the new status. On an error message it shows the message,
         * switches new_value to the ledger's current status so updateStatus keeps that status, and
         * redisplays. Both callers ignore the returned flag.
         */
        private boolean authCreditCard() {
            boolean cardAuthorized = false;
            try {
                EDynArray error = new EDynArray();
                OESubroutine subr = new OESubroutine(order, "OE.PROCESS.AUTH.CC", 6);
                subr.setParentPane(order_entry);
                subr.setArg(0, order.getID());
                subr.setArg(1, order.getGen());
                subr.setArg(2, new_value.toUpperCase());
                subr.setArg(3, 1);
                subr.call();
                error = new EDynArray(subr.getArg(4));
                if (error.equals("")) {
                    cardAuthorized = false;
                } else {
                    EclipseOptionPane.showErrorMessage("err1", order_entry, error);
                    new_value = order.getField(order.ORDER_STATUS);
                    displayInformation(false);
                }
            } catch (SessionException e) {
                e.printStackTrace();
            }
            return cardAuthorized;
        }

        /**
         * Switches the ledger to the row's generation for OrderTools.changeModeToDirect and
         * restores the previous generation afterwards. A true KEEP.SHIPDATE.FOR.NEW.DIR control
         * record passes shipToday false. Returns true when the change failed and the cell must be
         * reset; success clears advance delivery and redisplays.
         */
        private boolean createDirect(boolean invoiceCheck) {
            boolean resetFlag = false;
            int gn = getGen(row);
            int old_gen = order.getGen();
            order.setGen(gn);
            boolean shipToday = true;
            EDynArray keepShipDate = Tools.readControlRecord("KEEP.SHIPDATE.FOR.NEW.DIR");
            if (keepShipDate != null) { // user doesn't want to ship after change to dir
                if (keepShipDate.toBoolean() == true) {
                    shipToday = false;
                }
            }
            if (!OrderTools.changeModeToDirect(order_entry, order, "", gn, true, false, invoiceCheck, shipToday)) {
                resetFlag = true;
            } else {
                order.setField(Ledger.ADVANCE_DELIVERY, "");
                order_entry.displayStatusBar(getGen(row));
                displayInformation(false);
                table.requestFocus();
            }
            order.setGen(old_gen);
            return resetFlag;
        }
	}
	
	/**
	 * Applies a ship date edit with the ledger moved to the row's generation: advance delivery may
	 * choose the date and ship via, otherwise the date goes straight to SHIP.DT.
	 */
	private class ShipDateTableTask extends TableAbsTask {
		private boolean error_flag = false;
		
		public ShipDateTableTask(TableInputChangeEvent e) {
			super(e);
		}
		
		public void runImpl() {
			int new_date = Tools.uniInt(new_value);
			char curr_status = getCurrentStatus(row);
			int old_gen = order.getGen();
			order.setGen(getGen(row));

			EDynArray shipViaAdvDeliv = new EDynArray();
			String newShipVia = order.getField(Ledger.SHIP_VIA);
			int shipViaPos = -1;
			boolean checkBestshipVia = true;
			boolean forceZipChk = false;
			String actualShipVia = order.getField(Ledger.SHIP_VIA);

            // The best ship via search runs only when the current ship via has a delivery time
            // (branch field 58 at its position, else SHIP.VIAS field 42) not starting with "SD-"
            // and the generation has a route; a route also forces the zip check. A ship via
            // missing from the branch list leaves the search on.
            if (!actualShipVia.toString().isEmpty()) {
                Territory branch = new Territory(order.getField(Ledger.SHIP_BRANCH).toString());
                int pos = Tools.locate(actualShipVia, branch.getField(Territory.SHIP_VIAS), 1, 1);
                if (pos > 0) {
                    String delivTime = branch.getField(FieldKey.getFieldKey(58, pos));
                    // if empty, read it from the ship via record
                    if (delivTime.isEmpty()) {
                        delivTime = Tools.readRecord("SHIP.VIAS", actualShipVia, 42).toString();
                    }
                    // only check best ship via if not empty, not starting with 'SD-' and a route is set
                    if (delivTime.isEmpty() || delivTime.startsWith("SD-") || order.getField(Ledger.SVIA_ROUTE).isEmpty()) {
                        checkBestshipVia = false;
                    }
                    else {
                        // if there is a route set, force the zip code check
                        if (!order.getField(Ledger.SVIA_ROUTE).isEmpty()) {
                            forceZipChk = true;
                        }
                    }
                }
            }

            // The day offset is the new date minus today: 1005 against 1000 gives 5.
            shipViaPos =  OrderTools.locateAdvDelivInTerritory(order.getField(Ledger.SHIP_BRANCH)
                                                                    .toString(),
                                                                    order.getField(Ledger.SHIP_TO_ENTITY),
                                                                    actualShipVia,
                                                                    order.getMode(),
                                                                    order.getField(Ledger.ORDER_STATUS).toString(),
                                                                    checkBestshipVia, shipViaAdvDeliv,
                                                                    (new_date - today),
                                                                    order, true, null, -1, false, "", false, forceZipChk);
            newShipVia = shipViaAdvDeliv.get(1).toString();

			// Sales dates before today are refused for rows not at "T" and without an invoice id;
			// updateUIImpl then shows the error and restores the cell.
			if ((new_date < today) &&
					order.getMode().equals("S") &&
					curr_status != 'T' && 
					order.getField(Ledger.INVOICE_ID).equals("")) 
			{
				error_flag = true;
			}
			else if (shipViaPos >  -1) {
				// skip_upd_adv keeps the overcommit branch of updateValue from moving the date
				// again during this update.
				skip_upd_adv = true;
				doUpdateShipDateThroughADS(order_entry, shipViaPos, (new_date - today), row, false, newShipVia, false, forceZipChk);

				//If the ship via hasn't changed through the update, set the ship via
				// to be the one returned by the advanced delivery lookup
				if (skip_upd_adv && !order.getField(Ledger.SHIP_VIA).equals(newShipVia)) {
				   doUpdateValue("SHIP.VIA", newShipVia, row);
				}

				skip_upd_adv = false;
			}
			else {
				new_value += "\u00fd" + lead_time;
				updateValue("SHIP.DT", new_value, row);
				checkRequiredDates(getGen(row));
			}

			// The previous generation is restored only if it still exists and generation ids are
			// present.
			if (old_gen > order.getNumGens() || 
					order.getAllGensField(Ledger.GEN_ID).equals("")) 
			{
			} else {
				order.setGen(old_gen);
			}
		}
		
		public void updateUIImpl() {
			if (error_flag) {
				EclipseOptionPane.showErrorMessage("Ship Date Earlier Than Today",
						order_entry, "Ship date cannot be earlier than today");
				table.setIDValueAt(old_value, row, SHIP_DT_COL,
						false);
				table.requestFocus();
				table.selectCellAt(row, SHIP_DT_COL);
			}
		}
	}
	
	/**
	 * Confirms a required date before the order date, logs whether the date moved earlier or
	 * later, warns when the lead time pushes the ship date before today, then sends REQ.DATE.
	 */
	private class ReqdDateTableTask extends TableAbsTask {
		private boolean error_flag = false;
		
		public ReqdDateTableTask(TableInputChangeEvent e) {
			super(e);
		}
		
		public void runImpl() {
			int new_date = Tools.uniInt(new_value);
			int order_date = Tools.uniInt(order.getField(Ledger.ORDER_DATE, getGen(row)));
			if (new_date < order_date) {
				int ret = EclipseOptionPane.showConfirmDialog("Required Date", order_entry,
						"Required date is before order date.\n Continue?", "Required Date", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (ret == EclipseOptionPane.NO_OPTION) {
					error_flag = true;
					return;
				}
			}
			
			// Example: a current required date of 1000 and a new one of 995 give days -5, so code
			// mode + "CKERQD" is logged with -5, while 1005 gives "CKLRQD" with 5. Only sales and
			// purchase modes with an existing required date log.
			int req_d = Tools.uniInt(order.getField(Ledger.REQUIRED_DATE));
			int days = new_date - req_d;
			String uet_code = "";
			
			// log whether the required date moved earlier or later
			if (req_d > 0 && (mode.equals("S") || mode.equals("P"))) {
				if (days < 0) {
					uet_code = mode + "CKERQD";
				}
				else {
					uet_code = mode + "CKLRQD";
				}
				UET.uetAutoLog(order_entry, uet_code, Tools.field(order.getID(), ".", 1),
						"10", "" + days);
			}
			
			// Example: new date 2000 with lead_time 5 gives ship date 1995; if that is before
			// today the warning shows, but the update still sends 2000.
			if (lead_time != 0 && !new_value.equals("")) {
				int ship_date = Integer.parseInt(new_value) - lead_time;
				if (ship_date < today) {
					EclipseOptionPane.showMessageDialog("Required Lead Time", order_entry,
							"Shipdate of " + ToolsDateTime.convertEclipseDate(Integer.toString(ship_date))
							+ " required to meet customer's leadtime of " + lead_time
							+ " days -- Set to today.", "", EclipseOptionPane.WARNING_MESSAGE);
				}
			}
			
			updateValue("REQ.DATE", new_value, row);
		}
		
		public void updateUIImpl() {
			if (error_flag) {
				table.setIDValueAt(old_value, row, col, false);
			}
		}
	}
	
	/**
	 * Class that validates data for route changes for table
	 */
	private class RouteValidation extends DataValidation		{
		
		/**
		 * Flags that the valid values need to be refreshed
		 */
		public void setNeedToRevalidate() {
			need_to_revalidate = true;
		}
		
		/**
		 * Refreshes the valid values table
		 */
		private void doRevalidate() {
			// Uses the base five-digit zip when the ship-to zip has a suffix, so "12345-6789"
			// becomes "12345".
			String zip_code = order.getEField(Ledger.SHIPTO_ZIP).toString(1, 1, 1);
			String baseZip = Tools.field(zip_code, "-", 1);
			if (baseZip.length() == 5 && Tools.uniInt(baseZip) > 0 &&
					! baseZip.equals(zip_code)) {
				zip_code = baseZip;
			}
			
			// Routes are cached per zip code, while the ship vias are read for the current zip on
			// every refresh.
			validSvias = Tools.readRecord("ZIP", zip_code, 19);
			if ((validRoutes = zip_map.get(zip_code)) == null) {
				validRoutes = Tools.readRecord("ZIP", zip_code, 18);
				if (validRoutes != null) {
					zip_map.put(zip_code, validRoutes);
				}				
			}
			
			Entity st_entity = order_entry.getLedgerGen().getSTEntity();
			EDynArray cus_routes = null;
			// Customer eligible routes are cached per ship-to entity id for the life of the panel.
			if ((cus_routes = entity_map.get(st_entity.getID())) == null) {
				cus_routes = st_entity.getField(Entity.ELIGIBLE_ROUTES).get(1);
				entity_map.put(st_entity.getID(), cus_routes);
			}
				
			
			// A customer with eligible routes is limited to the routes also listed for the zip;
			// otherwise every zip route is valid.
			EDynArray route_val = validRoutes;
			if (! cus_routes.equals("")) {
				route_val = new EDynArray();
				int listct = Tools.dcount(cus_routes, '\u00fd');
				for (int i = 1; i <= listct; i++) {
					EDynArray val_chk = cus_routes.get(1, i);
					int pos = Tools.locate(val_chk, validRoutes, 1, 1);
					if (pos > 0) {
						route_val.append(1, val_chk);
					}
				}
			}
			
			// The display list pairs every zip route with the ship via at the same position, even
			// when the valid ids were narrowed; doUpdateShipViaRoute relies on that position match
			// to pick the ship via.
			EDynArray disp_list = new EDynArray();
			int routesCt = validRoutes.dcount(1);
			for (int i = 1; i <= routesCt; i++) {
				disp_list.append(1, validRoutes.get(1,i) + " - " + 
						validSvias.get(1,i));
			}
			setDataList(route_val, disp_list);
			need_to_revalidate = false;
		}
		
		public int validate(InputField parent,
				Object word,
				boolean help,
				String validation_mode) 
		{
			// The lists are rebuilt lazily on the first validation after a row change.
			if (need_to_revalidate) {
				doRevalidate();
			}
			return super.validate(parent, word, help, validation_mode);
		}
		
		public EDynArray getValidSvias() {
			return validSvias;
		}
		
		private boolean need_to_revalidate = true;
		private EDynArray validSvias = null;
		private EDynArray validRoutes = null;
		private HashMap<String, EDynArray> zip_map = new HashMap<String, EDynArray>();
		private HashMap<String, EDynArray> entity_map = 
				new HashMap<String, EDynArray>();
	}
	
	/**
	 * Class that validates data for print_status column of table
	 */
	private class PrintValidation extends DataValidation {
		
		/**
		 * Rebuilds the choices on every validation by asking OE.PRT.STATUS.GET for the print
		 * statuses allowed for the editing row's status and current print value. Each id gets a
		 * short display and a longer table display, and an empty id leaves its display positions
		 * empty. A failure is shown and logged, and validation continues with the lists built so
		 * far.
		 */
		public int validate(InputField parent, Object word,	boolean help, String validation_mode) 
		{
			EDynArray ids = new EDynArray();
			EDynArray disps = new EDynArray();
			EDynArray tbl_disps = new EDynArray();
			try {
				int row = table.getEditingRow();
				char currStat = getCurrentStatus(row);
				OESubroutine subr = new OESubroutine(order.getID(), "OE.PRT.STATUS.GET", 6);
				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen());
				subr.setArg(2, order.isViewOnly());
				subr.setArg(3, getCurrentStatus(row));
				subr.setArg(4, table.getIDValueAt(row, PRINT_COL));
				subr.call();
				
				ids.set(1, subr.getArg(5));
				int ctIds = ids.dcount(1);
				for (int idx = 1; idx <= ctIds; idx++) {
					String prtStat = ids.get(1, idx).toString();
					if (!prtStat.isEmpty()) {
						char prtStatus = prtStat.charAt(0);
						disps.set(1, idx, OEStatus.this.getPrintDisplay(prtStatus));
						tbl_disps.set(1, idx, OEStatus.this.getPrintTableDisplay(prtStatus, currStat));
					}
				}
			}
			catch(Exception e) {
				String msg = "Error encountered when attempting to call \"OE.PRT.STATUS.GET\".";
				String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
			
			setDataList(ids, disps, tbl_disps, true);
			
			return super.validate(parent, word, help, validation_mode);
		}
		
		public String getValidationString() {
			return "Print Validation";
		}
	}
	
	/**
	 * Class that validates data for status column of table
	 */
	private class StatusValidation extends DataValidation	{
		
		public int validate(InputField parent, Object word,	boolean help, String validation_mode) {
			// Before the first-pass update there is no list, so every entry is rejected with 1.
			if (dflt_status_validation == null) {
				fireInvalidData(parent);
				return 1;
			}
			
			EDynArray ids = dflt_status_validation.get(1);
			EDynArray disps = dflt_status_validation.get(2);
			EDynArray tbl_disps = dflt_status_validation.get(3);
			if (! ord_to_inv_ok) {
				int pos = Tools.locate("I", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			if (! direct_ok) {
				int pos = Tools.locate("D", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			if (order.isJobMgmt() && !isUserAllowedToCancelJMOrders) {
				int pos = Tools.locate("X", ids, 1, 1);
				if (pos > 0) { 
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
				pos = Tools.locate("B", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
				pos = Tools.locate("D", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			if (order.isDTSShipment() || order.isDTSCredit()) {
				int pos = Tools.locate("B", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
				pos = Tools.locate("D", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			if (order.isDTSPurchaseOrder() || order.isLinkedPOTransfer()) {
				int pos = Tools.locate("B", ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			
			if (order.getMode().equals("T") && order.getGen() == 1) {
				int pos = Tools.locate("R",
						ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
			
			if (order.getMode().equals("T") && order.getGen() == 2) {
				int pos = Tools.locate("S",
						ids, 1, 1);
				if (pos > 0) {
					ids.delete(1, pos);
					disps.delete(1, pos);
					tbl_disps.delete(1, pos);
				}
			}
				
			setDataList(ids, disps, tbl_disps, true);
			
			return super.validate(parent, word, help, validation_mode);	
		}
		
		public String getValidationString() {
			return "Status Validation";
		}
	}
	
	/**
	 * avalara error
	 */
	private boolean avalara_error = false;
	
	/**
	 * This method is used to handle any task that has to be performed when a
	 * value is edited in the route type column of the table.
	 *
	 * @param e TableInputChangeEvent event generated
	 */
	private void doUpdateShipViaRoute(TableInputChangeEvent e) {
		String routeDisp = e.getNewDisplayString();
		int row = e.getRow();
		int col = e.getColumn();
		String svia_new = "";
		// The chosen display text is looked up in the route display list, and the ship via at that
		// position becomes the candidate. Example: display list "R1 - V1", "R2 - " with choice "R2
		// - " gives position 2 and an empty ship via, so the control record default is used.
		EDynArray routeValDisplay = routeValidation.getDisplayList();
		
		//Get the valid values for route
		int pos = Tools.locate(routeDisp, routeValDisplay, 1, 1);
		
		//If the route is valid, read in the corresponding ship via
		if (pos > 0) {
			EDynArray svia_list = routeValidation.getValidSvias();
			svia_new = svia_list.get(1, pos).toString();
			
		
			//If the ship via was empty, use the default flagged in the
			//control record
			if (svia_new.equals("")) {		
				// The default is the first entry whose value at (2, i, 1) is "1"; its ship via is
				// read from (1, i, 1).
				EDynArray routeControl = Tools.readControlRecord("VALID.SVIA.ROUTE.TYPES");
				if (!routeControl.equals("")) {
					EDynArray dfltList = routeControl.get(2);
					int dfltct = Tools.dcount(dfltList, '\u00fd');
					// The loop starts at index 1, so the first value in the control record default
					// list is checked as position 1.
					for (int i=1; i <= dfltct; i++) {
						String dflt_chk = dfltList.get(1, i, 1).toString();
						if ("1".equals(dflt_chk)) {
							svia_new = routeControl.get(1,i,1).toString();
							break;
						}
							
					}
					
				}
				
			}
		}
		
		// With no ship via found, nothing is updated. Otherwise the ship via (if changed) and the
		// route type go in one update, and ship dates are recomputed only when the ledger's ship
		// via actually changed.
		EDynArray fieldNames = new EDynArray();
		EDynArray values = new EDynArray();
		
		//If the ship via is now valid or is still valid, do updates
		if (! svia_new.equals("")) {
			
			//Update ship via
			String oldShipVia = order.getField(Ledger.SHIP_VIA);
			if (! oldShipVia.equals(svia_new)) {
				fieldNames.append("SHIP.VIA");
				values.append(svia_new);
			}
					
			//Set row with new Route Display
			table.setDisplayValueAt(routeDisp, row, col, false);
			
			//Update Route
			fieldNames.append("ROUTE.TYPE");
			values.append(routeDisp);
			
			doUpdateValue(fieldNames, values, row);
		
			//Update ship date only if ship via has actually changed
			if (! oldShipVia.equals(order.getField(Ledger.SHIP_VIA))) {
                doUpdateShipDateThroughADS(order_entry, 0, row);
			}		
		}
	
	}
	
	/**
	 * This method is used to handle any task that needs to be performed when a
	 * value gets edited in the material received column of the table.
	 * 
	 * @param e TableInputChangeEvent event generated
	 */
	private void doUpdateMaterialReceived(TableInputChangeEvent e) {
		String value = e.getNewID();
		int row = e.getRow();
		doUpdateValue("RETURNED", value, row);
		
	}
	
	/**
	 * This method is called to determine if the operator has 
	 * any special authorization for dealing with vendors' minimums.
	 * 
	 * @param printStatus Special print status the vendor minimum should consider, <code>null</code> for none
	 * @return <code>true</code> if the target is met or authorized, <code>false</code> otherwise
	 */
	private boolean doTargetCheck(String printStatus) {
		// Returns true when no row is selected, on a host error (logged), or when the selected
		// generation meets the vendor minimum from JAVA.OE.TARGET.CHECK. Otherwise any answer but
		// No asks for FREIGHT.TARGET.OVERRIDE authorization. An authorized user is recorded in an
		// order comment with the target description, and true is returned.
		boolean targetOkay = false;
		String warningMsg = null;
		String noAuthMsg = null;
		String targetDesc = null;
	
		if (table.getSelectedRow() < 0) {
			return true;
		}

		OESubroutine subr = new OESubroutine(order, "JAVA.OE.TARGET.CHECK", 7, false);
		subr.setParentPane(order_entry);
		subr.setArg(0, order.getID());
		subr.setArg(1, getGen(table.getSelectedRow()));
		if (printStatus != null) {
			subr.setArg(2, printStatus);
		}
		
		try {
			subr.call();
		}
		catch (SessionException e) {
			e.printStackTrace();
			LOGGER.error("There was an error checking vendor minimum target", e);
			return true;
		}
			
		targetOkay = Tools.uniBoolean(subr.getArg(3));
		
		if (targetOkay) {
			return true;
		}
		warningMsg = subr.getArg(4);
		noAuthMsg = subr.getArg(5);
		targetDesc = subr.getArg(6);
			
		String prompt = warningMsg + "\u00feDo you want to Continue?";
		
		int answer = EclipseOptionPane.showConfirmDialog("targetCheck",
				order_entry,
				prompt,
				"Vendor Minimum Target", 
				EclipseOptionPane.YES_NO_OPTION, 
				EclipseOptionPane.QUESTION_MESSAGE);
		
		if (answer != EclipseOptionPane.NO_OPTION) {
			String authorized_user =
					Authorization.getAuthorization(this.order_entry,
									noAuthMsg, "FREIGHT.TARGET.OVERRIDE", 0);
	
			if (authorized_user == null || "".equals(authorized_user)) {
				return false;
			}
			StringBuffer commentBuffer = new StringBuffer();
			commentBuffer.append("User ");
			commentBuffer.append(authorized_user);
			commentBuffer.append(" has overridden the Vendors Minimum Target of ");
			commentBuffer.append(targetDesc);
			OrderTools.addComment(order_entry.getLedger(), commentBuffer.toString());
			return true;
		}
		
		return false;		
	}
	
	/**
	 * Clears all of the data from within the panel
	 */
	public void clearAllData() {
		// Empties the table and the visit state; order and ledger_gen keep their values until the
		// next orderLoaded.
		table.clearTable();
		has_been_visited = false;
		selectedGen = 0;
	}
	
	/**
	 * Method that returns the state of the prtStatusChgViewOnly flag
	 * @return true if should change display to view only
	 */
	protected boolean getPrtStatusChgViewOnly() {
		return prtStatusChgViewOnly;
	}
	
	public void setAvalaraError(boolean avalara_error) {
		this.avalara_error = avalara_error;
	}
	
	public boolean getAvalaraError() {
		return this.avalara_error;
	}
	
	/**
	 * Captures the edit's row, column, ids and old display text at construction, so handlers work
	 * from the event's values even after the table refreshes. reset_col starts at the edited
	 * column, and the status handlers point it at column 2.
	 */
	private abstract class TableAbsTask {
		protected final int row;
		protected final int col;
		protected String new_value;
		protected final String old_value;
		protected final String old_display;
		/**
		 * Partner row from getNextRow, used by the transfer cancel prompts.
		 */
		protected final int nxt_row;
		protected boolean reset_flag;
		protected boolean reset_select_flag;
		protected int reset_col;
		
		abstract public void runImpl();
		abstract public void updateUIImpl();
		
		public TableAbsTask(TableInputChangeEvent e) {
			row = e.getRow();
			col = e.getColumn();
			new_value = e.getNewID();
			old_value = e.getOldID();
			old_display = e.getOldDisplayString();
			nxt_row = getNextRow(row);
			reset_flag = false;
			reset_select_flag = false;
			reset_col = col;
		}
		
		/**
		 * Every task first runs setAuthPrompt on its upper-cased new value, then its own checks.
		 */
		public void run() {			
			setAuthPrompt(new_value.toUpperCase());
			runImpl();
		}
		
		public void updateUI() {
			updateUIImpl();
		}
	}

    /**
     * Applies a print status edit after the authorization, error-flag and vendor minimum rules,
     * adding a log entry on every path that does not return early.
     */
    private class PrintColTableTask extends TableAbsTask {
        public PrintColTableTask(TableInputChangeEvent e) {
            super(e);
        }

        @Override
        public void runImpl() {
            // getTotal calls the host on every print edit, even when the purchase-order rule below
            // does not apply.
            String auth_meth = order.getField(order.CC_AUTH_METHOD);
            int POElevel = Authorization.getLevel("POE.OPEN.ORDER.PRINT");
            double total = getTotal();
            // Open purchase generations at level 1 with a positive total need level 2
            // authorization for Y, F, A or E; refusal forces "N" and logs.
            if (order.getMode().equalsIgnoreCase("P") && order.getField(order.ORDER_STATUS, getGen(row)).equals("O") && POElevel == 1 && total > 0 && (new_value.equals("Y") || new_value.equals("F") || new_value.equals("A") || new_value.equals("E"))) {
                String auth = Authorization.getAuthorization(order_entry, "You are not authorized to print on open PO.", "POE.OPEN.ORDER.PRINT", 2);
                if (auth.isEmpty()) {
                    updateValue("PRT.STAT", "N", row);
                    order.addLogMV(order.getGen());
                    return;
                }
            }

            // An Avalara error keeps an invoiced sales order from being set to print
            if (getAvalaraError() && (order.getMode().equals("S") && order.getField(order.ORDER_STATUS, getGen(row)).equals("I") && (new_value.equals("Y") || new_value.equals("F") || new_value.equals("A") || new_value.equals("B")))) {
                EclipseOptionPane.showErrorMessage("Avalara Error", order_entry, "You can't set the Print Status to " + new_value + " if an Avalara error exists.");
                updateValue("PRT.STAT", "H", row);
                order.addLogMV(order.getGen());
                return;
            }
            // A user at level -1 cannot set "Y" on an open purchase generation; the value becomes
            // "N".
            if ((order.getMode().equals("P") && order.getField(order.ORDER_STATUS, getGen(row)).equals("O")) && (POElevel == -1) && new_value.equals("Y")) {
                EclipseOptionPane.showErrorMessage("Not Authorized", order_entry, "You are not authorized to print this order!");
                updateValue("PRT.STAT", "N", row);
            } else if (!(order.getMode().equals("P")) && (!(order.isDirectPOGen()) || !new_value.equals("Y") && !new_value.equals("F") && !new_value.equals("A") && !new_value.equals("E"))) {
                if (new_value.equals("B") && auth_meth.equals("5")) {
                    updateValue("PRT.STAT", "C", row);
                } else {
                    updateValue("PRT.STAT", new_value, row);
                }
            } else if (!doTargetCheck(new_value)) {
                reset_flag = true;
                reset_select_flag = true;
            } else {
                updateValue("PRT.STAT", new_value, row);

            }
            order.addLogMV(order.getGen());
        }

        @Override
        public void updateUIImpl() {
            if (reset_flag) {
                resetTableValue(old_value, old_display, row, reset_col, reset_select_flag);
            }
        }
    }

}
