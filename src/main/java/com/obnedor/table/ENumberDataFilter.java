package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.NumberInput;

/**
 *number Column filter data class.
 */
public class ENumberDataFilter extends EFilterData {

	
	public ENumberDataFilter(String columHeading, int columnIndex) {
		super(columHeading, columnIndex);
	}

	public ENumberDataFilter(EFilterData data){
		super(data);
	}
	
	public EColumnValidation getColumnType(){
		return EColumnValidation.NUMERIC_VAL;
	}
	
	/**
	 * shows a popup and to retrieve the value.
	 * @param parent the parent window
	 * @param OldValue preset value
	 * @return the chosen value
	 */
	public EDynArray getPopUpValue(ContentPane parent,EDynArray OldValue){
		NumberInput numbInp;
		// A custom input set on the filter is reused instead of a new one; it must be a
		// NumberInput or the cast throws ClassCastException.
		if(customInp == null){
			numbInp= new NumberInput("numberInputPopup");
		}else{
			numbInp=(NumberInput)customInp;
		}
		
		// The preset and width are applied even to a reused custom input, so its earlier value is
		// overwritten.
		numbInp.setPreferredWidth(25);
		numbInp.setValue(OldValue);
		EDynArray val =EclipseOptionPane.showInputDialog("textInput", parent, "Enter Value for " + getColumHeading(), numbInp);
		return val;
	}


	/**
	 * Copies through the copy constructor so the clone is still a number filter.
	 */
	public EFilterData clone(){
		return new ENumberDataFilter(this);
	}
	

	
}
