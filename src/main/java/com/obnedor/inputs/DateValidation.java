package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Validates a typed date and gives it back as an internal date (days since 12/31/1967) with its
 * display form MM/DD/YYYY. Accepted: M/D, M/D/YY, M/D/YYYY (also with - or . between), MMDD,
 * MMDDYY, MMDDYYYY, T (today) and T+n / T-n. With variable dating, a variable date such as
 * "now-2" is kept as typed.
 */
public class DateValidation extends Validation
{
	public DateValidation()
	{
		this(false);
	}

	public DateValidation(boolean use_variable_dating)
	{
		this(use_variable_dating, -1);
	}

	/**
	 * @param glClosingType the G/L closing type the date is checked against by the host, -1 for none
	 */
	public DateValidation(boolean use_variable_dating, int glClosingType)
	{
		super("", "");
		this.use_variable_dating = use_variable_dating;
		this.gl_closing_type = glClosingType;
	}

	@Override
	public int validate(InputField field, Object word, boolean help, String mode)
	{
		String text = word == null ? "" : word.toString().trim();
		variable_dating = false;
		if (text.isEmpty())
		{
			fireAllData(field, new EDynArray(EDynArray.AT_FM));
			return VALID_TRUE;
		}
		if (use_variable_dating && !Tools.isNumeric(text) && ToolsDateTime.isVariableDate(text))
		{
			variable_dating = true;
			return getReturn(field, text, text);
		}
		LocalDate date = parse(text);
		if (date == null || !inRange(date))
		{
			fireInvalidData(field);
			return VALID_FALSE;
		}
		String internal = Long.toString(date.toEpochDay() - DAY_ZERO.toEpochDay());
		return getReturn(field, internal, format(date, display_2_digit_year));
	}

	@Override
	public boolean hasButton()
	{
		return false;
	}

	private boolean inRange(LocalDate date)
	{
		if (!allow_all_dates && (date.getYear() < 1900 || date.getYear() > 2099))
			return false;
		if (minimum_date != null)
		{
			LocalDate min = minimum_date.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
			if (minimum_inclusive ? date.isBefore(min) : !date.isAfter(min))
				return false;
		}
		return true;
	}

	/**
	 * The date typed, or null when it is not a date.
	 */
	static LocalDate parse(String text)
	{
		LocalDate today = LocalDate.now();
		String t = text.toUpperCase();
		try
		{
			if (t.equals("T") || t.equals("TODAY"))
				return today;
			if (t.matches("T[+-]\\d+"))
				return today.plusDays(Integer.parseInt(t.substring(1).replace("+", "")));
			String[] parts;
			if (t.matches("\\d{1,2}[/.-]\\d{1,2}([/.-]\\d{2}|[/.-]\\d{4})?"))
				parts = t.split("[/.-]");
			else if (t.matches("\\d{4}|\\d{6}|\\d{8}"))
				parts = t.length() == 4 ? new String[] { t.substring(0, 2), t.substring(2, 4) }
						: new String[] { t.substring(0, 2), t.substring(2, 4), t.substring(4) };
			else
				return null;
			int month = Integer.parseInt(parts[0]);
			int day = Integer.parseInt(parts[1]);
			int year = today.getYear();
			if (parts.length > 2)
			{
				year = Integer.parseInt(parts[2]);
				if (parts[2].length() == 2)
				{
					// Two-digit years run up to 20 years ahead of this year.
					int century = (today.getYear() / 100) * 100;
					year += century;
					if (year > today.getYear() + 20)
						year -= 100;
				}
			}
			return LocalDate.of(year, month, day);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private static String format(LocalDate date, boolean two_digit_year)
	{
		return date.format(two_digit_year ? SHORT_FORMAT : LONG_FORMAT);
	}

	/**
	 * The display form MM/DD/YYYY of an internal date; "" for an empty or non-numeric one.
	 */
	public static String convertToDisplay(String ecl_date)
	{
		if (ecl_date == null || ecl_date.trim().isEmpty() || !Tools.isNumeric(ecl_date.trim()))
			return "";
		long days = (long) Double.parseDouble(ecl_date.trim());
		return format(DAY_ZERO.plusDays(days), false);
	}

	public boolean isVariableDating()
	{
		return variable_dating;
	}

	public void setVariableDating(boolean variable_dating)
	{
		this.variable_dating = variable_dating;
	}

	public void setAllowAllDates(boolean allow_all_dates)
	{
		this.allow_all_dates = allow_all_dates;
	}

	public void setDisplay2DigitYear(boolean display_2_digit_year)
	{
		this.display_2_digit_year = display_2_digit_year;
	}

	/**
	 * Dates before d are refused; with inclusive, d itself is accepted too.
	 */
	public void setMinimumDateRequired(Date d, boolean inclusive)
	{
		minimum_date = d;
		minimum_inclusive = inclusive;
	}

	/** Internal day 0. */
	private static final LocalDate DAY_ZERO = LocalDate.of(1967, 12, 31);
	private static final DateTimeFormatter LONG_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yyyy");
	private static final DateTimeFormatter SHORT_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yy");

	private boolean use_variable_dating;
	private boolean variable_dating;
	private boolean allow_all_dates;
	private boolean display_2_digit_year;
	private boolean minimum_inclusive;
	private Date minimum_date;
	private int gl_closing_type;
}
