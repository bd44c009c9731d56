/*
 * Wraps one COUPON record: it hands the id, the already-read array and its new-item flag to the
 * StandardFile base, and names the record's attribute positions.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;

public class Coupon extends StandardFile {
    public Coupon(String id, EDynArray couponArray, boolean new_item) {
        super(FILENAME);
        setValue(id, couponArray, new_item, false);
    }

    /**
     * Attribute positions 1 to 12 of the COUPON record, read and written through the StandardFile
     * base.
     */
    public static final FieldKey PRODUCT_ID = FieldKey.getFieldKey(1);
    public static final FieldKey DISCOUNT_PERCENTAGE = FieldKey.getFieldKey(2);
    public static final FieldKey DISCOUNT_AMOUNT = FieldKey.getFieldKey(3);
    public static final FieldKey START_DATE = FieldKey.getFieldKey(4);
    public static final FieldKey END_DATE = FieldKey.getFieldKey(5);
    public static final FieldKey MIN_ORDER_AMT = FieldKey.getFieldKey(6);
    public static final FieldKey DESCRIPTION = FieldKey.getFieldKey(7);
    public static final FieldKey INCL_CUS_ONLY_FLAG = FieldKey.getFieldKey(8);
    public static final FieldKey CUS_FLAGGED = FieldKey.getFieldKey(9);
    public static final FieldKey INCL_PLINE_ONLY_FLAG = FieldKey.getFieldKey(10);
    public static final FieldKey PLINE_FLAGGED = FieldKey.getFieldKey(11);
    public static final FieldKey APPLY_GEN_ONLY_FLAG = FieldKey.getFieldKey(12);
    public static final String FILENAME = "COUPON";
}
