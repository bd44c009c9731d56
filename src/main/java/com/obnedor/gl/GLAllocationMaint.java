/*
 * Maintains G/L allocation records: it loads a record through the GL.ALLOCATION.MAINT.INIT
 * subroutine, shows it in header inputs and a four-column row table, checks edits, and writes them
 * back through GL.ALLOCATION.MAINT.UPD. initContent builds the inputs, the labels and the table
 * before the panels that place them. The two inputValueChanged methods and tableRowChanged react
 * to edits and set the shared changed flag. verifySave is the gate in front of New, Save, Copy,
 * closing, switching records and running the allocation: it asks for a reason and calls
 * saveDataImpl, which fills current_rec. A nested pane lists history rows and opens a JournalEntry
 * for the one chosen.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.GLInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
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
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** 
 * Allocation Maintenance.
 *
 */
public class GLAllocationMaint extends ContentPane 
                                  implements TableRowListener, TableInputChangeListener,
                                InputChangeListener,  EditabilityVerifier {

    /**
     * Set by display to "G/L Allocation - " plus the record's display string; it also becomes
     * field 1 of schedule and the title handed to ReportOptions when the allocation runs.
     */
    private String title = "";
    /**
     * Filled from the scheduler dialog's return value, passed to ReportOptions on every run, and
     * emptied by clearFields.
     */
    private EDynArray schedule = new EDynArray();
    /**
     * Becomes true once the scheduler dialog closes with anything other than CANCEL and stays true
     * until clearFields; while false, doAllocation puts "VIEW" into field 27 of the report array.
     */
    private boolean isScheduled = false;
    
    /**
     * Action performed.
     * @param ev java.awt.event.ActionEvent
     */
    public void actionPerformed(ActionEvent ev) {
        // Menu items and the table popup both send their command here; the lowercase popup
        // commands and the "Table ..." menu items both pass from_table = true, so the account
        // comes from the selected cell rather than from the whole screen. Unknown commands fall
        // through and do nothing.
        String cmd = ev.getActionCommand();
        if (cmd.equals("New")) {
            newItem();
        } else if (cmd.equals("Change Log")) {
            viewChangeLog();
        } else if (cmd.equals("Save")) {
            // Plain save: the reason dialog offers neither Cancel nor No, and when nothing has
            // changed verifySave returns true without calling the subroutine.
            verifySave(false, false, false);
        } else if (cmd.equals("Copy")) {
            // With pending edits, the copy goes through verifySave so that one reason covers both
            // the edits and the copy; otherwise saveDataImpl copies directly with an empty reason.
            if (changed) {
                verifySave(true, false, true);
            } else {
                saveDataImpl(true, "");
            }
        } else if (cmd.equals("Delete")) {
            deleteItem();
        } else if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Preview")) {
            doAllocation(true);
        } else if (cmd.equals("Allocate Now")) {
            doAllocation(false);
        } else if (cmd.equals("Schedule")) {
            schedule();
        } else if (cmd.equals("History")) {
            viewHistory();
        } else if (cmd.equals("Template Maintenance")) {
            showTemplateMaintenance(false);
        } else if (cmd.equals("G/L Account Maintenance")) {
            showAccountMaintenance(false);
        } else if (cmd.equals("Table G/L Account Maintenance")) {
            showAccountMaintenance(true);
        } else if (cmd.equals("G/L Inquiry")) {
            showGLInquiry(false);
        } else if (cmd.equals("Table G/L Inquiry")) {
            showGLInquiry(true);
        } else if (cmd.equals("table account maintenance")) {
            showAccountMaintenance(true);
        } else if (cmd.equals("table template maintenance")) {
            showTemplateMaintenance(true);
        } else if (cmd.equals("table gl inquiry")) {
            showGLInquiry(true);
        }
    }
    /**
     * Get a list of the accounts that have been referenced 
     * by either the top-level accounts or one of the accounts 
     * in the table at the time of the reference.
     * @param for_templates boolean.
     * @return EDynArray
     */
    private EDynArray getTableAccounts(boolean for_templates) {
        // Result keeps IDs in field 1 and display strings in field 2 at matching value positions,
        // and looks at just the one selected cell, not the whole table.
        EDynArray accounts = new EDynArray();
        int row = table.getSelectedRow();
        int column = table.getSelectedColumn();
        if (row >= 0) {
            // The row's ACCOUNT_TEMPLATE data, written when a G/L Account cell is edited or when
            // display loads the table, decides whether this cell counts as a template account.
            boolean is_template = Tools.uniBoolean(
                table.getAdditionalData("ACCOUNT_TEMPLATE", row)
            );
            // Uses whichever column is selected, so the ID taken is that of the cell under the
            // selection.
            String id = table.getIDValueAt(row, column);
            if (is_template == for_templates) {
                if (id.length() > 0) {
                    accounts.set(1, -1, id);
                    accounts.set(2, -1, table.getDisplayValueAt(row, column));
                }
            }
            
            //Include an account if it has already been written to the to_account field.
            id = to_account_input.getID();
            // The To-Account is added only while enabled, which inputValueChanged allows just for
            // Branch allocations. Its template status is read from the label text, where "(T)"
            // follows "Account/Template " and so is found at a position above 0.
            if( to_account_input.isEnabled() && id.length() > 0 &&
                (to_label.getText().indexOf("(T)") > 0) == for_templates ) {
                accounts.set( 1, -1, id );
                accounts.set( 2, -1, to_account_input.getDisplayString() );
            }
        }
        // Stays empty when no row is selected, and selectAccount then returns an empty array.
        return accounts;
    }
    /**
     * Get a list of the accounts that have been referenced 
     * by either the top-level accounts or any of the accounts
     * in the table.  If multiple rows use the same account, 
     * that account is only included once
     * @param for_templates boolean
     * @return EDynArray
     */
    private EDynArray getAccounts(boolean for_templates) {
        // Collects the from-account, the To-Account, the contra account and columns 1 and 3 of
        // every row, adding each ID only once through setUniqueGLSelectArray.
        EDynArray accounts = new EDynArray();

        // from account
        boolean is_template = from_label.getText().indexOf("(T)") > 0;
        String id = from_account_input.getID();
        if (is_template == for_templates) {
            if (id.length() > 0) {
                setUniqueGLSelectArray(accounts,
                    from_account_input.getID(),
                    from_account_input.getDisplayString());
            }
        }

        // to account
        is_template = to_label.getText().indexOf("(T)") > 0;
        if (to_account_input.isEnabled() && is_template == for_templates) {
            id = to_account_input.getID();
            if (id.length() > 0) {
                setUniqueGLSelectArray(accounts, id, to_account_input.getDisplayString());
            }
        }

        // contra account
        if (!for_templates) {
            // The contra account has no template marker, so it joins only the non-template list.
            id = contra_input.getID();
            if (id.length() > 0) {
                setUniqueGLSelectArray(accounts, id, contra_input.getDisplayString());
            }
        }

        // rows
        int numberRows = table.getRowCount();
        for (int row = 0; row < numberRows; row++) {
            // Column takes the values 1 and 3: the G/L Account column and the fourth column
            // (Allocate By or Allocate %, whichever setupTable has put there). Table entries are
            // added whatever the for_templates flag is.
            for (int column = 1; column < 4; column += 2) {
                String table_id = table.getIDValueAt(row, column);
                String table_display = table.getDisplayValueAt(row, column);
                setUniqueGLSelectArray(accounts, table_id, table_display);
            }
        }

        return accounts;
    }
    /**
     * Set unique GLSelect EDynArray
     * @param load_array EDynArray
     * @param id String
     * @param description String
     */
    private void setUniqueGLSelectArray(EDynArray load_array, String id, String description) {
        // Compares id with each existing ID in field 1 and appends id and description, with -1 as
        // the append position, only when no equal ID is found, keeping fields 1 and 2 aligned.
        int count = load_array.dcount();
        boolean found_match = false;
        for (int i = 0; i <= count; i++) {
            String existing_id = load_array.get(1, i).toString();
            if (existing_id.equals(id)) {
                found_match = true;
                break;
            }
        }
        if (!found_match) {
            load_array.set(1, -1, id);
            load_array.set(2, -1, description);
        }
    }
    /**
     * Select Account.
     * @param from_table boolean
     * @param for_templates boolean
     * @return EDynArray
     */
    private EDynArray selectAccount(boolean from_table, boolean for_templates) {
        EDynArray account = new EDynArray();
        EDynArray accounts;
        if (from_table) {
           accounts =  getTableAccounts(for_templates);
        } else {
           accounts =  getAccounts(for_templates);
        }
        
        // ct is the number of values in field 1. With two or more, a menu dialog lists the
        // descriptions; its 0-based selected row plus 1 gives the EDynArray position, e.g. picking
        // the second entry yields row 1 and position 2. A selected row of -1 gives 0, so nothing
        // is copied and the result stays empty.
        int ct = accounts.dcount(1);
        if (ct > 1) {
            MenuTableDialog mtd = new MenuTableDialog(
                this,
                "Accounts",
                accounts.get(2),
                accounts.get(1));

            mtd.showDialog();
            int pos = mtd.getSelectedRow() + 1;
            if (pos > 0) {
                account.set(1, accounts.toString(1, pos));
                account.set(2, accounts.toString(2, pos));
            }
        } else if (ct == 1) {
            // A single candidate is returned without a dialog; with none, the empty array makes
            // field 1 read as "" and every caller returns early.
            account = accounts;
        }
        
        return account;
    }
    /**
     * Show the GL Inquiry.
     * @param from_table boolean
     */
    private void showGLInquiry(boolean from_table) {
        // G/L Inquiry works only on non-template accounts.
        EDynArray account = selectAccount(from_table, false);
        //GL Inquiry
        String gl_id = account.toString(1, 1);
        if (gl_id.length() == 0) {
            return;
        }

        String br;
        if (from_table) {
            // From the table, the branch is the ID in column 0 of the selected row; from the
            // header, it is the text form of the selected branches.
            br = table.getIDValueAt(table.getSelectedRow(), 0);
        } else {
            br = branch_input.getSelectedBranches().toString();
        }

        EDynArray dates = new EDynArray();
        String gl_desc = account.toString(2, 1);
        // The inquiry opens with an empty dates array and an empty string in its fourth argument.
        GLInquiry gl_inq = new GLInquiry(gl_id, gl_desc, br, "", false, dates, false);
        EclipseWindowController.showDialog(this, gl_inq, true);
    }
    /**
     * Show the GL Account Maintenance Screen.
     * @param from_table boolean
     */
    private void showAccountMaintenance(boolean from_table) {
        // Account maintenance also asks for non-template accounts, unlike showTemplateMaintenance.
        EDynArray account = selectAccount(from_table, false);
        //GL Account Maintenance
        String gl_id = account.toString(1, 1);
        if (gl_id.length() == 0) {
            return;
        }

        GLMaintenance gtm = new GLMaintenance( gl_id );
        EclipseWindowController.showDialog(this, gtm, true);
    }
    /**
     * Show the GL Template Maintenance Screen.
     * @param from_table boolean
     */
    private void showTemplateMaintenance(boolean from_table) {
        // Template maintenance asks for template accounts only, i.e. those whose label or row
        // carries the template marker.
        EDynArray account = selectAccount(from_table, true);
        //GL Template Maintenance
        String gl_id = account.toString(1, 1);
        if (gl_id.length() == 0) {
            return;
        }

        GLTemplateMaintenance gtm = new GLTemplateMaintenance(gl_id);
        EclipseWindowController.showDialog(this, gtm, true);
    }
    /**
     * View the History.
     */
    protected void viewHistory() {
        // Field 11 of the loaded record decides whether history exists; when it is empty, an error
        // is shown and no subroutine is called.
        if (current_rec.toString(11).equals("")) {
            EclipseOptionPane.showErrorMessage("no_hist_err", this, "No history exists.");
            return;
        }

        try {
            // Three arguments: argument 0 carries the record ID in, and arguments 1 and 2 come
            // back as the display rows and the ID list used to build the history pane.
            EclipseSubroutine sbr = new EclipseSubroutine("GL.ALLOCATION.GET.HIST",3);
            sbr.setArg(0, id_input.getID());
            sbr.call();
            EDynArray disp_list = new EDynArray(sbr.getArg(1));
            EDynArray id_list = new EDynArray(sbr.getArg(2));
            GLAllocationHistory hist = new GLAllocationHistory(disp_list, id_list);
            EclipseWindowController.showDialog(this, hist, true);
        } catch (Exception e) {
            String msg = "Error encountered while calling GL.ALLOCATION.GET.HIST.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    /**
     * Do Allocation.
     * @param preview_only boolean
     */
    protected void doAllocation(boolean preview_only) {
        // don't do the allocation if the save ends up failing
        if (!verifySave(true, false, false)) {
            return;
        }

        // Argument 0 is the report options array, argument 1 the run mode ("1" for Preview, "3"
        // for Allocate Now) and argument 2 the record ID. The save above runs first, so the
        // posting works on the stored record.
        EDynArray passer = new EDynArray();
        EDynArray drpt = new EDynArray();
        if (!isScheduled) {
            // Field 27 is set to "VIEW" only while no schedule has been chosen; once one has, it
            // is left empty.
            drpt.set(27, "VIEW");
        }
        passer.set(0, drpt);
        passer.set(1, (preview_only ? "1" : "3"));
        passer.set(2, id_input.getID());
        ReportOptions rptOpts = new ReportOptions(this, title);
        rptOpts.setSchedule(schedule);
        // Runs the GL.ALLOCATION.POST report with the title and any saved schedule attached
        // through rptOpts.
        PhantomExecute.runReport(this, 2, "", "GL.ALLOCATION.POST", passer, rptOpts, null, null);
    }
    /**
     * Schedule.
     */
    protected void schedule() {
        // The scheduler opens with the current schedule, so a second visit edits the earlier
        // choice rather than starting over.
        ReportPhantomScheduler rps = new ReportPhantomScheduler(schedule);
        EclipseWindowController.showDialog(this, rps, true);
        String close_option = rps.getCloseOption();
        if (!close_option.equals("CANCEL")) {
            schedule = new EDynArray(rps.getReturnValue());
            isScheduled = true;
        }
    }
    /**
     * View the change log.
     */
    protected void viewChangeLog() {
        // The change log is read for the RECURRING.JE file, keyed by record ID, with the
        // description passed along.
        MaintenanceLog ml = new MaintenanceLog("RECURRING.JE", id_input.getID(),desc_input.getID()); 
        EclipseWindowController.showDialog(this, ml, true);
    }
    /**
     * Delete Item.
     */
    protected void deleteItem() {
        int val = EclipseOptionPane.showConfirmDialog("confirm_delete",
                             this, "Are you sure you want to delete this item?",
                             "Confirm Delete", EclipseOptionPane.YES_NO_OPTION,
                             EclipseOptionPane.WARNING_MESSAGE);

        if (val == EclipseOptionPane.YES_OPTION) {
            // Delete goes through Tools.updateRecord on RECURRING.JE with current_rec passed in
            // both record positions; the screen is then cleared and set back to ID-only entry with
            // focus on the ID field.
            Tools.updateRecord(this, id_input.getID(), current_rec, current_rec, true, "RECURRING.JE");
            clearFields();
            setIDOnly(true);
            id_input.requestFocus();
            id_input.resetIDFieldState();
        }
    }
    /**
     * New Item.
     */
    protected void newItem() {
        // With cancel and No both offered, the user can discard pending edits; on Cancel,
        // verifySave returns false and the current record stays on screen.
        if (verifySave(true, true, false)) {
            clearFields();
            // A null currentId makes saveDataImpl send "NEW" as the ID to the update subroutine.
            currentId = null;
            id_input.setValue("New");

            setIDOnly(false);
            // New items start as Fixed allocations, so the To-Account is disabled and setupTable
            // puts the percentage column in place.
            allocate_input.setValue("Fixed");
            to_account_input.setEnabled(false);
            setupTable();
            new_item_label.setText("New Item");
            id_label.setText("ID: New");
            // The ID input gets a plain Validation and is disabled while the new record is edited.
            id_input.setValidation(new Validation());
            id_input.setEnabled(false);
            desc_input.requestFocus();
            // Marking the new item as changed makes closing, switching or running it go through
            // the save prompt first.
            changed = true;
        }
    }
    /**
     * Set up table.
     */
    protected void setupTable() {
        // Column index 3 holds either allocate_column or percentage_column. Checking its current
        // header first keeps repeated calls from swapping twice, and since removeColumn drops the
        // fourth of four columns, addColumn puts the replacement back at index 3.
        if (allocate_input.getID().equals("Fixed")) {
            if (table.getColumnName(3).equals(allocate_column.getHeaderValue())) {
                //Get rid of the current Allocate column and replace it with
                // a percentage column.
                table.removeColumn(allocate_column);
                table.addColumn(percentage_column);
            }
        } else {
            if (table.getColumnName(3).equals(percentage_column.getHeaderValue())) {
                //Get rid of the percentage column and replace it with the
                // current allocate column.
                table.removeColumn(percentage_column);
                table.addColumn(allocate_column);
            }
        }
    }
    /**
     * Verify Save.
     * @param cancelAllowed boolean
     * @param noAllowed boolean
     * @param copyItem boolean
     * @return boolean
     */
    public boolean verifySave(boolean cancelAllowed, boolean noAllowed, boolean copyItem) {
        // Returns true when nothing is pending, when the user picks No (edits dropped and changed
        // cleared) or when the save succeeds; it returns false on Cancel or a failed save. For
        // example, windowCloseAllowed passes (true, true, false), so closing offers all three
        // choices.
        if (changed) {
            TextAreaDialog reasonPrompt = new TextAreaDialog("", "Reason for Change", 3, 60, false, cancelAllowed, true, noAllowed);
            String val = EclipseWindowController.showDialog(this, reasonPrompt, true);
            // Any dialog result other than "OK" or "No", including a cancelled or closed dialog,
            // ends in false.
            if ("OK".equals(val)) {
                String reason = reasonPrompt.getID();
                return saveDataImpl(copyItem, reason);
            } else if ("No".equals(val)) {
                changed = false;
                return true;
            } else  {
                return false;
            }
        }
        return true;
    }
    /**
     * Window Close Allowed.
     * @return boolean
     */
    public boolean windowCloseAllowed() {
        // The window closes only when verifySave reports that nothing is left unsaved or the user
        // has dealt with it.
        return verifySave(true, true, false);
    }
    /**
     * Check Fields.
     * @return boolean
     */
    private boolean checkFields() {
        // Fields are checked in screen order and the first missing one is reported and focused, so
        // only one error shows per attempt.
        if (desc_input.getID().equals("")) {
            String err = "Description is required.";
            EclipseOptionPane.showErrorMessage("desc_req_err", this, err);
            desc_input.requestFocus();
            return false;
        }
        if (start_input.getID().equals("")) {
            String err = "Start date is required.";
            EclipseOptionPane.showErrorMessage("sdate_req_err", this, err);
            start_input.requestFocus();
            return false;
        }
        if (end_input.getID().equals("")) {
            String err = "End date is required.";
            EclipseOptionPane.showErrorMessage("edate_req_err", this, err);
            end_input.requestFocus();
            return false;
        }
        if (branch_input.getDisplayString().equals("")) {
            String err = "Branch is required.";
            EclipseOptionPane.showErrorMessage("br_req_err", this, err);
            branch_input.requestFocus();
            return false;
        }
        if (from_account_input.getID().equals("")) {
            String err = "Allocation from account is required.";
            EclipseOptionPane.showErrorMessage("from_acct_req_err", this, err);
            from_account_input.requestFocus();
            return false;
        }
        // The subledger is required only when nulls are not allowed, which inputValueChanged sets
        // from GENLED field 31: empty or "N" allows nulls, "Y" allows nulls, and any other value
        // makes the subledger required.
        if (subledger_input.getID().equals("") && !subledger_input.getNullsAllowed()) {
            String err = "You must specify a Subledger Account for " + from_account_input.getDisplayString();
            EclipseOptionPane.showErrorMessage("subl_req_err", this, err);
            subledger_input.requestFocus();
            return false;
        }
        if (post_input.getID().equals("")) {
            String err = "Post date is required.";
            EclipseOptionPane.showErrorMessage("pdate_req_err", this, err);
            post_input.requestFocus();
            return false;
        }
        if (allocate_input.getID().equals("")) {
            String err = "Allocate By is required.";
            EclipseOptionPane.showErrorMessage("by_acct_req_err", this, err);
            allocate_input.requestFocus();
            return false;
        }
        // The To-Account is enabled only for Branch allocations, so it is required only then.
        if (to_account_input.isEnabled()) {
            if (to_account_input.getID().equals("")) {
                String err = "For branch allocations, a To-Account is required.";
                EclipseOptionPane.showErrorMessage("to_acct_req_err", this, err);
                to_account_input.requestFocus();
                return false;
            }
        }
        return true;
    }
    /**
     * Writes the header into current_rec fields 1 to 9, checks and copies the table rows into
     * field 10, enforces the 100% total for Fixed, tags field 19 and calls the update subroutine.
     * It returns false at the first failed check without clearing changed.
     */
    private boolean saveDataImpl(boolean copyItem, String reason) {
        if (checkFields()) {
            current_rec.set(1, desc_input.getID());
            current_rec.set(2, start_input.getID());
            current_rec.set(3, end_input.getID());
            current_rec.set(4, branch_input.getDisplayString());
            // Field 5 holds three values: the from-account, the template flag ("1" or "") and the
            // header percentage.
            current_rec.set(5, 1, from_account_input.getID());

            if (from_label.getText().indexOf("(T)") > 0) {
                current_rec.set(5, 2, "1");
            } else {
                current_rec.set(5, 2, "");
            }

            current_rec.set(5, 3, percentage_input.getID());
            current_rec.set(6, subledger_input.getID());
            current_rec.set(7, contra_input.getID());
            current_rec.set(8, post_input.getID());

            // Only the first letter of Allocate By is stored ("B", "C" or "F"); display maps "B"
            // and "F" back and treats anything else as Comparison. checkFields has already ensured
            // the value is not empty, so substring(0, 1) has a character to take.
            String alloc_type = allocate_input.getID().substring(0, 1);
            current_rec.set(9, 1, alloc_type);
            // Field 9 holds the type letter, the To-Account and the To-Account template flag, in
            // that order.
            current_rec.set(9, 2, to_account_input.getID());
            if (to_label.getText().indexOf("(T)") > 0) {
                current_rec.set(9, 3, "1");
            } else {
                current_rec.set(9, 3, "");
            }
            
            // Clearing field 10 first removes rows deleted since load; only rows written by the
            // loop below remain.
            current_rec.set(10,"");//set blank values before re-setting the values in the for block below
            EDynArray data = table.getData();
            int ct = data.dcount();
            int total_percent = 0;
            // Table data is 1-based with columns 1 to 4. A row counts only if branch, G/L account
            // or allocate-by is filled; an entirely blank row, such as the trailing add-row, is
            // skipped, and a subledger alone does not keep it.
            for (int i = 1; i <= ct; i++) {
                String brch = data.toString(i, 1, 1);
                String gl_id = data.toString(i, 2, 1);
                String sgl_id = data.toString(i, 3, 1);
                String alloc_by = data.toString(i, 4, 1);
                if (!brch.equals("") || !gl_id.equals("") || !alloc_by.equals("")) {
                    // A G/L account or allocate-by without a branch is rejected, and the offending
                    // cell is selected at row i - 1 because selectCellAt is 0-based.
                    if (brch.equals("") && (!gl_id.equals("") || !alloc_by.equals(""))) {
                        String err = "You must specify a branch to allocate to.";
                        EclipseOptionPane.showErrorMessage("alloc_br_req_err", this, err);
                        table.selectCellAt(i - 1, 0);
                        return false;
                    } else if (!brch.equals("") && alloc_by.equals("")) {
                        String err;
                        if (allocate_input.getID().equals("Fixed")) {
                            err = "You must specify an allocation percentage.";
                        } else {
                            err = "You must specify an allocation by account.";
                        }

                        EclipseOptionPane.showErrorMessage("alloc_acct_req_err", 
                            this, err);
                        table.selectCellAt(i - 1, 3);
                        return false;
                    }

                    if (gl_id.equals("")) {
                        String err = 
                            "You must specify a G/L Account for branch " + brch + ".";
                        EclipseOptionPane.showErrorMessage("br_acct_req_err", 
                            this, err);
                        table.selectCellAt(i - 1, 1);
                        return false;
                    }
                    // A missing subledger is an error only when SubGLValidation says the row's G/L
                    // account requires one.
                    if (sgl_id.equals("") && SubGLValidation.isSubGLRequired(gl_id)) {
                        String err = 
                            "You must specify a Subledger Account for " + 
                            table.getDisplayValueAt(i - 1, 1);
                        EclipseOptionPane.showErrorMessage("subl_acct_req_err", 
                            this, err);
                        table.selectCellAt(i - 1, 2);
                        return false;
                    }

                    // Each row is stored at value position i in all four parts of field 10, so a
                    // skipped blank row leaves an empty position at its index.
                    current_rec.set(10, 1, i, brch);
                    current_rec.set(10, 2, i, gl_id);
                    current_rec.set(10, 3, i, data.get(i, 3, 1));
                    current_rec.set(10, 4, i, alloc_by);
                    if (alloc_type.equals("F")) {
                        // Only Fixed allocations add up column 4 as whole numbers, e.g. rows of 60
                        // and 40 sum to 100 and pass, while 60 and 30 sum to 90 and fail the check
                        // below.
                        total_percent += Tools.uniInt(data.toString(i, 4, 1));
                    }
                }
            }

            // The total is enforced only for Fixed; the error selects the first row's percentage
            // cell.
            if (alloc_type.equals("F") && total_percent != 100) {
                String err = "Total allocations must equal 100%";
                EclipseOptionPane.showErrorMessage("perc_err", this, err);
                table.selectCellAt(0, 3);
                table.requestFocus();
                return false;
            }

            // Field 19 is set to "ALLOC" on every save.
            current_rec.set(19, "ALLOC");
            EDynArray saveRec = new EDynArray(current_rec);

            // currentId is null only for an item begun through newItem, and the subroutine then
            // receives "NEW".
            String saveId = currentId;
            if (saveId == null) {
                saveId = "NEW";
            }

            try {
                // Five arguments: 0 is the record ID (and, for a copy, returns the new one), 1 the
                // record, 2 the reason, 3 the copy flag and 4 an error message that is empty on
                // success.
                EclipseSubroutine sbr = new EclipseSubroutine("GL.ALLOCATION.MAINT.UPD",5);
                sbr.setArg(0, saveId);
                sbr.setArg(1, saveRec);
                sbr.setArg(2, reason);
                sbr.setArg(3, copyItem);
                sbr.call();
                String err_msg = sbr.getArg(4);
                if ("".equals(err_msg)) {
                    if (copyItem) {
                        //Store the id of the newly created record
                        currentId = sbr.getArg(0);
                        id_input.setID(currentId);
                        id_label.setText("ID: "+currentId);
                    }
                }
                else {
                    EclipseOptionPane.showErrorMessage("update_err", this, err_msg);
                    return false;
                }
            } catch (Exception e) {
                String msg = "Error encountered while calling GL.ALLOCATION.MAINT.UPD.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
                return false;
            }
        } else {
            return false;
        }
        // changed is cleared only on this success path; every failure above returns before it.
        changed = false;
        return true;
    }
    /**
     * Input Value Changed.
     * @param ev com.obnedor.inputs.InputChangeEvent
     */
    public void inputValueChanged(InputChangeEvent ev) {
        // Edits to any input except the ID mark the record as changed; the ID input instead loads
        // another record.
        Object src = ev.getSource();
        if (!src.equals(id_input)) {
            changed = true;
        }
        String new_id = ev.getNewID();
        String old_id = ev.getOldID();
        String new_disp = ev.getNewDisplayString();

        if (src.equals(id_input)) {
            // Entering "New" in any case starts a new item instead of loading a record.
            if (new_id.equalsIgnoreCase("New")) {
                newItem();
            } else if (changed) {
                if (verifySave(true, true, false)) {
                    loadData();
                    setIDOnly(false);
                } else {
                    // When the pending save is cancelled or fails, the ID input is put back to the
                    // old ID and display, so it still matches the record on screen.
                    id_input.setID(old_id);
                    id_input.setDisplayString(ev.getOldDisplayString());
                }
            } else {
                loadData();
                setIDOnly(false);
            }
        } else if (src.equals(from_account_input)) {
            // A new from-account clears the subledger and reads the account's GENLED record. When
            // field 25 reads true, the subledger validation is given no parent account, stays
            // editable and may be empty, and the label gets the (T) marker; otherwise the
            // validation is bound to the account and field 31 decides editability.
            subledger_input.clearValue();
            EDynArray rec = Tools.readRecord("GENLED", new_id);
            if (rec.toBoolean(25)) {
                subgl_validation.setValidationString("S:VERF.GL.SUBLEDGER.ID,");
                subledger_input.setEditable(true);
                subledger_input.setNullsAllowed(true);
                from_label.setText("Account/Template (T)");
            } else {
                subgl_validation.setValidationString("S:VERF.GL.SUBLEDGER.ID," + new_id);
                String sl_allowed_flag = rec.toString(31);
                if (sl_allowed_flag.length() == 0 || sl_allowed_flag.equals("N")) {
                    subledger_input.setNullsAllowed(true);
                    subledger_input.setEditable(false);
                } else {
                    subledger_input.setEditable(true);
                    subledger_input.setNullsAllowed(sl_allowed_flag.equals("Y"));
                }
                from_label.setText("Account/Template");
            }
            // The header percentage defaults to 100 once a from-account is chosen and none was
            // entered.
            if (percentage_input.getID().equals("")) {
                percentage_input.setID("100");
            }
        } else if (src.equals(percentage_input)) {
            int val = Tools.uniInt(new_id);
            // Values from 0 to 100 pass; outside that range an error is shown and focus returns to
            // the input, but the value is not reset.
            if (val > 100 || val < 0) {
                percentage_input.requestFocus();
                EclipseOptionPane.showErrorMessage("invalid_perc_err",
                    this, "Percentage must be between 1 and 100.");
            }
        } else if (src.equals(allocate_input)) {
            // A new Allocate By mode swaps the fourth column, enables the To-Account only for
            // Branch, and blanks column 3 in every row because values from the old mode don't fit
            // the new column.
            setupTable();
            if (new_id.equals("Branch")) {
                to_account_input.setEnabled(true);
            } else {
                to_account_input.setEnabled(false);
                to_account_input.setValue("");
            }
            int ct = table.getRowCount();
            // The loop stops before the last row, which the table keeps as the row for adding a
            // new item.
            for (int i = 0; i < ct - 1; i++) {//skip the last row, it is for adding a new item
                table.setValueAtAbsolute("", i, 3, false);
            }
        } else if (src.equals(to_account_input)) {
            // The To-Account's GENLED field 25 sets the label marker and is_allocation_template.
            // Its ID and display are then copied into column 3 of each row except the last, since
            // in Branch mode that column mirrors the To-Account and is not editable.
            EDynArray rec = Tools.readRecord("GENLED", new_id);
            if (rec.toBoolean(25)) {
                to_label.setText("Account/Template (T)");
                is_allocation_template = true;
            } else {
                to_label.setText("Account/Template");
                is_allocation_template = false;
            }
            int ct = table.getRowCount();
            for (int i = 0; i < ct - 1; i++) {//skip the last row, it is for adding a new item
                table.setIDValueAt(new_id, i, 3, false);
                table.setDisplayValueAt(new_disp, i, 3, false);
            }
        } else if (src.equals(subledger_input)) {
            String sl_id = subledger_input.getID();
            EDynArray sl_ids = new EDynArray(sl_id.replace('\u03a0', '\u00fd'));
            if (sl_ids.dcount(1) > 1) {
                EDynArray sl_value = sl_ids.set(2, "**Multiple**");
                subledger_input.setValue(sl_value);
            }
        }
    }
    /**
     * Table Row Changed.
     * @param evt com.obnedor.table.TableRowEvent
     */
    public void tableRowChanged(TableRowEvent evt) {
        // Only events of type 1 mark the record as changed; other row event types are ignored.
        if (evt.getType() == 1) {
            changed = true;
        }
    }
    /**
     * Input Value Changed.
     * @param ev com.obnedor.table.TableInputChangeEvent
     */
    public void inputValueChanged(TableInputChangeEvent ev) {
        // Column 0 is Branch, 1 G/L Account, 2 SubLedger and 3 the Allocate By or Allocate %
        // column.
        changed = true;
        String new_id = ev.getNewID();
        String old_id = ev.getOldID();
        String old_disp = ev.getOldDisplayString();
        int col = ev.getColumn();
        int row = ev.getRow();
        if (col == 1) {
            // The contra account may not be used as a row account: the cell goes back to its old
            // ID and display and stays selected.
            if (new_id.equals(contra_input.getID())) {
                EclipseOptionPane.showErrorMessage("no_contra_err", this, "You can not specify your contra account here.");
                table.setIDValueAt(old_id, row, col, false);
                table.setDisplayValueAt(old_disp, row, col, false);
                table.selectCellAt(row, col);
                return;
            }
            //Set Subledger to ""
            table.setValueAtAbsolute("", row, 2, false);

            // Only field 25 of the GENLED record is read; it decides the row's ACCOUNT_TEMPLATE
            // flag, which getTableAccounts later checks.
            EDynArray rec = Tools.readRecord("GENLED", new_id, 25);
            if (rec.toBoolean()) {
                //is a template
                table.setAdditionalData("ACCOUNT_TEMPLATE", "1", row);
            } else {
                //is not a template
                table.setAdditionalData("ACCOUNT_TEMPLATE", "", row);
            }

            //update the subgl validation
            if (new_id.length() != 0) {
                SubGLValidation.getSubledgerAllowedFlag(new_id);
            }
        } else if (col == 0) {
            //For branch allocations, copy the To-Account into the Allocate By column.
            if (allocate_input.getID().equals("Branch")) {
                // In Branch mode, entering a branch fills that row's column 3 with the To-Account,
                // matching what inputValueChanged does for existing rows.
                table.setIDValueAt(to_account_input.getID(), row, 3, false);
                table.setDisplayValueAt(to_account_input.getDisplayString(), row, 3, false);
            }
        } else if (col == 2) {
            //Create a new row for each additional Subledger added
            String new_disp = ev.getNewDisplayString();
            // The ID and display strings get the same character replacement as the header
            // subledger. With several subledgers, the cell keeps the first one and a new row is
            // inserted below for each of the others, copying branch, G/L account and column 3;
            // e.g. three subledgers on row 4 leave rows 4, 5 and 6 holding one each, and later
            // rows shift down.
            EDynArray ids = new EDynArray(new_id.replace('\u03a0', '\u00fd'));
            EDynArray descs = new EDynArray(new_disp.replace('\u03a0', '\u00fd'));
            int sl_ct = ids.dcount(1);
            if (sl_ct > 1) {
                //Replace the current value in the table with the first ID and display
                // string
                String sub_gl_val = ids.toString(1, 1) + "\u00fc" + descs.toString(1, 1);
                table.setValueAtAbsolute(sub_gl_val, row, 2, false);

                //Get the values of all the other columns for this row so that they
                // can be duplicated
                Object branch_value = table.getValueAtAbsolute(row, 0);
                Object gl_value = table.getValueAtAbsolute(row, 1);
                Object col3_value = table.getValueAtAbsolute(row, 3);

                //Create rows for the other Subledger IDs.
                int new_row = row + 1;
                //Start at 2 because the first value was set above
                for (int sl_pos = 2; sl_pos <= sl_ct; sl_pos++) {
                    EDynArray row_data = new EDynArray();
                    row_data.set(1, 1, branch_value);
                    row_data.set(1, 2, gl_value);
                    row_data.set(1, 3, 1, ids.toString(1, sl_pos));
                    row_data.set(1, 3, 2, descs.toString(1, sl_pos));
                    row_data.set(1, 4, col3_value);
                    table.insertRow(new_row++, row_data);
                }
            }
        } else if (col == 3 && allocate_input.getID().equals("Fixed")) {
            // Fixed percentages outside 0 to 100 are rejected: the old ID is put back and the cell
            // reselected.
            int percentage = Tools.uniInt(new_id);
            if (percentage < 0 || percentage > 100) {
                EclipseOptionPane.showErrorMessage("invalid_perc_err2",
                    this, "Percentage must be between 1 and 100.");
                table.setIDValueAt(old_id, row, col, false);
                table.selectCellAt(row, col);
            }
        }
    }
    /**
     * Verify Editability.
     * @param row int
     * @param col int
     * @return boolean: True if ok to edit the col'th field
     */
    public boolean verifyEditability(int row, int col) {
        // Column 0 is always editable. Other columns need a branch in that row; the subledger
        // column also needs the row's G/L account to allow subledgers, and column 3 is locked in
        // Branch mode because it mirrors the To-Account.
        boolean ret_val = true;
        if (col != 0) {
            String id = table.getIDValueAt(row, 0);
            if (id.length() == 0) {
                ret_val = false;
            } else if (col == 2) {
                ret_val = setSubLedgerValidation();
            } else if (col == 3) {
                ret_val = !allocate_input.getID().equals("Branch");
            }
        }
        return ret_val;
    }
    /**
     * Set Sub Ledger Validation
     * @return boolean
     */
    private boolean setSubLedgerValidation() {
        // Reads the table's selected row and returns false when there is none.
        int row = table.getSelectedRow();
        if (row < 0) {
            return false;
        }

        String gl_id = table.getIDValueAt(row, 1);
        // The shared table subledger validation is pointed at this row's G/L account before
        // editing starts; a null flag or "N" makes the cell read-only.
        table_subgl_validation.setParentGL(gl_id);
        String sl_allowed_flag = SubGLValidation.getSubledgerAllowedFlag(gl_id, true);
        return (sl_allowed_flag != null && !sl_allowed_flag.equals("N"));
    }
    /**
     * Load Data.
     */
    protected void loadData() {
        try {
            // Eight arguments: 0 the record ID in; back come 1 the record, 2 the close date, 3 an
            // error message, 4 G/L descriptions (IDs in field 1, descriptions in field 2), 5
            // per-row subledger flags, 6 the from-account subledger flag and 7 the account
            // templates.
            EclipseSubroutine sbr = new EclipseSubroutine("GL.ALLOCATION.MAINT.INIT", 8);
            sbr.setArg(0, id_input.getID());
            sbr.call();
            current_rec = new EDynArray(sbr.getArg(1));
            currentId = id_input.getID();
            gl_close_dt = Tools.uniInt(sbr.getArg(2));
            String err_msg = sbr.getArg(3);
            gl_descs = new EDynArray(sbr.getArg(4));
            EDynArray to_subs_allowed = new EDynArray(sbr.getArg(5));
            EDynArray account_templates = new EDynArray(sbr.getArg(7));
            boolean from_subledgers_allowed = Tools.uniBoolean(sbr.getArg(6));
            // The from-subledger editability is applied before the error check, so it holds even
            // when the load fails.
            subledger_input.setEditable(from_subledgers_allowed);

            // A non-empty error message is shown and the fields cleared, and display is skipped.
            if (!err_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("init_err", this, err_msg);
                clearFields();
                return;
            }

            display(to_subs_allowed, account_templates);
        } catch (Exception e) {
            String msg = "Error encountered while calling GL.ALLOCATION.MAINT.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    /**
     * Display.
     */
    protected void display(EDynArray to_subl_allowed, EDynArray account_templates) {
        // Fills the labels, titles and inputs from current_rec, then rebuilds the table with
        // per-row data attached.
        id_label.setText("ID: " + id_input.getID());
        new_item_label.setText("");
        id_input.setDisplayString(current_rec.toString(1));
        title = "G/L Allocation - " + id_input.getDisplayString();
        schedule.set(1, title);
        setTitle("G/L Allocation Maintenance - " + id_input.getDisplayString());
        desc_input.setValue(current_rec.toString(1));

        String start_dt = current_rec.toString(2);
        // Numeric stored dates go through setDate; anything else is shown as the raw text through
        // setValue.
        if (Tools.isNumeric(start_dt)) {
            start_input.setDate(start_dt);
        } else {
            start_input.setValue(start_dt);
        }

        String end_dt = current_rec.toString(3);
        if (Tools.isNumeric(end_dt)) {
            end_input.setDate(end_dt);
        } else {
            end_input.setValue(end_dt);
        }

        branch_input.setValue(current_rec.get(4));
        String id = current_rec.toString(5, 1);

        // Tools.locate gives the account's position in field 1 of gl_descs, and the description is
        // read from field 2 at that position.
        int x = Tools.locate(id, gl_descs.get(1), 1, 0);
        String desc = gl_descs.toString(2, x);
        from_account_input.setID(id);
        from_account_input.setDisplayString(desc);
        // A from-account is shown as a template only when both its ID and its stored template flag
        // read as true.
        if (current_rec.toBoolean(5, 1) && current_rec.toBoolean(5, 2)) {
            from_label.setText("Account/Template (T)");
            subgl_validation.setValidationString("S:VERF.GL.SUBLEDGER.ID,");
        } else {
            from_label.setText("Account/Template");
            subgl_validation.setValidationString("S:VERF.GL.SUBLEDGER.ID," + id);
        }

        // A percentage that doesn't read as true is written back into current_rec as "100" before
        // it is shown.
        if (!current_rec.toBoolean(5, 3)) {
            //Set percentage to 100 if it is not defined
            current_rec.set(5, 3, "100");
        }

        percentage_input.setValue(current_rec.toString(5, 3));

        // With several subledger values in field 6, the input shows "**Multiple**" and keeps the
        // whole field as its ID.
        if (current_rec.dcount(6) > 1) {
            subledger_input.setDisplayString("**Multiple**");
            subledger_input.setID(current_rec.toString(6));
        } else {
            subledger_input.setValue(current_rec.toString(6));
        }

        id = current_rec.toString(7, 1);

        x = Tools.locate(id, gl_descs.get(1), 1, 0);
        desc = gl_descs.toString(2, x);
        contra_input.setID(id);
        contra_input.setDisplayString(desc);

        String post_dt = current_rec.toString(8);
        if (Tools.isNumeric(post_dt)) {
            post_input.setDate(post_dt);
        } else {
            post_input.setValue(post_dt);
        }

        // The stored letter picks the Allocate By mode: "B" Branch (which also restores the
        // To-Account and its marker), "F" Fixed, anything else Comparison.
        String by = current_rec.toString(9, 1);
        if (by.equals("B")) {
            allocate_input.setValue("Branch");

            id = current_rec.toString(9, 2);

            x = Tools.locate(id, gl_descs.get(1), 1, 0);
            desc = gl_descs.toString(2, x);
            to_account_input.setID(id);
            to_account_input.setDisplayString(desc);
            if (current_rec.toBoolean(9, 3)) {
                //is an allocation template
                to_label.setText("Account/Template (T)");
                is_allocation_template = true;
            } else {
                //is not an allocation template
                to_label.setText("Account/Template");
                is_allocation_template = false;
            }
        } else if (by.equals("F")) {
            allocate_input.setValue("Fixed");
        } else {
            allocate_input.setValue("Comparison");
        }

        // The To-Account is disabled for every mode except Branch.
        if (!allocate_input.getID().equals("Branch")) {
            to_account_input.setEnabled(false);
        }
        setupTable();
        EDynArray tmp = current_rec.get(10).raise(1);//Flips 10-1,...  to 1-10,...
        EDynArray tbl_data = new EDynArray();
        // ct is the row count after raise. Each row gets its branch, G/L account with description,
        // subledger, and allocate-by account, whose description is prefixed with "(T) " when that
        // row's template flag reads true.
        int ct = tmp.dcount(1);//Dcount on flipped array
        for (int i = 1; i <= ct; i++) {
            tbl_data.set(i, 1, tmp.toString(1, i));

            id = tmp.toString(2, i);
            x = Tools.locate(id, gl_descs.get(1), 1, 0);
            desc = gl_descs.toString(2, x);
            tbl_data.set(i, 2, 1, id);
            tbl_data.set(i, 2, 2, desc);

            tbl_data.set(i, 3, tmp.toString(3, i));

            id = tmp.toString(4, i, 1);
            x = Tools.locate(id, gl_descs.get(1), 1, 0);
            desc = gl_descs.toString(2, x);
            if (tmp.toBoolean(4, i, 2)) {
                desc = "(T) " + desc;
            }
            tbl_data.set(i, 4, 1, id);
            tbl_data.set(i, 4, 2, desc);
        }

        // keys and addl are parallel: setData attaches each key's array as per-row additional
        // data, which getTableAccounts reads as ACCOUNT_TEMPLATE.
        Object[] keys = { "SUBLEDGERS_ALLOWED",
                "ACCOUNT_TEMPLATE"  };
        Object[] addl = {to_subl_allowed, account_templates};
        // Each row's subledger flag is cached under that row's G/L ID, pairing position i of
        // to_subl_allowed with table row i.
        for (int i = 1; i <= to_subl_allowed.dcount(); i++) {
            EDynArray subGlAllowed = to_subl_allowed.get(i, 1);
            String gl_id = tbl_data.toString(i, 2, 1);
            SubGLValidation.cacheSubledgerAllowedFlag(gl_id, subGlAllowed);
        }

        table.setData(tbl_data, true, keys, addl);
    }
    /**
     * Clear Fields.
     */
    protected void clearFields() {
        // Resets every input, the table, the record, the schedule and the title, and returns the
        // screen to ID-only entry.
        id_input.setValue("");
        id_input.resetIDFieldState();
        desc_input.setValue("");
        start_input.setValue("");
        end_input.setValue("");
        branch_input.setSelectedBranches(new EDynArray());
        from_account_input.setValue("");
        subledger_input.setValue("");
        contra_input.setValue("");
        post_input.setValue("");
        allocate_input.setValue("");
        to_account_input.setValue("");
        percentage_input.setValue("");
        table.setData(new EDynArray());
        new_item_label.setText("");
        id_input.requestFocus();
        current_rec.setValue("");
        schedule.setValue(new EDynArray());
        isScheduled = false;
        setTitle("G/L Allocation Maintenance");
        setIDOnly(true);
    }
    /**
     * Returns true if the content pane has any external menus for
     * assignment to an internal frame.
     */
    public boolean hasExternalMenus() {
        return true;
    }
    /**
     * Returns external menus for assignment to an internal frame.
     */
    public Component[] getExternalMenus() {
        // Three menus: File, Options and View. Every command string must match a branch in
        // actionPerformed.
        EMenu[] menus = new EMenu[3];
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        menus[0].addItem("New", 'N', 0, this, false, false);
        menus[0].addSeparator();
        menus[0].addItem("Change Log", 'L', 0, this, false, true);
        menus[0].addSeparator();
        menus[0].addItem("Save", 'S', KeyEvent.VK_S, this, true, true);
        menus[0].addItem("Copy", 'C', KeyEvent.VK_C, this, true, true);
        menus[0].addItem("Delete", 'D', KeyEvent.VK_D, this, true, true);
        menus[0].addSeparator();
        // Turning off input verification on New lets it be chosen without first passing the
        // focused field's input verifier.
        menus[0].addExitItem(this);
        ((EMenuItem) menus[0].getItem(0)).setVerifyInputWhenFocusTarget(false);

        menus[1] = new EMenu("Options", 'O');
        menus[1].setParentPane(this);
        // Preview and Allocate Now both save first through doAllocation, and Schedule only stores
        // settings for the next run.
        menus[1].addItem("Preview", 'w', KeyEvent.VK_W, this, true, true);
        menus[1].addItem("Allocate Now", 'A', KeyEvent.VK_A, this, true, true);
        menus[1].addItem("Schedule", 'U', KeyEvent.VK_U, this, true, true);

        menus[2] = new EMenu("View", 'V');
        menus[2].setParentPane(this);
        // The View items work on every account on screen; the table popup offers the cell-only
        // versions.
        menus[2].addItem("Template Maintenance", 'M', 0, this, true, true);
        menus[2].addItem("G/L Account Maintenance", 'G', 0, this, true, true);
        menus[2].addItem("Table G/L Account Maintenance", 'A', 0, this, true, true);
        menus[2].addItem("G/L Inquiry", 'I', 0, this, true, true);
        menus[2].addItem("Table G/L Inquiry", 'T', 0, this, true, true);
        menus[2].addItem("History", 'H', 0, this, true, true);

        return menus;
    }
    /**
     * Init Content.
     */
    public void initContent() {
        // Inputs and the table must exist before the panel builders run, and the labels before
        // createFromPanel and createToPanel place them; setIDOnly(true) at the end leaves only the
        // ID usable until a record is loaded.
        current_rec = new EDynArray();
        // The ID input checks record IDs against the ALLOC type and acts as the screen's initial
        // ID field.
        id_input = new InputField("id_input", new Validation("S:VERF.REC.ID,,ALLOC", ""),  -1, false);
        id_input.setAsInitialIDField(true);
        id_input.setPreferredWidth(40);
        desc_input = new InputField("desc_input", null, 40, true);

        from_account_input = new InputField("from_account_input",
                                                new Validation("S:VERF.GL.ID,~ALL", "TGENLED;X;3;3"), 
                                                -1, true);
        from_account_input.setPreferredWidth(20);
        to_account_input = new InputField("to_account_input",
                                              new Validation("S:VERF.GL.ID,~ALL", "TGENLED;X;3;3"), 
                                              25, true);
        to_account_input.setPreferredWidth(15);
        // subgl_validation is kept in a field so that inputValueChanged and display can rebind it
        // to the chosen from-account.
        subgl_validation = new Validation("S:VERF.GL.SUBLEDGER.ID,", "MCU");
        subledger_input = new InputField("subledger_input", subgl_validation, 40, true, "Subledger", "");
        
        contra_input = new InputField("contra_input", 
                                          new Validation("S:VERF.GL.ID", "TGENLED;X;3;3"), 
                                          25, true);
        // The allowed Allocate By values are empty, Branch, Comparison and Fixed; saveDataImpl
        // stores their first letter.
        allocate_input = new InputField("allocate_input",
                                            new DataValidation(",Branch,Comparison,Fixed"), 
                                            10, false);
        allocate_input.setPreferredWidth(7);
        start_input = new DateInput("start_input", true);
        start_input.setNullsAllowed(true);
        start_input.setPreferredWidth(10);
        end_input = new DateInput("end_input", true);
        end_input.setNullsAllowed(true);
        post_input = new DateInput("post_input", true);
        post_input.setPreferredWidth(7);
        // The verifier is created for its hold on the start and end inputs and is not kept.
        new StartEndDateVerifier(start_input, end_input, this);

        percentage_input = new NumberInput("percentage_input");
        percentage_input.setPreferredWidth(5);

        branch_input = new BranchInputField("branch_input", 10, true);

        // Every input reports to this pane, and inputValueChanged tells them apart by event
        // source.
        id_input.addInputChangeListener(this);
        desc_input.addInputChangeListener(this);
        from_account_input.addInputChangeListener(this);
        subledger_input.addInputChangeListener(this);
        to_account_input.addInputChangeListener(this);
        contra_input.addInputChangeListener(this);
        allocate_input.addInputChangeListener(this);
        start_input.addInputChangeListener(this);
        end_input.addInputChangeListener(this);
        post_input.addInputChangeListener(this);
        percentage_input.addInputChangeListener(this);
        branch_input.addInputChangeListener(this);

        // createTable also assigns the table field itself and builds both alternative fourth
        // columns.
        table = createTable();

        // These components are governed by setIDOnly, switched on here and in clearFields and
        // switched off when a record loads or a new item starts.
        addIDOnlyComponent(desc_input);
        addIDOnlyComponent(start_input);
        addIDOnlyComponent(end_input);
        addIDOnlyComponent(branch_input);
        addIDOnlyComponent(from_account_input);
        addIDOnlyComponent(subledger_input);
        addIDOnlyComponent(contra_input);
        addIDOnlyComponent(post_input);
        addIDOnlyComponent(allocate_input);
        addIDOnlyComponent(to_account_input);
        addIDOnlyComponent(percentage_input);
        addIDOnlyComponent(table);
        setLayout(new BorderLayout());
        // Both labels start with the (T) marker until display or an account change sets their real
        // text.
        from_label = new JLabel("Account/Template (T)");
        to_label = new JLabel("Account/Template (T)");
        id_label = new JLabel("");
        new_item_label = new JLabel("");
        new_item_label.setForeground(Color.red);

        add(createIDPanel(), BorderLayout.NORTH);
        add(createFromPanel(), BorderLayout.CENTER);
        add(createBottomPanel(), BorderLayout.SOUTH);
        pack();
        setTitle("G/L Allocation Maintenance");
        setIDOnly(true);
    }
    /**
     * Create ID Panel.
     * @return JPanel
     */
    protected JPanel createIDPanel() {
        InputPanel ip = new InputPanel();
        ip.add("Account", 'A', id_input);
        ip.add("Description", desc_input);
        return ip;
    }
    /**
     * Create From Panel.
     * @return JPanel
     */
    protected JPanel createFromPanel() {
        //Start, End, and Branches
        InputPanel lp = new InputPanel();
        lp.add("Start Date", 'S', start_input);
        lp.add("End Date", end_input);
        lp.add("Branch/Terr", branch_input);

        //G/L account info
        InputPanel cp = new InputPanel();
        // from_label serves as the from-account's field label, so changing its text changes both
        // the caption and the template marker.
        cp.add(from_label, from_account_input);
        cp.add("SubLedger", subledger_input);
        cp.add("Contra Account", contra_input);
                
        //Percent
        JPanel rp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        rp.add(percentage_input);
        rp.add(new JLabel("%"));

        //Merge everything together
        JPanel main = new JPanel(new BorderLayout());
        main.add(lp, BorderLayout.WEST);
        main.add(cp, BorderLayout.CENTER);
        main.add(rp, BorderLayout.EAST);

        main.setBorder(BorderFactory.createTitledBorder("Allocation From"));
        return main;
    }
    /**
     * Create Bottom Panel.
     * @return JPanel
     */
    protected JPanel createBottomPanel() {
        JPanel main = new JPanel(new BorderLayout());
        //Table panel
        main.add(createToPanel(), BorderLayout.CENTER);
        //Status Bar
        main.add(createStatusBar(), BorderLayout.SOUTH);
        return main;
    }
    /**
     * Create To Panel.
     * @return JPanel
     */
    protected JPanel createToPanel() { 
        JPanel tp = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel post_label = new JLabel("Post Date");
        post_label.setDisplayedMnemonic('P');
        post_label.setLabelFor(post_input);
        tp.add(post_label);
        tp.add(post_input);
        tp.add(Box.createHorizontalStrut(10));
        tp.add(new JLabel("Allocate By"));
        tp.add(allocate_input);
        tp.add(Box.createHorizontalStrut(10));
        // to_label is read back as the To-Account's template marker by getAccounts,
        // getTableAccounts and saveDataImpl.
        tp.add(to_label);
        tp.add(to_account_input);

        JPanel main = new JPanel(new BorderLayout());
        //Top of merge panel
        main.add(tp, BorderLayout.NORTH);
        //Table below that
        main.add(table.getScrollContainer(), BorderLayout.CENTER);
        main.setBorder(BorderFactory.createTitledBorder("Allocation To"));
        return main;
    }
    /**
     * Create Status Bar.
     * @return JPanel
     */
    protected JPanel createStatusBar() {
        EclipseStatusBar sbar = new EclipseStatusBar();
        // The status bar shows the ID label, the red new-item label and the table's line
        // information.
        sbar.add(id_label, 10, 1.0);
        sbar.add(new_item_label, 5, 0.5);
        sbar.add(table.getLineInfoComponent(), 10, 0.5);
        return sbar;
    }
    /**
     * Create Table.
     */
    protected EclipseTable createTable() {
        // The table's subledger validation is created before the column that uses it, and
        // setSubLedgerValidation rebinds it to each row's account.
        table_subgl_validation = new SubGLValidation();
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createBranchColumn("Branch", true, 10);
        cols[1] = TableColumnFactory.createInputTableColumn("G/L Account", 
                                     new Validation("S:VERF.GL.ID", "TGENLED;X;3;3"), 
                                     -1, false, false, true, 25);
        cols[2] = TableColumnFactory.createInputTableColumn("SubLedger", 
                                     table_subgl_validation, 
                                     -1, false, false, true, 25);
        // Both fourth-column variants are built here, but only allocate_column is placed in the
        // table; setupTable swaps in percentage_column for Fixed.
        allocate_column = TableColumnFactory.createInputTableColumn("Allocate By", 
                                     new Validation("S:VERF.GL.ID,~ALL", ""), 
                                     -1, false, false, true, 20);
        percentage_column = TableColumnFactory.createNumberColumn("Allocate %", 0, 0, true, 6);
        cols[3] = allocate_column;
        table = new EclipseTable(cols);
        table.setEnterToTabMap();
        // This pane is the table's input, row and editability listener, so every cell edit and
        // edit attempt passes through the methods above.
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        table.setEditabilityVerifier(this);

        table.setHelpID("GLAllocationTable");

        //setup popup menu
        EMenuItem[] popups = new EMenuItem[3];
        // Popup commands are lowercase so actionPerformed can send them down the from_table paths
        // that use the selected cell.
        popups[0] = new EMenuItem("G/L Account Maintenance");
        popups[0].setActionCommand("table account maintenance");
        popups[0].setParentPane(this);
        popups[1] = new EMenuItem("G/L Template Maintenance");
        popups[1].setActionCommand("table template maintenance");
        popups[1].setParentPane(this);
        popups[2] = new EMenuItem("G/L Inquiry");
        popups[2].setActionCommand("table gl inquiry");
        popups[2].setParentPane(this);
        popups[0].addActionListener(this);
        popups[1].addActionListener(this);
        popups[2].addActionListener(this);
        table.setPopupMenuItems(popups);

        return table;
    }
    
    private static final String CLASS_NAME = GLAllocationMaint.class.getName ();
    private static final Logger LOGGER = Logger.getLogger ( CLASS_NAME );
    
    //Variables to Be available to sub class
    protected EclipseTable table;
    protected InputField id_input, desc_input, allocate_input, from_account_input;
    protected InputField to_account_input, subledger_input, contra_input;
    protected BranchInputField branch_input;
    protected DateInput start_input, end_input, post_input;
    protected NumberInput percentage_input;
    protected Validation subgl_validation;
    protected SubGLValidation table_subgl_validation;
    protected int gl_close_dt;
    protected EDynArray current_rec;
    protected String currentId;
    protected JLabel from_label, to_label, id_label;
    protected EDynArray gl_descs;
    protected boolean is_allocation_template;
    protected EclipseTableColumn allocate_column, percentage_column;
    /**
     * Set by edits and by newItem; cleared only by a successful save or by choosing No in the
     * reason dialog.
     */
    protected boolean changed;
    protected JLabel new_item_label;

    /**
     * <p>History. <br />
     */
    protected class GLAllocationHistory extends ContentPane
                                  implements ActionListener, MouseListener {
        /**
         * disp_data fills the table when the frame opens; id_data is held as given.
         */
        protected EDynArray disp_data, id_data;
        protected EclipseTable table;
        /**
         * History Constructor.
         * @param disp_data EDynArray
         * @param id_data EDynArray
         */
        public GLAllocationHistory(EDynArray disp_data, EDynArray id_data) {
            // Only stores the data; the table is built later in initContent and filled in
            // frameOpened.
            this.disp_data = disp_data;
            this.id_data = id_data;
        }
        /**
         * Action Performed.
         * @param ev java.awt.event.ActionEvent
         */
        public void actionPerformed(ActionEvent ev) {
            String cmd = ev.getActionCommand();
            if (cmd.equals("Close")) {
                closeWindow();
            } else if (cmd.equals("View")) {
                viewItem();
            }
        }
        /**
         * View Item.
         */
        protected void viewItem() {
            // Opens a JournalEntry window for the column 0 ID of the selected row; does nothing
            // when no row is selected.
            int row = table.getSelectedRow();
            if (row >= 0) {
                String id = table.getIDValueAt(row, 0);
                EclipseWindowController.createWindow(this, new JournalEntry(id));
            }
        }
        /**
         * Mouse Pressed.
         * @param ev java.awt.event.MouseEvent
         */
        public void mousePressed(MouseEvent ev) {}
        /**
         * Mouse Released.
         * @param ev java.awt.event.MouseEvent
         */
        public void mouseReleased(MouseEvent ev) {}
        /**
         * Mouse Entered.
         * @param evt java.awt.event.MouseEvent
         */
        public void mouseEntered(MouseEvent evt) {}
        /**
         * Mouse Exited.
         * @param evt java.awt.event.MouseEvent
         */
        public void mouseExited(MouseEvent evt) {}
        /**
         * Mouse Clicked.
         * @param ev java.awt.event.MouseEvent
         */
        public void mouseClicked(MouseEvent ev) {
            // A double click acts like the View button.
            if (ev.getClickCount() == 2) {
                viewItem();
            }
        }
        /**
         * Frame Opened.
         * @param ev com.obnedor.EclipseFrameEvent
         */
        public void frameOpened(EclipseFrameEvent ev) {
            // Filling the table here instead of in the constructor works because initContent has
            // created the table by the time the frame opens.
            table.setData(disp_data);
            table.requestFocus();
        }
        /**
         * Frame Activated.
         * @param evt com.obnedor.EclipseFrameEvent
         */
        public void frameActivated(EclipseFrameEvent evt) {
            table.requestFocus();
        }
        /**
         * Init Content.
         */
        public void initContent() {
            // Four read-only columns: the journal entry and its From, To and Posted On dates.
            EclipseTableColumn[] cols = new EclipseTableColumn[4];
            cols[0] = TableColumnFactory.createReadOnlyColumn("Journal Entry", false, 20);
            cols[1] = TableColumnFactory.createDateColumn("From", false, 15);
            cols[2] = TableColumnFactory.createDateColumn("To", false, 15);
            cols[3] = TableColumnFactory.createDateColumn("Posted On", false, 15);
            table = new EclipseTable(cols, false);
            table.addMouseListener(this);
            // Saving and graphing are turned off for this read-only list.
            table.setSaveEnabled(false);
            table.setGraphEnabled(false);
            setLayout(new BorderLayout());
            add(table.getScrollContainer(), BorderLayout.CENTER);

            EButton view = new EButton("", "View");
            view.addActionListener(this);
            view.setMnemonic('V');
            EButton close = new EButton("", "Close");
            close.addActionListener(this);
            close.setMnemonic('C');
            JPanel buttons = new JPanel();
            buttons.add(view);
            buttons.add(close);

            add(buttons, BorderLayout.SOUTH);
            pack();
            setTitle("History");
        }
    }
}
