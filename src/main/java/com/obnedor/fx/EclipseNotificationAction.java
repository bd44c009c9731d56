/*
 * JavaFX action handler that ignores events already consumed and otherwise hands the worker given
 * at construction to EclipseThreadHelper.executeFXUI.
 */
package com.obnedor.fx;

import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public class EclipseNotificationAction implements EventHandler<ActionEvent> {

	private EclipseThreadWorker worker;
	
	public EclipseNotificationAction(EclipseThreadWorker worker) {
		this.worker = worker;
	}
	
	@Override
	public void handle(ActionEvent event) {
		// A consumed event means another handler dealt with it, so the worker must not run.
		if(event.isConsumed()) {
			return;
		}
		
		EclipseThreadHelper.executeFXUI(worker);
	}
}
