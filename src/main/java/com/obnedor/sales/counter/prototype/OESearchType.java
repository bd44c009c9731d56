package com.obnedor.sales.counter.prototype;

/**
 * Set of flags for which kinds of record a customer search covers.
 */
public class OESearchType {
	protected boolean customer = false;
	protected boolean openOrders = false;
	protected boolean bids = false;
	protected boolean lotBids = false;
	protected boolean ar = false;
	protected boolean willCall = false;

	/**
	 * @return true if all search types are set to true.
	 */
	public boolean isAll() {
		return customer && openOrders && bids && lotBids && ar && willCall;
	}

	public void setCustomer(boolean customer) {
		this.customer = customer;
	}

	public boolean isOpenOrders() {
		return openOrders;
	}

	public void setOpenOrders(boolean openOrders) {
		this.openOrders = openOrders;
	}

	public boolean isBids() {
		return bids;
	}

	public void setBids(boolean bids) {
		this.bids = bids;
	}

	public boolean isLotBids() {
		return lotBids;
	}

	public void setLotBids(boolean lotBids) {
		this.lotBids = lotBids;
	}

	public boolean isAr() {
		return ar;
	}

	public void setAr(boolean ar) {
		this.ar = ar;
	}

	public boolean isWillCall() {
		return willCall;
	}

	public void setWillCall(boolean willCall) {
		this.willCall = willCall;
	}
}
