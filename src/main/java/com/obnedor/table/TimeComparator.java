/*
 * Orders two table cells by the integer that EDynArray.toInt reads from field 1 of each cell.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;

public class TimeComparator implements ETableComparator
{

	public int compare(EDynArray data, int row1, int col1, int row2, int col2)
	{
        int time1 = data.toInt(row1, col1, 1); 
        int time2 = data.toInt(row2, col2, 1); 
        
		// The result is negative, zero or positive as the first time is smaller, equal or larger;
		// for 900 and 1030 it returns -130.
		return (time1-time2);
	}

    public boolean equals(Object o1)
    {
        return o1 == this || (o1 != null && o1.getClass() == getClass());
    }

}
