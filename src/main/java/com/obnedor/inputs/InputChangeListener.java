/*
 * Callback for listeners that receive an InputChangeEvent when an input value changes.
 */
package com.obnedor.inputs;

import java.util.EventListener;

public interface InputChangeListener extends EventListener {
	public void inputValueChanged(InputChangeEvent e);
}
