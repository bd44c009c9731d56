/*
 * Draws a bar for BarRenderer as a front rectangle, a top face and a right side face. Both faces
 * are shifted up and right by offset_3D. The three shapes are returned in the order front, top,
 * side.
 */
package com.obnedor.graphing.render;

import com.obnedor.graphing.GraphOptions;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

public class Bar3DRenderer extends BarRenderer
{
	public Bar3DRenderer(Component parent, GraphOptions options)
	{
		super(parent, options);
	}
     
	protected Shape[] drawBar(Graphics graphics, int x, int y, int width, int height, int offset_3D)
	{
          Shape[] shapes = new Shape[3];
          
	     graphics.fill3DRect(x, y, width, height, true);
          shapes[0] = new Rectangle(x, y, width, height);

	     // The top face uses a brighter version of the bar color.
	     graphics.setColor(graphics.getColor().brighter());
		shapes[1] = new Polygon(new int[]{x, x+offset_3D, x+width+offset_3D, x+width}, 
			                       new int[]{y, y-offset_3D, y-offset_3D, y}, 4);
		graphics.fillPolygon((Polygon) shapes[1]);

		// The side face darkens the already brightened color twice, so it ends darker than the
		// front; the graphics is left in this color on return.
		graphics.setColor(graphics.getColor().darker().darker());
		shapes[2] = new Polygon(new int[]{x+width, x+width+offset_3D, x+width+offset_3D, x+width}, 
			                       new int[]{y, y-offset_3D, y+height-offset_3D, y+height}, 4);
		graphics.fillPolygon((Polygon) shapes[2]);
          
          return shapes;
	}

}
