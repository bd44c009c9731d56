package com.obnedor.reports.orders;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class CommissionsReport extends AbstractReportPane implements ActionListener, InputChangeListener {
	
	public CommissionsReport(String sqID, EDynArray sched) {
		super("S");
		systemQueueID = sqID;
		schedule = sched;
	}

	public CommissionsReport() {
		this("", new EDynArray());
	}

	/**
	 * When the schedule has no title, the report title is filled in before it is returned.
	 */
	@Override
	protected String getSchedule() {
		if (schedule.get(1, 1).equals("")) {
			schedule.set(1, 1, getReportTitle());
		}
		return schedule.toString();
	}

	@Override
	public String getColumnSelectionPrefixCode() {
		return "SLS.COMM";
	}

	@Override
	protected String getSystemQueueID() {
		return systemQueueID;
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {

		Object src = e.getSource();

		// Filling only one of the dates copies it into the other when that one is empty, so a
		// single date gives a one-day range.
		if (src.equals(start_date) && !start_date.equals("") && end_date.getDisplayString().equals("")) {
			end_date.setDate(start_date.getDate());
		}
		if (src.equals(end_date) && start_date.getDisplayString().equals("")) {
			start_date.setDate(end_date.getDate());
		}

		if (src.equals(sort_by_pricebr)) // Is the primary sort "Branch"?
		{
			if (sort_by_pricebr.isSelected()) // Yes.
			{
				select_by_label.setText("Select and Secondary Sort"); // Change the Select and Sort By label.
			} else // No.
			{
				select_by_label.setText("Select and Sort by"); // Change the Select and Sort By label.
			}
		}

		// Choosing a salesperson kind for select-by fixes the Product Lifecycle plan to the same
		// kind and locks it. Clearing the field unlocks it.
		if (src.equals(select_by_input)) // Did they change 'Select and Sort By'?
		{
			String id = select_by_input.getID(); // Retrieve PH variable code.

			if (id.equals("In Salesperson") || id.equals("Plan by In Salesperson")) // Inside Salesperson selected?
			{
				bg3panel.setSelectedButton("Inside Salesperson");
				bg3panel.setEnabled(false);
				plc_label.setVisible(true);
			}

			if (id.equals("Out Salesperson") || id.equals("Plan by Out Salesperson")) // Outside Salesperson selected?
			{
				bg3panel.setSelectedButton("Outside Salesperson");
				bg3panel.setEnabled(false);
				plc_label.setVisible(true);
			}

			if (id.equals("Writer") || id.equals("Plan by Writer")) // Writer is selected?
			{
				bg3panel.setSelectedButton("Writer");
				bg3panel.setEnabled(false);
				plc_label.setVisible(true);
			}

			if (id.equals("")) // If field is reset.
			{
				bg3panel.setEnabled(true);
				plc_label.setVisible(false);
			}
		}
		
		if (src.equals(useProfile)) {
			useProfile();
		}
		
		// The profile ID has the form "profile~fiscalYear", as built in loadProfiles; for example
		// "P1~FY1" splits into profile "P1" and fiscal year "FY1". The profile position then picks
		// the fiscal-year list, and both positions together index the period, start and end lists.
		if (src.equals(profileInput)) {
			if (!e.getNewID().equals("")) {
				String profile = Tools.field(e.getNewID(), "~", 1);
				String fiscalYear = Tools.field(e.getNewID(), "~", 2);
				
				int posPr = Tools.locate(profile, allProfiles, 1);
				int posFY = Tools.locate(fiscalYear, Tools.raise(allFiscalYears.get(posPr)), 1);
				
				EDynArray array1 = new EDynArray(Tools.raise(allPeriods.get(posPr, posFY)));
				EDynArray array2 = new EDynArray(Tools.raise(allStartDates.get(posPr, posFY)));
				EDynArray array3 = new EDynArray(Tools.raise(allEndDates.get(posPr, posFY)));
				
				// Periods, start dates and end dates are parallel lists. Transposing turns them
				// into one row per period holding (period, begin, end), so row i is read as three
				// columns.
				EDynArray table = new EDynArray();
				table.set(1, array1);
				table.set(2, array2);
				table.set(3, array3);
				table = table.transpose();
				
				int ct = Tools.dcount(table, '\u00FE');
			
				if (ct > 0) {
					EDynArray display = new EDynArray();
					EDynArray ids = new EDynArray();
					
					// subVal advances only for rows that are kept, so rows with a blank period or
					// a missing date leave no gaps in the choice list.
					int subVal = 1;
					for (int i = 1; i <= ct; i++) {
						
						try {

							String period = table.get(i, 1).toString();
							String begin = table.get(i, 2).toString();
							String end = table.get(i, 3).toString();
							
							if (Tools.trim(period).equals("") || begin.equals("") || end.equals("")) {
								continue;
							}
							
							// The displayed choice shows the dates through the D4/ conversion,
							// while the ID keeps the internal dates. The period handler reads
							// begin and end back from sub-values 2 and 3 of that ID.
							display.set(1, subVal, period + "\u00FC" + Tools.oconv(begin, "D4/") + "\u00FC" + Tools.oconv(end, "D4/"));
							ids.set(1, subVal, period + "\u00FC" + begin + "\u00FC" + end);
							subVal++;
						} catch (SessionException ex) {
							ex.printStackTrace();
						}
						
					}
					// Every profile change clears the period and both dates, so dates from an
					// earlier profile never remain with the new one.
					prepareControlsToProfile(new DataValidation(ids, display));
				} else {
					// An empty period list still clears the period choices, so a period from the
					// previous profile cannot be picked.
					EclipseOptionPane.showErrorMessage("periodsError", this,
						"No available periods for fiscal year " + fiscalYear + " of the " + profile + " profile.");
					prepareControlsToProfile(new DataValidation(""));
				}
				
			} else {
				prepareControlsToProfile(new DataValidation(""));
			}
		}
		
		if (src.equals(periodInput)) {
			if (!e.getNewID().equals("")) {
				// The selected ID holds period, begin and end as sub-values; begin and end become
				// the report dates.
				EDynArray selection = new EDynArray(e.getNewID());
				
				if (!selection.equals("")) {
					start_date.setDate(selection.get(1, 1, 2).toString());
					end_date.setDate(selection.get(1, 1, 3).toString());
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (ev.getActionCommand().equals("Charge Back")) {
			commission_charge_backs = EclipseWindowController.showDialog(this,
					new CommissionChargeBacks(commission_charge_backs), true);
		}

		if (ev.getActionCommand().equals("Save Settings")) {
			setUserScreenDefaults();
		}

		// For unpaid invoices the two dates mean an as-of date and an aging date, so the labels
		// change. Invoiced and Paid keep a start/end range.
		if (ev.getActionCommand().equals("Unpaid")) {
			start_date_label.setText("As of Date");
			end_date_label.setText("Age As of Date");
		} else if (ev.getActionCommand().equals("Paid") || ev.getActionCommand().equals("Invoiced")) {
			start_date_label.setText("Start Date");
			end_date_label.setText("End Date");
		}

		// Spreadsheet format applies to Summary only, so Detail clears and disables it. Summary
		// re-enables it without selecting it.
		if (ev.getActionCommand().equals("Detail")) {
			excel_mode.setSelected(false);
			excel_mode.setEnabled(false);
		} else if (ev.getActionCommand().equals("Summary")) {
			excel_mode.setEnabled(true);
		}
	}

	@Override
	public String getReportTitle() {
		return "Sales Commission Report";
	}

	// Returning the phantom routines for the report.
	@Override
	public String getPhantomRoutine() {
		String routines;
		routines = "SLS.PHR.COMM";

		routines += "\u00FDSLS.DVR.COMM";
		routines += "\u00FD" + getScreenID();

		return routines;
	}

	/**
	 * Returns false to cancel the run. A null cost option ends the check with no further message.
	 * In profile mode a period is also required. Before posting, pending salesperson locks are
	 * reported and the user confirms. If that lock lookup throws, the error is logged and the run
	 * goes ahead.
	 */
	@Override
	public boolean runReportAllowed() {
		// Retrieving the cost option.
		costOption = getCostOption();
		if (costOption == null) {
			return false;
		}

		if (branch_input.getDisplayString().equals("") || start_date.getID().equals("")
				|| end_date.getID().equals("")
				|| (periodInput.getID().equals("") && isCheckProfile)) {
			String errorMsg = "You must select a branch, a start date, and an end date.";
			
			if (periodInput.getID().equals("") && isCheckProfile) {
				errorMsg = "You must select a period, a start date and an end date.";
			}
			EclipseOptionPane.showErrorMessage("reportError", this, errorMsg,  "Error");
			return false;
		} 
		
		if (isCheckProfile && bg4panel.getValue().equals("Post Commissions")) {
			try {
				EclipseSubroutine subr = new EclipseSubroutine("COMMS.SLSMAN.GET.LOCK.IDS", 1);
				subr.call();
				
				if (!subr.getArg(0).equals("")) {
					int ans = EclipseOptionPane.showConfirmDialog("confirmPosting", this, 
							"Locks pending to release. Posting could fail for some salespersons. Do you want to continue?");
					// The numbers in this switch are the return codes of showConfirmDialog. Only 6
					// continues; any code not listed falls through to the final return true.
					switch (ans){
					case EclipseOptionPane.YES_OPTION: return true;
					case EclipseOptionPane.CANCEL_OPTION:  return false;
					case EclipseOptionPane.CLOSED_OPTION: return false;
					}
				}
			} catch (Exception e) {
				LOGGER.error("Failed to complete call to subroutine COMMS.SLSMAN.GET.LOCK.IDS", e);
			}
		}
		
		return true;
	}

	// Returning the list of selected options.
	@Override
	public EDynArray getParameterList() {
		// Each attribute number here reappears in loadReport as subroutine argument number plus
		// three: attribute 1 (branch list) is arg 4, attribute 2 (dates) is arg 5, attribute 13
		// (options) is arg 16 and attribute 14 (branch display) is arg 17. Moving a value here
		// means changing loadReport too.
		EDynArray returnVal = new EDynArray();

		// Retrieving the hidden branch string from the Branch drop list.
		String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter(); // Return a list.

		// Adding the branch list to the EDynArray.
		returnVal.append(1, br_list);

		// Adding in the value for the start date.
		returnVal.append(2, 1, start_date.getID());

		// Adding in the value for the end date.
		returnVal.append(2, 2, end_date.getID());

		// Adding the salesperson.
		returnVal.append(3, salesperson_input.getID());

		// Setting the appropriate Select By value that the user selected.
		returnVal.append(4, 1, select_by_input.getID());
		returnVal.append(4, 2, bg2panel.getValue());
		returnVal.append(4, 3, branch_type.getID());

        // Appending the cost option Field to the EDynArray().
		returnVal.append(5, costOption);

		// Appending the selection criteria to the EDynArray().
		returnVal.append(6, getSelectionCriteria());

		// Adding the commission calculation base.
		returnVal.append(7, calc_comm_input.getID());

        // Adding the selected commission plans.
        returnVal.append(8, selected_plans_input.getID());

		// Appending the forced plan override to the EDynArray().
		returnVal.append(9, force_plan_input.getID());

		// Appending the comm plan type field to the EDynArray().
		returnVal.append(10, comm_plan_input.getID());

		// Appending the Directs to the EDynArray().
		returnVal.append(11, direct_input.getID());
		returnVal.append(12, rental_input.getID());

        // Adding optional settings to the optional field of the EDynArray.
        returnVal.append(13, 1, include_zero.isSelected() ? "Include" : "Exclude");
        returnVal.append(13, 2, bg1panel.getValue().equals("Detail") ? "1" : "0");

        returnVal.append(13, 3, without_plan.isSelected() ? "1" : "0");
        returnVal.append(13, 4, display_totals.isSelected() ? "1" : "0");
        returnVal.append(13, 5, include_misc.isSelected() ? "Include" : "Exclude");
        returnVal.append(13, 6, item_over_max.getID());
        // Position 13 is a list of optional flags in fixed sub-positions that the report routine
        // reads by index. Sub-positions 11 and 12 are never written, so 13 jumps from 10 to 13.
        // Keep this order and these numbers, because loadReport reads the same positions back from
        // addlData.
        returnVal.append(13, 7, zero_sell.isSelected() ? "1" : "0");

        // Adding the Unbilled Freight to the list.
        returnVal.append(13, 8, unbilled_input.getID());

        // Appending the charge backs to the EDynArray().
        returnVal.append(13, 9, Tools.lower(commission_charge_backs));

        // If the primary sort is by branch.
        returnVal.append(13, 10, sort_by_pricebr.isSelected() ? "1" : "0");

		// If we are using Product Lifecycle.
		returnVal.append(13, 13, use_plc.isSelected() ? "1" : "0");

		// Based on the radio button config (In Salesperson, Out Salesperson or Writer).
		returnVal.append(13, 14, bg3panel.getValue());

		// Posting commissions or just preview?
		returnVal.append(13, 15, bg4panel.getValue().equals("Post Commissions") ? "1" : "0");
		
		// Outside profile mode, posting is forced off (13,15 = "0") whatever bg4panel shows, so a
		// Preview/Post choice left over from profile mode cannot post. The dates are set again at
		// 2,1 and 2,2 with the same IDs appended above.
		if (!isCheckProfile) {
			returnVal.set(2, 1, start_date.getID());
			returnVal.set(2, 2, end_date.getID());
			
			returnVal.set(13, 15, "0");
		}
		
		// Adding include excel to the Phantom
		returnVal.append(13, 16, excel_mode.isSelected() ? "1" : "0");
		
		// Adding the profile
		returnVal.append(13, 17, profileInput.getID());
		
		// Adding the period
		returnVal.append(13, 18, periodInput.getID());
		
		returnVal.append(13, 19, includeComments.isSelected() ? "Include" : "Exclude");

        // Adding the display string of the branch list.
        returnVal.append(14, br_disp);

		// Returning the EDynArray().
		return returnVal;
	}

	// Method creates the report pane and all accompanying fields.
	@Override
	public void buildComponents() {

		// The branch field.
		branch_input = new BranchInputField("Branch", 10, 1, false, false);
		branch_input.setAsInitialIDField(true);
		
		useProfile = new EclipseCheckBox("useProfile", "Commissions Profile");
		useProfile.addInputChangeListener(this);
		
		profileInput = new InputField("commProfile");
		profileInput.addInputChangeListener(this);
		profileInput.setEnabled(false);
		
		periodInput = new InputField("period");
		periodInput.addInputChangeListener(this);
		periodInput.setEnabled(false);

		// Start Date Field.
		start_date = new DateInput("start_date", true);
		start_date.addInputChangeListener(this);

		// End Date Field.
		end_date = new DateInput("end_date", true);
		end_date.addInputChangeListener(this);

		// Verify the start and end date.
		new StartEndDateVerifier(start_date, end_date, true, this);

		// The dataval(); for the "Select and Sort by" Parameter.
		String sby = ",In Salesperson,Out Salesperson,Writer,Plan by Writer,Plan by In Salesperson,Plan by Out Salesperson";

		select_by_input = new InputField("select_by_input", new DataValidation(sby), 30, true);
		select_by_input.setValue("Out Salesperson");
		select_by_input.addInputChangeListener(this);

		// Creating the Salesperson/Writer ID field.
		salesperson_input = new InputField("salesperson_input", new Validation("INITIALS", "MCU"), 15, true,
				"Salesperson/Writer ID", "");

		// Creating the Forced Commission Plan Override field.
		force_plan_input = new InputField("force_plan_input", new Validation("MISC.DATA,0,,COMM~", ""), 25, true,
				"Forced Commission Plan Override", "");

		// Creating the Commission Plan field.
        // The field relates to the M command "MCOMM" for
        // the MISC.DATA_USER.COMM.MAINT file.
		selected_plans_input = new InputField("selected_plans_input",
                new Validation("MISC.DATA_USER.COMM.MAINT,,,COMM~", "MCU"), 25, true,
				"Commission Plan","MCOMM");

        // Retrieving the user screen defaults.
		getUserScreenDefaults();

		// Checking whether the user may enter any Salesperson.
		boolean entry_ok = Authorization.checkKey("COMMISSIONS.USER.AUTH");

		// Without the COMMISSIONS.USER.AUTH key, the report is limited to the user's own
		// salesperson ID, and the field cannot be edited.
		if (!entry_ok) // False, then display the users Salesperson ID.
		{
			salesperson_input.setEditable(false);

            // Retrieving the User from EclipseSession.
			salesperson_input.setValue(EclipseSession.getUserID());
		}

		// Commission Calculation (Based On..)
		String cbase = "Plan Comm Base" //
				+ "\u00FD" + "GP $" //
				+ "\u00FD" + "Sales $" //
				+ "\u00FD" + "Net Sales $" //
				;

        // Setting up the commission base.
		calc_comm_input = new InputField("calc_comm_input", new DataValidation(new EDynArray(cbase), new EDynArray(cbase)), 25, true);
		calc_comm_input.setValue("Plan Comm Base");

        // Setting the field associated with Unbilled Freight.
		unbilled_input = new InputField("unbilled_input", new DataValidation(",Add to Cost,Subtract from Net,Ignore"), 25, true);
		unbilled_input.setValue("Add to Cost");

        // Setting the field associated with Items Over Max Collection Days.
		item_over_max = new InputField("item_over_max", new DataValidation(",Include,Exclude,Only"), 25, true);
		item_over_max.setValue("Exclude");

        // Setting the field associated with Directs.
		direct_input = new InputField("dir", new DataValidation(",Include,Exclude,Only"), 25, true);
		direct_input.setValue("Include");

        // Setting the field associated with Rentals.
		rental_input = new InputField("rent", new DataValidation(",Include,Exclude,Only"), 25, true);
		rental_input.setValue("Exclude");

		// Where is the order coming from?
		branch_type = new InputField("branch type", new DataValidation(",Shipping,Pricing"), 8, false);
		branch_type.setValue("Shipping");

		// Create EDynArray(); for $comm_opts.
		EDynArray comm_opts = new EDynArray();

		// Creating two values.
		EDynArray comm_plans = new EDynArray("Current");
		comm_plans.append(1, 2, "Salesperson");

		// Getting the return value.
		comm_opts = Tools.readControlRecord("", "COMM.PLAN.OPT", true);

		// If the option is set, offer the Invoiced plan.
		if (comm_opts != null) {
			if (comm_opts.equalsString("1")) {
				comm_plans.append(1, 3, "Invoiced");
			}
		}

		// Setting the field.
		comm_plan_input = new InputField("comm_plan", new DataValidation(comm_plans, comm_plans), 25, true);

		// Setting the default plan option.
		if (comm_opts != null && comm_opts.equalsString("1")) {
			comm_plan_input.setValue(comm_plans.get(1, 3));
		} else {
			comm_plan_input.setValue(comm_plans.get(1, 1));
		}

		// Labels
		select_by_label = new JLabel("Select and Secondary Sort");
		start_date_label = new JLabel("Start Date");
		end_date_label = new JLabel("End Date");

		// Creating the input panel.
		InputPanel ip = new InputPanel();

		// Adding a value and label and associate the value to the field.
		ip.add("Branch/Territory/All", branch_input);
		ip.add(useProfile, profileInput);
		ip.add("Period", periodInput);
		ip.add(start_date_label, start_date);
		ip.add(end_date_label, end_date);

		// Adding a value and label and associate the value to the field.
		ip.add("Unbilled Freight", unbilled_input);

		// Select Branch.
		ip.add("Select Branch", branch_type);

		// Adding a value and label and associate the value to the field.
		ip.add(select_by_label, select_by_input);
		ip.add("Calculate Commission Based on", calc_comm_input);
		ip.add("Commission Plan Option", comm_plan_input);
		ip.add("Salesperson/Writer ID", salesperson_input);
		ip.add("Commission Plan", selected_plans_input);
		ip.add("Forced Commission Plan Override", force_plan_input);
		ip.add("Items Over Max Collection Days", item_over_max);
		ip.add("Directs", direct_input);
		ip.add("Rentals", rental_input);

		// Adding optional elements to the String Array.
		String[] detailChoices = { "Summary", "Detail" };

		// Adding a value and label and associate the value to the field.
		bg1panel = new EclipseRadioButtonGroup("detail_summary", detailChoices, 1, 2, 1, "Mode", this);

		// Adding optional elements to the String Array.
		String[] paymentChoices = { "Invoiced", "Paid", "Unpaid" };
		bg2panel = new EclipseRadioButtonGroup("invoiced_paid", paymentChoices, 1, 3, 1, "Invoices", this);

		// Creating the option check boxes.
		without_plan = new EclipseCheckBox("withoutplan", "Show Salespersons Without Plan");
		include_misc = new EclipseCheckBox("include misc", "Include Miscellaneous Charges");
		include_zero = new EclipseCheckBox("includezero", "Include Zero Commission Sales");
		include_zero.setSelected(false);
		display_totals = new EclipseCheckBox("dis_tot", "Display Totals");
		display_totals.setSelected(true);
		sort_by_pricebr = new EclipseCheckBox("prbr_sort", "Sort by Branch");
		// Branch is the primary sort by default, which matches the "Select and Secondary Sort"
		// label set below.
		sort_by_pricebr.setSelected(true); // Must be SELECTED by default.
		sort_by_pricebr.addInputChangeListener(this);
		zero_sell = new EclipseCheckBox("Zero Sell", "Treat Zero Dollar Order as Paid");
		zero_sell.setSelected(false);
		excel_mode = new EclipseCheckBox("Excel Mode", "Format report for Spreadsheet Download (Summary only)");
		excel_mode.setSelected(false);
		includeComments = new EclipseCheckBox("includeComments", "Include Comment Products");
		includeComments.setSelected(false);

		// Creating the options panel and adding the check boxes to it.
		JPanel yesnopanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		// Cell (0,0)
		gc.gridx = 0;
		gc.weightx = 1;
		gc.gridy = 0;
		yesnopanel.add(without_plan, gc);

		// Cell (0,1)
		gc.gridx = 0;
		gc.gridy = 1;

		// Cell (0,2)
		gc.gridx = 0;
		gc.gridy = 2;
		yesnopanel.add(include_zero, gc);

		// Cell (0,3)
		gc.gridx = 0;
		gc.gridy = 3;
		yesnopanel.add(display_totals, gc);

		// Cell (1,0)
		gc.gridx = 1;
		gc.gridy = 0;
		yesnopanel.add(include_misc, gc);

		// Cell (1,1)
		gc.gridx = 1;
		gc.gridy = 1;

		// Cell (1,2)
		gc.gridx = 1;
		gc.gridy = 2;
		yesnopanel.add(sort_by_pricebr, gc);
		
		// Cell (1,3)
		gc.gridx = 1;
		gc.gridy = 3;
		yesnopanel.add(zero_sell, gc);
		
		// Cell (0,4)
		gc.gridx = 0;
		gc.gridy = 4;
		yesnopanel.add(excel_mode, gc);
		
		// Cell (1,4)
		gc.gridx = 1;
		gc.gridy = 4;
		yesnopanel.add(includeComments, gc);

		// Applying a border to the checkbox panel and setting the title to
		// 'Options'.
		yesnopanel.setBorder(BorderFactory.createTitledBorder("Options"));

		// Adding optional elements to the String Array.
		use_plc = new EclipseCheckBox("useplc", "Include Product Lifecycle Commission Override");
		String[] plcChoices = { "Writer", "Inside Salesperson", "Outside Salesperson" };
		bg3panel = new EclipseRadioButtonGroup("plc_choices", plcChoices, 1, 3, 2, "Use Plan For:", this);
		// Starts disabled, and is set again from the select-by value after the defaults are
		// applied.
		bg3panel.setEnabled(false);

		plc_label = new JLabel("Plan options disabled because \"Select and Secondary Sort\" " +
				"field is populated in the General tab.");
		plc_label.setForeground(Color.BLUE);

		JPanel plcPanel = new JPanel(new GridBagLayout());
		gc = Tools.createConstraints();

		// Cell (0,0)
		gc.gridx = 0;
		gc.weightx = 1;
		gc.gridy = 0;
		plcPanel.add(use_plc, gc);

		// Cell (0,1)
		gc.gridy++;
		plcPanel.add(bg3panel, gc);

		// Cell (0,2)
		gc.gridy++;
		plcPanel.add(plc_label, gc);

		// Border with title.
		plcPanel.setBorder(BorderFactory.createTitledBorder("Product Lifecycle"));

		// Creating the Commission Panel where user can choose to post or skip posting
		JPanel commPostPanel = new JPanel(new GridBagLayout());
		String[] cpChoices = { "Preview", "Post Commissions" };
		bg4panel = new EclipseRadioButtonGroup("comPostChoices", cpChoices, 1, 2, 0, null, this);
		// Posting can be chosen only in profile mode; useProfile enables it.
		bg4panel.setEnabled(false);
		
		commPostLabel = new JLabel("Disabled because \"Commissions Profile\" is deselected");
		commPostLabel.setForeground(Color.BLUE);
		
		gc = Tools.createConstraints();

		// Cell (0,0)
		gc.gridx = 0;
		gc.weightx = 1;
		gc.gridy = 0;
		commPostPanel.add(bg4panel, gc);
		
		gc.gridy++;
		commPostPanel.add(commPostLabel, gc);

		// Border with title.
		commPostPanel.setBorder(BorderFactory.createTitledBorder("Commission Posting"));
		
		// Building the top panel
		JPanel toppanel = new JPanel(new BorderLayout());
		toppanel.add(ip, BorderLayout.CENTER);

	    // Creating the center panel and adding the radio button groups.
		JPanel centerpanel = new JPanel(new GridLayout(1, 3));
		centerpanel.add(bg1panel);
		centerpanel.add(bg2panel);

		// Creating the main panel and adding the top and center panes.
		JPanel firstTab = new JPanel(new BorderLayout());
		firstTab.add(toppanel, BorderLayout.NORTH);
		firstTab.add(centerpanel, BorderLayout.CENTER);
		
		JPanel secondTab = new JPanel(new BorderLayout());
		
		JPanel tempPanel = new JPanel(new BorderLayout());
		tempPanel.add(plcPanel, BorderLayout.NORTH);
		tempPanel.add(commPostPanel, BorderLayout.CENTER);
		
		JPanel secondTabTopPanel = new JPanel(new BorderLayout());
		secondTabTopPanel.add(yesnopanel, BorderLayout.NORTH);
		secondTabTopPanel.add(tempPanel, BorderLayout.CENTER);
		
		secondTab.add(secondTabTopPanel, BorderLayout.NORTH);
		
		EclipseTabbedPane tabbedPane = new EclipseTabbedPane();
		tabbedPane.add("General", firstTab);
		tabbedPane.add("Additional", secondTab);

		// Setting a layout on the pane.
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);

		// Setting the title for the report.
		setTitle(getReportTitle());

		// Setting the default settings.
		getReportInfo();

		// Select the matching radio button (Inside Sales, Outside Sales and
		// Writer).
		if (select_by_input.getDisplayString().equals("In Salesperson")
				|| select_by_input.getDisplayString().equals("Plan by In Salesperson")) // Inside Salesperson
																						// selected?
		{
			bg3panel.setSelectedButton("Inside Salesperson");
		}

		if (select_by_input.getDisplayString().equals("Out Salesperson")
				|| select_by_input.getDisplayString().equals("Plan by Out Salesperson")) // Outside Salesperson
																							// selected?
		{
			bg3panel.setSelectedButton("Outside Salesperson");
		}

		if (select_by_input.getDisplayString().equals("Writer")
				|| select_by_input.getDisplayString().equals("Plan by Writer"))// Writer is selected?
		{
			bg3panel.setSelectedButton("Writer");
		}
		
		// Runs last, because it sets choice lists on profileInput and periodInput.
		loadProfiles();
	}
	
	@Override
	protected EMenuItem[] addAdditionalFileMenuItems() {
		EMenuItem[] item = new EMenuItem[1];
		item[0] = new EMenuItem("Save Settings", KeyEvent.VK_T);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, false));
		item[0].setParentPane(this);
		return item;
	}

	// Adding a drop menu to the top.
	@Override
	protected JMenu[] createAdditionalMenus() {
		EMenu[] menu = new EMenu[1];

		// Creating the Additional Selection menu with the Charge Back item.
		menu[0] = new EMenu("Additional Selection", 'A');
		menu[0].addItem("Charge Back", KeyEvent.VK_C, 0, this);

		return menu;
	}
	
	/**
	 * A queued report, which has a non-empty queue ID, has its saved settings loaded when the
	 * frame opens. A new report, whose queue ID is "" from the no-argument constructor, keeps the
	 * screen defaults.
	 */
	@Override
	public void reportFrameOpened(EclipseFrameEvent evt) {
		if(!systemQueueID.isEmpty()){
			loadReport();
		}
	}
	
	/**
	 * Restores a queued report's saved parameters into the controls. PH.READ.ARGS returns the same
	 * layout getParameterList builds, shifted by three arguments. A non-empty arg 0 means the
	 * settings could not be read, and nothing is changed. Any other failure is only logged, which
	 * can leave the controls partly filled.
	 */
	private void loadReport() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
			sbr.setArg(1, systemQueueID);
			sbr.call();
			String err = sbr.getArg(0);
			if(!err.isEmpty()) {
				EclipseOptionPane.showErrorMessage("loadReportError",this,"Can not load report settings.");
				return;
			}
			
			report_options.setDRPT(new EDynArray(sbr.getArg(2)));
			EDynArray drpt = new EDynArray(sbr.getArg(2));
			column_setup_type = drpt.get(56).toString();
			super.setTitle(getTitle()+" - Column Layout: "+drpt.get(56, 4, 1).toString());
			
			EDynArray homeBranches = new EDynArray(sbr.getArg(4));
			// A branch list saved with the $BRLIST$ prefix is resolved again against the user's
			// current branches, rather than restoring the saved IDs as they stand.
			if(homeBranches.get(1, 1).toString().startsWith("$BRLIST$")) {
				String userID = sbr.getArg(3);
				String brList = homeBranches.toString();
				String brDisp = sbr.getArg(17);
				homeBranches = getCurrentBranches(brList,brDisp,userID);
				branch_input.setID(homeBranches.get(1).toString());
				branch_input.setDisplayString(homeBranches.get(2).toString());
			} else {
				branch_input.setID(homeBranches.toString());
				branch_input.setDisplayString(sbr.getArg(17));
			}

			
			EDynArray date = new EDynArray(sbr.getArg(5));
			// A date part that does not read as a nonzero number is restored with variable dating
			// allowed. A numeric internal date is set directly.
			if(date.toInt(1, 1) == 0) {
				start_date.setDate(date.toString(1, 1),DateInput.VariableDating.ALLOW);
			} else {
				start_date.setDate(date.toString(1, 1));
			}
			if(date.toInt(1, 2) == 0) {
				end_date.setDate(date.toString(1, 2),DateInput.VariableDating.ALLOW);
			} else {
				end_date.setDate(date.toString(1, 2));
			}
			
			salesperson_input.setValue(sbr.getArg(6));
			
			EDynArray temp = new EDynArray(sbr.getArg(7));
			select_by_input.setValue(temp.get(1, 1));
			bg2panel.setSelectedButton(temp.get(1, 2).toString());
			branch_type.setValue(temp.get(1, 3));
			
			costOption = sbr.getArg(8);
			super.setSelectionCriteria(new EDynArray(sbr.getArg(9)));
			
			calc_comm_input.setID(sbr.getArg(10));
			selected_plans_input.setValue(sbr.getArg(11));
			force_plan_input.setValue(sbr.getArg(12));
			comm_plan_input.setValue(sbr.getArg(13));
			direct_input.setValue(sbr.getArg(14));
			rental_input.setValue(sbr.getArg(15));
			
			EDynArray addlData = new EDynArray(sbr.getArg(16));
			
			if (addlData.get(1, 1).toString().equals("Include")) {
				include_zero.setSelected(true);
			} else {
				include_zero.setSelected(false);
			}
			
			if (addlData.get(1, 2).toBoolean()) {
				bg1panel.setSelectedButton("Detail");
			} else {
				bg1panel.setSelectedButton("Summary");
			}

			if (addlData.get(1, 3).toBoolean()) {
				without_plan.setSelected(true);
			} else {
				without_plan.setSelected(false);
			}
			if (addlData.get(1, 4).toBoolean()) {
				display_totals.setSelected(true);
			} else {
				display_totals.setSelected(false);
			}
			if (addlData.get(1, 5).toString().equals("Include")) {
				include_misc.setSelected(true);
			} else {
				include_misc.setSelected(false);
			}
			
			item_over_max.setValue(addlData.get(1, 6).toString());
			
			if (addlData.get(1, 7).toBoolean()) {
				zero_sell.setSelected(true);
			} else {
				zero_sell.setSelected(false);
			}
			
			unbilled_input.setValue(addlData.get(1, 8).toString());
			// The charge backs are stored lowered in getParameterList, so they are raised again
			// here.
			commission_charge_backs = Tools.raise(addlData.get(1, 9));
			
			if (addlData.get(1, 10).toBoolean()) {
				sort_by_pricebr.setSelected(true);
			} else {
				sort_by_pricebr.setSelected(false);
			}
			
			if (addlData.get(1, 13).toBoolean()) {
				use_plc.setSelected(true);
			} else {
				use_plc.setSelected(false);
			}
			
			bg3panel.setSelectedButton(addlData.get(1, 14).toString());
			
			if (addlData.get(1, 15).toBoolean()) {
				bg4panel.setSelectedButton("Post Commissions");
			} else {
				bg4panel.setSelectedButton("Preview");
			}
			
			if (addlData.get(1, 16).toBoolean()) {
				excel_mode.setSelected(true);
			} else {
				excel_mode.setSelected(false);
			}
			
			// A non-empty saved profile turns profile mode back on. The period is restored from
			// the first sub-value of the saved period ID at 13,18.
			if (!addlData.get(1, 17).toString().equals("")) {
				useProfile.setSelected(true);
				profileInput.setValue(addlData.get(1, 17));
				EDynArray periodData = addlData.get(1, 18);
				periodInput.setValue(periodData.get(1, 1, 1));
			} else {
				useProfile.setSelected(false);
			}
			
			if (addlData.get(1, 19).toString().equals("Include")) {
				includeComments.setSelected(true);
			} else {
				includeComments.setSelected(false);
			}
			
			// This must come after the checkbox is restored so the enabled state of branch, dates,
			// profile, period and posting follows the saved profile mode. Turning profile mode off
			// here also clears the profile and the period.
			useProfile();
			
		} catch (Exception e) {
			LOGGER.error(this, e);
		}
	}
	
	/**
	 * Switches between profile mode and free entry. In profile mode the branch is fixed to "ALL"
	 * and the dates come only from the chosen period, so branch and date entry are disabled and
	 * posting is enabled. Leaving profile mode clears the profile, the period and the period's
	 * choice list.
	 */
	private void useProfile() {
		isCheckProfile = useProfile.isSelected();

		branch_input.setEnabled(!isCheckProfile);
		profileInput.setEnabled(isCheckProfile);
		periodInput.setEnabled(isCheckProfile);
		start_date.setEnabled(!isCheckProfile);
		end_date.setEnabled(!isCheckProfile);
		bg4panel.setEnabled(isCheckProfile);
		commPostLabel.setVisible(!isCheckProfile);
		
		if (isCheckProfile) {
			branch_input.setDisplayString("ALL");
		} else {
			branch_input.setEnabled(true);
			profileInput.setValue("");
			periodInput.setValue("");
			periodInput.setValidation(new DataValidation(""));
		}
	}
	
	/**
	 * Asks PH.PARSE.BR.LIST to resolve a saved branch list for the user. The user goes in at
	 * attribute 3, the list at 10 and the display at 11, and the resolved list and display come
	 * back at 10 and 11. If the call fails, the result is empty.
	 */
	public EDynArray getCurrentBranches(String brList, String brDisp, String userID) {
		EDynArray branches = new EDynArray();
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST",1);
			
			EDynArray args = new EDynArray();
			args.set(3, userID);
			args.set(10,brList);
			args.set(11,brDisp);
			
			sbr.setArg(0, args);
			sbr.call();
			
			args = new EDynArray(sbr.getArg(0));
			branches.set(1,args.get(10));
			branches.set(2,args.get(11));
			
		} catch (Exception e) {
			LOGGER.error(this, e);
		}
		return branches;
	}

    /**
     * Positions 1 to 18 of the saved settings map one-to-one to the default fields below.
     * setUserScreenDefaults writes the same positions, so both methods must change together. When
     * nothing is saved, the values written here are used as the built-in defaults.
     */
    protected void getUserScreenDefaults() {
		// Retrieve screen settings
		String defaults = getScreenSetting(USER_SCREEN_SETTINGS);

		if (!defaults.equals("")) {
			// raise the entire array
			screenDefaults = new EDynArray(defaults).raise(1);
		} else {
			// create the array if it didn't exist
			screenDefaults = new EDynArray();
			screenDefaults.set(1, "Invoiced");
			screenDefaults.set(2, "Summary");
			screenDefaults.set(3, "Add to Cost");
			screenDefaults.set(4, "Shipping");
			screenDefaults.set(5, true);
			screenDefaults.set(6, "Out Salesperson");
            screenDefaults.set(7, "Exclude");
            screenDefaults.set(8, "Include");
            screenDefaults.set(9, "Exclude");
            screenDefaults.set(10, "Plan Comm Base");
            screenDefaults.set(11, "Current");
			screenDefaults.set(12, false);
			screenDefaults.set(13, false);
			screenDefaults.set(14, false);
			screenDefaults.set(15, true);
			screenDefaults.set(16, false);
			screenDefaults.set(17, "Summary");
			screenDefaults.set(18, false);
		}

		// assign values
		defaultSelect = screenDefaults.get(1).toString();
		defaultOption = screenDefaults.get(2).toString();
		defaultUnbillFreight = screenDefaults.get(3).toString();
		defaultBranchType = screenDefaults.get(4).toString();
		defaultSortBranch = Boolean.parseBoolean(screenDefaults.get(5).toString());
		defaultSort = screenDefaults.get(6).toString();
		defaultIOMCD = screenDefaults.get(7).toString();
		defaultDirects = screenDefaults.get(8).toString();
		defaultRentals = screenDefaults.get(9).toString();
		defaultCalcBase = screenDefaults.get(10).toString();
		defaultCommPlan = screenDefaults.get(11).toString();
		defaultShowSalesPerson = Boolean.parseBoolean(screenDefaults.get(12).toString());
		defaultIncludeMisc = Boolean.parseBoolean(screenDefaults.get(13).toString());
		defaultZeroComm = Boolean.parseBoolean(screenDefaults.get(14).toString());
		defaultDispTot = Boolean.parseBoolean(screenDefaults.get(15).toString());
		defaultTreatZero = Boolean.parseBoolean(screenDefaults.get(16).toString());
		defaultExcelMode = Boolean.parseBoolean(screenDefaults.get(17).toString());
		defaultIncludeComments = Boolean.parseBoolean(screenDefaults.get(18).toString());
	}

	protected void setUserScreenDefaults() {
		setReportInfo();

		EDynArray userDefaults = new EDynArray();
		userDefaults.set(1, defaultSelect);
		userDefaults.set(2, defaultOption);
		userDefaults.set(3, defaultUnbillFreight);
		userDefaults.set(4, defaultBranchType);
		userDefaults.set(5, defaultSortBranch);
		userDefaults.set(6, defaultSort);
		userDefaults.set(7, defaultIOMCD);
		userDefaults.set(8, defaultDirects);
		userDefaults.set(9, defaultRentals);
		userDefaults.set(10, defaultCalcBase);
		userDefaults.set(11, defaultCommPlan);
		userDefaults.set(12, defaultShowSalesPerson);
		userDefaults.set(13, defaultIncludeMisc);
		userDefaults.set(14, defaultZeroComm);
		userDefaults.set(15, defaultDispTot);
		userDefaults.set(16, defaultTreatZero);
		userDefaults.set(17, defaultExcelMode);
		userDefaults.set(18, defaultIncludeComments);

		// The settings are written and saved only when they differ from what was last loaded or
		// saved, so saving unchanged settings does not write them again.
		if (!userDefaults.equals(screenDefaults)) {
			setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1).toString());

			saveScreenSettings();
			screenDefaults = userDefaults;
		}
	}

	/**
	 * Pushes the default fields into the controls. This runs after buildComponents has created
	 * every control it touches.
	 */
	private void getReportInfo() {
		bg2panel.setSelectedButton(defaultSelect);
		bg1panel.setSelectedButton(defaultOption);
		unbilled_input.setValue(defaultUnbillFreight);
		branch_type.setValue(defaultBranchType);
		sort_by_pricebr.setSelected(defaultSortBranch);
		select_by_input.setValue(defaultSort);
		calc_comm_input.setValue(defaultCalcBase);
		comm_plan_input.setValue(defaultCommPlan);
		item_over_max.setValue(defaultIOMCD);
		direct_input.setValue(defaultDirects);
		rental_input.setValue(defaultRentals);
		without_plan.setSelected(defaultShowSalesPerson);
		include_misc.setSelected(defaultIncludeMisc);
		zero_sell.setSelected(defaultZeroComm);
		display_totals.setSelected(defaultDispTot);
		include_zero.setSelected(defaultTreatZero);
		excel_mode.setSelected(defaultExcelMode);

		// Only the Unpaid choice needs the date labels changed here, because the controls were
		// just built with the Start Date/End Date labels.
		if (defaultSelect.equalsIgnoreCase("Unpaid")) {
			start_date_label.setText("As of Date");
			end_date_label.setText("Age As of Date");
		}
		
		includeComments.setSelected(defaultIncludeComments);
	}

	/**
	 * Copies the current control values into the default fields; it is the reverse of
	 * getReportInfo.
	 */
	private void setReportInfo() {
		defaultSelect = bg2panel.getValue();
		defaultOption = bg1panel.getValue();
		defaultUnbillFreight = unbilled_input.getValue().toString();
		defaultBranchType = branch_type.getValue().toString();
		defaultSortBranch = sort_by_pricebr.isSelected();
		defaultSort = select_by_input.getValue().toString();
		defaultCalcBase = calc_comm_input.getValue().toString();
		defaultCommPlan = comm_plan_input.getValue().toString();
		defaultIOMCD = item_over_max.getValue().toString();
		defaultDirects = direct_input.getValue().toString();
		defaultRentals = rental_input.getValue().toString();
		defaultShowSalesPerson = without_plan.isSelected();
		defaultIncludeMisc = include_misc.isSelected();
		defaultZeroComm = zero_sell.isSelected();
		defaultDispTot = display_totals.isSelected();
		defaultTreatZero = include_zero.isSelected();
		defaultExcelMode = excel_mode.isSelected();
		defaultIncludeComments = includeComments.isSelected();
	}
	
	private void loadProfiles() {
		EDynArray commControl = Tools.readControlRecord("COMMISSION.PAY.PERIOD");
		allProfiles = new EDynArray(Tools.raise(commControl.get(1)));
		allFiscalYears = new EDynArray(Tools.raise(commControl.get(2)));
		allPeriods = new EDynArray(Tools.raise(commControl.get(3)));
		allStartDates = new EDynArray(Tools.raise(commControl.get(4)));
		allEndDates = new EDynArray(Tools.raise(commControl.get(5)));
		
		EDynArray itemsValidation = new EDynArray();
		
		int ctPr = Tools.dcount(allProfiles, '\u00FE');
		
		for (int i = 1; i <= ctPr; i++) {
			String profileID = allProfiles.get(i).toString();
			
			int ctFY = Tools.dcount(allFiscalYears.get(i), '\u00FD');
			
			for (int j = 1; j <= ctFY; j++) {
				String fiscalYear = allFiscalYears.get(i, j).toString();
				itemsValidation.append(profileID + "~" + fiscalYear);
			}
		}
		profileInput.setValidation(new DataValidation(Tools.lower(itemsValidation)));
		// The period has no choices until a profile is picked.
		periodInput.setValidation(new DataValidation(""));
	}
	
	/**
	 * Clears the period and both dates whenever the period choices are replaced.
	 */
	private void prepareControlsToProfile(Validation val) {
		periodInput.setValue("");
		periodInput.setValidation(val);
		start_date.setValue("");
		end_date.setValue("");
	}

	@Override
	public boolean hasCsvAbility() {
		EDynArray phantomName = new EDynArray(getPhantomRoutine());

		// CSV output is offered only when the first routine is SLS.PHR.COMM, and only when
		// printing is also allowed.
		boolean csvAbility = phantomName.toString(1, 1).equals("SLS.PHR.COMM");

		return csvAbility && hasPrintAbility();
	}

	protected String commission_charge_backs = "";

	protected String salespersons = "";

	protected String costOption = "";

	protected String plans = "";

    // Storing the system queue ID variable.
	protected String systemQueueID = "";

    // Building a schedule.
	protected EDynArray schedule = new EDynArray();

    // Key of the saved user screen settings.
	private static final String USER_SCREEN_SETTINGS = "Commissions Report Settings";

	// Control is a check box.
	protected EclipseCheckBox without_plan;

	// Control is a check box.
	protected EclipseCheckBox include_zero;

	// Control is a check box.
	protected EclipseCheckBox include_misc;

	// Control is a check box.
	protected EclipseCheckBox display_totals;

	// Control is a check box.
	protected EclipseCheckBox sort_by_pricebr;

	// Control is a check box.
	protected EclipseCheckBox zero_sell;

	// Control is a check box.
	protected EclipseCheckBox use_plc;
	
	protected EclipseCheckBox useProfile;
	
	protected EclipseCheckBox excel_mode;
	
	protected EclipseCheckBox includeComments;

	// Control is a combo box.
	protected BranchInputField branch_input;

	// Control is a combo box.
	protected InputField select_by_input;

	// Control for Salesperson ID.
	protected InputField salesperson_input;

	// Control for the Calculation Commission Based on?
	protected InputField calc_comm_input;

	// Control for handling unbilled freight.
	protected InputField unbilled_input;

	// Control for handling direct items.
	protected InputField direct_input;

	// Control for handling comm plans.
	protected InputField comm_plan_input;

	// Control for handling rental items.
	protected InputField rental_input;

	// Control for Select Branch Types.
	protected InputField branch_type;

    // Control for items over max collections days.
	protected InputField item_over_max;

	// Control for the forced Commission Plan override.
	protected InputField force_plan_input;

	// Control for selecting the Commission Plans.
	protected InputField selected_plans_input;
	
	protected InputField profileInput;
	
	protected InputField periodInput;

	// Control is a date control.
	protected DateInput start_date;

	// Control is a date control.
	protected DateInput end_date;

	// Control is a label.
	protected JLabel select_by_label;

	// Control is a label.
	protected JLabel start_date_label;

	// Control is a label.
	protected JLabel end_date_label;

	// Control is a label.
	protected JLabel plc_label;
	
	protected JLabel commPostLabel;
	
	protected JLabel commPostChoices;

	// Control is a radio button.
	protected EclipseRadioButtonGroup bg1panel;

	// Control is a radio button.
	protected EclipseRadioButtonGroup bg2panel;

	// Control is a radio button.
	protected EclipseRadioButtonGroup bg3panel;

	// Control is a radio button.
	protected EclipseRadioButtonGroup bg4panel;

    // Setting the default screen defaults.
	EDynArray screenDefaults;

	// Default values for the report inputs.
	String defaultSelect;
	String defaultOption;
	String defaultUnbillFreight;
	String defaultBranchType;
	String defaultSort;
	String defaultCalcBase;
	String defaultCommPlan;
	String defaultIOMCD;
	String defaultDirects;
	String defaultRentals;

	// Variables for the checkpanel.
	Boolean defaultSortBranch;
	Boolean defaultShowSalesPerson;
	Boolean defaultIncludeMisc;
	Boolean defaultZeroComm;
	Boolean defaultDispTot;
	Boolean defaultTreatZero;
	Boolean defaultExcelMode;
	Boolean defaultIncludeComments;
	
	private boolean isCheckProfile;
	
	private EDynArray allProfiles;
	private EDynArray allFiscalYears;
	private EDynArray allPeriods;
	private EDynArray allStartDates;
	private EDynArray allEndDates;
}
