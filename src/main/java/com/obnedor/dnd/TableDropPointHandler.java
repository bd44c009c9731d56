/*
 * Follows a drag over an EclipseTable and draws a red insertion line above or below the row under
 * the pointer. On dragEnter, checkIsDragActive asks the table's transfer handler whether the
 * incoming flavors can be imported and whether the flavor allows selection changes. dragOver then
 * updates the target row rectangle and its half, and paintDropPoint draws the line from that
 * state. Entering through a viewport targets the position after the last row and saves the prior
 * selection, which exitedViewport restores. On exit or drop, cleanup resets all of this state and
 * the selection colors.
 */
package com.obnedor.dnd;

import com.obnedor.table.EclipseTable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.TooManyListenersException;

import javax.swing.JViewport;
import javax.swing.TransferHandler;

public class TableDropPointHandler implements DropTargetListener
{

	/**
	 * True when the pointer is in the lower half of the target row, so the line sits on that row's
	 * bottom edge.
	 */
	protected boolean is_after;
	protected boolean drag_active;
	protected boolean change_sel;
	protected EclipseTable src_table;
	/**
	 * Rectangle of column 0 of the target row, or null when no row is targeted.
	 */
	protected Rectangle sel_rect;
	protected Color highlight_fg;
	protected Color highlight_bg;
	protected boolean is_viewport;
	/**
	 * Row and column selection saved on entering the viewport, to be restored on leaving it.
	 */
	protected int[] sv_rows;
	protected int[] sv_cols;

	public TableDropPointHandler(EclipseTable src_table)
	{
		super();
		this.src_table = src_table;
		try {
			// A standard DropTarget holds one listener, so when another is already registered the
			// exception is caught and this handler is not attached.
			src_table.getDropTarget().addDropTargetListener(this);
		}
		catch (TooManyListenersException tml_exc) {
			;
		}
	}

	public boolean getIsAfterSelection()
	{
		return is_after;
	}

	public boolean isDragActive()
	{
		return drag_active;
	}

	public boolean shouldChangeSelectionWhileDragging()
	{
		return change_sel;
	}

	public void dragEnter(DropTargetDragEvent dtdce)
	{
		checkIsDragActive(dtdce);
		// Both colors are saved before anything changes so that cleanup can restore them. While a
		// drag is active, selected rows are painted in the normal colors.
		highlight_fg = src_table.getSelectionForeground();
		highlight_bg = src_table.getSelectionBackground();
		if (drag_active && change_sel) {
			src_table.setSelectionBackground(src_table.getBackground());
			src_table.setSelectionForeground(src_table.getForeground());
		}
	}

	public void dragExit(DropTargetEvent dte)
	{
		if (is_viewport) {
			exitedViewport();
		}
		cleanup();
	}

	public void drop(DropTargetDropEvent dtde)
	{
		cleanup();
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
		return;
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
		if (drag_active && change_sel) {
			Point p = dtde.getLocation();
			int row = src_table.rowAtPoint(p);
			if (row >= 0) {
				Rectangle new_rect = src_table.getCellRect(row, 0, true);
				// Example: a row with y 20 and height 16, pointer at y 29: 29 - 20 = 9 > 8, so
				// is_after is true and paintDropPoint draws at 36.
				boolean new_is_after = ((p.y - new_rect.y) > (new_rect.height / 2));
				// The table repaints only when the target row or half changes, not on every
				// dragOver event.
				if (sel_rect == null || !new_rect.equals(sel_rect) ||
					new_is_after != is_after)
				{
					sel_rect = new_rect;
					is_after = new_is_after;
					src_table.invalidate();
					src_table.repaint();
				}
			}
		}
	}

	public void paintDropPoint(Graphics g)
	{
		if (drag_active && change_sel && sel_rect != null) {
			Color sv_color = g.getColor();
			g.setColor(Color.red);
			// Two adjacent one-pixel lines at y-1 and y form a two-pixel marker, and the Graphics
			// color is put back afterwards.
			int y = ((is_after) ? (sel_rect.y + sel_rect.height) : sel_rect.y);
			g.drawLine(0, y - 1, src_table.getWidth(), y - 1);
			g.drawLine(0, y, src_table.getWidth(), y);
			g.setColor(sv_color);
		}
	}

	protected void cleanup()
	{
		drag_active = false;
		// Every field returns to its pre-drag value and the saved selection colors go back onto
		// the table.
		change_sel = true;
		sel_rect = null;
		src_table.setSelectionBackground(highlight_bg);
		src_table.setSelectionForeground(highlight_fg);
		is_viewport = false;
		sv_rows = null;
		sv_cols = null;
	}

	protected void checkIsDragActive(DropTargetDragEvent dtde)
	{
		TransferHandler th = src_table.getTransferHandler();
		// An ETransferHandler chooses the importable flavor itself, and the cast expects it to be
		// a TableDataFlavor. Any other handler only answers canImport, and selection changes stay
		// allowed.
		if (th instanceof ETransferHandler) {
			TableDataFlavor flavor = (TableDataFlavor)
				((ETransferHandler) th).getFlavorToImport(
					src_table, dtde.getCurrentDataFlavors());
			if (flavor != null) {
				drag_active = true;
				change_sel = flavor.shouldChangeSelectionWhileDragging();
			} else {
				drag_active = false;
				change_sel = true;
			}
		} else {
			drag_active = th.canImport(src_table, dtde.getCurrentDataFlavors());
			change_sel = true;
		}

		// A drag that arrives through a JViewport target is treated as aiming past the end of the
		// table.
		if (dtde.getDropTargetContext().getComponent() instanceof JViewport) {
			enteredViewport();
		}
	}

	protected void enteredViewport()
	{
		is_viewport = true;
		if (drag_active && change_sel) {
			// When the table has rows, the line goes after the last row, which becomes the sole
			// selection in column 0. An empty table gets no line and saves no selection.
			int last_row = src_table.getRowCount() - 1;
			if (last_row >= 0) {
				sel_rect = src_table.getCellRect(last_row, 0, true);
				is_after = true;
				sv_rows = src_table.getSelectedRows();
				sv_cols = src_table.getSelectedColumns();
				src_table.setRowSelectionInterval(last_row, last_row);
				src_table.setColumnSelectionInterval(0, 0);
			} else {
				sel_rect = null;
				sv_rows = null;
				sv_cols = null;
			}
		}
	}

	protected void exitedViewport()
	{
		// The selection is restored only when one was saved, by re-adding each saved row and
		// column as a one-cell interval.
		if (drag_active && change_sel && sv_rows != null && sv_cols != null) {
			src_table.clearSelection();
			for (int i = 0; i < sv_rows.length; i++) {
				src_table.addRowSelectionInterval(sv_rows[i], sv_rows[i]);
			}
			for (int i = 0; i < sv_cols.length; i++) {
				src_table.addColumnSelectionInterval(sv_cols[i], sv_cols[i]);
			}
		}
	}
}
