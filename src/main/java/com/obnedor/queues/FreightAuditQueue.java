/*
 * Builds a freight audit screen: a filter panel of branch, date, writer, terms and
 * include/exclude/only radio groups feeds a queue search, and each record the search finds becomes
 * a row of a 44-column table. buildFilterData packs the filter settings into a 17-position
 * EDynArray for QUEUE.SELECT.FAQ, and itemFound unpacks each found record into table positions and
 * hidden per-row data (record ID and generations). Table edits to freight and handling amounts,
 * print status, A/P notes and the Reviewed flag first pass authorization and lock checks, which
 * load the selected order into the shared order and gen fields; the update methods then use those
 * fields and unlock the order. Menu and popup commands all arrive at actionPerformed, which opens
 * order, payable, G/L, customer, vendor, tracker, credit/rebill and freight-invoice windows for
 * the selected row. initContent must run before frameOpened, which applies saved parameters and
 * starts the first search on a pool thread.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.ImageLoader;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.orderentry.CreditRebillController;
import com.obnedor.orderentry.OEFreightDistribution;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.ViewGL;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

/**
 * Acts as its own listener for menus, popups, radio buttons, the Update button, search results,
 * table edits and keys, and decides through verifyEditability whether the Freight GP % cell may be
 * edited.
 */
public class FreightAuditQueue extends ContentPane implements SearchListener, TableInputChangeListener,
        ActionListener, KeyListener, EditabilityVerifier {

    /**
     * Kept as a field so that the table's mouse listener can enable or disable the whole Purchase
     * Order submenu, depending on the clicked row's PO value.
     */
    private EMenu purchaseOrderMenu;

    /**
     * Disabled while updateImpl clears the table and starts a search, and enabled again
     * afterwards.
     */
    protected EButton updateButton;

    protected JPanel inputTopFieldPanel;

    protected JPanel inputBottomFieldPanel;

    protected JLabel info_label;

    /**
     * Built by createTable; most row actions read the selected row from it, and itemFound appends
     * one row per found record.
     */
    protected EclipseTable table;

    protected DefaultViewManager viewManager;

    /**
     * Stays null until getExternalMenus first calls createMenus, which is why setMenusEnabled
     * checks it for null.
     */
    private EMenu[] menus;

    /**
     * Registered both as table popup items and as fields, so a mouse click can switch them on only
     * for rows whose PO value contains "P".
     */
    private EMenuItem viewPO, editPO;

    private SearchItemDialog search_dialog;

    /**
     * Null when the no-argument constructor is used; frameOpened then skips initParam and the
     * automatic first search.
     */
    private WidgetParameters param;

    private JLabel line_label;

    /**
     * Empty sort descriptor that searchEnded applies when the table has no saved sort of its own.
     */
    private TableSortDescriptor sort;

    /**
     * P is titled "Price Br/Terr" and S "Ship Br/Terr" in the input panel; their IDs fill
     * positions 1 and 2 of the filter data.
     */
    protected BranchInputField branchFieldP, branchFieldS;

    protected DateInput startDateInput, endDateInput;

    private InputField salesWriterField;

    private InputField termsField;

    private InputField purchaseWriterField;

    private InputField freightTermsField;

    private InputField apWriterField;

    /**
     * Each group's buttons carry the action commands "1", "2" and "3"; initParam selects a button
     * by matching these strings, and buildFilterData sends the selected one.
     */
    private EclipseRadioButton includeDirectRadio, excludeDirectRadio, onlyDirectRadio;

    private ButtonGroup directGroup;

    private EclipseRadioButton includeTaggedRadio, excludeTaggedRadio, onlyTaggedRadio;

    private ButtonGroup taggedGroup;

    private EclipseRadioButton includeJMRadio, excludeJMRadio, onlyJMRadio;

    private ButtonGroup jMGroup;

    private EclipseRadioButton includeOpen, excludeOpen, onlyOpen;

    private ButtonGroup openGroup;

    private EclipseRadioButton includeFreightExemptRadio, excludeFreightExemptRadio, onlyFreightExemptRadio;

    private ButtonGroup freightExemptGroup;

    private EclipseRadioButton includeFreightDiffRadio, excludeFreightDiffRadio;

    private ButtonGroup freightDiffGroup;

    private EclipseRadioButton includeApproved, excludeApproved, onlyApproved;

    private ButtonGroup approvedGroup;

    private EclipseRadioButton includeRevItemsRadio, excludeRevItemsRadio;

    private ButtonGroup revItemsGroup;

    /**
     * Keeps the saved widget parameters; the screen is built later by initContent and filled in by
     * frameOpened.
     */
    public FreightAuditQueue(WidgetParameters param) {

        this.param = param;
    }

    public FreightAuditQueue() {

    }

    /**
     * Lets the user redistribute freight for the selected row's order and, if anything changed,
     * pushes the change to the server and reloads the whole queue.
     */
    private void openFreightDistribution() {

        // verifyEditFreight sets the order and gen fields and returns false on a missing order, a
        // lock held elsewhere, a failed authorization or a closed period.
        if (verifyEditFreight()) {

            if (!order.isViewOnly()) {
                // verifyEditFreight returns true for an open generation without calling setGen, so
                // the generation has to be set again here before the dialog reads the order.
                order.setGen(gen);
                OEFreightDistribution oeDis = new OEFreightDistribution(order, order.getQSign(), new EDynArray());
                EclipseWindowController.showDialog(this, oeDis, true);
                // The dialog is modal, so this runs only after it closes; when nothing changed,
                // the subroutine call and the reload are both skipped.
                if (!order.isViewOnly() && oeDis.isChangeMade()) {
                    OESubroutine sub = new OESubroutine(order, "JAVA.INV.PREV.UPD.FREIGHT", 2);
                    try {
                        sub.setArg(0, order.getID());
                        sub.setArg(1, "" + gen);
                        sub.call();
                    } catch (Exception ex) {
                        LOGGER.error("Failed to complete call to subroutine JAVA.INV.PREV.UPD.FREIGHT.", ex);
                    }
                    // Runs on the calling thread, not through update, so the table is refreshed
                    // before this method goes on to unlock the order.
                    updateImpl();
                }
            }
        }
        // Runs even when verification failed, releasing any order that this screen locked itself;
        // orders that were already locked beforehand are left locked.
        if (order != null && !order.isPrevLock()) {
            order.unlock();
        }
    }

    /**
     * Copies saved parameter values into the filter inputs; it needs createInputs to have run
     * first. A radio value other than the listed codes leaves the default Include/Yes choice from
     * createInputs unchanged.
     */
    protected void initParam() {

        if (param.getNonNullParamValue("display_price_branch").equals("ALL"))
            branchFieldP.setValue(new EDynArray(param.getNonNullParamValue("display_price_branch")));
        else
            branchFieldP.setSelectedBranches(new EDynArray(param.getNonNullParamValue("price_branch").replace(',',
                '\u00fd')));
        if (param.getNonNullParamValue("display_ship_branch").equals("ALL"))
            branchFieldS.setValue(new EDynArray(param.getNonNullParamValue("display_ship_branch")));
        else
            branchFieldS.setSelectedBranches(new EDynArray(param.getNonNullParamValue("ship_branch")
                    .replace(',', '\u00fd')));
        // The stored date text goes through realDate and then convertDateEclipseToJava before the
        // date input receives it.
        startDateInput
                .setDate(ToolsDateTime.convertDateEclipseToJava(ToolsDateTime.realDate(param
                        .getNonNullParamValue("start_date"))));
        endDateInput
                .setDate(ToolsDateTime.convertDateEclipseToJava(ToolsDateTime.realDate(param
                        .getNonNullParamValue("end_date"))));
        salesWriterField
                .setValue(param.getNonNullParamValue("sales_writer").replace(',', '\u00fd'));
        termsField
                .setValue(param.getNonNullParamValue("sales_terms").replace(',', '\u00fd'));
        purchaseWriterField.setValue(param.getNonNullParamValue("purchase_writer").replace(',',
            '\u00fd'));
        freightTermsField.setValue(param.getNonNullParamValue("freight_terms").replace(',', '\u00fd'));
        apWriterField.setValue(param.getNonNullParamValue("ap_writer").replace(',', '\u00fd'));
        // The string codes "1", "2" and "3" match the action commands that createInputs gives to
        // the Include, Exclude and Only buttons.
        String selected = param.getNonNullParamValue("direct_orders");

        if (selected.equals("1"))
            includeDirectRadio.setSelected(true);
        else if (selected.equals("2"))
            excludeDirectRadio.setSelected(true);
        else if (selected.equals("3"))
            onlyDirectRadio.setSelected(true);

        selected = param.getNonNullParamValue("tagged_orders");

        if (selected.equals("1"))
            includeTaggedRadio.setSelected(true);
        else if (selected.equals("2"))
            excludeTaggedRadio.setSelected(true);
        else if (selected.equals("3"))
            onlyTaggedRadio.setSelected(true);

        selected = param.getNonNullParamValue("freight_exempt");

        if (selected.equals("1"))
            includeFreightExemptRadio.setSelected(true);
        else if (selected.equals("2"))
            excludeFreightExemptRadio.setSelected(true);
        else if (selected.equals("3"))
            onlyFreightExemptRadio.setSelected(true);

        selected = param.getNonNullParamValue("jm_orders");

        if (selected.equals("1"))
            includeJMRadio.setSelected(true);
        else if (selected.equals("2"))
            excludeJMRadio.setSelected(true);
        else if (selected.equals("3"))
            onlyJMRadio.setSelected(true);

        selected = param.getNonNullParamValue("open_orders");

        if (selected.equals("1"))
            includeOpen.setSelected(true);
        else if (selected.equals("2"))
            excludeOpen.setSelected(true);
        else if (selected.equals("3"))
            onlyOpen.setSelected(true);

        // This group and the reviewed-items group have only two buttons, so only codes "1" and "2"
        // are checked.
        selected = param.getNonNullParamValue("freight_diff");

        if (selected.equals("1"))
            includeFreightDiffRadio.setSelected(true);
        else if (selected.equals("2"))
            excludeFreightDiffRadio.setSelected(true);

        selected = param.getNonNullParamValue("approved_payable");

        if (selected.equals("1"))
            includeApproved.setSelected(true);
        else if (selected.equals("2"))
            excludeApproved.setSelected(true);
        else if (selected.equals("3"))
            onlyApproved.setSelected(true);

        selected = param.getNonNullParamValue("include_reviewed");

        if (selected.equals("1"))
            includeRevItemsRadio.setSelected(true);
        else if (selected.equals("2"))
            excludeRevItemsRadio.setSelected(true);
    }

    /**
     * Builds the screen in a fixed order: popup menu items, then the inputs, the input panel and
     * the table, and finally the status bar and the search dialog, which needs the finished table.
     */
    public void initContent() {

        viewPO = new EMenuItem("View Purchase Order");
        editPO = new EMenuItem("Edit Purchase Order");
        viewPO.addActionListener(this);
        editPO.addActionListener(this);

        // createInputPanel places the components that createInputs makes, and createTable must run
        // before the table's line-info component is read below.
        createInputs();
        createInputPanel();
        createTable();

        line_label = table.getLineInfoComponent();
        
        info_label = new JLabel();
        // Red label in the status bar, kept as a field for messages about the current rows.
        info_label.setForeground(Color.red);
        
        EclipseStatusBar esb = new EclipseStatusBar();
        esb.add(info_label, 20, 3.0);
        esb.add("Line ", line_label, 9, .2);
        
        // Two stacked rows: the text and date filters on top and the radio groups with the Update
        // button below.
        JPanel input_panel = new JPanel(new GridLayout(2, 1));
        
        input_panel.add(inputTopFieldPanel);
        input_panel.add(inputBottomFieldPanel);

        setLayout(new BorderLayout());
        add(input_panel, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(esb, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(950, 400));
        // The search dialog reports each found record to itemFound and the end of the search to
        // searchEnded, through the listener registered next; 2500 is passed as its last argument.
        search_dialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 2500);
        search_dialog.addSearchListener(this);
        // Lets the search dialog load results straight into the table.
        search_dialog.enableUDBackloading(table);

    }

    /**
     * Builds the File, Inquiry and Order menus; every item's text doubles as the action command
     * that actionPerformed matches, so renaming an item breaks its handler.
     */
    private void createMenus() {

        // Exactly three top-level menus; setMenusEnabled walks this array.
        menus = new EMenu[3];
        EMenu salesOrderMenu = new EMenu("Sales Order");
        salesOrderMenu.setParentPane(this);
        salesOrderMenu.addItem("View Sales Order", KeyEvent.VK_V, 0, this);
        salesOrderMenu.addItem("Edit Sales Order", KeyEvent.VK_E, 0, this);
        salesOrderMenu.addItem("View Sales Order G/L Postings", KeyEvent.VK_P, 0, this);
        salesOrderMenu.addItem("Freight Distribution/Estimation", KeyEvent.VK_F, 0, this);
        
        // Kept in a field, unlike the other two submenus, so that row clicks can enable or disable
        // it.
        purchaseOrderMenu = new EMenu("Purchase Order");
        purchaseOrderMenu.setParentPane(this);
        purchaseOrderMenu.addItem("View Purchase Order", KeyEvent.VK_V, 0, this);
        purchaseOrderMenu.addItem("Edit Purchase Order", KeyEvent.VK_E, 0, this);
        purchaseOrderMenu.addItem("View Purchase Order G/L Postings", KeyEvent.VK_P, 0, this);

        EMenu payableMenu = new EMenu("Payable");
        payableMenu.setParentPane(this);
        payableMenu.addItem("View Payable", KeyEvent.VK_V, 0, this);
        payableMenu.addItem("Edit Payable", KeyEvent.VK_E, 0, this);
        payableMenu.addItem("View Payable G/L Postings", KeyEvent.VK_P, 0, this);
        
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        menus[0].setParentPane(this);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        menus[0].addSeparator();
        menus[0].addItem("Create Freight Invoice", KeyEvent.VK_I, KeyEvent.VK_I, this);
        menus[0].addItem("Credit/Rebill", KeyEvent.VK_B, KeyEvent.VK_B, this);
        menus[0].addItem("Create Tracker", KeyEvent.VK_T, KeyEvent.VK_T, this);
        menus[0].addItem("Reviewed", KeyEvent.VK_R, KeyEvent.VK_R, this);
        menus[0].addItem("Not Reviewed", KeyEvent.VK_N, KeyEvent.VK_N, this);
        
        menus[1] = new EMenu("Inquiry", 'Q', this, this);

        menus[1].addItem("Customer Maintenance", KeyEvent.VK_U, KeyEvent.VK_U, this);
        menus[1].addItem("Vendor Maintenance", KeyEvent.VK_M, KeyEvent.VK_M, this);
        menus[2] = new EMenu("Order", 'Q', this, this);
        menus[2].setParentPane(this);
        // The Order menu holds the three submenus, so their items are nested one level below the
        // entries that setMenusEnabled walks.
        menus[2].add(salesOrderMenu);
        menus[2].add(purchaseOrderMenu);
        menus[2].add(payableMenu);
        menus[2].addActionListener(this);
         

    }

    /**
     * Enables or disables the top-level entries of each external menu, except the "Exit" and "Log"
     * items, which are always enabled so the window can still be closed.
     */
    private void setMenusEnabled(boolean setting) {

        if (menus != null) {
            for (int i = 0; i < menus.length; i++)
                for (int j = 0; j < menus[i].getItemCount(); j++) {
                    JMenuItem item = menus[i].getItem(j);

                    // JMenu.getItem returns null for separators, which the File menu has.
                    if (item != null)
                        if (!item.getText().equals("Exit") && !item.getText().equals("Log"))
                            item.setEnabled(setting);
                        else
                            item.setEnabled(true);
                }
        }
    }

    /**
     * Creates every filter input and radio group; each radio button reports to actionPerformed,
     * and each group gets an initial selection so getSelection never returns null in
     * buildFilterData.
     */
    private void createInputs() {

        branchFieldP = new BranchInputField("branchInputP", 10, true, false);
        branchFieldP.setPreferredWidth(10);
        branchFieldP.setAsInitialIDField(true);
        branchFieldS = new BranchInputField("branchInputS", 10, true, false);
        branchFieldS.setPreferredWidth(10);
        startDateInput = new DateInput("StartDate", true);
        endDateInput = new DateInput("EndDate", true);
        // The validation names are handed to Validation along with "MCU" to check what the user
        // types; the same user validation is used for the tracker user prompt in SelectionDialog.
        salesWriterField =
                new InputField("salesWriterField", new Validation("S:VERF.USER.ID", "MCU"), 35, true,
                    "Sales Writer", "");
        termsField =
                new InputField("termsField", new Validation("S:VERF.INP.STERMS", "MCU"), 35, true,
                    "Sales Terms", "");
        purchaseWriterField =
                new InputField("purchaseWriterField", new Validation("INITIALS", "MCU"), 35, true,
                    "Purchase Writer", "");

        apWriterField =
                new InputField("purchaseWriterField", new Validation("INITIALS", "MCU"), 35, true,
                    "A/P Writer", "");

        // Freight terms are checked against the VENDOR.FREIGHT.TERMS control validation instead of
        // a user or initials lookup.
        freightTermsField =
                new InputField("freightTermsField", new ControlValidation("VENDOR.FREIGHT.TERMS"), 35, true,
                    "Freight Terms", "");
        // Each three-way group follows the same pattern: Include/Exclude/Only with mnemonics
        // I/E/O, action commands "1"/"2"/"3", and Enter mapped to moving to the next field.
        includeDirectRadio = new EclipseRadioButton("x1", "Include", true);
        includeDirectRadio.setMnemonic('I');
        includeDirectRadio.setActionCommand("1");
        includeDirectRadio.setEnterToTabMap(true);
        includeDirectRadio.addActionListener(this);
        excludeDirectRadio = new EclipseRadioButton("x2", "Exclude");
        excludeDirectRadio.setMnemonic('E');
        excludeDirectRadio.setActionCommand("2");
        excludeDirectRadio.setEnterToTabMap(true);
        excludeDirectRadio.addActionListener(this);
        onlyDirectRadio = new EclipseRadioButton("x3", "Only");
        onlyDirectRadio.setMnemonic('O');
        onlyDirectRadio.setActionCommand("3");
        onlyDirectRadio.setEnterToTabMap(true);
        onlyDirectRadio.addActionListener(this);
        directGroup = new ButtonGroup();
        directGroup.add(includeDirectRadio);
        directGroup.add(excludeDirectRadio);
        directGroup.add(onlyDirectRadio);
        // Include is the default, so a fresh screen filters nothing out for direct orders.
        includeDirectRadio.setSelected(true);
        includeTaggedRadio = new EclipseRadioButton("x1", "Include", true);
        includeTaggedRadio.setMnemonic('I');
        includeTaggedRadio.setActionCommand("1");
        includeTaggedRadio.setEnterToTabMap(true);
        includeTaggedRadio.addActionListener(this);
        excludeTaggedRadio = new EclipseRadioButton("x2", "Exclude");
        excludeTaggedRadio.setMnemonic('E');
        excludeTaggedRadio.setActionCommand("2");
        excludeTaggedRadio.setEnterToTabMap(true);
        excludeTaggedRadio.addActionListener(this);
        onlyTaggedRadio = new EclipseRadioButton("x3", "Only");
        onlyTaggedRadio.setMnemonic('O');
        onlyTaggedRadio.setActionCommand("3");
        onlyTaggedRadio.setEnterToTabMap(true);
        onlyTaggedRadio.addActionListener(this);
        taggedGroup = new ButtonGroup();
        taggedGroup.add(includeTaggedRadio);
        taggedGroup.add(excludeTaggedRadio);
        taggedGroup.add(onlyTaggedRadio);
        includeTaggedRadio.setSelected(true);
        includeJMRadio = new EclipseRadioButton("x1", "Include", true);
        includeJMRadio.setMnemonic('I');
        includeJMRadio.setActionCommand("1");
        includeJMRadio.setEnterToTabMap(true);
        includeJMRadio.addActionListener(this);
        excludeJMRadio = new EclipseRadioButton("x2", "Exclude");
        excludeJMRadio.setMnemonic('E');
        excludeJMRadio.setActionCommand("2");
        excludeJMRadio.setEnterToTabMap(true);
        excludeJMRadio.addActionListener(this);
        onlyJMRadio = new EclipseRadioButton("x3", "Only");
        onlyJMRadio.setMnemonic('O');
        onlyJMRadio.setActionCommand("3");
        onlyJMRadio.setEnterToTabMap(true);
        onlyJMRadio.addActionListener(this);
        jMGroup = new ButtonGroup();
        jMGroup.add(includeJMRadio);
        jMGroup.add(excludeJMRadio);
        jMGroup.add(onlyJMRadio);
        includeJMRadio.setSelected(true);

        includeOpen = new EclipseRadioButton("x1", "Include", true);
        includeOpen.setMnemonic('I');
        includeOpen.setActionCommand("1");
        includeOpen.setEnterToTabMap(true);
        includeOpen.addActionListener(this);
        excludeOpen = new EclipseRadioButton("x2", "Exclude");
        excludeOpen.setMnemonic('E');
        excludeOpen.setActionCommand("2");
        excludeOpen.setEnterToTabMap(true);
        excludeOpen.addActionListener(this);
        onlyOpen = new EclipseRadioButton("x3", "Only");
        onlyOpen.setMnemonic('O');
        onlyOpen.setActionCommand("3");
        onlyOpen.setEnterToTabMap(true);
        onlyOpen.addActionListener(this);
        openGroup = new ButtonGroup();
        openGroup.add(includeOpen);
        openGroup.add(excludeOpen);
        openGroup.add(onlyOpen);
        // Include starts selected, as in the other groups.
        includeOpen.setSelected(true);

        includeFreightExemptRadio = new EclipseRadioButton("x1", "Include", true);
        includeFreightExemptRadio.setMnemonic('I');
        includeFreightExemptRadio.setActionCommand("1");
        includeFreightExemptRadio.setEnterToTabMap(true);
        includeFreightExemptRadio.addActionListener(this);
        excludeFreightExemptRadio = new EclipseRadioButton("x2", "Exclude");
        excludeFreightExemptRadio.setMnemonic('E');
        excludeFreightExemptRadio.setActionCommand("2");
        excludeFreightExemptRadio.setEnterToTabMap(true);
        excludeFreightExemptRadio.addActionListener(this);
        onlyFreightExemptRadio = new EclipseRadioButton("x3", "Only");
        onlyFreightExemptRadio.setMnemonic('O');
        onlyFreightExemptRadio.setActionCommand("3");
        onlyFreightExemptRadio.setEnterToTabMap(true);
        onlyFreightExemptRadio.addActionListener(this);
        freightExemptGroup = new ButtonGroup();
        freightExemptGroup.add(includeFreightExemptRadio);
        freightExemptGroup.add(excludeFreightExemptRadio);
        freightExemptGroup.add(onlyFreightExemptRadio);
        includeFreightExemptRadio.setSelected(true);
        // Yes/No group: "1" keeps rows with a zero freight difference and "2" drops them, matching
        // the "Include $0.00 Freight Difference" title.
        includeFreightDiffRadio = new EclipseRadioButton("x1", "Yes", true);
        includeFreightDiffRadio.setMnemonic('I');
        includeFreightDiffRadio.setActionCommand("1");
        includeFreightDiffRadio.setEnterToTabMap(true);
        includeFreightDiffRadio.addActionListener(this);
        excludeFreightDiffRadio = new EclipseRadioButton("x2", "No");
        excludeFreightDiffRadio.setMnemonic('E');
        excludeFreightDiffRadio.setActionCommand("2");
        excludeFreightDiffRadio.setEnterToTabMap(true);
        excludeFreightDiffRadio.addActionListener(this);
        freightDiffGroup = new ButtonGroup();
        freightDiffGroup.add(includeFreightDiffRadio);
        freightDiffGroup.add(excludeFreightDiffRadio);
        includeFreightDiffRadio.setSelected(true);

        includeApproved = new EclipseRadioButton("x1", "Include", true);
        includeApproved.setMnemonic('I');
        includeApproved.setActionCommand("1");
        includeApproved.setEnterToTabMap(true);
        includeApproved.addActionListener(this);
        excludeApproved = new EclipseRadioButton("x2", "Exclude");
        excludeApproved.setMnemonic('E');
        excludeApproved.setActionCommand("2");
        excludeApproved.setEnterToTabMap(true);
        excludeApproved.addActionListener(this);
        onlyApproved = new EclipseRadioButton("x3", "Only");
        onlyApproved.setMnemonic('O');
        onlyApproved.setActionCommand("3");
        onlyApproved.setEnterToTabMap(true);
        onlyApproved.addActionListener(this);
        approvedGroup = new ButtonGroup();
        approvedGroup.add(includeApproved);
        approvedGroup.add(excludeApproved);
        approvedGroup.add(onlyApproved);
        includeApproved.setSelected(true);

        // Reviewed-items filter, sent as position 14 of the filter data.
        includeRevItemsRadio = new EclipseRadioButton("x1", "Yes", true);
        includeRevItemsRadio.setMnemonic('I');
        includeRevItemsRadio.setActionCommand("1");
        includeRevItemsRadio.setEnterToTabMap(true);
        includeRevItemsRadio.addActionListener(this);
        excludeRevItemsRadio = new EclipseRadioButton("x2", "No");
        excludeRevItemsRadio.setMnemonic('E');
        excludeRevItemsRadio.setActionCommand("2");
        excludeRevItemsRadio.setEnterToTabMap(true);
        excludeRevItemsRadio.addActionListener(this);
        revItemsGroup = new ButtonGroup();
        revItemsGroup.add(includeRevItemsRadio);
        revItemsGroup.add(excludeRevItemsRadio);
        includeRevItemsRadio.setSelected(true);
        // The button's action is handled in actionPerformed under the "Update" command.
        updateButton = new EButton("update", "Update", 'p', this);
    }

    /**
     * Lays out both filter panels with a single reused GridBagConstraints, so every setting
     * changed here carries on to the following add calls until it is reset.
     */
    private void createInputPanel() {

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1d;
        inputTopFieldPanel = new JPanel(new GridBagLayout());
        inputBottomFieldPanel = new JPanel(new GridBagLayout());

        // The top panel has four rows: branches and dates in row 0, sales writer and terms in row
        // 1, purchase writer and freight terms in row 2, and A/P writer alone in row 3.
        inputTopFieldPanel.add(createTitledRadio("Price Br/Terr", branchFieldP), gc);
        gc.gridx++;
        inputTopFieldPanel.add(createTitledRadio("Ship Br/Terr", branchFieldS), gc);
        gc.gridx++;
        inputTopFieldPanel.add(createTitledRadio("Start Post Date", startDateInput), gc);
        gc.gridx++;
        inputTopFieldPanel.add(createTitledRadio("End Post Date", endDateInput), gc);
        // gridx goes back to 0 and gridy moves down, which starts a new row.
        gc.gridx = 0;
        gc.gridy++;
        inputTopFieldPanel.add(createTitledRadio("Sales Writer", salesWriterField), gc);
        gc.gridx++;
        inputTopFieldPanel.add(createTitledRadio("Sales Terms", termsField), gc);
        gc.gridx = 0;
        gc.gridy++;
        inputTopFieldPanel.add(createTitledRadio("Purchase Writer", purchaseWriterField), gc);
        gc.gridx++;
        inputTopFieldPanel.add(createTitledRadio("Freight Terms", freightTermsField), gc);
        gc.gridx = 0;
        gc.gridy++;
        inputTopFieldPanel.add(createTitledRadio("A/P Writer", apWriterField), gc);

        // Bottom

        gc.gridx = 0;
        // The bottom panel is one row of titled radio groups; a gridheight of 2 lets each group
        // span two grid rows.
        gc.gridy = 0;
        gc.gridheight = 2;

        inputBottomFieldPanel.add(
            createTitledRadio("Direct Orders", includeDirectRadio, excludeDirectRadio, onlyDirectRadio), gc);

        gc.gridx++;
        inputBottomFieldPanel.add(
            createTitledRadio("Tagged Orders", includeTaggedRadio, excludeTaggedRadio, onlyTaggedRadio), gc);
        gc.gridx++;
        inputBottomFieldPanel.add(createTitledRadio("Freight in Exempt", includeFreightExemptRadio,
            excludeFreightExemptRadio, onlyFreightExemptRadio), gc);
        gc.gridx++;
        // From here on the groups get three times the horizontal weight of the first three, so
        // they take more of the extra width.
        gc.weightx = 3;
        inputBottomFieldPanel.add(
            createTitledRadio("Job Management Orders", includeJMRadio, excludeJMRadio, onlyJMRadio), gc);
        gc.gridx++;
        gc.weightx = 3;

        inputBottomFieldPanel.add(
            createTitledRadio("Approved Payable", includeApproved, excludeApproved, onlyApproved), gc);

        gc.gridx++;
        gc.weightx = 3;
        inputBottomFieldPanel.add(
            createTitledRadio("Open Orders", includeOpen, excludeOpen, onlyOpen), gc);

        gc.gridx++;
        gc.weightx = 3;
        inputBottomFieldPanel.add(createTitledRadio("Include $0.00 Freight Difference", includeFreightDiffRadio,
            excludeFreightDiffRadio, null), gc);

        gc.gridx++;
        gc.weightx = 3;
        inputBottomFieldPanel.add(createTitledRadio("Include Reviewed Items", includeRevItemsRadio, excludeRevItemsRadio,
            null), gc);

        // The Update button neither stretches nor gets much extra space; it stays centred in the
        // last cell.
        gc.gridx++;
        gc.weightx = 0.2;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.CENTER;
        inputBottomFieldPanel.add(updateButton, gc);

    }

    /**
     * Defines all 44 columns, three preset views, the popup menu and the click handling; the
     * column constants double as array indexes here and as positions when itemFound fills a row.
     */
    private void createTable() {

        // The freight and handling amount columns are editable only when the user holds these
        // keys.
        boolean freight_ok = Authorization.checkKey("SOE.FREIGHT.EDIT");
        boolean handling_ok = Authorization.checkKey("SOE.HANDLING.EDIT");

        // The size must equal the number of column constants, 0 through AP_NOTES = 43.
        EclipseTableColumn[] cols = new EclipseTableColumn[44];

        cols[BR_P] = TableColumnFactory.createBranchColumn("Price Branch", false, 15);
        cols[BR_S] = TableColumnFactory.createBranchColumn("Ship Branch", false, 15);
        cols[PO] = TableColumnFactory.createReadOnlyColumn("PO #", false, 30);
        cols[RECEIVED_DATE] = TableColumnFactory.createDateColumn("Rcv Date", false, 10);
        cols[FRT_PAYABLE] = TableColumnFactory.createNumberColumn("Payable Freight", 2, 2, false, 12);
        cols[FRT_PAYABLE].setIsTotaled(true);
        cols[SO] = TableColumnFactory.createReadOnlyColumn("Sales Order", false, 30);
        cols[SHIP_DATE] = TableColumnFactory.createDateColumn("Ship Date", false, 10);
        cols[SHIP_QTY] = TableColumnFactory.createNumberColumn("Ship Qty", 0, 0, false, true, false, false, 10);
        cols[PRODUCT] = TableColumnFactory.createReadOnlyColumn("Product", false, 10);
        cols[EXEMPT] = TableColumnFactory.createCheckMarkColumn("Freight Exempt", 15);
        cols[FRT_BILLED] = TableColumnFactory.createNumberColumn("Freight Billed", 2, 2, false, 10);
        cols[FRT_BILLED].setIsTotaled(true);

        cols[FRT_EXPENSED] = TableColumnFactory.createNumberColumn("Freight Expensed", 2, 2, false, 15);
        cols[FRT_EXPENSED].setIsTotaled(true);
        cols[FRT_DIFF] = TableColumnFactory.createNumberColumn("Freight Difference", 2, 2, false, 10);
        cols[FRT_DIFF].setIsTotaled(true);
        cols[REVIEWED] = TableColumnFactory.createCheckMarkColumn("Reviewed", 10);
        // The header text comes from COL_FREIGHT_IN_BILL, which the view listener below compares
        // against, so column titles and those constants must stay the same.
        cols[FRT_IN_BILLED] =
                TableColumnFactory.createNumberColumn(COL_FREIGHT_IN_BILL, 2, 2, freight_ok, true, false, true, 10);
        cols[FRT_IN_BILLED].setIsTotaled(true);
        cols[FRT_OUT_BILLED] =
                TableColumnFactory.createNumberColumn("Freight out Billable", 2, 2, freight_ok, true, false, true, 10);
        cols[FRT_OUT_BILLED].setIsTotaled(true);
        cols[HAND_IN_BILLED] =
                TableColumnFactory.createNumberColumn("Handling in Billable", 2, 2, handling_ok, true, false, true, 10);
        cols[HAND_IN_BILLED].setIsTotaled(true);
        cols[HAND_OUT_BILLED] =
                TableColumnFactory.createNumberColumn("Handling out Billable", 2, 2, handling_ok, true, false, true, 10);
        cols[HAND_OUT_BILLED].setIsTotaled(true);
        cols[FRT_IN_EXPENSE] =
                TableColumnFactory.createNumberColumn(COL_FREIGHT_IN_EXP, 2, 2, freight_ok, true, false, true, 10);
        cols[FRT_IN_EXPENSE].setIsTotaled(true);
        cols[FRT_OUT_EXPENSE] =
                TableColumnFactory.createNumberColumn("Freight out Expense", 2, 2, freight_ok, true, false, true, 10);
        cols[FRT_OUT_EXPENSE].setIsTotaled(true);
        cols[HAND_IN_EXPENSE] =
                TableColumnFactory.createNumberColumn("Handling in Expense", 2, 2, handling_ok, true, false, true, 10);
        cols[HAND_IN_EXPENSE].setIsTotaled(true);
        cols[HAND_OUT_EXPENSE] =
                TableColumnFactory.createNumberColumn("Handling out Expense", 2, 2, handling_ok, true, false, true, 10);
        cols[HAND_OUT_EXPENSE].setIsTotaled(true);
        cols[PAYABLE_ID] = TableColumnFactory.createReadOnlyColumn("Payable #", false, 30);
        // Print status is chosen from buildPrintValidation's code list; with show_disp false, the
        // cell shows codes such as Q or N instead of their descriptions.
        cols[PRINT_STATUS] =
                TableColumnFactory.createInputTableColumn("Print Status", buildPrintValidation(false, true), -1, true,
                    false, 7);

        cols[PO_BR_P] = TableColumnFactory.createBranchColumn("PO Price Branch", false, 15);
        cols[PO_BR_S] = TableColumnFactory.createBranchColumn("PO Ship Branch", false, 15);
        cols[PO_FREIGHT] = TableColumnFactory.createNumberColumn("PO Freight", 2, 2, false, 12);
        cols[AR_BR] = TableColumnFactory.createBranchColumn("Payable Post Branch", false, 15);
        cols[PAYABLE_PAID] = TableColumnFactory.createCheckMarkColumn("Payable Paid", 15);
        cols[IS_JM] = TableColumnFactory.createCheckMarkColumn("Job Management Order", 20);
        cols[PRINT_DATE] = TableColumnFactory.createDateColumn("Invoice Print Date", false, 10);
        cols[CUSTOMER_NAME] = TableColumnFactory.createReadOnlyColumn("Customer Name", false, 20);
        cols[CUSTOMER_ID] = TableColumnFactory.createReadOnlyColumn("Customer ID", false, 8);
        // Freight GP % is built as editable, but verifyEditability refuses edits unless the
        // current view shows all three columns it depends on.
        cols[FREIGHT_GP] =
                TableColumnFactory.createNumberColumn(COL_FREIGHT_GP, 2, 2, true, true, false, true, 10);
        cols[VENDOR_ID] = TableColumnFactory.createReadOnlyColumn("Vendor ID", false, 8);
        cols[INTERNAL_NOTES] = TableColumnFactory.createReadOnlyColumn("Internal Notes", true, 10);
        cols[VEND_NAME] = TableColumnFactory.createReadOnlyColumn("Vendor Name", false, 30);
        cols[PO_WRITER] = TableColumnFactory.createReadOnlyColumn("PO Writer", false, 30);
        cols[SO_WRITER] = TableColumnFactory.createReadOnlyColumn("SO Writer", false, 30);

        cols[AP_WRITER] = TableColumnFactory.createReadOnlyColumn("A/P Writer", false, 30);

        cols[GL_DATE] = TableColumnFactory.createDateColumn("Post Date", false, 10);
        cols[APPROVED] = TableColumnFactory.createCheckMarkColumn("Approved Payable", 20);
        cols[UNAPPROVED] = TableColumnFactory.createCheckMarkColumn("Unapproved Payable", 20);
        // The A/P Notes cell shows a note icon, and editing it opens the notes dialog through
        // DetailNoteCellEditor instead of typing in place.
        cols[AP_NOTES] = new EclipseTableColumn("A/P Notes", new DetailNoteCellEditor(),
                new ImageBooleanCellRenderer(ImageLoader.getImageIcon("note.gif")), null, true, 10);

        // Of these views, only "Freight Markup" contains all three of Freight GP %, Freight in
        // Billable and Freight in Expense, so only that view turns on the GP recalculation.
        TableView[] views = new TableView[3];

        views[0] =
                new TableView("Default", new int[] { BR_P, BR_S, PO, PAYABLE_ID, GL_DATE, FRT_PAYABLE, SO,
                        SHIP_DATE, EXEMPT, FRT_BILLED, FRT_EXPENSED, FRT_DIFF, REVIEWED, APPROVED, PRINT_STATUS });

        views[1] =
                new TableView("Freight/Handling", new int[] { BR_S, PO, FRT_PAYABLE, FRT_IN_BILLED, FRT_OUT_BILLED,
                        HAND_IN_BILLED, HAND_OUT_BILLED, FRT_IN_EXPENSE, FRT_OUT_EXPENSE, HAND_IN_EXPENSE,
                        HAND_OUT_EXPENSE });

        views[2] =
                new TableView("Freight Markup", new int[] { PAYABLE_ID, SO, CUSTOMER_NAME, FRT_PAYABLE, FRT_IN_BILLED,
                        FRT_IN_EXPENSE, FREIGHT_GP });

        viewManager = new DefaultViewManager(cols, views, this);
        // After each view change, looks through the displayed column headers and sets
        // columnsNeededOk only when all three freight markup columns are present;
        // verifyEditability and updateFreight both depend on that flag.
        viewManager.addTableViewChangeListener(new TableViewChangeListener() {

            public void tableViewChanged(TableViewChangeEvent evt) {

                Enumeration<TableColumn> cols = table.getColumnModel().getColumns();

                boolean colFreigtGP = false;
                boolean colFreigtInExp = false;
                boolean colFreigtInBill = false;

                while (cols.hasMoreElements()) {
                    TableColumn col = cols.nextElement();

                    if (col.getHeaderValue().toString().equals(COL_FREIGHT_GP)) {
                        colFreigtGP = true;
                    }
                    if (col.getHeaderValue().toString().equals(COL_FREIGHT_IN_BILL)) {
                        colFreigtInExp = true;
                    }
                    if (col.getHeaderValue().toString().equals(COL_FREIGHT_IN_EXP)) {
                        colFreigtInBill = true;
                    }
                }
                columnsNeededOk = colFreigtGP && colFreigtInExp && colFreigtInBill;

            }

        });
        // The view manager built above supplies the columns and views to the table.
        table = new EclipseTable(viewManager, false, true, true);
        table.addPopupItem("View Sales Order", this);
        table.addPopupItem("Edit Sales Order", this);
        // Added as prebuilt items so that their enabled state can be changed per click; the string
        // items below share actionPerformed through their text.
        table.addPopupItem(viewPO, false, false);
        table.addPopupItem(editPO, false, false);
        table.addPopupItem("View Payable", this);
        table.addPopupItem("Edit Payable", this);
        table.addPopupItem("Create Freight Invoice", this);
        table.addPopupItem("Credit/Rebill", this);
        // The Reviewed and Not Reviewed popup items are added with the extra flags true and false,
        // unlike the other string items.
        table.addPopupItem("Reviewed", this, true, false);
        table.addPopupItem("Not Reviewed", this, true, false);
        table.addPopupItem("Create Tracker", this);

        table.setHelpID("TABLE");
        table.addTableInputChangeListener(this);
        table.setToolTipEnabled(true);
        // Lets verifyEditability veto edits cell by cell.
        table.setEditabilityVerifier(this);
   
        
        // Each click updates the purchase order actions for the clicked row, and a double-click on
        // the Reviewed column toggles that row's flag.
        table.addMouseListener(new MouseAdapter() {

           
            @Override
            public void mouseClicked(MouseEvent e) {

                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());

                // Rows whose PO value contains "P" enable View/Edit Purchase Order and the whole
                // Purchase Order submenu; any other row disables them.
                if (table.getDisplayValueAt(row, PO).contains("P")) {
					viewPO.setEnabled(true);
					editPO.setEnabled(true);
					purchaseOrderMenu.setEnabled(true);
				}
				else {
					viewPO.setEnabled(false);
					editPO.setEnabled(false);
					purchaseOrderMenu.setEnabled(false);
				}
                
                // The click position gives a view column, which is converted to a model index
                // before being compared with the REVIEWED constant.
                int modCol = table.convertColumnIndexToModel(col);

                // A blank reviewed value becomes "1" and any other value becomes blank, so
                // repeated double-clicks flip the flag back and forth.
                if ((e.getClickCount() == 2) && (modCol == REVIEWED)) {

                    String value = table.getIDValueAt(row, modCol);

                    if (value.equals("")) {
                        updateReviewed(row, modCol, "1");
                    }
                    else {
                        updateReviewed(row, modCol, "");
                    }
                }
            }

        });
 
        // keyReleased gives the same Reviewed toggle from the keyboard.
        table.addKeyListener(this);

        sort = new TableSortDescriptor();
        // Registers the table with addIDOnlyComponent.
        addIDOnlyComponent(table);
    }

    /**
     * Builds the print status code list with matching descriptions; show_credit appends a
     * credit-card code C, and show_disp chooses whether descriptions or bare codes are the
     * displayed values.
     */
    protected DataValidation buildPrintValidation(boolean show_disp, boolean show_credit) {

        String val_ids_string = "Q" + "\u00fd" + "P" + "\u00fd" + "H" + "\u00fd" + "B" + "\u00fd" + "E" + "\u00fd" + "M" + "\u00fd" + "N";

        if (show_credit) {
            val_ids_string += "\u00fd" + "C";
        }

        String val_disp_string = 
                "Q - Invoice Preview Queue" +
                "\u00fd" + "P - Detailed Invoice Preview Report" +
                "\u00fd" + "H - Hold ~ No Batch Print" +
                "\u00fd" + "B - Batch Print" +
                "\u00fd" + "E - EDI" +
                "\u00fd" + "M - Shipping Manifest" +
                "\u00fd" + "N - No Print or Already Printed";

        if (show_credit) {
            val_disp_string += "\u00fd" + "C - Credit Card Authorization";
        }

        EDynArray val_ids = new EDynArray(val_ids_string);
  
        EDynArray display = new EDynArray(val_disp_string);
  
        EDynArray tb_dis = new EDynArray(display.toString().replace('-', '\u00fc'));

        DataValidation val;

        // createTable passes false, so each cell shows the code itself and the descriptions appear
        // only in that third list.
        if (show_disp) {
            val = new DataValidation(val_ids, display, tb_dis);
        }
        else {
            val = new DataValidation(val_ids, val_ids, tb_dis);
        }

        return val;
    }

    /**
     * Changes the Reviewed cell without firing table input events, then writes the same value to
     * the FREIGHT.AUDIT record named by the row's hidden RECORD_ID, passing 3 as the last
     * argument.
     */
    public void updateReviewed(int row, int col, String value) {

        table.setIDValueAt(value, row, col, false);
        EDynArray recID = table.getAdditionalData(RECORD_ID, row);
        // RECORD_ID was stored per row by itemFound; get(1) takes its first position as the record
        // key.
        Tools.writeRecord("FREIGHT.AUDIT", recID.get(1).toString(), value, 3);
    }

    public boolean hasExternalMenus() {

        return true;
    }

    /**
     * Builds the menus on first request and hands the same array back on later calls.
     */
    public Component[] getExternalMenus() {

        if (menus == null)
            createMenus();
        return menus;
    }

    public String getTitle() {

        return "Freight Audit Queue";
    }

    /**
     * Wraps one input in a titled border; despite the name, it is also used for the text and date
     * inputs.
     */
    private JPanel createTitledRadio(String title, Component com1) {

        JPanel p = new JPanel(new BorderLayout());
        p.add(com1, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;
    }

    /**
     * Stacks up to three components north, centre and south; a null slot is skipped, which the
     * two-button Yes/No groups rely on.
     */
    private JPanel createTitledRadio(String title, Component com1, Component com2, Component com3) {

        JPanel p = new JPanel(new BorderLayout());

        if (com1 != null)
            p.add(com1, BorderLayout.NORTH);
        if (com2 != null)
            p.add(com2, BorderLayout.CENTER);
        if (com3 != null)
            p.add(com3, BorderLayout.SOUTH);
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;
    }

    /**
     * Disables the menus until a search returns rows, and only when saved parameters exist fills
     * the inputs and starts the first search.
     */
    public void frameOpened(EclipseFrameEvent e) {

        if (search_dialog != null)
            search_dialog.setPreferedSearchLength(this, false);
        setMenusEnabled(false);

        if (param != null) {
            initParam();
            update();
        }
    }

    public boolean windowCloseAllowed() {

        return true;
    }

    /**
     * Handles every menu item, popup item, radio button and the Update button by action command
     * text; commands not listed here, including the radio codes "1"/"2"/"3", fall through and do
     * nothing.
     */
    public void actionPerformed(ActionEvent e) {

        String cmd = e.getActionCommand();

        if (cmd.equals("Exit")) {
            closeWindow();
        }
        else if (cmd.equals("Update")) {
            // windowCloseAllowed always returns true here, so Update always starts a new search on
            // a pool thread.
            if (windowCloseAllowed()) {
                update();
            }
        }
        else if (cmd.equals("View Sales Order")) {
            // View and edit share editItem; the boolean picks view-only, and the column constant
            // picks which ID cell of the selected row is opened.
            editItem(true, SO);
        }
        else if (cmd.equals("Edit Sales Order")) {
            editItem(false, SO);
        }
        else if (cmd.equals("Freight Distribution/Estimation")) {
            openFreightDistribution();
        }
        else if (cmd.equals("View Purchase Order")) {
            editItem(true, PO);
        }
        else if (cmd.equals("Edit Purchase Order")) {
            editItem(false, PO);
        }
        else if (cmd.equals("Reviewed")) {
            setSelectedAsReviewed("1");
        }
        else if (cmd.equals("Not Reviewed")) {
            setSelectedAsReviewed("");
        }
        else if (cmd.equals("Create Freight Invoice")) {
            createInvoice();
        }
        else if (cmd.equals("View Payable")) {
            editItem(true, PAYABLE_ID);
        }
        else if (cmd.equals("Credit/Rebill")) {
            createCreditRebill();
        }
        else if (cmd.equals("Edit Payable")) {
            editItem(false, PAYABLE_ID);
        }
        else if (cmd.equals("View Sales Order G/L Postings")) {
            openViewGL(SO);
        }
        else if (cmd.equals("View Purchase Order G/L Postings")) {
            openViewGL(PO);
        }
        else if (cmd.equals("View Payable G/L Postings")) {
            openViewGL(PAYABLE_ID);
        }
        else if (cmd.equals("Customer Maintenance")) {
            openEntity(CUSTOMER_ID);
        }
        else if (cmd.equals("Vendor Maintenance")) {
            openEntity(VENDOR_ID);
        }
        else if (cmd.equals("Create Tracker")) {
            createTracker();
        }

    }

    /**
     * Only Freight GP % can be refused here, and only while the current view lacks one of the
     * three markup columns; every other cell is allowed, leaving its own editability to the column
     * definitions.
     */
    public boolean verifyEditability(int row, int column) {
        
        if (column == FREIGHT_GP && !columnsNeededOk) {
            return false;
        }
        return true;
    }

    /**
     * Opens customer maintenance when type is CUSTOMER_ID and vendor maintenance for any other
     * type, using the selected row's value in that column; nothing happens when no row is
     * selected.
     */
    public void openEntity(int type) {

        int row = table.getSelectedRow();

        if (row < 0) {
            return;
        }

        String oid = table.getValueAtAbsolute(row, type).toString();

        if (type == CUSTOMER_ID) {
            EclipseWindowController.createWindow(this, new CustomerMaint(oid));
        }
        else {
            EclipseWindowController.createWindow(this, new VendorMaint(oid));
        }
    }

    /**
     * Starts a call tracker for the selected row's sales order: reads the order, records it and
     * its entities as active IDs, then asks the user which kind of tracker to open through
     * SelectionDialog.
     */
    private void createTracker() {

        int row = table.getSelectedRow();

        if (row < 0) {
            return;
        }
        // The SO ID may carry an invoice suffix after a dot; for example "12345.2" gives OID
        // "12345" and invNum 2, while "12345" leaves invNum at 0.
        String OIDGen = table.getIDValueAt(row, SO);
        String OID = "";
        int invNum = 0;
        if (OIDGen.contains(".")) {
            OID = OIDGen.substring(0, OIDGen.indexOf("."));
            invNum = Tools.uniInt(OIDGen.substring(OIDGen.indexOf(".") + 1));
        }
        else {
            OID = OIDGen;
        }

        String ret = "";

        EDynArray errMsgs = new EDynArray();
        // Any message returned in errMsgs means the order could not be read, and the method stops
        // with an error.
        Ledger led = Ledger.readLedger(this, OID, true, errMsgs);
        if (errMsgs.dcount() > 0) {
            ret = "Cannot find Order";
            EclipseOptionPane.showErrorMessage("ErrorCrateInvoiceFreightAudit", this, ret);
            return;
        }

        if (invNum > 0) {
            // Looks up invNum among the invoice IDs of all the order's generations and uses the
            // position found as the generation; a result of zero or less falls back to generation
            // 1.
            int Gen = Tools.locate(invNum, Tools.raise(led.getAllGensField(Ledger.INVOICE_ID)), 1);
            if (Gen <= 0) {
                Gen = 1;
            }
            led.setGen(Gen);
        }

        // These active IDs are what getActiveIDs passes to the tracker selection subroutine below;
        // ENTITY_ID is set twice, first from the bill-to field and then from the ship-to field.
        setActiveID("ORDER_ID", led.getID());
        setActiveID("ACTIVE_ID", led.getID());
        setActiveID("ORDER_GEN", "" + led.getGen());
        setActiveID("ENTITY_ID", led.getField(Ledger.BILL_TO_ENTITY));
        setActiveID("ENTITY_ID", led.getField(Ledger.SHIP_TO_ENTITY));
        setActiveID("BRANCH_ID", led.getField(Ledger.PRICE_BRANCH));
        setActiveID("STOCK_BR_ID", led.getField(Ledger.STOCK_BRANCH));
        EDynArray sel_ids = new EDynArray();
        EDynArray sel_disps = new EDynArray();
        EDynArray addl_type_info = new EDynArray();
        // display trackers for shortcut
        // keys
        int count = getActiveIDs().size();

        // The subroutine takes the active IDs in argument 0 and returns extra type data, display
        // texts and selection IDs in arguments 1 to 3; a failure is only logged.
        if (count > 0) {
            try {
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.FKEYS.TRKR.SELECT", 4);
                subr.setArg(0, getActiveIDs().parseToArray());
                subr.call();
                addl_type_info.setValue(subr.getArg(1));
                sel_disps.setValue(subr.getArg(2));
                sel_ids.setValue(subr.getArg(3));
            }
            catch (Exception e) {
                LOGGER.error("Subroutine call to JAVA.FKEYS.TRKR.SELECT failed.", e);
            }
        }

        // When no selection IDs came back (no active IDs, an empty result or a failed call), the
        // user gets the fixed choices User, Customer and Vendor with codes U, C and V.
        if (sel_ids.equals("")) {
            sel_disps.setValue("User" + "\u00fd" + "Customer" + "\u00fd" + "Vendor");
            sel_ids.setValue("U" + "\u00fd" + "C" + "\u00fd" + "V");
        }

        // The dialog's showDialog does the rest after the user picks an entry, including opening
        // the tracker window.
        SelectionDialog mtd = new SelectionDialog(this, sel_disps, sel_ids, addl_type_info);
        mtd.setTableSize(250, 100);

        mtd.showDialog();
    }

    /**
     * Menu dialog of tracker targets; after the choice, turns the selected ID into an entity ID
     * and opens a new call tracking entry window for it.
     */
    private class SelectionDialog extends MenuTableDialog implements InputChangeListener {

        /**
         * Extra type data from JAVA.FKEYS.TRKR.SELECT, or empty when the fixed U/C/V list is used;
         * position 5 supplies the tracker type.
         */
        private EDynArray addl_type_info = null;

        public SelectionDialog(ContentPane owner, EDynArray disp_list, EDynArray id_list, EDynArray addl_type_info) {

            super(owner, "Enter Tracker For", disp_list, id_list);
            this.addl_type_info = addl_type_info;
        }

        public void showDialog() {

            // The superclass dialog returns after the user chooses, so getSelectedID below reads
            // the final choice; an empty choice opens nothing.
            super.showDialog();
            ContentPane trkr_window = null;

            String type = getSelectedID();

            if (!type.equals("")) {
                String entity_id;

                // A one-letter ID means the entity must still be asked for: "C" prompts for a
                // customer, "V" for a vendor, and any other letter, including "U", for a user.
                if (type.length() == 1) {
                    String title;
                    Validation validation;

                    if (type.equals("C")) {
                        title = "Select Customer to Create Tracker For:";
                        validation = new CustomerValidation();
                    }
                    else if (type.equals("V")) {
                        title = "Select Vendor to Create Tracker For:";
                        validation = new VendorValidation();
                    }
                    else {
                        title = "Select User to Create Tracker For:";
                        validation = new Validation("S:VERF.USER.ID,*JOBQ*", "MCU");
                    }

                    InputField input = new InputField("", validation, -1, false);
                    input.setPreferredWidth(20);
                    // The input dialog returns an array whose first position holds the chosen
                    // entity ID; a blank answer cancels without creating a tracker.
                    EDynArray array = EclipseOptionPane.showInputDialog("FKM3", this, title, input);
                    entity_id = array.get(1).toString();

                    if (entity_id.equals("")) {
                        return;
                    }
                }
                else if (type.indexOf('~') >= 0) {
                    // IDs containing '~' carry the entity in their second '~' field; for example
                    // "X~C100" yields "C100".
                    entity_id = Tools.field(type, "~", 2);
                }

                else {
                    // Any longer ID without '~' is used as the entity ID as it stands.
                    entity_id = type;
                }

                // The new log gets its type from position 5 of the extra data and is filled from
                // the whole array before the tracker window opens.
                TrackingLog tl = TrackingLog.createNew(entity_id, addl_type_info.toString(5));
                tl.setInitialTrackerInfo(addl_type_info);
                trkr_window = new CallTrackingEntry(tl);
                EclipseWindowController.createWindow(this, trkr_window);
            }
        }

    }

    /**
     * Runs a credit/rebill for the selected row's invoiced order and then opens the resulting
     * generation in order entry; returns false when authorization, invoice lookup or the rebill
     * itself stops early.
     */
    private boolean createCreditRebill() {

        if (!checkAuthKeys()) {
            return false;
        }

        EDynArray errMsgs = new EDynArray();
        int row = table.getSelectedRow();
        
        // Only invoiced rows qualify: the SO ID must have a ".invoice" suffix, such as "12345.2".
        String OIDGen = table.getIDValueAt(row, SO);
        if (!OIDGen.contains(".")) {
            EclipseOptionPane.showErrorMessage("CreditRebillCanceledItem", this,
                "Cannot do Credit/Rebill because the Order is not Invoiced.");
            return false;
        }

        // The text before the dot is the order ID and the text after it the invoice number; the
        // first letter of the order ID decides whether the branch below is taken.
        String OID = OIDGen.substring(0, OIDGen.indexOf("."));
        int invNum = Tools.uniInt(OIDGen.substring(OIDGen.indexOf(".") + 1));
        String mode = OID.substring(0, 1);

        if (mode.equals("P")) {
            invNum = 1;
            OIDGen = table.getIDValueAt(row, SO);
            if (OIDGen.contains(".")) {
                OID = OIDGen.substring(0, OIDGen.indexOf("."));
                invNum = Tools.uniInt(OIDGen.substring(OIDGen.indexOf(".") + 1));
            }
            else {
                OID = OIDGen;
            }
        }

        Ledger order = Ledger.readLedger(this, OID, true, errMsgs);
        // Finds the generation holding invNum among the invoice IDs of all generations; only a
        // negative result stops here.
        int Gen = Tools.locate(invNum, Tools.raise(order.getAllGensField(Ledger.INVOICE_ID)), 1);

        if (Gen < 0) {
            return false;
        }
        order.setGen(Gen);

        try {
            // A failure anywhere in the rebill or in opening the order shows an error log dialog
            // and logs the message together with the extra info the user entered; the method still
            // returns true afterwards.
            CreditRebillController crbc = new CreditRebillController(order, this);
            EDynArray returnValues = crbc.doCreditRebill();

            if (returnValues == null) {
                return false;
            }

            // Positions 1, 2 and 5 of the returned data give the credit generation, the debit
            // generation and whether to open the debit.
            int credit_gen = returnValues.toInt(1);
            int debit_gen = returnValues.toInt(2);
            boolean use_debit = returnValues.toBoolean(5);

            int genToOpen = Gen;

            // Picks the generation to open: the debit when flagged, otherwise the credit if one
            // was made, otherwise the original; for example use_debit false with credit_gen 4
            // opens generation 4.
            if (use_debit) {
                genToOpen = debit_gen;
            }
            else if (credit_gen > 0) {
                genToOpen = credit_gen;
            }

            OrderEntry ord = new OrderEntry("S", OID, false, genToOpen, false, "Status");
            EclipseWindowController.showDialog(this, ord, false); 
        }
        catch (Exception e) {
            String msg = "Error encountered while performing a credit rebill.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        return true;
    }
    /**
     * Shared permission gate for editing the selected row: checks base order-entry access,
     * direct-PO keys, and then open-order or closed-order rights depending on whether the row is
     * invoiced; it also sets the gen field from the row's RECORD_GEN.
     */
    private boolean checkAuthKeys() {
        // getAuthorization is asked at level 3 for SOE.ALLOWED; an empty answer denies access,
        // with no message shown by this method.
        if (Authorization.getAuthorization(this, "", "SOE.ALLOWED", 3).equals("")) {
            return false;
        }
        int row = table.getSelectedRow();
        // The SO display value splits on the dot: for "12345.2" oid is "12345" and invoice "2",
        // while an uninvoiced "12345" leaves invoice empty.
        String orderNum = table.getDisplayValueAt(row, SO);
        String invoice = Tools.field(orderNum, ".", 2);
        String oid = Tools.field(orderNum, ".", 1);
        // An empty hidden generation means the row cannot be tied to an invoice, which stops every
        // path that uses this gate.
        String gen_s = table.getAdditionalData(RECORD_GEN, row).toString();
        String POnum = table.getIDValueAt(row, PO);

        if ("".equals(gen_s)) {
            String err_msg = "Cannot find invoice!";
            EclipseOptionPane.showErrorMessage("invoiceFreight", this, err_msg);
            return false;
        }
        // Other methods read this gen field after the check, for example openFreightDistribution
        // passes it to the freight update subroutine.
        gen = Tools.uniInt(gen_s);

        // PO numbers starting with "S" need both the AP.EDIT.REC.PO key and an SOE.DIRECT.EDIT
        // level of at least 2.
        if (POnum.substring(0, 1).equals("S")) {
            if (!Authorization.checkKey("AP.EDIT.REC.PO")) {
                EclipseOptionPane.showErrorMessage("invoiceFreight", this,
                    "You do not have the proper authority");
                return false;
            }
            if (Authorization.getLevel("SOE.DIRECT.EDIT") < 2) {
                EclipseOptionPane.showErrorMessage("invoiceFreight", this,
                    "You do not have the proper authority");
                return false;
            }
        }

        // Uninvoiced orders only need the open-order edit key; invoiced ones go through the
        // server's closed-order check in checkUpdateAuth.
        if (invoice.equals("")) {
            if (!Authorization.checkKey("SOE.OPEN.ORDER.EDIT")) {
                EclipseOptionPane.showErrorMessage("invoiceFreight", this, "You do not have the proper authority");
                return false;
            }
        }
        else {
            if (!checkUpdateAuth(oid, gen)) {
                EclipseOptionPane.showAuthorizationError(this);
                return false;
            }
        }
        return true;

    }

    /**
     * Creates a new generation for the selected row's invoiced order through
     * FREIGHT.AUDIT.CREATE.GEN and opens it modally in order entry; rows with no invoice suffix
     * return false without a message.
     */
    private boolean createInvoice() {

        if (!checkAuthKeys()) {
            return false;
        }

        int row = table.getSelectedRow();
        // Column index 1 is BR_S, so the ship branch is passed to the subroutine.
        String shipBr = table.getIDValueAt(row, 1);
        String OIDGen = table.getIDValueAt(row, SO);
        String OID = "";
        int invNum = 1;
        // Only "order.invoice" values are handled; invNum starts at 1 but is always replaced by
        // the number after the dot in this branch.
        if (OIDGen.contains(".")) {
            OID = OIDGen.substring(0, OIDGen.indexOf("."));
            invNum = Tools.uniInt(OIDGen.substring(OIDGen.indexOf(".") + 1));
            
            String ret = "";

            EDynArray errMsgs = new EDynArray();
            Ledger led = Ledger.readLedger(this, OID, true, errMsgs);
            if (errMsgs.dcount() > 0) {
                ret = "Cannot find Order";
                EclipseOptionPane.showErrorMessage("ErrorCrateInvoiceFreightAudit", this, ret);
                return false;
            }
            // Arguments 0 to 3 carry the order ID, ship branch, the fixed "0" and the invoice
            // number; argument 4 returns the new generation and argument 5 an error text.
            OESubroutine sub = new OESubroutine(led, "FREIGHT.AUDIT.CREATE.GEN", 6);
            sub.setArg(0, OID);
            sub.setArg(1, shipBr);
            sub.setArg(2, "0");
            sub.setArg(3, invNum);
            try {
                sub.call();

                // A non-empty error text from the server stops the method before the success
                // message is shown.
                String err = sub.getArg(5);
                if (!err.equals("")) {
                    EclipseOptionPane.showErrorMessage("ErrorCrateInvoiceFreightAudit", this, err);
                    return false;
                }
                EclipseOptionPane.showMessageDialog("freightGenComplete", this, "New generation for the Order: " + OID
                        + " created successfully.");
                String ngen = sub.getArg(4);

                // Opens the new generation by number in order entry with "Totals" and "Freight
                // Distribution/Estimation" as the last two arguments.
                OrderEntry ord = new OrderEntry("S", OID, false, Tools.uniInt(ngen), false, "Totals",
                        "Freight Distribution/Estimation");
                EclipseWindowController.showDialog(this, ord, true, true);
                return true;

            }
            catch (SessionException e) {
                // Only SessionException is caught here; any other exception from the call
                // propagates to the caller.
                LOGGER.error("encountered an error calling FREIGHT.AUDIT.CREATE.GEN", e);
                ret = "encountered an error callingFREIGHT.AUDIT.CREATE.GEN";
                EclipseOptionPane.showErrorMessage("ErrorCrateInvoiceFreightAudit", this, ret);
                return false;
            }
        }
        return false;
    }

    /**
     * Called once for each record the search finds: id holds the record's fields as values of
     * attribute 1, and they are copied to table positions, hidden row data and a computed Freight
     * GP % cell.
     */
    public void itemFound(Object source, String id, String data) {
        EDynArray allData = new EDynArray(id);
        // EDynArray positions are 1-based, so a column constant c goes to value c + 1 of attribute
        // 1.
        EDynArray tableData = new EDynArray();
        // row positions are 1-based, one past the column index
        tableData.set(1, BR_P + 1, allData.get(1, 1).toString());
        tableData.set(1, BR_S + 1, allData.get(1, 2).toString());
        tableData.set(1, PO + 1, allData.get(1, 3).toString());
        tableData.set(1, RECEIVED_DATE + 1, allData.get(1, 4).toString());
        tableData.set(1, FRT_PAYABLE + 1, allData.get(1, 5).toString());
        tableData.set(1, SO + 1, allData.get(1, 6).toString());
        tableData.set(1, SHIP_DATE + 1, allData.get(1, 7).toString());
        tableData.set(1, SHIP_QTY + 1, allData.get(1, 8).toString());
        tableData.set(1, PRODUCT + 1, allData.get(1, 9).toString());
        tableData.set(1, EXEMPT + 1, allData.get(1, 10).toString());
        tableData.set(1, FRT_BILLED + 1, allData.get(1, 11).toString());
        tableData.set(1, FRT_EXPENSED + 1, allData.get(1, 12).toString());
        tableData.set(1, FRT_DIFF + 1, allData.get(1, 13).toString());
        tableData.set(1, REVIEWED + 1, allData.get(1, 14).toString());
        // Record values 15 and 16 skip the table and become hidden row data below, so from value
        // 17 onward a value n goes to column n - 3; for example 17 goes to FRT_IN_BILLED = 14.
        tableData.set(1, FRT_IN_BILLED + 1, allData.get(1, 17).toString());
        tableData.set(1, FRT_OUT_BILLED + 1, allData.get(1, 18).toString());
        tableData.set(1, HAND_IN_BILLED + 1, allData.get(1, 19).toString());
        tableData.set(1, HAND_OUT_BILLED + 1, allData.get(1, 20).toString());
        tableData.set(1, FRT_IN_EXPENSE + 1, allData.get(1, 21).toString());
        tableData.set(1, FRT_OUT_EXPENSE + 1, allData.get(1, 22).toString());
        tableData.set(1, HAND_IN_EXPENSE + 1, allData.get(1, 23).toString());
        tableData.set(1, HAND_OUT_EXPENSE + 1, allData.get(1, 24).toString());
        tableData.set(1, PAYABLE_ID + 1, allData.get(1, 25).toString());
        tableData.set(1, PRINT_STATUS + 1, allData.get(1, 26).toString());
        tableData.set(1, PO_BR_P + 1, allData.get(1, 27).toString());
        tableData.set(1, PO_BR_S + 1, allData.get(1, 28).toString());
        tableData.set(1, PO_FREIGHT + 1, allData.get(1, 29).toString());
        tableData.set(1, AR_BR + 1, allData.get(1, 30).toString());
        tableData.set(1, PAYABLE_PAID + 1, allData.get(1, 31).toString());
        tableData.set(1, IS_JM + 1, allData.get(1, 32).toString());
        tableData.set(1, PRINT_DATE + 1, allData.get(1, 33).toString());
        tableData.set(1, CUSTOMER_NAME + 1, allData.get(1, 34).toString());
        tableData.set(1, CUSTOMER_ID + 1, allData.get(1, 35).toString());
        // FREIGHT_GP = 33 has no record value of its own, so from value 36 onward a value n goes
        // to column n - 2; for example 36 goes to VENDOR_ID = 34.
        tableData.set(1, VENDOR_ID + 1, allData.get(1, 36).toString());
        tableData.set(1, INTERNAL_NOTES + 1, allData.get(1, 37).toString());
        tableData.set(1, VEND_NAME + 1, allData.get(1, 38).toString());
        tableData.set(1, PO_WRITER + 1, allData.get(1, 39).toString());
        tableData.set(1, SO_WRITER + 1, allData.get(1, 40).toString());
        tableData.set(1, AP_WRITER + 1, allData.get(1, 41).toString());
        tableData.set(1, GL_DATE + 1, allData.get(1, 42).toString());
        tableData.set(1, APPROVED + 1, allData.get(1, 43).toString());
        tableData.set(1, UNAPPROVED + 1, allData.get(1, 44).toString());
        tableData.set(1, AP_NOTES + 1, allData.get(1, 45).toString().replace('\u00fc', '\n'));
        double FreightInBillable = Tools.uniDouble(allData.get(1, 17).toString());
        double payableFreight = Tools.uniDouble(allData.get(1, 5).toString());
        // Read before addRow, so it is the index the new row will take; the hidden data is set on
        // that index ahead of the row itself.
        int row = table.getRowCount();
        // RECORD_ID keys the FREIGHT.AUDIT writes in updateReviewed, RECORD_GEN gives the
        // generation for edits and G/L views, and RECORD_DGEN gives the G/L generation for PO
        // values that start with "S".
        table.setAdditionalData(RECORD_ID, allData.get(1, 15).toString(), row);
        table.setAdditionalData(RECORD_GEN, allData.get(1, 16).toString(), row);
        table.setAdditionalData(RECORD_DGEN, allData.get(1, 46).toString(), row);
        table.addRow(tableData);
        // GP is computed from the raw billable and payable values and scaled by 100 for the
        // two-decimal column; for example billable 100 and payable 80 give 20 and store 2000. A
        // zero billable value makes the double division give NaN or an infinite value.
        table.setIDValueAt(getFreightGPPercentage(FreightInBillable, payableFreight)*100, row, FREIGHT_GP,false);
    }

    /**
     * When the search found rows, enables the menus, selects the first row's second column,
     * applies the saved sort or else the empty default, and focuses the table; otherwise shows a
     * "No P/O Records found" message from a pool thread and keeps the menus disabled.
     */
    public void searchEnded(Object source) {

        if (table.getRowCount() > 0) {
            setMenusEnabled(true);
            table.selectCellAt(0, 1);

            if (table.hasSavedSort()) {
                table.setSavedTableSort();
            }
            else {
                table.setSort(sort);
            }
            table.requestFocus();
        }
        else {
            Runnable r = new Runnable() {

                public void run() {

                    EclipseOptionPane.showMessageDialog("No P/O Records found", FreightAuditQueue.this,
                        "No P/O Records found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
                }
            };
            ApplicationThreadPool.submit(r);
            setMenusEnabled(false);
        }
    }

    /**
     * Asks whether to save only while changed is true; otherwise it reports 1.
     */
    public int confirmUpdate() {

        if (changed) {
            return EclipseOptionPane.showSaveDialog("saveDialog", this);
        }
        return 1;
    }

    /**
     * Runs the search on a pool thread so the caller's thread is not held while the queue reloads.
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
     * Empties the table and its header sort before searching, so rows from an earlier search never
     * mix with the new results; the Update button is disabled while this runs.
     */
    private void updateImpl() {

        updateButton.setEnabled(false);
        table.clearTable();
        ((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());
        // The same filter array is passed to both the select step QUEUE.SELECT.FAQ and the filter
        // step QUEUE.FILTER.FAQ.
        search_dialog.startSearch("QUEUE.SELECT.FAQ", buildFilterData(), "QUEUE.FILTER.FAQ", buildFilterData(),
            "", "");
        updateButton.setEnabled(true);

    }

    /**
     * Position order is fixed: 1-8 are the branch, date, writer and terms IDs, 9-16 are the radio
     * codes "1", "2" or "3", and 17 is the A/P writer, which was added after the radio codes.
     */
    private EDynArray buildFilterData() {

        EDynArray retVal = new EDynArray();
        retVal.set(1, branchFieldP.getID());
        retVal.set(2, branchFieldS.getID());
        retVal.set(3, startDateInput.getID());
        retVal.set(4, endDateInput.getID());
        retVal.set(5, salesWriterField.getID());
        retVal.set(6, termsField.getID());
        retVal.set(7, purchaseWriterField.getID());
        retVal.set(8, freightTermsField.getID());
        // Each group has a selection from createInputs, so getSelection does not return null here.
        retVal.set(9, directGroup.getSelection().getActionCommand());
        retVal.set(10, taggedGroup.getSelection().getActionCommand());
        retVal.set(11, freightExemptGroup.getSelection().getActionCommand());
        retVal.set(12, jMGroup.getSelection().getActionCommand());
        retVal.set(13, freightDiffGroup.getSelection().getActionCommand());

        retVal.set(14, revItemsGroup.getSelection().getActionCommand());
        // openGroup starts with Include selected (see createInputs), so getSelection() is not
        // null.
        retVal.set(15, openGroup.getSelection().getActionCommand());
        retVal.set(16, approvedGroup.getSelection().getActionCommand());
        retVal.set(17, apWriterField.getID());
        return retVal;
    }
    

    /**
     * Opens the ID displayed in the given column of the selected row, as view-only or editable;
     * nothing happens without a selected row.
     */
    protected void editItem(boolean view_only, int type) {

        int row = table.getSelectedRow();

        if (row < 0) {
            return;
        }

        String oid = table.getDisplayValueAt(row, type);
        Tools.viewEditString(this, oid, view_only);

    }
 

    /**
     * Opens the G/L postings for the selected row's sales order, purchase order or payable; the ID
     * and generation used depend on the column type.
     */
    public void openViewGL(int type) {

        int row = table.getSelectedRow();

        if (row < 0) {
            return;
        }

        // The text before the first dot is used, so an invoiced sales order "12345.2" opens as
        // "12345" with the row's RECORD_GEN generation.
        String oid = Tools.field(table.getDisplayValueAt(row, type), ".", 1);

        String gen_s = table.getAdditionalData(RECORD_GEN, row).toString();
        gen = Tools.uniInt(gen_s);

        // For purchase orders the full PO ID is used; PO IDs starting with "S" take their
        // generation from RECORD_DGEN instead of RECORD_GEN.
        if (type == PO) {
            oid = table.getIDValueAt(row, PO);

            if (oid.startsWith("S")) {
                String gen_p = table.getAdditionalData(RECORD_DGEN, row).toString();
                gen = Tools.uniInt(gen_p);
            }

        }
        else if (type == PAYABLE_ID) {
            // Payables are always opened at generation 1.
            gen = 1;
        }
        ViewGL vgl = new ViewGL(oid, gen);
        EclipseWindowController.showDialog(this, vgl, true);
    }

    public void keyTyped(KeyEvent e) {

    }

    public void keyPressed(KeyEvent e) {

    }

    /**
     * Releasing the key with code 32 while a Reviewed cell is selected toggles the flag the same
     * way as a double-click.
     */
    public void keyReleased(KeyEvent e) {

        int enterKeyCode = 32; // the value of ' '
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();

        // The column is matched by its header text "Reviewed", so renaming that column title
        // disables this shortcut.
        if (table.getColumnName(col).equals("Reviewed") && (e.getKeyCode() == enterKeyCode)) {
            String value = table.getIDValueAt(row, REVIEWED);

            if (value.equals("")) {
                updateReviewed(row, REVIEWED, "1");
            }
            else {
                updateReviewed(row, REVIEWED, "");
            }
        }

    }

    /**
     * Applies "1" (reviewed) or "" (not reviewed) to every selected row, writing only rows whose
     * current flag differs; any other value writes nothing.
     */
    public void setSelectedAsReviewed(String value) {

        boolean set = value.equals("1");
        boolean clear = value.equals("");
        int[] selectedRows = table.getSelectedRows();
        int size = selectedRows.length;

        for (int x = 0; x < size; x++) {
            String rowVal = table.getIDValueAt(selectedRows[x], REVIEWED);

            // Setting skips rows already marked, and clearing skips rows that are not exactly "1",
            // which avoids needless record writes.
            if (set && rowVal.equals("")) {
                updateReviewed(selectedRows[x], REVIEWED, value);
            }
            if (clear && rowVal.equals("1")) {
                updateReviewed(selectedRows[x], REVIEWED, value);
            }
        }

    }

    /**
     * Handles an edited table cell: Print Status goes through verifyPrintStatus and
     * updatePrintStatus, and every other column through verifyEditFreight and updateFreight; on
     * refusal or no change the old value is put back.
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
        String input_data = evt.getNewID();
        Object old_data = evt.getOldID();
        int row = evt.getRow();
        int col = evt.getColumn();

        // verifyPrintStatus runs only when the value actually changed, because the && skips it
        // otherwise; it also loads the order that the next line reads.
        if ((col == PRINT_STATUS)) {
            if (!input_data.equals(old_data) && verifyPrintStatus()) {

                if (!order.isViewOnly()) {
                    updatePrintStatus(col, row, input_data, old_data.toString());
                }
                else {
                    // For a view-only order the cell's display value is reset to the old value, so
                    // nothing is sent.
                    table.setDisplayValueAt(old_data, row, col, false);
                }
            }
            else {
                table.setValueAtAbsolute(old_data, row, col, false);
            }
        }
        else {
            // Same pattern for freight, handling and GP cells: a real change that passes
            // verification is written, while anything else restores the old ID value without
            // firing events.
            if (!input_data.equals(old_data) && verifyEditFreight()) {

                if (!order.isViewOnly()) {
                    updateFreight(col, row, input_data);
                }
                else {
                    table.setIDValueAt(old_data, row, col, false);
                }
            }
            else {
                table.setIDValueAt(old_data, row, col, false);
            }
        }
        // Releases the order lock taken by the verification step, unless the order was already
        // locked before this screen read it.
        if (order != null && !order.isPrevLock()) {
            order.unlock();
        }
    }

    /**
     * Asks JAVA.PREVIEWQ.INVOICE.ALL to change the print status of the current order generation; a
     * server error is shown and the cell is reset to the old status.
     */
    private void updatePrintStatus(int col, int row, String new_status, String old_status) {

        EclipseSubroutine sub = new EclipseSubroutine("JAVA.PREVIEWQ.INVOICE.ALL", 6);

        try {
            sub.setArg(0, order.getID());
            // Argument 1 is the order's GEN_ID field, as set by the setGen call in
            // verifyPrintStatus; argument 2 comes back with any error text.
            sub.setArg(1, order.getField(Ledger.GEN_ID));
            sub.setArg(3, old_status);
            sub.setArg(4, "CHANGE.PRT");
            sub.setArg(5, new_status);
            
            sub.call();

            // Error lines come back separated by EDynArray.FM and are shown one per line.
            String err = sub.getArg(2);

            if (!err.equals("")) {
                EclipseOptionPane.showErrorMessage("changePrintStatus3", this, err.replace(EDynArray.FM, '\n'));
                table.setValueAtAbsolute(old_status, row, col, false);
            }
        }
        catch (Exception ex) {
            // Exceptions from the call are only printed, so the cell keeps the new status in that
            // case.
            ex.printStackTrace();
        }
    }
    /**
     * Loads the ledger named by the selected row's payable ID into the order field and decides
     * whether its A/P notes may be edited; a lock message means read-only.
     */
    public boolean verifyIfEditableNotes() {
        int row = table.getSelectedRow();
        String orderNum = table.getDisplayValueAt(row, PAYABLE_ID);
        EDynArray lockedMessage = new EDynArray();
        // Replaces the shared order field, which editDetailNotes then uses to save and unlock.
        order = Ledger.readLedger(this, orderNum, false, lockedMessage); 
        if (lockedMessage != null && !lockedMessage.equals("")) {
            EclipseOptionPane.showMessageDialog("A/P Notes", this, lockedMessage, "A/P Notes",
                EclipseOptionPane.WARNING_MESSAGE); 
            return false;
        }

        // Editing is allowed with the AP.EDIT.VIEW.ONLY.NOTES key or an AP.ALLOWED level of
        // exactly 2.
        if (Authorization.checkKey("AP.EDIT.VIEW.ONLY.NOTES") || Authorization.getLevel("AP.ALLOWED") == 2) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Decides whether freight on the selected row may be changed, loading the order into the order
     * field; open generations are always allowed, while invoiced ones need an open G/L period.
     */
    protected boolean verifyEditFreight() {

        int row = table.getSelectedRow();
        String orderNum = table.getDisplayValueAt(row, SO);
        String oid = Tools.field(orderNum, ".", 1);
        String invoice = Tools.field(orderNum, ".", 2);

        String gen_s = table.getAdditionalData(RECORD_GEN, row).toString();
        // gen is set before checkAuthKeys, which sets it again from the same RECORD_GEN value.
        gen = Tools.uniInt(gen_s);

        if (!checkAuthKeys()) {
            return false;
        }

        EDynArray lockedMessage = new EDynArray();
        // A non-empty lockedMessage means the order is held elsewhere; that case is rejected
        // before any generation checks.
        order = Ledger.readLedger(this, oid, false, lockedMessage);

        if (order != null) {

            if (lockedMessage != null && !lockedMessage.equals("")) {
                EclipseOptionPane.showErrorMessage("FreightAuditQueue.freight", this, lockedMessage);
                return false;
            }
            else if (order.getField(Ledger.INVOICE_ID, gen).isEmpty()) {
                // No invoice ID at this generation means it is still open, so the edit is allowed
                // without the period check and without calling setGen.
                return true;
            }
            else {

                order.setGen(gen);

                // The closed-period check applies only when the SO value carries an invoice
                // suffix; an unsuffixed row passes even if its G/L date is in a closed period.
                if (!GLAuto.checkGLPost(order.getField(Ledger.GL_DATE),order.getID()) && !invoice.equals("")) {
                    String err_msg = "Cannot change freight, order is in a closed period.";
                    EclipseOptionPane.showErrorMessage("invoiceFreight", this, err_msg);
                    return false;
                }
                else {
                    return true;
                }

            }
        }
        else {
            String err_msg = "Cannot find order!";
            EclipseOptionPane.showErrorMessage("invoiceFreight", this, err_msg);
            return false;
        }

    }

    
    /**
     * Stricter than verifyEditFreight: requires a hidden generation, closed-order rights, the AP
     * key for sales order values starting with "S", an unlocked order, an invoiced generation and
     * an open G/L period.
     */
    protected boolean verifyPrintStatus() {

    	if (!checkAuthKeys()) {
    		return false;
    	}
    	
        int row = table.getSelectedRow();
        String orderNum = table.getDisplayValueAt(row, SO);
        String oid = Tools.field(orderNum, ".", 1);
        String gen_s = table.getAdditionalData(RECORD_GEN, row).toString();
        // The first letter of the SO display value selects the extra AP.EDIT.REC.PO check below.
        String mode = orderNum.substring(0, 1);

        if ("".equals(gen_s)) {
            String err_msg = "Cannot find invoice!";
            EclipseOptionPane.showErrorMessage("InvoicePrintStatus", this, err_msg);
            return false;
        }
        gen = Tools.uniInt(gen_s);

        if (!checkUpdateAuth(oid, gen)) {
            EclipseOptionPane.showAuthorizationError(this);
            return false;
        }
        if ((mode.equals("S")) && !Authorization.checkKey("AP.EDIT.REC.PO")) {
            EclipseOptionPane.showAuthorizationError(this);
            return false;
        }

        EDynArray lockedMessage = new EDynArray();
        order = Ledger.readLedger(this, oid, false, lockedMessage);
        if (order != null) {

            if (lockedMessage != null && !lockedMessage.equals("")) {
                EclipseOptionPane.showErrorMessage("InvoicePreviewQueue.PrintStatus", this, lockedMessage);
                return false;
            }
            else if (order.getField(Ledger.INVOICE_ID, gen).isEmpty()) {
                // Unlike freight edits, print status cannot change on a generation that has no
                // invoice yet.
                String err_msg = "Cannot change Print Status, order is in an open Generation";
                EclipseOptionPane.showErrorMessage("invoiceFreight", this, err_msg);
                return false;
            }
            else {

                order.setGen(gen);

                // The closed-period rule applies here no matter what the SO value looks like,
                // unlike in verifyEditFreight.
                if (!GLAuto.checkGLPost(order.getField(Ledger.GL_DATE), order.getID())) {
                    String err_msg = "Cannot change Print Status, order is in a closed period.";
                    EclipseOptionPane.showErrorMessage("invoiceFreight", this, err_msg);
                    return false;
                }
                else {
                    return true;
                }

            }
        }
        else {
            String err_msg = "Cannot find order!";
            EclipseOptionPane.showErrorMessage("PrintStatus", this, err_msg);
            return false;
        }
    }

    /**
     * Recalculates dependent freight cells for one edited column and then sends all eight freight
     * and handling amounts of the row to FGHT.AUDIT.ROW.UPD; any column not listed in the switch
     * returns without sending.
     */
    protected void updateFreight(int col, int row, String value) {

        // qSign flips amounts for negative-quantity orders; the signed value is only used for the
        // warnings below.
        int qSign = Tools.uniInt(order.getQSign());
        value = "" + (Tools.uniInt(value) * qSign);
        // Table amounts are read through Tools.oconvMR with 2 before calculating, and results are
        // multiplied by 100 again before they go back into the table.
        double payableFreight = Tools.uniDouble(Tools.oconvMR(table.getIDValueAt(row, FRT_PAYABLE),2));

        double freightGP = Tools.uniDouble(Tools.oconvMR(table.getIDValueAt(row, FREIGHT_GP),2));
        double FreightInBillable = Tools.uniDouble(Tools.oconvMR(table.getIDValueAt(row, FRT_IN_BILLED),2));
        double FreightInExpense  = Tools.uniDouble(Tools.oconvMR(table.getIDValueAt(row, FRT_IN_EXPENSE),2));
        
        double retVal = 0.0;

         
        // FRT_IN_EXPENSE has no statements of its own and falls through, so it shares the warning
        // of the two "out" columns below.
        switch (col) {

        case FRT_IN_BILLED:

            // An empty INVOICE_ID with a true value produces only a warning; the update continues.
            if (order.getField(Ledger.INVOICE_ID).equals("") && Tools.uniBoolean(value)) {
                dispError("Warning!!! Freight may not be applied if this\nsegment is cancelled or otherwise does not ship.");
            }
            
            // With all three markup columns in view, the row's GP % and Freight in Expense are
            // recalculated from billable and payable, and the expense is also set on the order,
            // signed by qSign.
            if (columnsNeededOk){
            	retVal = getFreightInExpense(FreightInExpense, FreightInBillable, payableFreight)*100;
        		table.setIDValueAt(getFreightGPPercentage(FreightInBillable, payableFreight)*100, row, FREIGHT_GP, false);
				table.setIDValueAt(retVal, row, FRT_IN_EXPENSE, false);
        		order.setField(Ledger.FREIGHT_IN_EXPENSE, Double.valueOf(retVal*qSign));
			}
		
            break;
        case FRT_IN_EXPENSE:
         
        case FRT_OUT_BILLED:
        case FRT_OUT_EXPENSE:

            if (order.getField(Ledger.INVOICE_ID).equals("") && Tools.uniBoolean(value)) {
                dispError("Warning!!! Freight may not be applied if this\nsegment is cancelled or otherwise does not ship.");
            }
            break;

        // Handling columns skip every check and go straight to the server update.
        case HAND_IN_BILLED:
        case HAND_OUT_BILLED:
        case HAND_IN_EXPENSE:
        case HAND_OUT_EXPENSE:
            break;

        // Editing GP % derives billable from payable and then expense from that billable; for
        // example payable 80 and GP 20 give billable 100, and with the control flag on an expense
        // of -20, stored as 10000 and -2000.
        case FREIGHT_GP:
        	

            if (order.getField(Ledger.INVOICE_ID).equals("") && Tools.uniBoolean(value)) {
                dispError("Warning!!! Freight may not be applied if this\nsegment is cancelled or otherwise does not ship.");
            }
            
   
            if (columnsNeededOk){
            	retVal = getFreightInBillable(payableFreight, freightGP);
            	double frtInExp = getFreightInExpense(FreightInExpense, retVal, payableFreight)*100;
        		table.setIDValueAt(retVal*100, row, FRT_IN_BILLED, false);
				table.setIDValueAt(frtInExp, row, FRT_IN_EXPENSE, false);
			}
		
            break;

        // Returning here means no server call for columns such as dates, IDs or checkmarks.
        default:
            return;

        }
        
        
        
        try {
            // Arguments 0 to 3 carry the order ID, generation, quantity sign and log, and
            // arguments 4 to 11 the eight row amounts, each multiplied by the sign.
            OESubroutine subr = new OESubroutine(order, "FGHT.AUDIT.ROW.UPD", 12);

            int qsign = order.getQSign();
            subr.setArg(0, order.getID());
            // The generation comes from the row's RECORD_GEN data, not from the gen field set by
            // verification.
            int gen = table.getAdditionalData(RECORD_GEN, row).toInt();
            subr.setArg(1, "" + gen);
            subr.setArg(2, "" + qsign);
            subr.setArg(3, order.getLogMV());

            subr.setArg(4, "" + (Tools.uniInt(table.getIDValueAt(row, FRT_IN_BILLED)) * qsign));
            subr.setArg(5, "" + (Tools.uniInt(table.getIDValueAt(row, FRT_OUT_BILLED)) * qsign));
            subr.setArg(6, "" + (Tools.uniInt(table.getIDValueAt(row, FRT_IN_EXPENSE)) * qsign));
            subr.setArg(7, "" + (Tools.uniInt(table.getIDValueAt(row, FRT_OUT_EXPENSE)) * qsign));
            subr.setArg(8, "" + (Tools.uniInt(table.getIDValueAt(row, HAND_IN_BILLED)) * qsign));
            subr.setArg(9, "" + (Tools.uniInt(table.getIDValueAt(row, HAND_OUT_BILLED)) * qsign));
            subr.setArg(10, "" + (Tools.uniInt(table.getIDValueAt(row, HAND_IN_EXPENSE)) * qsign));
            subr.setArg(11, "" + (Tools.uniInt(table.getIDValueAt(row, HAND_OUT_EXPENSE)) * qsign));
            subr.call();
            // The server returns log entries in argument 3, which are appended to the order's log.
            order.addLogMV(new EDynArray(subr.getArg(3)));
        }
        catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine FGHT.AUDIT.ROW.UPD.", e);
        }
    }

    /**
     * Shows msg as a warning titled "OE Freight Distribution"; the caller carries on after it.
     */
    protected void dispError(String msg) {
        EclipseOptionPane.showMessageDialog("OE Freight Distribution", this, msg, "OE Freight Distribution",
            EclipseOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Returns the billable amount that gives the requested GP percentage over payable: payable /
     * (1 - GP/100), so payable 80 at GP 20 gives 100. A GP of 100 makes the divisor zero, which in
     * double arithmetic gives an infinite or NaN result.
     */
    private double getFreightInBillable(double payableFreight, double freightGP){
    	double retVal = 0;
    	double factor = 1-(freightGP/100);
    		  
        retVal = (payableFreight/factor);
    	return retVal;

    }
    /**
     * Returns the GP percentage (billable - payable) / billable * 100; for example billable 100
     * and payable 80 give 20, and billable equal to payable gives 0.
     */
    private double getFreightGPPercentage(double FreightInBillable, double Payablefreight){
    	double retVal = 0;
    	
    	retVal = ((FreightInBillable-Payablefreight)/FreightInBillable)*100;
    	return retVal;

    }
    /**
     * Returns the given expense unless the FREIGHT.AUDIT.QUEUE control flag is on and the markup
     * columns are visible; in that case the expense is minus the margin, or 0 when there is no
     * positive margin.
     */
    private double getFreightInExpense(double FrtInExp, double FreightInBillable, double payableFreight){
    	// Value 2 of the control record is the on/off flag; the record is read again on each call.
    	boolean ctrlActive = Tools.uniBoolean(Tools.readControlRecord("FREIGHT.AUDIT.QUEUE").get(2));
    	double retVal = 0;
    	
    	retVal = FrtInExp;
    	
    	if (ctrlActive && columnsNeededOk) {
        	
        	// For example billable 100 and payable 80 give -20; billable 80 and payable 100 give
        	// 0.
        	if (FreightInBillable-payableFreight>0){
        			
        		retVal = FreightInBillable-payableFreight;
        		if (retVal != 0){
        			retVal = retVal * -1;
        		}
				
			}else {
				retVal = 0;
			}
		}
    	
    	return retVal;

    }

    /**
     * Asks CHECK.OE.CLOSED.AUTH.KEYS whether the user may edit this order generation under the
     * SOE.CLOSED.ORDER.EDIT key; any failure of the call counts as denied.
     */
    private boolean checkUpdateAuth(String oid, int gen) {

        boolean auth = false;

        try {
            OESubroutine subr = new OESubroutine(oid, "CHECK.OE.CLOSED.AUTH.KEYS", 6);
            subr.setArg(0, oid);
            subr.setArg(1, gen);
            subr.setArg(2, "SOE.CLOSED.ORDER.EDIT");
            subr.setArg(4, "0");
            subr.call();
            // Argument 3 carries the answer, read as a boolean.
            auth = Tools.uniBoolean(subr.getArg(3));
        }
        catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine CHECK.OE.CLOSED.AUTH.KEYS.", e);
        }

        return auth;
    }

    /**
     * Read by confirmUpdate to decide whether to offer saving.
     */
    private boolean changed = false;
    
    /**
     * Set by the view-change listener; false until a view with all three markup columns is shown,
     * which blocks GP editing and the markup recalculation.
     */
    private boolean columnsNeededOk = false;

    /**
     * Set from verifyIfEditableNotes each time notes are opened; false makes the notes dialog
     * read-only and discards its result.
     */
    private boolean canEditStatus = false;

    /**
     * Keys for the hidden per-row data set in itemFound: the FREIGHT.AUDIT record ID, the order
     * generation and the generation used for G/L on "S" purchase orders.
     */
    private static final String RECORD_ID = "RecID";

    private static final String RECORD_GEN = "RecGEN";

    private static final String RECORD_DGEN = "RecDGEN";

    /**
     * Shared between the verify methods, which load and lock it, and the update methods, which use
     * it and then unlock it; it holds the order from the last verification.
     */
    private Ledger order;

    /**
     * Generation from the selected row's RECORD_GEN, overwritten by checkAuthKeys, the verify
     * methods and openViewGL.
     */
    private int gen;

    private static final String CLASS_NAME = FreightAuditQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Column model indexes, also used as array indexes in createTable and, plus one, as positions
     * in itemFound; they must stay 0 to 43 with no gaps.
     */
    private static final int BR_P = 0, BR_S = 1, PO = 2, RECEIVED_DATE = 3, FRT_PAYABLE = 4, SO = 5,
            SHIP_DATE = 6, SHIP_QTY = 7, PRODUCT = 8, EXEMPT = 9, FRT_BILLED = 10, FRT_EXPENSED = 11,
            FRT_DIFF = 12, REVIEWED = 13, FRT_IN_BILLED = 14, FRT_OUT_BILLED = 15, HAND_IN_BILLED = 16,
            HAND_OUT_BILLED = 17, FRT_IN_EXPENSE = 18, FRT_OUT_EXPENSE = 19, HAND_IN_EXPENSE = 20,
            HAND_OUT_EXPENSE = 21, PAYABLE_ID = 22, PRINT_STATUS = 23, PO_BR_P = 24, PO_BR_S = 25,
            PO_FREIGHT = 26, AR_BR = 27, PAYABLE_PAID = 28, IS_JM = 29, PRINT_DATE = 30,
            CUSTOMER_NAME = 31, CUSTOMER_ID = 32,FREIGHT_GP = 33, VENDOR_ID = 34, INTERNAL_NOTES = 35,
            VEND_NAME = 36, PO_WRITER = 37, SO_WRITER = 38, AP_WRITER = 39, GL_DATE = 40, APPROVED = 41,
            UNAPPROVED = 42, AP_NOTES = 43;
    
    /**
     * Header texts that the view-change listener matches to detect the markup columns; they also
     * title those columns.
     */
    private String COL_FREIGHT_GP = "Freight GP %",COL_FREIGHT_IN_EXP = "Freight in Expense",COL_FREIGHT_IN_BILL = "Freight in Billable";
    
    /**
     * Opens the A/P notes dialog for the selected row's payable, saves the text to the ledger if
     * allowed and not cancelled, and returns the new note, or "" when nothing was saved.
     */
    protected String editDetailNotes() {

        int row = table.getSelectedRow();
        String newNotesValue = "";

        boolean apAllowed = Authorization.checkKey("AP.ALLOWED");
        // Called first because it loads and locks the order that the rest of this method uses,
        // even when the AP.ALLOWED check below then fails.
        canEditStatus = verifyIfEditableNotes();

        // Without AP.ALLOWED the dialog is not shown at all, and the lock taken above is released
        // right away.
        if (!apAllowed) {
            EclipseOptionPane.showErrorMessage("invoiceFreight", this, "You don't have the proper authorization");
            if (!order.isPrevLock()) {
                order.unlock();
            }
            table.requestFocus();
            return "";
        }
        if (row >= 0) {
            String lineItemNote = table.getIDValueAt(row, AP_NOTES).trim();

            // The last argument is true for read-only, so users without edit rights can still read
            // the note.
            TextAreaDialog notes_window = new TextAreaDialog("A/P Note", "A/P Notes " + order.getID(), 5, 70,
                !canEditStatus);
            notes_window.setID(lineItemNote);

            String result = EclipseWindowController.showDialog(this, notes_window, true);

            // A read-only dialog or a Cancel result saves nothing.
            boolean abortChanges = (!canEditStatus || result.equals("Cancel"));

            if (!abortChanges) {
                // Value separators from the dialog become line breaks before the note is written
                // to LEDGER_NOTATIONS and shown in the cell.
                newNotesValue = notes_window.getID().replace(EDynArray.AT_VM, "\n");
                order.setField(Ledger.LEDGER_NOTATIONS, newNotesValue);
                order.update(this);
                table.setIDValueAt(newNotesValue, row, AP_NOTES, false);
            }
            table.requestFocus();
        }
        // Releases the lock from verifyIfEditableNotes unless the order was locked before this
        // screen read it.
        if (!order.isPrevLock()) {
            order.unlock();
        }
        return newNotesValue;
    }

    /**
     * Cell editor for A/P notes that never edits in place: a click or an "A/P Note" action opens
     * the notes dialog, then editing stops at once with the table's current note as the value.
     */
    private class DetailNoteCellEditor extends DefaultCellEditor implements Runnable {

        private int row;

        private String value;

        public DetailNoteCellEditor() {

            // The visible editor is a read-only text field showing "Editing..." while the dialog
            // is open.
            super(new JTextField("Editing..."));
            ((JTextField) editorComponent).setEditable(false);
        }

        /**
         * Remembers the row so refreshCellEditorValue can read the note back from the table.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int col) {

            this.row = row;
            this.value = (String) value;
            return editorComponent;
        }

        /**
         * Returns the table's current note rather than the dialog result, so a cancelled edit
         * (which returns "") does not wipe the cell.
         */
        public Object getCellEditorValue() {

            refreshCellEditorValue();
            return value;
        }

        /**
         * A null note in the table leaves the remembered value unchanged.
         */
        public void refreshCellEditorValue() {

            String newNotesValue = table.getIDValueAt(row, AP_NOTES);

            if (newNotesValue != null) {
                value = newNotesValue;
            }
        }

        /**
         * Mouse press, release or click events, and action events with the command "A/P Note",
         * start editing; key presses and any other events do not.
         */
        public boolean isCellEditable(EventObject evt) {

            boolean mouseCellEvent = false;

            if (evt instanceof MouseEvent) {
                int mouseValue = ((MouseEvent) evt).getID();

                if (mouseValue == MouseEvent.MOUSE_PRESSED || mouseValue == MouseEvent.MOUSE_RELEASED
                        || mouseValue == MouseEvent.MOUSE_CLICKED) {
                    mouseCellEvent = true;
                }
            }

            boolean actionCellEvent = (evt instanceof ActionEvent)
                    && (((ActionEvent) evt).getActionCommand().equals("A/P Note"));

            return mouseCellEvent || actionCellEvent;
        }

        /**
         * Opens the dialog while the cell is selected, and always lets the selection go ahead.
         */
        public boolean shouldSelectCell(EventObject evt) {

            if (isCellEditable(evt)) {
                run();
            }
            return true;
        }

        /**
         * editDetailNotes blocks until the dialog closes; fireEditingStopped then makes the table
         * ask getCellEditorValue for the final note.
         */
        public void run() {

            value = editDetailNotes();
            fireEditingStopped();
        }
    }

}
