package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.AbstractFile;
import com.obnedor.files.FieldKey;

public class PDWImportMap extends AbstractFile{
	/** field (01) - description */
	public static final FieldKey FIELD_DESC = FieldKey.getFieldKey(1);
	
	/** field (02:01) - delim */
	public static final FieldKey FIELD_LAYOUT_DELIM = FieldKey.getFieldKey(2, 1);
	/** field (02:02) - env */
	public static final FieldKey FIELD_LAYOUT_ENVELOP = FieldKey.getFieldKey(2, 2);

	/** field (02:03) - start */
	public static final FieldKey FIELD_LAYOUT_START = FieldKey.getFieldKey(2, 3);
	
	/** field (02:04) - leng */
	public static final FieldKey FIELD_LAYOUT_LENGHT = FieldKey.getFieldKey(2, 4);
	
	/** field (03) - desc */
	public static final FieldKey FIELD_LAYOUT_DESC = FieldKey.getFieldKey(3);
	
	/** field (04) - Layout table data */
	public static final FieldKey FIELD_LAYOUT_TAB_DATA = FieldKey.getFieldKey(4);
	
	/** field (05) - ltrim */
	public static final FieldKey FIELD_FROM = FieldKey.getFieldKey(5);
	
	/** field (06) - rtrim */
	public static final FieldKey FIELD_TO = FieldKey.getFieldKey(6);
	
	/** field (09) - Meta field ID */
	public static final FieldKey FIELD_META = FieldKey.getFieldKey(9);
	
	/** field (10) - Meta field label */
	public static final FieldKey FIELD_DATA = FieldKey.getFieldKey(10);
	
	/** field (11:01) - Field identifiers */
	public static final FieldKey FIELD_KEY1 = FieldKey.getFieldKey(11, 1);
	
	/** field (21) - Layout column number data */
	public static final FieldKey FIELD_KEY2 = FieldKey.getFieldKey(21);
	
	/** field (14) - Search flags */
	public static final FieldKey FIELD_SEARCH = FieldKey.getFieldKey(14);
	
	/** field (15) - Convert code */
	public static final FieldKey FIELD_CONVERT = FieldKey.getFieldKey(15);
	
	/** field (16:01) - Price structure */
	public static final FieldKey FIELD_PRICE_ZONE = FieldKey.getFieldKey(16, 1);
	
	/** field (16:02) - Price structure */
	public static final FieldKey FIELD_PRICE_SHEET = FieldKey.getFieldKey(16, 2);
	
	/** field (16:03) - Price structure */
	public static final FieldKey FIELD_PRICE_EFF_DATE = FieldKey.getFieldKey(16, 3);
	
	/** field (16:04) - Price structure */
	public static final FieldKey FIELD_PRICE_UM = FieldKey.getFieldKey(16, 4);
	
	/** field (16:05) - Price structure */
	public static final FieldKey FIELD_PRICE_QTY = FieldKey.getFieldKey(16, 5);
	
	
	private EDynArray mapRec;
	private EDynArray oldrec;
	private String mapId;
	private ContentPane parent;
	
	
	public PDWImportMap() {
		this(null);
	}

	public PDWImportMap(ContentPane parent) {
		super("PDW.IMPORT.MAPS");
		this.parent = parent;
	}
	
	/**
	 * Create a new record.
	 * 
	 * @param id Profile ID
	 */
	public void createNew(String id) {
		mapId = id;
		oldrec = new EDynArray();
		mapRec = new EDynArray();
	}

	/**
	 * Get the Profile ID.
	 * 
	 * @return Profile ID
	 */
	@Override
	public String getID() {
		return mapId;
	}

	/**
	 * Read a Profile Record from disk.
	 * 
	 * @param profileID ID of profile to read
	 * @return false if record wasn't found
	 */
	public boolean readRecord(String profileID) {
		mapId = profileID;
		oldrec = Tools.readRecord(getFileCode(), profileID);
		// A missing record still leaves both arrays empty and non-null, so getField and
		// updateRecord keep working after a false return.
		if (oldrec == null) {
			oldrec = new EDynArray();
			mapRec = new EDynArray();
			return false;
		} else {
			// The working copy is built from oldrec so edits can be compared against the record as
			// read.
			mapRec = new EDynArray(oldrec);
			return true;
		}
	}

	/**
	 * Update the Profile Record on disk.
	 */
	public void updateRecord() {
		updateRecord(false, new StringBuffer());
	}
	
	public void updateRecord(StringBuffer comment) {
		updateRecord(false, comment);
	}
	
	/**
	 * Delete the Profile Record on disk.
	 */
	public void deleteRecord() {
		// Deletion goes through the same update path with the comment "**".
		updateRecord(true, new StringBuffer("**"));
	}
	
	private void updateRecord(boolean delete, StringBuffer comment) {
		// With no map ID set (never created or read) nothing is written; callers get no signal of
		// this.
		if ((mapId == null) || mapId.isEmpty()) {
			return;
		}
		Tools.updateRecord(parent, mapId, mapRec, oldrec, delete, comment.toString(), getFileCode(), false, true);
		// After a write the snapshot becomes a copy of the saved map, so the next update compares
		// against what was just written.
		oldrec = new EDynArray(mapRec);
	}
	
	public EDynArray getField(FieldKey fieldKey) {
		return mapRec.get(fieldKey);
	}
	
	public void setField(FieldKey fieldKey, Object value) {
		mapRec.set(fieldKey, value);
	}

	public EDynArray getMap() {
		return mapRec;
	}
	
	public void setMap(EDynArray profile) {
		mapRec = profile;
	}
	
	public String getFieldDescription(String id) {
		EDynArray descs = getField(FIELD_DATA);
		EDynArray ids = getField(FIELD_META);
		// Fields 09 and 10 are parallel lists: the id at value position vm is labelled by the
		// description at the same position. Only the first match is returned; null means no match.
		for (int vm = 1; vm <= ids.dcount(1); vm++) {
			if (ids.toString(1, vm).equals(id)) {
				return descs.toString(1, vm);
			}
		}
		return null;
	}
	
	public String getFieldID(String desc) {
		EDynArray descs = getField(FIELD_DATA);
		EDynArray ids = getField(FIELD_META);
		// Here the loop runs over the description count, so a description without a matching id
		// yields an empty id string.
		for (int vm = 1; vm <= descs.dcount(1); vm++) {
			if (descs.toString(1, vm).equals(desc)) {
				return ids.toString(1, vm);
			}
		}
		return null;
	}

}
