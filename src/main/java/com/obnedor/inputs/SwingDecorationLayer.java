package com.obnedor.inputs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The layer an EclipseLayerPane lays over a component while it is busy: a light grey veil with a
 * message ("Loading...", say) in its middle.
 */
public class SwingDecorationLayer extends JPanel
{
	public SwingDecorationLayer()
	{
		super(new GridBagLayout());
		setOpaque(false);
		label = new JLabel();
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		add(label);
	}

	public void setText(String text)
	{
		label.setText(text);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(VEIL);
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
	}

	private static final Color VEIL = new Color(255, 255, 255, 160);
	private JLabel label;
}
