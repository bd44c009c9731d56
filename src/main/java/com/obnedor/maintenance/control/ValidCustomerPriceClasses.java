/*
 * Edits a list of customer price classes, each with a level, shown as a two-column table. buildUI
 * builds the table and fills it from the VALID.CLASSES control record, attribute 1 for classes and
 * attribute 2 for levels. Edits to a class are checked against the other rows for duplicates, and
 * saveImpl validates the rows, writes the table against the record as read, then clears the table.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import javax.swing.JPanel;

public class ValidCustomerPriceClasses extends ControlRecordEditor
{
	private EclipseTable table;
	
	
	@Override
	protected JPanel buildUI()
	{					
		buildTable();		
		InputPanel panel = new InputPanel();
		panel.add(table.getScrollContainer());		
		getData();
		return panel;
	}
	
	private void buildTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[2];		

		// Column 0 is the class and column 1 the numeric level.
		cols[0] = TableColumnFactory.createInputTableColumn("Class", new Validation("", "MCU"), 9, true, false);						
		cols[1] = TableColumnFactory.createNumberColumn("Level", 3, 0, 0, true, -1);		
		
		table = new EclipseTable(cols, true, false);
		table.setHelpID("customerPriceTable");
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		table.getTableHeader().setReorderingAllowed(false);		
		
	}	
	
	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		int col = evt.getColumn();		

		if(col == 0)
		{
			String newVal = evt.getNewID();
			String oldVal = evt.getOldID();
			int row = evt.getRow();			
			// Takes the class column as one attribute, so its values can be counted and compared
			// by position.
			EDynArray data = table.getData().transpose().get(1);
			int dataCt = Tools.dcount(data, '\u00fd');
			
			for(int i = 1; i <= dataCt; i++)
			{
				// The event row starts at 0 and data positions at 1, so the edited row itself is
				// skipped.
				if(i == row + 1) continue;
				
				if(data.get(1,i,1).toString().equals(newVal))
				{
					EclipseOptionPane.showWarningMessage("Class Exist", this, "Class '"+ evt.getNewID() + "' Already Exists.");
					// Restores the previous class in both the stored and displayed value when the
					// new one is already used.
					table.setValueAtAbsolute(oldVal, row, col, false);
					table.setDisplayValueAt(oldVal, row, col, false);
					return;
				}
			}
		}
	}
		

	@Override
	public EDynArray getNewRecord()
	{
		EDynArray newRec = new EDynArray();
		
		for(int i = 0; i < table.getRowCount(); i++)
		{
			// Rows with an empty class are left out; each kept row is written at its own row
			// number.
			if(!table.getIDValueAt(i, 0).equals("")) {
				newRec.set(1, i+1, table.getIDValueAt(i, 0));
				newRec.set(2, i+1, table.getIDValueAt(i, 1));
			}
		}
		return newRec;
	}

	@Override
	public EDynArray getOldRecord()
	{
		return Tools.readControlRecord("VALID.CLASSES");
	}

	@Override
	protected int saveImpl()
	{
		if(!checkValid())
			return 0;
		
		boolean saveResult = saveData();
				
		if(saveResult)
			return 3;
				
		return 0;
	}
	
	private void getData()
	{
		EDynArray dataRec =  new EDynArray();
		EDynArray tableData = new EDynArray();
		
		dataRec = getOldRecord();
		
		// Counts classes in attribute 1 and fills one table row per class with its matching level.
		int clCnt = Tools.dcount(dataRec.get(1), '\u00fd');
		
		
		for(int i = 1; i <= clCnt; i++)
		{
			tableData.set(i, 1, dataRec.get(1, i).toString());
			tableData.set(i, 2, dataRec.get(2, i).toString());
		}
		
		table.setData(tableData);
	}

	
	
	private boolean checkValid()
	{
		EDynArray tData = new EDynArray(table.getData());
		int rows = tData.dcount();
		String classDesc = "";
		String msg = "";
		
		for (int row = 1; row < rows; row++)
		{			
			classDesc = tData.get(row, 1, 1).toString();
			
			if (classDesc.equals(""))
			{
				msg = "Class required on row " + row;
				EclipseOptionPane.showErrorMessage("classRequired", this, msg);
				table.selectCellAt(row - 1, 0);
				return false;
			}
			
			// A level may be empty only when the class is numeric or is "ALL" in any case.
			if(!Tools.isNumeric(classDesc) && !classDesc.toUpperCase().equals("ALL") && tData.get(row, 2, 1).toString().equals(""))
			{				
				msg = "Level required on row " + row;
				EclipseOptionPane.showErrorMessage("leveRequired", this, msg);
				// Messages number rows from 1, while the table selects cells from 0.
				table.selectCellAt(row - 1, 1);
				return false;
			}
		}
		
		return true;
	}	
	
	private boolean saveData()
	{
		// Always reports success once the update call returns.
		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
		resetFields();
		return true;
	}
	
	private void resetFields()
	{
		table.clearTable();
	}
}
