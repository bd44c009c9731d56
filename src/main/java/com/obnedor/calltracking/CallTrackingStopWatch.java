/*
 * Shows a per-user table of call-tracking timers and turns table edits, menu commands and popup
 * commands into changes on a TrackingHours record, which update() writes back under a shared lock.
 * initContent builds the table and registers for TRACKER_VIEWED messages. frameOpened calls
 * start(), which may add the passed tracker before display() fills one row per tracker line, and
 * then schedules a task that advances the displayed lapse times. refresh() rebuilds the hours and
 * the table and runs start() again. Stopping a row opens StopHoursDialog and appends the hours,
 * date, task code and stage for the current user to the tracker's TrackingLog record.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.TrackingHours;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stop watch window; it listens to its own table (cell edits, row deletes, editability, double
 * clicks), to menu and popup commands and to TRACKER_VIEWED messages.
 */
public class CallTrackingStopWatch 
    extends ContentPane 
    implements ActionListener, TableInputChangeListener, 
               TableRowListener, EditabilityVerifier, 
               MouseListener, MessageListener, FocusListener {
                   
    @Override
    public ContentPane getMessageReceiverContentPane() {
        return null;
    }
    
    /**
     * Five columns, fixed by initComponents: 0 tracker id, 1 comment, 2 lapse time, 3 status, 4
     * task code; every column index used below refers to this layout.
     */
    protected EclipseTable table;
    /**
     * Tracker id to add or select when the window starts; refresh() clears it unless called with
     * false.
     */
    protected String passed_id;
    /**
     * Start time handed to the constructor; when non-empty, start() adds the tracker with this
     * date and time instead of looking for an open time.
     */
    protected String passed_time;
    protected String passed_date;
    /**
     * Timer lines for the session user; rebuilt by refresh() and written back only through
     * update().
     */
    protected TrackingHours hours;
    protected Validation task_validation;
    /**
     * Created in frameOpened and cancelled in closeWindow, so each opened frame holds at most one
     * running schedule.
     */
    protected Timer timer;
    /**
     * Shared two-decimal formatter set up in the static block below; used for lapse times in rows,
     * the timer task and the stop dialog.
     */
    protected static NumberFormat number_format;
   
    /** Reset lapse time to zero */
    public static final int RESET = 1;
    /** Delete row in table */
    public static final int STOP = 2;
           
    /**
     * Class constructor
     */
    public CallTrackingStopWatch() {
        // Empty id, date and time mean start() adds no tracker and only displays the stored lines.
        this("", "", "");
    }
    public CallTrackingStopWatch(String id) {
        this(id, "", "");
    }
    public CallTrackingStopWatch(String id, String date, String time) {
        passed_id = id;
        passed_date = date;
        passed_time = time;
    }
    
    public String getTitle() {
        return "Call Tracking Stop Watch - "
            + UserInformation.getField(Initials.NAME).toString();
    }
    
    @Override
    public boolean contentEquals(Object source) {
        // A match needs the same window type and the same title, which holds the session user's
        // name, so two stop watches for one user are treated as equal.
        if (source instanceof CallTrackingStopWatch && 
            ((CallTrackingStopWatch)source).getTitle().equals(getTitle())) {
            // Adopts the other window's passed id and refreshes without clearing it, so start()
            // and display() pick that tracker.
            passed_id = ((CallTrackingStopWatch)source).getPassedID();
            refresh(false);
            return true;
        }
        return false;
    }
    
    public String getPassedID() {
        return passed_id;
    }
    
    public void refresh() {
        refresh(true);
    }
    
    public void refresh(boolean reset_id) {
        // A fresh TrackingHours reloads the stored lines; the table is cleared first because
        // display() only appends rows.
        hours = new TrackingHours(EclipseSession.getUserID());
        table.clearTable();
        if (reset_id) {
            passed_id = "";
        }
        // start() sets this back to true, so the flag is false only while the reload runs.
        opened = false;
        start();
    }

    public String getReturnValue() {
        return "";
    }

    /**
     * Set up for external menus.
     * @return boolean
     */    
    public boolean hasExternalMenus() {
        return true;
    }
    
    /**
     * Do not allow the ID to be edited if it has a value.
     */
    public boolean verifyEditability(int row, int col) {
        // The id column is editable only while empty, so an entered tracker id cannot be changed
        // in place; other columns need an id first. Example: an empty row allows column 0 only,
        // and a row holding an id allows columns 1 to 4 but not 0.
        if (col == 0) {
            if (!table.getIDValueAt(row, col).equals(""))
                return false;
        }
        if (table.getIDValueAt(row, 0).equals("") && col > 0) 
            return false;
            
        return true;
    }
    
    public void mouseClicked(MouseEvent e) {
        // Only double clicks open the tracker; a double click on a blank row does nothing.
        if (e.getClickCount() > 1) {
            String tracking_id = table.getIDValueAt(table.getSelectedRow(), 0);
            if (!tracking_id.equals("")) 
                viewTracker(tracking_id);
        }
    }
    
    public void mouseEntered(MouseEvent e) {}
    
    public void mouseExited(MouseEvent e) {}
    
    public void mousePressed(MouseEvent e) {}
    
    public void mouseReleased(MouseEvent e) {}     
    
    public Component[] getExternalMenus() {
        // Edit menu labels match the command strings handled in actionPerformed, so renaming an
        // item also needs the matching branch changed there.
        EMenu[] menu = new EMenu[2];
        menu[0] = new EMenu("File", 'F');
        menu[0].addItem("Exit", 120, 120, this);
        menu[1] = new EMenu("Edit", 'E');
        menu[1].addItem("Start", KeyEvent.VK_T, KeyEvent.VK_T, this);
        menu[1].addItem("Stop", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menu[1].addItem("Pause", KeyEvent.VK_P, KeyEvent.VK_P, this);
        menu[1].addItem("Cancel", KeyEvent.VK_C, 0, this);
        menu[1].addSeparator();
        menu[1].addItem("Edit Tracker", KeyEvent.VK_E, KeyEvent.VK_E, this);
        menu[1].addItem("Refresh", KeyEvent.VK_R, KeyEvent.VK_R, this);
        addDialSiteOptions(menu[1]);
        return menu;
    }
    
    private void addDialSiteOptions(EMenu menu) {
        // Adds the dial submenu and a keystroke action that goes through the mode prompt in
        // dialSite().
        EMenu dial_menu = CallTrackingSiteDialer.createDialMenu(this,
                'D', 'M', KeyEvent.VK_M,
                'L', KeyEvent.VK_L, false, false);
        
        // Add to menu set
        menu.addSeparator();
        menu.add(dial_menu);
        
        // Create shortcut
        EAction action = new EAction(this) {
            public void runAction(ActionEvent e) {
                CallTrackingStopWatch.this.dialSite();
            }
        };
        CallTrackingSiteDialer.createKeyStrokeAction(this, action);        
    }

    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        // With no selection getSelectedRow gives -1, so commands fall back to the first row.
        int row = Math.max(table.getSelectedRow(), 0);
        String trk_id = table.getIDValueAt(row, 0);
        
        // Start
        if (command.equals("Start")) {
            if (!trk_id.equals("")) {
                startRow(trk_id, row);
            }   
        }
        
        // Stop
        else if (command.equals("Stop")) {
            if (!trk_id.equals("")) {
                stopRow(trk_id, row);
            }   
        }
        
        // Pause
        else if (command.equals("Pause")) {
            if (!trk_id.equals("")) {
                pauseRow(trk_id, row);  
            }
        }
        
        // Cancel
        else if (command.equals("Cancel")) {
            // Cancel removes the row without the stop dialog; the row delete reaches
            // tableRowChanged, which drops the tracker from hours.
            table.deleteRow(row); 
        }
        
        // Edit Tracker
        else if (command.equals("Edit Tracker")) {
            if (!trk_id.equals("")) {
                viewTracker(trk_id);
            }  
        }
            
        // Refresh
        else if (command.equals("Refresh")) {
            refresh();
        }        
        
        // Dial
        else if (command.equals("Dial")) {
            dialSite();
        }
        
        // Exit
        else if (command.equals("Exit")) {
            closeWindow();   
        }
        
        // Eterm
        else if (command.equals("Eterm")) {
            dialSite(false);   
        }
        
        // Solar
        else if (command.equals("Solar")) {
            dialSite(true);   
        }                         
    }
    
    protected void startRow(String trk_id, int row) {
        // startTimer returning false means the tracker was already running, so the row and the
        // stored hours stay as they are.
        if(!hours.startTimer(trk_id)) {
            EclipseOptionPane.showMessageDialog("Already_Running", this,
                trk_id+" is already running!");
        }
        else {
            setRow(row);
            update();
        }
    }
    
    protected void stopRow(String trk_id, int row) {
        // The lapse text shown in column 2 is reformatted to two decimals, so the hours logged are
        // what the user sees, including ticks added by the timer task.
        String hrs = number_format.format(Tools.uniDouble(table.getIDValueAt(row, 2))).toString();
        
        // Column 4 task code prefills the dialog; showDialog blocks and returns the dialog's
        // return value.
        StopHoursDialog shd = new StopHoursDialog(hrs, trk_id, table.getIDValueAt(row, 4));
        String result = EclipseWindowController.showDialog(this, shd,true);
        
        if (result.equals("OK")) {
            TrackingLog log = new TrackingLog(trk_id);
               
            // A view-only log means the tracker is open for editing elsewhere, so no hours are
            // written here.
            if (log.isViewOnly()) {
                String msg = "You are currently editing "+trk_id
                    +"!\nOn exit you will be prompted for hours.";
                EclipseOptionPane.showMessageDialog("Already_Editing", this,
                    msg);
                return;
            }
            
            // Find the current user id
            // If not found, add it at count + 1
            // else find count of user
            String user_id = EclipseSession.getUserID();
            // Field 15 holds one value per user and field 16 holds that user's hours as
            // sub-values. Example: with two users and the current user absent, user_pos becomes 3
            // and hour_pos 1; if the user sits at position 2 with three hour entries, hour_pos
            // becomes 4.
            int user_pos = Tools.locate(user_id, log.getField(15), 1, 1);
            int hour_pos;
            if (user_pos < 0) {
                user_pos = log.getField(15).dcount(1) + 1;
                hour_pos = 1;
                log.setField(15, user_pos, user_id);
            }
            else {
                hour_pos = log.getField(16).dcount(1, user_pos) + 1;
            }
            
            try {
                // Argument 0 of the subroutine supplies the date that goes into field 14 beside
                // the new hours entry.
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.DATE.TIME", 4);
                subr.call();
                String date = subr.getArg(0);
                // Fields 14, 17, 16 and 109 are written at the same user and hour positions, so
                // one stop adds one aligned entry of date, task code, hours and stage.
                log.setField(14, user_pos, hour_pos, date);
                log.setField(17, user_pos, hour_pos, shd.getTaskCode());
                log.setField(16, user_pos, hour_pos, Tools.iconvMR(hrs, 2));
                log.setField(109, user_pos, hour_pos, shd.getStage());
                log.update(this, false);
                // The row is removed only after log.update, so a failure in the call leaves the
                // row visible with its lapse time.
                table.deleteRow(row);
            } catch (Exception e) {
                LOGGER.error("Failed to complete call to subroutine JAVA.GET.DATE.TIME.", e);
            }
            // Runs after the OK path whether or not the write succeeded.
            log.releaseLocks();
        }
    }
    
    protected void pauseRow(String trk_id, int row) {
        // pauseTimer returning false means the tracker is already paused; only a successful pause
        // redraws the row, and unlike start, no update() follows here.
        if(!hours.pauseTimer(trk_id)) {
            EclipseOptionPane.showMessageDialog("Already_Paused", this,
                trk_id+" is already paused!");
        }
        else
            setRow(row);
    }
    
    protected void viewTracker(String tracking_id) {
        CallTrackingEntry entry = new CallTrackingEntry(tracking_id);
        EclipseWindowController.createWindow(this, entry);
    }
    
    protected void dialSite() {
        // With no selected tracker no dial prompt is shown.
        if (getTrackerID().length() == 0) {
            return;
        }
        
        // 2 = cancelled, 0 = dial through Solar
        int dial_mode = CallTrackingSiteDialer.getDialMode(this);
        if (dial_mode != 2) {
            boolean through_solar = (dial_mode == 0); 
            dialSite(through_solar);
        }
    }
    
    /**
     * Unlike actionPerformed, a missing selection yields an empty id rather than the first row.
     */
    private String getTrackerID() {
        String id = "";
        int row = table.getSelectedRow();
        if (row >= 0) {
            id = table.getIDValueAt(row, 0);
        }
        return id;
    }
     
    protected void dialSite(boolean through_solar) {
        String id = getTrackerID();
        if (id.length() == 0) {
            return;
        }
        
        // A paused tracker can be restarted before dialing; the dial goes ahead whether the answer
        // is yes or no.
        if (hours.isPaused(id)) {
            int result = EclipseOptionPane.showConfirmDialog("Tracker_Paused", this,
                    "Tracker is currently paused. Do you wish to start it?", getTitle(),
                    EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (result == EclipseOptionPane.YES_OPTION) {
                startRow(id, table.getSelectedRow());
            }
        }
        
        CallTrackingSiteDialer.dialSite(this, id, through_solar);
    }    
    
    /** 
     * Handle calls from the table when the value of a field is changed.
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
        
        int row = evt.getRow();
        int col = evt.getColumn();
        String id = evt.getNewID();
        String old_id = evt.getOldID();
        
        // Take action based on the column status
        // Tracker id
        if (col == 0) {
            // Clearing the id cell needs no action.
            if (id.equals("")) {
                return;
            }
            
            //Ensure the tracker id is not already on the list
            for (int r=0; r<table.getRowCount(); r++) {
                // Compares against every other row; on a duplicate the cell gets the old id back
                // without a further change event (last argument false), and nothing is added to
                // hours.
                if (r != row && id.equals(table.getIDValueAt(r, 0))) {
                    if (!id.equals("")) {
                        EclipseOptionPane.showMessageDialog("Already_On_List",
                            this, id+" already exists on line "+(r+1), getTitle(),
                            EclipseOptionPane.ERROR_MESSAGE);
                        table.setValueAtAbsolute(old_id, row, col, false);
                        return;
                    }
                }
            }
            
            // Add a new entry when there was no old id,
            // otherwise set the id on the existing entry
            int offset;
            // An empty old id means a new row, so a new line is added; otherwise the line found
            // for the id has its field 1 rewritten.
            if (old_id.equals("")) {
                hours.add(id, false);
                offset = hours.getOffset(id);
            }
            else {
                offset = hours.getOffset(id);
                hours.setField(1, offset, id);
            }
            
            // Get current system time
            EDynArray dt_tm = new EDynArray(Tools.raise(hours.getCurrentDateTime()));
            int cur_date = Tools.uniInt(dt_tm.get(1, 1,  1));
            int cur_time = Tools.uniInt(dt_tm.get(1, 1,  2));
            
            // No existing record so set begin time
            if (table.getIDValueAt(row, 2).equals("")) {
                String time = EclipseWindowController.showDialog(this, new StartTime(), true);
                hours.setField(3, offset, cur_date+"\u00fb"+time);
            }

            // The row is drawn before update(), so the table shows the new line even if the write
            // is slow.
            setRow(offset, row, cur_date, cur_time);
            update();
        }
        
        // Lapse time
        else if (col == 2) {
            // Define incremental
            int result = EclipseOptionPane.showConfirmDialog("Is_Incremental", this,
                "Is the lapse time incremental?", getTitle(),
                EclipseOptionPane.YES_NO_OPTION);
            
            // Set incremental flag
            String tracker = table.getIDValueAt(row, 0);
            int offset = hours.getOffset(tracker);
            if (result == EclipseOptionPane.YES_OPTION) {
                hours.setField(6, offset, "I");
            }
            else{
                hours.setField(6, offset, "");
            }
                
            // Apply hours from current time
            // Use current system date and time
            EDynArray dt_tm = hours.getCurrentDateTime();
            // Restarts the line from now: field 3 gets the current date and time, field 4 is
            // cleared, and field 5 stores the entered lapse scaled by iconvMR at 2 decimals.
            hours.setField(3, offset, dt_tm);
            hours.setField(4, offset, "");
            hours.setField(5, offset, Tools.iconvMR(id, 2));
            setRow(offset, row, Tools.uniInt(Tools.field(dt_tm, "\u00fb", 1)),
                Tools.uniInt(Tools.field(dt_tm, "\u00fb", 2)));
            update();
        }
        
        // Task code
        else if (col == 4) {
            // The line is taken as row + 1, which relies on table rows following hours lines in
            // the order display() builds them.
            hours.setField(2, row + 1, id);
            update();
        }
    }
    
    /**
     * Handle deletion of line items from the table.
     */
    public void tableRowChanged(TableRowEvent evt) {
        // Type 1 is handled as a row deletion; the first value of the row data is the tracker id.
        if (evt.getType() == 1) {
            // Get map id and delete it
            String id = evt.getRowData().get(1, 1, 1).toString();
            hours.delete(id);
            update();
        }
    }
    
    /**
     * Remove yourself from the message dispatcher.
     */
    @Override    
    public boolean windowCloseAllowed() {
        // Unregisters the listener added in initContent; returning true always lets the window
        // close.
        MessageDispatcher.removeMessageListener("TRACKER_VIEWED", this);
        return true;
    }
    
    /**
     * Update the hours in the record
     */
    protected void update() {
        // The lock is static, so writes from every stop watch instance in the process are
        // serialized.
        synchronized (UPDATE_LOCK) {
            hours.update();
        }
    }

    @Override
    public void closeWindow() {
        opened = false;
        // Cancelling stops the periodic task before the window goes, and the null check makes a
        // second close harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.closeWindow();
    }
    
    public boolean isOpened() {
        return opened;
    }
    
    /**
     * Starts the stop watch
     */
    public void start() {
        // Set before the checks, so the window counts as opened even when no tracker is added.
        opened=true;

        // Ensure passed_id is not already running
        if (passed_id != null && !passed_id.equals(""))
        {
            // Make sure passed_id exists
            EDynArray tst = Tools.readRecord("TRACKING.LOG", passed_id, 1);
            // Only trackers with a TRACKING.LOG record are added or restarted; an unknown id just
            // falls through to display().
            if (tst != null) {
                
                // A tracker already in hours is never added twice; if it is paused the user may
                // restart it.
                if (hours.contains(passed_id)) {
                    if (hours.isPaused(passed_id)) {
                        int result = EclipseOptionPane.showConfirmDialog("Tracker_Is_Paused", this,
                            passed_id+" is paused.  Do you wish to start it?", getTitle(),
                            EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                        if (result == EclipseOptionPane.YES_OPTION) {
                            hours.startTimer(passed_id);
                            update();
                        }
                    }
                }
                else {                    
                    // Set the stop watch
                    if (!passed_time.equals("")) {
                        hours.add(passed_id, passed_date, passed_time);
                    }
                    else {
                        EDynArray open_time = CallTrackingEntry.open_trackers.get(passed_id);
                        if (open_time == null) {
                            hours.add(passed_id, true);
                        }
                        else {
                            hours.add(passed_id, open_time.get(1).toString(), open_time.get(2).toString());
                        }
                    }
                    update();
                }
            }
        }
        // Runs in every case, so the table always shows the stored lines after start().
        display();
    }

    /** 
     * Start the stop watch and schedule the timer task.
     */
    public void frameOpened(EclipseFrameEvent evt) {     
        // start() fills the table before the timer task exists, so the first tick never sees a
        // half built table.
        start();
        timer = new Timer();
        // 36000 ms is 36 seconds, one hundredth of an hour, which matches the 0.01 the task adds
        // per tick.
        timer.scheduleAtFixedRate(new IncrementTimeTask(), 36000, 36000);
    }
    
    /**
     * Display the list of timers in the table.
     */
    protected void display() {
        // Tracker lines are numbered from 1, while table rows start at 0.
        int lines = hours.getTrackerCount();
        int default_line = -1;
        
        // Populate the table in line order
        EDynArray dt_tm = new EDynArray(Tools.raise(hours.getCurrentDateTime()));
        int cur_date = Tools.uniInt(dt_tm.get(1, 1,  1));
        int cur_time = Tools.uniInt(dt_tm.get(1, 1,  2));
        for (int line=0; line<lines; line++) {
            table.addRow();
            setRow(line+1, line, cur_date, cur_time);
            if (default_line < 0 && !hours.isPaused(line + 1)) {
                default_line = line + 1;
            }
        }
        
        if (passed_id != null && !passed_id.equals("")) {
            default_line = Math.max(1, hours.getOffset(passed_id));
        }
        else if (!previous_id.equals("")) {
            default_line = Math.max(1, hours.getOffset(previous_id));
        }
        
        // With no lines, or every line paused, the first row is selected.
        if (default_line < 1) {
            default_line = 1;
        }
        
        table.selectCellAt(default_line-1, 0);
        table.requestFocus();
    }
    
    /**
     * Refresh data in a specific row in the timer list.
     * Check for the existence of a row matching the log id.
     * If it exists and the action is to 'delete' then delete
     * the row.  If the action is reset then set the lapse
     * time back to 0.
     */
    public void refreshRow(String log_id, int type) {
        // Several rows with the same id are all handled; a deleted row shifts later rows up before
        // i moves on.
        for (int i=0; i<table.getRowCount()-1; i++) {
            if (table.getIDValueAt(i, 0).equals(log_id)) {
                if (type == STOP) 
                    table.deleteRow(i);
                else if (type == RESET)
                    table.setValueAtAbsolute("0.00", i, 2, false);
            }
        }
    }
    
    /**
     * Sets up a table row based on the current line
     * of the TrackingHours object the parent object
     * maintains.
     * @param row int the row to set data on the table
     */
    protected void setRow(int row) {
        // Looks up the hours line through the id in column 0, so it works even when rows and lines
        // are out of step.
        EDynArray dt_tm = new EDynArray(Tools.raise(hours.getCurrentDateTime()));
        int cur_date = Tools.uniInt(dt_tm.get(1, 1,  1));
        int cur_time = Tools.uniInt(dt_tm.get(1, 1,  2));
        int line = hours.getOffset(table.getIDValueAt(row, 0));
        setRow(line, row, cur_date, cur_time);
    }
    
    /**
     * Sets up a table row based on the current line
     * of the TrackingHours object the parent object
     * maintains.
     * @param line int the line on the tracking hours to get data
     * @param row int the row on the table to set data
     * @param cur_date int the current system date
     * @param cur_time int the current system time 
     */
    protected void setRow(int line, int row, int cur_date, int cur_time) {
        // Status values: "*" shows a stored lapse from field 5, "P" paused, "I" incremental and
        // running, blank running.
        String lapse_time = "0";
        String status = " ";
        String ovrd = hours.getField(6, line).toString();
        String app_time = hours.getField(5, line).toString();
        
        if (ovrd.equals("")) {
            // A stored lapse in field 5 is shown as is, converted back with oconvMR at 2 decimals,
            // and no elapsed time is computed.
            if (Tools.uniBoolean(app_time)) {
                lapse_time = Tools.oconvMR(app_time, 2);
                status = "*";
            }
            else {
                if (hours.isPaused(line)) 
                    status = "P";
                // Elapsed time is computed from the given date and time, so display() can pass one
                // reading for every row.
                lapse_time = number_format.format(hours.getLapseTime(line, cur_date, cur_time));
            }
        }
        else {
            if (hours.isPaused(line)) {
                status = "P";
            }
            else {
                status = "I";
            }
            lapse_time = number_format.format(hours.getLapseTime(line, cur_date, cur_time));
        }
        
        //Set values in row
        table.setValueAtAbsolute(hours.getField(1, line), row, 0, false);
        table.setValueAtAbsolute(hours.getDescription(line), row, 1, false);
        // The formatter writes small negative results as "-0.00"; such values show as "0.00".
        if (lapse_time.equals("-0.00")) 
            lapse_time = "0.00";
        table.setValueAtAbsolute(lapse_time, row, 2, false);
        table.setValueAtAbsolute(status, row, 3, false);
        table.setValueAtAbsolute(hours.getField(2, line), row, 4, false);
    }
    
    /**
     * Initialize the content of the tracking window
     */
    public void initContent() {
        // Components must exist before createContent places the table, and the listener
        // registration comes last.
        initComponents();
        createContent();
        MessageDispatcher.addMessageListener("TRACKER_VIEWED", this);
    }

    public void focusGained(FocusEvent ev) {}

    public void focusLost(FocusEvent ev) {}

    public void messageReceived(MessageEvent e) {
        // The selected id is kept so display() can reselect it, since refresh() clears the passed
        // id.
        int row = table.getSelectedRow();
        if (row >= 0) 
            previous_id = table.getIDValueAt(row, 0);
        else
            previous_id = "";
        refresh();
    }

    private boolean opened = false;
    private String previous_id = "";
    /**
     * Public and static so every stop watch shares one lock around hours.update().
     */
    public static final Object UPDATE_LOCK = new Object();
    private static final Logger LOGGER = Logger.getLogger(CallTrackingStopWatch.class);
    static {
        // Two fixed decimals with no grouping and at least one integer digit. Example: 1234.5
        // formats as "1234.50" and 0.125 as "0.12" under DecimalFormat's default half-even
        // rounding.
        number_format = new DecimalFormat();
        number_format.setGroupingUsed(false);
        number_format.setMinimumIntegerDigits(1);
        number_format.setMaximumFractionDigits(2);
        number_format.setMinimumFractionDigits(2);
    }

    protected void initComponents() {

        Validation tracker_val = new CallTrackingValidation(this);
        task_validation = new ControlValidation("TASK.CODES");
        
        // Setup table columns and create table
        // "Tracker", "Tracker Comment", "Lapse Time", "S", "Taskcode"
        EclipseTableColumn[] column = new EclipseTableColumn[5];
        // Column order here defines the column numbers used throughout the class.
        column[0] = TableColumnFactory.createInputTableColumn("Tracker", tracker_val, 10, true, false, true, 12);
        column[1] = TableColumnFactory.createReadOnlyColumn("Tracker Comment", false, 30);
        column[2] = TableColumnFactory.createNumberColumn("Lapse Time", 2, 0, true, true, false, false, 15);
        column[3] = TableColumnFactory.createReadOnlyColumn("S", false, 3);
        column[4] = TableColumnFactory.createInputTableColumn("Taskcode", task_validation, -1, false, false, true, 12);
        table = new EclipseTable(column, true, true, false);
        table.setVisibleRowCount(7);        
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        table.setEditabilityVerifier(this);
        table.addMouseListener(this);
        addViewOnlyComponent(table);
        
        // Table popups
        EMenuItem[] items = new EMenuItem[6];
        items[0] = new EMenuItem("Start");
        items[1] = new EMenuItem("Stop");
        items[2] = new EMenuItem("Pause");
        items[3] = new EMenuItem("Dial");
        items[4] = new EMenuItem("Edit Tracker");
        items[5] = new EMenuItem("Cancel");
        // Each popup item's command is its label, so the popup reuses the menu branches in
        // actionPerformed.
        for (int j=0; j<items.length; j++) {
            items[j].setActionCommand(items[j].getText());
            items[j].addActionListener(this);
        }
        table.setPopupMenuItems(items);

        // Loaded here as well as in refresh(), since start() and display() need it when the frame
        // opens.
        hours = new TrackingHours(EclipseSession.getUserID());
    }

    /**
     * Set up main visual appearance 
     */
    protected void createContent() {
        // Set up main panel
        setLayout(new BorderLayout());
        add(table.getScrollContainer(), BorderLayout.CENTER);
    }
    
    /**
     * A visual class used to prompt for a start time
     * when catching up on old timer data.
     */
    public class StartTime extends ContentPane {
        protected String cur_time;
        protected InputField ret_input;
        
        /**
         * Class constructor.  Sets up all content for this window.
         */
        public StartTime() {
            // Get host time
            EDynArray date_time = ToolsDateTime.getHostDateTime(true);
            // The second part of the host date and time value is the time, used as the default for
            // both fields.
            cur_time = date_time.toString(2);
            
            // Define time fields
            InputField cur_input = new InputField("",null,-1,false);
            cur_input.setID(cur_time);
            cur_input.setDisplayString(ToolsDateTime.convertEclipseTime(cur_time));
            cur_input.setEditable(false);
            Dimension size = cur_input.getPreferredSize();
            size.width = 100;
            cur_input.setPreferredSize(size);
            // Only this field is editable; its id starts as the current time, so pressing OK
            // without changes returns now.
            ret_input = new InputField("", new TimeValidation(), -1, false);
            ret_input.setID(cur_time);
            ret_input.setDisplayString(ToolsDateTime.convertEclipseTime(cur_time));
            
            // Set visual components
            JPanel center = new JPanel(new GridBagLayout());
            GridBagConstraints c = Tools.createConstraints();
            center.add(new JLabel("Current Time"), c);
            center.add(new JLabel("Start Time"), c);
            c.gridx++;
            c.weightx = 1d;
            center.add(cur_input, c);
            center.add(ret_input, c);
            center.setBorder(BorderFactory.createTitledBorder(""));
            EButton ok = new EButton("", "OK");
            ok.setMnemonic('O');
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    StartTime.this.closeWindow();
                }
            });
            JPanel bottom = new JPanel(new FlowLayout());
            bottom.add(ok);
            setLayout(new BorderLayout());
            add(center, BorderLayout.CENTER);
            add(bottom, BorderLayout.SOUTH);
        }
         
        
        public String getTitle() {
            return "Start Timer";
        }
        
        /**
         * Get the value entered on the input field
         * @return String a EclipseTime string
         */
        public String getReturnValue() {
            // The field holds the time as the user entered it; the caller stores the converted
            // form in field 3 after the date.
            String s = ret_input.getID();
            
            // Convert to system time
            return ToolsDateTime.convertUserTimeToSystemTime(s);
        }
        
        /**
         * Implemented to start focus on the input field.
         */
        public void frameOpened(EclipseFrameEvent evt) {
            ret_input.requestFocus();
            // Sets the outer window's flag while this dialog is open.
            CallTrackingStopWatch.this.opened = true;
        }
        
        public void closeWindow() {
            super.closeWindow();
        }
    }

    private class IncrementTimeTask extends TimerTask {
        public void run() {
            // Runs on the Timer's thread; it changes only the displayed text, and the stored hours
            // are left alone.
            if (table != null) {
                for (int i = 0; i < table.getRowCount(); i++) {
                    String s = table.getDisplayValueAt(i, 2);
                    // Empty and paused rows are skipped. Example: "1.25" becomes "1.26" after one
                    // tick.
                    if (s != null && !s.equals("") && !table.getDisplayValueAt(i, 3).equals("P")) {
                        double d = Tools.uniDouble(s);
                        d += .01;
                        table.setValueAtAbsolute(number_format.format(d), i, 2, false);
                    }
                }
            }
        }
    }    
    
    /**
     * Window class to stop the timer and press in the time,
     * task code, and stage.  The tracker id is the key to the
     * TRACKING.LOG file and is not changeable.
     */
    private class StopHoursDialog extends ContentPane {
        private InputField task_code_field;
        private InputField stage_field;
        /**
         * Formatted lapse hours, shown in the task code prompt text.
         */
        private String hours;
        private EDynArray stage_map;
        private String tk_id;
        private String tk_code;
        
        public StopHoursDialog(String hours, String tk_id, String tk_code) {
            this.hours = hours;
            this.tk_id = tk_id;
            this.tk_code = tk_code;
        }
        
        /**
         * Initialize the contents of the dialog.
         * Make a standard map and create a change listener
         * on the task code
         */
        public void initContent() {
            // Get stages control entry on project or default to valid list
            EDynArray stages = Tools.readRecord("PROJ.HOURS", tk_id, 6);
            if (stages == null || stages.toString().equals("")) {
                stages = Tools.readControlRecord("VALID.PROJ.STAGES");
            }
            if (stages == null) {
                stages = new EDynArray();
            }
            
            // Pairs task codes in attribute 1 with stages at the same position in attribute 2.
            stage_map = Tools.readControlRecord("VALID.PROJ.HOUR.CODES");
            if (stage_map == null) {
                stage_map = new EDynArray();
            }
            
            task_code_field = new InputField("", new ControlValidation("TASK.CODES"), -1, true);
            task_code_field.addInputChangeListener(new InputChangeListener() {
                public void inputValueChanged(InputChangeEvent e) {
                    // Picking a task code fills the matching stage; a code not in the map leaves
                    // the stage unchanged.
                    int pos = Tools.locate(e.getNewID(), stage_map, 1, 0);
                    if (pos > 0) {
                        stage_field.setValue(stage_map.toString(2, pos));
                    }
                }
            });
            task_code_field.setValue(tk_code);
            stage_field = new InputField("", new DataValidation(stages), -1, true);
            
            task_code_field.setPreferredWidth(10);
            InputPanel p = new InputPanel();
            p.add("Add "+hours+" to "+tk_id+" With Task Code", task_code_field);
            p.add("Stage", stage_field);
            JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
            bp.add(new EButton("", "OK", 'O', this));
            bp.add(new EButton("", "Cancel", 'C', this));
            setLayout(new BorderLayout());
            add(p, BorderLayout.NORTH);
            add(bp, BorderLayout.SOUTH);
            setTitle("Stop Watch");
        }
        
        /**
         * Handle the OK event.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("OK")) {
                // OK needs a task code; the dialog stays open and refocuses the field otherwise.
                if (task_code_field.getID().equals("")) {
                    EclipseOptionPane.showErrorMessage("Enter_Task_Code", this, "Please enter a task code");
                    task_code_field.requestFocus();
                    return;
                }
                // Only a valid OK sets the return value that stopRow compares with "OK"; Cancel
                // closes without setting it.
                setReturnValue("OK");
            }
            closeWindow();
        }
        
        /**
         * Return the selected task code.
         * @return String task code
         */
        public String getTaskCode() {
            return task_code_field.getID();
        }
        
        /**
         * Return the selected stage.
         * @return String stage
         */
        public String getStage() {
            return stage_field.getID();
        }
    }
}
