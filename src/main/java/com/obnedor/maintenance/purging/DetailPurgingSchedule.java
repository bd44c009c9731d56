/*
 * Edits the purge schedule of one purge file at a time, held in two parallel row arrays, tableData
 * and additionalData, that are indexed by the same file number. initContent fetches the rows from
 * GET.PURGE.CONTROL when the constructor got none, builds the purging, sleep-time and
 * temporary-disable panels, and then fills the fields from row 1. Choosing another purge file goes
 * through inputValueChanged, which may offer to keep the old row's edits and then reloads every
 * field through refreshInterface. updateData copies field values back into the arrays, and
 * updateSubroutine sends both arrays to SET.PURGE.CONTROL. shouldPromptForSave tracks unsaved
 * edits for the save prompts, and dataChanged records that a save went through.
 */
package com.obnedor.maintenance.purging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The pane listens to its own inputs through inputValueChanged and to its own File menu items
 * through actionPerformed.
 */
public class DetailPurgingSchedule extends ContentPane implements InputChangeListener, ActionListener {

    private static final String CLASS_NAME = DetailPurgingSchedule.class.getName(); 
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    private DateInput disableFromDate;
    private DateInput disableToDate;
    private InputField disableFromTime;
    private InputField disableToTime;
    private JPanel temporarilyDisablePanel;
    /**
     * Index 0 holds the Monday-Friday panel, 1 the Saturday panel and 2 the Sunday panel; tos uses
     * the same order.
     */
    private JPanel froms[] = new JPanel[3];
    private JPanel tos[] = new JPanel[3];
    /**
     * Row number of the file whose values the fields show. It starts at 1 to match
     * refreshInterface(), which first shows row 1.
     */
    private int lastSelectedIndex = 1;
    EMenu menus[];
    private InputField MondayFridayFrom;
    private InputField SaturdayFrom;
    private InputField SundayFrom;
    private InputField MondayFridayTo;
    private InputField SaturdayTo;
    private InputField SundayTo;
    private DateInput nextRunDateInput;
    private InputField nextRunTimeInput;
    private InputField purgeFileInput;
    /**
     * Every input change event leaves this true, including a file switch, because its last step
     * sets it. A successful updateSubroutine clears it, and windowCloseAllowed relies on that.
     */
    private boolean shouldPromptForSave = false;
    /**
     * Columns read here: 1 is the file name and 3 the next run date.
     */
    private EDynArray tableData;
    /**
     * Columns read here: 1 is the time zone, 2 the next run time, 3 the thread count, 4 to 9 the
     * sleep times and 10 to 13 the disable dates and times.
     */
    private EDynArray additionalData;
    private InputPanel threadPanel;
    private NumberInput threadCountInput;
    /**
     * Error text from the last validateInput call, without the header line, so that
     * actionPerformed can place it inside its own confirm dialog.
     */
    private String validationMessage = "";
    private boolean dataChanged = false;

    public DetailPurgingSchedule() {
        super("Detailed Purging Schedule Setup");
    }

    /**
     * With rows passed in, initContent skips the host call and edits these arrays directly.
     */
    public DetailPurgingSchedule(EDynArray initialTableData, EDynArray initialAdditionalData) {
        super("Detail Purging Schedule Setup");
        tableData = initialTableData;
        additionalData = initialAdditionalData;
    }

    /**
     * Handles both the purge file field and the menu items; the menu items are told apart by their
     * command text.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource().equals(purgeFileInput)) {
            // The check is silent here because the confirm dialog below shows validationMessage
            // itself.
            if (!validateInput(false)) {
                if (EclipseOptionPane.showConfirmDialog("sureofchange", this, 
                        "The information you entered on this screen is invalid:\n"
                        + validationMessage
                        + "\nWould you like to disregard your changes?", "Continue without save?", 
                        EclipseOptionPane.YES_NO_CANCEL_OPTION) == EclipseOptionPane.YES_OPTION) {
                    // Reloads the fields from the row named by the purge file field and drops the
                    // invalid edits; lastSelectedIndex is not changed here.
                    refreshInterface(Integer.parseInt(purgeFileInput.getID()));
                }
                return;
            } else {
                // Valid edits go into the current row in memory only; nothing is sent to the host
                // until Save.
                updateData(-1);
            }
        } else if (evt.getActionCommand().equals("Save")) {
            // Nothing is written or sent when validation fails; the errors are shown instead.
            if (validateInput(true)) {
                updateData(-1);
                updateSubroutine();
            }
        } else if (evt.getActionCommand().equals("Exit")) {
            closeWindow();
        }
    }

    /**
     * A blank stored time shows as blank rather than being passed to the conversion.
     */
    private String EclipseTimeToDisplayStr(String eclipseTime) {
        if (eclipseTime.isEmpty()) {
            return "";
        }
        return ToolsDateTime.convertEclipseTime(eclipseTime);
    }

    /**
     * Builds a new File menu on each call. Both items report back to actionPerformed, which
     * matches their command text "Save" and "Exit".
     */
    public Component[] getExternalMenus() {
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        EMenuItem saveItem = menus[0].addItem("Save", 'S', 0, this);
        saveItem.setAccelerator(KeyStroke.getKeyStroke('S', java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menus[0].addSeparator();
        menus[0].addItem("Exit", 0x78, 0x7b, this);
        return menus;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * The rows must be there before the panels are built, which read them, and the panels before
     * the refresh, which writes into the input fields.
     */
    public void initContent() {
        // Rows given to the constructor are kept; otherwise they are fetched from the host.
        if (tableData == null) {
            loadPreviouslyDefinedData();
        }
        setLayout(new BorderLayout());
        add(createPurgePanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        refreshInterface();
    }

    /**
     * Needs tableData before it runs, because it reads the row of lastSelectedIndex. Editability
     * is set once here, from the row selected at build time; refreshInterface does not change it
     * when another file is chosen.
     */
    public JPanel createPurgePanel() {
        nextRunDateInput = new DateInput("next_run_date_input");
        nextRunTimeInput = new InputField("next_run_time_input", new TimeValidation(false), -1, false);
        nextRunDateInput.addInputChangeListener(this);
        nextRunTimeInput.addInputChangeListener(this);

        // initContent() has set tableData by now. The next-run inputs are editable only when the
        // row already holds a next run date.
        if (tableData.get(lastSelectedIndex, 3).toString().isEmpty()) {
            nextRunDateInput.setEditable(false);
            nextRunTimeInput.setEditable(false);
        } else {
            nextRunDateInput.setEditable(true);
            nextRunTimeInput.setEditable(true);
        }


        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Purging"));
        JPanel top_panel = new JPanel(new BorderLayout());
        // The field cannot be typed into. refreshInterface() sets its value, its ID is used as the
        // row number, and its change events drive the file switch in inputValueChanged.
        purgeFileInput = new InputField("PurgeFile");
        purgeFileInput.setPreferredWidth(25);
        purgeFileInput.setNullsAllowed(false);
        purgeFileInput.setEditable(false);
        InputPanel pf = new InputPanel();
        pf.add("Purge File", purgeFileInput);

        top_panel.add(pf, BorderLayout.WEST);
        threadPanel = new InputPanel();
        // The range limits the thread count to 1 through 10.
        this.threadCountInput = new NumberInput("Threads", 0);
        this.threadCountInput.setMaximumRange(10);
        this.threadCountInput.setMinimumRange(1);
        this.threadCountInput.setPreferredWidth(5);
        this.threadCountInput.addInputChangeListener(this);
        this.threadPanel.add("Threads", this.threadCountInput);

        top_panel.add(this.threadPanel, BorderLayout.EAST);
        panel.add(top_panel, BorderLayout.NORTH);
        panel.add(createDateTimePanel(nextRunDateInput, nextRunTimeInput, "Next Run Date"));
        return panel;
    }

    public JPanel createCenterPanel() {
        InputPanel panel = new InputPanel();
        panel.add(createSleepPanel());
        panel.add(createTemporaryDisablePanel());
        return panel;
    }

    /**
     * Lays out a three-column grid: day labels in column 0, From panels in column 1 and To panels
     * in column 2, with rows 0 to 2 for Monday-Friday, Saturday and Sunday. The six time fields
     * must exist before refreshInterface fills them.
     */
    public JPanel createSleepPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.ipadx = 5;

        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(0, 0, 2, 0);
        c.anchor = GridBagConstraints.WEST;

        panel.add(new JLabel("Sleep on Monday-Friday"), c);
        c.gridy++;
        panel.add(new JLabel("Sleep on Saturday"), c);
        c.gridy++;
        panel.add(new JLabel("Sleep on Sunday"), c);


        // The clone keeps the padding, insets and anchor of c. Its cell position is reset because
        // each inner panel has its own grid.
        GridBagConstraints c2 = (GridBagConstraints) c.clone();
        c2.gridy = 0;
        c2.gridx = 0;
        MondayFridayFrom = new InputField("monday_friday_from_time", new TimeValidation(false), -1, true);
        SaturdayFrom = new InputField("saturday_from_time", new TimeValidation(false), -1, true);
        SundayFrom = new InputField("sunday_from_time", new TimeValidation(false), -1, true);
        MondayFridayTo = new InputField("monday_friday_to_time", new TimeValidation(false), -1, true);
        SaturdayTo = new InputField("saturday_to_time", new TimeValidation(false), -1, true);
        SundayTo = new InputField("sunday_to_time", new TimeValidation(false), -1, true);
        SaturdayFrom.addInputChangeListener(this);
        SaturdayTo.addInputChangeListener(this);
        MondayFridayFrom.addInputChangeListener(this);
        MondayFridayTo.addInputChangeListener(this);
        SundayFrom.addInputChangeListener(this);
        SundayTo.addInputChangeListener(this);

        SaturdayFrom.setPreferredWidth(13);
        SaturdayTo.setPreferredWidth(13);
        MondayFridayFrom.setPreferredWidth(13);
        MondayFridayTo.setPreferredWidth(13);
        SundayFrom.setPreferredWidth(13);
        SundayTo.setPreferredWidth(13);
        // Each inner panel puts its label at gridx 0 and its time field at gridx 1, and only the
        // field stretches.
        froms[0] = new JPanel(new GridBagLayout());
        froms[1] = new JPanel(new GridBagLayout());
        froms[2] = new JPanel(new GridBagLayout());
        c2.weightx = 0;
        c2.fill = GridBagConstraints.NONE;
        froms[0].add(new JLabel("From"), c2);
        froms[1].add(new JLabel("From"), c2);
        froms[2].add(new JLabel("From"), c2);
        c2.gridx++;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.anchor = GridBagConstraints.WEST;
        c2.weightx = 0.5f;
        froms[0].add(MondayFridayFrom, c2);
        froms[1].add(SaturdayFrom, c2);
        froms[2].add(SundayFrom, c2);
        c2.gridy = 0;
        c2.gridx = 0;
        tos[0] = new JPanel(new GridBagLayout());
        tos[1] = new JPanel(new GridBagLayout());
        tos[2] = new JPanel(new GridBagLayout());
        c2.anchor = GridBagConstraints.EAST;
        c2.weightx = 0;
        c2.fill = GridBagConstraints.NONE;
        tos[0].add(new JLabel(" To"), c2);
        tos[1].add(new JLabel(" To"), c2);
        tos[2].add(new JLabel(" To"), c2);
        c2.gridx++;
        c2.weightx = 0.5f;
        c2.anchor = GridBagConstraints.WEST;
        c2.fill = GridBagConstraints.HORIZONTAL;
        tos[0].add(MondayFridayTo, c2);
        tos[1].add(SaturdayTo, c2);
        tos[2].add(SundayTo, c2);
        // c is reused for the outer grid. It still carries the WEST anchor from the label cells
        // until the To column switches it to EAST.
        c.gridy = 0;
        c.gridx = 1;
        c.weightx = 0.5f;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(froms[0], c);
        c.gridy++;
        panel.add(froms[1], c);
        c.gridy++;
        panel.add(froms[2], c);
        c.gridy++;

        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 2;
        panel.add(tos[0], c);
        c.gridy++;
        panel.add(tos[1], c);
        c.gridy++;
        panel.add(tos[2], c);
        c.gridy++;
        JPanel containing_panel = new JPanel(new BorderLayout());
        containing_panel.setBorder(BorderFactory.createTitledBorder("Sleeping During Business Hours"));
        // Placing the grid at SOUTH keeps it at its preferred height inside the titled border.
        containing_panel.add(panel, BorderLayout.SOUTH);
        return containing_panel;
    }

    /**
     * Builds the start and end date-time rows of the disable window; validateInput checks these
     * four inputs as a group.
     */
    private JPanel createTemporaryDisablePanel() {
        disableToDate = new DateInput("disable_to_date");
        disableFromDate = new DateInput("disable_from_date");
        disableToTime = new InputField("disable_to_time", new TimeValidation(false), -1, true);
        disableFromTime = new InputField("disable_from_time", new TimeValidation(false), -1, true);
        disableToDate.addInputChangeListener(this);
        disableFromDate.addInputChangeListener(this);
        disableToTime.addInputChangeListener(this);
        disableFromTime.addInputChangeListener(this);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Temporarily Disable Purge"));
        temporarilyDisablePanel = new JPanel(new BorderLayout());
        temporarilyDisablePanel.add(createDateTimePanel(disableFromDate, disableFromTime, "Disable Start Date"), BorderLayout.CENTER);
        temporarilyDisablePanel.add(createDateTimePanel(disableToDate, disableToTime, "Disable End Date  "), BorderLayout.SOUTH);
        panel.add(temporarilyDisablePanel, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * The 1 by 2 GridLayout gives the date and the time halves of equal width.
     */
    private JPanel createDateTimePanel(DateInput d, InputField t, String date_label) {
        JPanel panel = new JPanel(new GridLayout(1, 2));
        InputPanel p = new InputPanel();
        p.add(date_label, d);
        panel.add(p);
        InputPanel time = new InputPanel();
        time.add("  Time", t);
        panel.add(time);
        return panel;
    }

    /**
     * The time zone is read once from the row selected at build time and is not refreshed when
     * another file is chosen.
     */
    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar status_bar = new EclipseStatusBar();
        status_bar.add("Time Zone : " + additionalData.get(lastSelectedIndex, 1).toString(), new JLabel(""), 0.8d);
        return status_bar;
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // Only a purge file change can switch rows; any other input event falls through and just
        // marks the form as changed.
        if (evt.getSource().equals(purgeFileInput)) {
            int result = 0;
            if (shouldPromptForSave) {
                // The prompt appears only when edits are pending.
                result = EclipseOptionPane.showSaveDialog(this, " " + purgeFileInput.getDisplayString());

                // The old row is saved only if the dialog answer is 6 and the input passes
                // validation.
                if (result == EclipseOptionPane.YES_OPTION
                        && validateInput(true)) {
                    // The edits are kept in the arrays in memory only. The field's ID already
                    // names the new row, so updateData leaves the old row's name as it was.
                    updateData(lastSelectedIndex);
                }
            }

            // A cancel (0) keeps the current row; otherwise the selection switches.
            if (!shouldPromptForSave || result != 0) {
                lastSelectedIndex = Integer.parseInt(purgeFileInput.getID());
                refreshInterface(lastSelectedIndex);
                shouldPromptForSave = false;
            }
        }
        // Runs after the switch branch too, so the flag is true again after every event.
        shouldPromptForSave = true;
    }

    private void loadPreviouslyDefinedData() {
        // Asks the host for the schedule rows; the call takes 3 arguments.
        EclipseSubroutine subr = new EclipseSubroutine("GET.PURGE.CONTROL", 3);

        try {
            subr.call();
        } catch (Exception ex) {
            LOGGER.error("Could not call GET.PURGE.CONTROL", ex);
        }

        // Arguments 0 and 1 become the two row arrays, and they are read after the call whether or
        // not it threw.
        tableData = new EDynArray(subr.getArg(0));
        additionalData = new EDynArray(subr.getArg(1));
    }

    private void refreshInterface() {
        // Puts row 1 in the purge file field, with ID "1" and row 1's name, so that the field and
        // lastSelectedIndex agree on the first row shown.
        purgeFileInput.setValue("1", tableData.get(1, 1).toString());
        refreshInterface(1);
    }

    /**
     * Copies one row of both arrays into the fields. It writes each field, so nothing from the
     * previous row is left behind.
     */
    private void refreshInterface(int selectedFile) {
        String dateString = tableData.get(selectedFile, 3).toString();

        if (!dateString.isEmpty()) {
            nextRunDateInput.setDate(dateString);
        } else {
            nextRunDateInput.clearValue();
        }
        String nextRunTime = additionalData.get(selectedFile, 2).toString();

        if (nextRunTime.isEmpty()) {
            nextRunTimeInput.clearValue();
        } else {
            nextRunTimeInput.setValue(nextRunTime, this.EclipseTimeToDisplayStr(nextRunTime));
        }

        String threadCount = additionalData.get(selectedFile, 3).toString();

        // A blank thread count hides the thread input. updateData then skips column 3, so the
        // blank value is kept on save.
        if (threadCount.isEmpty()) {
            this.threadPanel.setVisible(false);
        } else {
            this.threadPanel.setVisible(true);
            this.threadCountInput.setValue(threadCount);
        }

        String sleepTimes[] = new String[6];
        
        // Reads columns i + 4. For example, i = 0 reads column 4 (Monday-Friday From) and i = 5
        // reads column 9 (Sunday To).
        for (int i = 0; i < 6; i++) {
            sleepTimes[i] = additionalData.get(selectedFile, i + 4).toString();
        }
        MondayFridayFrom.setValue(sleepTimes[0], EclipseTimeToDisplayStr(sleepTimes[0]));
        MondayFridayTo.setValue(sleepTimes[1], EclipseTimeToDisplayStr(sleepTimes[1]));
        SaturdayFrom.setValue(sleepTimes[2], EclipseTimeToDisplayStr(sleepTimes[2]));
        SaturdayTo.setValue(sleepTimes[3], EclipseTimeToDisplayStr(sleepTimes[3]));
        SundayFrom.setValue(sleepTimes[4], EclipseTimeToDisplayStr(sleepTimes[4]));
        SundayTo.setValue(sleepTimes[5], EclipseTimeToDisplayStr(sleepTimes[5]));

        // Columns 12 and 10 hold the end and start dates; unlike the next run date, they are set
        // without a blank check.
        disableToDate.setDate(additionalData.get(selectedFile, 12).toString());
        disableFromDate.setDate(additionalData.get(selectedFile, 10).toString());

        String toTime = additionalData.get(selectedFile, 13).toString();
        String fromTime = additionalData.get(selectedFile, 11).toString();
        disableToTime.setValue(toTime, EclipseTimeToDisplayStr(toTime));
        disableFromTime.setValue(fromTime, EclipseTimeToDisplayStr(fromTime));
    }

    /**
     * Writes the fields into row currentIndex of both arrays, where -1 means the current row.
     * Times are written as the fields' IDs, which are the stored values rather than the display
     * text.
     */
    public void updateData(int currentIndex) {
        if (currentIndex == -1) {
           currentIndex = lastSelectedIndex;
        }
        // The file name is written only when this row is the one the purge file field points at.
        // For example, after a switch from row 2 to row 3, the ID is "3", so calling this method
        // with 2 leaves row 2's name unchanged.
        if (String.valueOf(currentIndex).equals(purgeFileInput.getID())) {
            tableData.set(currentIndex, 1, purgeFileInput.getDisplayString());
        }
        // A blank next run date is stored as an empty string; otherwise it is stored in the format
        // returned by getEclipseDate.
        if (nextRunDateInput.getDisplayString().isEmpty()) {
            tableData.set(currentIndex, 3, "");
        } else {
            tableData.set(currentIndex, 3, nextRunDateInput.getEclipseDate());
        }
        additionalData.set(currentIndex, 2, nextRunTimeInput.getID());
        // When the thread input is hidden, column 3 keeps its old content.
        if (this.threadPanel.isVisible()) {
            additionalData.set(currentIndex, 3, this.threadCountInput.getLongValue());
        }
        additionalData.set(currentIndex, 4, MondayFridayFrom.getID());
        additionalData.set(currentIndex, 5, MondayFridayTo.getID());
        additionalData.set(currentIndex, 6, SaturdayFrom.getID());
        additionalData.set(currentIndex, 7, SaturdayTo.getID());
        additionalData.set(currentIndex, 8, SundayFrom.getID());
        additionalData.set(currentIndex, 9, SundayTo.getID());
        additionalData.set(currentIndex, 10, disableFromDate.getEclipseDate());
        additionalData.set(currentIndex, 11, disableFromTime.getID());
        additionalData.set(currentIndex, 12, disableToDate.getEclipseDate());
        additionalData.set(currentIndex, 13, disableToTime.getID());
    }

    /**
     * Sends every row to the host, then replaces only the current row with what the host returns.
     * A failure is logged and reported, and the form stays dirty.
     */
    public void updateSubroutine() {
        // Arguments 2 and 3 are sent as empty strings.
        EclipseSubroutine subr = new EclipseSubroutine("SET.PURGE.CONTROL", 4);
        subr.setArg(0, tableData);
        subr.setArg(1, additionalData);
        subr.setArg(2, "");
        subr.setArg(3, "");

        try {
            subr.call();
            tableData.set(lastSelectedIndex, subr.getArg(0));
            additionalData.set(lastSelectedIndex, subr.getArg(1));
            // Clearing the prompt flag only on success is what lets windowCloseAllowed tell
            // whether the save worked.
            dataChanged = true;
            shouldPromptForSave = false;
        } catch (Exception ex) {
            LOGGER.error("Could not call SET.PURGE.CONTROL:" + ex.toString(), ex);
            EclipseOptionPane.showErrorMessage(" ", this, "The purging schedule could not be saved.", "Error");
        }
    }

    /**
     * Collects every problem before returning rather than stopping at the first one. Times are
     * compared as the integers that Tools.uniInt gives for the fields' IDs.
     */
    private boolean validateInput(boolean displayMessage) {
        boolean valid = true;
        StringBuilder error_message = new StringBuilder(256);
        int MondayFridayFromTime = Tools.uniInt(MondayFridayFrom.getID());
        int MondayFridayToTime = Tools.uniInt(MondayFridayTo.getID());
        int SaturdayFromTime = Tools.uniInt(SaturdayFrom.getID());
        int SaturdayToTime = Tools.uniInt(SaturdayTo.getID());
        int SundayFromTime = Tools.uniInt(SundayFrom.getID());
        int SundayToTime = Tools.uniInt(SundayTo.getID());
        // A To value below its From value fails. For example, a To of 3 against a From of 5 adds
        // the Monday-Friday message; equal values pass.
        if (MondayFridayToTime < MondayFridayFromTime) {
            valid = false;
            error_message.append("Either the 'Monday-Friday From time' must be before the 'Monday-Friday To' time or both times must be left blank.\n");
        }

        if (SaturdayToTime < SaturdayFromTime) {
            valid = false;
            error_message.append("Either the 'Saturday From time' must be before the 'Saturday To' time or both times must be left blank.\n");
        }

        if (SundayToTime < SundayFromTime) {
            valid = false;
            error_message.append("Either the 'Sunday From time' must be before the 'Sunday To' time or both times must be left blank.\n");
        }

        // The disable window is checked only when at least one of its four inputs shows text.
        if ((!disableToDate.getDisplayString().isEmpty()) || 
            (!disableToTime.getDisplayString().isEmpty()) || 
            (!disableFromDate.getDisplayString().isEmpty()) || 
            (!disableFromTime.getDisplayString().isEmpty())) {
            // A later start date fails. On the same date the start time must be strictly less than
            // the end time, so equal times fail. When the start date is earlier, the times are not
            // compared.
            int result = disableFromDate.getDate().compareTo(disableToDate.getDate());

            if (result > 0) {
                valid = false;
                error_message.append("The 'Disable Start Date' must occur on or before the 'Disable End Date'\n");
            } else {
                if (result == 0) {
                    if (Tools.uniInt(disableFromTime.getID())
                            >= Tools.uniInt(disableToTime.getID())) {
                        valid = false;
                        error_message.append("The 'Disable End Time' must occur after the 'Disable Start Time'\n");
                    }
                }
            }
        }
        // Stored before the header is added, so actionPerformed gets the errors alone.
        validationMessage = error_message.toString();
        if (!valid && displayMessage) {
            error_message.insert(0, "There are problems with the parameters you entered:\n");
            EclipseOptionPane.showErrorMessage(" ", this, error_message.toString(), "Error");
        }
        return valid;
    }

    /**
     * 6 validates, saves and then closes once the save succeeds, 0 keeps the window open, and any other answer closes without
     * saving.
     */
    public boolean windowCloseAllowed() {
        if (this.shouldPromptForSave) {
            int retVal = EclipseOptionPane.showSaveDialog("save", this);

            if (retVal == EclipseOptionPane.YES_OPTION) {
                if (!validateInput(true)) {
                    return false;
                }
                updateData(-1);
                updateSubroutine();
                // updateSubroutine clears the flag only when the host call succeeds, so a flag
                // that is still set means the save failed and the window stays open.
                if (this.shouldPromptForSave) {
                    return false;
                }
            } else if (retVal == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            }
        }

        return true;
    }

    /**
     * True once any save from this pane has gone through; it is never reset.
     */
    public boolean dataChanged() {
        return dataChanged;
    }
}
