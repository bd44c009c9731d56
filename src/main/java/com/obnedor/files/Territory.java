package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * Represents a TERRITORY record: a branch (or a territory grouping branches) with its
 * descriptions, entities, credit card and check processors, and ship vias.
 * <p>
 * Field numbers known from the record's readers: 1 and 3 the descriptions, 2 the branches of a
 * territory, 4 the branch entity, 6 to 10 the parallel credit card processor fields (one value a
 * processor), 18 the ship vias.
 */
public class Territory extends StandardFile
{
  public Territory(String id) { this(id, null); }
  public Territory(String id, EDynArray record) { this(id, record, false); }

  /**
   * With no record supplied, the stored TERRITORY record is read; if none is found the object
   * starts empty.
   */
  public Territory(String id, EDynArray record, boolean new_item)
  {
    super("TERRITORY");
    this.id = id;
    if (record == null) {
      record = Tools.readRecord("TERRITORY", id);
      if (record == null) record = new EDynArray();
    }
    setValue(id, record, new_item, view_only);
  }

  /** Short description (the branch name). */
  public static final FieldKey SHORT_DESC = FieldKey.getFieldKey(1);
  /** Long description. */
  public static final FieldKey LONG_DESC = FieldKey.getFieldKey(3);
  /** The branch's own entity. */
  public static final FieldKey ENTITY_ID = FieldKey.getFieldKey(4);
  /** The remit-to entity. */
  public static final FieldKey REMIT_ID = FieldKey.getFieldKey(5);
  /** Credit card processors, one value a processor (fields 6 to 10 are parallel). */
  public static final FieldKey PROCESSOR = FieldKey.getFieldKey(6);
  /** Credit card merchant ids, parallel to PROCESSOR. */
  public static final FieldKey MERCHANT_ID = FieldKey.getFieldKey(7);
  /** Additional credit card information, parallel to PROCESSOR. */
  public static final FieldKey CC_ADDL = FieldKey.getFieldKey(10);
  /** Check verification vendor. */
  public static final FieldKey VENDOR = FieldKey.getFieldKey(11);
  /** Check verification processor id. */
  public static final FieldKey PROCESSOR_ID = FieldKey.getFieldKey(12);
  /** Check verification host id. */
  public static final FieldKey HOST_ID = FieldKey.getFieldKey(13);
  /** Check verification service id. */
  public static final FieldKey SERVICE_ID = FieldKey.getFieldKey(14);
  /** The P/O bill-to entity. */
  public static final FieldKey PO_BILLTO_ID = FieldKey.getFieldKey(15);
  /** Price class. */
  public static final FieldKey PRICE_CLASS = FieldKey.getFieldKey(16);
  /** Branch manager. */
  public static final FieldKey BRANCH_MANAGER = FieldKey.getFieldKey(17);
  /** Ship vias of the branch, one a value. */
  public static final FieldKey SHIP_VIAS = FieldKey.getFieldKey(18);
  /** Pick priorities, parallel to SHIP_VIAS. */
  public static final FieldKey PICK_PRIORITY = FieldKey.getFieldKey(19);
  /** Cost center. */
  public static final FieldKey COST_CENTER = FieldKey.getFieldKey(20);
  /** "1" when the branch stocks inventory. */
  public static final FieldKey STOCK_BRANCH = FieldKey.getFieldKey(21);
  /** Branches shown in inventory inquiry, one a value. */
  public static final FieldKey INVENTORY_INQUIRY = FieldKey.getFieldKey(22);
  /** Matrix hierarchy. */
  public static final FieldKey MATRIX_HIERARCHY = FieldKey.getFieldKey(23);
  /** Schneider distributor branch id. */
  public static final FieldKey SCHNEIDER_DIS_BR_ID = FieldKey.getFieldKey(24);
}
