package com.obnedor.table;

import com.obnedor.EDynArray;

/**
 * Compares cells by the string form of their first value.
 *
 */
public class IDCellComparator implements ETableComparator {

    @Override
	public int compare(EDynArray data, int row1, int col1, int row2, int col2) {
		// Orders rows by plain string comparison of the first value of each cell.
		return data.toString(row1, col1, 1).compareTo(data.toString(row2, col2, 1));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
    @Override
	public boolean equals(Object o1) {
		// Any two instances of the same comparator class are equal, as they hold no state.
		return o1 != null && o1.getClass() == getClass();
	}

    @Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
