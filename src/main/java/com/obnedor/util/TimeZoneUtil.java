/*
 * Resolves time zones for the user. getTimeZone uses the user's own setting when it is set and
 * otherwise falls back to the system zone read from a CONTROL record.
 * getJavaTimeZonefromEclipseTimeZone maps a zone name to a Java ID through another CONTROL record.
 */
package com.obnedor.util;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DatetimeInputManager;

import java.util.TimeZone;

public class TimeZoneUtil
{
	public static String getTimeZone()
	{
		String timeZone = "";
		String userTimeZone = UserInformation.getField(Initials.TIME_ZONE).toString();

		// An empty user field counts as unset.
		if (!userTimeZone.equals(""))
		{
			return userTimeZone;
		}

		timeZone = getSystemTimeZone();
		return timeZone;
	}

	public static TimeZone getUsersDefaultTimeZone()
	{
		TimeZone tz = TimeZone.getTimeZone(DatetimeInputManager.getUsersDefaultTimeZone().javaId);
		return tz;
	}

	public static String getSystemTimeZone()
	{
		// A missing record yields an empty string.
		EDynArray result = Tools.readRecord("CONTROL", "SYSTEM.TIME.ZONE", 1);
		if (result != null)
		{
			return result.toString();
		}
		return "";
	}

	public static String getJavaTimeZonefromEclipseTimeZone(String eclipseTimeZone)
	{
		String javaID = "";
		EDynArray result = Tools.readRecord("CONTROL", "V2.VALID.TIME.ZONES");
		if (result != null)
		{
			// Names are searched in attribute 2, and the Java ID comes from attribute 7 at the
			// same position; a position of 0 or less leaves the result empty.
			int pos = result.locate(eclipseTimeZone, 2, 1);
			if (pos > 0)
			{
				javaID = result.get(7, pos).toString();
			}
		}
		return javaID;
	}
}
