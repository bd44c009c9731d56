/*
 * Lets a user pick trading partner profiles and list EDI document options with settings, then
 * passes the set to a host phrase for a bulk update. Option names and their per-option details
 * come from EDI.DOC.OPT into docOptsArray. The option column validation, the settings cell editor
 * and getUpdateData all read that array. Table edits go through inputValueChanged, which uses
 * idSet to reject duplicate options, keeps an Allowed Days row paired below Match Invoice, and
 * asks for freight terms. tableRowChanged keeps the pair in step on deletes, and Update All
 * confirms, sends getUpdateData's result and closes the window.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.AbstractEclipseCellEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class EDITrainingPartnerUpdate extends ContentPane implements TableInputChangeListener, InputChangeListener, TableRowListener {
	Logger LOGGER = Logger.getLogger(EDITrainingPartnerUpdate.class);
	/**
	 * Column indexes shared by the table setup, the listeners and the editor: the option name is
	 * in 0 and its setting in 1.
	 */
	int DOC_SETTINGS_COL_INDEX = 0;
	int DOC_SETTINGS_VAL_COL_INDEX = 1;

	EclipseTable table;
	ELabel pageStatusLabel;
	// Partner field
	InputField partnerField;
	/**
	 * Filled by getDocOpt. Attribute 1 holds the option names, and attributes 2, 3 and 4 hold
	 * per-option values that getUpdateData and the editor look up by position.
	 */
	EDynArray docOptsArray;
	/**
	 * Set only when the freight terms prompt for the auto freight option gets an answer;
	 * getUpdateData reads it when that option is Yes.
	 */
	EDynArray freightTerms;
	/**
	 * Default status text, shown again whenever the partner field holds no IDs.
	 */
	String status = "ALL PROFILES SELECTED";
	/**
	 * These strings are compared with table display text, so special handling applies only when a
	 * cell matches them exactly (ignoring case in some checks).
	 */
	String MATCH_INV = "810 IN Allow Match Invoice in Closed Period";
	String ALLOWD_DAYS = "810 IN Allowed Days After Close";
	String AUTO_FREIGHT = "810 IN Enable Auto Freight Debit Memo";
	/**
	 * Maps row index to option name. It is scratch data, rebuilt from the table before each read.
	 */
	HashMap<Integer, String> idSet = new HashMap<>();
	/**
	 * An empty list makes updateAll word its prompt as an update of all records.
	 */
	EDynArray partnerNames = new EDynArray();

	public EDITrainingPartnerUpdate(){}

	@Override
	public String getTitle() {
		return "Trading Partner Update Utility";
	}

	@Override
	public void initContent() {
		setIDOnly(true);
		setLayout(new BorderLayout());
		// createTable calls getDocOpt, so the option list is fetched from the host while the
		// content is built and before the panel is added.
		createTable();
		// input panel config
		this.add(createInputPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), "Center");
		add(createStatusBar(), "South");
	}
	private InputPanel createInputPanel() {
		// create the partner id input panel
		partnerField = new InputField("Partner", new Validation(
				"S:VERF.EDI.ISA.GS", "MCU"), 200, true, "Partners",
				"SAVE.EDI.ISA.GS");
		partnerField.setPreferredWidth(14);
		// Each change to the partner list reaches inputValueChanged, which updates the profile
		// count in the status bar.
		partnerField.addInputChangeListener(this);
		InputPanel panel = new InputPanel();
		panel.add("Partner", partnerField);
		return panel;
	}

	private void createTable() {
		// create the document options table
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		// The option names from getDocOpt become this column's allowed values; if the host call
		// fails the list is empty.
		cols[DOC_SETTINGS_COL_INDEX] = TableColumnFactory.createInputTableColumn(
				"Document Options", new DataValidation(getDocOpt()), 200, false, false, true, 30);
		cols[DOC_SETTINGS_COL_INDEX].setIsUDRequired(true);
		cols[DOC_SETTINGS_VAL_COL_INDEX] = TableColumnFactory.createInputTableColumn(
				"Settings", new DataValidation(",Yes ,No"), 40, false, false, true, 30);
		cols[DOC_SETTINGS_VAL_COL_INDEX].setIsUDRequired(true);

		table = new EclipseTable(cols, true, true);
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		// set help page id
		table.setHelpID("EDITrainingPartnerUpdate");
		table.setEnterToTabMap();
		Dimension size = new Dimension(400, 500);
		table.setPreferredScrollableViewportSize(size);
		table.setEditable(true);
		// Each Settings cell is edited through DocSettingsEditor, which picks its input from the
		// option on the same row.
		table.getColumnModel().getColumn(DOC_SETTINGS_VAL_COL_INDEX).setCellEditor(new DocSettingsEditor());
		addViewOnlyComponent(table);
	}

	/**
	 * Keeps the full reply in docOptsArray and returns attribute 1, the option names. On a
	 * SessionException, docOptsArray is not set and an empty string is returned.
	 */
	public String getDocOpt() {
		EclipseSubroutine subr;
		try {
			subr = new EclipseSubroutine("EDI.DOC.OPT", 1);
			subr.call();
			docOptsArray = new EDynArray(subr.getArg(0));
			return docOptsArray.get(1).toString();
		} catch (SessionException e) {
			LOGGER.error("Error while invoking subroutine EDI.DOC.OPT: "
					+ e.fillInStackTrace());
		}
		return "";
	}

	private EclipseStatusBar createStatusBar() {
		pageStatusLabel = new ELabel("statusBar");
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(pageStatusLabel, 14, 0.5);
		pageStatusLabel.setText(status);
		return bar;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] externalMenus = new EMenu[1];
		EMenu callMenu = new EMenu("Options", 'T', this, this);
		callMenu.addItem("Update All", 108, KeyEvent.VK_U, this,
				false, false);
		externalMenus[0] = callMenu;
		return externalMenus;
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		int count;
		if (evt.getSource().equals(partnerField)) {
			partnerNames = new EDynArray(partnerField.getID());
			// Example: three partner IDs give "3 PROFILES SELECTED", one gives the singular text,
			// and none restores status.
			count = partnerNames.dcount(1);
			if (count == 1)
				pageStatusLabel.setText("1 PROFILE SELECTED");
			else if (count > 1)
				pageStatusLabel.setText(count + " PROFILES SELECTED");
			else
				pageStatusLabel.setText(status);
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		String setting = table.getDisplayValueAt(evt.getRow(),
				DOC_SETTINGS_COL_INDEX);

		String val = table.getDisplayValueAt(evt.getRow(),
				DOC_SETTINGS_VAL_COL_INDEX);
		int row = evt.getRow();
		// An option already entered on another row causes this row to be deleted rather than
		// reverted. idSet is first rebuilt from the other rows of the table.
		rebuildIdSet(row);
		// The duplicate check runs only when the option column was edited.
		if (idSet.containsValue(setting)
				&& (evt.getColumn() == DOC_SETTINGS_COL_INDEX)) {
			EclipseOptionPane.showErrorMessage("err_1", this,
					"Settings " + setting + " already exists in the table");
			table.deleteRow(evt.getRow());
			return;
		} else
			idSet.put(evt.getRow(), setting);
		// AUTO ADD ALLOWED DAYS
		if (MATCH_INV.equals(setting) && val.trim().equalsIgnoreCase("Yes")) {
			// Yes for Match Invoice inserts an Allowed Days row directly below with value 0. The
			// No branch and tableRowChanged look for the pair at that adjacent position.
			int nextRow = row + 1;
			table.insertRow(nextRow);
			EDynArray arr = new EDynArray();
			arr.set(1, 1, ALLOWD_DAYS);
			arr.set(1, 2, 0);
			table.setRowData(nextRow, arr);
		}
		if (MATCH_INV.equals(setting) && val.trim().equalsIgnoreCase("No")) {
			// The Allowed Days row is removed only if it is still directly below.
			int nextRow = row + 1;
			if (ALLOWD_DAYS
					.equals(table.getDisplayValueAt(nextRow, DOC_SETTINGS_COL_INDEX))) {
				table.deleteRow(nextRow);
			}
		}
		if (AUTO_FREIGHT.equals(setting)
				&& val.trim().equalsIgnoreCase("Yes")) {
			// A blank answer sets the setting back to No and leaves freightTerms unchanged.
			EDynArray response = EclipseOptionPane.showInputDialog("Frieght",this,"Auto Freight Debit Memo Term Ids",
					new InputField("Auto Frieght", new Validation("C:VENDOR.FREIGHT.TERMS",
							""), 200, true, "Frieght", "FREIGHT.UPD"));
			if (response.toString().isBlank()) {
				table.setValueAt("No", row, DOC_SETTINGS_VAL_COL_INDEX);
				return;
			}
			// Attribute 1 of the reply is kept; getUpdateData sends it lowered one level as the
			// setting value.
			freightTerms=response.get(1);
		}
	}

	@Override
	public void tableRowChanged(TableRowEvent evt) {
		int row = evt.getRow();
		// type 1 is a deleted row
		if (evt.getType() == TableRowEvent.ROW_DELETED) {
			// The option name is read from the row data carried by the event.
			String deletedSetting=evt.getRowData().raise(1).get(1, 1).toString();
			if (ALLOWD_DAYS.equalsIgnoreCase(deletedSetting)) {
				// After the delete, the Match Invoice row that sat above Allowed Days is at row-1,
				// so its setting is set to No to match.
				int prevRow=row-1;
				if(prevRow>=0 && MATCH_INV.equalsIgnoreCase(table.
						getDisplayValueAt(prevRow, DOC_SETTINGS_COL_INDEX))) {
					table.setValueAt("No", prevRow, DOC_SETTINGS_VAL_COL_INDEX);
				}
			}
			// idSet is rebuilt from the table rows before it is read, so shifted indexes are
			// corrected then.
			idSet.remove(row);
		}
	}

	/**
	 * skipRow is left out so an edited row never matches itself; -1 includes every row. Blank
	 * option cells are never added.
	 */
	private void rebuildIdSet(int skipRow) {
		idSet.clear();
		for (int index = 0; index < table.getModel().getRowCount(); index++) {
			String setting = table.getDisplayValueAt(index, DOC_SETTINGS_COL_INDEX);
			if (index != skipRow && !setting.isBlank())
				idSet.put(index, setting);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Update All"))
			updateAll();
	}

	/**
	 * No and Cancel return before the window closes. Yes runs the host phrase with the update data
	 * and HOLD, then closes the window even after a SessionException.
	 */
	public void updateAll() {
		try {
			int reasonRetVal;
			String msg = partnerNames.dcount() > 0 ? "Updating selected Trading Partner records. Continue?"
					: "Updating all Trading Partner records. Continue?";
			reasonRetVal = EclipseOptionPane.showConfirmDialog("save", this,
					msg, "Save ", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

			if (reasonRetVal == EclipseOptionPane.NO_OPTION || reasonRetVal == EclipseOptionPane.CANCEL_OPTION) {
				return;
			} else {
				EclipseSubroutine getPh = new EclipseSubroutine("JAVA.PH.EXE",
						21);
				getPh.setArg(0, "EDI.PHR.ADDL.UTILITY");
				getPh.setArg(1, getUpdateData());
				getPh.setArg(2, "HOLD");
				getPh.call();
			}
		} catch (SessionException e) {
			LOGGER.error("Error while invoking subroutine JAVA.PH.EXE - EDI.PHR.ADDL.UTILITY : "
					+ e.fillInStackTrace());
		}
		this.closeWindow(false);
	}

	/**
	 * The four lists are indexed by table row plus one, so an option on row 0 fills position 1 of
	 * each, and a blank row leaves its position empty.
	 */
	private EDynArray getUpdateData() {
		EDynArray settingsArray = new EDynArray();
		EDynArray settingsValArray = new EDynArray();
		EDynArray vmPosArray = new EDynArray();
		EDynArray ediDocArray = new EDynArray();
		String setting;
		String settingVal;
		int pos;
		int i = 1;
		for (int index = 0; index < table.getModel().getRowCount(); index++) {
			setting = table.getDisplayValueAt(index, DOC_SETTINGS_COL_INDEX);
			if (!setting.isBlank()) {
				settingVal = table.getDisplayValueAt(index,
						DOC_SETTINGS_VAL_COL_INDEX);
				// Yes and No become 1 and 0, and any other value, such as a day count, is sent as
				// entered.
				switch (settingVal) {
				case "Yes":
					settingVal = "1";
					break;
				case "No":
					settingVal = "0";
					break;
				}

				settingsArray.set(i, setting);
				// Allowed Days is not looked up in docOptsArray; it gets the fixed values 21 and
				// 810~I.
				if (ALLOWD_DAYS.equals(setting)) {
					settingsArray.set(i, ALLOWD_DAYS);
					vmPosArray.set(i, "21");
					ediDocArray.set(i, "810~I");
				} else {
					pos = Tools.locate(setting, docOptsArray, 1, 0);
					vmPosArray.set(i, docOptsArray.get(2, pos).toString());
					ediDocArray.set(i, docOptsArray.get(3, pos).toString());
				}
				// Auto freight set to Yes sends the stored freight terms in place of 1.
				if (setting.equalsIgnoreCase(AUTO_FREIGHT)
						&& settingVal.equalsIgnoreCase("1"))
					settingsValArray.set(i, freightTerms.lower(2));
				else
					settingsValArray.set(i, settingVal);
			}
			i++;
		}
		// Attributes of the result, in order: option names, values, positions, documents, then the
		// partner IDs.
		EDynArray updateData = new EDynArray();
		updateData.append(settingsArray.lower(1));
		updateData.append(settingsValArray.lower(1));
		updateData.append(vmPosArray.lower(1));
		updateData.append(ediDocArray.lower(1));
		updateData.append(partnerNames);
		return updateData;
	}

	/**
	 * Any non-blank option row counts as unsaved work, since rebuildIdSet(-1) scans every row.
	 * Only an OK answer to the abort prompt lets the window close.
	 */
	public boolean windowCloseAllowed() {
		rebuildIdSet(-1);
		if (idSet.size() > 0) {
			int retVal = EclipseOptionPane.showConfirmDialog("abort", this,
					"Do you want to Abort?");
			if (retVal != EclipseOptionPane.OK_OPTION)
				return false;
			this.closeWindow(false);
		}
		return true;
	}

	// private class defining the cell editor to be used
	private class DocSettingsEditor extends AbstractEclipseCellEditor implements
			TableCellEditor {

		/**
		 * Holds the field chosen last by getEditor; both getTableCellEditorComponent and
		 * getCellEditorValue use it.
		 */
		InputField editorComponent;
		InputField ynInputField = new InputField("ynField",
				new YNValidation(), 100, false);
		NumberInput numberInputField;
		InputField dataInputField;

		public DocSettingsEditor() {
			ynInputField.setValidateOnEnter(true);
			numberInputField = new NumberInput("numberField");
			numberInputField.setNegativesAllowed(false);
			// Day counts are limited to 0 through 999, with negatives refused.
			numberInputField.setMaximumRange(999.0);
			numberInputField.setMinimumRange(0.0);
			dataInputField = new InputField("dataField", null, 100, false);
			dataInputField.setValidateOnEnter(true);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			Component ed = editorComponent;
			configureEditorKeyboardActions(ed);
			editor = new CellContainer(ed);
			// Empty values are refused in whichever field is active.
			editorComponent.setNullsAllowed(false);
			return editor;
		}

		public Object getCellEditorValue() {
			// The table receives display text such as Yes, which the listeners compare as display
			// values.
			return editorComponent.getDisplayString();
		}

		/**
		 * Picks the input from the option on the selected row. Input type YN gives the Yes/No
		 * field, Allowed Days gets the number field, and any other type becomes the value list of
		 * the data field. The YN check comes first.
		 */
		public Component getEditor() {
			String settings = EDITrainingPartnerUpdate.this.table.getDisplayValueAt(
					EDITrainingPartnerUpdate.this.table.getSelectedRow(), DOC_SETTINGS_COL_INDEX);
			int pos = Tools.locate(settings, docOptsArray.get(1), 1, 0);
			String inputType = docOptsArray.get(4, pos).toString();
			if (inputType.equals("YN"))
				editorComponent = this.ynInputField;
			else if (settings.equalsIgnoreCase(ALLOWD_DAYS))
				editorComponent = this.numberInputField;
			else {
				dataInputField.setValidation(new DataValidation(inputType));
				editorComponent = this.dataInputField;
			}

			return editorComponent;
		}

		protected void setValue(Object value) {

		}
	}
}
