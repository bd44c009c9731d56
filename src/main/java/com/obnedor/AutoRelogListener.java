/*
 * Callback through which AutoRelogManager announces that the user must be logged in again.
 */
package com.obnedor;

import java.util.EventListener;

public interface AutoRelogListener extends EventListener  {
    
    /**
     * The event's type is 1 when order entry requested the relog, 2 when idle time expired.
     */
    public void relogUser(AutoRelogEvent e);

}
