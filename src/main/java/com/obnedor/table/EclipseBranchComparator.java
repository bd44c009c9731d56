package com.obnedor.table;

import com.obnedor.BranchTerritoryList;
import com.obnedor.EDynArray;
import com.obnedor.Tools;

import java.util.Comparator;

/**
 * Orders branch values: CONTROL always sorts last, ALL sorts last or first depending on
 * hierarchical, branches come before non-branches, and numeric ids are padded before the string
 * compare.
 */
public class EclipseBranchComparator implements Comparator, ETableComparator {
	public EclipseBranchComparator() {
		this.hierarchical = true;
	}
	
	public EclipseBranchComparator( boolean hierarchical ) {
		this.hierarchical = hierarchical;
	}

	public int compare( Object o1, Object o2 ) {
		// Both sides are upper-cased so that CONTROL and ALL match regardless of case.
		return compare( o1.toString().toUpperCase(), o2.toString().toUpperCase() );
	}

	public int compare( EDynArray data, int row_1, int col_1, int row_2, int col_2) {
		// Only the first subvalue of each cell is compared.
		return compare( 
			data.toString(row_1, col_1, 1).toUpperCase(),
			data.toString(row_2, col_2, 1).toUpperCase()
		);
	}
	
	public boolean equals( Object o1 ) {
		return this == o1;
	}

	public int compare( String s1, String s2 ) {
		//Control goes last!
		if ( s1.equals( "CONTROL" ) ) {
			return s2.equals( "CONTROL" ) ? 0 : 1;
		} else if ( s2.equals( "CONTROL" ) ) {
			return -1;
		}
		
		// CONTROL is checked first, so it stays last even in flat mode, where ALL moves to the
		// front.
		if ( hierarchical ) {
			//all always last
			if ( s1.equals( "ALL" ) ) {
				return s2.equals( "ALL" ) ? 0 : 1;
			} else if ( s2.equals( "ALL" ) ) {
				return -1;
			}
		} else {
			//all always first
			if ( s1.equals( "ALL" ) ) {
				return s2.equals( "ALL" ) ? 0 : -1;
			} else if ( s2.equals( "ALL" ) ) {
				return 1;
			}
		}
		
		//1a. if one is a branch, and one is not,
		//then the non-branch always goes last.
		boolean is_br1 = isBranch( s1 );
		boolean is_br2 = isBranch( s2 );
		if ( !is_br1 && is_br2 ) {
			return 1;
		} else if ( !is_br2 && is_br1) {
			return -1;
		}
		
		//2. both are of the same kind.
		return getString( s1 ).compareTo( getString( s2 ) );
	}
	
	protected boolean isBranch( Object item ) {
		return BranchTerritoryList.isBranch( item );
	}

	private String getString( String value ) {
		// Numeric ids are padded with '0' before them to 8 characters (Tools.padRight stands the
		// text right); for example "12" becomes "00000012".
		if ( Tools.isNumeric( value ) ) {
			value = Tools.padRight( value, '0', 8 );
		}
		return value;
	}
	
	private boolean hierarchical;
}
