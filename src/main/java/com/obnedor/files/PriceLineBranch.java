package com.obnedor.files;

import com.obnedor.EDynArray;

/**
 * Entiss interface for the PRICE.LINE.BR file.
 */
public class PriceLineBranch extends BranchatedFile {
	public PriceLineBranch(String id, EDynArray boss_rec, boolean new_item, boolean view_only) {
		super("PRICE.LINE.BR", 'L', 10, id, boss_rec, new_item, view_only);
	}
	
	@Override
	public String getField(int br_pos, FieldKey key) {
		String value = super.getField(br_pos, key);
		
		// An empty value stays empty, "0" becomes "0" with label Yes, and any other value, such as
		// "1" or "X", becomes "1" with label No.
		if (key.equals(NO_CHECK_AVAIL)) {
			if (value.equals("")) {
				return value;
			}
			else if (value.equals("0")) {
				value = "0\u00FDYes";
			}
			else {
				value = "1\u00FDNo";
			}
		}
		if (key.equals(CTRL_TYPE)) {
			// N, L and D gain their labels; any other control type, including empty, is returned
			// unchanged.
			if (value.equals("N"))
				value = "N\u00FDNone";
			else if (value.equals("L"))
				value = "L\u00FDLot";
			else if (value.equals("D"))
				value = "D\u00FDDetail Lot";
		}

		return value;
	}
	
	public static final FieldKey NO_CHECK_AVAIL 	= FieldKey.getFieldKey(1);
	public static final FieldKey LAST_RANK 			= FieldKey.getFieldKey(2);
	public static final FieldKey PASS_DISC 			= FieldKey.getFieldKey(3);
	public static final FieldKey POINTS_INFO 		= FieldKey.getFieldKey(4);
	public static final FieldKey MIN_GP 			= FieldKey.getFieldKey(5);
	public static final FieldKey CTRL_TYPE 			= FieldKey.getFieldKey(6);
	public static final FieldKey BRANCH_LIST 		= FieldKey.getFieldKey(10);
	
	/**
	 * The point names use attribute 4 and the minimum-margin names use attribute 5, so each
	 * name reads and writes its own value.
	 */
	public static final FieldKey STOCK_POINT 		= FieldKey.getFieldKey(4, 1);
	public static final FieldKey DIRECT_POINT 		= FieldKey.getFieldKey(4, 2);
	public static final FieldKey STOCK_MIN_GP 		= FieldKey.getFieldKey(5, 1);
	public static final FieldKey DIRECT_MIN_GP 		= FieldKey.getFieldKey(5, 2);
	public static final FieldKey REP_STK_MIN_GP 	= FieldKey.getFieldKey(5, 3);
	public static final FieldKey REP_DIR_MIN_GP 	= FieldKey.getFieldKey(5, 4);
	
	public static final FieldKey PROGRAM_POINTS 	= FieldKey.getFieldKey(7);
	public static final FieldKey EXCL_CYCLE 		= FieldKey.getFieldKey(8);
	public static final FieldKey INCR_PICK_QTY 		= FieldKey.getFieldKey(9);
	public static final FieldKey NOTIFY_COGS 		= FieldKey.getFieldKey(13);
	public static final FieldKey NON_ECON_RETURN_AMT = FieldKey.getFieldKey(14);
}
