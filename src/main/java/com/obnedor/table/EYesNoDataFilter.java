package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.YNValidation;

public class EYesNoDataFilter extends EFilterData{

	public EYesNoDataFilter (String columHeading, int Index) {
		super(columHeading,Index);
	}
	
	public EYesNoDataFilter (EFilterData data) {
		super(data);
	}
	
	public EColumnValidation getColumnType (){
		return EColumnValidation.YESNO_VAL;
	}
	
	/*
	 * create an an inputField(needed to access all the valudation), load it 
	 * with it's type base on the collumValueType and create aninputDialog.
	 * Set the old value to this dialog and wait. Return the new value.
	 * 
	 * @param parent    used to get the parent parms
	 * @param OldValue  contains the value to be modifed        
	 */
	public EDynArray getPopUpValue (ContentPane parent, EDynArray OldValue) {
		// Yes/no validation limits entry to boolean answers; the field name is fixed rather than
		// taken from the column type.
		InputField textInp = new InputField ("textInputPopup", new YNValidation(), 25, false);
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		
		
		// Blocks until the dialog closes; the caller receives the dialog's result unchanged.
		EDynArray val = EclipseOptionPane.showInputDialog("textInput",  parent,  
				"Enter Value for " + getColumHeading() ,  
				textInp);  		
		
		return val;
	}
	
	/**
	 * Copies through the copy constructor so the clone stays a yes/no filter.
	 */
	public EFilterData clone() {
		return new EYesNoDataFilter(this);
	}

}
