package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * EBuyLineDataFilter is used by {@link EDataTable} to pop up buy line lookup
 * window by using {@linkplain InputField} when users wants to create a filter on data
 * of {@link EDataTable}
 * 
 */
public class EBuyLineDataFilter extends EFilterData {

	public EBuyLineDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	public EBuyLineDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EColumnValidation getColumnType() {
		return EColumnValidation.BUY_LINE_VAL;
	}

	/**
	 * 
	 * return {@linkplain EDynArray} value entered by the user usinG inputField
	 */
	@Override
	public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue) {
		// The field name is "Buy Line", and the lookup goes through the "S:VERF.BLNE.ID"
		// validation string.
		InputField textInp = new InputField(getColumnType().getValue(),
				new Validation("S:VERF.BLNE.ID", ""), 25, false);
		textInp.setPreferredWidth(25);
		// The previous filter value is preloaded, so the user edits the existing value instead of
		// starting empty.
		textInp.setValue(OldValue);
		final EDynArray val = EclipseOptionPane.showInputDialog("textInput",
				parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}

	@Override
	public EFilterData clone() {
		// The copy shares the validations and input field by reference but gets its own matcher.
		return new EBuyLineDataFilter(this);
	}

}
