package com.obnedor.application.reportlauncher;

/**
 * Kind of chart a report chart pane draws when the user drills into it.
 */
public enum ChartType {
	COLUMN
}
