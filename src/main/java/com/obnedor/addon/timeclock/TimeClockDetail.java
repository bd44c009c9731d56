/*
 * Swing screen for viewing and changing one user's time clock rows over a date range, with the
 * data kept on the server. Update runs updateDisplay, which calls JAVA.TIME.CLOCK.DETAIL and fills
 * a six-column EclipseTable along with the lock state, closed date, default department and
 * deduction settings. Cell edits, inserted entries, adjustments, note edits, deletions and typed
 * totals all set changed, add text to change_log and recompute the total. closeOK is reached from
 * Save, a user switch, a reload with pending state and window close; it sends the rows, reason and
 * log through JAVA.TIME.CLK.DET.UPD and may then run JAVA.TIME.CLOCK.DED for auto-deduction dates
 * the user confirms. initContent has to build the panels, and getExternalMenus the menus, before
 * frameOpened runs.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.Currency;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.HoursMinutesValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.AbstractEclipseCellEditor;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Acts as its own listener for menu actions, table edits, row events and top-field changes, and
 * also as the table's editability and deletability verifier. Every user action therefore ends up
 * in the methods below and in the shared flags changed, params_changed, view_only and lock_set.
 */
public class TimeClockDetail extends ContentPane
                             implements ActionListener,
                                        TableInputChangeListener,
                                        EditabilityVerifier,
                                        DeleteabilityVerifier,
                                        InputChangeListener,
                                        TableRowListener
{
	/**
	 * Constructs a new TimeClockDetail with no preselected values.
	 *
	**/
	public TimeClockDetail()
	{
		// Empty strings mean no preset: frameOpened then uses the seven days ending today and the
		// session user.
		this("","","");
	}

	/**
	 * Constructs a new TimeClockDetail.
	 *
	 * @param user_id Preselected user.
	 * @param start_date Preselected start date.
	 * @param end_date Preselected end date.
	 *
	**/
	public TimeClockDetail(String user_id, String start_date, String end_date)
	{
		// The values are only stored here. frameOpened applies them once the inputs exist, and a
		// nonempty user_id also starts the first load there.
		this.user_id = user_id;
		this.start_date = start_date;
		this.end_date = end_date;
	}

	public void actionPerformed(ActionEvent ev)
	{
		// dispatch action to action-specific method
		String cmd = ev.getActionCommand();
		// Commands match the labels of the File menu items, the popup items and the Update button;
		// an unknown command does nothing.
		if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Update"))
		{
			updateDisplay();
		}
		else if (cmd.equals("Save"))
		{
			// Save goes through closeOK, so it saves and releases locks but leaves the window
			// open.
			closeOK();
		}
		else if (cmd.equals("Time Clock Insert Entry"))
		{
			insertEntry();
		}
		else if (cmd.equals("Time Clock Adjustment"))
		{
			insertAdjustment();
		}
		else if (cmd.equals("Maintenance Log"))
		{
			// Opens the log for the ID now in the user field, which can differ from the last
			// loaded user.
			EclipseWindowController.createWindow(this, new TimeClockLog(user_input.getID()));
		}
		else if (cmd.equals("Edit Note"))
		{
			editNote();
		}
		else if (cmd.equals("Budget"))
		{
			viewBudget();
		}
	}

	/**
	 * Displays the time clock budget screen.
	 *
	**/
	protected void viewBudget()
	{
		String user = user_input.getID();
		EtermProgram pgm = new EtermProgram("TIME.CLOCK.BUDGET", user);
		EclipseWindowController.createWindow(this, pgm);
	}

	/**
	 * Edit the note for the selected table row.
	 *
	**/
	private void editNote()
	{
		int row = table.getSelectedRow();
		// Without a selected row nothing happens, because NoteDialog reads and writes the selected
		// row.
		if (row < 0) return;

		// Built on first use and kept in note_dialog for later notes.
		if (note_dialog == null)
		{
			note_dialog = new NoteDialog();
		}
		EclipseWindowController.showDialog(this, note_dialog, true);
	}

	/**
	 * Insert time clock adjustment.
	 *
	**/
	private void insertAdjustment()
	{
		// This guard is repeated in insertEntry, verifyDeleteability and setMenusEnabled:
		// view-only screens and users without adjust authority for this user cannot change rows.
		if (view_only)
		{
			return;
		}

		// requires adjust authority above 1; level 2 may not adjust its own user
		if (auth_level <= 1 || (auth_level == 2 && user_input.getID().equals(EclipseSession.getUserID())))
		{
			return;
		}

		String dt;
		// The dialog's starting date is the selected row's date, the first row's date when nothing
		// is selected, or the start date when the table is empty.
		if (table.getRowCount() > 0)
		{
			int row = table.getSelectedRow();
			if (row < 0) row = 0;
			dt = table.getIDValueAt(row, 0);
		}
		else dt = start_date_input.getID();

		// The dt argument only counts when the dialog is first built here; later calls reuse the
		// same dialog object.
		if (adjust_dialog == null)
		{
			adjust_dialog = new AdjustmentDialog(dt);
		}

		String ret_val = EclipseWindowController.showDialog(this, adjust_dialog, true);

		if (ret_val == "OK")
		{
			String tdt = adjust_dialog.getDate();
			String hrs = adjust_dialog.getHours();

			if (minutes)
			{
				hrs += "\u00fc" + convertTime(hrs);
			}

			String code = adjust_dialog.getCode();
			int i = adjust_dialog.getInsertRow();
			// The code fills both column 1 and column 2, the hours go to column 3, the note is
			// empty, and the department is the default returned by the last load.
			EDynArray new_row = new EDynArray(tdt + "\u00fd" + code + "\u00fd" + code + "\u00fd" + hrs + "\u00fd\u00fd" + default_dept);
			// getInsertRow equals the row count when the date is older than every row, in which
			// case the row is appended.
			if (i >= table.getRowCount())
			{
				table.addRow(new_row);
			}
			else
			{
				table.insertRow(i, new_row);
			}
			// Stores the code as this row's "adjustments" value. The edit handler,
			// VariableColumnValidation and VariableColumnEditor test that value with
			// Tools.uniBoolean to choose adjustment behaviour.
			table.setAdditionalData("adjustments", code, i);
			String msg = "Adjustment of " + table.getDisplayValueAt(i,3) + " with Code " + code + ".";
			// The message goes into change_log, which update sends with a save and then empties.
			change_log.set(1, -1, msg);
			changed = true;
			updateTotalHours(table.getData());
		}
	}

	/**
	 * Insert a new time clock entry.
	**/
	private void insertEntry()
	{
		if (view_only)
		{
			return;
		}

		// requires adjust authority above 1; level 2 may not adjust its own user
		if (auth_level <= 1 || (auth_level == 2 && user_input.getID().equals(EclipseSession.getUserID())))
		{
			return;
		}

		if (insert_dialog == null)
		{
			insert_dialog = new InsertDialog();
		}

		String ret_val = EclipseWindowController.showDialog(this, insert_dialog, true);

		if (ret_val.equals("OK"))
		{
			// The dialog values are integers in seconds. Hours are out minus in: for example, in
			// 28800 and out 45000 give 16200, which shows as 4:30 in minutes mode.
			int dt = insert_dialog.getDate();
			int t1 = insert_dialog.getInTime();
			int t2 = insert_dialog.getOutTime();
			String dt1 = insert_dialog.getDisplayInTime();
			String dt2 = insert_dialog.getDisplayOutTime();
			int i = insert_dialog.getInsertRow();

			String hrs = "";
			int hours = (t2 - t1);

			if (minutes)
			{
				hrs = hours + "\u00fc" + convertTime(hours+"");
			}
			else
			{
				hrs = hours+"";
			}

			EDynArray new_row = new EDynArray(dt + "\u00fd" +
			                                  t1 + "\u00fc" + dt1 + "\u00fd" +
			                                  t2 + "\u00fc" + dt2 + "\u00fd" +
			                                  hrs + "\u00fd\u00fd" + default_dept);
			// The index comes from InsertDialog.verifyData; a value equal to the row count means
			// append.
			if (i >= table.getRowCount())
			{
				table.addRow(new_row);
			}
			else
			{
				table.insertRow(i, new_row);
			}
			changed = true;
			String msg = "Inserted Entry, In Time: " + table.getDisplayValueAt(i,1) +
			             ", Out Time: " + table.getDisplayValueAt(i,2) + " for " +
			             table.getDisplayValueAt(i,0);
			change_log.set(1, -1, msg);
			updateTotalHours(table.getData());
		}
	}

	/**
	 * Call eclipse subroutine to update database.
	 *
	 * @param do_save Whether or not to save data.
	 * @param release_locks Whether or not to release locks.
	 * @param reason Reason for the change.
	 *
	**/
	private void update(boolean do_save, boolean release_locks, String reason)
	{
		// Saves under the user field's current ID.
		update(user_input.getID(), do_save, release_locks, reason);
	}

	/**
	 * Call eclipse subroutine to update database.
	 *
	 * @param user user to be updated
	 * @param do_save Whether or not to save data.
	 * @param release_locks Whether or not to release locks.
	 * @param reason Reason for the change.
	 *
	**/
	private void update(String user, boolean do_save, boolean release_locks, String reason)
	{
		try
		{

		// Slots sent: 0 is the user, 1 is all table rows, 2 is the save flag and 3 the
		// release-locks flag. On a save, 4 is the reason, 5 the change log, and 6 and 7 the date
		// range.
		EclipseSubroutine sbr = new EclipseSubroutine("JAVA.TIME.CLK.DET.UPD", 9, sid.getSessionID());
		sbr.setArg(0, user);			// emp id
		sbr.setArg(1, table.getData());		// table data
		if (do_save)
		{
			sbr.setArg(2, "1");
			sbr.setArg(4, reason);
			sbr.setArg(5, change_log);
			sbr.setArg(6, start_date_input.getID());
			sbr.setArg(7, end_date_input.getID());
		}
		else
		{
			sbr.setArg(2, "");
		}
		// Locks can be released without saving, as closeOK does when the user answers No.
		sbr.setArg(3, (release_locks ? "1" : ""));
		sbr.call();

		// After the call, slot 6 is read back as the list of dates due for an automatic deduction;
		// an empty list skips the prompts.
		EDynArray auto_deduct_dates = new EDynArray(sbr.getArg(6));
		// if they need to have auto deductions done do it here.
		EDynArray dates_to_deduct = new EDynArray();
		if (auto_deduct_dates.dcount() > 0)
		{
			int ret_val = 0;
			// Each date gets its own yes/no question, built from a code string, the date, the
			// threshold hours and the deduction minutes loaded by updateDisplay. Only dates
			// answered Yes are collected.
			for (int i = 1; i <= auto_deduct_dates.dcount(); i++)
			{
				EDynArray hours_message = new EDynArray();
				hours_message.append("%781");
				hours_message.append(ToolsDateTime.convertEclipseDate(auto_deduct_dates.get(i).toString()));
				hours_message.append(deduct_after_hours);
				hours_message.append(deduct_minutes);
				hours_message.append("");
				ret_val = EclipseOptionPane.showConfirmDialog("auto_deduct",
										this,
										hours_message,
										this.getTitle(),
										EclipseOptionPane.YES_NO_OPTION,
										EclipseOptionPane.QUESTION_MESSAGE);
				if (ret_val == EclipseOptionPane.YES_OPTION)
				{
					dates_to_deduct.append(auto_deduct_dates.get(i));
				}
			}
		}
		// A second subroutine applies the chosen deductions. A nonempty slot 2 on return is shown
		// as an error, but the reset below still happens.
		if (dates_to_deduct.dcount() > 0)
		{
			sbr = new EclipseSubroutine("JAVA.TIME.CLOCK.DED", 3, sid.getSessionID());
			sbr.setArg(0, user);				// emp id
			sbr.setArg(1, dates_to_deduct);		// dates to deduct
			sbr.call();

			String err_msg = sbr.getArg(2);
			if (!err_msg.equals(""))
			{
				EclipseOptionPane.showErrorMessage("DED_ERR", this, err_msg);
			}
		}

		if (release_locks)
		{
			lock_set = false;
		}

		// These resets run only when the calls return without throwing. If an exception occurs,
		// changed stays true, so closeOK's Yes branch returns false and the window stays open.
		changed = false;
		params_changed = false;
		change_log.setValue("");
		}
		catch (Exception e)
		{
			LOGGER.error("Error calling JAVA.TIME.CLOCK.DED", e);
		}
	}

	/**
	 * Saves or discards pending changes, prompting for a reason for change if necessary.
	 *
	 * @return Whether or not it is OK to proceed.
	 *
	**/
	private boolean closeOK()
	{
		// A view-only screen returns true without any server call.
		if (!view_only)
		{
			StringBuffer comment = new StringBuffer();
			if (changed)
			{
				// Yes saves with the typed reason and releases locks. No sends the rows without
				// the save flag and releases locks. Any other answer returns false so the caller
				// does not proceed.
				int ret_val = EclipseOptionPane.showReasonForChangeDialog(this, true, comment);
				if (ret_val == EclipseOptionPane.YES_OPTION)
				{
					update(true, true, comment.toString());
					// True only if update got far enough to clear changed.
					return !changed;
				}
				else if (ret_val == EclipseOptionPane.NO_OPTION)
				{
					update(false, true, comment.toString());
					return true;
				}
				return false;
			}

			// With no edits pending, locks are still released for user_id, the last loaded user,
			// by a call without the save flag.
			update(user_id, false, true, comment.toString());
		}
		return true;
	}

	public boolean windowCloseAllowed()
	{
		if (closeOK())
		{
			// The session id is released only after closeOK allows the close.
			sid.release();
			return true;
		}

		return false;
	}

	/**
	 * Update display.
	**/
	private void updateDisplay()
	{
		try
		{
		// Pending edits or changed parameters have to be resolved through closeOK first; a
		// cancelled prompt stops the reload.
		if ((params_changed || changed) && !closeOK()) return;

		user_id = user_input.getID();

		// Slots sent: 0 is the user, 1 and 2 the date range, 3 the adjustment code, 9 the current
		// lock flag. Slots returned: 4 rows, 5 view-only, 6 closed date, 7 the "adjustments" row
		// data, 8 default department, 9 lock flag, 10 time zone, deduction minutes and deduction
		// threshold hours.
		EclipseSubroutine sbr = new EclipseSubroutine("JAVA.TIME.CLOCK.DETAIL", 11, sid.getSessionID());
		sbr.setArg(0, user_input.getID());		// emp
		sbr.setArg(1, start_date_input.getID());// d1
		sbr.setArg(2, end_date_input.getID());	// d2
		sbr.setArg(3, adjustment_input.getID());// adj
		sbr.setArg(9, (lock_set ? "1" : "0"));	// lock
		sbr.call();

		EDynArray table_data = new EDynArray(sbr.getArg(4));
		view_only = Tools.uniBoolean(sbr.getArg(5));
		lock_set = Tools.uniBoolean(sbr.getArg(9));
		closed_date = Tools.uniInt(sbr.getArg(6));
		EDynArray adjustments = new EDynArray(sbr.getArg(7));
		default_dept = sbr.getArg(8);

		EDynArray user_info = new EDynArray(sbr.getArg(10));
		String user_tz = user_info.toString(1);
		deduct_minutes = user_info.toInt(2);
		deduct_after_hours = user_info.toDouble(3);

		// view_only is refreshed on every load and drives the label, setViewOnly and the menu and
		// edit guards.
		if (view_only)
		{
			view_only_label.setText("View Only");
			setViewOnly(true);
		}
		else
		{
			view_only_label.setText("");
			setViewOnly(false);
		}

		time_zone_label.setText("Time Zone : " + user_tz);

		// An empty result still goes through setData after the message, which empties the table.
		if (table_data.equalsString(""))
		{
			EclipseOptionPane.showMessageDialog("updateDisplay", this, "No Entries for This Time Period");
		}

		table.setData(table_data, true, "adjustments", adjustments);

		// In minutes mode each hours cell keeps its seconds ID and shows h:mm; for example, 27000
		// shows as 7:30.
		if (minutes)
		{
			int ct = table.getRowCount();

			for (int i=0; i<ct; i++)
			{
				table.setDisplayValueAt(convertTime(table.getIDValueAt(i, 3)), i, 3, false);
			}
		}

		table.requestFocus();
		// Menus are enabled only after a load; frameOpened starts them disabled.
		setMenusEnabled(true);

		setTitle("Time Clock Detail - " + user_input.getDisplayString());

		updateTotalHours(table_data);

		// requires adjust authority above 1; level 2 may not adjust its own user
		if (auth_level <= 1 || (auth_level == 2 && user_input.getID().equals(EclipseSession.getUserID())))
		{
			// Only users with adjust authority for this user may type over the total; a typed
			// total becomes an adjustment row in inputValueChanged.
			total_input.setEditable(false);
		}
		else
		{
			total_input.setEditable(true);
		}
		} catch (Exception e)
		{
			String msg = "Encountered an error while updating the display.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	public void inputValueChanged(InputChangeEvent ev)
	{
		// clear the table if there is an item change and before they leave it, make them save changes
		String old_user = ev.getOldID();
		// If a previous user exists and the pending state is not resolved, the field goes back to
		// the old user. Otherwise the screen is emptied until the next Update.
		if (ev.getSource().equals(user_input))
		{
			if (!old_user.equals("") && !view_only && !closeOK())
			{
				user_input.setID(old_user);
				user_input.setDisplayString(ev.getOldDisplayString());
				return;
			}
			table.setData(new EDynArray());
			adjustment_input.setValue("");
			view_only_label.setText("");
			total_input.setValue("");
			time_zone_label.setText("");
		}
		else if (ev.getSource().equals(total_input))
		{
			// A typed total inserts an adjustment at the top, dated the end date, for the
			// difference from the old total, after asking for a code. For example, old 28800 and
			// new 36000 give 7200.0, which is two hours.
			String tdt = end_date_input.getID();
			EDynArray code = EclipseOptionPane.showInputDialog("inputValueChanged",
									this,
									"Adjustment Code",
									new ControlValidation("VALID.ADJ.CODES"),
									"",
									"Adjustment",
									10,
									false,
									false);
			// Only the first value of the entered code is used.
			code = code.get(1, 1, 1);
			String hrs = "" + (Tools.uniDouble(ev.getNewID()) - Tools.uniDouble(ev.getOldID()));

			if (minutes)
			{
				hrs += "\u00fc" + convertTime(hrs);
			}

			EDynArray new_row = new EDynArray(tdt + "\u00fd" + code + "\u00fd" + code + "\u00fd" + hrs + "\u00fd\u00fd");
			table.insertRow(0, new_row);
			table.setAdditionalData("adjustments", code, 0);
			String msg = "Adjustment of " + table.getDisplayValueAt(0,3) + " with Code " + code + ".";
			change_log.set(1, -1, msg);
			changed = true;
			updateTotalHours(table.getData());
		}
		else
		{
			// The dates and the adjustment code only mark the parameters as changed; Update then
			// runs closeOK before reloading.
			params_changed = true;
		}
	}

	public void inputValueChanged(TableInputChangeEvent ev)
	{
		// Set before any check, so an edit that is reverted below still counts as a change.
		changed = true;
		int col = ev.getColumn();
		int row = ev.getRow();

		String old_disp = ev.getOldDisplayString();
		String old_id = ev.getOldID();
		String new_id = ev.getNewID();
		String new_disp = ev.getNewDisplayString();

		// On adjustment rows, columns 1 and 2 both hold the code. An edit to either one is copied
		// to the other, and the time checks below are skipped.
		if (Tools.uniBoolean(table.getAdditionalData("adjustments", row)))
		{
			if (col == 1)
			{
				table.setValueAtAbsolute(ev.getNewID(), row, 2, false);
				String msg = "Changed Adj. code from " + old_id + " to " + new_id + " for " + table.getDisplayValueAt(row,0) + ".";
				change_log.set(1, -1, msg);
				return;
			}
			else if (col == 2)
			{
				table.setValueAtAbsolute(ev.getNewID(), row, 1, false);
				String msg = "Changed Adj. code from " + old_id + " to " + new_id + " for " + table.getDisplayValueAt(row,0) + ".";
				change_log.set(1, -1, msg);
				return;
			}
		}

		// Column 4 is the note: the new value is written back to the cell, and the old value is
		// kept in the log message.
		if (col == 4)
		{
			new_id = Tools.lower(Tools.lower(Tools.fold(new_id, 38)));
			table.setValueAtAbsolute(new_id, row, col, false);
			String msg = "Changed the note for " + table.getDisplayValueAt(row, 0) + ".  \u00fc***Old Note\u00fc" +
			             Tools.lower(Tools.lower(old_id)) + "\u00fc***Change Log Entry";
			change_log.set(1, -1, msg);
		}

		// In and out edits are checked for order first; on failure the old ID and display are
		// restored, and the hours and log are not touched.
		if (col == 1 || col == 2)
		{
			if (!verifyTime(ev))
			{
				table.setIDValueAt(ev.getOldID(), row, col, false);
				table.setDisplayValueAt(ev.getOldDisplayString(), row, col, false);
				return;
			}

			// Hours are out minus in, read from cells that already hold the new value.
			double diff = Tools.uniDouble(table.getIDValueAt(row,2)) -
			              Tools.uniDouble(table.getIDValueAt(row,1));
			if (minutes)
			{
				table.setIDValueAt(""+diff, row, 3, false);
				table.setDisplayValueAt(convertTime(""+diff), row, 3, false);
			}
			else
			{
				// Without minutes mode the hours column holds seconds and shows them as hours,
				// for example 9000 shows as 2.5.
				table.setValueAtAbsolute(""+diff, row, 3, false);
			}
		}

		// Edits that affect hours are checked against the per-day limit; declining restores the
		// edited cell and the total.
		if (col == 1 || col == 2 || col == 3)
		{
			// revert the change if the user declines the excessive-hours warning
			if (!checkTotalHours(table.getIDValueAt(row, 0)))
			{
				table.setIDValueAt(ev.getOldID(), row, col, false);
				table.setDisplayValueAt(ev.getOldDisplayString(), row, col, false);
				updateTotalHours(table.getData());
				return;
			}

			updateTotalHours(table.getData());
		}

		if (col == 1)
		{
			String msg = "Changed in Time From " + old_disp + " to " + new_disp +
			             " for " + table.getDisplayValueAt(row,0) + ".";
			change_log.set(1, -1, msg);
		}
		else if (col == 2)
		{
			String msg = "Changed out Time From " + old_disp + " to " + new_disp +
			             " for " + table.getDisplayValueAt(row,0) + ".";
			change_log.set(1, -1, msg);
		}
		else if (col == 3)
		{
			// The log shows h:mm in minutes mode and otherwise seconds divided by 3600; for
			// example, 5400 logs as 1.5.
			String oldTime = null;
			String newTime = null;
			if (minutes)
			{
				oldTime = convertTime(old_id);
				newTime = convertTime(new_id);
			}
			else
			{
				oldTime = ""+(Tools.uniDouble(old_id)/3600d);
				newTime = ""+(Tools.uniDouble(new_id)/3600d);
			}
			String msg = "Changed Adj. Amount From " + oldTime + " to " + newTime +
			             " for " + table.getDisplayValueAt(row,0) + ".";
			change_log.set(1, -1, msg);
		}
		else if (col == 5)
		{
			String msg = "Changed Department From " + old_id + " to " + new_id +
			             " for " + table.getDisplayValueAt(row,0) + ".";
			change_log.set(1, -1, msg);
		}
	}

	/**
	 * Convert the hours to hours:minutes format.
	 *
	 * @param seconds Time in seconds.
	 *
	 * @return Time in hh:mm format.
	 *
	**/
	private String convertTime(String seconds)
	{
		// A leading minus is removed and added back at the end. For example, -5400 becomes 5400,
		// then 90 minutes, then 1 hour 30, then -1:30. Partial minutes are dropped by the int
		// cast, and an empty input returns empty.
		boolean sign = false;
		int hrs,mins;

		if (seconds.equals(""))
		{
			return "";
		}
		else if (seconds.charAt(0) == '-')
		{
			sign = true;
			seconds = seconds.substring(1);
		}

		mins = (int)( Tools.uniDouble(seconds) / 60d );
		hrs = mins / 60;
		mins -= (hrs * 60);
		String minutes = ""+mins;
		// Minutes are padded to two digits; for example, 3900 seconds gives 1:05.
		if (minutes.length() < 2)
		{
			minutes = "0" + minutes;
		}

		String time = hrs + ":" + minutes;

		if (sign)
		{
			time = "-" + time;
		}

		return time;
	}

	/**
	 * Check if the total hours for the day are being exceeded.
	 *
	 * @param date Date to be checked
	 *
	**/
	private boolean checkTotalHours(String date)
	{
		// The data array is 1-based, so attribute 1 is the date column and attribute 4 is the
		// hours column.
		EDynArray data = table.getData();
		int ct = data.dcount();
		double sum = 0;

		for (int i=1; i<=ct; i++)
		{
			if (data.get(i,1,1).equals(date))
			{
				sum += Tools.uniDouble(data.get(i,4,1));
			}
		}

		if (sum > 28800)	// 8 hrs * 60 minutes * 60 seconds = 28800
		{
			// The hours text is cut to five characters; for example, 30000 seconds gives 8.333.
			String sumst = sum/3600d + "";
			if (sumst.length() > 5)
			{
				sumst = sumst.substring(0,5);
			}

			int ret_val = EclipseOptionPane.showConfirmDialog("checkTotalHours",
			                                                  this,
			                                                  "Total hours for this date is " + sumst + ".  Continue?",
			                                                  "Confirm Change",
			                                                  EclipseOptionPane.YES_NO_OPTION,
			                                                  EclipseOptionPane.WARNING_MESSAGE);
			// Only No rejects the change; any other answer returns true.
			if (ret_val == EclipseOptionPane.NO_OPTION)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Update the total hours field from the table data.
	 *
	 * @param tbl_data Table data.
	 *
	**/
	private void updateTotalHours(EDynArray tbl_data)
	{
		// Adds up column 4 of every row, including adjustments and negative amounts. In minutes
		// mode the field shows h:mm of the seconds total; otherwise secondsAsCurrency formats it.
		int ct = tbl_data.dcount();
		double sum = 0;

		for (int i=1; i<=ct; i++)
		{
			sum += Tools.uniDouble(tbl_data.get(i,4,1));
		}

		total_input.setValue(""+sum);

		if (minutes)
		{
			total_input.setDisplayString(convertTime(""+sum));
		}
	}

	/**
	 * Verify the changed time keeps the entries in order.
	 *
	 * @param ev TableInputChangeEvent.
	 *
	 * @return True if verified, false otherwise.
	 *
	**/
	private boolean verifyTime(TableInputChangeEvent ev)
	{
		// Relies on the table already holding the new value, and on each day's rows being next to
		// each other in ascending time order.
		int col = ev.getColumn();
		int row = ev.getRow();
		int new_time = Tools.uniInt(ev.getNewID());
		int curr_dt = Tools.uniInt(table.getIDValueAt(row, 0));

		// First check to make sure In time is less than Out time
		if (Tools.uniInt(table.getIDValueAt(row, 1)) > Tools.uniInt(table.getIDValueAt(row, 2)))
		{
			return false;
		}

		// If changing the In time
		if (col == 1)
		{
			// An in time may not be earlier than the previous row's out time on the same date; for
			// example, previous out 43200 and new in 39600 fails. The first row has no previous
			// row to compare with.
			if (row != 0)
			{
				int prev_val = Tools.uniInt(table.getIDValueAt(row-1, 2));
				int prev_dt = Tools.uniInt(table.getIDValueAt(row-1, 0));
				if (curr_dt != prev_dt)	// not in same day, ok.
				{
					return true;
				}
				if (new_time < prev_val)
				{
					return false;
				}
				return true;
			}
			else
			{
				return true;
			}
		}
		else
		{
			// An out time may not be later than the next row's in time on the same date; the last
			// row has no next row to compare with.
			if (row != table.getRowCount() - 1)
			{
				int next_val = Tools.uniInt(table.getIDValueAt(row+1, 1));
				int next_dt = Tools.uniInt(table.getIDValueAt(row+1, 0));
				if (curr_dt != next_dt)	// not same day, ok.
				{
					return true;
				}
				if (new_time > next_val)
				{
					return false;
				}
				return true;
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * User has changed rows in TimeClockDetail, recalculate totals.
	 *
	**/
	public void tableRowChanged(TableRowEvent ev)
	{
		// table row changed - add or deleted
		if (ev.getType() == TableRowEvent.ROW_DELETED)
		{
			updateTotalHours(table.getData());
			changed = true;
		}
	}

	/**
	 * Used when deleting a row in the TimeClockDetail.
	 *
	 * @param row Row in TimeClockDetail.
	 *
	 * @return Whether or not this is actually deleteable.
	 *
	**/
	public boolean verifyDeleteability(int row)
	{
		if (view_only)
		{
			return false;
		}

		// requires adjust authority above 1; level 2 may not adjust its own user
		if (auth_level <= 1 || (auth_level == 2 && user_input.getID().equals(EclipseSession.getUserID())))
		{
			return false;
		}

		// The message is built while the row's cells can still be read. Returning true lets the
		// table delete the row, after which tableRowChanged recomputes the total.
		int ret_val = EclipseOptionPane.showConfirmDialog("verifyDeleteability",
								  this,
								  "Are you sure you want to delete this row?",
								  "Confirm Delete",
								  EclipseOptionPane.YES_NO_OPTION,
								  EclipseOptionPane.WARNING_MESSAGE);
		if (ret_val == EclipseOptionPane.YES_OPTION)
		{
			String msg = "";
			if (Tools.uniBoolean(table.getAdditionalData("adjustments", row)))
			{
				msg = "Deleted Adjustment, Amount " + table.getDisplayValueAt(row,3) +
					  ", Code " + table.getDisplayValueAt(row,2);
			}
			else
			{
				msg = "Deleted Entry, in Time: " + table.getDisplayValueAt(row,1) +
					  ", Out Time: " + table.getDisplayValueAt(row,2);
			}
			change_log.set(1, -1, msg);
			return true;
		}

		return false;
	}

	/**
	 * Used by the TimeClock table.
	 *
	 * @param row Row that the user is trying to edit.
	 * @param col Column that the user is trying to edit.
	 *
	 * @return Editability.
	 *
	**/
	public boolean verifyEditability(int row, int col)
	{
		// rows dated before the closed date are not editable
		int row_dt = Tools.uniInt(table.getIDValueAt(row, 0));
		// closed_date comes from the last load and is 0 before any load.
		if (row_dt < closed_date)
		{
			return false;
		}

		// In, Out, Hours and Department need adjust authority; Date and Notes are not restricted
		// here.
		if (col == 1 || col == 2 || col == 5 || col == 3)
		{
			// requires adjust authority above 1; level 2 may not adjust its own user
			if (auth_level <= 1 || (auth_level == 2 && user_input.getID().equals(EclipseSession.getUserID())))
			{
				return false;
			}

			// Hours can be edited only where column 1 is not numeric, as with an adjustment row
			// holding a non-numeric code. Time entries keep hours derived from In and Out.
			if (col == 3 )
			{
				if (Tools.isNumeric(table.getIDValueAt(row, 1)))
				{
					return false;
				}
				return true;
			}
		}

		return true;
	}

	/**
	 * Set menu item to enabled or disabled.
	 *
	 * @param enabled True to enable, false to disable.
	 *
	**/
	private void setMenusEnabled(boolean enabled)
	{
		// Needs the menus built by getExternalMenus. The Exit item is never changed here.
		int ct = menus[0].getItemCount();
		for (int i=0; i<ct; i++)
		{
			JMenuItem item = menus[0].getItem(i);
			if (item != null)
			{
				String text = item.getText();
				if (!(text.equals("Exit")))
				{
					if (view_only && (text.equals("Time Clock Insert Entry") ||
				    	              text.equals("Time Clock Adjustment") ||
				        	          text.equals("Save")))
					{
						item.setEnabled(false);
					}
					else if ((auth_level <= 1 || (auth_level == 2 && user_input.getID().equals(EclipseSession.getUserID()))) &&
					         (text.equals("Time Clock Insert Entry") || text.equals("Time Clock Adjustment")))
					{
						// users without adjust authority for this user cannot insert or adjust
						item.setEnabled(false);
					}
					else
					{
						item.setEnabled(enabled);
					}
				}
			}
		}
	}

	public void frameOpened(EclipseFrameEvent ev)
	{
		// today is a day number, so subtracting 6 gives a seven-day range ending today.
		today = ToolsDateTime.getHostDate();
		auth_level = Authorization.getLevel("TIME.CLOCK.ADJUST");
		setMenusEnabled(false);

		if (start_date.equals(""))
		{
			start_date = "" + (Tools.uniInt(today) - 6);
		}
		start_date_input.setDate(start_date);

		if (end_date.equals(""))
		{
			end_date = today;
		}
		end_date_input.setDate(end_date);

		// With no user given, the screen opens without loading data; otherwise it loads at once.
		if (user_id.equals(""))
		{
			user_id = EclipseSession.getUserID();
		}
		else
		{
			user_input.setID(user_id);
			updateDisplay();
		}

		user_input.setDisplayString(user_id);

		// A negative authority level fixes the user field to the session user and makes it
		// read-only.
		if (auth_level < 0)
		{
			user_input.setEditable(false);
			user_input.setID(EclipseSession.getUserID());
			start_date_input.requestFocus();
		}
		else
		{
			user_input.requestFocus();
		}
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		// Rebuilt on every call; it must have run before frameOpened calls setMenusEnabled.
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Edit Note", KeyEvent.VK_E, KeyEvent.VK_E, this);
		menus[0].addItem("Time Clock Insert Entry", KeyEvent.VK_I, KeyEvent.VK_I, this);
		menus[0].addItem("Time Clock Adjustment", 106, KeyEvent.VK_J, this);
		menus[0].addItem("Budget", KeyEvent.VK_B, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Maintenance Log", KeyEvent.VK_L, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 123, this);
		return menus;
	}

	/**
	 * Creates and returns the top panel.
	 *
	 * @return top panel.
	**/
	public JPanel createTopPanel()
	{
		user_input = new InputField("", new Validation("S:VERF.USER.ID", "CALL SEL.CONV.INITIALS"), 35, false );
		user_input.setPreferredWidth(15);

		adjustment_input = new InputField("", new ControlValidation("VALID.ADJ.CODES"), 6, true);

		start_date_input = new DateInput("");
		start_date_input.setNullsAllowed(false);
		start_date_input.setPreferredWidth(7);

		end_date_input = new DateInput("");
		end_date_input.setNullsAllowed(false);

		// Every top field reports to inputValueChanged, which handles the user field separately
		// and marks the others as parameter changes.
		user_input.addInputChangeListener(this);
		adjustment_input.addInputChangeListener(this);
		start_date_input.addInputChangeListener(this);
		end_date_input.addInputChangeListener(this);

		InputPanel panel = new InputPanel();
		JLabel label = new JLabel("User Name");
		label.setDisplayedMnemonic('N');
		label.setLabelFor(user_input);
		panel.add(label, user_input);
		panel.add("Adjustment Code", adjustment_input);

		InputPanel p2 = new InputPanel();
		p2.add("Start Date", start_date_input);
		p2.add("End Date", end_date_input);

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton update = new EButton("", "Update");
		update.addActionListener(this);
		update.setMnemonic('p');
		bp.add(update);

		JPanel rp = new JPanel(new BorderLayout());
		rp.add(p2, BorderLayout.CENTER);
		rp.add(bp, BorderLayout.EAST);

		setComponentAfter(user_input, start_date_input);
		setComponentAfter(start_date_input, end_date_input);
		setComponentAfter(end_date_input, update);

		JPanel mainp = new JPanel(new BorderLayout());
		mainp.add(panel, BorderLayout.CENTER);
		mainp.add(rp, BorderLayout.EAST);

		mainp.setBorder(BorderFactory.createTitledBorder(""));

		return mainp;
	}

	/**
	 * Creates and returns the center panel.
	 *
	 * @return center panel.
	**/
	public Container createCenterPanel()
	{
		v_editor = new VariableColumnEditor();

		// Built with 3600.0 and shared by the hours column, the total field and the adjustment
		// hours when minutes mode is off, so that values stored in seconds display as hours.
		secondsAsCurrency = new Currency(3600.0, "");
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createDateColumn("Date", false, 6);
		// In and Out share one editor and a per-row validation, so the same cells take times on
		// entry rows and codes on adjustment rows.
		cols[1] = TableColumnFactory.createInputTableColumn("In", new VariableColumnValidation(), 8, false, false, true, 6);
		cols[1].setCellEditor(v_editor);
		cols[2] = TableColumnFactory.createInputTableColumn("Out", new VariableColumnValidation(), 8, false, false, true, 6);
		cols[2].setCellEditor(v_editor);
		// minutes has to be read already; initContent does this before building the panels.
		if (!minutes)
		{
			cols[3] = TableColumnFactory.createNumberColumn("Hours", 2, 0, true, true, false, true, 5, secondsAsCurrency);
		}
		else
		{
			cols[3] = TableColumnFactory.createInputTableColumn("Hours", new HoursMinutesValidation(true), 6, false, false, true);
			EclipseDisplayRenderer ren = (EclipseDisplayRenderer)cols[3].getCellRenderer();
			ren.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		cols[4] = TableColumnFactory.createInputTableColumn("Notes", null, -1, true, true, true, 35);
		cols[5] = TableColumnFactory.createInputTableColumn("Department", new ControlValidation("VALID.DEPT"), 13, false, false, true, 9);

		table = new EclipseTable(cols, false, true, false, false);
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.setDeleteabilityVerifier(this);
		table.addTableRowListener(this);
		addViewOnlyComponent(table);

		EMenuItem[] items = new EMenuItem[3];
		items[0] = new EMenuItem("Time Clock Insert Entry");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		items[1] = new EMenuItem("Time Clock Adjustment");
		items[1].addActionListener(this);
		items[1].setParentPane(this);
		items[2] = new EMenuItem("Edit Note");
		items[2].addActionListener(this);
		items[2].setParentPane(this);
		table.setPopupMenuItems(items, new boolean[] {false,false,false});

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);

		if (minutes)
		{
			total_input = new InputField("", new HoursMinutesValidation(false), 15, false);
			((DefaultInputEditor)total_input.getEditor()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		else
		{
			total_input = new NumberInput("totalInput", 2,0,false,secondsAsCurrency);
		}

		total_input.setPreferredWidth(7);
		total_input.addInputChangeListener(this);
		addViewOnlyComponent(total_input);

		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnl.add(Box.createHorizontalStrut(120));
		JLabel thrs = new JLabel("Total Hours");
		thrs.setDisplayedMnemonic('T');
		thrs.setLabelFor(total_input);
		pnl.add(thrs);
		pnl.add(total_input);
		panel.add(pnl, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Creates the StatusBar
	**/
	private JPanel createStatusBar()
	{
		// Must run after createCenterPanel because it uses the table's line-info component.
		EclipseStatusBar sbar = new EclipseStatusBar();

		time_zone_label = new JLabel();
		sbar.add(time_zone_label, 15, 1.0);

		view_only_label = new JLabel("");
		view_only_label.setForeground(Color.red);
		sbar.add(view_only_label, 5, 0.15);

		sbar.add(table.getLineInfoComponent(), 5, 0.15);

		return sbar;
	}

	public void initContent()
	{
		sid = new SessionId();
		change_log = new EDynArray();
		// Read before the panels are built, because column 3, the total field and the adjustment
		// dialog each choose their form from it.
		minutes = Tools.uniBoolean(Tools.readControlRecord("TIME.CLOCK.MINUTES"));

		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		setTitle("Time Clock Detail");
	}

	private static final String CLASS_NAME = TimeClockDetail.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private EclipseTable table;
	private InputField user_input,adjustment_input, total_input;
	private DateInput start_date_input,end_date_input;
	private EMenu[] menus;
	/**
	 * True while the table holds edits not yet sent; only an update that completes clears it.
	 */
	private boolean changed;
	private String user_id,start_date,end_date;
	private JLabel view_only_label;
	/**
	 * view_only and lock_set come from the last load. lock_set is sent back on the next load and
	 * cleared when update releases locks. params_changed marks edited top fields.
	 */
	private boolean view_only,lock_set,params_changed;
	private InsertDialog insert_dialog;
	private String today,default_dept;
	/**
	 * Holds one message per edit; it is sent with a save and emptied after every update that
	 * completes.
	 */
	private EDynArray change_log;
	private int closed_date;
	private SessionId sid;
	/**
	 * Level of TIME.CLOCK.ADJUST: 1 or less never adjusts, 2 adjusts only other users, 3 or more
	 * adjusts anyone, and a negative value also locks the user field.
	 */
	private int auth_level;
	/**
	 * Deduction settings from the last load, used in the deduction prompt and as the adjustment
	 * dialog's warning threshold.
	 */
	private int deduct_minutes;
	private double deduct_after_hours;
	private VariableColumnEditor v_editor;
	private AdjustmentDialog adjust_dialog;
	private NoteDialog note_dialog;
	/**
	 * Control record flag. When true, hours stay in seconds and show as h:mm through
	 * HoursMinutesValidation; when false, they show as decimal hours through secondsAsCurrency.
	 */
	private boolean minutes;
	private JLabel time_zone_label;
	private Currency secondsAsCurrency;

	/**
	 * Edits the note of the row selected when the dialog opens. OK writes the note to column 4,
	 * logs the old note and marks the screen changed.
	 */
	private class NoteDialog extends ContentPane implements ActionListener
	{
		private TextAreaInput text_input;
		private int row;

		public NoteDialog()
		{
		}

		public void actionPerformed(ActionEvent ev)
		{
			String cmd = ev.getActionCommand();
			if (cmd.equals("Cancel"))
			{
				closeWindow();
			}
			else	// OK
			{
				String note = Tools.lower(Tools.lower(text_input.getID()));
				String msg = "Changed the note for " + table.getDisplayValueAt(row, 0) + ".  \u00fc***Old Note\u00fc" +
				             Tools.raise(table.getIDValueAt(row,4)) + "\u00fc***Change Log Entry";
				change_log.set(1, -1, msg);
				table.setValueAtAbsolute(note, row, 4, false);
				changed = true;
				closeWindow();
			}
		}

		public void frameOpened(EclipseFrameEvent ev)
		{
			// The row is remembered when the dialog opens, so OK writes to it even if the
			// selection moves.
			row = table.getSelectedRow();
			String text = Tools.raise(Tools.raise(table.getIDValueAt(row,4)));
			text_input.setID(text);
		}

		public void initContent()
		{
			text_input = new TextAreaInput("textAreaInput", 5, 38);

			EButton ok = new EButton("", "OK");
			ok.addActionListener(this);
			ok.setMnemonic('O');

			EButton cancel = new EButton("", "Cancel");
			cancel.setMnemonic('C');
			cancel.addActionListener(this);

			JPanel bp = new JPanel();
			bp.add(ok);
			bp.add(cancel);

			setLayout(new BorderLayout());
			add(text_input, BorderLayout.CENTER);
			add(bp, BorderLayout.SOUTH);

			setTitle("Time Clock Edit Note - " + user_input.getID());
		}
	}

	/**
	 * Collects the date, hours and code. verifyData chooses insert_row, and insertAdjustment reads
	 * the values only after showDialog returns OK.
	 */
	private class AdjustmentDialog extends ContentPane implements ActionListener
	{
		public AdjustmentDialog(String dt)
		{
			this.dt = dt;
		}

		public void actionPerformed(ActionEvent ev)
		{
			String cmd = ev.getActionCommand();
			if (cmd.equals("OK"))
			{
				if (verifyData())
				{
					return_value = "OK";
					closeWindow();
				}
			}
			else	// cancel
			{
				return_value = "CANCEL";
				closeWindow();
			}
		}

		private boolean verifyData()
		{
			// Checks run in this order: closed date, hours given, code given, date inside the
			// screen's range, a confirmation for large hours, then the insert position.
			int new_dt = Tools.uniInt(date_input.getID());
			if (new_dt < closed_date)
			{
				EclipseOptionPane.showErrorMessage("verifyData(1)", this, "This date is closed.");
				return false;
			}
			if (hours_input.getID().equals(""))
			{
				EclipseOptionPane.showErrorMessage("verifyData(2)", this, "Hours are required.");
				return false;
			}
			if (code_input.getID().equals(""))
			{
				EclipseOptionPane.showErrorMessage("verifyData(3)", this, "Code is required.");
				return false;
			}
			if (new_dt > Tools.uniInt(end_date_input.getID()) ||
			    new_dt < Tools.uniInt(start_date_input.getID()))
			{
				EclipseOptionPane.showErrorMessage("verifyData(4)", this, "Date is out of range.");
				date_input.requestFocus();
				return false;
			}
			// The hours ID is in seconds. The warning uses the deduction threshold when one is set
			// and 8 hours otherwise; for example, 32400 seconds is 9 hours.
			double hours = Double.parseDouble(hours_input.getID()) / 3600d;
			EDynArray hours_warning = new EDynArray();
			if (deduct_after_hours > 0 && hours > deduct_after_hours)
			{
				hours_warning.append("%780");
				hours_warning.append(deduct_after_hours);
			}
			else if (hours > 8)
			{
				hours_warning.append("%779");
			}
			if (hours_warning.dcount() > 0)
			{
				hours_warning.append("");
				int ret_val = EclipseOptionPane.showConfirmDialog("LOTS_OF_HOURS", this, hours_warning, getTitle(),
										      EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
				if (ret_val == EclipseOptionPane.NO_OPTION)
				{
					return false;
				}
			}

			// Rows run newest date first. A date older than the last row is appended; otherwise
			// the adjustment goes above the first row dated on or before it. For example, rows
			// dated 105, 103, 101 and a new date of 103 give index 1.
			int r_ct = table.getRowCount();
			if (r_ct > 0 && new_dt <= Tools.uniInt(table.getIDValueAt(0, 0)))
			{
				if (new_dt < Tools.uniInt(table.getIDValueAt(r_ct-1, 0)))
				{
					insert_row = r_ct;
					return true;
				}
				for (int i=0; i<r_ct; i++)
				{
					int tdt = Tools.uniInt(table.getIDValueAt(i, 0));
					if (new_dt >= tdt)
					{
						insert_row = i;
						break;
					}
				}
				if (insert_row < 0)
				{
					EclipseOptionPane.showErrorMessage("verifyData(5)", this, "This date is out of range.");
					return false;
				}
			}
			else	// empty table or newest date: insert at the top
			{
				insert_row = 0;
			}

			return true;
		}

		public String getReturnValue()
		{
			return return_value;
		}

		public int getInsertRow()
		{
			return insert_row;
		}

		public String getDate()
		{
			return date_input.getID();
		}

		public String getHours()
		{
			return hours_input.getID();
		}

		public String getCode()
		{
			return code_input.getID();
		}

		public void initContent()
		{
			date_input = new DateInput("");
			date_input.setDate(dt);
			date_input.setNullsAllowed(false);
			if (minutes)
			{
				hours_input = new InputField("", new HoursMinutesValidation(true), 15, false);
				((DefaultInputEditor)hours_input.getEditor()).setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else
			{
				// allow negatives
				NumberInput numericHours = new NumberInput("numericHoursInput",2,0,false,secondsAsCurrency);
				numericHours.setNegativesAllowed(true);
				hours_input = numericHours;
			}
			code_input = new InputField("", new ControlValidation("VALID.ADJ.CODES"), 8, false);

			InputPanel panel = new InputPanel();
			panel.add("Date", date_input);
			panel.add("Hours", hours_input);
			panel.add("Adjustment", code_input);
			panel.setBorder(BorderFactory.createTitledBorder(""));

			JPanel bpanel = new JPanel();
			EButton ok = new EButton("", "OK");
			ok.addActionListener(this);
			ok.setMnemonic('O');
			bpanel.add(ok);
			EButton cancel = new EButton("", "Cancel");
			cancel.addActionListener(this);
			cancel.setMnemonic('C');
			bpanel.add(cancel);

			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
			add(bpanel, BorderLayout.SOUTH);

			setTitle("Time Clock Adjustment");
		}

		/**
		 * Stays CANCEL unless OK passes verifyData.
		 */
		private String return_value = "CANCEL";
		/**
		 * Stays -1 until verifyData chooses a row.
		 */
		private int insert_row = -1;
		private DateInput date_input;
		private InputField hours_input;
		private InputField code_input;
		private String dt;
	}

	private class InsertDialog extends ContentPane implements ActionListener
	{
		public InsertDialog()
		{
		}

		public void actionPerformed(ActionEvent ev)
		{
			String cmd = ev.getActionCommand();
			if (cmd.equals("OK"))
			{
				if (verifyData())
				{
					return_value = "OK";
					closeWindow();
				}
			}
			else	// cancel
			{
				return_value = "CANCEL";
				closeWindow();
			}
		}

		public String getReturnValue()
		{
			return return_value;
		}

		/**
		 * Rejects an in time later than the out time, a zero time, and a date outside the screen
		 * range, and then chooses insert_row.
		 */
		public boolean verifyData()
		{
			int dt = Tools.uniInt(date_input.getID());
			int t1 = Tools.uniInt(intime_input.getID());
			int t2 = Tools.uniInt(outtime_input.getID());
			if (t1 > t2)
			{
				EclipseOptionPane.showErrorMessage("verifyData(1)", this, "Time in must be less than time out.");
				intime_input.requestFocus();
				return false;
			}
			if (t1 == 0 || t2 == 0)
			{
				EclipseOptionPane.showErrorMessage("verifyData(2)", this, "Both times must have a value");
				intime_input.requestFocus();
				return false;
			}

			if (dt > Tools.uniInt(end_date_input.getID()) ||
			    dt < Tools.uniInt(start_date_input.getID()))
			{
				EclipseOptionPane.showErrorMessage("verifyData(3)", this, "Date is out of range.");
				date_input.requestFocus();
				return false;
			}

			EDynArray data = table.getData();
			int row_count = data.dcount();

			// Rows run newest date first: a newer date goes on top, and a date older than the last
			// row goes at the end.
			if (dt > Tools.uniInt(data.get(1,1,1)))
			{
				insert_row = 0;
				return true;
			}

			if (dt < Tools.uniInt(data.get(row_count,1,1)))
			{
				insert_row = row_count;
				return true;
			}

			boolean date_found = false;
			boolean last_time_for_date = false;

			// On the same date, the new interval must fit after the previous row's out time and
			// before this row's in time, giving i-1 (before row i), or come after the last row of
			// that date. For example, rows 100-200 and 300-400 with a new entry of 210-290 give
			// index 1.
			for (int i=1; i<=row_count; i++)
			{
				last_time_for_date = false;
				int row_dt = Tools.uniInt(data.get(i, 1, 1));

				if (row_dt == dt)
				{
					date_found = true;

					int row_t1 = Tools.uniInt(data.get(i, 2, 1));
					int row_t2 = Tools.uniInt(data.get(i, 3, 1));
	
					// Rows whose in and out both read as zero are skipped when choosing a
					// position.
					if (row_t1 == 0 && row_t2 == 0)
					{
						continue;
					}
					// determine if it's the last time for this date
					if (i == row_count)
					{
						last_time_for_date = true;
					}
					else if (row_dt != data.toInt(i+1,1,1))
					{
						last_time_for_date = true;
					}
					int prev_t2;
					if (i == 1)
					{
						prev_t2 = 0;
					}
					else if (row_dt == data.toInt(i-1,1,1))
					{
						prev_t2 = Tools.uniInt(data.get(i-1, 3, 1));
					}
					else	// diff date
					{
						prev_t2 = 0;
					}
					if (t1 > prev_t2 && t1 < row_t1 && t2 < row_t1)
					{
						insert_row = i - 1;
						return true;
					}
					else if (last_time_for_date && t1 > row_t2 && t2 > row_t2 && row_t2 != 0)
					{
						insert_row = i;
						return true;
					}
				}
			}

			// A matching date with no gap wide enough is rejected; a date not yet present goes
			// before the first older row.
			if (date_found)
			{
				EclipseOptionPane.showErrorMessage("verifyData(4)", this, "Invalid Time");
				intime_input.requestFocus();
				return false;
			}
			else
			{
				for (int i=1; i<=row_count; i++)
				{
					if (dt > Tools.uniInt(data.get(i,1,1)))
					{
						insert_row = i-1;	// insert before (i-1)th row
						return true;
					}
				}
				// case should be covered already, but just in case
				EclipseOptionPane.showErrorMessage("verifyData(4)", this, "Invalid Time");
				intime_input.requestFocus();
				return false;
			}
		}

		public int getInsertRow()
		{
			return insert_row;
		}

		public int getDate()
		{
			return Tools.uniInt(date_input.getID());
		}

		public int getInTime()
		{
			return Tools.uniInt(intime_input.getID());
		}

		public String getDisplayInTime()
		{
			return intime_input.getDisplayString();
		}

		public String getDisplayOutTime()
		{
			return outtime_input.getDisplayString();
		}

		public int getOutTime()
		{
			return Tools.uniInt(outtime_input.getID());
		}

		public void initContent()
		{
			date_input = new DateInput("");
			date_input.setDate(today);
			date_input.setPreferredWidth(8);
			date_input.setNullsAllowed(false);
			intime_input = new InputField("", new TimeValidation(), 8, false);
			outtime_input = new InputField("", new TimeValidation(), 8, false);
			
			InputPanel panel = new InputPanel();
			panel.add("Date", date_input);
			panel.add("Time In", intime_input);
			panel.add("Time Out", outtime_input);
			panel.setBorder(BorderFactory.createTitledBorder(""));

			JPanel bpanel = new JPanel();
			EButton ok = new EButton("", "OK");
			ok.addActionListener(this);
			ok.setMnemonic('O');
			bpanel.add(ok);
			EButton cancel = new EButton("", "Cancel");
			cancel.addActionListener(this);
			cancel.setMnemonic('C');
			bpanel.add(cancel);

			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
			add(bpanel, BorderLayout.SOUTH);

			setTitle("Time Clock Insert Entry");
		}

		private String return_value = "CANCEL";
		private int insert_row;
		private DateInput date_input;
		private InputField intime_input;
		private InputField outtime_input;
	}

	/**
	 * Chooses between adjustment-code and time validation based on the selected row's
	 * "adjustments" value, and offers a lookup button only on adjustment rows.
	 */
	public class VariableColumnValidation extends Validation
	{
		public VariableColumnValidation()
		{
			super("VALID.ADJ.CODES", "");
		}

		public boolean hasButton()
		{
			if (table != null)
			{
				int row = table.getSelectedRow();
				if (row >= 0)
				{
					return Tools.uniBoolean(table.getAdditionalData("adjustments", row));
				}
			}

			return false;
		}

		public int validate(InputField field, Object word, boolean help, String validation_mode)
		{
			// Uses the selected row, so the cell being edited must be in the selected row.
			int row = table.getSelectedRow();
			if (Tools.uniBoolean(table.getAdditionalData("adjustments", row)))
			{
				return adj_validation.validate(field, word, help, validation_mode);
			}
			return time_validation.validate(field, word, help, validation_mode);
		}

		public TimeValidation time_validation = new TimeValidation();
		public ControlValidation adj_validation = new ControlValidation("VALID.ADJ.CODES");
	}

	/**
	 * Holds a time field and a code field, both linked back to this editor, and gives the table
	 * whichever one matches the selected row.
	 */
	protected class VariableColumnEditor extends AbstractEclipseCellEditor
	{
		public VariableColumnEditor()
		{
			time_input = new InputField("", new TimeValidation(), 25, false, "", "");
			adj_input = new InputField("", new ControlValidation("VALID.ADJ.CODES"), 25, false, "" , "");
			adj_input.setTableCellEditor(this);
			time_input.setTableCellEditor(this);
		}

		public Component getEditor()
		{
			int row = table.getSelectedRow();
			if (Tools.uniBoolean(table.getAdditionalData("adjustments", row)))
			{
				return adj_input;
			}
			return time_input;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
		{
			Component ed = getEditor();
			configureEditorKeyboardActions(ed);
			editor = new CellContainer(ed);
			setValue(value);

			return editor;
		}

		public void setValue(Object value)
		{
			// The cell value is split into an ID and a display value; an empty display falls back
			// to the ID.
			EDynArray array = new EDynArray(Tools.raise(value, 2));
			String id = array.get(1).toString();
			String disp = array.get(2).toString();
			if (disp.equals(""))
			{
				disp = id;
			}
			int row = table.getSelectedRow();
			if (Tools.uniBoolean(table.getAdditionalData("adjustments", row)))
			{
				adj_input.setValue(id, disp);
			}
			else
			{
				time_input.setValue(id, disp);
			}
		}

		public Object getCellEditorValue()
		{
			int row = table.getSelectedRow();
			if (Tools.uniBoolean(table.getAdditionalData("adjustments", row)))
			{
				return Tools.lower(adj_input.getValue(),2);
			}
			return Tools.lower(time_input.getValue(),2);
		}

		protected InputField time_input;
		protected InputField adj_input;
	}

}
