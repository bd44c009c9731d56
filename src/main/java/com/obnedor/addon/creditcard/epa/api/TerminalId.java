/*
 * Holds one terminal identifier entry as three public fields (a value, a display form of it and a
 * mandatory flag), each with a plain accessor pair.
 */
package com.obnedor.addon.creditcard.epa.api;

public class TerminalId {
	
	public String display_value;
	public boolean is_mandatory;
	public String value;
	
	public String getDisplay_value() {
		return display_value;
	}
	public void setDisplay_value(String display_value) {
		this.display_value = display_value;
	}
	public boolean isIs_mandatory() {
		return is_mandatory;
	}
	public void setIs_mandatory(boolean is_mandatory) {
		this.is_mandatory = is_mandatory;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}	
}
