/*
 * Draws a flat pie chart from one row or one column of the graph data and builds tooltips for its
 * wedges. paintGraph first calls setData to read the values and setSum to total the positive ones.
 * It then draws wedges clockwise from the top, storing one arc and one formatted percentage per
 * value. getToolTipText reads those stored percentages, so it depends on a previous paint.
 */
package com.obnedor.graphing.render;

import com.obnedor.DynArray;
import com.obnedor.Tools;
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
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

public class PieRenderer2D
   extends GraphRenderer {

   public PieRenderer2D(Component comp, GraphOptions options) {
      super(comp, options);
   }

   protected void setData() {
      DynArray array = graph_options.getGraphData();
      int data_value;

      data = null;
      int col_ct = graph_options.getSecondaryLabels().count();

      // With at most one secondary label, the pie uses the first data column across all primary
      // rows. Otherwise it uses the selected row, shifted to 1-based, across all secondary
      // columns.
      if (col_ct <= 1) {
         col_ct = graph_options.getPrimaryLabels().count();
         if (col_ct > 0) {
            data = new double[col_ct][1];
            for (int col = 0; col < col_ct; col++) {
               data[col][0] = Tools.uniDouble(array.toString(col + 1, 1));
               // When the negative-value option is on, negatives are drawn by their magnitude.
               // When it is off they stay negative and are left out of the pie.
               if (data[col][0] < 0 && graph_options.getPieChartNegValOption()) {
                  data[col][0] = -1 * data[col][0];
               }
            }
         }
      }
      else {
         data_value = graph_options.getGraphDataSelect();
         data = new double[col_ct][1];

         for (int col = 0; col < col_ct; col++) {
            data[col][0] = Tools.uniDouble(array.toString(data_value + 1,
               col + 1));
            if (data[col][0] < 0 && graph_options.getPieChartNegValOption()) {
               data[col][0] = -1 * data[col][0];
            }
         }
      }
   }

   public void setSum() {
      sum_total_value = 0;
      eligible_values = 0;

      if (data != null) {
         int col_ct = data.length;
         for (int col = 0; col < col_ct; col++) {
            // Only positive values count, and eligible_values tells paintGraph which wedge is the
            // last one drawn.
            if (data[col][0] > 0) {
               sum_total_value += data[col][0];
               eligible_values++;
            }
         }
      }

   }

   protected void paintGraph(Graphics graphics, int width, int height) {
      setData();
      setSum();

      // The pie is a square taken from the smaller side less 4 pixels and centred in the area, so
      // it is always a circle with a 2-pixel margin.
      int r_width = width - 4;
      int r_height = height - 4;
      if (r_width > r_height) {
         r_width = r_height;
      }
      if (r_height > r_width) {
         r_height = r_width;
      }
      int start_x = (width - r_width) / 2;
      int start_y = (height - r_height) / 2;

      rectangle = new Rectangle2D.Double(
            start_x
            , start_y
            , r_width
            , r_height);

      if (data != null && sum_total_value != 0) {

         Graphics2D g = (Graphics2D)graphics;
         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);

         Stroke stroke = new BasicStroke(stroke_width);
         g.setStroke(stroke);
         double curr_value;
         double perc;
         double span;

         double lead_angle = start_angle;
         double consumed = 0;

         int drawn_wedges = 0;

         int col_count = data.length;
         int grp_count = data[0].length;

         if (grp_count == 1) { // pie charts only graph one group

            Color line_color = graph_options.getLineColor();
            face_array = new Arc2D[col_count];
            percentages = new String[col_count];
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(1);
            format.setMinimumFractionDigits(1);
            format.setMaximumIntegerDigits(3);
            format.setMinimumIntegerDigits(1);
            for (int j = 0; j < col_count; j++) {
               curr_value = data[j][0];
               // Non-positive values get an empty arc and "0.0%", so the arrays stay aligned with
               // legend indexes.
               if (curr_value <= 0) {
                  face_array[j] = new Arc2D.Double(0.0, 0.0, 0.0, 0.0, 0.0
                     , 0.0, Arc2D.OPEN);
                  percentages[j] = "0.0%";
               }
               else {
                  drawn_wedges++;
                  perc = curr_value / sum_total_value;
                  span = perc * 360.0;
                  // the last wedge closes the circle exactly
                  if (drawn_wedges == eligible_values) {
                     if ( (consumed + span) != 360) {
                        span = 360 - consumed;
                     }
                  }
                  // The percentage has exactly one decimal and up to three integer digits, so 0.25
                  // is formatted as "25.0%".
                  percentages[j] = format.format(perc * 100) + "%";
                  face_array[j] = new Arc2D.Double(rectangle, lead_angle
                     , span * direction, Arc2D.PIE);
                  lead_angle += span * direction;

                  consumed += span;
                  // The outline is drawn before the fill, so the fill covers the inner half of the
                  // 3-pixel stroke.
                  g.setColor(line_color);
                  g.draw(face_array[j]);
                  g.setColor(graph_options.getLegendColor(j + 1));
                  g.fill(face_array[j]);
               }
            }

            // Shapes are registered 1-based, including the empty arcs, so legend index j matches
            // wedge j.
            clearShapes();
            for (int j = 1; j <= col_count; j++) {
               addShape(j, face_array[j - 1]);
            }

         }
      }
   }

   /**
    * The index is the 1-based wedge number, and anything below 1 gives an empty string.
    */
   public String getToolTipText(int index) {

      String text = "";

      if (index < 1) {
         return (text);
      }

      NumberFormat nf = NumberFormat.getInstance();
      nf.setMaximumFractionDigits(2);
      nf.setMinimumFractionDigits(2);

      String avg = "";
      if (graph_options.getDisplayAverage()) {
         double ave = 0;
         for (int i = 0; i < percentages.length; i++) {
            // Strips the trailing percent sign of each stored percentage string before parsing
            // and averaging.
            ave += Tools.uniDouble(percentages[i].substring(0,
               percentages[i].length() - 1));
         }
         // The average is the plain mean of the displayed percentages, with empty wedges included.
         // "25.0%", "25.0%" and "50.0%" average to about 33.33%.
         ave /= percentages.length;
         avg = ave + "%";
      }

      // This layout mirrors setData: primary labels name the rows when there is at most one
      // secondary label, and otherwise the selected row is labelled from the primary labels.
      if (graph_options.getSecondaryLabels().count() <= 1) {
         text = "<html><b>" + graph_options.getPrimaryLabels()
            .toString(index) + "</b><table>";
         DynArray names = graph_options.getSecondaryLabels();
         DynArray values = graph_options.getGraphData();
         text = text + "<tr><td>" + names.toString(1);
         double num_to_format = Tools.uniDouble(values.toString(index, 1));
         text = text + "<td align=\"right\">" + nf.format(num_to_format);
         text = text + "<td align=\"right\">" + percentages[index - 1];
         if (!avg.equals("")) {
            text = text + "<tr><td>Average Value " + avg;
         }
         text = text + "</table></html>";
      }
      else {
         int disp_value = graph_options.getGraphDataSelect() + 1;
         DynArray names = graph_options.getPrimaryLabels();
         DynArray values = graph_options.getGraphData();
         text = "<html><b>" + names.toString(disp_value, 1) + "</b><table>";
         text = text + "<tr><td>" + graph_options.getSecondaryLabels()
            .toString(index);
         double num_to_format = Tools.uniDouble(values.toString(disp_value
            , index));
         text = text + "<td align=\"right\">" + nf.format(num_to_format);
         text = text + "<td align=\"right\">" + percentages[index - 1];
         if (!avg.equals("")) {
            text = text + "<tr><td>Average Value " + avg;
         }
         text = text + "</table></html>";
      }
      return (text);
   }

   protected double[][] data;

   protected double sum_total_value;
   protected int eligible_values = 0;
   private Rectangle2D rectangle;
   /**
    * The value is static, so every pie renderer shares the same drawing direction.
    */
   protected static int direction = -1;
   protected double start_angle = 90;
   protected Shape[] face_array;
   protected String[] percentages;
   protected float stroke_width = 3.0f;

}
