package com.obnedor.reports.viewer;

import com.obnedor.DynArray;
import com.obnedor.EDynArray;
import com.obnedor.graphing.GraphEvent;
import com.obnedor.graphing.GraphListener;
import com.obnedor.graphing.GraphOptions;
import com.obnedor.graphing.GraphTableContainer;

public class ReportGraphContainer extends GraphTableContainer implements GraphListener
{


	/**
	 * graph_measures is passed unchanged to the analyzer on every drill-down.
	 */
	public ReportGraphContainer(GraphOptions options, String title, Object graph_measures, ReportDataAnalyzer rep_data_analyzer)
	{
		super(options, title);

		graph_container.addGraphListener(this);

		this.graph_measures = graph_measures;
		this.rep_data_analyzer = rep_data_analyzer;
	}


	/**
	 *  Sets the drilldown options on the graph options
	 */
	public void setDrillDownOptions(EDynArray options)
	{
		// The EDynArray is converted to a DynArray through its string form.
		graph_options.setMouseOptions(new DynArray(options.toString()));
	}


	/**
	 *  Sets the graph options
	 */
	public void setGraphOptions(GraphOptions options)
	{
		graph_options.setValue(options);
		repaint();
	}


	/**
	 *  Passes the chosen drill-down and the clicked column to the data analyzer
	 *  so it can update the graph options.
	 */
	public void mouseClicked(GraphEvent g)
	{
		// A null menu text means the click did not pick a drill-down option, so it is ignored.
		String drill_down = g.getMenuText();

		if(drill_down!=null)
		{
			int column = g.getColumnSelected();
			String id = graph_options.getPrimaryIDs().toString(column);
			String root = graph_options.getGroupRoot();
			int previous_column = graph_options.getComparisonColumn();

			rep_data_analyzer.updateGraphOptions(root, drill_down, graph_measures, column, id, previous_column);
		}
	}


	protected Object graph_measures;
	protected ReportDataAnalyzer rep_data_analyzer;

}
