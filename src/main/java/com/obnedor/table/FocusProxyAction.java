package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EFocusHandler;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A FocusProxyAction is a proxy that wraps around another action. Its purpose is to simplfy the process of moving the
 * focus from the editing component of an EclipseTable's cell to another component of the Table, and then actually run
 * the action. If the cell editor is not dirty, it immediately runs the action. Otherwise, it causes the editor to
 * attempt to release focus to a component, and that component will run the action upon a successful transfer of focus.
 */
public class FocusProxyAction extends AbstractAction implements Runnable {
    /**
     * Constructs a new FocusProxyAction object.
     *
     * @param tableUI
     *        The EclipseTableUI instance to which the editor with the focus resides.
     * @param real_action
     *        The target action that this action will proxy for.
     */
    public FocusProxyAction(EclipseTableUI tableUI, Action real_action) {
        // The proxy takes the target action's name, so it appears the same in menus and key maps.
        super((String) real_action.getValue(NAME));
        parentPane = tableUI.getContentPane();
        this.tableUI = tableUI;
        action = real_action;
    }

    /**
     * Constructs a new FocusProxyAction instance.
     *
     * @param tableUI
     *        The EclipseTableUI instance to which the editor with the focus resides.
     * @param real_action
     *        The target action that this action will proxy for.
     * @param activation_event
     *        The ActionEvent to use to activate the given action.
     */
    public FocusProxyAction(EclipseTableUI tableUI, Action real_action, ActionEvent activation_event) {
        super((String) real_action.getValue(NAME));
        parentPane = tableUI.getContentPane();
        this.tableUI = tableUI;
        action = real_action;
        this.activation_event = activation_event;
    }

    /**
     * Attempts to run the given action. If the editor is not dirty, this happens immediately.
     *
     * @param e
     *        The ActionEvent to use to start this action.
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Run on ContentPane Task Manager
        if (parentPane != null) {
            // When the table has a content pane, the work is queued on that pane's task manager
            // rather than run on the caller's thread.
            parentPane.getTaskManager().submitTask(new Runnable() {
                @Override
                public void run() {
                    runActionPerformed(e);
                }
            });
        }
        // Run on calling thread
        else {
            runActionPerformed(e);
        }
    }

    protected void runActionPerformed(ActionEvent e) {
        // The event is stored so performAction can pass it on, whether it runs now or later from
        // the focus handler through run().
        activation_event = e;

        // The event source must be an EclipseTable, otherwise this cast throws.
        EclipseTable t = (EclipseTable) e.getSource();

        // Clear any previous veto before checking whether the editor can give up focus
        tableUI.setVetoFocusXfer(false);
        if (t.isEditing()) {
            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (c instanceof EComponent) {
                // Attempt to release the focus from its current owner!
                EFocusHandler.setTransferTargetAction(t, this);
                if (!EFocusHandler.canReleaseFocus((EComponent) c, t, false, false)) {
                    // When the editor won't give up focus now, the action waits for the focus
                    // handler to call run().
                    return;
                }
            }
        }
        performAction();
    }

    @Override
    public void run() {
        performAction();
    }

    protected void performAction() {
        // Don't perform the action if the transfer focus was vetoed.
        if (action != null && activation_event != null && !tableUI.isVetoFocusXfer()) {
            // Run the action in the calling thread to allow sequential calls to remain on the calling thread
            action.actionPerformed(activation_event);
        }
        // After running reset focus dispatch state
        tableUI.setVetoFocusXfer(false);

        // Clear
        activation_event = null;
    }

    protected Action action;

    protected ActionEvent activation_event;

    protected ContentPane parentPane;

    protected EclipseTableUI tableUI;
}
