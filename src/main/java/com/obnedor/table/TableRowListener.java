/*
 * Listener contract whose single method receives a TableRowEvent.
 */
package com.obnedor.table;

import java.util.EventListener;

public interface TableRowListener extends EventListener
{
	public void tableRowChanged(TableRowEvent evt);
}
