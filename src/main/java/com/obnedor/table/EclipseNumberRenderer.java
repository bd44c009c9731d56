package com.obnedor.table;

import com.obnedor.Currency;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.NumberDocument;
import com.intuit.dms.framework.logging.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * A simple renderer that inherits from AbstractEclipseCellRenderer and displays numeric data.  It will optionally apply an MR conversion
 * and a currency rate conversion, and allows setting the decimal places.
 *
 */
public class EclipseNumberRenderer extends AbstractEclipseCellRenderer
{
	private static final long serialVersionUID = 1L;

	/** Contructor. */
	public EclipseNumberRenderer()
	{
		this(0, 0, true);
	}

	/**
	 * Contructor.
	 *
	 * @param decimal_places  The number of decimal places to display.
	 */
	public EclipseNumberRenderer(int decimal_places)
	{
		this(decimal_places, 0, true);
	}

	/**
	 * Contructor.
	 *
	 * @param decimal_places  The number of decimal places to display.
	 * @param mr_conversion   The MR conversion to apply.
	 */
	public EclipseNumberRenderer(int decimal_places, int mr_conversion)
	{
		this(decimal_places, mr_conversion, true);
	}

	/**
	 * Contructor.
	 *
	 * @param decimal_places  The number of decimal places to display.
	 * @param show_all        The display-all flag passed to the formatter.
	 */
	public EclipseNumberRenderer(int decimal_places, boolean show_all)
	{
		this(decimal_places, 0, show_all);
	}

	/**
	 * Contructor.
	 *
	 * @param decimal_places  The number of decimal places to display.
	 * @param mr_conversion   The MR conversion to apply.
	 * @param show_all        The display-all flag passed to the formatter.
	 */
	public EclipseNumberRenderer(int decimal_places, int mr_conversion, boolean show_all)
	{
		this(decimal_places, mr_conversion, show_all, false);
	}

	public EclipseNumberRenderer(int decimal_places, int mr_conversion, boolean show_all, boolean use_grouping)
	{
		this(decimal_places, mr_conversion, show_all, use_grouping, false);
	}

	public EclipseNumberRenderer(int decimal_places, int mr_conversion, boolean show_all, boolean use_grouping,
								 boolean display_non_numbers)
	{
		this(decimal_places, mr_conversion, show_all, use_grouping, display_non_numbers, null);
	}

	/**
	 *
	 * @param decimal_places Number of decimal places to use
	 * @param mr_conversion  A number to pass to oconv MR.  If 0 or less then conversion will be skipped
	 * @param show_all The display-all flag passed to the formatter.
	 * @param use_grouping Use the GroupingUsedFlag when creating the Format Class.
	 * @param display_non_numbers Display values which are not numbers
	 * @param curr The currency whose rate the value is divided by.
	 */
	public EclipseNumberRenderer(int decimal_places, int mr_conversion, boolean show_all, boolean use_grouping,
								 boolean display_non_numbers, Currency curr)
	{
		this.decimal_places   = decimal_places;
		this.conversion       = mr_conversion;
		this.display_all      = show_all;
		this.curr             = curr;
		this.display_non_numbers = display_non_numbers;
		// The formatter is built once from the settings given here; setDecimalPlaces replaces it.
		this.format = NumberDocument.createFormater(decimal_places, display_all, use_grouping);

		setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	}

	/**
	 * Builds the renderer with limits on both digit counts.
	 *
	 * @param max_i_digits Number of digits before the decimal point.
	 * @param max_d_digits Number of digits after the decimal point.
	 * @param mr_conversion  A number to pass to oconv MR.  If 0 or less then conversion will be skipped
	 * @param show_all The display-all flag passed to the formatter.
	 * @param use_grouping Use the GroupingUsedFlag when creating the Format Class.
	 * @param display_non_numbers Display values which are not numbers
	 * @param curr The currency whose rate the value is divided by.
	 */
	public EclipseNumberRenderer(int max_i_digits, int max_d_digits, int mr_conversion, boolean show_all, boolean use_grouping,
								 boolean display_non_numbers, Currency curr)
	{
		this.m_maxIntegerPlaces = max_i_digits;
		this.decimal_places   = max_d_digits;
		this.conversion       = mr_conversion;
		this.display_all      = show_all;
		this.curr             = curr;
		this.display_non_numbers = display_non_numbers;
		// Only this constructor applies an integer-digit limit; the other constructors leave
		// m_maxIntegerPlaces at 0.
		this.format = NumberDocument.createFormater(max_i_digits, max_d_digits, display_all, use_grouping);

		setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	}

	/**
	 * Sets the MR conversion.
	 *
	 * @param conv The MR conversion to apply.
	 */
	public void setMRConversion(int conv)
	{
		conversion = conv;
	}

	@Override
	protected void setEditorValue(EDynArray value)
	{
		setText(getDisplayString(value));
	}

	/**
	 * Returns the display string value for the object sent in
	 * @param value Either an EDynArray, or any value, which will be wrapped in an EDynArray.
	 * @return The formatted id
	 *
	 */
	@Override
	public String getDisplayValue(final Object value)
	{
		if (value instanceof EDynArray)
			return getDisplayString((EDynArray) value);
		return getDisplayString(new EDynArray(value));
	}

	/**
	 * Returns the display string for this edynarray value.
	 *
	 * @param id The value.
	 *
	 * @return The display string.
	 */
	public String getDisplayString(String id)
	{
		return getDisplayString(new EDynArray(id));
	}

	/**
	 * Returns the display string for this edynarray value.
	 *
	 * @param value  The value.
	 *
	 * @return The display string.
	 */
	protected String getDisplayString(EDynArray value)
	{
		// Attribute 1 holds the id, attribute 2 the display value; a "***" in either returns
		// as-is, before any parse or conversion.
		String new_value = "";
		String id        = value.toString(1, 1, 1);
		String disp      = value.toString(1, 1, 2);

		if (id.equals("***") || disp.equals("***"))
			return "***";

		// A non-empty display value wins over the id. It is reformatted when it parses as a whole
		// Long, or when display_non_numbers is set; otherwise the id path below is used.
		if (!"".equals(disp)){
			boolean castOK = true;
			try {
				//Test a cast
				@SuppressWarnings("unused")
				Long castTest = Long.valueOf(disp);
			}catch (NumberFormatException e){
				castOK = false;
			}
			if (castOK || display_non_numbers){
				//Display the value converted as a number
				try{
					Number value_D = format.parse(disp);
					return format.format(value_D);
				}catch (Exception ignoreFormatFailures){
					return disp;
				}
			}
		}

		//Display the id value
		if (conversion > 0)
		{
			id = Tools.oconvMR(id, conversion);
		}

		// A rate of exactly 1.0 is skipped, leaving the id text unchanged. Otherwise the id
		// becomes the division result, e.g. "10" at rate 2.0 becomes "5.0".
		if( curr != null && curr.getRate() != 1.0 )
		{
			id = "" + (Tools.uniDouble(id) / curr.getRate());
		}

		try{
			if (id.trim().equals(""))
			{
				new_value = "";
			}
			else
			{
				// Ids longer than 12 characters go through BigDecimal to avoid the precision loss
				// of a double; a non-numeric long id throws and lands in the catch below.
				if (id.trim().length() > 12)
				{
					new_value = format.format(new BigDecimal(id.trim()));
				}
				else
					{
					new_value = format.format(Tools.uniDouble(id.trim()));
				}
			}

			// An empty format result falls back to the raw id when non-numbers are shown, without
			// the MR or currency conversion.
			if (new_value.equals("") && display_non_numbers){
				new_value = value.toString(1, 1, 1);
			}
		}
		catch(Throwable err){
			String idSubstring = id;
			// Only the first 32 characters of the id go into the log, with "..." added.
			if (idSubstring.length() > 32){
				idSubstring = idSubstring.substring(0, 32) + "...";
			}

			if (display_non_numbers){
				//Post not as an error
				LOGGER.info("Failed to convert id to double value, ID: '" + idSubstring + "'", err);
			}else{
				LOGGER.error("Failed to convert id to double value, ID: '" + idSubstring + "'", err);
			}

			new_value = "";
		}

		return new_value;
	}

	/**
	 * Sets the decimal places
	 *
	 * @param dec_places The number of decimal places to display.
	 *
	 */
	public void setDecimalPlaces(int dec_places)
	{
		this.decimal_places = dec_places;
		// Grouping is always turned off and the integer-digit limit is not reapplied, even when
		// the constructor set them.
		this.format = NumberDocument.createFormater(decimal_places, display_all, false);
	}

	/**
	 * Sets both the MR Conversion and decimal places to the same value.
	 *
	 * @param conv The MR conversion and decimal places.
	 */
	public void setMRAndDecimalPlaces(int conv)
	{
		setMRAndDecimalPlaces(conv, conv);
	}

    /**
     * Sets the MR conversion and decimal places separately
     *
     * @param conv The MR conversion.
     * @param dec_places The number of decimal places to display.
     */
    public void setMRAndDecimalPlaces(int conv, int dec_places)
    {
        // The MR conversion is set first; setDecimalPlaces then rebuilds the formatter.
        setMRConversion(conv);
        setDecimalPlaces(dec_places);
    }

    protected DecimalFormat format;
    protected int decimal_places;
    protected int m_maxIntegerPlaces;
    protected int conversion;
    protected boolean display_all;
    protected boolean display_non_numbers;
    protected Currency curr;

    /** A logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(EclipseNumberRenderer.class);
}
