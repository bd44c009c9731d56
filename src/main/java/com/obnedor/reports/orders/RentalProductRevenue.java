package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class RentalProductRevenue extends AbstractReportPane {

	// Inputs
	protected BranchInputField branch_input;
	/**
	 * Both dates must be set before a run; runReportAllowed rejects blank IDs.
	 */
	protected DateInput start_date;
	protected DateInput end_date;
	protected InputField customer_input;
	protected InputField product_input;
	/**
	 * Despite its name this field holds the report mode, Detail or Summary.
	 */
	protected InputField break_input;

	@Override
	//  Return the title of this report
	public String getReportTitle() {
		return "Rental Product Revenue Report";
	}

	@Override
	/** Return the phantom report gen routine associated with this report */
	public String getPhantomRoutine() {
		return "RENTAL.PHR.PROD.REV";
	}

	@Override
	/**
	 * Return the list of parameters in a format that can be understood by the
	 * report phantom
	 */
	public EDynArray getParameterList() {

		// Seven positions in fixed order: branch ID, branch display, start, end, customer,
		// product, mode; a blank input still keeps its slot as an empty field between marks.
		String temp = branch_input.getID() + "\u00fe" + branch_input.getDisplayString() + "\u00fe"
				+ start_date.getID() + "\u00fe" + end_date.getID() + "\u00fe" + customer_input.getID() + "\u00fe"
				+ product_input.getID() + "\u00fe" + break_input.getID();

		return new EDynArray(temp);
	}

	@Override
	protected boolean runReportAllowed() {
		// Customer and product stay optional; one message covers any of the three missing required
		// values.
		if (branch_input.getID().equals("") || start_date.getID().equals("") || end_date.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed", this,
					"You must select a branch, a start date, and an end_date.");
			return false;
		}

		return true;
	}

	@Override
	public void buildComponents() {
		// Add components to this report
		branch_input = new BranchInputField("Branch", 15, true, false);
		branch_input.setAsInitialIDField(true);
		start_date = new DateInput("Start Date", true);
		end_date = new DateInput("End Date", true);
		customer_input = new InputField("Customer", new CustomerValidation(), 15, true);
		product_input = new InputField("Product", new ProductValidation(), 15, true);
		// Mode is preset to Detail on the next line, so a run without touching it asks for the
		// detailed report.
		break_input = new InputField("Mode", new DataValidation(",Detail,Summary"), 15, true);
		break_input.setValue("Detail");


		// Display Component Creation
		InputPanel ip = new InputPanel();
		// Centered Panel of the entire screen
		ip.add("Branch", branch_input);
		ip.add("Start Date", start_date);
		ip.add("End Date", end_date);
		ip.add("Customer", customer_input);
		ip.add("Product", product_input);
		ip.add("Mode", break_input);
		ip.setBorder(BorderFactory.createTitledBorder(""));
		this.setLayout(new BorderLayout());
		this.add(ip, BorderLayout.CENTER);
		this.pack();

		// The frame title comes from getReportTitle so the two stay the same.
		setTitle(getReportTitle());

	}

}
