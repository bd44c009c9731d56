/*
 * Builds the direct-through-stock on-hand report form and turns its input into a parameter list
 * for the DTS.PHR.ONHAND phantom routine. The form holds a branch, an optional customer and
 * location, a sort choice and a count-column flag. Only the branch is required before the report
 * can run.
 */
package com.obnedor.reports.inventory;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

public class DTSOnHandReport extends AbstractReportPane implements ActionListener {

	protected BranchInputField	 branch;
	protected InputField		 customer;
	protected InputField		 location;
	protected InputField		 sortBy;
	protected EclipseCheckBox 	 includeCount;

	public DTSOnHandReport() {
		super(NO_SELECTION_TYPE);
	}
	
	@Override
    protected void buildComponents() {
		branch = new BranchInputField("Branch", 15, false, false);
		branch.setAsInitialIDField(true);
		addRequiredField(branch, "Branch is required");

		customer = new InputField("Customer", new Validation("S:VERF.CUS.ID", "TENTITY;X;1;1"), 25, true);
		location = new InputField("Location", null, 12, true);
		EDynArray sortList = new EDynArray("Location\u00fdCustomer\u00fdProduct");
		sortBy = new InputField("Sort By", new DataValidation(sortList), -1, false);
		sortBy.setValue("Location");
		includeCount = new EclipseCheckBox("Include Count", "", false);
		
		InputPanel mainPanel = new InputPanel();
		mainPanel.add("Branch", branch);
		mainPanel.add("Customer", customer);
		mainPanel.add("Location", location);
		mainPanel.add("Sort By", sortBy);
		mainPanel.add("Include Count Column", includeCount);
		
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
	}

	@Override
	public boolean runReportAllowed() {
		if (branch.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("showErrorMsg", this, "Branch is required.", getTitle());
			branch.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Positions 1 and 2 hold the branch list and display text, 3 and 4 the customer and location,
	 * which may be empty, 5 the count flag as "1" or "0", and 6 the sort choice.
	 */
	@Override
	public EDynArray getParameterList() {

		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		EDynArray params = new EDynArray();
		params.set(1, br_list);
		params.set(2, br_disp);
		params.set(3, customer.getID().toString());
		params.set(4, location.getID().toString());
		params.set(5, ((includeCount.isSelected()) ? "1" : "0"));
		params.set(6, sortBy.getID());
		
		return (params);
	}

	@Override
	protected String getPhantomRoutine() {
		return ("DTS.PHR.ONHAND");
	}

	@Override
	protected String getReportTitle() {
		return ("Direct Through Stock On Hand Report");
	}
}
