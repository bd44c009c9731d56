/*
 * Collects a price as-of date and runs the PRICE.PH.ANALYZE.TAGS phantom routine with it, either
 * at once through PhantomExecute or through the scheduling path of ReportOptions. The date input
 * starts at the host date, and validateAsOfDate checks every change to it. A date earlier than the
 * host date is rejected and the previous value is restored. Begin refuses to start when the date
 * is empty and otherwise sends the date as field 1 of the parameters.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class PriceTagUpdate extends ContentPane implements ActionListener, InputChangeListener {
	private DateInput aodateInput;
	private String todaysDate;
	private EButton run;
	private EButton schedule;
	private EButton cancel;
	private ReportOptions options;
	
    public void initContent() {
        InputPanel ip = new InputPanel();
        
        // Kept as a field because validateAsOfDate compares every later entry against the date
        // captured when the pane was built.
        todaysDate = ToolsDateTime.getHostDate();
        aodateInput = new DateInput("aoddate", todaysDate, true);	
        aodateInput.setPreferredWidth(14);
        aodateInput.addInputChangeListener(this);
        ip.add("Price As Of Date", aodateInput);
        
        run = new EButton("Begin", "Begin", 'B', this);
		schedule = new EButton("Schedule", "Schedule", 'S', this);
		cancel = new EButton("Cancel", "Cancel", 'C', this);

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

        options = new ReportOptions(this, getReportTitle(), getPhantomRoutine());
	}
	
	protected String getReportTitle() {
		return "Price Tag Updates";
	}

	protected String getPhantomRoutine() {
		return "PRICE.PH.ANALYZE.TAGS";
	}
	
	public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src.equals(run)) {
			EDynArray params = new EDynArray();
			//pack up the options
			if (aodateInput.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("AsOfDateRequired", this, "As Of Date is required!");
				return;
			}
			params.set(1, aodateInput.getID());
			PhantomExecute.startReport(this, 3, getReportTitle(), getPhantomRoutine(), params, options, "", null, true);
        }
        else if (src.equals(schedule)) {
            schedule.setEnabled(false);
            options.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Schedule"));
            schedule.setEnabled(true);
        }
        else if (src.equals(cancel)) {
            closeWindow();
        }
    }

	/**
	 * On rejection, both the ID and the display string are restored from the event's old values,
	 * so the input does not keep the refused date.
	 */
	public void inputValueChanged(InputChangeEvent e) {	
		if (e.getSource().equals(aodateInput)) {
			if (!validateAsOfDate(aodateInput.getID())) {
				EclipseOptionPane.showErrorMessage("PastDateNotAllowed", this, "Past dates are not allowed!");
				aodateInput.setID(e.getOldID());
				aodateInput.setDisplayString(e.getOldDisplayString());
				return;
			}
		}
	}
	
	/**
	 * Converts the entered date with the REALDATE subroutine, which takes four arguments with the
	 * input in argument 1 and returns the result in argument 0. It then compares the result as an
	 * integer with todaysDate converted by Tools.uniInt, and equal values pass. For example, if
	 * today gives 100, an entry giving 100 is accepted and one giving 99 is rejected.
	 */
	private boolean validateAsOfDate(String aod) {
		int today = Tools.uniInt(todaysDate);
		
		try { 
			EclipseSubroutine subr = new EclipseSubroutine("REALDATE", 4);
			subr.setArg(1, aod);

			subr.call();
			int newDate = Tools.uniInt(subr.getArg(0));
			
			if (newDate >= today)
				return true;
			else
				return false;
		}catch(Exception evt) {
			EclipseOptionPane.showErrorMessage("Error", this, "Could not complete call to REALDATE");
			return true;
		}
	}
	
}
