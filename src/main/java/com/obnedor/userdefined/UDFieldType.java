package com.obnedor.userdefined;

import com.obnedor.files.EDictionary;

/**
 * <code>{@link UDFieldType}</code> is used to translate a dictionary field if it 
 * meets the criteria to be represented as a specific InputField component type,
 * so that checkboxes, date fields, and numeric fields can be recognized as
 * their own input component types.
 */
public class UDFieldType {
	/**
	 * The possible values an InputField could take 
	 */
	public enum FieldType {DATE, NUMERIC, TIME, TEXT, CHECK_BOX};
	
	private UDFieldType(){
	}
	
	/**
	 * Returns a value from the above enum that represents the 
	 * InputField type that the given dictionary should use.
	 * @param dict the {@link EDictionary} to base the input type 
	 * off of
	 * @return the {@link FieldType} that the given dictionary 
	 * represents in an InputField type.
	 */
	public static FieldType getFieldType(EDictionary dict) {
		// Anything that matches none of the rules below stays TEXT.
		FieldType type = FieldType.TEXT;
		String eConv = dict.getField(6).toString();
		String conv = dict.getField(7).toString();
		EDictionary.DictionaryFormatType fType = dict.getDictionaryFormatType();
		// The order matters: check box, then date, then numeric, then time. A field that matches
		// more than one rule takes the earliest.
		if (eConv.equals("YN") || conv.equals("YN") || conv.equals("*") || eConv.equals("*") || 
				fType.equals(EDictionary.DictionaryFormatType.STAR_ONLY) || fType.equals(EDictionary.DictionaryFormatType.YES_NO))
			type = FieldType.CHECK_BOX;
		else if (eConv.equals("D2/") || eConv.equals("D4/") || conv.equals("D2/") || conv.equals("D4/") || 
				dict.getDictionaryFormatType().equals(EDictionary.DictionaryFormatType.DATE))
			type = FieldType.DATE;
		else if (conv.startsWith("MR") || (dict.getField(9).equals("R") && dict.getDictionaryFormatType().equals(EDictionary.DictionaryFormatType.NUMERIC)))
		    type = FieldType.NUMERIC;
		else if (dict.getDictionaryFormatType().equals(EDictionary.DictionaryFormatType.TIME))
			type = FieldType.TIME;

		return type; 
	}
}
