package com.intuit.dms.business.orderentry.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A purchase order found by an order search, with its pay-to and ship-from names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pOESearchOrder")
public class POESearchOrder extends OESearchOrder {

	private int orderType;
	private String paytoName;
	private String shipfromName;
	private String outstandingOrderId;

	public POESearchOrder() {
	}

	/**
	 * A purchase order with the search data of the order.
	 */
	public POESearchOrder(OESearchOrder order) {
		setOrderID(order.getOrderID());
		setStatus(order.getStatus());
		setBilltoName(order.getBilltoName());
		setShiptoName(order.getShiptoName());
		setCustomerPONumber(order.getCustomerPONumber());
		setPriceBranch(order.getPriceBranch());
		setShipBranch(order.getShipBranch());
		setShipdate(order.getShipdate());
		setLineItemList(order.getLineItemList());
	}

	public int getOrderType() {
		return orderType;
	}

	public String getOutstandingOrderId() {
		return outstandingOrderId;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setPaytoName(String paytoName) {
		this.paytoName = paytoName;
	}

	public void setShipfromName(String shipfromName) {
		this.shipfromName = shipfromName;
	}

	public void setOutstandingOrderId(String outstandingOrderId) {
		this.outstandingOrderId = outstandingOrderId;
	}
}
