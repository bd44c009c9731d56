/*
 * Builds a parameter panel for a credit card payment reconciliation widget. It has a branch
 * selection, a deposit status (All, Processed or Deposited), credit card types, and a start and
 * end date that both default to today. getParameters writes the field IDs under fixed names, and
 * loadData reads the same names back. loadData maps the saved status ID to its display text
 * through the parallel statusIDS and statusDisps lists. windowCloseAllowed always returns true, so
 * no field is required before closing.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class CCPaymentReconciliation extends AbstractWidgetParamPanel	
{
	
	//********* Data Members    *****************************
	
	protected BranchInputField branchField = new BranchInputField("Branch", 10, true, false, true);
	protected InputField statusField;
	protected JLabel branchFieldLabel;
	protected JLabel statusFieldLabel;
	protected JLabel cardTypesLabel;
	protected JLabel startDateLabel;
	protected JLabel endDateLabel;
	/**
	 * Position n of statusDisps is the shown text for position n of statusIDS; loadData relies on
	 * this pairing to restore the display.
	 */
	protected EDynArray statusDisps;
	protected EDynArray statusIDS;
	protected InputField cardTypesInput;
	protected DateInput startDateInput;
	protected DateInput endDateInput;
	
	//******** Constructor  *****************************
	
	public CCPaymentReconciliation()
	{
		
		branchField.setPreferredWidth(15);
		branchFieldLabel = new JLabel("Br/Terr/All");
		
		statusIDS = new EDynArray("ALL\u00fdP\u00fdD");
		statusDisps = new EDynArray("All\u00fdProcessed\u00fdDeposited");
		statusField = new InputField("SELECT", new DataValidation(statusIDS, statusDisps), 20, false);
		// The field starts on All, so a panel the user never touches reports the first status.
		statusField.setValue("All");
		statusField.setPreferredWidth(10);
		statusFieldLabel = new JLabel("Deposit Status");
		
		cardTypesLabel = new JLabel("Credit Card Type");
		// With element mode on, the card type field has no validation and an empty last argument.
		// Otherwise it validates against the VALID.CARDS control record and uses AP.PAY.CC.TYPES.
		boolean useElement = Tools.isElementEnabled();
		if (useElement)
		{
			cardTypesInput = new InputField("CardTypes", null, 25, true, "Select Credit Card Types","");
		}
		else
		{
			Validation cardTypes = new ControlValidation("VALID.CARDS");
			cardTypesInput = new InputField("CardTypes", cardTypes, 25, true, "Select Credit Card Types", "AP.PAY.CC.TYPES");
		}
		
		startDateLabel = new JLabel("Starting Date");
		// Both dates start from the same converted value of today, so an unedited range covers a
		// single day.
		String todays_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
		startDateInput = new DateInput("StartDate", todays_date, true);
		
		endDateLabel = new JLabel("Ending Date");
		endDateInput = new DateInput("EndDate", todays_date, true);
		
		InputPanel ip = new InputPanel();
		ip.add(branchFieldLabel, branchField);
		ip.add(statusFieldLabel, statusField);
		ip.add(cardTypesLabel, cardTypesInput);
		ip.add(startDateLabel, startDateInput);
		ip.add(endDateLabel, endDateInput);
		ip.setBorder(BorderFactory.createTitledBorder(""));
		
		setLayout(new BorderLayout());
		add(ip);
	}
	
	//********* Base Overrides  *****************************
	
	@Override
	public WidgetParameters getParameters()
	{
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch", branchField.getID().replace('\u00fd', ','));
		// The display string is saved separately so loadData can restore the shown branch text
		// with setDisplayString.
		param.addParameter("branch display", branchField.getDisplayString());
		param.addParameter("status", statusField.getID());
		param.addParameter("card", cardTypesInput.getID());
		param.addParameter("startDate", startDateInput.getID());
		param.addParameter("endDate", endDateInput.getID());
		return param;
	}
	
	/**
	 * No field is checked, so the panel can close with empty branch or card type values.
	 */
	@Override
	public boolean windowCloseAllowed(ContentPane contentPane)
	{
		return true;
	}
	
	@Override
	public void loadData(WidgetParameters param)
	{
		//set Branch Field
		branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
		
		//Set StatusField
		String selectedStatus = param.getNonNullParamValue("status");
		// Tools.locate searches attribute 1 of statusIDS. A saved "D" is found at position 3, and
		// statusDisps.get(1, 3) gives "Deposited".
		int statusPos = Tools.locate(selectedStatus, statusIDS, 1, 0);
		statusField.setID(selectedStatus);
		statusField.setDisplayString(statusDisps.get(1,statusPos).toString());
		
		//Set CardTypesInput
		String selectedCardType = param.getNonNullParamValue("card");
		cardTypesInput.setValue(selectedCardType);
		
		//Set StartDateInput
		String selectedStartDate = param.getNonNullParamValue("startDate");
		// Only the IDs of the two dates are restored; their shown text is left to DateInput.
		startDateInput.setID(selectedStartDate);
		
		//Set EndDateInput
		String selectedEndDate = param.getNonNullParamValue("endDate");
		endDateInput.setID(selectedEndDate);
	}
}
