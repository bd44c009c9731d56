/*
 * A report pane that collects an as-of date and builds the parameter array for the
 * ABC.PHR.CALC.COST phantom routine. buildComponents must run before getParameterList, because
 * that method reads the date input it creates. getParameterList fetches every branch through the
 * BRS.ALL.GET subroutine and pairs the list with the date's ID. Printing is turned off, and
 * running is always allowed.
 */
package com.obnedor.abc;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.ReportOptions;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Date;

public class ABCCalculateCost extends AbstractReportPane implements
		ActionListener {

	protected DateInput startDate;

	protected ReportOptions report_options;

	private static final Logger LOGGER = Logger
			.getLogger(ABCCalculateCost.class);

	public void buildComponents() {
		report_options = new ReportOptions(this, getReportTitle(),
				getPhantomRoutine());
		InputPanel mainPanel = new InputPanel();
		// The input is seeded with the current date.
		this.startDate = new DateInput("newStartDate", new Date(), true);
		setLayout(new BorderLayout());
		mainPanel.add("As of Date", this.startDate);
		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * The subroutine is declared with 4 arguments, but none are set before the call.
	 */
	protected EDynArray getAllBranches() throws SessionException {
		EDynArray allBranches = new EDynArray();
		//get all Branchs from BRS.ALL.GET
		EclipseSubroutine subr = new EclipseSubroutine("BRS.ALL.GET", 4);
		//no parameters needed to get all Branchs
		subr.call();
		// Only argument 0, the branch list, is read back into a new array.
		allBranches.setValue(subr.getArg(0));
		return allBranches;
	}

	public String getReportTitle() {
		return "ABC Calculate Cost";
	}

	public String getPhantomRoutine() {
		return "ABC.PHR.CALC.COST";
	}

	public EDynArray getParameterList() {
		EDynArray params = new EDynArray();
		// phr parameter is a dyn array consisting of these 
		// fields below...
		try {
			// field 1: a string DynArray of all the branch 
			//	     numbers
			params.set(1, getAllBranches());
			// field 2: start date
			params.set(2, this.startDate.getID());
		} catch (SessionException ex) {
			// getAllBranches is evaluated before either field is set, so on a session failure the
			// user sees an error, it is logged, and params is returned with neither field.
			String errMessage = "Report generation caused an error: "
					+ ex.getMessage();
			EclipseOptionPane.showMessageDialog("GL", null, errMessage,
					getTitle(), EclipseOptionPane.ERROR_MESSAGE);
			LOGGER.error(errMessage, ex);
		}
		return params;
	}

	public boolean runReportAllowed() {
		return true;
	}

	public boolean hasPrintAbility() {
		return false;
	}
}
