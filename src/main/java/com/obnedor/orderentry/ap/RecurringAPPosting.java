/*
 * Provides a window titled Recurring A/P Posting that starts or schedules the RECURRING.PHR.POST
 * phantom routine. The user picks Include or Exclude for recurring journal entries. Begin turns
 * that choice into a one-attribute parameter and hands it to PhantomExecute. Schedule delegates to
 * the ReportOptions built in initContent, and Cancel closes the window.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class RecurringAPPosting
    extends ContentPane
    implements ActionListener
{
    private InputField method_input;
    private EButton run;
    private EButton schedule;
    private EButton cancel;    
    private ReportOptions options;
 
    @Override
    public void initContent()
    {    
        Validation methods = new Validation("D:,Include,Exclude", "");
        
        // create the main panel for this window
        InputPanel ip = new InputPanel();
        // Defaults to Include, so Begin works without the user making a choice.
        method_input = new InputField("method", methods, 15, false );
        method_input.setValue("Include");
        method_input.setPreferredWidth( 15 );

        ip.add( "Journal Entry Recurring", method_input );         
 
        run = new EButton("Begin", "Begin", 'B', this);
        schedule = new EButton("Schedule", "Schedule", 'S', this); 
        cancel = new EButton("Cancel", "Cancel", 'C', this); 
        
        // Create a top panel to be added into the class content pane
        JPanel top = new JPanel();
        top.add(ip);
      
        // Create a bottom panel  to be added into the class content pane
        JPanel bot = new JPanel();
        bot.add(run);
        bot.add(schedule);
        bot.add(cancel);
        
        //Add the main panel (ip) top and bottom panel to the window
        setLayout(new BorderLayout());
        add(top, BorderLayout.WEST);
        add(bot, BorderLayout.SOUTH);
        
        pack();

        setTitle(getReportTitle());
        // options is created only here, so the Schedule branch of actionPerformed relies on
        // initContent having run first.
        options = new ReportOptions(this, getReportTitle(), getPhantomRoutine());
    }
        
    /**
     * Title and routine name come from protected methods; overriding them changes the window
     * title, the ReportOptions and the startReport call together.
     */
    protected String getReportTitle()
    {
    	return "Recurring A/P Posting";
    }

    protected String getPhantomRoutine()
    {
    	return "RECURRING.PHR.POST";
    }
    

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if (src.equals(run))
        {  
            EDynArray params = new EDynArray();
            // Matched by prefix: Include sends "1" in attribute 1, Exclude sends an empty
            // attribute 1, and any other display text shows an error and starts nothing.
            if (method_input.getDisplayString().startsWith("Include"))
                params.set(1, "1");
            else if (method_input.getDisplayString().startsWith("Exclude"))
                params.set(1, "");
            else
            {
                EclipseOptionPane.showErrorMessage("missing_data", this, "Run method is required!");
                return;
            }
            PhantomExecute.startReport(this, 3, getReportTitle(), getPhantomRoutine(), params, options, "", null, true);
        }      
        else if(src.equals(schedule))
        {
            // The button is disabled while ReportOptions handles a synthetic event with id 1001
            // (ActionEvent.ACTION_PERFORMED) and command Schedule, and it is re-enabled once that
            // call returns.
            schedule.setEnabled(false);
            options.actionPerformed( new ActionEvent(this, 1001, "Schedule")); 
            schedule.setEnabled(true);
        }
        else if (src.equals(cancel))  //exit the window when user clicks cancel
        {
            closeWindow();
        }      
    }                
}
