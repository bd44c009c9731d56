package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

public class EVendorDataFilter extends EFilterData{

	public EVendorDataFilter (String columHeading, int Index) {
		super(columHeading,Index);
	}
	
	public EVendorDataFilter (EFilterData data) {
		super(data);
	}
	
	public EColumnValidation getColumnType (){
		return EColumnValidation.VENDOR_VAL;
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
		
		// The column type's value doubles as the field name, and the validation string is passed
		// as it stands; the field allows 25 characters.
		InputField textInp = new InputField (getColumnType().getValue(),  new Validation("S:VERF.VEN.ID", ""), 25, false ); 
		textInp.setPreferredWidth(25);
		textInp.setValue(OldValue);
		
		
		// Blocks until the dialog closes and returns whatever the dialog gives back, so callers
		// must handle a cancelled entry themselves.
		EDynArray val = EclipseOptionPane.showInputDialog("textInput",  parent,  
				"Enter Value for " + getColumHeading() ,  
				textInp);  		
		
		return val;
	}
	
	/**
	 * Copies through the copy constructor so the clone keeps this class's vendor popup and column
	 * type.
	 */
	public EFilterData clone() {
		return new EVendorDataFilter(this);
	}

}
