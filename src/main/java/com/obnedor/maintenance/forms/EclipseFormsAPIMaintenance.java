/*
 * Swing maintenance screen that edits one API record, chosen by the ID typed at the top, through
 * calls to the host subroutine JAVA.FORMS.API.MAINT with 12 arguments. Argument 0 holds the action
 * (GET, CHECK, UPDATE, NEW or DELETE) and argument 1 the record ID. Every call reads a result code
 * from argument 10 and any host error text from argument 11. Entering an ID first runs the save
 * path for the record being left, then a GET fills the two field panels and four tables.
 * currentAPI names the loaded record; clearFields resets it to "" and switches the screen back to
 * ID-only mode.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * The class uses ContentPane's ID-only mode, required-field checks and clearAllFields, and it
 * listens to its own inputs, button and menu items.
 */
public class EclipseFormsAPIMaintenance extends ContentPane {
    /**
     * A one-element array holding the File menu, handed to the surrounding window through
     * getExternalMenus.
     */
    private EMenu[] menus;
    private EMenuItem nextMenuItem;
    private EMenuItem saveMenuItem;
    private EMenuItem deleteMenuItem;
    private EMenuItem logMenuItem;

    // global content pane components
    private EButton apiNewButton;
    /**
     * The key field. A change to it drives the save-then-load sequence in inputValueChanged; it is
     * not registered as ID-only, unlike the record fields.
     */
    private InputField apiID;

    private InputField apiBaseRoutine;
    private InputField apiParameterList;
    private InputField apiDepth;
    private InputField apiParentXMLTag;
    private InputField apiBaseFile;
    /**
     * When selected, the data elements table is cleared and disabled, and doLoadData clears the
     * table instead of filling it from argument 3.
     */
    private EclipseCheckBox useAllData;
    private EclipseTable apiDataTable;
    private EclipseTable apiForeignKeysTable;
    /**
     * Kept as a field so setDataTableValidation can replace the editor of column 0 after the base
     * file changes.
     */
    private EclipseTableColumn[] apiXMLDataColumns;
    private TextAreaInput confXMLLocation;
    private InputField confXMLFileName;
    private InputField confXMLRootTag;
    private EclipseTable preProcessRoutineTable;
    private EclipseTable postProcessRoutineTable;

    public EclipseFormsAPIMaintenance() {
        super("Eclipse Forms Branch Maintenance");
    }

    /**
     * The panels must exist before setIDOnly(true), because the override reads useAllData, which
     * getDataTablePanel creates; with a null field that call would fail.
     */
    public void initContent() {
        createMenus();

        setLayout(new BorderLayout());
        add(createIDPanel(), BorderLayout.NORTH);
        add(createMainWindowPanel(), BorderLayout.CENTER);

        setIDOnly(true);
    }

    protected JPanel createIDPanel() {
        JPanel apiInput = new JPanel(new BorderLayout(5, 5));
        // The change listener sends edits of this field to inputValueChanged, which loads the
        // record for the new ID.
        apiID = new InputField("api_id", new Validation("F:XML.API", "MCU"), 30, true);
        apiID.addInputChangeListener(this);
        apiID.setAsInitialIDField(true);
        apiNewButton = new EButton("api_new", "New API");
        apiNewButton.addActionListener(this);

        apiInput.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        apiInput.add(Tools.createLabel("API", 'a', apiID), BorderLayout.WEST);
        apiInput.add(apiID, BorderLayout.CENTER);
        apiInput.add(apiNewButton, BorderLayout.EAST);
        apiInput.add(new JSeparator(), BorderLayout.SOUTH);

        return apiInput;
    }

    protected JPanel createMainWindowPanel() {
    	
        // North holds the fields and the data table, centre the foreign keys and south the pre-
        // and post-process routine tables.
        JPanel mainPanel = new JPanel(new BorderLayout());
       mainPanel.add(getNorthPanel(), BorderLayout.NORTH);
        mainPanel.add(getForeignKeyTablePanel(), BorderLayout.CENTER);
        mainPanel.add(getRoutineTablesPanel(), BorderLayout.SOUTH);
        return mainPanel;
    }
 
    protected JPanel getNorthPanel() {
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(getFieldPanel(), BorderLayout.CENTER);
        northPanel.add(getDataTablePanel(), BorderLayout.EAST);
        return northPanel;
    }

    protected JPanel getFieldPanel() {
        JPanel fieldPanel = new JPanel(new BorderLayout());
        fieldPanel.add(getAPIFieldsPanel(), BorderLayout.NORTH);
        fieldPanel.add(getConfLabelsPanel(), BorderLayout.SOUTH);
        return fieldPanel;
    }
    
    /**
     * Every field built here is both required, so checkRequiredFields blocks a save while one is
     * empty, and ID-only. The base file also gets a listener, so a new base file rebuilds the
     * data-element column's validation.
     */
    protected JPanel getAPIFieldsPanel() {
       
        apiBaseRoutine = new InputField("api_base", new Validation("S:VERF.PGM.NAME", "MCU"), 50, false);
        apiParameterList = new InputField("api_parameters", null, 50, false);
        apiDepth = new NumberInput("api_depth", 2, 0,0,false, null, null);
        apiParentXMLTag = new InputField("api_parent", null, 50, false);
        apiBaseFile = new InputField("api_basefile", new Validation("F:ECLIPSE.FORMS.FILES", "MCU"), 50, false);

        apiBaseRoutine.setPreferredWidth(35);
        apiBaseFile.addInputChangeListener(this);

        addRequiredField(apiBaseRoutine, "Base Routine must be specified");
        addRequiredField(apiParameterList, "Parameter List must be specified");
        addRequiredField(apiDepth, "Depth must be specified");
        addRequiredField(apiParentXMLTag, "Parent XML Tag must be specified");
        addRequiredField(apiBaseFile, "Base File must be specified");

        addIDOnlyComponent(apiBaseRoutine);
        addIDOnlyComponent(apiParameterList);
        addIDOnlyComponent(apiDepth);
        addIDOnlyComponent(apiParentXMLTag);
        addIDOnlyComponent(apiBaseFile);

        InputPanel apiFieldPanel = new InputPanel();
        apiFieldPanel.setBorder(BorderFactory.createTitledBorder("API Fields"));
        apiFieldPanel.add("Base Routine", apiBaseRoutine);
        apiFieldPanel.add("Parameters", apiParameterList);
        apiFieldPanel.add("Depth", apiDepth);
        apiFieldPanel.add("Parent XML Tag", apiParentXMLTag);
        apiFieldPanel.add("Base File", apiBaseFile);

        return apiFieldPanel;
    }
    
    protected JPanel getConfLabelsPanel() {
        
        // These three conf inputs are ID-only but are not registered as required, so a save can
        // send them empty in argument 6.
        confXMLLocation = new TextAreaInput("conf_location", 2, 50);
        confXMLFileName = new InputField("conf_file", null, 50, true);
        confXMLRootTag = new InputField("conf_root", null, 50, true);

        confXMLLocation.setPreferredWidth(35);

        addIDOnlyComponent(confXMLLocation);
        addIDOnlyComponent(confXMLFileName);
        addIDOnlyComponent(confXMLRootTag);

        InputPanel confLabelPanel = new InputPanel();
        confLabelPanel.setBorder(BorderFactory.createTitledBorder("XML Conf Parameters"));
        
        confLabelPanel.add("XML File Path", confXMLLocation);
        confLabelPanel.add("XML File Name", confXMLFileName);
        confLabelPanel.add("XML Root Tag", confXMLRootTag);

        return confLabelPanel;
        
    }
    
    protected JPanel getDataTablePanel() {
        // create the column for the data elements table
    	
    	apiXMLDataColumns = new EclipseTableColumn[1];

        // The initial validation spec ends at its comma with nothing after it.
        // setDataTableValidation later rebuilds the same prefix with the base file appended.
        apiXMLDataColumns[0] = TableColumnFactory
                .createInputTableColumn("Data Elements", new Validation("S:VERF.EFORMS.API.DATA,", ""), 50, true, false, true, 35, 25, -1, 0);

        // create table and add it to a panel with a border
        apiDataTable = new EclipseTable(apiXMLDataColumns);
        addIDOnlyComponent(apiDataTable);
        
        // Its change events reach the useAllData branch of inputValueChanged, which clears and
        // disables the table or re-enables it.
        useAllData = new EclipseCheckBox("use_all_data", "Include All Data");
        useAllData.addInputChangeListener(this);

        addIDOnlyComponent(useAllData);
        
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder("Data Included in XML"));
        tablePanel.add(apiDataTable.getScrollContainer(), BorderLayout.CENTER);
        tablePanel.add(useAllData, BorderLayout.SOUTH);

        return tablePanel;
    }
    
    protected JPanel getForeignKeyTablePanel() {
        // The column array stays local because nothing changes these columns later. The File and
        // API columns reuse the validation specs of apiBaseFile and apiID.
        EclipseTableColumn[] apiForeignKeyColumns = new EclipseTableColumn[2];
      
        apiForeignKeyColumns[0] = TableColumnFactory.createInputTableColumn("File", new Validation("F:ECLIPSE.FORMS.FILES", "MCU"), 50, true, false, true, 35, 25, -1, 0);
        apiForeignKeyColumns[1] = TableColumnFactory.createInputTableColumn("API", new Validation("F:XML.API", "MCU"), 50, true, false, true, 35, 25, -1, 0);
        // create table and add it to a panel with a border
        apiForeignKeysTable = new EclipseTable(apiForeignKeyColumns);

        addIDOnlyComponent(apiForeignKeysTable);

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder("Foreign Keys"));
        tablePanel.add(apiForeignKeysTable.getScrollContainer(), BorderLayout.CENTER);

        return tablePanel;
    }
    
    /**
     * Builds two one-column tables with the same program-name validation. They are sent and loaded
     * as arguments 7 and 8.
     */
    protected JPanel getRoutineTablesPanel() {
        EclipseTableColumn[] preRoutineColumns = new EclipseTableColumn[1];

        preRoutineColumns[0] = TableColumnFactory
                .createInputTableColumn("Program Name", new Validation("S:VERF.PGM.NAME", "MCU"), 25, true, false, true, 25, 25, -1, 0);

        preProcessRoutineTable = new EclipseTable(preRoutineColumns);
        addIDOnlyComponent(preProcessRoutineTable);
        
        EclipseTableColumn[] postRoutineColumns = new EclipseTableColumn[1];
     
        postRoutineColumns[0] = TableColumnFactory
                .createInputTableColumn("Program Name", new Validation("S:VERF.PGM.NAME", "MCU"), 25, true, false, true, 25, 25, -1, 0);

        postProcessRoutineTable = new EclipseTable(postRoutineColumns);
        addIDOnlyComponent(postProcessRoutineTable);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();
        // Both panels share weightx 1, so the extra width is split between them.
        c.weightx = 1;
        JPanel preProcessPanel = new JPanel(new BorderLayout());
        preProcessPanel.setBorder(BorderFactory.createTitledBorder("Pre-Process Routines"));
        preProcessPanel.add(preProcessRoutineTable.getScrollContainer());
        panel.add(preProcessPanel, c);

        JPanel postProcessPanel = new JPanel(new BorderLayout());
        postProcessPanel.setBorder(BorderFactory.createTitledBorder("Post-Process Routines"));
        postProcessPanel.add(postProcessRoutineTable.getScrollContainer());
        // Moving one cell right places the post-process panel beside the pre-process panel in the
        // same row.
        c.gridx++;
        panel.add(postProcessPanel, c);

        return panel;
    }
    
    /**
     * Each item is ID-only and uses this pane as its listener. menuActionPerformed matches the
     * event's action command against the same label strings, so a renamed item must be renamed
     * there too.
     */
    protected void createMenus() {
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);

        nextMenuItem = menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, true, false);
        addIDOnlyComponent(nextMenuItem);
        saveMenuItem = menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, false);
        addIDOnlyComponent(saveMenuItem);
        deleteMenuItem = menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, false);
        addIDOnlyComponent(deleteMenuItem);
        menus[0].addSeparator();
        logMenuItem = menus[0].addItem("Change Log", KeyEvent.VK_L, KeyEvent.VK_L, this, true, false);
        addIDOnlyComponent(logMenuItem);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
    }

    /**
     * super runs first, so any enabling it does to the data table is undone here while include-all
     * is selected.
     */
    public void setIDOnly(boolean value) {
        super.setIDOnly(value);

        // the data table stays disabled while all data is included
        if (useAllData.isSelected()) {
            apiDataTable.setEnabled(false);
        }
    }

    /**
     * Only a YES answer returns true; any other answer returns false.
     */
    protected boolean confirmSaveChanges() {
        int save_changes = EclipseOptionPane
                .showConfirmDialog("save_changes", this, "Do you wish to save changes to " + currentAPI + "?", getTitle(),
                        EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

        if (save_changes == EclipseOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the record named by currentAPI, which the caller sets first. Argument 2 is a dynamic
     * array whose positions 1 to 5 map to the five API fields, and argument 6 holds the three conf
     * fields at positions 1 to 3. On a failed result a dialog is shown and clearFields resets
     * currentAPI to "", so the caller in inputValueChanged stays in ID-only mode. A
     * SessionException is only logged before clearing.
     */
    protected void doLoadData() {
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.FORMS.API.MAINT", 12);

        try {
            // initialize args
            subr.setArg(0, "GET");
            subr.setArg(1, currentAPI);
            
            // execute and set fields
            subr.call();

            String result = subr.getArg(10);
            if (result.equals(RESULT_SUCCESS)) {
            	EDynArray apiFields = new EDynArray(subr.getArg(2));
            	apiBaseRoutine.setValue(apiFields.get(1).toString());
            	apiParameterList.setValue(apiFields.get(2).toString());
            	apiDepth.setValue(apiFields.get(3).toString());
            	apiParentXMLTag.setValue(apiFields.get(4).toString());
            	String baseFile = apiFields.get(5).toString();
            	apiBaseFile.setValue(baseFile);
            	// The data column's validation is rebuilt from the loaded base file before the
            	// table data is set from argument 3.
            	setDataTableValidation(baseFile);
            	
            	// The include-all flag comes back in argument 4; the checkbox is then set to "1"
            	// or "0" to match.
            	final boolean usingAllData = Tools.uniBoolean(subr.getArg(4));
                if (usingAllData) {
                    apiDataTable.clearTable();
                } else {
                    apiDataTable.setData(new EDynArray(subr.getArg(3)));
                }
                useAllData.setValue((usingAllData ? "1" : "0"));
                apiForeignKeysTable.setData(new EDynArray(subr.getArg(5)));
                EDynArray confFields = new EDynArray(subr.getArg(6));
                confXMLLocation.setValue(confFields.get(1).toString());
                confXMLFileName.setValue(confFields.get(2).toString());
                confXMLRootTag.setValue(confFields.get(3).toString());
                
                preProcessRoutineTable.setData(new EDynArray(subr.getArg(7)));
                postProcessRoutineTable.setData(new EDynArray(subr.getArg(8)));
                
    	    } else {
    	    	final String err_msg = "Could Not Load Data For " + currentAPI;
    	    	EclipseOptionPane.showErrorMessage("load_error", this, err_msg);
    	    	LOGGER.error(err_msg);
    	    	clearFields();
    	    }
        	
    	} catch (SessionException se) {
            final String err_msg = "Error When Trying to Call JAVA.FORMS.API.MAINT to Load Data";
            LOGGER.error(err_msg, se);
            clearFields();
        }
    }

    /**
     * Returns true in ID-only mode because there is nothing to save, and false when a required
     * field is empty or the result is RESULT_ERROR. Any other code, including RESULT_CHANGE when
     * the user declines to confirm, counts as success. Callers use the boolean to decide whether
     * to move on. For example, declining keeps the result at "2", so inputValueChanged goes ahead
     * and loads the new ID over the unsaved edits.
     */
    protected boolean doSaveChanges(boolean skipConfirm) {
        if (isIDOnly()) {
            return true;
        }
        if (!checkRequiredFields()) {
            return false;
        }
        String result = doSaveChangesImpl(skipConfirm);
        if (result.equals(RESULT_ERROR)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * One subroutine object serves both calls: after CHECK, only arguments 0 and 9 change before
     * UPDATE, so arguments 1 to 8 are sent again unchanged.
     */
    protected String doSaveChangesImpl(boolean skipConfirm) {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.FORMS.API.MAINT", 12);

            // check for errors
            subr.setArg(0, "CHECK");
            subr.setArg(1, currentAPI);
            // Positions 1 to 5 mirror the order doLoadData reads from argument 2.
            EDynArray apiFields = new EDynArray();
            apiFields.set(1, apiBaseRoutine.getID());
            apiFields.set(2, apiParameterList.getID());
            apiFields.set(3, apiDepth.getID());
            apiFields.set(4, apiParentXMLTag.getID());
            apiFields.set(5, apiBaseFile.getID());
            subr.setArg(2, apiFields);
            // Slot 4 carries the include-all flag in the same form the load reads it; the table is
            // sent as it stands.
            subr.setArg(3,  apiDataTable.getData());
            subr.setArg(4, useAllData.isSelected() ? "1" : "");
            subr.setArg(5, apiForeignKeysTable.getData());
            EDynArray confFields = new EDynArray();
            confFields.set(1, confXMLLocation.getID());
            confFields.set(2, confXMLFileName.getID());
            confFields.set(3, confXMLRootTag.getID());
            subr.setArg(6, confFields);
            subr.setArg(7, preProcessRoutineTable.getData());
            subr.setArg(8, postProcessRoutineTable.getData());
            // check for errors
            subr.call();

            String result = subr.getArg(10);
            // A host error text in argument 11 is appended to the message only when it is
            // non-empty.
            if (result.equals(RESULT_ERROR)) {
                String err_msg = "Error When Checking Changes to " + currentAPI;
                final String host_error = subr.getArg(11);
                if (!host_error.equals("")) {
                    err_msg += ". Error Message: " + host_error;
                }
                EclipseOptionPane.showErrorMessage("check_error", this, err_msg);
                LOGGER.error(err_msg);
            } else if ((result.equals(RESULT_CHANGE)) && (skipConfirm || confirmSaveChanges())) {
                // The dialog is modal, so getID runs after the user closes it. The text is kept in
                // reasonForChange and sent as argument 9.
                final TextAreaDialog reasonDialog = new TextAreaDialog("reason_change", "Reason For Change", 5, 50, false, false, true);
                EclipseWindowController.showDialog(this, reasonDialog, true);
                reasonForChange = reasonDialog.getID();
                // update
                subr.setArg(0, "UPDATE");
                subr.setArg(9, reasonForChange);
                subr.call();
                // The UPDATE result replaces the CHECK result, so the caller sees the outcome of
                // the update itself.
                result = subr.getArg(10);
                if (result.equals(RESULT_ERROR)) {
                    String err_msg = "Error When Saving " + currentAPI;
                    final String host_error = subr.getArg(11);
                    if (!host_error.equals("")) {
                        err_msg += ". Error Message: " + host_error;
                    }
                    EclipseOptionPane.showErrorMessage("save_error", this, err_msg);
                    LOGGER.error(err_msg);
                }
            }

            return result;
        } catch (SessionException se) {
            final String err_msg = "Error When Trying to Call JAVA.FORMS.API.MAINT to Save Data";
            LOGGER.error(err_msg, se);
            return RESULT_ERROR;
        }
    }

    /**
     * Sends NEW with the requested ID and returns the raw result code. actionPerformed then tells
     * RESULT_EXISTS apart from RESULT_SUCCESS.
     */
    protected String doCreateRecordImpl(String newAPI) {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.FORMS.API.MAINT", 12);
            subr.setArg(0, "NEW");
            subr.setArg(1, newAPI);

            subr.call();

            String result = subr.getArg(10);
            if (result.equals(RESULT_ERROR)) {
                String err_msg = "Error When Creating " + newAPI;
                final String host_error = subr.getArg(11);
                if (!host_error.equals("")) {
                    err_msg += ". Error Message: " + host_error;
                }
                EclipseOptionPane.showErrorMessage("delete_error", this, err_msg);
                LOGGER.error(err_msg);
            }

            return result;
        } catch (SessionException se) {
            final String err_msg = "Error When Trying to Call JAVA.FORMS.API.MAINT to Delete Data";
            LOGGER.error(err_msg, se);
            return RESULT_ERROR;
        }
    }

    /**
     * Returns false when no record is loaded or the user does not answer YES. True only when
     * DELETE returns RESULT_SUCCESS, which tells the menu handler to clear the screen.
     */
    protected boolean doDeleteRecord() {
        if (isIDOnly()) {
            return false;
        } else {
            // confirm deletion
            int answer = EclipseOptionPane.showConfirmDialog("delete_id", this, "Are you sure you wish to delete this record?", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (answer == EclipseOptionPane.YES_OPTION) {
                String result = doDeleteRecordImpl();
                if (result.equals(RESULT_SUCCESS)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The result code from argument 10 is returned; an error code also shows a dialog with any
     * host error text.
     */
    protected String doDeleteRecordImpl() {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.FORMS.API.MAINT", 12);
            subr.setArg(0, "DELETE");
            subr.setArg(1, currentAPI);

            subr.call();

            String result = subr.getArg(10);
            if (result.equals(RESULT_ERROR)) {
                String err_msg = "Error When Deleting " + currentAPI;
                final String host_error = subr.getArg(11);
                if (!host_error.equals("")) {
                    err_msg += ". Error Message: " + host_error;
                }
                EclipseOptionPane.showErrorMessage("delete_error", this, err_msg);
                LOGGER.error(err_msg);
            }

            return result;
        } catch (SessionException se) {
            final String err_msg = "Error When Trying to Call JAVA.FORMS.API.MAINT to Delete Data";
            LOGGER.error(err_msg, se);
            return RESULT_ERROR;
        }
    }

    /**
     * Resets the record state before clearing the inputs. setIDOnly(true) then switches the screen
     * back to ID-only mode and focus returns to the ID field for the next entry.
     */
    protected void clearFields() {
        currentAPI = "";
        is_new_id = false;

        clearAllFields();

        setIDOnly(true);
        apiID.requestFocus();
    }

    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        return menus;
    }

    /**
     * Passes false, so the user is asked before saving changed data. The window stays open when
     * required fields are missing or the save returns an error.
     */
    public boolean windowCloseAllowed() {
        return doSaveChanges(false);
    }

    /**
     * Replaces column 0's editor with one whose validation spec is the fixed prefix with the base
     * file appended after the comma. An empty base file gives back the bare prefix used at
     * construction.
     */
    protected void setDataTableValidation(String baseFile) {
    	apiXMLDataColumns[0].setCellEditor(new EclipseInputFieldEditor(new Validation("S:VERF.EFORMS.API.DATA," + baseFile,""),50, false));    	
    }
    
    /**
     * For the ID field, the record being left is saved first; if that returns false, currentAPI
     * keeps its old value and nothing is loaded. After doLoadData, an empty currentAPI (blank ID
     * or failed load) leaves the screen in ID-only mode.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        final Object src = evt.getSource();
        if (src == apiID) {
            if (doSaveChanges(false)) {
                currentAPI = apiID.getID();
                doLoadData();
                if (!currentAPI.equals("")) {
                    setIDOnly(false);
                    apiBaseRoutine.requestFocus();
                }
            }
        } else if (src == apiBaseFile) {
        	// The validation is rebuilt from the field's display string, and the table is emptied
        	// so entries chosen under the previous base file are dropped.
        	setDataTableValidation(apiBaseFile.getDisplayString());
        	apiDataTable.clearTable();
        } else if (src == useAllData) {
        	// Selecting the box empties and disables the table; clearing it only re-enables the
        	// table, so the earlier rows are not restored.
        	if (useAllData.isSelected()) {
        		apiDataTable.clearTable();
        		apiDataTable.setEnabled(false);
        	} else {
        		apiDataTable.setEnabled(true);
        	}
        } 
    }

    /**
     * Menu items are dispatched by action command. The New API button runs the save path first and
     * asks for an ID only if that succeeds.
     */
    public void actionPerformed(ActionEvent evt) {
        final Object src = evt.getSource();
        if (src instanceof EMenuItem) {
            final String cmd = evt.getActionCommand();
            menuActionPerformed(cmd);
        } else if (src == apiNewButton) {
            if (doSaveChanges(false)) {
            	final EDynArray newAPIArray = EclipseOptionPane.showInputDialog("new_id", this, "New API");
                // The entered ID is taken from position (1,1) of the returned array. An empty
                // entry falls through to clearFields instead of creating a record.
                final String newAPI = newAPIArray.get(1,1).toString();
                if (!newAPI.equals("")) {
                    String result = doCreateRecordImpl(newAPI);
                    // When the ID already exists, the current screen is left as it is and focus
                    // goes back to the ID field.
                    if (result.equals(RESULT_EXISTS)) {
                        EclipseOptionPane.showMessageDialog("exists_message", this, "The API '" + newAPI + "' Already Exists!", getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
                        apiID.requestFocus();
                    } else if (result.equals(RESULT_SUCCESS)) {
                        // Clears the inputs before setting currentAPI and the ID field, then
                        // leaves ID-only mode so the new record can be filled in.
                        clearAllFields();
                        currentAPI = newAPI;
                        apiID.setValue(newAPI);
                        setIDOnly(false);
                        apiBaseRoutine.requestFocus();
                    }
                } else {
                    clearFields();
                }
            }
        }
    }

    /**
     * Next Item and Save pass skipConfirm true, so they save without the yes/no prompt. Next Item
     * and Delete clear the screen only when their action succeeded.
     */
    protected void menuActionPerformed(String command) {
        if (command.equals("Exit")) {
            closeWindow();
        } else if (command.equals("Next Item")) {
            if (doSaveChanges(true)) {
                clearFields();
            }
        } else if (command.equals("Save")) {
            doSaveChanges(true);
        } else if (command.equals("Delete")) {
            if (doDeleteRecord()) {
                clearFields();
            }
        } else if (command.equals("Change Log")) {
            String[] options = {API_FILE, CONF_FILE};
            char[] mnemonics = {'A', 'C'};
            String message = "This screen saves to two different files. Please select the file you wish to view the change log for.";
            int answer = EclipseOptionPane.showOptionDialog("log_type", this, message, getTitle() + " Change Log", EclipseOptionPane.QUESTION_MESSAGE, options, mnemonics, 0);

            String file_name;
            // Index 1 picks CONF_FILE; any other answer, including 0, falls back to API_FILE.
            if (answer == 1) {
                file_name = CONF_FILE;
            } else {
                file_name = API_FILE;
            }
            if (file_name != null) {
                // The modal log dialog is opened for the chosen file and the current record ID.
                MaintenanceLog maintLog = new MaintenanceLog(file_name, currentAPI, getTitle());
                EclipseWindowController.showDialog(this, maintLog, true);
            }
        }
    }

    // private instance variables
    private boolean is_new_id = false;
    /**
     * An empty string means no record is loaded. The load, save, delete and change-log paths all
     * send this value to the host.
     */
    private String currentAPI = "";
    private String reasonForChange = "";

    // private static constants
    private static final String RESULT_NONE = "0";
    /**
     * Result codes that the host returns in argument 10; they are compared as strings with equals.
     */
    private static final String RESULT_SUCCESS = "1";
    private static final String RESULT_CHANGE = "2";
    private static final String RESULT_NOCHANGE = "3";
    private static final String RESULT_EXISTS = "4";
    private static final String RESULT_ERROR = "99";

    /**
     * These two are the choices offered in the Change Log dialog.
     */
    private static final String API_FILE = "XML.API";
    private static final String CONF_FILE = "XML.CONF";
    private static final String BASE_FILE = "ECLIPSE.FORMS.FILES";
    private static final String VALUES_FILE = "ECLIPSE.FORMS.FILES.VALUES";

    private static final String CLASS_NAME = EclipseFormsAPIMaintenance.class.getName();
    /**
     * The logger is keyed by the fully qualified class name.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
}
