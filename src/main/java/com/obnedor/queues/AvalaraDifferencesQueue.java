/*
 * Compares tax-portal transactions with sales orders for one company code, branch selection and
 * date range, and lists the mismatches in a color-coded table. initContent builds the inputs, the
 * table and three search dialogs. frameOpened then applies widget parameters or defaults and
 * reloads the last phantom run through doGetData. update pages portal records into avaRecs and
 * starts a search whose itemFound callbacks buffer rows in the temp* arrays; the table is
 * refreshed at most every two seconds, searchEnded does the final flush and resetAll clears the
 * buffers. runAsPhantom instead hands the same inputs to a scheduled background job.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseProgressDialog;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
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
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Implements the search, table-input and action listener interfaces, so all three search dialogs,
 * every menu and popup item, and the Update button call back into this one instance.
 */
public class AvalaraDifferencesQueue extends ContentPane implements SearchListener, TableInputChangeListener, ActionListener {

    protected BranchInputField branchField;
    protected DateInput startDate, endDate;
    protected InputField companyCodeField;
    protected EButton             updateButton;
    protected JPanel              inputFieldPanel;
    protected EclipseTable        table;
    protected DefaultViewManager  viewManager;
    protected EMenu[]             menus;
    /**
     * Runs the main filter search. avaSearch is started next to it when missing records are
     * requested, and comparisonData reloads stored phantom results; all three report to itemFound
     * and searchEnded.
     */
    private SearchItemDialog      search_dialog;
    private SearchItemDialog      avaSearch;
    private SearchItemDialog      comparisonData;
    /**
     * Null when the no-argument constructor is used; frameOpened then applies defaults instead of
     * calling initParam and update.
     */
    private WidgetParameters param;
    private JLabel line_label;
    private ELabel date_label;
    private ELabel time_label;
    /**
     * Sorts on column 0. searchEnded reapplies it whenever the table has no saved sort.
     */
    protected TableSortDescriptor sort;

    public AvalaraDifferencesQueue(WidgetParameters param){
        this.param = param;
    }

    public AvalaraDifferencesQueue() {
    }

    protected void initParam(){
        branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',','\u00fd')));
        branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
        startDate.setID(param.getNonNullParamValue("startDate"));
        endDate.setID(param.getNonNullParamValue("endDate"));
    }

    /**
     * Order matters: createInputs must come first, because createInputPanel marks companyCodeField
     * required and reads initialDate. createTable must run before getLineInfoComponent is read
     * from the table.
     */
    public void initContent() {
        createInputs();
        createInputPanel();
        createTable();
        line_label = table.getLineInfoComponent();
        date_label = new ELabel("date of phantom");
        time_label = new ELabel("time of phantom");

        date_label.setHorizontalTextPosition(SwingConstants.LEFT);
        time_label.setHorizontalTextPosition(SwingConstants.LEFT);


        // The status bar holds, in order, the phantom date, the phantom time, an empty spacer and
        // the line counter. The numeric arguments are passed through unchanged.
        EclipseStatusBar esb = new EclipseStatusBar();
        esb.add("", date_label, 15, 0);
        esb.add("", time_label, 20, 1);
        esb.add("", new JLabel(), 20, 1);
        esb.add("Line ", line_label, 9, 0.2);

        setLayout(new BorderLayout());
        add(inputFieldPanel, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(esb, BorderLayout.SOUTH);

        setPreferredSize(new Dimension(950, 400));

        // Each dialog registers this pane as its listener, so rows from every search arrive in the
        // same itemFound and share the same buffers.
        search_dialog = new SearchItemDialog(this, "Search Items", "Searching items in Eclipse....",1000);
        search_dialog.addSearchListener(this);

        avaSearch = new SearchItemDialog(this, "Filtering Avalara Items", "Comparing Avalara orders with Eclipse...",1000);
        avaSearch.addSearchListener(this);

        comparisonData = new SearchItemDialog(this,"Searching Items", "Retreiving items in Eclipse....",1000);
        comparisonData.addSearchListener(this);


    }

    /**
     * Asks AVA.GET.PHANTOM.DATA with option 1 for the stored result of the last phantom run. An
     * empty record, with a count of zero, means there is nothing to restore, so the screen stays
     * blank. Otherwise it shows a summary built from positions 11, 12 and 14, restores the inputs
     * from positions 1 to 7, and starts the comparisonData search to reload the stored rows.
     */
    private void doGetData() {

        EDynArray phRec = getPhantomInfo(1);
        int numAttr = Tools.dcount(phRec, '\u00fe');

        if (numAttr > 0){
            String date = "Date ran: " + phRec.get(11).toString();
            String time = "Time: " + phRec.get(12).toString();
            String outMsg = "Last phantom comparison:\r\n" +
                    date + "  " + time + "\r\n" +
                    "Number of orders with differences: " + phRec.get(14).toString() + "\r\n";


            EclipseOptionPane.showMessageDialog("ava_confirm_ph", this, outMsg);
            branchField.setValue(phRec.get(1));
            // The start date is rebuilt from the two values of position 2, passed in the order
            // value 2, then value 1; position 3 feeds the end date the same way.
            startDate.setValue(phRec.get(2,2).toString(),phRec.get(2,1).toString());
            endDate.setValue(phRec.get(3,2).toString(),phRec.get(3,1).toString());
            companyCodeField.setValue(phRec.get(4));

            // Positions 5, 6 and 7 restore the three comparison-type checkboxes, in the same order
            // that buildFilterData writes them.
            taxDiff.setSelected(phRec.get(5).toBoolean());
            missingRecords.setSelected(phRec.get(6).toBoolean());
            otherDiff.setSelected(phRec.get(7).toBoolean());

            date_label.setText(date);
            time_label.setText(time);

            // displayTable must be true before the search starts, because updateTable and
            // searchEnded do nothing while it is false.
            avaRecs = new EDynArray();
            displayTable = true;
            comparisonData.startSearch("QUEUE.SLCT.AVA.CMP", null, "JAVA.AVA.GET.CMP.DATA",null, "", "");
        }

    }

    /**
     * Built lazily by getExternalMenus. The item labels are the same strings that actionPerformed
     * compares against, so renaming a label means changing the matching branch there too.
     */
    protected void createMenus() {
        menus = new EMenu[3];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Run as Phantom", 'p', 'p', this);
        menus[0].addItem("Exit", 'x', 'x', this);

        menus[1] = new EMenu("Edit", 'E');
        menus[1].addItem("View Order", 'v', 'v', this);
        menus[1].addItem("Edit Order", 'd', 'd', this);
        menus[1].addItem("Recalculate Tax", 'R', 'R', this);

        menus[2] = new EMenu("Options", 'O', this, this);
        menus[2].addItem("Schedule", 'S', 'S', this, false, false);
        menus[2].addItem("Delete Phantom Data", 'h', 'h', this, false, false);

    }

    /**
     * Clears the cached AVALARA.OPTIONS control record before reading it, so the current values
     * are used. Position 9 supplies the company codes that are allowed, and position 1 supplies
     * the earliest start date.
     */
    private void createInputs() {
        branchField = new BranchInputField("branchInput", 10, true, true, true);
        branchField.setPreferredWidth(15);
        updateButton = new EButton("update", "Update", 'p', this);

        Tools.clearControlRecordCache("AVALARA.OPTIONS");
        EDynArray oldRec = Tools.readControlRecord("", "AVALARA.OPTIONS", false);
        // raise(1) is applied to position 9, and then only the first part of each entry is kept,
        // to form the validation list for the company code field.
        companyCodeBranches = filterCompanyCodes(oldRec.get(9).raise(1));
        companyCodeField = new InputField("company_inp", new DataValidation(companyCodeBranches), 18, true);
        companyCodeField.setValidateOnEnter(true);
        companyCodeField.addInputChangeListener(this);
        // Kept for createInputPanel, which makes it the minimum allowed start date.
        initialDate = ToolsDateTime.convertDateEclipseToJava(oldRec.toString(1));

    }

    /**
     * For each of the nCodes entries it keeps only part (i,1,1) and drops everything else in that
     * entry. lower(1) then folds the result back down one level. Example: if entry 2 holds a code
     * followed by other values, only the code survives, at position 2. A count of zero returns an
     * empty array.
     */
    private EDynArray filterCompanyCodes(EDynArray companyCodes){
        int nCodes = Tools.dcount(companyCodes, '\u00fe');
        EDynArray filteredCodes = new EDynArray();

        for(int i = 1; i <= nCodes; i++){
            filteredCodes.set(i, companyCodes.get(i, 1, 1));
        }

        return filteredCodes.lower(1);
    }

    /**
     * Depends on createInputs, because it uses companyCodeField and initialDate. The checkboxes
     * are created here, so taxDiff, missingRecords and otherDiff stay null until this method has
     * run.
     */
    private void createInputPanel() {
        startDate = new DateInput("startDate", true);
        endDate = new DateInput("endDate", true);
        startDate.setPreferredWidth(25);
        endDate.setPreferredWidth(25);
        startDate.setIsRequired(true);
        endDate.setIsRequired(true);
        companyCodeField.setIsRequired(true);

        startDate.setMinimumDateRequired(initialDate, true);
        // The verifier is built only for its effect on the two date fields; no reference to it is
        // kept.
        new StartEndDateVerifier(startDate, endDate, this);

        // One constraints object is reused for every cell. gridx advances after each box, so all
        // six cells sit in row 0. The last cell, which holds the button, gets a smaller weight, no
        // fill and centered anchoring.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;

        taxDiff = new EclipseCheckBox("taxDiff", "Total Tax Amt", false);
        taxDiff.setEnterToTabMap(true);
        missingRecords = new EclipseCheckBox("missingRec", "Missing Records", false);
        missingRecords.setEnterToTabMap(true);
        otherDiff = new EclipseCheckBox("otherDiff", "All Other", false);
        otherDiff.setEnterToTabMap(true);

        inputFieldPanel = new JPanel(new GridBagLayout());
        inputFieldPanel.add(createTitledBox("Company Code",  companyCodeField), gc);
        gc.gridx++;
        inputFieldPanel.add(createTitledBox("Branch/Tr/All", branchField), gc);
        gc.gridx++;
        inputFieldPanel.add(createTitledBox("Comparison Type", taxDiff, missingRecords, otherDiff), gc);
        gc.gridx++;
        inputFieldPanel.add(createTitledBox("Start Date", startDate), gc);
        gc.gridx++;
        inputFieldPanel.add(createTitledBox("End Date", endDate), gc);
        gc.gridx++;
        gc.weightx = 0.2;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.CENTER;
        inputFieldPanel.add(updateButton, gc);
    }

    /**
     * Defines 18 columns in the same order as the 18 parts that itemFound writes for each row, so
     * part n of a row feeds column n-1. The default view shows only columns 0, 6, 2, 3, 4, 5, 7
     * and 8; the other columns hold data but are not in that view.
     */
    protected void createTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[18];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Order ID",                    false, 20);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Avalara Status",              false, 25);
        cols[2] = TableColumnFactory.createNumberColumn("Avalara Tax Override",          2, 0, false, true, false, true,  10, -1, -1, 0, null, true);
        cols[3] = TableColumnFactory.createNumberColumn("Eclipse Tax Override",          2, 0, false, true, false, true,  12, -1, -1, 0, null, true);
        cols[4] = TableColumnFactory.createNumberColumn("Avalara Total Amt",             2, 0, false, true, false, true,  16, -1, -1, 0, null, true);
        cols[5] = TableColumnFactory.createNumberColumn("Eclipse Total Amt",             2, 0, true,  true, false, true,  25, -1, -1, 0, null, true);
        cols[6] = TableColumnFactory.createNumberColumn("Avalara Total Exempt",          2, 0, false, true, false, true,  10, -1, -1, 0, null, true);
        cols[7] = TableColumnFactory.createNumberColumn("Avalara Total Tax",             2, 0, false, true, false, true,  20, -1, -1, 0, null, true);
        cols[8] = TableColumnFactory.createNumberColumn("Eclipse Total Tax",             2, 0, false, true, false, true,  20, -1, -1, 0, null, true);
        cols[9] = TableColumnFactory.createReadOnlyColumn("Avalara Currency",            false, 20);
        cols[10] = TableColumnFactory.createReadOnlyColumn("Eclipse Currency",           false, 20);
        cols[11] = TableColumnFactory.createReadOnlyColumn("Avalara Region/State",       false, 20);
        cols[12] = TableColumnFactory.createReadOnlyColumn("Avalara Country",            false, 20);
        cols[13] = TableColumnFactory.createReadOnlyColumn("Avalara Customer Usage Type",false, 20);
        cols[14] = TableColumnFactory.createReadOnlyColumn("Avalara Modified Date",      false, 20);
        cols[15] = TableColumnFactory.createReadOnlyColumn("Eclipse State",              false, 20);
        cols[16] = TableColumnFactory.createReadOnlyColumn("Eclipse Country",            false, 20);
        cols[17] = TableColumnFactory.createReadOnlyColumn("Ship Date",                  false, 20);

        // These tooltips on the order ID column read each row's "Synchro" value, which itemFound
        // sets only for statuses 1, 2, 4 and 5. A value of exactly 1 gives the tax-mismatch text,
        // a regex match on 2 gives the missing-invoice text, and the third condition supplies a
        // default text.
        EToolTipCondition aCondition = new EToolTipCondition("taxDiff", "Synchro");
        aCondition.setToolTipOnExactMatch("1", "Avalara and Eclipse taxes do not match.");
        cols[0].addToolTipCondition(aCondition);

        aCondition = new EToolTipCondition("nonExistant", "Synchro");
        aCondition.setToolTipOnRegexMatch("2", "Sales order invoice not present in Avalara portal.");
        cols[0].addToolTipCondition(aCondition);

        aCondition = new EToolTipCondition("OtherDiff");
        aCondition.setToolTipDefaultValue("Other invoice mismatch between Avalara and Eclipse.");
        cols[0].addToolTipCondition(aCondition);

        // The popup items repeat the Edit menu commands with Ctrl shortcuts. Their labels are the
        // command strings that actionPerformed matches.
        EMenuItem viewAvaAction = new EMenuItem("View Order", KeyEvent.VK_V);
        viewAvaAction.addActionListener(this);
        viewAvaAction.setParentPane(this);
        viewAvaAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));

        EMenuItem editAvaAction = new EMenuItem("Edit Order", KeyEvent.VK_D);
        editAvaAction.addActionListener(this);
        editAvaAction.setParentPane(this);
        editAvaAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));

        EMenuItem recalcAvaAction = new EMenuItem("Recalculate Tax", KeyEvent.VK_R);
        recalcAvaAction.addActionListener(this);
        recalcAvaAction.setParentPane(this);
        recalcAvaAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));


        TableView[] views = new TableView[1];
        views[0] = new TableView("Default", new int[]{0,6,2,3,4,5,7,8});

        viewManager = new DefaultViewManager(cols, views, this);
        table = new EclipseTable(viewManager, false, true);
        table.setToolTipEnabled(true);
        table.addTableInputChangeListener(this);
        table.addPopupItem(viewAvaAction, false, false);
        table.addPopupItem(editAvaAction, false, false);
        table.addPopupSeparator();
        table.addPopupItem(recalcAvaAction, false, false);
        
        table.setHelpID("avaTable");

        sort = new TableSortDescriptor();
        sort.addColumn(0,1);
        table.setSort(sort);

        addIDOnlyComponent(table);
    }

    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * The first call builds the menus; later calls return the same array.
     */
    public Component[] getExternalMenus() {
        if (menus == null) {
            createMenus();
        }
        return (menus);
    }


    private JPanel createTitledBox(String title, Component com1) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(com1, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;
    }


    /**
     * Each dialog is null-checked before its preferred search length is set. With widget
     * parameters, the inputs are filled and update runs at once, which shows its confirmation
     * prompt. Without parameters, only tax differences start out checked. doGetData then runs in
     * both cases, after update when parameters were given.
     */
    public void frameOpened(EclipseFrameEvent e) {
        if (search_dialog != null) {
            search_dialog.setPreferedSearchLength(this,false);
        }

        if (avaSearch != null) {
            avaSearch.setPreferedSearchLength(this, false);
        }
        if (comparisonData != null) {
            comparisonData.setPreferedSearchLength(this, false);
        }
        if (param != null){
            initParam();
            update();
        } else {
            taxDiff.setSelected(true);
            missingRecords.setSelected(false);
        }

        setTitle("Avalara Invoice Comparison Queue");

        doGetData();


    }

    /**
     * The selected row's column 0 value is read before the command is dispatched. With no
     * selection, an empty string is passed on, and releaseLock skips the unlock call for an empty
     * order ID.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        String so_number = "";
        int row = table.getSelectedRow();
        if (row >= 0){
            so_number = table.getDisplayValueAt(row, 0).trim();
        }

        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Update")) {
            update();
        } else if (cmd.equals("View Order")) {
            viewEditOrder(true, so_number);
        } else if (cmd.equals("Edit Order")) {
            viewEditOrder(false, so_number);
        } else if (cmd.equals("Recalculate Tax")) {
            recalculateTax();
        } else if (cmd.equals("Run as Phantom")) {
            runAsPhantom();
        } else if (cmd.equals("Schedule")) {
            schedule();
        } else if (cmd.equals("Delete Phantom Data")) {
            deletePhantomData();
        }
    }

    /**
     * Option 2 of AVA.GET.PHANTOM.DATA is used for deletion. Only an empty returned record leads
     * to clearing the table, the status labels and the buffers and to the success message; a
     * non-empty record leaves the screen as it is.
     */
    private void deletePhantomData(){
        int ans = EclipseOptionPane.showConfirmDialog("ava_conf_del", this, "Are you sure that you want to delete Phamtom Data?");

        if (ans == EclipseOptionPane.OK_OPTION) {
            EDynArray phRec = getPhantomInfo(2);
            int numAttr = Tools.dcount(phRec, '\u00fe');
            if (numAttr == 0){
                table.clearTable();
                date_label.setText("");
                time_label.setText("");
                resetAll();

                String outMsg = "Successfully deleted Phantom Data";
                EclipseOptionPane.showMessageDialog("ava_delete_ph", this, outMsg);
            }
        }
    }

    /**
     * The id argument carries the whole row as a dynamic array with 20 values in position 1: value
     * 12 is the status and value 13 feeds the Gens data. The order ID is deleted from avaRecs if
     * present, so avaRecs shrinks as matching orders arrive. The row is then written at index
     * filteredDataCount in every buffer.
     */
    public void itemFound(Object source, String id, String data) {
        EDynArray allData =  new EDynArray(id);
        String errorStatus = allData.get(1, 12).toString();
        String oid = allData.get(1, 1).toString();
        FieldKey pos = avaRecs.find(oid);
        if (pos != null){
            avaRecs.delete(pos.am_pos);
        }
        String avaStatus = allData.get(1, 2).toString();
        String avaCurr = allData.get(1, 3).toString();
        String ordCurr = allData.get(1, 4).toString();
        String avaTaxOver = allData.get(1, 5).toString();
        String taxOver = allData.get(1, 6).toString();
        String avaTotalAmt = allData.get(1, 7).toString();
        String totalAmt = allData.get(1, 8).toString();
        String avaTotalExmp = allData.get(1, 9).toString();
        String avaTotalTax = allData.get(1, 10).toString();
        String totalTax = allData.get(1, 11).toString();
        String gen = allData.get(1, 13).toString();
        String avaState = allData.get(1, 14).toString();
        String avaCountry = allData.get(1, 15).toString();
        String avaUsage = allData.get(1, 16).toString();
        String avaDate = allData.get(1, 17).toString();
        String state = allData.get(1, 18).toString();
        String country = allData.get(1, 19).toString();
        String shipDate = allData.get(1, 20).toString();

        // The source values are reordered to match the column order. Source values 5 to 11 land in
        // parts 3 to 9, and the two currencies (source values 3 and 4) land in parts 10 and 11.
        // For example, part 11 shows in column 10, the order currency.
        tempFilteredData.set(filteredDataCount, 1, oid);
        tempFilteredData.set(filteredDataCount, 2, avaStatus);
        tempFilteredData.set(filteredDataCount, 3, avaTaxOver);
        tempFilteredData.set(filteredDataCount, 4, taxOver);
        tempFilteredData.set(filteredDataCount, 5, avaTotalAmt);
        tempFilteredData.set(filteredDataCount, 6, totalAmt);
        tempFilteredData.set(filteredDataCount, 7, avaTotalExmp);
        tempFilteredData.set(filteredDataCount, 8, avaTotalTax);
        tempFilteredData.set(filteredDataCount, 9, totalTax);
        tempFilteredData.set(filteredDataCount, 10, avaCurr);
        tempFilteredData.set(filteredDataCount, 11, ordCurr);
        tempFilteredData.set(filteredDataCount, 12, avaState);
        tempFilteredData.set(filteredDataCount, 13, avaCountry);
        tempFilteredData.set(filteredDataCount, 14, avaUsage);
        tempFilteredData.set(filteredDataCount, 15, avaDate);
        tempFilteredData.set(filteredDataCount, 16, state);
        tempFilteredData.set(filteredDataCount, 17, country);
        tempFilteredData.set(filteredDataCount, 18, shipDate);

        // These parallel arrays share the row index and are passed to the table in the order given
        // by addlKeys.
        tempRecordStatusAddlData.set(filteredDataCount, errorStatus);
        tempGensData.set(filteredDataCount, gen);
        tempRecordIdAddlData.set(filteredDataCount, allData.get(1, 3).toString());

        // Exactly one color is appended for each item, so tempRowColors stays aligned with the row
        // indices. Statuses 1, 2, 4 and 5 also set the Synchro value that the tooltips read.
        // Status 3 only picks a color, and any other value gets OK_STATUS_COLOR.
        if (errorStatus.equals("1")){
            tempRowColors.add(DISCREPANCY_STATUS_COLOR);
            tempSyncOrdAddlData.set(filteredDataCount, errorStatus);
        } else if (errorStatus.equals("2")){
            tempRowColors.add(NO_RECORD_AVA_STATUS_COLOR);
            tempSyncOrdAddlData.set(filteredDataCount, errorStatus);
        } else if (errorStatus.equals("3")){
            tempRowColors.add(NO_RECORD_SOLAR_STATUS_COLOR);
        } else if (errorStatus.equals("4")){
            tempRowColors.add(OTHER_DISCR_STATUS_COLOR);
            tempSyncOrdAddlData.set(filteredDataCount, errorStatus);
        } else if (errorStatus.equals("5")){
            tempRowColors.add(CANCELLED_DISCR_STATUS_COLOR);
            tempSyncOrdAddlData.set(filteredDataCount, errorStatus);
        } else {
            tempRowColors.add(OK_STATUS_COLOR);
        }

        filteredDataCount++;

        // A lastUpdatedTime of 0 makes the first item redraw at once. After that, rows are only
        // buffered until 2000 ms have passed. Example: items arriving 0.5 s and 1.9 s after a
        // redraw are just buffered, and one at 2.1 s redraws all three.
        if (lastUpdatedTime == 0 || (new Date().getTime() - lastUpdatedTime) >= 2000) {
            updateTable();
        }
    }

    /**
     * Each call pushes the whole buffered set, not only the new rows. It is skipped when nothing
     * is buffered or displayTable is false, and lastUpdatedTime is stamped only when a push
     * actually happens.
     */
    private void updateTable(){

            if (tempFilteredData.length() > 0 && displayTable) {

                Object[] additionalData= { tempRecordStatusAddlData,
                                           tempRecordIdAddlData,
                                           tempSyncOrdAddlData,
                                           tempGensData};
                table.setData(tempFilteredData, true, addlKeys, additionalData);
                table.setRowColors(tempRowColors);

                lastUpdatedTime = new Date().getTime();

            }

    }

    /**
     * Runs when any of the three dialogs finishes. After the final flush it either selects the
     * first row and applies the saved or default sort, or reports that nothing was found. resetAll
     * then sets displayTable false, so later calls return at once until a new run sets it again.
     */
    public void searchEnded(Object source) {
        if (!displayTable) {
            return;
        }

        updateTable();

        if (table.getRowCount() > 0) {
            table.selectCellAt(0, 1);
            if (table.hasSavedSort()) {
                table.setSavedTableSort();
            } else {
                table.setSort(sort);
            }

            table.requestFocus();
        } else {
            // The message is submitted to ApplicationThreadPool rather than shown inline here.
            Runnable r = new Runnable() {
                public void run() {
                    EclipseOptionPane.showMessageDialog("No Orders Found", AvalaraDifferencesQueue.this,
                            "No Orders found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
                }
            };
            ApplicationThreadPool.submit(r);
        }
        resetAll();

    }

    /**
     * Restarts the row index at 1 and sets lastUpdatedTime to 0, so the first item of the next
     * search redraws immediately. filteredDataCount is static, so this reset affects every
     * instance of the class.
     */
    private void resetAll(){
        tempRecordStatusAddlData.clearValue();
        tempRecordIdAddlData.clearValue();
        tempSyncOrdAddlData.clearValue();
        tempFilteredData.clearValue();
        tempRowColors.clear();

        filteredDataCount = 1;
        lastUpdatedTime = 0;

        resetChangedFlags();
    }

    private void resetChangedFlags(){
        avaCompare = false;
        displayTable = false;
    }

    /**
     * The order's lock is released before the order is opened for viewing or editing.
     */
    protected void viewEditOrder(Boolean viewOnly, String so_number) {
        releaseLock(so_number);

        if (so_number != null) {
            Tools.viewEditString(this, so_number, viewOnly);
        }
    }

    /**
     * An empty order ID skips the call. A failed call is logged and not rethrown, so the caller
     * goes on to open the order.
     */
    private void releaseLock(String po) {
        // release the lock now
        if (!po.equals("")) {
            try {
                EclipseSubroutine sub = new EclipseSubroutine("OE.UNLOCK.LED", 1);
                sub.setArg(0, po);
                sub.call();
            } catch (Exception ex) {
                LOGGER.error("Failed to complete call to subroutine OE.UNLOCK.LED.", ex);
            }
        }
    }

    /**
     * The first getAvaRecords call passes skip 0 and a page size of 1 to learn the total count.
     * The remaining records are then fetched in pages of maxRecs, starting at skip 1. Example: a
     * total of 2500 gives 2 full pages plus a remainder of 500, so 3 calls are made with skip
     * values 1, 1001 and 2001. A total of 0 skips paging entirely.
     */
    private void updateAvalaraInfo(){

        int skip = 0;
        int totalRecs = 0;

        avaRecs = new EDynArray();
        int firstCall = 1;
        totalRecs = getAvaRecords(totalRecs, skip, firstCall);
        skip = firstCall;

        // The progress dialog appears only when the total is larger than one page. It is shown
        // through a worker so that the paging loop below keeps running.
        boolean showProgress = (totalRecs != 0 && totalRecs > maxRecs);

        if (showProgress){
            progressDialog = new EclipseProgressDialog("Getting Avalara records...", "Avalara record.. 0 of " + totalRecs, totalRecs, false, false, false, false);
            new EclipseThreadWorker() {
                protected Void run() {
                    progressDialog.showDialog(AvalaraDifferencesQueue.this);
                    return null;
                }
            }.runLaterWithoutUI();
        }

        if ((totalRecs != 0)){
            int hits = totalRecs / maxRecs;
            int remider = totalRecs % maxRecs;

            if ( remider != 0){
                hits++;
            }

            for(int j = 0; j < hits; j++){
                totalRecs = getAvaRecords(totalRecs, skip, maxRecs);
                if (showProgress){
                    // The progress value is skip plus the page size, so the first page reports
                    // 1001 for the example above.
                    int realProgress = skip + maxRecs;
                    progressDialog.setProgressMessage("Avalara record "+ realProgress +" of " + totalRecs);
                    progressDialog.setValue(realProgress);
                }
                skip+=maxRecs;
            }

        }

        if (showProgress) {
            progressDialog.closeDialog();
        }
    }

    /**
     * avaRecs is both input and output: argument 4 receives the current array and is replaced by
     * what the subroutine returns. Argument 5 holds the total count. On an exception, the stack
     * trace is printed, the totalRecs passed in is returned and avaRecs is left unchanged. The
     * maxRecs parameter shadows the field of the same name.
     */
    private int getAvaRecords(int totalRecs, int skip, int maxRecs){
        EclipseSubroutine sub = new EclipseSubroutine("AVA.GET.TRANSACTIONS.STEP", 9);
        sub.setArg(0, startDate.getDisplayString());
        sub.setArg(1, endDate.getDisplayString());
        sub.setArg(2, companyCodeField.getID());
        sub.setArg(4, avaRecs);
        sub.setArg(6,skip);
        sub.setArg(7,maxRecs);
        try {
            sub.call();

            totalRecs = Tools.uniInt(sub.getArg(5));
            avaRecs = new EDynArray(sub.getArg(4));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return totalRecs;
    }

    /**
     * opt goes in argument 1. A non-blank message in argument 2 is shown, and an empty array is
     * returned in that case. An exception also gives an empty array, so callers see an empty
     * record as no data.
     */
    private EDynArray getPhantomInfo(int opt){
        EclipseSubroutine sub = new EclipseSubroutine("AVA.GET.PHANTOM.DATA", 3);
        EDynArray phInfo = new EDynArray();
        try {
            sub.setArg(1,opt);

            sub.call();
            String errMsg = sub.getArg(2);
            if (!errMsg.trim().isEmpty()){
                EclipseOptionPane.showErrorMessage("phErr", this, errMsg);
            } else {
                phInfo = new EDynArray(sub.getArg(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return phInfo;
    }

    private void getAvaRecordsTH(){
        runPhantom();
    }

    /**
     * Builds a positional list of nine values for AVA.PH.TAX.COMPARE.TH. Unlike buildFilterData,
     * it passes the date display strings only and adds the branch display text at position 9.
     */
    protected EDynArray getParameterList() {
        EDynArray parameters = new EDynArray();
        parameters.set(1, startDate.getDisplayString());
        parameters.set(2, endDate.getDisplayString());
        parameters.set(3, companyCodeField.getID());
        parameters.set(4, branchField.getID());
        parameters.set(5, avaCompare);
        parameters.set(6, taxDiff.isSelected());
        parameters.set(7, otherDiff.isSelected());
        parameters.set(8, missingRecords.isSelected());
        parameters.set(9, branchField.getDisplayString());
        return parameters;
    }

    /**
     * The scheduler's return value is kept for runPhantom. Until Schedule has been used,
     * scheduleOptions keeps its initial value.
     */
    private void schedule(){
        EDynArray data = new EDynArray();
        data.set(1, 1, "Avalara Invoice Comparison");
        ReportPhantomScheduler rps = new ReportPhantomScheduler(data);

        EclipseWindowController.showDialog(this, rps, true);
        scheduleOptions = rps.getReturnValue();

    }

    private void runPhantom(){
        String title = "Avalara Get Orders";
        EDynArray schedule = new EDynArray(scheduleOptions);

        ReportOptions rptOpts = new ReportOptions(this, title);
        rptOpts.setSchedule(schedule);
        PhantomExecute.startReport(this, 3, title, "AVA.PH.TAX.COMPARE.TH", getParameterList(), rptOpts, null, null);
    }



    /**
     * A company code and at least one comparison type are required. In the three-button prompt,
     * result 2 runs the phantom instead, 0 continues, and any other result aborts. Continuing
     * clears the screen and buffers, resets the header sort and pages the portal records before
     * any search starts.
     */
    private void update() {
        String companyIds = companyCodeField.getID();
        if (companyIds == null || companyIds.equals("")){
            EclipseOptionPane.showErrorMessage("compErr", this, "Company Code is not defined.");
            companyCodeField.requestFocus();
            return;
        }

        if ((taxDiff.isSelected() || missingRecords.isSelected() || otherDiff.isSelected())) {

            // confirm operation:

            final String[] button_titles = {"Yes", "No", "Run as Phantom"};
            final char[] mnemonics = {'Y', 'N', 'P'};
            final int results = EclipseOptionPane.showOptionDialog("confirm_sequencial_run", this, "Running this process might take several minutes. You can continue or Run as Phantom. Continue?", this.getTitle(), EclipseOptionPane.QUESTION_MESSAGE, button_titles, mnemonics, 1);

            if (results == 2){
                runAsPhantom();
                return;
            } else if (results != 0) {
                return;
            }

            table.clearTable();
            date_label.setText("");
            time_label.setText("");
            resetAll();

            ((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());
            updateAvalaraInfo();

            // search_dialog starts in both branches. With missing records selected, avaCompare is
            // set between the two startSearch calls, so only the filter passed to avaSearch
            // carries true at position 9.
            if (!missingRecords.isSelected()) {

                displayTable = true;
                search_dialog.startSearch("QUEUE.SELECT.AVALARA", buildFilterData(), "QUEUE.FILTER.AVALARA", buildFilterData(), "", "");
            } else {
                search_dialog.startSearch("QUEUE.SELECT.AVALARA", buildFilterData(), "QUEUE.FILTER.AVALARA", buildFilterData(), "", "");

                avaCompare = true;
                displayTable = true;
                avaSearch.startSearch("QUEUE.SELECT.AVALARA", buildFilterData(), "QUEUE.FILTER.AVALARA", buildFilterData(), "", "");
            }

            resetChangedFlags();
        } else {
            EclipseOptionPane.showMessageDialog("selectStatusMsg", this, "Please select at least one type of filter to display results", "Filter needed", EclipseOptionPane.WARNING_MESSAGE);
        }

    }

    /**
     * Same checks as update but with no confirmation prompt. On success the job is submitted and
     * the window closes; otherwise the warning is shown and the window stays open.
     */
    private void runAsPhantom(){
        String companyIds = companyCodeField.getID();
        if (companyIds == null || companyIds.equals("")){
            EclipseOptionPane.showErrorMessage("compErr", this, "Company Code is not defined.");
            companyCodeField.requestFocus();
            return;
        }

        if ((taxDiff.isSelected() || missingRecords.isSelected() || otherDiff.isSelected())) {
            table.clearTable();

            ((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());
            getAvaRecordsTH();
            closeWindow();
        }  else {
            EclipseOptionPane.showMessageDialog("selectStatusMsg", this, "Please select at least one type of filter to display results", "Filter needed", EclipseOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Positions 2 and 3 hold each date's ID at value 1 and its display string at value 2. Position
     * 8 nests the current avaRecs after Tools.lower, and position 9 carries avaCompare. Each call
     * builds a new array, so each startSearch argument gets its own copy.
     */
    protected EDynArray buildFilterData(){
        EDynArray retVal = new EDynArray();

        retVal.set(1, branchField.getID());
        retVal.set(2, startDate.getID());
        retVal.set(2, 2, startDate.getDisplayString());
        retVal.set(3, endDate.getID());
        retVal.set(3, 2, endDate.getDisplayString());
        retVal.set(4, companyCodeField.getID());
        retVal.set(5, taxDiff.isSelected());
        retVal.set(6, missingRecords.isSelected());
        retVal.set(7, otherDiff.isSelected());
        retVal.set(8, Tools.lower(avaRecs));
        retVal.set(9, avaCompare);

        return retVal;
    }

    /**
     * Places up to three components west, center and east, skipping any null slot.
     */
    private JPanel createTitledBox(String title, Component com1, Component com2, Component com3) {
        JPanel p = new JPanel(new BorderLayout());
        if (com1 != null) {
            p.add(com1, BorderLayout.WEST);
        }
        if (com2 != null) {
            p.add(com2, BorderLayout.CENTER);
        }
        if (com3 != null) {
            p.add(com3, BorderLayout.EAST);
        }
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;

    }

    /**
     * With no selection, an error is shown through the thread pool and the method returns.
     * Otherwise the column 0 value of every selected row is read by absolute row index and sent to
     * AVA.RECALC.TAX. A SessionException is only logged, and update runs afterwards in either
     * case, which shows its confirmation prompt again.
     */
    public void recalculateTax(){
        int row = table.getSelectedRow();

        if (row < 0) {
            Runnable r = new Runnable() {
                public void run() {
                    EclipseOptionPane.showErrorMessage("bad_selection4", AvalaraDifferencesQueue.this, "Invalid Selection.");
                }
            };
            ApplicationThreadPool.submit(r);
            return;
        }

        int[] rows = table.getSelectedRows();
        EDynArray oids = new EDynArray();
        for (int x = 0; x < rows.length; x++) {
            oids.append(1, table.getValueAtAbsolute(rows[x], 0));
        }

        EclipseSubroutine subr = new EclipseSubroutine("AVA.RECALC.TAX", 1);
        subr.setArg(0, oids);
        try {
            subr.call();
        } catch (SessionException e) {
            LOGGER.error("Error encountered callin AVA.RECALC.TAX.");
        }
        update();
    }

    protected boolean isSummary = false;
    /**
     * The order must match the additionalData array in updateTable: status, record ID, Synchro,
     * Gens. The Synchro key is the name the order ID tooltips read.
     */
    private String[] addlKeys = {RECORD_STATUS, RECORD_ID, SYNCRONIZED, GENS};

    /**
     * Portal records fetched by updateAvalaraInfo. itemFound deletes matched order IDs from it,
     * and buildFilterData sends it at position 8.
     */
    protected EDynArray avaRecs;
    private EclipseCheckBox taxDiff;
    private EclipseCheckBox missingRecords;
    private EclipseCheckBox otherDiff;
    private EclipseProgressDialog progressDialog;

    /**
     * Page size for updateAvalaraInfo, which is also the progress threshold.
     */
    private final int maxRecs = 1000;
    /**
     * Set only for the avaSearch run in update. It is sent at position 9 of the filter and at
     * position 5 of the phantom parameters.
     */
    private boolean avaCompare = false;
    /**
     * Gates updateTable and searchEnded. doGetData and update set it to true before starting
     * searches.
     */
    private boolean displayTable = false;
    private String scheduleOptions = "";

    protected static final String CLASS_NAME = AvalaraDifferencesQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    protected static final String RECORD_ID = "RecID";
    private static final String SYNCRONIZED = "Synchro";
    protected static final String RECORD_STATUS = "RecStat";
    private static final String GENS = "Gens";

    /**
     * One row color per status code, chosen in itemFound.
     */
    private static final Color NO_RECORD_AVA_STATUS_COLOR = new Color(215, 215, 255);
    private static final Color NO_RECORD_SOLAR_STATUS_COLOR = new Color(255, 231, 215);
    private static final Color OK_STATUS_COLOR = new Color(215, 255, 215);
    private static final Color DISCREPANCY_STATUS_COLOR = new Color(255, 215, 215);
    private static final Color OTHER_DISCR_STATUS_COLOR = new Color(255, 250, 215);
    private static final Color CANCELLED_DISCR_STATUS_COLOR = new Color(252, 186, 3);

    //==================================================================
    // AVALARA CONTROL FILE CONSTANTS
    private static final int AVALARA_COMPANY_CODES  = 9;
    //==================================================================

    //==================================================================
    // AVALARA GLOBAL ENABLE
    public static final int AVALARA_GLOBAL_ENABLE = 1;

    //==================================================================

    private EDynArray tempRecordStatusAddlData = new EDynArray();
    /**
     * These parallel buffers are filled by itemFound, keyed by filteredDataCount starting at 1,
     * and pushed by updateTable.
     */
    private EDynArray tempRecordIdAddlData = new EDynArray();
    private EDynArray tempSyncOrdAddlData = new EDynArray();
    private EDynArray tempFilteredData = new EDynArray();
    private EDynArray tempGensData = new EDynArray();
    private ArrayList<Color> tempRowColors = new ArrayList<Color>();
    /**
     * Time of the last table push in milliseconds since the epoch; 0 means no push since the last
     * reset.
     */
    private long lastUpdatedTime = 0;
    private static int filteredDataCount = 1;

    /**
     * Validation list for the company code field, built by filterCompanyCodes.
     */
    private EDynArray companyCodeBranches;
    /**
     * Earliest allowed start date, read from position 1 of the control record.
     */
    private Date initialDate;


}
