/*
 * Listener contract whose single method receives a TableViewChangeEvent.
 */
package com.obnedor.table;

import java.util.EventListener;

public interface TableViewChangeListener extends EventListener
{
	public void tableViewChanged(TableViewChangeEvent evt);
}
