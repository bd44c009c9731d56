package com.obnedor;

import java.util.EventListener;

/**
 * An interface for Eclipse input classes that can alert listners of changed data.
 */
public interface ChangeableInput {

    /**
     * Add an input change listener which will receive change events.
     * 
     * @param input the listener to add
     */
    public void addInputChangeListener (EventListener input);
    
}
