package com.obnedor.inputs;

import com.obnedor.Tools;

/**
 * Source code specific to EmailValidation
 *
 * @see com.obnedor.inputs.Validation
 */
public class EmailValidation extends Validation
{

    public EmailValidation()
    {
        super("S:JAVA.VERF.EMAIL", "");
    }

    public EmailValidation(String type)
    {
        super("S:JAVA.VERF.EMAIL,"+type, "");
    }

    /** Accepts values with text on both sides of '@', otherwise uses the standard validation */
    public int validate(InputField field, Object word, boolean help, String validation_mode)
    {
        // Any text on both sides of the first '@' is accepted at once, e.g. "a@b"; only values
        // lacking either side reach the standard validation.
        if( !Tools.field(word, "@", 1).equals("") && !Tools.field(word, "@", 2).equals("") ) {
            // The word is passed as both the stored and displayed value.
            return getReturn(field, word, word);
        }
        return(super.validate(field, word, help, validation_mode));
    }

}
