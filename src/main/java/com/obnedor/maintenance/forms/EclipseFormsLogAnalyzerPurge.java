/*
 * Collects a date range, with both ends defaulting to today, and supplies it through the
 * overridden report-pane hooks together with the EFORMS.PH.LOG.PURGE routine name; printing is
 * turned off.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.EDynArray;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Date;

public class EclipseFormsLogAnalyzerPurge extends AbstractReportPane
{
	private DateInput startDate;
	private DateInput endDate;
	
	/**
	 * Places input fields on the EclipseForms Log Purge window.
	 */
	protected void buildComponents()
	{
		setTitle("Eclipse Forms Log Purge");
		setLayout(new BorderLayout());

		startDate = new DateInput("Start Date", true);
		startDate.setDate(new Date());

		endDate = new DateInput("End Date", true);
		endDate.setDate(new Date());

		InputPanel p = new InputPanel();
		p.add("Start Date", startDate);
		p.add("End Date", endDate);
		add(p);
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getPhantomRoutine()
	{
		return "EFORMS.PH.LOG.PURGE";
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getReportTitle()
	{
		return "Eclipse Forms Log Purge";
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean runReportAllowed()
	{
		// Always returning true lets the run go ahead for any date range.
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected EDynArray getParameterList()
	{
		// Position 1 holds the start date and 2 the end date, both in the form getEclipseDate
		// returns; an untouched form therefore covers a single day.
		EDynArray parameter = new EDynArray();
		parameter.set(1, startDate.getEclipseDate());
		parameter.set(2, endDate.getEclipseDate());
		return parameter;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean hasPrintAbility()
	{
		return false;
	}
}
