/*
 * Gathers a branch/territory selection, a date range and a master-job-bid mode, and passes them in
 * six numbered slots to SOE.PHR.UNCONVERTED.BIDS. runReportAllowed checks the inputs in a fixed
 * order. It moves focus to the first blank one, and shows a message only when the dates are out of
 * order.
 */
package com.obnedor.reports.orders;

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

import javax.swing.BorderFactory;

public class UnconvertedBids extends AbstractReportPane
{
    
    private DateInput startDateInput;
    private DateInput endDateInput;
    private BranchInputField brTrAll;
    
    private InputField masterJobBids;
    
    /** Creates a new instance of UnconvertedBids */
    public UnconvertedBids()
    {
        super("S");
    }
    
    protected void buildComponents()
    {
        InputPanel panel = new InputPanel();
        
        brTrAll = new BranchInputField("branches",10,1,false,false);
        brTrAll.setMaximumCharacters(10);
        brTrAll.setAsInitialIDField(true);
        panel.add("Branch/Territory/All",brTrAll);
        
        startDateInput = new DateInput("startDate",true);
        panel.add("Start Date",startDateInput);
        
        endDateInput = new DateInput("endDate",true);
        // The minimum is taken from the start date's value at build time, before the user has
        // edited it.
        endDateInput.setMinimumDateRequired(startDateInput.getDate());
        panel.add("End Date",endDateInput);
        
        // Defaults to Exclude, one of the three choices named in its validation string. The chosen
        // ID goes into parameter slot 5.
        masterJobBids = new InputField("masterJob",new Validation("D:Exclude\u00fdInclude\u00fdOnly",""),-1,true);
        masterJobBids.setValue("Exclude");
        
        panel.add("Master Job Bids",masterJobBids);
        
        // add the inputs to the pane
        this.setLayout(new BorderLayout(5,5));
        this.setBorder(BorderFactory.createEmptyBorder(7,6,6,6));
        
        this.add(panel);
    }
    
    
    protected String getPhantomRoutine()
    {
        return "SOE.PHR.UNCONVERTED.BIDS";
    }
    
    public EDynArray getParameterList()
    {
        
        // Only the display text comes from the field. The branch list comes from Tools without any
        // reference to brTrAll.
        String br_disp = Tools.getBranchDisplayParameter(brTrAll.getDisplayString(),"1");
        String br_list = Tools.getBranchListParameter();
        
        
        EDynArray parameters = new EDynArray();
        parameters.set(1,br_list);
        parameters.set(2,br_disp);
        parameters.set(3,startDateInput.getID());
        parameters.set(4,endDateInput.getID());
        parameters.set(5,masterJobBids.getID());
        
        // Retrieve any data entered in the custom selection criteria panel
        parameters.set(6,this.getSelectionCriteria());
        
        // Slot 6 carries the selection criteria, after the five input values.
        return parameters;
    }
    
    /**
     * Blank inputs are checked in the order branch, end date, start date. The first blank one
     * receives focus and the run stops with no message.
     */
    public boolean runReportAllowed()
    {
        // if branch blank, dont print
        if(brTrAll.getID().equals(""))
        {
            brTrAll.requestFocus();
            return false;
        }
        
        // if end date blank, request focus and return false
        if(endDateInput.getID().equals(""))
        {
            endDateInput.requestFocus();
            return false;
        }
        
        // if start date blank, request focus and return false
        if(startDateInput.getID().equals(""))
        {
            startDateInput.requestFocus();
            return false;
        }
        
        // if start date is after end date, show message
        if( Tools.uniInt(endDateInput.getID()) < Tools.uniInt(startDateInput.getID()) )
        {
            // Dates are compared as integers through Tools.uniInt with a strict less-than, so
            // equal start and end dates pass. For example, dates converting to 100 for the start
            // and 99 for the end land here.
            EclipseOptionPane.showErrorMessage("dateErrorMsg",this," Start Date Must be Before End Date");
            return false;
        }
        
        return true;
    }
    
    protected String getReportTitle()
    {
        return "SOE Unconverted Bids";
    }
}
