/*
 * Holds one report source record by id, either passed in or read from REPORT.SOURCES, with getters
 * and setters by attribute, value and sub-value, and constants naming each attribute. A record
 * that can't be read starts out empty.
 */
package com.obnedor.reports.export.util;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class EclipseReportSource {
	protected EDynArray data;
	protected String id = "";
	public static final int TITLE = 1, DESCRIPTION = 2, CAT_ID = 3, FILE_NAME = 4, DICTS = 5, DICT_DEFAULTS = 6,
			DICT_BREAKS = 7, DICT_SORTS = 8, DICT_TOTALS = 9, DICT_GROUPS = 10, SEL_STMS = 11, SEL_PROMPTS = 12, 
			SEL_TYPES = 13, LINK_AS = 14, FILE_LINK_PATH = 15, DICT_LINK_PATH = 16, AUTH_KEYS = 17;
	
	public EclipseReportSource(String id, EDynArray data) {
		this.data = new EDynArray(data);
		this.id = id;
	}
	
	public EclipseReportSource(String id) {
		this.id = id;
		data = Tools.readRecord("REPORT.SOURCES",id);
		if(data == null)
			data = new EDynArray();
	}
	
	public String getField(int am) {
		return data.toString(am);
	}
	
	public String getField(int am, int vm) {
		return data.toString(am,vm);
	}
	
	public String getField(int am, int vm, int svm) {
		return data.toString(am, vm, svm);
	}
	
	public void setField(int am, Object val) {
		data.set(am,val);
	}
	
	public void setField(int am, int vm, Object val) {
		data.set(am,vm,val);
	}
	
	public void setField(int am, int vm, int svm, Object val) {
		data.set(am,vm,svm,val);
	}

	/**
	 * @return the data
	 */
	public EDynArray getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(EDynArray data) {
		// Stores the given array itself, so later changes made through either reference are
		// shared.
		this.data = data;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Clears attributes DICTS to DICT_GROUPS (5 to 10) and the three link attributes (14 to 16).
	 * Title, description, category, file name, the selection attributes and AUTH_KEYS are kept.
	 */
	void clearDictSpecificData(){
		for(int i=DICT_GROUPS; i>=DICTS; i--){
			data.set(i,"");
		}
		data.set(LINK_AS,"");	
		data.set(FILE_LINK_PATH, "");
		data.set(DICT_LINK_PATH, "");		
	}
	
}
