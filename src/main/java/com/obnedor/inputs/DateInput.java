package com.obnedor.inputs;

import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;

import java.awt.event.ActionListener;
import java.util.Date;
import java.util.TimeZone;

/**
 * A data input field to capture a date.
 */
public class DateInput extends InputField
	implements ActionListener
{
	/**
	 * This is the same object as getValidation() returns, kept typed so the date-specific setters
	 * can be reached.
	 */
	private DateValidation validation;
	/**
	 * Enum for use with variable dates
	 */
	public enum VariableDating
	{
		
		ALLOW,
		DISALLOW
	}

	
	/**
	 * Create the date input field.
	 * @param help_id	The id of the help to display for this field.
	 */  
	public DateInput(String help_id)
	{
	    this(help_id,"", false);
	}

	/**
	 * Create the date input field.
	 * @param help_id	The id of the help to display for this field.
	 * @param use_variable_dating	if true, less restrictive validation applied to the date string
	 */  
	public DateInput(String help_id, boolean use_variable_dating)
	{
	    this(help_id,"", use_variable_dating);
	}
	
	/**
	 * Create the date input field.
	 * @param help_id	The id of the help to display for this field.
	 * @param ecl_date	The id of the date the field is to be initialized with.
	 */
	public DateInput(String help_id, String ecl_date)
	{
	    this(help_id, ecl_date, false);
	}
	
	/**
	 * Create the date input field and optionally initialize it to the date passed in.
	 * @param help_id	The id of the help to display for this field.
	 * @param ini_date	The date the field is to be initialized with.
	 */
	public DateInput(String help_id, Date ini_date)
	{
	    this(help_id, ToolsDateTime.convertDateJavaToEclipse(ini_date), false);
	}

	/**
	 * Create the date input field and optionally initialize it to the date passed in.
	 * @param help_id	The id of the help to display for this field.
	 * @param ini_date	The date the field is to be initialized with.
	 * @param use_variable_dating if true, the usage of a variable dating format such as "now-2"
	 */
	public DateInput(String help_id, Date ini_date, boolean use_variable_dating)
	{
	    // A glClosingType of -1 is what every constructor without that argument passes.
	    this(help_id, ToolsDateTime.convertDateJavaToEclipse(ini_date), use_variable_dating, -1);
	}

	/**
	 * Create the date input field and optionally initialize it to the date passed in.
	 * @param help_id	The id of the help to display for this field.
	 * @param ini_date	The date the field is to be initialized with.
	 * @param use_variable_dating if true, the usage of a variable dating format such as "now-2"
	 */
	public DateInput(String help_id, Date ini_date, boolean use_variable_dating, int glClosingType)
	{
	    this(help_id, ToolsDateTime.convertDateJavaToEclipse(ini_date), use_variable_dating, glClosingType);
	}
	
	/**
	 * Create the date input field and optionally initialize it to the date passed in.
	 * @param help_id	The id of the help to display for this field.
	 * @param ecl_date	The date the field is to be initialized with.
	 * @param use_variable_dating if true, the usage of a variable dating format such as "now-2"
	 */
	public DateInput(String help_id, String ecl_date, boolean use_variable_dating)
	{
	    this(help_id, ecl_date, use_variable_dating, -1);
	}

	/**
	 * Create the date input field and optionally initialize it to the date passed in.
	 * @param help_id	The id of the help to display for this field.
	 * @param ecl_date	The date the field is to be initialized with.
	 * @param use_variable_dating if true, the usage of a variable dating format such as "now-2"
	 */
	public DateInput(String help_id, String ecl_date, boolean use_variable_dating, int glClosingType)
	{
	    // The third argument, 10, is the field length; it fits a date such as 12/31/2024.
	    super(help_id, new DateValidation(use_variable_dating, glClosingType), 10, true);
	    validation = (DateValidation)getValidation();
	    setID(ecl_date);
	}
	
	/**
	 * Returns a Java Date based on the user's entered date.
	 * @return	The date the user entered.
	 */
	public Date getDate()
	{
	    /* if it's a variable dating key, we can't return a single Date */
	    if(validation.isVariableDating())
	    {
	        // A variable date such as "now-2" has no fixed date, so callers must handle null.
	        return null;
	    }
	    return ToolsDateTime.convertDateEclipseToJava(getID());
	}

	/**
	 * Returns a Java Date based on the user's entered date and timezone.
	 * @return	The date the user entered.
	 * @param tz	The time zone that the user have entered
	 */
	public Date getDate(TimeZone tz)
	{
		/* if it's a variable dating key, we can't return a single Date */
		if(validation.isVariableDating())
			return null;
		
		return ToolsDateTime.convertDateEclipseToJava(getID(), tz);
	}
	
	/**
	 * Set the field to a Java date.
	 * @param d	The date to initialize this field to.
	 */
	public void setDate(Date d)
	{
		setDate(ToolsDateTime.convertDateJavaToEclipse(d));
	}


	/**
	 * Sets the data to be the specified date.
	 * @param ecl_date The Eclipse date string to set.
	 */
	public void setDate(String ecl_date)
	{
		setID(ecl_date);
	}

	/**
	 * Sets the data to be the specified date and timezone.
	 * @param d		The date in Java date format (java.util.Date).
	 * @param tz	The timezone to use.
	 */
	public void setDate(Date d, TimeZone tz)
	{
		setDate(ToolsDateTime.convertDateJavaToEclipse(d, tz));
	}

    /**
     * Sets the data to be the specified date.
     * @param eclDate	The Eclipse date string to set
     * @param vDates	If ALLOW, the usage of a variable dating format such as "now-2"
     */
    public void setDate(String eclDate, VariableDating vDates)
    {
        setID(eclDate, vDates);
    }
	/**
	 * Returns the Eclipse date string
	 * @return the Eclipse date string
	 */
	public String getEclipseDate()
	{
		return getID();
	}

	/**
	 * Disallows the usage of variable dates such as "now-2"
	 */
	public void setID(String ecl_date)
	{
	    // Plain setID never allows variable dates, so only setDate with ALLOW or setID with ALLOW
	    // can produce one.
	    setID(ecl_date, VariableDating.DISALLOW);
	}
	/**
     * Set the ID of the field to be the eclipse date string
     * 
     * @param eclDate   The Eclipse date string to be used as the ID.
     * @param vDates    If ALLOW, the usage of a variable dating format such as "now-2"
     */
    public void setID(String eclDate, VariableDating vDates)
    {
        // The raw string is stored as the ID first. Only the display string and the validation
        // flag depend on the branch below.
        super.setID(eclDate);
        // Numeric strings are taken as stored dates, even when vDates is ALLOW, so they are never
        // read as variable dates.
        if (vDates == VariableDating.ALLOW &&
                !Tools.isNumeric(eclDate) &&
                ToolsDateTime.isVariableDate(eclDate))
        {
            // A variable date is shown exactly as entered, since it has no single date to format.
            setDisplayString(eclDate);
            validation.setVariableDating(true);
        }
        else
        {
            setDisplayString(DateValidation.convertToDisplay(eclDate));
            // The flag is cleared here so that getDate stops returning null once a fixed date
            // replaces a variable one.
            validation.setVariableDating(false);
        }
    }

	public boolean isDisplay2DigitYear()
	{
		return display2DigitYear;
	}
	
	/**
	 * By default, display a four-digit year
	 * 
	 * @param display2DigitYear
	 *            True if the year should be truncated to two digits
	 */
	
	public void setDisplay2DigitYear(boolean display2DigitYear)
	{
		this.display2DigitYear = display2DigitYear;
		// The validation is updated too, so typed input is formatted the same way as values set in
		// code.
		validation.setDisplay2DigitYear(display2DigitYear);
	}
	
	public void setMinimumDateRequired(Date d)
	{
		// The second flag defaults to false; what it controls depends on DateValidation.
		setMinimumDateRequired(d, false);
	}

	public void setMinimumDateRequired(Date d, boolean s)
	{
		validation.setMinimumDateRequired(d, s);	
	}
	
	public void setAllowAllDates(boolean allowAllDates)
	{
		validation.setAllowAllDates(allowAllDates);
	}
	
	private boolean display2DigitYear = false;
}
