/*
 * Contract that a column definition fulfils so a table can label, size, type, render, edit,
 * validate and total the column. Only the file code and the multi-input title have defaults, and
 * both default to an empty string.
 */
package com.obnedor.table;

import com.obnedor.inputs.Validation;

public interface TableColumnDescriptor
{
	public String getDisplayName();
	public int getPrefSize();
	public TableColumnFactory.TableColumnType getType();
	public boolean isEditable();
	public boolean isMultiLine();
	public boolean isTotaled();
	public boolean nullsAllowed();
	public EclipseCellRenderer getRenderer();
	public Validation getValidation();
	
	public default String getFileCode()
	{
		return "";
	}
	
	public default String getMultiInputTitle()
	{
		return "";
	}
	
	public int getDecimalPlaces();
	public int getMrConv();
}
