package com.obnedor.util;

/**
 * The string checks and padding the screens use, handed on to commons-lang3.
 */
public class StringUtils
{
	private StringUtils()
	{
	}

	/** True for null or "". */
	public static boolean isEmpty(String str)
	{
		return org.apache.commons.lang3.StringUtils.isEmpty(str);
	}

	/** True for anything but null or "". */
	public static boolean isNotEmpty(String str)
	{
		return org.apache.commons.lang3.StringUtils.isNotEmpty(str);
	}

	/** True for null, "" or white space only. */
	public static boolean isBlank(String str)
	{
		return org.apache.commons.lang3.StringUtils.isBlank(str);
	}

	/** True when the string holds something other than white space. */
	public static boolean isNotBlank(String str)
	{
		return org.apache.commons.lang3.StringUtils.isNotBlank(str);
	}

	/**
	 * Pads the string on the left with padStr up to size characters, e.g. ("7", 4, "0") gives
	 * "0007"; a longer string is returned as it is.
	 */
	public static String leftPad(String str, int size, String padStr)
	{
		return org.apache.commons.lang3.StringUtils.leftPad(str, size, padStr);
	}
}
