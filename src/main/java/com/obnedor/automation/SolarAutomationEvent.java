package com.obnedor.automation;

import com.obnedor.ContentPane;

import java.util.EventObject;

/**
 * Something a screen did that an automation script waits for; the id says what (1001: the
 * screen's busy state changed, old and new value Boolean; 1004: an input's pop-up closed).
 */
public class SolarAutomationEvent extends EventObject
{
	private final int eventID;
	private final Object oldValue;
	private final Object newValue;

	public SolarAutomationEvent(ContentPane source, int eventID, Object oldValue, Object newValue)
	{
		super(source);
		this.eventID = eventID;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public int getEventID()
	{
		return eventID;
	}

	public Object getNewValue()
	{
		return newValue;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[id=" + eventID + ", old=" + oldValue + ", new=" + newValue + "]";
	}

	private static final long serialVersionUID = 1L;
}
