/*
 * Label and value pair for an order cell. toString joins them with a colon, e.g. label "PO#" and
 * value "123" give "PO#: 123", which the renderer shows as the cell text.
 */
package com.obnedor.sales.counter.prototype.table;

public class OrderCellValue {
	protected String displayText="";
	protected String headerText="";
	
	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public OrderCellValue(String headerText, String displayText)
	{
		this.headerText=headerText;
		this.displayText=displayText;
	}
	
	public String toString()
	{
		return headerText+": "+displayText;
	}
}
