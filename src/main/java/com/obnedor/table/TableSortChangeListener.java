/*
 * Listener contract whose single method receives a TableSortChangeEvent.
 */
package com.obnedor.table;

import java.util.EventListener;

public interface TableSortChangeListener extends EventListener
{
	public void tableSorted(TableSortChangeEvent evt);
}
