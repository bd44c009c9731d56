/*
 * Holds one PROJ.HOURS record, keyed by project id, as a dynamic array in which each stage owns
 * one value position: the stage name sits in attribute 6 (STAGES) and that stage's data sits at
 * the same position in the other per-stage attributes. Stage-based gets and sets first find that
 * position in attribute 6. Insert and delete shift the per-stage attributes together to keep
 * positions aligned. Edits stay in rec until saveRec writes the whole record back.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class ProjectEstimationFile {
	
	public ProjectEstimationFile(String id) {
		super();
		
		this.id = id;
		
		// A missing record becomes an empty array, so later gets and sets never start from a null
		// rec.
		getRec();
	}
	
	public ProjectEstimationFile(String id, EDynArray rec) {
		// No read is done; the passed array itself is kept, so edits here also show in the
		// caller's array.
		this.id = id;
		this.rec = rec;
	}
	
	public String getID() {
		return id;
	}
	
	public void setRec(EDynArray rec) {
		this.rec = rec;
	}
	
	protected void getRec() {
		rec = Tools.readRecord(ESSENTIALS_FILE, id);
		if (rec == null)
			rec = new EDynArray();
	}
	
	public void saveRec() {
		Tools.writeRecord(ESSENTIALS_FILE, id, rec);
	}
	
	public EDynArray getField(int attrPos, int valuePos) {
		return rec.get(attrPos, valuePos);
	}
	
	public EDynArray getField(int attrPos) {
		return rec.get(attrPos);
	}
	
	public EDynArray getField(int key, String stage) {
		EDynArray stages = getField(STAGES);
		int pos = Tools.locate(stage, stages, 1, 0);
		// Positions start at 1, so a stage absent from attribute 6 returns null rather than an
		// empty value.
		if (pos < 1)
			return null;
		else		
			return rec.get(key, pos);
	}
	
	public void setValue(int attrPos, Object value) {
		rec.set(attrPos, value);
	}
	
	public void setValue(int attrPos, int valuePos, Object value) {
		rec.set(attrPos, valuePos, value);
	}
	
	public void setValue(int attrPos, String stage, Object value) {
		// A stage that is not found is ignored with no error.
		int pos = Tools.locate(stage, rec, STAGES, 0);
		if (pos > 0)
			setValue(attrPos, pos, value);
	}
	
	public boolean hasStage(String stage) {
		int pos = Tools.locate(stage, rec, STAGES, 0);
		return (pos > 0);
	}
	
	public void deleteStage(int pos) {		
		// Attributes 8 to 13 are left alone; for example, deleting position 2 moves the value at
		// position 3 down to 2 in attributes 1-7 and 14-16.
		if (pos > 0) {
			for (int i = 1; i <= STAGE_ACCOUNTS; i++)
				rec.delete(i, pos);
			for (int i = PROJECT_LEVEL; i <= TEMP_ROW; i++)
				rec.delete(i, pos);
		}
	}
	
	public void deleteStage(String stage) {
		int pos = Tools.locate(stage, rec, STAGES, 0);
		deleteStage(pos);
	}
	
	/**
	 * Inserts into attributes 1 to 7 and 15 to 16; attribute 14, the project level, holds one
	 * value for the whole project.
	 */
	public void insertStage(String stage, int pos) {		
		for (int i = 1; i <= STAGE_ACCOUNTS; i++) {
			// Each insert adds one value at pos and moves later stages up by one, with the name in
			// attribute 6 and blanks in the others.
			if (i == STAGES)
				rec.insert(i, pos, stage);
			else
				rec.insert(i, pos, "");
		}
		for (int i = QUANTITY; i <= TEMP_ROW; i++)
			rec.insert(i, pos, "");
	}
	
	private String id;
	private EDynArray rec;
	private static final String ESSENTIALS_FILE = "PROJ.HOURS";
	public static final int EST_HOURS = 1;
	public static final int COMP_DATES = 2;
	public static final int SIGN_OFFS = 3;
	public static final int DATE_SIGN_OFFS = 4;
	public static final int DELV_DATES = 5;
	public static final int STAGES = 6;
	public static final int STAGE_ACCOUNTS = 7;
	public static final int PROJ_ACCOUNTS = 8;
	public static final int WATCH_USERS = 9;
	public static final int ASSIGN_PG = 10;
	public static final int ASSIGN_STAT = 11;
	public static final int ASSIGN_DATE = 12;
	public static final int PROJECT_CODE = 13;
	public static final int PROJECT_LEVEL = 14;
	public static final int QUANTITY = 15;
	public static final int TEMP_ROW = 16;
}
