/*
 * Callback interface through which WidgetEventNotifier delivers each widget update event.
 */
package com.obnedor.widgets.debug;

import java.util.EventListener;

public interface WidgetUpdateListener extends EventListener {
	public void widgetUpdated(WidgetUpdateEvent e);
}
