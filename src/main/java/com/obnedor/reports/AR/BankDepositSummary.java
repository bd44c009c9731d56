/*
 * Criteria pane for the bank deposit summary: a branch defaulting to "ALL" and a date range that
 * starts on a 26th and ends today. The date defaults are computed once while the panel is built,
 * and StartEndDateVerifier links the two date inputs. Before a run both dates must be non-blank,
 * and the parameters are start date, end date, branch list and branch display text.
 */
package com.obnedor.reports.AR;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Calendar;

/**
 *  Criteria pane for the Bank Deposit Summary report. Takes a branch
 *  and a start and end date; the start date defaults to the most
 *  recent 26th of a month.
 */

public class BankDepositSummary extends AbstractReportPane
{
	private BranchInputField	br_input;
	private DateInput			start_date;
	private DateInput			end_date;

	public BankDepositSummary()
	{
		// Built with NO_SELECTION_TYPE, so unlike the other criteria panes no selection criteria
		// are added to the parameters.
		super(NO_SELECTION_TYPE);
	}

	public void buildComponents()
	{
		setLayout(new BorderLayout());
		add(buildInputPanel(), BorderLayout.CENTER);
		pack();
	}

	private InputPanel buildInputPanel()
	{
		br_input = new BranchInputField("Branch", 15, true, false);
		br_input.setValue("ALL");

		// Calendar.MONTH is zero-based, which is why the rollback below tests for -1 rather than
		// 0. On the 10th of January, day is below 26, month drops from 0 to -1, wraps to 11 and
		// the year drops by one, giving the 26th of December.
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_MONTH);
		int month = now.get(Calendar.MONTH);
		int year = now.get(Calendar.YEAR);

		// Calc Default date's
		if (day < 26) // In month before
		{
			month--;
			if (month == -1) // Go to Dec of last year
			{
				month = 11;
				year--;
			}
		}
		// Only year, month and day are replaced, so the start keeps the current time of day; the
		// end date is a fresh "now".
		now.set(year, month, 26);

		start_date = new DateInput("StartDate", true);
		end_date = new DateInput("EndDate", true);
		new StartEndDateVerifier(start_date, end_date, this);
		start_date.setDate(now.getTime());
		end_date.setDate(Calendar.getInstance().getTime());

		InputPanel panel = new InputPanel();
		panel.add("Branch", br_input);
		panel.add("Start Date", start_date);
		panel.add("End Date", end_date);

		return panel;
	}

	protected String getReportTitle()
	{
		return "Bank Deposit Summary Report";
	}

	protected String getPhantomRoutine()
	{
		return "CR.PHR.DEPSUM";
	}

	protected boolean runReportAllowed()
	{
		// The branch is not checked here because it starts as "ALL".
		if (start_date.getID().equals(""))
		{
			showErrorMsg("Start Date Field");
			start_date.requestFocus();
			return false;
		}

		if (end_date.getID().equals(""))
		{
			showErrorMsg("End Date Field");
			end_date.requestFocus();
			return false;
		}
		return true;
	}

	protected void showErrorMsg(String what_error)
	{
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " Must Not Be Blank.", getTitle());
	}

	protected EDynArray getParameterList()
	{
		// The branch list comes from Tools without any argument from this pane; only the display
		// text is taken from the branch field.
		String br_disp = Tools.getBranchDisplayParameter(br_input.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray params = new EDynArray();
		params.set(1, start_date.getID());
		params.set(2, end_date.getID());
		params.set(3, br_list);
		params.set(4, br_disp);

		return params;
	}
}
