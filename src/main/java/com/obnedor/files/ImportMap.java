/*
 * Edits one IMPORT.MAPS record, keeping map as the working copy and oldrec as the stored state it
 * came from. createNew or readRecord must run first to set the id and both arrays. updateRecord
 * then passes both copies to Tools.updateRecord and makes the saved map the new baseline.
 */
package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class ImportMap extends AbstractFile {

  private ContentPane parent;
  private String mapID;
  private EDynArray map;
  private EDynArray oldrec;

  public ImportMap() {
    this(null);
  }

  public ImportMap(ContentPane parent) {
    super("IMPORT.MAPS");
    this.parent = parent;
  }

  public void createNew(String id) {
    mapID = id;
    oldrec = new EDynArray();
    map = new EDynArray();
  }

  public String getID() {
    return mapID;
  }

  /**
   * When no record exists, both copies start empty and false is returned, so the caller can treat
   * the id as new.
   */
  public boolean readRecord(String profileID) {
    mapID = profileID;
    oldrec = Tools.readRecord(getFileCode(), profileID);
    if (oldrec == null) {
      oldrec = new EDynArray();
      map = new EDynArray();
      return false;
    } else {
      map = new EDynArray(oldrec);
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
   * Does nothing while mapID is null or empty, as it is before createNew or readRecord.
   * deleteRecord sends the comment "**" with the delete flag.
   */
  private void updateRecord(boolean delete, StringBuffer comment) {
    if (mapID == null || mapID.isEmpty()) {
      return;
    }
    Tools.updateRecord(parent, mapID, map, oldrec, delete, comment.toString(), getFileCode(), false, true);
    oldrec = new EDynArray(map);
  }

  /**
   * map is null until createNew or readRecord runs, so calling this earlier throws
   * NullPointerException.
   */
  public EDynArray getField(FieldKey key) {
    return map.get(key);
  }

  public void setField(FieldKey key, Object value) {
    map.set(key,value);
  }


  public static final FieldKey MAP_DESCRIPTION = FieldKey.getFieldKey(1);
  public static final FieldKey IMPORT_PROFILE = FieldKey.getFieldKey(2);
  public static final FieldKey FIELD_MAPS = FieldKey.getFieldKey(3);
  public static final FieldKey ACTIONS = FieldKey.getFieldKey(4);
  public static final FieldKey NOTIFICATIONS = FieldKey.getFieldKey(5);
  public static final FieldKey NOTIFY_CONDITIONS = FieldKey.getFieldKey(6);
  public static final FieldKey FIRST_ROW_HEADER = FieldKey.getFieldKey(7);
  public static final FieldKey DELIMITER_OPTIONS = FieldKey.getFieldKey(8);
  public static final FieldKey OTHER_DELIMITER = FieldKey.getFieldKey(9);
  public static final FieldKey CUSTOM_OPTIONS = FieldKey.getFieldKey(10);
}
