package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.JPanel;

/**
 * Sends unapproved invoices to the Payable Variance Resolution Queue
 */

public class APPayableToPVRQ extends AbstractReportPane
{
    protected BranchInputField branch;
    protected DateInput excl_inv_date;
    protected DateInput excl_payon_date;
    protected InputField vendor;
    
    /**
     * Return title of report.
     */
    protected String getReportTitle()
    {
        return "Payable Variance Resolution Queue - Unapproved Payables Utility";
    }
    
    /**
     * Build the components.
     */
    protected void buildComponents()
    {
        this.setLayout(new BorderLayout());
        JPanel field_pane = createFieldPanel();
        this.add(field_pane, BorderLayout.CENTER);
    }
    
    /**
     * Add the fields to the panel.
     * @return <CODE>JPanel<CODE> populated with all of the fields.
     */
    protected JPanel createFieldPanel()
    {	
		branch = new BranchInputField("Branch", 10, true, false, true);
        
		// Both cutoff dates start at today. Unlike APPayDateRecalculation, nulls are not
		// disallowed here, and runReportAllowed checks only the branch.
		excl_inv_date = new DateInput("Date", true);
		excl_inv_date.setDate(Calendar.getInstance().getTime());
		excl_payon_date = new DateInput("Date", true);
		excl_payon_date.setDate(Calendar.getInstance().getTime());
		        
		vendor = new InputField("Vendor", new Validation("S:VERF.VEN.PT", ""), 20, true);
        
		
		InputPanel field_pane = new InputPanel();
		field_pane.add("Branch/Territory", branch);
		field_pane.add("Vendor", vendor);
		field_pane.add("Exclude Invoices with Invoice Date Before ", excl_inv_date);
		field_pane.add("Exclude Invoices with Pay On Date After ", excl_payon_date);
       
		return field_pane;
    }
    
    public boolean hasHoldAbility()
    {
        return false;
    }
    
    public boolean hasPrintAbility()
    {
        return false;
    }
    
    /**
     * @return The phantom routine used to run the phantom program
     */
    protected String getPhantomRoutine()
    {
        return "AP.PHR.UNAP.PVRQ";
    }
    
    /**
     * Builds the paramter list to be passed into the report.
     * @return Parameter list.
     */
    protected EDynArray getParameterList()
    {
        EDynArray param_list = new EDynArray();
        // This uses the four-argument form of getBranchDisplayParameter, not the two-argument form
        // that APPayDateRecalculation uses.
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "", "1", "");
        String br_list = Tools.getBranchListParameter();
        param_list.set(1, br_list);
        param_list.set(2, br_disp);
        param_list.set(3, vendor.getID());
        // Parameter 4 is the invoice-date cutoff; invoices dated before it are excluded. Parameter
        // 5 is the pay-on cutoff; invoices with a pay-on date after it are excluded.
        param_list.set(4, excl_inv_date.getID());
        param_list.set(5, excl_payon_date.getID());
        
        return param_list;
    }
    
    /**
     * Checks to see if a branch is selected before running.
     */
    protected boolean runReportAllowed()
    {
        // Branch is the only required input. Vendor and the two dates can be empty.
        if (branch.getID().equals(""))
        {
           EclipseOptionPane.showErrorMessage("BR_REQ", this,
                  "Branch is required and must be filled in." ,getTitle());
           branch.requestFocus();
           return false;
        }
    return true;
    }
}
