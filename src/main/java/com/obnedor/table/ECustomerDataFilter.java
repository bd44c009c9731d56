package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * ECustomerDataFilter is used by {@link EDataTable} to pop up Customer lookup
 * window by using {@linkplain InputField} when users wants to create a filter
 * on data of {@link EDataTable}
 * 
 */
public class ECustomerDataFilter extends EFilterData {

	public ECustomerDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	public ECustomerDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EColumnValidation getColumnType() {
		return EColumnValidation.CUSTOMER_VAL;
	}

	/**
	 * return {@linkplain EDynArray} value entered by the user
	 * 
	 */
	@Override
	public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue) {
		// The customer lookup uses the "S:VERF.CUS.ID" validation string.
		InputField textInp = new InputField(getColumnType().getValue(),
				new Validation("S:VERF.CUS.ID", ""), 25, false);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		final EDynArray val = EclipseOptionPane.showInputDialog("textInput",
				parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}

	@Override
	public EFilterData clone() {
		// The copy has its own matcher and shares all other settings.
		return new ECustomerDataFilter(this);
	}

}
