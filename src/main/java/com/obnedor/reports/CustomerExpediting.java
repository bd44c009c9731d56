/*
 * Defines a report pane that asks for a customer and a sort order. It refuses to run while either
 * field is blank. It packs both values, plus the inherited selection criteria, into a
 * three-attribute parameter list for CUST.PHR.EXPEDITE. buildComponents creates the two fields
 * that runReportAllowed and getParameterList read, so those methods work only after it has run.
 */
package com.obnedor.reports;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;

public class CustomerExpediting extends AbstractReportPane
{
    protected InputField customer_input;
    protected InputField sort_by_input;

    public CustomerExpediting()
    {
    	 super("S");
    }
    
    @Override
    protected String getReportTitle()
    {
    	 return "Customer Expediting Report";
    }

    @Override
    public String getColumnSelectionPrefixCode()
    {
    	return "CUST.EXPEDITE";
    }

    @Override
    public String getPhantomRoutine()
    {
    	return "CUST.PHR.EXPEDITE";
    }
    
    @Override
	protected boolean runReportAllowed()
    {
		// The fields are checked in order, and the first blank one gets the message and the focus.
		// If both are blank, only the customer field is reported.
		if (this.customer_input.getID().equals(""))
		{
			showErrorMsg("Customer field");
			customer_input.requestFocus();
			return false;
		}
		if (this.sort_by_input.getID().equals(""))
		{
			showErrorMsg("Sort by field");
			sort_by_input.requestFocus();
			return false;
		}
		return true;
	}
    
    public void showErrorMsg(String what_error)
	{
		// For example, "Sort by field" yields "Sort by field must not be blank!", shown under the
		// pane's title.
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " must not be blank!", this.getTitle());
	}
    
    @Override
    public EDynArray getParameterList()
    {
		EDynArray param_list = new EDynArray();
		// Attributes 1 to 3 hold the customer, the sort choice and the selection criteria, in that
		// order.
		param_list.append(1,customer_input.getID());
		param_list.append(2,sort_by_input.getID());
		param_list.append(3, getSelectionCriteria());
		return param_list;
    }    

	@Override
	protected void buildComponents()
	{
		InputPanel startpanel = new InputPanel();
		customer_input = new InputField("customer_input", new CustomerValidation(), 35, true, "Multiple Customers", "CUS");
		customer_input.setIsRequired(true);
		// The leading comma puts an empty entry first among the sort choices.
		String sby = ",Required Date,Customer PO,Customer Part#";
		sort_by_input = new InputField("sort_by_input", new DataValidation(sby), 15, true);
		// Defaulting to Required Date lets the blank check pass without user input.
		sort_by_input.setValue("Required Date");
		sort_by_input.setIsRequired(true);
		startpanel.add("Customer   ",customer_input);
		startpanel.add("Sort By    ",sort_by_input);

		this.setLayout(new BorderLayout());
		this.add(startpanel);
	}
}
