/*
 * Plain holder for a sort change: the source object, a table name and the sort descriptor. The
 * name is an empty string when the two-argument constructor is used. It does not extend
 * EventObject.
 */
package com.obnedor.table;

public class TableSortChangeEvent
{
	public TableSortChangeEvent(Object source, TableSortDescriptor sort_info)
	{
		this(source, "", sort_info);
	}

	public TableSortChangeEvent(Object source, String table_name, TableSortDescriptor sort_info)
	{
		this.source = source;
		this.table_name = table_name;
		this.sort_info = sort_info;
	}

	public Object getSource()
	{
		return source;
	}

	public String getTableName()
	{
		return table_name;
	}

	public TableSortDescriptor getTableSortInformation()
	{
		return sort_info;
	}

	protected Object source;
	protected String table_name;
	protected TableSortDescriptor sort_info;
}
