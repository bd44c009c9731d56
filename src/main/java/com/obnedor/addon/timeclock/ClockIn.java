/*
 * Clocks the user in as a side effect of construction and never shows a pane of its own.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.ContentPane;
import com.obnedor.files.TimeClock;

public class ClockIn extends ContentPane {

	public ClockIn(){
		TimeClock tc = new TimeClock();
		tc.clockIn(true);
	}
		
	@Override
	public boolean shouldShowPane(ContentPane pane) {
		return false;
	}
}
