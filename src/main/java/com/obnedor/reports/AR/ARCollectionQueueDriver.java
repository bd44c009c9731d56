/*
 * Driver screen for the collection queue phantom agent, with a single Run For choice and Begin,
 * Schedule and Cancel buttons. initContent builds the form and the ReportOptions that Schedule
 * uses. Begin maps the choice to one code in parameter 1 and starts AR.PH.COLLECTION.QUEUE.TH
 * through PhantomExecute.
 */
package com.obnedor.reports.AR;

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

  /********************************************************************
   *  A/R Collection Queue Phantom Agent Driver screen
   ********************************************************************/

public class ARCollectionQueueDriver extends ContentPane implements ActionListener
{

   private InputField                    method_input;
   private EButton                       run, schedule, cancel;
   private ReportOptions                 options;


   @Override
   public void initContent()
   {
        // The run methods offered are A/R Collection, A/R Trend and Both. A/R Collection is
        // preselected below.
        Validation          methods = new Validation("D:,A/R Collection,A/R Trend,Both", "");

        InputPanel ip   = new InputPanel();

        method_input = new InputField("method", methods, 15, false);
        method_input.setValue("A/R Collection");
        method_input.setPreferredWidth(15);

        ip.add("Run For",               method_input);

        run      = new EButton("Begin",      "Begin",    'B', this);
        schedule = new EButton("Schedule",   "Schedule", 'S', this);
        cancel   = new EButton("Cancel",     "Cancel",   'C', this);


        JPanel top = new JPanel();
        top.add(ip);

        JPanel bot = new JPanel();
        bot.add(run);
        bot.add(schedule);
        bot.add(cancel);

        setLayout(new BorderLayout());
        add(top, BorderLayout.WEST);
        add(bot, BorderLayout.SOUTH);
        pack();


        setTitle(getReportTitle());
        // Created last, after the title is set. Schedule relies on it, so actionPerformed requires
        // initContent to have run.
        options  = new ReportOptions(this, getReportTitle(), getPhantomRoutine());
   }


   protected String getReportTitle()
   {
        return "A/R Collection Queue Driver";
   }


   protected String getPhantomRoutine()
   {
        return("AR.PH.COLLECTION.QUEUE.TH");
   }


   @Override
   public void actionPerformed(ActionEvent e)
   {
        Object        src = e.getSource();
        EDynArray  params;


        if (src.equals(run))
        {

            params = new EDynArray();

            // Matching is by prefix, so A/R Collection maps to C and A/R Trend to T, while Both
            // must match exactly and maps to B.
            if (method_input.getDisplayString().startsWith("A/R Coll"))
            {
                 params.set(1, "C");
            }
            else if (method_input.getDisplayString().startsWith("A/R Tren"))
            {
                 params.set(1, "T");
            }
            else if (method_input.getDisplayString().equals("Both"))
            {
                 params.set(1, "B");
            }
            else
            {
                 // Anything else stops the run with an error and starts nothing.
                 EclipseOptionPane.showErrorMessage("missing_data", this, "Run method is required!");
                 return;
            }


            PhantomExecute.startReport(this, 3, getReportTitle(), getPhantomRoutine(), params, options, "", null, true);
        }
        else if (src.equals(schedule))
        {
             // The button stays disabled while ReportOptions handles the schedule request, and is
             // enabled again afterwards.
             schedule.setEnabled(false);
             options.actionPerformed(new ActionEvent(this, 1001, "Schedule"));
             schedule.setEnabled(true);
        }
        else if (src.equals(cancel))
        {
             closeWindow();
        }
   }
}
