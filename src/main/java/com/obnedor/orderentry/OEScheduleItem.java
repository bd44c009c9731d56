/*
 * Implements the line item scheduling pane for one order line, whose quantity is spread over ship
 * or receive rows held in the parallel arrays ship_ids and ship_qtys; each ship ID is a
 * '~'-delimited string that getLineData splits into a LineData snapshot. getData loads these
 * arrays from JAVA.SCHED.ITEM.GET.DATA and displayInformation draws them. A cell edit passes
 * through inputValueChanged and a per-column update method to insertLine and updateLine, whose
 * returned arrays replace the local copies before the redraw. Many steps switch the order's
 * current generation for a while, and frameClosing restores the generation captured at
 * construction.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.maintenance.NotesMaintenance;
import com.obnedor.orderentry.sales.ReturnGoodsVerification;
import com.obnedor.orderentry.wip.WorkOrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenuItem;
import javax.swing.event.ListSelectionListener;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.AuthorizedBranchesValidation;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.maintenance.product.ProductKitMaintenance;
import com.obnedor.maintenance.product.relationship.ModelConfiguratorProduct;
import com.obnedor.orderentry.wip.WipCopy;
import java.awt.Component;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.table.TableInputChangeEvent;
import java.util.Date;
import javax.swing.event.ListSelectionEvent;
import java.util.Calendar;
import com.obnedor.files.Entity;
import com.obnedor.inputs.DateInput;
import java.awt.Toolkit;
import com.obnedor.files.ProductBranch;
import com.obnedor.orderentry.cut.ProductCutEntry;
import com.obnedor.Common;
import com.obnedor.EclipseOptionPaneForceChangeInitial;
import com.obnedor.GLAuto;
import com.obnedor.files.UET;
import com.obnedor.EclipseFrame;
import com.obnedor.addon.tpcx.TpcxProductInquiry;
import com.obnedor.maintenance.EclipseCommerceMaint;

/**
 * <B>Title:</B>        Order Entry- Schedule Item<br>
 * <B>Description:</B>  Schedule Item
 **/

public class OEScheduleItem extends ContentPane implements ActionListener, InputChangeListener,
        TableInputChangeListener, EditabilityVerifier, ListSelectionListener {
    /**
     * Chooses the dialog b2bCommerce opens for this product and branch: ECLIPSE_B2B opens
     * EclipseCommerceMaint and TPCX opens TpcxProductInquiry.
     */
    private enum B2BType {
        ECLIPSE_B2B, TPCX
    };

    /**
     * The File, Edit and Inquiries menus; each createXXXMenus method allocates exactly three, and
     * getExternalMenus hands them to the frame.
     */
    protected EMenu menus[];
    /**
     * Blank by default; frameOpened sets it to "Transfer" when the order is a linked PO and the
     * line has link IDs.
     */
    protected ELabel transfer_label;
    /**
     * Set from argument 5 returned by JAVA.SCHED.ITEM.GET.DATA on each getData call.
     */
    protected boolean bid_ok;
    /**
     * True once the user has been authorized to ship below the minimum package quantity during the
     * current edit. updateShipQty and updateShipBranch reset it before their own check, and
     * adjustLineQty skips its package prompt while it is true, so one authorization covers both
     * rows of a quantity move.
     */
    protected boolean authorized_pack;
    /**
     * Table of ship rows; table row r (0-based) shows element r+1 of ship_ids and ship_qtys, and
     * its "no_qty_edit" additional data marks rows that may not be edited.
     */
    protected EclipseTable ship_table;
    /**
     * Created by the S, P and T menu sets but not the W set; getData touches it only outside W
     * mode and enables it only when quantity changes are allowed and substitutes exist.
     */
    protected JMenuItem subs_menu;
    /**
     * Exists only in S mode; disabled for job management orders and, in getData, whenever the
     * line's shipped plus nonstock total is zero or less.
     */
    protected JMenuItem return_goods_menu;
    /**
     * Lookup lists for the Status and Qty Type columns. They start empty and getData refills them
     * on every load, so the columns built once in createTableColumns always validate against the
     * latest lists.
     */
    protected DataValidation valid_stats, valid_types;
    /**
     * The line's ledger detail record; getData re-reads it, and each update subroutine's returned
     * ledger array replaces it.
     */
    protected LedgerDetail ld_array;
    /**
     * Line IDs passed, lowered, as argument 5 of OE.UPDATE.LDID in editSplitLocationsWIP; the
     * constructor guarantees it is never null.
     */
    protected EDynArray ldidListWIP;
    /**
     * Control record OE.REQDT.CHANGE; when its first value is "1", updateRequireDate derives the
     * ship date from the new require date.
     */
    private EDynArray require_date_change;
    /**
     * Line selection dialog built on first use by selectLineDialog and reused with new title and
     * data afterwards.
     */
    protected MenuTableDialog select_line;
    /**
     * Tag editing level from 0 to 3, fixed in initContent from the highest tag key the user holds;
     * verifyTagChangeAllowed branches on it.
     */
    protected int auth_lvl = 0;
    /**
     * Created only by the S and W menu sets, which is why getData checks it for null before
     * enabling it.
     */
    protected EMenuItem detail_lot_item;
    /**
     * Assigned only by createTOEMenus, so it is non-null only for modes other than S, P and W;
     * frameOpened and checkInquiryMenus may hide it.
     */
    protected EMenuItem inv_hist_item;
    protected EMenuItem fut_ledg_item;
    /**
     * Popup item on the table; valueChanged enables it, together with view_tag_mitem, only when
     * the selected row carries a tag order.
     */
    protected EMenuItem view_tag_item;
    protected EMenuItem view_tag_mitem;
    /**
     * Exists only in S mode; valueChanged enables it for rows with a non-zero ship quantity on an
     * editable pane.
     */
    protected EMenuItem create_work_mitem;
    /**
     * Exists only in S mode; frameOpened enables it when the product names a template work order
     * and the pane is editable.
     */
    protected EMenuItem edit_work_menu;
    /**
     * Set by setLedgerGen; updateShipBranch opens the cut entry only when it is non-null, and
     * updateShipQty reads its generation for the availability check.
     */
    protected LedgerGen ledgerGen;
    /**
     * Either "Ship Quantities" or "Recv Quantities"; frameOpened may change it in T mode, and
     * getData sends it as argument 34.
     */
    protected String option = "Ship Quantities";
    /**
     * Related-item state refreshed by getData from argument 36 and handed to
     * OrderTools.updateScheduleRelatedItem when the pane closes or a cut line changes branch.
     */
    protected OEScheduleRelatedItemData tagAlongData = new OEScheduleRelatedItemData();

    /**
     * Generation the order had when this pane was built; frameClosing puts it back.
     */
    protected int original_gen;
    /**
     * uom_qty is the number of base units in the displayed unit of measure: table quantities are
     * in UMs while ship_qtys hold base units. Example: uom_qty 12 and a typed ship quantity of 3
     * store 36. pack_qty divides the minimum package in prompts.
     */
    protected long uom_qty, pack_qty;
    /**
     * Shared ledger; many methods change its current generation and must restore it.
     */
    protected Ledger order;
    /**
     * original_gid goes into the ordInfo string of location lookups; current_host_date is compared
     * with the ship date for status P; pack_alpha ends the package and cut prompts.
     */
    protected String pack_alpha, ldid, prod_id, uom_desc, original_gid, default_type, current_host_date;

    /**
     * Constructor
     * 
     * @param current_order
     *            Order
     */

    public OEScheduleItem(Ledger current_order, String line_id, String line_pn) {
        // Delegates with an empty WIP line-ID list.
        this(current_order, line_id, line_pn, new EDynArray());
    }

    /**
     * Only records inputs and defaults; menus, panel and data are built later by initContent and
     * frameOpened. original_gen and original_gid are captured here, before anything in this pane
     * can switch the order's generation.
     */
    public OEScheduleItem(Ledger current_order, String line_id, String line_pn, EDynArray ldidsWIP) {
        super();
        ldid = line_id;
        order = current_order;
        prod_id = line_pn;
        bid_ok = false;
        select_line = null;
        valid_stats = new DataValidation("");
        valid_types = new DataValidation("");
        original_gen = order.getGen();
        original_gid = order.getField(Ledger.GEN_ID);
        authorized_pack = false;
        // A null list is replaced so editSplitLocationsWIP can always lower it.
        ldidListWIP = ldidsWIP == null ? new EDynArray() : ldidsWIP;
        setImplementsTaskQueues(true);
        setNoWindowCloseIfUnvalidated(true);
    }

    @Override
    public void initContent() {
        // Menus come first so the items getData enables later already exist, and createPanel needs
        // the order mode for its columns.
        String mode = order.getMode();
        createMenus(mode);
        createPanel();
        // Must follow createPanel: the overridden setViewOnly writes to view_only_msg, which
        // createPanel creates.
        setViewOnly(order.isViewOnly());
        // A missing control record becomes an empty array, so updateRequireDate can read its first
        // value without a null check.
        require_date_change = Tools.readControlRecord("OE.REQDT.CHANGE");
        if (require_date_change == null)
            require_date_change = new EDynArray("");

        // auth_lvl takes the highest key held: 3 for OE.TAG.EDIT.CLOSED.PERIOD, 2 for
        // OE.TAGGED.QTY.EDIT, 1 for SOE.SCHEDULE.TAGS, else 0. Holding a higher key makes the
        // lower ones irrelevant, since only the first match is checked.
        if (Authorization.checkKey("OE.TAG.EDIT.CLOSED.PERIOD"))
            auth_lvl = 3;
        else if (Authorization.checkKey("OE.TAGGED.QTY.EDIT"))
            auth_lvl = 2;
        else if (Authorization.checkKey("SOE.SCHEDULE.TAGS"))
            auth_lvl = 1;
        else
            auth_lvl = 0;
    }

    /**
     * Optional; without it cut lines skip the ProductCutEntry step after a branch change.
     */
    public void setLedgerGen(LedgerGen ledgerGen) {
        this.ledgerGen = ledgerGen;
    }

    /**
     * Frame Opened Method
     * 
     * @param ev
     *            Event
     */

    @Override
    public void frameOpened(EclipseFrameEvent ev) {
        // DTS sales orders are still displayed, but only after an error message and locked to view
        // only.
        if (order.isDTSSalesOrder()) {
            String err_msg = "Line Item Scheduling not enabled for Direct Through Stock Orders at this time.";
            EclipseOptionPane.showErrorMessage("NoDTSSchedule", this, err_msg);
            setViewOnly(true);
        }
        // In T mode the user picks ship or receive quantities. Ship is offered only when the price
        // branch is among the user's authorized branches and receive only when the stock branch
        // is; ship selects generation 1 and receive generation 2.
        if (order.getMode().equals("T")) {
            EDynArray brchs = UserInformation.getField(Initials.AUTH_BRANCHES);
            String prc_br = order.getField(Ledger.PRICE_BRANCH);
            String stk_br = order.getField(Ledger.STOCK_BRANCH);
            int x = Tools.locate(prc_br, brchs, 1, 0);
            int y = Tools.locate(stk_br, brchs, 1, 0);
            EDynArray opts = new EDynArray();
            if (x > 0)
                opts.set(1, -1, "Ship Quantities");
            if (y > 0)
                opts.set(1, -1, "Recv Quantities");
            // With neither branch authorized no dialog appears, option stays "Ship Quantities" and
            // the generation is left unchanged.
            if (!opts.toString().equals("")) {
                MenuTableDialog mtd = new MenuTableDialog(this, "Select Mode", opts, opts);
                mtd.showDialog();
                option = mtd.getSelectedID();
                if (option.equals("Ship Quantities")) {
                    order.setGen(1);
                } else {
                    order.setGen(2);
                    stk_br = order.getField(Ledger.STOCK_BRANCH);
                    prc_br = order.getField(Ledger.PRICE_BRANCH);
                    // Branches are read again after switching to generation 2; if either is not
                    // authorized the history and future ledger inquiries are hidden. In T mode
                    // createTOEMenus has created both items.
                    if ((Tools.locate(stk_br, brchs, 0) < 0 || Tools.locate(prc_br, brchs, 0) < 0)
                            && inv_hist_item != null) {
                        inv_hist_item.setVisible(false);
                        inv_hist_item.setEnabled(false);
                        fut_ledg_item.setVisible(false);
                        fut_ledg_item.setEnabled(false);
                    }
                }
            }
            // Applies the transfer authorization rule for the price branch to the same two inquiry
            // items.
            checkInquiryMenus(order.getField(Ledger.PRICE_BRANCH));
        }
        // Display data
        retrieveData();
        if (order.getMode().equals("S")) {
            // A tag-along line that may not be split starts on the Location cell (column 8) of its
            // last row.
            if (tagAlongData.isTagAlong && !tagAlongData.isSplitOK()) {
                int r = ship_table.getRowCount() - 1;
                int c = 8;
                if (r >= 0)
                    ship_table.selectCellAt(r, c);
            }
            // Edit Work Order Template is enabled only when the product names a template work
            // order and the pane is editable.
            Product prod = getProduct();
            if (!prod.getField(Product.WIP_ORDER).isEmpty() && !view_only)
                edit_work_menu.setEnabled(true);
            else
                edit_work_menu.setEnabled(false);
        } else if (order.getMode().equals("W")) {
            // W mode starts on column 5 of the last row.
            int row = ship_table.getRowCount() - 1;
            int col = 5;
            if (row >= 0)
                ship_table.selectCellAt(row, col);
        }
        // Clear the transfer alert
        transfer_label.setText("");
        // If ledger has been linked to a PO associated with a transfer line, alert user
        if (order.isLinkedPO() && !ld_array.getField(LedgerDetail.LINK_IDS).isEmpty())
            transfer_label.setText("Transfer");
    }

    /**
     * Frame Closing Method
     * 
     * @param evt Eclipse Frame Event
     */

    @Override
    public void frameClosing(EclipseFrameEvent evt) {
        // Restores the generation captured in the constructor, undoing the switch frameOpened
        // makes in T mode.
        order.setGen(original_gen);
    }

    /**
     * Window Close Allowed
     * 
     * @return boolean
     */

    @Override
    public boolean windowCloseAllowed() {
        // An editable pane passes its related-item state to OrderTools before closing; closing is
        // never refused here.
        if (!isViewOnly())
            close();
        return true;
    }

    /**
     * Hands this line and the related-item state last loaded by getData to
     * OrderTools.updateScheduleRelatedItem.
     */
    private void close() {

        OrderTools.updateScheduleRelatedItem(this, order, ldid, tagAlongData);
    }

    // Edit support methods
    protected void createMenus(String mode) {
        // S, P and W have their own menu sets; every other mode, including T, gets the TOE set.
        // The chosen set decides which of the optional menu item fields stay null.
        if (mode.equals("S"))
            createSOEMenus();
        else if (mode.equals("P"))
            createPOEMenus();
        else if (mode.equals("W"))
            createWIPMenus();
        else
            createTOEMenus();
    }

    /**
     * Sales menus; the only set with B2B, TPCx, Return Goods, Work Order, Edit Work Order Template
     * and Related Items.
     */
    protected void createSOEMenus() {
        menus = new EMenu[3];
        // File menu
        menus[0] = new EMenu("File", 'F', this);
        menus[0].addExitItem(this);
        // Edit menu
        menus[1] = new EMenu("Edit", 'E', this);
        // Starts disabled; getData enables it when quantity changes are allowed and substitutes
        // exist.
        subs_menu = menus[1].addItem("Substitutes", 'S', 'S', this, false, false);
        subs_menu.setEnabled(false);
        menus[1].addItem("Kit", 'K', 'K', this, false, false);
        EMenuItem mitem = menus[1].addItem("Product Notes", 'E', 'E', this, false, false);
        EMenuItem procure = menus[1].addItem("Procurement", 'P', 'P', this);
        // DTS line
        String dts = order.getEField(Ledger.DTS_FLAG, 1).toString();
        // Procurement is disabled for a DTS flag of W or H in the first value, or for a view-only
        // order.
        if (dts.equals("W") || dts.equals("H") || order.isViewOnly())
            procure.setEnabled(false);
        menus[1].addItem("B2B", '2', '2', this, true, true);
        menus[1].addItem("TPCx", 'x', 0, this, true, true);
        // Serial Numbers is added only when the line's first DTS flag value is not W, and Unit Of
        // Measure only for orders without job management.
        if (!order.getField(Ledger.DTS_FLAG, 1).equals("W"))
            mitem = menus[1].addItem("Serial Numbers", 'N', 'N', this, false, false);
        if (!order.isJobMgmt())
            mitem = menus[1].addItem("Unit Of Measure", 'U', 'U', this, true, true);
        // Return Goods is never available on job management orders; actionPerformed checks that
        // again before opening the dialog.
        return_goods_menu = menus[1].addItem("Return Goods", 'G', 'G', this, false, false);
        if (order.isJobMgmt())
            return_goods_menu.setEnabled(false);
        // Enabled by getData when argument 35 marks the line as a detail lot item.
        detail_lot_item = menus[1].addItem("Detail Lot", 'D', 'D', this, false, false);
        mitem.setEnabled(false);
        // Enabled row by row in valueChanged, for rows with a ship quantity on an editable pane.
        create_work_mitem = menus[1].addItem("Work Order", 'W', 'W', this, true, false);
        create_work_mitem.setParentPane(this);
        // Edit Work Order Template under Edit menu
        edit_work_menu = menus[1].addItem("Edit Work Order Template", 'R', 'R', this, true, false);
        edit_work_menu.setParentPane(this);

        mitem = menus[1].addItem("Split Locations", 'L', 'T', this, false, false);
        // Separator
        menus[1].addSeparator();
        // Related Items menu item
        menus[1].addItem("Related Items", 'A', 0, this);

        // Inquiries menu
        menus[2] = new EMenu("Inquiries", 'q', this);
        mitem = menus[2].addItem("Future Ledger", 'F', 'F', this, false, false);
        mitem = menus[2].addItem("Inventory Inquiry", 'I', 'I', this, false, false);
        mitem = menus[2].addItem("Inventory History", 'H', 'H', this, false, false);
        // Inquiries-View Tag Order
        view_tag_mitem = menus[2].addItem("View Tag Order", 'V', 'W', this, false, false);
    }

    /**
     * Purchase order menus: no Procurement, Detail Lot, Work Order or Related Items, so those
     * fields stay null in P mode.
     */
    protected void createPOEMenus() {
        menus = new EMenu[3];

        // File menu
        menus[0] = new EMenu("File", 'F', this);
        menus[0].addExitItem(this);

        // Edit menu
        menus[1] = new EMenu("Edit", 'E', this);
        subs_menu = menus[1].addItem("Substitutes", 'S', 'S', this, false, false);
        subs_menu.setEnabled(false);
        menus[1].addItem("Kit", 'K', 'K', this, false, false);
        menus[1].addItem("Product Notes", 'E', 'E', this, false, false);
        menus[1].addItem("Serial Numbers", 'N', 'N', this, false, false);
        menus[1].addItem("Unit Of Measure", 'U', 'U', this, true, true);
        menus[1].addItem("Split Locations", 'T', 'T', this, false, false);

        // inquiries menu
        menus[2] = new EMenu("Inquiries", 'q', this);
        menus[2].addItem("Future Ledger", 'F', 'F', this, false, false);
        menus[2].addItem("Inventory Inquiry", 'I', 'I', this, false, false);
        menus[2].addItem("Inventory History", 'H', 'H', this, false, false);
        // Inquiries-View Tag Order
        view_tag_mitem = menus[2].addItem("View Tag Order", 'V', 'W', this, false, false);

    }

    /**
     * W mode menus: no Substitutes, Kit, Product Notes or Unit Of Measure; subs_menu and
     * return_goods_menu stay null, which is why getData skips them in W mode.
     */
    protected void createWIPMenus() {
        menus = new EMenu[3];

        // File menu
        menus[0] = new EMenu("File", 'F', this);
        menus[0].addExitItem(this);

        // Edit menu
        menus[1] = new EMenu("Edit", 'E', this);
        menus[1].addItem("Procurement", 'P', 'P', this, true, true);
        menus[1].addItem("Serial Numbers", 'N', 'N', this, false, false);
        detail_lot_item = menus[1].addItem("Detail Lot", 'D', 'D', this, false, false);
        menus[1].addItem("Split Locations", 'T', 'T', this, false, false);


        // inquiries menu
        menus[2] = new EMenu("Inquiries", 'q', this);
        menus[2].addItem("Future Ledger", 'F', 'F', this, false, false);
        menus[2].addItem("Inventory Inquiry", 'I', 'I', this, false, false);
        menus[2].addItem("Inventory History", 'H', 'H', this, false, false);
        // Inquiries-View Tag Order
        view_tag_mitem = menus[2].addItem("View Tag Order", 'V', 'W', this, false, false);

    }

    /**
     * Menus for T and any other mode; the only set that keeps fut_ledg_item and inv_hist_item,
     * which frameOpened and checkInquiryMenus may hide.
     */
    protected void createTOEMenus() {
        menus = new EMenu[3];

        // File menu
        menus[0] = new EMenu("File", 'F', this);

        // Edit menu
        menus[1] = new EMenu("Edit", 'E', this);

        // inquiries menu
        menus[2] = new EMenu("Inquiries", 'q', this);


        menus[0].addExitItem(this);
        subs_menu = menus[1].addItem("Substitutes", 'S', 'S', this, false, false);
        subs_menu.setEnabled(false);
        menus[1].addItem("Kit", 'K', 'K', this, false, false);
        menus[1].addItem("Product Notes", 'E', 'E', this, false, false);
        menus[1].addItem("Serial Numbers", 'N', 'N', this, false, false);
        menus[1].addItem("Unit Of Measure", 'U', 'U', this, true, true);

        fut_ledg_item = menus[2].addItem("Future Ledger", 'F', 'F', this, false, false);
        menus[2].addItem("Inventory Inquiry", 'I', 'I', this, false, false);

        inv_hist_item = menus[2].addItem("Inventory History", 'H', 'H', this, false, false);
        // Inquiries-View Tag Order
        view_tag_mitem = menus[2].addItem("View Tag Order", 'V', 'W', this, false, false);

    }

    /**
     * Called only from frameOpened in T mode, where createTOEMenus has assigned both items, so
     * neither is null here.
     */
    private void checkInquiryMenus(String branch) {
        boolean isBranchOk = OrderTools.isUserAuthForXferAtBranch(branch);
        // When the user is not authorized for transfers at this branch, the history and future
        // ledger inquiries are hidden.
        if (!isBranchOk) {
            inv_hist_item.setVisible(false);
            inv_hist_item.setEnabled(false);
            fut_ledg_item.setVisible(false);
            fut_ledg_item.setEnabled(false);

        }
    }

    /**
     * Menu Handler
     * 
     * @param e
     *            Action Event
     */

    @Override
    public void actionPerformed(ActionEvent e) {
        // getProduct builds the Product once from prd_array and caches it, so menu actions use the
        // product loaded by getData.
        Product prod = getProduct();
        LineData data = null;
        String branch = null;

        // data stays null when no row is selected.
        int selectedRow = ship_table.getSelectedRow();
        if (selectedRow >= 0)
            data = getLineData(selectedRow);

        // Inquiries and B2B dialogs use the selected row's ship branch, or the order's stock
        // branch when no row is selected or the row has no branch.
        if (data != null && !data.getShipBranch().equals("")) {
            branch = data.getShipBranch();
        } else {
            branch = order.getField(Ledger.STOCK_BRANCH);
        }

        String cmd = e.getActionCommand();
        if (cmd.equals("Procurement"))
            procurement(data);
        else if (cmd.equals("B2B"))
            b2bCommerce(branch, B2BType.ECLIPSE_B2B);
        else if (cmd.equals("TPCx"))
            b2bCommerce(branch, B2BType.TPCX);
        else if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Substitutes"))
            substitute();
        else if (cmd.equals("Related Items"))
            relatedItems();
        else if (cmd.equals("View Tag Order")) {
            if (data != null && data.getTagOrderID() != null) {
                // Branch/Order ID
                String id = Tools.field(Tools.field(data.getTagOrderID(), "^", 2), ".", 1);
                // The row's tag order ID is a location of the form location^orderID.ldid; the part
                // after '^' and before '.' is opened. Example: "A^S123.4" opens "S123".
                Tools.viewEditString(this, id, true, false, true, false, false, false, true);
            }
        } else if (cmd.equals("Unit Of Measure"))
            changeUOM();
        else if (cmd.equals("Future Ledger")) { // Future Ledger Inquiry
            ProductFutureLedger pfl = new ProductFutureLedger(prod, branch);
            EclipseWindowController.createWindow(this, pfl);
        } else if (cmd.equals("Inventory Inquiry")) {
            InventoryInquiry inq = new InventoryInquiry(prod.getID(), branch, false, order.getID());
            EclipseWindowController.createWindow(this, inq);
        } else if (cmd.equals("Inventory History")) {
            InventoryHistoryLedger his = new InventoryHistoryLedger(prod.getID(), "", branch);
            EclipseWindowController.createWindow(this, his);
        } else if (cmd.equals("Product Notes")) {
            NotesMaintenance notes = new NotesMaintenance("P", prod.getID(), order.isViewOnly());
            EclipseWindowController.showDialog(this, notes, true);
        } else if (cmd.equals("Detail Lot")) {
            // Detail Lot passes "-1" as the third argument in W mode and "" otherwise; data is
            // reloaded only when the order is editable.
            OEAssignLot oe_lot = new OEAssignLot(order, ldid, order.getMode().equals("W") ? "-1" : "");
            EclipseWindowController.showDialog(this, oe_lot, true);
            if (!order.isViewOnly())
                retrieveData();
        } else if (cmd.equals("Work Order")) {
            // A product with a template work order (WIP_ORDER) goes straight to creating one;
            // otherwise the user chooses between a new work order and tagging an existing one, and
            // a blank answer cancels.
            if (data != null && workOrderAllowed(data)) {
                boolean tagToNew = false;

                String wip_ord = prod.getField(Product.WIP_ORDER);
                if (!wip_ord.isEmpty()) {
                    tagToNew = true;
                } else {
                    String edSet = "";
                    String prompt = "";

                    prompt = "Create a New Work Order or Tag a Work Order : ";
                    InputField field = new InputField("", new DataValidation(",Create a New Work Order,Tag a Work Order"), -1,
                            false);
                    field.setValue("Create a New Work Order");
                    EDynArray tmp = EclipseOptionPane.showInputDialog("worOrderPrompt", this, prompt, field, "", false);
                    edSet = tmp.get(1, 1, 1).toString();
                    if (edSet.equals(""))
                        return;

                    if (edSet.equals("Create a New Work Order"))
                        tagToNew = true;
                }
                // After a successful tag the Location cell (column 8) shows "Tagged to : id" and
                // both View Tag Order items are enabled.
                if (tagToNew) {
                    String woeTagID = createWorkOrder(data, prod);
                    if (!woeTagID.isEmpty()) {
                        ship_table.setIDValueAt("Tagged to : " + woeTagID, selectedRow, 8, false);
                        view_tag_item.setEnabled(true);
                        view_tag_mitem.setEnabled(true);
                    }
                } else {
                    String wipTagID = "";

                    // An empty tag ID lets the user choose an existing work order; the chosen ID
                    // goes into tagInfo positions 1 and 3 for tagWorkOrder.
                    WorkOrderEntry woe = new WorkOrderEntry(wipTagID, false, false, order.getID());
                    EclipseWindowController.showDialog(this, woe, true);
                    wipTagID = woe.getTagID().toString();

                    if (!wipTagID.isEmpty()) {
                        EDynArray tagInfo = new EDynArray();
                        tagInfo.set(1, wipTagID);
                        tagInfo.set(3, wipTagID);
                        if (tagWorkOrder(tagInfo, data, prod)) {
                            ship_table.setIDValueAt("Tagged to : " + wipTagID, selectedRow, 8, false);
                            view_tag_item.setEnabled(true);
                            view_tag_mitem.setEnabled(true);
                        }
                    }
                }
            }
        } else if (cmd.equals("Edit Work Order Template")) {
            // Also called with data null; workOrderAllowed then checks only the bid status.
            if (workOrderAllowed(data)) {
                editWorkOrderTemplate(prod);
            }
        } else if (cmd.equals("Split Locations")) {
            editSplitLocations(selectedRow, data);
        } else if (cmd.equals("Return Goods")) {
            if (!order.isJobMgmt()) {
                // The order quantity passed is the shipped plus nonstock total from
                // getOrderQuantity.
                long qty_ordered = getOrderQuantity();

                ReturnGoodsVerification dialog = new ReturnGoodsVerification(order, ldid, ld_array.getValue(), qty_ordered, false,
                        "", order.isViewOnly());
                EclipseWindowController.showDialog(this, dialog, true);
                retrieveData();
            }
        } else if (cmd.equals("Serial Numbers"))
            serialNumber();
        else if (cmd.equals("Kit")) {
            kit();
        }
    }
    protected ELabel uom_label;
    protected ELabel order_qty_label;
    protected ELabel in_process_label;
    protected ELabel view_only_msg;
    protected ELabel advDeliv_label;
    
    private ELabel detail_lot_msg;
    private ELabel procure_msg;
    
    /**
     * Editable open quantity in UMs; each change reaches inputValueChanged(InputChangeEvent) and
     * then updateOpenQty. getData makes it read-only in W mode and for lines with cut data.
     */
    protected NumberInput open_qty_field;
    protected TextAreaInput prod_desc;
    /**
     * Shows the kit instruction set by verifyEditability; cleared when the table loses focus or a
     * non-kit cell is checked.
     */
    protected ELabel messageLabel = new ELabel("msg");
    protected EMenuItem create_work_item;

    /**
     * CLASS_NAME and LOGGER go with ErrorLogDialog in every subroutine failure handler of this
     * pane.
     */
    private static final String CLASS_NAME = OEScheduleItem.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Create the Order Entry Line Item Scheduling panel
     */
    protected void createPanel() {
        // Builds the header (description and quantity boxes), the ship table and the status bar.
        // It runs before the data load, and every label it creates is later written by getData,
        // frameOpened or setViewOnly.
        setTitle("Line Item Scheduling - " + order.getID());

        // Create the data display fields
        this.prod_desc = new TextAreaInput("prod_desc", 3, 35);
        this.uom_label = new ELabel("uom", " ");
        this.order_qty_label = new ELabel("order_qty", " ");
        this.in_process_label = new ELabel("in_process", " ");
        this.open_qty_field = new NumberInput("open_qty_field", 0);

        // Format the display fields
        this.prod_desc.setEditable(false);
        this.order_qty_label.setHorizontalAlignment(SwingConstants.RIGHT);
        this.in_process_label.setHorizontalAlignment(SwingConstants.RIGHT);

        this.open_qty_field.setPreferredWidth(10);
        // Negative values are allowed because updateOpenQty handles negative old and new open
        // quantities.
        this.open_qty_field.setNegativesAllowed(true);
        this.open_qty_field.addInputChangeListener(this);
        addViewOnlyComponent(this.open_qty_field);

        setLayout(new BorderLayout());

        // Create panel for the order information fields
        final JPanel top_panel = new JPanel();
        top_panel.setLayout(new BoxLayout(top_panel, BoxLayout.X_AXIS));

        // Order information left side
        final JPanel top_left = new JPanel(new BorderLayout(0, 0));
        top_left.add(this.prod_desc, BorderLayout.CENTER);
        top_left.setBorder(BorderFactory.createTitledBorder("Item Description"));

        // Order information right side
        final JPanel top_right = new JPanel(new GridLayout(2, 3, 0, 0));
        // top_right is a 2x3 grid; W mode leaves out the In Process Quantity box, so it holds
        // three boxes there and four elsewhere.
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        JPanel p4 = new JPanel(new BorderLayout(0, 0));

        p1.add(this.uom_label);
        p2.add(this.order_qty_label);
        p3.add(this.in_process_label);
        p4.add(this.open_qty_field);

        p1.setBorder(BorderFactory.createTitledBorder("Quantities Per"));
        p2.setBorder(BorderFactory.createTitledBorder("Order Quantity"));
        p3.setBorder(BorderFactory.createTitledBorder("In Process Quantity"));
        p4.setBorder(BorderFactory.createTitledBorder("Open Quantity"));

        top_right.add(p1);
        top_right.add(p2);

        // add "In Process Quantity for other than work order
        if (!order.getMode().equals("W")) {
            top_right.add(p3);
        }

        top_right.add(p4);

        // p1 is reused as a wrapper so the grid sits at the top of the right side at its preferred
        // height.
        p1 = new JPanel(new BorderLayout(0, 0));
        p1.add(top_right, BorderLayout.NORTH);

        // Fill the top panel
        top_panel.add(top_left,  top_panel);
        top_panel.add(p1,  top_panel);
        add(top_panel, BorderLayout.NORTH);

        // Create table for order information
        this.ship_table = new EclipseTable(createTableColumns(), false, false);
        this.ship_table.setHelpID("oeScheduleShipTable");
        // Leaving the table clears any kit instruction that verifyEditability put in the status
        // bar.
        this.ship_table.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                super.focusLost(e);

                unsetKitInstructionMessage();
            }

        });
        // Cell edits reach inputValueChanged(TableInputChangeEvent).
        this.ship_table.addTableInputChangeListener(this);
        setTableMenus();

        // Let this pane decide which cells may be edited
        this.ship_table.setEditabilityVerifier(this);
        // verifyEditability decides per cell, and selection changes reach valueChanged, which
        // toggles the View Tag Order and Work Order items.
        this.ship_table.getSelectionModel().addListSelectionListener(this);
        addViewOnlyComponent(this.ship_table);
        add(this.ship_table.getScrollContainer(), BorderLayout.CENTER);

        // Create status bar
        EclipseStatusBar status_bar = new EclipseStatusBar();
        this.view_only_msg = new ELabel("view_only");
        this.detail_lot_msg = new ELabel("detail_lot");
        this.detail_lot_msg.setForeground(Color.red);
        this.procure_msg = new ELabel("procure_msg");
        this.procure_msg.setForeground(Color.red);
        final ELabel order_label = new ELabel("order", order.getID());
        this.transfer_label = new ELabel("transfer");
        this.transfer_label.setForeground(Color.blue);
        this.advDeliv_label = new ELabel("advDeliv");
        this.advDeliv_label.setForeground(Color.red);

        // Slots, left to right: order ID, transfer alert, detail lot flag, procurable flag,
        // advance delivery flag, view-only flag and the red message label that takes the remaining
        // width.
        status_bar.add("Order : ", order_label, 15);
        status_bar.add(this.transfer_label, 8, 0.15);
        status_bar.add(this.detail_lot_msg, 10, 0.20);
        status_bar.add("", this.procure_msg, 8, 0.15);
        status_bar.add("", this.advDeliv_label, 10,0.15);        
        status_bar.add("", this.view_only_msg, 8, 0.15);
        this.messageLabel.setForeground(Color.RED);
        status_bar.add("", this.messageLabel, 30, 1.0);

        add(status_bar, BorderLayout.SOUTH);
    }
    
    /**
     * Create the location and vendor lookup validation for the ship table
     * 
     * @param quantityType quantity type to use for lookup.  If null, use current value.
     */
    private Validation createLocationValidation(final String quantityType) {
        // Without help, the typed text in upper case becomes both ID and display value. With help,
        // showLocationHelp returns "type~location" for both, which updateLocation later splits. A
        // non-null quantityType overrides the row's type for the help lookup.
        final Validation loc_validate = new Validation("  ", "  ") {
            public int validate(InputField field, Object word, boolean help, String validation_mode) {
                EDynArray result = null;
                if (!help) {
                    result = new EDynArray(word.toString().toUpperCase() +
                            "\u00fe" + word.toString().toUpperCase());
                } else {
                    result = showLocationHelp((String)word, field, quantityType);
                }

                return getReturn(field, result);
            }
        };
        
        return loc_validate;
    }

    /**
     * Create table columns
     */
    protected EclipseTableColumn[] createTableColumns() {

        // Every mode uses the same nine columns so code elsewhere can address them by index: 0
        // ship or receive date, 1 require or available date, 2 day, 3 available quantity, 4 ship
        // quantity, 5 status, 6 branch, 7 quantity type, 8 location.
        final Validation loc_validate = createLocationValidation(null);
        final EclipseTableColumn[] columns = new EclipseTableColumn[9];

        /*
         * Create the table columns for this mode
         */
        if (order.getMode().equals("P")) {

            // Create table columns for P'rchase Orders
            columns[0] = TableColumnFactory.createDateColumn("Receive Date", true, 12);
            // P mode hides the available date and, on DTS purchase orders, locks the Type column.
            columns[1] = TableColumnFactory.createDateColumn("Available Date", true, 12);
            columns[1].hide();
            columns[2] = TableColumnFactory.createReadOnlyColumn("Day", false, 10);
            columns[3] = TableColumnFactory.createReadOnlyColumn("Avail Qty", false, 15);
            columns[4] = TableColumnFactory.createNumberColumn("Recv Qty", 0, 0, true, true, false, true, 10);
            columns[5] = TableColumnFactory.createInputTableColumn("Status", valid_stats, 1, true, false, 8);
            columns[6] = TableColumnFactory.createInputTableColumn("Recv Br", new AuthorizedBranchesValidation(order.getMode(), true), -1, false, false, true, 8);
            columns[7] = TableColumnFactory.createInputTableColumn("Type", valid_types, 1, true, false, 10);
            if (order.isDTSPurchaseOrder()) {
                columns[7].setEditable(false);
            }
            columns[8] = TableColumnFactory.createInputTableColumn("Location/Vendor", loc_validate, 20, true, false, true, 32);
        } else if (order.getMode().equals("S")) {

            // Create table columns for S'hipments
            columns[0] = TableColumnFactory.createDateColumn("Ship Date", true, 12);
            // S mode locks Qty Type on DTS shipments.
            columns[1] = TableColumnFactory.createDateColumn("Require Date", true, 12);
            columns[2] = TableColumnFactory.createReadOnlyColumn("Day", false, 10);
            columns[3] = TableColumnFactory.createReadOnlyColumn("Avail Qty", false, 15);
            columns[4] = TableColumnFactory.createNumberColumn("Ship Qty", 0, 0, true, true, false, true, 10);
            columns[5] = TableColumnFactory.createInputTableColumn("Status", valid_stats, 1, true, false, 8);
            columns[6] = TableColumnFactory.createInputTableColumn("Shp Br",new AuthorizedBranchesValidation(order.getMode(), true), -1, false, false, true, 8);
            columns[7] = TableColumnFactory.createInputTableColumn("Qty Type", valid_types, 1, true, false, 10);
            if (order.isDTSShipment()) {
                columns[7].setEditable(false);
            }
            columns[8] = TableColumnFactory.createInputTableColumn("Location/Tag/Lot", loc_validate, 20, true, false, true, 32);
        } else if (order.getMode().equals("W")) {

            // Create table columns for W'ork Orders
            columns[0] = TableColumnFactory.createDateColumn("Ship Date", false, 12);
            // W mode hides the require date and day, and makes dates, quantity, status and branch
            // read-only, leaving Qty Type and Location editable.
            columns[1] = TableColumnFactory.createDateColumn("Require Date", false, 12);
            columns[1].hide();
            columns[2] = TableColumnFactory.createReadOnlyColumn("Day", false, 10);
            columns[2].hide();
            columns[3] = TableColumnFactory.createReadOnlyColumn("Avail Qty", false, 15);
            columns[4] = TableColumnFactory.createNumberColumn("Ship Qty", 0, 0, false, 10);
            columns[5] = TableColumnFactory.createReadOnlyColumn("Status", false, 8);
            columns[6] = TableColumnFactory.createReadOnlyColumn("Shp Br", false, 8);
            columns[7] = TableColumnFactory.createInputTableColumn("Qty Type", valid_types, 1, true, false, 10);
            columns[8] = TableColumnFactory.createInputTableColumn("Location/Tag/Lot", loc_validate, 20, true, false, true, 32);
        } else {

            // Create table columns for all other order modes
            columns[0] = TableColumnFactory.createDateColumn("Ship Date", true, 12);
            // Other modes use the S layout with a Location/Vendor column.
            columns[1] = TableColumnFactory.createDateColumn("Require Date", true, 12);
            columns[2] = TableColumnFactory.createReadOnlyColumn("Day", false, 10);
            columns[3] = TableColumnFactory.createReadOnlyColumn("Avail Qty", false, 15);
            columns[4] = TableColumnFactory.createNumberColumn("Ship Qty", 0, 0, true, true, false, true, 10);
            columns[5] = TableColumnFactory.createInputTableColumn("Status", valid_stats, 1, true, false, 8);
            columns[6] = TableColumnFactory.createInputTableColumn("Shp Br", new AuthorizedBranchesValidation(order.getMode(), true), -1, false, false, true, 8);
            columns[7] = TableColumnFactory.createInputTableColumn("Qty Type", valid_types, 1, true, false, 10);
            columns[8] = TableColumnFactory.createInputTableColumn("Location/Vendor", loc_validate, 20, true, false, true, 32);
        }

        /*
         * If this is a replenishment order, disable any data that is not
         * appropriate
         */
        if (order.getMode().equals("T")) {
            // In T mode dates, quantity, status and branch are locked, leaving type and location
            // as the only editable columns.
            columns[0].setEditable(false);
            columns[1].setEditable(false);
            columns[4].setEditable(false);
            columns[5].setEditable(false);
            columns[6].setEditable(false);
        }

        /* If job management is on, then disable status of ship quantities */
        if (order.isJobMgmt()) {
            // Job management orders never edit the status column.
            columns[5].setEditable(false);
        }

        return columns;
    }

    /**
     * Creates the menu items for the ship quantities table and enables them
     */
    protected void setTableMenus() {

        // Only S mode adds Work Order to the table popup, so create_work_item is non-null only in
        // S, matching valueChanged's S-only use.
        if (order.getMode().equals("S")) {
            final EMenuItem[] items = new EMenuItem[2];

            this.view_tag_item = new EMenuItem("View Tag Order", KeyEvent.VK_V);
            items[0] = this.view_tag_item;
            this.view_tag_item.addActionListener(this);
            this.view_tag_item.setParentPane(this);

            this.create_work_item = new EMenuItem("Work Order", KeyEvent.VK_W);
            items[1] = this.create_work_item;
            this.create_work_item.addActionListener(this);
            this.create_work_item.setParentPane(this);

            this.ship_table.setPopupMenuItems(items);
        } else {
            final EMenuItem[] items = new EMenuItem[1];
            this.view_tag_item = new EMenuItem("View Tag Order", KeyEvent.VK_V);
            items[0] = this.view_tag_item;
            this.view_tag_item.addActionListener(this);
            this.view_tag_item.setParentPane(this);
            this.ship_table.setPopupMenuItems(items);
        }
    }

    /*
     * --------------------------------------------------------------------------
     * -
     * 
     *                                          Private Methods
     * 
     * -----------------------------------------------------------------------
     * -------
     */
    /**
     * Shows the help pop-up for locations
     */
    private EDynArray showLocationHelp(String word, InputField field, String quantityType) {
        // With no selected row an empty result is returned and no lookup is made.
        final int row = this.ship_table.getSelectedRow();
        
        if (row < 0) {
            return new EDynArray();
        }
        
        final LineData data = getLineData(row);
        // The forced type changes only this temporary LineData, not ship_ids.
        if (quantityType != null) {
            data.setQuantityType(quantityType);
        }
        
        // Negative quantities of single-letter types other than S, E and L are looked up as stock
        // (S).
        String stockType = getStockType(data.getQuantityType(), data.getShipQuantity());
        String selTyp;
        
        try {
        
            // Call the subroutine to get the location helps
            String ordInfo = order.getID() + "~" + ldid + "~" + original_gid;
            // ordInfo (orderID~ldid~original_gid) identifies the line. Argument 0 returns the
            // locations in value 1 and their types in value 2, one per row, and argument 5 the
            // display rows.
            final EclipseSubroutine subr = new EclipseSubroutine("PRD.LOCATION.STK.GET", 8);
            subr.setArg(1, prod_id);
            subr.setArg(2, data.getShipBranch());
            subr.setArg(3, stockType);
            subr.setArg(7, ordInfo);
            subr.call();
    
            // Get back values
            final EDynArray loc_list = new EDynArray(subr.getArg(0));
            final EDynArray loc_info = new EDynArray(subr.getArg(5));
            
            // Heading rows are titles, column widths and alignments; convertArray turns each row
            // into one attribute.
            String[][] h = {
                {"Type", "Location", "Quantity", "Lot/Serial#"},
                {"6", "20", "8", "20"},
                {"Left", "Left", "Right", "Left"}
            };
            EDynArray heading = convertArray(h);
            
            final EDynArray sel_list =
                new EDynArray(loc_info.toString());
    
            String sel_loc;
            
            // The returned type defaults to S; a stock type starting with W keeps its first '~'
            // field.
            selTyp = "S";
            if (stockType.startsWith("W")) {
                selTyp = Tools.field(stockType, "~", 1);
            }
            // If there are locations
            if (!sel_list.toString().equals("")) {
    
                // Display the location helps pop-up
                final MenuTableDialog mtd = MenuTableDialog.create(
                        field.getContentPane(), "Line Item Scheduling", heading,
                        sel_list, loc_list);
                mtd.showDialog();
    
                // Get the result
                if (mtd.getSelectedRow() > -1) {
                    // A picked row returns that row's location and type; with no pick the typed
                    // word is kept with the default type.
                    sel_loc = loc_list.get(1, mtd.getSelectedRow() + 1).toString();
                    selTyp = loc_list.get(2, mtd.getSelectedRow() + 1).toString();
                } else {
                    /*
                     * Use the text given since no selection was made in the
                     * help pop-up
                     */
                    sel_loc = new String(word);
                }
            } else {
                // No known locations give an empty location, so the result is just "type~".
                sel_loc = "";
            }
            
            // Example: picking location A12 of type S returns "S~A12" as both ID and display.
            String returnLoc = selTyp + "~" + sel_loc;
            return new EDynArray(returnLoc + "\u00fe" + returnLoc);
        } catch (SessionException e) {
            String msg = "Error encountered while calling PRD.LOCATION.STK.GET";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            
            return new EDynArray();
        }
    }
    
    /**
     * Get the stock type for the location lookup
     */
    private String getStockType(String quantityType, long shipQuantity) {
        // Multi-character types and S, E and L pass through unchanged; any other type becomes S
        // only for a negative ship quantity. Example: type R with quantity -5 gives S, with 5
        // gives R.
        String stockType = null;
        
        if (quantityType.length() > 1
                || quantityType.equals("S")
                || quantityType.equals("E")
                || quantityType.equals("L")) {
            stockType = quantityType;
        } else {
            if (shipQuantity < 0) {
                stockType = "S";
            } else {
                stockType = quantityType;
            }
        }
        return stockType;
    }
   /**Shipment gen's tagged to this item.*/      protected EDynArray ship_ids;
   /**Shipment quantities tagged to this item.*/ protected EDynArray ship_qtys;
   /**Available Inventory ID's Children.*/       protected EDynArray avail_ids;
   /**Available Inventory Qty's.*/               protected EDynArray avail_qtys;
   /**PRDD generation numbers.*/                 protected EDynArray prdd_gens;
   /**Product of this line item.*/               protected Product product;  
   /**Dynarray of all UM item*/                  protected EDynArray um_table;
   /**UM selected for this line item.*/          protected String um_max = "";
   /**Array of columns that cannot have their quantities changed*/protected EDynArray no_qty_edit;

   
   /**
    * Displays a dialog that is used to configure the kit.
    */
   private void kit(   )
      {
      // Opens ProductKitMaintenance for the line and, when the kit is editable and saved, sends
      // the new component data to JAVA.SCHED.ITEM.UPD.KIT and redraws from its results. v_only
      // decides whether results are saved; local_view_only decides how the dialog opens.
      boolean updateUI        = true;
      EDynArray table_data    = new EDynArray();
      String open_qty         = "";
      String order_qty        = "";
      product                 = getProduct();      
      boolean v_only          = isViewOnly();
      
      //If the destroy fields have data,or if there is invoicing for an gen number other than the edit version
      //the kit cannot be changed
      if(ld_array.getField(OrderFieldKey.getFieldKey(122,false)).equals("") &&
         ld_array.getField(OrderFieldKey.getFieldKey(124,false)).equals("")  )
         {
         //This line isn't a kit so we can't play with any stuff.
         if(ld_array.getField(LedgerDetail.KIT_QTY).equals("") &&
            ld_array.getField(LedgerDetail.DYN_KITS,order.getGen()).equals("") &&
            product.getField(Product.COMPONENT_PNS).equals(""))
            {
            String err_msg = "This item is not a kit!";
            EclipseOptionPane.showErrorMessage("NotAKit",this,err_msg);
            updateUI = false;
            return;
            }
         }
      else
         v_only = true;
      
      // Any other generation that is invoiced and still has shipped plus nonstock quantity makes
      // the kit read-only. Example: shipped 5 and nonstock -5 sum to 0, so that generation does
      // not lock it.
      int gct = order.getNumGens();
      for(int i = 1;i<=gct;i++)
         {
         //Check for non-zero shipped/non stock quantity in other gens
         if(i!=order.getGen() &&
            !order.getField(Ledger.INVOICE_ID,i).equals("") &&
            Tools.sum(ld_array.getField(LedgerDetail.QTY_SHIPPED,i))+Tools.sum(ld_array.getField(LedgerDetail.QTY_NONSTK,i))!=0)
            {
            v_only = true;
            break;
            } 
         }
      //Pass the selected shipment's branch into the kit maintenance
     
      String kit_ship_br = null;
      //The table may have no selected row
       if(ship_table.getSelectedRow()>-1)
          {
          // The selected row's ship branch goes to the kit dialog; with nothing selected it stays
          // null.
          kit_ship_br = getLineData(ship_table.getSelectedRow()).getShipBranch();
          }
       // Model configurator products get a read-only dialog, while v_only, which gates saving, is
       // left unchanged.
       boolean local_view_only = v_only;
       if(ModelConfiguratorProduct.isModelConfiguratorProduct(order,ldid))
          {
          local_view_only = true;
          }
   
      ProductKitMaintenance km ;
      //A preselected kit takes its components from the line item,
      //a Dynamic Kit item from the chosen kit option or the product
         if(!Tools.uniBoolean(ld_array.getField(LedgerDetail.DYN_KITS,order.getGen())) && 
            !product.getEField(Product.DYNAMIC_KIT).toBoolean())
         {
         // A preselected kit takes components, quantities, options, comments and spoilage from the
         // line's own KIT fields.
         EDynArray comp_qtys = ld_array.getEField(LedgerDetail.KIT_QTY);
         EDynArray comp_pns  = ld_array.getEField(LedgerDetail.KIT_PN);
         EDynArray kit_opts  = ld_array.getEField(LedgerDetail.KIT_OPTS);
         EDynArray comp_cmts = ld_array.getEField(LedgerDetail.KIT_COMP);
         EDynArray comp_spoils =ld_array.getEField(LedgerDetail.SPOILAGE);
         km = new ProductKitMaintenance(order,ld_array.getField(LedgerDetail.PRODUCT_ID),comp_qtys,comp_pns,
                                 comp_cmts,comp_spoils,kit_opts,false,kit_ship_br,local_view_only);  
         }
      else
         {
         // Dynamic kits set v_only, so changes made in their dialog are not sent back through
         // JAVA.SCHED.ITEM.UPD.KIT below.
         v_only = true;
         int cmp_ct = 0;
         int dyn_ct = 0;
         int cpos = 0;
         int dpos=0;
         
         // Each DYN_KITS value on the current generation is one kit option.
         int opt_ct = ld_array.getEField(LedgerDetail.DYN_KITS,order.getGen()).dcount(1,1);
         Product prod = getProduct();
         if(opt_ct>0)
            {
            //need an ID array that will List the positions of the compoennt kits for later processing
            for(int i=1;i<=opt_ct;i++)
               {
               //I need to count  the raised dynarray since it could be holding multiple base entries
               if(Tools.raise(Tools.raise(ld_array.getField(LedgerDetail.DYN_KITS,order.getGen(),i))).
                                             equals(prod.getField(Product.COMPONENT_PNS).toString())  )
                  {
                  // An option whose components equal the product's base components adds its
                  // absolute shipped plus nonstock quantity to cmp_ct; any other non-empty option
                  // adds to dyn_ct; each keeps only its last position. Example: option 1 base with
                  // 3 and option 2 dynamic with -2 list "3 - Base Components" and "2 - Dynamic".
                  cmp_ct += Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_SHIPPED, order.getGen(), i)))+ Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_NONSTK, order.getGen(), i)));
                  cpos = i;
                  }
               //it could be some other dynamic kit option
               else if(!ld_array.getField(LedgerDetail.DYN_KITS,order.getGen(),i).toString().equals(""))
                  {
                  dyn_ct += Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_SHIPPED, order.getGen(), i))) + Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_NONSTK, order.getGen(), i)));
                  dpos=i;
                  }
               }
            //The ID array holds the option positions of the two choices
            EDynArray id_list = new EDynArray(Integer.toString(cpos)+"\u00fd"+Integer.toString(dpos));
            EDynArray sel_list = new EDynArray(Integer.toString(cmp_ct)+" - Base Components\u00fd"+Integer.toString(dyn_ct)+" - Dynamic");
            
            MenuTableDialog mtd = MenuTableDialog.create(this,"Dynamic Kit",new EDynArray(),sel_list,id_list);
            mtd.showDialog();
            
            //Stop if a valid selection was not made
            if(mtd.getSelectedRow()<=-1)
              {
              updateUI=false;
              return;
              }
            // choice is the option position of the picked line; the component arrays are read from
            // that position of the current generation.
            int choice = Integer.parseInt(id_list.get(1,mtd.getSelectedRow()+1).toString());
            
            //Generate new arrays
            EDynArray comp_qtys = new EDynArray(Tools.raise(Tools.raise(ld_array.getField(LedgerDetail.KIT_QTYS,order.getGen(),choice))));
            EDynArray comp_pns = new EDynArray(Tools.raise(Tools.raise(ld_array.getField(LedgerDetail.DYN_KITS,order.getGen(),choice))));            
            EDynArray comp_cmts = new EDynArray(Tools.raise(Tools.raise(ld_array.getField(LedgerDetail.DKIT_COSTING,order.getGen(),choice))));           
            EDynArray comp_spoils = new EDynArray(Tools.raise(Tools.raise(ld_array.getField(LedgerDetail.DKIT_SPOIL,order.getGen(),choice))));
            EDynArray kit_opts     = new EDynArray();

            km = new ProductKitMaintenance(order,prod.getID(),comp_qtys,comp_pns,comp_cmts,comp_spoils,kit_opts,true,kit_ship_br,local_view_only);
            }
         else
            {
            // No options on the line: the product's own base components are shown with no kit
            // options.
            EDynArray kit_opts  = new EDynArray();
            EDynArray base_comps =prod.getEField(Product.COMPONENT_PNS);
            EDynArray base_comp_qtys = prod.getEField(Product.COMPONENT_QTYS);
            EDynArray base_comp_cmts =prod.getEField(Product.COMPONENT_COMMENTS);
            EDynArray base_spoils = prod.getEField(Product.COMPONENT_SPOIL);  
            km=new ProductKitMaintenance(order,prod.getID(),base_comp_qtys,base_comps,base_comp_cmts,base_spoils,kit_opts,true,kit_ship_br,local_view_only);
            
            }
         }
      // Only the km.UPDATE_OPTION answer on an editable kit reaches the save; any other answer
      // leaves the line untouched.
      String ret_val = EclipseWindowController.showDialog(this,km,true);
      //If this data cannot be edited then don't mess with the generated data
      if((!v_only) && ret_val.equals(km.UPDATE_OPTION))
         {
         // The updated arrays are packed so array i becomes attribute i+1 of argument 8.
         EDynArray[] upd_vals = km.getUpdatedOrderData();
         EDynArray upd_vals_dyna = new EDynArray();
         for(int i=0;i<upd_vals.length;i++)
            {
            upd_vals_dyna.set(i+1,upd_vals[i]);
            }
         // When the kit asks for repricing, the user decides about overrides: Cancel abandons the
         // save, Yes also clears manual overrides through argument 15.
         boolean recalcPrice = km.shouldRecalcPrice();
         boolean clearPriceOverride = false;
         if (recalcPrice)
            {
            int result = clearPriceOverrides();
            if (result == EclipseOptionPane.CANCEL_OPTION)
               {
               return;
               }
            if (result == EclipseOptionPane.YES_OPTION)
               {
               clearPriceOverride = true;
               }
            }
            //Args 5-7 and 10-14 are read back after the call
            try
               {
               // The subroutine receives the line ID and current ledger detail; arguments 5 to 7
               // and 13 to 14 carry the schedule arrays in and out.
               OESubroutine kit_upd  = new OESubroutine(order,"JAVA.SCHED.ITEM.UPD.KIT",16,true,ldid,ld_array.getValue().toString());
               kit_upd.setArg(0,order.getID());
               kit_upd.setArg(1,""+order.getGen());
               kit_upd.setArg(2,ldid);
               kit_upd.setArg(3,""+order.getQSign());
               kit_upd.setArg(4,""+uom_qty);
               kit_upd.setArg(5,ship_ids);
               kit_upd.setArg(6,ship_qtys);
               kit_upd.setArg(7,prdd_gens);
               kit_upd.setArg(8,upd_vals_dyna);
               kit_upd.setArg(9,recalcPrice);
               kit_upd.setArg(13,avail_qtys);
               kit_upd.setArg(14,avail_ids);
               kit_upd.setArg(15,clearPriceOverride);
               kit_upd.call();
               
               // The returned ledger detail and schedule arrays replace the local copies, and
               // arguments 10 to 12 bring the table rows, open quantity and order quantity to
               // display.
               String id = ld_array.getID();
               ld_array.setValue(id,new EDynArray(kit_upd.getLDArray()),false,false);
               ship_qtys.setValue(kit_upd.getArg(6));
               ship_ids.setValue(kit_upd.getArg(5));
               avail_qtys.setValue(kit_upd.getArg(13));
               avail_ids.setValue(kit_upd.getArg(14));
               prdd_gens.setValue(kit_upd.getArg(7));
               table_data = new EDynArray(kit_upd.getArg(10));
               open_qty = kit_upd.getArg(11);
               order_qty = kit_upd.getArg(12);             
               }
             catch(SessionException e)
                {
                String msg = "Error encountered while calling JAVA.SCHED.ITEM.UPD.KIT.";
                String addlInfo=ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
                LOGGER.error(msg,e,addlInfo);
                }         
         }
      else
         {
         updateUI=false;
         }
      if(updateUI)
         {
         // The description already shown is kept for the redraw.
         String desc = prod_desc.getID();
         displayInformation(desc, table_data, order_qty, open_qty);
         if (ship_table != null)
            {
            // When the redraw leaves nothing selected, the first cell is selected so focus lands
            // in the table.
            if (ship_table.getSelectedRow() < 0 && ship_table.getRowCount() > 0)
               {
               ship_table.selectCellAt(0,0);
               }
            ship_table.requestFocus();  
            }
         }
      } 
   
   /**
    * Asks whether manual price, cost or commission overrides should be cleared.
    * @return The dialog answer, or 6 when the line has no overrides.
    */
   private int clearPriceOverrides()
      {
      // Starts at Yes so a line without price, cost or commission overrides is repriced without a
      // question.
      int recalculate = EclipseOptionPane.YES_OPTION; 
      String prcOvrd = ld_array.getField(LedgerDetail.PRC_OVRD);
      String cogsOvrd = ld_array.getField(LedgerDetail.COGS_OVRD);
      String commOvrd = ld_array.getField(LedgerDetail.COMM_OVRD);

      if (prcOvrd.length() > 0 || cogsOvrd.length() > 0 || commOvrd.length() > 0)
         {
         recalculate = EclipseOptionPane.showYesNoCancelDialog("recostOverrides", this,
                     "Reprice/Recost Manual Overrides?");
         }
      return recalculate;
      }
      
   /**
    * Display the UM change dialog and then reload the data 
    * with the selected UM.
    */
   private void changeUOM()
      {
      // um_table holds the UM codes and product UOM_QTY the matching quantities at the same
      // positions; each display line joins them as two columns, and the chosen UM code comes back
      // as the ID.
      String um;
      EDynArray prd7 = new EDynArray(product.getField(Product.UOM_QTY));
      // Heading rows: titles, widths 7 and 10, alignments, in the layout convertArray builds
      // elsewhere.
      EDynArray heading = new EDynArray("UM\u00fdQuantity\u00fe7\u00fd10\u00feLeft\u00fdCenter");
      EDynArray display_list = new EDynArray(); 
      
      int ct = Tools.dcount(um_table,'\u00fd');
      for(int i=1;i<=ct;i++)
         {
         display_list.set(1,i,um_table.get(1,i).toString()+"\u00fc"+prd7.get(1,i).toString());
         }
      MenuTableDialog md = MenuTableDialog.create(this,"Change UM",heading,display_list,um_table);
      // The table is 15 pixels high per UM listed.
      md.setTableSize(200,ct*15);
      md.showDialog();         //Now check to see that this fits "nicely"
      um = md.getSelectedID();
      EDynArray dis = md.getSelectedDisplayData();
      
      // Only a different UM triggers a reload; um_max goes to getData as argument 30, and getData
      // stores the UM returned in its place.
      if(!um.equals(uom_desc)) //If there is a real "change"
         {
         // new_qty is the picked UM's quantity and open_qty is absolute ordered minus absolute
         // shipped. Example: open 10 with a UM of 4 leaves remainder 2 and warns; with 5 there is
         // no remainder and the UM label turns red.
         int new_qty = Tools.uniInt(dis.get(1,1,2));
         int open_qty = Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_ORDERED)))-
                        Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_SHIPPED)));    //Get open qty and check to see that the new *whole* qty will divide nicely (no remainder)
         if(new_qty!=0 && open_qty%new_qty !=0)
            {
            String message=" Selected UM will not yield whole quantities.  Largest possible will be used.";
            EclipseOptionPane.showMessageDialog("UMWholeQtyWarn",this,message);
            }
         else
            {
            uom_label.setForeground(Color.red);
            }      
         um_max = um; //Change our UM.
         //Reload the data
         retrieveData();
         }
      
      }   
/*-------------
 * The following is used for displaying data in the table and updating.
 --------------*/
   /**
    * Reloads this item's data.
    */
   protected void retrieveData()
      {
      // Reloads through getData; most handlers call this, while b2bCommerce and
      // editSplitLocationsWIP call getData directly.
      getData();
      }
   
   /**
    * Pushes values to the header and table, then selects the row of the order's current
    * generation, matched on field 7 of each ship ID. When several rows share the generation the
    * last one stays selected; when none matches, the selection is left alone.
    */
   protected void displayInformation(String item_desc,EDynArray table_info,String order_qty,
                                                      String open_qty)
      {
      prod_desc.setID(item_desc);
      order_qty_label.setText(order_qty);
      open_qty_field.setValue(open_qty);
      uom_label.setText(uom_desc+"="+uom_qty);
      // no_qty_edit is attached under the key "no_qty_edit", which getLineChangeAllowed reads per
      // row.
      ship_table.setData(table_info,true,"no_qty_edit",no_qty_edit);
      //Select the shipment row of the current generation
      
      if(order.getMode().equals("T"))
         {
      //Tag mode is always tied to a generation number, so highlight appropriately
         for (int i = 1;i<=ship_ids.dcount();i++)
            {
            // T mode always has a generation, so the match runs without the positive-generation
            // test used below.
            String ship_gen = Tools.field(ship_ids.toString(i),'~',7);
            if(ship_gen.equals(""+order.getGen()))
               ship_table.selectCellAt(i-1,0);
            }
         }
      else
         {
         // Non-T modes select a row only when the order has a positive current generation.
         int selectedGen = order.getGen();
         if (selectedGen > 0)
            {
            order.setGen(selectedGen);
            String selectedGenStr = Integer.toString(selectedGen);
            for (int i = 1;i<=ship_ids.dcount();i++)
               {
               String ship_gen = Tools.field(ship_ids.toString(i),'~',7);
               if(ship_gen.equals(selectedGenStr))
                  ship_table.selectCellAt(i-1,0);
               }
            }
         }
      }
   

   /**
    * Tells whether this window has external menus.
    * @return boolean
    */
   @Override
   public boolean hasExternalMenus()
      {
      // Menus are contributed to the surrounding frame rather than built into the pane.
      return true;
      }
      
/**
   * Gets the external menus.
   * @return An array of EMenu objects.
   */
   @Override
   public Component[] getExternalMenus()
      {
      // The three menus built by createMenus for the order mode.
      return menus;
      }
      
    /**
    * Sets the status of this window as being for viewing or editing ledgers.
    * @param view_only  True if the window should be viewOnly, false otherwise
    */
   @Override
   public void setViewOnly(boolean view_only)
      {
      // Also drives the red View Only status text; it writes to view_only_msg, so it must not run
      // before createPanel.
      if (view_only)
         {
         view_only_msg.setText("View Only");
         view_only_msg.setForeground(Color.red);
         }
      else
         {
         view_only_msg.setText("");
         }
      super.setViewOnly(view_only);
      }

/*****************************************************
 * Work Order Methods
 ***************************************************/
   // Checks whether the shipment may be tagged to a work order:
   // not on a bid and not already tagged. With no shipment selected only the bid is checked.
   protected boolean workOrderAllowed(LineData data)
      {
     // Bids (order status B) can never be tagged to a work order.
     if(order.getField(Ledger.ORDER_STATUS).equals("B"))
        {
        EclipseOptionPane.showErrorMessage("BidWorkError",this,"Sales Order Bids can not be tagged to Work Orders.");
        return false;
        }
     
     // The tag ID is the row's tag up to the first '.', with anything up to '^' dropped. Example:
     // "A^WO77.3" gives "WO77" and the row is refused as already tagged.
     String tagId = "";
     if(data!=null && data.getTagOrderID()!=null)
        {
        tagId = Tools.field(data.getTagOrderID(),".",1);
        }
     if(tagId.indexOf('^')>=0)
        {
        tagId = Tools.field(tagId,"^",2);
        }

      if(!tagId.isEmpty())
        {
        EclipseOptionPane.showErrorMessage("AlreadyTaggedWork",this,"Already Tagged to Work Order "+tagId+".");
        return false;
        }
      return true;
      }
  
   /**
    * Creates a work order for the row and tags it. Without a template the entry dialog opens on
    * "NEW"; with one, copyWorkOrder returns "newID.extra" and the extra part becomes tagInfo
    * position 2. Returns the tagged ID, or "" when any step is cancelled or tagging fails.
    */
   protected String createWorkOrder(LineData data,Product prod)
      {
      String wipOrderID = product.getField(Product.WIP_ORDER);
      String wipTagID = "";
      EDynArray tagInfo = new EDynArray();
      
      //if theres a work order id defined use it, default templated id is saved
      if(wipOrderID.isEmpty())
         {
         // "NEW" tells WorkOrderEntry to start a new order rather than open an existing one.
         wipTagID="NEW";
         }
      else
         {
         wipTagID = copyWorkOrder(wipOrderID,prod,data);
         tagInfo.set(2,Tools.field(wipTagID,".",2));
         wipTagID = Tools.field(wipTagID,".",1);         
         }
      
      //need an actual workOrderId
      if(!wipTagID.isEmpty())
         {
         // A new order is also marked by "NEW" in tagInfo position 3.
         if(wipTagID.equalsIgnoreCase("NEW"))
            tagInfo.set(3,"NEW");
         
         // The ID the dialog ends with replaces wipTagID; an empty one means the user left without
         // an order.
         WorkOrderEntry woe = new WorkOrderEntry(wipTagID,false,order.getID());
         EclipseWindowController.showDialog(this,woe,true);
         wipTagID = woe.getTagID().toString();
         }
      if(!wipTagID.isEmpty())
         {
         tagInfo.set(1,wipTagID);
         if(tagWorkOrder(tagInfo,data,prod))
            return wipTagID;
         }
      return "";
      }

   /**
    * Copies template work order origID for this line's order quantity. Returns the new tag from
    * WipCopy, "NEW" when the template cannot be read and the user wants a new order, or ""
    * otherwise.
    */
   protected String copyWorkOrder(String origID,Product prod,LineData data)
      {
      String newTag = "";
      Ledger workOrder = Ledger.readLedger(this,origID,true,null);
      if(workOrder!=null)
         {
         String qtyFactor = "";
         try
            {
            EclipseSubroutine subr = new EclipseSubroutine("PRD.GET.WIP.ORDER.UPD",5);
            subr.setArg(0,product.getID());
            subr.setArg(1,origID);
            subr.setArg(2,"GET.IN.QTY");
            subr.call();
            qtyFactor = subr.getArg(3);
            }
          catch(SessionException e)
            {
            String msg = "Error encountered while calling PRD.GET.WIP.ORDER.UPD.";
            String addlInfo=ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
            LOGGER.error(msg,e,addlInfo);
            }
         // The order quantity is rounded to the nearest multiple of the factor from
         // PRD.GET.WIP.ORDER.UPD. Example: quantity 10 and factor 4 give Math.round(2.5) = 3,
         // woQty 12, so the user confirms 12 against 10 and passQty becomes "3".
         double cqty = Math.abs(getOrderQuantity());
         String passQty = ""+(int)cqty;
         if(!qtyFactor.isEmpty())
            {  
            // A factor of 0 or less is treated as 1 so the division is defined.
            double wipQtyFactor = Integer.parseInt(qtyFactor);
            //may get 0 returned but we need a qty factor to continue on
            if(wipQtyFactor<=0)
               {
               wipQtyFactor = 1;
               }
            //round the order qty to a multiple of the wip qty factor
            long qty = Math.round(cqty/wipQtyFactor);
            double woQty = qty*wipQtyFactor;
            if(woQty!=cqty)
               {
               int ans = EclipseOptionPane.showConfirmDialog("WorkOrderQty",this,"Creating Work Order for Qty "+(int)woQty+" and Tagging Qty "+(int)cqty+"\u00feDo you want to continue?","Create Work Order",EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
               if(ans!=EclipseOptionPane.YES_OPTION)
                  {
                  return "";
                  }
               }
            passQty = ""+(int)qty;
            }
         
         // The copy gets product ID, orderID.ldid and the row's generation as tag data, plus the
         // stock branch and the unrounded quantity.
         String stkBranch = order.getField(Ledger.STOCK_BRANCH);
         EDynArray tagInfo = new EDynArray();
         tagInfo.set(1,prod.getID());
         tagInfo.set(2,order.getID()+"."+ldid);
         tagInfo.set(3,data.getShipGen());
      
         WipCopy copy = new WipCopy(this,workOrder,passQty,stkBranch,tagInfo,String.valueOf((int)cqty));         
         EclipseWindowController.showDialog(this,copy,true);
         newTag = copy.getNewTag().toString();
         }
      else
         {
         int ans = EclipseOptionPane.showConfirmDialog("NewWorkOrder",this,"Could not locate "+origID+"\u00feDo you want to create a New Work Order?","Create Work Order",EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
         if(ans==EclipseOptionPane.YES_OPTION)
            {
            newTag = "NEW";
            }
         }
      return newTag;
      }

   /**
    * Returns true when updateWorkTag reports no error; otherwise its message is shown.
    */
   protected boolean tagWorkOrder(EDynArray tagInfo,LineData data,Product prod)
      {
      //prod is not passed on
      String errorMsg = updateWorkTag(tagInfo,data);
      if(!errorMsg.isEmpty())
         {
         EclipseOptionPane.showErrorMessage("TagWorkOrderError",this,errorMsg);
         return false;
         }
      return true;
      }
   
   /**
    * Opens the product's template work order with createWindow; nothing happens when the product
    * has none.
    */
   protected void editWorkOrderTemplate(Product prod)
      {
      String wip_ord = prod.getField(Product.WIP_ORDER);
      if(!wip_ord.isEmpty())
         {
         WorkOrderEntry woe = new WorkOrderEntry(wip_ord,false,order.getID());
         EclipseWindowController.createWindow(this,woe);
         }
      }
 
   /**
    * Tags a work order to a  line item and generation
    */
   protected String updateWorkTag(EDynArray tagInfo,LineData data)
      {   
      // Tags the work order in tagInfo to this line through OE.WIP.MAINT and records the tag in
      // the selected row's ship ID. Returns "" on success or the error text.
      String errorMsg = "";
      String shpInv = data.getShipInvoice()+"0";
      // The generation whose invoice ID matches the row's invoice with "0" appended is used; with
      // no match, the row's own generation.
      int wipGen = Tools.locate(shpInv,order.getField(Ledger.INVOICE_ID),1);
      if(wipGen<1)
         {
         wipGen = data.getShipGen();
         }
      OESubroutine sub = new OESubroutine(order,"OE.WIP.MAINT",6);
      try
         {
         sub.setArg(0,order.getID());
         sub.setArg(1,ldid);
         sub.setArg(2,wipGen);
         sub.setArg(3,prod_id);
         sub.setArg(4,tagInfo.lower(1));
         sub.call();
         errorMsg = sub.getArg(5);
         }
      catch(Exception e)
         {
         // A failed call becomes the returned error, so tagWorkOrder shows it and reports failure.
         errorMsg = "Error encountered while calling OE.WIP.MAINT.";
         String addlInfo = ErrorLogDialog.showDialog(this,errorMsg,CLASS_NAME,e);
         LOGGER.error(errorMsg,e,addlInfo);
         }
      if(errorMsg.isEmpty())
         {
         //Store the tag in the selected shipment ID
         String tagID = "^"+tagInfo.get(1)+"."+tagInfo.get(2);
         int row = ship_table.getSelectedRow();
         //Element 3 of the '~' delimited shipment ID marks it tagged, element 4 holds the tag ID
         String val = Tools.fieldStore(ship_ids.get(row+1),'~',3,1,"T");
         val = Tools.fieldStore(val,'~',4,1,tagID);
         ship_ids.set(row+1,val);  
         }
      return errorMsg;
      }
	/**
	 * Product-branch data from getData argument 32; its first value is the minimum package
	 * quantity compared against base-unit quantities in the package checks.
	 */
	protected EDynArray prd_br;
	/**
	 * abc_logged, abc_log_ok, acd and abc_logging_row form the ACD state: setACD fills it,
	 * updateLine sends it, resetACD clears it.
	 */
	protected boolean abc_logged;
	protected boolean abc_log_ok;
	protected String acd = "";
	protected int abc_logging_row = -1;
	/**
	 * Set when expired costing is authorized; the next quantity or status change then calls
	 * repriceGen, which clears it.
	 */
	protected boolean repriceKeepCost = false;
	/**
	 * Ship ID captured by insertLine while repriceKeepCost is set; the status handler reads its
	 * fields to find the generation to reprice.
	 */
	protected String repriceShipId;
	/**
	 * Non-empty only during a branch change; updateLine then checks ship via and reprices for this
	 * branch instead of the row's.
	 */
	protected String update_ship_branch = "";
	
	protected void editSplitLocations (int selectedRow, LineData data)
	{
		// W mode splits by the ledger detail types of the current generation rather than by a ship
		// row.
		if (order.getMode().equals("W"))
		{ // handle the WIP situation
			editSplitLocationsWIP (selectedRow, data);
		}
		else
		{
			if (order.getMode ().equals ("S"))
			{
				// License products in S mode cannot be split.
				if ( Tools.uniBoolean (getProduct ().getField (Product.LICENSE_FLAG)) )
				{
					EclipseOptionPane.showErrorMessage ("licenseError", this, 
						"Cannot split locations on license products.");
					return;
				}
			}
				
			if ( isViewOnly() )
				return;
			
			// A row with no ship quantity has nothing to split.
			if (data.getShipQuantity () == 0)
			{
				EclipseOptionPane.showErrorMessage ("InvalidGeneration", this, "Invalid Generation!");
				return;
			}
			
			// Rows of type P are ignored.
			if ( data.getQuantityType ().equals ("P") )
				return;
			
			EDynArray nshp_locs; 
			EDynArray nshp_qtys;
			int sv_gen;
			EDynArray pass_shp_qty;
			EDynArray pass_locs;
			// Only rows on a generation are split; the order switches to that generation for the
			// dialog and switches back afterwards.
			if (data.getShipGen () > 0)
			{
				sv_gen = order.getGen ();
				order.setGen (data.getShipGen ());
				pass_shp_qty = new EDynArray (Long.toString (data.getShipQuantity ()));
				pass_locs = new EDynArray (data.getQuantityType () + "~" + data.getLocation ());
				OEScheduleSplitLocation splt_loc = new OEScheduleSplitLocation (order, ld_array, pass_shp_qty, pass_locs, "");
				String result = EclipseWindowController.showDialog (this, splt_loc, true);
				// On "kit updated" only updateLine runs; on "updated" the row is zeroed and each
				// split location's quantity is added back.
				if (result == "kit updated" )
				{
					this.updateLine(data);
				}
				else
				{
					if (result == "updated")
					{
						nshp_locs = splt_loc.getSplitLocations ();
						nshp_qtys = splt_loc.getSplitQtys ();
						int ct = nshp_locs.dcount ();
						ship_qtys.set (selectedRow+1, "0");
						for (int i = 1; i <= ct; i++)
						{
							String qty_type = Tools.field (nshp_locs.toString(i), "~", 1);
							String location = Tools.field (nshp_locs.toString(i), "~", 2);
							long ship_qty = nshp_qtys.toLong (i);
							// Each split builds a ship ID from the row's date, branch, status,
							// invoice and require date with its own type and location and an empty
							// generation field, the layout insertLine uses.
							String ship_id = Tools.padRight (data.getShipDate (), '0', 6); // this is the current ship date
							ship_id += "~" + data.getShipBranch ();
							ship_id += "~" + qty_type;
							ship_id += "~" + location;
							ship_id += "~" + data.getShipStatus ();
							ship_id += "~" + data.getShipInvoice ();
							ship_id += "~"; // no gen
							ship_id += "~" + data.getRequireDate ();
							// A negative locate result is used as the insert position for a new ID
							// with an empty quantity; splits landing on an existing ID add to its
							// quantity.
							int pos = Tools.locate (ship_id, ship_ids, 0, "AL");
							int real_pos = -1;
							if (pos < 1)
							{ // the ID isn't in there
								real_pos = -1*pos;
								ship_ids.insert (real_pos, ship_id);
								ship_qtys.insert (real_pos, "");
							}
							else
							{
								real_pos = pos;
							}
							long current_qty = ship_qtys.toLong (real_pos);
							ship_qtys.set (real_pos, current_qty + ship_qty);
						}
						this.updateLine (data);
					}
				}
				order.setGen (sv_gen);
			}
			
		}
	}
	
	/**
	 * Rebuilds the current generation's PROD_TYPE, QTY_SHIPPED and QTY_NONSTK in ld_array from the
	 * split dialog, saves through OE.UPDATE.LDID and reloads. Each type value (type~location) is
	 * offered with its shipped plus nonstock quantity.
	 */
	protected void editSplitLocationsWIP (int selectedRow, LineData data)
	{
		if ( isViewOnly() )
			return;
		int sv_gen;
		EDynArray pass_shp_qty;
		EDynArray pass_locs;
		sv_gen = order.getGen ();
		
		pass_shp_qty = new EDynArray ();
		pass_locs = new EDynArray ();
		
		int typ_ct = ld_array.getEField(LedgerDetail.PROD_TYPE, order.getGen()).dcount(1, 1);
		for (int tn = 1; tn <= typ_ct; tn++)
		{
			pass_locs.set(tn, ld_array.getField(LedgerDetail.PROD_TYPE, order.getGen(), tn));
			
			int qty_sum = Tools.uniInt ( ld_array.getField(LedgerDetail.QTY_SHIPPED, order.getGen(), tn) )
				+ Tools.uniInt (ld_array.getField(LedgerDetail.QTY_NONSTK, order.getGen(), tn));
			
			pass_shp_qty.set(tn, qty_sum);
		}
		
		OEScheduleSplitLocation splt_loc = new OEScheduleSplitLocation (order, ld_array, pass_shp_qty, pass_locs, "");
		
		String result = EclipseWindowController.showDialog (this, splt_loc, true);
		if (result == "updated")
		{
			EDynArray nshp_locs = splt_loc.getSplitLocations();
			EDynArray nshp_qtys = splt_loc.getSplitQtys();
			int ct = nshp_locs.dcount ();
			// The three fields are cleared so the rebuild below starts empty.
			ld_array.setField(LedgerDetail.QTY_SHIPPED, order.getGen(), "");
			ld_array.setField(LedgerDetail.QTY_NONSTK, order.getGen(), "");
			ld_array.setField(LedgerDetail.PROD_TYPE, order.getGen(), "");
			for (int i = 1; i <= ct; i++)
			{
				String qty_type = Tools.field (nshp_locs.toString(i), "~", 1);
				// Splits to the same type~location share one position; a new one goes to the
				// position locate returns negated.
				int pos = Tools.locate(nshp_locs.toString(i), ld_array.getEField(LedgerDetail.PROD_TYPE, order.getGen()), 1);
				if (pos < 1)
					pos *= -1;
				ld_array.setField(LedgerDetail.PROD_TYPE, order.getGen(), pos, nshp_locs.toString(i));
				// S and E quantities go to QTY_SHIPPED and every other type to QTY_NONSTK.
				// Example: S~A1 with 3 and L~B2 with 2 give shipped 3 at position 1 and nonstock 2
				// at position 2.
				if(qty_type.equals("S") || qty_type.equals("E"))
				{
					int new_qty = ld_array.getEField(LedgerDetail.QTY_SHIPPED, order.getGen(), pos).toInt() + Integer.parseInt(nshp_qtys.toString(i));
					ld_array.setField(LedgerDetail.QTY_SHIPPED, order.getGen(), pos, new_qty);
				}
				else
				{
					int new_qty = ld_array.getEField(LedgerDetail.QTY_NONSTK, order.getGen(), pos).toInt() + Integer.parseInt(nshp_qtys.toString(i));
					ld_array.setField(LedgerDetail.QTY_NONSTK, order.getGen(), pos, new_qty);
				}
			}
			
			try
			{
				// The sign argument is 1 when the line's ordered quantities sum above zero, -1
				// otherwise.
				int wip_qsign = -1;
				if(Tools.sum(ld_array.getField(LedgerDetail.QTY_ORDERED)) > 0)
				{
					wip_qsign = 1;
				}
				OESubroutine subr = new OESubroutine(order, "OE.UPDATE.LDID", 7, true, ldid, ld_array.getValue().toString());
				subr.setArg(0, ldid);
				subr.setArg(1, order.getID());
				subr.setArg(2, "" + order.getGen());
				subr.setArg(4, wip_qsign);
				subr.setArg(5, ldidListWIP.lower(1));
				subr.call ();
				
				// The screen is reloaded after a successful call; on failure the error is shown and
				// the stored data is reloaded.
				getData();
			}
			catch (Exception ex)
			{
				String msg = "Failed to complete subroutine call to OE.UPDATE.LDID.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
				LOGGER.error(msg, ex, addlInfo);
				getData();
			}
		}
		
		order.setGen (sv_gen);
	}
	
	// Returns the ordered quantity of a line (stock plus nonstock quantity)
	protected long getOrderQuantity ()
	{
		// Tools.sum returns doubles, so add them before converting to long.
		double stk_qty = Tools.sum (ld_array.getField (LedgerDetail.QTY_SHIPPED));
		double non_qty = Tools.sum (ld_array.getField (LedgerDetail.QTY_NONSTK) );
		// Example: shipped values 4 and 6 with nonstock 2 give 12.
		return (long)(stk_qty + non_qty);
	} /* getOrderQuantity */
	
	// -------------------------------------------------------------------------------
	// InputChangeListener
	// -------------------------------------------------------------------------------
	public void inputValueChanged (InputChangeEvent evt)
	{
		// Handles only the header Open Quantity field; other sources are ignored. Required
		// related-item minimums, license products and the minimum package are checked before
		// updateOpenQty gets the new total; each refusal restores the old value.
		Object src = evt.getSource();
		//Inputs on Header
		if (src.equals(this.open_qty_field))
		{
			String mode = order.getMode();
			String old_qty_string = evt.getOldID();
			long new_qty;
			// The minimum package is in base units, like qo_diff and new_qty.
			long minimum_pack = Tools.uniLong (prd_br.get(1));
			boolean update_ok = true;
			
			// Do we have tag along products?
			// Are there related product rows set to be mandatory?
			
			long new_open = Tools.uniLong (open_qty_field.getID());
			

			
			// A required tag-along line cannot drop below its requirement: tag-along quantity
			// times the parent's quantity, negated. Example: 2 per parent with a parent quantity
			// of -5 gives a floor of 10.
			if(tagAlongData.isTagAlong && tagAlongData.isTagAlongRequired())
			{
				if(new_open < (tagAlongData.getTagAlongQty()*-1*tagAlongData.getParentQo()))
				{
					String msg = "This is a required related product. Open Qty cannot be lower than what is required\u00fe by :" + tagAlongData.getProductDescription();
					EclipseOptionPane.showErrorMessage("e1", this, msg);
					open_qty_field.setValue(evt.getOldID());
					return;
				}
			}
			
			// use the old qty string here, not the ledger qty
			long qo_diff = (new_open - Tools.uniLong (old_qty_string))*uom_qty;
			
			// qo_diff is the change in base units: open 5 to 8 with uom_qty 12 gives 36. License
			// products in S mode cannot increase.
			if (mode.equals("S"))
			{
				if (new_open > 0 && qo_diff > 0 )
				{
					if ( Tools.uniBoolean (getProduct ().getField (Product.LICENSE_FLAG)) )
					{
						EclipseOptionPane.showErrorMessage ("licenseError", this, 
							"Cannot increase quantity on license products.");
						open_qty_field.setValue(old_qty_string);
						return;
					}
				}
			}
			
			// selling below minimum pack needs authorization
			new_qty =  Tools.uniLong (ld_array.getField(LedgerDetail.QTY_ORDERED)) * order.getQSign () + qo_diff;
			// new_qty is QTY_ORDERED times QSign plus qo_diff. Packages of 1 or less and totals on
			// a package boundary pass. Example: minimum 12 with total 36 passes, 30 asks for
			// SOE.PACKAGE.QTY.
			if ( mode.equals ("S") )
			{
				if (minimum_pack <= 1){ /* attempting to sell below minimum package qty is ok at 1 */ }
				else
				{
					if ( new_qty % minimum_pack == 0 ){ /* attempting to do so on a minimum pack boundary is ok */ }
					else
					{
						
						// The prompt shows the minimum in package units, minimum_pack divided by
						// pack_qty.
						String prompt = "Sell below the minimum package quantity of " + (minimum_pack/pack_qty) + pack_alpha;
						String user = OrderTools.isUserAuthorized (prompt,"SOE.PACKAGE.QTY", this, order);
						if( user.equals("")) {
							update_ok = false;
						}
					}
				}
			}
			
			if ( update_ok )
			{
				updateOpenQty(new_qty, new_open, old_qty_string);
			}
			else
			{ // return the old value to the open qty
				open_qty_field.setValue(old_qty_string);
			}
		}
	}
	
	// --------------------------------------------------------------------------------
	// TableInputChangeListener
	// --------------------------------------------------------------------------------
	public void inputValueChanged (TableInputChangeEvent evt)
	{
		// Routes a cell edit by column index, using the fixed layout from createTableColumns. When
		// the update refuses, the cell's old ID and display are put back and focus returns to the
		// table.
		boolean update_ok = true;
		String new_value = "";
		String old_value = "";
		String old_disp = "";
		int row = -1;
		int col = -1;
		
		row = evt.getRow ();
		col = evt.getColumn ();
		new_value = evt.getNewID ();
		old_value = evt.getOldID ();
		old_disp = evt.getOldDisplayString ();
		int changeDate;
		Date newDate;
		if ((row >= 0) && (col >= 0))
		{
			// Cleared on every edit so only a branch change leaves it set while updateLine runs.
			update_ship_branch = "";
			switch (col)
			{
				case 0: //Ship Date
					
					//Advanced Delivery scenario
					if (Tools.uniBoolean(order.getField(Ledger.ADVANCE_DELIVERY)))
					{
						// With advance delivery, the typed date becomes a day offset from today;
						// if the stock branch's territory allows advance delivery for the ship
						// via, it is replaced by the date getAdvShipDate returns for that offset.
						changeDate = Tools.uniInt(new_value) - Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new java.util.Date()));
						EDynArray out_svia = new EDynArray();
						int adv_terrID = OrderTools.locateAdvDelivInTerritory(order.getField(Ledger.STOCK_BRANCH),"", order.getField(Ledger.SHIP_VIA),order.getMode(), order.getOrderStatus(),true,out_svia,changeDate,order, false, null);
						// If adv_terrID > -1 then we are under advance delivery Territory terms
						
						if (adv_terrID > -1)
						{
							newDate = OrderTools.getAdvShipDate(order.getField(Ledger.SHIP_BRANCH), out_svia.get(1).toString(), changeDate, this);
							new_value = ToolsDateTime.convertDateJavaToEclipse(newDate);
						}
					}
					
					update_ok = updateShipDate (row, new_value, "");
					if (update_ok)
					{
						// The comment is added to the current generation only after the change
						// succeeded.
						String comment = "Ship Date changed from : " + ToolsDateTime.convertEclipseDate(old_value).toString() + " to " + ToolsDateTime.convertEclipseDate(new_value).toString();
						OrderTools.addComment(order, comment , "" + order.getGen());
					}
					break;
				case 1: 
					update_ok = updateRequireDate (row, new_value);
					break;
				case 4: //Quantity
					update_ok = updateShipQty (row, new_value);
					// After an expired-costing authorization the current generation is repriced.
					if (update_ok && this.repriceKeepCost)
						repriceGen(order.getGen());
					break;
				case 5:	//Ship Status
					update_ok = updateShipStatus (row, new_value);
					if (update_ok)
					{
						String comment = "Ship Status changed from : " + old_value + " to " + new_value;
						OrderTools.addComment(order, comment , "" + order.getGen());

						//need to determine which gen to reprice
						if (this.repriceKeepCost)
						{
							// The quantity now sits under a new status, possibly on another
							// generation; the fields of repriceShipId are passed with the ship via
							// to findGen to locate it.
							String ship_via = order.getField(Ledger.SHIP_VIA);
							//get the rest of the repriceShipId
							String shipDate = Tools.field(this.repriceShipId, '~', 1);
							String shipBranch = Tools.field(this.repriceShipId, '~', 2);
							String shipLocation = Tools.field(this.repriceShipId, '~', 3);
							String shipStatus = Tools.field(this.repriceShipId, '~', 5); //this is the NEW ship staus

							int repriceGen = findGen(ship_via, shipDate, shipBranch, shipStatus, shipLocation);
							if (repriceGen > 0)
								repriceGen(repriceGen);
						}
					}
					break;
				case 6:	//Branch
					// An unchanged branch is not processed, and update_ship_branch is cleared
					// again after the change.
					if (!old_value.equals(new_value))
					{
						update_ok = updateShipBranch (row, new_value);
						update_ship_branch = "";
					}
					break;
				case 7: //Quantity Type
					update_ok = updateQtyType (row, new_value);
					break;
				case 8: //Location
					update_ok = updateLocation (row, new_value);
					break;
				default:
			}
		}
		
		// Refused edits restore both the stored ID and the displayed text.
		if (!update_ok)
		{
			ship_table.setIDValueAt (old_value, row, col, false);
			ship_table.setDisplayValueAt (old_disp, row, col, false);
			if (ship_table.getSelectedRow () < 0 && ship_table.getRowCount () > 0)
				ship_table.selectCellAt (0, 0);
			ship_table.requestFocus ();
		}
	} /* inputValueChanged */
	
	public int findGen(String shipVia, String shipDate, String shipBranch, String shipStatus, String shipLocation)
	{
		// Asks OE.FIND.SHIPDATE for the generation with the given date, branch, status, location
		// and ship via; returns 0 when none is found or the call fails.
		try
		{
			OESubroutine find_gen = new OESubroutine (order.getID(), "OE.FIND.SHIPDATE", 8);
			find_gen.setArg(1, Tools.uniInt(shipDate));
			find_gen.setArg (2, shipBranch);
			find_gen.setArg(3, shipStatus);
			find_gen.setArg(4, shipLocation);
			find_gen.setArg (5, shipVia);

			find_gen.call ();
			
			return Tools.uniInt(find_gen.getArg(0));
		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling OE.FIND.SHIPDATE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error (msg, e, addlInfo);
			
		}
		return 0;
	}
	
	public void repriceGen(int repriceGen)
	{
		// Reprices generation repriceGen through OE.REPRICE.BID including sell overrides but not
		// commission or cost overrides, fires the order change event and clears repriceKeepCost,
		// so one authorization leads to one reprice.
		boolean include_sell_ovrd = true;
		boolean include_comm_ovrd = false;
		boolean include_cogs_ovrd = false;
		//call reprice
		try
		{
			OESubroutine subr = new OESubroutine (order, "OE.REPRICE.BID", 6, true);
			subr.setArg(0, order.getID());
			subr.setArg(1, Integer.toString(repriceGen));
			subr.setArg(2, Integer.toString(order.getQSign()));
			subr.setArg(3, include_sell_ovrd);
			subr.setArg(4, include_comm_ovrd);
			subr.setArg(5, include_cogs_ovrd);

			subr.call();
			order.fireChangeEvent ();
			this.repriceKeepCost = false;
		}
		catch (Exception e)
		{
			LOGGER.error("There was an error when repricing bid", e);
		}
	}

	public String getReturnValue() {
		return "";
	}
	
	@Override
	public boolean verifyEditability(int row, int column) {
		// Called by the table before each cell edit. Location is refused on rows with a tag order;
		// quantity and status on cancelled (X) rows of DTS orders; branch on any DTS order. For
		// editable rows, Location is also refused for kits, with an instruction, and for types P
		// and T. Otherwise the row's no_qty_edit flag decides.
		LineData data = getLineData(row);
		
		if(column == 8 && (Tools.uniBoolean(data.getTagOrderID())))
		{
			return false;
		}
		
		if(
			(
				(column == 5 || column == 4) 
				&& (order.isDTSPurchaseOrder() || order.isDTSShipment())
				&& data.getShipStatus().equals("X")
			)
		)
		{
			return false;
		}
		if(
			column == 6 
			&& (order.isDTSShipment() || order.isDTSCredit() || order.isDTSPurchaseOrder())
		)
		{
			return false;
		}
		//Setup Kit Instruction Warning only when user alters row that is eligible to change quantity
		if(
			data.getChangeAllowed()
			&& column == 8 
		)
		{
			// The product is loaded on demand; if it or the ledger detail is still missing, the
			// cell is allowed.
			if(product == null)
			{
				getProduct ();
			}
			
			if(ld_array == null || product == null)
			{
				return true;
			}
			
			if(isKitItem())
			{
				this.setKitInstructionMessage();
				return false;
			}
			
			if(
				data.getQuantityType().equals("P")
				|| data.getQuantityType().equals("T")
			)
			{
				return false;
			}
		}
		
		this.unsetKitInstructionMessage();
		return data.getChangeAllowed();
	}
	
	// The line is a kit unless none of the kit markers on the ledger detail or the product are set
	private boolean isKitItem()
	{
		// A line counts as no kit only when ledger value 30 is false, product field 53 is empty,
		// and either ledger value 71 on the current generation is false or product field 106 is
		// non-empty.
		if(
			!ld_array.getValue().toBoolean (30)
			&& (!ld_array.getValue().toBoolean (71, order.getGen())
				|| !product.getField(FieldKey.getFieldKey(106)).equals(""))
			&& product.getField(FieldKey.getFieldKey(53)).equals("")
		)
		{
			return false;
		}
		return true;
	}
	
	private void setKitInstructionMessage()
	{
		messageLabel.setText("This item is a kit! Please use Split Location Menu Item to edit.");
	}
	
	private void unsetKitInstructionMessage()
	{
		messageLabel.setText ("");
	}
	
	@Override
	public void valueChanged(ListSelectionEvent ev) {
		// Intermediate events while the selection is still moving are ignored.
		if (ev.getValueIsAdjusting())
		{
			return;
		}
		
		int selectedRow = ship_table.getSelectedRow ();
		
		if (selectedRow >= 0)
		{			
			// View Tag Order items follow whether the new row carries a tag; Work Order items (S
			// mode only) need a non-zero ship quantity and an editable pane.
			if(getLineData(selectedRow).getTagOrderID().isEmpty())
			{
				view_tag_item.setEnabled(false);
				view_tag_mitem.setEnabled(false);
			}
			else
			{
				view_tag_item.setEnabled(true);
				view_tag_mitem.setEnabled(true);
			}
			if(order.getMode().equals("S"))
			{
				if (getLineData(selectedRow).getShipQuantity() != 0 && !view_only)
				{
					create_work_item.setEnabled(true);
					create_work_mitem.setEnabled(true);
				}else{
					create_work_item.setEnabled(false);
					create_work_mitem.setEnabled(false);
				}
			}
			
		}
	}
	
	protected LineData getLineData(int tableRow)
	{
		// Builds a snapshot of table row tableRow from element tableRow+1 of ship_ids and
		// ship_qtys. Changing the returned object does not change the arrays; callers write back
		// through insertLine or fieldStore.
		int line = tableRow+1;
		LineData data = new LineData();
		if(line >= 1 && line <= ship_table.getRowCount())
		{
			data.setChangeAllowed(getLineChangeAllowed(line));
			data.setShipQuantity(ship_qtys.toLong(line));
			// Ship ID fields: 1 date, 2 branch, 3 type, 4 location, 5 status, 6 invoice, 7
			// generation, 8 require date, 11 dynamic kit flag.
			EDynArray ship_id = new EDynArray(ship_ids.toString(line).replace('~', '\u00fe'));
			data.setShipDate(Integer.toString(ship_id.toInt(1)));
			data.setShipBranch(ship_id.toString(2));
			data.setQuantityType(ship_id.toString(3));
			data.setLocation(ship_id.toString(4));
			data.setShipStatus(ship_id.toString(5));
			data.setShipInvoice(ship_id.toString(6));
			data.setShipGen(ship_id.toInt(7));
			data.setRequireDate(ship_id.toString(8));
			data.setDynamicKitLine(ship_id.toBoolean(11));
			// The location doubles as the tag order ID when it has an order ID after '^';
			// otherwise tagOrderID stays "".
			if(Tools.field(Tools.field(data.getLocation(), "^", 2), ".", 1).equals(""))
			{
			}
			else
			{
				data.setTagOrderID(data.getLocation());
			}
			return data;
		}
		

		// A row outside the table is a caller error and throws IllegalArgumentException.
		String message = "The 'line' passed in (" + line + ") was outside of the table bounds (1 - " + ship_table.getRowCount() + ")!";
		// Row is outside the table: throw exception!
		throw new IllegalArgumentException(message);
	}
	
	private boolean getLineChangeAllowed(int line)
	{
		// The table's additional data is 0-based while line is 1-based.
		return !Tools.uniBoolean(ship_table.getAdditionalData("no_qty_edit", line-1));
	}
	
	private void setACD (long ship_qty, String new_val, int type, int row)
	{
		// Asks JAVA.OE.SCHED.ITEM.ACD for the callout of a change, once per row: rows already
		// flagged ABC_LOGGED and new items skip the call. Callers pass type 1 for ship dates, 2
		// for quantities and 3 for statuses.
		EDynArray u = ship_table.getAdditionalData ("ABC_LOGGED", row);
		if ( u == null)
			u = new EDynArray ("");
		abc_logged = Tools.uniBoolean (u.toString () );
		
		/* a new item is not logged. */
		if (order.isNewItem())
		{
			// New items are treated as already logged.
			abc_logged = true;
		}
		
		if (abc_logged)
			return;
		
		OESubroutine sub = new OESubroutine (order, "JAVA.OE.SCHED.ITEM.ACD", 7);
		try
		{
			sub.setArg (0, order.getID ());
			sub.setArg (1, ""+ order.getGen ());
			sub.setArg (4, new_val);
			sub.setArg (5, "" + type);
			sub.setArg (6, "" + ship_qty);
			sub.call ();
			// The ok flag, callout and row are kept for updateLine, which stores the logged flag
			// it gets back on this row.
			abc_log_ok = Tools.uniBoolean (sub.getArg (3));
			// Retrieve the override callout
			acd = sub.getArg (2);
			// keep track of the row
			abc_logging_row = row;
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling JAVA.OE.SCHED.ITEM.ACD.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error (msg, e, addlInfo);
		}
	}
	
	private void resetACD ()
	{
		// Called after updateLine has sent the state, so the next change starts unlogged.
		this.abc_logging_row = -1;
		this.abc_logged = false;
		this.acd = "";
		abc_log_ok = false;
	}

	/**
	 * Set by updateRequireDate, sent as argument 22 of the line update and then cleared.
	 */
	protected String update_require_date = "";

/**
 * Handles the value in the open quantity field being changed.  This requires
 * us to re-allocate the order and adjust the quantities.
 *
 * @param  new_qty  New value of the open quantity.
 * @param  open_qty New value of the open quantity formatted for storage in the
 *              database. Supports negative quantities.
 * @param  old_qty  Previous value of the open quantity field.
 */
	protected void updateOpenQty(long new_qty, long open_qty, String old_qty)
	{
		// Reallocates the line to a new open quantity. Tagged rows are checked first, then sign,
		// mode, DTS and restocking-fee rules, then JAVA.OE.ALLOC.QTYS runs and its results replace
		// the arrays and display. Any refusal puts the old value back in the field.
		EDynArray table_data = new EDynArray();
		String rstkPn = Tools.readControlRecord("SOE.RESTOCK.PRD").toString();
		boolean deleteRstkFeeLine = Authorization.checkKey("SOE.RETURN.RSTK.FEE.DEL");
		String new_open_qty = "";
		String order_qty    = "";
		boolean tagFound = false;
		LineData data = new LineData();
		boolean skipBreakReason = false;
		long oldQty = Tools.uniLong(old_qty);
		long qoDiff = open_qty - oldQty;  // qoDiff will be negative when order qty is decreasing
		// Example: -5 to -8 gives qoDiff 3 and -5 to -3 gives -2, so the sign follows the size of
		// the return.
		if (oldQty < 0 && (open_qty < 0 || open_qty > oldQty) ) { // Return lines measure the change in the opposite direction.
			qoDiff = -open_qty + oldQty;
		}
		
		// No broken tag reason needed when the quantity is not decreasing, except in turnkey mode.
		if (qoDiff >= 0 && !order.getMode().equals("T")) {
			skipBreakReason = true;
		}
		
		// If a line carries a T tag, verify the tag change is allowed.
		for (int i = 1; i <= ship_ids.dcount(); i++) {
			String sid = ship_ids.get(i).toString();
			if (ship_qtys.get(i).toString().equals("")) {
				continue;
			}
			int qty = ship_qtys.get(i).toInt();
			if (qty == 0) {
				continue;
			}
			// Field 3 or field 8 of a ship ID set to T marks a tag; the table row checked is the
			// first with T in column 7 and the same quantity in column 4.
			String tagged1 = Tools.field(sid, '~', 3);
			String tagged2 = Tools.field(sid, '~', 8);
			if (tagged1.equals("T") || tagged2.equals("T")) {
				tagFound = true;
				for (int x = 0; x < ship_table.getRowCount(); x++) {
					if (ship_table.getIDValueAtAbsolute(x, 7).equals("T") && Tools.uniInt(ship_table.getIDValueAtAbsolute(x, 4)) == qty) {
						data = getLineData(x);
						data = getLineData(x);
						if (!verifyTagChangeAllowed(data,"openQty", qty, skipBreakReason, false)) {
							open_qty_field.setValue(old_qty);
							return;
						}
						break;
					}
				}
			}
			// Only the first tagged row with a quantity is checked.
			if (tagFound) {
				break;
			}
		}

		// If no T tags were found, look for R, F or O tags tied to another order.
		if (!tagFound) {
			for (int i = 1; i <= ship_ids.dcount(); i++) {
				String sid = ship_ids.get(i).toString();
				if (ship_qtys.get(i).toString().equals("")) {
					continue;
				}
				int qty = ship_qtys.get(i).toInt();
				if (qty == 0) {
					continue;
				}
				String tagged1 = Tools.field(sid, '~', 3);
				if (tagged1.equals("R") || tagged1.equals("F") || tagged1.equals("O")) {
					String toid = Tools.field(sid, '~', 4);
					// Only R, F and O rows whose location carries an order after '^' count as
					// tied.
					if (!Tools.field(toid, '^', 2).isEmpty()) {
						tagFound = true;
						for (int x = 0; x < ship_table.getRowCount(); x++) {
							if (ship_table.getIDValueAtAbsolute(x, 7).equals(tagged1) && ship_table.getIDValueAtAbsolute(x, 8).equals(toid)
							 && Tools.uniInt(ship_table.getIDValueAtAbsolute(x, 4)) == qty) {
								data = getLineData(x);
								data = getLineData(x);
								if (!verifyTagChangeAllowed(data,"openQty", qty, skipBreakReason, true)) {
									open_qty_field.setValue(old_qty);
									return;
								}
								break;
							}
						}
						
					}
				}
				if (tagFound) {
					break;
				}
			}			
		}
		
		// When the ship quantities and the new open quantity have opposite signs, the ship
		// quantities are cleared for reallocation. Example: rows summing 6 with open -4 give -1.5.
		if (open_qty != 0 && Tools.sum(ship_qtys)/open_qty < 0) {
			ship_qtys.setValue("");
		}

		// Sales mode does not allow a negative open quantity
		if (order.getMode().equals("S") && new_qty < 0) {
			// A negative total in S mode is refused silently.
			open_qty_field.setValue(old_qty);
			return;
		}

		// If the change modifies quantity on a line item connected to a DTS order, display an error message
		String errMsg = "";
		// When several rules apply, the last message set is the one shown.
		if(order.isDTSPurchaseOrder()) {
			if(order.isJMDTSPurchaseOrder()) {
				errMsg="Cannot update the open quantity on a Job Management Direct Through Stock Purchase Order.";
			} else {
				errMsg="Cannot update the open quantity on a Direct Through Stock Purchase Order.\n";
				 errMsg+="Update the order quantity on the Direct Through Stock Sales Order instead.";
			}
		}
		if(order.isDTSShipment()) {
			errMsg="Cannot update the open quantity on a Direct Through Stock Shipment Order.";
		}
		if(order.isDTSCredit()) {
			errMsg="Cannot update the open quantity on a Direct Through Stock Credit Order.";
		}
		// In S mode a restocking fee line, whose first value equals control record
		// SOE.RESTOCK.PRD, cannot drop to 0 without SOE.RETURN.RSTK.FEE.DEL.
		if (order.getMode().equals("S") && new_qty == 0 && !rstkPn.isEmpty()
		 && !ld_array.getValue().get(1).toString().isEmpty() && ld_array.getValue().get(1).equals(rstkPn)
		 && !deleteRstkFeeLine) {
			errMsg="Not authorized to change the open quantity to 0 on a Restocking Fee Line Item.";
		}
		if (!errMsg.equals("")) {
			EclipseOptionPane.showErrorMessage("DTSOpenQtyError", this, errMsg);
			open_qty_field.setValue(old_qty);
			return;
		}
		if (qoDiff < 0) {
			// Quantity is decreasing, so unlock R, F and O tags from their order
			changeRFOTags();
		}

		try {
			String auth_key = "";

			// Argument 19 carries the new total times QSign and argument 20 any broken-tag reason
			// chosen during the tag check.
			OESubroutine subr = new OESubroutine(order,"JAVA.OE.ALLOC.QTYS", 21);
			subr.setArg( 0,  order.getID()   );
			subr.setArg( 1,  ""+order.getGen()    );
			subr.setArg( 2,  ""+order.getQSign() );
			subr.setArg( 3,  (order.isNewItem() ? "1" : "") );
			subr.setArg( 4,  ldid);
			subr.setArg( 5,  ld_array.getValue());
			subr.setArg( 7,  "1");
			subr.setArg( 8,  ""+uom_qty);
			subr.setArg( 9,  ship_qtys );
			subr.setArg(10, ship_ids);
			subr.setArg(11, avail_qtys);
			subr.setArg(12, avail_ids);
			subr.setArg(13, prdd_gens);
			subr.setArg(15, auth_key);
			subr.setArg(19, ""+new_qty * order.getQSign());
			subr.setArg(20, data.getBrokenTagReason());
			subr.call();

			// A key in argument 15 means the allocation overcommits inventory; after authorization
			// the same call runs again with that key.
			auth_key = subr.getArg(15);
			if (!auth_key.equals(""))
			{
				// If here, need manager authorization for order over commitment
				String user = OrderTools.isUserAuthorized("overcommit inventory", auth_key, this, order);
				if (user.equals("")) {
					open_qty_field.setValue(old_qty);
					return;
				}

				subr.setArg(15, auth_key);
				subr.call();
			}

			// Commit work to arrays - record and display
			String id = ld_array.getID();
			// Arguments 5 and 9 to 13 return the ledger detail and schedule arrays, 6 the table
			// rows, 16 and 17 the open and order quantities.
			ld_array.setValue(id, new EDynArray(subr.getArg(5)), false, false);

			ship_qtys.setValue(subr.getArg(9));
			ship_ids.setValue(subr.getArg(10));
			avail_qtys.setValue(subr.getArg(11));
			avail_ids.setValue(subr.getArg(12));
			prdd_gens.setValue(subr.getArg(13));
			auth_key = subr.getArg(15);

			table_data.setValue(subr.getArg(6));

			new_open_qty = subr.getArg(16);
			order_qty = subr.getArg(17);
			// Argument 18 lists warehouse requests to close.
			EDynArray closeWhReq = new EDynArray(subr.getArg(18));
			if (!closeWhReq.equals("")) {
				OrderTools.closeWarehouseRequest(this, closeWhReq);
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.OE.ALLOC.QTYS.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		String desc = prod_desc.getID();
		displayInformation (desc, table_data, order_qty, new_open_qty);
	}

	/**
	 * Strips the order id from the location of R, F and O tags so those
	 * lines are no longer locked to that order.
	 */
	private void changeRFOTags() {
		for (int i = 1; i <= ship_ids.dcount(); i++) {
			String sid = ship_ids.get(i).toString();
			String ttyp = Tools.field(sid, '~', 3);
			if (ttyp.equals("R") || ttyp.equals("F") || ttyp.equals("O")) {
				// Example: location "BIN1^S200" becomes "BIN1".
				String tLoc = Tools.field(sid, '~', 4);
				String tLocOid = Tools.field(tLoc, '^', 2);
				if (!tLocOid.isEmpty()) {
					tLoc = Tools.field(tLoc, '^', 1);
					ship_ids.set(i, Tools.fieldStore(sid, '~', 4, 1, tLoc));
				}
			}
		}
	}

	/**
	 * Checks whether the line should be repriced for the new branch and,
	 * if the user confirms, reprices it.
	 */
	protected void checkReprice(String new_branch, LineData data)
	{
		// Two calls: the first returns a prompt in argument 7; only when the user agrees is the
		// subroutine called again with the answer in argument 8. An empty prompt ends without a
		// second call.
		try {
			OESubroutine sbr = new OESubroutine( order, "JAVA.OE.CHK.REPRICE", 9);

			sbr.setArg( 0, order.getID()         );
			sbr.setArg( 1, ""+data.getShipGen() );
			sbr.setArg( 2, ""+order.getQSign() );
			sbr.setArg( 3, data.getShipDate() );
			sbr.setArg( 4, new_branch     );
			sbr.setArg( 5, ship_qtys           );
			sbr.setArg( 6, ship_ids            );

			sbr.call();

			String reprice_prompt = sbr.getArg(7);

			if (!reprice_prompt.equals("") ) {
				int ret_val = EclipseOptionPane.showConfirmDialog("Reprice",this,reprice_prompt,"Reprice",EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
				if (ret_val == EclipseOptionPane.YES_OPTION) {
					sbr.setArg( 0, order.getID()         );
					sbr.setArg( 1, ""+data.getShipGen() );
					sbr.setArg( 2, ""+order.getQSign() );
					sbr.setArg( 3, data.getShipDate() );
					sbr.setArg( 4, new_branch     );
					sbr.setArg( 5, ship_qtys           );
					sbr.setArg( 6, ship_ids            );
					sbr.setArg( 8, ret_val             );
					sbr.call();
				}
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.OE.CHK.REPRICE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * Changes the required date of a ship line and re-inserts the line.
	 */
	private boolean updateRequireDate(int row, String new_date)
	{
		// Moves the row to a ship ID with the new require date, possibly with a new ship date.
		LineData data = getLineData(row);
		String tmp = ship_table.getIDValueAt(row, 4);
		String old_ship_dt = new String(data.getShipDate());

		/* If there is no quantity, report it and return */
		int qty = Tools.uniInt(tmp);
		// Column 4 must hold a quantity, and a date before the order date needs confirmation.
		if (qty == 0) {
			EclipseOptionPane.showErrorMessage("NoQtysDefined",this,"There are no quantities defined for this line.","No Ship Quantities");
			return false;
		}	

		/* If the new date is before the order date, check that the user 
		 * wants to continue. */
		int cur_req_date = Tools.uniInt(order.getField(Ledger.ORDER_DATE));
		if (Tools.uniInt(new_date) < cur_req_date) {
			int ret_val = EclipseOptionPane.showConfirmDialog("ReqdDateWarn",this, "Required date is before ordered date.  Continue?",
					      "Confirm Require Date Change", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (ret_val == EclipseOptionPane.NO_OPTION) {
				return false;
			}
		}

		// With OE.REQDT.CHANGE set to "1" or mirrored dates, and the order status not I, the ship
		// date becomes the require date minus the lead time in attribute 75 of the ENTITY record.
		// Example: require 20100 with lead 5 gives 20095; a result before today becomes today with
		// a warning.
		if (require_date_change.get(1,1).toString().equals("1") || OrderTools.getMirrorShipRequireDate(order,"")) {

			if (!order.getField(Ledger.ORDER_STATUS).equals("I")) {

				String cn = order.getField(Ledger.PRODUCT_ENTITY);
				EDynArray cuss = Tools.readRecord("ENTITY",cn);
				int lead_time = Tools.uniInt(cuss.get(75));
				int shp_date = Tools.uniInt(new_date) - lead_time;

				if (shp_date < (Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime())))) {

					String msg = "Shipdate of " + ToolsDateTime.convertEclipseDate(""+shp_date);
					msg += " required to meet customer's lead time of " + lead_time;
					msg += " days -- Shipdate will be set to today.";
					EclipseOptionPane.showErrorMessage("LeadTimeWarn",this,msg,"Insufficient Lead Days");

					data.setShipDate (ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime()));

				} else {
					data.setShipDate (Integer.toString(shp_date));
				}
			}
		}

		update_require_date = new_date;
		if (Integer.parseInt(data.getShipDate()) == Integer.parseInt(old_ship_dt)) {
			update_require_date += "\u00fe" + data.getShipGen();
		}
		data.setRequireDate(new_date);
		// The old row is zeroed and insertLine adds the quantity under the new ID, creating the
		// row if needed.
		ship_qtys.set(row+1,"0");

		insertLine(data, data.getShipDate(), data.getShipBranch(), data.getQuantityType(), data.getLocation(),
		           data.getShipStatus(), data.getShipInvoice(), new_date, data.getShipQuantity());

		return true;
	}

	/**
	 * The ship date has changed. Depending on the ship action they may want to
	 * change the require date.
	 */
	protected boolean updateShipDate(int row, String new_date, String new_branch)
	{
		// Empty dates are refused, and tag-along or parent lines must also pass
		// OrderTools.checkRelatedItemShipDate.
		if (new_date.equals("")) return false;
		// If tag along or parent item, verify ship date is correct.
			if ((tagAlongData.isTagAlong()|| tagAlongData.isParentItem()) &&
			!OrderTools.checkRelatedItemShipDate(this, order, ldid, new_date)) {
			return false;
		}
		LineData data = getLineData(row);
		ship_qtys.set(row+1,"0");  // Indicate no qty until do ACD.
		// ACD type 1 is a ship date change.
		setACD(data.getShipQuantity(), new_date, 1, row);

		/* Setup values to use in inserting which have a default of what was there already */
		String br = new_branch;
		// The row's own branch is used unless the caller passes one; inputValueChanged passes "".
		if (br.equals("") ) br = data.getShipBranch();
		// With CHK.REQ.DT on and dates not mirrored, the user may jump to the Require Date cell;
		// with mirrored dates the require date follows the new ship date.
		EDynArray checkReqDate = Tools.readControlRecord("CHK.REQ.DT");
		boolean mirrorDates = OrderTools.getMirrorShipRequireDate(order,"");
		if (checkReqDate != null && checkReqDate.toBoolean() && !mirrorDates ) {
			String message = "Ship Dates have changed, edit Required Dates?";
			int ret = EclipseOptionPane.showConfirmDialog("Required Date",this,message,"Required Date",EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
			if (ret == EclipseOptionPane.YES_OPTION) {
				ship_table.requestFocus();
				ship_table.selectCellAt(ship_table.getSelectedRow(),1);
			}

		} else if (mirrorDates) {

			/* Add 5 days to the required date if the customer has a lead time */
			String cn = order.getField(Ledger.PRODUCT_ENTITY);
			EDynArray cuss = Tools.readRecord("ENTITY",cn);
			int lead_time = Tools.uniInt(cuss.get(75));
			if (Tools.uniBoolean(lead_time))
				data.setRequireDate(Tools.uniString((Tools.uniInt(new_date) + 5)));
			else
				data.setRequireDate(new_date);
		}

		insertLine(data, new_date, br, data.getQuantityType(), data.getLocation(),
		           data.getShipStatus(), data.getShipInvoice(), data.getRequireDate(), data.getShipQuantity());
		return true;
	}
   protected String prd_control_type; // control type of product
   protected int change_row; // row table change applies to

   /**
    * Field being changed, passed to verifyTagChangeAllowed; "ShipQty" there skips the
    * closed-period test and enables the received-tag quantity check.
    */
   private String fieldName;

   /**
    * "SCHED" or "BREAK"; BREAK makes verifyTagChangeAllowed ask for OE.TAGGED.QTY.EDIT or the
    * received-tag keys at low auth levels, and resets it to SCHED.
    */
   protected String tag_type = "SCHED"; // indicates scheduling
   /**
    * sv_tag_location, sv_ship_type and sv_tag_diff are set by updateShipQty so adjustLineQty can
    * move a tag's type and location to the row that absorbs the difference.
    */
   protected String sv_tag_location = "";
   protected String sv_ship_type = "";
   protected long sv_tag_diff = 0;

   /**
    * Method updates the ship quantity with the passed value.
    * 
    * @param row
    *           the row within the table of the changed field
    * @param new_value
    *           the new ship quantity
    * @return boolean indicates if the update was successful
    */
   protected boolean updateShipQty(int row, String new_value)
   {
      // Changes one row's quantity in UMs and moves the difference to another row through
      // adjustLineQty, so the line total stays fixed. Checks run in order: sign, ordered total,
      // branch, license, cut rules, minimum package, GL posting, return tags, T tags and lot loss.
      LineData data = getLineData(row);
      long new_qty = Tools.uniLong(new_value);
      long order_qty = Tools.uniLong(order_qty_label.getText());
      String user = "";
      EDynArray old_ship_ids = new EDynArray(ship_ids);
      EDynArray old_ship_qtys = new EDynArray(ship_qtys);

      // Sign test by division: -3 against an order of 10 gives -0.3 and is refused.
      if (new_qty / (double) order_qty < 0)
      {
         String error_prompt = "Ship quantity must be the same sign as the order quantity.";
         EclipseOptionPane.showErrorMessage("ShipQtyMagnitude", this, error_prompt);
         return false;
      }

      // Example: 12 against an order of 10 is refused.
      if (Math.abs(new_qty) > Math.abs(order_qty))
      {
         String error_prompt = "Ship quantity cannot exceed the quantity ordered.";
         EclipseOptionPane.showErrorMessage("ShipQtyOverage", this, error_prompt);
         return false;
      }

      String br = data.getShipBranch();

      if (!(verifyShipBranch(br)))
         return false;

      if (Tools.uniBoolean(getProduct().getField(Product.LICENSE_FLAG)))
      {
         EclipseOptionPane.showErrorMessage("licenseError", this,
               "Cannot split the ship quantity on license products.");
         return false;
      }

      if (!(checkCutShipQty(new_qty, order_qty, br)))
         return false;

      long minimum_pack = Tools.uniLong(prd_br.get(1));
      long test_ship = new_qty * uom_qty;
      authorized_pack = false;

      // test_ship is in base units: 3 UMs of 12 against a minimum of 24 leaves 12 and asks for
      // authorization.
      if (order.getMode().equals("S") && minimum_pack > 1 && (test_ship % minimum_pack != 0))
      {
         String prompt = "Ship below the minimum package quantity of " + minimum_pack / pack_qty + pack_alpha;
         user = OrderTools.isUserAuthorized(prompt, "SOE.PACKAGE.QTY", this, order);
         if (user.equals(""))
            return false;
         authorized_pack = true;
      }

      // Changes on generations whose invoice is paid or reconciled in a closed period are refused.
      String error_message = verifyPostAllowed(data);

      if (!(error_message.equals("")))
      {
         EclipseOptionPane.showErrorMessage("verifyPostAllowed", this, error_message);
         return false;
      }

      boolean tag_change_allowed = true;
      String shipType = data.getQuantityType();

      // R, F and O rows carrying an order after '^' stay locked until their tag is broken.
      if ((shipType.equals("R") || shipType.equals("F") || shipType.equals("O"))
            && !Tools.field(data.getLocation(), "^", 2).isEmpty())
      {
         String rMsg = "The Return Tag must be broken first to be able to change these ship quantities";
         EclipseOptionPane.showErrorMessage("NoChangeReturnTag", this, rMsg);
         return false;
      }

      // T rows break their tag without asking for a reason.
      if (shipType.equals("T"))
      {
         fieldName = "ShipQty";
         tag_type = "BREAK";
         boolean skipBreakReason = true;
         tag_change_allowed = verifyTagChangeAllowed(data, fieldName, new_qty, skipBreakReason, false);
      }

      // Lowering a lot-assigned S row (a second '|' field in the location) of a product with
      // control type D warns that the lot assignment is lost.
      if (data.getQuantityType().equals("S") && prd_control_type.equals("D")
            && !Tools.field(data.getLocation(), "|", 2).equals("")
            && new_qty < (data.getShipQuantity() / uom_qty))
      {
         String error_prompt = "Splitting this quantity will lose the lot assignment.";
         int return_option = EclipseOptionPane.showConfirmDialog("SplitQtyLot", this, error_prompt,
               "Line Item Scheduling", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);

         if (return_option != EclipseOptionPane.OK_OPTION)
            tag_change_allowed = false;
      }

      if (tag_change_allowed)
      {
         // qty_change is the increase in UMs and adjustLineQty returns what another row gave, 0
         // meaning refused. Example: row 4 to 6 gives +2; a row holding only 1 returns -1,
         // qty_change ends 1 and this row is set to 5.
         long qty_change = new_qty - (data.getShipQuantity() / uom_qty);
         long qty_change_effect = qty_change;

         // Plain rows of non-negative orders clear the saved tag state; otherwise the row's
         // location, surplus and type are kept for adjustLineQty.
         if (!data.getQuantityType().equals("T") && !data.getQuantityType().equals("P") && order_qty >= 0)
         {
            sv_tag_location = "";
            sv_tag_diff = 0;
            sv_ship_type = "";
         }
         else
         {
            sv_tag_location = Tools.field(ship_ids.get(row + 1), "~", 4);
            sv_tag_diff = ship_qtys.toLong(row + 1) - new_qty;
            sv_ship_type = data.getQuantityType();
         }

         qty_change_effect = adjustLineQty(data, row, qty_change, old_ship_ids);
         if (qty_change_effect == 0)
         {
            return false;
         }

         // Compares the arrays saved on entry with the changed ones.
         if ( !checkBidPriceExpiredAllowed(old_ship_ids, old_ship_qtys))
         {
            return false;  // dont allow if bid price expired
         }

         // When the edited or the absorbing row is on an invoiced (I) generation and the absorbing
         // row is not type D, SOE.INV.AVAIL.CHECK for the branch decides: an increase available
         // only after today needs OE.OVERCOMMIT.STOCK; otherwise the user confirms the invoiced
         // change.
         if ((getLineData(ship_table.getSelectedRow()).getShipStatus().equals("I") || getLineData(change_row).getShipStatus().equals("I"))
               && !getLineData(change_row).getQuantityType().equals("D"))
         {
            EDynArray checkInvAvail = Tools.readControlRecord(getLineData(row).getShipBranch().toString(), "SOE.INV.AVAIL.CHECK",
                  false, false).getRecord();
            boolean needAuth = false;
            if (Tools.uniBoolean(checkInvAvail))
            {
               OESubroutine subr = new OESubroutine(order, "OE.CHECK.AVAIL", 11);
               try
               {
                  long qty_increase = 0L;
                  // The increase is qty_change when the selected row is invoiced, otherwise its
                  // negation.
                  if (getLineData(ship_table.getSelectedRow()).getShipStatus().equals("I"))
                  {
                     qty_increase = qty_change;
                  }
                  else
                  {
                     qty_increase = -qty_change;
                  }
                  // If the ship qty is being increased
                  if (qty_increase > 0)
                  {
                     subr.setArg(0, order.getID());
                     subr.setArg(1, ledgerGen.getGen());
                     subr.setArg(2, ldid);
                     subr.setArg(6, qty_increase);
                     subr.setArg(7, true);
                     subr.call();
                     String avDate = subr.getArg(3);
                     // If the avDate is in the future
                     if (Integer.parseInt(avDate) > Integer.parseInt(ToolsDateTime.getHostDate()))
                     {
                        needAuth = true;
                     }
                  }
               }
               catch (Exception ex)
               {
                  LOGGER.error("Failed to complete call to subroutine OE.CHECK.AVAIL.", ex);
               }
            }
            if (needAuth)
            {
               String prompt = "Overcommit Inventory - On An Invoiced Gen";
               String upd_ok = OrderTools.isUserAuthorized(prompt, "OE.OVERCOMMIT.STOCK", this, order);
               if (upd_ok.equals(""))
               {
                  retrieveData();
                  return false;
               }
            }
            else
            {
               EDynArray warningMsg = new EDynArray("This generation has already been invoiced.");

               warningMsg.append("Do you want to continue?");

               int action_ok = EclipseOptionPane.showConfirmDialog("WarningInvoiceUpdate", this, warningMsg, getTitle(),
                     EclipseOptionPane.YES_NO_OPTION);

               if (action_ok != EclipseOptionPane.YES_OPTION)
               {
                  retrieveData();
                  return false;
               }
            }
         }

         // new_qty ends at what the other row could supply, stored in base units.
         qty_change += qty_change_effect;
         new_qty -= qty_change;
         ship_qtys.set(row + 1, "" + (new_qty * uom_qty));

         // D rows get field 10 marked "*".
         if (Tools.field(ship_ids.get(row + 1), "~", 3).equals("D"))
            ship_ids.set(row + 1, Tools.fieldStore(ship_ids.get(row + 1), '~', 10, 1, "*"));

         setACD(new_qty, new_value, 2, row);

         // For non-D rows with a location, field 14 records the previous type and location as
         // "|type|location", such as "|S|A12".
         boolean ship_id_ok = !Tools.field(ship_ids.get(row + 1), "~", 3).equals("D")
               && !Tools.field(ship_ids.get(row + 1), "~", 4).equals("");

         if (ship_id_ok)
         {
            String old_loc = Tools.field(ship_ids.get(row + 1), "~", 3) + "|"
                  + Tools.field(ship_ids.get(row + 1), "~", 4);
            old_loc = "|" + old_loc;
            String val = Tools.fieldStore(ship_ids.get(row + 1), '~', 14, 1, old_loc);
            ship_ids.set(row + 1, val);
         }

         // DTS purchase order totals must pass OE.DTS.PO.QTY.CHK, else the data is reloaded.
         if (order.isDTSPurchaseOrder())
         {
            if ( !isDTSPOQtyOk(ship_qtys))
            {
               retrieveData();
               return false;
            }
         }

         updateLine(data);
      }
      // After the change, CHK.REQ.DT may send the user to the Require Date cell.
      EDynArray checkReqDate = Tools.readControlRecord("CHK.REQ.DT");
      boolean mirrorDates = OrderTools.getMirrorShipRequireDate(order, "");
      
      if (checkReqDate != null && checkReqDate.toBoolean() && !mirrorDates)
      {
         String message = "Ship Dates have changed, edit Required Dates?";
         int ret = EclipseOptionPane.showConfirmDialog("Required Date", this, message, "Required Date",
               EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
         
         if ( ret == EclipseOptionPane.YES_OPTION)
         {
            ship_table.requestFocus();
            ship_table.selectCellAt(ship_table.getSelectedRow(), 1);
         }
      }
      else if(mirrorDates)
      {
         data.setRequireDate(data.getShipDate());
      }

      return tag_change_allowed;
   }

   /**
    * Method update the status of the selected row to the passed value
    * 
    * @param row
    *           the row within the table of the changed field
    * @param new_status
    *           the new shipstatus value
    * @return boolean indicates if the update was successful
    */
   protected boolean updateShipStatus(int row, String new_status)
   {
      // Validates a status change on one row and moves its quantity to a ship ID with the new
      // status.
      LineData data = getLineData(row);
      boolean invalid_stat = false;
      EDynArray old_ship_ids = new EDynArray(ship_ids);
      EDynArray old_ship_qtys = new EDynArray(ship_qtys);

      fieldName = "Status";

      // The bill-to entity supplies the credit hold flag used below.
      Entity bt_entity = new Entity(order.getEField(Ledger.BILL_TO_ENTITY).toString());

      try
      {
         OESubroutine check_stat = new OESubroutine(order.getID(), "OE.STATUS.CONV", 7);
         check_stat.setArg(0, order.getID());
         check_stat.setArg(1, "" + order.getGen());
         check_stat.setArg(2, new_status);
         check_stat.call();
         invalid_stat = Tools.uniBoolean(check_stat.getArg(4));
      }
      catch (SessionException e)
      {
         final String msg = "Error encountered while calling OE.STATUS.CONV.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }

      // Statuses flagged by OE.STATUS.CONV, and I, T and R, are refused with a beep, as are S in T
      // mode and P on export-only orders.
      if (invalid_stat || new_status.equals("I") || new_status.equals("T") || new_status.equals("R")
         || (new_status.equals("S") && order.getMode().equals("T"))
         || (new_status.equals("P") && order.getField(Ledger.EXPORT_ONLY).equals("1")))
      {
         Toolkit.getDefaultToolkit().beep();
         return false;
      }

      if (!invalid_stat)
      {
         // Reopening a B row of a discontinued product in S mode needs OE.PRODUCT.USE.DISCONTD
         // when OE.CHK.DEL.PROD returns a prompt.
         if (order.getMode().equals("S") && data.getShipStatus().equals("B") && !new_status.equals("B")
               && !new_status.equals("X") && isDiscontinued(data))
         {
            try
            {
               OESubroutine check_delete = new OESubroutine(order, "OE.CHK.DEL.PROD", 5);
               check_delete.setArg(0, getProduct().getID());
               check_delete.setArg(1, data.getShipGen());
               check_delete.setArg(2, data.getShipBranch());
               check_delete.call();

               String prompt = check_delete.getArg(4);
               if ( !prompt.isEmpty())
               {
                  String user = OrderTools.isUserAuthorized(prompt, "OE.PRODUCT.USE.DISCONTD", this, order);

                  if (user.equals(""))
                     return false;
               }
            }
            catch (SessionException e)
            {
               final String msg = "There was an error checking discontinued products.";
               String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
               LOGGER.error(msg, e, addlInfo);
            }
         }

         // K is always refused; the message appears only when the row was not already K.
         if (new_status.equals("K"))
         {
            if ( !data.getShipStatus().equals("K"))
            {
               String err_msg = "Use Direct Through Stock Detail screen to change status to Direct Through Stock!";
               EclipseOptionPane.showErrorMessage("DTSstatus", this, err_msg);
            }
            return false;
         }

         if (new_status.equals("X") && order.isDTSPurchaseOrder() && !order.isJMDTSPurchaseOrder())
         {
            String err_msg = "Cannot cancel a Direct Through Stock Purchase Order.\n";
            err_msg = err_msg + "Cancel the Direct Through Stock Sales Order instead.";
            EclipseOptionPane.showErrorMessage("DTSPOCancel", this, err_msg, getTitle());
            return false;
         }

         // In S mode, moving an open row to X, D or B runs checkPILs; returning a B or X row to
         // another status runs checkPILs with the quantity reversed and then checkInvFac.
         if (order.getMode().equals("S")
               && (new_status.equals("X") || new_status.equals("D") || new_status.equals("B"))
               && !data.getShipStatus().equals("D") && !data.getShipStatus().equals("X")
               && !data.getShipStatus().equals("B"))
         {
            boolean pils_ok = checkPILs();
            if ( !pils_ok)
               return false;
         }

         if (order.getMode().equals("S") && (data.getShipStatus().equals("B") || data.getShipStatus().equals("X"))
               && !new_status.equals("X") && !new_status.equals("B"))
         {
            boolean pils_ok = checkPILs(true);
            if ( !pils_ok)
               return false;

            boolean invFacOk = checkInvFac();
            if ( !invFacOk)
               return false;
         }

         // Leaving B or X runs OE.CHECK.CREDIT.RELEASE. If it refuses and value 12 of the bill-to
         // credit info is set, the change is blocked unless going to X; otherwise
         // SOE.CREDIT.RELEASE authorization is required.
         if ((data.getShipStatus().equals("B") || data.getShipStatus().equals("X"))
               && !new_status.equals("B"))
         {
            try
            {
               OESubroutine subr = new OESubroutine(order.getID(), "OE.CHECK.CREDIT.RELEASE", 7);
               subr.setArg(0, order.getID());
               subr.setArg(1, "" + order.getGen());
               subr.setArg(2, "" + order.getQSign());
               subr.call();
               boolean oe_ok = Tools.uniBoolean(subr.getArg(6));
               if ( !oe_ok)
               {
                  if (Tools.uniBoolean(bt_entity.getField(Entity.CREDIT_INFO).get(1, 12)) && !new_status.equals("X"))
                  {
                     String nooe_msg = "This customer has been placed on Credit Hold.\n \nThe order can not be processed until the credit hold is lifted.";
                     EclipseOptionPane.showErrorMessage("TotalCreditHold", this, nooe_msg);
                     return false;
                  }
                  String auth_prompt = "allow order entry";
                  String auth_key = "SOE.CREDIT.RELEASE";
                  String user = OrderTools.isUserAuthorized(auth_prompt, auth_key, this, order);
                  if (user.equals(""))
                  {
                     auth_prompt = "No order entry allowed.";
                     EclipseOptionPane.showErrorMessage("AllowOrderEntry", this, auth_prompt);
                     return false;
                  }
               }
            }
            catch (SessionException e)
            {
               final String msg = "encountered while calling OE.CHECK.CREDIT.RELEASE.";
               String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
               LOGGER.error(msg, e, addlInfo);
            }
         }

         // Reopening B, D or X rows in S mode checks OE.CHK.PROD.LIMITS; when argument 10 is set,
         // argument 8 gives the key at value 2 and the prompt at value 4.
         if (order.getMode().equals("S")
               && (data.getShipStatus().equals("B") || data.getShipStatus().equals("D") || data.getShipStatus().equals(
                  "X")) && !new_status.equals("B") && !new_status.equals("D")
               && !new_status.equals("X"))
         {
            try
            {
               OESubroutine subr = new OESubroutine(order.getID(), "OE.CHK.PROD.LIMITS", 15);
               subr.setArg(0, order.getID());
               subr.setArg(1, "" + order.getGen());
               subr.setArg(2, prod_id);
               subr.setArg(3, Integer.parseInt(open_qty_field.getID()));
               subr.setArg(4, ldid);
               subr.setArg(14, new_status);
               subr.call();
               boolean limitMsgFlag = Tools.uniBoolean(subr.getArg(10));
               if (limitMsgFlag == true)
               {
                  EDynArray prodLimitAct = new EDynArray(subr.getArg(8));
                  String key = prodLimitAct.get(1, 2).toString();
                  String detail = prodLimitAct.get(1, 4).toString();
                  boolean actionOk = !(OrderTools.isUserAuthorized(detail, key, this, order)).equals("");
                  if ( !actionOk)
                     return false;
               }
            }
            catch (SessionException e)
            {
               final String msg = "encountered while calling OE.CHK.PROD.LIMITS.";
               String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
               LOGGER.error(msg, e, addlInfo);
            }
         }

         // Status P requires a ship date equal to current_host_date from getData.
         if (new_status.equals("P") && !data.getShipDate().equals(current_host_date))
         {
            String date_error = "Shipdate must be today for a pick up now.";
            EclipseOptionPane.showErrorMessage("PickUpNowShipdate", this, date_error);
            return false;
         }

         // A zero-quantity row only has field 5 rewritten; no generation lookup or update call is
         // made.
         if (data.getShipQuantity() == 0)
         {
            EDynArray temp_id = ship_ids.get(row + 1);
            ship_ids.set(row + 1, Tools.fieldStore(temp_id, '~', 5, 1, new_status));
            return true;
         }

         // findGen locates the row's current generation from its date, branch, old status and
         // location; 0 means nothing to change.
         int change_gen = 0;

         if (!new_status.equals(""))
         {
            String ship_via = order.getField(Ledger.SHIP_VIA);
            change_gen = findGen(ship_via, data.getShipDate(), data.getShipBranch(), data.getShipStatus(), data.getLocation());
         }

         if (change_gen == 0 || data.getShipQuantity() == 0)
         {
            String ship_error = "No current ship quantity to change.";
            EclipseOptionPane.showErrorMessage("NoShipQtyToChange", this, ship_error);
            return false;
         }
         String shipType = data.getQuantityType();
         boolean isReturnTag = false;

         if ((shipType.equals("R") || shipType.equals("F") || shipType.equals("O"))
               && !Tools.field(data.getLocation(), "^", 2).isEmpty())
            isReturnTag = true;

         // T rows and return tags going to D, X or B must pass the tag break check.
         if ((shipType.equals("T") || isReturnTag)
               && (new_status.equals("D") || new_status.equals("X") || new_status.equals("B")))
         {
            tag_type = "BREAK";

            if ( !(verifyTagChangeAllowed(data, fieldName, 0, false, isReturnTag)))
               return false;
         }

         // Rows leaving D go back to type S with no location.
         if (data.getShipStatus().equals("D"))
         {
            data.setQuantityType("S");
            data.setLocation("");
         }

         if (new_status.equals("D")) // split off new gen to receive inventory
         {

            try
            {
               // JAVA.OE.CREATE.NEW.GEN returns the new generation in argument 0. If
               // changeModeToDirect fails there, OE.DEL.GEN removes it and the status change is
               // refused.
               OESubroutine create_gen = new OESubroutine(order, "JAVA.OE.CREATE.NEW.GEN", 12);

               create_gen.setArg(1, order.getID());
               create_gen.setArg(2, new_status);
               create_gen.setArg(3, data.getShipDate());
               create_gen.setArg(4, data.getShipBranch());
               create_gen.setArg(5, "" + order.getGen());

               create_gen.call();

               int new_gen = Tools.uniInt(create_gen.getArg(0));

               int orig_gen = order.getGen();
               order.setGen(new_gen);

               boolean change_ok = OrderTools.changeModeToDirect(this, order, "", 0, false);

               if ( !change_ok) // if no change to direct then delete this gen
               {
                  OESubroutine subr = new OESubroutine(order, "OE.DEL.GEN", 3);

                  subr.setArg(0, order.getID());
                  subr.setArg(1, "" + new_gen);

                  subr.call();
                  order.setGen(orig_gen);
                  return false;
               }

               // update the branch tag for the new direct gen
               OESubroutine updateDirLdid = new OESubroutine(order,"OE.CREATE.DIRECT.UPD.LDID",9, true, ldid);
               // The line is updated on the new generation and ld_array re-read; the row then
               // becomes type D with the PRODUCT_ENTITY of generation new_gen + 1 as location.
               updateDirLdid.setArg(0, ldid);
               updateDirLdid.setArg(1, order.getID());
               updateDirLdid.setArg(2, "" + new_gen);
               updateDirLdid.setArg(4, order.getQSign());
               updateDirLdid.setArg(5, "" + new_gen);
               updateDirLdid.setArg(6, "" + new_gen);
               updateDirLdid.call();

               LedgerDetail led_det = LedgerDetail.readLedgerDetail(order.getID(), ldid);
               ld_array.setRec(led_det.getLDArray()); // get array with changes from subroutine

               int y_gen = new_gen + 1;
               data.setLocation(order.getField(Ledger.PRODUCT_ENTITY, y_gen));
               data.setQuantityType("D");
               order.setGen(orig_gen);
            }
            catch (SessionException e)
            {
               final String msg = "Error encountered while calling OE.CREATE.NEW.GEN.";
               String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
               LOGGER.error(msg, e, addlInfo);
            }
         }

         // B rows go back to type S with no location.
         if (new_status.equals("B"))
         {
            data.setQuantityType("S");
            data.setLocation("");
         }

         // Cancelling adds a comment with the order's ship date and clears the location.
         if (new_status.equals("X"))
         {
            String order_comment = "Canceled open shipdate : "
                  + ToolsDateTime.convertEclipseDate(order.getField(Ledger.SHIP_DATE));

            OrderTools.addComment(order, order_comment, "" + order.getGen());
            data.setLocation("");
         }

         // The old row is zeroed before insertLine adds the quantity under the new status.
         ship_qtys.set(row + 1, "0");

         if (!(checkBidPriceExpiredAllowed(old_ship_ids, old_ship_qtys)))
            return false;

         long internal_date = Tools.uniLong(data.getShipDate());
         String new_date = data.getShipDate();

         // A blank answer to the date prompt cancels the change.
         if (internal_date > 99999) // actual mm/dd/yy date - must be ship date field
         {
            String prompt = "Enter a valid shipdate";
            DateInput ship_date_input = new DateInput("");
            ship_date_input.setPreferredWidth(10);
            EDynArray date_value = EclipseOptionPane.showInputDialog("ValidShipdate", this, prompt, ship_date_input,
                  "Line Item Scheduling");

            new_date = (date_value.get(1, 1, 1)).toString();
            if (new_date.equals(""))
               return false;
         }

         String tagId = "";
         if (data.getTagOrderID() != null)
         {
            tagId = Tools.field(data.getTagOrderID(), ".", 1);
         }
         if (tagId.indexOf('^') >= 0)
         {
            tagId = Tools.field(tagId, "^", 2);
         }

         // ACD type 3 is a status change.
         setACD(data.getShipQuantity(), new_status, 3, row);

         insertLine(data, new_date, data.getShipBranch(), data.getQuantityType(), data.getLocation(), new_status,
               data.getShipInvoice(), data.getRequireDate(), data.getShipQuantity());
      }
      return true;
   }
    /**
     * Row number of the last insertLine target, sent as argument 23 of the line update and then
     * cleared.
     */
    protected String cur_line = "";

    /**
     * Besides product STATUS "4", a branch STOCK value starting with D from
     * JAVA.PROD.MAINT.LOAD.PRD counts; a failed load is logged and counts as not discontinued.
     */
    protected boolean isDiscontinued(LineData data) {
        // code to check if product is discontinued
        if (getProduct().getField(Product.STATUS).equals("4")) { // Discontinued status
            return true;
        }

        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROD.MAINT.LOAD.PRD", 6);
            subr.setArg(0, prod_id);
            subr.call();
            EDynArray prodData = new EDynArray(subr.getArg(2));
            ProductBranch product_br = new ProductBranch(prod_id, prodData);
            String br = data.getShipBranch();
            String status = product_br.getField(br, ProductBranch.STOCK).toString();
            if (status.startsWith("D")) {
                return true;
            }
        } catch (Exception ex) {
        	LOGGER.error("Failed to load product data", ex);
        }

        return false;
    }

    /**
     * Updates the ship branch
     */
    protected boolean updateShipBranch(int row, String new_branch) {

        // Moves a row to another branch. Invoiced sales and received purchase orders refuse;
        // purchase orders check drop points and sales orders with cuts the cut branch.
        // Zero-quantity rows only rewrite field 2; others pass branch and package checks and tag
        // breaking, then are reinserted under the new branch.
        update_ship_branch = new_branch; // Save the user entered ship branch
        String mode = order.getMode();
        String status = order.getField(Ledger.ORDER_STATUS);

        fieldName = "ShipBranch";

        // If this is a Purchase order and it has been received or
        //    its a sales order and if it has been invoiced, no changes allowed.
        if ((mode.equals("S") && status.equals("I"))
            || (mode.equals("P") && status.equals("I"))) {
            String branch_error;

            if (mode.equals("P")) {
                branch_error = "Purchase order has been received, no changes allowed.";
            } else {
                branch_error = "Sales order has been invoiced, no changes allowed.";
            }

            EclipseOptionPane.showErrorMessage("ProcessedOrderWarn", this, branch_error);

            return false;
        }

        // The row is read again afterwards because verifyDropPointAllowed may change it.
        LineData data = getLineData(row);

        // If a purchase order, it can have a drop point. Since the drop point is dependent on the ship branch,
        // verify drop point and if it's ok, continue with ship branch change. If not ok, then return false.
        if (mode.equals("P")) {
             if (!verifyDropPointAllowed(data)) {
                return false;
            }
        }

        // Reload the data in case the verifyDropPointAllowed changed it.
        data = getLineData(row);

        if (this.order.getMode().equals("S")) {
          int cutNum = 0;
          // A positive CUT_NUM in S mode requires the new branch to pass OrderTools.checkCutBranch
          // for the row's generation.
          cutNum = this.ld_array.getEField(LedgerDetail.CUT_NUM).toInt() + cutNum;	      
          if (cutNum > 0) {
            if (!OrderTools.checkCutBranch(this, this.order, new_branch, data.getShipGen()+"")) { 
                return false;
            }	      
          }
        }

        if (data.getShipQuantity() == 0) {
            data.setShipBranch(new_branch);
            EDynArray temp_id = ship_ids.get(row + 1);
            ship_ids.set(row + 1, Tools.fieldStore(temp_id, '~', 2, 1, new_branch));
            return true;
        }

        // Sixth, check if ship branch for oe2 mod is proper
        if (!verifyShipBranch(new_branch)) {
            // If we get here, the user didn't
            // have permission
            return false;
        }

        // Seventh, check if the quantity associated with the line item is valid. Taking package quantity and minimum quantity into consideration.
        long minimum_pack = Tools.uniLong(prd_br.get(1));
        // Package check as in updateShipQty, using the row's stored quantity.
        long test_ship = data.getShipQuantity() * uom_qty;

        authorized_pack = false;

        // If minimum order qty is less then 1 or if a purchase order don't
        // do this test. If quantity entered wasn't divisible by pack_qty
        // do this test.
        if ((mode.equals("S") && minimum_pack > 1)
                && (test_ship % minimum_pack != 0)) {
            String prompt = "Ship below the minimum package quantity of "
                + (minimum_pack / pack_qty) + pack_alpha;
            String user = OrderTools.isUserAuthorized(prompt,
                    "SOE.PACKAGE.QTY", this, order);

            if (user.equals("")) {
                return false;
            }

            authorized_pack = true;
        }

        String shipType = data.getQuantityType();
        // Any tag check below breaks the tag.
        tag_type = "BREAK";
		boolean isReturnTag = false;
		// Return type lines carrying a tag in the location also
		//   need verifyTagChangeAllowed when the ship branch changes.
		if ((shipType.equals("R")) || (shipType.equals("F")) ||
			(shipType.equals("O"))) {
   			if (!(Tools.field(data.getLocation(), "^", 2).isEmpty())) {
   				isReturnTag = true;
   			}
		}
        // Non-tag rows pass straight through; tag rows need verifyTagChangeAllowed. T and P rows
        // become S with no location, and return-tag rows keep their type but lose the location.
        if (!(shipType.equals("T") || isReturnTag)
                || verifyTagChangeAllowed(data, fieldName, 0, false, isReturnTag)) {
            ship_qtys.set(row + 1, "0");
            if (shipType.equals("T")) {
                data.setQuantityType("S");
                data.setLocation("");
            } else if (shipType.equals("P")) {
                data.setQuantityType("S");
                data.setLocation("");
            } else if (isReturnTag) {
                data.setLocation("");
            }
            // The order switches to the row's generation while the row is reinserted and updated.
            int sv_gen = order.getGen();

            order.setGen(data.getShipGen());

            String shipDate = data.getShipDate();
			EDynArray shipViaAdvDeliv = new EDynArray();
			int leadTime = -1;
			String consumingBr = order.getField(Ledger.SHIP_BRANCH);
			// Advance delivery is looked up for the new branch, ship-to, ship via and consuming
			// ship branch; when found, the ship date becomes the one getAdvShipDate gives for that
			// ship via.
			int i_branch = OrderTools.locateAdvDelivInTerritory(new_branch,
					order.getField(Ledger.SHIP_TO_ENTITY),
					order.getField(Ledger.SHIP_VIA), order.getMode(),
					order.getOrderStatus(), true, // valid entry parameter
					shipViaAdvDeliv, 0, // arr_id_pos
					order, true, null, leadTime, // leadTime
					true,
					consumingBr);
			boolean isAdvDeliv = i_branch > -1;
			String shipVia = "";
            if (isAdvDeliv) {
				shipVia = shipViaAdvDeliv.get(1).toString();
				Date newDate = OrderTools.getAdvShipDate(new_branch,
						shipVia, 0, null, leadTime, true,
						consumingBr);
				shipDate = ToolsDateTime.convertDateJavaToEclipse(newDate);
			}

            insertLine(data, shipDate, new_branch, data.getQuantityType(),
                    data.getLocation(), data.getShipStatus(),
                    data.getShipInvoice(), data.getRequireDate(),
                    data.getShipQuantity());

            order.setGen(sv_gen);
            // For cut lines, update the schedule related items and show the cut entry.
            if( (ledgerGen != null) &&(this.ld_array.getEField(LedgerDetail.CUT_NUM).toInt()>0))
			{
        		OrderTools.updateScheduleRelatedItem(this, order, ldid,tagAlongData);
				ProductCutEntry entry = new ProductCutEntry(ledgerGen, ldid, true);
				EclipseWindowController.showDialog(this, entry, true, true);
		        retrieveData();
			}
            return true;
        }

        // Reached only when the tag check refused.
        return false;
    }

    /**
     * Asks for a location using a lookup forced to type L; returns the first value of the answer,
     * empty when cancelled.
     */
    private String showLocationRequired() {
    	String location = "";
		String message = new String(
				"<html>Location Required for Disp<font color=red><b>L</b></font>ay Material. Please Enter Location<html>");
        InputField field = new InputField("location", createLocationValidation("L"), -1, true);
        
        field.setPreferredWidth(15);
        
        EDynArray e = EclipseOptionPane.showInputDialog("f1", this, message, field, "Display Material Location");
        
        location = e.toString(1, 1, 1);
        return location;
    }

    /**
     * Change the quantity type of the product.
     */
    protected boolean updateQtyType(int row, String new_type) {
        // Consignment orders may not have the type changed.
        if (order.getField(Ledger.CONSIGN_FLAG).equals("R")
                && !new_type.equals("S")) {
            String error = new String("Cannot change the type of a consignment order.");

            EclipseOptionPane.showErrorMessage("ConsignmentTypeWarn", this, error);

            return false;
        }

        // Refusals after the consignment rule: an unchanged type, a failed tag check, or type L
        // without a valid location. Zero-quantity rows only rewrite field 3; others are zeroed and
        // reinserted under the new type.
        LineData data = getLineData(row);
        fieldName = "QtyType";

        if (new_type.equals(data.quantityType)) { // quantity type has not changed
            return false;
        }

        if (data.getShipQuantity() == 0) {
            data.setQuantityType(new_type);
            EDynArray temp_id = ship_ids.get(row + 1);
            ship_ids.set(row + 1, Tools.fieldStore(temp_id, '~', 3, 1, new_type));
            return true;
        }

        // The product is loaded on demand for the kit test.
        if (this.product == null) {
        	getProduct();
        }

        // Warn when the line of an invoiced order is a kit.
        if (ld_array != null && this.product != null
                && order.getField(Ledger.ORDER_STATUS).equals("I") && isKitItem()) {

			String message = new String(
					"This item is a kit! Please use Split Location Menu Item to edit Quantity Types on Components.");

			EclipseOptionPane
					.showMessageDialog(
							"KitQtyTypeWarn",
							this, message);
        }

        String shipType = data.getQuantityType();
        boolean isReturnTag = false;
    	if ((shipType.equals("R")) || (shipType.equals("F")) ||
    		(shipType.equals("O"))) {

   			if (!(Tools.field(data.getLocation(), "^", 2).isEmpty())) {
   				isReturnTag = true;
   			}
    	}	
    	// sometimes new type equals goods(S) while shipType equals TAG originally so we still want to verify
        if (shipType.equals("T") || isReturnTag) {
            tag_type = "BREAK";

            if (!verifyTagChangeAllowed(data, fieldName, 0, false, isReturnTag)) {
                return false;
            }
        }

        // P and T rows changing to anything but S lose their location.
        if ((data.getQuantityType().equals("P") || data.getQuantityType().equals("T"))
                && !new_type.equals("S")) {
            data.setLocation("");
        }

        // Type L in S or W mode, or in T mode outside generation 1, needs a location checked
        // against the product-location file; a "type~location" answer keeps only the location.
        if (new_type.equals("L")
            && (order.getMode().equals("S") || order.getMode().equals("W") || (order
                    .getMode().equals("T") && order.getGen() != 1))) {
            data.setLocation("");

            String loc = showLocationRequired();
            if (loc.equals("")) {
            	return false;
            }
            if (loc.contains("~")) {
            	loc = Tools.field(loc, Character.valueOf('~'), 2);
            }

            boolean ok2 = checkProductLocation(loc, "" + data.getShipQuantity(), prod_id, data.getShipBranch(), false);

            if (!ok2) {
                return false;
            } else {
                data.setLocation(loc);
            }
        }

        String tagId = Tools.field(data.getTagOrderID(), ".", 1);
        if (tagId.indexOf('^') >= 0) {
        	tagId = Tools.field(tagId, "^", 2);
        }

        // S keeps only the location before '^', dropping any order reference, and clears it
        // entirely when coming from P; R, F and O start with no location.
        if (new_type.equals("S")) {
            data.setLocation(Tools.field(data.getLocation(), "^", 1));

            // Clear out Display material location
            if (shipType.equals("P")) {
            	data.setLocation("");
            }
            
        } else if (new_type.equals("R") || new_type.equals("F") ||
        		   new_type.equals("O")) {
            data.setLocation("");
        }

        ship_qtys.set(row + 1, "0");

        insertLine(data, data.getShipDate(), data.getShipBranch(), new_type,
                data.getLocation(), data.getShipStatus(),
                data.getShipInvoice(), data.getRequireDate(),
                data.getShipQuantity());

        return true;
    }

    /**
     * Turns rows of strings into a dynamic array, row i becoming attribute i+1 with one value per
     * column; used for dialog headings of titles, widths and alignments.
     */
    private EDynArray convertArray(String[][] array) {
        EDynArray dyna = new EDynArray();

        for (int i = 0; i < array.length; i++) {
            EDynArray e = new EDynArray();

            for (int j = 0; j < array[i].length; j++) {
                e.set(1, -1, array[i][j]);
            }

            dyna.set((i + 1), e);
        }

        return dyna;
    }

    /**
     * Verifies what the user entered is found within the product-location file
     * @param putway_check - check if enforced putaway is on
     */
    protected boolean checkProductLocation(String location, String qty, String pn, String br, boolean putway_check) {
    	// PRD.LOCATION.DB.CHECK returns an ok flag in argument 5 and a message in argument 6; any
    	// message makes the check fail and is shown.
    	boolean ok = true;
		EclipseSubroutine sub = new EclipseSubroutine("PRD.LOCATION.DB.CHECK", 7);
		sub.setArg(0, location);
		sub.setArg(1, br);
		sub.setArg(2, pn);
		sub.setArg(3, qty);
		sub.setArg(4, putway_check);

		try {
			sub.call();
			ok = Tools.uniBoolean(sub.getArg(5));
			String err_msg = sub.getArg(6);
			if(!err_msg.equals(""))
			{
				ok = false;
				EclipseOptionPane.showErrorMessage("f2", this, err_msg);
			}
		} catch (Exception e) {
			String msg = "Unable to check product location";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
    		LOGGER.error(msg, e, addlInfo);
		}

		return ok;
	}

    protected boolean updateLocation(int row, String new_loc) {

    	// Accepts a plain location or "type~location" from the lookup; the type part then
    	// overrides the row's stock type for the search.
    	String newType = "";
    	if (new_loc.indexOf('~') > 0) {
    		newType = Tools.field(new_loc, "~", 1);
    		new_loc = Tools.field(new_loc, "~", 2);
    	}

        // Decimals in the location are replaced by dashes.
		new_loc = new_loc.replace('.', '-');
        LineData data = getLineData(row);
        String stock_type;
        // Used to differentiate between actual and display material locations within the PRD.LOCATION.STK.GET Subroutine.
        
        if (!newType.equals("")) {
        	stock_type = newType;
        } else {
        	stock_type = getStockType(data.getQuantityType(), data.getShipQuantity());
        }
        
        // Users with PRD.LOCATION.MAINT above 1 may pick NEW to use a location not in the list.
        int level = Authorization.getLevel("PRD.LOCATION.MAINT");
        
        // noLcheck is false in S mode and in T mode generation 1; there, L rows need a location
        // even when blank.
        boolean noLcheck = !order.getMode().equals("S") &&
                (!order.getMode().equals("T") || order.getGen() != 1);

        try {
            // The lookup runs for any non-empty location and for blank L rows where L is enforced;
            // any other blank location goes straight to reinsertion.
            if (!new_loc.equals("") ||
            	data.getQuantityType().equals("L") && !noLcheck) {
            	
            	String ordInfo = order.getID() + "~" +
        	                     ldid + "~" + original_gid;
                EclipseSubroutine subr = new EclipseSubroutine("PRD.LOCATION.STK.GET", 8);
                subr.setArg(1, prod_id); // Product ID
                subr.setArg(2, data.getShipBranch()); // Branch
                subr.setArg(3, stock_type); // Quantity Type
                subr.setArg(7, ordInfo); // Current Product Info
                
                subr.call();
                
                EDynArray loc_list = new EDynArray(subr.getArg(0));
                EDynArray loc_info = new EDynArray(subr.getArg(5));
                EDynArray locData = new EDynArray();
                int dcnt = Tools.dcount(loc_info, '\u00fd');
                int i;
                // locData pairs each known location as type~location, the form of nloc, so a typed
                // location of the right type is found directly, such as "S~A12".
                for(i=1;i <= dcnt;i++) {
                	locData.set(1, i, loc_list.get(2, i).toString()+"~"+loc_list.get(1, i).toString());
                }
                
                String nloc = stock_type+"~"+new_loc;
                int loc_pos = Tools.locate(nloc, locData, 1, 0);
                if(loc_pos < 0) {
                    //need to present user the table menu dialog to select a current location
                    //each table dialog needs a column for the right columns data
                    //--Next need to present user list with NEW and then a list of the current
                    //--locations
                    String[][] h = { { "Type", "Location", "Quantity", "Lot/Serial#" },
                    				 { "6", "20", "8", "20" },
                    				 { "Left", "Left", "Right", "Left" } };
                    EDynArray heading = convertArray(h);
                    EDynArray sel_list = new EDynArray(loc_info.toString());
                    // Use auth level to determine if user can create new location
                    if (level > 1) {
                    	sel_list.insert(1, 1, "NEW");
                    }
                    //present user with list of locations here
                    MenuTableDialog mtd = MenuTableDialog.create(this, "Line Item Scheduling", heading, sel_list, loc_list);                   
                    mtd.showDialog();
                    if (mtd.getSelectedRow() < 0) {
                    	return false;
                    }
                    String sel_loc = sel_list.get(1, mtd.getSelectedRow()+1).toString();
                    mtd = null;
                    String lot_control = prd_control_type;
                    // NEW for a lot-controlled (L) product without a lot part first validates the
                    // location through PRD.LOCATION.CHECK, then takes a location with lot from
                    // OEScheduleNewLotLocation.
                    if (sel_loc.equals("NEW") && lot_control.equals("L") && Tools.field(new_loc, "|", 2).equals("")) {
                    	subr = new EclipseSubroutine("PRD.LOCATION.CHECK", 3);
                    	subr.setArg(0, new_loc);
                    	subr.setArg(1, data.getShipBranch());
                    	subr.call();
                    	boolean ok = Tools.uniBoolean(subr.getArg(2));
                    	if(!ok)
                    	{
                            String error = new String("Invalid location entered.");

                            EclipseOptionPane.showErrorMessage("InvalidLocationEntered", this, error);

                            return false;  
                    	}
                    	new_loc = EclipseWindowController.showDialog(this,  new OEScheduleNewLotLocation(), true);
                    	new_loc = new_loc.replace('.', '-');
                    }
                    
                    // A listed pick replaces the typed location with that row's upper-case
                    // location; the row takes the location's type unless the order is consignment
                    // R with a non-negative quantity.
                    if (!sel_loc.equals("NEW")) {
                    	loc_pos = Tools.locate(sel_loc, loc_info, 1, 0);
                        if (loc_pos > 0) {
                        	new_loc = loc_list.get(1, loc_pos).toString().toUpperCase();
                        }
                        // Set ship Quantity type to same type entered location list
                        String loc_type = loc_list.get(2, loc_pos).toString();
                        
                        if (!loc_type.equals(data.getQuantityType())) {
	                        if (data.getShipQuantity() < 0     // if returning goods (RETURNED goods have negative ship quantity)
                                	|| !order.getField(Ledger.CONSIGN_FLAG).equals("R")) // if not consignment
	                        	data.setQuantityType(loc_type);
                		}
 
                    }
                    else if( data.getQuantityType().equals("L") && !noLcheck) {
                		// For enforced L rows, NEW is not an actual location and is refused.
                		EclipseOptionPane.showErrorMessage("f11", this, "<html>Actual Location required for Disp<font color=red>L</font>ay Material");
            			return false; 
                    }
                } else {
                    // Set ship Quantity type to same type entered location list
                    String loc_type = loc_list.get(2, loc_pos).toString();
                    if (!loc_type.equals(data.getQuantityType())) {
                        if (data.getShipQuantity() < 0     // if returning goods (RETURNED goods have negative ship quantity)
                            	|| !order.getField(Ledger.CONSIGN_FLAG).equals("R")) // if not consignment
                    		data.setQuantityType(loc_type);
            		}

                }

	            // Only the part before '|' is checked against the product-location file.
	            boolean ok = checkProductLocation(Tools.field(new_loc, "|", 1),"" + data.getShipQuantity(), prod_id, data.getShipBranch(), false);
	            if (!ok)
	            {
	            	return false;
	            }
            }

            // The old row is zeroed and reinserted with the new location.
            ship_qtys.set(row + 1, "0");
            insertLine(data, data.getShipDate(), data.getShipBranch(),
            		data.getQuantityType(), new_loc, data.getShipStatus(), 
                    data.getShipInvoice(), data.getRequireDate(), data.getShipQuantity());

            return true;
        } catch (SessionException e) {
        	String msg = new String("Error encountered while calling PRD.LOCATION.CHECK.");
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
    		LOGGER.error(msg, e, addlInfo);
            return false;
        }
    }

    /**
     * OE.BID.QTY.REDUCED compares the saved and current ship arrays. If a bid quantity was
     * reduced, the user picks abort, expired pricing and costing (SOE.BID.APPRV.EXPIRED) or
     * expired costing (SOE.BID.APPRV.EXP.COST).
     */
    protected boolean checkBidPriceExpiredAllowed(EDynArray old_ship_ids, EDynArray old_ship_qtys) {
        boolean bid_qty_red = false;

        // bid item, check to see if the request quantity was reduced

        try {
            OESubroutine subr = new OESubroutine(order.getID(),
                    "OE.BID.QTY.REDUCED", 8);
            subr.setArg(0, order.getID());
            subr.setArg(1, Integer.toString(order.getGen()));
            subr.setArg(3, old_ship_ids.lowerString(1));
            subr.setArg(4, old_ship_qtys.lowerString(1));
            subr.setArg(5, ship_ids.lowerString(1));
            subr.setArg(6, ship_qtys.lowerString(1));
            subr.call();
            bid_qty_red = Tools.uniBoolean(subr.getArg(7));
        } catch (Exception e) {
          	String msg = new String("Error encountered while calling OE.BID.QTY.REDUCED.");
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
    		LOGGER.error(msg, e, addlInfo);
        }

        if (!bid_qty_red) {
            return true;
        }

        EDynArray ids = new EDynArray();
        EDynArray disp = new EDynArray();
        ids.set(1, 1, "1");
        disp.set(1, 1, "Abort Operation");
        ids.set(1, 2, "2");
        disp.set(1, 2, "Authorize Use of Expired Pricing and Costing");
        ids.set(1, 3, "3");
        disp.set(1, 3, "Authorize Use of Expired Costing");

        MenuTableDialog dlg = new MenuTableDialog(this,
                "Expired Pricing", disp, ids);
        dlg.showDialog();

        String id = dlg.getSelectedID();
        
        // Closing the dialog without a pick counts as abort.
        if (id.equals("")) { // Default to abort
            id = "1";
        }

        switch (Tools.uniInt(id)) {
        // Abort and failed authorizations restore the saved arrays before returning false.
        case 1:
            ship_ids = new EDynArray(old_ship_ids);
            ship_qtys = new EDynArray(old_ship_qtys);
            return false;

        case 2:
        	String prompt = "Use Expired Pricing/Costing";
        	String key = "SOE.BID.APPRV.EXPIRED";
        	String user = OrderTools.isUserAuthorized(prompt, key, getDialogParent(), order);
            if (user.equals("")) {
                ship_ids = new EDynArray(old_ship_ids);
                ship_qtys = new EDynArray(old_ship_qtys);
                return false;
            }
            break;
        case 3:
        	prompt = "Use Expired Costing";
        	key = "SOE.BID.APPRV.EXP.COST";
        	user = OrderTools.isUserAuthorized(prompt, key, getDialogParent(), order);
            if (user.equals("")) {
                ship_ids = new EDynArray(old_ship_ids);
                ship_qtys = new EDynArray(old_ship_qtys);
                return false;
            }
            // Expired costing makes the next quantity or status change reprice its generation.
            this.repriceKeepCost = true;
            break;
        }
        return true;

    }

    protected boolean isDTSPOQtyOk(EDynArray newShipQtys) {
        // make sure the total quantity on the drop-to-ship purchase orders
        // doesn't exceed the drop-to-ship order quantity
        String qtyErrMsg = "";

        // A message in argument 5 refuses the change and is shown.
        try {
            OESubroutine subr = new OESubroutine(order.getID(),
                    "OE.DTS.PO.QTY.CHK", 8);
            subr.setArg(0, order.getID());
            subr.setArg(2, ldid);
            subr.setArg(3, ship_ids.lowerString(1));
            subr.setArg(4, newShipQtys.lowerString(1));
            subr.call();
            qtyErrMsg = subr.getArg(5);
        } catch (Exception e) {
        	
           	String msg = new String("Error encountered while calling OE.DTS.PO.QTY.CHK.");
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
    		LOGGER.error(msg, e, addlInfo);        	
        }

        if (!qtyErrMsg.equals("")) {
            EclipseOptionPane.showErrorMessage("NoDTSPOQtyReduce", this, qtyErrMsg);
            return false;
        }
        return true;
    }

    
    /**
     * Adds new_qty to the row for a ship ID built from the given values, with an empty generation
     * field, inserting the ID with quantity 0 when it is missing, then saves through updateLine.
     * The date is padded with '0' to six characters first.
     */
    protected void insertLine(LineData data, String new_date, String new_branch,
            String new_type, String new_location, String new_status,
            String new_invoice, String new_req_date, long new_qty) {
        new_date = Tools.padRight(new_date, '0', 6);

        String new_ship_id = new_date + "~" + new_branch + "~"
                + new_type + "~" + new_location + "~"
                + new_status + "~" + new_invoice + "~"
                + "~" + new_req_date;

        // Searched with "AL" ordering; a negative result is used as the insert position.
        int line = Tools.locate(new_ship_id, ship_ids, 0, "AL");

        if (line < 0) // Insert if new ship date isn't found in lines
        {
            line *= -1;

            ship_ids.insert(line, new_ship_id);
            ship_qtys.insert(line, "0");
        }

        cur_line = Integer.toString(line);

        // While expired costing is in effect, the target ship ID is kept for the reprice lookup.
        if (this.repriceKeepCost) {
        	this.repriceShipId = new_ship_id;
        }

        // Update quantity on this ship date.
        long old_qty = Tools.uniLong(ship_qtys.get(line));

        // Adding rather than replacing merges the quantity into a row that already had this ID.
        ship_qtys.set(line, (old_qty + new_qty) + "");

        updateLine(data);
        
    }
	/**
	 * Product record from getData argument 11; getProduct builds the Product from it and getData
	 * reads its status at value 3.
	 */
	protected EDynArray prd_array;
	/**
	 * Row sent as argument 25 of the line update: the row that increases in a quantity move.
	 * Cleared after each update.
	 */
	protected int chk_avail_row;
	/**
	 * new_pil, dir_pil and crd_pil come from getData arguments 25 to 27 and let checkPILs skip the
	 * check for new items, direct cases and credits.
	 */
	protected boolean new_pil;				
	protected boolean dir_pil;				
	protected boolean crd_pil;				
	/**
	 * Moves the opposite of qty_change (UMs) into another editable row and returns what it moved,
	 * 0 when refused. The absorbing row gives up at most what it holds.
	 */
	protected long adjustLineQty(LineData lineData, int current_row, long qty_change, EDynArray oldShipmentIds) {
		int ct = ship_table.getRowCount();
		int data_line = 0;
		EDynArray data = new EDynArray();
		EDynArray ids = new EDynArray();
		boolean skipBreakReason = false;		
		fieldName = "ShipQty";
		tag_type = "SCHED";					
		for (int ln=0; ln<ct; ln++) {
			if (ln != current_row) {
				LineData row_data = getLineData(ln);
				if (row_data.getChangeAllowed()) {
					data_line++;
					ids.set(1, data_line, ""+ln);
					// Columns 0 to 8 of each candidate are copied for the selection dialog.
					data.set(1, data_line, 1, ship_table.getDisplayValueAt(ln, 0));
					data.set(1, data_line, 2, ship_table.getIDValueAt(ln,  2));
					data.set(1, data_line, 3, ship_table.getIDValueAt(ln,  3));
					data.set(1, data_line, 4, ship_table.getDisplayValueAt(ln,  4));
					data.set(1, data_line, 5, ship_table.getIDValueAt(ln,  5));
					data.set(1, data_line, 6, ship_table.getIDValueAt(ln,  6));
					data.set(1, data_line, 7, ship_table.getIDValueAt(ln,  7));
					data.set(1, data_line, 8, ship_table.getIDValueAt(ln,  8));
				}
			}
		}
		long effected_change = 0;
		String title;
		// A positive change means another row must decrease, shown in the title as "decrease by
		// 2".
		if (qty_change < 0) {
			title = "increase by ";
		} else {
			title = "decrease by ";
		}
		title = title + Math.abs(qty_change);
		int selected_row = selectLineToChange(current_row, ids, data, title);
		if (selected_row >= 0) {
			change_row = Tools.uniInt(ids.get(1,selected_row+1));
			long row_qty = Tools.uniLong(ship_qtys.get(change_row+1)) / uom_qty;
			long order_qty = Tools.uniLong(order_qty_label.getText());			
			// +1 for a normal order, -1 for a credit
			int qty_sign = (int) (order_qty / Math.abs(order_qty));
			if (row_qty * qty_sign > qty_change * qty_sign) {
				effected_change = qty_change * -1;
				row_qty = row_qty + effected_change;
			} else {
				effected_change = row_qty * -1;
				row_qty = 0;
			}
			if (order.isDTSShipment() || order.isDTSPurchaseOrder()) {		
				EDynArray ship_id = ship_ids.get(change_row+1);
				String nstat = Tools.field(ship_id, "~", 5);
				if (effected_change < 0 && nstat.equals("X")) {
					EclipseOptionPane.showErrorMessage("NoDecreaseQtyShipment", this, "Cannot decrease cancelled DTS shipment quantity.");
					effected_change = 0;
					return 0;
				}
			}
			// chk_avail_row marks the row that grows: the absorbing row on an increase, the edited
			// row on a decrease.
			if (title.startsWith("i")) {
				chk_avail_row = change_row+1;
			} else {
				chk_avail_row = current_row+1;
			}
			long minimum_pack = Tools.uniLong(prd_br.get(1));
			long test_ship = row_qty * uom_qty;
			if (order.getMode().equals("S")) {
				if (!authorized_pack && minimum_pack > 1 && (test_ship % minimum_pack) != 0) {
					String prompt = "Ship below the minimum package quantity of " + (minimum_pack / pack_qty) + pack_alpha;
					String user = OrderTools.isUserAuthorized(prompt, "SOE.PACKAGE.QTY", this, order);
					if (user.equals("")) {
						effected_change = 0;
					} else {
						authorized_pack = true;
					}
				}
			}
			EDynArray ship_id = ship_ids.get(change_row+1);
			EDynArray oldShipId = ship_ids.get(current_row+1);
			boolean qty_change_allowed = true;
			// Moving between two T rows with the same tag location needs no broken-tag reason.
			String fmTagId = Tools.field(Tools.field(oldShipId, "~", 4), "^", 2);
			fmTagId = Tools.field(fmTagId, ".", 1);
			String toid = Tools.field(ship_id, "~", 4);
			String newTgId = Tools.field(toid, "^", 2);
			newTgId = Tools.field(newTgId, ".", 1);
			String fromTType = Tools.field(oldShipId, "~", 3);
			String toTType = Tools.field(ship_id, "~", 3);
			String fromTLoc = Tools.field(oldShipId, "~", 4);
			String toTLoc = Tools.field(ship_id, "~", 4);
			if (fromTType.equals("T") && toTType.equals("T") && toTLoc.equals(fromTLoc)) {
					skipBreakReason = true;
				}			
			// Return tags on either row lock the move.
			boolean lockReturnTag = false;
			if ((fromTType.equals("R") || fromTType.equals("F") || fromTType.equals("O")) && !Tools.field(fromTLoc, "^", 2).isEmpty()) {
				lockReturnTag = true;
			} 
			if ((toTType.equals("R") || toTType.equals("F") || toTType.equals("O")) && !Tools.field(toTLoc, "^", 2).isEmpty()) {
				lockReturnTag = true;
			}
			if (lockReturnTag) {			
				String rMsg = "The Return Tag must be broken first to be able to change these ship quantities";
				EclipseOptionPane.showErrorMessage("NoChangeReturnTag", this,rMsg);
				effected_change = 0;
				return 0;
			}
			// A T absorbing row, or one tagged in field 8 with the tag in field 9, is checked for
			// its new quantity; an existing D row needs OrderTools.isDirectEditable for the
			// generation in field 7.
			if (Tools.field(ship_id, "~", 3).equals("T")) {
				lineData.setTagOrderID(Tools.field(ship_id, "~", 4));
				tag_type = "BREAK";							
				qty_change_allowed = verifyTagChangeAllowed(lineData, fieldName, row_qty, skipBreakReason, false);
				tag_type = "SCHED";							
			} else if (Tools.field(ship_id, "~", 8).equals("T")) {
				lineData.setTagOrderID(Tools.field(ship_id, "~", 9));
				qty_change_allowed = verifyTagChangeAllowed(lineData, fieldName, row_qty, skipBreakReason, false);
			} else if (Tools.field(ship_id, "~", 3).equals("D") && !order.isNewItem()) {
				int dir_gen = Tools.uniInt(Tools.field(ship_id, "~", 7));
				if (dir_gen > 0) {
					qty_change_allowed = OrderTools.isDirectEditable(this,  order,  dir_gen);
				}
			}
			if (qty_change_allowed) {					
				// The absorbing row is stored in base units.
				ship_qtys.set(change_row+1, ""+(row_qty * uom_qty));
				lineData.setShipQuantity(ship_qtys.get(change_row+1).toLong());
				if (Tools.field(ship_id, "~", 3).equals("D")) {		
					ship_id = new EDynArray(Tools.fieldStore(ship_id, '~', 10, 1, "*"));
				}
				// Saved tag data moves onto this row when it is a T row or its quantity equals the
				// saved surplus; the surplus shrinks by what the row took.
				if (sv_tag_diff != 0) {				
					String stype = Tools.field(ship_id, "~", 3);
					if (stype.equals("T") || !stype.equals("T") && lineData.getShipQuantity() == sv_tag_diff) {
						ship_id = new EDynArray(Tools.fieldStore(ship_id, '~', 3, 1, sv_ship_type));
						ship_id = new EDynArray(Tools.fieldStore(ship_id, '~', 4, 1, sv_tag_location));
						ship_ids.set(change_row + 1, ship_id);
						sv_tag_diff -=  ship_qtys.toLong(change_row + 1);
					}
				}
			} else {
				effected_change = 0;
			}
		}
		return effected_change;
	}
	protected int selectLineToChange(int current_row, EDynArray ids, EDynArray data, String title) {
		// One candidate is chosen without asking. Otherwise the first candidate other than the
		// edited row holding the whole order quantity is chosen, else the user picks. Returns an
		// index into ids.
		int select_count = ids.dcount(1);
		if (select_count == 1) {
			return 0;
		} else {
			// Order quantity in base units, the unit of ship_qtys.
			long order_qty = Tools.uniLong(order_qty_label.getText()) * uom_qty;	
			for (int select_row=1; select_row<=select_count; select_row++) {
				int table_row = Tools.uniInt(ids.get(1,select_row));
				long sel_qty = Tools.uniLong(ship_qtys.get(table_row + 1));
				if (sel_qty == order_qty && table_row != current_row) {
					return select_row-1;
				}
			}
		}
		MenuTableDialog mtable = selectLineDialog(ids, data, title);
		mtable.showDialog();
		return mtable.getSelectedRow();
	}
	protected Product getProduct() {
		// Built once from prod_id and prd_array, then cached.
		if (product == null) {
			product = new Product(prod_id, prd_array);
		}
		return product;
	}
	protected String verifyPostAllowed(LineData data) {
		// Returns "" when the change may post, else a message. Rows without a generation pass. P
		// mode, and S rows with a direct generation, look up that generation's invoice in AR: a
		// zero balance means paid, otherwise GLAuto.checkGLPost must allow the period.
		String post_error = "";
		if (data.getShipGen() < 0) {
			return post_error;
		}
		String mode = order.getMode();
		String directGid = order.getEField(Ledger.DIRECT_GID_XREF, data.getShipGen()).toString();
		if (mode.equals("P") || (mode.equals("S") && !directGid.isEmpty())) {
			int temp_gen = data.getShipGen();
			if (mode.equals("S")) {
				// S mode uses the position of the direct GID among all generation IDs.
				temp_gen = Tools.locate(directGid, order.getAllGensEField(Ledger.GEN_ID), 1, 0);
			}
			String inv_no = order.getField(Ledger.INVOICE_ID, temp_gen);
			if (!inv_no.isEmpty()) {
				// The AR key is orderID.invoice with the invoice padded by '0' to three
				// characters.
				String ar_id = order.getID() + "." + Tools.padRight(inv_no, '0', 3);
				try {
					EDynArray check_id = Tools.readRecord("AR", ar_id, 2, 2);
					if (check_id != null && !check_id.equals("")) {
						ar_id = Tools.field(check_id, ".", 2, 2);
						long ar_balance = Tools.uniLong(Tools.readRecord("AR", ar_id, 8, 2));
						if (ar_balance == 0) {
							post_error = "This change is not allowed. This order is already paid on " + ar_id;
						} else {
							String ar_oid = Tools.field(ar_id, ".", 1);
							if (!GLAuto.checkGLPost(Tools.field(check_id, ".", 1), ar_oid)) {
								post_error = "This change is not allowed. This order is reconciled on an order in a closed period.";
							}
						}
					}
				} catch(Exception e) {
					String msg = "Error encountered while checking if gl post is allowed.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
			}
		}
		return post_error;
	}
	protected boolean verifyTagChangeAllowed(LineData data, String fieldName, long newQty, boolean skipBreakReason, boolean setReturnMsg) {
		// Untagged rows pass. The tagged order is read, every PROD_TYPE value pointing back to
		// this line is found, and its nonstock quantities are summed. auth_lvl and tag_type then
		// choose confirmation or authorization, and a broken-tag reason may follow.
		if ("".equals(data.getTagOrderID())) {
			return true;
		}
		String tag_info = Tools.field(data.getTagOrderID(), "^", 2);	
		String tag_ldid = Tools.field(tag_info, ".", 2);
		String tag_oid = Tools.field(tag_info, ".", 1);
		// data's tag ID is cut down to the order ID, which the caller's LineData keeps.
		data.setTagOrderID(tag_oid);
		data.getShipQuantity();
		Ledger tag_ledger = Ledger.readLedger(this, data.getTagOrderID(), true, new EDynArray());
		if (tag_ledger != null) {
			LedgerDetail ld_record = LedgerDetail.readLedgerDetail(tag_ledger.getID(), tag_ldid);
			// Values containing "^orderID.ldid" are found; the check below keeps only exact
			// matches after '^'.
			String tag_string = "^" + order.getID() + "." + ldid;
			int occr = 1;
			Tools.EclipseInteger am = new Tools.EclipseInteger();
			Tools.EclipseInteger tag_gen = new Tools.EclipseInteger();
			Tools.EclipseInteger pos = new Tools.EclipseInteger();
			long tagQty = 0;
			boolean closedPeriod = false;
			boolean tagReceived = false;
			while (Tools.findString(tag_string, ld_record.getEField(LedgerDetail.PROD_TYPE), occr, am, tag_gen, pos)) {
				if (Tools.field(ld_record.getEField(LedgerDetail.PROD_TYPE).get(1, tag_gen.getValue(), pos.getValue()),'^',2).toString().equals(order.getID() + "." + ldid)) {
					tagQty = tagQty + Tools.uniLong(ld_record.getEField(LedgerDetail.QTY_NONSTK).get(1,tag_gen.getValue(),pos.getValue()));
					if (! tag_ledger.getField(Ledger.INVOICE_ID, tag_gen.getValue()).equals("")) {
						String invGLDate = tag_ledger.getField(Ledger.GL_DATE, tag_gen.getValue()).toString();
						// Invoiced generations outside an open GL period set closedPeriod, except
						// for ShipQty changes; status R marks the tag as received and selects that
						// generation.
						closedPeriod = !fieldName.equals("ShipQty") && !invGLDate.equals("0") && !invGLDate.equals("") && ! GLAuto.checkGLPost(invGLDate,tag_oid.substring(0,1));
						if (tag_ledger.getField(Ledger.ORDER_STATUS, tag_gen.getValue()).toString().equals("R")) {
							tag_ledger.setGen(Tools.uniInt(tag_gen.getValue()));
							tagReceived = true;
						}
					}
				}
				occr++;
				am = new Tools.EclipseInteger();
				tag_gen = new Tools.EclipseInteger();
				pos = new Tools.EclipseInteger();
			}
			String addDesc = "";
			if(setReturnMsg) {
				addDesc = "return ";
			}
			// Below level 3 a closed period needs OE.TAG.EDIT.CLOSED.PERIOD; levels 2 and 3 only
			// confirm; level 1 confirms while scheduling; otherwise BREAK needs OE.TAGGED.QTY.EDIT
			// or the received-tag keys, and scheduling needs SOE.SCHEDULE.TAGS.
			if (auth_lvl<3 && closedPeriod) {		
				if (OrderTools.isUserAuthorized("change a " + addDesc + "tag in a closed GL period", "OE.TAG.EDIT.CLOSED.PERIOD", this, order).isEmpty()) {
					return false;
				}
			} else if (auth_lvl>1) {				
				if (!verifyTagChange(closedPeriod, setReturnMsg, tag_ledger, tagReceived)) {
					return false;
				}
			} else if (auth_lvl==1 && tag_type.equals("SCHED")) {
				if (!verifyTagChange(false, setReturnMsg, tag_ledger, tagReceived)) {
					return false;
				}
			} else if (tag_type.equals("BREAK")) {		
				tag_type = "SCHED";
				if (tagReceived) {
					return checkTaggedReceivedChange(addDesc, tag_ledger);	
				} else if (OrderTools.isUserAuthorized("change a " + addDesc + "tagged quantity", "OE.TAGGED.QTY.EDIT", this, order).isEmpty()) {
					return false;
				}
			} else if (OrderTools.isUserAuthorized("change a " + addDesc + "tagged quantity", "SOE.SCHEDULE.TAGS", this, order).isEmpty()) {
				return false;
			}
			// A received tag cannot supply more than its tagged nonstock total for a ShipQty
			// change.
			if (fieldName.equals("ShipQty") && tagReceived && tagQty < newQty) {	
				EclipseOptionPane.showErrorMessage("NoDTSSchedule", this, "Tagged Receipt Does NOT Have Enough Material to Meet Shipment Requirements.");
				return false;
			}
			// No reason is asked when the caller skips it or for return tags.
			if (skipBreakReason || setReturnMsg) {
				return true;
			}
			EDynArray reasons = new EDynArray();
			try {
				EclipseSubroutine subr = new EclipseSubroutine("GET.BROKEN.TAG.REASONS", 4);
				subr.setArg(0, order.getField(Ledger.STOCK_BRANCH));
				subr.call();
				reasons = new EDynArray(subr.getArg(1));
			} catch (Exception e) {
				LOGGER.error("Failed to complete subroutine call to GET.BROKEN.TAG.REASONS.", e);
			}
			// Reasons from GET.BROKEN.TAG.REASONS for the stock branch are offered as a list; the
			// chosen one reaches the updates as argument 20 of JAVA.OE.ALLOC.QTYS or 27 of
			// JAVA.OE.SCHED.ITEM.UPD.LN. A blank answer refuses.
			if (Tools.uniBoolean(reasons)) {
				String msg = "You are about to break the Order Tag, reason for breakage:";
				String reasonsValidation = "";
				for (int x = 1; x < reasons.dcount(); x++) {
					reasonsValidation = reasonsValidation + reasons.get(x).toString();
					if (x < reasons.dcount() - 1) {
						reasonsValidation += ",";
					}
				}
				String brokenTagReason = Tools.uniString(EclipseOptionPaneForceChangeInitial.showInputDialog("Tag Break", getDialogParent(), msg,new Validation("D:," + reasonsValidation, ""), "", true).get(1));
				if (Tools.uniBoolean(brokenTagReason)) {
					data.setBrokenTagReason(brokenTagReason);
					return true;
				} else {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Received tags go to the received-tag authorization; others only confirm, naming a closed GL
	 * period when set.
	 */
	public boolean verifyTagChange(boolean closedPeriod, boolean setReturnMsg, Ledger tagOrder, boolean tagReceived) {
		String addDesc = "";
		if(setReturnMsg) {
			addDesc = "Return ";
		}
		if (tagReceived) {		
			return checkTaggedReceivedChange(addDesc, tagOrder);
		} else {
			String message;
			if(closedPeriod)
				message = "You Are About to Change a " + addDesc +  "Tagged Quantity in a Closed GL Period!";
			else
				message = "You Are About to Change a " + addDesc +  "Tagged Quantity!";
			return verifyTagChange(message);
		}
	}
	public boolean verifyTagChange(String message) {
		// Any answer other than Cancel counts as agreement.
		int ans = EclipseOptionPane.showConfirmDialog("changeTag", this, message, title, EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		return (ans != EclipseOptionPane.CANCEL_OPTION);
	}
	/**
	 * CHECK.TAGGED.RECV.KEYS names the key (argument 5) and level (argument 6) needed for the tag
	 * order's selected generation; the change passes only if the user authorizes. A failed call
	 * refuses.
	 */
	private boolean checkTaggedReceivedChange(String addDesc, Ledger tagOrder) {
		boolean tagChangeOk = false;
		try {
			EclipseSubroutine subroutine = new EclipseSubroutine("CHECK.TAGGED.RECV.KEYS", 9);
			subroutine.setArg(0, tagOrder.getID());
			subroutine.setArg(1, tagOrder.getGen());
			subroutine.setArg(2, addDesc);
			subroutine.setArg(4, true);
			subroutine.call();
			String authKey = subroutine.getArg(5).toString();
			int reqAuthKeyLvl = Tools.uniInt(subroutine.getArg(6));
			String message = "Change a Received " + addDesc + "tagged quantity";
			tagChangeOk = !OrderTools.isUserAuthorized(message, authKey, this, reqAuthKeyLvl, "", tagOrder).equals("");
		} catch(SessionException e) {
			String msg = "Error encountered while calling CHECK.TAGGED.RECV.KEYS";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return tagChangeOk;
	}
	private boolean checkInvFac() {
		boolean invFacOk = true;
		try {
			// When argument 5 is false, the message in argument 7 needs OK; Cancel refuses.
			OESubroutine subr = new OESubroutine(order.getID(), "ORD.INV.FAC.CHECK", 8);
			subr.setArg(0, order.getGen());
			subr.setArg(1, prod_id);
			subr.setArg(2, order.getMode());
			int open_qty = Integer.parseInt(open_qty_field.getID());
			subr.setArg(3, open_qty);
			subr.call();
			if (!Tools.uniBoolean(subr.getArg(5))) {
				String error_prompt = subr.getArg(7);
				int ret_val = EclipseOptionPane.showConfirmDialog("checkInvFac", this, error_prompt, "OE Schedule Item", EclipseOptionPane.OK_CANCEL_OPTION);
				if (ret_val == EclipseOptionPane.CANCEL_OPTION) {
					invFacOk = false;
				}
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling ORD.INV.FAC.CHECK.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return invFacOk;
	}
	protected boolean checkPILs() {
		return checkPILs(false);
	}
	/**
	 * rev_qty negates the open quantity, for rows coming back from B or X.
	 */
	protected boolean checkPILs(boolean rev_qty) {
		boolean pil_ok = true;
		int open_qty = 0;
		try {
			open_qty = Integer.parseInt(open_qty_field.getID());
			if (rev_qty) {open_qty = open_qty * -1;}
		} catch (NumberFormatException e) {
			String msg = "Error encountered while checking pil.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		// S mode skips the check for new items with new_pil, negative quantities with crd_pil,
		// direct orders with dir_pil, or a selected D row with dir_pil.
		if (order.getMode().equals("S")) {
			if (order.isNewItem() && new_pil) {
				return pil_ok;
			} else if (open_qty < 0 && crd_pil) {
				return pil_ok;
			} else if (order.hasDirect() && dir_pil) {
				return pil_ok;
			} else {
				String new_stat = ship_table.getIDValueAt(ship_table.getSelectedRow(), 5);
				if (new_stat.equals("D")) {				
					if (dir_pil) {
						return pil_ok;
					}
				}
			}
		}
		// Products with STATUS 3, 6 or 9 skip the check; otherwise OECheckPIL decides.
		if (!(getProduct().getField(Product.STATUS).equals("3") || getProduct().getField(Product.STATUS).equals("6") || getProduct().getField(Product.STATUS).equals("9") )) {
			pil_ok = OECheckPIL.checkPIL(this, order, getProduct(), open_qty, ldid);
			boolean uet_enabled = false;
			// A passing check is logged through UET.uetAutoLog when Common field 29 is set and the
			// stock branch has a UET.ENABLED control record.
			if (Tools.uniBoolean(Common.getField(29))) {
				String ctrb_id = "UET.ENABLED~" + order.getField(Ledger.STOCK_BRANCH);
				EDynArray ok = Tools.readRecord("CONTROL.BR", ctrb_id, 1);
				if (ok != null) {uet_enabled = true;}
			}
			if (pil_ok && uet_enabled) {
				EDynArray oid_data = new EDynArray(); 
				oid_data.set(1, order.getID());
				oid_data.set(2, "" + order.getGen());
				oid_data.set(3, ldid);
				oid_data.set(4, order.getField(Ledger.PRODUCT_ENTITY));
				oid_data.set(5, getProduct().getID());
				UET.uetAutoLog(this, true, "PEMDS", "9", "" + open_qty, oid_data);
			}
		}
		return pil_ok;
	}
	/**
	 * Substitute list from getData argument 31; a non-empty value enables the Substitutes menu.
	 */
	protected String substitutes;
	/**
	 * Entity branch authorizations from getData argument 33, branch in value 1 and active flag in
	 * value 2.
	 */
	protected EDynArray entity_auth_brs;

	protected boolean verifyShipBranch(String br) {

		// The product's AUTHORIZED_BRANCHES, when present, must include br. Entity branches then
		// pass when empty or containing ALL, and otherwise refuse only a listed branch whose
		// active flag is false.
		Product prd = getProduct();

		EDynArray accessible_branches = prd.getEField(Product.AUTHORIZED_BRANCHES);

		if (!accessible_branches.equals("")) {

			int x = Tools.locate(br, accessible_branches, 1, 0);
			if (x < 0) {
				EclipseOptionPane.showErrorMessage("ProductBranchWarn", this, "Product not authorized for branch " + br + ".");
				return false;
			}

		}

		/* branch ALL means every branch */
		int b = Tools.locate("ALL", entity_auth_brs, 1, 0);
		if (entity_auth_brs.equals("")) {
			return true; /* no locations so ok */
		}
		if (b > 0) {
			return true; /*all branches*/
		}

		int x = Tools.locate(br, entity_auth_brs, 1, 1, 0);
		if (x > 0) {
			if (!Tools.uniBoolean(entity_auth_brs.get(1, 2, x))) {
				EclipseOptionPane.showErrorMessage("EntityBranchWarn", this, "Entity not active at branch " + br + ".");
				return false;
			}
		}

		return true;
	}

	protected boolean verifyDropPointAllowed(LineData data) {

		boolean drop_ok = true;
		// Only when this line is the only item on its generation is OE.DROP.POINT.GET asked
		// whether the row's branch is a drop point for other shipments; if so the change is
		// refused.
		int temp_gen = getGenByLdid();
		if (temp_gen > 0) {
			int item_count = order.getEField(Ledger.ITEMS_ON_GEN, temp_gen).dcount(1, 1);
			if (item_count == 1) {
				try {
					OESubroutine subr = new OESubroutine(order.getID(), "OE.DROP.POINT.GET", 3);
					subr.setArg(0, data.getShipBranch());
					subr.setArg(1, temp_gen + "");
					subr.call();
					if (Tools.uniBoolean(subr.getArg(2))) {
						String error_prompt = "Branch " + data.getShipBranch() + " is defined as a drop point for other shipments.";
						EclipseOptionPane.showErrorMessage("DropPointWarn", this, error_prompt);
						drop_ok = false;
					}
				} catch (SessionException e) {
					String msg = "Error encountered while calling OE.DROP.POINT.GET.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
			}
		}
		return drop_ok;
	}

	/**
	 * Sends the schedule arrays and ACD state to JAVA.OE.SCHED.ITEM.UPD.LN and replaces local
	 * copies with its results. Declining the ship via prompt, refusing overcommit or any failure
	 * reloads instead. JAVA.DIR.CREATE.CHECK runs afterwards in every case, and the table is
	 * redrawn only after success.
	 */
	protected void updateLine(LineData data) {
		EDynArray table_data = new EDynArray();
		String open_qty = "";
		String order_qty = "";

		boolean updateUI = true;
		try {
			String auth_key = "";
			String shipvia_pmpt = "";

			// Ship via is checked for the branch in effect: the changed branch, otherwise the
			// row's.
			OESubroutine subr = new OESubroutine(order, "OE.CHECK.SHIPVIA", 7, true, ldid, ld_array.getValue().toString());

			/* validate ship via */
			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen() + "");
			if (!update_ship_branch.equals("")) {
				subr.setArg(2, update_ship_branch);
			} else {
				subr.setArg(2, data.getShipBranch());
			}
			subr.call();
			shipvia_pmpt = subr.getArg(3);
			if (!shipvia_pmpt.equals("")) {
				String shipViaTitle = "Ship Via Verify";
				int action_ok = EclipseOptionPane.showConfirmDialog("InvalidShipViaForNewBranch", this, shipvia_pmpt, shipViaTitle,
						EclipseOptionPane.YES_NO_OPTION);
				if (action_ok != EclipseOptionPane.YES_OPTION) {
					retrieveData();
					updateUI = false;
					return;
				}
			}
			/* call main update func */
			subr = new OESubroutine(order, "JAVA.OE.SCHED.ITEM.UPD.LN", 28, true, ldid, ld_array.getValue().toString());

			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen() + "");
			// T mode uses -1 as the sign on generation 1 and +1 otherwise; other modes use QSign.
			if (order.getMode().equals("T")) {
				if (order.getGen() == 1) {
					subr.setArg(2, -1);
				} else {
					subr.setArg(2, 1);
				}
			} else {
				subr.setArg(2, order.getQSign() + "");
			}
			subr.setArg(3, ldid);
			if (!update_ship_branch.equals("")) {
				subr.setArg(4, update_ship_branch);
			} else {
				subr.setArg(4, data.getShipBranch());
			}
			subr.setArg(5, ship_qtys);
			subr.setArg(6, ship_ids);
			subr.setArg(7, avail_qtys);
			subr.setArg(8, avail_ids);
			subr.setArg(9, prdd_gens);
			subr.setArg(10, uom_qty + "");
			if (data.getDynamicKitLine()) {
				subr.setArg(15, "1");
			} else {
				subr.setArg(15, "");
			}
			subr.setArg(18, auth_key);
			// The ACD flags go in arguments 11 and 12 and the callout in argument 13.
			if (abc_log_ok) {
				subr.setArg(12, "1");
			}
			if (abc_logged) {
				subr.setArg(11, "1");
			}
			subr.setArg(13, acd);
			subr.setArg(22, update_require_date);
			subr.setArg(23, cur_line);
			subr.setArg(25, chk_avail_row);
			subr.setArg(27, data.getBrokenTagReason());
			subr.setParentPane(this);
			subr.call();

			// Per-change state is cleared right after the first call so a repeat call does not
			// send it again.
			chk_avail_row = 0;

			ld_array.setRec(new EDynArray(subr.getLDArray()));
			// The logged flag returned in argument 11 is stored on the row setACD logged.
			ship_table.setAdditionalData("ABC_LOGGED", subr.getArg(11), abc_logging_row);
			resetACD();// blank out
			update_require_date = "";
			cur_line = "";

			EDynArray closeWhReq = new EDynArray(subr.getArg(24));
			if (!closeWhReq.equals("")) {
				OrderTools.closeWarehouseRequest(this, closeWhReq);
			}
			String auth_pmpt = subr.getArg(17);
			auth_key = subr.getArg(18);
			order.addLogMV(order.getGen());
			// A prompt in argument 17 means overcommit; after authorization the call repeats with
			// key OE.OVERCOMMIT.STOCK.
			if (!auth_pmpt.equals("")) {//overcommit order

				String user = OrderTools.isUserAuthorized(auth_pmpt, auth_key, this, order);
				if (user.equals("")) {
					retrieveData();
					updateUI = false;
					return;
				}
				//allow the overcommit on account of the user's entry of valid credentials

				subr.setArg(0, order.getID());
				subr.setArg(1, order.getGen() + "");
				if (order.getMode().equals("T")) {
					if (order.getGen() == 1) {
						subr.setArg(2, -1);
					} else {
						subr.setArg(2, 1);
					}
				} else {
					subr.setArg(2, order.getQSign() + "");
				}
				subr.setArg(3, ldid);
				subr.setArg(4, data.getShipBranch());
				subr.setArg(5, ship_qtys);
				subr.setArg(6, ship_ids);
				subr.setArg(7, avail_qtys);
				subr.setArg(8, avail_ids);
				subr.setArg(9, prdd_gens);
				subr.setArg(10, uom_qty + "");
				if (data.getDynamicKitLine()) {
					subr.setArg(15, "1");
				} else {
					subr.setArg(15, "");
				}
				subr.setArg(18, "OE.OVERCOMMIT.STOCK");
				subr.call();

			}
			/* update arrays with data returned from subr */

			String id = ld_array.getID();
			// Arguments 5 to 9 return the schedule arrays, 19 the table rows, 20 and 21 the open
			// and order quantities, 26 an optional new description.
			ld_array.setValue(id, new EDynArray(subr.getLDArray()), false, false);
			ship_qtys.setValue(subr.getArg(5));
			ship_ids.setValue(subr.getArg(6));
			avail_qtys.setValue(subr.getArg(7));
			avail_ids.setValue(subr.getArg(8));
			prdd_gens.setValue(subr.getArg(9));
			if (!subr.getArg(26).isEmpty()) {
				prod_desc.setValue(subr.getArg(26));
			}
			//get display data
			table_data.setValue(subr.getArg(19));
			open_qty = subr.getArg(20);
			order_qty = subr.getArg(21);

			/* reprice for the new ship branch */

			if (!update_ship_branch.equals("")) {
				// A changed branch may need repricing.
				checkReprice(update_ship_branch, data);
			}

		} catch (Exception ex) {
			String msg = "Failed to complete subroutine call to JAVA.OE.SCHED.ITEM.UPD.LN.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
			retrieveData();
			updateUI = false;
		}

		// A generation above 0 from JAVA.DIR.CREATE.CHECK is switched to direct mode.
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.DIR.CREATE.CHECK", 2);
		try {
			sub.setArg(0, order.getID());
			sub.call();
			int gen = Tools.uniInt(sub.getArg(1));
			if (gen > 0) {
				OrderTools.changeModeToDirect(this, order, "", gen, false);
			}
		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.DIR.CREATE.CHECK.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		if (!updateUI) {
			return;
		}
		String desc = prod_desc.getID();
		displayInformation(desc, table_data, order_qty, open_qty);
		if (ship_table != null) {
			if (ship_table.getSelectedRow() < 0 && ship_table.getRowCount() > 0) {
				ship_table.selectCellAt(0, 0);
			}
			ship_table.requestFocus();
		}
	}

	// cut quantity rules only apply when the branch is cut enabled
	private boolean checkCutShipQty(long newShipQty, long oldShipQty, String br) {
		// Cut rules apply only when the branch passes OrderTools.checkCutBranch.
		if (OrderTools.checkCutBranch(null, order, br)) {
			return checkCutShipQty(newShipQty, oldShipQty);
		}
		return true;
	}

	private boolean checkCutShipQty(long newShipQty, long oldShipQty) {
		// Ledger value 118 holds the cut data; when empty no cut rule applies.
		EDynArray cutData = ld_array.getLDArray().get(118);
		if (!cutData.equals("")) {
			if (cutData.get(1, 6).equals("1")) {
				// A split is a non-zero quantity different from oldShipQty; updateShipQty passes
				// the order quantity there.
				if (newShipQty!= 0 && newShipQty != oldShipQty) {
					EclipseOptionPane.showErrorMessage("cut2", this, "Cannot split the ship quantity on parallel cut products.");
					return false;
				}
			} else if (!cutData.get(1, 10).equals("") && !ld_array.getLDArray().get(121).equals("")) {
				// Options in value 10, when value 121 is also set, refuse a split when flag 1 is
				// set without flag 5; the option row x picks the message.
				if (newShipQty!= 0 && newShipQty != oldShipQty) {
					EDynArray cutOpts = new EDynArray(cutData.get(1, 10).raise(2));
					int cnt = cutOpts.dcount();
					for (int x = 1; x <= cnt; ++x) {
						int ocnt = cutOpts.dcount(x, 1);
						for (int y = 1; y <= ocnt; ++y) {
							if (cutOpts.get(x, 1, y).equals("1") && !cutOpts.get(x, 5, y).equals("1")) {
								String msg = "Cannot split the ship quantity on a cut product";
								if (x == 1) {
									msg += " with a single cut charge";
								} else if (x == 2) {
									msg += " with a single reel option";
								} else if (x == 3) {
									msg += " with stack options";
								}
								EclipseOptionPane.showErrorMessage("cut3", this, msg + ".");
								return false;
							}
						}
					}
				}
			}

			// S mode base quantities must be a multiple of the length at (1,2). Example: length
			// 120, uom_qty 12 and 5 UMs give 60, refused with "Cut Length 10".
			int cutLength = cutData.toInt(1, 2);
			if (order.getMode().equals("S") && cutLength > 1) {
				long testShpQty = newShipQty * uom_qty;

				if (testShpQty % cutLength != 0) {
					long qty = cutLength / uom_qty;
					EclipseOptionPane.showErrorMessage("cut1", this, "Must ship a multiple of Cut Length " + qty + " " + pack_alpha);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Loads everything from JAVA.SCHED.ITEM.GET.DATA and refreshes validations, arrays, labels and
	 * menus before redrawing. Argument 0 packs order ID, generation, ldid, QSign and the new-item
	 * flag; 30 sends the UM and 34 the ship or receive option.
	 */
	protected void getData() {

		String desc = "";
		EDynArray table_data = new EDynArray();
		String open_qty = "";
		String order_qty = "";

		try {
			OESubroutine get_data = new OESubroutine(order, "JAVA.SCHED.ITEM.GET.DATA", 38);

			EDynArray indata = new EDynArray();
			indata.set(1, order.getID());
			indata.set(2, order.getGen());
			indata.set(3, ldid);
			indata.set(4, order.getQSign());
			indata.set(5, order.isNewItem());
			get_data.setArg(0, indata);
			get_data.setArg(30, um_max);
			get_data.setArg(34, option);
			get_data.call();

			desc = get_data.getArg(1);

			table_data = new EDynArray(get_data.getArg(2));
			EDynArray vIds = new EDynArray(get_data.getArg(3));
			EDynArray vDisps = new EDynArray(get_data.getArg(4));
			// DTS shipments drop D and B from the allowed statuses.
			if (order.isDTSShipment()) {
				//remove the D and B statuses
				int pos = Tools.locate("D", vIds, 1, 1);
				if (pos > 0) {
					vIds.delete(1, pos);
					vDisps.delete(1, pos);
				}
				pos = Tools.locate("B", vIds, 1, 1);
				if (pos >= 1) {
					vIds.delete(1, pos);
					vDisps.delete(1, pos);
				}
			}

			valid_stats.setDataList(vIds, vIds, vDisps);
			bid_ok = Tools.uniBoolean(get_data.getArg(5));
			open_qty = get_data.getArg(6);
			order_qty = get_data.getArg(7);
			uom_qty = Tools.uniLong(get_data.getArg(8));
			uom_desc = get_data.getArg(9);
			// ld_array is read fresh from the file rather than from the subroutine.
			ld_array = LedgerDetail.readLedgerDetail(order.getID(), ldid);
			prd_array = new EDynArray(get_data.getArg(11));
			pack_qty = Tools.uniLong(get_data.getArg(12));
			pack_alpha = get_data.getArg(13);

			ship_ids = new EDynArray(get_data.getArg(14));
			ship_qtys = new EDynArray(get_data.getArg(15));
			avail_ids = new EDynArray(get_data.getArg(16));
			avail_qtys = new EDynArray(get_data.getArg(17));
			prdd_gens = new EDynArray(get_data.getArg(18));

			// Qty Type IDs come from argument 20 and display text from argument 19.
			valid_types.setDataList(new EDynArray(get_data.getArg(20)), new EDynArray(get_data.getArg(20)), new EDynArray(get_data.getArg(19)));
			default_type = get_data.getArg(21);

			prd_control_type = get_data.getArg(22);
			current_host_date = get_data.getArg(23);
			no_qty_edit = new EDynArray(get_data.getArg(24));
			new_pil = Tools.uniBoolean(get_data.getArg(25));
			crd_pil = Tools.uniBoolean(get_data.getArg(26));
			dir_pil = Tools.uniBoolean(get_data.getArg(27));
			in_process_label.setText(get_data.getArg(28));

			um_table = new EDynArray(get_data.getArg(29));
			um_max = get_data.getArg(30);

			substitutes = get_data.getArg(31);

			prd_br = new EDynArray(get_data.getArg(32));

			entity_auth_brs = new EDynArray(get_data.getArg(33));

			// Related-item values by position: 1 tag-along, 2 parent quantity, 3 description, 4
			// split allowed, 5 required, 6 quantity, 7 parent item.
			EDynArray taData = new EDynArray(get_data.getArg(36));
			tagAlongData.setParentQo(taData.toInt(2));
			tagAlongData.setTagAlong(taData.toBoolean(1));
			tagAlongData.setProductDescription(taData.toString(3));
			tagAlongData.setSplitOK(taData.toBoolean(4));
			tagAlongData.setTagAlongRequired(taData.toBoolean(5));
			tagAlongData.setTagAlongQty(taData.toInt(6));
			tagAlongData.setParentItem(taData.toBoolean(7));
			tagAlongData.setSavedGenList(order.getAllGensField(Ledger.GEN_ID));
			tagAlongData.setSaveQtyStock(ld_array.getField(LedgerDetail.QTY_SHIPPED));
			tagAlongData.setSaveQtyNonstock(ld_array.getField(LedgerDetail.QTY_NONSTK));
			
			chk_avail_row = 0;
			// Any product status other than "1" counts as nonstock for isQtyChangeAllowed.
			String prod_stat = prd_array.get(3).toString();
			if (!order.getMode().equals("W")) {
				boolean qty_change_ok = isQtyChangeAllowed(prod_id, !prod_stat.equals("1"));

				if (qty_change_ok && !substitutes.equals("")) {
					subs_menu.setEnabled(true);
				} else {
					subs_menu.setEnabled(false);
				}
				// S lines with a shipped plus nonstock total of zero or less cannot use Return
				// Goods.
				if (getOrderQuantity() <= 0 && order.getMode().equals("S")) {
					return_goods_menu.setEnabled(false);
				}
			}
			// Argument 35 value 1 marks a detail lot item, value 2 a procurable one, shown only in
			// S and W modes on editable orders.
			EDynArray detProOK = new EDynArray(get_data.getArg(35));

			if (detProOK.toBoolean(1, 1) && detail_lot_item != null) {
				detail_lot_msg.setText("Detail Lot Item");
				detail_lot_item.setEnabled(true);
			} else if (detail_lot_item != null) {
				detail_lot_msg.setText("");
				detail_lot_item.setEnabled(false);
			}
			if (!order.isViewOnly() && detProOK.toBoolean(1, 2)
					&& (order.getMode().equals("S") || order.getMode().equals("W"))) {
				procure_msg.setText("Procurable");
			} else {
				procure_msg.setText("");
			}
			if (Tools.uniBoolean(order.getField(Ledger.ADVANCE_DELIVERY))) {
				advDeliv_label.setText("Advance Delivery");
			} else {
				advDeliv_label.setText("");
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.SCHED.ITEM.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		displayInformation(desc, table_data, order_qty, open_qty);
		if (ship_table != null) {
			if (ship_table.getSelectedRow() < 0 && ship_table.getRowCount() > 0) {
				ship_table.selectCellAt(0, 0);
			}
			ship_table.requestFocus();
		}
		// Lines with cut data and W mode lock the open quantity field.
		if (!ld_array.getValue().toString(118).equals("") || order.getMode().equals("W")) {
			open_qty_field.setEditable(false);//cut items cannot change quantity
		}
	}

	public boolean isQtyChangeAllowed(String old_product_id, boolean nonstock_item) {

		// Order of rules: view-only never; bids always; quantity key level below 1 never; no
		// product always; level below 2 refuses nonstock; otherwise allowed. Example: level 1 with
		// a nonstock product refuses, level 2 allows.
		if (old_product_id == null) {
			old_product_id = "";
		}

		String qty_level = order.getDefaultQuantityKey();
		int key_level = Tools.uniInt(qty_level);

		boolean qty_ok;
		if (order.isViewOnly()) {
			qty_ok = false;
		} else if (order.getField(Ledger.ORDER_STATUS).equals("B")) {
			qty_ok = true;
		} else if (key_level < 1) {
			qty_ok = false;
		} else if (old_product_id.equals("")) {
			qty_ok = true;
		} else if (key_level < 2 && nonstock_item) {
			qty_ok = false;
		} else {
			qty_ok = true;
		}

		return qty_ok;
	}

	protected MenuTableDialog selectLineDialog(EDynArray ids, EDynArray display, String title) {
		// One dialog is reused; it is built with the fixed eight-column heading the first time and
		// only gets a new title and data afterwards.
		title = "Select a line to " + title;

		if (select_line == null) {
			String[][] h = {{"Ship Date", "Day", "Avail Qty", "Ship Qty", "Stat", "Ship Br", "Qty Type", "Location/Tag/Lot"}, {"9", "8", "8", "7", "4", "7", "8", "20"}, {"Left", "Left", "Right", "Right", "Center", "Center", "Center", "Left"}};
			select_line = MenuTableDialog.create(this, title, convertArray(h), display, ids);
		} else {
			select_line.setTitle(title);
			select_line.setData(ids, display);
		}

		return select_line;
	}

/**
 * Snapshot of one ship row built by getLineData; tagOrderID starts as "" while the other strings
 * stay null until set.
 */
private class LineData
		{
	private int shipGen;
	private long shipQuantity;
	private String tagOrderID = "";		
	private String shipDate;
	private String shipBranch;
	private String quantityType;
	private String location;
	private String shipStatus;
	private String shipInvoice;
	private String requireDate;
	private boolean dynamicKitLine;
	private boolean changeAllowed;
	private String brokenTagReason;
	
	public LineData()
		{
		}
	
	/**
	 * Dates are shown both as stored and converted to calendar form.
	 */
	public String toString()
		{
		return new StringBuffer("LineData[shipGen=\"").append(shipGen).append("\", ")
			.append("shipQuantity=\"").append(shipQuantity).append("\", ")
			.append("tagOrderID=\"").append(tagOrderID).append("\", ")
			.append("shipDate=\"").append(shipDate).append("(").append(ToolsDateTime.convertEclipseDate(shipDate)).append(")").append("\", ")
			.append("shipBranch=\"").append(shipBranch).append("\", ")
			.append("quantityType=\"").append(quantityType).append("\", ")
			.append("location=\"").append(location).append("\", ")
			.append("shipStatus=\"").append(shipStatus).append("\", ")
			.append("shipInvoice=\"").append(shipInvoice).append("\", ")
			.append("requireDate=\"").append(requireDate).append("(").append(ToolsDateTime.convertEclipseDate(requireDate)).append(")").append("\", ")
			.append("dynamicKitLine=\"").append(dynamicKitLine).append("\", ")
			.append("changeAllowed=\"").append(changeAllowed).append("\", ")
			.append("brokenTagReason=\"").append(brokenTagReason).append("\"]")
			.toString();
		}
	
	public boolean getChangeAllowed()
		{
		return changeAllowed;
		}
	public void setChangeAllowed(boolean changeAllowed)
		{
		this.changeAllowed = changeAllowed;
		}
	public boolean getDynamicKitLine()
		{
		return dynamicKitLine;
		}
	public void setDynamicKitLine(boolean dynamicKitLine)
		{
		this.dynamicKitLine = dynamicKitLine;
		}
	public String getLocation()
		{
		return location;
		}
	public void setLocation(String location)
		{
		this.location = location;
		}
	public String getQuantityType()
		{
		return quantityType;
		}
	public void setQuantityType(String quantityType)
		{
		this.quantityType = quantityType;
		}
	public String getRequireDate()
		{
		return requireDate;
		}
	public void setRequireDate(String requireDate)
		{
		this.requireDate = requireDate;
		}
	public String getShipBranch()
		{
		return shipBranch;
		}
	public void setShipBranch(String shipBranch)
		{
		this.shipBranch = shipBranch;
		}
	public String getShipDate()
		{
		return shipDate;
		}
	public void setShipDate(String shipDate)
		{
		this.shipDate = shipDate;
		}
	public int getShipGen()
		{
		return shipGen;
		}
	public void setShipGen(int shipGen)
		{
		this.shipGen = shipGen;
		}
	public String getShipInvoice()
		{
		return shipInvoice;
		}
	public void setShipInvoice(String shipInvoice)
		{
		this.shipInvoice = shipInvoice;
		}
	public long getShipQuantity()
		{
		return shipQuantity;
		}
	public void setShipQuantity(long shipQuantity)
		{
		this.shipQuantity = shipQuantity;
		}
	public String getShipStatus()
		{
		return shipStatus;
		}
	public void setShipStatus(String shipStatus)
		{
		this.shipStatus = shipStatus;
		}
	public String getTagOrderID()
		{
		return tagOrderID;
		}
	public void setTagOrderID(String tagOrderID)
		{
		this.tagOrderID = tagOrderID;
		}
	public String getBrokenTagReason()
		{
		return brokenTagReason;
		}
	public void setBrokenTagReason(String brokenTagReason)
		{
		this.brokenTagReason = brokenTagReason;
		}		
		}
    /**
     * Runs the serial number check for this line only.
     */
    private void serialNumber() {
        ItemSerialNumberEntry.checkIfNumbersNeeded(this, order, new EDynArray(ldid), false, true, true);
    }

    private void procurement(LineData data) {
        // Opens procurement on the selected row's generation, or the first generation holding this
        // line, then reloads and restores the order's generation.
        int sv_gen = order.getGen();
        if (data != null && data.getShipGen() > 0) {
            order.setGen(data.getShipGen());
        } else {
            int[] gens = OrderTools.getGenerationsForLdid(ldid, order);
            if (gens != null && gens.length != 0) {
                order.setGen(gens[0]);
            }
        }
        EclipseWindowController.showDialog(this, new LineItemProcurement(order, ldid), true);
        retrieveData();
        order.setGen(sv_gen);
    }

    /**
     * Either dialog is followed by a full reload through getData.
     */
    private void b2bCommerce(String branch, B2BType type) {
        ContentPane dialog = null;
        switch (type) {
            case ECLIPSE_B2B:
                dialog = new EclipseCommerceMaint(prod_id, branch, order, ldid);
                break;
            case TPCX:
                dialog = new TpcxProductInquiry(prod_id, branch, order, ldid);
                break;
            default:
                return;
        }
        EclipseWindowController.showDialog(this, dialog, true);
        getData();
    }

    /**
     * Substitutes share the related-items dialog.
     */
    private void substitute() {
        relatedItems();
    }

    private void relatedItems() {
        // When OrderTools reports a change, the data reloads and a parent OrderEntry is told
        // prices may have changed.
        if (OrderTools.updateRelatedItems(this, order, ldid)) {
            retrieveData();
            EclipseFrame p = getParentFrame();
            if (p != null) {
                ContentPane parent = p.getParent();
                if (parent != null && parent instanceof OrderEntry) {
                    ((OrderEntry) parent).setPossiblePriceChanged(true);
                }
            }
        }
    }

    /**
     * Returns the first generation whose ITEMS_ON_GEN lists ldid, 0 when none; the loop stops as
     * soon as one is found.
     */
    private int getGenByLdid() {
        int temp_gen = 0;
        int gen_count = order.getNumGens();
        for (int check_gen = 1; check_gen <= gen_count && temp_gen == 0; check_gen++) {
            EDynArray item_list = order.getEField(Ledger.ITEMS_ON_GEN, check_gen);
            int ldid_pos = Tools.locate(ldid, item_list, 1, 1, 0);
            if (ldid_pos > 0) {
                temp_gen = check_gen;
            } 
        } 
        return temp_gen;
    } 

	/**
	 * Named forms of the two values tag_type takes.
	 */
	private static final String BREAK = "BREAK";
	private static final String SCHED = "SCHED";
}
