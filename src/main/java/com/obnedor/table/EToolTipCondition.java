/*
 * Holds a named tooltip rule for a table column, optionally tied to an additional column key. Each
 * setter selects one condition mode (any match, empty value, default, exact match or regex). It
 * does so by clearing the other flags and patterns before storing the tooltip text, so the getters
 * report only the most recent condition.
 */
package com.obnedor.table;

public class EToolTipCondition {
	public EToolTipCondition(String name) {
		// Delegates with a null additional column key.
		this(name, null);
	}
	public EToolTipCondition(String name, Object addl_column_key) {
		this.name = name;
		this.addl_column_key = addl_column_key;
	}
	public String getName() {return name;}
	public Object getAdditionalColumnKey() {return addl_column_key;}
    public void setToolTipOnAnyMatch(String tool_tip) {
		any_match = true;
		empty_value=false;
		default_value=false;
		match = null;
		regex = null;
		this.tool_tip = tool_tip;
	}
    public void setToolTipOnEmptyValue(String tool_tip) {
		any_match = false;
		empty_value=true;
		default_value=false;
		match = null;
		regex = null;
		this.tool_tip = tool_tip;
	}
    public void setToolTipDefaultValue(String tool_tip) {
		any_match = false;
		empty_value=false;
		default_value=true;
		match = null;
		regex = null;
		this.tool_tip = tool_tip;
	}
    /**
     * All three flags end up false here, so only the non-null exact-match string marks this mode;
     * the regex setter works the same way.
     */
    public void setToolTipOnExactMatch(String match, String tool_tip) {
    	any_match = false;
    	empty_value=false;
		default_value=false;
    	this.match = match;
    	regex = null;
    	this.tool_tip = tool_tip;
    }
    public void setToolTipOnRegexMatch(String regex, String tool_tip) {
    	any_match = false;
    	empty_value=false;
		default_value=false;
    	match = null;
    	this.regex = regex;
    	this.tool_tip = tool_tip;
    }
    public boolean isAnyMatch() {return any_match;}
    public boolean isEmptyValue() {return empty_value;}
    public boolean isDefaultValue() {return default_value;}
    public String getExactMatch() {return match;}
    public String getRegexMatch() {return regex;}
    public String getToolTipText() {return tool_tip;}
    private String name;
    private Object addl_column_key;
    private String match = null;
    private String regex = null;
    private boolean any_match = false;
    private boolean empty_value = false;
    private boolean default_value = false;
    /**
     * Until a setter runs, every flag is false, both patterns are null and the text is empty.
     */
    private String tool_tip = "";
}
