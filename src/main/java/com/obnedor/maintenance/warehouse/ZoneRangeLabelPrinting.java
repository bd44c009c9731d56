/*
 * Collects a branch, a location range, a location status, a label format and a copy count, and
 * hands them to the LBL.PHR.LOCS.PRINT phantom routine. Changing the branch enables and resets the
 * location inputs. Each location edit is checked through the PRD.LOCATION.DB.CHECK subroutine, and
 * a rejected value is cleared. Before the run, the required fields are checked. The run then looks
 * up the chosen format in the UD.PROD.FORMATS control record to find the form it passes to the
 * spooler.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

/**
 * Report screen for printing labels for a range of locations in a branch.
 */
public class ZoneRangeLabelPrinting extends AbstractReportPane implements ActionListener, InputChangeListener {

    /**
     * Its ID is report parameter 1, and it is argument 1 of every location check, so the location
     * checks depend on a branch being entered.
     */
    private BranchInputField branch_input;

    private InputField beg_location_input;

    private InputField end_location_input;
    private InputField location_stat_input;

    private InputField format_input;

    private NumberInput copies_input;

    /**
     * Holds attribute 1 of the UD.PROD.FORMATS control record; it stays null when setFormats finds
     * that record false.
     */
    private EDynArray validation_formats;

    /**
     * Builds the ZoneRangeLabelPrinting display pane.
     */
    public ZoneRangeLabelPrinting() {
        super(NO_SELECTION_TYPE);
    }

    /**
     * Builds the components for the UI.
     */
    @Override
    protected void buildComponents() {

        add(createTopPanel(), BorderLayout.CENTER);

        setTitle("Zone Range Label Printing");

    }

    /**
     * Creates the InputPanel to hold the Report's data input components.
     * 
     * @return the InputPanel that contains the input fields for entering data
     *         used in creating the report.
     */
    private InputPanel createTopPanel() {

        branch_input = new BranchInputField(getScreenID() + "~branch", 13, -1, false, false);
        branch_input.setAsInitialIDField(true);
        // Each change to the branch runs setLocations, which enables the location fields and
        // clears what was typed there.
        branch_input.addInputChangeListener(this);

        beg_location_input = new InputField("beg_location_input", null, 35, false);
        beg_location_input.addInputChangeListener(this);
        beg_location_input.setPreferredWidth(20);
        // The location inputs start disabled and are enabled only by a branch change.
        beg_location_input.setEnabled(false);

        end_location_input = new InputField("end_location_input", null, 35, false);
        end_location_input.addInputChangeListener(this);
        end_location_input.setPreferredWidth(20);
        end_location_input.setEnabled(false);

        location_stat_input = new InputField("location_stat_input", new DataValidation("P\u00fdS\u00fdF"), 35, true);
        location_stat_input.addInputChangeListener(this);
        location_stat_input.setPreferredWidth(20);
        location_stat_input.setEnabled(false);

        // setFormats, called below, replaces this validation with one built from the control
        // record, or removes it.
        format_input = new InputField("format_input", new DataValidation(validation_formats), 35, false);
        format_input.addInputChangeListener(this);
        format_input.setPreferredWidth(20);
        format_input.setEnabled(false);

        copies_input = new NumberInput("copies_input", 35, false);
        copies_input.addInputChangeListener(this);
        copies_input.setPreferredWidth(20);

        // This call must come after format_input is constructed, because setFormats sets that
        // field's validation, value and enabled state.
        setFormats();

        InputPanel toppanel = new InputPanel();
        toppanel.add("Branch", branch_input);
        toppanel.add("Begining Location", beg_location_input);
        toppanel.add("Ending Location", end_location_input);
        toppanel.add("Location Status", location_stat_input);
        toppanel.add("Format", format_input);
        toppanel.add("Copies", copies_input);
        return toppanel;
    }

    /**
     * This returns the report's title.
     * 
     * @return Zone Range Label Printing.
     */
    @Override
    protected String getReportTitle() {
        return "Zone Range Label Printing";
    }

    /**
     * Returns the fully qualified Phantom name for this report.
     * 
     * @return LBL.PHR.LOCS.PRINT
     */
    @Override
    protected String getPhantomRoutine() {
        return "LBL.PHR.LOCS.PRINT";
    }

    /**
     * Returns the parameters needed for the report as an EDynArray.
     * 
     * @return Parameter list for the report.
     */
    @Override
    protected EDynArray getParameterList() {
        EDynArray params = new EDynArray();

        // The phantom routine receives these by position, so location status sits at 6 after
        // copies; reordering the set calls would shift every value after it.
        params.set(1, branch_input.getID());
        params.set(2, beg_location_input.getID());
        params.set(3, end_location_input.getID());
        params.set(4, format_input.getID());
        params.set(5, copies_input.getID());
        params.set(6, location_stat_input.getID());

        return params;
    }

    /**
     * Calls the PhantomExecute routine to start spooling the report. This has
     * been overridden here to account for formats.
     * 
     * @param option the option to send to the spooler (e.g. SAVE, PRINT,
     * FAX...)
     * @param close_window true to close the window on which the report is run,
     * false otherwise.
     */
    @Override
    protected void runReport(int option, boolean close_window) {

        EDynArray formats = Tools.readControlRecord("UD.PROD.FORMATS");
        String format = format_input.getID();

        // Searches the value positions of attribute 1 for the format; for example, a format found
        // at value 2 yields form = attribute 4, value 2, and a format not found leaves form blank.
        int pos = Tools.locate(format, formats, 1, 1);
        String form = "";
        if (pos > 0) {
            form = formats.get(4, pos).toString();
        }
        PhantomExecute.startReport(this, option, getReportTitle(), getPhantomRoutine(), getParameterList(), report_options, column_setup_type, null, close_window, form, report_currency);
    }

    /**
     * Shows an error dialog.
     * 
     * @param what_error the error string.
     */
    public void showErrorMsg(String what_error) {
        // The caller passes only the field label, and the text " must not be blank!" is appended
        // to it.
        EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " must not be blank!", getTitle());
    }

    @Override
    protected boolean runReportAllowed() {
        // Fields are checked in this order, and only the first blank one is reported and focused;
        // location status and format are not checked here.
        if (branch_input.getID().equals("")) {
            showErrorMsg("Branch Field ");
            branch_input.requestFocus();
            return false;
        }

        if (beg_location_input.getID().equals("")) {
            showErrorMsg("Begining Location Field ");
            beg_location_input.requestFocus();
            return false;
        }

        if (end_location_input.getID().equals("")) {
            showErrorMsg("Ending Location Field ");
            end_location_input.requestFocus();
            return false;
        }

        if (copies_input.getID().equals("")) {
            showErrorMsg("Copies Field ");
            copies_input.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * allow locations to be used.
     * 
     */
    private void setLocations() {
        // Every branch change enables the location and status fields, then clears both locations
        // and resets copies to 1, so values entered for a previous branch are discarded.
        if (!branch_input.equals("")) {
            beg_location_input.setEnabled(true);
            end_location_input.setEnabled(true);
            location_stat_input.setEnabled(true);

        }

        // Set Cursor location
        beg_location_input.requestFocus();
        beg_location_input.setValue("");
        end_location_input.setValue("");
        copies_input.setValue("1");
    }

    /**
     * Sets the format DataValidation.
     */
    private void setFormats() {

        // The record is read twice: first to test it, then to take attribute 1 as the list of
        // allowed formats, and its first value becomes the default format.
        if (Tools.readControlRecord("UD.PROD.FORMATS").toBoolean()) {
            validation_formats = new EDynArray(Tools.readControlRecord("UD.PROD.FORMATS").get(1));
            format_input.setValidation(new DataValidation(validation_formats));
            format_input.setValue(validation_formats.get(1, 1));
        } else {
            // Without the control record, no format validation applies.
            format_input.setValidation(null);
        }

        // The format field is enabled only when a format list was loaded.
        if (validation_formats != null && !validation_formats.equals("")) {
            format_input.setEnabled(true);
        } else if (branch_input.equals("")) {
            format_input.setEnabled(false);
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent event) {
        // Only the branch and the two location fields react; changes to status, format or copies
        // are ignored.
        if (event.getSource().equals(branch_input)) {
            setLocations();
        } else if (event.getSource().equals(beg_location_input)) {
            validateLoc(1);
        } else if (event.getSource().equals(end_location_input)) {
            validateLoc(2);
        }

    }

    /**
     * 
     * Validate Location
     */
    private void validateLoc(int loc) {
        // loc 1 selects the beginning location, and any other value selects the ending one. Both
        // branches make the same 7-argument call, with the location in arg 0 and the branch in arg
        // 1.
        if (loc == 1) {
            EclipseSubroutine validLocSubr = new EclipseSubroutine("PRD.LOCATION.DB.CHECK", 7);
            validLocSubr.setArg(0, beg_location_input.getID());
            validLocSubr.setArg(1, branch_input.getID());
            try {
                validLocSubr.call();
            } catch (SessionException ex) {
                // A failed call is only logged; arg 5 is still read below.
                LOGGER.error("There was an error calling PRD.LOCATION.DB.CHECK", ex);
            }

            // A "0" in arg 5 rejects the location, so the field is cleared and refocused for
            // re-entry.
            if (validLocSubr.getArg(5).equals("0")) {
                beg_location_input.setValue("");
                beg_location_input.requestFocus();
            }
        } else {
            EclipseSubroutine validLocSubr = new EclipseSubroutine("PRD.LOCATION.DB.CHECK", 7);
            validLocSubr.setArg(0, end_location_input.getID());
            validLocSubr.setArg(1, branch_input.getID());
            try {
                validLocSubr.call();
            } catch (SessionException ex) {
                LOGGER.error("There was an error calling PRD.LOCATION.DB.CHECK", ex);
            }

            if (validLocSubr.getArg(5).equals("0")) {
                end_location_input.setValue("");
                end_location_input.requestFocus();
            }
        }
    }

    /**
     * Hold, email and fax are all switched off for this report.
     */
    @Override
    public boolean hasHoldAbility() {
        return false;
    }

    @Override
    public boolean hasEmailAbility() {
        return false;
    }

    @Override
    public boolean hasFaxAbility() {
        return false;
    }
}
