/*
 * Maintains user-defined queue design records. A top panel holds the queue title and Universe
 * file, and a switcher holds four builder panes (columns, header fields, select, user options)
 * that all read from and write back into one shared QueueDesign. Loading a record fills the inputs
 * and hands the design to every builder. Saving, running, selecting or sorting first calls
 * updateQueueDesign, so each builder merges its table edits into the design. Choosing a Universe
 * file rebuilds cached dictionary lists and linked-file validation, which builders query back
 * through helpers such as getValidDictionaries, getSelectLink and getDictDefaults.
 */
package com.obnedor.userdefined.queues;

import com.obnedor.AbstractMaintenancePane;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.QueueDesign;
import com.obnedor.inputs.CustomValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The *Impl overrides are the record lifecycle hooks of AbstractMaintenancePane. Options menu
 * commands arrive as action command strings in actionPerformedImpl.
 */
public class QueueBuilder extends AbstractMaintenancePane {

    public QueueBuilder() {

        // Passes the title, the record type name, a blank QueueDesign and a Validation built from
        // "QUEUE.DESIGN,1" to the maintenance base. The remaining numeric and boolean arguments
        // are base-class settings.
        super(TITLE, "Queue", new QueueDesign(), new Validation("QUEUE.DESIGN,1", "MCU"), 35, true, true, false, true);

        // Read once here. It decides whether the Eclipse Maintenance menu exists and whether
        // Eclipse-only designs stay editable after loading.
        dev_account = Tools.isEclipseDevelopAccount();
    }


    // ========================================================================
    // EclipseFrame required methods
    // ========================================================================

    @Override
    public void initContent() {

        // A placeholder design. createNewRecordImpl, loadRecordImpl and resetScreenImpl each
        // replace it with a design built with this pane as its owner.
        queueDesign = new QueueDesign();

        // Must be set before any file is chosen, because setEditableColumn looks files up in this
        // list.
        restrictedFiles = Tools.getRestrictedUniverseFiles();

        // Loads and pads the prompt control record and finds the multivalue position key.
        // getDictCommon and getMultiDictCommon later hand this record to their prompt dialogs.
        initPromptControl();

        setColorOptions();

        // Must run before createTopPanel, which builds the Universe File validation from
        // universeFiles. If the subroutine fails, the list is empty rather than null.
        getUniverseFiles();

        // Built before the layout because the status bar goes in the south region below, and
        // setEclipseOnly and setEditableColumn write to its labels.
        createStatusBar();

        // Layout: record header and inputs on top, the builder switcher in the center, and the
        // status bar at the bottom.
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createSwitchable(), BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
    }

    @Override
    public void frameOpenedImpl(EclipseFrameEvent evt) {

        // Puts the cursor in the base pane's record ID field when the frame opens, so the user can
        // type an ID at once.
        recordIDField.requestFocus();
    }


    /**
     * Reads PROMPT.CONTROL and pads attributes 2 up to one below the attribute count, then records
     * the $MV.POS$ key through setMVKey, which scans the same attribute range.
     */
    public void initPromptControl() {

        promptControl = Tools.readControlRecord("PROMPT.CONTROL");
        int cnt = promptControl.dcount();
        for (int x=2; x < cnt; x++) {
            int vmCnt = promptControl.dcount(x);
            // Pads each attribute with empty values from just past its current value count up to
            // position 5. For example, an attribute with 3 values gets positions 4 and 5 set to "".
            // Later readers can then index value 5 without a bounds check.
            for (int y=vmCnt+1; y < 6; y++) {
                promptControl.set(x, y, "");
            }
        }

        //Set MV Prompt control key
        setMVKey();
    }

    /**
     * Loads per-row select-number colors from the saved ROW_COLORS screen setting. When nothing
     * was saved, it generates nine defaults.
     */
    private void setColorOptions() {
        colorOptions = new EDynArray(getScreenSetting("ROW_COLORS"));
        // An empty setting means no colors were saved yet, so defaults are built instead.
        if (colorOptions.equals("")) {
            colorOptions = new EDynArray();

            int light_gray = Color.lightGray.getRGB();
            // starting with light gray and going by 100 for each row
            for (int st=1; st<=9; st++) {
                // Colors are stored as decimal strings of the packed RGB int. Entry n is light
                // gray minus 100 times (n - 1), so entry 9 ends up 800 below light gray.
                colorOptions.set(1, st, ""+light_gray);
                light_gray -= 100;
            }
        }

        // Leaves colorOptions as a single attribute with one value per select number. This is the
        // shape QueueRowColorMaint reads and writes back.
        colorOptions = colorOptions.get(1);               // only using mv 1
    }
    
    /**
     * Returns the colors as last set by setColorOptions or by the color dialog.
     */
    public EDynArray getColorOptions() {
        return colorOptions;
    }

    /**
     * Builds the header area from the base header panel, the title and Universe file inputs, and
     * the Run Queue button. This pane listens to both inputs, so their changes reach
     * inputValueChangedImpl.
     */
    private JPanel createTopPanel() {

        titleField = new InputField("Title", null, 30, true);
        titleField.addInputChangeListener(this);
        addIDOnlyComponent(titleField);
        addViewOnlyComponent(titleField);


        // The validation string is "D:" followed by attribute 1 of universeFiles, the same form
        // setLinkedValidation uses for linked files. The field is registered as required with the
        // message shown.
        universeFileField = new InputField("uv_files", new Validation("D:"+universeFiles.toString(1), "MCU"), 25, true);
        addRequiredField(universeFileField, "Universe File must be specified!");
        universeFileField.addInputChangeListener(this);
        addIDOnlyComponent(universeFileField);
        addViewOnlyComponent(universeFileField);




        runButton = new EButton("RunQueue", "Run Queue", BUILD_ICON);
        runButton.setMnemonic('R');
        runButton.addActionListener(this);
        addIDOnlyComponent(runButton);

        selectButton = new EButton("Select", "Select", 'S', this);
        addIDOnlyComponent(selectButton);

		//*********** Format the panel for all the inputs
        JPanel mpanel = new InputPanel();
        mpanel.add("Queue Title", titleField);
        mpanel.add("Universe File", universeFileField);

        // The base header goes on top, the labelled inputs in the center, and the Run Queue button
        // on the east edge.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(getHeaderPanel(), BorderLayout.NORTH);
        panel.add(mpanel, BorderLayout.CENTER);
        panel.add(runButton, BorderLayout.EAST);

        return panel;
    }

    /**
     * Creates the four builder panes, each given this pane so they can call its helpers. They are
     * registered in the order columns, header fields, select, widget. requestFocus, the is*Tab
     * checks and setTabTableFocus all rely on that order as indexes 0 to 3.
     */
    private JPanel createSwitchable() {

        switcher = new SwitcherPanel("SETTING_LIST", this);
        switcher.setBorder(BorderFactory.createEtchedBorder());

        columnBuilder = new QueueBuilderColumn(this);
        fieldBuilder = new QueueBuilderField(this);
        selectBuilder = new QueueBuilderSelect(this);
        widgetBuilder = new QueueBuilderWidget(this);

        switcher.add("COLUMNS", "Column Display", 68, 68, "images/agt_Utilities.png", columnBuilder);
        switcher.add("FIELD", "Header Fields", 72, 72, "images/kedit.png", fieldBuilder);
        switcher.add("SELECT", "Select", 83, 83, "images/7days.png", selectBuilder);
        switcher.add("WIDGET", "User Options", 87, 87, "images/edit_user.png", widgetBuilder);

        return switcher;
    }

    /**
     * Maps each Tabs constant to the selector index used when the tabs were registered. Adding or
     * reordering tabs means keeping this method and the index checks below in step.
     */
    public void requestFocus(Tabs tab) {
        switch (tab) {
            case COLUMNS:
                switcher.getSelector().setSelectedIndex(0);
                break;
            case FIELD:
                switcher.getSelector().setSelectedIndex(1);
                break;
            case SELECT:
                switcher.getSelector().setSelectedIndex(2);
                break;
            case WIDGET:
                switcher.getSelector().setSelectedIndex(3);
                break;
        }
    }

    /**
     * True only while the column display tab, index 0, is selected. The next three methods do the
     * same for indexes 1 to 3.
     */
    public boolean isColumnTab() {
        if (switcher.getSelector().getSelectedIndex() == 0) {
            return true;
        }
        return false;
    }

    public boolean isFieldTab() {
        if (switcher.getSelector().getSelectedIndex() == 1) {
            return true;
        }
        return false;
    }

    public boolean isSelectTab() {
        if (switcher.getSelector().getSelectedIndex() == 2) {
            return true;
        }
        return false;
    }

    public boolean isWidgetTab() {
        if (switcher.getSelector().getSelectedIndex() == 3) {
            return true;
        }
        return false;
    }

    /**
     * Sends focus to the table of whichever builder is on screen. An index outside 0 to 3 does
     * nothing.
     */
    public void setTabTableFocus() {

        int sel = switcher.getSelector().getSelectedIndex();

        switch (sel) {
            case 0:     columnBuilder.setTableFocus();      break;
            case 1:     fieldBuilder.setTableFocus();       break;
            case 2:     selectBuilder.setTableFocus();      break;
            case 3:     widgetBuilder.setTableFocus();      break;
        }
    }

    /**
     * Splits the status width 15/70/15 between three cells: the Eclipse-only marker, the
     * not-editable file notice written by setEditableColumn, and the base status tracker label.
     */
    private void createStatusBar() {

        eclipseOnlyLabel = new ELabel("status", "");
        eclipseOnlyLabel.setForeground(Color.blue);
        eclipseOnlyLabel.setHorizontalAlignment(SwingConstants.CENTER);

        editableLabel = new ELabel("editable", "");
        editableLabel.setForeground(Color.blue);
        editableLabel.setHorizontalAlignment(SwingConstants.CENTER);


        statusBar = new EclipseStatusBar();
        statusBar.add(eclipseOnlyLabel, 0.15d);
        statusBar.add(editableLabel, 0.70d);
        statusBar.add(getStatusTracker().getStatusLabel(), 0.15d);
    }


    // ========================================================================
    // AbstractMaintenancePane required methods
    // ========================================================================

    @Override
    protected void createNewRecordImpl(String designID) {

        // Starts a fresh design under the new ID. queueID is the value Run Queue and the select
        // search pass on.
        queueDesign = new QueueDesign(this);
        queueDesign.createNew(designID);
        queueID = designID;

        titleField.requestFocus();
    }

    @Override
    protected boolean loadRecordImpl(String designID) {


        // Builds a new design object before reading. If the read fails, false is returned before
        // queueID or any input is touched.
        queueDesign = new QueueDesign(this);
        boolean recordExists = queueDesign.readRecord(designID);

        if (! recordExists) {
            return false;
        }
        queueID = designID;

        String title = queueDesign.getField(QueueDesign.QUEUE_TITLE).toString();
        titleField.setValue(title, title, false);

        String queueFile = queueDesign.getField(QueueDesign.QUEUE_FILE).toString();
        universeFileField.setValue(queueFile, queueFile, false);

        // An Eclipse-only design opens unlocked and view-only for anyone outside the development
        // account. The message points the user to Copy Queue.
        setEclipseOnly(queueDesign.getField(QueueDesign.ECLIPSE_ONLY).equals("1"));
        if (eclipseOnly && (! dev_account)) {
            setLockRecord(false);
            setViewOnly(true);
            showMessage("This Queue is an Eclipse-generated design and cannot be edited." +
                        "\u00fdYou can run the Queue or copy this design to a new record that" +
                        "\u00fdcan be edited by selecting \"Copy Queue\" in the File menu.");
        }

        // build this file's dictionaries as valid options
        buildDictionariesForFile(queueFile);
        // Dictionary caches, linked-file validation and the editable-column state for the file are
        // prepared before the builders receive the design.
        setLinkedValidation(queueFile);
        setEditableColumn(queueFile);

        // All four builders are given the same design instance.
        columnBuilder.setData(queueDesign);
        fieldBuilder.setData(queueDesign);
        selectBuilder.setData(queueDesign);
        widgetBuilder.setData(queueDesign);

        return true;
    }

    @Override
    protected EComponent getDefaultFocusComponent() {
        return titleField;
    }

    /**
     * Saves the current design first and stops if that fails or is cancelled. It then starts a new
     * record, puts the saved design's contents back under the current queueID, and clears
     * Eclipse-only. The copy is marked changed, so it stays unsaved until the user saves it.
     */
    @Override
    protected void copyRecord() {

        if (! saveRecord(false)) {       // the user cancelled or an error
            return;
        }

        // save the original queue design
        QueueDesign svDesign = queueDesign;

        if (createNewRecord(true)) {
            queueDesign = svDesign;

            queueDesign.setID(queueID);
            queueDesign.clearOldRec();
            // ECLIPSE_ONLY is blanked so the copy saves as editable, matching
            // setEclipseOnly(false) below.
            queueDesign.setField(QueueDesign.ECLIPSE_ONLY, "");

            setEclipseOnly(false);
            setViewOnly(false);

            markChanged();                  // Mark as changed -- unsaved
        }
    }

    @Override
    protected void copyRecordImpl() {

    }

    @Override
    protected void deleteRecordImpl() {
        queueDesign.deleteRecord();
    }

    /**
     * Pulls the latest inputs and builder tables into the design before writing, and passes the
     * caller's comment buffer through.
     */
    @Override
    protected void saveRecordImpl(StringBuffer comment) {

        updateQueueDesign();
        queueDesign.updateRecord(comment);

    }

    /**
     * Copies the title, file and Eclipse-only flag into the design, then lets each builder merge
     * its table into it. Each getData returns the design to keep, and that result feeds the next
     * builder. Run Queue, Select, Column Sort and Column Update From call this first, so they see
     * unsaved edits.
     */
    protected void updateQueueDesign() {

        queueDesign.setField(QueueDesign.QUEUE_TITLE, titleField.getID());
        queueDesign.setField(QueueDesign.QUEUE_FILE, universeFileField.getID());
        // Stored as "1" or empty, the same form loadRecordImpl compares against "1".
        queueDesign.setField(QueueDesign.ECLIPSE_ONLY, eclipseOnly ? "1" : "");

        queueDesign = columnBuilder.getData(queueDesign);
        queueDesign = selectBuilder.getData(queueDesign);
        queueDesign = fieldBuilder.getData(queueDesign);
        queueDesign = widgetBuilder.getData(queueDesign);
    }

    @Override
    protected void resetScreenImpl() {

        // Returns the screen to its no-record state: a blank design, empty inputs and builders,
        // editable columns, no Eclipse-only marker, empty linked-file validation and empty
        // dictionary caches.
        queueDesign = new QueueDesign(this);

        titleField.setValue("");
        universeFileField.setValue("");

        columnBuilder.clearDisplay();
        fieldBuilder.clearDisplay();
        selectBuilder.clearDisplay();
        widgetBuilder.clearDisplay();

        columnBuilder.setEditableColumn(true);
        editableLabel.setText("");
        setEclipseOnly(false);
        setLinkedValidation("");

        validDictFiles = new EDynArray();
        validDictionaries = new EDynArray();
    }

    // ========================================================================
    // ActionListener method
    // ========================================================================

    @Override
    public void actionPerformedImpl(ActionEvent evt) {

        // Dispatches on the action command text. The event source is only used for the Eclipse
        // Queue Only check box.
        Object source = evt.getSource();
        String command = evt.getActionCommand();

        if (command.equals("Run Queue")) {

            // The generator gets the design as it is on screen, unsaved edits included, so a queue
            // can run without saving first.
            updateQueueDesign();


            QueueGenerator qg = new QueueGenerator(queueID, queueDesign, true);
            EclipseWindowController.showDialog(this, qg, true);

        } else if (command.equals("Select")) {
            //******************SELECTING DATA
            selectOK = true;
            // selectOK is reset before the update because getDictCommon and getMultiDictCommon
            // clear it when the user cancels a prompt dialog. If either is called during the
            // update and cancelled, no search starts.
            updateQueueDesign();
            if (selectOK) {

                selectBuilder.clearCounts();
                selectBuilder.setTime("");

                EDynArray curDesign = new EDynArray(queueDesign.getRecord());


                // Request for QUEUE.SELECT.GENERATOR: attribute 1 is the queue ID, 2 is the design
                // record lowered one level, and 3 is "1". The search dialog reads the count back
                // from attribute 6, the time from 7 and any error from 8.
                selectInst = new EDynArray();
                selectInst.set(1, queueID);
                selectInst.set(2, curDesign.lower(1));
                selectInst.set(3, "1");


                // Any earlier search dialog is dropped and a new one is built for each run.
                searchDialog = null;
                System.gc();
                searchDialog = new QueueBuilderSearchItemDialog();
                searchDialog.startSearch();

            }

        } else if (command.equals("Column Link ID")) {

            String fileID = columnBuilder.getSelectedFile();
            // Link IDs apply only to a file other than the main Universe file. The header field
            // and select branches repeat this check, and getSelectLink checks again because
            // forceDisplay is true.
            if (fileID.isEmpty() || fileID.equals(universeFileField.getID())) {
                EclipseOptionPane.showErrorMessage("invalid_link1", this,
                                                   "First select a linked file on the Column Display table.");

            } else {
                String selLink = getSelectLink(fileID, true);
                columnBuilder.setSelectLink(selLink);
            }

        } else if (command.equals("Column Prompts")) {                   // choose select prompts

            columnBuilder.updateMultiDictCommon();

        } else if (command.equals("Column Dictionary Prompts")) {        // choose dict common prompts

            columnBuilder.updateDictCommon();

        } else if (command.equals("Column Custom Validation")) {         // custom validation

            columnBuilder.updateCustomValidation();

        } else if (command.equals("Column Sort")) {

            // The sort dialog works on the design as just refreshed from the builders. Its design
            // is adopted, and the record marked changed, only when it reports a change.
            updateQueueDesign();
            QueueBuilderSort qbs = new QueueBuilderSort(queueDesign);
            EclipseWindowController.showDialog(this, qbs, true);

            if (qbs.getChanged()) {
                queueDesign = qbs.getQueueDesign();
                getStatusTracker().markChanged();
            }

        } else if (command.startsWith("Column Update")) {             // Update From another record

            // startsWith matches the "Column Update From" menu item. The design is refreshed first
            // so the column builder sees current edits.
            updateQueueDesign();
            columnBuilder.columnUpdateFrom();

        } else if (command.equals("Header Field Link ID")) {

            String fileID = fieldBuilder.getSelectedFile();
            if (fileID.isEmpty() || fileID.equals(universeFileField.getID())) {
                EclipseOptionPane.showErrorMessage("invalid_link1", this,
                                                   "First select a linked file on the Header Fields table.");
            } else {
                String selLink = getSelectLink(fileID, true);
                fieldBuilder.setSelectLink(selLink);
            }

        } else if (command.equals("Header Field Prompts")) {

            fieldBuilder.updateMultiDictCommon();

        } else if (command.equals("Header Field Dictionary Prompts")) {

            fieldBuilder.updateDictCommon();

        } else if (command.equals("Header Field Custom Validation")) {

            fieldBuilder.updateCustomValidation();

        } else if (command.equals("Header Fields Per Row")) {
            // An empty stored value shows 5 as the starting suggestion, and the entry is limited
            // to two integer digits. A null or empty answer leaves the stored value alone.
            NumberInput max = new NumberInput("maxHeaderCols", 0, 0, true);
            max.setValue(queueDesign.getField(QueueDesign.OPTS_FIELD_MAX));

            if (max.getID().isEmpty()) {
                max.setValue("5");
            }

            max.setIntegerPlaces(2);
            EDynArray opt = EclipseOptionPane.showInputDialog("maxHeaderCols", this,
                                                              "Enter Maximum Header Fields Per Row", max);
            if (opt != null && ! opt.toString(1, 1, 1).isEmpty()) {
                queueDesign.setField(QueueDesign.OPTS_FIELD_MAX, opt);
                getStatusTracker().markChanged();
            }

        } else if (command.equals("Select Link ID")) {

            String fileID = selectBuilder.getSelectedFile();
            if (fileID.isEmpty() || fileID.equals(universeFileField.getID())) {
                EclipseOptionPane.showErrorMessage("invalid_link1", this,
                                                   "First select a linked file on the Select table.");
            } else {
                String selLink = getSelectLink(fileID, true);
                selectBuilder.setSelectLink(selLink);
            }

        } else if (command.equals("Select Prompts")) {                   // choose select prompts

            selectBuilder.updateDictCommon();

        } else if (command.equals("Eclipse Queue Only")) {               // set eclipse only

            // The check box state becomes the flag, which is written to the design on the next
            // updateQueueDesign.
            setEclipseOnly(((ECheckBoxMenuItem)source).isSelected());
            getStatusTracker().markChanged();

        } else if (command.equals("Select Number Colors")) {

            // The dialog returns "OK" only when a color cell changed. The colors are then saved as
            // the ROW_COLORS screen setting, which setColorOptions reads next time, and the select
            // table is recolored.
            QueueRowColorMaint dialog = new QueueRowColorMaint(colorOptions);
            String op = EclipseWindowController.showDialog(this, dialog, true);
            if (op.equals("OK")) {
                colorOptions = dialog.getData();
                setScreenSetting("ROW_COLORS", colorOptions.toString());
                selectBuilder.setTableColor();
            }
        }
    }

    /**
     * Handles Universe file changes. A new file is accepted only while the column, header field
     * and select builders hold no data; otherwise the old value is restored and focus returns to
     * the field. The method always returns true.
     */
    @Override
    public boolean inputValueChangedImpl(InputChangeEvent evt) {

        if (evt.getSource() == universeFileField) {

            if (columnBuilder.hasData() || fieldBuilder.hasData() || selectBuilder.hasData()) {

                EclipseOptionPane.showErrorMessage("invalid_file_change", this,
                                                   "First clear the Column Display, Header Fields, and Select settings.");
                universeFileField.setValue(evt.getOldID());
                universeFileField.requestFocus();

            } else {

                String file = evt.getNewID();

                // ENTITY requires a choice between CUSTOMER and VENDOR, which is stored in
                // CHILD_FILE. Any other file clears CHILD_FILE.
                if (file.equals("ENTITY")) {
                    EDynArray childFiles = new EDynArray("CUSTOMER\u00fdVENDOR");
                    MenuTableDialog menu = new MenuTableDialog(this, "Select Child File", childFiles, childFiles);
                    menu.showDialog();

                    //set a value for the Child_file attribute to indicate ENTITY file type
                    queueDesign.setField(QueueDesign.CHILD_FILE, menu.getSelectedID());
                } else {
                    queueDesign.setField(QueueDesign.CHILD_FILE, "");
                }

                // Same preparation as loadRecordImpl, plus pushing the file's dictionary
                // validation into three builders and focusing the visible builder's table.
                buildDictionariesForFile(file);
                setLinkedValidation(file);
                setEditableColumn(file);
                setDictValidation(file);

                setTabTableFocus();

            }
        }

        return true;
    }

    /**
     * Only the column, header field and select builders receive dictionary validation; the widget
     * builder does not.
     */
    public void setDictValidation(String file) {
        columnBuilder.setDictValidation(file);
        fieldBuilder.setDictValidation(file);
        selectBuilder.setDictValidation(file);
    }

    /**
     * Builds one Options menu, plus an Eclipse Maintenance menu only for the development account.
     * Each item label is one of the command strings handled in actionPerformedImpl, and each
     * Options item is registered as both a view-only and an ID-only component.
     */
    @Override
    public EMenu[] getExternalMenusAdditional() {

        // The array holds 1 or 2 menus, so menus[1] exists only when it is filled below.
        int cnt = 1;
        if (dev_account) {
            ++cnt;
        }
        EMenu[] menus = new EMenu[cnt];

        //******************COLUMN OPTION MENU
        menus[0] = new EMenu("Options", 'O', this, this);

        EMenuItem columnLinkMenu = menus[0].addItem("Column Link ID", KeyEvent.VK_I, KeyEvent.VK_I, this);
        addViewOnlyComponent(columnLinkMenu);
        addIDOnlyComponent(columnLinkMenu);

        EMenuItem columnPromptMenu = menus[0].addItem("Column Prompts", KeyEvent.VK_P, KeyEvent.VK_P, this);
        addViewOnlyComponent(columnPromptMenu);
        addIDOnlyComponent(columnPromptMenu);

        EMenuItem columnDictMenu = menus[0].addItem("Column Dictionary Prompts", KeyEvent.VK_U, KeyEvent.VK_U, this);
        addViewOnlyComponent(columnDictMenu);
        addIDOnlyComponent(columnDictMenu);

        EMenuItem columnValidMenu = menus[0].addItem("Column Custom Validation", KeyEvent.VK_Y, KeyEvent.VK_Y, this);
        addViewOnlyComponent(columnValidMenu);
        addIDOnlyComponent(columnValidMenu);

        EMenuItem columnSortMenu = menus[0].addItem("Column Sort", KeyEvent.VK_O, KeyEvent.VK_O, this);
        addViewOnlyComponent(columnSortMenu);
        addIDOnlyComponent(columnSortMenu);

        EMenuItem columnUpdateMenu = menus[0].addItem("Column Update From", KeyEvent.VK_R, KeyEvent.VK_R, this);
        addViewOnlyComponent(columnUpdateMenu);
        addIDOnlyComponent(columnUpdateMenu);


        //*****************FIELD OPTION MENU
        menus[0].addSeparator();

        EMenuItem headerLinkMenu = menus[0].addItem("Header Field Link ID", KeyEvent.VK_H, KeyEvent.VK_H, this);
        addViewOnlyComponent(headerLinkMenu);
        addIDOnlyComponent(headerLinkMenu);

        EMenuItem headerPromptMenu = menus[0].addItem("Header Field Prompts", KeyEvent.VK_F, KeyEvent.VK_F, this);
        addViewOnlyComponent(headerPromptMenu);
        addIDOnlyComponent(headerPromptMenu);

        EMenuItem headerDictMenu = menus[0].addItem("Header Field Dictionary Prompts", KeyEvent.VK_E, KeyEvent.VK_E, this);
        addViewOnlyComponent(headerDictMenu);
        addIDOnlyComponent(headerDictMenu);

        EMenuItem headerValidMenu = menus[0].addItem("Header Field Custom Validation", KeyEvent.VK_Z, KeyEvent.VK_Z, this);
        addViewOnlyComponent(headerValidMenu);
        addIDOnlyComponent(headerValidMenu);

        EMenuItem headerMenu = menus[0].addItem("Header Fields Per Row", KeyEvent.VK_W, KeyEvent.VK_W, this);
        addViewOnlyComponent(headerMenu);
        addIDOnlyComponent(headerMenu);


        //*****************SELECT OPTION MENU
        menus[0].addSeparator();

        EMenuItem selectLinkMenu = menus[0].addItem("Select Link ID", KeyEvent.VK_K, KeyEvent.VK_K, this);
        addViewOnlyComponent(selectLinkMenu);
        addIDOnlyComponent(selectLinkMenu);

        EMenuItem selectPromptMenu = menus[0].addItem("Select Prompts", KeyEvent.VK_T, KeyEvent.VK_T, this);
        addViewOnlyComponent(selectPromptMenu);
        addIDOnlyComponent(selectPromptMenu);

        EMenuItem colorMenu = menus[0].addItem("Select Number Colors", KeyEvent.VK_M, KeyEvent.VK_M, this);
        addViewOnlyComponent(colorMenu);
        addIDOnlyComponent(colorMenu);


        if (dev_account) {
            menus[1] = new EMenu("Eclipse Maintenance", 'M', this, this);
            // Kept in a field so setEclipseOnly can keep its checked state in sync. It stays null
            // outside the development account.
            eclipseOnlyMenu = menus[1].addCheckBoxItem("Eclipse Queue Only", KeyEvent.VK_Q, 0, true, true);
        }

        return menus;
    }

    /**
     * The one place that keeps the flag, the status label and the menu check box in agreement. The
     * null check covers accounts without the menu.
     */
    private void setEclipseOnly(boolean eclipse_only) {

        eclipseOnly = eclipse_only;
        if (eclipse_only) {
            eclipseOnlyLabel.setText("Eclipse Queue");
        } else {
            eclipseOnlyLabel.setText("");
        }

        if (eclipseOnlyMenu != null) {
            eclipseOnlyMenu.setSelected(eclipse_only);
        }
    }

    /**
     * Calls SOLAR.GET.UV.FILES and keeps its first argument as the file list, dropping entries
     * that start with & and QUEUE.DESIGN itself. Any exception shows an error, logs it and leaves
     * an empty list, so createTopPanel can still build its validation.
     */
    public void getUniverseFiles() {

        EclipseSubroutine subr = new EclipseSubroutine("SOLAR.GET.UV.FILES", 1);
        try {

            subr.call();
            universeFiles = new EDynArray(subr.getArg(0));

            // remove any files that begin with '&' and QUEUE.DESIGN
            int cnt = universeFiles.dcount(1);
            // Walks backward so that removing a value does not shift the values still to be
            // checked.
            for (int vm=cnt; vm >= 0; --vm) {
                if (universeFiles.get().toString(1, vm).startsWith("&") || universeFiles.get().toString(1, vm).equals("QUEUE.DESIGN")) {
                    universeFiles.remove(1, vm);
                }
            }

        } catch (Exception se) {
            String error_message = "Failed to complete call to subroutine SOLAR.GET.UV.FILES.";
            EclipseOptionPane.showErrorMessage("error_get_uv_files", this, error_message);
            LOGGER.error("Failed to complete call to retrieve Universe Files");

            universeFiles = new EDynArray();
        }
    }

    public String getFileName() {
        return universeFileField.getID();
    }

    /**
     * A file found in attribute 1 of restrictedFiles (locate returns a positive position) locks
     * the column builder's editable column and shows a notice in the status bar. Any other file
     * re-enables editing and clears the notice.
     */
    public void setEditableColumn(String file) {

        if (restrictedFiles.locate(file, 1) > 0) {
            columnBuilder.setEditableColumn(false);
            editableLabel.setText("Universe File "+file+" does not allow editing");
        } else {
            columnBuilder.setEditableColumn(true);
            editableLabel.setText("");
        }
    }

    /**
     * Reads FILE.DEFINE for the file and raises it one level. Value x of attribute 1 is then a
     * file ID, and value x of attribute 2 holds its dictionary IDs. From these it builds
     * linkedFiles, sorted by file, and linkedDicts at the same positions, each holding that file's
     * sorted, de-duplicated link IDs. The main file is always added with no IDs, and the list
     * becomes the D: validation string.
     */
    public void setLinkedValidation(String file) {

        if (file.isEmpty()) {
            linkedFileValidation.setValidationString("");
        } else {
            //Determine if any attributes are assoc. with a secondary file
            EDynArray rec = Tools.readRecord("FILE.DEFINE", file, 25);
            rec = rec.raise(1);

            EDynArray dictIDs = new EDynArray();
            linkedFiles = new EDynArray();
            linkedDicts = new EDynArray();

            int cnt = rec.dcount(1);
            for (int x=1; x <= cnt; x++) {

                String fileID = rec.get(1, x).toString().trim();
                if (! fileID.isEmpty()) {
                    // A file already in linkedFiles is skipped, so only the first row that adds it
                    // supplies its link IDs.
                    int pos = Tools.locate(fileID, linkedFiles, 1, 0, "AL");

                    //file not in list yet - add it
                    if (pos < 0) {
                        dictIDs.clearValue();
                        int dcnt = rec.get(2, x).dcount(1, 1);
                        for (int y=1; y <= dcnt; y++) {
                            String id = rec.get(2, x, y).toString();

                            // Empty IDs and IDs starting with $ or & are left out. Each kept ID is
                            // inserted once, at its sorted place.
                            if (! id.isEmpty() && ! id.startsWith("$") && ! id.startsWith("&")) {
                                int dPos = Tools.locate(id, dictIDs, 1, 0, "AL");
                                if(dPos < 0) {
                                    dPos = dPos * -1;
                                    dictIDs.insert(1, dPos, id);
                                }
                            }
                        }
                        // just get the dict ID
                        if (dictIDs.dcount(1) > 0) {
                            // A file with no usable IDs is not added, so a later row for it can
                            // still supply IDs. lower(2) packs the list down one level to fit in
                            // one value of linkedDicts, and getSelectLink reverses it with
                            // raise(2).
                            dictIDs = dictIDs.lower(2);
                            pos = pos * -1;
                            // A miss from locate returns the negated sorted insert position. Both
                            // lists insert at that same position, so they stay aligned.
                            linkedFiles.insert(1, pos, fileID);
                            linkedDicts.insert(1, pos, dictIDs);
                        }
                    }
                }
            }

            //make sure universe file is in the valid linked files
            int pos = Tools.locate(file, linkedFiles, 1, 0, "AL");
            if (pos < 0) {
                pos = pos * -1;
                linkedFiles.insert(1, pos, file);
                linkedDicts.insert(1, pos, "");
            }

            linkedFileValidation.setValidationString("D:"+linkedFiles);
        }
    }

    public Validation getLinkedFileValidation() {
        return linkedFileValidation;
    }

    /**
     * Resets the dictionary cache. Unless the screen is view-only, it fills slot 1 with the file's
     * dictionaries without indexes, keyed "D~file", and slot 2 with indexes included, keyed
     * "I~file". getValidDictionaries reads these slots and appends other files on demand.
     */
    private void buildDictionariesForFile(String file) {

        // build dictionary list for Column Prompt and Header Display prompts
        validDictFiles = new EDynArray();
        validDictionaries = new EDynArray();

        // In view-only mode the cache stays empty, and getValidDictionaries fetches each list on
        // its first request instead.
        if (isViewOnly()) {
            return;
        }

        // use boolean value 'true' to exclude indexes
        EDynArray validDicts = getDictionaries(file, "", true);
        validDictFiles.set(1, "D~"+file);
        validDictionaries.set(1, validDicts);

        // use boolean value 'false' to include indexes
        validDicts = getDictionaries(file, "", false);
        validDictFiles.set(2, "I~"+file);
        validDictionaries.set(2, validDicts);
    }

    /**
     * Calls SOLAR.GET.FILE.DICTS with the file in argument 0, the type in 2, the index flag in 3
     * and true in 4 and 5, then reads the list from argument 1. An empty file name skips the call,
     * and a SessionException is logged; both return an empty array.
     */
    private EDynArray getDictionaries(String file, String type, boolean excludeIndexes) {
        EDynArray dictionaries = new EDynArray();

        if (! file.isEmpty()) {
            try {
                EclipseSubroutine subr = new EclipseSubroutine("SOLAR.GET.FILE.DICTS", 6);
                subr.setArg(0, file);
                subr.setArg(2, type);
                subr.setArg(3, excludeIndexes);
                subr.setArg(4, true);               //use new dictionary routine - use D ptrs
                subr.setArg(5, true);               //includes Xref & queue use vdicts

                subr.call();
                dictionaries = new EDynArray(subr.getArg(1));

                //add "D:" to 1st entry to indicate which file
                if (dictionaries.dcount(1) > 0) {
                    // Example: a first value of NAME becomes D:NAME. Only value 1 of attribute 1
                    // is changed.
                    dictionaries.set(1, 1, "D:"+dictionaries.get(1, 1).toString());
                }

            } catch (SessionException se) {
                LOGGER.error("Failed to retrieve dictionaries for Universe File");
            }
        }

        return dictionaries;
    }

    /**
     * Returns the cached dictionary list for a file and type, fetching and appending it on a miss.
     * An empty file means the main Universe file. Type "D" picks the list without indexes, and any
     * other type the list with indexes. Example: with file empty, main file PRODUCT and type I,
     * the key is I~PRODUCT, which is slot 2 after buildDictionariesForFile. With no main file
     * chosen, the result is empty.
     */
    public EDynArray getValidDictionaries(String file, String type) {

        EDynArray validDicts = new EDynArray();

        //dictionaries not yet retrieved OR First dictionary should be file name to determine which type of dictionary is in the list
        if (! universeFileField.getID().isEmpty()) {

            if (file.isEmpty()) {
                file = universeFileField.getID();
            }

            String typeFile;
            boolean excludeIndexes;
            if (type.equals("D")) {
                typeFile = "D~"+file;
                excludeIndexes = true;
            } else  {
                typeFile = "I~"+file;
                excludeIndexes = false;
            }

            // A non-negative result counts as a hit and is used directly as the attribute number
            // in validDictionaries, so both arrays must keep the same attribute numbering.
            int pos = Tools.locate(typeFile, validDictFiles,1);

            //list retrieved previously - get from list
            if (pos > -1) {
                validDicts = validDictionaries.get(pos);
            } else {
                //not retrieved yet - get from proc
                validDicts = getDictionaries(file, "", excludeIndexes);
                // New entries go after the last attribute in both arrays, which keeps keys and
                // lists aligned.
                pos = validDictFiles.dcount() + 1;

                validDictFiles.set(pos, typeFile);
                validDictionaries.set(pos, validDicts);
            }
        }

        return validDicts;
    }

    /**
     * These three validations come from the current design, so they change whenever a record is
     * loaded, created or reset.
     */
    public Validation getOperationValidation() {
        return queueDesign.getOperationValidation();
    }

    public Validation getFieldValidation() {
        return queueDesign.getFieldValidation();
    }

    public Validation getConversionValidation() {
        return queueDesign.getConversionValidation();
    }

    /**
     * Reads the EDICT record keyed file~dictID and maps it into an array indexed by the DEFAULT_*
     * constants: label, attribute, prompts, allow-edit, multivalue update, warning prompt ID,
     * validation and conversions. Empty inputs or a missing record return an empty array.
     */
    public EDynArray getDictDefaults(String fileName, String dictID, String type) {
        EDynArray dictDefaults = new EDynArray();

        if (! fileName.isEmpty() && ! dictID.isEmpty()) {
            EDynArray edict = Tools.readRecord("EDICT", fileName + "~" + dictID);
            if (edict == null) {
                return dictDefaults;
            }

            // The label comes from attribute 3 and falls back to attribute 12 when that is empty.
            String label = edict.toString(3,1);
            if (label.isEmpty()) {
                label = edict.toString(12,1);
            }

            dictDefaults.set(DEFAULT_LABEL, label);

            dictDefaults.set(DEFAULT_ATTR, edict.toString(2, 1));

            //warning dictID prompt will be the same id as the field dict
            dictDefaults.set(DEFAULT_PROMPTS, edict.get(19).lower(1));

            //allow edit setting
            dictDefaults.set(DEFAULT_ALLOW_EDIT, edict.get(14));

            //allow MV updates
            if (edict.get(16, 1).toBoolean() && edict.toString(2, 2).isEmpty() && ! edict.get(32, 1).toBoolean()) {
                // Set only when attribute 16 is true, value 2 of attribute 2 is empty and
                // attribute 32 is false. Otherwise the slot stays empty.
                dictDefaults.set(DEFAULT_ALLOW_MV_UPD, "1");
            }

            //suggest warning dict ID prompts if prompts defined on dict
            if (! dictDefaults.get(DEFAULT_PROMPTS).toString().replace('\u00fc', ' ').trim().isEmpty()) {
                dictDefaults.set(DEFAULT_WARN_PROMPTS, dictID);
            }

            String econv = edict.toString(6);
            String pconv = edict.toString(21);
            // The display conversion prefers attribute 21 and falls back to attribute 7. econv,
            // from attribute 6, is used only for format codes 3 and 4.
            if (pconv.isEmpty()) {
                pconv = edict.toString(7);
            }
            String dictVal = edict.get(13).toString();
            if (dictVal.startsWith("D:")) {
                dictVal = dictVal.replace('\u00fd', ',');

            }
            // The format code is value 1 of attribute 4. It picks a branch only after the three
            // PRODUCT special cases fail.
            String formatCode = edict.get(4,1).toString();

            // The named PRODUCT dictionaries get fixed validation and conversion names regardless
            // of format code. For example, PRODUCT~BUY_LINE gets Buy Line validation and Buy Line
            // Description conversion.
            if (fileName.equals("PRODUCT") && dictID.equals("BUY_LINE")) {
                dictDefaults.set(DEFAULT_VALIDATION, "Buy Line");
                dictDefaults.set(DEFAULT_CONVERSION, "Buy Line Description");
                dictDefaults.set(DEFAULT_DICT_CONV, pconv);
            }

            else if (fileName.equals("PRODUCT") && dictID.equals("PRICE_LINE")) {
                dictDefaults.set(DEFAULT_VALIDATION, "Price Line");
                dictDefaults.set(DEFAULT_CONVERSION, "Price Line Description");
                dictDefaults.set(DEFAULT_DICT_CONV, pconv);
            }

            else if (fileName.equals("PRODUCT") && (dictID.equals("BR_ADV_FRCST_METHOD") || dictID.equals("BR_BEST_FIT"))) {
                dictDefaults.set(DEFAULT_VALIDATION, "Advanced Forecast Method");
                dictDefaults.set(DEFAULT_CONVERSION, "Advanced Forecast Method");
                dictDefaults.set(DEFAULT_DICT_CONV, "Advanced Forecast Method");
            }

            else if (formatCode.equals("1")) {
                // Codes 1 and 5 default the validation to Date or Time when the dictionary has
                // none, and set the matching conversion name.
                dictDefaults.set(DEFAULT_VALIDATION, dictVal.isEmpty() ? "Date" : dictVal);
                dictDefaults.set(DEFAULT_CONVERSION, "Date");
                dictDefaults.set(DEFAULT_DICT_CONV, pconv);
            }

            else if (formatCode.equals("2")) {
                dictDefaults.set(DEFAULT_VALIDATION, dictVal.isEmpty() ? "Numeric" : dictVal);
                dictDefaults.set(DEFAULT_VALIDATION, 1, "Numeric");
                dictDefaults.set(DEFAULT_DICT_CONV, pconv);
            }

            else if (formatCode.equals("3")) {
                // Codes 3 and 4 keep the dictionary's own validation and use the attribute 6
                // conversion, and they set no DEFAULT_CONVERSION.
                dictDefaults.set(DEFAULT_VALIDATION, dictVal);
                dictDefaults.set(DEFAULT_DICT_CONV, econv);
            }

            else if (formatCode.equals("4")) {
                dictDefaults.set(DEFAULT_VALIDATION, dictVal);
                dictDefaults.set(DEFAULT_DICT_CONV, econv);
            }

            else if (formatCode.equals("5")) {
                dictDefaults.set(DEFAULT_VALIDATION, dictVal.isEmpty() ? "Time" : dictVal);
                dictDefaults.set(DEFAULT_CONVERSION, "Time");
                dictDefaults.set(DEFAULT_DICT_CONV, pconv);
            }
            
            else {
                // Any other code keeps the dictionary validation and the display conversion.
                dictDefaults.set(DEFAULT_DICT_CONV, pconv);
                dictDefaults.set(DEFAULT_VALIDATION, dictVal);
            }
        }

        return dictDefaults;
    }

    /**
     * Lets callers that hold this pane flag unsaved edits through the base status tracker.
     */
    public void markChanged() {
        getStatusTracker().markChanged();
    }

    /**
     * Shows a free-text input preset with the current value. A null or empty answer returns the
     * value unchanged, and nothing is marked changed here.
     */
    public String getCustomConversion(String value) {

        EDynArray opt = EclipseOptionPane.showInputDialog("validation~custom", this,
                                                          "Enter Custom Conversion String",
                                                          new Validation("", ""),
                                                          value);
        if (opt != null && ! opt.toString(1, 1, 1).isEmpty()) {
            value = opt.toString(1, 1, 1);
        }

        return value;
    }

    /**
     * Opens the custom validation dialog, read-only when view_only is set. The record is marked
     * changed only when the returned string differs by equals.
     */
    public String getCustomValidation(String title, String validation) {

        String orig_validation = validation;
        CustomValidation dialog = new CustomValidation(title, validation, view_only);
        EclipseWindowController.showDialog(this, dialog, true);
        validation = dialog.getValidation();

        if (! orig_validation.equals(validation))  {      // only if changed
            markChanged();
        }

        return validation;
    }

    /**
     * Records a link ID for a sub file the first time it is seen. subFiles holds file IDs as
     * values of attribute 1, and subLinks holds each link at the matching attribute number.
     * getSelectLink runs without forcing the dialog, so a file with exactly one link ID gets it
     * without a prompt.
     */
    public void updateSubFileLink(String fileID) {

        int pos = Tools.locate(fileID, subFiles, 1, 0);
        if (pos > -1) {
            return;
        }

        pos = subFiles.dcount(1) + 1;
        subFiles.set(1, pos, fileID);
        String link = getSelectLink(fileID, false);
        subLinks.set(pos, link);
    }

    /**
     * Finds the link IDs stored for fileID and returns one. With several IDs, or with forceDisplay
     * and at least one, the user picks from a list preset to the first ID, and a non-empty answer
     * is returned. Otherwise it returns attribute 1 of the raised list as text, which is empty
     * when the file has no IDs. With forceDisplay, an empty or main file shows an error and
     * returns empty.
     */
    public String getSelectLink(String fileID, boolean forceDisplay) {

        if (forceDisplay && (fileID.isEmpty() || fileID.equals(universeFileField.getID()))) {

            EclipseOptionPane.showErrorMessage("invalid_link1", this,
                                               "First select a linked file.");
            return "";
        }

        EDynArray dictIDs = new EDynArray();

        // linkedFiles and linkedDicts share positions, as set by setLinkedValidation.
        int pos = Tools.locate(fileID, linkedFiles, 1, 0);
        if (pos > -1) {
            dictIDs = linkedDicts.get(1, pos);
        }

        //raise the stored link IDs back to one level
        dictIDs = dictIDs.raise(2);
        int dictCount = dictIDs.dcount(1);

        //More than one link IDs available for the file OR user wants to override the single link ID
        if (dictCount > 0 && (dictCount > 1 || forceDisplay ) ) {

            InputField selID = new InputField("selectLinkID",
                                              new DataValidation(new EDynArray(dictIDs)),
                                              15, true);

            selID.setValue(dictIDs.get(1, 1).toString());

            EDynArray opt = EclipseOptionPane.showInputDialog("selectLinkID", this,
                                                              "Select a Link ID for the file "+fileID,
                                                              selID);
            if (opt != null && ! opt.toString(1, 1, 1).isEmpty()) {
                return opt.toString(1, 1, 1);
            }
        }

        return dictIDs.get(1).toString();
    }

    /**
     * Collects every prompt key of 1 or more from the subvalues of value 1 in each attribute of
     * promptIDs into a de-duplicated keys list. If there are keys, the user edits dictCommon for
     * them in QueueSelectPrompts; if not, dictCommon is emptied. A cancelled dialog clears
     * selectOK. Null arguments are treated as empty.
     */
    public EDynArray getDictCommon(EDynArray promptIDs, EDynArray dictCommon, String title) {

        EDynArray keys = new EDynArray();
        if (promptIDs == null) {
            promptIDs = new EDynArray();
        }

        if (dictCommon == null) {
            dictCommon = new EDynArray();
        }

        //get list of control keys used
        int cnt = promptIDs.dcount();
        for (int x=1; x <= cnt; x++) {
            EDynArray rowIDs = promptIDs.get(x);

            int rCnt = rowIDs.dcount(1, 1);
            for (int y=1; y <= rCnt; y++) {
                // Example: subvalues 3, 0, 3, 1 add keys 3 and 1 once each, and 0 is skipped.
                int id = rowIDs.get(1, 1, y).toInt();

                if (id >= 1) {
                    int pos = Tools.locate(id, keys, 0, "AR");
                    if (pos < 0) {
                        pos = pos * -1;
                        keys.insert(pos, id);
                    }
                }
            }
        }

        //if keys are defined then show the prompts for the selection criteria
        if (keys.dcount() > 0) {

            // Copy of the incoming prompts taken before the dialog can edit dictCommon.
            EDynArray svDictCommon = new EDynArray(dictCommon);

            QueueSelectPrompts qsp = new QueueSelectPrompts(keys, dictCommon, promptControl, title, view_only);
            EclipseWindowController.showDialog(this, qsp, true);


            if (qsp.updateOK()) {
                dictCommon = qsp.getDictCommon();
                if (svDictCommon != dictCommon) {       // only if changed
                    markChanged();
                }
            } else {
                // Cancelling is reported to the Select action through selectOK, which then skips
                // the search.
                selectOK = false;
            }

            //no prompts defined
        } else {
            dictCommon.clearValue();
        }

        return dictCommon;
    }

    /**
     * Like getDictCommon, but it always opens the prompt dialog. It passes the prompt IDs as
     * given, plus dictIDs and a true flag, with no key filtering. dictCommon is never cleared
     * here.
     */
    public EDynArray getMultiDictCommon(EDynArray promptIDs, EDynArray dictCommon, EDynArray dictIDs, String title) {

        if (promptIDs == null) promptIDs = new EDynArray();
        if (dictCommon == null) dictCommon = new EDynArray();
        if (dictIDs == null) dictIDs = new EDynArray();

        EDynArray svDictCommon = new EDynArray(dictCommon);

        QueueSelectPrompts qsp = new QueueSelectPrompts(promptIDs, dictCommon, promptControl, title, dictIDs, true, view_only);
        EclipseWindowController.showDialog(this, qsp, true);

        if (qsp.updateOK()) {
           dictCommon = qsp.getDictCommon();
           if (svDictCommon != dictCommon) {       // only if changed
               markChanged();
           }
        } else {
            selectOK = false;
        }

        return dictCommon;
    }


    /**
     * Reads attribute 16 of the EDICT record file~dictID as a boolean, the same attribute
     * getDictDefaults checks. Blank names, a missing record or a conversion exception all give
     * false.
     */
    public boolean isDictMultiValued(String fileName, String dictID) {

        boolean isMV = false;
        if (! fileName.isEmpty() && ! dictID.isEmpty()) {

            EDynArray edict = Tools.readRecord("EDICT", fileName + "~" + dictID);
            if (edict != null) {
                try {
                    isMV = edict.toBoolean(16);
                } catch (Exception ex) {
                    isMV = false;
                }
            }
        }

        return isMV;
    }

    /**
     * Stores the first attribute, from 2 up to one below the count, whose value 2 is $MV.POS$. If
     * none matches, mvKey keeps its previous value, which starts at -1.
     */
    public void setMVKey() {

        int cnt = promptControl.dcount();
        for (int x=2; x < cnt; x++) {

            if (promptControl.get(x, 2).toString().equals("$MV.POS$")) {
                mvKey = x;
                break;
            }
        }
    }

    public int getMVKey() {
        return mvKey;
    }

    /**
     * Removes the first COLUMN_SORT value whose first subvalue equals id and writes the field
     * back; no match leaves the design untouched. The break also stops the loop before it reads
     * positions shifted by the removal.
     */
    public void removeSortID(String id) {

        EDynArray sorts = queueDesign.getField(QueueDesign.COLUMN_SORT);

        int cnt = sorts.dcount(1);
        for (int pos=1; pos <= cnt; pos++) {
            if (sorts.toString(1, pos, 1).equals(id)) {
                sorts.remove(1, pos);
                queueDesign.setField(QueueDesign.COLUMN_SORT, sorts);
                break;
            }
        }
    }

    public void displayError(String msg) {
        EclipseOptionPane.showErrorMessage("error_message", this, msg);
    }

    /**
     * Returns the pane shown in the switcher, or null before createSwitchable has run. The search
     * dialog uses it as its parent and for its error messages.
     */
    protected final ContentPane getContentPane() {
        return switcher == null ? null : switcher.getContentPane();
    }

    // ========================================================================
    // Dialogs
    // ========================================================================

    public class QueueRowColorMaint extends ContentPane {

        /**
         * Dialog for editing select-number colors. getData returns the edited colors, and
         * getReturnValue gives "OK" only when OK is pressed after a color cell changed, otherwise
         * "CANCEL".
         */
        public QueueRowColorMaint(EDynArray colorOptions) {
            data = colorOptions;
        }

        @Override
        public void initContent() {

            // Column 0 shows the select number and column 1 a color chooser. Only edits in column
            // 1 set changed.
            EclipseTableColumn[] cols = new EclipseTableColumn[2];
            cols[0] = TableColumnFactory.createNumberColumn("Select Number", 0, 0, false, true, false, false, 16);
            cols[1] = TableColumnFactory.createColorChooserColumn("Color", true, 20);
            table = new EclipseTable(cols, false, false);

            table.addTableInputChangeListener(new TableInputChangeListener() {
                public void inputValueChanged(TableInputChangeEvent e) {
                    int col = e.getColumn();
                    if (col == 1) {
                        changed = true;
                    }
                }
            });

            //strip to mv 1 (should only have 1)
            data = data.get(1);

            //add col to hold the number - needed for logic
            int ct = data.dcount(1);

            // Each row holds its select number in the first cell and the color in the second.
            // Empty color values produce no row, so nine stored colors give rows numbered 1 to 9.
            EDynArray tableData = new EDynArray();
            for (int i = 1; i <= ct; i++) {
                if (! data.equals(1, i, "")) {
                    tableData.set(i, 1, ""+i);
                    tableData.set(i, 2, data.toString(1, i));
                }
            }
            table.setData(tableData);

            JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5,5));
            p.add(new EButton("", "OK", 'O', this) );
            p.add(new EButton("", "Cancel", 'C', this) );

            setLayout(new BorderLayout());
            add(table.getScrollContainer(), BorderLayout.CENTER);
            add(p, BorderLayout.SOUTH);
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            if ( e.getActionCommand().equals("OK") ){

                // Writes each row's color back into value x+1 of attribute 1, so row order maps to
                // select number.
                for (int x = 0; x < table.getRowCount(); x++ ) {
                    //no need to store col # - strip it off so, the first dynarray has the data.
                    data.set(1, x+1, table.getIDValueAt(x, 1));
                }

                // Pressing OK without any color edit still returns CANCEL, so the caller skips
                // saving.
                if (changed) ret_val = "OK";
                closeWindow();

            } else if ( e.getActionCommand().equals("Cancel") ){
                closeWindow();
            }
        }

        @Override
        public boolean windowCloseAllowed() {
            return true;
        }

        @Override
        public String getTitle() {
            return "Queue Select Number Color Maintenance";
        }

        @Override
        public String getReturnValue() {
            return ret_val;
        }

        public EDynArray getData() {
            return data;
        }

        private EclipseTable table;
        private EDynArray data;
        private boolean changed = false;
        private String ret_val = "CANCEL";
    }

    // ========================================================================
    // SearchItemDialog to display/update count of selected items
    // ========================================================================

    protected class QueueBuilderSearchItemDialog extends SearchItemDialog {
        /**
         * Progress dialog for the select run, parented to the switcher's visible pane.
         */
        public QueueBuilderSearchItemDialog() {
            super(QueueBuilder.this.getContentPane(), null, null, 500);
        }

        /**
         * A close attempt does not close the window. It sets cancelSrch, and the listener answers
         * CANCEL on the next progress message.
         */
        @Override
        public boolean windowCloseAllowed() {
            cancelSrch = true;
            return false;
        }

        /**
         * Starts the base search with five empty criteria, then changes the title.
         */
        public void startSearch() {
            super.startSearch("", "", "", "", "");
            setTitle("Selecting Items...");
        }

        /**
         * Runs the select and, whatever happens, closes the dialog if its parent frame is still
         * visible.
         */
        @Override
        public void search() {
            try {
                searchImpl();
            } finally {
                if ( (getParentFrame() != null) && (getParentFrame().getActualContainer().isVisible()) ) {
                    closeWindow(false);
                }
            }
        }

        /**
         * Calls QUEUE.SELECT.GENERATOR with selectInst as argument 1 and a listener for progress.
         * It then replaces selectInst with the returned argument and passes the count (attribute
         * 6) and time (attribute 7) to the select builder. A non-empty attribute 8 is shown as an
         * error. Exceptions are printed, and performingSearch is cleared in every case.
         */
        private void searchImpl() {

            if (select_string != null) {
                setStatusLabel(select_string);
            } else {
                setStatusLabel("Selecting...");
            }

            try {
                EclipseSubroutine subr = new EclipseSubroutine("QUEUE.SELECT.GENERATOR", 2);

                SubroutineListener listener = new SubroutineListener();
                subr.setUvSubroutineListener(listener);
                subr.setParentPane(this);

                subr.setArg(1, QueueBuilder.this.selectInst);

                subr.call();

                if (search_string == null) {
                    setStatusLabel("Selecting...");
                } else {
                    setStatusLabel(search_string);
                }

                closeWindow(false);

                QueueBuilder.this.selectInst = new EDynArray(subr.getArg(1));

                QueueBuilder.this.selectBuilder.setCount(QueueBuilder.this.selectInst.get(6));
                QueueBuilder.this.selectBuilder.setTime(QueueBuilder.this.selectInst.toString(7));

                //Any error message returned
                String errorMsg = QueueBuilder.this.selectInst.toString(8);
                if (! errorMsg.isEmpty()) {
                    EclipseOptionPane.showErrorMessage("error_message", QueueBuilder.this.getContentPane(), errorMsg);
                }

            } catch ( Exception e ) {
                e.printStackTrace();
            } finally {
                performingSearch = false;
            }
        }

        @Override
        public String getTitle() {
            return "Selecting Items";
        }

        @Override
        public void initContent() {
            super.initContent();
            status_bar.setString("Selecting ...");
        }

        /**
         * cancelSrch is set by a close attempt. firstPass makes the listener show the buttons and
         * take focus only on the first message.
         */
        private boolean cancelSrch = false;
        private boolean firstPass = true;

        private class SubroutineListener implements UvSubroutineListener {

            /**
             * Receives each progress message. Returning "CANCEL" ends the run and "GO_ON"
             * continues it, so a close attempt or stop_search takes effect at the next message.
             */
            public String onMessage(String message) {

                if (firstPass) {
                    firstPass = false;
                    setButtonVisibility(true);
                    requestFocus();
                }

                setStatusLabel(message);

                // if canceled or overridden, end the search now...
                if (cancelSrch || stop_search) {
                    setStatusLabel("Ending search now...");
                    return "CANCEL";
                }

                // else, go on with the search...
                return "GO_ON";
            }
        }
    }

    // ========================================================================
    // Member Variables
    // ========================================================================

    private boolean eclipseOnly = false;
    private boolean dev_account = false;
    /**
     * Cleared by the prompt helpers when the user cancels. The Select action resets it to true
     * before each run.
     */
    private boolean selectOK = true;

    /**
     * Attribute number of the $MV.POS$ entry in promptControl, or -1 until setMVKey finds one.
     */
    public int mvKey = -1;

    // list of universe files
    private EDynArray universeFiles;

    // list of files we cannot edit the columns
    public EDynArray restrictedFiles;

    // list of dictionary ids in a universe file - used for column prompts and warning messages
    public EDynArray validDictFiles;
    /**
     * Parallel to validDictFiles: attribute n here holds the list whose key is attribute n there.
     */
    public EDynArray validDictionaries;

    // prompt control values - read from control record PROMPT.CONTROL
    public EDynArray promptControl;

    /**
     * A single attribute of packed RGB ints as decimal strings, one value per select number.
     */
    private EDynArray colorOptions;

    /**
     * Sorted file IDs from setLinkedValidation. linkedDicts holds each file's lowered link IDs at
     * the same value position.
     */
    private EDynArray linkedFiles;
    private EDynArray linkedDicts;
    /**
     * File IDs seen by updateSubFileLink. subLinks stores each file's link ID at the matching
     * position.
     */
    private EDynArray subFiles = new EDynArray();
    private EDynArray subLinks = new EDynArray();

    private QueueDesign queueDesign;
    /**
     * ID of the current record, set on create and load. Run Queue and Select pass it on.
     */
    private String queueID;

    private SwitcherPanel switcher;
    private QueueBuilderColumn columnBuilder;
    private QueueBuilderSelect selectBuilder;
    private QueueBuilderField fieldBuilder;
    private QueueBuilderWidget widgetBuilder;

    protected EButton runButton;
    protected EButton selectButton;

    protected InputField titleField;
    public InputField universeFileField;

    private EclipseStatusBar statusBar;

    private ECheckBoxMenuItem eclipseOnlyMenu;
    private ELabel eclipseOnlyLabel;
    private ELabel editableLabel;

    private QueueBuilderSearchItemDialog searchDialog;

    /**
     * Request array sent to QUEUE.SELECT.GENERATOR and replaced by its reply after each run.
     */
    public EDynArray selectInst;


    /**
     * Its validation string is set by setLinkedValidation to the D: list of linked files, or to
     * empty.
     */
    public Validation linkedFileValidation = new Validation("", "MCU");
    public Validation dictValidation = new Validation();
	
    /**
     * The order matches the switcher tab indexes 0 to 3 used by requestFocus.
     */
    public enum Tabs { COLUMNS, FIELD, SELECT, WIDGET }

    /**
     * Attribute positions in the array built by getDictDefaults.
     */
    public final static int DEFAULT_LABEL = 1;
    public final static int DEFAULT_ATTR = 2;
    public final static int DEFAULT_DICT_CONV = 3;
    public final static int DEFAULT_CONVERSION = 4;
    public final static int DEFAULT_VALIDATION = 5;
    public final static int DEFAULT_PROMPTS = 6;
    public final static int DEFAULT_WARN_PROMPTS = 7;
    public final static int DEFAULT_ALLOW_EDIT = 8;
    public final static int DEFAULT_ALLOW_MV_UPD = 9;

    public static ImageIcon BUILD_ICON = ImageLoader.getImageIcon("agt_login.png");

    private static final String TITLE = "User Defined Queue Maintenance";

    private static final Logger LOGGER = Logger.getLogger(QueueBuilder.class);
}
