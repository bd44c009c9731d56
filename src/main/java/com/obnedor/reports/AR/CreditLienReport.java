/*
 * Presents a two-column selection screen for a credit lien report and turns its inputs into the
 * parameter array for the report's phantom routine. The pane runs in two modes keyed on
 * systemQueueID. When it is empty, the screen is seeded from the user's saved screen settings.
 * When it is set, a queued job's stored arguments are reloaded through PH.READ.ARGS once the frame
 * opens. buildComponents must run before either kind of value is loaded, because it creates every
 * input, and a changed flag tracks edits to a queued job so that closing can ask for confirmation.
 */
package com.obnedor.reports.AR;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EButtonGroupChangeEvent;
import com.obnedor.inputs.EButtonGroupChangeListener;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class CreditLienReport extends AbstractReportPane implements InputChangeListener
{
	/**
	 * Holds the last user settings read or saved, so setUserScreenDefaults writes only when
	 * something differs; in queued mode buildComponents never calls getUserScreenDefaults, so it
	 * is not filled there.
	 */
	private EDynArray screenDefaults;

	//General Tab
	private BranchInputField homeBranch;

	private DateInput lienDate;
	private DateInput lienFilingDate;

	private InputField customerNumber;

	private InputField creditManager;
	private InputField job_type_input;
	private InputField job_nature_input;
	private InputField cus_select_code;
	private InputField sortby;
	private InputField shipState;

	private EclipseRadioButtonGroup lienFiled;
	private EclipseRadioButtonGroup sortDirection;

	public CreditLienReport()
	{
		super("S");
	}

	/**
	 * Opens the pane on a queued job: the ID drives loadReport and edit tracking, and sched is
	 * returned by getSchedule with a title filled in.
	 */
	public CreditLienReport(String sqID, EDynArray sched)
	{
		this();
		systemQueueID = sqID;
		schedule = sched;
	}

	@Override
	public void reportFrameOpened(EclipseFrameEvent e)
	{
		// Only a queued job has stored arguments to reload; interactive screens were already
		// filled from user defaults in buildComponents.
		if (!systemQueueID.isEmpty())
		{
			loadReport();
		}
	}

	protected void loadReport()
	{
		try
		{
			// Argument 0 returns an error text, 2 the report definition, 3 the user, 4 the lien
			// date, 5 and 6 the branch list and display, 7 the customers, 8 the selection criteria
			// and 9 the extra-data row.
			EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
			sbr.setArg(1, systemQueueID);

			sbr.call();
			String err = sbr.getArg(0);
			if (!err.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
				return;
			}

			report_options.setDRPT(new EDynArray(sbr.getArg(2)));

			EDynArray drpt = new EDynArray(sbr.getArg(2));
			// Attribute 56 gives the column setup type, and its position 4,1 supplies the layout
			// name appended to the title.
			column_setup_type = drpt.get(56).toString();
			super.setTitle(getTitle() + " - Column Layout: " + drpt.get(56, 4, 1).toString());

			lienDate.setDate(sbr.getArg(4));

			EDynArray branches = new EDynArray(sbr.getArg(5));

			// A list starting with the $BRLIST$ marker is expanded through getCurrentBranches for
			// the job's user; any other value is applied directly as the branch selection.
			if (branches.get(1, 1).toString().startsWith("$BRLIST$"))
			{
				String userID = sbr.getArg(3);
				String brList = branches.toString();
				String brDisp = sbr.getArg(6);
				branches = getCurrentBranches(brList, brDisp, userID);
				homeBranch.setID(branches.get(1).toString());
				homeBranch.setDisplayString(branches.get(2).toString());
			}
			else
			{
				homeBranch.setSelectedBranches(branches);
			}

			String customer_ids = sbr.getArg(7);
			// Customer IDs are converted with the same TENTITY;X;1;1 format that the customer
			// field validates against.
			customerNumber.setValue(Tools.convertIDS(customer_ids, "TENTITY;X;1;1"));

			EDynArray selection_criteria = new EDynArray(sbr.getArg(8));
			super.setSelectionCriteria(selection_criteria);

			EDynArray addl_data = new EDynArray(sbr.getArg(9));
			// The row mirrors the extra-data slots written by getParameterList; the lists in slots
			// 3 to 7 were lowered there, so raise(1) restores them before they reach the inputs.
			sortby.setValue(addl_data.get(1, 1).toString());
			sortDirection.setSelectedButton(addl_data.get(1, 2).toString());
			creditManager.setValue(addl_data.get(1, 3).raise(1));
			cus_select_code.setValue(addl_data.get(1, 4).raise(1));
			job_type_input.setValue(addl_data.get(1, 5).raise(1));
			job_nature_input.setValue(addl_data.get(1, 6).raise(1));
			shipState.setValue(addl_data.get(1, 7).raise(1));
			lienFiled.setSelectedButton(addl_data.get(1, 8).toString());
			lienFilingDate.setDate(addl_data.get(1, 9).toString());

		}
		catch (Exception e)
		{
			// Any failure is only logged, so inputs set before it keep their loaded values and the
			// rest keep what createGeneralTabComponents gave them.
			LOGGER.error(this, e);
		}
	}

	/**
	 * uses the given user's branch list and display parameters to rebuild
	 * branch list and display parameters
	 */
	public EDynArray getCurrentBranches(String brList, String brDisp, String userID)
	{
		// If the call throws, this empty array is returned, so callers get no branch list or
		// display from it.
		EDynArray branches = new EDynArray();

		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
			EDynArray args = new EDynArray();
			// The routine takes one packed argument, with the user in field 3, the list in 10 and
			// the display in 11, and hands back the rewritten list and display in fields 10 and 11
			// of that same argument.
			args.set(3, userID);
			args.set(10, brList);
			args.set(11, brDisp);
			sbr.setArg(0, args);
			sbr.call();

			args = new EDynArray(sbr.getArg(0));

			branches.set(1, args.get(10));
			branches.set(2, args.get(11));
		}
		catch (Exception e)
		{
			LOGGER.error(this, e);
		}

		return branches;
	}

	@Override
	public void buildComponents()
	{
		setLayout(new BorderLayout());

		add(buildGeneralTab(), BorderLayout.CENTER);

		// The inputs exist only after buildGeneralTab, so user defaults are applied here; queued
		// jobs skip them and load in reportFrameOpened instead.
		if (systemQueueID.isEmpty())
			getUserScreenDefaults();

		customerNumber.requestFocus();
	}

	@Override
	protected EMenuItem[] addAdditionalFileMenuItems()
	{
		EMenuItem[] item = new EMenuItem[1];
		item[0] = new EMenuItem("Save Settings", KeyEvent.VK_T);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK, false));
		item[0].setParentPane(this);

		// Saving personal defaults is disabled while a queued job is being edited.
		if (!systemQueueID.isEmpty())
			item[0].setEnabled(false);

		return item;
	}

	protected Component buildGeneralTab()
	{
		createGeneralTabComponents();

		// Labels go in column 0 with no horizontal weight and inputs go in column 1 taking the
		// spare width. GridBagLayout copies the constraints, including insets, on each add, so gc
		// can be reused and changed for the following rows.
		JPanel top_left_p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 0;
		gc.weighty = 1;
		gc.gridx = 0;
		gc.gridy = 0;

		gc.insets = new Insets(4, 5, 2, 5);
		top_left_p.add(new JLabel("Branch/Territory"), gc);
		gc.gridy++;
		top_left_p.add(new JLabel("Customer"), gc);

		gc.gridy++;
		top_left_p.add(new JLabel("Ship State"), gc);

		gc.gridy++;
		top_left_p.add(new JLabel("Lien Date Before"), gc);

		gc.gridy++;
		// Only the last label row gets extra bottom space, and the inset is reset for the input
		// column.
		gc.insets.bottom = 4;
		top_left_p.add(new JLabel("Lien Filing Date Before"), gc);
		gc.insets.bottom = 0;

		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 1;
		top_left_p.add(homeBranch, gc);
		gc.gridy++;
		top_left_p.add(customerNumber, gc);
		gc.gridy++;
		top_left_p.add(shipState, gc);
		gc.gridy++;
		top_left_p.add(lienDate, gc);
		gc.gridy++;
		gc.insets.bottom = 4;
		top_left_p.add(lienFilingDate, gc);

		JPanel top_right_p = new JPanel(new GridBagLayout());
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 0;
		gc.weighty = 1;
		gc.gridx = 0;
		gc.gridy = 0;

		// Resets the bottom inset that the last left-hand input left at 4 before the right-hand
		// grid starts.
		gc.insets.bottom = 0;
		top_right_p.add(new JLabel("Customer Select Code"), gc);
		gc.gridy++;
		top_right_p.add(new JLabel("Credit Manager"), gc);
		gc.gridy++;
		top_right_p.add(new JLabel("Job Type"), gc);
		gc.gridy++;
		top_right_p.add(new JLabel("Nature of Project"), gc);
		gc.gridy++;
		gc.insets.bottom = 4;
		top_right_p.add(new JLabel("Sort by"), gc);
		gc.insets.bottom = 0;

		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 1;
		top_right_p.add(cus_select_code, gc);
		gc.gridy++;
		top_right_p.add(creditManager, gc);
		gc.gridy++;
		top_right_p.add(job_type_input, gc);
		gc.gridy++;
		top_right_p.add(job_nature_input, gc);
		gc.gridy++;
		gc.insets.bottom = 4;
		top_right_p.add(sortby, gc);

		// Both grids share one row in equal halves, above the two radio groups.
		JPanel top_panel = new JPanel(new GridLayout(1, 2));
		top_panel.add(top_left_p);
		top_panel.add(top_right_p);

		JPanel button_sets_panel = new JPanel(new GridLayout(1, 2));

		button_sets_panel.add(lienFiled);
		button_sets_panel.add(sortDirection);

		JPanel select_panel = new JPanel(new BorderLayout());
		select_panel.add(top_panel, BorderLayout.NORTH);
		select_panel.add(button_sets_panel, BorderLayout.CENTER);

		return select_panel;
	}

	protected void createGeneralTabComponents()
	{
		// date inputs
		lienDate = new DateInput("lienDate", true);
		lienDate.setID("");
		lienDate.setPreferredWidth(10);

		lienFilingDate = new DateInput("lienFilingDate", true);
		lienFilingDate.setID("");
		lienFilingDate.setPreferredWidth(10);

		homeBranch = new BranchInputField("HomeBranches", 20, true, false, true);
		homeBranch.setSelectedBranchesToAll();
		homeBranch.setDisplayString("ALL");
		homeBranch.setPreferredWidth(10);

		customerNumber = new InputField("Customer", new CustomerValidation("TENTITY;X;1;1"), 35, true, "Multiple Customer Selection", "CN", "TENTITY;X;1;1", null);
		customerNumber.setPreferredWidth(25);
		customerNumber.setAsInitialIDField(true);
		// The customer field reports changes in both modes, but inputValueChanged flags them only
		// for queued jobs.
		customerNumber.addInputChangeListener(this);

		creditManager = new InputField("CreditManager", new Validation("S:VERF.CREDIT.USER", "MCU"), 12, true, "Multiple Credit Managers Selection", "CR.MANAGERS");

		job_type_input = new InputField("job_type", new ControlValidation("VALID.JOB.TYPES"), 50, true, "Multiple Job Types Selection", "");
		job_nature_input = new InputField("job_nature", new ControlValidation("VALID.JOB.NATURE.TYPES"), 50, true, "Multiple Nature of Project Selection", "");

		cus_select_code = new InputField("cus_sel_cd", new Validation("C:VALID.CUS.SEL.CODES", "MCU"), 20, true, "Multiple Customer Select Codes Selection", "");
		cus_select_code.setPreferredWidth(15);

		shipState = new InputField("ship_state", new Validation("C:VALID.STATES", "MCU"), 20, true, "Multiple Ship States Selection", "");

		EDynArray sort_list = getSortByList();
		// The sort field accepts only the entries from getSortByList and starts on Customer.
		sortby = new InputField("SortBy", new DataValidation(sort_list), 12, false);
		sortby.setValue("Customer", "Customer");

		String[] directions =
		{ "Ascending", "Descending" };
		// Index 0 preselects Ascending; for Lien Filed, index 1 starts on Exclude, matching the
		// built-in default in getUserScreenDefaults.
		sortDirection = new EclipseRadioButtonGroup("sortdirection", directions, 3, 1, 0, "Sort Order");

		String[] lienFiledOpts =
		{ "Include", "Exclude", "Only" };
		lienFiled = new EclipseRadioButtonGroup("lienfiled", lienFiledOpts, 3, 1, 1, "Lien Filed");

		// Change tracking is wired only for a queued job, where the flag feeds the exit
		// confirmation in windowCloseAllowed.
		if (!systemQueueID.isEmpty())
		{
			lienDate.addInputChangeListener(this);
			lienFilingDate.addInputChangeListener(this);
			homeBranch.addInputChangeListener(this);
			creditManager.addInputChangeListener(this);
			job_type_input.addInputChangeListener(this);
			job_nature_input.addInputChangeListener(this);
			cus_select_code.addInputChangeListener(this);
			shipState.addInputChangeListener(this);
			sortby.addInputChangeListener(this);

			EButtonGroupChangeListener eButtonListener = new EButtonGroupChangeListener()
			{
				@Override
				public void selectedButtonChanged(EButtonGroupChangeEvent evt)
				{
					if (!systemQueueID.isEmpty())
					{
						changed = true;
					}
				}
			};
			lienFiled.addButtonSelectionListener(eButtonListener);
			sortDirection.addButtonSelectionListener(eButtonListener);
		}
	}

	/**
	 * Builds, in row 1, the five sort names that the SortBy field validates against.
	 */
	private EDynArray getSortByList()
	{
		EDynArray list = new EDynArray();
		list.set(1, 1, "Customer");
		list.set(1, -1, "Job Account");
		list.set(1, -1, "Ship State");
		list.set(1, -1, "Lien Date");
		list.set(1, -1, "Balance");
		return list;
	}

	@Override
	protected boolean runReportAllowed()
	{
		// A blank branch ID blocks the run and returns focus to the branch field.
		if (homeBranch.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("No Branch Selected", this,
					"You must select a branch", "Warning");
			homeBranch.requestFocus();
			return false;
		}
		// Allowing a run clears the queued job's change flag, so closing afterwards asks no
		// question.
		if (!systemQueueID.isEmpty())
		{
			changed = false;
		}
		return true;
	}

	@Override
	protected String getSchedule()
	{
		// A schedule with nothing in position 1,1 gets the report title before it is serialized.
		if (schedule.get(1, 1).equals(""))
		{
			schedule.set(1, 1, getReportTitle());
		}

		return schedule.toString();
	}

	@Override
	protected String getSystemQueueID()
	{
		return systemQueueID;
	}

	@Override
	public String getReportTitle()
	{
		return "Credit Lien Report";
	}

	@Override
	protected EDynArray getParameterList()
	{
		EDynArray params = new EDynArray();
		String allOK = "";

		// The branch list comes from Tools for slot 1 rather than from homeBranch, while the
		// display text is built from the field's display string with allOK passed as empty.
		String br_list1 = Tools.getBranchListParameter("1");
		String br_disp1 = Tools.getBranchDisplayParameter(homeBranch.getDisplayString(), "1", "1", allOK);

		// Positions 1 to 6 line up with arguments 4 to 9 read in loadReport, and extra-data slots
		// 1 to 9 line up with its addl_data row, so both orders must stay in step.
		params.set(1, lienDate.getID());
		params.set(2, br_list1);
		params.set(3, br_disp1);
		params.set(4, customerNumber.getID());
		params.set(5, getSelectionCriteria());

		EDynArray extra_data = new EDynArray();
		extra_data.set(1, 1, sortby.getID());
		extra_data.set(1, 2, sortDirection.getValue());
		// Each multi-selection ID is lowered one level so the whole list fits in a single slot of
		// row 1; loadReport raises it back.
		EDynArray cred_list = new EDynArray(creditManager.getID()).lower(1);
		extra_data.set(1, 3, cred_list.toString());
		EDynArray cus_select_code_list = new EDynArray(cus_select_code.getID()).lower(1);
		extra_data.set(1, 4, cus_select_code_list.toString());
		EDynArray job_type_list = new EDynArray(job_type_input.getID()).lower(1);
		extra_data.set(1, 5, job_type_list.toString());
		EDynArray job_nature_list = new EDynArray(job_nature_input.getID()).lower(1);
		extra_data.set(1, 6, job_nature_list.toString());
		EDynArray ship_state_list = new EDynArray(shipState.getID()).lower(1);
		extra_data.set(1, 7, ship_state_list.toString());
		extra_data.set(1, 8, lienFiled.getValue());
		extra_data.set(1, 9, lienFilingDate.getID());

		params.set(6, extra_data);

		return params;
	}

	@Override
	public String getPhantomRoutine()
	{
		return "AR.PHR.CRED.LIEN" + "\u00fd" + "\u00fd" + getScreenID();
	}

	@Override
	public String getColumnSelectionPrefixCode()
	{
		return "AR.CREDIT.LIEN";
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Only the Save Settings item added by addAdditionalFileMenuItems is handled here.
		if (event.getActionCommand().equals("Save Settings"))
			setUserScreenDefaults();
	}

	@Override
	public void inputValueChanged(InputChangeEvent e)
	{
		// Edits mark a queued job as changed; interactive screens never set the flag.
		if (!systemQueueID.isEmpty())
		{
			changed = true;
		}
	}

	@Override
	public boolean windowCloseAllowed()
	{
		int ret;
		// Unsaved edits to a queued job need a Yes before the window closes; any other answer
		// keeps it open.
		if (changed)
		{
			ret = EclipseOptionPane.showConfirmDialog("ExitHoldOK", this,
					"You are about to exit and any updates\n"
							+ "to your report parameters will be lost.\n"
							+ "Do you want to continue?", getReportTitle(),
					EclipseOptionPane.YES_NO_OPTION);
			if (ret != EclipseOptionPane.YES_OPTION)
				return false;
		}
		return true;
	}

	@Override
	public boolean promptForColumnLayoutWhenLoading()
	{
		// Column layout prompting here, and column selection below, are offered only on
		// interactive screens, not for a queued job.
		if (systemQueueID.isEmpty())
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean columnSelectionAllowed()
	{
		if (systemQueueID.isEmpty())
		{
			return true;
		}

		return false;
	}

	protected void getUserScreenDefaults()
	{
		// Get the Default options the user had saved
		String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
		// setUserScreenDefaults lowers the settings one level before storing them, so raise(1)
		// restores the nested branch ID and display pair.
		if (!defaults.equals(""))
			// There is some defaultvalues set
			screenDefaults = new EDynArray(defaults).raise(1);
		else
		{
			// There is no defaults set build a "default" DefaultList...
			screenDefaults = new EDynArray();
			// The built-in defaults use the same twelve slots as setUserScreenDefaults, with
			// position 11 holding the filing date and 12 the Lien Filed choice.
			screenDefaults.set(1, ""); // Lien date
			screenDefaults.set(2, "ALL");
			screenDefaults.set(2, 2, "ALL");
			screenDefaults.set(3, ""); // Customer number!!
			screenDefaults.set(4, ""); // Credit Manager
			screenDefaults.set(5, ""); // Job Type
			screenDefaults.set(6, "");
			screenDefaults.set(7, "");
			screenDefaults.set(8, "");
			screenDefaults.set(9, "Customer");
			screenDefaults.set(10, "Ascending");
			screenDefaults.set(11, "");
			screenDefaults.set(12, "Exclude");
		}

		// Set the default values for the inputs...

		// Dates are only set when a valid date was stored
		Date defaultLienDate = ToolsDateTime.convertDateEclipseToJava(screenDefaults.get(1).toString());

		// When conversion yields null, the date input is left as created.
		if (defaultLienDate != null)
			lienDate.setDate(defaultLienDate);

		Date defaultFilingLienDate = ToolsDateTime.convertDateEclipseToJava(screenDefaults.get(11).toString());
		if (defaultFilingLienDate != null)
			lienFilingDate.setDate(defaultFilingLienDate);

		// The branch ID was stored lowered, so Tools.raise restores it before it is set on the
		// field.
		homeBranch.setID(Tools.raise(screenDefaults.toString(2, 1)));
		homeBranch.setDisplayString(screenDefaults.toString(2, 2));

		customerNumber.setValue(Tools.convertIDS(screenDefaults.toString(3), "TENTITY;X;1;1"));
		creditManager.setValue(screenDefaults.toString(4));
		job_type_input.setValue(screenDefaults.toString(5));
		job_nature_input.setValue(screenDefaults.toString(6));
		cus_select_code.setValue(screenDefaults.toString(7));
		shipState.setValue(screenDefaults.toString(8));
		sortby.setValue(screenDefaults.toString(9));
		sortDirection.setSelectedButton(screenDefaults.toString(10));
		lienFiled.setSelectedButton(screenDefaults.toString(12));
	}

	/**
	 * Changed and saved by user
	 */
	protected void setUserScreenDefaults()
	{
		EDynArray userDefaults = new EDynArray();

		// Blank dates leave slots 1 and 11 unset, and getUserScreenDefaults then sets no date.
		if (lienDate.getDate() != null)
			userDefaults.set(1, ToolsDateTime.convertDateJavaToEclipse(lienDate.getDate()));

		if (lienFilingDate.getDate() != null)
			userDefaults.set(11, ToolsDateTime.convertDateJavaToEclipse(lienFilingDate.getDate()));

		userDefaults.set(2, Tools.lower(homeBranch.getID()));
		userDefaults.set(2, 2, homeBranch.getDisplayString());
		userDefaults.set(3, customerNumber.getID());
		userDefaults.set(4, creditManager.getID());
		userDefaults.set(5, job_type_input.getID());
		userDefaults.set(6, job_nature_input.getID());
		userDefaults.set(7, cus_select_code.getID());
		userDefaults.set(8, shipState.getID());
		userDefaults.set(9, sortby.getID());
		userDefaults.set(10, sortDirection.getValue());
		userDefaults.set(12, lienFiled.getValue());

		// Comparing EDynArrays compares the string representation of them...
		if (!userDefaults.equals(screenDefaults))
		{
			// Stores the settings lowered one level, the form that getUserScreenDefaults raises on
			// read, and updates screenDefaults so that repeating the save with no edits writes
			// nothing.
			setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1).toString());
			saveScreenSettings();
			screenDefaults = userDefaults;
		}
	}

	/**
	 * Set only for a queued job when an input or radio group changes, and cleared when
	 * runReportAllowed allows a run.
	 */
	private boolean changed = false;
	private String systemQueueID = "";
	private EDynArray schedule = new EDynArray();
	private static final Logger LOGGER = Logger.getLogger(CreditLienReport.class);
	private static final String USER_SCREEN_SETTINGS = "Credit Lien Report Settings";

}
