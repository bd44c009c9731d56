/*
 * Collects a branch, a date range and two choice fields for a vendor 1099 summary, then hands them
 * to a back-end routine as a positional parameter list. buildComponents builds and lays out the
 * inputs, and runReportAllowed turns the two dates into integers and checks their order.
 * getParameterList sends those stored integers, so its date values are whatever the last
 * runReportAllowed call left, or zero before any call.
 */
package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

public class VenderSummary extends AbstractReportPane
	{
		private BranchInputField branchField;
		private DateInput startDateField;
		private DateInput endDateField;
		private InputField branchType;
		private InputField zeroAmounts;
		/**
		 * Today's date as an integer, used as the fallback for a blank start or end date.
		 */
		private int reportDate;
//		Used to validate the date range.
		private int srtDate;
		/**
		 * Kept after validation because getParameterList sends srtDate as parameter 1 and endDate
		 * as parameter 2.
		 */
		private int endDate;
	/**
	*
	* Build Screen
	*/
		protected void buildComponents()
			{
				initComponents();

			}

	  /**
	   * Get Report Title
	   */
		protected String getReportTitle()
			{
				return "Vendor 1099 Summary Report";
			}

	/**
	*
	* Initialize and Layout Screen components
	*/
		private void initComponents()
			{
				// The start date defaults to January 1 of the current year in the default time
				// zone, and the time of day stays at the current time.
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				Date date = calendar.getTime();

				branchField = new BranchInputField("Branch", 10, 1, false, false);
				branchField.setAsInitialIDField(true);
				startDateField = new DateInput("Start Date", true);
				startDateField.setDate(date, TimeZone.getDefault());
				endDateField = new DateInput("End Date", true);
				endDateField.setDate(new Date());
				// Only the end date notifies this pane of changes; the start date has no listener.
				endDateField.addInputChangeListener(this);
				branchType= new InputField("Show Column", new DataValidation(",Payable,Expense"), 10, true);
				branchType.setValue("Payable");
				// The zeroAmounts field keeps the name "userAll" but sits beside the "Zero Amount"
				// label; its choices are Include, Exclude and Only, with Include as the default.
				zeroAmounts= new InputField("userAll", new DataValidation(",Include,Exclude,Only"), 10, true);
				zeroAmounts.setValue("Include");
				InputPanel mainPanel = new InputPanel();
				mainPanel.add(new JLabel("Branch/Territory/All"), branchField);
				mainPanel.add(new JLabel("Start date"), startDateField);
				mainPanel.add(new JLabel("End date"), endDateField);
				mainPanel.add(new JLabel("Zero Amount (Inc/Exc/Only)"), zeroAmounts);
				mainPanel.add(new JLabel("Branch Type (Payable/Expense)"), branchType);

				// Only the branch is registered as mandatory, and checkRequiredFields in
				// runReportAllowed enforces it.
				addRequiredField(branchField, "Branch field is mandatory");
				setLayout(new BorderLayout());
				add(mainPanel, BorderLayout.NORTH);


			}

	   /**
		  * Determine if a report run is allowed
		  */
		 public boolean runReportAllowed()
			 {
//				 Check that the start date is not after the end date.
					reportDate = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date(),TimeZone.getDefault()));
					srtDate = Tools.uniInt(startDateField.getID());
					endDate = Tools.uniInt(endDateField.getID());
					// A zero date integer counts as blank and becomes today. For example, a blank
					// start with an end date earlier than today makes srtDate today, which is
					// greater than endDate, so the run is refused.
					if (srtDate == 0)
							srtDate = reportDate;
	 			if (endDate == 0)
							endDate = reportDate;
					if(srtDate>endDate)
					{
						EclipseOptionPane.showWarningMessage("", this, "Start Date Must not be Greater than End Date.");
						return false;
					}
				// Required fields are checked only once the dates pass, so a bad range shows its
				// warning first.
				return checkRequiredFields();
			 }


		protected String getPhantomRoutine()
			{
				return ("AP.PHR.1099.SUMMARY");
			}

		protected EDynArray getParameterList()
			{String brList;
			 String brDisp;
			 brList = Tools.getBranchListParameter();
			 brDisp = Tools.getBranchDisplayParameter(branchField.getDisplayString(), "1");

			 EDynArray tempArray = new EDynArray();
			 // Sends the validated integers rather than the fields' current IDs, with blanks
			 // already replaced by today.
			 tempArray.set(1,srtDate);
			 tempArray.set(2,endDate);
			 tempArray.set(3,brList);
			 tempArray.set(4,brDisp);
			 tempArray.set(5,zeroAmounts.getID());
			 tempArray.set(6,branchType.getID());
			 return tempArray;

			}
	}
