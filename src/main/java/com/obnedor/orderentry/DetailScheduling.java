/*
 * Runs the detail scheduling tab of order entry: every open line item of every generation of the
 * loaded order sits in one editable table, and the user changes ship quantity, ship date, status,
 * ship via, ship branch or required date per row. Each edit goes through inputValueChanged to a
 * task chosen by model column; the task validates it and fills type, upd_value and reloc_id, then
 * runFinish passes them to updateValue. updateValue calls the JAVA.DETAIL.SCHED.UPD subroutine in
 * a loop that answers its prompts, then rebuilds the table from what it returns. The order's
 * current generation is switched to each row's generation while that row is read or updated, and
 * saved values put it back afterwards. An INIT update from displayInformation must run before
 * edits, because it loads the status choices, bid_ok and the authorized branches.
 */
package com.obnedor.orderentry;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseOptionPaneForceChangeInitial;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.purchase.CentralPOAllocation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel plus four listener roles: row selection retargets ship via validation, editability checks
 * gate each cell edit, menu and popup commands arrive as actions, and committed cell edits arrive
 * as input change events.
 */
public class DetailScheduling extends OETabPanel implements
	ListSelectionListener, EditabilityVerifier, ActionListener,
	TableInputChangeListener {

    /**
     * Bright green used both for the legend swatch and as the background of rows whose in-process
     * flag comes back set from the update subroutine.
     */
    private static final Color IP_COLOR = new Color(102, 255, 0);

    /**
     * Three states: null means the change-all question has not been settled during the current
     * edit. TableChangeTask.run resets it to null, the first buildShipDateUpdateValue call stores
     * its answer, and later ship date updates in the same edit reuse that answer. A ship via
     * change in runFinish forces it to true.
     */
    private Boolean chageAllShipDates;

    /**
     * The parent is also kept in parent_pane, which is the pane used by dialogs, subroutines and
     * the OrderEntry casts in this class.
     */
    public DetailScheduling(ContentPane parent) {
	super(parent);
	parent_pane = parent;

	relatedItemMessage.setForeground(Color.red);

	initComponents();
    }

    /**
     * A linked PO gets view 1, which adds the Transfer column, and any other order gets the main
     * view 0; the table data itself is loaded later by the INIT update.
     */
    public void orderLoaded(LedgerGen ledger_gen) {
	this.ledger_gen = ledger_gen;
	order = ledger_gen.getLedger();
	if (order.isLinkedPO()) {
	    viewManager.setView(1);
	} else {
	    viewManager.setView(0);
	}
    }

    public void orderUpdated() {
	// nothing to do
    }

    /**
     * The table is created and registered as input-change source and editability source first, so
     * every later edit goes through inputValueChanged and verifyEditability.
     */
    protected void initComponents() {
	createTable();
	table.addTableInputChangeListener(this);
	table.setEditabilityVerifier(this);

	// Outer panel: a header strip with the in-process legend on the left and the related item
	// message on the right, above the scrolling table.
	JPanel p = new JPanel(new BorderLayout(0, 5));
	JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
	JLabel l = new JLabel("      ");
	l.setOpaque(true);
	l.setBorder(javax.swing.BorderFactory.createLineBorder(Color.black));
	l.setBackground(IP_COLOR);
	p1.add(l, BorderLayout.WEST);
	p1.add(new JLabel("= In Process"));

	relatedItemMessage.setHorizontalAlignment(SwingConstants.RIGHT);

	JPanel pp = new JPanel(new BorderLayout());
	pp.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
	pp.add(p1, BorderLayout.WEST);
	// An empty label fills the centre so the legend stays left and the message stays right as the
	// panel widens.
	pp.add(new JLabel(""), BorderLayout.CENTER);
	pp.add(relatedItemMessage, BorderLayout.EAST);
	p.add(pp, BorderLayout.NORTH);
	p.add(table.getScrollContainer(), BorderLayout.CENTER);
	setLayout(new BorderLayout(0, 5));
	add(p, BorderLayout.CENTER);
    }

    /**
     * verifyEditability clears this before each check and sets it only when it refuses a related
     * item or branch edit, so the text always refers to the last refused cell.
     */
    void setRelatedItemMessage(String msg) {
	relatedItemMessage.setText(msg);
    }

    public boolean hasExternalMenus() {
	return true;
    }

    /**
     * Menus are built once on first request and the same array is returned afterwards.
     */
    public Component[] getExternalMenus() {
	if (menus == null) {
	    buildMenus();
	}
	return menus;
    }

    /**
     * Menu items and popup items share these command strings; the popup "Line Item Schedule" entry
     * sends "Schedule". Any other command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	if (cmd.equals("All Complete")) {
	    doAllComplete();
	} else if (cmd.equals("Schedule")) {
	    doScheduleScreen();
	} else if (cmd.equals("Inventory Inquiry")) {
	    doShowInventory();
	} else if (cmd.equals("Central Purchasing Allocation")) {
	    doCentralPOAllocation();
	}
    }

    /**
     * A single top-level Options menu holds All Complete and a nested Line Options submenu with
     * the three row-level actions.
     */
    protected void buildMenus() {
	menus = new EMenu[1];
	menus[0] = new EMenu("Options", parent_pane);
	menus[0].setMnemonic('p');
	menus[0].addItem("All Complete", "All Complete", KeyEvent.VK_A, 0,
		this, false, false);

	EMenu line = new EMenu("Line Options", parent_pane);
	line.setMnemonic('L');
	line.addItem("Schedule", "Schedule", KeyEvent.VK_S, 0, this, false,
		false);
	line.addItem("Inventory Inquiry", "Inventory Inquiry", KeyEvent.VK_I,
		0, this, false, false);
	line.addItem("Central Purchasing Allocation",
		"Central Purchasing Allocation", KeyEvent.VK_R, KeyEvent.VK_R,
		this, false, true);
	menus[0].add(line);
    }

    public boolean isLeavingTabAllowedImpl() {
	return true;
    }

    protected boolean checkRequiredFieldsByRule() {
	return parent_pane.checkRequiredFieldsByRule(this);
    }

    public void displayInformation() {
	doDisplayInformation();
    }

    /**
     * Prepares the table from subroutine output. For each row the order is switched to that row's
     * generation (extra_info value 1) to read status, via and stock branch, and a relocation ID is
     * built as ship date~status~via~branch~required date~ldid, for example 100~C~TRUCK~1~105~7.
     * Tasks later rewrite single fields of it (1 date, 2 status, 3 via, 4 branch, 5 required
     * date).
     */
    protected void buildTableData(EDynArray table_data,
	    EDynArray extra_info, EDynArray relatedData) {
	EDynArray relocate_ids = new EDynArray();
	int sv_gen = order.getGen();
	int ct = table_data.dcount();
	// A marker start value, so the first row compares unequal to it and gets its group fields
	// filled.
	String old_gid = "@@@";
	for (int i = 1; i <= ct; i++) {
	    int gen = Tools.uniInt(extra_info.get(i, 1));
	    order.setGen(gen, false);
	    String shp_dt = table_data.get(i, 5).toString();
	    String stat = order.getField(Ledger.ORDER_STATUS);
	    String via = order.getField(Ledger.SHIP_VIA);
	    String shp_br = order.getField(Ledger.STOCK_BRANCH);
	    String req_dt = table_data.get(i, 9).toString();
	    String gid = extra_info.get(i, 2).toString();
	    String ldid = extra_info.get(i, 3).toString();
	    // ship date ~ status ~ via ~ branch ~ required date ~ ldid
	    String reloc_id = shp_dt + "~" + stat + "~" + via + "~" + shp_br
		    + "~" + req_dt + "~" + ldid;
	    relocate_ids.set(i, reloc_id);
	    // Status, via and branch are only filled on the first line of each group
	    if (!gid.equals(old_gid)) {
		table_data.set(i, 6, stat);
		table_data.set(i, 7, via);
		table_data.set(i, 8, shp_br);
		old_gid = gid;
	    }
	}
	// These three keys name per-row data read back later through getAdditionalData; ID_DATA holds
	// generation, group ID and ldid in values 1 to 3.
	Object[] keys = { "ID_DATA", "RELOC_IDS", "RELATED_DATA" };
	Object[] addl = { extra_info, relocate_ids, relatedData };
	table.setData(table_data, true, keys, addl);
	// Branch input validation is rebuilt on every load with the branch list from the last INIT
	// update.
	BranchValidation br_val = new BranchValidation(-1, false,
		entity_auth_brs);
	((EclipseInputFieldEditor) branchCol.getCellEditor())
		.setValidation(br_val);
	// The saved generation is restored only while it still exists, because the reload may leave
	// fewer generations; otherwise the order stays on the last row's generation.
	if (sv_gen <= order.getNumGens()) {
	    order.setGen(sv_gen, false);
	}
    }

    /**
     * Builds 16 columns whose model indices are used by number elsewhere: 0 product, 2 ship qty, 4
     * ship date, 5 status, 6 via, 7 branch, 8 required date, 9 transfer. inputValueChanged,
     * verifyEditability and the tooltip code all assume this order.
     */
    protected void createTable() {
	// The status choice list starts empty; the INIT update fills it with the IDs and display texts
	// returned by the subroutine.
	stat_validation = new DataValidation("");
	// The via validation string is replaced on each row selection so it carries the selected
	// generation's ship branch and the order mode.
	via_validation = new Validation("S:VERF.BR.SHIPVIA", "MCU");

	EclipseTableColumn[] cols = new EclipseTableColumn[16];
	cols[0] = TableColumnFactory.createInputTableColumn(
		"Product Description", null, 25, true, true);
	cols[1] = TableColumnFactory.createInputTableColumn("Avail", null, 6,
		true, false);
	cols[2] = TableColumnFactory.createNumberColumn("Ship Qty",
		4, 0, true, false, false, true, 8,
		-1, -1, 0, null, true, null);
	cols[3] = TableColumnFactory.createInputTableColumn("UM", null, 3,
		true, false);
	cols[4] = TableColumnFactory.createDateColumn("Ship Date", true, 6);
	cols[5] = TableColumnFactory.createInputTableColumn("Status",
		stat_validation, 1, false, false, true, 4);
	cols[6] = TableColumnFactory.createInputTableColumn("Via", via_validation,
		4, true, false, true, 4);
	// Kept in a field so buildTableData can swap in a branch validation built from the authorized
	// branch list.
	branchCol = TableColumnFactory.createInputTableColumn("Ship Branch",
		new BranchValidation(-1, false), -1, false, false, true, 5);
	cols[7] = branchCol;
	cols[8] = TableColumnFactory.createDateColumn("Req Date", true, 6);
	cols[9] = TableColumnFactory.createReadOnlyColumn("Transfer",
		new TransferCellRenderer(), false, 5);
	cols[10] = TableColumnFactory.createReadOnlyColumn("Product ID", null,
		false, 10);
	cols[11] = TableColumnFactory.createReadOnlyColumn("Line Number", null,
		false, 5);
	cols[12] = TableColumnFactory.createReadOnlyColumn("Part Number", null,
		false, 10);
	cols[13] = TableColumnFactory.createReadOnlyColumn("PO Line Number",
		null, false, 29);
	cols[14] = TableColumnFactory.createReadOnlyColumn("Order ID", false);
	cols[15] = TableColumnFactory
		.createReadOnlyColumn("Generation", false);
	
	// Hidden the CPO User Defined.
	cols[14].setIsUDHidden(true);
	cols[15].setIsUDHidden(true);

	// Columns 10, 11, 14 and 15 appear in no view; view 2 shows only description, part number and
	// PO line number.
	TableView[] views = new TableView[3];
	views[0] = new TableView("Main View", new int[] { 0, 1, 2, 3, 4, 5, 6,
		7, 8 });
	// Central Purchase Order View with Transfer column
	views[1] = new TableView("Central Purchase Order View", new int[] { 0,
		1, 2, 3, 4, 5, 6, 7, 8, 9 });
	views[2] = new TableView("Part Number View/PO Line Number", new int[] {
		0, 12, 13 });
	viewManager = new DefaultViewManager(cols, views, parent_pane);
	viewManager.setView(0);

	// Tooltips appear only over the Transfer column; the view column is converted to a model index
	// first because views hide and reorder columns.
	table = new EclipseTable(viewManager, false, false, false, false) {
	    @Override
	    public String getToolTipText(final MouseEvent event) {
		String tip = null;
		int row = table.rowAtPoint(event.getPoint());
		int col = table.columnAtPoint(event.getPoint());
		col = table.convertColumnIndexToModel(col);
		if (col == 9 && row >= 0 && row < table.getRowCount()) {
		    tip = getTransferTip(row);
		}
		return tip;
	    }

	    // Clearing the table also clears the inherited initial_view_loaded flag.
	    public void clearTable() {
		super.clearTable();
		initial_view_loaded = false;
	    }
	};
	table.setHelpID("detailScheduleTable");
	table.getSelectionModel().addListSelectionListener(this);
	// Any double-click on a row of a linked PO opens the allocation dialog for the selected row;
	// other orders ignore double-clicks.
	table.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseClicked(final MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		// Double click on a row of a Central Purchase Order opens the allocation
		if (e.getClickCount() == 2 && order.isLinkedPO() && row >= 0) {
		    doCentralPOAllocation();
		}
	    }
	});

	// Right-click items send the same commands as the Line Options submenu, so both paths reach
	// actionPerformed.
	JMenuItem[] p_menus = new JMenuItem[3];
	p_menus[0] = createMenuItem("Line Item Schedule",
		"Schedule");
	p_menus[1] = createMenuItem("Inventory Inquiry",
		"Inventory Inquiry");
	p_menus[2] = createMenuItem(
		"Central Purchasing Allocation",
		"Central Purchasing Allocation");

	table.setPopupMenuItems(p_menus, new boolean[] { false, false, true });
    }

    /**
     * Builds a string representing transfers associated to a product so it can be displayed in the tool tip.
     * @param row
     * @return String representing the transfers
     */
    public String getTransferTip(int row) {
	String tip = "";
	EDynArray tmp = table.getAdditionalData("ID_DATA", row);
	// The ldid is ID_DATA value 3; rows without one get no tooltip.
	String ldid = tmp.get(1, 3).toString(); // Get the ldid
	if (!ldid.equals("")) {
	    // Get the generation of the row
	    int gen = tmp.toInt(1, 1);
	    if (gen >= 0 && row >= 0) {
		OEScheduleRelatedItemData rData = getRelatedData(row);
		// Transfer entries for this generation sit under value 1, subvalue gen, and the first ~
		// field of each entry is the text shown. Empty entries are skipped and not counted. The
		// tenth non-empty entry is replaced by the More row and the loop stops, so 12 transfers
		// list 9 IDs plus that row.
		EDynArray ids = new EDynArray(rData.getCPOTransfers());
		int cnt = ids.dcount(1, gen);
		if (cnt < 1) {
		    return "";
		}
		tip = "<html>";
		tip += " <table width='100'>";
		tip += "   <tr bgcolor=\"#CCCC99\" font color=blue>";
		tip += "      <td width='100%'><b>Transfers</b></td>";
		tip += "   </tr>";
		int xfer_cnt = 0;
		for (int x = 1; x <= cnt; x++) {
		    String id = ids.get(1, gen, x).toString();
		    id = Tools.field(id, "~", 1);
		    if (!id.isEmpty()) {
			xfer_cnt++;
			tip += "   <tr font color=black>";
			if (xfer_cnt >= 10) {
			    tip += "   <td width='100%'><font color=red size=2><b>(More... Double Click to see All)</b></font></td>";
			    tip += "   </tr>";
			    break;
			}
			tip += "   <td width='100%'>" + id + "</td>";
			tip += "   </tr>";
		    }
		}
		tip += " </table>";
		return tip;
	    }
	    return "";
	}
	return tip;
    }

    /**
     * Popup items point back to actionPerformed and carry the inherited parent_content_pane.
     */
    private JMenuItem createMenuItem(String text, String actionCommand) {
	EMenuItem result = new EMenuItem(text);
	result.setActionCommand(actionCommand);
	result.addActionListener(this);
	result.setParentPane(parent_content_pane);

	return result;
    }

    /**
     * Gets related item data from the DetailScheduling table
     * 
     * @param row
     *        of the table to obtain the RELATED_DATA from
     * @return data from the delimited dynamic array
     */
    OEScheduleRelatedItemData getRelatedData(int row) {
	// When the row has no RELATED_DATA, the default-constructed object is returned, so callers
	// always get an object and see its default flags.
	OEScheduleRelatedItemData data = new OEScheduleRelatedItemData();
	Object o = table.getAdditionalData("RELATED_DATA", row);

	if (o != null) {
	    // The related data is one value with fields in a fixed order: 1 tag along, 2 parent
	    // quantity, 3 description, 4 split allowed, 5 tag along required, 6 tag along qty, 7
	    // parent item, 8 parent split allowed, 9 to 16 raised lists, 17 license flag.
	    EDynArray taData = new EDynArray(o);
	    data.setParentQo(taData.toInt(1, 2));
	    data.setTagAlong(taData.toBoolean(1, 1));
	    data.setProductDescription(taData.toString(1, 3));
	    data.setSplitOK(taData.toBoolean(1, 4));
	    data.setTagAlongRequired(taData.toBoolean(1, 5));
	    data.setTagAlongQty(taData.toInt(1, 6));
	    data.setParentItem(taData.toBoolean(1, 7));
	    data.setParentSplitOK(taData.toBoolean(1, 8));
	    data.setSavedGenList(taData.get(1, 9).raiseString(1));
	    data.setSaveQtyStock(taData.get(1, 10).raiseString(1));
	    data.setSaveQtyNonstock(taData.get(1, 11).raiseString(1));
	    data.setBackOrderKitComps(taData.get(1, 12).raiseString(1));
	    data.setKeyOrderKitComps(taData.get(1, 13).raiseString(1));
	    data.setCPOTransfers(taData.get(1, 14).raiseString(1));
	    data.setCutData(taData.get(1, 15).raiseString(1));
	    data.setUMQty(taData.get(1, 16).raiseString(1));
	    data.setLicense(taData.get(1, 17).toBoolean());
	}
	return data;
    }

    /**
     * Applies one update of the given type. evt is the edit that caused it, or null for INIT and
     * ALL.COMPLETE. A status change to D goes to direct mode instead, and in mode S some status
     * changes first need a credit release. The detail subroutine is then called until it has no
     * more prompts, and the table is rebuilt from its results. Returns false when credit is not
     * released, the user cancels a prompt or the subroutine flags an error, and true otherwise,
     * including after a logged exception.
     */
    protected boolean updateValue(String type, Object upd_value,
	    String relocate_id, TableInputChangeEvent evt) {
	int sel_row = -1;
	int sel_col = -1;
	boolean has_auth = false;
	boolean is_special_stat_upd = false;
	// The special status update runs as a normal status update in the subroutine; the flag
	// triggers the follow-up ship date update at the end.
	if (type.equals("UPD.STAT.SPECIAL")) {
	    is_special_stat_upd = true;
	    type = "UPD.STATUS";
	}

	// Direct status: the row's generation becomes current and OrderTools converts the order. A
	// true KEEP.SHIPDATE.FOR.NEW.DIR control record keeps the existing ship date instead of
	// shipping today. On failure the cell is reverted. Either way the ledger is redisplayed and
	// the detail subroutine is not called.
	if (type.equals("UPD.STATUS") && upd_value.equals("D")) {
	    // Changing the status to Direct switches the order mode to Direct
	    EDynArray extra_info = table.getAdditionalData("ID_DATA", evt.getRow());
	    int gen = Tools.uniInt(extra_info.get(1, 1)); // Gen is in position 1
	    order.setGen(gen);

	    boolean shipToday = true;
	    EDynArray keepShipDate = Tools.readControlRecord("KEEP.SHIPDATE.FOR.NEW.DIR");
	    if (keepShipDate != null) {
		if (keepShipDate.toBoolean()) {
		    shipToday = false;
		}
	    }
	    if (!OrderTools.changeModeToDirect(parent_pane, order, "", 0, true, false,
		    true, shipToday)) {
		EclipseOptionPane.showErrorMessage("updateValueImpl_1", parent_pane,
			"Error creating direct.", "Direct Creation Error");
		table.setValueAtAbsolute(evt.getOldID(), evt.getRow(), evt.getColumn(), false);
	    }
	    ((OrderEntry) parent_pane).displayLedger(true);
	    return true;
	}
	if (type.equals("UPD.STATUS") && order.getMode().equals("S")) {
	    // Direct Through Stock status can't be set here, restore the old value
	    if (evt != null && evt.getNewID().toUpperCase().equals("K")) {
		// The error is shown only when the user actually moved into K; the cell is reverted in
		// both cases.
		if (!evt.getOldID().toUpperCase().equals("K")) {
		    String err_msg = "Use Direct Through Stock Detail screen to change "
			    + "status to Direct Through Stock!";
		    EclipseOptionPane.showErrorMessage("DTSstatus", parent_pane,
			    err_msg);
		}
		table.setValueAtAbsolute(evt.getOldID(), evt.getRow(), evt
			.getColumn(), false);
		return true;
	    }
	    if (((evt != null)
		    && ((evt.getOldID().equals("")) || (evt.getOldID().equals("B"))
			    || (evt.getOldID().equals("D")) || (evt.getOldID()
			    .equals("X")))
			    && ((!evt.getNewID().equals("B")) && (!evt
				    .getNewID().equals("D"))))
		    || evt.getNewID().equals("I")) {
		// only if changing FROM "", B, D or X to anything but B or D,
		// or always if changing to I

		try {
		    // Credit release check. Argument 5 goes in as the current authorization (false here);
		    // argument 9 asks for a recheck unless invoicing. Outputs: 6 action required, 7
		    // actions, 8 responses, 5 authorized.
		    OESubroutine subr = new OESubroutine(order,
			    "JAVA.CREDIT.CHECK.RELEASE", 11);
		    subr.setArg(0, order.getID());
		    subr.setArg(1, order.getGen());
		    subr.setArg(2, order.getField(Ledger.PRODUCT_ENTITY));
		    subr.setArg(4, true);
		    subr.setArg(5, has_auth);
		    if (!evt.getNewID().equals("I")) { // If invoicing we don't want to recheck,
			// just authorize
			subr.setArg(9, true);
		    }
		    subr.call();

		    boolean action_required = Tools.uniBoolean(subr.getArg(6));
		    if (action_required) {
			EDynArray actions = new EDynArray(subr.getArg(7));
			EDynArray resps = new EDynArray(subr.getArg(8));
			// Total credit hold blocks the change with a message (has_auth stays false) unless the
			// new status is X. Other actions are shown to the user, and the subroutine is called
			// again with the answered actions before the authorization is read.
			if ((resps.locate("TOTAL.CREDIT.HOLD", 1) > 0)
				&& (!(evt.getNewID().equals("X")))) {

			    String nooe_msg = "This customer has been placed on Credit Hold.\n"
				    + " \n"
				    + "The order can not be processed until the credit hold is lifted.";
			    EclipseOptionPane.showErrorMessage("TotalCreditHold",
				    parent_pane, nooe_msg);
			} else {
			    boolean abort = ActionManager.displayActions(
				    parent_pane, actions, resps);
			    if (abort) {
				return false;
			    }
			    subr.setArg(7, actions);
			    subr.setArg(8, resps);
			    subr.call();
			    has_auth = Tools.uniBoolean(subr.getArg(5));
			}
		    } else {
			has_auth = Tools.uniBoolean(subr.getArg(5));
		    }

		    // Without release the update stops here and the caller's runFinish skips its
		    // follow-ups.
		    if (!has_auth) {
			return false;
		    }

		} catch (Exception e) {
		    LOGGER.error(
			    "Error when checking credit release.", e);
		    return false;
		}
	    }
	}
	try {
	    // Detail update call with 26 arguments. In: 0 order ID, 1 group ID, 2 ldid, 3 quantity
	    // sign, 4 ship date, 5 stock branch, 6 bid flag, 9 type, 10 value, 19 logged flag. Out: 10
	    // result, 11 table data, 12 ID data, 13 in-process flags, 18 error, 20 branches, 21 row to
	    // select, 22 related data, 25 messages. 15 to 17 carry prompts and answers, and 24 carries
	    // a tag break reason.
	    OESubroutine subr = new OESubroutine(order, "JAVA.DETAIL.SCHED.UPD", 26);
	    subr.setArg(0, order.getID());
	    subr.setArg(3, Integer.toString(order.getQSign()));
	    subr.setArg(9, type);
	    subr.setArg(10, upd_value);

	    if (evt != null) {
		int row = evt.getRow();
		EDynArray tmp = table.getAdditionalData("ID_DATA", row);
		// Passing some additional data so I don't have to get it
		// within the subroutines
		EDynArray u = table.getAdditionalData("ABC_LOGGED", row);
		// The per-row ABC_LOGGED value goes back to the subroutine unchanged; new-item orders
		// always send "1".
		if (u == null) {
		    u = new EDynArray("");
		}
		if (order.isNewItem()) {
		    u = new EDynArray("1");
		}
		// The generation is switched only while the row's ship date and stock branch are read,
		// then restored.
		int sv_gen = order.getGen();
		order.setGen(Tools.uniInt(tmp.get(1, 1)), false);
		subr.setArg(1, tmp.get(1, 2));
		subr.setArg(2, tmp.get(1, 3));
		// Passing orders new ship date and ship branch, if it changes when
		// saving subroutine will compare to current values and update ABC
		// info if needed
		subr.setArg(4, order.getField(Ledger.SHIP_DATE));
		subr.setArg(5, order.getField(Ledger.STOCK_BRANCH));
		subr.setArg(6, bid_ok ? "1" : "");
		subr.setArg(7, "");
		subr.setArg(8, "");
		subr.setArg(19, u.toString());
		order.setGen(sv_gen, false);
	    }

	    boolean error = false;
	    // Call the subroutine until it has no more prompts for the user
	    l1: for (;;) {
		subr.setParentPane(parent_pane);
		subr.call();
		EDynArray msgs = new EDynArray(subr.getArg(25));
		EDynArray tmsgs = new EDynArray(msgs);
		// Show any messages returned by the subroutine
		if (!tmsgs.toString().equals("")) {
		    OEActionManager.displayActions(parent_pane, order,
			    new EDynArray(""), tmsgs, new EDynArray(), false);
		}
		String resp_result = "";
		EDynArray resp_request = new EDynArray(subr.getArg(15));
		EDynArray resp_data = new EDynArray(subr.getArg(16));

		int prmpt_ct = resp_request.dcount();
		if (prmpt_ct <= 0) {
		    error = Tools.uniBoolean(subr.getArg(18));
		    break;
		}


		for (int i = 1; i <= prmpt_ct; i++) {
		    String req_type = resp_request.get(i, 1).toString();
		    // The ship via prompt text is raised twice before display; a yes answer sends "1", and
		    // anything else cancels the whole update.
		    if (req_type.equals("CLEAR.SHIPVIA")) {
			String prompt = Tools.raise(Tools.raise(resp_request
				.get(i, 2)))
				.toString();
			String shipViaTitle = "Ship Via Verify";
			int action_ok = EclipseOptionPane.showConfirmDialog(
				"InvalidShipViaForNewBranch", parent_pane,
				prompt, shipViaTitle,
				EclipseOptionPane.YES_NO_OPTION);
			if (action_ok != EclipseOptionPane.YES_OPTION) {
			    error = true;
			    break l1;
			}
			resp_result = "1";
		    } else if (req_type.equals("AUTH")) {
			String prompt = resp_request.get(i, 2).toString();
			EDynArray req_keys = resp_request.get(i, 3).raise(2);
			String log_prompt = resp_request.get(i, 5).toString();
			// The authorization level is taken from field 6 only when that field is truthy,
			// otherwise 0.
			int req_lvl = (Tools
				.uniBoolean(resp_request.get(i, 6)) ? Tools
				.uniInt(resp_request.get(i, 6)) : 0);
			prompt = prompt.replace('\u00fc', '\u00fe');
			/*
			 * Additional info for the authorization log:
			 * field 1 - the update type
			 * field 2 - first value of the update
			 * field 3 - third value of the update
			 * field 4 - the ldid of the changed line item
			 */

			EDynArray detail = new EDynArray();
			detail.set(1, 1, type);
			detail.set(1, 2, new EDynArray(upd_value).get(1));
			detail.set(1, 3, new EDynArray(upd_value).get(3));
			detail.set(1, 4,
				Tools.field(relocate_id, "~", 6));

			String user = "";
			// One key uses the single-key check; several keys use the multi-key check with the
			// same detail copied once per key. An empty user name means refused and cancels the
			// update.
			int ctKeys = req_keys.dcount();
			// Calling isUserAuthorizedMulti if more than one tag check
			if (ctKeys == 1) // Single tag check or no tag check
			{
			    user = OrderTools.isUserAuthorized(prompt,
				    req_keys.toString(), parent_pane, req_lvl,
				    log_prompt, order, detail.toString());
			} else {
			    // Same additional data for each key
			    EDynArray key_details = new EDynArray();
			    for (int idx = 1; idx <= ctKeys; idx++) {
				key_details.set(idx, detail);
			    }
			    user = OrderTools.isUserAuthorizedMulti(prompt,
				    req_keys, parent_pane, new EDynArray(),
				    log_prompt, order, key_details);
			}
			if (user.equals("")) {
			    error = true;
			    break l1;
			}

			// For tag keys (except on quantity updates) ask for the
			// reason the order tag is being broken and return it
			// with the key to the subroutine.
			int keyPos = tagAuthKeys.locate(req_keys.get(1).toString(), 1);
			if (keyPos > 0
				&& !type.equals("UPD.QTY")) {
			    if ((prompt).toUpperCase().contains(
				    "RETURN")) {
				continue;
			    }
			    // Get all reasons for possibly breaking the tag
			    EDynArray reasons = new EDynArray();
			    try {
				EclipseSubroutine subroutine = new EclipseSubroutine(
					"GET.BROKEN.TAG.REASONS", 4);
				subroutine.setArg(0, order
					.getField(Ledger.STOCK_BRANCH));
				subroutine.call();
				reasons = new EDynArray(
					subroutine.getArg(1));
			    } catch (Exception e) {
				LOGGER.error(
					"Failed to complete subroutine call to GET.BROKEN.TAG.REASONS.",
					e);
			    }
			    if (Tools.uniBoolean(reasons)) {
				String msg = "You are about to break the Order Tag, reason for breakage:";
				String reasonsValidation = "";
				// Builds the comma-separated choice list for the dialog's "D:" validation.
				for (int x = 1; x < reasons.dcount(); x++) {
				    reasonsValidation += reasons.get(x)
					    .toString();
				    if (x < reasons.dcount() - 1) {
					reasonsValidation += ",";
				    }
				}
				EDynArray ret = EclipseOptionPaneForceChangeInitial
					.showInputDialog("Tag Break",
						getDialogParent(),
						msg,
						new Validation("D:,"
							+ reasonsValidation,
							""), "", true);
				// An empty reason cancels the update; a given reason is sent in argument 24, with
				// the tag key plus a "1" flag as the answer.
				String brokenTagReason = Tools.uniString(ret
					.get(1));
				if (!Tools.uniBoolean(brokenTagReason)) {
				    // User gave no reason, so the change
				    // is not authorized.
				    error = true;
				    break l1;
				}
				// Set the reason and authorize the change.
				resp_result = tagAuthKeys.get(keyPos)
					.toString()
					+ "\u00fd1";
				subr.setArg(24, brokenTagReason);
			    }
			} else {
			    // Returning the over commit key to the subroutine
			    if (req_keys.toString().equals(
				    "OE.OVERCOMMIT.STOCK")) {
				resp_result = "OE.OVERCOMMIT.STOCK\u00fd1";
			    }
			}
		    } else if (req_type.equals("ERR.MSG")) {
			// A subroutine error message ends the loop as a failed update after showing the
			// message.
			String msg = resp_request.get(i, 2).toString();
			EclipseOptionPane.showErrorMessage("updateValueImpl_2",
				parent_pane, msg, parent_pane.getTitle());
			error = true;
			break l1;
		    } else if (req_type.equals("SD.PROMPT")) {
			// getNewDate does not accept past dates; an empty or null result cancels the update.
			String new_dt = getNewDate(resp_request.get(i, 2).toString());
			if ((new_dt == null) || (new_dt.equals(""))) {
			    error = true;
			    break l1;
			}
			resp_result = new_dt;
		    } else if (req_type.equals("SEL.TABLE")) {
			String title = resp_request.get(i, 2).toString();
			EDynArray hdgs = new EDynArray(Tools.raise(resp_request
				.get(i, 3)));
			EDynArray data = new EDynArray(Tools.raise(resp_request
				.get(i, 4)));
			// The user picks one row of a subroutine-supplied table. "New" is sent as is; any
			// other ID is read as an MM/dd/yy date in the user's time zone and converted to the
			// internal date form. The answer is the ID plus the 1-based row, so picking the third
			// row sends offset 3.
			MenuTableDialog d = new MenuTableDialog(parent_pane,
				title, hdgs, data, null);
			d.showDialog();
			String new_id = d.getSelectedID();
			if (new_id.equals("")) {
			    error = true;
			    break l1;
			}
			if (!new_id.equals("New")) {
			    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
			    sdf.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
			    Date date = sdf.parse(new_id);
			    new_id = ToolsDateTime.convertDateJavaToEclipse(date);
			}
			if (new_id.equals("")) {
			    error = true;
			    break l1;
			}
			int offst = d.getSelectedRow() + 1;
			resp_result = new_id + "\u00fd"
				+ Integer.toString(offst).trim();
		    } else if (req_type.equals("REPRICE")) {
			// Repricing answer: "1" for yes, "0" for no or a closed dialog.
			int ans = 
				EclipseOptionPane.showConfirmDialog(
				"Reprice", parent_pane, "Reprice/Recost Items?",
				"Reprice", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			
			if (ans == EclipseOptionPane.YES_OPTION) {
			    resp_result = "1";
			} else {
				resp_result = "0";
			}
		    } else {
			// Unknown request.
			error = true;
			break l1;
		    }
		}
		// Requests and data go back unchanged with the answer, so the subroutine can match the
		// answer to its prompt on the next call.
		subr.setArg(15, resp_request);
		subr.setArg(16, resp_data);
		subr.setArg(17, resp_result);
	    }

	    // Failure path: beeps, shows argument 18 only when it is longer than one character (a bare
	    // flag is not shown), reverts the cell to its old ID and display text, and returns false.
	    if (error) {
		Toolkit.getDefaultToolkit().beep();
		String msg = subr.getArg(18);
		if (msg.length() > 1) {
		    EclipseOptionPane.showErrorMessage("updateValueImpl_3",
			    parent_pane, msg, parent_pane.getTitle());
		}
		int row = evt.getRow();
		int col = evt.getColumn();
		if (row > -1) {
		    table.setValueAtAbsolute(evt.getOldID() + "\u00fc"
			    + evt.getOldDisplayString(), row, col, false);
		}
		return false;
	    }

	    EDynArray upd_result = new EDynArray(subr.getArg(10));
	    // INIT also loads the status choices from result field 2 (IDs in value 1, display texts in
	    // value 2), drops D and B for Direct Through Stock shipments, and reads bid_ok and the
	    // authorized branch list.
	    if (type.equals("INIT")) {
		EDynArray ids = new EDynArray(Tools.raise(upd_result.get(2, 1)));
		EDynArray disps = new EDynArray(Tools.raise(upd_result.get(2,
			2)));
		if (order.isDTSShipment()) {
		    // If a direct through stock shipment, remove D and B status
		    int pos = Tools.locate("D", ids, 1, 1);
		    ids.delete(1, pos);
		    disps.delete(1, pos);
		    pos = Tools.locate("B", ids, 1, 1);
		    ids.delete(1, pos);
		    disps.delete(1, pos);
		}
		stat_validation.setDataList(ids, ids, disps);
		bid_ok = Tools.uniBoolean(upd_result.get(3));
		entity_auth_brs = new EDynArray(subr.getArg(20));
	    }

	    // get index of row to selected & save to status_upd_row
	    status_upd_row = Tools.uniInt(subr.getArg(21));
	    EDynArray table_data = new EDynArray(subr.getArg(11));
	    EDynArray id_data = new EDynArray(subr.getArg(12));
	    EDynArray ip_flags = new EDynArray(subr.getArg(13));
	    EDynArray relatedData = new EDynArray(subr.getArg(22));
	    buildTableData(table_data, id_data, relatedData);

	    // The event row is used when there is an event, otherwise the current selection.
	    int row = table.getSelectedRow();
	    if (evt != null) {
		row = evt.getRow();
	    }

	    if (!type.equals("INIT")) {
		table.setAdditionalData("ABC_LOGGED",
			subr.getArg(19), row);
	    }

	    // The dynamic array is 1-based, so table row i takes flag i + 1; rows with no flag lose
	    // any earlier colour.
	    int ct = table.getRowCount();
	    for (int i = 0; i < ct; i++) {
		table.setRowColor(i, (Tools.uniBoolean(ip_flags.get(i + 1)) ? IP_COLOR
			: null));
	    }
	    // A quantity update may return a new relocation ID, which replaces the old one.
	    if ((type.equals("UPD.QTY")) && (!upd_result.equals(""))) {
		relocate_id = upd_result.toString();
	    }

	    // After an edit the same row and column are selected, with a negative column clamped to 0;
	    // INIT selects the first row's Ship Qty cell instead.
	    if (relocate_id != null) {
		int col = evt.getColumn();
		if (col < 0) {
		    col = 0;
		}
		sel_row = row;
		sel_col = col;
	    }
	    if (type.equals("INIT") && (table.getRowCount() > 0)) {
		sel_row = 0;
		sel_col = 2;
	    }

	    // Ship date updates are logged against the current generation.
	    if (type.equals("UPD.SHPDT")) {
		order.addLogMV(order.getGen());
	    }
	} catch (Exception e) {
	    LOGGER
		    .error(
			    "Failed to complete call to subroutine JAVA.DETAIL.SCHED.UPD.",
			    e);
	} finally {
	    // Runs even after an exception: an empty table shows a message and cancels any selection.
	    if (table.getRowCount() <= 0) {
		String msg = "There are no items available for detail scheduling.";
		EclipseOptionPane.showErrorMessage("updateValueImpl_4",
			parent_pane, msg, "No Open Line Items");
		sel_row = -1;
		sel_col = -1;
	    }
	}
	if ((sel_row >= 0) && (sel_col >= 0)) {
	    setSelectCell(sel_row, sel_col);
	}
	// Status S in mode S also needs the ship-on date entered by StatusColTask. A ship date update
	// is built on the row the subroutine selected: field 1 of its relocation ID is replaced with
	// that date, and with mirrored dates the required date follows it. The update value's field 5
	// is set true, and updateValue is called again with an event simulating the edit.
	if (is_special_stat_upd) {
	    // Special STATUS UPDATE
	    // Special update of status, if updating to SHIPPED need to change
	    // shipdate first
	    int row = status_upd_row;
	    // get new relocate_id - ship date must match sp_new_sdate

	    relocate_id = (table
		    .getAdditionalData("RELOC_IDS", row)).toString();
	    relocate_id = Tools.fieldStore(relocate_id, '~', 1, 1, sp_new_sdate);

	    // simulate change shipdate evt
	    TableInputChangeEvent new_evt = new TableInputChangeEvent(evt
		    .getSource(), evt.getOldID(), evt.getOldDisplayString(),
		    sp_new_sdate, evt.getNewDisplayString(), row, evt.getColumn());
	    String ship_br = order.getField(Ledger.STOCK_BRANCH);

	    boolean mirrorDates = OrderTools.getMirrorShipRequireDate(order, "");
	    String new_reqDate = "";
	    if (mirrorDates) {
		new_reqDate = sp_new_sdate;
	    }
	    EDynArray new_upd_value = buildShipDateUpdateValue(sp_new_sdate, ship_br, row,
		    new_reqDate, mirrorDates);
	    new_upd_value.set(5, true);
	    // change shipdate
	    updateValue("UPD.SHPDT.STATUS", new_upd_value, relocate_id, new_evt);
	    // reset status change
	    is_special_stat_upd = false;
	}
	return true;
    }

    /**
     * Asks for a date that cannot be earlier than now; callers treat an empty result as cancelled.
     */
    protected String getNewDate(String prompt) {
	DateInput dt = new DateInput("newDateDetailScheduling");
	dt.setPreferredWidth(10);
	// Don't allow the user to choose prompt dates in the past
	dt.setMinimumDateRequired(new Date());
	EDynArray res = new EDynArray(EclipseOptionPane.showInputDialog(
		"getNewDate_1", parent_pane, prompt, dt));
	return res.get(1, 1, 1).toString();
    }

    /**
     * Called by the table before editing a cell. Description, Avail and UM are read-only. Status,
     * Via and Branch can be edited only where buildTableData filled them (a group's first row).
     * Job management orders lock status, Direct Through Stock orders lock status and quantity on X
     * rows, and some orders lock the branch. Related items without split permission lock their own
     * columns. A refusal shows its reason in the message label.
     */
    public boolean verifyEditability(int row, int col) {
	setRelatedItemMessage("");
	if (col == 0 // Product Description.
		|| col == 1 // Avail.
		|| col == 3) { // U/M
	    return false;
	}

	boolean edit_ok = true;
	OEScheduleRelatedItemData rData = getRelatedData(row);

	if (col == 5 // Status
		|| col == 7 // Ship Branch
		|| col == 6) { // Via
	    edit_ok = !table.getIDValueAtAbsolute(row, col).equals("");
	}

	if (col == 5 && order.isJobMgmt()) { // Status is not editable on JM orders
	    edit_ok = false;
	}
	if ((col == 5 || col == 2)
		&& (order.isDTSPurchaseOrder() || order.isDTSShipment())
		&& table.getIDValueAtAbsolute(row, 5).equals("X")) {
	    return false;
	}
	if (edit_ok && (col == 7)) {
	    if (order.isDTSShipment()) { //DTS Shipment
		setRelatedItemMessage("Cannot change branch on a Direct Through "
			+ "Stock Shipment");
		return false;
	    } else if (order.isDTSPurchaseOrder()) {
		setRelatedItemMessage("Cannot change branch on a Direct Through"
			+ " Stock Purchase Order");
		return false;
	    } else if (order.isLinkedPO()) {
		setRelatedItemMessage("Cannot change branch on a Central Purchase "
			+ "Order with Tranfers");
		return false;
	    }
	}
	if (edit_ok && (col == 2)) { // Quantity
	    // A parent item blocks quantity changes unless its split is allowed; a tag along item
	    // needs its own split permission.
	    if (rData.isParentItem() && !rData.isParentSplitOK()) {
		setRelatedItemMessage("Cannot change ship quantity on a related item");
		return false;
	    }
	    if (rData.isTagAlong() && !rData.isSplitOK()) {
		setRelatedItemMessage("Cannot change ship quantity on a related item");
		return false;
	    }
	}
	if (edit_ok && (col == 4)) { // Ship Date
	    if (rData.isTagAlong() && !rData.isSplitOK()) {
		setRelatedItemMessage("Cannot change ship date on a related product");
		return false;
	    }
	} else if (edit_ok && (col == 8)) { // Required Date
	    if (rData.isTagAlong() && !rData.isSplitOK()) {
		setRelatedItemMessage("Cannot change the required date on a related product");
		return false;
	    }
	}
	if (edit_ok && (col == 5)) { // Status
	    if (rData.isTagAlong() && !rData.isSplitOK()) {
		setRelatedItemMessage("Cannot change status on a related product");
		return false;
	    }
	}
	if (edit_ok && (col == 6)) { // Via
	    if (rData.isTagAlong() && !rData.isSplitOK()) {
		setRelatedItemMessage("Cannot change ship via on a related product");
		return false;
	    }
	}
	if (edit_ok && (col == 7)) { // Branch
	    if (rData.isTagAlong() && !rData.isSplitOK()) {
		setRelatedItemMessage("Cannot change branch on a related product");
		return false;
	    }
	}
	return edit_ok;
    }

    /**
     * Compares internal day numbers, so a date equal to today passes and one a day earlier fails
     * with a message showing today's date. For example, a new date of 100 against today 101
     * returns false.
     */
    protected boolean checkNewShipDate(String new_shp_date) {
	boolean ok = true;
	int new_date = Tools.uniInt(new_shp_date);
	int today = Tools.uniInt(ToolsDateTime
		.convertDateJavaToEclipse(new Date()));
	if (new_date < today) {
	    DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT);
	    fmt.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
	    String dt_str = fmt.format(ToolsDateTime
		    .convertDateEclipseToJava(Integer.toString(today)));
	    EclipseOptionPane.showErrorMessage("checkNewShipDate", parent_pane,
		    "Ship date cannot be earlier than " + dt_str, parent_pane
			    .getTitle());
	    ok = false;
	}

	return ok;
    }

    /**
     * Returns true when the status change must stop. This runs only when moving from "", B or D
     * into a status other than X, B or D while the price expiry date is before today. Closing the
     * menu without a choice counts as Abort. Reprice Bid recalculates and continues; the sell
     * price override is skipped only when a user holding the reprice key answers no. The two
     * authorize choices continue only when the user is authorized.
     */
    private boolean checkExpiredBid(String new_status, String old_status) {
	boolean abort = false;
	if (((old_status.equals("B")) || (old_status.equals("")) || (old_status
		.equals("D")))
		&& ((!new_status.equals("X")) && (!new_status.equals("B")) && (!new_status
			.equals("D")))) {
	    // only if changing FROM "", B or D to anything but X, B or D

	    int bid_exp_dt = Tools.uniInt(order
		    .getField(Ledger.PRICE_EXPIRE_DATE));
	    if (bid_exp_dt < Tools.uniInt(ToolsDateTime
		    .convertDateJavaToEclipse(new Date()))) {
		EDynArray ids = new EDynArray();
		EDynArray disp = new EDynArray();
		ids.set(1, 1, "1");
		disp.set(1, 1, "Abort Operation");
		ids.set(1, 2, "2");
		disp.set(1, 2, "Reprice Bid");
		ids.set(1, 3, "3");
		disp
			.set(1, 3, "Authorize Use of Expired Pricing and Costing");
		ids.set(1, 4, "4");
		disp.set(1, 4, "Authorize Use of Expired Costing");

		MenuTableDialog dlg = new MenuTableDialog(parent_pane,
			"Expired Pricing", disp, ids);
		dlg.showDialog();
		String id = dlg.getSelectedID();
		if (id.equals("")) {
		    id = "1";
		}
		switch (Tools.uniInt(id)) {
		case 1:
		    abort = true;
		    break;

		case 2:
		    boolean include_sell_ovrd = true;
		    boolean include_comm_ovrd = true;
		    boolean include_cogs_ovrd = true;
		    if (Authorization.checkKey("SOE.REPRICE.BID.SELL.PRC")) {
			int ans = EclipseOptionPane.showConfirmDialog(
				"RepriceSellPrice", parent_pane,
				"Reprice Sell Price for All Items?",
				"Reprice Bid",
				EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (ans == EclipseOptionPane.NO_OPTION) {
			    include_sell_ovrd = false;
			}
		    }
		    try {
			OESubroutine subr = new OESubroutine(order,
				"OE.REPRICE.BID", 6, true);
			subr.setArg(0, order.getID());
			subr.setArg(1, Integer.toString(order.getGen()));
			subr.setArg(2, Integer.toString(order.getQSign()));
			subr.setArg(3, include_sell_ovrd);
			subr.setArg(4, include_comm_ovrd);
			subr.setArg(5, include_cogs_ovrd);
			subr.call();
			order.fireChangeEvent();
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    break;
		case 3:
		    String prompt = "Use Expired Pricing/Costing";
		    String key = "SOE.BID.APPRV.EXPIRED";
		    String user = OrderTools.isUserAuthorized(prompt, key,
			    parent_pane, order);
		    if (user.equals("")) {
			abort = true;
		    }
		    break;

		// Expired costing: after authorization the bid is repriced with only the sell override
		// included.
		case 4:
		    prompt = "Use Expired Costing";
		    key = "SOE.BID.APPRV.EXP.COST";
		    user = OrderTools.isUserAuthorized(prompt, key, parent_pane,
			    order);
		    if (user.equals("")) { // user not authorized
			abort = true;
			break;
		    }
		    include_sell_ovrd = true;
		    include_comm_ovrd = false;
		    include_cogs_ovrd = false;

		    try {
			OESubroutine subr = new OESubroutine(order,
				"OE.REPRICE.BID", 6, true);
			subr.setArg(0, order.getID());
			subr.setArg(1, Integer.toString(order.getGen()));
			subr.setArg(2, Integer.toString(order.getQSign()));
			subr.setArg(3, include_sell_ovrd);
			subr.setArg(4, include_comm_ovrd);
			subr.setArg(5, include_cogs_ovrd);
			subr.call();
			order.fireChangeEvent();
		    } catch (Exception e) {
			LOGGER.error("There was an error when repricing bid", e);
		    }
		    break;
		}
	    }
	}
	return abort;
    }
    
    /**
     * Prompts for authorization when the generation holds discontinued products and the
     * status changes from B to anything other than B or X.  If this method returns true
     * the order entry process will continue to run the update.
     * 
     * @param new_status
     * @param old_status
     * @return whether the status change may continue
     */
    private boolean checkUseDelete(String new_status, String old_status) {
      boolean action_ok = true;
  
      if (old_status.equals("B") && 
          (!new_status.equals("B") && !new_status.equals("X"))) {

        String pn = "";
        String br = order.getField(Ledger.STOCK_BRANCH);
        // Walks the ldids listed on the current generation and stops at the first refused
        // authorization.
        EDynArray item_list = order.getEField(Ledger.ITEMS_ON_GEN, order.getGen()).raise(2);
        int itemsOnGen = Tools.dcount(item_list,'\u00fe');
        for (int i = 1; i <= itemsOnGen && action_ok; i++) {
          String ldid = item_list.get(i).toString();
          LedgerDetail det = LedgerDetail.readLedgerDetail(order.getID(), ldid);
          pn = det.getField(LedgerDetail.PRODUCT_ID);
          // Only numeric product IDs that are discontinued are checked. OE.CHK.DEL.PROD returns a
          // prompt in argument 4, and an empty prompt means no authorization is needed.
          if (Tools.isNumeric(pn) && isDiscontinued(pn, br)) {
            //its a product, that is discontinue, run check delete
            //returned prompt means we need to prompt for authorization
              try {
                OESubroutine check_delete = new OESubroutine(order, "OE.CHK.DEL.PROD", 5);
                check_delete.setArg(0, pn);
                check_delete.setArg(1, order.getGen());
                check_delete.setArg(2, order.getField(Ledger.STOCK_BRANCH).toString());
                check_delete.call();
                final String prompt= check_delete.getArg(4);   

                if (!prompt.isEmpty()) {
                  action_ok = !OrderTools.isUserAuthorized(prompt, "OE.PRODUCT.USE.DISCONTD", parent_pane, 0 , null, order, ldid).equals("");
                }
              } catch (SessionException e) {
                String msg = "There was an error checking discontinued products."; 
                String addlInfo = ErrorLogDialog.showDialog(parent_content_pane, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
                // A session error is logged and shown, and the status change is refused.
                action_ok = false;
              }
          }
        }
      }
      return action_ok;
    }
    
    /**
     * Check that the product is discontinued
     * @param pn Product that we are checking
     * @param br Branch for the order being checked
     * @return boolean representing if product is discontinued
     */
    protected boolean isDiscontinued(String pn, String br) {
	// Status "4" on the product record means discontinued at once; otherwise the branch stock code
	// for br is loaded, and a code starting with "D" also counts. A failed load counts as not
	// discontinued.
	String status = Tools.readRecord("PRODUCT", pn, Product.STATUS).toString();
	if (status.equals("4")) { // Product is discontinued
	    return true;
	} else {
	    // Product is not discontinued, lets check branch
	    try {
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROD.MAINT.LOAD.PRD", 6);
		subr.setArg(0, pn);
		subr.call();
		EDynArray prodData = new EDynArray(subr.getArg(2));
		ProductBranch product_br = new ProductBranch(pn, prodData);
		status = product_br.getField(br, ProductBranch.STOCK).toString();
		if (status.startsWith("D")) { // Product data, check if discontinued
		    return true;
		} else {
		    return false;
		}
	    } catch (Exception ex) {
		LOGGER.error("Failed to load product data", ex);
		return false;
	    }
	}
    }

    /**
     * Decides whether the move from old_status to new_status needs a PIL check. In mode S or T,
     * moving into D, B or X from another status needs one. In mode S, moving out of X, B or D does
     * too, with the quantity sign forced to 1. In mode P, moving from X or B to any status but B
     * or X also does. Rows that fail make the result false. When all pass, the passing ldids are
     * sent to OE.SEND.PIL.JQ with the new status.
     */
    private boolean checkPILOk(String new_status, String old_status) {
	boolean check_pils = false;
	int qsign = order.getQSign();

	if ((order.getMode().equals("S") || order.getMode().equals("T"))
		&& ((new_status.equals("D")) || (new_status.equals("B")) || (new_status
			.equals("X")))
		&& ((!old_status.equals("D")) && (!old_status.equals("B")) && (!old_status
			.equals("X")))) {
	    check_pils = true;
	}

	if (order.getMode().equals("S")
		&& ((old_status.equals("X")) || (old_status.equals("B")) || (old_status
			.equals("D")))
		&& ((!new_status.equals("X")) && (!new_status.equals("B")) && (!new_status
			.equals("D")))) {
	    check_pils = true;
	    qsign = 1;
	}

	if (order.getMode().equals("P")
		&& (!new_status.equals("B")) && (!new_status.equals("X"))
		&& ((old_status.equals("X")) || (old_status.equals("B")))) {
	    check_pils = true;
	}

	if (order.getMode().equals("S")
		&& ((old_status.equals("X")) || (old_status.equals("B")) || (old_status
			.equals("D")))
		&& !(new_status.equals("X")) && !(new_status.equals("B"))
		&& !(new_status.equals("D"))) {
	    qsign = 1;
	}
	boolean isPILOk = true;
	if (check_pils) {
	    EDynArray ldid_list = new EDynArray();
	    try {
		OESubroutine subr = new OESubroutine(order,
			"OE.CHK.PIL.ORDER", 9);
		subr.setArg(0, order.getID());
		subr.setArg(1, order.getGen());
		subr.setArg(2, qsign);
		subr.setArg(3, old_status);
		subr.setArg(4, new_status);
		subr.setArg(5, order.isNewItem());
		subr.call();
		// Argument 7 holds one value per product to check: ldid, product ID and quantity in fields
		// 1 to 3.
		boolean action_required = Tools.uniBoolean(subr.getArg(6));
		if (action_required) {
		    EDynArray additional_data = new EDynArray(subr.getArg(7));
		    int num_pns_to_check = Tools.dcount(additional_data,'\u00fe');
		    for (int i = 0; i < num_pns_to_check; i++) {
			String ld = additional_data.toString(i+1,1);
			String pn = additional_data.toString(i+1,2);
			int qty =  additional_data.toInt(i+1,3);
			EDynArray pil_array = OECheckPIL.checkPIL(parent_pane, order,
				new Product(pn), qty, false, ld); 
			if (!Tools.uniBoolean(pil_array.get(1))) {
			    isPILOk = false;
			} else {
			    ldid_list.append(ld);
			}
		    }
		} 
	    } catch (SessionException e) {
	          String msg = "There an error retreiving PIL checks";
	          String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
	          LOGGER.error(msg, e, addlInfo);
		
	    }
	    if (isPILOk) {
	      try {
        OESubroutine subr = new OESubroutine(order, "OE.SEND.PIL.JQ", 5);
        subr.setArg(0, order.getID());
        subr.setArg(1, order.getGen());
        subr.setArg(2, ldid_list);
        subr.setArg(3, new_status);
        subr.call();
      } catch (SessionException e) {
              String msg = "There an error sending job queue";
              String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
              LOGGER.error(msg, e, addlInfo);
      }
	    }
	}
	return isPILOk;
    }

    /**
     * Ship date update without a required date and without mirroring.
     */
    protected EDynArray buildShipDateUpdateValue(String new_shp_dt,
	    String new_shp_br, int row) {
	return buildShipDateUpdateValue(new_shp_dt, new_shp_br, row, "");
    }

    protected EDynArray buildShipDateUpdateValue(String new_shp_dt,
	    String new_shp_br, int row, String new_req_dt) {
	return buildShipDateUpdateValue(new_shp_dt, new_shp_br, row, new_req_dt, false);
    }

    /**
     * Result fields: 1 ship date, 2 branch, 3 "1" to change every item on this ship date or "0", 4
     * required date. Change-all applies only on a group's first row (status filled). A next row
     * with empty status means the group has more rows, so the user is asked. A filled next row, or
     * the last table row (marker value), means change-all without asking. A given required date
     * allows it only with mirroring.
     */
    protected EDynArray buildShipDateUpdateValue(String new_shp_dt,
	    String new_shp_br, int row, String new_req_dt, boolean mirrorDates) {
	EDynArray upd_value = new EDynArray();
	boolean change_all = false;
	boolean prompt_change_all = true;

	// only prompt if status is already set -- if status not set it must
	// auto-calc and it's ship-id
	// has not been assigned
	String current_stat = table.getIDValueAtAbsolute(row, 5);
	String next_stat = "@@@@@";
	if (row < (table.getRowCount() - 1)) {
	    next_stat = table.getIDValueAtAbsolute(row + 1, 5);
	}

	// prompt change all only if status is set on current and next row
	// -- indicates this is the first referenced ldid (not first occurrence
	// in
	// series)
	boolean first_line = false;
	if (!current_stat.equals("") && (next_stat.equals(""))) {
	    first_line = true;
	}
	if (!current_stat.equals("") && (!next_stat.equals(""))) {
	    first_line = true;
	    prompt_change_all = false;
	}

	if ((first_line && new_req_dt.isEmpty())
		|| (first_line && !new_req_dt.isEmpty() && mirrorDates)) {
	    if (prompt_change_all && chageAllShipDates == null) {
		int ret = EclipseOptionPane.showConfirmDialog(
			"buildShipDateUpdateValue", parent_pane,
			"Change all items on this ship date?", parent_pane
				.getTitle(), EclipseOptionPane.YES_NO_OPTION,
			EclipseOptionPane.QUESTION_MESSAGE);
		change_all = (ret == EclipseOptionPane.YES_OPTION);
	    } else {
		change_all = true;
	    }
	} else {
	    change_all = false;
	}

	// The first answer in an edit is kept and later calls reuse it; for example, "no" on the first
	// call makes a chained second update send "0" without asking.
	if (chageAllShipDates == null) {
	    chageAllShipDates = change_all;
	} else {
	    change_all = chageAllShipDates;
	}

	upd_value.set(1, new_shp_dt);
	upd_value.set(2, new_shp_br);
	upd_value.set(3, change_all ? "1" : "0");
	upd_value.set(4, new_req_dt);

	return upd_value;
    }

    /**
     * Ignores a negative or out-of-range cell, which can happen after the rebuild leaves fewer
     * rows.
     */
    private void setSelectCell(final int row, final int col) {
	if (row >= 0 && col >= 0 && row < table.getRowCount()
		&& col < table.getColumnCount()) {
	    table.selectCellAt(row, col);
	}
    }

    /**
     * INIT reloads the whole table; "1" marks a new-item order.
     */
    private void doDisplayInformation() {
	updateValue("INIT", order.isNewItem() ? "1" : "", null, null);
	table.requestFocus();
    }

    /**
     * Marks all items complete through the detail subroutine with no row event.
     */
    private void doAllComplete() {
	updateValue("ALL.COMPLETE", "", null, null);
    }

    /**
     * Lot products (product status "9") are refused. Otherwise the item schedule dialog opens
     * modally and the table is reloaded when it closes.
     */
    private void doScheduleScreen() {
	int row = table.getSelectedRow();
	String pn = table.getIDValueAtAbsolute(row, 0);
	String ldid = (table.getAdditionalData("ID_DATA", row)).get(1, 3).toString();
	if ("9".equals(Tools.readRecord("PRODUCT", pn, Product.STATUS).toString())) {
	    // Product is a lot
	    String msg = "Cannot Modify Lot Item Info on this Screen.";
	    EclipseOptionPane.showErrorMessage("SchedulerForLots", parent_pane, msg, parent_pane.getTitle());
	    return;
	}
	OEScheduleItem schedule = new OEScheduleItem(order, ldid, pn);
	schedule.setLedgerGen(ledger_gen);
	EclipseWindowController.showDialog(parent_pane, schedule, true);
	updateValue("INIT", order.isNewItem() ? "1" : "", null, null);
    }

    /**
     * The generation is switched only to read the row's stock branch for the inventory window,
     * then restored.
     */
    private void doShowInventory() {
	int row = table.getSelectedRow();

	int sv_gen = order.getGen();
	int gen = Tools.uniInt((table.getAdditionalData(
		"ID_DATA", row)).get(1, 1));
	order.setGen(gen, false);

	String pn = table.getIDValueAtAbsolute(row, 0);
	String br = order.getField(Ledger.STOCK_BRANCH);

	order.setGen(sv_gen, false);

	EclipseWindowController.createWindow(parent_pane,
		new InventoryInquiry(pn, br, false, order.getID()));
    }

    /**
     * Only for linked POs and numeric product IDs; when the dialog reports changes the table is
     * reloaded and the row's Transfer cell reselected.
     */
    private void doCentralPOAllocation() {
	int row = table.getSelectedRow();
	if (!order.isLinkedPO()) {
	    EclipseOptionPane.showErrorMessage("AllocationValid", parent_pane, "This is not a " +
		    "Central Purchase Order with Transfers.");
		    return;
	}
	String pn = table.getIDValueAtAbsolute(row, 0);
	if (pn != null && !pn.equals("") && Tools.isNumeric(pn)) {
	    int gen = Tools.uniInt((table.getAdditionalData("ID_DATA", row)).get(1, 1));
	    String ldid = (table.getAdditionalData("ID_DATA", row)).get(1, 3).toString();
	    CentralPOAllocation dialog = new CentralPOAllocation(order, gen, ldid);
	    EclipseWindowController.showDialog(parent_pane, dialog, true, true);
	    if (dialog.getUpdated()) {
		// the allocation quantities got changed so we need to update the table
		doDisplayInformation();
		table.selectCellAt(row, 9); // select the updated cell.
	    }
	} else {
	    EclipseOptionPane.showErrorMessage("AllocationForProducts", parent_pane, "Central Purchasing Allocation is only valid for products.");
	}
    }

    /**
     * Adds a guard to the task steps: with no selected row it beeps, marks the row bad and skips
     * all three steps. It clears chageAllShipDates so each edit asks the change-all question
     * afresh.
     */
    protected abstract class TableChangeTask extends InputChangeTask {
	protected boolean row_ok = true;

	public TableChangeTask(TableInputChangeEvent e) {
	    super(e);
	}

	@Override
	public void run() {
	    int row = table.getSelectedRow();
	    if (row == -1) {
		row_ok = false;
		Toolkit.getDefaultToolkit().beep();
		return;
	    }

	    chageAllShipDates = null;
	    runBegin();
	    runImpl();
	    runFinish();
	}
    }

    /**
     * Template for one cell edit. runBegin loads the row's context and makes its generation
     * current. runImpl, in each subclass, validates and sets the shared type, upd_value and
     * reloc_id, or sets error. runFinish restores the generation and, without error, applies the
     * update and its follow-ups; updateUI then reverts the cell on error.
     */
    protected abstract class InputChangeTask {

	protected TableInputChangeEvent e;
	protected boolean error;
	protected EDynArray upd_value;
	protected int col;
	protected int row;
	protected String reloc_id;
	private int sv_gen;
	private EDynArray id_data;

	public InputChangeTask(TableInputChangeEvent e) {
	    super();
	    this.e = e;
	}

	public void run() {
	    runBegin();
	    runImpl();
	    runFinish();
	}

	public abstract void runImpl();

	/**
	 * The shared type is cleared so a runImpl that sets nothing leaves it empty. A row of -1 stops
	 * before any row data is read.
	 */
	protected void runBegin() {
	    error = false;
	    type = "";
	    upd_value = new EDynArray();

	    col = e.getColumn();
	    row = e.getRow();
	    if (row == -1) {
		return;
	    }
	    reloc_id = (table.getAdditionalData(
		    "RELOC_IDS", row)).toString();
	    sv_gen = order.getGen();
	    id_data = table.getAdditionalData(
		    "ID_DATA", row);
	    order.setGen(Tools.uniInt(id_data.get(1, 1)));
	}

	/**
	 * Reverts the cell to its old ID and display text and reselects it.
	 */
	public void updateUI() {
	    if (error) {
		table.setValueAtAbsolute(e.getOldID() + "\u00fc"
			+ e.getOldDisplayString(), row, col, false);
		table.selectCellAt(row, col);
	    }
	}
	
	/**
	 * When the ADS lookup picked a different via, the change is applied as a simulated via edit on
	 * the subroutine's selected row, with field 1 of that row's relocation ID set to the given
	 * ship date; the new via is then written into this task's relocation ID.
	 */
	private void updateShipVia(String oldShipVia, String newShipVia, String ldid, String shipDate) {
	    if (!oldShipVia.equals(newShipVia)) {
		int row = status_upd_row;
		String relocate_id = (table.getAdditionalData("RELOC_IDS", row)).toString();
		relocate_id = Tools.fieldStore(relocate_id, '~', 1, 1, shipDate);
		// simulate change ship via evt
		TableInputChangeEvent new_evt = new TableInputChangeEvent(e.getSource(), 
			table.getIDValueAt(row, 6), table.getDisplayValueAt(row, 6), newShipVia, newShipVia, row, 6);
		updateValue("UPD.VIA", newShipVia, relocate_id, new_evt);
		reloc_id = Tools.fieldStore(reloc_id, '~', 3, 1, newShipVia);
	    }
	}

	/**
	 * Applies the prepared update and its follow-ups. oldStatus is read while the saved generation
	 * is current, before switching to the row's generation. After updateValue the row and
	 * generation follow status_upd_row, because the rebuilt table may have moved rows. Via and
	 * status changes may then choose an advance delivery via and ship date and apply them as extra
	 * updates.
	 */
	protected void runFinish() {
	    order.setGen(sv_gen);
	    if (!error) {
		//Keep track of generation and ldid for selected row in the UI
		int actualRow;
		int row =  e.getRow();
		int col = e.getColumn();
		actualRow = row;
		String ldid = (table.getAdditionalData("ID_DATA", row)).get(1, 3).toString();
                String oldStatus = order.getOrderStatus();
        	int gen = Tools.uniInt((table.getAdditionalData("ID_DATA", row)).get(1, 1));
        	order.setGen(gen);
		if (updateValue(type, upd_value, reloc_id, e)) {
		    row = status_upd_row;
		    //Get the gen for the updated status row so it can be saved and updated later. If a SHIP DATE update then gets reset.
		    gen = Tools.uniInt((table.getAdditionalData("ID_DATA", row)).get(1, 1));
		    order.setGen(gen);
		    
		    if (type.equals("UPD.VIA") || type.equals("UPD.STATUS") || type.equals("UPD.STAT.SPECIAL")) {
			String shipTo = order.getField(Ledger.SHIP_TO_ENTITY);
			String shipVia = order.getField(Ledger.SHIP_VIA);
			String br = order.getField(Ledger.SHIP_BRANCH);
			String shipDate = order.getField(Ledger.SHIP_DATE);
			String status = order.getOrderStatus();
			String routeType = order.getField( Ledger.SVIA_ROUTE );
			EDynArray shipViaAdvDeliv = new EDynArray();
			int changeDate = 0;
			boolean preferNextAvail = false; // Used for ADS and x-dock shipments
			boolean isADStatusValid = false;
			boolean findShipVia = true;
			boolean isADGen = Tools.uniBoolean(order.getField(Ledger.ADVANCE_DELIVERY));
			// Shipvia is in the validated valid list
			int shipViaPos = -1;
		        boolean checkADS = true;

			// Getting the change in number of days
			if (type.equals("UPD.STATUS") || type.equals("UPD.STAT.SPECIAL")) {
			    int today = Integer.parseInt(ToolsDateTime.getHostDate());
			    changeDate = Tools.uniInt(shipDate) - today;
			}
			
			// Find the shipvia based now on available validated shipvias.
			if (type.equals("UPD.STATUS")) {
			    status = upd_value.toString();
			    if (!status.equals("S")) {
				preferNextAvail = true;
			    } else if (routeType.isEmpty()) {
				findShipVia = false;     // forces the user to pick a valid ship via even if a route exists.
			    }
			}
			
			// User changing ship via, check if it is fixable with an ADS.
			if (type.equals("UPD.VIA")) {
			   shipVia = upd_value.toString();
			   findShipVia = false;   // Skip finding valid ShipVias
			   chageAllShipDates = true;
			}
			    
			isADStatusValid = OrderTools.isStatusValidtoUseADS(status);
			String newShipVia = shipVia;
			boolean oldADStatusValid = OrderTools.isStatusValidtoUseADS(oldStatus);
			
			// Skip the ADS lookup for these status changes
			if (type.equals("UPD.STATUS") && !status.equals("S") && !status.equals("B") && !status.equals("D")) {
			    if ((isADGen && isADStatusValid) || oldADStatusValid) {
				checkADS = false;
			    }
			} 
			
			// When the ship via changes, start from the earliest available date
            int leadTime = -1;
            // For a via change the offset starts from the earliest available date; for example,
            // earliest 103 and today 100 give 3 with next-available preferred.
            if (type.equals("UPD.VIA")) {
               int today = Tools.uniInt(ToolsDateTime.getHostDate());
               changeDate = 0;
               int earliestDate = OrderTools.checkAvail((OrderEntry)parent_pane, order, order.getGen());
               if (earliestDate > today) {
                   changeDate = earliestDate - today;
                   preferNextAvail = true;
               }
            }
			if (checkADS) {
			    // The lookup fills shipViaAdvDeliv, and value 1 becomes the via to use; a position
			    // above -1 means a valid via was found.
			    shipViaPos = OrderTools.locateAdvDelivInTerritory(br, shipTo, shipVia, order.getMode(), status, findShipVia, shipViaAdvDeliv, changeDate, order, true, 
					    (OrderEntry)parent_pane, leadTime, preferNextAvail);
			    // Get the Ship Via out of the validated list if reset by ADS
			    newShipVia = shipViaAdvDeliv.get(1).toString();
			} else {
			    isADStatusValid = false;
			}

			// Update the ship via and display if the ship via is valid or ADS is valid
			if (shipViaPos > -1) {    
			    Date newDate = OrderTools.getAdvShipDate(br, newShipVia, changeDate, null, leadTime, preferNextAvail);
			    String date = ToolsDateTime.convertDateJavaToEclipse(newDate);
			    updateShipVia(shipVia, newShipVia,ldid, date);
	    
			    // if status change & shipVia is ADS & shipdate changes OR ADS shipvia is changed
			    // update shipdate and change all
			    row = status_upd_row;
			    gen = Tools.uniInt((table.getAdditionalData("ID_DATA", row)).get(1, 1));
			    order.setGen(gen);
	    
			    String relocate_id = "";
			    TableInputChangeEvent new_evt = null;
			    // When the ADS date differs, a ship date update is simulated on the selected row.
			    // If it fails and the date is earlier than the available date, it is retried once
			    // with a date computed from that availability.
			    if (!shipDate.equals(date)) {
				// reloc ID for next upd
				relocate_id = (table.getAdditionalData("RELOC_IDS", row)).toString();
				relocate_id = Tools.fieldStore(relocate_id, '~', 1, 1, date);
	                        // simulate change shipdate evt
	                        new_evt = new TableInputChangeEvent(e.getSource(), 
	                                table.getIDValueAt(row, 4), table.getDisplayValueAt(row, 4), date, ToolsDateTime.convertEclipseDate(date), row, 4);
	                        EDynArray svia_upd_value = buildShipDateUpdateValue(date, br, row);
	        		if (!updateValue("UPD.SHPDT", svia_upd_value, relocate_id, new_evt)) {
	        		    // Failed update date, check check available date and set shipdate with it.
	        		    row = status_upd_row;
	        		    gen = Tools.uniInt((table.getAdditionalData("ID_DATA", row)).get(1, 1));
	        		    order.setGen(gen);    
	        		    int availableDate = OrderTools.checkAvail((OrderEntry)parent_pane, order, order.getGen());
	        		    if (Tools.uniInt(date) < availableDate) {
	        			changeDate = availableDate - Tools.uniInt(ToolsDateTime.getHostDate());
	        			preferNextAvail = true;
	        			newDate = OrderTools.getAdvShipDate(br, newShipVia, changeDate, null, leadTime, preferNextAvail);
	        			date = ToolsDateTime.convertDateJavaToEclipse(newDate);
	        			relocate_id = Tools.fieldStore(relocate_id, '~', 1, 1, date);
				        new_evt = new TableInputChangeEvent(e.getSource(), 
		                                table.getIDValueAt(row, 4), table.getDisplayValueAt(row, 4), date, ToolsDateTime.convertEclipseDate(date), row, 4);
				        svia_upd_value = buildShipDateUpdateValue(date, br, row);
				        updateValue("UPD.SHPDT", svia_upd_value, relocate_id, new_evt);
				        row = status_upd_row;
	        			gen = Tools.uniInt((table.getAdditionalData("ID_DATA", row)).get(1, 1));
	        			order.setGen(gen);    			
	        		    }
	        		}
				reloc_id = Tools.fieldStore(reloc_id, '~', 1, 1, date);
			    }
			}
		    }	    
		}
		// The saved generation is restored before the related item and display steps.
		order.setGen(sv_gen);
		((OrderEntry) parent_pane).setStatusUpdateRequired(true);

		// Check if the related item data is in any way cleared
		OEScheduleRelatedItemData rData = getRelatedData(row);
		if (rData.isParentItem() || !rData.getBackOrderKitComps().equals("")
			|| !rData.getKeyOrderKitComps().equals("")) {
		    OrderTools.updateScheduleRelatedItem(parent_pane, order, ldid,
			    rData);
		    doDisplayInformation();
		}
		
		row = status_upd_row;
		((OrderEntry) parent_pane).displayLedger(true);
		// If you update ship date, move the focus to the row below.
		if (type.equals("UPD.SHPDT") && actualRow < (table.getRowCount() - 1)) 
		    actualRow++;
		setSelectCell(actualRow, col);
	    }
	}
    }

    /**
     * Ship date edit. It is refused while the row's generation has status X, and the past date
     * check applies only in modes S and P. Related items must accept the new date. The branch
     * comes from column 7 when that cell is filled, otherwise the stock branch. With the
     * CHK.REQ.DT control record set and no mirroring, the user may enter a new required date; with
     * mirroring, the required date is derived from the ship date.
     */
    protected class ShipDateColTask extends TableChangeTask {

	public ShipDateColTask(TableInputChangeEvent e) {
	    super(e);
	}

	public void runImpl() {
	    int row = e.getRow();
	    if (order.getField(Ledger.ORDER_STATUS).equals("X")) {
		EclipseOptionPane.showErrorMessage("inputValueChanged_1",
			parent_pane, "You must change the status first.",
			parent_pane.getTitle());
		error = true;
		return;
	    }
	    String shp_dt = "";
	    String shp_br = "";
	    if (!order.getMode().equals("S") && !order.getMode().equals("P")
		    || checkNewShipDate(e.getNewID())) {

		// Are we a tag along or parent in a related item pair?
		OEScheduleRelatedItemData rd = getRelatedData(row);
		if (rd.isTagAlong() || rd.isParentItem()) {
		    String ldid = (table.getAdditionalData("ID_DATA", row)).get(1, 3).toString();
		    if (!OrderTools.checkRelatedItemShipDate(parent_content_pane,
			    order, ldid, e.getNewID())) {
			error = true;
			return;
		    }
		}
		shp_dt = e.getNewID();
		shp_br = order.getField(Ledger.STOCK_BRANCH);
		if (!table.getIDValueAt(row, 7).toString().isEmpty()) {
		    shp_br = table.getIDValueAt(row, 7).toString();
		}

		// CHECK CPO shipdate validity
		if (order.isLinkedPO() && shp_dt.isEmpty()) {
			// dont allow changing. invalid shipdate
			error = true;
			return;
		}
		
		type = "UPD.SHPDT";
		reloc_id = Tools.fieldStore(reloc_id, '~', 1, 1, shp_dt);
		
		
		// Check to see if you need to pull the requested date as well
		String new_reqDate = "";
		EDynArray checkReqDate = Tools.readControlRecord("CHK.REQ.DT");
		boolean mirrorDates = OrderTools.getMirrorShipRequireDate(order, "");
		if (checkReqDate != null && checkReqDate.toBoolean() && !mirrorDates) {
		    String message = "Ship Dates have changed, edit Required Dates?";
		    int ret = EclipseOptionPane.showConfirmDialog("Required Date",
			    parent_content_pane, message, "Required Date",
			    EclipseOptionPane.YES_NO_OPTION,
			    EclipseOptionPane.QUESTION_MESSAGE);
		    if (ret == EclipseOptionPane.YES_OPTION) {
			new_reqDate = getNewDate("Enter required date");
			if (!new_reqDate.isEmpty()) {
			    reloc_id = Tools.fieldStore(reloc_id, '~', 5, 1, new_reqDate);
			}
		    }
		} else if (mirrorDates) {
        	    // Get the entities Lead Time
        	    String cn = order.getField(Ledger.PRODUCT_ENTITY);
        	    EDynArray cuss = Tools.readRecord("ENTITY", cn);
        	    int lead_time = Tools.uniInt(cuss.get(75));
		    // When dates are mirrored and the entity has a lead time (record field 75), the
		    // required date is the ship date plus that lead time. For example, a ship date of
		    // 20000 and a lead time of 5 gives 20005. Otherwise it equals the ship date.
		    if (Tools.uniBoolean(lead_time)) {
    			new_reqDate = Tools.uniString(Tools.uniInt(shp_dt) + lead_time);
		    } else {
			new_reqDate = shp_dt;
		    }
    		    reloc_id = Tools.fieldStore(reloc_id, '~', 5, 1, new_reqDate);
		}
		
		upd_value = buildShipDateUpdateValue(shp_dt, shp_br, row, new_reqDate, mirrorDates);

	    } else {
		error = true;
	    }
	}

    }

    /**
     * Ship quantity edit. License products cannot be split. When cut data exists, parallel cuts
     * reject any change except to 0. Applied cut, reel or stack options on a parent item block a
     * split unless the option allows it. In mode S with a valid cut branch, quantity times UM
     * quantity must be a multiple of the cut length.
     */
    protected class ShipQtyColTask extends TableChangeTask {

	public ShipQtyColTask(TableInputChangeEvent e) {
	    super(e);
	}

	public void runImpl() {
	    int row = e.getRow();

	    // The ship quantity of license products cannot be split.
	    OEScheduleRelatedItemData rData = getRelatedData(row);
	    if (rData.isLicense()) {
		EclipseOptionPane.showErrorMessage("licenseError", parent_pane,
			"Cannot split the ship quantity on license products.",
			parent_pane.getTitle());
		error = true;
		return;
	    }

	    EDynArray cutData = new EDynArray(rData.getCutData());
	    if (!cutData.get(1).equals("")) {
		long newShipQty = Tools.uniLong(e.getNewID());
		long oldShipQty = Tools.uniLong(e.getOldID());
                // Parallel cut products cannot have their ship quantity split
		if (cutData.get(1, 6).equals("1")) {
		    if ((newShipQty != 0) && (newShipQty != oldShipQty)) {
			EclipseOptionPane.showErrorMessage("cut2", parent_pane,
				"Cannot split the ship quantity on "
					+ "parallel cut products.",
				parent_pane.getTitle());
			error = true;
			return;
		    }
		} else if (!cutData.get(1, 10).equals("") && rData.isParentItem) { 
                    // The qty to ship is a split, no additional charges or reel options are allowed
                    // unless the option is marked as allowing it.
                    if ((newShipQty != 0) && (newShipQty != oldShipQty)) {
                        EDynArray cutOpts = new EDynArray(cutData.get(1, 10).raise(2));
                        // For each mutually excl. section
                        int cnt = cutOpts.dcount();
                        for (int x = 1; x <= cnt; x++) {
                            // 1 - Cut Chrg, 2 - Reel Opt, 3 - Stack Opt
                            int ocnt = cutOpts.dcount(x, 1);
                            for (int y = 1; y <= ocnt; y++) {
                                // Check if option is applied.
                                if (cutOpts.get(x, 1, y).equals("1") 
                                        && !cutOpts.get(x, 5, y).equals("1")) {
                                    String msg = "Cannot split the ship quantity on a cut product";
                                    if (x == 1) {
                                        msg += " with a single cut charge";
                                    } else if (x == 2) {
                                        msg += " with a single reel option";
                                    } else if (x == 3) {
                                        msg += " with stack options";
                                    }
                                    EclipseOptionPane.showErrorMessage("cut3", parent_pane,
                                            msg + ".", parent_pane.getTitle());
                                    error = true;
                                    return;
                                }
                            }
                        }
                    }
                }

		// if changing qty when gen is included on order & it's
		// cutlen != 1
		String br = order.getField(Ledger.SHIP_BRANCH);
		boolean validCutBranch = OrderTools.checkCutBranch(null, order, br);
		if (order.getMode().equals("S") && validCutBranch) {
		    long cutLength = cutData.toInt(1, 2);
		    if (cutLength < 1) {
			cutLength = 1;
		    }
		    long uomQty = Tools.uniLong(rData.getUMQty());
		    if (uomQty < 1) {
			uomQty = 1;
		    }
		    // Example: cut length 10, UM quantity 1, new quantity 25 gives remainder 5, so the
		    // edit fails with "Must ship a multiple of Cut Length 10". Lengths and UM quantities
		    // below 1 count as 1.
		    long testShpQty = newShipQty * uomQty;

		    // check if the qty is a multiple of cutlen
		    if (testShpQty % cutLength != 0) {
			long qty = cutLength / uomQty;
			EclipseOptionPane.showErrorMessage("cut1", parent_pane,
				"Must ship a multiple of Cut Length " + qty
					+ " "
					+ table.getIDValueAtAbsolute(row, 3),
				parent_pane.getTitle());
			error = true;
			return;
		    }
		}
	    }


	    type = "UPD.QTY";
	    upd_value.set(1, e.getNewID());
	}
    }

    /**
     * Status edit. Checks run in order: discontinued products, expired bid, then PIL. Failures in
     * these set reset_1, which reverts without going through the error path. Mode-specific rules
     * follow. In mode S, status S asks for a ship-on date and becomes the special status update.
     * Status P needs today's ship date and enough stock.
     */
    protected class StatusColTask extends TableChangeTask {

	private boolean reset_1 = false;
	private boolean reset_2 = false;

	public StatusColTask(TableInputChangeEvent e) {
	    super(e);
	}

	public void runImpl() {
	    // Check if we need to prompt user about discontinued products
	    if (!checkUseDelete(e.getNewID(), e.getOldID())) {
          reset_1 = true;
          return;
        }
            	    
	    // Check for expired bid pricing
	    if (checkExpiredBid(e.getNewID(), e.getOldID())) {
		reset_1 = true;
		return;
	    }
	    
	    String mode = order.getMode();
		String new_stat = e.getNewID();
		String old_stat = e.getOldID();
		// If we are in Arranging/Posted Bid and changing the order
		// status from Bid or Cancelled to Invoice or Priced, check PIL
		// as if changing the status to Committed.
		String preNewStatus = new_stat;
		if (mode.equals("S") && (old_stat.equals("B") || old_stat.equals("X"))
			&& (new_stat.equals("I") || new_stat.equals("P"))) {
		    preNewStatus = "C"; // Set it to committed so it passes the
		    // check pil.
		}
		if (!checkPILOk(preNewStatus, e.getOldID())) {
		    reset_1 = true;
		    return;
		}

		type = "UPD.STATUS";
		upd_value.set(1, e.getNewID());
		reloc_id = Tools.fieldStore(reloc_id, '~', 2, 1, e.getNewID());

		if (mode.equals("P") && (new_stat.equals("R"))) {
		    EclipseOptionPane.showErrorMessage("inputValueChanged_2",
			    parent_pane,
			    "Cannot receive quantities while arranging.",
			    parent_pane.getTitle());

		    error = true;
		    return;
		}

		if (mode.equals("P") && (new_stat.equals("X"))) {
		    if (order.isDTSPurchaseOrder()) {
			/*
			 * A Direct Through Stock Purchase Order cannot be
			 * cancelled here; the status is reverted.
			 */
			String err_msg = "Cannot cancel a Direct Through Stock Purchase Order.\n";
			err_msg += "Cancel the Direct Through Stock Sales Order instead.";
			EclipseOptionPane.showErrorMessage("DTSPOCancel",
				parent_pane, err_msg,
				parent_pane.getTitle());
			error = true;
			return;
		    }
		} else if (mode.equals("S") && (new_stat.equals("I"))) {
		    EclipseOptionPane.showErrorMessage("inputValueChanged_3",
			    parent_pane,
			    "Cannot invoice quantities while arranging.",
			    parent_pane.getTitle());
		    error = true;
		    return;
		} else if (mode.equals("S") && (new_stat.equals("S"))) {
		    sp_new_sdate = "";
		    sp_new_sdate = getNewDate("Enter ship-on date");
		    if (sp_new_sdate == null || sp_new_sdate.equals("")) {
			error = true;
			return;
		    }
		    if (!checkNewShipDate(sp_new_sdate)) {
			error = true;
			return;
		    }
		    type = "UPD.STAT.SPECIAL";
		    upd_value.set(1, 3, sp_new_sdate);
		    return;
		} else if (new_stat.equals("P")) {
		    // Ship date must be today
		    String today = ToolsDateTime.convertDateJavaToEclipse(new Date());
		    String cur_shp_dt = table.getIDValueAtAbsolute(row, 4);
		    if (!cur_shp_dt.equals(today)) {
			EclipseOptionPane.showErrorMessage("shipDateError",
				parent_pane,
				"Shipdate must be changed to Today First",
				"Ship Date Error");
			reset_2 = true;
			error = true;
			return;
		    } else {
			int avail_shp_dt = 0;
			// Need to check for overcommit on ship quantity as well.
			// Need to go through this screens data and add quantities
			// of the 'picked' item, then pass in to GEN.AVAIL
			String genToChk = (table
				.getAdditionalData("ID_DATA", row)).get(1, 1)
				.toString();
			// Sums ship quantity over all rows with the same generation and product, so split
			// lines of one item are checked together against stock.
			String pnToChk = table.getIDValueAtAbsolute(row, 0);
			int shipQty = 0;
			for (int i = 0; i < table.getRowCount(); i++) {
			    if (genToChk.equals((table.getAdditionalData(
				    "ID_DATA", i)).get(1, 1).toString())
				    && pnToChk.equals(
					    table.getIDValueAtAbsolute(i, 0))) {
				shipQty += Tools.uniInt(table
					.getIDValueAtAbsolute(i, 2));
			    }
			}

			avail_shp_dt = OrderTools.checkAvail(parent_pane, order, order.getGen(), shipQty);
			int cur_shp_dt_int = Tools.uniInt(cur_shp_dt);
			// Stock available only after the current ship date needs OE.OVERCOMMIT.STOCK
			// authorization; refusal makes the edit fail.
			if (cur_shp_dt_int < avail_shp_dt) {
			    String prompt = "Overcommit - Available : "
				    + ToolsDateTime
					    .convertEclipseDate(avail_shp_dt);
			    String key_reqd = "OE.OVERCOMMIT.STOCK";
			    String log_msg = "Overcommitted Inventory - Changed Shipdate from ";
			    log_msg += ToolsDateTime
				    .convertEclipseDate(avail_shp_dt);
			    log_msg += " to ";
			    log_msg += ToolsDateTime
				    .convertEclipseDate(ToolsDateTime
					    .convertDateJavaToEclipse(Calendar
						    .getInstance().getTime()));
			    reset_2 = OrderTools
				    .isUserAuthorized(prompt, key_reqd,
					    parent_pane, 0, log_msg, order)
				    .equals("");

			    if (reset_2) {
				error = true;
			    }
			    return;
			}
		    }
		}
	    
	}

	/**
	 * The error path reverts and reselects; a failed pre-check (reset_1) only reverts, and only
	 * when a row was selected.
	 */
	public void updateUI() {
	    if (error) {
		super.updateUI();
	    } else if (row_ok && reset_1) {
		table.setValueAtAbsolute(e.getOldID() + "\u00fc"
			+ e.getOldDisplayString(), row, col, false);
	    }
	}

    }

    /**
     * A branch change is sent as a ship date update that keeps the row's ship date and carries the
     * new branch. A failed cut branch check reverts the cell at once, and a failed PIL branch
     * check marks the edit failed.
     */
    protected class ShipBrColTask extends TableChangeTask {
	public ShipBrColTask(TableInputChangeEvent e) {
	    super(e);
	}

	public void runImpl() {
	    type = "UPD.SHPDT";
	    String br = e.getNewID();
	    if (!OrderTools.checkCutBranch(parent_pane, order, br)) {
		table.setValueAtAbsolute(e.getOldID() + "\u00fc"
			+ e.getOldDisplayString(), row, col, false);
		error = true;
		return;
	    }

	    String ldid = (table.getAdditionalData("ID_DATA", e.getRow())).get(1, 3).toString();
	    if (!OrderTools.checkPILChangeBranch(parent_pane, order, br, ldid)) {
		error = true;
		return;
	    }

	    upd_value = buildShipDateUpdateValue(table.getIDValueAtAbsolute(row,
		    4), e.getNewID(), row);
	    reloc_id = Tools.fieldStore(reloc_id, '~', 4, 1, e.getNewID());
	}
    }

    protected class ShipViaColTask extends TableChangeTask {

	public ShipViaColTask(TableInputChangeEvent e) {
	    super(e);
	}

	/**
	 * OE.CHNG.SHIPVIA.CHECK returns actions for the user and expedite information. Aborting either
	 * dialog returns before type is set. A session error is printed and the via change still goes
	 * ahead.
	 */
	public void runImpl() {
	    try {
		EDynArray actions = new EDynArray();
		EDynArray responses = new EDynArray();
		boolean aborted = false;
		
		// Check if we change ship via with ship date
		OESubroutine subr = new OESubroutine(order, "OE.CHNG.SHIPVIA" +
			".CHECK", 6);
		subr.setParentPane(parent_pane);
		subr.setArg(0, order.getID());
		subr.setArg(1, order.getGen());
		subr.setArg(2, actions);
		subr.setArg(3, responses);
		subr.setArg(4, e.getNewID());
		subr.call();

		actions = new EDynArray(subr.getArg(2));
		responses = new EDynArray(subr.getArg(3));
		aborted = ActionManager.displayActions(parent_pane, actions,
			responses);
		
		if (!aborted) {
		    // Display a little screen showing the
		    // user what to expect - no actual input required.
		    EDynArray expediteInfo = new EDynArray(subr.getArg(5));
		    ShipViaExpediteInformation expediteWindow = 
			new ShipViaExpediteInformation(parent_pane, order,
				e.getNewID(), expediteInfo);
		    aborted = !expediteWindow.isShipViaAllowed();
		}
 		
		if (aborted) {
		    return;
		}
	    } catch (SessionException e) {
		e.printStackTrace();
	    }
	    type = "UPD.VIA";
	    upd_value.set(1, e.getNewID());
	    reloc_id = Tools.fieldStore(reloc_id, '~', 3, 1, e.getNewID());
	}
    }

    protected class ReqdDateColTask extends TableChangeTask {

	public ReqdDateColTask(TableInputChangeEvent e) {
	    super(e);
	}

	/**
	 * Dates are compared as internal day numbers; a required date before the order date needs
	 * confirmation, and field 2 of the update carries the mirror flag.
	 */
	public void runImpl() {
	    int new_date = Tools.uniInt(e.getNewID());
	    int ord_date = Tools.uniInt(order.getField(Ledger.ORDER_DATE));

	    // if required date is before order date, issue warning
	    if (new_date < ord_date) {
		int res = EclipseOptionPane.showConfirmDialog(
			"inputValueChanged_6", parent_pane,
			"Required date is before the order date.  Continue?",
			parent_pane.getTitle(),
			EclipseOptionPane.YES_NO_OPTION);
		if (res == EclipseOptionPane.NO_OPTION) {
		    error = true;
		    return;
		}
	    }
	    type = "UPD.REQDT";
	    upd_value.set(1, e.getNewID());
	    upd_value.set(2, OrderTools.getMirrorShipRequireDate(order, ""));
	    reloc_id = Tools.fieldStore(reloc_id, '~', 5, 1, e.getNewID());
	}
    }
    
    /**
     * Entry point for committed cell edits. Unchanged values are ignored. Rows whose generation
     * has status D need direct edit permission, otherwise the cell is reverted. The task chosen by
     * model column runs synchronously, then updateUI. Other columns print a trace and revert.
     */
    public void inputValueChanged(TableInputChangeEvent e) {
        if (e.getOldID().equals(e.getNewID())) {
            return;
        }
        int gen = Tools.uniInt((table.getAdditionalData("ID_DATA", e.getRow())).get(1, 1));
        String status = order.getField(Ledger.ORDER_STATUS, gen);
        if (status.equals("D")) {
            if (!OrderTools.isDirectEditable(parent_pane, order, gen)) {
                String err_msg = "Not authorized to edit direct items";
                EclipseOptionPane.showErrorMessage("updateValueImpl", parent_pane, err_msg, "Direct Edit Error");
                table.setValueAtAbsolute(e.getOldID(), e.getRow(), e.getColumn(), false);
                table.requestFocus();
                return;
            }
        }
        
	InputChangeTask task = null;
	switch (e.getColumn()) {
	case 2: // Quantity
	    task = new ShipQtyColTask(e);
	    break;
	case 4: // Ship Date
	    task = new ShipDateColTask(e);
	    break;
	case 5: // Status
	    task = new StatusColTask(e);
	    break;
	case 6: // Via
	    task = new ShipViaColTask(e);
	    break;
	case 7: // Branch
	    task = new ShipBrColTask(e);
	    break;
	case 8: // Required Date
	    task = new ReqdDateColTask(e);
	    break;
	default:
	    new Throwable("Invalid update type").printStackTrace();
	    resetTableValueOnError(e);
	}
	if (task != null) {
	    task.run();
	    task.updateUI();
	}
    }

    /**
     * Restores the old ID and display text, joined by the separator the table expects, and
     * reselects the cell.
     */
    private void resetTableValueOnError(TableInputChangeEvent e) {
	int row = e.getRow();
	int col = e.getColumn();
	table.setValueAtAbsolute(e.getOldID() + "\u00fc"
		+ e.getOldDisplayString(), row, col, false);
	table.selectCellAt(row, col);
    }

    /**
     * Skips adjusting events. A positive generation becomes current and stays current, and the via
     * validation is rebuilt from its ship branch and the order mode.
     */
    public void valueChanged(ListSelectionEvent ev) {
	if (ev.getValueIsAdjusting()) { return; }
	EDynArray tmp = table.getAdditionalData("ID_DATA",
		table.getSelectedRow());
	int selectedGen = tmp.toInt(1, 1);
	if (selectedGen > 0) {
	    // Validate the ship via against the selected generation's ship branch.
	    order.setGen(selectedGen);
	    via_validation.setValidationString("S:VERF.BR.SHIPVIA,"
		    + order.getField( Ledger.SHIP_BRANCH) + ","
		    + order.getMode());
	}
    }

    /**
     * Goes through the overridden clearTable, which also resets initial_view_loaded.
     */
    public void clearAllData() {
	table.clearTable();
    }

    protected EclipseTable table;
    protected String mode;
    protected Ledger order;
    protected LedgerGen ledger_gen;
    protected ContentPane parent_pane;
    protected Validation via_validation;
    protected DataValidation stat_validation;
    /**
     * Set by each INIT update and sent as argument 6 of later detail updates.
     */
    protected boolean bid_ok;
    protected EDynArray relocate_data;
    protected EMenu[] menus;
    /**
     * Branches allowed for the order's entity, from argument 20 of the INIT update; used to
     * validate the Ship Branch column.
     */
    protected EDynArray entity_auth_brs;
    protected EclipseTableColumn branchCol;
    protected JLabel relatedItemMessage = new JLabel();
    protected DefaultViewManager viewManager;
    /**
     * Update type shared between the running task's runImpl and runFinish; cleared by runBegin at
     * the start of each edit.
     */
    protected String type;
    protected String sp_new_sdate;
    /**
     * Row selected by the last detail update (argument 21); follow-up updates target it because
     * the table is rebuilt after each update.
     */
    protected int status_upd_row;
    private Image transferImage = ImageLoader.getImage("accept.png");

    /**
     * A Table cell renderer for the Transfer column
     */
    public class TransferCellRenderer extends EclipseDisplayRenderer implements
	    ImageObserver {

	private EDynArray disp_value = new EDynArray();
	private boolean hasImg = false;

	public Component getTableCellRendererComponent(final JTable jtable,
		final Object value, final boolean isSelected,
		final boolean hasFocus, final int row, final int col) {
	    hasImg = false;
	    disp_value.setValue(value);
	    super.getTableCellRendererComponent(jtable, value, isSelected,
		    hasFocus, row, col);
	    
	    // No ID_DATA at all means the table is being switched away from this view, so no component
	    // is returned.
	    if (table.getAdditionalData("ID_DATA") == null) { // Exiting
		// view
		return null;
	    }

	    OEScheduleRelatedItemData rData = getRelatedData(row);
	    EDynArray xferIDs = new EDynArray(rData.getCPOTransfers());
	    EDynArray tmp = table.getAdditionalData("ID_DATA", row);
	    int gen = tmp.toInt(1, 1);
	    if (gen > 0 && !xferIDs.get(1, gen).equals("")) {
		hasImg = true;
	    }

	    getTextLabel().setText("");

	    return this;
	}

	public void paint(Graphics g) {
	    super.paint(g);
	    if (hasImg) {
		drawImageInCellCenter(transferImage, g, this);
	    }
	}

	/**
	 * Centres the image. For a 40 by 20 cell and a 16 by 16 image, x = 20 - 8 = 12 and y = 20 - 16
	 * - 2 = 2; with an odd gap the extra pixel goes above the image.
	 */
	private void drawImageInCellCenter(Image img, Graphics g, JComponent comp) {
	    int w = img.getWidth(comp);
	    int h = img.getHeight(comp);
	    int x = comp.getWidth() / 2 - w / 2;
	    int y = comp.getHeight() - h - (comp.getHeight() - h) / 2;
	    g.drawImage(img, x, y, comp);
	}
    }

    private static final String CLASS_NAME = DetailScheduling.class.getName();
    private static final Logger LOGGER = Logger.getLogger(DetailScheduling.class);
    /**
     * Three tag keys searched with locate in the authorization prompt handling; a match asks for a
     * tag break reason.
     */
    public static final EDynArray tagAuthKeys = new EDynArray("OE.TAGGED.QTY.EDIT"
	    + "\u00feOE.TAG.QTY.EDIT.RECV.XFER\u00feOE.TAG.QTY.EDIT.RECV.PO");
}
