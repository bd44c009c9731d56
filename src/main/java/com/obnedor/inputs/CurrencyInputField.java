package com.obnedor.inputs;

import com.obnedor.EclipseOptionPane;

/**
 * This InputField gives the UI the ability to force the user to not select the Base Currency (if not a valid choice
 * on the field).
 *
 */
public class CurrencyInputField extends InputField {

    private static final long serialVersionUID = 1L;

    /**
     * Construct an InputField that has a Currency Validation and restricts base currency selection from being entered
     * (replacing 'Base' in its place if report_currency is true).
     * @param help_id String that identifies this field to be used as its ID.
     * @param nulls_allowed true if nulls are allowed
     * @param report_currency true if this field is representing a currency on a report. In that case, when the user selects
     * the base currency, this field will change the ID to 'Base' (without messaging).
     */
    public CurrencyInputField(final String help_id, final boolean nulls_allowed, final boolean report_currency) {
        // Width 6; the validation is set below because the field initializer only exists once
        // super returns.
        super(help_id, null, 6, nulls_allowed);
        setValidation(validation);
        this.report_currency = report_currency;
    }

    @Override
    protected void selectionMade(String newId, String newDisp, final String oldId, final String oldDisplay, final boolean doTransfer) {
        // Users may not select the Base currency itself.
        if (newId.equals(validation.getBaseCurrency())) {
            if (report_currency) {
                // On a report the base currency is replaced by the literal "Base", with no
                // message.
                newId = "Base";
                newDisp = "Base";
            } else {
                final String msg = newId + " is the System Base Currency. Leave this field blank.";
                EclipseOptionPane.showMessageDialog("selectionMade", getContentPane(), msg);
                newId = "";
                newDisp = "";
                // The field is cleared directly, and the empty values are also passed on to the
                // superclass.
                setID(newId);
                setDisplayString(newDisp);
            }
        }
        super.selectionMade(newId, newDisp, oldId, oldDisplay, doTransfer);
    }

    /**
     * Created per field, so each field reads the control records when it is built.
     */
    private CurrencyValidation validation = new CurrencyValidation();
    private boolean report_currency;

}
