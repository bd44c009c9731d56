package com.obnedor.inputs;

import com.obnedor.Tools;

/**
 * Validation for phone number fields.  A non-empty entry is accepted as it is;
 * an empty one is passed on to the regular validation.
 *
 * The validation field is a string to verify against.
 */
public class PhoneNumberValidation extends Validation {

  /**
   * Create a Phone number validation with no following string.
   */
  public PhoneNumberValidation()
  {
    super("S:JAVA.VERF.PHONE","");
  }

  /**
   * Create a phone number validation with the supplied string following it.
   * @param type The string that follows.
   */
  public PhoneNumberValidation(String type)
  {
    // The type is appended after a comma, giving "S:JAVA.VERF.PHONE,<type>".
    super("S:JAVA.VERF.PHONE,"+type,"");
  }


  /**
   * Validate the input field.
   *
   * @param field           The input field being validated.
   * @param word            The text to validate.
   * @param help_request    Whether the user requested help for the entry.
   * @param validation_mode The validation mode.
   * @return The status of the validation.<br>
   * <un>
   * <li> 0 - ok</li>
   * <li> 1 - Error in validation.</li>
   * <li> 2 - Multiple matches exist.</li>
   * </un>
   */
  public int validate(InputField field, Object word, boolean help_request, String validation_mode)
  {
    // Any non-blank text is accepted as entered, with itself as both the value and the display;
    // only blank text goes to the regular validation.
    if (!Tools.uniString(word).isEmpty()) {
      return getReturn(field, word, word);
    }

    return super.validate(field, word, help_request, validation_mode);
  }

}
