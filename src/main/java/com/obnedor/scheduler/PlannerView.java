/*
 * Shows a five-day planner grid of entries per user, with a one-column read-only user table fixed
 * as the scroll pane's row header so its rows line up with the grid's rows. refreshData calls
 * JAVA.SCHED.GET.PLANNER for the group and the span starting at the selected date, relabels the
 * day headers, fills both tables and restores the selection. Cell edits (inputValueChanged) and
 * copies (copyEvent) stage row, column, event ID, text and copy count in the update_* fields, and
 * updateData sends them to JAVA.SCHED.UPD.PLANNER and writes the returned IDs back into cells.
 * Arrowing past the grid's left or right edge calls gotoPrevious or gotoNext; getPrevious and
 * getNext step the selected date by five days.
 */
package com.obnedor.scheduler;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableBoundryListener;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JScrollPane;

public class PlannerView extends SchedulerView 
implements TableInputChangeListener, EditabilityVerifier, DeleteabilityVerifier, TableBoundryListener {
	/**
	 * Grid width in days; it sets the column count, the inclusive end date (selected date plus 4),
	 * the paging step, and the column limit when copying across a row.
	 */
	private static final int DAYS_TO_DISPLAY = 5;
	private EclipseTable table;
	private EclipseTable user_table;
	/**
	 * Kept so setTableHeading can relabel these same column objects when the selected date
	 * changes, without rebuilding the table.
	 */
	private EclipseTableColumn[] cols;

	public PlannerView(SchedulerDataModel model) {
		super(model);
		buildTable();
	}

	private void buildTable() {
		// Headers show the weekday and the day of month; unlike setTableHeading, this formatter
		// keeps its default time zone.
		SimpleDateFormat fmt = new SimpleDateFormat("EEE d");
		Calendar set_date = getSelectedDate();
		cols = new EclipseTableColumn[DAYS_TO_DISPLAY];
		// One column per day for ii = 0 to 4, with set_date advanced by one day after each header.
		for (int ii = 0; ii <= DAYS_TO_DISPLAY - 1; ii++) {
			cols[ii] = TableColumnFactory.createInputTableColumn(
				fmt.format(set_date.getTime()), 
				new Validation(), -1, true, false, true, 10
			);
			set_date.add(Calendar.DATE, 1);
		}
		table = new EclipseTable(cols, false, false, false, false);
		table.setGraphEnabled(false);
		table.getTableHeader().setReorderingAllowed(false);
		setLayout(new BorderLayout());
		table.addTableInputChangeListener(this);
		table.addTableBoundryListener(this);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		table.setEditabilityVerifier(this);
		table.setDeleteabilityVerifier(this);
		table.setArrowTraversable(true, true, false, true);

		// Each ID value in this single read-only column is the user ID for that row, used by the
		// authorization checks and by updateData.
		EclipseTableColumn[] user_cols = new EclipseTableColumn[1];
		user_cols[0] = TableColumnFactory.createReadOnlyColumn("", false, 10);
		user_table = new EclipseTable(user_cols, false, false, false, false);
		user_table.setHelpID("user");

		JScrollPane sp = (JScrollPane)table.getScrollContainer();

		// In the row header the user column stays put while the day columns scroll, and its header
		// fills the upper-left corner.
		sp.setRowHeaderView(user_table);
		sp.setCorner(JScrollPane.UPPER_LEFT_CORNER, user_table.getTableHeader());

		table.setRowHeadingTable(user_table);
	}

	public SchedulerDataModel.DataRange getDataRange() {
		// For a view starting on the 3rd, the range runs from the 3rd through the 7th inclusive.
		return new SchedulerDataModel.DataRange(getSelectedDate(), getEndDate(), false);
	}

	protected Component getDefaultFocusComponent() {
		return table;
	}

	protected Calendar getNext() {
		Calendar sel_dt = getSelectedDate();
		// Moves forward a whole grid width, so the next view starts the day after the current end
		// date.
		sel_dt.add(Calendar.DATE, DAYS_TO_DISPLAY);
		return sel_dt;
	}

	protected Calendar getPrevious() {
		Calendar sel_dt = getSelectedDate();
		sel_dt.add(Calendar.DATE, -DAYS_TO_DISPLAY);
		return sel_dt;
	}

	protected String getViewDescription() {
		// Sets the shared format pattern before both endpoints are formatted.
		setFormatPattern("MMMM dd, yyyy");
		return formatDate(getSelectedDate()) + " to " + formatDate(getEndDate());
	}

	private Calendar getEndDate() {
		Calendar end_date = getSelectedDate();
		end_date.add(Calendar.DATE, DAYS_TO_DISPLAY - 1);
		return end_date;
	}

	public void refreshData() {
		try {
			// Arguments 0 to 2 carry the uppercased group and the start and end dates; on return,
			// 3 holds the user rows and 4 the grid cell data.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.SCHED.GET.PLANNER", 6);
			String users = data_model.getGroup();
			users = Tools.raise(users);
			subr.setArg(0, users);
			subr.setArg(1, ToolsDateTime.convertDateJavaToEclipse(getSelectedDate().getTime()));
			subr.setArg(2, ToolsDateTime.convertDateJavaToEclipse(getEndDate().getTime()));
			subr.call();

			String user_data = subr.getArg(3);
			String table_data = subr.getArg(4);

			// Selection is captured before setData replaces the contents; a negative index
			// (nothing selected) falls back to row 0 or column 0.
			int cur_row = table.getSelectedRow();
			int cur_col = table.getSelectedColumn();

			// Headers are relabelled first because the selected date may have changed since the
			// last refresh.
			setTableHeading();
			user_table.setData(new EDynArray(user_data));
			table.setData(new EDynArray(table_data));

			if (cur_row < 0) {
				cur_row = 0;
			}
			if (cur_col < 0) {
				cur_col = 0;
			}
			table.selectCellAt(cur_row, cur_col);
		}
		catch (Exception e) {
			// Failures here are only logged, with no dialog shown.
			LOGGER.error("Failed to complete call to subroutine JAVA.SCHED.GET.PLANNER.", e);
		}
	}

	protected void setTableHeading() {
		SimpleDateFormat fmt = new SimpleDateFormat("EEE d");
        fmt.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
		Calendar set_date = getSelectedDate();
		for (int ii = 0; ii <= DAYS_TO_DISPLAY - 1; ii++) {
			cols[ii].setHeaderValue(fmt.format(set_date.getTime()));
			set_date.add(Calendar.DATE, 1);
		}
		if (table.getTableHeader() != null) {
			table.getTableHeader().repaint();
		}
	}

	public void inputValueChanged(TableInputChangeEvent e) {
		// An edit is a single-cell update: a copy count of 0 makes updateData write the result
		// back into just the edited cell.
		update_eventID = e.getOldID();
		update_desc = e.getNewDisplayString();
		update_copy_days = 0;
		update_row = e.getRow();
		update_col = e.getColumn();
		updateData();
	}

	//---------------------------------------------------------------------------------------
	//--
	//-- Public method to find a user in the planner. This method is called to find a specific user in the planner table
	//--
	//---------------------------------------------------------------------------------------
	public void findUser() {
		EDynArray user_to_find = new EDynArray();
		InputField user_inp = new InputField("", new Validation("S:VERF.USER.ID", "MCU"), -1, false);

		user_to_find = EclipseOptionPane.showInputDialog("findUser", data_model.getScheduler(), "User to Find", user_inp);

		// Only the first value of the dialog result is kept; an empty value ends the search.
		user_to_find = user_to_find.get(1, 1);
		if (user_to_find.equals(1, "")) {
			return;
		}
		EDynArray table_data = user_table.getData();

		int tcount = table_data.dcount();

		// Data positions start at 1 while table rows start at 0, hence ii - 1; a match selects
		// that user's first day column.
		for (int ii = 1; ii <= tcount; ii++) {
			// The search compares against the first column of the user row-header table's data, and
			// the first matching row wins.
			if (user_to_find.equals(table_data.get(ii, 1))) {
				table.selectCellAt(ii - 1, 0);
				break;
			}
		}
	}

	//---------------------------------------------------------------------------------------
	//--
	//-- Public method to copy an event across current row. This method is called to handle the user clicking the "Copy Event"
	//-- button.
	//--
	//---------------------------------------------------------------------------------------
	public void copyEvent() {
		update_row = table.getSelectedRow();
		update_col = table.getSelectedColumn();
		update_eventID = table.getIDValueAt(update_row, update_col);
		update_desc = table.getDisplayValueAt(update_row, update_col);

		// Uses the same level-4 planner check as verifyEditability, applied to the selected row's
		// user.
		if ( ! data_model.checkPlannerAuth(4, user_table.getIDValueAt(update_row, 0))) {
			return;
		}

		// A copy needs a selected column and a cell that has both text and an event ID.
		if (update_col < 0) {
			return;
		}
		if (update_desc.equals("")) {
			return;
		}
		if (update_eventID.equals("")) {
			return;
		}

		EDynArray copy_days = new EDynArray();
		InputField days_inp = new InputField("", new Validation("", "R0"), 3, true);
		copy_days = EclipseOptionPane.showInputDialog("copyEvent", data_model.getScheduler(), "Days to Copy", days_inp);
		update_copy_days = copy_days.toInt(1);
		// A count of zero or less stops here; updateData would otherwise treat zero as a
		// single-cell edit.
		if (update_copy_days <= 0) {
			return;
		}
		updateData();
	}

	protected void updateData() {
		try {
			// The event date is the selected date plus the column offset: column 2 of a view
			// starting on the 10th gives the 12th.
			Calendar event_date = getSelectedDate();
			event_date.add(Calendar.DATE, update_col);
			String update_eventDate = ToolsDateTime.convertDateJavaToEclipse(event_date.getTime());
			// The user ID comes from the first column of the row-heading table at the same row.
			String update_user_id = table.getRowHeadingTable().getIDValueAt(update_row, 0);

			EclipseSubroutine subr = new EclipseSubroutine("JAVA.SCHED.UPD.PLANNER", 6);
			subr.setArg(0, update_eventID);
			subr.setArg(1, update_desc);
			subr.setArg(2, update_eventDate);
			subr.setArg(3, update_user_id);
			subr.setArg(4, update_copy_days);
			subr.call();

			// On return, argument 0 holds the event ID or IDs, 1 the description and 5 an error
			// message; an empty message means success.
			update_eventID = subr.getArg(0);
			update_desc = subr.getArg(1);
			String err_msg = subr.getArg(5);
			if (err_msg.equals("")) {
				if (update_copy_days == 0) {
					table.setIDValueAt(update_eventID, update_row, update_col, false);
					table.setDisplayValueAt(update_desc, update_row, update_col, false);
				}
				else {
					int cur_col = 0;
					// For a copy, argument 0 holds one ID per copied day, and ID number ii goes to
					// column update_col + ii. Copying from column 2 for 4 days fills only columns
					// 3 and 4, because columns at or past DAYS_TO_DISPLAY are not shown; an empty
					// ID leaves its cell unchanged.
					EDynArray eventIDs = new EDynArray(update_eventID);
					for (int ii = 1; ii <= update_copy_days; ii++) {
						cur_col = update_col + ii;
						if ( ! eventIDs.toString(ii).equalsIgnoreCase("") && cur_col < DAYS_TO_DISPLAY) {
							table.setIDValueAt(eventIDs.toString(ii), update_row, cur_col, false);
							table.setDisplayValueAt(update_desc, update_row, cur_col, false);
						}
					}
				}
			}
			else {
				EclipseOptionPane.showErrorMessage("updateData", data_model.getScheduler(), err_msg);
			}
		}
		catch (Exception e) {
			String msg = "Error encountered while calling JAVA.SCHED.UPD.PLANNER.";
			// Unlike refreshData, failures here are shown in a dialog, and any extra text the
			// dialog returns is logged with the exception.
			String addlInfo = ErrorLogDialog.showDialog(data_model.getScheduler(), msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	public boolean verifyEditability(int row, int col) {
		// The column is ignored: a row is editable only when the level-4 planner check passes for
		// that row's user.
		return data_model.checkPlannerAuth(4, user_table.getIDValueAt(row, 0));
	}

	public boolean verifyDeleteability(int row) {
		// Planner rows can never be deleted.
		return false;
	}

	// 3 = right boundary, 7 = left boundary
	public void boundryReached(int direction) {
		if (direction == 3) {
			gotoNext();
		}
		else if (direction == 7) {
			gotoPrevious();
		}
	}

	/**
	 * The caller fills these shared fields before calling updateData, which reads them and then
	 * overwrites update_eventID and update_desc with the values the subroutine returns.
	 */
	private String update_eventID = "";
	private String update_desc = "";
	private int update_copy_days;
	private int update_row;
	private int update_col;
	private static final String CLASS_NAME = PlannerView.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
