/*
 * Polls the UI until the condition named by the cause string holds, then returns what it found: a
 * dialog's content pane, a popup's menu table, an opened window's pane, or null. runAction
 * rechecks the chosen condition on each pass. It reads the open-window list from
 * EclipseWindowController, the keyboard focus owner or the context's content pane, and pauses
 * through context.suspendAction between passes. One five-minute deadline covers the whole wait,
 * after which IllegalStateException is thrown; SLEEP instead sleeps once and leaves the loop.
 * DIALOG, POPUP and OPEN_WINDOW match against the id, so setId must be called before runAction.
 */
package com.obnedor.automation;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputFieldEditor;
import com.obnedor.inputs.InputFieldPopup;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableFocusState;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class Wait implements Actionable {

    /**
     * Cause values; runAction compares them with equals, so any string with the same text selects
     * the same branch.
     */
    public static final String BUSY = new String("Busy");
    public static final String DIALOG = new String("Dialog Opened");
    public static final String FRAME = new String("Frame Opened");
    public static final String POPUP = new String("popup Opened");
    public static final String SLEEP = new String("Sleep");
    public static final String CLOSE_WINDOW = new String("Close Window");
    public static final String OPEN_WINDOW = new String("Open Window");
    public static final String FRAME_HAS_FOCUS = new String("Frame Has Focus");

    private String cause;
    /**
     * Sleep length used by SLEEP only; it starts at zero, so an unset SLEEP wait passes zero to
     * Thread.sleep.
     */
    private int milliseconds;
    /**
     * Match key: a content pane class name or the current screen ID for DIALOG, a help ID for
     * POPUP, and a screen ID for OPEN_WINDOW.
     */
    private String id;
    /**
     * Gates dLog output; starts false and can be changed only through the package-private
     * setDebug.
     */
    private boolean debug;

    public Wait(String cause) {
        this.cause = cause;
        debug = false;
    }

    public int getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(int milliseconds) {
        this.milliseconds = milliseconds;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public Object runAction(AutomationContext context) throws SolarRobotException {
        Object returnValue = null;
        // Copied once, so calling setCause during a wait does not change the branch already taken.
        String cause = getCause();
        // The deadline is fixed five minutes after the call starts, and the while condition
        // compares it with a fresh clock reading after every pass.
        Calendar timeout = Calendar.getInstance();
        timeout.add(Calendar.MINUTE, 5);
        do {
            // Sleeps once and leaves the loop; a sleep longer than five minutes still reaches the
            // timeout check below and throws.
            if (cause.equals(SLEEP)) {
                dLog("(((Sleeping)))");
                try {
                    Thread.sleep(getMilliseconds());
                } catch (Exception e) {
                }
                break;
            } else if (cause.equals(DIALOG)) {
                // The content pane already shows the awaited screen, so the wait ends with a null
                // result and no dialog lookup.
                if (getId().equals(context.getContent().getScreenID())) {
                    break;
                } else {
                    dLog("((((Dialog Waiting))))");
                    if (isDialogUp(getId(), context.getContent())) {
                        returnValue = getDialog(getId(), context.getContent());
                        break;
                    }
                    // Dialog, frame, window and focus waits poll once a second; popups poll every
                    // 100 ms and window closing every 250 ms.
                    context.suspendAction(1000);
                }
            } else if (cause.equals(POPUP)) {
                // findPopup runs again on the next line; if the popup closed in between, the wait
                // still ends and returns null.
                if (isPopupVisible(getId(), context)) {
                    InputFieldPopup popup = findPopup(getId(), context);
                    if (popup != null) {
                        returnValue = popup.getMenuTable();
                    }
                    break;
                } else {
                    dLog("((((Popup Waiting)))");
                    context.suspendAction(100);
                }
            } else if (cause.equals(FRAME)) {
                if (isFrameUp(context)) {
                    break;
                } else {
                    dLog("(((Frame Waiting)))");
                    context.suspendAction(1000);
                }
            } else if (cause.equals(CLOSE_WINDOW)) {
                // Done once the content pane has no parent frame or that frame is hidden; nothing
                // is returned.
                EclipseFrame frame = context.getContent().getParentFrame();
                if (frame == null || !frame.isVisible()) {
                    break;
                }
                context.suspendAction(250);
            } else if (cause.equals(OPEN_WINDOW)) {
                if (getFrame(id, context.getContent()) != null) {
                    returnValue = getFrame(id, context.getContent());
                    break;
                } else {
                    dLog("(((Waiting for Window to be opened)))");
                    context.suspendAction(1000);
                }
            } else if (cause.equals(FRAME_HAS_FOCUS)) {
                if (isFrameFocused(context)) {
                    break;
                } else {
                    dLog("(((Waiting for Frame Focus");
                    context.suspendAction(1000);
                }
            }
        } while (timeout.after(Calendar.getInstance()));

        // Reached after a break or when the deadline has passed, and only the latter throws.
        // Example: with the deadline at T+5 min, a pass ending at T+5 min 1 s fails the while
        // test, and this check then throws.
        if (timeout.before(Calendar.getInstance())) {
            throw new IllegalStateException("Can't wait for ever. id=" + id + " cause=" + cause);
        }
        return returnValue;
    }

    private void dLog(String s) {
        if (debug)
            System.out.println(s);
    }

    private boolean isPopupVisible(String id, AutomationContext context) {
        return findPopup(id, context) != null;
    }

    public String toString() {
        return "Wait:-> " + cause;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Takes the keyboard focus owner and gives up unless it is an EComponent of the context's
     * content pane. It returns the focused input field's popup only when the field's key equals id
     * and the popup is visible.
     */
    private InputFieldPopup findPopup(String id, AutomationContext context) {

        Component fromComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (!(fromComp instanceof EComponent) || ((EComponent) fromComp).getContentPane() != context.getContent()) {
            return null;
        }

        if (fromComp != null && fromComp instanceof InputFieldEditor) {
            // Inside a table, the key is the table's help ID followed by the selected column's
            // effective help ID; table "Orders" with column "Qty" gives "OrdersQty".
            Component comp = SwingUtilities.getAncestorOfClass(EclipseTable.class, fromComp);
            if (comp != null && comp instanceof EclipseTable) {
                EclipseTable table = (EclipseTable) comp;
                int selCol = table.getSelectedColumn();
                // Rejects column 0, the no-selection value -1, and any index past the last column.
                if (selCol > 0 && selCol < table.getColumnCount()) {
                    String helpID = table.getHelpID();
                    EclipseTableColumn column = (EclipseTableColumn) table.getColumnModel().getColumn(selCol);

                    helpID = helpID + column.getHelpIDEffective();
                    InputField field = ((InputFieldEditor) fromComp).getInputField();
                    if (helpID.equals(id)) {
                        if (field.isPopupVisible()) {
                            return field.getPopupMenu();
                        }
                    }
                }
            } else {
                // An editor outside a table is matched by the field's own help ID alone.
                InputField field = ((InputFieldEditor) fromComp).getInputField();
                if (field.getHelpID().equals(id)) {
                    if (field.isPopupVisible()) {
                        return field.getPopupMenu();
                    }
                }
            }
        }
        return null;
    }

    private boolean isDialogUp(String dialogID, ContentPane parent) {
        return getDialog(dialogID, parent) != null;
    }

    /**
     * Matches by content pane class name, then accepts the window if the pane's parent or
     * grandparent is the given pane. Throws NullPointerException if a matching window was opened
     * without a parent pane.
     */
    protected ContentPane getDialog(String dialogID, ContentPane parent) {
        EclipseFrame[] fs = EclipseWindowController.getInstance().getOpenWindows();
        for (int i = 0; i < fs.length; i++) {
            String name = fs[i].getContentPane().getClass().getName();
            if (name.equals(dialogID)) {
                // The parent pane of the window's own content pane, reached through that pane's
                // parent frame.
                ContentPane parentFrame = fs[i].getContentPane().getParentFrame().getParent();

                if(parentFrame.equals(parent)){
                    return fs[i].getContentPane();
                }
                // A parent pane with no frame of its own skips this window and moves on to the
                // next one.
                EclipseFrame grandFrame = parentFrame.getParentFrame();
                if (grandFrame == null)
                    continue;
                ContentPane grandParent =grandFrame.getParent();
                if(grandParent != null && grandParent.equals(parent))
                    return fs[i].getContentPane();
            }
        }
        return null;

    }

    /**
     * True when the content pane, or any descendant searched by doesComponentHaveFocus, holds
     * focus.
     */
    private boolean isFrameFocused(AutomationContext context) {
        ContentPane pane = context.getContent();
        if (pane.isFocusOwner())
            return true;

        return doesComponentHaveFocus(pane);
    }

    /**
     * Depth-first search: an EclipseTable child is judged by its TableFocusState and is not
     * searched further, while other JComponent children are recursed into. Non-Swing children are
     * only checked directly.
     */
    private boolean doesComponentHaveFocus(JComponent comp) {
        if (comp.isFocusOwner()) {
            return true;
        } else {
            for (int ct = 0; ct < comp.getComponentCount(); ct++) {
                Component child = comp.getComponent(ct);
                if (child.isFocusOwner()) {
                    return true;
                }
                if (child instanceof EclipseTable) {
                    TableFocusState state = ((EclipseTable) child).getFocusState();
                    if (state != null && state.isFocused()) {
                        return true;
                    }
                }

                // Recurse into nested container components
                else if (child instanceof JComponent) {
                    if (doesComponentHaveFocus((JComponent) child)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True when any open window's content pane equals the context's pane; equals is used rather
     * than identity.
     */
    private boolean isFrameUp(AutomationContext context) {
        EclipseFrame[] fs = EclipseWindowController.getInstance().getOpenWindows();

        for (int i = 0; i < fs.length; i++) {
            if (fs[i].getContentPane().equals(context.getContent())){
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first open window, in controller order, whose pane's screen ID equals id and
     * whose parent is the same object as parent. Windows with no parent are skipped.
     */
    private ContentPane getFrame(String id, ContentPane parent) {
        EclipseFrame[] fs = EclipseWindowController.getInstance().getOpenWindows();
        for (int i = 0; i < fs.length; i++) {
            if (fs[i].getContentPane().getScreenID().equals(id))
                if (fs[i].getParent() != null) {
                    if (fs[i].getParent() == parent) {
                        return fs[i].getContentPane();
                    }
                }
        }
        return null;
    }

    void setDebug(boolean debug) {
        this.debug = debug;
    }
}
