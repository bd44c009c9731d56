/*
 * Wraps another TableHeaderUI and forwards every painting, sizing, hit-testing and accessibility
 * call to it unchanged. The only added behaviour is in installUI and uninstallUI. After the
 * wrapped delegate installs, the header's default renderer is replaced with a
 * SortingTableHeaderRenderer built around the previous renderer. On uninstall, that previous
 * renderer is put back before the delegate uninstalls.
 */
package com.obnedor.table;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class EclipseTableHeaderUI extends TableHeaderUI
{
	@Override
	public boolean contains(JComponent c, int x, int y)
	{
		return wrappedUI.contains(c, x, y);
	}

	@Override
	public Accessible getAccessibleChild(JComponent c, int i)
	{
		return wrappedUI.getAccessibleChild(c, i);
	}

	@Override
	public int getAccessibleChildrenCount(JComponent c)
	{
		return wrappedUI.getAccessibleChildrenCount(c);
	}

	@Override
	public Dimension getMaximumSize(JComponent c)
	{
		return wrappedUI.getMaximumSize(c);
	}

	@Override
	public Dimension getMinimumSize(JComponent c)
	{
		return wrappedUI.getMinimumSize(c);
	}

	@Override
	public Dimension getPreferredSize(JComponent c)
	{
		return wrappedUI.getPreferredSize(c);
	}

	@Override
	public void installUI(JComponent c)
	{
		wrappedUI.installUI(c);
    	// The component must be an EclipseTableHeader, and after the delegate installs, its
    	// default renderer must be a DefaultTableCellRenderer; otherwise these casts throw
    	// ClassCastException.
    	EclipseTableHeader header = (EclipseTableHeader)c;
    	originalRenderer = header.getDefaultRenderer();
    	header.setDefaultRenderer(new SortingTableHeaderRenderer<AbstractEclipseCellRenderer>(header, (DefaultTableCellRenderer)originalRenderer));
	}

	@Override
	public void paint(Graphics g, JComponent c)
	{
		wrappedUI.paint(g, c);
	}

	@Override
	public void uninstallUI(JComponent c)
	{
		JTableHeader header = (JTableHeader)c;
		// The saved renderer is restored only while our renderer is still in place, so a renderer
		// that other code set after install is kept.
		if (header.getDefaultRenderer() instanceof SortingTableHeaderRenderer<?>)
			header.setDefaultRenderer(originalRenderer);
		wrappedUI.uninstallUI(c);
	}

	@Override
	public void update(Graphics g, JComponent c)
	{
		wrappedUI.update(g, c);
	}

	public EclipseTableHeaderUI(TableHeaderUI wuiIn)
	{
		wrappedUI = wuiIn;
	}
	
	private TableHeaderUI wrappedUI;
	private TableCellRenderer originalRenderer;
}
