package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Initials;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.inquiry.ProductSalesHistory;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Lifecycle Queue
 */
public class ProductLifecycleQueue extends ContentPane implements SearchListener, TableInputChangeListener {

    // Input Panel
    protected BranchInputField branchField;
    protected InputField lifecycleField;
    protected InputField buyLine;
    protected NumberInput daysSupply;
    protected NumberInput daysInQueue;
    protected DateInput lastSale;
    protected InputField prodStatus;
    protected InputField buyer;
    protected InputField prodSelectCode;
    protected InputField commCode;
    protected InputField glType;
    protected InputField prodID;
    protected EButton updateButton;

    // Table
    protected JPanel inputFieldPanel;
    protected EclipseTable table;
    protected DefaultViewManager viewManager;
    
    protected EclipseCheckBox getLatestData;
    private JLabel lineLabel;
    private EclipseStatusBar statusBar;
    private EMenu[] menus;
    private JMenuItem createAdjMenuItem;
    private SearchItemDialog search_dialog;
    private WidgetParameters param;
    private ProductBranch prod_br;
    private Product product;
    private EDynArray validStatuses = Tools.readControlRecord("PROD.STATUS");
    private EDynArray abrs_auth;
    private EDynArray hbr_auth;
    private String home_br;
    private boolean unsaved = false;
    /**
     * Character 253 is the value-mark delimiter, so this list holds four valid status choices.
     */
    private static final EDynArray VALID_STATS = new EDynArray("Stock" + EDynArray.VM + "Non" +
                                                        "Stock" + EDynArray.VM + "Discontinued" + EDynArray.VM + "Review");

    private static final String CLASS_NAME = ProductLifecycleQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    // a String constant for storing a boolean value in the additional data store for
    //  the table
    private static final String CHANGED_ROW = "ChangedRow";

    /**
     * Create a product lifecycle queue with criteria from parameters passed in
     * @param param the criteria to filter by
     */
    public ProductLifecycleQueue(WidgetParameters param) {
        this.param = param;
    }
    
    /**
     * Create a product lifecycle queue with no initial parameters
     *
     */
    public ProductLifecycleQueue() {
    }

    /**
     * Initialize the objects in this window
     */
    public void initContent() {
        // The inputs and table must exist before the panel, status bar and popups are built,
        // because those read them.
        createInputs();
        createInputPanel();
        createTable();
        createStatusBar();
        setTablePopupMenus();
        setLayout(new BorderLayout());
        add(inputFieldPanel, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(950, 400));
        search_dialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 2500);
        search_dialog.addSearchListener(this);
        search_dialog.enableUDBackloading(table);
        // The home branch decides adjustment authority in createAdjustment when the user has no
        // all-branch authority.
        home_br = UserInformation.getField(Initials.HOME_BRANCH).toString();

        // obtain information for returns/adjustments/transfers authorization
        EclipseSubroutine sub = new EclipseSubroutine("CHECK.INVADJ.AUTH", 2);
        // If this call fails, abrs_auth and hbr_auth are left empty, so no all-branch
        // authority is granted.
        try {
            sub.call();
            abrs_auth = new EDynArray(sub.getArg(0));
            hbr_auth = new EDynArray(sub.getArg(1));
        } catch (Exception ex) {
            ex.printStackTrace();
            abrs_auth = new EDynArray();
            hbr_auth = new EDynArray();
        }
    }

    /**
     * When this window is opened, this method is called to perform initialization
     * and other behaviors when the frame is opened.
     *
     * @postcondition The menu containing search based menu items is disabled. Any
     *                passed parameters are stored in this frame's input fields. If
     *                parameters were passed, the search is invoked.
     * @param e The event that caused this action to be invoked.
     */
    public void frameOpened(EclipseFrameEvent e) {
        if (search_dialog != null) {
            search_dialog.setPreferedSearchLength(this, false);
        }
        // Menus stay disabled until a search returns rows, and searchEnded turns them back on.
        setMenusEnabled(false);

        // If there are parameters, then fill in input fields and perform the search
        //  with those parameters
        if (param != null) {
            // Fields are filled from the parameters before update, because buildFilterData reads
            // them.
            initParam();
            update();
            updateButton.setEnabled(true);
        }
    }

    /**
     * Initialize parameters from passed in parameters. Input fields are filled with
     * appropriate values from the passed in parameters.
     *
     */
    protected void initParam() {
        // A branch display string is used when present. Otherwise the comma list of branch IDs is
        // converted to value-mark delimiters.
        if (!param.getNonNullParamValue("branch display").equals("")) {
            branchField.setValue(new EDynArray(param.getNonNullParamValue("branch display")));
        } else {
            // try to get all value to look decent for display
            branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").
                    replace(',', EDynArray.VM)));
        }
        buyer.setValue(param.getNonNullParamValue("buyer").replace(',', EDynArray.VM));
        prodStatus.setValue(param.getNonNullParamValue("product status display"));
        lifecycleField.setID(param.getNonNullParamValue("lifecycle"));
        lifecycleField.setDisplayString(param.getNonNullParamValue("lifecycle display"));

        buyLine.setValue(param.getNonNullParamValue("buylines").replace(',',
                EDynArray.VM));
        daysSupply.setValue(param.getNonNullParamValue("days supply"));
        daysInQueue.setValue(param.getNonNullParamValue("lifecycle days"));

        lastSale.setID(param.getNonNullParamValue("last sale"));
        lastSale.setDisplayString(param.getNonNullParamValue("last sale display"));
        prodSelectCode.setValue(param.getNonNullParamValue("select code"));
        commCode.setValue(param.getNonNullParamValue("commodity code"));
        glType.setValue(param.getNonNullParamValue("gl type"));

        prodID.setID(param.getNonNullParamValue("product id").replace(',',
                EDynArray.VM));
        prodID.setDisplayString(param.getNonNullParamValue("product id display"));

    }

    /**
     * Determine if this component has external menu items.
     *
     * @return returns true to signify this frame has external menu items.
     */
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Return an array of menu items that are external items for this component.
     * <p/>
     * Menus files, inquiries, maintenances, and views are created and returned.
     *
     * @return an array of <code>EMenu</code> objects.
     */
    public Component[] getExternalMenus() {
        if (menus == null) {
            createMenus();
        }
        return menus;
    }

    /**
     * Handle the actions for all menu items and the input field panel update button.
     *
     * @param e An <code>ActionEvent</code> object which stores information about
     *          the action which occurred.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        int row = table.getSelectedRow();
        int[] rows = table.getSelectedRows();

        String pn = "";
        String br = "";

        // With no selected row, pn and br stay blank, and the inquiry windows below get empty
        // keys.
        if (row >= 0) {
            pn = table.getIDValueAt(row, 2);
            br = Tools.field(table.getIDValueAt(row, 1), ',', 1);
        }

        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Update")) {
            updateImpl();
        } else if (cmd.equals("Edit Status")) {
            doEditStatus(rows);
        } else if (cmd.equals("Edit Lifecycle")) {
            doEditLifecycle(rows);
        } else if (cmd.equals("Return to Vendor")) {

            // change the view to the returns/adj/xfers when editing the return to
            viewManager.setView(5);
            returnToVendor();
        } else if (cmd.equals("Return to Branch")) {
            viewManager.setView(5);
            returnToBranch();
        } else if (cmd.equals("Create Return/Xfer Order")) {

            createReturn();

        } else if (cmd.equals("Create Adjustment")) {

            createAdjustment();

        } else if (cmd.equals("Clear Lifecycle")) {
            doClearLifecycle();
        } else if (cmd.equals("Purge")) {
            doPurge();
        } else if (cmd.equals("Product Maintenance")) {

            ProductMaint pm = new ProductMaint(pn);
            EclipseWindowController.createWindow(this, pm);

        } else if (cmd.equals("Location Maintenance")) {

            ProductLocationMaintenance plm = new ProductLocationMaintenance(
                    new Product(pn), br);

            EclipseWindowController.createWindow(this, plm);

        } else if (cmd.equals("Inventory Inquiry")) {

            InventoryInquiry ii = new InventoryInquiry(pn, br);

            EclipseWindowController.createWindow(this, ii);

        } else if (cmd.equals("Primary Inventory Maintenance")) {

            // loadProduct must run before the dialog so product and prod_br refer to this part
            // number; updateProduct then saves only what the dialog changed.
            if (pn.equals("")) {
                return;
            }
            loadProduct(pn);
            PrimaryInventoryMaint pim = new PrimaryInventoryMaint(
                    product, prod_br, false);
            
            EclipseWindowController.showDialog(this, pim, true);
            updateProduct(pn); // will do nothing if nothing has been changed
        } else if (cmd.equals("Future Ledger")) {

            ProductFutureLedger pfl = new ProductFutureLedger(pn, br);

            EclipseWindowController.createWindow(this, pfl);

        } else if (cmd.equals("History Ledger")) {

            InventoryHistoryLedger ihl = new InventoryHistoryLedger(pn,
                                            ToolsDateTime.getHostDate(), br);
            EclipseWindowController.createWindow(this, ihl);

        } else if (cmd.equals("Sales History")) {

            ProductSalesHistory psh = new ProductSalesHistory(pn, br);

            EclipseWindowController.createWindow(this, psh);

        } else if (cmd.equals("Lifecycle")) {
            viewManager.setView(0);
            createAdjMenuItem.setEnabled(false);
        } else if (cmd.equals("Lifecycle Comparison")) {
            viewManager.setView(1);
            createAdjMenuItem.setEnabled(false);
        } else if (cmd.equals("On Hand/Rep Cost")) {
            viewManager.setView(2);
            createAdjMenuItem.setEnabled(false);
        } else if (cmd.equals("On Hand/Avg Cost")) {
            viewManager.setView(6);
            createAdjMenuItem.setEnabled(false);
        } else if (cmd.equals("Buy Package")) {
            viewManager.setView(3);
            createAdjMenuItem.setEnabled(false);
        } else if (cmd.equals("Days In Lifecycle")) {
            viewManager.setView(4);
            createAdjMenuItem.setEnabled(false);
        } else if (cmd.equals("Returns/Adj/Xfers")) {
            viewManager.setView(5);

            // enable the adjust menu item only if you are authorized to make adjs/xfers/returns
            if (!(abrs_auth.get(2).equals("") &&
                 hbr_auth.get(2).equals(""))) {

                createAdjMenuItem.setEnabled(true);
            }
        } else if (cmd.equals("Save")) {
            saveData();
        } else if (cmd.equals("Update")) {
            updateImpl();
        }
    }

    /**
     *  This method responds to changes that occur in a cell input field.
     *
     *  @param evt The TableInputChangeEvent that caused this action to occur.
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();

        // a lifecycle change marks the cell as overridden; if the product status is
        //  changed, then change all occurrences of the product status in the table
        if (col == 4) {
            String newVal = evt.getNewDisplayString();
            boolean overriden = !(newVal.equals(""));
            table.setOverridenValueAt(overriden, row, col, false);
        } else if (col == 3) {
            String prodDesc = table.getValueAtAbsolute(row, 2).toString();
            String status = table.getValueAtAbsolute(row, col).toString();
            int numRows = table.getRowCount();
            for (int x = 0; x < numRows; x++) {
                // do not do the current row
                if (x != row) {
                    String tempDesc = table.getValueAtAbsolute(x, 2).toString();
                    if (tempDesc.equals(prodDesc)) {
                        table.setValueAtAbsolute(status, x, 3, false);
                        table.setAdditionalData(CHANGED_ROW, new Boolean(true), x);
                        unsaved = true;
                    }
                }
            }
        }

        // store if a row has been changed, so we only save changed rows to the database
        if (col != 19 && (table.getAdditionalData(CHANGED_ROW, row) == null ||
                !(table.getAdditionalData(CHANGED_ROW, row).toBoolean()))) {
            table.setAdditionalData(CHANGED_ROW, new Boolean(true), row);
            unsaved = true;
        }
    }

    /**
     * Respond to the user selecting the "Edit Status" menu option.
     * From here, an input dialog is used to retrieve a new status to set
     * the selected rows (passed in) status rows to.
     */
    private void doEditStatus(int[] rows) {
        final int[] tRows = rows;

        Runnable r = new Runnable() {
            public void run() {

                String message = "Enter the new Product Status";
                EDynArray newStat = EclipseOptionPane.showInputDialog("enterStatus",
                        ProductLifecycleQueue.this, message, new Validation(
                        "D:" + VALID_STATS, "")).get(1);

                // Field 1 is blank when the dialog was cancelled or left empty, so the selected
                // rows keep their status.
                if (newStat.get(1).toString().equals("")) {
                    return;
                }

                for (int row : tRows) {
                    table.setValueAtAbsolute(newStat, row, 3, true);
                }
            }
        };
        ApplicationThreadPool.submit(r);
    }

    /**
     * Respond to the user selecting the "Edit Lifecycle" menu option.
     * From here, an input dialog is used to retrieve a new lifecycle to set
     * the selected rows (passed in) lifecycle to.
     */
    private void doEditLifecycle(int[] rows) {
        final int[] tRows = rows;

        Runnable r = new Runnable() {
            public void run() {

                String message = "Enter the new Product Lifecycle";
                EDynArray newLC = EclipseOptionPane.showInputDialog("enterStatus",
                        ProductLifecycleQueue.this, message, new Validation(
                        "S:VERF.LIFECYCLE", "TPRODUCT.LIFECYCLE;X;1;1"), 30);

                if (newLC.get(1).toString().equals("")) {
                    return;
                }

                // lower the lifecycle value one delimiter level
                newLC = new EDynArray(Tools.lower(newLC, 2));

                for (int row : tRows) {
                    table.setValueAtAbsolute(newLC, row, 4, true);
                    // A lifecycle set from this menu counts as a manual override, so clearing with
                    // option 1 keeps it.
                    table.setOverridenValueAt(true, row, 4, false);
                }
            }
        };
        ApplicationThreadPool.submit(r);
    }

    /**
     * Creates a return or transfer order on the select products depending on if
     * the return to branch is local or not.
     *
     * @precondition One or more of the rows in the table is selected. All selected
     * rows has had the "Return To" field filled. All selected rows has had the
     * "Return Qty" field filled.
     * @postcondition Creates a return or transfer order. The rows which have returns
     * are adjusted. The order entry screen is opened for the returns or transfer
     * order that was created in this method.
     **/
    protected void createReturn() {

        EDynArray pns = new EDynArray();
        EDynArray qtys = new EDynArray();

        int[] rows = table.getSelectedRows();

        if (rows == null || rows.length == 0) {
            return;
        }

        // Every selected row must share the Return To value and branch of the first row, because a
        // single order is created for one vendor and branch.
        String vn = table.getIDValueAtAbsolute(rows[0], 18).toString();
        String br = Tools.field(table.getIDValueAtAbsolute(rows[0], 1).toString(), ',', 1);
        // check for matching branch/vendor in each row
        for (int x = 0; x < rows.length; x++) {
            if (!vn.equals(table.getIDValueAtAbsolute(rows[x], 18).toString())) {
                Runnable r = new Runnable() {
                    public void run() {
                        String msg = "One or more selected row does not have the same " +
                                "Return To as the others. Please Select rows with matching " +
                                "Return To fields.";
                        EclipseOptionPane.showErrorMessage("ReturnToError",
                                ProductLifecycleQueue.this, msg, "Return To Mismatch");
                    }
                };
                ApplicationThreadPool.submit(r);
                return;
            }

            if (table.getIDValueAtAbsolute(rows[x], 18).toString().equals("")) {
                Runnable r = new Runnable() {
                    public void run() {
                        String msg = "One or more selected row has a blank Return To.";
                        EclipseOptionPane.showErrorMessage("ReturnToEmpty",
                                ProductLifecycleQueue.this, msg, "Return To Required");
                    }
                };
                ApplicationThreadPool.submit(r);
                return;
            }

            if (!br.equals(Tools.field(table.getIDValueAtAbsolute(rows[x], 1).toString(),
                    ',', 1))) {

                Runnable r = new Runnable() {
                    public void run() {
                        String msg = "One or more selected row does not have the same " +
                                "Branch as the others. Please Select rows with matching " +
                                "Branches.";
                        EclipseOptionPane.showErrorMessage("Branch Mismatch",
                                ProductLifecycleQueue.this, msg, "Branch Mismatch");
                    }
                };
                ApplicationThreadPool.submit(r);
                return;
            }
            if (table.getIDValueAtAbsolute(rows[x], 19).equals("")) {
                Runnable r = new Runnable() {
                    public void run() {
                        String msg = "One or more selected row has a blank Return Qty. " +
                                "Please fill in all Return Quantites in the selected rows";
                        EclipseOptionPane.showErrorMessage("Qty Empty",
                                ProductLifecycleQueue.this, msg, "Return Qty Required");
                    }
                };
                ApplicationThreadPool.submit(r);
                return;
            }

            // This parse assumes column 19 and column 6 hold whole-number text. A non-numeric ID
            // value throws NumberFormatException here, before any row is checked or any order is
            // created.
            Integer retQty = new Integer(table.getIDValueAtAbsolute(rows[x], 19));
            Integer onHand = new Integer(table.getIDValueAtAbsolute(rows[x], 6));

            // Returning more than is on hand is refused before anything is sent to the subroutine.
            if (retQty.intValue() > onHand.intValue()) {
                Runnable r = new Runnable() {
                    public void run() {
                        String msg = "Return Qty exceeds On Hand in one or more rows.";
                        EclipseOptionPane.showErrorMessage("Greater than On Hand",
                                ProductLifecycleQueue.this, msg, "Return Qty Error");
                    }
                };
                ApplicationThreadPool.submit(r);
                return;
            }
        }

        // The subroutine arguments are 1-based value lists while the selected rows array is
        // 0-based, so x runs from 1 to rows.length and reads rows[x - 1]. With three selected
        // rows, positions 1..3 get rows[0]..rows[2].
        for (int x = 1; x <= rows.length; x++) {
            pns.set(x, table.getIDValueAtAbsolute(rows[x - 1], 2).toString());
            // The quantity is sent negated. A Return Qty of 12 is passed as "-12" so the
            // subroutine treats it as stock leaving the branch.
            qtys.set(x, "-" +
                    table.getIDValueAtAbsolute(rows[x - 1], 19).toString());
        }

        EclipseSubroutine sub = new EclipseSubroutine("JAVA.LCQ.CREATE.PO", 8);
        sub.setArg(0, vn);
        sub.setArg(1, br);
        sub.setArg(2, pns);
        sub.setArg(3, qtys);

        try {
            sub.call();
            String err_msg = sub.getArg(6);

            if (!err_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("PO Create Error", this,
                        "Error creating purchase order. Error code = " + err_msg);
            } else {
                String oid = sub.getArg(4);
                int gen = Tools.uniInt(sub.getArg(5));
                // now call the vendor catalog matrix
                EDynArray costLdids = new EDynArray(sub.getArg(7));
                if (costLdids != null) {
                    ProcurementConfirmation.CheckVendorMatrix(this, oid, gen, costLdids);
                }

                // The first character of the order ID is passed separately to OrderEntry together
                // with the full ID and the generation from argument 5.
                OrderEntry order_entry = new OrderEntry(Tools.subString(1, 1, oid),
                        oid, false, gen);
                EclipseWindowController.createWindow(this, order_entry);

                // On Hand is lowered locally only after the subroutine reports no error. With On
                // Hand 40 and Return Qty 12, the cell becomes 28 without a new search.
                for (int x = 1; x <= rows.length; x++) {
                    String oh = table.getIDValueAtAbsolute(rows[x - 1], 6).toString();
                    Integer onHand = new Integer(oh);
                    String retq = table.getIDValueAtAbsolute(rows[x - 1], 19).toString();
                    Integer retQty = new Integer(retq);
                    int newOnHand = onHand.intValue() - retQty.intValue();
                    table.setValueAtAbsolute(new Integer(newOnHand), rows[x - 1], 6);
                }
            }

        } catch (Exception ex) {
            LOGGER.error("Failed to complete call to subroutine JAVA.LCQ.CREATE.PO.", ex);
        }
    }

    /**
     * Creates adjustments for the return qty's of the selected products.
     *
     * @precondition One or more of the rows in the table is selected. All selected
     * rows has had the "Return Qty" field filled.
     * @postcondition Creates product adjustments against the selected rows when
     * their return qty's were filled. The amount of authorized adjustments were
     * made and a message is displayed as to how many adjustments were made.
     **/
    protected void createAdjustment() {

        // Adjustments are only allowed from view 5 (Returns/Adj/Xfers), the view that shows the
        // Return Qty column 19.
        if (viewManager.getView() != 5) {
            EclipseOptionPane.showErrorMessage("View Error", this,
                    "You must be in the Rets/Adj/Xfers table view to create adjustments.");
            return;
        }

        int[] rows = table.getSelectedRows();

        if (rows == null || rows.length == 0) {
            return;
        }

        for (int x = 0; x < rows.length; x++) {
            if (table.getIDValueAtAbsolute(rows[x], 19).equals("")) {
                Runnable r = new Runnable() {
                    public void run() {
                        String msg = "One or more selected rows has a blank Return" +
                                " Qty. Please fill in all Return Quantites in the " +
                                "selected rows";
                        EclipseOptionPane.showErrorMessage("Qty Empty2",
                                ProductLifecycleQueue.this, msg, "Return Qty Required");
                    }
                };
                ApplicationThreadPool.submit(r);
                return;
            }
            Integer retQty = new Integer(table.getIDValueAtAbsolute(rows[x], 19));
            Integer onHand = new Integer(table.getIDValueAtAbsolute(rows[x], 6));
            if (retQty.intValue() > onHand.intValue()) {
                Runnable r = new Runnable() {
                    public void run() {
                        String msg = "Return Qty exceeds On Hand in one or more rows.";
                        EclipseOptionPane.showErrorMessage("Greater than On Hand2",
                                ProductLifecycleQueue.this, msg, "Return Qty Error");
                    }
                };
                ApplicationThreadPool.submit(r);
                return;
            }
        }

        // This does the work inside a processing dialog started from a pooled thread, so the
        // window stays responsive while JAVA.LCQ.CREATE.ADJ runs.
        final Runnable r = new Runnable() {
            public void run() {
                EDynArray brs = new EDynArray();
                EDynArray pns = new EDynArray();
                EDynArray qtys = new EDynArray();
                boolean some_lines_skipped = false;
                boolean some_lines_ok = false;

                // Positions are 1-based and line up with the selected rows. A skipped row keeps
                // its position with a blank product number, so brs, pns and qtys stay aligned.
                for (int x = 1; x <= rows.length; x++) {
                    String br = Tools.field(table.getIDValueAtAbsolute(rows[x - 1], 1).toString(), ',', 1);

                    // if you are authorized to make adjustments for any branch then ok
                    if (!abrs_auth.get(2).equals("")) {
                        brs.set(x, br);
                        pns.set(x, table.getIDValueAtAbsolute(rows[x - 1], 2).toString());
                        qtys.set(x, "-" +
                                table.getIDValueAtAbsolute(rows[x - 1], 19).toString());
                        some_lines_ok = true;
                        
                    // if home branch then you are authorized
                    } else if (br.equals(home_br)) {
                        brs.set(x, br);
                        pns.set(x, table.getIDValueAtAbsolute(rows[x - 1], 2).toString());
                        qtys.set(x, "-" +
                                table.getIDValueAtAbsolute(rows[x - 1], 19).toString());
                        some_lines_ok = true;
                        
                    // not authorized so set product number to blank so that record is skipped
                    } else {
                        // A blank product number at this position makes the subroutine skip the
                        // line. The loop after the call also uses it to leave On Hand unchanged
                        // and not count the row.
                        pns.set(x, "");
                        some_lines_skipped = true;
                    }
                }

                // If every row was skipped, the method returns before the subroutine is called. If
                // only some were skipped, the user is warned and the allowed rows still go
                // through.
                if (some_lines_skipped) {
                    if (!some_lines_ok){
                        String msg = "You do not have proper authority to make "
                                + "adjustments for selected branch(es).";
                        EclipseOptionPane.showMessageDialog(
                                "adjustments created", ProductLifecycleQueue.this, msg);
                        return;
                    }
                    String msg = "You do not have proper authority to make "
                            + "adjustments for branches other than your home branch. "
                            + "Those will be skipped.";
                    EclipseOptionPane.showMessageDialog(
                            "adjustments created", ProductLifecycleQueue.this, msg);
                }


                EclipseSubroutine sub = new EclipseSubroutine("JAVA.LCQ.CREATE.ADJ", 4);

                int adj_ct = 0;

                sub.setArg(0, brs);
                sub.setArg(1, pns);
                sub.setArg(2, qtys);

                try {
                    sub.call();
                    String err_msg = sub.getArg(3);

                    if (!err_msg.toString().equals("")) {
                        EclipseOptionPane.showErrorMessage("Create Adjustment Failure",
                                ProductLifecycleQueue.this, err_msg);
                    }

                    // This runs even when err_msg is non-blank, so On Hand is lowered and adj_ct
                    // counted for every authorized row whatever the subroutine reported.
                    for (int x = 1; x <= rows.length; x++) {
                        if (!(pns.get(x).equals(""))) {
                            String oh = table.getIDValueAtAbsolute(rows[x - 1], 6).toString();
                            Integer onHand = new Integer(oh);
                            String retq = table.getIDValueAtAbsolute(rows[x - 1], 19).toString();
                            Integer retQty = new Integer(retq);
                            int newOnHand = onHand.intValue() - retQty.intValue();
                            table.setValueAtAbsolute(new Integer(newOnHand), rows[x -1], 6);
                            adj_ct++;
                        }
                    }

                } catch (Exception ex) {
                    LOGGER.error(this, ex);
                }

                EclipseOptionPane.showMessageDialog("adjustments created",
                        ProductLifecycleQueue.this, adj_ct + " adjustments created.");
            }
        };

        Runnable runner = new Runnable() {
            public void run() {
                EclipseOptionPane.showProcessingDialog("Creating Adjustment",
                        ProductLifecycleQueue.this, "Creating Adjustments ... Please wait!",
                        ProductLifecycleQueue.this.getTitle(), r);

            }
        };

        ApplicationThreadPool.submit(runner);
    }

    /**
     * Respond to the user selecting the "Return to Vendor" menu option.
     * From here, an input field dialog is used to return to Vendor of the
     * selected rows (passed in) to be changed to.
     */
    protected void returnToVendor() {

        Runnable r = new Runnable() {

            public void run() {

                // get your selected rows
                int[] rows = table.getSelectedRows();
                if (rows == null || rows.length == 0) {
                    return;
                }
                InputField field = new InputField("vendor",
                        new VendorValidation(), -1, true);
                field.setPreferredWidth(25);

                EDynArray e = EclipseOptionPane.showInputDialog("Vendor Return",
                        ProductLifecycleQueue.this, "Enter Vendor to Return To",
                        field);
                // if cancel pressed then return
                if (e.toString(1, 1, 1).equals("")) {
                    return;
                }

                // assign that vendor to all rows in the "Return To" column
                for (int i = 0; i < rows.length; i++) {
                    table.setIDValueAt(field.getID(), rows[i], 18, false);
                    table.setDisplayValueAt(field.getDisplayString(), rows[i], 18, false);
                    table.setAdditionalData(CHANGED_ROW, new Boolean(true), rows[i]);
                }
                unsaved = true;
            }
        };
        ApplicationThreadPool.submit(r);
    }

    /**
     * Respond to the user selecting the "Return to Branch" menu option.
     * From here, an input field dialog is used to return to Branch fields of the
     * selected rows (passed in) to be changed to.
     */
    protected void returnToBranch() {

        Runnable r = new Runnable() {

            public void run() {
                boolean showError = true;

                // get your selected rows
                int[] rows = table.getSelectedRows();
                if (rows == null || rows.length == 0) {
                    return;
                }

                // This loops until a branch is accepted or the dialog is cancelled. A branch equal
                // to any selected row's own ship-from branch shows an error and asks again.
                do {
                    BranchInputField field = new BranchInputField("branch", 20, false,
                            false, true);

                    EDynArray e = EclipseOptionPane.showInputDialog(
                            "Return Goods Branch",
                            ProductLifecycleQueue.this,
                            "Enter a branch to return to", field);

                    // if cancel pressed then return
                    if (e.toString(1, 1, 1).equals("")) {
                        table.selectCellAt(rows[0], 18);
                        showError = false;
                        return;
                    }

                    // assign that return to branch to all rows in the "Return
                    // To Branch" column
                    boolean duplicates = false;
                    for (int i = 0; i < rows.length; i++) {
                        String br = Tools.field(table.getIDValueAt(rows[i], 1), ',', 1);
                        if (field.getID().equals(Tools.field(
                                table.getIDValueAt(rows[i], 1), ',', 1))) {
                            EclipseOptionPane.showErrorMessage("BranchError",
                                    ProductLifecycleQueue.this,
                                    "One or more lines has the same Ship From and "
                                    + "Ship To Branch. Please select a different branch than "
                                    + "branch than branch: " + br);
                            duplicates = true;
                        }
                    }
                    if (!duplicates) {
                        showError = false;
                        for (int i = 0; i < rows.length; i++) {
                            // The Return To cell gets a "BR# " prefix so a branch can be told
                            // apart from a vendor in column 18.
                            table.setValueAtAbsolute("BR# " + field.getSelectedBranches(),
                                    rows[i], 18, true);
                        }
                    }
                } while (showError);
            }
        };
        ApplicationThreadPool.submit(r);
    }

    /**
     * Perform the clearing of varying amounts of information through a call to the service
     * layer.
     *
     */
    private void doClearLifecycle() {
        String option = "";

        final String message =
                "You are about to clear the lifecycle assignments from \n" +
                "products in the queue. Select one of the following:\n";
        final String[] options = {"Clear all lifecycles",
            "Clear all lifecycles including manual overrides"
        };
        final int resp = EclipseOptionPane.showRadioButtonDialog("ClearLFc", this,
                message, "Clear Lifecycle",
                EclipseOptionPane.PLAIN_MESSAGE, options,
                0);

        // Choice 0 maps to option "1" and choice 1 to option "2". Any other response, such as a
        // cancel, returns without clearing.
        switch (resp) {
            case 0:
                option = "1";
                break;
            case 1:
                option = "2";
                break;
            default:
                return;
        }

        // invoke call
        try {
            EclipseSubroutine subr = new EclipseSubroutine("PROD.LFC.QUEUE.CLEAR", 3);
            // All table rows are sent, so only products currently in the queue are cleared.
            subr.setArg(0, table.getData());
            subr.setArg(1, option);
            subr.call();

            String errMsg = subr.getArg(2);
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("clearError", this,
                        "There was an error clearing the lifecycles.");
                return;
            }
        } catch (SessionException e) {
            LOGGER.error("Error clearing the lifecycles.");
        }

        // update the table
        update();
    }

    /**
     * Perform the purging of varying amounts of product lifecycles.
     *
     */
    private void doPurge() {
        String option = "";

        final String message =
                "You are about to remove products from the product \n" +
                "lifecycle file. Select one of the following:\n";
        final String[] options = {"Purge entire file",
            "Purge only products with zero on-hand"
        };
        final int resp = EclipseOptionPane.showRadioButtonDialog("PurgeFile", this,
                message, "Purge Lifecycle File",
                EclipseOptionPane.PLAIN_MESSAGE, options,
                0);

        // Choice 0 purges the whole file and choice 1 only products with zero on-hand. Any other
        // response returns without purging.
        switch (resp) {
            case 0:
                option = "1";
                break;
            case 1:
                option = "2";
                break;
            default:
                return;
        }

        // invoke call
        try {
            EclipseSubroutine subr = new EclipseSubroutine("PROD.LFC.QUEUE.PURGE", 2);
            subr.setArg(0, option);
            subr.call();

            String errMsg = subr.getArg(1);
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("purgeError", this,
                        "There was an error purging the lifecycle file.");
                return;
            }
        } catch (SessionException e) {
            LOGGER.error("Error purging the lifecycle file.");
        }

        // update the table
        update();
    }

    /**
     * Spawns off a subroutine to save the data to the database, for each row that
     * has been changed.
     *
     */
    private void saveData() {
        EDynArray data = new EDynArray();
        int i = 1;

        for (int row = 0; row < table.getRowCount(); row++) {
            if (table.getAdditionalData(CHANGED_ROW, row) != null
                    && table.getAdditionalData(CHANGED_ROW, row).toBoolean()) {
                String branch = table.getIDValueAt(row, 1);
                String pn = table.getIDValueAt(row, 2);
                String status = table.getIDValueAt(row, 3);
                String lcid = table.getIDValueAt(row, 4);
                String lcOverride = table.getOverridenValueAt(row, 4) ? "1" : "0";
                String return_to = table.getIDValueAt(row, 18);

                // Only the first comma field of the branch cell is saved, and the same branch code
                // is used throughout this class.
                data.insert(i, 1, Tools.field(branch, ',', 1));
                data.insert(i, 2, pn);

                // The status text is stored as its position in the PROD.STATUS control record. A
                // status that is not found gives whatever locate returns for a miss.
                int statNo = validStatuses.get(1).locate(status, 1, 1);
                data.insert(i, 3, statNo);
                data.insert(i, 4, lcid);
                data.insert(i, 5, lcOverride);
                data.insert(i, 6, return_to);

                i++;
                // The flags and unsaved are cleared only after the subroutine call returns, so a
                // failed call leaves those edits marked for saving.
            }
        }

        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.LIFECYCLE.QUEUE.UPD", 1);
            subr.setArg(0, data);
            subr.call();
            for (int row = 0; row < table.getRowCount(); row++) {
                if (table.getAdditionalData(CHANGED_ROW, row) != null) {
                    table.setAdditionalData(CHANGED_ROW, new Boolean(false), row);
                }
            }
            unsaved = false;
        } catch (SessionException e) {
            String msg = "Error saving product lifecycle info";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Updates the pvs value of the pir and prodbr objects that were changed in the
     * product update dialog. A subroutine call is made to make this taken place
     *
     * @precondition product object or prodBr object had fields changed
     * @postcondition All of the fields changed in the product update screen was
     * changes in the pvs
     * @param pn the p/n to save
     */
    private void updateProduct(String pn) {
        // Nothing is sent unless the maintenance dialog changed the product or the product branch
        // record.
        if (!(product.isChanged() || prod_br.isChanged())) {
            return;
        }
        try {
            String upd_old_low_um = "";
            String upd_old_low_per = "";

            EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.PRODUCT", 13);

            subr.setArg(0, pn);
            subr.setArg(1, product.getOldValue());
            subr.setArg(2, product.getValue());
            subr.setArg(3, prod_br.getOldValue());
            subr.setArg(4, prod_br.getValue());
            // The old low unit and per values are always sent blank from this screen.
            subr.setArg(5, upd_old_low_um);
            subr.setArg(6, upd_old_low_per);

            subr.call();
            String error_message = subr.getArg(9);
            boolean errors = !error_message.equals("");
            if (errors) {
                EclipseOptionPane.showErrorMessage("updateProduct",
                        this, error_message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("Error saving product");
        }

    }

    /**
     * Creates the product and prod_br objects based on a p/n for use in the
     * product update dialog. A subroutine call is made to make this taken place
     *
     * @param pn the p/n to create a prod/prodbr object for
     */
    private void loadProduct(String pn) {
        if (pn == null || pn.equals("")) {
            return;
        }
        // If the load call fails, prod_br is built from an empty array, so later code still gets
        // non-null objects.
        EDynArray prd_br = new EDynArray();
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROD.MAINT.LOAD.PRD", 6);
            subr.setArg(0, pn);
            subr.call();
            prd_br.setValue(subr.getArg(2));
        } catch (Exception e) {
            String msg = "Error encountered while calling "
                    + "JAVA.PROD.MAINT.LOAD.PRD.";
            String addlInfo = ErrorLogDialog.showDialog(this,
                    msg, CLASS_NAME, e);

            LOGGER.error(msg, e, addlInfo);
        }
        product = new Product(pn);
        prod_br = new ProductBranch(pn, prd_br);
    }


    /**
     * Runs the table refresh in the background.
     */
    private void update() {
        Runnable r = new Runnable() {
            public void run() {
                updateImpl();
            }
        };
        ApplicationThreadPool.submit(r);
    }

    /**
     * Clear the table's values and start the QUEUE.SELECT.LCQ search
     * to fill the table with appropriate values.
     */
    private void updateImpl() {
        table.clearTable();
        ((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());
        // The same filter is built twice, once for the select routine and once for the filter
        // routine.
        search_dialog.startSearch("QUEUE.SELECT.LCQ", buildFilterData(),
                "QUEUE.FILTER.LCQ", buildFilterData(), "", "");
    }

    /**
     * When an item is found from the search dialog, add it as a row to the table.
     *
     * @param source where the item is from
     * @param id     the delimited id of the item
     * @param data   the delimited data associated to the item (currently not used).
     */
    public void itemFound(Object source, String id, String data) {

        EDynArray tableData = new EDynArray(id);
        table.addRow(tableData);

    }

    /**
     * When there are no more items found by the search, then check to see if any
     * were saved.
     *
     * @postcondition If items were found, then the table display in this window will
     *                be visible. If no items were found, a message will display
     *                indicating such.
     * @param source where the search was coming from
     */
    public void searchEnded(Object source) {
        // With rows found, focus goes to the first branch cell. Otherwise a message is shown off
        // the calling thread and the menus stay disabled.
        if (table.getRowCount() > 0) {
            setMenusEnabled(true);
            table.requestFocus();
            table.selectCellAt(0, 1);
        } else {
            Runnable r = new Runnable() {
                public void run() {
                    EclipseOptionPane.showMessageDialog("No Products Found", ProductLifecycleQueue.this,
                            "No Products found!", "Search Results",
                            EclipseOptionPane.INFORMATION_MESSAGE);
                }
            };
            ApplicationThreadPool.submit(r);
            setMenusEnabled(false);
        }
    }

    /**
     * Obtain the search filter for the search dialog based on the values input in
     * the criteria fields (text fields) at the top of the screen.
     *
     * @postcondition the filter data is set from the input values
     */
    private EDynArray buildFilterData() {
        EDynArray retVal = new EDynArray();

        retVal.set(1, branchField.getID());

        // The filter sends the status as its 1-based position in validStatuses. A value of 0 or
        // below, meaning no match or a blank field, sends an empty string so status is not
        // filtered.
        int statPos = Tools.locate(prodStatus.getDisplayString(), validStatuses, 1, 0);
        String statNumber = "";
        if (statPos > 0) {
            statNumber = "" + statPos;
        }

        retVal.set(2, statNumber);
        retVal.set(3, lifecycleField.getID());
        retVal.set(4, buyLine.getID());
        retVal.set(5, daysSupply.getID());
        retVal.set(6, daysInQueue.getID());
        retVal.set(7, lastSale.getID());
        retVal.set(8, buyer.getID());
        retVal.set(9, prodSelectCode.getID());
        retVal.set(10, commCode.getID());
        retVal.set(11, glType.getID());
        retVal.set(12, prodID.getID());
        // Positions 13 and 14 are left empty. Position 15 carries the Latest Data checkbox, which
        // asks the search for fresh data instead of Build file data.
        retVal.set(15, getLatestData.isSelected());
        return retVal;
    }

    /**
     * Create the menus in this screen. This includes the "File", "Edit", "Maintenance",
     * "Inquires" and "View".
     *
     */
    private void createMenus() {
        // View menu labels must match the commands in actionPerformed.
        menus = new EMenu[5];

        // File
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Update", KeyEvent.VK_U, KeyEvent.VK_U, this);
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menus[0].addSeparator();
        menus[0].addItem("Clear Lifecycle", KeyEvent.VK_R, KeyEvent.VK_R, this);
        menus[0].addItem("Purge", KeyEvent.VK_G, KeyEvent.VK_G, this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 120, 120, this);

        // Edit
        menus[1] = new EMenu("Edit", 'E');

        // Maintenance
        menus[2] = new EMenu("Maintenance", 'M');
        menus[2].addItem("Edit Status", 117, 117, this);
        menus[2].addItem("Edit Lifecycle", 121, 121, this);
        menus[2].addSeparator();
        menus[2].addItem("Return to Vendor", 110, 110, this);
        menus[2].addItem("Return to Branch", KeyEvent.VK_B, KeyEvent.VK_B, this);
        menus[2].addSeparator();
        menus[2].addItem("Create Return/Xfer Order", KeyEvent.VK_C, KeyEvent.VK_O, this);
        createAdjMenuItem = menus[2].addItem("Create Adjustment", 106, 106, this);


        // Inquiries
        menus[3] = new EMenu("Inquiries", 'q');
        menus[3].addItem("Product Maintenance", KeyEvent.VK_M, KeyEvent.VK_P,
                this);
        menus[3].addItem("Location Maintenance", KeyEvent.VK_L, KeyEvent.VK_L,
                this);
        menus[3].addItem("Inventory Inquiry", 113, 113,
                this);
        menus[3].addItem("Primary Inventory Maintenance", KeyEvent.VK_I, KeyEvent.VK_I,
                this);
        menus[3].addSeparator();
        menus[3].addItem("Future Ledger", KeyEvent.VK_F, KeyEvent.VK_F, this);
        menus[3].addItem("History Ledger", KeyEvent.VK_H, KeyEvent.VK_H, this);
        menus[3].addItem("Sales History", 97, 97, this);

        // View
        menus[4] = new EMenu("View", 'V');
        menus[4].addItem("Lifecycle", 101, 0, this);
        menus[4].addItem("Lifecycle Comparison", 109, 0, this);
        menus[4].addItem("On Hand/Rep Cost", KeyEvent.VK_O, 0, this);
        menus[4].addItem("On Hand/Avg Cost", KeyEvent.VK_A, 0, this);
        menus[4].addItem("Buy Package", KeyEvent.VK_B, 0, this);
        menus[4].addItem("Days In Lifecycle", KeyEvent.VK_D, 0, this);
        menus[4].addItem("Returns/Adj/Xfers", 116, 0, this);
    }

    /**
     * Set up the popup menus when right clicking on a cell in the table.
     *
     * @postcondition this table has the appropriate context sensitive menu options
     */
    private void setTablePopupMenus() {
        table.addPopupItem("Edit Status", this, true, false);
        table.addPopupItem("Edit Lifecycle", this, true, false);
        table.addPopupSeparator();
        table.addPopupItem("Return to Vendor", this, true, false);
        table.addPopupItem("Return to Branch", this, true, false);
        table.addPopupSeparator();
        table.addPopupItem("Create Return/Xfer Order", this, true, false);
        table.addPopupItem("Create Adjustment", this, true, false);
        table.addPopupSeparator();
        table.addPopupItem("Product Maintenance", this, false, false);
        table.addPopupItem("Location Maintenance", this, false, false);
        table.addPopupItem("Inventory Inquiry", this, false, false);
        table.addPopupItem("Primary Inventory Maintenance", this, false, false);
        table.addPopupItem("Future Ledger", this, false, false);
        table.addPopupItem("History Ledger", this, false, false);
        table.addPopupItem("Sales History", this, false, false);

    }

    /**
     * This sets every menu item except the "Exit" menu items enabled/disabled based
     * upon <code>setting</code>. "Exit" items are always enabled.
     *
     * @param setting a <b>boolean</b> that represents if the menu items are
     *                enabled or not.
     */
    private void setMenusEnabled(boolean setting) {
        // Exit stays enabled regardless of the setting, so the window can always be closed.
        if (menus != null) {
            for (int i = 0; i < menus.length; i++) {
                for (int j = 0; j < menus[i].getItemCount(); j++) {
                    JMenuItem item = menus[i].getItem(j);
                    if (item != null) {
                        if (!item.getText().equals("Exit")) {
                            item.setEnabled(setting);
                        } else {
                            item.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Create the status bar for this window.
     *
     */
    private void createStatusBar() {
        lineLabel = table.getLineInfoComponent();
        statusBar = new EclipseStatusBar();
        // The empty weighted label takes the spare width, pushing the other labels into place.
        statusBar.add("", new JLabel(""), 1.0); // to force status bar to fill
        statusBar.add(lineLabel, 16, 0.0);

        JLabel buildFileLabel = new JLabel("1 - Data is from the Build file");
        buildFileLabel.setForeground(Color.RED);
        statusBar.add(buildFileLabel, 5.0);

        JLabel updateCheckboxLabel = new JLabel(
                "2 - Use Latest Data checkbox and Update to retrieve recent data");
        updateCheckboxLabel.setForeground(Color.RED);
        statusBar.add(updateCheckboxLabel, 10.0);
    }

    /**
     * Initialize all of the input fields for the search dialog at the top of the screen.
     * This includes the update button.
     *
     */
    private void createInputs() {
        branchField = new BranchInputField("Branch", 15, true, false, true);
        branchField.addInputChangeListener(this);
        lifecycleField = new InputField("lifecycle", new Validation("S:VERF.LIFECYCLE",
                                         "TPRODUCT.LIFECYCLE;X;1;1"), 25, true, "Lifecycle Selection", "");
        buyLine = new InputField("buy_line", new Validation("S:VERF.BLNE.ID", "MCU"), -1, true,
                                                     "Buy Line Selection", "");
        daysSupply = new NumberInput("days supply", 5, 0, 0, true,
                                     null, null);
        daysInQueue = new NumberInput("days in queue", 5, 0, 0, true,
                                      null, null);
        lastSale = new DateInput("last sale", true);
        prodStatus = new InputField("prod status", new Validation("D:" + VALID_STATS, ""), 35, true);
        buyer = new InputField("buyer_input", new Validation("INITIALS,3", "MCU"), 35, true, "Buyer Selection", "");
        prodSelectCode = new InputField("prod_select", new Validation("C:VALID.PRD.SELECT",
                                        "MCU"), 35, true);
        commCode = new InputField("comm_code", new Validation("C:VALID.PRD.COMM", ""), 35, true);

        EDynArray types = Tools.readControlRecord("GL.PRODUCT.TYPE");

        // create a validation with types (the master filter)
        glType = new InputField("gl_field",
                new DataValidation(types.get(1), types.get(2)), 30, true);
        prodID = new InputField("pid", new ProductValidation(), 35, true, "Product Selection",
                          "");
        getLatestData = new EclipseCheckBox("getLatest", "");
        updateButton = new EButton("update", "Update", 'p', this);
    }

    /**
     * Layout the search criteria fields at the top of the screen. This includes
     * "Branch/Tr/All", "Buy Line", "Days in Lifecycle Greater Than", "Days Supply Greater Than"
     * "Lifecycle Description", "Last Sale Before", "Commodity Code", "Buyer", "Latest Data",
     * "Product", "Product Status", "Product GL Type", and "Product Select Code". The
     * input field panel is filled with this GUI for its main panel. From here, it will
     * be placed at the top of the screen.
     *
     */
    private void createInputPanel() {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;

        JPanel fields_panel = new JPanel(new GridBagLayout());

        JPanel pn = new JPanel(new BorderLayout());
        pn.add(branchField, BorderLayout.CENTER);

        JLabel lbel = new JLabel("Branch/Tr/All");
        lbel.setDisplayedMnemonic('B');
        lbel.setLabelFor(branchField);        
        LabelBorder lbord = new LabelBorder(pn, lbel, LabelBorder.TOP_LEFT);
        pn.setBorder(lbord);
        fields_panel.add(pn, gc);

        // make next grid cell
        gc.gridx++;
        fields_panel.add(createTitledBox("Buy Line", buyLine), gc);

        // make next grid cell
        gc.gridx++;
        fields_panel.add(createTitledBox("Days in Lifecycle Greater Than",
                daysInQueue), gc);

        // make next grid cell
        gc.gridx++;
        fields_panel.add(createTitledBox("Days Supply Greater Than", daysSupply), gc);

        gc.gridx = 0;
        gc.gridy++;

        fields_panel.add(createTitledBox("Lifecycle Description", lifecycleField), gc);

        gc.gridx++;
        fields_panel.add(createTitledBox("Last Sale Before", lastSale), gc);

        gc.gridx++;
        fields_panel.add(createTitledBox("Commodity Code", commCode), gc);

        gc.gridx++;
        fields_panel.add(createTitledBox("Buyer", buyer), gc);

        gc.gridx++;
        gc.weightx = 0.20;
        fields_panel.add(createTitledBox("Latest Data", getLatestData), gc);

        gc.gridx = 0;
        gc.gridy++;

        fields_panel.add(createTitledBox("Product", prodID), gc);

        gc.gridx++;
        fields_panel.add(createTitledBox("Product Status", prodStatus), gc);

        gc.gridx++;
        fields_panel.add(createTitledBox("Product GL Type", glType), gc);

        gc.gridx++;
        fields_panel.add(createTitledBox("Product Select Code", prodSelectCode), gc);

        gc.gridx++;
        gc.weightx = 0.20;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.CENTER;
        fields_panel.add(updateButton, gc);

        inputFieldPanel = new JPanel(new GridBagLayout());
        GridBagConstraints g = Tools.createConstraints();
        g.weightx = 1.0;
        inputFieldPanel.add(fields_panel, g);

    }

    /**
     * This method creates an <b> EclipseTable</b> object used for multiple views of many products
     * and their values.
     *
     */
    private void createTable() {
        // Column indexes are hard-coded throughout this class: 1 branch, 2 product, 3 status, 4
        // lifecycle, 6 on hand, 18 Return To, 19 Return Qty.
        EclipseTableColumn[] cols = new EclipseTableColumn[30];

        cols[0] = TableColumnFactory.
                createNumberColumn("<html>Days In Lifecycle<sup>1</sup></html>",
                10, 0, 0, false, 25);
        cols[1] = TableColumnFactory.
                createReadOnlyColumn("Branch", false, 15);
        cols[2] = TableColumnFactory.
                createReadOnlyColumn("<html>Product Description<sup>1</sup></html>",
                false, 60);
        cols[3] = TableColumnFactory.
                createInputTableColumn("Product Status", new Validation(
                "D:" + VALID_STATS, ""),
                15, true, false, 30);
        cols[4] = TableColumnFactory.
                createInputTableColumn("Lifecycle Description", new Validation(
                "S:VERF.LIFECYCLE", "TPRODUCT.LIFECYCLE;X;1;1"), 25, true, false, 60);
        cols[5] = TableColumnFactory.
                createReadOnlyColumn("<html>Buy Line<sup>1</sup></html>",
                false, 30);
        cols[6] = TableColumnFactory.
                createNumberColumn("On Hand", 20, 0, 0, false, 30);
        cols[7] = TableColumnFactory.
                createDayColumn("<html>Days Supply<sup>1</sup></html>",
                "RIGHT", "CENTER", 30);
        cols[8] = TableColumnFactory.
                createNumberColumn("<html>Surplus Point<sup>1</sup></html>",
                5, 0, 0, false, 30);
        cols[9] = TableColumnFactory.
                createNumberColumn("<html>Surplus Qty<sup>1</sup></html>",
                20, 0, 0, false, 30);
        cols[10] = TableColumnFactory.
                createNumberColumn("Rep-Cost", 20, 3, 0, false, 30);
        cols[11] = TableColumnFactory.
                createReadOnlyColumn("<html>Buy Package<sup>1</sup></html>",
                false, 30);
        cols[12] = TableColumnFactory.
                createReadOnlyColumn("<html>Buy Package DIV<sup>1</sup></html>",
                false, 20);
        cols[13] = TableColumnFactory.
                createDateColumn("<html>Return By<sup>1</sup></html>",
                false, 30);
        cols[14] = TableColumnFactory.
                createDateColumn("<html>Last Sale<sup>2</sup></html>",
                false, 30);
        cols[15] = TableColumnFactory.
                createDateColumn("<html>Last PO<sup>2</sup></html>",
                false, 30);
        cols[16] = TableColumnFactory.
                createDateColumn("<html>Last Transfer<sup>2</sup></html>",
                false, 30);
        cols[17] = TableColumnFactory.
                createReadOnlyColumn("Calculated Lifecycle Description",
                false, 60);
        cols[18] = TableColumnFactory.
                createInputTableColumn("Return To", new VendorValidation(), 
                30, true, false, 45);
        cols[19] = TableColumnFactory.
                createNumberColumn("Return Qty", 20, 0, 0, true, 30);
        cols[20] = TableColumnFactory.
                createNumberColumn("Avail Qty", 20, 0, 0, false, 30);
        cols[21] = TableColumnFactory.
                createReadOnlyColumn("Lifecycle Queue ID", false, 20);
        cols[22] = TableColumnFactory.
                createReadOnlyColumn("Product ID", false, 20);
        cols[23] = TableColumnFactory.
                createNumberColumn("<html>On Hand<sup>1</sup></html>",
                20, 0, 0, false, 30);
        cols[24] = TableColumnFactory.
                createNumberColumn("<html>Avail Qty<sup>1</sup></html>",
                20, 0, 0, false, 30);
        cols[25] = TableColumnFactory.
                createReadOnlyColumn("<html>Product Status<sup>1</sup></html>",
                false, 15);
        cols[26] = TableColumnFactory.
                createNumberColumn("Ext Rep-Cost", 20, 3, 0, false, 30);
        cols[27] = TableColumnFactory.
                createReadOnlyColumn("Branch ID", false, 15);
        cols[28] = TableColumnFactory.
                createNumberColumn("Avg Cost", 20, 3, 3, false, 30);
        cols[29] = TableColumnFactory.
                createNumberColumn("Ext Avg Cost", 20, 3, 3, false, 30);

        // View indexes 0 to 6 match the setView numbers in actionPerformed, and view 5 is also
        // checked in createAdjustment.
        TableView[] views = new TableView[7];
        views[0] = new TableView(
                "Lifecycle", new int[]{1, 2, 3, 4, 5});
        views[1] = new TableView(
                "Lifecycle Comparison", new int[]{1, 2, 4, 17, 6, 7});
        views[2] = new TableView("On Hand/Rep Cost",
                new int[]{1, 2, 6, 7, 8, 9, 10, 26});
        views[3] = new TableView(
                "Buy Package", new int[]{1, 2, 11, 12, 13});
        views[4] = new TableView(
                "Days in Lifecycle", new int[]{1, 2, 0, 14, 15, 16});
        views[5] = new TableView(
                "Returns/Adj/Xfers", new int[]{1, 2, 4, 20, 18, 19});
        views[6] =
                        new TableView("On Hand/Avg Cost",
                new int[]{1, 2, 6, 7, 8, 9, 28, 29});
        viewManager = new DefaultViewManager(cols, views, this);
        table = new EclipseTable(viewManager, false, true);
        table.addTableInputChangeListener(this);
        table.setHelpID("plcTable");
    }

    /**
     * Creates a title for a box holding the passed in components.
     *
     * @param title the title for the box
     * @param com1  the component that is held in the box
     * @return a JPanel that holds the components in an etched border with a title on top
     */
    private JPanel createTitledBox(String title, Component com1) {
        JPanel p = new JPanel(new BorderLayout());

        p.add(com1, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(title));

        return p;
    }

    /**
     * Determines what the title of this screen should be.
     *
     * @return the title of this screen
     */
    public String getTitle() {
        return "Product Lifecycle Queue";
    }

    /**
     * Prompt the user if the data needs saving.
     *
     * @return true if we can close, and false otherwise
     */
    public boolean windowCloseAllowed() {
        if (unsaved) {
            int retVal = EclipseOptionPane.showYesNoCancelDialog("saveprompt",
                    this, "Would you like to save changes?");
            // A return of 6 saves and closes unless the save failed, 1 closes without saving,
            // and 0 keeps the window open. Any other value falls through to the final return and
            // also closes without saving.
            if (retVal == EclipseOptionPane.YES_OPTION) {
                saveData();
                return !unsaved;
            } else if (retVal == EclipseOptionPane.NO_OPTION) {
                return true;
            } else if (retVal == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        return true;
    }
}
