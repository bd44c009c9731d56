/*
 * Carries an int event ID and a string value to SelectionRequestListener instances. The int
 * constants 1 to 6 are the event IDs used with it. Both fields can be reset after construction.
 */
package com.obnedor.orderentry.sales.closing;

import java.util.EventObject;

public class SelectionRequestEvent extends EventObject {

	/**
	 * These four string constants are separate from the int IDs below; nothing in this class links
	 * a value to either set.
	 */
	public static final String ORDER_SELECTION = "order selection";
	public static final String ORDER_EDIT = "edit order";
	public static final String PAYMENT_COLLECTION = "payment selection";
	public static final String SIGNATURE = "signature";
	public static final int SELECTION_REQUESTED = 1;
	public static final int EDIT_ORDER = 2;
	public static final int OPEN_TOTALS = 3;
	public static final int OPEN_CREDIT_CARD = 4;
	public static final int DISABLE_SELECTION = 5;
	public static final int ENABLE_SELECTION = 6;
	
	private String value;
	/**
	 * Any int is accepted; the constructor and setter do not check it against the constants.
	 */
	private int eventID;

	public SelectionRequestEvent(Object source, int eventID, String value) {
		super(source);
		this.eventID = eventID;
		this.value = value;
	}

	public int getEventID() {
		return eventID;
	}

	public void setEventID(int eventID) {
		this.eventID = eventID;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
