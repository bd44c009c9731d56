/*
 * Orders two cells by their boolean value, with false before true and equal values tied.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;

public class YNComparator implements ETableComparator {

	public int compare(EDynArray data, int row1, int col1, int row2, int col2) {
		boolean left, right;
		left = data.toBoolean(row1, col1, 1);
		right = data.toBoolean(row2, col2, 1);

		if(left == right)
			return 0;
		if(left && !right)
			return 1;
		return -1;
	}

	/**
	 * Comparators are equal only when they are the same instance.
	 */
	public boolean equals(Object o1) {
		return this == o1;
	}

}
