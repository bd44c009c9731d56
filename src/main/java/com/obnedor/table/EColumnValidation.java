/*
 * Lists the column validation kinds a filter can use, each with a display label from getValue, and
 * builds a drop-down Validation of every label in declaration order.
 */
package com.obnedor.table;

import com.obnedor.inputs.Validation;

public enum EColumnValidation {
	BRANCH_VAL("Branch"), 
	DATE_VAL("Date"), 
	NUMERIC_VAL("Numeric"), 
	CUSTOMER_VAL("Customer"), 
	VENDOR_VAL("Vendor"), 
	ENTITY_VAL("Entity"), 
	PRODUCT_VAL("Product"), 
	BUY_LINE_VAL("Buy Line"), 
	PRICE_LINE_VAL("Price Line"), 
	BUY_GRP_VAL("Buy Group"), 
	SELL_GRP_VAL("Sell Group"), 
	USER_VAL("User"), 
	FORECAST_VAL("Advanced Forecast Method"),
	CHECKBOX_VAL("Checkbox"),
	YESNO_VAL("Yes/No"),
	CHECKMARK_VAL("Check Mark"),
	TEXT_VAL("Text"),
	COLOR_PICK_VAL("Color picker"),
	CUSTOM_VAL("<Custom>"),
	COLUMN_VAL("<Column Validation>"),//Use the column's validation
	COMPARE_COL_VAL("<Compare Column>");//Compare with another column
	
	
	
	private final String colType;
	
	EColumnValidation(String colType){
	     this.colType = colType;
	}

	public String getValue(){
	    return colType;
	}
	
	/**
	 * Returns a validation string of "D:," followed by all labels joined by commas, e.g.
	 * "D:,Branch,Date,...,<Compare Column>".
	 */
	public static Validation getValidationString(){
		EColumnValidation[] val =EColumnValidation.values();
		String retVal ="D:,";
		for(int x =0; x <val.length; x++){
			// The last label gets no trailing comma.
			if((x +1) == val.length){
				retVal += val[x].getValue();
			}else {
				retVal += val[x].getValue() + ",";
			}
		}
		return new Validation(retVal, "");
	}
}
