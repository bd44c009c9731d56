/*
 * Catches a key combination meant to reach the task manager. Shift plus the platform shortcut key
 * plus Backspace either focuses the task manager if it is already showing or opens it through the
 * window controller with no parent. The event is consumed only when that combination matched. One
 * shared handler is created lazily by keyListener, and the static check can also be called
 * directly from other key handling.
 */
package com.obnedor.fx;

import com.obnedor.EclipseWindowController;
import com.obnedor.SolarTaskManager;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class EclipseMainWindowBusyKeyManager implements EventHandler<KeyEvent> {
    //--- Class Members --------------------------------------------------------
    private static EclipseMainWindowBusyKeyManager instance;
    
    //--- Constructors ---------------------------------------------------------
    private EclipseMainWindowBusyKeyManager() {
        
    }
    
    //--- Event Handlers and Listeners -----------------------------------------
    @Override
    public void handle(KeyEvent event) {
        // Consuming only on a match lets every other key reach its normal handlers.
        if(handleBusyKeyCheck(event)) {
            event.consume();
        }
    }
    //--- Instance Methods -----------------------------------------------------
    public static boolean handleBusyKeyCheck(KeyEvent event) {
        boolean retVal = false;
        
        KeyCode key = event.getCode();
        boolean shiftDown = event.isShiftDown();
        // In JavaFX the shortcut key is Ctrl on most platforms and Meta on macOS.
        boolean ctrlDown = event.isShortcutDown();
        
        if(shiftDown && ctrlDown && key == KeyCode.BACK_SPACE) {
            //Fetch our task manager. If our Task Manager is showing, give it focus.
            SolarTaskManager taskManager = SolarTaskManager.getInstance();
            if(taskManager.isShowing()) {
                taskManager.requestFocus();
            }
            else {
                EclipseWindowController.createWindow(null, taskManager);
            }
            
            // A true result tells handle to consume the event.
            retVal = true;
        }
        
        return retVal;
    }
    public static EclipseMainWindowBusyKeyManager keyListener() {
        // Built on the first call and returned unchanged on later calls.
        if(instance == null) {
            instance = new EclipseMainWindowBusyKeyManager();
        }
        return instance;
    }
}
