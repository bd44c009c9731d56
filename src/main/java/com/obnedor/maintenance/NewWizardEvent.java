/*
 * Event carrying a wizard update: its source, the field concerned and that field's new value.
 */
package com.obnedor.maintenance;

import com.obnedor.EDynArray;

import java.util.EventObject;

public class NewWizardEvent extends EventObject {

	private Object field;
	private EDynArray value;
	
	public NewWizardEvent(Object source, Object field, EDynArray value) {
		super(source);
		this.field = field;
		this.value = value;
	}
	
	public Object getField() {
		return field;
	}
	
	public EDynArray getValue() {
		return value;
	}
	
	
	
}
