package com.obnedor;

import java.util.EventListener;

/**
 * Listener for the life cycle of an {@link EclipseFrame}: opened, closing, closed,
 * activated, deactivated, iconified and deiconified.
 */
public interface EclipseFrameListener extends EventListener
{
	public void frameOpened(EclipseFrameEvent evt);

	public void frameClosing(EclipseFrameEvent evt);

	public void frameClosed(EclipseFrameEvent evt);

	public void frameActivated(EclipseFrameEvent evt);

	public void frameDeactivated(EclipseFrameEvent evt);

	public void frameIconified(EclipseFrameEvent evt);

	public void frameDeiconified(EclipseFrameEvent evt);
}
