package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.DynamicInputValidation;
import com.obnedor.inputs.InputField;

/**
 * forecast filter data class.
 */
public class EForecastDataFilter  extends EFilterData {

	/**
	 * constructor
	 * @param columHeading the display of the column
	 * @param columnIndex the index of the column
	 */
	public EForecastDataFilter(String columHeading, int columnIndex) {
		super(columHeading, columnIndex);
	}

	/**
	 * copy constructor
	 * @param data
	 */
	public EForecastDataFilter(EFilterData data){
		super(data);
	}
	
	/**
	 * get the column type, matches with column data validations.
	 * @return
	 */
	public EColumnValidation getColumnType(){
		// Reports USER_VAL rather than FORECAST_VAL, and that value is also the field name passed
		// to the input below.
		return EColumnValidation.USER_VAL;
	}
	
	/**
	 * shows a popup and to retrieve the value.
	 * @param parent the parent window
	 * @param OldValue preset value
	 * @return the chosen value
	 */
	public EDynArray getPopUpValue(ContentPane parent ,EDynArray OldValue){
		DynamicInputValidation dynamicValidation = new DynamicInputValidation();
		// Input limited to 25 characters and checked against the forecast validation from
		// DynamicInputValidation.
		InputField textInp = new InputField(getColumnType().getValue(), dynamicValidation.getForecastValidation(), 25,false);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		// Returns whatever the dialog returns; the old value is only the preset shown to the user.
		EDynArray val =EclipseOptionPane.showInputDialog("textInput", parent, "Enter Value for " + getColumHeading(), textInp);
		return val;
	}
	

	/**
	 * returns a clone of the filter data.
	 * @return
	 */
	public EFilterData clone(){
		// Uses the copy constructor so the clone keeps this subclass and its popup behaviour.
		return new EForecastDataFilter(this);
	}
	
}
