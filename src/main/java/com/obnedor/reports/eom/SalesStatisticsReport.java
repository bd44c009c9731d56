/*
 * Builds the Swing input form for the sales statistics report and turns its entries into a
 * positional parameter array for the server routine named by getPhantomRoutine. buildComponents
 * creates the fields and registers this pane as a change listener on the start date, so that
 * inputValueChanged can propose an end date. costType is set only in runReportAllowed.
 * getParameterList therefore sends an empty cost type unless runReportAllowed ran first.
 */
package com.obnedor.reports.eom;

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
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SalesStatisticsReport extends AbstractReportPane implements ActionListener,
		InputChangeListener {

    protected BranchInputField branchInput;
    protected DateInput startInput;
    protected DateInput endInput;
    protected InputField shipViaInput;
    protected InputField sortByInput;
    /**
     * Starts empty and is replaced by the cost option read in runReportAllowed; getParameterList
     * sends it as the final parameter.
     */
    protected String costType = "";

	public SalesStatisticsReport() {
        super("S");
	}

	/**
	 * Required by ActionListener; it takes no action here.
	 */
	public void actionPerformed(ActionEvent ev) {
	}

	/**
	 * Only a non-blank start date triggers this. A start on the 26th sets the end to the 25th of
	 * the next month, e.g. 26 March gives 25 April. Any other start day fills the end date with
	 * today, but only if the end date is blank.
	 */
	public void inputValueChanged(InputChangeEvent ev) {
		if (ev.getSource().equals(startInput) && !startInput.getID().isEmpty()) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(startInput.getDate());
			if (cal.get(Calendar.DAY_OF_MONTH) == 26) {
    			// Day 25 exists in every month, so adding a month never clamps the day. The
    			// calendar also rolls the year: 26 December becomes 25 January.
    			cal.set(Calendar.DAY_OF_MONTH, 25);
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
        return "Sales Statistics Report";
	}

	public String getPhantomRoutine() {
		return "SLS.PHR.SALES.STATS";
	}

	public boolean runReportAllowed() {
		// A null cost option stops the run before any field is checked; no message is shown in
		// this method.
		costType = getCostOption();
		if (costType == null) {
			return false;
		}
		// The start date is checked explicitly so focus can move to it; all other required fields
		// go through the base class check.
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
		// The order of the appends fixes each value's position: branch list, branch display,
		// start, end, ship via, selection criteria, sort by, then cost type.
		EDynArray temp = new EDynArray();
		temp.append(br_list);
		temp.append(br_disp);
		temp.append(startInput.getID());
		temp.append(endInput.getID());
		temp.append(shipViaInput.getID());
		temp.append(getSelectionCriteria());
		temp.append(sortByInput.getID());
		temp.append(costType);
		return temp;
	}

	public void buildComponents() {
        branchInput = new BranchInputField("Branch", 15, true, false);
        branchInput.setAsInitialIDField(true);
		startInput = new DateInput("Start Date", true);
		// Both dates refuse nulls, but only the start date is marked required and watched for
		// changes.
		startInput.setNullsAllowed(false);
		startInput.addInputChangeListener(this);
		startInput.setIsRequired(true);
		endInput = new DateInput("End Date", true);
		endInput.setNullsAllowed(false);
		new StartEndDateVerifier(startInput, endInput, this);
		shipViaInput = new InputField("Ship Via", new Validation("SHIP.VIAS", "MCU"), 20, true);
		sortByInput = new InputField("sortByInput", new DataValidation(",None,Branch by Status,Status by Branch,Writer by Status"), 16, true);
		// Starts the sort choice at None so a value is always sent without user input.
		sortByInput.setValue("None", "None");
        InputPanel ip = new InputPanel();
        ip.add("Branch", branchInput);
		ip.add("Start Date", startInput);
		ip.add("End Date", endInput);
		ip.add("Ship Via", shipViaInput);
		ip.add("Sort By", sortByInput);
		setLayout(new BorderLayout());
		add(ip, BorderLayout.CENTER);
	}
}
