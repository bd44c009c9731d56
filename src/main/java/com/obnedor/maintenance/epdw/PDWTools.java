package com.obnedor.maintenance.epdw;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.intuit.dms.framework.logging.Logger;

/**
 * PDW Related tools used throughout the PDW cabinet
 */
public class PDWTools {


	/**
	 * Get only the authorization information for PDW
	 * @return
	 */
	public static EDynArray checkAuth(){
		// Field 1 holds the message and field 2 the allowed flag; on a failed call both stay
		// empty, which callers read as not authorized.
		EDynArray authData = new EDynArray();
		EclipseSubroutine subr = new EclipseSubroutine("EPDW.CHECK.AUTH",2);
		try {
			subr.call();
			authData.set(1,subr.getArg(0).toString());
			authData.set(2,subr.getArg(1).toString());
		} catch (Exception e) {
			String msg = "Error encountered while calling EPDW.CHECK.AUTH";
			LOGGER.error(msg, e);
		}

		return authData;
	}

	/**
	 * Format a table for use.
	 * @param orig_table
	 * @return
	 */
	public static EDynArray getFlatFormulaData(EDynArray orig_table) {
		EDynArray data = new EDynArray();
		// Works on a clone so the caller's table is not changed by the removals.
		EDynArray table = orig_table.clone();


		int rows = table.dcount();

		// delete the blank line(s)
		for (int attb = rows; attb >= 1; attb--) {
			if (table.get(attb).toString().replace('\u00fd', ' ').trim().isEmpty())
				table.remove(attb);
		}

		// recompute lines
		rows = table.dcount();
		for (int attb = 1; attb <= rows; attb++) {

			// now put back values
			for (int col = 1; col <= 2; col++) {
				String value = table.toString(attb, col, 1);

				// On the last line the second column is kept only when it is "^".
				if (attb == rows && col == 2 && !value.equals("^"))
					continue;

				// A value is kept when it is non-blank or its line has a first column, so blank
				// second columns survive on real lines.
				if ((!value.isEmpty()) || (!table.toString(attb, 1, 1).isEmpty())) {
					data.set(attb, col, value);
				}
			}
		}

		return data;
	}

	/**
	 * Format the filter info
	 * @param filterData
	 * @return formatted filter info
	 */
	public static EDynArray parseFilterInfo(EDynArray filterData) {
		EDynArray filterInfo = new EDynArray();
		// The last line of filterData is never copied, since the loop stops before dcount.
		for(int i = 1; i < filterData.dcount(); i++){
    		filterInfo.set(i,1,filterData.get(i,1,1).toString());
    		filterInfo.set(i,2,filterData.get(i,2,1).toString());
    		// The third field is wrapped in double quotes.
    		filterInfo.set(i,3,"\""+filterData.get(i,3,1).toString()+"\"");
    		filterInfo.set(i,4,filterData.get(i,4,1).toString());
		}
		// Lowers the delimiters one level so each filter becomes a single field.
		filterInfo = filterInfo.lower(1);
		return filterInfo;
	}

	/** Class name. */
	private static final String CLASS_NAME = PDWTools.class.getName();

	/** Logger instance for reporting errors and output. */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);


}
