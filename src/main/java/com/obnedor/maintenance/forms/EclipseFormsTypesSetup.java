package com.obnedor.maintenance.forms;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class EclipseFormsTypesSetup extends Switchable implements ActionListener {
	/**
	 * This builds the table with the record read by the literal ID "DEFAULT_CTRL", not the
	 * DEFAULT_CTRL constant. getDefaultSettings replaces that record each time the Switchable is
	 * selected.
	 */
	protected EclipseFormsTypesTable formTable = new EclipseFormsTypesTable(getContentPane(), Tools.readControlRecord("DEFAULT_CTRL"));
	protected EDynArray defaultSettings;
	protected EDynArray origDefaultSettings;
	protected static final String DEFAULT_CTRL = "ECLIPSE.FORMS.DEFAULTS";
	
	public EclipseFormsTypesSetup() {
		super();
		setLayout(new java.awt.BorderLayout());
		add(formTable.getTablePanel(), BorderLayout.CENTER);
	}
	
	/**
	 * <p>Gets the default control record when this Switchable is selected. 
	 */
	protected void wasSelected() {
		getDefaultSettings();
	}
	
	/**
	 * <p>An abstract method that will be called each time a Switchable is about to be deselected when another is selected. 
	 * A subclass can return a value indicating whether or not the Switchable should actually be deselected. 
	 * This is important if there is data that cannot be lost.
	 * @return boolean
	 */
	protected boolean willBeDeselected() {
		// A deselect is allowed only when windowCloseAllowed allows it, which here means after the
		// save prompt.
		return windowCloseAllowed();
	}
  
	/**
	 * <p>Asks whether changed table data should be saved and saves it.
	 * @return boolean
	 */
	protected boolean saveTable() {
		if (formTable.changesMade()) {
			int answer = EclipseOptionPane.showConfirmDialog("formTableSaveChanges", getContentPane(), "Do you wish to save your changes?", "Eclipse Forms Setup", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			// No (1) throws away the changes but still returns true, and so does every other path.
			// This method never stops a deselect or a close.
			if (answer == EclipseOptionPane.NO_OPTION) {
				return true;
			}
			formTable.saveTableData();
			// The defaults record is written after the table data, using the original copy made in
			// getDefaultSettings to compare against.
			Tools.updateRecord(getContentPane(), DEFAULT_CTRL, defaultSettings, origDefaultSettings, false, "", "CONTROL", false, true);
		}
		return true;
	}
	
	/**
	 * <p>Puts the default settings into the table
	 */
	protected void getDefaultSettings() {
		defaultSettings = Tools.readControlRecord(DEFAULT_CTRL);
		// The copy is taken before the default below is filled in, so an empty value 17.2 shows up
		// as a change when the record is updated.
		origDefaultSettings = new EDynArray(defaultSettings);
		if (defaultSettings.get(17, 2).equals("")) {
			// An empty value 17.2 is filled in with 24500 before it goes to the table.
			defaultSettings.set(17, 2, "24500"); 
		}
		formTable.setControlRecord(defaultSettings);
	}
  
	/**
	 *  <p>Gets the 'Save' and 'Log' menu items that can be accessed. The Log item brings up a maintenance log, and the
	 *  Save item saves the table changes.
	 */
	protected JMenuItem[] getAdditionalFileMenuItems() {
		EMenuItem[] items = new EMenuItem[2];
		
		items[0] = new EMenuItem("Save");
			items[0].setMnemonic('S');
			items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
			items[0].addActionListener(this);
		items[1] = new EMenuItem("Log");
			items[1].setMnemonic('L');
			items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK, false));
			items[1].addActionListener(this);
		return items;
	}
  
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		
		if (cmd.equals("Save")) { //Allows user to save any data that has been changed
			saveTable();
		} else if (cmd.equals("Log")) { //Opens the maintenance log of the defaults control record
			MaintenanceLog maintLog = new MaintenanceLog("CONTROL", DEFAULT_CTRL, "Eclipse Forms Maintenance");
			EclipseWindowController.showDialog(getContentPane(), maintLog, true);
		}
	}
	
	public String getTitle() {
		return "Eclipse Forms Maintenance - Forms Type Settings";
	}
	
	/**
	 * <p>Checks if an Eclipse Forms Switchable window can be closed or not. 
	 * <p>Primarily used so user can be asked to save any unsaved changes if there are any.
	 * @return boolean
	 */
	public boolean windowCloseAllowed() {
		return saveTable();
	}
  
}
