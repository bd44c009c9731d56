/*
 * Callback interface for objects that receive NewWizardEvent updates.
 */
package com.obnedor.maintenance;

import java.util.EventListener;

public interface NewWizardListener extends EventListener {

	public void newWizardUpdated(NewWizardEvent e);
	
}
