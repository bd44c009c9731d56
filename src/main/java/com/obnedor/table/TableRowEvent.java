/*
 * Event saying a row was inserted or deleted, as told by its type (ROW_INSERTED or ROW_DELETED).
 * It carries the row index, the row's data and an optional table of extra data.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;

import java.util.EventObject;
import java.util.Hashtable;

public class TableRowEvent extends EventObject
{
	public static final int ROW_INSERTED = 0;
	public static final int ROW_DELETED = 1;

	public TableRowEvent(Object src, int type, int row, EDynArray row_data,
			Hashtable row_addl_data)
	{
		super(src);
		this.type = type;
		this.row = row;
		this.row_data = row_data;
		this.row_addl_data = row_addl_data;
	}

	public int getType()
	{
		return type;
	}

	public int getRow()
	{
		return row;
	}

	public EDynArray getRowData()
	{
		// Never returns null. A missing row gets a new empty EDynArray on each call, so changes to
		// that array are not kept in the event.
		return row_data == null ? new EDynArray() : row_data;
	}

	public Hashtable getAdditionalData()
	{
		return row_addl_data;
	}

	protected int type;
	protected int row;
	protected EDynArray row_data;
	protected Hashtable row_addl_data;
}
