package com.obnedor.dnd;

import com.obnedor.EDynArray;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableModel;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * This class will handle all DnD behavior associated with
 * moving table rows within the same table.
 */


public class MoveLineDataFlavor extends TableDataFlavor
{
	/**
	 * Constructor.
	 * @param src_table The table from where data is sourced
	 */
	public MoveLineDataFlavor(EclipseTable src_table)
	{
		// A JVM-local reference flavor tied to src_table; canImportTo accepts only drags from that
		// table.
		super(EDataFlavor.createReferenceDataFlavor(src_table, DataFlavor.javaJVMLocalObjectMimeType, TableRowSet.class));
		this.src_table = src_table;
	}
	
	public Object getTransferData(EclipseTable table, int[] rows, boolean all_data)
	{
		if(all_data)
		{
			// Whole-table exports are not offered by this flavor.
			return null;
		}
		return new TableRowSet(rows);
	}

	/**
	 * @param source
	 * @param data
	 * @return boolean
	 */
	public boolean importData(JComponent source, Object data)
	{
		if(data instanceof TableRowSet)
		{
			EclipseTableModel mdl = (EclipseTableModel)src_table.getModel();
			int[] sel_rows = ((TableRowSet) data).rows;
			// The drop target is the row selected at drop time; nothing moves if no row is
			// selected or the set is empty.
			int ins_pos = src_table.getSelectedRow();
			if(ins_pos >= 0 && sel_rows.length > 0)
			{
				if(src_table.getDropPointHandler().getIsAfterSelection())
				{
					ins_pos++;
				}
				// buffer the moved rows together with their additional data
				Object[] keys = mdl.getAdditionalDataKeysArray();
				EDynArray[] row_data = new EDynArray[sel_rows.length];
				Object[][] addl_data = new Object[sel_rows.length][keys.length];
				// delete from the last selected row to the first so the remaining indices stay valid
				for(int i=sel_rows.length-1; i>=0; i--)
				{
					row_data[i] = mdl.getRow(sel_rows[i]);
					for(int key=0; key<keys.length; key++)
					{
						addl_data[i][key] = src_table.getAdditionalData(keys[key], sel_rows[i]);
					}
					src_table.deleteRow(sel_rows[i]);
					// Each deleted row above the insertion point moves it up one. For example,
					// moving rows 1 and 2 to 5 leaves it at 3.
					if(sel_rows[i] < ins_pos)
					{
						ins_pos--;
					}
				}
				// now insert the rows and reset their values
				for(int i=0; i<row_data.length; i++)
				{
					// Inserting at or past the end appends instead.
					if(ins_pos < src_table.getRowCount())
					{
						src_table.insertRow(ins_pos, row_data[i]);
					}
					else
					{
						src_table.addRow(row_data[i]);
					}
					for(int key=0; key<keys.length; key++)
					{
						src_table.setAdditionalData(keys[key], addl_data[i][key], ins_pos);
					}
					ins_pos++;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * @param target
	 * @param source
	 * @return boolean
	 */
	public boolean canImportTo(JComponent target, JComponent source)
	{
		return source == src_table;
	}

	// members
	protected EclipseTable src_table;

	/**
	 * Private class for a set of xport data
	 */
	private static class TableRowSet implements Serializable
	{
		public TableRowSet(int[] sel_rows)
		{
			rows = sel_rows;
		}
		public int[] rows;
	}
}
