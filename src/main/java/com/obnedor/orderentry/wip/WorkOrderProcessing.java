/*
 * Starts the "WIP" terminal program, passing the given order string as its argument.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.EtermProgram;

public class WorkOrderProcessing extends EtermProgram {
	public WorkOrderProcessing(String wip_order) {
		super("WIP");
		setArguments(wip_order);

	}
}
