package com.obnedor.orderentry.coe;

/**
 * Notified when the COE session ID changes.
 */
public interface COESessionIDChangeListener {
    
    /**
     * Receives the new session ID each time it changes.
     */
    public void updateCOESessionID(String sessionID);
    
}
