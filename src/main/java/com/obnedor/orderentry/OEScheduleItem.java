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

/**
 * <B>Title:</B>        Order Entry- Schedule Item<br>
 * <B>Description:</B>  Schedule Item
 **/

public class OEScheduleItem extends ContentPane implements ActionListener, InputChangeListener,
        TableInputChangeListener, EditabilityVerifier, ListSelectionListener {
    private enum B2BType {
        ECLIPSE_B2B, TPCX
    };

    protected EMenu menus[];
    protected ELabel transfer_label;
    protected boolean bid_ok;
    protected boolean authorized_pack;
    protected EclipseTable ship_table;
    protected JMenuItem subs_menu;
    protected JMenuItem return_goods_menu;
    protected DataValidation valid_stats, valid_types;
    protected LedgerDetail ld_array;
    protected EDynArray ldidListWIP;
    private EDynArray require_date_change;
    protected MenuTableDialog select_line;
    protected int auth_lvl = 0;
    protected EMenuItem detail_lot_item;
    protected EMenuItem inv_hist_item;
    protected EMenuItem fut_ledg_item;
    protected EMenuItem view_tag_item;
    protected EMenuItem view_tag_mitem;
    protected EMenuItem create_work_mitem;
    protected EMenuItem edit_work_menu;
    protected LedgerGen ledgerGen;
    protected String option = "Ship Quantities";
    protected OEScheduleRelatedItemData tagAlongData = new OEScheduleRelatedItemData();

    protected int original_gen;
    protected long uom_qty, pack_qty;
    protected Ledger order;
    protected String pack_alpha, ldid, prod_id, uom_desc, original_gid, default_type, current_host_date;

    /**
     * Constructor
     * 
     * @param current_order
     *            Order
     */

    public OEScheduleItem(Ledger current_order, String line_id, String line_pn) {
        // Defaults to an empty WIP ldid list.
        this(current_order, line_id, line_pn, new EDynArray());
    }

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
        // A null list is replaced with an empty one, so later code can use ldidListWIP without a
        // null check.
        ldidListWIP = ldidsWIP == null ? new EDynArray() : ldidsWIP;
        setImplementsTaskQueues(true);
        setNoWindowCloseIfUnvalidated(true);
    }

    @Override
    public void initContent() {
        String mode = order.getMode();
        createMenus(mode);
        createPanel();
        setViewOnly(order.isViewOnly());
        // When the control record is missing, an empty array stands in, so require_date_change is
        // never null after initContent.
        require_date_change = Tools.readControlRecord("OE.REQDT.CHANGE");
        if (require_date_change == null)
            require_date_change = new EDynArray("");

        // Keys are checked from most to least privileged, and the first match sets the level: 3
        // for closed-period tag edit, 2 for tagged quantity edit, 1 for schedule tags, 0 for none.
        if (Authorization.checkKey("OE.TAG.EDIT.CLOSED.PERIOD"))
            auth_lvl = 3;
        else if (Authorization.checkKey("OE.TAGGED.QTY.EDIT"))
            auth_lvl = 2;
        else if (Authorization.checkKey("SOE.SCHEDULE.TAGS"))
            auth_lvl = 1;
        else
            auth_lvl = 0;
    }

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
        // Direct Through Stock orders get an error and the pane drops to view-only, but loading
        // still continues so the lines stay visible.
        if (order.isDTSSalesOrder()) {
            String err_msg = "Line Item Scheduling not enabled for Direct Through Stock Orders at this time.";
            EclipseOptionPane.showErrorMessage("NoDTSSchedule", this, err_msg);
            setViewOnly(true);
        }
        // Transfer mode lets the user pick a side only among branches in their authorized list.
        // The price branch offers shipping and the stock branch offers receiving. If neither
        // matches, no prompt appears and option keeps its default of "Ship Quantities".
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
            if (!opts.toString().equals("")) {
                MenuTableDialog mtd = new MenuTableDialog(this, "Select Mode", opts, opts);
                mtd.showDialog();
                option = mtd.getSelectedID();
                if (option.equals("Ship Quantities")) {
                    // The order's gen is switched to match the chosen side. The value saved in the
                    // constructor is restored in frameClosing, so this switch lasts only while the
                    // window is open.
                    order.setGen(1);
                } else {
                    order.setGen(2);
                    stk_br = order.getField(Ledger.STOCK_BRANCH);
                    prc_br = order.getField(Ledger.PRICE_BRANCH);
                    // On the receiving side, history and future ledger inquiries are hidden unless
                    // both branches are authorized. The null check on inv_hist_item matters
                    // because only the transfer menus create that item and fut_ledg_item.
                    if ((Tools.locate(stk_br, brchs, 0) < 0 || Tools.locate(prc_br, brchs, 0) < 0)
                            && inv_hist_item != null) {
                        inv_hist_item.setVisible(false);
                        inv_hist_item.setEnabled(false);
                        fut_ledg_item.setVisible(false);
                        fut_ledg_item.setEnabled(false);
                    }
                }
            }
            // checkInquiryMenus is reached only in mode "T", the only mode whose menus create
            // inv_hist_item and fut_ledg_item, which it dereferences without a check.
            checkInquiryMenus(order.getField(Ledger.PRICE_BRANCH));
        }
        // Display data
        retrieveData();
        if (order.getMode().equals("S")) {
            // A tag-along line that may not be split puts focus on column 8 of the last row, the
            // same column that later shows "Tagged to : ". The row check skips this when the table
            // is empty.
            if (tagAlongData.isTagAlong && !tagAlongData.isSplitOK()) {
                int r = ship_table.getRowCount() - 1;
                int c = 8;
                if (r >= 0)
                    ship_table.selectCellAt(r, c);
            }
            Product prod = getProduct();
            // Editing the work order template is enabled only when the product already names a WIP
            // order and the pane is editable.
            if (!prod.getField(Product.WIP_ORDER).isEmpty() && !view_only)
                edit_work_menu.setEnabled(true);
            else
                edit_work_menu.setEnabled(false);
        } else if (order.getMode().equals("W")) {
            // In work-order mode, focus goes to column 5 of the last row, if any rows exist.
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
        // Puts back the gen captured at construction, undoing any Ship/Recv switch made in
        // frameOpened.
        order.setGen(original_gen);
    }

    /**
     * Window Close Allowed
     * 
     * @return boolean
     */

    @Override
    public boolean windowCloseAllowed() {
        // Related-item changes are written back on close only when the pane is editable. Closing
        // is never refused.
        if (!isViewOnly())
            close();
        return true;
    }

    private void close() {

        OrderTools.updateScheduleRelatedItem(this, order, ldid, tagAlongData);
    }

    // Edit support methods
    protected void createMenus(String mode) {
        // Any mode other than "S", "P" or "W" gets the transfer menus, including "T".
        if (mode.equals("S"))
            createSOEMenus();
        else if (mode.equals("P"))
            createPOEMenus();
        else if (mode.equals("W"))
            createWIPMenus();
        else
            createTOEMenus();
    }

    protected void createSOEMenus() {
        menus = new EMenu[3];
        // File menu
        menus[0] = new EMenu("File", 'F', this);
        menus[0].addExitItem(this);
        // Edit menu
        menus[1] = new EMenu("Edit", 'E', this);
        subs_menu = menus[1].addItem("Substitutes", 'S', 'S', this, false, false);
        subs_menu.setEnabled(false);
        menus[1].addItem("Kit", 'K', 'K', this, false, false);
        // mitem is reused as a scratch reference. Only the item assigned just before the
        // setEnabled(false) call is disabled. That is "Unit Of Measure" if it was added, otherwise
        // "Serial Numbers", otherwise "Product Notes".
        EMenuItem mitem = menus[1].addItem("Product Notes", 'E', 'E', this, false, false);
        EMenuItem procure = menus[1].addItem("Procurement", 'P', 'P', this);
        // DTS line
        String dts = order.getEField(Ledger.DTS_FLAG, 1).toString();
        // Procurement is disabled for DTS flags "W" and "H" and for view-only orders.
        if (dts.equals("W") || dts.equals("H") || order.isViewOnly())
            procure.setEnabled(false);
        menus[1].addItem("B2B", '2', '2', this, true, true);
        menus[1].addItem("TPCx", 'x', 0, this, true, true);
        if (!order.getField(Ledger.DTS_FLAG, 1).equals("W"))
            mitem = menus[1].addItem("Serial Numbers", 'N', 'N', this, false, false);
        if (!order.isJobMgmt())
            mitem = menus[1].addItem("Unit Of Measure", 'U', 'U', this, true, true);
        return_goods_menu = menus[1].addItem("Return Goods", 'G', 'G', this, false, false);
        // Job-management orders keep the Return Goods item but have it disabled. actionPerformed
        // checks isJobMgmt again as well.
        if (order.isJobMgmt())
            return_goods_menu.setEnabled(false);
        // detail_lot_item is created only by the sales and WIP menus.
        detail_lot_item = menus[1].addItem("Detail Lot", 'D', 'D', this, false, false);
        mitem.setEnabled(false);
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
     * The transfer menus are the only ones that set fut_ledg_item and inv_hist_item. Code that
     * hides these items relies on that.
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

    private void checkInquiryMenus(String branch) {
        boolean isBranchOk = OrderTools.isUserAuthForXferAtBranch(branch);
        // When the user is authorized for transfers at this branch, the history and future ledger
        // inquiries are hidden.
        if (isBranchOk) {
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
        Product prod = getProduct();
        LineData data = null;
        String branch = null;

        // The selected row supplies the line data. With no selection, data stays null and the
        // branch falls back to the order's stock branch.
        int selectedRow = ship_table.getSelectedRow();
        if (selectedRow >= 0)
            data = getLineData(selectedRow);

        // A blank ship branch on the line also falls back to the stock branch.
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
            // Work-order mode passes "-1" to the lot dialog, and other modes pass an empty string.
            OEAssignLot oe_lot = new OEAssignLot(order, ldid, order.getMode().equals("W") ? "-1" : "");
            EclipseWindowController.showDialog(this, oe_lot, true);
            if (!order.isViewOnly())
                retrieveData();
        } else if (cmd.equals("Work Order")) {
            if (workOrderAllowed(data)) {
                boolean tagToNew = false;

                String wip_ord = prod.getField(Product.WIP_ORDER);
                // If the product already names a WIP order, the user goes straight to creating a
                // new work order with no prompt.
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
                    // An empty answer means the prompt was cancelled, and nothing is done.
                    if (edSet.equals(""))
                        return;

                    if (edSet.equals("Create a New Work Order"))
                        tagToNew = true;
                }
                if (tagToNew) {
                    String woeTagID = createWorkOrder(data, prod);
                    if (!woeTagID.isEmpty()) {
                        // Column 8 holds the tag text. On success, the row is marked and both View
                        // Tag Order items are enabled.
                        ship_table.setIDValueAt("Tagged to : " + woeTagID, selectedRow, 8, false);
                        view_tag_item.setEnabled(true);
                        view_tag_mitem.setEnabled(true);
                    }
                } else {
                    String wipTagID = "";

                    // The work order entry dialog opens with an empty tag ID. Whatever tag the
                    // user picks there is read back afterwards, and an empty result skips tagging.
                    WorkOrderEntry woe = new WorkOrderEntry(wipTagID, false, false, order.getID());
                    EclipseWindowController.showDialog(this, woe, true);
                    wipTagID = woe.getTagID().toString();

                    if (!wipTagID.isEmpty()) {
                        EDynArray tagInfo = new EDynArray();
                        // Attribute 1 and attribute 3 of the tag info both carry the work order
                        // tag ID.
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
            if (workOrderAllowed(data)) {
                editWorkOrderTemplate(prod);
            }
        } else if (cmd.equals("Split Locations")) {
            editSplitLocations(selectedRow, data);
        } else if (cmd.equals("Return Goods")) {
            if (!order.isJobMgmt()) {
                long qty_ordered = getOrderQuantity();

                // After the return goods dialog closes, the data is always reloaded, so quantities
                // it changed are shown.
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
}
