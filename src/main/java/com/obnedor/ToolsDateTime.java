package com.obnedor;

import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The host's dates and times as the screens show and send them.
 * <p>
 * The host keeps a date as the number of days since 31 Dec 1967 (day 0; 1 Jan 1968 is day 1),
 * a time as the number of seconds since midnight, and a datetime as date * 86400 + time, all on
 * the host's clock, in the system time zone (common field 65). Screens show a date as
 * MM/dd/yyyy and a time as h:mma ("8:05AM").
 */
public class ToolsDateTime
{
	private static final Logger LOGGER = Logger.getLogger(ToolsDateTime.class);

	/** Day 0 of the host's dates. */
	private static final LocalDate HOST_EPOCH = LocalDate.of(1967, 12, 31);
	private static final int SECONDS_PER_DAY = 86400;
	/** Common field holding the system time zone's name. */
	private static final int SYSTEM_TIME_ZONE = 65;

	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
	private static final String TIME_FORMAT = "h:mma";
	private static final Pattern WHOLE_NUMBER = Pattern.compile("-?\\d+");
	private static final Pattern VARIABLE_DATE = Pattern.compile("[A-Za-z0-9+\\-/. ]*[A-Za-z][A-Za-z0-9+\\-/. ]*");

	/** The system time zone, once the host has named it. */
	private static TimeZone systemTimeZone;

	private ToolsDateTime()
	{
	}

	// ------------------------------------------------------------------ dates

	/**
	 * Converts a Java date to the host's date (days since 31 Dec 1967) on the client's calendar.
	 * A null date gives "".
	 */
	public static String convertDateJavaToEclipse(Date date)
	{
		return convertDateJavaToEclipse(date, TimeZone.getDefault());
	}

	/**
	 * Converts a Java date to the host's date for the day it falls on in the given time zone.
	 * A null date gives "".
	 */
	public static String convertDateJavaToEclipse(Date date, TimeZone tz)
	{
		if (date == null)
		{
			return "";
		}
		LocalDate day = date.toInstant().atZone(tz.toZoneId()).toLocalDate();
		return Long.toString(toHostDay(day));
	}

	/**
	 * Converts a host date to midnight of that day on the client's calendar. An empty or
	 * non-numeric date gives null.
	 */
	public static Date convertDateEclipseToJava(String eclDate)
	{
		return convertDateEclipseToJava(eclDate, TimeZone.getDefault());
	}

	/**
	 * Converts a host date to midnight of that day in the given time zone. An empty or
	 * non-numeric date gives null.
	 */
	public static Date convertDateEclipseToJava(String eclDate, TimeZone tz)
	{
		Long days = parseWhole(eclDate);
		if (days == null)
		{
			return null;
		}
		return Date.from(fromHostDay(days).atStartOfDay(tz.toZoneId()).toInstant());
	}

	/**
	 * Shows a host date as MM/dd/yyyy, e.g. "20455" gives "01/01/2024". An empty value gives "";
	 * a value that is not a whole number is returned as it is.
	 */
	public static String convertEclipseDate(String eclDate)
	{
		Long days = parseWhole(eclDate);
		if (days == null)
		{
			return (eclDate == null) ? "" : eclDate.trim();
		}
		return fromHostDay(days).format(DATE_FORMAT);
	}

	/** Shows the host date held in the array as MM/dd/yyyy. */
	public static String convertEclipseDate(EDynArray eclDate)
	{
		return convertEclipseDate(eclDate == null ? "" : eclDate.toString());
	}

	/** Shows a host date as MM/dd/yyyy. */
	public static String convertEclipseDate(long eclDate)
	{
		return fromHostDay(eclDate).format(DATE_FORMAT);
	}

	/**
	 * Tells a variable date ("NOW-2", "FE/FE/YR", "T+1"), which the host resolves against the
	 * current date, from a fixed one. A variable date holds a letter; a host date (digits) or a
	 * shown date ("01/05/2024") does not.
	 */
	public static boolean isVariableDate(String date)
	{
		return date != null && VARIABLE_DATE.matcher(date.trim()).matches();
	}

	/**
	 * Resolves a variable date to a host date against today (host subroutine REALDATE); a host
	 * date comes back as it is. Gives "" when the host cannot be asked.
	 */
	public static String realDate(String varDate)
	{
		return realDate(varDate, null);
	}

	/**
	 * Resolves a variable date to a host date against the host date refDate (REALDATE), e.g.
	 * ("FE/FE/YR", date) gives the end of the fiscal year that date falls in. Gives "" when the
	 * host cannot be asked.
	 */
	public static String realDate(String varDate, String refDate)
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("REALDATE", 4);
			subr.setArg(1, varDate);
			if (refDate != null)
			{
				subr.setArg(2, refDate);
			}
			subr.call();
			return subr.getArg(0);
		}
		catch (SessionException e)
		{
			LOGGER.error("Failed to complete call to subroutine REALDATE.", e);
			return "";
		}
	}

	// ------------------------------------------------------------------ times

	/**
	 * Shows a host time (seconds since midnight) as h:mma, e.g. "30300" gives "8:25AM". An
	 * empty value gives ""; a value that is not a whole number is returned as it is.
	 */
	public static String convertEclipseTime(String eclTime)
	{
		return convertEclipseTime(eclTime, false);
	}

	/** Shows the host time held in the array as h:mma. */
	public static String convertEclipseTime(EDynArray eclTime)
	{
		return convertEclipseTime(eclTime == null ? "" : eclTime.toString(), false);
	}

	/** Shows a host time as h:mma. */
	public static String convertEclipseTime(long eclTime)
	{
		return formatTime(eclTime, TIME_FORMAT);
	}

	/**
	 * Shows a host time as h:mma, followed by the system time zone's name when showTimeZone is
	 * set ("8:25AM CST"), the way a time input field shows what it was given.
	 */
	public static String convertEclipseTime(String eclTime, boolean showTimeZone)
	{
		Long seconds = parseWhole(eclTime);
		if (seconds == null)
		{
			return (eclTime == null) ? "" : eclTime.trim();
		}
		return withTimeZone(formatTime(seconds, TIME_FORMAT), showTimeZone);
	}

	/** Shows the host time held in the array as h:mma, with the time zone when asked. */
	public static String convertEclipseTime(EDynArray eclTime, boolean showTimeZone)
	{
		return convertEclipseTime(eclTime == null ? "" : eclTime.toString(), showTimeZone);
	}

	/** Shows a host time as h:mma, with the time zone when asked. */
	public static String convertEclipseTime(long eclTime, boolean showTimeZone)
	{
		return withTimeZone(formatTime(eclTime, TIME_FORMAT), showTimeZone);
	}

	/**
	 * Shows a host time in the given SimpleDateFormat-style pattern ("hh:mm:ss a"), with the
	 * system time zone's name when showTimeZone is set.
	 */
	public static String convertEclipseTime(int eclTime, boolean showTimeZone, String pattern)
	{
		return withTimeZone(formatTime(eclTime, pattern), showTimeZone);
	}

	/** The time of day of a Java date on the client's clock, as a host time. */
	public static int convertDateJavaToEclipseTime(Date date)
	{
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalTime().toSecondOfDay();
	}

	// ------------------------------------------------------------------ the host's clock

	/** Today's host date. */
	public static String getHostDate()
	{
		return getHostDateTime(false).toString(1);
	}

	/** The host's time of day. */
	public static String getHostTime()
	{
		return getHostTime(false);
	}

	/** The host's time of day, in the user's time zone when userTime is set. */
	public static String getHostTime(boolean userTime)
	{
		return getHostDateTime(userTime).toString(2);
	}

	/** The host's date (1) and time (2), read together. */
	public static EDynArray getHostDateTime()
	{
		return getHostDateTime(false);
	}

	/**
	 * The host's date (1) and time (2), read together, in the user's time zone when userTime is
	 * set.
	 */
	public static EDynArray getHostDateTime(boolean userTime)
	{
		TimeZone tz = userTime ? getUserTimeZone() : getSystemTimeZone();
		return toHostDateTime(ZonedDateTime.now(tz.toZoneId()).toLocalDateTime());
	}

	// ------------------------------------------------------------------ datetimes

	/** The moment a calendar holds, as a host datetime (date * 86400 + time on the host's clock). */
	public static String toEclipseDatetime(Calendar calendar)
	{
		LocalDateTime host = calendar.toInstant().atZone(getSystemTimeZone().toZoneId()).toLocalDateTime();
		return Long.toString(toHostDay(host.toLocalDate()) * SECONDS_PER_DAY + host.toLocalTime().toSecondOfDay());
	}

	/**
	 * The moment a host datetime stands for, on a calendar in the user's time zone. An empty or
	 * non-numeric datetime gives null.
	 */
	public static Calendar fromEclipseDatetime(String datetime)
	{
		Instant instant = datetimeToInstant(datetime);
		if (instant == null)
		{
			return null;
		}
		Calendar c = Calendar.getInstance(getUserTimeZone());
		c.setTimeInMillis(instant.toEpochMilli());
		return c;
	}

	/**
	 * Shows a host datetime in the user's time zone: date (1), time (2) and the time zone's short
	 * name (3). An empty or non-numeric datetime gives an empty array.
	 */
	public static EDynArray convertEclipseDatetime(String datetime)
	{
		return convertEclipseDatetime(datetime, getUserTimeZone());
	}

	/**
	 * Shows a host datetime in the given time zone: date (1), time (2) and the time zone's short
	 * name (3). An empty or non-numeric datetime gives an empty array.
	 */
	public static EDynArray convertEclipseDatetime(String datetime, TimeZone tz)
	{
		EDynArray result = new EDynArray();
		Instant instant = datetimeToInstant(datetime);
		if (instant == null)
		{
			return result;
		}
		ZonedDateTime local = instant.atZone(tz.toZoneId());
		result.set(1, local.toLocalDate().format(DATE_FORMAT));
		result.set(2, formatTime(local.toLocalTime().toSecondOfDay(), TIME_FORMAT));
		result.set(3, tz.getDisplayName(tz.inDaylightTime(Date.from(instant)), TimeZone.SHORT, Locale.US));
		return result;
	}

	// ------------------------------------------------------------------ system and user time

	/**
	 * A host time of today in the system time zone, as the same moment's time in the user's time
	 * zone. An empty or non-numeric time is returned as it is.
	 */
	public static String convertSystemTimeToUserTime(String time)
	{
		return moveTime(time, getSystemTimeZone(), getUserTimeZone());
	}

	/**
	 * A host time of today in the user's time zone, as the same moment's time in the system time
	 * zone. An empty or non-numeric time is returned as it is.
	 */
	public static String convertUserTimeToSystemTime(String time)
	{
		return moveTime(time, getUserTimeZone(), getSystemTimeZone());
	}

	/**
	 * A host time and date in the user's time zone, as the same moment in the system time zone:
	 * time (1) and date (2). An empty date means today; an empty or non-numeric time leaves both
	 * as they are.
	 */
	public static EDynArray convertUserDateTimeToSystemDateTime(String time, String date)
	{
		return moveDateTime(date, time, getUserTimeZone(), getSystemTimeZone());
	}

	/**
	 * A host date and time in the system time zone, as the same moment in the user's time zone:
	 * time (1) and date (2). An empty date means today; an empty or non-numeric time leaves both
	 * as they are.
	 */
	public static EDynArray convertSystemDateTimeToUserDateTime(String date, String time)
	{
		return moveDateTime(date, time, getSystemTimeZone(), getUserTimeZone());
	}

	// ------------------------------------------------------------------ helpers

	private static long toHostDay(LocalDate day)
	{
		return ChronoUnit.DAYS.between(HOST_EPOCH, day);
	}

	private static LocalDate fromHostDay(long days)
	{
		return HOST_EPOCH.plusDays(days);
	}

	/** The whole number a value holds, or null for an empty or non-numeric value. */
	private static Long parseWhole(String value)
	{
		if (value == null)
		{
			return null;
		}
		String v = value.trim();
		if (!WHOLE_NUMBER.matcher(v).matches())
		{
			return null;
		}
		try
		{
			return Long.valueOf(v);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** Formats seconds since midnight; a value past a day wraps round the clock. */
	private static String formatTime(long seconds, String pattern)
	{
		LocalTime time = LocalTime.ofSecondOfDay(Math.floorMod(seconds, (long) SECONDS_PER_DAY));
		return time.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
	}

	private static String withTimeZone(String time, boolean showTimeZone)
	{
		if (!showTimeZone)
		{
			return time;
		}
		String name = Common.getField(SYSTEM_TIME_ZONE);
		return name.equals("") ? time : time + " " + name;
	}

	private static EDynArray toHostDateTime(LocalDateTime dateTime)
	{
		EDynArray result = new EDynArray();
		result.set(1, Long.toString(toHostDay(dateTime.toLocalDate())));
		result.set(2, Integer.toString(dateTime.toLocalTime().toSecondOfDay()));
		return result;
	}

	private static Instant datetimeToInstant(String datetime)
	{
		Long value = parseWhole(datetime);
		if (value == null)
		{
			return null;
		}
		long days = Math.floorDiv(value, (long) SECONDS_PER_DAY);
		long seconds = Math.floorMod(value, (long) SECONDS_PER_DAY);
		LocalDateTime host = fromHostDay(days).atStartOfDay().plusSeconds(seconds);
		return host.atZone(getSystemTimeZone().toZoneId()).toInstant();
	}

	private static String moveTime(String time, TimeZone from, TimeZone to)
	{
		Long seconds = parseWhole(time);
		if (seconds == null)
		{
			return (time == null) ? "" : time;
		}
		LocalDateTime start = LocalDate.now(from.toZoneId()).atStartOfDay().plusSeconds(seconds);
		return Integer.toString(start.atZone(from.toZoneId()).withZoneSameInstant(to.toZoneId()).toLocalTime().toSecondOfDay());
	}

	private static EDynArray moveDateTime(String date, String time, TimeZone from, TimeZone to)
	{
		Long seconds = parseWhole(time);
		Long days = parseWhole(date);
		EDynArray result = new EDynArray();
		if (seconds == null)
		{
			result.set(1, (time == null) ? "" : time);
			result.set(2, (date == null) ? "" : date);
			return result;
		}
		LocalDate day = (days == null) ? LocalDate.now(from.toZoneId()) : fromHostDay(days);
		LocalDateTime moved = day.atStartOfDay().plusSeconds(seconds)
			.atZone(from.toZoneId()).withZoneSameInstant(to.toZoneId()).toLocalDateTime();
		EDynArray dateTime = toHostDateTime(moved);
		result.set(1, dateTime.toString(2));
		result.set(2, dateTime.toString(1));
		return result;
	}

	/**
	 * The system time zone (common field 65, looked up in CONTROL V2.VALID.TIME.ZONES); the
	 * client's own zone until the host names one, or when the name is not in that list.
	 */
	private static TimeZone getSystemTimeZone()
	{
		if (systemTimeZone == null)
		{
			String name = Common.getField(SYSTEM_TIME_ZONE);
			if (name.equals(""))
			{
				return TimeZone.getDefault();
			}
			String javaId = TimeZoneUtil.getJavaTimeZonefromEclipseTimeZone(name);
			systemTimeZone = javaId.equals("") ? TimeZone.getDefault() : TimeZone.getTimeZone(javaId);
		}
		return systemTimeZone;
	}

	/** The user's time zone, the system's when the user has none. */
	private static TimeZone getUserTimeZone()
	{
		return TimeZoneUtil.getUsersDefaultTimeZone();
	}
}
