package com.intuit.dms.client.uif.threading;

/**
 * Shows that a {@link TaskManager} has work queued or running (a content pane marks its frame
 * busy). Called on the Swing event thread.
 */
public interface BusyIndicator {

    void setBusy(boolean busy);
}
