package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.tools.NaturalOrderComparator;

/**
 * This will perform a natural comparison between the two data cells.
 */
public class NaturalSortCellComparator implements ETableComparator
{


	/**
	 * Sorting method that will do a Natural Order compare
	 */
	public int compare(EDynArray data, int row1, int col1, int row2, int col2)
	{
		NaturalOrderComparator natural = new NaturalOrderComparator();
		// Only the first value of each cell is compared.
		return natural.compare(data.get(row1, col1, 1), data.get(row2, col2, 1));
	}


	/*
	 * Good practice to override equals when we implement compale
	 */
	public boolean equals(Object o1)
	{
		return this == o1;
	}
}
