package com.obnedor.addon.timeclock;

/**
 * Time sheet maintenance. The time-off and time sheet screens log under this class's name.
 */
public class TimeSheetMaint {

	private TimeSheetMaint() {
	}
}
