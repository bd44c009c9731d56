package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;

/**
 * EColumnCompareDataFilter is used by {@link EDataTable} to provide option
 * which filter to use, what kind of data to use, what option to use to filter
 * the data and what color to use to decorate the matched row in the table. for
 * example, to use "Column1" of a row as filter to check with "Column2" data
 * then color that field
 * 
 * 
 */
public class EColumnCompareDataFilter extends EFilterData {

	public EColumnCompareDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	public EColumnCompareDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EColumnValidation getColumnType() {
		return EColumnValidation.COMPARE_COL_VAL;
	}

	/**
	 * 
	 * return {@linkplain EDynArray} value entered by the user
	 * 
	 */
	@Override
	public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue) {
		// The validation comes from getValidation(), so a user validation takes priority over the
		// field validation. The width -1 and the flag true differ from the fixed-lookup filters.
		InputField textInp = new InputField(getColumnType().getValue(),
				getValidation(), -1, true);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		// The title reads "Compare VS" plus the heading, because the entry names another column
		// rather than a value.
		final EDynArray val = EclipseOptionPane.showInputDialog("textInput",
				parent, "Compare VS " + getColumHeading(), textInp);
		return val;
	}

	@Override
	public EFilterData clone() {
		// Cloning keeps the compare value, which here names the other column.
		return new EColumnCompareDataFilter(this);
	}

}
