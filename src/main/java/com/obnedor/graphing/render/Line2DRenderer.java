package com.obnedor.graphing.render;

import com.obnedor.graphing.GraphOptions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class Line2DRenderer
   extends LineRenderer {

   public Line2DRenderer(Component c, GraphOptions opts) {
      super(c, opts);
   }

   /**
    * Draws the polyline three times, one pixel apart vertically, to give it a three-pixel
    * thickness, and ignores width_3D.
    */
   protected void drawLine(Graphics g, int[] x_array, int[] y_array
                          , int width_3D, Color[] color_array, Color line_color
                          , boolean use_bullets) {

      int count = x_array.length - 1;
      for( int j = 0; j < count; j++ ) {
         g.setColor(line_color);
         g.drawLine(x_array[j], y_array[j] - 1, x_array[j + 1]
                   , y_array[j + 1] - 1);
         g.drawLine(x_array[j], y_array[j], x_array[j + 1]
                   , y_array[j + 1]);
         g.drawLine(x_array[j], y_array[j] + 1, x_array[j + 1]
                   , y_array[j + 1] + 1);
         // Each bullet is a 12-pixel circle centred on its point, drawn after both segments that
         // touch that point so that it lies on top of the line.
         if (use_bullets) {
            g.setColor(color_array[j]);
            g.fillOval(x_array[j] - 6, y_array[j] - 6, 12, 12);
         }
      }

      // The loop places bullets only on points 0 through count-1, so the final point gets its
      // bullet here.
      if (use_bullets) {
         g.setColor(color_array[count]);
         g.fillOval(x_array[count] - 6, y_array[count] - 6, 12, 12);
      }
   }
}
