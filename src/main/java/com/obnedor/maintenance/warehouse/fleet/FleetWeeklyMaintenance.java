package com.obnedor.maintenance.warehouse.fleet;

import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Edits a branch's weekly fleet schedule, one row per day. It is stored in CONTROL.BR under
 * FLEET.WEEKLY.SCHEDULE~ followed by the branch.
 */
public class FleetWeeklyMaintenance extends ContentPane implements InputChangeListener, ActionListener {

    private InputPanel inputPanel;

    private InputField branch;

    private EMenu[] menus;

    private EclipseTableColumn[] cols;

    /**
     * Branch whose schedule is currently shown; saves are written under this key. It is updated
     * from the branch field only when no edits are pending.
     */
    private String id;

    /**
     * Set by any table edit and cleared after a save or a discard.
     */
    private boolean changed;

    private EclipseTable weekTable;

    /**
     * Returns the title of the pane.
     * 
     * @return the title of this edit pane.
     */
    @Override
    public String getTitle() {
        return "Fleet Weekly Maintenance";
    }

    /**
     * Returns true that there are external menus used by this screen.
     * 
     * @return true.
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Builds the File menu with Save and Exit items for this screen.
     * 
     * @return the external menu "File".
     */
    @Override
    public Component[] getExternalMenus() {
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, false, false);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        menus[0].getItem(0).setEnabled(true);

        return menus;
    }

    /**
     * Called after the frame has been opened.
     * 
     * @param evt an EclipseFrameEvent.
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        buildTable();
        // Opens on the user's home branch. Setting the value fires a change, which loads that
        // branch's schedule.
        branch.setValue(UserInformation.getField(Initials.HOME_BRANCH).toString(), UserInformation.getField(Initials.HOME_BRANCH).toString(), true);
        id = branch.getID();
    }

    /**
     * Creates table for displaying entry.
     */
    public void createDaysTable() {
        cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn("Day of Week", null, 50, false, false, false);
        // Only the Schedule column can be edited; day names are fixed.
        cols[1] = TableColumnFactory.createInputTableColumn("Schedule", null, 50, true, false, canEditRec);
        weekTable = new EclipseTable(cols, false);
        weekTable.addTableInputChangeListener(this);
        weekTable.setHelpID("fleetWeekly");
        weekTable.setEditable(true);
    }

    public void buildTable() {
        EDynArray rows = new EDynArray();
        // Fills in day names before any branch is loaded, so the table is never empty.
        rows.set(1, 1, "Sunday");
        rows.set(2, 1, "Monday");
        rows.set(3, 1, "Tuesday");
        rows.set(4, 1, "Wednesday");
        rows.set(5, 1, "Thursday");
        rows.set(6, 1, "Friday");
        rows.set(7, 1, "Saturday");
        weekTable.setData(rows);
    }

    /**
     * Sets up the input panel.
     */
    @Override
    public void initContent() {
        inputPanel = new InputPanel();
        branch = new BranchInputField("branch_field", 25, 0, false, false);
        branch.addInputChangeListener(this);
        setLayout(new BorderLayout());
        inputPanel.add("Branch", branch);
        add(inputPanel, BorderLayout.NORTH);
        createDaysTable();
        add(weekTable.getScrollContainer(), BorderLayout.CENTER);
    }

    /**
     * Sets display of fleet maintenance info.
     */
    public void display(String id) {
        EDynArray days = new EDynArray();
        EDynArray rec_array = new EDynArray();
        weekTable.setEditable(true);
        rec_array = Tools.readRecord("CONTROL.BR", "FLEET.WEEKLY.SCHEDULE~" + id);
        days.set(1, 1, "Sunday");
        days.set(2, 1, "Monday");
        days.set(3, 1, "Tuesday");
        days.set(4, 1, "Wednesday");
        days.set(5, 1, "Thursday");
        days.set(6, 1, "Friday");
        days.set(7, 1, "Saturday");
        // In the record, field 7 holds Sunday and fields 1 to 6 hold Monday to Saturday. For
        // example, table row 1 (Sunday) reads field 7 and row 2 (Monday) reads field 1.
        days.set(1, 2, rec_array.get(7).toString());
        days.set(2, 2, rec_array.get(1).toString());
        days.set(3, 2, rec_array.get(2).toString());
        days.set(4, 2, rec_array.get(3).toString());
        days.set(5, 2, rec_array.get(4).toString());
        days.set(6, 2, rec_array.get(5).toString());
        days.set(7, 2, rec_array.get(6).toString());
        weekTable.setEnabled(true);
        weekTable.setData(days);
    }

    /**
     * Saves table
     */
    public void saveTable() {
        // Nothing is written, and changed stays set, when the user is not authorized for the
        // branch.
        if (BranchTerritoryList.isBranchAuthorized(id)) {
            EDynArray newArrayTable = new EDynArray();
            // Uses the same layout as display: row index 0 (Sunday) goes to field 7, and rows 1 to
            // 6 go to fields 1 to 6.
            newArrayTable.set(7, weekTable.getDisplayValueAt(0, 1));
            newArrayTable.set(1, weekTable.getDisplayValueAt(1, 1));
            newArrayTable.set(2, weekTable.getDisplayValueAt(2, 1));
            newArrayTable.set(3, weekTable.getDisplayValueAt(3, 1));
            newArrayTable.set(4, weekTable.getDisplayValueAt(4, 1));
            newArrayTable.set(5, weekTable.getDisplayValueAt(5, 1));
            newArrayTable.set(6, weekTable.getDisplayValueAt(6, 1));
            Tools.writeRecord("CONTROL.BR", "FLEET.WEEKLY.SCHEDULE~" + id, newArrayTable);
            // After saving, id follows the branch field, in case the branch was changed while
            // edits were pending.
            if (changed) {
                id = branch.getID();
            }
            changed = false;
        }
    }

    /**
     * Displays the schedule for the selected branch, prompting to save pending
     * changes first.
     */
    public void displayByBranch() {
        if (!changed) {
            display(branch.getID());
        } else if (changed) {
            // With pending edits, the user is asked to save first. The pop-up then redisplays or
            // restores the branch.
            closePopUp(true);
        }
        // The Schedule cell validation is rebuilt for the newly selected branch.
        Validation fleetVal = new Validation("S:VERF.FLEET.SCHED," + branch.getID(), "");
        ((EclipseInputFieldEditor) weekTable.getColumn(cols[1].getIdentifier()).getCellEditor()).setValidation(fleetVal);
    }

    /**
     * Called whenever the value of an InputField changes
     * 
     * @param event the InputChangeEvent
     */
    @Override
    public void inputValueChanged(InputChangeEvent event) {
        // While edits are pending, id keeps the old branch so a save still goes to the branch that
        // was edited.
        if (!changed) {
            id = branch.getID();
        }
        if (event.getSource().equals(branch)) {
            displayByBranch();
        }
    }

    /**
     * Called whenever the value of a Table field changes.
     * 
     * @param tievent the TableInputChangeEvent
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent tievent) {
        changed = true;
    }

    /**
     * Called whenever a change occurs to the default menu items.
     * 
     * @param event the ActionEvent that fires.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("Save")) {
            saveTable();
        }

        if (event.getActionCommand().equals("Exit")) {
            closeWindow();
        }
    }

    /**
     * Prompts the user to save pending changes. Returns false if the user
     * cancels.
     */
    public boolean closePopUp(boolean close) {
        String header = "Do you want to save the changes?";
        int yesNo = EclipseOptionPane.showConfirmDialog("confirmFleet", this, header, getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        // A result of 6 saves the old branch and redisplays it, and 1 discards the edits and shows
        // the branch now in the field. A result of 0 keeps the edits and returns false.
        if (yesNo == EclipseOptionPane.YES_OPTION) {
            saveTable();
            display(id);
            changed = false;
        } else if (yesNo == EclipseOptionPane.NO_OPTION) {
            changed = false;
            display(branch.getID());
        } else if (yesNo == EclipseOptionPane.CANCEL_OPTION) {
            // On a branch change, the field is put back to the edited branch. On a window close,
            // it keeps its current value.
            if (close) {
                branch.setValue(id);
            } else {
                branch.setValue(branch.getID());
            }
            return false;
        }
        return true;
    }

    /**
     * windowCloseAllowed is implemented to prompt the user for save, no, or
     * cancel to closing the edit pane.
     * 
     * @return boolean response to save, no, cancel.
     */
    @Override
    public boolean windowCloseAllowed() {
        boolean closeWindow = true;
        if (changed) {
            // Only asks when there are unsaved edits. A false answer keeps the window open.
            closeWindow = closePopUp(false);
        }

        return closeWindow;
    }

    /**
     * instance variable that allows user to edit recs.
     */
    private boolean canEditRec = true;
}
