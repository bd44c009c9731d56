package com.obnedor;

/**
 * A tabbed pane whose selected tab's title is shown as the pane's titled border.
 */
public class TitledTabbedPane extends EclipseTabbedPane
{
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

	private static final long serialVersionUID = 1L;
}
