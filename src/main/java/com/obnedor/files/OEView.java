/*
 * Wraps an "OE.VIEWS" record through StandardFile and reads or writes it one column at a time. A
 * column value lives at the field's attribute number, with the column number as the value
 * position. The column fields listed in COLUMN_FIELDS each hold one entry per column. insertColumn
 * and removeColumn shift all of them together, so a given position still names the same column in
 * every field. Booleans are stored as "1" for true and an empty string for false.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class OEView extends StandardFile 
{

	public OEView(String id, EDynArray data)
	{
		super("OE.VIEWS");
		this.setValue(id, data, false, true);
	}
	
	/**
	 * An EDynArray is used as given; any other object is rebuilt from its toString, so a null data
	 * argument throws here.
	 */
	public OEView(String id, Object data, boolean new_item, boolean view_only)
	{
		super("OE.VIEWS");
		EDynArray udata;
		if (data instanceof EDynArray)
		{
			udata = (EDynArray)data;
		}
		else
		{
			udata = new EDynArray(data.toString());
		}
		this.setValue(id, udata, new_item, view_only);
	}
	
	public void setViewOnly(boolean value)
	{
		this.view_only = value;
	}

	/**
	 * Only the key's attribute number is kept, and col becomes the value position:
	 * getField(COLUMN_WIDTHS, 3) reads attribute 14, value 3.
	 */
	public String getField(FieldKey key, int col)
	{
		return super.getField(FieldKey.getFieldKey(key.am_pos, col));
	}

	public int getIntField(FieldKey key, int col)
	{
		return Tools.uniInt(this.getField(key, col));
	}
	
	public boolean getBoolField(FieldKey key, int col)
	{
		return Tools.uniBoolean(this.getField(key, col));
	}

	
	public void setField(FieldKey key, int col, Object value)
	{
		super.setField(FieldKey.getFieldKey(key.am_pos, col), value);
	}
	

	public void setField(FieldKey key, int col, boolean value)
	{
		this.setField(key, col, value ? "1" : "");
	}
	
	public void setIntField(FieldKey key, int col, int value)
	{
		this.setField(key, col, Integer.toString(value));
	}
	
	public void removeColumn(int col)
	{
		// Deleting the same position from every column field keeps them aligned: removing column 2
		// moves the old column 3 to position 2 in each field.
		for(int j = 0; j < COLUMN_FIELDS.length; j++)
		{
			FieldKey key = COLUMN_FIELDS[j];
			EDynArray field = this.getEField(key);
			field.delete(1, col);
			this.setField(key, field);
		}
	}
	
	public void insertColumn(int col)
	{
		for(int j = 0; j < COLUMN_FIELDS.length; j++)
		{
			FieldKey key = COLUMN_FIELDS[j];
			EDynArray field = this.getEField(key);
			// Inserts a placeholder, then blanks it, so column col ends up empty and the later
			// columns move up one position.
			field.insert(1, col, " ");
			field.set(1, col, "");
			this.setField(key, field);
		}
	}
	
	public static final FieldKey DESCRIPTION = FieldKey.getFieldKey(1);
	public static final FieldKey ORDER_TYPE = FieldKey.getFieldKey(2);
	
	public static final FieldKey ELEMENT_IDS = FieldKey.getFieldKey(3);
	public static final FieldKey CONVERSIONS = FieldKey.getFieldKey(4);
	public static final FieldKey DECIMAL_PLACES = FieldKey.getFieldKey(5);
	public static final FieldKey JUSTIFICATIONS = FieldKey.getFieldKey(6);
	public static final FieldKey UPDATE_ALLOWED = FieldKey.getFieldKey(7);
	public static final FieldKey COLUMN_HEADINGS = FieldKey.getFieldKey(8);
	
	public static final FieldKey TOP_LINE = FieldKey.getFieldKey(9);
	public static final FieldKey MIDDLE_LINE = FieldKey.getFieldKey(10);
	public static final FieldKey BOTTOM_LINE = FieldKey.getFieldKey(11);
	
	public static final FieldKey OVERRIDE_ALLOWED = FieldKey.getFieldKey(12);
	public static final FieldKey MULTI_LINE_ALLOWED = FieldKey.getFieldKey(13);
	public static final FieldKey COLUMN_WIDTHS = FieldKey.getFieldKey(14);
	
	public static final FieldKey STANDARD_VIEW = FieldKey.getFieldKey(15);
	public static final FieldKey X_STARTING_POSITION = FieldKey.getFieldKey(16);
	public static final FieldKey VERSION_INFORMATION = FieldKey.getFieldKey(17);
	public static final FieldKey NEGATIVE_ALLOWED = FieldKey.getFieldKey(18);
	public static final FieldKey PREVENT_FOCUS = FieldKey.getFieldKey(19);
	public static final FieldKey FORMAT_CODES = FieldKey.getFieldKey(20);
	
	/**
	 * Only these fields shift on column insert or removal; the description, order type, line and
	 * other single-value fields stay untouched.
	 */
	public static final FieldKey COLUMN_FIELDS[] = 
		{
			OEView.ELEMENT_IDS,
			OEView.CONVERSIONS,
			OEView.DECIMAL_PLACES,
			OEView.JUSTIFICATIONS,
			OEView.UPDATE_ALLOWED,
			OEView.COLUMN_HEADINGS,
			OEView.OVERRIDE_ALLOWED,
			OEView.MULTI_LINE_ALLOWED,
			OEView.COLUMN_WIDTHS,
			OEView.FORMAT_CODES
			
		};
}
