/*
 * Clocks the user out as a side effect of construction and never shows a pane of its own.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.ContentPane;
import com.obnedor.files.TimeClock;

public class ClockOut extends ContentPane {
	
	public ClockOut(){
		TimeClock tc = new TimeClock();
		tc.clockOut(true);
	}
		
	@Override
	public boolean shouldShowPane(ContentPane pane) {
		return false;
	}
	
}
