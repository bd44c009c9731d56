package com.intuit.dms.framework.domainobjects.customer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The credit terms of a customer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerCredit")
public class CustomerCredit {

	private String customerId;
	private boolean codCustomer;
	private boolean allowedCompanyChecks;
	private boolean allowedPersonalChecks;

	public CustomerCredit() {
	}

	public CustomerCredit(String customerId) {
		this.customerId = customerId;
	}

	public boolean isCODCustomer() {
		return codCustomer;
	}

	public boolean isAllowedCompanyChecks() {
		return allowedCompanyChecks;
	}

	public boolean isAllowedPersonalChecks() {
		return allowedPersonalChecks;
	}
}
