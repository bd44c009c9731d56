/*
 * Shows a price tag print queue as a filterable table with a lookup form, and lets the user print,
 * delete or add tags and open related maintenance screens. initContent reads the customer control
 * record and builds the layout. It also creates a SearchItemDialog, which streams each found row
 * into itemFound. That method adds the row and, through setAddlTableData, stores all fifteen
 * record values under named keys. The print, delete and inquiry actions read those keys for the
 * checked or selected rows and pass tag IDs or product data to server subroutines. The fields
 * rowsSelected and atleastOneRowSelected are shared state: getTagsSelected rewrites them on each
 * call, and doPrint and doDelete read them right after calling it.
 */
package com.obnedor.queues;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.pricing.SellMatrixMaintenance;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Serves as its own action, input change and search listener, so one instance receives menu,
 * button, radio, table and search callbacks.
 */
public class PriceTagPrintQueue extends ContentPane implements SearchListener {

    private static final Logger LOGGER = Logger.getLogger(PriceTagPrintQueue.class);

    /**
     * Built lazily by createMenus on the first getExternalMenus call; setMenusEnabled does nothing
     * while it is still null.
     */
    private EMenu[] menus;
    private EclipseTable table;
    /**
     * Kept apart from the other menu items because frameOpened and inputValueChanged enable and
     * disable it together with updateButton.
     */
    private EMenuItem updateMenuItem;
    private InputField promoCodeInput;
    private InputField priceLineInput;
    private InputField buyLineInput;
    private InputField productIDInput;
    private InputField displayOHInput;
    private BranchInputField branchInput;

    private EclipseRadioButton regularTagBox = null;
    private EclipseRadioButton specialTagBox = null;
    private EclipseRadioButton bothTagBox = null;
    private EclipseRadioButton systemModeBox = null;
    private EclipseRadioButton manualModeBox = null;
    private EclipseRadioButton bothModeBox = null;
    private EclipseRadioButton regularQueueBox = null;
    private EclipseRadioButton reprintQueueBox = null;

    /**
     * Tag type, mode and queue type groups; their selected action commands ("1", "2" or "3") are
     * what getPassedData, update and doCreateTag compare and send.
     */
    private ButtonGroup bMode, bTagType, bQueueType;

    private EButton updateButton;
    private SearchItemDialog searchDialog;
    private WidgetParameters param;
    private DefaultViewManager viewManager;
    /**
     * Value 1 of the PRICE.TAG.CUSTOMER control record, read in initContent; used by the Customer
     * Maintenance and Sell Matrix actions instead of any value from the selected row.
     */
    private String custCtrlID;
    /**
     * Both are written by getTagsSelected as a side effect and must be read only after that call,
     * since each call resets them.
     */
    private boolean atleastOneRowSelected;
    private ArrayList<Integer> rowsSelected;

    // Col indexes
    private static final int CHECKBOX_COLUMN = 0;
    /**
     * Each index also fixes where its value sits in a row record: setAddlTableData reads position
     * index + 1, so BRANCH_COLUMN 1 comes from value 2 and TAG_ID_COLUMN 10 from value 11.
     */
    private static final int BRANCH_COLUMN = 1;
    private static final int DESC_COLUMN = 2;
    private static final int TAG_TYPE_COLUMN = 3;
    private static final int PROMO_CODE_COLUMN = 4;
    private static final int EFF_DATE_COLUMN = 5;
    private static final int QUEUE_DATE_COLUMN = 6;
    private static final int DISP_OH_COLUMN = 7;
    private static final int STK_OH_COLUMN = 8;
    /**
     * Indexes 9 to 14 are defined in createTable but left out of its only view, so these columns
     * are not shown; the actions read product ID, tag ID and the other hidden values through the
     * additional data keys instead.
     */
    private static final int PROD_ID_COLUMN = 9;
    
    private static final int TAG_ID_COLUMN = 10;
    private static final int SPEC_COMM_COLUMN = 11;
    private static final int PRT_DATE_COLUMN = 12;
    private static final int BLINE_COLUMN = 13;
    private static final int PLINE_COLUMN = 14;

    // Additional data keys
    private static final String CHECK_BOXES = "Checkboxes";
    /**
     * Keys under which setAddlTableData stores every value of a row record; the action handlers
     * look rows up by these keys rather than by cell contents.
     */
    private static final String BRANCHES = "Branches";
    private static final String PRD_DESCRIPTIONS = "Product Descriptions";
    private static final String TAG_TYPES = "Tag Types";
    private static final String PROMO_CODES = "Promotional Codes";
    private static final String EFF_DATES = "Effective Dates";
    private static final String QUEUE_DATES = "Queue Dates";
    private static final String DISP_OHS = "Display Onhands";
    private static final String STK_OHS = "Stock Onhands";
    private static final String PRD_IDS = "Product IDs";
    private static final String TAG_IDS = "Tag IDs";
    private static final String SPEC_COMM = "Special Commission";
    private static final String PRT_DATE = "Print Date";
    private static final String BUY_LINES = "Buy Line";
    private static final String PRICE_LINES = "Price Line";

    // Actions
    private static final String EXIT_ACT = "Exit";
    /**
     * These strings double as menu item text and action commands, so actionPerformed dispatches on
     * them and setMenusEnabled matches item text against them; renaming one changes both.
     */
    private static final String SET_PREF_ACT = "Set Preferred Search Length";
    private static final String PRINT_ACT = "Print";
    private static final String UPD_ACT = "Update";
    private static final String DELETE_ACT = "Delete";
    private static final String MAN_TAG_ACT = "Create Manual Tag";
    private static final String PROD_MAINT_ACT = "Product Maintenance";
    private static final String PROD_LOC_ACT = "Product Location Maintenance";
    private static final String MATRIX_MAINT_ACT = "Sell Matrix Maintenance";
    private static final String CUST_MAINT_ACT = "Customer Maintenance";

    /**
     * Constructor (uses widget parameters).
     *
     * @param param WidgetParameters
     */
    public PriceTagPrintQueue(WidgetParameters param) {
        // A non-null param makes frameOpened fill the inputs from it and run a search at once.
        super();
        this.param = param;
    }

    /**
     * Default constructor.
     */
    public PriceTagPrintQueue() {
        // Leaves param null, so frameOpened waits for the user to enter a branch before Update is
        // enabled.
        super();
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // Created on first request only, so repeated calls return the same menu array and
        // updateMenuItem stays valid.
        if (menus == null) {
            createMenus();
        }
        return menus;
    }

    /**
     * Enables or disables every item in the three menus, except that Exit, Set Preferred Search
     * Length and Create Manual Tag are forced on in both cases, so a manual tag can be added even
     * when no search has returned rows.
     */
    private void setMenusEnabled(boolean setting) {
        if (menus != null) {
            for (int i = 0; i < menus.length; ++i) {
                for (int j = 0; j < menus[i].getItemCount(); ++j) {
                    JMenuItem item = menus[i].getItem(j);
                    if (item != null) {
                        // Matching is by the item's visible text, so an item whose text differs
                        // from these constants follows the setting.
                        if (!item.getText().equals(EXIT_ACT) && !item.getText().equals(SET_PREF_ACT) && !item.getText().equals(MAN_TAG_ACT)) {
                            item.setEnabled(setting);
                        } else {
                            item.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return "Price Tag Print Queue";
    }

    /**
     * Builds all fifteen columns but one view listing only indexes 0 to 8, so the hidden columns
     * exist in the view manager without being displayed.
     */
    private synchronized void createTable() {
        table = null;

        // Array size must stay at 15, one slot per column constant; a new constant above 14 would
        // need a larger array.
        EclipseTableColumn[] cols = new EclipseTableColumn[15];
        cols[CHECKBOX_COLUMN] = TableColumnFactory.createCheckBoxColumn(" ");
        cols[BRANCH_COLUMN] = TableColumnFactory.createReadOnlyColumn("Branch", false, 4);
        cols[DESC_COLUMN] = TableColumnFactory.createReadOnlyColumn("Description", false, 30);
        cols[TAG_TYPE_COLUMN] = TableColumnFactory.createReadOnlyColumn("Tag Type", false, 10);
        cols[PROMO_CODE_COLUMN] = TableColumnFactory.createReadOnlyColumn("Promotional Code", false, 20);
        cols[EFF_DATE_COLUMN] = TableColumnFactory.createDateColumn("Effective Date", false, 8);
        cols[QUEUE_DATE_COLUMN] = TableColumnFactory.createDateColumn("Queue Date", false, 8);
        cols[DISP_OH_COLUMN] = TableColumnFactory.createReadOnlyColumn("Display On-Hand", false, 10);
        cols[STK_OH_COLUMN] = TableColumnFactory.createReadOnlyColumn("Stock On-Hand", false, 10);
        cols[PROD_ID_COLUMN] = TableColumnFactory.createReadOnlyColumn("Product ID", false, 15);
        cols[TAG_ID_COLUMN] = TableColumnFactory.createReadOnlyColumn("Tag ID", false, 15);
        cols[SPEC_COMM_COLUMN] = TableColumnFactory.createReadOnlyColumn("Special Commission", false, 1);
        cols[PRT_DATE_COLUMN] = TableColumnFactory.createDateColumn("Print Date", false, 8);
        cols[BLINE_COLUMN] = TableColumnFactory.createReadOnlyColumn("Buy Line", false, 10);
        cols[PLINE_COLUMN] = TableColumnFactory.createReadOnlyColumn("Price Line", false, 10);

        // One basic view.
        TableView[] views = new TableView[1];
        views[0] = new TableView("Price Tag Print", new int[]{CHECKBOX_COLUMN, BRANCH_COLUMN, DESC_COLUMN, TAG_TYPE_COLUMN, PROMO_CODE_COLUMN, EFF_DATE_COLUMN, QUEUE_DATE_COLUMN, DISP_OH_COLUMN, STK_OH_COLUMN});

        viewManager = new DefaultViewManager(cols, views, this);
        // The table is created after the view manager because it takes the manager, and this
        // listener registration lets checkbox edits reach inputValueChanged.
        table = new EclipseTable(viewManager, false, true, false);
        table.setName("dataTable");
        table.addTableInputChangeListener(this);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setHelpID("priceTagTable");
        setPopupMenuItems(table);
    }

    /**
     * Three menus: File with the row actions and Exit, Inquiries with the four maintenance
     * screens, and Options with the search length setting.
     */
    private void createMenus() {
        menus = new EMenu[3];

        // File menu
        menus[0] = new EMenu("File", 'F', this, this);
        // Print, Update and Delete get keyboard accelerators, while the Inquiries items pass 0.
        menus[0].addItem(PRINT_ACT, (int) 'P', KeyEvent.VK_P, this);
        this.updateMenuItem = menus[0].addItem(UPD_ACT, (int) 'U', KeyEvent.VK_U, this);
        menus[0].addSeparator();
        menus[0].addItem(DELETE_ACT, (int) 'D', KeyEvent.VK_D, this);
        menus[0].addItem(MAN_TAG_ACT, (int) 'M', KeyEvent.VK_M, this);
        menus[0].addSeparator();
        menus[0].addExitItem();

        // inquires menu
        menus[1] = new EMenu("Inquiries", 'I', this, this);
        menus[1].addItem(PROD_MAINT_ACT, (int) 'P', 0, this);
        menus[1].addItem(PROD_LOC_ACT, (int) 'L', 0, this);
        menus[1].addItem(MATRIX_MAINT_ACT, (int) 'M', 0, this);
        menus[1].addItem(CUST_MAINT_ACT, (int) 'C', 0, this);

        // Options
        menus[2] = new EMenu("Options", 'P', this, this);
        menus[2].addItem(SET_PREF_ACT, (int) 'P', 0, this);
    }

    /**
     * Builds six filter inputs, three radio groups and the Update button, and arranges them left
     * to right; the fields created here are the ones getPassedData later reads.
     */
    protected InputPanel createInputPanel() {

        // Branch/Terr/All Input.
        branchInput = new BranchInputField("BranchInput", 10, true, false, true);
        branchInput.addInputChangeListener(this);
        branchInput.setPreferredWidth(15);

        // Promo Code Input.
        EDynArray validPromoCodes = Tools.readRecord("CONTROL", "VALID.PROMO.CODES", 1);
        validPromoCodes.insert(1, 1, "All Codes");
        promoCodeInput = new InputField("PromoCodeInput", new DataValidation(validPromoCodes), 30, true);
        promoCodeInput.setPreferredWidth(15);
        
        // Price Line Input
        priceLineInput = new InputField("PriceLineInput", new Validation("PRICE.LINE", ""), -1, true);
        priceLineInput.setPreferredWidth(15);
        
        // Buy Line Input
        buyLineInput = new InputField("BuyLineInput", new Validation("BUY.LINE", ""), -1, true);
        buyLineInput.setPreferredWidth(15);
        
        // Product ID
        productIDInput = new InputField("ProductID", new Validation("S:VERF.PRD.ID", "TPRODUCT;X;1;1"), 30, true);
        productIDInput.setPreferredWidth(15);
        
        // Display On-Hand Input
        displayOHInput
                = new InputField("DisplayOH", new DataValidation(",All,Equal To Zero,Greater Than Zero"), 20, true);
        displayOHInput.setPreferredWidth(15);
        
        //Update Button.
        JPanel buttonP = new JPanel();
        updateButton = new EButton("updateButton", UPD_ACT);
        updateButton.setMnemonic((int) 'd');
        updateButton.setActionCommand(UPD_ACT);
        updateButton.addActionListener(this);
        updateButton.setMargin(new Insets(0, 10, 0, 10));
        buttonP.add(updateButton);
        
        //Tag Type Radio Buttons.
        regularTagBox = new EclipseRadioButton("TagType1", "Regular", true);
        regularTagBox.setActionCommand("1");
        regularTagBox.addActionListener(this);
        regularTagBox.setEnterToTabMap(true);
        specialTagBox = new EclipseRadioButton("TagType2", "Special");
        specialTagBox.setActionCommand("2");
        specialTagBox.setEnterToTabMap(true);
        specialTagBox.addActionListener(this);

        bothTagBox = new EclipseRadioButton("TagType3", "Both");
        bothTagBox.setActionCommand("3");
        bothTagBox.setEnterToTabMap(true);
        bothTagBox.addActionListener(this);
        
        //Tag Type Button Group.
        bTagType = new ButtonGroup();
        bTagType.add(regularTagBox);
        bTagType.add(specialTagBox);
        bTagType.add(bothTagBox);

        //Mode Radio Buttons.
        systemModeBox = new EclipseRadioButton("Mode1", "System", true);
        systemModeBox.setActionCommand("1");
        systemModeBox.setEnterToTabMap(true);

        manualModeBox = new EclipseRadioButton("Mode2", "Manual");
        manualModeBox.setActionCommand("2");
        manualModeBox.setEnterToTabMap(true);

        bothModeBox = new EclipseRadioButton("Mode3", "Both");
        bothModeBox.setActionCommand("3");
        bothModeBox.setEnterToTabMap(true); 

        // Mode Button Group.
        bMode = new ButtonGroup();
        bMode.add(systemModeBox);
        bMode.add(manualModeBox);
        bMode.add(bothModeBox);

        // Queue Type Radio Buttons.
        regularQueueBox = new EclipseRadioButton("QueueType1", "Regular", true);
        regularQueueBox.setEnterToTabMap(true);
        regularQueueBox.setActionCommand("1");

        reprintQueueBox = new EclipseRadioButton("QueueType2", "Reprint");
        reprintQueueBox.setActionCommand("2");
        reprintQueueBox.setEnterToTabMap(true);
        
        // Queue Type Button Group.
        bQueueType = new ButtonGroup();
        bQueueType.add(regularQueueBox);
        bQueueType.add(reprintQueueBox);

        //Top portion of the Input panel(Branch/Terr/All, Price Line, Buy Line).
        InputPanel topInput = new InputPanel();
        topInput.add(createTitledBox("Branch/Terr/All", branchInput));
        topInput.add(createTitledBox("Price Line", priceLineInput));
        topInput.add(createTitledBox("Buy Line", buyLineInput));
        topInput.setLayout(new FlowLayout(FlowLayout.LEADING));
        
        // Bottom portion of the Input panel(Promo Code, Product ID, Display OH).
        InputPanel bottomInput = new InputPanel();
        bottomInput.add(createTitledBox("Promotional Code", promoCodeInput));
        bottomInput.add(createTitledBox("Product ID", productIDInput));
        bottomInput.add(createTitledBox("Display On-Hand", displayOHInput));
        bottomInput.setLayout(new FlowLayout(FlowLayout.LEADING));
        JPanel allInp = new JPanel(new GridLayout(2, 1));
        allInp.add(topInput);
        allInp.add(bottomInput);
        
        // Radios & commands
        JPanel qPanel = new JPanel(new BorderLayout());
        // The Update button sits in the centre of this panel, below the Queue Type box.
        qPanel.add(createTitledBox("Queue Type", regularQueueBox, reprintQueueBox), BorderLayout.NORTH);
        qPanel.add(updateButton, BorderLayout.CENTER);

        // Overall Input Panel.
        InputPanel ip = new InputPanel();
        ip.add(allInp);
        ip.add(createTitledBox("Tag Type", regularTagBox, specialTagBox, bothTagBox));
        ip.add(createTitledBox("Mode", systemModeBox, manualModeBox, bothModeBox));
        ip.add(qPanel);
        ip.setLayout(new FlowLayout(FlowLayout.LEADING));
        return ip;
    }

    /**
     * Use this for a standard EclipsePanel, ContentPane, etc
     *
     * @param title title string
     * @param com1 component
     * @return JPanel
     */
    private JPanel createTitledBox(String title, Component com1) {
        return createTitledBox(title, null, com1, null);
    }

    /**
     * Use this for a standard EclipsePanel, ContentPane, etc
     *
     * @param title title string
     * @param com1 component
     * @param com2 component
     * @return JPanel
     */
    private JPanel createTitledBox(String title, Component com1, Component com2) {
        return createTitledBox(title, com1, null, com2);
    }

    /**
     * Use this for a standard EclipsePanel, ContentPane, etc
     *
     * @param title title string
     * @param com1 component
     * @param com2 component
     * @param com3 component
     * @return JPanel
     */
    private JPanel createTitledBox(String title, Component com1, Component com2, Component com3) {
        JPanel p = new JPanel(new BorderLayout());
        if (com1 != null) {
            p.add(com1, BorderLayout.NORTH);
        }
        if (com2 != null) {
            p.add(com2, BorderLayout.CENTER);
        }
        if (com3 != null) {
            p.add(com3, BorderLayout.SOUTH);
        }
        p.setBorder(javax.swing.BorderFactory.createTitledBorder(title));
        return p;
    }

    /**
     * Requires table to exist already, since its line info component is added at the right of the
     * bar.
     */
    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add(new JLabel(), 1.0);

        bar.add(table.getLineInfoComponent(), 8, 0.0);
        return bar;
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {

        if (searchDialog != null) {

            // Set up the search length
            searchDialog.setPreferedSearchLength(this, false);
        }

        setMenusEnabled(false);

        branchInput.requestFocus();
        updateButton.setEnabled(false);
        // updateMenuItem is set by createMenus, so the external menus must have been created
        // before this runs.
        updateMenuItem.setEnabled(false);

        if (param != null) {
            // Parameters are applied before update so the automatic search uses them, including
            // the radio choices.
            initParam();

            update();
            updateButton.setEnabled(true);
            updateMenuItem.setEnabled(true);
        }

        // Clear default Promo Code when Regular is picked.
        if (bTagType.getSelection().getActionCommand().equals("1")) {
            promoCodeInput.setEnabled(false);
            promoCodeInput.setValue("");
        }

    }

    /**
     * A non-empty "display branch" value sets the branch field directly; otherwise the "branch"
     * list is used as the selected branches.
     */
    protected void initParam() {
        if (!param.getNonNullParamValue("display branch").equals("")) {
            branchInput.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
        } else {
            // Comma-separated branch list is passed on as a subvalue list.
            branchInput.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
        }

        promoCodeInput.setValue(param.getNonNullParamValue("promo code"));
        initRadioParam(bTagType, param.getNonNullParamValue("tag type"));
        initRadioParam(bMode, param.getNonNullParamValue("mode"));
        initRadioParam(bQueueType, param.getNonNullParamValue("queue type"));
    }

    /**
     * Marks each button in the group selected or not by comparing its action command to the
     * parameter without regard to case, so "1" selects the first button in each group.
     */
    private void initRadioParam(ButtonGroup gp, String actParam) {
        Enumeration<AbstractButton> buttons = gp.getElements();
        while (buttons.hasMoreElements()) {
            AbstractButton radBtn = buttons.nextElement();
            radBtn.setSelected(radBtn.getActionCommand().equalsIgnoreCase(actParam));
        }
    }
    
    /**
     * Print is added with true as its third argument and Delete and Create Manual Tag with false,
     * which the existing comments tie to multi-row and single-row selection; the Inquiries submenu
     * repeats the Inquiries menu actions.
     */
    private void setPopupMenuItems(EclipseTable table) {
        
        // Enabled on multi rows selected.
        table.addPopupItem(createMenuItem(PRINT_ACT), true, true);

        //Enabled on single row selection.
        table.addPopupSeparator();
        table.addPopupItem(createMenuItem(DELETE_ACT), true, false);
        table.addPopupItem(createMenuItem(MAN_TAG_ACT), true, false);
        table.addPopupSeparator();

        EMenu m = new EMenu("Inquiries");
        m.add(createMenuItem(PROD_MAINT_ACT));
        m.add(createMenuItem(PROD_LOC_ACT));
        m.add(createMenuItem(MATRIX_MAINT_ACT));
        m.add(createMenuItem(CUST_MAINT_ACT));

        table.addPopupItem(m);
    }

    /**
     * Each popup item is wired to this pane, so popup clicks reach actionPerformed with the same
     * commands as the menu bar.
     */
    private EMenuItem createMenuItem(String name) {
        EMenuItem item = new EMenuItem(name);
        item.setParentPane(this);
        item.addActionListener(this);
        return item;
    }

    @Override
    public void initContent() {
        // Value 1 of the control record becomes custCtrlID before the layout is built.
        EDynArray cusCtrlRec = Tools.readControlRecord("PRICE.TAG.CUSTOMER");
        custCtrlID = cusCtrlRec.get(1).toString();

        // The layout must come before the search dialog, because enableUDBackloading needs the
        // table that buildLayout creates.
        buildLayout();

        // Search dialog that feeds found items into the table
        searchDialog = new SearchItemDialog(this, "Price Tag Print Search", "Selecting items ....", 30);
        searchDialog.addSearchListener(this);
        searchDialog.enableUDBackloading(table);
    }

    private void buildLayout() {
        // Creates the table first when needed because createStatusBar reads its line info
        // component.
        if (table == null) {
            createTable();
        }

        this.setLayout(new BorderLayout());
        add(createInputPanel(), BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    private void update() {
        // Stops with a message when no branch is entered, before any table data is cleared.
        if (branchInput.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("BranchRequired", this, "Please enter a Branch");
            branchInput.requestFocus();
            return;
        }

        // Special and Both tag types need a promotional code.
        if ((bTagType.getSelection().getActionCommand().equals("2")
                || bTagType.getSelection().getActionCommand().equals("3"))
                && promoCodeInput.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("PromoCodeRequired", this, "Promotional Code is required.");
            promoCodeInput.requestFocus();
            return;
        }

        // Menus are turned on before the search runs; searchEnded turns them off again if no rows
        // come back.
        setMenusEnabled(true);
        // Empties the table so rows from the previous search are not mixed with the new results.
        table.setData(new EDynArray(""));

        // The same nine-value filter array is passed to both the select and the filter routine.
        searchDialog.startSearch("QUEUE.SELECT.PTPQ", getPassedData(), "QUEUE.FILTER.PTPQ", getPassedData(), "", "");
    }

    /**
     * Packs the filters into values 1 to 9: branch, price line, buy line, promo code, product ID,
     * display on-hand, then the tag type, mode and queue type commands.
     */
    private EDynArray getPassedData() {
        EDynArray u = new EDynArray("");

        u.set(1, branchInput.getID());
        u.set(2, priceLineInput.getID());
        u.set(3, buyLineInput.getID());
        u.set(4, promoCodeInput.getID());
        u.set(5, productIDInput.getID());
        u.set(6, displayOHInput.getID());
        u.set(7, bTagType.getSelection().getActionCommand());
        u.set(8, bMode.getSelection().getActionCommand());
        u.set(9, bQueueType.getSelection().getActionCommand());
        return u;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Menu, popup, button and radio events all arrive here and are told apart mainly by their
        // action command.
        String cmd = e.getActionCommand();

        if (cmd.equals(EXIT_ACT)) {
            closeWindow();
        } else if (cmd.equals(SET_PREF_ACT)) {

            // Set up the search length
            if (searchDialog != null) {
                searchDialog.setPreferedSearchLength(this, true);
            }
        } else if (cmd.equals(PRINT_ACT)) {
            doPrint();
        } else if (cmd.equals(DELETE_ACT)) {
            doDelete();
        } else if (cmd.equals(MAN_TAG_ACT)) {
            // The selected row may be below zero when nothing is selected; doCreateTag then
            // appends instead of inserting.
            int row = table.getSelectedRow();
            doCreateTag(row);
        } else if (cmd.equals(PROD_MAINT_ACT)) {
            int row = table.getSelectedRow();
            // The product ID comes from the additional data rather than a visible cell, as the
            // product ID column is not in the view.
            String pn = table.getAdditionalData(PRD_IDS, row).toString();
            // No dialog opens when the row has no product ID.
            if (!pn.equals("")) {
                ProductMaint pm = new ProductMaint(pn);
                EclipseWindowController.showDialog(this, pm, true);
            }
        } else if (cmd.equals(PROD_LOC_ACT)) {
            int row = table.getSelectedRow();
            String br = table.getAdditionalData(BRANCHES, row).toString();
            String pn = table.getAdditionalData(PRD_IDS, row).toString();
            if (!pn.equals("")) {
                Product product = new Product(pn);
                ProductLocationMaintenance plm = new ProductLocationMaintenance(product, br);
                EclipseWindowController.showDialog(this, plm, true);
            }
        } else if (cmd.equals(MATRIX_MAINT_ACT)) {
            int row = table.getSelectedRow();
            String br = table.getAdditionalData(BRANCHES, row).toString();
            String pn = table.getAdditionalData(PRD_IDS, row).toString();
            String eff = table.getAdditionalData(EFF_DATES, row).toString();
            // Passes the control record customer rather than anything from the row, together with
            // the row's effective date.
            doMatrixMaint(pn, br, this.custCtrlID, eff);
        } else if (cmd.equals(CUST_MAINT_ACT)) {
            // Always opens the control record customer, whatever row is selected.
            CustomerMaint cm = new CustomerMaint(custCtrlID);
            EclipseWindowController.showDialog(this, cm, true);

        } else if (e.getSource().equals(UPD_ACT) || cmd.equals(UPD_ACT)) {
            update();
        }
        
        // Checked for every event, after the command dispatch; tag type radio commands "1" to "3"
        // match none of the named actions, so only this block acts on them.
        if (e.getSource().equals(regularTagBox)) {
            // Regular tags take no promo code, so the field is both disabled and emptied; Special
            // and Both only re-enable it and keep its value.
            promoCodeInput.setEnabled(false);
            promoCodeInput.setValue("");
        } else if (e.getSource().equals(specialTagBox)) {
            promoCodeInput.setEnabled(true);
        } else if (e.getSource().equals(bothTagBox)) {
            promoCodeInput.setEnabled(true);
        }
    }

    // Handles Print.
    private void doPrint() {

        // Must run before atleastOneRowSelected is read, since it resets that flag.
        EDynArray tagIDs = getTagsSelected();

        if(atleastOneRowSelected) {

            
            if (tagIDs.equals("")) {
                return;
            }

            // Call print subroutine
            EclipseSubroutine sub = new EclipseSubroutine("PRICE.TAG.QUEUE.PRINT", 4, this);

            sub.setArg(0, tagIDs);
            try {
                sub.call();
                if (sub.getArg(3).equals("")) {                    
                    // Arg 1 holds the document ID and the form type.
                    EDynArray docInfo = new EDynArray(sub.getArg(1));
                    String docID = docInfo.get(1).toString();
                    String formType = docInfo.get(2).toString();
                    // Strips the prefixes by their lengths, four and five characters: "DOC#123"
                    // becomes "123" and "FORM#TAG" becomes "TAG"; values without a prefix pass
                    // through unchanged.
                    if(docID.startsWith("DOC#")){
                        docID = docID.substring(4);
                    }
                    if (formType.startsWith("FORM#")) {
                        formType = formType.substring(5);
                    }
                    // With an empty document ID nothing is sent to the printer, but the count
                    // message is still shown.
                    if (!docID.equals("")) {                    
                        String location = Common.getField(60);
                        ReportPrintJob printJob = new ReportPrintJob(docID);
                        printJob.setDeleteDocument("1");
                        printJob.setForm(formType);
                        // Set the physical printer location.
                        printJob.setPrinterLocation(location);
                        printJob.setBlockOnPrint(true);
                        printJob.print(this);
                    }
                    
                    // Tell the user how many tags were printed.
                    String dispMessage = "";
                    String printedCount = sub.getArg(2);
                    int prtCnt = Tools.uniInt(printedCount);                    
                    // Only a count of exactly one uses the singular: "1 tag was printed." while
                    // "0" or "3" give "... tags were printed."
                    if(prtCnt == 1){
                        dispMessage = printedCount + " tag was printed.";
                    } else {
                        dispMessage = printedCount + " tags were printed.";
                    }
                    EclipseOptionPane.showMessageDialog("printedCount",this,dispMessage,getTitle(),EclipseOptionPane.INFORMATION_MESSAGE);                    
                    return;
                } else {
                    // Show the error returned by the subroutine.
                    String errMsg = sub.getArg(3);
                    EclipseOptionPane.showErrorMessage("printError", this, errMsg);
                    return;
                }
            } catch (Exception ex) {
                LOGGER.error("Failed to complete subroutine call to PRICE.TAG.QUEUE.PRINT.", ex);
                return;
            }

        }
    }

    private void doDelete() {

        // Also fills rowsSelected, which the row removal below depends on.
        EDynArray tagIDs = getTagsSelected();
        
        if(atleastOneRowSelected) {

            if (tagIDs.equals("")) {
                return;
            }

            String confMessage = "Are you sure you want to delete selected tags?";
            int resp = EclipseOptionPane.showConfirmDialog("confirmDelete", this, confMessage, "Delete Tag", EclipseOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE);
            if (resp != EclipseOptionPane.YES_OPTION) {
                return;
            }

            // Table rows are removed only after this call returns without an exception, and
            // without a new search.
            EclipseSubroutine sub = new EclipseSubroutine("PRICE.TAG.QUEUE.DELETE", 1);

            sub.setArg(0, tagIDs);
            try {
                sub.call();
            } catch (Exception ex) {
                LOGGER.error("Failed to complete subroutine call to PRICE.TAG.QUEUE.DELETE", ex);
                return;
            }

            // Deletes from the last collected index back to the first, so with ascending indexes
            // such as 2 and 5, removing 5 first leaves row 2 where it was; going forward would
            // shift the later rows up before they are removed.
            for (int i=rowsSelected.size()-1;i>=0;i--) {
                int row = rowsSelected.get(i);
                table.deleteRow(row, false);
            }

        }
    }

    /**
     * row is the selected row or a negative value; the new tag is inserted there or appended at
     * the end.
     */
    private void doCreateTag(int row) {

        String queueMode = bMode.getSelection().getActionCommand();
        // Mode "1" is System, the first button in the mode group; only Manual or Both may add
        // tags.
        if (queueMode.equals("1")) {
            EclipseOptionPane.showErrorMessage("addErr2", this, "Must be in Manual or Both mode when creating manual tag.");
            return;
        }

        String queueType = bQueueType.getSelection().getActionCommand();
        // Queue type "2" is the Reprint button.
        if (queueType.equals("2")) {
            EclipseOptionPane.showErrorMessage("addErr1", this, "Cannot create manual tag while in Reprint mode.");
            return;
        }

        PriceTagQueueNewTag newTag = new PriceTagQueueNewTag();
        EclipseWindowController.showDialog(this, newTag, true);

        // The return value is read right after showDialog, so this code relies on that call
        // returning once the dialog has closed; only CANCEL_OPTION stops here.
        String retVal = newTag.getReturnValue();

        if (retVal == PriceTagQueueNewTag.CANCEL_OPTION) {
            return;
        }

        String pn = newTag.getProductID();
        String br = newTag.getBranchID();

        // The host date, not the client clock, is sent as the tag date.
        String date = ToolsDateTime.getHostDate();

        String tagType = bTagType.getSelection().getActionCommand();

        // Six arguments: 0 to 3 carry product, branch, date and tag type in, 4 returns the new row
        // record and 5 an error message that is empty on success.
        EclipseSubroutine sub = new EclipseSubroutine("PRICE.TAG.QUEUE.INSERT", 6, this);

        sub.setArg(0, pn);
        sub.setArg(1, br);
        sub.setArg(2, date);
        sub.setArg(3, tagType);

        try {
            sub.call();

            if (!sub.getArg(5).equals("")) {
                EclipseOptionPane.showErrorMessage("manualAddError", this, sub.getArg(5));
                return;
            }

            // Add the line
            EDynArray newLine = new EDynArray(sub.getArg(4));

            if (row < 0) {
                table.addRow(newLine);
                // The new line is appended after any existing rows.
                row = table.getRowCount() - 1;
                table.selectCellAt(row, 0);
            } else {
                // Inserting at the selected row pushes that row and those below it down, so the
                // new line takes the selected index and setAddlTableData below is given that same
                // index.
                table.insertRow(row, newLine);
            }
            // Without this call the new row would have no additional data, and Print, Delete and
            // the inquiries would find no tag or product ID for it.
            setAddlTableData(row, newLine);

        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to PRICE.TAG.QUEUE.INSERT", ex);
            return;
        }

    }

    /*
    Collects the tag IDs of the checked rows, or of the selected rows when no row is checked.
     */
    @SuppressWarnings("squid:S127")
    private EDynArray getTagsSelected() {

        // Each call rebuilds both shared fields from scratch, so results from an earlier call
        // never carry over.
        EDynArray tagIDsSelected = new EDynArray();
        rowsSelected = new ArrayList<>();
        boolean rowCheckBoxSelected = false;
        atleastOneRowSelected = false;
        int rowCount = table.getRowCount();
        int tagCnt = 0;
        String tagID;
        // Checked rows take priority: their tag IDs fill values 1, 2, 3 in table order, and their
        // indexes go to rowsSelected in ascending order.
        for (int tableRow = 0; tableRow < rowCount; tableRow++) {
            if (Tools.uniBoolean(table.getIDValueAt(tableRow, CHECKBOX_COLUMN))) {
                tagCnt++;
                tagID = table.getAdditionalData(TAG_IDS, tableRow).toString();
                tagIDsSelected.set(tagCnt, tagID);
                rowCheckBoxSelected = true;
                atleastOneRowSelected = true;
                rowsSelected.add(tableRow);
            }
        }

        int[] selRows = table.getSelectedRows();

        // With no checked rows the highlighted rows are used instead; none gives an empty result
        // with the flag false.
        if (rowCheckBoxSelected == false) {
            //build info on multi rows selected
            switch (selRows.length) {
                case 0:
                    atleastOneRowSelected = false;
                    break;
                case 1:
                    tagID = table.getAdditionalData(TAG_IDS, selRows[0]).toString();
                    tagIDsSelected.set(1, tagID);
                    atleastOneRowSelected = true;
                    rowsSelected.add(selRows[0]);
                    break;
                // Several selected rows are numbered from 1 in the order getSelectedRows returns
                // them.
                default:
                    int tagCtr = 0;
                    for (int i = 0; i < selRows.length; i++) {
                        tagCtr++;
                        String multiTagID = table.getAdditionalData(TAG_IDS, selRows[i]).toString();
                        tagIDsSelected.set(tagCtr, multiTagID);
                        rowsSelected.add(selRows[i]);
                    }
                    atleastOneRowSelected = true;
                    break;
            }

        } else {
            // Verify the rows selected match the rows checkboxed.
            boolean canContinue = true;
            int[] trs = table.getSelectedRows();
            for (int tableRow = 0; tableRow < trs.length; ++tableRow) {
                if (!Tools.uniBoolean(table.getIDValueAt(trs[tableRow], CHECKBOX_COLUMN))) {
                    canContinue = false;
                }
            }
            String multiMessage;
            if (canContinue == false) {
                multiMessage = "The items you've selected must be the same \n" + "items that have their check box selected!";
                EclipseOptionPane.showErrorMessage("multipleSelections", this, multiMessage, "Price Tag Selection Mismatch");
                // An empty array is returned here, while rowsSelected and atleastOneRowSelected
                // keep the values set by the checkbox loop.
                return new EDynArray("");
            }

        }
        
        return tagIDsSelected;
    }

    /**
     * Asks the server for the sell matrix that applies to the product, branch, customer and
     * effective date, and opens Sell Matrix Maintenance on the returned ID.
     */
    private void doMatrixMaint(String pn, String br, String customer, String eff_date) {

        EclipseSubroutine sub = new EclipseSubroutine("PRICE.TAG.GET.MATRIX", 5);

        sub.setArg(0, pn);
        sub.setArg(1, br);
        sub.setArg(2, customer);
        sub.setArg(3, eff_date);

        try {
            sub.call();
            // An empty matrix ID means no screen opens and no message is shown.
            if (!sub.getArg(4).equals("")) {
                String matrixID = sub.getArg(4);
                SellMatrixMaintenance matrix = new SellMatrixMaintenance(matrixID, false);
                EclipseWindowController.showDialog(this, matrix, true);
            }

        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to PRICE.TAG.GET.MATRIX.", ex);

        }
    }

    private void recordScreenSettings() {
        saveScreenSettings();
    }

    // Window closing screen verify
    @Override
    public boolean windowCloseAllowed() {
        recordScreenSettings();
        return true;
    }

    // What to do when a branch is updated.
    @Override
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(branchInput)) {
            updateButton.setEnabled(true);
            updateMenuItem.setEnabled(true);
        }
    }

    @Override
    public void searchEnded(Object source) {
        if (table.getRowCount() > 0) {
            setMenusEnabled(true);
            // The saved sort is reapplied after the rows have loaded.
            if (table.hasSavedSort()) {
                table.setSavedTableSort();
            }
            table.requestFocus();
            // Selects column 1, the branch, on the first row rather than the checkbox column.
            table.selectCellAt(0, 1);
        } else {
            EclipseOptionPane.showMessageDialog("No Price Changes Found", this, "No Price Changes found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
            setMenusEnabled(false);
        }
    }

    @Override
    public void itemFound(Object source, String id, String data) {
        EDynArray temp = new EDynArray(id);
        table.addRow(temp);
        // The row just added is taken to be the last one, which is where addRow appends it.
        int row = table.getRowCount() - 1;

        setAddlTableData(row, temp);
    }

    /**
     * Copies values 1 to 15 of the row record's first attribute into the row's additional data, in
     * the same order as the column constants, so each key holds the value for its column.
     */
    private void setAddlTableData(int row, EDynArray line) {

        String checkBox = line.toString(1, 1);
        String branch = line.toString(1, 2);
        String description = line.toString(1, 3);
        String tagType = line.toString(1, 4);
        String promoCode = line.toString(1, 5);
        String effDate = line.toString(1, 6);
        String queueDate = line.toString(1, 7);
        String dispOH = line.toString(1, 8);
        String stkOH = line.toString(1, 9);
        String pn = line.toString(1, 10);
        String tagId = line.toString(1, 11);
        String specComm = line.toString(1, 12);
        String prtDate = line.toString(1, 13);
        String bline = line.toString(1, 14);
        String pline = line.toString(1, 15);

        table.setAdditionalData(CHECK_BOXES, checkBox, row);
        table.setAdditionalData(BRANCHES, branch, row);
        table.setAdditionalData(PRD_DESCRIPTIONS, description, row);
        table.setAdditionalData(TAG_TYPES, tagType, row);
        table.setAdditionalData(PROMO_CODES, promoCode, row);
        table.setAdditionalData(EFF_DATES, effDate, row);
        table.setAdditionalData(QUEUE_DATES, queueDate, row);
        table.setAdditionalData(DISP_OHS, dispOH, row);
        table.setAdditionalData(STK_OHS, stkOH, row);
        table.setAdditionalData(PRD_IDS, pn, row);
        table.setAdditionalData(TAG_IDS, tagId, row);
        table.setAdditionalData(SPEC_COMM, specComm, row);
        table.setAdditionalData(PRT_DATE, prtDate, row);
        table.setAdditionalData(BUY_LINES, bline, row);
        table.setAdditionalData(PRICE_LINES, pline, row);
    }

    /**
     * A two-field dialog for the product and branch of a manual tag; doCreateTag reads
     * getReturnValue and the two getters once it has closed.
     */
    private class PriceTagQueueNewTag extends ContentPane implements ActionListener {

        private InputField pnInput;
        private InputField brInput;

        @Override
        public void initContent() {

            pnInput = new InputField("newProductID", new Validation("S:VERF.PRD.ID", "TPRODUCT;X;1;1"), 50, true);
            pnInput.setPreferredWidth(20);
            // Unlike the main branch field, the fourth argument here is false.
            brInput = new BranchInputField("newBranchInput", 10, false, false, true);
            brInput.addInputChangeListener(this);
            brInput.setPreferredWidth(20);

            ELabel prodLbl = new ELabel("newProductLabel", "Product ID");
            ELabel brLbl = new ELabel("newBranchLabel", "Branch");

            InputPanel panel = new InputPanel();
            panel.add(prodLbl, pnInput);
            panel.add(brLbl, brInput);

            EButton okButton = new EButton("OK", "OK");
            okButton.setMnemonic((int) 'O');
            okButton.setActionCommand(PriceTagQueueNewTag.OK_OPTION);
            okButton.addActionListener(this);

            EButton cancelButton = new EButton("Cancel", "Cancel");
            cancelButton.setMnemonic((int) 'C');
            cancelButton.setActionCommand(PriceTagQueueNewTag.CANCEL_OPTION);
            cancelButton.addActionListener(this);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);

            this.setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);
            add(buttonPanel, BorderLayout.SOUTH);
        }

        public String getProductID() {
            return pnInput.getID();
        }

        public String getBranchID() {
            return brInput.getID();
        }

        @Override
        public String getTitle() {
            return "Create Manual Tag";
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();
            if (cmd.equals(OK_OPTION)) {
                this.retValue = OK_OPTION;
            } else if (cmd.equals(CANCEL_OPTION)) {
                this.retValue = CANCEL_OPTION;
            }

            closeWindow();
        }

        /**
         * Starts empty, so a close that did not come from either button is treated like OK in
         * windowCloseAllowed.
         */
        private String retValue = "";

        @Override
        public String getReturnValue() {
            return retValue;
        }

        @Override
        public boolean windowCloseAllowed() {

            if (!retValue.equals(CANCEL_OPTION)) {

                if (pnInput.getID().isEmpty()) {
                    EclipseOptionPane.showErrorMessage("InvalidPN", this, "You must enter a part number.");
                    return false;
                }

                if (brInput.getID().isEmpty()) {
                    EclipseOptionPane.showErrorMessage("InvalidBR", this, "You must enter a branch.");
                    return false;
                }
            }

            return true;
        }

        public static final String CANCEL_OPTION = "CANCEL";
        public static final String OK_OPTION = "OK";
    }
}
