/*
 * A screen showing one customer's monthly A/R figures for a chosen year, as a configurable chart
 * and as a table. initContent builds the heading, a tabbed Chart/Details area and the year
 * buttons. frameOpened shows the current year through displayDetailDataFor, which updates the
 * buttons and label, then calls loadDetailData. loadDetailData fetches the year's rows from the
 * AR.COLLECTION.TREND subroutine, fills the table and keeps the raw rows in chartData. It then
 * calls createChart, which builds a chart from chartData, the ticked metric boxes and the type
 * field, and runs again whenever any of those inputs change. initContent must run before the frame
 * opens, because the loaders use the components it creates.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.ImageLoader;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.util.TableOrder;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Show the customer's monthly A/R trend history
 */
public class ARTrendingHistory extends ContentPane
{
	private EclipseTable dataTable;
	private EButton nextYear;
	private EButton prevYear;
	private String customerName;
	private String customerId;
	/**
	 * selectedYear is the year on screen; thisYear is the calendar year at construction. thisYear
	 * is fixed and sets the browsable range.
	 */
	private int selectedYear;
	private int thisYear;
	private JLabel yearLabel;
	private EclipseCheckBox chartSalesArPct;
	private EclipseCheckBox chartArTurns;
	private EclipseCheckBox chartTotalAr;
	private EclipseCheckBox chartPastDue;
	private EclipseCheckBox chartTotalSales;
	private InputField chartType;
	private ChartPanel chartPanel;
	private Logger logger = Logger.getLogger(ARTrendingHistory.class);
	/**
	 * Raw subroutine result, one row per month, kept so the chart can be rebuilt when options
	 * change without calling the subroutine again. Attributes read here: 1 sales, 2 A/R, 3 turns,
	 * 4 difference, 6 past due, 8 month name.
	 */
	private EDynArray chartData;
	/**
	 * Series or pie section i gets colour i, so only the first eight series or sections are
	 * coloured from this list.
	 */
	private ArrayList<Color> chartColors;
	
	
	public ARTrendingHistory(String custId, String custName)
	{
		this.customerName = custName;
		this.customerId = custId;
		// Both years start equal, so the screen opens on the current year with Next Year disabled.
		this.selectedYear = this.thisYear = Calendar.getInstance().get(Calendar.YEAR);
	}


	@Override
	public void initContent()
	{
		setTitle("Customer A/R Trend History");
		setLayout(new BorderLayout(0, 5));
		setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		
		add(createHeading(), BorderLayout.NORTH);
		EclipseTabbedPane tp = new EclipseTabbedPane();
		tp.addTab("Chart", createChartPane(), 'C');
		tp.addTab("Details", createDataTable(), 'D');
		add(tp, BorderLayout.CENTER);
		add(createButtons(), BorderLayout.SOUTH);
	}
	
	
	private Container createChartPane()
	{
		// The named entries here are the values that createChart's switch matches; any other value
		// leaves the chart unchanged.
		String types = ",Column,Bar,Line,Pie,Area";
		this.chartSalesArPct = new EclipseCheckBox("CHART_SLSAR_PCT", "Sales to A/R Percentage");
		this.chartArTurns = new EclipseCheckBox("CHART_AR_TURNS", "A/R Turns");
		this.chartTotalAr = new EclipseCheckBox("CHART_TOTAL_AR", "Total A/R");
		this.chartTotalSales = new EclipseCheckBox("CHART_TOTAL_SLS", "Total Sales");
		this.chartPastDue = new EclipseCheckBox("CHART_PAST_DUE", "$Past ADTP");
		this.chartType = new InputField(null, new DataValidation(types), -1, false);
		this.chartPanel = new ChartPanel(null);
		this.chartColors = getChartColors();
		
		// Total A/R and Total Sales start ticked, so the first chart built has two series.
		this.chartTotalAr.setSelected(true);
		this.chartTotalSales.setSelected(true);
		
		// The screen listens to every metric box and the type field, and any change redraws the
		// chart through inputValueChanged.
		this.chartSalesArPct.addInputChangeListener(this);
		this.chartArTurns.addInputChangeListener(this);
		this.chartTotalAr.addInputChangeListener(this);
		this.chartTotalSales.addInputChangeListener(this);
		this.chartPastDue.addInputChangeListener(this);
		this.chartType.setPreferredWidth(15);
		this.chartType.addInputChangeListener(this);
		// Column is the initial type, so createChart first builds a vertical bar chart.
		this.chartType.setValue("Column");
		
		InputPanel settings = new InputPanel();
		settings.setBorder(BorderFactory.createTitledBorder("Select metrics to chart"));
		settings.add(this.chartTotalAr, this.chartSalesArPct);
		settings.add(this.chartTotalSales, this.chartArTurns);
		settings.add(this.chartPastDue);
		settings.add("Type", 'B', this.chartType);
		
		ChartPanel chartC = this.chartPanel;
		chartC.setPreferredSize(new Dimension(850, 650));
		
		JPanel cp = new JPanel(new BorderLayout(0, 5));
		cp.add(settings, BorderLayout.NORTH);
		cp.add(chartC, BorderLayout.CENTER);
		
		return cp;
	}


	private ArrayList<Color> getChartColors()
	{
		ArrayList<Color> colors = new ArrayList<Color>();
		colors.add(EclipseColorManager.TEAL);
		colors.add(EclipseColorManager.AQUA);
		colors.add(EclipseColorManager.WATERMELON);
		colors.add(EclipseColorManager.JADE);
		colors.add(EclipseColorManager.PEACH);
		colors.add(EclipseColorManager.MAUVE);
		colors.add(EclipseColorManager.SKY_BLUE);
		colors.add(EclipseColorManager.WHITE);
		
		return colors;
	}


	/**
	 * Create the heading for the screen
	 */
	private Container createHeading()
	{
		JLabel nameLabel = new JLabel(this.customerName);
		nameLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		
		// Kept as a field because displayDetailDataFor rewrites the year text on every year
		// change.
		this.yearLabel = new JLabel(Integer.toString(this.selectedYear));
		this.yearLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		
		RowPanel rp = new RowPanel();
		rp.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 0));
		rp.add("Customer", nameLabel, 1.0);
		rp.add("Year", this.yearLabel);
		
		return rp;
	}
	
	
	/**
	 * Create the table showing the monthly data
	 */
	private Container createDataTable()
	{
		// The six columns line up with attributes 1 to 6 of the tableData rows built in
		// loadDetailData.
		EclipseTableColumn[] cols = {
			TableColumnFactory.createReadOnlyColumn("Month", false, 10),
			TableColumnFactory.createNumberColumn("Sales", 2, 2, false, true, false, true, 15),
			TableColumnFactory.createNumberColumn("A/R", 2, 2, false, true, false, true, 15),
			TableColumnFactory.createNumberColumn("Sales to A/R %", 2, 2, false, true, false, true, 15),
			TableColumnFactory.createNumberColumn("Difference", 2, 2, false, true, false, true, 15),
			TableColumnFactory.createNumberColumn("Past Due", 2, 2, false, true, false, true, 15)
		};
		
		this.dataTable = new EclipseTable(cols, false, false);
		// Twelve visible rows, enough for one year of monthly rows without scrolling.
		this.dataTable.setVisibleRowCount(12);
		
		return this.dataTable.getScrollContainer();
	}


	/**
	 * Create the buttons at the bottom of the screen
	 */
	private Container createButtons()
	{
		this.nextYear = new EButton("NEXT_YEAR", "Next Year");
		this.nextYear.setMnemonic('N');
		this.nextYear.setIcon(ImageLoader.getImageIcon("green_arrow_right.png"));
		this.nextYear.setDisabledIcon(ImageLoader.getImageIcon("gray_arrow_right.png"));
		// Text sits left of the right arrow here and right of the left arrow on Previous Year, so
		// each arrow points outward from its label.
		this.nextYear.setHorizontalTextPosition(SwingConstants.LEFT);
		this.nextYear.setVerticalTextPosition(SwingConstants.CENTER);
		this.nextYear.addActionListener(this);
		
		this.prevYear = new EButton("PREV_YEAR", "Previous Year");
		this.prevYear.setMnemonic('P');
		this.prevYear.setIcon(ImageLoader.getImageIcon("green_arrow_left.png"));
		this.prevYear.setDisabledIcon(ImageLoader.getImageIcon("gray_arrow_left.png"));
		this.prevYear.setHorizontalTextPosition(SwingConstants.RIGHT);
		this.prevYear.setVerticalTextPosition(SwingConstants.CENTER);
		this.prevYear.addActionListener(this);

		Box buttonRow = Box.createHorizontalBox();
		buttonRow.add(this.prevYear);
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.add(this.nextYear);
		return buttonRow;
	}
	
	
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// Opening always starts on thisYear, whatever year was shown before.
		displayDetailDataFor(this.thisYear, true);
	}


	@Override
	public void frameClosed(EclipseFrameEvent evt)
	{
		// Nothing to do
	}


	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		// Moves one year from selectedYear. The enabling in displayDetailDataFor keeps these steps
		// inside the allowed range, so no bounds check is made here.
		if (cmd.equals("Previous Year"))
			this.displayDetailDataFor(this.selectedYear - 1, false);
		else if (cmd.equals("Next Year"))
			this.displayDetailDataFor(this.selectedYear + 1, false);
	}
	
	
	/**
	 * Create the chart for the loaded data
	 */
	public void createChart()
	{
		// The switch has no default, so an unmatched type leaves the previous chart in the panel.
		String value = this.chartType.getValue().toString(1);
		switch (value)
		{
			case "Column": 
				this.chartPanel.setChart(createColumnChart(false));
				break;
			case "Bar":
				this.chartPanel.setChart(createColumnChart(true));
				break;
			case "Line": 
				this.chartPanel.setChart(createLineChart());
				break;
			case "Pie": 
				this.chartPanel.setChart(createPieChart());

				break;
			case "Area": 
				this.chartPanel.setChart(createAreaChart());
				break;
		}
	}


	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		createChart();
	}
	
	
	/**
	 * Loads whatever monthly data exists
	 * @param year
	 * @param isInitialLoad
	 */
	private void displayDetailDataFor(int year, boolean isInitialLoad)
	{
		// Only the current year and the two before it can be browsed
		this.selectedYear = year;
		// With thisYear Y, Next is enabled for Y-2 and Y-1, and Previous for Y-1 and Y. The
		// reachable years are therefore Y-2, Y-1 and Y.
		this.nextYear.setEnabled((this.selectedYear < this.thisYear));
		this.prevYear.setEnabled((this.selectedYear > this.thisYear - 2));
		this.yearLabel.setText(Integer.toString(this.selectedYear));
		
		// The table and the chart are both rebuilt from the new year's data.
		loadDetailData();
	}
	
	
	private void loadDetailData()
	{
		// Clearing first means a failed load leaves an empty table rather than the previous year's
		// rows.
		dataTable.clearTable();
		
		// See if there are any detail records in the selected FY
		try
		{
			// The subroutine has three arguments: 1 is the customer id, 2 is the selected year and
			// 0 returns the data.
			EclipseSubroutine subr = new EclipseSubroutine("AR.COLLECTION.TREND", 3);
			subr.setArg(1, this.customerId);
			subr.setArg(2, this.selectedYear);																	
			subr.call();
			
			EDynArray data = new EDynArray(subr.getArg(0));
			// A second copy of the same result is stored for the chart builders. It stays in use
			// until the next load replaces it.
			chartData = new EDynArray(subr.getArg(0));
			EDynArray tableData = new EDynArray();
			// dcount gives the number of month rows returned, and rows are addressed from 1.
			for (int moIdx = 1; moIdx <= data.dcount(); moIdx++)
			{
				long sls = Tools.uniLong(data.toString(moIdx, 1));
				long ar = Tools.uniLong(data.toString(moIdx, 2));
	
				long pct;
				// Both zero gives 0, zero A/R gives a fixed 10000, and otherwise the ratio is
				// rounded to a whole percent. For example, sales 150000 and A/R 60000 give 250.
				if (sls == 0 && ar == 0)
					pct = 0;
				else if (ar == 0)
					pct = 10000;
				else
					pct = Math.round((double)sls / (double)ar * 100);
				
				// Month name from attribute 8, then sales, A/R, the derived percentage, difference
				// (attribute 4) and past due (attribute 6).
				tableData.set(moIdx, 1, data.toString(moIdx, 8));  
				tableData.set(moIdx, 2, Long.toString(sls));  
				tableData.set(moIdx, 3, Long.toString(ar));  
				tableData.set(moIdx, 4, Long.toString(pct));  
				tableData.set(moIdx, 5, data.toString(moIdx, 4));  
				tableData.set(moIdx, 6, data.toString(moIdx, 6));  
			}
			this.dataTable.setData(tableData);
			
			// The chart is redrawn only after chartData has been replaced with the new year's
			// rows.
			createChart();
		}
		catch (Exception e)
		{
			// Any failure in the call or the parsing lands here: the error dialog is shown and the
			// table stays cleared.
			EclipseOptionPane.showErrorMessage("LOAD_ERROR", this, "There was an error loading the trending history");
		}
	}
	
	
	/**
	 * Create the primary chart
	 */
	private JFreeChart createAreaChart()
	{
		// Each metric is a row (series) and each month a column, so the area bands share the month
		// axis.
		DefaultCategoryDataset categoryDataset = createDataset();
		CategoryDataset dataSet = categoryDataset;
		
		JFreeChart areaChart = ChartFactory.createAreaChart(
		         "A/R Trending",
		         "Date",
		         "Value",
		         dataSet, 
		         PlotOrientation.VERTICAL,
		         true,
		         true,
		         false
		     );
		
		CategoryPlot plot = areaChart.getCategoryPlot();
		// Colours follow series order, which is the order in which createDataset first adds each
		// selected metric.
		setChartColors(plot, dataSet.getRowCount());
		return areaChart;
	}
	
	
	/**
	 * Create the primary chart
	 */
	private JFreeChart createLineChart()
	{
		// Same metric-by-month dataset as the area chart, drawn as one line per selected metric.
		DefaultCategoryDataset categoryDataset = createDataset();
		CategoryDataset dataSet = categoryDataset;
		
		JFreeChart lineChart = ChartFactory.createLineChart(
		         "A/R Trending",
		         "Date",
		         "Value",
		         dataSet, 
		         PlotOrientation.VERTICAL,
		         true,
		         true,
		         false
		     );

		CategoryPlot plot = lineChart.getCategoryPlot();
		setChartColors(plot, dataSet.getRowCount());
		return lineChart;
	}
	
	
	/**
	 * Create the primary chart
	 */
	private JFreeChart createColumnChart(boolean isHorizontal)
	{
		DefaultCategoryDataset categoryDataset = createDataset();
		CategoryDataset dataSet = categoryDataset;
		JFreeChart barChart;
		// Bar is the horizontal form of the column chart, with months down the vertical axis.
		if (isHorizontal)
		{        
	        barChart = ChartFactory.createBarChart(
		         "A/R Trending",
		         "Date",
		         "Value",
		         dataSet,
		         PlotOrientation.HORIZONTAL,
		         true,
		         true,false
	        );
		}
		else
		{
			barChart = ChartFactory.createBarChart(
		         "A/R Trending",
		         "Date",
		         "Value",
		         dataSet, 
		         PlotOrientation.VERTICAL,
		         true,
		         true,
		         false
		     );
		}
		
		CategoryPlot plot = barChart.getCategoryPlot();
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		// Replaces the renderer's default bar painter with flat fills.
		renderer.setBarPainter(new StandardBarPainter());
        setChartColors(plot, dataSet.getRowCount());
        ValueAxis rangeAxis = plot.getRangeAxis();
        // The value axis always spans at least 50 units, so months whose values are all zero or
        // very small still show a readable scale.
        rangeAxis.setAutoRangeMinimumSize(50);
		
		return barChart;
	}
	
	
	/**
	 * Create the primary chart
	 */
	private JFreeChart createPieChart()
	{
		// The pie dataset is transposed (months are rows, metrics are columns). With BY_COLUMN
		// this gives one pie per selected metric, sliced by month.
		DefaultCategoryDataset categoryDataset = createPieDataset();
		CategoryDataset dataSet = categoryDataset;

		JFreeChart pieChart = ChartFactory.createMultiplePieChart(
			"Total A/R", dataSet, TableOrder.BY_COLUMN, true, true, false);
		
		MultiplePiePlot multiPlot = (MultiplePiePlot) pieChart.getPlot();
		// Section paints are set on the template sub-chart that the multiple pie plot uses to draw
		// each pie, so every pie gets the same month colours.
		final JFreeChart sub = multiPlot.getPieChart();
		final PiePlot plot = (PiePlot) sub.getPlot();
		List<Comparable> keys = dataSet.getRowKeys();
		// Only the first eight months receive colours from chartColors; later months keep the
		// plot's own paints.
		for (int i = 0; i < keys.size() && i < chartColors.size(); i++)
		{
			plot.setSectionPaint(keys.get(i), chartColors.get(i));
		}

		return pieChart;
	}
	
	
	/**
	 * Return a pie dataset.
	 * @return A pie dataset.
	 */
	private DefaultCategoryDataset createPieDataset() 
	{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		for (int moIdx = 1; moIdx <= chartData.dcount(); moIdx++)
		{
			// Same per-month arithmetic as createDataset, but with doubles and with month as the
			// row key.
			double sls = Tools.uniDouble(chartData.toString(moIdx, 1));
			double ar = Tools.uniDouble(chartData.toString(moIdx, 2));
			double turns = Tools.uniDouble(chartData.toString(moIdx, 3));
			double pastadtp = Tools.uniDouble(chartData.toString(moIdx, 6));

			double pct;
			if (sls == 0 && ar == 0)
				pct = 0;
			else if (ar == 0)
				pct = 10000;
			else
				pct = Math.round(sls / ar * 100);
			
			String monthName = chartData.toString(moIdx, 8); 
			if (this.chartTotalAr.isSelected())
				dataset.addValue((ar / 100.00), monthName, "Total A/R");
			if (this.chartTotalSales.isSelected())
				dataset.addValue((sls / 100.00), monthName, "Total Sales");
			if (this.chartPastDue.isSelected())
				dataset.addValue((pastadtp / 100.00), monthName, "$Past ADTP");
			if (this.chartSalesArPct.isSelected())
				dataset.addValue((pct / 100.00), monthName, "Sales A/R");
			if (this.chartArTurns.isSelected())
				dataset.addValue(turns, monthName, "Turns");
		}
		
		return dataset;
	}
	
	
	/**
	 * Return a bar dataset.
	 * @return A bar dataset.
	 */
	private DefaultCategoryDataset createDataset() 
	{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		for (int moIdx = 1; moIdx <= chartData.dcount(); moIdx++)
		{
			// Raw values are whole numbers and are divided by 100 for charting, except turns,
			// which is charted as read. For example, A/R 60000 charts as 600.0.
			double sls = Tools.uniDouble(chartData.toString(moIdx, 1));
			double ar = Tools.uniDouble(chartData.toString(moIdx, 2));
			double turns = Tools.uniDouble(chartData.toString(moIdx, 3));
			double pastadtp = Tools.uniDouble(chartData.toString(moIdx, 6));

			double pct;
			// Same three cases as the table percentage. A ratio of 250 charts as 2.5, and the
			// zero-A/R cap of 10000 charts as 100.
			if (sls == 0 && ar == 0)
				pct = 0;
			else if (ar == 0)
				pct = 10000;
			else
				pct = Math.round(sls / ar * 100);
			
			String monthName = chartData.toString(moIdx, 8); 
			if (this.chartTotalAr.isSelected())
				dataset.addValue((ar / 100.00), "Total A/R", monthName);
			if (this.chartTotalSales.isSelected())
				dataset.addValue((sls / 100.00), "Total Sales", monthName);
			if (this.chartPastDue.isSelected())
				dataset.addValue((pastadtp / 100.00), "$Past ADTP", monthName);
			if (this.chartSalesArPct.isSelected())
				dataset.addValue((pct / 100.00), "Sales A/R", monthName);
			if (this.chartArTurns.isSelected())
				dataset.addValue(turns, "Turns", monthName);
		}
		
		return dataset;
	}
	
	
	/**
	 * Set the appropriate chart colors
	 * @param plot
	 * @param elementCount
	 */
	public void setChartColors(CategoryPlot plot, int elementCount)
	{
		plot.setBackgroundPaint(EclipseColorManager.LIGHT_GREY);
        // Series are coloured by index up to the smaller of elementCount and the eight colours. A
        // bar dataset has at most five series, so all of them are coloured.
        for (int i = 0; i < elementCount && i < this.chartColors.size(); i++)
        {
        	plot.getRenderer().setSeriesPaint(i, this.chartColors.get(i));
        } 
	}
	
}
