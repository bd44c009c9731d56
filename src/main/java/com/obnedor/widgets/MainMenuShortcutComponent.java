package com.obnedor.widgets;

import com.obnedor.widgets.files.WidgetData;

/**
 * A widget that is a shortcut to a main-menu screen: clicking it opens the screen with the
 * widget's parameters.
 */
public class MainMenuShortcutComponent extends WidgetComponent
{
	public MainMenuShortcutComponent(WidgetData widgetData)
	{
		super(widgetData, widgetData.getDescription());
	}

	private static final long serialVersionUID = 1L;
}
