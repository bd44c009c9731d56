/*
 * Lays out a chart window whose data comes from a named subroutine, while subclasses supply the
 * header, the value column choices, the shown columns, the filters and extra actions. initContent
 * builds the header and the selection panel before calling buildChart, because buildChart reads
 * the period radio group and creates graph_options, which the GraphContainer is then built on.
 * Refresh and any other command not listed in actionPerformed go to handleAction and then rebuild
 * the chart into the same graph_options. The File and Graph Type menus act on graph_options, and
 * stateChanged keeps the check marks on the type menus matching its graph type.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.application.reportlauncher.ChartRequest;
import com.obnedor.application.reportlauncher.ChartType;
import com.obnedor.graphing.GraphChangeListener;
import com.obnedor.graphing.GraphContainer;
import com.obnedor.graphing.GraphOptions;
import com.obnedor.graphing.GraphOptionsDialog;
import com.obnedor.graphing.GraphPrintable;
import com.obnedor.graphing.render.FXChartFactory;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Base pane for charts built from subroutine data, with value column and
 * period selection, graph type menus and print options.
 */
public abstract class AbstractChartPane extends ContentPane implements
		ActionListener, GraphChangeListener {
	
	private final ChartRequest myChart = new ChartRequest();
	/**
	 * Collects every column passed to addValueColumn; getAllValueColumns returns this list itself,
	 * so changes made by callers show up here.
	 */
	protected List<String> valueColumns = new ArrayList<String>();

	/** The subroutine called to get the chart data */
	private String subroutine = "";
	
	/** The title of the chart */
	protected String title = "";

	/** The description of the chart, shown as the south title */
	private String description = "";

	/** The graph type applied to the chart */
	private int chartType = 0;
	
	/**
	 * drillPath, defaultValueColumn, includeFilters and drillChartType are only stored and
	 * returned through their setters and getters; buildChart reads none of them.
	 */
	private String drillPath = "";
	
	private String defaultValueColumn = "";

	private boolean includeFilters;
	
	/** Whether multiple value columns may be selected */
	protected boolean multiAllowed;

	private ChartType	drillChartType;

	
	private EButton refresh;
	private EButton close;
	private EclipseRadioButtonGroup periodButtonGroup;
		
	/**
	 * Page setup used by Print Graph; it starts from GraphPrintable's default and is replaced by
	 * whatever the Print Options dialog returns.
	 */
	protected PageFormat page_format;
	protected GraphContainer graph_container;
	protected GraphOptions graph_options;
	/**
	 * Created in getExternalMenus; entries 0 to 3 pair with graph types 0, 2, 4 and 6 in
	 * setGraphType and actionPerformed.
	 */
	protected ECheckBoxMenuItem[] graph_type_menus;
	

	public AbstractChartPane() {
		super();
		
	}

	@Override
	public void frameOpened(EclipseFrameEvent arg0) {
		
		
	}



	@Override
	public void initContent() {

		setLayout(new BorderLayout());
		JPanel inputs = new JPanel();
		inputs.setLayout(new GridLayout(1,2));
		inputs.add(buildHeader());
		
		inputs.add(buildColumnSelections());
		add(inputs, BorderLayout.NORTH);
		buildChart();
		// The listener is added only after buildChart, because graph_options is created there even
		// when the subroutine call fails.
		graph_options.addGraphChangeListener(this);
		graph_container = new GraphContainer(graph_options, true);
		graph_container.setPreferredSize(new Dimension(800, 600));
		page_format = GraphPrintable.getDefaultFormat();
		add(graph_container, BorderLayout.CENTER);
		
		
	}
	
	

	/**
	 *  Builds the header panel shown above the chart.
	 */
	public abstract JPanel buildHeader();

	/**
	 * Builds the value column and chart period selections with the refresh and close buttons.
	 */
	protected JPanel buildColumnSelections() {
		JPanel selectPanel = new JPanel(new BorderLayout());
		JPanel panel = new JPanel(new GridLayout(1,2));
		
		InputPanel columnPanel = new InputPanel();
		
		columnPanel.setBorder(BorderFactory.createTitledBorder("Select Columns to Display"));
		createValueColumns(columnPanel);
		panel.add(columnPanel);
		InputPanel periodPanel = new InputPanel();
		periodPanel.setBorder(BorderFactory.createTitledBorder("Select Chart Period"));
		// buildChart sends the group's value both as the x-axis column and as the Period filter.
		String[] idList ={"WEEK","MONTH","QUARTER","YEAR"};
		periodButtonGroup = new EclipseRadioButtonGroup("period",idList,4,1,1);
		periodPanel.add(periodButtonGroup);
		panel.add(periodPanel);
		selectPanel.add(panel, BorderLayout.NORTH);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		refresh = new EButton("Refresh","Refresh");
		refresh.addActionListener(this);
		buttonPanel.add(refresh);
		close = new EButton("Close","Close");
		close.addActionListener(this);
		buttonPanel.add(close);
		selectPanel.add(buttonPanel, BorderLayout.SOUTH);
		return selectPanel;
	}
	
	protected void buildChart() {
		
		String xAxisColumn = periodButtonGroup.getValue();
		EDynArray columns = new EDynArray(xAxisColumn);
		List<String> shownColumns = getShowValueColumns();
		for(String col:shownColumns)
		{
			columns.append(col);
		}
		EDynArray filters = new EDynArray();
		filters.append("Period"+"\u00fd"+xAxisColumn);
		Map<String,String> filterList = getFilters();
		Iterator<String> iterator = filterList.keySet().iterator();
		while(iterator.hasNext())
		{
			String key = iterator.next();
			String value = filterList.get(key);
			filters.append(key+"\u00fd"+value);
		}
		EclipseSubroutine subr = new EclipseSubroutine(getSubroutine(), 5);
		subr.setArg(1, columns);
		subr.setArg(2, filters.lower(1));
		try {
			subr.call();
			EDynArray rowData = new EDynArray(subr.getArg(0));
			
				if(graph_options == null)
				{
					graph_options = new GraphOptions();
				}
			FXChartFactory.createGraphData(rowData, xAxisColumn, columns, null, graph_options);
			graph_options.setNorthTitle(getChartTitle());

			if (!getChartDescription().equals(getChartTitle()))
			{
				graph_options.setSouthTitle(getChartDescription());
			}

			// Tilt the footer labels when there are many rows
			if (rowData.dcount()>7)
			{
				// The angle is three degrees per row, wrapped below 91: 8 rows give 24, 20 rows
				// give 60, and 31 rows give 93 mod 91, which is 2.
				graph_options.setFooterAngle((rowData.dcount()*3)%91);
			} else {
				graph_options.setFooterAngle(0);
			}
			graph_options.setGraphType(getChartType());
			
		} catch (Exception e) {

			e.printStackTrace();
			// A failed call is only printed, and graph_options is still created so initContent can
			// attach its listener and container to an empty chart.
			if(graph_options == null)
			{
				graph_options = new GraphOptions();
			}
		}
		
	}

	/**
	 *  Adds the value column selections to the given panel.
	 */
	public abstract void createValueColumns(JPanel panel);

	@Override
	public boolean hasExternalMenus() {
		
		return true;
	}

	@Override
	public Component[] getExternalMenus() {

		// The menu item labels are the commands matched in actionPerformed, so renaming an item
		// means changing its match there as well.
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File",'F');
		menus[0].addItem("Graph Options", 'G', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Save as JPEG", 's', 0, this);
		menus[0].addItem("Print Options", 'O', 0, this);
		menus[0].addItem("Print Graph", 'P', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'x', 0, this);
		
		// The shared ButtonGroup keeps exactly one graph type item checked at a time.
		ButtonGroup group = new ButtonGroup();
		graph_type_menus = new ECheckBoxMenuItem[4];
		graph_type_menus[0] = createMenuItem("2D Bar Graph", group);
		graph_type_menus[1] = createMenuItem("2D Line Graph", group);
		graph_type_menus[2] = createMenuItem("2D Pie Graph", group);
		graph_type_menus[3] = createMenuItem("Data Grid", group);
		
		graph_type_menus[0].setAccelerator(KeyStroke.getKeyStroke("control 1"));
		graph_type_menus[1].setAccelerator(KeyStroke.getKeyStroke("control 2"));
		graph_type_menus[2].setAccelerator(KeyStroke.getKeyStroke("control 3"));
		graph_type_menus[3].setAccelerator(KeyStroke.getKeyStroke("control 4"));

		menus[1] = new EMenu("Graph Type");
		menus[1].setMnemonic('T');
		menus[1].add(graph_type_menus[0]);
		menus[1].add(graph_type_menus[1]);
		menus[1].add(graph_type_menus[2]);
		menus[1].addSeparator();
		menus[1].add(graph_type_menus[3]);
		return menus;		

	}

	
	
	/**
	 * Each item is wired to this pane's actionPerformed and joined to the given group.
	 */
	public ECheckBoxMenuItem createMenuItem(String text, ButtonGroup group)
	{
		ECheckBoxMenuItem item = new ECheckBoxMenuItem(text);
		item.addActionListener(this);
		group.add(item);
		return item;
	}

	/**
	 * Keeps the graph type menus in sync when the graph type changes
	 */
	@Override
	public void stateChanged(Object source, int option, Object value) {
		// Only option 4 is handled, and it resyncs the graph type check marks with graph_options.
		switch(option)
		{
		case 4:
			setGraphType();
		}

	}
	
	protected void setGraphType() {
		 // Maps the graph type code to its menu item: 0 bar, 2 line, 4 pie, 6 data grid. Any other
		 // code leaves the current check mark as it is.
		 switch (graph_options.getGraphType())
	        {
	            case 0:	graph_type_menus[0].setSelected(true);		break;
	            case 2:	graph_type_menus[1].setSelected(true);		break;
	            case 4:	graph_type_menus[2].setSelected(true);		break;
	            case 6:	graph_type_menus[3].setSelected(true);		break;
	        }
		
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		String cmd = evt.getActionCommand();
		// The Close button and the Exit menu item share one path.
		if(cmd.equals("Close")||cmd.equals("Exit"))
		{
			closeWindow();
		}else if(cmd.equals("Save as JPEG"))
		{
			Tools.renderJPEG(graph_container.getContentPanel());
		}else if(cmd.equals("Graph Options"))
		{
			GraphOptionsDialog dialog = new GraphOptionsDialog(graph_options);
			EclipseWindowController.showDialog(this, dialog, true);
		}else if(cmd.equals("Print Options"))
		{
			page_format = GraphPrintable.pageDialog(page_format);
		}else if(cmd.equals("Print Graph"))
		{
			GraphPrintable.printGraphPane(graph_container.getContentPanel(), page_format);
		}else if(cmd.equals("2D Bar Graph"))
		{
			graph_options.setGraphType(0);
		}else if(cmd.equals("2D Line Graph"))
		{
			graph_options.setGraphType(2);
		}else if(cmd.equals("2D Pie Graph"))
		{
			graph_options.setGraphType(4);
		}else if(cmd.equals("Data Grid"))
		{
			graph_options.setGraphType(6);
		}else
		{
			// Anything not listed here, including Refresh, lets the subclass react first and then
			// rebuilds the chart from the current selections.
			handleAction(evt);
			buildChart();
		}
	}
	
	
	public abstract void handleAction(ActionEvent evt);
	
	public abstract boolean checkValueColumns();

	@Override
	public String getTitle() {
		return getChartTitle();
	}

	public void setChartDescription(String description) {
		this.description = description;
	}

	public String getChartDescription() {
		return description;
	}
	
	/**
	 * Also sets the pane's window title, and getTitle returns this chart title.
	 */
	public void setChartTitle(String title) {
		this.title = title;
		setTitle(title);
	}

	public String getChartTitle() {
		return title;
	}

	public void setChartType(int type) {
		this.chartType = type;
	}

	public int getChartType() {
		return chartType;
	}
	
	public void setDrillChartType(ChartType type)
	{
		this.drillChartType = type;
	}

	public ChartType getDrillChartType()
	{
		return this.drillChartType;
	}

	public void setDrillPath(String drillPath) {
		this.drillPath = drillPath;
	}

	public String getDrillPath() {
		return drillPath;
	}

	public void setSubroutine(String subroutine) {
		this.subroutine = subroutine;
	}

	public String getSubroutine() {
		return subroutine;
	}
	
	
	public void setDefaultValueColumn(String column) {
		this.defaultValueColumn = column;
	}

	public String getDefaultValueColumn() {
		return defaultValueColumn;
	}


	public void setIncludeFilters(boolean includeFilters) {
		this.includeFilters = includeFilters;
	}

	public boolean isIncludingFilters() {
		return includeFilters;
	}
	


	public void setMultiSelectColumnsAllowed(boolean multiSelectAllowed) {
		this.multiAllowed = multiSelectAllowed;
	}

	public boolean isMultiSelectColumnsAllowed() {
		return multiAllowed;
	}

	protected boolean isDisposeOnClose()
	{
		return true;
	}

	public void addValueColumn(String column)
	{
		valueColumns.add(column);
	}
	
	public List<String> getAllValueColumns()
	{
		return valueColumns;
	}
	
	/**
	 * Read on every buildChart to choose the value columns sent to the subroutine after the
	 * period.
	 */
	public abstract List<String> getShowValueColumns();
	public abstract Map<String, String> getFilters();
}
