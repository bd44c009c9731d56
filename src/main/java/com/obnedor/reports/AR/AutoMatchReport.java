/*
 * Criteria pane for a family of auto-match reports, where the numeric option given to the
 * constructor picks the title, report type code and phantom routine when buildComponents runs. All
 * four known options share the same routine and differ only in the type code sent in the
 * parameters; any other option leaves the routine empty. runReportAllowed then requires a bank and
 * both dates, and blocks the run with a menu error when no routine was chosen. getParameterList
 * packs the inputs into eight positional values.
 */
package com.obnedor.reports.AR;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class AutoMatchReport extends AbstractReportPane
{
	private InputField				bank;
	private InputField				batch_nbr;
	private DateInput				start_date;
	private DateInput				end_date;
	private BankBranchValidation	bank_validation;
	private int						passedOption;
	private String					reportTitle			= "Auto Match Report";
	private String					phantom_routine		= "";
	private String					manualExec			= "1";
	private String					reportType;
	private InputField				userCode;

	private static final int		PERF_REPORT			= 1;
	private static final int		SUM_REPORT			= 2;
	private static final int		DET_REPORT			= 3;
	private static final int		HIST_REPORT			= 4;

	/**
	 * The option arrives as a string from the menu and is stored as an int so buildComponents can
	 * switch on it against the report constants.
	 */
	public AutoMatchReport(String passedOption)
	{
		super("S");
		this.passedOption = Tools.uniInt(passedOption);
	}

	public void buildComponents()
	{
		switch (passedOption)
		{
			case PERF_REPORT:
				reportTitle = "Performance Report";
				phantom_routine = "CR.PHR.AUTOMATCH.RPT";
				reportType = "PERF";
				break;
			case SUM_REPORT:
				reportTitle = "Auto Match Summary Report";
				phantom_routine = "CR.PHR.AUTOMATCH.RPT";
				reportType = "SUM";
				break;
			case DET_REPORT:
				reportTitle = "Auto Match Detail Report";
				phantom_routine = "CR.PHR.AUTOMATCH.RPT";
				reportType = "DET";
				break;
			case HIST_REPORT:
				reportTitle = "Auto Match History Report";
				phantom_routine = "CR.PHR.AUTOMATCH.RPT";
				reportType = "HST";
				break;
			// An unknown option gets a generic title and an empty routine, and reportType stays
			// null; runReportAllowed later stops the run because of the empty routine.
			default:
				reportTitle = "Auto Match Reports";
				phantom_routine = "";
		}

		setTitle(reportTitle);

		batch_nbr = new InputField("batchNbr", null, -1, true, "", "");

		bank_validation = new BankBranchValidation();

		bank = new InputField("bank_field", bank_validation, -1, false, "Bank Numbers", "");
		bank.setAsInitialIDField(true);

		start_date = new DateInput("StartDate", true);
		end_date = new DateInput("EndDate", true);
		new StartEndDateVerifier(start_date, end_date, this);

		// Setup user code validation.
		userCode = new InputField("userCode", new Validation("INITIALS,3", "MCU"), 35, true);

		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gc = Tools.createConstraints();

		setLayout(gb);
		add(new ELabel("Bank", "Bank"), gc);
		// Labels and fields go into two columns in matching order and under the same PERF
		// condition, so both sequences must change together to keep each field beside its label.
		if (passedOption == PERF_REPORT)
		{
			add(new ELabel("User Code", "Cash Applier"), gc);
		}
		add(new ELabel("Start Date", "Start Date"), gc);
		add(new ELabel("End Date", "End Date"), gc);
		add(new ELabel("Batch Number", "Batch Number"), gc);
		gc.gridx = 1;
		gc.weightx = 1;
		add(bank, gc);
		if (passedOption == PERF_REPORT)
		{
			add(userCode, gc);
		}
		add(start_date, gc);
		add(end_date, gc);
		add(batch_nbr, gc);
	}

	protected String getPhantomRoutine()
	{
		// A null can only come in through setPhantomRoutine; the abstract pane is then handed an
		// empty string instead.
		if (phantom_routine == null)
		{
			return "";
		}
		return phantom_routine;
	}

	protected void setPhantomRoutine(String phantom_routine)
	{
		this.phantom_routine = phantom_routine;
	}

	protected String getReportTitle()
	{
		return reportTitle;
	}

	/**
	 * Positions are fixed: bank, start date, end date, an always-empty fourth value, batch number,
	 * the manual-run flag "1", the type code, and the user code. The user code is sent for every
	 * type, though its field is only on screen for the performance report.
	 */
	protected EDynArray getParameterList()
	{
		EDynArray parameterList = new EDynArray();
		parameterList.insert(1, bank.getID());
		parameterList.insert(2, start_date.getID());
		parameterList.insert(3, end_date.getID());
		parameterList.insert(4, "");
		parameterList.insert(5, batch_nbr.getID());
		parameterList.insert(6, manualExec);
		parameterList.insert(7, reportType);
		parameterList.insert(8, userCode.getID());
		return new EDynArray(parameterList);
	}

	public void showErrorMsg(String what_error)
	{
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " must not be blank!", getTitle());
	}

	/** Warns the user that the menu passed an unknown report option. */
	public void showPasserErrorMsg()
	{
		String error_txt = "Unknown report parameter defined in menu. Cannot run report.";

		EclipseOptionPane.showErrorMessage("showErrorMsg", this, error_txt, getTitle());
	}

	/**
	 * Ensure that the user has entered values for the fields on the
	 * criteria pane.
	 */
	protected boolean runReportAllowed()
	{
		// Checks run in screen order and stop at the first blank field, moving focus there; batch
		// number and user code are optional.
		if (bank.getID().equals(""))
		{
			showErrorMsg("Bank Field ");
			bank.requestFocus();
			return false;
		}
		else if (start_date.getID().equals(""))
		{
			showErrorMsg("Start Date Field");
			start_date.requestFocus();
			return false;
		}
		else if (end_date.getID().equals(""))
		{
			showErrorMsg("End Date Field");
			end_date.requestFocus();
			return false;
		}
		else if (phantom_routine.equals(""))
		{
			showPasserErrorMsg();
			return false;
		}
		return true;
	}
}
