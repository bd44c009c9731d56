/*
 * Collects a branch, a date range and a customer selection and passes them to JS.PHR.SERVICE.RPT
 * through the AbstractReportPane overrides. runReportAllowed stops the run when no branch is
 * entered.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class JohnstoneServiceQuarterlySales extends AbstractReportPane {

	private BranchInputField branchInput;
	private DateInput startDate;
	private DateInput endDate;
	private InputField customerInput;

	@Override
	protected void buildComponents() {
		InputPanel params = new InputPanel();

		branchInput = new BranchInputField("branchField", 25, true, false);
		startDate = new DateInput("report_start_date");
		endDate = new DateInput("report_start_date");
		// Besides CustomerValidation, the field carries the title Customer Selection and the key
		// JS.CUST.SELECTION.DEFAULTS.
		customerInput = new InputField("Customer", new CustomerValidation(), 18, true, "Customer Selection",
				"JS.CUST.SELECTION.DEFAULTS");

		params.add("Branch", branchInput);
		params.add("Start Date", startDate);
		params.add("End Date", endDate);
		params.add("Customer(s)", customerInput);

		setLayout(new BorderLayout());
		add(params, BorderLayout.CENTER);

		// The verifier links the start and end inputs to this pane. The instance is not kept in a
		// field.
		new StartEndDateVerifier(startDate, endDate, this);
	}

	@Override
	protected boolean runReportAllowed() {
		if (branchInput.getID().isEmpty()) {
			EclipseOptionPane.showErrorMessage("error_branch_required", this, "A branch must be entered.");

			return false;
		}

		return true;
	}

	@Override
	protected EDynArray getParameterList() {
		// Attributes 1 to 4 hold the branch, start date, end date and customer IDs.
		EDynArray params = new EDynArray();
		params.set(1, branchInput.getID());
		params.set(2, startDate.getID());
		params.set(3, endDate.getID());
		params.set(4, customerInput.getID());

		return params;
	}

	@Override
	protected String getPhantomRoutine() {
		return "JS.PHR.SERVICE.RPT";
	}

	@Override
	protected String getReportTitle() {
		return "Johnstone Service Experts Quarterly Sales";
	}

}
