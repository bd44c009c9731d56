/*
 * Edits a control record as a one-column list whose validation, conversion and input width come
 * from the host. buildUI calls CONTROL.MAINT.GET.DATA for controlID and reads both the column
 * settings and the current values from argument 4. saveImpl asks for a change reason, then sends
 * cmpRec as the old values and the table rows as the new values to CONTROL.MAINT.UPDATE.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import javax.swing.JPanel;

public class MultiInputEditor extends ControlRecordEditor {

	EclipseTable table;
	
	protected JPanel buildUI() {
		
		InputPanel myPanel = new InputPanel();
		
		/* Get data from the host, including table data */
		EclipseSubroutine ctrlMaintGetData = new EclipseSubroutine("CONTROL.MAINT.GET.DATA",5);
		try {
			ctrlMaintGetData.setArg(0, controlID);
			ctrlMaintGetData.call();
		} catch (Exception e) {
			String msg = "Could not communicate with the host to get the data required to edit this control record";
			logError(e,msg);
			// When the host call fails, the error is logged and no panel is returned.
			return null;
		}
		
		// In this data, field 3 holds the validation code, field 5 the conversion and field 6 the
		// input width, while field 1 holds the current values shown in the table.
		EDynArray tableData = new EDynArray(ctrlMaintGetData.getArg(4));
		
		/* Get the required settings from the "table" */
		String verf = tableData.get(3).toString();
		String conv = tableData.get(5).toString();
		int inputWidth = tableData.get(6).toInt();
		
		EclipseTableColumn[] column = new EclipseTableColumn[1];
		
		// View-only mode uses a read-only column, and then the "!" masking below does nothing,
		// because it applies only when the editor is an input-field editor.
		if (!viewOnly) {
			column[0] = TableColumnFactory.createInputTableColumn("", Validation.getValidation(verf,conv), 
					inputWidth, true, false, true, inputWidth);
		} else {
			column[0] = TableColumnFactory.createReadOnlyColumn("", false);
		}
		
		/* Mask the displayed value to create a password effect */
		if (conv.equals("!") && column[0].getCellEditor() instanceof EclipseInputFieldEditor) {
			((InputField)((EclipseInputFieldEditor)column[0].getCellEditor()).getEditor()).setDisplayString("***************************");
		}
		
		table = new EclipseTable(column);
		table.setHelpID("multiInputTable");
		/* Put the settings into the table */
		table.setData(tableData.get(1).raise(1));
		
		myPanel.add(table.getScrollContainer());
		
		return myPanel;
	}

	public EDynArray getNewRecord() {
		EDynArray retVal = new EDynArray();
		
		// Stops before the last table row, so rows 0 to n-2 become values of field 1 in order, and
		// blank rows between them are kept.
		for (int i=0;i<table.getRowCount()-1;i++) {
			retVal.append(1,table.getIDValueAt(i,0));
		}
		
		return retVal;
	}

	protected int saveImpl() {
		
		EclipseSubroutine saveSubr = new EclipseSubroutine("CONTROL.MAINT.UPDATE",5);
		
		StringBuffer reason = new StringBuffer();

		/* Ask the user why they are changing the value */
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("MultiInputReasonChange", this, false, "", reason, 2);
		
		// Cancelling the reason dialog skips the update, and the dialog result is returned either
		// way.
		if (reasonRetVal == EclipseOptionPane.OK_OPTION) {
			try {
				// Argument 0 is file number 4, which is CONTROL.
				saveSubr.setArg(0,4);// file number - CONTROL
				saveSubr.setArg(1,controlID);// id
				saveSubr.setArg(2,cmpRec);// old values
				saveSubr.setArg(3,getNewRecord());// new values
				saveSubr.setArg(4, reason);// reason
				
				saveSubr.call();
			} catch (Exception e) {
				String msg = "Could not communicate with host to save record";
				logError(e,msg);
			}
		}
		
		return reasonRetVal;
	}

}
