/*
 * Collects branch, date range, customer and ship-via inputs for the bills of lading report and
 * passes them to SOE.PHR.BILL.LADING as one delimited string. buildComponents creates every field,
 * so it must run before runReportAllowed or getParameterList reads them. runReportAllowed checks
 * only the branch and both dates.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class BillsOfLading extends AbstractReportPane
{
  protected BranchInputField	branch_input;
  protected DateInput	start_date,end_date;
  protected InputField	customer_input,via_input;
  public BillsOfLading()
  {
    super("S");
  }
  public boolean runReportAllowed()
  {
    // All three values must be non-empty; if any one is blank, a single combined message is shown
    // and the run is blocked.
    if(!start_date.getID().equals("") && !end_date.getID().equals("") && 
      !branch_input.getID().equals(""))
      return true;
    else
    {
      EclipseOptionPane.showErrorMessage("runReportAllowed",this,"You must select a branch, a start date, and an end date.");
      return false;
    }
  }
  public String getReportTitle()
  {
    return "Bills of Lading";
  }
  public String getPhantomRoutine()
  {
    return "SOE.PHR.BILL.LADING";
  }
  public EDynArray getParameterList()
  {
    String		temp;

    // An empty customer or ship via still keeps its slot, so later positions stay fixed;
    // getSelectionCriteria is appended directly after the ship via ID.
    temp = branch_input.getID()+"\u00fe"+
	   start_date.getID()+"\u00fe"+
	   end_date.getID()+"\u00fe"+
	   customer_input.getID()+"\u00fe"+
	   via_input.getID()+
	   getSelectionCriteria();
    return new EDynArray(temp);
  }
  public void buildComponents()
  {
    InputPanel	ip = new InputPanel();

	branch_input = new BranchInputField("Branch",20,true,true);
        branch_input.setAsInitialIDField(true);
	start_date = new DateInput("Start Date",true);
	end_date   = new DateInput("End Date",  true);
	new StartEndDateVerifier(start_date,end_date,this);
	// The customer uses CustomerValidation and ship via uses the F:SHIP.VIAS lookup; neither is
	// required by runReportAllowed.
	customer_input = new InputField("Customer",new CustomerValidation(),35,true);
	via_input = new InputField("Ship Via",new Validation("F:SHIP.VIAS","MCU"),35,true);
    ip.add("Branch/Territory",branch_input);
    ip.add("Start Date",start_date);
    ip.add("End Date",end_date);
    ip.add("Customer",customer_input);
    ip.add("Ship Via",via_input);
    this.setLayout(new BorderLayout());
    this.add(ip,BorderLayout.CENTER);
    this.pack();
    this.setTitle(getReportTitle());
  }
}
