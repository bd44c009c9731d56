/*
 * Callbacks for observers of a SubroutineStatsMap: a routine added or updated, and all or current
 * data cleared.
 */
package com.obnedor.networkmonitor;

import java.util.EventListener;

public interface SubroutineStatsListener extends EventListener
{
	public void subroutineAdded( SubroutineStats addedSubroutine );
	public void subroutineUpdated( SubroutineStats updatedSubroutine );
	public void allDataCleared( SubroutineStatsMap instance );
	public void currentDataCleared( SubroutineStatsMap instance );
}
