package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * This class is a ETableComparator that compairs check fields in tables.
 * Which is actually a onvertion/compair fo interger number stored as string.
 * It make sure number are check numerically. 9 is smaler than 10. 
 */
public class EclipseCheckComparator implements ETableComparator {
	/**Compare two <code>EDynArray</code> within the table, by a certain field */
	public int compare( EDynArray data, int row_1, int col_1, int row_2, int col_2) {
		String v1 = data.get( row_1, col_1, 1 ).toString();
		String v2 = data.get( row_2, col_2, 1 ).toString();
		
		//strip leading zeros.
		while(v1.length() > 0 && v1.charAt(0) == '0')
			v1 = v1.substring(1);
		while(v2.length() > 0 && v2.charAt(0) == '0')
			v2 = v2.substring(1);
		
		//check to see if first value is number and next is not(one is string) 
		if (Tools.isNumeric(v1.substring(0)) && 
				!Tools.isNumeric(v2.substring(0)))
			return -1;
		
		//check to see if first value is not number and next is(one is string) 
		if (!Tools.isNumeric(v1.substring(0)) && 
		    Tools.isNumeric(v2.substring(0)) )
			return 1;
		
		//if neither value is a number
		//we just return them as string
		if (!Tools.isNumeric(v1) && !Tools.isNumeric(v2))
			return v1.compareTo(v2);
		
		//both are numbers, compare them as int.
		int int1 = Tools.uniInt(v1);
		int int2 = Tools.uniInt(v2);
		
		// A subtraction of values near the int limits can overflow and reverse the result.
		if (int1-int2>0)    //value 1 is bigger. Set the direction
			return 1;
		else 
			if (int1-int2<0) //value 2 is bigger. Set the direction
				return -1;
		
		return 0;        //both the value are the same.
	}

}
