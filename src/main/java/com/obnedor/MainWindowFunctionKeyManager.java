/*
 * Routes key presses from the main window to application actions. handleMainWindowKeyPressEvent
 * drops events that are already consumed, and it swallows everything while the window is busy or
 * disabled. It then tests shift-shortcut and alt-shortcut letter combinations, then ctrl-alt
 * function keys, and last plain or shifted function keys, stopping at the first match. Shifted
 * function keys go to handleShiftKeys, which opens report, tracker, log and help windows. Shift-F4
 * runs enterTracker, which asks for a tracker type, and an entity id when needed, before it opens
 * a tracking entry window.
 */
package com.obnedor;

import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.calltracking.CallTrackingQueue;
import com.obnedor.calltracking.CallTrackingStopWatch;
import com.obnedor.files.TrackingLog;
import com.obnedor.fx.EclipseMainWindowBusyKeyManager;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.help.HelpManager;
import com.obnedor.help.MainWindowHelpEditDialog;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.ReportQueue;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.widgets.fx.SolarWidgetContainerFX;
import com.intuit.dms.framework.logging.Logger;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class MainWindowFunctionKeyManager implements EclipseMainWindowKeyPressListener
{
    protected static final Logger LOGGER = Logger.getLogger(MainWindowFunctionKeyManager.class);

    public MainWindowFunctionKeyManager() {}

    public void handleMainWindowKeyPressEvent(KeyEvent evt)
    {
        if(evt.isConsumed())
            return;

        KeyCode key = evt.getCode();

        boolean shiftDown = evt.isShiftDown();
        // isShortcutDown reports the platform shortcut modifier (Ctrl on Windows and Linux, Meta
        // on macOS), so every "ctrl" combination below follows that key.
        boolean ctrlDown = evt.isShortcutDown();
        boolean altDown = evt.isAltDown();

        // Any event the busy-key check reports true for is consumed and goes no further, and this
        // check runs even before the busy test below.
        if(EclipseMainWindowBusyKeyManager.handleBusyKeyCheck(evt))
        {
            evt.consume();
            return;
        }

        // While the main window is busy or disabled, every remaining shortcut is swallowed, so
        // none of the actions below can start.
        if(EclipseMainWindowFX.getInstance().isBusy() || EclipseMainWindowFX.getInstance().isDisabled())
        {
            evt.consume();
            return;
        }

        // New User is shift-ctrl-N
        if(shiftDown && ctrlDown && key == KeyCode.N)
        {
            EclipseMainWindowFX.getInstance().handleNewUser();
            evt.consume();
            return;
        }

        // Solar Lock is shift-ctrl-L
        if(shiftDown && ctrlDown && key == KeyCode.L)
        {
            EclipseMainWindowFX.getInstance().handleSolarLock();
            evt.consume();
            return;
        }

        // Change User is shift-ctrl-C
        if(shiftDown && ctrlDown && key == KeyCode.C)
        {
            EclipseMainWindowFX.getInstance().handleChangeUser();
            evt.consume();
            return;
        }

        // Start Eterm is shift-ctrl-E
        if(shiftDown && ctrlDown && key == KeyCode.E)
        {
            EclipseMainWindowFX.getInstance().handleStartEterm();
            evt.consume();
            return;
        }

        // Quit is shift-ctrl-Q
        if(shiftDown && ctrlDown && key == KeyCode.Q)
        {
            EclipseMainWindowFX.getInstance().logoff();
            evt.consume();
            return;
        }

        // Navigation Help is shift-ctrl-H
        if(shiftDown && ctrlDown && key == KeyCode.H)
        {
            HelpManager.showMainWindowNavigationHelp();
            evt.consume();
            return;
        }

        // alt-ctrl-S global search
        if(altDown && ctrlDown && key == KeyCode.S)
        {
            // The window is restored if iconified and raised before the search field is focused,
            // so the field is visible when it takes focus.
            EclipseMainWindowFX main_window = EclipseMainWindowFX.getInstance();
            if(main_window.isIconified())
                main_window.setIconified(false);

            main_window.toFront();
            main_window.requestFocus();

            EclipseMainWindowFX.getInstance().focusGlobalSearchField();
            evt.consume();
            return;
        }

        // CTRL-ALT-function key - Solar Quick Sales shortcuts
        if(altDown && ctrlDown && key.isFunctionKey())
        {
            // Only acts when the widget container exists. The key name, such as "F3", picks the
            // widget, and the event is then consumed.
            if(SolarWidgetContainerFX.exists())
            {
                EclipseMainWindowFX main_window = EclipseMainWindowFX.getInstance();
                if(main_window.isIconified())
                    main_window.setIconified(false);

                main_window.toFront();
                main_window.requestFocus();

                SolarWidgetContainerFX.getInstance().activateQuickSalesWidget(key.getName());
                evt.consume();
                return;
            }
        }

        // Handle Shift - function keys
        if(shiftDown)
            handleShiftKeys(key);
        else
        // Handle Unmod - function keys
        {
            // This branch is reached whenever shift is up, whatever the ctrl or alt state. For
            // example, ctrl-F11, or ctrl-alt-F1 with no widget container, still opens the home
            // page help. Other keys are left unconsumed.
            switch(key)
            {
                case F1: case F11:
                    HelpManager.showMainWindowHomePageHelp(); break;
            }
        }
    }

    /**
     * This method never consumes anything, and keys other than F1 to F6, F9 and F10 do nothing. It
     * also runs with ctrl or alt held when no earlier combination matched, so shift-ctrl-F2 still
     * opens the report queue.
     */
    public void handleShiftKeys(KeyCode key)
    {
        switch(key)
        {
            case F1:   // last report
                // The user's last document id is read from MISC.DATA under the key LAST.DOC.ID:
                // followed by the user id. A null result means no record was found, so an error
                // dialog is shown instead of a viewer.
                EDynArray doc_id = Tools.readRecord("MISC.DATA", "LAST.DOC.ID:" + EclipseSession.getUserID(), 1);
                if(doc_id != null)
                    EclipseWindowController.createWindow(null, new ReportViewer(doc_id.toString()));
                else
                    EclipseOptionPaneUI.showErrorDialog("FMK1",null,"Report not found");
                break;
            case F2:   // reports
                EclipseWindowController.createWindow(null, new ReportQueue());
                EclipseMainWindowFX.getInstance().updateHoldIcon();
                break;
            case F3:  // trkr lst
                EclipseWindowController.createWindow(null, new CallTrackingQueue());
                EclipseMainWindowFX.getInstance().updateTrackerIcon();
                break;
            case F4:   // enter trkr/trkr select
                enterTracker();
                break;
            case F5:
                FunctionKeyManager.viewUETABCLog();  break;
            case F6:
                FunctionKeyManager.enterUETABCLog();  break;
            case F9:
                EclipseWindowController.showDialog(null, new MainWindowHelpEditDialog(),true);
                break;
            case F10:
                EclipseWindowController.createWindow(null, new CallTrackingStopWatch()); break;
        }
    }

    /**
     * Shows a menu of tracker types. For a one-character id it then prompts for an entity,
     * validated to match the type, before it creates a new tracking log and opens a
     * CallTrackingEntry for it. An empty selection or an empty entity id returns without opening
     * anything.
     */
    protected static void enterTracker()
    {
        ContentPane trkr_window = null;
        EDynArray sel_ids = new EDynArray();
        EDynArray sel_disps = new EDynArray();

        // Default choices
        if(sel_ids.equals(""))
        {
            sel_disps.setValue("User\u00fdCustomer\u00fdVendor");
            sel_ids.setValue("U\u00fdC\u00fdV");
        }

        MenuTableDialog mtd = new MenuTableDialog(null, "Enter Tracker For", new EDynArray(""), sel_disps, sel_ids);
        mtd.setTableSize(250,100);
        mtd.showDialog();
        String type = mtd.getSelectedID();

        String entity_id = "";

        // An empty id means no choice was made, which leaves trkr_window null so no window opens.
        if(!type.equals(""))
        {
            // Only single-character ids prompt for an entity. A longer id skips the prompt and
            // creates the log with an empty entity id.
            if(type.length() == 1)
            {
                String title;
                Validation validation;
                // C and V get customer and vendor validation, while U and any other single
                // character fall through to the user lookup.
                if(type.equals("C"))
                {
                    title = "Select Customer to Create Tracker For:";
                    validation = new CustomerValidation();
                }
                else if(type.equals("V"))
                {
                    title = "Select Vendor to Create Tracker For:";
                    validation = new VendorValidation();
                }
                else
                {
                    title = "Select User to Create Tracker For:";
                    validation = new Validation("S:VERF.USER.ID,*JOBQ*","MCU");
                }

                InputField input = new InputField("", validation, -1, false);
                input.setPreferredWidth(20);
                EDynArray array = EclipseOptionPane.showInputDialog("FKM3", null, title, input);

                entity_id = array.get(1).toString();

                // An empty entry from the input dialog ends here, before any tracking log is
                // created.
                if(entity_id.equals(""))
                    return;
            }

            TrackingLog tl = TrackingLog.createNew(entity_id, "");
            trkr_window = new CallTrackingEntry(tl);
        }
        

        if(trkr_window != null)
            EclipseWindowController.createWindow(null, trkr_window);
    }

}// end class MainWindowFunctionKeyManager
