/*
 * Gathers a branch, a date range and three choice fields for the sales tax journal, and sends them
 * as an eight-position parameter list. buildComponents creates the inputs and registers the branch
 * and both dates as required. It also attaches a start-date listener that fills an empty end date.
 * When the frame opens, reportFrameOpened selects all branches and fills in the default choices.
 * runReportAllowed defers entirely to the base class's checkRequiredFields.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class SalesTaxJournal extends AbstractReportPane {
	protected DateInput start_date_input;
	protected DateInput end_date_input;

	protected InputField summary_input;
	protected InputField invoice_input;
	protected BranchInputField branch_input;
	protected InputField credits_input;
    protected StartEndDateVerifier verifier;

	public SalesTaxJournal() {
		super("S");
	}

	/**
	 * Builds the data to be sent as input parameters to the phantom.
	 *
	 * @return  The parameter list of data to be sent as input parameters to the phantom.
	 */
	protected EDynArray getParameterList() {
    	// br_disp is derived from the branch field's display string, which reportFrameOpened sets
    	// to "ALL".
    	String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
    	String br_list = Tools.getBranchListParameter();
        EDynArray param_list = new EDynArray();
        // The positions are: 1 and 2 the dates, 3 the branch list, 4 the branch display, 5 summary
        // or detail, 6 invoiced or paid, 7 the selection criteria and 8 the credits choice.
        param_list.set(1, start_date_input.getID());
        param_list.set(2, end_date_input.getID());
        param_list.set(3, br_list);
        param_list.set(4, br_disp);
        param_list.set(5, summary_input.getID());
        param_list.set(6, invoice_input.getID());
        param_list.set(7, getSelectionCriteria());
        param_list.set(8, credits_input.getID());
        return (param_list);
	}

	/**
	 * The Title to show on the selection criteria dialog.
	 */
	protected String getReportTitle() {
		return "Sales Tax Journal";
	}

	/**
	 * The phantom routine that runs the report.
	 */
	protected String getPhantomRoutine() {
		return "AR.PHR.SALES.TAX";
	}

	/**
	 * Only allow the report to run if all the required fields are filled in.
	 */
	protected boolean runReportAllowed() {
        return checkRequiredFields();
	}

	protected void buildComponents() {
		branch_input = new BranchInputField("Branch", 15, true, false);
		branch_input.setAsInitialIDField(true);

        addRequiredField(branch_input, "The branch field is required.");

		start_date_input = new DateInput("StartDate", true);
		addRequiredField(start_date_input, "The start date field is required.");
		// The end date is copied from the start date only while the end date is empty, so a value
		// the user has already entered is kept.
		start_date_input.addInputChangeListener(new InputChangeListener() {
			public void inputValueChanged(InputChangeEvent evt) {
				if (end_date_input.getID().length() == 0) {
					end_date_input.setValue(start_date_input.getValue());
				}
			}
		});
		end_date_input = new DateInput("EndDate", true);
        addRequiredField(end_date_input, "The end date field is required.");
        // The verifier takes both date inputs, so it is created only after end_date_input exists.
        verifier = new StartEndDateVerifier(start_date_input, end_date_input, this);

		summary_input = new InputField("Summary", new DataValidation(",Summary,Detail"), 10, true);
		invoice_input = new InputField("Invoice", new DataValidation(",Invoiced,Paid"), 10, true);
		credits_input = new InputField("Credits", new DataValidation(",Include,Exclude,Only"), 10, false);

		InputPanel panel = new InputPanel();
		panel.add(branch_input.getBranchLabel(), branch_input);
		panel.add("Start Date", start_date_input);
		panel.add("End Date", end_date_input);
		panel.add("Summary/Detail", summary_input);
		panel.add("Invoiced/Paid ", invoice_input);
		panel.add("Credits", credits_input);

		this.setLayout(new BorderLayout());
		// NORTH keeps the panel at the top at its preferred height instead of stretching it to
		// fill the pane.
		this.add(panel,BorderLayout.NORTH);

		this.setTitle("Sales Tax Journal");
	}

	/**
	 * Initialize fields when dialog opens.
	 */
	public void reportFrameOpened(EclipseFrameEvent evt) {
		// Both calls are made: the selection covers all branches, and the display string is what
		// getParameterList later passes to Tools as the branch display.
		branch_input.setSelectedBranchesToAll();
		branch_input.setDisplayString("ALL");
		// These defaults are reapplied each time the frame opens, replacing any choices left from
		// before.
		summary_input.setValue("Summary");
		invoice_input.setValue("Invoiced");
		credits_input.setValue("Include");
	}
}
