/*
 * Provides a maintenance screen for one PDW meta record: it loads selected attributes of a
 * PDW.META record into input widgets, lets the user edit them, and writes them back through the
 * PDW.META.UPDATE subroutine. initContent checks the add-on, builds the widgets with initFields,
 * lays them out with buildMainPanel, and then loads data through getData and refreshInterface.
 * Edits arrive in inputValueChanged, which sets the shared changesMade flag and reacts to changes
 * of the key number, authorization key and data type. Menu commands reach actionPerformed for
 * saving, re-indexing and creating a new id. changesMade decides whether the user is asked to save
 * before a new record is started or the window closes.
 */
package com.obnedor.maintenance.pdw;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class PDWMetaMaintenance extends ContentPane implements ActionListener, InputChangeListener
{
    private static final long serialVersionUID = 1L;
    private static final String CLASS_NAME = PDWDataViewer.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    private InputField authkeyInput; 
    private NumberInput authkeyLevelInput; 
    /**
     * Set once per constructor by checkAuthKeys; it enables the Re-Index menu item and is checked
     * again in actionPerformed before a rebuild runs.
     */
    private boolean canReIndex;
    /**
     * Dirty flag: set by every input change event and by createNewMetaData, and cleared only after
     * a successful save.
     */
    private boolean changesMade;
    /**
     * Fixed at construction; initFields uses it for the editable state of each widget, the menu
     * uses it for Save, and checkForDataType uses it to re-enable the index box.
     */
    private boolean canEdit;
    private EButton createNewButton;
    /**
     * Id of the record being edited; getData, saveChanges and the re-index call all use it.
     */
    private String currentMetaId = "";
    private InputField dataTypeInput;
    private InputField descriptionInput;
    private EclipseCheckBox displayCheck; 
    private EclipseCheckBox displayInWebCheck; 
    private InputField fileInput; 
    private InputPanel filePanel;
    private EclipseCheckBox fileValidateCheck;
    private EclipseCheckBox indexCheck;
    private EclipseRadioButtonGroup justifyGroup;
    private InputField keyNumberInput;
    private NumberInput lengthInput;
    /**
     * Translates between the justify radio labels and the stored codes "L", "R" and the empty
     * string.
     */
    private EclipseRadioButtonGroupMapper mapper;
    /**
     * Holds the record last read by getData; saveChanges writes edits into this same array before
     * sending it.
     */
    private EDynArray metaDataRecord;
    private EclipseCheckBox parametricCheck;
    private EclipseCheckBox selDescCheck;
    private NumberInput sortOrderInput;
    /**
     * One-column read-only table filled from attribute 9 of the record.
     */
    private EclipseTable sourceIds;
    private InputField viewsInput;
    private EclipseLabel authKeyLevelLabel;
    
    /**
     * Leaves currentMetaId empty, so initContent calls refreshInterface(null) and no record is
     * read.
     */
    public PDWMetaMaintenance()
    {
        super("PDW MetaData Maintenance");
        currentMetaId = "";
        canEdit = true;
        checkAuthKeys();
    }
    
    /**
     * A null id or "NEW" allocates a fresh id here; any other id is read later in initContent.
     */
    public PDWMetaMaintenance(String metaId, boolean allowEdit)
    {
        super("PDW MetaData Maintenance");
        currentMetaId = metaId;
        canEdit = allowEdit;
        checkAuthKeys();
        if(currentMetaId == null || currentMetaId.equals("NEW"))
            currentMetaId = createNewId();
    }

    
    /**
     * Dispatches mostly on the command string. The file validation box is matched by its source
     * object, so the Save and Exit tests run before it. A re-index also needs canReIndex and a Yes
     * answer. It calls JAVA.PH.EXE with the rebuild routine name, the id and "HOLD". A call
     * failure is logged and shown, and no result is read back.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();
        Object source = evt.getSource();
        if(command.equals("Save"))
        {
            saveChanges(currentMetaId);
        }
        else if(command.equals("Exit"))
        {
            closeWindow(false);
        }
        else if(source.equals(fileValidateCheck))
        {
            // Enables or disables every widget inside filePanel to match the box.
            Tools.setContainerEnabled(filePanel, fileValidateCheck.isSelected());
        }
        else if(command.equals("Re-Index") && canReIndex)
        {
            if(EclipseOptionPane.showConfirmDialog("re_index_for_real", 
                                                   this, 
                                                   "This Will Rebuild All Indexes that Contain this PDW Meta ID.  " +
                                                   "Are you sure you would like me to do this?", 
                                                   "Confirm", 
                                                   EclipseOptionPane.YES_NO_CANCEL_OPTION) == EclipseOptionPane.YES_OPTION)
            {
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.PH.EXE", 20);
                subr.setArg(0, "PDW.PH.REBUILD.INDEX");
                subr.setArg(1, currentMetaId);
                subr.setArg(2, "HOLD");
                try
                {
                    subr.call();
                }
                catch(Exception ex)
                {
                    LOGGER.error("I was unable to call PDW.PH.REBUILD.INDEX");
                    EclipseOptionPane.showErrorMessage("unable_to_call_ph_rebuild_index", this, "Unable to Re-Index.");
                }
            }
        }
        else if(command.equals("Create New"))
        {
            createNewMetaData();
        }
    }
    
    /**
     * Needs initFields to have run first, because it places those widgets. It also creates
     * filePanel, which actionPerformed and refreshInterface later enable or disable. The key
     * number row puts the Create New button to the east of the key input.
     */
    private JPanel buildMainPanel()
    {
        InputPanel panel = new InputPanel();
        JPanel flowPanel = new JPanel(new BorderLayout(4, 0));
        flowPanel.add(keyNumberInput, BorderLayout.CENTER);
        flowPanel.add(createNewButton, BorderLayout.EAST);
        panel.add("Key Number", flowPanel);
        panel.addSeparator();
        panel.add("Description", descriptionInput);
        panel.add("Length", lengthInput);
        panel.add("Justify (Affects Eterm only)", justifyGroup);
        panel.addSeparator();
        panel.add("", indexCheck);
        panel.add("", selDescCheck);
        filePanel = new InputPanel();
        filePanel.setBorder(BorderFactory.createTitledBorder("File validation"));
        filePanel.add("File", fileInput);
        filePanel.add("", displayCheck);
        InputPanel authPanel = new InputPanel();
        authPanel.setBorder(BorderFactory.createTitledBorder("Authorization"));
        authPanel.add("Authorization key required", authkeyInput);
        authPanel.add(authKeyLevelLabel, authkeyLevelInput);
        panel.addSeparator();
        panel.add("", authPanel);
        panel.addSeparator();
        // The file validation checkbox serves as the row label for the whole file panel.
        panel.add(fileValidateCheck, filePanel);
        panel.addSeparator();
        panel.add("Sort order", sortOrderInput);
        panel.addSeparator();
        panel.add("", displayInWebCheck);
        panel.add("", parametricCheck);
        panel.addSeparator();
        panel.add("Data Type", dataTypeInput);
        panel.addSeparator();
        panel.add("Views", viewsInput);
        return panel;
    }
    
    /**
     * check the auth keys before enabling stuff
     */
    private void checkAuthKeys()
    {
        canReIndex = Authorization.checkKey("PDW.REINDEX.ALLOWED");
    }
    
    /**
     * based on the data type of the selected meta ID, some actions need to be taken regarding if the
     * index check box is checked (for example) 
     */
    private void checkForDataType()
    {
        // "Unique Key" is compared without regard to case, while "UPC" must match exactly. Either
        // one forces Index on and locks the box. For any other type the box is re-enabled only
        // when canEdit is true, and its selection is left unchanged.
        String dataType = dataTypeInput.getID();
        if(dataType.equalsIgnoreCase("Unique Key") || dataType.equals("UPC"))
        {
            indexCheck.setSelected(true);
            indexCheck.setEnabled(false);
        }
        else
        {
            indexCheck.setEnabled(canEdit);
        }
    }
    
    /**
     * grab the next ID
     */
    private String createNewId()
    {
        // Takes the next id from the NEXT.PDW.MID counter for the PDW.META file.
        return Tools.getNewID("NEXT.PDW.MID", "", "", "PDW.META", false);
    }
    
    /**
     * this happens when the "new" button is triggered
     */
    private void createNewMetaData()
    {
        // When there are unsaved edits the user is asked first; Cancel or a failed save stops
        // here, before any field is cleared. Every field is then blanked. An empty mapper value
        // selects "None". A new id is taken, and changesMade is set so that leaving the blank
        // record prompts for a save.
        if(changesMade)
            if(!promptForSaveChanges())
                return;
        descriptionInput.setValue("");
        lengthInput.setValue("");
        mapper.setValue("");
        indexCheck.setSelected(false);
        selDescCheck.setSelected(false);
        displayInWebCheck.setSelected(false);
        parametricCheck.setSelected(false);
        sortOrderInput.setValue("");
        viewsInput.setValue("");
        authkeyInput.setValue("");
        authkeyLevelInput.setValue("");
        fileValidateCheck.setSelected(false);
        fileInput.setValue("");
        indexCheck.setEnabled(true);
        dataTypeInput.setValue("");
        displayCheck.setSelected(false);
        currentMetaId = createNewId();
        changesMade = true;
        keyNumberInput.setValue(currentMetaId);
    }
    
    /**
     * call the GET.AUTH.KEY.LEVELS subroutine to get the min and the max
     * @param authKey
     * @return int array containing minimum and maximum numeric values, or null
     */
    private int[] getAuthKeyLevels(String authKey)
    {
        // The subroutine takes the key in argument 0 and returns the levels in argument 1. A call
        // failure is only logged, and argument 1 is read anyway. An empty result returns null,
        // meaning the key has no levels. Otherwise values 1 and 2 of attribute 1 are the minimum
        // and maximum. For example, "1" and "9" give {1, 9}. A value that is not numeric makes
        // both entries 0.
        EclipseSubroutine subr = new EclipseSubroutine("GET.AUTH.KEY.LEVELS", 2);
        subr.setArg(0, authKey);
        try
        {
            subr.call();
        }
        catch(Exception ex)
        {
            LOGGER.error("unable to call GET.AUTH.KEY.LEVELS with authKey=" + authKey);
        }
        int[] results = new int[2];
        EDynArray levels = new EDynArray(subr.getArg(1));
        if (levels.length() > 0)
        {
            try
            {
                results[0] = Integer.valueOf(levels.get(1, 1).toString());
                results[1] = Integer.valueOf(levels.get(1, 2).toString());
            }
            catch(Exception ex)
            {
                results[0] = 0;
                results[1] = 0;
            }
            return results;
        }
        return null;
    }
    
    /**
     * Reads the sixteen listed attributes of the PDW.META record for currentMetaId in one call.
     * data[i] belongs to relevantKeys[i], so the two arrays must stay in the same order. The
     * values are copied into a new EDynArray at the same positions, which replaces metaDataRecord.
     * On a failed read an error is shown, null is returned and metaDataRecord is left as it was.
     */
    private EDynArray getData(String metaId)
    {
        FieldKey[] relevantKeys = 
            {
            FieldKey.getFieldKey(1),
            FieldKey.getFieldKey(2),
            FieldKey.getFieldKey(3),
            FieldKey.getFieldKey(4),
            FieldKey.getFieldKey(5),
            FieldKey.getFieldKey(6),
            FieldKey.getFieldKey(7),
            FieldKey.getFieldKey(9),
            FieldKey.getFieldKey(10),
            FieldKey.getFieldKey(12, 1),
            FieldKey.getFieldKey(12, 2),
            FieldKey.getFieldKey(22),
            FieldKey.getFieldKey(23),
            FieldKey.getFieldKey(24),
            FieldKey.getFieldKey(25),
            FieldKey.getFieldKey(26)
            };
        EDynArray[] data = Tools.readRecord("PDW.META", currentMetaId, relevantKeys);
        if (data == null)
        {
            EclipseOptionPane.showErrorMessage("asdf", this, "There was a failure while reading your Metadata record.");
            return null;
        }
        metaDataRecord = new EDynArray();
        for (int i = 0; i < relevantKeys.length; i++)
        {
            metaDataRecord.set(relevantKeys[i], data[i]);
        }
        return metaDataRecord;
    }

    @Override
    public Component[] getExternalMenus()
    {
        // A single File menu; its items report to actionPerformed through this listener.
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        EMenuItem saveMenuItem = menus[0].addItem("Save", 'S', 'S', this);
        menus[0].addSeparator();
        EMenuItem reIndexMenuItem = menus[0].addItem("Re-Index", 'R', 0, this);
        reIndexMenuItem.setEnabled(canReIndex);
        saveMenuItem.setEnabled(canEdit);
        menus[0].addSeparator();
        menus[0].setDefaultActionListener(this);
        menus[0].addExitItem();
        return menus;
    }

    @Override
    public boolean hasExternalMenus()
    {
        // Always true, so the host asks getExternalMenus for the File menu.
        return true;
    }

    
    @Override
    public void initContent()
    {
        // Without add-on 25 the window closes before initFields runs, so none of the widgets are
        // created.
        if(!AddOnProducts.isAddOnEnabled(25))
        {
            EclipseOptionPane.showErrorMessage("no_addon", 
                                               this, 
                                               "You do not have access to this addon product.");
            closeWindow(false);
            return;
        }
        initFields();
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        // Two columns: the form gets weight 0.1 and the sources table 1.0, so the table takes most
        // of the extra width.
        c.weightx = 0.1;
        add(buildMainPanel(), c);
        c.weightx = 1.0;
        c.gridx++;
        c.anchor = GridBagConstraints.NORTHEAST;
        add(sourceIds.getScrollContainer(), c);
        // With no id, refreshInterface(null) fills nothing and only applies the
        // authorization-level and data-type rules to the empty form.
        if(currentMetaId != null && !currentMetaId.isEmpty())
        {
            keyNumberInput.setValue(currentMetaId);
            refreshInterface(getData(currentMetaId));
        }
        else
        {
            refreshInterface(null);
        }
    }
    
    private void initFields()
    {
        // Key, file, authorization key and data type inputs are checked against the validation
        // sources named in their Validation objects.
        keyNumberInput = new InputField("key_input", 
                                            new Validation("S:VERF.PDW.META", "MCU"), 
                                            -1, 
                                            true);
        keyNumberInput.setEditable(canEdit);
        descriptionInput = new InputField("description", 
                                                   null, 
                                                   35, 
                                                   false);
        descriptionInput.setEditable(canEdit);
        lengthInput = new NumberInput("length_inp", 0);
        lengthInput.setEditable(canEdit);
        // Length and sort order both accept whole numbers from 0 to 99999, with up to five integer
        // digits.
        lengthInput.setMaximumRange(99999);
        lengthInput.setMinimumRange(0);
        lengthInput.setIntegerPlaces(5);
        justifyGroup = new EclipseRadioButtonGroup("justify_group", 
                                                    new String[]
                                                    {
                                                    "Justify Left", 
                                                    "Justify Right",
                                                    "None"
                                                    }, 
                                                    1, 
                                                    3, 
                                                    0);
        justifyGroup.setEnabled(canEdit);
        // The keys must match the radio labels exactly, or mapper cannot convert between a label
        // and its code.
        HashMap<String, String> valuesToIds = new HashMap<String, String>(3);
        valuesToIds.put("Justify Left", "L");
        valuesToIds.put("Justify Right", "R");
        valuesToIds.put("None", "");
        mapper = new EclipseRadioButtonGroupMapper(valuesToIds, justifyGroup);
        indexCheck = new EclipseCheckBox("index_check", "Index");
        indexCheck.setEnabled(canEdit);
        selDescCheck = new EclipseCheckBox("sel_desc", "This meta item is part of the description (Sel Desc)");
        selDescCheck.setEnabled(canEdit);
        fileValidateCheck = new EclipseCheckBox("file_validation","File Validation");
        fileValidateCheck.setEnabled(canEdit);
        fileInput = new InputField("file", 
                                   new Validation("FILE.DEFINE,1", "MCU"), 
                                   -1, 
                                   true);
        fileInput.setEditable(canEdit);
        parametricCheck = new EclipseCheckBox("para", "Index in WOE searches (Parametric)");
        parametricCheck.setEnabled(canEdit);
        displayCheck = new EclipseCheckBox("disp","Display in PDW Data Viewer");
        displayCheck.setEnabled(canEdit);
        sortOrderInput = new NumberInput("lengthSort_inp", 0);
        sortOrderInput.setEditable(canEdit);
        sortOrderInput.setMaximumRange(99999);
        sortOrderInput.setMinimumRange(0);
        sortOrderInput.setIntegerPlaces(5);
        authkeyInput = new InputField("authkey", new Validation("S:VERF.AUTH.KEY", "MCU"), -1, true); 
        authkeyInput.setEditable(canEdit);
        authkeyLevelInput = new NumberInput("authkeylvl", 0);
        authkeyLevelInput.setEditable(canEdit);
        displayInWebCheck = new EclipseCheckBox("display_in_woe", "Display in Web");
        displayInWebCheck.setEnabled(canEdit);
        dataTypeInput = new InputField("data_type", new Validation("C:VALID.PDW.DATA.TYPES", "MCU"), -1, true);
        dataTypeInput.setEditable(canEdit);
        viewsInput = new InputField("views", null, -1, true, "Views", "");
        viewsInput.setEditable(canEdit);
        sourceIds = new EclipseTable(new EclipseTableColumn[] 
                                     { 
                                         TableColumnFactory.createReadOnlyColumn("Sources", true, 20)
                                     }, false, true);
        sourceIds.setHelpID("sourcesTable");
        sourceIds.setVisibleRowCount(15);
        sourceIds.setEditable(canEdit);
        createNewButton = new EButton("create_new_meta_id", "Create New", 'C', this);
        createNewButton.setEnabled(canEdit);
        authKeyLevelLabel = new EclipseLabel("auth_key_input");
        //add listeners
        authkeyInput.addInputChangeListener(this);
        dataTypeInput.addInputChangeListener(this);
        fileValidateCheck.addActionListener(this);
        lengthInput.addInputChangeListener(this);
        indexCheck.addInputChangeListener(this);
        selDescCheck.addInputChangeListener(this);
        authkeyInput.addInputChangeListener(this);
        authkeyLevelInput.addInputChangeListener(this);
        displayInWebCheck.addInputChangeListener(this);
        parametricCheck.addInputChangeListener(this);
        displayCheck.addInputChangeListener(this);
        sortOrderInput.addInputChangeListener(this);
        dataTypeInput.addInputChangeListener(this);
        viewsInput.addInputChangeListener(this);
        keyNumberInput.addInputChangeListener(this);
    }

    /**
     * Any change marks the form dirty before the source is checked. An authorization key change
     * reloads the level range. A data type change reapplies the index rule. A key number of "NEW"
     * starts a new record, and any other key makes that id current and loads it.
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        Object source = evt.getSource();
        changesMade = true;
        if(source.equals(authkeyInput))
        {
            refreshAuthKeyLevels();
        }
        else if(source.equals(dataTypeInput))
        {
            checkForDataType();
        }
        else if(source.equals(keyNumberInput))
        {
            if(keyNumberInput.getID().equals("NEW"))
                createNewMetaData();
            else
            {
                currentMetaId = keyNumberInput.getID();
                refreshInterface(getData(currentMetaId));
            }
        }
    }
    
    /**
     * if we need to prompt the user to save their changes
     * @return whether or not we can continue (true if we can, false if the user cancelled)
     */
    private boolean promptForSaveChanges()
    {
        // Cancel returns false. No returns true and drops the edits. Yes saves, and returns false
        // if the save fails. Any other dialog result falls through to true.
        int result = EclipseOptionPane.showSaveDialog(this);
        switch(result)
        {
            case EclipseOptionPane.CANCEL_OPTION:
                return false;
            case EclipseOptionPane.NO_OPTION:
                return true;
            case EclipseOptionPane.YES_OPTION:
                if(!saveChanges(currentMetaId))
                    return false;
        }
        return true;
    }
    
    /**
     * An empty key skips the subroutine and is handled like a key without levels. In that case the
     * level input is disabled, cleared and allowed to stay empty, and the label shows N/A. When
     * levels exist, the range is applied, the value is reset to the minimum and an empty value is
     * no longer allowed. For example, levels 1 to 9 give the value "1" and the label
     * "Authorization Levels (1-9)".
     */
    private void refreshAuthKeyLevels()
    {
        String authKey = authkeyInput.getID();
        int[] results = null;
        if(!authKey.isEmpty())
            results = getAuthKeyLevels(authkeyInput.getID());
        if(results == null)
        {
            authkeyLevelInput.setEnabled(false);
            authkeyLevelInput.setNullsAllowed(true);
            authkeyLevelInput.setValue("");
            authKeyLevelLabel.setText("Authorization Levels (N/A)");
        }
        else
        {
            authkeyLevelInput.setMaximumRange(results[1]);
            authkeyLevelInput.setMinimumRange(results[0]);
            authkeyLevelInput.setEnabled(true);
            authkeyLevelInput.setValue(String.valueOf(results[0]));
            authKeyLevelLabel.setText("Authorization Levels (" + results[0] + "-" + results[1] + ")");
            authkeyLevelInput.setNullsAllowed(false);
        }
    }

    /**
     * fill the components with the correct data
     */
    private void refreshInterface(EDynArray data)
    {
        // Each widget reads the attribute that saveChanges writes back. Attributes 4 and 5 count
        // as set only for an exact "Y". Attributes 6, 24, 25 and 26 go through Tools.uniBoolean.
        // Attribute 9 goes through raise(1) before it becomes table data, and saveChanges reverses
        // this with lower(1).
        if(data != null)
        {
            descriptionInput.setValue(data.get(1).toString());
            lengthInput.setValue(data.get(2).toString());
            mapper.setID(data.get(3).toString());
            indexCheck.setSelected(translateYesNo(data.get(4).toString()));
            selDescCheck.setSelected(translateYesNo(data.get(5).toString()));
            fileValidateCheck.setSelected(Tools.uniBoolean(data.get(25).toString()));
            parametricCheck.setSelected(Tools.uniBoolean(data.get(6).toString()));
            sortOrderInput.setValue(data.get(7).toString());
            authkeyInput.setValue(data.get(12, 1).toString());
            authkeyLevelInput.setValue(data.get(12, 2).toString());
            displayInWebCheck.setSelected(Tools.uniBoolean(data.get(26).toString()));
            dataTypeInput.setValue(data.get(22).toString());
            fileInput.setValue(data.get(23).toString());
            displayCheck.setSelected(Tools.uniBoolean(data.get(24).toString()));
            // Matches the file panel's enabled state to the loaded file validation flag.
            Tools.setContainerEnabled(filePanel, fileValidateCheck.isSelected());
            viewsInput.setValue(data.get(10).toString());
            sourceIds.setData(data.get(9).raise(1));
        }
        // This runs after authkeyLevelInput was filled from attribute 12.2. If the key has levels,
        // a stored level is put back after the minimum has been applied.
        refreshAuthKeyLevels();
        if(data != null && authkeyLevelInput.isEnabled() && !data.get(12, 2).toString().isEmpty())
            authkeyLevelInput.setValue(data.get(12, 2).toString());
        // Runs last, so the data type rule wins over the loaded index flag: a "Unique Key" record
        // shows Index checked even when attribute 4 holds "N".
        checkForDataType();
    }
    
    /**
     * called by user; cleanly saves changes
     * returns false on validation failure
     */
    private boolean saveChanges(String metaId)
    {
        // Validation errors stop the save before the record or the subroutine is touched.
        String validationErrors = validateFields();
        if(!validationErrors.isEmpty())
        {
            EclipseOptionPane.showErrorMessage("help_id", 
                                               this, 
                                               "Your changes cannot be saved.\n" + validationErrors);
            return false;
        }
        // Every edited field is written into the record last read by getData, or into a new record
        // if none was read. Attributes not listed here, such as 8, keep the values that were read.
        if(metaDataRecord == null)
            metaDataRecord = new EDynArray();
        metaDataRecord.set(1, descriptionInput.getID());
        // Length is stored as the numeric long value rather than the field's text.
        metaDataRecord.set(2, lengthInput.getLongValue());
        metaDataRecord.set(3, mapper.getID());
        // Attributes 4 and 5 are stored as "Y" or "N"; the other checkboxes store the value
        // returned by getValue.
        metaDataRecord.set(4, translateCheckBox(indexCheck));
        metaDataRecord.set(5, translateCheckBox(selDescCheck));
        metaDataRecord.set(25, fileValidateCheck.getValue());
        metaDataRecord.set(6, parametricCheck.getValue());
        metaDataRecord.set(7, sortOrderInput.getID());
        metaDataRecord.set(12, 1, authkeyInput.getID());
        metaDataRecord.set(12, 2, authkeyLevelInput.getID());
        metaDataRecord.set(23, fileInput.getID());
        metaDataRecord.set(24, displayCheck.getValue());
        metaDataRecord.set(26, displayInWebCheck.getValue());
        metaDataRecord.set(10, viewsInput.getID());
        metaDataRecord.set(22, dataTypeInput.getID());
        metaDataRecord.set(9, sourceIds.getData().lower(1));
        // call the subroutine
        EclipseSubroutine subr = new EclipseSubroutine("PDW.META.UPDATE", 3);
        subr.setArg(0, metaId);
        subr.setArg(1, metaDataRecord);
        try
        {
            subr.call();
        }
        catch(Exception ex)
        {
            LOGGER.error("I was unable to update the PDW.META record #" + metaId, ex);
            EclipseOptionPane.showErrorMessage("unable_to_execute_subr", 
                                               this, 
                                               "Unable to execute the PDW.META.UPDATE routine.  The new MetaData was NOT saved.");
            return false;
        }
        String errorMessage = subr.getArg(2);
        // A non-empty error text counts as a failed save, so changesMade stays set and any prompt
        // that called this method will not go on.
        if(errorMessage != null && !errorMessage.isEmpty())
        {
            EclipseOptionPane.showErrorMessage("error_executing_subr", 
                                               this, 
                                               "There was an error while executing the PDW.META.UPDATE subroutine:" + errorMessage);
            LOGGER.error("Error while executing PDW.META.UPDATE with ID:" + metaId);
            return false; 
        }
        // Only a save that succeeds clears the dirty flag.
        changesMade = false;
        return true;
    }
    
    private String translateCheckBox(EclipseCheckBox checkBox)
    {
        // Pairs with translateYesNo: a selected box is written as "Y", and only an exact "Y" reads
        // back as selected, so "y" would load as unchecked.
        return checkBox.isSelected() ? "Y" : "N";
    }
    
    private boolean translateYesNo(String value)
    {
        return value.equals("Y");
    }
    
    private String validateFields()
    {
        // Collects messages ending in a newline; an empty result means the fields are valid.
        // saveChanges places the messages after its own header line.
        StringBuilder errors = new StringBuilder(512);
        
        // A level is required only when a key is entered and that key has levels, which is what
        // leaves the level input enabled.
        if(!authkeyInput.getID().isEmpty() && authkeyLevelInput.isEnabled())
        {
            if(authkeyLevelInput.getID().isEmpty())
                errors.append("You must enter an authorization level for the authorization key.\n");
        }
        // Reapplies the data type rule, so the saved index flag agrees with the data type.
        checkForDataType();
        return errors.toString();
    }

    @Override
    public boolean windowCloseAllowed()
    {
        // Only an editable screen with unsaved edits prompts; read-only screens always close at
        // once.
        if(changesMade && canEdit)
            return promptForSaveChanges();
        return true;
    }
}
