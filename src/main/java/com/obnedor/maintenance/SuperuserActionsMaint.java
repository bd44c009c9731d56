/*
 * Edits a control record that assigns each SuperUserActions value a validation type and a
 * validation value, one table row per action. buildUI fetches the authorization keys, builds the
 * columns and loads the stored record into rows. When column 2 is about to be edited,
 * verifyEditability points the shared typeValidation and the column's cell editor at the rules for
 * that row's type. Saving packs only the typed rows into three parallel attributes and writes them
 * with Tools.updateRecord.
 */
package com.obnedor.maintenance;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SuperUserActions;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import javax.swing.JPanel;

public class SuperuserActionsMaint extends ControlRecordEditor implements TableInputChangeListener, EditabilityVerifier {

	@Override
	protected JPanel buildUI() {
		InputPanel myPanel = new InputPanel();
		typeValidation = new Validation();
		typeValidation.setConversion("MCU");
		// The authorization key list is fetched once here and reused for every "A" row.
		authKeyVal = getAuthKeyVal();
		// Create the table holding the action, validation type and validation columns
		tableColumns = new EclipseTableColumn[3];
		tableColumns[0] = TableColumnFactory.createReadOnlyColumn("Action", false, 60);
		tableColumns[1] = TableColumnFactory.createInputTableColumn("Validation Type",
				new DataValidation(new EDynArray(valTypes)), 17, true, false, true, 17);
		tableColumns[2] = TableColumnFactory.createInputTableColumn("Validation", typeValidation, 20, true, false, true,
				20);

		table = new EclipseTable(tableColumns, false);

		table.setEditabilityVerifier(this);
		table.addTableInputChangeListener(this);
		myPanel.add(table.getScrollContainer());
		loadData(); // Read the control record and fill the table with one row per action.
		return myPanel;
	}

	@Override
	public boolean verifyEditability(int row, int col) {
		// The value column is editable only once a type is chosen; its first letter picks the
		// rules, "A" for the key list, "U" for multiple initials, and anything else locks the
		// cell, while other columns always pass.
		if (col == 2) {
			if (table.getIDValueAtAbsolute(row, 1).isEmpty())
				return false;
			
		
			String validationType = "";
			String type = table.getIDValueAtAbsolute(row, 1).substring(0, 1);
			switch (type) {
			case "A": // Autorization Key
				validationType = authKeyVal;
				typeValidation.setValidationString(validationType);
				setMultiple(false);
				break;
			case "U": // Userlist
				validationType = "F:INITIALS";
				typeValidation.setValidationString(validationType);
				setMultiple(true);
				break;
			case "N": // None
			default:
				if (col == 2)
					return false;
				break;
			}
		}
		return true;
	}
	
	private void setMultiple(boolean isMultiple)
	{
		// The multiple case swaps the field inside the existing editor and so needs that editor to
		// be an EclipseInputFieldEditor; the single case installs a new editor.
		if(isMultiple)
		{
			// Give the cell editor a multi-value input field
			InputField fld =new InputField("", typeValidation, 20, true, "Multiple Users", "SUPERUSER_USERS");
			((EclipseInputFieldEditor)tableColumns[2].getCellEditor()).setInputField(fld);
		}
		else
		{
			EclipseInputFieldEditor cellEditor = new EclipseInputFieldEditor(typeValidation, 20, true);
			tableColumns[2].setCellEditor(cellEditor);
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		int col = e.getColumn();
		int row = e.getRow();
		// Clearing the value stops an entry checked under the old type from being kept under the
		// new one.
		if (col == 1) // Validation Type
			table.setValueAtAbsolute("", row, 2); // Clear the validation
	}

	@Override
	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();
		// Rows with no type are skipped and the numbering closes up, so if only rows 0 and 2 are
		// typed they become values 1 and 2; "User List" is stored as "U".
		int ct = table.getRowCount();
		int currentCt = 1;
		for (int i = 0; i < ct; i++) {
			if (!table.getIDValueAtAbsolute(i, 1).isEmpty()) {
				newRec.set(1, currentCt, table.getIDValueAtAbsolute(i, 0));
				newRec.set(2, currentCt, table.getIDValueAtAbsolute(i, 1).substring(0, 1)); // just get the first character as its an equate
				newRec.set(3, currentCt, table.getIDValueAtAbsolute(i, 2));
				currentCt++;
			}
		}
		return newRec;
	}

	@Override
	protected int saveImpl() {
		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
		return 3;
	}

	private void loadData() {
		oldRec = Tools.readControlRecord(controlID);
		SuperUserActions[] actions = SuperUserActions.values();
		for (SuperUserActions action : actions) {
			EDynArray row = new EDynArray();
			// A positive result from Tools.locate is the action's value position in attribute 1;
			// unlisted codes leave the type blank.
			int i = Tools.locate(action.toString(), oldRec, 1, 0);
			if (i > 0) {
				row.set(1, 1, 1, action.toString());
				row.set(1, 1, 2, action.getDescription());
				String type = "";
				switch (oldRec.get(2, i).toString()) {
				case "A":
					type = "Authorization Key";
					break;
				case "N":
					type = "None";
					break;
				case "U":
					type = "User List";
					break;
				}
				row.set(1, 2, type);
				row.set(1, 3, oldRec.get(3, i));
			}
			else {
				row.set(1, 1, 1, action.toString());
				row.set(1, 1, 2, action.getDescription());
			}
			table.addRow(row);
		}
	}

	private String getAuthKeyVal() {
		EDynArray keys = new EDynArray();
		EclipseSubroutine subr = new EclipseSubroutine("GET.AD.AUTH", 1);
		try {
			subr.call();
			EDynArray authKeys = new EDynArray(subr.getArg(0));
			int cnt = authKeys.dcount();
			for (int x = 1; x <= cnt; x++)
				keys.set(x, authKeys.get(x, 1).toString());
			// Each key is taken from value 1 of its attribute, and the result is "D:," followed by
			// the keys with that character replaced by commas.
			return "D:," + Tools.replace(keys, Character.valueOf('\u00FE'), ",");
		} catch (Exception se) {
			return "F:AUTH.KEYS";
		}
	}

	private static final long serialVersionUID = -4973521631185090890L;
	private EclipseTableColumn[] tableColumns;
	private String authKeyVal = "";
	private EclipseTable table;
	private EDynArray oldRec;
	/**
	 * The first letters of these labels match the codes used by verifyEditability and loadData.
	 */
	private String valTypes = "None\u00FDAuthorization Key\u00FDUser List";
	private Validation typeValidation;
}
