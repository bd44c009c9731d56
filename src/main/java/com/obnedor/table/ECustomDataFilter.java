package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * ECustomDataFilter is used by {@link EDataTable} to pop up text window or Pop
 * up new window specified in a specific syntax passed by application. When
 * users wants to create a filter on data of {@link EDataTable}
 * 
 */
public class ECustomDataFilter extends EFilterData {

	public ECustomDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	public ECustomDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EColumnValidation getColumnType() {
		return EColumnValidation.CUSTOM_VAL;
	}

	/**
	 * 
	 * return {@linkplain EDynArray} value entered by the user
	 * 
	 * Recognize following custom validation "F:" - use the rest as validation
	 * "C:" - checked/unckecked/dual drop down
	 * "L:" - generate drop down with the user provides value
	 * Any other prefix returns an empty {@linkplain EDynArray}
	 */
	@Override
	public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue) {
		boolean valid =false;
		String CustomVal = getCustomValidation();
		// "F:" is stripped, and the rest is used directly as the validation string.
		if(CustomVal.startsWith("F:")){
			CustomVal = CustomVal.substring(2, CustomVal.length());
			valid =true;
		}else if(CustomVal.startsWith("C:")){
			// "C:" is rewritten to "CH:". For example, "C:abc" becomes "CH:abc".
			CustomVal = "CH:" + CustomVal.substring(2, CustomVal.length());
			valid =true;
		}else if(CustomVal.startsWith("L:")){
			CustomVal = CustomVal.substring(2, CustomVal.length());
			// "L:" is rewritten to "D:,". For example, "L:A,B" becomes "D:,A,B".
			CustomVal = "D:," + CustomVal;
			valid =true;
		}
		// An unrecognised prefix returns an empty array without showing a dialog, so the caller
		// gets no value.
		if(!valid){
			return  new EDynArray();
		}
		InputField textInp = new InputField(getColumnType().getValue(),
				new Validation(CustomVal, ""), -1, true);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		final EDynArray val = EclipseOptionPane.showInputDialog("textInput",
				parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}

	private String getCustomValidation() {
		// getValidation() must not be null here, or the prefix checks above will throw.
		return getValidation().getValidationString();
	}

	@Override
	public EFilterData clone() {
		return new ECustomDataFilter(this);
	}

}
