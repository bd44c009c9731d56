/*
 * Edits the FTP settings kept in attribute 20 of a PDW.IMPORT.MAPS record, then starts the
 * EPDW.PH.FTP.IMPORT phantom with them. The screen opens in ID-only mode once the PDW
 * authorisation check passes. Entering a map ID reaches inputValueChanged, which calls loadMapData
 * to read the record into mapData and fill the fields. Edits set the shared changed flag. saveMap
 * copies the fields back into mapData and update writes the record through the JAVA.UPDATE.RECORD
 * subroutine. runReportAllowed checks the fields, saves, and confirms an active filter before
 * getParameterList hands attribute 20 to the phantom.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Acts as its own action listener for the file menu items and its own change listener for the
 * input fields, so every event comes back to this class.
 */
public class PDWFTPImportUtility extends AbstractReportPane implements ActionListener, InputChangeListener {	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The value of this field is the record key for every read, write and change-log lookup on
	 * PDW.IMPORT.MAPS.
	 */
	protected InputField importMap;

	/**
	 * Read once in buildComponents. It decides whether the effective date and identifier fields
	 * are laid out and whether loadMapData fills them.
	 */
	protected boolean enableEffDts;

	/**
	 * Set by edits. Cleared by clearFields and by an update call that throws nothing.
	 * windowCloseAllowed offers a save while it is true.
	 */
	protected boolean changed;
	
	protected InputField communicationProfile;
	protected InputField ftpAddress;
	protected InputField ftpPath;
	protected InputField ftpFile;
	protected InputField ftpUser;
	protected EPasswordField ftpPassword;
	protected EclipseCheckBox loadPDW;
	protected EclipseCheckBox unzipFile;
	protected EclipseCheckBox removeFile;
	
	protected DateInput effectiveDate;
	protected EclipseCheckBox useIdentifier;
	protected EclipseCheckBox allowNew;	
	/**
	 * The four key fields are made read-only in buildComponents and are filled only by
	 * loadMapData.
	 */
	protected InputField importKey;
	protected InputField catalogItem;
	protected InputField importKey2;
	protected InputField catalogItem2;
	
	/**
	 * Unset until loadMapData assigns the record read for the current ID. saveMap overwrites
	 * values 1 to 13 of attribute 20 in place.
	 */
	protected EDynArray mapData;
	
	/**
	 * Starts as an empty array in buildComponents and is replaced by whatever the filter dialog
	 * returns. A non-empty filter triggers the confirmation in runReportAllowed.
	 */
	protected EDynArray filterData;

	private EMenuItem nextIdItem;
	private EMenuItem saveIdItem;
	private EMenuItem viewMapItem;
	private EMenuItem filterItem;
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// Each command string matches the text given to a menu item in buildComponents, so
		// renaming an item means changing it here too.
		String cmd = ev.getActionCommand();

		if(cmd.equals("Change Log")) {
			maintLog();
		} else if(cmd.equals("Save")) {
			saveMap();
		} else if(cmd.equals("Next Item")) {
			nextItem();
		} else if (cmd.equals("Filter")) {
			// The current filter goes into the builder, and after showDialog returns the builder's
			// result replaces filterData, including an empty one.
			PDWFilterBuilder pdwFilter = new PDWFilterBuilder();
			pdwFilter.setFilterData(filterData);
			EclipseWindowController.showDialog(this, pdwFilter, true, true);
			filterData = pdwFilter.getFilterData();
		} else if (cmd.equals("View Import Map")) { 
			PDWImportMapMaint pdwFilter = new PDWImportMapMaint(importMap.getID());
			EclipseWindowController.showDialog(this, pdwFilter, true, true);
		}
	}
	
	/**
	 * Saves first so edits to the current map are kept, since saveMap itself skips an empty or NEW
	 * ID. It then returns to ID-only mode with a cleared, enabled ID field for the next entry.
	 */
	private void nextItem() {
		saveMap();
		setIDOnly(true);
		clearFields();
		importMap.setValue("");
		importMap.setEnabled(true);
		importMap.requestFocus();
	}
	
	@Override
	public EMenuItem[] addAdditionalFileMenuItems() {
		return new EMenuItem[] { nextIdItem, saveIdItem, filterItem, viewMapItem };
	}
	
	@Override
	public String getReportTitle() {
		return "PDW FTP Import Utility";
	}

	@Override
	public String getPhantomRoutine() {
		return "EPDW.PH.FTP.IMPORT";
	}
	
	@Override
	public void reportFrameOpened(EclipseFrameEvent evt) {
		// Value 2 of the result is the permission flag and value 1 is the message shown when
		// permission is refused.
		EDynArray pdwAuth = PDWTools.checkAuth();
		if(!pdwAuth.toBoolean(2)) {
			EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
			closeWindow(false);
			return;	
		} else {
			// Only the map ID can be entered until inputValueChanged loads a record.
			setIDOnly(true);		
		}
	}
	
	@Override
	public boolean hasPrintAbility() {
		return false;
	}

	@Override
	public boolean hasHoldAbility() {
		return false;
	}

	@Override
	public boolean hasEmailAbility() {
		return false;
	}

	@Override
	public boolean hasFaxAbility() {
		return false;
	}
	
	@Override
	public boolean runReportAllowed() {
		// Saving before returning true lets getParameterList send the values just entered rather
		// than the stored ones.
		if(checkRequiredFields()) {
			saveMap();
			// An array holding only trailing empty content counts as no filter, so the run goes
			// ahead without asking.
			if (filterData.equals("") || filterData.trimTrailing().equals("")) {
				return true;
			} else {
				String fltrMsg = "Filter is currently active. Do you want to continue? (Y/N) ";
				int result = EclipseOptionPane.showConfirmDialog("", this, fltrMsg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				// 6 is the "yes" answer
				if(result == EclipseOptionPane.YES_OPTION) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean checkRequiredFields() {
		
		// Checks run in screen order and stop at the first blank field, which gets the message and
		// the focus. The password is read from its character array because it has no text ID.
		if(super.checkRequiredFields()) {
			if(importMap.getID().isEmpty()) {
				EclipseOptionPane.showErrorMessage("customerRequired", this, "You Must Enter an Import Map.");
				importMap.requestFocus();
				return false;
			}
			
			if(ftpAddress.getID().isEmpty()) {
				EclipseOptionPane.showErrorMessage("brRequired", this, "You Must Speficy Address.");
				ftpAddress.requestFocus();
				return false;
			}
			
			if(ftpUser.getID().isEmpty()) {
				EclipseOptionPane.showErrorMessage("dateRequired", this, "You Must Speficy User.");
				ftpUser.requestFocus();
				return false;
			}
			
			if(new String(ftpPassword.getPassword()).isEmpty()) {
				EclipseOptionPane.showErrorMessage("dateRequired", this, "You Must Speficy Password.");
				ftpPassword.requestFocus();
				return false;
			}
			
			if(ftpFile.getID().isEmpty()) {
				EclipseOptionPane.showErrorMessage("fileRequired", this, "You Must Speficy File.");
				ftpFile.requestFocus();
				return false;
			}
		} else {
			return false;
		}
		return true;
		
	}
	
	private void maintLog() {
		// The map ID is passed as both the key arguments to the change log for the map file.
		MaintenanceLog log = new MaintenanceLog("PDW.IMPORT.MAPS", importMap.getID(), importMap.getID());
		EclipseWindowController.showDialog(this, log, true);
	}
	
	private void saveMap() {
		// Nothing is written for an empty ID or for NEW in any letter case, and changed keeps its
		// value in that case.
		if(importMap.getID().isEmpty() || importMap.getID().equalsIgnoreCase("NEW")) {
			return;
		} else {
					
			// Attribute 20 layout: 1 address, 2 directory, 3 file, 4 user, 5 password, 6 load, 7
			// unzip, 8 remove, 9 effective date, 10 allow new, 11 filter, 12 use identifier, 13
			// profile. Text is trimmed except the password, and check boxes go through
			// Tools.uniBoolean.
			mapData.set(20, 1, ftpAddress.getID().trim());
			mapData.set(20, 2, ftpPath.getID().trim());
			mapData.set(20, 3, ftpFile.getID().trim());
			mapData.set(20, 4, ftpUser.getID().trim());
			mapData.set(20, 5, new String(ftpPassword.getPassword()));
			mapData.set(20, 6, Tools.uniBoolean(loadPDW.getValue()));
			mapData.set(20, 7, Tools.uniBoolean(unzipFile.getValue()));
			mapData.set(20, 8, Tools.uniBoolean(removeFile.getValue()));
			mapData.set(20, 9, effectiveDate.getID());
			mapData.set(20, 10, Tools.uniBoolean(allowNew.getValue()));
			mapData.set(20, 11, PDWTools.parseFilterInfo(filterData).lower(1));
			mapData.set(20, 12, Tools.uniBoolean(useIdentifier.getValue()));
			mapData.set(20, 13, communicationProfile.getID().trim());
			// Passing false writes the record instead of deleting it.
			update(false);
		}
	}
	
	/**
	 * Writes an updated or new record to the map file.
	 * 
	 * @param delete whether the record is to be deleted
	 */
	public void update(boolean delete) {
		// When no stored record exists, an empty array stands in as the third subroutine argument
		// next to the new record.
		EDynArray old_rec = Tools.readRecord("PDW.IMPORT.MAPS", importMap.getID());
    	if(old_rec == null) {
    		old_rec = new EDynArray();
    	}
    	// The subroutine is given eight argument slots, and slots 3 and 5 are never set here.
    	EclipseSubroutine sub = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
        sub.setArg(0, importMap.getID());
        sub.setArg(1, mapData);
        sub.setArg(2, old_rec);
        sub.setArg(4, delete);
        sub.setArg(6, "PDW.IMPORT.MAPS");
        sub.setArg(7, true);
        
        try {
			sub.call();
			// changed is cleared only when the call returns normally. On an exception it is only
			// logged and the flag stays set, so closing will offer the save again.
			changed = false;
		} catch(Exception ex) {
			LOGGER.error("Failed to complete call to subroutine "
                    + "JAVA.UPDATE.RECORD.", ex);
		}
	}
	
	@Override
	public EDynArray getParameterList() {
		
		// Three values go to the phantom: the map ID, an empty value, and attribute 20 as saveMap
		// last wrote it.
		EDynArray params = new EDynArray();
		params.append(importMap.getID());
		params.append("");
		params.append(mapData.get(20));
		
		return params;
	}

	@Override
	public void buildComponents() {
		
		// The flag is value 1,1,1 of the PDW.ENABLE.EFF.DTS control record.
		enableEffDts = Tools.readControlRecord("PDW.ENABLE.EFF.DTS").toBoolean(1, 1, 1);
		filterData = new EDynArray();
		
		nextIdItem = new EMenuItem("Next Item");
		nextIdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.CTRL_MASK, false));
		nextIdItem.addActionListener(this);
		
		saveIdItem = new EMenuItem("Save");
		saveIdItem.addActionListener(this);
		
		filterItem = new EMenuItem("Filter");
		filterItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK, false));
		filterItem.addActionListener(this);
		
		viewMapItem = new EMenuItem("View Import Map");
		viewMapItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK, false));
		viewMapItem.addActionListener(this);
		
		// Only the map ID field is marked as the initial ID field. It is validated against
		// PDW.IMPORT.MAPS, and the profile field against VERF.FTP.PROFILE.
		importMap = new InputField("mapID", new Validation("PDW.IMPORT.MAPS,1", "MCU"), 35, true);
		communicationProfile = new InputField("profile", new Validation("S:VERF.FTP.PROFILE", "MCU"), 32, true);
		ftpAddress = new InputField("ftpAddress", new Validation("", "MCL"), 50, true);
		ftpPath = new InputField("ftpPath", null, 50, true);
		ftpFile = new InputField("ftpFile", null, 50, true);
		ftpUser = new InputField("ftpUser", null, 35, true);
		ftpPassword = new EPasswordField("ftpPassword", 35);
		loadPDW = new EclipseCheckBox("loadPDW");
		unzipFile = new EclipseCheckBox("unzipFile");
		removeFile = new EclipseCheckBox("removeFile");
		effectiveDate = new DateInput("effectiveDate", true);
		useIdentifier = new EclipseCheckBox("useIdentifier");
		allowNew = new EclipseCheckBox("allowNew");
		importKey = new InputField("importKey", null, 30, true);
		catalogItem = new InputField("catalogItem", null, 30, true);
		importKey2 = new InputField("secondaryKey", null, 30, true);
		catalogItem2 = new InputField("catalogItem2", null, 30, true);
		
		importKey.setEditable(false);
		catalogItem.setEditable(false);
		importKey2.setEditable(false);
		catalogItem2.setEditable(false);
		
		importMap.setAsInitialIDField(true);
		communicationProfile.addInputChangeListener(this);
		importMap.addInputChangeListener(this);
		useIdentifier.addInputChangeListener(this);
		effectiveDate.addInputChangeListener(this);
		allowNew.addInputChangeListener(this);
		ftpAddress.addInputChangeListener(this);
		ftpPath.addInputChangeListener(this);
		ftpFile.addInputChangeListener(this);
		ftpUser.addInputChangeListener(this);
		// The password field gets a key listener instead of an input change listener, so any typed
		// key marks the screen changed.
		ftpPassword.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				changed = true;
			}
		});
		loadPDW.addInputChangeListener(this);
		unzipFile.addInputChangeListener(this);
		removeFile.addInputChangeListener(this);
		
		setLayout(new BorderLayout());
		add(buildNorthPanel(), BorderLayout.NORTH);
		
		// Registered so that setIDOnly switches these fields and menu items along with the ID-only
		// state.
		addIDOnlyComponent(communicationProfile);
		addIDOnlyComponent(ftpAddress);
		addIDOnlyComponent(ftpPath);
		addIDOnlyComponent(ftpFile);
		addIDOnlyComponent(ftpUser);
		addIDOnlyComponent(ftpPassword);
		addIDOnlyComponent(loadPDW);
		addIDOnlyComponent(unzipFile);
		addIDOnlyComponent(removeFile);
		addIDOnlyComponent(effectiveDate);
		addIDOnlyComponent(useIdentifier);
		addIDOnlyComponent(allowNew);
		
		addIDOnlyComponent(nextIdItem);
		addIDOnlyComponent(saveIdItem);
		addIDOnlyComponent(filterItem);
		addIDOnlyComponent(viewMapItem);
	}
	
	/**
	 * Builds the components in the north panel.
	 * 
	 * @return JPanel
	 */
	private Component buildNorthPanel() {
		
		JPanel northPanel = new JPanel(new BorderLayout());
		
		JPanel idPanel = new JPanel(new BorderLayout());
		
		InputPanel ipID = new InputPanel();
		ipID.add("Import Map ID", importMap);
		idPanel.add(ipID, BorderLayout.NORTH);
		idPanel.add(new JSeparator(), BorderLayout.SOUTH);

		JPanel fieldsPanel = new JPanel(new BorderLayout());
		
		InputPanel panel1 = new InputPanel();
		panel1.add("Communication Profile", communicationProfile);
		panel1.add("FTP Address", ftpAddress);
		panel1.add("Directory", ftpPath);
		panel1.add("File Name", ftpFile);
		panel1.add("Username", ftpUser);
		panel1.add("Password", ftpPassword);
		panel1.add("Load PDW", loadPDW);
		panel1.add("Unzip File", unzipFile);
		panel1.add("Remove Remote File", removeFile);
		panel1.setBorder(BorderFactory.createTitledBorder("FTP"));
		
		JPanel panel2 = new InputPanel();
		// When effective dates are off these two fields are not laid out, but saveMap still writes
		// their cleared values into 20,9 and 20,12.
		if(enableEffDts) {	
			panel2.add("Effective Date", effectiveDate);
			panel2.add("Use Data Identifier", useIdentifier);
		}
		panel2.add("Allow New Item Creation", allowNew);
		panel2.add("Primary Key", importKey);
		panel2.add("Primary Key Matching Catalog Item", catalogItem);
		panel2.add("Secondary Key", importKey2);
		panel2.add("Secondary Key Matching Catalog Item", catalogItem2);
		panel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		fieldsPanel.add(panel1, BorderLayout.NORTH);
		fieldsPanel.add(panel2, BorderLayout.SOUTH);
		
		northPanel.add(idPanel, BorderLayout.NORTH);
		northPanel.add(fieldsPanel, BorderLayout.CENTER);
		
		return northPanel;
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		
		Object src = e.getSource();
		
		if(src.equals(importMap)) {
			// Only when Tools.uniBoolean holds for the entered ID does the screen leave ID-only
			// mode and load the record.
			if(Tools.uniBoolean(importMap.getID())) {
				setIDOnly(false);
				loadMapData();
			}
		} else if(src.equals(useIdentifier)) {
			
			// Selecting the identifier clears and locks the date. Clearing it unlocks the date and
			// puts the MO/DA/YR text back in.
			if(useIdentifier.isSelected()) {
				effectiveDate.clearValue();
				effectiveDate.setEditable(false);
			} else {
				effectiveDate.setEditable(true);
				effectiveDate.setValue("MO/DA/YR");
			}
			changed = true;
		} else if(src.equals(effectiveDate)) {
			changed = true;
		} else if(src.equals(allowNew) || src.equals(ftpAddress) || src.equals(ftpPath)
				|| src.equals(ftpFile) || src.equals(ftpUser)
				|| src.equals(loadPDW) || src.equals(unzipFile) || src.equals(removeFile)) {
			changed = true;
		} else if(src.equals(communicationProfile)) {
			changed = true;
			// Values 1, 3, 4, 5 and 6 of the COMM.PROFILE record overwrite address, directory,
			// file, user and password. Value 2 is not used, and a blank profile ID leaves the
			// fields as they are.
			String id = communicationProfile.getID();
			if (id != null && !id.equals("")) {
				EDynArray profile = Tools.readRecord("COMM.PROFILE", id);
				ftpAddress.setValue(profile.get(1).toString());
				ftpPath.setValue(profile.get(3).toString());
				ftpFile.setValue(profile.get(4).toString());
				ftpUser.setValue(profile.get(5).toString());
				ftpPassword.setText(profile.get(6).toString());
			}
		}	
	}
	
	/**
	 * Load the import data when the ID has been selected.
	 */
	private void loadMapData() {
		
		// The ID field is disabled so the key cannot change while its record is being edited.
		// nextItem is the way back to a new ID.
		mapData = Tools.readRecord("PDW.IMPORT.MAPS", importMap.getID());
		importMap.setEnabled(false);
		
		// Clearing first means values missing from the stored record show as empty and not as
		// leftovers from the previous map.
		clearFields();
		
		communicationProfile.setValue(mapData.get(20, 13).toString());
		ftpAddress.setValue(mapData.get(20, 1));
		ftpPath.setValue(mapData.get(20, 2));
		ftpFile.setValue(mapData.get(20, 3));
		ftpUser.setValue(mapData.get(20, 4));
		ftpPassword.setText(mapData.get(20, 5).toString());
		loadPDW.setSelected(mapData.get(20, 6).toBoolean());
		unzipFile.setSelected(mapData.get(20, 7).toBoolean());
		removeFile.setSelected(mapData.get(20, 8).toBoolean());
		
		if(enableEffDts) {
			effectiveDate.setDate(mapData.get(20, 9).toString());
			useIdentifier.setSelected(mapData.get(20, 12).toBoolean());
			if(!useIdentifier.isSelected()) {
				// Without the identifier, a map with no stored date shows the MO/DA/YR text. With
				// it, the date field is disabled.
				if(mapData.get(20, 9).toString().isEmpty()) {
					effectiveDate.setValue("MO/DA/YR");
				}
			} else {
				effectiveDate.setEnabled(false);
			}
		}
		
		allowNew.setSelected(mapData.get(20, 10).toBoolean());
		
		// The primary key is 11,1. Tools.locate gives its position within attribute 10, and the
		// value at that position in attribute 9 is a PDW.META ID. Value 1 of that META record is
		// shown as the catalog item.
		String primaryKey = mapData.get(11, 1).toString();
		importKey.setValue(primaryKey);
		String primaryValue = mapData.get(9, Tools.locate(primaryKey, mapData.get(10), 1, 0)).toString();
		if(!primaryValue.isEmpty()) {
			catalogItem.setValue(Tools.readRecord("PDW.META", primaryValue).toString(1));
		}
		
		// The secondary key works the same way, taken from 21,1 and looked up through the same
		// attributes 10 and 9.
		String secondaryKey = mapData.get(21, 1).toString();
		importKey2.setValue(secondaryKey);
		String secondaryValue = mapData.get(9, Tools.locate(secondaryKey, mapData.get(10), 1, 0)).toString();
		if(!secondaryValue.isEmpty()) {
			catalogItem2.setValue(Tools.readRecord("PDW.META", secondaryValue).toString(1));
		}
	}
	
	@Override
	public boolean windowCloseAllowed() {
		
		// This always returns true. The save question only decides whether saveMap runs before the
		// window closes.
		boolean close_allowed = true;
		
		if (changed) {
			int ans = EclipseOptionPane.showSaveDialog("nonstock save", this);
			// 6 is the "yes" answer
			if(ans == EclipseOptionPane.YES_OPTION) {
				saveMap();
			}
		}
		return close_allowed;
	}
	
	/**
	 * Clears the fields for input.
	 */
	private void clearFields() {
		communicationProfile.clearValue();
		ftpAddress.clearValue();
		ftpPath.clearValue();
		ftpFile.clearValue();
		ftpUser.clearValue();
		ftpPassword.clearValue();
		loadPDW.clearValue();
		unzipFile.clearValue();
		removeFile.clearValue();
		effectiveDate.clearValue();
		allowNew.clearValue();
		useIdentifier.clearValue();
		importKey.clearValue();
		catalogItem.clearValue();
		importKey2.clearValue();
		catalogItem2.clearValue();
		// Cleared fields are not unsaved edits, so the flag is reset here.
		changed = false;
	}
}
