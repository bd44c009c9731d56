/*
 * Event with only a source, passed to FieldHelpListener.fieldHelpActivated.
 */
package com.obnedor.sales.counter.prototype.inputs;

import java.util.EventObject;

public class FieldHelpEvent extends EventObject {
	
	public FieldHelpEvent(Object source) {
		super(source);
	}
}
