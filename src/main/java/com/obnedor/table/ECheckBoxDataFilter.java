package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;

/**
 * ECheckBoxDataFilter is used by {@link EDataTable} to pop up check box items
 * window by using {@linkplain InputField} when users wants to create a filter
 * on data of {@link EDataTable}
 * 
 */
public class ECheckBoxDataFilter extends EFilterData {

	public ECheckBoxDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	public ECheckBoxDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EColumnValidation getColumnType() {
		return EColumnValidation.CHECKBOX_VAL;
	}

	/**
	 * return {@linkplain EDynArray} value entered by the user
	 * 
	 */
	@Override
	public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue) {
		final EDynArray dataStringChk = new EDynArray();
		final EDynArray dataIDsChk = new EDynArray();
		// Labels and IDs are paired by position: column 1 is "UnChecked" with ID 0, and column 2
		// is "Checked" with ID 1.
		dataStringChk.set(1, 1, "UnChecked");
		dataStringChk.set(1, 2, "Checked");
		dataIDsChk.set(1, 1, 0);
		dataIDsChk.set(1, 2, 1);
		// The drop-down offers only the two entries built above, so the value returned is one of
		// those IDs.
		InputField checkInp = new InputField("textInputPopup",
				new DataValidation(dataIDsChk, dataStringChk), 25, false);
		checkInp.setPreferredWidth(25);
		checkInp.setValue(OldValue);
		final EDynArray val = EclipseOptionPane.showInputDialog("textInput",
				parent, "Enter Value for " + getColumHeading(), checkInp);
		return val;
	}

	@Override
	public EFilterData clone() {
		// The copy keeps the compare value and the operator, so a cloned filter matches the same
		// rows.
		return new ECheckBoxDataFilter(this);
	}

}
