package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.table.EclipseTable;

public class RowDataValidation extends DataValidation
{
	/**
	 * This special Validator gets data from a table as the user moves through the rows
	 * displayed. The data should be stored in EDynArrays in the table, keyed as passed
	 * as the final three arguments
	 * 
	 * @param table
	 * @param id_list
	 * @param display_list
	 * @param tbl_display_list
	 */
	public RowDataValidation(EclipseTable table, String id_list, String display_list, String tbl_display_list)
	{
		super(new EDynArray());
		source_table=table;
		id_key=id_list;
		display_key=display_list;
		tbl_display_key=tbl_display_list;

		// Starts from row 0, so source_table must not be null here even though setTableRow allows
		// null.
		setRowData(0);
	}

	protected void setTableRow()
	{
		if(source_table==null)
			return;
		setRowData(source_table.getSelectedRow());
	}

	protected void setRowData(int row)
	{
		// When no row is selected (getSelectedRow gives -1), the first row's lists are used.
		if(row < 0 )
			row = 0;

		setDataList(
			source_table.getAdditionalData(id_key, row),
			source_table.getAdditionalData(display_key, row),
			source_table.getAdditionalData(tbl_display_key, row));
	}

	@Override
	public int getMaxLength()
	{
		// Each entry point reloads the lists from the selected row, so validation follows the
		// user's current row.
		setTableRow();
		return super.getMaxLength();
	}

	@Override
	public String getValidationString()
	{
		setTableRow();
		return super.getValidationString();
	}

	@Override
	public int validate(InputField field, Object word, boolean help, String validation_mode)
	{
		setTableRow();
		return super.validate(field, word, help, validation_mode);
	}

	protected EclipseTable source_table;
	protected String id_key, display_key, tbl_display_key;
}
