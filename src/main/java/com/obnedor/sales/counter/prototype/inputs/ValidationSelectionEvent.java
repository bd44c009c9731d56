/*
 * Event that carries the FieldValue picked from a popup to
 * ValidationSelectionListener.valueSelected; setSelectedValue can replace it.
 */
package com.obnedor.sales.counter.prototype.inputs;

import java.util.EventObject;

public class ValidationSelectionEvent extends EventObject {

	protected FieldValue selectedValue;
	
	public ValidationSelectionEvent(Object source, FieldValue selValue) 
	{
		super(source);
		this.selectedValue=selValue;
	}
	
	public FieldValue getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(FieldValue selectedValue) {
		this.selectedValue = selectedValue;
	}

}
