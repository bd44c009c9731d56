/*
 * Single-callback listener; extending EventListener lets instances be kept in a Swing
 * EventListenerList.
 */
package com.obnedor;

import java.util.EventListener;

public interface EPhantomProgressListener extends EventListener
/***** EPhantomProgressListener INTERFACE *****/
{
	public void progressUpdated(EPhantomProgressEvent phantomProgEvt);
} // EPhantomProgressListener INTERFACE
