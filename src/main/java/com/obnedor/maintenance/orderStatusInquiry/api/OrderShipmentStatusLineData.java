/*
 * A Gson-mapped object for one line of an order, held in the Lines list of
 * OrderShipmentStatusData. Each field is bound to a capitalized JSON key by its SerializedName
 * annotation, so renaming a Java field leaves the mapping unchanged, but editing an annotation
 * breaks it. Every value is a String, including quantities, dates and the line number, so any
 * arithmetic, date comparison or ordering must parse them first. The accessors only read and write
 * fields, and toString dumps all of them.
 */
package com.obnedor.maintenance.orderStatusInquiry.api;

import com.google.gson.annotations.SerializedName;

public class OrderShipmentStatusLineData {

	@SerializedName("Status")
	private String status;

	@SerializedName("CatalogDescription")
	private String catalogDescription;

	@SerializedName("UpcCode")
	private String upcCode;

	/**
	 * Kept as text exactly as sent, so "10" and "10.0" count as different values here. Callers
	 * must convert it to a number themselves.
	 */
	@SerializedName("Qty")
	private String qty;

	@SerializedName("CustomerPartNumber")
	private String customerPartNumber;

	/**
	 * Line numbers compare as text: under String ordering "10" sorts before "2", so numeric order
	 * needs parsing first.
	 */
	@SerializedName("LineNumber")
	private String lineNumber;

	@SerializedName("CartonMarking")
	private String cartonMarking;

	@SerializedName("FixtureType")
	private String fixtureType;

	/**
	 * This and the next three date fields are raw strings in whatever format the JSON supplies;
	 * nothing here checks or converts them.
	 */
	@SerializedName("EstimatedShipDate")
	private String estimatedShipDate;

	/**
	 * Stored separately from EstimatedShipDate, so the original estimate and the revised one both
	 * stay available and neither replaces the other.
	 */
	@SerializedName("RevisedEstimatedShipDate")
	private String revisedEstimatedShipDate;

	@SerializedName("EstimatedDeliveryDate")
	private String estimatedDeliveryDate;

	@SerializedName("ShipDate")
	private String shipDate;

	@SerializedName("ShipmentNumber")
	private String shipmentNumber;

	@SerializedName("ShipFrom")
	private String shipFrom;

	/**
	 * Text like Qty. Comparing it with Qty, for example "4" shipped of "10", requires parsing
	 * both, and a blank or null value will not parse.
	 */
	@SerializedName("QtyShipped")
	private String qtyShipped;

	@SerializedName("TrackingNumber")
	private String trackingNumber;

	/**
	 * The link for the tracking number is kept as an unchecked string beside TrackingNumber
	 * itself.
	 */
	@SerializedName("TrackingNumberUrl")
	private String trackingNumberUrl;

	@SerializedName("CarrierName")
	private String carrierName;

	/**
	 * Belongs to the line and is separate from the order-level ShipToAddress in
	 * OrderShipmentStatusData, so the two can differ.
	 */
	@SerializedName("ShippingAddress")
	private String shippingAddress;

	// Getters and Setters
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCatalogDescription() {
		return catalogDescription;
	}

	public void setCatalogDescription(String catalogDescription) {
		this.catalogDescription = catalogDescription;
	}

	public String getUpcCode() {
		return upcCode;
	}

	public void setUpcCode(String upcCode) {
		this.upcCode = upcCode;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getCustomerPartNumber() {
		return customerPartNumber;
	}

	public void setCustomerPartNumber(String customerPartNumber) {
		this.customerPartNumber = customerPartNumber;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getCartonMarking() {
		return cartonMarking;
	}

	public void setCartonMarking(String cartonMarking) {
		this.cartonMarking = cartonMarking;
	}

	public String getFixtureType() {
		return fixtureType;
	}

	public void setFixtureType(String fixtureType) {
		this.fixtureType = fixtureType;
	}

	public String getEstimatedShipDate() {
		return estimatedShipDate;
	}

	public void setEstimatedShipDate(String estimatedShipDate) {
		this.estimatedShipDate = estimatedShipDate;
	}

	public String getRevisedEstimatedShipDate() {
		return revisedEstimatedShipDate;
	}

	public void setRevisedEstimatedShipDate(String revisedEstimatedShipDate) {
		this.revisedEstimatedShipDate = revisedEstimatedShipDate;
	}

	public String getEstimatedDeliveryDate() {
		return estimatedDeliveryDate;
	}

	public void setEstimatedDeliveryDate(String estimatedDeliveryDate) {
		this.estimatedDeliveryDate = estimatedDeliveryDate;
	}

	public String getShipDate() {
		return shipDate;
	}

	public void setShipDate(String shipDate) {
		this.shipDate = shipDate;
	}

	public String getShipmentNumber() {
		return shipmentNumber;
	}

	public void setShipmentNumber(String shipmentNumber) {
		this.shipmentNumber = shipmentNumber;
	}

	public String getShipFrom() {
		return shipFrom;
	}

	public void setShipFrom(String shipFrom) {
		this.shipFrom = shipFrom;
	}

	public String getQtyShipped() {
		return qtyShipped;
	}

	public void setQtyShipped(String qtyShipped) {
		this.qtyShipped = qtyShipped;
	}

	public String getTrackingNumber() {
		return trackingNumber;
	}

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public String getTrackingNumberUrl() {
		return trackingNumberUrl;
	}

	public void setTrackingNumberUrl(String trackingNumberUrl) {
		this.trackingNumberUrl = trackingNumberUrl;
	}

	public String getCarrierName() {
		return carrierName;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public String getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(String shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	/**
	 * The label is ShipStatusApiOrderLineDto, not the class name, so a log search by class name
	 * will not find this output. A null field prints inside quotes, as status='null', which looks
	 * the same as the literal text null.
	 */
	@Override
	public String toString() {
		return "ShipStatusApiOrderLineDto{" + "status='" + status + '\'' + ", catalogDescription='"
				+ catalogDescription + '\'' + ", upcCode='" + upcCode + '\'' + ", qty='" + qty + '\''
				+ ", customerPartNumber='" + customerPartNumber + '\'' + ", lineNumber='" + lineNumber + '\''
				+ ", cartonMarking='" + cartonMarking + '\'' + ", fixtureType='" + fixtureType + '\''
				+ ", estimatedShipDate='" + estimatedShipDate + '\'' + ", revisedEstimatedShipDate='"
				+ revisedEstimatedShipDate + '\'' + ", estimatedDeliveryDate='" + estimatedDeliveryDate + '\''
				+ ", shipDate='" + shipDate + '\'' + ", shipmentNumber='" + shipmentNumber + '\'' + ", shipFrom='"
				+ shipFrom + '\'' + ", qtyShipped='" + qtyShipped + '\'' + ", trackingNumber='" + trackingNumber + '\''
				+ ", trackingNumberUrl='" + trackingNumberUrl + '\'' + ", carrierName='" + carrierName + '\''
				+ ", shippingAddress='" + shippingAddress + '\'' + '}';
	}
}
