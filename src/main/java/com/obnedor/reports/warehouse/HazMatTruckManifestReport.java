package com.obnedor.reports.warehouse;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class HazMatTruckManifestReport extends AbstractReportPane 
{
protected BranchInputField branch_input;
protected DateInput start_input; 
protected DateInput end_input;
protected InputField via_input;
protected InputField include_input;
	
    public String getReportTitle() 
	{
		return "Hazardous Material Truck Manifest Report";
	}
                       
	public String getPhantomRoutine()
	{
		return "SLS.PHR.HAZ.MAT";
	}
	
	public EDynArray getParameterList()
	{
		// The order is selected branches, start, end, ship via, transfers; every separator is
		// always added, so an empty value still holds its slot, with two separators side by side.
		String tmp=branch_input.getSelectedBranches()+"\u00fe"+start_input.getID()+"\u00fe"+end_input.getID()+
		"\u00fe"+via_input.getID()+"\u00fe"+include_input.getID();
		return new EDynArray(tmp);
	}
	
	public boolean runReportAllowed() 
	{
		// Stops at the first empty field and only moves focus there, with no message. The
		// transfers field is not checked; it starts as "Exclude".
		if (branch_input.getID().equals(""))
		{
			branch_input.requestFocus();
			return false;
		}
		if (start_input.getID().equals(""))
		{ 
			start_input.requestFocus();
			return false;
		}
		if (end_input.getID().equals(""))
		{ 
			end_input.requestFocus();
			return false;
		}
		if (via_input.getID().equals(""))
		{ 
			via_input.requestFocus();
			return false;
		}
		return true;
	}
	
	public void buildComponents()
	{
		branch_input = new BranchInputField("Branch", 15);
		branch_input.setAsInitialIDField(true);
		branch_input.setPreferredWidth(20);
		
		start_input = new DateInput("StartDate", true); 
		start_input.setNullsAllowed(false);
		
		end_input = new DateInput("EndDate", true);
		end_input.setNullsAllowed(false);
		
		// The verifier is not stored; it is only built with both date fields and this pane.
		new StartEndDateVerifier(start_input, end_input, this);
		
		via_input = new InputField("Ship Via",new Validation("SHIP.VIAS",""),15,false);
		include_input = new InputField("Transfers",new DataValidation(",Exclude,Include,Only"),10,false);
		include_input.setValue("Exclude");
		
		InputPanel ip = new InputPanel();
		ip.add("Branch",branch_input);
		ip.add("Start Date",start_input);
		ip.add("End Date",end_input);
		ip.add("Ship Via",via_input);
		ip.add("Include Transfers",include_input);
		
		setLayout(new BorderLayout());
		add(ip,BorderLayout.CENTER);
		pack();		
	}	 
	 
}
