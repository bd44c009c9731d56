package com.obnedor.fx;

import com.obnedor.ContentPane;

import javafx.stage.Stage;

/**
 * This class stores the details on a window that caused the main window of an
 * application to be queued into a busy state.
 *
 */
public class EclipseMainWindowBusyDetail {
    //--- Instance Members -----------------------------------------------------
    private Object busyWindow;
    
    //--- Constructors ---------------------------------------------------------
    public EclipseMainWindowBusyDetail(Object window) {
        // The window may be a ContentPane, a ContentPaneFX or a Stage. Other types still work, but
        // they report no title.
        this.busyWindow = window;
        this.startTime = System.currentTimeMillis();//Record the time this window queued a busy cursor.
    }
    
    //--- Getters and setters --------------------------------------------------
    public Object getBusyWindow() {
        return this.busyWindow;
    }
    
    public String getWindowTitle() {
        String retVal = "No Title Found!";
        
        if(busyWindow instanceof ContentPane) {
            retVal = "ContentPane Title: " + 
                     ((ContentPane)busyWindow).getTitle();
        }
        else if(busyWindow instanceof ContentPaneFX) {
            retVal = "ContentPaneFX Title: " + 
                     ((ContentPaneFX)busyWindow).getTitle();
        }
        else if(busyWindow instanceof Stage) {
            retVal = "Stage Title: " + ((Stage)busyWindow).getTitle();
        }
        
        return retVal;
    }
    
    public long getStartTime() {
        return this.startTime;
    }
    
    /**
     * Wall-clock milliseconds since the window queued the busy state, so changes to the system
     * clock shift the result.
     */
    public long getBusyTime() {
        return System.currentTimeMillis() - this.startTime;
    }
    
    private long startTime = 0;
}
