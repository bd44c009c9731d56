/*
 * Declares the contract for icons that a table cell may show: a per-cell display test plus the
 * image.
 */
package com.obnedor.inputs;

import com.obnedor.table.EclipseTable;

import javax.swing.ImageIcon;

public abstract class AbstractFieldIcon {

	public abstract boolean displayImage (EclipseTable table, int row, int col);
	public abstract ImageIcon getImageIcon ();
	
}
