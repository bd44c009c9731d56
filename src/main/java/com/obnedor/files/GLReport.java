/*
 * Holds one record of the GENLED.RPT file for editing. It keeps the working copy new_rec, which
 * comes from the superclass, next to old_rec, a snapshot taken whenever a value is loaded or
 * saved. setValue loads the record and fills defaults for a new item, isChanged compares the two
 * copies, and update writes the working copy and takes the snapshot again. Edits are therefore
 * tracked against the last load or save.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class GLReport extends StandardFile {
  protected EDynArray old_rec;

  /**
   * Reads the record for id and loads it as an existing, editable item.
   */
  public GLReport(String id) {
    super("GENLED.RPT");
    setValue(id, Tools.readRecord("GENLED.RPT", id), false, false);
  }

  public GLReport(String id, EDynArray data, boolean new_item, boolean view_only) {
    super("GENLED.RPT");
    setValue(id, data, new_item, view_only);
  }

  /**
   * For a new item the defaults are written after the superclass call, so they replace whatever
   * new_rec held at positions 1 to 8 and 31.
   */
  @Override
  public void setValue(String id, EDynArray data, boolean new_item, boolean view_only) {
    super.setValue(id,data,new_item,view_only);
    if (new_item) {
      // defaults for a new report
      new_rec.set(1,"1");
      new_rec.set(2,"1");
      new_rec.set(3,"0");
      new_rec.set(4,"ALL");
      new_rec.set(5,"1");
      new_rec.set(6,"1");
      new_rec.set(7,"1");
      new_rec.set(8,"3");
      new_rec.set(31,"0");
    }
    // The snapshot is taken after the defaults, so the defaults alone do not count as a change; a
    // new item still reports a change through new_item in isChanged.
    old_rec = new EDynArray (new_rec);  
  }

  /**
   * Re-reads the stored copy by id without touching new_rec or old_rec.
   */
  protected EDynArray getRecord () {
    return Tools.readRecord("GENLED.RPT", this.id);
  }

  public boolean isChanged() {
    return (new_item || !new_rec.equals(old_rec));
  }

  /**
   * Clearing new_item and resyncing old_rec after the write makes isChanged return false until the
   * next edit.
   */
  public void update() {
    Tools.writeRecord("GENLED.RPT",this.getID(),this.getValue());
    old_rec.setValue(new_rec);
    this.new_item = false;
  }
  
  /**
   * Keys with two numbers, such as SHOWZEROLN as (5,1), address one value inside a field.
   */
  public final static FieldKey TYPE = FieldKey.getFieldKey(1);
  public final static FieldKey BRANCH = FieldKey.getFieldKey(4);
  public final static FieldKey SHOWZEROLN = FieldKey.getFieldKey(5,1);
  public final static FieldKey SHOWZEROBR = FieldKey.getFieldKey(5,2);
  public final static FieldKey DETAIL = FieldKey.getFieldKey(6);
  public final static FieldKey UNITS = FieldKey.getFieldKey(7);
  public final static FieldKey DATE = FieldKey.getFieldKey(9);
  public final static FieldKey DATA = FieldKey.getFieldKey(10);
  public final static FieldKey SDATE = FieldKey.getFieldKey(11);
  public final static FieldKey EDATE = FieldKey.getFieldKey(12);
  public final static FieldKey HEADER = FieldKey.getFieldKey(13);
  public final static FieldKey FIELD_14 = FieldKey.getFieldKey(14);
  public final static FieldKey GLN = FieldKey.getFieldKey(15);
  public final static FieldKey STACK = FieldKey.getFieldKey(18);
  public final static FieldKey TITLE = FieldKey.getFieldKey(21);
  public final static FieldKey TEMPLATE = FieldKey.getFieldKey(22,1);
  public final static FieldKey START_FIELD = FieldKey.getFieldKey(22,2);
  public final static FieldKey END_FIELD = FieldKey.getFieldKey(22,3);
  public final static FieldKey CUSNAME = FieldKey.getFieldKey(23);
  public final static FieldKey ALLOWCHANGE = FieldKey.getFieldKey(24);
  public final static FieldKey VALIDATE = FieldKey.getFieldKey(25);
  public final static FieldKey RECORD_DELIM = FieldKey.getFieldKey(26,1);
  public final static FieldKey COLUMN_DELIM = FieldKey.getFieldKey(26,2);
  public final static FieldKey TRIM_BLANKS = FieldKey.getFieldKey(26,3);
  public final static FieldKey NEGATIVES_AS = FieldKey.getFieldKey(26,4);
  public final static FieldKey CURRENCY = FieldKey.getFieldKey(27);
  public final static FieldKey USE_BRACKETS = FieldKey.getFieldKey(28);
  public final static FieldKey COL_WIDTH = FieldKey.getFieldKey(29);
  public final static FieldKey DEC_PERCENT = FieldKey.getFieldKey(30);
  public final static FieldKey SUBLEDGER_OPT = FieldKey.getFieldKey(31,1);
  public final static FieldKey SUBLEDGERS = FieldKey.getFieldKey(31,2);
  public final static FieldKey ACCOUNT_BAL = FieldKey.getFieldKey(31,3);
  public final static FieldKey START_DATES = FieldKey.getFieldKey(32);
  public final static FieldKey END_DATES = FieldKey.getFieldKey(43);

}
