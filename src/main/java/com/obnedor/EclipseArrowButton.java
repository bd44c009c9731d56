package com.obnedor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A button showing an arrow. Direction 0 points up, 1 down, 2 left (SwingConstants.LEFT) and
 * 3 right (SwingConstants.EAST).
 */
public class EclipseArrowButton extends EButton
{
	private static final int ARROW_SIZE = 10;

	public EclipseArrowButton(int direction)
	{
		super("EclipseArrowButton" + direction, new ArrowIcon(direction));
	}

	private static final class ArrowIcon implements Icon
	{
		private final int direction;

		ArrowIcon(int direction)
		{
			this.direction = direction;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			int s = ARROW_SIZE;
			Polygon p = new Polygon();
			switch(direction)
			{
				case 0:
					p.addPoint(x + s / 2, y + 1); p.addPoint(x + s, y + s - 1); p.addPoint(x, y + s - 1);
					break;
				case 2:
					p.addPoint(x + 1, y + s / 2); p.addPoint(x + s - 1, y); p.addPoint(x + s - 1, y + s);
					break;
				case 3:
					p.addPoint(x + s - 1, y + s / 2); p.addPoint(x + 1, y); p.addPoint(x + 1, y + s);
					break;
				default:
					p.addPoint(x, y + 1); p.addPoint(x + s, y + 1); p.addPoint(x + s / 2, y + s - 1);
					break;
			}
			Graphics2D g2 = (Graphics2D) g.create();
			try
			{
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				Color color = c.isEnabled() ? c.getForeground() : UIManager.getColor("Button.disabledText");
				g2.setColor(color == null ? Color.GRAY : color);
				g2.fillPolygon(p);
			}
			finally
			{
				g2.dispose();
			}
		}

		@Override
		public int getIconWidth()
		{
			return ARROW_SIZE;
		}

		@Override
		public int getIconHeight()
		{
			return ARROW_SIZE;
		}
	}

	private static final long serialVersionUID = 1L;
}
