/*
 * Keeps each JTable row at least as tall as the component that column 0's renderer returns for it.
 * Changes to the "width" or "minWidth" properties, model changes other than deletes, and view
 * changes each post a RowHeightInvalidationEvent for a row range to the system event queue.
 * coalesceEvents widens one pending event to cover both ranges. processRowHeightInvalidationEvent
 * clamps the range to real rows, and resetSizesImp later sets each row to the larger of the
 * table's default height and the rendered height.
 */
package com.obnedor.messaging;

import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table Row height manager.
 * 
 */

public class TableRowHeightManager implements PropertyChangeListener
{

    protected JTable table;

    /**
     * Create a new table row height manager for the specified table.
     * 
     * @param table
     */
    public TableRowHeightManager(JTable table)
    {
        this.table = table;
        // The listener is attached to the table itself, so only the table's own "width" and
        // "minWidth" property changes trigger a full recalculation.
        table.addPropertyChangeListener(this);
    }

    public void tableChanged(TableModelEvent e)
    {
        // Deleted rows are skipped because there is no row left to resize.
        if (e.getType() != TableModelEvent.DELETE)
            invalidateLines(e.getFirstRow(), e.getLastRow());
    }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        if (e.getPropertyName().equals("width") || e.getPropertyName().equals("minWidth"))
            invalidateAllLines(); // adjust the row heights
    }

    public void tableViewChanged(TableViewChangeEvent evt)
    {
        invalidateAllLines();
    }

    /**
     * Invalidate all lines in the table.
     */
    protected void invalidateAllLines()
    {
        // Integer.MAX_VALUE stands for "to the last row"; processRowHeightInvalidationEvent clamps
        // it to the row count.
        invalidateLines(0, Integer.MAX_VALUE);
    }

    /**
     * Invalidates the lines in the specified range, inclusive.
     * 
     * @param start
     *            - start line
     * @param end
     *            - end line
     */
    protected void invalidateLines(int start, int end)
    {
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // Posting defers the recalculation to the event dispatch thread instead of doing it inside
        // the listener call.
        queue.postEvent(new RowHeightInvalidationEvent(table, start, end));
    }

    public AWTEvent coalesceEvents(RowHeightInvalidationEvent existingEvent, RowHeightInvalidationEvent newEvent)
    {
        // The merged range spans both: pending rows 3–5 and new rows 10–12 become 3–12, so rows
        // 6–9 are recomputed too.
        int new_st = Math.min(existingEvent.getStartRow(), newEvent.getStartRow());
        int new_end = Math.max(existingEvent.getEndRow(), newEvent.getEndRow());
        existingEvent.setStartRow(new_st);
        existingEvent.setEndRow(new_end);
        return existingEvent;
    }

    public void processRowHeightInvalidationEvent(RowHeightInvalidationEvent e)
    {
        // With 20 rows, a range of 0 to Integer.MAX_VALUE becomes 0–19; on an empty table end_row
        // is -1 and the loop in resetSizesImp does nothing.
        int st_row = Math.max(e.getStartRow(), 0);
        int end_row = Math.min(e.getEndRow(), table.getRowCount() - 1);
        resetSizes(st_row, end_row);
    }

    protected void resetSizes(final int row, final int end_row)
    {
        new EclipseThreadWorker<Void>() {

            @Override
            protected Void run()
            {
                resetSizesImp(row, end_row);
                return null;
            }

        }.runLaterWithSwingUI();
    }

    private void resetSizesImp(int st_row, int end_row)
    {

        // The table-wide row height acts as a floor, so rows never shrink below it.
        int dflt_height = table.getRowHeight();
        boolean haveChanges = false;

        for (int row = st_row; row <= end_row; row++)
        {
            int curr_height = table.getRowHeight(row);
            int calculatedHeight = calculateTableRowHeight(row);
            // With a default of 16, a rendered height of 40 gives 40 and a rendered height of 0
            // gives 16.
            int new_height = Math.max(dflt_height, calculatedHeight);

            // Only rows whose height actually differs are set.
            if (new_height != curr_height)
            {
                haveChanges = true;
                table.setRowHeight(row, new_height);
            }

        }

        if (haveChanges | true)
        {
            table.revalidate();
            table.repaint();
        }
    }

    protected int calculateTableRowHeight(int row)
    {

        int height = 0;
        int col = 0;

        // the renderer of column 0 is assumed to determine the row height
        TableColumn column = table.getColumnModel().getColumn(0);
        TableCellRenderer renderer = column.getCellRenderer();
        // The renderer is asked for this row's column-0 value as selected and focused, and the
        // result is the returned component's current height.
        Component comp = renderer.getTableCellRendererComponent(table, table.getValueAt(row, col), true, true, row, col);

        height = Math.max(height, comp.getHeight());

        return height;
    }


}
