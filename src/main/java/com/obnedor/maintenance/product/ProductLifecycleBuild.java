/*
 * Configures and launches the product lifecycle build, keeping its settings and status in the
 * PRODUCT.LIFECYCLE.CONTROL record. On open, readRecord loads that record into the inputs or
 * applies defaults, then starts the progress bar watching the same record; reportFrameOpened locks
 * the screen if a build is running or if the user declines to overwrite a scheduled one. Starting
 * the report must pass runReportAllowed. preFileMenuAction then copies the inputs and table rows
 * into the record, and postFileMenuAction stamps its status. Progress events swap the bottom area
 * between a progress panel and a last-build panel and toggle view-only mode.
 */
package com.obnedor.maintenance.product;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.EPhantomProgressEvent;
import com.obnedor.EPhantomProgressListener;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class  ProductLifecycleBuild  extends AbstractReportPane implements EPhantomProgressListener
{
    /**
     * The queue ID and schedule are held for getSystemQueueID and getSchedule, which hand them to
     * the base report pane.
     */
    public ProductLifecycleBuild(String sqID, EDynArray sched)
    {
        systemQueueID = sqID;
        schedule = sched;
    }

    /**
     * Uses an empty queue ID and an empty schedule; getSchedule later fills in the title.
     */
    public ProductLifecycleBuild()
    {
        this("", new EDynArray());


    }

    @Override
    public void reportFrameOpened(EclipseFrameEvent evt) {
        // readRecord must run first: it loads plc_ctrl_rec, which the status check below reads,
        // and it starts the progress bar that isBuildRunning queries.
        readRecord();
        if (isBuildRunning(true)) {
            build_status.setText("Building");
            setViewOnly(true);
        } else {
            // Status "3" is written by postFileMenuAction when the schedule holds both entries
            // (1,2) and (1,3). The string-first equals keeps a missing attribute from throwing.
            if ("3".equals(plc_ctrl_rec.toString(1))) {
                int ignoreScheduled = EclipseOptionPane.showConfirmDialog("BuildScheduledPrompt", this,
                        "There is a build already scheduled. Any change will overwrite the current running "
                                + "configuration. Do you want to continue?", "Build already scheduled", EclipseOptionPane.YES_NO_OPTION);
                // Any answer but Yes, including closing the dialog, leaves the screen read-only,
                // so the scheduled configuration cannot be overwritten from this window.
                if (ignoreScheduled != EclipseOptionPane.YES_OPTION) {
                    setViewOnly(true);

                }
            }
        }

    }

    @Override
    protected void buildComponents()
    {
        // The table and display panel must exist before the layout below places plc_table's scroll
        // container and display_panel.
        createTable();
        createDisplayPanel();
        JPanel top_panel = new JPanel(new GridLayout(1, 2));
        top_panel.add(createInputPanel());
        top_panel.add(createEastPanel());


        JPanel middle_panel = new JPanel(new BorderLayout());
        middle_panel.add(plc_table.getScrollContainer(),BorderLayout.CENTER);
        middle_panel.add(display_panel,BorderLayout.SOUTH);
        middle_panel.setBorder(BorderFactory.createTitledBorder(""));


        setLayout(new BorderLayout());
        add(top_panel,BorderLayout.NORTH);
        add(middle_panel,BorderLayout.CENTER);
        add(createEclipseStatusBar(),BorderLayout.SOUTH);

    } // end buildComponents method

    protected JPanel createInputPanel() {
        EDynArray valid_types  = new EDynArray("Sales\u00fdDirects\u00fdWork Orders");
        EDynArray valid_ltypes = new EDynArray("Stock\u00fdDisplay\u00fdTagged");
        EDynArray valid_status = new EDynArray("Stock\u00fdNonStock\u00fdDiscontinued\u00fdReview");

        branch_input = new BranchInputField("branch_input", 10, true, false);
        // An empty branch is accepted, so checkRequired never stops the run for a missing branch.
        branch_input.setNullsAllowed(true);

        // build the select by combo and input field
        validations = new Validation[2];
        // The two validations follow the same order as the combo's choices: Buy Line first, then
        // Price Line.
        validations[0] = new Validation("S:VERF.BLNE.ID", "");
        validations[1] = new Validation("PRICE.LINE", "MCU");
        combo_input = new SelectionComboInput("Selectby", new EDynArray("Buy Line\u00fePrice Line"),
                "Select By", validations, true, new String[]{"Buy Lines", "Price Lines"});

        order_input = new InputField("order_type_input", new DataValidation(valid_types),
                -1, true, "Order Types", "");

        status_input = new InputField("status_input", new DataValidation(valid_status),
                -1, true, "Product Status", "");

        location_input = new InputField("product_location_input", new DataValidation(valid_ltypes),
                -1, true, "Product Location Qty Type", "");

        ELabel br_label = new ELabel("branch_label", "Branch/Terr/All");
        br_label.setDisplayedMnemonic('B');
        br_label.setLabelFor(branch_input);

        ELabel order_label = new ELabel("order_label", "Order Types");
        order_label.setDisplayedMnemonic('T');
        order_label.setLabelFor(order_input);

        ELabel status_label = new ELabel("status_label", "Product Status");
        status_label.setDisplayedMnemonic('S');
        status_label.setLabelFor(status_input);

        ELabel location_label = new ELabel("location_label", "Product Location Qty Type");
        location_label.setDisplayedMnemonic('Q');
        location_label.setLabelFor(location_input);

        branch_input.addInputChangeListener(this);
        order_input.addInputChangeListener(this);
        status_input.addInputChangeListener(this);
        location_input.addInputChangeListener(this);

        // Every editable control is registered here so that setViewOnly(true) locks it while a
        // build is running or a scheduled build is kept.
        addViewOnlyComponent(branch_input);
        addViewOnlyComponent(combo_input.getSelectionBox());
        addViewOnlyComponent(combo_input.getInputField());
        addViewOnlyComponent(order_input);
        addViewOnlyComponent(status_input);
        addViewOnlyComponent(location_input);


        InputPanel input_panel = new InputPanel();
        input_panel.add(br_label, branch_input);
        input_panel.add(combo_input.getSelectionBox(), combo_input.getInputField());
        input_panel.add(order_label, order_input);
        input_panel.add(status_label, status_input);
        input_panel.add(location_label, location_input);

        return input_panel;
    }

    protected JPanel createBranchDetailPanel() {
        // Individual starts selected, so bDetail always has a selection and preFileMenuAction can
        // read its action command without a null check.
        detail_ind_box = new EclipseRadioButton("x1", "Individual", true);
        detail_ind_box.setMnemonic('I');
        // The action commands "1" and "2" are what is stored in attribute 12; setDisplay maps "1"
        // or an empty value back to Individual and anything else to Collective.
        detail_ind_box.setActionCommand("1");
        detail_ind_box.setEnterToTabMap(true);

        detail_coll_box = new EclipseRadioButton("x2", "Collective");
        detail_coll_box.setMnemonic('v');
        detail_coll_box.setActionCommand("2");
        detail_coll_box.setEnterToTabMap(true);


        addViewOnlyComponent(detail_ind_box);
        addViewOnlyComponent(detail_coll_box);

        bDetail = new ButtonGroup();
        bDetail.add(detail_ind_box);
        bDetail.add(detail_coll_box);

        JPanel bp = new JPanel(new FlowLayout(FlowLayout.LEADING));
        bp.add(detail_ind_box);
        bp.add(detail_coll_box);
        bp.add(new ELabel(""));
        bp.setBorder(BorderFactory.createTitledBorder("Branch Detail Level"));


        return bp;
    }

    protected JPanel createEastPanel(){
        InputPanel east_panel = new InputPanel();
        east_panel.add(createExcludePanel());
        east_panel.add(createBranchDetailPanel());
        return east_panel;
    }

    protected EclipseStatusBar createEclipseStatusBar() {
        // build_status is created here, so createEclipseStatusBar must run before setDefaults,
        // setDisplay or reportFrameOpened set its text; buildComponents calls it during layout.
        build_status = new ELabel("build_lbl", "");
        Color fg = UIManager.getColor("EclipseLabelValueColor");
        build_status.setForeground(fg);
        EclipseStatusBar sbar = new EclipseStatusBar();
        sbar.add("Status : ", build_status, 14, 1.0);
        sbar.add("", getViewOnlyLabel(), 15, 1.0);
        return sbar;
    }

    protected void  createTable(){

        // These four method strings are the only values the Assignment Method column accepts, and
        // the editability verifier and checkRequired branch on them.
        EDynArray valid_methods = new EDynArray(NO_SALES + "\u00fd" + SALES_LESS_THAN + "\u00fd" + DAYS_SUPPLY + "\u00fd" + SURPLUS);
        EclipseTableColumn[] cols = new EclipseTableColumn[4];

        cols[SMETHOD_COLUMN]   = TableColumnFactory.createInputTableColumn
                ("Assignment Method", new DataValidation(valid_methods, new EDynArray()), 60, true, false, true,40);
        cols[SALES_COLUMN]    = TableColumnFactory.createNumberColumn
                ("Sales",4, 0, 0, true, 2);
        cols[DAYS_COLUMN]  = TableColumnFactory.createNumberColumn
                ("Days", 4, 0, 0, true, 2);
        cols[LIFECYCLE_COLUMN]  = TableColumnFactory.createInputTableColumn
                ("Lifecycle ID", new Validation("F:PRODUCT.LIFECYCLE", "MCU"), 12, true, false, true,10);

        plc_table = new EclipseTable(cols, true, false);
        plc_table.addTableInputChangeListener(this);
        plc_table.setEnterToTabMap();
        plc_table.setHelpID("plcTable");
        addViewOnlyComponent(plc_table);

        // The verifier allows edits based on the row's current method. SURPLUS locks both Sales
        // and Days. NO_SALES and DAYS_SUPPLY lock only Sales. SALES_LESS_THAN and any other value
        // leave all columns editable. Lifecycle ID is always editable.
        plc_table.setEditabilityVerifier(new EditabilityVerifier() {
            @Override
            public boolean verifyEditability(int row, int col) {
                // getIDValueAtAbsolute takes the raw row index, so the check follows the model row
                // rather than its display position.
                String selection_method = plc_table.getIDValueAtAbsolute(row,SMETHOD_COLUMN).toString();
                if (selection_method.equals(SURPLUS) && (col == DAYS_COLUMN || col == SALES_COLUMN)){
                    return false;
                } else if (col == SALES_COLUMN && (selection_method.equals(NO_SALES) ||
                        selection_method.equals(DAYS_SUPPLY) || selection_method.equals(SURPLUS))){
                    return false;
                }
                return true;
            }
        });
        
    }

    protected JPanel createDisplayPanel()
    {
        // Neither child panel is added here. The area stays empty until setDisplay shows the info
        // panel for status "2" or "3", or a STARTED progress event shows the progress panel.
        display_panel = new JPanel(new BorderLayout());
        createInfoPanel();
        createProgressPanel();
        return display_panel;
    } // end createDisplayPanel

    protected JPanel createInfoPanel()
    {
        info_panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc1 = new GridBagConstraints();
        gc1.anchor = GridBagConstraints.NORTHWEST;
        gc1.insets = new Insets(0, 0, 0, 0);
        gc1.gridheight = 1;
        gc1.gridwidth = 1;
        gc1.weightx = 1.0;
        gc1.gridx = 0;
        gc1.gridy = 0;
        // A read-only, non-opaque HTML pane that shows the row setDisplay builds (last run by,
        // date and time) on the panel's own background.
        tp = new javax.swing.JEditorPane();
        tp.setBackground(getBackground());
        tp.setOpaque(false);
        tp.setContentType("text/html");
        tp.setEditable(false);
        // HONOR_DISPLAY_PROPERTIES makes the HTML text use the component's font and colour instead
        // of the editor-kit defaults.
        tp.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        tp.setText("");
        info_panel.add(tp,gc1);
        info_panel.setBorder(BorderFactory.createTitledBorder("Completed Build Information"));
        return info_panel;
    }

    protected void createProgressPanel()
    {
        progress_panel = new JPanel(new BorderLayout());
        progress_panel.setBorder(BorderFactory.createTitledBorder(
                "Product Lifecycle Build Status"));
        JLabel progressLabel =
                new JLabel("Current build progress");
        Font f = progressLabel.getFont();
        // The XOR flips only the italic bit. A plain label font becomes italic, and an already
        // italic one would turn upright, while bold is left unchanged.
        progressLabel.setFont(f.deriveFont(f.getStyle() ^ Font.ITALIC));
        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.add(progressLabel,BorderLayout.CENTER);
        // This pane receives progressUpdated callbacks. progressBar is a final field set at
        // construction, so it already exists here.
        progressBar.addProgressListener(this);
        progress_panel.add(textPanel , BorderLayout.CENTER);
        progress_panel.add(progressBar , BorderLayout.SOUTH);
        // The name is how setDisplayToInfoPanel finds this panel among display_panel's children to
        // remove it.
        progress_panel.setName(PROGRESS_NAME);
    }

    protected JPanel createExcludePanel() {

        created_input = new NumberInput("created_inp");
        created_input.setPreferredWidth(10);
        received_input = new NumberInput("received_inp");
        received_input.setPreferredWidth(10);
        // 180 is the starting value for both exclusion windows; setDefaults resets it, and
        // setDisplay replaces it with attributes 13 and 14.
        created_input.setValue("180");
        received_input.setValue("180");

        addViewOnlyComponent(created_input);
        addViewOnlyComponent(received_input);
        JLabel crt = new JLabel("Created in the last");
        crt.setDisplayedMnemonic('C');
        crt.setLabelFor(created_input);

        JLabel rcv = new JLabel("Received in last");
        rcv.setDisplayedMnemonic('R');
        rcv.setLabelFor(received_input);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc .gridx = 0; gc.gridy = 0;
        panel.add(crt,gc);
        gc.gridx++;
        panel.add(Box.createHorizontalStrut(5),gc);
        panel.add(created_input,gc);
        gc.gridx++;
        panel.add(Box.createHorizontalStrut(5),gc);
        panel.add(new JLabel("days"),gc);
        gc.gridx = 0;
        gc.gridy++;
        panel.add(rcv,gc);
        gc.gridx++;
        panel.add(Box.createHorizontalStrut(5),gc);
        panel.add(received_input,gc);
        gc.gridx++;
        panel.add(Box.createHorizontalStrut(5),gc);
        panel.add(new JLabel("days"),gc);
        panel.setBorder(BorderFactory.createTitledBorder("Exclude Items"));
        return panel;
    }



    @Override
    protected EMenuItem[] addAdditionalFileMenuItems() {
        EMenuItem[] menu = new EMenuItem[1];
        // Its label equals DET_SCHED, which actionPerformed matches to open the detail schedule
        // dialog.
        detail_schedule_menu_item = new EMenuItem("Detail Schedule", KeyEvent.VK_D);
        detail_schedule_menu_item.addActionListener(this);
        addViewOnlyComponent(detail_schedule_menu_item);

        menu[0] = detail_schedule_menu_item;
        return menu;
    }

    @Override
    protected boolean runReportAllowed()
    {
        // The order matters. checkRequired runs first and shows its own error, and a failure
        // short-circuits, so the user sees at most one dialog before the running-build message.
        return checkRequired() && !isBuildRunning(true) && !view_only;
    }

    @Override
    public boolean hasPrintAbility() {
        return false;
    }


    @Override
    public boolean hasHoldAbility() {
        return false;
    }

    /**
     * When no record has been loaded, a new one is written with only status "0". Otherwise the
     * in-memory record is written as it stands.
     */
    private void updateControlRecord() {
        if (plc_ctrl_rec == null) {
            plc_ctrl_rec = new EDynArray();
            plc_ctrl_rec.set(1, "0");
        }
        Tools.writeRecord("CONTROL", "PRODUCT.LIFECYCLE.CONTROL", plc_ctrl_rec);
    }

    @Override
    protected String getReportTitle() {
        return "Product Lifecycle Build";
    }

    @Override
    protected String getPhantomRoutine() {
        // The result is a delimited list of three entries: two host routine names, then this
        // screen's ID.
        String routines = "PRD.PHR.LIFECYCLE.BUILD";
        routines += "\u00fd" + "PRD.DVR.LIFECYCLE.BUILD";
        routines += "\u00fd" + getScreenID();
        return routines;
    }

    @Override
    protected String getSchedule() {
        // The report title fills an empty first entry in place. Later calls find it set and return
        // the stored schedule unchanged.
        if (schedule.get(1, 1).equals("")) {
            schedule.set(1, 1, getReportTitle());
        }
        return schedule.toString();
    }

    @Override
    protected String getSystemQueueID() {
        return systemQueueID;
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {

    }

    /**
     * Only the Assignment Method column (index 0, SMETHOD_COLUMN) triggers a reset.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int col = evt.getColumn();
        int row = evt.getRow();

        // A new method clears Sales, Days and Lifecycle ID on that row, so values entered under
        // the old method cannot remain in cells the verifier now locks.
        if (col == 0) {
            plc_table.setValueAt("", row, SALES_COLUMN);
            plc_table.setValueAt("", row, DAYS_COLUMN);
            plc_table.setValueAt("", row, LIFECYCLE_COLUMN);
        }

    }


    @Override
    public void actionPerformed(ActionEvent evt) {


        String command = evt.getActionCommand();

        if (command.equals(DET_SCHED)) {
            // The dialog starts from the current detail_schedule. Whatever it holds when it closes
            // becomes the new value, which is saved to attribute 16 on the next BEGIN.
            ProductLifecycleBuildDetailSchedule dsm = new ProductLifecycleBuildDetailSchedule(detail_schedule);
            EclipseWindowController.showDialog(this, dsm, true);
            detail_schedule = dsm.getSchedule();
        }

    }

    @Override
    public void preFileMenuAction(AbstractReportPane.MenuAction action) {


        // Nothing is saved while a build is running; isBuildRunning(false) checks this without
        // showing a dialog. Attributes 5 to 16 are filled here, and status and run details are
        // left to other methods.
        if (action == MenuAction.BEGIN && !isBuildRunning(false)) {
            plc_ctrl_rec.set(5, branch_input.getID());
            plc_ctrl_rec.set(6, branch_input.getDisplayString());

            String line_type = combo_input.getCurrentSelectionValue();
            // Only a real Buy Line or Price Line choice is stored. The "Select By" placeholder
            // stores empty values in attributes 7 and 8.
            if (line_type.equals("Price Line") || line_type.equals("Buy Line")){
                plc_ctrl_rec.set(7, combo_input.getCurrentSelectionValue());
                plc_ctrl_rec.set(8, combo_input.getInputField().getID());
            }  else {
                plc_ctrl_rec.set(7, "");
                plc_ctrl_rec.set(8,"");
            }
            plc_ctrl_rec.set(9, order_input.getID());
            plc_ctrl_rec.set(10, status_input.getID());
            plc_ctrl_rec.set(11, location_input.getID());
            // Stores "1" for Individual or "2" for Collective.
            plc_ctrl_rec.set(12, bDetail.getSelection().getActionCommand());
            plc_ctrl_rec.set(13, created_input.getID());
            plc_ctrl_rec.set(14, received_input.getID());
            EDynArray table_data = new EDynArray();
            EDynArray tdata = plc_table.getData();
            // Rows are 1-based here. With row_cnt 3, rows 1 and 2 are copied, four columns each,
            // taking only the first subvalue of each cell.
            int row_cnt = Tools.dcount(tdata,'\u00fe');
            for (int i = 1; i < row_cnt; i++){
                table_data.set(i,1, tdata.get(i,1,1));
                table_data.set(i,2, tdata.get(i,2,1));
                table_data.set(i,3, tdata.get(i,3,1));
                table_data.set(i,4, tdata.get(i,4,1));
            }
            // The table and the detail schedule are each lowered into a single attribute;
            // setDisplay raises attributes 15 and 16 back into arrays.
            plc_ctrl_rec.set(15, Tools.lower(table_data));
            plc_ctrl_rec.set(16, detail_schedule.lower(1));
            updateControlRecord();
        }
    }

    @Override
    public void postFileMenuAction(AbstractReportPane.MenuAction action) {
        // Runs after the base pane handles BEGIN. Status "3" means scheduled, when both schedule
        // entries (1,2) and (1,3) are filled; otherwise status is "1". reportFrameOpened and
        // setDisplay read this value.
        if (action == MenuAction.BEGIN) {
            if (!report_options.getSchedule().toString(1,2).equals("") &&
                    !report_options.getSchedule().toString(1,3).equals("")) {
                plc_ctrl_rec.set(1, "3");
            } else {
                plc_ctrl_rec.set(1, "1");
            }
            updateControlRecord();
        }

    }

    protected boolean isBuildRunning(boolean display_message) {

        // Only the RUNNING host status counts as a running build, so any other status, such as
        // before the bar is started, returns false.
        if (progressBar.getHostStatus() != EPhantomProgressBar.Status.RUNNING) {
            return false;
        }

        if (display_message) {
            String message = "A build is already running and cannot be started a second time.";
            EclipseOptionPane.showMessageDialog("build_running", this,
                    message, getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
        }
        return true;

    }

    protected boolean checkRequired()
    {

        // ok becomes true only when at least one row is complete. A row with an empty or
        // unrecognised method neither passes nor fails, so a table of only blank rows ends in the
        // missing-method error.
        boolean ok = false;

        EDynArray tbl_data = plc_table.getData();
        int row_cnt = Tools.dcount(tbl_data, '\u00fe');
        // Uses the same row range as preFileMenuAction, so the rows validated are exactly the rows
        // that get saved.
        for (int i = 1; i < row_cnt; i++) {

            String selection_method = tbl_data.get(i, 1, 1).toString();

            if (selection_method.equals(SURPLUS)) {
                ok = true; //row specifies a selection method, but let's check other rows
            }
            else {
                String sales =  tbl_data.get(i, 2, 1).toString();
                String days = tbl_data.get(i, 3, 1).toString();
                if (selection_method.equals(NO_SALES) || selection_method.equals(DAYS_SUPPLY)) {
                    if (days.equals("")) {
                        String message = "Number of Days is required.";
                        EclipseOptionPane.showErrorMessage("days_required", this,
                                message, "Missing Number of Days.");
                        // Data rows are 1-based and table rows 0-based, so data row 2 selects
                        // table row 1.
                        plc_table.selectCellAt(i - 1, DAYS_COLUMN);
                        return false;
                    } else {
                        ok = true; // row is complete, but let's check other rows
                    }
                } else if (selection_method.equals(SALES_LESS_THAN)){
                    // When both values are missing, Sales is reported first. Days is reported only
                    // once Sales is present.
                    if (days.equals("") || (sales.equals(""))) {
                        if (sales.equals("")) {
                            String message = "Number of Sales is required.";
                            EclipseOptionPane.showErrorMessage("sales_required", this,
                                    message, "Missing Number of Sales.");
                            plc_table.selectCellAt(i - 1, SALES_COLUMN);
                            return false;
                        } else {
                            String message = "Number of Days is required.";
                            EclipseOptionPane.showErrorMessage("days_required", this,
                                    message, "Missing Number of Days.");
                            plc_table.selectCellAt(i - 1, DAYS_COLUMN);
                            return false;

                        }
                    } else {
                        ok = true; //row is complete, but let's check other rows
                    }
                }

            }

        }
        if (!ok) {
            String message = "A Product Lifecycle Assignment Method is required.";
            EclipseOptionPane.showErrorMessage("missing_selection_method", this,
                    message, "Missing Product Lifecycle Assignment Method");
            // With no complete row, focus goes to the first row's method cell.
            plc_table.selectCellAt(0, 0);
            return false;
        }

        return ok;
    }

    protected void readRecord() {
        getControlRecord();
        // An empty record means no settings have been saved yet, so the defaults fill the inputs.
        // Otherwise setDisplay restores attributes 1 to 16.
        if (plc_ctrl_rec.equals("")) setDefaults();
        else setDisplay();
        progressBar.setLookupID("PRODUCT.LIFECYCLE.CONTROL");
        // The bar watches the same control record by ID. readRecord runs again on COMPLETE, so the
        // bar is restarted each time a build finishes.
        progressBar.start();
    }

    protected void getControlRecord() {
        plc_ctrl_rec = Tools.readControlRecord("PRODUCT.LIFECYCLE.CONTROL");
    }

    protected void setDefaults() {
        order_input.setValue("Sales");
        combo_input.setSelectedValue("Select By", false, true);
        // Two of the allowed status values are preselected, in the same delimited form used by the
        // valid_status list.
        status_input.setValue("Stock\u00fdNonStock");
        location_input.setValue("Stock");
        created_input.setValue("180");
        received_input.setValue("180");
        build_status.setText("Not Run");
        branch_input.requestFocus();
        EDynArray det_sched = new EDynArray();
        // The default detail schedule has attributes 2 and 3 set. It reaches attribute 16 on the
        // first BEGIN.
        det_sched.set(2, "21600");
        det_sched.set(3, "64800");
        detail_schedule = det_sched;

    }

    protected void setDisplay() {
        String last_date = plc_ctrl_rec.toString(3);
        String last_time = plc_ctrl_rec.toString(4);
        // Empty stored values stay empty instead of being converted, so the HTML shows blanks and
        // the status test below can tell a never-run build.
        last_date = last_date.isEmpty() ? "" : ToolsDateTime.convertEclipseDate(last_date);
        last_time = last_time.isEmpty() ? "" : ToolsDateTime.convertEclipseTime(last_time);
        branch_input.setID(plc_ctrl_rec.toString(5));
        branch_input.setDisplayString(plc_ctrl_rec.toString(6));

        String line_type = plc_ctrl_rec.toString(7);
        if (line_type.equals("Price Line") || line_type.equals("Buy Line")){
            // Restores the saved line type. For the placeholder or an unknown value, the combo
            // falls back to "Select By" and attribute 8 is ignored.
            combo_input.setSelectedValue(plc_ctrl_rec.toString(7), true, false);
            combo_input.getInputField().setValue(plc_ctrl_rec.toString(8));
        }  else  {
            combo_input.setSelectedValue("Select By",false,true);
        }
        order_input.setValue( plc_ctrl_rec.toString(9));
        status_input.setValue( plc_ctrl_rec.toString(10));
        location_input.setValue( plc_ctrl_rec.toString(11));



        String detLevel = plc_ctrl_rec.toString(12);

        if (detLevel.equals("1") || detLevel.equals("")) {
            detail_ind_box.setSelected(true);
        } else {
            detail_coll_box.setSelected(true);
        }

        created_input.setValue(plc_ctrl_rec.toString(13));
        received_input.setValue(plc_ctrl_rec.toString(14));
        // Raising reverses the lower calls in preFileMenuAction, so the schedule and table come
        // back as the arrays they were before saving.
        EDynArray schedule = new EDynArray(plc_ctrl_rec.get(16).raise(1));
        detail_schedule = schedule;
        EDynArray table_data = (plc_ctrl_rec.get(15).raise(1));
        plc_table.setData(table_data);
        String message = "<html>";
        message += "<table width='800' align='left'>";
        message += "   <tr><td>";
        message += "      <table width='600' align='left' font color=black size=3>";
        message += "            <td width='20%'>Last Run By : <b>" +
                plc_ctrl_rec.toString(2) + "</b></td>";
        message += "<td width='20%'>Last Run Date : <b>" + last_date + "</b></td>";
        message += "            <td width='20%'>Last Run Time : <b>" + last_time + "</b></td>";
        message += "</font>";
        message += "      </table>";
        message += "   </td></tr>";
        message += " </table>";
        message += "</html>";
        tp.setText(message);


        String buildStatus = plc_ctrl_rec.toString(1);
        // For status "2" or "3", a record with no last run date is shown as Scheduled, and one
        // with a date as Completed. Any other status leaves build_status as it is.
        if (buildStatus.equals("2") || buildStatus.equals("3")) {
            if (last_date.equals("")) {
                build_status.setText("Scheduled");
            } else {
                build_status.setText("Completed");
            }
            // This places the info panel only when a status above is shown; otherwise the display
            // area keeps its current child.
            display_panel.add(info_panel, BorderLayout.CENTER);
            repaint();
        }
        branch_input.requestFocus();
    }


    @Override
    public void progressUpdated(EPhantomProgressEvent evt) {
        EPhantomProgressEvent.ProgressType progressType = evt.getProgressType();
        switch (progressType) {
            case STARTED:
                setDisplayToProgressBar();
                break;
            case COMPLETE:
                // On COMPLETE the screen is unlocked and the record re-read, so the info panel and
                // inputs show the finished build's values before the swap.
                setViewOnly(false);
                readRecord();
                setDisplayToInfoPanel();
                break;
            case TIMED_OUT:
                setViewOnly(false);
                // On TIMED_OUT the record is reset to status "0" rather than re-read, after the
                // user is warned.
                resetLookupHostDied();
                setDisplayToInfoPanel();
                break;
        }
    }

    private void setDisplayToInfoPanel() {
        // Removes the progress panel, found by its PROGRESS_NAME name, before the info panel takes
        // the CENTER slot.
        for (int ct = 0; ct<display_panel.getComponentCount();ct++) {
            Component comp = display_panel.getComponent(ct);
            if (comp instanceof JPanel) {
                String name = ((JPanel)comp).getName();
                if (name != null && name.equals(PROGRESS_NAME)) {
                    display_panel.remove(comp);
                }
            }
        }
        display_panel.add(info_panel, BorderLayout.CENTER);
        repaint();
    }

    private void setDisplayToProgressBar() {
        for (int ct = 0; ct<display_panel.getComponentCount();ct++) {
            Component comp = display_panel.getComponent(ct);
            if (comp instanceof JPanel) {
                String name = ((JPanel)comp).getName();
                if (name != null && name.equals(INFO_NAME)) {
                    display_panel.remove(comp);
                }
            }
        }
        display_panel.add(progress_panel, BorderLayout.CENTER);
        // The screen is locked for as long as the progress panel is shown. COMPLETE and TIMED_OUT
        // unlock it.
        setViewOnly(true);
        repaint();
    }

    protected void resetLookupHostDied() {
        EclipseOptionPane.showMessageDialog("host_routine_died", this,
                "The phantom routine on the host has stopped. Restart the phantom to build the file.",
                getTitle(), EclipseOptionPane.WARNING_MESSAGE);
        // Resetting status to "0" and clearing attribute 18, then writing the record, keeps the
        // next open from showing a scheduled or running build.
        plc_ctrl_rec.set(1, "0");
        plc_ctrl_rec.set(18, "");
        updateControlRecord();
    }

    protected boolean allow_cont = false ;
    /**
     * The control record that every load, save and status change goes through; attribute 1 holds
     * the build status ("0", "1", "2" or "3").
     */
    protected EDynArray plc_ctrl_rec;
    /**
     * Holds the detail schedule between the dialog in actionPerformed and its save into attribute
     * 16 on BEGIN.
     */
    protected EDynArray detail_schedule = new EDynArray();
    protected ELabel user_label;
    protected ELabel run_date_label;
    protected ELabel run_time_label;
    protected ELabel build_status;
    protected EMenuItem detail_schedule_menu_item;
    protected BranchInputField branch_input;
    protected InputField select_by_input;
    protected InputField variable_input;
    protected InputField order_input;
    protected InputField status_input;
    protected InputField location_input;
    protected InputField branch_detail_input;
    protected SelectionComboInput combo_input;
    protected NumberInput created_input;
    protected NumberInput received_input;
    protected JPanel display_panel;
    protected JPanel info_panel;
    protected JPanel progress_panel;
    protected EclipseTable plc_table;
    protected javax.swing.JEditorPane tp;

    /**
     * Because these are static, every instance of this pane shares them, and each
     * createBranchDetailPanel call replaces both.
     */
    protected static EclipseRadioButton detail_ind_box;
    protected static EclipseRadioButton detail_coll_box;
    protected ButtonGroup bDetail;

    protected String helpid = "ProductLifecycleBuild~";


    protected EDynArray file_codes;
    protected EDynArray sel_codes;

    protected ELabel variable_label;

    protected com.obnedor.inputs.Validation[] validations;
    protected ProductLifecycleBuildDetailSchedule detail_schedule_maint;
    protected String systemQueueID = "";
    protected EDynArray schedule = new EDynArray();
    /**
     * The bar reports progress back to this pane through progressUpdated. isBuildRunning reads its
     * host status.
     */
    protected final ProductLifecycleBuildProgressBar progressBar = new ProductLifecycleBuildProgressBar(this);
    protected static final String PROGRESS_NAME = "lifecyclebuild~progressPanel";
    protected static final String INFO_NAME = "lifecycleBuild~InfoPanel";
    /**
     * Column indexes into plc_table. They also set the order of the four cells saved per row in
     * attribute 15.
     */
    protected static final int SMETHOD_COLUMN = 0;
    protected static final int SALES_COLUMN = 1;
    protected static final int DAYS_COLUMN = 2;
    protected static final int LIFECYCLE_COLUMN = 3;
    protected static final String NO_SALES = "On Hand With No Sales In Last XX Days" ;
    protected static final String SALES_LESS_THAN = "On Hand With Sales Less Than XX In Last YY Days" ;
    protected static final String DAYS_SUPPLY = "Days Supply Greater Than XX";
    protected static final String SURPLUS = "On Hand Greater Than Surplus";
    protected static final String DET_SCHED = "Detail Schedule";


}
