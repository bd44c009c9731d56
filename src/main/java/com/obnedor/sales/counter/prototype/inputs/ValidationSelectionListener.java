/*
 * Receives the chosen value; ValidationPopup accepts these through addValidationSelectionListener.
 */
package com.obnedor.sales.counter.prototype.inputs;

import java.util.EventListener;

public interface ValidationSelectionListener extends EventListener 
{
	void valueSelected(ValidationSelectionEvent e);
}
