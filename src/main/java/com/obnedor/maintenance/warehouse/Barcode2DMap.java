/*
 * Wraps one record of the BARCODE.MAPS file and keeps two copies of it. mapRec is the working copy
 * that getField, setField and setMap edit. oldrec holds the state last read or written. createNew
 * or readRecord must run before any field access, because both copies stay null until then.
 * updateRecord hands both copies to Tools.updateRecord with a delete flag, then rebuilds oldrec
 * from mapRec.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.AbstractFile;
import com.obnedor.files.FieldKey;

/**
 * Barcode 2D File
 */
public class Barcode2DMap extends AbstractFile {
    // ------------------------------------------------------------------------
    // class variables
    // ------------------------------------------------------------------------
    public static final FieldKey FIELD_DESC = FieldKey.getFieldKey(1);
    /**
     * The maintenance screen stores TYPE, POS and PREFIX as parallel value lists, so value n of
     * each field together describes table row n.
     */
    public static final FieldKey FIELD_LAYOUT_DELIM = FieldKey.getFieldKey(3);
    public static final FieldKey FIELD_LAYOUT_TYPE = FieldKey.getFieldKey(4);
    public static final FieldKey FIELD_LAYOUT_PREFIX = FieldKey.getFieldKey(5);
    public static final FieldKey FIELD_LAYOUT_POS = FieldKey.getFieldKey(6);

    // ------------------------------------------------------------------------
    // instance variables
    // ------------------------------------------------------------------------
    private ContentPane parent;
    private String mapId;
    /**
     * Starts null, so getField, setField and updateRecord fail with a NullPointerException until
     * createNew or readRecord has run.
     */
    private EDynArray mapRec;
    private EDynArray oldrec;

    // ------------------------------------------------------------------------
    // class constructors
    // ------------------------------------------------------------------------
    public Barcode2DMap() {
	this(null);
    }

    // ------------------------------------------------------------------------
    // class constructors
    // ------------------------------------------------------------------------
    public Barcode2DMap(ContentPane parent) {
	super("BARCODE.MAPS");
	this.parent = parent;
    }

    /**
     * Starts a record with no stored state: both copies are empty, so the first update passes an
     * empty old record.
     */
    public void createNew(String id) {
	mapId = id;
	oldrec = new EDynArray();
	mapRec = new EDynArray();
    }

    // ------------------------------------------------------------------------
    /**
     * Gets the ID attribute of the AbstractFile object
     * 
     * @return The ID value
     */
    @Override
    public String getID() {
	return mapId;
    }

    // ------------------------------------------------------------------------
    /**
     * Read the Profile Record
     * 
     */
    public boolean readRecord(String profileID) {
	// The id is kept even when no record exists, so a later updateRecord still writes under
	// profileID. A null read leaves both copies empty and returns false.
	mapId = profileID;
	oldrec = Tools.readRecord(this.getFileCode(), profileID);
	if (oldrec == null) {
	    oldrec = new EDynArray();
	    mapRec = new EDynArray();
	    return false;
	} else {
	    mapRec = new EDynArray(oldrec);
	    return true;
	}
    }

    public void updateRecord() {
	updateRecord(false, new StringBuffer());
    }

    // ------------------------------------------------------------------------
    /**
     * Updates the record
     * 
     */
    public void updateRecord(StringBuffer comment) {
	updateRecord(false, comment);
    }

    // ------------------------------------------------------------------------
    /**
     * Deletes the record
     * 
     */
    public void deleteRecord() {
	updateRecord(true, new StringBuffer("**"));
    }

    // ------------------------------------------------------------------------
    /**
     * Updates or Deletes the profile from the database
     * 
     * @param delete Flag to set the record for deletion
     */
    private void updateRecord(boolean delete, StringBuffer comment) {
	// With no id there is no key to write under, so the call silently does nothing.
	if (mapId == null || mapId.isEmpty())
	    return;

	// The trailing false and true flags are passed through unchanged to Tools.updateRecord.
	Tools.updateRecord(parent, mapId, mapRec, oldrec, delete, comment.toString(), getFileCode(), false, true);
	// The just-written state becomes the old record, so the next update is passed this save as its
	// baseline.
	oldrec = new EDynArray(mapRec);
    }

    /**
     * Get a Field
     * 
     */
    public EDynArray getField(FieldKey key) {
	// Returns the sub-array stored under the key; the maintenance screen calls toString and dcount
	// on it directly.
	return mapRec.get(key);
    }

    // ------------------------------------------------------------------------
    /**
     * Set a Field
     * 
     */
    public void setField(FieldKey key, Object value) {
	mapRec.set(key, value);
    }

    public EDynArray getMap() {
	return mapRec;
    }

    /**
     * Replaces only the working copy; oldrec is untouched, so the next update still passes the
     * last read or written state as old.
     */
    public void setMap(EDynArray profile) {
	mapRec = profile;
    }
}
