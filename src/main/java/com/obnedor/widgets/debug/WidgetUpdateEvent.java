package com.obnedor.widgets.debug;

import java.util.EventObject;

/**
 * A widget received new text from the host (shown in the widget debug window).
 */
public class WidgetUpdateEvent extends EventObject
{
	private final String text;

	/**
	 * @param source the widget (a WidgetComponent or WidgetComponentFX)
	 * @param text the text the host sent
	 */
	public WidgetUpdateEvent(Object source, String text)
	{
		super(source);
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	private static final long serialVersionUID = 1L;
}
