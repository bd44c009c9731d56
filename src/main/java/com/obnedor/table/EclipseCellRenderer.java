package com.obnedor.table;

import javax.swing.table.TableCellRenderer;

/**
 * Table renderers that can also give the plain display text for a value.
 */
public interface EclipseCellRenderer extends TableCellRenderer {
	
	/**
	 * Allow the CellRenderer to actually edit the original
	 * Object value (if necessary) and to return the
	 * display version.
	 */
	public String getDisplayValue( Object src );
	
}
