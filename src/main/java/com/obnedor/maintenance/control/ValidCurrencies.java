/*
 * Edits the control record listing valid currencies as a four-column table: currency name, symbol,
 * country and ISO code. Attribute n of the record holds column n, and value i of each attribute
 * belongs to table row i. Edits, row deletions and Remove set the changed flag and enable the save
 * button. saveImpl then checks that every row is complete and that currency names are unique. It
 * rebuilds the record from the table, asks for a reason and writes it to the CONTROL file against
 * the record first loaded.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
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
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ValidCurrencies extends ControlRecordEditor implements
		TableInputChangeListener, DeleteabilityVerifier {

	protected EclipseTable table;
	protected EDynArray record;
	protected boolean changed = false;
	/**
	 * Loaded once, when the class is first initialised, and used to look up country entries while
	 * rows are edited.
	 */
	private static EDynArray validCountries = Tools
			.readControlRecord("VALID.COUNTRIES");
	
	private static final Logger LOGGER = Logger.getLogger(ValidCurrencies.class);
	
	@Override
	protected JPanel buildUI() {
		JPanel editPanel = new JPanel(new BorderLayout());
		// Save stays disabled until an edit or a confirmed deletion.
		saveButton.setEnabled(false);

		editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);

		setTableData();
		return editPanel;
	}

	protected JPanel buildSelectionPanel() {
		JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createInputTableColumn("Currency", null,
				6, false, false, true, 6);
		// Set Symbol field to 1 character
		cols[1] = TableColumnFactory.createInputTableColumn("Symbol", null, 1,
				false, false, true, 5);
		cols[2] = TableColumnFactory.createInputTableColumn("Country",
				new Validation("C:VALID.COUNTRIES", "MCU"), 50, false, false,
				true, 20);
		cols[3] = TableColumnFactory.createInputTableColumn("ISO Currency Code",
				new Validation("C:VALID.CURRENCY.CODES", "MCU"), 8, false,
				false, true, 10);
		table = new EclipseTable(cols, true);
		table.addTableInputChangeListener(this);
		table.setHelpID("valueTable");
		table.setEnterToTabMap();
		table.setDeleteabilityVerifier(this);
		table.setBorder(BorderFactory.createLineBorder(Color.gray));
		selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		EButton removeButton = new EButton("removeButton", "Remove");
		removeButton.setMnemonic('R');
		removeButton.addActionListener(this);

		// buttonPanel is inherited from ControlRecordEditor; Remove is handled in actionPerformed
		// here.
		buttonPanel.add(removeButton);

		return selectionPanel;
	}

	/**
	 * Turns the record's attributes into table rows. Value i of attributes 1 to 4 becomes row i,
	 * columns 1 to 4. The row count comes from attribute 1, so an empty record gives an empty
	 * table.
	 */
	protected void setTableData() {
		record = getOldRecord();
		EDynArray data = new EDynArray();
		int count = record.dcount(1);
		if (count > 0) {
			for (int i = 1; i <= count; i++) {
				data.set(i, 1, record.toString(1, i));
				data.set(i, 2, record.toString(2, i));
				data.set(i, 3, record.toString(3, i));
				data.set(i, 4, record.toString(4, i));
			}
		}
		table.setData(data);
	}

	@Override
	public boolean verifyDeleteability(int row) {
		boolean ok = false;
		// Ask the user to confirm deleting the row
		if (row > -1) {
			++row;
			String message = "Do you want to delete the entry for row \""
					+ row + "\"";

			int ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption",
					this, message);
			if (ans == EclipseOptionPane.YES_OPTION) {
				changed = true;
				saveButton.setEnabled(true);
				ok = true;
			}

		}
		return ok;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Remove")) {
			int row = table.getSelectedRow();
			table.deleteRow(row, false);
		} else {
			super.actionPerformed(ev);
		}

	}

	@Override
	public void inputValueChanged(TableInputChangeEvent ev) {
		saveButton.setEnabled(true);
		int row = ev.getRow();
		int col = ev.getColumn();

		// Column 2 is the Country column.
		if (col == 2) {
			countryToIso(row, col);
		}

		changed = true;
	}

	/**
	 * A row with all four cells blank is skipped. A row with some blanks fails, and the last blank
	 * column found is selected. For a complete row, later rows are checked for a currency name
	 * equal to it, ignoring case; for example, USD and usd clash, and the later row is selected.
	 */
	protected boolean checkUnique() {
		boolean ok = true;
		int badRow = 0;
		int badColumn = 0;
		int count = table.getRowCount();

		int j = 0;
		while (j < count) {

			String currency = table.getDisplayValueAt(j, 0).trim();
			String symbol = table.getDisplayValueAt(j, 1).trim();
			String country = table.getDisplayValueAt(j, 2).trim();
			String currCode = table.getDisplayValueAt(j, 3).trim();
			int i = j + 1;
			int badFieldCount = 0;

			if (currency.equals("")) {
				badFieldCount += 1;
				badColumn = 0;
			}
			if (symbol.equals("")) {
				badFieldCount += 1;
				badColumn = 1;
			}
			if (country.equals("")) {
				badFieldCount += 1;
				badColumn = 2;
			}
			if (currCode.equals("")) {
				badFieldCount += 1;
				badColumn = 3;
			}
			if (badFieldCount != 4) {
				if (badFieldCount != 0) {
					ok = false;
					badRow = j;
					break;
				}

				while ((i < count) && (ok)) {

					String code = table.getDisplayValueAt(i, 0).trim();

					if (code.equalsIgnoreCase(currency)) {
						ok = false;
						badRow = i;
						break;
					}
					i++;

				}// end while
			}
			j++;

		}// end while
		if (!ok) {
			String message = "Each currency name entry must be unique and all values must exist.";
			EclipseOptionPane.showMessageDialog("badValErr", this,
					message, getTitle(), JOptionPane.ERROR_MESSAGE);
			table.selectCellAt(badRow, badColumn);
		}

		return ok;
	}

	@Override
	protected int saveImpl() {

		if (!changed) {
			// 3 is the value returned when nothing needs saving and when a save succeeds, while
			// JOptionPane.OK_OPTION marks a failed check or update.
			return 3;
		}

		if (!checkUnique()) {
			return JOptionPane.OK_OPTION;
		}

		EDynArray newRecord = getNewRecord();

		StringBuffer reason = new StringBuffer();

		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
				"reasonDialogScreen", this, false, reason);
		if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
			String changeReason = reason.toString();
			if (changeReason.equals("")) {
				// An empty reason is replaced with "**" before the update.
				changeReason = "**";
			}
			String errMsg = Tools.updateRecord(this, controlID, newRecord,
					record, false, changeReason, "CONTROL", false, true);
			// updateRecord returns an error message, and an empty string means the update
			// succeeded.
			if (!errMsg.equals("")) {
				reasonRetVal = JOptionPane.OK_OPTION;
				String message = "Control file could not be updated: " + errMsg;
				EclipseOptionPane.showMessageDialog("ErrDialog", this, message,
						getTitle(), JOptionPane.ERROR_MESSAGE);
				LOGGER.error(message);
			}

			else {
				changed = false;
				reasonRetVal = 3;
			}
		}

		return reasonRetVal;
	}

	@Override
	public EDynArray getNewRecord() {
		EDynArray newRecord = new EDynArray();
		EDynArray data = table.getData();
		int count = data.dcount();
		int index = 1;
		if (count > 0) {
			for (int i = 1; i <= count; i++) {
				String name = data.toString(i, 1, 1).trim();
				String symbol = data.toString(i, 2, 1).trim();
				String country = data.toString(i, 3, 1).trim();
				String code = data.toString(i, 4, 1).trim();

				// Rows missing any of the four cells are dropped, and index advances only on a
				// kept row, so the values stay contiguous. For example, table rows 1 and 3
				// complete with row 2 blank become values 1 and 2.
				if (!name.isEmpty() && !symbol.isEmpty()
						&& !country.isEmpty() && !code.isEmpty()) {
					newRecord.set(1, index, name);
					newRecord.set(2, index, symbol);
					newRecord.set(3, index, country);
					newRecord.set(4, index++, code);
				}
			}
		}
		return newRecord;
	}

	protected void countryToIso(int row, int col) {
		String country = table.getDisplayValueAt(row, col);
		// Text of three characters or fewer is left as typed. Longer text is looked up in
		// VALID.COUNTRIES, and the value of attribute 3 at the matching value position is written
		// back into column 2 of the row.
		if (country.length() > 3) {
			table.setValueAt(validCountries.get(3, validCountries
					.find(country).vm_pos, 1), row, 2);
		}

	}// end countryToIso
}
