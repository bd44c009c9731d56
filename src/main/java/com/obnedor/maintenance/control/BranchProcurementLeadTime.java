/*
 * Lets a user maintain procurement lead times in days: one default lead time, plus a table of
 * destination branches with their own lead times for a chosen from-branch. Values are read from
 * and written to the host through the CTRL.BR.LEADTIME subroutines, and choosing a from-branch
 * reloads the table. Save, window close and a branch switch with pending table edits all go
 * through saveDataValidations, which prompts, asks for a reason and calls saveData. Two flags
 * track unsaved table and default edits, and a third records which of the two areas last had focus
 * for Log.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Edits the lead times for procurement lead times between branches.
 */
public class BranchProcurementLeadTime extends ContentPane implements 
                     InputChangeListener, TableInputChangeListener, ActionListener, ControlParameterEditor {
    
    /**
     * Stores the control parameter ID, window title and record; initValues can overwrite all
     * three, and cmp_id feeds the help ID and the log keys.
     */
    public BranchProcurementLeadTime(String id, String disp, EDynArray cmp_rec) {
        this.cmp_id = id;
        this.display = disp;
        this.cmp_rec = cmp_rec;
    }
    
    /**
     * Delegates with nulls, so initValues must supply the ID and record before initContent or
     * showLog use them.
     */
    public BranchProcurementLeadTime() {
        this(null, null, null);
    }
    
    @Override
    public void initContent() {
        setTitle(display);
        default_lead_time = new NumberInput("DefLeadTime");
        default_lead_time.setHelpID("CMP:" + this.cmp_id);
        // The table is built before the upper panel; the default and branch inputs then sit above
        // the scrolling table, with the buttons at the bottom.
        to_branch_table = initLower();
        setLayout(new BorderLayout());
        add(initUpper(), BorderLayout.NORTH);
        add(to_branch_table.getScrollContainer(), BorderLayout.CENTER);
        add(initButtonPanel(), BorderLayout.SOUTH);
    }
    
    private InputPanel initUpper() {
        InputPanel retVal = new InputPanel();
        default_lead_time = new NumberInput("DefLeadTime");
        // A non-temporary focus change on the default field sets defLeadTimeFocus, while the
        // table's listener clears it, so the flag tells Log whether the default field or the table
        // was used last.
        default_lead_time.getEditor().addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    defLeadTimeFocus = true;
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                if (!e.isTemporary()) {
                    defLeadTimeFocus = true;
                }
            }
        });
        // Edits to either input reach inputValueChanged(InputChangeEvent), which tells the two
        // sources apart by identity.
        default_lead_time.addInputChangeListener(this);
        from_branch_field = new BranchInputField("FromBranch", 1);
        from_branch_field.addInputChangeListener(this);
        retVal.add("Default Lead Time (Days)", default_lead_time);
        retVal.add("From Branch", 'B', from_branch_field);
        return retVal;
    }
    
    private EclipseTable initLower() {
        EclipseTableColumn[] columns = new EclipseTableColumn[2];
        // Column 0 holds the destination branch and column 1 the lead time; setAll and clearAll
        // address the lead time as column 1.
        columns[BRANCH_COL] = TableColumnFactory.createBranchColumn("To Branch", false, 4, true, true, 10);
        columns[1] = TableColumnFactory.createNumberColumn("Lead Time (Days)", 0, 0, true, 5);
        EclipseTable table = new EclipseTable(columns, false, true);
        table.addTableInputChangeListener(this);
        table.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    defLeadTimeFocus = false;
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                if (!e.isTemporary()) {
                    defLeadTimeFocus = false;
                }
            }
        });
        table.setSortOnChange(true);
        table.setHelpID("leadTable");
        return table;
    }
    
    /**
     * Any cell edit marks pending table changes, whatever row it is in and whether or not the
     * value really differs.
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
        hasChanged = true;
    }
    
    private RowPanel initButtonPanel() {
        RowPanel buttonPanel = new RowPanel();
        clearAllButton = new EButton("clearAll", "Clear All");
        clearAllButton.addActionListener(this);
        clearAllButton.setMnemonic('C');
        setAllButton = new EButton("setAll", "Set All");
        setAllButton.addActionListener(this);
        setAllButton.setMnemonic('S');
        logButton = new EButton("log", "Log");
        logButton.addActionListener(this);
        logButton.setMnemonic('L');
        saveButton = new EButton("save", "Save");
        saveButton.addActionListener(this);
        saveButton.setMnemonic('A');
        closeButton = new EButton("close", "Close");
        closeButton.addActionListener(this);
        closeButton.setMnemonic('E');
        buttonPanel.add(clearAllButton);
        buttonPanel.add(setAllButton);
        buttonPanel.add(logButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(closeButton);
        return buttonPanel;
    }
    
    /**
     * Calls the lead time subroutine with an empty branch and the flag true, and takes the default
     * lead time from the third argument. When the host call fails, the user sees an error dialog,
     * the error is logged and an empty string is returned, so the field opens blank.
     */
    private String getDefaultLeadTime() {
        String retVal = "";

        EclipseSubroutine sub = new EclipseSubroutine("CTRL.BR.LEADTIME.GET.DATA", 3);
        sub.setArg(0, "");
        sub.setArg(1, true);
        try {
            sub.call();
            retVal = sub.getArg(2);
        } catch(SessionException e) {
            String addlInfo = ErrorLogDialog.showDialog(this,
                "Could not communicate with host to retrieve the branches",
                ControlBranchMaint.class.getName(), e);
            LOGGER.error(this, e, addlInfo);            
        }
        return retVal;
    }

    
    /**
     * Loads destination branches for branchID from the same subroutine with the flag false, drops
     * the entry whose first field matches branchID ignoring case and outer spaces, and hands the
     * result to the table. For example, with from-branch "100", an entry " 100 " at position 2 is
     * removed, so the branch is not listed as its own destination.
     */
    private void refreshTableData(String branchID) {
        EDynArray toBranches = null;

        EclipseSubroutine sub = new EclipseSubroutine("CTRL.BR.LEADTIME.GET.DATA", 3);
        sub.setArg(0, branchID);
        sub.setArg(1, false);
        try {
            sub.call();
            toBranches = new EDynArray(sub.getArg(2));
        } catch(SessionException e) {
            String addlInfo = ErrorLogDialog.showDialog(this,
                "Could not communicate with host to retrieve the branches",
                ControlBranchMaint.class.getName(), e);
            LOGGER.error(this, e, addlInfo);            
        }
        // If the host call fails, toBranches is still null and the table is left as it is.
        if (toBranches == null) {
            return;
        }
        // The loop starts at 1 and stops before dcount, so the last entry is never compared.
        for (int x = 1; x < toBranches.dcount(); x++) {
            if (branchID.toLowerCase().trim().equals(toBranches.get(x,1).toString().toLowerCase().trim())){
                toBranches.remove(x);
                break;
            }
        }
        to_branch_table.setData(toBranches.get(0));
    }
    
    /**
     * Resets the ID, title and record, then calls CONTROL.MAINT.GET.DATA with the ID; a host
     * failure only shows and logs an error, and the stored values stay in place.
     */
    public void initValues(String id, String disp, EDynArray cmp_rec, boolean viewOnly) {
        this.cmp_id = id;
        this.display = disp;
        this.cmp_rec = cmp_rec;

        EclipseSubroutine ctrlMaintGetData = new EclipseSubroutine("CONTROL.MAINT.GET.DATA", 5);
        ctrlMaintGetData.setArg(0, id);
        try {
            ctrlMaintGetData.call();
        } catch(SessionException e) {
            String msg = "Could not communicate to the host to get control data.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CutTicketPrintOptions.class.getName(), e);
            LOGGER.error(this, e, addlInfo);
        }
    }
    
    /**
     * Dispatches on the action command text; Close presets CANCEL_OPTION as the return value
     * before closing, and Save ignores the result code of the save routine.
     */
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Save")) {
            saveDataValidations();
        } else if (cmd.equals("Close")) {
            setReturnValue(CANCEL_OPTION);
            closeWindow();
        } else if (cmd.equals("Set All")) {
            setAll();
        } else if (cmd.equals("Clear All")) {
            clearAll();
        } else if (cmd.equals("Log")) {
            showLog(defLeadTimeFocus);
        }
    }
    
    /**
     * Copies the selected row's lead time into column 1 of every row; for example, a selected
     * value of 5 across three rows gives 5, 5, 5. Nothing happens without a selection or when the
     * selected value is blank, so blanking is left to clearAll.
     */
    private void setAll() {
        int row_ct = to_branch_table.getRowCount();
        if (to_branch_table.getSelectedRow() < 0) {
            return;
        }
        Object value = to_branch_table.getValueAt(to_branch_table.getSelectedRow(), 1);
        if (value.toString().trim().equals("")) {
            return;
        }
        for (int row = 0; row < row_ct; row++) {
            to_branch_table.setValueAtAbsolute(value, row, 1, true);
        }      
    }
    
    /**
     * Blanks the lead time in every row and leaves the destination branches in place.
     */
    private void clearAll() {
        int row_ct = to_branch_table.getRowCount();
        for (int row = 0; row < row_ct; row++) {
            to_branch_table.setValueAtAbsolute("", row, 1, true);
        }          
    }
    
    /**
     * Chooses the log by defLeadTimeFocus: the default field's log is keyed by the control ID
     * alone, and the table's by the control ID joined to the from-branch ID with a tilde. Both
     * pass the first field of the control record.
     */
    private void showLog(boolean logOfDefLedTime) {
        MaintenanceLog maintLog;
        if (defLeadTimeFocus) {
            maintLog = new MaintenanceLog("CONTROL", this.cmp_id, this.cmp_rec.get(1).toString());
        } else {
            maintLog = new MaintenanceLog("CONTROL.BR", this.cmp_id + "~" + this.from_branch_field.getID()
                        , this.cmp_rec.get(1).toString());
        }
        EclipseWindowController.showDialog(this, maintLog, true);
    }
    
    /** Called when the window closes such as when the user presses Close.
     * If there are unsaved changes, asks the user whether to save them.
     */
    public boolean windowCloseAllowed() {
        // With no pending edits, the close goes ahead at once without a prompt.
        if (!hasChanged && !defLeadTimeChanged) {
            return true;
        }

        // Only a completed save (3) lets the window close, with OK_OPTION. A cancel or failed save
        // (0) and a discard (1) both keep the window open with CANCEL_OPTION, but a discard has
        // cleared both flags, so the next close attempt passes the first check.
        if (saveDataValidations() == 3) {
            setReturnValue(OK_OPTION);
            return true;
        }
        
        setReturnValue(CANCEL_OPTION);
        return false;
    }
    
    /**
     * Result codes: 0 means the user cancelled or the save failed, 1 means changes were discarded
     * or there was nothing to save, and 3 means the data was saved. Both change flags are cleared
     * only when the changes are discarded or saved.
     */
    private int saveDataValidations() {
        if (hasChanged || defLeadTimeChanged) {
            // YES leads to the reason prompt and CANCEL keeps everything pending. Any other answer
            // discards the edits by clearing both flags without calling the host.
            int ans = EclipseOptionPane.showSaveDialog("", this);
            
            if (ans == EclipseOptionPane.YES_OPTION) {
                StringBuffer reason = new StringBuffer();
                int promptValue = EclipseOptionPane.showReasonForChangeDialog(
                                    "ReasonForChange", this, false, "", reason, 2);
                // Cancelling the reason prompt keeps the flags set, so the changes stay pending.
                // Any other prompt value falls through and returns 1 with the flags left set.
                if (promptValue == EclipseOptionPane.CANCEL_OPTION) {
                    return 0;
                }
                if (promptValue == EclipseOptionPane.OK_OPTION) {
                    saveData(reason.toString());
                    // saveData clears both flags only when the host call succeeds, so flags still
                    // set here mean the call failed and the result is 0.
                    if (hasChanged || defLeadTimeChanged) {
                        return 0;
                    }
                    return 3;
                }
            }
            else if (ans == EclipseOptionPane.CANCEL_OPTION) {
                return 0;
            }
            else {
                hasChanged = false;
                defLeadTimeChanged = false;
                return 1;
            }
        }
        return 1;
    }
    
    /**
     * Builds the array sent to the host. For each entry from 1 through dcount inclusive, only the
     * first subvalue of its first two values is copied to the same position.
     */
    private EDynArray getTableData() {
        EDynArray retDat = new EDynArray();
        EDynArray tableData = to_branch_table.getData();
        int tabSize = tableData.dcount();
        for (int x = 1; x <= tabSize; x++) {
            retDat.set(x, 1, tableData.get(x,1,1));
            retDat.set(x, 2, tableData.get(x,2,1));
        }
        return retDat;
    }
    
    /**
     * Sends four arguments: the from-branch ID and table rows only when the table changed, the
     * default lead time ID only when it changed, empty strings for the unchanged parts, and the
     * reason text.
     */
    private void saveData(String reason) {
        EclipseSubroutine ctrlMaintSaveData = new EclipseSubroutine("CTRL.BR.LEADTIME.UPD.DATA", 4);
        if (hasChanged) {
            ctrlMaintSaveData.setArg(0, this.from_branch_field.getID());
            ctrlMaintSaveData.setArg(1, getTableData());
        } else {
            ctrlMaintSaveData.setArg(0, "");
            ctrlMaintSaveData.setArg(1, "");
        }
        if (defLeadTimeChanged) {
            ctrlMaintSaveData.setArg(2, this.default_lead_time.getID());
        } else {
            ctrlMaintSaveData.setArg(2, "");
        }
        ctrlMaintSaveData.setArg(3, reason);

        try {            
            ctrlMaintSaveData.call();
            // The flags are cleared only after a successful call; after a SessionException they
            // stay set, which saveDataValidations reads as a failed save.
            hasChanged = false;
            defLeadTimeChanged = false;
        } catch(SessionException e) {
            String msg = "Could not communicate to the host to get control data.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CutTicketPrintOptions.class.getName(), e);
            LOGGER.error(this, e, addlInfo);
        }        
    }
    
    /**
     * When the from-branch changes while table edits are pending, the old ID is put back first, so
     * saveData, which reads the field's ID, saves the edits under the branch they were made for.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        if (evt.getSource() == from_branch_field) {
            if (hasChanged) {
                String newID = from_branch_field.getID();
                from_branch_field.setID(evt.getOldID());
                // A result of 0 means cancel or failure, so the field returns to the old branch
                // and its old display, and the table is kept. A result of 1 or 3 moves on to the
                // new branch and reloads. A pending default change alone does not trigger this
                // prompt.
                int ans = saveDataValidations();
                if (ans == 0) {
                    from_branch_field.setID(evt.getOldID());
                    from_branch_field.setDisplayString(evt.getOldDisplayString());
                } else {
                    from_branch_field.setID(newID);
                    refreshTableData(from_branch_field.getID());
                }
            } else {
                refreshTableData(from_branch_field.getID());
            }
        } else if (evt.getSource() == default_lead_time) {
            // Any change to the default field marks it pending; the value sent is read from the
            // field at save time.
            defLeadTimeChanged = true;
        }
    }

    /**
     * Presets CANCEL_OPTION as the window result, then loads the default lead time and uses the
     * same string for the field's ID and display.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        setReturnValue(CANCEL_OPTION);
        defLeadTimeVal = getDefaultLeadTime();
        default_lead_time.setValue(defLeadTimeVal, defLeadTimeVal);
    }
    private BranchInputField from_branch_field;
    private EclipseTable to_branch_table;
    private NumberInput default_lead_time;

    /**
     * Pending-edit flags: hasChanged covers table rows and defLeadTimeChanged covers the default;
     * saveData sends only the parts whose flag is set.
     */
    private boolean hasChanged = false;
    private boolean defLeadTimeChanged = false;
    /**
     * Default lead time as loaded when the window opened.
     */
    private String defLeadTimeVal;
    /**
     * True when the default field last had non-temporary focus, false after the table did; it
     * starts false, so Log shows the branch log until the default field is focused.
     */
    private boolean defLeadTimeFocus = false;
    private EButton clearAllButton;
    private EButton setAllButton;
    private EButton logButton;
    private EButton saveButton;
    private EButton closeButton;
    /**
     * Control parameter ID, title and record; cmp_rec.get(1) is passed to both logs.
     */
    private String cmp_id;
    private String display;
    private EDynArray cmp_rec;

    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(CutTicketPrintOptions.class.getName());
    
    /** Return values of the window.*/
    public static final String OK_OPTION = "OK";
    public static final String CANCEL_OPTION = "Cancel";
    /**
     * Index of the destination branch column; the lead time column is addressed directly as 1.
     */
    public static final int BRANCH_COL = 0;
}
