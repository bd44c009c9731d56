/*
 * Defines the record layout of the BUY.LINE file: the constructor names the file and loads the
 * given id and record through the inherited setValue, passing the new-item and view-only flags,
 * while the static keys give the numbered attribute positions callers use to read or write its
 * fields.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;

public class BuyLine extends StandardFile
{
	public BuyLine(String id, EDynArray record, boolean new_item, boolean view_only)
	{
		super("BUY.LINE");
		setValue(id, record, new_item, view_only);
	}

	public static final FieldKey DESCRIPTION = FieldKey.getFieldKey(1);
	public static final FieldKey CENTRAL_WAREHOUSE_TYPE = FieldKey.getFieldKey(2);
	public static final FieldKey SUPER_BUY_LINES = FieldKey.getFieldKey(4);
	public static final FieldKey COMBINE_BRANCH = FieldKey.getFieldKey(5);
	public static final FieldKey PROCURE_GROUP = FieldKey.getFieldKey(6);
	public static final FieldKey DFLT_NS_PRODUCT = FieldKey.getFieldKey(7);
	public static final FieldKey GL_OVERRIDE = FieldKey.getFieldKey(25);
	public static final FieldKey CREDIT_CHECK = FieldKey.getFieldKey(33);
	public static final FieldKey CENTRAL_PO_XFER = FieldKey.getFieldKey(35);
	public static final FieldKey USE_PO_COST = FieldKey.getFieldKey(36);
}
