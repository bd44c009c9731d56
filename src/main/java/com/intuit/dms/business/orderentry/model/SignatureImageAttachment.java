package com.intuit.dms.business.orderentry.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A captured signature image to attach to an order (invoice): the image bytes with the file name,
 * description, terminal and capture device it came from. Sent to the order service as XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SignatureImageAttachment
{
	private String invoiceId = "";
	private String filename = "";
	private String description = "";
	private String terminalId = "";
	private byte[] imageBytes = new byte[0];
	private boolean useBarcode;
	private String barcodeInfo = "";
	private String documentProfile = "";
	private String deviceSerialNumber = "";
	private String deviceInfo = "";

	public String getInvoiceId() {
		return invoiceId;
	}

	public void setInvoiceId(String invoiceId) {
		this.invoiceId = invoiceId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	/**
	 * Returns the size of the image in bytes.
	 */
	public int getNumBytes() {
		return imageBytes == null ? 0 : imageBytes.length;
	}

	public boolean isUseBarcode() {
		return useBarcode;
	}

	public String getBarcodeInfo() {
		return barcodeInfo;
	}

	public String getDocumentProfile() {
		return documentProfile;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}
}
