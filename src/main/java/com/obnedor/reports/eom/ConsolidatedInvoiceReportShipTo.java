/*
 * Builds a report pane that takes a date range plus an optional Bill-To Customer, checked by
 * CustomerValidation, and sends all three with the selection criteria to its routine.
 * getParameterList reads the inputs created in buildComponents, so it depends on that method
 * having run. runReportAllowed combines two confirmations: one when the bill-to is blank, and one
 * when the REMIT.TO.CN control record reads back empty.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class ConsolidatedInvoiceReportShipTo extends AbstractReportPane
{	
	private DateInput startDate;
	private DateInput endDate;
	/**
	 * Left blank to mean every Bill-To Customer; runReportAllowed asks the user to confirm that
	 * case.
	 */
	private InputField billTo;
	
	/**
	 * Constructor
	 */
	public ConsolidatedInvoiceReportShipTo()
	{
		super ("S");
	}
	
	@Override
	protected void buildComponents()
	{
		InputPanel myInputPanel = new InputPanel();
		
		this.setLayout (new BorderLayout (5,5));
		this.setBorder (BorderFactory.createEmptyBorder (6,5,5,5));
		
		startDate = new DateInput ("Start Date",true);
		endDate = new DateInput ("End Date",true);
		billTo = new InputField ("Bill To Customer", new CustomerValidation(), -1, true);

		new StartEndDateVerifier (startDate, endDate, this);

		myInputPanel.add (new JLabel("Start Date"), startDate);
		myInputPanel.add (new JLabel("End Date"), endDate);
		myInputPanel.add (new JLabel("Bill-To Customer"), billTo);
		
		this.add (myInputPanel);
	}

	@Override
	protected String getPhantomRoutine ()
	{
		return "SLS.PHR.INVC";
	}

	@Override
	protected String getReportTitle ()
	{
		return "Consolidated Invoice Rpt (by Ship-To)";
	}

	@Override
	protected boolean runReportAllowed ()
	{
		// Starts false, and only the branches below set it true, so any path that sets nothing
		// refuses the run.
		boolean runAllowed = false;
		
		// A blank bill-to asks for confirmation: Yes sets true, while No or Cancel keeps false.
		if ("".equals(billTo.getID()))
		{
			int ans = EclipseOptionPane.showYesNoCancelDialog("", this, "Are you sure you want to run the report for all Bill-To Customers?");
			if(ans == EclipseOptionPane.CANCEL_OPTION || ans == EclipseOptionPane.NO_OPTION)
			{
				runAllowed = false;;
			}
			else
			{
				runAllowed = true;
			}
		}
		
		// The control record is read on every run attempt, whether or not a bill-to was entered.
		EDynArray ctrlArray = Tools.readControlRecord ("REMIT.TO.CN");
		// Emptiness is judged on the whole record's string form, so a record with any content
		// counts as defined.
		if (ctrlArray.toString().isEmpty())
		{
			int ans = EclipseOptionPane.showYesNoCancelDialog("", this, "No Remit To Defined in Control Maintenance. Continue? ");
			// Only Yes changes the result here; No or Cancel keeps the value from the bill-to
			// check, which is false when a bill-to was entered.
			if(ans == EclipseOptionPane.CANCEL_OPTION || ans == EclipseOptionPane.NO_OPTION)
			{
			
			}
			else
			{
				runAllowed = true;
			}
		}
		else if (!"".equals(billTo.getID()))
		runAllowed = true;
		return runAllowed;
	}

	@Override
	public EDynArray getParameterList()
	{
		EDynArray retVal = new EDynArray ();
		
		// The bill-to goes in slot 3, which puts the selection criteria in slot 4.
		retVal.set (1, startDate.getID());
		retVal.set (2, endDate.getID());
		retVal.set (3, billTo.getID());
		retVal.set (4, this.getSelectionCriteria());
		
		return retVal;
	}
}
