/*
 * A table header that adds click-to-sort, a per-column right-click menu and Ctrl-drag export of
 * the table's selection. Sort state lives in a TableSortDescriptor keyed by model index. Clicks
 * and menu actions change that state, and sortModel applies it, either as RowSorter keys on a
 * FilterableEclipseTable or through EclipseTableModel.sort, then restores the selection or focus
 * later on the event thread. The header listens to its own mouse events and, as a
 * TableModelListener, re-sorts or drops the sort when the model updates. Several casts require the
 * table to be an EclipseTable and its columns to be EclipseTableColumn instances.
 */
package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EKeyboardFocusManager;
import com.obnedor.EPopupMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.dnd.EDataFlavor;
import com.obnedor.dnd.EDnDSupport;
import com.obnedor.dnd.ETransferHandler;
import com.obnedor.dnd.ETransferable;
import com.obnedor.dnd.TableSelection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EclipseTableHeader extends JTableHeader implements MouseListener, MouseMotionListener, ActionListener, TableModelListener, EDnDSupport
{
	/**
	 * The single disableRowSelection check item is created once and placed in every popup built
	 * later. colFilter may be null, in which case the color item is disabled and filterColors only
	 * shows a message.
	 */
	public EclipseTableHeader(TableColumnModel cm, EclipseTableColorFilter colFilter)
	{
		super(cm);
		sort_info = new TableSortDescriptor();
		sortable = true;
		sort_on_change = false;
		filters = colFilter;
		disableRowSelection = new JCheckBoxMenuItem("Disable Row Selection");
		disableRowSelection.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		initDragAndDrop();
	}

	public EclipseTableHeader(TableColumnModel cm)
	{
		this(cm, null);
	}

	/**
	 * Wraps the look-and-feel delegate in EclipseTableHeaderUI instead of installing it directly;
	 * resizeAndRepaint and invalidate make the new UI's sizes take effect.
	 */
	public void updateUI()
	{
		TableHeaderUI realUI = (TableHeaderUI)UIManager.getUI(this);
		// hopefully, this cast will never fail because that will mean that we are getting back a non-TableHeaderUI
		// from the UIManager
		setUI(new EclipseTableHeaderUI(realUI)); 
		resizeAndRepaint();
		invalidate();
	}
	
	/**
	 * The width comes from super; the height is the tallest of super's height and every visible
	 * column's header renderer height, so a multi-line header label is not clipped. The result is
	 * also stored in preferred_size.
	 */
	public Dimension getPreferredSize()
	{
		preferred_size = super.getPreferredSize();
		int height = 0;
		Component component;
		TableColumnModel column_model = getColumnModel();
		int column_count = column_model.getColumnCount();
		for (int col = 0; col < column_count; col++) 
		{
			TableColumn column = column_model.getColumn(col);
			component = getHeaderRenderer(column, col);
			height = Math.max(height, component.getPreferredSize().height);
		}
		preferred_size.height = Math.max(height, preferred_size.height);
		return preferred_size;
	}
	
	public void setPreferredSize(Dimension preferred_size)
	{
		this.preferred_size = preferred_size;
		super.setPreferredSize(preferred_size);
	}

	/**
	 * Falls back to the header's default renderer and asks for the component with row -1, the
	 * header row.
	 */
	private Component getHeaderRenderer(TableColumn column, int index)
	{
		TableCellRenderer renderer = column.getHeaderRenderer();
		if (renderer == null) 
		{
			renderer = getDefaultRenderer();
		}
		return renderer.getTableCellRendererComponent(getTable(), column.getHeaderValue(), false, false, -1, index);
	}
	
	public void setSortOnChange(boolean value)
	{
		sort_on_change = value;
	}

	public boolean getSortOnChange()
	{
		return sort_on_change;
	}

	public void setSortable(boolean sortable)
	{
		this.sortable = sortable;
	}

	public JMenuItem[] getPopupMenuItems()
	{
		return popup_menu_items;
	}

	public void setPopupMenuItems(JMenuItem[] items)
	{
		popup_menu_items = items;
	}

	public void setSavePopupMenuItems(JMenuItem[] items)
	{
		save_popup_menu_items = items;
	}
	
	/**
	 * Returns a clone, so callers can't change the header's sort state without going through
	 * setSort, which also clones its argument.
	 */
	public TableSortDescriptor getSort()
	{
		return (TableSortDescriptor)sort_info.clone();
	}
	
	public void setSort(TableSortDescriptor sort)
	{
		setSort(sort, true);
	}

	/**
	 * Applies the new sort at once, keeping the selection only if row-selection remembering is on.
	 */
	public void setSort(TableSortDescriptor sort, boolean fireSortChangedEvent)
	{
		sort_info = (TableSortDescriptor)sort.clone();
		sortModel(isRowSelectionRemembered(), true, fireSortChangedEvent);
	}

	public void setRowSelectionCheckBox(boolean selected)
	{
		disableRowSelection.setSelected(selected);
	}

	public void disableRowSelectionMenu(boolean disable)
	{
		disableRowSelection.setEnabled(!disable);
	}

	protected void initDragAndDrop()
	{
		setTransferHandler(ETransferHandler.getInstance());
	}

	//=================================================
	// EDnDSupport interface
	//-------------------------------------------------
	
	public ETransferable createTransferable()
	{
		// The export is built from the whole owning table, which must be an EclipseTable.
		return new TableSelection((EclipseTable)(table), true);
	}

	/**
	 * An empty list means nothing can be dropped onto the header; export flavors and actions come
	 * from the table.
	 */
	public EDataFlavor[] getImportFlavors()
	{
		return new EDataFlavor[0];
	}
	
	public EDataFlavor[] getExportFlavors()
	{
		return ((EclipseTable)(table)).getExportFlavors();
	}

	public int getExportActions()
	{
		return ((EclipseTable)(table)).getExportActions();
	}
	
	//=================================================
	// ActionListener interface
	//-------------------------------------------------
	
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() instanceof JMenuItem)
		{
			if( e.getActionCommand().equals("User Defined Row Color"))
			{
				filterColors();
			}
			else if( e.getActionCommand().equals("Disable Row Selection"))
			{
				((EclipseTable)table).disableRowSelection(disableRowSelection.isSelected());
			}
			else if(sortable)
			{
				// The view column index stored by getPopupMenu; a missing value means the item was
				// not built there, so nothing happens.
				Integer col = (Integer)(((JMenuItem)e.getSource()).getClientProperty("clickedColumn"));
				if(col == null)
					return;
				int sortby_col = col.intValue();
				// Sort keys are held by model index, so a moved column still sorts the right data.
				int mdl_index = columnModel.getColumn(sortby_col).getModelIndex();
				String cmd = e.getActionCommand();
				// 0 = ascending, 1 = descending
				int direction = cmd.endsWith("Ascending")? 0: 1;
		
				// "Sort By" replaces the whole sort with this one column; "Append Sort" adds it as
				// a further key after the existing ones.
				if(cmd.startsWith("Sort By"))
				{
					sort_info.setSortValue(mdl_index, direction);
				}
				else
				{
					sort_info.addColumn(mdl_index, direction);
				}
				sortModel(isRowSelectionRemembered());
				repaint();
			}
		}
	}
	
	public void filterColors()
	{
		if(filters == null)
		{
			EclipseOptionPane.showConfirmDialog("NoColorFilters", new ContentPane(), "No color filters defined for this table");
			return;
		}
		filters.showDialog();
	}
	
	//=================================================
	// MouseListener interface
	//-------------------------------------------------
	
	public void mouseClicked(MouseEvent e)
	{
	}
	
	/**
	 * Keeps the press only when it qualifies as a drag start, so mouseDragged has a start point
	 * for its threshold.
	 */
	public void mousePressed(MouseEvent e)
	{
		if(SwingUtilities.isLeftMouseButton(e) && sortable)
			repaint();
		dnd_click_event = isDNDEvent(e)?e:((MouseEvent)null);
		// On X11 the popup trigger comes with the press.
		if(e.isPopupTrigger() && getColumnAtPoint(e.getPoint()) != -1)
			getPopupMenu(getColumnAtPoint(e.getPoint())).show(this, e.getX(), e.getY());
	}
	
	/**
	 * Releasing on a column edge or outside any column does nothing. A release that ends a drag,
	 * such as a column move or resize, does not sort either.
	 */
	public void mouseReleased(MouseEvent e)
	{
		dnd_click_event = null;
		Point p = e.getPoint();
		int col = getColumnAtPoint(p);
		if(col == -1)
			return ;

		// Converted to a model index because sort_info is keyed by model index.
		int col_mdl_index = columnModel.getColumn(col).getModelIndex();
		if(was_moved)  // do nothing and return
		{
			was_moved = false;
			return;
		}

		// Clicking the only sorted column flips its direction; any other click replaces the sort
		// with this column ascending. For example, sorted only by column 3 ascending, clicking 3
		// gives descending and clicking 4 gives 4 ascending alone. A FilterableEclipseTable only
		// gets its sort_info updated here.
		if(SwingUtilities.isLeftMouseButton(e) && sortable)
		{
			// toggle the direction when the only sorted column is clicked again
			int dir = 0;
			if(sort_info.getColumnCount() == 1 && sort_info.getColumn(0) == col_mdl_index)
				dir = sort_info.getDirection(0) == 0? 1: 0;
			sort_info.setSortValue(col_mdl_index, dir);
			if(!(table instanceof FilterableEclipseTable))
				sortModel(isRowSelectionRemembered());
		}
		else if(e.isPopupTrigger())
		{
			JPopupMenu menu = getPopupMenu(col);
			if(menu != null)
				menu.show(this, p.x, p.y);
		}
		repaint();
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	//=================================================
	// MouseMotionListener interface
	//-------------------------------------------------
	
	public void mouseDragged(MouseEvent e)
	{
		// Set on any drag so the next release is not taken as a sort click.
		was_moved = true;
		if(isDNDEvent(e) && dnd_click_event != null)
		{
			Point p = e.getPoint();
			Point dnd_click_pt = dnd_click_event.getPoint();
			// Starts the export only after the pointer moves more than 3 pixels on either axis.
			// The header's own column drag or resize is cancelled first, and the saved press is
			// used as the drag origin.
			if(Math.abs(p.x - dnd_click_pt.x) > 3 || Math.abs(p.y - dnd_click_pt.y) > 3)
			{
				setDraggedDistance(0);   // it appears that all I have to do is unset the dragged column
				setResizingColumn(null);   // add in the table resizing column
				setDraggedColumn(null);
				TransferHandler th = getTransferHandler();
				th.exportAsDrag( this, dnd_click_event, TransferHandler.COPY );
				// Cleared so one press produces at most one export.
				dnd_click_event = null;     // we don't want to initiate a new drag, just a single
			}
		}
	}
	
	public void mouseMoved(MouseEvent e)
	{
	}
	
	//=================================================
	// TableModelListener interface
	//-------------------------------------------------
	
	public void tableChanged(TableModelEvent e)
	{
		// for now we will just sort if we have a sort on filter change, and not worry about doing
		// better checking because it shouldn't be that expensive
		if(e.getType() == TableModelEvent.UPDATE && sortable)
		{
			if(sort_on_change)
				sortModel(true, false);
			else if(sort_info.containsColumn(e.getColumn()))  /* all bets are off, we have to not sort */
				clearSort();
		}
	}
	
	//=================================================
	// information retrieval methods
	//------------------------------------------------- 
	
	protected JPopupMenu getPopupMenu(int col)
	{
		JPopupMenu result = new EPopupMenu();
		Integer c_col = new Integer(col);
		if(sortable)
		{
			JMenuItem item = new JMenuItem("Sort By Ascending");
			item.putClientProperty("clickedColumn", c_col);
			item.addActionListener(this);
			result.add(item);
			
			item = new JMenuItem("Sort By Descending");
			item.putClientProperty("clickedColumn", c_col);
			item.addActionListener(this);
			result.add(item);
			
			item = new JMenuItem("Append Sort Ascending");
			item.putClientProperty("clickedColumn", c_col);
			item.addActionListener(this);
			result.add(item);
			
			item = new JMenuItem("Append Sort Descending");
			item.putClientProperty("clickedColumn", c_col);
			item.addActionListener(this);
			result.add(item);
		}
		//Create the "Disable Row Selection" menu
		disableRowSelection.putClientProperty("clickedColumn", c_col);
		result.add(disableRowSelection);
		
		JMenuItem colorFilter = new JMenuItem("User Defined Row Color");
		if(filters == null)
			colorFilter.setEnabled(false);
		colorFilter.putClientProperty("clickedColumn", c_col);
		colorFilter.addActionListener(this);
		result.add(colorFilter);
		
		// Caller-supplied groups follow in a fixed order, the general items, then the save items,
		// then the column's own items, each behind a separator and only when non-empty.
		if(popup_menu_items != null && popup_menu_items.length > 0)
		{
			result.addSeparator();
			for(int i = 0; i < popup_menu_items.length; i++)
			{
				popup_menu_items[i].putClientProperty("clickedColumn", c_col);
				result.add(popup_menu_items[i]);
			}
		}

		if(save_popup_menu_items != null && save_popup_menu_items.length > 0)
		{
			result.addSeparator();
			for(int i = 0; i < save_popup_menu_items.length; i++)
			{
				save_popup_menu_items[i].putClientProperty("clickedColumn", c_col);
				result.add(save_popup_menu_items[i]);
			}
		}

		// The column must be an EclipseTableColumn, or this cast throws.
		EclipseTableColumn column = (EclipseTableColumn)(columnModel.getColumn(col));
		JMenuItem[] items = column.getHeaderMenuItems();
		if(items != null && items.length > 0)
		{
			result.addSeparator();
			for(int i = 0; i < items.length; i++)
			{
				items[i].putClientProperty("clickedColumn", c_col);
				result.add(items[i]);
			}
		}

		return result;
	}
	
	/**
	 * Returns -1 when the point lies within one border inset of a column edge, so clicks there are
	 * left to resizing. The point is probed at x minus and x plus the inset, and both probes must
	 * land in the same column. With an inset of 2 and a column spanning 0 to 99, x = 98 probes
	 * 100, in the next column, so it returns -1.
	 */
	protected int getColumnAtPoint(Point p)
	{
		Point tmp_p = (Point)(p.clone());
		int result = -1;
		JComponent comp;
		int compare_col;
		
		int pressed_col = columnAtPoint(tmp_p);
		if(pressed_col == -1)
			return -1;
		// ignore points within the border inset of a column edge
		comp = (JComponent)getHeaderRenderer(columnModel.getColumn(pressed_col), pressed_col);
		// Needs the header renderer component to be a JComponent with a border; only its left
		// inset is used, for both sides.
		int delta = comp.getBorder().getBorderInsets(this).left;
		tmp_p.x = p.x - delta;
		compare_col = columnAtPoint(tmp_p);
		if(pressed_col != compare_col)
			result = -1;
		else
		{
			tmp_p.x = p.x + delta;
			compare_col = columnAtPoint(tmp_p);
			if(pressed_col != compare_col)
				result = -1;
			else
				result = pressed_col;
		}
		
		return result;
	}
	
	//=================================================
	// EclipseTableHeader specific methods
	//------------------------------------------------- 
	
	protected void sortModel(boolean remember_row)
	{
		sortModel(remember_row, true);
	}
	
	protected void sortModel(boolean remember_row, boolean fireChangedEvent)
	{
		sortModel(remember_row, fireChangedEvent, true);
	}
	
	/**
	 * Sort-on-change always keeps the selection. For a FilterableEclipseTable, an empty sort
	 * returns early and leaves the selection alone. Otherwise the selected view rows go to model
	 * rows, the sort keys are applied, and the rows are mapped back. Row 2 holding model row 7,
	 * which now sorts first, becomes row 0.
	 */
	protected void sortModel(boolean remember_row, boolean fireChangedEvent, boolean fireSortChangedEvent)
	{
		if (sort_on_change)
			remember_row = true;
		
		final boolean should_remember_rows = remember_row;
		final int old_row = table.getSelectedRow();
		final int[] rows = table.getSelectedRows();
		int[] new_rows = new int[0];
		final int[] new_rowsRunable;
		final boolean refetchFocus;
		if(table instanceof FilterableEclipseTable)
		{
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			int colCnt = sort_info.getColumnCount();
			if(colCnt < 1)
				return;
			int[] model_rows = new int[rows.length];
			for(int i = 0; i < rows.length; i++)
				model_rows[i] = table.convertRowIndexToModel(rows[i]);
			for(int i = 0; i < colCnt; i++)
				sortKeys.add(
					new RowSorter.SortKey(sort_info.getColumn(i), 
					sort_info.getDirection(i) == 0? SortOrder.ASCENDING: SortOrder.DESCENDING)
				);
			((FilterableEclipseTable)table).setSortKeys(sortKeys);
			// The selected rows are mapped back from their model indices to their new view positions.
			new_rows = new int[model_rows.length];
			for(int i = 0; i < model_rows.length; i++)
				new_rows[i] = table.convertRowIndexToView(model_rows[i]);
		}
		else
		{
			// Otherwise the model sorts itself and returns the new view positions of the given
			// selected rows.
			EclipseTableModel tableModel = (EclipseTableModel)table.getModel();
			new_rows = tableModel.sort(sort_info, rows, fireChangedEvent, fireSortChangedEvent);
		}

		// Walks up from the current focus owner to see whether focus sits inside the table, so it
		// can be restored after the sort.
		boolean searchResult = false;
		Component focused = EKeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (focused!=null) {
			while (focused!=null) {
				if (focused==table) {
					searchResult=true;
					break;
				}
	
				focused=focused.getParent();
			}
		}
		new_rowsRunable = new_rows;
		refetchFocus = searchResult;

		// Runs on the event thread after the current event has been handled. It reselects the
		// remapped rows when remembering is on and a row was selected, otherwise it returns focus
		// to the table if focus had been inside it.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				ListSelectionModel model = table.getSelectionModel();
				model.clearSelection();
				if(should_remember_rows && old_row != -1)
				{
					for(int i = 0; i < new_rowsRunable.length; i++)
						model.addSelectionInterval(new_rowsRunable[i], new_rowsRunable[i]);
				}
				// as a last ditch effort we will refocus the table
				else if(refetchFocus)
					table.requestFocus();
					
				table.repaint();
			}
		});		
	}
	
	protected int getSelectedRow()
	{
		return table.getSelectedRow();
	}
	
	protected int getSelectedColumn()
	{
		return table.getSelectedColumn();
	}
	
	protected void selectCellAt(int row, int col)
	{
		((EclipseTable)table).selectCellAt(row, col);
	}

	/**
	 * Only forgets the sort keys and repaints; the current row order stays as it is.
	 */
	protected void clearSort()
	{
		sort_info.clear();
		repaint();
	}
	
	protected boolean isDNDEvent(MouseEvent e)
	{
			// left button with ctrl held, but neither shift nor alt
			int mods = e.getModifiers();
			return SwingUtilities.isLeftMouseButton(e) && ((mods & InputEvent.CTRL_MASK) != 0) && ((mods & InputEvent.SHIFT_MASK) == 0) && ((mods & InputEvent.ALT_MASK) == 0);
	}
	public boolean isRowSelectionRemembered()
	{
		return is_row_selection_remembered;
	}
	
	public void setRowSelectionRemembered(boolean is_row_selection_remembered)
	{
		this.is_row_selection_remembered = is_row_selection_remembered;
	}

	public void setColorFilterObj(EclipseTableColorFilter colFilter)
	{
		filters = colFilter;
	}
	
	public EclipseTableColorFilter getColorFilterObj()
	{
		return filters;
	}
	
	
	//=================================================
	// variables
	//-------------------------------------------------
	
	protected TableSortDescriptor sort_info;
	/**
	 * Extra items supplied by the caller for every column's popup; they are retagged and
	 * reparented each time a popup is built.
	 */
	protected JMenuItem[] popup_menu_items;
	protected JMenuItem[] save_popup_menu_items;

	/**
	 * When false, clicks, sort menu items and model updates never sort.
	 */
	protected boolean sortable;
	/**
	 * Set by any drag and cleared by the next release inside a column.
	 */
	protected boolean was_moved = false;
	protected boolean sort_on_change;
	
	protected Dimension preferred_size;
	/**
	 * The press that may start a Ctrl-drag export; null when none is pending.
	 */
	protected MouseEvent dnd_click_event;
	protected int dnd_threshold = -1;
	private EclipseTableColorFilter filters;
	private JCheckBoxMenuItem disableRowSelection;
	protected boolean is_row_selection_remembered = false;
}
