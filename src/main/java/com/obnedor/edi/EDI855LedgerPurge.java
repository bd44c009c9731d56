/*
 * Asks for one required purge date and passes it to the phantom routine PURGE.PH.EDI.855LED
 * through the report-pane framework. runReportAllowed stops a run while no date is entered.
 * getParameterList sends the date's ID as attribute 1. Printing is turned off for this pane.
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

public class EDI855LedgerPurge extends AbstractReportPane{

	private static final long serialVersionUID = 1L;
	protected DateInput purgeDate;
    
    protected void buildComponents(){
        setLayout(new BorderLayout(4, 2));
        InputPanel input_panel = new InputPanel();
        JLabel typelabel = new JLabel("Purge Date : ");
        // Starts with the current date, so the field is filled when the pane opens.
        purgeDate = new DateInput("start_end_date", new Date(), true);
        purgeDate.addInputChangeListener(this);
        purgeDate.setIsRequired(true);
        
        input_panel.add(typelabel, purgeDate);
        add(input_panel, BorderLayout.WEST);
    }
    public boolean runReportAllowed(){
        // An empty ID means the date was cleared. The run is refused with an error instead of
        // passing a blank date on.
        if(purgeDate.getID().equals("")){
            EclipseOptionPane.showErrorMessage("reportError", this, "You must enter a purge date.", "Error");
            return false;
        }
        return true;
    }
    
    public boolean hasPrintAbility(){
        return false;
    }
    protected String getPhantomRoutine(){
        return "PURGE.PH.EDI.855LED";
    }
    
    protected String getReportTitle(){
        return "EDI 855.LEDGER Purge";
    }
    
    protected EDynArray getParameterList(){
        EDynArray parameter = new EDynArray();
        parameter.set(1, purgeDate.getID());
        return parameter;
    }    
}
