package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * Encapsulate a record of TIMESHEET: one time sheet entry (worked time or time off) of a user, or
 * a deduction from an entry (PARENTRECORDID names the entry). The host creates and updates the
 * records (TC.ENTRY.CREATE/UPDATE, TC.DEDUCTION.CREATE/UPDATE); the client reads them.
 */
public class Timesheet {
  /** User the time belongs to. */
  public static final int USERID          = 1;
  /** Eclipse date and time (days * 86400 + seconds) the time starts. */
  public static final int STARTDATETIME   = 2;
  /** Eclipse date and time the time ends. */
  public static final int ENDDATETIME     = 3;
  public static final int NOTES           = 4;
  /** Time off category; empty for worked time. */
  public static final int TIMEOFFCATEGORY = 5;
  /** For a deduction, the id of the entry it is deducted from. */
  public static final int PARENTRECORDID  = 6;
  public static final int DEPARTMENT      = 7;
  /** Who deleted the entry and when; empty while the entry is live. */
  public static final int DELETEINFO      = 8;

  private EDynArray rec;
  private String id;

  /**
   * A new entry, not yet on file; its id is empty until the host creates it.
   */
  public Timesheet() {
    this.id = "";
    this.rec = new EDynArray();
  }

  /**
   * Reads the entry; a missing record reads as empty.
   */
  public Timesheet(String id) {
    this.id = id == null ? "" : id;
    rec = this.id.equals("") ? null : Tools.readRecord("TIMESHEET", this.id);
    if (rec == null) {
      rec = new EDynArray();
    }
  }

  public String getID() {
    return id;
  }

  public EDynArray getField(int field) {
    return rec.get(field);
  }

  public void setField(int field, Object value) {
    rec.set(field, value);
  }
}
