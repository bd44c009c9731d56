/*
 * Template for turning an EclipseTable's data into formatted text. parseTableData fetches either
 * the cut/copy/paste view or the display view of the data, then walks it and calls abstract hooks
 * that subclasses implement to write markup into one StringBuffer. The hooks always run in this
 * order: table start, an optional header of start, cells and end, body start, each row's start,
 * cells and end, and finally table end. A single value skips all of that and is written through
 * appendBodyCell alone.
 */
package com.obnedor.table;

import com.obnedor.DynArray;
import com.obnedor.EDynArray;
import com.obnedor.dnd.ETransferHandler;

public abstract class TableDataParser
{
	protected EclipseTable table;
	/**
	 * Passed through to the data fetch to choose between the selected rows and the whole table.
	 */
	protected boolean use_selection;
	
	public TableDataParser(EclipseTable table, boolean use_selection)
	{
		this.table = table;
		this.use_selection = use_selection;
	}

	/**
	 * Parse the table data for display or copy/paste
	 * @return the formatted table data
	 */
	public String parseTableData()
	{
		ETransferHandler transferHandler = ETransferHandler.getInstance();
		
		// Special actions 5 and 9 are handled like cut/copy/paste
		boolean isCopyPaste = transferHandler.isCutCopyPasteAction() ||	
							  transferHandler.getSpecialAction() == ETransferHandler.TABLE_COPY_ROW_ACTION || 
							  transferHandler.getSpecialAction() == ETransferHandler.TABLE_COPY_ID_ACTION;

		DynArray data;
		
		if(isCopyPaste)
		{
			// The third argument is true only for the two special copy actions, not for a plain
			// cut, copy or paste.
			data = table.getDisplayDataForCutCopyPaste(use_selection, false, 
													   !transferHandler.isCutCopyPasteAction(), 
													   transferHandler.getSpecialAction());
		}
		else
		{
			data = table.getDisplayData(use_selection);
		}
		
		// Empty data returns an empty string without calling any hook.
		if (data.equals(""))
			return "";

		int col, row, col_ct, row_ct;

		row_ct = data.count();

		EDynArray col_data = table.getColumnData();
		// The column count comes from the column definitions, so every row is written across all
		// defined columns whatever its own width.
		col_ct = col_data.dcount(1);

		StringBuffer table_data = new StringBuffer();

		// Table form is used when there is more than one row, or when the first row has more than
		// one value. One row with one value takes the single-cell branch instead.
		if((data.count(1) > 1) || (row_ct > 1)) 
		{
			// -- [START] Table --
			appendTableStartFlag(table_data);

			// -- [START] Header --
			// Column names don't need to be displayed for cut/copy/paste
			if(!isCopyPaste)
			{
				appendHeaderStartFlag(table_data);

				for(col = 1; col <= col_ct; ++col) 
				{
					// In the column data, position 1 holds each column's name and position 2 its
					// width, indexed by column number.
					int columnWidth = col_data.toInt(2, col);
					String columnName = col_data.toString(1, col);

					appendHeaderCell(col, columnWidth, columnName, table_data);

				}

				appendHeaderEndFlag(table_data);
			}
			// -- [END] Header --

			// -- [START] Body --
			appendBodyStartFlag(table_data);

			for(row = 1; row <= row_ct; ++row) 
			{
				appendBodyRowStartFlag(row, table_data);
				for(col = 1; col <= col_ct; ++col) 
				{
					String cell_data = null;

					cell_data = data.toString(row, col);
					appendBodyCell(row, col, cell_data, table_data);
				}

				appendBodyRowEndFlag(row, table_data);
			}

			appendTableEndFlag(table_data);
			
		} 
		else 
		{
			// For a single value, only the cell text that appendBodyCell writes is returned, with
			// no table, row or body flags around it.
			StringBuffer tguy = new StringBuffer(20);
			appendBodyCell(1,1,data.toString(), tguy);
			return tguy.toString();
		}
		return table_data.toString();
	}
	
	protected abstract void appendTableStartFlag(StringBuffer table_data);
	protected abstract void appendHeaderStartFlag(StringBuffer table_data);
	protected abstract void appendHeaderCell(int col, int columnWidth, String columnName, StringBuffer table_data);	
	protected abstract void appendHeaderEndFlag(StringBuffer table_data);
	protected abstract void appendBodyStartFlag(StringBuffer table_data);
	protected abstract void appendBodyRowStartFlag(int row, StringBuffer table_data);
	protected abstract void appendBodyCell(int row, int col, String cell_data, StringBuffer table_data);
	protected abstract void appendBodyRowEndFlag(int row, StringBuffer table_data);
	protected abstract void appendTableEndFlag(StringBuffer table_data);
}
