/*
 * Shows how FIFO cost banks from purchase orders were allocated to sales order transactions for
 * one product, optionally limited by branch and an as-of date. initContent first creates the
 * inputs and button, then builds both tables through createTabbedPane, then the selection panel,
 * which places those same input objects in its grid. The Update button calls getData, which sends
 * the selections to the GET.FIFO.INQUIRY server subroutine and fills both tables and the red
 * cut-off label in the status bar. Table pop-up items, the button and the File menu all go through
 * actionPerformed, which dispatches on the command text to clear the panel, reload, or open a
 * transaction or PO view keyed by the selected row and the product ID.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This window allows the user to view the FIFO allocations for Sales Order
 * transactions.
 */

public class FIFOSalesCostsInquiry extends ContentPane {
    /** use SerialVersionUID for interoperability */
    private static final long serialVersionUID = 1L;

    /**
     * Product being inquired on; its ID is the first subroutine argument and is also appended to
     * every ledger ID opened from either table.
     */
    private   InputField        productInput;
    private   DateInput         asOfInput;
    private BranchInputField branchInput;
    private   EclipseCheckBox   excludedOnHand;
    /**
     * Its selected index decides which table viewPO reads: index 0 is the allocation tab and index
     * 1 the banks-by-PO tab, following the order the tabs are added in createTabbedPane.
     */
    private   JTabbedPane       tabbedPane;
    /**
     * Rebuilt on every getExternalMenus call; it only ever holds the File menu.
     */
    private   EMenu []          menus;
    private   EclipseTable      allocationTable;
    private   EclipseTable      byPOTable;
    private   EButton           updateButton;
    /**
     * Assigned in createStatusBar rather than with the other components, so it stays null until
     * initContent has built the status bar; getData and clearPanel both write to it.
     */
    private   ELabel            cutOffDate;

    // Table column constants for 'Allocation Table'
    private static final int ALLOC_TBL_TRX_ID_COL   = 0;
    /**
     * Indexes match the order of the columns defined in createAllocationTable; viewTransaction and
     * viewPO read IDs by these positions, so reordering those columns requires renumbering these
     * constants.
     */
    private static final int ALLOC_TBL_TRX_DT_COL   = 1;
    private static final int ALLOC_TBL_TRX_QTY_COL  = 2;
    private static final int ALLOC_TBL_PO_ID_COL    = 3;
    private static final int ALLOC_TBL_PO_TYPE_COL  = 4;
    private static final int ALLOC_TBL_PO_NTRL_COL  = 5;
    private static final int ALLOC_TBL_BNK_QTY_COL  = 6;
    private static final int ALLOC_TBL_BNK_BAL_COL  = 7;
    private static final int ALLOC_TBL_PO_COST_COL  = 8;

    // Table column constants for 'Banks by PO Table'
    static final int BY_PO_TBL_PO_ID_COL     = 0;
    /**
     * Indexes follow the column array order in createBanksByPOTable.
     */
    static final int BY_PO_TBL_RECV_DT_COL   = 1;
    static final int BY_PO_TBL_RECV_QTY_COL  = 2;
    static final int BY_PO_TBL_REMN_QTY_COL  = 3;
    static final int BY_PO_TBL_PO_COST_COL   = 4;

    /**
     * Prefix placed before the cut-off text returned by the server.
     */
    private static final String CUT_OFF_LBL = "Cut-Off Start Date: ";

    /**
     * Menu, button and pop-up menu commands.
     *
     * @param evt
     */

    public void actionPerformed(ActionEvent evt) {
        // Commands are matched by exact, case-sensitive text against the labels given to the menu
        // items, pop-up items and button, so renaming a label without changing its string here
        // stops that action; unknown commands are ignored.
        String cmd = evt.getActionCommand();

        if (cmd.equals("Exit")) {
            closeWindow();

        } else if (cmd.equals("Next Item")) {
            clearPanel();

        } else if (cmd.equals("Update")) {
            getData();

        } else if (cmd.equals("View Transaction")) {
            viewTransaction();

        } else if (cmd.equals("View PO #")) {
            viewPO();
        }
    }

    /**
     * Clear panel to allow for next product selection.
     */

    private void clearPanel () {
        // Returns the cursor to the product field before all selections are wiped, so the next
        // product can be typed immediately.
        productInput.requestFocus();
        productInput.resetIDFieldState();

        productInput.setValue(""); // Clear
        branchInput.setValue("");
        asOfInput.setValue(""); // Clear
        excludedOnHand.setSelected(false);
        // Both tables receive an empty array, which leaves them with no rows, and the cut-off
        // label is blanked so no date from the previous product remains.
        allocationTable.setData(new EDynArray());
        byPOTable      .setData(new EDynArray());
        cutOffDate     .setText("");
    }

    /**
     * Create table containing  allocation.
     *
     * @return EclipseTable
     */

    private EclipseTable createAllocationTable() {
        EclipseTableColumn []  cols;

        // Define columns
        cols = new EclipseTableColumn[9];
        // The array positions here are the indexes named by the ALLOC_TBL_* constants, so
        // transaction ID is position 0 and PO # is position 3.
        cols[0] = TableColumnFactory.createReadOnlyColumn("Transaction", false, 20);
        cols[1] = TableColumnFactory.createDateColumn    ("Transaction Date", false);

        cols[2] = TableColumnFactory.createNumberColumn  ("Transaction Qty"
                                                        , 0, 0
                                                        , false, true, false, true, 15);

        cols[3] = TableColumnFactory.createReadOnlyColumn("PO #"      , false, 20);
        cols[4] = TableColumnFactory.createReadOnlyColumn("PO Type"   , false, 20);
        cols[5] = TableColumnFactory.createCheckBoxColumn("Excluded"  , false);

        cols[6] = TableColumnFactory.createNumberColumn("Bank Qty"
                                                      , 0, 0
                                                      , false, true, false, true, 15);

        cols[7] = TableColumnFactory.createNumberColumn("Bank Balance"
                                                      , 0, 0
                                                      , false, true, false, true, 15);

        cols[8] = TableColumnFactory.createNumberColumn("PO Cost"
                                                      , 2, 2
                                                      , false, true, false, true, 15);

        EclipseTable table = new EclipseTable(cols, false, false, false);
                     table.setHelpID("allocationTable");

        // Add pop-up menu items
        EMenuItem [] items = new EMenuItem[2];
                     items[0]   = new EMenuItem("View Transaction");
                     items[1]   = new EMenuItem("View PO #");

        for (int j = 0 ; j < items.length ; ++j) {
            items[j].addActionListener(this);
            items[j].setParentPane    (this);
        }

        table.setPopupMenuItems(items, new boolean[] {false, false});

        return table;
    }

    /**
     * Create table containing  Banks by PO.
     *
     * @return EclipseTable
     */

    private EclipseTable createBanksByPOTable() {
        EclipseTableColumn []  cols;

        // Define columns
        cols = new EclipseTableColumn[5];
        cols[0] = TableColumnFactory.createReadOnlyColumn("PO #"         , false, 20);
        cols[1] = TableColumnFactory.createDateColumn    ("Received Date", false);

        cols[2] = TableColumnFactory.createNumberColumn("Received Qty"
                                                      , 0, 0
                                                      , false, true, false, true, 15);

        cols[3] = TableColumnFactory.createNumberColumn("Remaining Qty"
                                                      , 0, 0
                                                      , false, true, false, true, 15);

        cols[4] = TableColumnFactory.createNumberColumn("PO Cost"
                                                      , 2, 2
                                                      , false, true, false, true, 15);

        EclipseTable table = new EclipseTable(cols, false, false, false);
                     table.setHelpID("byPOTable");

        // Add pop-up menu items
        EMenuItem [] items = new EMenuItem[1];
                     items[0]   = new EMenuItem("View PO #");

        for (int j = 0 ; j < items.length ; ++j) {
            items[j].addActionListener(this);
            items[j].setParentPane    (this);
        }

        table.setPopupMenuItems(items, new boolean[] {false, false});

        return table;
    }

    /**
     * Create update and selection panel.
     *
     * @return JPanel
     */

    private JPanel createSelectPanel () {
        // The grid of inputs sits in the NORTH slot of a BorderLayout wrapper, so it keeps its
        // preferred height instead of stretching.
        JPanel selectPanel = new JPanel (new GridBagLayout());
        JPanel panel       = new JPanel (new BorderLayout());
        GridBagConstraints c = Tools.createConstraints();

        // A gridx of -1 is GridBagConstraints.RELATIVE, so each add places the component
        // immediately right of the previous one in the current row.
        c.gridx = -1;

        // Add Product row
        ELabel plabel = new ELabel("product", "Product");
               plabel.setDisplayedMnemonic('P');
               plabel.setLabelFor         (productInput);
        c.weightx  = 0.0;
        selectPanel.add(plabel,        c);

        // The product field spans five cells, lining it up over the five components that follow
        // the as-of label in the second row.
        c.gridwidth = 5;
        c.weightx   = 1.0;
        selectPanel.add(productInput,  c);


        // Add As of Date, Branch, Excluded and Update row
        c.gridwidth = 1;
        // Width goes back to one cell and the row advances; without the reset every component in
        // the second row would also span five cells.
        c.gridy = 1;

        ELabel as_of_label = new ELabel("asOfDate", "As of Date");
               as_of_label.setDisplayedMnemonic('A');
               as_of_label.setLabelFor         (asOfInput);
        c.weightx  = 0.0;
        selectPanel.add(as_of_label,         c);

        // The two input fields split spare width equally at 0.3 each, while labels, the check box
        // and the button keep their preferred width at 0.0.
        c.weightx = 0.3;
        selectPanel.add(asOfInput,           c);


        // Add Branch, Excluded and Update
        c.weightx = 0.0;
        selectPanel.add(new ELabel("branch", "Branch"), c);
        c.weightx = 0.3;
        selectPanel.add(branchInput,         c);

        c.weightx = 0.0;
        selectPanel.add(excludedOnHand,      c);
        selectPanel.add(updateButton,        c);

        // Add border
        selectPanel.setBorder(BorderFactory.createTitledBorder("Selection"));
        panel.add(selectPanel, BorderLayout.NORTH);
        return panel;
    }

    /**
     * Creates the status bar which holds the cutOffDate ELabel.
     *
     * @return EclipseStatusBar
     */

    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar statusBar = new EclipseStatusBar();

        cutOffDate = new ELabel("cutOffDate");
        cutOffDate.setForeground(Color.red);

        statusBar.add(cutOffDate, 10, 1.0);
        return statusBar;
    }

    /**
     * Creates the Tabbed pane panel which contains two tabs:
     *   'ALLOCATION' and 'BANKS BY PO'
     *
     * @return JTabbedpane
     */

    private JTabbedPane createTabbedPane() {
        JTabbedPane panel = new JTabbedPane();

        // The tables are stored in their fields here, so getData, clearPanel and the view methods
        // depend on initContent having called this.
        allocationTable = createAllocationTable();
        byPOTable       = createBanksByPOTable();

        // The order of these addTab calls fixes the indexes viewPO checks: allocation is 0 and
        // banks by PO is 1.
        panel.addTab("FIFO Allocation by Sales Order", allocationTable.getScrollContainer());
        panel.addTab("FIFO Banks by PO"              ,       byPOTable.getScrollContainer());
        return panel;
    }

    /**
     * This method is run only once before any other methods are executed when
     * the window is first opened.  Place functionality here that should
     * happen once, when the window is first opened.
     *
     * @see com.obnedor.EclipseFrameEvent
     *
     * @param evt
     */

    public void frameOpened(EclipseFrameEvent evt) {
        productInput.requestFocus   ();   // Make sure cursor starts in product field
        productInput.setAsInitialIDField(true);
    }

    /**
     * Required for %ECLIPSEROOT%\main\com\eclipseinc\ContentPane.java
     *
     * @return Component []
     */

    public Component [] getExternalMenus() {
        // A new menu array is built on each call and replaces the one stored before.
        menus = new EMenu[1];
        menus[0] = new EMenu ("File", 'F');

        // Next Item is bound to the period key; its command reaches actionPerformed, which clears
        // the panel.
        menus[0].addItem     ("Next Item", 'I', KeyEvent.VK_PERIOD, this);
        menus[0].addSeparator();
        menus[0].addExitItem ( this);
        return menus;
    }

    /**
     * Calls GET.FIFO.INQUIRY
     * and populates the 'Allocation' and 'Banks by PO' tables.
     */

    public void getData () {
        try {
            // Seven arguments: indexes 0 to 3 send the product, branch, as-of date and exclude
            // flag; indexes 4 to 6 return the allocation rows, the banks-by-PO rows and the
            // cut-off information.
            EclipseSubroutine subr = new EclipseSubroutine("GET.FIFO.INQUIRY", 7);

            subr.setArg(0, productInput.getID());
            subr.setArg(1, branchInput .getID());
            subr.setArg(2, asOfInput   .getID());
            subr.setArg(3, excludedOnHand.isSelected());
            subr.call();

            // Populate the tables
            allocationTable.setData(new EDynArray(subr.getArg(4)));
            byPOTable      .setData(new EDynArray(subr.getArg(5)));

            // Set the Cut-Off Date
            cutOffDate.setText("");
            EDynArray cutOff = new EDynArray(subr.getArg(6));

            // A date is shown only when the first attribute is a positive number; for example a
            // first attribute of 1 and a second attribute X display "Cut-Off Start Date: X", while
            // a first attribute of 0 leaves the label empty.
            if( cutOff.toInt(1) > 0) {
                cutOffDate.setText(CUT_OFF_LBL + cutOff.get(2));
            }
        } catch (SessionException e) {
            // If the call itself fails, neither table has been replaced yet, so both keep their
            // earlier rows; the dialog's extra detail is logged with the exception.
            String msg = "Error encountered while calling GET.FIFO.INQUIRY.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Set the window title.
     */

    public String getTitle() { return("FIFO Sales Costs Inquiry"); }

    /**
     * Required for %ECLIPSEROOT%\main\com\eclipseinc\ContentPane.java
     *
     * @return boolean always true
     */

    public boolean hasExternalMenus() { return true; }

    /**
     * Creates the inputs, tables and status bar and lays out the window.
     */

    public void initContent() {
        // Inputs and the button are created before createTabbedPane and createSelectPanel run,
        // because the select panel adds these same objects to its grid.
        productInput  = new InputField      ("productInput", new ProductValidation()        , -1,    false);
        asOfInput     = new DateInput       ("asOfInput");
        branchInput   = new BranchInputField("branchInput", 15, false, false);
        excludedOnHand= new EclipseCheckBox ("excludedCheckBox", "Show Excluded On-Hand Inventory");
        // The button's command is Update, which actionPerformed maps to getData.
        updateButton  = new EButton         ("uodateButton", "Update", 'U', this);

        tabbedPane    = createTabbedPane();

        // Render the layout
        setLayout(new BorderLayout());
        add(createSelectPanel(), BorderLayout.NORTH);
        add(tabbedPane,          BorderLayout.CENTER);
        // createStatusBar also assigns cutOffDate, so getData and clearPanel can only run after
        // initContent has finished.
        add(createStatusBar(),   BorderLayout.SOUTH);
    }

    /**
     * View the transaction selected in the allocation table.
     */

    private void viewTransaction() {
        // Reads only the allocation table's selected row, whatever tab is showing; the transaction
        // ID is joined to the product ID with a dot, so transaction 123 and product 45 give
        // "123.45".
        EclipseTable table  = allocationTable;
        int          column = ALLOC_TBL_TRX_ID_COL;
        int          row    = table.getSelectedRow();

        String ledger_id = "" + table.getIDValueAt(row, column) + "." + productInput.getID();

        Tools.viewEditString(this, ledger_id
                           , true
                           , false, true, false, false, false, true);
    }

    /**
     * View the Purchase Order selected in the current tab's table.
     */

    private void viewPO() {
        EclipseTable table  = allocationTable;
        int          column = ALLOC_TBL_PO_ID_COL;

        // Index 1 is the banks-by-PO tab, so the PO number comes from that table's column 0
        // instead of column 3 of the allocation table.
        if (tabbedPane.getSelectedIndex() == 1) {
            table  = byPOTable;
            column = BY_PO_TBL_PO_ID_COL;
        }

        int row = table.getSelectedRow();
        // Same ledger ID form as viewTransaction: the PO ID, a dot, then the product ID.
        String ledger_id = "" + table.getIDValueAt(row, column) + "." + productInput.getID();

        Tools.viewEditString(this, ledger_id
                           , true
                           , false, true, false, false, false, true);
    }

    /** Logger for this class */
    private static final String CLASS_NAME = FIFOSalesCostsInquiry.class.getName();
    /**
     * getData's error handling uses this logger, registered under the class name.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
