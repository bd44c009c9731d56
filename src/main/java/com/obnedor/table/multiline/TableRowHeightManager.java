package com.obnedor.table.multiline;

import com.obnedor.table.EclipseMultilineDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.table.ViewManager;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Keeps per-row heights in step with multiline columns by posting RowHeightInvalidationEvents on
 * the system queue and resizing rows when they are processed.
 */
public class TableRowHeightManager implements PropertyChangeListener, TableViewChangeListener {
	
	protected EclipseTable table;
	protected boolean hadMultilinedCols;
	
	public TableRowHeightManager(EclipseTable table) {
		this.table = table;
		ViewManager vm = table.getViewManager();
		if (vm != null) {
			vm.addTableViewChangeListener(this);
		}
	}
	
	/** Called when a new column is added to the table */
	public void newColumnAdded(TableColumn col) {
		if (col instanceof EclipseTableColumn) {
			if (((EclipseTableColumn)col).isMultiLined()) {
				col.addPropertyChangeListener(this);
			}
		}
		invalidateAllLines();
	}
	
	/**
	 * Removes the width listener added in newColumnAdded; rows are not invalidated here.
	 */
	public void columnRemoved(TableColumn col) {
		if (col instanceof EclipseTableColumn) {
			if (((EclipseTableColumn)col).isMultiLined()) {
				col.removePropertyChangeListener(this);
			}
		}
	}
	
	/**
	 * Deleted rows need no new height; other changes rework just the rows the event names.
	 */
	public void tableChanged(TableModelEvent e) {
		if (e.getType() != TableModelEvent.DELETE) {
			invalidateLines(e.getFirstRow(), e.getLastRow());
		}
	}

	/** This method is called in response to changes in the width of the multiline
	 *  columns.  */
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("width") || e.getPropertyName().equals("minWidth")) {
			invalidateAllLines();
		}
	}

	/** This method is called if the entire table view was changed; this means invalidate
	 *  EVERYTHING */
	public void tableViewChanged(TableViewChangeEvent evt) {
		invalidateAllLines();
	}
	
	// This method tells the listener that everything needs to be recomputed
	protected void invalidateAllLines() {
		// Integer.MAX_VALUE is cut down to the last row when the event is processed.
		invalidateLines(0, Integer.MAX_VALUE);
	}
	
	protected void invalidateLines(int start, int end) {
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		queue.postEvent(new RowHeightInvalidationEvent(table, start, end));
	}
	
	/**
	 *  Merges a new row height invalidation event into an existing one, so the
	 *  existing event covers the union of both row ranges.
	 *
	 *  @param existingEvent
	 *     the event already pending
	 *  @param newEvent
	 *     the event to be merged into it
	 *  @return
	 *     the existing event, widened to cover both ranges
	 */
	public AWTEvent coalesceEvents(RowHeightInvalidationEvent existingEvent, RowHeightInvalidationEvent newEvent) {
		int new_st = Math.min(existingEvent.getStartRow(), newEvent.getStartRow());
		int new_end = Math.max(existingEvent.getEndRow(), newEvent.getEndRow());
		existingEvent.setStartRow(new_st);
		existingEvent.setEndRow(new_end);
		return existingEvent;
	}

	/**
	 * Clamps the range to the current rows, so 0..Integer.MAX_VALUE with 10 rows becomes 0..9;
	 * with no rows the end is -1 and the loop does nothing.
	 */
	public void processRowHeightInvalidationEvent(RowHeightInvalidationEvent e) {
		int st_row = Math.max(e.getStartRow(), 0);
		int end_row = Math.min(e.getEndRow(), table.getRowCount()-1);
		resetSizes(st_row, end_row);
	}

	/**
	 * Row heights are set on the event thread, whichever thread delivered the event.
	 */
	protected void resetSizes(final int row, final int end_row) {
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			public void run() {
				resetSizesImp(row, end_row);
			}
		});
	}
	
	private void resetSizesImp(int st_row, int end_row) {
		EclipseTableColumnModel cmdl = (EclipseTableColumnModel)table.getColumnModel();
		EclipseTableColumn[] cols = cmdl.getMultiLinedColumns();
		EclipseTable header_table = table.getRowHeadingTable();
		EclipseTableColumn[] h_cols = header_table == null ? null :
		                             ((EclipseTableColumnModel)header_table.getColumnModel()).getMultiLinedColumns();
		// The row heading table counts too, so its multiline cells can also make a row taller.
		boolean has_multi = cols.length > 0 || (h_cols != null && h_cols.length > 0);
		int dflt_height = table.getRowHeight();
		if (has_multi) {
			// Rows never go below the table's default height; only changed heights are set, to
			// avoid extra layout work.
			for (int row=st_row; row<=end_row; row++) {
				int curr_height = table.getRowHeight(row);
				int new_height = Math.max(dflt_height, calculateTableRowHeight(table, cols, row));
				if (h_cols != null) {
					new_height = Math.max(new_height, calculateTableRowHeight(header_table, h_cols, row));
				}
				if (new_height != curr_height) {
					table.setRowHeight(row, new_height);
				}
			}
		} else if (hadMultilinedCols) {
			// No multiline columns any more, so revert to the default row height
			table.setRowHeight(dflt_height);
		}
		// Recorded after the reset so the next pass knows whether a revert is needed.
		hadMultilinedCols = has_multi;
		table.revalidate();
		table.repaint();
	}
	
	/** Determines the actual height needed on a line.  */
	protected int calculateTableRowHeight(EclipseTable table, EclipseTableColumn[] cols, int row) {
		int height = 0;
		for (int i=0; i<cols.length; i++) {
			if (cols[i].isVisible()) {
				int col = cols[i].getModelIndex();
				TableCellRenderer renderer = cols[i].getCellRenderer();
				// This is a little awkward- we obviously need a multiline renderer for this table to work
				// But we also to have an instance of it to get the multiline- so we assume it is its own renderer
				// and call it by itself to get the height of the needed multilines
				EclipseMultilineDisplayRenderer comp = (EclipseMultilineDisplayRenderer)
				                                        renderer.getTableCellRendererComponent(table, table.getValueAtAbsolute(row, col), true, true, row, col);
				height = Math.max(height, comp.calculateTrueHeight(cols[i].getWidth()));
			}
		}
		return height;
	}
}
