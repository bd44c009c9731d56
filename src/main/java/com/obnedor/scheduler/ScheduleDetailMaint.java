/*
 * Edits one scheduler event in a tabbed pane. loadData fetches the record through a host
 * subroutine, and redisplay copies it into the General, Personal Data, Repeating and Attending
 * Users inputs. Input, button, menu and table callbacks write edits straight back into sched_rec,
 * raise the changed flag and refresh the status-bar icons. saveCurrentRecord and doUpdate send the
 * old and new record, both time zones and the user's repeat and conflict answers to a host update
 * subroutine. Editing rights come from getSchedAuth, which setAuth, the table verifiers and
 * checkScheduledDelivery apply in turn.
 */
package com.obnedor.scheduler;

import com.obnedor.Authorization;
import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.calltracking.CallTrackingSelect;
import com.obnedor.files.SchedulerEvent;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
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
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the listener for every input, button, menu item, the attendee table, the
 * repeating tab and the message dispatcher, so each kind of change arrives in one of the callback
 * methods below.
 */
public class ScheduleDetailMaint extends ContentPane implements InputChangeListener, ChangeListener,
		TableInputChangeListener, EditabilityVerifier, DeleteabilityVerifier, TableRowListener, MessageListener {

	/**
	 * Tab titles double as keys: setInitialViewMode selects tabs by heading and showUserSchedule
	 * compares the selected title, so renaming a tab in createTabs means changing those strings
	 * too.
	 */
	private EclipseTabbedPane tabs;

	private InputField owner_input, timezone_input;
	private DateInput date_input;
	private InputField start_input, end_input;
	private InputField type_input;
	private EclipseCheckBox alarm_enabled;
	private NumberInput alarm_duration;
	private InputField alarm_inc;
	private InputField attendance_input;
	private TextAreaInput description, public_notes, private_notes;

	/**
	 * Attendee grid in which column 0 holds the user ID, column 1 the attendance code (Y, N or ?)
	 * and column 2 the notes check box; sched_rec is kept in step with it by the table callbacks.
	 */
	private EclipseTable table;

	private EclipseRadioButton public_button, private_button;
	private EclipseRadioButton busy_button, available_button;
	private EclipseRadioButton daily_button, calendar_button;
	private EclipseCheckBox completed_box;
	private DateInput completed_date;
	private InputField completed_time;

	private JLabel evt_id_label;
	private JLabel new_item_label;

	/**
	 * passer_id comes from the constructor or the prompt in frameOpened, and "NEW" in any case
	 * starts a new event; passer_tz is applied before loading; view_date, when not null, is sent
	 * to the update in place of the date input.
	 */
	private String passer_id, passer_tz, view_date;
	/**
	 * The working record that all edits change. It is null until loadData runs unless a record was
	 * passed in, and it is reset to null on an init error and before New Event reloads.
	 */
	private SchedulerEvent sched_rec;
	private RepeatingTab repeating_tab;

	private JLabel repeat_icon, alarm_icon, note_icon, attend_icon;
	private Icon att_yes, att_no, att_unknown;
	/**
	 * One cached instance serves both the attendance input and the table's attendance column, so
	 * both offer the same Y/N/? choices.
	 */
	private Validation att_validation;

	/**
	 * changed marks unsaved edits and drives getReturnValue and saveCurrentRecord; rec_on_host
	 * decides whether Delete must call the host; force_close lets the window close without a save
	 * prompt.
	 */
	private boolean changed, rec_on_host, force_close;
	/**
	 * Time zone in force when the record was loaded. doUpdate passes it next to the current zone
	 * so the host can tell what zone the old record's times were in.
	 */
	private String oldrec_tz;
	/**
	 * One of the *_VIEW constants. setInitialViewMode resets it to DEFAULT_VIEW once applied, so a
	 * later reload does not jump tabs again.
	 */
	private int initial_view;
	private EMenu[] menus;
	private EclipseCheckBox planner_checkbox;
	private EclipseCheckBox notification_checkbox;

	/**
	 * Initial view mode
	 * @see #setInitialViewMode()
	 */
	public static final int DEFAULT_VIEW = -1;

	/**
	 * Initial view mode focusing the alarm
	 */
	public static final int ALARM_VIEW = 0;

	/**
	 * Initial view mode showing the repeating tab
	 */
	public static final int REPEAT_VIEW = 1;

	/**
	 * Initial view mode focusing the notes
	 */
	public static final int NOTE_VIEW = 2;

	/*
	 * Logging Constants
	 */
	private static final String CLASS_NAME = ScheduleDetailMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	public ScheduleDetailMaint() {
		// With no event ID, frameOpened will prompt for one before anything is loaded.
		this(null, null, null, null, DEFAULT_VIEW, false);
	}

	public ScheduleDetailMaint(String event_id, boolean view_only) {
		this(event_id, null, null, null, view_only);
	}

	public ScheduleDetailMaint(String event_id, String view_timezone, String view_date, SchedulerEvent schedule_record,
			boolean view_only) {
		this(event_id, view_timezone, view_date, schedule_record, DEFAULT_VIEW, view_only);
	}

	public ScheduleDetailMaint(String event_id, String view_timezone, String view_date, SchedulerEvent schedule_record,
			int initial_view, boolean view_only) {
		super("Schedule Detail Maintenance");
		passer_id = event_id;
		passer_tz = view_timezone;
		this.view_date = view_date;
		sched_rec = schedule_record;
		changed = false;
		this.initial_view = initial_view;
		// Nothing is loaded here; loading waits for frameOpened, after initContent has built the
		// inputs.
		setViewOnly(view_only);
	}

	@Override
	public ContentPane getMessageReceiverContentPane() {
		return null;
	}

	@Override
	public String getReturnValue() {
		// Reports "1" to the caller whenever anything was changed, including a delete, which sets
		// changed before updating.
		return (changed ? "1" : "");
	}

	@Override
	public void initContent() {

		description = new TextAreaInput("Description", 3, 64);
		description.addInputChangeListener(this);
		addViewOnlyComponent(description);
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder("Description"));
		p.add(description);

		JPanel main = new JPanel(new BorderLayout());
		main.add(p, BorderLayout.CENTER);
		main.add(createTabs(), BorderLayout.SOUTH);

		setLayout(new BorderLayout(0, 3));
		add(main, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		// listen for saved trackers
		MessageDispatcher.addMessageListener("TRACKER_SAVED", this);
	}

	/**
	 * Clears inputs, keeping the time zone
	 */
	public void clearAllField() {
		// The zone is read before the clear and restored after it, because loadData, redisplay and
		// changeTimezone all need the zone to survive a refill.
		String sv_tz = timezone_input.getID();
		super.clearAllFields();
		timezone_input.setID(sv_tz);
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Sets up File and View menus.
	 */
	@Override
	public Component[] getExternalMenus() {
		// The menus are built once and reused on later calls. Their item labels are the action
		// commands that actionPerformed matches.
		if (menus == null) {
			menus = new EMenu[2];
			menus[0] = new EMenu("File", 'F', this, this);
			menus[0].addItem("New Event", 'N', KeyEvent.VK_N, this);
			menus[0].addItem("New Tracker", 'K', KeyEvent.VK_K, this);
			menus[0].addSeparator();
			menus[0].addItem("Complete Notes", 'O', KeyEvent.VK_O, this);
			menus[0].addSeparator();
			menus[0].addItem("Delete", 'D', 0, true, false);
			menus[0].addSeparator();
			menus[0].addExitItem();
			menus[1] = new EMenu("View", 'V', this, this);
			menus[1].addItem("Edit Cross-References", 'C', KeyEvent.VK_C, false, false);
			menus[1].addItem("View Cross-References", 'W', KeyEvent.VK_W, false, false);
			menus[1].addItem("View User Schedule", 'S', 0, false, false);
			menus[1].addItem("View User Notes", 'T', KeyEvent.VK_T, false, false);
		}
		return menus;
	}

	/**
	 * Each create*Tab call also creates the input fields the tab holds, so createTabs must run
	 * before setAuth, redisplay or any callback touches those fields.
	 */
	private Container createTabs() {
		tabs = new EclipseTabbedPane();
		tabs.addTab("General", createGeneralTab(), 'G');
		tabs.addTab("Personal Data", createUserTab(), 'P');
		tabs.addTab("Repeating", createRepeatingTab(), 'R');
		tabs.addTab("Attending Users", createAttendingTab(), 'A');
		return tabs;
	}

	/**
	 * Creates the General tab
	 */
	private Container createGeneralTab() {

		// Owner IDs are checked against the host user file through the "S:VERF.USER.ID"
		// validation; the same validation is used for the attendee user column.
		owner_input = new InputField("Owner", new Validation("S:VERF.USER.ID", "MCU"), -1,
				false);
		owner_input.setPreferredWidth(8);
		owner_input.addInputChangeListener(this);
		addViewOnlyComponent(owner_input);

		timezone_input = new InputField("Time Zone", new Validation("S:VERF.TIME.ZONE", ""),
				-1, true);
		timezone_input.setPreferredWidth(3);
		timezone_input.addInputChangeListener(this);
		addViewOnlyComponent(timezone_input);

		date_input = new DateInput("Date");
		date_input.addInputChangeListener(this);
		addViewOnlyComponent(date_input);

		start_input = new InputField("Start Time", new TimeValidation(false), -1, true);
		start_input.addInputChangeListener(this);
		addViewOnlyComponent(start_input);

		end_input = new InputField("End Time", new TimeValidation(false), -1, true);
		end_input.addInputChangeListener(this);
		addViewOnlyComponent(end_input);

		type_input = new InputField("Type", new ControlValidation("VALID.SCHED.TYPE"), -1,
				true);
		type_input.addInputChangeListener(this);
		addViewOnlyComponent(type_input);

		completed_box = new EclipseCheckBox("Completed", "Completed");
		completed_box.setHorizontalAlignment(SwingConstants.CENTER);
		completed_box.addActionListener(this);
		addViewOnlyComponent(completed_box);

		completed_date = new DateInput("Completed Date");
		// Completed date and time reject blanks; they are enabled only while the Completed box is
		// ticked (see redisplay and the "Completed" action).
		completed_date.setNullsAllowed(false);
		completed_date.addInputChangeListener(this);
		completed_date.setPreferredWidth(8);
		addViewOnlyComponent(completed_date);

		completed_time = new InputField("Completed Time", new TimeValidation(false), -1,
				true);
		completed_time.setNullsAllowed(false);
		completed_time.addInputChangeListener(this);
		completed_time.setPreferredWidth(8);
		addViewOnlyComponent(completed_time);

		// Each pair of radio buttons shares a ButtonGroup, so exactly one of each pair is selected
		// after redisplay, and updateFlags can read one side to decide the bit.
		ButtonGroup grp = new ButtonGroup();
		busy_button = new EclipseRadioButton("Busy", "Busy");
		// Every "flag-" action command is sent to updateFlags, which rebuilds the whole flag value
		// from the buttons rather than toggling one bit.
		busy_button.setActionCommand("flag-busy");
		busy_button.addActionListener(this);
		addViewOnlyComponent(busy_button);
		grp.add(busy_button);
		available_button = new EclipseRadioButton("Available", "Available");
		available_button.setActionCommand("flag-avail");
		available_button.addActionListener(this);
		addViewOnlyComponent(available_button);
		grp.add(available_button);

		grp = new ButtonGroup();
		daily_button = new EclipseRadioButton("Daily", "Daily Only");
		daily_button.setActionCommand("flag-daily");
		daily_button.addActionListener(this);
		addViewOnlyComponent(daily_button);
		grp.add(daily_button);
		calendar_button = new EclipseRadioButton("Daily and Calendars", "Daily and Calendars");
		calendar_button.setActionCommand("flag-calendar");
		calendar_button.addActionListener(this);
		addViewOnlyComponent(calendar_button);
		grp.add(calendar_button);

		grp = new ButtonGroup();
		public_button = new EclipseRadioButton("Public", "Public");
		// The text after "access-" is stored verbatim as the ACCESS field, so these commands must
		// end in the exact stored values "Public" and "Private".
		public_button.setActionCommand("access-Public");
		public_button.addActionListener(this);
		addViewOnlyComponent(public_button);
		grp.add(public_button);
		private_button = new EclipseRadioButton("Private", "Private");
		private_button.setActionCommand("access-Private");
		private_button.addActionListener(this);
		addViewOnlyComponent(private_button);
		grp.add(private_button);

		planner_checkbox = new EclipseCheckBox("Daily Desc", "Use as a Daily Planner Description");

		notification_checkbox = new EclipseCheckBox("notification_checkbox", "Enable Attendance Notification Messages");

		// callbacks
		planner_checkbox.addActionListener(this);
		notification_checkbox.addActionListener(this);
		// actioncommands
		planner_checkbox.setActionCommand("flag-planner");
		// "notification" is handled in actionPerformed by writing "1" or an empty value into
		// NOTIFY_OWNER.
		notification_checkbox.setActionCommand("notification");

		JPanel checkboxes = new JPanel();
		checkboxes.add(planner_checkbox);
		checkboxes.add(notification_checkbox);

		JPanel result = new JPanel(new BorderLayout(5, 0));
		result.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
		InputPanel ip = new InputPanel();
		ip.add("Date", 'D', date_input);
		ip.add("Start Time", start_input);
		ip.add("End Time", end_input);
		ip.add("Type", type_input);
		ip.add("Owner", owner_input);
		ip.add("Time Zone", timezone_input);
		InputPanel ip2 = new InputPanel();
		ip2.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		ip2.add("on", completed_date);
		ip2.add("at", completed_time);
		// The completed date and time sit inside a border headed by the Completed check box.
		ip.add(new ComponentBorderPanel(completed_box, ip2));
		result.add(ip, BorderLayout.CENTER);
		JPanel p = new JPanel(new GridLayout(3, 1));
		p.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		JPanel p2 = new JPanel(new GridLayout(2, 1));
		p2.setBorder(BorderFactory.createTitledBorder("Access"));
		p2.add(public_button);
		p2.add(private_button);
		p.add(p2);
		p2 = new JPanel(new GridLayout(2, 1));
		p2.setBorder(BorderFactory.createTitledBorder("Treat Event As"));
		p2.add(busy_button);
		p2.add(available_button);
		p.add(p2);
		p2 = new JPanel(new GridLayout(2, 1));
		p2.setBorder(BorderFactory.createTitledBorder("Where Displayed"));
		p2.add(daily_button);
		p2.add(calendar_button);
		p.add(p2);
		result.add(p, BorderLayout.EAST);
		result.add(checkboxes, BorderLayout.SOUTH);
		return result;
	}

	private Container createUserTab() {

		alarm_enabled = new EclipseCheckBox("Alarm", "Alarm");
		alarm_enabled.setHorizontalAlignment(SwingConstants.RIGHT);
		alarm_enabled.addActionListener(this);
		addViewOnlyComponent(alarm_enabled);

		alarm_duration = new NumberInput("Alarm Duration");
		alarm_duration.setNegativesAllowed(false);
		alarm_duration.addInputChangeListener(this);
		alarm_duration.setPreferredWidth(5);
		addViewOnlyComponent(alarm_duration);

		// Increment IDs M, H and D come from createIncValidation; redisplay maps stored increments
		// back by their first letter.
		alarm_inc = new InputField("Alarm Inc", createIncValidation(), -1, false);
		alarm_inc.addInputChangeListener(this);
		alarm_inc.setPreferredWidth(6);
		addViewOnlyComponent(alarm_inc);

		// Holds the current user's own attendance; updateCurUserAttendance keeps it and that
		// user's table row in step.
		attendance_input = new InputField("Attendance", getAttendanceValidation(), -1,
				false);
		attendance_input.setPreferredWidth(6);
		attendance_input.addInputChangeListener(this);
		addViewOnlyComponent(attendance_input);

		public_notes = new TextAreaInput("Public Notes", 3, 49);
		public_notes.addInputChangeListener(this);
		addViewOnlyComponent(public_notes);

		private_notes = new TextAreaInput("Private Notes", 3, 49);
		private_notes.addInputChangeListener(this);
		addViewOnlyComponent(private_notes);

		JPanel result = new JPanel(new BorderLayout());
		RowPanel rp = new RowPanel();
		rp.setBorder(BorderFactory.createEmptyBorder(5, 6, 0, 6));
		rp.add("Attendance", 't', attendance_input, .33);
		rp.add(alarm_enabled, 0.);
		rp.setComponentGroupGap(5);
		rp.add(alarm_duration, .33);
		rp.add(alarm_inc, .34);
		result.add(rp, BorderLayout.NORTH);

		// Notes fill the main body of the tab.
		JPanel notes = new JPanel(new GridLayout(2, 1));
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder("Public Notes"));
		p.add(public_notes);
		notes.add(p);
		p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder("Private Notes"));
		p.add(private_notes);
		notes.add(p);
		result.add(notes, BorderLayout.CENTER);

		return result;
	}

	/**
	 * Returns a new Validation set in the alarm increment dropdown.
	 */
	private Validation createIncValidation() {
		// Returns a fresh instance on every call, unlike getAttendanceValidation. IDs sit at value
		// 1, positions 1 to 3, with matching display texts at the same positions.
		EDynArray ids = new EDynArray();
		EDynArray disp = new EDynArray();
		ids.set(1, 1, "M");
		disp.set(1, 1, "Minutes");
		ids.set(1, 2, "H");
		disp.set(1, 2, "Hours");
		ids.set(1, 3, "D");
		disp.set(1, 3, "Days");
		return new DataValidation(ids, disp);
	}

	/**
	 * Returns the attendance validation; creating it if needed.
	 */
	private Validation getAttendanceValidation() {
		// Built on first use only, so the attendance field and the table column share the same
		// Y/N/? lists.
		if (att_validation == null) {
			EDynArray ids = new EDynArray();
			EDynArray disp = new EDynArray();
			ids.set(1, 1, "Y");
			disp.set(1, 1, "Yes");
			ids.set(1, 2, "N");
			disp.set(1, 2, "No");
			ids.set(1, 3, "?");
			disp.set(1, 3, "Unknown");
			att_validation = new DataValidation(ids, disp);
		}
		return att_validation;
	}

	private Container createRepeatingTab() {
		// The repeating tab reports edits through stateChanged, which refreshes the repeat icon
		// and marks the record changed.
		repeating_tab = new RepeatingTab();
		repeating_tab.addChangeListener(this);
		return repeating_tab;
	}

	private Container createAttendingTab() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		// The three columns map to tbl_data values 1 to 3 built in redisplay; row data value 1,
		// position 1 is what tableRowChanged reads as the deleted user.
		cols[0] = TableColumnFactory.createInputTableColumn("User", new Validation("S:VERF.USER.ID", "MCU"),
				-1, true, false, true, 10);
		cols[1] = TableColumnFactory.createInputTableColumn("Attending", getAttendanceValidation(),
				-1, false, false, true, 8);
		cols[2] = TableColumnFactory.createCheckBoxColumn("Notes", false, 5);
		table = new EclipseTable(cols);
		table.setHelpID("scheduleDetailMaintTable");
		table.setGraphEnabled(false);
		table.setSaveEnabled(false);
		// These hooks send cell edits to inputValueChanged(TableInputChangeEvent), editing and
		// deleting checks to verifyEditability and verifyDeleteability, and row deletions to
		// tableRowChanged.
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.setDeleteabilityVerifier(this);
		table.addTableRowListener(this);
		table.addPopupItem("View User Schedule", this, false);
		table.addPopupItem("View User Notes", this, false);
		return table.getScrollContainer();
	}

	/**
	 * Initialises view mode.
	 * 
	 * @see #DEFAULT_VIEW
	 * @see #ALARM_VIEW
	 * @see #REPEAT_VIEW
	 * @see #NOTE_VIEW
	 */
	private void setInitialViewMode() {
		String initial_tab;
		Component initial_comp;

		// ALARM_VIEW focuses the duration only when the alarm is already on, otherwise the check
		// box; any unknown value behaves like DEFAULT_VIEW and changes nothing.
		switch (initial_view) {
		case ALARM_VIEW:
			initial_tab = "Personal Data";
			initial_comp = (alarm_enabled.isSelected() ? alarm_duration : alarm_enabled);
			break;
		case REPEAT_VIEW:
			initial_tab = "Repeating";
			initial_comp = repeating_tab.getDefaultFocusComponent();
			break;
		case NOTE_VIEW:
			initial_tab = "Personal Data";
			initial_comp = public_notes;
			break;
		default:
			// includes initial_view == DEFAULT_VIEW
			initial_tab = null;
			initial_comp = null;
		}

		// When the repeating tab gives no focus component, nothing happens and initial_view is
		// kept, so the next loadData tries again.
		if ((initial_tab != null) && (initial_comp != null)) {
			tabs.setSelectedHeading(initial_tab);
			initial_comp.requestFocus();
			initial_view = DEFAULT_VIEW;
		}

	}

	private Container createStatusBar() {

		evt_id_label = new JLabel("123457");
		new_item_label = new JLabel();
		new_item_label.setForeground(Color.red);

		JPanel icon_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		alarm_icon = new JLabel(ImageLoader.getImageIcon("alarm.gif"));
		repeat_icon = new JLabel(ImageLoader.getImageIcon("recur.gif"));
		note_icon = new JLabel(ImageLoader.getImageIcon("note.gif"));
		attend_icon = new JLabel();

		icon_panel.add(alarm_icon);
		icon_panel.add(repeat_icon);
		icon_panel.add(note_icon);
		icon_panel.add(attend_icon);
		// All four icons start hidden; the update*Icon methods show them once redisplay has data.
		alarm_icon.setVisible(false);
		repeat_icon.setVisible(false);
		note_icon.setVisible(false);
		attend_icon.setVisible(false);
		att_no = ImageLoader.getImageIcon("attend_no.gif");
		att_yes = ImageLoader.getImageIcon("attend_yes.gif");
		att_unknown = ImageLoader.getImageIcon("attend_unknown.gif");

		EclipseStatusBar sb = new EclipseStatusBar();
		sb.add("Event ID :  ", evt_id_label, 11, 0.25);
		sb.add(icon_panel, 1.0);
		sb.add(new_item_label, 7, 0.0);
		sb.add(getViewOnlyLabel(), 8, 0.0);
		return sb;
	}

	private void loadData(String evt_id) {
		try {

			// The init subroutine takes four arguments: the event ID and current zone go in; the
			// new ID (for NEW), the default zone, the record data and an error text come back in
			// arguments 0 to 3.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.SCHED.DET.MAINT.INIT", 4);
			subr.setArg(0, evt_id);
			subr.setArg(1, timezone_input.getID());
			subr.call();

			String error_msg = subr.getArg(3);
			// A non-empty error closes the pane; sched_rec is cleared first so saveCurrentRecord
			// sees no record and does not prompt.
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("init_error", this, error_msg);
				sched_rec = null;
				closeWindow();
				return;
			}
			// Matched case-insensitively, so both "NEW" from frameOpened and "New" from the New
			// Event action start a new record. A new record counts as changed at once, so closing
			// it prompts to save.
			if (evt_id.equalsIgnoreCase("NEW")) {
				rec_on_host = false;
				new_item_label.setText("New Item");
				changed = true;
				if (sched_rec == null) {
					sched_rec = new SchedulerEvent();
				}
				sched_rec.setID(subr.getArg(0));
			} else {
				rec_on_host = true;
				new_item_label.setText("");
				changed = false;
				// Existing events are rebuilt from the returned record data; the view-only flag is
				// passed through to the record.
				sched_rec = new SchedulerEvent(evt_id, new EDynArray(subr.getArg(2)), false, isViewOnly());
			}
			// A zone already set from passer_tz or kept through clearAllField wins; only a blank
			// zone takes the host default.
			if (timezone_input.getID().equals("")) {
				timezone_input.setValue(subr.getArg(1));
			}
			// Captured after the zone is settled, so doUpdate can tell the host which zone the
			// loaded times were in.
			oldrec_tz = timezone_input.getID();
			// Order matters: redisplay fills the inputs, setInitialViewMode needs them filled,
			// setAuth enables or disables them, and checkScheduledDelivery runs last so its
			// disabling overrides setAuth.
			redisplay();
			setInitialViewMode();
			setAuth();
			checkScheduledDelivery();
		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.SCHED.DET.MAINT.INIT.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Enables all components when auth_level is 1 or higher, disables them otherwise.
	 */
	private void setAuth() {
		// Any level below 1 disables the listed inputs; the alarm, attendance, notes, planner box
		// and attendee table are not touched here (the table is guarded by its verifiers).
		boolean enabled = true;
		int auth_Level = getSchedAuth();
		if (auth_Level < 1) {
			enabled = false;
		}
		description.setEnabled(enabled);
		owner_input.setEnabled(enabled);
		timezone_input.setEnabled(enabled);
		date_input.setEnabled(enabled);
		start_input.setEnabled(enabled);
		end_input.setEnabled(enabled);
		type_input.setEnabled(enabled);
		completed_date.setEnabled(enabled);
		completed_time.setEnabled(enabled);
		completed_box.setEnabled(enabled);
		calendar_button.setEnabled(enabled);
		daily_button.setEnabled(enabled);
		available_button.setEnabled(enabled);
		busy_button.setEnabled(enabled);
		private_button.setEnabled(enabled);
		public_button.setEnabled(enabled);
		notification_checkbox.setEnabled(enabled);
		repeating_tab.setAllEnabled(enabled);
	}

	private void redisplay() {

		// All inputs except the time zone are cleared before they are refilled. Flags such as the
		// planner box are only ever set below, so they rely on this reset.
		clearAllField();

		// Inputs are refilled from sched_rec; setID and setValue take stored IDs, and the display
		// text is derived where the field shows something other than the ID.
		description.setID(sched_rec.getField(SchedulerEvent.DESCRIPTION));
		owner_input.setValue(sched_rec.getField(SchedulerEvent.CREATOR));

		if (sched_rec.getField(SchedulerEvent.ACCESS).equals("Public")) {
			public_button.setSelected(true);
		} else {
			private_button.setSelected(true);
		}

		type_input.setValue(sched_rec.getField(SchedulerEvent.TYPE));

		String st_dt = sched_rec.getField(SchedulerEvent.START_DATE);
		// An event with no times keeps its day in TIMELESS_DATE instead of START_DATE (see
		// updateDateTimes), so either field can supply the date.
		if (st_dt.equals(""))
			st_dt = sched_rec.getField(SchedulerEvent.TIMELESS_DATE);
		date_input.setID(st_dt);

		String tm = sched_rec.getField(SchedulerEvent.START_TIME);
		// An empty stored time shows as an empty string instead of whatever convertEclipseTime
		// makes of a blank.
		String display_time = ToolsDateTime.convertEclipseTime(tm);
		if ((tm == null) || tm.equals(""))
			display_time = "";
		start_input.setValue(tm, display_time);

		tm = sched_rec.getField(SchedulerEvent.END_TIME);
		display_time = ToolsDateTime.convertEclipseTime(tm);
		if ((tm == null) || tm.equals(""))
			display_time = "";
		end_input.setValue(tm, display_time);

		completed_date.setDate(sched_rec.getField(SchedulerEvent.COMPLETED_DATE));
		// A stored completed date is what makes the event count as completed; the time is shown
		// only then, and both inputs are enabled only when the box ends up ticked.
		boolean enable = !completed_date.getID().equals("");
		if (enable) {
			tm = sched_rec.getField(SchedulerEvent.COMPLETED_TIME);
			completed_time.setID(tm);
			completed_time.setDisplayString(ToolsDateTime.convertEclipseTime(tm));
		}
		completed_box.setSelected(enable);
		completed_time.setEnabled(enable);
		completed_date.setEnabled(enable);

		// notification field
		notification_checkbox.setSelected(sched_rec.getEField(SchedulerEvent.NOTIFY_OWNER).toBoolean(1, 1));

		EDynArray sched_flags = sched_rec.getEField(SchedulerEvent.EVENT_FLAGS);
		int flag = sched_flags.toInt(1, 1);
		// planner description flag
		flag &= 0x10;

		if (flag == 0x10) {
			planner_checkbox.setSelected(true);
		}

		// Sets the busy/available and daily/calendar buttons from the same EVENT_FLAGS field read
		// above.
		displayFlags();

		EDynArray alarm = sched_rec.getEField(SchedulerEvent.ALARM);
		// The alarm value keeps the duration at position 1 and the increment code at position 2;
		// an empty or "Disabled" increment shows no increment text.
		String inc_id = alarm.get(1, 1, 2).toString();
		String inc_disp;
		if (!inc_id.equals("") && !inc_id.equalsIgnoreCase("Disabled")) {
			if (inc_id.startsWith("M")) {
				inc_disp = "Minutes";
			} else if (inc_id.startsWith("H")) {
				inc_disp = "Hours";
			} else if (inc_id.startsWith("D")) {
				inc_disp = "Days";
			} else {
				inc_disp = "";
				// An increment that starts with anything other than M, H or D aborts the refill;
				// loadData catches and reports it, and changeTimezone's handler also catches it.
				throw new IllegalArgumentException("Invalid alarm increment: " + inc_id);
			}
		} else {
			inc_disp = "";
		}
		alarm_duration.setValue(alarm.get(1, 1, 1).toString());
		alarm_inc.setValue(inc_id, inc_disp);
		// The alarm counts as on whenever the ALARM field holds anything, even if only one of its
		// two parts is set.
		enable = !alarm.equals("");
		alarm_enabled.setSelected(enable);
		alarm_duration.setEnabled(enable);
		alarm_inc.setEnabled(enable);

		// The record's own ATTENDANCE value is the current user's answer; an empty value shows as
		// "Unknown" through convertAttendance.
		EDynArray attend = sched_rec.getEField(SchedulerEvent.ATTENDANCE);
		String att_id = attend.toString();
		attendance_input.setID(att_id);
		attendance_input.setDisplayString(convertAttendance(att_id));

		String note_types = sched_rec.getField(SchedulerEvent.NOTE_TYPE);
		EDynArray notes = sched_rec.getEField(SchedulerEvent.NOTES);
		// Note types and notes run in parallel: the position of "V" (private) or "P" (public) in
		// NOTE_TYPE picks the note at the same position in NOTES. Notes are stored lowered by two
		// levels (see updateNote) and raised back for display.
		int pos = Tools.locate("V", note_types, 1, 1, 1);
		if (pos > 0) {
			private_notes.setID(Tools.raise(notes.get(1, 1, pos), 2));
		}
		pos = Tools.locate("P", note_types, 1, 1, 1);
		if (pos > 0) {
			public_notes.setID(Tools.raise(notes.get(1, 1, pos), 2));
		}

		EDynArray users = sched_rec.getEField(SchedulerEvent.USERS, true);
		EDynArray atts = sched_rec.getEField(SchedulerEvent.ATTENDANCE, true);
		EDynArray n_types = sched_rec.getEField(SchedulerEvent.NOTE_TYPE, true);
		notes = sched_rec.getEField(SchedulerEvent.NOTES, true);

		// Each user fills one table row: value 1 carries the user ID as both ID and display, value
		// 2 the attendance code and its text, and value 3 "1" or "0" only when that user has a "P"
		// note entry. For users "A" and "B", row 2 holds B's data.
		int ct = users.dcount(1);
		EDynArray tbl_data = new EDynArray();
		for (int i = 1; i <= ct; i++) {
			tbl_data.set(i, 1, 1, users.get(1, i));
			tbl_data.set(i, 1, 2, users.get(1, i));
			tbl_data.set(i, 2, 1, atts.get(1, i));
			tbl_data.set(i, 2, 2, convertAttendance(atts.get(1, i)));
			pos = Tools.locate("P", n_types, 1, i, 1);
			if (pos > 0) {
				if (Tools.uniBoolean(notes.get(1, i, pos))) {
					tbl_data.set(i, 3, "1");
				} else {
					tbl_data.set(i, 3, "0");
				}
			}
		}
		table.setData(tbl_data);

		evt_id_label.setText(sched_rec.getID());
		// Taken from the record instead of reset here, so an existing record that reports itself
		// new still shows the label.
		new_item_label.setText(sched_rec.isNewItem() ? "New Item" : "");

		// The repeating tab receives the record itself along with the current zone, so its edits
		// land in sched_rec directly.
		repeating_tab.setData(sched_rec, timezone_input.getID());

		updateAlarmIcon();
		updateRepeatIcon();
		updateNoteIcon();
		updateAttendIcon();
	}

	private void displayFlags() {
		// Bit 1 selects Available (clear means Busy), and bit 8 selects Daily and Calendars (clear
		// means Daily Only); the other bits are not shown here.
		int flags = Tools.uniInt(sched_rec.getField(SchedulerEvent.EVENT_FLAGS));
		if ((flags & 1) != 0) {
			available_button.setSelected(true);
		} else {
			busy_button.setSelected(true);
		}
		if ((flags & 8) != 0) {
			calendar_button.setSelected(true);
		} else {
			daily_button.setSelected(true);
		}
	}

	/**
	 * Anything other than "Y" or "N", including an empty value or "?", maps to "Unknown".
	 */
	private String convertAttendance(Object att) {
		if (att.equals("Y"))
			att = "Yes";
		else if (att.equals("N"))
			att = "No";
		else
			att = "Unknown";
		return (String) att;
	}

	private boolean confirmRemoveOwner() {
		int res = EclipseOptionPane.showConfirmDialog("remove_owner_confirm", this,
				"Are you sure you want to remove the owner of this event?", "Remove Owner",
				EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		return (res == EclipseOptionPane.YES_OPTION);
	}

	private void updateAlarmIcon() {
		// Shown only when the box is ticked and a duration is entered; for example duration 15
		// with increment Minutes gives the tooltip "Alarm: 15 Minutes before".
		if (alarm_enabled.isSelected() && !alarm_duration.getID().equals("")) {
			StringBuffer tooltip = new StringBuffer("<html><b>Alarm: </b>");
			tooltip.append(alarm_duration.getID()).append(" ");
			tooltip.append(alarm_inc.getDisplayString()).append(" before");
			tooltip.append("</html>");
			alarm_icon.setToolTipText(tooltip.toString());
			alarm_icon.setVisible(true);
		} else {
			alarm_icon.setToolTipText(null);
			alarm_icon.setVisible(false);
		}
	}

	private void updateRepeatIcon() {
		// The record builds the description; an empty one hides the icon.
		String tooltip = sched_rec.getRepeatingDescription();
		if (!tooltip.equals("")) {
			repeat_icon.setToolTipText("<html><b>Repeats: </b>" + tooltip + "</html>");
			repeat_icon.setVisible(true);
		} else {
			repeat_icon.setToolTipText(null);
			repeat_icon.setVisible(false);
		}
	}

	public void updateNoteIcon() {
		String pub = public_notes.getDisplayString();
		String priv = private_notes.getDisplayString();
		if (pub.equals("") && priv.equals("")) {
			note_icon.setToolTipText(null);
			note_icon.setVisible(false);
		} else {
			StringBuffer tooltip = new StringBuffer("<html>");
			if (!pub.equals("")) {
				tooltip.append("<b>Public: </b>");
				// Only the first line of each note goes into the tooltip, so a long multi-line
				// note does not flood it.
				tooltip.append(Tools.field(pub, "\n", 1));
			}
			if (!priv.equals("")) {
				if (!pub.equals(""))
					tooltip.append("<br>");
				tooltip.append("<b>Private: </b>");
				tooltip.append(Tools.field(priv, "\n", 1));
			}
			tooltip.append("</html>");
			note_icon.setToolTipText(tooltip.toString());
			note_icon.setVisible(true);
		}
	}

	public void updateAttendIcon() {
		EDynArray users = sched_rec.getEField(SchedulerEvent.USERS);
		int ct = users.dcount(1);
		// The icon appears only for a meeting with more than one user; its image follows the
		// current user's own attendance, and the tooltip lists every user on its own line.
		if (ct > 1) {
			EDynArray temp = sched_rec.getEField(SchedulerEvent.ATTENDANCE);
			String att_stat = temp.toString();
			if (att_stat.equals("Y")) {
				attend_icon.setIcon(att_yes);
			} else if (att_stat.equals("N")) {
				attend_icon.setIcon(att_no);
			} else {
				attend_icon.setIcon(att_unknown);
			}
			StringBuffer tooltip = new StringBuffer("<html><b>Meeting Attendees</b>");
			for (int i = 1; i <= ct; i++) {
				tooltip.append("<br>").append(users.get(1, i));
			}
			attend_icon.setToolTipText(tooltip.toString());
			attend_icon.setVisible(true);
		} else {
			attend_icon.setToolTipText(null);
			attend_icon.setVisible(false);
		}
	}

	private void updateNote(String type, String value) {
		EDynArray types = sched_rec.getEField(SchedulerEvent.NOTE_TYPE);
		EDynArray notes = sched_rec.getEField(SchedulerEvent.NOTES);
		// A negative result means the type is absent and its magnitude is where it belongs; for
		// example -2 puts the new type and its note at position 2. A positive result reuses the
		// existing slot.
		int pos = Tools.locate(type, types, 1, 1, 1);
		if (pos < 0) {
			pos *= -1;
			types.set(1, 1, pos, type);
			sched_rec.setField(SchedulerEvent.NOTE_TYPE, types);
		}
		// Notes are stored lowered by two levels, the reverse of the Tools.raise used by
		// redisplay.
		notes.set(1, 1, pos, Tools.lower(value, 2));
		sched_rec.setField(SchedulerEvent.NOTES, notes);
		changed = true;
		updateNoteIcon();
	}

	private void updateCurUserAttendance(String new_id, String new_disp) {
		attendance_input.setID(new_id);
		attendance_input.setDisplayString(new_disp);
		// Only the first row whose user ID matches the session user is updated, and the table is
		// set without firing change events.
		int ct = table.getRowCount();
		for (int i = 0; i < ct; i++) {
			if (table.getIDValueAt(i, 0).equals(EclipseSession.getUserID())) {
				table.setIDValueAt(new_id, i, 1, false);
				table.setDisplayValueAt(new_disp, i, 1, false);
				break;
			}
		}
		// "?" is shown in the table and input but stored in the record as empty, which redisplay
		// and updateAttendIcon read back as unknown.
		if (new_id.equals("?")) {
			new_id = "";
		}
		sched_rec.setField(SchedulerEvent.ATTENDANCE, new_id);
		changed = true;
		updateAttendIcon();
	}

	private void updateAlarm() {
		String val;
		if (alarm_enabled.isSelected()) {
			// Duration and increment are joined with a separator character into the two positions
			// that redisplay reads back; for example 15 and "M" store duration 15 at position 1
			// and M at position 2.
			val = alarm_duration.getID() + "\u00fc" + alarm_inc.getID();
		} else {
			val = "";
		}
		sched_rec.setField(SchedulerEvent.ALARM, val);
		changed = true;
		updateAlarmIcon();
	}

	private void updateFlags() {
		int flags = 0;
		// The value is rebuilt from scratch: busy sets 2 and available sets 1, 4 is always set, 8
		// marks calendars and 0x10 the planner. Busy, calendars and planner give 2|4|8|16 = 30;
		// available and daily only give 1|4 = 5.
		flags |= busy_button.isSelected() ? 2 : 1;
		flags |= 4;
		if (calendar_button.isSelected()) {
			flags |= 8;
		}

		if (planner_checkbox.isSelected()) {
			flags |= 0x10;
		}
		String val = Integer.toString(flags);
		// changed is raised only when the rebuilt value differs from the stored one, so clicking
		// an already-selected button leaves a clean record clean.
		if (!sched_rec.getField(SchedulerEvent.EVENT_FLAGS).equals(val)) {
			sched_rec.setField(SchedulerEvent.EVENT_FLAGS, val);
			changed = true;
		}
	}

	private void updateCompletedStatus() {
		if (completed_box.isSelected()) {
			sched_rec.setField(SchedulerEvent.COMPLETED_DATE, completed_date.getID());
			sched_rec.setField(SchedulerEvent.COMPLETED_TIME, completed_time.getID());
		} else {
			// Unticking clears the whole COMPLETED_INFO field, not just the date and time.
			sched_rec.setField(SchedulerEvent.COMPLETED_INFO, "");
		}
		changed = true;
	}

	private void updateDateTimes() {
		String st_dt = date_input.getID();
		String st_tm = start_input.getID();
		String end_tm = end_input.getID();
		String end_dt, timeless_dt;
		// Times are seconds after midnight and dates are day numbers, so both compare as integers.
		int st_tm_num = Tools.uniInt(st_tm);
		int end_tm_num = Tools.uniInt(end_tm);

		// With either time blank the event becomes timeless: the day moves to TIMELESS_DATE and
		// both start and end dates are cleared.
		if (st_tm.equals("") || end_tm.equals("")) {
			timeless_dt = st_dt;
			st_dt = "";
			end_dt = "";
		} else {
			timeless_dt = "";
			// An end earlier than the start rolls the end to the next day; start 82800 with end
			// 3600 on day 100 stores end date 101.
			if (end_tm_num < st_tm_num) { // if end time < start time
				showMessage("The end time is before the start time.\nThis event will span days.");
				end_dt = Integer.toString(Tools.uniInt(st_dt) + 1);
			} else {
				end_dt = st_dt;
			}
		}
		sched_rec.setField(SchedulerEvent.START_DATE, st_dt);
		sched_rec.setField(SchedulerEvent.END_DATE, end_dt);
		sched_rec.setField(SchedulerEvent.TIMELESS_DATE, timeless_dt);
		sched_rec.setField(SchedulerEvent.START_TIME, st_tm);
		sched_rec.setField(SchedulerEvent.END_TIME, end_tm);
		changed = true;
		// The repeat description and repeating tab depend on the start date and times, so both are
		// refreshed after every date or time change.
		updateRepeatIcon();
		repeating_tab.redisplay();
	}

	private void changeTimezone(String from_tz, String to_tz) {
		try {
			EDynArray conv_data = new EDynArray();
			// Positions 1 to 7 of conv_data carry the start, end and completed date/time pairs and
			// the repeat info; the host returns them converted in the same order, and they are
			// copied back by the same positions.
			conv_data.set(1, sched_rec.getField(SchedulerEvent.START_DATE));
			conv_data.set(2, sched_rec.getField(SchedulerEvent.START_TIME));
			conv_data.set(3, sched_rec.getField(SchedulerEvent.END_DATE));
			conv_data.set(4, sched_rec.getField(SchedulerEvent.END_TIME));
			conv_data.set(5, sched_rec.getField(SchedulerEvent.COMPLETED_DATE));
			conv_data.set(6, sched_rec.getField(SchedulerEvent.COMPLETED_TIME));
			conv_data.set(7, sched_rec.getField(SchedulerEvent.REPEAT_INFO));

			EclipseSubroutine subr = new EclipseSubroutine("JAVA.SCHED.DET.CONV.TIMES", 5);
			subr.setArg(0, conv_data);
			subr.setArg(1, from_tz);
			subr.setArg(2, to_tz);
			// The from and to zones are passed twice, in arguments 1 to 4.
			subr.setArg(3, from_tz);
			subr.setArg(4, to_tz);
			subr.call();
			conv_data.setValue(subr.getArg(0));

			sched_rec.setField(SchedulerEvent.START_DATE, conv_data.get(1));
			sched_rec.setField(SchedulerEvent.START_TIME, conv_data.get(2));
			sched_rec.setField(SchedulerEvent.END_DATE, conv_data.get(3));
			sched_rec.setField(SchedulerEvent.END_TIME, conv_data.get(4));
			sched_rec.setField(SchedulerEvent.COMPLETED_DATE, conv_data.get(5));
			sched_rec.setField(SchedulerEvent.COMPLETED_TIME, conv_data.get(6));
			sched_rec.setField(SchedulerEvent.REPEAT_INFO, conv_data.get(7));
			// The whole form is refilled because the converted dates and times must reach several
			// inputs and the repeating tab.
			redisplay();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean proofSchedRecord() {
		// Checks run in order and stop at the first failure, focusing the offending input so the
		// user can correct it.
		if (description.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("missing_desc_error", this, "You must enter a description");
			description.requestFocus();
			return false;
		}
		if (date_input.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("missing_date_err", this, "You must fill in a date for this event");
			date_input.requestFocus();
			return false;
		}
		String repeat_str = sched_rec.getField(SchedulerEvent.REPEAT_END_PICK_DATE);
		if (!repeat_str.equals("")) {
			String start_str = date_input.getEclipseDate();
			int start_date = Tools.uniInt(start_str);
			int repeat_date = Tools.uniInt(repeat_str);
			// The start must fall strictly before the repeat end date; a start of 200 with a
			// repeat end of 200 fails, while 199 passes.
			if (start_date >= repeat_date) {
				EclipseOptionPane.showErrorMessage("date_error", this,
						"The event start date cannot exceed or equal the repeat end date.");
				date_input.requestFocus();
				return false;
			}
		}

		return true;
	}

	/**
	 * Save data changes to host
	 * 
	 * @param delete_it
	 *            set to <code>true</code> when deleting an event
	 * @return <code>false</code> if the record failed proofing, the user
	 *         cancelled or aborted on conflicts, or the update failed <br>
	 *         <code>true</code> otherwise
	 */
	private boolean doUpdate(boolean delete_it) {
		// save data changes to host
		if (!delete_it) {
			// Deletes skip proofing, so an event with a blank description or date can still be
			// deleted.
			if (!proofSchedRecord())
				return false;
		}
		try {
			String repeat_apply = "";
			// The old and new values are sent whole; attribute 8 of each is compared as the repeat
			// data.
			EDynArray old_rec = sched_rec.getOldValue();
			EDynArray new_rec = sched_rec.getValue();
			boolean skip_check = false;
			EDynArray old_rep = new EDynArray(old_rec.get(8));
			EDynArray new_rep = new EDynArray(new_rec.get(8));

			// record repeats before, not after
			if (!old_rep.equals("") && new_rep.equals("")) {
				skip_check = false;
			}
			// record repeats after, not before
			else if (!new_rep.equals("") && old_rec.equals("")) {
				skip_check = true;
			}
			// compare old and new records--if repeat info is different, skip the prompt.
			else if (!old_rep.equals(new_rep)) {
				skip_check = true;
			}

			// The "current or all" question is asked only when repeat data exists and did not
			// differ between old and new, that is, when the edit touched something other than the
			// repeat rule.
			if (!skip_check) {
				if (!old_rep.equals("") || !new_rep.equals("")) {
					// ask if want to change current or all
					int ret = EclipseOptionPane.showOptionDialog("change_confirm", this,
							"Apply changes to current day or all occurrences?", "Repeating Event",
							EclipseOptionPane.QUESTION_MESSAGE, new String[] { "All", "Current", "Cancel" },
							new char[] { 'A', 'R', 'C' }, 0);
					// The choices are All, Current and Cancel; any result other than 1 or 2,
					// including 0 for All, leaves repeat_apply empty.
					switch (ret) {
					case 1:
						repeat_apply = "Current";
						break;
					// Choosing Cancel leaves doUpdate without calling the host, and it reports
					// false. The caller therefore keeps the record open.
					case 2:
						return false;
					default:
						break;
					}
				}
			}

			// Call the subroutine to perform the update.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.SCHED.DET.UPD", 10);

			// The first call sends an empty conflict text. If the host returns conflict text and
			// the user continues, "1" is sent back and the host is called again; the loop ends
			// only when the host returns empty conflict text.
			String conflict_msg = "";
			do {
				subr.setArg(0, sched_rec.getID());
				subr.setArg(1, old_rec);
				subr.setArg(2, new_rec);
				subr.setArg(3, oldrec_tz);
				subr.setArg(4, timezone_input.getID());
				// Repeating events are updated against the day the pane was opened for, when one
				// was given, instead of the event's own start date.
				subr.setArg(5, (view_date == null ? date_input.getID() : view_date));
				subr.setArg(6, repeat_apply);
				subr.setArg(7, delete_it);
				subr.setArg(8, conflict_msg);
				subr.call();

				// check if there are any conflicts
				conflict_msg = subr.getArg(8);

				// if conflicts found, ask to continue
				if (!conflict_msg.equals("")) {
					int res = EclipseOptionPane.showOptionDialog("conflict_questin", this, conflict_msg, "Conflicts",
							EclipseOptionPane.QUESTION_MESSAGE, new String[] { "Continue", "Abort" }, new char[] { 'C', 'A' },
							0);
					if (res == JOptionPane.NO_OPTION) {
						return false;
					}
					conflict_msg = "1";
				}
			} while (!conflict_msg.equals(""));

			// update successful if no error returned
			String msg = subr.getArg(9);
			// Argument 9 carries any error text; a leading character with code 7 is stripped
			// before the message is shown.
			if (!msg.equals("")) {
				if (((int) msg.charAt(0)) == 7) {
					msg = msg.substring(1);
				}
				EclipseOptionPane.showErrorMessage("beep_error", this, msg);
				return false;
			} else if (delete_it) {
				// A successful delete closes the pane directly; closeWindow(false) is also used by
				// deleteEvent for unsaved records.
				closeWindow(false);
			} else {
				// After a successful save the record exists on the host, so a later Delete must go
				// through doUpdate.
				rec_on_host = true;
			}
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine JAVA.SCHED.DET.UPD.",e);
			return false;
		}

		return true;
	}

	public void viewCrossReferences() {
		try {
			// Argument 0 sends the record, argument 2 the session user, and argument 1 returns the
			// cross-reference text that is shown read-only.
			EclipseSubroutine subr = new EclipseSubroutine("V2.XREF.LINKS", 3);
			subr.setArg(0, sched_rec);
			subr.setArg(2, EclipseSession.getUserID());
			subr.call();
			String xrefs = subr.getArg(1);
			Tools.viewEditString(this, xrefs, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void deleteEvent() {
		// Uses the same level test as setAuth, so users who cannot edit cannot delete either.
		int auth_Level = getSchedAuth();
		if (auth_Level < 1) {
			EclipseOptionPane.showAuthorizationError(this);
		} else {
			int res = EclipseOptionPane.showConfirmDialog("confirm_delete", this,
					"Do you really want to delete this event?", "Delete Event", EclipseOptionPane.YES_NO_OPTION,
					EclipseOptionPane.QUESTION_MESSAGE);
			if (res == EclipseOptionPane.YES_OPTION) {
				// changed is set so getReturnValue tells the caller something happened; a record
				// never saved to the host is simply closed, with no host call.
				if (rec_on_host) {
					changed = true;
					doUpdate(true);
				} else {
					closeWindow(false);
				}
			}
		}
	}

	protected void doCloseNotes() {
		ScheduleCloseNotes closeNotesScreen = new ScheduleCloseNotes(sched_rec, passer_tz);
		String res = EclipseWindowController.showDialog(this, closeNotesScreen, true);
		// Only the "completed" result ticks the box and stamps the current host date and time,
		// which updateCompletedStatus then copies into the record.
		if (res.equals("completed")) {
			completed_box.setSelected(true);
			completed_date.setDate(ToolsDateTime.getHostDate());
			String time = ToolsDateTime.getHostTime();
			completed_time.setID(time);
			completed_time.setDisplayString(ToolsDateTime.convertEclipseTime(time));
			updateCompletedStatus();
		}
	}

	protected void doCreateTracker() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("V2.SCHED.GET.TRACKER.INFO", 2);
			subr.setArg(0, sched_rec);
			subr.call();

			// Attribute 1 of the returned list supplies the menu IDs and attribute 2 their display
			// texts.
			EDynArray trackerList = new EDynArray(subr.getArg(1));

			MenuTableDialog tracker = new MenuTableDialog(this, "Create Tracker For", trackerList.get(1),
					trackerList.get(2));

			tracker.showDialog();

			String selection = tracker.getSelectedID();

			// The seed comment fills positions 1, 2 and 4 of value 1 with the event number, date
			// and times, and description; position 3 stays empty.
			EDynArray inital_comment = new EDynArray();
			inital_comment.append(1, 1, "Event #: SH#" + sched_rec.getID());
			inital_comment.append(1, 2, "Event Date: " + ToolsDateTime.convertEclipseDate(sched_rec
					.getEField(SchedulerEvent.START_DATE)) + " Start Time: "
					+ ToolsDateTime.convertEclipseTime(sched_rec.getEField(SchedulerEvent.START_TIME)) + " End Time "
					+ ToolsDateTime.convertEclipseTime(sched_rec.getEField(SchedulerEvent.END_TIME)));
			inital_comment.append(1, 4, "Description: " + sched_rec.getEField(SchedulerEvent.DESCRIPTION));

			// "C" and "U" first open a selection screen with "~NEW" appended and the comment
			// placed at attribute 5 of the defaults; the changed selection is non-empty, so the
			// tracking entry below opens for it as well.
			if (selection.equals("C") || selection.equals("U")) {
				selection = selection.concat("~NEW");
				EDynArray trackerDefaults = new EDynArray();
				trackerDefaults.append(5, inital_comment);
				CallTrackingSelect callSelect = new CallTrackingSelect(selection, trackerDefaults);
				callSelect.setCallerID(sched_rec.getID());
				EclipseWindowController.showDialog(this, callSelect, true);
			}

			// An empty selection (the dialog closed without a choice) opens nothing. Each screen
			// gets the event ID as caller ID, which messageReceived later matches.
			if (!selection.equals("")) {
				TrackingLog trackingLog = TrackingLog.createNew(selection, inital_comment.toString());
				CallTrackingEntry entry = new CallTrackingEntry(trackingLog);
				entry.setCallerID(sched_rec.getID());
				EclipseWindowController.showDialog(this, entry, true);
			}

		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine V2.SCHED.GET.TRACKER.INFO",e);
		}
	}

	private void showUserSchedule() {
		int sel_row = table.getSelectedRow();
		String user = (sel_row >= 0 ? table.getIDValueAt(sel_row, 0) : "");
		// Works only from the Attending Users tab with a row selected whose user ID is not blank;
		// the menu item and the table popup share this check.
		if (!tabs.getTitleAt(tabs.getSelectedIndex()).equals("Attending Users") || user.equals("")) {
			EclipseOptionPane.showErrorMessage("select_user_err", this, "You must first select a user to view");
		} else {
			// Opens the selected user's schedule at this event's date, non-modally.
			EclipseWindowController.showDialog(this, new Scheduler(user, date_input.getID(), true), false);
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		// Dispatches on the source component; each branch writes the new ID into sched_rec, either
		// directly or through an update* helper.
		Object src = e.getSource();
		if (src == private_notes) {
			updateNote("V", e.getNewID());
		} else if (src == public_notes) {
			updateNote("P", e.getNewID());
		} else if (src == attendance_input) {
			updateCurUserAttendance(e.getNewID(), e.getNewDisplayString());
		} else if (src == alarm_duration || src == alarm_inc) {
			updateAlarm();
		} else if (src == description) {
			sched_rec.setField(SchedulerEvent.DESCRIPTION, e.getNewID());
			changed = true;
		} else if (src == type_input) {
			sched_rec.setField(SchedulerEvent.TYPE, e.getNewID());
			changed = true;
		} else if (src == owner_input) {
			sched_rec.setField(SchedulerEvent.CREATOR, e.getNewID());
			changed = true;
		} else if (src == timezone_input) {
			// A zone change converts the stored dates and times from the old zone to the new one
			// instead of just relabelling them.
			changeTimezone(e.getOldID(), e.getNewID());
		}
		// Repeating Start Date Changed
		else if (src == date_input) {
			// When a repeat end date is set, the user may shift it by the same number of days:
			// moving the start from day 100 to 103 moves a repeat end of 120 to 123.
			String repeat_str = sched_rec.getField(SchedulerEvent.REPEAT_END_PICK_DATE);
			if (!repeat_str.equals("")) {
				int res = EclipseOptionPane.showConfirmDialog("confirm_date_change", this,
						"Move end date by same amount as start date?", "Move End Date", EclipseOptionPane.YES_NO_OPTION,
						EclipseOptionPane.QUESTION_MESSAGE);
				if (res == EclipseOptionPane.YES_OPTION) {
					int repeat_int = Tools.uniInt(repeat_str);
					int old_int = Tools.uniInt(e.getOldID());
					int new_int = Tools.uniInt(e.getNewID());
					repeat_int += (new_int - old_int);
					repeat_str = Integer.toString(repeat_int);
					sched_rec.setField(SchedulerEvent.REPEAT_END_PICK_DATE, repeat_str);
				}
			}
			updateDateTimes();
		} else if (src == start_input) {
			String new_st = e.getNewID();
			// Clearing the start also clears the end, so an event never keeps just one time.
			if (new_st.equals("")) {
				end_input.setValue("");
			} else {
				int st = Tools.uniInt(new_st);
				String end_tm = end_input.getID();
				int len;
				String old_st = e.getOldID();
				// The event length is kept: start 32400 and end 36000 give len 3600, and a new
				// start of 82800 then gives end (82800 + 3600) % 86400 = 0. Without a prior start
				// or end, one hour is used. The +86400 keeps len positive for events that already
				// cross midnight.
				if (end_tm.equals("") || old_st.equals("")) {
					len = 3600; // default to 1 hour
				} else {
					len = (Tools.uniInt(end_tm) - Tools.uniInt(old_st) + 86400) % 86400;
				}
				end_tm = Integer.toString((st + len) % 86400);
				end_input.setID(end_tm);
				end_input.setDisplayString(ToolsDateTime.convertEclipseTime(end_tm));
			}
			updateDateTimes();
		} else if (src == end_input) {
			// Clearing the end likewise clears the start.
			if (e.getNewID().equals(""))
				start_input.setValue("");
			updateDateTimes();
		} else if (src == completed_date) {
			sched_rec.setField(SchedulerEvent.COMPLETED_DATE, e.getNewID());
			changed = true;
		} else if (src == completed_time) {
			sched_rec.setField(SchedulerEvent.COMPLETED_TIME, e.getNewID());
			changed = true;
		}
	}

	@Override
	public void messageReceived(MessageEvent e) {
		if (e.getType().equals("TRACKER_SAVED")) {

			EDynArray message_data = e.getMessageData();

			// handle caller id's
			if (message_data.equals(2, sched_rec.getID())) {
				// Attribute 2 of the message is the caller ID set in doCreateTracker; when it
				// matches this event, the tracker ID in attribute 1 is linked as a tracker
				// cross-reference.
				sched_rec.linkCrossReference(SchedulerEvent.LINKS_TRACKERS, message_data.get(1).toString());
			}

		}
	}

	/**
	 * Returns the user's authorization level. New items and the owner get full
	 * access; otherwise the SCHEDULER authorization level is used, except at
	 * DEVELOP, ADMIN and SUPPORT sites where it is 0.
	 * 
	 * @return The authorization level
	 */

	private int getSchedAuth() {
		// Level 2 is returned at once for new items and for the owner (compared ignoring case), so
		// these users always pass the tests that require at least 1.
		int auth_Level = 2;
		String owner_id = sched_rec.getField(SchedulerEvent.CREATOR);
		// new items can be edited
		if (sched_rec.isNewItem()) {
			return auth_Level;
		}
		// by owner
		if (owner_id.equalsIgnoreCase(EclipseSession.getUserID())) {
			return auth_Level;
		}
		// otherwise the scheduler authorization, or none at these sites
		auth_Level = Authorization.getLevel("SCHEDULER");
		// The site record is read on every call, and every authorization check goes through here.
		EDynArray site_Id = Tools.readRecord("CONTROL", "SITE.ID", 1);
		if (site_Id.equals(1, "DEVELOP") || site_Id.equals(1, "ADMIN") || site_Id.equals(1, "SUPPORT")) {
			auth_Level = 0;
		}
		return auth_Level;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		// Column 0 edits replace a user and column 1 edits change attendance; column 2 edits are
		// not handled here.
		int col = e.getColumn();
		int row = e.getRow();
		if (col == 0) // user
		{
			// Replacing the owner needs confirmation; declining restores the old ID and display
			// text without firing events and leaves the record untouched.
			String old_user = e.getOldID();
			if (!old_user.equals("")) {
				if (old_user.equals(owner_input.getID())) {
					if (!confirmRemoveOwner()) {
						table.setIDValueAt(old_user, row, col, false);
						table.setDisplayValueAt(e.getOldDisplayString(), row, col, false);
						return;
					}
				}
				sched_rec.removeUser(old_user);
			}
			// The ID is blanked before deleteRow, so tableRowChanged finds no user in the deleted
			// row and does not remove the old user a second time.
			table.setIDValueAt("", row, 0, false);
			table.deleteRow(row);
			// The new ID may hold several users, raised into separate positions; each one is
			// checked against the rows already in the table.
			EDynArray id = new EDynArray(Tools.raise(e.getNewID(), 2));
			int usr_ct = id.dcount(1, 1);
			int row_ct;
			for (int i = 1; i <= usr_ct; i++) {
				String usr = id.get(1, 1, i).toString();
				boolean found = false;
				row_ct = table.getRowCount();
				for (int j = 0; j < row_ct; j++) {
					if (table.getIDValueAt(j, 0).equals(usr)) {
						found = true;
						// A lone duplicate is reported and selected; when several users were
						// entered together, duplicates are silently skipped.
						if (usr_ct == 1) {
							showMessage(usr + " is already attending this meeting");
							table.selectCellAt(j, 0);
							return;
						}
						break;
					}
				}
				// Each new user is inserted at the edited row's index and into the record at the
				// matching 1-based position. The session user starts as attending ("Y"), and
				// everyone else as unknown ("?").
				if (!found) {
					table.insertRow(row);
					table.setIDValueAt(usr, row, 0, false);
					table.setDisplayValueAt(usr, row, 0, false);
					if (usr.equals(EclipseSession.getUserID())) {
						table.setIDValueAt("Y", row, 1, false);
						table.setDisplayValueAt("Yes", row, 1, false);
					} else {
						table.setIDValueAt("?", row, 1, false);
						table.setDisplayValueAt("Unknown", row, 1, false);
					}
					sched_rec.insertUser(usr, row + 1);
					changed = true;
				}
			}
		} else if (col == 1) // attendance
		{
			// The session user's own answer goes through updateCurUserAttendance so the Personal
			// Data input stays in step; other users' answers are stored per user.
			String cur_User = table.getIDValueAt(row, 0);
			if (cur_User.equals(EclipseSession.getUserID())) {
				updateCurUserAttendance(e.getNewID(), e.getNewDisplayString());
			} else {
				sched_rec.setField(SchedulerEvent.ATTENDANCE, e.getNewID(), cur_User);
				changed = true;
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands come from menu items (their labels), buttons and boxes (their action commands)
		// and table popup items; unmatched commands go to ContentPane.
		String cmd = e.getActionCommand();
		if (cmd.equals("Alarm")) {
			if (alarm_enabled.isSelected()) {
				alarm_duration.setEnabled(true);
				alarm_inc.setEnabled(true);
				// Turning the alarm on defaults the increment to Minutes and focuses the duration;
				// turning it off blanks both inputs and clears the ALARM field through
				// updateAlarm.
				alarm_inc.setID("M");
				alarm_inc.setDisplayString("Minutes");
				alarm_duration.requestFocus();
			} else {
				alarm_duration.setValue("");
				alarm_duration.setEnabled(false);
				alarm_inc.setValue("");
				alarm_inc.setEnabled(false);
				updateAlarm();
			}
		} else if (cmd.startsWith("access-")) {
			// substring(7) drops the "access-" prefix, leaving "Public" or "Private"; nothing
			// changes if it already matches.
			String access = cmd.substring(7);
			if (!sched_rec.getField(SchedulerEvent.ACCESS).equals(access)) {
				sched_rec.setField(SchedulerEvent.ACCESS, cmd.substring(7));
				changed = true;
			}
		} else if (cmd.startsWith("flag-")) {
			updateFlags();
		} else if (cmd.equals("New Tracker")) {
			doCreateTracker();
		} else if (cmd.equals("Complete Notes")) {
			doCloseNotes();
		} else if (cmd.equals("Completed")) {
			if (completed_box.isSelected()) {
				Calendar dt = Calendar.getInstance();
				String ecl_dt = ToolsDateTime.convertDateJavaToEclipse(dt.getTime());
				// Times are seconds after midnight, so 14:30 becomes 14 * 3600 + 30 * 60 = 52200;
				// seconds are dropped.
				String ecl_tm = Integer.toString(dt.get(Calendar.HOUR_OF_DAY) * 3600 + dt.get(Calendar.MINUTE) * 60);
				completed_date.setID(ecl_dt);
				completed_date.setEnabled(true);
				completed_time.setID(ecl_tm);
				completed_time.setDisplayString(ToolsDateTime.convertEclipseTime(ecl_tm));
				completed_time.setEnabled(true);
				completed_date.requestFocus();
			} else {
				completed_date.setID("");
				completed_date.setEnabled(false);
				completed_time.setValue("");
				completed_time.setEnabled(false);
			}
			// Runs for both ticking and unticking, so the record always follows the box.
			updateCompletedStatus();
		} else if (cmd.equals("View User Notes")) {
			EclipseWindowController.showDialog(this, new SchedulerNotes(sched_rec), true);
		} else if (cmd.equals("Edit Cross-References")) {
			// Cross-references open read-only for users below level 1.
			boolean enabled = true;
			int auth_Level = getSchedAuth();
			if (auth_Level < 1) {
				enabled = false;
			}
			ScheduleDetailLinks links = new ScheduleDetailLinks(sched_rec, enabled);
			EclipseWindowController.showDialog(this, links, true);
		} else if (cmd.equals("View Cross-References")) {
			viewCrossReferences();
		} else if (cmd.equals("Delete")) {
			deleteEvent();
		} else if (cmd.equals("New Event")) {
			// A new event is loaded only after any pending changes are saved or discarded;
			// sched_rec is cleared first so loadData builds a fresh SchedulerEvent.
			if (saveCurrentRecord()) {
				sched_rec = null;
				loadData("New");
			}
		} else if (cmd.equals("View User Schedule")) {
			showUserSchedule();
		} else if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("notification")) {
			// The box is stored as "1" when ticked and as an empty value when not.
			if (notification_checkbox.isSelected()) {
				sched_rec.setField(SchedulerEvent.NOTIFY_OWNER, "1");
			} else {
				sched_rec.setField(SchedulerEvent.NOTIFY_OWNER, "");
			}
			changed = true;
		} else {
			super.actionPerformed(e);
		}
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// Reset on every open; it is set only when the pane closes without loading, so
		// windowCloseAllowed skips the save prompt.
		force_close = false;
		if (passer_id == null || passer_id.equals("")) {
			NumberInput event_input = new NumberInput("Event ID", 0, 0, true,
					new Validation("V2.SCHED.DET", ""));
			event_input.setPreferredWidth(13);
			InputPanel event_panel = new InputPanel();
			event_panel.add("Enter Event ID", 'E', event_input);
			String[] options = { "Ok", "Cancel", "New" };
			char[] mnemonics = { 'O', 'C', 'N' };
			// The JOptionPane constants YES, NO and CANCEL (0, 1 and 2) line up with the positions
			// of Ok, Cancel and New, so CANCEL_OPTION means New, and NO_OPTION or a blank ID
			// closes the pane.
			int result = EclipseOptionPane.showOptionDialog("event_id_dialog", this, event_panel, getTitle(),
					JOptionPane.YES_NO_CANCEL_OPTION, options, mnemonics, JOptionPane.NO_OPTION);
			passer_id = event_input.getID();
			if (result == JOptionPane.CANCEL_OPTION) {
				passer_id = "NEW";
			} else if ((result == JOptionPane.NO_OPTION) || (passer_id == null || passer_id.equals(""))) {
				force_close = true;
				closeWindow();
				return;
			}
		}
		// The caller's zone is set before loading, so loadData sends it to the host and does not
		// replace it with the default.
		if (passer_tz != null && !passer_tz.equals(""))
			timezone_input.setValue(passer_tz);
		loadData(passer_id);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Every change from the repeating tab marks the record changed and refreshes the repeat
		// icon; the tab has already written into sched_rec.
		updateRepeatIcon();
		changed = true;
	}

	/**
	 * Checks run in order: attendance needs a user in the row; the session user's own row is
	 * always editable; other rows need level 1 or more.
	 */
	@Override
	public boolean verifyEditability(int row, int col) {
		// Must have a user to edit attendance.
		String cur_user = table.getIDValueAt(row, 0);
		if ((col == 1) && cur_user.equals("")) {
			return false;
		}
		// Can edit attendance if it applies to current user
		if (table.getIDValueAt(row, 0).equals(EclipseSession.getUserID())) {
			return true;
		}
		// can otherwise, if a controller.
		int auth_Level = getSchedAuth();
		if (auth_Level < 1) {
			return false;
		}
		return true;
	}

	@Override
	public boolean verifyDeleteability(int row) {
		// Deleting a row needs level 1, and the owner's row also needs confirmation; the record
		// itself is updated later in tableRowChanged.
		int auth_Level = getSchedAuth();
		if (auth_Level < 1) {
			return false;
		}
		if (table.getIDValueAt(row, 0).equals(owner_input.getID())) {
			return confirmRemoveOwner();
		} else {
			return true;
		}
	}

	@Override
	public void tableRowChanged(TableRowEvent evt) {
		// row deleted
		if (evt.getType() == 1) {
			// Value 1, position 1 of the row data is the user ID; rows blanked before deletion
			// (see the column 0 handler) are ignored.
			String del_usr = evt.getRowData().get(1, 1, 1).toString();
			if (!del_usr.equals("")) {
				sched_rec.removeUser(del_usr);
				changed = true;
			}
		}
	}

	@Override
	public boolean windowCloseAllowed() {
		// A forced close skips the save check; otherwise closing waits on saveCurrentRecord, and a
		// false result keeps the window open.
		if (force_close)
			return true;
		return saveCurrentRecord();
	}

	/**
	 * Save changes, if needed.
	 * 
	 * @return <code>true</code> if user allowed save <br>
	 *         <code>false</code> if user cancelled
	 */
	private boolean saveCurrentRecord() {
		// A prompt appears only when this pane or the record itself reports changes; with no
		// record, nothing is asked.
		if (sched_rec != null && (changed || sched_rec.isChanged())) {
			// Save-dialog result 6 saves through doUpdate and returns its outcome, 1 discards the
			// edits and lets the action go on, and any other result cancels.
			switch (EclipseOptionPane.showSaveDialog(this)) {
			case 6:
				return doUpdate(false);
			case 1:
				return true;
			default:
				return false;
			}
		}
		return true;
	}

	/*
	 * Disables the inputs that cannot change for scheduled delivery events.
	 */
	private void checkScheduledDelivery() {
		// Only records whose DELIV_CLASS flag is true are limited: owner and type lock, and the
		// date, times and zone lock as well when NON_MOVABLE is true.
		if (!sched_rec.getEField(SchedulerEvent.DELIV_CLASS).toBoolean(1, 1))
			return;

		owner_input.setEnabled(false);
		type_input.setEnabled(false);

		if (sched_rec.getEField(SchedulerEvent.NON_MOVABLE).toBoolean(1, 1)) {
			date_input.setEnabled(false);
			start_input.setEnabled(false);
			end_input.setEnabled(false);
			timezone_input.setEnabled(false);
		}

	}
}
