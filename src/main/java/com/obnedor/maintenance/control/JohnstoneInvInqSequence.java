/*
 * Edits a single-column list of DC codes kept in one control record, where each entry must be one
 * of the values held in the JS.OHQ.DCS control record. buildUI builds the table, whose validation
 * list is read from JS.OHQ.DCS, and then loads the old record into it. Accepted edits and
 * confirmed deletes set the shared changed flag and enable the save button. The selection listener
 * keeps lastRow current so each edit can be checked for duplicates. saveImpl writes the compacted,
 * non-blank entries from getNewRecord against the old record, and only does so when changed is
 * set.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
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

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class allows for editing of a list of DC entries, each validated
 * against the JS.OHQ.DCS entry of the Control file.
 *  
 */
public class JohnstoneInvInqSequence extends ControlRecordEditor implements
		TableInputChangeListener, ListSelectionListener, DeleteabilityVerifier {

	protected EclipseTable table;

	protected EDynArray record;

	/**
	 * Set by an edit that passes the duplicate check or by a confirmed delete; only a successful
	 * save clears it, and saveImpl skips all work while it is false.
	 */
	protected boolean changed = false;

	/**
	 * Row last reported by the selection model; -1 means nothing is selected, and
	 * inputValueChanged then does nothing.
	 */
	protected int lastRow = -1;

	private static final Logger LOGGER = Logger.getLogger(JohnstoneInvInqSequence.class);

	/**
	 * Creates the user interface for this window.
	 * 
	 * @see com.obnedor.maintenance.control.ControlRecordEditor#buildUI()
	 */
	protected JPanel buildUI() {
		JPanel editPanel = new JPanel(new BorderLayout());
		
		// Save starts disabled and is enabled only by an accepted edit or a confirmed delete.
		saveButton.setEnabled(false);	
		editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
		
		// Reads into the table, so it must run after buildSelectionPanel has created it.
		setTableData();
		
		return editPanel;
	}

	protected JPanel buildSelectionPanel() {
		
		JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
		

		String valString = "";
		// Joins value 1 of every field with commas, so fields "X" and "Y" give the list "X,Y" and
		// the validation string "D:,X,Y"; an empty record leaves just "D:,".
		EDynArray valData = Tools.readControlRecord("JS.OHQ.DCS");
		int count = valData.dcount();
		if (count > 0) {
			for (int i = 1; i<= count; i++) {
				if (i > 1) {
					valString += ",";
				}
				valString += valData.toString(i, 1);
			}
		}
		
		Validation validation = new Validation("D:," + valString, "");

		EclipseTableColumn[] cols = { 
				TableColumnFactory.createInputTableColumn("", validation, 
				25, false, false, true, 20), };


		table = new EclipseTable(cols, true);
		table.addTableInputChangeListener(this);
		table.getSelectionModel().addListSelectionListener(this);
		table.setHelpID("valueTable");
		table.setEnterToTabMap();
		table.setDeleteabilityVerifier(this);

		table.setBorder(BorderFactory.createLineBorder(Color.gray));
		selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		return selectionPanel;
	}

	protected void setTableData() {
		// Kept as the old record that saveImpl passes to Tools.updateRecord.
		record = getOldRecord();

		table.setData(record.raise(1));
	}

	public boolean verifyDeleteability(int row) {
		boolean ok = false;

		// See if they want to delete the value.
		String value = table.getDisplayValueAt(row, 0).trim();

		// A blank row always returns false; otherwise only a Yes answer returns true and marks the
		// record changed.
		if (row > -1 && !(value.equals(""))) {
			String message = "Do you want to delete the entry for \"" + value
					+ "\"";

			int ans = EclipseOptionPane.showYesNoCancelDialog(
					"deleteOption", this, message);

			if (ans == EclipseOptionPane.YES_OPTION) { // yes
				ok = true;
				changed = true;
				saveButton.setEnabled(true);
			}
		}

		return ok;
	}

	public void inputValueChanged(TableInputChangeEvent ev) {
		// Compares the edited row against every other row ignoring case, so "abc" entered while
		// "ABC" exists is rejected with an error, and both the ID and display values of the edited
		// cell are cleared so the duplicate is not kept.
		if (lastRow != -1) {
			String value = table.getDisplayValueAt(lastRow, 0).trim();
			boolean ok = true;
			int count = table.getRowCount();

			for (int i = 0; i < count; ++i) {
				if (i != lastRow) {
					String val = table.getDisplayValueAt(i, 0);

					if (value.equalsIgnoreCase(val)) {
						ok = false;
						break;
					}
				}
			}

			if (!ok) {
				String message = "Each DC entry must be unique. \""
						+ value + "\" is already on the list";
				EclipseOptionPane.showMessageDialog("badValErr", 
						this, message, 
						getTitle(), JOptionPane.ERROR_MESSAGE);
				table.selectCellAt(lastRow, 0);
				table.setIDValueAt("", lastRow, 0, false);
				table.setDisplayValueAt("", lastRow, 0, false);
			} else {
				saveButton.setEnabled(true);
				changed = true;
			}
		}
	}

	public void valueChanged(ListSelectionEvent ev) {
		// Tracks the row being edited for the duplicate check in inputValueChanged.
		lastRow = table.getSelectedRow();
	}

	protected int saveImpl() {

		int reasonRetVal;
		
		// With no edits this returns 3 without prompting and without writing.
		if (!changed) {
			reasonRetVal = 3;
		} else {
			EDynArray newRecord = getNewRecord();

			StringBuffer reason = new StringBuffer();
			
			String label = "Changes have been made. Do you want to save the changes?";
			
			reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(),this, false, label, reason, 2);
			
			if (reasonRetVal == EclipseOptionPane.OK_OPTION) {
				String changeReason = reason.toString();
			
				// An empty reason is stored as "**".
				if (changeReason.equals("")) {
					changeReason = "**";
				} 

				String errMsg = Tools.updateRecord(this, 
					controlID, newRecord, record, false, changeReason, 
					"CONTROL", false, true);
			
				// A failed update leaves changed set so the edits can be saved again, returns 0,
				// and shows and logs the host message; a successful update clears changed.
				changed = !errMsg.equals("");
			
				if (!errMsg.equals("")) {
					reasonRetVal = 0;
					String message = "Control file could not be updated: " + errMsg;
					EclipseOptionPane.showMessageDialog("ErrDialog", null, 
						message, getTitle(), JOptionPane.ERROR_MESSAGE);
					LOGGER.error(message);
				}
			}
		}

		return reasonRetVal;
	}

	/**
	 * Gets the new record as currently edited by the user.
	 * 
	 * @return the new record
	 */
	public EDynArray getNewRecord() {
		EDynArray newRecord = new EDynArray();

		// Each row is a field of this data; its value 1, subvalue 1 is trimmed and blanks are
		// dropped, so rows "A", "", "B" become values 1 "A" and 2 "B" of field 1.
		EDynArray data = table.getData();
		int count = data.dcount();
		int index = 1;
		
		if (count > 0) {
			for (int i = 1; i <= count; i++) {
				String code = data.toString(i, 1, 1).trim();
				
				if (!code.isEmpty()) {
					newRecord.set(1, index++, code);
				}
			}
		}

		return newRecord;
	}
	

}
