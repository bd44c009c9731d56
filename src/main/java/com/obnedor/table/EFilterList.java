package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.inputs.DataValidation;

import java.util.Collection;
import java.util.HashMap;

/**
 * Holds a filter data objects and all table filter data
 */
public class EFilterList {
	
	/**
	 * the list that will hold the data
	 */
	private HashMap<String,EFilterData> filtersByColumn = new HashMap<String,EFilterData>();
	/**
	 * Display headings for the column drop down, one per added filter, stored at row 1 and
	 * position size; kept in step with tableColumnsValIDs.
	 */
	private EDynArray tableColumnsVal = new EDynArray();
	/**
	 * Column numbers as strings, parallel to tableColumnsVal, so each heading at position n pairs
	 * with the key at position n.
	 */
	private EDynArray tableColumnsValIDs = new EDynArray();
	
	
	public EFilterList(){

	}
	
	/**
	 * Adds the filter to the list and built the dataValidation list
	 * @param Filter the filter data to be added.
	 */
	public void add(EFilterData Filter){
		// The column number becomes the map key, so adding a second filter for the same column
		// replaces the first in filtersByColumn while still appending a new drop down entry.
		String index = Filter.getColumnNumber()+"";
		String header=Filter.getColumHeading();
		//set the dynamic array values with the index number and display values
		tableColumnsVal.set(1, size, header);
		tableColumnsValIDs.set(1, size, index);
		filtersByColumn.put(index, Filter); //added to the list
		// Positions start at 1, so after three adds size is 4; getSize therefore returns one more
		// than the number of filters added.
		size++;
	}
	/**
	 * Starts at 1 because the dynamic arrays are filled from position 1, not 0.
	 */
	private int size=1;
	
	/**
	 * get the size of the list
	 * @return
	 */
	public int getSize(){
		return size;
	}

	/**
	 * get a list of all filter data objects
	 * @return
	 */
	public Collection<EFilterData> getValues(){
		// This is the map's live view, not a copy; the filters in it are the stored objects,
		// unlike getFilterData which hands out clones.
		return filtersByColumn.values();
	}

	
	/**
	 * get the data validation object of all the filter data objects.
	 * @return
	 */
	public DataValidation getColumnDataValidation(){
		// Builds a new validation from the current arrays on each call, so filters added later
		// show up only in validations fetched afterwards.
		return new DataValidation(tableColumnsValIDs,tableColumnsVal);
	}
	
	/**
	 * gets the filter data object based on index
	 * @param index
	 * @return
	 */
	public EFilterData getFilterData(String index){
		// Returns a clone so callers can change the filter without altering the stored one; an
		// unknown index gives null.
		if(filtersByColumn.containsKey(index))
			return filtersByColumn.get(index).clone();
		else
			return null;
	}

	/**
	 * gets the Match Type based on the input string.
	 * @param match
	 * @return
	 */
	public EMatcherType getMatcher(String match){
		// Null or any text that matches no operator value falls back to EQUALS; matching is exact
		// and case sensitive against EMatcherType values.
		EMatcherType type = EMatcherType.EQUALS;
		if(match ==null)
			return EMatcherType.EQUALS;
		if(match.equals(EMatcherType.EQUALS.getValue())){
			type = EMatcherType.EQUALS;
		}else if(match.equals(EMatcherType.NOT_EQUALS.getValue())){
			type = EMatcherType.NOT_EQUALS;
		}else if(match.equals(EMatcherType.LESS_THAN.getValue())){
			type = EMatcherType.LESS_THAN;
		}else if(match.equals(EMatcherType.GREATER_THAN.getValue())){
			type = EMatcherType.GREATER_THAN;
		}else if(match.equals(EMatcherType.LESS_EQUALS_THAN.getValue())){
			type = EMatcherType.LESS_EQUALS_THAN;
		}else if(match.equals(EMatcherType.GREATER_EQUALS_THAN.getValue())){
			type = EMatcherType.GREATER_EQUALS_THAN;
		}else if(match.equals(EMatcherType.CONTAIN.getValue())){
			type = EMatcherType.CONTAIN;
		}else if(match.equals(EMatcherType.NOT_CONTAIN.getValue())){
			type = EMatcherType.NOT_CONTAIN;
		}else if(match.equals(EMatcherType.IS_NULL.getValue())){
			type = EMatcherType.IS_NULL;
		}else if(match.equals(EMatcherType.IS_NOT_NULL.getValue())){
			type = EMatcherType.IS_NOT_NULL;
		}else{
			type = EMatcherType.EQUALS;
		}
		return type ;
		
	}
	
	/**
	 * Get the EColumnValidation type from the passing String type.
	 * @param col
	 * @return
	 */
	public EColumnValidation getColumnType(String col){
		// Null or an unrecognised string falls back to TEXT_VAL. FORECAST_VAL has no branch here,
		// so its value string also maps to TEXT_VAL.
		EColumnValidation type = EColumnValidation.TEXT_VAL;
		if(col  == null)
			return EColumnValidation.TEXT_VAL;
		if(col.equals(EColumnValidation.BRANCH_VAL.getValue())){
			type = EColumnValidation.BRANCH_VAL;
		}else if(col.equals(EColumnValidation.DATE_VAL.getValue())){
			type = EColumnValidation.DATE_VAL;
		}else if(col.equals(EColumnValidation.NUMERIC_VAL.getValue())){
			type = EColumnValidation.NUMERIC_VAL;
		}else if(col.equals(EColumnValidation.CUSTOMER_VAL.getValue())){
			type = EColumnValidation.CUSTOMER_VAL;
		}else if(col.equals(EColumnValidation.VENDOR_VAL.getValue())){
			type = EColumnValidation.VENDOR_VAL;
		}else if(col.equals(EColumnValidation.ENTITY_VAL.getValue())){
			type = EColumnValidation.ENTITY_VAL;
		}else if(col.equals(EColumnValidation.PRODUCT_VAL.getValue())){
			type = EColumnValidation.PRODUCT_VAL;
		}else if(col.equals(EColumnValidation.BUY_LINE_VAL.getValue())){
			type = EColumnValidation.BUY_LINE_VAL;
		}else if(col.equals(EColumnValidation.PRICE_LINE_VAL.getValue())){
			type = EColumnValidation.PRICE_LINE_VAL;
		}else if(col.equals(EColumnValidation.BUY_GRP_VAL.getValue())){
			type = EColumnValidation.BUY_GRP_VAL;
		}else if(col.equals(EColumnValidation.SELL_GRP_VAL.getValue())){
			type = EColumnValidation.SELL_GRP_VAL;
		}else if(col.equals(EColumnValidation.USER_VAL.getValue())){
			type = EColumnValidation.USER_VAL;
		}else if(col.equals(EColumnValidation.CHECKBOX_VAL.getValue())){
			type = EColumnValidation.CHECKBOX_VAL;
		}else if(col.equals(EColumnValidation.YESNO_VAL.getValue())){
			type = EColumnValidation.YESNO_VAL;
		}else if(col.equals(EColumnValidation.CHECKMARK_VAL.getValue())){
			type = EColumnValidation.CHECKMARK_VAL;
		}else if(col.equals(EColumnValidation.TEXT_VAL.getValue())){
			type = EColumnValidation.TEXT_VAL;
		}else if(col.equals(EColumnValidation.COLOR_PICK_VAL.getValue())){
			type = EColumnValidation.COLOR_PICK_VAL;
		}else if(col.equals(EColumnValidation.CUSTOM_VAL.getValue())){
			type = EColumnValidation.CUSTOM_VAL;
		}else if(col.equals(EColumnValidation.COLUMN_VAL.getValue())){
			type = EColumnValidation.COLUMN_VAL;
		}else if(col.equals(EColumnValidation.COMPARE_COL_VAL.getValue())){
			type = EColumnValidation.COMPARE_COL_VAL;
		}else{
			type = EColumnValidation.TEXT_VAL;
		}
		return type ;
		
	}
	
	
	
}
