/*
 * Named, ordered list of column numbers, where a number's position in the list is its index within
 * the view. For example, with columns {4, 0, 7}, getColumnAtIndex(2) returns 7 and
 * getColumnIndex(0) returns 1. setElement appends a number to the end.
 */
package com.obnedor.table;

import java.util.Enumeration;
import java.util.Vector;

public class TableView
{
	public TableView(String name, int[] included_columns)
	{
		this.name = name;
        columns = new Vector();

		for(int index = 0; index < included_columns.length; index++)
		{
			columns.addElement(new Integer(included_columns[index]));
		}
	}

	public void setElement(int element)
	{
		columns.addElement(element);
	}

	public String getName()
	{
		return name;
	}

	public Enumeration getIncludedColumns()
	{
		return columns.elements();
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public int getColumnAtIndex(int index)
	{
		if(index >= getColumnCount())
		{
			// Positions outside 0..getColumnCount()-1 are rejected with a message showing the bad
			// index.
			throw new IllegalArgumentException(index + " >= " + getColumnCount());
		}

		if(index < 0)
		{
			throw new IllegalArgumentException(index + " < 0");
		}

		return ((Integer) columns.elementAt(index)).intValue();
	}

	public int getColumnIndex(int col_number)
	{
		return getColumnIndex(new Integer(col_number));
	}

	public int getColumnIndex(Integer col_number)
	{
		// Lookup uses Integer equality and returns -1 when the column is not in the view.
		return columns.indexOf(col_number);
	}

	protected String name;
	protected Vector columns;
}
