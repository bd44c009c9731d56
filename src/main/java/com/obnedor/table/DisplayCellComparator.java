/*
 * Orders two table cells by text, ignoring case. Each cell uses its second value when that is
 * non-empty, and otherwise its first.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;

public class DisplayCellComparator
    implements ETableComparator
{
    public DisplayCellComparator()
    {
    	
    }	
    
    public int compare(EDynArray data, int row1, int col1, int row2, int col2)
    {
    	String s1;
    	if (data.equals(row1, col1, 2, ""))
    		s1 = data.toString(row1, col1, 1);
    	else
    		s1 = data.toString(row1, col1, 2);
    		
	    String s2; 
    	if (data.equals(row2, col2, 2, ""))
    		s2 = data.toString(row2, col2, 1);
    	else
    	 	s2 = data.toString(row2, col2, 2);  

        int val = s1.compareToIgnoreCase(s2);
        return val;
	}

	/**
	 * Any two instances of the same class count as equal, since the comparator holds no state.
	 */
	public boolean equals(Object o1)
	{
		// This compares by the argument's class, so a null argument throws.
		return o1.getClass() == getClass();
	}

}
