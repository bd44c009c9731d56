/*
 * Offers three mutually exclusive purge choices for the price tag print queue and runs the
 * PRICE.PH.TAG.QUEUE.PURGE phantom routine with the chosen one. Each radio button carries the
 * action command "1", "2" or "3". Begin sends the selected command as field 1 of the parameters
 * through PhantomExecute, while Schedule hands the request to the ReportOptions built at the end
 * of initContent. initContent must run before any button event, since it creates the buttons, the
 * group and the options those handlers use.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class PriceTagQueuePurge extends ContentPane implements ActionListener, InputChangeListener {

	private static EclipseRadioButton	entireFileOpt;
	private static EclipseRadioButton	entireFileReprintOpt;
	private static EclipseRadioButton	displayOpt;
	private ButtonGroup bPurgeOptions;
    private EButton		run, schedule;
    private EButton		cancel;
    private ReportOptions options;

	public void initContent() {
        entireFileOpt = new EclipseRadioButton("PurgeOpt1", "Remove all items from queue.");
        entireFileOpt.setActionCommand("1");
        entireFileOpt.setEnterToTabMap(true);
        entireFileReprintOpt = new EclipseRadioButton("PurgeOpt2", "Keep all items, but flag them to display as printed.");
        entireFileReprintOpt.setActionCommand("2");
        entireFileReprintOpt.setEnterToTabMap(true);
        // displayOpt starts selected, and clicking cannot clear a selected radio button in a
        // ButtonGroup, so getSelection in actionPerformed has a button to return.
        displayOpt = new EclipseRadioButton("PurgeOpt3", "Clear items that no longer have display locations or promotional codes.", true);
        displayOpt.setActionCommand("3");
        displayOpt.setEnterToTabMap(true);
        
        bPurgeOptions = new ButtonGroup();
        bPurgeOptions.add(entireFileOpt);
        bPurgeOptions.add(entireFileReprintOpt);
        bPurgeOptions.add(displayOpt);

        JPanel top = new JPanel(new BorderLayout());
        top.add(createTitledBox("Purge Options", entireFileOpt, entireFileReprintOpt, displayOpt), BorderLayout.NORTH);
        
        run = new EButton("Begin", "Begin", 'B', this);
		schedule = new EButton("Schedule", "Schedule", 'S', this);
		cancel = new EButton("Cancel", "Cancel", 'C', this);

        JPanel bot = new JPanel();
        bot.add(run);
        bot.add(schedule);
        bot.add(cancel);

        setLayout(new BorderLayout());

        add(top, BorderLayout.NORTH);
        add(bot, BorderLayout.SOUTH);

        pack();

        setTitle(getReportTitle());

        options = new ReportOptions(this, getReportTitle(), getPhantomRoutine());
	}

	/**
	 * Null components are skipped, so callers can fill fewer than three of the north, center and
	 * south slots.
	 */
	private JPanel createTitledBox(String title, Component com1, Component com2, Component com3) {
        JPanel p = new JPanel(new BorderLayout());

        if (com1 != null)
            p.add(com1, BorderLayout.NORTH);
        if (com2 != null)
            p.add(com2, BorderLayout.CENTER);
        if (com3 != null)
            p.add(com3, BorderLayout.SOUTH);

        p.setBorder( BorderFactory.createTitledBorder(title) );

        return p;
    }

	protected String getReportTitle() {
		return "Price Tag Print Queue Purge";
	}

	protected String getPhantomRoutine() {
		return "PRICE.PH.TAG.QUEUE.PURGE";
	}

	public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src.equals(run)) {
			EDynArray params = new EDynArray();

			//pack up the options
            params.set(1, this.bPurgeOptions.getSelection().getActionCommand());

            PhantomExecute.startReport(this, 3, getReportTitle(), getPhantomRoutine(), params, options, "", null, true);
        }
        else if (src.equals(schedule)) {
            // The button is disabled while ReportOptions handles the Schedule command and is
            // enabled again afterwards.
            schedule.setEnabled(false);
            options.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Schedule"));
            schedule.setEnabled(true);
        }
        else if (src.equals(cancel)) {
            closeWindow();
        }
    }


}
