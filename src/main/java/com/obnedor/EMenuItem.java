/*
 * A menu item that lets the component holding permanent focus when the item was pressed or keyed
 * validate itself before the item's action reaches its listeners. Mouse presses and menu key
 * events record that focus owner. The model's fireActionPerformed then runs canFireActionEvent
 * inside a Runnable, through the parent pane's task manager when one is set and inline otherwise.
 * Action listeners live in an EventDispatchDelegate that is the only listener on the button
 * itself. setEnabled and setText go through EventThreadRunner, and their writes and the matching
 * getters share one read-write lock.
 */
package com.obnedor;

import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputFieldEditor;
import com.obnedor.table.EclipseTable;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.accessibility.Accessible;
import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuKeyEvent;

/**
 * Thread-safe extension of JMenuItem that tracks the component focused
 * before the menu was used and lets it validate before the action fires.
 */
public class EMenuItem extends JMenuItem
{
	public EMenuItem()
	{
		super();
		init();
	}

	public EMenuItem(Action a)
	{
		super();
		init();

		// Only registers the action as a listener through the delegate; the item's text, icon and
		// enabled state are not taken from the action here.
		addActionListener(a);
	}

	public EMenuItem(Icon icon)
	{
		super(icon);
		init();
	}

	public EMenuItem(String text)
	{
		super(text);
		init();
	}

	public EMenuItem(String text, Icon icon)
	{
		super(text, icon);
		init();
	}

	public EMenuItem(String text, int mnemonic)
	{
		super(text, mnemonic);
		init();

		// init installs a new model after the super constructor has run, so the mnemonic is set
		// again here on that model, with upper-casing and the displayed index applied.
		setMnemonic(mnemonic);
	}

	public void doFireAction()
	{
		// Calls the button's own fireActionPerformed, which notifies the delegate directly and
		// skips the model, so no focus validation happens on this path.
		ActionEvent e = new ActionEvent(this, 0, getActionCommand());
		fireActionPerformed(e);
	}

	protected void init()
	{
		// The provider reads parent_pane on each call, so a pane set later through setParentPane
		// is picked up; until then it yields null and actions fire inline.
		setModel(new EMenuItemModel(
				new TaskManagerProvider() {
					@Override
					public TaskManager getTaskManager()
					{
						if (parent_pane != null)
						{
							return parent_pane.getTaskManager();
						}
						else
						{
							return null;
						}
					}
				}));

		// Handed to EFocusHandler so that the action can be fired once the focused field has
		// finished validating. It fires on the button directly, so canFireActionEvent is not run a
		// second time.
		transfer_target_action = new Runnable() {
			public void run()
			{
				fireActionPerformed(new ActionEvent(getModel(), ActionEvent.ACTION_PERFORMED, getActionCommand(), EventQueue.getMostRecentEventTime(), 0));
			}
		};

		eventDelegate = new EventDispatchDelegate(new TaskManagerProvider() {
			@Override
			public TaskManager getTaskManager()
			{
				if (parent_pane != null)
				{
					return parent_pane.getTaskManager();
				}
				else
				{
					return null;
				}
			}
		});
		// Must bypass the overridden addActionListener, which would register the delegate with
		// itself; the delegate forwards events to every listener added through the override.
		super.addActionListener(eventDelegate);
	}

	@Override
	public synchronized void addActionListener(ActionListener listener)
	{
		// Listeners are kept by the delegate, not the button's listener list, so JMenuItem's
		// getActionListeners reports only the delegate.
		eventDelegate.addEventListener(EventType.ACTION_LISTENER, listener);
	}

	@Override
	public synchronized void removeActionListener(ActionListener listener)
	{
		eventDelegate.removeEventListener(EventType.ACTION_LISTENER, listener);
	}

	/**
	 * Falls back to a derived name when none was set: with an EMenu parent named "File" and text
	 * "Open" this gives "File-Open"; without a parent name it gives "Open".
	 */
	public String getName()
	{
		String name = super.getName();

		if (name == null)
		{
			String parentName = null;
			Accessible accessibleParent = getAccessibleContext().getAccessibleParent();
			if (accessibleParent instanceof EMenu)
			{
				parentName = ((EMenu)accessibleParent).getName();
			}

			if (parentName == null)
			{
				name = getText();
			}
			else
			{
				name = parentName + "-" + getText();
			}
		}

		return name;
	}

	@Override
	public void setMnemonic(int vk)
	{
		// The position is looked up before upper-casing, so it only matches the exact case given:
		// setMnemonic('x') on "Exit" finds index 1, sets mnemonic 'X' and shows the underline at
		// 1.
		int mnem_pos = getText().indexOf(vk);

		// Mnemonics must be upper-case for this component
		if ((vk >= 'a') && (vk <= 'z'))
		{
			vk -= ('a' - 'A');
		}

		super.setMnemonic(vk);

		// When the exact character is absent, the displayed index stays as super.setMnemonic left
		// it.
		if (mnem_pos >= 0)
		{
			setDisplayedMnemonicIndex(mnem_pos);
		}
	}

	/**
	 * No upper-casing here; AbstractButton's char version converts a to z itself, while the index
	 * search still uses the character as given.
	 */
	public void setMnemonic(char mnemonic)
	{
		super.setMnemonic(mnemonic);
		int mnem_pos = getText().indexOf(mnemonic);
		if (mnem_pos >= 0)
		{
			setDisplayedMnemonicIndex(mnem_pos);
		}
	}

	public Component getFocusedComponentBeforeActionFired()
	{
		return previous_focused_comp;
	}

	protected void processMouseEvent(MouseEvent evt)
	{
		if (evt.getID() == MouseEvent.MOUSE_PRESSED)
		{
			// The permanent owner is recorded rather than the temporary one, and it is kept in
			// both fields; only last_focused is cleared after a successful fire.
			last_focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			previous_focused_comp = last_focused;
		}

		super.processMouseEvent(evt);
	}

	protected Component last_focused;

	public Component getLastFocused()
	{
		return last_focused;
	}

	public void processMenuKeyEvent(MenuKeyEvent evt)
	{
		last_focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		previous_focused_comp = last_focused;

		super.processMenuKeyEvent(evt);
	}

	protected Runnable transfer_target_action;
	protected Component previous_focused_comp;
		// the component that was in focus before a menu action was performed

	public void setParentPane(ContentPane parent_pane)
	{
		this.parent_pane = parent_pane;
	}

	public ContentPane getParentPane()
	{
		return parent_pane;
	}

	/**
	 * Source of the task manager used both by the model and by the event delegate.
	 */
	protected ContentPane parent_pane;

	/**
	 * When true, a field reporting isInitialIDField is not validated and the action fires at once.
	 */
	public void setIgnoreValidationForIDFields(boolean ignore_id_fields)
	{
		this.ignore_id_fields = ignore_id_fields;
	}

	/////////////// code to make JMenuItem thread-safe

	protected class EMenuItemThreadSafeRunner extends AbstractThreadSafeRunner
	{
		public EMenuItemThreadSafeRunner(ThreadEventMethod method, Object... params)
		{
			super(method, params);
		}

		/**
		 * Writes run under the write lock so that isEnabled and getText readers on other threads
		 * wait for them; a method with no case here does nothing.
		 */
		public void run()
		{
			result = null;

			// handle the threaded methods
			switch (method)
			{
				case SET_ENABLED:
				{
					ReadWriteLockTools.getWriteLock(lock);
					try
					{
						EMenuItem.super.setEnabled((Boolean)params[0]);
					}
					finally
					{
						ReadWriteLockTools.releaseWriteLock(lock);
					}
					break;
				}
				case SET_TEXT:
				{
					ReadWriteLockTools.getWriteLock(lock);
					try
					{
						EMenuItem.super.setText((String)params[0]);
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

	public void setEnabled(boolean enabled)
	{
		EventThreadRunner.runMethod(new EMenuItemThreadSafeRunner(ThreadEventMethod.SET_ENABLED, enabled));
	}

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
		EventThreadRunner.runMethod(new EMenuItemThreadSafeRunner(ThreadEventMethod.SET_TEXT, text));
	}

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

	protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	protected EventDispatchDelegate eventDelegate;

	/////////////// end thread-safe code

	public static boolean canFireActionEvent(JMenuItem menu_item, boolean ignore_id_fields, Component last_focused, Runnable transfer_target_action)
	{
		// Uses the focus owner recorded at press time and falls back to the current focus owner
		// when none was recorded.
		Component comp =  last_focused != null ? last_focused : EKeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

		// offer the component that had the focus when the menu was opened the
		// ability to validate itself and to possibly re-focus and request that
		// the event be fired again subsequently
		//
		// This block runs in the calling thread, while focus events are being
		// dispatched, so that setting the focus back still works.
		//
		if (menu_item.getVerifyInputWhenFocusTarget())
		{
			if (comp != null && comp instanceof EComponent)
			{
				InputField field = null;
				if (comp instanceof InputFieldEditor)
				{
					field = ((InputFieldEditor)comp).getInputField();
				}
				else if (comp instanceof InputField)
				{
					field = (InputField)comp;
				}

				if (field != null && field.shouldValidateField())
				{
					if (!ignore_id_fields || !field.isInitialIDField())
					{
						// An item whose text is exactly "Exit" is flagged to canReleaseFocus.
						boolean is_exit = menu_item.getText().equals("Exit");

						EclipseTable table = null;
						if (((EComponent)comp).isTableCellEditor())
						{
							// Only a table cell editor gets its enclosing EclipseTable; otherwise
							// table stays null.
							table = (EclipseTable)SwingUtilities.getAncestorOfClass(EclipseTable.class, comp);
						}

						EFocusHandler.setTransferTargetAction((EComponent)comp, transfer_target_action);
						EFocusHandler.canReleaseFocus((EComponent)comp, table, false, is_exit);
						return false;
					}
					else
					{
						return true;
					}
				}
			}
		}
		else
		{
			InputField field = null;
			if (comp instanceof InputFieldEditor) 
			{
				InputFieldEditor editor = (InputFieldEditor)comp;
				field = editor.getInputField();
			}
			else if (comp instanceof InputField)
			{
				field = (InputField)comp;
			}

			if (field != null && field.isPopupVisible())
			{
				field.hidePopup();

				EclipseTable table = null;
				if (((EComponent)comp).isTableCellEditor())
				{
					table = (EclipseTable)SwingUtilities.getAncestorOfClass(EclipseTable.class, comp);
				}
				if (table != null)
				{
					table.stopEditing();
				}
			}
		}
		// Reached when there is no focused EComponent, no input field, or the field does not need
		// validating.
		return true;
	}

	public class EMenuItemModel extends DefaultButtonModel
	{
		TaskManagerProvider provider;

		public EMenuItemModel(TaskManagerProvider provider)
		{
			this.provider = provider;
		}

		protected void doFireAction(ActionEvent e)
		{
			super.fireActionPerformed(e);
		}

		protected void fireActionPerformed(final ActionEvent e)
		{
			// fire the action, but only if the last active component has said it's ok
			final Runnable r = new Runnable() {
				public void run()
				{
					// Reads last_focused when the Runnable runs, not when it was queued; clearing
					// it after a fire makes the next check use the current focus owner.
					if (canFireActionEvent(EMenuItem.this, ignore_id_fields, last_focused, transfer_target_action))
					{
						doFireAction(e);
						last_focused = null;
					}
				}
			};

			// run through the parent pane's task manager when there is one
			if (provider.getTaskManager() != null)
			{
				provider.getTaskManager().submitTask(r);
			}
			else
			{
				r.run();
			}
		}
	}

	// weak reference that also remembers the listener owning it

	private static class OwnedWeakReference extends java.lang.ref.WeakReference
	{
		/**
		 * Lets the listener be found again once the reference is polled from the queue after its
		 * target is collected.
		 */
		private Object owner;

		OwnedWeakReference(Object target, ReferenceQueue queue, Object owner)
		{
			super(target, queue);
			this.owner = owner;
		}

		public Object getOwner()
		{
			return owner;
		}
	}

	private static class ActionPropertyChangeListener implements PropertyChangeListener
	{
		private WeakReference target;
		private Action action;
		private static ReferenceQueue queue;

		public ActionPropertyChangeListener(JComponent target, Action action)
		{
			setTarget(target);
			this.action = action;
		}

		public void setTarget(JComponent target)
		{
			// The queue is static and shared by all these listeners; each setTarget drains it and
			// detaches every listener whose menu item was collected from its action.
			if (queue == null)
			{
				queue = new ReferenceQueue();
			}

			OwnedWeakReference r;
			while ((r = (OwnedWeakReference)queue.poll()) != null)
			{
				ActionPropertyChangeListener oldPCL = (ActionPropertyChangeListener)r.getOwner();
				Action oldAction = oldPCL.getAction();
				if (oldAction != null)
				{
					oldAction.removePropertyChangeListener(oldPCL);
				}
			}
			this.target = new OwnedWeakReference(target, queue, this);
		}

		public JComponent getTarget()
		{
			return (JComponent)target.get();
		}

		public Action getAction()
		{
			return action;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			String propertyName = e.getPropertyName();
			// A collected target means the listener detaches itself from the action that sent the
			// event; otherwise each known property is copied onto the item.
			JMenuItem mi = (JMenuItem)getTarget();
			if (mi == null)
			{
				Action action = (Action)e.getSource();
				action.removePropertyChangeListener(this);
			}
			else
			{
				if (propertyName.equals(Action.NAME))
				{
					String text = (String)e.getNewValue();
					mi.setText(text);
					mi.repaint();
				}
				else if (propertyName.equals("enabled"))
				{
					Boolean enabledState = (Boolean)e.getNewValue();
					mi.setEnabled(enabledState);
					mi.repaint();
				}
				else if (propertyName.equals(Action.SMALL_ICON))
				{
					Icon icon = (Icon)e.getNewValue();
					mi.setIcon(icon);
					mi.invalidate();
					mi.repaint();
				}
				else if (propertyName.equals(Action.MNEMONIC_KEY))
				{
					Integer mn = (Integer)e.getNewValue();
					mi.setMnemonic(mn.intValue());
					mi.invalidate();
					mi.repaint();
				}
				else if (propertyName.equals(Action.ACCELERATOR_KEY))
				{
					KeyStroke ks = (KeyStroke)e.getNewValue();
					mi.setAccelerator(ks);
					mi.invalidate();
					mi.repaint();
				}
			}
		}
	}

	// creates a property change listener that holds this item only weakly

	protected PropertyChangeListener createActionPropertyChangeListener(Action action)
	{
		// Holds this item weakly, so an action that outlives the item does not keep it reachable.
		return new EMenuItem.ActionPropertyChangeListener(this, action);
	}

	public void setUserDefinedAction(String uda_name, String passer)
	{
		// Defaults the pick program to an empty string.
		setUserDefinedAction(uda_name, passer, "");
	}

	public void setUserDefinedAction(String uda_name, String passer, String pick_program)
	{
		ud_action = uda_name;
		ud_passer = passer;
		ud_pick_program = pick_program;
	}

	public boolean isUDItem()
	{
		// The fields start as empty strings, so an item never given a user-defined action reports
		// false.
		return !ud_action.isEmpty();
	}

	public String getUserDefinedAction()
	{
		return ud_action;
	}

	public String getUserDefinedPasserID()
	{
		return ud_passer;
	}

	public String getUserDefinedPickProgram()
	{
		return ud_pick_program;
	}

	protected String ud_action = "";
	protected String ud_passer = "";
	protected String ud_pick_program = "";
	protected boolean ignore_id_fields = false;

}
