/*
 * Carries a CloseCounterEventType and a string value from a closing panel to OrderCloseListener
 * instances. In the panels shown, the value is either the selected order ID or an empty string.
 * Both fields stay mutable through setters.
 */
package com.obnedor.orderentry.sales.closing;

import java.util.EventObject;

public class OrderCloseEvent extends EventObject {

	private CloseCounterEventType eventID;
	private String value;

	public OrderCloseEvent(Object source, CloseCounterEventType eventID, String value) {
		super(source);
		this.eventID = eventID;
		this.value = value;
	}

	public CloseCounterEventType getEventID() {
		return eventID;
	}

	public void setEventID(CloseCounterEventType eventID) {
		this.eventID = eventID;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
