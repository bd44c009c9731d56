package com.obnedor;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

/**
 * Radio button menu item whose action is submitted to the task manager of
 * the parent content pane (if any) and fired only when
 * EMenuItem.canFireActionEvent() allows it.
 */
public class ERadioButtonMenuItem extends JRadioButtonMenuItem
{
	public ERadioButtonMenuItem()
	{
		super();
		init();
	}

	public ERadioButtonMenuItem(Action action)
	{
		super(action);
		init();
	}

	public ERadioButtonMenuItem(Icon icon)
	{
		super(icon);
		init();
	}

	public ERadioButtonMenuItem(String text)
	{
		super(text);
		init();
	}

	public ERadioButtonMenuItem(String text, Icon icon)
	{
		super(text, icon);
		init();
	}

	public ERadioButtonMenuItem(String text, int mnemonic)
	{
		super(text);
		setMnemonic(mnemonic);
		init();
	}

	// Can be null when it is not embedded in a content pane;
	// the action is then fired directly.
	public void setParentPane(ContentPane parent)
	{
		parent_pane = parent;
	}

	/*
	 * If this menu item is before a field that must be ignored or blocked by a
	 * ContentPane.blockFocus() call, then this can be set on to fire the action
	 * listeners if the form is blocked / disabled.
	 */
	public void setIgnoreValidationForIDFields(boolean ignore)
	{
		ignore_id_fields = ignore;
	}

	/**
	 * Every constructor calls this, so the custom model that defers the action is always in place.
	 */
	protected void init()
	{
		setModel(new ERadioButtonMenuItemModel());
		transfer_target_action = new Runnable()
		{
			public void run()
			{
				// Fires with the most recent event time and no modifiers, so a deferred fire
				// carries a timestamp close to the user action.
				fireActionPerformed(new ActionEvent(getModel(),
						ActionEvent.ACTION_FIRST, getActionCommand(),
						EventQueue.getMostRecentEventTime(), 0));
			}
		};
	}

	protected void processMouseEvent(MouseEvent e)
	{
		// Remembers the focus owner at press time, before the click can move focus, for the fire
		// check.
		if (e.getID() == MouseEvent.MOUSE_PRESSED)
			last_focused = KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.getPermanentFocusOwner();
		super.processMouseEvent(e);
	}

	protected class ERadioButtonMenuItemModel extends JToggleButton.ToggleButtonModel
	{
		/**
		 * The action is postponed to the pane's task manager when a pane is set, and otherwise
		 * checked and fired at once.
		 */
		protected void fireActionPerformed(final ActionEvent e)
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					if (EMenuItem.canFireActionEvent(
							ERadioButtonMenuItem.this, ignore_id_fields,
							last_focused, transfer_target_action))
					{
						doFireAction(e);
						// Cleared only after a fire, so a refused fire keeps the saved focus owner
						// for a later retry.
						last_focused = null;
					}
				}
			};

			if (parent_pane != null)
				parent_pane.getTaskManager().submitTask(r);
			else
				r.run();
		}

		private void doFireAction(ActionEvent e)
		{
			super.fireActionPerformed(e);
		}
	}

	protected boolean ignore_id_fields = false;
	protected Component last_focused;
	protected ContentPane parent_pane;
	protected Runnable transfer_target_action;
}
