package com.obnedor;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * An interface that is similar to Java's Printable interface.
 * The implementing component prints itself on the Graphics it is given
 * and can report the size it would like to print on.
 */
public interface EPrintable
{
	/**
	 * The implementing component needs to print itself on the graphics provided here.
	 */
	public void print(Graphics g);

	/**
	 * Returns the dimension that this component would like to receive for the graphics to print it on.
	 */
	public Dimension getPrintDimension();
}
