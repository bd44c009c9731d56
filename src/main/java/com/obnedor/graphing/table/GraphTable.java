package com.obnedor.graphing.table;

import com.obnedor.DynArray;
import com.obnedor.EDynArray;
import com.obnedor.graphing.GraphChangeListener;
import com.obnedor.graphing.GraphContainer;
import com.obnedor.graphing.GraphOptions;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumnModel;

/**
 * This simple class renders graph data in an editable table view. It
 * interchanges data with the GraphOptions class that is passed in at
 * construction time.
 */
public class GraphTable extends EclipseTable implements GraphChangeListener {
    /**
     * Create a GraphTable using the information in the 'graph_options'.
     */
    public GraphTable(GraphOptions graph_options,
                      GraphContainer graph_container) {
        // The model is built before this object exists, so it is linked back to the table and
        // options just below rather than through its constructor.
        super(new GraphModel(), new EclipseTableColumnModel(),
                false, false, true, false);

        GraphModel tmodel = (GraphModel) getModel();
        // Until this runs the model has no table, and its sort override skips pushing data back to
        // the graph options.
        tmodel.setGraphTable(this, graph_options);
        ((EclipseTableHeader) getTableHeader()).setSortOnChange(true);

        this.graph_options = graph_options;
        this.graph_container = graph_container;
        // Registered only after the fields are set, since later option changes arrive through
        // stateChanged and valueChanged reads graph_options.
        graph_options.addGraphChangeListener(this);

        // only a single row can be selected on the GraphTable
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //settings are not saved and restored
        setSaveSettingsEnabled(false);

        // add the primary tick-labels as the row headings
        setRowHeadings(graph_options.getPrimaryLabels());

        // add the secondary tick-labels as column headings
        setColumnHeadings(graph_options.getSecondaryLabels());

        //add graph data
        setData(new EDynArray(graph_options.getGraphData()), true, "row_headings", graph_options.getPrimaryLabels());
    }

    //react to changes made in the graph options
    @Override
    public void stateChanged(Object source, int event_type, Object value) {
        // Event codes come from GraphOptions; codes not listed here are ignored. A sort event
        // reaches GraphModel.sort, which writes data and labels back to the options.
        switch (event_type) {
            case GraphOptions.GRAPH_DATA:    // graph data
                setData(new EDynArray(value), true);
                break;
            case GraphOptions.PRIMARY_LABELS:    // primary labels
                setRowHeadings((DynArray) value);
                break;
            case GraphOptions.SECONDARY_LABELS:    // secondary labels
                setColumnHeadings((DynArray) value);
                break;
            case GraphOptions.GRAPH_SORT:     // table sort
                setSort((TableSortDescriptor) value);
                break;
            case GraphOptions.GRAPH_DATA_SELECT:    // selected row
                // A negative row from the options is ignored by selectRow.
                selectRow(((Integer) value).intValue());
                break;
        }
    }

    protected void selectRow(int row) {
        if (row >= 0) {
            // Keeps the current column so a row change does not move the cursor sideways; with no
            // column selected (-1) it falls back to column 0.
            int col = Math.max(0, getSelectedColumn());
            selectCellAt(row, col);
        }
    }

    /**
     * Replaces every view column. Labels are 1-based in the DynArray while model indexes are
     * 0-based, so label j+1 maps to model column j.
     */
    public void setColumnHeadings(DynArray data) {
        int new_col_count = data.count();
        int old_col_count = getColumnCount();

        TableColumnModel tcm = getColumnModel();
        for (int j = 0; j < old_col_count; j++) {
            // Always removes index 0 because the model shifts the remaining columns down after
            // each removal.
            tcm.removeColumn(tcm.getColumn(0));
        }
        for (int j = 0; j < new_col_count; j++) {
            EclipseTableColumn column = TableColumnFactory.createNumberColumn(data.toString((j + 1)),
                    2, 0, false, true, false, true, -1);
            // Binds view column j to model column j so the data keeps its order no matter how the
            // column was created.
            column.setModelIndex(j);
            tcm.addColumn(column);
        }
    }

    /**
     * Rebuilds the whole row-header table on each call; the headings are also stored as
     * "row_headings" additional data so they travel with the rows when sorted.
     */
    public void setRowHeadings(DynArray row_headings) {
        int row_count = row_headings.count();

        // This method creates a custom cell-renderer for the row headings.
        // A new JTable with one column holds the row headings and uses the
        // custom cell-renderer; it is then bound to the row-header of the
        // JScrollPane.
        JScrollPane scroll_pane = (JScrollPane) getScrollContainer();
        // One row per heading; with no headings the header table is empty and the width stays 0.
        JTable row_table = new JTable(row_count, 1);
        int header_width = 0;
        RowHeaderRenderer renderer = new RowHeaderRenderer(this);

        for (int j = 0; j < row_count; j++) {
            String heading = row_headings.toString(j + 1);
            renderer.setText(heading);
            // The widest rendered heading sets the header width, e.g. headings of 40 and 65 pixels
            // give 65 plus 10 of padding.
            header_width = Math.max(header_width, renderer.getPreferredSize().width);
            row_table.setValueAt(heading, j, 0);
            setRowHeading(j, heading);
        }

        row_table.setPreferredScrollableViewportSize(new Dimension(header_width + 10, 0));
        row_table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        row_table.setEnabled(false);
        row_table.setShowGrid(false);
        // Without matching heights the headings drift out of line with the data rows as the user
        // scrolls.
        row_table.setRowHeight(getRowHeight());     //ensure row-heights match the rows of actual data.
        scroll_pane.setRowHeaderView(row_table);
        scroll_pane.repaint();
    }

    public DynArray getRowHeadings() {
        // Reads the headings back from the additional data, so after a sort they come back in the
        // sorted row order.
        return new DynArray(getAdditionalData("row_headings"));
    }

    public String getRowHeading(int row) {
        return getAdditionalData("row_headings", row).toString();
    }

    public void setRowHeading(int row, String value) {
        setAdditionalData("row_headings", value, row);
    }

    /**
     * Returns the container (or scroll pane) for this table. The default is to
     * return a JScrollPane. The container is created once and then reused.
     */
    @Override
    public Container getScrollContainer() {
        // Cached so the row header set on the pane survives; a fresh container each call would
        // lose it.
        if (scroll_container == null) {
            scroll_container = super.getScrollContainer();
        }

        return scroll_container;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // graph_options is null while the superclass constructor is still running, so selection
        // events from that time are not forwarded.
        super.valueChanged(e);
        if (graph_options != null) {
            graph_options.setGraphDataSelect(getSelectedRow());
        }
    }

    Container scroll_container;
    GraphOptions graph_options;
    GraphContainer graph_container;

    // Define a nested class that can sort the data correctly.
    protected static class GraphModel extends EclipseTableModel {
        public GraphModel() {
            // Sorting is customised so the graph follows the new row order of the table.
            super(false);
        }

        public void setGraphTable(GraphTable graph_table, GraphOptions graph_options) {
            this.graph_table = graph_table;
            this.graph_options = graph_options;
        }

        @Override
        public void sort(TableSortDescriptor sort_info) {
            // A single -1 entry stands in for "no row to track" through the sort.
            sort(sort_info, new int[]{-1});
        }

        @Override
        public int[] sort(TableSortDescriptor sort_info, int[] original_row) {
            // The table is sorted first so the data and headings read below are already in the new
            // order.
            int[] return_value = super.sort(sort_info, original_row);

            // in addition to simply notifying the graph canvas that the
            // table has sorted, the graph must get the data in order to
            // update and repaint.
            if (graph_table != null) {
                DynArray primary_data = graph_table.getRowHeadings();
                DynArray graph_data = new DynArray(graph_table.getData());
                // Data is sent before the labels so the graph repaints with both in the same
                // order.
                graph_options.setGraphData(graph_data, false, false);
                graph_options.setPrimaryLabels(primary_data);
            }
            return return_value;
        }

        GraphTable graph_table;
        GraphOptions graph_options;
    }
}
