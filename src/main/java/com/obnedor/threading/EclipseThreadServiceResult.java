/*
 * Callbacks through which EclipseThreadService reports success or failure.
 */
package com.obnedor.threading;

public interface EclipseThreadServiceResult {

	public void serviceRanSuccessfully();
	
	public void serviceFailed();
	
}
