package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;

/**
 * Report pane for reserved inventory. The inputs collected here are sent, in a fixed order, as the
 * parameter list for the phantom routine SOE.PHR.RESERVE.ORDERS.
 */
public class CustomerReserveInventory extends AbstractReportPane
{
	private BranchInputField branchInput;
	private InputField customerIn;
	private InputField sortByInput;
	private DateInput startDateInput;
	private DateInput endDateInput;
	private InputField showCostInput;

	/**
	 * Filled in by runReportAllowed and read by getParameterList, so a run check must happen
	 * before the parameters are built. It stays empty until that first check.
	 */
	private String costString = "";
	private String sortId;
	private String sortDisp;

//	---------------------------------------------------------------------------------------------
//	Method Name:	inputValueChanged
//	Method Args: 
//	Description:	This method is to update the dates when one of the 
//          		fields change.
//	---------------------------------------------------------------------------------------------
	@Override
	public void inputValueChanged(InputChangeEvent e)
	{
		// A date cleared by the user falls back to the host date, so neither date is left empty
		// after any input change.
		if (startDateInput.getID().equals("")) startDateInput.setDate(""+ Tools.uniInt(ToolsDateTime.getHostDate()));
		if (endDateInput.getID().equals("")) endDateInput.setDate(""+ Tools.uniInt(ToolsDateTime.getHostDate()));		
	}

    /**
	 * Build the user interface for this panel.
	 */
	@Override
	protected void buildComponents()
	{
		InputPanel panel = new InputPanel();

		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(7, 6, 6, 6));

		branchInput =  new BranchInputField("branches", 10, 1, false, false);
		addRequiredField(branchInput, "Branch(es) is required");
		panel.add("Branch/Territory/All", branchInput);
		
		customerIn = new InputField("customerIn", new CustomerValidation(2, "~CUSTOMER.MAINT"), 35, true, "Multiple Customers", "CUS");
		panel.add("Customer", customerIn);
		
		sortId   = "1\u00fd2\u00fd3";
		sortDisp = "Branch by Customer\u00fdSales Order by Branch\u00fdCustomer by Branch";
		
		sortByInput =  new InputField("sortByInput", new DataValidation(new EDynArray(sortId), new EDynArray(sortDisp)), -1, true);
		// The starting id and label must match the first entry of sortId and sortDisp.
		sortByInput.setValue("1", "Branch by Customer");
		panel.add("Sort By", sortByInput);
		
		startDateInput = new DateInput("startDate", true);
		startDateInput.setDate(""+ Tools.uniInt(ToolsDateTime.getHostDate()));
		panel.add("Start Date", startDateInput);

		endDateInput = new DateInput("endDate", true);
		endDateInput.setDate(""+ Tools.uniInt(ToolsDateTime.getHostDate()));
		panel.add("End Date", endDateInput);
		
		showCostInput = new InputField("showcost", new DataValidation(",Yes,No"), -1, true);
		showCostInput.setValue("Yes");
		panel.add("Show Cost", showCostInput);
		
		add(panel);
	}

	/**
	 * Returns the name of the report phantom routine.
	 * 
	 * @return the phantom routine used to run the report.
	 */
	@Override
	protected String getPhantomRoutine()
	{
		return "SOE.PHR.RESERVE.ORDERS";
	}

	/**
	 * Returns the title of report for display.
	 * 
	 * @return The title of the report.
	 */
	@Override
	protected String getReportTitle()
	{
		return "Reserve Inventory Report";
	}

	/**
	 * Determines if the selected inputs indicate that all is ready to run the report.
	 * 
	 * @return True if report run is allowed based on inputs, otherwise false. 
	 */
	@Override
	public boolean runReportAllowed()
	{
		// Only the branch and end date are checked here. Start date and customer are passed on as
		// entered.
		if (branchInput.getID().equals("")){
			branchInput.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}else if (endDateInput.getID().equals("")) {
			endDateInput.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}else if (!showCostInput.getID().equals("No")){
			costString = getCostOption();			
		}else{
			costString = "3";
		}

		// An empty or null cost option, for example one returned when no option was picked, blocks
		// the run.
		if (costString != null && !costString.equals("")){
			return true;
		}else {
			return false;
		}
	}
	
//	---------------------------------------------------------------------------------------------
//	Method Name:	getParameterList
//	Method Args: 
//	Description: This method populates the required parameters
//  			 to be sent to the Phantom Routine.	
//  Returns:  An EDynArray which contains the report's parameters.
//	---------------------------------------------------------------------------------------------
	@Override
	public EDynArray getParameterList()
	{
		String br_disp = Tools.getBranchDisplayParameter(branchInput.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		
		EDynArray parameters = new EDynArray();
		parameters.set(1, br_disp);
		parameters.set(2, br_list);
		parameters.set(3, customerIn.getID());
		parameters.set(4, sortByInput.getID());
		parameters.set(5, startDateInput.getID());
		parameters.set(6, endDateInput.getID());
		
		// Holds the cost option and the first letter of the Show Cost answer, joined by a value
		// mark, for example "3" + VM + "N". An empty Show Cost, which the DataValidation choices
		// allow, sends an empty letter.
		String costData = costString +'\u00FD'+ (showCostInput.getID().equals("") ? "" : showCostInput.getID().substring(0, 1));
		parameters.set(7, costData);
		
		return parameters;
	}	
}
