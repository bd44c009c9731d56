package com.obnedor.orderentry.prodrels;

import java.util.EventObject;

/**
 * Tells related items listeners that a substitute was selected or deselected, or that the related
 * items of a substitute are to be shown. The source is the panel the selection was made in.
 */
@SuppressWarnings("serial")
public class RelatedItemSelectionEvent extends EventObject
{
	/** What happened. */
	public enum Type
	{
		SUB_SELECTED,
		SUB_DESELECTED,
		VIEW_RELATED_SUB
	}

	private final Type type;

	public RelatedItemSelectionEvent(Object source, Type type)
	{
		super(source);
		this.type = type;
	}

	public Type getType()
	{
		return type;
	}
}
