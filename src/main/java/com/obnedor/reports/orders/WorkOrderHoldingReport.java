/*
 * Collects a branch/territory selection and a date range for the WIP.PHR.HOLDING routine.
 * initComponents registers all three inputs as required. runReportAllowed defers entirely to the
 * base class check of those registrations.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class WorkOrderHoldingReport extends AbstractReportPane
    implements ActionListener
{
    /** Creates new form WorkOrderHoldingReport */
    public WorkOrderHoldingReport()
    {
        super();
    }

    protected void buildComponents()
    {
        initComponents();
    }

    protected String getReportTitle()
    {
        return "Work Order Holding Report";
    }

    protected void initComponents()
    {
        branch_field = new BranchInputField("Branch",10,1,false,false);
        branch_field.setAsInitialIDField(true);

        start_date_field = new DateInput("Start Date",true);
        end_date_field = new DateInput("End Date",true);

        // Kept in a field, so the verifier, tied to both date inputs and this pane, stays
        // referenced as long as the pane does.
        verifier = new StartEndDateVerifier(start_date_field,end_date_field,this);

        // runReportAllowed relies on these registrations through checkRequiredFields.
        addRequiredField(branch_field,"Branch(es) is required");
        addRequiredField(start_date_field,"Start Date is required");
        addRequiredField(end_date_field,"End Date is required");

        InputPanel lpane = new InputPanel();


        lpane.add(new JLabel("Branch/Territory/All"),branch_field);
        lpane.add(new JLabel("Start Date"),start_date_field);
        lpane.add(new JLabel("End Date"),end_date_field);

        this.setLayout(new BorderLayout());
        this.add(lpane,BorderLayout.NORTH);

        // The title comes from getReportTitle, so the pane title and the report title read the
        // same.
        this.setTitle(getReportTitle());
    }

    public boolean runReportAllowed()
    {
        return checkRequiredFields();
    }

    public void showErrorMsg(String what_error)
    {
        // Appends " must not be blank!" to the given name, so passing "Branch" shows "Branch must
        // not be blank!" under the pane's title.
        EclipseOptionPane.showErrorMessage("showErrorMsg",this,what_error + " must not be blank!",this.getTitle());
    }

    /**
    * get the phantom routine that runs for this report
    **/
    protected String getPhantomRoutine()
    {
        return "WIP.PHR.HOLDING";
    }

    /**
    * get the parameters to run the report with
    **/
    protected EDynArray getParameterList()
    {
        String temp = start_date_field.getID() + "\u00fe" + end_date_field.getID() + "\u00fe" +
            branch_field.getID() + "\u00fe" + branch_field.getDisplayString();
        return new EDynArray(temp);
    }

    protected BranchInputField branch_field;
    protected DateInput start_date_field,end_date_field;
    protected StartEndDateVerifier verifier;
}
