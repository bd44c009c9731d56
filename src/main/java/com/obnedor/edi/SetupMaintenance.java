/*
 * Edits EDI setup values: a panel of header fields built from server prompts, and a three-column
 * branch table (branch, outgoing ID, A/P branch). initContent builds the table first and then
 * loads data through EDI.SETUP.MAINT.GET, which fills the field panel and the table rows. Field
 * edits and table edits set the shared changed flags; table edits also refetch parameters that may
 * run a server routine or ask for confirmation. Saving compares current values with the loaded
 * ones and sends only the differences to EDI.SETUP.MAINT.SAVE, and closing with unsaved changes
 * routes through the same save path.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.maintenance.MessageGroupMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SetupMaintenance extends ContentPane implements InputChangeListener, ActionListener, TableInputChangeListener, ListSelectionListener {
	private static final long serialVersionUID = 402627563968991525L;
	private EclipseTable table = null;
	private static final Logger LOGGER = Logger.getLogger(SetupMaintenance.class);

	/**
	 * Scratch values reused for each prompt inside generateDynamicFields.
	 */
	private String label, value;
	private String errMsg;
	/**
	 * changed drives the save prompt on close; hasTableChanged gates processTableUpdates and is
	 * set before every call to it.
	 */
	private boolean changed, hasTableChanged;

	private EDynArray headerVals, tableData, prmpts, brIds, brValues, outgoingParm, apBrParm, out_id_params, ap_br_params;
	private EMenu[] menus;

	private InputField dynamicField;
	/**
	 * Keyed by prompt label, so a repeated label keeps only the last field; getUpdatedHeaderVals
	 * reads fields back by the same label.
	 */
	private Map<String, InputField> inputFieldMap = new HashMap<>();

	@Override
	public void valueChanged(ListSelectionEvent e) {

	}

	@Override
	public Dimension getMinimumSize() {
		// Reports the preferred size as the minimum, so layouts do not shrink the pane below it.
		return getPreferredSize();
	}

	@Override
	public String getTitle() {
		return "EDI Setup Maintenance";
	}

	@Override
	public void initContent() {
		// Create the table panel
		setLayout(new BorderLayout());
		getMinimumSize();
		setTitle(getTitle());

		// The table must exist before getData, because setTableData writes straight into it.
		createEclipseTable();

		getData("TABLEDATA");

		add(table.getScrollContainer(), BorderLayout.CENTER);
	}

	// Method to retrieve data from the system
	private void getData(String val) {
		try {
			// Every request reruns the whole GET routine; argument 0 holds header values, 1 table
			// data, 2 outgoing ID parameters and 3 A/P branch parameters.
			EclipseSubroutine setupData = new EclipseSubroutine("EDI.SETUP.MAINT.GET", 4);
			setupData.call();

			if (val == "OUTIDSPARAMS") {
				out_id_params = new EDynArray(setupData.getArg(2));
				processTableUpdates(out_id_params);
			} else if (val == "APBRPARAMS") {
				ap_br_params = new EDynArray(setupData.getArg(3));
				processTableUpdates(ap_br_params);
			} else if (val != "OUTIDSPARAMS" && val != "APBRPARAMS") {
				if (val == "TABLEDATA") {
					headerVals = new EDynArray(setupData.getArg(0));
					// prmpts: list of field titles and values to display
					prmpts = new EDynArray(headerVals.get(0));

					tableData = new EDynArray(setupData.getArg(1));
					// Attribute 1 of the table data is the branch list; attribute 2 holds each
					// branch's outgoing ID and A/P branch as values 1 and 2.
					brIds = new EDynArray(tableData.get(0));
					brValues = new EDynArray(tableData.get(1));

					generateDynamicFields();

					// Populate branch details in the eclipse table
					setTableData();
				}
			} else {
				out_id_params = new EDynArray(setupData.getArg(2));
				processTableUpdates(out_id_params);

				ap_br_params = new EDynArray(setupData.getArg(3));
				processTableUpdates(ap_br_params);

			}

		} catch (SessionException e) {
			LOGGER.error("Failed to call subroutine EDI.SETUP.MAINT.GET...", e);
			e.printStackTrace();
		}
	}

	/**
	 * Builds one editable field per prompt entry, where value 1 is the label and value 2 is the
	 * stored value, choosing the field type from the label text.
	 */
	private void generateDynamicFields() {
		InputPanel panel = new InputPanel();
		for (int i = 1; i <= prmpts.dcount(); i++) {
			label = prmpts.get(i, 1).toString();

			value = prmpts.get(i, 2).toString();
			if (label.contains("Print Status")) {
				dynamicField = new InputField(label, new YNValidation(), 1, true);
				// Y/N fields show "Yes" or "No" for a stored 1 or 0; any other stored text is
				// shown unchanged.
				if (value.equals("1")) {
					value = "Yes";
				} else if (value.equals("0")) {
					value = "No";
				}
			} else if (label.contains("Default Product")) {
				dynamicField = new InputField(label, new ProductValidation(), -1, true);
			} else if (label.contains("Default Shipping Instructions")) {
				dynamicField = new InputField(label, new YNValidation(), 1, true);
				if (value.equalsIgnoreCase("1")) {
					value = "Yes";
				} else if (value.equalsIgnoreCase("0")) {
					value = "No";
				}
			} else if (label.endsWith("(Days)")) {
				// A label ending in "(Days)" gets a whole number from 0 to 999, capped at 3 typed
				// characters.
				dynamicField = new NumberInput(label, 0, 0, true);
				((NumberInput) dynamicField).setNegativesAllowed(false);
				((NumberInput) dynamicField).setMaximumRange(999.0);
				((NumberInput) dynamicField).setMinimumRange(0.0);
				dynamicField.setMaximumCharacters(3);
			} else {
				dynamicField = new InputField(label, null, 40, true);
			}
			dynamicField.setValue(value);
			dynamicField.setEditable(true);
			dynamicField.addInputChangeListener(this);
			inputFieldMap.put(label, dynamicField);
			panel.add(label, dynamicField);
		}

		// Add the panel to the north region of the ContentPane
		add(panel, BorderLayout.NORTH);
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		try {
			if (evt.getSource() instanceof InputField) {
				InputField sourceField = (InputField) evt.getSource();
				String fieldName = sourceField.getName();
				changed = true;
				hasTableChanged = true;
				// Stores the field again under its own name, which may differ from the label key
				// used when the map was built.
				inputFieldMap.put(fieldName, sourceField);
			}
		} catch (Exception e) {
			LOGGER.error("An error occurred while processing input value change", e);
			e.printStackTrace();
		}
	}

	// Method to listen input change for table
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		// Column 0 is the read-only branch column, so only edits to the outgoing ID (1) or A/P
		// branch (2) columns trigger a parameter fetch.
		int colNo = evt.getColumn();
		if (colNo == 1) {
			changed = true;
			hasTableChanged = true;
			getData("OUTIDSPARAMS");
		} else if (colNo == 2) {
			changed = true;
			hasTableChanged = true;
			getData("APBRPARAMS");
		}
	}

	private void setTableData() {
		EDynArray data = new EDynArray();
		try {
			// Row i combines branch i with value 1 (outgoing ID) and value 2 (A/P branch) of the
			// matching brValues attribute.
			for (int i = 1; i <= tableData.dcount(); i++) {
				EDynArray rowData = new EDynArray();
				rowData.set(1, brIds.get(i).toString());
				rowData.set(2, brValues.get(i, 1).toString());
				rowData.set(3, brValues.get(i, 2).toString());
				data.set(i, rowData);
			}
			table.setData(data);
		} catch (Exception e) {
			LOGGER.error("An error occurred while setting table data", e);
			e.printStackTrace();
		}
	}

	/**
	 * Collects only the rows whose outgoing ID or A/P branch differs from the loaded brValues,
	 * kept at the row's own position. For example, if only row 3 changes, attribute 3 holds
	 * branchId and the new value, and attributes 1 and 2 stay empty.
	 */
	private void getUpdatedTableValues() {
		try {
			outgoingParm = new EDynArray();
			apBrParm = new EDynArray();
			EDynArray currentTableData = table.getData();
			for (int i = 1; i <= currentTableData.dcount(); i++) {
				String branchId = currentTableData.get(i, 1).toString(); // Branch ID in first column
				String newOutgoingId = currentTableData.get(i, 2).toString(); // Outgoing ID in second column
				String newApBr = currentTableData.get(i, 3).toString(); // AP Branch in third column

				if (!newOutgoingId.equals(brValues.get(i, 1).toString())) {
					outgoingParm.set(i, 1, branchId);
					outgoingParm.set(i, 2, newOutgoingId.isEmpty() ? "" : newOutgoingId);
				}
				if (!newApBr.equals(brValues.get(i, 2).toString())) {
					apBrParm.set(i, 1, branchId);
					apBrParm.set(i, 2, newApBr.isEmpty() ? "" : newApBr);
				}

			}
		} catch (Exception e) {
			LOGGER.error("An error occurred while updating table values", e);
			e.printStackTrace();
		}
	}

	private void processTableUpdates(EDynArray parms) {
		// Attribute 18 names a server routine to run; attribute 17 is a prompt that only matters
		// when no routine is named.
		String subroutineId = parms.get(18).toString();
		String prompt = parms.get(17).toString();

		try {
			if (hasTableChanged) {
				if (!prompt.isEmpty() || !subroutineId.isEmpty()) {
					if (!subroutineId.isEmpty()) {
						LOGGER.debug("PARM(17) = " + prompt);
						LOGGER.debug("PARM(18) = " + subroutineId);

						EclipseSubroutine externalSubroutine = new EclipseSubroutine(subroutineId, 3);
						// The routine receives the branch list and values as loaded, not the
						// edited table contents.
						externalSubroutine.setArg(0, brIds);
						externalSubroutine.setArg(1, brValues);
						externalSubroutine.call();

						// Argument 2 is read as a flag, and a true result is only logged.
						boolean errMsg = Tools.uniBoolean(externalSubroutine.getArg(2));
						if (errMsg) {
							LOGGER.error("Error during subroutine call: " + errMsg);
						}
					} else {
						String oPrompt = " Continue? (Y/N)";
						// A fixed confirmation text is shown. Cancel leaves the method early,
						// while Yes and No both end without further action.
						int updVar = EclipseOptionPane.showYesNoCancelDialog(oPrompt, this, "Update Confirmation");

						if (updVar == EclipseOptionPane.CANCEL_OPTION) {
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error("Error during update processing", e);
			e.printStackTrace();

		}
	}

	private EDynArray getUpdatedHeaderVals() {
		EDynArray updatedControlValues = new EDynArray();
		try {
			// Changed entries are packed at consecutive positions: changes found at i = 2 and i =
			// 5 land at values 1 and 2 of attribute 1.
			int updatedIndex = 1; // Initialize the updated index

			for (int i = 1; i <= headerVals.dcount(); i++) {
				String label = headerVals.get(i, 1).toString();
				String oldValue = headerVals.get(i, 2).toString();

				String controlId = headerVals.get(i, 3).toString();

				// A label with no field gives null here; the exception is caught below and the
				// entries gathered so far are returned.
				InputField field = inputFieldMap.get(label);

				String updatedValue = field.getValue().get(2).toString();

				if (!updatedValue.equals(oldValue)) {
					// For the Y/N fields, the field ID is sent in place of the displayed text.
					if (label.contains("Print Status") || label.contains("Default Shipping Instructions")) {
						updatedValue = field.getID();
					}
					updatedControlValues.set(1, updatedIndex, 1, controlId);
					updatedControlValues.set(1, updatedIndex, 2, updatedValue);
					updatedIndex++; // Increment the updated index
				}
			}
			LOGGER.info(" result = " + updatedControlValues.toString());
		} catch (Exception e) {
			LOGGER.error("Failed to update header values", e);
			e.printStackTrace();
		}
		return updatedControlValues;
	}

	public void saveData() {
		// Differences are computed before the dialog, so they reflect the screen at the moment
		// Save was chosen.
		EDynArray updatedData = getUpdatedHeaderVals();
		getUpdatedTableValues();

		StringBuffer changeReason = new StringBuffer();
		// Yes saves and closes, No closes without saving, and Cancel leaves the window open with
		// the edits kept.
		int reasonForChange = EclipseOptionPane.showReasonForChangeDialog("save_reason", this, false, "Changes have been made. Do you want to save the changes?", changeReason, EclipseOptionPane.YES_NO_CANCEL_OPTION);

		if (reasonForChange == EclipseOptionPane.YES_OPTION) {
			try {
				EclipseSubroutine saveDataSubroutine = new EclipseSubroutine("EDI.SETUP.MAINT.SAVE", 4);
				// Argument 1 is left unset on the call and is read back afterwards as the error
				// text.
				saveDataSubroutine.setArg(0, updatedData);
				saveDataSubroutine.setArg(2, outgoingParm);
				saveDataSubroutine.setArg(3, apBrParm);
				saveDataSubroutine.call();

				errMsg = saveDataSubroutine.getArg(1);

				if (!errMsg.isEmpty()) {
					EclipseOptionPane.showErrorMessage("Error", this, errMsg);
					LOGGER.error("Could not update control record " + errMsg);
				}

				LOGGER.info("Data saved successfully.");

				// Clearing the flag stops windowCloseAllowed from prompting again when closeWindow
				// runs.
				changed = false;
				closeWindow(true);
			} catch (SessionException e) {
				LOGGER.error("Failed to save data...", e);
				EclipseOptionPane.showErrorMessage("Error", this, "The changes could not be saved.");
				e.printStackTrace();
			}
		} else if (reasonForChange == EclipseOptionPane.NO_OPTION) {
			closeWindow(true);
		}
	}

	private EclipseTable createEclipseTable() {
		EclipseTableColumn[] columns = buildColumns();
		table = new EclipseTable(columns, true, false);
		table.getTableHeader().setEnabled(false);
		// Registering this pane routes cell edits to the table overload of inputValueChanged.
		table.addTableInputChangeListener(this);
		table.setHelpID("ediTable");
		return table;
	}

	private EclipseTableColumn[] buildColumns() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Branches", false, 35);

		cols[1] = TableColumnFactory.createInputTableColumn("Outgoing IDs", null, -1, false, false, true, 35);

		// Create a Branch column (third column)
		cols[2] = TableColumnFactory.createBranchColumn("A/P Brs", true, -1, false, false, 15, true);

		return cols;
	}

	@Override
	public boolean windowCloseAllowed() {
		// Yes hands off to saveData, which closes the window itself, so this returns false to stop
		// a second close.
		if (changed) {
			String msg = "Changes have been made. Do you want to save the changes?";
			int option = EclipseOptionPane.showConfirmDialog("saveChanges", this, msg, "Save Changes", EclipseOptionPane.YES_NO_CANCEL_OPTION);
			if (option == EclipseOptionPane.YES_OPTION) {
				saveData();
				return false;
			} else if (option == EclipseOptionPane.NO_OPTION) {
				closeWindow(true);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}

	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// A new menu array is built on each call; the item texts must match the command strings
		// handled in actionPerformed.
		menus = new EMenu[2];

		// File Menu
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", KeyEvent.VK_L, KeyEvent.VK_S, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Cancel", 0, 0, this, false, true);

		// Advanced Menu
		menus[1] = new EMenu("Advanced", 'A');
		menus[1].setParentPane(this);
		menus[1].addItem("Message Group", KeyEvent.VK_M, KeyEvent.VK_M, this, false, true);
		return menus;

	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// Commands not matched here are ignored.
		switch (cmd) {
		case "Save":
			saveData();
			break;
		case "Cancel":
			closeWindow();
			break;
		case "Message Group":
			messageGroupMaint();
			break;
		default:
			break;
		}
	}

	// Method of Message Group in Advanced drop down
	private void messageGroupMaint() {
		// Opens message group maintenance for the EDI.ADM group as a window owned by this pane.
		EclipseWindowController.createWindow(this, new MessageGroupMaint("EDI.ADM"));
	}
}
