/*
 * Builds the selection screen for a cycle count report and hands its values to the report routine
 * RF.PHR.CYCLE.ACTIVITY. buildComponents passes straight to initComponents, which creates the
 * fields, makes this pane listen to the start date and Detail/Summary fields, and marks four
 * fields as required. inputValueChanged copies a new start date into the end date and locks the
 * column choice to "Dollar Amt" while Summary is chosen. runReportAllowed only checks the required
 * fields, and getParameterList packs seven positional values.
 */
package com.obnedor.reports.warehouse;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class CycleCount extends AbstractReportPane

{
	protected BranchInputField branchField;
	protected DateInput startDateField;
	protected DateInput endDateField;
	protected InputField showColumn;
	protected InputField detailsSummary;
	protected InputField selectUserAll;
	protected StartEndDateVerifier verifier;

	@Override
	protected void buildComponents()
	{
		initComponents();
	}


	@Override
	protected String getReportTitle()
	{
		return "Cycle Count Report";
	}

	protected void initComponents()
	{
		branchField = new BranchInputField("Branch", 10, 1, false, false);
		branchField.setAsInitialIDField(true);
		startDateField = new DateInput("Start Date", true);
		endDateField = new DateInput("End Date", true);
		verifier = new StartEndDateVerifier(startDateField, endDateField, this);
		showColumn = new InputField("Show Column", new DataValidation(",Time/Line,Dollar Amt"), 10, true);
		selectUserAll = new InputField("details", new Validation("S:VERF.USER.ID", "INITIALS"), 20, true, "details",
				"details of users");
		detailsSummary = new InputField("userAll", new DataValidation(",Detail,Summary"), 10, true);
		// These defaults are set before the listeners are added, so setting "Detail" here cannot
		// reach inputValueChanged and showColumn starts enabled.
		detailsSummary.setValue("Detail");
		showColumn.setValue("Time/Line");

		// Only these two fields notify this pane; edits to end date, branch, column or user fire
		// nothing here.
		startDateField.addInputChangeListener(this);
		detailsSummary.addInputChangeListener(this);



		InputPanel lpane = new InputPanel();
		lpane.add(new JLabel("Br/Tr/All"),branchField);
		lpane.add(new JLabel("Start date"),startDateField);
		lpane.add(new JLabel("End date"),endDateField);
		lpane.add(new JLabel("Details/Summary"),detailsSummary);
		lpane.add(new JLabel("Show Column"),showColumn);
		lpane.add(new JLabel("Select User/All"),selectUserAll);

		// These messages feed checkRequiredFields in runReportAllowed; showColumn and
		// detailsSummary are not required, but both start with a default value.
		addRequiredField(branchField, "Branch is a Required Field");
		addRequiredField(startDateField, "Start Date is a Required Field");
		addRequiredField(endDateField, "End Date is a Required Field");
		addRequiredField(selectUserAll, "Select User/All is a Required Field");


		setLayout(new BorderLayout());
		add(lpane, BorderLayout.NORTH);

	}




	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{


		// A new start date always overwrites the end date, even one already set later, so a start
		// of the 3rd also makes the end the 3rd.
		if (evt.getSource().equals(startDateField))
		{
			endDateField.setID(evt.getNewID());
		}

		if(evt.getSource().equals(detailsSummary)){
			// Reads the field's current ID rather than the event's new ID.
			String summaryVal = detailsSummary.getID();

			// Any value other than exactly "Summary", including empty, re-enables the column
			// choice but keeps its current value, so an earlier forced "Dollar Amt" stays until
			// the user changes it.
			if(!summaryVal.equals("Summary")){
				showColumn.setEnabled(true);
			}else{
				// The value is set before disabling so that position 7 of getParameterList carries
				// "Dollar Amt" in summary mode.
				showColumn.setValue("Dollar Amt");
				showColumn.setEnabled(false);
			}
		}
	}

	@Override
	public boolean runReportAllowed()
	{
		return checkRequiredFields();
	}


	@Override
	protected String getPhantomRoutine()
	{
		return "RF.PHR.CYCLE.ACTIVITY";
	}




	@Override
	protected EDynArray getParameterList()
	{

		// The branch list comes from Tools, not from branchField; the field only supplies the
		// display string in position 2.
		String brList = Tools.getBranchListParameter();

		String brDisp = Tools.getBranchDisplayParameter(branchField.getDisplayString(), "1");
		// Positions are 1-based: 1 branch list, 2 branch display, 3 and 4 dates, 5 user, 6
		// Detail/Summary, 7 column.
		EDynArray tempArray = new EDynArray();
		tempArray.set(1, brList);
		tempArray.set(2, brDisp);
		tempArray.set(3, startDateField.getID());
		tempArray.set(4, endDateField.getID());
		tempArray.set(5, selectUserAll.getID());
		tempArray.set(6, detailsSummary.getID());
		tempArray.set(7, showColumn.getID());
		return tempArray;

	}

}
