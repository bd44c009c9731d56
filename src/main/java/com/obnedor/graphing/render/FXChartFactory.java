/*
 * Turns tabular row data into GraphOptions, and GraphOptions into JavaFX charts. Rows pass through
 * bucketData, which sums the other columns across rows that share an x-axis value. createGraphData
 * then stores the x-axis values as primary labels, the series names as secondary labels, and a
 * row-by-series grid of values as graph data. graphData runs both steps and opens the result in a
 * GraphTableContainer window. createChart reads those three lists back into one XY series per
 * secondary label, or into one pie slice per series. Loops here run from 1 to the count.
 */
package com.obnedor.graphing.render;

import com.obnedor.DynArray;
import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.fx.Tooltip;
import com.obnedor.graphing.GraphOptions;
import com.obnedor.graphing.GraphTableContainer;

import java.util.HashSet;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.BubbleChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

public class FXChartFactory
{

     public enum ChartType
     {
          PIE,
          LINE,
          AREA,
          BUBBLE,
          SCATTER,
          BAR
     };
     
     /**
      * BAR and any unlisted type build a bar chart; the axes are created for every type, but PIE
      * does not use them.
      */
     static public Chart createChart(ChartType type, GraphOptions options)
     {
          Chart chart = null;

          final CategoryAxis xAxis = new CategoryAxis();
          final NumberAxis yAxis = new NumberAxis();
          XYChart.Series<String, Number> series1;
          
          switch(type)
          {
               case PIE:
                    chart = new PieChart();
               break;

               case LINE:
                    chart = new LineChart(xAxis,yAxis);
               break;

               case AREA:
                    chart = new AreaChart(xAxis,yAxis);
               break;

               case BUBBLE:
                    chart = new BubbleChart(xAxis,yAxis);
               break;

               case SCATTER:
                    chart = new ScatterChart(xAxis,yAxis);
               break;

               case BAR:
               default:
                    chart = new BarChart(xAxis,yAxis);
               break;
          }
          
          DynArray series = options.getSecondaryLabels();
          DynArray yData = options.getGraphData();
          DynArray xData = options.getPrimaryLabels();
          
          // Each XY series holds one point per primary label, and its value is the graph data cell
          // at (label row, series column).
          if(type != ChartType.PIE)   {
               
               // Data
               for(int i = 1;i <= series.count();i++)
               {
                    series1 = new XYChart.Series();
                    series1.setName(series.toString(i));
                    
                    for(int j = 1;j <= xData.count(); j++)
                    {
                         // Cells are stored as strings, so Tools.uniDouble converts each one to a
                         // number here.
                         series1.getData().add(new XYChart.Data(xData.toString(j),Tools.uniDouble(yData.get(j,i))));
                    }
                    
                    ((XYChart<String, Number>)chart).getData().add(series1);
               }
               
               for (XYChart.Series<String, Number> s : ((XYChart<String, Number>)chart).getData()) {
                    for (XYChart.Data<String, Number> d : s.getData()) {
                         // Each point's tooltip shows its x value and its y value to one decimal,
                         // for example "Jan = 12.3".
                         Tooltip.install(d.getNode(), new Tooltip(
                           String.format("%s = %2.1f",
                           d.getXValue(),
                           d.getYValue().doubleValue())));
                              d.getNode().setCache(false);
                    }
               }               
          }
          else
          {    
               ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList();
               
               for(int i = 1; i <= series.count();i++)
               {
                    // yValue and the seen set are reset for each series, so each slice covers only
                    // its own column.
                    double yValue = 0;
                    HashSet<String> seenLabels = new HashSet<String>();
                    
                    // A pie slice is the sum of one series over rows with distinct x-axis values.
                    for(int j = 1; j <= yData.count(); j++)
                    {
                         // HashSet.add returns false for a label already seen, so a repeated x
                         // value counts only its first row; for example, rows A=3, A=3, B=5 give a
                         // slice of 8.
                         if(!seenLabels.add(xData.toString(j))) continue;
                         yValue += Tools.uniDouble(yData.get(j,i));
                    }      

                    // Slices are named by series, not by x value.
                    pieChartData.add(new PieChart.Data(series.toString(i),Tools.uniDouble(yValue)));
                    
               }
               
               ((PieChart)chart).setData(pieChartData);
               
               final Label caption = new Label("");
               caption.setTextFill(Color.BLACK);
               caption.setStyle("-fx-font: 24 arial;");
               
               for (PieChart.Data d : ((PieChart)chart).getData()) {
                    // Pie tooltips show only the raw slice value, with no label or formatting.
                    Tooltip.install(d.getNode(), new Tooltip("" +
                      d.getPieValue() ));
                         d.getNode().setCache(false);
               }
          }
          return chart;
     }
     
     /**
      * Without select columns, every column except the x-axis column becomes a series.
      */
     static public GraphOptions graphData(EDynArray rowData, String xAxisColumn, EDynArray columns)
     {
          return graphData(rowData, xAxisColumn, columns,  null, null);
     }
     
     static public GraphOptions graphData(EDynArray rowData, String xAxisColumn, EDynArray columns, GraphOptions gop)
     {
          return graphData(rowData, xAxisColumn, columns, null, gop);
     }
     
     static public GraphOptions graphData(EDynArray rowData, String xAxisColumn, EDynArray columns, EDynArray select_columns, GraphOptions gop)
     {
          gop = createGraphData(rowData,xAxisColumn,columns,select_columns,gop);
          
          // The window gets a new GraphOptions built from gop and is titled from its north title,
          // while gop itself is returned.
          GraphTableContainer gpc = new GraphTableContainer(new GraphOptions(gop), "Graph - " + gop.getNorthTitle()); 
          EclipseWindowController.createWindow(gpc, gpc);
          return gop;     
     }
     
     static public GraphOptions createGraphData(EDynArray rowData, String xAxisColumn, EDynArray columns, EDynArray select_columns, GraphOptions gop)
     {
          // A null gop gets fresh options, and null select_columns falls back to columns.
          if(gop == null) gop = new GraphOptions();        
          if(select_columns == null) select_columns = columns;

          EDynArray data = bucketData(rowData,xAxisColumn,columns);
          // primary_column is the position of the x-axis column within columns, and it serves as
          // the column index into each row.
          int primary_column = Tools.locate(xAxisColumn, columns, 1);          
          int data_row_count = data.dcount();
          DynArray primary_labels = new DynArray();
          DynArray graph_data = new DynArray();
          DynArray seriesColumns = new DynArray();
     
          // Each row's x-axis value becomes the primary label at the same index; merged rows are
          // not removed, so a repeated value appears more than once.
          for(int i = 1;i <= data_row_count;i++ ) primary_labels.set(i, data.get(i,primary_column).toString());

          gop.setPrimaryLabels(primary_labels);

          int series = 0;
          // Build graph data
          for(int i = 1;i <= select_columns.dcount();i++)
          {  
               // The x-axis column is skipped only when select_columns is the same object as
               // columns, as after the null fallback. A separate select list that names the x-axis
               // column graphs it as a series.
               if(!(select_columns == columns && i == primary_column) )
               {
                    series++;
          
                    String display_value = select_columns.toString(i);

                    seriesColumns.set(series, display_value);
                    
                    for(int j = 1;j <= data_row_count; j++)
                    {
                         // Each selected name is looked up again among columns to find its data
                         // column, so the select list may be in any order.
                         graph_data.set(j,series, data.get(j,Tools.locate(display_value, columns, 1)).toString());
                    }
               }
          }

          gop.setSecondaryLabels(seriesColumns);               
          gop.setGraphData(new DynArray(graph_data));

          return gop;
     }
     
     static public EDynArray bucketData(EDynArray rowData, String domain_column, EDynArray columns)
     {
          EDynArray data = new EDynArray(rowData);
                    
          EDynArray converted = new EDynArray();       
          
          int primary_column = Tools.locate(domain_column,columns,1);

          int depth = data.dcount();
          
          for(int i = 1;i <= depth; i++)
          {
               // Each row is first copied cell by cell as strings.
               int data_wd = data.get(i).dcount(1); //Data width
               for(int ix = 1; ix <= data_wd; ix++)
               {
                    converted.set(i,ix,data.get(i,ix).toString());
               }
               
               String target = converted.get(i,primary_column).toString();
               
               // Every other row with the same x-axis value adds its cells to this row. Each row
               // of a group therefore ends with the group total; for example, rows (A,1), (A,2),
               // (B,5) become (A,3.0), (A,3.0), (B,5).
               for(int jx = 1;jx <= depth; jx++)
               {
                    if(jx != i && target.equals(data.get(jx,primary_column).toString()))
                    {
                          // Columns are walked from the other row's width down to 1.
                          for(int col = data.get(jx).dcount(1);col > 0;col--) //Data width
                          {
                              
                              if(col != primary_column)
                              {
                                   String original = converted.get(i,col).toString();
                                   String eligible = data.get(jx,col).toString();

                                   double sum = Tools.uniDouble(original) + Tools.uniDouble(eligible);
                                   // Summed cells are stored with Double.toString, so whole
                                   // numbers gain a trailing ".0".
                                   converted.set(i,col,Double.toString(sum));
                              } 
                              
                         }
                    } 
               }
          }
          
          return converted;
     }
}
