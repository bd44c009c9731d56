package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * Price line filter data class.
 */
public class EPriceLineDataFilter extends EFilterData {

	/**
	 * The heading is used in the popup title and the index identifies the table column.
	 */
	public EPriceLineDataFilter(String columHeading, int columnIndex) {
		super(columHeading, columnIndex);
	}
	
	public EPriceLineDataFilter(EFilterData data){
		super(data);
	}
	
	public EColumnValidation getColumnType(){
		return EColumnValidation.PRICE_LINE_VAL;
	}
	
	/**
	 * shows a popup and to retrieve the value.
	 * @param parent the parent window
	 * @param OldValue preset value
	 * @return the chosen value
	 */
	public EDynArray getPopUpValue(ContentPane parent ,EDynArray OldValue){
		// Input limited to 25 characters and checked against the PRICE.LINE validation.
		InputField textInp = new InputField(getColumnType().getValue(), new Validation("PRICE.LINE", ""), 25,false);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		// The dialog title includes the column heading; the returned array is whatever the dialog
		// yields.
		EDynArray val =EclipseOptionPane.showInputDialog("textInput", parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}

	/**
	 * Copies through the copy constructor so the clone stays a price line filter.
	 */
	public EFilterData clone(){
		return new EPriceLineDataFilter(this);
	}
	
}
