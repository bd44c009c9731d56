/*
 * Collects the inputs for the adjustment variance routine and packs them into a 14-position
 * parameter array. The inputs are a branch, a date range, an adjustment type, a price line and a
 * buy line, a minimum variance in dollars and/or percent, the layout options and an offset-removal
 * checkbox. The fields are not registered with addRequiredField. Instead, runReportAllowed checks
 * branch, start date and end date by hand and reports every missing one in a single dialog.
 * getParameterList turns the branch into two values through Tools, and passes the other inputs by
 * their IDs.
 */
package com.obnedor.reports.warehouse;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AdjustmentVarianceReport extends AbstractReportPane {
	
	private BranchInputField branch;
	private DateInput startDate;
	private DateInput endDate;
	private InputField adjustmentType;
	private InputField priceLine;
	private InputField buyLine;
	private NumberInput dollarAmt;
	private InputField andOrField;
	private NumberInput percentAmt;
	private InputField reportType;
	private InputField select;
	private InputField sortBy;
	private EclipseCheckBox remOffsets;
	
	protected void buildComponents() {
		InputPanel myInputPanel = new InputPanel();
		RowPanel minVariancePanel = new RowPanel();
		this.setLayout(new BorderLayout(5,5));
		this.setBorder(BorderFactory.createEmptyBorder(6,5,5,5));
		
		// The branch starts as ALL, so the hand-written branch check in runReportAllowed passes
		// unless the user clears it.
		branch = new BranchInputField("Branch",30,1,false,false);
		branch.setAsInitialIDField(true);
		branch.setValue("ALL");
		
		// Both dates default to today, so an untouched form covers a one-day range. The
		// StartEndDateVerifier is tied to both fields and to this pane, and it is not kept in a
		// field.
		startDate = new DateInput("StartDate", new Date(), true);
		endDate = new DateInput("EndDate", new Date(),true);
		new StartEndDateVerifier(startDate, endDate,  this);
		
		adjustmentType = new InputField("AdjustmentType", new DataValidation(",ALL,RF Counts,Location Adjustments,Cycle Counts,Return Goods,Product Merging,Direct Through Stock"), 30, true);
		adjustmentType.setValue("ALL");
		
		priceLine = new InputField("PriceLine", new Validation("PRICE.LINE", "MCU"),  30,  true);
		
		buyLine = new InputField("buyLine", new Validation("BUY.LINE", "MCU"),  30,  true);

		dollarAmt = new NumberInput("DollarAmt");
		dollarAmt.setPreferredWidth(10);
		// The dollar amount, the And/Or choice, the percent amount and the "%" label share one row
		// under "Minimum Variance". The numbers passed to RowPanel add up to 1.0.
		minVariancePanel.add("$",dollarAmt,.4);
		
		andOrField = new InputField("AndOrField", new DataValidation(",And,Or"),-1,true);
		andOrField.setPreferredWidth(4);
		// The And/Or choice defaults to "And" and is sent as position 9, between the dollar amount
		// (position 8) and the percent amount (position 10).
		andOrField.setValue("And", "And");
		minVariancePanel.add(andOrField,.2);
		
		percentAmt = new NumberInput("PercentAmt");
		percentAmt.setPreferredWidth(7);
		minVariancePanel.add(percentAmt,.4);
		minVariancePanel.add(new JLabel("%"),0.0);
		
		reportType = new InputField("ReportType", new DataValidation(",Product Detail, Product Summary, Line Summary"), 30, true);
		reportType.setValue("Product Summary");
		
		select = new InputField("Select", new DataValidation(",Variance Only,ALL"), 30, true);
		select.setValue("Variance Only");
		
		sortBy = new InputField("SortBy", new DataValidation(",Price Line,Location"), 30, true);
		sortBy.setValue("Price Line");
		
		remOffsets = new EclipseCheckBox("Remove Offsetting Adjustments");

		myInputPanel.add(new JLabel("Branch"), branch);
		myInputPanel.add(new JLabel("Start Date"), startDate);
		myInputPanel.add(new JLabel("End Date"), endDate);
		myInputPanel.add(new JLabel("Adj Type"), adjustmentType);
		myInputPanel.add(new JLabel("Price Line"), priceLine);
		myInputPanel.add(new JLabel("Buy Line"), buyLine);
		myInputPanel.add(new JLabel("Minimum Variance"), minVariancePanel);
		myInputPanel.add(new JLabel("Summary/Detail"), reportType);
		myInputPanel.add(new JLabel("Select"), select);
		myInputPanel.add(new JLabel("Sort By"), sortBy);
		myInputPanel.add(new JLabel("Remove Offsetting Entries"), remOffsets);
		
		this.add(myInputPanel);
		
		// This title is read back by runReportAllowed to build the error dialog's title, for
		// example "Adjustment Variance Report Error".
		this.setTitle("Adjustment Variance Report");		
	}
	


	protected String getPhantomRoutine() {
		return "AOE.PHR.VAR.RPT";
	}

	protected String getReportTitle() {
		return "Adjustment Variance Report";
	}


	/**
	 * Each empty display string adds a tab-indented line to one message. For example, if branch
	 * and end date are blank, the text is "Missing Required Fields:\n\tBranch\n\tEnd Date". One
	 * error dialog is then shown, and false is returned. The other fields can be left empty.
	 */
	protected boolean runReportAllowed() {
		boolean retVal = true;
		String errorString = "Missing Required Fields:";
		
		if (branch.getDisplayString().equals("")) {
			errorString += "\n\tBranch";
			retVal = false;
		}
		if (startDate.getDisplayString().equals("")) {
			errorString += "\n\tStart Date";
			retVal = false;
		}
		if (endDate.getDisplayString().equals("")) {
			errorString += "\n\tEnd Date";
			retVal = false;
		}
		if (retVal == false) {
			EclipseOptionPane.showMessageDialog("",this,errorString, this.getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
		}
		return retVal;
	}

	public EDynArray getParameterList() {
		EDynArray retVal = new EDynArray();
		// The branch goes in as two values from Tools. Position 1 is built from the entered
		// display text plus three fixed arguments. Position 2 comes from getBranchListParameter,
		// which takes no arguments.
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(),"", "1","");
		String br_list = Tools.getBranchListParameter();

		retVal.set(1,br_disp);
		retVal.set(2,br_list);
		
		retVal.set(3,startDate.getID());
		retVal.set(4,endDate.getID());
		retVal.set(5,adjustmentType.getID());
		retVal.set(6,priceLine.getID());
		
		retVal.set(7,buyLine.getID());
		retVal.set(8,dollarAmt.getID());
		retVal.set(9,andOrField.getID());
		retVal.set(10,percentAmt.getID());
		
		retVal.set(11,reportType.getID());
		retVal.set(12,select.getID());
		retVal.set(13,sortBy.getID());
		// The checkbox becomes "1" when it is ticked. Otherwise it becomes an empty string.
		if (remOffsets.isSelected()) {
			retVal.set(14,"1");
		} else {
			retVal.set(14,"");
		}
		
		return retVal;
	}

}
