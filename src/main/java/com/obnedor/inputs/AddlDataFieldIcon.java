/*
 * Decides whether a table cell shows an icon and loads that icon as a class resource. Without a
 * table key every cell qualifies. With a key, a cell qualifies only when its trimmed ID or display
 * value is found in the table's additional data for that key.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseMainWindow;
import com.obnedor.table.EclipseTable;

import javax.swing.ImageIcon;

public class AddlDataFieldIcon extends AbstractFieldIcon {

	// C'tor
	public AddlDataFieldIcon (String icon) {
		this.icon = icon;
		// A null key means displayImage accepts every cell, unlike the empty-string field default,
		// which rejects every cell.
		this.table_key = null;
	}
	
	public AddlDataFieldIcon (String icon, String table_key) {
		this.icon = icon;
		this.table_key = table_key;
	}
	
	public boolean displayImage (EclipseTable table, int row, int col) {
		if (table_key != null) {
			if (table_key.isEmpty()) {
				return false;
			}
			EDynArray addl_data = table.getAdditionalData(this.table_key);
			String id_value = table.getIDValueAt(row, col).trim();
			String disp_value = table.getDisplayValueAt(row, col).trim();
			// A locate result above 0 means found; the ID is checked first and the display text
			// second.
			if (addl_data.locate(id_value, 1) > 0) {
				return true;
			}
			if (addl_data.locate(disp_value, 1) > 0) {
				return true;
			}
			return false;
		} else {
			return true;
		}
		
	}
	
	public ImageIcon getImageIcon () {
		// The path resolves relative to EclipseMainWindow's class, and a new ImageIcon is built on
		// every call.
		ImageIcon imgIcon = new ImageIcon(EclipseMainWindow.class.getResource(icon));
		return imgIcon; 
	}
	
	private String icon = "";
	private String table_key = "";

}
