package com.obnedor.table;

import com.obnedor.inputs.InputChangeEvent;

/**
 * An InputChangeEvent for a table cell: the old and new ID and display strings of the cell, with
 * the row and model column it sits at.
 */
public class TableInputChangeEvent extends InputChangeEvent
{
	public TableInputChangeEvent(Object src, String old_id, String old_disp, String new_id,
			String new_disp, int row, int col)
	{
		super(src, old_id, old_disp, new_id, new_disp);
		this.row = row;
		this.col = col;
	}

	public int getRow()
	{
		return row;
	}

	public int getColumn()
	{
		return col;
	}

	private int row;
	private int col;
}
