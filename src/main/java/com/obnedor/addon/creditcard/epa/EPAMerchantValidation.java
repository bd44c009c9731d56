/*
 * Validates an acceptor entry field: when help is requested on an empty value it offers a picker
 * of acceptors, and otherwise it defers to the parent Validation configured with the
 * VERF.EPA.ACCEPTOR string.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.addon.creditcard.element.ElementAcceptorValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

/**
 * <b>PACKAGE</b>: com.obnedor.addon.creditcard.epa<br>
 * <br>
 * EPAMerchantValidation is here to validate our selection for Merchants in EPA version.<br>
 */
public class EPAMerchantValidation extends Validation {

    /**
     * Default constructor.
     */
    public EPAMerchantValidation() {
        this(null);
    }

    /**
     * Constructor.
     *
     * @param passer String
     */
    public EPAMerchantValidation(String passer) {
        // With passer "X" the validation string becomes S:VERF.EPA.ACCEPTOR,X; with null, as
        // passed by the default constructor, no comma or suffix is added.
        super("S:VERF.EPA.ACCEPTOR" + (passer != null ? "," + passer : ""), "MCU");
        setInitialValidationMode("1");
    }

    @Override
    public int validate(InputField field, Object word, boolean help, String validation_mode) {
        // The picker opens only on a help request with an empty word; any typed value goes
        // straight to the parent check.
        if (help && word.toString().equals("")) {
            try {
                EclipseSubroutine sub = new EclipseSubroutine("EPA.GET.ACCEPTOR.LIST", 3);
                sub.call();

                EDynArray acceptorVals = new EDynArray(sub.getArg(0));
                EDynArray allAcceptors = new EDynArray(sub.getArg(1));

                EDynArray header = new EDynArray();

                MenuTableDialog mtd = MenuTableDialog.create(field.getContentPane(), "Choose Acceptor ID", header, acceptorVals, allAcceptors);

                mtd.showDialog();
                if (mtd.getSelectedRow() > -1) {
                    // getSelectedRow is zero-based while the array is read from position 1, so row
                    // 0 picks allAcceptors.get(1); -1 means nothing was chosen and word stays
                    // empty.
                    word = allAcceptors.get(mtd.getSelectedRow() + 1);
                }
            } catch (Exception e) {
                // A failed call or dialog is logged and leaves word empty, which the check below
                // turns into a return of 1.
                LOGGER.error("Failed to complete call to subroutine ECC.GET.ACCEPTOR.LIST.", e);
            }

            if (word.equals("")) {
                // Returns 1 without running the parent validation when no acceptor was picked.
                return 1;
            }
        }

        return super.validate(field, word, help, validation_mode);
    }

    private static final Logger LOGGER = Logger.getLogger(ElementAcceptorValidation.class);
}
