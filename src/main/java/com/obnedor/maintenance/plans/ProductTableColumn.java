package com.obnedor.maintenance.plans;

/** Enumeration to represent the plan product table columns. */
public enum ProductTableColumn {
	/** Quantity of the plan product. */
	QUANTITY("Quantity", 0),
	
	/** This plan product correspoding standard product. */
	PRODUCT("Product", 1),
	
	/** Comment of the plan product. */
	COMMENT("Comment", 2),
	
	/** Buy line for the plan product. */
	BUY_LINE("Buy Line", 3),
	
	/** Cost of the plan product. */
	BID_COST("Bid Cost", 4),
	
	/** Current cost of the plan product. */
	COST("Current Cost", 5),
	
	/** Sell price of the plan product. */
	PRICE("Unit Price", 6),
	
	/** Bid margin percentage of the plan product. */
	BID_MARGIN("Bid GP%", 7),

	/** Margin percentage of the plan product. */
    MARGIN("GP%", 8),

	/** Per unit of measure of the plan product. */
    PER_UM("Per UM",9);
	
	/**
	 * Constructor
	 * 
	 * @param iDescription The representation of the column.
	 * @param iColumn The index of the column. 
	 */
	private ProductTableColumn(String iDescription, int iColumn) {
		// desc is the header text for the column.
		desc = iDescription;
		// col is the 0-based display index. ROOM_TAG is absent here, so there are 10 columns.
		col = iColumn;
	}
	
	/** Gets the description of the column. */
	public String getDescription() {
		return desc;
	}
	
	/** Gets the index of the column. */
	public int getColumn() {
		return col;
	}
	
	/** Gets the ID column index of the column. */
	public int getDataColumn() {
		// The data column is the display index plus one. For example, PER_UM at 9 gives 10.
		return col + 1;
	}
	
	/** Gets the total count of columns for products on the plan. */
	public static int getColumnCount() {
		// This always equals the number of constants, currently 10.
		return values().length;
	}	
	
	// Members 
	private String desc;
	private int col;
}
