package com.obnedor.graphing.render;

import com.obnedor.graphing.GraphOptions;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;

public class Line3DRenderer
   extends LineRenderer {

   public Line3DRenderer(Component c, GraphOptions opts) {
      super(c, opts);
   }

   /**
    * Draws a line as a band of parallelograms, one per segment, with each top edge raised by
    * width_3D up and to the right to suggest depth. When bullets are requested, each band is
    * filled with a gradient between the two endpoint colours. The paint saved before filling is
    * restored at the end of each segment.
    */
   protected void drawLine(Graphics g, int[] x_array, int[] y_array
                          , int width_3D, Color[] color_array, Color line_color
                          , boolean use_bullets) {

      int count = x_array.length - 1;
      for( int j = 0; j < count; j++ ) {
         int x1 = x_array[j];
         int y1 = y_array[j];
         int x2 = x_array[j + 1];
         int y2 = y_array[j + 1];

         Polygon polygon = new Polygon(new int[] {x1, x1 + width_3D
                                                  , x2 + width_3D, x2}
                                      , new int[] {y1, y1 - width_3D
                                                   , y2 - width_3D, y2}, 4);

         g.setColor(line_color);
         Paint save_paint = ( (Graphics2D)g).getPaint();

         if (use_bullets) {
            // The gradient runs from the first point along a 45-degree diagonal whose reach is the
            // segment length projected onto that diagonal. For a flat segment from (0,0) to
            // (10,0): length 10, theta pi/4, temp about 7.07, and offs = (int)(7.07 * 0.707) = 5,
            // so the gradient ends at (5,5).
            double length = Math.sqrt(Math.pow(x1 - x2, 2)
                                      + Math.pow(y1 - y2, 2));
            double theta = (Math.PI / 4.0) - Math.asin( (y2 - y1) / length);
            double temp = length * Math.cos(theta);
            int offs = (int)(temp * Math.cos(Math.PI / 4.0));
            ( (Graphics2D)g).setPaint(new GradientPaint(x1, y1
                                                        , color_array[j]
                                                        , x1 + offs, y1 + offs
                                                        , color_array[j + 1]
   ,false));
         }

         g.fillPolygon(polygon);
         // The outline uses the line colour darkened twice, so edges stay visible against a fill
         // of the same colour.
         g.setColor(line_color.darker().darker());
         g.drawPolygon(polygon);
         ( (Graphics2D)g).setPaint(save_paint);
      }
   }
}
