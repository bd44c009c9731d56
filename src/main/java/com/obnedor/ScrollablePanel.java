package com.obnedor;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A panel for a scroll pane that can follow the viewport's width: with FIT it is as wide as
 * the viewport (no horizontal scrolling, text wraps), with NONE it keeps its preferred width.
 */
public class ScrollablePanel extends JPanel implements Scrollable
{
	public enum ScrollableSizeHint
	{
		NONE,
		FIT
	}

	private ScrollableSizeHint scrollableWidth = ScrollableSizeHint.NONE;

	public ScrollablePanel(LayoutManager layout)
	{
		super(layout);
	}

	public void setScrollableWidth(ScrollableSizeHint hint)
	{
		scrollableWidth = hint;
		revalidate();
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
	{
		return 16;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
	{
		return (orientation == SwingConstants.VERTICAL) ? visible.height : visible.width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		return scrollableWidth == ScrollableSizeHint.FIT && getParent() instanceof JViewport;
	}

	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	private static final long serialVersionUID = 1L;
}
