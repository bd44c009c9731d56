package com.obnedor.userdefined;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

/**
 * The label of a user-defined form. A label holding a hot key underlines the hot key's word and,
 * when clicked, tells its action listeners with the command "form~key" (the form to run and the
 * dictionary item whose value is its key).
 */
public class UDLabelComponent extends JLabel
{
	public UDLabelComponent(String text)
	{
		super(text);
		this.text = text;
	}

	/**
	 * @param action   the form to run
	 * @param key      the dictionary item giving the key of the form's record
	 * @param char_pos 1-based position in the label where the hot key's word starts
	 */
	public void setHotKeyData(String action, String key, int char_pos)
	{
		command = action + "~" + key;
		int start = Math.max(0, Math.min(char_pos - 1, text.length()));
		int end = text.indexOf(' ', start);
		if (end < 0)
			end = text.length();
		setText("<html><pre style='margin:0'>" + escape(text.substring(0, start)) + "<u>"
				+ escape(text.substring(start, end)) + "</u>" + escape(text.substring(end)) + "</pre></html>");
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		if (!clickable)
		{
			clickable = true;
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e)
				{
					ActionEvent evt = new ActionEvent(UDLabelComponent.this, ActionEvent.ACTION_PERFORMED, command);
					for (ActionListener l : listeners.getListeners(ActionListener.class))
						l.actionPerformed(evt);
				}
			});
		}
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void addActionListener(ActionListener l)
	{
		listeners.add(ActionListener.class, l);
	}

	private final String text;
	private final EventListenerList listeners = new EventListenerList();
	private String command = "";
	private boolean clickable;
}
