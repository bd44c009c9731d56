/*
 * Single-method callback receiving a FieldValueChangeEvent with old and new values.
 */
package com.obnedor.sales.counter.prototype.inputs;

import java.util.EventListener;

public interface FieldValueChangeListener extends EventListener {
	 public void inputValueChanged(FieldValueChangeEvent e);
}
