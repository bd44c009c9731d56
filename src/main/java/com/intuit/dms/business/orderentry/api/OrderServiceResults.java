package com.intuit.dms.business.orderentry.api;

import com.intuit.dms.framework.domainobjects.orderentry.OrderGen;
import com.intuit.dms.framework.domainobjects.orderentry.Payment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer of the order information service: the order generation and payment, an error
 * message (empty when there was none) and the results of attaching signatures.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "orderServiceResults")
public class OrderServiceResults {

	/**
	 * The results of attaching signatures to an order: an error message, empty when there was none.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "signatureResults")
	public static class SignatureResults {

		private String errorMessage = "";

		public SignatureResults() {
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	private OrderGen orderGen;
	private Payment payment;
	private String errorMessage = "";
	private SignatureResults signatureResults;

	public OrderServiceResults() {
	}

	public OrderGen getOrderGen() {
		return orderGen;
	}

	public Payment getPayment() {
		return payment;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public SignatureResults getSignatureResults() {
		return signatureResults;
	}
}
