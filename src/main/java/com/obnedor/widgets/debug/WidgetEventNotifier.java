/*
 * Single notifier, created on the first call to instance(), that passes widget update messages to
 * registered listeners. Each fireEvent wraps the component and text in a WidgetUpdateEvent and
 * calls every listener in turn on the caller's thread.
 */
package com.obnedor.widgets.debug;

import com.obnedor.widgets.WidgetComponent;
import com.obnedor.widgets.fx.WidgetComponentFX;

import javax.swing.event.EventListenerList;

public class WidgetEventNotifier {
	private EventListenerList eventList;
	private static WidgetEventNotifier instance;

	private WidgetEventNotifier() {
		eventList = new EventListenerList();
	}

	public synchronized void addWidgetListener(WidgetUpdateListener listener) {
		eventList.add(WidgetUpdateListener.class, listener);
	}

	public synchronized void removeWidgetListener(WidgetUpdateListener listener) {
		eventList.remove(WidgetUpdateListener.class, listener);
	}

	public void fireEvent(WidgetComponent c, String text) {
		WidgetUpdateEvent e = new WidgetUpdateEvent(c, text);
		// getListeners returns an array, so listeners added or removed during dispatch do not
		// change this loop.
		for (WidgetUpdateListener l : eventList.getListeners(WidgetUpdateListener.class))
			l.widgetUpdated(e);
	}
	public void fireEvent(WidgetComponentFX c, String text) {
		WidgetUpdateEvent e = new WidgetUpdateEvent(c, text);
		for (WidgetUpdateListener l : eventList.getListeners(WidgetUpdateListener.class))
			l.widgetUpdated(e);
	}
		
	public static WidgetEventNotifier instance() {
		if (instance == null) {
			instance = new WidgetEventNotifier();
		}
		return instance;
	}
}
