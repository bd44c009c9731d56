/*
 * Builds a report pane that shows suggested automatic stock transfers between branches and hands
 * its settings to a server-side phantom report. The user picks a from branch, to branch and
 * transfer type in an AddTransferBranches dialog, and loadData sends these to the
 * TOE.AUTO.XFER.GET.DATA subroutine to fill a table with one row per branch, each with Cycle, Addl
 * Lead and Ship Via columns. Each row's defaults are kept as table additional data, and edits are
 * compared against them to flag overridden cells. When the pane is built with a system queue ID,
 * loadReport and reloadData rebuild the table from saved arguments instead. getParameterList packs
 * the table for the report run, and the changed flag tracks unsaved edits until windowCloseAllowed
 * checks it.
 */
package com.obnedor.queues;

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
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.MultiplePricelineInputDialog;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Acts as its own listener for menu items, the Add Branches button and table edits, so every user
 * command passes through actionPerformed or one of the inputValueChanged methods.
 */
public class SuggestedTransferQueue extends AbstractReportPane implements
        ActionListener {
    

    /**
     * A non-empty sqID puts the pane in saved-queue mode, which reportFrameOpened and
     * windowCloseAllowed check. sched is the schedule that getSchedule returns. buylines, zones
     * and pickGroups are created later in buildComponents, not here.
     */
    public SuggestedTransferQueue(String sqID, EDynArray sched) {
        super();
        systemQueueID = sqID;
        schedule = sched;
        this.whse_brs = new EDynArray();
        this.fromBranch = "";
        this.toBranch = "";
        this.transferType = "";
    }

    /**
     * Passes an empty queue ID, so the pane opens in interactive mode and asks for branches first.
     */
    public SuggestedTransferQueue() {
        this("",new EDynArray());
    }

    @Override
    public ContentPane getMessageReceiverContentPane() {
        return null;
    }
    
    /**
     * Matches the command against the labels of the items this class registers itself on. Renaming
     * a menu or popup label without changing the matching string here leaves that item doing
     * nothing.
     */
    public void actionPerformed(ActionEvent ev) {

        String cmd = ev.getActionCommand();
        if(cmd.equals("Exit")) {
            closeWindow();
        } else if(cmd.equals("Add Branches")) {
            addBranchDialog();
        } else if(cmd.equals("Audit")) {
            auditProduct();
        } else if(cmd.equals("Set All")) {
            setAll();
        } else if(cmd.equals("Edit Defaults")) {
            editDefaults();
        } else if(cmd.equals("Save Settings as Defaults")) {
            saveAllDefaults();
        } else if(cmd.equals("BuyLine")) {
            selectBuyLines();
        } else if(cmd.equals("PickGroup")) {
            selectPickGroups();
        } else if(cmd.equals("Zone")) {
            selectZones();
        } else if (cmd.equals("Create Transfer")) {
            createTransfers();
        } else if (cmd.equals("Clear Table")) {
            // Resets the state first so the branch dialog starts from an empty table. If that
            // dialog is then cancelled, addBranchDialog closes the window because the table is
            // empty.
            clearData();
            addBranchDialog();
        }
    }

    /**
     * Clears the branch selection, the table and the server lists, and sets changed so a saved
     * queue entry prompts before closing. zones and pickGroups are left as they are.
     */
    protected void clearData() {
        table.clearTable();
        whse_brs.clearValue();
        proc_grp_ids.clearValue();
        buylines.clearValue();
        fromBranch = "";
        toBranch = "";
        transferType = "";
        create_transfers = false;
        changed = true;
    }

    /**
     * create_transfers is true only while runReport(3) runs, so getParameterList adds the "1" at
     * position 6 for this run alone. Resetting it afterwards keeps later ordinary runs from
     * carrying the flag.
     */
    protected void createTransfers() {
        if (runReportAllowed()) {
            create_transfers = true;
            runReport(3);
            create_transfers = false;
        }
    }

    /**
     * The copy taken before the dialog is the baseline for the change check. The string returned
     * by showDialog becomes the new buylines content.
     */
    protected void selectBuyLines() {
        EDynArray origBuylines = new EDynArray(buylines);
        MultiplePricelineInputDialog mtd = 
            new MultiplePricelineInputDialog(buylines,true);
        buylines.setValue(EclipseWindowController.showDialog(this,mtd,true));
        if (!buylines.equals(origBuylines)) {
            changed = true;
        }
    }

    /**
     * Zone codes are validated through S:VERF.WHSE.ZONES with fromBranch appended, so the check
     * depends on a branch already being chosen. New data is taken only when the dialog returns
     * "OK" and its table was edited.
     */
    protected void selectZones() {
        EDynArray origZones = new EDynArray(zones);
        MultipleInputDialog mtd = new MultipleInputDialog("Zones",
                "Zones",new Validation("S:VERF.WHSE.ZONES,"+fromBranch,"MCU"),6,15);
        mtd.setData(zones);
        String option = EclipseWindowController.showDialog(this,mtd,true);
        if (option.equals("OK") && mtd.tableHasChanged()) {
            zones = mtd.getData();
            if (!zones.equals(origZones)) {
                changed = true;
            }
        }
    }

    /**
     * Follows the same pattern as selectZones, validating pick groups against S:VERF.WHSE.PGRPS
     * for fromBranch.
     */
    protected void selectPickGroups() {
        EDynArray origPickGroups = new EDynArray(pickGroups);
        MultipleInputDialog mtd = new MultipleInputDialog("PickGroups",
                "Pick Groups",new Validation("S:VERF.WHSE.PGRPS,"+fromBranch,"MCU"),6,15);
        mtd.setData(pickGroups);
        String option = EclipseWindowController.showDialog(this,mtd,true);
        if (option.equals("OK") && mtd.tableHasChanged()) {
            pickGroups = mtd.getData();
            if (!pickGroups.equals(origPickGroups)) {
                changed = true;
            }
        }
    }

    /**
     * After confirmation, sends each row's current Cycle, Addl Lead and Ship Via to
     * TOE.AUTO.XFER.SAVE.ALL along with whse_brs, so the server can pair the values with branches
     * by position.
     */
    protected void saveAllDefaults() {
        String prompt = "Are you sure you want to save the current settings as the defaults?";
        int ret_val = EclipseOptionPane.
            showConfirmDialog("saveAllDefaults",this,prompt);
        if (ret_val == EclipseOptionPane.OK_OPTION) {
            try {
                EDynArray cycleList = new EDynArray();
                EDynArray leadList  = new EDynArray();
                EDynArray sviaList  = new EDynArray();
                int cnt = table.getRowCount();
                for (int row=0; row<cnt; row++) {
                    // Positions start at 1, so table row 0 is stored at position 1 and stays
                    // aligned with the same position in whse_brs.
                    cycleList.set(row+1, table.getIDValueAtAbsolute(row,COL_CYCLE));
                    leadList.set(row+1,  table.getIDValueAtAbsolute(row,COL_LEAD));
                    sviaList.set(row+1,  table.getIDValueAtAbsolute(row,COL_SVIA));
                }
                EclipseSubroutine sbr = new EclipseSubroutine("TOE.AUTO.XFER.SAVE.ALL", 4);
                sbr.setArg(0, cycleList);
                sbr.setArg(1, leadList);
                sbr.setArg(2, sviaList);
                sbr.setArg(3, whse_brs);
                sbr.call();
                // Once saved, the current values count as the defaults, so the override marks are
                // cleared on every row. This loop is reached only if the call did not throw.
                for (int row=0; row<cnt; row++) {
                    table.setOverridenValueAt(false, row, COL_CYCLE, false);
                    table.setOverridenValueAt(false, row, COL_LEAD, false);
                    table.setOverridenValueAt(false, row, COL_SVIA, false);
                }
            } catch (Exception e) {
                String msg = "Error encountered while calling TOE.AUTO.XFER.SAVE.ALL.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg,
                    CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
        }
    }

    /**
     * Works on the selected row only and returns if none is selected. For each of the three values
     * returned on "OK", it writes the value to the cell, stores it as the row's default in
     * additional data, and clears the override mark because cell and default now match.
     */
    protected void editDefaults() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        // The branch key comes from the WHSE_BRS additional data for the row, and the description
        // from table column 2, the Transfer Type column.
        String whse_br = table.getAdditionalData(WHSE_BRS, row).toString();
        String desc = table.getIDValueAtAbsolute(row, 2);
        SuggestedTransferDefaults std = new SuggestedTransferDefaults(
                whse_br, desc);
        String ret_val = EclipseWindowController.
            showDialog(this, std, true);
        if (ret_val.equals("OK")) {
            String cycle = std.getCycle();
            table.setValueAtAbsolute(cycle, row, COL_CYCLE, false);
            table.setAdditionalData(CYCLE, cycle, row);
            table.setOverridenValueAt(false, row, COL_CYCLE, false);
            String lead = std.getLead();
            table.setValueAtAbsolute(lead, row, COL_LEAD, false);
            table.setAdditionalData(LEAD, lead, row);
            table.setOverridenValueAt(false, row, COL_LEAD, false);
            String svia = std.getSVia();
            table.setValueAtAbsolute(svia, row, COL_SVIA, false);
            table.setAdditionalData(SVIA, svia, row);
            table.setOverridenValueAt(false, row, COL_SVIA, false);
        }
    }

    /**
     * Copies the selected row's value in one chosen column to every row. For example, if the
     * selected row has Cycle 14 and the user picks "Cycle", every row gets 14, and
     * setOverrideSetting then flags only the rows whose stored default is not 14.
     */
    protected void setAll() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        String message = "Select column";
        EDynArray ret_val = EclipseOptionPane.
            showInputDialog("setAll", this, message,
            new DataValidation(",Cycle,Addl Lead,Ship Via"), 10);
        String key;
        int col;
        if (ret_val.toString(1, 1, 1).equals("Cycle")) {
            col = COL_CYCLE;
            key = CYCLE;
        } else if (ret_val.toString(1, 1, 1).equals("Addl Lead")) {
            col = COL_LEAD;
            key = LEAD;
        } else if (ret_val.toString(1, 1, 1).equals("Ship Via")) {
            col = COL_SVIA;
            key = SVIA;
        } else {
            return;
        }
        String val = table.getIDValueAtAbsolute(row, col);
        int ct = table.getRowCount();
        for (int i = 0; i < ct; i++) {
            table.setValueAtAbsolute(val, i, col, false);
            setOverrideSetting(i, col, key);
        }
        changed = true;
    }

    protected void auditProduct() {
        EDynArray prd = EclipseOptionPane.
            showInputDialog("auditProduct", this, "Product to Audit",
                new ProductValidation(), 25);
        String pn = prd.toString(1, 1, 1);
        if (!pn.equals("")) {
            EDynArray params = new EDynArray(fromBranch + "\u00fe" + toBranch +
                    "\u00fe" + transferType + "\u00fe" + pn + "\u00fe" + buylines);
            PhantomExecute.startReport(this, 1,
                    "Transfer Audit", "TOE.XFER.AUDIT.PN", params,
                    new ReportOptions(this, "Transfer Audit"), "");
        }
    }

    protected void loadData() {
        loadData(false);
    }

    /**
     * Sends the current selection, the existing table rows and their defaults to
     * TOE.AUTO.XFER.GET.DATA. Arguments 6 and 8 are read back as outputs, and argument 7 tells the
     * server whether branches are being added. On a non-empty error in argument 6, the error is
     * shown and no state is changed.
     */
    protected void loadData(boolean addBrchs) {
        try {
            EclipseSubroutine sbr = new EclipseSubroutine("TOE.AUTO.XFER.GET.DATA", 10);
            sbr.setArg(0, fromBranch);
            sbr.setArg(1, toBranch);
            sbr.setArg(2, transferType);
            sbr.setArg(3, proc_grp_ids);
            sbr.setArg(4, whse_brs);
            sbr.setArg(5, table.getData());
            sbr.setArg(7, addBrchs);
            sbr.setArg(9, getAddlData());
            sbr.call();
            String err = sbr.getArg(6);
            if (!err.equals("")) {
                EclipseOptionPane.showErrorMessage("loadData",this,err);
            } else {
                // Replaces the local lists with the server's versions so whse_brs and proc_grp_ids
                // stay aligned with the rows in tbl_data.
                whse_brs = new EDynArray(sbr.getArg(4));
                proc_grp_ids = new EDynArray(sbr.getArg(3));
                EDynArray tbl_data = new EDynArray(sbr.getArg(5));
                EDynArray addlData = new EDynArray(sbr.getArg(9));
                
                // keys and addl are paired by index. WHSE_BRS receives the whole branch list, and
                // CYCLE, LEAD and SVIA receive attributes 1 to 3 of the defaults, laid out the way
                // getAddlData builds them.
                Object[] keys = {WHSE_BRS,CYCLE,LEAD,SVIA};
                Object[] addl = {whse_brs,addlData.raiseString(1,1),
                    addlData.raiseString(2,1),addlData.raiseString(3,1)};
                    
                table.setData(tbl_data, true, keys, addl);                
                if (!tbl_data.equals("")) {
                    int selRow = 0;
                    if (addBrchs) {
                        // When branches were added, the server names the row to select. A value
                        // that is not numeric throws NumberFormatException, which the catch below
                        // reports like a failed call.
                        selRow = Integer.parseInt(sbr.getArg(8));
                    }
                    table.selectCellAt(selRow, COL_CYCLE);
                }
            }
        } catch (Exception e) {
            String msg = "Error encountered while calling TOE.AUTO.XFER.GET.DATA.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg,
                CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Gathers each row's stored defaults with Cycle in attribute 1, Addl Lead in attribute 2 and
     * Ship Via in attribute 3, using value row+1. For example, two rows with cycle defaults 7 and
     * 14 put 7 and 14 into attribute 1 as values 1 and 2.
     */
    protected EDynArray getAddlData() {
        EDynArray data = new EDynArray();
        int cnt = table.getRowCount();
        for (int row=0; row<cnt; row++) {
            data.set(1,row+1,table.getAdditionalData(CYCLE,row));
            data.set(2,row+1,table.getAdditionalData(LEAD,row));
            data.set(3,row+1,table.getAdditionalData(SVIA,row));
        }
        return data;
    }
    
    protected String getReportTitle() {
        return "Suggested Auto Transfers";
    }

    public EDynArray getParameterList() {
        changed = false;
        int ct = table.getRowCount();
        EDynArray tcs = new EDynArray();
        EDynArray leads = new EDynArray();
        EDynArray svias = new EDynArray();

        for (int i = 0; i < ct; i++) {
            tcs.set(1,i+1,table.getIDValueAtAbsolute(i, COL_CYCLE));
            leads.set(1,i+1,table.getIDValueAtAbsolute(i, COL_LEAD));
            svias.set(1,i+1,table.getIDValueAtAbsolute(i, COL_SVIA));
        }
        EDynArray filters = new EDynArray();
        // Zones go in filter position 1 and pick groups in position 2, and the pair is stored
        // together at parameter position 7.
        filters.set(1,zones);
        filters.set(2,pickGroups);
        EDynArray params = new EDynArray(whse_brs.lower(1).toString() +
            "\u00fe" + tcs.toString() + "\u00fe" + leads.toString() + "\u00fe" +
            svias.toString() + "\u00fe" + buylines);
        
        if (create_transfers) {
            params.set(6,"1");
        }
        
        params.set(7,filters.lower(1));
        
        return params;
    }
    
    protected String getPhantomRoutine() {
        String routines = "TOE.PHR.AUTO.XFER";
        routines += "\u00fd" + "TOE.DVR.AUTO.XFER";
        routines += "\u00fd" + getScreenID();
        return routines;
    }

    /**
     * Fills in the report title as the first schedule entry when it is empty. Because this changes
     * the schedule field, later calls see the title as already set.
     */
    protected String getSchedule() {
        if (schedule.get(1,1).equals("")) {
            schedule.set(1,1,getReportTitle());
        }
        return schedule.toString();
    }

    protected String getSystemQueueID() {
        return systemQueueID;
    }

    protected boolean hasProcessControl() {
        return true;
    }
    
    /**
     * In saved-queue mode the stored settings are loaded. Otherwise the branch dialog opens and
     * the default thread count (4) and work load (10000) are applied. The maximum load of 1000000
     * is set in both modes.
     */
    public void reportFrameOpened(EclipseFrameEvent ev)
    {
        if (!systemQueueID.isEmpty()) {
            loadReport();
        } else {
            addBranchDialog();
            report_options.setThreadCount(THREAD_COUNT);
            report_options.setWorkLoad(WORK_LOAD);
        }
        report_options.setMaxLoad(MAX_LOAD);
    }

    /**
     * Reads the saved arguments for systemQueueID through PH.READ.ARGS, passing the ID in argument
     * 1 and reading an error from argument 0. Argument 2 holds the report defaults, arguments 4 to
     * 7 hold the saved branches with their cycle, lead and ship-via values, and argument 8 holds
     * the buy lines.
     */
    protected void loadReport() {
        try {
            EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS",19);
            sbr.setArg(1,systemQueueID);
            sbr.call();
            String err = sbr.getArg(0);
            if (!err.isEmpty()) {
                EclipseOptionPane.showErrorMessage("loadReportError",this,
                    "Can not load report settings.");
                return;
            }
            
            EDynArray rptDflt = new EDynArray(sbr.getArg(2));
            report_options.setDRPT(rptDflt);
            // Values 2 and 3 of attribute 61 hold the saved thread count and work load. A value of
            // zero or less falls back to the class defaults.
            int threadCount = rptDflt.get(61, 2).toInt();
            if (threadCount > 0) {
                report_options.setThreadCount(threadCount);
            } else {
                report_options.setThreadCount(THREAD_COUNT);
            }
            int workLoad = rptDflt.get(61, 3).toInt();
            if (workLoad > 0) {
                report_options.setWorkLoad(workLoad);
            } else {
                report_options.setWorkLoad(WORK_LOAD);
            }
            
            EDynArray wbrs = new EDynArray(sbr.getArg(4)).raise(1);
            EDynArray cycles = new EDynArray(sbr.getArg(5)).raise(1);
            EDynArray leads = new EDynArray(sbr.getArg(6)).raise(1);
            EDynArray svias = new EDynArray(sbr.getArg(7)).raise(1);
            buylines = new EDynArray(sbr.getArg(8));
            reloadData(wbrs, cycles, leads, svias);

        }catch(Exception e)
        {
            // Exceptions here are only logged, with no dialog, unlike the other server calls in
            // this class.
            LOGGER.error(this,e);
        }
    }


    /**
     * Asks TOE.AUTO.XFER.ADD.BRS to rebuild the rows for the saved branches, using valid_types,
     * and then lays the saved per-branch values over the server's rows. A non-empty error in
     * argument 4 is shown and the table is left unchanged.
     */
    public void reloadData(EDynArray wbrs, EDynArray cycles,
            EDynArray leads, EDynArray svias) {
        
        try {
            EclipseSubroutine sbr = 
                new EclipseSubroutine("TOE.AUTO.XFER.ADD.BRS", 6);
            sbr.setArg(0,valid_types);
            sbr.setArg(1, wbrs);
            sbr.call();
            String err = sbr.getArg(4);
            if (!err.equals("")) {
                EclipseOptionPane.showErrorMessage("addBranches", this, err);
            } else {
                whse_brs = new EDynArray(sbr.getArg(1));
                whse_brs.lower(1);
                proc_grp_ids = new EDynArray(sbr.getArg(2));
                EDynArray tbl_data = new EDynArray(sbr.getArg(3));
                // additional data: attribute 1 = CYCLE, 2 = LEAD, 3 = SVIA
                EDynArray addlData = new EDynArray(sbr.getArg(5));

                int cnt = whse_brs.dcount();
                for (int x = 1; x <= cnt; x++) {
                    // The value read is at the branch's position in the saved list wbrs, and it
                    // is written to the returned row x, so the two lists may differ in order.
                    int wpos = Tools.locate(whse_brs.toString(x), wbrs, 0);
                    // A position of 0 means the returned branch is not in the saved list, so its
                    // row keeps the server's values. For example, with saved [A,B] and returned
                    // [B,A,C], row 1 (B) takes saved position 2, row 2 (A) takes position 1, and
                    // row 3 (C) is left unchanged.
                    if (wpos > 0) {
                        if (!cycles.toString(wpos).isEmpty()) {
                            // Fields 4, 5 and 6 of a row are the 1-based counterparts of
                            // COL_CYCLE, COL_LEAD and COL_SVIA. An empty saved value leaves the
                            // server's value in place.
                            tbl_data.set(x, 4, cycles.toString(wpos));
                        }
                        if (!leads.toString(wpos).isEmpty()) {
                            tbl_data.set(x, 5, leads.toString(wpos));
                        }
                        if (!svias.toString(wpos).isEmpty()) {
                            tbl_data.set(x, 6, svias.toString(wpos));
                        }
                    }
                }

                Object[] keys = {WHSE_BRS,CYCLE,LEAD,SVIA};
                Object[] addl = {whse_brs,addlData.raiseString(1,1),
                    addlData.raiseString(2,1),addlData.raiseString(3,1)};
                    
                table.setData(tbl_data, true, keys, addl);
                if (!tbl_data.equals("")) {
                    // Saved values can differ from the defaults, so every cell's override mark is
                    // recomputed after the table is filled.
                    int rowCnt = table.getRowCount();
                    for (int row=0; row<rowCnt; row++) {
                        setOverrideSetting(row,COL_CYCLE,CYCLE);
                        setOverrideSetting(row,COL_LEAD,LEAD);
                        setOverrideSetting(row,COL_SVIA,SVIA);
                    }
                    table.selectCellAt(0, COL_CYCLE);
                }
            }
        } catch (Exception e) {
            String msg = "Error encountered while calling TOE.AUTO.XFER.ADD.BRS.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg,
                CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Builds the Settings menu. Audit is enabled only in interactive mode, when systemQueueID is
     * empty. Each label is also the command string that actionPerformed matches.
     */
    public JMenu[] createAdditionalMenus()
    {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("Settings",'S');
        menus[0].addItem("Audit", KeyEvent.VK_A, 0, this).setEnabled(systemQueueID.isEmpty());
        menus[0].addItem("BuyLine", KeyEvent.VK_L, 0, this);
        menus[0].addItem("Zone", KeyEvent.VK_Z, 0, this);
        menus[0].addItem("PickGroup", KeyEvent.VK_P, 0, this);
        menus[0].addItem("Set All", KeyEvent.VK_S, 0, this);
        menus[0].addSeparator();
        menus[0].addItem("Edit Defaults", KeyEvent.VK_E, 0, this);
        menus[0].addItem("Save Settings as Defaults", KeyEvent.VK_V, 0, this);
        return menus;
    }

    /**
     * Adds the Create Transfer (Ctrl+T) and Clear Table (Ctrl+L) items to the File menu, each
     * routed to actionPerformed through its label.
     */
    protected EMenuItem[] addAdditionalFileMenuItems() {
        EMenuItem[] item = new EMenuItem[2];
        item[0] = new EMenuItem("Create Transfer");
        item[0].setMnemonic('T');
        item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
            InputEvent.CTRL_MASK));
        item[0].addActionListener(this);
        item[0].setParentPane(this);

        item[1] = new EMenuItem("Clear Table");
        item[1].setMnemonic('L');
        item[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
            InputEvent.CTRL_MASK));
        item[1].addActionListener(this);
        item[1].setParentPane(this);
        return item;
    }

    /**
     * Creates the empty buylines, zones and pickGroups arrays that the selection dialogs and
     * getParameterList use. The order of cols fixes COL_CYCLE, COL_LEAD and COL_SVIA at 3, 4 and
     * 5, and reloadData's fields 4 to 6 rely on the same order.
     */
    protected void buildComponents(){
        
        EButton addButton = new EButton("add", "Add Branches", 'A', this);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(addButton, BorderLayout.EAST);
        
        buylines = new EDynArray();
        zones = new EDynArray();
        pickGroups = new EDynArray();
        EclipseTableColumn[] cols = new EclipseTableColumn[6];
        cols[0] = TableColumnFactory.createBranchColumn("From",false, 4);
        cols[1] = TableColumnFactory.createBranchColumn("To", false, 4);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Transfer Type", false, 11);
        cols[3] = TableColumnFactory.createNumberColumn("Cycle", 0,0, true, 7);
        cols[4] = TableColumnFactory.createNumberColumn("Addl Lead", 0,0, true, 7);
        cols[5] = TableColumnFactory.createInputTableColumn("Ship Via",new Validation("SHIP.VIAS","MCU"),
            15,true, false, 15);

        // Row deletion asks for confirmation, then removes position row+1 from whse_brs so the
        // branch list stays aligned with the table rows, and marks the pane changed.
        table = new EclipseTable(cols, false) {
            public void deleteRow(int row) {
                int op = EclipseOptionPane.
                    showConfirmDialog("createTable",SuggestedTransferQueue.this,
                    "Are you sure you want to delete this row?",
                    SuggestedTransferQueue.this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
                if (op == EclipseOptionPane.YES_OPTION) {
                    super.deleteRow(row);
                    SuggestedTransferQueue.this.whse_brs.delete(row+1);
                    SuggestedTransferQueue.this.changed = true;
                }
            }
        };
        table.setDeleteOk(true);
        table.addTableInputChangeListener(this);
        table.setHelpID("suggestedTable");

        // The table's right-click menu repeats three Settings commands. Their labels must match
        // the strings in actionPerformed.
        EMenuItem[] items = new EMenuItem[3];
        items[0] = new EMenuItem("Edit Defaults");
        items[0].addActionListener(this);
        items[0].setParentPane(this);
        items[1] = new EMenuItem("Set All");
        items[1].addActionListener(this);
        items[1].setParentPane(this);
        items[2] = new EMenuItem("Save Settings as Defaults");
        items[2].addActionListener(this);
        items[2].setParentPane(this);
        table.setPopupMenuItems(items);

        // The empty label takes up the spare width, and the table's line-info component sits at
        // the right.
        EclipseStatusBar sbar = new EclipseStatusBar();
        sbar.add(new JLabel(""), 20, 1.0);
        sbar.add(table.getLineInfoComponent(), 5, 0.25);
        
        //  Now that we have created the components add them to the pane
        this.setLayout(new BorderLayout());
        this.add(buttonPanel, BorderLayout.NORTH);
        this.add(table.getScrollContainer(),BorderLayout.CENTER);
        this.add(sbar, BorderLayout.SOUTH);

    }
    
    /**
     * The branch dialog is created once and cleared before each reuse. On "OK" the new selection
     * is stored and loadData(true) adds its rows. If the dialog is cancelled while the table has
     * no data, closeWindow(false) closes the pane.
     */
    protected void addBranchDialog() {
        setIDOnly(true);
        if (addBranches == null) {
            addBranches = new AddTransferBranches();
        } else {
            addBranches.clearAllFields();
        }
        String sd = EclipseWindowController.
            showDialog(this, addBranches, true);
        if (sd.equals("OK")) {
            fromBranch = addBranches.getFromBranch();
            toBranch = addBranches.getToBranch();
            transferType = addBranches.getTransferType();
            // changed is only ever turned on here. Once it is true, a dialog that reports no
            // change cannot clear it.
            if (!changed)
                changed = addBranches.getChanged();
            loadData(true);
        } else {
            if (table.getData().equals("")) {
                closeWindow(false);
            }
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        changed = true;
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();
        String newVal = evt.getNewID();
        if (col == COL_CYCLE) {
            if (newVal.isEmpty() || newVal.equals("0")) {
                String cycle = table.getAdditionalData(CYCLE,row).toString();
                table.setValueAtAbsolute(cycle, row, col, false);
                table.setOverridenValueAt(false, row, col, false);
            } else {
                setOverrideSetting(row,col,CYCLE);
            }
        } else if (col == COL_LEAD) {
            if (newVal.isEmpty() || newVal.equals("0")) {
                String lead = table.getAdditionalData(LEAD,row).toString();
                table.setValueAtAbsolute(lead, row, col, false);
                table.setOverridenValueAt(false, row, col, false);
            } else {
                setOverrideSetting(row,col,LEAD);
            }
        } else if (col == COL_SVIA) {
            if (newVal.isEmpty()) {
                String svia = table.getAdditionalData(SVIA,row).toString();
                table.setValueAtAbsolute(svia, row, col, false);
                table.setOverridenValueAt(false, row, col, false);
            } else {
                setOverrideSetting(row,col,SVIA);
            }
        }
        changed = true;
    }

    /**
     * Marks a cell as overridden only when the row has a non-empty default under key and the
     * cell's ID differs from it. With no default, or an empty one, the cell is never marked.
     */
    private void setOverrideSetting(int row, int col, String key) {
        boolean overridden = false;
        if (table.getAdditionalData(key,row) != null) {
            String val = table.getAdditionalData(key,row).toString();
            if (!val.isEmpty() && !table.getIDValueAtAbsolute(row, col).equals(val)) {
                overridden = true;
            }
        }
        table.setOverridenValueAt(overridden, row, col, false);
    }
    
    /**
     * Prompts only for a saved queue entry with unsaved changes; interactive reports always close.
     * Any answer other than YES keeps the window open.
     */
    public boolean windowCloseAllowed() {
        if (changed && !systemQueueID.isEmpty()) {
            int ret = EclipseOptionPane.
                showConfirmDialog("ExitHoldOK", this,
                "You are about to exit without saving your changes.\n" +
                "Update to your report parameters will be lost.\n" +
                "Do you want to continue?", "Detailed Invoice Preview",
                EclipseOptionPane.YES_NO_OPTION);
            if (ret != EclipseOptionPane.YES_OPTION) {
                return false;
            }
        }
        return true;
    }

    protected EclipseTable table;
    /**
     * Empty means an interactive report. A non-empty value names the saved queue entry that
     * loadReport reads.
     */
    protected String systemQueueID = "";
    protected EDynArray schedule = new EDynArray();
    /**
     * Holds one branch entry per table row, at position row+1. It is rebuilt by every server load
     * and trimmed by row deletion.
     */
    protected EDynArray whse_brs;
    /**
     * Filled by the server calls and passed back to TOE.AUTO.XFER.GET.DATA in argument 3.
     */
    protected EDynArray proc_grp_ids;
    /**
     * Marks unsaved edits for windowCloseAllowed. It is cleared only by getParameterList.
     */
    protected boolean changed = false;
    protected EDynArray buylines;
    protected EDynArray pickGroups;
    protected EDynArray zones;
    protected String fromBranch;
    protected String toBranch;
    protected String transferType;
    /**
     * Read by getParameterList and true only while createTransfers runs.
     */
    protected boolean create_transfers;

    /**
     * Created on first use by addBranchDialog and then reused, so it keeps the last selection
     * until it is cleared.
     */
    protected AddTransferBranches addBranches;
    /**
     * Keys into the table's per-row additional data: the branch list and the three stored
     * defaults.
     */
    protected static final String WHSE_BRS = "WHSE_BRS";
    protected static final String CYCLE = "CYCLE";
    protected static final String LEAD = "LEAD";
    protected static final String SVIA = "SVIA";
    /**
     * 0-based table column indices that match the cols array built in buildComponents.
     */
    protected static final int COL_CYCLE = 3;
    protected static final int COL_LEAD  = 4;
    protected static final int COL_SVIA  = 5;
    /**
     * Defaults applied when no saved queue settings exist, or when the saved settings hold values
     * of zero or less.
     */
    protected static final int THREAD_COUNT =4;
    protected static final int WORK_LOAD =10000;
    protected static final int MAX_LOAD =1000000;
    private static final EDynArray valid_types = new EDynArray(
            "Normal" + "\u00fd" + "Return" + "\u00fd" + "Return (Emergency)" + "\u00fd" +
            "Return (Stock)" + "\u00fd" + "Return (NonStock)" + "\u00fd" + "Return (Short)");

    private static final EDynArray valid_ids = new EDynArray(
            "1" + "\u00fd" + "2" + "\u00fd" + "3" + "\u00fd" + "4" + "\u00fd" + "5" + "\u00fd" +
    "6");
    
    /**
     * Used for the logger name and for the source shown in error dialogs.
     */
    private static final String CLASS_NAME = SuggestedTransferQueue.class.getName();
    private static final Logger LOGGER = 
        Logger.getLogger(CLASS_NAME);
}
