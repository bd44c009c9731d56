/*
 * Event listener with one callback that receives a reached boundary as an int.
 */
package com.obnedor.table;

import java.util.EventListener;

public interface TableBoundryListener extends EventListener
{
	public void boundryReached(int boundry);
}
