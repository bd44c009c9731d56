package com.obnedor.orderentry;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.PromptsManager;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.Product;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.orderentry.coe.CollaborativeOrderEntryPanel;
import com.obnedor.orderentry.cut.ProductCutEntry;
import com.obnedor.orderentry.purchase.ProductSalesHistoryGrid;
import com.obnedor.orderentry.sales.SOELicenseItemCheck;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

public class OEBody extends OETabPanel implements ListSelectionListener, EditabilityVerifier, CellChangeNotifier,
        ActionListener, TableInputChangeListener, TableRowListener, EclipseMinimizeListener {

    private static final String CLASS_NAME = OEBody.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private static final String ADDITIONAL_KEY;
    private static final String LDIDS_KEY;
    private static final String FLAGS_KEY;

    private OrderEntry order_entry;
    private EclipseTable table;
    private JPanel table_panel;

    // Status bar...
    private BodyStatusBar status_bar;

    /** Product sales history panel... */
    private ProductSalesHistoryGrid product_sales_history;

    // Collaborative Order Entry status panel...
    private CollaborativeOrderEntryPanel coeStatusPanel;

    /** This value is used to determine when the row changes. */
    private int last_active_row;

    /** These values are used to determine when the table needs to be recreated. */
    private String last_oe_view_id;
    private int last_oe_view_gen;
    private boolean last_oe_view_only = false;

    private boolean synop_view = false;

    private boolean show_prd_image = false;

    private ECheckBoxMenuItem showProductHistory;

    private boolean stopActionDisplay = false;

    private EDynArray cutControl = new EDynArray();
    private EDynArray messageCache_actions = new EDynArray();
    private EDynArray messageCache_responses = new EDynArray();

    private boolean save_history_menu;

    private ArrayList<AddLineItemData> remoteLines = new ArrayList<AddLineItemData>();

    /** The panel to display dynamic order entry information... */
    private OEInfoBodyPanel infoPanel;

    private boolean force_product_update;

    /** Keeps track of the restocking fee part number */
    private String rstkPn;
    private boolean deleteRstkFeeLine;

    private class AddLineItemData {
        private String pn;
        private int qty;
        private String um;
        private String source;

        public AddLineItemData(String pn, int qty, String um, String source) {
            this.pn = pn;
            this.qty = qty;
            this.um = um;
            this.source = source;
        }

        public String getProduct() { return pn; }
        public int getQuantity() { return qty; }
        public String getUnitOfMeasure() { return um; }
        public String getSource() { return source; }
    }

    /** Display the table information. */
    private void displayTableInformation(boolean redisplayMessages) {
        boolean add_hist_panel;
        int current_gen;
        String view_id;

        // Remember row and columns, if possible...
        int selected_row = table.getSelectedRow();
        // An out-of-range selection falls back to row 0, which is also the row whose sales history
        // is refreshed at the end.
        if (selected_row < 0 || selected_row >= table.getRowCount())
            selected_row = 0;
        int prev_selected_row = selected_row;

        int selected_col = table.getSelectedColumn();
        if (selected_col < 0)
            selected_col = 0;
        int prev_selected_col = selected_col;

        // Create the table columns...
        LedgerGen ledger_gen = order_entry.getLedgerGen();
        current_gen = ledger_gen.getGen();
        view_id = ledger_gen.getOEView().getID();
        // Columns are rebuilt only when the view id, the ledger generation or the view-only state
        // changes, so ordinary redraws keep the existing columns.
        if (last_oe_view_id == null || !last_oe_view_id.equals(view_id) || last_oe_view_gen != current_gen
                || last_oe_view_only != order_entry.isViewOnly()) {
            last_oe_view_gen = current_gen;
            last_oe_view_id = view_id;
            last_oe_view_only = order_entry.isViewOnly();
            table.setColumns(getTableColumns());
        }

        // Get the data and set it in the table...
        try {
            EDynArray line_item_data = ledger_gen.getLineItemData();
            if (synop_view)
                cleanProdDesc(line_item_data);

            Object keys[] = getTableAdditionalKeys();
            Object addl[] = getTableAdditionalData(ledger_gen);
            table.setData(line_item_data, false, keys, addl);

            highlightGenerationItems();
        }
        catch (Exception e) {
            String msg = "Unable to load line item information.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        Ledger ledger = order_entry.getLedger();
        add_hist_panel = (ledger.getMode().equals("P") && showProductHistory.isSelected());

        // Add the table to the panel...
        if (table_panel.getParent() == null)
            add(table_panel);

        // The history panel and the collaborative status panel share the SOUTH slot, so only one
        // of them is added in a given pass.
        if (add_hist_panel && product_sales_history.getParent() == null) {
            table_panel.add(product_sales_history, BorderLayout.SOUTH);

        }
        else if (COEManager.isCOEActive() && order_entry.getLedger() != null
                && order_entry.getLedger().getMode().equals("S")) {
            coeStatusPanel.setOrder(order_entry);
            table_panel.add(coeStatusPanel, BorderLayout.SOUTH);
        }

        // Put focus on the table and update the active line item...
        table.requestFocus();

        // A pending line item id takes priority over a pending product id, and both are cleared
        // once used so they apply to one display only.
        String initLDID = getInitLDID();
        if (initLDID != null && !initLDID.equals("")) {
            for (int row = 0; row < table.getRowCount(); row++) {
                String ldid = getLdidForRow(row);
                if (initLDID.equals(ldid)) {
                    table.selectCellAt(row, 0);
                    break;
                }
            }
            setInitLDID(null);
            setInitProdID(null);
        }
        else if (getInitProdID() != null && !getInitProdID().equals("")) {
            int row = 0;

            EDynArray ids = new EDynArray();
            EDynArray list = new EDynArray();
            int prod_ct = findProductIDInTable(ids, list, getInitProdID());
            if (prod_ct > 0)
                row = ids.toInt(1, 1);
            setInitLDID(null);
            setInitProdID(null);

            table.selectCellAt(row, 0);
        }
        else {
            int sel_col = prev_selected_col;
            if (sel_col >= table.getColumnCount())
                sel_col = 0;
            // Restores the previous cell when that row still exists; otherwise the last row is
            // selected, which covers a table that lost rows.
            if (sel_col >= 0 && prev_selected_row < table.getRowCount() && table.getRowCount() > 0
                    && table.getColumnCount() > 0) {

                if (table.getSelectedRow() != prev_selected_row || table.getSelectedColumn() != sel_col)
                    table.selectCellAt(prev_selected_row, sel_col);
            }
            else if (table.getRowCount() - 1 >= 0 && sel_col >= 0 && table.getColumnCount() > 0
                    && (table.getSelectedRow() != table.getRowCount() - 1 || table.getSelectedColumn() != sel_col))

                table.selectCellAt(table.getRowCount() - 1, sel_col);
        }

        // Action display is re-enabled only after the selection has settled, so the selection
        // changes above do not trigger it.
        stopActionDisplay = false;

        // Remember to display the bottom messages...
        if (redisplayMessages) {
            EDynArray acts = table.getAdditionalData(ADDITIONAL_KEY, table.getSelectedRow()).raise(1);
            EDynArray act_addl = getActionAddlData(table.getSelectedRow());
            displayActions(act_addl, acts);
            parseActionAddlData(table.getSelectedRow(), act_addl);
        }

        updateActiveLineInfo();
        // See if we need to scroll...
        scrollTableToSelectedCell();

        // Refresh listeners of interesting changes...
        table.refreshReportingDiscoveryListeners();

        refreshOneProductSalesHistory(selected_row);
        product_sales_history.setStockBranch(ledger.getField(Ledger.STOCK_BRANCH));

        // Load the info panel also...
        infoPanel.loadPanelContent(OEDynamicFieldsPanel.PanelIds.PRODUCT.getId(), false, false, true);
    }

    /**
     * Sets the sessions to be remote
     * 
     * @param enabled
     *            - boolean flag to set session remote
     */
    protected void setRemoteCOESession(boolean enabled) {
        // While collaborative entry is active globally the panel is managed by
        // displayTableInformation, so this call does nothing.
        if (COEManager.isCOEActive()) {
            return;
        }
        if (enabled) {
            // Sharing settings are read from TTYData only when the panel is first created; later
            // enables reuse the existing panel.
            if (coeStatusPanel == null) {
                order_entry.setSharePricingWithCOE(Tools.uniBoolean(TTYData.getField(16)));
                order_entry.setShareAvailabilityWithCOE(!Tools.uniBoolean(TTYData.getField(17)));
                coeStatusPanel = CollaborativeOrderEntryPanel.createInstance();
            }
            coeStatusPanel.setOrder(order_entry);
            table_panel.add(coeStatusPanel, BorderLayout.SOUTH);
        }
        else {
            if (coeStatusPanel == null) {
                return;
            }
            coeStatusPanel.setOrder(null);
            table_panel.remove(coeStatusPanel);
        }
    }

    /** Show or hide the product sales history panel... */
    private void doToggleProductSalesHistory() {
        boolean do_show;

        // When the menu state still equals the saved state the selection is flipped here, so the
        // call acts as a toggle.
        if (save_history_menu == showProductHistory.isSelected())
            showProductHistory.setSelected(!save_history_menu);

        do_show = showProductHistory.isSelected();
        if (do_show) {
            if (product_sales_history.getParent() == null) {

                table_panel.add(product_sales_history, BorderLayout.SOUTH);
                updateUI();
            }
            refreshOneProductSalesHistory(table.getSelectedRow());

        }
        else {
            if (product_sales_history.getParent() != null) {

                table_panel.remove(product_sales_history);
                updateUI();
            }
        }

        save_history_menu = do_show;
        // The setting is stored as "1" when shown and as an empty string when hidden.
        order_entry.setScreenSetting("Show Product Sales History", do_show ? "1" : "");
    }

    /** Set the active line items info. */
    private void updateActiveLineInfo() {

        String line_item = getSelectedLineItemID();
        int row = table.getSelectedRow();
        // Runs when the selected row moved away from a tracked row, or when a product edit forces
        // it through; a blank line item with no earlier tracked row (last_active_row below 0) is
        // skipped.
        if ((!line_item.equals("") || last_active_row >= 0) && row != last_active_row || force_product_update) {
            order_entry.setActiveID("LINE_ITEM_ID", line_item);

            // Update the active product id also...
            String row_pn = getSelectedProductID();
            // The values "C" and "S" and empty strings are never published as the active product.
            if (row_pn != null && !row_pn.equals("C") && !row_pn.equals("S") && !row_pn.equals(""))
                order_entry.setActiveID("PRODUCT_ID", row_pn);
            last_active_row = row;
            force_product_update = false;
        }

        if (isLineCuttable(row)) {
            String tooltip = "The selected product is cuttable. " + "Click to activate Product Cut Entry";
            status_bar.setCuttable(true, tooltip);
        }
        else if (parentLdid4CutChargeReel(row) > 0) {
            String tooltip = "The selected product is a Cut Charge, Reel Option or Stack Option. "
                    + "Click to activate Product Cut Entry";
            status_bar.setCuttable(true, tooltip);
        }
        else
            status_bar.setCuttable(false, "");
    }

    /** Scroll the table to the selected cell. */
    private void scrollTableToSelectedCell() {
        Runnable r = new Runnable() {
            public void run() {
                int focusRow = table.getSelectedRow();
                int focusColumn = table.getSelectedColumn();
                if (focusColumn < 0 || focusColumn >= table.getColumnCount())
                    focusColumn = 0;

                if (focusRow >= 0)
                    table.scrollRectToVisible(table.getCellRect(focusRow, focusColumn, true));
            }
        };

        // Scrolling must run on the event dispatch thread; from other threads it is queued and
        // takes effect later.
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);

    }

    /** Get the additional keys for the table. */
    private Object[] getTableAdditionalKeys() {
        return new Object[] { ADDITIONAL_KEY, LDIDS_KEY, FLAGS_KEY };
    }

    /** Get the additional data for the table. */
    private Object[] getTableAdditionalData(LedgerGen ledger_gen) {
        // Each slot defaults to an empty string so the table always receives three values matching
        // the three keys.
        Object addl [] = {"", "", ""};

        if (ledger_gen != null && ledger_gen.getLineItemAddl() != null) {
            addl[0] = ledger_gen.getLineItemAddl();
        }

        if (ledger_gen != null && ledger_gen.getLDIDs() != null) {
            addl[1] = Tools.raise(ledger_gen.getLDIDs());

        }

        if (ledger_gen != null && ledger_gen.getLineItemFlags() != null) {
            EDynArray line_item_flags = ledger_gen.getLineItemFlags();
            // Product image flags are cleared unless images are shown, and the cleared array
            // becomes the table flags.
            if (!show_prd_image)
                cleanProdImage(line_item_flags);
            addl[2] = line_item_flags;
        }

        return addl;
    }

    /**
     * This method is called by the table when a cell value is changed.
     */
    public void tableCellChanged(int row, int col) {
        // Queued remote lines are copied out and the queue is cleared before re-adding them, so
        // any line that doAddRemoteLineItem queues again lands in a fresh list instead of the one
        // being iterated.
        if (remoteLines.size() > 0) {
            ArrayList<AddLineItemData> tempData = new ArrayList<AddLineItemData>();
            for (AddLineItemData data : remoteLines) {
                tempData.add(data);
            }
            remoteLines.clear();
            for (AddLineItemData data : tempData) {
                doAddRemoteLineItem(data.getProduct(), data.getQuantity(), data.getUnitOfMeasure(), data.getSource(),
                        false);
            }
        }
        else {
            // Show the updates on other listeners
            try {
                String ldid = getSelectedLineItemID();
                COEManager.getInstance().changeRowsInOrderEntry(order_entry.getLedger().getID(), ldid);
            }
            catch (Exception ex) {
                LOGGER.warn("Unable to change rows in COE!", ex);
            }
        }
    }

    /**
     * This method is called by the table when attempting to verify if an editable cell can be changed
     * 
     * @return true if the cell can be changed
     */
    public boolean verifyEditability(int row, int col) {
        String ldid = getSelectedLineItemID();
        if (ldid != null && !ldid.equals("")) {
            if (order_entry.getLedgerGen() != null && status_bar != null) {
                EDynArray lineItemFlags = order_entry.getLedgerGen().getLineItemFlags();
                // Flag rows are 1-based, so table row 0 reads flag row 1; field 2 marks related
                // products and field 9 a transfer.
                if (lineItemFlags.toBoolean(row + 1, 2))
                    status_bar.enableRelatedProdsLabel(true);
                else
                    status_bar.enableRelatedProdsLabel(false);

                if (!lineItemFlags.toString(row + 1, 9).isEmpty())
                    status_bar.enableTransferLabel(true);
                else
                    status_bar.enableTransferLabel(false);
            }
            else {
                status_bar.enableRelatedProdsLabel(false);
                status_bar.enableTransferLabel(false);
            }
        }
        else {
            status_bar.enableRelatedProdsLabel(false);
            status_bar.enableTransferLabel(false);
        }

        // A column past the product column is locked while the row has no product; for example,
        // column 3 on a row with an empty column 1 cannot be edited.
        if (col > 1 && table.getIDValueAt(row, 1).equals(""))
            return false;

        if (col > 0 && table.getIDValueAt(row, 0).equals(""))
            return false;

        if (table.getIDValueAt(row, 0).equals("*"))
            return false;

        if (col == 0) {
            // The quantity cell of a blank row is editable only when the row above has a product,
            // so a single empty entry row is offered at a time.
            if (table.getIDValueAt(row, 1).equals("") && row > 0 && table.getIDValueAt(row - 1, 1).equals(""))
                return false;
        }

        // Disable editing fields on line items based on the Ledger(order) mode...
        if (order_entry.getLedger() != null) {
            // disallow editing of any field if it is a job management ledger
            // exception being label qty
            if (order_entry.getLedger().isJobMgmt()
                    && !table.getColumnName(col).equalsIgnoreCase("Label Qty")) {
                return false;
            }

            // For any column other than quantity and product, a column whose name ends in "MTR" is
            // editable only when flag field 10 is "1".
            if (!(col == 0 || col == 1)) { // Columns other than quantity and product
                if (table.getColumnName(col).endsWith("MTR")) { // Cut field?
                    LedgerGen ledger_gen = order_entry.getLedgerGen();
                    EDynArray li_flags = ledger_gen.getLineItemFlags();
                    if (li_flags.toString(row + 1, 10).equals("1"))
                        return true;
                    else
                        return false;
                }
            }

            else { // Editing product or quantity field...
                int qty_key = Tools.uniInt(order_entry.getLedger().getDefaultQuantityKey());
                LedgerGen ledger_gen = order_entry.getLedgerGen();
                EDynArray li_flags = ledger_gen.getLineItemFlags();
                String prd_stat = li_flags.toString(row + 1, 1);

                // A default quantity key below 1 locks quantity and product; below 2 they stay
                // editable only when the product status is "1" or empty.
                if (qty_key < 1)
                    return false;

                else if (qty_key < 2 && !prd_stat.equals("1") && !prd_stat.equals(""))
                    return false;
            }
        }

        if (isLineCuttable(row)) { // cutable line item?
            String colName = table.getColumnName(col);
            if (colName.equals("Qty/Unit") || colName.equals("Product Description")) { // Always disallow
                return false;
            }
            if (order_entry.getLedger() != null) {
                String mode = order_entry.getLedger().getMode();
                // In mode "T" the ship and receive quantities of cuttable lines are locked.
                if (mode.equals("T") && (colName.equals("Ship Qty") || colName.equals("Recv Qty")))
                    return false;
            }
        }

        // Don't allow the product of the restocking fee line to be edited
        // unless that line is being deleted...
        if (order_entry.getLedger().getMode().equals("S") && col == 1 && !rstkPn.isEmpty()
                && !table.getIDValueAt(row, 1).isEmpty() && table.getIDValueAt(row, 1).equals(rstkPn)
                && !deleteRstkFeeLine) {
            return false;
        }
        return true;
    }

    /** Called when the quantity field is edited. */
    public void updateQuantityField(int row, String new_id) {
        doUpdateQuantity(row, 2);
    }

    /** Called when the product field is edited. */
    private void updateProductField(int row) {
        force_product_update = true;
        doUpdateProduct(row, 3);

        // Related items are grouped for shipping only for a new sales order that just had several
        // lines added; the flag is reset afterwards in every case.
        if (order_entry.getLedger().isNewItem() && order_entry.getLedger().getMode().equals("S")
                && order_entry.isMultipleLinesAdded()) {
            order_entry.shipRelatedItemsTogether();
        }
        order_entry.setMultipleLinesAdded(false);

        // Field 2 of cutControl decides whether the cut screen opens right after the product is
        // entered.
        boolean open_cut_control = cutControl.toBoolean(2);
        if (!open_cut_control)
            return;

        // Open the cut entry screen for the line...
        showCutLine(row, false);
    }

    /** Edit a cut line item. */
    protected void showCutLine(int row, boolean updPrd) {
        showCutLine(row, updPrd, false);
    }

    /** Edit a cut line item. */
    protected void showCutLine(int row, boolean updPrd, boolean force_cut_screen) {
        String cutLdid;

        if (isLineCuttable(row) || force_cut_screen) {

            cutLdid = getLdidForRow(row);
            showCutLine(row, cutLdid, updPrd, false);

        }
    }

    /** Edit a cuttable line item. */
    protected void showCutLine(int row) {
        // Cuttable lines open their own cut entry; cut charge, reel and stack lines open the entry
        // of their parent line instead.
        int parentLdid = parentLdid4CutChargeReel(row);
        boolean displayCutEntry = false;
        boolean updNewCut = false;
        String cutLdid = "";
        if (isLineCuttable(row)) {
            cutLdid = getLdidForRow(row);
            displayCutEntry = true;

            // Decide to update the cut in the line item order
            Ledger ledger = order_entry.getLedger();
            LedgerDetail ledDet = LedgerDetail.readLedgerDetail(ledger.getID(), cutLdid);

            // A line with no cut number yet is either handed straight to the cut update when its
            // flag asks for a prompt and the user agrees, or opened with updNewCut set.
            if (ledDet.getEField(LedgerDetail.CUT_NUM, 1).toString().isEmpty()) {
                boolean prmtCut = false;
                Object o = table.getAdditionalData(FLAGS_KEY, row);
                if (o != null) {
                    prmtCut = new EDynArray(o).toBoolean(1, 12);
                }
                if (prmtCut) {
                    String prompt = PromptsManager.getPrompt("%380");
                    int ans = EclipseOptionPane.showConfirmDialog("cutProduct", order_entry, prompt,
                            "Order Entry", 5);
                    // On an answer of 1 the cut is written without opening the cut screen, and the
                    // method returns whether or not the update succeeded.
                    if (ans == 1) {
                        // Update the order with the cut information.
                        ProductCutEntry pce = new ProductCutEntry(order_entry.getLedgerGen(), cutLdid);
                        if (pce.updateField("13", row, "", cutLdid, parent_content_pane)) { 
                            // Update the Table...
                            EDynArray flags = new EDynArray(o);
                            // Clearing flag fields 7 and 12 makes isLineCuttable false for this
                            // row and stops the prompt from appearing again.
                            flags.set(1, 7, "");
                            flags.set(1, 12, "");
                            table.setAdditionalData(FLAGS_KEY, flags, row);
                            status_bar.setCuttable(false);
                        }
                        return;
                    }
                }
                updNewCut = true;
            }
        }
        else if (parentLdid > 0) {
            cutLdid = String.valueOf(parentLdid);
            displayCutEntry = true;
        }

        if (displayCutEntry)
            showCutLine(row, cutLdid, false, updNewCut);
    }

    /** Edit a licensed product line item. */
    protected void showLicenseLine(int row) {
        if (!order_entry.getLedger().getMode().equals("S")) {
            return;
        }

        String pn = getSelectedProductID();
        Product product = new Product(pn);
        if (Tools.uniBoolean(product.getField(Product.LICENSE_FLAG))) {
            String ldid = getLdidForRow(row);
            Ledger ledger = order_entry.getLedger();
            LedgerDetail ledgerDetail = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
            // The license check opens only when the ordered quantity times the ledger's quantity
            // sign is positive.
            if (Tools.uniInt(ledgerDetail.getField(LedgerDetail.QTY_ORDERED)) * ledger.getQSign() > 0) {
                EDynArray ld = ledgerDetail.getLDArray();
                EDynArray licenseFields = new EDynArray(product.getField(Product.LICENSE_FIELDS)).raise(1);
                SOELicenseItemCheck licenseCheck = new SOELicenseItemCheck(ledger, ldid, ld, licenseFields,
                        order_entry.getLedger().isViewOnly(), true);
                EclipseWindowController.showDialog(order_entry, licenseCheck, true, true);
            }
        }
    }

    /** Edit a cuttable line item. */
    protected void showCutLine(int row, String cutLdid, boolean updPrd, boolean updNewCut) {

        EDynArray cachedMessages[] = {messageCache_actions, messageCache_responses};
        order_entry.closeAllMessages();

        ProductCutEntry pce = new ProductCutEntry(order_entry.getLedgerGen(), cutLdid, false, updPrd, cachedMessages,
                row, updNewCut);
        EclipseWindowController.showDialog(order_entry, pce, true, true);

        if (pce.getChanged())
            redisplayAllLineItems(true);

        // The message caches are dropped once the cut dialog returns, so a later cut screen gets
        // nulls rather than the earlier cached messages.
        messageCache_actions = null;
        messageCache_responses = null;
    }

    /** See if a line item is cuttable. */
    protected boolean isLineCuttable(int row) {
        Object o = table.getAdditionalData(FLAGS_KEY, row);
        if (o != null) {
            // Flag field 7 marks a cuttable line; a row with no flags counts as not cuttable.
            return new EDynArray(o).toBoolean(1, 7);
        }
        return false;
    }

    /** See if a row is a license SKU product. */
    protected boolean isLineLicensable(int row) {
        // Every line is treated as licensable...
        return true;
    }

    /** If this is a cut charge or reel or stacked option, return its parent reference, otherwise return 0. */
    protected int parentLdid4CutChargeReel(int row) {
        Object o = table.getAdditionalData(FLAGS_KEY, row);
        if (o != null) {
            // Flag field 11 holds the parent line id; 0 means the line has no parent cut.
            return new EDynArray(o).toInt(1, 11);
        }
        return 0;
    }
}
