package com.obnedor.widgets;

import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.maintenance.WidgetsMaintenance;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A widget tile of the Swing widget container: a click opens its screen, a right click edits
 * it. It can ask for attention (a red frame, after its text changed), be highlighted under the
 * pointer, and marks widgets that come from a template with a corner flag.
 */
public abstract class BasicWidgetComponent extends JPanel
{
	protected WidgetData widgetData;
	protected boolean attentionOn = false;
	protected Color hightLightColor = new Color(255, 153, 0);

	private boolean hightLighted = false;
	private volatile boolean refreshing = false;

	protected BasicWidgetComponent()
	{
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				cancelAttention();
				if(SwingUtilities.isRightMouseButton(e))
				{
					editComponent();
				}
				else if(SwingUtilities.isLeftMouseButton(e))
				{
					openScreen();
				}
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				hightLighted = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				hightLighted = false;
				repaint();
			}
		});
	}

	public WidgetData getWidgetData()
	{
		return widgetData;
	}

	public abstract String getDisplayText();

	public abstract void setDisplayText(String text);

	public abstract void updateHeaderLabels();

	protected abstract void openScreen();

	protected abstract void editComponent();

	public void requestAttention()
	{
		attentionOn = true;
		repaint();
	}

	public void cancelAttention()
	{
		if(attentionOn)
		{
			attentionOn = false;
			repaint();
		}
	}

	public boolean isHightLighted()
	{
		return hightLighted;
	}

	public boolean isRefreshing()
	{
		return refreshing;
	}

	public void setRefreshing(boolean refreshing)
	{
		this.refreshing = refreshing;
	}

	private boolean isFromTemplate()
	{
		return widgetData != null && widgetData.getTemplateID() != null && !widgetData.getTemplateID().isEmpty();
	}

	/**
	 * A widget another user assigned, or that comes from a template, is not the user's to change
	 * or remove.
	 *
	 * @param removing whether the user is removing the widget (else editing it)
	 * @return whether the user may go on
	 */
	public boolean checkAssignedWidget(boolean removing, WidgetsMaintenance parent)
	{
		String assigned = (widgetData == null) ? "" : widgetData.getAssignedUser();
		boolean ownWidget = assigned == null || assigned.isEmpty() || assigned.equals(EclipseSession.getUserID());
		if(ownWidget && !isFromTemplate())
		{
			return true;
		}
		EclipseOptionPane.showMessageDialog(parent, "This widget was assigned to you and cannot be "
				+ (removing ? "removed." : "changed."), "Widgets");
		return false;
	}

	/**
	 * Draws a small flag in the top right corner of a widget that comes from a template.
	 */
	protected void paintTemplateIndicator(Graphics g)
	{
		if(!isFromTemplate())
		{
			return;
		}
		Color saved = g.getColor();
		int w = getWidth();
		g.setColor(new Color(35, 71, 120));
		g.fillPolygon(new int[] { w - 10, w - 1, w - 1 }, new int[] { 1, 1, 10 }, 3);
		g.setColor(saved);
	}

	@Override
	public String toString()
	{
		return (widgetData == null) ? super.toString() : widgetData.getTitle();
	}

	private static final long serialVersionUID = 1L;
}
