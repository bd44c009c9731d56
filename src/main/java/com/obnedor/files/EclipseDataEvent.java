/*
 * Serializable event describing a change to tabular data: a type code, an index string locating
 * the change, the old and new values as strings, and an optional trigger object. Implementations
 * of EclipseDataListener receive it through dataChanged.
 */
package com.obnedor.files;

import java.io.Serializable;
import java.util.EventObject;

public class EclipseDataEvent extends EventObject implements Serializable {
    
    /**
     * Load, add and delete codes run from 0 to 11, with 1 unused.
     */
    public static final long UNDEFINED = -1;
    public static final long TABLE_LOAD = 0;
    public static final long ROW_ADDED = 2;
    public static final long ROW_DELETED = 3;
    public static final long COLUMN_ADDED = 4;
    public static final long COLUMN_DELETED = 5;
    public static final long ATTRIBUTE_ADDED = 6;
    public static final long ATTRIBUTE_DELETED = 7;
    public static final long VALUE_ADDED = 8;
    public static final long VALUE_DELETED = 9;
    public static final long SUB_VALUE_ADDED = 10;
    public static final long SUB_VALUE_DELETED = 11;
    
    /**
     * Change codes go in even steps from 18 to 26 and match none of the add or delete codes.
     */
    public static final long ROW_CHANGED = 18;
    public static final long COLUMN_CHANGED = 20;
    public static final long ATTRIBUTE_CHANGED = 22;
    public static final long VALUE_CHANGED = 24;
    public static final long SUB_VALUE_CHANGED = 26;
    
    public EclipseDataEvent(Object source, long type, String index, String oldValue, String newValue, Object trigger) {
        super(source);
        this.type = type;
        this.index = index;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.trigger = trigger;
    }
    
    /**
     * This form leaves the trigger null.
     */
    public EclipseDataEvent(Object source, long type, String index, String oldValue, String newValue) {
        this(source, type, index, oldValue, newValue, null);
    }
    
    public String getIndex() {
        return index;
    }
    
    public String getNewValue() {
        return newValue;
    }
    
    public String getOldValue() {
        return oldValue;
    }
    
    public Object getSource() {
        return source;
    }
    
    public Object getTrigger() {
        return trigger;
    }
    
    public long getType() {
        return type;
    }
    
    /**
     * getClass() prints as "class" followed by the full class name, followed by every field in one
     * bracketed list.
     */
    public String toString() {
        return getClass() + "[" + "source = " + getSource()
                + ",type = " + type
                + ",index = " + index
                + ",oldValue = " + oldValue
                + ",newValue = " + newValue
                + ",trigger = " + trigger + "]";
    }
    
    /**
     * Both constructors assign every one of these fields, so the initial values here are always
     * replaced.
     */
    private long  type    = UNDEFINED;
    private String index  = null;
    private String oldValue = null;
    private String newValue = null;
    private Object trigger  = null;
    
}
