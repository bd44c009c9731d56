package com.obnedor.table;

import com.obnedor.EDynArray;

/**
 * This will perform a numeric comparison between the two data cells.
 */
public class NumberCellComparator implements ETableComparator
{


	/**
	 * Sorting method that will do a numeric compare.
	 */
	public int compare(EDynArray data, int row1, int col1, int row2, int col2)
	{
		double d1,d2;
		d1 = data.toDouble(row1,col1,1);
		d2 = data.toDouble(row2,col2,1);
		// Comparing the difference gives 1, -1 or 0 without truncating fractions. For example, 2.5
		// and 2.4 give 1.
		if ((d1-d2) > 0)
		{
			return 1;
		}
		else if ((d1-d2) < 0)
		{
			return -1;
		}
		return 0;
	}


	/*
	 * Good practice to override equals when we implement compale
	 */
	public boolean equals(Object o1)
	{
		// Instances of this class are equal; otherwise delegates to the argument's equals, so a null argument throws.
		return (o1 instanceof NumberCellComparator) || o1.equals(this);
	}
}
