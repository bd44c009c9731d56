package com.obnedor.inputs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A grey hint (text and/or icon) laid inside a text component, at a BorderLayout position, while
 * the component is empty: always, or only while it has or lacks the focus.
 */
public class TextPrompt extends JLabel implements FocusListener, DocumentListener
{
	public enum Show
	{
		ALWAYS, FOCUS_GAINED, FOCUS_LOST
	}

	public TextPrompt(String text, JTextComponent component, Show show, String position)
	{
		super(text);
		this.component = component;
		this.show = show;
		setForeground(Color.GRAY);
		setFont(component.getFont());
		Insets in = component.getInsets();
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2 + in.right));
		if (!(component.getLayout() instanceof BorderLayout))
			component.setLayout(new BorderLayout());
		component.add(this, position);
		component.addFocusListener(this);
		component.getDocument().addDocumentListener(this);
		checkForPrompt();
	}

	private void checkForPrompt()
	{
		boolean empty = component.getDocument().getLength() == 0;
		boolean visible;
		switch (show)
		{
			case FOCUS_GAINED:
				visible = empty && component.hasFocus();
				break;
			case FOCUS_LOST:
				visible = empty && !component.hasFocus();
				break;
			default:
				visible = empty;
		}
		setVisible(visible);
	}

	public void focusGained(FocusEvent e)
	{
		checkForPrompt();
	}

	public void focusLost(FocusEvent e)
	{
		checkForPrompt();
	}

	public void insertUpdate(DocumentEvent e)
	{
		checkForPrompt();
	}

	public void removeUpdate(DocumentEvent e)
	{
		checkForPrompt();
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

	private JTextComponent component;
	private Show show;
}
