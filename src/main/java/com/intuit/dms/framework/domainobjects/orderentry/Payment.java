package com.intuit.dms.framework.domainobjects.orderentry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A payment on an order generation: what is due, the terms offered, and what is paid.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "payment")
public class Payment {

	private String orderID;
	private String gid;
	private int paymentType;
	private double amountDue;
	private double orderTotal;
	private double discountAmount;
	private double paymentsMade;
	private double paymentAmount;
	private String currency;
	private double currencyRate;
	private String terms;
	private String cashTerms;
	private String checkTerms;
	private String creditCardTerms;
	private String giftCardTerms;
	private String checkNumber;
	private String creditCardAuthNumber;
	private String giftCardNumber;
	private String orderedBy;
	private String paymentLocation;

	public Payment() {
	}

	public Payment(String orderID, String gid) {
		this.orderID = orderID;
		this.gid = gid;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getGid() {
		return gid;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public double getAmountDue() {
		return amountDue;
	}

	public double getOrderTotal() {
		return orderTotal;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public double getPaymentsMade() {
		return paymentsMade;
	}

	public double getPaymentAmount() {
		return paymentAmount;
	}

	public String getCurrency() {
		return currency;
	}

	public double getCurrencyRate() {
		return currencyRate;
	}

	public String getTerms() {
		return terms;
	}

	public String getCashTerms() {
		return cashTerms;
	}

	public String getCheckTerms() {
		return checkTerms;
	}

	public String getCreditCardTerms() {
		return creditCardTerms;
	}

	public String getGiftCardTerms() {
		return giftCardTerms;
	}

	public String getCreditCardAuthNumber() {
		return creditCardAuthNumber;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setPaymentAmount(double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	public void setCreditCardAuthNumber(String creditCardAuthNumber) {
		this.creditCardAuthNumber = creditCardAuthNumber;
	}

	public void setGiftCardNumber(String giftCardNumber) {
		this.giftCardNumber = giftCardNumber;
	}

	public void setOrderedBy(String orderedBy) {
		this.orderedBy = orderedBy;
	}

	public void setPaymentLocation(String paymentLocation) {
		this.paymentLocation = paymentLocation;
	}
}
