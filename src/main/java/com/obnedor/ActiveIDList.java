/*
 * Stores ID names and their values as string pairs in a Hashtable, and converts between internal
 * ID names and display names for an idListDialog. getValidIDList and getValidDisplayList are
 * parallel lists: position n in one names the same ID as position n in the other. getInternalID
 * maps a display name back to its internal name. parseToArray flattens the stored pairs into an
 * EDynArray.
 */
package com.obnedor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is the java representation of an active ID list. It acts as a Hashtable 
 * for access to the id/value pairs contained within.
 */ 
public class ActiveIDList extends Hashtable<String, String> 
{
    /**
     * These constants are the internal names that getValidIDList lists and getInternalID returns,
     * and they serve as keys for the table.
     */
    public static final String ENTITY_ID	= "ENTITY_ID";
    public static final String PRODUCT_ID	= "PRODUCT_ID";
    public static final String ORDER_ID		= "ORDER_ID";
    public static final String ORDER_GEN	= "ORDER_GEN";
    public static final String TRACKER_ID	= "TRACKER_ID";
    public static final String LINE_ITEM_ID	= "LINE_ITEM_ID";
    public static final String ACTIVE_ID	= "ACTIVE_ID";
    public static final String USER	    = "USER";
    public static final String UDS_ID	    = "UDS_ID";
    public static final String BRANCH_ID	    = "BRANCH_ID";
    public static final String STOCK_BR_ID	    = "STOCK_BR_ID";
    public static final String MANIFEST_ID	    = "MANIFEST_ID";
    public static final String MSDS_ID          = "MSDS_ID";
    public static final String MTR_ID           = "MTR_ID";

    // Build an array with one "id<VM>value" entry per stored pair.
    public EDynArray parseToArray() {
	EDynArray result = new EDynArray();

	// Hashtable key enumeration does not follow insertion order, so the order of entries in the
	// result is not fixed; set(-1, ...) appends each pair as a new entry.
	for (Enumeration<String> keys = keys(); keys.hasMoreElements();){
	    Object key = keys.nextElement();
	    Object val = get(key);
	    result.set(-1, key.toString() + '\u00fd' + val.toString());
        }

	return result;
    }

    // Get the valid keys from which an idListDialog may be created.
    public static EDynArray getValidIDList() {
	EDynArray validList = new EDynArray();

	// Positions 1 to 14 must line up with getValidDisplayList, so adding an ID means adding it at
	// the same position in both lists and adding a branch in getInternalID.
	validList.set(1,1,ACTIVE_ID);
	validList.set(1,2,ENTITY_ID);
	validList.set(1,3,PRODUCT_ID);
	validList.set(1,4,ORDER_ID);
	validList.set(1,5,ORDER_GEN);
	validList.set(1,6,TRACKER_ID);
	validList.set(1,7,LINE_ITEM_ID);
	validList.set(1,8,USER);
        validList.set(1,9,UDS_ID);
        validList.set(1,10,BRANCH_ID);
        validList.set(1,11,STOCK_BR_ID);
        validList.set(1,12,MANIFEST_ID);
        validList.set(1,13,MSDS_ID);
        validList.set(1,14,MTR_ID);

	return validList;
     }

     // Get the valid names from which an idListDialog may be created.
     public static EDynArray getValidDisplayList() {
	EDynArray validList = new EDynArray();

	// Each name here must exactly match a string tested in getInternalID, for example "Branch" at
	// position 10 maps back to BRANCH_ID.
	validList.set(1,1,"Active ID");
	validList.set(1,2,"Entity ID");
	validList.set(1,3,"Product ID");
	validList.set(1,4,"Order ID");
	validList.set(1,5,"Order Generation");
	validList.set(1,6,"Tracker ID");
	validList.set(1,7,"Line Item ID");
	validList.set(1,8,"User ID");
        validList.set(1,9,"UDS ID");
        validList.set(1,10,"Branch");
        validList.set(1,11,"Stock Branch");
        validList.set(1,12,"Manifest ID");
        validList.set(1,13,"MSDS ID");
        validList.set(1,14,"MTR ID");

	return validList;
    }

    // Get the valid internal ID given the display.
    public static String getInternalID(String desc) {
	// Matching is exact and case-sensitive; unlisted text such as "branch" falls through to
	// ACTIVE_ID, so it cannot be told apart from "Active ID".
	if (desc.equals("Active ID"))
	    return ACTIVE_ID;
	else if (desc.equals("Entity ID"))
	    return ENTITY_ID;
	else if (desc.equals("Product ID"))
	    return PRODUCT_ID;
	else if (desc.equals("Order ID"))
	    return ORDER_ID;
	else if (desc.equals("Order Generation"))
	    return ORDER_GEN;
	else if (desc.equals("Tracker ID"))
	    return TRACKER_ID;
	else if (desc.equals("Line Item ID"))
	    return LINE_ITEM_ID;
	else if (desc.equals("User ID"))
	    return USER;
	else if (desc.equals("UDS ID"))
	    return UDS_ID;
	else if (desc.equals("Branch"))
	    return BRANCH_ID;
	else if (desc.equals("Stock Branch"))
	    return STOCK_BR_ID;
	else if (desc.equals("Manifest ID"))
	    return MANIFEST_ID;
        else if (desc.equals("MSDS ID"))
	    return MSDS_ID;
        else if (desc.equals("MTR ID"))
	    return MTR_ID;
        else
	    return ACTIVE_ID;
    }

}
