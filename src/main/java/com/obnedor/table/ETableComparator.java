package com.obnedor.table;

import com.obnedor.EDynArray;

/**
 * Interface used for comparing data in a Eclipse Table.
 * 
 */
public interface ETableComparator {

	/**
	 * Compares two rows of the table data.
	 * 
	 * @param data
	 *            The table data to compare
	 * @param ValA
	 *            The Row
	 * @param ValB
	 *            The Row
	 * @param addl_data
	 *            Additional data
	 * @param col_number
	 *            The column number
	 * @return the comparison result
	 */
	public int compare(EDynArray data, int ValA, int ValB, int addl_data, int col_number);
}
