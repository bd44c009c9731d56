package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;

/**
 * EDateDataFilter is used by {@link EDataTable} to pop up Date Picker window
 * using {@linkplain DateInput} when users wants to create a filter on data of
 * {@link EDataTable}
 * 
 */
public class EDateDataFilter extends EFilterData {

	public EDateDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	@Override
	public EColumnValidation getColumnType() {
		return EColumnValidation.DATE_VAL;
	}

	public EDateDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue) {
		// DateInput replaces InputField here. Its value is whatever date text the picker produces.
		final DateInput date = new DateInput("dateInputPopup", true);
		date.setPreferredWidth(25);
		date.setValue(OldValue);
		final EDynArray val = EclipseOptionPane.showInputDialog("textInput",
				parent, "Enter Value for " + getColumHeading(), date);
		return val;
	}

	@Override
	public void setValueToCompare(String value) {
		// A variable date is resolved to a real date when the filter value is set, not each time a
		// row is compared. The resolved date is therefore fixed at that moment.
		if (ToolsDateTime.isVariableDate(value)) {
			compareValue = ToolsDateTime.realDate(value);
		} else {
			compareValue = value;
		}
	}

	@Override
	public String getValueToCompare() {
		// This returns the resolved date when setValueToCompare converted a variable date.
		return compareValue;
	}

	@Override
	public EFilterData clone() {
		return new EDateDataFilter(this);
	}
}
