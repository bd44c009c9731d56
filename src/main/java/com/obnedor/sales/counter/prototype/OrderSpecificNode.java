package com.obnedor.sales.counter.prototype;

import com.intuit.dms.business.customer.api.Customer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Group node of the search tree that holds the orders of one kind (open orders, bids, A/R...) for
 * a bill-to and ship-to pair; its user object is the group's label.
 */
public class OrderSpecificNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	public enum Type {
		OPEN_ORDERS, BIDS, LOT_BIDS, AR, WILL_CALL, AP, VENDOR_SHIPMENTS, RECENT_ORDERS
	}

	protected Customer billto;
	protected Customer shipto;

	public OrderSpecificNode(Type type) {
		configureUserObject(type);
	}

	/**
	 * Sets the group label for the type; subclasses replace the wording.
	 */
	protected void configureUserObject(Type type) {
		switch (type) {
		case OPEN_ORDERS:
			setUserObject("Open Orders");
			break;
		case BIDS:
			setUserObject("Bids");
			break;
		case LOT_BIDS:
			setUserObject("Lot Bids");
			break;
		case AR:
			setUserObject("Open A/R");
			break;
		case WILL_CALL:
			setUserObject("Will Calls");
			break;
		case RECENT_ORDERS:
			setUserObject("Recent Orders");
			break;
		default:
			setUserObject(type.toString());
			break;
		}
	}

	public Customer getBillto() {
		return billto;
	}

	public void setBillto(Customer billto) {
		this.billto = billto;
	}

	public Customer getShipto() {
		return shipto;
	}

	public void setShipto(Customer shipto) {
		this.shipto = shipto;
	}
}
