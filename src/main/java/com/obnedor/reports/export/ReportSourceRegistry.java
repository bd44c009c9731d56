package com.obnedor.reports.export;

/**
 * The reportable fields of a screen, which ReportingTools.loadRegistry loads. A screen keeps one.
 */
public class ReportSourceRegistry
{
	public ReportSourceRegistry()
	{
	}
}
