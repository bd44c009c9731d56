/*
 * Base for graph renderers that paint into an offscreen image owned by a parent component and
 * redraw it only when needed. The constructor registers the renderer with the shared options, and
 * stateChanged marks the cached image stale and asks the parent to repaint. paint then rebuilds
 * the image through the subclass's paintGraph, while subclasses record drawn shapes per legend
 * entry through clearShapes and addShape so that getLegendShapes can expose them.
 */
package com.obnedor.graphing.render;

import com.obnedor.graphing.GraphChangeListener;
import com.obnedor.graphing.GraphOptions;
import com.obnedor.graphing.GraphPane;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Shape;
import java.util.Vector;

public abstract class GraphRenderer
   implements GraphChangeListener {

   public GraphRenderer(Component c, GraphOptions opts) {
      parent = c;
      graph_options = opts;
      // A size of -1 never matches a real component size, so the first paint always builds the
      // buffer.
      old_width = old_height = -1;
      graph_options.addGraphChangeListener(this);
   }

   public void stateChanged(Object o_obj, int option, Object new_value) {
      // Option codes not listed fall through without effect, leaving the cached image as it is.
      switch (option) {
         // options that invalidate the cached graph image
         case GraphOptions.BACKGROUND_COLOR :
         case GraphOptions.GRAPH_DATA_SELECT :
         case GraphOptions.GRID_COLOR :
         case GraphOptions.AXIS_COLOR :
         case GraphOptions.LEGEND_COLORS :
         case GraphOptions.GRAPH_DATA :
         case GraphOptions.PRIMARY_LABELS :
         case GraphOptions.SECONDARY_LABELS :
         case GraphOptions.INCREMENT :
         case GraphOptions.UPPER_BOUND :
         case GraphOptions.LOWER_BOUND :
         case GraphOptions.LINE_COLOR :
         case GraphOptions.GRAPH_INSETS :
         case GraphOptions.DEPTH_3D :
         case GraphOptions.FOOTER_ANGLE :
         case GraphOptions.DISPLAY_GRID :
         case GraphOptions.AXIS_FONT :
         case GraphOptions.AXIS_TEXT_COLOR :
         case GraphOptions.DISPLAY_FOOTER_TEXT :
         case GraphOptions.PIE_CHART_NEG_VAL_OP :
         case GraphOptions.DISPLAY_AVERAGE :
            // Resetting the stored size forces paint to rebuild the buffer even when the component
            // size is unchanged.
            old_width = -1;
            old_height = -1;
            parent.repaint();
            break;
      }
   }

   public void paint(Graphics g) {
      int width = parent.getSize().width;
      int height = parent.getSize().height;

      if (!graph_options.getGraphData().equals("")) {
         // The image is redrawn only after a resize or an invalidating option change; otherwise
         // the previous buffer is copied as is.
         if (width != old_width || height != old_height) {
            old_width = width;
            old_height = height;
            buffer = parent.createImage(width, height);
            Graphics b = buffer.getGraphics();
            Insets ins = graph_options.getGraphInsets();
            b.setColor(graph_options.getBackgroundColor());
            b.fillRect(0, 0, width, height);
            // The translation lets paintGraph draw from its own origin inside the insets, with
            // width and height already reduced by them.
            b.translate(ins.left, ins.top);
            paintGraph(b, width - ins.left - ins.right,
               height - ins.top - ins.bottom);
            b.translate(-ins.left, -ins.top);
         }
         g.drawImage(buffer, 0, 0, parent);
      }
   }

   public Vector[] getLegendShapes() {
      return (legend_shapes);
   }

   protected void clearShapes() {
      // Non-pie graphs get one shape list per primary label, and at least one list when there are
      // no labels.
      int col_count = Math.max(1, graph_options.getPrimaryLabels().count());
      if (graph_options.getGraphType() == GraphPane.PIE_GRAPH_2D
         || graph_options.getGraphType() == GraphPane.PIE_GRAPH_3D) {
         col_count = graph_options.getLegendCount();
      }
      legend_shapes = new Vector[col_count];
      for (int j = 0; j < col_count; j++) {
         legend_shapes[j] = new Vector();
      }
   }

   protected void addShape(int index, Shape shape) {
      // Indexes are 1-based, so index n stores into list n-1.
      if (index <= legend_shapes.length) {
         legend_shapes[index - 1].add(shape);
      }
   }

   protected void addShape(int index, Shape[] shapes) {
      for (int j = 0; j < shapes.length; j++) {
         legend_shapes[index - 1].add(shapes[j]);
      }
   }

   protected abstract void paintGraph(Graphics g, int width, int height);

   public abstract String getToolTipText(int slot);

   private Vector [] legend_shapes;
   protected Component parent;
   protected GraphOptions graph_options;
   protected int old_width;
   protected int old_height;
   protected Image buffer;

}
