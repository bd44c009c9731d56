package com.obnedor.inputs;

import com.obnedor.Tools;

/**
 * A ContactValidation sets up the validation string necessary to get the
 * UniVerse dynamic array process to align the arrays for contact related data
 * on the UniVerse side.
 *
 */

public class ContactValidation extends Validation {
    /**
     * ContactValidation constructor.
     */
    public ContactValidation() {
        // A null passer gives the validation string with no extra parameter, i.e.
        // "S:VERF.CONTACT.ID".
        this(null);
    }

    /**
     * ContactValidation constructor.
     */
    public ContactValidation(final String validation, final String conversion) {
        super(validation, conversion);
        // Searches start in mode "1".
        setInitialValidationMode("1");
    }

    public ContactValidation(final String passer) {
        // For example, a passer "X" gives "S:VERF.CONTACT.ID,X".
        this("S:VERF.CONTACT.ID" + (passer != null ? "," + passer : ""), "");
    }

    @Override
    public int getDefaultHelpMode() {
        // the last validation mode gets help mode 0, all others help mode 1
        if (Tools.uniInt(getValidationMode()) + 1 >= getValidationModes().length) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public String[] getValidationModes() {
        return new String[] { "Contact Active Index", "Contact Inactive Index" };
    }
}
