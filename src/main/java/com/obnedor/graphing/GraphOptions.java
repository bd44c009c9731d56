package com.obnedor.graphing;

import com.obnedor.DynArray;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.TableSortDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javafx.geometry.Side;

import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

/**
 * Defines text, color, font & sort values for a Graph.
 * The object can also manage dynamic graph data.
 */

public class GraphOptions {
    protected EventListenerList listener_list;

    protected Color background_color;

    protected String north_title;
    protected Color north_title_color;
    protected Font  north_title_font;

    protected Integer graph_type;
    protected TableSortDescriptor graph_sort;
    protected Insets graph_insets;

    protected Color legend_font_color;
    protected Font legend_font;
    protected DynArray mouse_options;

    protected String west_title;
    protected Color west_title_color;
    protected Font  west_title_font;

    protected String south_title;
    protected String group_root;

    protected Color south_title_color;
    protected Font  south_title_font;

    protected Color grid_color;
    protected Font  axis_font;
    protected Color axis_text_color;
    protected Color axis_color;
    protected Color line_color;

    protected DynArray legend_colors;
    protected DynArray graph_data;

    protected DynArray primary_labels;
    protected DynArray secondary_labels;

    protected EDynArray primary_ids;


    protected double increment;
    protected double upper_bound;
    protected double lower_bound;
    protected double depth_3d;

    protected int footer_angle;
    protected int graph_data_select;
    protected int comparison_column;

    protected boolean display_grid;
    protected boolean display_footer_text;
    protected boolean pie_chart_neg_ok;
    protected boolean display_average;

    protected Side legend_position;


    /**
     * These codes select fields in getField and setField and identify the changed property in
     * events. Code values are not contiguous.
     */
    public static final int BACKGROUND_COLOR    =  0; // Color
    public static final int NORTH_TITLE         =  1; // String
    public static final int NORTH_TITLE_COLOR   =  2; // Color
    public static final int NORTH_TITLE_FONT    =  3; // Font
    public static final int GRAPH_TYPE          =  4; // Integer
    public static final int GRAPH_SORT          =  5; // TableSortDescriptor
    public static final int LEGEND_FONT_COLOR   =  6; // Color
    public static final int LEGEND_FONT         =  7; // Font
    public static final int MOUSE_OPTIONS       =  8; // DynArray
    public static final int WEST_TITLE          =  9; // String
    public static final int WEST_TITLE_COLOR    = 10; // Color
    public static final int WEST_TITLE_FONT     = 11; // Font
    public static final int GRAPH_DATA_SELECT   = 12; // Integer
    public static final int SOUTH_TITLE         = 13; // String
    public static final int SOUTH_TITLE_COLOR   = 14; // Color
    public static final int SOUTH_TITLE_FONT    = 15; // Font
    public static final int GRID_COLOR          = 16; // Color
    public static final int AXIS_COLOR          = 17; // Color
    public static final int LEGEND_COLORS       = 19; // DynArray
    public static final int GRAPH_DATA          = 20; // DynArray
    public static final int PRIMARY_LABELS      = 21; // DynArray
    public static final int SECONDARY_LABELS    = 22; // DynArray
    public static final int INCREMENT           = 23; // Double
    public static final int UPPER_BOUND         = 24; // Double
    public static final int LOWER_BOUND         = 25; // Double
    /**
     * Used only as an event code. It is fired when the labels that feed the legend change.
     */
    public static final int LEGEND_TEXT         = 27; // DynArray
    public static final int LINE_COLOR          = 28; // Color
    public static final int GRAPH_INSETS        = 29; // Insets
    public static final int DEPTH_3D            = 30; // Double
    public static final int FOOTER_ANGLE        = 31; // Integer
    public static final int DISPLAY_GRID        = 32; // Boolean
    public static final int AXIS_FONT           = 33; // Font
    public static final int AXIS_TEXT_COLOR     = 34; // Color
    public static final int DISPLAY_FOOTER_TEXT = 35; // Boolean
    public static final int PIE_CHART_NEG_VAL_OP= 36;
    public static final int DISPLAY_AVERAGE     = 37;
    public static final int LEGEND_POSITION     = 38;



    /**
     * Constructor for the GraphOptions object.
     *
     */
    public GraphOptions() {
        // The label's look-and-feel font is the base for every default font. The north title uses
        // it at 24 points.
        Font default_font = new JLabel().getFont();

        // Init fonts & colors
        background_color = Color.white;

        north_title = "";
        north_title_color = Color.black;
        north_title_font = default_font.deriveFont( (float)24.0 );

        // 1 is also the fallback type that setGraphType uses for out-of-range values.
        graph_type = new Integer(1);
        graph_sort = new TableSortDescriptor();
        graph_insets = new Insets(10,10,10,10);

        legend_font_color = Color.black;
        legend_font = default_font;

        west_title = "";
        west_title_color = Color.black;
        west_title_font = default_font;

        axis_font = default_font;
        axis_text_color = Color.black;
        axis_color = Color.black;
        grid_color = Color.decode("#eeeeee");

        south_title = "";
        south_title_color = Color.black;
        south_title_font = default_font;

        line_color = Color.blue.brighter();

        // Init objects & arrays
        listener_list   = new EventListenerList();
        graph_data      = new DynArray ();
        legend_colors   = new DynArray ();
        mouse_options   = new DynArray ();
        primary_labels  = new DynArray ();
        secondary_labels= new DynArray ();
        primary_ids     = new EDynArray ();
        group_root      = new String();
        comparison_column = 0;

        // Default a few variables
        increment   = 1;
        // A bound of 0 passes through matchIncrement unchanged.
        upper_bound = 0;
        lower_bound = 0;
        // Falls inside the 0 to 1 range that set3DDepth enforces.
        depth_3d    = .25;
        footer_angle= 0;
        display_grid= true;
        display_footer_text = true;
        pie_chart_neg_ok=false;
        graph_data_select=0;
        legend_position = Side.BOTTOM;
    }

    /*
     * Constructor for the GraphOptions object.
     *
     * @param options Copy the data from a pre-existing GraphOptions instance.
     */
    public GraphOptions(GraphOptions options) { // Constructor
        // The defaults must be in place before copying, because every setter compares against the
        // current field and would fail on a null.
        this();
        setValue(options);
    }

    /**
     * Builds a flat record of every setting as text, one slot per attribute in row 1. The slot
     * numbers here must match the ones read in setAllData.
     */
    public EDynArray getAllData() {

        EDynArray data = new EDynArray();

        data.set( 1,  1, Tools.colorToHexString(background_color));
        data.set( 1,  2, north_title);
        data.set( 1,  3, Tools.colorToHexString(north_title_color));
        data.set( 1,  4, fontToString(north_title_font));
        data.set( 1,  5, "" + graph_type);
        data.set( 1,  6, insetsToString(graph_insets));
        data.set( 1,  7, Tools.colorToHexString(legend_font_color));
        data.set( 1,  8, fontToString(legend_font));
        // Multi-level arrays are lowered by two levels so that they fit into a single slot.
        // setAllData raises them by two to restore them.
        data.set( 1,  9, Tools.lower(mouse_options,2));
        data.set( 1, 10, west_title);
        data.set( 1, 11, Tools.colorToHexString(west_title_color));
        data.set( 1, 12, fontToString(west_title_font));
        data.set( 1, 13, south_title);
        data.set( 1, 14, Tools.colorToHexString(south_title_color));
        data.set( 1, 15, fontToString(south_title_font));
        data.set( 1, 16, Tools.colorToHexString(grid_color));
        data.set( 1, 17, fontToString(axis_font));
        data.set( 1, 18, Tools.colorToHexString(axis_text_color));
        data.set( 1, 19, Tools.colorToHexString(axis_color));
        data.set( 1, 20, Tools.colorToHexString(line_color));
        data.set( 1, 21, Tools.lower(legend_colors,2));
        data.set( 1, 22, Tools.lower(graph_data,2));
        data.set( 1, 23, Tools.lower(primary_labels,2));
        data.set( 1, 24, Tools.lower(secondary_labels,2));
        data.set( 1, 25, ""+increment);
        data.set( 1, 26, ""+upper_bound);
        data.set( 1, 27, ""+lower_bound);
        data.set( 1, 28, ""+depth_3d);
        data.set( 1, 29, ""+footer_angle);
        data.set( 1, 30, ""+graph_data_select);
        // Booleans are stored as "1" or "0".
        data.set( 1, 31, display_grid ? "1" : "0");
        data.set( 1, 32, display_footer_text ? "1" : "0");
        data.set( 1, 36, pie_chart_neg_ok ? "1" : "0");
        data.set( 1, 37, display_average);
        // The ids are lowered twice here and raised twice on reading.
        data.set( 1, 38, Tools.lower(Tools.lower(primary_ids)));
        data.set( 1, 39, comparison_column);
        data.set( 1, 40, group_root);

        return data;
    }

    /**
     * Restores a record produced by getAllData. Each slot must hold text in the format written
     * there. A malformed color or number fails in the matching parser.
     */
    public void setAllData(EDynArray data) {
        setBackgroundColor(Tools.stringToColor(data.get( 1, 1)));
        setNorthTitle(data.get( 1, 2).toString());
        setNorthTitleColor(Tools.stringToColor(data.get( 1, 3)));
        setNorthTitleFont(stringToFont(data.get( 1, 4)));
        setGraphType(Tools.uniInt(data.get( 1, 5)));
        setGraphInsets(stringToInsets(data.get( 1, 6)));
        setLegendFontColor(Tools.stringToColor(data.get( 1, 7)));
        setLegendFont(stringToFont(data.get( 1, 8)));
        setMouseOptions(new DynArray(Tools.raise(data.get( 1, 9), 2)));
        setWestTitle(data.get( 1, 10).toString());
        setWestTitleColor(Tools.stringToColor(data.get( 1, 11)));
        setWestTitleFont(stringToFont(data.get( 1, 12)));
        setSouthTitle(data.get( 1, 13).toString());
        setSouthTitleColor(Tools.stringToColor(data.get( 1, 14)));
        setSouthTitleFont(stringToFont(data.get( 1, 15)));
        setGridColor(Tools.stringToColor(data.get( 1, 16)));
        setAxisFont(stringToFont(data.get( 1, 17)));
        setAxisTextColor(Tools.stringToColor(data.get( 1, 18)));
        setAxisColor(Tools.stringToColor(data.get( 1, 19)));
        setLineColor(Tools.stringToColor(data.get( 1, 20)));
        setLegendColors( new DynArray( Tools.raise( data.get( 1, 21), 2)));
        // Stored data is restored as it was saved, without new bounds; the bounds are restored
        // from their own slots. The sort is reset.
        setGraphData( new DynArray( Tools.raise( data.get( 1, 22), 2)), false, true);
        setPrimaryLabels( new DynArray(Tools.raise(data.get( 1, 23), 2)));
        setSecondaryLabels( new DynArray(Tools.raise(data.get( 1, 24), 2)));
        setIncrement( Tools.uniDouble( data.get( 1, 25)));
        setUpperBound(Tools.uniDouble(data.get( 1, 26)));
        setLowerBound( Tools.uniDouble( data.get( 1, 27)));
        set3DDepth( Tools.uniDouble( data.get( 1, 28)));
        setFooterAngle( Tools.uniInt(data.get( 1, 29)));
        setGraphDataSelect( Tools.uniInt(data.get( 1, 30)));
        setDisplayGrid( Tools.uniBoolean( data.get( 1, 31)));
        setDisplayFooterText( Tools.uniBoolean(data.get( 1, 32)));
        setPieChartNegValOption(Tools.uniBoolean(data.get( 1, 36)));
        setDisplayAverage(Tools.uniBoolean(data.get( 1, 37)));
        // Reverses the double lowering done for slot 38 in getAllData.
        setPrimaryIDs( new EDynArray(Tools.raise(Tools.raise(data.get( 1, 38)))));
        setComparisonColumn(Tools.uniInt(data.toString(1,39)));
        setGroupRoot(data.toString(1,40));
    }


    /**
     * Sets the value attribute of the GraphOptions object.
     *
     * @param options The new value
     */
    public void setValue(GraphOptions options) { // setValue

        // Graph data goes first, without recalculating the bounds or clearing the sort. The
        // increment, bounds and sort copied below then keep the source's values.
        setGraphData( options.getGraphData(), false, false);
        setGraphDataSelect( options.getGraphDataSelect());
        setPrimaryLabels( options.getPrimaryLabels());
        setSecondaryLabels( options.getSecondaryLabels());
        setBackgroundColor( options.getBackgroundColor());
        setNorthTitle( options.getNorthTitle());
        setNorthTitleColor( options.getNorthTitleColor());
        setNorthTitleFont( options.getNorthTitleFont());
        setGraphType( options.getGraphType());
        setGraphSort( options.getGraphSort());
        setLegendColors( options.getLegendColors());
        setLegendFont( options.getLegendFont());
        setLegendFontColor( options.getLegendFontColor());
        setMouseOptions( options.getMouseOptions());
        setWestTitle( options.getWestTitle());
        setWestTitleColor( options.getWestTitleColor());
        setWestTitleFont( options.getWestTitleFont());
        setSouthTitle( options.getSouthTitle());
        setSouthTitleColor( options.getSouthTitleColor());
        setSouthTitleFont( options.getSouthTitleFont());
        setGridColor( options.getGridColor());
        setAxisColor( options.getAxisColor());
        setAxisFont( options.getAxisFont());
        setAxisTextColor( options.getAxisTextColor());
        setIncrement( options.getIncrement());
        setUpperBound( options.getUpperBound());
        setLowerBound( options.getLowerBound());
        set3DDepth( options.get3DDepth());
        setLineColor( options.getLineColor());
        setGraphInsets( options.getGraphInsets());
        setFooterAngle( options.getFooterAngle());
        setDisplayGrid( options.getDisplayGrid());
        setPieChartNegValOption(options.getPieChartNegValOption());

        setDisplayFooterText( options.getDisplayFooterText());
        setPieChartNegValOption(options.getPieChartNegValOption());
        setDisplayAverage( options.getDisplayAverage());
        setGroupRoot(options.getGroupRoot());
        setPrimaryIDs(options.getPrimaryIDs());
        setComparisonColumn(options.getComparisonColumn());
        setLegendPosition(options.getLegendPosition());
    }

    /**
     * Gets the field attribute of the GraphOptions object.
     *
     * @param option the field to retrieve
     * @return the value stored in the field
     */
    public Object getField(int option) { // getField
        // Primitive fields are boxed, so the results can be compared with equals in setField.
        switch (option) {
            case BACKGROUND_COLOR:      return getBackgroundColor();     // Color
            case NORTH_TITLE:           return getNorthTitle();         // String
            case NORTH_TITLE_COLOR:     return getNorthTitleColor();     // Color
            case NORTH_TITLE_FONT:      return getNorthTitleFont();     // Font
            case GRAPH_TYPE:            return new Integer(getGraphType());   // Integer
            case GRAPH_SORT:            return getGraphSort();          // TableSortDescriptor
            case LEGEND_FONT_COLOR:     return getLegendFontColor();     // Color
            case LEGEND_FONT:           return getLegendFont();         // Font
            case MOUSE_OPTIONS:         return getMouseOptions();       // DynArray
            case WEST_TITLE:            return getWestTitle();          // String
            case WEST_TITLE_COLOR:      return getWestTitleColor();      // Color
            case WEST_TITLE_FONT:       return getWestTitleFont();      // Font
            case GRAPH_DATA_SELECT:     return new Integer(getGraphDataSelect());
            case SOUTH_TITLE:           return getSouthTitle();         // String
            case SOUTH_TITLE_COLOR:     return getSouthTitleColor();     // Color
            case SOUTH_TITLE_FONT:      return getSouthTitleFont();      // Font
            case GRID_COLOR:            return getGridColor();          // Color
            case AXIS_COLOR:            return getAxisColor();          // Color
            case LEGEND_COLORS:         return getLegendColors();       // DynArray
            case GRAPH_DATA:            return getGraphData();          // DynArray
            case PRIMARY_LABELS:        return getPrimaryLabels();       // DynArray
            case SECONDARY_LABELS:      return getSecondaryLabels();          // DynArray
            case INCREMENT:             return new Double(getIncrement());         // Double
            case UPPER_BOUND:           return new Double(getUpperBound());       // Double
            case LOWER_BOUND:           return new Double(getLowerBound());       // Double
            case LINE_COLOR:            return getLineColor();          // Color
            case GRAPH_INSETS:          return getGraphInsets();        // Insets
            case DEPTH_3D:              return new Double(get3DDepth());          // Double
            case FOOTER_ANGLE:          return new Integer(getFooterAngle());          // Integer
            case DISPLAY_GRID:          return getDisplayGrid();        // Boolean
            case AXIS_FONT:             return getAxisFont();           // Font
            case AXIS_TEXT_COLOR:       return getAxisTextColor();      // Color
            case DISPLAY_FOOTER_TEXT:   return getDisplayFooterText();  // Boolean
            case PIE_CHART_NEG_VAL_OP:   return getPieChartNegValOption();  // Boolean
        }
        // Every option without a case lands here, including the codes that have no getter branch.
        throw new IllegalArgumentException("" + option + " is not a valid graph option.");
    }

    /**
     * Sets the field attribute of the GraphOptions object.
     *
     * @param option the field to set
     * @param value the new value
     */
    public void setField(int option, Object value) { // setField
        // Reads the current value first. An unknown option therefore throws from getField before
        // the switch, and an equal value returns without firing an event.
        if (getField(option).equals(value)) return;

        switch (option) {
            case BACKGROUND_COLOR:          setBackgroundColor((Color)value); break;
            case NORTH_TITLE:               setNorthTitle((String)value); break;
            case NORTH_TITLE_COLOR:         setNorthTitleColor((Color)value); break;
            case NORTH_TITLE_FONT:          setNorthTitleFont((Font)value); break;
            case GRAPH_TYPE:                setGraphType( (Integer) value); break;
            case GRAPH_SORT:                setGraphSort((TableSortDescriptor)value); break;
            case LEGEND_FONT_COLOR:         setLegendFontColor((Color)value); break;
            case LEGEND_FONT:               setLegendFont((Font)value); break;
            case MOUSE_OPTIONS:             setMouseOptions((DynArray)value); break;
            case WEST_TITLE:                setWestTitle((String)value); break;
            case WEST_TITLE_COLOR:          setWestTitleColor((Color)value); break;
            case WEST_TITLE_FONT:           setWestTitleFont((Font)value); break;
            case GRAPH_DATA_SELECT:         setGraphDataSelect( (Integer) value); break;
            case SOUTH_TITLE:               setSouthTitle((String)value); break;
            case SOUTH_TITLE_COLOR:         setSouthTitleColor((Color)value); break;
            case SOUTH_TITLE_FONT:          setSouthTitleFont((Font)value); break;
            case GRID_COLOR:                setGridColor((Color)value);  break;
            case AXIS_COLOR:                setAxisColor((Color)value );  break;
            case LEGEND_COLORS:             setLegendColors((DynArray)value ); break;
            case GRAPH_DATA:                setGraphData((DynArray)value); break;
            case PRIMARY_LABELS:            setPrimaryLabels((DynArray)value); break;
            case SECONDARY_LABELS:          setSecondaryLabels((DynArray)value); break;
            case INCREMENT:                 setIncrement((Double)value); break;
            case UPPER_BOUND:               setUpperBound((Double)value); break;
            case LOWER_BOUND:               setLowerBound((Double)value); break;
            case LINE_COLOR:                setLineColor((Color)value); break;
            case GRAPH_INSETS:              setGraphInsets((Insets)value); break;
            case DEPTH_3D:                  set3DDepth((Double)value); break;
            case FOOTER_ANGLE:              setFooterAngle((Integer)value); break;
            case DISPLAY_GRID:              setDisplayGrid((Boolean)value); break;
            case AXIS_FONT:                 setAxisFont((Font)value); break;
            case AXIS_TEXT_COLOR:           setAxisTextColor((Color)value); break;
            case DISPLAY_FOOTER_TEXT:       setDisplayFooterText((Boolean)value); break;
            case PIE_CHART_NEG_VAL_OP:      setPieChartNegValOption((Boolean)value); break;
            default:
                throw new IllegalArgumentException("" + option + " is not a valid graph option.");

        }
    }

    /**
     * Tells the Graph Options that one of its properties has changed.
     *
     * @param option the method of GraphChangedEvent that listeners should
     * call to handle this event.
     * @param value the new value of the Graph Option.
     */
    protected void fireEvent(int option, Object value) { // fireEvent
        // A change to the primary labels also announces LEGEND_TEXT, but only while there are
        // fewer than two secondary labels. Once there are two or more, the secondary labels supply
        // the legend text instead.
        if(option==PRIMARY_LABELS && secondary_labels.count() < 2){
            fireEvent(LEGEND_TEXT,value);
        }else if(option==SECONDARY_LABELS && secondary_labels.count() >= 2){
            fireEvent(LEGEND_TEXT,value);
        }
        // EventListenerList stores the listeners as alternating class and listener entries. The
        // loop therefore steps by two, from the end, and the most recently added listener is
        // notified first.
        Object[] listeners = listener_list.getListenerList();

        for (int i = listeners.length-2; i>=0; i-=2) {
            // Only entries registered under GraphChangeListener are notified. Other listener types
            // in the same list are skipped.
            if (listeners[i] == GraphChangeListener.class) {
                ((GraphChangeListener)listeners[i+1]).stateChanged(this, option, value);
            }
        }
    }

    /**
     * Attaches the given listener to this Graph Options.
     *
     * @param listener the listener that will be watching for
     * changes in this Graph Options.
     */
    public void addGraphChangeListener(GraphChangeListener listener) {
        listener_list.add(GraphChangeListener.class, listener);
    }

    /**
     * Removes a previously attached listener from this Graph Options.
     *
     * @param listener the listener that will no longer be watching for
     * changes in this Graph Options.
     */
    public void removeGraphChangeListener(GraphChangeListener listener) {
        listener_list.remove(GraphChangeListener.class, listener);
    }

    /**
     * Gets the northTitle attribute of the GraphOptions object.
     *
     * @return the north title text.
     */
    public String getNorthTitle() {
        return new String(north_title);
    }

    /**
     * Sets the value of the north title.
     *
     * @param value the new north title text.
     */
    public void setNorthTitle(String value) { // setNorthTitle
        // A null title throws NullPointerException here. The String setters all compare the new
        // value first, and equal text fires nothing.
        if (value.equals(north_title)) return;
        north_title = new String (value);
        fireEvent(NORTH_TITLE, value);
    }

    /**
     * Gets the north title Font of the GraphOptions object.
     *
     * @return the north title font.
     */
    public Font getNorthTitleFont() {
        return cloneFont(north_title_font);
    }

    /**
     * Sets the value of north title Font.
     *
     * @param font the new font to use.
     */
    public void setNorthTitleFont(Font font) { // setNorthTitleFont
        // A null font throws here. An equal font returns without cloning or firing.
        if (font.equals(north_title_font)) return;
        north_title_font = cloneFont(font);
        fireEvent(NORTH_TITLE_FONT, north_title_font);
    }

    /**
     * Gets the north title color of this Graph Options.
     *
     * @return the north title color.
     */
    public Color getNorthTitleColor() {
        // The getter rebuilds the color from red, green and blue only, so any alpha is dropped.
        // The setter copies through getRGB, which keeps alpha.
        return new Color(north_title_color.getRed(), north_title_color.getGreen(), north_title_color.getBlue());
    }

    /**
     * Sets the value of the north title color.
     *
     * @param color the new north title color to use.
     */
    public void setNorthTitleColor(Color color) { // setNorthTitleColor
        if (color.equals(north_title_color)) return;
        // Stores a fresh copy, so callers cannot change the stored color through their reference.
        north_title_color = new Color(color.getRGB());
        fireEvent(NORTH_TITLE_COLOR, north_title_color);
    }

    /**
     * Gets the legend font used by this Graph Options.
     *
     * @return the legend font.
     */
    public Font getLegendFont() {
        return cloneFont(legend_font);
    }

    /**
     * Sets the value of the legend font.
     *
     * @param font the new legend font to use.
     */
    public void setLegendFont(Font font) { // setLegendFont
        if (font.equals(legend_font)) return;
        legend_font = cloneFont(font);
        fireEvent(LEGEND_FONT, legend_font);
    }

    /**
     * Gets the legend colors used by this Graph Options.
     *
     * The legend colors are a list of colors to use for graphs
     * that have multiple data series, specified as String color
     * values. Legend elements without a color are given one of
     * the default colors, cycling through the available ones.
     *
     * @return the legend color array.
     */
    public DynArray getLegendColors() {
        // Works on a copy, so the stored colors keep their blanks and the defaults are only filled
        // in the result.
        DynArray colors = new DynArray(legend_colors);
        int count = getLegendCount();
        for(int j=0; j < count; j++){
            // Blank entries up to the legend count take a default color, cycling through the
            // palette. Position 37 reuses the first default color.
            if(colors.toString(j+1).equals(""))
                colors.set(j+1,default_colors[j % default_colors.length]);
        }
        return colors;
    }

    /**
     * Returns the legend Color to be used for a data series of
     * information on a graph. If no color is set for the legend,
     * one of the default colors is returned, cycling through them.
     *
     * @param  legend The legend number on the graph.
     * @return        The color of the legend.
     */
    public Color getLegendColor(int legend) {
        String color = legend_colors.toString(legend);
        if(color.equals("")){
            // Legend numbers start at 1. Legend 1 maps to index 0, and legend 37 wraps back to
            // index 0 of the 36 defaults.
            int color_index = (legend -1) % default_colors.length;
            color = default_colors[color_index];
        }
        // Color.decode throws NumberFormatException on an entry that is not a valid color number.
        return Color.decode(color);
    }

    /**
     * Returns the legend text at the specified index of the
     * graph. The index references the position of the legend item.
     *
     * @param  legend_index the position of the legend item
     * @return the legend text
     */
    public String getLegendText(int legend_index) {
        return secondary_labels.toString(legend_index);
    }

    /**
     * Gets the count of legend items in this Graph.
     *
     * @return the count of legend items.
     */
    public int getLegendCount() {
        return secondary_labels.count();
    }

    /**
     * Returns the footer text at the specified index of the
     * graph. The index references the position of the footer item.
     *
     * @param  index the index value of footer item
     * @return the string from the footer label
     */
    public String getFooterText(int index) {
        return primary_labels.toString(index);
    }

    /**
     * Gets the count of footer items in this Graph.
     *
     * @return the count of label values in the first vector.
     */
    public int getFooterCount() {
        return primary_labels.count();
    }

    /**
     * Sets the value of the legend colors array.
     *
     * @param colors the new legend colors.
     */
    public void setLegendColors(DynArray colors) {
        // An equal array is ignored.
        if (colors.equals(legend_colors)) return;
        // Decoding throws on a malformed color entry
        for (int ct = colors.count(), j = 1; j <= ct; j++){
            // The decoded value is discarded. The call exists only so that a malformed entry
            // throws before anything is stored.
            Color.decode(colors.toString(j));
        }
        legend_colors = new DynArray(colors);
        // A color change is announced as a graph type change, carrying the current type, so
        // listeners redraw the whole graph.
        fireEvent(GRAPH_TYPE, graph_type);
    }

    /**
     * Gets the legend font color of this Graph Options.
     *
     * @return the legend font color.
     */
    public Color getLegendFontColor() {
        return new Color(legend_font_color.getRed(), legend_font_color.getGreen(), legend_font_color.getBlue());
    }

    /**
     * Sets the value of the legend font color.
     *
     * @param color the new legend font color.
     */
    public void setLegendFontColor(Color color) { // setLegendFontColor
        if (color.equals(legend_font_color)) return;
        legend_font_color = new Color(color.getRGB());
        fireEvent(LEGEND_FONT_COLOR, legend_font_color);
    }

    /**
     * Gets the south title text.
     *
     * @return the south title text.
     */
    public String getSouthTitle() {
        return new String(south_title);
    }

    /**
     * Sets the value of the south title.
     *
     * @param value  the new south title text.
     */
    public void setSouthTitle(String value) { // setSouthTitle
        if (value.equals(south_title)) return;
        south_title = new String (value);
        fireEvent(SOUTH_TITLE, south_title);
    }

    /**
     * Gets the south title font used by this Graph Options.
     *
     * @return the south title font.
     */
    public Font getSouthTitleFont() {
        return cloneFont(south_title_font);
    }

    /**
     * Sets the value of south title font.
     *
     * @param font the new south title font to use.
     */
    public void setSouthTitleFont(Font font) { // setSouthTitleFont
        if (font.equals(south_title_font)) return;
        south_title_font = cloneFont(font);
        fireEvent(SOUTH_TITLE_FONT, south_title_font);
    }

    /**
     * Gets the south title color of this Graph Options.
     *
     * @return the south title color.
     */
    public Color getSouthTitleColor() {
        return new Color(south_title_color.getRed(), south_title_color.getGreen(), south_title_color.getBlue());
    }

    /**
     * Sets the value of the south title color.
     *
     * @param color the new south title color to use.
     */
    public void setSouthTitleColor(Color color) { // setSouthTitleColor
        if (color.equals(south_title_color)) return;
        south_title_color = new Color(color.getRGB());
        fireEvent(SOUTH_TITLE_COLOR, south_title_color);
    }

    /**
     * Gets the west title text attribute of this Graph Options.
     *
     * @return the west title text.
     */
    public String getWestTitle() {
        return new String(west_title);
    }

    /**
     * Sets the value of the west title.
     *
     * @param value the new west title text.
     */
    public void setWestTitle(String value) { // setWestTitle
        if (value.equals(west_title)) return;
        west_title = new String (value);
        fireEvent(WEST_TITLE, west_title);
    }

    /**
     * Gets the west title font attribute of the GraphOptions object.
     *
     * @return the west title font.
     */
    public Font getWestTitleFont() {
        return cloneFont(west_title_font);
    }

    /**
     * Sets the value of west title font.
     *
     * @param font the new west title font to use.
     */
    public void setWestTitleFont(Font font) { // setWestTitleFont
        if (font.equals(west_title_font)) return;
        west_title_font = cloneFont(font);
        fireEvent(WEST_TITLE_FONT, west_title_font);
    }

    /**
     * Gets the west title color of this Graph Options.
     *
     * @return the west title color.
     */
    public Color getWestTitleColor() {
        return new Color(west_title_color.getRed(), west_title_color.getGreen(), west_title_color.getBlue());
    }

    /**
     * Sets the value of the west title color.
     *
     * @param color the new west title color to use.
     */
    public void setWestTitleColor(Color color) { // setWestTitleColor
        if (color.equals(west_title_color)) return;
        west_title_color = new Color(color.getRGB());
        fireEvent(WEST_TITLE_COLOR, west_title_color);
    }

    /**
     * Gets the font used by the axis labels of the graph.
     *
     * @return the X and Y axis labeling font.
     */
    public Font getAxisFont() {
        return cloneFont(axis_font);
    }

    /**
     * Sets the font used by the axis labels of the graph.
     *
     * @param font the new X and Y axis labeling font.
     */
    public void setAxisFont(Font font) {
        if (font.equals(axis_font)) return;
        axis_font = cloneFont(font);
        fireEvent(AXIS_FONT, axis_font);
    }

    /**
     * Gets the color of the axis labels' text.
     *
     * @return the color used when displaying axis labels.
     */
    public Color getAxisTextColor() {
        // getRGB keeps alpha, unlike the getters that copy by component.
        return new Color(axis_text_color.getRGB());
    }

    /**
     * Sets the color of the axis labels' text.
     *
     * @param color the new color to use when displaying axis labels.
     */
    public void setAxisTextColor(Color color) {
        if (color.equals(axis_text_color)) return;
        axis_text_color = new Color(color.getRGB());
        fireEvent(AXIS_TEXT_COLOR, axis_text_color);
    }

    /**
     * Gets the mouse options used by this Graph Options.
     *
     * @return the mouse options attributes.
     */
    public DynArray getMouseOptions() {
        return new DynArray(mouse_options);
    }

    /**
     * Sets the value of the mouse options.
     *
     * @param value the new mouse options.
     */
    public void setMouseOptions(DynArray value) { // setMouseOptions
        if (value.equals(mouse_options)) return;
        mouse_options = new DynArray (value);
        fireEvent(MOUSE_OPTIONS, mouse_options);
    }

    /**
     * Returns which graph from the dynamic array is selected from a list box.
     *
     * @return the graph data select
     */
    public int getGraphDataSelect() {
        return graph_data_select;
    }

    /**
     * Sets the value of GRAPH_DATA_SELECT, which determines which graph from the
     * dynamic array is being displayed.
     *
     * @param value the new value of the GRAPH_DATA_SELECT field
     */
    public void setGraphDataSelect(Integer value) {
        // A null value throws here when it is unboxed.
        setGraphDataSelect(value.intValue());
    }

    /**
     * Sets the value of GRAPH_DATA_SELECT, which determines which graph from the
     * dynamic array is being displayed.
     *
     * @param value the new value of the GRAPH_DATA_SELECT field
     */
    public void setGraphDataSelect(int value) {
        // An equal value fires nothing.
        if(value==graph_data_select) return;
        graph_data_select = value;
        fireEvent(GRAPH_DATA_SELECT,new Integer(graph_data_select));
    }

    /**
     * Gets the Table Sort Descriptor used by this Graph Options.
     *
     * @return the TableSortDescriptor attribute used to sort the
     * values displayed in the graph.
     */
    public TableSortDescriptor getGraphSort() {
        // Returns the stored descriptor itself, not a copy, unlike the other getters.
        return graph_sort;
    }

    /**
     * Sets the attribute used to sort the values displayed in the
     * graph.
     *
     * @param value the new graph sort attribute to use.
     */
    public void setGraphSort(TableSortDescriptor value) { //  setGraphSort
        if (value.equals(graph_sort)) return;
        // Stores a clone, so later changes to the caller's descriptor do not alter the sort.
        graph_sort = (TableSortDescriptor)value.clone();
        fireEvent(GRAPH_SORT, graph_sort);
    }

    /**
     * Gets the graph type attribute in use by this Graph Options.
     *
     * @return the graph type.
     */
    public int getGraphType() {
        return graph_type.intValue();
    }

    /**
     * Sets the attribute type of graphing in use.
     *
     * @param type the new graph type.
     */
    public void setGraphType(int type) {
        // Boxes the type and delegates, so both overloads share the range check.
        setGraphType( new Integer(type));
    }

    /**
     * Sets the attribute type of the graphing in use.
     *
     * @param type the new graph type.
     */
    public void setGraphType(Integer type) {
        // Comparing before the range check means that an out-of-range request fires the event even
        // when the type is already 1.
        if (type.equals(graph_type)) return;
        // Only types 0 through 6 are kept. Any other type is stored as 1, and the event still
        // fires.
        if (type.intValue() >=0 && type.intValue() <=6)
            graph_type = type;
        else
            graph_type = new Integer(1);

        fireEvent(GRAPH_TYPE, graph_type);
    }

    /**
     * Gets the graph insets values used by this Graph Options.
     *
     * @return the insets.
     */
    public Insets getGraphInsets() {
        return cloneInsets(graph_insets);
    }

    /**
     * Sets the attribute used to determine the amount of space
     * between the border of the panel and the actual outer edge of
     * the graph displayed.
     *
     * @param value the new insets values.
     */
    public void setGraphInsets(Insets value) { // setGraphInsets
        // The comparison is made on the stored insets. A null value still throws, in cloneInsets.
        if (graph_insets.equals(value)) return;
        graph_insets = cloneInsets(value);
        fireEvent(GRAPH_INSETS, graph_insets);
    }

    /**
     * Gets the background color used on the area behind the graph.
     *
     * @return the color used on the area behind the graph.
     */
    public Color getBackgroundColor() {
        return new Color(background_color.getRed(), background_color.getGreen(), background_color.getBlue());
    }

    /**
     * Sets the background color used on the area behind the graph.
     *
     * @param color the new background color to use.
     */
    public void setBackgroundColor(Color color) { // setBackgroundColor
        if (color.equals(background_color)) return;
        background_color = new Color(color.getRGB());
        fireEvent(BACKGROUND_COLOR, background_color);
    }

    /**
     * Gets the color of the grid lining the graph panel.
     *
     * @return the grid color.
     */
    public Color getGridColor() {
        return new Color(grid_color.getRGB());
    }

    /**
     * Sets the color of the grid lining the graph panel.
     *
     * @param color the new grid color.
     */
    public void setGridColor(Color color) {
        if (color.equals(grid_color)) return;
        grid_color = new Color(color.getRGB());
        fireEvent(GRID_COLOR, grid_color);
    }

    /**
     * Gets the color of the axes.
     *
     * @return the axis color.
     */
    public Color getAxisColor() {
        return new Color(axis_color.getRGB());
    }

    /**
     * Sets the color of the axes.
     *
     * @param color the new axis color.
     */
    public void setAxisColor(Color color) {
        if (color.equals(axis_color)) return;
        axis_color = new Color(color.getRGB());
        fireEvent(AXIS_COLOR, axis_color);
    }

    /**
     * Gets the color of the line graph line.
     *
     * @return the line color.
     */
    public Color getLineColor() {
        return new Color(line_color.getRGB());
    }

    /**
     * Sets the color of the line graph line.
     *
     * @param color the new line color.
     */
    public void setLineColor(Color color) {
        if (color.equals(line_color)) return;
        line_color = new Color(color.getRGB());
        fireEvent(LINE_COLOR, line_color);
    }

    /**
     * Sets the status of the display average attribute. If the
     * attribute is true, then the average of the points will
     * be graphed in addition to the points themselves. If the
     * attribute is false, then just the points themselves will
     * be graphed.
     *
     * @param disp_ave sets the display average value. True = show
     * the average false = don't show the average.
     */
    public void setDisplayAverage(boolean disp_ave) {
        // No equality check is made here, so every call fires an event.
        display_average = disp_ave;
        fireEvent(DISPLAY_AVERAGE, disp_ave);
    }

    /**
     * Gets the status of the display average attribute. If the
     * attribute is true, then the average of the points will
     * be graphed in addition to the points themselves. If the
     * attribute is false, then just the points themselves will
     * be graphed.
     *
     * @return the display average value. True = show the average
     * false = don't show the average.
     */
    public boolean getDisplayAverage() {
        return display_average;
    }

    /**
     * set Graph Data
     * Uses GraphOptions setGraphData(DynArray data, boolean set_bounds, boolean clear_sort)
     *
     * @param data Graph data with correct y axis data
     */
    public void setGraphData(DynArray data) {
        setGraphData(data,true,true);
    }

    /**
     * set Graph Data
     * Sets default values for lower & upper bounds.
     * fires a graph data changed event
     *
     * @param data Graph data with correct y axis data
     * @param set_bounds Boolean indicating whether to set the bounds in the method
     * @param clear_sort Boolean indicating whether to reset the graph sort
     */
    public void setGraphData(DynArray data, boolean set_bounds, boolean clear_sort) {
        // Data equal to the current data is ignored. No cleaning, bound recalculation or event
        // happens.
        if (data.equals(graph_data)) return;
        // A new data set resets the sort unless the caller asks to keep it. setValue and
        // setAllData restore the sort or data exactly, so they pass false or restore it
        // separately.
        if (clear_sort) {
            setGraphSort(new TableSortDescriptor());
        }

        // Clean up data
        String temp_data = data.toString();
        temp_data = Tools.replace(temp_data,"$","");
        temp_data = Tools.replace(temp_data,"%","");
        temp_data = Tools.replace(temp_data,",","");
        temp_data = Tools.replace(temp_data,"*","");
        temp_data = Tools.replace(temp_data,"#","");
        // This writes the cleaned text back into the caller's array, so the argument is changed as
        // well as stored.
        data.setValue(temp_data);

        if (set_bounds) {
            int am;
            // The outer count covers the data rows.
            int am_ct = data.count();
            int vm;
            // The inner count is taken from row 1 only. Every row is scanned to that width.
            int vm_ct = data.count(1);
            double value;
            // Both extremes start at 0, so the computed range always includes zero. Data that is
            // all positive gets a lower bound of 0, and data that is all negative gets an upper
            // bound of 0.
            double min_value = 0;
            double max_value = 0;

            for (am = 1; am <= am_ct; am++) {
                for (vm = 1; vm <= vm_ct; vm++) {
                    // Each cell is parsed after the symbols have been stripped, so a value like
                    // "$1,200" is read as 1200.
                    value = Tools.uniDouble( data.toString( am, vm));
                    min_value = Math.min( min_value, value);
                    max_value = Math.max( max_value, value);
                }
            }

            // Increment of about a tenth of the data range, rounded up to one significant digit
            double magnitude=0;
            double power;
            double difference = max_value - min_value;
            // Finds the power of ten at which the range drops below 10. The loop starts at 10^1.
            // With max 347 and min 0 the difference is 347: 347/10 = 34.7 is still 10 or more, and
            // 347/100 = 3.47 ends the loop with power 100. A range below 10, such as 5, stops at
            // once with value 0.5 and power 10.
            while ((value = difference / (power = Math.pow( 10, magnitude+=1))) >= 10) {

            }
            // Rounds up to one significant digit and divides by ten. With value 3.47 and power 100
            // this gives ceil(3.47) * 100 / 10 = 40. With value 0.5 and power 10 it gives 1.
            double increment = Math.ceil(value) * power / 10;

            // The increment must be set before the bounds. setUpperBound and setLowerBound snap
            // through matchIncrement, which reads the current increment.
            setIncrement( increment);

            if (min_value != 0) {
                // Pads the minimum by one increment beyond its own remainder. With min -23 and
                // increment 10: -23 - 10 - (-3) = -30. Java's % keeps the sign of the dividend, so
                // the remainder is -3 and not 7.
                setLowerBound( min_value - increment - min_value % increment);
            } else {
                setLowerBound( 0);
            }

            if (max_value != 0) {
                // With max 347 and increment 40: 347 + 40 - 27 = 360, the next multiple of 40
                // above the maximum. A maximum that is already a multiple still gains a full
                // increment, so 360 becomes 400.
                setUpperBound( max_value + increment - max_value % increment);
            } else {
                setUpperBound( 0);
            }
        }

        // The copy is stored only after the bounds are set, so listeners to the bound events still
        // see the previous data.
        graph_data = new DynArray(data);
        fireEvent(GRAPH_DATA, graph_data);
    }

    /**
     * Gets the graph data array.
     *
     * @return the graph data array.
     */
    public DynArray getGraphData() {
        return new DynArray(graph_data);
    }

    /**
     * Sets new primary axis labels.
     *
     * @param labels the new primary labels
     */
    public void setPrimaryLabels(DynArray labels) { // setPrimaryLabels
        if (labels.equals(primary_labels)) return;
        primary_labels = new DynArray(labels);
        fireEvent(PRIMARY_LABELS, primary_labels);
    }

    public void setPrimaryIDs( EDynArray ids) {
        // Stores the caller's array itself, and fires no event.
        primary_ids = ids;
    }

    public EDynArray getPrimaryIDs() {
        return primary_ids;
    }

    public void setGroupRoot(String grp_root){
        // Stores the value without firing an event. setComparisonColumn below does the same.
        group_root = grp_root;
    }

    public String getGroupRoot() {
        return group_root;
    }

    public void setComparisonColumn(int column){
        comparison_column = column;
    }

    public int getComparisonColumn() {
        return comparison_column;
    }

    public DynArray getPrimaryLabels() {
        return new DynArray(primary_labels);
    }

    public void setSecondaryLabels(DynArray labels) { // setSecondaryLabels
        if (labels.equals(secondary_labels)) return;
        secondary_labels = new DynArray( labels);
        fireEvent(SECONDARY_LABELS, secondary_labels);
    }

    public DynArray getSecondaryLabels() {
        return new DynArray( secondary_labels);
    }

    public double getIncrement() {
        return increment;
    }

    public void setIncrement(double value) { // setIncrement
        if (value == increment) return;
        // The increment is stored before the event fires, so listeners read the new value.
        increment = value;
        // The increment event fires before the bounds are passed back through their setters.
        fireEvent(INCREMENT, new Double(increment));
        setUpperBound( getUpperBound());
        setLowerBound( getLowerBound());
    }

    public void setIncrement(Double value) { // setIncrement
        setIncrement(value.doubleValue());
    }

    public double getUpperBound() {
        return upper_bound;
    }

    public void setUpperBound(double value) { // setUpperBound
        if (upper_bound == value) return;
        // The equality test uses the raw value, while the stored value is the snapped one. A
        // request of 23 with increment 10 stores 30 and fires 30.
        upper_bound = matchIncrement( value);
        fireEvent(UPPER_BOUND, new Double(upper_bound));
    }

    public void setUpperBound(Double value) { // setUpperBound
        setUpperBound(value.doubleValue());
    }

    public double getLowerBound() {
        return lower_bound;
    }

    public void setLowerBound(double value) { // setLowerBound
        if (value == lower_bound) return;
        // Snaps to the increment the same way as the upper bound, so the result depends on the
        // increment that is current at call time.
        lower_bound = matchIncrement( value);
        fireEvent(LOWER_BOUND, new Double(lower_bound));
    }

    public void setLowerBound(Double value) { // setLowerBound
        setLowerBound(value.doubleValue());
    }

    public double matchIncrement(double value) {
        // Zero, the two extreme doubles and a negative increment pass through unchanged. Every
        // other value is rounded away from zero to a multiple of the increment.
        if (value == 0 || value == Double.MAX_VALUE || value == Double.MIN_VALUE || increment < 0) return value;
        int sign = (value < 0)? -1 : 1;
        value = Math.abs(value);
        // A nonzero magnitude smaller than one increment becomes exactly one increment. With
        // increment 10, 4 gives 10 and -4 gives -10.
        if (value < increment) {
            value = increment;
        } else if (value % increment != 0) {
            // Rounds the magnitude up. With increment 10, 23 gives 30 and -23 gives -30, because
            // the sign is applied again after rounding.
            value += increment - (value % increment);
        }

        return  sign * value;
    }

    public double get3DDepth() {
        return depth_3d;
    }

    public void set3DDepth(Double value) { // set3DDepth
        set3DDepth(value.doubleValue());
    }

    public void set3DDepth(double value) { // set3DDepth
        // An equal value returns before the range check.
        if (value == depth_3d) return;
        // The depth is a fraction from 0.0 to 1.0 inclusive. A value outside that range throws and
        // leaves the current depth unchanged.
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("The 3D Depth must be between 0.0 & 1.0!");
        }
        depth_3d = value;
        fireEvent(DEPTH_3D, new Double(depth_3d));
    }

    /**
     * A null Integer throws here when it is unboxed.
     */
    public void setFooterAngle(Integer angle) {
        setFooterAngle(angle.intValue());
    }

    public void setFooterAngle(int value) {
        if (value == footer_angle) return;
        footer_angle = value;
        fireEvent(FOOTER_ANGLE, new Integer(footer_angle));
    }

    public int getFooterAngle() {
        return footer_angle;
    }

    public boolean getDisplayFooterText() {
        return display_footer_text;
    }

    public void setDisplayFooterText(Boolean value) {
        setDisplayFooterText(value.booleanValue());
    }

    public void setDisplayFooterText(boolean value) {
        if (value == display_footer_text) return;
        display_footer_text = value;
        fireEvent(DISPLAY_FOOTER_TEXT, value);
    }

    public boolean getDisplayGrid() {
        return display_grid;
    }

    public boolean getPieChartNegValOption() {
        return pie_chart_neg_ok;
    }

    public void setDisplayGrid(Boolean value) {
        setDisplayGrid(value.booleanValue());
    }

    public void setPieChartNegValOption(Boolean value) {
        setPieChartNegValOption(value.booleanValue());
    }

    public void setDisplayGrid(boolean value) {
        if (value == display_grid) return;
        display_grid = value;
        fireEvent(DISPLAY_GRID, value);
    }

    public void setPieChartNegValOption(boolean value) {
        if (value == pie_chart_neg_ok) return;
        pie_chart_neg_ok = value;
        fireEvent(PIE_CHART_NEG_VAL_OP, value);
    }

    public void setLegendPosition(Side legendPosition) {
        // No equality check is made here, so every call fires an event, even when the side is
        // unchanged.
        legend_position = legendPosition;
        fireEvent(LEGEND_POSITION, legend_position);
    }

    public Side getLegendPosition() {
        return legend_position;
    }

    /**
     * The copy keeps only the name, style and point size. Other font attributes, such as a
     * fractional size, are not carried over.
     */
    public static Font cloneFont(Font font) {
        return new Font( font.getName(), font.getStyle(), font.getSize());
    }

  /**
   * The values are written in the order top, left, bottom, right at level three of cell 1,1.
   * stringToInsets reads them back in the same order.
   */
  public static String insetsToString(Insets ins) {
    EDynArray value = new EDynArray();
    value.set( 1, 1, 1, ""+ins.top);
    value.set( 1, 1, 2, ""+ins.left);
    value.set( 1, 1, 3, ""+ins.bottom);
    value.set( 1, 1, 4, ""+ins.right);
    return value.toString();
  }

  /**
   * Reads the layout written by insetsToString.
   */
  public static Insets stringToInsets(EDynArray ins) {
    int top = Tools.uniInt(ins.get( 1, 1, 1));
    int left = Tools.uniInt(ins.get( 1, 1, 2));
    int bottom = Tools.uniInt(ins.get( 1, 1, 3));
    int right = Tools.uniInt(ins.get( 1, 1, 4));
    return new Insets( top,left,bottom,right);
  }

  /**
   * Writes the name, then the style, then the size. stringToFont depends on this order.
   */
  public static String fontToString(Font font) {
    EDynArray value = new EDynArray();
    value.set( 1, 1, 1, font.getName());
    value.set( 1, 1, 2, ""+font.getStyle());
    value.set( 1, 1, 3, ""+font.getSize());
    return value.toString();
  }

  /**
   * The size is parsed as an int, so the font is rebuilt at a whole point size.
   */
  public static Font stringToFont(EDynArray value) {
    String name = value.toString(1,1,1);
    int style = Tools.uniInt(value.get(1,1,2));
    int size = Tools.uniInt(value.get(1,1,3));
    return new Font( name, style, size);
  }

  public static Insets cloneInsets(Insets old) {
    return new Insets( old.top, old.left, old.bottom, old.right);
  }


/**
 * These hex strings are decoded with Color.decode. The array length sets the cycle length used by
 * getLegendColors and getLegendColor.
 */
public static final String[] default_colors = new String[36];
   static{
    default_colors[0] = "#f9d900";
    default_colors[1] = "#a9e200";
    default_colors[2] = "#22bad9";
    default_colors[3] = "#0181e2";
    default_colors[4] = "#2f357f";
    default_colors[5] = "#860061";
    default_colors[6] = "#c62b00";
    default_colors[7] = "#ff5700";
    default_colors[8] = "#990099";
    default_colors[9] = "#99cc00";
    default_colors[10] = "#0099ff";
    default_colors[11] = "#cc0066";
    default_colors[12] = "#669900";
    default_colors[13] = "#0068cc";
    default_colors[14] = "#ff9999";
    default_colors[15] = "#009900";
    default_colors[16] = "#0000cc";
    default_colors[17] = "#ccffff";
    default_colors[18] = "#669966";
    default_colors[19] = "#996600";
    default_colors[20] = "#ccffcc";
    default_colors[21] = "#9999ff";
    default_colors[22] = "#ffcc00";
    default_colors[23] = "#009966";
    default_colors[24] = "#660099";
    default_colors[25] = "#cc9900";
    default_colors[26] = "#00cc99";
    default_colors[27] = "#9900cc";
    default_colors[28] = "#ffcc33";
    default_colors[29] = "#00ffcc";
    default_colors[30] = "#cc00ff";
    default_colors[31] = "#ffff66";
    default_colors[32] = "#99ffff";
    default_colors[33] = "#ff66ff";
    default_colors[34] = "#999900";
    default_colors[35] = "#00cccc";
  }
}
