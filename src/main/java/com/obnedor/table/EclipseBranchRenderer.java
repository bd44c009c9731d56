package com.obnedor.table;

import com.obnedor.EDynArray;

/**
 * This is a <code>EclipseDisplayRenderer</code> which is used
 * to look up a branch display string.  Currently, only the static
 * table data will be used (i.e. the entire branch list will NOT be scanned)
 */
public class EclipseBranchRenderer extends EclipseDisplayRenderer {
	/**
	 * Trim to just the display portion of the value.
	 * Display portion is after the value marker.  If there is
	 * none, the separator char 251 in the id is converted to a comma.
	 */
	public String getDisplayValue( Object value ) {
		// Subvalue 2 holds the display text, as written by EclipseBranchEditor.
		EDynArray table_value = new EDynArray( value );
		String display_string = table_value.toString( 1, 1, 2 );
		if ( display_string.equals("") ) {
			// With no display text, the '\373' separators in the id are shown as commas.
			display_string = table_value.toString( 1, 1, 1 ).replace( '\373', ',' );
		}
		return display_string;
	}
}
