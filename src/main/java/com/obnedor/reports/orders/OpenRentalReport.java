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
 * The Open Rental Report asks for branch, product and break on (customer or product).
 */
public class OpenRentalReport extends AbstractReportPane {
	protected BranchInputField branch_input;
	protected InputField product_input, sort_input;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
	 */
	public String getReportTitle() {
		return "Open Rental Report";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
	 */
	public String getPhantomRoutine() {
		return "RENTAL.PHR.OPEN";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.reports.AbstractReportPane#getParameterList()
	 */
	public EDynArray getParameterList() {
		// Attribute-mark-delimited in the order branch, branch display, product, break; the
		// product may be empty.
		String temp = branch_input.getID() + "\u00fe" + branch_input.getDisplayString() + "\u00fe" + product_input.getID() + "\u00fe"
				+ sort_input.getID();
		return new EDynArray(temp);
	}
	
	/**
	 * Asserts that all data has been entered to successfully run this report.
	 * 
	 * @return True if OK to run the report, false otherwise.
	 */
	@Override
	protected boolean runReportAllowed() {
		// Only the branch is required; an empty product is passed through as is.
		if (branch_input.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed", this, "You must select a branch.");
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.reports.AbstractReportPane#buildComponents()
	 */
	public void buildComponents() {
		branch_input = new BranchInputField("Branch", 15, true, false);
		branch_input.setAsInitialIDField(true);
		product_input = new InputField("Product", new ProductValidation(), 15, true);
		// The leading comma in the list lets the field be left blank as well as Customer or
		// Product.
		sort_input = new InputField("Break", new DataValidation(",Customer,Product"), 15, true);
		// Break defaults to Customer.
		sort_input.setValue("Customer");
		InputPanel ip = new InputPanel();
		ip.add("Branch", branch_input);
		ip.add("Product", product_input);
		ip.add("Break On", sort_input);
		ip.setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new BorderLayout());
		this.add(ip, BorderLayout.CENTER);
		pack();
		setTitle(getReportTitle());
	}
}
