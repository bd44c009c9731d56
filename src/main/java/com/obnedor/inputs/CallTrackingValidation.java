package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.calltracking.TrackerEntry;
import com.obnedor.files.TrackingLog;

import java.awt.Component;

/**
 * This class implements a validation on the Call Tracking screen.
 * The entered value is validated through TrackingLog.
 *
 */
public class CallTrackingValidation extends Validation {

	/**
	 * INTERNAL FIELD<br>
	 * Parent component
	 */
	protected Component parent;

	/**
	 * INTERNAL FIELD<br>
	 * Member allow new tracking records to be revised while still on screen
	 */
	protected boolean allow_revision;

	/**
	 * Constructs the validation, optionally allowing revision of tracking records
	 */
	public CallTrackingValidation(Component parent, boolean revision_allow) {
		super("CallTrackingValidation", "MCU");
		this.parent = parent;
		allow_revision = revision_allow;
    }

	/**
	 * Constructs the validation without revision of tracking records
	 */
	public CallTrackingValidation(Component parent) {
		this(parent, false);
    }

	/**
	 * Constructs the validation for the given tracker type
	 */
	public CallTrackingValidation(Component parent, TrackerEntry.TrackerType trackerType) {
		this(parent);
		this.trackerType = trackerType;
    }

	@Override
	public String getValidationString() {
		return "CallTrackingValidation";
	}
	
	/**
	 * Handles validation of the specific field
	 */
	@Override
	public int validate(InputField field, Object word, boolean help, String validation_mode) {
		
		EDynArray value = TrackingLog.validate(word, help, field, allow_revision);

		// Compares an EDynArray to a String with equals, which also catches the empty value case.
		if ((value == null) || value.equals("")) { 
			fireInvalidData(field);
			return 1;
		}
		else {
			fireAllData(field, value);
			// Either branch gives 2 whenever there is more than one value, whatever allow_revision
			// is.
			if (allow_revision && value.dcount(1) > 1 || (value.dcount(1) > 1))
				return 2;
			else
				return 0;
		}
	}
	
	/**
	 * Set after the constructor body starts, so this default applies unless the TrackerType
	 * constructor overrides it.
	 */
	protected TrackerEntry.TrackerType trackerType = TrackerEntry.TrackerType.CALL_TRACKER;

}
