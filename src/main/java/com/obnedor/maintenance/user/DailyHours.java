/*
 * A pane for editing seven per-day hour values in a one-column grid, with one row per weekday
 * starting with Sunday. It works in two modes. The no-argument constructor edits the
 * DAILY.WORK.HOURS control record, reading it in frameOpened and writing it back on OK or on a
 * confirmed save. The data constructor edits a caller-supplied array in memory, and the caller
 * then reads getHoursArray and the return value. old_array holds a snapshot used to restore on
 * cancel and to detect changes when the window closes. Empty hours are shown as 0, and zero hours
 * are stored back as empty.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/***************************************************************************************
 * This class allows the user to maintain the daily hours for the user day.
 ***************************************************************************************/
public class DailyHours extends ContentPane implements ActionListener, ControlParameterEditor {
	public static final String UPDATE_OPTION = "Update";
	public static final String CANCEL_OPTION = "Cancel";

	/**
	 * Attribute 1 holds values 1 to 7, one per weekday in ROW_HEADINGS order.
	 */
	protected EDynArray hours_array;
	/**
	 * The snapshot compared in windowCloseAllowed and copied back on cancel or "No".
	 */
	protected EDynArray old_array;
	/**
	 * True only through the no-argument constructor; it decides whether results are written to the
	 * control record.
	 */
	protected boolean control_maint;
	protected DataGrid data_grid;

	/************************************************************************************
	 * Constructor.
	 ***********************************************************************************/
	public DailyHours() {
		hours_array = null;
		old_array = null;
		control_maint = true;
	}

	/************************************************************************************
	 * Constructor.
	 ***********************************************************************************/
	public DailyHours(EDynArray data) {
		control_maint = false;
		hours_array = data;
		// In this mode the array is taken from the caller and frameOpened does no reading.
		old_array = new EDynArray(data);
	}

	@Override
	public void initValues(String id, String display, EDynArray cmp_rec, boolean viewOnly) {
	}

	/************************************************************************************
	 * This method handles button events.
	 ***********************************************************************************/
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("OK")) {
			// The grid is read back first, so the return value and the record write both reflect
			// the current edits.
			hours_array = buildHoursArray();
			setReturnValue(UPDATE_OPTION);
			if (control_maint) {
				Tools.writeRecord("CONTROL", "DAILY.WORK.HOURS", hours_array);
			}
			closeWindow(false);
		} else if (cmd.equals("Cancel")) {
			// After Cancel, getHoursArray returns the values from before editing.
			hours_array = new EDynArray(old_array);
			closeWindow();
		}
	}

	/*************************************************************************************
	 * This method redisplays the daily hours data.
	 ************************************************************************************/
	protected void display() {
		// Show empty hours as zero.
		for (int j = 1; j <= 7; j++) {
			// Example: a Saturday value of "" is set to "0" in hours_array itself before display.
			if (hours_array.get(1, j).equals(""))
				hours_array.set(1, j, "0");
		}
		data_grid.setData(new EDynArray(Tools.raise(hours_array)));
		data_grid.requestFocus();
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		if (control_maint) {
			// A missing record is treated as an empty array, so the display and the snapshot still
			// work.
			hours_array = Tools.readControlRecord("DAILY.WORK.HOURS");
			if (hours_array == null) {
				hours_array = new EDynArray();
			}
			// The snapshot is taken after the read, so closing without edits finds no change.
			old_array = new EDynArray(hours_array);
			display();
		} else {
			display();
		}
	}

	/************************************************************************************
	 * This method is used to return the daily hours data.
	 ***********************************************************************************/
	public EDynArray getHoursArray() {
		return hours_array;
	}

	protected EDynArray buildHoursArray() {
		EDynArray hours = new EDynArray(Tools.lower(data_grid.getData()));
		for (int j = 1; j <= 7; j++) {
			// The reverse of display's zero-fill: any day whose value converts to 0, such as "0",
			// is stored as "".
			if (Tools.uniInt(hours.get(1, j)) == 0) {
				hours.set(1, j, "");
			}
		}
		// The result is passed through Tools.trim and returned as a new array.
		return new EDynArray(Tools.trim(hours, '\u00fd', 2));
	}

	@Override
	public boolean windowCloseAllowed() {
		// Defaults to Cancel; only the save branch below changes it to Update.
		setReturnValue(CANCEL_OPTION);
		hours_array = buildHoursArray();
		// With no changes, the window closes without a prompt.
		if (old_array.equals(hours_array))
			return true;
		int ans = EclipseOptionPane.showSaveDialog(this);

		// Cancel in the save dialog keeps the window open.
		if (ans == EclipseOptionPane.CANCEL_OPTION) {
			return false;
		}

		else if (ans == EclipseOptionPane.NO_OPTION) {
			// "No" discards the edits by restoring the snapshot.
			hours_array = new EDynArray(old_array);
		}

		else {
			// Any other answer is treated as saving.
			setReturnValue(UPDATE_OPTION);
			if (control_maint) {
				Tools.writeRecord("CONTROL", "DAILY.WORK.HOURS", hours_array);
			}
		}
		return true;
	}

	/**
	 * The order must match attribute positions 1 to 7 of hours_array.
	 */
	protected static final String[] ROW_HEADINGS = { "Sunday", "Monday", "Tuesday", "Wednessday", "Thursday", "Friday",
			"Saturday" };

	@Override
	public void initContent() {
		setTitle("Daily Hours Maintenance");
		EclipseTableColumn[] columns = new EclipseTableColumn[1];
		columns[0] = TableColumnFactory.createNumberColumn("Normal Hours", 2, 2, true, true, false, false, 12);
		data_grid = new DataGrid(columns, ROW_HEADINGS);
		data_grid.setEditable(true);
		data_grid.setEnabled(true);
		data_grid.setHelpID("dailyTable");
		setLayout(new BorderLayout());
		add(data_grid.getScrollContainer(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	protected JPanel createButtonPanel() {
		// Both buttons register this pane as their listener, so clicks reach actionPerformed.
		EButton ok_button = new EButton("", "OK", 'O', this);
		EButton cancel_button = new EButton("", "Cancel", 'C', this);

		JPanel panel = new JPanel(new FlowLayout());
		panel.add(ok_button);
		panel.add(cancel_button);
		return panel;
	}

}
