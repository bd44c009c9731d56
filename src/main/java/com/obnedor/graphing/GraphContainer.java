package com.obnedor.graphing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A widget that encloses a graph pane with the graph element label and the
 * x and y axis labels.
 *
 * @see GraphPane
 * @see GraphOptions
 *
 */
public class GraphContainer extends JPanel implements GraphChangeListener
{

	/**
	 * Create a container for a graph
	 * @param options An instance of GraphOptions
	 * @param display_options whether to show the graph tool bar
	 */
	public GraphContainer(GraphOptions options,boolean display_options)
	{
		graph_options = options;
		graph_label = new JLabel("", JLabel.CENTER);
		y_label = new JLabel("", JLabel.CENTER);
		x_label = new JLabel("", JLabel.CENTER);
		graph_pane = new GraphPane(options,
                               this); // parent
		display_option_buttons = display_options;
		// Remembered so that setContent can tell whether the titles must be removed or put back.
		last_graph_type = graph_options.getGraphType();
		graph_options.addGraphChangeListener(this);

		// Get a panel to display the content in and add the content
		content_panel = new JPanel(new BorderLayout());
		content_panel.add(graph_pane, BorderLayout.CENTER);
        // Type 6 is the tabular view, which has no titles
        if( graph_options.getGraphType() != GraphPane.DATA_GRID){
		    content_panel.add(graph_label, BorderLayout.NORTH);
		    content_panel.add(x_label, BorderLayout.SOUTH);
		    content_panel.add(y_label, BorderLayout.WEST);
    }

		// Add the pane and the title to our panel
		setLayout(new BorderLayout());
		add(content_panel, BorderLayout.CENTER);

		if (display_options)
			add(new GraphToolBar(this, options), BorderLayout.NORTH);

		// Set the starting state for our components
		setAllOptions();

	} // end constructor

	/** Set all the options appropriately. */
	protected void setAllOptions()
	{
		// Set the title text, the fonts and the colors
		graph_label.setText(graph_options.getNorthTitle());
		graph_label.setFont(graph_options.getNorthTitleFont());
		graph_label.setForeground(graph_options.getNorthTitleColor());
		graph_label.setBackground(graph_options.getBackgroundColor());
		graph_label.setOpaque(true);

		x_label.setText(graph_options.getSouthTitle());
		x_label.setFont(graph_options.getSouthTitleFont());
		x_label.setForeground(graph_options.getSouthTitleColor());
		x_label.setBackground(graph_options.getBackgroundColor());
		x_label.setOpaque(true);

		y_label.setText(graph_options.getWestTitle());
		y_label.setFont(graph_options.getWestTitleFont());
		y_label.setForeground(graph_options.getWestTitleColor());
		y_label.setBackground(graph_options.getBackgroundColor());
		y_label.setOpaque(true);

		// Set our feel
		setOpaque(true);
		setBackground(graph_options.getBackgroundColor());

	} // end setAllOptions

	/** Called by the GraphOptions object when a setting changes. */
	public void stateChanged(Object source,
													 int option,
													 Object value)
	{
		// Option codes come from GraphOptions; the value is cast to the type each code carries, so
		// a value of the wrong type throws.
		switch (option)
		{
			// The graph type is sent as an Integer.
			case GraphOptions.GRAPH_TYPE:
				setContent(((Integer) value).intValue());
				break;

			case GraphOptions.BACKGROUND_COLOR:
				setBackground((Color) value);
				graph_label.setBackground(graph_options.getBackgroundColor());
				x_label.setBackground(graph_options.getBackgroundColor());
				y_label.setBackground(graph_options.getBackgroundColor());
				break;

			case GraphOptions.NORTH_TITLE:
				graph_label.setText((String) value);
				break;
			case GraphOptions.NORTH_TITLE_FONT:
				graph_label.setFont((Font) value);
				break;
			case GraphOptions.NORTH_TITLE_COLOR:
				graph_label.setForeground((Color) value);
				break;

			case GraphOptions.SOUTH_TITLE:
				x_label.setText((String) value);
				break;
			case GraphOptions.SOUTH_TITLE_FONT:
				x_label.setFont((Font) value);
				break;
			case GraphOptions.SOUTH_TITLE_COLOR:
				x_label.setForeground((Color) value);
				break;

			case GraphOptions.WEST_TITLE:
				y_label.setText((String) value);
				break;
			case GraphOptions.WEST_TITLE_FONT:
				y_label.setFont((Font) value);
				break;
			case GraphOptions.WEST_TITLE_COLOR:
				y_label.setForeground((Color) value);
				break;
    	default:
		} // end switch
		// Lays out and repaints after every option, including ones this switch ignores.
		doLayout();
		repaint();

	} // end stateChanged

	/** Change the content of the graph based on the graph type that is passed */
	protected void setContent(int type)
	{
		// Without this check, entering tabular view twice in a row would try to remove labels that
		// are already gone, and switching between two chart types would add the labels again.
		if (last_graph_type == type)
			return;

		if (type == GraphPane.DATA_GRID)
		{
			content_panel.remove(graph_label);
			content_panel.remove(x_label);
			content_panel.remove(y_label);
			content_panel.doLayout();
			content_panel.repaint();
		}
		else
		{
			// Labels are added back only when leaving the tabular view; switching between chart
			// types leaves them in place.
			if (last_graph_type == GraphPane.DATA_GRID)
			{
				content_panel.add(graph_label, BorderLayout.NORTH);
				content_panel.add(x_label, BorderLayout.SOUTH);
				content_panel.add(y_label, BorderLayout.WEST);
				content_panel.doLayout();
				content_panel.repaint();
			}
		}
		last_graph_type = type;
	} // end setContent

	/** return the content panel */
	public JPanel getContentPanel()
	{
		return content_panel;
	}

	/**
	 * Add a listener to the listener list.
	 * @param listener The feature listener to add
	 */
	public void addGraphListener(GraphListener listener)
	{
		listenerList.add(GraphListener.class, listener);
	}

	/**
	 * Remove a listener from the listener list.
	 * @param listener The feature listener to remove
	 */
	public void removeGraphListener(GraphListener listener)
	{
		listenerList.remove(GraphListener.class, listener);
	}

	/**
	 * Send an event to all the listeners.
	 * @param event The event to send to the listeners
	 */
	public void fireGraphEvent(GraphEvent event)
	{

		// The listener list holds pairs of class and listener, so the loop steps by two from the
		// end, notifying the most recently added listener first.
		Object[] listeners = listenerList.getListenerList();
		// Run through all the listeners notifying them
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
    	if (listeners[i] == GraphListener.class)
				((GraphListener) listeners[i + 1]).mouseClicked(event);
		}
	} // end fireGraphEvent

	/** Return My options*/
	public GraphOptions getGraphOptions()
	{
    return graph_options;
	}

	/** Our panel for holding the content. */
	protected JPanel content_panel;
	/** Our label for the graph title */
	protected JLabel graph_label;
	/** Our label for the X Axis title */
	protected JLabel x_label;
	/** Our label for the Y Axis title */
	protected JLabel y_label;
	/** The graph elements pane */
	protected GraphPane graph_pane;
	/** The graph's options */
	protected GraphOptions graph_options;
	/** Should I display the buttons for selecting a different option? */
	protected boolean display_option_buttons;
	/** Remember what my last type was to see if we are changing types */
	protected int last_graph_type;

} // end class GraphContainer
