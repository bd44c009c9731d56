/*
 * Focus traversal policy for a content pane that lets callers pin explicit neighbors for Tab order
 * and for the four arrow directions. Tab lookups fall back to the layout policy, and arrow lookups
 * fall back to a geometric search. Components are stored under their inner editor via
 * getFocusableComp, so lookups must pass that inner component. The geometric search builds a strip
 * beside the focused component, collects showing, accepted components inside it nearest first, and
 * widens to each enclosing container up to the pane. It also holds the transfer state that the
 * keyboard focus manager clears on new clicks and tags with the clicked component on release.
 */
package com.obnedor;

import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class EFocusTraversalPolicy extends LayoutFocusTraversalPolicy implements SwingConstants
{
	@Override
	protected boolean accept(Component aComponent) 
	{
		// Read-only text fields are left out of traversal, and all components follow the
		// layout policy's rules.
		if (aComponent instanceof JTextField)
			return ((JTextField)aComponent).isEditable() && super.accept(aComponent);
		else
			return super.accept(aComponent);
	}

	public EFocusTraversalPolicy(ContentPane parent)
	{
		this.parent_pane = parent;
		comps_above = new HashMap<Component, Component>(11);
		comps_below = new HashMap<Component, Component>(11);
		comps_right = new HashMap<Component, Component>(11);
		comps_left = new HashMap<Component, Component>(11);
		comps_before = new HashMap<Component, Component>(11);
		comps_after = new HashMap<Component, Component>(11);
		transferState = new EFocusTransferState();
	}

	/**
	 * Records a pending focus move under the state's lock; the trigger target is reset to null, so
	 * one recorded by an earlier mouse release is dropped.
	 */
	public void setFocusTransferState(EComponent new_target, boolean is_window_close)
	{
		synchronized (transferState)
		{
			transferState.setHasState(true);
			transferState.setNewComp(new_target);
			transferState.setClose(is_window_close);
			transferState.setTriggerTarget(null);
		}
	}

	/**
	 * Hands newState to setState on the held object; the field itself is only assigned in the
	 * constructor, so references from getFocusTransferState stay current.
	 */
	public void setFocusTransferState(EFocusTransferState newState)
	{
		transferState.setState(newState);
	}

	public boolean isTransferStateSet()
	{
		return transferState.getHasState();
	}

	public EComponent getTransferStateNewTarget()
	{
		return transferState.getNewComp();
	}

	public boolean getTransferStateIsWindowClose()
	{
		return transferState.isClose();
	}

	public void clearTransferState()
	{
		transferState.clearTransferState();
	}

	/**
	 * A null action still replaces the stored action but leaves the has-state flag as it was.
	 */
	public void setTransferTargetAction(Runnable action)
	{
		synchronized (transferState)
		{
			if(action!=null)
			{
				transferState.setHasState(true);
			}
			transferState.setTargetAction(action);
		}
	}

	public void setTransferTriggerTarget(Component triggerTarget)
	{
		transferState.setTriggerTarget(triggerTarget);
	}

	public Component getTransferTriggerTarget()
	{
		return transferState.getTriggerTarget();
	}

	public EFocusTransferState getFocusTransferState()
	{
		return transferState;
	}
	public void setTransferState(EFocusTransferState newState)
	{
		transferState.setState(newState);
	}

	public Runnable getTransferTargetAction()
	{
		return transferState.getTargetAction();
	}

	/**
	 * Stores the unwrapped component; until this is called, the layout policy picks the default.
	 */
	public void setDefaultComponent(Component comp)
	{
		default_comp = getFocusableComp(comp);
	}

	@Override
	public Component getDefaultComponent(Container focus_cycle_root)
	{
		if (default_comp != null)
			return default_comp;
		
		return super.getDefaultComponent(focus_cycle_root);
	}

	/**
	 * Both key and value are unwrapped, so a lookup must use the inner component, such as a
	 * TextAreaInput's text area, to find the entry.
	 */
	public void setComponentAbove(Component comp, Component above)
	{
		comps_above.put(getFocusableComp(comp), getFocusableComp(above));
	}

	public void setComponentBelow(Component comp, Component below)
	{
		comps_below.put(getFocusableComp(comp), getFocusableComp(below));
	}

	public void setComponentToLeft(Component comp, Component left)
	{
		comps_left.put(getFocusableComp(comp), getFocusableComp(left));
	}

	public void setComponentToRight(Component comp, Component right)
	{
		comps_right.put(getFocusableComp(comp), getFocusableComp(right));
	}

	public void setComponentBefore(Component comp, Component before)
	{
		comps_before.put(getFocusableComp(comp), getFocusableComp(before));
	}

	public void setComponentAfter(Component comp, Component after)
	{
		comps_after.put(getFocusableComp(comp), getFocusableComp(after));
	}

	/**
	 * An explicit successor from setComponentAfter wins, otherwise layout order is used;
	 * getComponentBefore works the same way with its own map.
	 */
	@Override
	public Component getComponentAfter(Container focus_cycle_root, Component comp)
	{
		Component result = comps_after.get(comp);
		return (result == null) ? super.getComponentAfter(focus_cycle_root, comp) : result;
	}

	@Override
	public Component getComponentBefore(Container focus_cycle_root, Component comp)
	{
		Component result = comps_before.get(comp);
		return (result == null) ? super.getComponentBefore(focus_cycle_root, comp) : result;
	}

	/**
	 * Returns a registered neighbor for the SwingConstants direction, otherwise searches
	 * geometrically, and may return null when nothing lies that way. Any other direction skips the
	 * maps and then throws from calculateInclusionRectangle.
	 */
	public Component getNextComponentInDirection(Component c, int dir)
	{
		Component result = null;
		ArrayList<Component> comps = new ArrayList<Component>();
		switch (dir)
		{
		case NORTH:
			result = comps_above.get(c);
			break;
			
		case SOUTH:
			result = comps_below.get(c);
			break;
			
		case WEST:
			result = comps_left.get(c);
			break;
			
		case EAST:
			result = comps_right.get(c);
			break;
		}

		if (result == null)
		{
			// look for focusable components in the given direction, widening the
			// search to each enclosing container up to parent_pane
			Rectangle c_bounds = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), parent_pane);
			Container parent;
			do
			{
				parent = c.getParent();
				Rectangle inclusion_rect = calculateInclusionRectangle(parent, c, c_bounds, dir);
				getOrderedFocusableComponentsInRect(parent,
													inclusion_rect,
													comps, dir);
				// The list is ordered nearest first, so index 0 is the closest match; if it is
				// empty, the next pass searches beside the enclosing container.
				if (comps.size() != 0)
					result = comps.get(0);
				c = parent;
			}
			while (result == null && !parent.equals(parent_pane));

			return result;
		}

		return result;
	}
	
	/**
	 * Builds the strip in pane coordinates, then converts it into parent's coordinates for the
	 * child scan. For NORTH, comp at pane y 120 with the focused component at x 40 and width 80
	 * gives x 40, y 0, width 80, height 119: everything above, in that column.
	 */
	protected Rectangle calculateInclusionRectangle(Component parent, Component comp, Rectangle focus_comp_bounds, int direction)
	{
		Rectangle result = null;
		// rectangle for getting all focusable components - computed by figuring out where the component passed in is in the parent pane
		switch (direction)
		{		
		case NORTH:
			// convert bounds in comp's parent panel to bounds in parent_pane and then pare down height and set y and width based on the focus component passed in
			result = SwingUtilities.convertRectangle(parent, comp.getBounds(), parent_pane);
			result.height = result.y - 1;
			result.y = 0;
			result.x = focus_comp_bounds.x;
			result.width = focus_comp_bounds.width;
			break;
			
		case EAST:
			// transmit bounds from comp's parent panel to parent_pane and then set x and width based on fact that its to the right
			result = comp.getBounds();
			// Shift to comp's right edge before converting; with parent at the pane origin, x 50
			// and width 100 in a pane 400 wide give a strip from x 150 with width 250.
			result.x += result.width;
			result = SwingUtilities.convertRectangle(parent, result, parent_pane);
			result.width = parent_pane.getWidth() - result.x;
			result.y = focus_comp_bounds.y;
			result.height = focus_comp_bounds.height;
			break;
			
		case SOUTH:
			// convert bounds in comp's parent panel to bounds in parent_pane and set height and y based on where the focus component is
			result = comp.getBounds();
			result.y += result.height;
			result = SwingUtilities.convertRectangle(parent, result, parent_pane);
			result.height = parent_pane.getHeight() - result.y;
			result.x = focus_comp_bounds.x;
			result.width = focus_comp_bounds.width;
			break;
			
		case WEST:
			result = SwingUtilities.convertRectangle(parent, comp.getBounds(), parent_pane);
			// Covers everything left of comp, from pane x 0 to one pixel before its left edge.
			result.width = result.x - 1;
			result.x = 0;
			result.y = focus_comp_bounds.y;
			result.height = focus_comp_bounds.height;
			break;
			
		default:
			throw new IllegalArgumentException("Invalid Direction");
		}
		
		// now return the resulting rectangle converted into the container's coordinates
		return SwingUtilities.convertRectangle(parent_pane, result, parent);
	}
	
	/**
	 * Inserts into comps, keeping it sorted by compareComponentOrders. A container with children,
	 * other than a JTable, is never a candidate itself: rect is converted into its coordinates and
	 * its children are scanned instead. comp_ct is refreshed after each recursion because the
	 * callee grows the shared list.
	 */
	protected void getOrderedFocusableComponentsInRect(Container parent,
													   Rectangle rect,
													   ArrayList<Component> comps,
													   int direction)
	{
		Component[] children = parent.getComponents();
		int comp_ct = comps.size();
		int total_ct = children.length;
		
		for (int i = 0; i < total_ct; i++)
		{
			Rectangle bounds = children[i].getBounds();
			if (bounds.intersects(rect))
			{
				if (children[i] instanceof Container && !(children[i] instanceof JTable))
				{
					if (((Container)children[i]).getComponentCount() > 0)
					{
						Rectangle new_rect = SwingUtilities.convertRectangle(parent, rect, children[i]);
						getOrderedFocusableComponentsInRect((Container)children[i], new_rect, comps, direction);
						comp_ct = comps.size();
						continue;
					}
				}

				if (accept(children[i]) && children[i].isShowing())
				{
					boolean added = false;
					// AFTER inserts the candidate ahead of entry j, BEFORE keeps looking,
					// EXCLUDE_FIRST replaces entry j, and EXCLUDE_SECOND drops the candidate;
					// falling off the end appends it as the farthest.
					for (int j = 0; !added && j < comp_ct; j++)
					{
						int compare = compareComponentOrders(comps.get(j), children[i], direction);
						switch (compare)
						{
						case AFTER:
							comps.add(j++, children[i]);
							comp_ct++;
							added = true;
							break;
							
						case BEFORE:
							
							break;
							
						// A replacement leaves the size unchanged, so comp_ct is not bumped.
						case EXCLUDE_FIRST:
							comps.remove(j);
							comps.add(j, children[i]);
							added = true;
							break;
							
						case EXCLUDE_SECOND:
							added = true;
							break;
						}
					}
					if (!added)
					{
						comps.add(children[i]);
						comp_ct++;
					}
				}
			}
		}
	}

	
	/**
	 * Compares existing entry c1 with candidate c2 by their top-left corners in pane coordinates,
	 * nearest first: smaller y for SOUTH, larger y for NORTH, smaller x for EAST, larger x for
	 * WEST. On a tie in that axis one is kept: the smaller x for NORTH and SOUTH, the smaller y
	 * for EAST, the larger y for WEST.
	 */
	protected int compareComponentOrders(Component c1, Component c2, int direction)
	{
		int result;
		Rectangle bounds = SwingUtilities.convertRectangle(c1.getParent(), c1.getBounds(), parent_pane);
		int x1 = bounds.x;
		int y1 = bounds.y;
		bounds = SwingUtilities.convertRectangle(c2.getParent(), c2.getBounds(), parent_pane);
		int x2 = bounds.x;
		int y2 = bounds.y;
		switch (direction)
		{
		case NORTH:
			if (y1 == y2)
				result = (x1 < x2) ? EXCLUDE_SECOND : EXCLUDE_FIRST;
			else
				result = (y1 < y2) ? AFTER : BEFORE;
			break;
			
		case EAST:
			if (x1 == x2)
				result = (y1 < y2) ? EXCLUDE_SECOND : EXCLUDE_FIRST;
			else
				result = (x1 < x2) ? BEFORE : AFTER;
			break;
			
		case SOUTH:
			if (y1 == y2)
				result = (x1 < x2) ? EXCLUDE_SECOND : EXCLUDE_FIRST;
			else
				result = (y1 < y2) ? BEFORE : AFTER;
			break;
			
		case WEST:
			if (x1 == x2)
				result = (y1 < y2) ? EXCLUDE_FIRST : EXCLUDE_SECOND;
			else
				result = (x1 < x2) ? AFTER : BEFORE;
			break;
			
		default:
			throw new IllegalArgumentException("Invalid Direction");
		}
		return result;
	}


	/**
	 * Maps wrapper inputs to their text area or editor component; anything else, null included, is
	 * returned as is.
	 */
	protected Component getFocusableComp (Component c)
	{
		if (c instanceof TextAreaInput)
			c = ((TextAreaInput)c).getTextArea();
		else
			if (c instanceof InputField)
				c = ((InputField)c).getEditor().getEditorComponent();
		return c;
	}

    /**
     * The coordinate space for every geometric comparison and the point where the upward search
     * stops.
     */
    protected ContentPane parent_pane;
	protected EFocusTransferState transferState;
	/**
	 * Each map holds one neighbor per component; a later set call replaces the earlier one.
	 */
	protected HashMap<Component, Component> comps_above, comps_below, comps_right,
					comps_left, comps_before, comps_after;
	protected Component default_comp;
	/**
	 * Result codes of compareComponentOrders, read by the insertion loop.
	 */
	protected static final int BEFORE = 0;
	protected static final int AFTER = 1;
	protected static final int EXCLUDE_FIRST = 2;
	protected static final int EXCLUDE_SECOND = 3;
}
