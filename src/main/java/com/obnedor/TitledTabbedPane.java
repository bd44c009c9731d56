package com.obnedor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A tabbed pane whose selected tab's title is shown as the pane's titled border, with an optional
 * title component shown at the right end of the tab row.
 */
public class TitledTabbedPane extends EclipseTabbedPane
{
	private Component titleComponent;
	private boolean placingTitle;

	public TitledTabbedPane()
	{
		super();
		addChangeListener(e -> updateBorderTitle());
	}

	private void updateBorderTitle()
	{
		int index = getSelectedIndex();
		setBorder(index < 0 ? null : javax.swing.BorderFactory.createTitledBorder(getTitleAt(index)));
	}

	/** The pane that holds the tabs: this one. */
	public EclipseTabbedPane getTabbedPane()
	{
		return this;
	}

	/** Shows the component at the right end of the tab row, beside the tabs. */
	public void setTitleComponent(Component component)
	{
		if (titleComponent != null)
			remove(titleComponent);
		// added as a child, not as a tab: the tabbed pane's UI passes over children that are UIResources
		titleComponent = new TitlePanel(component);
		addImpl(titleComponent, null, -1);
		revalidate();
	}

	private static class TitlePanel extends javax.swing.JPanel implements javax.swing.plaf.UIResource
	{
		TitlePanel(Component component)
		{
			super(new java.awt.BorderLayout());
			setOpaque(false);
			add(component, java.awt.BorderLayout.CENTER);
		}

		private static final long serialVersionUID = 1L;
	}

	@Override
	public void doLayout()
	{
		super.doLayout();
		// the tab bounds below lay the pane out again while it is still invalid
		if (titleComponent != null && getTabCount() > 0 && !placingTitle)
		{
			placingTitle = true;
			Rectangle lastTab;
			try
			{
				lastTab = getBoundsAt(getTabCount() - 1);
			}
			finally
			{
				placingTitle = false;
			}
			Dimension size = titleComponent.getPreferredSize();
			int x = lastTab.x + lastTab.width;
			int width = Math.min(size.width, getWidth() - getInsets().right - x);
			titleComponent.setBounds(getWidth() - getInsets().right - width, lastTab.y, Math.max(width, 0), lastTab.height);
			titleComponent.setVisible(true);
		}
	}

	private static final long serialVersionUID = 1L;
}
