package com.obnedor.graphing.render;

import com.obnedor.DynArray;
import com.obnedor.Tools;
import com.obnedor.graphing.GraphOptions;
import com.obnedor.graphing.GraphPane;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.text.NumberFormat;

/**
 * Abstract base class used to define common renderers for square graphs.
 * The square should be interpreted as the shape of the graph is drawn, with
 * the axis used to place objects inside that square.  This helps implement
 * 3D type graph styles.
 */
public abstract class SquareRenderer extends GraphRenderer
{
   /**
    * Create a new <code>SquareRenderer</code>.
    * 
    * @param parent The <code>Component</code>
    * @param theGraphOptions The <code>GraphOptions</code> used to control
    * this renderer.
    */
   public SquareRenderer(Component parent, GraphOptions theGraphOptions)
   {
      super(parent, theGraphOptions);
      number_format.setMaximumFractionDigits(2);
      number_format.setMinimumFractionDigits(2);
      number_format.setMinimumIntegerDigits(1);
   }

   /**
    * Paint a graph to a <code>Graphics</code> object of the specified width
    * and height.
    * 
    * @param g The <code>Graphics</code> object to render the graph on.
    * @param width The width of the graph.
    * @param height The height of the graph.
    */
   @Override
   public void paintGraph(Graphics g, int width, int height)
   {
      // A negative label count is treated as no data and nothing is painted.
      if (graph_options.getPrimaryLabels().count() < 0)
         return;
      int scale_width = calculateScaleWidth(g);
      int footer_height = calculateFooterHeight(g, width - scale_width);
      // Half the font ascent is reserved at the top so the highest scale label is not cut off.
      int offset = g.getFontMetrics().getAscent() / 2;
      int graph_height = height - footer_height - offset;
      // The 3D offset is taken out of both width and height so the receding top and side fit
      // inside the area.
      int offset_3D = get3DOffset(graph_height);
      clearShapes(); 
      buildColumns(scale_width, offset, 
         width - scale_width - offset_3D, graph_height);
      renderScale(g, 0, offset + offset_3D, scale_width, graph_height 
         - offset_3D);
      renderFooter(g, scale_width, height - footer_height, width 
         - scale_width - offset_3D, footer_height, offset_3D);
      Shape old_clip = g.getClip();
      // The clip keeps grid and bars within the graph area and trims the lower right corner where
      // the 3D side ends.
      Shape new_clip = buildClip(scale_width, offset, width, 
         offset + graph_height, offset_3D);
      g.setClip(new_clip);
      if (graph_options.getDisplayGrid())
         renderGrid(g, scale_width, offset, width - scale_width 
            - offset_3D, graph_height, offset_3D);
      renderGraph(g, scale_width, offset, width - scale_width - offset_3D, 
         graph_height, offset_3D);
      // The caller's clip is restored so later painting on the same Graphics is not clipped.
      g.setClip(old_clip);
   }

   /**
    * Determine the shape to put the graph in.
    * 
    * @param x1 Left edge.
    * @param y1 Top edge.
    * @param x2 Right edge.
    * @param y2 Bottom edge.
    * @param offset_3D The 3D offset cut from the lower right corner.
    * @return The clip polygon.
    */
   protected Shape buildClip(int x1, int y1, int x2, int y2, int offset_3D)
   {
      // The two-pixel adjustment overlaps the diagonal edge with the 3D side lines so no gap
      // shows.
      Shape new_clip = new Polygon(new int[] { x1, x2, x2, x2 - offset_3D + 2, x1 }, new int[] { y1, y1, y2 
         - offset_3D + 2, y2, y2 }, 5);
      return new_clip;
   }

   /**
    * Calculate the 3D offset, if any, for the indicated graph type (2D
    * graphs will always return a zero value.)
    * 
    * @param height The height that will be rendered.
    * @return The 3D offset for the graph.
    */
   protected int get3DOffset(int height)
   {
      int type = graph_options.getGraphType();
      // graph types 0 and 2 are flat and get no 3D offset
      if (type == GraphPane.BAR_GRAPH_2D || type == GraphPane.LINE_GRAPH_2D)
         return 0;
      // The offset is the height lost when depth is projected at 45 degrees. For height 300 and
      // depth 0.5: 300 / 1.3536 = 221, offset 79.
      return height - (int) (height / (1 + (graph_options.get3DDepth() 
         * Math.cos(Math.PI / 4.0))));
   }

   /**
    * Helper method to determine how much horizontal space should be used on 
    * the left of the graph.  This really is the width of the largest 
    * component of the scale.
    * 
    * @param g A <code>Graphics</code> object to calculate the space for.
    * @return An int containing the width of the scale portion.
    */
   protected int calculateScaleWidth(Graphics g)
   {
      FontMetrics metrics = g.getFontMetrics(graph_options.getAxisFont());
      int offset = Math.max(metrics.stringWidth(number_format.format(
            graph_options.getUpperBound())), 
         metrics.stringWidth(number_format.format(
            graph_options.getLowerBound())));
      // Six pixels leave room for the tick marks and axis line drawn at the right edge of the
      // scale.
      return offset + 6;
   }
   
   /**
    * Helper method to calculate how much space should be consumed by the
    * footer when rendering.
    * 
    * @param g A <code>Graphics</code> object to calculate the space on.
    * @param w The width of the graph.
    */
   protected int calculateFooterHeight(Graphics g, int w)
   {
      FontMetrics metrics = g.getFontMetrics(graph_options.getAxisFont());
      int footer_height = 0;
      int count = graph_options.getFooterCount();
      if (count > 0 && graph_options.getDisplayFooterText())
      {
         if (graph_options.getFooterAngle() == 0)
         {
            // Columns share the width evenly; if any label is wider than its column, labels are
            // staggered over two rows.
            int col_width = w / count;
            int font_height = metrics.getAscent();
            boolean too_wide = false;
            for (int j = 1; j <= count; j++)
            {
               if (metrics.stringWidth(graph_options.getFooterText(
                     j)) > col_width)
               {
                  too_wide = true;
                  break;
               }
            }
            if (too_wide)
               footer_height = 2 * font_height + 6;
            else
               footer_height = font_height + 4;
         }
         else
         {
            int text_width = 0;
            int text_height = 0;
            for (int j = 1; j <= count; j++)
            {
               String text = graph_options.getFooterText(j);
               text_width = Math.max(text_width, metrics.stringWidth(text));
               text_height = Math.max(text_height, metrics.getHeight());
            }
            double angle = Math.toRadians(graph_options.getFooterAngle());
            // A rotated box needs width times sine plus height times cosine vertically. For 60
            // degrees, width 80 and height 14: 70 + 7 = 77 pixels.
            footer_height = (int) Math.ceil(Math.abs(text_width 
               * Math.sin(angle)));
            footer_height += (int) Math.ceil(Math.abs(text_height 
               * Math.cos(angle)));
         }
      }
      else
         footer_height = 2;
      return footer_height;
   }

   /**
    * Helper method used to render the footer area.  The footer text is only
    * painted when footer text display is enabled and there are labels.
    * 
    * @param g The <code>Graphics</code> class used to draw the typical form
    * elements.
    * @param x The x location to render at.
    * @param y The y location to render at.
    * @param w The width of the footer.
    * @param h The height of the footer.
    */
   protected void renderFooter(Graphics g, int x, int y, int w, int h, 
      int offset_3D)
   {
      g.setColor(graph_options.getAxisColor());
      g.fillRect(x, y, w, 2);
      if (graph_options.getDisplayFooterText())
      {
         g.setFont(graph_options.getAxisFont());
         g.setColor(graph_options.getAxisTextColor());
         int count = graph_options.getFooterCount();
         // Without this check the column width division would divide by zero.
         if (count < 1)
            return;
         if (graph_options.getFooterAngle() == 0)
            renderFlatFooter(g, x, y, w, h, offset_3D);
         else
            renderAngledFooter(g, x, y, w, h, offset_3D);
      }
   }

   /**
    * Helper method to render the footer text when the label has no angle.
    * 
    * @param g Graphics to paint on.
    * @param x Left margin.
    * @param y Top margin.
    * @param w Width to paint in.
    * @param h Height to paint in.
    */
   protected void renderFlatFooter(Graphics g, int x, int y, int w, int h, 
      int offset_3D)
   {
      int count = graph_options.getFooterCount();
      g.translate(x, y);
      FontMetrics metrics = g.getFontMetrics();
      int font_height = metrics.getAscent();
      int col_width = w / count;
      int mod_value = 0;
      // Two rows are used only when the footer was sized for them, alternating labels between
      // rows.
      if (h > 2 * font_height)
         mod_value = 2;
      else
         mod_value = 1;
      for (int j = 0; j < count; j++)
      {
         String label = graph_options.getFooterText(j + 1);
         int offs = metrics.stringWidth(label) / 2;
         int x1 = (col_width / 2) + (j * col_width) - offs;
         int y1 = (1 + j % mod_value) * (font_height + 2);
         g.drawString(label, x1, y1);
      }
      g.translate(-x, -y);
   }

   /**
    * Helper method to render the footer text when the label is angled.
    * Note that the y value needs to be the pixel position used to place
    * the text, not the origin of the transformation!  This requires a slight
    * tweak to handle the fact that we expect y to be the base of the string.
    * 
    * @param g Graphics to paint on.
    * @param x Left margin.
    * @param y Top margin.
    * @param w Width to paint in.
    * @param h Height to paint in.
    */
   protected void renderAngledFooter(Graphics g, int x, int y, int w, int h, 
      int offset_3D)
   {
      FontMetrics metrics = g.getFontMetrics();
      int count = graph_options.getFooterCount();
      int col_width = w / count;
      int angle = graph_options.getFooterAngle();
      for (int j = 1; j <= count; j++)
      {
         String label = graph_options.getFooterText(j);
         // Angled labels are anchored at the right edge of their column and rotated about that
         // point.
         int x1 = x + (j * col_width);
         int y1 = y + (metrics.getAscent() + 2);
         drawAngledText((Graphics2D) g, x1, y1, angle, label);
      }
   }

   /**
    * Helper method used by <code>renderAngledFooter</code> to abstract out
    * the drawing of the angled text.
    * 
    * @param g2 The <code>Graphics2D</code> used to render the text.
    * @param x The x position of the rotation point.
    * @param y The y position of the rotation point.
    * @param angle The rotation angle in degrees.
    * @param text The text to draw.
    */
   protected void drawAngledText(Graphics2D g2, int x, int y, int angle, 
      String text)
   {
      double radians = Math.toRadians(angle);
      AffineTransform old_trans = g2.getTransform();
      AffineTransform new_trans = new AffineTransform(old_trans);
      int text_len = g2.getFontMetrics().stringWidth(text);
      new_trans.rotate(radians, x, y);
      g2.setTransform(new_trans);
      // Text ends at the rotation point, and the ascent moves the baseline so the top of the text
      // meets it.
      g2.drawString(text, x - text_len, y 
         + g2.getFontMetrics().getAscent());
      g2.setTransform(old_trans);
   }

   /**
    * Helper method for printing the indicator scale and determining the
    * max/min values used in scaling.
    * 
    * @param g The <code>Graphics</code> to paint on.
    * @param x Left margin.
    * @param y Top margin.
    * @param w Width to paint in.
    * @param h Height to paint in.
    */
   protected void renderScale(Graphics g, int x, int y, int w, int h)
   {
      g.translate(x, y);
      g.setFont(graph_options.getAxisFont());
      double max_value = graph_options.getUpperBound();
      double min_value = graph_options.getLowerBound();
      double diff_value = max_value - min_value;
      double increment = graph_options.getIncrement();
      FontMetrics font_metrics = g.getFontMetrics();
      int font_offset = font_metrics.getAscent() / 2;
      // Ticks fall on whole multiples of the increment between the bounds; a zero increment or
      // equal bounds would give infinite counts or a division by zero.
      int max_ct = (int) (max_value / increment);
      int min_ct = (int) (min_value / increment);
      for (int j = min_ct; j <= max_ct; j++)
      {
         double value = increment * j;
         String text = number_format.format(value);
         // Values map linearly so the upper bound is at y 0 and the lower bound at h.
         int y1 = (int) (h * (max_value - value) / diff_value);
         g.setColor(graph_options.getAxisTextColor());
         g.drawString(text, 0, y1 + font_offset);
         g.setColor(graph_options.getAxisColor());
         g.fillRect(w - 4, y1, 2, 2);
      }
      g.setColor(graph_options.getAxisColor());
      g.fillRect(w - 2, 0, 2, h + 2);
      g.translate(-x, -y);
   }

   /**
    * Helper method to build-up the columns using shapes.  This is used to
    * provide a clip region for the graph portion and to provide tool tip
    * text information.
    * 
    * @param at_x Left margin.
    * @param at_y Top margin.
    * @param width Width of all columns.
    * @param height Height of the columns.
    */
   protected void buildColumns(int at_x, int at_y, int width, int height)
   {
      // At least one column is built so the width division never divides by zero.
      int col_count = Math.max(1, graph_options.getPrimaryLabels().count());
      int col_width = width / col_count;
      for (int j = 0; j < col_count; j++)
      {
         addShape(j + 1, new Rectangle(at_x + (j * col_width), at_y, 
            col_width, height));
      }
   }

   /**
    * Optionally render the grid behind the graph.  The same number of lines
    * will be drawn as there are tick marks, but using the grid color.
    * 
    * @param g Graphics to paint on.
    * @param at_x Left margin.
    * @param at_y Top margin.
    * @param width Width to paint in.
    * @param height Height to paint in.
    */
   protected void renderGrid(Graphics g, int at_x, int at_y, int width, 
      int height, int offset_3D)
   {
      // Types 1 and 3 get the 3D grid; everything else is drawn flat, matching get3DOffset.
      if (graph_options.getGraphType() != GraphPane.BAR_GRAPH_3D && graph_options.getGraphType() != GraphPane.LINE_GRAPH_3D)
         render2DGrid(g, at_x, at_y, width, height, offset_3D);
      else
         render3DGrid(g, at_x, at_y, width, height, offset_3D);
   }

   /**
    * Render the grid when the graph is 2D style.
    * 
    */
   protected void render2DGrid(Graphics g, int at_x, int at_y, int width, 
      int height, int offset_3D)
   {
      g.translate(at_x, at_y);
      double max_value = graph_options.getUpperBound();
      double min_value = graph_options.getLowerBound();
      double diff_value = max_value - min_value;
      double increment = graph_options.getIncrement();
      g.setColor(graph_options.getGridColor());
      int max_ct = (int) (max_value / increment);
      int min_ct = (int) (min_value / increment);
      for (int j = min_ct; j <= max_ct; j++)
      {
         double value = increment * j;
         int y1 = (int) (height * (max_value - value) / diff_value);
         g.drawLine(0, y1, width, y1);
         g.drawLine(0, y1 + 1, width, y1 + 1);
      }
      g.drawLine(width - 1, 0, width - 1, height);
      g.drawLine(width - 2, 0, width - 2, height);
      g.translate(-at_x, -at_y);
   }

   /**
    * Render the grid when the graph is 3D.  This method handles rendering
    * of the top and side grid lines as well.
    * 
    */
   protected void render3DGrid(Graphics g, int at_x, int at_y, int width, 
      int height, int offset_3D)
   {
      g.translate(at_x, at_y);
      double max_value = graph_options.getUpperBound();
      double min_value = graph_options.getLowerBound();
      double diff_value = max_value - min_value;
      double increment = graph_options.getIncrement();
      // zero_y is the screen row for value 0 on the front plane, where the floor line of the side
      // starts.
      int zero_y = offset_3D + (int) ((height - offset_3D) * max_value 
         / diff_value);
      g.setColor(graph_options.getGridColor());
      int max_ct = (int) (max_value / increment);
      int min_ct = (int) (min_value / increment);
      for (int j = min_ct; j <= max_ct; j++)
      {
         double value = increment * j;
         int y1 = (int) ((height - offset_3D) * (max_value 
            - value) / diff_value);
         // Each tick gets a diagonal on the left wall and a horizontal on the back wall, each two
         // pixels thick.
         g.drawLine(0, y1 + offset_3D, offset_3D, y1);
         g.drawLine(0, y1 + offset_3D + 1, offset_3D, y1 + 1);
         g.drawLine(offset_3D, y1, width + offset_3D, y1);
         g.drawLine(offset_3D, y1 + 1, width + offset_3D, y1 + 1);
      }
      g.drawLine(width, zero_y, width + offset_3D, zero_y - offset_3D);
      g.drawLine(width, zero_y + 1, width + offset_3D, zero_y - offset_3D 
         + 1);
      g.drawLine(width - 1, height, width + offset_3D - 1, height 
         - offset_3D);
      g.drawLine(width - 1, height + 1, width + offset_3D - 1, height 
         - offset_3D + 1);
      g.drawLine(offset_3D, 0, offset_3D, height - offset_3D);
      g.drawLine(offset_3D + 1, 0, offset_3D + 1, height - offset_3D);
      g.drawLine(offset_3D + width - 2, 0, offset_3D + width - 2, height 
         - offset_3D);
      g.drawLine(offset_3D + width - 1, 0, offset_3D + width - 1, height 
         - offset_3D);
      g.translate(-at_x, -at_y);
   }

   /**
    * Each implementation of this renderer must override this method in order
    * to render the graph portion.
    * 
    * @param g Graphics to paint on.
    * @param at_x Left margin.
    * @param at_y Top margin.
    * @param width Width to paint in.
    * @param height Height to paint in.
    */
   protected abstract void renderGraph(Graphics g, int at_x, int at_y, 
      int width, int height, int offset_3D);

   /**
    * This is a convenience method for the graph to grab the data values from
    * the <code>DynArray</code> and convert the strings to doubles.
    * 
    * @param height The height of the graph.
    * @param max_value The max value of the graph on the Y-axis.
    * @param diff_value The value representing the difference between the
    * grpah's ranges on the Y-axis.
    * @return An array of integers to render.
    */
   protected int[][] getData(int height, double max_value, double diff_value)
   {
      DynArray array = graph_options.getGraphData();
      int col_ct = Math.max(1, graph_options.getPrimaryLabels().count());
      int grp_ct = Math.max(1, graph_options.getSecondaryLabels().count());
      int[][] data = new int[col_ct][grp_ct];
      for (int col = 0; col < col_ct; col++)
      {
         for (int grp = 0; grp < grp_ct; grp++)
         {
            double value = Tools.uniDouble(array.toString(col + 1, 
               grp + 1));
            // Each value becomes a pixel row from the top, with larger values higher up, so the
            // result is a y position, not the value.
            data[col][grp] = (int) (height * (max_value - value) 
               / diff_value);
         }
      }
      return data;
   }

   /**
    * The <code>getToolTipText()</code> method should be used to give a clean
    * way to implement tool tips.  It is customizable so that users of the
    * <code>GraphRenderer</code> can decide the exact format that they would
    * like.
    * 
    * @return An HTML table of the column's values, or an empty
    * <code>String</code> when the index is not positive.
    */
   @Override
   public String getToolTipText(int index)
   {
      String text = "";
      // Indices are 1-based; zero or negative means no column is under the pointer.
      if (index > 0)
      {
         text = "<html><b>" + graph_options.getPrimaryLabels().toString(index) 
               + "</b><table>";
         DynArray names = graph_options.getSecondaryLabels();
         DynArray values = graph_options.getGraphData();
         int ct = names.count();
         for (int k = 1; k <= ct; k++)
         {
            text += "<tr><td>" + names.toString(k) + "<td align=\"right\">";
            text += number_format.format(Tools.uniDouble(values.toString(
                  index, k)));
         }
         text += "</table></html>";
      }
      return text;
   }

   /** The number of pixels of white space between each group of bars. */
   protected int bar_separation = 5;
   /** Buffer image. */
   protected Image buffer;
   /** Formatter use for number labels. */
   protected NumberFormat number_format = NumberFormat.getInstance();
}
