package com.obnedor;

import java.util.EventObject;

/**
 * Tells AutoRelogListeners to relog the user. Type 1 is a relog asked for by order entry,
 * type 2 a relog after the allowed idle time ran out (AutoRelogManager).
 */
public class AutoRelogEvent extends EventObject
{
	private final int type;

	public AutoRelogEvent(Object source, int type)
	{
		super(source);
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	private static final long serialVersionUID = 1L;
}
