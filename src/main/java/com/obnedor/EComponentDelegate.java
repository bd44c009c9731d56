/*
 * Tracks the ContentPane enclosing its owner through ancestor events: added and moved rescan the
 * hierarchy, removed clears the cached pane. getParentContentPane therefore returns null before
 * the first ancestorAdded and after removal. It also stores neighbouring components on four sides
 * for callers to set and read.
 */
package com.obnedor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class EComponentDelegate implements AncestorListener
{
	private JComponent owner;
	
	public EComponentDelegate(JComponent owner)
	{
		this.owner = owner;
		this.owner.addAncestorListener(this);
	}
	
	public ContentPane getParentContentPane()
	{
		return parent_cp;
	}
	
	public Component getComponentToLeft()
	{
		return left_of;
	}
	
	public void setComponentToLeft(Component comp)
	{
		left_of = comp;
	}
	
	public Component getComponentToRight()
	{
		return right_of;
	}
	
	public void setComponentToRight(Component comp)
	{
		right_of = comp;
	}
	
	public Component getComponentAbove()
	{
		return above;
	}
	
	public void setComponentAbove(Component comp)
	{
		above = comp;
	}
	
	public Component getComponentBelow()
	{
		return below;
	}
	
	public void setComponentBelow(Component comp)
	{
		below = comp;
	}
	
	public void ancestorAdded(AncestorEvent e)
	{
		findParentContentPane();
	}
	
	public void ancestorRemoved(AncestorEvent e)
	{
		parent_cp = null;
	}
	
	public void ancestorMoved(AncestorEvent e)
	{
		findParentContentPane();
	}
	
	/**
	 * Looks first for a ContentPane among the owner's parents; if none is found, it takes the
	 * enclosing JFrame or JDialog and uses the pane of its EclipseFrame.ContainingPanel, leaving
	 * null for any other content pane.
	 */
	public void findParentContentPane()
	{
		Component c = owner;
		while (c != null && !(c instanceof ContentPane))
			c = c.getParent();
		
		// Casting null is allowed, so a search that reaches the top leaves parent_cp null.
		parent_cp = (ContentPane)c;
		if (parent_cp == null)
		{	// Check if the component is in a frame's or dialog's content pane and use that for its ancestor
			c = owner;
			while (c != null && !(c instanceof JFrame) && !(c instanceof JDialog))
				c = c.getParent();
			if (c instanceof JFrame)
			{
				Container con = ((JFrame)c).getContentPane(); 
				if (con instanceof EclipseFrame.ContainingPanel)
					parent_cp = ((EclipseFrame.ContainingPanel)con).getContentPane();
			}
			else if (c instanceof JDialog)
			{
				Container con = ((JDialog)c).getContentPane(); 
				if (con instanceof EclipseFrame.ContainingPanel)
					parent_cp = ((EclipseFrame.ContainingPanel)con).getContentPane();					
			}
		}

		
	}
	
	private Component	left_of = null;
	private Component	right_of = null;
	private Component 	above = null;
	private Component	below = null;
	private ContentPane parent_cp = null;	
}
