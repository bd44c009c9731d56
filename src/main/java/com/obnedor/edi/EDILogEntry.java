/*
 * Defines an EDI activity log entry that hands an "EDI" type array to the entity log base, labels
 * itself "*EDI Log" and reports activity type "EDI".
 */
package com.obnedor.edi;

import com.obnedor.EDynArray;
import com.obnedor.inputs.InputField;
import com.obnedor.log.EntityLogEntry;

import javax.swing.JLabel;

public class EDILogEntry extends EntityLogEntry{

	public EDILogEntry() {
		// The default type value matches the string returned by getActivityType.
		this(new EDynArray("EDI"));
	}
	public EDILogEntry(EDynArray type) {
		super(type);
	}
	
	@Override
	protected InputField getPrimaryInputField() {
		return null;
	}
	
	@Override
	protected JLabel getPrimaryInputLabel() {
		return new JLabel("*EDI Log");
	}

	@Override
	protected String getActivityType() {
		return "EDI";
	}
	
}
