package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * Entiss interface for the OE.VIEWS file. represents a single view.
 */
public class OEViewElement extends StandardFile {

	/**
	 * Wraps an already-read record; the two trailing flags always mark it as existing and
	 * view-only.
	 */
	public OEViewElement(String id, EDynArray data) {
		super("OE.VIEWS");
		
		setValue(id, data, false, true);
	}

	/**
	 * Constructor to be used for creating new views or updating existing views.
	 * 
	 * @param id View ID
	 * @param data View Data. Can be EDynArray or String (String is parsed into an EDynArray)
	 * @param new_item true if this is a new view
	 * @param view_only true if the view is only viewed
	 */
	public OEViewElement(String id, Object data, boolean new_item, boolean view_only) {
		super("OE.VIEWS");
		
		EDynArray udata;
		
		// Any non-EDynArray value is turned into text and parsed, so data must not be null or
		// toString throws.
		if (data instanceof EDynArray)
		{
			udata = (EDynArray) data;
		}
		else
		{
			udata = new EDynArray(data.toString());
		}
		setValue(id, udata, new_item, view_only);
	}

	public void setViewOnly(boolean value) {
		view_only = value;
	}
	
	/**
	 * DICTIONARY_PARAMS is a "~" separated triple: file, key, ID.
	 */
	public String getDictFile() {
		return Tools.field(getField(DICTIONARY_PARAMS), "~", 1);
	}
	
	public String getDictKey() {
		return Tools.field(getField(DICTIONARY_PARAMS), "~", 2);
	}
		
	public String getDictID() {
		return Tools.field(getField(DICTIONARY_PARAMS), "~", 3);
	}
	
	public static final FieldKey DESCRIPTION = FieldKey.getFieldKey(1);
	public static final FieldKey VERSION_INFO = FieldKey.getFieldKey(2);
	
	public static final FieldKey DISP_SUBROUTINE = FieldKey.getFieldKey(3);
	public static final FieldKey DISP_CLASS = FieldKey.getFieldKey(4);
	public static final FieldKey DISP_PARAMETER = FieldKey.getFieldKey(5);
	/**
	 * Shares attribute 5 with DISP_PARAMETER, so the dictionary getters read the display parameter
	 * text.
	 */
	public static final FieldKey DICTIONARY_PARAMS = FieldKey.getFieldKey(5);
	
	public static final FieldKey UPDATE_SUBROUTINE = FieldKey.getFieldKey(6);
	public static final FieldKey UPDATE_CLASS = FieldKey.getFieldKey(7);
	public static final FieldKey UPDATE_PARAMETER = FieldKey.getFieldKey(8);
	
	public static final FieldKey TABLE_VERIFICATION = FieldKey.getFieldKey(9);
	public static final FieldKey TABLE_CONVERSION = FieldKey.getFieldKey(10);
	public static final FieldKey TABLE_MULTILINED = FieldKey.getFieldKey(11);
	public static final FieldKey TABLE_JUSTIFY = FieldKey.getFieldKey(12);
	public static final FieldKey TABLE_OVERRIDE = FieldKey.getFieldKey(13);
	public static final FieldKey TABLE_DECIMALS = FieldKey.getFieldKey(14);

	/**
	 * Both keys live in attribute 15, split by value position.
	 */
	public static final FieldKey REQ_AUTH_KEY = FieldKey.getFieldKey(15, 1);
	public static final FieldKey REQ_AUTH_LEVEL = FieldKey.getFieldKey(15, 2);
	
	public static final FieldKey DICT_FLAG = FieldKey.getFieldKey(16);

	public static final FieldKey FORMAT_CODE = FieldKey.getFieldKey(21);
}
