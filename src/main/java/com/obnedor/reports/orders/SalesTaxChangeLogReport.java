/*
 * Collects a branch, a date range, an optional user and a sort order for a sales tax change log,
 * and turns them into a numbered parameter list for the routine named by getPhantomRoutine.
 * buildComponents creates the inputs, registers the required ones and lays them out.
 * runReportAllowed checks the start date, end date and sort order for blanks, showing an error and
 * focusing the first blank one. getParameterList then reads the fields. The fields are assigned
 * only in buildComponents, so the other methods depend on it having run first.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class SalesTaxChangeLogReport extends AbstractReportPane {
    protected DateInput start_input, end_input;

    protected BranchInputField branch_input;
    protected InputField user_input;
    protected InputField sortby_input;
    protected StartEndDateVerifier verifier;

    public SalesTaxChangeLogReport() {
        super("S");
    }

    protected String getReportTitle() {
        return "Sales Tax Change Log Report";
    }

    protected String getPhantomRoutine() {
        return "SLS.PHR.TAX.CHG.LOG";
    }

    /**
     * The checks run in the order start, end, sort-by and return at the first blank, so only one
     * field is reported and focused at a time. The user field is not checked, so it may be left
     * blank.
     */
    protected boolean runReportAllowed() {
        if (start_input.getID().equals("")) {
            showErrorMsg("Start date field");
            start_input.requestFocus();
            return (false);
        }

        if (end_input.getID().equals("")) {
            showErrorMsg("End date field");
            end_input.requestFocus();
            return (false);
        }

        if (sortby_input.getID().equals("")) {
            showErrorMsg("Sort by field");
            sortby_input.requestFocus();
            return (false);
        }

        return (true);
    }

    /**
     * Appends a fixed suffix to the label, so "Start date field" becomes "Start date field must
     * not be blank!". The message is shown under the pane's title.
     */
    public void showErrorMsg(String what_error) {
        EclipseOptionPane.showErrorMessage(
            "showErrorMsg",
            this,
            what_error + " must not be blank!", getTitle());
    }

    /**
     * Each value goes to a fixed position: 1 branch list, 2 branch display, 3 and 4 the dates, 5
     * the user ID (possibly empty), 6 the sort order and 7 the selection criteria. Reordering
     * these calls changes which value lands at each index.
     */
    protected EDynArray getParameterList() {
    	// Only the display text comes from branch_input; the branch list is taken from Tools
    	// without reading this field.
    	String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
    	String br_list = Tools.getBranchListParameter();
    	EDynArray param_list = new EDynArray();
    	param_list.set(1, br_list);
    	param_list.set(2, br_disp);
    	param_list.set(3, start_input.getID());
    	param_list.set(4, end_input.getID());
    	param_list.set(5, user_input.getID());
    	param_list.set(6, sortby_input.getID());
    	param_list.set(7, getSelectionCriteria());
    	return(param_list);
    }

    protected void buildComponents() {
        InputPanel startpanel = new InputPanel();

        branch_input = new BranchInputField("Branch", 10, true, false);
        branch_input.setAsInitialIDField(true);

        start_input = new DateInput("Start Date", true);
        end_input = new DateInput("End Date", true);

        verifier = new StartEndDateVerifier(start_input, end_input, this);

        user_input =
            new InputField(
                "User",
                new Validation("S:VERF.USER.ID", "MCU"),
                -1,
                true,
                "User ID Selection",
                "INITIALS");

        // Because "Branch by Invoice" is set as the default below, the sort-by blank check in
        // runReportAllowed passes unless the user clears the field.
        sortby_input =
            new InputField("Sort by", new DataValidation(",Branch by Invoice,Customer by Branch by Invoice"), 60, false);
        sortby_input.setValue("Branch by Invoice");

        // These messages are separate from the blank checks in runReportAllowed, which build their
        // own wording through showErrorMsg.
        addRequiredField(branch_input, "The branch field is required.");
        addRequiredField(start_input, "The start date is required.");
        addRequiredField(end_input, "The end date is required.");
        addRequiredField(sortby_input, "The sort by is required/");

        startpanel.add("Branch  ", branch_input);
        startpanel.add("Start Date  ", start_input);
        startpanel.add("End Date  ", end_input);
        startpanel.add("User ", user_input);
        startpanel.add("Sort by ", sortby_input);

        // Under BorderLayout, adding the panel without a constraint places it in the center
        // region.
        setLayout(new BorderLayout());
        add(startpanel);
    }
}
