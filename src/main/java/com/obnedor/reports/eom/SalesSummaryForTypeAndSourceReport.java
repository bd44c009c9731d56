/*
 * Provides the Swing form for the sales summary by type and source, which runs through
 * SLS.PHR.SALES.SUM. buildComponents creates a branch field, two dates and a miscellaneous-charges
 * checkbox, and listens to the start date so that inputValueChanged can propose an end date.
 * runReportAllowed checks the start date itself before running the base class's required-field
 * check. getParameterList then sends six positional values, ending with the selection criteria.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SalesSummaryForTypeAndSourceReport extends AbstractReportPane implements ActionListener,
		InputChangeListener {

    protected BranchInputField branchInput;
    protected DateInput startInput;
    protected DateInput endInput;
    protected EclipseCheckBox miscChargesYorN;
    protected String costType = "";

	public SalesSummaryForTypeAndSourceReport() {
        super("S");
	}

	/**
	 * Required by ActionListener; it takes no action here.
	 */
	public void actionPerformed(ActionEvent ev) {
	}

	/**
	 * Reacts only to a non-blank start date. A start on the 26th sets the end to the 25th of the
	 * next month, e.g. 26 June gives 25 July. Any other start day fills a blank end date with
	 * today's date.
	 */
	public void inputValueChanged(InputChangeEvent ev) {
		if (ev.getSource().equals(startInput) && !startInput.getID().isEmpty()) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(startInput.getDate());
			if (cal.get(Calendar.DAY_OF_MONTH) == 26) {
    			cal.set(Calendar.DAY_OF_MONTH, 25);
                // Setting day 25 before adding the month avoids any clamping; 26 December rolls to
                // 25 January of the next year.
                cal.add(Calendar.MONTH, 1);
				endInput.setDate(cal.getTime());
			} else {
				if (endInput.getID().equals("")) {
					endInput.setDate(Calendar.getInstance().getTime());
				}
			}
		}
	}

	public String getReportTitle() {
        return "Sales Summary for Type and Source Report";
	}

	public String getPhantomRoutine() {
		return "SLS.PHR.SALES.SUM";
	}

	public boolean runReportAllowed() {
		// A blank start date is reported here with focus moved to it, before the base class's
		// required-field check.
		if (startInput.getID().isEmpty()) {
			EclipseOptionPane.showErrorMessage("Show Error", this, "Start Date Cannot Be Blank!");
			startInput.grabFocus();
			return false;
		} else {
			return checkRequiredFields();
		}
	}

	public EDynArray getParameterList() {
		String br_disp = Tools.getBranchDisplayParameter(branchInput.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		// Position order: branch list, branch display, start, end, miscellaneous-charges value,
		// selection criteria.
		EDynArray temp = new EDynArray();
		temp.append(br_list);
		temp.append(br_disp);
		temp.append(startInput.getID());
		temp.append(endInput.getID());
		temp.append(miscChargesYorN.getValue());
		temp.append(getSelectionCriteria());
		return temp;
	}

	public void buildComponents() {
        branchInput = new BranchInputField("Branch/Territory", 15, true, false);
        branchInput.setAsInitialIDField(true);
		startInput = new DateInput("Start Date", true);
		startInput.setNullsAllowed(false);
		startInput.addInputChangeListener(this);
		// The start date is also flagged required on the field, alongside the explicit check in
		// runReportAllowed.
		startInput.setIsRequired(true);
		endInput = new DateInput("End Date", true);
		endInput.setNullsAllowed(false);
		new StartEndDateVerifier(startInput, endInput, this);
		// Its value is sent as the fifth parameter.
		miscChargesYorN = new EclipseCheckBox("IncludeMiscCharges");
        InputPanel ip = new InputPanel();
        ip.add("Branch/Territory", branchInput);
		ip.add("Start Date", startInput);
		ip.add("End Date", endInput);
		ip.add("Include Miscellaneous Charges", miscChargesYorN);
		setLayout(new BorderLayout());
		add(ip, BorderLayout.CENTER);
	}
}
