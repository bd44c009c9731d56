/*
 * Shows a call-tracking log's followup users in an editable six-column table, with optional Final
 * Action By and Action Required By fields above it, and writes edits back into the log's
 * multivalued fields. setTrackingLog must supply the log before display reads it into the table;
 * later cell edits, row changes and menu commands set the changed flag and call fileIt, which
 * rebuilds the log fields from the table. Several steps call host subroutines: to expand entered
 * ids, to fetch each user's valid statuses and schedule, to check assignments before a delete and
 * to review the new user list. While initial_display is true, duplicate checks and inserts work on
 * log field 8 instead of the table.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The subordinate work assignment screen for the call tracking dialogs.
 */
public class CallTrackingFollowupPanel extends TabPanel implements ActionListener, TableInputChangeListener, InputChangeListener, 
    ListSelectionListener, TableRowListener, PropertyChangeListener {

    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new instance of CallTrackingFollowupPanel
     * @param parent_pane the parent pane for the new panel
     */
    public CallTrackingFollowupPanel(ContentPane parent_pane) {
        // Shows the action-by input fields by default.
        this(parent_pane, true);
    }

    /**
     * Creates a new instance of CallTrackingFollowupPanel
     * @param parent_pane the parent pane for the new panel
     * @param show_action_bys whether to show the action by boxes
     */
    public CallTrackingFollowupPanel(ContentPane parent_pane, boolean show_action_bys) {
        super(parent_pane);

        // Both fields must be set before initContent runs, because initComponents and
        // createContent read parent_pane and show_action_bys.
        this.parent_pane = parent_pane;
        this.show_action_bys = show_action_bys;
        changed = false;

        initContent();
        // The table exists only after initContent, so it can be made the default focus target only
        // at this point.
        setDefaultFocusTarget(table);
    }

    @Override
    public void displayInformation() {
        // A cell that is still being edited is stopped first, so its typed value is committed
        // before display rebuilds the table data from the log.
        int row = table.getEditingRow();
        int col = table.getEditingColumn();
        if (row >= 0 && col >= 0) {
            table.getCellEditor(row, col).stopCellEditing();
        }

        display();
        if (table != null) {
            table.selectCellAt(0, 0);
            table.requestFocus();
        }
        // From here on, check_dups and insertUser work on table rows rather than on log field 8.
        initial_display = false;
    }

    /**
     * Files any pending changes before the window closes.
     *
     * @return boolean value always returning true
     */
    @Override
    public boolean windowCloseAllowed() {
        // Nothing is filed when there are no changes or the pane is view-only; either way the
        // window may close.
        if (!changed || parent_pane.isViewOnly()) {
            return true;
        } else {
            if (changed) {
                fileIt();
            }
            return true;
        }
    }

    /**
     * Writes the table back into the log: the action-by values go to fields 34 and 30, and fields
     * 8, 9, 12, 7 and 101 are cleared and rebuilt from non-blank table lines only. upd_line counts
     * only the kept lines, so blank rows leave no gaps. Table column 1 goes to field 8, column 3
     * to 9, column 4 to 12 and column 5 to 7. The flag is cleared first, so a repeat call does
     * nothing until a new change is made.
     */
    public void fileIt() {
        if (!changed) {
            return;
        }
        changed = false;

        // The old users and viewed appends are read before the fields are cleared, because the
        // loop below needs them to carry each user's appends across.
        EDynArray old_users = tracking_log.getField(8);
        EDynArray old_viewed_appends = tracking_log.getField(101);

        tracking_log.setField(34, getFinalActionBy());
        tracking_log.setField(30, getNextActionBy());
        tracking_log.setField(8, "");
        tracking_log.setField(9, "");
        tracking_log.setField(12, "");
        tracking_log.setField(7, "");
        tracking_log.setField(101, ""); // Viewed Appends - on add and delete, clear all field values

        EDynArray data = table.getData();
        int lines = data.dcount();
        int upd_line = 1;
        String user = "";
        for (int line = 1; line <= lines; line++) {
            EDynArray ln = data.get(line);
            // Strip field marks, value marks and spaces to detect blank lines
            StringBuffer buf = new StringBuffer(ln.toString());
            for (int i = 0; i < buf.length(); i++) {
                if (buf.charAt(i) == '\u00fe' || buf.charAt(i) == '\u00fd' || buf.charAt(i) == ' ') {
                    buf.deleteCharAt(i);
                    i--;
                }
            }
            ln.setValue(buf.toString());
            if (!ln.toString().equals("")) {
                tracking_log.setField(8, upd_line, data.get(line, 1, 1));
                tracking_log.setField(9, upd_line, data.get(line, 3, 1));
                tracking_log.setField(12, upd_line, data.get(line, 4, 1));
                tracking_log.setField(7, upd_line, data.get(line, 5, 1));

                // Matching replacement of Viewed Appends
                user = data.toString(line, 1, 1);
                // Appends follow the user, not the line: with old users B,A holding appends vb,va
                // and table lines A, blank, B, field 8 becomes A,B and field 101 becomes va,vb.
                int x = Tools.locate(user, old_users, 1, 0);
                if (x > 0) {
                    tracking_log.setField(101, upd_line, old_viewed_appends.get(1, x));
                }

                upd_line++;
            }
        }

        // With no followup users left on a log whose field 18 and field -4 are both not CLOSED,
        // the final action by user becomes the only entry, with DEFAULT_STATUS.
        if (tracking_log.getField(8).toString().equals("")
                && !(tracking_log.getField(18).equals("CLOSED") || tracking_log.getField(-4).equals("CLOSED"))) {
            tracking_log.setField(8, tracking_log.getField(34));
            tracking_log.setField(9, DEFAULT_STATUS);

        }

        // The host gets both the new and the old list. Any question it sends back is answered
        // through SubroutineListener.
        checkAssignedUsers(tracking_log.getField(8), old_users);
    }

    /**
     * Lets the host check the changed list of followup users against the old one
     * @param new_users the current followup users
     * @param old_users the followup users before the change
     */
    private void checkAssignedUsers(EDynArray new_users, EDynArray old_users) {
        try {
            // Three arguments are passed: the log id, the new user list and the old user list. The
            // listener answers the host's yes/no prompts during the call.
            EclipseSubroutine subr = new EclipseSubroutine("UD.JT.CHECK.FOLLOWUP", 3, true);
            UvSubroutineListener listener = new SubroutineListener();
            subr.setUvSubroutineListener(listener);
            subr.setArg(0, tracking_log.getID());
            subr.setArg(1, new_users);
            subr.setArg(2, old_users);
            subr.call();
        } catch (SessionException e) {
            String msg = "Error encountered while calling UD.JT.CHECK.FOLLOWUP.";
            String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * This allows an already created tracking log to be set into this panel
     * @param tracking_log the tracking log
     */
    public void setTrackingLog(TrackingLog tracking_log) {
        // Must be called before displayInformation, fileIt or any menu command, since they all
        // read this log without a null check.
        this.tracking_log = tracking_log;
    }

    /**
     * Gets the label with the line information
     * @return the label containing the line information
     */
    public JLabel getLineInfoComponent() {
        return table.getLineInfoComponent();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The commands match the menu item texts that buildMenus adds.
        String command = evt.getActionCommand();
        if (command.equals("Add Creator")) {
            // Add Creator swaps the current session user out for the log's creator in field 1, and
            // inserts the creator only when not already listed.
            int row = check_dups(EclipseSession.getUserID(), -1, 0);
            if (row >= 0) {
                table.deleteRow(row);
            }
            String user = tracking_log.getField(1).toString();
            row = check_dups(user, -1, 0);
            if (row < 0) {
                insertUser(user);
            }
        } else if (command.equals("Final Action")) {
            setNextActionBy(getFinalActionBy());
        } else if (command.equals("Find User")) {
            // The user id is checked with the same host validation as the Forward To column.
            InputField input = new InputField("userInput", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), 20, false);
            input.setPreferredWidth(20);
            EDynArray result = EclipseOptionPane.showInputDialog("actionPerformed(1)", parent_pane, "Enter User", input, getTitle());
            // A cancelled dialog gives null, which is treated like an empty entry and does
            // nothing.
            String user = result == null ? "" : result.toString(1, 1, 1);
            if (result != null && !user.equals("")) {
                int row = check_dups(user, -1, 0);
                if (row >= 0) {
                    table.selectCellAt(row, 0);
                } else {
                    String msg = user + " is not in the forward list.";
                    EclipseOptionPane.showErrorMessage("actionPerformed(1)", parent_pane, msg);
                }
            }

        } else if (command.equals("Remove Yourself")) {
            int row = check_dups(EclipseSession.getUserID(), -1, 0);
            if (row >= 0) {
                table.deleteRow(row);
            }
        } else if (command.equals("Contact Access")) {
            // The contacts dialog is created once and reused, but its view-only state is refreshed
            // from the pane on every open.
            if (contact_list == null) {
                contact_list = new CallTrackingContacts(tracking_log);
            }
            contact_list.setViewOnly(parent_pane.isViewOnly());
            EclipseWindowController.showDialog(parent_pane, contact_list, true);
        } else if (command.equals("Users To Notify On Any Change On This Tracker")) {
            editAlwaysUsers();
        }
    }

    private void editAlwaysUsers() {
        // Field 108 is raised one level before editing and stored back from the dialog's data only
        // when the dialog returns OK.
        EDynArray users = tracking_log.getField(108).raise(1);
        // Field 8, the current followup users, serves as the dialog's validation list.
        DataValidation val = new DataValidation(tracking_log.getField(8), tracking_log.getField(8));
        MultipleInputDialog md = new MultipleInputDialog("editAlways", val, null, "Users To Always Notify", users, 15, 5, true, "JTAU~");
        md.setViewOnly(parent_pane.isViewOnly());
        String s = md.showDialog(parent_pane);
        if (s.equals("OK")) {
            tracking_log.setField(108, md.getData());
        }
    }

    /**
     * Before the first display, the user and DEFAULT_STATUS are written straight into log fields 8
     * and 9 at position -1. After that, the user's name, schedule and edit flag come from
     * convertIDS, and a new row goes in at the top of the table. The closing fileIt writes only if
     * the changed flag is already set.
     */
    protected void insertUser(String user) {
        if (initial_display) {
            EDynArray flwup_by = tracking_log.getField(8);
            EDynArray flwup_stat = tracking_log.getField(9);
            flwup_by.set(1, -1, user);
            flwup_stat.set(1, -1, DEFAULT_STATUS);
            tracking_log.setField(8, flwup_by);
            tracking_log.setField(9, flwup_stat);
        } else {
            EDynArray name = Tools.convertIDS(user, "CALL JAVA.CONV.FORWARD.LIST");
            EDynArray data = new EDynArray();
            data.set(1, 1, name.get(1, 1, 1));
            // convertIDS result: attribute 1 holds the id, and attribute 2 holds subvalues 2
            // (name), 3 (schedule) and 4 (editable flag).
            data.set(1, 2, name.get(2, 1, 2));
            data.set(1, 6, name.get(2, 1, 3));
            data.set(1, 3, DEFAULT_STATUS);
            table.insertRow(0, data);
            table.setAdditionalData(EDITABLE, name.get(2, 1, 4), 0);
            // The new row is row 0, so its status list is fetched and stored for that row.
            setStatusValidation(0);
            fileIt();
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        changed = true;
        String new_id = evt.getNewID();
        // Only the Action Required By field needs extra work; a change to the final action field
        // only marks the panel as changed.
        if (evt.getSource().equals(next_action)) {
            nextActionChanged(new_id);
        }

    }

    public boolean hasChanged() {
        return changed;
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int col = evt.getColumn();
        int row = evt.getRow();
        String id = evt.getNewID();
        changed = true;
        // Only the Forward To column is expanded; edits in other columns just get filed and
        // redisplayed.
        if (col == 0) {
            if (id.equals("")) {
                // Clearing the user id blanks the other five columns of that row, and the method
                // returns before filing.
                for (int i = 1; i <= 5; i++) {
                    table.setValueAtAbsolute("", row, i, false);
                }
                return;
            }

            String old_user = evt.getOldID();
            // When one user replaces another, the one removed is checked in case they were the
            // next or final action by.
            if (!(old_user.equals("")) && !(old_user.equals(id))) {
                checkRequiredUsers(old_user);
            }

            try {
                // The subroutine expands the entered id into parallel lists: ids in arg 1, names
                // in arg 2, schedule descriptions in arg 3 and edit flags in arg 4.
                EclipseSubroutine subr = new EclipseSubroutine("CALL.TRACKING.EXPAND.IDS", 5);
                subr.setArg(0, id);
                subr.call();
                EDynArray ids = new EDynArray(subr.getArg(1));
                EDynArray names = new EDynArray(subr.getArg(2));
                EDynArray descs = new EDynArray(subr.getArg(3));
                EDynArray edits = new EDynArray(subr.getArg(4));
                int ct = ids.dcount(1);
                boolean firstRow = true;
                // The ids are walked from last to first. The first new one overwrites the edited
                // row, and each later one is inserted at that same index, so ids A,B,C end up as
                // rows A,B,C.
                for (int i = ct; i > 0; i--) {
                    String tmp_id = ids.toString(1, i);
                    int new_row = check_dups(tmp_id, row, col);
                    if (new_row < 0) {
                        if (!firstRow) {
                            table.insertRow(row);
                        }
                        table.setValueAtAbsolute(tmp_id, row, 0, false);
                        table.setValueAtAbsolute(names.get(1, i), row, 1, false);
                        table.setValueAtAbsolute(DEFAULT_STATUS, row, 2, false);
                        table.setValueAtAbsolute(descs.get(1, i), row, 5, false);
                        table.setAdditionalData(EDITABLE, edits.get(1, i), row);
                        firstRow = false;
                    } else {
                        if (ct == 1) {
                            String msg = tmp_id + " is already on line " + (new_row + 1);
                            EclipseOptionPane.showErrorMessage("inputValueChanged", parent_pane, msg);
                            table.deleteRow(row);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the cell goes back to its previous id.
                table.setValueAtAbsolute(evt.getOldID(), row, col, false);
            }
            setStatusValidation(row);
        }
        fileIt();
        display();
    }

    /**
     * Shows the schedule text the host returns in arg 2. A failed call is only logged, and an
     * empty schedule shows nothing.
     */
    protected void showUserInfo(String user_id) {
        String sched = "";
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.MSG.GET.USER.SCHED", 4);
            subr.setArg(0, user_id);
            subr.call();
            sched = subr.getArg(2);
        } catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.MSG.GET.USER.SCHED.", e);
        }
        if (!sched.equals("")) {
            parent_pane.showMessage(sched);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("nextActionBy")) {
            nextActionChanged(e.getNewValue().toString());
        }
    }

    /**
     * The status list is stored per row under STATUSES, so valueChanged can restore it when the
     * selection moves. It is also loaded into the shared stat_val. An empty list removes
     * validation from the status editor, which then accepts any value.
     */
    protected void setStatusValidation(int row) {
        EDynArray statuses = getStatusValidationList(row);
        table.setAdditionalData(STATUSES, statuses, row);
        stat_val.setDataList(statuses, statuses);
        if (statuses.equals("")) {
            ((EclipseInputFieldEditor) table.getColumn(statusColumnIdent).getCellEditor()).setValidation(null);
        } else {
            ((EclipseInputFieldEditor) table.getColumn(statusColumnIdent).getCellEditor()).setValidation(stat_val);
        }
    }

    /**
     * Host failures are shown and logged, and yield an empty list, which turns status validation
     * off.
     */
    private EDynArray getStatusValidationList(int selectedRow) {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UQ.STATUSES", 2);
            subr.setArg(0, getUserArray(selectedRow));
            subr.call();
            return new EDynArray(subr.getArg(1));
        } catch (SessionException e) {
            String msg = "Could not get the list of valid statuses.";
            String addlInfo = ErrorLogDialog.showDialog(getDialogParent(), msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return new EDynArray();
        }
    }

    /**
     * A negative row collects every row's user id as attributes 1..n, and a valid row gives just
     * that user. An out-of-range row, or an empty result, falls back to the session user: for
     * example, an empty table with row -1 yields only the current user.
     */
    private EDynArray getUserArray(int selectedRow) {
        EDynArray userArray = new EDynArray();
        if (selectedRow < 0) {
            int table_count = table.getRowCount();
            for (int row = 0; row < table_count; row++) {
                userArray.set(row + 1, table.getIDValueAt(row, 0));
            }
        } else if (selectedRow < table.getRowCount()) {
            userArray.setValue(table.getIDValueAt(selectedRow, 0));
        }
        if (userArray.equals("")) {
            userArray.setValue(EclipseSession.getUserID());
        }
        return userArray;
    }

    @Override
    public void valueChanged(ListSelectionEvent ev) {
        int row = table.getSelectedRow();
        // Rows without a stored status list return null and leave the editor as it is.
        EDynArray statuses = table.getAdditionalData(STATUSES, row);
        if (statuses != null) {
            stat_val.setDataList(statuses, statuses);
            if (statuses.equals("")) {
                ((EclipseInputFieldEditor) table.getColumn(statusColumnIdent).getCellEditor()).setValidation(null);
            } else {
                ((EclipseInputFieldEditor) table.getColumn(statusColumnIdent).getCellEditor()).setValidation(stat_val);
            }
            if (row >= 0) {
                // Selecting a row shows that user's schedule message.
                showUserInfo(table.getDisplayValueAt(row, 0));
            }
        }
    }

    @Override
    public void tableRowChanged(TableRowEvent evt) {
        changed = true;
        // Every row event marks the panel changed, but only type 1 files at once.
        if (evt.getType() == 1) {
            fileIt();
        }
    }

    /**
     * Runs when a user is removed from a row. On a log whose field 18 is CLOSED, the matching
     * action-by values are simply cleared. On an open log, only the next action by is re-asked:
     * the prompt repeats until a non-empty id is entered, and that user is added to the list
     * unless it is CLIENT or already there.
     */
    private void checkRequiredUsers(String user) {
        if (tracking_log.getField(18).equals("CLOSED")) {
            if (user.equals(getNextActionBy())) {
                setNextActionBy("");
            }

            if (user.equals(getFinalActionBy())) {
                setFinalActionBy("");
            }
        } else if (user.equals(getNextActionBy()) && !getNextActionBy().equals("")) {
            String new_next_action = "";
            EDynArray ans;
            while (new_next_action.equals("")) {
                String msg = "Enter new Action by:";
                ans = EclipseOptionPane.showInputDialog("checkRequiredUsers", parent_pane, msg, new Validation("S:VERF.USER.ID", "MCU"),
                        10);
                new_next_action = ans.toString(1, 1, 1);
            }
            setNextActionBy(new_next_action);
            if (!new_next_action.equals("CLIENT") && check_dups(new_next_action, -1, 0) < 0) {
                insertUser(new_next_action);
            }
        }
    }

    /**
     * Returns -1 when the id is absent. Before the first display it returns the 1-based position
     * from log field 8; after that it returns the 0-based table row, skipping the given row so an
     * edited cell does not match itself.
     */
    protected int check_dups(String id, int row, int col) {
        if (initial_display) {
            EDynArray flwup = tracking_log.getField(8);
            int pos = flwup.locate(id, 1, 1);
            return pos > 0 ? pos : -1;
        } else {
            int ct = table.getRowCount();
            for (int r = 0; r < ct; r++) {
                if (r != row && id.equals(table.getIDValueAt(r, col))) {
                    return r;
                }
            }
            return -1;
        }
    }

    /**
     * Indicates that this panel provides external menus
     *
     * @return always true
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Gets a list of external menus
     *
     * @return an array of external menus
     */
    @Override
    public Component[] getExternalMenus() {
        // The menu array is rebuilt on every call, so each caller gets new menu objects.
        buildMenus();
        return menus;
    }

    /**
     * Initializes the GUI elements and lays them out on the screen.
     * This is called by the constructor.
     */
    public void initContent() {
        initComponents();
        createContent();
    }

    /**
     * Initializes the GUI elements and their listeners (part of initContent)
     */
    protected void initComponents() {
        // One DataValidation is shared by the status column and reloaded with the selected row's
        // statuses.
        stat_val = new DataValidation();
        EclipseTableColumn column[] = new EclipseTableColumn[6];
        column[0] = TableColumnFactory.createInputTableColumn("Forward To", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), -1, false,
                false, true, 30);
        column[1] = TableColumnFactory.createReadOnlyColumn("Forward Name", false, 70);
        column[2] = TableColumnFactory.createInputTableColumn("Status", stat_val, 8, true, false, true, 10);
        // The status column's identifier is kept so its cell editor can be found later to swap its
        // validation.
        statusColumnIdent = column[2].getIdentifier();
        column[3] = TableColumnFactory.createDateColumn("Alarm Date", true, 4);
        column[4] = TableColumnFactory.createDateColumn("Followup Date", true, 4);
        column[5] = TableColumnFactory.createReadOnlyColumn("Schedule", false, 4);
        table = new EclipseTable(column, true, true, false) {
            @Override
            public void deleteRow(int row) {
                // Deleting the session user's own row first asks the host whether work is still
                // assigned to them. A true arg 1 blocks the delete, and arg 2 is named in the
                // message; if the call fails, the error is only logged and the delete goes ahead.
                String user_id = getIDValueAt(row, 0);
                boolean delete_ok = true;

                // If this is the current user
                if (user_id.equals(EclipseSession.getUserID())) {
                    EclipseSubroutine sub = new EclipseSubroutine("JOB.TRACKING.CHK.ASSIGNED", 3);

                    try {
                        sub.setArg(0, tracking_log.getID());
                        sub.call();

                        // Result True (1) means users assigned to his job, so don't allow deletion
                        delete_ok = !Tools.uniBoolean(sub.getArg(1));

                        if (!delete_ok) {
                            EclipseOptionPane
                                    .showErrorMessage("deleteRow", parent_pane, sub.getArg(2) + " is assigned to you. Please PG complete the assignment");
                        }
                    } catch (Exception ex) {
                        LOGGER.error("Error encountered while calling JOB.TRACKING.CHK.ASSIGNED.", ex);
                    }
                }
                if (delete_ok) {
                    super.deleteRow(row);
                }
            }
        };

        table.setEnterToTabMap();
        table.setVisibleRowCount(5);
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        ListSelectionModel lm = table.getSelectionModel();
        lm.addListSelectionListener(this);
        // Without the action-by fields, the two values live only in the string fields, which start
        // empty.
        if (show_action_bys) {
            next_action = new InputField("next_action", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), -1, true);
            final_action = new InputField("final_action", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), -1, true);
            next_action.addInputChangeListener(this);
            final_action.addInputChangeListener(this);
            next_action.setPreferredWidth(12);
            final_action.setPreferredWidth(12);
            parent_pane.addViewOnlyComponent(next_action);
            parent_pane.addViewOnlyComponent(final_action);
        } else {
            final_action_str = "";
            next_action_str = "";
        }
        parent_pane.addViewOnlyComponent(table);
        view_only_label = new JLabel();
        view_only_label.setForeground(Color.red);
        table.setEditabilityVerifier(new EditabilityVerifier() {
            @Override
            public boolean verifyEditability(int row, int col) {
                // Nothing is editable on a view-only log, and the other columns stay locked until
                // a user is entered in column 0. Otherwise a cell can be edited while it is empty,
                // or when the row's EDITABLE flag is true.
                if (tracking_log.isViewOnly()) {
                    return false;
                }
                if (col > 0 && table.getIDValueAt(row, 0).equals("")) {
                    return false;
                }
                return table.getIDValueAt(row, col).equals("") || Tools.uniBoolean(table.getAdditionalData(EDITABLE, row));
            }
        });
    }

    /**
     * Does the work of laying out the GUI elements(part of initContent)
     */
    protected void createContent() {
        setLayout(new BorderLayout());

        // The action-by fields are laid out on one row, with the labels at zero weight and the
        // fields sharing the extra width.
        if (show_action_bys) {
            JPanel top = new JPanel(new GridBagLayout());
            GridBagConstraints c = Tools.createConstraints();
            c.gridy = 0;
            c.gridx = GridBagConstraints.RELATIVE;
            c.weightx = 0.0;
            top.add(Tools.createLabel("Final Action By", 'B', final_action), c);
            c.weightx = 0.5;
            top.add(final_action, c);
            c.weightx = 0.0;
            top.add(Tools.createLabel("Action Required By", 'q', next_action), c);
            c.weightx = 0.5;
            top.add(next_action, c);

            add(top, BorderLayout.NORTH);
        }

        add(table.getScrollContainer(), BorderLayout.CENTER);
    }

    private void buildMenus() {
        menus = new EMenu[1];
        menus[0] = new EMenu("Options", 'O', parent_pane, this);
        menus[0].addItem("Find User", KeyEvent.VK_I, KeyEvent.VK_I, this);
        menus[0].addSeparator();
        // The Contact Access item exists only when DEVELOP_ACCOUNT is true. It goes in at index 2
        // after a new separator at index 1, which places it directly after Find User.
        if (DEVELOP_ACCOUNT) {
            EMenuItem c = new EMenuItem("Contact Access", 1);
            c.setMnemonic('C');
            c.setActionCommand("Contact Access");
            c.addActionListener(this);
            menus[0].insertSeparator(1);
            menus[0].insert(c, 2);
        }
        menus[0].addItem("Add Creator", 111, 0, this, true, true);
        menus[0].addItem("Final Action", KeyEvent.VK_F, KeyEvent.VK_E, this, true, true);
        menus[0].addItem("Remove Yourself", KeyEvent.VK_R, KeyEvent.VK_R, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Users To Notify On Any Change On This Tracker", KeyEvent.VK_U, 0, this, true, true);
    }

    /**
     * Loads both action-by values, then builds one table line per id in field 8. Each name gets
     * the user's login status from arg 1 of the schedule call, in parentheses: name N with status
     * S shows as "N (S)". Statuses, alarm and followup dates come from fields 9, 12 and 7. A
     * single status list, fetched for all users, is passed with the per-line edit flags.
     */
    protected void display() {
        setFinalActionBy(tracking_log.getField(34));
        setNextActionBy(tracking_log.getField(30));

        // Write info about assigned users
        EDynArray names = Tools.convertIDS(tracking_log.getField(8), "CALL JAVA.CONV.FORWARD.LIST");
        EDynArray data = new EDynArray();
        EDynArray editable = new EDynArray();
        int ct = names.dcount(1);
        for (int line = 1; line <= ct; line++) {
            data.set(line, 1, names.get(1, line, 1));
            String nameWithStatus = names.get(2, line, 2).toString();
            if (!names.get(1, line, 1).equals("")) {
                try {
                    EclipseSubroutine subr = new EclipseSubroutine("JAVA.MSG.GET.USER.SCHED", 4);
                    subr.setArg(0, names.get(1, line, 1));
                    subr.call();
                    String loginStatus = subr.getArg(1);
                    if (!loginStatus.isEmpty()) {
                        nameWithStatus = nameWithStatus + " (" + subr.getArg(1).trim() + ")";
                    }
                } catch (Exception e) {
                    LOGGER.error("Failed to complete call to subroutine JAVA.MSG.GET.USER.SCHED.", e);
                }
            }
            data.set(line, 2, nameWithStatus);
            data.set(line, 6, names.get(2, line, 3));
            data.set(line, 3, tracking_log.getField(9, line));
            data.set(line, 4, tracking_log.getField(12, line));
            data.set(line, 5, tracking_log.getField(7, line));
            editable.set(line, names.get(2, line, 4));
        }
        EDynArray statuses = getStatusValidationList(-1);
        Object[] keys = {EDITABLE, STATUSES};
        Object[] addl = {editable, statuses};
        table.setData(data, true, keys, addl);

    }

    @Override
    public String getScreenID() {
        // The parent pane's class name serves as this screen's id.
        return ((Object) parent_pane).getClass().getName();
    }

    protected void setNextActionBy(Object next_action_by) {
        setNextActionBy(next_action_by, true);
    }

    /**
     * Passing false skips the nextActionBy property event.
     */
    protected void setNextActionBy(Object next_action_by, boolean fire_event) {
        String old_value = getNextActionBy();
        if (show_action_bys) {
            next_action.setValue(next_action_by.toString());
        } else {
            next_action_str = next_action_by.toString();
        }
        if (fire_event) {
            firePropertyChange("nextActionBy", old_value, next_action_by.toString());
        }
    }

    /**
     * The value comes from the input field when shown, or from the stored string otherwise.
     */
    protected String getNextActionBy() {
        if (show_action_bys) {
            return next_action.getID();
        } else {
            return next_action_str;
        }
    }

    protected void setFinalActionBy(Object final_action_by) {
        String old_value = getFinalActionBy();
        if (show_action_bys) {
            final_action.setValue(final_action_by.toString());
        } else {
            final_action_str = final_action_by.toString();
        }
        // Unlike the next action setter, this one always fires its property event.
        firePropertyChange("finalActionBy", old_value, final_action_by.toString());
    }

    protected String getFinalActionBy() {
        if (show_action_bys) {
            return final_action.getID();
        } else {
            return final_action_str;
        }
    }

    /**
     * CLIENT is accepted as an action-by value but never added as a table row; any other id is
     * stored without firing an event and appended if it is not listed.
     */
    protected void nextActionChanged(String new_id) {
        if (!new_id.equals("CLIENT")) {
            setNextActionBy(new_id, false);
            int row = check_dups(new_id, -1, 0);
            if (row < 0) {
                insertUser(new_id);
            }
        }

    }

    /**
     * Stays true until the first displayInformation, so changes made before the table is filled go
     * to the log fields instead.
     */
    protected boolean initial_display = true;
    protected boolean show_action_bys;
    protected Object statusColumnIdent;
    public static String OK_OPTION = "Ok";
    public static String CANCEL_OPTION = "Cancel";
    /**
     * Keys for the per-row additional data on the table: the edit flag and the valid status list.
     */
    protected static String EDITABLE = "Editable";
    private static String STATUSES = "Statuses";
    public static final boolean DEVELOP_ACCOUNT = (Boolean) StaticDataManager.getData("$ECLIPSE.ACCOUNT$");
    /**
     * Status given to newly added users; it is read from the DFLT.TRACKING.STAT control record, or
     * left empty when that record cannot be read.
     */
    public static String DEFAULT_STATUS;
    protected InputField final_action;
    protected InputField next_action;
    protected String final_action_str;
    protected String next_action_str;

    // Variables declaration
    protected JLabel view_only_label;
    protected EclipseTable table;
    protected TrackingLog tracking_log;
    /**
     * Set by any input, cell or row change and cleared by fileIt, so it means edits not yet
     * written to the log.
     */
    protected boolean changed;
    protected CallTrackingContacts contact_list;
    protected DataValidation stat_val;
    private EMenu[] menus;
    protected ContentPane parent_pane;
    private static final String CLASS_NAME = CallTrackingFollowupPanel.class.getName();
    protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    static {
        EDynArray read_test = Tools.readControlRecord("DFLT.TRACKING.STAT");
        if (read_test == null) {
            DEFAULT_STATUS = "";
        } else {
            DEFAULT_STATUS = read_test.toString();
        }
    }

    /**
     * Answers host prompts during UD.JT.CHECK.FOLLOWUP with a yes/no dialog, replying "1" for yes
     * and "0" for anything else.
     */
    private class SubroutineListener implements UvSubroutineListener {

        private static final long serialVersionUID = 1L;

        @Override
        public String onMessage(String message) {
            int ans = EclipseOptionPane.showConfirmDialog("response", parent_pane, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (ans == EclipseOptionPane.YES_OPTION) {
                return "1";
            } else {
                return "0";
            }
        }
    }
}
