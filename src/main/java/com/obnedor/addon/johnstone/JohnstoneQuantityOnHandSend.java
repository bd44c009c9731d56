/*
 * Starts the phantom routine JS.PH.OHQ.SEND with no input fields and no print option. The pane
 * supplies only a title and the routine name.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.reports.AbstractReportPane;

public class JohnstoneQuantityOnHandSend extends AbstractReportPane {

	@Override
	protected void buildComponents() {
		// Nothing to build here
	}

	@Override
	public boolean hasPrintAbility() {
		return false;
	}

	@Override
	protected String getReportTitle() {
		return "Johnstone Quantity Onhand Sending";
	}

	@Override
	protected String getPhantomRoutine() {
		return "JS.PH.OHQ.SEND";
	}
}
