/*
 * Maintains a table of attribute mappings stored as attribute 14 of the ECC.SETTINGS control
 * record, with each row giving a type, an attribute and an ECC description. loadData raises
 * attribute 14 one level to produce the table rows. windowCloseAllowed lowers the table data back
 * into newRec, compares it with oldRec and saves through saveData when they differ. When a cell
 * changes, the Attribute column's validation is switched to match the row's type, using lists
 * fetched from ECCStaticAttributes when the pane is built.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;

public class ECCProductAttributes extends ContentPane implements CellChangeNotifier
{
	private EclipseTable table;
	private EDynArray oldRec;
	private EDynArray newRec;
	/**
	 * Each of these three lists is filled by a server call when the pane is constructed and comes
	 * back empty if that call fails.
	 */
	private EDynArray prodFileDescriptions = ECCStaticAttributes.getProdFileDescs();
	private EDynArray prodFileDicts = ECCStaticAttributes.getProdFileDicts();
	private EDynArray prodClassDescriptions = ECCStaticAttributes.getProdClassList();
	private EclipseTableColumn[] cols = new EclipseTableColumn[3];
	private static ContentPane parent;
	
	public ECCProductAttributes(ContentPane parent)
	{
		EDynArray types = new EDynArray();
		types.append(1, "Product File");
		types.append(1, "User Defined");
		types.append(1, "PDW");
		// The Type column accepts only the three values appended above.
		cols[0] = TableColumnFactory.createInputTableColumn("Type", new DataValidation(types), 15, true, false);
		cols[1] = TableColumnFactory.createInputTableColumn("Attribute", new DataValidation(), 30, true,false);		
		cols[2] = TableColumnFactory.createInputTableColumn("ECC Description", null, 30, true, false);
		table = new EclipseTable(cols);
		table.addTableInputChangeListener(this);
		table.setCellChangeNotifier(this);
		table.setHelpID("dynamic_attribute_table");

		ECCProductAttributes.parent = parent;
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		loadData();
	}
	
	public boolean windowCloseAllowed()
	{
		// The rows are lowered back to the layout that loadData raised, and the element at
		// position 1, row count is deleted before the result is stored as attribute 14.
		EDynArray newData = table.getData().lower(1);
		newData.delete(1, table.getRowCount());
		newRec.set(14, newData);
		if(!oldRec.equals(newRec))
		{			
			int retVal = saveData();
			// A result of 0 from saveData keeps the window open.
			if(retVal == 0)
			{
				return false;
			}
		}
		return true;
	}
	
	public void loadData()
	{		
		oldRec = Tools.readControlRecord("ECC.SETTINGS");
		newRec = new EDynArray(oldRec);
		table.setData(newRec.get(14).raise(1));
	}
	
	public int saveData()
	{
		// 3 means nothing is left to save
		if(oldRec.equals(newRec))
		{
			return 3;
		}
		
		// prompt for reason for change
		StringBuffer reason = new StringBuffer();
		int res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeECC", parent, false, reason);
		if(res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION)
		{
			return res;
		}

		// update
		String changeReason = reason.toString();
		// An empty reason is stored as "**".
		if(changeReason.equals(""))
			changeReason = "**";
		Tools.updateRecord(parent, "ECC.SETTINGS", newRec, oldRec, false, changeReason, "CONTROL", false, true);
		updateOldRec();
		return 3;
	}
	
	public void updateOldRec()
	{
		oldRec = new EDynArray(newRec);
	}

	public void tableCellChanged(int row, int col)
	{
		// The row and column arguments are not used; the selected row's Type ID decides the
		// Attribute editor's validation. For example, a row typed "PDW" gets a Validation built
		// from the two strings below, and an unknown or blank type removes validation.
		EclipseInputFieldEditor e = (EclipseInputFieldEditor)table.getCellEditor(table.getSelectedRow(), 1);
		if(table.getIDValueAt(table.getSelectedRow(), 0).equals("Product File"))
		{
			e.setValidation(new DataValidation(prodFileDicts, prodFileDescriptions));
		}
		else if(table.getIDValueAt(table.getSelectedRow(), 0).equals("User Defined"))		
		{
			// User Defined rows use the product class list as both the allowed values and their
			// descriptions.
			e.setValidation(new DataValidation(prodClassDescriptions, prodClassDescriptions));
		}		
		else if(table.getIDValueAt(table.getSelectedRow(), 0).equals("PDW"))		
		{
			e.setValidation(new Validation("S:VERF.PDW.META","TPDW.META;X;1;1"));
		}			
		else
		{
			e.setValidation(null);
		}		
	}
}
