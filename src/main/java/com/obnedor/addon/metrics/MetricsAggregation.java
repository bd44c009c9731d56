/*
 * Builds a small report pane with Begin, Schedule and Close buttons and routes their clicks
 * through actionPerformed by action command. Begin starts the phantom routine through
 * PhantomExecute, first asking for confirmation when no schedule is set. Schedule is handed to the
 * shared ReportOptions. buildComponents must run before any click, because it creates
 * report_options.
 */
package com.obnedor.addon.metrics;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MetricsAggregation extends AbstractReportPane implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private EButton begin;
	private EButton sched;
	private EButton close;
	protected ReportOptions report_options;

	@Override
	public String getReportTitle()
	{
		return "Metrics Data Aggregation";
	}

	@Override
	public String getPhantomRoutine()
	{
		return "METRICS.PH.AGGREGATION";
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Begin"))
		{
			// The run starts only if op equals YES_OPTION, and the dialog replaces op only when
			// the schedule check below fails.
			int op = 6;
			report_options.getSchedule();
			// A schedule whose dcount(1) is one or less counts as missing.
			if (report_options.getSchedule().dcount(1) <=1)
			{
				String msg = "Schedule information missing." +
						"This process can be intensive on the system." +
						"Are you sure you want to execute now?";
				op = EclipseOptionPane.showConfirmDialog("metricsRunNow", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION);
			}
			
			if (op == EclipseOptionPane.YES_OPTION)
			{
				PhantomExecute.startReport(MetricsAggregation.this, 3, 
						getReportTitle(), getPhantomRoutine(), getParameterList(), report_options, column_setup_type, null,true);		
			}
		}
		else if (cmd.equals("Schedule"))
		{
			// Forwards the same event so ReportOptions handles scheduling itself.
			report_options.actionPerformed(e);
		}
		else if (cmd.equals("Close"))
		{
			closeWindow();
		}
	}

	@Override
	public EButton[] getPredefinedToolbarButtons()
	{
		// Returns null, so no predefined toolbar buttons are offered.
		EButton[] buttons = null;
		return buttons;
	}

	@Override
	public EDynArray getParameterList()
	{
		// The routine gets an empty parameter list.
		return new EDynArray("");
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
		report_options = new ReportOptions(this,getReportTitle(),
				getPhantomRoutine());
		

		setLayout(new FlowLayout(FlowLayout.CENTER,10,5));

		setPreferredSize(new Dimension(300,80));
		// These action command strings must match the ones compared in actionPerformed.
		begin = new EButton("", "Begin", 'B', this);
		sched = new EButton("", "Schedule", 'S', this);
		close = new EButton("", "Close", 'C', this);
		add(begin);
		add(sched);
		add(close);

	}
}
