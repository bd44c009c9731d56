/*
 * Switches a table between stretching its columns to fill the visible width and keeping them at
 * preferred width with horizontal scrolling. It registers itself with whichever view manager it
 * was given and with the scroll pane's viewport. It rechecks the widths on each view change,
 * viewport change or action event. removeTableResizeManager undoes those registrations and
 * releases the references.
 */
package com.obnedor.table;

import com.obnedor.orderentry.OrderViewManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TableResizeManager implements TableViewChangeListener,
		ActionListener, ChangeListener
{

	public TableResizeManager(EclipseTable table, ViewManager table_manager,
			JScrollPane scrollPane)
	{
		this(table, table_manager, null, scrollPane);
	}

	public TableResizeManager(EclipseTable table, OrderViewManager order_manager,
			JScrollPane scrollPane)
	{
		this(table, null, order_manager, scrollPane);
	}

	/**
	 * Both managers are null-checked, so either may be absent. scrollPane must not be null,
	 * because its viewport is used right away.
	 */
	protected TableResizeManager(EclipseTable table, ViewManager table_manager,
			OrderViewManager order_manager, JScrollPane scrollPane)
	{
		this.table = table;
		view_manager = table_manager;
		this.order_manager = order_manager;
		this.scrollPane = scrollPane;

		setupTableResizeManager();
		// The check runs once at construction so the starting mode matches the current widths
		// before any event arrives.
		checkForTableResize();
	}

	private void setupTableResizeManager()
	{
		if(view_manager != null)
		{
			view_manager.addTableViewChangeListener(this);
		}

		if(order_manager != null)
		{
			order_manager.addViewChangeListener(this);
		}

		scrollPane.getViewport().addChangeListener(this);
	}

	public void removeTableResizeManager()
	{
		if(view_manager != null)
		{
			view_manager.removeTableViewChangeListener(this);
		}

		if(order_manager != null)
		{
			order_manager.removeViewChangeListener(this);
		}

		scrollPane.getViewport().removeChangeListener(this);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

		// After these references are cleared, checkForTableResize would fail on the null table, so
		// this object must not be used again.
		table = null;
		view_manager = null;
		order_manager = null;
		scrollPane = null;
	}

	public void actionPerformed(ActionEvent evt)
	{
		checkForTableResize();
	}

	public void tableViewChanged(TableViewChangeEvent evt)
	{
		checkForTableResize();
	}

	public void stateChanged(ChangeEvent evt)
	{
		checkForTableResize();
	}

	public void checkForTableResize()
	{
		int total_column_width = 0;

		for(int column = 0; column < table.getColumnCount(); column++)
		{
			total_column_width += table.getColumnModel().getColumn(column).getPreferredWidth();
		}

		// The width compared is the table's own scroll container, not the scrollPane field. For
		// example, three columns preferring 100 each total 300: a 400-wide container gives stretch
		// mode, while a 250-wide one turns resizing off so the columns scroll.
		if(total_column_width < table.getScrollContainer().getWidth())
		{
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}
		else
		{
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
	}

	protected EclipseTable table;
	protected ViewManager view_manager;
	protected OrderViewManager order_manager;
	protected JScrollPane scrollPane;
}
