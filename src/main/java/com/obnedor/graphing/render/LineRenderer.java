/*
 * Lays out line graphs inside a region and hands the actual line drawing to subclasses through
 * drawLine. renderGraph turns data values into pixel positions, picks one of three layouts
 * depending on the number of columns and groups, draws the zero axis, and can overlay per-group
 * averages through an AverageRenderer.
 */
package com.obnedor.graphing.render;

import com.obnedor.graphing.GraphOptions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public abstract class LineRenderer
   extends SquareRenderer {

   public LineRenderer(Component c, GraphOptions opts) {
      super(c, opts);
   }

   protected void renderGraph(Graphics g, int at_x, int at_y, int width
                             , int height, int offset_3D) {
      g.translate(at_x, at_y);
      double max_value = graph_options.getUpperBound();
      double diff_value = max_value - graph_options.getLowerBound();
      // The values come back as vertical pixel positions inside the plotted height, which leaves
      // room for the 3D offset above them.
      int[][] data = getData(height - offset_3D, max_value, diff_value);
      int col_count = data.length;
      int grp_count = data[0].length;
      int col_width = width / col_count;

      // The zero line sits at the fraction max/(max-lower) of the plotted height below the offset.
      // Example: height 110, offset 10, bounds 50 and -50 give 10 + 100*50/100 = 60.
      int zero_y = offset_3D + (int)( (height - offset_3D) * max_value
                                     / diff_value);
      int[] x_array = new int[col_count];
      int[] y_array = new int[col_count];
      int[] averages = new int[grp_count];

      // When there is only one column, each group is drawn as a single bullet in the centre of
      // that column, and averages stays at zero.
      if (col_count == 1) { // there's only one data item so we can just draw
         // bullets here
         // since no connecting lines will be drawn
         for (int grp = 0; grp < grp_count; grp++) {
            int x = col_width / 2;
            int y = data[0][grp] + offset_3D;
            Color color = graph_options.getLegendColor(grp + 1);
            g.setColor(color);
            g.fillOval(x - 6, y - 6, 12, 12);
         }
      }
      else if (grp_count == 1) { // we're going to use some special gradient
         // colors here to make it look scrpy
         Color[] color_array = new Color[col_count];
         Color line_color = graph_options.getLineColor();
         for (int col = 0; col < col_count; col++) {
            // Points sit at column centres. With a column width of 75, x is (int)37.5 = 37, then
            // 112, and so on.
            x_array[col] = (int)( (col + 0.5) * col_width);
            y_array[col] = data[col][0] + offset_3D;
            averages[0] += y_array[col];
            color_array[col] = graph_options.getLegendColor(col + 1);
         }
         averages[0] /= col_count;
         drawLine(g, x_array, y_array, offset_3D, color_array, line_color
                  , true);
      }
      else { // for each group of columns (that will connect altogether)
         // Groups are drawn from last to first, so that lower-numbered groups paint over the
         // groups shifted behind them.
         for (int grp = grp_count - 1; grp >= 0; grp--) {
            Color line_color = graph_options.getLegendColor(grp + 1);
            // Each group gets an equal slice of the depth and is shifted right and up by its
            // share. With offset_3D 12 and 3 groups, the width is 4 and the offsets are 0, 4 and
            // 8.
            int width_3D = offset_3D / grp_count;
            int offset = (int)(offset_3D * ( (double)grp / grp_count));
            int sum = 0;

            for (int col = 0; col < col_count; col++) {
               x_array[col] = (int)( (col + 0.5) * col_width) + offset;
               y_array[col] = data[col][grp] + offset_3D - offset;
               // The average is taken over unshifted positions, so every group's average is
               // measured on the same baseline.
               sum += data[col][grp] + offset_3D;
            }
            averages[grp] = sum / col_count;
            drawLine(g, x_array, y_array, width_3D, null, line_color, false);
         }
      }

      // The axis is a 2-pixel bar at the zero line, drawn after the lines so it stays visible over
      // them.
      g.setColor(graph_options.getAxisColor());
      g.fillRect(0, zero_y, width, 2);

      if (graph_options.getDisplayAverage()) {
         AverageRenderer ave_ren = new AverageRenderer(parent,
            graph_options);
         ave_ren.renderGraph(g, 0, at_y, width, height, offset_3D
                             , averages);
      }
      g.translate(-at_x, -at_y);
   }

   protected abstract void drawLine(Graphics g, int[] x_array, int[] y_array
                                    , int width_3D, Color[] color_array
                                    , Color line_color, boolean use_bullets);

}
