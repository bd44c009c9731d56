/*
 * Shows one user's time off history for one category between a start and end datetime, and opens
 * entry, edit and log windows for the selected row. frameOpened fills in any blank defaults, then
 * loads the table. display copies the current inputs into the fields and selectOptions, calls the
 * TC.TIMEOFF.DETAIL.READ subroutine, and loads its rows into the table. Input changes, the Update
 * button and the refresh after a dialog all run display again. auth_level, read once on open,
 * decides whether another user may be viewed and whether accruals may be added.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays time off detail from a starting date.
 */
public class TimeOffDetail extends ContentPane
                           implements ActionListener
{

    private static final Logger LOGGER = Logger.getLogger(TimeSheetMaint.class);
    /**
     * Starts blank unless given; frameOpened puts the session user here, and display then
     * overwrites it from userInput.
     */
    private String userId;       // Id of user to display
    private String timeOffCategoryId; // Id of time off category to display
    /**
     * When blank, frameOpened sets it to 23:59:59 today in the user's default time zone; it then
     * seeds endDatetime.
     */
    private String asOfDatetime; // Ending datetime for data selection
    private String startDatetime;
    private String endDatetime;
    private String timeZone;
    private InputField userInput;
    private InputField timeOffCategoryInput;
    private DatetimeInputManager startDatetimeManager;
    private DatetimeInputManager endDatetimeManager;
    private EclipseTable table;
    /**
     * Reused on every display call: positions 1 to 5 are overwritten each time with user,
     * category, start, end and time zone.
     */
    private EDynArray selectOptions;
    /**
     * -1 blocks viewing other users and adding accruals, 1 blocks adding accruals, and 2 blocks
     * adding accruals only to the session user's own record.
     */
    private int auth_level;

    /**
     * Creates a new instance of TimeOffDetail using default
     * values of current user id and end of the current day as of date.
     */
    public TimeOffDetail()
    {
        // Empty strings make frameOpened use the session user, the system time zone and the end of
        // today. With no category given, no data is loaded on open.
        this("", "", "", "");
    }



    /**
     * Creates a new instance of TimeOffDetail.
     * @param user_id Id of user to display.
     * @param category_id Id of time off category to display.
     * @param as_of_datetime Last datetime to display.
     * @param time_zone Code of time zone for display.
     */
    public TimeOffDetail(String user_id, String category_id, String as_of_datetime, String time_zone)
    {
        userId = user_id;
        timeOffCategoryId = category_id;
        asOfDatetime = as_of_datetime;
        timeZone = time_zone;
        selectOptions = new EDynArray();
    }

    /**
     * Initializes the GUI.
     */
    public void initContent()
    {
        setLayout(new java.awt.BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        setTitle("Time Off Detail Maintenance");


    }

    /**
     * Lays out three grid rows: category, user and time zone on row 0, start date and time on row
     * 1, end date and time plus the Update button on row 2. The only time zone input comes from
     * startDatetimeManager; frameOpened later makes the end manager share it.
     */
    public JPanel createTopPanel()
    {
        timeOffCategoryInput = new InputField("Time Off Category", new ControlValidation("TC.TIMEOFF.CATEGORIES"), 15, false);
        timeOffCategoryInput.setPreferredWidth(15);
        // The panel listens to every input, so any change reaches inputValueChanged and, unless it
        // is refused there, reloads the table.
        timeOffCategoryInput.addInputChangeListener(this);
        userInput = new InputField("User Name",
                                   new Validation("S:VERF.USER.ID", "CALL SEL.CONV.INITIALS"),
                                   35, false);
        userInput.setPreferredWidth(30);
        userInput.addInputChangeListener(this);

        startDatetimeManager = new DatetimeInputManager();
        startDatetimeManager.addInputChangeListener(this);
        endDatetimeManager = new DatetimeInputManager();
        endDatetimeManager.addInputChangeListener(this);

        JPanel panel = new JPanel(new java.awt.GridBagLayout());
        java.awt.GridBagConstraints gc = Tools.createConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        gc.fill = java.awt.GridBagConstraints.NONE;
        gc.anchor = java.awt.GridBagConstraints.WEST;
        panel.add(new JLabel("Time Off Category"), gc);
        gc.gridx++;
        gc.weightx = 0.4;
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(timeOffCategoryInput, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        gc.fill = java.awt.GridBagConstraints.NONE;
        gc.anchor = java.awt.GridBagConstraints.WEST;
        panel.add(new JLabel("User Name"), gc);
        gc.gridx++;
        gc.weightx = 0.4;
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(userInput, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        gc.fill = java.awt.GridBagConstraints.NONE;
        panel.add(new javax.swing.JLabel("Time Zone"), gc);
        gc.gridx++;
        gc.weightx = 0.2;
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(startDatetimeManager.getTimeZoneInput("TimeZoneInput", 4), gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        gc.fill = java.awt.GridBagConstraints.NONE;
        gc.anchor = java.awt.GridBagConstraints.WEST;
        panel.add(new JLabel("Start Date"), gc);
        gc.gridx++;
        gc.weightx = 0.4;
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(startDatetimeManager.getDateInput("StartDateInput", 10), gc);
        gc.gridx++;
        gc.weightx = 0.0;
        gc.fill = java.awt.GridBagConstraints.NONE;
        panel.add(new JLabel("Start Time"), gc);
        gc.gridx++;
        gc.weightx = 0.4;
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(startDatetimeManager.getTimeInput("StartTimeInput", 10), gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        gc.fill = java.awt.GridBagConstraints.NONE;
        gc.anchor = java.awt.GridBagConstraints.WEST;
        panel.add(new JLabel("End Date"), gc);
        gc.gridx++;
        gc.weightx = 0.4;
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(endDatetimeManager.getDateInput("EndDateInput", 10), gc);
        gc.gridx++;
        gc.weightx = 0.0;
        gc.fill = java.awt.GridBagConstraints.NONE;
        panel.add(new JLabel("End Time"), gc);
        gc.gridx++;
        gc.weightx = 0.4;
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(endDatetimeManager.getTimeInput("EndTimeInput", 10), gc);

        gc.gridx++;
        gc.weightx = 0.0;
        gc.fill = java.awt.GridBagConstraints.NONE;
        gc.anchor = java.awt.GridBagConstraints.WEST;
        com.obnedor.EButton button = new com.obnedor.EButton("", "Update");
        button.addActionListener(this);
        button.setMnemonic('p');
        panel.add(button, gc);

        JPanel mainPanel = new JPanel(new java.awt.BorderLayout());
        mainPanel.add(panel, java.awt.BorderLayout.CENTER);
        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        return mainPanel;
    }

    /**
     * Creates generic center panel.
     * @return New center Container.
     */
    public java.awt.Container createCenterPanel()
    {
        // Values in the table are read back by index elsewhere: edit and viewLog read column 3
        // (Type) to choose the record kind.
        EclipseTableColumn[] cols = new EclipseTableColumn[5];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Date", false, 20);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Hours", false, 8);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Remaining", false, 8);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Type", false, 10);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Notes", false, 40);
        table = new EclipseTable(cols, false, false);
        table.setVisibleRowCount(15);
        // The popup labels match the commands tested in actionPerformed, so renaming one breaks
        // that dispatch.
        EMenuItem[] items = new EMenuItem[3];
        items[0] = new EMenuItem("Add Time Off Accrual");
        items[0].addActionListener(this);
        items[1] = new EMenuItem("Edit");
        items[1].addActionListener(this);
        items[2] = new EMenuItem("Maintenance Log");
        items[2].addActionListener(this);
        table.setPopupMenuItems(items);
        JPanel panel = new JPanel(new java.awt.BorderLayout());
        panel.add(table.getScrollContainer(), java.awt.BorderLayout.CENTER);
        return panel;
    }

    /**
     * Creates status bar component.
     * @return New status bar.
     */
    private JPanel createStatusBar()
    {
        EclipseStatusBar sbar = new EclipseStatusBar();
        sbar.add(getViewOnlyLabel(), 0.5, 0.15);
        sbar.add(table.getLineInfoComponent(), 5, 0.15);
        return sbar;
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    public java.awt.Component[] getExternalMenus()
    {
        // Item labels serve as action commands and must match the strings in actionPerformed.
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Add Time Off Accrual", 'A', 'A', this);
        menus[0].addItem("Edit", 'E', 'E', this);
        menus[0].addItem("Maintenance Log", 'L', 'L', this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 120, 123, this);
        return menus;
    }

    /**
     * Called when this form is opened.
     * @param ev Standard event parameter.
     */
    public void frameOpened(EclipseFrameEvent ev)
    {
        timeOffCategoryInput.setValue(timeOffCategoryId);

        // Blank fields are filled here instead of in the constructor, so a caller can pass "" to
        // mean the session default.
        if (userId.equals(""))
            userId = EclipseSession.getUserID();
        userInput.setValue(userId);

        if (timeZone.equals(""))
            timeZone = TimeZoneUtil.getTimeZone();

        if (asOfDatetime.equals("")) {
            Calendar c = Calendar.getInstance(DatetimeInputManager.getUsersDefaultTimeZone().toTimeZone());
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 0);
            asOfDatetime = ToolsDateTime.toEclipseDatetime(c);
        }

        endDatetime = asOfDatetime;
        endDatetimeManager.setValue(endDatetime);

        // The start defaults to one year before the end. For example, an end of 23:59:59 today
        // gives a start of 23:59:59 on the same date a year earlier.
        Calendar cs = ToolsDateTime.fromEclipseDatetime(endDatetime);
        cs.add(Calendar.YEAR, -1);
        startDatetime = ToolsDateTime.toEclipseDatetime(cs);
        startDatetimeManager.setValue(startDatetime);

        // The display zone is set on the start manager only. Sharing its time zone input keeps
        // both managers in one zone, the zone that display reads back from startDatetimeManager.
        startDatetimeManager.setDisplayTimeZone("", timeZone);
        endDatetimeManager.shareTimeZoneInputWith(startDatetimeManager);

        // Read before any user change can be checked in inputValueChanged, which relies on it.
        auth_level = Authorization.getLevel("TIME.CLOCK.ADJUST");

        // Data loads on open only when every selection is present. The default constructor leaves
        // the category blank, so it opens with an empty table.
        if (!timeOffCategoryId.equals("") && !userId.equals(""))
        {
            if (!startDatetime.equals("") && !endDatetime.equals("")) {
                display();
                table.requestFocus();
            }
        }
    }

    public boolean shouldShowPane(ContentPane pane) {
        return AddOnProducts.isAddOnEnabled(6);
    }

    public void inputValueChanged(InputChangeEvent ev) {
        Object src = ev.getSource();

        // A change to another user, compared case-insensitively with the session user, is refused
        // at level -1. The old ID and display text are put back and the method returns before
        // display, so the table keeps the last allowed user's data.
        if (src.equals(userInput)) {
            if (!ev.getNewID().equalsIgnoreCase(EclipseSession.getUserID())
             && auth_level == -1) {
                String msg = "You are not authorized to view other users timeoff records.";
                com.obnedor.EclipseOptionPane.showErrorMessage("TimeOffDetail_NotAuthorized", this, msg, "Not Authorized");
                userInput.setID(ev.getOldID());
                userInput.setDisplayString(ev.getOldDisplayString());
                userInput.requestFocus();
                return;
            }
        }
        // Category, start, end and permitted user changes all reload the table immediately.
        display();
    }

    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Add Time Off Accrual")) {
            addAccrual();
        } else if (cmd.equals("Edit")) {
            edit();
        } else if (cmd.equals("Maintenance Log")) {
            viewLog();
        } else if (cmd.equals("Update")) {
            display();
        }
    }

    /**
     * Displays data on form.
     */
    private void display()
    {
        // Reads every selection back from its input, so the fields always match what was last
        // queried, and later dialogs use these values.
        timeOffCategoryId = timeOffCategoryInput.getID().toString();
        userId = userInput.getID();
        startDatetime = startDatetimeManager.getValue();
        endDatetime = endDatetimeManager.getValue();
        timeZone = startDatetimeManager.getDisplayTimeZone().getEclipseDisplay();

        try {
            // The subroutine uses three arguments: 0 returns an error message, 1 returns the rows,
            // and 2 carries the selection options.
            EclipseSubroutine sbr = new EclipseSubroutine("TC.TIMEOFF.DETAIL.READ",3);
            selectOptions.set(1, userId);
            selectOptions.set(2, timeOffCategoryId);
            selectOptions.set(3, startDatetime);
            selectOptions.set(4, endDatetime);
            selectOptions.set(5, timeZone);
            sbr.setArg(2, selectOptions);
            sbr.call();
            String errorMsg = sbr.getArg(0);
            // An error message is shown, but the rows returned are still loaded into the table.
            if (!errorMsg.equals("")) {
                com.obnedor.EclipseOptionPane.showErrorMessage("display", this, errorMsg);
            }

            EDynArray displayData = new EDynArray(sbr.getArg(1));
            table.setData(displayData);

            int dct = displayData.dcount();
            // Value 6 of each returned row is its record ID. It is kept as "recordId" extra data
            // under the zero-based row (i - 1), for edit and viewLog to use.
            for(int i = 1; i <= dct; i++) {
                table.setAdditionalData("recordId", displayData.get(i, 6), i - 1);
            }
        } catch(Exception e) {
            LOGGER.error("Failed to complete call to subroutine TC.TIMEOFF.DETAIL.READ.", e);
        }
    }

    private void addAccrual() {
        // Level -1 or 1 may never add accruals. Level 2 may add them only for a user other than
        // the session user. Any other level passes both checks.
        if (auth_level == -1
                || auth_level == 1) {
            String msg = "Not authorized to add accruals!";
            com.obnedor.EclipseOptionPane.showErrorMessage("TimeOffDetail_NoAddAccrual",
                    this, msg, "Not Authorized");
            return;
        }
        if (auth_level == 2
                && userId.equalsIgnoreCase(EclipseSession.getUserID())) {
            String msg = "Not authorized to add accruals to your timesheet!";
            com.obnedor.EclipseOptionPane.showErrorMessage("TimeOffDetail_NoAddAccrualOwn",
                    this, msg, "Not Authorized");
            return;
        }
        // The dialog gets the current user, time zone and category. A returned "true" means it
        // saved, so the table is reloaded.
        String rtn = EclipseWindowController.showDialog(this,
                new TimeOffAccrualEntry("", userId, timeZone,
                timeOffCategoryId), true, true);
        if (rtn.equals(Boolean.toString(true))) {
            display();
        }
    }

    private void edit() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        // Rows of type "Accrual" open the accrual editor with their record ID and a blank
        // category. Any other type is treated as a timesheet record.
        String recordType = table.getIDValueAt(row, 3);
        String recordId = table.getAdditionalData("recordId", row).toString();
        String rtn = "";
        if (recordType.equals("Accrual")) {
            rtn = EclipseWindowController.showDialog(this,
                    new TimeOffAccrualEntry(recordId, userId, timeZone,
                    ""), true, true);
        } else {
            rtn = EclipseWindowController.showDialog(this,
                    new TimeSheetEntry(userId, "", recordId),
                    true, true);
        }
        if (rtn.equals(Boolean.toString(true))) {
            display();
        }
    }

    private void viewLog() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        // The record type chooses which file's maintenance log to show. The same record ID is
        // passed as both ID arguments.
        String recordType = table.getIDValueAt(row, 3);
        String recordId = table.getAdditionalData("recordId",
                row).toString();
        String fileId;
        if (recordType.equals("Accrual")) {
            fileId = "TIMESHEET.ACCRUALS";
        } else {
            fileId = "TIMESHEET";
        }
        EclipseWindowController.createWindow(this,
                new MaintenanceLog(fileId, recordId, recordId));
    }

}
