package com.intuit.dms.business.customer.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A ship-to customer found by a customer search.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oESearchShiptoCustomer")
public class OESearchShiptoCustomer {

	private Customer customer = new Customer();

	public OESearchShiptoCustomer() {
	}

	public Customer getCustomer() {
		return customer;
	}
}
