/*
 * Maintains user-defined fields attached to order entry panels: the user picks a panel, then a
 * field, and edits its name, control type, key sources, authorization key and level, saving or
 * deleting through host subroutines. Picking a panel in inputValueChanged stores panelId and runs
 * getInitialData, which builds the key-source and control validations and loads that panel's field
 * ids and names into fieldIds and fieldNames; getIdValidation turns those lists into the Field Id
 * choices. Each field id has the form type~name, and the type decides what is editable: only type
 * 2 fields can have their control, keys and data source changed or be deleted, and New always
 * creates type 2. loadData reads the UD.FIELDS record keyed panelId~fieldId into the inputs,
 * saveData sends them back, and addId then inserts a newly created id into the lists.
 * Authorization keys and their allowed level ranges are fetched once in the constructor and drive
 * the enabling and clamping of the level input.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.userdefined.UserDefinedContentPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class OEPanelDefinedFields extends UserDefinedContentPane {
	// **************************************************************************
	// Static Members
	// **************************************************************************
	public enum KeySources {
		/**
		 * Display names of the values a key column can take; getCustomerKeys and getProductKeys
		 * each pick nine of these eleven, and the names, not the constants, become the Key Source
		 * choices.
		 */
		PRODUCT_NUMBER("Product Number"),
		LINE_ID("Line ID"),
		ORDER_ID("Order ID"),
		GEN_ID("Generation ID"),
		PRICE_BRANCH("Price Branch"),
		SHIP_BRANCH("Ship Branch"),
		ORDER_STATUS("Order Status"),
		SHIP_DATE("Ship Date"),
		SHIP_VIA("Ship Via"),
		SHIP_TO_ID("Ship To ID"),
		BILL_TO_ID("Bill To ID");

		private String name;

		private KeySources(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private static final long serialVersionUID = 1L;
    // **************************************************************************
    // Attributes
    // **************************************************************************
    private InputField idPanel;
    /**
     * Control type of the field; its choices come from coreControls, and enabledFields leaves it
     * editable only for type 2 fields.
     */
    private InputField controlField;
    /**
     * Authorization key chosen from the keys fetched in the constructor; choosing one resets
     * authKeyLevelField and may give it a default.
     */
    private InputField authKeyField;
    private NumberInput authKeyLevelField;
    /**
     * Choices for controlField, rebuilt from the Text and Text Box control names each time
     * getInitialData runs.
     */
    private Validation coreControls;
    /**
     * Id of the selected panel; it is the first argument to each host subroutine here and the
     * prefix of the UD.FIELDS record key.
     */
    private String panelId;
    // **************************************************************************
    // Constructors
    // **************************************************************************
    public OEPanelDefinedFields() {
    	// Empty ids leave the screen waiting for a panel choice, since frameOpened only preloads
    	// when both ids are set.
    	this("", "", false);
    }

    public OEPanelDefinedFields(String panelId, String id, boolean singleEdit) {
        super("User Defined Fields", singleEdit);

        // panelId and fieldId are taken over only when id is not null; fieldId is expected in
        // type~name form.
        if (id != null) {
        	this.panelId = panelId;
        	this.fieldId = id;
        }

        try {
            // Fetches the authorization keys with their levels in one call; arg 2 is sent as true
            // and args 0 and 1 come back as parallel lists, so position n in levels describes key
            // n in authKeys.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.ALL.AUTH.KEYS", 3);
            subr.setArg(2, true);
            subr.call();
            authKeys = new EDynArray(subr.getArg(0));
            levels = new EDynArray(subr.getArg(1));
        } catch (Exception e) {
        	// A failed call is only logged and the screen keeps opening.
        	LOGGER.error("Error calling JAVA.GET.ALL.AUTH.KEYS in UD Menus");
        }
    }

    // **************************************************************************
    // Implementations
    // **************************************************************************
    @Override
    protected void addId(String id) {
        // A negative result from Tools.locate means the id was not found; its absolute value is
        // used as the insertion point in both lists, which keeps fieldIds and fieldNames aligned
        // position for position.
        int pos = Tools.locate(id, fieldNames, 0, "DL");

        if (pos < 0) {
            pos *= -1;
            fieldIds.insert(pos, idField.getID());
            // The trailing * marks user-created fields, matching the marking getInitialData gives
            // type 2 names.
            fieldNames.insert(pos, idField.getDisplayString() + "*");
            // The Field Id choices are rebuilt so the new field can be picked at once.
            idField.setValidation(getIdValidation());
         }
    }

    @Override
    protected boolean createNewId() {
        boolean result = false;

        // A field belongs to a panel, so New is refused until one is chosen and the base logic is
        // not run.
        if (idPanel.getID().isEmpty()) {
            String errMsg = "A Panel Id must be selected.";
            EclipseOptionPane.showErrorMessage("errorDeleteField", this, errMsg);
            return(result);
        }

        // idPanel is the only entry in the map handed to the base createNewId, singling out the
        // chosen panel among the components that call handles.
        WeakHashMap<Component, WeakReference<Component>> noClearComps = new WeakHashMap<Component, WeakReference<Component>>();
        noClearComps.put(idPanel, new WeakReference<Component>(idPanel));

        result = super.createNewId(true, noClearComps);

        if (result == true) {
            // New fields are always type 2, so the typed name gets the 2~ prefix; entering COLOR
            // gives fieldId 2~COLOR, which enabledFields then treats as fully editable.
            fieldId = "2~" + idField.getDisplayString();
            idField.setID(fieldId);
            enabledFields();
        }

        return(result);
    }

    @Override
    protected JPanel createStatusBar() {
        statusBar = new EclipseStatusBar();
        statusBarLabel = new ELabel("statusLabel");
        // The label fills the bar alone and starts empty; loadData later colours it and writes the
        // field's origin.
        statusBar.add((String) null, statusBarLabel, 0, 0.0);

        return(statusBar);
    }

    @Override
    protected JPanel createTopPanel() {
        // Changes to the panel are handled in inputValueChanged, which loads that panel's fields
        // and then locks this input.
        idPanel = new InputField("Panel Id", OEDynamicFieldsPanel.PanelIds.getPanelIdValidation(), 20, false);
        idPanel.addInputChangeListener(this);
        idPanel.setAsInitialIDField(true);

        // Field Id starts without choices; getInitialData supplies them once a panel is known.
        idField = new InputField("Field Id", null, 20, false);
        idField.addInputChangeListener(this);

        newButton = new EButton("New", "New", 'N', this);
        newButton.setFocusable(false);

        // With singleEdit set the user can neither pick another field id nor create one.
        if (singleEdit == true) {
            idField.setEnabled(false);
            newButton.setEnabled(false);
        }

        nameField = new InputField("fieldName", null, 16, false);
        nameField.addInputChangeListener(this);
        addRequiredField(nameField, "Field Name is required");

        // coreControls is built in getInitialData, which sets this input's validation again once a
        // panel is chosen.
        controlField = new InputField("fieldControl", coreControls, 20, false);
        controlField.addInputChangeListener(this);
        addRequiredField(controlField, "Field Control is required");

        String availKeys = authKeys.toString();
        availKeys = availKeys.replace('\u00fe', ',');
        authKeyField = new InputField("fieldKey", new Validation("D:," + availKeys, ""), 25, true);
        authKeyField.setPreferredWidth(15);
        authKeyField.addInputChangeListener(this);

        // The level's allowed range depends on the chosen key and is enforced in
        // inputValueChanged.
        authKeyLevelField = new NumberInput("fieldKeyLevel", 3);
        authKeyLevelField.setPreferredWidth(3);
        authKeyLevelField.addInputChangeListener(this);

        // **********************************************************************
        // Setup group panel.
        // **********************************************************************
        JPanel groupPanel = new JPanel();
        groupPanel.setLayout(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        // Row of the panel and field pickers followed by the New button; gridx += 2 leaves one
        // empty column before the button.
        groupPanel.add(new ELabel("Panel Id", "Panel Id"), gc);
        gc.gridx++;
        gc.weightx = 0.1;
        groupPanel.add(idPanel, gc);

        gc.gridx++;
        gc.weightx = 0.0;
        groupPanel.add(new ELabel("Field Id", "Field ID"), gc);
        gc.gridx++;
        gc.weightx = 0.1;
        groupPanel.add(idField, gc);

        gc.gridx += 2;
        gc.weightx = 0.0;
        groupPanel.add(newButton, gc);

        // **********************************************************************
        // Setup key table panel.
        // **********************************************************************
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        // The Key Source column's editor is kept in keySourceEditor so getInitialData can swap its
        // choices per panel.
        cols[0] = TableColumnFactory.createInputTableColumn("Key Source", null, 50, false, true, true, 35);
        cols[1] = TableColumnFactory.createInputTableColumn("Separator", null, 1, false, true, true, 10);
        keySourceEditor = (EclipseInputFieldEditor) cols[0].getCellEditor();

        keyTable = new EclipseTable(cols);
        keyTable.addTableInputChangeListener(this);
        keyTable.setEnterToTabMap();

        JPanel keyTablePanel = new JPanel(new BorderLayout());
        keyTablePanel.add(keyTable.getScrollContainer(), BorderLayout.CENTER);
        keyTablePanel.setBorder(BorderFactory.createTitledBorder("Key(s) Definition"));

        // **********************************************************************
        // Setup header panel.
        // **********************************************************************
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gc2 = new GridBagConstraints();

        // Header grid: the picker row spans every column, Field Name and Control each span three
        // columns, and the authorization row puts key, Level label and level side by side in those
        // same columns.
        gc2.fill = GridBagConstraints.HORIZONTAL;
        gc2.insets = new Insets(2, 5, 2, 5);

        gc2.gridx = 0;
        gc2.gridy = 0;
        gc2.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(groupPanel, gc2);

        gc2.gridy++;
        gc2.gridwidth = 1;
        panel.add(new ELabel("fieldNameLbl", "Field Name"), gc2);

        gc2.gridx++;
        gc2.weightx = 0.2;
        gc2.gridwidth = 3;
        panel.add(nameField, gc2);

        gc2.gridx = 0;
        gc2.gridy++;
        gc2.weightx = 0.0;
        gc2.gridwidth = 1;
        panel.add(new ELabel("fieldControlLbl", "Control"), gc2);

        gc2.gridx++;
        gc2.weightx = 0.2;
        gc2.gridwidth = 3;
        panel.add(controlField, gc2);

        gc2.gridx = 0;
        gc2.gridy++;
        gc2.weightx = 0.0;
        gc2.gridwidth = 1;
        panel.add(new ELabel("fieldKeyLbl", "Authorization Key"), gc2);

        gc2.gridx++;
        gc2.weightx = 0.2;
        panel.add(authKeyField, gc2);

        gc2.gridx++;
        gc2.weightx = 0.0;
        panel.add(new ELabel("fieldKeyLevelLbl", "Level"), gc2);

        gc2.gridx++;
        gc2.weightx = 0.2;
        panel.add(authKeyLevelField, gc2);

        // Header on top, key table taking the remaining space, and a separator below.
        JPanel top_panel = new JPanel(new BorderLayout());
        top_panel.add(panel, BorderLayout.NORTH);
        top_panel.add(keyTablePanel, BorderLayout.CENTER);
        top_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

        // **********************************************************************
        // Add ID only components for list of components to hide when in edit
        // mode.
        // **********************************************************************
        addIDOnlyComponent(nameField);
        addIDOnlyComponent(controlField);
        addIDOnlyComponent(keyTable);
        addIDOnlyComponent(authKeyField);
        addIDOnlyComponent(authKeyLevelField);

        return(top_panel);
    }

    @Override
    protected boolean deleteId() {
        // Nothing is deleted unless the user answers Yes; any other answer returns false.
        int ans = EclipseOptionPane.showConfirmDialog("deleteField", this,
        		"Are you sure you want to delete this field?", this.getTitle(),
        		EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

        if (ans == EclipseOptionPane.YES_OPTION) {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.DEL.UD.FIELD", 4);

            // The host call takes panel, numeric type and name part of the type~name id and
            // returns error text in arg 3, where empty means success; fieldId 2~COLOR sends 2 and
            // COLOR.
            int fieldType = Tools.uniInt(Tools.field(fieldId, "~", 1));
            subr.setArg(0, panelId);
            subr.setArg(1, fieldType);
            subr.setArg(2, Tools.field(fieldId, "~", 2));

            try {
                subr.call();
                String errMsg = subr.getArg(3);

                if (errMsg.isEmpty() == true) {
                    return(true);
                } else {
                    EclipseOptionPane.showErrorMessage("errorDeleteField", this, errMsg);
                    return(false);
                }
            } catch(Exception ex) {
            	LOGGER.error("Failed to complete call to subroutine JAVA.DEL.UD.FIELD.", ex);
            	return(false);
            }
        }

        return(false);
    }

    @Override
    protected boolean deleteImpl() {
        // The Field Id validation is removed while the base delete runs and put back only when it
        // fails; after a success it stays cleared until a panel is chosen again and getInitialData
        // rebuilds it.
        Validation svValidation = idField.getValidation();
        idField.setValidation(null);

        if (super.deleteImpl() != true) {
            idField.setValidation(svValidation);
            return(false);
        }

        // After a delete the user starts again from the panel choice, so the panel picker is
        // reopened and New waits for a panel.
        idPanel.setEnabled(true);
        idPanel.requestFocus();
        newButton.setEnabled(false);

        return(true);
    }

    /**
     * Sets the edit state for the loaded field: everything is first enabled, then type 0 and 1
     * fields lose control, keys, data source and delete, and the level is disabled when no key is
     * set or the key has no level range.
     */
    private void enabledFields() {
        controlField.setEnabled(true);
        keyTable.setEnabled(true);
        authKeyField.setEnabled(true);

        fileID.setEnabled(true);
        dictionaryID.setEnabled(true);
        subroutineName.setEnabled(true);
        fileButton.setEnabled(true);
        programButton.setEnabled(true);

        statusBarLabel.setText("");

        int fieldType = Tools.uniInt(Tools.field(fieldId, "~", 1));

        // Delete is offered only outside single-edit mode, and the type check below can still
        // withdraw it.
        if (singleEdit == false) {
            deleteItemMenu.setEnabled(true);
        }

        if (fieldType != 2) {
            controlField.setEnabled(false);
            keyTable.setEnabled(false);
            fileID.setEnabled(false);
            dictionaryID.setEnabled(false);
            subroutineName.setEnabled(false);
            fileButton.setEnabled(false);
            programButton.setEnabled(false);
            deleteItemMenu.setEnabled(false);
        }

        if (authKeyField.getID().isEmpty() == true) {
            authKeyLevelField.setEnabled(false);
        } else {
            // authKeys and levels are parallel, so the key's position picks its range from value 1
            // of levels.
            int keyPos = Tools.locate(authKeyField.getID(), authKeys, 1);
            String availLevels = levels.get(keyPos, 1).toString();

            if (availLevels.equals("")) {
                authKeyLevelField.setEnabled(false);
            }
        }
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
		// Without the OE.PANEL.UD.FIELDS key the user sees an authorization error and the window
		// is closed.
		super.frameOpened(evt);
        
		if(Authorization.checkKey("OE.PANEL.UD.FIELDS") == false) {
			EclipseOptionPane.showAuthorizationError("authorizationError", this);
			closeWindow();
		}
		
        // When the constructor received both a panel and a field, they are shown and the record
        // loaded at once; the panel text is looked up from its id and the field shows only its
        // name part.
        if ((panelId.isEmpty() == false) && (fieldId.isEmpty() == false)) {
        	idPanel.setValue(panelId, OEDynamicFieldsPanel.PanelIds.getPanelDisplayStringFromId(panelId), false);
        	String disp = Tools.field(fieldId, "~", 2);
        	idField.setValue(fieldId, disp);
            loadData();
        }

        // New stays off until a panel is chosen.
        if (idPanel.getID().isEmpty() == true) {
            newButton.setEnabled(false);
        }
    }

    @Override
    protected DataValidation getIdValidation() {
        // Each list starts with New at position 1, so fields take positions 2 onward; fieldIds
        // 2~COLOR with name Color* becomes id 2~COLOR, display COLOR and table text COLOR -
        // Color*.
        EDynArray valIds = new EDynArray("New");
        EDynArray displays = new EDynArray("New");
        EDynArray tblDispIds = new EDynArray("New");
        String disp;

        int cnt = fieldIds.dcount();

        for (int i = 1; i <= cnt; i++) {
            valIds.set(1, i + 1, fieldIds.get(i).toString());

            disp = Tools.field(fieldIds.get(i).toString(), "~", 2);
            displays.set(1, i + 1, disp);
            disp += " - " + fieldNames.get(i).toString();
            tblDispIds.set(1, i + 1, disp);
        }

        return(new DataValidation(valIds, displays, tblDispIds));
    }

    @Override
    protected void getInitialData() {
    	// Nothing can be loaded without a panel.
    	if (panelId.isEmpty() == true) { return; }

        clearAllFields();

        // ![Key Sources Validation]******************************************
        // Get the key sources array
        EDynArray keyNames = new EDynArray();

        // Customer and product panels get their own key sources; any other panel id leaves the Key
        // Source list empty.
        if (panelId.equals(OEDynamicFieldsPanel.PanelIds.CUSTOMER.getId())) {
			keyNames = getCustomerKeys();
		} else if (panelId.equals(OEDynamicFieldsPanel.PanelIds.PRODUCT.getId())) {
			keyNames = getProductKeys();
		}

        // core_keys becomes the choice list of the Key Source column editor.
        core_keys = new Validation("D:" + keyNames.toString(1), "");
        keySourceEditor.setValidation(core_keys);
        // !*******************************************************************

        // ![Core Controls Validation]****************************************
        // Get the core controls array
        EDynArray controlNames = new EDynArray();
        controlNames.append(1, OEDynamicFieldsPanel.Controls.TEXT.getName());
        controlNames.append(1, OEDynamicFieldsPanel.Controls.TEXT_BOX.getName());

        coreControls = new Validation("D:" + controlNames.toString(1), "");
        controlField.setValidation(coreControls);
        // !*******************************************************************

        // ![Set up the Id Field Validation]**********************************
        // Get the Eclipse User Defined Fields
        fieldIds = new EDynArray();
        fieldNames = new EDynArray();

        // Arg 0 is the panel, arg 1 asks for ALL fields and arg 2 passes 1; ids come back in arg
        // 4, names in arg 5 and any error text in arg 7.
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UD.FIELDS", 8);

        try {
            subr.setArg(0, panelId);
            subr.setArg(1, "ALL");
            subr.setArg(2, "1");
            subr.call();

            String errMsg = subr.getArg(7);

            if (errMsg.isEmpty() == true) {
                EDynArray dataIDs = new EDynArray(subr.getArg(4));
                EDynArray dataNames = new EDynArray(subr.getArg(5));

                int ct = dataIDs.dcount();
                String id;
                String name;

                for (int idx = 1; idx <= ct; idx++) {
                    id = dataIDs.get(idx).toString();
                    fieldIds.set(idx, id);
                    name = dataNames.get(idx).toString();

                    // Type 2 names get a trailing * so user-created fields stand out in the Field
                    // Id choices.
                    if (Tools.field(id, "~", 1).equals("2") == true) {
                        name += "*";
                    }

                    fieldNames.set(idx, name);
                }
            } else {
                // On a host error the message is shown and the Field Id validation is left as it
                // was.
                EclipseOptionPane.showErrorMessage("errorGetFields", this, errMsg);
                return;
            }
        } catch(Exception ex) {
        	// An exception is only logged; whatever entries were read before it still feed the
        	// validation below.
        	LOGGER.error("Failed to complete call to subroutine JAVA.GET.UD.FIELDS.", ex);
        }

        idField.setValidation(getIdValidation());
    }

	/**
	 * Key sources for the customer panel: ship-to and bill-to ids plus the order-level sources,
	 * kept in this order in the choice list.
	 */
	private EDynArray getCustomerKeys() {
		EDynArray keyNames;
		keyNames = new EDynArray();
        keyNames.append(1, KeySources.SHIP_TO_ID.getName());
        keyNames.append(1, KeySources.BILL_TO_ID.getName());
        keyNames.append(1, KeySources.ORDER_ID.getName());
        keyNames.append(1, KeySources.GEN_ID.getName());
        keyNames.append(1, KeySources.PRICE_BRANCH.getName());
        keyNames.append(1, KeySources.SHIP_BRANCH.getName());
        keyNames.append(1, KeySources.ORDER_STATUS.getName());
        keyNames.append(1, KeySources.SHIP_DATE.getName());
        keyNames.append(1, KeySources.SHIP_VIA.getName());

		return keyNames;
	}

	/**
	 * Key sources for the product panel: product number and line id plus the same order-level
	 * sources.
	 */
	private EDynArray getProductKeys() {
		EDynArray keyNames;
		keyNames = new EDynArray();
        keyNames.append(1, KeySources.PRODUCT_NUMBER.getName());
        keyNames.append(1, KeySources.LINE_ID.getName());
        keyNames.append(1, KeySources.ORDER_ID.getName());
        keyNames.append(1, KeySources.GEN_ID.getName());
        keyNames.append(1, KeySources.PRICE_BRANCH.getName());
        keyNames.append(1, KeySources.SHIP_BRANCH.getName());
        keyNames.append(1, KeySources.ORDER_STATUS.getName());
        keyNames.append(1, KeySources.SHIP_DATE.getName());
        keyNames.append(1, KeySources.SHIP_VIA.getName());

		return keyNames;
	}

	@Override
    public void inputValueChanged(InputChangeEvent evt) {
        // Picking a panel loads its fields and then locks the picker; the panel value is saved
        // first and set back afterwards because getInitialData clears all fields.
        if (evt.getSource() == idPanel) {
        	panelId = idPanel.getID();
        	String panelIdDisplay = idPanel.getDisplayString();
        	getInitialData();
        	idPanel.setValue(panelId, panelIdDisplay, false);
        	idPanel.setEnabled(false);
            newButton.setEnabled(true);
        } else if (evt.getSource() == authKeyField) {
            // A new key resets the level; with a range it gets the key's default raised to the
            // range minimum, so range 3-9 with default 0 puts 3 in the field, while range 0-0
            // disables it.
            changed = true;
            authKeyLevelField.setValue("");
            authKeyLevelField.setEnabled(true);
            String key = evt.getNewID();

            if (key.isEmpty() != true) {
                int keyPos = Tools.locate(key, authKeys, 1);
                String availLevels = levels.get(keyPos, 1).toString();

                if (availLevels.equals("")) {
                    authKeyLevelField.setEnabled(false);
                } else {
                    int minLevel = Tools.uniInt(Tools.field(availLevels, Character.valueOf('-'), 1));
                    int maxLevel = Tools.uniInt(Tools.field(availLevels, Character.valueOf('-'), 2));

                    if (maxLevel == 0) {
                        authKeyLevelField.setEnabled(false);
                    } else {
                        int dfltLevel = Tools.uniInt(levels.get(keyPos, 2).toString());

                        if (dfltLevel < minLevel) {
                            dfltLevel = minLevel;
                        }

                        authKeyLevelField.setValue((dfltLevel < 1) ? ("") : (Tools.uniString(dfltLevel)));
                        authKeyLevelField.requestFocus();
                    }
                }
            }
        } else if (evt.getSource() == authKeyLevelField) {
            // Clearing the level restores its old value; any other entry is clamped to the key's
            // range, so with range 1-5 an entry of 12 becomes 5 and 0 becomes 1.
            changed = true;

            if (evt.getNewID().isEmpty() == true) {
                authKeyLevelField.setValue(evt.getOldID());
            } else {
                String key = authKeyField.getID();
                int keyPos = Tools.locate(key, authKeys, 1);
                String availLevels = levels.get(keyPos, 1).toString();

                if (availLevels.isEmpty() != true) {
                    int minLevel = Tools.uniInt(Tools.field(availLevels, Character.valueOf('-'), 1));
                    int maxLevel = Tools.uniInt(Tools.field(availLevels, Character.valueOf('-'), 2));
                    int level = Tools.uniInt(evt.getNewID());

                    if (level < minLevel) {
                        authKeyLevelField.setValue(Tools.uniString(minLevel));
                    } else if (level > maxLevel) {
                        authKeyLevelField.setValue(Tools.uniString(maxLevel));
                    }
                }
            }
        } else {
            // Other inputs go to the base handler.
            super.inputValueChanged(evt);
        }
    }

    @Override
    protected void loadData() {
        // fieldId is taken from the Field Id input and its display cut to the name part.
        fieldId = idField.getID();
    	String disp = Tools.field(fieldId, "~", 2);
    	idField.setDisplayString(disp);

        String fullId = panelId + "~" + fieldId;
        // UD.FIELDS records are keyed by the panel id, a ~, then the full field id such as
        // 2~COLOR.
        oldRecord = Tools.readRecord("UD.FIELDS", fullId);

        if (oldRecord != null) {
            // Record layout: 1 creator, 2 name, 3 key rows, 4 data source, 5 file, 6 dictionary, 7
            // subroutine, 8 control, and 9 holding the auth key in value 1 and its level in value
            // 2.
            controlField.setValue(oldRecord.toString(8));
            nameField.setValue(oldRecord.toString(2));

            authKeyField.setValue(oldRecord.toString(9, 1));
            authKeyLevelField.setValue(oldRecord.toString(9, 2));

            // Attribute 3 is passed through raise before filling the key table.
            keyTable.setData(oldRecord.raise(3, 1));

            int newDataSource = Tools.uniInt(oldRecord.toString(4));

            // Only 1 and 2 are kept as data sources; 0 or 5, for example, fall back to 1.
            if ((newDataSource < 1) || (newDataSource > 2)) {
                newDataSource = 1;
            }

            fileID.setValue(oldRecord.toString(5));
            dictionaryID.setValue(oldRecord.toString(6));
            subroutineName.setValue(oldRecord.toString(7));

            // The file panel is loaded only when a file is set.
            if (fileID.getID().equals("") != true) {
                loadFilePanel();
            }

            toggleDataSource(newDataSource);

            // The radio button follows data_source as it stands after toggleDataSource.
            if (data_source == 1) {
                fileButton.setSelected(true);
            } else {
                programButton.setSelected(true);
            }

            // Leaves id-only mode so the hidden inputs show, then applies the type rules.
            setIDOnly(false);
            nameField.requestFocus();
            enabledFields();

            int fieldType = Tools.uniInt(Tools.field(fieldId, "~", 1));

            // Types 0 and 1 are labelled as standard fields in red, and type 1 also shows Composed
            // as control and None as subroutine; other types show the creator from attribute 1 in
            // blue.
            if ((fieldType == 0) || (fieldType == 1)) {
                statusBarLabel.setForeground(Color.red);
                statusBarLabel.setText("Eclipse Standard Field");

                if (fieldType == 1) {
                    controlField.setID("Composed");
                    subroutineName.setID("None");
                }
            } else {
                statusBarLabel.setForeground(Color.blue);
                statusBarLabel.setText("Created By : " + oldRecord.toString(1));
            }
        } else {
            // A missing record only produces a message; the inputs keep whatever they held.
            String message = "User Defined Field \"" + fieldId + "\" not found!";
            EclipseOptionPane.showErrorMessage("not~found", this, message);
        }
    }

    @Override
    protected int locateId(EDynArray source, String id) {
    	// Searches fieldIds by name part, ignoring the source argument; with 2~COLOR at position
    	// 3, locating COLOR returns 3, and no match gives -1.
    	int pos = -1;
        int ct = fieldIds.dcount();

        for (int idx = 1; idx <= ct; idx++) {
        	String fieldId = fieldIds.get(idx).toString();
            if (Tools.field(fieldId, "~", 2).equals(id)) {
                pos = idx;
                break;
            }
        }

        return(pos);
    }

    @Override
    protected void nextItemImpl() {
        // Validation is cleared before the base step and the panel picker reopened, so the next
        // item starts from a panel choice.
        idField.setValidation(null);
        super.nextItemImpl();
        idPanel.setEnabled(true);
        idPanel.requestFocus();
        newButton.setEnabled(false);
    }

    @Override
    protected boolean saveData() {
        boolean checkDataSource = true;
        // Type 0 and 1 fields skip the data source check in checkRequiredFields.
        int fieldType = Tools.uniInt(Tools.field(fieldId, "~", 1));

        if ((fieldType == 0) || (fieldType == 1)) {
            checkDataSource = false;
        }

        if (checkRequiredFields(checkDataSource) != true) {
            return(false);
        }

        // Args 0 to 10 carry panel, type, control, name part, field name, key rows, data source,
        // file, dictionary, subroutine and the optional auth key; arg 11 returns error text.
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.SET.UD.FIELD", 12);

        subr.setArg(0, panelId);
        subr.setArg(1, fieldType);
        subr.setArg(2, controlField.getDisplayString());
        subr.setArg(3, Tools.field(fieldId, "~", 2));
        subr.setArg(4, nameField.getDisplayString());

        subr.setArg(5, getKeyTableData());
        subr.setArg(6, data_source);
        subr.setArg(7, fileID.getDisplayString());
        subr.setArg(8, dictionaryID.getDisplayString());
        subr.setArg(9, subroutineName.getDisplayString());

        // The key goes in value 1 and its level in value 2, mirroring attribute 9 read by
        // loadData; arg 10 stays unset when no key is chosen.
        EDynArray authKey = new EDynArray();

        if (authKeyField.getDisplayString().isEmpty() != true) {
            authKey.set(1, 1, authKeyField.getDisplayString());

            if (authKeyLevelField.getDisplayString().isEmpty() != true) {
                authKey.set(1, 2,authKeyLevelField. getDisplayString());
            }

            subr.setArg(10, authKey);
        }

        try {
            subr.call();
        } catch(Exception ex) {
        	LOGGER.error("Failed to complete call to subroutine JAVA.SET.UD.FIELD.", ex);
            return(false);
        }

        String err_msg = subr.getArg(11);

        if (err_msg.equals("") != true) {
            EclipseOptionPane.showErrorMessage("errorSetField", this, err_msg);
            return(false);
        }

        // A newly created id is added to the choice lists only after the host accepted the save.
        if (newIdCreated == true) {
            addId(idField.getID());
        }

        changed = false;
        newIdCreated = false;
        // The return value is set to REDISPLAY only after a successful save.
        this.setReturnValue("REDISPLAY");

        return(true);
    }

    // **************************************************************************
    // Private Attributes
    // **************************************************************************
    private String fieldId = "";
    /**
     * Last record read by loadData; null after a lookup that found nothing.
     */
    private EDynArray oldRecord = new EDynArray();
    /**
     * Authorization keys from the constructor's host call, parallel to levels.
     */
    private EDynArray authKeys;
    /**
     * Per key, value 1 holds a min-max range such as 1-5 and value 2 the default level.
     */
    private EDynArray levels;
    /**
     * Editor of the Key Source column, whose choices getInitialData replaces per panel.
     */
    private EclipseInputFieldEditor keySourceEditor;
    private static final String ALL = "ALL";
   private static final Logger LOGGER = Logger.getLogger(OEPanelDefinedFields.class);
}
