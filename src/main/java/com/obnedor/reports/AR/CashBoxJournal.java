/*
 * Criteria pane for the cash box journal: a date and time range, branch, location, user, journal
 * format and sort order. Leaving the start date fills a blank end date on a background task and
 * then on the event thread, and the isUpdatingEndDate flag marks that window so runReportAllowed
 * does not report a blank end date while the copy is pending. Branch and location default from the
 * terminal record, the two times default to the whole day, and getParameterList joins all inputs
 * into one delimited string. Which phantom routine runs depends on a shared setting read in
 * getPhantomRoutine.
 */
package com.obnedor.reports.AR;

import com.obnedor.Common;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
* This is Gui part of the CashBox Journal report.
 */

public class CashBoxJournal extends AbstractReportPane
{
	private DateInput			start_date;
	private DateInput			end_date;
	private InputField			start_time;
	private InputField			end_time;
	private BranchInputField	branch;
	private InputField			location;
	private InputField			user_id;
	private InputField			version;
	private InputField			sortby;

	public CashBoxJournal()
	{
		super("S");
	}

	protected void buildComponents()
	{
		start_date = new DateInput("StartDate", true);
		start_date.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		start_date.getEditor().addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// Temporary focus loss, such as switching windows, leaves the end date alone.
				if (!e.isTemporary())
				{
					isUpdatingEndDate = true;
					Runnable doRun = new Runnable()
					{
						public void run()
						{
							end_date.getID();
							// The end date is read off the event thread, but the value is written
							// back through invokeLater, and the flag is cleared on both branches
							// so it cannot stay set.
							if (StringUtils.isEmpty(end_date.getID()))
							{
								final EDynArray initValue = start_date.getValue();
								Runnable doRun = new Runnable()
								{
									public void run()
									{
										end_date.setValue(initValue);
										isUpdatingEndDate = false;
									}
								};
								SwingUtilities.invokeLater(doRun);
							}
							else
								isUpdatingEndDate = false;
						}
					};
					getTaskManager().submitAsynchronousTask(doRun);
				}
			}
		});
		end_date = new DateInput("EndDate", true);
		new StartEndDateVerifier(start_date, end_date, this);
		branch = new BranchInputField("Branch", 10, true, false);
		branch.setAsInitialIDField(true);
		location = new InputField("Location", new Validation("S:VERF.LOC.MAINT", ""), 15, true);
		start_time = new InputField("StartTime", new TimeValidation(), 12, true);
		// The time IDs are seconds after midnight: the start is 0, and the end is 23 × 3600 + 59 ×
		// 60 = 86340.
		start_time.setDisplayString("12:00AM " + Common.getField(65));
		start_time.setID("0");
		end_time = new InputField("EndTime", new TimeValidation(), 12, true);
		end_time.setDisplayString("11:59PM " + Common.getField(65));
		end_time.setID("86340"); // Eclipse time for 11:59:00pm
		version = new InputField("Journal Foramt", new DataValidation(",Wide,Narrow"), 10, true);
		version.setValue("Wide");
		user_id = new InputField("UserID", new Validation("INITIALS", ""), 10, true);
		user_id.setValue("", "");
		sortby = new InputField("SortBy", new DataValidation(",User,Customer,Invoice Number"), 14, true);
		sortby.setValue("User");

		JPanel times = new JPanel(new GridLayout(1, 2));

		InputPanel sdates = new InputPanel();
		InputPanel stimes = new InputPanel();

		times.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Date/Time"), BorderFactory
				.createEmptyBorder(0, 5, 10, 5)));
		sdates.add(new JLabel("Start Date"), start_date);
		sdates.add(new JLabel("End Date"), end_date);
		stimes.add(new JLabel("Start Time"), start_time);
		stimes.add(new JLabel("End Time"), end_time);

		times.add(sdates);
		times.add(stimes);

		InputPanel main = new InputPanel();
		main.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory
				.createEmptyBorder(0, 5, 10, 5)));
		main.add(new JLabel(branch.getBranchLabel()), branch);
		main.add(new JLabel("Location"), location);
		main.add(new JLabel("User ID"), user_id);
		main.add(new JLabel("Journal Format"), version);
		main.add(new JLabel("Sort By"), sortby);

		setLayout(new BorderLayout());
		add(times, BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);

		// Branch and location start with fields 1 and 2 of the terminal record, after the fields
		// are laid out.
		branch.setValue(TTYData.getField(1).toString());
		location.setValue(TTYData.getField(2).toString());
	}

	protected String getReportTitle()
	{
		return "Cash Box Journal";
	}

	protected String getPhantomRoutine()
	{
		// An empty or "0" setting in Common field 48 selects the standard routine; any other value
		// selects the HAJO routine.
		String hajo = Common.getField(48);
		if (hajo.equals("") || hajo.equals("0"))
			return "CR.PHR.CASHBOX.JRL";

		return "CR.PHR.CASHBOX.JRL.HAJO";
	}

	protected EDynArray getParameterList()
	{
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		String endDateID = end_date.getID();

		// A blank end date is sent as the start date, so a single-day journal can run with only
		// the start date filled.
		if (endDateID.equals("") || endDateID == null)
			endDateID = start_date.getID();

		// Parameters are separated by char 254 (attribute mark)
		String temp = start_date.getID() + "\u00fe"
				+ start_time.getID() + "\u00fe" + endDateID + "\u00fe" + end_time.getID() + "\u00fe" + br_list + "\u00fe" + br_disp + "\u00fe"
				+ location.getID() + "\u00fe" + user_id.getID() + "\u00fe" + sortby.getID() + "\u00fe" + version.getID() + "\u00fe"
				+ getSelectionCriteria();

		return new EDynArray(temp);
	}

	public void showErrorMsg(String what_error)
	{
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " must not be blank.", getTitle());
	}

	protected boolean runReportAllowed()
	{
		if (branch.getID().equals(""))
		{
			showErrorMsg("Branch field");
			branch.requestFocus();
			return false;
		}
		if (start_date.getID().equals(""))
		{
			showErrorMsg("Start date field");
			start_date.requestFocus();
			return false;
		}
		// A blank end date is only an error when no copy is in flight and the start date does not
		// hold focus, since either case means the start date's value may still be copied in.
		if (end_date.getID().equals(""))
			if (!isUpdatingEndDate && !start_date.hasFocus()
                && !start_date.getEditor().hasFocus())
			{
				showErrorMsg("End date field");
				end_date.requestFocus();
				return false;
			}
		return true;
	}

	/**
	 * Written by the focus listener's tasks and read by runReportAllowed, so it bridges the
	 * background copy and validation.
	 */
	private boolean	isUpdatingEndDate	= false;
}
