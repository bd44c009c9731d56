/*
 * Wraps a PROCURE.GROUP record, stores the given data through setValue, and names its description
 * and master attributes.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;

/**
 * Entiss interface for the PROCURE.GROUP file.
 */
public class ProcureGroup extends StandardFile {
	public ProcureGroup(String id, EDynArray rec, boolean new_item, boolean view_only) {
		super("PROCURE.GROUP");
		setValue(id, rec, new_item, view_only);
	}
		
	public static final FieldKey DESC		= FieldKey.getFieldKey(1);
	public static final FieldKey MASTER		= FieldKey.getFieldKey(2);
}
