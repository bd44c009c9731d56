/*
 * Holds which kinds of purchase records a search covers as five independent flags. All start
 * false, and isAll reports whether every flag is set.
 */
package com.obnedor.orderentry.purchase.search.prototype;

public class POESearchType
{
	/**
	 * Protected, so subclasses in this package can set the flags directly without the setters.
	 */
	protected boolean vendor = false;
	protected boolean openOrders = false;
	protected boolean bids = false;
	protected boolean ap = false;
	protected boolean vendorShipment = false;

	/**
	 * @return true if all search types are set to true.
	 */
	public boolean isAll()
	{
		return vendor == true &&
			openOrders == true &&
			bids == true &&
			ap == true &&
			vendorShipment == true;
	}

	public boolean isAp()
	{
		return ap;
	}

	public void setAp(boolean ap)
	{
		this.ap = ap;
	}

	public boolean isBids()
	{
		return bids;
	}

	public void setBids(boolean bids)
	{
		this.bids = bids;
	}

	public boolean isVendor()
	{
		return vendor;
	}

	public void setVendor(boolean vendor)
	{
		this.vendor = vendor;
	}

	public boolean isOpenOrders()
	{
		return openOrders;
	}

	public void setOpenOrders(boolean openOrders)
	{
		this.openOrders = openOrders;
	}

	public boolean isVendorShipment()
	{
		return vendorShipment;
	}

	public void setVendorShipment(boolean vendorShipment)
	{
		this.vendorShipment = vendorShipment;
	}

}
