/*
 * Collects the filter values for the VVR incentive tracking report and hands them to the base
 * report pane as a parameter array for the VVR.PHR.INCTV.TRACKING routine. buildComponents lays
 * out six inputs; inputValueChanged keeps them consistent as the user types, and getParameterList
 * packs them into one EDynArray.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class VVRIncentiveTrackingReport extends AbstractReportPane
{
	private InputField vendorField, includeApplied;
	private InputField includeComplete;
	private BranchInputField branchField;
	private DateInput startDateField;
	private DateInput endDateField;
	private String vendorID;

	public String getReportTitle()
	{
		return "VVR Incentive Tracking Report";
	}

	public String getPhantomRoutine()
	{
		return "VVR.PHR.INCTV.TRACKING";
	}

	public EDynArray getParameterList()
	{

		// A blank or null vendor is sent as "ALL".
		if (vendorField.getID() == null || vendorField.getID().isEmpty())
		{
			vendorID = "ALL";
		}
		else
		{
			vendorID = vendorField.getID();
		}

		// summaryOptions holds, in fields 1 to 4, start date, end date, selected branches and the
		// branch display text, and is rewritten on every call.
		summaryOptions.set(1, startDateField.getID());
		summaryOptions.set(2, endDateField.getID());
		summaryOptions.set(3, branchField.getSelectedBranches());
		summaryOptions.set(4, branchField.getDisplayString());

		// "Include" is the default; a field value is used instead only when Tools.uniBoolean
		// accepts it.
		reconcileOptions.set(1, "Include");
		if (Tools.uniBoolean(includeApplied.getID()))
		{
			reconcileOptions.set(1, includeApplied.getID());
		}

		reconcileOptions.set(2, "Include");
		if (Tools.uniBoolean(includeComplete.getID()))
		{
			reconcileOptions.set(2, includeComplete.getID());
		}

		// Vendor goes in field 1, the lowered summary options in field 2 and the lowered reconcile
		// options in field 4; field 3 is left unset.
		EDynArray e = new EDynArray();
		e.set(1, vendorID);
		e.set(2, summaryOptions.lower(1));
		e.set(4, reconcileOptions.lower(1));
		return e;
	}

	public VVRIncentiveTrackingReport()
	{
		super();
	}

	public void buildComponents()
	{
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.CENTER);
		pack();
	}

	private JPanel createInputPanel()
	{
		// Each field's help ID is HELP_ID plus a field name, e.g.
		// "VVRIncentiveTrackingReport~branch".
		branchField = new BranchInputField(HELP_ID+"branch", 10, 1, false, true);
		addIDOnlyComponent(branchField);
		addViewOnlyComponent(branchField);
		branchField.addInputChangeListener(this);

		startDateField = new DateInput(HELP_ID+"startDate", true);
		startDateField.setPreferredWidth(10);
		addIDOnlyComponent(startDateField);
		addViewOnlyComponent(startDateField);
		startDateField.addInputChangeListener(this);

		endDateField = new DateInput(HELP_ID+"endDate", true);
		endDateField.setPreferredWidth(10);
		addIDOnlyComponent(endDateField);  
		addViewOnlyComponent(endDateField);
		endDateField.addInputChangeListener(this);

		vendorField = new InputField(HELP_ID+"vendorName", new VendorValidation(), 25, true);
		addIDOnlyComponent(vendorField);
		addViewOnlyComponent(vendorField);
		vendorField.addInputChangeListener(this);

		includeApplied = new InputField(HELP_ID+"includeApplied", new DataValidation(",Include,Exclude,Only"), 7, true);
		includeApplied.setPreferredWidth(10);
		addIDOnlyComponent(includeApplied);
		addViewOnlyComponent(includeApplied);
		includeApplied.addInputChangeListener(this);

		includeComplete = new InputField(HELP_ID+"includeComplete", new DataValidation(",Include,Exclude,Only"), 7, true);
		includeComplete.setPreferredWidth(10);
		addIDOnlyComponent(includeComplete);
		addViewOnlyComponent(includeComplete);
		includeComplete.addInputChangeListener(this);

		//place all fields into panel
		InputPanel panel = new InputPanel();

		panel.add("Br/Tr/All", branchField);
		panel.add("Start Date", startDateField);
		panel.add("End Date",endDateField);
		panel.add("Vendor", vendorField);
		panel.add("Applied", includeApplied);
		panel.add("Complete", includeComplete);

		return panel;
	}

	public void inputValueChanged(InputChangeEvent ev)
	{
		Object src = ev.getSource();
		if(src.equals(startDateField))
		{
			// A start date fills the end date only while the end date is blank, so a chosen end
			// date is kept.
			if (endDateField.getID().equals(""))
				endDateField.setID(ev.getNewID());
		}
		else if (src.equals(includeApplied))
		{
			// Choosing Exclude for Applied clears and disables Complete; any other choice
			// re-enables it.
			if (includeApplied.getID().equals("Exclude"))
			{
				includeComplete.setValue("");
				includeComplete.setEnabled(false);
			}
			else
				includeComplete.setEnabled(true);
		}
		else if(src.equals(endDateField))
		{
			// A new verifier is created on each end date change, passing both date fields and this
			// pane.
			new StartEndDateVerifier(startDateField, endDateField, this);
		}
	}

	public boolean windowCloseAllowed()
	{
		return true;
	}

	/**
	 * Created once per pane and reused by each getParameterList call.
	 */
	private EDynArray summaryOptions = new EDynArray();
	private EDynArray reconcileOptions = new EDynArray();

	private static final String HELP_ID = "VVRIncentiveTrackingReport~";
}
