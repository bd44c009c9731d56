package com.intuit.dms.framework.domainobjects.orderentry;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One generation of an order: its ids, customers, branches, status and print statuses, and the
 * errors the order information service met looking it up.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "orderGen")
public class OrderGen {

	/**
	 * The status of a sales order generation, with its one-letter code and description.
	 */
	public enum OrderStatus {
		ShipWhenAvail('A', "Ship When Available"),
		Bid('B', "Bid"),
		CallWhenComplete('C', "Call When Complete"),
		Direct('D', "Direct Shipment"),
		ShipWhenComplete('H', "Ship When Complete"),
		Invoice('I', "Invoice"),
		DirectThroughStock('K', "Direct Through Stock"),
		CallWhenAvail('L', "Call When Available"),
		ShipItemComplete('M', "Ship Item Complete"),
		PickUpNow('P', "Pickup Now"),
		ReserveInventory('R', "Reserve Inventory"),
		ShipWhenSpecified('S', "Ship When Specified"),
		ShipTicket('T', "Ship Ticket"),
		CallWhenSpecified('W', "Call When Specified"),
		Canceled('X', "Canceled"),
		Unknown(' ', "Unknown");

		private final char code;
		private final String description;

		OrderStatus(char code, String description) {
			this.code = code;
			this.description = description;
		}
	}

	private String orderID;
	private String generationID;
	private String invoiceID;
	private int generation;
	private String mode;
	private OrderStatus status = OrderStatus.Unknown;
	private List<String> printStatuses = new ArrayList<String>();
	private List<String> orderErrors = new ArrayList<String>();
	private String billToCustomer;
	private String billToCustomerDisplay;
	private String shipToCustomer;
	private String priceBranch;
	private String shipBranch;
	private String orderedBy;
	private String orderedByDisplay;
	private boolean orderedByRequiredByCustomer;
	private boolean orderedByValidated;
	private boolean signedByRequired;

	public OrderGen() {
	}

	public OrderGen(String orderID, String generationID) {
		this.orderID = orderID;
		this.generationID = generationID;
	}

	public OrderGen(String orderID, String generationID, String invoiceID) {
		this(orderID, generationID);
		this.invoiceID = invoiceID;
	}

	/**
	 * The status of the one-letter code in the order mode ("S" sales); X is Canceled in every
	 * mode, anything else Unknown.
	 */
	public static OrderStatus convertCharToStatus(char code, String mode) {
		char upper = Character.toUpperCase(code);
		if (upper == 'X')
			return OrderStatus.Canceled;
		if ("S".equalsIgnoreCase(mode)) {
			for (OrderStatus status : OrderStatus.values()) {
				if (status.code == upper && status != OrderStatus.Unknown)
					return status;
			}
		}
		return OrderStatus.Unknown;
	}

	public static String getStatusDescprtion(OrderStatus status) {
		return status == null ? OrderStatus.Unknown.description : status.description;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getGenerationID() {
		return generationID;
	}

	public String getInvoiceID() {
		return invoiceID;
	}

	public int getGeneration() {
		return generation;
	}

	public String getMode() {
		return mode;
	}

	public OrderStatus getStatus() {
		return status;
	}

	public List<String> getPrintStatuses() {
		return printStatuses;
	}

	public List<String> getOrderErrors() {
		return orderErrors;
	}

	public String getBillToCustomer() {
		return billToCustomer;
	}

	public String getBillToCustomerDisplay() {
		return billToCustomerDisplay;
	}

	public String getShipToCustomer() {
		return shipToCustomer;
	}

	public String getPriceBranch() {
		return priceBranch;
	}

	public String getShipBranch() {
		return shipBranch;
	}

	public String getOrderedBy() {
		return orderedBy;
	}

	public String getOrderedByDisplay() {
		return orderedByDisplay;
	}

	public boolean isOrderedByRequiredByCustomer() {
		return orderedByRequiredByCustomer;
	}

	public boolean isOrderedByValidated() {
		return orderedByValidated;
	}

	public boolean isSignedByRequired() {
		return signedByRequired;
	}
}
