/*
 * Shows a per-branch product limit editor. Each table row holds one branch's account limit,
 * counter limit and expiry date. initContent builds the table and the lists it validates against.
 * loadData then fills the table through a subroutine call, and it needs that table to exist.
 * Edits, bulk copy/clear actions and exception-list changes set a shared dirty flag. On close,
 * windowCloseAllowed offers to save through a second subroutine, which writes the limits and
 * exception customers back into the Product. The counter customer list is separate: it is read and
 * written directly as a control record.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.PriceLine;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class ProductLimitMaintenance extends ContentPane implements EditabilityVerifier {


    /**
     * Stores the arguments and builds the status-bar labels; the table itself is not created until
     * initContent.
     */
    public ProductLimitMaintenance(String pn, Product product, boolean view_only) {
        super("Product Limit Maintenance");
        this.pn = pn;
        this.product = product;
        this.view_only = view_only;

        // The price line is kept only as the fallback source of units of measure when the product
        // has none of its own.
        priceLine = new PriceLine(product.getField(Product.PRICE_LINE));

        pnLabel = new JLabel("Product: " + pn);
        descLabel = new JLabel(product.getDescription());
        viewOnlyLabel = new JLabel();
        if(view_only) {
            viewOnlyLabel.setText("View Only");
            viewOnlyLabel.setForeground(Color.red);
        }
    }

    /**
     * Copies the selected row's values to the other branches.
     *
     * @param blank_only only copy to branches with no account or counter limit
     */
    private void copyAllRows(boolean blank_only) {
        int ans;

        // Nothing is copied unless the user answers Yes.
        ans = EclipseOptionPane.showConfirmDialog("copy_all", this, "%618", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if(ans == EclipseOptionPane.YES_OPTION) {
            // Columns start at 1, so the read-only branch column of each target row keeps its own
            // branch.
            int cur_row = table.getSelectedRow();
            for(int row = 0; row < table.getRowCount(); row++) {
                if(row == cur_row) {
                    continue;
                }
                boolean do_copy = true;
                if(blank_only) {
                    // A row counts as blank only when both the account limit qty (column 1) and
                    // the counter limit qty (column 5) are empty. For example, a row with only a
                    // counter qty of 5 is skipped.
                    do_copy = table.getIDValueAtAbsolute(row, 1).isEmpty();
                    if(do_copy) {
                        do_copy = table.getIDValueAtAbsolute(row, 5).isEmpty();
                    }
                }
                if(do_copy) {
                    // The dirty flag is raised only when at least one row is actually overwritten.
                    changed = true;
                    for(int col = 1; col < table.getColumnCount(); col++) {
                        table.setValueAtAbsolute(table.getValueAtAbsolute(cur_row, col), row, col, false);
                    }
                }
            }
        }
    }

    /**
     * Clears the limit values of the selected row and of the other branches
     *
     * @param matching_only only clear branches whose values match the selected row
     */
    private void clearAllRows(boolean matching_only) {
        // Clears the other rows first and the selected row last. Matching mode compares against
        // the selected row's values, so clearing that row first would leave only already-blank
        // rows matching.
        int cur_row = table.getSelectedRow();
        for(int row = 0; row < table.getRowCount(); row++) {
            if(cur_row != row) {
                boolean skip_row = false;
                // In matching mode the scan stops at the first column whose ID differs. For
                // example, selected qty 10 EA against another row's 10 CS mismatches at column 2,
                // so that row is kept.
                for(int col = 1; col < table.getColumnCount() && !skip_row; col++) {
                    skip_row = matching_only && !table.getIDValueAtAbsolute(row, col).equals(table.getIDValueAtAbsolute(cur_row, col));
                }
                if(!skip_row) {
                    for(int col = 1; col < table.getColumnCount(); col++) {

                        table.setValueAtAbsolute("", row, col, false);
                    }
                }
            }
        }
        for(int col = 1; col < table.getColumnCount(); col++) {

            table.setValueAtAbsolute("", cur_row, col, false);
        }
        // Marked changed unconditionally, even if every cleared cell was already empty.
        changed = true;
    }

    /**
     * Shows the exception customers in a two-column dialog of ID and converted name. On OK it
     * rebuilds exceptionCustomers from the non-blank IDs. The new list stays in memory until
     * saveData copies it into the product.
     */
    private void customerExceptions() {
        EDynArray descs = new EDynArray();

        try {
            // If name conversion fails, a copy of the raw IDs is used as the descriptions so the
            // dialog still opens.
            descs = Tools.oconvs(exceptionCustomers.get(1), "TENTITY;X;9;9");
        } catch (SessionException ex) {
            LOGGER.error("Unable to convert customer names!", ex);
            descs = new EDynArray(exceptionCustomers);
        }

        EDynArray data = new EDynArray();
        // Dialog row numbers follow the value positions in attribute 1, starting at 1.
        for(int index = 1; index <= exceptionCustomers.dcount(1); index++) {
            data.set(index, 1, 1, exceptionCustomers.toString(1, index));
            data.set(index, 1, 2, descs.toString(1, index));
        }

        // Entered IDs are verified with the same conversion code used to build the descriptions.
        Validation validation = new Validation("S:VERF.CUS.ID", "TENTITY;X;9;9");
        MultipleInputDialog exceptionDialog = new MultipleInputDialog("customer_exp", "Product Limit Customer Exceptions", validation, 10, 35);
        exceptionDialog.setTableData(data);
        exceptionDialog.showDialog(this);
        if(exceptionDialog.getReturnValue().equals("OK")) {
            exceptionCustomers = new EDynArray();
            data = exceptionDialog.getTableData();
            // Blank dialog rows are dropped. The exceptions mark the window dirty only if the
            // resulting list differs from the list stored on the product, so reopening and
            // pressing OK without edits does not mark it changed.
            for(int index = 1; index <= data.dcount(); index++) {
                String cn = data.toString(index, 1, 1);
                if(!cn.isEmpty()) {
                    exceptionCustomers.append(1, cn);
                }
            }
            changed = changed || !product.getEField(Product.PRODUCT_LIMIT_EXCEPTIONS).equals(exceptionCustomers);
        }
    }

    /**
     * Edits the counter customer list held in a control record. Unlike the exceptions, an OK
     * writes it straight to the CONTROL file and does not touch the dirty flag or the product.
     */
    private void counterCustomers() {
        EDynArray descs = new EDynArray();

        String controlID = "PROD.LIMIT.CNTR.CUS.LIST";
        Tools.ReadRecordResults results = Tools.readControlRecord(controlID, true);
        // A read error is shown and the method returns before any dialog is built.
        if(!results.getErrorMessage().isEmpty()) {
            EclipseOptionPane.showErrorMessage("control_error", this, results.getErrorMessage());
            return;
        }
        EDynArray counterCustomers = results.getRecord();
        try {
            // On conversion failure the raw IDs stand in as descriptions, as in
            // customerExceptions.
            descs = Tools.oconvs(counterCustomers.get(1), "TENTITY;X;9;9");
        } catch (SessionException ex) {
            LOGGER.error("Unable to convert customer names!", ex);
            descs = new EDynArray(counterCustomers);
        }

        EDynArray data = new EDynArray();
        for(int index = 1; index <= counterCustomers.dcount(1); index++) {
            data.set(index, 1, 1, counterCustomers.toString(1, index));
            data.set(index, 1, 2, descs.toString(1, index));
        }

        Validation validation = new Validation("S:VERF.CUS.ID", "TENTITY;X;9;9");
        MultipleInputDialog counterDialog = new MultipleInputDialog("customer_counter", "Counter Customer List", validation, 10, 35);
        counterDialog.setTableData(data);
        counterDialog.showDialog(this);
        if(counterDialog.getReturnValue().equals("OK")) {
            counterCustomers = new EDynArray();
            data = counterDialog.getTableData();
            for(int index = 1; index <= data.dcount(); index++) {
                String cn = data.toString(index, 1, 1);
                if(!cn.isEmpty()) {
                    counterCustomers.append(1, cn);
                }
            }
            // Only non-blank IDs are written; cancelling leaves the stored record untouched.
            Tools.writeRecord("CONTROL", controlID, counterCustomers);
        }
        // The release runs after both OK and Cancel.
        Tools.releaseControlRecordLock(controlID);
    }

    /**
     * The subroutine receives the product number and product in arguments 0 and 1. It returns the
     * table rows in argument 2 and error text in argument 5. A non-empty error or a call failure
     * shows a message and closes the window with closeWindow(false).
     */
    private void loadData() {

        try {
            EclipseSubroutine subr = new EclipseSubroutine("PROD.LIMIT.MAINT.GET.DATA", 6);

            subr.setArg(0, pn);
            subr.setArg(1, product);

            subr.call();

            tableData = new EDynArray(subr.getArg(2));
            String error = subr.getArg(5);

            if(!"".equals(error)) {
                EclipseOptionPane.showErrorMessage("load_error", this, error);
                closeWindow(false);
            }

            table.setData(tableData);

            // Takes the stored exception list as the baseline that customerExceptions compares
            // against when deciding whether the window is dirty.
            exceptionCustomers = product.getEField(Product.PRODUCT_LIMIT_EXCEPTIONS);

        } catch (SessionException ex) {
            LOGGER.error("Unable to call PROD.LIMIT.MAINT.GET.DATA!", ex);
            EclipseOptionPane.showErrorMessage("load_error", this, "Unable to load product limits.");
            closeWindow(false);
        }
    }

    /**
     * Passes the table rows and row count along with the product. From the record returned in
     * argument 2 it copies attribute 178 into PRODUCT_LIMITS, then stores the in-memory exception
     * list.
     */
    private void saveData() {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("PROD.LIMIT.MAINT.SAVE", 4);

            subr.setArg(0, pn);
            subr.setArg(1, table.getData());
            subr.setArg(2, product);
            subr.setArg(3, table.getRowCount());

            subr.call();

            EDynArray prodData = new EDynArray(subr.getArg(2));
            product.setField(Product.PRODUCT_LIMITS, prodData.get(178));
            product.setField(Product.PRODUCT_LIMIT_EXCEPTIONS, exceptionCustomers);
            // The dirty flag is cleared only after a successful call. On a SessionException it
            // stays true, which makes windowCloseAllowed keep the window open.
            changed = false;

        } catch (SessionException ex) {
            LOGGER.error("Unable to call PROD.LIMIT.MAINT.SAVE!", ex);
            EclipseOptionPane.showErrorMessage("save_error", this, "Unable to save product limits.");
        }
    }

    @Override
    public void initContent() {
        setLayout(new BorderLayout());

        // Units of measure come from the product, or from the price line when the product field is
        // null or has no values.
        umTable = product.getEField(Product.PRODUCT_UMS);
        if(umTable == null || umTable.dcount(1) == 0) {
            umTable = priceLine.getEField(PriceLine.UM);
        }
        DataValidation umValidation = new DataValidation(umTable);

        // Order matters: inputValueChanged defaults new limits to the first limitation type and to
        // the second limit-by entry.
        limitTypes = new EDynArray();
        limitTypes.append(1, "All Open Orders");
        limitTypes.append(1, "Per Day");
        limitTypes.append(1, "Per Order");
        DataValidation limitType = new DataValidation(limitTypes);

        limitBys = new EDynArray();
        limitBys.append(1, "Bill-To");
        limitBys.append(1, "Ship-To");
        DataValidation limitBy = new DataValidation(limitBys);

        // The numeric column indices used throughout the class come from here: 1 account qty, 2
        // account UOM, 3 limitation type, 4 limit by, 5 counter qty, 6 counter UOM, 7 expiry.
        EclipseTableColumn cols[] = new EclipseTableColumn[8];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 8);
        cols[1] = TableColumnFactory.createNumberColumn("Account Limit Qty", 0, true, 10);
        cols[2] = TableColumnFactory.createInputTableColumn("Account Limit UOM", umValidation, 2, false, false, 4);
        cols[3] = TableColumnFactory.createInputTableColumn("Limitation Type", limitType, 15, false, false, 20);
        cols[4] = TableColumnFactory.createInputTableColumn("Limit By", limitBy, 7, false, false, 10);
        cols[5] = TableColumnFactory.createNumberColumn("Counter Limit Qty", 0, true, 10);
        cols[6] = TableColumnFactory.createInputTableColumn("Counter Limit UOM", umValidation, 2, false, false, 4);
        cols[7] = TableColumnFactory.createDateColumn("Expires On", true, 15, 15, -1, 0, true);

        TableView views[] = new TableView[2];
        views[0] = new TableView("View 1", new int[]{0, 1, 2, 3, 4, 5, 6, 7});
        // The second view shows only the branch and the account limit qty.
        views[1] = new TableView("View 2", new int[]{0, 1});

        DefaultViewManager viewManager = new DefaultViewManager(cols, views, this, new EDynArray("PROD.LIMIT.MAINT"));

        table = new EclipseTable(viewManager);
        table.setNewDeleleteOk(false);
        table.setEnterToTabMap();
        // Registering this pane wires inputValueChanged and verifyEditability into the table.
        table.addTableInputChangeListener(this);
        table.setEditabilityVerifier(this);
        table.setHelpID("productLimitMaintTable");
        addViewOnlyComponent(table);

        statusBar = new EclipseStatusBar();
        statusBar.add(pnLabel, 7, 0.1);
        statusBar.add(descLabel, 30, 0.7);
        statusBar.add(viewOnlyLabel, 10, 0.1);

        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        // The view-only state is applied before the data is loaded.
        setViewOnly(view_only);
        loadData();
    }

    @Override
    public boolean verifyEditability(int row, int col) {
        // Cells depend on the fields to their left. Columns 2–4 need an account qty; columns 3–4
        // also need an account UOM; column 6 needs a counter qty. For example, with qty 10 and a
        // blank UOM, column 2 is editable but column 3 is not.
        if(col > 1 && col < 5) {
            if(table.getDisplayValueAt(row, 1).isEmpty()) {
                return false;
            }
        }

        if(col > 2 && col < 5) {
            if(table.getDisplayValueAt(row, 2).isEmpty()) {
                return false;
            }
        }

        if(col == 6) {
            if(table.getDisplayValueAt(row, 5).isEmpty()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();

        // Clearing the account qty blanks its UOM, type and limit-by so no dependent values
        // remain. Entering a qty fills only the blank ones with defaults: the first UOM, the first
        // limitation type and the second limit-by.
        if(col == 1) {
            if(evt.getNewID().isEmpty()) {
                table.setValueAtAbsolute("", row, 2, false);
                table.setValueAtAbsolute("", row, 3, false);
                table.setValueAtAbsolute("", row, 4, false);
                table.selectCellAt(row, col);
            }
            else {
                if(table.getIDValueAtAbsolute(row, 2).isEmpty()) {
                    table.setValueAtAbsolute(umTable.toString(1, 1), row, 2, false);
                }
                if(table.getIDValueAtAbsolute(row, 3).isEmpty()) {
                    table.setValueAtAbsolute(limitTypes.toString(1, 1), row, 3, false);
                }
                if(table.getIDValueAtAbsolute(row, 4).isEmpty()) {
                    table.setValueAtAbsolute(limitBys.toString(1, 2), row, 4, false);
                }
            }
        }
        else if(col == 5) {
            if(evt.getNewID().isEmpty()) {
                table.setValueAtAbsolute("", row, 6, false);
                table.selectCellAt(row, col);
            }
            else {
                if(table.getIDValueAtAbsolute(row, 6).isEmpty()) {
                    table.setValueAtAbsolute(umTable.toString(1, 1), row, 6, false);
                }
            }
        }
        // Any input change, including the expiry date, marks the window dirty.
        changed = true;
    }

    /**
     * Handles actions, other than frame events
     *
     * @param evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Command strings must match the menu item labels in getExternalMenus exactly. The copy
        // actions confirm inside copyAllRows; the clear actions confirm here.
        String cmd = evt.getActionCommand();

        if(cmd.equals("Copy To All Branches")) {
            copyAllRows(false);
        }
        else if(cmd.equals("Copy To Blank Branches")) {
            copyAllRows(true);
        }
        else if(cmd.equals("Clear Matching Branches")) {
            int ans = EclipseOptionPane.showConfirmDialog("clear_match_limits", this, "%620", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if(ans == EclipseOptionPane.YES_OPTION) {
                clearAllRows(true);
            }
        }
        else if(cmd.equals("Clear All Branches")) {
            int ans = EclipseOptionPane.showConfirmDialog("clear_all_limits", this, "%624", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if(ans == EclipseOptionPane.YES_OPTION) {
                clearAllRows(false);
            }
        }
        else if(cmd.equals("Customer Exceptions")) {
            customerExceptions();
        }
        else if(cmd.equals("Counter Customers")) {
            counterCustomers();
        }
        else if(cmd.equals("Exit")) {
            closeWindow();
        }
    }

    @Override
    public boolean windowCloseAllowed() {
        int ans;

        // An unchanged window closes without a prompt.
        if(!changed) {
            return true;
        }

        ans = EclipseOptionPane.showSaveDialog("save_data", this);
        if(ans == EclipseOptionPane.YES_OPTION) {

            saveData();
            // Still dirty after saveData means the save failed, so the window stays open.
            if(changed) {
                return false;
            }

            // After a successful save that left no limits but some exception customers, the user
            // is asked whether to blank the product's exception field as well.
            if(product.getEField(Product.PRODUCT_LIMITS).equals("") && !product.getEField(Product.PRODUCT_LIMIT_EXCEPTIONS).equals("")) {
                ans = EclipseOptionPane.showConfirmDialog("clear_limits", this, "%617", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                if(ans == EclipseOptionPane.YES_OPTION) {
                    product.setField(Product.PRODUCT_LIMIT_EXCEPTIONS, "");
                }
            }

            return true;
        }
        else if(ans == 1) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Get file and edit menus for this window
     */
    @Override
    public EMenu[] getExternalMenus() {
        // Item labels double as the action commands that actionPerformed dispatches on.
        EMenu menus[] = new EMenu[2];

        menus[0] = new EMenu("File");
        menus[0].addItem("Customer Exceptions", KeyEvent.VK_E, KeyEvent.VK_E, this, true, true);
        menus[0].addItem("Counter Customers", KeyEvent.VK_N, KeyEvent.VK_N, this, true, true);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Edit");
        menus[1].addSeparator();
        menus[1].addItem("Copy To Blank Branches", KeyEvent.VK_B, KeyEvent.VK_B, this, true, true);
        menus[1].addItem("Copy To All Branches", KeyEvent.VK_P, KeyEvent.VK_P, this, true, true);
        menus[1].addSeparator();
        menus[1].addItem("Clear Matching Branches", KeyEvent.VK_M, 0, this, true, true);
        menus[1].addItem("Clear All Branches", KeyEvent.VK_M, 0, this, true, true);

        return menus;
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    private static final Logger LOGGER = Logger.getLogger(ProductLimitMaintenance.class);
    private PriceLine priceLine;
    private Product product;
    /**
     * Dirty flag. It is set by table edits, copy/clear actions and changed exception lists,
     * cleared only by a successful save, and checked on close.
     */
    private boolean changed = false;
    private JLabel pnLabel;
    private JLabel descLabel;
    private JLabel viewOnlyLabel;
    /**
     * Its first value is the default UOM filled into new limits.
     */
    private EDynArray umTable;
    private EDynArray limitTypes;
    private EDynArray limitBys;
    private EclipseStatusBar statusBar;
    private EclipseTable table;
    private EDynArray tableData;
    /**
     * In-memory exception list. It is loaded in loadData, replaced by customerExceptions and
     * written to the product in saveData.
     */
    private EDynArray exceptionCustomers;
    private String pn;
    private boolean view_only;
}
