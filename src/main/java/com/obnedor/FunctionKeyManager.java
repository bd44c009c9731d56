/*
 * Maps function-key presses to actions for the current screen. evaluateShiftKeys wraps each press
 * in a task and queues it on the pane's task manager, or on the application thread pool when there
 * is no pane. The task takes the class lock, stores the key code, the pane and a parsed copy of
 * the pane's active IDs in static fields, then calls performKeyAction. performKeyAction switches
 * on the stored code to open report, queue, imaging, tracker or log windows. The helper methods
 * read those same statics, so they hold consistent values only when reached from a queued task.
 */
package com.obnedor;

import com.obnedor.abc.ABCLogEntry;
import com.obnedor.abc.ABCLogViewDownload;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.calltracking.CallTrackingQueue;
import com.obnedor.calltracking.CallTrackingStopWatch;
import com.obnedor.files.Ledger;
import com.obnedor.files.TrackingLog;
import com.obnedor.imaging.Imaging;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.orderentry.OEClipboardCopyPrompt;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.reports.ReportQueue;
import com.obnedor.reports.ReportViewer;
import com.obnedor.reports.eom.VendorScoreCardEntry;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.uet.UETLogEntry;
import com.obnedor.uet.UETLogViewing;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.util.Hashtable;

/**
 * Class: com.obnedor.FunctionKeyManager
 * <p/>
 * This class handles all function key manager stuff.
 */
public class FunctionKeyManager {

    /**
     * Set by each queued task while it holds the class lock, so a later key press cannot replace
     * the key code and pane while an earlier task's action runs.
     */
    protected static int keycode;
    /**
     * Active IDs of the pane as returned by ActiveIDList.parseToArray, or an empty array when
     * there is no pane or it has no active ID list; enterTracker passes this to the tracker
     * subroutine and scans it for ORDER_ID.
     */
    protected static EDynArray activeIDs;
    /**
     * Pane the current key press came from, or null; windows and dialogs opened by the helpers are
     * parented to it.
     */
    protected static ContentPane content_pane;

    /**
     * Key codes compared against keycode in performKeyAction; they run from 112 to 123, the same
     * values as KeyEvent.VK_F1 through VK_F12.
     */
    protected final static int F1 = 112;
    protected final static int F2 = 113;
    protected final static int F3 = 114;
    protected final static int F4 = 115;
    protected final static int F5 = 116;
    protected final static int F6 = 117;
    protected final static int F7 = 118;
    protected final static int F8 = 119;
    protected final static int F9 = 120;
    protected final static int F10 = 121;
    protected final static int F11 = 122;
    protected final static int F12 = 123;

    /**
     * Evalutes the shift keys given by the user
     *
     * @param KeyCode The key that was shift-clicked
     */

    public static void evaluateShiftKeys(int KeyCode) {
        evaluateShiftKeys(KeyCode, null);
    }

    /**
     * Evalutes the shift keys given by the user
     *
     * @param KeyCode      The key that was shift-clicked
     * @param Content_pane The Content Pane
     */

    public static void evaluateShiftKeys(int KeyCode, ContentPane Content_pane) {
        // Copied into statics by the queued task so it and the helpers it calls read them without
        // parameters.
        final ContentPane pane = Content_pane;
        final int code = KeyCode;

        Runnable r = new Runnable() {
            public void run() {
                // Locking on the class serializes tasks from every pane and from the thread pool,
                // since all of them write the same static fields before acting.
                synchronized (FunctionKeyManager.class) {
                    content_pane = pane;
                    keycode = code;
                    // Reset on every press so an earlier pane's IDs never carry over; it stays
                    // empty when the pane or its ID list is null.
                    activeIDs = new EDynArray();
                    if (content_pane != null) {
                        ActiveIDList active_table = content_pane.getActiveIDs();
                        if (active_table != null) activeIDs = active_table.parseToArray();
                    }
                    performKeyAction();
                }
            }
        };

        // Without a pane the task goes to the shared thread pool; otherwise it runs through the
        // pane's own task manager.
        if (pane == null) ApplicationThreadPool.submit(r);
        else pane.getTaskManager().submitTask(r);

    }

    /**
     * Takes key code and performs the action based on that key
     */

    protected static void performKeyAction() {
        // Codes without a case fall to default and do nothing.
        switch (keycode) {
            // Viewing Images
            case F8:
                // Image viewing needs a pane, so F8 is ignored without one, while F7 and F12 hand
                // a possibly null pane straight to Imaging.
                if (content_pane != null)
                    Imaging.viewImages(content_pane, 1);
                break;

            // Index Images
            case F7:
                Imaging.indexImages(content_pane);
                break;

            // Enter UET / ABC Log
            case F6:
                enterUETABCLog();
                break;

            // View UET / ABC Log
            case F5:
                viewUETABCLog();
                break;

            // Enter Tracker
            case F4:
                enterTracker();
                break;

            // Tracker Stopwatch
            case F10:
                checkTrackerStopWatch();
                break;

            // View Last Report
            case F1:
                // Reads field 1 of the MISC.DATA record keyed by LAST.DOC.ID: plus the user ID,
                // e.g. user 42 gives LAST.DOC.ID:42; a null result shows an error instead of a
                // viewer.
                EDynArray doc_id = Tools.readRecord("MISC.DATA", "LAST.DOC.ID:" + EclipseSession.getUserID(), 1);
                if (doc_id != null) {
                    ReportViewer rv = new ReportViewer(doc_id.toString());
                    EclipseWindowController.createWindow(content_pane, rv);
                } else {
                    EclipseOptionPane.showErrorMessage("FKM1", null, "Report not found");
                }
                break;

            // View Report Queue
            case F2:
                ReportQueue rq = new ReportQueue();
                EclipseWindowController.createWindow(content_pane, rq);
                break;

            // View Call Queue
            case F3:
                // The call queue is opened for the current session user.
                CallTrackingQueue ctq = new CallTrackingQueue(EclipseSession.getUserID());
                EclipseWindowController.createWindow(content_pane, ctq);
                break;

            // Edit Images + Print Barcodes
            case F12:
                editImages();
                break;

            // Display class name
            case F11:
                displayClassName(content_pane);
                break;

            default:
                break;
        }
    }

    /**
     * Show the class name of the current content pane
     */

    protected static void displayClassName(ContentPane pane) {
        if (pane != null) {
            // Shows the fully qualified runtime class of the pane, which identifies the concrete
            // screen; nothing is shown when there is no pane.
            EclipseOptionPane.showMessageDialog("FKM2", pane, pane.getClass().getName(), "Class Name", EclipseOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Show the stop watch if a tracker ID exits
     */

    protected static void checkTrackerStopWatch() {
        String tracker_id = "";
        if (content_pane != null) {
            Hashtable ids = content_pane.getActiveIDs();
            if (ids != null) {
                Object t_id = ids.get("TRACKER_ID") + "";
                if (t_id != null) {
                    tracker_id = t_id.toString();
                    // Keeps only the part before the first dot, e.g. 1234.2 becomes 1234; a dot at
                    // index 0 leaves the value unchanged.
                    if (tracker_id.indexOf(".") > 0) tracker_id = Tools.field(tracker_id, ".", 1);
                }
            }
        }
        // The stopwatch opens even when no tracker ID was found, receiving an empty string.
        EclipseWindowController.createWindow(content_pane, new CallTrackingStopWatch(tracker_id));
    }

    /**
     * Start image editing window
     */

    protected static void editImages() {
        Imaging.editImagesPrintBarcodes(content_pane);
    }

    /**
     * Brings up the tracker menu
     */

    protected static void enterTracker() {
        ContentPane trkr_window = null;
        EDynArray sel_ids = new EDynArray();
        EDynArray sel_disps = new EDynArray();
        EDynArray addl_type_info = new EDynArray();
        // The subroutine is only called when there are active IDs to pass; with none, the default
        // menu below is used.
        int count = activeIDs.dcount();

        if (count > 0) {
            try {
                // Argument 0 carries the active IDs in; arguments 1 to 3 return extra tracker
                // info, menu display texts and menu IDs. A failure is logged and leaves the arrays
                // empty, which leads to the default menu.
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.FKEYS.TRKR.SELECT", 4);
                subr.setArg(0, activeIDs);
                subr.call();
                addl_type_info.setValue(subr.getArg(1));
                sel_disps.setValue(subr.getArg(2));
                sel_ids.setValue(subr.getArg(3));
            } catch (Exception e) {
                LOGGER.error("Subroutine call to JAVA.FKEYS.TRKR.SELECT failed.", e);
            }
        }

        // Falls back to a fixed three-entry menu whose IDs are the single letters U, C and V.
        if (sel_ids.equals("")) {
            sel_disps.setValue("User\u00fdCustomer\u00fdVendor");
            sel_ids.setValue("U\u00fdC\u00fdV");
        }

        MenuTableDialog mtd = new MenuTableDialog(content_pane, "Enter Tracker For", new EDynArray(""),
                sel_disps, sel_ids);
        mtd.setTableSize(250, 100);
        mtd.showDialog();
        // An empty selected ID means nothing was chosen, and no tracker window opens.
        String type = mtd.getSelectedID();

        if (!type.equals("")) {
            String entity_id;
            boolean isUser = false;

            // One-character IDs prompt for an entity: C validates a customer, V a vendor, and any
            // other letter, including U, a user. An empty entry cancels.
            if (type.length() == 1) {
                String title;
                Validation validation;
                if (type.equals("C")) {
                    title = "Select Customer to Create Tracker For:";
                    validation = new CustomerValidation();
                } else if (type.equals("V")) {
                    title = "Select Vendor to Create Tracker For:";
                    validation = new VendorValidation();
                } else {
                    title = "Select User to Create Tracker For:";
                    validation = new Validation("S:VERF.USER.ID,*JOBQ*", "MCU");
                    isUser = true;
                }

                InputField input = new InputField("", validation, -1, false);
                input.setPreferredWidth(20);

                EDynArray array = EclipseOptionPane.showInputDialog("FKM3", content_pane, title, input);
                entity_id = array.get(1).toString();
                if (entity_id.equals("")) return;
            } else {
                // CLIP opens a clipboard-copy prompt seeded with a mode letter from the first
                // ORDER_ID among the active IDs, or an empty mode when there is none.
                if (type.equals("CLIP")) {
                    int idsCount = Tools.dcount(activeIDs, '\u00fe');
                    String initialMode = "";
                    for (int i = 1; i <= idsCount; i++) {
                        // Each active ID entry holds its name in part 1 and its value in part 2.
                        if (activeIDs.get(i, 1).equals("ORDER_ID")) {
                            String oid = Tools.uniString(activeIDs.get(i, 2));
                            // For REF order IDs the mode is the character at index 4, e.g.
                            // REF-P100 gives P; otherwise it is the first character, e.g. S100
                            // gives S.
                            if (oid.startsWith("REF"))
                                initialMode = oid.substring(4, 5);
                            else
                                initialMode = oid.substring(0, 1);
                            break;
                        }
                    }
                    OEClipboardCopyPrompt oeCpyPrompt = new OEClipboardCopyPrompt(initialMode, activeIDs);
                    String res = EclipseWindowController.showDialog(content_pane, oeCpyPrompt, true);
                    // Cancelling ends without a tracker; the prompt's result replaces the extra
                    // tracker info, and the type becomes sel_ids.raise(1).get(1).
                    if (res.equals("")) return;
                    addl_type_info = new EDynArray(res);
                    type = sel_ids.raise(1).get(1).toString();
                }

                // IDs containing a tilde carry the entity in their second field, e.g. C~1001 gives
                // 1001; other multi-character IDs are the entity themselves.
                if (type.indexOf('~') >= 0) entity_id = Tools.field(type, "~", 2);
                else entity_id = type;
            }

            // The log is created from the entity and addl_type_info.toString(5); the full extra
            // info then seeds the tracker shown in the entry window.
            TrackingLog tl = TrackingLog.createNew(entity_id, addl_type_info.toString(5));
            tl.setInitialTrackerInfo(addl_type_info);
            trkr_window = new CallTrackingEntry(tl);
        }

        if (trkr_window != null) EclipseWindowController.createWindow(content_pane, trkr_window);
    }

    /**
     * Calls a dialog to select UET / ABC Log
     */

    protected static void viewUETABCLog() {
        // Selections come back as the display texts built by selectUETABC, so these strings must
        // match the ones it builds with the View suffix.
        String selection = selectUETABC(true);

        if (selection.length() > 0) {
            if (selection.equals("UET Log View")) {
                ActiveIDList active_ids = null;
                if (content_pane != null) active_ids = content_pane.getActiveIDs();
                EclipseWindowController.createWindow(content_pane, new UETLogViewing(active_ids));
            } else if (selection.equals("ABC Log View")) {
                EclipseWindowController.createWindow(content_pane, new ABCLogViewDownload());
            }
        }
    }

    /**
     * Calls a dialog to select UET / ABC Log
     */

    protected static void enterUETABCLog() {
        // Active IDs are looked up once here and shared by whichever entry window is chosen.
        String selection = selectUETABC(false);
        ActiveIDList active_ids = null;
        if (content_pane != null) active_ids = content_pane.getActiveIDs();

        if (selection.length() > 0) {
            if (selection.equals("UET Log Entry")) {
                EclipseWindowController.createWindow(content_pane, new UETLogEntry(active_ids));
            } else if (selection.equals("ABC Log Entry")) {
                ABCLogEntry abcLogEntry = new ABCLogEntry();
                // Only the IDs present among the pane's active IDs are passed on.
                if (active_ids != null) {
                    if (active_ids.get("ENTITY_ID") != null) abcLogEntry.setEntityID(active_ids.get("ENTITY_ID").toString());
                    if (active_ids.get("ORDER_ID") != null) abcLogEntry.setOrderID(active_ids.get("ORDER_ID").toString());
                    if (active_ids.get("STOCK_BR_ID") != null) abcLogEntry.setBranchID(active_ids.get("STOCK_BR_ID").toString());
                }
                EclipseWindowController.createWindow(content_pane, abcLogEntry);
            } else if (selection.equals("Vendor Scorecard Shipping Inaccuracy Entry")) {
                // The cast relies on selectUETABC listing this choice only when isVSCEnabled found
                // an OrderEntry pane.
                Ledger ledger = ((OrderEntry) content_pane).getLedger();
                EclipseWindowController.createWindow(content_pane, new VendorScoreCardEntry(active_ids, ledger));
            }
        }
    }

    /**
     * Calls a dialog to select UET / ABC Log
     */

    protected static String selectUETABC(boolean viewing) {
        boolean uetEnabled = true;
        // UET is always offered, ABC follows Common field 30, and the vendor scorecard is
        // considered only for entry.
        boolean abcEnabled = Tools.uniBoolean(Common.getField(30));
        boolean vscEnabled = false;
        if (false == viewing) {
            vscEnabled = isVSCEnabled();
        }
        // ABC is forced on when neither it nor the scorecard is enabled. E.g. viewing with field
        // 30 false lists UET Log View and ABC Log View, while entry from a purchase OrderEntry
        // with field 30 false lists UET Log Entry and the scorecard entry, without ABC.
        if (false == (abcEnabled || vscEnabled)) {
            abcEnabled = true;
        }
        EDynArray sel_disps = new EDynArray();

        // j numbers the entries in the order they are added, so skipped options leave no gaps.
        int j = 1;
        String suffix = viewing ? "View" : "Entry";
        if (uetEnabled) sel_disps.set(1, j++, "UET Log " + suffix);
        if (abcEnabled) {
            sel_disps.set(1, j++, "ABC Log " + suffix);
        }
        if (vscEnabled) {
            sel_disps.set(1, j++, "Vendor Scorecard Shipping Inaccuracy " + suffix);
        }

        if (sel_disps.dcount(1) == 1) {
            sel_disps.toString();
            return sel_disps.toString();
        }

        // The display texts double as the menu IDs, so getSelectedID returns the chosen text, or
        // empty when nothing was chosen.
        MenuTableDialog mtd = new MenuTableDialog(content_pane, "UET / ABC Selections", new EDynArray(""),
                sel_disps, sel_disps);
        mtd.setTableSize(250, 50);
        mtd.showDialog();
        return mtd.getSelectedID();
    }

    /**
     * True only for an OrderEntry pane whose ledger is direct sales or whose initial mode is P.
     */
    private static boolean isVSCEnabled() {
        if (content_pane instanceof OrderEntry) {
            boolean isDS = ((OrderEntry) content_pane).getLedger().isDirectSales();
            boolean isPurchase = ((OrderEntry) content_pane).getInitialMode().equals("P");
            if (isDS || isPurchase)
                return true;
        }
        return false;
    }

    // Initialize the logging framework
    private static final Logger LOGGER = Logger.getLogger(FunctionKeyManager.class);

}
