/*
 * Wraps one UD.FIELDS record as a StandardFile with field keys 1 to 8. Both constructors pass an
 * ID, a record and a new-item flag to setValue. The first reads the record by ID, and the second
 * takes a record supplied by the caller.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * File UD.FIELDS
 **/
public class UDFields extends StandardFile 
{
	public static final FieldKey CREATED_BY = FieldKey.getFieldKey(1);	
    public static final FieldKey NAME = FieldKey.getFieldKey(2);
    public static final FieldKey KEYS_DEFINITION = FieldKey.getFieldKey(3);
    public static final FieldKey DATA_SOURCE = FieldKey.getFieldKey(4);
    public static final FieldKey UNIVERSE_FILE = FieldKey.getFieldKey(5);
    public static final FieldKey FILE_DICTIONARY = FieldKey.getFieldKey(6);
    public static final FieldKey SUBROUTINE = FieldKey.getFieldKey(7);
    public static final FieldKey CONTROL = FieldKey.getFieldKey(8);

    /**
     * Constructor
     **/
    public UDFields(String fullId)
    {
    	super("UD.FIELDS");
    	EDynArray rec = Tools.readRecord("UD.FIELDS", fullId);
    	
    	boolean new_item = false;
    	
    	// A missing record becomes an empty one marked as new, so callers get an object either
    	// way.
    	if (rec == null)
    	{
    		rec = new EDynArray();
    		new_item = true;
    	}
    	
    	setValue(fullId, rec, new_item, false);
    }

    /**
     * Constructor
     **/
    public UDFields (String fullId, EDynArray rec)
    {
    	super("UD.FIELDS");
    	
    	boolean new_item = false;
    	
        if (rec == null)
        {
            rec = new EDynArray();
            new_item = true;
        }
        
        setValue(fullId, rec, new_item, false);
    }
}
