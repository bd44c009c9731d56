package com.obnedor.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Cell border that draws a single line of the given colour and thickness down the left edge only,
 * used to separate groups of columns in a table.
 */
public class LeftLineBorder extends AbstractBorder {
	private static final long serialVersionUID = 1L;

	protected Color lineColor;
	protected int thickness;

	public LeftLineBorder(Color color, int thickness) {
		this.lineColor = color;
		this.thickness = thickness;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color old = g.getColor();
		g.setColor(lineColor);
		g.fillRect(x, y, thickness, height);
		g.setColor(old);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(0, thickness, 0, 0);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(0, thickness, 0, 0);
		return insets;
	}
}
