package com.obnedor.application.reportlauncher;

/**
 * Request for a chart of report data, held by a report chart pane.
 */
public class ChartRequest {

	public ChartRequest() {
	}
}
