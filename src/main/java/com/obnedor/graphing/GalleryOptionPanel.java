package com.obnedor.graphing;

import com.obnedor.ImageLoader;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * This is a GUI for showing 4 different choices of graph types.
 * It shows a 2D Line Graph, a 2D Bar Graph, a 2D Pie Graph and a
 * Graphless View (table).
 *
 */
public class GalleryOptionPanel extends javax.swing.JPanel implements GraphChangeListener,
		ActionListener
{
	/**
	 * Registers with the options before the buttons exist, so a graph type change is only safe to
	 * receive after this constructor returns.
	 */
	public GalleryOptionPanel(GraphOptions options)
	{
		go = options;
		go.addGraphChangeListener(this);
		setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		typeGroup = new ButtonGroup();

    lin2D = makeButton("2D Line Graph", "chart_line_2d_dots256.png", lin2DID, typeGroup);
    bar2D = makeButton("2D Bar Graph", "chart_column_2d_clustered256.png", bar2DID, typeGroup);
		pie2D = makeButton("2D Pie Graph", "chart_pie_2d256.png", pie2DID, typeGroup);
		chart = makeButton("Tabular Form", "table256.png", chartID, typeGroup);
		// Selects the button that matches the current type; a type with no button here leaves
		// every button unselected.
		setType(go.getGraphType());

    JPanel empty1 = new JPanel();
    JPanel empty2 = new JPanel();
		// Two rows of three: line, bar and pie on top, then a blank cell, the table button and
		// another blank cell below.
		setLayout(new GridLayout(2, 3, 15, 15)); // 2x3 grid with guttering
    add(lin2D);
    add(bar2D);
		add(pie2D);
    add(empty1);
    add(chart);
    add(empty2);
  }

  /**
   * A convenience method to create a graph type button and add it to the group.
   */
  private JToggleButton makeButton(String text,
                                   String gifLoc, String actionID,
                                   ButtonGroup group)
  {
		JToggleButton button = new JToggleButton();
    // If the icon fails to load, the button is still returned but has no action command, no
    // listener and no group, so clicking it does nothing.
    try
    {
			ImageIcon ICON = ImageLoader.getImageIcon(gifLoc);
      button.setToolTipText(text);
      button.setIcon(ICON);
      button.setActionCommand(actionID);
      button.addActionListener(this);
			group.add(button);
    }
		catch (Exception e)
    {
      LOGGER.error("Failed to find the " + gifLoc + " image.", e);
    }

		return button;
  }

	/**
	 * Sets the graph type that the graph from the
	 * GraphOptions is.
	 * @param graphType the int value of the graph that should be displayed.
	 */
	private void setType(int graphType)
	{
		// Only types 0, 2, 4 and 6 have buttons; any other type leaves the previous selection as
		// it was.
		switch(graphType)
		{
			case GraphPane.DATA_GRID:
				chart.setSelected(true);

				break;
			case GraphPane.BAR_GRAPH_2D:
				bar2D.setSelected(true);

				break;
			case GraphPane.LINE_GRAPH_2D:
				lin2D.setSelected(true);

				break;
			case GraphPane.PIE_GRAPH_2D:
				pie2D.setSelected(true);

				break;
		}
	}

	/**
	 * Called from GraphOptions when an option changes. Keeps the selected
	 * button in step with the graph type.
	 */
	public void stateChanged(Object source,
													 int option,
													 Object value)
	{
		// option 4 is the graph type
		if (option == GraphOptions.GRAPH_TYPE)
		{
			// Re-reads the type from the options instead of using the value passed in, so the
			// selection follows the stored setting.
			setType(go.getGraphType());
		}
	}

	/**
	 * This is the ActionListener for this class. It will perform and action
	 * from the buttons in this class. It will make the GraphOptions handle each
	 * button to display the desired graph type.
	 * @param e the ActionEvent from the button clicks.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Stays 1 if the command matches none of the four IDs, and type 1 is then passed on to the
		// options.
		int type = GraphPane.BAR_GRAPH_3D;
		String ID = e.getActionCommand();
		if (ID.equals(lin2DID))
			type = GraphPane.LINE_GRAPH_2D;
		if (ID.equals(bar2DID))
			type = GraphPane.BAR_GRAPH_2D;
		if (ID.equals(pie2DID))
			type = GraphPane.PIE_GRAPH_2D;
		if (ID.equals(chartID))
			type = GraphPane.DATA_GRID;

		// The options notify listeners in turn, including this panel, which then reselects the
		// button through stateChanged.
		go.setGraphType(type);
	}

	/**
	 * The GraphOptions objet that is the root of handling the options of the graph.
	 * It is where this class is told what type of graph to show in the view.
	*/
	private GraphOptions go;

	/**
	 * A button group that hold the button for the graph types for this view.
	*/
  private ButtonGroup typeGroup;

	// Tool bar buttons
  private JToggleButton lin2D;
  private String lin2DID = "lin2D";
  private JToggleButton bar2D;
  private String bar2DID = "bar2D";
  private JToggleButton pie2D;
  private String pie2DID = "pie2D";
	private JToggleButton chart;
  private String chartID = "chart";

  private static final com.intuit.dms.framework.logging.Logger LOGGER =

    com.intuit.dms.framework.logging.Logger.getLogger(GalleryOptionPanel.class);
}
