package com.intuit.dms.business.customer.api;

import com.intuit.dms.business.orderentry.api.OESearchOrder;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A customer found by a customer search, with its orders.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customer")
public class Customer {

	private String id;
	private String displayName;
	private String address;
	private String city;
	private String state;
	private String zipcode;
	private List<OESearchOrder> orderList = new ArrayList<OESearchOrder>();

	public Customer() {
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public List<OESearchOrder> getOrderList() {
		return orderList;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
