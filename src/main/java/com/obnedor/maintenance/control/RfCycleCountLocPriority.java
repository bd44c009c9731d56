package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>Title: RF Cycle Count Location Priority</p>
 *
 * <p>Description: This class is responsible for maintaining the RF cycle count
 * location type priority for each branch.</p>
 */
public class RfCycleCountLocPriority extends ControlRecordEditor implements TableInputChangeListener, ActionListener {

	/**
	 * Table showing the location type priorities.
	 */
	protected EclipseTable table;

	/**
	 * Used to hold the branch input.
	 */
	protected BranchInputField branchInput;

	/**
	 * The priority setting record.
	 */
	protected EDynArray record;

	/**
	 * The original priority setting record.
	 */
	protected EDynArray oldRecord;

	/**
	 * Array holding the valid location type descriptions.
	 */
	protected String[] priorities;

	/**
	 * The index of the currently used branch in the record.
	 */
	protected int branchIndex = 1;

	/**
	 * TRUE if a change was made to the data on the screen.
	 */
	protected boolean changed = false;

	/**
	 * Array holding location type codes/descriptions.
	 */
	protected EDynArray locTypes = new EDynArray();

	/**
	 * Logger for this class.
	 */
	private static final Logger LOGGER = Logger.getLogger(RfCycleCountLocPriority.class);

	/**
	 * Build the user interface and data values.
	 * @return the panel holding the maintenance form
	 */
	@Override
	protected JPanel buildUI() {
		final JPanel editPanel = new JPanel(new BorderLayout());

		// Field 1 holds the location type codes and field 2 holds their descriptions; both feed
		// the table's validation.
		locTypes = new EDynArray(Tools.getProdLocTypes(3,0));
		//Build array of location types.
		final String validStats = Tools.replace(locTypes.get(2).toString(), Character.valueOf((char)253), ",");
		priorities = validStats.split(",");

		saveButton.setEnabled(false);

		// The table must exist and getData must load the record before setTableData fills the
		// table.
		editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
		getData();
		setTableData("");

		return editPanel;
	}

	/**
	 * Build the panel holding the branch input and the location
	 * priority table.
	 * @return the panel built
	 */
	protected JPanel buildSelectionPanel() {
		final JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));

		final InputPanel inputPanel = new InputPanel();

		branchInput = new BranchInputField("branchInput", 20, false, false, false);
		branchInput.addInputChangeListener(this);
		inputPanel.add("Branch", 'B', branchInput);

		selectionPanel.add(inputPanel, BorderLayout.NORTH);

		final EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Priority", false, 10);

		cols[1] = TableColumnFactory.createInputTableColumn("Location",
				new DataValidation(locTypes.get(1), locTypes.get(2)),
				25, true, false, true, 20);

		table = new EclipseTable(cols, false);
		table.addTableInputChangeListener(this);
		table.setHelpID("valueTable");
		table.setEnterToTabMap();
		table.setBorder(BorderFactory.createLineBorder(Color.gray));

		selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		//Add button to copy data from one branch to another
		final EButton removeButton = new EButton("copyButton", "Copy to Br/Tr/ALL");
		removeButton.setMnemonic('Y');
		removeButton.addActionListener(this);
		buttonPanel.add(removeButton);

		return selectionPanel;
	}

	/**
	 * Set the data for the selected branch into the table/display.
	 * @param branch String: the branch number
	 */
	protected void setTableData(final String branch) {
		final EDynArray data = new EDynArray();
		// An unknown or blank branch falls back to the user's home branch, and then to the first
		// entry in the record.
		final int index = getBranchIndex(branch);
		if (index > 0) {
			branchIndex = index;
		} else {
			final EDynArray branch_info = UserInformation.getField(Initials.HOME_BRANCH);
			final EDynArray branch_value = branch_info.get(1);
			final String branch2 = branch_value.toString();
			final int index2 = getBranchIndex(branch2);
			if (index2 > 0) {
				branchIndex = index2;
			} else {
				branchIndex = 1;
			}
			// The branch input is rewritten only on a fallback, so it shows the branch actually
			// displayed.
			branchInput.setValue(record.toString(branchIndex, 1));
		}

		// There are always six priority rows, and blank slots are left empty in the location
		// column.
		for (int i = 1; i <= 6; i++) {
			final String value = record.toString(branchIndex, 2, i);

			//Priority number in the first column
			data.set(i, 1, "" + i);


			//Put out location code and description if not blank
			if (!value.equals("")) {
				for (int j = 0; j < priorities.length; j++) {
					// The first description that begins with the stored code is shown, so a short
					// code can match a longer description.
					if (priorities[j].startsWith(value)) {
						data.set(i, 2, 1, value);
						data.set(i, 2, 2, priorities[j]);
						break;
					}
				}
			}
		}

		table.setData(data);
		table.selectCellAt(0, 1);
	}

	/**
	 * The value of an input has changed.
	 * @param ev InputChangeEvent
	 */
	@Override
	public void inputValueChanged(final InputChangeEvent ev) {
		final Object src = ev.getSource();
		if (src.equals(branchInput)) {
			//If unique item list, save data
			if (checkUnique()) {
				saveData();
				//Get new branch's data
				final String brnch = branchInput.getDisplayString();
				setTableData(brnch);
				//Otherwise reset to last branch
			} else {
				final String branch = record.toString(branchIndex, 1);
				// The input is put back to the branch still shown, and no change event is raised.
				branchInput.setValue(branch, branch, false);
			}
		}
	}

	/**
	 * Handle operations
	 * @param ev ActionEvent
	 */
	@Override
	public void actionPerformed(final ActionEvent ev) {
		final String cmd = ev.getActionCommand();
		if (cmd.equals("Copy to Br/Tr/ALL")) {
			final int row = table.getSelectedRow();
			// A selected row is required, yet the whole table is copied.
			if (row > -1) {
				final String branch = branchInput.getID();
				final String message = "This will replace all values in a selected\nbranch with those from branch " + branch + ".\n\nContinue?";
				//Get confirmation
				final int opt = EclipseOptionPane.showYesNoCancelDialog("copyValues", this, message);
				if (opt == EclipseOptionPane.YES_OPTION) {
					copyTableRows(row);

					changed = true;
					saveButton.setEnabled(true);
				}
			}
		} else if (cmd.equals("Save")) {
			if (checkUnique()) {
				saveData();
				super.actionPerformed(ev);
			}
		} else {
			super.actionPerformed(ev);
		}
	}

	/**
	 * Copy all of the rows of the table to another branch.
	 * @param row int: the row from which to copy
	 */
	protected void copyTableRows(final int row) {
		//Get branch to copy to
		final Validation val = new BranchValidation(1, false);
		final String prompt = "Choose Branch to Copy to";
		final EDynArray userToCopyId =
			EclipseOptionPane.showInputDialog("Copy to", this, prompt, val);

		//Build branch list
		final EDynArray branches = new EDynArray(userToCopyId.toString(1)).raise(1);
		final int branchCount = branches.dcount();

		//Get list of all values from table
		final EDynArray statData = getDataArray(table.getData());

		//Replace values in other branches
		for (int i = 1; i <= branchCount; i++) {
			final int index = getBranchIndex(branches.toString(i, 1));
			// Branches not already in the record are skipped; no new entry is added.
			if (index > 0) {
				record.set(index, 2, statData);
			}
		}
	}

	/**
	 * Return the index of the branch in the record.
	 * @param branch String: the branch to check for
	 * @return index int: 0 = not found, > 0 index in record
	 */
	protected int getBranchIndex(final String branch) {
		int index = 0;
		if (!branch.equals("")) {
			final int count = record.dcount();
			for (int i = 1; i <= count; i++) {
				final String br = record.toString(i, 1);
				if (branch.equals(br)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Tell main panel that saving is activated.
	 * @param ev TableInputChangeEvent: the event that ocurred
	 */
	@Override
	public void inputValueChanged(final TableInputChangeEvent ev) {
		saveButton.setEnabled(true);
		changed = true;
	}

	/**
	 * Checks for unique data values in the table.
	 * @return TRUE if no two entries have the same value
	 */
	protected boolean checkUnique() {
		boolean ok = true;
		int badRow = 0;

		final int count = table.getRowCount();
		//If all data is blank, don't check and allow to save later
		int valueCount = 0;
		// Stops at the first non-blank value; an all-blank table passes so a branch can be left
		// empty.
		for (int j = 0; j < count; j++) {
			final String value = table.getDisplayValueAt(j, 1).trim();
			if (!value.equals(""))  {
				valueCount++;
				break;
			}
		}
		//All data is blank, don't check; allow for save later
		if (valueCount == 0) {
			return true;
		}

		//First make sure all values are non-blank
		for (int j = 0; j < count; j++) {
			final String value = table.getDisplayValueAt(j, 1).trim();
			if (value.equals("")) {
				ok = false;
				badRow = j;
				break;
			} else {
				//Check all values in remaining rows for repeats
				for (int row = j + 1; row < count && ok; row++) {
					final String code = table.getDisplayValueAt(row, 1).trim();
					//If location codes match, it's a no-no
					if (code.equalsIgnoreCase(value)) {
						ok = false;
						badRow = row;
						break;
					}
				}
			}
		}

		if (!ok) {
			final String message = "Each priority entry must be non-blank and unique.";
			EclipseOptionPane.showMessageDialog("badValErr", this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
			// The first offending cell is selected so the user can correct it.
			table.selectCellAt(badRow, 1);
		}
		return ok;
	}

	/**
	 * Save the table data to the internal record.
	 */
	protected void saveData() {
		// The table is stored under the branch currently shown; it must run before branchIndex
		// changes.
		record.set(branchIndex, 2, getDataArray(table.getData()));
	}

	/**
	 * Put the data in the table into an array for saving.
	 * @param tableData EDynArray: the data from the table
	 * @return data array formatted for saving
	 */
	protected EDynArray getDataArray(final EDynArray tableData) {
		final EDynArray data = new EDynArray();
		//Pull codes from table and save in string
		for (int i = 1; i <= 6; i++) {
			// Only the code part of each location cell is kept, giving six codes in priority
			// order.
			data.set(1, i, tableData.toString(i, 2, 1));
		}

		// The values are lowered so they fit as one field of the branch entry.
		return data.lower(1);
	}

	/**
	 * Save the changed location priorities.
	 * @return the return value from the save option dialog
	 */
	@Override
	protected int saveImpl() {
		int reasonRetVal;
		if (!changed) {
			reasonRetVal = 3;
		} else {
			//Build record for saving
			final EDynArray newRecord = getNewRecord();

			//Get reason for change
			final StringBuffer reason = new StringBuffer();
			final String label =
				"Changes have been made. Do you want to save the changes?";

			reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
				getTitle(), this, false, label, reason, 2);

			// This dialog is called with different arguments from the other screens, and here only
			// a result of 3 leads to an update.
			if (reasonRetVal == EclipseOptionPane.OK_OPTION) {
				String changeReason = reason.toString();
				if (changeReason.equals("")) {
					changeReason = "**";
				}

				//Update record
				String errMsg = "";
				try {
					final EclipseSubroutine subr =
						new EclipseSubroutine("PUT.RF.CYCLE.VALUES", 4);
					subr.setArg(0, newRecord);
					subr.setArg(1, changeReason);
					subr.setArg(2, "RF.COUNT.CONSOLIDATE");
					subr.call();

					errMsg = subr.getArg(3);
					// Cleared only when the call does not throw and returns no error, so a failure
					// leaves the changes pending.
					changed = !errMsg.equals("");
				} catch (final SessionException ex) {
					errMsg = ex.getMessage();
				}
				//If error message returned
				if (!errMsg.equals("")) {
					reasonRetVal = 0;

					final String message =
						"Control file could not be updated: " + errMsg;

					EclipseOptionPane.showMessageDialog(
						"ErrDialog", null, message, getTitle(), JOptionPane.ERROR_MESSAGE);

					LOGGER.error(message);
				} else {
					reasonRetVal = 3;
				}
			}
		}

		return reasonRetVal;
	}

	/**
	 * Return the old record.
	 * @return the old record as it stood before being edited
	 */
	@Override
	public EDynArray getOldRecord() {
		return oldRecord;
	}

	/**
	 * Return the new record.
	 * @return the new record as it is being changed
	 */
	@Override
	public EDynArray getNewRecord() {
		return record;
	}

	/**
	 * This method contains the logic required for viewing the log
	 * information associated with the control record.  By default this is
	 * to view the selected branches log, but this can be overridden.
	 */
	@Override
	protected void viewLog() {
		final int row = table.getSelectedRow();
		if (row > -1) {
			final String branch = branchInput.getID();

			final MaintenanceLog maintLog =
				new MaintenanceLog("CONTROL.BR", controlID + "~" + branch, cmpRec.get(1).toString());
			EclipseWindowController.showDialog(this, maintLog, true);
		}
	}

	/**
	 * Get the record to edit.
	 */
	protected void getData() {
		try {
			final EclipseSubroutine subr =
				new EclipseSubroutine("GET.RF.CYCLE.VALUES", 2);
				subr.setArg(0, "RF.COUNT.CONSOLIDATE");
				subr.call();

				record = new EDynArray(subr.getArg(1));
		    	// A separate copy keeps the original values for getOldRecord.
		    	oldRecord = new EDynArray(record);
		} catch (final SessionException ex) {
			EclipseOptionPane.showErrorMessage(
				"getError", this, "Error fetching data: " + ex.getMessage());
			record = new EDynArray();
			// On a fetch error both fields point to the same empty array.
			oldRecord = record;
		}
	}

	/**
	 * Close the window after saving any changes.
	 */
	@Override
	public void closeWindow() {
		//If a unique item list, close the window
		if (checkUnique()) {
			saveData();
			// The window closes only when the update returns 3.
			if (tryUpdate() == 3) {
				closeWindow(false);
			}
		}
	}
}
