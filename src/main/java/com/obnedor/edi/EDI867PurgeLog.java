/*
 * Provides a report pane that takes a single purge cutoff date and runs the PURGE.PH.EDI.867F
 * routine with it, without print support. buildComponents must create the date input, which
 * defaults to today and is marked required, before the other methods read it. runReportAllowed
 * rejects an empty date, and getParameterList places the date's ID value in attribute 1 of the
 * parameter list.
 */
package com.obnedor.edi;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JLabel;

public class EDI867PurgeLog extends AbstractReportPane 
{
    protected DateInput purgeDate;
    
    protected void buildComponents()
    {
        setLayout(new BorderLayout(4,2));

        InputPanel input_panel = new InputPanel() ;
        JLabel typelabel = new JLabel("Purge As Of : ");
        purgeDate = new DateInput("start_end_date", new Date(), true); 
        purgeDate.addInputChangeListener(this);
        purgeDate.setIsRequired(true);
        
        input_panel.add(typelabel, purgeDate);
        
        add(input_panel,BorderLayout.WEST);
    }

    public boolean runReportAllowed()
    {
    	// The date's ID form is the value checked here and the same value that getParameterList
    	// sends.
    	if (purgeDate.getID().equals(""))
    	{
    		EclipseOptionPane.showErrorMessage("reportError", this, "You must enter a purge date.", "Error");
    		return false;
    	}
    	
    	return true;
    }
    
    public boolean hasPrintAbility()
    {
    	return false;
    }
    
    protected String getPhantomRoutine()
    {
        return "PURGE.PH.EDI.867F";
    }

    protected String getReportTitle()
    {
        return "EDI 867 Purge Log Process";
    }
    
    protected EDynArray getParameterList()
    {
        EDynArray parameter = new EDynArray();
        parameter.set(1, purgeDate.getID());
        return parameter;
    }
}
