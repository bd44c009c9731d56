/*
 * A Swing content pane for viewing, creating or editing one timesheet record, with start and end
 * datetimes sharing one time zone input, an amount with a unit, category, department, notes and a
 * read-only deductions table. initContent builds the panels and a File menu, then setInitialValues
 * loads the record (or defaults for a new one), fills the inputs and picks view-only mode from the
 * authorization level. Input change events set the changed flag and route to amountChanged or
 * datetimesChanged, which keep start, end and amount consistent through the startDatetime and
 * endDatetime fields. Save or window close runs validSaveData, which also asks for a reason for
 * the change, and then saveRecord calls TC.ENTRY.UPDATE or TC.ENTRY.CREATE depending on whether
 * the record has an id.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Initials;
import com.obnedor.files.Timesheet;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The entry/view content pane for an individual time sheet entry.
 */
public class TimeSheetEntry extends ContentPane implements ActionListener, InputChangeListener
{
	/**
	 * Used only by displayDeductions, to log a failed subroutine call.
	 */
	private static final Logger LOGGER = Logger.getLogger(TimeSheetEntry.class);
	/**
	 * Owns the time zone input; endDatetimeManager shares it, so both datetimes show in one zone.
	 */
	private DatetimeInputManager startDatetimeManager;
	private DatetimeInputManager endDatetimeManager;
	private Component startDateInput;
	private Component startTimeInput;
	private Component endDateInput;
	private Component endTimeInput;
	private Component timeZoneInput;
	private InputField userInput;
	private InputField entryAmountUnitInput;
	private InputField categoryInput;
	private InputField deptInput;
	private NumberInput entryAmountInput;
	private TextAreaInput notesInput;
	/**
	 * Loaded from recordId, or a new Timesheet for a new entry; saveRecord checks its id to choose
	 * between update and create.
	 */
	private Timesheet entryRecord;

	/**
	 * Level returned for TIME.CLOCK.ADJUST; setInitialValues maps -1, 1, 2 and 3 to view-only or
	 * editable.
	 */
	private int auth_level;

	private String userId;
	private String recordId;
	/**
	 * Held as a numeric string; displayStartAndEndDatetime applies Integer.parseInt to it, so it
	 * must be non-empty and numeric by then.
	 */
	private String startDatetime;
	/**
	 * Blank means no end yet; the displayed amount is then measured up to the current time.
	 */
	private String endDatetime;
	private String timeZone;
	private String category;
	private String dept;
	private String notes = "";
	/**
	 * Reason text from the reason-for-change dialog, passed as the last argument to the save
	 * subroutine; blank unless the user answered Yes.
	 */
	private String addlLogInfo = "";
	/**
	 * Set by every input change event; cleared after a successful save or when the user answers No
	 * in the reason dialog.
	 */
	private boolean changed;
	/**
	 * True only for an existing record that has a start but no end; it relaxes the amount and end
	 * checks in validSaveData and adds "+" to the shown amount.
	 */
	private boolean currentlyClockedIn;

	private EclipseTable table;

	private EMenu[] externalMenus;
	private EMenuItem saveMenu;
	private EMenuItem exitMenu;

	/**
	 * Constructs default instance of this pane.
	 */
	public TimeSheetEntry()
	{
		// Blank values mean a new entry; setInitialValues falls back to the session user when the
		// user id is blank.
		this("", "", "");
	}

	/**
	 * Constructs a TimeSheetEntry with the initial user id, start datetime, and record id given.
	 * @param userId		the initial user id to display in the user info or blank
	 * @param startDatetime	the initial start datetime to display or blank
	 * @param recordId		the id of the record to view/edit or blank
	 */
	public TimeSheetEntry(String userId, String startDatetime, String recordId)
	{
		// Only stores the values; the inputs are built later in initContent, and setInitialValues
		// reads these fields.
		this.userId = userId;
		this.startDatetime = startDatetime;
		this.recordId = recordId;
		changed = false;
		currentlyClockedIn = false;
	}

	@Override
	public boolean shouldShowPane(ContentPane pane)
	{
		// Visibility depends only on add-on number 6 being enabled, whatever pane is passed in.
		return AddOnProducts.isAddOnEnabled(6);
	}

	@Override
	public void initContent()
	{
		this.setLayout(new BorderLayout());

		this.add(createTopPanel(), BorderLayout.NORTH);

		this.add(createCenterPanel(), BorderLayout.CENTER);

		this.add(createStatusBar(), BorderLayout.SOUTH);

		this.setTitle("Time Sheet Entry");

		// actionPerformed matches the "Save" and "Exit" item labels as action commands; saveMenu
		// is kept so setViewOnly can enable or disable it.
		externalMenus = new EMenu[1];
		externalMenus[0] = new EMenu("File", 'F');

		saveMenu = externalMenus[0].addItem("Save", 'S', 'S', this);
		externalMenus[0].addSeparator();
		exitMenu = externalMenus[0].addItem("Exit", 120, 123, this);

		// Must come after the panels and menu are built, because it writes into the inputs and
		// setViewOnly touches saveMenu.
		setInitialValues();
	}

	/**
	 * Creates the top panel used in the TimeSheetEntry content pane.
	 * @return JPanel which is the top panel of the TimeSheetEntry
	 */
	public JPanel createTopPanel()
	{
		// row 1
		userInput = new InputField("User Name", new Validation("S:VERF.USER.ID", "CALL SEL.CONV.INITIALS"), 35, false);
		userInput.setPreferredWidth(30);
		// Changes here only mark the pane as changed; inputValueChanged does no recalculation for
		// this field.
		userInput.addInputChangeListener(this);

		// date and time inputs
		startDatetimeManager = new DatetimeInputManager();
		endDatetimeManager = new DatetimeInputManager();

		// share the time zone input between start and end
		endDatetimeManager.shareTimeZoneInputWith(startDatetimeManager);

		startDateInput = startDatetimeManager.getDateInput("StartDateInput", 10);
		startTimeInput = startDatetimeManager.getTimeInput("StartTimeInput", 10);
		endDateInput = endDatetimeManager.getDateInput("EndDateInput", 10);
		endTimeInput = endDatetimeManager.getTimeInput("EndTimeInput", 10);
		// Taken from the start manager only, because the end manager shares that same input.
		timeZoneInput = startDatetimeManager.getTimeZoneInput("TimeZoneInput", 4);
		entryAmountInput = new NumberInput("EntryAmount", 2);
		entryAmountInput.setPreferredWidth(5);

		// The choices start with a blank; any unit other than "Hours" is treated as minutes when
		// amounts are computed.
		entryAmountUnitInput = new InputField("EntryAmountUnit", new DataValidation(",Minutes,Hours"), 7, false);
		entryAmountUnitInput.setPreferredWidth(15);

		addViewOnlyComponent(startDateInput);
		addViewOnlyComponent(startTimeInput);
		addViewOnlyComponent(endDateInput);
		addViewOnlyComponent(endTimeInput);
		addViewOnlyComponent(timeZoneInput);
		addViewOnlyComponent(entryAmountInput);
		addViewOnlyComponent(entryAmountUnitInput);

		// All four feed inputValueChanged, which recalculates whenever a datetime or the amount
		// changes.
		startDatetimeManager.addInputChangeListener(this);
		endDatetimeManager.addInputChangeListener(this);
		entryAmountInput.addInputChangeListener(this);
		entryAmountUnitInput.addInputChangeListener(this);

		GridBagConstraints gc = com.obnedor.Tools.createConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		// row 1
		// user name
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("User Name"), gc);
		gc.gridx = 1;
		// Spanning three columns lines the user field up with the date and time label/input pairs
		// of rows 3 and 4.
		gc.gridwidth = 3;
		gc.weightx = .75;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(userInput, gc);

		// time zone
		gc.gridx = 4;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		panel.add(new JLabel("Time Zone"), gc);
		gc.gridx = 5;
		gc.gridwidth = 1;
		gc.weightx = .25;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(timeZoneInput, gc);

		// row 2, entry amount
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Amount"), gc);
		gc.gridx = 1;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;

		// Puts amount and unit in one grid cell: the number stretches and the unit keeps its width
		// on the right.
		JPanel amountPanel = new JPanel(new BorderLayout());
		amountPanel.add(entryAmountInput, BorderLayout.CENTER);
		amountPanel.add(entryAmountUnitInput, BorderLayout.EAST);
		panel.add(amountPanel, gc);

		// row 3
		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Start Date"), gc);
		gc.gridx = 1;
		gc.weightx = .5;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(startDateInput, gc);
		gc.gridx = 2;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		panel.add(new JLabel("Start Time"), gc);
		gc.gridx = 3;
		gc.weightx = .5;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(startTimeInput, gc);

		// row 4
		gc.gridx = 0;
		gc.gridy = 3;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;

		panel.add(new JLabel("End Date"), gc);
		gc.gridx = 1;
		gc.weightx = .5;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(endDateInput, gc);
		gc.gridx = 2;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		panel.add(new JLabel("End Time"), gc);
		gc.gridx = 3;
		gc.weightx = .5;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(endTimeInput, gc);

		JPanel topPanel = new JPanel(new BorderLayout());

		topPanel.add(panel, BorderLayout.CENTER);

		JLabel label = new JLabel("Timesheet Entry");

		LabelBorder lb = new LabelBorder(this, label, LabelBorder.TOP_LEFT);

		topPanel.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

		return topPanel;
	}

	private JPanel createCenterPanel()
	{
		// category, department and notes.
		categoryInput = new InputField("Time Off Category", new ControlValidation("TC.TIMEOFF.CATEGORIES"), 20, true);
		deptInput = new InputField("Department", new ControlValidation("VALID.DEPT"), 20, true);
		notesInput = new TextAreaInput("Notes", 5, 46);

		addViewOnlyComponent(categoryInput);
		addViewOnlyComponent(deptInput);
		addViewOnlyComponent(notesInput);

		categoryInput.addInputChangeListener(this);
		deptInput.addInputChangeListener(this);
		notesInput.addInputChangeListener(this);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = com.obnedor.Tools.createConstraints();

		// row 1
		// category
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Time Off Category"), gc);
		gc.gridx = 1;
		gc.weightx = .5;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(categoryInput, gc);
		gc.gridx = 2;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		panel.add(new JLabel("Department"), gc);
		gc.gridx = 3;
		gc.weightx = .5;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(deptInput, gc);

		// row 2
		// notes
		gc.gridx = 0;
		// Moves to the second row, below category and department.
		gc.gridy++;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Notes"), gc);
		gc.gridx = 1;
		gc.gridwidth = 3;
		gc.weightx = 1;
		// Gives the notes area any extra vertical space when the pane grows.
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		panel.add(notesInput, gc);

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(panel, BorderLayout.CENTER);
		centerPanel.add(deductionTable(), BorderLayout.SOUTH);

		return centerPanel;
	}

	private Container deductionTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Deductions", false, 40);

		// The table is disabled and shows three rows; only displayDeductions fills it, and only
		// for an existing record.
		table = new EclipseTable(cols, false);
		table.setVisibleRowCount(3);
		table.setEnabled(false);

		return table.getScrollContainer();
	}

	private JPanel createStatusBar()
	{
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(getViewOnlyLabel(), 5, .15);

		return sbar;
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		return externalMenus;
	}

	/**
	 * Initializes values in the TimeSheetEntry from the record, or with defaults for a new entry.
	 */
	public void setInitialValues()
	{
		// The user cannot be edited; it comes from the constructor argument, the loaded record or
		// the session user.
		userInput.setEnabled(false);
		startDatetimeManager.setTimeZoneEditable(false);
		// The unit must be set before displayStartAndEndDatetime runs, because that method reads
		// it to scale the amount.
		entryAmountUnitInput.setValue("Hours");

		// This zone goes to the deductions subroutine and, for a new entry, sets the displayed
		// zone of both datetimes.
		timeZone = TimeZoneUtil.getTimeZone();

		if (!recordId.equals(""))
		{
			entryRecord = new Timesheet(recordId);
			startDatetime = entryRecord.getField(Timesheet.STARTDATETIME).toString();
			endDatetime = entryRecord.getField(Timesheet.ENDDATETIME).toString();
			userId = entryRecord.getField(Timesheet.USERID).toString();
			category = entryRecord.getField(Timesheet.TIMEOFFCATEGORY).toString();
			dept = entryRecord.getField(Timesheet.DEPARTMENT).toString();
			notes = entryRecord.getField(Timesheet.NOTES).toString();

			// Any non-blank delete info makes the entry view-only; the authorization checks below
			// run afterwards and can still set view-only to false at levels 2 and 3.
			if (!entryRecord.getField(Timesheet.DELETEINFO).toString().equals(""))
			{
				setViewOnly(true);
			}

			displayDeductions();
		}
		else   // No timesheet record id exists so new entry being created.
		{
			currentlyClockedIn = false;
			entryRecord = new Timesheet();
			// Only the end is kept from this blank record; the start is replaced below by 08:00
			// today.
			startDatetime = entryRecord.getField(Timesheet.STARTDATETIME).toString();
			endDatetime = entryRecord.getField(Timesheet.ENDDATETIME).toString();

			entryRecord = new Timesheet();
			entryRecord.setField(Timesheet.USERID, userId);

			startDatetimeManager.setDisplayTimeZone("", timeZone);
			endDatetimeManager.setDisplayTimeZone("", timeZone);

			// The default start is today at 08:00:00.000 in the user's default time zone.
			Calendar c = Calendar.getInstance(DatetimeInputManager.getUsersDefaultTimeZone().toTimeZone());
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			startDatetime = ToolsDateTime.toEclipseDatetime(c);

			// Checked after the record's user id was set above, so the record is given the
			// session user too when this falls back to it.
			if (userId.equals(""))
			{
				userId = EclipseSession.getUserID();
				entryRecord.setField(Timesheet.USERID, userId);
			}

			// The department defaults to the one in the user's Initials record.
			Initials ini = new Initials(userId);
			dept = ini.getField(Initials.DEPARTMENT).toString();
			category = "";
			notes = "";
		}

		// Also recomputes currentlyClockedIn, which the next check depends on.
		displayStartAndEndDatetime();

		if (currentlyClockedIn)
		{
			// An open entry shows only its start; its end inputs stay blank.
			endDatetimeManager.clearDisplayDate();
			endDatetimeManager.clearDisplayTime();
		}

		userInput.setValue(userId);
		categoryInput.setValue(category);
		deptInput.setValue(dept);
		notesInput.setID(notes);

		// Levels -1 and 1 are view-only; level 2 may edit only other users' entries; level 3 may
		// edit all entries; any other level keeps the mode already set.
		auth_level = Authorization.getLevel("TIME.CLOCK.ADJUST");

		if (auth_level == -1)
			setViewOnly(true);

		if (auth_level == 1)
			setViewOnly(true);

		if (auth_level == 2 && entryRecord.getField(Timesheet.USERID).toString().equalsIgnoreCase(EclipseSession.getUserID()))
			setViewOnly(true);

		if (auth_level == 2 && !entryRecord.getField(Timesheet.USERID).toString().equalsIgnoreCase(EclipseSession.getUserID()))
			setViewOnly(false);

		if (auth_level == 3)
			setViewOnly(false);

		entryAmountInput.requestFocus();
	}

	private void displayStartAndEndDatetime()
	{
		String entryAmount = "";

		// Start and end are subtracted as plain integers, and the difference is treated as
		// seconds: 1000 and 8200 give 7200, shown as 2 hours or 120 minutes.
		int sdt = Integer.parseInt(startDatetime);
		int edt = 0;

		if (endDatetime.equals(""))
		{
			// With no end, the current time is the end, so an open entry shows the time elapsed so
			// far.
			Calendar c = Calendar.getInstance(com.obnedor.util.TimeZoneUtil.getUsersDefaultTimeZone());
			edt = Integer.parseInt(ToolsDateTime.toEclipseDatetime(c));
		}
		else
		{
			edt = Integer.parseInt(endDatetime);
		}

		// New entries never count as clocked in, because recordId is blank for them.
		currentlyClockedIn = endDatetime.equals("") && !startDatetime.equals("") && !recordId.equals("");

		// Math.abs keeps the amount positive even when the end comes before the start.
		int len = Math.abs(edt-sdt);

		double amount;

		if (entryAmountUnitInput.getID().equals("Hours"))
		{
			amount = len / 3600.0;
		}
		else
		{
			amount = len / 60.0;
		}

		// Rounds to at most two decimals: 5400 seconds in hours gives "1.5", and 100 seconds in
		// hours gives "0.03".
		DecimalFormat df = new DecimalFormat("#.##");
		entryAmount = df.format(amount);

		// A blank value is never written into a datetime input.
		if (!startDatetime.equals(""))
		{
			startDatetimeManager.setValue(startDatetime);
		}

		if (!endDatetime.equals(""))
		{
			endDatetimeManager.setValue(endDatetime);
		}

		entryAmountInput.setID(entryAmount);

		// The "+" marks a running total for an entry that is still open.
		if (currentlyClockedIn)
			entryAmountInput.setDisplayString(entryAmountInput.getDisplayString() + "+");
	}

	/**
	 * Populates the content pane's deductions table for the current record.
	 */
	public void displayDeductions()
	{
		try
		{
			// Argument 0 returns an error message, argument 1 returns the table rows, and argument
			// 2 carries the record id and time zone.
			EclipseSubroutine sbr = new EclipseSubroutine("TC.ENTRY.READ.DEDUCTIONS", 3);

			EDynArray selectOptions = new EDynArray();
			selectOptions.set(1, recordId);
			selectOptions.set(2, timeZone);
			sbr.setArg(2, selectOptions);

			sbr.call();

			String errorMsg = sbr.getArg(0);
			// After an error message is shown, the table is still filled from whatever argument 1
			// holds.
			if (!errorMsg.equals(""))
				EclipseOptionPane.showErrorMessage("display", this, errorMsg);

			EDynArray displayData = new EDynArray(sbr.getArg(1));

			table.setData(displayData);
		}
		catch (Exception e)
		{
			// Failures are only logged, leaving the table as it was.
			LOGGER.error("Failed to complete call to subroutine TC.ENTRY.READ.DEDUCTIONS.", e);
		}
	}

	@Override
	public void setViewOnly(boolean viewOnly)
	{
		// saveMenu must exist before this runs, so view-only mode can only be set once initContent
		// has built the menu.
		saveMenu.setEnabled(! viewOnly);

		super.setViewOnly(viewOnly);
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Every source, including user, category, department and notes, marks the pane changed;
		// only the amount, the unit and the datetime managers trigger recalculation.
		changed = true;

		Object src = evt.getSource();

		if (src.equals(entryAmountInput) || src.equals(entryAmountUnitInput))
		{
			amountChanged();
		}
		else if (src.equals(startDatetimeManager))
		{
			datetimesChanged();
		}
		else if (src.equals(endDatetimeManager))
		{
			datetimesChanged();
		}
	}

	/**
	 * If amount changes, then either keep the start or end the same and change the other to make the timesheet entry be the amount size.
	 * If neither start nor end is entered, nothing is changed.
	 */
	private void amountChanged()
	{
		// A side counts as empty when either its date or its time is blank.
		boolean startEmpty = startDatetimeManager.isDateInputEmpty() || startDatetimeManager.isTimeInputEmpty();
		boolean endEmpty = endDatetimeManager.isDateInputEmpty() || endDatetimeManager.isTimeInputEmpty();

		if (entryAmountInput.equals(0) || entryAmountInput.equals(""))
			return; // amount is 0 or empty so leave alone.

		// With both start and end blank, there is nothing to anchor the amount to, so nothing
		// changes.
		if (!startEmpty || !endEmpty)
		{
			// either start or end exists.
			if (startEmpty)
			{
				// The start is derived from the end: an end of 17:00 with 8 hours (28800 seconds)
				// gives a start of 09:00.
				int len = getAmountInSeconds();
				if (len > 0)
				{
					Calendar c = ToolsDateTime.fromEclipseDatetime(endDatetimeManager.getValue());
					c.add(Calendar.SECOND, -len);
					startDatetime = ToolsDateTime.toEclipseDatetime(c);
					startDatetimeManager.setValue(startDatetime);
				}
			}
			else if (endEmpty)
			{
				// The end is derived from the start: a start of 08:00 with 30 minutes (1800
				// seconds) gives an end of 08:30.
				int len = getAmountInSeconds();
				if (len > 0)
				{
					Calendar c = startDatetimeManager.getCalendarValue();
					c.add(Calendar.SECOND, len);
					endDatetimeManager.setCalendarValue(c);
					endDatetime = ToolsDateTime.toEclipseDatetime(c);
				}
			}
			else
			{
				// both start and end set but amount changed, so change the end.
				int len = getAmountInSeconds();
				// When both sides are set, the start is kept and only the end moves.
				if (len > 0)
				{
					Calendar c = startDatetimeManager.getCalendarValue();
					c.add(Calendar.SECOND, len);
					endDatetimeManager.setCalendarValue(c);
					endDatetime = ToolsDateTime.toEclipseDatetime(c);
				}
			}
		}
	}

	private void datetimesChanged()
	{
		boolean startEmpty = startDatetimeManager.isDateInputEmpty() || startDatetimeManager.isTimeInputEmpty();
		boolean endEmpty = endDatetimeManager.isDateInputEmpty() || endDatetimeManager.isTimeInputEmpty();

		// The start counts only when both its date and time are filled; then the fields are
		// updated and the amount is recomputed.
		if (!startEmpty)
		{
			// Start Date/Time were valid so lets save them and show total amount.
			startDatetime = startDatetimeManager.getValue();
			if (endEmpty)
			{
				// An incomplete end is stored as blank, so the amount is measured up to the
				// current time.
				endDatetime = "";
			}
			else
			{
				endDatetime = endDatetimeManager.getValue();
			}
			displayStartAndEndDatetime();
		}
		else
		{
			// Without a complete start, no amount can be computed, so it is cleared.
			entryAmountInput.clearValue();
		}
	}

	/**
	 * Returns the amount of time given in the amount input box in seconds computed based on the amount unit set.
	 * @return			the amount input in seconds
	 */
	private int getAmountInSeconds()
	{
		int len;
		// A blank or "0" amount gives 0, and amountChanged then leaves the datetimes alone.
		if (entryAmountInput.getID().isEmpty() || entryAmountInput.getID().equals("0"))
			len = 0;
		else
		{
			double amount = Double.parseDouble(entryAmountInput.getID());

			if (entryAmountUnitInput.getID().equals("Hours"))
			{
				// The cast truncates: 1.25 hours gives 4500 seconds, and 0.009 minutes gives 0.
				len = (int)(amount * 3600);
			}
			else
			{
				len = (int)(amount * 60);
			}
		}
		return len;
	}

	/**
	 * Processes menu events for TimeSheetEntry.
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		// The commands match the labels of the menu items created in initContent.
		String cmd = ev.getActionCommand();

		if (cmd.equals("Save"))
		{
			// Validation includes the reason dialog, so saving also waits on the user's answer
			// there.
			if (validSaveData())
				saveRecord();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
	}

	@Override
	public boolean windowCloseAllowed()
	{
		// An unchanged pane closes freely; otherwise a failed check, a cancelled reason dialog or
		// a failed save keeps the window open.
		boolean rtn = true;

		if (changed)
		{
			if (validSaveData())
			{
				rtn = saveRecord();
			}
			else
				rtn = false;
		}
		return rtn;
	}

	private boolean validSaveData()
	{
		boolean rtn = true;
		// With no changes, validation fails and Save does nothing.
		if (changed)
		{
			String msg;
			// Checks the userId field rather than the disabled user input.
			if (userId.equals(""))
			{
				msg = "User ID is required!";
				EclipseOptionPane.showErrorMessage("TimeSheetEntry~NOUSERID", this, msg);
				rtn = false;
				userInput.requestFocus();
			}
			boolean startEmpty = startDatetimeManager.isDateInputEmpty() || startDatetimeManager.isTimeInputEmpty();
			boolean endEmpty = endDatetimeManager.isDateInputEmpty() || endDatetimeManager.isTimeInputEmpty();

			boolean usingAmount = !entryAmountInput.getID().equals("");
			// An amount or a complete start routes the checks through the amount branch; the other
			// branch runs only when both are blank.
			usingAmount = usingAmount || !startEmpty;

			if (usingAmount)
			{
				if (entryAmountInput.getID().equals("") || entryAmountInput.getID().equals("0"))
				{
					// A blank or zero amount is accepted for an open, clocked-in entry.
					if (!currentlyClockedIn)
					{
						msg = "Amount of time is required!";
						EclipseOptionPane.showErrorMessage("TimeSheetEntry~NOAMOUNT", this, msg);
						rtn = false;
						entryAmountInput.requestFocus();
					}
				}
				// Each failed check shows its own message, and focus ends on the last failing
				// field.
				if (startEmpty)
				{
					msg = "Start date and time are required!";
					EclipseOptionPane.showErrorMessage("TimeSheetEntry~NOSTART", this, msg);
					rtn = false;
					startDateInput.requestFocus();
				}
			}
			else
			{
				// check for both start and end non empty
				if (startEmpty)
				{
					msg = "Start date and time are required!";
					EclipseOptionPane.showErrorMessage("TimeSheetEntry~NOSTART", this, msg);
					rtn = false;
					startDateInput.requestFocus();
				}
				if (endEmpty && !currentlyClockedIn)
				{
					msg = "End date and time are required!";
					EclipseOptionPane.showErrorMessage("TimeSheetEntry~NOEND", this, msg);
					rtn = false;
					endDateInput.requestFocus();
				}
			}
		}
		else
		{
			rtn = false;
		}
		// After the checks pass, the reason-for-change dialog decides the outcome; closing or
		// cancelling aborts the save.
		if (rtn)
		{
			StringBuffer change_buffer = new StringBuffer();
			int ans = EclipseOptionPane.showReasonForChangeDialog("saveTimesheetEntry", this, true, change_buffer);
			switch (ans)
			{
				case EclipseOptionPane.CLOSED_OPTION:
				case EclipseOptionPane.CANCEL_OPTION:
					addlLogInfo = "";
					rtn = false;
				break;
				// Answering No clears changed, so the saveRecord call that follows returns true
				// without calling any subroutine.
				case EclipseOptionPane.NO_OPTION:
					addlLogInfo = "";
					changed = false;
				break;
				case EclipseOptionPane.YES_OPTION:
					addlLogInfo = change_buffer.toString();
				break;
			}
		}

		return rtn;
	}
	/**
	 * Commits data entered/changed on TimeSheetEntry via EclipseSubroutine to back-end data.
	 * @return true if successful, false otherwise
	 */
	private boolean saveRecord()
	{
		// record will be saved
		boolean rtn = true;
		// Returns true when nothing changed, for example after the user answered No in the reason
		// dialog.
		if (!changed)
			return true;
		// The start is read from its input, while the end comes from the endDatetime field, which
		// is blank for an open entry.
		int startdt = Integer.parseInt(startDatetimeManager.getValue());
		try
		{
			// A loaded record has an id and is updated; a new Timesheet is created through the
			// subroutine.
			if (!entryRecord.getID().equals(""))			// UPDATING RECORD
			{
				// Argument 0 returns an error message; arguments 1 to 8 carry the record id, the
				// datetimes, the inputs and the reason text.
				EclipseSubroutine sbr = new EclipseSubroutine("TC.ENTRY.UPDATE", 9);

				sbr.setArg(1, recordId);
				sbr.setArg(2, startdt);			// new start datetime
				sbr.setArg(3, endDatetime);		// new end datetime
				sbr.setArg(4, notesInput.getID());
				sbr.setArg(5, categoryInput.getID());
				sbr.setArg(7, deptInput.getID());
				sbr.setArg(8, addlLogInfo);

				sbr.call();

				String errorMsg = sbr.getArg(0);
				if (!errorMsg.equals(""))
				{
					EclipseOptionPane.showErrorMessage("updateError", this, errorMsg, "Error Updating Record");

					rtn = false;
				}
			}
			else											// CREATING RECORD
			{
				// The same layout as the update, but it passes the user id instead of a record id,
				// so every index after argument 0 is shifted by one.
				EclipseSubroutine subr = new EclipseSubroutine("TC.ENTRY.CREATE", 10);

				subr.setArg(2, userId);
				subr.setArg(3, startdt);		// start datetime
				subr.setArg(4, endDatetime);	// end datetime
				subr.setArg(5, notesInput.getID());
				subr.setArg(6, categoryInput.getID());
				subr.setArg(8, deptInput.getID());
				subr.setArg(9, addlLogInfo);

				subr.call();

				String errorMsg = subr.getArg(0);
				if (!errorMsg.equals(""))
				{
					EclipseOptionPane.showErrorMessage("createError", this, errorMsg, "Error Creating Record");
					rtn = false;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is printed and counts as a failed save, which keeps the window open.
			e.printStackTrace();
			rtn = false;
		}

		// On success the pane returns "true" to its caller, and changed is cleared so closing no
		// longer asks to save.
		if (rtn)
			setReturnValue(Boolean.toString(true));
		if (rtn)
			changed = false;

		return rtn;
	}
}
