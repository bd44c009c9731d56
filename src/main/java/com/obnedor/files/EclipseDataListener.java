package com.obnedor.files;

import java.util.EventListener;

/**
 * The listener interface for receiving EclipseData events.
 * The class that is interested in processing a EclipseData
 * event implements this interface, and the object created
 * with that class is registered with a component using the
 * component's addEclipseDataListener method. When
 * the EclipseData event occurs, that object's appropriate
 * method is invoked.
 * 
 * @see EclipseDataEvent
 */
public interface EclipseDataListener extends EventListener {
    /**
     * Data changed.
     * 
     * @param evt the evt
     */
    void dataChanged(EclipseDataEvent evt);
}
