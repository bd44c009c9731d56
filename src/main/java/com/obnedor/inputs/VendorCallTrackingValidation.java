/*
 * Resolves a call-tracking ID for a vendor field, from a tracker history dialog in view-all mode
 * or from TrackingLog.findID otherwise. A found ID is reported as a single valid match, and
 * anything else falls back to vendor validation.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.ViewUserHistory;
import com.obnedor.files.TrackingLog;

import java.awt.Component;

public class VendorCallTrackingValidation extends VendorValidation {

	Component parent;

	public VendorCallTrackingValidation(Component in_parent) {
		this.parent = in_parent;
	}


	@Override
	public int validate( InputField field, Object word, boolean viewall, String mode ) {
		EDynArray value = new EDynArray();

		if (viewall) {
			ViewUserHistory history = new ViewUserHistory(ViewUserHistory.TRACKERS);
			history.setSwitchableIDs( new EDynArray("7") );

			String id = EclipseWindowController.showDialog(field.getContentPane(), history, true);
			// If the user switched the dialog to vendors, the chosen ID is prefixed with a dot and
			// validated as a vendor with help turned off.
			if (history.getSelectionType() == ViewUserHistory.VENDORS) {
				return super.validate(field, "." + id, false, mode);
			}
			if ((id != null) && (!"".equals(id))) {
				value.setValue(id + "\u00fe" + id);
			} else value = null;
		} else {
			String id = TrackingLog.findID(word);
			if ((id != null) && (!"".equals(id))) {
				value.setValue(id + "\u00fe" + id);
			} else value = null;
		}

		if (value != null) {
			fireAllData(field, value );
			return VALID_TRUE;
		}
		else {
			return super.validate(field, word, false, mode);
		}
	}
}
