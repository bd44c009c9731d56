package com.obnedor.threading;

/**
 * Callback fired after an EclipseThreadRunner's task returns.
 */
public interface EclipseThreadNotifier {
	
	/**
	 * Called once the task run by an EclipseThreadRunner has finished.
	 */
	public void notifyThreadComplete();

}
