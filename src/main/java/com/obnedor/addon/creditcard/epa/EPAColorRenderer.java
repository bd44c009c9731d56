package com.obnedor.addon.creditcard.epa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 *  
 * EPAColorRenderer is a label that shows a color swatch icon.
 *
 */
public class EPAColorRenderer extends JLabel {

	// Color to be rendered in the cell
	protected Color color;

	public EPAColorRenderer() {
		super();
		// The icon reads the color field on each paint, so setRenderColor needs a repaint to show.
		setIcon(createColorIcon());
		setOpaque(true);
	}

	/**
	 * Creates the icon that draws the render color.
	 * 
	 * @return A new default color icon
	 */
	protected Icon createColorIcon() {
		return new DefaultColorIcon();
	}

	/**
	 * Returns the display text for the given value.
	 */
	public String getDisplayValue(Object src) {
		return src.toString();
	}
	
	public void setRenderColor(Color color) {
		this.color = color;
	}
	
	protected class DefaultColorIcon extends JComponent implements Icon {

		@Override
		public int getIconHeight() {
			return 20;
		}

		@Override
		public int getIconWidth() {
			return 20;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Translate the origin based on given x and y
			g.translate(x, y);
			Color sv_color = g.getColor();

			// Determine height and width of color rectangle
			int size = c.getHeight() - 8;
			// Components shorter than 8 pixels draw nothing; this return also skips restoring the
			// translation.
			if (size < 0)
				return;
			// Centres horizontally, e.g. width 100 and size 20 gives x=40, clamped to 0 when
			// narrower than the swatch.
			int draw_x = (c.getWidth() - size) / 2;
			if (draw_x < 0)
				draw_x = 0;
			int draw_y = 4;

			// Draw color rectangle
			g.setColor(color);
			g.fillRect(draw_x, draw_y, size, size);
			g.setColor(Color.black);
			g.drawRect(draw_x, draw_y, size, size);

			// Restores the caller's colour and origin so later painting is unaffected.
			g.setColor(sv_color);
			g.translate(-x, -y);
		}
	}

}
