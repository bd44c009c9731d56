/*
 * Maintains user-defined order-entry summary records stored in UD_FILE, each keyed by a content
 * ID. Typing an existing ID loads its record through loadData, and "New Content" reserves an
 * unused ID. Any edit sets `changed`, and saveData then asks before updateRecord writes the record
 * back. The record holds the description in attribute 1, the file and dictionary in values 1 and 2
 * of attribute 2, the two order-mode flags in values 1 and 2 of attribute 3, the key in attribute
 * 4 and the auth key in attribute 5. Choosing a file fills the dictionary field's allowed list
 * from a per-file cache, and setIDOnly switches between entering an ID and editing a record.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class OESummaryPaneUDMaint extends ContentPane {
	public OESummaryPaneUDMaint() {
		super(TITLE);
	}

	/**
	 * Ends in ID-only mode, so only the content ID can be typed until a record is loaded or a new
	 * one is created.
	 */
	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.NORTH);
		add(createContentPanel(), BorderLayout.CENTER);
		setIDOnly(true);
	}

	private JPanel createInputPanel() {
		JPanel panel = new JPanel(new BorderLayout(5,5));

		// The ID field validates against records of UD_FILE, and its change event reaches
		// inputValueChanged, which calls loadData.
		contentIDField = new InputField("content_id",
			new Validation("F:" + UD_FILE, "MCU"), 20, true);

		contentIDField.setPreferredWidth(20);
		contentIDField.addInputChangeListener(this);
		// Clicks go to actionPerformed, which handles the "New Content" command in the same way as
		// the File menu item.
		EButton new_button = new EButton("new_content", "New Content");
		new_button.addActionListener(this);
		panel.add(new JLabel("User Defined Content"), BorderLayout.WEST);
		panel.add(contentIDField, BorderLayout.CENTER);
		panel.add(new_button, BorderLayout.EAST);
		panel.add(new JSeparator(), BorderLayout.SOUTH);
		return panel;
	}

	private JPanel createContentPanel() {
		InputPanel panel = new InputPanel();

		DataValidation files = new DataValidation("LEDGER\u00fdENTITY");
		DataValidation keys = new DataValidation("OID\u00fdGEN\u00fdSHIP-TO\u00fdBILL-TO");
		Validation authKeys = new Validation("S:VERF.AUTH.KEY", "MCU");

		// A null validation leaves the description as free text.
		descriptionField = new InputField("title_field", null, 35, true);

		fileField = new InputField("file_field", files, 30, true);
		keyField = new InputField("key_field", keys, 7, true);
		authKeyField = new InputField("auth_key_field", authKeys, 20, true);
		soeAllowed = new EclipseCheckBox("soe_allowed", "Sales Order Entry");
		poeAllowed = new EclipseCheckBox("poe_allowed", "Purchase Order Entry");
		// Locking this field also removes its allowed-value list. It only becomes editable again
		// after setDictionaryValidationList has installed a list for the chosen file.
		dictionaryField = new InputField("dict_field", null, 20, true) {
			@Override
			public void setEditable(boolean editable) {
				super.setEditable(editable);
				if (!editable) {
					setValidation(null);
				}
			}
		};

		descriptionField.addInputChangeListener(this);
		fileField.addInputChangeListener(this);
		dictionaryField.addInputChangeListener(this);
		keyField.addInputChangeListener(this);
		authKeyField.addInputChangeListener(this);
		soeAllowed.addInputChangeListener(this);
		poeAllowed.addInputChangeListener(this);

		// checkRequiredFields enforces these four fields before a save. The auth key and both
		// check boxes may stay empty.
		addRequiredField(descriptionField, "Description must be specified");
		addRequiredField(fileField, "A file must be specified!");
		addRequiredField(dictionaryField, "A dictionary must be specified!");
		addRequiredField(keyField, "A key must be specified!");

		// The dictionary field is left out of the ID-only set on purpose. Its editability is set
		// by hand in setIDOnly, loadData and the file-change branch, because it depends on whether
		// a file is chosen.
		addIDOnlyComponent(descriptionField);
		addIDOnlyComponent(fileField);
		addIDOnlyComponent(keyField);
		addIDOnlyComponent(authKeyField);
		addIDOnlyComponent(soeAllowed);
		addIDOnlyComponent(poeAllowed);

		JPanel buttonPanel = new JPanel(new GridLayout(1,2));
		buttonPanel.setBorder(BorderFactory.createTitledBorder("Display In Order Modes"));
		buttonPanel.add(soeAllowed);
		buttonPanel.add(poeAllowed);

		panel.add("Description", descriptionField);
		panel.add("File", fileField);
		panel.add("Dictionary", dictionaryField);
		panel.add("Key", keyField);
		panel.add("Auth Key Required", authKeyField);
		panel.add(buttonPanel);
		return panel;
	}

	/**
	 * Goes back to ID entry only when saveData allows it. If the user cancels or a required field
	 * is missing, the current record stays on screen.
	 */
	private void nextItem() {
		if(saveData()){
			clearAllFields();
			setIDOnly(true);
		}
	}

	/**
	 * Keeps the record read from the file in origData, so that updateRecord can start from it and
	 * pass it on as the previous state.
	 */
	private void loadData() {
		String id = contentIDField.getID();

		origData = Tools.readRecord(UD_FILE, id);
		descriptionField.setValue(origData.toString(1));
		fileField.setValue(origData.toString(2, 1));
		dictionaryField.setValue(origData.toString(2, 2));
		keyField.setValue(origData.toString(4));
		authKeyField.setValue(origData.toString(5));
		soeAllowed.setSelected(origData.toBoolean(3, 1));
		poeAllowed.setSelected(origData.toBoolean(3, 2));

		// With no file stored, the dictionary stays locked, as setIDOnly(true) left it, because
		// there is no list to validate against.
		if (!fileField.getID().isEmpty()) {
			setDictionaryValidationList();
			dictionaryField.setEditable(true);
		}

		setTitle(TITLE + " - " + id);
		// Cleared after all fields are filled, so a freshly loaded record counts as unmodified.
		changed=false;
		setIDOnly(false);
	}

	/**
	 * Returning true means the caller may go on. With no changes it returns true without asking.
	 * Cancel returns false. Yes validates, then writes. Any other answer, such as No, throws the
	 * edits away by clearing the flag.
	 */
	private boolean saveData() {
		if(!changed) return true;
		int ans = EclipseOptionPane.showSaveDialog("save_content", this);
		if(ans == EclipseOptionPane.CANCEL_OPTION) return false;
		if(ans == EclipseOptionPane.YES_OPTION){
			if(!checkRequiredFields()) return false;
			updateRecord(false);
			return true;
		}
		changed=false;
		return true;
	}

	private void updateRecord(boolean delete_flag) {
		String id = contentIDField.getID();
		// Starts from a copy of origData, so attributes this screen does not edit keep their
		// stored values. For a new ID, origData is whatever the last loadData left there, or an
		// empty array if no record has been loaded.
		EDynArray data = new EDynArray(origData);
		data.set(1, descriptionField.getID());
		data.set(2, 1, fileField.getID());
		data.set(2, 2, dictionaryField.getID());
		// A ticked check box is stored as "1" and an unticked one as an empty string. loadData
		// reads these back with toBoolean.
		data.set(3, 1, soeAllowed.isSelected() ? "1" : "");
		data.set(3, 2, poeAllowed.isSelected() ? "1" : "");
		data.set(4, keyField.getID());
		data.set(5, authKeyField.getID());
		Tools.updateRecord(this, id, data, origData, delete_flag, "", UD_FILE, delete_flag, true);
		changed=false;
	}

	private void setDictionaryValidationList() {
		// The busy state is held only while the dictionary lookup may make a subroutine call.
		setBusy(true);
		EDynArray dicts = getDictionariesForFile(fileField.getID());
		DataValidation dictValidation = new DataValidation(dicts);
		dictionaryField.setValidation(dictValidation);
		setBusy(false);
	}

	/**
	 * Caches results by file name, so each file is looked up only once per screen. If the lookup
	 * fails, it returns an empty array without caching it, so the next call tries again. An empty
	 * array gives the dictionary field a list with no entries.
	 */
	private EDynArray getDictionariesForFile(String file) {

		if (dictionaries.containsKey(file)) return dictionaries.get(file);

		EclipseSubroutine subr = new EclipseSubroutine("SOLAR.GET.FILE.DICTS", 6);
		subr.setArg(0, file);

		try {
			subr.call();
			EDynArray dicts = new EDynArray(subr.getArg(1));
			dictionaries.put(file, dicts);
			return dicts;
		} catch (SessionException se) {
			LOGGER.error("Failed to retrieve dictionaries for Universe File");
			return new EDynArray();
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt){
		Object src = evt.getSource();
		if(src==contentIDField){
			loadData();
		} else if (src==fileField) {
			// A new file makes the old dictionary choice meaningless. The list is rebuilt, the
			// value is cleared, and the cursor moves there so the user picks a dictionary next.
			setDictionaryValidationList();
			dictionaryField.clearValue();
			dictionaryField.setEditable(true);
			dictionaryField.requestFocus();
			changed=true;
		} else {
			changed=true;
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt){
		String command = evt.getActionCommand();
		if(command.equals("Exit")){
			closeWindow();
		} else if(command.equals("Next Item")){
			nextItem();
		} else if(command.equals("New Content")){
			if(saveData()){
				String prompt="Enter New Content ID";
				String new_id="";
				// Keeps asking until the user enters an ID with no existing record or leaves the
				// prompt empty. An empty entry ends New Content without changing the screen.
				while (true) {
					new_id = EclipseOptionPane.showInputDialog("new_content",  this, prompt).toString(1,1);
					if(new_id.isEmpty())return;
					EDynArray check = Tools.readRecord(UD_FILE, new_id, 0);
					// A null result from readRecord is taken to mean that the ID is free.
					if(check==null){
						break;
					}
					String message = "Content with ID \"" + new_id + "\" already exists!";
					EclipseOptionPane.showErrorMessage("error_content", this, message);
				}
				clearAllFields();
				setIDOnly(false);
				// A new record starts with the dictionary locked until a file is chosen.
				dictionaryField.setEditable(false);
				dictionaryField.setValidation(null);

				contentIDField.setValue(new_id);
				// Marked as changed so that a brand-new record is offered for saving even if no
				// field is edited.
				changed=true;
				descriptionField.requestFocus();
			}
		} else if(command.equals("Delete Content")){
			int ans = EclipseOptionPane.showDeleteDialog("delete_content", this, UD_FILE, new StringBuffer());
			// Only an explicit Yes deletes. updateRecord(true) removes the record, and the screen
			// then returns to ID entry.
			if (ans != EclipseOptionPane.YES_OPTION) return;
			updateRecord(true);
			clearAllFields();
			setIDOnly(true);
			contentIDField.requestFocus();
		} else if (command.equals("Maintenance Log")) {
			// The current content ID is passed as both log arguments.
			EclipseWindowController.createWindow(this,
				new MaintenanceLog(UD_FILE, contentIDField.getID(), contentIDField.getID()));
		}
	}

	@Override
	public boolean hasExternalMenus(){
		return true;
	}
	/**
	 * The File menu feeds the commands handled in actionPerformed. addNextItem supplies "Next
	 * Item" and addExitItem supplies "Exit".
	 */
	@Override
	public EMenu[] getExternalMenus(){
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("New Content", KeyEvent.VK_N, KeyEvent.VK_N, false, false);
		menus[0].addNextItem(KeyEvent.VK_I, false, this);
		menus[0].addSeparator();
		menus[0].addItem("Delete Content", KeyEvent.VK_D, KeyEvent.VK_D, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Maintenance Log", KeyEvent.VK_M, KeyEvent.VK_M, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}

	/**
	 * True locks everything but the content ID and also locks the dictionary field. False unlocks
	 * the ID-only components and puts the cursor on the description.
	 */
	@Override
	public void setIDOnly(boolean value){
		super.setIDOnly(value);
		contentIDField.setEditable(value);
		if(value){
			contentIDField.requestFocus();
			dictionaryField.setEditable(false);
		} else {
			descriptionField.requestFocus();
		}
	}
	@Override
	public void clearAllFields(){
		super.clearAllFields();
		setTitle(TITLE);
		changed=false;
	}

	/**
	 * Closing is refused when saveData returns false, that is, when the user cancels or a required
	 * field is missing.
	 */
	@Override
	public boolean windowCloseAllowed(){
		return saveData();
	}

	private InputField contentIDField;
	private InputField descriptionField;
	private InputField fileField;
	private InputField dictionaryField;
	private InputField keyField;
	private InputField authKeyField;
	private EclipseCheckBox soeAllowed;
	private EclipseCheckBox poeAllowed;
	/**
	 * Set by any edit, and cleared by a load, a save, a discard or clearAllFields.
	 */
	private boolean changed=false;
	private EDynArray origData=new EDynArray();
	/**
	 * Maps a file name to its dictionary list. It lasts as long as this screen.
	 */
	private HashMap<String, EDynArray> dictionaries = new HashMap<String, EDynArray>();

	private static final String TITLE="Order Entry Summary Pane Maintenance";
	private static final String UD_FILE = "SOLAR.UD.OE.SUMMARY";
	private static final Logger LOGGER = Logger.getLogger(OESummaryPaneUDMaint.class);
}
