package com.intuit.dms.business.orderentry.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * An order found by an order search.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oESearchOrder")
public class OESearchOrder {

	private String orderID;
	private String status;
	private String billtoName;
	private String shiptoName;
	private String customerPONumber;
	private String priceBranch;
	private String shipBranch;
	private String shipdate;
	private List<OESearchOrderLine> lineItemList = new ArrayList<OESearchOrderLine>();

	public OESearchOrder() {
	}

	public String getOrderID() {
		return orderID;
	}

	public String getStatus() {
		return status;
	}

	public String getBilltoName() {
		return billtoName;
	}

	public String getShiptoName() {
		return shiptoName;
	}

	public String getCustomerPONumber() {
		return customerPONumber;
	}

	public String getPriceBranch() {
		return priceBranch;
	}

	public String getShipBranch() {
		return shipBranch;
	}

	public String getShipdate() {
		return shipdate;
	}

	public List<OESearchOrderLine> getLineItemList() {
		return lineItemList;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setBilltoName(String billtoName) {
		this.billtoName = billtoName;
	}

	public void setShiptoName(String shiptoName) {
		this.shiptoName = shiptoName;
	}

	public void setCustomerPONumber(String customerPONumber) {
		this.customerPONumber = customerPONumber;
	}

	public void setPriceBranch(String priceBranch) {
		this.priceBranch = priceBranch;
	}

	public void setShipBranch(String shipBranch) {
		this.shipBranch = shipBranch;
	}

	public void setShipdate(String shipdate) {
		this.shipdate = shipdate;
	}

	public void setLineItemList(List<OESearchOrderLine> lineItemList) {
		this.lineItemList = lineItemList;
	}
}
