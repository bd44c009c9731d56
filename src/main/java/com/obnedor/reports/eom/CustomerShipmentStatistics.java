/*
 * Collects branch, date range, detail level, customer, price line and a three-way Directs choice,
 * then turns them into eight parameter slots for the shipment statistics routine. buildComponents
 * sets the title and layout, then runs buildTop and buildBottom, which create every field the
 * other methods read. runReportAllowed gates the run: it confirms an unfiltered run when both
 * customer and price line are blank, then requires four fields in a fixed order. getParameterList
 * reads field values and radio state only after those checks.
 */
package com.obnedor.reports.eom;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomerShipmentStatistics extends AbstractReportPane
{
	private BranchInputField branch;
	private DateInput start_date;
	private DateInput end_date;
	private InputField detail_level;
	private InputField customer;
	private InputField price_line;
	private EclipseRadioButton include;
	private EclipseRadioButton exclude;
	private EclipseRadioButton only;
	
	public CustomerShipmentStatistics()
	{
		super(NO_SELECTION_TYPE);
	}
	
	/**
	 * buildTop and buildBottom must both run here, because runReportAllowed and getParameterList
	 * dereference every field they create.
	 */
	protected void buildComponents()
	{
		setTitle("Customer Shipment Statistics Report");
		setLayout(new BorderLayout());
		buildTop();
		buildBottom();
	}
	
	protected String getPhantomRoutine()
	{
		return "CEE.PHR.SHIP.STAT";
	}
	
	protected String getReportTitle()
	{
		return "Customer Shipment Statistics Report";
	}
	
	/**
	 * The all-customers confirmation comes before the required-field checks. A user may therefore
	 * answer Yes and still be stopped by a blank branch or date.
	 */
	protected boolean runReportAllowed()
	{
		//Check customer and price line
		if (customer.getID().equals("") && price_line.getID().equals("")) {
			// Any answer other than Yes, including closing the dialog, cancels the run.
			int opt = EclipseOptionPane.showConfirmDialog("runReportAllowed",
     					 this, "Are you sure you want to run this report for all customers and all price lines?",
     					 "", EclipseOptionPane.YES_NO_OPTION,
     					 EclipseOptionPane.QUESTION_MESSAGE);
    		if (opt != EclipseOptionPane.YES_OPTION) {
    			return false;
    		}
		} 
		
		//Check Branch
		if (branch.getID().equals("")) {
			// The required checks run in the order branch, start date, end date, detail level. The
			// first blank one returns false, so only one error shows at a time.
			showErrorMsg("Branch Field", branch);
			return false;
		}
		//Start Date
		if (start_date.getID().equals("")) {
			showErrorMsg("Start Date Field", start_date);
			return false;
		}
		//End Date
		if (end_date.getID().equals("")) {
			showErrorMsg("End Date Field", end_date);
			return false;
		}
		//Detail Level
		if (detail_level.getID().equals("")) {
			showErrorMsg("Detail Level Field", detail_level);
			return false;
		}
		return true;
	}
	
	/**
	 * Appends " Must Be Entered" to the label, for example "Branch Field Must Be Entered". The
	 * dialog title comes from getTitle(), which buildComponents set, and focus then moves to the
	 * offending field.
	 */
	private void showErrorMsg(String msg, EComponent comp) {
		EclipseOptionPane.showErrorMessage("showErrorMsg",
     					this, msg + " Must Be Entered", getTitle());
    	comp.requestFocus();	
	}
	
    /**
     * Unlike runReportAllowed, which tests getID, the slots here take getValue from each field.
     * The branch list goes in slot 1 and the branch display string in slot 8.
     */
    protected EDynArray getParameterList()
    {
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        
        EDynArray parameter = new EDynArray();
        
        //branch list
        parameter.set(1,br_list);
        //Start Date
        parameter.set(2,start_date.getValue());
        //End Date
        parameter.set(3,end_date.getValue());
        //Detail Level
        parameter.set(4,detail_level.getValue());
        //Customer 
        parameter.set(5,customer.getValue());
        //Price Line
        parameter.set(6,price_line.getValue());
        //Directs
        if (include.isSelected()) { //Include         	
        	// Include is tested first, then Only. Any other state, including the preselected
        	// Exclude, sends "Exclude".
        	parameter.set(7,"Include");    
        } else {
        if (only.isSelected()) { //Only        	
        	parameter.set(7,"Only");    
        } else { //Exclude
        	parameter.set(7,"Exclude");    
        } 
      } 
        //br_disp
        parameter.set(8,br_disp);
        return parameter;
    }
		
	private void buildTop() {
		JPanel top_panel = new JPanel();
		top_panel.setLayout(new FlowLayout());
		InputPanel input_panel = new InputPanel();
		//Branch
		branch = new BranchInputField("Branch", 20, 1, false, false);
		branch.setAsInitialIDField(true);
		input_panel.add("Branch/Territory/All", branch);
		//Start Date
		start_date = new DateInput("Start Date", new Date(), true);
		input_panel.add("Start Date", start_date);
		//End Date
		end_date = new DateInput("End Date", true);
		input_panel.add("End Date", end_date);
		//Detail Level
		String valid_detail_level = getDetailLevelList();
		// DataValidation restricts the detail level to the comma-separated entries from
		// getDetailLevelList. The field then opens on "Customer".
		DataValidation dv = new DataValidation(valid_detail_level);
		detail_level = new InputField("Detail Level", dv, -1, false);
		detail_level.setValue("Customer");
		input_panel.add("Detail Level", detail_level);
		//Customer
		Validation v = new Validation("S:VERF.CUS.ID", "TENTITY;X;1;1");
		customer = new InputField("Customer", v, -1, true, "Customer", "");
		input_panel.add("Customer", customer);
		//Price Line
		price_line = new InputField("Price Line", new Validation("PRICE.LINE", "MCU"), 20, true);
		input_panel.add("Price Line", price_line);
		top_panel.add(input_panel);
		this.add(BorderLayout.NORTH, input_panel);
	}
	
	/**
	 * A label plus three radio buttons fill a one-row, four-column grid. The ButtonGroup keeps
	 * exactly one Directs choice selected.
	 */
	private void buildBottom() {
		JPanel bottom_panel = new JPanel();
		bottom_panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		InputPanel bottom = new InputPanel();
		bottom.setLayout(new GridLayout(1,4));
		//Directs
		JLabel label = new JLabel("Directs");
		bottom.add(label);		
		ButtonGroup button_group = new ButtonGroup();
		include = new EclipseRadioButton("Directs", "Include");
		bottom.add(include);
		button_group.add(include);
		exclude = new EclipseRadioButton("Directs", "Exclude");
		// Exclude is the starting choice, which matches the fallback branch in getParameterList.
		exclude.setSelected(true);
		button_group.add(exclude);
		bottom.add(exclude);
		only = new EclipseRadioButton("Directs", "Only");
		button_group.add(only);
		bottom.add(only);		
		bottom_panel.add(bottom);
		this.add(BorderLayout.SOUTH, bottom_panel);
	}
		
	//returns list of detail levels
	private String getDetailLevelList() {
		// Nine detail levels joined by commas, each starting with Customer. The result feeds the
		// DataValidation built in buildTop.
		return new String(",Customer,Customer/Price-Line,Customer/Price-Line/Part#," 
				                  + "Customer/Price-Line/Desc,Customer/PO#,"
				                  + "Customer/PO#/Desc,Customer/PO#/Part#,"
				                  + "Customer/Part#,Customer/Desc"); 
	}	

}
