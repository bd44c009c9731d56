/*
 * Wraps one prebuilt JavaFX Task as a Service and maps its end states onto an
 * EclipseThreadServiceResult, reporting cancellation as failure. createTask hands back the same
 * Task on every call, and a JavaFX Task runs only once.
 */
package com.obnedor.threading;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;

public class EclipseThreadService extends Service<Void> {
	
	private Task<Void> task;
	
	public EclipseThreadService(Task<Void> task) {
		this.task = task;
	}
	
	public void setResultListener(final EclipseThreadServiceResult resultListener) {
		if (resultListener != null) {
			setOnSucceeded(new EventHandler<WorkerStateEvent>() {
				public void handle(WorkerStateEvent evt) {
					resultListener.serviceRanSuccessfully();
				}
			});
			setOnFailed(new EventHandler<WorkerStateEvent>() {
				public void handle(WorkerStateEvent evt) {
					resultListener.serviceFailed();
				}
			});
			setOnCancelled(new EventHandler<WorkerStateEvent>() {
				public void handle(WorkerStateEvent evt) {
					resultListener.serviceFailed();
				}
			});
		} else {
			// A null listener clears all three handlers.
			setOnSucceeded(null);
			setOnFailed(null);
			setOnCancelled(null);
		}
	}

	protected Task<Void> createTask() {
		return task;
	}

}
