package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.locks.RecordLock;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class allows to see the commission pay periods setup saved into the
 * control file.
 */

public class CommissionPayPeriod extends ControlRecordEditor implements TableRowListener {

    //interface inputs related variables   
    private InputField profileIdInput;
    private NumberInput fiscalYearInput;
    private EButton newProfileButton;
    private EButton newFiscalYearButton;
    private EButton deleteProfileButton;
    private EButton deleteFiscalYearButton;
    private JLabel fiscalYearLimits;
    
    //table related variables
    private EclipseTableColumn cols[];
    private EclipseTable table;
    
    //data related variables
    private EDynArray allProfiles;
    private EDynArray allFiscalYears;
    private EDynArray allPeriods;
    private EDynArray allStartDates;
    private EDynArray allEndDates;
    
    private String lockByUser;
    private int startFiscalYear;
    private int endFiscalYear;
    
    private boolean canEditRec;
    private boolean tableChanged;
    
    //position holders
    private int posProfile;
    private int posFiscalYear;

    /**
     * For listening to button clicks. Respond to the events that occur when
     * the buttons are clicked.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == saveButton) {
            //check that all names are typed in relation to the amount of start and end dates
            if (validatePeriods()) {
                // Only a result of 3 closes the window; saveImpl returns 3 only when saveData
                // succeeds, so a failed save keeps the lock and the screen open.
                if (tryUpdate() == 3) {
                    releaseLock();
                    closeWindow(false);
                }
            }
        } else if (evt.getSource() == cancelButton) {
            releaseLock();
            closeWindow(false);
        } else if (evt.getSource() == logButton) {
            viewLog();
        } else if (evt.getSource() == newProfileButton) {
            insertNewProfile();
        } else if (evt.getSource() == newFiscalYearButton) {
            insertNewFiscalYear();
        } else if (evt.getSource() == deleteProfileButton) {
            deleteProfile();
        } else if (evt.getSource() == deleteFiscalYearButton) {
            deleteFiscalYear();
        }
    }

    /**
     * Events triggered when the value of Profile ID or Fiscal Year needs to
     * change.
     */
    @Override
    public void inputValueChanged(InputChangeEvent ev) {
        Object src = ev.getSource();
        
        if (src.equals(profileIdInput)) { //change the fiscal year value
            if (!ev.getNewID().equals("")) {    //if user doesnt remove value
                getPeriodsFromTable();
                // The table is flushed before posProfile changes; otherwise the pending edits
                // would be written under the newly selected profile.
                posProfile = Tools.locate(ev.getNewID(), allProfiles, 1);
                fiscalYearInput.setValue("");
                // Only the years of the selected profile are valid choices; the year, limits and
                // table are cleared so that no data from the previous profile is still shown.
                fiscalYearInput.setValidation(new DataValidation(allFiscalYears.get(posProfile)));
                fiscalYearLimits.setText("");
                table.setData(new EDynArray());
                table.setEditable(false);
                deleteProfileButton.setEnabled(true);
            } else {
                deleteProfileButton.setEnabled(false);
            }
        }

        if (src.equals(fiscalYearInput)) { //prepare the data for the new fiscal year
            if (!ev.getNewID().equals("")) {   //if user doesnt remove value
                // Pending edits are saved under the old year position before posFiscalYear is
                // moved to the new one.
                getPeriodsFromTable();
                String fiscalYears = Tools.raise(allFiscalYears.get(posProfile));
                posFiscalYear = Tools.locate(ev.getNewID(), new EDynArray(fiscalYears), 1);
                setPeriodsToTable();
                table.setEditable(true);
                // Loading the table itself is not an edit, so the flag is reset after
                // setPeriodsToTable and before the user types.
                tableChanged = false;   //any changes from the data in the table will mark it as changed
                showFiscalYearLimits();
                deleteFiscalYearButton.setEnabled(true);
            } else {
                deleteFiscalYearButton.setEnabled(false);
            }
        }
    }

    /**
     * Events to assign values to table to avoid errors during data entry. Same
     * as previous method but for a table additionally checks that the periods
     * start and end dates are properly set.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        if (!e.getOldID().equals(e.getNewID())) {   //value changed
            int row = e.getRow();
            int col = e.getColumn();

            if (col == 0 && !e.getNewID().equals("")) {     //if it is the name of the period
                //check if there isnt a duplicated period name
                if (!checkPeriodName(e.getNewID(), row + 1)) {
                    resetCellByError(e.getOldID(), row, col, "periodNameError", "You cannot duplicate Period names. Change or update your entry.");
                    return;
                }

                //check if there isnt empty dates in the previous row
                if (!checkBlankDatesAbove(row)) {
                    resetCellByError(e.getOldID(), row, col, "startDateForPeriodError", "Start and end date can not be empty in previous row.");
                    return;
                }
            }

            if ((col == 1 || col == 2) && !e.getNewID().equals("")) { //start time or end time
                //check that dates fit in allowed range
                int date = Tools.uniInt(e.getNewID());
                if (date < startFiscalYear || date > endFiscalYear) {
                    resetCellByError(e.getOldID(), row, col, "outOfRangeError", "Date out of Fiscal Year range.");
                    return;
                }

                if (col == 1) { //check for errors unique start time validations
                    //check if there isnt empty dates in the previous row
                    if (!checkBlankDatesAbove(row)) {
                        resetCellByError(e.getOldID(), row, col, "startDateForPeriodError", "Start and end date can not be empty in previous row.");
                        return;
                    }
                    
                    //check that start date is before end date
                    int endDate = Tools.uniInt(new EDynArray(table.getValueAt(row, col + 1)).get(1,1,1));
                    // An end date of 0 means that the end cell is still empty, so only a start
                    // date is needed at that point.
                    if (endDate != 0 && Tools.uniInt(e.getNewID()) > endDate) {
                        resetCellByError(e.getOldID(), row, col, "startDateForPeriodError", "The start date must occur before the end date.");
                        return;
                    }
                } else { //check for errors unique end time validations
                    int startDate = Tools.uniInt(new EDynArray(table.getValueAt(row, col - 1)).get(1,1,1));
                    if (startDate == 0) {
                        resetCellByError(e.getOldID(), row, col, "endDateForPeriodError", "The start date can not be empty.");
                        return;
                    }
                    if (Tools.uniInt(e.getNewID()) < startDate) {
                        resetCellByError(e.getOldID(), row, col, "endDateForPeriodError", "The start date must occur before the end date.");
                        return;
                    }
                    // When the next row has no start date, it is filled in with the day after this
                    // end date. If this row ends on endFiscalYear, the day after falls outside the
                    // year and nothing is filled in.
                    if (table.getIDValueAt(row + 1, col - 1).equals("")) { //it will be set it automatically if next begin date is empty
                        //next row start date is the day after this row end date
                        int nextBeginPeriod = Tools.uniInt(e.getNewID()) + 1;
                        if (nextBeginPeriod <= endFiscalYear) {
                            table.setIDValueAt(Tools.uniInt(e.getNewID()) + 1, row + 1, col - 1, true);
                        }
                    }
                }
            }
            // Any accepted cell change marks the table as dirty, so getPeriodsFromTable will copy
            // it back later.
            tableChanged = true;    //sets to true any table changed
        }
    }

    /**
     * Build all the elements in screen and get and validates data.
     */
    @Override
    protected JPanel buildUI() {
        loadArrays();       //load the arrays from the control record
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(createPanel(), BorderLayout.CENTER);

        // The lock state is decided in loadArrays, so that method must run before the buttons are
        // built and disabled here.
        if (!canEditRec) { //check if record is being used by another user
            saveButton.setEnabled(false);
            newProfileButton.setEnabled(false);
            newFiscalYearButton.setEnabled(false);
            EclipseOptionPane.showErrorMessage("lockError", null, lockByUser + " has this record locked.");
        }
        return mainPanel;
    }

    /**
     * Builds the new record from the current data to compare and save in DB.
     */
    @Override
    public EDynArray getNewRecord() {
        EDynArray rec = new EDynArray();
        // When another user holds the lock, the old record is returned unchanged, so a read-only
        // session never produces a difference to save.
        if (lockByUser.equals("")) {    //if not locked
            if (tableChanged) getPeriodsFromTable();    //extract the changes in table
            rec.set(1, Tools.lower(allProfiles));
            rec.set(2, Tools.lower(allFiscalYears));
            rec.set(3, Tools.lower(allPeriods));
            rec.set(4, Tools.lower(allStartDates));
            rec.set(5, Tools.lower(allEndDates));
            // An all-empty record is reduced to a truly empty array, so that it compares equal to
            // an empty old record.
            if (Tools.trim(rec, '\u00fe').equals("")) { //it is empty
                rec = new EDynArray();
            }
        } else {
            rec = getOldRecord();
        }
        return rec;
    }

    /**
     * Save data to DB.
     */
    @Override
    protected int saveImpl() {
        boolean saveResult = saveData();
        if (saveResult) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Marks the table data as changed when a row changes.
     */
    @Override
    public void tableRowChanged(TableRowEvent e) {
        tableChanged = true;
    }

    /**
     * Checks if the window can be closed. Also releases the record lock when
     * closing is allowed.
     */
    @Override
    public boolean windowCloseAllowed() {
        // The lock is released only when the superclass allows closing, so a cancelled close keeps
        // the record locked.
        boolean result = super.windowCloseAllowed();
        if (result) {
            releaseLock();
        }
        return result;
    }

    /**
     * Checks that period name isnt duplicated in table row by given a row number in table.
     */
    private boolean checkPeriodName(String name, int newPos) {
        boolean result = true;
        // The fiscal year position is worked out again from the input instead of using
        // posFiscalYear, and the table is flushed first so that names typed earlier in the same
        // session are counted.
        EDynArray fiscalYears = new EDynArray(Tools.raise(allFiscalYears.get(posProfile)));
        int pos = Tools.locate(fiscalYearInput.getID(), fiscalYears, 1);
        getPeriodsFromTable();
        EDynArray periods = allPeriods.get(posProfile, pos);
        int inPos = Tools.locate(name, periods, 1, 1, 1);
        // A match at the edited row itself is the row's own value, not a duplicate.
        if (inPos > 0) {
            if (inPos != newPos) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks for empty dates in the row above the given row.
     */
    private boolean checkBlankDatesAbove(int row) {
        boolean result = true;
        // The first row has no row above it to check.
        if (row == 0) {
            return result;
        }
        String begin = table.getIDValueAt(row - 1, 1);
        String end = table.getIDValueAt(row - 1, 2);

        if (begin.equals("") || end.equals("")) {
            result = false;
        }
        return result;
    }

    /**
     * Allows release only when the input has a value.
     */
    protected boolean checkRelease(InputField input) {
        return !input.getID().equals("");
    }

    /**
     * Creates the whole jpanel object with interface elements.
     */
    private JPanel createPanel() {
        //buttons and inputs for the interface with default values
        profileIdInput = new InputField("profileId", new DataValidation(Tools.lower(allProfiles)), 25, true);
        profileIdInput.addInputChangeListener(this);
        fiscalYearInput = new NumberInput("fiscalYear", 4, 0, 0, false, null, null);
        // The year list starts empty and is replaced once a profile is selected.
        fiscalYearInput.setValidation(new DataValidation(""));
        fiscalYearInput.addInputChangeListener(this);
        fiscalYearInput.setPreferredWidth(4);
        newProfileButton = new EButton("newProfile", "New Profile", 'P', this);
        deleteProfileButton = new EButton("deleteProfile", "Delete Profile", 'D', this);
        deleteProfileButton.setEnabled(false);
        newFiscalYearButton = new EButton("newFiscalYear", "New", 'N', this);
        deleteFiscalYearButton = new EButton("deleteFiscalYear", "DeleTe", 'T', this);
        deleteFiscalYearButton.setEnabled(false);
        fiscalYearLimits = new JLabel("");

        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel = new JPanel(new GridBagLayout());

        //initial config
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(10, 10, 0, 0);

        //row 1
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        panel.add(new JLabel("Profile ID"), constraints);

        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 3;
        constraints.weightx = 0.1;
        panel.add(profileIdInput, constraints);

        constraints.insets = new Insets(10, 10, 0, 10);
        constraints.gridx = 4;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        panel.add(newProfileButton, constraints);

        //row 2
        constraints.insets = new Insets(5, 10, 0, 0);
        constraints.gridx = 0;
        constraints.gridy = 1;
        panel.add(new JLabel("Fiscal Year"), constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.weightx = 1.0;
        panel.add(fiscalYearInput, constraints);

        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.weightx = 0.0;
        panel.add(newFiscalYearButton, constraints);

        constraints.gridx = 3;
        constraints.gridy = 1;
        panel.add(deleteFiscalYearButton, constraints);

        constraints.insets = new Insets(10, 10, 0, 10);
        constraints.gridx = 4;
        constraints.gridy = 1;
        panel.add(deleteProfileButton, constraints);

        //row 3
        constraints.insets = new Insets(5, 10, 0, 0);
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 5;
        panel.add(fiscalYearLimits, constraints);

        //row 4
        constraints.insets = new Insets(5, 10, 5, 0);
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.weighty = 1.0;
        constraints.gridwidth = 4;
        createTable();
        panel.add(table.getScrollContainer(), constraints);

        return panel;
    }

    /**
     * Creates the columns and table for commission periods with their headers.
     */
    private void createTable() {
        cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createInputTableColumn("Period", null, 20, false, false, canEditRec);
        cols[1] = TableColumnFactory.createDateColumn("Start Date", canEditRec);
        cols[2] = TableColumnFactory.createDateColumn("End Date", canEditRec);
        table = new EclipseTable(cols, canEditRec);
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        table.setHelpID("periodsTable");
        // The table stays read-only until a fiscal year is chosen; sorting is turned off so that
        // row order matches the stored order of the periods.
        table.setEditable(false);
        EclipseTableHeader hed = (EclipseTableHeader) table.getTableHeader();
        hed.setSortable(false);
    }

    /**
     * Delete a certain profile related to profile id selected.
     */
    private void deleteProfile() {
        String profileId = profileIdInput.getID();

        //validate
        int pos = Tools.locate(profileId, allProfiles, 1);
        EDynArray fiscalYears = allFiscalYears.get(pos);

        //ask for confirmation if there are fiscal years related to this profile id
        if (Tools.dcount(fiscalYears, '\u00fd') > 0) {
            String message = "The Profile ID \"" + profileId + "\" has more than one fiscal year associated with it."
                    + " Deleting it deletes all its fiscal year information.";
            message += "\u00feDo you want to continue?";
            int op = EclipseOptionPane.showConfirmDialog("deleteProfile", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
            if (op != EclipseOptionPane.YES_OPTION) {
                return;
            }
        }

        // All five arrays are removed at the same position to keep them aligned by profile index.
        allProfiles.remove(pos);
        allFiscalYears.remove(pos);
        allPeriods.remove(pos);
        allStartDates.remove(pos);
        allEndDates.remove(pos);

        prepareProfile("", 0);  //erase interface values

        deleteProfileButton.setEnabled(false);
        deleteFiscalYearButton.setEnabled(false);
    }

    /**
     * Delete a certain fiscal year including all its periods.
     */
    private void deleteFiscalYear() {
        EDynArray fiscalYears = new EDynArray(Tools.raise(allFiscalYears.get(posProfile)));
        String fiscalYearId = fiscalYearInput.getID();

        //validate
        int pos = Tools.locate(fiscalYearId, fiscalYears, 1);
        // The table is flushed before the period count is taken, so that unsaved rows also trigger
        // the confirmation.
        getPeriodsFromTable();  //load the data anyway in case a change was done before deleting
        EDynArray periods = allPeriods.get(posProfile, pos);

        //ask for confirmation if there are periods related to this fiscal year
        if (Tools.dcount(periods, '\u00fc') > 0) {
            String message = "The Fiscal Year \"" + fiscalYearId + "\" has more than one period associated with it."
                    + " Deleting it deletes its period information.";
            message += "\u00feDo you want to continue?";
            int op = EclipseOptionPane.showConfirmDialog("deleteProfile", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
            if (op != EclipseOptionPane.YES_OPTION) {
                return;
            }
        }

        // The removal uses the same position in every array, keeping years and their periods and
        // dates aligned.
        allFiscalYears.remove(posProfile, pos);
        allPeriods.remove(posProfile, pos);
        allStartDates.remove(posProfile, pos);
        allEndDates.remove(posProfile, pos);

        // posFiscalYear becomes 0, so a later flush does not write to the deleted year's position.
        prepareFiscalYear("", 0);  //erase interface values

        deleteFiscalYearButton.setEnabled(false);
    }

    /**
     * Gets the new table values into its objects.
     */
    private void getPeriodsFromTable() {
        // The call is skipped when nothing was edited, so calling it repeatedly before switching
        // profile, year or saving costs nothing and never overwrites the stored arrays with stale
        // table data.
        if (!tableChanged) {
            return;
        }
        //get all data
        EDynArray data = table.getData();

        //remove blank lines
        int rows = table.getRowCount();
        // Blank rows are removed from the bottom up so that removing a row does not shift the
        // indexes of rows still to be checked.
        for (int i = rows; i >= 1; i--) {
            // A row counts as blank only when it still has nothing after both delimiter characters
            // are trimmed away, so a row holding only separators is dropped too.
            if (Tools.trim(Tools.trim(data.get(i), '\u00fd'), '\u00fc').equals("")) {
                data.remove(i);
            }
        }
        //count the remaining rows
        int ct = Tools.dcount(data, '\u00fe');
        // The table data is row-oriented, so it is transposed back to one field per column before
        // the surviving rows are copied into place.
        data = data.transpose();    //revert to sort by columns
        EDynArray dataFixed = new EDynArray();  //prepare the column data as a whole
        for (int pos = 1; pos <= ct; pos++) {
            dataFixed.set(1, pos, data.get(1, pos, 1));
            dataFixed.set(2, pos, data.get(2, pos, 1));
            dataFixed.set(3, pos, data.get(3, pos, 1));
        }

        //set the data into its arrays brutally
        allPeriods.set(posProfile, posFiscalYear, Tools.lower(dataFixed.get(1)));
        allStartDates.set(posProfile, posFiscalYear, Tools.lower(dataFixed.get(2)));
        allEndDates.set(posProfile, posFiscalYear, Tools.lower(dataFixed.get(3)));

        // The flag is cleared so that a later call does not write the same table again.
        tableChanged = false;
    }

    /**
     * Opens an input dialog in order to get the new Fiscal Year from the user
     * and inserts it into the array as long its correctly typed and not
     * repeated to have available the periods for it.
     */
    private void insertNewFiscalYear() {
        // A fiscal year can only be added under a selected profile, because posProfile decides
        // where it goes.
        if (profileIdInput.getID().equals("")) {
            return;
        }
        // Pending edits are saved before posFiscalYear is moved to the new year.
        getPeriodsFromTable();

        NumberInput newFiscalYear = new NumberInput("fiscalYear", 4, 0, 0, false, null, null);
        boolean doInsertItem = validateItem("Fiscal Year", newFiscalYear, new EDynArray(Tools.raise(allFiscalYears.get(posProfile))), "The value for the new Fiscal Year is empty or it has been used before.");
        if (!doInsertItem) {
            return;
        }

        //append it and allocate all arrays at the same position when inserting new
        EDynArray fiscalYears = new EDynArray(Tools.raise(allFiscalYears.get(posProfile)));
        fiscalYears.append(newFiscalYear.getID());
        // The position is looked up after appending, so the new year is placed at the end of the
        // profile's list. The empty period and date slots created at that position keep every
        // array in step.
        int pos = Tools.locate(newFiscalYear.getID(), fiscalYears, 1);

        allFiscalYears.set(posProfile, pos, newFiscalYear.getID());
        allPeriods.set(posProfile, pos, "");
        allStartDates.set(posProfile, pos, "");
        allEndDates.set(posProfile, pos, "");

        prepareFiscalYear(newFiscalYear.getID(), pos);
        deleteFiscalYearButton.setEnabled(true);
    }

    /**
     * Opens an input dialog in order to get the new Profile ID from the user
     * and inserts it into the array as long its correctly typed and not
     * repeated.
     */
    private void insertNewProfile() {
        // Edits are flushed before prepareProfile resets the table and posProfile.
        getPeriodsFromTable();

        InputField newProfileId = new InputField("newProfileId", null, 25, true);
        boolean doInsertItem = validateItem("Profile", newProfileId, allProfiles, "The value for the new Profile is invalid or it has been used before.");
        if (!doInsertItem) {
            return;
        }

        //append it and allocate all arrays at the same position when inserting new
        allProfiles.append(newProfileId.getID());
        // The new profile takes the position after the last existing one, and empty slots are set
        // up at that position in every parallel array.
        int pos = Tools.locate(newProfileId.getID(), allProfiles, 1);
        allFiscalYears.set(pos, new EDynArray());
        allPeriods.set(pos, new EDynArray());
        allStartDates.set(pos, new EDynArray());
        allEndDates.set(pos, new EDynArray());

        //clean interface objects
        prepareProfile(newProfileId.getID(), pos);

        //enable deletion since we have at least one id saved
        deleteProfileButton.setEnabled(true);
        deleteFiscalYearButton.setEnabled(false);
    }

    /**
     * Load all the arrays related with the whole control record.     
     */
    private void loadArrays() {
        // An empty lock owner means that nobody holds the record; only then is it read with a lock
        // taken, and only then is editing allowed.
        lockByUser = RecordLock.checkRecordLock("CONTROL", controlID, false);  //user holding the lock, empty if none
        boolean doLock = lockByUser.equals("");
        Tools.ReadRecordResults results = Tools.readControlRecord("", controlID, false, doLock);
        EDynArray oldControl = results.getRecord(); 
        
        allProfiles = new EDynArray(Tools.raise(oldControl.get(1)));
        allFiscalYears = new EDynArray(Tools.raise(oldControl.get(2)));
        allPeriods = new EDynArray(Tools.raise(oldControl.get(3)));
        allStartDates = new EDynArray(Tools.raise(oldControl.get(4)));
        allEndDates = new EDynArray(Tools.raise(oldControl.get(5)));

        canEditRec = lockByUser.equals("");
    }

    /**
     * When fiscal year changes prepares the data for the given fiscal date.
     */
    private void prepareFiscalYear(String fiscalYearId, int pos) {
        fiscalYearInput.setValue(fiscalYearId);
        fiscalYearInput.setValidation(new DataValidation(allFiscalYears.get(posProfile)));
        showFiscalYearLimits();
        // The table is cleared, so the flag is reset to keep an empty table from overwriting the
        // year's stored periods.
        tableChanged = false;
        table.setData(new EDynArray());
        table.setEditable(true);
        posFiscalYear = pos;
    }

    /**
     * When profile changes prepares the data for the given profile id.
     */
    private void prepareProfile(String profileId, int pos) {
        profileIdInput.setValue(profileId);
        profileIdInput.setValidation(new DataValidation(Tools.lower(allProfiles)));
        fiscalYearInput.setValue("");
        fiscalYearInput.setValidation(new DataValidation(""));
        fiscalYearLimits.setText("");
        table.setData(new EDynArray());
        table.setEditable(false);
        tableChanged = false;
        posFiscalYear = 0;
        posProfile = pos;
    }

    /**
     * Release record lock if page was not viewed in read only mode.
     */
    private void releaseLock() {
        // The lock is released only when this session took it; a read-only viewer must not release
        // another user's lock.
        if (lockByUser.equals("")) {
            Tools.releaseControlRecordLock(controlID);
        }
    }

    /**
     * Sets back all values into previous ID of the changed cell and shows an
     * error message related to the cell error.
     */
    private void resetCellByError(String oldID, int row, int col, String helpIdError, String errorMsg) {
        EclipseOptionPane.showErrorMessage(helpIdError, this, errorMsg);
        // The old value is put back after the message is shown, so a rejected entry never stays in
        // the table.
        table.setValueAt(oldID, row, col);
        tableChanged = true;
    }

    /**
     * Save data to repository in DB.
     */
    private boolean saveData() {
        boolean status = true;

        //update the record in the repository
        String result = Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
        // Any non-empty string returned by updateRecord is treated as a failed save.
        if (!result.equals("")) {
            status = false;
        }
        return status;
    }

    /**
     * Sets inside the table the periods for the current fiscal year selected.
     */
    private void setPeriodsToTable() {
        EDynArray col1 = new EDynArray(Tools.raise(allPeriods.get(posProfile, posFiscalYear)));
        EDynArray col2 = new EDynArray(Tools.raise(allStartDates.get(posProfile, posFiscalYear)));
        EDynArray col3 = new EDynArray(Tools.raise(allEndDates.get(posProfile, posFiscalYear)));

        EDynArray allCols = new EDynArray();
        allCols.append(1, col1);
        allCols.append(2, col2);
        allCols.append(3, col3);

        table.setData(allCols.transpose());
    }

    /**
     * Shows the days limits for a given fiscal year.
     */
    private void showFiscalYearLimits() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // The limits are computed from the first of January of the typed year. A parse failure
        // only prints the stack trace and leaves the previous limits in place.
        String dateString = "01-Jan-" + fiscalYearInput.getID();
        if (!fiscalYearInput.getID().equals("")) {

            try {
                String date = ToolsDateTime.convertDateJavaToEclipse(formatter.parse(dateString));
                startFiscalYear = Tools.uniInt(ToolsDateTime.realDate("FB/FB/YR", date));
                endFiscalYear = Tools.uniInt(ToolsDateTime.realDate("FE/FE/YR", date));

                String limits = "From " + Tools.oconv(startFiscalYear, "D4/") + " to " + Tools.oconv(endFiscalYear, "D4/");
                fiscalYearLimits.setText(limits);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Open a dialog to get the new value and validates its not empty, hasnt
     * been entered before and has no tilde. Returns if allowed to insert the
     * new item or not.
     *
     * @param type name of the item shown in the dialog title
     * @param input input used inside the dialog
     * @param values values already in use
     * @param error message shown when the value is not allowed
     * @return true if the new item can be inserted
     */
    private boolean validateItem(String type, InputField input, EDynArray values, String error) {
        boolean status = true;
        EDynArray temp = input.getValue(); //value before the dialog is shown

        // The value is read before and after the dialog; the before value is kept in temp so the
        // error is shown only in the cases the code tracks as already shown.
        EDynArray result = EclipseOptionPane.showInputDialog("newItemDialog", this, "New " + type, input);

        if (input.getID().equals("")) {
            status = false;
        } else {
            int pos = Tools.locate(input.getID(), values, 1);
            if (pos > 0) {
                status = false;
                temp = result; //dialog already shown
            } else if (input.getID().contains("~")) { //tilde is not allowed in the value
                status = false;
                temp = result; //dialog already shown
            }
        }
        if (!status) {
            if (temp.equals(result)) {
                EclipseOptionPane.showErrorMessage("errorNewItem", this, error);
            }
        }
        return status;
    }

    /**
     * Checks that names has been added to all rows in relation to each date
     * pair.
     */
    private boolean validatePeriods() {
        boolean status = true;

        getPeriodsFromTable();
        EDynArray periods = new EDynArray(Tools.raise(allPeriods.get(posProfile, posFiscalYear)));
        EDynArray startDates = new EDynArray(Tools.raise(allStartDates.get(posProfile, posFiscalYear)));

        //get the amount of rows at least between start and end date and also names
        int ctPeriods = Tools.dcount(periods, '\u00fd');
        int ctStartDates = Tools.dcount(startDates, '\u00fd');

        if (ctPeriods != ctStartDates) {
            status = false;
        }

        //check each name is set
        for (int i = 1; i <= ctPeriods; i++) {
            // Saving stops at the first row that has a start date but no name.
            if (periods.get(1, i).equals("")) {
                status = false;
                break;
            }
        }

        if (!status) {
            EclipseOptionPane.showErrorMessage("periodsNameError", this, "Set a period name for each start date in order to save.");
        }

        return status;
    }
}
