/*
 * Collects a date range, a branch/territory and a delimiter for the SPRC.PHR.EXTRACTS routine,
 * which produces the Strategic Pricing export. The dates and the branch are required, while the
 * delimiter is not. A StartEndDateVerifier is created with the two dates and this pane but is not
 * stored.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class SprcExport extends AbstractReportPane
{
    private DateInput startDate;
    private DateInput endDate;
    private BranchInputField brInput;
    private InputField rptDelimiter;
    
    protected void buildComponents()
    {
        setLayout(new BorderLayout());
        InputPanel ip;
        EDynArray rptDelimVal;
        ip = new InputPanel();
        startDate = new DateInput("startDate", true);
        addRequiredField(startDate, "Start Date is required.");
        ip.add("Start Date", startDate);
        endDate = new DateInput("endDate", true);
        addRequiredField(endDate, "End Date is required.");
        ip.add("End Date", endDate);
        //Check if start is before end date.
        new StartEndDateVerifier(startDate, endDate, this);
                
        brInput = new BranchInputField("Branch", 20, 1, false, false);
        addRequiredField(brInput, "Branch is required.");
        ip.add("Br/Terr/All", brInput);
        
         // The delimiter choices are Comma, Tab and Semicolon, and the field's ID is passed as
         // parameter 3.
         rptDelimVal = new EDynArray();
        rptDelimVal.set(1,1,"Comma");
        rptDelimVal.set(1,2,"Tab");
        rptDelimVal.set(1,3,"Semicolon");        
        rptDelimiter = new InputField("rptDelim",new DataValidation(rptDelimVal), 10, 
                true);
        ip.add("Report Delimiter", rptDelimiter);
        add(ip, BorderLayout.CENTER);
        
    }

    /**
     * Allows the run only when every required field is filled.
     */
    public boolean runReportAllowed()
    {
        boolean requiredFieldsOk = checkRequiredFields();
        
        if (!requiredFieldsOk)
        {
            return false;
        }
        return true;
    }

    /**
     * The routine receives, in order: start date, end date, delimiter, branch ID, and the
     * territory name taken from the second value of the branch input's value.
     */
    public EDynArray getParameterList()
    {
        String territoryName = brInput.getValue().get(2).toString();
        EDynArray paramList = new EDynArray();
        paramList.set(1, startDate.getID());
        paramList.set(2, endDate.getID());
        paramList.set(3,rptDelimiter.getID());
        paramList.set(4,brInput.getID());
        paramList.set(5,territoryName);
        
        
        return paramList;
    }

    @Override
    protected String getPhantomRoutine()
    {
        return "SPRC.PHR.EXTRACTS";
    }

    @Override
    protected String getReportTitle()
    {
        return "Strategic Pricing File Exports";
    }

}
