package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;

public class NonStockReturnedItems extends AbstractReportPane {
	private final String title = "Nonstock Products Returned";

	protected DateInput start_input;
	protected DateInput end_input;
	protected BranchInputField branch_input;

	public NonStockReturnedItems() {
		super("S");

		// Set appropriate size
		Dimension d = super.getPreferredSize();
		double height = d.getHeight();
		// The width is the title length times 100, so the 26-character title gives a width of
		// 2600, while the preferred height is kept.
		d.setSize(title.length() * 100, height);
		super.setSize(d);
	}

	public boolean runReportAllowed() {
		String sd = start_input.getID();
		String ed = end_input.getID();
		String br = branch_input.getID();
		// A blank value in any of the three fields blocks the run, and a single message covers all
		// of them.
		if (sd.equals("") || ed.equals("") || br.equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "All fields must be filled in to run this report.");
			return false;
		}

		return true;
	}

	public String getReportTitle() {
		return title;
	}

	public EDynArray getParameterList() {
		// The fields go in this order: start date, end date, branch ID, branch display text,
		// selection criteria. The host reads them by position, so changing the order changes what
		// it receives.
		String temp = start_input.getID() + "\u00fe" + end_input.getID() + "\u00fe" + branch_input.getID() + "\u00fe"
				+ branch_input.getDisplayString() + "\u00fe" + getSelectionCriteria();
		return new EDynArray(temp);
	}

	/**
	 * @return Routine Name e.g. "PRC.PHR.NSRET"
	 */
	public String getPhantomRoutine() {
		return "PRC.PHR.NSRET";
	}

	public void buildComponents() {
		InputPanel mainpanel = new InputPanel();
		// Both dates start at the same value, so a run with the defaults covers one day.
		String defaultDate = getTodayPrevious();
		start_input = new DateInput("start_input", defaultDate, true);
		end_input = new DateInput("end_input", defaultDate, true);

		new StartEndDateVerifier(start_input, end_input, this);
		branch_input = new BranchInputField("branch_input", 15, true, false);
		branch_input.setAsInitialIDField(true);

		mainpanel.add("Branch/Territory", branch_input);
		mainpanel.add("Start Date", start_input);
		mainpanel.add("End Date", end_input);
		
		setLayout(new BorderLayout());
		this.add(mainpanel, BorderLayout.CENTER);
		pack();
		setTitle(getReportTitle());
	}

	/**
	 * Returns yesterday's date
	 * 
	 * @return yesterday's date in Eclipse format
	 */
	private String getTodayPrevious() {
		Date d = subtractDays(new Date(), 1);
		return ToolsDateTime.convertDateJavaToEclipse(d);

	}

	/**
	 * Subtracts days from a date
	 * 
	 * @param date
	 * @param noOfDays
	 *            number of days to subtract from the date
	 * @return the resulting date
	 */
	private Date subtractDays(Date date, int noOfDays) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		// A negative amount moves the calendar back and rolls over month and year boundaries. For
		// example, the first day of a month minus one day gives the last day of the previous
		// month.
		cd.add(Calendar.DAY_OF_MONTH, -1 * noOfDays);
		Date newDate = new Date(cd.getTime().getTime());
		return newDate;
	}
}
