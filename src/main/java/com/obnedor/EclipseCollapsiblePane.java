package com.obnedor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel with a title bar that collapses it to the title bar and expands it again. Components
 * added to it (and its layout) go to the content below the title bar.
 */
public class EclipseCollapsiblePane extends JPanel
{
	private final JButton header;
	private final JPanel content;
	private String title;
	private boolean collapsed = false;

	public EclipseCollapsiblePane(String title)
	{
		this(new BorderLayout(), title);
	}

	public EclipseCollapsiblePane(LayoutManager layout, String title)
	{
		super(new BorderLayout());
		this.title = title;
		header = new JButton();
		header.setHorizontalAlignment(SwingConstants.LEFT);
		header.setMargin(new Insets(1, 4, 1, 4));
		header.setFocusable(false);
		header.addActionListener(e -> {
			if(collapsed)
				expand();
			else
				collapse();
		});
		content = new JPanel(layout);
		content.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		super.addImpl(header, BorderLayout.NORTH, -1);
		super.addImpl(content, BorderLayout.CENTER, -1);
		updateHeader();
	}

	private void updateHeader()
	{
		header.setText((collapsed ? "\u25B8 " : "\u25BE ") + (title == null ? "" : title));
	}

	public void setTitle(String title)
	{
		this.title = title;
		updateHeader();
	}

	public void collapse()
	{
		setCollapsed(true);
	}

	public void expand()
	{
		setCollapsed(false);
	}

	public boolean isCollapsed()
	{
		return collapsed;
	}

	private void setCollapsed(boolean value)
	{
		if(collapsed == value)
			return;
		collapsed = value;
		content.setVisible(!value);
		updateHeader();
		revalidate();
		repaint();
		ChangeEvent event = new ChangeEvent(this);
		for(ChangeListener listener : listenerList.getListeners(ChangeListener.class))
		{
			listener.stateChanged(event);
		}
	}

	/**
	 * The listener hears every collapse and expand.
	 */
	public void addCollapsibleStateListener(ChangeListener listener)
	{
		listenerList.add(ChangeListener.class, listener);
	}

	@Override
	public void setLayout(LayoutManager layout)
	{
		if(content == null)
			super.setLayout(layout);
		else
			content.setLayout(layout);
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index)
	{
		if(content == null)
			super.addImpl(comp, constraints, index);
		else
			content.add(comp, constraints, index);
	}

	@Override
	public void removeAll()
	{
		if(content == null)
			super.removeAll();
		else
			content.removeAll();
	}

	private static final long serialVersionUID = 1L;
}
