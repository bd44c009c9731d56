/*
 * Builds a small pane with Begin, Schedule and Close buttons that starts the demand index routine
 * directly instead of gathering report inputs. actionPerformed dispatches on the action command.
 * Begin hands the title, routine, an empty parameter list and the ReportOptions built in
 * buildComponents to PhantomExecute.startReport. Schedule forwards the same event to that
 * ReportOptions, and Close closes the window, so buildComponents must run before any button is
 * pressed.
 */
package com.obnedor.reports.eom;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CustProdDemandIndexBuild extends AbstractReportPane implements ActionListener
{
	/**
	 * Each button is built with this pane and a label that matches a command string tested in
	 * actionPerformed.
	 */
	private EButton begin;
	private EButton sched;
	private EButton close;
	
	/**
	 * Created in buildComponents and used by both the Begin and Schedule branches, so a click
	 * before that would reach a null field.
	 */
	protected ReportOptions report_options;

	@Override
	public String getReportTitle ()
	{
		return "Customer Product by Demand Index Build";
	}

	@Override
	public String getPhantomRoutine ()
	{
		return "CUS.PH.DEMAND.INDEX";
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		// A command that matches none of the three strings is ignored.
		if (cmd.equals("Begin"))
		{
			// The title, routine and parameters come from this class's own overrides;
			// column_setup_type is inherited and passed through unchanged.
			PhantomExecute.startReport (this, 3, getReportTitle(), getPhantomRoutine(), getParameterList(), 
					report_options, column_setup_type, null, true);
		}

		else if (cmd.equals("Schedule"))
		{
			// Scheduling is left entirely to ReportOptions, which receives the original event.
			report_options.actionPerformed(e);
		}
		else if (cmd.equals("Close"))
		{
			closeWindow ();
		}
	}

	@Override
	public EButton[] getPredefinedToolbarButtons ()
	{
		return null;
	}

	@Override
	public EDynArray getParameterList ()
	{
		// No input is gathered on this pane, so the routine gets a list built from an empty
		// string.
		return new EDynArray ("");
	}
	
	@Override
	public boolean hasExternalMenus() 
	{
		return false;
	}

	@Override
	public boolean runReportAllowed()
	{
		return true;
	}
	
	@Override
	public void buildComponents()
	{
		report_options = new ReportOptions (this, getReportTitle(), getPhantomRoutine());

		this.setLayout (new FlowLayout (FlowLayout.CENTER, 10,5));
		this.setPreferredSize (new Dimension (300, 80));
		begin = new EButton ("", "Begin", 'B', this);
		sched = new EButton ("", "Schedule", 'S', this);
		close = new EButton ("", "Close", 'C', this);
		
		this.add (begin);
		this.add (sched);
		this.add (close);
	}
	
}
