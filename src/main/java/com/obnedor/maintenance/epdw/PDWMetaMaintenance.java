/*
 * Swing maintenance screen for PDW.META records: it loads one meta item by ID into a form of text,
 * number, check box and radio inputs, lets the user edit it, and writes it back through the
 * PDW.META.UPDATE subroutine. On opening, frameOpened checks PDW authorization, then either draws
 * a new ID or reads the record. getMetaData tries to take a record lock on each load unless the
 * inherited view_only flag is set, and deleteCurrentLock releases it when the key changes or the
 * frame closes. Edits set the shared changed flag, which closing, Create New and typing NEW check
 * before offering a save. File menu items route through actionPerformed for save, delete,
 * re-index, change log and map-reference lookups, which cache reference lists per map type in
 * viewMaps.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.customize.properties.PropertyConstants;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.EButtonGroupChangeEvent;
import com.obnedor.inputs.EButtonGroupChangeListener;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.locks.RecordLockException;
import com.obnedor.locks.RecordUnlockException;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Listens to its own button and menu items as an ActionListener and to every input except the
 * justify group as an InputChangeListener, so one handler decides what each user action means.
 */
public class PDWMetaMaintenance extends ContentPane
        implements ActionListener, InputChangeListener {

    private static final Logger LOGGER = Logger.getLogger(PDWMetaMaintenance.class);
    private static final String MENU_FILE = "File";
    private static final String MENU_OPT_SAVE = "Save";
    private static final String MENU_OPT_MAPREF = "Map References";
    private static final String MENU_OPT_REINDEX = "Re-Index";
    private static final String MENU_OPT_DELETE = "Delete";
    private static final String MENU_OPT_LOG = "Change Log";
    private static final String MENU_OPT_EXIT = "Exit";
    private static final String CMD_CREATE_NEW = "Create New";
    private final String FILE_PDW_META = "PDW.META";
    private final String CONST_NEW = "NEW";
    private final String IMPORT_MAPS = "Import Maps";
    private final String EXPORT_MAPS = "Data Export Maps";
    private final String PRICE_EXPORT_MAPS = "Price Export Maps";
    private InputField keyNumberInput;
    private InputField descriptionInput;
    private InputField fileInput;
    private InputField authkeyInput;
    private InputField dataTypeInput;
    private NumberInput lengthInput;
    private NumberInput sortOrderInput;
    private NumberInput authkeyLevelInput;
    private EclipseCheckBox indexCheck;
    private EclipseCheckBox selDescCheck;
    private EclipseCheckBox fileValidateCheck;
    private EclipseCheckBox parametricCheck;
    private EclipseCheckBox displayInWebCheck;
    private EclipseRadioButtonGroup justifyGroup;
    private EButton createNewButton;
    /**
     * Built in getExternalMenus; index 0 is the File menu, whose item positions are used directly
     * when enabling Re-Index.
     */
    private EMenu menu[];
    /**
     * ID of the record the form currently holds and the one the lock is keyed on; an empty string
     * means nothing is loaded and "NEW" asks frameOpened to draw a fresh ID.
     */
    private String metaDataId;
    private EDynArray metaDataRecord;
    /**
     * Set by any input change and cleared only by a successful save or an explicit discard, so
     * prompts for unsaved work rely on it.
     */
    private boolean changed;
    /**
     * Fixed at construction; blocks Create New, NEW typed into the key, and the not-found prompt
     * for the life of the pane.
     */
    private boolean view_only_mode;
    /**
     * True whenever the loaded ID is "0", which keeps that record view-only even when the pane
     * itself is editable.
     */
    private boolean force_view_only;
    /**
     * Maps a map-type option name to the newline-separated reference IDs last fetched for the
     * current meta ID, filled by setViewMaps and read by the display and delete paths.
     */
    private HashMap<String, String> viewMaps = new HashMap<>();

    public PDWMetaMaintenance() {
        metaDataId = "";
    }

    /**
     * A null or empty ID becomes "NEW", so opening with no ID starts a new record rather than an
     * empty form.
     */
    public PDWMetaMaintenance(String metaDataId) {
        if (metaDataId == null || metaDataId.isEmpty())
            this.metaDataId = "NEW";
        else
            this.metaDataId = metaDataId;
        view_only_mode = false;
    }

    /**
     * Same ID rule as the single-argument constructor, but the caller's flag also puts the pane
     * into view-only right away.
     */
    public PDWMetaMaintenance(String metaDataId, boolean viewonly) {
        if (metaDataId == null || metaDataId.isEmpty())
            this.metaDataId = "NEW";
        else
            this.metaDataId = metaDataId;

        view_only_mode = viewonly;
        setViewOnly(view_only_mode);
    }

    @Override
    public String getTitle() {
        return "PDW Meta Maintenance";
    }

    /**
     * Links the one-letter justify code stored in field 3 to the label shown on the radio buttons.
     */
    static enum Justify {

        LEFT("L", "Justify Left"),
        RIGHT("R", "Justify Right"),
        NONE("N", "None");
        private String nemonic;
        private String description;

        private Justify(String strJus, String desc) {
            this.nemonic = strJus;
            this.description = desc;
        }

        public String getJustify() {
            return nemonic;
        }

        public String getDescription() {
            return this.description;
        }

        /**
         * Any code other than L or R, including an empty one, shows as None, so old or blank
         * records still select a button.
         */
        public static String getDescription(String strJus) {
            if (strJus.equals(LEFT.getJustify()))
                return LEFT.getDescription();
            else if (strJus.equals(RIGHT.getJustify()))
                return RIGHT.getDescription();
            else
                return NONE.getDescription();
        }

        /**
         * Reverse lookup used when saving: "Justify Left" gives L and "Justify Right" gives R, but
         * None and any unmatched label give an empty string, not N, so saving with None selected
         * stores an empty field 3.
         */
        public static String getNemonic(String desc) {
            if (desc.equals(LEFT.getDescription()))
                return LEFT.getJustify();
            else if (desc.equals(RIGHT.getDescription()))
                return RIGHT.getJustify();
            else
                return "";
        }
    };

    /**
     * Builds every input, registers this pane as the change listener, and lists which inputs go
     * read-only in view-only mode; the key input is left off that list so another ID can still be
     * typed while viewing.
     */
    @Override
    public void initContent() {
        keyNumberInput = new InputField("MetaID",
                new Validation("S:VERF.PDW.META,New", "MCU"),
                -1, true);
        descriptionInput = new InputField("description", null, 35, false);
        fileInput = new InputField("file", new Validation("FILE.DEFINE,1", "MCU"), -1, true);
        authkeyInput = new InputField("authkey", new Validation("S:VERF.AUTH.KEY", "MCU"), -1,
                true);
        dataTypeInput = new InputField("dataType", new Validation("C:VALID.PDW.DATA.TYPES", "MCU"),
                30, true);

        lengthInput = new NumberInput("length_inp", 0);
        authkeyLevelInput = new NumberInput("authkeylevel", 0);
        sortOrderInput = new NumberInput("sortOder", 0);
        // The three labels come from the Justify enum so that getValue on this group returns text
        // getNemonic can map back to a code.
        justifyGroup = new EclipseRadioButtonGroup("justify_group",
                new String[] {Justify.LEFT.getDescription(), Justify.RIGHT.getDescription(),
                        Justify.NONE.getDescription()},
                1, 3, 2);

        indexCheck = new EclipseCheckBox("index_check", "Index");

        selDescCheck = new EclipseCheckBox("sel_desc",
                "This meta item is part of the description (Sel Desc)");
        fileValidateCheck = new EclipseCheckBox("file_validation", "File Validation");
        parametricCheck = new EclipseCheckBox("para", "Parametric");
        displayInWebCheck = new EclipseCheckBox("display_in_woe", "Display in Web");

        createNewButton = new EButton("create_new_meta_id", "Create New", 'C', this);
        // Reads view_only_mode at build time, so only the two-argument constructor can disable the
        // button.
        createNewButton.setEnabled(!this.view_only_mode);

        lengthInput.setMinimumRange(0);
        lengthInput.setIntegerPlaces(5);
        sortOrderInput.setMinimumRange(0);
        sortOrderInput.setIntegerPlaces(5);
        // Authorization level starts at 1 to 3; checkForAuth replaces these bounds with those
        // returned for the chosen key.
        authkeyLevelInput.setMinimumRange(1);
        authkeyLevelInput.setMaximumRange(3);

        keyNumberInput.addInputChangeListener(this);
        descriptionInput.addInputChangeListener(this);
        fileInput.addInputChangeListener(this);
        lengthInput.addInputChangeListener(this);
        authkeyInput.addInputChangeListener(this);
        dataTypeInput.addInputChangeListener(this);
        authkeyLevelInput.addInputChangeListener(this);
        sortOrderInput.addInputChangeListener(this);
        indexCheck.addInputChangeListener(this);
        selDescCheck.addInputChangeListener(this);
        fileValidateCheck.addInputChangeListener(this);
        parametricCheck.addInputChangeListener(this);

        displayInWebCheck.addInputChangeListener(this);

        // Radio groups report through their own listener rather than InputChangeListener, so this
        // separate hook is what marks a justify change as unsaved.
        justifyGroup.addButtonSelectionListener(new EButtonGroupChangeListener() {

            @Override
            public void selectedButtonChanged(EButtonGroupChangeEvent evt) {
                changed = true;
            }
        });

        addViewOnlyComponent(descriptionInput);
        addViewOnlyComponent(fileInput);
        addViewOnlyComponent(lengthInput);
        addViewOnlyComponent(authkeyInput);
        addViewOnlyComponent(dataTypeInput);
        addViewOnlyComponent(authkeyLevelInput);
        addViewOnlyComponent(sortOrderInput);
        addViewOnlyComponent(indexCheck);
        addViewOnlyComponent(selDescCheck);
        addViewOnlyComponent(fileValidateCheck);
        addViewOnlyComponent(parametricCheck);
        addViewOnlyComponent(displayInWebCheck);
        addViewOnlyComponent(justifyGroup);

        add(initMainPanel(), BorderLayout.CENTER);
    }

    /**
     * Lays out the key row with its Create New button, then the description, flags, an
     * Authorization sub-panel, the file-validation row, sort order and data type, split by
     * separators.
     */
    private JPanel initMainPanel() {
        InputPanel mainPanel, subPanel, filePanel;
        JPanel keyPanel;

        mainPanel = new InputPanel();

        keyPanel = new JPanel(new BorderLayout(4, 0));
        keyPanel.add(keyNumberInput, BorderLayout.CENTER);
        keyPanel.add(createNewButton, BorderLayout.EAST);

        subPanel = new InputPanel();
        subPanel.setBorder(BorderFactory.createTitledBorder("Authorization"));
        subPanel.add("Authorization key required", authkeyInput);
        subPanel.add(new JLabel("Authorization Level"), authkeyLevelInput);

        filePanel = new InputPanel();
        filePanel.add("File", fileInput);

        mainPanel.add("Meta ID", keyPanel);
        mainPanel.addSeparator();
        mainPanel.add("Description", descriptionInput);
        mainPanel.add("Length", lengthInput);
        mainPanel.add("Justify (Affects Eterm only)", justifyGroup);
        mainPanel.addSeparator();
        mainPanel.add(indexCheck);
        mainPanel.add(selDescCheck);
        mainPanel.addSeparator();
        mainPanel.add(subPanel);
        mainPanel.addSeparator();
        mainPanel.add(fileValidateCheck, filePanel);
        mainPanel.addSeparator();
        mainPanel.add("Sort order", sortOrderInput);
        mainPanel.addSeparator();

        mainPanel.add(displayInWebCheck);
        mainPanel.add(parametricCheck);

        mainPanel.addSeparator();
        mainPanel.add("Data Type", dataTypeInput);
        mainPanel.addSeparator();

        return mainPanel;
    }


    @Override
    public boolean hasExternalMenus() {
        return true;
    }


    /**
     * Rebuilds the File menu on each call; Save, Re-Index, Delete and Change Log fire
     * actionPerformed with their label as the command, and the Map References submenu does the
     * same with its three map-type labels.
     */
    @Override
    public Component[] getExternalMenus() {
        EMenu submenu;

        submenu = new EMenu(MENU_OPT_MAPREF, KeyEvent.VK_M);
        submenu.addItem(IMPORT_MAPS, KeyEvent.VK_I, IMPORT_MAPS.charAt(0), this);
        submenu.addItem(EXPORT_MAPS, KeyEvent.VK_E, KeyEvent.VK_E, this);
        submenu.addItem(PRICE_EXPORT_MAPS, KeyEvent.VK_P, PRICE_EXPORT_MAPS.charAt(0), this);

        menu = new EMenu[1];
        menu[0] = new EMenu(MENU_FILE, KeyEvent.VK_F);
        menu[0].addItem(MENU_OPT_SAVE, KeyEvent.VK_S, MENU_OPT_SAVE.charAt(0), this);
        menu[0].add(submenu);
        menu[0].addItem(MENU_OPT_REINDEX, KeyEvent.VK_R, MENU_OPT_REINDEX.charAt(0), this);
        menu[0].addItem(MENU_OPT_DELETE, KeyEvent.VK_D, MENU_OPT_DELETE.charAt(0), this);
        menu[0].addItem(MENU_OPT_LOG, KeyEvent.VK_L, KeyEvent.VK_L, this);
        // Item 2 is Re-Index (Save is 0 and the submenu is 1), so that option is enabled only when
        // the user holds the PDW.REINDEX.ALLOWED authorization key.
        menu[0].getItem(2).setEnabled(Authorization.checkKey("PDW.REINDEX.ALLOWED"));
        menu[0].addSeparator();
        menu[0].addExitItem(this);
        // Add all menus to view only componenets except the exit menu
        for (int i = 0; i < menu[0].getItemCount() - 1; i++) {
            this.addViewOnlyComponent(menu[0].getItem(i));
        }


        return menu;
    }


    /**
     * Yes closes only if the save succeeds, Cancel keeps the window open, and No closes without
     * saving.
     */
    @Override
    public boolean windowCloseAllowed() {
        boolean close = true;

        if (changed) {
            int answer = EclipseOptionPane.showSaveDialog(this, "");
            if (answer == EclipseOptionPane.YES_OPTION)
                close = saveMetaData();
            else if (answer == EclipseOptionPane.CANCEL_OPTION)
                close = false;
        }

        return close;
    }


    /**
     * Stops and closes the window when the PDW authorization check fails, showing the message it
     * returns in attribute 1; attribute 2 is the pass flag.
     */
    @Override
    public void frameOpened(EclipseFrameEvent e) {

        EDynArray pdwAuth = PDWTools.checkAuth();
        if (!pdwAuth.toBoolean(2)) {
            EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
            closeWindow(false);
            return;
        }

        // Starts read-only; newMetaData or setMetaDataFields later switch to the proper mode once
        // a record is actually in the form.
        setViewOnly(true);
        if (metaDataId.equalsIgnoreCase(CONST_NEW))
            newMetaData(true);
        else if (!metaDataId.isEmpty()) {
            keyNumberInput.setValue(metaDataId);
            // ID "0" is always shown read-only, whatever mode the pane was opened in.
            this.force_view_only = metaDataId.equals("0") ? true : false;
            // getMetaData returns null when the record does not exist, but still attempts the lock
            // on this ID.
            metaDataRecord = getMetaData(metaDataId);
            // Yes keeps the typed ID and blanks the form without drawing a new ID; No leaves the
            // ID in the key field with an empty form.
            if (metaDataRecord == null) {
                int answer = EclipseOptionPane.showConfirmDialog("", this,
                        "Meta Item Not Found. Create a New One?", "Confirm",
                        EclipseOptionPane.YES_NO_OPTION);
                if (answer == EclipseOptionPane.YES_OPTION)
                    newMetaData(false);
                else
                    keyNumberInput.setValue(metaDataId);
            } else
                setMetaDataFields(metaDataRecord);
            keyNumberInput.requestFocus();
        }
    }


    /**
     * Releases the lock on whatever record is loaded when the window goes away.
     */
    @Override
    public void frameClosed(EclipseFrameEvent evt) {
        deleteCurrentLock();
    }


    /**
     * Skips the release in view-only mode and when no ID is loaded.
     */
    private void deleteCurrentLock() {
        if (isViewOnly() || metaDataId.isEmpty())
            return;
        try {
            RecordLock.deleteRecordLock(FILE_PDW_META, metaDataId);
        } catch (RecordUnlockException ex) {
            RecordLock.handleStandardErrorMessage(this, ex);
        }
    }


    /**
     * Dispatches on the action command text; only Create New is compared without case.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand().toString();
        int answer = 0;

        // With unsaved changes, Yes moves to a new ID only if the save works, No discards the
        // edits, and Cancel does nothing.
        if (cmd.equalsIgnoreCase(CMD_CREATE_NEW)) {
            if (changed) {
                answer = EclipseOptionPane.showSaveDialog(this, "");
                if (answer == EclipseOptionPane.YES_OPTION) {
                    if (saveMetaData())
                        newMetaData(true);
                } else if (answer == EclipseOptionPane.NO_OPTION) {
                    newMetaData(true);
                    changed = false; // false positive, we haven't changed anything
                }
            } else
                newMetaData(true);
        } else if (cmd.equals(MENU_OPT_SAVE)) {
            // A successful save leaves the form editable.
            if (saveMetaData())
                setViewOnly(false);
        } else if (cmd.equals(IMPORT_MAPS) || cmd.equals(EXPORT_MAPS)
                || cmd.equals(PRICE_EXPORT_MAPS))
            displayMapReferences(cmd);
        else if (cmd.equals(MENU_OPT_REINDEX)) {
            // Re-index runs only after an explicit OK, since it rebuilds every index that uses
            // this meta ID.
            answer = EclipseOptionPane.showConfirmDialog("", this,
                    "This Will Rebuild All Indexes that Contain this PDW Meta Id. "
                            + "Are you sure you would like me to do this?",
                    "Confirm");
            if (answer == EclipseOptionPane.OK_OPTION)
                rebuildIndexex();
        } else if (cmd.equals(MENU_OPT_DELETE)) {
            // deleteMetaData refuses while any map still references this ID; on success the key,
            // ID and form are cleared and the pane goes read-only until another ID is entered.
            if (deleteMetaData()) {
                keyNumberInput.setValue("");
                metaDataId = "";
                newMetaData(false);
                setViewOnly(true);
            }
        } else if (cmd.equals(MENU_OPT_LOG)) {
            // Opens the change log for PDW.META filtered by the current key and description.
            EclipseWindowController.createWindow(this, new MaintenanceLog(FILE_PDW_META,
                    keyNumberInput.getID(), descriptionInput.getID()));
        } else if (cmd.equals(MENU_OPT_EXIT))
            closeWindow();
    }


    /**
     * Key changes switch records, and changes to any other field mark the form unsaved and keep
     * related fields consistent.
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        if (evt.getSource().equals(keyNumberInput)) {
            // Typing NEW in any case, in an editable pane, follows the same save, discard or
            // cancel prompt as the Create New button, and Cancel or a failed save puts the
            // previous ID back in the key.
            if (keyNumberInput.getID().equalsIgnoreCase(CONST_NEW) && !this.view_only_mode) {
                if (changed) {
                    int answer = EclipseOptionPane.showSaveDialog(this, "");
                    if (answer == EclipseOptionPane.YES_OPTION) {
                        if (saveMetaData())
                            newMetaData(true);
                        else {
                            keyNumberInput.setValue(metaDataId);
                            keyNumberInput.requestFocus();
                        }
                    } else if (answer == EclipseOptionPane.NO_OPTION) {
                        newMetaData(true);
                        changed = false;
                    } else if (answer == EclipseOptionPane.CANCEL_OPTION) {
                        keyNumberInput.setValue(metaDataId);
                        keyNumberInput.requestFocus();
                    }
                } else
                    newMetaData(true);
            } else if (!keyNumberInput.getID().isEmpty()) {
                // Works out the forced view-only flag for the typed ID before anything is loaded,
                // so "0" is never locked.
                this.force_view_only = keyNumberInput.getID().equals("0") ? true : false;
                // Frees the lock on the record being left before getMetaData tries to lock the new
                // one.
                deleteCurrentLock();
                // getMetaData skips the lock when view_only is true, so the forced flag decides
                // whether the new ID gets locked.
                this.view_only = force_view_only;
                // On success the typed ID becomes the current record; metaDataId is left alone
                // until a record is found or a new one is accepted.
                EDynArray record = getMetaData(keyNumberInput.getID());
                if (record != null) {
                    metaDataId = keyNumberInput.getID();
                    metaDataRecord = record;
                    setMetaDataFields(record);
                } else if (!view_only_mode) {
                    // Yes keeps the typed ID as a new record without drawing an ID from the
                    // counter.
                    int answer = EclipseOptionPane.showConfirmDialog("", this,
                            "Meta Item Not Found. Create a New One?", "Confirm",
                            EclipseOptionPane.YES_NO_OPTION);
                    if (answer == EclipseOptionPane.YES_OPTION) {
                        newMetaData(false);
                        metaDataId = keyNumberInput.getID();
                    } else {
                        // getMetaData locked the typed ID even though no record exists, so that
                        // lock is released here before going back.
                        if (!view_only) {
                            try {
                                RecordLock.deleteRecordLock(FILE_PDW_META, keyNumberInput.getID());
                            } catch (RecordUnlockException ex) {
                                RecordLock.handleStandardErrorMessage(this, ex);
                            }
                        }
                        // The previous record is shown again and locked again as it was.
                        this.force_view_only = metaDataId.equals("0") ? true : false;
                        this.view_only = force_view_only;
                        // Reloading the previous ID here is done for its lock; the returned record
                        // is not used because the form still shows it.
                        if (!metaDataId.isEmpty())
                            getMetaData(metaDataId);
                        keyNumberInput.setValue(metaDataId);
                    }
                } else {
                    // In a view-only pane an unknown ID is never offered for creation; the key
                    // just reverts.
                    keyNumberInput.setValue(metaDataId);
                    keyNumberInput.requestFocus();
                }

            } else {
                // An emptied key reverts to the loaded ID instead of clearing the form.
                keyNumberInput.setValue(metaDataId);
                keyNumberInput.requestFocus();
            }
        } else if (evt.getSource() instanceof InputField || evt.getSource() instanceof NumberInput
                || evt.getSource() instanceof EclipseCheckBox) {
            // Any text, number or check box change counts as unsaved, including the key-dependent
            // field updates made below.
            changed = true;
            // A non-empty authorization key fetches its allowed level range, while clearing the
            // key also clears the level.
            if (evt.getSource().equals(authkeyInput) && !authkeyInput.getID().isEmpty())
                checkForAuth(authkeyInput.getID());
            else if (evt.getSource().equals(authkeyInput) && authkeyInput.getID().isEmpty())
                authkeyLevelInput.setValue("");
            else if (evt.getSource().equals(fileValidateCheck) && !fileValidateCheck.isSelected())
                fileInput.setValue("");
            else if (evt.getSource().equals(fileValidateCheck) && fileValidateCheck.isSelected())
                fileInput.addCustomizationPropertyNotAllowed(PropertyConstants.Properties.Required);
            else if (evt.getSource().equals(fileInput))
                fileValidateCheck.setSelected(!fileInput.getID().isEmpty());
        }
    }

    /**
     * Blanks the form by passing an empty record to setMetaDataFields, then makes it editable;
     * with getId true it draws the next ID from the NEXT.PDW.MID counter for PDW.META, otherwise
     * the caller supplies the ID.
     */
    private void newMetaData(boolean getId) {
        metaDataRecord = new EDynArray();
        setMetaDataFields(metaDataRecord);
        if (getId) {
            metaDataId = Tools.getNewID("NEXT.PDW.MID", "", "", FILE_PDW_META, false);
            keyNumberInput.setValue(metaDataId);
        }
        setViewOnly(false);
    }

    /**
     * Reads only the listed fields; data comes back in the same order as relevantKeys, and a null
     * array means no record, so the method returns null.
     */
    private EDynArray getMetaData(String metaId) {
        FieldKey[] relevantKeys = {FieldKey.getFieldKey(1), //description
                FieldKey.getFieldKey(2), // length
                FieldKey.getFieldKey(3), //justify
                FieldKey.getFieldKey(4), //index
                FieldKey.getFieldKey(5), //sel_desc
                FieldKey.getFieldKey(6), // parametric
                FieldKey.getFieldKey(7), // sort order
                FieldKey.getFieldKey(12, 1), FieldKey.getFieldKey(12, 2), // Auth rec level MV
                FieldKey.getFieldKey(22), // Data type
                FieldKey.getFieldKey(23), // PDW_META_FILE
                FieldKey.getFieldKey(25), // File validation
                FieldKey.getFieldKey(26)}; // Display in Web

        // Field 12 is read as two values, 12.1 the authorization key and 12.2 its level, matching
        // how setMetaDataFields and saveMetaData address them.
        EDynArray[] data = Tools.readRecord(FILE_PDW_META, metaId, relevantKeys);
        EDynArray record = null;
        if (data != null) {
            record = new EDynArray();

            // Copies each returned value to its own field position, so record.get(n) later finds
            // field n whatever order the keys were listed in.
            for (int i = 0; i < relevantKeys.length; i++)
                record.set(relevantKeys[i], data[i]);
        }

        // The lock is tried whether or not the record exists; if the lock is refused, the error is
        // shown and the pane is marked view-only instead of failing the load.
        if (!view_only) {
            try {
                RecordLock.createRecordLock(FILE_PDW_META, metaId,
                        this.getClass().getName() + ".loadRecord(" + metaId + ")");
            } catch (RecordLockException ex) {
                RecordLock.handleStandardErrorMessage(this, ex);
                view_only = true;
            }
        }
        return record;
    }

    /**
     * Index and Sel Desc are stored as Y or N and tested for exactly "Y", while the parametric,
     * file-validation and display-in-web flags go through Tools.uniBoolean.
     */
    private void setMetaDataFields(EDynArray record) {
        // 1 description
        descriptionInput.setValue(record.get(1).toString());
        lengthInput.setValue(record.get(2).toString());
        justifyGroup.setSelectedButton(Justify.getDescription(record.get(3).toString()));
        indexCheck.setSelected(record.get(4).toString().equals("Y"));
        selDescCheck.setSelected(record.get(5).toString().equals("Y"));
        fileValidateCheck.setSelected(Tools.uniBoolean(record.get(25).toString()));
        fileInput.setValue(record.get(23).toString());
        parametricCheck.setSelected(Tools.uniBoolean(record.get(6).toString()));
        sortOrderInput.setValue(record.get(7).toString());
        authkeyInput.setValue(record.get(12, 1).toString());
        authkeyLevelInput.setValue(record.get(12, 2).toString());
        displayInWebCheck.setSelected(Tools.uniBoolean(record.get(26).toString()));
        dataTypeInput.setValue(record.get(22).toString());

        // Filling the fields may have raised change events, so the mode is set last: read-only if
        // the pane was opened that way or the ID is "0".
        setViewOnly(this.view_only_mode || force_view_only);

    }

    /**
     * Validates the form, builds a record at the same field positions getMetaData reads, and hands
     * it to PDW.META.UPDATE, which returns an error text in argument 2.
     */
    private boolean saveMetaData() {
        EDynArray record = new EDynArray();
        String errorMessage = null;

        boolean saved = true;
        // An empty key fails quietly with no message.
        if (keyNumberInput.getID().isEmpty())
            return false;
        else if (fileValidateCheck.isSelected() && fileInput.getID().isEmpty()) {
            // File validation needs a file, so a checked box with an empty file blocks the save.
            EclipseOptionPane.showErrorMessage("help_id", this, "Your changes cannot be saved.\n");
            return false;
        }
        else if ((dataTypeInput.getID().equals("Unique Key")
                || dataTypeInput.getID().equals("UPC")) && !indexCheck.isSelected()) {
            // A data type of "Unique Key" or "UPC" may only be saved with Index checked.
            EclipseOptionPane.showErrorMessage("help_id", this, "Your changes cannot be saved.\n" +
                    " To Make this Meta Item Unique or UPC it Must Also Be Indexed!");
            return false;
        }
        record.set(1, descriptionInput.getID());
        // Length is saved as a number, while sort order and authorization level are stored as the
        // raw text from their inputs.
        record.set(2, lengthInput.getLongValue());
        record.set(3, Justify.getNemonic(justifyGroup.getValue()));
        record.set(4, indexCheck.isSelected() ? "Y" : "N");
        record.set(5, selDescCheck.isSelected() ? "Y" : "N");
        // The three boolean flags are written with the check box getValue, not the Y or N used for
        // fields 4 and 5.
        record.set(25, fileValidateCheck.getValue());
        record.set(23, fileInput.getID());
        record.set(6, parametricCheck.getValue());
        record.set(7, sortOrderInput.getID());
        record.set(12, 1, authkeyInput.getID());
        record.set(12, 2, authkeyLevelInput.getID());
        record.set(26, displayInWebCheck.getValue());
        record.set(22, dataTypeInput.getID());

        // Arguments are 0 the ID, 1 the record and 2 the returned error text; the error text is
        // read even after a failed call.
        EclipseSubroutine subr = new EclipseSubroutine("PDW.META.UPDATE", 3);
        subr.setArg(0, metaDataId);
        subr.setArg(1, record);
        try {
            subr.call();
        } catch (Exception ex) {
            LOGGER.error("Unable to update the PDW.META record #" + metaDataId, ex);
            EclipseOptionPane.showErrorMessage("unable_to_execute_subr", this,
                    "Unable to execute the PDW.META.UPDATE routine.  The MetaData was NOT saved.");
            saved = false;
        }
        errorMessage = subr.getArg(2);
        if (errorMessage != null && !errorMessage.isEmpty()) {
            LOGGER.error("Error while executing PDW.META.UPDATE with ID:" + metaDataId);
            EclipseOptionPane.showErrorMessage("error_executing_subr", this,
                    "There was an error while executing the PDW.META.UPDATE subroutine:"
                            + errorMessage);
            saved = false;
        }
        // A successful save clears the unsaved flag; any failure leaves it set so the close and
        // new-record prompts still ask.
        changed = !saved;
        return saved;
    }

    /**
     * Asks GET.AUTH.KEY.LEVELS for the level range of the key; values 1 and 2 of attribute 1 are
     * the minimum and maximum, e.g. 1 and 3 make the level input accept 1 to 3 and start at 1.
     */
    private void checkForAuth(String authKey) {
        EclipseSubroutine subr = new EclipseSubroutine("GET.AUTH.KEY.LEVELS", 2);
        subr.setArg(0, authKey);
        try {
            subr.call();
        } catch (Exception ex) {
            LOGGER.error("Unable to call GET.AUTH.KEY.LEVELS with authKey=" + authKey);
        }
        // A failed call is only logged, and the returned argument is still used.
        EDynArray levels = new EDynArray(subr.getArg(1));
        int minRange = 0, maxRange = 0;
        // If either number does not parse, it stays 0, so a range of 0 to 0 is applied and the
        // level is set to 0.
        if (levels.length() > 0) {
            try {
                minRange = Integer.valueOf(levels.get(1, 1).toString());
                maxRange = Integer.valueOf(levels.get(1, 2).toString());
            } catch (Exception e) {
            }
            authkeyLevelInput.setMaximumRange(maxRange);
            authkeyLevelInput.setMinimumRange(minRange);
            authkeyLevelInput.setEnabled(true);
            // Setting the value to the minimum and turning off nulls means a key with levels
            // always carries a level.
            authkeyLevelInput.setValue(String.valueOf(minRange));
            authkeyLevelInput.setNullsAllowed(false);
        } else {
            // A key with no levels returned disables the level input and lets it stay empty.
            authkeyLevelInput.setEnabled(false);
            authkeyLevelInput.setNullsAllowed(true);
            authkeyLevelInput.setValue("");
        }
    }

    /**
     * Fetches references only for the chosen map type and shows them one per row in a read-only
     * table, titled with that option; with no ID loaded or a failed fetch nothing is shown, and
     * the result is true either way.
     */
    private boolean displayMapReferences(String option) {
        if (metaDataId.isEmpty() || !setViewMaps(metaDataId, option))
            return true;

        String mapRef = viewMaps.get(option);

        // An empty list still shows a dialog, with a single placeholder row.
        mapRef = mapRef.isEmpty() ? "No Maps References" : mapRef;
        EclipseTableColumn[] tablecolumns = new EclipseTableColumn[1];
        // A single read-only column titled Map holds one reference ID per row.
        tablecolumns[0] = TableColumnFactory.createReadOnlyColumn("Map", false,
                7, 7, 25);
        EclipseTable table = new EclipseTable(tablecolumns);
        table.setData(new EDynArray(mapRef));
        JScrollPane pane = new JScrollPane(table);
        pane.setPreferredSize(new Dimension(70, 200));
        EclipseOptionPane.showMessageDialog("map_references_msg", this, pane, option);

        return true;
    }

    /**
     * Calls EPDW.GET.META.MAP.IDS once for each option with argument 0 the ID, 1 the option, 2 the
     * references and 3 an error text, and caches each result in viewMaps.
     */
    private boolean setViewMaps(String metaDataId, String... options) {

        EclipseSubroutine subr = new EclipseSubroutine("EPDW.GET.META.MAP.IDS", 4);
        subr.setArg(0, metaDataId);
        // The same subroutine object is reused, so only the option argument changes between calls.
        for (String opt : options) {
            subr.setArg(1, opt);
            String mapReferences = "";
            try {
                subr.call();// EPDW.GET.META.MAP.IDS
                mapReferences = subr.getArg(2).toString();
                String errorMsg = subr.getArg(3).toString();

                // Stops at the first error; options fetched before it stay cached and later ones
                // are not fetched.
                if (!errorMsg.isEmpty()) {
                    LOGGER.error("Unable to call EPDW.GET.META.MAP.IDS");
                    EclipseOptionPane.showErrorMessage("unable_to_call_get_meta_map_ids", this,
                            "Unable to obtain the Map Reference Ids:" + errorMsg);

                    return false;
                } else
                    viewMaps.put(opt, mapReferences);
            } catch (Exception ex) {
                LOGGER.error("Unable to call EEPDW.GET.META.MAP.IDS");
                EclipseOptionPane.showErrorMessage("unable_to_call_get_meta_map_ids", this,
                        "Unable to obtain the Map References Ids.");

                return false;
            }
        }
        return true;
    }

    /**
     * Builds one line per map type that has references, giving its count and name; for example
     * Import Maps holding "M1\nM2\n" trims to two lines and gives "2 Import Maps".
     */
    private String getDeleteMsg() {
        Iterator<String> i = viewMaps.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (i.hasNext()) {
            String opt = i.next();
            // Map types whose reference list is empty are left out, so the message is empty only
            // when nothing references the ID.
            if (viewMaps.get(opt) != null && !viewMaps.get(opt).isEmpty())
                sb.append(viewMaps.get(opt).trim().split("\n").length).append(" ").append(opt)
                        .append("\n");
        }
        return sb.toString();
    }

    /**
     * Starts the EPDW.PH.REBUILD.INDEX process through JAVA.PH.EXE for the current ID, passing
     * "HOLD" as its third argument.
     */
    private void rebuildIndexex() {
        // Declared with 20 arguments, though only the first three are set here.
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.PH.EXE", 20);
        subr.setArg(0, "EPDW.PH.REBUILD.INDEX");
        subr.setArg(1, metaDataId);
        subr.setArg(2, "HOLD");
        try {
            subr.call();
        } catch (Exception ex) {
            LOGGER.error("Unable to call EPDW.PH.REBUILD.INDEX");
            EclipseOptionPane.showErrorMessage("unable_to_call_ph_rebuild_index", this,
                    "Unable to Re-Index.");
        }
    }


    /**
     * Returns true only when the record was actually deleted, so the caller clears the form only
     * in that case.
     */
    private boolean deleteMetaData() {
        int answer = 0;
        // All three map types are refreshed together so getDeleteMsg judges current references for
        // this ID.
        if (metaDataId.isEmpty()
                || !setViewMaps(metaDataId, IMPORT_MAPS, EXPORT_MAPS, PRICE_EXPORT_MAPS))
            return false;

        String deleteMsg = getDeleteMsg();

        // Only an unreferenced meta item reaches the delete confirmation.
        if (deleteMsg.isEmpty()) {
            answer = EclipseOptionPane.showDeleteDialog(this, "", new StringBuffer(""));
            if (answer == EclipseOptionPane.YES_OPTION) {
                // Deletes the record once the user answers Yes.
                Tools.deleteRecord(FILE_PDW_META, metaDataId);
                return true;
            }
        } else
            EclipseOptionPane.showMessageDialog("", this,
                    "Meta is referenced on the following:\n" + deleteMsg
                            + "\nAll Map References must be removed before Deleting!");

        // Reached when the user declines or references block the delete, leaving the record and
        // form untouched.
        return false;
    }
}
