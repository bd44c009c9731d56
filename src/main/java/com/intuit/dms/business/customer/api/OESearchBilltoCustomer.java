package com.intuit.dms.business.customer.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A bill-to customer found by a customer search, with its ship-to customers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oESearchBilltoCustomer")
public class OESearchBilltoCustomer {

	private Customer customer = new Customer();
	private boolean alsoShipto;
	private List<OESearchShiptoCustomer> shiptoList = new ArrayList<OESearchShiptoCustomer>();

	public OESearchBilltoCustomer() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public boolean isAlsoShipto() {
		return alsoShipto;
	}

	public List<OESearchShiptoCustomer> getShiptoList() {
		return shiptoList;
	}

	public void setAlsoShipto(boolean alsoShipto) {
		this.alsoShipto = alsoShipto;
	}
}
