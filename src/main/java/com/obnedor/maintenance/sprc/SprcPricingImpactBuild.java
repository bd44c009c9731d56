/*
 * Drives the input screen for a strategic pricing impact build, which runs in two modes: a
 * Baseline GP% build and an Impact Summary build checked against it. buildComponents first loads
 * the last run records for both modes into lastBaseDates and lastSumDates, and the panels, the
 * redisplay in setBuildInfo and the consistency check read their attributes through the RUN_
 * constants. The buttons of buildGrp switch which inputs are enabled. Before a run,
 * runReportAllowed checks the fields, warns when Impact Summary settings differ from the last
 * baseline, and asks the SPRC.RPT.BUILD.IS.RUNNING subroutine whether a build is active; if so,
 * the screen goes view-only and shows who started it.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds the Strategic Pricing Impact Build input screen.
 */

public class SprcPricingImpactBuild extends AbstractReportPane implements ActionListener, InputChangeListener
{

	/**
	 * Build mode selector; button 0 is Baseline GP% and button 1 is Impact Summary, in the order
	 * of the choices array.
	 */
	private EclipseRadioButtonGroup buildGrp;
	private EclipseRadioButtonGroup manualOvrdGrp;
	private EclipseRadioButtonGroup stdMtxOvrdGrp;
	private EclipseRadioButtonGroup custOvrdGrp;
	private EclipseRadioButtonGroup contOvrdGrp;

	private BranchInputField branch;

	private DateInput base_start_date;
	private DateInput base_end_date;
	private DateInput sum_start_date;
	private DateInput sum_end_date;

	/**
	 * Last run records for the baseline and summary builds, never null once getDateRecords has
	 * run; a record that cannot be read becomes an empty array.
	 */
	private EDynArray lastBaseDates;
	private EDynArray lastSumDates;

	private JLabel updateLabel;

	// Last Run Dates File Attribute Constants
	private static final int RUN_START_DATE = 1;
	private static final int RUN_END_DATE = 2;
	private static final int RUN_BRANCH_DISPLAY = 3;
	private static final int RUN_BRANCH = 4;
	private static final int RUN_COUNT = 5;
	private static final int RUN_INPROCESS = 6;
	private static final int RUN_MAN_OVRD = 7;
	private static final int RUN_STD_MTX = 8;
	private static final int RUN_CUST_MTX = 9;
	private static final int RUN_CONT_MTX = 10;

	// Build Selection Constants
	private static final String BUILD_ID = "BUILD.RUN.INFO";
	/**
	 * Values of the two buildGrp buttons; runReportAllowed compares buildGrp.getValue() with
	 * IMPACT to pick the summary checks.
	 */
	private static final String BASELINE = "Baseline GP%";
	private static final String IMPACT = "Impact Summary";

	/**
	 * Called when the report frame opens.
	 * 
	 * @param ev
	 *            EclipseFrameEvent
	 */
	@Override
	public void reportFrameOpened(EclipseFrameEvent ev)
	{
		// The running-build check happens as soon as the frame opens, so an active build locks the
		// screen before any input.
		String msg = getBuildMessage();
		setBuildInfo(msg, false);
	}

	/** Handles InputChangeEvents */
	@Override
	public void inputValueChanged(InputChangeEvent ev)
	{
		Object src = ev.getSource();
		// The source is compared with each button of buildGrp; a change from any other input
		// leaves the enabled state alone.
		if (src.equals(buildGrp.getComponent(0)))
		{
			enableBasePanel();
		}
		else if (src.equals(buildGrp.getComponent(1)))
		{
			enableSumPanel();
		}
	}

	/**
	 * Enables branch, baseline dates and the four override groups and disables the summary dates;
	 * enableSumPanel is its exact inverse, so one mode's inputs are off while the other's are on.
	 */
	public void enableBasePanel()
	{
		branch.setEnabled(true);
		base_start_date.setEnabled(true);
		base_end_date.setEnabled(true);
		manualOvrdGrp.setEnabled(true);
		stdMtxOvrdGrp.setEnabled(true);
		custOvrdGrp.setEnabled(true);
		contOvrdGrp.setEnabled(true);
		sum_start_date.setEnabled(false);
		sum_end_date.setEnabled(false);
	}

	public void enableSumPanel()
	{
		branch.setEnabled(false);
		base_start_date.setEnabled(false);
		base_end_date.setEnabled(false);
		manualOvrdGrp.setEnabled(false);
		stdMtxOvrdGrp.setEnabled(false);
		custOvrdGrp.setEnabled(false);
		contOvrdGrp.setEnabled(false);
		sum_start_date.setEnabled(true);
		sum_end_date.setEnabled(true);

	}

	/** Builds the components for this report. */
	@Override
	protected void buildComponents()
	{
		// Records must load first, because createNorthPanel and createCenterPanel read attributes
		// from both arrays.
		getDateRecords();

		setLayout(new BorderLayout());
		add(createNorthPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	protected void getDateRecords()
	{
		// Both modes store their last run under the same key, BUILD.RUN.INFO, in separate SPRC
		// files.
		lastBaseDates = Tools.readRecord("SPRC." + "BASELINE", BUILD_ID);
		if (lastBaseDates == null)
		{
			lastBaseDates = new EDynArray();
		}
		lastSumDates = Tools.readRecord("SPRC." + "IMPACT", BUILD_ID);
		if (lastSumDates == null)
		{
			lastSumDates = new EDynArray();
		}
	}

	protected JPanel createNorthPanel()
	{
		// For example, when attribute 1 (the start date) of the baseline record is empty, the
		// screen opens on Baseline GP%; otherwise it opens on Impact Summary.
		int defaultChoice = 1; // default to Impact Summary
		if (lastBaseDates.toString(1).equals(""))
		{
			defaultChoice = 0; // Empty Base Date info, default to Base GP%
		}

		String[] choices =
		{ BASELINE, IMPACT };
		buildGrp = new EclipseRadioButtonGroup("baseline_build", choices, 1, 2, defaultChoice, "Build Selection", this);
		((EclipseRadioButton) buildGrp.getComponent(0)).setMnemonic('B');
		((EclipseRadioButton) buildGrp.getComponent(0)).addInputChangeListener(this);
		((EclipseRadioButton) buildGrp.getComponent(1)).setMnemonic('m');
		((EclipseRadioButton) buildGrp.getComponent(1)).addInputChangeListener(this);

		branch = new BranchInputField("branch", 10, 1, false, false);
		// Restores the branch from the last baseline run, with the display text and the ID kept in
		// separate attributes.
		branch.setDisplayString(lastBaseDates.get(RUN_BRANCH_DISPLAY).toString());
		branch.setID(lastBaseDates.get(RUN_BRANCH).toString());
		addRequiredField(branch, "Please enter a Branch.");

		addViewOnlyComponent(buildGrp);
		addViewOnlyComponent(branch);

		JPanel branch_panel = new JPanel(new GridLayout(1, 1));
		branch_panel.setBorder(BorderFactory.createTitledBorder("Branch/Territory/All"));
		branch_panel.add(branch);

		JPanel north_panel = new JPanel(new GridLayout(2, 1));

		north_panel.add(buildGrp);
		north_panel.add(branch_panel);

		return north_panel;
	}

	protected JPanel createCenterPanel()
	{
		String[] inEx =
		{ "Include", "Exclude" };

		// Each override group defaults to Include (index 0), then is set from the value saved in
		// the last baseline run.
		manualOvrdGrp = new EclipseRadioButtonGroup("ManOvrd", inEx, 1, 2, 0, "Manual Override", this);
		manualOvrdGrp.setSelectedButton(lastBaseDates.toString(RUN_MAN_OVRD));
		((EclipseRadioButton) manualOvrdGrp.getComponent(0)).setMnemonic('I');
		((EclipseRadioButton) manualOvrdGrp.getComponent(1)).setMnemonic('E');

		stdMtxOvrdGrp = new EclipseRadioButtonGroup("CstOvrd", inEx, 1, 2, 0, "Standard Matrix Pricing", this);
		stdMtxOvrdGrp.setSelectedButton(lastBaseDates.toString(RUN_STD_MTX));
		((EclipseRadioButton) stdMtxOvrdGrp.getComponent(0)).setMnemonic('n');
		((EclipseRadioButton) stdMtxOvrdGrp.getComponent(1)).setMnemonic('x');

		custOvrdGrp = new EclipseRadioButtonGroup("CustOvrd", inEx, 1, 2, 0, "Customer Specific Pricing", this);
		custOvrdGrp.setSelectedButton(lastBaseDates.toString(RUN_CUST_MTX));
		((EclipseRadioButton) custOvrdGrp.getComponent(0)).setMnemonic('c');
		((EclipseRadioButton) custOvrdGrp.getComponent(1)).setMnemonic('l');

		contOvrdGrp = new EclipseRadioButtonGroup("ContOvrd", inEx, 1, 2, 0, "Contract Specific Pricing", this);
		contOvrdGrp.setSelectedButton(lastBaseDates.toString(RUN_CONT_MTX));
		((EclipseRadioButton) contOvrdGrp.getComponent(0)).setMnemonic('u');
		((EclipseRadioButton) contOvrdGrp.getComponent(1)).setMnemonic('d');

		// baseline and impact summary dates
		base_start_date = new DateInput("base_start_date", lastBaseDates.get(RUN_START_DATE).toString(), true);
		base_end_date = new DateInput("base_end_date", lastBaseDates.get(RUN_END_DATE).toString(), true);
		sum_start_date = new DateInput("sum_start_date", lastSumDates.get(RUN_START_DATE).toString(), true);
		sum_end_date = new DateInput("sum_end_date", lastSumDates.get(RUN_END_DATE).toString(), true);

		new StartEndDateVerifier(base_start_date, base_end_date, this);
		new StartEndDateVerifier(sum_start_date, sum_end_date, this);

		addViewOnlyComponent(manualOvrdGrp);
		addViewOnlyComponent(stdMtxOvrdGrp);
		addViewOnlyComponent(custOvrdGrp);
		addViewOnlyComponent(contOvrdGrp);
		addViewOnlyComponent(base_start_date);
		addViewOnlyComponent(base_end_date);
		addViewOnlyComponent(sum_start_date);
		addViewOnlyComponent(sum_end_date);

		// Only the baseline dates are registered as required; the summary dates are checked by
		// hand in runReportAllowed, and only in Impact Summary mode.
		addRequiredField(base_start_date, "Please enter a Baseline GP% Start Date.");
		addRequiredField(base_end_date, "Please enter a Baseline GP% End Date.");

		InputPanel base_date_panel = new InputPanel();
		base_date_panel.add("Start Date", base_start_date);
		base_date_panel.add("End Date", base_end_date);
		base_date_panel.setBorder(BorderFactory.createTitledBorder("Baseline GP%"));

		InputPanel sum_date_panel = new InputPanel();
		sum_date_panel.add("Start Date", sum_start_date);
		sum_date_panel.add("End Date", sum_end_date);
		sum_date_panel.setBorder(BorderFactory.createTitledBorder("Impact Summary"));

		JPanel centerPanel = new JPanel(new GridLayout(3, 2));
		centerPanel.add(manualOvrdGrp);
		centerPanel.add(stdMtxOvrdGrp);
		centerPanel.add(custOvrdGrp);
		centerPanel.add(contOvrdGrp);
		centerPanel.add(base_date_panel);
		centerPanel.add(sum_date_panel);

		return centerPanel;
	}

	private JPanel createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		// The view-only label takes a tenth of the bar and updateLabel the rest; setBuildInfo
		// writes Updating... into updateLabel while a build runs.
		bar.add(getViewOnlyLabel(), 10, 0.1);

		updateLabel = new JLabel();
		updateLabel.setText("");
		updateLabel.setForeground(Color.blue);

		bar.add(updateLabel, 10, 0.9);

		return bar;
	}

	protected void setBuildInfo(String msg, boolean redisplay)
	{
		// The message is fetched again here, so the branch taken reflects the build state at this
		// call.
		msg = getBuildMessage();

		if (!msg.isEmpty())
		{
			String type = "";
			int cur_ct = 0;

			// A non-empty in-process attribute on the baseline record marks the active build as a
			// baseline one; otherwise it is taken as an Impact Summary build, and the run count
			// comes from that mode's record.
			if (!lastBaseDates.toString(RUN_INPROCESS).isEmpty())
			{
				type = BASELINE;
				cur_ct = lastBaseDates.get(RUN_COUNT).toInt();
			}
			else
			{
				type = IMPACT;
				cur_ct = lastSumDates.get(RUN_COUNT).toInt();
			}

			// Redisplay puts every input back from the reloaded records, so the locked screen
			// shows the values those records hold.
			if (redisplay)
			{
				int comp = (type == BASELINE ? 0 : 1);
				((EclipseRadioButton) buildGrp.getComponent(comp)).setSelected(true);

				branch.setDisplayString(lastBaseDates.toString(RUN_BRANCH_DISPLAY));
				branch.setID(lastBaseDates.toString(RUN_BRANCH));
				base_start_date.setID(lastBaseDates.toString(RUN_START_DATE));
				base_end_date.setID(lastBaseDates.toString(RUN_END_DATE));

				manualOvrdGrp.setSelectedButton(lastBaseDates.toString(RUN_MAN_OVRD));
				stdMtxOvrdGrp.setSelectedButton(lastBaseDates.toString(RUN_STD_MTX));
				custOvrdGrp.setSelectedButton(lastBaseDates.toString(RUN_CUST_MTX));
				contOvrdGrp.setSelectedButton(lastBaseDates.toString(RUN_CONT_MTX));

				sum_start_date.setID(lastSumDates.toString(RUN_START_DATE));
				sum_end_date.setID(lastSumDates.toString(RUN_END_DATE));
			}

			this.setViewOnly(true);
			updateLabel.setText("Updating...");
			// For example, a baseline build with count 12 appends Building Baseline GP% Data:
			// (12)... after the user, date and time lines.
			msg += "\u00feBuilding " + type + " Data: (" + cur_ct + ")...";
			EclipseOptionPane.showErrorMessage("build_running", this, msg);
		}
		else
		{
			if (!lastBaseDates.toString(RUN_INPROCESS).isEmpty())
			{
				// With no build running, any record still marked in-process has its SPRC file
				// cleared through executeCommand.
				executeCommand("CLEAR.FILE SPRC." + "BASELINE");
			}
			if (!lastSumDates.toString(RUN_INPROCESS).isEmpty())
			{
				executeCommand("CLEAR.FILE SPRC." + "IMPACT");
			}

			if (lastBaseDates.get(RUN_START_DATE).equals(""))
			{
				enableBasePanel();
			}
			else
			{
				enableSumPanel();
			}
		}
	}

	protected void executeCommand(String cmd)
	{
		try
		{
			// Passes the command text as argument 0 of the JAVA.EXECUTE.COMMAND subroutine; a
			// session failure is only logged, so callers cannot tell whether the command ran.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.EXECUTE.COMMAND", 2);
			subr.setArg(0, cmd);
			subr.call();
		}
		catch (SessionException se)
		{
			LOGGER.error("Unable to execute command", se);
		}
	}

	private String verifyBuildConsistency()
	{
		// log collects one marked line per setting that differs from the last baseline run; msg
		// stays empty unless Tools.uniBoolean accepts log.
		String log = "";
		String msg = "";

		// Branch is compared by display string, not by ID.
		if (!branch.getDisplayString().equals(lastBaseDates.toString(RUN_BRANCH_DISPLAY)))
		{
			log += "\u00feBranch";
		}
		if (!manualOvrdGrp.getValue().equals(lastBaseDates.toString(RUN_MAN_OVRD)))
		{
			log += "\u00feManual Override";
		}
		if (!stdMtxOvrdGrp.getValue().equals(lastBaseDates.toString(RUN_STD_MTX)))
		{
			log += "\u00feStandard Matrix Pricing";
		}
		if (!custOvrdGrp.getValue().equals(lastBaseDates.toString(RUN_CUST_MTX)))
		{
			log += "\u00feCustomer Specific Pricing";
		}
		if (!contOvrdGrp.getValue().equals(lastBaseDates.toString(RUN_CONT_MTX)))
		{
			log += "\u00feContract Specific Pricing";
		}

		if (Tools.uniBoolean(log))
		{
			msg = "The Baseline GP% selection does not match the Impact Summary's:" + log + "\u00feThis may cause data inconsistency. Do you want to continue?";
		}

		return msg;
	}

	@Override
	protected boolean runReportAllowed()
	{
		// While view-only, as set when a build is running, no run starts.
		if (isViewOnly())
		{
			return false;
		}

		boolean fieldsOkay = checkRequiredFields();
		if (!fieldsOkay)
		{
			return false;
		}

		if (buildGrp.getValue().equals(IMPACT))
		{
			// verifyBuildConsistency runs twice, once to decide and once for the dialog text; any
			// answer but Yes cancels the run.
			if (Tools.uniBoolean(verifyBuildConsistency()))
			{
				int ans = EclipseOptionPane.showConfirmDialog("confirmBranch", this, verifyBuildConsistency(), getTitle(), EclipseOptionPane.YES_NO_OPTION,
						EclipseOptionPane.QUESTION_MESSAGE);

				if (ans != EclipseOptionPane.YES_OPTION)
				{
					return false;
				}
			}

			if (sum_start_date.getID().equals(""))
			{
				EclipseOptionPane.showErrorMessage("sumStartDateCheck", this, "Please enter an Impact Summary Start Date.");
				sum_start_date.requestFocus();
				return false;
			}
			else if (sum_end_date.getID().equals(""))
			{
				EclipseOptionPane.showErrorMessage("sumEndDateCheck", this, "Please enter an Impact Summary End Date.");
				sum_end_date.requestFocus();
				return false;
			}
		}

		// Checked last, after the questions above; if a build is active, the records are reloaded
		// and the screen is redisplayed and locked instead of running.
		String msg = getBuildMessage();
		if (!msg.isEmpty())
		{
			getDateRecords();
			setBuildInfo(msg, true);
			return false;
		}
		return true;
	}

	private String getBuildMessage()
	{
		String msg = "";
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("SPRC.RPT.BUILD.IS.RUNNING", 2);
			// Argument 1 names the phantom routine to ask about, and argument 0 comes back with
			// its run info: value 1 holds the user, date and time in subvalues 1, 2 and 3. An
			// empty user means nothing is running, and the empty message is returned.
			subr.setArg(1, "SPRC." + "PH.IMPACT.BUILD");
			subr.call();
			EDynArray running_info = new EDynArray(subr.getArg(0));
			if (!running_info.toString(1, 1).equals(""))
			{
				msg = "Strategic Pricing Impact Build is Already Running:\u00feUser: " + running_info.toString(1, 1) + "\u00feDate: "
						+ ToolsDateTime.convertEclipseDate(running_info.toString(1, 2)) + "\u00feTime: " + ToolsDateTime.convertEclipseTime(running_info.toString(1, 3));
			}
		}
		catch (SessionException se)
		{
			// A session failure yields a non-empty message, which callers handle the same way as a
			// running build, keeping the screen locked.
			msg = "Unable to determine if SPA Impact Build is Running.";
			LOGGER.error(msg, se);
		}
		return msg;
	}

	@Override
	public EDynArray getParameterList()
	{
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray param_list = new EDynArray();

		// Positions 1 to 11 carry mode, branch list, branch display, the four dates and the four
		// override choices in this fixed order; all are sent whatever the mode, including inputs
		// disabled for it.
		param_list.set(1, buildGrp.getValue());
		param_list.set(2, br_list);
		param_list.set(3, br_disp);
		param_list.set(4, base_start_date.getID());
		param_list.set(5, base_end_date.getID());
		param_list.set(6, sum_start_date.getID());
		param_list.set(7, sum_end_date.getID());
		param_list.set(8, manualOvrdGrp.getValue());
		param_list.set(9, stdMtxOvrdGrp.getValue());
		param_list.set(10, custOvrdGrp.getValue());
		param_list.set(11, contOvrdGrp.getValue());

		return param_list;
	}

	@Override
	protected String getPhantomRoutine()
	{
		// Same routine name that getBuildMessage asks about, so the running check looks for this
		// report's own build.
		return "SPRC." + "PH.IMPACT.BUILD";
	}

	@Override
	protected String getReportTitle()
	{
		return "Strategic Pricing Impact Build";
	}

	@Override
	public boolean hasPrintAbility()
	{
		return false;
	}

	//
	// Data Members
	//
	private static final Logger LOGGER = Logger.getLogger(SprcBuildAnalysisReports.class);
}
