package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;

/**
 * ECheckMarkDataFilter is used by {@link EDataTable} to pop up Check mark
 * window by using {@linkplain InputField} when users wants to create a filter
 * on data of {@link EDataTable}
 * 
 */
public class ECheckMarkDataFilter extends EFilterData {

	public ECheckMarkDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	public ECheckMarkDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EColumnValidation getColumnType() {
		return EColumnValidation.CHECKMARK_VAL;
	}

	/**
	 * return {@linkplain EDynArray} value entered by the user
	 * 
	 */
	@Override
	public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue) {
		final EDynArray dataStringChm = new EDynArray();
		final EDynArray dataIDsChm = new EDynArray();
		// Column 1 pairs "UnMarked" with ID 0, and column 2 pairs "Marked" with ID 1.
		dataStringChm.set(1, 1, "UnMarked");
		dataStringChm.set(1, 2, "Marked");
		dataIDsChm.set(1, 1, 0);
		dataIDsChm.set(1, 2, 1);
		InputField checkMarkInp = new InputField("textInputPopup",
				new DataValidation(dataIDsChm, dataStringChm), 25, false);
		checkMarkInp.setPreferredWidth(25);
		checkMarkInp.setValue(OldValue);
		final EDynArray val = EclipseOptionPane.showInputDialog("textInput", parent,
				"Enter Value for " + getColumHeading(), checkMarkInp);
		return val;
	}

	@Override
	public void setValueToCompare(String value) {
		// Only the exact text "UnChecked" is turned into "0"; "UnMarked" and any other text are
		// stored unchanged. A null value would throw here, because this override skips the base
		// null handling.
		if (value.equals("UnChecked")) {
			value = "0";
		}
		compareValue = value;
	}

	@Override
	public String getValueToCompare() {
		// This returns the value stored by setValueToCompare, after any "UnChecked" mapping.
		return compareValue;
	}

	@Override
	public EFilterData clone() {
		return new ECheckMarkDataFilter(this);
	}
}
