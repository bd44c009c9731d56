package com.obnedor.graphing;

import com.obnedor.graphing.render.FXChartFactory;

import java.awt.Font;
import java.awt.Insets;
import java.util.Set;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;

/**
 * The class that acts as the underlying canvas for a JavaFX chart.
 */
public class GraphCanvas extends JFXPanel implements GraphChangeListener
{

    /** The options specified for this graph */
    protected GraphOptions graph_options;

    /** The root scene that will be used on this drawing canvas */
    protected Scene scene;

    /** The pane that will be generated and used as the root content of the scene */
    protected AnchorPane chartPane;
    
    /**
     * The chart that serves as the current chart that this container is holding
     * It will change in terms of type, if the graph type property is changed
     * by the GraphOptions object
     * 
     *  @see com.obnedor.graphing.GraphOptions
     */
    protected Chart currentChart;

    /**
     * Constructor for the GraphCanvas
     * @param options the options of the graph being painted onto the canvas
     */
    public GraphCanvas(GraphOptions options)
    {
        graph_options = options;
        options.addGraphChangeListener(this);
        // Chart building is queued on the JavaFX thread, so the chart does not exist yet when the
        // constructor returns.
        setGraphRenderer();
        this.setOpaque( true );
        this.setBackground( options.getBackgroundColor());
    }

    /**
     * Interface method implementation for the GraphOptions GraphChangeListener interface.
     * The option codes are those sent by GraphOptions.
     * @see com.obnedor.graphing.GraphChangeListener
     */
    public void stateChanged(Object source, final int option, Object value)
    {
        // The change runs on the JavaFX thread, queued behind the chart building that
        // setGraphRenderer queues there, so the chart exists by then.
        Platform.runLater(new Runnable(){
            public void run() {
                applyOption(option);
            }
        });
    }

    private void applyOption(int option)
    {
        // Each option code is sent by GraphOptions; codes 16 and 32 both redraw the grid, and
        // codes not listed change nothing here.
        switch (option)
        {
            case GraphOptions.BACKGROUND_COLOR:
                updateBackground();
                break;
            case GraphOptions.GRAPH_TYPE:
            case GraphOptions.GRAPH_DATA:
            case GraphOptions.PRIMARY_LABELS:
            case GraphOptions.SECONDARY_LABELS:
                setGraphRenderer();
                break;
            case GraphOptions.LEGEND_FONT_COLOR:
            case GraphOptions.LEGEND_FONT:
                updateLegendFont();
                break;
            case GraphOptions.GRID_COLOR:
                toggleGrid();
                break;
            case GraphOptions.AXIS_COLOR:
            case GraphOptions.AXIS_FONT:
            case GraphOptions.AXIS_TEXT_COLOR:
                updateAxisColors();
                break;
            case GraphOptions.INCREMENT:
            case GraphOptions.UPPER_BOUND:
            case GraphOptions.LOWER_BOUND:
                updateBounds();
                break;
            case GraphOptions.GRAPH_INSETS:
                updateInsets();
                break;
            case GraphOptions.FOOTER_ANGLE:
                updateFooterAngle();
                break;
            case GraphOptions.DISPLAY_GRID:
                toggleGrid();
                break;
            case GraphOptions.DISPLAY_FOOTER_TEXT:
                toggleLabels();
                break;
            case GraphOptions.LEGEND_POSITION:
                updateLegendPos();
                break;
            default:
        }
    }

    /**
     * Pie charts show or hide their slice labels and XY charts their X axis tick labels; with no
     * such chart nothing changes.
     */
    private void toggleLabels()
    {
        if( currentChart instanceof PieChart)
            ((PieChart)currentChart).setLabelsVisible( graph_options.getDisplayFooterText());
        else if( currentChart instanceof XYChart)
            ((XYChart)currentChart).getXAxis().setTickLabelsVisible( graph_options.getDisplayFooterText());
    }

    private void updateLegendPos()
    {
        currentChart.setLegendSide( graph_options.getLegendPosition());
    }

    private void updateFooterAngle()
    {
        if( currentChart instanceof XYChart)
            ((XYChart)currentChart).getXAxis().setTickLabelRotation(graph_options.getFooterAngle());
    }

    private void updateBackground()
    {

        // The chart node is styled by CSS lookup, which needs a chart that has already been
        // created.
        currentChart.lookup(".chart").setStyle("-fx-background-color:" + getWebColor( graph_options.getBackgroundColor()));
    }

    private void updateInsets()
    {
        Insets insets = graph_options.getGraphInsets();
        currentChart.lookup(".chart-content").setStyle( "-fx-padding: "+ insets.top + " "+insets.right + " "+insets.bottom + " " + insets.left);
    }

    protected void setGraphRenderer()
    {
        // Stops JavaFX from shutting down when its last window closes, so later runLater calls on
        // this embedded panel still run.
        Platform.setImplicitExit(false);
        Platform.runLater( new Runnable(){
            public void run() {
                int type = graph_options.getGraphType();

                // For type 6 and above the previous scene and chart stay in place.
                if( type > 5 ) return;  // Types above the pie graphs have no chart to render

                try {
                    // If the first build throws, it is tried once more; a second failure is
                    // ignored and the colors below are applied to whatever chart currentChart now
                    // holds.
                    setScene( createScene(type) );
                } catch (Exception e) {
                    try
                    {
                        setScene( createScene(type) );
                    } catch (Exception e1) {
                    }
                }

                updateSeriesColors();
                updateFooterAngle();
            }
        });
    }

    /**
     * Series i takes legend color i+1, because legend colors are numbered from 1.
     */
    protected void updateSeriesColors()
    {

        int seriesCount = 0;
        if(  graph_options.getGraphType() == GraphPane.PIE_GRAPH_2D  || graph_options.getGraphType() == GraphPane.PIE_GRAPH_3D)
            seriesCount = ((PieChart)(currentChart)).getData().size();
        else
            seriesCount = ((XYChart)(currentChart)).getData().size();

        for( int i =0; i < seriesCount; i++ ) {

            String color = Integer.toHexString(graph_options.getLegendColor(i+1).getRGB());
            // toHexString of an opaque ARGB value gives eight digits, and cutting the first two
            // drops the alpha; for example ff336699 gives #336699. A color with an alpha below
            // 0x10 gives fewer digits and the wrong value.
            color = '#' + color.substring(2,color.length());
            Set<Node> nodes;
            nodes = currentChart.lookupAll(".default-color"+i);

            for( Node n : nodes) {
                // Pie slices use the pie color, types 0 and 1 use the bar fill, and line types
                // color both the stroke and the symbols.
                if(  graph_options.getGraphType() == GraphPane.PIE_GRAPH_2D  || graph_options.getGraphType() == GraphPane.PIE_GRAPH_3D)
                    n.setStyle("-fx-pie-color: "+color+";");
                else if( graph_options.getGraphType() <= 1)
                    n.setStyle("-fx-bar-fill: "+color+";");
                else
                    n.setStyle("-fx-stroke: "+color+";-fx-background-color: "+color+", white;");
            }
        }
    }

    protected void updateLegendFont()
    {

        // lookup returns null when the chart has no legend node, and setStyle would then throw.
        Node legendNode = currentChart.lookup(".chart-legend");
        final Font legendFont = graph_options.getLegendFont();
        legendNode.setStyle("-fx-font-family:"+legendFont.getFamily()+";-fx-font-size:"+legendFont.getSize()+"px;");

        final String legendColor = getWebColor( graph_options.getLegendFontColor());
        final Set<Node> nodes = currentChart.lookupAll(".chart-legend-item");
        for(final Node n : nodes)
            n.setStyle( "-fx-text-fill:"+legendColor+";");
    }

    private void updateAxisColors()
    {
        if( currentChart instanceof XYChart) {
            Set<Node> nodes;

            // Axis label text uses the axis text color, while the tick lines below use the
            // separate axis color.
            String color  = getWebColor( graph_options.getAxisTextColor());
            ((XYChart)currentChart).getXAxis().setTickLabelFill(Color.web( color));
            ((XYChart)currentChart).getYAxis().setTickLabelFill(Color.web( color));

            // Update the tick line colors
            color = Integer.toHexString(graph_options.getAxisColor().getRGB());
            color = '#' + color.substring(2,color.length());
            ((XYChart)currentChart).getXAxis().setStyle( "-fx-border-color:"+color+" transparent transparent transparent;" );
            ((XYChart)currentChart).getYAxis().setStyle( "-fx-border-color:transparent "+color+" transparent transparent;" );

            // Minor Tick mark colors
            nodes = currentChart.lookupAll(".axis-minor-tick-mark");
            for(Node n : nodes)
                n.setStyle("-fx-stroke:"+color+";");

            // Major Tick mark colors
            nodes = currentChart.lookupAll(".axis-tick-mark");
            for( Node n : nodes)
                n.setStyle("-fx-stroke:"+color+";");

            // Axis font
            nodes = currentChart.lookupAll(".axis");
            for( Node n: nodes )
                n.setStyle("-fx-font-family:"+graph_options.getAxisFont().getFamily()+";-fx-font-size:"+graph_options.getAxisFont().getSize()+"px;");
        }
    }

    /**
     * This method can be used to convert an AWT color to a HEX string
     * for the web
     */
    private String getWebColor(java.awt.Color awtColor)
    {
        String color = Integer.toHexString(awtColor.getRGB());
        color = '#' + color.substring(2, color.length());

        return color;
    }

    /**
     * Creates a new scene that resembles the graph type specified
     *
     * @param type the type of chart that should be added as the content of the returned scene
     *
     * @return the scene driving this container
     */
    private Scene createScene( int type )
    {
        // Types 0 and 1 build a bar chart, 2 and 3 a line chart, and 4 and 5 a pie chart.
        FXChartFactory.ChartType charType = FXChartFactory.ChartType.BAR;

        if( type >= 2 && type < 4 ) 
            charType = FXChartFactory.ChartType.LINE;
        else if( type >= 4 && type < 6 )
            charType = FXChartFactory.ChartType.PIE;
        
        currentChart = FXChartFactory.createChart(charType, graph_options);
        // The options are applied before the chart is in a scene, so the CSS lookups in these
        // steps only find nodes the chart has already built.
        applyGraphOptions();

        // Anchoring all four sides to 0 makes the chart fill the pane as the panel is resized.
        AnchorPane.setTopAnchor( currentChart, 0.0);
        AnchorPane.setRightAnchor( currentChart, 0.0);
        AnchorPane.setLeftAnchor( currentChart, 0.0);
        AnchorPane.setBottomAnchor( currentChart,0.0);
        
        chartPane = new AnchorPane();
        scene = new Scene( chartPane );

        // Sized from the Swing panel as it is now; a panel that is not yet laid out gives a size
        // of 0 by 0.
        currentChart.setPrefSize( this.getWidth(),this.getHeight());
        chartPane.getChildren().add(  currentChart);

        return scene;
    }

    private void applyGraphOptions()
    {
        updateBackground();
        updateAxisColors();
        updateLegendFont();
        updateBounds();
        toggleGrid();
        updateInsets();
        updateLegendPos();
        toggleLabels();
    }

    private void updateBounds()
    {
        // Turns off auto ranging so the Y axis always uses the bounds and increment from the
        // options.
        if( currentChart instanceof XYChart) {
            ((NumberAxis) ((XYChart) currentChart).getYAxis()).setAutoRanging(false);
            ((NumberAxis) ((XYChart) currentChart).getYAxis()).setLowerBound(graph_options.getLowerBound());
            ((NumberAxis) ((XYChart) currentChart).getYAxis()).setUpperBound(graph_options.getUpperBound());
            ((NumberAxis) ((XYChart) currentChart).getYAxis()).setTickUnit(graph_options.getIncrement());
        }
    }

    private void toggleGrid()
    {
        if( currentChart instanceof XYChart)
        {
            if (!graph_options.getDisplayGrid())
            {
                currentChart.lookup(".chart-alternative-row-fill").setStyle("-fx-fill: transparent;-fx-stroke: transparent;-fx-stroke-width: 0;");
                currentChart.lookup(".chart-plot-background").setStyle("-fx-background-color: transparent;");
                currentChart.lookup(".chart-vertical-grid-lines").setStyle("-fx-stroke: transparent;");
                currentChart.lookup(".chart-horizontal-grid-lines").setStyle("-fx-stroke: transparent;");
            } else
            {
                String mainRowColor = Integer.toHexString( graph_options.getGridColor().brighter().getRGB());
                mainRowColor = '#' + mainRowColor.substring(2,mainRowColor.length());
                
                String color = Integer.toHexString(graph_options.getGridColor().getRGB());
                color = '#' + color.substring(2,color.length());
                
                // The default grid color, brightened, would give a main row color too close to
                // white, so a fixed lighter gray is used instead.
                if( color.equals("#eeeeee"))
                    mainRowColor = "#f5f5f5";
                currentChart.lookup(".chart-alternative-row-fill").setStyle("-fx-fill: " + color + ";");
                currentChart.lookup(".chart-plot-background").setStyle(" -fx-background-color:"+mainRowColor+";");
                // Clearing the style brings the grid lines back after an earlier hidden-grid style
                // had made them transparent.
                currentChart.lookup(".chart-vertical-grid-lines").setStyle("");
                currentChart.lookup(".chart-horizontal-grid-lines").setStyle("");
            }
        }
    }
}
