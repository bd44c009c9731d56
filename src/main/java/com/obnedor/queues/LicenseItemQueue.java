package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.LedgerIDValidation;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class contains the implementation of the License Item Queue interface.
 */
public class LicenseItemQueue extends ContentPane implements ActionListener,
        InputChangeListener, SearchListener {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor responsible for initializing variables.
     */
    public LicenseItemQueue() {
        setTitle("License Item Queue");
        // With no control record, an empty record is used instead, so the table has only its ten
        // fixed columns.
        licenseRecord = Tools.readControlRecord("LICENSE.ITEM.FIELDS");
        if (licenseRecord == null) {
            licenseRecord = new EDynArray();
        }
    }
    
    /**
     * Builds the table, the input panel and the status bar and lays them out.
     */
    @Override
   public void initContent() {
        // The table must be built first, because createStatusBar reads its line info component.
        table = createTable();
        setLayout(new BorderLayout());
        add(createInputPanel(), BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }
    
    /**
     * Called upon selection of menu items and button clicks.
     * 
     * @param evt
     *            the event of selecting a menu item or clicking on a button.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("View Order")) {
            editOrder(true);
        } else if (cmd.equals("Edit Order")) {
            editOrder(false);
        } else if (cmd.equals("Update")) {
            displayData();
        }
    }
    
    /**
     * Called when the enclosing frame is opened.
     * 
     * @param evt
     *            the frame open event.
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        // On open, the table is cleared and the three include/exclude filters default to Include.
        // The other fields keep whatever values they hold.
        clearData();
        directsField.setValue("I", "Include");
        fulfilledField.setValue("I", "Include");
        noExpirationDateField.setValue("I", "Include");
    }

    /**
     * Returns the menus that this content pane contributes to the main window's
     * menu bar.
     * 
     * @return the external menus.
     */
    @Override
    public Component[] getExternalMenus() {
        // A new menu array replaces the old one on every call. setAllMenusEnabled works on the
        // latest array.
        menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Exit", KeyEvent.VK_X, 0, this);
        menus[1] = new EMenu("Order");
        menus[1].addItem("View Order", KeyEvent.VK_I, KeyEvent.VK_I, this);
        menus[1].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this);
        return menus;
    }
    @Override
    public boolean hasExternalMenus() {
        return true;
    }
    
    /**
     * Called whenever a new item is found by the SearchItemDialog.
     * 
     * @param source the source of the event  (will be the SearchItemDialog).
     * @param id the ID of the item found.
     * @param data the data of the item found.
     */

    @Override
    public void itemFound(Object source, String id, String data) {
        EDynArray temp = new EDynArray(id);

        // The found item holds two values. Value 1, raised one level, is the row's column data.
        // Value 2, raised the same way, holds the four keys IDS, GEN, GID and LDID in that order.
        EDynArray tableData = temp.get(1, 1).raise(1);
        EDynArray addlData = temp.get(1, 2).raise(1);

        table.addRow(tableData);
        // The row index is read after addRow, so it refers to the row just appended. This holds
        // only while the table is unsorted during a search, because the saved sort is reapplied
        // only in searchEnded.
        int row = table.getRowCount() - 1;
        String ID = addlData.toString(1, 1);
        String gen = addlData.toString(1, 2);
        String gid = addlData.toString(1, 3);
        String ldid = addlData.toString(1, 4);

        table.setAdditionalData("IDS", ID, row);
        // GEN is stored with each row but never read in this class.
        table.setAdditionalData("GEN", gen, row);
        table.setAdditionalData("GID", gid, row);
        table.setAdditionalData("LDID", ldid, row);
    }
    
    /**
     * Called when the search is finished; restores the saved sort and selects
     * the first row if any rows were found.
     * 
     * @param source the source of the event.
     */
    @Override
    public void searchEnded(Object source) {
        if (table.getRowCount() > 0) {
            // The saved sort is restored only after all rows have arrived. This keeps the rows in
            // arrival order while itemFound is writing additional data by row index.
            if (table.hasSavedSort()) {
                table.setSavedTableSort();
            }

            // An empty result leaves the selection and focus unchanged.
            table.selectCellAt(0, 0);
            table.requestFocus();
        }
    }
    
    /**
     * Called every time the value of an InputField is changed.
     * 
     * @param evt the event of changing an InputField.
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        String newId = evt.getNewID();
        Object source = evt.getSource();
        if (source == orderField) {
            // turn off the non-order fields when an order number is entered
            boolean enabled = false;
            // Clearing the order number re-enables the other filters. Any non-empty order disables
            // them. Expiration date, the include/exclude fields, product and order stay as they
            // are.
            if (newId.isEmpty()) {
                enabled = true;
            }
            setAllNonOrderFieldsEnabled(enabled);
        } else if (source == noExpirationDateField) {
            // turn off exp date when no exp date is "Only"
            boolean enabled = false;
            // The expiration range is disabled only when "No Expiration Date" is "O" (Only). Any
            // other value, including empty, enables it.
            if (!newId.equals("O")) {
                enabled = true;
            }
            setExpDateFieldsEnabled(enabled);
        }

    }
    
    /**
     * Clears the information in the table.
     */
    private void clearData() {
        // This flag makes the next displayData call re-enable the Order menu. Both this method and
        // displayData read the menus field, so getExternalMenus must run before either one.
        dataCleared = true;
        table.setData(new EDynArray(), true, "", "");
        setAllMenusEnabled(false);
    }
    
    /**
     * Creates the input panel.
     * 
     * @return the input panel.
     */
    private JPanel createInputPanel() {
        // validation for include, exclude and only
        DataValidation ieoValidation = new DataValidation(
                new EDynArray("I\u00fdE\u00fdO"),
                new EDynArray("Include\u00fdExclude\u00fdOnly"));

        branchField = new BranchInputField("branch", 8, true, false, true);
        shipDateFromField = new DateInput("shipDateFrom");
        shipDateFromField.setPreferredWidth(10);
        shipDateToField = new DateInput("shipDateTo");
        shipDateToField.setPreferredWidth(10);
        // The verifiers are kept only as fields and are never read again. They are created with
        // the paired From/To fields for whatever date-range checks they apply.
        shipDateVerifier = new StartEndDateVerifier(shipDateFromField,
                shipDateToField, this);
        directsField = new InputField("directs", ieoValidation, -1, false);
        customerField = new InputField("customer", new CustomerValidation(), 15,
                true, "Customers", "customers");
        exprDateFromField = new DateInput("exprDateFrom");
        exprDateFromField.setPreferredWidth(10);
        exprDateToField = new DateInput("exprDateTo");
        exprDateToField.setPreferredWidth(10);
        exprDateVerifier = new StartEndDateVerifier(exprDateFromField,
                exprDateToField, this);

        noExpirationDateField = new InputField("noExpirationDate",
                ieoValidation, -1, false);
        // Only the no-expiration and order fields notify this pane. Those are the only two sources
        // handled in inputValueChanged.
        noExpirationDateField.addInputChangeListener(this);
        fulfilledField = new InputField("fulfilled", ieoValidation, -1, false);
        writerField = new InputField("writer", new Validation("S:VERF.USER.ID",
                "MCU"), -1, true);
        
        inSalespersonField = new InputField("inSalesPerson", new Validation(
                "INITIALS", "MCU"), -1, true);
        inSalespersonField.setPreferredWidth(10);
        
        outSalespersonField = new InputField("outSalesPerson", new Validation(
                "INITIALS", "MCU"), -1, true);
        outSalespersonField.setPreferredWidth(10);
        productField = new InputField("product", new ProductValidation(), 35,
                true, "Product", "products");
        productField.setPreferredWidth(35);
       
        orderField = new InputField("order", new LedgerIDValidation(
                "S:VERF.LEDGER.SOID", "MCU"), -1, true);
        orderField.addInputChangeListener(this);

        EButton updateButton = new EButton("update_btn", "Update");
        updateButton.setMnemonic('P');
        updateButton.setActionCommand("Update");
        updateButton.addActionListener(this);

        JPanel panel = new JPanel(new GridBagLayout());
        // create constraints used by all the components
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.WEST;
        // add all components to the first row of the input panel
        gc.gridy = 0;
        gc.gridx = 0;
        gc.weightx = 1.0;
        gc.gridwidth = 1;
        panel.add(createTitledBox("Branch/Territory/All", branchField), gc);

        // The date panels span three grid columns. Advancing gridx by gridwidth puts the next box
        // right after the span.
        gc.gridwidth = 3;
        gc.gridx++;
        panel.add(
                createTitledBox(
                        "Ship Date",
                        createDoubleFieldPanel("From", shipDateFromField, "To",
                                shipDateToField)), gc);
        gc.gridx += gc.gridwidth;
        gc.gridwidth = 1;
        panel.add(createTitledBox("Directs", directsField), gc);

        gc.gridx++;
        // A weight of zero keeps the Update button at its preferred width while the title boxes
        // take the extra space.
        gc.weightx = 0.0;
        panel.add(updateButton, gc);

        // add components to the second row of the input panel
        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = 1.0;
        gc.gridwidth = 1;
        panel.add(createTitledBox("Customer", customerField), gc);
        gc.gridwidth = 3;
        gc.gridx++;
        panel.add(
                createTitledBox(
                        "Expiration Date",
                        createDoubleFieldPanel("From", exprDateFromField, "To",
                                exprDateToField)), gc);
        gc.gridx += gc.gridwidth;
        gc.gridwidth = 1;
        panel.add(createTitledBox("No Expiration Date", noExpirationDateField),
                gc);
        gc.gridx++;
        panel.add(createTitledBox("Fulfilled", fulfilledField), gc);
        // These trailing increments have no effect, because the next add resets gridx or the panel
        // is returned.
        gc.gridx++;

        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = 1.0;
        gc.gridwidth = 1;
        panel.add(createTitledBox("Writer", writerField), gc);
        gc.gridx++;
        panel.add(createTitledBox("In Salesperson", inSalespersonField), gc);
        gc.gridx++;
        panel.add(createTitledBox("Out Salesperson", outSalespersonField), gc);
        gc.gridx++;
        panel.add(createTitledBox("Product", productField), gc);
        gc.gridx++;
        panel.add(createTitledBox("Order", orderField), gc);
        gc.gridx++;

        return panel;
    }
    
    /**
     * Creates a panel that contains the two specified components, each
     * preceded by a label with the given title. These are used in situations
     * where a set of labels and components, such as From/To date fields, are
     * put in the same column of the main input panel.
     * 
     * @param title1
     *            the title of the first component.
     * @param com1
     *            the first component to display.
     * @param title2
     *            the title of the second component.
     * @param com2
     *            the second component to display.
     * 
     * @return the panel that was created and populated with the components.
     */
    private JPanel createDoubleFieldPanel(String title1, Component com1,
            String title2, Component com2) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.gridwidth = 1;
        gc.weightx = 0.0;

        ELabel label1 = new ELabel("lbl1", title1);
        ELabel label2 = new ELabel("lbl2", title2);

        panel.add(label1, gc);
        gc.gridx++;
        gc.weightx = 1.0;
        panel.add(com1, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        panel.add(label2, gc);
        gc.gridx++;
        gc.weightx = 1.0;
        panel.add(com2, gc);

        return panel;
    }
    
    /**
     * Creates the status bar with an empty label and the table's line info.
     * 
     * @return the status bar component.
     */
    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add(new ELabel(""), 10, 1.0);
        bar.add(table.getLineInfoComponent(), 8, 0.0);
        return bar;
    }
    
    /**
     * Creates the EclipseTable used to display the data.
     * 
     * @return the license item table.
     */
    private EclipseTable createTable() {
        // get the number of text columns from the control EDA
        int fieldCt = licenseRecord.dcount(1);
        // create an array of the appropriate size, allowing for as many
        // columns as there are attributes

        int size = 10 + fieldCt;

        // Ten fixed columns come first, followed by one column per control-record field. The *_COL
        // constants name the fixed indexes.
        EclipseTableColumn[] columns = new EclipseTableColumn[size];
        columns[0] = TableColumnFactory.createReadOnlyColumn("Order#", false,
                15);
        columns[1] = TableColumnFactory.createReadOnlyColumn("Branch", false, 6);
        columns[2] = TableColumnFactory.createReadOnlyColumn("Bill-To Customer", false, 35);
        columns[3] = TableColumnFactory.createReadOnlyColumn("Ship-To Customer", false, 35);
        columns[4] = TableColumnFactory.createReadOnlyColumn("Status", false, 6);
        columns[5] = TableColumnFactory.createReadOnlyColumn("Ship Date", false, 10);
        columns[6] = TableColumnFactory.createReadOnlyColumn("Product", false, 35);
        columns[7] = TableColumnFactory.createReadOnlyColumn("License#", false, 8);
        
        columns[8] = TableColumnFactory.createCheckBoxColumn("Fulfilled", false, 9);
        columns[9] = TableColumnFactory.createReadOnlyColumn("Exp Date", false, 10);

        // build additional columns based on the list of additional text
        // attributes
        // defined in the control EDA

        int fieldPos = 1;
        // Columns 10 and up take their headers from attribute 2 of the control record, one value
        // per column, in order. The count comes from attribute 1, so the two attributes must hold
        // the same number of values. Example: 3 values in attribute 1 give a 13-column table whose
        // last three headers are values 1 to 3 of attribute 2.
        for (int idx = 10; idx < size; idx++) {
            columns[idx] = TableColumnFactory.createReadOnlyColumn(
                    licenseRecord.get(2, fieldPos).toString(), false, 15);
            fieldPos++;
        }
        
        TableView[] views = new TableView[1];
        // The single default view shows every column in model order.
        int[] viewCols = new int[size];

        for (int idx = 0; idx < size; idx++) {
            viewCols[idx] = idx;
        }
        views[0] = new TableView("Default", viewCols);
        
        viewManager = new DefaultViewManager(columns, views, this);
        EclipseTable table = new EclipseTable(viewManager, false, true, false);

        table.setVisibleRowCount(10);
        table.setGraphEnabled(false);
        table.setHelpID("bidTable");
        
        // The popup menu reuses the same action commands as the Order menu, so actionPerformed
        // handles both.
        JMenuItem[] items = new JMenuItem[2];
        boolean[] multi = new boolean[2];

        items[0] = new EMenuItem("View Order");
        items[1] = new EMenuItem("Edit Order");
        for (int j = 0; j < items.length; j++) {
            items[j].addActionListener(this);
            // Each popup item acts on one row only, because editOrder reads only the selected row.
            multi[j] = false;
        }// end for

        table.setPopupMenuItems(items, multi);

        table.addMouseListener(new MouseAdapter() {
            /**
             * Called when the mouse is clicked on the table. A left
             * double-click in the order column of a selected row opens the
             * order for viewing.
             * 
             * @param e
             *            the event that contains information about where the
             *            user clicked.
             */
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left double-click is handled. Anything else falls through without an
                // action.
                if (e.getClickCount() != 2) {
                    return;
                }

                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }

                int row = table.getSelectedRow();
                // The row must both exist and lie within the current row count before its data can
                // be read.
                if (row < 0 || row >= table.getRowCount()) {
                    return;
                }

                // The click column is converted to the model index, so a double-click still opens
                // the order after the user reorders columns. It only triggers when the click lands
                // on the Order# column (model 0).
                int col = table.convertColumnIndexToModel(table
                        .columnAtPoint(e.getPoint()));
                if (col == 0) {
                    editOrder(true);
                }
            }
        });

        return table;
    }
    
    /**
     * Creates a titled border panel that contains the specified component with
     * the given title.
     * 
     * @param title
     *            the title.
     * @param com1
     *            the component to display.
     * 
     * @return the panel that was created and populated with the component.
     */
    private JPanel createTitledBox(String title, Component com1) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(com1, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;
    }
    
    /**
     * Displays the data in the table based on all the fields.
     */
    private void displayData() {
        try {
            // A new dialog is created for each search, and this pane listens to it for results and
            // the end of the search.
            searchDialog = new SearchItemDialog(this, "License Item Queue Search",
                    "Selecting items ....", 30);
           
            searchDialog.addSearchListener(this);
            searchDialog.enableUDBackloading(table);

            // The table is emptied before the search starts, so that rows from an earlier search
            // are not mixed with new ones.
            table.clearTable();
            // The same field data is passed both as the select argument and as the filter
            // argument.
            searchDialog.startSearch("QUEUE.SELECT.LICENSE", this.getPassedData(), "QUEUE.FILTER.LICENSE", this.getPassedData(),
                    "", ""); 
            // enable the menus if necessary
            if (dataCleared) {
                // The menus are enabled right after the search starts, before it has finished.
                // They stay enabled until clearData runs again.
                dataCleared = false;
                setAllMenusEnabled(true);
            }
            
        } catch (Exception e) {
            String msg = "Error encountered while loading License Item Queue.";

            // The dialog's extra text is logged with the error.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME,
                    e);

            LOGGER.error(msg, e, addlInfo);
        }
    }
    
    /**
     * Views or edits the selected order.
     * 
     * @param viewOnly
     *            if true, the order is opened for viewing only.
     */
    private void editOrder(boolean viewOnly) {
        int row = table.getSelectedRow();
        // A negative row means nothing is selected.
        if (row < 0) {
            EclipseOptionPane.showErrorMessage("editOrder", this,
                    "You must select a row first.");
            return;
        }
        // Only the part of the stored IDS value before the first "~" is used as the order ID.
        String id = Tools.field(table.getAdditionalData("IDS", row), "~", 1);
        // The order reference is the ID plus the GID value zero-padded to four digits. For
        // example, ID 12345 with GID 7 opens "12345.0007". The value stored under "GEN" is not
        // used here.
        int gen = Tools.uniInt(table.getAdditionalData("GID", row));
        String gid = String.format("%04d", gen);
        Tools.viewEditString(this, id + "." + gid, viewOnly);
    }
    
    /**
     * Retrieves the data from all the fields.
     * 
     * @return the data from all the fields.
     */
    private EDynArray getPassedData() {
        // The attribute positions 1 to 14 are the order the search programs receive the filters
        // in. Reordering them changes how the query reads them.
        EDynArray e = new EDynArray();
        e.set(1, branchField.getSelectedBranches());
        e.set(2, shipDateFromField.getID());
        e.set(3, shipDateToField.getID());
        e.set(4, directsField.getID());
        e.set(5, customerField.getID());
        e.set(6, exprDateFromField.getID());
        e.set(7, exprDateToField.getID());
        e.set(8, noExpirationDateField.getID());
        e.set(9, fulfilledField.getID());
        e.set(10, writerField.getID());
        e.set(11, inSalespersonField.getID());
        e.set(12, outSalespersonField.getID());
        e.set(13, productField.getID());
        e.set(14, orderField.getID());
        return e;
    }
    
    /**
     * Sets the enabled property of all the items in the Order menu.
     * 
     * @param enabled
     *            the enabled property of the menu items.
     */
    protected void setAllMenusEnabled(boolean enabled) {
        // Only the Order menu (index 1) is toggled. File/Exit stays enabled.
        Component[] itemList = menus[1].getMenuComponents();
        for (int i = 0; i < itemList.length; i++) {
            if (itemList[i] instanceof JMenuItem) {
                itemList[i].setEnabled(enabled);
            }
        }
    }
    
    /**
     * Enables or disables the non-order fields based on the value of
     * enabled.
     * 
     * @param enabled
     *            if true, then the fields are enabled; if false, they are
     *            disabled.
     */
    protected void setAllNonOrderFieldsEnabled(boolean enabled) {
        // The no-expiration, fulfilled, product and order fields are left untouched, so they can
        // still be used while an order number is entered.
        branchField.setEnabled(enabled);
        shipDateFromField.setEnabled(enabled);
        shipDateToField.setEnabled(enabled);
        directsField.setEnabled(enabled);
        customerField.setEnabled(enabled);
        writerField.setEnabled(enabled);
        inSalespersonField.setEnabled(enabled);
        outSalespersonField.setEnabled(enabled);
    }
    
    /**
     * Enables or disables the expiration date fields based on the value of
     * enabled.
     * 
     * @param enabled
     *            if true, then the fields are enabled; if false, they are
     *            disabled.
     */
    protected void setExpDateFieldsEnabled(boolean enabled) {
        exprDateFromField.setEnabled(enabled);
        exprDateToField.setEnabled(enabled);
    }
    
    private boolean dataCleared = true;
    private SearchItemDialog searchDialog;
    private EMenu[] menus;
    private EclipseTable table;
    private DefaultViewManager viewManager;
    private EDynArray licenseRecord;
    private BranchInputField branchField;
    private DateInput shipDateFromField;
    private DateInput shipDateToField;
    private InputField customerField;
    private InputField inSalespersonField;
    private InputField outSalespersonField;
    private InputField writerField;
    private InputField fulfilledField;
    private InputField directsField;
    private InputField productField;
    private InputField orderField;
    private DateInput exprDateFromField;
    private DateInput exprDateToField;
    private InputField noExpirationDateField;
    private StartEndDateVerifier shipDateVerifier;
    private StartEndDateVerifier exprDateVerifier;

    private static final String CLASS_NAME = LicenseItemQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private static final int ORDER_COL = 0;
    private static final int BRANCH_COL = 1;
    private static final int BILLTO_COL = 2;
    private static final int SHIPTO_COL = 3;
    private static final int STAT_COL = 4;
    private static final int SHIP_DT_COL = 5;
    private static final int PRD_COL = 6;
    private static final int LIC_NUM_COL = 7;
    private static final int FULF_COL = 8;
    private static final int EXPR_DT_COL = 9;
    
    

}
