/*
 * Screen that launches the AR.PH.CREDIT.STATS routine to calculate customer high credit and
 * average weighted days to pay for a branch selection as of a date. buildComponents lays out the
 * description and the two inputs, runReportAllowed requires a date, and getParameterList passes
 * the branch and then the date.
 */
package com.obnedor.reports.AR;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CreditStats extends AbstractReportPane
{

    private DateInput date;
    private BranchInputField branch;

    public CreditStats()
    {
        super(NO_SELECTION_TYPE);
    }

    @Override
    protected void buildComponents()
    {
        setTitle("Credit Statistics Calculation");
        setLayout(new GridLayout(2,2));
        build();
    }

    @Override
    protected String getPhantomRoutine()
    {
        return "AR.PH.CREDIT.STATS";
    }

    @Override
    protected String getReportTitle()
    {
        return "Credit Statistics Calculation";
    }

    @Override
    protected boolean runReportAllowed()
    {
        // An empty date ID blocks the run with a message and returns focus to the date field.
        if (date.getID().equals(""))
        {
            showErrorMsg("As Of Date Field");
            date.requestFocus();
            return false;
        }
        else
        {
            return true;
        }
    }

    private void showErrorMsg(String msg)
    {
        EclipseOptionPane.showErrorMessage("showErrorMsg", this, msg + " Must Be Entered", getTitle());
    }

    @Override
    protected EDynArray getParameterList() 
    {
		EDynArray parameter = new EDynArray();
		// Position 1 carries the branch field's value and position 2 the date field's value.
		parameter.set(1, branch.getValue());
		parameter.set(2, date.getValue());
		return parameter;
	}
    
    /**
     * Fills the 2 by 2 grid set up in buildComponents: a centered two-line description, then a
     * labeled panel with the branch field, starting at ALL, and the date field, starting at
     * MO/DA/YR.
     */
    private void build()
    {
        JLabel label;
        
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(2,1));
        label = new JLabel("Calculate and update customer high credit ", null, JLabel.CENTER);
        p.add(label, "");
        label = new JLabel("and average weighted days to pay statistics", null, JLabel.CENTER);
        p.add(label, "");
        add(p);
        
        InputPanel input_panel = new InputPanel();
        
        label = new JLabel("Br/Terr/All");
        branch = new BranchInputField("branch", 10, true, false, false);
        branch.setValue("ALL");
        input_panel.add(label, branch);
        
        label = new JLabel("As of Date");
        date = new DateInput("Date", true);
        date.setValue("MO/DA/YR");
        input_panel.add(label, date);
        
        add(input_panel);
    }

    @Override
    public boolean hasPrintAbility()
    {
    	return false;
    }

}
