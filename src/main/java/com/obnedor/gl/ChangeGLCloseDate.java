/*
 * Lets an authorized user view and change the audit close date, the per-order-type G/L close dates
 * and the G/L freeze, all stored by server subroutines. shouldShowPane reads the authorization
 * level, frameOpened applies it and loads current values through GL.CLOSE.DATE.GET.DATA, and the
 * two listeners vet every edit and restore the last accepted value on rejection. Nothing is
 * written while editing: windowCloseAllowed, or the Freeze action, picks a mode, collects a reason
 * and calls updateData, which sends old and new values to GL.CLOSE.DATE.UPD.DATA and reports the
 * returned code through handleError. The menu must be built by getExternalMenus before
 * frameOpened, since the load and freeze steps toggle its first item.
 */
package com.obnedor.gl;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseDateRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ChangeGLCloseDate extends ContentPane implements InputChangeListener,
         TableInputChangeListener {

    public void initContent() {
        setLayout(new BorderLayout());
        add(buildTopPanel(), BorderLayout.NORTH);
        add(buildTable(), BorderLayout.CENTER);

        pack();
    }

    /**
     * Runs before the pane is shown and stores auth_level for frameOpened; a level below 1 shows
     * an authorization error and refuses to open the pane.
     */
    public boolean shouldShowPane(ContentPane dialog_parent) {
        boolean ret_val = true;

        auth_level = Authorization.getLevel("GL.CLOSE.DATE.EDIT");
        if (auth_level < 1) {
            EclipseOptionPane.showAuthorizationError(null);
            ret_val = false;
        }

        return ret_val;
    }

    /**
     * Level 1 or 2 users can still edit the table's new dates but not the audit date; the load
     * then fills every input.
     */
    public void frameOpened(EclipseFrameEvent event) {
        // only authorization levels above 2 can change the audit close date
        EclipseThreadHelper.threadsafeEnable(audit_date_input, auth_level > 2);

        findCloseDates();
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("Freeze"))
            freeze();
        else if (event.getActionCommand().equals("Exit"))
            closeWindow();
        else if (event.getActionCommand().equals("Maintenance Log"))
            showMaintLog();
    }


    /**
     * The reason prompt comes first, so cancelling it leaves mode untouched and sends nothing; an
     * empty user and an immediate flag of 0 go with the freeze request.
     */
    private void freeze() {


        StringBuffer buffer = new StringBuffer ();

        int promptValue = EclipseOptionPane.showReasonForChangeDialog("reason_change_freeze",this,false,"",buffer,RFC_FILL_SIZE);

         String reasonComment = buffer.toString();

        if (promptValue == EclipseOptionPane.CANCEL_OPTION)
            return;

        mode = MODE_FREEZE_NOW;
        updateData("", 0, reasonComment);
    }


    /**
     * A new audit date is kept only if it is strictly before today and not earlier than the date
     * loaded from the server. Both checks compare the date values as integers: with a loaded value
     * of 100 and today at 200, entering 200 or 99 is rejected, while 150 becomes
     * current_audit_date. On rejection the input reverts to current_audit_date, the last accepted
     * value, not necessarily the loaded one.
     */
    public void inputValueChanged(InputChangeEvent event) {
        // make sure the date is before today's date
        if (event.getSource().equals(audit_date_input)) {
            int today_date = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance()
                    .getTime()));
            int input_date = Tools.uniInt(audit_date_input.getEclipseDate());
            if (input_date >= today_date) {
                resetOldAuditDate("Date must be less than today");
                return;
            }

            int old_date = Tools.uniInt(old_audit_date);
            if (input_date < old_date) {
                resetOldAuditDate("Audit close date must be > "
                        + ToolsDateTime.convertEclipseDate(old_audit_date));
                return;
            }

            current_audit_date = audit_date_input.getEclipseDate();
        }
    }

    /**
     * Reacts only to edits of the table's own model and only when the value actually changed;
     * changed_flag is set just for an edit that passes every check.
     */
    public void inputValueChanged(TableInputChangeEvent event) {
        if (event.getSource().equals((EclipseTableModel) gl_table.getModel())) {
            String id = event.getNewID();
            String old_id = event.getOldID();
            int row = event.getRow();
            if (!id.equals(old_id)) {
                // first make sure it is not before the audit close date
                Date audDate = audit_date_input.getDate();

                if (audDate != null
                        && ToolsDateTime.convertDateEclipseToJava(id).compareTo(audDate) < 0) {
                    String error_msg = "Cannot be before audit close date!";
                    resetOldTableDate(error_msg, old_id, row);
                    return;
                }

                int today_date = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance()
                        .getTime()));
                int input_date = Tools.uniInt(id);

                // Today's date is allowed only after confirmation; answering No restores the old
                // value without an error message. A later date is rejected outright.
                if (today_date == input_date) {
                    String warn_msg = "Setting the close date to today will lock up \n"
                            + " any users currently on the system which are \n"
                            + " creating or posting transactions for todays date. \n"
                            + " Do you wish to continue? ";
                    int result = EclipseOptionPane.showConfirmDialog("close_dt_confirm", this, warn_msg,
                            getTitle(), EclipseOptionPane.YES_NO_OPTION);
                    if (result == EclipseOptionPane.NO_OPTION) {
                        gl_table.setValueAtAbsolute(old_id, row, 2, false);
                        gl_table.selectCellAt(row, 2);
                        return;
                    }
                } else if (input_date > today_date) {
                    String error_msg = "Date must be less than or equal to today";
                    resetOldTableDate(error_msg, old_id, row);
                    return;
                }

                changed_flag = true;
            }
        }
    }

    /**
     * The subroutine call runs on the calling thread; only the copying of its four results into
     * the widgets is queued onto the Swing thread, so the UI updates happen there.
     */
    private void findCloseDates() {

        try {

            final EclipseSubroutine subr = new EclipseSubroutine("GL.CLOSE.DATE.GET.DATA",4);
            subr.call();

            EclipseThreadWorker doRun = new EclipseThreadWorker() {
                @Override
                protected Void run() {

                    try {
                        String audit_date =  subr.getArg(0).toString();
                        EDynArray gl_close_dates = new EDynArray(subr.getArg(1));
                        String freeze_date = subr.getArg(2).toString();
                        String freeze_in_proc = subr.getArg(3).toString();

                        // Both the baseline (old) and the last accepted (current) audit date start
                        // at the server value; windowCloseAllowed and inputValueChanged compare
                        // against these.
                        old_audit_date = audit_date;
                        current_audit_date = audit_date;

                        old_gl_close_dates = gl_close_dates;

                        audit_date_input.setID(audit_date);
                        frozen_date_input.setDisplayString(ToolsDateTime.convertEclipseDate(freeze_date));


                        // The freeze is treated as done when the freeze date equals the audit
                        // date. Otherwise Freeze is offered only when the in-process flag is "0",
                        // so a running freeze cannot be started again.
                        if (freeze_date.equals(audit_date))
                            freeze_label.setText("** Frozen **");
                        else {
                            freeze_label.setText("** Open **");
                            if (freeze_in_proc.equals("0")) {
                                frozen_button.setEnabled(true);
                                menu[0].getItem(0).setEnabled(true);
                            }
                        }

                        // Table rows 0 to 6 read value positions 1 to 7 and row 7 reads position
                        // 9, the same mapping updateData writes back. Each date fills both the
                        // read-only current column and the editable new column, so an untouched
                        // row sends its original value.
                        for (int i = 0; i < 8; i++) {
                            String date = "";
                            if (i < 7)
                                date = gl_close_dates.get(1,i + 1).toString();
                            else
                                // the last row skips value position 8
                                date = gl_close_dates.get(1,i + 2).toString();

                            gl_table.setValueAtAbsolute(date, i, 1,false);
                            gl_table.setValueAtAbsolute(date, i, 2,false);
                        }

                        // start editing at the first new date cell
                        gl_table.requestFocus();
                        gl_table.selectCellAt(0, 2);

                    } catch (Exception e) {
                        LOGGER.error(this, e);
                    }
                    return null;
                }
            };

            EclipseThreadHelper.executeSwingUILater(doRun);


        } catch (Exception e) {
            LOGGER.error(this, e);
        }
    }

    /**
     * With no table change and the audit date still at its loaded value, the window closes with no
     * prompt. Otherwise Cancel keeps it open, No discards the edits, and Yes saves through one of
     * two paths.
     */
    public boolean windowCloseAllowed() {

        if (!changed_flag && audit_date_input.getID().equals(old_audit_date))
            return true;

        int save_changes = EclipseOptionPane.showSaveDialog(
                "GL Closing Date Confirmation", this);

        if (save_changes == EclipseOptionPane.CANCEL_OPTION)
            return false;

        if (save_changes == EclipseOptionPane.NO_OPTION)
            return true;

        // A changed audit date takes the audit-only path. Table edits still travel in the same
        // call, because updateData always reads all eight rows.
        if (!audit_date_input.getID().equals(old_audit_date)) {

            StringBuffer buffer = new StringBuffer ();

            int promptValue = EclipseOptionPane.showReasonForChangeDialog("reason_change_audit_date",this,false,"",buffer,RFC_FILL_SIZE);

            String reasonComment = buffer.toString();

            if (promptValue == EclipseOptionPane.CANCEL_OPTION)
                return false;

            String warn_msg = "You are about to set the Audit Close Date to \n"
                    + audit_date_input.getDisplayString()
                    + ". This CANNOT be set back!!! \n" + "Type CLOSE to Continue : ";
            EDynArray result = EclipseOptionPane.showInputDialog(
                    "audit_dt_confirm", this, warn_msg, 8);


            // Anything other than the typed word CLOSE keeps the window open with nothing sent.
            if (!result.get(1).equals("CLOSE"))
                return false;

            mode = MODE_CHANGE_AUDIT_ONLY;
            updateData("", changeNow(), reasonComment);

            changed_flag = false;

            return true;
        }

        // Without an audit change, the scope choice sets the mode. Only All Users asks whether to
        // apply immediately; the other scopes send 0. Just For User also asks for a user ID
        // validated on entry.
        String user = "";
        EDynArray options = new EDynArray();
        options.set(1, 1, "All Users");
        options.set(1, 2, "Just My Process");
        options.set(1, 3, "Just For User");
        EDynArray result = EclipseOptionPane.showInputDialog("change_affect_dialog",
                this, "Have Changes Affect : ", new DataValidation(options, options), "Just My Process", 20);

        String option = result.get(1).toString();

        int change_now = 0;

        StringBuffer buffer = new StringBuffer ();

        int promptValue = EclipseOptionPane.showReasonForChangeDialog("reason_change_gl_dates",this,false,"",buffer,RFC_FILL_SIZE);

        String reasonComment = buffer.toString();

        if (promptValue == EclipseOptionPane.CANCEL_OPTION)
            return false;

        if (option.equals("All Users")) {
            change_now = changeNow();
            mode = MODE_ALL_USERS;
        } else if (option.equals("Just My Process"))
            mode = MODE_JUST_MY_PROCESS;
        else if (option.equals("Just For User")) {
            mode = MODE_SINGLE_USER;
            EDynArray tmp = EclipseOptionPane.showInputDialog("user_id_dialog", this,
                    "Enter User ID : ", new Validation("S:VERF.USER.ID", "MCU"), 8);
            user = tmp.get(1).toString();
        }

        updateData(user, change_now,reasonComment);

        changed_flag = false;

        return true;
    }

    /**
     * Each row's new-date cell is reduced to its first subvalue and placed at the value position
     * used by the load, with position 8 skipped. Example: row 6 writes position 7, row 7 writes
     * position 9.
     */
    private void updateData(String user, int chng_imme,String comment) {


        EDynArray gl_close_dates = new EDynArray();
        for (int i = 0; i < 8; i++) {
            String val = gl_table.getValueAtAbsolute(i, 2).toString();
            val = Tools.field(val, EDynArray.AT_SVM, 1);

            if (i < 7) // the last row skips value position 8
            gl_close_dates.set(1,i + 1, val);
            else
                gl_close_dates.set(1,i + 2, val);
        }

        try {
            // Argument 7 is left unset and read back after the call as the result code; arguments
            // 0 to 6 and 8 carry the mode, the new and old audit dates, the new and old close-date
            // arrays, the immediate flag, the user and the reason.
            EclipseSubroutine subr = new EclipseSubroutine("GL.CLOSE.DATE.UPD.DATA",9);
            subr.setArg(0, mode);
            subr.setArg(1,audit_date_input.getID());
            subr.setArg(2,old_audit_date);
            subr.setArg(3,gl_close_dates);
            subr.setArg(4,old_gl_close_dates);
            subr.setArg(5,chng_imme);
            subr.setArg(6,user);
            subr.setArg(8,comment);
            subr.call();


            int upd_error = Tools.uniInt(subr.getArg(7));

            // A code of zero or less counts as success and triggers a common refresh before the
            // messages are shown.
            if (upd_error <= 0) {
                GLAuto.setCommonRefresh();
            }
            handleError(upd_error);
        } catch (Exception e) {
            String msg = "Error encountered while calling GL.CLOSE.DATE.UPD.DATA.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        // For the current-process scope the new dates are also written to the local common field
        // and the session's cached close dates are reset. This block runs after the try block
        // whatever code was returned.
        if (mode == MODE_JUST_MY_PROCESS) {
            Common.setField(64, gl_close_dates.raise(1));
            EclipseSession.getInstance().resetGlCloseDates();
            GLAuto.setCommonRefresh();
        }

    }

    /**
     * On success the background-freeze notice is shown for the audit-only and freeze modes, and
     * Freeze is disabled after a freeze request. A positive code other than the three known ones
     * gets an error dialog with an empty message.
     */
    private void handleError(int update_error) {
        String disp_msg = "";
        if (update_error <= 0) {
            if (mode == MODE_CHANGE_AUDIT_ONLY || mode == MODE_FREEZE_NOW) {
                disp_msg = "The G/L Freeze process has been started. \n"
                        + "You may continue to use the system while this is processing. \n"
                        + "You will receive a message when completed.";
                EclipseOptionPane.showMessageDialog("freeze_confirm", this, disp_msg, getTitle());
            }

            if (mode == MODE_FREEZE_NOW) {
                frozen_button.setEnabled(false);
                menu[0].getItem(0).setEnabled(false);
            }
            return;
        }

        if (update_error == ERROR_ALREADY_RUNNING)
            disp_msg = "G/L Freeze is Already Running. Please Try Again Later.";
        else if (update_error == ERROR_NO_USER_FILE)
            disp_msg = "File USER.LOGINS could not be opened. No updates were made.";
        else if (update_error == ERROR_INVALID_USER_ID)
            disp_msg = "User is not currently logged in. Cannot Change Closing Date.";

        EclipseOptionPane.showErrorMessage("err_msg", this, disp_msg, getTitle());
    }

    /**
     * Reverting to current_audit_date rather than old_audit_date keeps an earlier valid edit when
     * a later edit is rejected.
     */
    private void resetOldAuditDate(String error_msg) {
        EclipseOptionPane.showErrorMessage("reset_err", this, error_msg, getTitle());

        audit_date_input.setID(current_audit_date);

        audit_date_input.requestFocus();
    }

    /**
     * Writes the old ID back without raising another change event, then reselects the cell so the
     * user can retry.
     */
    private void resetOldTableDate(String error_msg, String reset_id, int row) {
        EclipseOptionPane.showErrorMessage("reset_orig_err", this, error_msg, getTitle());

        gl_table.setIDValueAt(reset_id, row, 2,false);
        gl_table.selectCellAt(row, 2);
    }

    /**
     * Asks again until the dialog returns a value of at least 1. It returns 1 for Yes and 0
     * otherwise, and tells the user when the change takes effect.
     */
    private int changeNow() {
        String prompt = "Do You Wish To Apply New G/L Close Dates Immediately?";
        int ans = 0;
        int ret_val = 0;
        while (ans < 1)
            ans = EclipseOptionPane.showConfirmDialog("apply_immed_confirm", this, prompt, getTitle(),
                    EclipseOptionPane.YES_NO_OPTION);

        if (ans == EclipseOptionPane.YES_OPTION) {
            prompt = "This change will take effect immediately.";
            ret_val = 1;
        } else
            prompt = "This change will take effect after users log off and log in again.";

        EclipseOptionPane.showMessageDialog("show_ans", this, prompt);

        return ret_val;
    }


    protected void showMaintLog() {
        MaintenanceLog log = new MaintenanceLog("MAINT.LOG", "GL.CLOSE", "");
        EclipseWindowController.createWindow(this, log);
    }


    /**
     * Freeze is item 0 and starts disabled; findCloseDates enables it and handleError disables it
     * again through menu[0].getItem(0).
     */
    public Component[] getExternalMenus() {

        menu = new EMenu[1];

        menu[0] = new EMenu("File", 'F', this, this);

        menu[0].addItem("Freeze", KeyEvent.VK_F, KeyEvent.VK_F, this, false, false);
        menu[0].addSeparator();
        menu[0].addItem("Maintenance Log",KeyEvent.VK_L, KeyEvent.VK_L, this, false, true);
        menu[0].addSeparator();
        menu[0].addExitItem(this);

        menu[0].getItem(0).setEnabled(false);

        return menu;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    public String getTitle() {
        return "Change G/L Closing Date";
    }

    /**
     * The freeze label starts empty and is set to Frozen or Open by the load; the freeze-date
     * field is display only and the button starts disabled.
     */
    private JPanel buildTopPanel() {
        audit_date_input = new DateInput("AUDIT_DATE_INPUT");
        frozen_date_input = new InputField("FROZEN_DATE_INPUT", null, 10, false);
        frozen_button = new EButton("FROZEN_BUTTON", "Freeze", 'z', this);

        audit_date_input.setPreferredWidth(10);
        audit_date_input.addInputChangeListener(this);
        frozen_date_input.setPreferredWidth(10);
        frozen_date_input.setEditable(false);
        frozen_button.setEnabled(false);

        // create center panel w/inputs
        InputPanel center_panel = new InputPanel();
        JLabel audit_label = new JLabel("Audit Close Date");
        audit_label.setDisplayedMnemonic(KeyEvent.VK_C);
        audit_label.setLabelFor(audit_date_input);
        center_panel.add(audit_label, audit_date_input);
        center_panel.add(freeze_label, frozen_date_input);

        // create east panel w/button
        JPanel east_panel = new JPanel(new GridLayout(2, 1));
        east_panel.add(new JLabel(""));
        east_panel.add(frozen_button);

        // create top panel
        JPanel main_panel = new JPanel(new BorderLayout());
        main_panel.add(center_panel, BorderLayout.CENTER);
        main_panel.add(east_panel, BorderLayout.EAST);

        return main_panel;
    }

    /**
     * The order of the eight rows is what ties each order type to a value position in the load and
     * save loops; reordering or adding rows would change that mapping.
     */
    private JScrollPane buildTable() {
        EclipseTableColumn[] columns = new EclipseTableColumn[3];

        columns[0] = TableColumnFactory.createReadOnlyColumn("Order Type", false, 8);
        columns[0].setCellRenderer(new EclipseButtonRenderer(2));
        columns[1] = TableColumnFactory.createDateColumn("Current Date", false, 10);
        columns[2] = TableColumnFactory.createDateColumn("New Date", true, 10);

        ((EclipseDateRenderer) columns[1].getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        ((EclipseDateRenderer) columns[2].getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        // Column index 2 is the only editable date column and the one both listeners and
        // updateData use.
        gl_table = new EclipseTable(columns, false, false);
        gl_table.addTableInputChangeListener(this);
        gl_table.setHelpID("glTable");

        gl_table.addRow(new EDynArray("Sales Orders"));
        gl_table.addRow(new EDynArray("Purchase Orders"));
        gl_table.addRow(new EDynArray("Transfer Orders"));
        gl_table.addRow(new EDynArray("Inv Adjustments"));
        gl_table.addRow(new EDynArray("Cash Receipts"));
        gl_table.addRow(new EDynArray("Payables"));
        gl_table.addRow(new EDynArray("Journal Entries"));
        gl_table.addRow(new EDynArray("Work Orders"));

        return (JScrollPane) gl_table.getScrollContainer();
    }

    private static final long serialVersionUID = 5012831617618466192L;

    private DateInput audit_date_input;

    private InputField frozen_date_input;

    private EButton frozen_button;

    private EclipseTable gl_table;

    private EDynArray old_gl_close_dates = new EDynArray();

    private EMenu[] menu;

    private String old_audit_date;

    private String current_audit_date;

    private boolean changed_flag = false;

    private JLabel freeze_label = new JLabel("");

    /**
     * Set just before each updateData call and read by handleError to choose the follow-up
     * messages.
     */
    private int mode;

    /**
     * Filled by shouldShowPane and read by frameOpened to decide whether the audit date is
     * editable.
     */
    private int auth_level;

    private static final String CLASS_NAME = ChangeGLCloseDate.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    // modes passed to the update subroutine
    private static final int MODE_ALL_USERS = 2;

    private static final int MODE_JUST_MY_PROCESS = 3;

    private static final int MODE_SINGLE_USER = 4;

    private static final int MODE_FREEZE_NOW = 5;

    private static final int MODE_CHANGE_AUDIT_ONLY = 1;

    // error codes returned by the update subroutine
    private static final int ERROR_ALREADY_RUNNING = 1;

    private static final int ERROR_NO_USER_FILE = 2;

    private static final int ERROR_INVALID_USER_ID = 3;
    
    private static final int RFC_FILL_SIZE = 2;



}
