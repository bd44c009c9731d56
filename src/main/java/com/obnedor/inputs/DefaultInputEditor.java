package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.EFocusHandler;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Text field used as the editor of an InputField. Typed text goes through replaceSelection so
 * overwrite mode is honoured, and ActionEvents are routed through the content pane's task manager
 * when one exists.
 */
public class DefaultInputEditor extends JTextField implements InputFieldEditor {

    public DefaultInputEditor(InputField parent_input) {
        this.parent_input = parent_input;
        comp_delegate = new EComponentDelegate(this);
        installArrowKeyActions();
        installInsertAction();
        setCaret(new DefaultEditorCaret());
        // When a table cell editor loses focus, this verifier starts validation and returns false,
        // so focus stays in the cell until validation finishes. It returns true when validation is
        // already running, when a popup is showing, or when the field should not be validated.
        setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent comp) {
                if (parent_input != null &&
                    isTableCellEditor() &&
                    parent_input.shouldValidateField() &&
                    parent_input.isValidating() == false &&
                    parent_input.isPopupVisible() == false) {
                    // Call doValidation() on the main event
                    // thread so it will happen asynchronously.
                    if (SwingUtilities.isEventDispatchThread() &&
                        parent_input.getContentPane() != null) {
                        parent_input.getContentPane().getTaskManager().submitTask(new Runnable() {
                            public void run() {
                                parent_input.doValidation(false, false);
                            }
                        });
                    } else {
                        parent_input.doValidation(false, false);
                    }
                    // Returning false blocks the focus change even though validation may still be
                    // pending on the task manager.
                    return false;
                }
                return true;
            }
        });
        // parent_input is dereferenced here without a null check, so a null parent fails in the
        // constructor even though the verifier checks for null.
        setName("IPEditor~" + parent_input.getHelpID());
    }


    public boolean isCurrentFocusOwner() {
        return hasFocus();
    }


    public void setTextImpl(String text) {
        super.setText(text);
    }

    /**
     * Swing text must change on the event dispatch thread. Calls from other threads wait in
     * invokeAndWait until the text is set, and any failure is only printed.
     */
    @Override
    public void setText(final String text) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.setText(text);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        setTextImpl(text);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void clearValue() {
        setText("");
    }


    public Component getEditorComponent() {
        return this;
    }


    /**
     * A disabled editor never takes focus, whatever the superclass would report.
     */
    public boolean isFocusable() {
        return isEnabled() && super.isFocusable();
    }


    public boolean isTableCellEditor() {
        InputField fld = getInputField();
        return fld == null ? false : fld.isTableCellEditor();
    }

    public Component getNextFocusableComponent() {
        InputField fld = getInputField();
        return (fld == null ? (Component)null :
                fld.getNextFocusableComponent());
    }

    public InputField getInputField() {
        return parent_input;
    }


    public ContentPane getContentPane() {
        return comp_delegate.getParentContentPane();
    }


    public EComponent getFocusParent() {
        return getInputField();
    }


    /**
     * Add custom arrow key navigation to the text field, which will cause to
     * to transfer to other components when either end of the field is
     * reached.
     */
    protected void installArrowKeyActions() {
        // This must run before anything else replaces these keys. Each ArrowNavigationAction looks
        // up the current "caret-forward" or "caret-backward" action in its constructor and keeps
        // it as the delegate for plain caret movement.
        ActionMap amap = getActionMap();
        amap.put("caret-forward", new ArrowNavigationAction("eForwardAction",
                                                            this,
                                                            true));
        amap.put("caret-backward", new ArrowNavigationAction("eBackwardAction",
                                                             this,
                                                             false));
    }


    /**
     * Add the necessary actions and key bindings to give the EditorCaret
     * insert/overwrite mode toggling capability.
     */
    private void installInsertAction() {
        ActionMap amap = getActionMap();
        amap.put("insert-action", new AbstractAction() {
               public void actionPerformed(ActionEvent e) {
                   toggleInsertMode();
               }
           });
        // Only the input map for the focused condition is bound, so Insert toggles the mode only
        // while this field has focus.
        InputMap imap = getInputMap();
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "insert-action");
    }


    /**
     * Check to see if this component is allowed to lose focus.
     */
    public int canReleaseFocus(EComponent new_target,
                               boolean help,
                               boolean close_window) {
        // Returns 0 when there is no InputField, which lets focus leave freely.
        int rval = 0;
        InputField fld = getInputField();
        if (fld != null) {
            rval = fld.canReleaseFocus(new_target, help, close_window);
        }
        return rval;
    }


    public void componentActivated(Object src) {
    }


    public void componentDeactivated(Object src) {
    }


    public String getHelpID() {
        return parent_input.getHelpID();
    }


    /**
     * Override fireActionPerformed() to perform the action on the
     * main event thread.
     */
    protected void fireActionPerformed() {
        // Without a content pane the action fires at once. Otherwise it is queued on the task
        // manager, so listeners run after the current event handling.
        if (getContentPane() == null) {
            super.fireActionPerformed();
        } else {
            getContentPane().getTaskManager().submitTask(new Runnable() {
                public void run() {
                    DefaultInputEditor.super.fireActionPerformed();
                }
            });
        }
    }


    private boolean isOverwriting() {
        return (getCaret() instanceof OverwritableCaret &&
                ((OverwritableCaret)getCaret()).isOverwriting());
    }


    /**
     * Replaces the currently selected content with specified text.
     * If there is no selection then the current caret position will
     * determine the insertion point.  All code that actually sets
     * the document content should call this method.
     */
    public void replaceSelection(String text) {
        // Disabled or non-editable fields ignore the insert completely.
        if (isEditable() && isEnabled()) {
            Document doc = getDocument();
            // In overwrite mode with no selection, up to text.length() characters after the caret
            // are removed first. Example: with "abcdef", caret at 4 and input "xyz", len =
            // min(6-4, 3) = 2, so "ef" is removed and the result is "abcdxyz".
            if (doc != null &&
                isOverwriting() &&
                getSelectionStart() == getSelectionEnd()) {

                int pos = getCaretPosition();
                int len = Math.min(doc.getLength() - pos, text.length());
                try {
                    doc.remove(pos, len);
                } catch (BadLocationException e) {
                    LOGGER.error("Failed to replace the document selection.", e);
                }
            }
            super.replaceSelection(text);
        }
    }

    /**
     * Does nothing when the caret is not an OverwritableCaret.
     */
    private void toggleInsertMode() {
        try {
            ((OverwritableCaret)getCaret()).toggleOverwriteMode();
        } catch (ClassCastException ex) {}
    }

    //------------ INNER CLASSES -------------------------------

    /**
     * Overrides the default InputField mouse handling behavior so
     * that the field will not be put into edit mode the first time
     * it is clicked on after receiving focus.
     */
    public class DefaultEditorCaret extends OverwritableCaret {

        /**
         * Set by a press that arrives while the field lacks focus, and cleared after every click.
         */
        protected boolean receiving_focus;

        public DefaultEditorCaret() {
            super();
            setBlinkRate(UIManager.getInt("TextPane.caretBlinkRate"));
        }


        public void mouseClicked(MouseEvent e) {
            // A single left click that only brings focus to the field requests focus and skips the
            // superclass click handling.
            if (receiving_focus && !e.isConsumed() &&
                e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
                // Request focus without additional processing.  This will
                // avoid entering editing mode unnecessarily.
                DefaultInputEditor.this.requestFocus();
            } else {
                super.mouseClicked(e);
            }
            receiving_focus = false;
        }


        public void mousePressed(MouseEvent e) {
            // Remember that this press brings focus to the component, so
            // the following click only requests focus.
            if (!DefaultInputEditor.this.hasFocus()) {
                receiving_focus = true; // this will prevent clicking on focus
            }
            super.mousePressed(e);
        }

    }


    /**
     * An action class that performs just caret movement in a JTextField.
     * If navigation past the end of a field is tried, focus will be
     * transfered to the next component in the set direction.
     */
    public static class ArrowNavigationAction extends AbstractAction {
        /**
         * Caret movement action that moves focus to a neighbouring component when the caret is
         * already at the start or end of the text.
         */
        private JTextField txt_fld;
        private boolean forward;
        private Action parent_action;

        public ArrowNavigationAction(String name,
                                     JTextField comp,
                                     boolean forward) {
            super(name);
            txt_fld = comp;
            this.forward = forward;
            String action_name = forward ? "caret-forward" : "caret-backward";
            // Captures the action mapped under this name at construction time. The constructor
            // must run before the map entry is replaced, or the action would delegate to itself.
            parent_action = txt_fld.getActionMap().get(action_name);
        }

        public void actionPerformed(ActionEvent e) {
            boolean should_xfer = false;
            int caret_pos = txt_fld.getCaretPosition();
            if (forward) {
                // The end position offset is one past the document length, so subtracting 1 makes
                // this test true when the caret is at the end of the text.
                if (caret_pos == txt_fld.getDocument().getEndPosition().getOffset()-1) {
                    // When end of field is detected, get ready to
                    // transfer, but don't actually transfer (call transferFocus()
                    // or transferFocusBackward()).  This allows validation to occur
                    // first.
                    should_xfer = true;
                }
            } else {
                if (caret_pos == 0) {
                    should_xfer = true;
                }
            }
            // Pass this event along to the caret position handling code
            // in the parent class:
            parent_action.actionPerformed(e);
            if (should_xfer) {
                // Direction codes for the next and previous component.
                int dir = (forward ? 3 : 7);
                EFocusHandler.focusNextComponentInDirection(txt_fld, dir);
            }
        }

    }


    //------------ DATA MEMBERS -------------------------------

    private static final Logger LOGGER = Logger.getLogger(DefaultInputEditor.class);

    private EComponentDelegate comp_delegate;
    private InputField parent_input;


}
