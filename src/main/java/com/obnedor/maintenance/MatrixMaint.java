/*
 * Launches the MATRIX.MAINT host program with the matrix type, branches, codes, dates and
 * view-only flag packed into one argument list.
 */
package com.obnedor.maintenance;

import com.obnedor.EDynArray;
import com.obnedor.EtermProgram;

public class MatrixMaint extends EtermProgram
{
	/**
	 * Matrix type codes for a sell or a buy matrix, passed as the first argument.
	 */
	public final static String SELL_MATRIX = "S";
	public final static String BUY_MATRIX = "B";

	public MatrixMaint(String matrix_type, String br, String with_br, String cc, String pp, String effective_date, boolean view_only)
	{
		// Short form that leaves branch_mv and expire_date empty.
		this(matrix_type,br,with_br,cc,pp,"",effective_date,"",view_only);
	}

	public MatrixMaint(String matrix_type, String br, String with_br, String cc, String pp, String branch_mv, String effective_date, String expire_date, boolean view_only)
	{
		super("MATRIX.MAINT");

		// The order is type, br, with_br, branch_mv, cc, pp, effective date, expire date, then "1"
		// for view-only or empty otherwise, all joined by the same separator character.
		EDynArray arg_list = new EDynArray(matrix_type+"\u00fd"+br+"\u00fd"+with_br+"\u00fd"+branch_mv+"\u00fd"+cc+"\u00fd"+pp+"\u00fd"+effective_date+"\u00fd"+expire_date+"\u00fd"+(view_only ? "1" : ""));
		setArguments(arg_list);
	} // end constructor
} // end class MatrixMaint
