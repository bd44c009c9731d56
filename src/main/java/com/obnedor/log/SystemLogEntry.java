package com.obnedor.log;

import com.obnedor.EDynArray;
import com.obnedor.inputs.InputField;

import javax.swing.JLabel;

/** System Log Entry dialog. */
public class SystemLogEntry extends EntityLogEntry {

	/** Constructor. */
	public SystemLogEntry() {
		// Default type array holds just "SYSTEM", so field 6 is empty and no append on open.
		this(new EDynArray("SYSTEM"));
	}

	/** Constructor. */
	public SystemLogEntry(EDynArray type) {
		super(type);
	}

	/** Gets the primary input label.
	 * @return the primary input label.
	 */
	protected JLabel getPrimaryInputLabel() {

		return new JLabel("*System Log*");
	}

	/** Gets the primary input field to use.  Can be null if there is no input field.
	 * @return the primary input field to use.
	 */
	protected InputField getPrimaryInputField() {

		// Null makes the base dialog show the label with no input field.
		return null;
	}

	protected String getActivityType() {

		return "System";
	}

}
