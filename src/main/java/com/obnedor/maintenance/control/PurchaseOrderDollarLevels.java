/*
 * Edits the per-branch table of purchase order dollar bands and their levels, kept in the
 * CONTROL.BR record keyed by the company id, a tilde and the branch. Picking a branch reads that
 * record and turns it into table rows. If the record has no amounts, a single row at LIMIT_VAL is
 * shown instead. Table edits are checked as they happen, so amounts go strictly upward and stay
 * below LIMIT_VAL. Save, Copy To, branch changes and window close all go through checkForChanges,
 * which validates the levels, asks for a reason and writes the record. Each write passes both the
 * new record and the one last read.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PurchaseOrderDollarLevels extends ContentPane implements InputChangeListener, TableInputChangeListener, ActionListener, ControlParameterEditor {
    private static final long serialVersionUID = 1L;
    /**
     * Set by any accepted table edit, row insert, row delete or a reset that alters the data.
     * Cleared only after a successful save or when the user discards changes.
     */
    private boolean changed;
    private BranchInputField branchField;
    private EButton resetAllButton;
    private EButton closeButton;
    private EButton logButton;
    private EButton saveButton;
    private EButton setAllButton;
    private EclipseTable levelsTable;
    /**
     * The record as last read or saved, in column-major form: value 1 holds the amounts and value
     * 2 the levels. It is passed to the update as the before-image.
     */
    private EDynArray oldRecord;
    /**
     * Set by initValues and prefixed, with a tilde, to the branch to form every record id used
     * here.
     */
    private String cmp_id;
    private String display;
    private static final int DOLLAR_AMT_COL = 0;
    private static final int LEVEL_COL = 1;
    /**
     * Dollar amount of the top band. The last real row holds it, it cannot be deleted, and no
     * other amount may exceed it.
     */
    private static final long LIMIT_VAL = 9999999999L;

    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // Save acts on the branch now shown without a confirmation prompt; with no branch selected
        // there is nothing to save.
        if (cmd.equals("Save")) {
            String branch = branchField.getDisplayString();
            if (branch.isEmpty()) {
                return;
            }
            String id = cmp_id + "~" + branch;
            checkForChanges(false, id);
        } else if (cmd.equals("Close")) {
            closeWindow();
        } else if (cmd.equals("Copy To")) {
            copyTo();
        } else if (cmd.equals("Reset All")) {
            resetAll();
        } else if (cmd.equals("Log")) {
            displayLog();
        }
    }

    /**
     * Checks for unsaved changes, optionally asking the user first, and saves them
     * 
     * @param confirmSaving whether to ask the user before saving
     * @param id the record id to save to
     * @return true if the caller may continue, false otherwise
     */
    private boolean checkForChanges(boolean confirmSaving, String id) {
        // Returns true when there is nothing unsaved, or when the changes were discarded or saved.
        // Callers then go on to switch branch, copy or close.
        boolean result = true;
        if (changed) {
            // With no confirmation wanted, ret keeps 3, so the switch goes straight to the save
            // path.
            int ret = 3;
            if (confirmSaving) {
                ret = EclipseOptionPane.showSaveDialog("saveLevels", this);
            }
            // 0 cancels and 1 discards the edits. 3 or 6 validates and saves. Any other value
            // leaves result true and changed set.
            switch (ret) {
            case 0:
                result = false;
                break;
            case 1:
                changed = false;
                break;
            case 3:
            case 6:
                if (!validateLevels()) {
                    result = false;
                } else {
                    StringBuffer reason = new StringBuffer();
                    // The reason text is returned through the StringBuffer and stored with the
                    // update. Cancelling this prompt cancels the save.
                    int promptValue = EclipseOptionPane.showReasonForChangeDialog("reasonForChange", this, false, "", reason, 2);
                    if (promptValue == EclipseOptionPane.OK_OPTION) {
                        if (saveData(reason.toString(), id)) {
                            changed = false;
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                }
                break;
            }
        }
        return result;
    }

    private void copyTo() {
        String branch = branchField.getDisplayString();
        if (branch.isEmpty()) {
            return;
        }
        // Unsaved edits must be saved before copying, because the copy reads the stored record for
        // this branch, not the table. Anything other than a yes answer stops here.
        if (changed) {
            int ret = EclipseOptionPane.showSaveDialog("saveLevels", this);
            if (ret != EclipseOptionPane.YES_OPTION) {
                return;
            }
        }
        String id = cmp_id + "~" + branch;
        // checkForChanges is called without a prompt so that, after a yes above, it saves straight
        // away. If validation or the save fails, the copy is not offered.
        if (checkForChanges(false, id)) {
            EDynArray branches = EclipseOptionPane.showInputDialog("copyTo", this, "Copy To", new BranchInputField("branchField", 1, true));
            // Value 1 of the dialog result holds the chosen target branches; an empty choice skips
            // the copy.
            if (!branches.get(1).toString().isEmpty()) {
                StringBuffer reason = new StringBuffer();
                int promptValue = EclipseOptionPane.showReasonForChangeDialog("reasonForCopy", this, false, "Copy from Branch " + branch, reason,
                        2);
                if (promptValue == EclipseOptionPane.OK_OPTION) {
                    try {
                        EclipseSubroutine subr = new EclipseSubroutine("COPY.PO.DOLLAR.LEVELS", 4);
                        subr.setArg(0, branch);
                        // The target branches are raised one delimiter level before being passed
                        // to the copy subroutine.
                        subr.setArg(1, branches.get(1).raise(1));
                        subr.setArg(2, reason);
                        subr.call();
                        // Argument 3 returns the branches where the copy failed. One error dialog
                        // is shown for all of them, and each entry is logged.
                        EDynArray branchErrors = new EDynArray(subr.getArg(3));
                        if (!branchErrors.toString().isEmpty()) {
                            String errMsg = "Copy record failed in branch";
                            EclipseOptionPane.showErrorMessage("copyError", this, errMsg, "Copy To");
                            int branchCt = branchErrors.dcount();
                            for (int idx = 0; idx < branchCt; idx++) {
                                LOGGER.error(errMsg + branchErrors.get(idx));
                            }
                        }
                    } catch (Exception e) {
                        String msg = "Update Record failed: " + e.getMessage();
                        String className = Tools.class.getName();
                        String addlInfo = ErrorLogDialog.showDialog(this, msg, className, e);
                        LOGGER.error(msg, e, addlInfo);
                    }
                    // The cached company record data is cleared once the copy has been attempted,
                    // even if it failed.
                    StaticDataManager.clearCMPRecordData();
                }
            }
        }
    }

    private RowPanel createBottomPanel() {
        RowPanel buttonPanel = new RowPanel();
        resetAllButton = new EButton("resetAll", "Reset All");
        resetAllButton.addActionListener(this);
        resetAllButton.setMnemonic(KeyEvent.VK_A);
        setAllButton = new EButton("copy To", "Copy To");
        setAllButton.addActionListener(this);
        setAllButton.setMnemonic(KeyEvent.VK_C);
        logButton = new EButton("log", "Log");
        logButton.addActionListener(this);
        logButton.setMnemonic(KeyEvent.VK_L);
        saveButton = new EButton("save", "Save");
        saveButton.addActionListener(this);
        saveButton.setMnemonic(KeyEvent.VK_A);
        closeButton = new EButton("close", "Close");
        closeButton.addActionListener(this);
        closeButton.setMnemonic(KeyEvent.VK_E);
        buttonPanel.add(resetAllButton);
        buttonPanel.add(setAllButton);
        buttonPanel.add(logButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(closeButton);
        return buttonPanel;
    }

    private EclipseTable createLevelsTable() {
        EclipseTableColumn[] columns = new EclipseTableColumn[2];
        // Amounts are entered with two decimals and levels as whole numbers up to three digits.
        columns[DOLLAR_AMT_COL] = TableColumnFactory.createNumberColumn("Max Dollar Amount", 2, 2, true, 11);
        columns[LEVEL_COL] = TableColumnFactory.createNumberColumn("Level", 0, 0, true, 3);
        EclipseTable table = new EclipseTable(columns, true, false) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createInsDelActions() {
                insert_row_action = new EAction(PurchaseOrderDollarLevels.this, "Insert Row") {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void runAction(ActionEvent e) {
                        // Inserts a row above the selected one with an amount one above the
                        // previous row's amount, or 1 on the first row. For example, with rows 500
                        // and 1000, selecting the 1000 row inserts 501 before it.
                        int row = getSelectedRow();
                        long currentFilledAmt = Tools.uniLong(levelsTable.getIDValueAtAbsolute(row, DOLLAR_AMT_COL));
                        // Nothing is inserted on the trailing non-editable row, or above an amount
                        // of 1, because no smaller whole amount fits.
                        if (row == levelsTable.getRowCount() - 1 || currentFilledAmt == 1) {
                            return;
                        }
                        long previousFilledAmt = 0;
                        if (row > 0) {
                            previousFilledAmt = Tools.uniLong(levelsTable.getIDValueAtAbsolute(row - 1, DOLLAR_AMT_COL));
                        }
                        long newAmt = previousFilledAmt + 1;
                        // The insert is skipped when there is no gap: previous 500 and current 501
                        // gives a new amount of 501, which is not below 501.
                        if (newAmt < currentFilledAmt) {
                            insertRow(row);
                            PurchaseOrderDollarLevels.this.changed = true;
                            levelsTable.setValueAtAbsolute(Long.valueOf(newAmt), row, DOLLAR_AMT_COL, false);
                        }
                    }

                    @Override
                    public boolean isEnabled() {
                        return !PurchaseOrderDollarLevels.this.view_only;
                    }
                };
                delete_row_action = new EAction(PurchaseOrderDollarLevels.this, "Delete Row") {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void runAction(ActionEvent e) {
                        int row = getSelectedRow();
                        long dollarAmt = Tools.uniLong(levelsTable.getIDValueAtAbsolute(row, DOLLAR_AMT_COL));
                        // The row holding LIMIT_VAL and the trailing row cannot be deleted, so the
                        // top band always stays.
                        if (dollarAmt == LIMIT_VAL || row == getRowCount() - 1) {
                            return;
                        }
                        deleteRow(row);
                        PurchaseOrderDollarLevels.this.changed = true;
                    }

                    @Override
                    public boolean isEnabled() {
                        return !PurchaseOrderDollarLevels.this.view_only;
                    }
                };
            }
        };
        table.setEditabilityVerifier(new EditabilityVerifier() {
            @Override
            public boolean verifyEditability(int row, int col) {
                int rowCt = levelsTable.getRowCount();
                // The last table row is never editable, so every check here treats rowCount-1 as
                // the number of real rows.
                if (row == rowCt - 1) {
                    return false;
                }
                return true;
            }
        });
        table.addTableInputChangeListener(this);
        table.setHelpID("levelsTable");
        return table;
    }

    private InputPanel createTopPanel() {
        InputPanel retVal = new InputPanel();
        branchField = new BranchInputField("branch", 25, -1, false, false);
        branchField.addInputChangeListener(this);
        retVal.add("Branch", branchField);
        return retVal;
    }

    private void displayLog() {
        String branch = branchField.getDisplayString();
        if (branch.isEmpty()) {
            return;
        }
        String id = cmp_id + "~" + branch;
        String desc = display + " - Br: " + branch;
        // Opens the maintenance history of this branch's CONTROL.BR record, described with the
        // window title and branch.
        MaintenanceLog ml = new MaintenanceLog("CONTROL.BR", id, desc);
        EclipseWindowController.showDialog(this, ml, true);
    }

    /**
     * Gets the record from the table to be saved
     * 
     * @return the record built from the table rows, empty if only the default row is set
     */
    private EDynArray getNewRecord() {
        EDynArray record = new EDynArray();
        int rowCt = levelsTable.getRowCount();
        // A table with one real row at LIMIT_VAL and no level is the default state and is saved as
        // an empty record.
        if (rowCt - 1 == 1 && (Tools.uniLong(levelsTable.getIDValueAtAbsolute(0, DOLLAR_AMT_COL)) == LIMIT_VAL) && (levelsTable.getIDValueAtAbsolute(0, LEVEL_COL).isEmpty())) {
            return record;
        }
        EDynArray data = levelsTable.getData();
        int ctLevels = data.dcount();
        // Transposes the rows into the record's column-major layout and stops before the trailing
        // row. For example, rows (1000,1), (LIMIT_VAL,2) become amounts 1000]LIMIT_VAL and levels
        // 1]2.
        for (int pos = 1; pos < ctLevels; pos++) {
            record.set(DOLLAR_AMT_COL + 1, pos, data.get(pos, DOLLAR_AMT_COL + 1, 1));
            record.set(LEVEL_COL + 1, pos, data.get(pos, LEVEL_COL + 1, 1));
        }
        return record;
    }

    @Override
    public void initContent() {
        setTitle(display);
        this.setLayout(new BorderLayout());
        levelsTable = createLevelsTable();
        add(createTopPanel(), BorderLayout.NORTH);
        add(levelsTable.getScrollContainer(), BorderLayout.CENTER);
        add(createBottomPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void initValues(String id, String disp, EDynArray cmp_rec, boolean viewOnly) {
        // Only the id and display title are kept; the passed record and the view-only flag are not
        // used here.
        cmp_id = id;
        display = disp;
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        String newId = evt.getNewDisplayString();
        String oldId = evt.getOldDisplayString();
        if (evt.getSource() == branchField) {
            String id = cmp_id + "~" + oldId;
            // Unsaved edits belong to the branch being left, so the check uses the old id. If the
            // user cancels, the branch field is set back to it.
            if (checkForChanges(true, id)) {
                levelsTable.clearTable();
                id = cmp_id + "~" + newId;
                // oldRecord is emptied before the read so that a failed read leaves no
                // before-image from another branch.
                oldRecord = new EDynArray();
                try {
                    EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.RECORD", 5);
                    subr.setArg(0, "CONTROL.BR");
                    subr.setArg(1, id);
                    subr.call();
                    String err = subr.getArg(4);
                    // A missing record is treated as an empty one and stays editable. Any other
                    // error locks the table, clears it and reports the error.
                    if (!err.equals("") && !err.equals("Record does not exist")) {
                        levelsTable.setEditable(false);
                        levelsTable.setData(new EDynArray());
                        displayReadControlError(err, new Exception());
                        return;
                    }
                    levelsTable.setEditable(true);
                    oldRecord.setValue(subr.getArg(3));
                } catch (Exception e) {
                    levelsTable.setEditable(false);
                    levelsTable.setData(new EDynArray());
                    displayReadControlError(e.getMessage(), e);
                    return;
                }
                EDynArray data = new EDynArray();
                // Record values are transposed into table rows; position n of the amounts and of
                // the levels becomes row n.
                int ctLevels = oldRecord.dcount(DOLLAR_AMT_COL + 1);
                if (ctLevels == 0) {
                    // With no stored amounts, a single LIMIT_VAL row is seeded with a blank level,
                    // which is the default that getNewRecord and validateLevels recognize.
                    data.set(1, DOLLAR_AMT_COL + 1, LIMIT_VAL);
                } else {
                    for (int pos = 1; pos <= ctLevels; pos++) {
                        data.set(pos, DOLLAR_AMT_COL + 1, oldRecord.get(DOLLAR_AMT_COL + 1, pos));
                        data.set(pos, LEVEL_COL + 1, oldRecord.get(LEVEL_COL + 1, pos));
                    }
                }
                levelsTable.setData(data);
            } else {
                branchField.setValue(oldId);
            }
        }
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();
        long newID = Tools.uniLong(evt.getNewID());
        long oldID = Tools.uniLong(evt.getOldID());
        // An amount edit is kept only if it is nonzero and strictly between its neighbours.
        // Otherwise the old value is put back and changed is left alone.
        if (col == DOLLAR_AMT_COL) {
            boolean restore = false;
            if (newID == 0) {
                restore = true;
            } else {
                long previousFilledAmt = 0;
                // The first row is compared against 0, so any positive amount passes this test
                // there.
                if (row > 0) {
                    previousFilledAmt = Tools.uniLong(levelsTable.getIDValueAtAbsolute(row - 1, col));
                }
                if (previousFilledAmt >= newID) {
                    EclipseOptionPane.showErrorMessage("amountNotAllowed", this, "The new amount must be greater than " + Tools.oconvMR(Long.valueOf(previousFilledAmt), 2),
                            getTitle());
                    restore = true;
                }
                if (!restore) {
                    // rowCount-2 is the index of the last real row, since the final row is the
                    // non-editable trailing one.
                    int lastFilledRow = levelsTable.getRowCount() - 2;
                    long nextFilledAmt = 0;
                    // A row before the last real row must stay below the next row's amount. For
                    // example, between 500 and 1000, an entry of 1000 is rejected.
                    if (row < lastFilledRow) {
                        nextFilledAmt = Tools.uniLong(levelsTable.getIDValueAtAbsolute(row + 1, col));
                        if (newID >= nextFilledAmt) {
                            restore = true;
                        }
                    } else {
                        // The last real row may not go above LIMIT_VAL; the message then quotes
                        // LIMIT_VAL as the bound.
                        if (newID > LIMIT_VAL) {
                            nextFilledAmt = LIMIT_VAL;
                            restore = true;
                        }
                    }
                    if (restore) {
                        EclipseOptionPane.showErrorMessage("amountNotAllowed", this, "The new amount must be lower than " + Tools.oconvMR(Long.valueOf(nextFilledAmt), 2),
                                getTitle());
                    }
                }
            }
            if (restore) {
                levelsTable.setValueAtAbsolute(Long.valueOf(oldID), row, col, false);
                return;
            } else {
                // Lowering the LIMIT_VAL amount moves the top band down a row. Its level goes with
                // LIMIT_VAL into the next row, and the edited row's level is cleared. For example,
                // (LIMIT_VAL,5) edited to 1000 gives (1000,blank) and then (LIMIT_VAL,5).
                if (oldID == LIMIT_VAL) {
                    String level = levelsTable.getIDValueAtAbsolute(row, LEVEL_COL);
                    levelsTable.setValueAtAbsolute("", row, LEVEL_COL, false);
                    levelsTable.setValueAtAbsolute(Long.valueOf(LIMIT_VAL), row + 1, col, false);
                    levelsTable.setValueAtAbsolute(level, row + 1, LEVEL_COL, false);
                }
            }
        } else {
            int rowCt = levelsTable.getRowCount();
            // In the single default row, any level is accepted, and zero is turned into a blank
            // level.
            if (rowCt - 1 == 1 && (Tools.uniLong(levelsTable.getIDValueAtAbsolute(0, DOLLAR_AMT_COL)) == LIMIT_VAL)) {
                if (newID == 0) {
                    levelsTable.setValueAtAbsolute("", row, col, false);
                }
            } else if (newID == 0 || newID > 99) {
                EclipseOptionPane.showErrorMessage("levelNotAllowed", this, "More than one level, use a value between 1 and 99.", getTitle());
                levelsTable.setValueAtAbsolute(evt.getOldID(), row, col, false);
                return;
            }
        }
        changed = true;
    }

    private static final Logger LOGGER = Logger.getLogger(PurchaseOrderDollarLevels.class);

    private void displayReadControlError(String err, Exception e) {
        String msg = "Read Record failed: " + err;
        String className = Tools.class.getName();
        String addlInfo = ErrorLogDialog.showDialog(this, msg, className, e);
        LOGGER.error(msg, e, addlInfo);
    }

    private void resetAll() {
        String branch = branchField.getDisplayString();
        if (branch.isEmpty()) {
            return;
        }
        // The previous data is kept so that changed is set only when the reset really alters the
        // table, not when it was already the default row.
        EDynArray oldTable = levelsTable.getData();
        levelsTable.clearTable();
        EDynArray data = new EDynArray();
        data.set(1, DOLLAR_AMT_COL + 1, LIMIT_VAL);
        levelsTable.setData(data);
        if (!levelsTable.getData().equals(oldTable)) {
            changed = true;
        }
    }

    /**
     * Saves the levelsTable data
     * 
     * @param reason the reason for the change
     * @param id the record id to save to
     * @return true if there are no errors, false otherwise
     */
    private boolean saveData(String reason, String id) {
        boolean status = true;
        String errMsg = "";
        try {
            // Arguments: 0 is the id, 1 the new record, 2 the before-image, 5 the reason and 6 the
            // file name. Argument 3 returns the error text, which is empty when the update
            // succeeds.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
            subr.setArg(0, id);
            subr.setArg(1, getNewRecord());
            subr.setArg(2, oldRecord);
            subr.setArg(5, reason);
            subr.setArg(6, "CONTROL.BR");
            subr.setArg(7, true);
            subr.call();
            errMsg = subr.getArg(3);
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("updateError", this, errMsg, "Update Record");
            }
        } catch (Exception e) {
            String msg = "Update Record failed: " + e.getMessage();
            String className = Tools.class.getName();
            String addlInfo = ErrorLogDialog.showDialog(this, msg, className, e);
            LOGGER.error(msg, e, addlInfo);
            errMsg = e.getMessage();
        }
        // A null message, which only an exception can give, also counts as a failure.
        if (errMsg == null || !errMsg.equals("")) {
            status = false;
        }
        // The before-image becomes the record just sent, whether or not the update succeeded, and
        // the company record cache is cleared.
        oldRecord = getNewRecord();
        StaticDataManager.clearCMPRecordData();
        return status;
    }

    /**
     * Checks for possible errors in the levels setup
     * 
     * @return true all levels were set correctly
     */
    private boolean validateLevels() {
        // All levels must be set, not repeated and set sorted
        int rowCt = levelsTable.getRowCount();
        // The default single row with no level needs no checks, matching the empty record
        // getNewRecord builds for it.
        if (rowCt - 1 == 1 && (Tools.uniLong(levelsTable.getIDValueAtAbsolute(0, DOLLAR_AMT_COL)) == LIMIT_VAL) && (levelsTable.getIDValueAtAbsolute(0, LEVEL_COL).isEmpty())) {
            return true;
        }
        List<Integer> list = new ArrayList<>();
        // Only real rows are checked. Every level must be set and unique, and the duplicate test
        // runs first, so 2,2 is reported as repeated rather than unsorted.
        for (int idx = 0; idx < rowCt - 1; idx++) {
            String level = levelsTable.getIDValueAtAbsolute(idx, LEVEL_COL);
            if (level.isEmpty()) {
                EclipseOptionPane.showErrorMessage("incompleteLevels", this, "More than one level in table, all levels must be set.", getTitle());
                return false;
            }
            Integer levelInt = Tools.uniInt(level);
            if (list.contains(levelInt)) {
                EclipseOptionPane.showErrorMessage("repetedLevels", this, "The levels must not be repeated.", getTitle());
                return false;
            }
            list.add(levelInt);

        }
        // Levels must rise with the amounts. For example, 1,3,2 differs from its sorted copy 1,2,3
        // and is rejected.
        List<Integer> sortList = new ArrayList<>(list);
        sortList.sort(Comparator.naturalOrder());
        if (!list.equals(sortList)) {
            EclipseOptionPane.showErrorMessage("notSortedLevels", this, "The levels must be set sorted.", getTitle());
            return false;
        }
        return true;
    }

    @Override
    public boolean windowCloseAllowed() {
        String branch = branchField.getDisplayString();
        // With no branch loaded there is nothing unsaved. Otherwise closing waits on the save
        // prompt and is blocked if the user cancels or the save fails.
        if (branch.isEmpty()) {
            return true;
        }
        String id = cmp_id + "~" + branch;
        return checkForChanges(true, id);
    }
}
