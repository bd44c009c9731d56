package com.obnedor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

public class AutoRelogManager {

    private static AutoRelogManager instance;

    /**
     * With MAX_VALUE the idle check never expires until setSecondsToRelog is called.
     */
    private int secondsToRelog = Integer.MAX_VALUE;

    private long accessTimeStamp;

    private EventListenerList listenerList = new EventListenerList();

    private Timer timer;

    private AutoRelogManager() { 
        resetAccessTimeStamp();
    }
    
    public static AutoRelogManager getInstance() {
        if (instance == null) {
            instance = new AutoRelogManager();
        }
        return instance;
    }

    /**
     * Gets the current number of seconds to use as idle access time before
     * automatically re-logging in a user.
     *  
     * @return int seconds before re-logging in the user
     */
    public int getSecondsToRelog() {
        return secondsToRelog;
    }

    /**
     * Sets the number of seconds to use as idle access time before
     * automatically re-logging in a user.
     *  
     * @param secondsToRelog the number of seconds 
     */
    public void setSecondsToRelog(int secondsToRelog) {
        this.secondsToRelog = secondsToRelog;

        // if the timer is running - then this is a change
        // to restart the timer and reset the access time
        if (timer != null) {
            // stop the timer and reset the time
            timer.stop();
            timer = null;
            // The access time is reset so that changing the limit never fires immediately on idle
            // time already elapsed.
            resetAccessTimeStamp();            
        }

        // create a new timer and run it
        timer = new Timer(5000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireIdleTimeRelogEvent();    
            }
        });
        
        timer.setRepeats(true);
        timer.start();        
    }
    
    public void stopTimer() {
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
    }
    
    public void restartTimer() {
        if (timer != null) {
            resetAccessTimeStamp();
            // The timer restarts only if it has been created. Before setSecondsToRelog runs this
            // does nothing.
            timer.restart();
        }
    }
    
    public void unInstallTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }
    
    /**
     * Gets the time stamp for the last access in millis.
     * 
     * @return long granularity in milliseconds
     */
    public long getAccessTimeStamp() {
        return accessTimeStamp;
    }

    /**
     * Resets the access time stamp to the current time in millis.
     */
    public void resetAccessTimeStamp() {
        accessTimeStamp = System.currentTimeMillis();
    }

    /**
     * Tests to see if the current time minus the last access time is at least
     * the pre-configured secondsToRelog value.
     * 
     * @return <code>true</code> if the idle time has expired
     */
    public synchronized boolean allowedIdleTimeExpires() {
        long current = System.currentTimeMillis();
        long idleTime = current - accessTimeStamp;
        // Idle time is truncated to whole seconds. For example, 2999 ms counts as 2 seconds.
        int secs = (int) (idleTime / 1000);
        return ( secs >= secondsToRelog);
    }

    public synchronized void addAutoRelogListener(AutoRelogListener listener) {
        listenerList.add(AutoRelogListener.class, listener);
    }

    public synchronized void removeAutoRelogListener(AutoRelogListener listener) {
        listenerList.remove(AutoRelogListener.class, listener);
    }

    public void fireOrderEntryRelogEvent(Object source) {
        // event type 1: order entry relog needed
        AutoRelogEvent e = new AutoRelogEvent(source, 1);
        Object[] listeners = listenerList.getListenerList();

        // The listener list stores class and listener as pairs, so the loop steps by 2 and
        // notifies listeners in reverse order of registration.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AutoRelogListener.class) {
                ((AutoRelogListener) listeners[i + 1]).relogUser(e);
            }
        }
    }

    private void fireIdleTimeRelogEvent() {
        if (allowedIdleTimeExpires()) {
            // event type 2: idle time relog needed
            AutoRelogEvent e = new AutoRelogEvent(this, 2);
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == AutoRelogListener.class) {
                    ((AutoRelogListener) listeners[i + 1]).relogUser(e);
                }
            }
        }
    }

}
