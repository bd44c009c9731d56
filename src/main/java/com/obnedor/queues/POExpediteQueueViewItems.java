/*
 * Shows the detail lines of one purchase-order expedite queue entry in a read-only seven-column
 * table, loaded from the JAVA.EXP.QUEUE.DET subroutine when the frame opens and again whenever the
 * Show All Items / Show Quantity Items choice changes. Each row carries hidden additional data
 * under the ADDL_DATA key, whose positions (1,1), (1,2) and (1,3) hold the generation, the row id
 * and the stocking branch. A non-empty ID value in column 0 marks a product row and also holds its
 * row colour. Selecting a row relabels the status bar and rebuilds the Maintenance and Inquiry
 * menus in vendor ("P") or customer ("S") mode. Menu commands then open other windows for the
 * row's product, entity or order, and non-product rows borrow the product of the nearest product
 * row above them.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.Product;
import com.obnedor.files.TrackingLog;
import com.obnedor.inquiry.APInquiry;
import com.obnedor.inquiry.APLedger;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.inquiry.ARLedger;
import com.obnedor.inquiry.CusInventoryHistLedger;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.maintenance.BuyLineMaint;
import com.obnedor.maintenance.EclipseCommerceMaint;
import com.obnedor.maintenance.EntityLog;
import com.obnedor.maintenance.NotesMaintenance;
import com.obnedor.maintenance.entity.EntityPNMaint;
import com.obnedor.maintenance.product.CatalogPageMaint;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.maintenance.product.ProductPriceMaint;
import com.obnedor.maintenance.product.ProductPricing;
import com.obnedor.maintenance.product.ProductSubstituteMaint;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.util.ProductCrossReferenceViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The pane listens to its own table selection and to every menu item it creates, so all commands
 * reach actionPerformed as their item text.
 */
public class POExpediteQueueViewItems extends ContentPane implements ListSelectionListener {

    private EclipseTable table;
    /**
     * Status-bar text naming the selected row as a Product, Vendor or Customer.
     */
    private JLabel id_label;
    /**
     * A new array is built on every getExternalMenus call, but slots 2 and 3 always hold the same
     * two long-lived menu objects.
     */
    private EMenu[] menus;
    /**
     * Created once and then cleared and refilled by buildInquiryMenu, so the objects already
     * placed in menus[2] and menus[3] show the new items without rebuilding the array.
     */
    private EMenu maint_menu,
                  inq_menu;
    /**
     * The four queue-entry values below are passed unchanged as subroutine arguments 0 to 3 on
     * every load.
     */
    private String oid;
    private int gen;
    private EDynArray com_pns;
    private String expected_date;
    /**
     * Kept in one ButtonGroup so only one can be selected; getData reads only show_all.
     */
    private ECheckBoxMenuItem show_all,
                              show_qty;
    /**
     * Returned as the entity id for product rows, which have no entity of their own.
     */
    private String orig_ven_id;

    /**
     * Only stores the queue-entry values; the table is built in initContent and filled in
     * frameOpened.
     */
    public POExpediteQueueViewItems(String oid, int gen, EDynArray com_pns, String expected_date, String orig_ven) {

        this.oid = oid;
        this.gen = gen;
        this.com_pns = com_pns;
        this.expected_date = expected_date;
        this.orig_ven_id = orig_ven;
    }

    public void initContent() {

        setLayout(new BorderLayout());

        // The table must be created before the status bar, because createStatusBar takes the
        // table's line-info component.
        add(createTable(), BorderLayout.CENTER);

        add(createStatusBar(), BorderLayout.SOUTH);
    }

    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * The check-box items are created only once, so their selection survives later rebuilds of the
     * menu array; a new ButtonGroup is made on each call.
     */
    public Component[] getExternalMenus() {

        menus = new EMenu[5];

        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addExitItem();

        menus[1] = new EMenu("Order", 'O', this, this);
        menus[1].addItem("View Order", KeyEvent.VK_V, KeyEvent.VK_I , false, false);
        menus[1].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E , false, false);


        // On the first call the menus are filled in vendor mode; later calls keep whatever mode
        // the last row selection set.
        if (maint_menu == null && inq_menu == null) {
            buildInquiryMenu("P");
        }

        //************ maintain order of menu items **************
        menus[2] = maint_menu;
        menus[3] = inq_menu;
        //********************************************************

        if (show_all == null || show_qty == null) {
            show_all = new ECheckBoxMenuItem("Show All Items", KeyEvent.VK_A);
            // Selected by default, so the first load requests all rows.
            show_all.setSelected(true);
            show_all.addActionListener(this);

            show_qty = new ECheckBoxMenuItem("Show Quantity Items", KeyEvent.VK_Q);
            show_qty.addActionListener(this);
        }

        menus[4] = new EMenu("Options", 'O', this, this);
        menus[4].add(show_qty);
        menus[4].add(show_all);
        menus[4].addItem("Change Product Row Color", KeyEvent.VK_R, 0, false, false);

        // Grouping makes the two check-box items act as exclusive choices.
        ButtonGroup group = new ButtonGroup();

        group.add(show_all);
        group.add(show_qty);

        return menus;
    }

    /**
     * Because the menu contents change with the row type, each selection change rebuilds them,
     * notifies the host with fireMenuChangeEvent and re-packs the parent frame.
     */
    public void valueChanged(ListSelectionEvent e) {

        // With no selection the first row is used; an empty table is ignored.
        int row = table.getSelectedRow();

        if (row < 0) row = 0;

        if (row >= table.getRowCount()) return;

        //Look for the leading 'P' to determine if this is a Vendor id or customer id.
        if (isVendorRow(row)) { //A vendor row or product row (vendor, vendor code, and description populated)

            // Product rows are also vendor-style rows; both labels use the id at ADDL_DATA
            // position (1,2).
            if (isProductRow(row)) {
                id_label.setText("Product : " + getID(row));
            } else {
                id_label.setText("Vendor : " + getID(row));
            }

            buildInquiryMenu("P");
            fireMenuChangeEvent();
            getParentFrame().pack();

        } else { //A customer line

            id_label.setText("Customer : " + getID(row));

            // Customer rows switch both menus to customer mode, which swaps the A/P items for A/R
            // ones and adds catalog and e-commerce maintenance.
            buildInquiryMenu("S");
            fireMenuChangeEvent();
            getParentFrame().pack();

        }
    }

    /**
     * Tests the Orders column text, not the id: for example "P100" gives true and "S100" gives
     * false, and an empty cell gives false.
     */
    private boolean isVendorRow(int row) {

        // This local shadows the queue-entry oid field.
        String oid = table.getDisplayValueAt(row,1);

         if (oid.startsWith("P")) {
             return true;
         } else {
             return false;
         }

    }

    /**
     * Any non-empty ID value in column 0 counts; getData and changeProductRowColor key on the same
     * value.
     */
    private boolean isProductRow(int row) {
        return !table.getIDValueAt(row,0).equals("");
    }

    public String getTitle() {
        return "P/O Expedite Queue View Items";
    }

    /**
     * The two popup items send the same "View Order" and "Edit Order" command text as the Order
     * menu, so both go through actionPerformed.
     */
    public Component createTable() {

        EclipseTableColumn[] cols = new EclipseTableColumn[7];

        cols[0] = TableColumnFactory.createReadOnlyColumn("Product / Customer", false, 35);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Orders", false, 12);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Order Date", false, 14);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Ship Date", false, 14);
        cols[4] = TableColumnFactory.createReadOnlyColumn("S", false, 2);
        cols[5] = TableColumnFactory.createReadOnlyColumn("T", false, 2);
        cols[6] = TableColumnFactory.createReadOnlyColumn("Quantities", false, 12);

        table = new EclipseTable(cols, false, false, false);

        EMenuItem[] items = new EMenuItem[2];

        items[0] = new EMenuItem("View Order");
        items[0].setParentPane(this);
        items[0].addActionListener(this);

        items[1] = new EMenuItem("Edit Order");
        items[1].setParentPane(this);
        items[1].addActionListener(this);

        table.setPopupMenuItems(items);

        // Registering here means valueChanged fires for every selection change once data is
        // loaded.
        table.getSelectionModel().addListSelectionListener(this);

        return table.getScrollContainer();
    }

    /**
     * Splits the bar 90/10 between the id label and the table's line counter; table must already
     * exist.
     */
    public EclipseStatusBar createStatusBar() {

        id_label = new JLabel("");

        EclipseStatusBar bar = new EclipseStatusBar();

        bar.add("", id_label, .9);
        bar.add("", table.getLineInfoComponent(), .1);

        return bar;

    }

    /**
     * Every item's text is also the command that actionPerformed and inquiryActions match on, so
     * renaming an item means changing its matching branch too.
     */
    protected void buildInquiryMenu(String mode) {

        if (maint_menu == null) {maint_menu = new EMenu("Maintenance", 'M', this, this);}

        if (inq_menu == null) {inq_menu = new EMenu("Inquiry", 'Q', this, this);}

        // Clearing both menus first keeps repeated calls from stacking duplicate items.
        maint_menu.removeAll();
        inq_menu.removeAll();

        String entity_type;
        // Only an exact "S" gives Customer labels; "P" and any other value give Vendor labels.
        if (mode.equals("S")) {
            entity_type = "Customer";
        } else  {
            entity_type = "Vendor";
        }


        inq_menu.addItem(entity_type + " Activity Log", KeyEvent.VK_L, 0 , false, false);
        inq_menu.addItem(entity_type + " Activity Log Entry", KeyEvent.VK_E, 0 , false, false);
        inq_menu.addSeparator();


        // Permission keys are checked again on each rebuild; items without permission stay visible
        // but disabled.
        boolean loc_allowed = Authorization.checkKey("PRD.LOCATION.MAINT");
        boolean subs_allowed = Authorization.checkKey("PRD.SUBS.MAINT");

        maint_menu.addItem("Product Maintenance", KeyEvent.VK_P, 0 , false, false);

        maint_menu.addItem("Product Location Maintenance", KeyEvent.VK_L, 0 , false, false).setEnabled(loc_allowed);
        maint_menu.addItem("Product Substitute Maintenance", KeyEvent.VK_S, 0 , false, false).setEnabled(subs_allowed);

        maint_menu.addItem("Product Price Maintenance", KeyEvent.VK_R, 0, false , false);
        maint_menu.addItem("Product Notes Maintenance", KeyEvent.VK_N, 0, false , false);

        // Catalog page and e-commerce maintenance are offered only in customer mode.
        if (mode.toUpperCase().equals("S")) {
            maint_menu.addSeparator();
            maint_menu.addItem("Catalog Page Maintenance", KeyEvent.VK_C, 0 , false, false);
            maint_menu.addItem("E-Commerce Maintenance", KeyEvent.VK_E, 0 , false, false);
        }

        maint_menu.addSeparator();

        // Yields "Customer Part #" or "Vendor Part #", each handled by its own branch in
        // inquiryActions.
        maint_menu.addItem(entity_type + " Part #", 35, 0 , false, false).setEnabled(Authorization.checkKey("ENTITY.PN.EDIT"));
        maint_menu.addItem("Buy Line Maintenance", KeyEvent.VK_B, 0 , false, false);

        // A/R items appear for customers and A/P items for vendors, each disabled without its
        // permission key.
        if (mode.toUpperCase().equals("S")) {

            inq_menu.addItem("A/R Inquiry", KeyEvent.VK_A, 0, false, false).setEnabled(Authorization.checkKey("AR.ALLOWED"));
            inq_menu.addItem("A/R Ledger", KeyEvent.VK_R, 0, false, false).setEnabled(Authorization.checkKey("AR.ALLOWED"));
            inq_menu.addItem("Customer Item Inventory History", KeyEvent.VK_V, 0, false, false);
            inq_menu.addItem("Customer Inventory History", KeyEvent.VK_U, 0, false, false);
            inq_menu.addItem("Customer Notes", KeyEvent.VK_C, 0 , false, false);

        } else if (mode.toUpperCase().equals("P")) {

            inq_menu.addItem("A/P Inquiry", KeyEvent.VK_A, 0, false, false).setEnabled(Authorization.checkKey("AP.ALLOWED"));
            inq_menu.addItem("A/P Ledger", KeyEvent.VK_R, 0, false, false).setEnabled(Authorization.checkKey("AP.ALLOWED"));
            inq_menu.addItem("Vendor Inventory History", KeyEvent.VK_V, 0, false, false);
            inq_menu.addItem("Vendor Notes", KeyEvent.VK_N, 0 , false, false);

        }

        // The items from here to the end appear in both modes.
        inq_menu.addSeparator();

        inq_menu.addItem("Inventory History", KeyEvent.VK_H, 0 , false, false);
        inq_menu.addItem("Inventory Inquiry", KeyEvent.VK_I, 0 , false, false);

        inq_menu.addItem("Future Ledger", KeyEvent.VK_F, 0 , false, false);

        inq_menu.addSeparator();

        inq_menu.addItem("Order Activity Log", KeyEvent.VK_G, 0 , false, false);

        inq_menu.addItem("Matrix Pricing", KeyEvent.VK_M, 0 , false, false);
        inq_menu.addItem("Product Pricing", KeyEvent.VK_O, 0 , false, false);

        inq_menu.addItem("Inprocess Queue", KeyEvent.VK_Q, 0 , false, false);
        inq_menu.addItem("Product Cross-References", KeyEvent.VK_P, 0 , false, false);

    }

    /**
     * Commands not matched here go to inquiryActions, which does nothing for text it does not
     * know.
     */
    public void actionPerformed(ActionEvent e) {

        String cmd = e.getActionCommand();

        if (cmd.equals("Exit")) {

            closeWindow();

        } else if (cmd.equals("Change Product Row Color")) {

            changeProductRowColor();

        } else if (cmd.equals("Show All Items") || cmd.equals("Show Quantity Items")) {

            // The table is emptied and reloaded so the rows match the newly selected Show option.
            table.clearTable();
            getData();

        } else if (cmd.equals("View Order")) {

            viewEditOrder(true);

        } else if (cmd.equals("Edit Order")) {

            viewEditOrder(false);

        } else {

            inquiryActions(cmd);
        }
    }

    /**
     * Scans from the given row upward to the first product row. For example, with rows 0 = product
     * A, 1 = customer and 2 = customer, row 2 checks rows 2, 1 and 0 and returns A's id. Returns
     * null when the row is out of range or no product row lies at or above it.
     */
    private String findProductID(int row) {

        if (row < 0 || row >= table.getRowCount()) return null;

        if (isProductRow(row)) return getID(row);

        //Go backwards to find the product row
        for (int i=row; i >= 0; i--) {
            if (isProductRow(i)) return getID(i);
        }

        return null;

    }

    /**
     * The branch comes from the selected row itself, while the product may come from a product row
     * above it.
     */
    private void showInventoryHistory(boolean limit_customer, int row) {

        String cn = "";
        String branch = getStkBranch(row);
        String item = findProductID(row);

        // No window opens when there is no product or the id is "C", "S" or empty.
        if (item == null || item.equals("") || item.equals("C") || item.equals("S")) return;

        // On a product row the entity id is orig_ven_id, so the history is limited to the original
        // vendor.
        if (limit_customer) cn =  getEntityID(row);

        InventoryHistoryLedger inv_hist = new InventoryHistoryLedger(item,"", branch, cn);
        EclipseWindowController.createWindow(this, inv_hist);
    }

    /**
    * Opens the maintenance or inquiry window named by the menu command for the selected row.
    */

    protected void inquiryActions(String cmd) {

        // Unlike valueChanged, there is no fallback to row 0 here; a row must be selected.
        int row = table.getSelectedRow();

        if (row < 0) {
            EclipseOptionPane.showMessageDialog("inquiryActions1", this, "Please select a row first");
            return;
        }

        if (cmd.equals("Product Maintenance")) {

            String row_pn = findProductID(table.getSelectedRow());

            if (row_pn != null) {
                ProductMaint prod_maint = new ProductMaint(row_pn);
                // A new product maintenance window is created only when findWindow reports no
                // matching one.
                boolean found = EclipseWindowController.getInstance().findWindow(prod_maint);
                if (!found) {
                    EclipseWindowController.createWindow(this, prod_maint);
                }
            }

        } else if (cmd.equals("A/R Inquiry")) {

            String cn = getEntityID(row);
            ARInquiry ar_inq = new ARInquiry(cn);
            EclipseWindowController.createWindow(this, ar_inq);

        } else if (cmd.equals("A/R Ledger")) {

            ARLedger ar_led = new ARLedger(getEntityID(row));
            EclipseWindowController.createWindow(this, ar_led);

        } else if (cmd.equals("Inventory History") || cmd.equals("Customer Item Inventory History") || cmd.equals("Vendor Inventory History")) {

            // The customer and vendor variants limit the history to the row's entity; plain
            // "Inventory History" does not.
            boolean limit_customer = !cmd.equals("Inventory History");
            showInventoryHistory(limit_customer, row);

        } else if (cmd.equals("Customer Part #")) {

            String cn = getEntityID(row);
            EntityPNMaint epn_maint = new EntityPNMaint(cn, "C");
            EclipseWindowController.createWindow(this, epn_maint);

        } else if (cmd.equals("Vendor Part #")) {

            String cn = getEntityID(row);
            EntityPNMaint epn_maint = new EntityPNMaint(cn, "V");
            EclipseWindowController.createWindow(this, epn_maint);

        } else if (cmd.equals("Future Ledger")) {

            String item = findProductID(row);
            // Product-based commands return silently when the product id is null, empty, "C" or
            // "S"; the same guard repeats in the branches below.
            if (item == null || item.equals("C") || item.equals("S") || item.equals("")) return;

            String branch = getStkBranch(row);

            ProductFutureLedger pfl = new ProductFutureLedger(item, branch);
            EclipseWindowController.createWindow(this, pfl);

        } else if (cmd.equals("Product Price Maintenance")) {

             String row_pn = findProductID(row);
             if (row_pn == null || row_pn.equals("C") || row_pn.equals("S") || row_pn.equals("")) return;
             EclipseWindowController.createWindow(this, new ProductPriceMaint(row_pn, false));

        } else if (cmd.equals("Product Location Maintenance")) {

             String row_pn = findProductID(row);
             if (row_pn == null || row_pn.equals("C") || row_pn.equals("S") || row_pn.equals("")) return;
             EclipseWindowController.createWindow(this, new ProductLocationMaintenance(new Product(row_pn), getStkBranch(row)));

        } else if (cmd.equals("Inventory Inquiry")) {

             String row_pn = findProductID(row);
             if (row_pn == null || row_pn.equals("C") || row_pn.equals("S") || row_pn.equals("")) return;
             EclipseWindowController.createWindow(this, new InventoryInquiry(row_pn, getStkBranch(row)));

        } else if (cmd.equals("Customer Notes") || cmd.equals("Vendor Notes")) {

            // The note type is chosen by the row's Orders column, not by which of the two command
            // texts arrived.
            String note_type = "C";
            if (isVendorRow(row)) note_type = "V";
            NotesMaintenance nm = new NotesMaintenance(note_type, getEntityID(row),false);
            EclipseWindowController.createWindow(this, nm);

        } else if (cmd.equals("Product Notes Maintenance")) {

            String row_pn = findProductID(row);
            if (row_pn == null || row_pn.equals("C") || row_pn.equals("S") || row_pn.equals("")) return;
            NotesMaintenance nm = new NotesMaintenance("P", row_pn, false);
            EclipseWindowController.createWindow(this, nm);

        } else if (cmd.equals("Product Pricing")) {

            String prd_id = findProductID(row);
            if (prd_id == null || prd_id.equals("") || prd_id.equals("C") || prd_id.equals("S")) return;

            String br = getStkBranch(row);

            EclipseWindowController.createWindow(this, new ProductPricing(prd_id,br));
        } else if (cmd.equals("Customer Activity Log")) {

            String customer_id = getEntityID(row);

            EntityLog log = new EntityLog("C", customer_id);

            EclipseWindowController.createWindow(this,log);

        } else if (cmd.equals("Customer Activity Log Entry") || cmd.equals("Vendor Activity Log Entry")) {

             String customer_id = getEntityID(row);

             // Customer and vendor entries share this branch; each creates a new tracking log for
             // the row's entity id.
             CallTrackingEntry ct = new CallTrackingEntry(TrackingLog.createNew(customer_id));

             EclipseWindowController.createWindow(this, ct);

        } else if (cmd.equals("Vendor Activity Log")) {

            String vendor_id = getEntityID(row);

            EntityLog vendor_log = new EntityLog("V", vendor_id);

            EclipseWindowController.createWindow(this,vendor_log);

        } else if (cmd.equals("Customer Inventory History")) {

            EclipseWindowController.createWindow(this, new CusInventoryHistLedger(getEntityID(row), getStkBranch(row)));

        } else if (cmd.equals("Customer Part #")) {

             EclipseWindowController.createWindow(this, new EntityPNMaint(getEntityID(row), "C", false));

        } else if (cmd.equals("Product Substitute Maintenance")) {

             String row_pn = findProductID(row);
             if (row_pn == null || row_pn.equals("C") || row_pn.equals("S") || row_pn.equals("")) return;
             EclipseWindowController.createWindow(this, new ProductSubstituteMaint(new Product(row_pn),true));

        } else if (cmd.equals("Catalog Page Maintenance")) {

             String row_pn = findProductID(row);
             if (row_pn == null || row_pn.equals("C") || row_pn.equals("S") || row_pn.equals("")) return;
             EclipseWindowController.createWindow(this, new CatalogPageMaint(row_pn));

        } else if (cmd.equals("E-Commerce Maintenance")) {

              String row_pn = findProductID(row);
              if (row_pn == null || row_pn.equals("C") || row_pn.equals("S") || row_pn.equals("")) return;

              String branch = getStkBranch(row);

              EclipseWindowController.createWindow(this, new EclipseCommerceMaint(row_pn, branch));

        } else if (cmd.equals("Buy Line Maintenance")) {

              String row_pn = findProductID(row);
              if (row_pn == null || row_pn.equals("C") || row_pn.equals("S") || row_pn.equals("")) return;

              String branch = getStkBranch(row);
              // The buy line comes from one field of the product's PRODUCT record.
              String buy_line = Tools.readRecord("PRODUCT",row_pn,12).toString();

              EclipseWindowController.createWindow(this, new BuyLineMaint(buy_line, branch, true));

        } else if (cmd.equals("A/P Inquiry")) {

            String cn = getEntityID(row);
            APInquiry ap_inq = new APInquiry(cn);
            EclipseWindowController.createWindow(this, ap_inq);

        } else if (cmd.equals("A/P Ledger")) {

            APLedger ap_led = new APLedger(getEntityID(row));
            EclipseWindowController.createWindow(this, ap_led);

        } else if (cmd.equals("Product Cross-References")) {

            String pn = findProductID(row);
            if (pn == null || pn.equals("C") || pn.equals("S") || pn.equals("")) return;

            ProductCrossReferenceViewer viewer = new ProductCrossReferenceViewer(this, pn);
            viewer.viewProductCrossReference();

        } else if (cmd.equals("Inprocess Queue")) {

            // Passes the text of column 0, which is a product or customer, with 0 as the second
            // argument.
            String oid = table.getDisplayValueAt(row, 0);
            EclipseWindowController.createWindow(this, new WarehouseInProcessQueue(oid, 0));

        } else if( cmd.equals("Matrix Pricing")) {

            // Only shows a message; no window is opened.
            EclipseOptionPane.showMessageDialog("inquiryActions2", this, "Matrix Pricing is not supported at this time");

        } else if (cmd.equals("Order Activity Log")){

            // The order id comes from the Orders column, as in viewEditOrder.
            String oid = table.getDisplayValueAt(row, 1);

            EntityLog order_log = new EntityLog("O", oid);

            EclipseWindowController.createWindow(this,order_log);
        }
    }

    /**
     * A missing control record leaves the start colour at 0, which is black. Cancelling the
     * chooser returns null and changes nothing. A chosen colour is applied to every product row
     * and saved as its signed ARGB integer: pure red, for example, is stored as "-65536".
     */
    public void changeProductRowColor() {

        EDynArray color_rec = Tools.readControlRecord("","JAVA.EXP.PRD.COLOR", true);

        int color = 0;

        if (color_rec != null) {
            color = color_rec.toInt();
        }

        Color chosen = null;

        chosen = JColorChooser.showDialog(this, "Change Product Row Color", new Color(color));

        if (chosen != null) {

            String color_s = "" + chosen.getRGB();

            for (int i=0; i < table.getRowCount(); i++) {
                // Same test as isProductRow, so only product rows are recoloured.
                if (!table.getIDValueAt(i,0).equals("")) {
                    table.setRowColor(i, chosen);
                }
            }

            // getData colours rows from each row's column-0 ID value, not from this saved record.
            Tools.writeRecord("CONTROL", "JAVA.EXP.PRD.COLOR", color_s);
        }
    }

    private int getGen(int row) {
        // Reads ADDL_DATA position (1,1); a value of 0 becomes generation 1.
        int gen = Tools.uniInt(table.getAdditionalData("ADDL_DATA", row).get(1,1));
        if (gen == 0) gen = 1;
        return gen;
    }

    /**
    * @param row Row in table to determine id from
    * @return return the id (could be a vendor, vendor code, customer, customer code)
    */

    private String getID(int row) {
        // Reads ADDL_DATA position (1,2), the id shown in the status label.
        String id =  table.getAdditionalData("ADDL_DATA", row).toString(1,2);
        return id;
    }

    /**
    * @param row Row in table to determine id from
    * @return return orig_ven_id if it is a product row or the result from getID(row) if it isn't.
    */

    private String getEntityID(int row) {
        // Product rows answer with the original vendor id passed to the constructor, and all other
        // rows with their own id.
        if (isProductRow(row)) {
            return orig_ven_id;
        } else {
            return getID(row);
        }
    }

    /**
    * @param row Row in table to determine branch from
    * @return stk_branch
    */

    private String getStkBranch(int row) {
       // Reads ADDL_DATA position (1,3).
       return table.getAdditionalData("ADDL_DATA", row).toString(1,3);
    }

    /**
    * Opens the order of the selected row in order entry.
    *
    * @param vonly - View only
    */

    protected void viewEditOrder(boolean vonly) {

        int row = table.getSelectedRow();

        if (row < 0) {
            EclipseOptionPane.showMessageDialog("viewEditOrder", this, "A row must be selected first");
            return;
        }

        // The first character of the order id becomes the order-entry mode, so "P1234" opens in
        // mode "P". Ids of one character or fewer open nothing.
        String oid = table.getDisplayValueAt(row, 1);
        int gen = getGen(row);

        String mode = "P";

        if (oid.length() > 1) {

            mode = oid.substring(0,1);

            //Third parameter is view only, fourth parameter is gen number of order to view.
            OrderEntry oe = new OrderEntry(mode, oid, vonly, gen);
            EclipseWindowController.createWindow(this, oe);

        }
    }

    private void getData() {
        // The subroutine takes seven arguments: four inputs, an optional show-all flag at 4, and
        // outputs at 5 and 6.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.EXP.QUEUE.DET", 7);

        sub.setArg(0, oid);
        sub.setArg(1, "" + gen);
        sub.setArg(2, com_pns);
        sub.setArg(3, expected_date);


        // Argument 4 is set to "1" only for Show All Items; with Show Quantity Items it is left
        // unset.
        if (show_all.isSelected()) {
            sub.setArg(4, "1");
        }

        try {

            //JAVA.EXP.QUEUE.DET(OID, GEN, COMMON PRODUCT NUMBERS, EXPECTED DATE, SHOW ALL ROWS, OUTPUT DATA, OUTPUT ADDL DATA)
            sub.call();

            EDynArray data = new EDynArray(sub.getArg(5));

            EDynArray addl_data = new EDynArray(sub.getArg(6));

            // Argument 5 fills the visible cells, and argument 6 is attached per row under
            // ADDL_DATA, which getGen, getID and getStkBranch read.
            table.setData(data,true,"ADDL_DATA", addl_data);

            // Each row with a non-zero numeric column-0 ID value is coloured with that value as an
            // RGB integer.
            for (int i = 0; i < table.getRowCount(); i++) {
                int color = Tools.uniInt(table.getIDValueAt(i,0));

                if (color != 0) {
                    table.setRowColor(i, new Color(color));
                }

            }
            table.requestFocus();
        } catch (Exception ex) {
            // A failed call is only logged; the table keeps whatever it held before.
            LOGGER.error("Failed to complete call to subroutine JAVA.EXP.QUEUE.DET.", ex);
        }
    }

    /**
     * Starts the first data load once the frame is open and the pane's components exist.
     */
    public void frameOpened(EclipseFrameEvent e) {
        getData();
    }

    /**
     * Used only by getData to log subroutine failures.
     */
    private static final Logger LOGGER = Logger.getLogger(POExpediteQueueViewItems.class);
}
