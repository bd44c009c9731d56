/*
 * Base for widget parameter panels: subclasses turn their inputs into WidgetParameters, restore
 * them with loadData, and can block closing through windowCloseAllowed.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.widgets.files.WidgetParameters;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class AbstractWidgetParamPanel extends JPanel
{
	public abstract WidgetParameters getParameters();
	public abstract boolean windowCloseAllowed(ContentPane contentPane);
	public abstract void loadData(WidgetParameters param);
	
	/**
	 * Returns the nearest enclosing ContentPane, or null if the panel is not inside one.
	 */
	protected ContentPane findContentPane()
	{
		return (ContentPane)SwingUtilities.getAncestorOfClass(ContentPane.class, this);
	}
	
}
