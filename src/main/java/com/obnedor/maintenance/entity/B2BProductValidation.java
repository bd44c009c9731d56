/*
 * Validates one entry of the vendor product table by reading its leading prefix, pointing the
 * inherited validation at the matching lookup and conversion, and then handing the entry without
 * its prefix to the base validate. The chosen kind of entry is kept in valType, so a caller that
 * shares one instance can read back, after each validate call, which kind was last checked and put
 * the prefix back.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * Validates each row of the B2B Vendor Maintenance product table to make sure product IDs are valid.
 * 
 */
public class B2BProductValidation extends Validation {
        
	  public static enum B2BProductValidationTypes {PRICE_LINE, PRODUCT, GROUP, ALL, PRICE_LINE_EXCLUDE, PRODUCT_EXCLUDE, GROUP_EXCLUDE};

	    /**
	     * Starts as ALL and is overwritten by every validate call, so it reflects the most recent
	     * entry rather than a fixed mode.
	     */
	    private B2BProductValidationTypes valType = B2BProductValidationTypes.ALL;
        
        public B2BProductValidation(String val, String con) {
			super(val, con);
        }
        
        public void setValidationType(B2BProductValidationTypes type) {
        	valType = type;
        }
        
        public int validate(InputField field, Object word, boolean help, String validation_mode) {
        	String tempString = word.toString();
			// *ALL is matched case-insensitively, is checked against an empty validation string,
			// and is passed on unchanged.
			if (tempString.toUpperCase().equals("*ALL")) {
        		super.setValidationString("");
         		super.setConversion("MCU");
        		setValidationType(B2BProductValidationTypes.ALL);
        	} else if (tempString.startsWith("/")) {
        		super.setValidationString("PRICE.LINE");
         		conversion = "MCU";
         		// Drops the one-character prefix and upper-cases the rest, e.g. "/abc" reaches the
         		// base class as "ABC".
         		tempString = tempString.substring(1, tempString.length()).toUpperCase();
        		setValidationType(B2BProductValidationTypes.PRICE_LINE);
        	} else if (tempString.startsWith("#/")) {
        		super.setValidationString("PRICE.LINE");
         		conversion = "MCU";
         		tempString = tempString.substring(2, tempString.length()).toUpperCase();
        		setValidationType(B2BProductValidationTypes.PRICE_LINE_EXCLUDE);
         	} else if (tempString.startsWith("!")) {
        		super.setValidationString("F:PRICE-GRP");
         		conversion = "MCU";
         		tempString = tempString.substring(1, tempString.length()).toUpperCase();
        		setValidationType(B2BProductValidationTypes.GROUP);
        	} else if (tempString.startsWith("#!")) {
        		super.setValidationString("F:PRICE-GRP");
         		conversion = "MCU";
         		tempString = tempString.substring(2, tempString.length()).toUpperCase();
        		setValidationType(B2BProductValidationTypes.GROUP_EXCLUDE);
        	} else if (tempString.startsWith("#")) {
         		super.setValidationString("S:VERF.PRD.ID");
         		conversion = "TPRODUCT;X;1;1";
          		tempString = tempString.substring(1, tempString.length()).toUpperCase();
        		setValidationType(B2BProductValidationTypes.PRODUCT_EXCLUDE);
          	} else {
        		super.setValidationString("S:VERF.PRD.ID");
         		conversion = "TPRODUCT;X;1;1";
         		setValidationType(B2BProductValidationTypes.PRODUCT);
        	}	
            return(super.validate(field, tempString, help, validation_mode));
        }      
        
        public B2BProductValidationTypes getValidationType() {
        	return(valType);
        }
}
