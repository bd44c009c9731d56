/*
 * InputField that, when a validation pass returns 2, copies the text held before validation into a
 * linked text area and keeps it for getOriginalSearchString. Only the constructor that takes a
 * TextAreaInput sets that link. With the other constructors, doValidation passes the superclass
 * result through unchanged.
 */
package com.obnedor.inputs;

public class InputFieldPreservesSearch extends InputField {

	private String original_search_string;
	private TextAreaInput field_to_load;

	public InputFieldPreservesSearch() {
		super();
	}

	public InputFieldPreservesSearch(String help_id) {
		super(help_id);
	}

	public InputFieldPreservesSearch(String help_id, Validation validation, int columns, boolean nulls_allowed) {
		super(help_id, validation, columns, nulls_allowed);
	}

	public InputFieldPreservesSearch(String help_id, Validation validation, int columns, boolean nulls_allowed,
			TextAreaInput field_to_load) {
		super(help_id, validation, columns, nulls_allowed);
		this.field_to_load = field_to_load;
	}

	public InputFieldPreservesSearch(String help_id, Validation validation, int columns, boolean nulls_allowed,
			String multiple_input_title, String file_code) {
		super(help_id, validation, columns, nulls_allowed, multiple_input_title, file_code);
	}

	@Override
	public int doValidation(boolean help, int validation_mode, boolean is_transfering_focus, boolean force_validation) {
		int result = super.doValidation(help, validation_mode, is_transfering_focus, force_validation);
		// pre_validation_text comes from the superclass; getOriginalSearchString returns null
		// until this branch first runs.
		if (field_to_load != null && result == 2) {
			original_search_string = pre_validation_text;
			field_to_load.setValue(original_search_string);
		}
		return result;
	}

	public String getOriginalSearchString() {
		return original_search_string;
	}
}
