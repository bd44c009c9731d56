/*
 * A Gson-mapped object for one order in a shipment status response. Each SerializedName annotation
 * binds a field to a capitalized JSON key, for example PoNumber to poNumber, and Lines to a list
 * of OrderShipmentStatusLineData objects. Every scalar value, including the entry date, stays a
 * String, so nothing here parses or checks it. The accessors only read and write fields.
 */
package com.obnedor.maintenance.orderStatusInquiry.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderShipmentStatusData {

	/**
	 * Keys match exactly and by case, so JSON that sends poNumber in lower case leaves this field
	 * null.
	 */
	@SerializedName("PoNumber")
	private String poNumber;

	@SerializedName("SoldToAddress")
	private String soldToAddress;

	@SerializedName("ShipToAddress")
	private String shipToAddress;

	@SerializedName("BillToAddress")
	private String billToAddress;

	@SerializedName("ShipStatus")
	private String shipStatus;

	/**
	 * Kept as the raw text from the response; callers must parse it to compare dates.
	 */
	@SerializedName("OrderEntryDate")
	private String orderEntryDate;

	/**
	 * Each element of the Lines array is mapped by OrderShipmentStatusLineData; if the key is
	 * absent, the list stays null rather than empty.
	 */
	@SerializedName("Lines")
	private List<OrderShipmentStatusLineData> lines;

	/**
	 * Instructions arrive as plain strings, one list entry per array element.
	 */
	@SerializedName("Instructions")
	private List<String> instructions;

	// Getters and Setters
	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public String getSoldToAddress() {
		return soldToAddress;
	}

	public void setSoldToAddress(String soldToAddress) {
		this.soldToAddress = soldToAddress;
	}

	public String getShipToAddress() {
		return shipToAddress;
	}

	public void setShipToAddress(String shipToAddress) {
		this.shipToAddress = shipToAddress;
	}

	public String getBillToAddress() {
		return billToAddress;
	}

	public void setBillToAddress(String billToAddress) {
		this.billToAddress = billToAddress;
	}

	public String getShipStatus() {
		return shipStatus;
	}

	public void setShipStatus(String shipStatus) {
		this.shipStatus = shipStatus;
	}

	public String getOrderEntryDate() {
		return orderEntryDate;
	}

	public void setOrderEntryDate(String orderEntryDate) {
		this.orderEntryDate = orderEntryDate;
	}

	public List<OrderShipmentStatusLineData> getLines() {
		return lines;
	}

	public void setLines(List<OrderShipmentStatusLineData> lines) {
		this.lines = lines;
	}

	public List<String> getInstructions() {
		return instructions;
	}

	public void setInstructions(List<String> instructions) {
		this.instructions = instructions;
	}

	/**
	 * The label reads ShipStatusApiOrderDto rather than the class name, and lines print through
	 * each element's own toString, so the whole order renders as one string.
	 */
	@Override
	public String toString() {
		return "ShipStatusApiOrderDto{" + "poNumber='" + poNumber + '\'' + ", soldToAddress='" + soldToAddress + '\''
				+ ", shipToAddress='" + shipToAddress + '\'' + ", billToAddress='" + billToAddress + '\''
				+ ", shipStatus='" + shipStatus + '\'' + ", orderEntryDate='" + orderEntryDate + '\'' + ", lines="
				+ lines + ", instructions=" + instructions + '}';
	}
}
