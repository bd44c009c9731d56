package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.EventDispatchDelegate;
import com.obnedor.ReadWriteLockTools;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.JPasswordField;
import javax.swing.UIManager;

/**
 * Password field whose state accessors use a read-write lock. Setters run through
 * EventThreadRunner and action listeners are dispatched through the content pane's task manager.
 */
public class EPasswordField extends JPasswordField implements EComponent {

    /**
     * CTOR that includes and id used to refer to this field.
     *
     *@param   helpID   identifier by which this field can be referenced
     */
    public EPasswordField(String helpID) {
        init();
        setHelpID(helpID);
    }

    /**
     * CTOR that lets you set the size of the field and give
     * it an id value.
     *
     *@param   helpID   identifier by which this field can be referenced
     *@param   columns  number of columns
     */
    public EPasswordField(String helpID, int columns) {
        super(columns);
        init();
        setHelpID(helpID);
    }

    public EPasswordField(int cols, ActionListener listener) {
        super(cols);
        init();
        addActionListener(listener);
    }

    /**
     *  Returns true iff this component is the focus owner.  Some windows
     *  may have multiple components enabled which receive events, or events
     *  may be redirected to other components, so relying on isEnabled() or
     *  isVisible() is not sufficient.
     *
     *@return    true iff this component is the focus owner
     */
    public boolean isCurrentFocusOwner() {
        return hasFocus();
    }

    /**
     * Set properties.
     */
    private void init() {
        active_bg_color = UIManager.getColor("InputField.highlight");
        inactive_bg_color = Color.white;
        comp_delegate = new EComponentDelegate(this);
        // Create a delegate to handle ActionEvent dispatching through the
        // task manager of the parent content pane.
        eventDelegate = new EventDispatchDelegate(new TaskManagerProvider() {
                public TaskManager getTaskManager() {
                    if (comp_delegate.getParentContentPane() != null) {
                        return comp_delegate.getParentContentPane().getTaskManager();
                    } else {
                        return null;
                    }
                }
            });
        // Only the delegate is registered with Swing. addActionListener is overridden to add to
        // the delegate, so super is required here.
        super.addActionListener(eventDelegate);
    }

    /**
     * Adds the specified action listener to receive action events from this
     * field.
     *
     * @param l the action listener to be added
     */
    public void addActionListener(ActionListener l) {
        eventDelegate.addEventListener(EventType.ACTION_LISTENER, l);
    }

    /**
     * Removes the specified action listener so that it no longer receives
     * action events from this field.
     *
     * @param l the action listener to be removed
     */
    public void removeActionListener(ActionListener l) {
        eventDelegate.removeEventListener(EventType.ACTION_LISTENER, l);
    }

    /**
     * Notification that this component has become active.
     */
    public void componentActivated(Object source) {
        // Highlight only if the user preference asks for it.
        boolean do_highlight = UserPreferences.getBooleanField(UserPreferences.USE_HIGHLIGHT);
        // Highlighting depends on user preference field 4.
        if (active_bg_color != null && do_highlight) {
            setBackground(active_bg_color);
        }
    }

    public void setText(final String text) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            public void run() {
                // Writes take the write lock so getters that hold the read lock from other threads
                // see a consistent value.
                ReadWriteLockTools.getWriteLock(EPasswordField.this.lock);
                try {
                    EPasswordField.super.setText(text);
                } finally {
                    ReadWriteLockTools.releaseWriteLock(EPasswordField.this.lock);
                }
            }
        });
    }

    public char[] getPassword() {
        char[] text = null;
        ReadWriteLockTools.getReadLock(lock);
        try {
            text = super.getPassword();
        } finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }
        return text;
    }

    public void setEchoChar(final char c) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            public void run() {
                ReadWriteLockTools.getWriteLock(EPasswordField.this.lock);
                try {
                    EPasswordField.super.setEchoChar(c);
                } finally {
                    ReadWriteLockTools.releaseWriteLock(EPasswordField.this.lock);
                }
            }
        });
    }

    public char getEchoChar() {
        // The '*' value is only the default local value and is always replaced by the superclass
        // result.
        char c = '*';
        ReadWriteLockTools.getReadLock(lock);
        try {
            c = super.getEchoChar();
        } finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }
        return c;
    }

    public void setEnabled(final boolean b) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            public void run() {
                ReadWriteLockTools.getWriteLock(EPasswordField.this.lock);
                try {
                    EPasswordField.super.setEnabled(b);
                } finally {
                    ReadWriteLockTools.releaseWriteLock(EPasswordField.this.lock);
                }
            }
        });
    }

    public boolean isEnabled() {
        boolean b = false;
        ReadWriteLockTools.getReadLock(lock);
        try {
            b = super.isEnabled();
        } finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }
        return b;
    }

    public boolean isEditable() {
        boolean b = false;
        ReadWriteLockTools.getReadLock(lock);
        try {
            b = super.isEditable();
        } finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }
        return b;
    }

    public void setEditable(final boolean b) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            public void run() {
                ReadWriteLockTools.getWriteLock(EPasswordField.this.lock);
                try {
                    EPasswordField.super.setEditable(b);
                } finally {
                    ReadWriteLockTools.releaseWriteLock(EPasswordField.this.lock);
                }
            }
        });
    }

    public void requestFocus() {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            public void run() {
                EPasswordField.super.requestFocus();
            }
        });
    }

    /**
     * Notification that this component has become inactive.
     */
    public void componentDeactivated(Object source) {
        setBackground(inactive_bg_color);
    }

    /**
     * Check to see if this component is allowed to lose focus.
     * This field always allows it.
     */
    public int canReleaseFocus(EComponent new_target,
                               boolean help,
                               boolean close_window) {
        // Returns 0 to allow the focus change.
        return 0;
    }

    public ContentPane getContentPane() {
        return comp_delegate.getParentContentPane();
    }

    public boolean isTableCellEditor() {
        return false;
    }

    public void clearValue() {
        setText("");
    }

    /**
     * Returns the parent EComponent responsible for focus management.
     * This field has none.
     *
     * @return  null
     */
    public EComponent getFocusParent() {
        return null;
    }

    /**
     *  Returns the help_id used by the help system to display
     *  help for this field.
     *
     *@return  the help_id used by the help system to display
     *  help for this field.
     */
    public String getHelpID() {
        return this.help_id;
    }

    /**
     * Sets the help_id used by the help system to display help for this field.
     *
     * @param   helpID  the help_id used by the help system to display
     *  help for this field.
     */
    public void setHelpID(String helpID) {
        help_id = helpID;
        setName("PWEditor~" + helpID);
    }

    /**
     * <code>getEncryptedPassword</code> returns the encrypted form of the
     * password.
     */
    public String getEncryptedPassword() {
        // Reads the password directly from the superclass without taking the lock.
        char[] passwd = super.getPassword();
        String encrypted_password = Tools.encryptPassword(passwd);
        return encrypted_password;
    }

    private EComponentDelegate comp_delegate;
    private Color active_bg_color;
    private Color inactive_bg_color;
    private String help_id = "";
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    // Handle ActionEvents through an EventDispatchDelegate.
    private EventDispatchDelegate eventDelegate;
}
