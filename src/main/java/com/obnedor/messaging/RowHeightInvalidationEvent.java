package com.obnedor.messaging;

import java.awt.AWTEvent;

import javax.swing.JTable;

/**
 * This event tells a table to recalculate the row heights for the
 * provided row range.
 */
public class RowHeightInvalidationEvent extends AWTEvent
{

	private static final long serialVersionUID = 1L;
	protected int startRow;
	protected int endRow;
	/**
	 * AWT reserves ids up to AWTEvent.RESERVED_ID_MAX, and this id lies above that range.
	 */
	public static final int EVENT_ID = 2003;

	/**
	 * Creates a new <code>RowHeightInvalidationEvent</code> instance with the provided
	 * source table and first and last rows to invalidate.
	 * @param src the table that the calculations will take place for.
	 * @param st_row the first row to invalidate.
	 * @param end_row the last row to invalidate.
	 */
	public RowHeightInvalidationEvent(JTable src,int st_row,int end_row)
	{
		// The table becomes the event source, and handlers get it back through getSource().
		super(src,EVENT_ID);
		// Rows are stored as given, with no ordering or bounds check between start and end.
		setStartRow(st_row);
		setEndRow(end_row);
	}
	/**
	 * Gets the index of the first row to invalidate.
	 * @return the index of the first row to invalidate.
	 */
	public int getStartRow()
	{
		return startRow;
	}
	/**
	 * Sets the index of the first row to invalidate.
	 * @param row the index of the first row to invalidate.
	 */
	public void setStartRow(int row)
	{
		startRow = row;
	}
	/**
	 * Gets the index of the last row to invalidate.
	 * @return the index of the last row to invalidate.
	 */
	public int getEndRow()
	{
		return endRow;
	}
	/**
	 * Sets the index of the last row to invalidate.
	 * @param row the index of the last row to invalidate.
	 */
	public void setEndRow(int row)
	{
		endRow = row;
	}
}
