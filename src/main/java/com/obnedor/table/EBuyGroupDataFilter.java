package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * EBuyGroupDataFilter is used by {@link EDataTable} to pop up buy group entry
 * by using {@linkplain InputField} when users wants to create a filter on data
 * of {@link EDataTable}
 * 
 */
public class EBuyGroupDataFilter extends EFilterData {
	public EBuyGroupDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	public EBuyGroupDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EColumnValidation getColumnType() {
		return EColumnValidation.BUY_GRP_VAL;
	}

	/**
	 * 
	 * return {@linkplain EDynArray} value entered by the user usinG inputField
	 */
	@Override
	public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue) {
		// The field name is the column type's display label, "Buy Group"; the validation string is
		// passed unchanged to Validation.
		InputField textInp = new InputField(getColumnType().getValue(),
				new Validation("PRICE-GRP,1", ""), 25, false);
		textInp.setPreferredWidth(25);
		// The previous filter value is preloaded, so reopening the dialog shows what was entered
		// last time.
		textInp.setValue(OldValue);
		final EDynArray val = EclipseOptionPane.showInputDialog("textInput",
				parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}

	@Override
	public EFilterData clone() {
		// The copy constructor takes every setting except the matcher, which is created fresh.
		return new EBuyGroupDataFilter(this);
	}
}
