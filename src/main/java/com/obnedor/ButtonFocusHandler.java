/*
 * Replaces a button's look-and-feel listener with one that asks whether the current focus owner
 * may give up focus before a mouse press or the pressed key action can act. installFocusHandler
 * does this only on non-Mac systems. It removes the old BasicButtonListener first, so only this
 * one handles events. canRelenquishFocusTo is the shared check. When the button does not verify
 * input, it instead closes an open field popup and stops table editing, then allows the press.
 */
package com.obnedor;

import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.util.OSVersion;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonListener;

public class ButtonFocusHandler extends BasicButtonListener
{
	public static void installFocusHandler(AbstractButton b)
	{
	    if (!OSVersion.getInstance().isMac())
	    {
	    	uninstallOldButtonListener(b);
	        installNewButtonListener(b);
	    }
	}
	
	protected ButtonFocusHandler(AbstractButton b)
	{
		super(b);
		button = b;
		// Arming, pressing and then releasing the model fires the button's action as a click would
		// with DefaultButtonModel.
		do_click_action = new Runnable()
		{
			@Override
			public void run()
			{
				ButtonModel model = button.getModel();
				model.setArmed(true);
	            model.setPressed(true);
	            model.setPressed(false);
                model.setArmed(false);
			}
		};
	}

	
	@Override
	public void installKeyboardActions(JComponent c)
	{
		super.installKeyboardActions(c);
		// Replaces the inherited pressed binding so that keyboard presses get the same focus
		// check; the inherited released action still completes the click.
		c.getActionMap().put("pressed", new EPressedAction());
	}

	
	@Override
	public void mousePressed(MouseEvent e)
	{
		// A refused press is dropped, so the model is never pressed and no click follows.
		boolean b = canRelenquishFocusTo();
		if (b)
		{
			super.mousePressed(e);
		}
	}
	
	
	protected boolean canRelenquishFocusTo()
	{
		if (button.getVerifyInputWhenFocusTarget())
		{
			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (c instanceof EclipseTable)
			{
				return true;
			}
			if (button instanceof InputField.InputFieldButton)
			{
				return true;
			}
			
			// A non-focusable button is passed as a null target to EFocusHandler.canReleaseFocus.
			// A false answer from it blocks the press.
			if (c != null && c instanceof EComponent)
			{
				EComponent to_comp = button.isFocusable() ? (EComponent)button : null;
				if (!EFocusHandler.canReleaseFocus((EComponent)c, to_comp, true, false))
				{
					return false;
				}
			}
		}
		else
		{
			Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			InputField field = null;
			if (comp instanceof InputFieldEditor)
			{
				InputFieldEditor editor = (InputFieldEditor)comp;
				field = editor.getInputField();
			}
			else
				if (comp instanceof InputField)
				{
					field = (InputField)comp;
				}
			if (field != null)
			{
				if (field.isPopupVisible())
				{
	            	field.hidePopup();
				}
				EclipseTable table = null;
				// The focused field is cast to EComponent here. If it is a table-cell editor,
				// editing in its enclosing EclipseTable is stopped.
				if (((EComponent)comp).isTableCellEditor())
				{
					table = (EclipseTable)SwingUtilities.getAncestorOfClass(EclipseTable.class, comp);
				}
				if (table != null && table.isEditing())
				{
					table.stopEditing();
				}
			}
		}
		return true;
	}
	
	
	protected static void uninstallOldButtonListener(AbstractButton b)
	{
		// The look and feel's listener is the BasicButtonListener among the button's listeners
	    BasicButtonListener old_listener = null;
	    // If several listeners qualify, the last one found is removed.
	    for (MouseListener listener : b.getMouseListeners())
	    {
	      if (listener instanceof BasicButtonListener)
	        old_listener = (BasicButtonListener)listener;
	    }
	    
	    if (old_listener != null)
	    {
	      old_listener.uninstallKeyboardActions(b);
	      b.removeMouseListener(old_listener);
	      b.removeMouseListener(old_listener);
	      b.removeMouseMotionListener(old_listener);
	      b.removeFocusListener(old_listener);
	      b.removeChangeListener(old_listener);
	      b.removePropertyChangeListener(old_listener);
	    }
	}
	protected static void installNewButtonListener(AbstractButton b)
	{
	    BasicButtonListener listener = new ButtonFocusHandler(b);
	    ButtonUI ui = b.getUI();
	    b.putClientProperty(ui, listener);
	    listener.installKeyboardActions(b);
	    b.addMouseListener(listener);
	    b.addMouseMotionListener(listener);
	    b.addFocusListener(listener);
	    b.addPropertyChangeListener(listener);
	    b.addChangeListener(listener);
	}

	protected AbstractButton button;
	protected Runnable do_click_action;
	
	protected class EPressedAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (canRelenquishFocusTo())
			{
				ButtonModel model = button.getModel();
	            model.setArmed(true);
	            model.setPressed(true);
				if (!button.hasFocus())
				{
				        button.requestFocus();
				}
			}
		}


	    @Override
	    public boolean isEnabled()
	    {
	    	// Tracks the model's enabled state, so a disabled button ignores the key binding.
	    	if (!button.getModel().isEnabled())
	    	{
	    		return false;
	    	}
	    	return true;
	    }

	}
}
