/*
 * Combines a text field with an icon button on its right into one input, where a button click or
 * an F10 press both become an ActionEvent carrying the command given at construction. That event
 * goes to listeners registered on the panel. Focus requests, focus-traversal settings and
 * WHEN_FOCUSED key bindings are forwarded to the text field, so in a form the panel behaves like
 * the field. The nested text field subclass only widens processKeyBinding to public, so the panel
 * can call it on its field.
 */
package com.obnedor.inputs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class PropertiesDialogInput extends JPanel implements ActionListener
{
	public PropertiesDialogInput(Icon button_icon, String button_action_cmd)
	{
		super(new BorderLayout());
		text_field = new PDTextField();
		button = new JButton(button_icon);
		button.setMargin(new Insets(1,2,0,1));
		// Keeps the button from becoming the root pane's default button and from taking focus when
		// clicked, so the caret stays in the text field.
		button.setDefaultCapable(false);
		button.setFocusable(false);
		button.addActionListener(this);
		action_cmd = button_action_cmd;
		text_field.getActionMap().put("f10-action", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fireActionEvent();
			}
		});
		// F10 is bound only in the field's WHEN_FOCUSED input map, so it fires only while the text
		// field itself has focus.
		text_field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "f10-action");


		add(text_field, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
	}

	public void setText(String text)
	{
		text_field.setText(text);
	}

	public String getText()
	{
		return text_field.getText();
	}
	
	public JTextField getTextField()
	{
		return text_field;
	}


	@Override
	public void requestFocus()
	{
		text_field.requestFocus();
	}

	@Override
	public boolean requestFocus(boolean temp)
	{
		return text_field.requestFocus(temp);
	}
	
	@Override
	public boolean requestFocusInWindow()
	{
		return text_field.requestFocusInWindow();
	}

	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}
	  
	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}
  
	protected void fireActionEvent()
	{
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action_cmd);

		Object[] listeners = listenerList.getListeners(ActionListener.class);
		// Walks the listener array from its end, so the listener added last is notified first.
		for (int i = listeners.length - 1; i >= 0; i--)
		{
			((ActionListener)listeners[i]).actionPerformed(e);
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		fireActionEvent();
	}
	
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
			int condition, boolean pressed)
	{
		// Only focused-key bindings are handed to the text field; ancestor and window bindings
		// still go through the panel's own maps.
		if (condition == JComponent.WHEN_FOCUSED)
		{
			return text_field.processKeyBinding(ks, e, condition, pressed);
		}
		else
		{
			return super.processKeyBinding(ks, e, condition, pressed);
		}
	}

	
	@Override
	public void setNextFocusableComponent(Component comp)
	{
		text_field.setNextFocusableComponent(comp);
	}

	@Override
	public Component getNextFocusableComponent()
	{
		return text_field.getNextFocusableComponent();
	}


	protected PDTextField text_field;
	protected JButton button;
	protected String action_cmd;
	
	
	protected static class PDTextField extends JTextField
	{
		@Override
		public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
		{
			return super.processKeyBinding(ks, e, condition, pressed);
		}
	}
}
