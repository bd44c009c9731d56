/*
 * Shows and edits a journal entry as a Swing pane: a posting date, a header note and a table of
 * branch, account, subledger, amount and note lines whose amounts must net to zero. initContent
 * builds the widgets, getExternalMenus builds the menus and frameOpened checks the user's edit
 * level before it loads an entry or shows the selection dialog. loadData fills a Ledger object and
 * the table from a server subroutine; table and field edits come back through the listener
 * methods, which keep the balance field and the changed flag current. saveData and updateLedger
 * copy the table columns back into the Ledger before it is written. The currency fields are shared
 * by changeCurrency, inputValueChanged, saveData and loadData: amounts on screen are the stored
 * amounts divided by the exchange rate, and they are multiplied back when saved.
 */
package com.obnedor.gl;

import com.obnedor.Authorization;
import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OEViewComment;
import com.obnedor.reports.ReportPrintJob;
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
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The pane is its own listener for menu commands, table cell edits, date and header edits and row
 * events, and it is also the table's editability and deleteability verifier, so every rule about
 * which lines may be changed is kept in this class.
 */
public class JournalEntry extends com.obnedor.ContentPane
        implements java.awt.event.ActionListener, EditabilityVerifier,
        TableInputChangeListener, InputChangeListener, TableRowListener, DeleteabilityVerifier
{
    /**
     * Posting date; inputValueChanged reverts any change to an empty date or to a date in a closed
     * period.
     */
    protected DateInput date_input;
    /**
     * Read-only display of the entry ID as "id.gen", or "*None*" for a recurring entry.
     */
    protected InputField journal_input;
    /**
     * Running balance, held as the negative of the sum of the line amounts; saveData refuses to
     * save unless it is zero.
     */
    protected NumberInput balance_input;
    protected TextAreaInput header_input;
    protected EclipseTable table;

    /**
     * ID passed in by the caller; an empty value makes frameOpened show the selection dialog, and
     * "RECURRING" sets recur_led.
     */
    protected String init_gl_id;
    /**
     * Passed to the recall subroutine as argument 1 on every loadData call.
     */
    protected EDynArray ledger_in;
    protected boolean view_only;
    protected boolean glLineViewOnly;
    /**
     * One validation object is shared by the whole SubLedger column, so setSubLedgerValidation
     * points it at the selected row's account before each edit.
     */
    protected SubGLValidation sub_gl_validation;

    /**
     * Set by any edit and cleared by a save, a discard or clearFields; it drives the save prompts
     * and getReturnValue.
     */
    protected boolean changed;
    // Used primarily to update table data while changing the currency
    protected boolean curr_changed; 
    /**
     * Set by loadData and cleared by nextItem and openJournalEntry before a new entry is selected.
     */
    protected Ledger ledger;
    /**
     * windowCloseAllowed tells an unsaved new entry from an existing one by comparing this label's
     * text with NEW_ITEM_LABEL.
     */
    protected ELabel new_item_label;
	
    /**
     * An empty ID makes frameOpened show the selection dialog instead of loading an entry.
     */
    public JournalEntry() {
        this("", false, new EDynArray());
    }
	
    public JournalEntry(String init_gl_id) {
        this(init_gl_id, false, new EDynArray());
    }
    public JournalEntry(String init_gl_id, boolean view_only) {
        this(init_gl_id, view_only, new EDynArray());
    }
    /**
     * Only stores its arguments; the entry is loaded later in frameOpened, once initContent has
     * built the widgets that loadData fills.
     */
    public JournalEntry(String init_gl_id, boolean view_only, EDynArray ledger_in) {
        this.init_gl_id = init_gl_id;
        this.view_only = view_only;
        this.ledger_in = ledger_in;
    }
	/*
	 *  this method takes input as the string value and assigns 
	 *  each case to execute their respective code depending on menu selection
	 */
    public void actionPerformed(java.awt.event.ActionEvent ev) {
        // The command strings must match the item labels given in getExternalMenus and in the
        // popup item built by createTable; "auto_display" is the command of the checkbox item.
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        }
        else if (cmd.equals("New")) {
            createNewItem();
        }
        else if (cmd.equals("Next Item")) {
            nextItem();
        }
        else if (cmd.equals("Detail Notes")) {
            // getSelectedRow gives -1 when no row is selected, and editDetailNotes then shows its
            // error message.
            int row = table.getSelectedRow();
            editDetailNotes(row);
        }
        else if (cmd.equals("auto_display")) {
            // The flag is read in inputValueChanged to open the note editor when an amount is
            // first entered on a line.
            auto_disp_notes = !auto_disp_notes;
        } 
        else if (cmd.equals("Create New From Template")) {
            openTemplate();
        } 
        else if (cmd.equals("Open Journal Entry")) {
            openJournalEntry();
        } 
        else if (cmd.equals("Save As Template")) {
            // true sends saveData down its template branch, which writes a template record instead
            // of the ledger.
            saveData(true);
        } 
        else if (cmd.equals("Delete Template")) {
            deleteTemplate();
        } 
        else if (cmd.equals("View Change Log")) {
            viewLog();
        } 
        else if (cmd.equals("Copy")) {
            copyIt();
        } 
        else if (cmd.equals("Print")) {
            printIt();
        } 
        else if (cmd.equals("Cancel Entry Posting")) {
            deleteEntry();
        } 
        else if (cmd.equals("Reversal")) {
            reversePosting();
        } 
        else if (cmd.equals("Interbranch Exchange")) {
            showBranchExchange();
        } 
        else if (cmd.equals("Change Currency")) {
				changeCurrency();
	    }
    }
    /*
	 * Method to display branch exchange dialog box
	 */
    protected void showBranchExchange() {
        // Copies the unsaved table edits into the ledger first so that the exchange dialog works
        // on what is on screen.
        updateLedger();
        JournalEntryExchange jee = new JournalEntryExchange(ledger);
        EclipseWindowController.showDialog(this,jee,true);
    }
	/*
	 * Method to perform reversal entry posting for journal entry
	 */
    protected void reversePosting() {
        // A changed entry is saved before it can be reversed; if the save fails (for example, the
        // balance is not zero) the reversal stops.
        if (changed) {
            if (!saveData(false))
                return;
            changed = false;
            // The save clears the form, so the saved entry is shown again to be reversed.
            loadData(ledger.getID()+"."+Tools.padRight(""+ledger.getGen(),'0',3));
        }
        // A non-empty STAT_CODE holds the generation number of an earlier reversal, which this
        // method writes further down, so the user is warned before a second reversal is made.
        if (!ledger.getField(Ledger.STAT_CODE).equals("")) {
            int ret_val = EclipseOptionPane.showConfirmDialog("conf_rev", this,
                "\'Warning! This has already been reversed by : "+ledger.getID()+"."+ledger.getField(Ledger.STAT_CODE)+".",
                "Confirm Reversal", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
            if (ret_val == EclipseOptionPane.CANCEL_OPTION)
                return;
        }
        DateInput date_inp = new DateInput("rev_date", new java.util.Date(), false, 7);
        date_inp.setPreferredWidth(10);
        EDynArray ret = EclipseOptionPane.showInputDialog("rev_date_dialog", this, "Enter reversal date", date_inp, "Reversal Date");
        // A blank or cancelled date leaves the entry untouched.
        String dt = ret.toString(1,1,1);
        if (!dt.equals("")) {
            int gen = ledger.getGen();
            // The reversal is added as a new generation after the last one: a ledger with 3
            // generations gets generation 4, and STAT_CODE on the source becomes "4".
            int new_gen = ledger.getNumGens()+1;
            ledger.setField(Ledger.STAT_CODE, ""+new_gen);
            // The new generation takes the current invoice and generation counters and both
            // counters are then raised by one; for example, a NEXT_INVOICE_ID of 17 is given to
            // the new generation and becomes 18.
            ledger.setField(Ledger.INVOICE_ID, new_gen, ledger.getField(Ledger.NEXT_INVOICE_ID));
            int next_gen = Tools.uniInt(ledger.getField(Ledger.NEXT_INVOICE_ID))+1;
            ledger.setField(Ledger.NEXT_INVOICE_ID, ""+next_gen);
            ledger.setField(Ledger.GEN_ID, new_gen, ledger.getField(Ledger.NEXT_GEN_ID));
            next_gen = Tools.uniInt(ledger.getField(Ledger.NEXT_GEN_ID))+1;
            ledger.setField(Ledger.NEXT_GEN_ID, ""+next_gen);
            ledger.setField(Ledger.SHIP_DATE, new_gen, dt);
            ledger.setField(Ledger.GL_DATE, new_gen, dt);
            date_input.setDate(dt);
            // Account, subledger, header and line notes are copied from the source generation so
            // that the reversal posts to the same lines.
            ledger.setField(Ledger.STANDARD_POSTING_ID, new_gen, ledger.getField(Ledger.STANDARD_POSTING_ID, gen));
            ledger.setField(Ledger.BR_GLID, new_gen, ledger.getField(Ledger.BR_GLID, gen));
            ledger.setField(Ledger.LEDGER_NOTATIONS, new_gen, ledger.getField(Ledger.LEDGER_NOTATIONS, gen));
            ledger.setField(Ledger.NOTATION_DETAIL, new_gen, ledger.getField(Ledger.NOTATION_DETAIL, gen));
            // Every amount read back is negated, so a line of 150 becomes -150 and the reversal
            // offsets the original.
            EDynArray amts = ledger.getAllGensEField(Ledger.GL_AMT);
            int gl_count = amts.dcount(1,1);
            long amt = 0;
            for (int i = 1; i <= gl_count; i++) {
                amt = Tools.uniLong(amts.get(1,1,i))*-1;
                amts.set(1,1,i, ""+amt);
            }
            ledger.setField(Ledger.GL_AMT, new_gen, amts);
            // Build and save the comments for the reversal entry here.
            OrderTools.addComment(ledger, "** Reversal of "+ledger.getID()+"."+
                Tools.padRight(ledger.getField(Ledger.INVOICE_ID),'0',3)+" **");
            // Switching to the new generation makes the next save write the reversal rather than
            // the source entry.
            ledger.setGen(new_gen);
            changed = true;
            journal_input.setValue(ledger.getID()+"."+Tools.padRight(""+new_gen,'0',3));
            // The amount column (index 3) on screen is negated in place to match the ledger; empty
            // cells are left as they are.
            int ct = table.getRowCount();
            for (int j = 0; j < ct; j++) {
                String val = table.getIDValueAt(j,3);
                if (!val.equals("")) {
                    amt = Tools.uniLong(val)*-1;
                    table.setValueAtAbsolute(""+amt, j, 3, false);
                }
            }
        }
    }
	/*
	 * Method to delete the journal entry
	 */
    protected void deleteEntry() {
        // Cancelling changes the existing entry instead of removing it: the status is set, both
        // dates are given a fixed value, a log entry and a comment are added and the ledger is
        // written at once.
        int ret_val = EclipseOptionPane.showConfirmDialog("conf_delelete", this,
            "Are you sure you want to delete this entry?",
            "Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
        if (ret_val == EclipseOptionPane.YES_OPTION) {
            ledger.setField(Ledger.ORDER_STATUS, "X");
            ledger.setField(Ledger.SHIP_DATE, "100000");
            ledger.setField(Ledger.GL_DATE, "100000");
            ledger.addLogMV(ledger.getGen());
            OrderTools.addComment(ledger, "** Canceled **");
            ledger.update(this);
            // Cleared before nextItem so that its windowCloseAllowed check does not ask to save
            // the cancelled entry.
            changed = false;
            nextItem();
        }
    }
	/*
	 * Method to call print java report
	 */
    protected void printIt() {
        // Printing an unsaved entry needs confirmation, since the printout may differ from what is
        // stored.
        if (changed) {
            int ret_val = EclipseOptionPane.showConfirmDialog("confirm_print", this,
                "This journal entry has changed and not been saved.  Continue with printing?",
                "Confirm Print", EclipseOptionPane.YES_NO_OPTION);
            if (ret_val == EclipseOptionPane.NO_OPTION)
                return;
        }
        // In edit mode the table edits are copied into the ledger, so the print job is given the
        // screen contents even though they are not saved.
        if (!view_only)
            updateLedger();

        try {
            // java print
            EclipseSubroutine sbr = new EclipseSubroutine("JE.PRINT.IT", 4);
            sbr.setArg(0, ledger.getID());
            sbr.setArg(1, ledger.getGen() + "");
            sbr.setArg(2, ledger.getValue());
            sbr.call();
            String doc_id = sbr.getArg(3);
            ReportPrintJob job = new ReportPrintJob(doc_id);
            job.print(this);

        } catch (Exception e) {
            String msg = "Error encountered while calling JE.PRINT.IT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
	/*
	 * Method to copy the journal entry to a new posting date
	 */
    protected void copyIt() {
        // The copy is made from the stored entry, so unsaved changes must be saved first; a failed
        // save stops the copy.
        if (changed && !saveData(false))
            return;

        boolean upd_ok = false;
        String gl_num = "";
        // The date prompt repeats until a copy is made, the date is left blank or the user answers
        // No.
        while (!upd_ok) {
            DateInput date_inp = new DateInput("copy_date");
            date_inp.setPreferredWidth(10);
            EDynArray ret_val = EclipseOptionPane.showInputDialog("copy_dialog", this, "Enter copy posting date", date_inp, "Copy Date");
            String dt = ret_val.toString(1,1,1);
            if (dt.equals(""))
            {
                return;
            }

            try {
                EclipseSubroutine sbr = new EclipseSubroutine("JE.COPY.ENTRY", 6);
                    sbr.setArg(0, dt);
                    sbr.setArg(1, ledger.getID());
                    sbr.setArg(2, ledger.getGen()+"");
                    // gl_num is empty on the first pass and carries the value returned by the
                    // previous pass back to the subroutine.
                    sbr.setArg(4, gl_num);
                    sbr.call();
                    String err = sbr.getArg(3);
                    gl_num = sbr.getArg(4);
                    // The error code "GL.DT" marks a closed period; the loop then asks for another
                    // date.
                    if (err.equals("GL.DT")) {
                        EclipseOptionPane.showErrorMessage("close_date_err", this, "Date is in a Closed Accounting Period.");
                    }
                    else {
                        // An empty gl_num means the copy was made; argument 5 holds the new
                        // entry's ID, which is opened in a window of its own.
                        if (gl_num.equals("")) {
                            String new_je_id = sbr.getArg(5);
                            upd_ok = true;
                            com.obnedor.EclipseWindowController.createWindow(this,new JournalEntry(new_je_id));
                        } 
                        else {
                            // Otherwise the text in argument 3 is shown for confirmation; on Yes
                            // the loop asks for a date again and sends the returned gl_num back in
                            // argument 4.
                            int ret = EclipseOptionPane.showConfirmDialog("confirm_copy", this, err,
                                "Confirm Copy", EclipseOptionPane.YES_NO_OPTION);
                            if (ret == EclipseOptionPane.NO_OPTION) {
                                return;
                            }
                        }
                    }
            } catch(Exception e) {
                String msg = "Error encountered while calling JE.COPY.ENTRY.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
        }
    }
	/*
	 * Method to display the change Log comments for journal entry
	 */
    protected void viewLog() {
        OEViewComment comments = new OEViewComment(ledger);
        com.obnedor.EclipseWindowController.showDialog(this,comments,true);
    }
	/*
	 * Method to delete a journal entry template
	 */
    protected void deleteTemplate() {
        // Templates are kept in the CONTROL file under "JE:" plus the template ID, the same key
        // saveData writes.
        String id = getTemplateID();
        if (!id.equals("")) {
            String mess = "Are you sure you want to delete template "+id+"?";
            int ret = EclipseOptionPane.showConfirmDialog("confirm_del_temp", this, mess, "Confirm Delete",
                EclipseOptionPane.YES_NO_OPTION);
            if (ret == EclipseOptionPane.YES_OPTION) {
                EDynArray rec = new EDynArray();
                String je_id = "JE:"+id;
                Tools.updateRecord(this, je_id, rec, rec, true, "CONTROL", true);
            }
        }
    }
	/*
	 * Method to let the user pick one of the existing template ids
	 */
    protected String getTemplateID() {
        try {
            // The subroutine returns every template ID in argument 0.
            EclipseSubroutine sbr = new EclipseSubroutine("JE.GET.TEMPL.IDS", 1);
            sbr.call();
            EDynArray ids = new EDynArray(sbr.getArg(0));

            if (ids.equals("")) {
                EclipseOptionPane.showErrorMessage("no_template", this, "No templates exist.");
                return "";
            }
            // The same list is given as display values and as IDs, so the selected ID is the
            // template ID itself.
            MenuTableDialog mtd = new MenuTableDialog(this, "Templates", ids, ids);
            mtd.showDialog();
            String id = mtd.getSelectedID();
            return id;
        } catch(Exception e) {
            String msg = "Error encountered while calling JAVA.GET.JE.TEMPL.IDS.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return "";
        }
    }
	/*
	 * Method to Open template
	 */
    protected void openTemplate() {
        // windowCloseAllowed runs first so that unsaved work is saved or discarded before the form
        // is replaced.
        if (windowCloseAllowed()) {
            String id = getTemplateID();
            if (!id.equals("")) {
                is_template = true;
                // Loads a new entry seeded from the template, keeping the date now in the date
                // field; is_template makes loadData skip the currency label.
                loadData("NEW", id, date_input.getID());
                // Marked changed because the template content has not been saved as an entry, so
                // closing will prompt.
                changed = true;
            } else {
                clearFields();
            }
        }
    }
	/*
	 * Method to edit detail notes for journal entry 
	 */
    protected void editDetailNotes(int row) {
		// Notes are only allowed on a line that has both a branch and an account.
		if (row >= 0 && !table.getIDValueAt(row,0).equals("") &&
            !table.getIDValueAt(row,1).equals("")) {
            TextAreaInput inp = new TextAreaInput("DetailNotes", 3, 50);
			// The stored note goes through Tools.raise twice for editing and through Tools.lower
			// twice when written back, so the two conversions mirror each other.
			String note = Tools.raise(Tools.raise(table.getIDValueAt(row,4)));
			inp.setID(note);
            int ret = EclipseOptionPane.showConfirmDialog("detail_note", this, inp, "Detail Note", EclipseOptionPane.OK_CANCEL_OPTION);
            if (ret == EclipseOptionPane.OK_OPTION) {
				note = inp.getID();
				table.setValueAtAbsolute(Tools.lower(Tools.lower(note)), row, 4);
				changed = true;
            }
		}
        else {
            EclipseOptionPane.showMessageDialog("valid_acct_err",this, "Line Must Contain a Valid G/L Account.", getTitle(), EclipseOptionPane.ERROR_MESSAGE);
        }
    }
	/*
	 * Method to navigate to next item in the journal entry
	 */
    protected void nextItem() {
        if (windowCloseAllowed()) {
            // Dropping the ledger before clearing lets the selection dialog start from an empty
            // form.
            ledger = null;
            clearFields();
            // Only an edit level above 1 turns edit mode back on; lower levels keep the view-only
            // state set in frameOpened.
            if (gl_edit_allowed > 1)
                view_only = false;
            // Cancelling the selection dialog closes the window.
            if (!showSelectDialog()) {
                closeWindow();
            }
        }
    }
	/*
	 * Method to open an existing journal entry
	 */
    private void openJournalEntry() {
        if (windowCloseAllowed()) {
            ledger = null;
            clearFields();
            // Unlike nextItem, edit mode is turned on whatever the user's edit level.
            view_only = false;
            if (!showSelectDialog()) {
                closeWindow();
            }
        }
    }
	/*
	 * Method to create a new journal entry
	 */
    protected void createNewItem() {
        if (windowCloseAllowed()) {
            clearFields();
            new_item_label.setText("New Item");
            // A new entry starts dated today; loadData("NEW") then gets a fresh ledger record from
            // the server.
            date_input.setDate(Calendar.getInstance().getTime());
            view_only = false;
            loadData("NEW", "", "");
        }
    }
	/*
	 * Method to clear all the fields
	 */
    protected void clearFields() {
        // Resets the form to the ID-only state in which the components registered in initContent
        // are disabled until an entry is loaded.
        date_input.setID("");
        header_input.setID("");
        table.setData(new EDynArray());
        new_item_label.setText("");
        currency_label_input.setText("");
        curr_changed = false;
        changed = false;
        setTitle("Journal Entry");
        setViewOnly(false);
        setIDOnly(true);
    }
	/*
	 * (non-Javadoc)
	 * @see com.obnedor.ContentPane#isAutoCloseAllowed()
	 */
    public boolean isAutoCloseAllowed() {
        // Automatic close is refused while there are unsaved changes or an editable ledger is
        // held; otherwise the recurring placeholder, the ledger lock and the session are released.
        if (changed || ledger != null && !ledger.isViewOnly()) {
            return false;
        }
        if (recur_led) {
            removeRecurringLedger();
        }
        if (ledger != null) {
            ledger.unlock();
        }
        sid.release();
        return true;
    }
	/*
	 * (non-Javadoc)
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
    public boolean windowCloseAllowed() {
        // Each path that returns true releases the session; the paths that return false leave the
        // window open with its lock held.
        if (changed) {
            // A new, unsaved entry gets a save/discard prompt, where 6 means save and 1 means
            // discard. An existing entry needs a reason for the change, which is added as a
            // comment before the save so that it is stored with it.
            if (NEW_ITEM_LABEL.equals(new_item_label.getText())) {
                int ret_val = EclipseOptionPane.showSaveDialog("saveDialog", this);
                if(ret_val == EclipseOptionPane.YES_OPTION) {
                    if (saveData(false)) {
                        ledger.unlock();
                        sid.release();
                        return true;
                    }
                    return false;
                }
                else if (ret_val == EclipseOptionPane.NO_OPTION) {
                    changed = false;
                    return_val = "";
                    removeRecurringLedger();
                    ledger.unlock();
                    sid.release();
                    return true;
                }
                return false;
            }

            StringBuffer buffer = new StringBuffer();
            int opt = EclipseOptionPane.showReasonForChangeDialog("reasonDialog", this, false, buffer);
            if (opt == EclipseOptionPane.NO_OPTION) {
                changed = false;
                return_val = "";
                if (recur_led)
                    removeRecurringLedger();
                ledger.unlock();
                sid.release();
                return true;
            }
            else if (opt == EclipseOptionPane.YES_OPTION) {
                ledger.addLogMV(ledger.getGen());
                OrderTools.addComment(ledger,buffer.toString());
                if (saveData(false)) {
                    ledger.unlock();
                    sid.release();
                    return true;
                }
                return false;
            }
            return false;
        }
        // With no pending changes an editable ledger still needs care: a new, never-saved entry
        // has its server-side placeholder removed, and an existing entry with a non-zero balance
        // closes only if the user confirms.
        if (ledger != null && !ledger.isViewOnly()) {
            if (NEW_ITEM_LABEL.equals(new_item_label.getText())) {
                removeRecurringLedger();
            }
            else if (Tools.uniLong(balance_input.getID()) != 0) {
                int opt = EclipseOptionPane.showConfirmDialog("zero_bal", this,
                    "Balance is not Zero. Do you want to continue?",
                    "Journal Balance", EclipseOptionPane.YES_NO_OPTION);
                if (opt != EclipseOptionPane.YES_OPTION)
                    return false;
            }
        }
        // Release steps shared by every close that reaches this point.
        if (recur_led)
            removeRecurringLedger();
        if (ledger != null)
            ledger.unlock();
        sid.release();
        return true;
    }
	/*
	 * Method to update the ledger fields for the journal entry
	 */
    protected void updateLedger() {
        // Copies the table into the ledger without validation and without saving; rows keep their
        // table positions, blank rows included, unlike saveData, which packs the rows.
        EDynArray data = table.getData();
        EDynArray br_glids = new EDynArray();
        EDynArray subgls = new EDynArray();
        EDynArray amts = new EDynArray();
        EDynArray equips = new EDynArray();
        EDynArray notes = new EDynArray();

        // Map column data to Ledger fields
        int ct = data.dcount();
        // Columns map to fields 1 to 6 of each row: branch, account, subledger, amount, notes and
        // account ID.
        for (int i = 1; i <= ct; i++) {
            String br = data.toString(i,1,1);
            String gl = data.toString(i,2,1);
            String subgl = data.toString(i,3,1);
            String amt = data.toString(i,4,1);
            EDynArray note = data.get(i,5,1);
            String equip = data.toString(i,6,1);

            // Build branch~gl's (br_gl) from branch ID and G/L ID
            if (!br.equals("") && !gl.equals("")) {
                // Branch "10" and account "4000" give "10~4000"; a row missing either leaves a gap
                // at its position.
                br_glids.set(1,1,i, br+"~"+gl);
            }

            // Build equipment ID ("" or ^stat_code)
            if (!equip.equals("")) {
                equips.set(1,1,i, "^"+equip);
            }
            else {
                equips.set(1,1,i, "");
            }

            // Build sub-ledger IDs ("" or ^subl_id)
            if (!subgl.equals("")) {
                // Subledger "A1" is stored as "^A1"; an empty subledger is stored as "".
                subgls.set(1,1,i, "^"+subgl);
            }
            else {
                subgls.set(1,1,i, "");
            }

            amts.set(1,1,i, amt);
            notes.set(1,1,i, note);
        }

        // Set ledger fields
        ledger.setField(Ledger.SHIP_DATE, date_input.getID());
        ledger.setField(Ledger.GL_DATE, date_input.getID());
        ledger.setField(Ledger.LEDGER_NOTATIONS, Tools.lower(header_input.getID()));
        ledger.setField(Ledger.BR_GLID, br_glids);
        ledger.setField(Ledger.GL_AMT, amts);
        ledger.setField(Ledger.NOTATION_DETAIL, notes);
        ledger.setField(Ledger.STANDARD_POSTING_ID, subgls);
    }
	/*
	 * Method to save the modified journal entry
	 */
    protected boolean saveData(boolean is_template) {
        // The balance field holds the negative of the line total, so any non-zero value means the
        // debits and credits don't match.
        if (Tools.uniLong(balance_input.getID()) != 0) {
            EclipseOptionPane.showErrorMessage("zero_bal", this, "Balance must be zero!");
            return false;
        }
        EDynArray data = table.getData();
        EDynArray br_glids = new EDynArray();
        EDynArray subgls = new EDynArray();
        EDynArray amts = new EDynArray();
        EDynArray equips = new EDynArray();
        EDynArray notes = new EDynArray();
        int ct = data.dcount();
        // index packs the rows with a branch into consecutive positions: if rows 1 and 3 have a
        // branch and row 2 doesn't, they are stored at positions 1 and 2.
        int index = 1;
        for (int i = 1; i <= ct; i++) {
            String br = data.toString(i,1,1);
            if (!br.equals("")) {
                String gl = data.toString(i,2,1);
                String subgl = data.toString(i,3,1);
                String amt = data.toString(i,4,1);
                EDynArray note = data.get(i,5,1);
                String equip = data.toString(i,6,1);

                // Build branch~gl's (br_gl) from branch ID and G/L ID
                if (!br.equals("") && !gl.equals("")) {
                    // An account that needs a subledger can't be saved without one; i - 1 converts
                    // the 1-based data row to the table's 0-based row so the missing cell can be
                    // selected.
                    if ((SubGLValidation.isSubGLRequired(gl)) && (subgl.length() == 0)) {
                        int row = i - 1;
                        String err = "A SubLedger Account is required for "+table.getDisplayValueAt(row,1);
                        EclipseOptionPane.showErrorMessage("subl_req", this, err);
                        table.selectCellAt(row, 2);
                        return false;
                    }
                    br_glids.set(1,1,index, br+"~"+gl);
                }
                else if ((!"".equals(br)) && ("".equals(gl))) {
                    String err = "GL Account is required.";
                    EclipseOptionPane.showErrorMessage("acct_req", this, err);
                    table.selectCellAt(i-1,1);
                        return false;
                }

                // Build equipment ID ("" or ^stat_code)
                if (!equip.equals("")) {
                    equips.set(1,1,index, "^"+equip);
                }
                else {
                    equips.set(1,1,index, "");
                }

                // Build sub-ledger IDs ("" or ^subl_id)
                if (!subgl.equals("")) {
                    subgls.set(1,1,index, "^"+subgl);
                }
                else {
                    subgls.set(1,1,index, "");
                }

                amts.set(1,1,index, amt);
                notes.set(1,1,index, note);
                index++;
            }
        }

        if (is_template) {
            // A template keeps only the header, the branch~account list, the notes and the
            // subledgers, in fields 1 to 4; the amounts and the date are not stored.
            EDynArray rec = new EDynArray();
            rec.set(1,Tools.lower(header_input.getID()));
            rec.set(2,br_glids);
            rec.set(3,notes);
            rec.set(4,subgls);

            // ask for template id
            EDynArray ret = EclipseOptionPane.showInputDialog("temp_id_dialog", this, "Template ID",
                new InputField("temp_id", new Validation("", "MCU"), 15, true), "Template ID");
            String templ_id = ret.toString(1,1,1);

            // A blank template ID skips the write, but the method still returns true.
            if (!templ_id.equals("")) {
                templ_id = "JE:"+templ_id;
                Tools.writeRecord("CONTROL", templ_id, rec);
            }
        }
        else {
            // Set ledger fields
            ledger.setField(Ledger.SHIP_DATE, date_input.getID());
            ledger.setField(Ledger.GL_DATE, date_input.getID());
            ledger.setField(Ledger.LEDGER_NOTATIONS, Tools.lower(header_input.getID()));
            ledger.setField(Ledger.BR_GLID, br_glids);
            ledger.setField(Ledger.GL_AMT, amts);
            ledger.setField(Ledger.NOTATION_DETAIL, notes);
            ledger.setField(Ledger.STANDARD_POSTING_ID, subgls);
            // The displayed amounts are in the foreign currency, so they are multiplied back by
            // the rate before storing. For example, 80.00 at a rate of 1.25 is stored as 100.00.
            // This overwrites the GL_AMT set above. Rows with no branch are skipped here as in the
            // first pass, so the positions match br_glids.
            if (curr_changed) {
				index = 1;
				// The below for loop is to set proper journal data to be saved for various changes of currency and exchange rate in the journal entry
				for (int i = 1; i <= data.trimTrailing().dcount(); i++) {
					if (data.toString(i,1,1).equals(""))
						continue;
					double new_gl_amt = 0.0;
					try {
						double gl_amt = 0.0;
						double exchange_Rate = 1.0;
		
						try {
							if (data != null) {
								String amount = data.toString(i, 4, 1);
								if (amount != null && !amount.isEmpty()) {
									gl_amt = Double.parseDouble(amount);
								}
							}
						} catch (Exception e) {
							EclipseOptionPane.showErrorMessage("Error", this, "Error in Journal data" + e);
							
						}
		
						try {
							if (exc_rate != null && !exc_rate.isEmpty()) {
								exchange_Rate = Double.parseDouble(exc_rate);
							}
						} catch (NumberFormatException e) {
							exchange_Rate = 1.0;
						}
		
						new_gl_amt = gl_amt * exchange_Rate;
		
						if (amts != null && index >= 0) {
							amts.set(1, 1, index, new_gl_amt);
							
						}
						if (index < Integer.MAX_VALUE) {
							index++;
						} 
					} catch (Exception e) {
						EclipseOptionPane.showErrorMessage("Error", this, "An unexpected error occurred: " + e.getMessage());
						
					}
					ledger.setField(Ledger.GL_AMT, amts);
				}
            }
            // The currency ID and the recalculate flag are written even when empty, which clears
            // any earlier currency on the entry.
            ledger.setField(Ledger.CURRENCY_ID, currency_type);
            ledger.setField(Ledger.CURRENCY_RECALC, recalculate);
            // convert the exchange rate to its internal format
            try {
                // exc_rate is held in display form while the entry is open and is converted to the
                // stored form only here; clearFields and the reset below then empty it.
                exc_rate =  Tools.iconv(exc_rate,"MR4");
            } 
            catch (Exception e) {
                exc_rate = "";
                EclipseOptionPane.showErrorMessage("EXH Err", this, "Error Formatting Exchange Rate");
            }
            ledger.setField(Ledger.EXCHANGE_RATE, exc_rate);

			// For a recurring entry the fields are set but the ledger is not written here; getJE
			// returns the record.
			if (!recur_led) {
				ledger.addLogMV(ledger.getGen());
				ledger.update(this);
			}
			changed = false;
			// Clearing the label keeps windowCloseAllowed from treating the saved entry as new.
			new_item_label.setText("");
        }
		// A template save leaves the form and the currency state as they were so the user can go
		// on editing the entry.
		if (!is_template) {
			clearFields();
			currency_type = "";
			exc_rate = "";
		}
        // getReturnValue reports "save" to the caller after a successful save.
        return_val = "save";
        return true;
    }
	/*
	 * Method to remove recurring ledger 
	 */
    public void removeRecurringLedger() {
		try
		{
			// The subroutine gets the ledger ID under this window's session; a failure is only
			// logged, so closing goes on.
			EclipseSubroutine sbr = new EclipseSubroutine("JE.REM.OID", 1, sid.getSessionID());
			sbr.setArg(0, ledger.getID());
			sbr.call();
		}
		catch (Exception ex)
		{
            LOGGER.error("Failed to complete call to subroutine JE.REM.OID.", ex);
		}
    }
	/*
	 * Method for changing input value in the journal entry table 
	 */
	public void inputValueChanged(TableInputChangeEvent ev) {
		// Any table edit marks the entry as changed, including a change that is reverted below.
		changed = true;
		int col = ev.getColumn();
		int row = ev.getRow();
		String new_id = ev.getNewID();
		String old_id = ev.getOldID();
		String new_disp = ev.getNewDisplayString();
        // Branch column: when the line already has an account, the new branch needs authorization
        // for that account and the old branch is put back if it is refused.
        if (col == 0) {
            String account = new EDynArray(table.getValueAt(row, 1)).get(1, 1, 1).toString();
            if (!account.trim().equals("")) {
                if (accesibleBranches (new_id, account)) {
               	    table.setValueAtAbsolute(new_id, row, col, false);
                } 
                else {
                	table.setValueAtAbsolute(old_id, row, col, false);
				}
            }
        }
        else if (col == 1) {
            String branch = new EDynArray(table.getValueAt(row, 0)).get(1, 1,1).toString();
            String account = new EDynArray(table.getValueAt(row, 1)).get(1, 1, 1).toString();
            // The two accounts returned by loadData in arguments 8 and 9 can never be posted to;
            // any other account is checked against the line's branch.
            if ((!new_id.equals(GL_AUTO_XCH)) && (!new_id.equals(GL_AUTO_RETURN))){
                if (accesibleBranches (branch, account)) {
                    // An authorized account is also copied into column 5, the read-only Account ID
                    // column.
                    table.setValueAtAbsolute(new_id,row,5,false);
                }
                else {
                    table.setValueAtAbsolute("",row, col, false);
                    table.selectCellAt(row, col);
                }
            }
            else {
                String err = "Postings to this account are Prohibited.";
                EclipseOptionPane.showErrorMessage("post_err", this, err);
                table.setValueAtAbsolute("",row, col, false);
            }
            // The subledger belongs to the previous account, so it is cleared whenever the account
            // changes.
            table.setValueAtAbsolute("",row, 2, false);
            if (new_id.length() != 0) {
                SubGLValidation.getSubledgerAllowedFlag(new_id);
            }
		}
		else if (col == 2) {
		    // Parsing of the subledger id values needs to handle multiple selected values;
		    // each extra value gets its own inserted row.
			EDynArray ids = new EDynArray(new_id.replace('\u03a0', '\u00fd'));
			EDynArray descs = new EDynArray(new_disp.replace('\u03a0', '\u00fd'));
			int sl_ct = ids.dcount(1);
			if (sl_ct > 1) {
				// The first ID and its description are joined with a separator character and kept
				// on the edited row; each further ID gets a new row just below with the same
				// branch and account, so 3 IDs leave the row plus 2 inserted rows.
				String sub_gl_val = ids.toString(1,1)+ '\u00fc' +descs.toString(1,1);
				table.setValueAtAbsolute(sub_gl_val, row, 2, false);
				Object branch_value = table.getValueAtAbsolute(row, 0);
				Object gl_value = table.getValueAtAbsolute(row, 1);
				int new_row = row+1;
				for (int sl_pos=2; sl_pos<=sl_ct; sl_pos++) {
					EDynArray row_data = new EDynArray();
					row_data.set(1,1,branch_value);
					row_data.set(1,2,gl_value);
					row_data.set(1,3,1,ids.toString(1,sl_pos));
					row_data.set(1,3,2,descs.toString(1,sl_pos));
					table.insertRow(new_row++, row_data);
				}
			}
		}
		else if (col == 3) {
			// The balance moves by the difference between the old and new amount: balance -50, old
			// 20, new 70 gives -50 + 20 - 70 = -100.
			long prev = Tools.uniLong(ev.getOldID());
			long balance = Tools.uniLong(balance_input.getID());
			long amt = Tools.uniLong(new_id);
			// The below code is used to provide proper exchange amount data if there occur changes in currency type and exchange rates
			if (currency_type.isEmpty()){
				original_data = table.getData();
                original_data.set(row+1, 4, 1, amt);
			}
			else{
				double rate = Double.parseDouble(exc_rate);
                double changed_amt = (Tools.uniDouble(amt)*rate);
                original_data.set(row+1, 4, 1, changed_amt);
			}
			balance = balance+prev-amt;
			balance_input.setID(""+balance);
            if (auto_disp_notes) {
                // Notes open automatically only when the amount was empty before, which is the
                // first amount typed on the line.
                if (ev.getOldID().equals("")) {
                    editDetailNotes(row);
                }
			}
		}
    }
	/*
	 * Method to check if the user is authorized to post journal entry
	 */
    private boolean accesibleBranches(String branch, String account) {
		// Authorization starts as true and is replaced by the subroutine's answer in argument 0,
		// where "1" means authorized.
		boolean is_auth = true;
		String err_cd = "0";
		String brOvrKey;
		EclipseSubroutine subr = new EclipseSubroutine("GL.GET.AUTH", 9);
		subr.setArg(0, is_auth);
		subr.setArg(1, account);
		subr.setArg(2, branch);
		subr.setArg(3, false);
		subr.setArg(8, false);
		try {
			subr.call();
			is_auth = subr.getArg(0).toString().equals("1");
			err_cd = subr.getArg(7).toString();
			// Error code "1" in argument 7 allows an override: a user who holds the override key
			// only confirms, and anyone else must get an authorization, granted when
			// getAuthorization returns a non-empty value.
			if (err_cd.equals("1")) {
	    		brOvrKey = "GL.BRANCH.OVERRIDE";
	    		if (Authorization.checkKey(brOvrKey)) { // has override permission
	    			
	    			int resp = 0;
	    			resp = EclipseOptionPane.showConfirmDialog(
							"",
							this,
							"This G/L Account is not authorized for Branch "+ branch + ", Continue (Y/N)?",
							"G/L Account not authorized",
							EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
	    			
						
					is_auth = (resp == EclipseOptionPane.YES_OPTION);
	    		} 
	    		else {	// get override permission
	    			is_auth = !Authorization.getAuthorization(this,
                        "You are not authorized to post to this account in Branch "+branch+".",
						brOvrKey, 0).equals("");
	    		}
			}
		} 
		catch (SessionException e) {
            // On a SessionException the value set so far is returned.
            LOGGER.error("Failed to complete call to subroutine GL.GET.AUTH.", e);
		}
		return is_auth;
	}
	/*
	 * Method to set sub ledger validation
	 */
    private boolean setSubLedgerValidation() {
        // Points the shared SubLedger validation at the selected row's account and allows the edit
        // only when a flag is found for it and the flag is not "N".
        int row = table.getSelectedRow();
        if (row < 0)
            return false;

        String gl_id = table.getIDValueAt(row,1);
        String sl_allowed_flag = null;
        sub_gl_validation.setParentGL(gl_id);
        sl_allowed_flag = SubGLValidation.getSubledgerAllowedFlag(gl_id, true);
        return (sl_allowed_flag != null && !sl_allowed_flag.equals("N"));
    }
	/*
	 * Method for changing input value for the journal entry as per edited column
	 */
    public void inputValueChanged(com.obnedor.inputs.InputChangeEvent ev) {
        // Date edits are checked before the entry is marked changed; an empty date or one in a
        // closed period restores the old date and returns focus without marking a change. Header
        // edits always mark a change.
        if (ev.getSource() == date_input) {
            boolean valid_date = true;
            String date = ev.getNewID();
            if (date.length() == 0) {
                valid_date = false;
            }
            else if (!GLAuto.checkGLPost(date, 'J')) {
                String msg = "Date is in a closed accounting period.";
                EclipseOptionPane.showErrorMessage("close_per_err", this, msg);
                valid_date = false;
            }

            if (!valid_date) {
                date_input.setDate(ev.getOldID());
                date_input.requestFocus();
                return;
            }
        }
        changed = true;
    }
	/*
	 *  Method to Select journal entry window
	 */
    protected boolean showSelectDialog() {
		// Repeats the selection dialog until an entry is loaded or the user cancels or leaves the
		// search value blank; the false result from those cases makes callers close the window.
		boolean id_selected = false;
        boolean ret_val = true;
        JournalEntrySelect jeSelect = new JournalEntrySelect();
        jeSelect.setStartInput(Calendar.getInstance().getTime());
        while (ret_val && !id_selected) {
            com.obnedor.EclipseWindowController.showDialog(this, jeSelect, true);
            if ("Ok".equals(jeSelect.getReturnValue())) {            	
            	// The radio button chooses between listing entries by date and opening one entry
            	// by its number.
            	if(jeSelect.getRadioButton().getValue().equals("Date")) {
            		
            		String date = jeSelect.getStartInput();
            		ret_val = (date.length()>0) ? true : false;
            		// A failed pick sets id_selected to false while ret_val stays true, so the
            		// dialog appears again.
            		id_selected  = (ret_val) ? selectEntries(date) : false;									
                }
            	else {
            		
            		String jeNo = jeSelect.getJeNoInput();
            		ret_val = (jeNo.length()>0) ? true : false;
					id_selected = (ret_val) ? selectJEEntry(jeNo) : false;
                }
            }
			else {
				ret_val = false;
			}
		}
		return ret_val;
	}
	/*
	 * Method to select existing journal entry 
	 */
    protected boolean selectJEEntry(String jeNo){
		String id = "";
		String errMsg = "";
		boolean ret_val = true;
		
		try 
		{
			// Argument 0 takes the entry number in and returns the entry ID; a non-empty message
			// in argument 1 means it was not found.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.READ.JENO", 2);
			sbr.setArg(0, jeNo);
			sbr.call();

			errMsg = sbr.getArg(1);
			id = sbr.getArg(0);

			if (!errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("notFoundErr", this, errMsg);
				ret_val = false;
				setIDOnly(true);				
			}
			else {
				loadData(id);
			}

		} catch(Exception e) {
			String msg = "Error encountered while calling JAVA.READ.JENO.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return ret_val;
	}	
	/*
	 * Method to select existing journal entry order id and display the selected order item
	 */
    protected boolean selectEntries(String date) {
        boolean ret_val = true;
		try {
			// The subroutine returns the IDs of the entries for the date in argument 1 and their
			// display strings in argument 2.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.JLI.READ.EMU", 3);
			sbr.setArg(0, date);
			sbr.call();
			EDynArray ids = new EDynArray(sbr.getArg(1));
			EDynArray disp = new EDynArray(sbr.getArg(2));
			// "New" is put first in both lists so that a new entry can be started from the same
			// menu.
			ids.insert(1,1,"New");
			disp.insert(1,1,"New");
			MenuTableDialog mtd = new MenuTableDialog(this, "Entries", disp, ids);
			mtd.showDialog();
            String id = mtd.getSelectedID();
			if (id.length() > 0) {
				// A new entry needs an edit level above 1 and a date in an open period.
				if (id.equals("New") && gl_edit_allowed <= 1) {
					String msg = "Not authorized to create a new Journal Entry";
					EclipseOptionPane.showErrorMessage("close_err", this, msg);
                    ret_val = false;
				}
				else if (id.equals("New") && !GLAuto.checkGLPost(date, 'J')) {
					String msg = "Date is in a closed accounting period.";
					EclipseOptionPane.showErrorMessage("close_err", this, msg);
					ret_val = false;
				}
				else {
					// The chosen date is passed as the GL date, so a new entry starts on it.
					loadData(id, "", date);
				}
			} 
			else {
				ret_val = false;
				setIDOnly(true);
			}
        } 
		catch(Exception e) {
			String msg = "Error encountered while calling JAVA.JLI.READ.EMU.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return ret_val;
	}
	/*
	 * Method to load data for the GL accounts
	 */
    public void loadData(String je_id)
    {
        // Loads an existing entry with no template and no preset date.
        loadData(je_id, "", "");
    }
	/*
	 * Method to load data for the GL accounts
	 */
    public void loadData(String je_id, String template_id, String gl_date)
    {
        try {
            int gen = Tools.uniInt(Tools.field(je_id, ".", 2));
			// Arguments to the recall subroutine: 0 entry ID in and "id.gen" out, 1 ledger_in in
			// and the record out, 2 error text, 3 view-only flag in and out, 4 table rows, 5
			// balance, 6 images flag, 8 and 9 accounts that can't be posted to, 10 template ID, 11
			// GL date, 12 extra data for each row.
			EclipseSubroutine sbr = new EclipseSubroutine("JE.RECALL.LEDGER", 13, sid.getSessionID());
			sbr.setArg(0, je_id);
			sbr.setArg(1, ledger_in);
			sbr.setArg(3, view_only);		
            sbr.setArg(10, template_id);
            sbr.setArg(11, gl_date);
			sbr.call();
            GL_AUTO_XCH = sbr.getArg(8);
            GL_AUTO_RETURN = sbr.getArg(9);
            String oid = com.obnedor.Tools.field(sbr.getArg(0),".",1);
            gen = Tools.uniInt(Tools.field(sbr.getArg(0),".",2));
            // An ID with no generation part, such as "1234", gives 0 and is treated as generation
            // 1.
            if (gen == 0)
                gen = 1;
            EDynArray led_rec = new EDynArray(sbr.getArg(1));
            String err = sbr.getArg(2);
            if (!err.equals(""))
                EclipseOptionPane.showErrorMessage("recall_err", this, err);

            setActiveID("ORDER_ID", oid);

            // The flag returned by the server replaces the one requested, so an entry can open as
            // view-only even when edit mode was asked for.
            view_only = Tools.uniBoolean(sbr.getArg(3));

            boolean new_item;
            if (je_id.equalsIgnoreCase("NEW")) {
                new_item = true;
                new_item_label.setText("New Item");
            }
            else
                new_item = false;

            ledger = new Ledger(oid, gen, led_rec, new_item, view_only);
            ledger.setGen(gen);
            EDynArray tbl_data = new EDynArray(sbr.getArg(4));
            EDynArray addl_tbl_data = new EDynArray(sbr.getArg(12));
            String balance = sbr.getArg(5);
            boolean has_images = Tools.uniBoolean(sbr.getArg(6));
            String journal_id = sbr.getArg(0);

            balance_input.setValue(balance);
            setHasImages(has_images);
            // The snapshot is taken before the rate is applied, so original_data holds the stored
            // base amounts.
            original_data = tbl_data.clone();
            // An existing entry shows its amounts in its saved currency: each amount is divided by
            // the saved rate, so 100 at 1.25 shows as 80, and a rate of zero leaves amounts as
            // they are. The balance is rebuilt as the negative of the running total.
            if (!je_id.equalsIgnoreCase("NEW")) {
                double updated_balance = 0.0;
                double exchange_rate = 1.0; // Default value for exchange rate

                // Retrieve and process exchange rate
                String saved_excRate = ledger.getField(Ledger.EXCHANGE_RATE);
                if (saved_excRate != null) {
                    String formatted_excRate = Tools.oconv(saved_excRate, "MR4");
                    if (formatted_excRate != null && !formatted_excRate.trim().isEmpty()) {
                        exchange_rate = Double.parseDouble(formatted_excRate.trim());
                    }
                }
                
                // Process each row in tbl_data
                for (int i = 1; i <= tbl_data.dcount(); i++) {
                    double new_gl_amt = 0.0;
                    try {
                        double gl_amt = 0.0;

                        // Retrieve amount from tbl_data
                        
                        if (tbl_data != null) {
                            String tbl_amount = tbl_data.toString(i, 4, 1);
                            if (tbl_amount != null && !tbl_amount.isEmpty()) {
                                gl_amt = Double.parseDouble(tbl_amount);
                            }
                        }

                        // Calculate the new amount
                        new_gl_amt = (exchange_rate != 0.0) ? (gl_amt / exchange_rate) : gl_amt;
                    } catch (NumberFormatException e) {
                    	EclipseOptionPane.showErrorMessage("Error Loading Data", this, "Number Format Error: " + e.getMessage());
                    } catch (Exception e) {
                    	EclipseOptionPane.showErrorMessage("Error Loading Data", this, "An unexpected error occurred: " + e.getMessage());
                    }

                    // Update the table data with the new calculated amount
                    tbl_data.set(i, 4, 1, new_gl_amt);

                    // Update the balance accordingly
                    updated_balance += new_gl_amt;
                    balance_input.setValue(Double.toString(updated_balance == 0.0 ? 0.0 : -updated_balance));
                }
        	}
            else {
        		currency_label_input.setText("");
            }
            table.setData(tbl_data);
            // Row i of the extra data goes with row i of the table, so each account's subledger
            // flag is cached for later checks.
            for (int i = 1; i <= addl_tbl_data.dcount(); i++) {
                EDynArray subGlAllowed = addl_tbl_data.get(i, 1);
                String gl_id = tbl_data.toString(i, 2, 1);
                SubGLValidation.cacheSubledgerAllowedFlag(gl_id,subGlAllowed);
            }
            header_input.setID(Tools.raise(ledger.getField(Ledger.LEDGER_NOTATIONS)));

            // A recurring entry has no journal ID yet, so "*None*" is shown and the menus that
            // need a stored entry are disabled.
            if (recur_led) {
                journal_input.setValue("*None*");
            }
            else {
                journal_input.setValue(journal_id);
            }

            date_input.setDate(ledger.getField(Ledger.GL_DATE));

            setIDOnly(false);
            setViewOnly(view_only);

            if (recur_led) {
                setTitle("Journal Entry - *None*");
                deactivateMenus();
            }
            else {
                setTitle("Journal Entry - "+oid);
            }

            // New entries start in the header field and existing entries in the table.
            if (new_item) {
                header_input.requestFocus();
            }
            else {
                table.requestFocus();
            }
            // This code is to load currency type and exchange rate in the label field while loading journal entry data with currency type specified
            if (!ledger.getField(Ledger.CURRENCY_ID).equals("") && !is_template){
                currency_label_input.setVisible(true);
                currency_label_input.setText(ledger.getField(Ledger.CURRENCY_ID)+" : "+ 
                    Tools.oconv(ledger.getField(Ledger.EXCHANGE_RATE),"MR4"));
                currency_label_input.setForeground(Color.red); 
                currency_type = ledger.getField(Ledger.CURRENCY_ID);
                exc_rate = ledger.getField(Ledger.EXCHANGE_RATE);
                currency_type = ledger.getField(Ledger.CURRENCY_ID);
                //formatting exchange rate to read properly
                exc_rate = Tools.oconv(ledger.getField(Ledger.EXCHANGE_RATE),"MR4");
                recalculate = ledger.getField(Ledger.CURRENCY_RECALC);
            }
            else{ 
                currency_type = ""; 
                exc_rate = "";
            }
        } 
        catch (Exception e) {
            String msg = "Error encountered while calling JE.RECALL.LEDGER.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
	/*
	 * Method to verify that the account can be edited or not
	 */
	public boolean verifyEditability(int row, int col) {
        // Every column but the branch needs a branch on the line first; the SubLedger column also
        // needs the account to allow subledgers, and the other columns need access to the line's
        // branch.
        boolean editTableRow = true;
		if (col != 0 && table.getIDValueAt(row,0).equals(""))
			editTableRow = false;
		else if (col == 2)
			editTableRow = setSubLedgerValidation();            
		else{
            editTableRow = jeLineEdit(row);
        }
        return editTableRow;
	}
            
     /**
      * Shows the currency dialog seeded with the current currency state and the entry date, then
      * recomputes the displayed amounts from the base-currency snapshot in original_data.
      */
     private void changeCurrency() {

        JournalEntryCurrencySetup je_curr_setup = new JournalEntryCurrencySetup(currency_type,exc_rate,recalculate,ledger.getField(Ledger.SHIP_DATE).toString());
        EclipseWindowController.showDialog(this, je_curr_setup, true);
        
        if (je_curr_setup.isChanged()){
        	
            currency_type = je_curr_setup.getCurrencyType();
            exc_rate = je_curr_setup.getExchangeRate();
            recalculate = je_curr_setup.getRecalculate();
            EDynArray je_data = new EDynArray();		
            // Check if original_data is not empty
            if (original_data.dcount()!= 0) {
                je_data = original_data.clone().trimTrailing();
                
            } 
            else {
                original_data = table.getData().clone();
                je_data = original_data.clone().trimTrailing();
                
            }

            int count = je_data.dcount();
            
            // If currency type is empty, update balance and table with original data
            if (currency_type.isEmpty()) {
                table.setData(original_data);
                currency_label_input.setText("");

                //Calculate the new balance by summing all the gl_amt values
                double updated_base_balance = 0.0;
                for (int i = 1; i <= original_data.dcount(); i++) {
                    double gl_amt = Tools.uniDouble(original_data.toString(i, 4, 1));
                    updated_base_balance += gl_amt;                    
                }

                balance_input.setValue(Double.toString(updated_base_balance == 0.0 ? 0.0 : -updated_base_balance));
            } 
            else {
				// A currency with no rate is refused, and the currency and recalculate values are
				// cleared.
				if (exc_rate.isEmpty()){
                    EclipseOptionPane.showErrorMessage("Empty Exchange Rate", getDialogParent(), "Exchange rate needs to be specified when currency type is given",
                        "Valid Exchange Rate");
					currency_type = "";
					recalculate = "";
					return;
					
				} 
                else {
                    double updated_balance = 0.0;
                    // Iterate through each row of the journal data
                    for (int i = 1; i <= count; i++) {
                        double new_gl_amt = 0.0;
                        try {
                            double gl_amt = 0.0;
                            double exc_Rate = 0.0;
                            // Check if necessary data is present
                            if (je_data == null || table == null || table.getData() == null || exc_rate == null) {
                                EclipseOptionPane.showErrorMessage("Error", this, "Error: Required data is missing");
                                
                            }
                            // Retrieve amount from je_data
                            try {
                                // This code is to prevent NullPointer Exception error while reading data from je_data
                                if(je_data != null){
                                    String amount = je_data.toString(i, 4, 1);
                                    if (amount != null && !amount.isEmpty()) {
                                        gl_amt = Double.parseDouble(amount);

                                    } 
                                }
                
                            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                                EclipseOptionPane.showErrorMessage("Error", this, "Error in Journal data" + e);
                                
                            }

                            // Retrieve and process exchange rate
                            try {
                                String exchange_rate = exc_rate.trim();
                                if (!exchange_rate.isEmpty()) {
                                    exc_Rate = Double.parseDouble(exchange_rate);

                                } else {
                                    EclipseOptionPane.showErrorMessage("Error", this, "Exchange rate is null");

                                }
                            } catch (NumberFormatException e) {
                                EclipseOptionPane.showErrorMessage("Error", this, "Invalid exchange rate format" + e);

                            }

                            // Calculate the new amount
                            if (exc_Rate != 0.0) {
                                // Each base amount is divided by the new rate: 100 at 1.25 becomes
                                // 80; with a zero rate the amount is set to 0 after an error
                                // message.
                                new_gl_amt = gl_amt / exc_Rate;

                            } else {
                                EclipseOptionPane.showErrorMessage("Error", this, "Exchange rate cannot be zero");
                                
                            }
                        } catch (Exception e) {
                            EclipseOptionPane.showErrorMessage("Error", this, "An unexpected error occurred: " + e.getMessage());
                            
                        }

                        // Update the table data with the new calculated amount
                        je_data.set(i, 4, 1, new_gl_amt);

                        // Update the balance accordingly
                        updated_balance += new_gl_amt;
                        balance_input.setValue(Double.toString(updated_balance == 0.0 ? 0.0 : -updated_balance)); 
                        table.setData(je_data);
                        currency_label_input.setVisible(true);
                        currency_label_input.setText(currency_type + " : " + exc_rate);
                        currency_label_input.setForeground(Color.red);                    
                    }
                }
            }
        	// In view-only mode a currency change only alters the display; in edit mode
        	// curr_changed makes saveData multiply the amounts back by the rate before storing.
        	if (view_only) {
				changed = false;
				curr_changed = false;
			} 
            else { 
				changed = true;
				curr_changed = true;
        	}
        }

	}

	/**
	 * A line can be deleted under the same branch rule that governs editing it.
	 */
	public boolean verifyDeleteability(int row) {
        return jeLineEdit(row);
    }

    /**
     * Used in verifyDeleteability and verifyEditability to ensure user has access to
     * modify the info on the line
     * @param row
     *          the row to verify the editability of
     * @return true if the user has access to the selected line, false otherwise
     */
    private boolean jeLineEdit(int row) {
        // A line with no branch can always be edited; otherwise the branch must appear in the
        // user's branch list, where a locate result of 0 or more means found.
        boolean jeLineAuth = true;
        String lineBr = table.getIDValueAt(row, 0);
        if(!"".equals(lineBr)) {
            EDynArray brAuthList = BranchTerritoryList.getBranchList(1, -1, false);
            jeLineAuth = brAuthList.locate(lineBr, 1, 1) >=0 ? true : false;
        }
        return jeLineAuth;
    }
    /**
     * Deactivates specific menu components that should not be available when entering a recurring journal entry
     */
	public void deactivateMenus() {
		// The item indices refer to positions in the menus built by getExternalMenus and must be
		// changed if that order changes.
		menus[0].getItem(0).setEnabled(false);
		menus[0].getItem(1).setEnabled(false);
		menus[0].getItem(3).setEnabled(false);
		menus[0].getItem(5).setEnabled(false);
		menus[0].getItem(6).setEnabled(false);
		menus[0].getItem(7).setEnabled(false);
		menus[0].getItem(9).setEnabled(false);
		menus[0].getItem(10).setEnabled(false);
		menus[0].getItem(12).setEnabled(false);
		menus[0].getItem(14).setEnabled(false);
		menus[1].getItem(2).setEnabled(false);
	}
	/*
	 * (non-Javadoc)
	 * @see com.obnedor.ContentPane#getReturnValue()
	 */
    public String getReturnValue() {
        // Unsaved changes are reported as "save"; otherwise return_val gives "save" after a save
        // and "" after a discard.
        if (changed)
            return "save";
        return return_val;
    }

	/**
	 * Returns the ledger record, including the fields saveData sets without writing for a
	 * recurring entry.
	 */
	public EDynArray getJE() {
		return ledger.getValue();
	}
	/*
	 * (non-Javadoc)
	 * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
    public void frameOpened(com.obnedor.EclipseFrameEvent ev) {        
		// An edit level of -1 denies access, 1 or less allows viewing only, and anything higher
		// allows editing.
		gl_edit_allowed = Authorization.getLevel("GL.EDIT.ENTRIES");
		if (gl_edit_allowed == -1)
		{
			EclipseOptionPane.showErrorMessage("", this, "The user is not allowed to open Journal Entries.");
			closeWindow();
		}
		else
		{
			if (!init_gl_id.equals(""))
			{
				if (init_gl_id.equals("RECURRING"))
					recur_led = true;
				else
					recur_led = false;
				
				// A view_only value of false from the constructor is honoured only when the user's
				// level allows editing.
				if (!view_only && gl_edit_allowed <= 1)
				{
					view_only = true;
					setViewOnly(view_only);
				}
				
				loadData(init_gl_id);
			}
			else	
			{
				setIDOnly(true);
				
				if ( gl_edit_allowed <= 1 )
				{
					view_only = true;
					setViewOnly(view_only);
				}
				else
				{
					view_only = false;
					setViewOnly(view_only);
				}
                requestFocus();
                if (!showSelectDialog()) {
                    closeWindow();
                }				
			}
		}
    }

    public boolean hasExternalMenus() {
        return true;
    }
	/*
	 * Method to build the File and Options menus
	 */
    public java.awt.Component[] getExternalMenus() {
		// The menus must exist before the table gets focus, since createTable's focus listener
		// enables menus[1].
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);

		menus[0].addItem("New", java.awt.event.KeyEvent.VK_N,
                java.awt.event.KeyEvent.VK_N, this, true, false);
		menus[0].addItem("Next Item", java.awt.event.KeyEvent.VK_I,
                java.awt.event.KeyEvent.VK_PERIOD, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Open Journal Entry", java.awt.event.KeyEvent.VK_O, 
                java.awt.event.KeyEvent.VK_0, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Create New From Template", java.awt.event.KeyEvent.VK_T,
                0, this, true, false);
		menus[0].addItem("Save As Template", java.awt.event.KeyEvent.VK_S,
                0, this, true, true);
		menus[0].addItem("Delete Template", java.awt.event.KeyEvent.VK_D, 
                0, this, true, true);
		menus[0].addSeparator();
		if (Authorization.getLevel("GL.EDIT.ENTRIES") <= 1)
			menus[0].addItem("Copy", java.awt.event.KeyEvent.VK_C, 
                    0, this, true, true);
		else
			menus[0].addItem("Copy", java.awt.event.KeyEvent.VK_C, 
                    0, this, false, true);
		menus[0].addItem("Cancel Entry Posting", java.awt.event.KeyEvent.VK_E,
                0, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Print", java.awt.event.KeyEvent.VK_P, 
                java.awt.event.KeyEvent.VK_P, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("View Change Log", java.awt.event.KeyEvent.VK_L,
                0, this, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("Options", 'O');
		menus[1].setParentPane(this);
		menus[1].addItem("Change Currency", KeyEvent.VK_Y, KeyEvent.VK_Y, this, false, true);
        menus[1].addSeparator();
		menus[1].addItem("Interbranch Exchange", KeyEvent.VK_I, 0, this, true, true);
		menus[1].addItem("Reversal", KeyEvent.VK_R, 0, this, true, true);
		menus[1].addSeparator(); 
		menus[1].addItem("Detail Notes", KeyEvent.VK_D, 0, this, true, true);
		menus[1].addCheckBoxItem("Auto Display Detail Notes", "auto_display", 
                KeyEvent.VK_A, 0, this, true, true);

		// Options stays disabled until the table first gains focus.
		menus[1].setEnabled(false);
		return menus;
    }
	/*
	 * (non-Javadoc)
	 * @see com.obnedor.ContentPane#initContent()
	 */
    public void initContent() {
        date_input = new DateInput("Date");
        journal_input = new InputField("Journal",null,-1,true);
        journal_input.setEnabled(false);
        balance_input = new NumberInput("Balance", 2, 2, true);
        balance_input.setEnabled(false);
        balance_input.setNegativesAllowed(true);
        balance_input.setGroupingUsed(true);

        date_input.setPreferredWidth(10);
        journal_input.setPreferredWidth(10);
        balance_input.setPreferredWidth(10);
        header_input = new TextAreaInput("Header", 2, 45);
        // Date and header edits reach the InputChangeEvent version of inputValueChanged.
        date_input.addInputChangeListener(this);
        header_input.addInputChangeListener(this);
        new_item_label = new ELabel ("new_item");
        new_item_label.setForeground(Color.red);
        currency_label_input = new com.obnedor.ELabel("Currency Label"); // Label to display currency and exchange rate
        currency_label_input.setForeground(Color.red);
	    createTable();
        
        // These components are switched by setIDOnly and setViewOnly, which clearFields and
        // loadData call.
        addIDOnlyComponent(date_input);
        addIDOnlyComponent(header_input);
        addIDOnlyComponent(table);
        
        addViewOnlyComponent(date_input);
        addViewOnlyComponent(header_input);
        addViewOnlyComponent(table);
        
        setLayout(new BorderLayout());
        add(createTopPanel(),"North");
        add(table.getScrollContainer(),"Center");
        add(createStatusBar(),"South");
        
        pack();
        setTitle("Journal Entry");
        setImageIndexingAllowed(true);
    }

    public JPanel createTopPanel() {
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));

        top.add(new JLabel("Date"));
        top.add (date_input);
        top.add (Box.createHorizontalStrut(10));
        top.add(new JLabel("Journal ID"));
        top.add (journal_input);
        top.add (Box.createHorizontalStrut(10));
        top.add(new JLabel("Balance"));
        top.add (balance_input);
        top.add (Box.createHorizontalStrut(10));

        JPanel center = new JPanel(new BorderLayout());
        center.add(header_input,"Center");
        center.setBorder(BorderFactory.createTitledBorder("Header Information"));

        JPanel main = new JPanel(new BorderLayout());
        main.add(top,"North");
        main.add(center,"Center");

        return main;
    }
    /**
     * Creates the columns of the table
     */
    protected void createTable() {
		// Column order sets the indices used throughout: 0 branch, 1 account, 2 subledger, 3
		// amount, 4 notes, 5 account ID; in the data arrays they are fields 1 to 6.
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createBranchColumn("Branch", true, 15, false, false, 8);
		cols[1] = TableColumnFactory.createInputTableColumn("Account/Description",
                new Validation("S:VERF.GL","TGENLED;X;3;3"), -1, false, false, true, 30);
		sub_gl_validation = new SubGLValidation();
		cols[2] = TableColumnFactory.createInputTableColumn("SubLedger", sub_gl_validation, -1, true, false, true, 25);
		cols[3] = TableColumnFactory.createNumberColumn("Amount", 2, 2, true, true, true, true, 12);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Notes", true, 35);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Account ID", false, 12);

		table = new EclipseTable(cols);
		table.addFocusListener (new FocusAdapter() {
           public void focusGained(FocusEvent e)
    	    {
	          super.focusGained (e);
              menus[1].setEnabled(true);
		    }
		});
		
		// Row edits and deletes are checked by verifyEditability and verifyDeleteability, and
		// value changes and row events go to this class's listener methods.
		table.setEditabilityVerifier(this);
		table.addTableInputChangeListener(this);
    	table.addTableRowListener(this);
    	table.setDeleteabilityVerifier(this);

    	table.setEnterToTabMap();
    	
    	// add table help
        table.setHelpID("journalTable");

		// The popup item uses the "Detail Notes" command, so actionPerformed handles it exactly
		// like the menu item.
		EMenuItem[] item = new EMenuItem[1];
		item[0] = new EMenuItem("Detail Notes"); 
		item[0].addActionListener(this);
		item[0].setParentPane(this);
		table.setPopupMenuItems(item);
    }    

    protected JPanel createStatusBar() {
        EclipseStatusBar sbar = new EclipseStatusBar();
        sbar.add(new_item_label,5,1f);
        sbar.add(currency_label_input,5,1f);
        sbar.add(getViewOnlyLabel(),10,1f);
        sbar.add(table.getLineInfoComponent(),5,.5f);
        return sbar;
    }

    public void tableRowChanged(TableRowEvent ev) {
		// For row events of type 1 the row's amount (field 4) is added to the balance and the
		// entry is marked changed.
		if (ev.getType() == 1) {
	        changed = true;
			EDynArray data = ev.getRowData();
			long bal = Tools.uniLong(balance_input.getID());
			long amt = data.toLong(1, 4, 1);
			bal += amt;
			balance_input.setID(bal+"");
		}
    }

    /**
     * Session used by the recall and placeholder subroutines; each close path that allows the
     * window to close releases it.
     */
    protected SessionId sid = new SessionId();
	
    /**
     * recur_led is set in frameOpened when the window opens on "RECURRING"; it stops the ledger
     * from being written in saveData and disables menus in loadData.
     */
    protected boolean auto_disp_notes, recur_led;
    protected EMenu[] menus;
    /**
     * Static, so every window shares the last values loaded by any loadData call.
     */
    protected static String GL_AUTO_XCH;
    protected static String GL_AUTO_RETURN;
	
    //use to store result string of which button on dialog was clicked
    private String return_val = "";
    /**
     * Edit level read in frameOpened; -1 means no access, 1 or less means view-only and higher
     * means editing is allowed.
     */
    private int gl_edit_allowed;
    protected String currency_type = "";
    protected String exc_rate = "";
    protected String recalculate = "";
    private static final String NEW_ITEM_LABEL = "New Item";
    /**
     * Line data in base currency, kept so that currency changes are always worked out from stored
     * amounts.
     */
    protected EDynArray original_data;
    private static final String CLASS_NAME = JournalEntry.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    protected ELabel currency_label_input; // Label to display currency type and exchange rate
    /**
     * Set by openTemplate and read by loadData to skip loading the currency label.
     */
    protected boolean is_template; // To determine if the input entry is based on a template
}
