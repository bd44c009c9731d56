package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class SalesTaxOverrideReport extends AbstractReportPane implements InputChangeListener {
	protected DateInput start_date, end_date;
	protected BranchInputField branch_input;
	protected InputField invoice_input, show_input;
	protected InputField creditsInput;

	public SalesTaxOverrideReport() {
		super("S");
	}

	public String getPhantomRoutine() {
		return("AR.PHR.TAX.OVERRIDES");
	}

	public EDynArray getParameterList() {
		String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
    	String br_list = Tools.getBranchListParameter();
		// The eight values are joined in a fixed order, with seven separators: start, end, branch
		// list, branch display, show choice, invoice choice, selection criteria and credits.
		String list =
			start_date.getID()    + "\u00fe" +
			end_date.getID()      + "\u00fe" +
			br_list   + "\u00fe" +
			br_disp   + "\u00fe" +
			show_input.getDisplayString()    + "\u00fe" +
			invoice_input.getID() + "\u00fe" +
			getSelectionCriteria() + "\u00fe" +
			creditsInput.getID();
		return(new EDynArray(list));
	}

	protected boolean runReportAllowed() {
		// Any blank field fails the check. Unlike the other reports, one shared message is shown
		// and focus is not moved to the blank field.
		if ((start_date.getID().equals("")) || (end_date.getID().equals(""))
            || (branch_input.getID().equals(""))
            || (show_input.getID().equals(""))
            || (invoice_input.getID().equals(""))
            || creditsInput.getID().equals("")
            ) {
			EclipseOptionPane.showErrorMessage("runReportAllowed", this, "All fields must be filled in to run this report.");
			return(false);
		}
		return(true);
	}

	public void buildComponents() {
		start_date   = new DateInput("start_date", true);
		// end_date is created on the next line, before any user edit can fire this listener.
		start_date.addInputChangeListener(this);
		end_date = new DateInput("end_date", true);
		branch_input = new BranchInputField("branch_input", 15, true, false);
		branch_input.setAsInitialIDField(true);
		invoice_input = new InputField("invoice_input", new DataValidation(",Invoiced,Paid"),15, false);
		// Invoice and credits get defaults, but show_input has none, so the user must pick one
		// before runReportAllowed passes.
		invoice_input.setValue("Invoiced");
		show_input = new InputField("show_input", new DataValidation(",Only Zero Tax Amounts,Only Tax Overrides,Zeros and Overrides"),22, false);
		creditsInput = new InputField("creditsInput", new DataValidation(",Include,Exclude,Only"),8, false);
		creditsInput.setValue("Include");

		InputPanel toppanel = new InputPanel();
		toppanel.add("Branch/Territory", branch_input);
		toppanel.add("Start Date", start_date);
		toppanel.add("End Date", end_date);
		toppanel.add("Include", show_input);
		toppanel.add("Invoiced/Paid", invoice_input);
		toppanel.add("Credits", creditsInput);

		this.setLayout(new BorderLayout());
		this.add(toppanel, BorderLayout.CENTER);
		pack();
		this.setTitle("Sales Tax Overrides Report");
	}

	public String getReportTitle() {
		return("Sales Tax Overrides Report");
	}

	public void inputValueChanged(InputChangeEvent event) {
		Object src = event.getSource();
		if (src.equals(start_date)) {
			// The end date is always overwritten, even when it already holds a value. If the start
			// is set to a date, the end date gets that same ID and display text.
			end_date.setID(event.getNewID());
			end_date.setDisplayString(event.getNewDisplayString());
		}
	}

    /**
     * Initialised to "Invoiced", the same value as invoice_input's default.
     */
    protected String sel_type = "Invoiced";
    protected String opt;
}
