/*
 * Listener contract whose single method receives a TableInputChangeEvent.
 */
package com.obnedor.table;

import java.util.EventListener;

public interface TableInputChangeListener extends EventListener
{
	public void inputValueChanged(TableInputChangeEvent evt);
}
