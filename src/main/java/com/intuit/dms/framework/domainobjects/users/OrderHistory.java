package com.intuit.dms.framework.domainobjects.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One order of a user's order history, with the information the history asked to include.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "orderHistory")
public class OrderHistory {

	private String orderID;
	private String generationID;
	private String invoiceNumber;
	private String billToID;
	private String billToName;
	private String shipToID;
	private String shipToName;
	private String addressOne;
	private String addressTwo;
	private String fullAddress;
	private String zipCode;
	private String pONumber;
	private String releaseNumber;
	private String priceBranch;
	private String shipBranch;
	private String shipDate;
	private int lineItemCount;
	private List<String> productDescriptions = new ArrayList<String>();
	private List<String> productOrderQtys = new ArrayList<String>();
	private List<String> productShipQtys = new ArrayList<String>();
	private List<String> errorMessages = new ArrayList<String>();

	public OrderHistory() {
	}

	public String getOrderID() {
		return orderID;
	}

	public String getGenerationID() {
		return generationID;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public String getBillToID() {
		return billToID;
	}

	public String getBillToName() {
		return billToName;
	}

	public String getShipToID() {
		return shipToID;
	}

	public String getShipToName() {
		return shipToName;
	}

	public String getAddressOne() {
		return addressOne;
	}

	public String getAddressTwo() {
		return addressTwo;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getPONumber() {
		return pONumber;
	}

	public String getReleaseNumber() {
		return releaseNumber;
	}

	public String getPriceBranch() {
		return priceBranch;
	}

	public String getShipBranch() {
		return shipBranch;
	}

	public String getShipDate() {
		return shipDate;
	}

	public int getLineItemCount() {
		return lineItemCount;
	}

	public List<String> getProductDescriptions() {
		return productDescriptions;
	}

	public List<String> getProductOrderQtys() {
		return productOrderQtys;
	}

	public List<String> getProductShipQtys() {
		return productShipQtys;
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}
}
