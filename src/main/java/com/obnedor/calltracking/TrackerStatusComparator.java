package com.obnedor.calltracking;

import com.obnedor.EDynArray;
import com.obnedor.table.ETableComparator;

/**
 * Sorts tracker statuses in the order of the user's status list (JAVA.GET.UQ.STATUSES) rather
 * than alphabetically; statuses not on the list sort after those on it, alphabetically.
 */
public class TrackerStatusComparator implements ETableComparator {

	private EDynArray statuses = new EDynArray();

	/**
	 * Sets the status list, one status a value of attribute 1 or one an attribute.
	 */
	public void setStatusList(EDynArray statuses) {
		this.statuses = new EDynArray(statuses.toString().replace('\u00FE', '\u00FD'));
	}

	public int compare(EDynArray data, int row1, int col1, int row2, int col2) {
		String left = data.toString(row1, col1, 1);
		String right = data.toString(row2, col2, 1);
		int leftPos = position(left);
		int rightPos = position(right);
		if (leftPos != rightPos)
			return leftPos < rightPos ? -1 : 1;
		return left.compareTo(right);
	}

	private int position(String status) {
		int count = statuses.dcount(1);
		for (int i = 1; i <= count; i++) {
			if (statuses.toString(1, i).equals(status))
				return i;
		}
		return Integer.MAX_VALUE;
	}
}
