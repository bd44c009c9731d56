package com.obnedor.graphing;

import java.util.EventObject;

/**
 * This is the event used to indicate
 * behavior on a graph.
 *
 */
public class GraphEvent extends EventObject
{
	/**
	 * Create a new instance
	 * @param source The object that is the source of this event
	 * @param menu_text The text for the menu item that is associated with
	 * this event.
	 */
	public GraphEvent(Object source,
										int column,
										String menu_text)
	{
		// The column is kept so that listeners can tell which column was clicked.
		super(source);
		this.menu_text = menu_text;
		this.column = column;
	}

	/** Get the text for the menu that should be displayed */
	public String getMenuText()
	{
		return menu_text;
	}

	/** Get the column selected */
	public int getColumnSelected()
	{
		return column;
	}

	/** Text for the menu */
	private String menu_text;

	private int column;
}
