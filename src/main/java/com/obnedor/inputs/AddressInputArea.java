/*
 * A text area holding a multi-line street address that is validated on help and kept in sync with
 * a shared AddressInformation record. A validator in any mode other than JURISDICTION decides
 * alone. Otherwise, when Common.getField(53) is true, JAVA.VERIFY.ZIP4.ADDR is called repeatedly
 * until it stops returning action messages, and the corrected address is then copied back.
 */
package com.obnedor.inputs;

import com.obnedor.ActionManager;
import com.obnedor.Common;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.intuit.dms.framework.logging.Logger;

public class AddressInputArea extends TextAreaInput {
	// C'tor
	public AddressInputArea(String help_id, AddressInformation info) {
		super(help_id);
		addressInfo = info;
	}
	public AddressInputArea(String help_id, int rows, int cols, AddressInformation info) {
		super(help_id, rows, cols);
		addressInfo = info;
	}

	public int doValidation(boolean help, int validation_mode, boolean is_transferring_focus, boolean force_validation) {
		
		// The service result maps to 0 for success and 1 for failure, and inherited validation is
		// skipped.
		if ((this.validator != null) && (this.validator.getMode() != ZipCodeValidator.JURISDICTION) && help) {
			if (this.validator.doValidateWithService())
				return 0;
			else
				return 1;
		}
		else if (help && !this.no_validation) {
			// validate the address
			if (Tools.uniBoolean(Common.getField(53)))
			{
				String address1 = new EDynArray(getTextArea().getText().replace('\n', '\u00fd')).toString(1, 1);
				// Attributes 1 to 5 carry address, city, state, zip code and zip extension in that
				// order, matching how argument 1 is read back.
				EDynArray old = new EDynArray();
				old.set(1,addressInfo.getField(AddressInformation.ADDRESS));
				old.set(2,addressInfo.getField(AddressInformation.CITY));
				old.set(3,addressInfo.getField(AddressInformation.STATE));
				old.set(4,addressInfo.getField(AddressInformation.ZIPCODE));
				old.set(5,addressInfo.getField(AddressInformation.ZIP_EXT));
				
				// call the subroutine
				EclipseSubroutine sub = new EclipseSubroutine("JAVA.VERIFY.ZIP4.ADDR", 5);
				try {
					boolean done = false;
					EDynArray resps = new EDynArray();
					
					// Argument 3 returns messages; while any come back, displayActions is shown,
					// and resps, which it may fill, is passed again as argument 4 on the next
					// call.
					while (!done) {
						// set up arguments
						sub.setArg(0, old);
						sub.setArg(2, address1);
						sub.setArg(4, resps);
						
						// make the call
						sub.call();
						
						// check the results
						EDynArray msgs = new EDynArray(sub.getArg(3));
						if (msgs.toBoolean()) {
							// we are returning some actions to perform
							ActionManager.displayActions(this.getContentPane(), msgs, resps);
						}
						else {
							// normal completion -- process the results
							done = true;
							
							// get the address structure back, and update our address information
							EDynArray new_info = new EDynArray(sub.getArg(1));
							// The returned address overwrites the shared record, so callers
							// holding addressInfo see the corrected values.
							addressInfo.setField(AddressInformation.ADDRESS, new_info.toString(1));
							addressInfo.setField(AddressInformation.CITY, new_info.toString(2));
							addressInfo.setField(AddressInformation.STATE, new_info.toString(3));
							addressInfo.setField(AddressInformation.ZIPCODE, new_info.toString(4));
							addressInfo.setField(AddressInformation.ZIP_EXT, new_info.toString(5));
							
							// display the return value to the user
						    selectionMade(addressInfo.getField(AddressInformation.ADDRESS), addressInfo.getField(AddressInformation.ADDRESS).replace('\u00fd', '\n'));
							
							return 0;
						}
					}
				}
				catch (Exception ex) {
					// After a failure the method falls through to the inherited validation, with
					// addressInfo unchanged.
					LOGGER.error("Failed to complete call to subroutine JAVA.VERIFY.ZIP4.ADDR.", ex);
				}
			}
		}
		else {
			// need to pass back the address information
			addressInfo.setField(AddressInformation.ADDRESS, this.getTextArea().getText().replace('\n', '\u00fd'));
		}
		// Also reached when the check controlled by field 53 is off.
		return super.doValidation(help, validation_mode, is_transferring_focus, force_validation);
	}
	
	/**
	 * Setting the flag to true removes the field's Validation; setting it back to false does not
	 * restore one.
	 */
	public void setNoValidationFlag(boolean flag) {
		no_validation = flag;
		if (flag)
			this.setValidation(null);
	}
	
	public boolean isNoValidation() {
		return no_validation;
	}
	
	public void setValidator(ZipCodeValidator val) {
		validator = val;
	}
	
	private AddressInformation addressInfo;
	private boolean no_validation;
	private ZipCodeValidator validator;
	private static final Logger LOGGER = Logger.getLogger(AddressInputArea.class);
}
