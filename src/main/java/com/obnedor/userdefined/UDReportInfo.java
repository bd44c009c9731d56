package com.obnedor.userdefined;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * The user-defined (custom) selection fields of a report, read from its UD.REPORTS record: the
 * phantom that runs the custom report and, one value per field, how each field is built. The
 * constants are the record's attributes.
 */
public class UDReportInfo
{
	public static final int PHANTOM = 1;
	public static final int COMPONENT = 2;
	public static final int LABEL = 3;
	public static final int FIELD_VALIDATION = 4;
	public static final int CONVERSION = 5;
	public static final int VALIDATION_TYPE = 6;
	public static final int VAL_PASSER = 7;
	public static final int HELP_ID = 8;
	public static final int WIDTH = 9;
	public static final int TERRITORY_OK_FLAG = 10;
	public static final int IGNORE_AUTH_FLAG = 11;
	public static final int NULLS_ALLOWED = 12;
	public static final int MULTI_INPUT_TITLE = 13;
	public static final int MULTI_INPUT_FILE_CODE = 14;
	public static final int ECLIPSE_DATE = 15;
	public static final int VARIABLE_DATING_FLAG = 16;
	public static final int INITIAL_DATE = 17;
	public static final int GL_CLOSING_TYPE = 18;
	public static final int DEFAULT_VALUE = 19;
	public static final int DECIMAL_PLACES = 20;
	public static final int MR_CONVERSION = 21;
	public static final int DISPLAY_ALL_FLAG = 22;
	public static final int REQUIRED = 23;

	public UDReportInfo(String report_id)
	{
		EDynArray rec = (report_id == null || report_id.isEmpty()) ? null : Tools.readRecord(FILE_NAME, report_id);
		data = rec == null ? new EDynArray() : rec;
	}

	/**
	 * Whether the report has custom fields.
	 */
	public boolean hasCustom()
	{
		return data.dcount(COMPONENT) > 0 && !data.toString(COMPONENT).isEmpty();
	}

	public EDynArray getField(int attribute)
	{
		return data.get(attribute);
	}

	/**
	 * The setting of the field'th custom field (1-based).
	 */
	public EDynArray getField(int attribute, int field)
	{
		return data.get(attribute, field);
	}

	private static final String FILE_NAME = "UD.REPORTS";
	private EDynArray data;
}
