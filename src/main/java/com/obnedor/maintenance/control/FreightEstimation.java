/*
 * Edits a control record with one attribute per freight carrier, each shown as a tab with
 * connection fields and a table of shipping methods. buildUI reads the record; if it has no
 * attributes, tabs are built from the comma-separated defaults in cmpRec field 20 and origRec is
 * then emptied, so the defaults are saved as new data. tabList and the tabbed pane are kept
 * index-aligned, because adding and deleting change both at the same position. Every input reports
 * to inputValueChanged, which sets changed; saveImpl prompts for a reason only when changed is
 * set, validates every tab, and writes getNewRecord against origRec with Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * 
 * Used to save the freight estimate server info
 *
 */
public class FreightEstimation extends ControlRecordEditor {

	/**
	 * Builds the UI component.
	 */
	protected JPanel buildUI() {
		// tabList holds one CarrierPane per tab in tab order; delete, save and validation all
		// index into it by tab position.
		tabList = new ArrayList<CarrierPane>();
		origRec = Tools.readRecord ("CONTROL", this.controlID);
		JPanel panel = new JPanel(new BorderLayout());
		tabbedPane = new EclipseTabbedPane();

		int tabCount = origRec.dcount();
		boolean newRecord = false;

		//Create a default entry
		if (tabCount == 0) {
			// For example, defaults "X,Y" become two attributes, which give two tabs named X and Y
			// with empty fields.
			String defaults = cmpRec.get(20).toString();
			origRec = new EDynArray (defaults.replace(',','\u00fe'));
			tabCount = origRec.dcount();
			newRecord = true;
		}
		
		for (int tab=0; tab<tabCount; tab++) {
			EDynArray record = origRec.get(tab+1);
			CarrierPane pane = new CarrierPane();
			tabList.add(pane);
			tabbedPane.add(pane.createTab(record), record.get(1, 1).toString());
		}

		if (newRecord) {
			// Emptying the old record makes the update treat the default tabs as new data rather
			// than as unchanged.
			origRec = new EDynArray();
		}

		panel.add(tabbedPane);

		// The add and delete tab buttons are offered only when the editor is not view-only.
		if (!viewOnly) {
			deleteButton = new EButton("delete", "Delete Tab", 'D', this); 
			buttonPanel.add(deleteButton);
			addButton = new EButton("add", "Add Tab", 'A', this); 
			buttonPanel.add(addButton);

		}

		return panel;
	}

	/**
	 * Handles button clicks.
	 */
	public void actionPerformed(ActionEvent evt) {
		
		if (evt.getSource() == addButton) {
			EDynArray tabName = EclipseOptionPane.showInputDialog("nameInput", this, "Enter the name of the new carrier", "");
			String tabName2 = tabName.toString(1);

			// An empty name adds nothing.
			if (tabName2.length() > 0) {
				CarrierPane carrier;

				for (int i=0; i<tabList.size(); i++) {
					carrier = tabList.get(i);
					String name = carrier.getName();
					// Names are compared without regard to case, so "abc" is rejected when "ABC"
					// already exists.
					if (name.equalsIgnoreCase(tabName2)) {
						EclipseOptionPane.showErrorMessage("nameError", this,
								"A carrier named " + tabName2 + " already exists. Carrer names must be unique");
						return;
					}
				}

				// Looks for a subroutine named after the carrier with ".ESTIMATE.FREIGHT"; if it
				// is not found the user may still continue, and choice 1 (Abort) stops the add.
				if (!Tools.isValidatePickSubroutine(tabName2 + ".ESTIMATE.FREIGHT", this, 10)) {
					int opt = EclipseOptionPane.showOptionDialog("addOption", this, "A freight estimation rate request program is not available for " + 
							tabName2 + "\nContunue with this tab?", this.getTitle(), EclipseOptionPane.QUESTION_MESSAGE,
							new String[] {"Continue", "Abort"}, new char[] {'C', 'A'}, 0);

					if (opt == 1) {
						return;
					}
				}

				CarrierPane pane = new CarrierPane();
				pane.setName(tabName2);
				tabList.add(pane);
				// createTab(null) leaves every field empty, and the name comes from setName;
				// selecting the last index shows the new tab, which matches its position in
				// tabList.
				tabbedPane.add(pane.createTab(null), tabName2);
				tabbedPane.setSelectedIndex(tabList.size() -1);
			}
		} else if (evt.getSource() == deleteButton) {
			CarrierPane carrier;
			String carrierName = "";
			// The tab index is used directly on tabList, which depends on the two lists staying in
			// the same order.
			int index = tabbedPane.getSelectedIndex();
			carrier = tabList.get(index);
			if (carrier != null) {
				carrierName = carrier.getName();
			}

			int opt = EclipseOptionPane.showOptionDialog("deleteOption", this, "Delete the " + carrierName 
					+ " tab?", this.getTitle(), EclipseOptionPane.QUESTION_MESSAGE,
					new String[] {"Delete", "Cancel"}, new char[] {'D', 'C'}, 0);

			if (opt == 1) {
				return;
			}

			// Both are removed at the same index so they stay aligned, and changed is set so the
			// deletion is saved.
			tabList.remove(index);
			tabbedPane.remove(tabbedPane.getComponent(index));
			changed = true;
		} else {
			super.actionPerformed(evt);
		}
	}

	/**
	 * Gets the new record information.
	 */
	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();

		// Tab i is stored as attribute i+1, so tab order decides attribute order in the saved
		// record.
		for (int i=0; i < tabList.size(); i++) {
			CarrierPane carrier = tabList.get(i);
			newRec.set(i+1,carrier.getRecord());
		}

		return newRec;
	}

	/**
	 * Gets the old record information.
	 */
	public EDynArray getOldRecord() {
		return origRec;
	}

	public void inputValueChanged(InputChangeEvent evt) {
		changed = true;
	}

	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;
	}

	/**
	 * Verifies all the inputs have values
	 * @return true if there is valid data
	 */
	protected boolean checkFields() {
		boolean retVal = true;

		// Stops at the first failing tab, shows an error and selects that tab.
		for (int i=0; i<tabList.size(); i++) {
			CarrierPane carrier = tabList.get(i);

			if (!carrier.valueCheck()) {
				String tabName = carrier.getName();

				EclipseOptionPane.showErrorMessage("ValidationError", this, 
						"All fields on the " + tabName + " must contain a value");
				tabbedPane.setSelectedIndex(i);

				retVal = false;
				break;
			}
		}

		return retVal;
	}

	/**
	 * Saves changes to the record.
	 * @return value based on results of the save
	 */
	protected int saveImpl() {
		//save the changes
		int reasonRetVal = 3;

		// When nothing has changed, no dialog is shown and 3 is returned.
		if (changed) {
			StringBuffer reason = new StringBuffer();
			reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Freight Server Info", this, false, reason);
			// Only YES_OPTION is handled here; any other dialog result is returned unchanged.
			switch (reasonRetVal) {
			case EclipseOptionPane.YES_OPTION:
				if (checkFields()) {
					String changeReason = reason.toString();
					// A blank reason is stored as "**".
					if (changeReason.equals("")) {
						changeReason = "**";
					}
					EDynArray data = getNewRecord();

					Tools.updateRecord(this, this.controlID, data, 
							getOldRecord(), false, changeReason, "CONTROL", false, true);
					// Returns 3 after the update, or 0 when validation fails and nothing is
					// written.
					reasonRetVal = 3;
					changed = false;
				} else {
					reasonRetVal = 0;
				}

				break;
			}
		}

		return reasonRetVal;
	}

	//Class to hold tab data
	protected class CarrierPane {
		//Inputs
		protected InputField userId;
		protected InputField password;
		protected InputField accountNum;
		protected InputField licenseNum;
		protected InputField url;
		protected EclipseTable table;
		/**
		 * Tab name, written as value 1 of the carrier's record.
		 */
		protected String name;

		/**
		 * Creates the UI component
		 * @return The tab to add to the parent
		 */
		protected InputPanel createTab(EDynArray record) {
			InputPanel panel = new InputPanel();

			userId = new InputField("UserID", null, 30, false);
			// Each input reports to the outer editor through freightEstimation, so any edit sets
			// changed.
			userId.addInputChangeListener(freightEstimation);
			password = new InputField("password", null, 30, false);
			password.addInputChangeListener(freightEstimation);
			accountNum = new InputField("accountNum", null, 30, false);
			accountNum.addInputChangeListener(freightEstimation);
			licenseNum = new InputField("licenseNum", null, 30, false);
			licenseNum.addInputChangeListener(freightEstimation);
			url = new InputField("url", null, 200, false);
			url.addInputChangeListener(freightEstimation);

			panel.add("User ID", userId);
			panel.add("Password", password);
			panel.add("Account Number", accountNum);
			panel.add("License Number", licenseNum);
			panel.add("URL", url);

			// createTable also stores the table in the field that getRecord, loadData and
			// valueCheck use.
			EclipseTable table = createTable();

			panel.add("Active Shipping Methods", table.getScrollContainer());

			if (record != null) {
				loadData(record);
				// The tab name comes from value 1 of the loaded attribute.
				name = record.get(1, 1).toString();
			}

			panel.setPreferredSize(new Dimension(470, 340));

			return panel;
		}

		/**
		 * Creates the shipping methods table
		 * @return The table of shipping methods
		 */
		protected EclipseTable createTable() {
			EclipseTableColumn[] cols = new EclipseTableColumn[3];

			cols[0] = TableColumnFactory.createInputTableColumn("ID", null, 40, false, false);
			cols[0].setMinWidth(40);
			cols[1] = TableColumnFactory.createInputTableColumn("Service Type", null, 80, false, false);
			cols[2] = TableColumnFactory.createCheckBoxColumn("Active", 40);
			cols[2].setMinWidth(40);
			cols[2].setMaxWidth(40);

			table = new EclipseTable(cols, true);
			table.addTableInputChangeListener(freightEstimation);

			return table ;
		}

		/**
		 * Gets the name of the tab.
		 * @return Name shown on the tab
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the name of the tab.
		 * @param nm Name shown on the tab
		 */
		public void setName(String nm) {
			name = nm;
		}

		/**
		 * Gets the record from the tab
		 */
		public EDynArray getRecord() {
			EDynArray newRec = new EDynArray();
			EDynArray data = new EDynArray();
			// Value layout: 1 name, 2 user ID, 3 password, 4 account number, 5 active flags, 6
			// license number, 7 URL, 8 method IDs, 9 service types; values 5, 8 and 9 are parallel
			// lists.
			data.set(1, 1, name);
			data.set(1, 2, userId.getID());
			data.set(1, 3, password.getID());
			data.set(1, 4, accountNum.getID());
			EDynArray retVal = new EDynArray();

			String id;
			String name;

			int rowCount = table.getRowCount();

			for (int i=0; i<rowCount; i++) {
				id = table.getIDValueAt(i, 0);
				name = table.getIDValueAt(i, 1);

				// Only rows with both an ID and a service type are written, each at position i+1
				// in the three parallel lists.
				if (id.length() > 0 && name.length() > 0) { 
					retVal.set(1, i+1, table.getIDValueAt(i, 2));
					retVal.set(2, i+1, id);
					retVal.set(3, i+1, name);
				}
			}

			// lower(1) moves each list down one level so it fits inside a single value; loadData
			// reverses this with raise(1).
			data.set(1, 5, retVal.get(1).lower(1));
			data.set(1, 6, licenseNum.getID());
			data.set(1, 7, url.getID());
			data.set(1, 8, retVal.get(2).lower(1));
			data.set(1, 9, retVal.get(3).lower(1));

			newRec.set(1, data);

			return newRec;
		}

		/**
		 * Loads values from a record into the UI components
		 * @param record The record to load
		 */
		public void loadData(EDynArray record) {
			userId.setValue(record.get(1, 2).toString());
			password.setValue(record.get(1, 3).toString());
			accountNum.setValue(record.get(1, 4).toString());
			licenseNum.setValue(record.get(1, 6).toString());
			url.setValue(record.get(1, 7).toString());

			EDynArray validTypes = new EDynArray();
			EDynArray active = record.get(1, 5).raise(1);
			EDynArray ids = record.get(1, 8).raise(1);
			EDynArray names = record.get(1, 9).raise(1);

			// The row count comes from the service-type list; for example, two entries in values
			// 5, 8 and 9 give two rows of ID, service type and active flag.
			int nRows = names.dcount(1);

			for (int row=1; row<=nRows; row++) {
				validTypes.set(row, 1, ids.get(1, row));
				validTypes.set(row, 2, names.get(1, row));
				validTypes.set(row, 3, active.get(1, row));
			}

			table.setData(validTypes);
		}

		/**
		 * Verifies all the inputs have values
		 * @return true if there is valid data
		 */
		protected boolean valueCheck() {
			boolean retVal = true;

			// Every text field must be non-empty, and the table must have at least one row.
			if (userId.getID().equals("") || 
					password.getID().equals("") || 
					accountNum.getID().equals("") ||
					licenseNum.getID().equals("") ||
					url.getID().equals("")) {
				retVal = false;
			} else if (table.getRowCount() == 0) {
				retVal = false;
			}

			return retVal;
		}
	}

	/**
	 * Set by any input or table change and by deleting a tab; cleared after a successful save.
	 */
	protected boolean changed = false;
	/**
	 * The record as read, or empty for a new record; it is passed as the old record to
	 * Tools.updateRecord.
	 */
	protected EDynArray origRec = new EDynArray();
	/**
	 * Gives the inner CarrierPane a reference to the outer editor so it can register it as the
	 * listener.
	 */
	protected FreightEstimation freightEstimation = this;
	protected EclipseTabbedPane tabbedPane;
	protected ArrayList<CarrierPane> tabList;
	protected EButton deleteButton;
	protected EButton addButton;
}
