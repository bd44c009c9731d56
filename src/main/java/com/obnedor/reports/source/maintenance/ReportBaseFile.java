/*
 * Shared base for report-maintenance records, pairing an id with a positional data array. Fields
 * are read and written by field, value and subvalue index. The changed flag is separate state and
 * is set only through setChanged.
 */
package com.obnedor.reports.source.maintenance;

import com.obnedor.EDynArray;

public class ReportBaseFile {

    protected String id = "";
    protected EDynArray data = new EDynArray();
    protected boolean changed;

    public ReportBaseFile(){
    }

    public ReportBaseFile(String id, EDynArray data) {
        this.id = id;
        // Builds a new array from the string form, so later edits to the caller's array do not
        // reach this record.
        this.data = new EDynArray(data.toString());
    }
    
    public void setField(int field, Object value){
    	data.set(field, value);
    }

    public void setField(int field, int vm, Object value){
    	data.set(field, vm, value);
    }

    public void setField(int field, int vm, int svm, Object value){
    	data.set(field, vm, svm, value);
    }

    public String getField(int field){
    	return data.get(field).toString();
    }

    public String getField(int field, int vm){
    	return data.get(field, vm).toString();
    }

    public EDynArray getEField(int field){
    	return data.get(field);
    }

    public EDynArray getEField(int field, int vm){
    	return data.get(field, vm);
    }

    public String getField(int field, int vm, int svm){
    	return data.toString(field, vm, svm);
    }

    /**
     * Returns the live array, so changes made to it alter this record.
     */
    public EDynArray getData() {
        return data;
    }

    public void setData(EDynArray data) {
        // Replaces the contents in place, so arrays already obtained through getData see the new
        // data.
        this.data.setValue(data.toString());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

}
