package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * User Filter Data class.
 */
public class EUserDataFilter extends EFilterData {

	
	public EUserDataFilter(String columHeading, int columnIndex) {
		super(columHeading, columnIndex);
	}


	public EUserDataFilter(EFilterData data){
		super(data);
	}
	
	public EColumnValidation getColumnType(){
		return EColumnValidation.USER_VAL;
	}
	
	/**
	 * shows a popup and to retrieve the value.
	 * @param parent the parent window
	 * @param OldValue preset value
	 * @return the chosen value
	 */
	public EDynArray getPopUpValue(ContentPane parent ,EDynArray OldValue){
		// Input limited to 25 characters and checked against the S:VERF.ENT.ID validation.
		InputField textInp = new InputField(getColumnType().getValue(), new Validation("S:VERF.ENT.ID", ""), 25,false);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		// The dialog title includes the column heading; the returned array is whatever the dialog
		// yields.
		EDynArray val =EclipseOptionPane.showInputDialog("textInput", parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}


	/**
	 * Copies through the copy constructor so the clone stays a user filter.
	 */
	public EFilterData clone(){
		return new EUserDataFilter(this);
	}
	
}
