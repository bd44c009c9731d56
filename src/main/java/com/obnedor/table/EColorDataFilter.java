package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.inputs.EclipseColorChooser;

import java.awt.Color;

/**
 * EColorDataFilter is used by {@link EDataTable} to pop up color Picker window
 * by using {@linkplain EclipseColorChooser} when users wants to create a filter
 * on data of {@link EDataTable}
 * 
 */
public class EColorDataFilter extends EFilterData {

	public EColorDataFilter(String columHeading, int Index) {
		super(columHeading, Index);
	}

	public EColorDataFilter(EFilterData data) {
		super(data);
	}

	@Override
	public EColumnValidation getColumnType() {
		return EColumnValidation.COLOR_PICK_VAL;
	}

	/**
	 * 
	 * return {@linkplain EDynArray} value entered by the user using input
	 * widget
	 */
	@Override
	public EDynArray getPopUpValue(ContentPane parent, EDynArray OldValue) {
		EclipseColorChooser colscr = EclipseColorChooser.getInstance();
		EDynArray value = new EDynArray();
		// The dialog starts at black whatever OldValue holds, so the previous colour is not
		// preselected.
		Color color = colscr.showDialog(parent, "Enter Value for "
				+ getColumHeading(), Color.BLACK, true);
		// The same packed ARGB int is written to both positions, so slots 1 and 2 always hold
		// identical values.
		value.set(1, color.getRGB());
		value.set(2, color.getRGB());
		return value;
	}

	@Override
	public EFilterData clone() {
		return new EColorDataFilter(this);
	}

}
