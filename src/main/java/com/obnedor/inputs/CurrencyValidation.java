/*
 * Reads the valid currency codes and the base currency from control records once, at construction,
 * and caches them. Each validate call passes the cached list to the DataValidation parent before
 * handing off to it, and getBaseCurrency lets a field such as CurrencyInputField spot the base
 * code.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * This class is a DataValidation whose list of valid currencies is retrieved
 * from the VALID.CURRENCIES control record.
 *
 */

public class CurrencyValidation extends DataValidation {

    /**
     * CurrencyValidation constructor
     */
    public CurrencyValidation() {
        EDynArray rec = Tools.readControlRecord("", "VALID.CURRENCIES", true);
        // Attribute 1 of the record holds the codes; a missing record leaves an empty list.
        valid_currs = rec != null ? rec.get(1) : new EDynArray();

        rec = Tools.readControlRecord("BASE.CURRENCY");
        // An empty base currency matches no selected id when callers compare it.
        base_curr = rec != null ? rec.toString(1) : "";
    }

    @Override
    public int validate(final InputField field, final Object word, final boolean help, final String validation_mode) {
        // The same list serves as ids and displays, so the shown text equals the code.
        setDataList(valid_currs, valid_currs);
        return super.validate(field, word, help, validation_mode);
    }

    public String getBaseCurrency() {
        return base_curr;
    }

    public EDynArray getValidCurrencies() {
        return valid_currs;
    }

    private String base_curr;
    private EDynArray valid_currs;
}
