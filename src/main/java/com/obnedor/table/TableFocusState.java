/*
 * Records where keyboard focus and the row and column selection stood in a table, then replays
 * that state onto a table later. The constructor takes the whole snapshot at once. loadState keeps
 * the target table in loadStateTable and hands this object to EventThreadRunner. The table is
 * changed only when run calls loadStateImpl on the event thread. Because the target lives in a
 * field, a second loadState before the first run would replace the table that run works on.
 */
package com.obnedor.table;

import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.ListSelectionModel;

public class TableFocusState extends AbstractThreadSafeRunner
{
	/**
	 * Constructor.
	 *
	 * @param  table the table that the focus state is based on
	 */
    	public TableFocusState(EclipseTable table) {
		Component focusOwner;
		Component loopComponent;
		focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

		if(focusOwner != null) {
			loopComponent = focusOwner;

			// Walking up the parent chain makes focus on a child of the table, such as an open
			// cell editor, count as table focus.
			while (loopComponent != null) {
				if (loopComponent == table) {
					isFocused = true;
					break;
				}

				loopComponent = loopComponent.getParent();
			}
		}

		if (table.getRowSelectionAllowed()) {
			// A selection array is captured only while that selection mode is allowed; otherwise
			// the field stays null and is skipped on replay.
			selectedRows = table.getSelectedRows().clone();
		}

		if (table.getColumnSelectionAllowed()) {
			selectedColumns = table.getSelectedColumns().clone();
		}

		// getSelectedRow and getSelectedColumn return -1 when nothing is selected, which the
		// replay treats as no cell to select.
		focusRow = table.getSelectedRow();
		focusColumn = table.getSelectedColumn();
    	}

	public void run()
	{
		loadStateImpl(loadStateTable);
	}

    	public void loadState(EclipseTable table)
    	{
		//Since the changes are event driven, place a request on the
		//event thread
		loadStateTable = table;

		EventThreadRunner.runMethod(this);
    	}

    	private void loadStateImpl(EclipseTable table)
    	{
        	int rows = table.getRowCount();
        	int cols = table.getColumnCount();
        	int focusToRow;
        	int focusToColumn;
		ListSelectionModel colSelModel = table.getColumnModel().getSelectionModel();
		ListSelectionModel rowSelModel = table.getSelectionModel();

        	// The focus cell is clamped to the table's current size. For example, focusRow 7 with
        	// 5 rows gives 4. With 0 rows, or with a saved -1, the result is negative and the cell
        	// is not selected.
        	focusToRow = ((focusRow < rows) ? focusRow : (rows - 1));
		focusToColumn = ((focusColumn < cols) ? focusColumn : (cols - 1));

		// Both models are cleared first so the replay starts from an empty selection and not on
		// top of the current one.
		if (colSelModel != null)
		{
			colSelModel.clearSelection();
		}

		if (rowSelModel != null)
		{
			rowSelModel.clearSelection();
		}

		if (isFocused)
		{
			if (focusToRow >= 0 && focusToColumn >= 0)
			{
				// With both flags false, changeSelection replaces the selection with this one
				// cell. Focus is then moved to the table only if it held focus when captured.
				table.changeSelection(focusToRow, focusToColumn, false, false);
			}

			table.requestFocusInWindow();
		}
		else
		{
			if (focusToRow >= 0 && focusToColumn >= 0)
			{
				table.changeSelection(focusToRow, focusToColumn, false, false);
			}
		}

		// Saved indices beyond the current row or column count are dropped. The rest are added one
		// at a time on top of the focus cell.
		if (preserveSelection)
		{
			if(selectedColumns!=null)
			{
				for (int col : selectedColumns)
				{
		                	if (col < cols)
		                	{
		                    		colSelModel.addSelectionInterval(col, col);
		                	}
				}
			}

			if(selectedRows!=null)
			{
				for(int row: selectedRows)
				{
		                	if (row < rows)
		                	{
		                    		rowSelModel.addSelectionInterval(row, row);
		                	}
				}
			}
		}
    	}

	public boolean isPreserveSelection()
	{
		return preserveSelection;
	}

	public void setPreserveSelection(boolean preserveSelection)
	{
		this.preserveSelection = preserveSelection;
	}

	public boolean isFocused()
	{
		return isFocused;
	}

	public void setFocused(boolean isFocused)
	{
		this.isFocused = isFocused;
	}

	private boolean isFocused = false;
	private int selectedRows[] = null;
	private int selectedColumns[] = null;
	private int focusRow = -1;
	private int focusColumn = -1;
	/**
	 * Defaults to true, so saved selections are restored unless setPreserveSelection(false) is
	 * called before the load runs.
	 */
	private boolean preserveSelection = true;
	private EclipseTable loadStateTable;
}
