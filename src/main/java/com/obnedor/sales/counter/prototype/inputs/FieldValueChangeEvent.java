/*
 * Event carrying a source plus the old and new FieldValue, for
 * FieldValueChangeListener.inputValueChanged. An optional extra object can be set after
 * construction. Every field is replaceable through its setter, and the constructor leaves
 * additional null.
 */
package com.obnedor.sales.counter.prototype.inputs;

import java.util.EventObject;

public class FieldValueChangeEvent extends EventObject {
	private static final long serialVersionUID = 6866652811968179764L;

	protected FieldValue oldValue;
	protected FieldValue newValue;
	protected Object additional;
	
	public FieldValueChangeEvent(Object source, FieldValue oldValue, FieldValue newValue) {
		super(source);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public FieldValue getNewValue() {
		return newValue;
	}

	public void setNewValue(FieldValue newValue) {
		this.newValue = newValue;
	}

	public FieldValue getOldValue() {
		return oldValue;
	}

	public void setOldValue(FieldValue oldValue) {
		this.oldValue = oldValue;
	}

	public Object getAdditional() {
		return additional;
	}

	public void setAdditional(Object additional) {
		this.additional = additional;
	}
}
