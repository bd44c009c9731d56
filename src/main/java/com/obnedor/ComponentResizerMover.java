package com.obnedor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Resizes an undecorated window by its edges and moves it by its header. OutsideGlassPanel
 * hands it the window's mouse events in window coordinates.
 */
public class ComponentResizerMover extends MouseAdapter
{
	/** How close to an edge, in pixels, the pointer resizes instead of acting on the content. */
	private static final int BORDER = 5;
	private static final Dimension MINIMUM_SIZE = new Dimension(100, 40);

	private final Window window;
	private Component header;

	private int direction = 0;
	private boolean moving = false;
	private Point pressedOnScreen;
	private Rectangle pressedBounds;
	private Cursor savedCursor;

	private static final int NORTH = 1;
	private static final int WEST = 2;
	private static final int SOUTH = 4;
	private static final int EAST = 8;

	public ComponentResizerMover(Window window)
	{
		this.window = window;
	}

	/**
	 * Dragging on this component (the title bar) moves the window.
	 */
	public void registerHeaderComponent(Component header)
	{
		this.header = header;
	}

	private boolean isMaximized()
	{
		return (window instanceof Frame) && ((((Frame) window).getExtendedState() & Frame.MAXIMIZED_BOTH) != 0);
	}

	private int edgesAt(Point p)
	{
		int edges = 0;
		if(p.x < BORDER)
			edges |= WEST;
		if(p.x > window.getWidth() - BORDER)
			edges |= EAST;
		if(p.y < BORDER)
			edges |= NORTH;
		if(p.y > window.getHeight() - BORDER)
			edges |= SOUTH;
		return edges;
	}

	private static Cursor cursorFor(int edges)
	{
		switch(edges)
		{
			case NORTH: return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
			case SOUTH: return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
			case WEST: return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
			case EAST: return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
			case NORTH | WEST: return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			case NORTH | EAST: return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			case SOUTH | WEST: return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			case SOUTH | EAST: return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			default: return null;
		}
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		if(isMaximized())
			return;
		Cursor cursor = cursorFor(edgesAt(e.getPoint()));
		if(cursor != null)
		{
			if(savedCursor == null)
				savedCursor = window.getCursor();
			window.setCursor(cursor);
		}
		else
		{
			restoreCursor();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		mouseMoved(e);
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		if(direction == 0 && !moving)
			restoreCursor();
	}

	private void restoreCursor()
	{
		if(savedCursor != null)
		{
			window.setCursor(savedCursor);
			savedCursor = null;
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if(isMaximized() || !SwingUtilities.isLeftMouseButton(e))
			return;
		direction = edgesAt(e.getPoint());
		Component source = e.getComponent();
		moving = (direction == 0) && header != null && source != null
				&& (source == header || SwingUtilities.isDescendingFrom(source, header));
		if(direction != 0 || moving)
		{
			pressedOnScreen = e.getLocationOnScreen();
			pressedBounds = window.getBounds();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if(pressedOnScreen == null)
			return;
		Point now = e.getLocationOnScreen();
		int dx = now.x - pressedOnScreen.x;
		int dy = now.y - pressedOnScreen.y;
		if(moving)
		{
			window.setLocation(pressedBounds.x + dx, pressedBounds.y + dy);
			return;
		}
		Rectangle b = new Rectangle(pressedBounds);
		if((direction & WEST) != 0)
		{
			int w = Math.max(MINIMUM_SIZE.width, pressedBounds.width - dx);
			b.x = pressedBounds.x + pressedBounds.width - w;
			b.width = w;
		}
		if((direction & EAST) != 0)
			b.width = Math.max(MINIMUM_SIZE.width, pressedBounds.width + dx);
		if((direction & NORTH) != 0)
		{
			int h = Math.max(MINIMUM_SIZE.height, pressedBounds.height - dy);
			b.y = pressedBounds.y + pressedBounds.height - h;
			b.height = h;
		}
		if((direction & SOUTH) != 0)
			b.height = Math.max(MINIMUM_SIZE.height, pressedBounds.height + dy);
		window.setBounds(b);
		window.validate();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		direction = 0;
		moving = false;
		pressedOnScreen = null;
		pressedBounds = null;
		restoreCursor();
	}
}
