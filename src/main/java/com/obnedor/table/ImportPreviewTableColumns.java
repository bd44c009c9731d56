package com.obnedor.table;

import com.obnedor.EDynArray;

import javax.swing.event.ChangeEvent;

/**
 * Event fired to register the number of columns, and the column headers
 * displayed in import preview table and passed to ImportPreviewTableListener
 * interface methods.
 *
 */
public class ImportPreviewTableColumns extends ChangeEvent {
	/**
	 * The constructor replaces this initial empty array with the one it is given.
	 */
	EDynArray columnHeaders = new EDynArray();

	/**
	 *
	 * @param source
	 * @param columnHeaders EDynArray of EDynArray rows, each containing the column
	 *            heading values for a table column.
	 */
	public ImportPreviewTableColumns(Object source, EDynArray columnHeaders) {
		super(source);

		this.columnHeaders = columnHeaders;
	}

	public EDynArray getColumnHeaders() {
		return this.columnHeaders;
	}
}
