/*
 * Callback that receives each ValidationEvent with the text to check.
 */
package com.obnedor.sales.counter.prototype.inputs;

import java.util.EventListener;

public interface ValidationListener extends EventListener 
{
	void validate(ValidationEvent e);
}
