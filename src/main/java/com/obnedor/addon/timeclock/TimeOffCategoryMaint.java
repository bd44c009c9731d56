/*
 * Edits the time off categories held in the TC.TIMEOFF.CATEGORIES control record through a table.
 * buildData reads the record, or starts an empty one, and displayData turns its multi-value fields
 * into one row per category, with the three export mappings kept as hidden per-row data. Saving
 * and closing both go through linesValid, and getNewRecord rebuilds the record from the table
 * rows. The menu either edits export mappings on a copy of the record or renames a category
 * through a subroutine, after which the record is saved and reloaded.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class TimeOffCategoryMaint
	extends ControlRecordEditor
{
	/**
	 * Used only to log an exception thrown while calling the rename subroutine.
	 */
	private static final Logger	LOGGER	= Logger.getLogger(TimeOffCategoryMaint.class);

	protected EclipseTable		table;
	/**
	 * Set to true on every table input change reported to inputValueChanged.
	 */
	protected boolean			changed;
	/**
	 * Record as last read, or as returned by the mapping dialog; it is passed to
	 * Tools.updateRecord as the prior record.
	 */
	protected EDynArray			controlRec;
	/**
	 * Reason text from the rename reason dialog; it is sent to the rename subroutine and the
	 * follow-up save, and reset to empty when that dialog is closed, cancelled or answered no.
	 */
	protected String			addlLogInfo;

	@Override
	protected JPanel buildUI()
	{
		JPanel panel = new JPanel(new BorderLayout());
		// The table must exist before buildData, because displayData writes rows and mapping data
		// into it.
		createTable();
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		buildData();

		setTitle("Time Off Category Maintenance");

		return panel;
	}

	private void createTable()
	{
		EclipseTableColumn[] columns = createTableColumns();
		table = new EclipseTable(columns, true, true, false);
		table.setHelpID("timeOffTable");
		// Registers this editor so inputValueChanged runs on each cell edit.
		table.addTableInputChangeListener(this);
	}

	/*
	 * All data is in the TC.TIMEOFF.CATEGORIES control record
	 */
	protected void buildData()
	{
		controlRec = Tools.readControlRecord("TC.TIMEOFF.CATEGORIES");
		// A null read means no record is stored yet; the empty array then yields zero categories.
		if (controlRec == null)
		{
			// create a new record for later save
			controlRec = new EDynArray();
		}
		displayData();
	}

	private void displayData()
	{
		EDynArray displayData = new EDynArray();

		// the control record has info in a bunch of one-field multi-value fields:
		// 1 - the time off category
		// 2 - the overtime behavior ID
		// 3 - the overtime multiplier
		// 5 - boolean, true if the OT hours count towards period overtime
		// 6 - boolean, true if the OT hours count towards daily overtime
		// 7 - exported intuit mappings
		// 8 - adp mappings
		// 9 - paycor mappings
		// 10 - boolean, true if the time is unpaid
		int ct = controlRec.dcount(1);

		// With no categories, row 0 still gets empty mapping entries, so the first row the user
		// adds starts with blank mappings.
		if (ct == 0)
		{
			table.setAdditionalData("intuitMapping", "", 0);
			table.setAdditionalData("adpMapping", "", 0);
			table.setAdditionalData("paycorMapping", "", 0);
		}

		// Record positions are 1-based while table rows are 0-based, hence i - 1 for the mapping
		// data.
		for (int i = 1; i <= ct; i++)
		{
			String timeOffCategory = controlRec.get(1, i).toString();
			int overtimeBehaviorId = controlRec.get(2, i).toInt();
			int overtimeMultiplier = controlRec.get(3, i).toInt();
			boolean periodOvertime = controlRec.get(5, i).toBoolean();
			boolean dailyOvertime = controlRec.get(6, i).toBoolean();
			String intuitMapping = controlRec.get(7, i).toString();
			String adpMapping = controlRec.get(8, i).toString();
			String paycorMapping = controlRec.get(9, i).toString();
			boolean unpaidTime = controlRec.get(10, i).toBoolean();

			String overtimeBehaviorOption;
			// Any ID other than 1 or 2 is shown as Never O/T, which matches the 0 entry in the
			// column's option list.
			if (overtimeBehaviorId == 1)
			{
				overtimeBehaviorOption = "Normal Hours";
			}
			else if (overtimeBehaviorId == 2)
			{
				overtimeBehaviorOption = "Always O/T";
			}
			else
			{
				overtimeBehaviorOption = "Never O/T";
			}

			displayData.set(i, 1, timeOffCategory);
			// The behavior cell keeps the ID as value 1 and the label as value 2; for example,
			// stored ID 2 shows "Always O/T" while the cell's ID stays 2.
			displayData.set(i, 2, 1, overtimeBehaviorId);
			displayData.set(i, 2, 2, overtimeBehaviorOption);
			displayData.set(i, 3, overtimeMultiplier);
			displayData.set(i, 4, periodOvertime);
			displayData.set(i, 5, dailyOvertime);
			displayData.set(i, 6, unpaidTime);

			table.setAdditionalData("intuitMapping", intuitMapping, i - 1);
			table.setAdditionalData("adpMapping", adpMapping, i - 1);
			table.setAdditionalData("paycorMapping", paycorMapping, i - 1);
		}
		// Rows are handed to the table only after every row's mapping data has been set.
		table.setData(displayData);
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F');
		// The label doubles as the action command that actionPerformed compares against.
		menus[0].addItem("Time Off Export Mapping", 'T', 'T', this);
		menus[0].addItem("Rename Time Off Category", 'R', 'R', this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'x', KeyEvent.VK_F12, this);

		return menus;
	}

	@Override
	public boolean windowCloseAllowed()
	{
		// Invalid rows block the close before the superclass gets to check anything.
		boolean ret = linesValid();
		if (ret)
			ret = super.windowCloseAllowed();

		return ret;
	}

	private boolean linesValid()
	{
		boolean retVal = true;
		int badrow = -1;

		int rowCount = table.getRowCount();
		for (int i = 0; i < rowCount; i++)
		{
			// A row fails when it has a category but no overtime behavior ID; rows with a blank
			// category are ignored, just as getNewRecord skips them.
			if (!table.getIDValueAt(i, 0).equals("") && table.getIDValueAt(i, 1).equals(""))
			{
				retVal = false;
				// The loop index is converted to a view index so that the offending cell can be
				// selected.
				badrow = table.convertRowIndexToView(i);
				break;
			}
		}
		if (!retVal)
		{
			EclipseOptionPane.showMessageDialog("overtime_behavior_required",
					this, "The overtime behavior column is required!");
			table.selectCellAt(badrow, 1);
			table.requestFocus();
		}

		return retVal;
	}

	private EclipseTableColumn[] createTableColumns()
	{
		EDynArray overtimeBehaviorIds = new EDynArray();
		EDynArray overtimeBehaviorOptions = new EDynArray();
		overtimeBehaviorIds.set(-1, "1\u00fd2\u00fd0");
		overtimeBehaviorOptions.set(-1, "Normal Hours\u00fdAlways O/T\u00fdNever O/T");

		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		// Column indexes 0 to 5 set here are the ones read in linesValid, inputValueChanged and
		// getNewRecord.
		cols[0] = TableColumnFactory.createInputTableColumn("Time Off Category", null, 10, false, false);
		cols[1] = TableColumnFactory.createInputTableColumn("Overtime Behavior",
				new DataValidation(overtimeBehaviorIds, overtimeBehaviorOptions, overtimeBehaviorOptions),
				-1, false, false);
		cols[2] = TableColumnFactory.createNumberColumn("Overtime Multiplier", 2, 2, true,
				-1);
		cols[3] = TableColumnFactory.createCheckBoxColumn("Contributes to Period O/T",
				true, -1);
		cols[4] = TableColumnFactory.createCheckBoxColumn("Contributes to Daily O/T",
				true, -1);
		cols[5] = TableColumnFactory.createCheckBoxColumn("Unpaid Time",
				true, -1);
		return cols;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row = e.getRow();
		int col = e.getColumn();
		String val = e.getNewID();

		// Choosing Normal Hours (ID 1) checks both O/T contribution boxes; other choices leave
		// them as they are.
		if (col == 1
			&& val.equals("1"))
		{
			table.setValueAt("1", row, 3);
			table.setValueAt("1", row, 4);
		}

		changed = true;
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();

		if (cmd.equals("Time Off Export Mapping"))
		{
			timeOffExportMapping();
		}
		else if (cmd.equals("Rename Time Off Category"))
		{
			rename();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else
		{
			super.actionPerformed(ev);
		}
	}

	private void timeOffExportMapping()
	{
		TimeOffExportMapping dialog = new TimeOffExportMapping();
		// The dialog edits a copy, so cancelling leaves controlRec untouched; only a reported
		// change replaces it and refreshes the row mappings.
		EDynArray dataCopy = new EDynArray(controlRec);
		dialog.setControlRecord(dataCopy);
		EclipseWindowController.showDialog(this, dialog, true);
		if (dialog.changed)
		{
			controlRec = dialog.getModifiedData();
			// Rows may have moved since the record was read, so each row takes the mappings of
			// its category by name.
			int ct = controlRec.dcount(1);
			// Mapping data is addressed by model row, so this loop uses the model row count and
			// absolute IDs; rows whose name matches no category keep their previous mappings.
			for (int row = 0; row < table.getModel().getRowCount(); row++)
			{
				for (int i = 1; i <= ct; i++)
				{
					if (controlRec.get(1, i).toString().equals(table.getIDValueAtAbsolute(row, 0)))
					{
						table.setAdditionalData("intuitMapping", controlRec.get(7, i).toString(), row);
						table.setAdditionalData("adpMapping", controlRec.get(8, i).toString(), row);
						table.setAdditionalData("paycorMapping", controlRec.get(9, i).toString(), row);
					}
				}
			}
		}
	}

	private void rename()
	{
		// A negative value means nothing is selected.
		final int row = table.getSelectedRow();

		if (row < 0)
		{
			return; // there wasn't a selection
		}

		final String id = table.getIDValueAt(row, 0);

		String message = "Are you sure you want to rename the time off category";
		message = message + "\n'" + id + "' and update all timesheet, accrual, and";
		message = message + "\naccrual rate records using this time off category?";

		int result = EclipseOptionPane.showConfirmDialog("ConfirmRename", this,
				message, "Confirm Rename", EclipseOptionPane.YES_NO_OPTION,
				EclipseOptionPane.QUESTION_MESSAGE);

		if (result == EclipseOptionPane.YES_OPTION)
		{
			String prompt = "What do you want the new name of " + id + " to be?";
			final String newName = EclipseOptionPane.showInputDialog("NewName", this, prompt,
					15).get(1)
					.toString();

			// An empty name ends the rename without changes.
			if (newName.equalsIgnoreCase(""))
			{
				return;
			}

			// getLineInTable returns a 1-based line, or 0 when the name is free; the check ignores
			// case, so renaming "PTO" to "pto" finds its own row and is refused.
			int onLine = getLineInTable(newName);
			if (onLine > 0)
			{
				String msg = newName + " is already being used on line " + Integer.toString(onLine) + "!";
				EclipseOptionPane.showMessageDialog("NameAlreadyUsed", this, msg);
				return;
			}

			StringBuffer change_buffer = new StringBuffer();

			final int ans = EclipseOptionPane.showReasonForChangeDialog(
					"renameTimeoffCategoryReason", this, true,
					change_buffer);

			// Closing, cancelling or answering no aborts the rename; any other answer continues.
			switch (ans)
			{
				case EclipseOptionPane.CLOSED_OPTION:
				case EclipseOptionPane.CANCEL_OPTION:
					addlLogInfo = "";
					return;
				case EclipseOptionPane.NO_OPTION:
					addlLogInfo = "";
					return;
				case EclipseOptionPane.YES_OPTION:
					addlLogInfo = change_buffer.toString();
					break;
				default:
					break;
			}

			// run the rename subroutine behind a processing dialog
			final boolean[] renamed = new boolean[1];
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Argument 0 carries the error text back; an empty string means success.
						EclipseSubroutine subr = new EclipseSubroutine("TC.TIMEOFF.CAT.RENAME", 4);
						subr.setArg(1, id);
						subr.setArg(2, newName);
						subr.setArg(3, addlLogInfo);

						subr.call();

						String errmsg = subr.getArg(0);

						if (!errmsg.equals(""))
						{
							String msg = "The rename could not complete:\n" + errmsg;
							EclipseOptionPane.showErrorMessage("TimeOffRenameError",
									TimeOffCategoryMaint.this, msg);
						}
						else
						{
							renamed[0] = true;
						}
					}
					catch (Exception e)
					{
						LOGGER.error("Failed to complete call to subroutine TC.TIMEOFF.CAT.RENAME.", e);
					}
				}
			};

			EclipseOptionPane.showProcessingDialog(
					"Updating timesheet, accrual and accrual\nrate records using this time off category...",
					this, "Renaming Time Off Category", r);

			// renamed[0] is read once the processing dialog call has returned.
			if (!renamed[0])
			{
				return;
			}

			// now update the table
			table.setDisplayValueAt(newName, row, 0, false);
			table.setIDValueAt(newName, row, 0, false);

			// save table values without prompting for change add'l info as this was already handled above
			Tools.updateRecord(this, controlID, getNewRecord(), controlRec, false,
					addlLogInfo, "CONTROL", false, true);
			Tools.clearControlRecordCache(controlID);
			buildData();
		}
	}

	private int getLineInTable(String newName)
	{
		// Returns the 1-based line of the first row whose ID matches ignoring case; for example, a
		// match at row index 2 returns 3.
		int onLine = 0;
		int rowCount = table.getRowCount();
		for (int i = 0; i < rowCount; i++)
		{
			if (table.getIDValueAt(i, 0).equalsIgnoreCase(newName))
			{
				onLine = i + 1;
				break;
			}
		}

		return onLine;
	}

	@Override
	public EDynArray getNewRecord()
	{
		EDynArray retVal = new EDynArray();
		int rowCount = table.getRowCount();
		for (int i = 0; i < rowCount; i++)
		{
			// Rows with a blank category are not written, but each written row keeps position i +
			// 1.
			if (!table.getIDValueAt(i, 0).equals(""))
			{
				retVal.set(1, i + 1, table.getIDValueAt(i, 0));
				retVal.set(2, i + 1, table.getIDValueAt(i, 1));
				// Table IDs are strings, so the multiplier and check box values are converted
				// before storing.
				retVal.set(3, i + 1, Tools.uniInt(table.getIDValueAt(i, 2)));
				// Field 4 is skipped, matching the fields displayData reads.
				retVal.set(5, i + 1, Tools.uniBoolean(table.getIDValueAt(i, 3)));
				retVal.set(6, i + 1, Tools.uniBoolean(table.getIDValueAt(i, 4)));

				// Mappings come from the hidden per-row data set by displayData or by the mapping
				// dialog.
				retVal.set(7, i + 1, table.getAdditionalData("intuitMapping", i));
				retVal.set(8, i + 1, table.getAdditionalData("adpMapping", i));
				retVal.set(9, i + 1, table.getAdditionalData("paycorMapping", i));

				retVal.set(10, i + 1, Tools.uniBoolean(table.getIDValueAt(i, 5)));
			}
		}

		return retVal;
	}

	@Override
	protected int saveImpl()
	{
		StringBuffer reason = new StringBuffer();

		int reasonRetVal;
		// Invalid rows skip the reason dialog, and reasonRetVal becomes 0 instead.
		if (!linesValid())
			reasonRetVal = 0;
		else
			reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
					"TimeOffCategoryMaint_ReasonDialog",
					this, false, reason);

		if (reasonRetVal == EclipseOptionPane.YES_OPTION)
		{
			String changeReason = reason.toString();

			if (changeReason.equals(""))
			{
				// An empty reason is stored as "**".
				changeReason = "**"; // a user decided to not enter a reason, so put in a placeholder
			}

			Tools.updateRecord(this, controlID, getNewRecord(), controlRec, false,
					changeReason, "CONTROL", false, true);
			// Once the record is written, the dialog result is replaced by 3 as the return value.
			reasonRetVal = 3;
		}

		return reasonRetVal;
	}
}
