/*
 * A check box menu item whose clicks pass a focus-validation check, run on the parent pane's task
 * manager, before the toggle model notifies listeners. ECheckBoxMenuItemModel wraps each action in
 * a runnable that calls EMenuItem.canFireActionEvent with the ignore flag, the component focused
 * at the last mouse press and transfer_target_action; when it passes, the event reaches the item,
 * then eventDelegate and the listeners added via addActionListener. Enabled, text and selected
 * state are written on the event thread through ECBMenuItemThreadSafeRunner under one write lock
 * and read under its read lock.
 */
package com.obnedor;

import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;
import com.intuit.dms.client.uif.threading.ThreadEventMethod;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;

public class ECheckBoxMenuItem extends JCheckBoxMenuItem
{
	/**
	 * Set only through setParentPane; while null, the check runs inline and the
	 * TaskManagerProvider returns null.
	 */
	protected ContentPane parent_pane;

	public ECheckBoxMenuItem()
	{
		super();
		init();
	}

	public ECheckBoxMenuItem(Action a)
	{
		super(a);
		init();
	}

	public ECheckBoxMenuItem(Icon icon)
	{
		super(icon);
		init();
	}

	public ECheckBoxMenuItem(String text)
	{
		super(text);
		init();
	}

	public ECheckBoxMenuItem(String text, Icon icon)
	{
		super(text, icon);
		init();
	}

	/**
	 * The mnemonic is set after init(), so it is stored in the model that init() installs.
	 */
	public ECheckBoxMenuItem(String text, int mnemonic)
	{
		super(text);
		init();
		setMnemonic(mnemonic);
	}

	protected void init()
	{
		setModel(new ECheckBoxMenuItemModel());
		// Fires the item's action event directly, skipping the model check; it is passed to
		// canFireActionEvent as the action to run on a focus transfer.
		transfer_target_action = new Runnable() { public void run() { fireActionPerformed(new ActionEvent(getModel(),ActionEvent.ACTION_PERFORMED,getActionCommand(),EventQueue.getMostRecentEventTime(),0));}};

		/* Setup the event dispatching (pushing the event notification across threads).
		 * Listeners are notified through the task manager of the parent pane.
		 */
		createEventDelegate();
		// Registered through super so the delegate sits in the item's own listener list instead of
		// being added to itself.
		super.addActionListener(eventDelegate);
	}

	private void createEventDelegate()
	{
		if (eventDelegate != null)
			return;
		TaskManagerProvider manager = new TaskManagerProvider() {public TaskManager getTaskManager() { if (parent_pane != null) return parent_pane.getTaskManager(); return null;}};
		eventDelegate = new EventDispatchDelegate(manager);
	}

	@Override
	public void addActionListener(ActionListener l)
	{
		// Lazy creation covers listeners added while the superclass constructor runs, before init;
		// init then keeps that delegate and its listeners.
		createEventDelegate();
		this.eventDelegate.addEventListener(EventType.ACTION_LISTENER, l);
	}

	@Override
	public void removeActionListener(ActionListener l)
	{
		this.eventDelegate.removeEventListener(EventType.ACTION_LISTENER, l);
	}
	

	public void setParentPane(ContentPane parent)
	{
		parent_pane = parent;
	}

	/**
	 * An unnamed item falls back to its text, as EMenu and EMenuItem do, so lookups by name work.
	 */
	public String getName()
	{
		String name = super.getName();
		return name == null ? getText() : name;
	}

	public void setIgnoreValidationForIDFields(boolean ignore)
	{
		ignore_id_fields = ignore;
	}

	protected void processMouseEvent(MouseEvent e)
	{
		// Records the permanent focus owner at the press, before the menu handles the click, so
		// the check knows which component was focused.
		if (e.getID() == MouseEvent.MOUSE_PRESSED)
			last_focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		
		super.processMouseEvent(e);
	}
	
	public void setEnabled(boolean enabled)
	{
		EventThreadRunner.runMethod(new ECBMenuItemThreadSafeRunner(ThreadEventMethod.SET_ENABLED,new Boolean(enabled)));
	}
	
	@Override
	public boolean isEnabled()
	{
		ReadWriteLockTools.getReadLock(lock);
		boolean result = true; 
		try 
		{
			result = super.isEnabled();
		}
		finally
		{
			ReadWriteLockTools.releaseReadLock(lock);
		}
		return result;
	}

	public void setText(String text)
	{
		EventThreadRunner.runMethod(new ECBMenuItemThreadSafeRunner(ThreadEventMethod.SET_TEXT,text));
	}

	@Override
	public String getText()
	{
		ReadWriteLockTools.getReadLock(lock);
		String result = null;
		try
		{
			result = super.getText();
		}
		finally
		{
			ReadWriteLockTools.releaseReadLock(lock);
		}
		return result;
	}

	@Override
	public boolean isSelected()
	{
		boolean b = true;

		ReadWriteLockTools.getReadLock(lock);
		try
		{
			b = super.isSelected();
		}
		finally
		{
			ReadWriteLockTools.releaseReadLock(lock);
		}
		return b;
	}

	@Override
	public void setSelected(boolean b)
	{
		EventThreadRunner.runMethod(new ECBMenuItemThreadSafeRunner(ThreadEventMethod.SET_SELECTED,new Boolean(b)));
	}

	protected class ECheckBoxMenuItemModel extends JToggleButton.ToggleButtonModel
	{
		protected void fireActionPerformed(final ActionEvent e)
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					if (EMenuItem.canFireActionEvent(ECheckBoxMenuItem.this, ignore_id_fields, last_focused, transfer_target_action))
					{
						doFireAction(e);
						// Cleared after a successful fire so the next check does not see this
						// click's component.
						last_focused = null;
					}
				}
			};
			// Unlike EButton, this queues on any thread whenever a pane is set.
			if (parent_pane != null)
				parent_pane.getTaskManager().submitTask(r);
			else
				r.run();
		}
		
		protected void doFireAction(ActionEvent e)
		{
			super.fireActionPerformed(e);
		}
	}

	/**
	 * Passed to canFireActionEvent; changed through setIgnoreValidationForIDFields.
	 */
	protected boolean	ignore_id_fields = false;
	protected Component last_focused;
	protected Runnable	transfer_target_action;
	
	/**
	 * All method and attribute level locks for the ECheckBoxMenuItem
	 */
	protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	protected EventDispatchDelegate eventDelegate;
	
	/**
	 * All three cases share one lock, so a text write also blocks isEnabled and isSelected
	 * readers.
	 */
	protected class ECBMenuItemThreadSafeRunner extends AbstractThreadSafeRunner
	{
		public ECBMenuItemThreadSafeRunner(ThreadEventMethod method, Object... params)
		{
			super(method,params);
		}
		
		public void run()
		{
			result = null;
			switch(method)
			{
				case SET_ENABLED:
					ReadWriteLockTools.getWriteLock(lock);
	    			try
	    			{
	    				ECheckBoxMenuItem.super.setEnabled((Boolean)params[0]);
	    			}
	    			finally
	    			{
	    				ReadWriteLockTools.releaseWriteLock(lock);
	    			}
	    		break;
	    		case SET_TEXT:
	    			ReadWriteLockTools.getWriteLock(lock);
	    			try
	    			{
	    				ECheckBoxMenuItem.super.setText((String)params[0]);
	    			}
	    			finally
	    			{
	    				ReadWriteLockTools.releaseWriteLock(lock);
	    			}
	    		break;
	    		case SET_SELECTED:
	    			ReadWriteLockTools.getWriteLock(lock);
	    			try
	    			{
	    				ECheckBoxMenuItem.super.setSelected((Boolean)params[0]);
	    			}
	    			finally
	    			{
	    				ReadWriteLockTools.releaseWriteLock(lock);
	    			}
			    break;		   
	    	}	
	    }
    }
}
