/*
 * Callback contract for objects notified of SolarAutomationEvent occurrences.
 */
package com.obnedor.automation;

import java.util.EventListener;

public interface SolarAutomationListener extends EventListener {
    public void automationEventOccured(SolarAutomationEvent event);
}
