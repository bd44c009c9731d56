package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.util.StringUtils;

/**
 * Validation against a fixed set of values
 * <p>
 *
 * @see com.obnedor.inputs.Validation
 */
public class FixedValueValidation extends Validation {
    private Validatable[] DataValidatables;

    public FixedValueValidation(Validatable[] DataValidatables, String validation, String conversion) {
        super(validation, conversion);

        this.DataValidatables = DataValidatables;
    }

    public int validate(InputField field, Object word, boolean help, String validation_mode) {
        String target = word.toString();
        // Empty text skips matching and goes straight to the base validation.
        if (StringUtils.isNotEmpty(target)) {
            for (Validatable value : DataValidatables) {
                // The first Validatable whose ID matches wins, and the fired data uses that stored
                // ID, not the typed casing.
                if (target.equalsIgnoreCase(value.getID())) {
                    fireAllData(field, new EDynArray(value.getID() + "\u00fe" + value.getID()));
                    return 0;
                }
            }
        }

        return (super.validate(field, word, help, validation_mode));
    }

    protected synchronized void fireAllData(InputField input, EDynArray data) {
        // Throw in extra fields to make this work as a field
        // Of TypeA or TypeB, etc
        // This will already be building a list for the FieldPicker
        if (data.dcount(1) > 1) {
            // IDs and display names are collected in the same order, so row N of the table pairs
            // the Nth ID with its display string.
            EDynArray ids = new EDynArray();
            EDynArray displayNames = new EDynArray();

            for (Validatable value : DataValidatables) {
                ids.append(value.getID());
                displayNames.append(value.getDisplayString());
            }

            EDynArray tableDisplayList = new EDynArray();

            for (int row = 1; row <= ids.dcount(); row++) {
                tableDisplayList.set(1, row, 1, ids.get(row));
                tableDisplayList.set(1, row, 2, displayNames.get(row));
            }

            // The lowered ID list goes into the first two attributes and the table into the third,
            // ahead of the values already present.
            data.insert(1, 1, ids.lowerString(1));
            data.insert(2, 1, ids.lowerString(1));
            data.insert(3, 1, tableDisplayList);
        }
        super.fireAllData(input, data);
    }
}
