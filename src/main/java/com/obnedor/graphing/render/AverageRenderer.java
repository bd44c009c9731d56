/*
 * Draws average markers over a bar graph when the graph options enable them, one marker per entry
 * of averages, where each entry is a y pixel position. With a non-zero 3D offset, each average
 * becomes a translucent band. The band runs from the plot's right edge to its left edge, is
 * shifted up and right by offset_3D, and has black lines along its front and right edges. With no
 * offset, each average becomes a row of short dashes 2 pixels high. One average is drawn in 25%
 * black in 3D and in the graphics' current color in 2D; several averages take legend colors 1, 2
 * and onward, in order.
 */
package com.obnedor.graphing.render;

import com.obnedor.graphing.GraphOptions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

public class AverageRenderer
{
     /**
      * Only the options are kept; the parent component given to the constructor is not stored.
      */
     private GraphOptions graph_options;
     
	/**
	 * Standard render constructor.
     * @param parent The component that renders the bars.
     * @param options The graph options
	 */
	public AverageRenderer(Component parent, GraphOptions options)
	{	
          graph_options = options;
	}

	/**
	 * Draw the average lines at the given y positions, one per series.
	 * In 2D this draws little blocks representing the average, in 3D a translucent plane.
     * 
     * @param averages The y positions of the averages.
	 */
	protected void renderGraph(Graphics graphics, int at_x, int at_y, int width, int height, int offset_3D, int[] averages)
	{
	     // Nothing is drawn when averages are switched off or averages is null.
	     if(!graph_options.getDisplayAverage()) 
		return;
          
          if(averages == null)
          return;
          
          // Count of label combinations; the arrays below hold only the two plane edges at
          // indices 0 and 1.
          int col_count = graph_options.getPrimaryLabels().count() * graph_options.getSecondaryLabels().count();

          if(offset_3D != 0)
          {
               int[] x_array = new int[2];
               int[] y_array = new int[2];
               Color[] color_array = new Color[2];
               
               if(averages.length == 1)
               {
                    x_array[0] = at_x + width;
                    x_array[1] = at_x;
                    y_array[0] = averages[0];

                    // Only the two filled slots exist, so a single segment is drawn.
                    for(int j = 0, count = x_array.length - 1 ; j < count; j++ )
				{                               
	
					int x1 = x_array[j];
					int y1 = y_array[j];
					int x2 = x_array[j+1];
					int y2 = y_array[j];
                                   
					// The corners run right front, right back, left back, left front. For example,
					// at_x 10, width 300, average 200 and offset 8 give (310,200), (318,192),
					// (18,192), (10,200).
					Polygon polygon = new Polygon(new int[]{x1,     x1+offset_3D, x2+offset_3D, x2}, 
						                         new int[]{y1,     y1-offset_3D, y2-offset_3D, y2}, 4);

                                   
					Color color = new Color(0,0,0, 0.25f);
					graphics.setColor(color);
					graphics.fillPolygon(polygon);
                                   
                                   graphics.setColor(Color.black);
                                   graphics.drawLine(x1,y1,x2,y2);
                                   graphics.drawLine(x1,y1,x1+offset_3D,y1-offset_3D);
                    }               
               }    
               
               else   
               {
                    for(int i = 0; i < averages.length;i++)
                    {
                         x_array[0] = width + offset_3D*3/2;
                         x_array[0] = at_x + width;
                         x_array[1] = at_x;
                         y_array[0] = averages[i];
                         color_array[0] = graph_options.getLegendColor(1);
                         
					for(int j = 0, count = x_array.length - 1 ; j < count; j++ )
					{                               

						int x1 = x_array[j];
						int y1 = y_array[j];
						int x2 = x_array[j+1];
						int y2 = y_array[j];

						Polygon polygon = new Polygon (new int[]{x1,     x1+offset_3D, x2+offset_3D, x2}, 
													            new int[]{y1,     y1-offset_3D, y2-offset_3D, y2}, 4);

						// The legend color's own alpha is replaced with 0.25, so the band is drawn
						// translucent.
						float[] rgb = graph_options.getLegendColor(i+1).getComponents(null);
                                   Color color = new Color(rgb[0], rgb[1], rgb[2], 0.25f);
						graphics.setColor(color);
						graphics.fillPolygon(polygon);
                                   
                                   graphics.setColor(Color.black);
                                   graphics.drawLine(x1,y1,x2,y2);
                                   graphics.drawLine(x1,y1,x1+offset_3D,y1-offset_3D);
						     
                            }
                         }
                    }    
          }
          
          else
          {
               if(averages.length == 1)
               {
                    // The plot is cut into steps of one twentieth of (width - at_x), and each dash
                    // is 5 pixels shorter than its step. For example, at_x 0 and width 400 give
                    // steps of 20, and so 20 dashes 15 pixels wide at x 0, 20, ..., 380.
                    int incr_val = (width-at_x)/20;

                    // The incr_val > 0 test stops the loop from running forever when the step
                    // rounds down to zero.
                    for(int i = 0; incr_val > 0 && at_x+incr_val*i < width+at_x;i++)
                         graphics.fillRect(at_x + incr_val*i,averages[0],incr_val-5,2);
                    
               }
          
               else
               {
                    int incr_val = (width-at_x)/20;

                    for(int i = 0; i < averages.length;i++)
                    {    
                         // The dash counter starts again at zero for each average, so each average
                         // gets a full row.
                         int w = 0;
                         Color color = graph_options.getLegendColor(i+1);
                         
                         graphics.setColor(color);
                         
                         for(; incr_val > 0 && at_x +incr_val * w < width+at_x;w++)
                              graphics.fillRect(at_x + incr_val*w,averages[i],incr_val-5,2);
   
                    }          
               }
          }
	}

}
