/*
 * Wraps one LEDGER.LOG record keyed by oid, read through Tools.readRecord when constructed and
 * written back by update. Callers read and set whole attributes by the numbered constants, and
 * getComments turns the entries in attribute 10 into rows, optionally keeping only those that list
 * a given gid or are marked "ALL".
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class LedgerLog {
  protected String oid;
  protected int gid;
  protected EDynArray newrec;
  protected EDynArray oldrec;

  public static final int PRINT_LOG = 1;
  public static final int COMPLETE_DATE = 2;
    public static final int ACTION_DATE = 3;
    public static final int ACTION_CODE = 4;
    public static final int NEXT_CALL_DATE = 5;
  public static final int PREVIOUS_PRINT_STATUS = 8;
  public static final int PRINT_QUEUE_STATUS = 9;
  public static final int UPDATE_LOG = 10;

  public static final int BID_FOLLOW_UP_DATE = 11;
  public static final int BID_FOLLOW_UP_ID = 12;
  public static final int BID_FOLLOW_UP_COMMENT = 13;
  public static final int BID_FOLLOW_UP_ACK = 14;
  public static final int ACT_DELIVERY_TIME = 16;
  public static final int MAN_DELIVERY_TIME = 16;
  public static final int MANIFEST_NUMBER = 17;
  public static final int PICKERS = 20;
  public static final int STAGING = 22;
  public static final int SHIPVIAS = 23;
  public static final int TRACKING_NUMBERS = 24;
  public static final int WEIGHTS = 25;
  public static final int FREIGHTS = 26;
  public static final int DOC_PRINTED = 27;
    public static final int HANDLING = 30;
  public static final int FREIGHT_BILLTO = 31;
  public static final int CHARGES = 32;
  public static final int TOTAL_CHARGES = 33;

  public LedgerLog(String oid) {
    this.oid = oid;
    gid = 0;
    oldrec = null;
    // A missing record comes back as null and is replaced by an empty array, so every later method
    // can use newrec without a null check.
    newrec = Tools.readRecord("LEDGER.LOG", oid);
    if (newrec == null)
      newrec = new EDynArray();
  }

  public EDynArray getComments() {
    // Passes 0, which turns off gid filtering and returns every entry.
    return getComments(0);
  }

  /**
   * Each entry of attribute 10 becomes one row of data whose columns are taken from subvalues 4,
   * 2, 3, 5 and 6 in that order; cur counts only the kept entries, so rows stay contiguous when
   * some are skipped.
   */
  public EDynArray getComments(int gid) {
    int ct = newrec.dcount(10);
    int cur = 0;
    EDynArray data = new EDynArray();
    EDynArray chk_gid_array = new EDynArray();
    String chk_gid = "";
    String cmt_text = "";

    for (int line = 1; line <= ct; line++) {
      //if a gid is specified and is not a global comment
      //then only compare the number part of the gid
      if ((gid > 0) && (!newrec.get(10, line, 1).toString().equals("ALL"))) {
        chk_gid = Tools.raise(newrec.get(10, line, 1), 2);
        // Tools.locate searches an array, so the raised value is placed into attribute 1 of a
        // scratch array first.
        chk_gid_array.set(1, chk_gid); //this is needed for tools.locate to work
        // A negative position means gid was not found among that entry's ids.
        int pos = Tools.locate("" + gid, chk_gid_array, 1, 1);
        if (pos < 0) { //does not contain gid
          continue;
        }
      }

      cur++;
      data.set(cur, 1, newrec.get(10, line, 4));
      data.set(cur, 2, newrec.get(10, line, 2));
      data.set(cur, 3, newrec.get(10, line, 3));
      data.set(cur, 4, newrec.get(10, line, 5));
      // Each "~" in the stored text is turned into Tools.AT_SSVM before the text goes into column
      // 5.
      cmt_text = newrec.get(10, line, 6).toString().replaceAll("~", Tools.AT_SSVM);
      data.set(cur, 5, cmt_text);
    }

    return data;
  }

  /**
   * Compares full string forms, and reports false whenever no old copy has been set.
   */
  public boolean changed() {
    if (oldrec == null)
      return false;

    if (oldrec.toString().equals(newrec.toString()))
      return false;

    return true;
  }

  public void update() {
    EDynArray tmp_oldrec = oldrec;
    if (tmp_oldrec == null) {
      tmp_oldrec = new EDynArray();
    }
    // Writes newrec under oid, replacing what LEDGER.LOG held for that key.
    Tools.writeRecord("LEDGER.LOG", oid, newrec);
  }

  public String toString() {
    return newrec.toString();
  }

  public String getOID() {
    return oid;
  }

  public EDynArray getField(int key) {
    return newrec.get(key);
  }

  public void setField(int key, Object value) {
    // The value is stored as its string form, so a null value throws NullPointerException here.
    String new_value = value.toString();
    newrec.set(key, new_value);
  }
}
