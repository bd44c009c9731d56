package com.obnedor.userdefined;

import java.util.EventObject;

/**
 * A change to the user-defined views of a table's view manager; the event number says which
 * (1: the views were maintained, so menus listing them change).
 */
public class UserDefinedViewMaintEvent extends EventObject
{
	public UserDefinedViewMaintEvent(Object source, int view_event)
	{
		super(source);
		this.view_event = view_event;
	}

	public int getViewEvent()
	{
		return view_event;
	}

	private int view_event;
}
