package com.obnedor.table.multiline;

import com.obnedor.table.EclipseTable;

import java.awt.AWTEvent;

/**
 * Carries an inclusive row range; coalesceEvents widens one pending event instead of queueing
 * many.
 */
public class RowHeightInvalidationEvent extends AWTEvent {
    protected int startRow;
    protected int endRow;
    /**
     * Custom AWT event id; must not clash with other ids posted to the system queue.
     */
    public static final int EVENT_ID = 2003;
    /** An AWTEvent used to trigger the row heights to be reset
     *  for changes in the multiline columns or the model data.
     */
    public RowHeightInvalidationEvent (EclipseTable src, int st_row, int end_row) {
        super(src, EVENT_ID);
        setStartRow(st_row);
        setEndRow(end_row);
    }
    public int getStartRow() {
        return startRow;
    }
    public void setStartRow(int row) {
        startRow = row;
    }
    public int getEndRow() {
        return endRow;
    }
    public void setEndRow(int row) {
        endRow = row;
    }
}
