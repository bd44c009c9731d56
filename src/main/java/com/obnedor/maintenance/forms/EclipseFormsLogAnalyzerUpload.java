package com.obnedor.maintenance.forms;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Date;

/**
 * A form to kick off processing of the forms logs on the server for a date range
 */
public class EclipseFormsLogAnalyzerUpload extends AbstractReportPane
{
	/**
	 * The date range defaults to today only, because both inputs are set to the current date.
	 */
	private DateInput startDate;
	private DateInput endDate;
	
	/**
	 * Places input fields on the EclipseForms Log Analyzer Upload window.
	 */
	protected void buildComponents()
	{
		setTitle("Eclipse Forms Log Analyzer Upload");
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
		return "EFORMS.PH.LOG.PARSE";
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getReportTitle()
	{
		return "Eclipse Forms Log Analyzer Upload";
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean runReportAllowed()
	{
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected EDynArray getParameterList()
	{
		// Start and end dates go in positions 1 and 2, and the requesting user ID goes in position
		// 3, for the phantom routine.
		EDynArray parameter = new EDynArray();
		parameter.set(1, startDate.getEclipseDate());
		parameter.set(2, endDate.getEclipseDate());
		parameter.set(3, EclipseSession.getUserID());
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
