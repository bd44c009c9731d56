package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * Sell group filter data class.
 */
public class ESellGroupDataFilter extends EFilterData {

	

	/**
	 * The heading is used in the popup title and the index identifies the table column.
	 */
	public ESellGroupDataFilter(String columHeading, int columnIndex) {
		super(columHeading, columnIndex);
	}

	public EColumnValidation getColumnType(){
		return EColumnValidation.SELL_GRP_VAL;
	}
	public ESellGroupDataFilter(EFilterData data){
		super(data);
	}
	
	/**
	 * shows a popup and to retrieve the value.
	 * @param parent the parent window
	 * @param OldValue preset value
	 * @return the chosen value
	 */
	public EDynArray getPopUpValue(ContentPane parent ,EDynArray OldValue){
		// Input limited to 25 characters and checked against the PRICE-GRP,1 validation.
		InputField textInp = new InputField(getColumnType().getValue(), new Validation("PRICE-GRP,1", ""), 25,false);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		// The dialog title includes the column heading; the returned array is whatever the dialog
		// yields.
		EDynArray val =EclipseOptionPane.showInputDialog("textInput", parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}
	
	/**
	 * Copies through the copy constructor so the clone stays a sell group filter.
	 */
	public EFilterData clone(){
		return new ESellGroupDataFilter(this);
	}
	
}
