/*
 * Adapts a void execute() body to a JavaFX Task whose call returns null.
 */
package com.obnedor.threading;

import javafx.concurrent.Task;

public abstract class EclipseThreadTask extends Task<Void> {
	
	public abstract void execute() throws Exception;

	@Override
	protected final Void call() throws Exception {
		execute();
		return null;
	}

}
