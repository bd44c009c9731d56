/*
 * Wraps a PRICE.LINE record and names its attribute positions as field keys. One constructor reads
 * the record itself through Tools.readRecord, while the other takes record data the caller already
 * holds. Both pass the data to the inherited setValue along with the new and view-only flags, and
 * values are then reached through the constants below.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * Entiss interface for the PRICE.LINE file.
 */
public class PriceLine extends StandardFile {
	/**
	 * Constructor that reads the record from file. If no record is found,
	 * a new empty record is created.
	 * 
	 * @param id Record ID
	 */
	public PriceLine(String id) {
		super("PRICE.LINE");
		
		EDynArray rec = Tools.readRecord("PRICE.LINE", id);
		boolean new_item = false;
		// When no stored record exists for the ID, the result is an empty record flagged as new,
		// so callers get an instance rather than null.
		if (rec == null) {
			rec = new EDynArray();
			new_item = true;
		}
		
		// This constructor always passes false for view-only, whether or not the record existed.
		setValue(id, rec, new_item, false);
	}
	
	/**
	 * Constructor for already available record data. ID and value will both be stored.
	 * 
	 * @param id Record ID
	 * @param record EDynArray containing the record data
	 * @param new_item true if this is a new record
	 * @param view_only true if the record is only viewed
	 */
	public PriceLine(String id, EDynArray record, boolean new_item, boolean view_only) {
		super("PRICE.LINE");
		// Nothing is read here; the caller supplies the record and decides whether it is new or
		// view-only.
		setValue(id, record, new_item, view_only);
	}
	
	/**
	 * Field keys for attributes 1 to 33, one per attribute, with extra value-level keys for
	 * attributes 10 and 23.
	 */
	public static final FieldKey DESCRIPTION 			= FieldKey.getFieldKey(1);
	public static final FieldKey BASIS		 			= FieldKey.getFieldKey(2);
	public static final FieldKey UM			 			= FieldKey.getFieldKey(3);
	public static final FieldKey SEC_LEVEL				= FieldKey.getFieldKey(4);
	public static final FieldKey HARMON_CODE			= FieldKey.getFieldKey(5);
	public static final FieldKey DEFAULT_UM				= FieldKey.getFieldKey(6);
	public static final FieldKey BUDGET_GROUP			= FieldKey.getFieldKey(7);
	public static final FieldKey DFLT_PER_QTY			= FieldKey.getFieldKey(8);
	public static final FieldKey DFLT_PER_UM			= FieldKey.getFieldKey(9);
	public static final FieldKey GLOBAL_BASIS			= FieldKey.getFieldKey(10);
	/**
	 * GLOBAL_BASIS addresses all of attribute 10, while GLOBAL_BASIS_1 to GLOBAL_BASIS_3 address
	 * its first three values.
	 */
	public static final FieldKey GLOBAL_BASIS_1			= FieldKey.getFieldKey(10, 1);
	public static final FieldKey GLOBAL_BASIS_2			= FieldKey.getFieldKey(10, 2);
	public static final FieldKey GLOBAL_BASIS_3			= FieldKey.getFieldKey(10, 3);	
	public static final FieldKey TAX_EXP_GRPS			= FieldKey.getFieldKey(11);
	public static final FieldKey TAX_EXP_CODES			= FieldKey.getFieldKey(12);
	public static final FieldKey NOTES					= FieldKey.getFieldKey(13);
	public static final FieldKey AUTH_BRS				= FieldKey.getFieldKey(14);
	public static final FieldKey RETURN_MSG				= FieldKey.getFieldKey(15);
	public static final FieldKey PRODUCT_ZONE			= FieldKey.getFieldKey(16);
	public static final FieldKey LIFO_INDEX				= FieldKey.getFieldKey(17);
	public static final FieldKey XFER_DATA				= FieldKey.getFieldKey(18);
	public static final FieldKey CURR_DATA				= FieldKey.getFieldKey(19);
	public static final FieldKey POINT_CACL				= FieldKey.getFieldKey(20);
	public static final FieldKey VALID_PSDC				= FieldKey.getFieldKey(21);
	public static final FieldKey EXCLUDE_NONSTOCK		= FieldKey.getFieldKey(22);
	public static final FieldKey PDW_ITEM				= FieldKey.getFieldKey(23);
	/**
	 * PDW_ITEM_1 and PDW_ITEM_2 likewise address the first two values of attribute 23.
	 */
	public static final FieldKey PDW_ITEM_1				= FieldKey.getFieldKey(23, 1);
	public static final FieldKey PDW_ITEM_2				= FieldKey.getFieldKey(23, 2);
	public static final FieldKey INV_ACCT				= FieldKey.getFieldKey(24);
	public static final FieldKey GL_OVERRIDE			= FieldKey.getFieldKey(25);
	public static final FieldKey CUTTABLE				= FieldKey.getFieldKey(26);
	public static final FieldKey MINPRICEBASIS			= FieldKey.getFieldKey(27);
	public static final FieldKey COST_BRANCH			= FieldKey.getFieldKey(28);
	public static final FieldKey USE_TILDE				= FieldKey.getFieldKey(29);
	public static final FieldKey AVALARA_TAX_CODE		= FieldKey.getFieldKey(30);
	public static final FieldKey REQUIRE_MTRS			= FieldKey.getFieldKey(31);
	public static final FieldKey AVALARA_ALWAYS_TAX 	= FieldKey.getFieldKey(32);
	public static final FieldKey REBATE_ORDER_DATE 		= FieldKey.getFieldKey(33);
	
	/**
	 * These are plain text constants rather than field keys and address no attribute of the
	 * record.
	 */
	public static final String AVG_COST = "AVG-COST";
	public static final String LAST_COST = "LASTCOST";
}
