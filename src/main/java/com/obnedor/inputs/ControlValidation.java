package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

/**
 * Uses a control record to extract the validation ID's and displays from the
 * <code>InputField</code>.
 */

public class ControlValidation extends DataValidation {
    /**
     * Creates the validation using the control record indexed by
     * <code>ctrl_rec</code>, adding the string <code>extraValue</code> as an
     * additional valid entry.
     */
    public ControlValidation(final String ctrl_rec, final String extraValue) {
        this(ctrl_rec);
        this.extraValue = extraValue;
    }

    /**
     * Creates the validation using the control record indexed by
     * <code>ctrl_rec</code>.
     */
    public ControlValidation(final String ctrl_rec) {
        // Defaults: IDs come from attribute 1, and k2 = -1 means there is no display attribute and
        // no header.
        this(ctrl_rec, 1, -1, 0, 0, "", "");
    }

    /**
     * Creates the validation using the control record indexed by
     * <code>ctrl_rec</code>, retrieving the valid ids from the attribute
     * <code>key1</code>. Displays only these attributes.
     */
    public ControlValidation(final String ctrl_rec, final int key1) {
        this(ctrl_rec, key1, -1, 0, 0, "", "");
    }

    /**
     * Creates the validation using the control record indexed by
     * <code>ctrl_rec</code>, retrieving the valid ids from the
     * attribute <code>key1</code> with title <code>title1</code> and width
     * <code>width1</code> columns using the attribute <code>key2</code> with
     * title <code>title2</code> and width <code>width2</code> columns for
     * display. Upto two fields may be displayed.
     */
    public ControlValidation(final String ctrl_rec, final int key1, final int key2, final int width1, final int width2) {
        this(ctrl_rec, key1, key2, width1, width2, "", "");
    }

    public ControlValidation(final String ctrl_rec,
                                   final int key1,
                                   final int key2,
                                   final int width1,
                                   final int width2,
                                   final String title1,
                                   final String title2) {
        rec_name = ctrl_rec;
        k1 = key1;
        k2 = key2;
        // The header is built only for two columns: row 1 holds the titles and row 2 the widths.
        if (k2 != -1) {
            hdr_info = new EDynArray();
            hdr_info.set(1, 1, title1);
            hdr_info.set(2, 1, Integer.toString(width1));
            hdr_info.set(1, 2, title2);
            hdr_info.set(2, 2, Integer.toString(width2));
        }
    }

    /**
     * Returns the code that is needed to certify this instance.
     */
    @Override
    public String getValidationString() {
        return "C:" + rec_name;
    }

    /**
     * Retrieve the list of valid codes associated with this control record.
     */
    @Override
    public int validate(final InputField field, final Object word, boolean help, final String validation_mode) {
        try {
            EDynArray tmp = Tools.readControlRecord("", rec_name, true);
            // An empty or missing control record switches this instance to free-form input. The
            // flag is never reset, so it stays on even if the record is filled in later.
            if (tmp == null || tmp.equals("")) {
                tmp = new EDynArray();
                free_form_allowed = true;
                if (help) {
                    EclipseOptionPane.showMessageDialog("validate", field.getContentPane(), "No validations are defined for this field.\nFree format text input is accepted.");
                    fireInvalidData(field);
                    // With help asked for, the user is told and the data is marked invalid, before
                    // any list is set.
                    return 1;
                }
            }

            EDynArray ids = tmp.get(k1);
            EDynArray disp = new EDynArray();
            EDynArray tbl_disp = new EDynArray();

            if (k2 != -1) {
                int ct = ids.dcount(1);
                for (int i = 1; i <= ct; i++) {
                    // IDs and display text line up by value index i across attributes k1 and k2.
                    String id = ids.get(1, i).toString();
                    String display = " - " + tmp.get(k2, i).toString();
                    disp.set(1, i, id);

                    tbl_disp.set(1, i, 1, id);
                    tbl_disp.set(1, i, 2, display);
                }
            } else {
                // Without a display attribute, the ID list is also used as the display list.
                disp = ids;
            }

            if (extraValue != null && !"".equals(extraValue)) {
                if (k2 != -1) {
                    // Index -1 appends the extra value to the end of each list, keeping them
                    // aligned.
                    ids.set(1, -1, extraValue);
                    disp.set(1, -1, "-" + extraValue);
                    tbl_disp.set(1, -1, 1, extraValue);
                    tbl_disp.set(1, -1, 2, extraValue);
                } else {
                    ids.set(1, -1, extraValue);
                }
            }

            setDataList(ids, disp, tbl_disp, false);

        } catch (Exception e) {
            LOGGER.error("Failed to complete call to read the control record.", e);
            // A read failure leaves an empty list, so the validation that follows finds no match.
            setDataList("");
        }

        // An empty entry always brings up help.
        if (word.equals("")) {
            help = true;
        }

        // Free form fields accept the entered word as both id and display
        if (free_form_allowed) {
            // The þ character separates the ID and display parts of the result, so the word serves
            // as both.
            fireAllData(field, new EDynArray(word.toString() + "\u00fe" + word.toString()));
            return 0;
        } else {
            return super.validate(field, word, help, validation_mode);
        }
    }

    protected String rec_name;
    protected int k1;
    protected int k2;
    protected boolean free_form_allowed = false;

    protected String extraValue;

    private static final Logger LOGGER = Logger.getLogger(ControlValidation.class);
}
