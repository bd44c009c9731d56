package com.obnedor.orderentry.utils;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.maintenance.forms.EclipseForms;

public class OrderLocation {

	/**
	 * Determines the order entry location. Without a TTY location the user may be
	 * prompted for one and the main window is updated with the location and printer;
	 * otherwise the current location is checked against the user's authorized locations.
	 */
	public boolean findOELocation(ContentPane parent, boolean promptForLocation) {
		// The location list is read before either branch, but only the authorization check uses
		// it.
		String userLocs = UserInformation.getField(com.obnedor.files.Initials.LOCATIONS).toString();
		String tty_location = TTYData.getField(2);
		if (tty_location.equals("")) {
			if (promptForLocation) {
				Common.changeLocation(Common.LocationSelection.ForcePopup, parent);
			}
			String printer = Common.getField(61); // current selected printer
			String printerString = "";
			// Printers starting with SLAVE or $DFG$ show as "SLAVE", or as "PDF" when Eclipse
			// Forms is enabled.
			if (printer.startsWith("SLAVE") || printer.startsWith("$DFG$")) {
				printerString = "SLAVE";
				
				if(EclipseForms.isEclipseFormsEnabled()) {
					printerString = "PDF";
				}
				
			} else {
				// A printer name is "port.suffix". Field 9 of the PRINT.PORT record for the port
				// is shown, or the raw port when no record exists. For example, "7.2" shows as
				// "<field9>-2".
				EDynArray ee = Tools.readRecord("PRINT.PORT", Tools.field(printer, ".", 1), 9);
				if (ee == null) {
						ee = new EDynArray(Tools.field(printer, ".", 1));
				}
				printerString = ee.toString() + "-" + Tools.field(printer, ".", 2);
			}
			EclipseMainWindowFX.getInstance().setUserLocationAndPrinter(printerString, Common.getField(60));
		} else {
			int loc = Tools.locate(Common.getField(60), userLocs, 1, 0);
			// An empty location list means no restriction, so any location is allowed.
			if (loc < 1 && ! userLocs.equals("")) {
				EclipseOptionPane.showErrorMessage("notAuthed", parent, "Not Authorized for Location: " + Common.getField(60));
				return false;
			}
		}
		return true;
	}
}
