package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;

/**
 * text filter data class.
 */
public class ETextDataFilter extends EFilterData {

	public ETextDataFilter(String columHeading, int columnIndex) {
		super(columHeading, columnIndex);
	}

	public ETextDataFilter(EFilterData data){
		super(data);
	}
	
	public EColumnValidation getColumnType(){
		// Reports USER_VAL, not TEXT_VAL, although the factory creates this class for TEXT_VAL and
		// as its fallback.
		return EColumnValidation.USER_VAL;
	}
	
	/**
	 * shows a popup and to retrieve the value.
	 * @param parent the parent window
	 * @param OldValue preset value
	 * @return the chosen value
	 */
	public EDynArray getPopUpValue(ContentPane parent ,EDynArray OldValue){
		// Passes no validation and a length of -1, so unlike the other filters this input is not
		// tied to a lookup validation.
		InputField textInp = new InputField(getColumnType().getValue(), null, -1,true);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		EDynArray val =EclipseOptionPane.showInputDialog("textInput", parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}
	

	/**
	 * Copies through the copy constructor so the clone stays a text filter.
	 */
	public EFilterData clone(){
		return new ETextDataFilter(this);
	}
	

}
