package com.obnedor.table;

import com.obnedor.EDynArray;

/**
 * This sorts aging text in a sensible order, based on its first character
 */
public class LedgerAgeComparator implements ETableComparator {
	public int compare(EDynArray data, int row1, int col1, int row2, int col2) {
		// convert non-numeric column contents to values that sort appropriately
		int pos1 = convertStrings(data.toString(row1, col1, 1));
		int pos2 = convertStrings(data.toString(row2, col2, 1));

		// Subtraction is safe since the codes range only from -1 to 7.
		return pos1 - pos2;
	}

	private int convertStrings(String original) {
		original = original.toUpperCase();
		if (original.isEmpty())
			return -1;
		// Only the first character counts; F sorts first, then C, D, 3, 6, 9, 1, and empty or
		// unknown text sorts before all.
		switch (original.charAt(0)) {
		case 'C':
			return 2;
		case 'D':
			return 3;
		case '3':
			return 4;
		case '6':
			return 5;
		case '9':
			return 6;
		case '1':
			return 7;
		case 'F':
			return 1;
		}
		return -1;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o1) {
		return o1 == this;
	}
}
