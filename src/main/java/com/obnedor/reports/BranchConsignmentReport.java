/*
 * Collects a branch and a date range, checks that all three are filled in, and supplies them as
 * the parameter list for the INV.PHR.CONSIGN.USAGE routine. Choosing a start date also fills an
 * empty end date with the same value.
 */
package com.obnedor.reports;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

/**
 * Listens to its own start-date input so it can keep the end date in step.
 */
public class BranchConsignmentReport extends AbstractReportPane implements ActionListener, InputChangeListener {
    private BranchInputField branch;
    private DateInput start_date, end_date;
    
    public BranchConsignmentReport() {
        super(NO_SELECTION_TYPE);
    }
    
    @Override
    public void buildComponents() {
        this.branch = new BranchInputField("Branch", 16, false);
        this.branch.setAsInitialIDField(true);
        this.start_date = new DateInput("Startdate", true);
        this.end_date = new DateInput("Enddate", true);
        this.start_date.addInputChangeListener(this);
        new StartEndDateVerifier(this.start_date, this.end_date, this);
        InputPanel p = new InputPanel();
        p.add("Branch", this.branch);
        p.add("Start Date", this.start_date);
        p.add("End Date", this.end_date);
        setLayout(new BorderLayout());
        add(p, "North");
    }
    
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // Only a start-date change made while the end date is still empty copies the value across;
        // an end date that is already set is never overwritten.
        if (evt.getSource().equals(this.start_date) && this.end_date.getID().equals(""))
            this.end_date.setValue(this.start_date.getValue());
    }
    
    @Override
    public String getPhantomRoutine() {
        return "INV.PHR.CONSIGN.USAGE";
    }
    
    @Override
    public String getReportTitle() {
        return "Branch Consignment Report";
    }
    
    @Override
    public EDynArray getParameterList() {
        EDynArray params = new EDynArray();
        params.set(1, this.branch.getID());
        params.set(2, this.start_date.getID());
        params.set(3, this.end_date.getID());
        return params;
    }
    
    @Override
    public boolean runReportAllowed() {
        if (this.branch.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "Please enter a branch.");
            this.branch.requestFocus();
            return false;
        } 
        if (this.start_date.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "Please enter a start date.");
            this.start_date.requestFocus();
            return false;
        } 
        if (this.end_date.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReportAllowed3", this, "Please enter an end date.");
            this.end_date.requestFocus();
            return false;
        } 
        return true;
    }
}
