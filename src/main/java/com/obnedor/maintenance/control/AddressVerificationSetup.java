package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

/**
 *	Maintains the ADDRESS.VERF control record. The verification services are listed
 *	in a table and a default record is created if none exists for the site.
 *	<p>The verification mode and country list fields show the values of the
 *	selected service.</p>
 *	<p>A country that is already used by another verification service is not added
 *	to the selected service and an error message is shown.</p>
 */
@SuppressWarnings("serial")
public class AddressVerificationSetup extends ControlRecordEditor
implements TableInputChangeListener, FocusListener {

	protected InputField defaultCountry;
	protected InputField verificationMode;
	protected InputField countryList;
	protected EclipseTable serviceTable;
	protected EDynArray oldRec, newRec;
	protected int oldRow = -1;

	/**
	 * Listen for changes on the address verification input fields to track changes to newRec.
	 * New countries are checked against the countries of the other services.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {

		if (evt.getSource().equals(defaultCountry)) {
			//single select field
			newRec.set(1, defaultCountry.getID());
		} else if (evt.getSource().equals(verificationMode)) {
			//Set the verification mode on the selected row
			int newRow = serviceTable.getSelectedRow();
			// The mode is stored in value position newRow+1 because table rows are zero-based
			// while record values start at 1; row 0 writes attribute 4, value 1.
			newRec.set(4, newRow+1, verificationMode.getID());
		} else if (evt.getSource().equals(countryList)) {
			//get the newly selected row information
			int newRow = serviceTable.getSelectedRow();

			// List all the countries
			EDynArray newCountries = new EDynArray(countryList.getID());

			//countries accepted for the selected service
			EDynArray okCountries = new EDynArray();
			// check and verify the repetition of the country
			int countryCt = newCountries.dcount(1);
			for (int x = 1; x <= countryCt; x++) {

				String country = newCountries.get(1, x).toString();

				// The service name comes from oldRow, the row last shown in the fields, not from
				// newRow, so the comparison uses the service whose countries are on screen.
				String service = serviceTable.getIDValueAt(oldRow, 0);
				//loop thru the existing services and verify the country
				int service_ct = newRec.dcount(3);

				// if only one service is there then update it with the countries
				if(service_ct == 1) {
					// With a single service there is nothing to clash with, so every entered
					// country is accepted unchecked.
					okCountries.append(1,country);
				} else {
					// A country is appended once, and only when no other service holds it.
					boolean inUse = false;
					for (int y = 1; y <= service_ct; y++) {
						//check the countries of the other services
						if (!service.equals(newRec.get(2, y).toString())) {
							//get all selected countries for a service
							EDynArray serviceCountries = newRec.get(5, y).raise(1);
							//locate repeated country
							int pos = serviceCountries.locate(country, 1, 1);

							if (pos > 0) {
								//found a repeated country
								String msg = country +" is already in use for " +newRec.get(2, y).toString();
								// A repeated country is dropped from okCountries, so the stored
								// list keeps only the accepted ones.
								EclipseOptionPane.showErrorMessage("repeat_country", this, msg);
								inUse = true;
							}
						}
					}
					if (!inUse) {
						okCountries.append(1, country);
					}
				}
			}
			// Written before the redisplay so the record holds the filtered list even when the
			// selection has moved to another row.
			newRec.set(5,oldRow+1, okCountries.lower(1));
			// The field is refreshed only when the edit belongs to the row still shown; otherwise
			// it would overwrite another row's display.
			if(newRow == oldRow) {
				String display = "";
				//display '**Multiple**' when multiple countries
				countryCt = okCountries.dcount(1);
				if (countryCt > 1) {
					display = "**Multiple**";
				} else {
					display = okCountries.toString();
				}
				// The last argument false keeps this setValue from firing another change event
				// back into this method.
				countryList.setValue(okCountries.toString(), display, false);
			}
		}
	}

	/**
	 * Listen for changes on the service table. All changes made to the table are
	 * automatically tracked on the newRec and also enable/disable the verification
	 * mode field and country field accordingly
	 *
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {

		//get the selected row from service
		int row = serviceTable.getSelectedRow();
		// store the enabled flag of the row
		newRec.set(3, row+1, serviceTable.getIDValueAtAbsolute(row, 1));
		// Only a checked service may edit mode and countries; the same rule is repeated in
		// isCellEditable and focusGained.
		if(serviceTable.getIDValueAtAbsolute(row, 1).equals("1")) {
			verificationMode.setEnabled(true);
			countryList.setEnabled(true);
		} else {
			verificationMode.setEnabled(false);
			countryList.setEnabled(false);
		}

	}

	@Override
	protected JPanel buildUI() {

		//verification mode values
		EDynArray validationModes = new EDynArray("Automatic\u00fdManual (F10)");

		defaultCountry = new InputField("country_field", new ControlValidation("VALID.COUNTRIES"), 15, true);
		verificationMode = new InputField("addressModeField", new DataValidation(validationModes), 20, false);
		//Multiple countries can be added to this list
		countryList = new InputField("verification_field", new ControlValidation("VALID.COUNTRIES"),
				15, true, "Countries", "COUNTRIES");

		//service table
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Verification Service", false, 20);
		cols[1] = TableColumnFactory.createCheckBoxColumn("Enabled", 8);
		serviceTable = new EclipseTable(cols, false, false) {
			@Override
			public boolean isCellEditable(int row, int col) {

				//editing check box is allowed all the time

				if(serviceTable.getIDValueAtAbsolute(row, 1).equals("1")) {
					verificationMode.setEnabled(true);
					countryList.setEnabled(true);
				} else {
					verificationMode.setEnabled(false);
					countryList.setEnabled(false);
				}

				// Swapping the field values only on a row change keeps unsaved typing in the
				// fields from being replaced by every edit check.
				if(oldRow != row) {
					verificationMode.setValue(newRec.get(4, row+1).toString(),
							newRec.get(4, row+1).toString(), false);

					EDynArray countries = newRec.get(5, row+1);
					// Counting subvalues of value 1 decides the label: two or more countries show
					// **Multiple**, one shows its name.
					int ct = countries.dcount(1, 1);
					String disp = "";
					if (ct > 1) {
						disp = "**Multiple**";
					}else{
						disp = countries.toString();
					}
					countryList.setValue(newRec.get(5, row+1).raise(1).toString(), disp, false);
					// oldRow marks which row the fields now belong to; inputValueChanged reads it
					// to tell which service is being edited.
					oldRow = row;
				}


				/*if the row is checked, enable the corresponding verification
				 * mode and countries field. And when rows change
				 * update the field values with the row values
				 */
				return true;
			}
		};
		defaultCountry.addInputChangeListener(this);
		verificationMode.addInputChangeListener(this);
		countryList.addInputChangeListener(this);
		serviceTable.addTableInputChangeListener(this);
		serviceTable.addFocusListener(this);
		serviceTable.setHelpID("verificationTable");

		verificationMode.setEnabled(false);
		countryList.setEnabled(false);

		InputPanel panel = new InputPanel();
		panel.add("Default Country", defaultCountry);
		panel.add(serviceTable.getScrollContainer());
		panel.add("Address Verification Mode", verificationMode);
		panel.add("Country Verification List", countryList);

		loadData();

		return panel;
	}

	/**
	 * Loads up the field values
	 */
	public void loadData() {
		//Read existing ADDRESS.VERF record
		oldRec = Tools.readControlRecord("", "ADDRESS.VERF", false);
		newRec = new EDynArray(oldRec);
		// An empty record means the site has none yet, so a default service is seeded; its enabled
		// flag and fields start blank.
		if(oldRec.equals("")) {
			newRec.set(2, "Avalara");
		}

		// load default country
		defaultCountry.setValue(newRec.get(1));

		// Show the verification services and their enabled flags in the table
		EDynArray tableData = new EDynArray();

		// Attribute 2 is raised so each service becomes a table row; the loop then fills column 2
		// with the matching value of attribute 3.
		tableData.set(1, newRec.get(2).raise(1));

		for (int x = 1; x <= tableData.dcount(); x++) {
			tableData.set(x,2,newRec.get(3, x));
		}

		serviceTable.setData(tableData);

	}

	@Override
	public void focusLost(FocusEvent e) {
		//save the row the user left
		if(e.getSource().equals(serviceTable)) {
			// Remembering the row on focus loss lets a later country edit be matched to the row
			// whose values are on screen.
			oldRow = serviceTable.getSelectedRow();
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		//enable/disable based on the selected row
		if(e.getSource().equals(serviceTable)) {
			int row = serviceTable.getSelectedRow();
			if(serviceTable.getIDValueAtAbsolute(row, 1).equals("1")) {
				verificationMode.setEnabled(true);
				countryList.setEnabled(true);
			} else {
				verificationMode.setEnabled(false);
				countryList.setEnabled(false);
			}
		}

	}

	@Override
	public EDynArray getNewRecord() {
		return newRec;
	}

	@Override
	protected int saveImpl() {

		boolean anyEnabled = false;

		for (int x = 0; x < serviceTable.getRowCount(); x++) {
			if (serviceTable.getIDValueAtAbsolute(x, 1).equals("1")) {
				anyEnabled = true;
				break;
			}
		}
		// A default country is required only when some service is enabled; with all disabled it
		// may stay empty.
		if (anyEnabled && defaultCountry.getID().equals("")) {
			// Default Country is required when a service is enabled
			EclipseOptionPane.showErrorMessage("default_required",this,"Default Country is required");
			return 0;
		}

		StringBuffer reason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Valid Cust Inv Reason", this, false, reason);

		// A return of 6 means the reason was confirmed; it is turned into 3 once the record is
		// written, and any other value is passed back unsaved.
		if(reasonRetVal == EclipseOptionPane.YES_OPTION) {
			String changeReason = reason.toString();
	    	if (changeReason.equals("")){
	    		// An empty reason is stored as "**" so the log entry is never blank.
	    		changeReason = "**";
	    	}
	    	if (!Tools.updateRecord(this, controlID, getNewRecord(),
					oldRec, false, changeReason, "CONTROL", true, true).isEmpty()) {
	    		return 0;
	    	}
	    	reasonRetVal = 3;
		}
		return reasonRetVal;
	}
}
