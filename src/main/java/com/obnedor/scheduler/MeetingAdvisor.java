/*
 * Helps a user find a meeting time that suits a list of users, shown as a Swing content pane. The
 * top panel holds the length, unit, date, zone, work-hours and "Ignore Availability" inputs, and
 * their changes are passed straight to the TimeSlider. Update, Today and window opening call
 * display. display sends user_list and those settings to the V2.MEETING.ADVICE.DATA subroutine,
 * then fills the user table, avail_list and selectable_times and passes the selectable times to
 * the slider. Picking a time, either on the slider or from a chosen interval, builds a
 * SchedulerEvent for every listed user and opens ScheduleDetailMaint as a modal dialog.
 */
package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.SchedulerEvent;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MeetingAdvisor extends ContentPane implements InputChangeListener, TableInputChangeListener {
	/**
	 * Rows line up with user_list positions: column 0 holds the user ID, column 1 the name and
	 * column 2 the formatted available intervals.
	 */
	private EclipseTable table;
	private InputField from_time;
	private InputField to_time;
	private EclipseCheckBox ignore_avail;
	private InputField time_zone;
	private InputField meeting_unit;
	private DateInput date_inp;
	private TimeSlider time_slider;
	/**
	 * Holds a number only; meeting_unit decides whether it counts minutes or hours.
	 */
	private NumberInput meeting_length;

	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Each item label here equals a command string tested in actionPerformed, so renaming an item
	 * means changing the matching branch too.
	 */
	public Component[] getExternalMenus() {
		EMenu menus[] = new EMenu[3];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Select Valid Meeting Time", 'S', 'M', this);
		menus[0].addSeparator();
		menus[0].addItem("Daily Scheduler", 'D', 'D', this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Go To", 'G', 0, this);
		menus[1].addItem("Today", 'T', 0, this);
		menus[2] = new EMenu("Options", 'O');
		menus[2].addItem("Change Conflicting Time Color", 'C', 0, this);
		menus[2].addItem("Change Available Time Color", 'A', 0, this);
		return menus;
	}

	private JPanel createTop() {

		// Position 1 of user_list is always the session user; deleteRow refuses to remove that
		// user, so every search includes whoever opened the pane.
		user_list.set(1, EclipseSession.getUserID());
		String tz = getTimeZone();

		meeting_length = new NumberInput("length_inp", 2, 0, true);
		meeting_length.setValue("60");
		meeting_length.addInputChangeListener(this);

		meeting_unit = new InputField("unit_inp", new DataValidation(",Minutes,Hours"), -1, false);
		meeting_unit.setValue("Minutes");
		meeting_unit.addInputChangeListener(this);

		date_inp = new DateInput("date_inp", new Date());
		date_inp.addInputChangeListener(this);

		time_zone = new InputField("zone_inp", new Validation("S:VERF.TIME.ZONE", ""), -1, false);
		from_time = new InputField("from_inp", new TimeValidation(), -1, false);
		from_time.addInputChangeListener(this);
		// Times are stored as seconds after midnight, with the display text passed alongside:
		// 28800 is 8 × 3600, which is 8:00am.
		from_time.setValue("28800", "8:00am");

		to_time = new InputField("to_inp", new TimeValidation(), -1, false);
		to_time.addInputChangeListener(this);
		// 61200 is 17 × 3600, which is 5:00pm.
		to_time.setValue("61200", "5:00pm");

		// getTimeZone returns an empty string if its subroutine call fails, so the zone field may
		// start blank.
		time_zone.setValue(tz);
		// Starts checked; display reads this flag to choose between listing each user's intervals
		// and clearing the table when a user has none.
		ignore_avail = new EclipseCheckBox("ignore_inp", "Ignore Availability", true);
		ignore_avail.setHorizontalAlignment(SwingConstants.RIGHT);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridy = 0;
		p.add(new JLabel("Meeting Length"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(meeting_length, gc);
		gc.gridx++;
		gc.weightx = 0.0;

		p.add(new JLabel("Meeting Unit"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(meeting_unit, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		p.add(new JLabel("Date"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(date_inp, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		p.add(new JLabel("Time Zone"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(time_zone, gc);

		p.setBorder(BorderFactory.createTitledBorder(""));

		JPanel p1 = new JPanel(new GridBagLayout());
		gc = Tools.createConstraints();
		gc.gridy = 0;
		p1.add(new JLabel("From"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p1.add(from_time, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		p1.add(new JLabel("To"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p1.add(to_time, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		p1.add(ignore_avail, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		p1.add(new EButton("update_btn", "Update", 'P', this), gc);
		JPanel pp = new JPanel(new BorderLayout());
		pp.setBorder(BorderFactory.createTitledBorder("Search For Times"));
		pp.add(p1, BorderLayout.NORTH);
		JPanel total_pane = new JPanel(new BorderLayout());
		total_pane.add(p, BorderLayout.NORTH);
		total_pane.add(pp, BorderLayout.CENTER);
		return total_pane;
	}

	public void createTable() {
		EclipseTableColumn cols[] = new EclipseTableColumn[3];
		// Only the user ID column is editable; inputValueChanged(TableInputChangeEvent) keeps
		// user_list in step with it.
		cols[0] = TableColumnFactory.createInputTableColumn("User ID", new Validation("S:VERF.USER.ID", "MCU"), -1, true, false, true, 10);

		cols[1] = TableColumnFactory.createReadOnlyColumn("User Name", false, 20);
		cols[2] = TableColumnFactory.createReadOnlyColumn("User Available Times", true, 35);

		// Overrides deleteRow so the session user cannot be removed, and so a removed user is also
		// taken out of user_list and left out of the next search.
		table = new EclipseTable(cols) {
			public void deleteRow(int row) {
				if (getIDValueAt(row, 0).equals(EclipseSession.getUserID())) {
					EclipseOptionPane.showErrorMessage("createTable", MeetingAdvisor.this, "You can not remove yourself from the list");
					return;
				}
				int pos = Tools.locate(getIDValueAt(row, 0), user_list, 0);
				// A positive position from Tools.locate is treated as a match, the same test used
				// for duplicates when an ID is typed.
				if (pos > 0) {
					user_list.remove(pos);

				}
				super.deleteRow(row);
			}
		};
		table.setGraphEnabled(false);
		table.addTableInputChangeListener(this);
		// The popup item sends the "Daily Scheduler" command, which actionPerformed handles for
		// the selected row.
		table.addPopupItem("Daily Scheduler", this, false, true);
		table.setHelpID("meetingTable");

	}

	public void initContent() {
		JPanel p = new JPanel();
		createTable();
		p.setLayout(new BorderLayout());
		p.add(createTop(), BorderLayout.NORTH);
		p.add(table.getScrollContainer(), BorderLayout.CENTER);

		// The slider is built after createTop has registered this pane as a listener, and every
		// later input change is forwarded to it.
		time_slider = new TimeSlider(this);
		JPanel time_panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		time_panel.add(time_slider, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		// Enabled and disabled by the DISABLED, UNSELECTABLE and SELECTABLE commands handled in
		// actionPerformed.
		select_time_button = new EButton("", "Select Time", 'S', this);

		time_panel.add(select_time_button, gc);
		time_panel.setBorder(BorderFactory.createLineBorder(Color.black));
		p.add(time_panel, BorderLayout.SOUTH);

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", new JLabel(), 0.8);
		bar.add("", table.getLineInfoComponent(), 0.2);

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
		setTitle("Meeting Advice");
	}

	/**
	 * Length and unit changes both resend the length in minutes. The field that changed supplies
	 * its new ID from the event, and the other field supplies its stored ID. For example, 2 with a
	 * unit other than Minutes becomes 120.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(meeting_length)) {
			double d = 0.0;

			if (!meeting_unit.getID().equals("Minutes")) {
				d = Tools.uniDouble(e.getNewID()) * 60;
			} else {
				d = Tools.uniDouble(e.getNewID());
			}
			time_slider.setMeetingLength((int) d);

		} else if (e.getSource().equals(meeting_unit)) {
			double d = 0.0;
			if (!e.getNewID().equals("Minutes")) {
				d = Tools.uniDouble(meeting_length.getID()) * 60;
			} else {
				d = Tools.uniDouble(meeting_length.getID());
			}
			time_slider.setMeetingLength((int) d);

		} else if (e.getSource().equals(from_time)) {
			// From and To IDs are seconds after midnight and go to the slider unchanged.
			time_slider.setStartTime(Tools.uniInt(e.getNewID()));
		} else if (e.getSource().equals(to_time)) {
			time_slider.setEndTime(Tools.uniInt(e.getNewID()));
		} else if (e.getSource().equals(date_inp)) {
			// Dates are compared as integers, so any day number below today's is rejected and the
			// field reverts to its old ID. An empty date is let through.
			int today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
			if (Tools.uniInt(e.getNewID()) < today && ! e.getNewID().equals( "")) {
				EclipseOptionPane.showErrorMessage("inputValueChanged", this, "You can not schedule events on date that is before today");
				date_inp.setID(e.getOldID());
				return;

			}
		}
	}

	/**
	 * Sends menu, button and slider commands to their handlers by the command string.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Update")) {
			display();

		} else if (e.getActionCommand().equals("Select Valid Meeting Time")) {
			doSelectTime();
		} else if (e.getActionCommand().equals("Go To")) {
			date_inp.requestFocus();
		} else if (e.getActionCommand().equals("Today")) {
			date_inp.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
			display();
		} else if (e.getActionCommand().equals("DISABLED") || e.getActionCommand().equals("UNSELECTABLE")) {
			select_time_button.setEnabled(false);
		} else if (e.getActionCommand().equals("SELECTABLE")) {
			select_time_button.setEnabled(true);
		} else if (e.getActionCommand().equals("Select Time")) {

			// When the slider's position conflicts, the user sees the range and may still go on.
			// The end is time + minutes × 60, so 32400 (9:00am) with 60 minutes shows 36000
			// (10:00am). Only option 0, Continue, proceeds.
			boolean doit = true;
			int time = time_slider.getCurrentTime();
			if (!time_slider.isSelectable()) {
				int op = EclipseOptionPane.showOptionDialog("actionPerformed", this, "Conflict exists for the selected time ( " + ToolsDateTime.convertEclipseTime(time) + " - " + ToolsDateTime.convertEclipseTime(time + (( calcMeetingMinutes()) * 60)) + " )",
						"Select Meeting Time", EclipseOptionPane.WARNING_MESSAGE, new String[]{"Continue", "Cancel"}, new char[]{'N', 'C'}, 0);
				if (op != 0) {
					doit = false;
				}

			}

			if (doit) {
				doSelectTime(time);
			}
		} else if (e.getActionCommand().equals("Exit")) {
			closeWindow();

		} else if (e.getActionCommand().equals("Change Available Time Color")) {
			// showDialog returns null on cancel, and the null check keeps the current colour.
			Color color = JColorChooser.showDialog(this,"Choose Available Time Color",time_slider.getAvailableColor());
			if(color!=null){time_slider.setAvailableColor(color);}
		} else if (e.getActionCommand().equals("Change Conflicting Time Color")) {
			Color color = JColorChooser.showDialog(this,"Choose Conflicting Time Color",time_slider.getConflictColor());
			if(color!=null){time_slider.setConflictColor(color);}
		} else if (e.getActionCommand().equals("Daily Scheduler")) {

			// With no selected row, the File menu's Daily Scheduler item does nothing.
			int row = table.getSelectedRow();
			if (row < 0) {
				return;
			}
			String user_id = table.getIDValueAt(row, 0);
			// Opens the daily scheduler for the selected user on the date in the date field.
			Scheduler sched = new Scheduler(user_id, date_inp.getID(), true);
			EclipseWindowController.createWindow(this, sched);

		}
	}

	/**
	 * Handles edits in the user table. A new ID in column 0 that already exists in user_list is
	 * rejected and the cell is put back without firing another change. Otherwise the old ID's slot
	 * in user_list takes the new value.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		int col = e.getColumn();
		int row = e.getRow();
		if (col == 0 && !e.getNewID().equals(""))

		{
			int pos = Tools.locate(e.getNewID(), user_list, 0);
			if (pos > 0) {

				EclipseOptionPane.showErrorMessage("inputValueChanged", this, "User : " + e.getNewID() + " Already Exists!");
				table.setValueAtAbsolute(e.getOldID(), row, col, false);
				return;
			}
		}
		int pos = Tools.locate(e.getOldID(), user_list, 0);
		user_list.set(pos, (e.getNewID()));
		// Clears the selectable times and passes the empty set to the slider, so times found for
		// the old user list can't be picked until Update runs again.
		selectable_times.setValue("");
		time_slider.setAvailTimes(selectable_times);

	}

	/**
	 * Argument slots 0–4, 7, 10 and 11 are inputs. After the call, slot 1 holds the date actually
	 * searched, slot 5 the per-user intervals, slot 6 the user names and slot 8 the selectable
	 * times.
	 */
	public void display() {
		String date = null;
		boolean doNotDisplay = false;
		// The length is sent in minutes: 1.5 with a unit other than Minutes becomes 90.
		double length = Tools.uniDouble(meeting_length.getID());
		if (!meeting_unit.getID().equals("Minutes")) {
			length *= 60;
		}

		EclipseSubroutine sub = new EclipseSubroutine("V2.MEETING.ADVICE.DATA", 13);
		String ignore = ignore_avail.getValue();
		sub.setArg(0, user_list);// List of users (Dynamic Array) 
		sub.setArg(1, date_inp.getID());// Start date 
		sub.setArg(2, time_zone.getID());// current time zone 
		sub.setArg(3, from_time.getID());// Work day start time 
		sub.setArg(4, to_time.getID());// Work day end time 
		sub.setArg(7, length);// Length of the meeting
		sub.setArg(10, time_zone.getID());// Display time zone
		sub.setArg(11, ignore);// Ignore Availability

		try {
			sub.call();
			EDynArray user_names = new EDynArray(sub.getArg(6)); // List of user names to display 
			avail_list.setValue(sub.getArg(5));
			selectable_times.setValue(sub.getArg(8));
			date = sub.getArg(1); // Date on which the list was searched
			// When the flag is checked, the subroutine may return another date. The user is told,
			// and the date field moves to that date, so later selections use it.
			if (!date.equals(date_inp.getID()) && Tools.uniBoolean(ignore_avail.getValue())) {
				EclipseOptionPane.showMessageDialog("display", this, "System could not find an available time for all displayed users on " + ToolsDateTime.convertEclipseDate(date_inp.getID())
						+ "þAvailable times were found on " + ToolsDateTime.convertEclipseDate(date) + " instead !");
				date_inp.setID(date);
			}
			EDynArray disp_data = new EDynArray();
			// Rows are counted from the returned names, and user_list supplies the ID at the same
			// position.
			int ct = user_names.dcount();
			for (int i = 1; i <= ct; i++) {
				disp_data.set(i, 1, user_list.get(i));
				disp_data.set(i, 2, user_names.get(i));
				if (Tools.uniBoolean(ignore_avail.getValue())) {
					int avail_ct = avail_list.get(i).dcount(1);
					String s = "";
					for (int j = 1; j <= avail_ct; j++) {
						// Only the text before the first "." is used, and it is parsed as a whole
						// number of seconds before formatting.
						int st_time = new Integer(Tools.field(avail_list.get(i, j, 1), ".", 1)).intValue();
						int ed_time = new Integer(Tools.field(avail_list.get(i, j, 2), ".", 1)).intValue();
						// Each interval is padded to 10 characters on each side of the dash, so
						// the times line up in column 2.
						s += Tools.padLeft(ToolsDateTime.convertEclipseTime(st_time), ' ', 10) + "-" + Tools.padRight(ToolsDateTime.convertEclipseTime(ed_time), ' ', 10);
						if (j != avail_ct) {
							s += "û";
						}
					}
					disp_data.set(i, 3, s);
				} else {
					// When the flag is unchecked, a user with no intervals (the count for user i)
					// clears the table and stops setData, but the loop goes on.
					int numberOfUsers = avail_list.get(i).dcount(1);
					if (numberOfUsers == 0) {
						table.clearTable();
						doNotDisplay = true;
					}
				}
			}
			if (!doNotDisplay) {
				table.setData(disp_data);
			}
			// The slider gets the new selectable times even when the table was cleared.
			time_slider.setAvailTimes(selectable_times);

		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine V2.MEETING.ADVICE.DATA.", ex, null);
		}
	}

	/**
	 * Runs a first search with the default inputs as soon as the window opens.
	 */
	public void frameOpened(EclipseFrameEvent e)

	{
		display();

	}

	/**
	 * Asks V2.USER.TZ for the session user's zone, and returns an empty string on any failure.
	 */
	private String getTimeZone() {
		String time_zone = "";
		EclipseSubroutine sub = new EclipseSubroutine("V2.USER.TZ", 3);
		sub.setArg(0, EclipseSession.getUserID());
		try {
			sub.call();
			time_zone = sub.getArg(1);

		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine V2.USER.TZ.", ex);
		}
		return time_zone;
	}

	private void doSelectTime(int time) {

		// Wraps at 86400 seconds. For example, 84600 (11:30pm) plus 60 minutes gives 88200 % 86400
		// = 1800, which is below the start, so the end date becomes the next day number.
		int end_time = (time + (( calcMeetingMinutes()) * 60)) % 86400;
		String st_dt = date_inp.getID();
		String end_dt = null;
		if (end_time < time) {
			end_dt = Integer.toString(Tools.uniInt(st_dt) + 1);
		} else {
			end_dt = st_dt;
		}

		SchedulerEvent rec = new SchedulerEvent();
		rec.setField(SchedulerEvent.START_DATE, st_dt);
		rec.setField(SchedulerEvent.START_TIME, Integer.toString(time));
		rec.setField(SchedulerEvent.END_DATE, end_dt);
		rec.setField(SchedulerEvent.END_TIME, Integer.toString(end_time));
		// Every user in user_list is added to the event, including any who conflict.
		int ct = user_list.dcount();
		for (int i = 1; i <= ct; i++) {
			rec.addUser(user_list.get(i).toString());
		}
		ScheduleDetailMaint detail = new ScheduleDetailMaint("NEW", time_zone.getID(), date_inp.getID(), rec, false);
		EclipseWindowController.showDialog(this, detail, true);

	}

	/**
	 * Needs a prior Update, because the interval menu is built from selectable_times, which
	 * display fills and user edits clear.
	 */
	private void doSelectTime() {
		if (selectable_times.toString().equals("")) {
			EclipseOptionPane.showErrorMessage("doSelectTime", this, "Please search for user available times first!þ(This is done by clicking on Update button)");
			return;
		}
		int ct = selectable_times.dcount(1);
		EDynArray disp = new EDynArray();
		for (int i = 1; i <= ct; i++) {
			// Value 1 of selectable_times holds each interval, with its start in subvalue 1 and
			// its end in subvalue 2, and both are shown as formatted times.
			disp.set(1, i, 1, ToolsDateTime.convertEclipseTime(selectable_times.get(1, i, 1)) + "          ");

			disp.set(1, i, 2, ToolsDateTime.convertEclipseTime(selectable_times.get(1, i, 2)) + "         ");
		}
		MenuTableDialog d = new MenuTableDialog(this, "Select A Meeting Time Interval", new EDynArray("From\u00fdTo\u00fe12\u00fd12\u00feCenter\u00fdCenter"), disp, selectable_times);
		d.showDialog();
		EDynArray interval_selected = new EDynArray(d.getSelectedID());
		if (interval_selected.toString().equals("")) {
			return;
		}
		// The selected ID holds the raw start and end seconds of the chosen interval.
		int start = Tools.uniInt(interval_selected.get(1, 1, 1));
		int end = Tools.uniInt(interval_selected.get(1, 1, 2));
		InputField field = new InputField("", new TimeValidation(), -1, true);
		field.setPreferredWidth(8);
		field.setValue(start + "", ToolsDateTime.convertEclipseTime(start));
		EDynArray u = new EDynArray();
		// Keeps prompting until a time is accepted. Each rejected or declined time resets u to
		// empty, and a blank entry leaves the method with nothing scheduled.
		while (u.toString().equals("") ) {
			u = EclipseOptionPane.showInputDialog("doSelectTime2", this, "Enter the start meeting time between " + ToolsDateTime.convertEclipseTime(start) + " - " + ToolsDateTime.convertEclipseTime(end), field,
					"Enter Meeting Time");
			if (u.get(1, 1, 1).equals("")) {
				return;
			}
			int sel_time = Tools.uniInt(u.get(1, 1, 1));
			boolean doit = true;
			// The start must fall in the range [start, end), so a time equal to the interval end
			// is refused.
			if (sel_time < start || sel_time >= end) {
				EclipseOptionPane.showErrorMessage("doSelectTime3", this, "You must select a time between " + ToolsDateTime.convertEclipseTime(start) + " - " + ToolsDateTime.convertEclipseTime(end));
				doit = false;
				u.setValue("");

			} else if (sel_time + (( calcMeetingMinutes()) * 60) > end) {
				int op = EclipseOptionPane.showConfirmDialog("doSelectTime4", this, "If you schedule the event at " + ToolsDateTime.convertEclipseTime(sel_time) + " the meeting length ("
						+  calcMeetingMinutes() + " minutes) will go out of þ" + ToolsDateTime.convertEclipseTime(start) + " - " + ToolsDateTime.convertEclipseTime(end) + " interval" + "þDo you want to continue ?",
						getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
				if (op == EclipseOptionPane.YES_OPTION) {
					doit = true;
				} else {
					u.setValue("");
					doit = false;
				}
			}
			if (doit) {
				doSelectTime(sel_time);
			}
		}

	}

	/**
	 * Only the exact unit "Hours" multiplies by 60, and any fraction of a minute is truncated: 1.5
	 * Hours gives 90, and 2.5 Minutes gives 2.
	 */
	private int calcMeetingMinutes() {
		double d = Tools.uniDouble(meeting_length.getID());
		if (meeting_unit.getID().equals("Hours")) {
			d *= 60;
		}
		return ( (int) d);
	}



	/**
	 * Positions start at 1 and match table rows, the names returned by display and avail_list
	 * entries.
	 */
	private EDynArray user_list = new EDynArray();
	/**
	 * One value per user, where each multivalue is an interval holding start and end seconds in
	 * subvalues 1 and 2.
	 */
	private EDynArray avail_list = new EDynArray();
	/**
	 * Empty until display succeeds; doSelectTime() treats empty as "no search yet".
	 */
	private EDynArray selectable_times = new EDynArray();
	
	private EButton select_time_button;
	private static final Logger LOGGER = Logger.getLogger(MeetingAdvisor.class);

}
