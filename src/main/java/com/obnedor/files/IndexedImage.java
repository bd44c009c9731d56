/*
 * Wraps a single record array and addresses it through FieldKey positions, choosing the depth of
 * each read or write from how many positions the key sets. It holds no file name or id and saves
 * nothing itself. Callers pass the array in or take it out with getRec.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;

public class IndexedImage  {

  private EDynArray rec;

  public IndexedImage() {
    rec = new EDynArray("*");
  }

  /**
   * Keeps the given array itself, so setField changes show in the caller's array.
   */
  public IndexedImage(EDynArray data) {
    rec = data;
  }

  /**
   * A positive svm_pos selects all three levels; otherwise a positive vm_pos selects two;
   * otherwise the whole field is used. IMG_PATH, keyed (10,1,1), writes one subvalue, while
   * DOC_PROFILE, keyed (10), replaces all of field 10, including those subvalues.
   */
  public void setField(FieldKey key, Object value) {
    if (key.svm_pos > 0) {
      rec.set(key.am_pos, key.vm_pos, key.svm_pos, value);
    } else if (key.vm_pos > 0) {
      rec.set(key.am_pos, key.vm_pos, value);
    } else {
      rec.set(key.am_pos, value);
    }
  }

  /**
   * Uses the same depth rules as setField.
   */
  public EDynArray getField(FieldKey key) {
    if (key.svm_pos > 0) {
      return rec.get(key.am_pos, key.vm_pos, key.svm_pos);
    } else if (key.vm_pos > 0) {
      return rec.get(key.am_pos, key.vm_pos);
    } else {
      return rec.get(key.am_pos);
    }
  }

  public EDynArray getRec() {
    return rec;
  }

  public static final FieldKey DESC = FieldKey.getFieldKey(1);
  public static final FieldKey USER_ID = FieldKey.getFieldKey(2);
  public static final FieldKey ENTITY_ID = FieldKey.getFieldKey(3);
  public static final FieldKey LEDGER_ID = FieldKey.getFieldKey(4);
  public static final FieldKey PRODUCT_ID = FieldKey.getFieldKey(5);
  public static final FieldKey TRACKER_ID = FieldKey.getFieldKey(6);
  public static final FieldKey PRODUCT_CAT = FieldKey.getFieldKey(7);
  public static final FieldKey USER_DEFINED = FieldKey.getFieldKey(8);
  public static final FieldKey DOC_PROFILE = FieldKey.getFieldKey(10);
  public static final FieldKey IMG_PATH = FieldKey.getFieldKey(10,1,1);
  public static final FieldKey FILE_SIZE = FieldKey.getFieldKey(10,1,2);
  public static final FieldKey BARCODE_FLAG = FieldKey.getFieldKey(10,1,3);
  public static final FieldKey ATTCH_POINT = FieldKey.getFieldKey(10,1,4);
  public static final FieldKey DOC_PROF = FieldKey.getFieldKey(10,1,5);
  public static final FieldKey IMG_DESC = FieldKey.getFieldKey(10,1,6);
  public static final FieldKey SERIAL_NUM = FieldKey.getFieldKey(10,1,7);
  public static final FieldKey TIME_DATE = FieldKey.getFieldKey(10,1,8);
  public static final FieldKey AT_POINTS = FieldKey.getFieldKey(10,1,9);
  public static final FieldKey DISP_ERR = FieldKey.getFieldKey(10,1,10);

  public static final FieldKey MSDS_SHEET = FieldKey.getFieldKey(11);
  public static final FieldKey MTR_SHEET = FieldKey.getFieldKey(12);
}
