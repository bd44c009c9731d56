package com.obnedor.graphing.render;

import com.obnedor.graphing.GraphOptions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

/**
 * Class to render a pie graph to a <code>Graphics</code> object in 3D.
 */
public class PieRenderer3D extends PieRenderer2D {
   /**
    * Main constructor.
    *
    * @param parent
    *           The parent <code>Component</code> requesting the
    *           <code>GraphRenderer</code>.
    * @param theGraphOptions
    *           The <code>GraphOptions</code> used to control this renderer.
    */
   public PieRenderer3D(Component parent, GraphOptions theGraphOptions) {
      super(parent, theGraphOptions);
      stroke_width = 2f;
   }

   /**
    * Paint a graph to a <code>Graphics</code> object of the specified width
    * and height.
    *
    * @param g
    *           The <code>Graphics</code> object to render the graph on.
    * @param width
    *           The width of the graph.
    * @param height
    *           The height of the graph.
    */
   @Override
   protected void paintGraph(Graphics g, int width, int height) {
      setData();
      setSum();
      setRectangles(width, height);
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      Stroke stroke = new BasicStroke(stroke_width);
      g2.setStroke(stroke);
      double base_angle = start_angle;
      double end_angle = base_angle;
      double consumed = 0.0;
      int drawn_wedges = 0;
      int col_count = data.length;
      int grp_count = data[0].length;
      if (grp_count > 1) {
         grp_count = 1;
      }
      if (grp_count == 1) {
         int arc_type, j;
         Color line_color = graph_options.getLineColor();
         double span, perc, curr_value;
         Arc2D[] base_array = new Arc2D[col_count];
         face_array = new Arc2D[col_count];
         percentages = new String[col_count];
         Rectangle2D[] rect_array = new Rectangle2D[col_count];
         Rectangle2D[] trans_array = new Rectangle2D[col_count];
         Line2D[] line_array = new Line2D[col_count];
         NumberFormat format = NumberFormat.getInstance();
         format.setMaximumFractionDigits(1);
         format.setMinimumFractionDigits(1);
         format.setMaximumIntegerDigits(3);
         format.setMinimumIntegerDigits(1);
         for (j = 0; j < col_count; j++) {
            curr_value = data[j][0];
            // Zero or negative values get an empty face arc so face_array stays index-aligned with
            // the legend colors and hit shapes, but they get no base, side or line shapes.
            if (curr_value <= 0.0) {
               face_array[j] = new Arc2D.Double(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Arc2D.OPEN);
               percentages[j] = "0.0%";
            } else {
               drawn_wedges++;
               perc = curr_value / sum_total_value;
               span = perc * 360.0;
               // eligible_values must count the positive entries of column 0; if it is higher, no
               // wedge gets the closing correction.
               if (drawn_wedges == eligible_values) {
                  // The last positive wedge absorbs floating-point rounding so the spans sum to
                  // exactly 360 degrees and no gap or overlap shows where the pie closes.
                  if ((consumed + span) != 360) {
                     span = 360.0 - consumed;
                  }
               }
               end_angle = end_angle + (span * direction);
               consumed = consumed + span;
               percentages[j] = format.format(perc * 100) + "%";
               // A single wedge covers the whole circle, so an open arc avoids drawing a radius
               // line from the centre to the rim.
               if (eligible_values == 1) {
                  arc_type = Arc2D.OPEN;
               } else {
                  arc_type = Arc2D.PIE;
               }
               face_array[j] = new Arc2D.Double(face_rect, base_angle, span * direction, arc_type);
               base_array[j] = new Arc2D.Double(base_rect, base_angle, span * direction, Arc2D.PIE);
               double lower_right_x = 0.0;
               double lower_right_y = 0.0;
               double lower_left_x = 0.0;
               double lower_left_y = 0.0;
               boolean need_rect = false;
               // Angles run negative toward the front (direction is expected to be -1), so only
               // the 0 to -180 range faces the viewer and needs a visible side wall; wedges wholly
               // behind get no rectangle.
               if ((base_angle >= 0) && (end_angle < 0)) {
                  need_rect = true;
                  lower_right_x = right_bound;
                  lower_right_y = base_mid;
               } else if ((base_angle < 0) && (base_angle > -180)) {
                  need_rect = true;
                  lower_right_x = base_array[j].getStartPoint().getX();
                  lower_right_y = base_array[j].getStartPoint().getY();
               }
               // A wedge reaching -180 crosses the left edge, so its wall ends at the left bound.
               if ((end_angle <= (-180)) && (base_angle > (-180))) {
                  need_rect = true;
                  lower_left_x = left_bound;
                  lower_left_y = base_mid;
               } else if ((end_angle > (-180)) && (end_angle < 0)) {
                  need_rect = true;
                  lower_left_x = base_array[j].getEndPoint().getX();
                  lower_left_y = base_array[j].getEndPoint().getY();
               }
               // A wedge spanning -90 straddles the front of the ellipse; the extra rectangle
               // covers the wall from its lower edge point to the centre, and the main wall is
               // trimmed to meet the centre at the same x.
               if (((base_angle > -90) && (end_angle < -90)) && ((base_angle < 0) || (end_angle > -180))) {
                  if (base_array[j].getEndPoint().getY() > base_array[j].getStartPoint().getY()) {
                     double x = base_array[j].getEndPoint().getX();
                     double y = base_array[j].getEndPoint().getY() - c_height;
                     double w = ((left_bound + right_bound) / 2) - x;
                     // Half the stroke is taken off the height so the fill does not cover the
                     // outline drawn along the base.
                     double h = c_height - (stroke_width / 2f);
                     trans_array[j] = new Rectangle2D.Double(x, y, w, h);
                     lower_left_x = w + x;
                  } else if (base_array[j].getEndPoint().getY() < base_array[j].getStartPoint().getY()) {
                     double x = (left_bound + right_bound) / 2;
                     double y = base_array[j].getStartPoint().getY() - c_height;
                     double w = base_array[j].getStartPoint().getX() - x;
                     double h = c_height - (stroke_width / 2f);
                     trans_array[j] = new Rectangle2D.Double(x, y, w, h);
                     lower_right_x = x;
                  }
               }
               if (need_rect) {
                  if ((end_angle < 0) && (end_angle > -180)) {
                     if (eligible_values > 1) {
                        // The side line marks the seam between neighbouring front walls; with a
                        // single wedge there is no seam.
                        line_array[j] = new Line2D.Double(base_array[j].getEndPoint(), ((Arc2D) face_array[j]).getEndPoint());
                     }
                  }
               }
               // The next wedge starts where this one ended, so wedges tile the circle in data
               // order.
               base_angle = end_angle;
               if (need_rect) {
                  double x, y, w, h;
                  // The rectangle top sits c_height above the lower of the two wall ends, so its
                  // top edge reaches the face ellipse.
                  if (lower_left_y < lower_right_y) {
                     x = lower_left_x;
                     y = lower_left_y - c_height;
                     w = lower_right_x - lower_left_x;
                     h = c_height;
                  } else {
                     x = lower_left_x;
                     y = lower_right_y - c_height;
                     w = lower_right_x - lower_left_x;
                     h = c_height;
                  }
                  Rectangle2D temp = new Rectangle2D.Double(x, y, w, h);
                  rect_array[j] = temp;
               }
            }
         }
         clearShapes();
         // Shape indices are 1-based to match legend color numbering.
         for (j = 1; j <= col_count; j++) {
            addShape(j, face_array[j - 1]);
         }
         // Order matters: base, walls, then faces on top so the front ellipse hides wall tops, and
         // lines last so seams stay visible.
         drawArray(g2, base_array, col_count, true, false, true);
         drawArray(g2, rect_array, col_count, true, false, true);
         drawArray(g2, trans_array, col_count, true, false, true);
         drawArray(g2, face_array, col_count, true, true, false);
         drawArray(g2, line_array, col_count, false, true, false);
         if (eligible_values > 0) {
            g2.setColor(line_color);
            g2.draw(left_line);
            g2.draw(right_line);
            // Only the front half of the base outline is drawn; the back half is hidden behind the
            // walls.
            Arc2D temp_arc = new Arc2D.Double(base_rect, 0, -180, Arc2D.OPEN);
            g2.draw(temp_arc);
         }
      }
   }

   /**
    * Draw an array of <code>Shape</code>s to a <code>Graphics2D</code>.
    *
    * @param g2
    *           The <code>Graphics2D</code> object to draw on.
    * @param shapes
    *           The array of <code>Shape</code>s to draw.
    * @param max_ct
    *           The number of shapes to draw.
    * @param draw_fill
    *           Whether the <code>Shape</code>s should be filled.
    * @param draw_outline
    *           Whether the outline of the <code>Shape</code>s should be drawn.
    * @param darken
    *           Whether the <code>Shape</code> should be filled with a darker
    *                                      color.
   */
   private void drawArray(Graphics2D g2, Shape[] shapes, int max_ct, boolean draw_fill, boolean draw_outline, boolean darken) {
      for (int j = 0; j < max_ct; j++) {
         if (shapes[j] != null) {
            Color top_color;
            Color outline_color;
            Shape shape = shapes[j];
            if (draw_fill) {
               // Legend colors are 1-based, so array slot j uses color j+1.
               top_color = graph_options.getLegendColor(j+1);
               if (darken) {
                  top_color = top_color.darker();
               }
               g2.setColor(top_color);
               g2.fill(shape);
            }
            if (draw_outline) {
               outline_color = graph_options.getLineColor();
               g2.setColor(outline_color);
               g2.draw(shape);
            }
         }
      }
   }

   /**
    * Set-up the rectangles for ellipse sides.
   *
   * @param o_width
   *           The width of the graph.
   * @param o_height
   *           The height of the graph.
   */
   private void setRectangles(int o_width, int o_height) {
      double depth = graph_options.get3DDepth();
      // Depth is clamped to 0.01 to 1.0 so the wall height stays positive and bounded by the
      // ellipse width.
      if (depth < 0.01) {
         depth = 0.01;
      }
      if (depth > 1.0) {
         depth = 1.0;
      }
      // Total height needed per unit width: ellipse height (perspective) plus wall depth, with
      // half the ellipse above the face midline and half below the base midline. For width 400
      // and depth 0.2: ratio 0.5, height 200.
      double total_ratio = perspective + depth;
      // Two pixels of margin on each side keep strokes inside the component.
      int p_height = o_height - 4;
      int p_width = o_width - 4;
      int need_height = (int) (total_ratio * p_width);
      // When the height allows, the pie fills the width; otherwise width is shrunk to fit the
      // height.
      if (need_height <= p_height) {
         e_width = p_width;
         e_height = (int) (perspective * e_width);
         c_height = need_height - e_height;
         tot_height = need_height;
      } else {
         e_width = (int) (p_height / total_ratio);
         e_height = (int) (perspective * e_width);
         c_height = p_height - e_height;
         tot_height = p_height;
      }
      tot_width = e_width;
      left_bound = (o_width - tot_width) / 2;
      right_bound = left_bound + tot_width;
      // The pie is centred vertically; face_mid is the face ellipse centre and base_mid lies
      // c_height below it.
      double y_ul = (o_height - tot_height) / 2;
      face_mid = y_ul + (e_height / 2);
      base_mid = face_mid + c_height;
      face_rect = new Rectangle2D.Double(left_bound, y_ul, e_width, e_height);
      base_rect = new Rectangle2D.Double(left_bound, y_ul + c_height, e_width, e_height);
      left_line = new Line2D.Double(left_bound, face_mid, left_bound, base_mid);
      right_line = new Line2D.Double(right_bound, face_mid, right_bound, base_mid);
   }

   /** Width of front ellipse. */
   private int e_width = 0;
   /** Height of front ellipse. */
   private int e_height = 0;
   /** Height of chart. */
   private int c_height = 0;
   /** Calculated width. */
   private int tot_width = 0;
   /** Calculated total height. */
   private int tot_height = 0;
   /** Midpoint of front ellipse. */
   private double face_mid = 0;
   /** Midpoint of bottom ellipse. */
   private double base_mid = 0;
   /** Left bound of chart. */
   private double left_bound = 0;
   /** Right bound of chart. */
   private double right_bound = 0;
   /** Rectangle for front ellipse. */
   private Rectangle2D face_rect;
   /** Rectangle for bottom ellipse. */
   private Rectangle2D base_rect;
   /** Line for left side. */
   private Line2D left_line;
   /** Line for right side. */
   private Line2D right_line;
   /** View perspective as the ratio of ellipse height to ellipse width. */
   private double perspective = 0.3;
}
