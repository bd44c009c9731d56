package com.obnedor.userdefined;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * A scrolling table of a user-defined form. Its columns are the form's inputs of the table's input
 * type, one column per x position; each column's data (setColumnData, 1-based) holds: 1 dictionary
 * name, 2 file name, 3 editable, 4 length (the rows shown), 5 width, 6 max line, 7 value mark,
 * 8 subvalue mark, 9 validation data, 10 position "x~y". The table covers its columns from the
 * top row down. The definition (a value of the form's view data) may give column headings in its
 * second subvalue, one a subsubvalue.
 */
public class UDTable extends AbstractUDField
{
	public UDTable(EDynArray definition)
	{
		super(0, 0, 0, 1);
		this.definition = definition;
	}

	public void setColumnData(EDynArray column_data)
	{
		this.column_data = column_data;
		int ct = column_data.dcount();
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = 0;
		int rows = 1;
		for (int i = 1; i <= ct; i++)
		{
			int x = getColumnX(i);
			int y = getColumnY(i);
			left = Math.min(left, x);
			top = Math.min(top, y);
			right = Math.max(right, x + column_data.toInt(i, 5));
			rows = Math.max(rows, column_data.toInt(i, 4));
		}
		if (ct > 0)
		{
			xPos = left;
			yPos = top;
			width = right - left;
			height = rows;
			visible_rows = rows;
		}
	}

	public EDynArray getColumnData(int col, int item)
	{
		return column_data.get(col, item);
	}

	public int getColumnCount()
	{
		return column_data.dcount();
	}

	public String getDictionaryName(int col)
	{
		return column_data.toString(col, 1);
	}

	public int getColumnX(int col)
	{
		return Tools.uniInt(Tools.field(column_data.toString(col, 10), "~", 1));
	}

	public int getColumnY(int col)
	{
		return Tools.uniInt(Tools.field(column_data.toString(col, 10), "~", 2));
	}

	public int getVisibleRowCount()
	{
		return visible_rows;
	}

	public boolean useHeaders()
	{
		return !definition.toString(1, 1, 2).trim().isEmpty();
	}

	public String getColumnHeaderName(int col)
	{
		return definition.get(1, 1, 2).toString().split(EDynArray.AT_SSVM, -1).length >= col
				? definition.get(1, 1, 2).toString().split(EDynArray.AT_SSVM, -1)[col - 1] : "";
	}

	public int getInputType()
	{
		return inputType;
	}

	public void setInputType(int input_type)
	{
		this.inputType = input_type;
	}

	private EDynArray definition;
	private EDynArray column_data = new EDynArray();
	private int visible_rows = 1;
}
