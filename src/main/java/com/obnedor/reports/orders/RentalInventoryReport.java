package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Report pane collecting branch, product and break option for the rental inventory report.
 */
public class RentalInventoryReport extends AbstractReportPane {

	// Inputs
	protected BranchInputField branch_input;
	protected InputField product_input;
	protected InputField break_input;

	@Override
	//  Return the title of this report
	public String getReportTitle() {
		return "Rental Inventory Report";
	}

	@Override
	/** Return the phantom report gen routine associated with this report */
	public String getPhantomRoutine() {
		return "RENTAL.PHR.INVENTORY";
	}

	@Override
	/**
	 * Return the list of parameters in a format that can be understood by the
	 * report phantom
	 */
	public EDynArray getParameterList() {

		String temp = branch_input.getID() + "\u00fe" + branch_input.getDisplayString() + "\u00fe"
				+ product_input.getID() + "\u00fe" + break_input.getID();

		return new EDynArray(temp);
	}

	@Override
	protected boolean runReportAllowed() {
		if (branch_input.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed", this, "You must select a branch.");
			return false;
		}

		return true;
	}

	@Override

	public void buildComponents() {
		// Add components to this report
		branch_input = new BranchInputField("Branch", 15, true, false);
		branch_input.setAsInitialIDField(true);
		product_input = new InputField("Product", new ProductValidation(), 15, true);
		// The leading comma in the choices appears to allow a blank break option besides Branch
		// and Product.
		break_input = new InputField("Break", new DataValidation(",Branch,Product"), 15, true);

		// Display Component Creation
		InputPanel ip = new InputPanel();
		// Centered Panel of the entire screen
		ip.add("Branch", branch_input);
		ip.add("Product", product_input);
		ip.add("Break On", break_input);
		ip.setBorder(BorderFactory.createTitledBorder(""));
		this.setLayout(new BorderLayout());
		this.add(ip, BorderLayout.CENTER);
		this.pack();

		setTitle(getReportTitle());

	}

}
