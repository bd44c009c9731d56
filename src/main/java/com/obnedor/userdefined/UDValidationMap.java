package com.obnedor.userdefined;

import com.obnedor.ContentPane;
import com.obnedor.inputs.Validation;

/**
 * Makes the Validation for a user-defined field from its dictionary's validation string and
 * conversion (as Validation.getValidation reads them: D: a list, C: a control record, else a host
 * validation).
 */
public class UDValidationMap
{
	/**
	 * @param parent          the screen the field is on (may be null)
	 * @param show_validation whether the field offers its validation button; a narrow or
	 *                        read-only field does not
	 * @return the validation, or null when the field has neither validation nor conversion
	 */
	public static Validation getValidation(String validation, String conversion, ContentPane parent,
			boolean show_validation)
	{
		String v = validation == null ? "" : validation.trim();
		String c = conversion == null ? "" : conversion.trim();
		Validation result = Validation.getValidation(v, c);
		if (result != null && !show_validation && result.getClass() == Validation.class)
		{
			result = new Validation(v, c) {
				@Override
				public boolean hasButton()
				{
					return false;
				}
			};
		}
		return result;
	}
}
