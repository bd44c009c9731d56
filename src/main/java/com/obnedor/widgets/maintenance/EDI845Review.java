/*
 * Builds a review filter panel with branch, vendor, user, date range, status and contract inputs,
 * and converts its state to and from WidgetParameters. The constructor places each field beside
 * its JLabel in one InputPanel. getParameters saves each field's ID under a fixed key and loadData
 * restores them under the same keys. windowCloseAllowed never blocks closing.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class EDI845Review extends AbstractWidgetParamPanel
{
	protected BranchInputField branchField = new BranchInputField("Branch",10,true,true,true);
	protected InputField vendorField = new InputField("vendor", new VendorValidation(), -1, true);
	protected InputField userField = new InputField("user", new Validation("INITIALS", ""), -1, true);
	protected InputField startDate = new DateInput("startDate");
	protected InputField endDate = new DateInput("endDate");
	/**
	 * Status is limited to the values in the DataValidation list; the constructor starts it at
	 * ALL.
	 */
	protected InputField statusField = new InputField("status", new DataValidation(",ALL,Review,Updated,No Match"), -1, false);
	/**
	 * Created in the constructor with only a name and no validator argument.
	 */
	protected InputField contractNumberField;
	
	/**
	 * Labels are held as protected fields and passed to InputPanel.add as JLabel objects rather
	 * than as plain strings.
	 */
	protected JLabel branchFieldLabel;
	protected JLabel vendorFieldLabel;
	protected JLabel userFieldLabel;
	protected JLabel startDateLabel;
	protected JLabel endDateLabel;
	protected JLabel statusFieldLabel;
	protected JLabel contractNumberFieldLabel;
	
	public EDI845Review(){
		
		// Default shown until loadData runs, which overwrites it with the saved status.
		statusField.setValue("ALL");
		contractNumberField = new InputField("contractNumber");
		branchField.setPreferredWidth(15);
		vendorField.setPreferredWidth(40);
		userField.setPreferredWidth(25);
		startDate.setPreferredWidth(25);
		endDate.setPreferredWidth(25);
		statusField.setPreferredWidth(25);
		contractNumberField.setPreferredWidth(25);
		
		
		
		branchFieldLabel = new JLabel("Br/Terr/All");
		vendorFieldLabel = new JLabel("Vendor");
		userFieldLabel = new JLabel("User");
		startDateLabel = new JLabel("Start Date");
		endDateLabel = new JLabel("End Date");
		statusFieldLabel = new JLabel("Status");
		contractNumberFieldLabel = new JLabel("Contract");
		
	
		InputPanel ip = new InputPanel();
		ip.add(branchFieldLabel,branchField);
		ip.add(vendorFieldLabel,vendorField);
		ip.add(userFieldLabel,userField);
		ip.add(startDateLabel,startDate);
		ip.add(endDateLabel,endDate);
		ip.add(statusFieldLabel,statusField);
		ip.add(contractNumberFieldLabel,contractNumberField);
		

		ip.setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new BorderLayout());
		// Added without a constraint, which BorderLayout treats as the center region, so the panel
		// fills the widget.
		add(ip);
	}
	
	public WidgetParameters getParameters() 
	{
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch", branchField.getID().replace('\u00fd', ','));
		param.addParameter("branch display", branchField.getDisplayString());
		param.addParameter("vendor", vendorField.getID());
		param.addParameter("user", userField.getID());
		param.addParameter("startDate", startDate.getID());
		param.addParameter("endDate", endDate.getID());
		param.addParameter("status", statusField.getID());
		param.addParameter("contract",contractNumberField.getID());
		
		return param;
	}

	
	public boolean windowCloseAllowed(ContentPane contentPane)
	{
		return true;
	}
	
	public void loadData(WidgetParameters param)
	{
		branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
		vendorField.setValue(param.getNonNullParamValue("vendor"));
		userField.setValue(param.getNonNullParamValue("user"));
		// Dates are restored through setID rather than setValue, matching getParameters, which
		// saved their IDs.
		startDate.setID(param.getNonNullParamValue("startDate"));
		endDate.setID(param.getNonNullParamValue("endDate"));
		statusField.setValue(param.getNonNullParamValue("status"));
		contractNumberField.setValue(param.getNonNullParamValue("contract"));
	}
}
