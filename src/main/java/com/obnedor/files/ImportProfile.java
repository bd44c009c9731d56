/*
 * Edits one IMPORT.PROFILES record: profile is the working copy, oldrec the stored baseline, and
 * updateRecord saves through Tools.updateRecord and then rebuilds oldrec. The record also lists
 * its importable fields as parallel values, with labels in FIELD_LABEL and ids in FIELD_ID. The
 * lookup methods translate between the two by matching value positions.
 */
package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class ImportProfile extends AbstractFile {

  private ContentPane parent;
  private String profileID;
  private EDynArray profile;
  private EDynArray oldrec;

  public ImportProfile() {
    this(null);
  }

  public ImportProfile(ContentPane parent) {
    super("IMPORT.PROFILES");
    this.parent = parent;
  }

  public void createNew(String id) {
    profileID = id;
    oldrec = new EDynArray();
    profile = new EDynArray();
  }

  @Override
  public String getID() {
    return profileID;
  }

  /**
   * Returns false and leaves both copies empty when the id has no stored record.
   */
  public boolean readRecord(String profileID) {
    this.profileID = profileID;
    oldrec = Tools.readRecord(getFileCode(), profileID);
    if (oldrec == null) {
      oldrec = new EDynArray();
      profile = new EDynArray();
      return false;
    } else {
      profile = new EDynArray(oldrec);
      return true;
    }
  }

  public void updateRecord() {
    updateRecord(false, new StringBuffer());
  }

  public void updateRecord(StringBuffer comment) {
    updateRecord(false, comment);
  }

  public void deleteRecord() {
    updateRecord(true, new StringBuffer("**"));
  }

  /**
   * Skipped when no id is set. After a save, oldrec is rebuilt from profile so later saves compare
   * against what was just written.
   */
  private void updateRecord(boolean delete, StringBuffer comment) {
    if (profileID == null || profileID.isEmpty()) {
      return;
    }
    Tools.updateRecord(parent, profileID, profile, oldrec, delete, comment.toString(), getFileCode(), false, true);
    oldrec = new EDynArray(profile);
  }

  public EDynArray getField(FieldKey key) {
    return profile.get(key);
  }

  public void setField(FieldKey key, Object value) {
    profile.set(key, value);
  }

  /**
   * Walks the ids by value position and returns the label at the same position, and the first
   * match wins. For ids A and B with labels Amount and Branch, "B" matches at position 2 and
   * yields "Branch". Returns null when no id matches.
   */
  public String getFieldDescription(String fieldID) {
    EDynArray labels = getField(FIELD_LABEL);
    EDynArray ids = getField(FIELD_ID);
    for (int vm = 1; vm <= ids.dcount(1); vm++) {
      if (ids.toString(1, vm).equals(fieldID)) {
        return labels.toString(1, vm);
      }
    }

    return null; // never found
  }

  /**
   * The reverse of getFieldDescription: matches on the label and returns the id at the same value
   * position, or null if no label matches.
   */
  public String getFieldID(String fieldLabel) {
    EDynArray labels = getField(FIELD_LABEL);
    EDynArray ids = getField(FIELD_ID);
    for (int vm = 1; vm <= labels.dcount(1); vm++) {
      String label = labels.toString(1, vm);
      if (label.equals(fieldLabel)) {
        return ids.toString(1, vm);
      }
    }
    return null; // never found
  }

  /**
   * True only when the first value of the ECLIPSE_ONLY field is exactly "1"; any other value
   * counts as false.
   */
  public boolean isEclipseOnly() {
    return getField(ECLIPSE_ONLY).toString(1, 1).equals("1");
  }

  public static final FieldKey ACTION_CLASS = FieldKey.getFieldKey(1);
  public static final FieldKey PICK_ROUTINE = FieldKey.getFieldKey(2);
  public static final FieldKey ECLIPSE_ONLY = FieldKey.getFieldKey(3);
  public static final FieldKey UNIVERSE_FILE = FieldKey.getFieldKey(4);
  public static final FieldKey ORD_ENTRY_ONLY = FieldKey.getFieldKey(5);
  public static final FieldKey BANK_RECONCILIATION_ONLY = FieldKey.getFieldKey(6);
  public static final FieldKey FIELD_LABEL = FieldKey.getFieldKey(11);
  public static final FieldKey FIELD_ID = FieldKey.getFieldKey(12);
  public static final FieldKey FIELD_REQUIRED = FieldKey.getFieldKey(13);
  public static final FieldKey FIELD_CONSTANT_ALLOWED = FieldKey.getFieldKey(14);
  public static final FieldKey FIELD_DEFAULT_ALLOWED = FieldKey.getFieldKey(15);
  public static final FieldKey FIELD_VALIDATION = FieldKey.getFieldKey(16);
  public static final FieldKey FIELD_CONVERSION = FieldKey.getFieldKey(17);
}
