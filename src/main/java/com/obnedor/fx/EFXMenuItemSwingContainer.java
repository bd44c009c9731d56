/*
 * Holds a menu item's text, action string, optional icon and source object, plus a list of AWT
 * ActionListeners that other code reads back through getActionListeners.
 */
package com.obnedor.fx;

import com.obnedor.util.EclipseIcon;

import java.awt.event.ActionListener;
import java.util.ArrayList;

public class EFXMenuItemSwingContainer
{
	
	private String text;
	private String action;
	private EclipseIcon icon;
	private Object swingSource;
	
	private ArrayList<ActionListener> listeners;
	
	public EFXMenuItemSwingContainer(String text, String action)
	{
		this(text, action, null);
	}
	
	public EFXMenuItemSwingContainer(String text, String action, EclipseIcon icon)
	{
		this.text = text;
		this.action = action;
		this.icon = icon;
		// clear creates the listener list, so the list is never null after construction unless
		// setActionListeners is passed null.
		this.clear();
	}
	
	public void setSwingSource(Object source)
	{
		swingSource = source;
	}
	
	public Object getSource()
	{
		return swingSource;
	}
	
	public synchronized void addActionListener(ActionListener listener)
	{
		// A listener already present, by equals, is not added again.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeActionListener(ActionListener listener)
	{
		listeners.remove(listener);
	}
	
	public synchronized void setActionListeners(ArrayList<ActionListener> listeners)
	{
		this.listeners = listeners;
	}
	
	public void clear()
	{
		// Replaces the list rather than emptying it, so a list obtained earlier from
		// getActionListeners keeps its entries.
		listeners = new ArrayList<ActionListener>();
	}
	
	public String getText()
	{
		return text;
	}

	public String getAction()
	{
		return action;
	}

	public EclipseIcon getIcon()
	{
		return icon;
	}

	public ArrayList<ActionListener> getActionListeners()
	{
		return listeners;
	}

}
