package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * EEntityDataFilter is used by {@link EDataTable} to pop up Entity lookup
 * window by using {@linkplain InputField} when users wants to create a filter
 * on data of {@link EDataTable}
 * 
 */
public class EEntityDataFilter extends EFilterData{

	public EEntityDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	public EEntityDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EColumnValidation getColumnType() {
		// The type reported is USER_VAL, not ENTITY_VAL, so the field name becomes "User".
		return EColumnValidation.USER_VAL;
	}

	/**
	 * return {@linkplain EDynArray} value entered by the user
	 * 
	 */
	@Override
	public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue) {
		// The validation string "INITIALS,3" is passed unchanged.
		InputField textInp = new InputField(getColumnType().getValue(),
				new Validation("INITIALS,3", ""), 25, false);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		final EDynArray val = EclipseOptionPane.showInputDialog("textInput",
				parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}
	
	@Override
	public EFilterData clone() {
		return new EEntityDataFilter(this);
	}

}
