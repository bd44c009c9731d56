/*
 * Report pane for the SOE.PHR.TRIGGER.CALL phantom routine that asks for a branch, a customer and
 * a customer level. It builds the same inputs and the same four-position parameter array as
 * CallingQueueAllOrdersReport; only the routine name, title and serial ID differ. Printing is
 * turned off through hasPrintAbility.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class CallingQueueAvailableOrdersReport extends AbstractReportPane {
	private BranchInputField branch;
	private EclipseRadioButtonGroup custLevel;
	private InputField customer;

	private static final long serialVersionUID = 14732714494821L;

	public CallingQueueAvailableOrdersReport() {
		super();
	}

	public boolean hasPrintAbility() {
		return false;
	}

	protected void buildComponents() {
		branch = new BranchInputField("Branch", 20, 1, false,
				false);
		customer = new InputField("Customer", new Validation(
				"S:VERF.CUS.ID", ""), -1, true, "Customers", "");
		// Customer level is chosen from Bill-To, Ship-To and Parent in a single radio group and
		// sent as parameter 3.
		String[] custOpts = { "Bill-To", "Ship-To", "Parent" };
		custLevel = new EclipseRadioButtonGroup("Level", custOpts, 1, 3,
				0, "Customer Level");

		InputPanel panel = new InputPanel();
		panel.add("Branch", branch);
		panel.add("Customer", customer);
		panel.add(custLevel);

		setLayout(new BorderLayout());
		add(panel);
	}

	protected String getPhantomRoutine() {
		return "SOE.PHR.TRIGGER.CALL";
	}

	protected String getReportTitle() {
		return "Calling Queue - Available Orders Report";
	}

	protected EDynArray getParameterList() {
		String br_disp = Tools.getBranchDisplayParameter(branch
				.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray params = new EDynArray();
		// The order is fixed: branch display, branch list, customer level, then customer ID at
		// positions 1 to 4.
		params.set(1, br_disp);
		params.set(2, br_list);
		params.set(3, custLevel.getValue());
		params.set(4, customer.getID());

		return params;
	}
}
