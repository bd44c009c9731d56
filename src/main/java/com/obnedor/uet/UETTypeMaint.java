/*
 * Maintains the list of UET types in a two-column table of type code and description, for users
 * holding the UET.MAINT key. On open, the UET.GET.TYPES host subroutine fills the table and
 * returns the types currently assigned; an assigned type cannot be deleted, and other deleted
 * types are queued in deleteTypes. Edits set the changed flag, and OK or a YES answer to the save
 * prompt sends every row plus the queued deletions to UET.UPDATE.TYPES. newType holds the type
 * code last entered, which a caller reads through getNewType after the window closes.
 */
package com.obnedor.uet;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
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
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class UETTypeMaint extends ContentPane 
						  implements TableInputChangeListener, DeleteabilityVerifier
{

	public UETTypeMaint()
	{
		super();
	}

	public UETTypeMaint(EDynArray activeTypesInit)
	{
		super();
		// This list is sent to UET.GET.TYPES as argument 1 and then replaced by that call's
		// result.
		activeTypes = activeTypesInit;
	}

	public void frameOpened(EclipseFrameEvent ev)
	{
		// Without the UET.MAINT key the window shows an error and closes without loading data.
		if (Authorization.checkKey("UET.MAINT"))
			getData();
		else
		{
			EclipseOptionPane.showErrorMessage("notAuth",
											   this, "You are not authorized to access this screen.");
			closeWindow(false);
		}
	}

	private void getData()
	{
		EclipseSubroutine subr;

		// get the existing types and the active types to be able to
		// control assigned types

		try
		{
			subr = new EclipseSubroutine("UET.GET.TYPES", 3);
			subr.setArg(1, activeTypes);
			subr.call();
			// Argument 0 returns the table rows; argument 1 returns the types already assigned,
			// which verifyDeleteability checks before allowing a delete.
			table.setData(new EDynArray(subr.getArg(0)));
			activeTypes = new EDynArray(subr.getArg(1));
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete subroutine call to GET.UET.TYPES." , ex);
		}

		// Cleared even when the call failed, so a failed load leaves nothing to save on close.
		changed = false;
	}

	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row;
		int col;
		String newVal;
		String oldVal;
		EDynArray record;

		col = e.getColumn();
		row = e.getRow();

		newVal = e.getNewID();
		oldVal = e.getOldID();

		if (col == TYPE_COL)
		{
			// A blanked type code is refused by putting back the old ID and its display text.
			if (newVal == null || newVal.isEmpty())
			{
				table.setValueAtAbsolute(oldVal, row, col, false);
				table.setDisplayValueAt(e.getOldDisplayString(), row, col, true);
				return;
			}
			// An existing QUAL.TYPES record with the new code counts as a duplicate: the edit is
			// undone and the row above is selected, e.g. a duplicate on row 3 selects row 2, while
			// one on row 0 stays on row 0.
			record = Tools.readRecord("QUAL.TYPES", newVal);
			if (record != null)
			{
				EclipseOptionPane.showErrorMessage("alreadyListed", this,
												   newVal + " is already listed.");

				table.setValueAtAbsolute(oldVal, row, col, false);
				table.setDisplayValueAt(e.getOldDisplayString(), row, col, true);

				if (row > 0)
					row--;
				table.selectCellAt(row, col);

				return;
			}

			if (newType != null)
				newType = newVal;
			changed = true;
		}
		else
		if (col == DESC_COL)
			changed = true;
	}

	public void actionPerformed(ActionEvent ev)
	{
		String cmd;

		cmd = ev.getActionCommand();

		// OK saves then closes; Cancel clears newType and changed, so getNewType returns empty and
		// windowCloseAllowed finds nothing to save; any other command just closes.
		if (cmd.equals("OK"))
			saveData();
		else
		if (cmd.equals("Cancel"))
		{
			newType = "";
			changed = false;
		}
		closeWindow(false);
	}

	public void saveData()
	{
		int    row;
		int    cnt;
		EDynArray types;
		EDynArray descs;
		EclipseSubroutine subr;

		try
		{
			types = new EDynArray();
			descs = new EDynArray();

			// put the values in the table into dynamic arrays

			cnt = table.getRowCount();
			// Table rows are 0-based and dynamic-array positions 1-based, so table row 0 is stored
			// at position 1 of both lists.
			for (row = 0; row < cnt; row++)
			{
				types.set(row + 1, table.getIDValueAt(row, TYPE_COL));
				descs.set(row + 1, table.getIDValueAt(row, DESC_COL));
			}

			// save the data to the database

			subr = new EclipseSubroutine("UET.UPDATE.TYPES", 3);
			// Arguments 0 and 1 are parallel lists of codes and descriptions; argument 2 is the
			// queue built by verifyDeleteability.
			subr.setArg(0, types);
			subr.setArg(1, descs);
			subr.setArg(2, deleteTypes);
			subr.call();
			// Reached only when the call returns without an exception, so a failed save keeps
			// changed set.
			changed = false;
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete subroutine call to GET.UET.TYPES." , ex);
		}
	}

	public String getNewType()
	{
		return newType;
	}

	public boolean verifyDeleteability(int row)
	{
		String type;

		type = table.getIDValueAt(row, TYPE_COL);
		// Only a row index above -1 with a non-empty type is checked; every other case falls
		// through to true.
		if (row > -1 &&
			!type.isEmpty())
		{
			// make sure the type is not already assigned

			if (Tools.locate(type, activeTypes, 1) > 0)
			{
				EclipseOptionPane.showErrorMessage("TypeAssigned", this,
												   "Do not Delete! Type " + type + " is Currently Assigned.");
				return (false);
			}

			// everything checks out so we can store it for deleting from the database
			// when the type maintenance window is closed

			deleteTypes.append(type);

			// if it's the type that was just added in this session.  we need
			// to blank it in case a new type is added

			if (type.equals(newType))
				newType = "";

			changed = true;
		}
		// A type found in activeTypes returns false after the error message; every other case
		// returns true.
		return (true);
	}

	public boolean windowCloseAllowed()
	{
		int status;

		// make sure that the user wants to possibly lose any changes he/she has made

		if (changed)
		{
			status = EclipseOptionPane.showSaveDialog("saveDialog", this);
			// YES saves, CANCEL keeps the window open by returning false, and any other answer
			// discards the edits; changed is cleared in both closing cases.
			if (status == EclipseOptionPane.YES_OPTION)
				saveData();
			else
			if (status == EclipseOptionPane.CANCEL_OPTION)
				return false;
			changed = false;
		}
		return true;
	}

 	public void initContent()
	{
		EButton ok;
		EButton cancel;
		EclipseTableColumn[] cols;
		JPanel buttons;

		// set details of the table

		cols = new EclipseTableColumn[2];

		cols[TYPE_COL] = TableColumnFactory.createInputTableColumn("Type", new Validation("", "MCU"), -1, false, false, 8);
		// The description column has no validation, unlike the type column.
		cols[DESC_COL] = TableColumnFactory.createInputTableColumn("Description", null, -1, false, false, 40);

		table = new EclipseTable(cols);
		// Registering this pane routes cell edits to inputValueChanged and row deletes through
		// verifyDeleteability.
		table.addTableInputChangeListener(this);
		table.setDeleteabilityVerifier(this);
		table.setHelpID("UETTable");

		// put the buttons at the bottom of the screen

		ok = new EButton("","OK");
		ok.addActionListener(this);
		ok.setMnemonic('O');

		cancel = new EButton("","Cancel");
		cancel.addActionListener(this);
		cancel.setMnemonic('C');

		buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);

		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setTitle("UET Type Maintenance");
	}

	// instance data

	public String newType = "";
	/**
	 * Types currently assigned, as returned by UET.GET.TYPES; searched in attribute 1 by
	 * verifyDeleteability.
	 */
	private EDynArray activeTypes = new EDynArray();
	/**
	 * Types queued for deletion, one appended per accepted delete and sent as argument 2 on the
	 * next save.
	 */
	private EDynArray deleteTypes = new EDynArray();
	private EclipseTable table;
	private boolean changed = false;

	/**
	 * Column indexes shared by initContent, inputValueChanged, saveData and verifyDeleteability.
	 */
	private static final int TYPE_COL = 0;
	private static final int DESC_COL = 1;

	private static final Logger LOGGER = Logger.getLogger(UETTypeMaint.class);
}
