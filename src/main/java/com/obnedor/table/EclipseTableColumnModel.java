/*
 * Keeps a table's hidden columns out of the visible column list while still holding them, so they
 * can be looked up by model index or identifier and later put back. addColumn casts every column
 * to EclipseTableColumn and registers this model for its visibility changes. propertyChange then
 * moves a column between tableColumns and hidden_columns, remembering its view position in the
 * "previous_position" client property. The model also tracks the multi-lined columns and a count
 * of columns carrying user-defined data, and caches a total preferred width.
 */
package com.obnedor.table;

import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class EclipseTableColumnModel extends DefaultTableColumnModel
{
	public EclipseTableColumnModel()
	{
		hidden_columns = new Vector<TableColumn>();
		multi_lined_columns = new Vector<TableColumn>();
	}
	
	/**
	 * Matches on model index, not view position, searching visible columns first and then hidden
	 * ones; the first match wins and null is returned when no column has that index.
	 */
	public TableColumn getColumnAbsolute(int col)
	{
		TableColumn result = null;
		Enumeration e = tableColumns.elements();
		while(e.hasMoreElements())
		{
			TableColumn tmp = (TableColumn)(e.nextElement());
			if(tmp.getModelIndex() == col)
			{
				result = tmp;
				break;
			}
		}
		if(result == null)
		{
			// try the hidden_columns
			e = hidden_columns.elements();
			while(e.hasMoreElements())
			{
				TableColumn tmp = (TableColumn)(e.nextElement());
				if(tmp.getModelIndex() == col)
				{
					result = tmp;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Searches visible columns first and then hidden ones, returning the first column whose
	 * identifier matches the given string, or null when none does.
	 */
	public TableColumn getColumnAbsolute(String identifier)
	{
		TableColumn result = null;
		Enumeration e = tableColumns.elements();
		while(e.hasMoreElements())
		{
			TableColumn tmp = (TableColumn)(e.nextElement());
			if(tmp.getIdentifier().toString().equals(identifier))
			{
				result = tmp;
				break;
			}
		}
		if(result == null)
		{
			// try the hidden_columns
			e = hidden_columns.elements();
			while(e.hasMoreElements())
			{
				TableColumn tmp = (TableColumn)(e.nextElement());
				if(tmp.getIdentifier().equals(identifier))
				{
					result = tmp;
					break;
				}
			}
		}
		return result;
	}
	
	public int getTotalColumnCount()
	{
		// Counts hidden columns as well as visible ones, so it can exceed getColumnCount().
		return getColumnCount() + hidden_columns.size();
	}

	/**
	 * A value of -1 means not yet computed, so the sum is worked out on the first call; later
	 * calls return the stored value until recalcTotalPrefWidth runs again.
	 */
	public int getTotalPreferredColumnWidth()
	{
		if(total_pref_width == -1)
			recalcTotalPrefWidth();
		return total_pref_width;
	}

	public void addColumn(TableColumn col)
	{
		super.addColumn(col);
		// A hidden column is first added through super so that it gets the usual listener set-up
		// and added event, and is then moved out of the visible list into hidden_columns.
		if(!((EclipseTableColumn)col).isVisible())
		{
			tableColumns.removeElement(col);
			hidden_columns.addElement(col);
			// this is a hack to make sure the table cuts out the column from the table
			fireColumnRemoved(new TableColumnModelEvent(this, getColumnCount()-1, 0));

		}
		else
		{
			if ( ( (EclipseTableColumn)col).isMultiLined())
				multi_lined_columns.addElement(col);
		}
		((EclipseTableColumn)col).addVisibilityChangeListener(this);
		if(( (EclipseTableColumn)col).getUDColumnData() != null)
			custom_column_count++;
	}

	/**
	 * The removed column may be visible or hidden; it is dropped from every list, and the model
	 * indices above it are shifted down so they stay contiguous. For example, with indices 0 to 4,
	 * removing index 2 turns 3 and 4 into 2 and 3.
	 */
	public void removeColumn(TableColumn col)
	{
		super.removeColumn(col);
		hidden_columns.removeElement(col);
		multi_lined_columns.removeElement(col);
		int rem_index = col.getModelIndex();
		// reorder model indices in the rest of the columns
		Enumeration columns = tableColumns.elements();
		TableColumn tmp_col;
		while(columns.hasMoreElements())
		{
			tmp_col = (TableColumn)(columns.nextElement());
			if(tmp_col.getModelIndex() > rem_index)
				tmp_col.setModelIndex(tmp_col.getModelIndex() - 1);
		}
		columns = hidden_columns.elements();
		while(columns.hasMoreElements())
		{
			tmp_col = (TableColumn)(columns.nextElement());
			if(tmp_col.getModelIndex() > rem_index)
				tmp_col.setModelIndex(tmp_col.getModelIndex() - 1);
		}
		if(((EclipseTableColumn)col).getUDColumnData() != null)
			custom_column_count--;
	}

	/**
	 * Walks backwards so each getColumn(i) stays valid while columns are removed; it uses
	 * super.removeColumn, so no model indices are renumbered, and hidden columns are cleared
	 * without events.
	 */
	public void removeAllColumns()
	{
		int ct = getColumnCount();
		for(int i = ct - 1; i >= 0; i--)
			super.removeColumn(getColumn(i));
		hidden_columns.clear();
		multi_lined_columns.clear();
		custom_column_count = 0;
	}

	public boolean hasCustomColumns()
	{
		return custom_column_count > 0;
	}

	/**
	 * A visible column is moved at once by view position. A hidden one only stores the target in
	 * "previous_position", which propertyChange applies when the column is shown. A column in
	 * neither list throws.
	 */
	public void setColumnPosition(TableColumn col, int pos)
	{
		int prev_pos = tableColumns.indexOf(col);
		if(prev_pos != -1)
			moveColumn(prev_pos, pos);
		else
		{
			// is it hidden?  if not throw an exception
			if(hidden_columns.indexOf(col) == -1)
				throw new IllegalArgumentException("column not found");
			// yup, its hidden, so lets set a property in the column with the new position, so
			// that when the column gets shown, we can set it to this postion.
			( (EclipseTableColumn)col).putClientProperty("previous_position", new Integer(pos));
		}
	}

	public boolean areMultiLinedColumns()
	{
		return multi_lined_columns.size() > 0;
	}
	/**
	 * Returns a new array, so callers can't change the tracked list through it.
	 */
	public EclipseTableColumn[] getMultiLinedColumns()
	{
		Enumeration elements = multi_lined_columns.elements();
		EclipseTableColumn[] result = new EclipseTableColumn[multi_lined_columns.size()];
		int i = 0;
		while(elements.hasMoreElements())
			result[i++] = (EclipseTableColumn)(elements.nextElement());
		return result;
	}

	/**
	 * Null is ignored; otherwise the list is rebuilt from only those given columns that report
	 * multi-lined, whether or not they are visible.
	 */
	public void refreshMultilineColumns(EclipseTableColumn[] cols)
	{
		if(cols == null)
			return ;
		multi_lined_columns.clear();
		for(int i = 0; i < cols.length ; i++)
		{
			if(cols[i].isMultiLined())
			{
				multi_lined_columns.addElement(cols[i]);
			}
		}
	}

	/**
	 * super.propertyChange still handles width changes. A column being shown goes back to its
	 * remembered position when that is inside the current list, otherwise to the end:
	 * previous_position 5 with 3 visible columns appends it at index 3. A column being hidden
	 * records its current view index first.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		super.propertyChange(evt);
		if(evt.getPropertyName().equals("is_visible"))
		{
			EclipseTableColumn src = (EclipseTableColumn)(evt.getSource());
			if(((Boolean)(evt.getNewValue())).booleanValue())
			{
				// if does, it has been made visible
				Integer prev_pos = (Integer) src.getClientProperty("previous_position");
				hidden_columns.removeElement(src);
				if(prev_pos == null)
					tableColumns.addElement(src);
				else
				{
					int pos = prev_pos.intValue();
					if(pos < tableColumns.size())
						tableColumns.insertElementAt(src, pos);
					else
						tableColumns.addElement(src);
				}
				invalidateWidthCache();
				fireColumnAdded(new TableColumnModelEvent(this, 0, getColumnCount()-1));
				if(src.isMultiLined())
					multi_lined_columns.addElement(src);
			}
			else
			{
				// if doesn't it has been hidden
				int pos = tableColumns.indexOf(src);
				src.putClientProperty("previous_position", (pos != -1)?(new Integer(pos)):null);
				tableColumns.removeElement(src);
				hidden_columns.addElement(src);
				invalidateWidthCache();
				fireColumnRemoved(new TableColumnModelEvent(this, getColumnCount()-1, 0));
				multi_lined_columns.removeElement(src);
			}
		}
	}

	/**
	 * Resets only the superclass's cached total width, so getTotalColumnWidth recomputes it;
	 * total_pref_width is left as it is.
	 */
	public void invalidateWidthCache()
	{
		totalColumnWidth = -1;
	}

	/**
	 * Visible columns only; each one adds the larger of its minimum and preferred widths, so min
	 * 20 and preferred 15 adds 20.
	 */
	public void recalcTotalPrefWidth()
	{
		Enumeration e = tableColumns.elements();
		total_pref_width = 0;
		while(e.hasMoreElements())
		{
			TableColumn c = (TableColumn)e.nextElement();
			total_pref_width += Math.max(c.getMinWidth(), c.getPreferredWidth());
		}
	}
	/**
	 * Covers hidden columns too, so a column shown later already has its preferred width set.
	 */
	public void initColumnPreferedWidths(JTable parentTable)
	{
		Iterator i = tableColumns.iterator();
		TableColumn col;
		while(i.hasNext())
		{
			col = (TableColumn) i.next();
			initColumnPreferredWidth(col, parentTable);
		}
		i = hidden_columns.iterator();
		while(i.hasNext())
		{
			col = (TableColumn) i.next();
			initColumnPreferredWidth(col, parentTable);
		}
	}

	/**
	 * Columns that are not EclipseTableColumn instances are left unchanged.
	 */
	protected void initColumnPreferredWidth(TableColumn col, JTable parentTable)
	{
		if(col instanceof EclipseTableColumn)
			((EclipseTableColumn)col).initPreferedWidthFromCols(parentTable);
	}

	/**
	 * Hidden columns, kept outside tableColumns so the table doesn't lay them out.
	 */
	protected Vector<TableColumn> hidden_columns;
	/**
	 * Visible columns flagged multi-lined; hiding a column removes it from this list.
	 */
	protected Vector<TableColumn> multi_lined_columns;
	/**
	 * Cached sum from recalcTotalPrefWidth; -1 means not computed yet.
	 */
	protected int total_pref_width = -1;
	/**
	 * Number of columns with user-defined column data; read through hasCustomColumns.
	 */
	private   int custom_column_count = 0;

}
