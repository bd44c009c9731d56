/*
 * Input-field cell editor that always opens empty. Both setValue and getTableCellEditorComponent
 * hand an empty string to the parent editor in place of the given value, so a cell's current
 * contents are never loaded when editing begins.
 */
package com.obnedor.table;

import com.obnedor.inputs.Validation;

import java.awt.Component;

import javax.swing.JTable;

public class TableSearchEditor extends EclipseInputFieldEditor
{

	public TableSearchEditor(Validation validation, int nbr_rows,
			boolean allow_nulls)
	{
		super(validation, nbr_rows, allow_nulls);
	}

	public TableSearchEditor(Validation validation, int nbr_rows,
			boolean allow_nulls, String brwsTitle, String fileCode)
	{
		super(validation, nbr_rows, allow_nulls, brwsTitle, fileCode);
	}

	public void setValue(Object value)
	{
		super.setValue("");
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean is_selected, int row, int column)
	{
		return super.getTableCellEditorComponent(table, "", is_selected, row,
				column);
	}
}
