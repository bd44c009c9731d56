package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * Product filter data class.
 */
public class EProductDataFilter extends EFilterData {

	/**
	 * The heading is used in the popup title and the index identifies the table column.
	 */
	public EProductDataFilter(String columHeading, int columnIndex) {
		super(columHeading, columnIndex);
	}
	
	public EProductDataFilter(EFilterData data){
		super(data);
	}
	
	public EColumnValidation getColumnType(){
		return EColumnValidation.PRODUCT_VAL;
	}
	
	/**
	 * shows a popup and to retrieve the value.
	 * @param parent the parent window
	 * @param OldValue preset value
	 * @return the chosen value
	 */
	public EDynArray getPopUpValue(ContentPane parent ,EDynArray OldValue){
		// Input limited to 25 characters and checked against the S:VERF.PRD.ID validation.
		InputField textInp = new InputField(getColumnType().getValue(), new Validation("S:VERF.PRD.ID", ""), 25,false);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		// The dialog title includes the column heading; the returned array is whatever the dialog
		// yields.
		EDynArray val =EclipseOptionPane.showInputDialog("textInput", parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}
	
	/**
	 * Copies through the copy constructor so the clone stays a product filter.
	 */
	public EFilterData clone(){
		return new EProductDataFilter(this);
	}
	
}
