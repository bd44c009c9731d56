package com.obnedor.graphing;

import com.obnedor.DynArray;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * A GraphLegend
 * This will display a legend of key values with symbols and text. Since
 * the text and symbols are adjustable, the position, fonts, colors and
 * conslidation of information must be determined through analysis of the
 * data.
 *
 */
public class GraphLegend extends JPanel implements GraphChangeListener
{
	/*****

  Create a legend for a graph pane.

  Parameters:
    options    -   The GraphOptions object to use for settings
    pane       -   The GraphPane to use as the source of tool tips

  *****/

  public GraphLegend(GraphOptions options,
										 GraphPane pane)
  {
    // Labels stack top to bottom, with glue above and below centering them vertically.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		graph_pane = pane;
		graph_options = options;
		// Registers for option changes before the labels are built, so setLabels must not depend
		// on events from this call.
		graph_options.addGraphChangeListener(this);

		// Set up our look and feel
		setFont(options.getLegendFont());
		// setForeground and setBackground are overridden to update the labels too; the field
		// initializer has already run, so the loops see an empty array.
		setForeground(options.getLegendFontColor());
		setBackground(options.getBackgroundColor());
		setLabels();

		// Register with the tool tip manager
		ToolTipManager.sharedInstance().registerComponent(this);

  } // end constructor


	/** Get the tool tip for this legend */
	public String getToolTipText(MouseEvent evt)
	{
		// Make sure that we have a label for each column
		if (graph_options.getLegendCount() !=
			graph_options.getPrimaryLabels().count())
			return null;

		// Run through the legend labels and see which one
		// is being moused over.
		int x = evt.getX();
		int y = evt.getY();
		for (int j = 0; j < legend_labels.length; j++)
		{
			// Every label returns the same pane tool tip; the loop only checks whether the mouse
			// is over some label.
			if (legend_labels[j].getBounds().contains(x,y))
				return graph_pane.getToolTipText();
		}
		return null;
	}

	/** Set the labels in the legend */
	protected void setLabels()
	{
		// Clear the components
		removeAll();

		// Create new legend labels from the legend settings

		// Get the fonts and colors
		Font font = graph_options.getLegendFont();
		Color foreground = graph_options.getLegendFontColor();
		Color background = graph_options.getBackgroundColor();
		// A count of zero leaves only the two glue components and an empty label array.
		int ct = graph_options.getLegendCount();

		legend_labels = new JLabel[ct];

		// Fill in the labels
		add(Box.createGlue());
		for (int j = 0; j < ct; j++)
		{
			// Legend text and color are numbered from 1, while the label array starts at 0.
			String title = graph_options.getLegendText(j + 1);
			Color color = graph_options.getLegendColor(j + 1);
			add(legend_labels[j] = new JLabel(title, new ColorIcon(color), JLabel.LEFT));
			legend_labels[j].setOpaque(true);
			legend_labels[j].setFont(font);
			legend_labels[j].setForeground(foreground);
			legend_labels[j].setBackground(background);
		} // end for
		add(Box.createGlue());
		// Lay out and show the new labels at once, also while the legend is showing.
		revalidate();
		repaint();

  } // end setLabels

	/** Called by the GraphOptions object when a setting changes. */
	public void stateChanged(Object source,
													 int option,
													 Object value)
	{
		// Codes 19, 21 and 22 rebuild the labels. Font and color changes just update the existing
		// labels.
		switch (option)
		{
			case GraphOptions.BACKGROUND_COLOR:
				setBackground(graph_options.getBackgroundColor());
				break;
			case GraphOptions.LEGEND_FONT_COLOR:
				setForeground(graph_options.getLegendFontColor());
				break;
			case GraphOptions.LEGEND_FONT:
				setFont(graph_options.getLegendFont());
				break;
			case GraphOptions.LEGEND_COLORS:
			case GraphOptions.PRIMARY_LABELS:
			case GraphOptions.SECONDARY_LABELS:
				setLabels();
				break;
		} // end switch
	} // end stateChanged

	/** Set my font. Make sure to set the font for all components. */
	public void setFont(Font font)
	{
		super.setFont(font);
		if (legend_labels != null)
		{
			int ct = legend_labels.length;
			for (int j = 0; j < ct; j++)
				legend_labels[j].setFont(font);
		} // end if
	} // end setFont

	/** Set my foreground color. */
	public void setForeground(Color color)
	{
		super.setForeground(color);
		if (legend_labels != null)
		{
			int ct = legend_labels.length;
			for (int j = 0; j < ct; j++)
				legend_labels[j].setForeground(color);
		} // end if

	} // end setForeground

	/** Set my background color. Make sure all the labels get it. */
	public void setBackground(Color color)
	{
		super.setBackground(color);
		if (legend_labels != null)
		{
			int ct = legend_labels.length;
			for (int j = 0; j < ct; j++)
				legend_labels[j].setBackground(color);
		} // end if
	} // end setBackground

	/** Copy the entries of a DynArray into a string array */
	protected static String[] buildArray(DynArray list)
	{
		// DynArray entries are read from position 1 up to count, so an empty list gives an empty
		// array.
		int ct = list.count();
		String[] array = new String[ct];
		for (int j = 0; j < ct; j++)
			array[j] = list.toString(j + 1);
		return array;
	} // end buildArray

  /** We will store all the labels to be maintained. */
  protected JLabel legend_labels[] = new JLabel[0]; // No legend

  /** Storage for my GraphOptions */
  protected GraphOptions graph_options;
	/**
		* The graph pane that supplies the tool tip text
		* for this legend
		*/
  protected GraphPane graph_pane;

  /** A class to represent a colored square icon. */
	private class ColorIcon implements Icon
	{
		public ColorIcon(Color color)
		{
			setColor(color);
		}
		public int getIconWidth()
		{
			return SQUARE_SIZE;
		}
		public int getIconHeight()
		{
			return SQUARE_SIZE;
		}

		public void paintIcon(Component component,
													Graphics g,
													int x, int y)
		{
      // Saves the graphics color and offset and restores both afterward, so painting the icon
      // leaves the shared Graphics as it was for other painting.
      Color sv_color = g.getColor();
      g.translate(x, y);
			g.setColor(square_color);
			// Painted raised at 12 by 12, the same size getIconWidth and getIconHeight report.
			g.fill3DRect(0, 0, SQUARE_SIZE, SQUARE_SIZE, true);
      g.setColor(sv_color);
      g.translate(-x, -y);
		} // end paintIcon

		/** Change the color */
		public void setColor(Color color)
		{
			square_color = color;

		} // end setColor

		/** The color to display in the square */
		protected Color square_color;
		protected final int SQUARE_SIZE = 12;

	} // end ColorIcon

} // end class GraphLegend
