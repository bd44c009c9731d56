package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.AbstractFile;
import com.obnedor.files.FieldKey;

/**
 * Represents a PDW.EXPORT.MAPS data record.
 */
public class PDWDataExportMap extends AbstractFile
{
	private ContentPane parent;
	private String mapId;
	private EDynArray map;
	private EDynArray oldrec;
	private EDynArray additionalRec;
	
	
	/**
	 * Creates a new PDWDataExportMap file object.
	 */
	public PDWDataExportMap()
	{
		this(null);
	}
	
	
	/**
	 * Creates a new PDWDataExportMap object with the specified dialog parent.
	 * 
	 * @param parent The current dialog parent
	 */
	public PDWDataExportMap(ContentPane parent)
	{
		super("PDW.EXPORT.MAPS");
		this.parent = parent;
	}
	
	
	/**
	 * Starts a new, empty map with the specified ID.
	 * 
	 * @param id The ID to create with.
	 */
	public void createNew(String id)
	{
		mapId = id;
		oldrec = new EDynArray();
		map = new EDynArray();
		additionalRec = new EDynArray();
	}
	
	
	/**
	 * Returns the map ID (Map Name).
	 * 
	 * @return The map ID.
	 */
	public String getID()
	{
		return mapId;
	}
	
	
	/**
	 * Gets the specified record.
	 * 
	 * @param mapId The map ID to read.
	 * @return <code>True</code> if the record was found.
	 */
	public boolean readRecord(String mapId)
	{
		this.mapId = mapId;
		
		oldrec = Tools.readRecord(getFileCode(), mapId);
		// A missing record still leaves map, oldrec and additionalRec non-null, so later getters
		// and updates do not fail.
		if(oldrec == null)
		{
			oldrec = new EDynArray();
			map = new EDynArray();
			additionalRec = new EDynArray();
			return false;
		}
		
		// map is a separate copy, so oldrec keeps the stored state that updateRecord compares
		// against.
		map = new EDynArray(oldrec);
		readTableData();
		
		return true;
	}
	
	
	/**
	 * Reads additional record data through the EPDW.DATA.EXPORT.GET subroutine.
	 */
	private void readTableData()
	{
		additionalRec = new EDynArray();
		// The subroutine takes 14 arguments; argument 0 passes the map in and 1 to 13 return table
		// data.
		EclipseSubroutine subr = new EclipseSubroutine("EPDW.DATA.EXPORT.GET", 14);
		subr.setArg(0, map);

		try 
		{
			subr.call();
			// Slots are not in argument order: slot 2 takes argument 12 and slot 7 argument 13;
			// every result is lowered one level before storing.
			additionalRec.set(1, new EDynArray(subr.getArg(1)).lower(1));
			additionalRec.set(2, new EDynArray(subr.getArg(12)).lower(1));
			additionalRec.set(3, new EDynArray(subr.getArg(2)).lower(1));
			additionalRec.set(4, new EDynArray(subr.getArg(3)).lower(1));
			additionalRec.set(5, new EDynArray(subr.getArg(4)).lower(1));
			additionalRec.set(6, new EDynArray(subr.getArg(5)).lower(1));
			additionalRec.set(7, new EDynArray(subr.getArg(13)).lower(1));
			additionalRec.set(8, new EDynArray(subr.getArg(6)).lower(1));
			additionalRec.set(9, new EDynArray(subr.getArg(7)).lower(1));
			additionalRec.set(10, new EDynArray(subr.getArg(8)).lower(1));
			additionalRec.set(11, new EDynArray(subr.getArg(9)).lower(1));
			additionalRec.set(12, new EDynArray(subr.getArg(10)).lower(1));
			additionalRec.set(13, new EDynArray(subr.getArg(11)).lower(1));
		} 
		catch(Exception e) {}
		
	}
		
	
	/**
	 * Updates the current map.
	 */
	public void updateRecord() 
	{
		updateRecord(false, new StringBuffer());		
	}
	
	
	/**
	 * Updates the current map with a comment for an audit trail.
	 * 
	 * @param comment The comment to add to audit trail.
	 */
	public void updateRecord(StringBuffer comment)
	{
		updateRecord(false, comment);
	}
	
	
	/**
	 * Deletes the current map and updates.
	 */
	public void deleteRecord()
	{
		// Deletion passes "**" as the audit comment.
		updateRecord(true, new StringBuffer("**"));
	}
	
	
	/**
	 * Updates the map.
	 * 
	 * @param delete <code>True</code> if the record should be deleted, <code>False</code> to update normally.
	 * @param comment The comment.
	 */
	private void updateRecord(boolean delete, StringBuffer comment)
	{
		// Without a map ID nothing is written, so createNew or readRecord must run first.
		if(mapId != null && !mapId.isEmpty())
		{
			Tools.updateRecord(parent, mapId, map, oldrec, delete, comment.toString(), getFileCode(), false, true);
			// After writing, the saved map becomes the baseline for the next update.
			oldrec = new EDynArray(map);
		}
	}
	
	
	/**
	 * Gets the specified field.
	 * @return Contents of the field.
	 */
	public EDynArray getField(FieldKey key)
	{
		return map.get(key);
	}
	
	
	/**
	 * Sets the specified field.
	 * @param value New field value.
	 */
	public void setField(FieldKey key, Object value)
	{
		map.set(key, value);
	}
	
	
	/**
	 * Gets the description for the specified field ID.
	 * @param fieldID The field ID
	 * @return The corresponding field description.
	 */
	public String getFieldDescription(String fieldID)
	{
		// Labels and ids are parallel values, matched by position.
		EDynArray labels = getField(FIELD_DESC);
		EDynArray ids = getField(FIELD_MIDS);
		
		for(int vm = 1; vm <= ids.dcount(1); vm++)
		{
			if(ids.toString(1, vm).equals(fieldID))
				return labels.toString(1, vm);
		}
		return null;
	}
	
	
	/**
	 * Gets the field ID for the specified description.
	 * @param fieldLabel The field description.
	 * @return The corresponding field ID.
	 */
	public String getFieldID(String fieldLabel)
	{
		EDynArray labels = getField(FIELD_DESC);
		EDynArray ids = getField(FIELD_MIDS);
		
		for(int vm = 1; vm <= labels.dcount(1); vm++)
		{
			if(labels.toString(1, vm).equals(fieldLabel))
				return ids.toString(1, vm);
		}
		return null;
	}
	
	
	/**
	 * Sets the entire map.
	 * 
	 * @param map The map to set.
	 */
	public void setMap(EDynArray map)
	{
		this.map = map;
	}

	
	/**
	 * Returns the additional table data read for this map.
	 * 
	 * @return Additional table data.
	 */
	public EDynArray getAdditionalRec()
	{
		return additionalRec;
	}
	
	
	//Field keys.
	public static final FieldKey FIELD_DATE = FieldKey.getFieldKey(1);
	public static final FieldKey FIELD_DESC = FieldKey.getFieldKey(2);
	public static final FieldKey FIELD_TRIG_MID = FieldKey.getFieldKey(3);
	public static final FieldKey FIELD_TRIG_VALS = FieldKey.getFieldKey(4);
	public static final FieldKey FIELD_EDICTS = FieldKey.getFieldKey(5);
	public static final FieldKey FIELD_UPDS = FieldKey.getFieldKey(6);
	public static final FieldKey FIELD_PRIS = FieldKey.getFieldKey(7);
	public static final FieldKey FIELD_MIDS = FieldKey.getFieldKey(8);
	public static final FieldKey FIELD_FILES = FieldKey.getFieldKey(15);

}
