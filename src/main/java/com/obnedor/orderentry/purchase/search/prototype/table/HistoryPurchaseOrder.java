/*
 * Exposes the inherited customer PO number as the outstanding order ID, so the vendor history
 * table reads and writes that same stored value.
 */
package com.obnedor.orderentry.purchase.search.prototype.table;

import com.obnedor.sales.counter.prototype.table.HistoryOrder;

public class HistoryPurchaseOrder extends HistoryOrder
{
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	public String getOutstandingOrderId()
	{
		return getCustomerPONumber();
	}
	
	public void setOutstandingOrderId(String outstandingOrderId)
	{
		setCustomerPONumber(outstandingOrderId);
	}

}
