package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class BranchInputField extends InputField {

	public BranchInputField(String help_id, int cols) {
		// The boolean constructors map territory_ok to type 1 and everything else to -1.
		this(help_id, cols, -1, false, false);
	}
	public BranchInputField(String help_id, int cols, boolean territory_ok) {
		this(help_id, cols, territory_ok?1:-1, false, false);
	}
	public BranchInputField(String help_id, int cols, boolean territory_ok, boolean ignore_auth) {
		this(help_id, cols, territory_ok?1:-1, ignore_auth, false);
	}
	public BranchInputField(String help_id, int cols, boolean territory_ok, boolean ignore_auth, boolean nulls_allowed) {
		this(help_id, cols, territory_ok?1:-1, ignore_auth, nulls_allowed);
	}

	public BranchInputField(String help_id, int cols, int validation_type, boolean ignore_auth, boolean nulls_allowed) {
		super(help_id, new BranchValidation(validation_type, ignore_auth), -1, nulls_allowed);
		// A negative column count falls back to a width of 15, while super always receives -1.
		if (cols < 0)
			cols = 15;

		this.setPreferredWidth(cols);
		this.validation_type = validation_type;
		this.help_id = help_id;
	}
	
	public String getBranchLabel() {
		// validation type 1 accepts branches and territories
		if (validation_type == 1)
			return "Branch/Territory";
		return "Branch";
	}

	public EDynArray getSelectedBranches() {
		return new EDynArray(getID());
	}

	public void setValue(String new_value) {
		setValue(new EDynArray(new_value));
	}
	public void setValue(EDynArray new_value) {
		String id_value = new_value.get(1).toString();
		// A "DFLT" ID, matched without regard to case, keeps the ID exactly as given but always
		// displays "DFLT".
		if (id_value.compareToIgnoreCase("DFLT") == 0) {
			this.setID(id_value);
			this.setDisplayString("DFLT");
			this.setOverriden(Tools.uniBoolean(new_value.get(3)));
		}
		else if (new_value.toString().equals("")) {
			// we're setting it to empty
			this.setID("");
			this.setDisplayString("");
			this.setOverriden(false);
		}
		else if (((id_value.compareToIgnoreCase("ALL") == 0)) || new_value.get(2).equals("")) {
			// "All" or something else is throwing us off...expand the list
			EDynArray special_case_value = new EDynArray();
			if (((BranchValidation)validation).getValidatedValues(id_value, special_case_value)) {
				special_case_value.set(2, ((special_case_value.get(2)).toString()).replace('\u00fd', ','));
				special_case_value.set(3, new_value.get(3));
				// Recurses with the expanded record, keeping the caller's overridden flag from
				// attribute 3.
				setValue(special_case_value);
			}
		}
		else {
			this.setID(id_value);
			this.setDisplayString(new_value.get(2).toString());
			this.setOverriden(Tools.uniBoolean(new_value.get(3)));
		}

	}

	/**
	 * The whole array text becomes the ID, and the display is rebuilt from it.
	 */
	public void setSelectedBranches(EDynArray sel_brs) {
		this.setID(sel_brs.toString());
		displaySelectedBranches();
	}

	public void setSelectedBranchesToAll() {
		this.setSelectedBranches(((BranchValidation)validation).getBranchList());
	}

	protected void displaySelectedBranches() {
		this.setDisplayString(this.getID().replace('\u00fd', ','));
	}

	private int validation_type;
}
