package com.obnedor.widgets.fx;

import com.obnedor.EDynArray;
import com.obnedor.util.FXTools;
import com.obnedor.widgets.files.WidgetData;

import javafx.geometry.Insets;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * Dashboard widget that draws an area chart with two fixed series on a day-of-month x axis, under
 * a title label.
 */
public class ChartWidgetFX extends WidgetContentFX {

    private Label titleLabel;
    private String title;
    private AreaChart<Number, Number> areaChart;

    /**
     * Create a new WidgetContent instance
     * @param title the title of this widget
     */
    public ChartWidgetFX(String title) {
        this.title = title;
    }

    /**
     * Initialize the content of this widget
     * @param wd the widget data for this widget
     */
    @Override
    public void initContent( WidgetData wd) {
        titleLabel = new Label(title);
        titleLabel.setStyle("-fx-font-family: \"Font Awesome 5 Free Regular\";-fx-text-fill: white;-fx-font-size: 18;");
        titleLabel.getStyleClass().add("awesome");

        // Fixed x range 1 to 31 with a tick every 1, so every point of both series, including x =
        // 31, stays in view without auto-ranging.
        final NumberAxis xAxis = new NumberAxis(1, 31, 1);
        final NumberAxis yAxis = new NumberAxis();

        xAxis.setTickLabelFill(Color.WHITESMOKE);
        yAxis.setTickLabelFill(Color.WHITESMOKE);
        areaChart = new AreaChart<>(xAxis,yAxis);
        // Fills the chart once at startup; the argument is ignored, so null is accepted here.
        updateAreaChart(null);

        VBox widgetData = FXTools.createVBox(6, titleLabel, areaChart);
        widgetData.setPadding(new Insets(2, 15, 2, 15));
        getChildren().add(widgetData);

    }

    /**
     * Get the background color for this widget
     * @return the background color of this widget
     */
    @Override
    public String getBackgroundColor() {
        return "rgb(81,79,100)";
    }

    public Label getTitleLabel() {
        return titleLabel;
    }

    public void setTitleLabel(Label titleLabel) {
        this.titleLabel = titleLabel;
    }

    /**
     * Called when the content of this widget has changed so it can update its ui
     * @param contentData the new content data
     * @param wd the widget data for this instance
     */
    @Override
    public void contentChanged(EDynArray contentData, WidgetData wd) {
        // The element at raise(1) is passed on, but the series built are the same whatever it
        // holds.
        updateAreaChart(contentData.raise(1));
    }

    /**
     * Rebuilds both series from constant points; clearing before adding keeps repeated calls from
     * stacking duplicate series on the chart.
     */
    private void updateAreaChart(EDynArray contentData) {
        XYChart.Series series1 = new XYChart.Series();
        series1.setName("April");
        series1.getData().add(new XYChart.Data(1,4));
        series1.getData().add(new XYChart.Data(3,10));
        series1.getData().add(new XYChart.Data(6,15));
        series1.getData().add(new XYChart.Data(9,8));
        series1.getData().add(new XYChart.Data(12,5));
        series1.getData().add(new XYChart.Data(15,18));
        series1.getData().add(new XYChart.Data(18,15));
        series1.getData().add(new XYChart.Data(21,13));
        series1.getData().add(new XYChart.Data(24,19));
        series1.getData().add(new XYChart.Data(27,21));
        series1.getData().add(new XYChart.Data(30,21));

        XYChart.Series series2 = new XYChart.Series();
        series2.setName("May");
        series2.getData().add(new XYChart.Data(1,20));
        series2.getData().add(new XYChart.Data(3,15));
        series2.getData().add(new XYChart.Data(6,13));
        series2.getData().add(new XYChart.Data(9,12));
        series2.getData().add(new XYChart.Data(12,14));
        series2.getData().add(new XYChart.Data(15,18));
        series2.getData().add(new XYChart.Data(18,25));
        series2.getData().add(new XYChart.Data(21,25));
        series2.getData().add(new XYChart.Data(24,23));
        series2.getData().add(new XYChart.Data(27,26));
        series2.getData().add(new XYChart.Data(31,26));

        // Must come before addAll, otherwise each content change would add two more series.
        areaChart.getData().clear();
        areaChart.getData().addAll(series1, series2);

    }

    /**
     * Get the default size of this widget
     * @return the default size of this widget
     */
    public static WidgetSizeFX getDefaultSize() {
        return WidgetSizeFX.LARGE_SIZE;
    }

    /**
     * Get the supported sizes of this widget
     * @return the supported sizes
     */
    public static WidgetSizeFX[] getSupportedSizes() {
        WidgetSizeFX[] sizes = { WidgetSizeFX.LARGE_SIZE, WidgetSizeFX.XLARGE_SIZE };
        return sizes;
    }
}
