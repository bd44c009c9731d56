package com.obnedor.table;

import com.obnedor.Tools;

/**
 * Compares two values based on the match type
 */
public class EFilterMatcher {
	
	

	/**
	 *Compares the table value with the value to compare against based on the MatchType. 
	 * @param tableVal the table value
	 * @param valTocompare the filter work to match.
	 * @param operator the match type ie. equals, contains, etc.
	 * @return
	 */
	public  boolean compare(String tableVal,String valTocompare,EMatcherType operator){
		// A null tableVal throws for every operator except IS_NULL and IS_NOT_NULL, which test for
		// null before use.
		boolean match = false;
		int tableValInt = 0;
		int valToCompInt = 0 ;
		switch(operator){
			case EQUALS:
				// Equality ignores case, while CONTAIN and NOT_CONTAIN are case sensitive.
				if(tableVal.equalsIgnoreCase(valTocompare))
					match = true;
				break;
			case NOT_EQUALS:
				if(!tableVal.equalsIgnoreCase(valTocompare))
					match = true;
				break;
			case LESS_THAN:
				// The ordering operators compare the values as integers from Tools.uniInt, so text
				// that is not a number is compared by whatever that conversion returns.
				tableValInt = Tools.uniInt(tableVal);
				valToCompInt = Tools.uniInt(valTocompare);
				if(tableValInt < valToCompInt)
					match = true;
				break;
			case GREATER_THAN:
				tableValInt = Tools.uniInt(tableVal);
				valToCompInt = Tools.uniInt(valTocompare);
				if(tableValInt > valToCompInt)
					match = true;
				break;
			case LESS_EQUALS_THAN:
				tableValInt = Tools.uniInt(tableVal);
				valToCompInt = Tools.uniInt(valTocompare);
				if(tableValInt <= valToCompInt)
					match = true;
				break;
			case GREATER_EQUALS_THAN:
				tableValInt = Tools.uniInt(tableVal);
				valToCompInt = Tools.uniInt(valTocompare);
				if(tableValInt >= valToCompInt)
					match = true;
				break;
			case CONTAIN:
				if(tableVal.contains(valTocompare))
					match = true;
				break;
			case NOT_CONTAIN:
				if(!tableVal.contains(valTocompare))
					match = true;
				break;
			case IS_NULL:
				// An empty string counts as null here, so IS_NULL and IS_NOT_NULL always give
				// opposite results.
				if(tableVal==null || tableVal.equals(""))
					match = true;
				break;
			case IS_NOT_NULL:
				if(tableVal!=null && !tableVal.equals(""))
					match = true;
				break;	
			default:
					break;	
		}
		return match;
	}
	
	
	
}
