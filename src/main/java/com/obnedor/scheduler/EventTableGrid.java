package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 *  This class implements the grid area displayed on the Scheduler screen.
 *  It paints the rows and columns on the screen; each column represents
 *  one day shown by the table.
 *
 *  This is an abstract class; subclasses define the row height, the
 *  drag and drop handling and the creation of new events.
 *
 *  Event items are shown as child EventComponents of this panel, and the
 *  grid listens to them for editing and selection changes.
 *
 * @see EventComponent
 * @see EventDescriptor
 * @see EventTable
 */

public abstract class EventTableGrid extends JPanel
	implements EComponent, DropTargetListener, DragSourceListener,
	       MouseListener, EventComponentListener
{
	////////////////////////////////////
	//  Constructors and initializers //
	////////////////////////////////////

	public EventTableGrid(EventTable parent_table, 
		int rows, int cols, boolean show_half_hours, 
		boolean can_resize_events, ContentPane parent)
	{
		this.table = parent_table;
		this.rows = rows;
		this.cols = cols;
		comp_delegate = new EComponentDelegate(this);
		show_half = show_half_hours;
		this.can_resize_events = can_resize_events;
		this.parent = parent;

		addMouseListener(this);
	}

	public boolean isCurrentFocusOwner()
	{
		return hasFocus();
	}

	/// abstract methods

	public abstract int getRowHeight();

	/**
	 *  Determines what the drag will do to the object being dragged,
	 *  based on the initial point at which the drag was acquired.
	 */
	protected abstract int calcDragType(Point pt, EventComponent ec);

	/**
	 *  Updates the coordinates and/or size of the proposed drop rectangle 
	 *  as it is dragged over the cells.
	 */
	protected abstract void updateDragRect(DropTargetDragEvent evt);

	/**
	 *  Calculates the height of the drag rectangle for the dragged event.
	 */
	protected abstract int calcDragRectHeight(EventComponent ec);

	/**
	 *  After a drop is complete, updates the dragged event to match the
	 *  drop point.
	 */
	protected abstract void processDrop(Point pt, EventComponent ec, int drag_type);

	/**
	 *  After user creates an item, creates and initializes an event
	 *  descriptor to hold information about the item.
	 */
	protected abstract EventDescriptor createNewEventDescriptor(int row, int col);

	/**
	 *  Called after editing of an event finished without being canceled;
	 *  moves the selection on.
	 */
	protected abstract void selectNextCellAfterEditing();


	//////////////////////////////////////////
	//   Table Management Methods           //
	//////////////////////////////////////////

	/**
	 *  Retrieves the event component selected in this cell
	 */
	public EventComponent getSelectedEvent()
	{
		return selected_comp;
	}

	public int getColumnWidth()
	{ return getWidth() / table.getNumDaysShown(); }

	public Rectangle getCellRect(int row, int col)
	{
		Rectangle result = new Rectangle();
		int col_width = getColumnWidth();
		int row_height = getRowHeight();

		result.x = col * col_width;
		// Each row takes row_height plus one pixel for its grid line. For example, with a row
		// height of 20, row 3 starts at y = 63.
		result.y = row * (row_height + 1);
		result.width = col_width;
		result.height = row_height + 1;

		return result;
	}

	public int getRowAtPoint(Point p)
	{
		// This must stay the inverse of getCellRect's row step of row_height + 1, or hit-testing
		// would drift away from the painted rows.
		return p.y / (getRowHeight() + 1);
	}

	public int getColumnAtPoint(Point p)
	{
		// Points in the leftover strip at the right edge give a column index equal to the number
		// of days shown, which lies past the last column.
		return p.x / getColumnWidth();
	}

	public Calendar getStartDate()
	{ return table.getStartDate(); }

	public EventComponent getEcomponentByDesc(EventDescriptor evt_desc)
	{
		Component[] clist = getComponents();
		int clen = clist.length;
		for(int ii = 0; ii < clen; ii++) {
			if(clist[ii] instanceof EventComponent)
				if(((EventComponent)clist[ii]).getEventDescriptor() == evt_desc)
					return (EventComponent)clist[ii];
		}

		// not found
		return null;
	}

	public int getNumDaysShown()
	{
		return table.getNumDaysShown();
	}

	/// EComponent stuff
	public boolean isTableCellEditor()
	{ return false; }

	/// end EComponent methods


	/**
	 *  Creates a new EventComponent and adds it to this grid
	 */
	public EventComponent add(EventDescriptor evt)
	{
		EventComponent comp = new EventComponent(evt, table.getDataModel(), 
			this, can_resize_events, parent);

		comp.addEventComponentListener(this);
		add("dummy", comp);

		return comp;
	}

	public void scrollSelectionToTop()
	{
		Container c = getParent();
		for ( ; c != null && !(c instanceof JViewport); c = c.getParent());

		if(c != null) {
			Rectangle r = getSelectedCellRect();
			Point p = new Point(r.x, r.y);

			((JViewport) c).setViewPosition(p);
		}
	}

	public void ensureSelectionIsVisible()
	{
		Rectangle rect = getSelectedCellRect();
		scrollRectToVisible(rect);
	}

	public int getSelectedRow()
	{ return sel_row; }

	public int getSelectedColumn()
	{ return sel_col; }

	protected Rectangle getSelectedCellRect()
	{ return getCellRect(sel_row, sel_col); }

	public void selectCell(int row, int col)
	{
		selectCell(row, col, SwingConstants.EAST);
	}

	protected void selectCell(int row, int col, int moving_dir)
	{
		sel_row = row;
		sel_col = col;

		// The old component must be deselected before the selected_comp reference is replaced, or
		// it would keep drawing as selected.
		if(selected_comp != null)
			setCurrentComponentSelected(false);

		selected_comp = null;

		selected_comp = getNextComponentInCurrentCell(moving_dir);

		// The component is highlighted and scrolled into view only while the grid has focus.
		// Without focus the choice is still kept in selected_comp.
		if(hasFocus()) {
			if(selected_comp != null)
				setCurrentComponentSelected(true);

			ensureSelectionIsVisible();
		}

		repaint();
	}

	/**
	 *  Finds the next component in the selected cell when moving in the
	 *  given direction, starting from the selected component or, if none
	 *  is selected, from the matching edge of the cell.
	 */
	protected EventComponent getNextComponentInCurrentCell(int direction)
	{
		EventComponent next_comp = null;
		EventComponent[] comps = getComponentsInCell(sel_row, sel_col);

		// start point of the search; for vertical moves the Y value
		// lies beyond the cell so every component in it qualifies
		Point sel_pt;
		// With no selected component, the starting point is set just outside the matching edge of
		// the cell. For EAST it is one pixel left of and above the cell, so the top-left item
		// wins. For NORTH the Y of Integer.MAX_VALUE means every item in the cell is above it.
		if(selected_comp == null) {
			Rectangle cell_bounds = getSelectedCellRect();
			sel_pt = new Point();
			// Any direction other than the four compass values leaves sel_pt at (0,0).
			switch(direction) {
				case SwingConstants.NORTH:
					sel_pt.x = cell_bounds.x + 2;
					sel_pt.y = Integer.MAX_VALUE;
					break;
			
				case SwingConstants.EAST:
					sel_pt.x = cell_bounds.x - 1;
					sel_pt.y = cell_bounds.y - 1;
					break;
			
				case SwingConstants.SOUTH:
					sel_pt.x = cell_bounds.x + 2;
					sel_pt.y = -1;
					break;
			
				case SwingConstants.WEST:
					sel_pt.x = cell_bounds.x + cell_bounds.width;
					sel_pt.y = cell_bounds.y - 1;
					break;
			}
		} else {
			sel_pt = selected_comp.getLocation();
		}

		for(int ii = 0; ii < comps.length; ii++) {
			Point p1 = comps[ii].getLocation();

			switch(direction) {
				case SwingConstants.NORTH:
					Point p2 = (Point) p1.clone();
					p2.x += comps[ii].getWidth() - 1;
					// any item whose top edge is above the selection start,
					// whose horizontal bounds contain the start's X, and
					// which is lower than any previously found item
					if(sel_pt.y > p1.y &&
					   sel_pt.x >= p1.x && sel_pt.x <= p2.x &&
					   (next_comp == null || 
					    next_comp.getLocation().y < p1.y))
						next_comp = comps[ii];
					break;
	
				case SwingConstants.EAST:
					if(p1.x > sel_pt.x) {
						if(next_comp == null) {
							next_comp = comps[ii];
						} else {
							p2 = next_comp.getLocation();
							// Ties on X are broken by the smaller Y, so the search scans left to
							// right and then top to bottom, which keeps repeated Right presses
							// moving in a fixed order.
							if(p1.x < p2.x || (p1.x == p2.x && p1.y < p2.y))
								next_comp = comps[ii];
						}
					}
	
					break;

				case SwingConstants.SOUTH:
					p2 = (Point) p1.clone();
					p2.x += comps[ii].getWidth() - 1;
					// any item whose top edge is below the selection start,
					// whose horizontal bounds contain the start's X, and
					// which is higher than any previously found item
					if(sel_pt.y < p1.y &&
					   sel_pt.x >= p1.x && sel_pt.x <= p2.x &&
					   (next_comp == null ||
					    next_comp.getLocation().y > p1.y))
						next_comp = comps[ii];
					break;
	
				case SwingConstants.WEST:
					if(p1.x < sel_pt.x) {
						if(next_comp == null) {
							next_comp = comps[ii];
						} else {
							p2 = next_comp.getLocation();
							// The scan here goes right to left, but ties on X still prefer the
							// upper item.
							if(p1.x > p2.x || (p1.x == p2.x && p1.y < p2.y))
								next_comp = comps[ii];
						}
					}
	
					break;
			}
		}

		return next_comp;
	}

	protected EventComponent[] getComponentsInCell(int row, int col)
	{
		Rectangle r = getCellRect(row, col);
		ArrayList<Component> result = new ArrayList<Component>();
		Component[] comps = getComponents();
		
		// This keeps every child whose bounds overlap the cell rectangle, including items that
		// only touch it or stretch across several rows. The cast in toArray assumes that every
		// child of the grid is an EventComponent, otherwise it throws ArrayStoreException.
		for(int ii = 0; ii < comps.length; ii++)
			if(r.intersects(comps[ii].getBounds()))
				result.add(comps[ii]);

		return result.toArray(new EventComponent[0]);
	}

	protected void setCurrentComponentSelected(boolean selected)
	{
		if(selected) {
			selected_comp.setSelected(true);
			scrollRectToVisible(selected_comp.getBounds());
		} else {
			selected_comp.setSelected(false);
		}
	}

	public void clearValue()
	{ removeAll(); }

	public boolean isEditingCell()
	{ return (selected_comp != null ? 
			selected_comp.isEditing() : false); }

	///////////////////////////////
	// 	Drop Pane implementation //
	///////////////////////////////

	public void addNotify()
	{
		super.addNotify();
		// Deferred so that the layered-pane ancestor exists by the time the drop pane is added;
		// run directly inside addNotify the ancestor lookup could still come back null.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				configureDropPane();
			}
		});
	}

	protected void configureDropPane()
	{
		// The drop pane covers the grid in the drag layer and is shown only while a drag is in
		// progress, so at other times clicks reach the grid and its events normally.
		drop_pane = createDropPane();
		drop_pane.setOpaque(false);
		drop_pane.setVisible(false);

		Container lp = 
			SwingUtilities.getAncestorOfClass(JLayeredPane.class, this);
		// If no JLayeredPane ancestor exists, the drop pane is never added to the hierarchy, but
		// the DropTarget is still created on it.
		if(lp != null) {
			lp.add(drop_pane, JLayeredPane.DRAG_LAYER);
		}

		// drop target on the drop pane, accepting moves
		drop_target = new DropTarget(drop_pane,  DnDConstants.ACTION_MOVE, 
				this, true);
	}

	protected JComponent createDropPane()
	{ return new JPanel(); }

	public void startEditingCell(int row)
	{
		startEditingCell(null, null, true, row);
	}

	/**
	 *  Begins the process of editing an event component for this grid.
	 *  If no event is selected or a row is given, a new event is created
	 *  in the selected column.
	 *
	 *  @param	row	If < 0, uses sel_row for the current start row.
	 *				otherwise, use the specified row as the start point.
	 */
	protected void startEditingCell(KeyStroke ks, KeyEvent evt, 
		boolean pressed, int row)
	{
		/// START EDITING IN THE CURRENT CELL

		if(selected_comp == null || row >= 0) {

			// A negative row means "use the current selection".
			if(row < 0)
				row = getSelectedRow();

			int col = getSelectedColumn();
			EventDescriptor new_evt = createNewEventDescriptor(row, col);
			EventComponent new_comp = add(new_evt);

			// must layout to give the new event a size
			doLayout();

			doEventSelect(new_comp, row, col);

			// must do all this stuff to make the cell size thing happen
			invalidate();
			revalidate();
			repaint();
		}

		// notify the event component it should start editing
		selected_comp.startEditing(ks, evt, pressed);
	}

	/**
	 *  Selects the given cell and makes the specified event component,
	 *  which must be a child of this grid, the selected one.
	 */
	protected void doEventSelect(EventComponent event, int row, int col)
	{
		// selectCell may itself pick and highlight a different component in the cell, so that
		// choice is undone below before the given event takes its place.
		selectCell(row, col);

		// deselect the currently selected event
		if(selected_comp != null)
			setCurrentComponentSelected(false);

		// set this event as the one to receive the keyboard focus
		selected_comp = event;
		// Unlike selectCell, this highlights and scrolls to the event even when the grid does not
		// have focus.
		setCurrentComponentSelected(true);
	}

	protected void deleteSelectedEvent()
	{
		if(selected_comp != null)
			selected_comp.deleteEvent();
	}

	public boolean isRequestFocusEnabled()
	{ return true; }

	// This is so we manage our own focus handling, etc. instead of
	// going through the normal (and wrong, for our purpose) channels
	// within Swing.
	public boolean isManagingFocus()
	{ return true; }

	/**
	 * Checks the current binding, and if there is no match and the
	 * condition is WHEN_FOCUSED, handles the navigation, editing and
	 * delete keys of the grid.
	 * <p>                                 
	 * @param ks The key stroke.
	 * @param e  KeyBoard event for the key pressed.                    
	 * @param condition The configuration of the event.                 
	 * @param pressed Whether or not the key was pressed or released.   
	 * @return true if there was a match, false otherwise.              
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, 
		int condition, boolean pressed)
	{
		boolean processed = super.processKeyBinding(ks, e, condition, pressed);
		if(processed == false && condition == JComponent.WHEN_FOCUSED) {
			int key = e.getKeyCode();
			int modifiers = e.getModifiers();

			if(pressed) {
				if(modifiers == 0) {
					switch(key) {
						case KeyEvent.VK_UP:
							moveSelectionUp();
							processed = true;
							break;

						case KeyEvent.VK_DOWN:
							moveSelectionDown();
							processed = true;
							break;

						case KeyEvent.VK_RIGHT:
						case KeyEvent.VK_ENTER:
						case KeyEvent.VK_TAB:
							moveSelectionRight();
							processed = true;
							break;

						case KeyEvent.VK_LEFT:
							moveSelectionLeft();
							processed = true;
							break;

						case KeyEvent.VK_F2:
							if(selected_comp != null) {
								selected_comp.startEditing(null, null, true);
								processed = true;
							}
							break;

						default:
							processed = false;
							break;
					}
				} else if(modifiers == KeyEvent.SHIFT_MASK) {
					switch(key) {
						case KeyEvent.VK_TAB:
							moveSelectionLeft();
							processed = true;
							break;
					}
				} else if(modifiers == KeyEvent.ALT_MASK) {
					switch(key) {
						case KeyEvent.VK_DELETE:
							deleteSelectedEvent();
							processed = true;
							break;
					}
				}
			}

			if(processed == false && Tools.isStartEditingKey(e)) {
				startEditingCell(ks, e, pressed, -1);
				processed = true;
			}
		}
		return processed;
	}

	protected void moveSelectionUp()
	{
		// Navigation first moves between items within the current cell. Only when no further item
		// lies in that direction does the selection move to the neighbouring cell, and at the grid
		// edge the table is told through fireBorderCrossed.
		if(selected_comp != null) {
			setCurrentComponentSelected(false);

			selected_comp = getNextComponentInCurrentCell(SwingConstants.NORTH);
		}

		if(selected_comp != null) {
			setCurrentComponentSelected(true);
		} else if(sel_row > 0) {
			selectCell(sel_row - 1, sel_col, SwingConstants.NORTH);
			fireSelectionChanged();
		} else {
			fireBorderCrossed(SwingConstants.NORTH);
		}
	}

	protected void moveSelectionDown()
	{
		if(selected_comp != null) {
			setCurrentComponentSelected(false);

			selected_comp = getNextComponentInCurrentCell(SwingConstants.SOUTH);
		}

		if(selected_comp != null) {
			setCurrentComponentSelected(true);
		} else if(sel_row < rows - 1) {
			selectCell(sel_row + 1, sel_col, SwingConstants.SOUTH);
			fireSelectionChanged();
		} else {
			fireBorderCrossed(SwingConstants.SOUTH);
		}
	}

	protected void moveSelectionLeft()
	{
		if(selected_comp != null) {
			setCurrentComponentSelected(false);

			selected_comp = getNextComponentInCurrentCell(SwingConstants.WEST);
		}

		if(selected_comp != null) {
			setCurrentComponentSelected(true);
		} else if(sel_col > 0) {
			selectCell(sel_row, sel_col - 1, SwingConstants.WEST);
			fireSelectionChanged();
		} else {
			fireBorderCrossed(SwingConstants.WEST);
		}
	}

	protected void moveSelectionRight()
	{
		if(selected_comp != null) {
			setCurrentComponentSelected(false);

			selected_comp = getNextComponentInCurrentCell(SwingConstants.EAST);
		}

		if(selected_comp != null) {
			setCurrentComponentSelected(true);
		} else if(sel_col < table.getNumDaysShown() - 1) {
			selectCell(sel_row, sel_col + 1, SwingConstants.EAST);
			fireSelectionChanged();
		} else {
			fireBorderCrossed(SwingConstants.EAST);
		}
	}

	protected void fireBorderCrossed(int border)
	{
		table.borderCrossed(this, border);
	}

	protected void fireSelectionChanged()
	{
		table.selectionChanged(this, sel_row, sel_col);
	}

	protected Rectangle getDropPaneBounds()
	{ return getBounds(); }

	/////////////////////// EComponent Event Methods ///////////////////////

	public void componentActivated(Object src)
	{
		show_selection = true;
		repaint();
	}

	public void componentDeactivated(Object src)
	{
		show_selection = false;
		repaint();
	}

	/////////////////////// EComponent Control Methods ///////////////////////

	public int canReleaseFocus(EComponent new_target, 
		boolean help, boolean window_close) 
	{ return 0; }

	public EComponent getFocusParent()
	{ return null; }

	/////////////////// Child EventComponentListener Methods ////////////////////

	public void editingStopped(boolean was_canceled)
	{
		if(!was_canceled)
			selectNextCellAfterEditing();
	}

	public void eventSelected(EventComponent src)
	{
		if(selected_comp != src) {
			Point p = src.getLocation();
			doEventSelect(src, getRowAtPoint(p), getColumnAtPoint(p));
		}

		if(hasFocus() == false) requestFocus();
	}

	public void changeMade(EventComponent src, 
		com.obnedor.scheduler.EventChange change)
	{
		// a deleted event that was never saved is just removed from the grid
		if(change.isEventDelete() && change.getID().equals("&NEW&")) {
			if(selected_comp == src)
				selected_comp = null;
			remove(src);
			revalidate();
			repaint();
		} else {
			table.updateEvent(change);
		}
	}

	// MouseListener

	public void mouseReleased(MouseEvent e)
	{
		if(hasFocus() == false) requestFocus();

		Point p = e.getPoint();
		// This uses the same row and column arithmetic as getRowAtPoint and getColumnAtPoint, so
		// releasing the mouse anywhere selects the cell under the pointer.
		int row = p.y / (getRowHeight() + 1);
		int col = p.x / getColumnWidth();

		selectCell(row, col);
		fireSelectionChanged();
	}

	public void mousePressed(MouseEvent e)
	{ /* ignore */ }

	public void mouseClicked(MouseEvent e)
	{ /* ignore */ }

	public void mouseEntered(MouseEvent e)
	{ /* ignore */ }

	public void mouseExited(MouseEvent e)
	{ /* ignore */ }

	// End MouseListener
	
	// handles the painting of the grid area

	public void paintComponent(Graphics g)
	{
		Color sv_color = g.getColor();
		Dimension size = getSize();
		int col_width = getColumnWidth();

		// paint background white
		g.setColor(Color.white);
		g.fillRect(0, 0, size.width, size.height);

		// grid lines are gray
		g.setColor(Color.gray);

		// within upper and lower boundaries of the rows, draw vertical
		// lines for each column, extending up and down the full length
		// of the rows
		int num_days = table.getNumDaysShown();
		for(int ii = 1; ii < num_days; ii++) {
			int x = ii * col_width;
			g.drawLine(x, 0, x, size.height);
		}

		// right edge
		int x = size.width - 1;
		g.drawLine(x, 0, x, size.height);

		int row_height = getRowHeight();
		// Hour lines are drawn for a fixed 24 rows whatever the value of rows. Each half-hour line
		// sits half a row above its hour line, which puts it in the middle of the previous row.
		for(int ii = 1; ii < 24; ii++) {
			g.setColor(Color.gray);
			int y = ii * (row_height + 1);
			g.drawLine(0, y, size.width, y);

			// if showing 1/2 hourly, draw the half line between each hour
			if(show_half) {
				g.setColor(Color.lightGray);
				y -= row_height / 2;
				g.drawLine(0, y, size.width, y);
			}
		}

		// bottom edge
		g.setColor(Color.gray);
		int y = size.height - 1;
		g.drawLine(0, y, size.width, y);

		// 1/2 hour boundary in lower most row
		if(show_half) {
			g.setColor(Color.lightGray);
			// The bottom row's half-hour line is measured up from the bottom edge, because the
			// loop only draws half lines above lines 1 to 23.
			y -= row_height / 2;
			g.drawLine(0, y, size.width, y);
		}

		if(show_selection && sel_row >= 0 && sel_col >= 0) {
			// The wider stroke is saved here and restored below, so later painting on the same
			// Graphics is not drawn with 3-pixel lines.
			Stroke sv_stroke = ((Graphics2D) g).getStroke();
			Rectangle sel_rect = getCellRect(sel_row, sel_col);
				g.setColor(UIManager.getColor("Table.selectionBackground"));

			// border with wider lines
			((Graphics2D) g).setStroke(WIDE_LINES);
			// Inset by 1 so the wide border stays inside the cell and does not cover the
			// neighbouring grid lines.
			g.drawRect(sel_rect.x + 1, sel_rect.y + 1, 
				sel_rect.width - 2, sel_rect.height - 2);

			((Graphics2D) g).setStroke(sv_stroke);
		}

		g.setColor(sv_color);
	}

	// draw the drag drop rectangle over the top of children
	public void paintChildren(Graphics g)
	{
		super.paintChildren(g);

		if(drag_rect != null) {
			Graphics2D g2d = (Graphics2D) g;
			Color sv_color = g2d.getColor();
			Stroke sv_stroke = g2d.getStroke();

			g2d.setStroke(WIDE_LINES);
			g2d.setColor(Color.blue);

			// move the dragged rect down by 1
			g2d.drawRect(drag_rect.x, drag_rect.y + 1,
				drag_rect.width, drag_rect.height - 4);

			g2d.setStroke(sv_stroke);
			g2d.setColor(sv_color);
		}
	}

	/////// Drag-N-Drop Listener implementations for the Drop Panes ///////////

	public void dragStarted()
	{
		Container lp = 
			SwingUtilities.getAncestorOfClass(JLayeredPane.class, this);
		Rectangle bounds = 
			SwingUtilities.convertRectangle(getParent(),
				(Rectangle) getDropPaneBounds().clone(), lp);

		drop_pane.setBounds(bounds);
		drop_pane.setVisible(true);

	}

	///////////////////////////////////////////////////////////////////////////
	/** 
	 *	Dragged Event has entered an active dropping area.
	 *
	 *	@param	dtde	Proposed drop event
	 */
	public void dragEnter(DropTargetDragEvent dtde)
	{
		// only accept if it comes from one of our guys
		if(dtde.isDataFlavorSupported(
			EventComponent.EVENT_COMPONENT_FLAVOR) &&
			(dtde.getDropAction() == DnDConstants.ACTION_MOVE)) {

			// create drag rectangle
			updateDragRect(dtde);
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);

		} else
			dtde.rejectDrag();
	}

	/**
	 *	Dragged Event has passed onto another active dropping area.
	 */
	public void dragOver(DropTargetDragEvent dtde)
	{
		updateDragRect(dtde);
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	// changes of the drop action are rejected
	public void dropActionChanged(DropTargetDragEvent dtde)
	{
		dtde.rejectDrag();
	}

	public void drop(DropTargetDropEvent dtde)
	{
		// Only moves are handled. The location from the drop pane is converted into grid
		// coordinates before processDrop uses it.
		if(dtde.getDropAction() == DnDConstants.ACTION_MOVE) {

			try {
				Component src = dtde.getDropTargetContext().getComponent();
				Transferable xfer_data = dtde.getTransferable();
				EventComponent comp = (EventComponent) 
					xfer_data.getTransferData(
						EventComponent.EVENT_COMPONENT_FLAVOR);

				// convert event component coordinates into this coordinates
				Point p = SwingUtilities.convertPoint(src, dtde.getLocation(),
					this);

				processDrop(p, comp, drag_type);
			} catch(Exception e) {
				LOGGER.error("Failed to transfer the component.", e);

			}
		}
	}

	// implementation does nothing
	public void dragExit(DropTargetEvent dte)
	{}

	///////////////////////////////////////////////////////////////////////////

	///////////////// DragSourceListener implementation ///////////////////////


	// set the drag rect
	public void dragEnter(DragSourceDragEvent dsde)
	{
		// only do this at the start of drag events!
		if(drag_rect == null) initializeDragRect(dsde);
	}
	
	// make us invisible and reset our drag rect params.
	public void dragDropEnd(DragSourceDropEvent dsde)
	{
		// make us invisible so we quit picking up mouse events
		drop_pane.setVisible(false);
		// Clearing the rectangle lets the next drag initialize it again in dragEnter.
		clearDragRect();
	}

	// implementation does nothing
	public void dragExit(DragSourceEvent dse)
	{}

	// implementation does nothing
	public void dragOver(DragSourceDragEvent dsde)
	{}

	// implementation does nothing
	public void dropActionChanged(DragSourceDragEvent dsde)
	{}

	// determine the position of the dragged component so we know 
	// later what to move and in what direction.
	protected void initializeDragRect(DragSourceDragEvent dsde)
	{
		// find out which portion of the comp we grabbed
		Component src_comp = dsde.getDragSourceContext().getComponent();
		Point drag_origin = 
			dsde.getDragSourceContext().getTrigger().getDragOrigin();

		// the event component that contains the drag source
		EventComponent ec = (EventComponent) 
			SwingUtilities.getAncestorOfClass(EventComponent.class, 
			src_comp);

		// A drag that does not come from inside an EventComponent leaves drag_rect null, so
		// nothing is painted and the next enter event tries again.
		if(ec == null) return;

		drag_pt_offset = SwingUtilities.convertPoint(src_comp, 
			drag_origin, ec);

		// drag type is determined by where we grabbed it from!
		drag_type = calcDragType(drag_pt_offset, ec);

		// set the drag rectangle around the event component
		drag_rect = new Rectangle();
		drag_rect.x = ec.getLocation().x;
		// The rectangle is one pixel above the event and two pixels taller, to line up with the
		// one-pixel grid lines. paintChildren draws it 1 pixel lower and 4 pixels shorter.
		drag_rect.y = ec.getLocation().y - 1;
		drag_rect.height = calcDragRectHeight(ec) + 2;
		drag_rect.width = ec.getSize().width;
	}

	protected void clearDragRect()
	{
		drag_pt_offset = null;
		drag_rect = null;
		repaint();
	}

	public ContentPane getContentPane()
	{ return table.getDataModel().getScheduler(); }

	//////////////////////////////////////////////////////
	//   Main Drawing Variables and data types          //
	//////////////////////////////////////////////////////

	protected boolean show_selection = false;
	protected int rows;
	protected int cols;
	protected int sel_row;			// current selection location as row/col
	protected int sel_col;
	protected boolean show_half;	// display the 1/2 hour dash line?
	protected boolean can_resize_events;

	// currently selected event component
	protected EventComponent selected_comp;  

	protected EventTable table;
	protected EComponentDelegate comp_delegate;
	protected DropTarget drop_target;
		
	protected JComponent drop_pane; // drawn over everything
	protected Point drag_pt_offset = null; // how far from ec's loc we grabbed
	protected Rectangle drag_rect = null;  
	protected int drag_type;
		
	protected static final int DRAG_MOVE = 0;
	protected static final int DRAG_RESIZE_N = 1;
	protected static final int DRAG_RESIZE_S = 2;

	protected static final Stroke WIDE_LINES = new BasicStroke(3.0f);

	private static final Logger LOGGER = Logger.getLogger(EventTableGrid.class);

	private ContentPane parent;
}
