package com.intuit.dms.business.orderentry.api;

import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The customers a customer search found.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oECustomerSearchResult")
public class OECustomerSearchResult {

	private List<OESearchBilltoCustomer> customerList;

	public OECustomerSearchResult() {
	}

	public List<OESearchBilltoCustomer> getCustomerList() {
		return customerList;
	}

	public void setCustomerList(List<OESearchBilltoCustomer> customerList) {
		this.customerList = customerList;
	}
}
