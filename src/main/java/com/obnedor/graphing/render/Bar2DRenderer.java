/*
 * Draws a flat bar for BarRenderer as one raised fill3DRect and returns that rectangle as the
 * bar's only shape; offset_3D is ignored.
 */
package com.obnedor.graphing.render;

import com.obnedor.graphing.GraphOptions;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class Bar2DRenderer extends BarRenderer
{
     
	public Bar2DRenderer(Component parent, GraphOptions options)
	{
		super(parent, options);
	}

	protected Shape[] drawBar(Graphics graphics, int x,  int y, int width, int height, int offset_3D)
	{
	     graphics.fill3DRect(x, y, width, height, true);
          
          Rectangle[] ret = new Rectangle[1];
          ret[0] = new Rectangle(x, y, width, height);
          
          return ret;
     }

}
