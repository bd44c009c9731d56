package com.intuit.dms.business.orderentry.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A line of an order found by an order search.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oESearchOrderLine")
public class OESearchOrderLine {

	private String itemDescription;
	private String itemShipDate;
	private String itemStatus;
	private String qtyOrdered;

	public OESearchOrderLine() {
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public String getItemShipDate() {
		return itemShipDate;
	}

	public String getItemStatus() {
		return itemStatus;
	}

	public String getQtyOrdered() {
		return qtyOrdered;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public void setItemShipDate(String itemShipDate) {
		this.itemShipDate = itemShipDate;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	public void setQtyOrdered(String qtyOrdered) {
		this.qtyOrdered = qtyOrdered;
	}
}
