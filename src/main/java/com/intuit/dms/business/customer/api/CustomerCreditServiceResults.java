package com.intuit.dms.business.customer.api;

import com.intuit.dms.framework.domainobjects.customer.CustomerCredit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer of the customer credit lookup.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerCreditServiceResults")
public class CustomerCreditServiceResults {

	private CustomerCredit customerCredit;

	public CustomerCreditServiceResults() {
	}

	public CustomerCredit getCustomerCredit() {
		return customerCredit;
	}
}
