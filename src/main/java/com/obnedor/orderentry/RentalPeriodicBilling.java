/*
 * Collects a branch and a user to notify, then hands them to the RENTAL.PH.BILLING phantom routine
 * as a parameter list: field 1 is the branch id and field 2 the notify user id. A run is allowed
 * only once a branch is entered, and the report offers no printing.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;

public class RentalPeriodicBilling extends AbstractReportPane {

	private BranchInputField branchField;
	private InputField notify;

	@Override
	protected void buildComponents() {
		InputPanel myInputPanel = new InputPanel();
		this.setLayout(new BorderLayout(5, 5));
		this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		this.setPreferredSize(new Dimension(500, 115));

		branchField = new BranchInputField("branchField", 10, 1, false, false);
		branchField.setAsInitialIDField(false);
		// The notify entry is checked with the S:VERF.USER.ID validation against INITIALS.
		notify = new InputField("UserID", new Validation("S:VERF.USER.ID",
				"INITIALS"), 10, true);

		myInputPanel.add(new ELabel("brachInp", "Branch"), branchField);
		myInputPanel.add(new ELabel("notifyInp", "Notify"), notify);
		this.add(myInputPanel);

	}

	@Override
	protected String getPhantomRoutine() {
		return "RENTAL.PH.BILLING";
	}

	@Override
	public EDynArray getParameterList() {
		EDynArray retVal = new EDynArray();
		retVal.set(1, branchField.getID());
		retVal.set(2, notify.getID());
		return retVal;
	}

	@Override
	protected String getReportTitle() {
		return "Rental Periodic Billing";
	}

	@Override
	public boolean hasPrintAbility() {
		return false;
	}

	@Override
	protected boolean runReportAllowed() {
		// Only an empty branch blocks the run; the notify field may stay blank.
		if (branchField.getID().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

}
