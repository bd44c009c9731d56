package com.obnedor.laf.ui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane delegate of the Total Eclipse theme. The basic delegate already draws the selected
 * tab in "TabbedPane.selected" / "TabbedPane.selectedForeground" and honours
 * "TabbedPane.tabsOverlapBorder", which the theme sets; this delegate replaces the platform
 * look's own tab painting with it.
 */
public class ETabbedPaneUI extends BasicTabbedPaneUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new ETabbedPaneUI();
	}
}
