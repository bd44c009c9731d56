package com.obnedor;

/**
 * Marker for frame listeners that are always called at once on the thread that fires the
 * event, never through the pane's task manager (see EventDispatchDelegate.fireEclipseFrameEvent).
 */
public interface EclipseFrameNonblockingListener extends EclipseFrameListener
{
}
