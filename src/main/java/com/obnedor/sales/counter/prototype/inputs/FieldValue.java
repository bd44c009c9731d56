/*
 * Holds a field's data as a display string, an id string and an override marker, all starting
 * empty, plus a Hashtable of extra keyed objects. clone copies the three strings and the table's
 * entries into a new table, so the tables are separate but the stored objects are shared.
 * clearValue resets all four to empty.
 */
package com.obnedor.sales.counter.prototype.inputs;

import java.util.Hashtable;

public class FieldValue {
	protected String displayValue = "";
	protected String idValue = "";
	protected String overridenValue = "";
	protected Hashtable<String, Object> additional = new Hashtable<String, Object>();
	
	public FieldValue() {}
	
	public FieldValue(String displayValue, String idValue, String overridenValue) {
		this.displayValue = displayValue;
		this.idValue = idValue;
		this.overridenValue = overridenValue;
	}
	
	@Override
	public FieldValue clone() {
		FieldValue f = new FieldValue(displayValue, idValue, overridenValue);
		f.additional.putAll(additional);
		return f;
	}
	
	public void clearValue() {
		displayValue = "";
		idValue = "";
		overridenValue = "";
		additional.clear();
	}
	
	/**
	 * Override state is a marker string: true stores "*" and false stores "". isOverriden reports
	 * any non-empty value, including one set through setOverridenValue.
	 */
	public void setIsOverriden(boolean overriden) {
		if (overriden) overridenValue = "*"; else overridenValue = "";
	}
	
	public boolean isOverriden() {
		return !overridenValue.equals("");
	}
	
	public String getDisplayValue() {
		return displayValue;
	}
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
	public String getIdValue() {
		return idValue;
	}
	public void setIdValue(String idValue) {
		this.idValue = idValue;
	}
	public String getOverridenValue() {
		return overridenValue;
	}
	public void setOverridenValue(String overridenValue) {
		this.overridenValue = overridenValue;
	}
	public String toString() {
		return displayValue;
	}
	
	/**
	 * Hashtable rejects null keys and values, so passing null for either throws
	 * NullPointerException.
	 */
	public void addAdditional(String key, Object data) { additional.put(key,  data); }
	public Object getAdditional(String key) { return additional.get(key); }
	public Object removeAdditional(String key) { return additional.remove(key); }
	public Hashtable<String, Object> getAdditionalTable() { return additional; }
}
