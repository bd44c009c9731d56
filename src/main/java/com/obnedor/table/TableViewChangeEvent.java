/*
 * Event recording a change of view, holding the old and new view numbers.
 */
package com.obnedor.table;

import java.util.EventObject;

public class TableViewChangeEvent extends EventObject
{
	public TableViewChangeEvent(Object src, int old_view, int new_view)
	{
		super(src);
		this.old_view = old_view;
		this.new_view = new_view;
	}

	public int getOldView()
	{
		return old_view;
	}

	public int getNewView()
	{
		return new_view;
	}

	int old_view;
	int new_view;
}
