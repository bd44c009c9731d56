package com.obnedor.table;

import com.obnedor.EDynArray;

import java.awt.Color;
import java.awt.Point;

import javax.swing.JProgressBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DynamicTable extends EclipseTable
{
	public DynamicTable(EclipseTableColumn[] cols, DynamicTableDataManager data_manager)
	{
		// The model needs a back-reference to the table, which can only be set once super has
		// built the table.
		super(new DynamicTableModel(data_manager), cols, false, false, false, false);

		// create an instance of a progress bar
		progress_bar = new JProgressBar();
		progress_bar.setForeground(invalid_color);
		progress_bar.setString("Processing");
		progress_bar.setStringPainted(false);
		progress_bar.setBorder(null);

		// Give the model a reference to the table.
		((DynamicTableModel)getModel()).setTable(this);
	}


	/**
	 * Returns a progress bar that can be used to indicate that the user view
	 * is in the process of updating.
	 */
	public JProgressBar getProcessingProgressBar()
	{
		return progress_bar;
	}


	/**
	 * Sets the data and the full data size in the model and updates the line info.
	 */
	public void setData(EDynArray data, int full_data_size)
	{
		((DynamicTableModel)getModel()).setData(data, full_data_size);
		updateLineInfo();
	}


	/**
	 * Returns the row at the top of the visible area.
	 */
	public int getViewStart()
	{
		int res = 0;

		JViewport vp = getViewport();
		if (vp != null)
		{
			// Returns -1 when the point falls below all rows, for example in an empty table.
			res = rowAtPoint(vp.getViewPosition());
		}

		return res;
	}


	/**
	 * Returns the row at the bottom of the visible area.
	 */
	public int getViewEnd()
	{
		int res = 0;

		JViewport vp = getViewport();
		if (vp != null)
		{
			Point p = vp.getViewPosition();
			// The bottom edge is the last pixel inside the viewport, hence the -1. For example,
			// position y 100 and height 200 probe y 299.
			p.y += vp.getViewRect().height - 1;
			res = rowAtPoint(p);

			// if the end point is below the last row, return the last row.
			if (res == -1)
				res = getRowCount() - 1;
		}

		return res;
	}


	/**
	 * Returns the row color for the specified row.
	 */
	public Color getRowColor(int row)
	{
		// Rows not yet loaded show the control color, so the user can tell them from real data.
		if (!((DynamicTableModel)getModel()).isDataValid(row))
			return UIManager.getColor("control");
		else
			return super.getRowColor(row);
	}


	/**
	 * Returns the buffer size of the model.
	 */
	public int getBufferSize()
	{
		return ((DynamicTableModel)getModel()).getBufferSize();
	}


	/**
	 * Returns the viewport container object.
	 */
	private JViewport getViewport()
	{
		if (viewport == null)
		{
			// The viewport is looked up once and cached. If the table is not yet inside a
			// viewport, the lookup is retried on the next call.
			viewport = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, this);
		}

		return viewport;
	}


	/**
	 * Indicates that the specified row has been expanded.
	 */
	public void rowExpanded(int row)
	{
		((DynamicTableModel)getModel()).rowExpanded(row);
	}


	/**
	 * Returns the line number of the first line that has valid data.
	 */
	public int getFirstValidRow()
	{
		return ((DynamicTableModel)getModel()).getFirstValidRow();
	}


	/**
	 * Returns the line number of the last line that has valid data.
	*/
	public int getLastValidRow()
	{
		return ((DynamicTableModel)getModel()).getLastValidRow();
	}


	/**
	 * Deletes count number of rows including and starting at row start_ln.
	 */
	public void deleteRows(int start_ln, int del_ct)
	{
		// With no separate true count, each deleted line is counted as one record.
		deleteRows(start_ln, del_ct, del_ct);
	}


	/**
	 * Deletes count number of rows including and starting at row start_ln.  The
	 * true_del_ct is passed in separately because multi lines are sometimes counted
	 * as 1 record.
	 */
	public void deleteRows(int start_ln, int del_ct, int true_del_ct)
	{
		((DynamicTableModel)getModel()).deleteRows(start_ln, del_ct, true_del_ct);
	}


	/**
	 * Tells the model that additional lines were received and updates the line info.
	 */
	public void additionalLinesReceived(int addl_ct)
	{
		((DynamicTableModel)getModel()).additionalLinesReceived(addl_ct);
		updateLineInfo();
	}


	/**
	 * Returns a table searcher that can search a dynamic table.
	 */
	public DynamicTableModel.SearchRequest createSearchRequest(String search_str, int start_row, int start_col)
	{
		return ((DynamicTableModel)getModel()).createSearchRequest(search_str, start_row, start_col);
	}


	private JViewport viewport;
	private JProgressBar progress_bar;

	private Color invalid_color = UIManager.getColor("blueText");
}
