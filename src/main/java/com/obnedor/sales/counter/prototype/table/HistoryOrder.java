package com.obnedor.sales.counter.prototype.table;

import com.obnedor.Tools;
import com.intuit.dms.business.orderentry.api.OESearchOrder;

public class HistoryOrder extends OESearchOrder {
	protected String shiptoCn="";
	protected String billtoCn="";
	protected String accessDateTime="";
	protected String invoiceNumber="";
	
	public String getBilltoCn() {
		return billtoCn;
	}

	public void setBilltoCn(String billtoCn) {
		this.billtoCn = billtoCn;
	}
	
	public String getShiptoCn() {
		return shiptoCn;
	}
	
	public void setShiptoCn(String shiptoCn) {
		this.shiptoCn = shiptoCn;
	}

	public String getAccessDateTime() {
		return accessDateTime;
	}

	public void setAccessDateTime(String accessDateTime) {
		this.accessDateTime = accessDateTime;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
		// Appends the invoice number padded to three characters only once, when the order ID has
		// no "." yet; for example, invoice "7" gives the suffix "007".
		if (!invoiceNumber.equals("") && getOrderID().indexOf(".")<0)
		{
			setOrderID(getOrderID()+"."+Tools.padRight(invoiceNumber, '0', 3));
		}
	}

}
