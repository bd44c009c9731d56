/*
 * Declares a report pane with no components of its own that runs PRD.PHR.SLS.WEIGHT as Product
 * Sales By Weight Report.
 */
package com.obnedor.reports.eom;

import com.obnedor.reports.AbstractReportPane;

public class ProductSalesByWeightReport extends AbstractReportPane {

	protected void buildComponents() {

	}
	protected String getPhantomRoutine() {
		return "PRD.PHR.SLS.WEIGHT";
	}
	protected String getReportTitle() {
		return "Product Sales By Weight Report";
	}
}
