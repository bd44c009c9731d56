package com.obnedor.laf.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button delegate of the Total Eclipse theme: a top-to-bottom gradient background and a rounded
 * border, in the theme's "Button.*" colors (normal, rollover, selected/default and focus).
 */
public class EButtonUI extends BasicButtonUI
{
	private static final int ARC = 6;

	public static ComponentUI createUI(JComponent c)
	{
		return new EButtonUI();
	}

	@Override
	protected void installDefaults(AbstractButton b)
	{
		super.installDefaults(b);
		b.setRolloverEnabled(true);
		b.setOpaque(false);
	}

	@Override
	public void paint(Graphics g, JComponent c)
	{
		AbstractButton b = (AbstractButton) c;
		if(b.isContentAreaFilled())
		{
			ButtonModel model = b.getModel();
			boolean rollover = model.isRollover() && b.isEnabled();
			Color top = color(rollover ? "Button.rolloverBackgroundColorTop" : "Button.backgroundColorTop", b.getBackground());
			Color bottom = color(rollover ? "Button.rolloverBackgroundColorBottom" : "Button.backgroundColorBottom", b.getBackground());
			Graphics2D g2 = (Graphics2D) g.create();
			try
			{
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				int w = c.getWidth() - 1;
				int h = c.getHeight() - 1;
				if(model.isPressed() && model.isArmed())
				{
					Color swap = top;
					top = bottom;
					bottom = swap;
				}
				g2.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
				g2.fillRoundRect(0, 0, w, h, ARC, ARC);
				if(b.isBorderPainted())
				{
					String border;
					if(model.isPressed() || model.isSelected() || (b instanceof JButton && ((JButton) b).isDefaultButton()))
						border = "Button.selectedBorderColor";
					else if(rollover)
						border = "Button.rolloverBorderColor";
					else
						border = "Button.defaultBorderColor";
					g2.setColor(color(border, Color.GRAY));
					g2.drawRoundRect(0, 0, w, h, ARC, ARC);
				}
			}
			finally
			{
				g2.dispose();
			}
		}
		super.paint(g, c);
	}

	@Override
	protected void paintFocus(Graphics g, AbstractButton b, java.awt.Rectangle viewRect, java.awt.Rectangle textRect,
			java.awt.Rectangle iconRect)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			g2.setColor(color("Button.focus", Color.DARK_GRAY));
			g2.setStroke(new java.awt.BasicStroke(1f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_BEVEL, 1f,
					new float[] { 1f }, 0f));
			g2.drawRoundRect(2, 2, b.getWidth() - 5, b.getHeight() - 5, ARC, ARC);
		}
		finally
		{
			g2.dispose();
		}
	}

	private static Color color(String key, Color fallback)
	{
		Color c = UIManager.getColor(key);
		return (c == null) ? fallback : c;
	}
}
