package com.obnedor.table;

import com.obnedor.inputs.Validation;

/**
 * Enum that defines the match types
 */
public enum EMatcherType {
	/**
	 * These display strings are also what EFilterList.getMatcher parses back, so changing one
	 * changes which input maps to the operator.
	 */
	EQUALS("Equal To"),
	NOT_EQUALS("Not Equal To"),
	LESS_THAN("Less Than"),
	GREATER_THAN("Greater Than"),
	LESS_EQUALS_THAN("Less Than or Equal To"),
	GREATER_EQUALS_THAN("Greater Than or Equal To"),
	CONTAIN("Containing"),
	NOT_CONTAIN("Not Containing"),
	IS_NULL("Is Null"),
	IS_NOT_NULL("Is Not Null");
	
	private final String OperatorVal;
	
	/**
	 * 
	 * @param OperatorVal the represents the operator or matcher type
	 */
	private EMatcherType(String OperatorVal) {
		this.OperatorVal = OperatorVal;
	}



	public  String getValue() {
		return OperatorVal;
	}

	/**
	 * Data Validation for the matcher, used for the filter drop down.
	 * @return
	 */
	public static Validation getValidationString(){
		// Builds "D:," followed by every operator text in enum order, separated by commas with
		// none after the last, e.g. "D:,Equal To,Not Equal To,...".
		EMatcherType[] val = EMatcherType.values();
		String retVal = "D:,";
		for (int x = 0; x < val.length ; x++){
			if(x+1 == val.length  ){//last value
				retVal=retVal+val[x].getValue();
			}else{
				retVal=retVal+ val[x].getValue()+",";
			}
		}
		return new Validation(retVal,"");
	}
	
}
