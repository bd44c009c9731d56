/*
 * Wraps one record of the SOLAR.ADDL.INFO file through StandardFile, and names its first eight
 * fields with keys.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;

public class SolarAddlInfo extends StandardFile {
  public SolarAddlInfo(String id, EDynArray newRec,
                       boolean newItem, boolean viewOnly) {
    // The superclass is bound to the file name first, then setValue stores the id, the record and
    // the new and view-only flags.
    super("SOLAR.ADDL.INFO");
    setValue(id,newRec,newItem,viewOnly);
  }

  /**
   * Each key maps a name to one field number in the record, from 1 through 8, with no sub-value.
   */
  public static final FieldKey UPDATED_USER          = FieldKey.getFieldKey(1);
  public static final FieldKey UPDATED_DATE          = FieldKey.getFieldKey(2);
  public static final FieldKey UPDATED_TIME          = FieldKey.getFieldKey(3);
  public static final FieldKey DESCRIPTION           = FieldKey.getFieldKey(4);
  public static final FieldKey TYPE                  = FieldKey.getFieldKey(5);
  public static final FieldKey RELATIVE_PATH         = FieldKey.getFieldKey(6);
  public static final FieldKey FILE_NAME             = FieldKey.getFieldKey(7);
  public static final FieldKey NOTES                 = FieldKey.getFieldKey(8);
}
