/*
 * Edits the authorization level required for each buy line maintenance field. setTableData reads
 * the field list from the BUYLINE.MAINT.LEVEL.ECLIPSE control record and the current levels from
 * getOldRecord, making one table row per entry. Any table edit enables Save. saveImpl rejects
 * blank levels, asks for a change reason and writes getNewRecord through Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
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

public class BuyLineMaintAuthLevel extends ControlRecordEditor implements
		TableInputChangeListener {

	protected EclipseTable table;
	protected EDynArray record;
	protected boolean changed = false;

	private final static Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

	protected JPanel buildUI() {
		JPanel editPanel = new JPanel(new BorderLayout());

		// Save stays disabled until inputValueChanged reports an edit.
		saveButton.setEnabled(false);

		editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
		setTableData();
		table.selectCellAt(0, 1);

		return editPanel;

	}

	protected JPanel buildSelectionPanel() {

		JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));

		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Field Description",
				false, 45);
		cols[1] = TableColumnFactory.createNumberColumn(
				"Auth Level Required", 2, 0, 0, true, 10);

		table = new EclipseTable(cols, false);
		table.addTableInputChangeListener(this);
		table.setHelpID("levelTable");
		table.setEnterToTabMap();
		table.setBorder(BorderFactory.createLineBorder(Color.gray));

		selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		return selectionPanel;
	}

	protected void setTableData() {
		setTableData("BUYLINE.MAINT.LEVEL.ECLIPSE");
	}

	protected void setTableData(String recordName) {
		EDynArray keys = Tools.readControlRecord(recordName);
		EDynArray data = new EDynArray();

		record = getOldRecord();
		// The row count comes from the number of values in field 3 of the key record.
		int count = keys.dcount(3);

		for (int i = 1; i <= count; i++) {
			data.set(i, 1, 1, keys.toString(1, i));
			data.set(i, 1, 2, keys.toString(3, i));
			data.set(i, 2, record.toString(2, i));
			// Column 3 has no visible table column; it keeps the value position i so that
			// getNewRecord writes each row back where it was read from.
			data.set(i, 3, i);
		}

		table.setData(data);
	}

	public void inputValueChanged(TableInputChangeEvent ev) {
		saveButton.setEnabled(true);
		changed = true;

	}

	/**
	 * Returns 3 when nothing changed or the update succeeded, and 0 for a blank level or a failed
	 * update. If the reason dialog is not answered YES, its own return value is passed back.
	 */
	protected int saveImpl() {
		String message, changeReason;
		String errMsg;
		int reasonRetVal;

		if (!changed) {
			return 3;
		}

		int row = checkForBlanks();

		if (row > -1) {
			message = "Level values cannot be blank";
			EclipseOptionPane.showMessageDialog("ErrDialog", this, message,
					getTitle(), JOptionPane.ERROR_MESSAGE);
			table.selectCellAt(row, 1);
			return 0;
		} else {
			EDynArray newRecord = getNewRecord();

			StringBuffer reason = new StringBuffer();

			reasonRetVal = EclipseOptionPane
					.showReasonForChangeDialog("saveDialog", this, false,
							reason);
			if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
				changeReason = reason.toString();
				if (changeReason.equals("")) {
					// An empty change reason is stored as "**".
					changeReason = "**";
				}
				errMsg = Tools.updateRecord(this, controlID, newRecord,
						getOldRecord(), false, changeReason, "CONTROL", false, true);
				// A non-empty errMsg means the update failed. The error is shown and logged, and
				// changed stays true so the edits can be saved again.
				if (!errMsg.equals("")) {
					reasonRetVal = 0;
					message = "Control file could not be updated: " + errMsg;
					EclipseOptionPane.showMessageDialog("ErrDialog", this,
							message, getTitle(), JOptionPane.ERROR_MESSAGE);
					LOGGER.error(message);
				} else {
					changed = false;
					reasonRetVal = 3;
				}
			}
		}
		return reasonRetVal;

	}

	/**
	 * Each row's hidden position picks the value slot. For example, a row whose column 3 is "4"
	 * writes its description to field 1 value 4 and its level to field 2 value 4.
	 */
	public EDynArray getNewRecord() {
		EDynArray newRecord = new EDynArray();
		EDynArray data = table.getData();

		for (int i = 1; i <= data.dcount(); i++) {
			int fieldIndex = Integer.parseInt(data.toString(i, 3));
			newRecord.set(1, fieldIndex, data.get(i, 1, 1));
			newRecord.set(2, fieldIndex, data.get(i, 2, 1));
		}

		return newRecord;
	}

	/**
	 * Returns the index of the first row with an empty level, or -1 if there is none; saveImpl
	 * selects that cell so the user can fix it.
	 */
	public int checkForBlanks() {
		int row = -1;

		int count = table.getRowCount();
		for (int i = 0; i < count; i++) {
			String value = table.getDisplayValueAt(i, 1);
			if (value.equals("")) {
				row = i;
				break;
			}
		}

		return row;
	}

}
