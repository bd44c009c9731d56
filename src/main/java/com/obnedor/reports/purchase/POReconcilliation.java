/*
 * Collects branch, date range, vendor, PO and an unapproved-only flag for the P/O reconciliation
 * report, and packs them into an eight-slot parameter array for AP.PHR.PO.RECONCILE.
 * buildComponents lays out the inputs and registers branch and both dates as required, so
 * runReportAllowed returns false until they are filled. The pane also listens to its own PO and
 * Unapproved Only inputs and re-checks the PO against the LEDGER file whenever either changes.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Date;

public class POReconcilliation extends AbstractReportPane
implements InputChangeListener
{
	private BranchInputField branch;
	private DateInput start_date;
	private DateInput as_of_date;
	private InputField vendor;
	private InputField po;
	private InputField unapproved;
	public POReconcilliation()
	{
		super( "P" );
	}

	protected void buildComponents()
	{
		// Set the title
		setTitle( "PO Reconcilliation Report" );
		// Do the North section
		setLayout( new BorderLayout() );
		buildNorth();
		// Build the South section
		buildSouth();
	}

	protected String getPhantomRoutine()
	{
		return "AP.PHR.PO.RECONCILE";
	}

	protected String getReportTitle()
	{
		return "P/O Reconciliation Report";
	}

	protected boolean runReportAllowed()
	{
		return checkRequiredFields();
	}
		
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	protected EDynArray getParameterList()
	{
		EDynArray parameter = new EDynArray();
		// Branch list and display
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		parameter.set(1, br_list);
		parameter.set(2, br_disp);
		parameter.set(3, start_date.getValue());
		parameter.set(4, as_of_date.getValue());
		// Only an ID of exactly "No" sends an empty slot 5; any other ID, including "Yes" or
		// blank, sends "1".
		if(unapproved.getID().equals("No"))
			parameter.set(5, "");
		else
			parameter.set(5, "1");
		parameter.set(6, vendor.getValue());
		// Only field 1 of the PO ID, split on '.', is sent; inputValueChanged looks up the same
		// value in LEDGER.
		parameter.set(7, Tools.field(po.getID(), ".", 1));
		parameter.set(8, getSelectionCriteria());
		return parameter;
	}
	
	private void buildNorth()
	{
		// Area for the branch, start date,date thru
		InputPanel input_panel = new InputPanel();
		branch = new BranchInputField("Branch", 20, 1, false, true);
		input_panel.add("Branch", branch);
		addRequiredField(branch, "Branch must be specified.");
		start_date = new DateInput("Start Date", new Date(), true);
		input_panel.add("Start Date", start_date);
		addRequiredField(start_date, "Start Date must be specified.");
		as_of_date = new DateInput("As of Date", new Date(), true);
		input_panel.add("As of Date", as_of_date);
		addRequiredField(as_of_date, "As of Date must be specified.");
		Validation v = new Validation("S:VERF.VEN.PT", "");
		vendor = new InputField("Vendor",v,-1,true,"","");
		input_panel.add("Vendor",vendor);
		Validation po_val = new Validation("","MCU");
		po = new InputField("PO",po_val,-1,true,"","");
		// The pane listens here and on unapproved below, and both fire the same inputValueChanged.
		po.addInputChangeListener(this);
		input_panel.add("P/O #",po);
		unapproved = new InputField("unapproved_inp", new YNValidation(), -1, false);
		unapproved.addInputChangeListener(this);
		// Starts as "No", so slot 5 stays empty unless the user changes it.
		unapproved.setValue("No");
		input_panel.add("Unapproved Only",unapproved);
		add(input_panel, BorderLayout.WEST);
		// No reference is kept, so any link to the two date inputs must be made by this
		// constructor call.
		new StartEndDateVerifier(start_date, as_of_date, this);
	}

	private void buildSouth()
	{
		InputPanel input_panel = new InputPanel();
		add(input_panel, BorderLayout.SOUTH);
	}
	
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Runs for changes to either PO or Unapproved Only, and in both cases validates the
		// current PO. A null LEDGER record shows the error and returns focus to the PO field, but
		// the entered value is left in place.
		String poID = Tools.field(po.getID(), ".", 1);
		EDynArray temp = Tools.readRecord("LEDGER", poID);
		if(temp == null)
		{
			EclipseOptionPane.showErrorMessage("Invalid PO", this, "You must enter a valid PO #", getTitle());
			po.requestFocus();
		}
	}
}
