/*
 * An address input whose help-time validation goes to an attached ZipCodeValidator's service call
 * when that validator is in the service mode, and otherwise to the ordinary InputField validation.
 */
package com.obnedor.inputs;

public class AddressComponentInput extends InputField {
	// C'tor
	public AddressComponentInput(	String help_id,
									Validation validation,
									int columns,
									boolean nulls_allowed )
	{
		super(help_id, validation, columns, nulls_allowed);
		// Replaces the validation passed to super with a default Validation, so the constructor's
		// validation argument never stays in effect.
		this.setValidation(new Validation());
	}
	
	public int doValidation(boolean help, int validation_mode, boolean is_transfering_focus, boolean force_validation) {
		
		// mode 1: validate through the zip code service
		if ( (validator != null) && (validator.getMode() == ZipCodeValidator.AVALARA)
				&& help) {
			validator.doValidateWithService();
			// Returns 0 whatever the service call reports.
			return 0;
		}
		return super.doValidation(help, validation_mode, is_transfering_focus, force_validation);
	}
	
	public void setValidator(ZipCodeValidator val) {
		validator = val;
	}
	
	private ZipCodeValidator validator;
}
