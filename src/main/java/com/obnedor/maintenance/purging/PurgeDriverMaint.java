/*
 * Maintains a table of purge routines, each with keep-months, next and last run dates, status and
 * a stop flag, loading rows through the GET.PURGE.CONTROL subroutine and writing them back through
 * SET.PURGE.CONTROL. Each table row has a parallel entry in addlData at row index plus one holding
 * hidden per-purge values, so any row reload or copy updates both. Cell edits arrive in
 * inputValueChanged, menu and popup commands in actionPerformed, and row removal is gated by
 * verifyDeleteability; these set or clear the shared changed flag that windowCloseAllowed checks.
 * Scheduling opens a phantom scheduler dialog, keeps its result in schedule, then starts the
 * phantom purge and writes a log entry.
 */
package com.obnedor.maintenance.purging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class PurgeDriverMaint extends ContentPane implements ActionListener, TableInputChangeListener, DeleteabilityVerifier {

    /**
     * Handles one edited cell per column: a purge name must not match another row and pulls that
     * purge's stored data into the row, keep-months must parse as an int and for PROD.LOG be at
     * least prodLogMin, and ticking stop asks for confirmation then saves at once. Every rejected
     * edit writes back both the old ID and the old display string so the cell returns to its
     * pre-edit state.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        int col = e.getColumn();
        int row = e.getRow();
        String newVal = e.getNewID();
        String oldVal = e.getOldID();
        if (col == PURGE_NAME) {
            boolean fnd = false;
            int cnt = table.getRowCount();
            for (int x = 0; x < cnt; x++) {
                if (x != row) {
                    if (newVal.equals(table.getIDValueAt(x, PURGE_NAME))) {
                        fnd = true;
                        // Setting x to cnt ends the scan at the first duplicate found.
                        x = cnt;
                    }
                }
            }
            if (fnd) {
                EclipseOptionPane.showErrorMessage("alreadyListed", this, newVal + " is already listed.");
                table.setValueAtAbsolute(oldVal, row, col, false);
                table.setDisplayValueAt(e.getOldDisplayString(), row, col, true);
                // Selection moves up one row when there is one; on row 0 it stays on the same row.
                if (row > 0) {
                    row--;
                }
                table.selectCellAt(row, col);
                return;
            }
            // load the newly entered purge's data into this row
            getData(newVal, row);
            // Set after getData, which clears changed, so the newly loaded row still counts as
            // unsaved.
            changed = true;

        } else if (col == KEEP_MONTHS) {
            try {
                // Parsed only to reject non-numeric text; the catch below restores the cell.
                Integer.parseInt(newVal);
                // The name check ignores case. Example: with prodLogMin 24, entering 12 for
                // PROD.LOG shows the error and reverts the cell.
                if (table.getIDValueAt(row, PURGE_NAME).equalsIgnoreCase("PROD.LOG")) {
                    int keepMths = Integer.parseInt(newVal);
                    if (keepMths < prodLogMin) {
                        EclipseOptionPane.showErrorMessage("keepMonths", this, "You must keep a minimum of " + prodLogMin + " months!");
                        table.setValueAtAbsolute(oldVal, row, col, false);
                        table.setDisplayValueAt(e.getOldDisplayString(), row, col, true);
                        return;
                    }
                }
                changed = true;

            } catch (NumberFormatException nfe) {
                // user did not supply an int value, set the text and the value back and do nothing
                table.setValueAtAbsolute(oldVal, row, col, false);
                table.setDisplayValueAt(e.getOldDisplayString(), row, col, true);
            }

        } else if (col == STOP_FLAG) {
            String purgeName = table.getIDValueAt(row, PURGE_NAME);
            // A row with no purge name is left alone and nothing is reverted.
            if (purgeName.isEmpty()) {
                return;
            }
            String status = table.getIDValueAt(row, STATUS);
            int pos = Tools.locate(status, procStatuses, 1, 1);
            // A result below 1 means the status is none of Running, Sleeping or Disabled, so the
            // purge counts as already stopped.
            if (pos < 1) {
                EclipseOptionPane.showErrorMessage("alreadyStopped", this, purgeName + " is already Stopped.");
                table.setValueAtAbsolute(oldVal, row, col, false);
                table.setDisplayValueAt(e.getOldDisplayString(), row, col, true);
                return;
            }
            int op = EclipseOptionPane.showConfirmDialog("actionPerformed", this, "Are you sure you want to stop this Purge?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op == EclipseOptionPane.YES_OPTION) {
                changed = true;
                // Saved without the base-update and run-reset flags, unlike Save, which passes
                // updBase true.
                saveData(false, false);
            } else {
                table.setValueAtAbsolute(oldVal, row, col, false);
                table.setDisplayValueAt(e.getOldDisplayString(), row, col, true);
            }
        }
    }

    /**
     * Dispatches menu and popup commands by their text; the selected row and its purge name are
     * read first, so each command that needs a purge returns early when that name is empty.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        int row = table.getSelectedRow();
        String purgeName = table.getIDValueAt(row, PURGE_NAME);

        if (cmd.equals("Exit")) {
            closeWindow();

        } else if (cmd.equals("Save")) {
            if (changed) {
                // Save does nothing unless an edit has set changed.
                saveData(true, false);
            }

        } else if (cmd.equals("View Log")) {
            if (purgeName.isEmpty()) {
                return;
            }
            PurgingActivitySummaryLog pasl = new PurgingActivitySummaryLog(purgeName);
            EclipseWindowController.createWindow(this, pasl);

        } else if (cmd.equals("Refresh")) {
            // Current edits are written before the reload, so Refresh does not discard them.
            saveData(true, false);
            getData();

        } else if (cmd.equals("Schedule")) {
            if (purgeName.isEmpty()) {
                return;
            }
            // Value 16 of the row's hidden record can give a different purge name to schedule;
            // when empty the table name is used.
            String usePurgeName = addlData.get(row + 1, 16).toString();
            if (usePurgeName.isEmpty()) {
                usePurgeName = purgeName;
            }
            String status = table.getIDValueAt(row, STATUS);
            int pos = Tools.locate(status, procStatuses, 1, 1);
            // Position 1 (Running) and higher (Sleeping, Disabled) count as active here, as in
            // the stop check, which accepts any match.
            if (pos > 0) {
                EclipseOptionPane.showErrorMessage("alreadyRunning", this, usePurgeName + " is already running.");
                return;
            }
            // A non-empty next run date means a run is already set up for this purge.
            String nextDate = table.getIDValueAt(row, NEXT_DATE);
            if (!nextDate.isEmpty()) {
                EclipseOptionPane.showErrorMessage("alreadyScheduled", this, usePurgeName + " is already scheduled to run.");
                return;
            }
            saveData(false, true);        // save to reset run vars
            // PROD.LOG goes through two typed confirmations on a pool thread; other purges are
            // scheduled directly.
            if (usePurgeName.equalsIgnoreCase("PROD.LOG")) {
                scheduleProdLog();
            } else {
                schedulePurge(usePurgeName);
            }

        } else if (cmd.equals("Detail Schedule")) {
            if (purgeName.isEmpty()) {
                return;
            }
            runDetailSchedule(row, true);
        }
    }

    /**
     * Opens the modal phantom scheduler seeded with PURGE.PH.<name>; a return value equal to that
     * program name, ignoring case, skips everything else. Otherwise the purge starts with the
     * returned schedule, a log line names the user and the keep-months from field 5 of the
     * PURGE.CONTROL record, and the data is saved and reloaded. Example: purge AR keeping 12 logs
     * "Scheduled Purge: <user>, Keep 12 Months".
     */
    public void schedulePurge(String purgeName) {
        String programName = "PURGE.PH." + purgeName;
        schedule = new EDynArray(programName);
        ReportPhantomScheduler rps = new ReportPhantomScheduler(schedule);
        EclipseWindowController.showDialog(this, rps, true);
        // schedule is set here before runPurge, which hands it to ReportOptions.
        schedule = new EDynArray(rps.getReturnValue());
        if (!rps.getReturnValue().equalsIgnoreCase(programName)) {
            runPurge(purgeName);
            String msg = "Scheduled Purge: " + EclipseSession.getUserID();
            int keepMths = Tools.readRecord("PURGE.CONTROL", purgeName, 5).toInt();
            // Zero or negative months leave the Keep suffix off the message.
            if (keepMths > 0) {
                msg += ", Keep " + keepMths + " Months";
            }
            updateLog(purgeName, msg);
            saveData(true, false);
            getData();
        }
    }

    /**
     * The confirmations and scheduling run as one task on ApplicationThreadPool; schedulePurge
     * runs only when both verifyProdLog and verifyPurge return true.
     */
    public void scheduleProdLog() {
        Runnable r;
        r = new Runnable() {
            @Override
            public void run() {
                if (verifyProdLog()) {
                    if (verifyPurge()) {
                        schedulePurge("PROD.LOG");
                    }
                }
            }
        };
        ApplicationThreadPool.submit(r);
    }

    /**
     * Shows the input dialog until the first value of the reply is exactly CONTINUE,
     * case-sensitive; any other text prompts again and an empty reply returns false.
     */
    public boolean verifyProdLog() {
        String prompt = "WARNING! You are about to purge the file effecting\u00fe";
        prompt += "COST information including the historical average,\u00fe";
        prompt += "average landed, and last costs.\u00fe\u00fe";
        prompt += "Please review the months' information you are\u00fe";
        prompt += "keeping before you continue.\u00fe\u00fe";
        prompt += "Continue? <Type CONTINUE> ";
        String ans = "";
        EDynArray response;
        while (!ans.equals("CONTINUE")) {
            response = EclipseOptionPane.showInputDialog("PROD.LOG Purge Verification", this, prompt, null, "", getTitle(), 8, true, false);
            if (response.toString().equals("")) {
                return false;
            }
            ans = response.toString(1, 1, 1);
        }
        return true;
    }

    /**
     * Same loop as verifyProdLog but requires exactly YES; for example "yes" prompts again and an
     * empty reply returns false.
     */
    public boolean verifyPurge() {
        String prompt = "Are you sure you want to purge? <Type YES> ";
        String ans = "";
        EDynArray response;
        while (!ans.equals("YES")) {
            response = EclipseOptionPane.showInputDialog("Purge Verification", this, prompt, null, "", getTitle(), 3, true, false);
            if (response.toString().equals("")) {
                return false;
            }
            ans = response.toString(1, 1, 1);
        }
        return true;
    }

    /**
     * With runnable true the row is stored in currentRow and the dialog runs on a pool thread; the
     * task reads currentRow when it runs, not the row argument. With false it runs on the calling
     * thread.
     */
    public void runDetailSchedule(int row, boolean runnable) {

        if (runnable) {
            currentRow = row;
            Runnable r;
            r = new Runnable() {
                @Override
                public void run() {
                    runDetailSchedule(currentRow);
                }
            };
            ApplicationThreadPool.submit(r);
        } else {
            runDetailSchedule(row);
        }
    }

    /**
     * Copies the row's cells into attribute 1 of tbl, cell x at value x+1, and passes tbl with the
     * row's hidden record to the modal DetailPurgingSchedule dialog. If dataChanged reports true,
     * tbl and addl are read again and written back to the table row and addlData.
     */
    public void runDetailSchedule(int row) {

        int cnt = 0;
        EDynArray tbl = new EDynArray();
        cnt = table.getColumnCount();
        for (int x = 0; x < cnt; x++) {
            tbl.set(1, x + 1, table.getIDValueAt(row, x));
        }

        // addlData rows are 1-based, so table row r maps to addlData row r+1.
        EDynArray addl = addlData.get(row + 1);
        DetailPurgingSchedule dps = new DetailPurgingSchedule(tbl, addl);
        EclipseWindowController.showDialog(this, dps, true);
        if (dps.dataChanged()) {
            cnt = tbl.dcount(1);
            for (int x = 0; x < cnt; x++) {
                table.setValueAtAbsolute(tbl.get(1, x + 1), row, x, false);
            }
            // additional data table:
            cnt = addl.dcount(1);
            // Copying starts at value 1 and runs through dcount, so every value of addl is
            // copied back.
            for (int x = 1; x <= cnt; x++) {
                addlData.set(row + 1, x, addl.get(1, x));
            }
        }
    }

    /**
     * Starts phantom PURGE.PH.<name> with ReportOptions carrying the current schedule field, so
     * schedule has to be set before this call.
     */
    protected void runPurge(String purgeName) {
        String purgeTitle = "Purge " + purgeName;
        String programName = "PURGE.PH." + purgeName;

        ReportOptions rptOpts = new ReportOptions(this, purgeTitle);
        rptOpts.setSchedule(schedule);

        PhantomExecute.startReport(this, 3, purgeTitle, programName, null, rptOpts, null, null);
    }

    /**
     * Failures are only logged, so a lost log entry does not stop scheduling or deletion.
     */
    public void updateLog(String purgeName, String message) {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("UPDATE.PURGE.LOG", 2);
            subr.setArg(0, purgeName);
            subr.setArg(1, message);
            subr.call();
        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to UPDATE.PURGE.LOG.", ex);
        }
    }

    public EDynArray getSchedule() {
        return schedule;
    }

    public void setSchedule(EDynArray sched) {
        schedule = sched;
    }

    /////////////////// TABLE VERIFICATION ///////////////////////
    @Override
    public boolean verifyDeleteability(int row) {
        String purgeName = table.getIDValueAt(row, PURGE_NAME);
        if (!purgeName.isEmpty()) {
            String status = table.getIDValueAt(row, STATUS);
            int pos = Tools.locate(status, procStatuses, 1, 1);
            if (pos > 0) {
                EclipseOptionPane.showErrorMessage("currentlyRunning", this, purgeName + " purge is currently running. You need to stop it before it can be removed");
                return false;
            }
            int op = EclipseOptionPane.showConfirmDialog("actionPerformed", this, "Are you sure you want to delete this Purge?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION) {
                return false;
            }
            String sqid = addlData.get(row + 1, 15).toString();  // system queue id
            if (!sqid.isEmpty()) {
                Tools.deleteRecord("SYSTEM.QUEUE", sqid);
                updateLog(purgeName, "Deleted Scheduled Purge: " + EclipseSession.getUserID());
            }

        }
        changed = true;
        return true;
    }

    @Override
    public void initContent() {
        EDynArray masterRecord = Tools.readRecord("PURGE.CONTROL", "MASTER");
        prodLogMin = Tools.readControlRecord("PROD.LOG.MIN").toInt(1);
        if (prodLogMin + 0 < 1) {
            int pos = Tools.locate("PROD.LOG", masterRecord, 1, 0);
            if (pos > -1) {
                prodLogMin = masterRecord.get(3, pos).toInt();
            }
            if (prodLogMin + 0 < 1) {
                prodLogMin = PROD_LOG_MIN_DFLT;
            }
        }

        // Columns are placed by the index constants, so the cell positions match those used by
        // getIDValueAt calls and saveData.
        EclipseTableColumn[] cols = new EclipseTableColumn[6];
        // Entered purge names are validated against attribute 1 of the MASTER record.
        cols[PURGE_NAME] = TableColumnFactory.createInputTableColumn("Purge File",
                new DataValidation(masterRecord.get(1)), 20, false, false, true, 20);
        cols[KEEP_MONTHS] = TableColumnFactory.createInputTableColumn("Keep Months", null, 12, false, false, true, 12);
        cols[NEXT_DATE] = TableColumnFactory.createDateColumn("Next Run Date", false, 15, true);
        cols[LAST_DATE] = TableColumnFactory.createDateColumn("Last Run Date", false, 15, true);
        cols[STATUS] = TableColumnFactory.createReadOnlyColumn("Last Status", false, 15);
        cols[STOP_FLAG] = TableColumnFactory.createCheckBoxColumn("Stop", true, 6);


        table = new EclipseTable(cols);
        // Registering this pane as listener and verifier routes cell edits and row deletes into
        // this class.
        table.addTableInputChangeListener(this);
        table.setDeleteabilityVerifier(this);
        table.setHelpID("purgeTable");
        setPopupItems();

        setLayout(new BorderLayout());
        JPanel t = new JPanel(new BorderLayout());
        t.add(table.getScrollContainer(), BorderLayout.CENTER);
        t.setBorder(new LabelBorder(table, getViewOnlyLabel(), 3));
        add(t, BorderLayout.CENTER);

        setTitle("Purge Maintenance");
    }

    @Override
    public Component[] getExternalMenus() {
        // Item texts match the command strings tested in actionPerformed.
        EMenu[] menus = new EMenu[3];
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        menus[0].addItem("Save", KeyEvent.VK_F4, KeyEvent.VK_F4, this, true, false);
        menus[0].addExitItem(this);

        menus[1] = new EMenu("View", 'V');
        menus[1].addItem("View Log", KeyEvent.VK_L, 0, this);
        menus[1].addItem("Refresh", KeyEvent.VK_R, 0, this);

        menus[2] = new EMenu("Option", 'O');
        menus[2].addItem("Schedule", KeyEvent.VK_S, 0, this);
        menus[2].addItem("Detail Schedule", KeyEvent.VK_D, 0, this);

        return menus;
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    protected void setPopupItems() {
        table.addPopupItem("Schedule", this);
        table.addPopupItem("Detail Schedule", this);
        table.addPopupItem("View Log", this);
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // Rows load when the frame opens, after initContent has built the table.
        getData();
    }

    ////////////////////// START EXTERNAL FILE ACCESS ///////////////////////
    private void getData() {
        // Replaces the whole table from argument 0 and addlData from argument 1; if the call
        // throws, the old data stays but changed is still cleared.
        try {
            EclipseSubroutine sub = new EclipseSubroutine("GET.PURGE.CONTROL", 3);
            sub.call();
            table.setData(new EDynArray(sub.getArg(0)));  // the info displayed on the table
            addlData = new EDynArray(sub.getArg(1));  // additional purge data hidden from the table
        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to GET.PURGE.CONTROL.", ex);
        }
        changed = false;
    }

    /**
     * Asks GET.PURGE.CONTROL for one purge, with the name in argument 0 and "1" in argument 2, and
     * overwrites only that row and its addlData entry, using the same copy loops as
     * runDetailSchedule.
     */
    private void getData(String purgeName, int row) {
        try {
            EclipseSubroutine sub = new EclipseSubroutine("GET.PURGE.CONTROL", 3);
            sub.setArg(0, purgeName);
            sub.setArg(2, "1");
            sub.call();
            EDynArray tbl = new EDynArray(sub.getArg(0));
            EDynArray addl = new EDynArray(sub.getArg(1));

            int cnt = 0;
            cnt = tbl.dcount(1);
            for (int x = 0; x < cnt; x++) {
                table.setValueAtAbsolute(tbl.get(1, x + 1), row, x, false);
            }
            // additional data table:
            cnt = addl.dcount(1);
            for (int x = 1; x <= cnt; x++) {
                addlData.set(row + 1, x, addl.get(1, x));
            }

        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to GET.PURGE.CONTROL.", ex);
        }
        changed = false;
    }

    /**
     * Builds one row per purge from the six columns, skipping rows with blank names so their
     * positions stay empty, and sends it with addlData and the two flags as "1" or "0". Example:
     * rows A, blank, C send rows 1 and 3 only.
     */
    private void saveData(boolean updBase, boolean resetRun) {
        try {
            EclipseSubroutine sub = new EclipseSubroutine("SET.PURGE.CONTROL", 4);
            EDynArray tblData = new EDynArray();
            int cnt = table.getRowCount();
            String purgeName = "";
            for (int row = 0; row < cnt; row++) {
                purgeName = table.getIDValueAt(row, PURGE_NAME);
                if (!purgeName.isEmpty()) {
                    tblData.set(row + 1, 1, purgeName);
                    tblData.set(row + 1, 2, table.getIDValueAt(row, KEEP_MONTHS));
                    tblData.set(row + 1, 3, table.getIDValueAt(row, NEXT_DATE));
                    tblData.set(row + 1, 4, table.getIDValueAt(row, LAST_DATE));
                    tblData.set(row + 1, 5, table.getIDValueAt(row, STATUS));
                    tblData.set(row + 1, 6, table.getIDValueAt(row, STOP_FLAG));
                }
            }
            sub.setArg(0, tblData);
            sub.setArg(1, addlData);
            sub.setArg(2, updBase ? "1" : "0");
            sub.setArg(3, resetRun ? "1" : "0");
            sub.call();
        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to SET.PURGE.CONTROL.", ex);
        }
        // Cleared even when the call throws; the error only reaches the log.
        changed = false;
    }

    ////////////////// CLOSE TEST ////////////////////
    @Override
    public boolean windowCloseAllowed() {

        // With unsaved edits, Yes saves, Cancel keeps the window open, and any other answer closes
        // without saving.
        if (changed) {
            int retVal = EclipseOptionPane.showSaveDialog("saveOption", this);
            if (retVal == EclipseOptionPane.YES_OPTION) {
                saveData(true, false);
            } else if (retVal == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        return true;
    }

    ///////////////////// CONSTANTS /////////////////////
    private static final int PURGE_NAME = 0;     // Name of the Purge Routine
    private static final int KEEP_MONTHS = 1;     // Number of Months of data to keep
    private static final int NEXT_DATE = 2;     // Date of next schedule
    private static final int LAST_DATE = 3;     // Date data was purged
    private static final int STATUS = 4;     // Completion status of purge
    private static final int STOP_FLAG = 5;     // Terminate this item
    ////////// Main Variables///////////////
    private boolean changed = false;
    /**
     * Set by schedulePurge from the scheduler dialog's result and read by runPurge.
     */
    protected EDynArray schedule;
    /**
     * Hidden per-purge values in 1-based rows parallel to table rows; value 15 holds a system
     * queue id and value 16 an alternate purge name.
     */
    protected EDynArray addlData;
    protected EclipseTable table;
    protected int prodLogMin;
    /**
     * Row handed from runDetailSchedule(int, boolean) to its pool task.
     */
    protected int currentRow;
    /**
     * Statuses treated as active; a Tools.locate result of 1 or more means the status matched one
     * of them.
     */
    private static final String procStatuses = "Running\u00FDSleeping\u00FDDisabled";
    private static final int MASTER_PURGE_NAMES = 1;
    private static final int MASTER_KEEP_MONTHS = 3;
    /**
     * Fallback prodLogMin when neither the control record nor the MASTER record gives a value of
     * at least 1.
     */
    private static final int PROD_LOG_MIN_DFLT = 24;

    private static final String CLASS_NAME = PurgeDriverMaint.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
