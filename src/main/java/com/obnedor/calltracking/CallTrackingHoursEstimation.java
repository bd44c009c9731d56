/*
 * Shows and edits a project's per-stage hour estimates, due dates and accounts for a tracker, with
 * a seven-column layout for call trackers (stage, account, estimate, due, completed, percent,
 * actual) and six columns for service trackers (no account). initContent builds the table and
 * header inputs and then runs initData, which loads the tracking log and estimation file and
 * decides whether editing is allowed. frameOpened runs getData, which seeds missing stages, may
 * prompt for design, coding and install details, and then fills the screen. Header and cell edits
 * write straight into numbered fields of est_file and set changed. save writes the record, and
 * windowCloseAllowed offers to save pending changes.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.TrackerEntry.TrackerType;
import com.obnedor.files.ProjectEstimationFile;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Listens to its own header inputs and table edits and acts as the table's editability check, so
 * all user edits pass through this class. Stage positions in est_file are 1-based while table rows
 * are 0-based, so a row r maps to position r + 1 throughout.
 */
public class CallTrackingHoursEstimation extends ContentPane implements InputChangeListener,
TableInputChangeListener, EditabilityVerifier 
{

    /**
     * Only the ID is kept; initData later creates the tracking log and estimation file from it,
     * and the tracker type stays at its CALL_TRACKER default.
     */
    public CallTrackingHoursEstimation(String tk_id) { tracker_id = tk_id; }
    /**
     * view_only forces read-only display even for permitted users, and watch_user seeds the watch
     * list and the stage list in getData.
     */
    public CallTrackingHoursEstimation(TrackingLog log, 
                                       boolean view_only,
                                       String watch_user)
    {
        tracker_id = log.getID();
        tracking_log = log;
        this.view_only = view_only;
        this.watch_user = watch_user;
    }

    public CallTrackingHoursEstimation(TrackingLog log,
			       boolean view_only,
			       String watch_user, TrackerType trackerType) {
    	// Delegates to the three-argument constructor, then replaces the CALL_TRACKER default with
    	// the given type.
    	this(log, view_only, watch_user);
    	this.trackerType = trackerType;
    }
    
    /**
     * Initialize the table and its columns.
     */
    protected void createTable() 
    {
        // Created empty here and filled later by getProjectAccounts, editLineAccount or getData,
        // which replace its list of accounts.
        proj_accts_val = new DataValidation();
        // Seven columns when the Account column is present, six otherwise.
        EclipseTableColumn[] cols = 
          new EclipseTableColumn[trackerType == TrackerType.CALL_TRACKER ? 7 : 6];

        if(trackerType == TrackerType.CALL_TRACKER) {
        	cols[0] = TableColumnFactory.createInputTableColumn("Stage", 
        														new ControlValidation("VALID.PROJ.STAGES"), -1, true, false, true, 15);
        }
        else {
        	cols[0] = TableColumnFactory.createInputTableColumn("Stage", 
        														new Validation("SERVICE.TYPES", "MCU"), -1, true, false, true, 15);
        }
        
        // colCt holds the index of the last filled column, so skipping Account shifts every later
        // column down by one. Call tracker: Stage 0, Account 1, Estimated 2, Due 3, Completed 4, %
        // 5, Actual 6; service tracker: Stage 0, Estimated 1, Due 2, Completed 3, % 4, Actual 5.
        int colCt = 0;
        // The Stage column's total cell shows the text "Total" in place of a computed value.
        cols[0].setOverridenTotalValue("Total");

        if(trackerType == TrackerType.CALL_TRACKER) {
        	colCt++;
        	cols[colCt] = TableColumnFactory.createInputTableColumn("Account", proj_accts_val, -1, true, false, true, 20);
        }
        
        colCt++;
        // Estimated Hours and Actual Hours are the two totalled columns, so the total row sums
        // hours only.
        cols[colCt] = TableColumnFactory.createNumberColumn("Estimated Hours", 2 , 2, true, true, false, false, 20);
        cols[colCt].setIsTotaled(true);

        colCt++;
        cols[colCt] = TableColumnFactory.createDateColumn("Due Date", true, 12);

        colCt++;
        cols[colCt] = TableColumnFactory.createDateColumn("Completed Date", true, 12);
        
        colCt++;
        cols[colCt] = TableColumnFactory.createReadOnlyColumn("% Completed", false, 12);
        
        colCt++;
        cols[colCt] = TableColumnFactory.createNumberColumn("Actual Hours", 2, 2, false, true, false, false, 20);
        cols[colCt].setIsTotaled(true);

        // Row insertion and deletion are overridden so the estimation file's stage list changes at
        // the same position before the table does, keeping row r aligned with stage position r +
        // 1.
        table = new EclipseTable(cols, true, false, true) 
        {
            public void deleteRow(int row) 
            {
                // The stage is removed from the file first, using the 1-based position.
                est_file.deleteStage(row + 1);
                super.deleteRow(row);

                changed = true;
            }

            public void insertRow(int row) 
            {
                // Adds a blank stage at the matching 1-based position so the new empty row has a
                // backing entry.
                est_file.insertStage("", row + 1);
                super.insertRow(row);

                changed = true;
            }
        };
        // This pane receives every cell edit and is asked whether each cell may be edited.
        table.addTableInputChangeListener(this);
        table.setEditabilityVerifier(this);
        addViewOnlyComponent(table);
    }

    /**
     * Routes a header input change to the est_file field it backs: watch users 9, assigned user
     * 10, status 11, project code 13, level 14. The delivery date is handled separately because it
     * drives due-date calculation.
     */
    public void inputValueChanged(InputChangeEvent e) 
    {
        if (e.getSource().equals(delivery_field))
        { 
            changeDeliveryDate(e);
        }
        else if (e.getSource().equals(watch_user_field)) changeWatchUsers(e);
        else if (e.getSource().equals(assigned_user_field))
        { 
            changeAssignedUser(e.getNewID());
            // Cached for getAssignedGroup, which the caller reads after the window closes.
            assigned_pg = e.getNewID();
        }
        else if (e.getSource().equals(assigned_status_field)) 
        {
            // Assigned status also cached for getAssignStatus.
            est_file.setValue(11, e.getNewID());
            assigned_stat = e.getNewID();
        }
        else if (e.getSource().equals(project_code_field)) 
            est_file.setValue(13, e.getNewID());
        else if (e.getSource().equals(project_level_field)) 
            est_file.setValue(14, e.getNewID());              
        // Set for any header event, even one from a field not matched above.
        changed = true;
    }

    /**
     * Stores the assigned user, then rebuilds the status choices: user-specific statuses that are
     * not already in the general list come first, followed by the general list. For example, a
     * user list A,B with a general list B,C gives A then B,C.
     */
    protected void changeAssignedUser(String new_user) 
    {
        est_file.setValue(10, new_user);

        // A per-user control record keyed by the user ID; a missing record becomes an empty array
        // so the test below is false.
        EDynArray tst = Tools.readControlRecord("VALID.UQ.STATUSES:" + new_user );
        if (tst==null) tst = new EDynArray();
        // Only the first attribute of the user record holds the status values.
        tst= tst.get(1);
        EDynArray val = Tools.readControlRecord("VALID.UQ.STATUSES");
        if (val==null) val = new EDynArray();
        

        // Without user-specific statuses, the general list alone is used.
        if (tst.toBoolean()) 
        {
            EDynArray tst_valid = new EDynArray();
            int valid_ct = tst.dcount(1);
            for (int i = 1; i <= valid_ct; i++) 
            {
                // A locate result below 1 means the status is not in the general list, so it is
                // kept.
                int pos = Tools.locate(tst.toString(1,i), val, 1, 0);
                if (pos < 1) tst_valid.insert(1, -1, tst.toString(1,i));
            }
            assigned_status_field.setValidation(
                    new DataValidation(new EDynArray(tst_valid.toString() + "\u00fd" +val.toString()) ));
        }
        else assigned_status_field.setValidation(new DataValidation(val));
    }

    protected void changeWatchUsers(InputChangeEvent e) 
    {
        est_file.setValue(9, e.getNewID());
    }

    /**
     * Only reacts when the tracking log has no stored delivery date. In that case the new date is
     * remembered, due dates are recalculated, and the screen is refreshed.
     */
    protected void changeDeliveryDate(InputChangeEvent e) 
    {

        String old_delv = tracking_log.getField(37).toString(1, 1);
        if (old_delv.toString().equals("")) 
        {
            delivery_date = e.getNewID();

            calculateDeliveryDate(e.getNewID());
            displayData();

        }
    }

    /**
     * Sets each stage's due date (field 5) from the delivery date. Dates are integer day numbers,
     * so subtraction gives days. The gap to today picks a band (more than 41 days, 28 to 41, 8 to
     * 27, 7 or less), and each band has its own offsets per stage. Stages not named in a band get
     * a blank due date. Nothing changes when the date is missing or already past.
     */
    protected void calculateDeliveryDate(String new_delv_date) 
    {

        int delv_date = Tools.uniInt(new_delv_date);
        // Zero or negative means no usable date; uniInt of an empty string is assumed to land
        // here.
        if (delv_date <= 0) return ;
        int today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
        int diff_days = delv_date - today;
        // A delivery date before today leaves all due dates untouched.
        if (diff_days < 0) return ;
        int ct = est_file.getField(6).dcount(1);

        for (int line = 1; line <= ct; line++) 
        {
            String stage = est_file.getField(6, line).toString();
            String prev_stage = "";
            // The previous line's stage and due date are used by Testing; prev_date comes from
            // field 5, which this loop has already rewritten for line - 1.
            if (line != 1) prev_stage = est_file.getField(6,line - 1).toString();
            int prev_date = 0;
            if (line != 1) prev_date = est_file.getField(5, line - 1).toInt();

            int set_date = 0;
            // Example with today 1000 and delivery 1050 (gap 50): Design 1014 with include_design
            // or 1000 without, Coding 1022, Install 1047, a Testing right after that Install 1049,
            // Document and Accept 1050.
            if (diff_days > 41) 
            {
                if (stage.equals("Design")) 
                {
                    if (include_design) set_date = 14 + today;
                    else set_date = today;
                }
                else if (stage.equals("Coding")) set_date = delv_date - 28;
                else if (stage.equals("Testing")) 
                {
                    set_date = delv_date - 7;
                    // A Testing line right after an Install is due two days after that Install,
                    // capped at the delivery date.
                    if (prev_stage.equals("Install")) 
                    {
                        if (prev_date + 2 <= delv_date) set_date = prev_date + 2;
                        else set_date = delv_date;
                    }
                }
                else if (stage.equals("Document")) 
                {
                    set_date = delv_date;
                }
                else if (stage.equals("Install")) 
                {
                    set_date = delv_date - 3;
                }
                else if (stage.equals("Accept")) 
                {
                    set_date = delv_date;
                }
            } 
            else if (diff_days > 27) 
            {
                if (stage.equals("Coding")) 
                {
                    set_date = delv_date - 14;
                }
                else if (stage.equals("Testing")) 
                {
                    set_date = delv_date - 4;
                    if (prev_stage.equals("Install")) 
                    {
                        if (prev_date + 2 <= delv_date) 
                        {
                            set_date = prev_date + 2;
                        }
                        else 
                        {
                            set_date = delv_date;
                        }
                    }
                }
                else if (stage.equals("Document")) 
                {
                    set_date = delv_date;
                }
                else if (stage.equals("Install")) 
                {
                    set_date = delv_date - 2;
                }
                else if (stage.equals("Accept")) 
                {
                    set_date = delv_date;
                }
            }
            else if (diff_days > 7) 
            {

                if (stage.equals("Coding")) 
                {
                    // Integer division rounds down, so an odd gap of 9 gives 4 days.
                    int code_time = diff_days / 2;
                    set_date = delv_date - code_time;
                }
                else if (stage.equals("Testing")) 
                {
                    set_date = delv_date - 2;

                    if (prev_stage.equals("Install")) 
                    {
                        if (prev_date + 1 <= delv_date) 
                        {
                            set_date = prev_date + 1;
                        }
                        else 
                        {
                            set_date = delv_date;
                        }
                    }
                }
                else if (stage.equals("Document")) 
                {
                    set_date = delv_date;
                }
                else if (stage.equals("Install")) 
                {
                    set_date = delv_date - 1;
                }
                else if (stage.equals("Accept")) 
                {
                    set_date = delv_date;
                }
            }
            else 
            {
                // Gap of 7 days or less: offsets are clamped to today, so with today 1000 and
                // delivery 1005 Coding is due 1000, not 1000 minus 5 days past.
                if (stage.equals("Coding")) 
                {
                    set_date = delv_date - 5;
                    if (set_date < today) set_date = today;
                }
                else if (stage.equals("Testing")) 
                {
                    set_date = delv_date - 3;
                    if (set_date < today) set_date = today;
                    if (prev_stage.equals("Install")) 
                    {
                        if (prev_date + 1 <= delv_date) 
                        {

                            set_date = prev_date + 1;
                        }
                        else 
                        {
                            set_date = delv_date;
                        }
                    }
                }
                else if (stage.equals("Document")) 
                {
                    set_date = delv_date;
                }
                else if (stage.equals("Install")) 
                {
                    set_date = delv_date - 1;
                    if (set_date < today) set_date = today;
                }
                else if (stage.equals("Accept")) 
                {
                    set_date = delv_date;
                }
            }
            // A zero result (unlisted stage) clears the due date instead of writing 0.
            if (set_date > 0) est_file.setValue(5, line, "" + set_date);
            else est_file.setValue(5, line, "");
            // A peer review takes Coding's due date as stored at this point. That value is from
            // this pass only when Coding sits above it; with no Coding stage it falls back to the
            // delivery date.
            if (stage.equals("PeerRevw")) 
            {
                int pos = Tools.locate("Coding", est_file.getField(6), 1, 0);
                if (pos > 0) est_file.setValue(5, line, est_file.getField(5, pos));
                else est_file.setValue(5, line, "" + delv_date);
            }
        }
    }

    /**
     * Handles the menu commands built in getExternalMenus; the strings must match those item
     * labels exactly.
     */
    public void actionPerformed(ActionEvent e) 
    {
        String cmd = e.getActionCommand();
        if (cmd.equals("Project Accounts")) 
        {
            getProjectAccounts();
        }
        else if (cmd.equals("Exit")) 
        {
            closeWindow();
        }
        else if (cmd.equals("Save")) 
        {
            save();
        }
        else if (cmd.equals("Recalculate Due Dates")) 
        {
            // Recalculation needs a delivery date, so focus goes back to the field instead.
            if (delivery_field.getID().equals("")) 
            {
                EclipseOptionPane.showErrorMessage("actionPerformed", 
                                                   this, "Please enter a delivery date");
                delivery_field.requestFocus();
                return ;
            }
            // Uses the field's current value directly; delivery_date and the changed flag are not
            // updated by this path.
            calculateDeliveryDate(delivery_field.getID());
            displayData();
        }
    }


    /**
     * Maps an edited cell to its est_file field: estimated hours 1, due date 5, completed date 2,
     * account 7, stage 6. The service layout has no Account column, so each index is one lower.
     * Other columns write nothing but still mark the pane changed.
     */
    public void inputValueChanged(TableInputChangeEvent e) 
    {
        int row = e.getRow();
        if(trackerType == TrackerType.CALL_TRACKER) {
        	if (e.getColumn() == 1) editLineAccount(e);   
        	else if (e.getColumn() == 2) 
        	{
        		est_file.setValue(1, e.getRow() + 1, e.getNewID());
        		// A new estimate can derive the estimates of dependent stages.
        		recalculateEst(e.getRow());
        	}
        	else if (e.getColumn() == 3) est_file.setValue(5, row + 1, e.getNewID());
        	else if (e.getColumn() == 4) est_file.setValue(2, row + 1, e.getNewID());
        	else if (e.getColumn() == 0) editLineStage(e);  
        }
        else {
        	if (e.getColumn() == 1) 
        	{
        		est_file.setValue(1, e.getRow() + 1, e.getNewID());
        		recalculateEst(e.getRow());
        	}
        	else if (e.getColumn() == 2) est_file.setValue(5, row + 1, e.getNewID());
        	else if (e.getColumn() == 3) est_file.setValue(2, row + 1, e.getNewID());
        	else if (e.getColumn() == 0) editLineStage(e);
        }
        changed = true;
    }

    /**
     * Clearing a stage name means deleting the row, after confirmation. Setting a previously blank
     * row to Install also inserts a Testing stage after it, unless the next row is already
     * Testing.
     */
    protected void editLineStage(TableInputChangeEvent e) 
    {
        int row = e.getRow();
        int col = e.getColumn();
        if (e.getNewID().equals("")) 
        {
            int op = EclipseOptionPane.showConfirmDialog("editLineStage", 
                                                         this, "You are about to delete this stage. Do you want to continue?", 
                                                         getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION) 
            {
                // Declining puts the old stage name back in the cell without touching the file.
                table.setValueAtAbsolute(e.getOldID(), row, col);
                return ;
            }
            // Deleting the row also removes its stage from the file, so nothing more is written.
            table.deleteRow(row);
            return ;
        }

        est_file.setValue(6, row + 1, e.getNewID());
        // Only applies when the row is not the last one and was blank before, so renaming an
        // existing stage never adds Testing.
        if (e.getNewID().equals("Install") 
        	    && e.getOldID().equals("") 
        		&& row+1<table.getRowCount()
        		&& ! table.getIDValueAt(row+1, 0).equals("Testing")) 
        {
        	// The 1-based position row + 2 is just after this stage; the table is rebuilt from the
        	// file so the new row shows.
        	est_file.insertStage("Testing", row+2);
        	displayTable();
        }
    }

    /**
     * Stores a line's account. The sentinel choice "***New Project Account***" prompts for a new
     * account, adds it to the project list (field 8) if absent, and rebuilds the choices.
     */
    protected void editLineAccount(TableInputChangeEvent e) 
    {
        int row = e.getRow();
        int col = e.getColumn();
        String new_id = e.getNewID();
        String old_id = e.getOldID();
        if (new_id.equals("***New Project Account***")) 
        {

            InputField field = new InputField("", new Validation("SYNC.SERVERS", "MCU"), -1,
                                              true);
            field.setPreferredWidth(15);
            EDynArray result = EclipseOptionPane
            .showInputDialog("editLineAccount", 
                             this, "Enter An Account For This Line And The Project", field);
            // Cancel or an empty entry restores the previous cell value and stops.
            if (result == null || result.toString(1, 1, 1).equals("")) 
            {
                table.setValueAtAbsolute(old_id, row, col);
                return ;
            }
            new_id = field.getID();


            int pos = Tools.locate(new_id, est_file.getField(8), 1, 0);
            // Only a negative locate result counts as absent here.
            if (pos < 0) 
            {

                est_file.setValue(8, -1, new_id);

                // The choice list is the trimmed project accounts plus the sentinel at the end, so
                // it can be picked again.
                EDynArray disp = new EDynArray(Tools.trim(est_file.getField(8),EDynArray.VM));
                disp.set(1, -1, "***New Project Account***");
                proj_accts_val.setDataList(disp);
            }
        }
        est_file.setValue(7, row + 1, new_id);
        // An Install's account is copied into the cell of a Testing row directly below it.
        if (row+1 < table.getRowCount() 
        	    && table.getIDValueAt(row, 0).equals("Install") 
        		&& table.getIDValueAt(row+1, 0).equals("Testing")) table.setValueAtAbsolute(new_id, row+1, col);
        table.setValueAtAbsolute(new_id, row, col);
        table.requestFocus();
        // Moves selection to the next column so entry can continue along the row.
        table.selectCellAt(row, col + 1);
    }


    /**
     * After an estimate edit, derives dependent estimates in both the table and field 1 using
     * integer division. With Coding at 25 hours, the first Document gets 5 (a fifth), the first
     * PeerRevw 2 (a tenth) and the first Testing 12 (a half). An Install's estimate halves into a
     * Testing row directly below it.
     */
    protected void recalculateEst(int row) 
    {
        // The estimate column index differs by layout because of the Account column.
        int est_col = trackerType == TrackerType.CALL_TRACKER ? 2 : 1;

        if (table.getIDValueAt(row, 0).equals("Coding")) 
        {
            boolean doc_done = false;
            boolean test_done = false;
            boolean peer_done = false;
            for (int i = 0; i < table.getRowCount(); i++) 
            {
                // The flags ensure only the first row of each dependent stage is set; later
                // duplicates keep their own values.
                if (table.getIDValueAt(i, 0).equals("Document") && !doc_done) 
                {
                    int est_time = Tools.uniInt(table.getIDValueAt(row, est_col));
                    int doc_time = est_time / 5;
                    table.setValueAtAbsolute("" + doc_time, i, est_col);
                    est_file.setValue(1, i + 1, "" + doc_time);
                    doc_done = true;
                }
                if (table.getIDValueAt(i, 0).equals("PeerRevw") && !peer_done) 
                {
                    int est_time = Tools.uniInt(table.getIDValueAt(row, est_col));
                    int doc_time = est_time / 10;
                    table.setValueAtAbsolute("" + doc_time, i, est_col);
                    est_file.setValue(1, i + 1, "" + doc_time);
                    peer_done = true;
                }
                if (table.getIDValueAt(i, 0).equals("Testing") && !test_done) 
                {
                    int est_time = Tools.uniInt(table.getIDValueAt(row, est_col));
                    int doc_time = est_time / 2;
                    table.setValueAtAbsolute("" + doc_time, i, est_col);
                    est_file.setValue(1, i + 1, "" + doc_time);
                    test_done = true;
                }
            }
        }
        // Any stage other than Coding or Install stops here; a Coding row also returns here after
        // its update.
        if (!table.getIDValueAt(row, 0).equals("Install")) return ;
        if (row + 1 < table.getRowCount() 
        	    && table.getIDValueAt(row + 1, 0).equals("Testing")) 
        {
            int est_time = Tools.uniInt(table.getIDValueAt(row, est_col));

            int test_time = est_time / 2;
            table.setValueAtAbsolute("" + test_time, row + 1, est_col);
            est_file.setValue(1, row + 2, "" + test_time);
        }
    }

    /**
     * The answer is the same for every cell: edit_ok, as decided in initData.
     */
    public boolean verifyEditability(int row, int column) 
    {
        if (!edit_ok) return edit_ok;
        return true;
    }

    /**
     * Builds the header: a top row with the tracker ID, plus type and quoted hours for call
     * trackers, and an edit panel with the delivery date, plus watch users, project code, assigned
     * user, status and level for call trackers. Service trackers show only the tracker ID and
     * delivery date.
     */
    protected JPanel createInputs() 
    {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0;
        // Tracker ID, type and quoted hours are disabled because they only display tracking-log
        // values.
        tracker_field = new InputField("trackerInput", null, -1, true);
        tracker_field.setEnabled(false);
        tracker_type_field = new InputField("trackerTypeInput", null, -1, true);
        tracker_type_field.setEnabled(false);

        watch_user_field = new InputField("watchUserInput", 
                                          new Validation("S:VERF.USER.ID,*JOBQ*", 
                                                         "MCU"), 
                                          -1, true, "Multiple Watch Users", 
                                          "");
        // The watch-user field follows the view_only flag alone; the other edit fields are
        // registered as view-only components below.
        watch_user_field.setEditable(!view_only);
        watch_user_field.addInputChangeListener(this);

        delivery_field = new DateInput("deliveryInput");
        delivery_field.addInputChangeListener(this);
        quoted_hours_field = new NumberInput("quotedHoursInput", 2, 2, true);
        quoted_hours_field.setEnabled(false);
        assigned_user_field = new InputField("assignedUserInput", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), 
                                             -1, true);
        assigned_user_field.addInputChangeListener(this);
        assigned_status_field = new InputField("assignedStatusInput", 
                                               new Validation("  ", "  "), -1, true);
        assigned_status_field.addInputChangeListener(this);
        // Registered fields are switched by setViewOnly, which initData and frameOpened call.
        addViewOnlyComponent(assigned_status_field);
        addViewOnlyComponent(assigned_user_field);
        addViewOnlyComponent(delivery_field);

        project_code_field = new InputField("Projectcodefield", new ControlValidation("VALID.TL.PROJ.CODES"), -1, true);
        project_level_field = new InputField("projectlevelfield", new DataValidation(",1,2,3,4,5,6,7,8,9"), -1, true);
        project_code_field.addInputChangeListener(this);
        project_level_field.addInputChangeListener(this);
        addViewOnlyComponent(project_code_field);
        addViewOnlyComponent(project_level_field);


        // One GridBagConstraints is reused: gridx advances per cell, and weightx 1 lets input
        // fields take spare width while labels stay at 0.
        p.add(new JLabel("Tracker ID"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(tracker_field, gc);
        gc.gridx++;
        gc.weightx = 0;
       
        if(trackerType == TrackerType.CALL_TRACKER) {
        	
        	p.add(new JLabel("Tracker Type"), gc);
        	gc.gridx++;
        	gc.weightx = 1;
        	p.add(tracker_type_field, gc);
        	gc.gridx++;
        	gc.weightx = 0;
        	p.add(new JLabel("Quoted Hours"), gc);
        	gc.gridx++;
        	gc.weightx = 1;
        	p.add(quoted_hours_field, gc);

        }

        // The edit panel starts again at column 0, row 0; call trackers wrap after Project Code
        // onto a second row.
        JPanel result = new JPanel(new GridBagLayout());
        JPanel edit_pane = new JPanel(new GridBagLayout());
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy = 0;
        edit_pane.add(new JLabel("Delivery Date"), gc);
        gc.gridx++;
        gc.weightx = 1;
        edit_pane.add(delivery_field, gc);
        gc.gridx++;
        gc.weightx = 0;

        if(trackerType == TrackerType.CALL_TRACKER) {
        	
        	edit_pane.add(new JLabel("Watch Users"), gc);
        	gc.gridx++;
        	gc.weightx = 1;
        	edit_pane.add(watch_user_field, gc);
        	gc.gridx++;
        	gc.weightx = 0;
        	edit_pane.add(new JLabel("Project Code"), gc);
        	gc.gridx++;
        	gc.weightx = 1;
        	edit_pane.add(project_code_field, gc);
        	gc.gridx = 0;
        	gc.gridy++;
        	gc.weightx = 0;
        	edit_pane.add(new JLabel("Assigned to PG"), gc);
        	gc.gridx++;
        	gc.weightx = 1;
        	edit_pane.add(assigned_user_field, gc);
        	gc.gridx++;
        	gc.weightx = 0;
        	edit_pane.add(new JLabel("Asssigned Status"), gc);
        	gc.gridx++;
        	gc.weightx = 1;
        	edit_pane.add(assigned_status_field, gc);
        	gc.gridx++;
        	gc.weightx = 0;
        	edit_pane.add(new JLabel("Project Level"), gc);
        	gc.gridx++;
        	gc.weightx = 1;
        	edit_pane.add(project_level_field, gc);

        	
        }
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        result.add(p, gc);
        gc.gridy++;
        // The separator and the top panel are added at the same gridy, and the edit panel also
        // reuses that row.
        if(trackerType == TrackerType.CALL_TRACKER) {
        	result.add(new JSeparator(JSeparator.HORIZONTAL), gc);
        }
        result.add(edit_pane, gc);
        return result;
    }

    /**
     * The order matters: the table must exist before its scroll container is added, and initData
     * runs last so setViewOnly reaches the components already registered.
     */
    public void initContent() 
    {
        createTable();
        setLayout(new BorderLayout());
        add(createInputs(), BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Tracker ID : ", new JLabel(tracker_id), 0.20);
        bar.add("", getViewOnlyLabel(), 0.5);
        bar.add("", table.getLineInfoComponent(), 0.30);
        add(bar, BorderLayout.SOUTH);
        if(trackerType == TrackerType.CALL_TRACKER) {
        	setTitle("Call Tracking Project Summary - " + tracker_id);
        }
        else {
        	setTitle("Service Tracking Project Summary - " + tracker_id);
        }	
        initData();
    }

    /**
     * Loads any missing data objects and decides edit_ok. Editing is allowed for a user listed in
     * the initials record of BUGPRI or PGMPRI (whichever is found first among watch users, then
     * forwarded users), for user XADM, and for every service tracker. It also loads the stage list
     * that getData uses as the default.
     */
    protected void initData() 
    {
        // Supplied by the richer constructors; created from the ID when only the ID was given.
        if (tracking_log == null) 
        {
           tracking_log = new TrackingLog(tracker_id);
        }
        if (est_file == null) 
        {
            est_file = new ProjectEstimationFile(tracker_id);
        }

        EDynArray users = est_file.getField(9);
        EDynArray forward_users = tracking_log.getField(8);
        // Checks run in order and stop at the first match, so only one of is_bugpri and is_pgmpri
        // ends up true.
        int pos = Tools.locate("BUGPRI", users, 1, 0);
        if (pos > 0) is_bugpri = true;
        else 
        {
            pos = Tools.locate("PGMPRI", users, 1, 0);
            if (pos > 0) is_pgmpri = true;
            else 
            {
                pos = Tools.locate("BUGPRI", forward_users, 1, 0);
                if (pos > 0) is_bugpri = true;
                else 
                {
                    pos = Tools.locate("PGMPRI", forward_users, 1, 0);
                    if (pos > 0) is_pgmpri = true;
                }
            }
        }
        String edit_user = "";
        if (is_bugpri) edit_user = "BUGPRI";
        if (is_pgmpri) edit_user = "PGMPRI";
        if (! edit_user.toString().equals("")) 
        {
            // Attribute 45 of the initials record lists permitted users; a missing record becomes
            // empty, which gives no permission.
            EDynArray irec = Tools.readRecord("INITIALS", edit_user, 45);
            if (irec==null) irec = new EDynArray();
            String user_id = EclipseSession.getUserID();
            // Only a position greater than 1 grants editing.
            if (Tools.locate(user_id, irec, 1, 0) > 1) edit_ok = true;
        }

        if (EclipseSession.getUserID().equals("XADM")) edit_ok = true;
        
        if(trackerType == TrackerType.SERVICE_TRACKER) {
        	edit_ok = true;
        }
        
        if(trackerType == TrackerType.CALL_TRACKER) {
        	valid_proj_codes = Tools.readControlRecord("VALID.PROJ.STAGES");
        }
        else
        	valid_proj_codes = new EDynArray();

        // Read-only when the user lacks permission or the caller asked for view-only.
        setViewOnly(!edit_ok || view_only);
    }

    /**
     * Runs after initContent, so est_file exists. It repeats the view-only setting, loads and
     * displays data, rebuilds status choices for the stored assigned user, and defaults the return
     * value to CANCEL_OPTION until a save with changes.
     */
    public void frameOpened(EclipseFrameEvent e) 
    {
        setViewOnly(!edit_ok || view_only);
        getData();
        changeAssignedUser(est_file.getField(10).toString());
        setReturnValue(CANCEL_OPTION);
    }

    /**
     * Displays existing data as it is. When no stages exist yet (or, for call trackers, no project
     * accounts), it seeds the stage list and, for editors, asks about design, the coding account
     * and install phases before displaying.
     */
    protected void getData() 
    {
        // An empty watch list takes the watch_user passed to the constructor.
        if (est_file.getField(9).toString().equals("") 
            && watch_user != null 
            && !watch_user.equals("")) 
        {
            est_file.setValue(9, watch_user);
        }  
        
        // For call trackers both stages and project accounts must exist to skip setup.
        if(trackerType == TrackerType.CALL_TRACKER) {
        	if (!est_file.getField(6).toString().equals("") 
                && !est_file.getField(8).toString().equals("")) 
        	{
        		displayData();
        		return ;
        	}
        }
        else {
        	if (! est_file.getField(6).toString().equals("")) 
        	{
        		displayData();
        		return ;
        	}
        }
        
        
          
        EDynArray limited_stages = null;
        if (watch_user != null && ! watch_user.equals("")) 
        {
            // Attribute 88 of the initials record for the watch user's code (the text before the
            // first "(") can hold a limited stage list.
            limited_stages = Tools.readRecord("INITIALS", 
                                              Tools.field(watch_user, "(", 1), 88);
            if (limited_stages==null) 
            	limited_stages = new EDynArray();
        }

        // The limited list is used only when the file has no stages. When stages exist but
        // accounts do not, this test fails and the stages are replaced by the default list.
        if (limited_stages!=null 
            && !limited_stages.toString().equals("") 
            && est_file.getField(6).toString().equals("")) 
        {
            est_file.setValue(6, limited_stages);
        }
        else 
        {
            est_file.setValue(6, valid_proj_codes);
        }

        if (edit_ok && !view_only) 
        {
            if (est_file.hasStage("Design") 
            	&& est_file.getField(5, "Design").toString().equals("")) 
            {

                // Cancel closes the window at once. No removes both Design and Document. Yes sets
                // include_design, which calculateDeliveryDate uses for the Design due date.
                int op = EclipseOptionPane.showConfirmDialog("getData1", 
                                                             this, 
                                                             "Will There Be a Design Phase For This Project", 
                                                             getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION);
                if (op == EclipseOptionPane.CANCEL_OPTION) 
                {
                    closeWindow(false);
                    return ;
                }
                else if (op == EclipseOptionPane.NO_OPTION) 
                {

                    est_file.deleteStage("Design");
                    est_file.deleteStage("Document");
                }
                else 
                {

                    include_design = true;
                }
            }
            // Prompts for a Coding account only when Coding has no due date and no account; an
            // empty or cancelled answer removes the Coding stage.
            if (est_file.hasStage("Coding") 
        	    && est_file.getField(5, "Coding").toString().equals("") 
        		&& est_file.getField(7, "Coding").toString().equals("")) 
            {
                coding_account = "DEVELOP";
                InputField field = new InputField("", 
                                                  new Validation("SYNC.SERVERS", "MCU"), 
                                                  -1, true);
                field.setValue(coding_account);
                field.setPreferredWidth(20);
                EDynArray e = 
                    EclipseOptionPane.showInputDialog("getData2", 
                                                      this, "Coding Account For Project ", field);

                if (e == null || e.toString(1, 1, 1).equals("")) 
                {
                    est_file.deleteStage("Coding");
                    coding_account = "";
                }
                else 
                {
                    est_file.setValue(7, "Coding", field.getID());
                    coding_account = field.getID();

                    int pos = Tools.locate(coding_account, est_file.getField(8), 1, 0);
                    // The coding account joins the project account list when it is not already in
                    // it.
                    if (pos < 1) est_file.setValue(8, -1, coding_account);
                }
                // A Testing stage directly after Coding gets the same account; after Coding is
                // deleted the locate fails and this is skipped.
                int pos = Tools.locate("Coding", est_file.getField(6), 1, 0);
                if (pos > 0 
                	&& est_file.getField(6, pos + 1).toString().equals("Testing")) 
                	est_file.setValue(7, pos + 1, field.getID());
            }
            if (est_file.hasStage("Install") 
            		&& est_file.getField(5, "Install").toString().equals("") 
            		&& est_file.getField(7, "Install").toString().equals("")) 
            {
                // Asks how many Install phases there are; 0 removes Install and limits account
                // choices to the coding account plus the new-account sentinel.
                NumberInput num_inp = new NumberInput("numberInput");
                num_inp.setPreferredWidth(4);
                EclipseOptionPane.showInputDialog("getData3", 
                                                  this, "How Many Install Phases ?(Enter 0 if None)", 
                                                  num_inp, getTitle(), false);
                int install_num = Tools.uniInt(num_inp.getID());
                if (install_num == 0) 
                {
                    est_file.deleteStage("Install");
                    EDynArray disp = new EDynArray(coding_account);
                    disp.set(1, -1, "***New Project Account***");
                    proj_accts_val.setDataList(disp);
                }
                else 
                {
                    // The user picks project accounts first; each Install phase then takes one of
                    // them in order, excluding the coding account.
                    getProjectAccounts();
                    EDynArray save_accounts = new EDynArray(est_file.getField(8).toString());
                    if (!coding_account.equals("")) 
                    {
                        int pos = Tools.locate(coding_account, save_accounts, 1, 0);
                        if (pos > 0) save_accounts.delete(1, pos);
                    }
                    int install_pos = Tools.locate("Install", est_file.getField(6), 1, 0);
                    // Builds alternating Install/Testing pairs. For 2 phases at position p: i=1
                    // gives Install, Testing; i=2 inserts an Install at p and a Testing at p+1,
                    // giving Install, Testing, Install, Testing.
                    for (int i = 1; i <= install_num; i++) 
                    {
                        if (i != 1 && install_num > 1) 
                        {
                            est_file.insertStage("Install", install_pos);
                        }
                        est_file.insertStage("Testing", install_pos + 1);
                    }
                    fixLineAccounts(save_accounts);
                }
            }
            displayData();
        }
        else 
        {
            displayData();
        }
    }

    /**
     * Gives each Install stage, in order, the next account from the front of line_accounts,
     * removing it after use so the next Install gets the following one.
     */
    private void fixLineAccounts(EDynArray line_accounts) 
    {
        int ct = est_file.getField(6).dcount(1);
        for (int i = 1; i <= ct; i++) 
        {

            if (est_file.getField(6).toString(1, i).equals("Install")) 
            {
                est_file.setValue(7,  i,  line_accounts.toString(1,1));

                if (est_file.getField(6, i+1).equals("Testing")) {
                    est_file.setValue(7, i+1, line_accounts.toString(1,1));
                }
                line_accounts.delete(1, 1);
            }
        }
    }


    /**
     * Fills header fields from the tracking log (ID, type field 63, quoted hours 39, delivery date
     * field 37) and from est_file, then rebuilds the table.
     */
    protected void displayData() 
    {

        tracker_field.setValue(tracking_log.getID());
        tracker_type_field.setValue(tracking_log.getField(63));
        quoted_hours_field.setValue(tracking_log.getField(39));
        delivery_field.setID(tracking_log.getField(37).toString(1, 1));
        // The second value of field 37 flags a delivery date as overridden.
        if (Tools.uniBoolean(tracking_log.getField(37).toString(1, 2))) 
            delivery_field.setOverriden(true);
        watch_user_field.setValue(est_file.getField(9));

        assigned_user_field.setValue(est_file.getField(10));
        assigned_status_field.setValue(est_file.getField(11)); 
        project_code_field.setValue(est_file.getField(13));
        project_level_field.setValue(est_file.getField(14));
 
        displayTable();
        // A delivery date chosen in this session replaces the stored one and is flagged overridden
        // when it differs from a non-empty stored date.
        if (! delivery_date.toString().equals("")) 
        {
            delivery_field.setID(delivery_date);

            if (!tracking_log.getField(37).toString(1, 1).equals("") 
                && ! tracking_log.getField(37).toString(1, 1).equals(delivery_date)) 
                    delivery_field.setOverriden(true);
        }
    }

    /**
     * Builds one table row per stage from est_file, with percentages and actual hours taken at the
     * same stage index.
     */
    protected void displayTable() 
    {
        EDynArray actual_hours = getActualHours();
        EDynArray percentages = getPercentages(actual_hours);
        EDynArray data = new EDynArray();
        int ct = est_file.getField(6).dcount(1);
        for (int i = 1; i <= ct; i++) 
        {
        	int colCt = 1;
        	data.set(i,  colCt,  est_file.getField(6,i));
        	if(trackerType == TrackerType.CALL_TRACKER) {
        	    // In call-tracker rows the account follows the stage, so the later columns shift
        	    // by one relative to the six-column service layout.
        	    data.set(i,  ++colCt,  est_file.getField(7,i));
        	}
            colCt++;
            data.set(i,  colCt,  est_file.getField(1,i));
            colCt++;
            data.set(i,  colCt,  est_file.getField(5,i));
            colCt++;
            data.set(i,  colCt,  est_file.getField(2,i));
            colCt++;
            data.set(i, colCt, percentages.toString(1, i));
            colCt++;
            data.set(i,  colCt,  actual_hours.toString(1,i));
        }
        table.setData(data);
    }

    /**
     * Actual hours come from a four-argument subroutine given the log ID, log field 15 and the
     * stage list; the fourth argument returns the hours in stage order.
     */
    protected EDynArray getActualHours() 
    {
        EDynArray actual_hrs = new EDynArray();
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.PROJ.SUM.GET.ACT.HRS", 4);
        sub.setArg(0, tracking_log.getID());
        sub.setArg(1, tracking_log.getField(15));
        sub.setArg(2, est_file.getField(6));
        try 
        {
            sub.call();
            actual_hrs.setValue(sub.getArg(3));
        }
        catch (Exception ex) 
        {
        	// A failed call is only logged, so the table shows blank actual hours and percentages
        	// computed from zero.
        	LOGGER.error("Failed to complete call to subroutine JAVA.PROJ.SUM.GET.ACT.HRS.", ex);
        }

        return actual_hrs;
    }

    /**
     * Percent complete per stage is actual hours over estimated hours times 100, e.g. 6 of 8 gives
     * 75.0. A completed date forces 100, and a stage with no positive estimate shows 100, which
     * also avoids dividing by zero.
     */
    protected EDynArray getPercentages(EDynArray actual_hrs) 
    {
        EDynArray percs = new EDynArray();
        int ct = est_file.getField(6).dcount(1);
        for (int i = 1; i <= ct; i++) 
        {
            if (est_file.getField(1).toInt(1, i) > 0) 
            {
                double perc = actual_hrs.toDouble(1, i) / est_file.getField(1).toDouble(1, i);
                perc *= 100;
                if (est_file.getField(2).toBoolean(1, i)) perc = 100;
                percs.set(1, i, perc);
            }
            else 
            {
                percs.set(1, i, 100.0);
            }
        }
        return percs;
    }

    /**
     * Lets the user edit the project account list (field 8), keeping it only on OK. Any account
     * already used on a stage line is then added back if missing and reported. Finally the account
     * choices are rebuilt with the new-account sentinel last.
     */
    protected void getProjectAccounts() 
    {
        EDynArray proj_accts = est_file.getField(8);

        MultipleInputDialog multi = 
            new MultipleInputDialog("getProjectAccounts", 
                                    new Validation("SYNC.SERVERS", "MCU"), 
                                    "", "Project Accounts", 
                                    proj_accts.raise(1), 20, 8, true, "");
        multi.showDialog(this);
        if (multi.getReturnValue().equals("OK")) 
        {
            est_file.setValue(8, multi.getData());
        }

        int ct = est_file.getField(7).dcount(1);
        EDynArray ln_acts = new EDynArray();
        for (int i = 1; i <= ct; i++) 
        {
            String ln_acct = est_file.getField(7).toString(1, i);
            int pos = Tools.locate(ln_acct, est_file.getField(8), 1, 0);
            // Only a negative locate result counts as missing here.
            if (pos < 0) 
            {
                ln_acts.set(-1, ln_acct);
                est_file.setValue(8, -1, ln_acct);
            }
        }
        if (! ln_acts.toString().equals("")) 
        {
            EclipseOptionPane.showMessageDialog("getProjectAccounts2", this, 
                                                ln_acts.toString().replace(EDynArray.FM, ',') + " used as stage line level. " + 
                                                "They've been added to project account list!");
        }
        EDynArray disp = new EDynArray(Tools.trim(est_file.getField(8),EDynArray.VM));
        disp.set(1, -1, "***New Project Account***");
        // editLineAccount recognises the trailing sentinel and prompts for a new account.
        proj_accts_val.setDataList(disp, disp);
    }

    public boolean hasExternalMenus() 
    {
        return true;
    }

    /**
     * File (Save, Exit) is always present; the Edit menu with Project Accounts and Recalculate Due
     * Dates exists only for call trackers. Its labels are the commands actionPerformed matches.
     */
    public Component[] getExternalMenus() 
    {
        EMenu[] menus;
        if(trackerType == TrackerType.CALL_TRACKER) {
        	 menus = new EMenu[2];
        }
        else {
        	 menus = new EMenu[1];
        }
        
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Save", 'S', 'S', this, true, true); 
        menus[0].addExitItem(this);

        if(trackerType == TrackerType.CALL_TRACKER) {
	        menus[1] = new EMenu("Edit", 'E', this, this);
	        menus[1].addItem("Project Accounts", 'P', 'P', this, true, true);
	        menus[1].addSeparator();
	        menus[1].addItem("Recalculate Due Dates", 'R', 'R', this, true, true);
        }
        return menus;
    }

    /**
     * Set only by changeDeliveryDate, and only when the log had no delivery date; otherwise empty.
     */
    public String getDeliveryDate() 
    {
        return delivery_date;
    }

    public String getAssignedGroup() 
    {
        return assigned_pg;
    }

    public String getAssignStatus() 
    {
        return assigned_stat;
    }

    /**
     * Always writes the record, but reports OK_OPTION to the caller only if something changed
     * since the last save. A later save with no edits keeps the earlier OK_OPTION.
     */
    protected void save() 
    {
        est_file.saveRec();
        if (changed) setReturnValue(OK_OPTION);
        changed = false;
    }

    /**
     * With unsaved changes: Yes saves and closes, No closes without saving, and any other answer
     * keeps the window open.
     */
    public boolean windowCloseAllowed() 
    {
        if (changed) 
        {
            int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
            if (op == EclipseOptionPane.YES_OPTION) 
            {
                save();
                return true;
            }
            else if (EclipseOptionPane.NO_OPTION == op) 
            {
                return true;
            }
            else 
            {
                return false;
            }
        }
        else 
        {
            return true;
        }
    }

    private String tracker_id;
    private TrackingLog tracking_log;
    /**
     * Holds the stage data as parallel numbered fields: 1 estimated hours, 2 completed date, 5 due
     * date, 6 stage, 7 line account, 8 project accounts, plus the header fields 9 to 14.
     */
    private ProjectEstimationFile est_file;
    /**
     * Default stage list from initData; empty for service trackers.
     */
    private EDynArray valid_proj_codes;
    private DataValidation proj_accts_val;
    private boolean is_bugpri = false;
    private boolean is_pgmpri = false;
    /**
     * Set by any edit and cleared by save; drives the save prompt and the OK return value.
     */
    private boolean changed;
    /**
     * Set only in initData; it decides both cell editability and view-only mode.
     */
    private boolean edit_ok;
    /**
     * Set when the user confirms a design phase; it moves the Design due date 14 days past today.
     */
    private boolean include_design = false;
    private String watch_user;
    /**
     * Set by the Coding prompt in getData; the Install setup uses it to exclude that account.
     */
    private String coding_account;
    private String delivery_date = "";
    private String assigned_pg = "";
    private String assigned_stat = "";
    private EclipseTable table;
    private InputField tracker_field;
    private InputField tracker_type_field;
    private InputField watch_user_field;
    private InputField assigned_user_field;
    private InputField assigned_status_field;
    private DateInput delivery_field;
    private NumberInput quoted_hours_field;
    private InputField project_code_field;
    private InputField project_level_field;

    /**
     * Return values for the caller: OK_OPTION after a save with changes, CANCEL_OPTION otherwise.
     */
    public static final String OK_OPTION = "Save";
    public static final String CANCEL_OPTION = "CANCEL";
    
    /**
     * Call tracker unless the four-argument constructor sets another type; it selects the column
     * layout, header fields, menus and edit rules.
     */
    private TrackerType trackerType = TrackerType.CALL_TRACKER;
    private static final Logger LOGGER = 
			Logger.getLogger(CallTrackingHoursEstimation.class);
}
