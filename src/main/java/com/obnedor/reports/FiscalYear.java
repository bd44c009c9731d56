/*
 * Looks up a fiscal-year start date as an int by calling the REALDATE subroutine, and returns -1
 * if the call or conversion throws.
 */
package com.obnedor.reports;

import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

public class FiscalYear {
	public static int getStartDate() {
		return getStartDate("YR");
	}

	public static int getStartDate(String fy) {
		int firstDate = -1;
		try {
			EclipseSubroutine subr = new EclipseSubroutine("REALDATE", 4);
			// The argument is "FB/FB/" followed by fy, read back from argument 0; the no-argument
			// overload passes "YR".
			subr.setArg(1, "FB/FB/" + fy);
			subr.call();
			firstDate = Tools.uniInt(subr.getArg(0));
		} catch (Exception e) {
			String msg = "Could not convert the fiscal end date.";
			LOGGER.error(msg, e);
		}
		return firstDate;
	}
	
	private static final Logger LOGGER = Logger.getLogger("FiscalYear");
}
