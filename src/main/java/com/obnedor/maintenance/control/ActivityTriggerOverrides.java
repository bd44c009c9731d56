/*
 * Maintains a control record that pairs triggers with activities and a subroutine: attribute 1
 * holds "ATP~"-prefixed trigger IDs, attribute 2 holds "ATD~"-prefixed activity IDs and attribute
 * 3 holds subroutine names, one table row per value position. buildUI first loads the trigger and
 * activity lists from GET.TRIGGER.LIST into triggerList and builds a three-column table that
 * validates against them. It then fills the table from the record with the prefixes removed. Cell
 * edits, confirmed deletions and inserted default subroutines set the shared changed flag and
 * enable Save. saveImpl then asks for a change reason, rebuilds the record from the table rows and
 * writes it with Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ActivityTriggerOverrides extends ControlRecordEditor
implements TableInputChangeListener, DeleteabilityVerifier {
	
	protected EclipseTable table;
	protected EDynArray record;
	protected boolean changed = false;
	protected EDynArray[] triggerList;
	private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

	protected JPanel buildUI() {
		JPanel editPanel = new JPanel(new BorderLayout());
		// Save stays disabled until an edit, deletion or inserted subroutine enables it.
		saveButton.setEnabled(false);
		buttonPanel.remove(logButton);
		editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
		// Has to follow buildSelectionPanel, because setTableData needs both the table and
		// triggerList, and getDisplayString reads triggerList.
		setTableData();
		
		return editPanel;
	}
	
	protected JPanel buildSelectionPanel() {
		JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
		triggerList = getTriggers();
		
		// Index 0 holds the trigger ID and description lists and index 1 the activity lists; both
		// come from GET.TRIGGER.LIST. If that call fails, these entries are empty lists.
		DataValidation trigValidation = new DataValidation (triggerList[0].get(1), triggerList[0].get(2));
		DataValidation actValidation = new DataValidation (triggerList[1].get(1), triggerList[1].get(2));

		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createInputTableColumn("Trigger Description",
				trigValidation, 25, false, false, true, 40);
		cols[1] = TableColumnFactory.createInputTableColumn("Activity Description",
				actValidation, 25, false, false, true, 40);
		cols[2] = TableColumnFactory.createInputTableColumn("Subroutine",
				new Validation("S:VERF.PGM.NAME.PE", "MCU"), 25, false, false, true, 30);

		table = new EclipseTable(cols, true);
		table.addTableInputChangeListener(this);
		table.setDeleteabilityVerifier(this);
		table.setHelpID("valueTable");
		table.setEnterToTabMap();
		table.setBorder(BorderFactory.createLineBorder(Color.gray));
		selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		EButton removeButton = new EButton("removeButton", "Remove");
		removeButton.setMnemonic('R');
		// actionPerformed tells the two buttons apart by the action commands "Remove" and "Default
		// Subroutine".
		removeButton.addActionListener(this);
		buttonPanel.add(removeButton);

		EButton insertButton = new EButton("insertButton", "Default Subroutine");
		insertButton.setMnemonic('D');
		insertButton.addActionListener(this);
		buttonPanel.add(insertButton);

		return selectionPanel;
	}
	
	protected void setTableData() {
		record = getOldRecord();
		EDynArray data = new EDynArray();
		int count = record.dcount(1);
		String trigger, activity;
		
		if (count > 0) {
			for (int i = 1; i <= count; i++) {
				// Drops the first four characters, the "ATP~" or "ATD~" prefix, so a stored
				// "ATP~X1" appears as "X1". Each stored value must be at least four characters
				// long.
				trigger = record.toString(1, i).substring(4);
				activity = record.toString(2, i).substring(4);
				// Each ID cell keeps the ID in subvalue 1 and its description in subvalue 2; the
				// subroutine column holds only the raw name.
				data.set(i, 1, 1, trigger);
				data.set(i, 1, 2, getDisplayString(0, trigger));
				data.set(i, 2, activity);
				data.set(i, 2, 2, getDisplayString(1, activity));
				data.set(i, 3, record.toString(3, i));
			}
		}
		table.setData(data);
	}
	
	/**
	 * Searches linearly for id among the IDs of the chosen list and returns the matching
	 * description, or "" when the ID is not in the list.
	 */
	protected String getDisplayString(int index, String id) {
		String display = "";
		int count = triggerList[index].dcount(1);
		for (int i = 1; i <= count; i++) {
			if (triggerList[index].toString(1, i).equals(id)) {
				display = triggerList[index].toString(2, i);
				break;
			}
		}
		return display;
	}
	
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		int row = table.getSelectedRow();

		if (cmd.equals("Remove")) {
			// The table has this object as its DeleteabilityVerifier, so the row is removed only
			// once verifyDeleteability approves it.
			table.deleteRow(row, false);
		} else if (cmd.equals("Default Subroutine")) {
			if (row > -1) { // if no row selected, row == -1
				String sub = getDefaultSubroutine(row);
				// null comes back after an incomplete row or a failed lookup, each already
				// reported, and "" when nothing was found. Both cases also show the "No subroutine
				// could be identified" warning.
				if (sub != null && !sub.equals("")) {
					String message = "The default subroutine is \"" + sub + "\"\nDo you want to insert the default Subroutine in the table?";
					int ans = EclipseOptionPane.showYesNoCancelDialog("insertOption", this, message);
					if (ans == EclipseOptionPane.YES_OPTION) {
						// Column 2 is the Subroutine column, counting from 0.
						table.setValueAt(sub, row, 2);
						changed = true;
						saveButton.setEnabled(true);
					}
				} else {
					EclipseOptionPane.showMessageDialog("noSubDialog", this, "No subroutine could be identified", getTitle(), EclipseOptionPane.WARNING_MESSAGE);
				}
			}
		} else {
			super.actionPerformed(ev);
		}
	}
	
	public boolean verifyDeleteability(int row) {
		boolean ok = false;
		String value = table.getDisplayValueAt(row, 0).trim();
		// Only rows with a non-blank trigger description get the confirmation dialog; for any
		// other row the method returns false.
		if (row > -1 && !value.equals("")) {
			String message = "Do you want to delete the entry for \"" + value + "\"?";
			int ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption", this, message);
			if (ans == EclipseOptionPane.YES_OPTION) {
				ok = true;
				changed = true;
				saveButton.setEnabled(true);
			}
		}
		return ok;
	}
	
	public void inputValueChanged(TableInputChangeEvent ev) {
		saveButton.setEnabled(true);
		changed = true;
	}
	
	protected int saveImpl() {
		if (!changed) {
			// With no pending changes, returns 3 without showing a dialog or writing anything.
			return 3;
		}
		EDynArray newRecord = getNewRecord();
		StringBuffer reason = new StringBuffer();
		String label = "Changes have been made. Do you want to save the changes?";
		// The dialog writes the user's reason into the reason buffer.
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, label, reason, 2);

		if (reasonRetVal == EclipseOptionPane.OK_OPTION) {
			String changeReason = reason.toString();
			if (changeReason.equals("")) {
				// An empty reason is replaced by "**" before the update.
				changeReason = "**";
			}
			String errMsg = Tools.updateRecord(this, controlID, newRecord, record, false, changeReason,
					"CONTROL", false, true);
			// The changed flag is cleared only when the update succeeds, so a later save retries.
			if (!errMsg.equals("")) {
				// A failed update returns 0 and a successful one returns 3. Any other dialog
				// result, such as cancel, is returned unchanged, and changed stays true.
				reasonRetVal = 0;
				String message = "Control file could not be updated: " + errMsg;
				EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
				LOGGER.error(message);
			} else {
				changed = false;
				reasonRetVal = 3;
			}
		}
		return reasonRetVal;
	}
	
	public EDynArray getNewRecord() {
		EDynArray newRecord = new EDynArray();
		EDynArray data = table.getData();
		// Counts the table rows, one attribute per row.
		int count = data.dcount();
		String trigger, activity, subroutine;
		// skipped rows must not leave empty entries in the record
		int index = 0;

		if (count > 0) {
			for (int i = 1; i <= count; i++) {
				trigger = data.toString(i, 1, 1).trim();
				activity = data.toString(i, 2, 1).trim();
				subroutine = data.toString(i, 3, 1).trim();

				// Rows without a trigger or an activity are dropped, and a blank subroutine is
				// kept. With rows 1 and 3 complete and row 2 missing its activity, the record gets
				// positions 1 and 2 from rows 1 and 3.
				if (!(trigger.isEmpty() || activity.isEmpty())) {
					index++;
					newRecord.set(1, index, "ATP~" + trigger);
					newRecord.set(2, index, "ATD~" + activity);
					newRecord.set(3, index, subroutine);
				}
			}
		}
		return newRecord;
	}
	
	protected EDynArray[] getTriggers() {
		EclipseSubroutine sub = new EclipseSubroutine("GET.TRIGGER.LIST", 3);
		// Argument 2 is set to 0 before the call; arguments 0 and 1 return the trigger list and
		// the activity list.
		sub.setArg(2, 0);
		EDynArray[] temp = new EDynArray[2];
		String message;
		try {
			sub.call();
			temp[0] = new EDynArray(sub.getArg(0));
			temp[1] = new EDynArray(sub.getArg(1));
		} catch (SessionException ex) {
			// Empty lists let buildSelectionPanel and getDisplayString still run, and every
			// description lookup then returns "".
			temp[0] = new EDynArray();
			temp[1] = new EDynArray();
			message = "Could not retrieve trigger/activity information: " + ex.getMessage();
			EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
			LOGGER.error(message, ex);
		}
		return temp;

	}
	
	protected String getDefaultSubroutine(int row) {
		String subroutine = null;
		String message;
		// The session user ID is sent as argument 1 of AT.GET.SUBR.
		String entity = EclipseSession.getUserID();
		// The table shows the IDs without the "ATP~"/"ATD~" prefix of the stored record, as
		// AT.GET.SUBR expects them.
		String trigger = table.getIDValueAt(row, 0);
		String activity = table.getIDValueAt(row, 1);

		if (trigger.equals("") || activity.equals("")) {
			EclipseOptionPane.showMessageDialog("incompleteDialog", this,
					"Both the trigger and activity fields\nmust be completed to find a subroutine", getTitle(),
					EclipseOptionPane.WARNING_MESSAGE);
		} else {
			try {
				EclipseSubroutine sub = new EclipseSubroutine("AT.GET.SUBR", 5);
				sub.setArg(1, entity);
				sub.setArg(2, trigger);
				sub.setArg(3, activity);
				sub.setArg(4, "Default");
				sub.call();
				// The subroutine's answer comes back in argument 0.
				subroutine = sub.getArg(0);
			} catch (SessionException ex) {
				message = "Could not retrieve default subroutine: " + ex.getMessage();
				EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(),
						EclipseOptionPane.ERROR_MESSAGE);
				LOGGER.error(message, ex);
			}
		}
		return subroutine;
	}
}
