/*
 * Builds a report pane that collects a start and end date and passes them, with the pane's
 * selection criteria, to the routine named by getPhantomRoutine as a numbered parameter list.
 * buildComponents creates the two date inputs that getParameterList later reads, so the list can
 * only be built after the components exist. A StartEndDateVerifier links the two dates to this
 * pane, and runReportAllowed never blocks a run.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class ConsolidatedInvoiceReportBillTo extends AbstractReportPane
{	
	/**
	 * Both date inputs are assigned only in buildComponents; until then they are null and
	 * getParameterList would fail.
	 */
	private DateInput startDate;
	private DateInput endDate;
	
	/**
	 * Constructor
	 */
	public ConsolidatedInvoiceReportBillTo()
	{
		super ("S");
	}
	
	@Override
	protected void buildComponents()
	{
		InputPanel  myInputPanel = new InputPanel();
		this.setLayout (new BorderLayout (5,5));
		this.setBorder (BorderFactory.createEmptyBorder (6,5,5,5));
		
		startDate = new DateInput ("Start Date",true);
		endDate = new DateInput ("End Date",true);
		
		// The verifier is not kept in a field; whatever link it makes between the two dates and
		// this pane is set up by its constructor alone.
		new StartEndDateVerifier(startDate, endDate, this);

		myInputPanel.add(new JLabel ("Start Date"), startDate);
		myInputPanel.add(new JLabel ("End Date"), endDate);

		this.add (myInputPanel);
	}

	@Override
	protected String getPhantomRoutine ()
	{
		return "SLS.PHR.INVC.BY.BILLTO";
	}

	@Override
	protected String getReportTitle ()
	{
		return "Consolidated Invoice Rpt (by Bill-To)";
	}

	@Override
	protected boolean runReportAllowed ()
	{
		return true;
	}

	@Override
	public EDynArray getParameterList()
	{
		// Slots are numbered from 1 in a fixed order (1 start date, 2 end date, 3 selection
		// criteria); keep this order matched to what the routine expects.
		EDynArray retVal = new EDynArray ();
		
		retVal.set (1, startDate.getID());
		retVal.set (2, endDate.getID());
		retVal.set (3, this.getSelectionCriteria());

		return retVal;
	}
}
