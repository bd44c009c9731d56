/*
 * Radio button that sends its action and input-change listeners through an EventDispatchDelegate.
 * Listeners added with addActionListener are stored in that delegate, which init also registers
 * directly with JRadioButton. When the button fires, the delegate hands the event to its action
 * listeners, this button among them. actionPerformed then calls fireInputChange, which reports the
 * selected state as "0"/"1" to listenerList, where the delegate is registered as an
 * InputChangeListener. Text and enabled state are changed on the event thread under a read/write
 * lock that the matching getters also take.
 */
package com.obnedor.inputs;

import com.obnedor.ButtonFocusHandler;
import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.EventDispatchDelegate;
import com.obnedor.ReadWriteLockTools;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.EventListener;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

/**
 * EclipseRadioButton class definitions.
 */

public class EclipseRadioButton extends JRadioButton implements EComponent, ActionListener 
{
    /**
     * Each constructor calls the JRadioButton constructor and then init, which installs the
     * delegates and the help id.
     */
    public EclipseRadioButton(String help_id) 
    {
        super();
        init(help_id);
    }

    public EclipseRadioButton(String help_id, Action a) 
    {
        super(a);
        init(help_id);
    }

    public EclipseRadioButton(String help_id, Icon icon) 
    {
        super(icon);
        init(help_id);
    }

    public EclipseRadioButton(String help_id, Icon icon, boolean selected) 
    {
        super(icon, selected);
        init(help_id);
    }

    public EclipseRadioButton(String help_id, String text) 
    {
        super(text);
        init(help_id);
    }

    public EclipseRadioButton(String help_id, String text, boolean selected) 
    {
        super(text, selected);
        init(help_id);
    }

    public EclipseRadioButton(String help_id, String text, Icon icon) 
    {
        super(text, icon);
        init(help_id);
    }

    public EclipseRadioButton(String help_id, String text, Icon icon, boolean selected) 
    {
        super(text, icon, selected);
        init(help_id);
    }

    /**
     * Takes prioritization into account.
     */
    public void addActionListener(ActionListener l) {
        // The delegate is created here if needed, because the JRadioButton(Action) constructor
        // calls addActionListener before init runs.
        createEventDelegate();
        eventDelegate.addEventListener(EventType.ACTION_LISTENER, l);
    }
    
    /**
     * Takes prioritization into account.
     */
    public void removeActionListener(ActionListener l) {
        eventDelegate.removeEventListener(EventType.ACTION_LISTENER, l);
    }
    
    @Override
    public boolean isCurrentFocusOwner() {
        return hasFocus();
    }

    @Override
    public void requestFocus() {
        // Focus requests are turned into requestFocusInWindow and run through EventThreadRunner.
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            @Override
            public void run() {
                requestFocusInWindow();
            }
        });
    }

    /**
     * Sets the text on the event thread while holding the write lock.
     */
    @Override
    public void setText(String text) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            @Override
            public void run() {
                // The write lock keeps getText from reading while the text is being replaced.
                ReadWriteLockTools.getWriteLock(lock);
                try {
                    EclipseRadioButton.super.setText(text);
                } finally {
                    ReadWriteLockTools.releaseWriteLock(lock);
                }
            }
        });
    }

    @Override
    public String getText() {
        String text = "";
        // The read lock pairs with the write lock in setText.
        ReadWriteLockTools.getReadLock(lock);
        try {
            text = super.getText();
        } finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }
        return text;
    }

    /**
     * Sets the enabled state on the event thread while holding the write lock.
     */
    @Override
    public void setEnabled(boolean enable) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            @Override
            public void run() {
                // The write lock pairs with the read lock in isEnabled.
                ReadWriteLockTools.getWriteLock(lock);
                try {
                    EclipseRadioButton.super.setEnabled(enable);
                } finally {
                    ReadWriteLockTools.releaseWriteLock(lock);
                }
            }
        });
    }

    @Override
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

    
    public int canReleaseFocus(EComponent new_target,
                               boolean    help,
                               boolean    close_window)
    {
        return 0;
    }

    public void componentActivated(Object source) 
    {
        //UNUSED
    }

    public void componentDeactivated(Object source) 
    {
        //UNUSED
    }

    /** 
     * fulfills interface method to retrieve a parent ContentPane
     * @return the ContentPane that contains this component
     */
    public ContentPane getContentPane()
    {
        return comp_delegate.getParentContentPane();
    }

    public EComponent getFocusParent() 
    {
        return null;
    }

    /**
	 * Clears the button
	 */
	public void clearValue() 
	{
		// setSelected does not fire an ActionEvent, so clearing does not reach fireInputChange.
		setSelected(false);
	}

	public synchronized void addInputChangeListener(EventListener l) {
    	// Any listener that is not an InputChangeListener is ignored without error.
    	if(l instanceof InputChangeListener) {
    		eventDelegate.addEventListener(EventType.INPUT_CHANGE_LISTENER, l);
    	}
	}
    
    public synchronized void removeInputChangeListener(InputChangeListener l) {
    	eventDelegate.removeEventListener(EventType.INPUT_CHANGE_LISTENER, l);
    }

	private void addInputListener(InputChangeListener l) {
        // Swing's own listenerList, the list that fireInputChange reads; init uses it to register
        // the event delegate.
        listenerList.add(InputChangeListener.class, l);
    }

    /**
     * Notify the model of the input value changes
     */
    protected void fireInputChange()
    {
        // The values are derived from the state after the change: when selected, old is "0" and
        // new is "1", and when not selected, the reverse. The list stores class and listener in
        // pairs, so the loop steps by 2 from the end and calls the most recently added listeners
        // first.
        Object[]         list;
        InputChangeEvent evt;
        String           old_val, new_val;

        list = listenerList.getListenerList();

        if (isSelected())
        {
            old_val = "0";
            new_val = "1";
        }
        else
        {
            old_val = "1";
            new_val = "0";
        }
    
        evt = new InputChangeEvent(this, old_val, "", new_val, "");

        // Process the listeners
        for (int i = list.length - 2; i >= 0; i -= 2)
        {
            if (list[i] == InputChangeListener.class)
            {
                ((InputChangeListener)list[i+1]).inputValueChanged(evt);
            }
        }
    }

    /**
     * Set the enter to tab key mapping.
     */
    public void setEnterToTabMap(boolean benter)
    {
        ActionMap  amap;
        InputMap   imap;

        // With false, the method returns without removing a mapping set by an earlier call.
        if (!benter) 
        {
            return;
        }

        amap = this.getActionMap();

        amap.put("enter", new AbstractAction()
        {
            // keystroke handler
            public void actionPerformed(ActionEvent ev) 
            {
                // Enter moves focus to the next component, as Tab would.
                transferFocus();
            }
        });

        imap = this.getInputMap();
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
    }

    private void createEventDelegate()
    {
        // Also called from addActionListener, which JRadioButton(Action) reaches before init runs.
        if (eventDelegate != null)
            return;
        // The task manager is looked up on each request; it is null while the button has no parent
        // content pane.
        eventDelegate = new EventDispatchDelegate(new TaskManagerProvider() {
        	public TaskManager getTaskManager() {
        		if(comp_delegate.getParentContentPane() != null) {
        			return comp_delegate.getParentContentPane().getTaskManager();
        		} else {
        			return null;
        		}
        	}
        });
    }

    private void init(String help_id) 
    {
        // comp_delegate is built before the event delegate, whose provider calls it. The event
        // delegate is added with super.addActionListener so that JRadioButton itself sends events
        // to it. addActionListener(this) then stores this button in the delegate, so
        // actionPerformed runs for each action.
        ButtonFocusHandler.installFocusHandler(this);
        comp_delegate = new EComponentDelegate(this);
        createEventDelegate();
        super.addActionListener(eventDelegate);
        addInputListener(eventDelegate);
        addActionListener( this );
        
        // With a null help_id the field keeps its default of "".
        if (help_id != null)
        {
            setHelpID(help_id);
        }

    }
    
    public void actionPerformed(ActionEvent e){
        // Each action event on the button becomes an input-change report.
        fireInputChange();

    }

     public void    setIsTableCellEditor(boolean is_editor)
     {
        is_cell_editor = is_editor;
     }
     
      public boolean    isTableCellEditor()
      {
         return is_cell_editor;
      }
   
     /** 
      * Set the help ID for this component
      * 
      * @param help_id   String to identify help in binders
      */
     public void    setHelpID(String help_id)
     {
        this.help_id = help_id;
     }
     
     /**
      * Get the help ID for this component.
      * 
      */
     public String      getHelpID()
     {
        return help_id;
     }


     //-------------------------------------------------------------------------
     protected String         help_id = "";
     protected EComponentDelegate     comp_delegate;
     /**
      * Created once by createEventDelegate and shared by action and input-change listeners.
      */
     protected EventDispatchDelegate eventDelegate;
     protected boolean        is_cell_editor;
     /**
      * Guards text and enabled state between the event-thread setters and getters called from any
      * thread.
      */
     protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
}
