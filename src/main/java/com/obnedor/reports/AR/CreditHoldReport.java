/*
 * Swing report pane that collects the parameters for a credit hold report (home and ship branches,
 * a ship date range or as-of date, optional release dates, customers, credit managers, sort and
 * mode), checks them and packs them into the parameter array for the phantom routine. Its
 * behaviour splits on systemQueueID: when empty the pane starts from the user's saved screen
 * defaults and can save new ones; when set it fills the fields from the queued entry in loadReport
 * and flags edits so closing can warn. createGeneralTabComponents must run, via buildComponents,
 * before loadReport or getUserScreenDefaults, because both write straight into the fields it
 * creates.
 */
package com.obnedor.reports.AR;

import com.obnedor.ComponentBorderPanel;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EButtonGroupChangeEvent;
import com.obnedor.inputs.EButtonGroupChangeListener;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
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

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Report pane that also listens to its own input fields, so user edits reach inputValueChanged.
 */
public class CreditHoldReport extends AbstractReportPane implements InputChangeListener 
{
	/**
	 * Defaults last read or written; setUserScreenDefaults compares against it to decide whether a
	 * save is needed.
	 */
	private EDynArray screenDefaults;
	private BranchInputField homeBranch,shipBranch;
	private DateInput start_date,end_date;
	private InputField customer_number;
	private InputField credit_manager;
	private InputField sortby, sortorder;
	private EclipseCheckBox rel_dates_box;
	private DateInput rel_start_date,rel_end_date;
	private EclipseRadioButtonGroup reportmode, sortDirection;
	private JLabel startDateLabel, endDateLabel, relStartDateLabel, relEndDateLabel;

	public CreditHoldReport()
	{
		super("S");
	}

	/**
	 * A non-empty sqID puts the pane in queued-entry mode: settings load when the frame opens,
	 * Save Settings and column selection are turned off, and edits set the changed flag.
	 */
	public CreditHoldReport(String sqID,EDynArray sched)
	{	
		this();
		systemQueueID = sqID;
		schedule = sched;
	}

	public void reportFrameOpened(EclipseFrameEvent e)
	{
		// New reports have nothing saved to load; their fields come from getUserScreenDefaults
		// instead.
		if (!systemQueueID.isEmpty())
			loadReport();
	}

	/** Loads the report settings saved for the system queue entry. */
	protected void loadReport()
	{
		try
		{
			// Argument 1 carries the queue ID in and argument 0 returns an error text; arguments 2
			// to 12 return the saved settings in the same order as getParameterList builds them,
			// plus the user ID at 3.
			EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS",19);

			sbr.setArg(1,systemQueueID);
			sbr.call();
			
			String err = sbr.getArg(0);
			
			// Any error text stops the load before a field is touched, so the pane keeps its
			// initial values.
			if (!err.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("loadReportError",this,"Can not load report settings.");
				return;
			}
			
			report_options.setDRPT(new EDynArray(sbr.getArg(2)));
			
			EDynArray drpt = new EDynArray(sbr.getArg(2));
			// Attribute 56 of the report options holds the column setup, and its value 4 gives the
			// layout name shown in the title.
			column_setup_type = drpt.get(56).toString();
			super.setTitle(getTitle() + " - Column Layout: " + drpt.get(56,4,1).toString());
			
			EDynArray hbranches = new EDynArray(sbr.getArg(5));
			
			// A "$BRLIST$" marker means the branches were saved as a list reference, which
			// getCurrentBranches resolves for the saved user into an ID (attribute 1) and a
			// display string (attribute 2); otherwise the stored selection is applied as is.
			if (hbranches.get(1,1).toString().startsWith("$BRLIST$"))
			{
				String userID = sbr.getArg(3);
        String brList = hbranches.toString();
        String brDisp = sbr.getArg(4);
				
				hbranches = getCurrentBranches(brList,brDisp,userID);
				
				homeBranch.setID(hbranches.get(1).toString());
				homeBranch.setDisplayString(hbranches.get(2).toString());
			}
			else
				homeBranch.setSelectedBranches(hbranches);
				
			// Same handling as the home branches, using arguments 6 and 7.
			EDynArray sbranches = new EDynArray(sbr.getArg(7));
			
			if (sbranches.get(1,1).toString().startsWith("$BRLIST$"))
			{
				String userID = sbr.getArg(3);
        String brList = sbranches.toString();
        String brDisp = sbr.getArg(6);
				
				sbranches = getCurrentBranches(brList,brDisp,userID);
				
				shipBranch.setID(sbranches.get(1).toString());
				shipBranch.setDisplayString(sbranches.get(2).toString());
			}
			else
				shipBranch.setSelectedBranches(sbranches);
			
			EDynArray rptDates = new EDynArray(sbr.getArg(8));
			
			// Values 1 and 2 hold start and end; a Summary-mode save writes only the start, so the
			// end comes back empty.
			start_date.setDate(rptDates.get(1,1).toString());
			end_date.setDate(rptDates.get(1,2).toString());

			String customer_ids = sbr.getArg(9);
			customer_number.setValue(Tools.convertIDS(customer_ids,"TENTITY;X;1;1"));
			
			String cred_manager_ids = sbr.getArg(10);
			credit_manager.setValue(cred_manager_ids);
			
			// The saved selection criteria are passed through to the base pane unchanged.
			EDynArray selection_criteria = new EDynArray(sbr.getArg(11));
			super.setSelectionCriteria(selection_criteria);

			EDynArray addl_data 	= new EDynArray(sbr.getArg(12));
			sortby.setValue(addl_data.get(1,1).toString());
			sortorder.setValue(addl_data.get(1,2).toString());
			// Argument 12 holds the extra data built in getParameterList: value 1 = sort by, 2 =
			// sort direction, 3 = lowered release dates, 4 = report mode.
			sortDirection.setSelectedButton(addl_data.get(1,2).toString());
			reportmode.setSelectedButton(addl_data.get(1,4).toString());
			
			changeSummaryDetailView(addl_data.get(1,4).toString());
			
			// Value 3 went through Tools.lower in getParameterList; after Tools.raise it splits
			// into start date, end date and the box flag at values 1 to 3.
			EDynArray rptRelDates = new EDynArray(Tools.raise(addl_data.get(1,3)));
			
			rel_start_date.setDate(rptRelDates.get(1,1).toString());
			rel_end_date.setDate(rptRelDates.get(1,2).toString());
			rel_dates_box.setValue(rptRelDates.get(1,3).toString());

			// Needed even though changeSummaryDetailView ran at 152: that call read the box before
			// it was set here, so only this call leaves the release fields enabled or cleared to
			// match the saved flag.
			enableDisableReleaseDates(Tools.uniBoolean(rptRelDates.get(1,3).toString()));
			
		}
		catch (Exception e)
		{
			// Any failure is only logged, which can leave the fields partly filled from the entry.
			LOGGER.error(this, e);
		}
	}
	
	/**
	 * Clearing on disable keeps stale release dates out of the saved defaults; getParameterList
	 * already ignores them while the box is off.
	 */
	private void enableDisableReleaseDates(boolean releaseDatesFlag)
	{
		rel_start_date.setEnabled(releaseDatesFlag);
		rel_end_date.setEnabled(releaseDatesFlag);
		relStartDateLabel.setEnabled(releaseDatesFlag);
		relEndDateLabel.setEnabled(releaseDatesFlag);
		
		if(!releaseDatesFlag)
		{
			rel_start_date.setValue("");
			rel_end_date.setValue("");
		}
	}
	
	/**
	 * Packs user ID, list and display into attributes 3, 10 and 11 of one array passed as argument
	 * 0, then reads the resolved list and display back from attributes 10 and 11. On an exception
	 * it only logs and returns what was filled, possibly an empty array.
	 */
	public EDynArray getCurrentBranches(String brList,String brDisp,String userID)
	{
		EDynArray branches = new EDynArray();
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);	
			EDynArray args = new EDynArray();	
			args.set(3,userID);
			args.set(10,brList);
			args.set(11,brDisp);
			sbr.setArg(0, args);
			sbr.call();
	
			args= new EDynArray(sbr.getArg(0));
			branches.set(1, args.get(10));
			branches.set(2, args.get(11));
		}
		catch (Exception e)
		{
			LOGGER.error(this, e);
		}
		return branches;
	}
	
	public void buildComponents()
	{
		setLayout(new BorderLayout());

		add(buildGeneralTab(),BorderLayout.CENTER);
		
		// Queued entries skip the defaults here because loadReport fills them when the frame
		// opens.
		if(systemQueueID.isEmpty())
			getUserScreenDefaults();
			
		customer_number.requestFocus();
	}
	
	/**
	 * Adds Save Settings (Ctrl+T), which actionPerformed matches by its label; it is disabled for
	 * queued entries so editing one cannot overwrite the user's defaults.
	 */
	protected EMenuItem[] addAdditionalFileMenuItems()
	{
		EMenuItem[] item = new EMenuItem[1];
		item[0] = new EMenuItem("Save Settings", KeyEvent.VK_T);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK, false));
		item[0].setParentPane(this);
		
		if (!systemQueueID.isEmpty())
			item[0].setEnabled(false);
		
		return item;
	}

	/**
	 * Returns a component representing a visual GridBag layout used
	 * to the input fields on the General tab
	 *
	 * @return 	a component containing all input fields on the General
	 *			tab layed out
	 */
	protected Component buildGeneralTab()
	{
		createGeneralTabComponents();

		JPanel top_left_p = new JPanel(new GridBagLayout());
		
		//** Left side labels
		GridBagConstraints gc = new GridBagConstraints();
		
		// GridBagLayout copies the constraints on each add, so one gc object can be changed and
		// reused for every later component.
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill   = GridBagConstraints.HORIZONTAL;

		gc.gridwidth 	= 1;
		gc.gridheight 	= 1; 
		gc.weightx 		= 0;
		gc.weighty 		= 1;

		gc.gridx 		= 0;
		gc.gridy 		= 0;
		
		Insets topInsets = new Insets(4,5,2,5);
		gc.insets 		= topInsets;

		gc.insets.top 	= 8; // Home Branch/Territory
		top_left_p.add(new JLabel("Home Branch/Territory"),gc);
		gc.gridy++;

		gc.insets.top 	= 2; // Ship Branch/Territory
		top_left_p.add(new JLabel("Ship Branch/Territory"),gc);
		gc.gridy++;

		JPanel shipdate_p = new JPanel(new GridLayout(1,1));

		shipdate_p.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder("Ship Date"),
		      				BorderFactory.createEmptyBorder(0,17,7,5)));

		InputPanel sdates = new InputPanel();
		
		startDateLabel = new JLabel("Start Date");
		endDateLabel = new JLabel("End Date");
		
		sdates.add(startDateLabel, start_date);
		sdates.add(endDateLabel, end_date);
		shipdate_p.add(sdates);
		
		// Width 2 lets the ship date panel span the label and input columns; it is set back to 1
		// before the Customer label.
		gc.gridwidth	= 2;
		gc.insets.bottom = 0;
		top_left_p.add(shipdate_p,gc);
		
		gc.insets.bottom = topInsets.bottom;
		gc.gridy++;
		
		// Release Dates
		JPanel rel_date_p = new JPanel(new GridLayout(1,1));
		InputPanel rdates = new InputPanel();
		
		relStartDateLabel = new JLabel("Start Date");
		relEndDateLabel = new JLabel("End Date");
		
		rdates.add(relStartDateLabel, rel_start_date);
		rdates.add(relEndDateLabel, rel_end_date);
		rel_date_p.add(rdates);

		// The release-date checkbox serves as the border title of this panel.
		ComponentBorderPanel rel_p = new ComponentBorderPanel(rel_dates_box,rel_date_p);
		gc.gridwidth	= 2;
		gc.insets.top = 0;
		top_left_p.add(rel_p,gc);
		gc.gridy++;		
		
		// Customer range
		gc.insets.top 	= 6; // Customer
		gc.gridwidth	= 1;
		top_left_p.add(new JLabel("Customer"),gc);
		gc.gridy++;

		// Credit Manager
		gc.insets.top 	= topInsets.top; 
		top_left_p.add(new JLabel("Credit Manager"),gc);
		gc.gridy++;
		
		gc.insets.bottom = 4; // Sort by
		top_left_p.add(new JLabel("Sort by"),gc);
		gc.insets.bottom = topInsets.bottom;
		gc.gridx	= 1;
		gc.gridy 	= 0;
		gc.weightx 	= 1.0;

		// Home branch
		top_left_p.add(homeBranch, gc);
		gc.gridy++;
		
		// Ship branch
		gc.insets.top 	= 0; 
		top_left_p.add(shipBranch, gc);
		gc.gridy++;
		// Skip the ship date and release date rows
		gc.gridy += 2;

		// Customer Range
		gc.insets.top 	= 6; 
		top_left_p.add(customer_number,gc);
		gc.gridy++;

		// Credit Manager
		gc.insets.top 	= 4; 
		top_left_p.add(credit_manager,gc);
		gc.gridy++;
		
		gc.insets.bottom = 4; // Sort by
		top_left_p.add(sortby,gc);
		gc.gridy++;
		
		// Button panel
		JPanel button_sets_panel = new JPanel(new GridLayout(2,1));
		// GridLayout ignores the BorderLayout names and places components in add order, so sort
		// direction takes row 1 and report mode row 2.
		button_sets_panel.add(sortDirection, BorderLayout.NORTH);
		button_sets_panel.add(reportmode, BorderLayout.CENTER);
		
		gc.gridx = 0;
		gc.gridy = 0;

		JPanel last_panel = new JPanel(new GridBagLayout());

		// gc still carries the earlier fill and insets; only its position is reset for the outer
		// panel.
		last_panel.add(top_left_p,gc);
		gc.gridy++;	
		gc.anchor	= GridBagConstraints.NORTHWEST;
		last_panel.add(button_sets_panel,gc);

		return last_panel;
	}

	/** Creates components for the general panel. */
	protected void createGeneralTabComponents()
	{
		//** Date Range
		start_date = new DateInput("startDate", true);
		start_date.setID("");
		start_date.setPreferredWidth(10);
		
		end_date = new DateInput("endDate", true);
		end_date.setID("");
		end_date.setPreferredWidth(10);
		
		//Home Branch
		homeBranch = new BranchInputField("HomeBranches", 20,true,false,true);
		// Both branch fields start as all branches, shown as "ALL".
		homeBranch.setSelectedBranchesToAll();
		homeBranch.setDisplayString("ALL");
		homeBranch.setPreferredWidth(10);
		
		//Ship Branch
		shipBranch = new BranchInputField("shipBranches", 20,true,false,true);
		shipBranch.setSelectedBranchesToAll();
		shipBranch.setDisplayString("ALL");
		shipBranch.setPreferredWidth(10);
		
		// Customer
		customer_number = new InputField("Customer",new CustomerValidation("TENTITY;X;1;1"), 35,
					true,"Multiple Customer Selection", "CN","TENTITY;X;1;1",null);
		customer_number.setPreferredWidth(25);
		customer_number.setAsInitialIDField(true);
		customer_number.addInputChangeListener(this);
		
		// Credit Manager selection		
		credit_manager = new InputField("CreditManager",new Validation("S:VERF.CREDIT.USER","MCU"), 12,
					true,"Multiple Credit Managers Selection", "CR.MANAGERS");				
		
		// Rel_dates_box
		rel_dates_box = new EclipseCheckBox("rel_dates_box", "Release Dates");
		
		// Release Start Date
		rel_start_date = new DateInput("rel_start_date", true);
		rel_start_date.setPreferredWidth(16);
		// Release dates start disabled and are enabled only by the checkbox or a saved setting.
		rel_start_date.addInputChangeListener(this);
		rel_start_date.setEnabled(false);
		
		// Release End Date
		rel_end_date = new DateInput("rel_end_date", true);
		rel_end_date.setPreferredWidth(16);
		rel_end_date.addInputChangeListener(this);
		rel_end_date.setEnabled(false);
		
		// Sort by drop down
		EDynArray sort_list = getSortByList(); 
		// The sort-by field accepts only the entries built by getSortByList and starts on
		// Customer.
		sortby = new InputField("SortBy",new DataValidation(sort_list), 14, false);
		sortby.setValue("Customer","Customer");
		
		// Sort direction radio buttons
		String [] directions = {"Ascending","Descending"};
		sortDirection = new EclipseRadioButtonGroup("sortdirection",directions,1,2,0,"Sort Order");
		// sortorder mirrors sortDirection; both are given the same value when settings load.
		sortorder = new InputField("SortOrder",new DataValidation(directions), 10, false);
		sortorder.setValue("Ascending","Ascending");

		// Report Mode
		String [] modeOpts = {"Detail","Summary"};
		reportmode = new EclipseRadioButtonGroup("reportmode",modeOpts,1,2,0,"Mode");
		// Shared by both radio groups. changeSummaryDetailView ignores any text other than Detail
		// or Summary, so for sortDirection (e.g. "Descending") the listener only marks the queued
		// entry as changed.
		EButtonGroupChangeListener eButtonListener = new EButtonGroupChangeListener()
		{
			@ Override
			public void selectedButtonChanged(EButtonGroupChangeEvent evt)
			{
				String buttonText = evt.getSelectedButtonString();
				changeSummaryDetailView(buttonText);
				
				if (!systemQueueID.isEmpty())
					changed = true;
			}
		};
		
		// Add field change listeners
		if (!systemQueueID.isEmpty())
		{
			start_date.addInputChangeListener(this);
			end_date.addInputChangeListener(this);
			homeBranch.addInputChangeListener(this);
			shipBranch.addInputChangeListener(this);
			credit_manager.addInputChangeListener(this);
			rel_start_date.addInputChangeListener(this);
			rel_end_date.addInputChangeListener(this);
			sortby.addInputChangeListener(this);
			sortorder.addInputChangeListener(this);
			sortDirection.addButtonSelectionListener(eButtonListener);
		}
		
		reportmode.addButtonSelectionListener(eButtonListener);
		rel_dates_box.addInputChangeListener(this);
		
	}
	
	/**
	 * In Summary mode the ship branch is forced to ALL and locked, the start date becomes an "As
	 * Of Date", and the end and release dates are cleared and disabled. Detail re-enables the ship
	 * branch, end date and checkbox, and re-enables the release fields only if the box is checked.
	 * Any other text changes nothing.
	 */
	private void changeSummaryDetailView(String buttonText)
	{		
		if (buttonText.equals("Detail") || buttonText.equals("Summary"))
		{
			String startDateText = "Start Date";
			boolean endDateFlag = true;
			
			if(buttonText.equals("Summary"))
			{
				shipBranch.setEnabled(false);
				shipBranch.setValue("ALL");
				startDateText = "As Of Date";
				end_date.setEnabled(false);
				end_date.setValue("");
				endDateFlag = false;
				
				rel_dates_box.setValue("");
				rel_start_date.setValue("");
				rel_end_date.setValue("");
				rel_start_date.setEnabled(false);
				rel_end_date.setEnabled(false);
				relStartDateLabel.setEnabled(false);
				relEndDateLabel.setEnabled(false);
				rel_dates_box.setEnabled(false);
			}
			else
			{
				rel_dates_box.setEnabled(true);
				shipBranch.setEnabled(true);
			}
			
			startDateLabel.setText(startDateText);
			endDateLabel.setEnabled(endDateFlag);
			end_date.setEnabled(endDateFlag);
			
			if(Tools.uniBoolean(rel_dates_box.getValue()))
			{
				rel_start_date.setEnabled(true);
				rel_end_date.setEnabled(true);
				relStartDateLabel.setEnabled(true);
				relEndDateLabel.setEnabled(true);
			}
		}
	}
	
	/**
	 * Builds the two sort choices, Credit Manager and Customer, as values of attribute 1.
	 */
	private EDynArray getSortByList()
	{	
		EDynArray list = new EDynArray();
		
		list.set(1,1,"Credit Manager");
		list.set(1,-1,"Customer");
		
		return list;	
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows a warning, moves focus to the
	 * field and returns false. Ship dates are needed only in Detail mode and release dates only
	 * when the box is checked. The start may equal the end; it is rejected only when its Eclipse
	 * date converts to a larger number.
	 */
	protected boolean runReportAllowed()
	{
		if (homeBranch.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("NoBranchSelected",this,"You must select a home branch","Warning");
			homeBranch.requestFocus();
			return false;
		}
		else if (shipBranch.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("NoSBranchSelected",this,"You must select a ship branch","Warning");
			shipBranch.requestFocus();
			return false;
		}
		else if (start_date.getID().equals("") && reportmode.getValue().equals("Detail"))
		{
			EclipseOptionPane.showErrorMessage("ShipStartDateMissing",this,"You must enter a Start Date in Ship Dates","Warning");
			start_date.requestFocus();
			return false;
		}
		else if (end_date.getID().equals("") && reportmode.getValue().equals("Detail"))
		{
			EclipseOptionPane.showErrorMessage("ShipEndDateMissing",this,"You must enter an End Date in Ship Dates","Warning");
			end_date.requestFocus();
			return false;
		}
		else if (Tools.uniLong(start_date.getEclipseDate()) > Tools.uniLong(end_date.getEclipseDate()) && reportmode.getValue().equals("Detail"))
		{
			EclipseOptionPane.showErrorMessage("StartShipDateBeyonEndDate",this,"Start Date must be before End Date in Ship Dates","Warning");
			start_date.requestFocus();
			return false;
		}
		else if (rel_start_date.getID().equals("") && Tools.uniBoolean(rel_dates_box.getValue()))
		{
			EclipseOptionPane.showErrorMessage("ReleaseStartDateMissing",this,"You must enter a Start Date in Release Dates","Warning");
			rel_start_date.requestFocus();
			return false;
		}
		else if (rel_end_date.getID().equals("") && Tools.uniBoolean(rel_dates_box.getValue()))
		{
			EclipseOptionPane.showErrorMessage("ReleaseEndDateMissing",this,"You must enter an End Date in Release Dates","Warning");
			rel_end_date.requestFocus();
			return false;
		}
		else if (Tools.uniLong(rel_start_date.getEclipseDate()) > Tools.uniLong(rel_end_date.getEclipseDate()) && Tools.uniBoolean(rel_dates_box.getValue()))
		{
			EclipseOptionPane.showErrorMessage("StartRelDateBeyonEndDate",this,"Start Date must be before End Date in Release Dates","Warning");
			rel_start_date.requestFocus();
			return false;
		}
		// A run that passes the checks counts as saved for a queued entry, so closing afterwards
		// does not prompt.
		if (!systemQueueID.isEmpty())
			changed = false;

		// With no column layout chosen, the "Company" layout is used and named in the title.
		if (getColumnSelectionSuffixCode().equals(""))
		{
			setColumnSelectionSuffixCode("Company");
			super.setTitle(getTitle() + " - Column Layout: " + getColumnSelectionSuffixCode());
		}
		
			
		return true;
	}
	protected String getSchedule()
	{
		// A blank schedule name at 1,1 is filled with the report title before the schedule is
		// passed on.
		if (schedule.get(1,1).equals(""))
			schedule.set(1,1,getReportTitle());

		return schedule.toString();
	}

	protected String getSystemQueueID()
	{
		return systemQueueID;
	}

	public String getReportTitle()
	{
		return "Credit Hold Report";
	}

	protected EDynArray getParameterList()
	{
		EDynArray params = new EDynArray();
		String allOK ="";

		String br_list1 = Tools.getBranchListParameter("1");
		String br_disp1 = Tools.getBranchDisplayParameter(homeBranch.getDisplayString(), "1", "1", allOK);
		params.set(1,br_disp1);
		params.set(2,br_list1);

		String br_list2 = Tools.getBranchListParameter("2");
		String br_disp2 = Tools.getBranchDisplayParameter(shipBranch.getDisplayString(), "2", "1", allOK);
		params.set(3,br_disp2);
		params.set(4,br_list2);
		

		String rptDates = (start_date.getID());
		if (reportmode.getValue().equals("Detail"))
			rptDates += "\u00fd" + (end_date.getID());
		
		params.set(5,rptDates);

		params.set(6,customer_number.getID());

		params.set(7,credit_manager.getID());
		
		params.set(8,getSelectionCriteria());	

		// Extra data values are 1 sort by, 2 direction, 3 release dates and 4 mode.
		EDynArray extra_data = new EDynArray();

		extra_data.set(1,1,sortby.getID());
		extra_data.set(1,2,sortDirection.getValue());
		extra_data.set(1,4,reportmode.getValue());
		
		String rptRelDates = "";
		
		if (Tools.uniBoolean(rel_dates_box.getValue()))
{ rptRelDates = (rel_start_date.getID()) + "\u00fd" + (rel_end_date.getID()) + "\u00fd" + rel_dates_box.getValue();	}
		
		extra_data.set(1,3,Tools.lower(rptRelDates));
		
		params.set(9,extra_data);

		return params;
	}

	public String getPhantomRoutine()
	{
		return "AR.PHR.CREDITH" + "\u00fd" + "\u00fd" + getScreenID();
	}
	
	public String getColumnSelectionPrefixCode()
	{
		return "AR.CREDITH";
	}

	/** 
	 * Handles the action of the toolbar and menu action events.
	 * 
	 * @param event hold the information about the action
	 */
	public void actionPerformed(ActionEvent event)
	{
		if ((event.getActionCommand()).equals("Save Settings"))
			setUserScreenDefaults();
	}
	/* *
	* handles input changed events in all the input fields.
	* @param e InputChangeEvent
	**/
	public void inputValueChanged(InputChangeEvent e)
	{
		// Toggling the checkbox enables or clears the release fields; every other source only
		// counts as an edit.
		if (e.getSource().equals(rel_dates_box))
			enableDisableReleaseDates(Tools.uniBoolean(e.getNewID()));
			
		if (!systemQueueID.isEmpty())
			changed = true;
	}

	/**
	 * Prompts only when the changed flag is set, which happens only for queued entries; any answer
	 * other than Yes keeps the window open.
	 */
	public boolean windowCloseAllowed()
	{
		int ret = -1;
		
		if (changed)
		{
			ret = EclipseOptionPane.showConfirmDialog("ExitHoldOK",this,"You are about to exit and any updates\nto your report parameters will be lost.\nDo you want to continue?",
								getReportTitle(),EclipseOptionPane.YES_NO_OPTION); 
			
			if (ret != EclipseOptionPane.YES_OPTION)
				return false;
		}

		return true;
	}

	public boolean promptForColumnLayoutWhenLoading()
	{
		return systemQueueID.isEmpty();
	}
	
	public boolean columnSelectionAllowed()
	{
		return systemQueueID.isEmpty();
	}
	
	/** Gets default settings for the screen and also sets the value of all fields. */
	protected void getUserScreenDefaults()
	{
		// Saved defaults are raised one level before use; without any, built-in values are used.
		// Positions are 1/2 ship dates, 3 home and ship branch IDs and displays, 4 customers, 5
		// credit managers, 6 sort by, 7 direction, 8 mode, 9 release flag and 10/11 release dates.
		String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
		
		if(!defaults.equals(""))
			screenDefaults = new EDynArray(defaults).raise(1);
		else
		{ 
			screenDefaults = new EDynArray();
			screenDefaults.set(1,"");
			screenDefaults.set(2,"");
			screenDefaults.set(3,1,"ALL");
			screenDefaults.set(3,2,"ALL");
			screenDefaults.set(3,3,"ALL");
			screenDefaults.set(3,4,"ALL");
			screenDefaults.set(4,"");
			screenDefaults.set(5,"");
			screenDefaults.set(6,"Credit Manager");
			screenDefaults.set(7,"Ascending");
			screenDefaults.set(8,"Detail");
			screenDefaults.set(9,"");
			screenDefaults.set(10,"");
			screenDefaults.set(11,"");
		}
		
		// A date that does not convert leaves the field as it was.
		Date defaultStartDate = ToolsDateTime.convertDateEclipseToJava(screenDefaults.get(1).toString());
		if(defaultStartDate != null)
			start_date.setDate(defaultStartDate);
			
		Date defaultEndDate = ToolsDateTime.convertDateEclipseToJava(screenDefaults.get(2).toString());
		if(defaultEndDate != null)
			end_date.setDate(defaultEndDate);	
			
		Date defaultRelStartDate = ToolsDateTime.convertDateEclipseToJava(screenDefaults.get(10).toString());
		if(defaultRelStartDate != null)
			rel_start_date.setDate(defaultRelStartDate);
			
		Date defaultRelEndDate = ToolsDateTime.convertDateEclipseToJava(screenDefaults.get(11).toString());
		if(defaultRelEndDate != null)
			rel_end_date.setDate(defaultRelEndDate);	
			
		// Branch IDs were lowered when saved, so they are raised back here.
		homeBranch.setID(Tools.raise(screenDefaults.toString(3,1)));
		homeBranch.setDisplayString(screenDefaults.toString(3,2));
		shipBranch.setID(Tools.raise(screenDefaults.toString(3,3)));
		shipBranch.setDisplayString(screenDefaults.toString(3,4));	
		
		customer_number.setValue(Tools.convertIDS(screenDefaults.toString(4),"TENTITY;X;1;1"));
		credit_manager.setValue(screenDefaults.toString(5));
		sortby.setValue(screenDefaults.toString(6));
		sortDirection.setSelectedButton(screenDefaults.toString(7));
		sortorder.setValue(screenDefaults.toString(7));
		reportmode.setSelectedButton(screenDefaults.toString(8));
		rel_dates_box.setValue(screenDefaults.toString(9));
		
		// Applied last so the mode's enabling rules, including the release fields for a checked
		// box, see every value just set.
		changeSummaryDetailView(screenDefaults.toString(8));
		
	}
	/** Sets default settings for the screen. */
	protected void setUserScreenDefaults()
	{
		// Builds the same layout getUserScreenDefaults reads; a date left blank leaves its
		// attribute unset.
		EDynArray userDefaults = new EDynArray();
		
		if(start_date.getDate() != null)
			userDefaults.set(1,ToolsDateTime.convertDateJavaToEclipse(start_date.getDate()));
		
		if(end_date.getDate() != null)
			userDefaults.set(2,ToolsDateTime.convertDateJavaToEclipse(end_date.getDate()));
			
		if(rel_start_date.getDate() != null)
			userDefaults.set(10,ToolsDateTime.convertDateJavaToEclipse(rel_start_date.getDate()));
		
		if(rel_end_date.getDate() != null)
			userDefaults.set(11,ToolsDateTime.convertDateJavaToEclipse(rel_end_date.getDate()));
			
		// Branch IDs are lowered so each fits inside one value of attribute 3.
		userDefaults.set(3,Tools.lower(homeBranch.getID()));
		userDefaults.set(3,2,homeBranch.getDisplayString());
		userDefaults.set(3,3,Tools.lower(shipBranch.getID()));
		userDefaults.set(3,4,shipBranch.getDisplayString());
		userDefaults.set(4,customer_number.getID());
		userDefaults.set(5,credit_manager.getID());
		userDefaults.set(6,sortby.getID());
		userDefaults.set(7,sortDirection.getValue());
		userDefaults.set(8,reportmode.getValue());
		userDefaults.set(9,rel_dates_box.getValue());				
			
		// Settings are written only when they differ from those last loaded or saved, avoiding a
		// save when nothing changed.
		if(!userDefaults.equals(screenDefaults))
		{
			setScreenSetting(USER_SCREEN_SETTINGS,userDefaults.lowerString(1).toString());
			saveScreenSettings();		
			// Keeping the saved array means an immediate second save with no edits writes nothing.
			screenDefaults = userDefaults;
		}
	}
	
	/**
	 * Set only for queued entries when a field changes and cleared by a successful
	 * runReportAllowed; windowCloseAllowed reads it.
	 */
	private boolean changed = false;
	/**
	 * Empty means a new report; a queue ID switches the pane to editing that saved entry.
	 */
	private String systemQueueID = "";
	/**
	 * Schedule record whose value 1,1 holds the schedule name, filled by getSchedule when blank.
	 */
	private EDynArray schedule = new EDynArray();
	private static final Logger LOGGER = Logger.getLogger(CreditHoldReport.class);
	/**
	 * Key under which the user's defaults are stored among the screen settings.
	 */
	private static final String USER_SCREEN_SETTINGS = "Credit Hold Report Settings" ; 
}
