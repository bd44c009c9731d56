package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.files.FieldKey;

/**
 * Instances of this class store data for open orders
 * (i.e. orders that are open in Order Entry),
 * such as the order id number, generation and mode.
 */
public class OEVars extends EDynArray
{
	/**
	* Order entry field position indexes
	*/

	/** Order id number */
	public static final FieldKey OID = FieldKey.getFieldKey(1);
	/** Order generation number */
	public static final FieldKey GEN = FieldKey.getFieldKey(2);
	/** Last File ID */
	public static final FieldKey LDID = FieldKey.getFieldKey(3);
	/** Order Mode (S-Sales, P-Purchases, etc.) */
	public static final FieldKey MODE = FieldKey.getFieldKey(4);
	/** Q/Sign for Order entry internal ledger data */
	public static final FieldKey QSIGN = FieldKey.getFieldKey(5);
	/** New order flag (indicates a newly added order within order entry) */
	public static final FieldKey NEW_ORDER = FieldKey.getFieldKey(6);
	/** New item flag (indicates items have been posted to a previously saved order) */
	public static final FieldKey NEW_ITEM = FieldKey.getFieldKey(7);
	/** Flag set when order entry is posting and exiting */
	public static final FieldKey POST_ENTRY = FieldKey.getFieldKey(8);
	/**
	 * Flag indicates user either was denied access to this order's details
	 *    or was not the operator who checked out the order
	 */
	public static final FieldKey VIEW_ONLY = FieldKey.getFieldKey(9);
	/**
	 *  Flag indicates item(s) have been posted and a cost worksheet needs redisplayed
	 *    due to changes in inventory quantities and/or inventory costs
	 */
	 public static final FieldKey LOG_MV = FieldKey.getFieldKey(10);
	 /** true if the customer has been set on a re-written order */
	 public static final FieldKey IS_COPY_ORDER = FieldKey.getFieldKey(11);
}
