/*
 * Invisible overlay panel that lets a user drag table data out while holding Ctrl and Alt. A key
 * press on the table shows the panel over the table's container on the root pane's drag layer. A
 * custom gesture recognizer on the panel then starts a copy drag when the left button is dragged
 * with exactly those keys held. The drag carries a TableSelection built from either the selected
 * rows or, when started on the header, all data. The overlay hides on key release, at drag start
 * and end, and when the frame is deactivated. setVisible attaches and detaches both the
 * layered-pane entry and the frame listener.
 */
package com.obnedor.table;

import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseFrameListener;
import com.obnedor.ImageLoader;
import com.obnedor.dnd.TableSelection;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

public class TableDragSource extends JPanel implements KeyListener,
													   DragSourceListener,
													   DragGestureListener, 
													   EclipseFrameListener
{
	/**
	 * Reacts only to mouse drags. The modifier test uses equality, so any extra key such as Shift
	 * stops the gesture.
	 */
	private static class TableDragGestureRecognizer extends MouseDragGestureRecognizer
	{

		/**
		 * Constructor.
		 * 
		 * @param ds drag source
		 * @param c component
		 * @param dgl drag gesture listener.
		 */
		public TableDragGestureRecognizer(DragSource ds, Component c, DragGestureListener dgl)
		{
			// Copy is the only drag action this recognizer offers.
			super(ds, c, DnDConstants.ACTION_COPY, dgl);
		}

		/* (non-Javadoc)
		 * @see java.awt.dnd.MouseDragGestureRecognizer#mouseDragged(java.awt.event.MouseEvent)
		 */
		public void mouseDragged(MouseEvent e) 
		{
			// Fires a Drag event when the left mouse button is dragged
			// with Ctrl and Alt held.
			if (e.getModifiers() == (InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK))
			{
				// The event is recorded in the gesture's event list before the recognised gesture
				// is fired.
				appendEvent(e);
				fireDragGestureRecognized(DnDConstants.ACTION_COPY, e.getPoint());
			}
		}
	}
	
	private static final Logger LOGGER = Logger.getLogger(TableDragSource.class);

	/**
	 * Static, so the cursor image is loaded once by the first instance and shared. If loading
	 * fails, the predefined hand cursor is used.
	 */
	private static Cursor DRAG_CURSOR = null;

	private EclipseTable table = null;
	private JLayeredPane layered_pane = null;
	private EclipseFrame parent_frame;

	/*
	 * Constructor.
	 * 
	 * @param t
	 */
	public TableDragSource(EclipseTable t)
	{
		table = t;
		// Keys are heard on the table, because this panel never takes focus.
		table.addKeyListener(this);
		
		DragSource drag_source = DragSource.getDefaultDragSource();

		// The recognizer registers itself on this panel, so no reference to it needs to be kept.
		new TableDragGestureRecognizer(drag_source, this, this);

		setRequestFocusEnabled(false);
		setOpaque(false);

		// Calls the superclass directly so the override, which would attach the panel to a layered
		// pane, is not run during construction.
		super.setVisible(false);

		if(DRAG_CURSOR == null) 
		{
			try 
			{
				Image image = ImageLoader.getImage("drag_table.gif");
				// The cursor hotspot sits 2 pixels in from the image's top-left corner.
				DRAG_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(2,2), "Table Drag Cursor");
			}
			catch(Exception e) 
			{
				LOGGER.error("Failed to find the drag_table.gif.", e);
				DRAG_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			}
		}

		setCursor(DRAG_CURSOR);
	}

	/*
	 * {@inheritDoc }
	 * 
	 * @see java.awt.Component#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean vis)
	{
		// Acts only on a real change, so repeated key-press events do not add the panel or the
		// listener twice.
		if(vis != isVisible()) 
		{
			if(vis) 
			{
				Dimension d = new Dimension();
				Component table_container = table.getParent();

				// JTable may be used in a different context from Eclipse.
				if(!(table_container instanceof JViewport))
					return;

				table_container = table_container.getParent();
				layered_pane = table.getRootPane().getLayeredPane();

				Point p = new Point(0,0);

				// Moves the container's origin into layered-pane coordinates by way of screen
				// coordinates.
				SwingUtilities.convertPointToScreen(p, table_container);
				SwingUtilities.convertPointFromScreen(p, layered_pane);

				d.width = table_container.getWidth();
				// The height is capped at the header plus the table. For example, a 20-pixel
				// header, a 100-pixel table and a 300-pixel container give 120, while an 80-pixel
				// container gives 80.
				d.height = Math.min(table.getTableHeader().getHeight() + table.getHeight(), table_container.getHeight());

				setLocation(p);
				setSize(d);

				// The drag layer sits above the normal layers, so the panel covers the table and
				// receives the mouse.
				layered_pane.add(this, JLayeredPane.DRAG_LAYER);

				// Registering with the frame lets frameDeactivated hide the overlay when the
				// window loses activation. The listener is removed again when the panel hides.
				parent_frame = table.getContentPane().getParentFrame();

				if(parent_frame != null)
					parent_frame.addEclipseFrameListener(this);
			} 
			else 
			{
				if(layered_pane != null)
					layered_pane.remove(this);

				if(parent_frame != null) 
				{
					parent_frame.removeEclipseFrameListener(this);
					parent_frame = null;
				}
			}

			super.setVisible(vis);
		}
	}

	/*
	 * {@inheritDoc }
	 * 
	 * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
	 */
	public void dragGestureRecognized(DragGestureEvent e)
	{
		boolean do_drag = true;
		boolean all_data = false;
		Point src_point = e.getDragOrigin();

		// The origin is converted to screen space so it can be tested against both the table
		// bounds and the header bounds.
		SwingUtilities.convertPointToScreen(src_point, this);
		
		Point p = new Point(0,0);

		SwingUtilities.convertPointToScreen(p, table);
		
		Rectangle rect = new Rectangle(p, table.getSize());
		
		if(rect.contains(src_point))
		{
			SwingUtilities.convertPointFromScreen(src_point, table);

			int row = table.rowAtPoint(src_point);

			// A drag over a row starts only when that row is selected and then carries just the
			// selection; any other point inside the table cancels it.
			if((row >= 0) && table.isRowSelected(row))
				all_data = false;
			else
				do_drag = false;
		}
		else 
		{
			// Outside the table, a start on the header drags all data. Any other point still
			// drags, with the selection only.
			JTableHeader header = table.getTableHeader();
			
			p.x = 0;
			p.y = 0;
			
			SwingUtilities.convertPointToScreen(p, header);
			
			rect = new Rectangle(p, header.getSize());
			
			if(rect.contains(src_point))
				all_data = true;
		}

		if(do_drag)
		{
			// Hides the overlay before the drag begins, which also detaches it from the layered
			// pane.
			setVisible(false);
			
			try
			{
				// A null cursor leaves the drag cursor to the drag system. This object receives
				// the drag-source callbacks.
				e.startDrag(null, new TableSelection(table, all_data), this);
			}
			catch(InvalidDnDOperationException e1)
			{
				
			}
		}
	}

	
	/*
	 * {@inheritDoc }
	 * 
	 * @see java.awt.dnd.DragSourceListener#dragDropEnd(java.awt.dnd.DragSourceDropEvent)
	 */
	public void dragDropEnd(DragSourceDropEvent e)
	{
		// Hides the overlay whether or not the drop succeeded.
		setVisible(false);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.awt.dnd.DragSourceListener#dragEnter(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dragEnter(DragSourceDragEvent e) 
	{
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.awt.dnd.DragSourceListener#dragOver(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dragOver(DragSourceDragEvent e)
	{
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.awt.dnd.DragSourceListener#dragExit(java.awt.dnd.DragSourceEvent)
	 */
	public void dragExit(DragSourceEvent e)
	{
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.awt.dnd.DragSourceListener#dropActionChanged(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dropActionChanged(DragSourceDragEvent e)
	{
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{
		// Shows the overlay only when the pressed key is Ctrl or Alt and exactly those two
		// modifiers are down. Any other key press, or an extra modifier, hides it.
		int kc = e.getKeyCode();
		
		// Shown while Ctrl and Alt are held together
		setVisible(((kc == KeyEvent.VK_ALT) || (kc == KeyEvent.VK_CONTROL)) && (e.getModifiers() == (InputEvent.CTRL_MASK | InputEvent.ALT_MASK)));
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{
		// Any key release hides the overlay, including keys other than Ctrl and Alt.
		setVisible(false);
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.obnedor.EclipseFrameListener#frameDeactivated(com.obnedor.EclipseFrameEvent)
	 */
	public final void frameDeactivated(EclipseFrameEvent e)
	{
		// Deactivating the frame hides the overlay so it does not stay up after the window loses
		// activation.
		setVisible(false);
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.obnedor.EclipseFrameListener#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.obnedor.EclipseFrameListener#frameClosed(com.obnedor.EclipseFrameEvent)
	 */
	public void frameClosed(EclipseFrameEvent e)
	{
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.obnedor.EclipseFrameListener#frameClosing(com.obnedor.EclipseFrameEvent)
	 */
	public void frameClosing(EclipseFrameEvent e)
	{
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.obnedor.EclipseFrameListener#frameActivated(com.obnedor.EclipseFrameEvent)
	 */
	public void frameActivated(EclipseFrameEvent e)
	{
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.obnedor.EclipseFrameListener#frameIconified(com.obnedor.EclipseFrameEvent)
	 */
	public void frameIconified(EclipseFrameEvent e)
	{
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.obnedor.EclipseFrameListener#frameDeiconified(com.obnedor.EclipseFrameEvent)
	 */
	public void frameDeiconified(EclipseFrameEvent e)
	{
	}

	
	/*
	 * {@inheritDoc }
	 * 
	 * @see javax.swing.JComponent#isFocusTraversable()
	 */
	public boolean isFocusTraversable()
	{
		// Keeps focus traversal off the panel so key events keep reaching the table.
		return false; 
	}

}
