package com.obnedor.reports.AR;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class DetailCashApplication extends AbstractReportPane {
    private BranchInputField    branch;
    private DateInput           start_date;
    private DateInput           end_date;
    private InputField          customer;

    
    public DetailCashApplication () {
        super("S");
    }

    public void buildComponents () {
        branch      = new BranchInputField("Branch", 15, true);
        branch.setAsInitialIDField(true);
        start_date  = new DateInput("StartDate", true);
        end_date    = new DateInput("EndDate", true);

        new StartEndDateVerifier(start_date, end_date, this);

        customer    = new InputField("Customer", new CustomerValidation(0, "MCU"), 15, true);

        GridBagLayout       gb = new GridBagLayout();
        GridBagConstraints  gc = Tools.createConstraints();

        setLayout(gb);

        // The four labels and then the four fields are added in the same order, so they pair up by
        // position. Fields get gridx 1 and take the extra width.
        add(new JLabel("Branch/Territory/All"), gc);
        add(new JLabel("Start Date"), gc);
        add(new JLabel("End Date"), gc);
        add(new JLabel("Customer"), gc);

        gc.gridx     = 1;
        gc.weightx   = 1.0;

        add(branch, gc);
        add(start_date, gc);
        add(end_date, gc);
        add(customer, gc);

    }

    protected String getPhantomRoutine() {
        return "AR.PHR.CASHAPP.DET";
    }

    protected String getReportTitle() {
        return "Detail Cash Application";
    }

    protected EDynArray getParameterList() {
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        String temp = "";

        // The order is branch list, branch display, customer ID, start date, end date, selection
        // criteria. The customer may be empty because it is not checked.
        temp = br_list + "\u00fe" +br_disp                  + "\u00fe" +
               customer.getID()                             + "\u00fe" +
               start_date.getID()                           + "\u00fe" +
               end_date.getID()                             + "\u00fe" +
               getSelectionCriteria();

        return new EDynArray(temp);
    }

    public void showErrorMsg(String what_error) {
        EclipseOptionPane.showErrorMessage("showErrorMsg", this, ""+what_error+" must not be blank!", getTitle());
    }

    /**
     * Branch, start date and end date are checked in that order. The first blank one shows a
     * message, gets focus and stops the run.
     */
    protected boolean runReportAllowed() {
        if (branch.getID().equals("")) {
            showErrorMsg("Branch Field ");
            branch.requestFocus();
            return false;
        }
        if (start_date.getID().equals("")) {
            showErrorMsg("Start Date Field");
            start_date.requestFocus();
            return false;
        }
        if (end_date.getID().equals("")) {
            showErrorMsg("End Date Field");
            end_date.requestFocus();
            return false;
        }
        return true;
    }

}
