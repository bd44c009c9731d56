package com.obnedor.graphing.render;

import com.obnedor.graphing.GraphOptions;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * Lays out bars by column and group and leaves the shape drawing to subclasses.
 */
public abstract class BarRenderer extends SquareRenderer
{
     
	/**
	 * Standard render constructor.
	 */
	public BarRenderer(Component parent, GraphOptions options)
	{
		super(parent, options);
	}

	/**
	 * Process bars for data points. This will calulate the column and width of each bar
	 * and then call drawBar to draw the actual bar shapes.
	 */
	protected void renderGraph(Graphics graphics, int at_x, int at_y, int width, int height, int offset_3D)
	{
		double max_value = graph_options.getUpperBound();
		double diff_value = max_value - graph_options.getLowerBound();
		// The 3D offset is taken from the height so bar tops and their top faces stay inside the
		// area.
		int[][] data = getData(height-offset_3D, max_value, diff_value);
          
	    int col_count = data.length;
	    int grp_count = data[0].length;

	    // e.g. width 400, 4 columns, separation 10 gives column width 90; with 3 groups each bar
	    // is 30.
	    int col_width = (width - (bar_separation * (col_count)))/col_count;
	    int grp_width = col_width/grp_count;

	    
	    Shape[] shapes = null; 

          int[] averages = new int[grp_count];
          
	    // Screen y of value 0: the fraction of the range above zero, scaled to the drawing height.
	    int zero_y = at_y + offset_3D + (int)((double)(height-offset_3D) * max_value / diff_value);


	    // With one group each column gets its own legend color instead of a per-group color.
	    if(grp_count == 1) //if only one grouping, then don't group and color coordinate.
	    {
	         for(int j = 0; j < col_count; j++)
	         {
	         	int y = data[j][0] + at_y + offset_3D;
			
	         	averages[0] += y;
	         	
	         	int x = at_x + bar_separation + j * (col_width + bar_separation);
	
	         	graphics.setColor((graph_options.getLegendColor(j+1)));
				
	         	// Bars below zero start at the zero line and grow down; others end at it.
	         	if(y > zero_y)
	         	{
	         		shapes = drawBar(graphics, x, zero_y, grp_width, y-zero_y, offset_3D);
	         	}
	         	else
	         	{
	         		shapes = drawBar(graphics, x, y, grp_width, zero_y-y, offset_3D);
	         	}

	         	addShape(j+1, shapes);
	         }
               
               // The average is of screen y positions, so AverageRenderer can draw it directly.
               averages[0] = averages[0]/col_count;
	    }
	    else
	    {
               int[] sums = new int[grp_count];
	         for(int j = 0; j < col_count; j++)
	         {
	         	int j_x = at_x + bar_separation + j * (col_width + bar_separation);

			for(int k = 0; k < grp_count; k++)
			{	
				int y = at_y + data[j][k] + offset_3D;
			
			     sums[k] += y;
			
				int x = j_x + k*grp_width; //Because the x is a variable, it must be recalculated each time through the second loop.
	
				graphics.setColor(graph_options.getLegendColor(k+1));
					
				if(y > zero_y)
				{
					shapes = drawBar(graphics, x, zero_y, grp_width, y-zero_y, offset_3D);
				}
				else
				{
					shapes = drawBar(graphics, x, y, grp_width, zero_y-y, offset_3D);
				}

				addShape(j+1, shapes);
                         
                         // Updated on every column so it holds the full mean only after the last
                         // column.
                         averages[k] = sums[k]/col_count;
			}
		}
			
	    }
          
          // The axis line is drawn after the bars so it stays on top of them.
          graphics.setColor(graph_options.getAxisColor());
          graphics.fillRect(at_x,zero_y,width,2);         
          
          if(graph_options.getDisplayAverage())
          {
               AverageRenderer ave_ren = new AverageRenderer(parent, graph_options);
          
               ave_ren.renderGraph(graphics,at_x,at_y,width,height,offset_3D,averages);
          }
	}
	
     /**
	 * Not used for bars; the bars are laid out in renderGraph.
	 */
	protected void buildColumns(int at_x, int at_y, int width, int height)
	{
     }

     protected abstract Shape[] drawBar(Graphics graphics, int x,  int y, int width, int height, int offset_3D);
}
