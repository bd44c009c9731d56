/*
 * Declares an overdue-invoice report pane that supplies only its title, the phantom routine
 * AR.PH.OVERDUE.INVOICES, a run check that always allows the run, and no print ability;
 * buildComponents adds no input components.
 */
package com.obnedor.reports.AR;

import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.ReportOptions;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public class OverdueInvoiceNotification extends AbstractReportPane implements ActionListener
{
	protected JButton beginButton;
	protected JButton scheduleButton;
	protected JButton cancelButton;
	
	protected ReportOptions report_options; 

	@Override
	public void buildComponents()
	{
	}

	@Override
	public String getReportTitle() {
		return "Overdue Invoice Notification";
	}

	@Override
	public String getPhantomRoutine() {
		return "AR.PH.OVERDUE.INVOICES";
	}

	@Override
	public boolean runReportAllowed() {
		return true;
	}

	@Override
	public boolean hasPrintAbility() {
		return false;
	}
}
