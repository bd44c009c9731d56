/*
 * Builds a Swing report pane that collects settings for automatic shipping-ticket printing, either
 * for a new job or for one already queued under a system queue ID. On open, an empty queue ID
 * fills defaults (terminal or home branch, a 6 PM stop time, tomorrow's ship date); otherwise
 * loadReport reads the queued job's arguments and pushes them into the fields through setData.
 * Every field round-trips through one 14-slot EDynArray: getDataVals builds it and setData reads
 * it back. That array is stored by Save and Recall as CONTROL records keyed "ORDER.PRINT~" plus a
 * work ID, and is handed to the run through getParameterList after runReportAllowed validates it.
 * Edits are tracked only for a queued job, so closing without saving can ask for confirmation.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.client.ClientResources;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class AutomaticShipTicketPrint extends AbstractReportPane implements ActionListener {

    /**
     * Sets all three formatters to the user's default time zone before any field is filled, so
     * display times and the compact times written back are read in the same zone. A non-empty sqID
     * makes the pane edit that queued job; sched is kept as-is and completed later by getSchedule.
     */
    public AutomaticShipTicketPrint(String sqID, EDynArray sched) {
        super(NO_SELECTION_TYPE);

        date_format.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
        time_format.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
        ecl_time.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());

        systemQueueID = sqID;
        schedule = sched;
    }

    /**
     * Opens the pane for a new job: the empty queue ID leads reportFrameOpened to defaults instead
     * of loadReport, and leaves change tracking off.
     */
    public AutomaticShipTicketPrint() {
        this("", new EDynArray());
    }

    @Override
    public ContentPane getMessageReceiverContentPane() {
        return null;
    }

    @Override
    protected void buildComponents() {
        setTitle("Automatic Shipping Ticket Printing");
        buildBody();
    }

    @Override
    protected String getReportTitle() {
        return "Automatic Shipping Ticket Printing";
    }

    @Override
    protected String getPhantomRoutine() {
        String routines = "SOE.PH.ORDER.PRINT";
        routines = routines + "\u00fdSOE.DVR.ORDER.PRINT";
        routines = routines + "\u00fd" + getScreenID();
        return routines;
    }

    /**
     * Fills the first value with the report title only when it is empty, and writes it into the
     * shared schedule array, so later calls keep that title.
     */
    @Override
    protected String getSchedule() {
        if (schedule.get(1, 1).equals("")) {
            schedule.set(1, 1, getReportTitle());
        }
        return schedule.toString();
    }

    @Override
    protected String getSystemQueueID() {
        return systemQueueID;
    }

    /**
     * An empty queue ID means a new job, so defaults are set here; otherwise the queued job's
     * saved arguments are loaded.
     */
    @Override
    public void reportFrameOpened(EclipseFrameEvent ev) {

        if (systemQueueID.isEmpty()) {

            // Default branch comes from the terminal definition, else the user's home branch
            EDynArray tty_location = Tools.readRecord("TTY.DEFINE", ClientResources.getTerminalID());
            // Falls back to the home branch when the terminal record is missing or has no value in
            // attribute 9.
            if (tty_location == null || tty_location.get(9) == null) {
                branch.setValue(UserInformation.getField(Initials.HOME_BRANCH).get(1, 1));
            } else {
                branch.setValue(tty_location.get(9).toString());
            }

            try {
                // Default stop time is 18:00 today in the user's zone, shown as "06:00 PM" plus
                // the zone abbreviation; setEclTime then turns the shown text into the stored ID.
                // Any failure leaves the field blank.
                Calendar c = Calendar.getInstance(TimeZoneUtil.getUsersDefaultTimeZone());
                c.set(Calendar.HOUR_OF_DAY, 18);
                c.set(Calendar.MINUTE, 00);

                stop_printing.setValue(time_format.format(c.getTime()));
                setEclTime(stop_printing);
            } catch (Exception e) {
                stop_printing.setValue("");
            }

            try {
                // Tomorrow's date is stored as the field's ID in Eclipse form, unlike
                // setDefaultData, which sets the display value.
                GregorianCalendar c = new GregorianCalendar();
                c.add(Calendar.DATE, 1);

                include_ship.setID(ToolsDateTime.convertDateJavaToEclipse(c.getTime()));
            } catch (Exception e) {
                include_ship.setValue("");
            }
        } else {
            loadReport();
        }
    }

    /**
     * Reads the queued job's arguments and maps them onto the 14 data slots that setData expects.
     * The mapping is: slot 1 is the branch ID, slots 2 to 10 are arguments 5 to 13, slot 11 is the
     * two log/print values from argument 14, slot 12 is the branch display string, slot 13 is
     * argument 16, and slot 14 is argument 17.
     */
    protected void loadReport() {
        // Load data
        try {
            EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
            sbr.setArg(1, systemQueueID);
            sbr.call();

            // check if any error
            String err = sbr.getArg(0);

            // Any error text aborts the load, leaving the fields as they were built.
            if (!err.isEmpty()) {
                EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
                return;
            }

            // Argument 2 holds the report options and is handed to report_options before the
            // branches are resolved.
            report_options.setDRPT(new EDynArray(sbr.getArg(2)));

            EDynArray branches = new EDynArray(sbr.getArg(4));

            // A "$BRLIST$" prefix marks a stored branch-list parameter rather than literal
            // branches, so it is resolved again for the saving user together with the display
            // string from argument 15.
            if (branches.get(1, 1).toString().startsWith("$BRLIST$")) {
                // Reconstruct Branch list from branch display string
                String userID = sbr.getArg(3);
                String brList = branches.toString();
                String brDisp = sbr.getArg(15);

                branches = getCurrentBranches(brList, brDisp, userID);
                branch.setID(branches.get(1).toString());
                branch.setDisplayString(branches.get(2).toString());
            } else {
                branch.setSelectedBranches(branches);
            }

            EDynArray inpdata = new EDynArray();

            inpdata.set(1, branch.getID());
            inpdata.set(2, sbr.getArg(5));
            inpdata.set(3, sbr.getArg(6));
            inpdata.set(4, sbr.getArg(7));
            inpdata.set(5, sbr.getArg(8));
            inpdata.set(6, sbr.getArg(9));
            inpdata.set(7, sbr.getArg(10));
            inpdata.set(8, sbr.getArg(11));
            inpdata.set(9, sbr.getArg(12));
            inpdata.set(10, sbr.getArg(13));

            EDynArray logPrt = new EDynArray(sbr.getArg(14));

            inpdata.set(11, 1, logPrt.get(1, 1));
            inpdata.set(11, 2, logPrt.get(1, 2));
            // Slot 12 is read after the branch field was set above, so it holds the resolved
            // display string rather than the raw argument.
            inpdata.set(12, branch.getDisplayString());

            inpdata.set(13, sbr.getArg(16));
            inpdata.set(14, sbr.getArg(17));

            setData(inpdata);

        } catch (Exception e) {
            LOGGER.error(this, e);
        }
    }

    /**
     * Packs the user (attribute 3), branch list (10) and display string (11) into one array passed
     * as argument 0, then reads attributes 10 and 11 back as the current branch IDs and display.
     * On any exception the error is logged and an empty array is returned.
     */
    public EDynArray getCurrentBranches(String brList, String brDisp, String userID) {
        EDynArray branches = new EDynArray();
        try {
            /* Retrieve Current Branches */
            EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
            EDynArray args = new EDynArray();
            args.set(3, userID);
            args.set(10, brList);
            args.set(11, brDisp);
            sbr.setArg(0, args);
            sbr.call();

            args = new EDynArray(sbr.getArg(0));

            branches.set(1, args.get(10));
            branches.set(2, args.get(11));
        } catch (Exception e) {
            LOGGER.error(this, e);
        }
        return branches;
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public boolean hasPrintAbility() {
        return false;
    }

    /**
     * Checks run in a fixed order: the print interval first, then, for exactly one selected
     * branch, a location is required and the branch-printer check is skipped.
     */
    @Override
    protected boolean runReportAllowed() {

        if (printer_every.getValue().equals("")) {
            showErrorMsg("Printer Every mins", printer_every);
            printer_every.requestFocus();
            return false;
        }

        // With a single branch the result depends only on whether a location was chosen.
        if (Tools.dcount(branch.getSelectedBranches(), (char) 253) == 1) {
            if (location.getID().equals("")) {
                showErrorMsg("Location", location);
                return false;
            } else {
                return true;
            }
        }

        // For several branches the subroutine reports "1" in argument 1 when a branch
        // default-printer problem exists, with the message text in argument 2; any other flag lets
        // the run go ahead.
        try {
            EclipseSubroutine sbr = new EclipseSubroutine("UT.CHECK.BR.DFLT.PTR", 3);

            sbr.setArg(0, branch.getSelectedBranches());

            sbr.call();

            String disp_err = sbr.getArg(1);

            if (!disp_err.equals("1")) {
                return true;
            }

            String err_msg = sbr.getArg(2);

            EclipseOptionPane.showErrorMessage("F1", this, err_msg, this.getTitle());

            branch.requestFocus();
            return false;
        } catch (SessionException ue) {
            ue.printStackTrace();

            return false;
        }
    }

    /**
     * Dispatches on the same three strings the extra File menu items are built with, so labels and
     * comparisons must stay in step.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("Recall")) {
            recall();
        } else if (evt.getActionCommand().equals("Save")) {
            save();
        } else if (evt.getActionCommand().equals("Delete")) {
            delete();
        }
    }

    /**
     * Clears the change flag because the current values are being handed to the run; branches go
     * in parameter form (convertBranches true) rather than as literal IDs.
     */
    @Override
    protected EDynArray getParameterList() {
        changed = false;
        return getDataVals(true);
    }

    @Override
    protected EMenuItem[] addAdditionalFileMenuItems() {
        EMenuItem[] menu_items = new EMenuItem[3];

        menu_items[0] = new EMenuItem("Recall", KeyEvent.VK_R);
        menu_items[0].setParentPane(this);
        menu_items[0].addActionListener(this);

        menu_items[1] = new EMenuItem("Save", 118);
        menu_items[1].setParentPane(this);
        menu_items[1].addActionListener(this);

        menu_items[2] = new EMenuItem("Delete", KeyEvent.VK_D);
        menu_items[2].setParentPane(this);
        menu_items[2].addActionListener(this);

        return menu_items;
    }

    /**
     * The subroutine's list serves as both arguments of the validation, restricting the dialog to
     * existing work IDs. The chosen ID is kept in recall_id, so a later Delete targets it; for an
     * ID "DAILY" the record read is "ORDER.PRINT~DAILY".
     */
    private void recall() {
        try {
            EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.ORD.PRINT", 1);
            sbr.call();
            String filelist = sbr.getArg(0);

            recall_id = EclipseOptionPane.showInputDialog("f4", this, "Enter Work ID", new DataValidation(new EDynArray(filelist), new EDynArray(filelist)), 25).get(1, 1, 1).toString();

            // An empty entry, such as a cancelled dialog, leaves the fields untouched.
            if (!(recall_id.equals(""))) {
                EDynArray inpdata = Tools.readRecord("CONTROL", "ORDER.PRINT~" + recall_id);
                setData(inpdata);
            }
        } catch (SessionException ue) {
            String msg = "There was an error calling recall subroutine";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ue);
            LOGGER.error(msg, ue, addlInfo);
        }
    }

    /**
     * Stores the literal selected branches (convertBranches false) in the same slot layout setData
     * reads, so Recall restores them exactly. The entered ID also becomes recall_id for a later
     * Delete.
     */
    private void save() {

        recall_id = EclipseOptionPane.showInputDialog("f5", this, "Enter Work ID", new Validation("", "MCU"), 25).get(1, 1, 1).toString();

        if (!recall_id.equals("")) {
            EDynArray save_data = getDataVals();
            Tools.writeRecord("CONTROL", "ORDER.PRINT~" + recall_id, save_data);
        }
    }

    /**
     * Only an explicit No cancels; any other answer goes on, but nothing is removed unless a work
     * ID was recalled or saved first.
     */
    private void delete() {
        int confirm = EclipseOptionPane.showConfirmDialog("f3", this, "Are you sure you want to delete "
                + recall_id + " ?", "Delete Confirm", EclipseOptionPane.YES_NO_OPTION);

        if (confirm == EclipseOptionPane.NO_OPTION) {
            return;
        }

        if (recall_id != null && !recall_id.equals("")) {
            try {
                EclipseSubroutine sub = new EclipseSubroutine("JAVA.DELETE.RECORD", 3);
                sub.setArg(0, "CONTROL");
                sub.setArg(1, "ORDER.PRINT~" + recall_id);
                sub.call();

                // After a successful delete the form returns to defaults and the ID is cleared, so
                // a second Delete does nothing.
                setDefaultData();
                recall_id = "";
            } catch (Exception ex) {
                LOGGER.error("Failed to complete call to subroutine JAVA.DELETE.RECORD.", ex);
            }
        }
    }

    private EDynArray getDataVals() {
        return getDataVals(false);
    }

    /**
     * Slots: 1 branches, 2 location, 3 interval, 4 avail date, 5 invoice date 1, 6 after time, 7
     * include-ship date, 8 invoice date 2, 9 ship via, 10 stop time, 11 log flag and
     * print-incomplete time as two values, 12 branch display, 13 cut-only flag, 14 exclude-closed
     * flag. Field IDs are stored, not display text, and flags are "1" or "0".
     */
    private EDynArray getDataVals(boolean convertBranches) {
        EDynArray save_data = new EDynArray();

        // True produces parameter forms of the branch list and display for a queued run; false
        // keeps the selected branches themselves for a saved record.
        if (convertBranches) {
            String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1", "1");
            String br_list = Tools.getBranchListParameter();
            save_data.set(1, br_list);
            save_data.set(12, br_disp);
        } else {
            save_data.set(1, branch.getSelectedBranches());
            save_data.set(12, branch.getDisplayString());
        }

        save_data.set(2, location.getID());
        save_data.set(3, printer_every.getID());
        save_data.set(4, avail.getID());
        save_data.set(5, inv_date1.getID());
        save_data.set(6, after.getID());
        save_data.set(7, include_ship.getID());
        save_data.set(8, inv_date2.getID());
        save_data.set(9, ship_via.getID());
        save_data.set(10, stop_printing.getID());

        if (log_prints.isSelected()) {
            save_data.set(11, 1, "1");
        } else {
            save_data.set(11, 1, "0");
        }

        save_data.set(11, 2, print_inc.getID());

        if (cutOnly.isSelected()) {
            save_data.set(13, "1");
        } else {
            save_data.set(13, "0");
        }
        
        if (excClosed.isSelected()) {
            save_data.set(14, "1");
        } else {
            save_data.set(14, "0");
        }

        return save_data;
    }

    /**
     * Reads the field's ID with the display pattern and rewrites it with the compact pattern, e.g.
     * "06:00 PM" plus a zone becomes "06:00PM", then stores the result of Tools.iconv with "MTH"
     * as the ID. So the ID must still be in display form when this runs; a parse or session
     * failure leaves the ID empty.
     */
    private void setEclTime(InputField inp) {
        String time;
        try {
            time = ecl_time.format(time_format.parse(inp.getID()));
            time = Tools.iconv(time, "MTH");
        } catch (ParseException prsex) {
            time = "";
        } catch (SessionException ex) {
            time = "";
            ex.printStackTrace();
        }
        inp.setID(time);
    }

    /**
     * Reverses getDataVals, and also fills the form from the argument array built in loadReport.
     * Slots 1 and 12 form a two-value branch array so both the IDs and the display text are
     * restored.
     */
    private void setData(EDynArray data) {
        EDynArray br_temp = new EDynArray();
        br_temp.set(1, data.get(1));
        br_temp.set(2, data.get(12));

        branch.setValue(br_temp);
        location.setValue(data.get(2));
        printer_every.setValue(data.get(3));
        // Dates convert from Eclipse form to MM/dd/yyyy when conversion succeeds; otherwise the
        // raw slot value is shown unchanged.
        Date d = ToolsDateTime.convertDateEclipseToJava(data.get(4).toString());
        if (d != null) {
            avail.setValue(date_format.format(d));
        } else {
            avail.setValue(data.get(4));
        }

        d = ToolsDateTime.convertDateEclipseToJava(data.get(5).toString());
        if (d != null) {
            inv_date1.setValue(date_format.format(d));
        } else {
            inv_date1.setValue(data.get(5));
        }

        if (data.get(6).toString().equals("")) {
            after.setValue("");
        } else {
            // The stored time is converted to compact "hh:mma" text and reshown in display form.
            // The original stored value is put back as the ID so it round-trips without a further
            // conversion, and a failure blanks the field.
            String time = ToolsDateTime.convertEclipseTime(data.get(6), true);
            try {
                after.setValue(time_format.format(ecl_time.parse(time)));
                after.setID(data.get(6).toString());
            } catch (Exception e) {
                e.printStackTrace();
                after.setValue("");
            }
        }

        d = ToolsDateTime.convertDateEclipseToJava(data.get(7).toString());
        if (d != null) {
            include_ship.setValue(date_format.format(d));
        } else {
            include_ship.setValue(data.get(7));
        }

        d = ToolsDateTime.convertDateEclipseToJava(data.get(8).toString());
        if (d != null) {
            inv_date2.setValue(date_format.format(d));
        } else {
            inv_date2.setValue(data.get(8));
        }

        ship_via.setValue(data.get(9));

        if (data.get(10).toString().equals("")) {
            stop_printing.setValue("");
        } else {
            String time = ToolsDateTime.convertEclipseTime(data.get(10), true);
            try {
                stop_printing.setValue(time_format.format(ecl_time.parse(time)));
                stop_printing.setID(data.get(10).toString());
            } catch (Exception e) {
                e.printStackTrace();
                stop_printing.setValue("");
            }
        }

        // Only the exact value "1" checks a box; blank or any other value leaves it unchecked.
        if (data.get(11, 1).equals("1")) {
            log_prints.setSelected(true);
        } else {
            log_prints.setSelected(false);
        }

        if (data.get(11, 2).toString().equals("")) {
            print_inc.setValue("");
        } else {
            String time = ToolsDateTime.convertEclipseTime(data.get(11, 2), true);
            try {
                print_inc.setValue(time_format.format(ecl_time.parse(time)));
                print_inc.setID(data.get(11, 2).toString());
            } catch (Exception e) {
                e.printStackTrace();
                print_inc.setValue("");
            }
        }

        if (data.get(13).equals("1")) {
            cutOnly.setSelected(true);
        } else {
            cutOnly.setSelected(false);
        }
        
        if (data.get(14).equals("1")) {
            excClosed.setSelected(true);
        } else {
            excClosed.setSelected(false);
        }
    }

    /**
     * Resets every field to the new-job state, matching reportFrameOpened's branch and stop-time
     * defaults, with a 60-minute interval and today as the available-through date.
     */
    private void setDefaultData() {

        EDynArray tty_location = Tools.readRecord("TTY.DEFINE", ClientResources.getTerminalID());
        if (tty_location == null || tty_location.get(9) == null) {
            branch.setValue(UserInformation.getField(
                    Initials.HOME_BRANCH).get(1, 1));
        } else {
            branch.setValue(tty_location.get(9).toString());
        }

        try {
            Calendar c = Calendar.getInstance(TimeZoneUtil.getUsersDefaultTimeZone());
            {
                c.set(Calendar.HOUR_OF_DAY, 18);
                c.set(Calendar.MINUTE, 00);

                stop_printing.setValue(time_format.format(c.getTime()));
                setEclTime(stop_printing);
            }
        } catch (Exception e) {
            stop_printing.setValue("");
        }
        location.setValue("");
        printer_every.setValue("60");

        ship_via.setValue("");

        log_prints.setSelected(false);
        cutOnly.setSelected(false);
        excClosed.setSelected(false);

        avail.setDate(new Date());
        inv_date1.setValue("");

        after.setValue("");
        try {
            GregorianCalendar c = new GregorianCalendar();
            c.add(Calendar.DATE, 1);

            // Unlike reportFrameOpened, tomorrow's date is set as the MM/dd/yyyy display value
            // here.
            include_ship.setValue(date_format.format(c.getTime()));
        } catch (Exception e) {
            include_ship.setValue("");
        }
        inv_date2.setValue("");

        print_inc.setValue("");
    }

    /**
     * Shows "<label> Must Be Entered", e.g. "Location Must Be Entered", then moves focus to the
     * field named.
     */
    private void showErrorMsg(String msg, EComponent comp) {
        EclipseOptionPane.showErrorMessage("f2", this, msg + " Must Be Entered",
                this.getTitle());
        comp.requestFocus();
    }

    /**
     * Creates the branch, location, ship-via, stop-time, interval and checkbox fields; they stay
     * null until this runs, so buildBody must precede any setData or setDefaultData call. The
     * location list is limited to the user's own locations.
     */
    private JPanel createBranchPanel() {
        boolean ignoreAuth = Tools.checkBrAuth("AutomaticShipTicketPrint");
        JPanel p = new JPanel(new GridBagLayout());

        branch = new BranchInputField("Branch", 20, 1, ignoreAuth, false);
        ship_via = new InputField("Ship Via", new Validation("SHIP.VIAS", "MCU"), -1, true, "Ship Via", "Ship Via");

        String user_locations = UserInformation.getField(Initials.LOCATIONS).toString();
        location = new InputField("Locations", new Validation("D:" + user_locations, ""), 15, true);
        stop_printing = new InputField("stop printing", new TimeValidation(true), 20, true);
        printer_every = new NumberInput("Printer every", 0);
        log_prints = new EclipseCheckBox("Log prints for confirm", "Log Prints For Confirm", false);
        cutOnly = new EclipseCheckBox("cutOnly", "Cut Product Orders Only", false);
        excClosed = new EclipseCheckBox("excludeClosedDays", "Exclude From Business Closed Days", false);

        // Listeners are attached only for a queued job, since only then can unsaved edits be lost
        // on close.
        if (!systemQueueID.isEmpty()) {
            branch.addInputChangeListener(this);
            ship_via.addInputChangeListener(this);
            location.addInputChangeListener(this);
            stop_printing.addInputChangeListener(this);
            printer_every.addInputChangeListener(this);
            log_prints.addInputChangeListener(this);
            cutOnly.addInputChangeListener(this);
            excClosed.addInputChangeListener(this);
        }

        // Left group: labels in column 0 and fields in column 1 for rows 0 to 2, with both
        // checkboxes in row 3. The right group starts at column 3.
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.gridy = 0;

        p.add(new JLabel("Branch/Territory"), gc);
        gc.gridx++;

        p.add(branch, gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;

        p.add(new JLabel("Location"), gc);
        gc.gridx++;

        p.add(location, gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0;

        p.add(new JLabel("Ship Via"), gc);
        gc.gridx++;

        p.add(ship_via, gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0;

        p.add(log_prints, gc);
        gc.gridx++;
        gc.weightx = 1;

        p.add(excClosed, gc);

        gc.gridx = 3;
        gc.gridy = 0;

        p.add(new JLabel("Stop Printing Time"), gc);
        gc.gridx++;
        gc.weightx = 1;

        p.add(stop_printing, gc);

        gc.gridx = 3;
        gc.gridy++;
        gc.weightx = 0;

        p.add(new JLabel("Print Intervals(mins)"), gc);
        gc.gridx++;
        gc.weightx = 1;

        p.add(printer_every, gc);

        gc.gridx = 3;
        // Skips row 2, so the cut-only box sits in row 3 beside the left group's checkboxes.
        gc.gridy += 2;
        gc.weightx = 0;

        p.add(cutOnly, gc);

        return p;
    }

    /**
     * Lays out three rows where column 4 holds the avail, include-ship and print-incomplete
     * fields, with long labels spanning columns 0 to 3 and invoice dates in columns 5 and 6.
     */
    private JPanel createDatePanel() {
        JPanel p = new JPanel();

        after = new InputField("After", new TimeValidation(true), 20, true);
        after.setPreferredWidth(10);

        avail = new DateInput("Print all avail", new Date(), true);
        avail.setPreferredWidth(8);

        include_ship = new DateInput("include ship", true);

        print_inc = new InputField("print incomplete", new TimeValidation(true), 20, true);

        inv_date1 = new DateInput("Invoice Date 1", true);
        inv_date1.setPreferredWidth(8);

        inv_date2 = new DateInput("Inv Date 2", true);
        inv_date2.setPreferredWidth(8);

        if (!systemQueueID.isEmpty()) {
            after.addInputChangeListener(this);
            avail.addInputChangeListener(this);
            include_ship.addInputChangeListener(this);
            print_inc.addInputChangeListener(this);
            inv_date1.addInputChangeListener(this);
            inv_date2.addInputChangeListener(this);
        }

        p.setLayout(new GridBagLayout());

        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 4;

        p.add(new JLabel("Print All Available Ship Dates Through"), gc);
        gc.gridx += 4;
        gc.gridwidth = 1;

        p.add(avail, gc);
        gc.gridx++;

        p.add(new JLabel("Invoice Date"), gc);
        gc.gridx++;

        p.add(inv_date1, gc);
        gc.gridx = 0;
        gc.gridy++;

        p.add(new JLabel("After"), gc);
        gc.gridx++;

        p.add(after, gc);
        gc.gridx++;
        gc.gridwidth = 2;

        p.add(new JLabel("Includes All Ship Dates Through"), gc);
        gc.gridx += 2;
        gc.gridwidth = 1;

        p.add(include_ship, gc);
        gc.gridx++;

        p.add(new JLabel("Invoice Date"), gc);
        gc.gridx++;

        p.add(inv_date2, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 4;

        p.add(new JLabel("Print Incomplete Ship When Available After"), gc);
        gc.gridx += 4;
        gc.gridwidth = 1;

        p.add(print_inc, gc);
        gc.gridx++;

        JLabel l = new JLabel("(Blank = Always)");
        l.setForeground(UIManager.getColor("blueText"));
        p.add(l, gc);

        p.setBorder(BorderFactory.createTitledBorder(""));

        return p;
    }

    /**
     * Builds both panels, which creates every input field this pane later reads or sets.
     */
    private void buildBody() {

        this.setLayout(new BorderLayout());
        this.add(createBranchPanel(), BorderLayout.NORTH);
        this.add(createDatePanel(), BorderLayout.SOUTH);

    }

    /**
     * Marks unsaved edits only for a queued job; getParameterList clears the flag when a run is
     * started.
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        if (!systemQueueID.isEmpty()) {
            changed = true;
        }
    }

    /**
     * Any answer other than Yes keeps the window open.
     */
    @Override
    public boolean windowCloseAllowed() {
        if (changed && !systemQueueID.isEmpty()) {
            int ret = EclipseOptionPane.showConfirmDialog("ExitHoldOK", this, "You are about to exit without saving your changes.\n"
                    + "Update to your report parameters will be lost.\nDo you want to continue?", "Detailed Invoice Preview", EclipseOptionPane.YES_NO_OPTION);
            if (ret != EclipseOptionPane.YES_OPTION) {
                return false;
            }
        }
        return true;
    }

    // Private Fields
    private BranchInputField branch; //Branch/Territory Field
    private DateInput avail;
    private DateInput inv_date1;
    private DateInput inv_date2;
    private DateInput include_ship;
    private InputField stop_printing;
    private InputField printer_every;
    private InputField location;
    private InputField ship_via;
    private InputField after;
    private InputField print_inc;
    private EclipseCheckBox log_prints;
    private EclipseCheckBox cutOnly;
    private EclipseCheckBox excClosed;
    /**
     * Set by Recall and Save and read by Delete; null until one of them runs.
     */
    private String recall_id;

    /**
     * Display format for dates shown in the DateInput fields.
     */
    private SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * Display format of time fields, including the zone, e.g. "06:00 PM" plus its abbreviation.
     */
    private SimpleDateFormat time_format = new SimpleDateFormat("hh:mm a zzz");
    /**
     * Compact time form exchanged with convertEclipseTime and Tools.iconv, e.g. "06:00PM".
     */
    private SimpleDateFormat ecl_time = new SimpleDateFormat("hh:mma");
    private String systemQueueID = "";
    /**
     * Schedule passed in by the caller; getSchedule may write the title into its first value.
     */
    private EDynArray schedule = new EDynArray();
    private boolean changed = false;

    private static final String CLASS_NAME = AutomaticShipTicketPrint.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME); 
}
