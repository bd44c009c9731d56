/*
 * An input field for a price/product value that also keeps the value's ID and display text as
 * either a group or a product. The setValue overloads that take a PPType first empty both pairs
 * and then fill the one that matches the type; any other type leaves both pairs empty. clearValue
 * empties both pairs too, while the older setValue overloads leave them unchanged. Each getter
 * returns an empty string until a matching value is set.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

public class MatrixPPInputField extends InputField {
	
	public MatrixPPInputField(String help_id, Validation validation, int columns, boolean nulls_allowed) {
		super(help_id, validation, columns, nulls_allowed);
		group_id[0] = "";
		group_id[1] = "";
		product_id[0] = "";
		product_id[1] = "";
	}
	
	/** Deprecated: use setValue() with a PPType instead. */
	@Override
	@Deprecated
	public void setValue(String value) {
		super.setValue(value);
	}
	
	/** Deprecated: use setValue() with a PPType instead. */
	@Override
	@Deprecated
	public void setValue(String id, String disp) {
		super.setValue(id, disp);
	}
	
	/** Clears the value along with the stored group and product IDs. */
	@Override
	public void clearValue() {
		super.clearValue();
		group_id[0] = "";
		group_id[1] = "";
		product_id[0] = "";
		product_id[1] = "";
	}
	
	public void setValue(String value, PriceMatrixMaintenance.PPType type) {
		setValue(value, value, type);
	}
	
	public void setValue(String id, String disp, PriceMatrixMaintenance.PPType type) {
		super.setValue(id, disp);
		group_id[0] = "";
		group_id[1] = "";
		product_id[0] = "";
		product_id[1] = "";
		
		switch(type) {
		case GROUP:
			group_id[0] = id;
			group_id[1] = disp;
			break;
		case PRODUCT:
			product_id[0] = id;
			product_id[1] = disp;
			break;
		default:
			break;
		}
	}
	
	public String getGroupID() { return(group_id[0]); }
	public String getProductID() { return(product_id[0]); }
	
	public String getGroupDisplayString() { return(group_id[1]); }
	public String getProductDisplayString() { return(product_id[1]); }
	
	/**
	 * Index 0 holds the ID and index 1 holds the display text.
	 */
	private String[] group_id = new String[2];
	private String[] product_id = new String[2];
}
