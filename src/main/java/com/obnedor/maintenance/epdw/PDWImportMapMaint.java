/*
 * Maintenance window for PDW import map records, built on the hooks of AbstractMaintenancePane. It
 * lays out a header, a switcher holding a field-map panel and a layout panel, and a status bar.
 * Create, load and copy each hand the current importMap to both panels through setImportMap, so
 * all three share one record. Before checking or saving, both panels write their inputs back
 * through updateImportMap, and the fields panel then validates. On open, authorization is checked
 * first, and only then is an optional initial map ID loaded.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.AbstractMaintenancePane;
import com.obnedor.Authorization;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EList;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.InputField;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.util.EclipseIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class PDWImportMapMaint extends AbstractMaintenancePane {
	/**
	 * Set in frameOpenedImpl when the authorization level is 1 or below, and read by
	 * loadRecordImpl so that every later load is again read-only and unlocked.
	 */
	private boolean viewOnly;
	/**
	 * An empty string means no record is loaded on open; both constructors set a non-null value.
	 */
	private String initMapId;

	private EclipseStatusBar statusBar;

	private PDWImportMap importMap;
	/**
	 * Keeps the map that was current before createNewRecordImpl, so copyRecordImpl can take its
	 * data into the new record.
	 */
	private PDWImportMap oldImportMap;
	private PDWImportFieldsPanel fieldsPanel;
	private PDWImportLayoutPanel layoutPanel;
	private SwitcherPanel switcher;

	private EMenuItem metaMaintMenu;
	private EMenuItem addAllMenu;

	public PDWImportMapMaint() {
		super("PDW Import Map Maintenance", "Import Map", new PDWImportMap(), null, 35, true, true, true, true);
		initMapId = "";
	}
	
	public PDWImportMapMaint(String initMapId) {
		super("PDW Import Map Maintenance", "Import Map", new PDWImportMap(), null, 35, true, true, true, true);
		this.initMapId = initMapId;
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());

		JPanel idPanel = getHeaderPanel();

		statusBar = new EclipseStatusBar();
		statusBar.add(new ELabel("filler"), .8);
		statusBar.add(getStatusTracker().getStatusLabel(), .2);

		add(idPanel, BorderLayout.NORTH);
		add(createSwitchable(), BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

	@Override
	public void setIDOnlyImpl(boolean value) {
		// The Meta Maintenance item is enabled only while the pane is not in ID-only mode.
		metaMaintMenu.setEnabled(!value);
	}

	/**
	 * Creates a panel holding the field map and layout switcher panels.
	 * 
	 * @return the panel holding the switcher
	 */
	private JPanel createSwitchable() {
		JPanel switchablePanel = new JPanel(new BorderLayout());
		fieldsPanel = new PDWImportFieldsPanel(this);
		layoutPanel = new PDWImportLayoutPanel(this);

		switcher = new SwitcherPanel("map_actions", this);
		// Field Map is added first, so it is index 0, which actionPerformedImpl tests before
		// acting.
		switcher.add("FIELDS", "Field Map", 70, 70 ,
				EclipseIcon.TABLE, fieldsPanel);
		switcher.add("LAYOUT", "Layout", 76, 76, EclipseIcon.EDIT,
				layoutPanel);

		switchablePanel.add(switcher, BorderLayout.CENTER);
		return switchablePanel;
	}

	/**
	 * Create a new record.
	 * 
	 * @param mapID Map ID
	 */
	@Override
	protected void createNewRecordImpl(String mapID) {
		// The previous map is saved before it is replaced, because copying a record reads its data
		// from oldImportMap.
		oldImportMap = importMap;
		importMap = new PDWImportMap(this);
		importMap.createNew(mapID);
		fieldsPanel.setImportMap(importMap);
		layoutPanel.setImportMap(importMap);
		// A fresh record starts with its field inputs disabled; copyRecordImpl turns them on.
		fieldsPanel.enableInputs(false);
		fieldsPanel.setInitialFocus();
	}

	@Override
	protected boolean loadRecordImpl(String mapID) {
		importMap = new PDWImportMap(this);
		boolean recordExists = importMap.readRecord(mapID);
		
		// When no record is found, the panels keep whatever map they held before, and false is
		// returned to the caller.
		if (!recordExists) {
			return false;
		}
		
		fieldsPanel.setImportMap(importMap);
		layoutPanel.setImportMap(importMap);
		
		// Users with view-only authorization get the record
		// read-only and without a lock.
		if (viewOnly) {
			setViewOnly(true);
			setLockRecord(false);
		}
		return true;
	}

	@Override
	public void actionPerformedImpl(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Meta Maintenance")) {
			// Both menu actions run only while the Field Map tab is selected; on the Layout tab
			// they do nothing.
			if (switcher.getSelectedIndex() == 0) {
				String selectedMeta = fieldsPanel.getSelectedMeta();
				if (!selectedMeta.isEmpty()) {
					PDWMetaMaintenance meta = new PDWMetaMaintenance(
							selectedMeta);
					EclipseWindowController.showDialog(this, meta, false);
				}
			}
		} else if (cmd.equals("Add All Identifiers")) {
			if (switcher.getSelectedIndex() == 0) {
				fieldsPanel.addAllItems();
			}
		}
	}

	/**
	 * This method is abstract, but is not used in this class.
	 */
	@Override
	protected EComponent getDefaultFocusComponent() {
		return null;
	}

	/**
	 * Copies a record
	 */
	@Override
	protected void copyRecordImpl() {
		// setMap assigns the same EDynArray, so the new and the previous map objects now share one
		// record array.
		EDynArray copyRecord = oldImportMap.getMap();
		importMap.setMap(copyRecord);
		fieldsPanel.setImportMap(importMap);
		layoutPanel.setImportMap(importMap);
		fieldsPanel.enableInputs(true);
		fieldsPanel.setInitialFocus();
		// Marking the pane changed makes the copied data count as unsaved.
		getStatusTracker().markChanged();
	}

	/**
	 * Deletes record.
	 */
	@Override
	protected void deleteRecordImpl() {
		importMap.deleteRecord();
	}

	/**
	 * Checks the required fields and inputs.
	 */
	@Override
	public boolean checkRequiredFields() {
		// In view-only mode the panels are neither synced nor validated, so the check always
		// passes.
		if (isViewOnly()) {
			return true;
		}
		// Each panel returns the map it updated, and the field is reassigned so that later steps
		// use that result.
		importMap = fieldsPanel.updateImportMap(importMap);
		importMap = layoutPanel.updateImportMap(importMap);
		if (!fieldsPanel.checkFields()) {
			return false;
		}
		return true;
	}

	/**
	 * Clear inputs and reset some objects.
	 */
	@Override
	public void clearAllFields() {
		if (e_components != null && e_components.size() > 0) {
			Iterator<Component> iter = e_components.iterator();
			EComponent comp;
			// go through all the components that have been added to this panel
			// and clear their values.
			while (iter.hasNext()) {
				comp = (EComponent) iter.next();
				// InputFields are cleared with a false argument and EList components are skipped;
				// every other component is cleared with clearValue().
				if (comp instanceof InputField) {
					((InputField) comp).clearValue(false);
					continue;
				} else if (comp instanceof EList) {
					continue;
				}
				comp.clearValue();
			}
		}

		clearPanelDisplay();
		clearUDScreens();
	}

	/**
	 * Clears the display of all import panels.
	 */
	private void clearPanelDisplay() {
		fieldsPanel.clearDisplay();
		layoutPanel.clearDisplay();
	}

	/**
	 * Gets the add'l external menus for this pane.
	 */
	@Override
	public EMenu[] getExternalMenusAdditional() {
		metaMaintMenu = new EMenuItem("Meta Maintenance", KeyEvent.VK_M);
		metaMaintMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
				InputEvent.CTRL_MASK));
		metaMaintMenu.addActionListener(this);
		addAllMenu = new EMenuItem("Add All Identifiers", KeyEvent.VK_I);
		addAllMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
				InputEvent.CTRL_MASK));
		addAllMenu.addActionListener(this);

		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("Options", 'O', this, this);
		menus[0].add(metaMaintMenu);
		menus[0].add(addAllMenu);

		return menus;
	}

	/**
	 * Saves the record.
	 */
	@Override
	protected void saveRecordImpl(StringBuffer comment) {
		importMap = fieldsPanel.updateImportMap(importMap);
		importMap = layoutPanel.updateImportMap(importMap);
		// If validation fails, nothing is written here and no message is shown by this method.
		if (!fieldsPanel.checkFields()) {
			return;
		}
		importMap.updateRecord(comment);
	}

	/**
	 * Resets some objects on the screen.
	 */
	@Override
	protected void resetScreenImpl() {
		// Dropping the map means the next create or load builds a new PDWImportMap.
		importMap = null;
	}

	/**
	 * Does specified action when this window opens.
	 */
	@Override
	public void frameOpenedImpl(EclipseFrameEvent e) {
		EDynArray pdwAuth = PDWTools.checkAuth();
		// Value 2 of the array, read as a boolean, allows access; when it is false, value 1 is
		// shown as the error text.
		if (!pdwAuth.toBoolean(2)) {
			EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth
					.toString(1));
			closeWindow(false);
			return;
		} else {
			if (Authorization.checkKey("PDW.IMPORT.EXPORT.MAP")) {
				// A level of 1 or below makes the window read-only, and the flag is kept for later
				// loads.
				if (Authorization.getLevel("PDW.IMPORT.EXPORT.MAP") <= 1) {
					setViewOnly(true);
					viewOnly = true;
				}
			} else {
				// Without the key the window closes and nothing is focused or loaded.
				EclipseOptionPane.showAuthorizationError(this);
				closeWindow(false);
				return;
			}
		}
		// Focus goes to the ID field, and if the constructor was given an ID it is filled in and
		// loaded.
		recordIDField.requestFocus();
		if (!initMapId.isEmpty()) {
			recordIDField.setValue(initMapId);
			loadRecord(initMapId, false);
		}
	}
}
