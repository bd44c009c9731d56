package com.obnedor.orderentry.wip;

import java.awt.Color;

/**
 * Used to manage the user interface components managed by different WIP Interface classes.
 */
public class WipUIManager {
	/**
	 * These are static and not final, so changing one affects every caller of getStatusColor.
	 */
	public static Color OPEN_STATUS_COLOR = new Color(240, 227, 111); 		// yellow
	public static Color IN_PROC_STATUS_COLOR = new Color(173, 240, 111); 		// green
	public static Color COMPLETE_STATUS_COLOR = new Color (40, 240, 255);		// Aqua
	public static Color CANCEL_STATUS_COLOR = new Color (198, 199, 162); 		// Grey
	public static Color TEMPLATE_STATUS_COLOR = new Color ( 233, 118, 35);		// Orange	

	/**
	 * The codes match the statuses handled by WipOrderTools.updateStatusCheck. Any other code,
	 * including "", returns null, and a null id throws.
	 */
	public static Color getStatusColor(String id) {
		if (id.equals("O")) {
			return OPEN_STATUS_COLOR;
		} else if (id.equals("I")) {
			return IN_PROC_STATUS_COLOR;
		} else if (id.equals("C")) {
			return COMPLETE_STATUS_COLOR;
		} else if (id.equals("X")) {
			return CANCEL_STATUS_COLOR;
		} else if (id.equals("T")) {
			return TEMPLATE_STATUS_COLOR;
		} else {
			return null;
		}
	}
	
}
