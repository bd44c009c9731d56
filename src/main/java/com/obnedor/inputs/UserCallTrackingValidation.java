/*
 * Validates a user field by first asking TrackingLog for a match, with the help flag passed
 * through. It falls back to VERF.USER.ID validation, with help off, when TrackingLog returns null.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.files.TrackingLog;

import java.awt.Component;

public class UserCallTrackingValidation extends Validation {

	Component parent;

	public UserCallTrackingValidation(Component in_parent) {
		super("S:VERF.USER.ID,*JOBQ*","");
		parent = in_parent;
	}


	@Override
	public int validate( InputField field, Object word, boolean viewall, String mode ) {
		boolean trk_help = viewall;
		EDynArray value = TrackingLog.validate(word,trk_help,field);
		if (value != null) return getReturn(field, value );
		else return super.validate(field, word, false,  mode );
	}
}
