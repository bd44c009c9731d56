/*
 * Edits the payable resolution reasons control record as a two-column table, with reason IDs in
 * attribute 1 and their descriptions in attribute 2 at matching value positions. buildUI creates
 * the table, and buildData reads the record and keeps it as oldRecord. Cell edits are checked for
 * duplicates within their column, and IDs are upper-cased, while IDValidation refuses some IDs
 * outright. saveImpl writes the record rebuilt from the table against oldRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.util.StringUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class PayableResolutionReasons extends ControlRecordEditor
{
	/**
	 * Screens an ID before the usual validation runs. A refused word returns 1 without calling the
	 * parent validate.
	 */
	public class IDValidation extends Validation
	{
		public int validate(InputField field, Object word, boolean help, String validationMode)
		{
			boolean wordOK = checkNewID(word.toString());
			if(!wordOK)
			{
				return 1;
			}
			return super.validate(field, word, help, validationMode);
		}
		
		/**
		 * Rejects NEW in any letter case and any ID containing a space, apostrophe, square bracket
		 * or double quote, showing a message in each case. For example, "AB C" fails on the space.
		 */
		public boolean checkNewID(String id)
		{
			if(id.equalsIgnoreCase("NEW"))
			{
				EclipseOptionPane.showErrorMessage("newIdNEW", PayableResolutionReasons.this, "Do not create a new ID called 'NEW'.");
				return false;
			}
			if((id.indexOf(" ")) >= 0)
			{
				EclipseOptionPane.showErrorMessage("newIdError", PayableResolutionReasons.this, "Invalid character or space in new ID.");
				return false;
			}
			if((id.indexOf("'")) >= 0)
			{
				EclipseOptionPane.showErrorMessage("newIdError", PayableResolutionReasons.this, "Invalid character or space in new ID.");
				return false;
			}
			if((id.indexOf("[")) >= 0)
			{
				EclipseOptionPane.showErrorMessage("newIdError", PayableResolutionReasons.this, "Invalid character or space in new ID.");
				return false;
			}
			if((id.indexOf("]")) >= 0)
			{
				EclipseOptionPane.showErrorMessage("newIdError", PayableResolutionReasons.this, "Invalid character or space in new ID.");
				return false;
			}
			if((id.indexOf("\"")) >= 0)
			{
				EclipseOptionPane.showErrorMessage("newIdError", PayableResolutionReasons.this, "Invalid character or space in new ID.");
				return false;
			}
			
			return true;
		}
	}
	
	protected JPanel buildUI()
	{
		// Create the resolution reason table here
		JPanel mainPanel = new JPanel(new BorderLayout());
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		// The column constants fix the layout: the ID is in column 0 and the description in column
		// 1.
		cols[RES_ID_COLUMN] = TableColumnFactory.createInputTableColumn("Resolution Reason ID", new IDValidation(), 5, false, false, true, 5);
		cols[RES_DESC_COLUMN] = TableColumnFactory.createInputTableColumn("Resolution Reason Description", null, -1, false, false, true, 55);
		
		table = new EclipseTable(cols);
		table.addTableInputChangeListener(this);
		
		mainPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		
		buildData();
		
		return mainPanel;
	}
	
	private void buildData()
	{
		// Kept as the baseline that saveImpl passes to Tools.updateRecord.
		oldRecord = Tools.readControlRecord(controlID);
		table.setData(getTableData(oldRecord));
	}
	
	private EDynArray getTableData(EDynArray oldRecord)
	{
		EDynArray tableData = new EDynArray();
		// Each value position becomes one row. For example, IDs A and B with descriptions X and Y
		// give the rows (A, X) and (B, Y).
		for(int row = 1; row <= oldRecord.dcount(1); row++)
		{
			EDynArray rowData = new EDynArray();
			rowData.set(1, oldRecord.get(1,row));
			rowData.set(2, oldRecord.get(2,row));
			tableData.append(rowData.lower(1));
		}
		return tableData;
	}
	
	public EDynArray getNewRecord()
	{
		EDynArray newRecord = new EDynArray();
		for(int row = 0; row < table.getRowCount(); row++)
		{
			String resID   = table.getIDValueAt(row,0);
			String resDesc = table.getIDValueAt(row,1);
			if(!StringUtils.isBlank(resID))
			{
				// Table row i goes to value position i + 1, so a row with a blank ID leaves its
				// position unset instead of shifting later rows up.
				newRecord.set(1,row+1, resID);
				newRecord.set(2,row+1, resDesc);
			}
		}
		return newRecord;
	}

	public void inputValueChanged(TableInputChangeEvent evt)
	{
		int col  = evt.getColumn();
		int newRow = evt.getRow();
		String newID = evt.getNewID();
		if(col == RES_ID_COLUMN)
		{
			for(int row = 0; row < table.getRowCount(); row++)
			{
				String resID = table.getIDValueAt(row, RES_ID_COLUMN);
				// Compares case-insensitively with every other row, so abc clashes with ABC. The
				// message gives a 1-based row number, so a clash with row index 2 reports row 3.
				if(resID.equalsIgnoreCase(newID) && row != newRow)
				{
					EclipseOptionPane.showErrorMessage("duplicateIdError",
														this,
														"ID "+
														newID +
														" is already in use in row "+
														(row+1) +
														" can't be used again");
					// The cell is reset to a single space and reselected so the user can enter a
					// different value.
					table.setDisplayValueAt(" ", newRow, col, false);
					table.selectCellAt(newRow, col);
					return;
				}
			}
			// IDs that pass the duplicate check are stored upper-cased.
			table.setDisplayValueAt(newID.toUpperCase(), newRow, col, false);
		}
		if(col == RES_DESC_COLUMN)
		{
			for(int row = 0; row < table.getRowCount(); row++)
			{
				String resDesc = table.getIDValueAt(row, RES_DESC_COLUMN);
				// Descriptions get the same case-insensitive duplicate check but keep their
				// original case.
				if(resDesc.equalsIgnoreCase(newID) && row != newRow)
				{
					EclipseOptionPane.showErrorMessage("duplicateIdError",
														this,
														"Reason "+
														newID +
														" was already entered in row "+
														(row+1));
					table.setDisplayValueAt(" ", newRow, col, false);
					table.selectCellAt(newRow, col);
					return;
				}
			}
		}
	}

	protected int saveImpl()
	{
		// Writes the record rebuilt from the table against oldRecord as read by buildData.
		Tools.updateRecord(this,
						   controlID,
						   getNewRecord(),
						   oldRecord,
						   false,
						   "",
						   "CONTROL",
						   1,
						   true);
		return 3;
	}
	
	private EclipseTable table;
	private EDynArray    oldRecord;
	
	private static final int RES_ID_COLUMN = 0;
	private static final int RES_DESC_COLUMN = 1;
}
// eof: PayableResolutionReasons.java
