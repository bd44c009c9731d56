/*
 * A validation whose check string carries a file name, so that dictionary lookups through it are
 * tied to the chosen file.
 */
package com.obnedor.reports.export.util;

import com.obnedor.inputs.Validation;

public class DictionaryValidation extends Validation {
	protected String fileName = "";
	
	public DictionaryValidation() {
		super("S:VERF.DICT", "MCU");
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
		setValidationString("S:VERF.DICT,"+fileName);
	}
	
	public String getFileName() {
		return fileName;
	}
}
