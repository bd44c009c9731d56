package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;

/**
 * EColumnDataFilter is used by {@link EDataTable} to provide option which
 * filter to use, what kind of data to use, what option to use to filter the
 * data and what color to use to decorate the matched row in the table. for
 * example, to use "Column1" of a row as filter to check with "Column2" data
 * then color that field
 * 
 * 
 */
public class EColumnDataFilter extends EFilterData {

	public EColumnDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	public EColumnDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EColumnValidation getColumnType() {
		return EColumnValidation.COLUMN_VAL;
	}

	/**
	 * return {@linkplain EDynArray } value entered by the user
	 * 
	 */
	@Override
	public EDynArray getPopUpValue(ContentPane parent, final EDynArray OldValue) {
		// The field starts with no validation and only borrows one when a custom input field has
		// been set. Without it, input is free text.
		InputField textInp = new InputField("textInputPopup", null, 25, false);
		// Only the custom field's validation is copied; the custom field itself is never shown.
		if (customInp != null)
			textInp.setValidation(customInp.getValidation());
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		final EDynArray val = EclipseOptionPane.showInputDialog("textInput",
				parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}

	@Override
	public EFilterData clone() {
		// The copy shares the same customInp reference as the original.
		return new EColumnDataFilter(this);
	}
}
