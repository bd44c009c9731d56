/*
 * Validates a line-item field: typed input is echoed back unchanged, while a help request opens
 * LineItemSelectionDialog on the current items and, on OK, returns the chosen row numbers in
 * compressed form.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * Purpose  : used to validate Line Item fields with ability to select items for a multi-line selection dialog.<p>
 *
 * @see InputField
 * @see Validation
 * @see LineItemSelectionDialog
 */


public class LineItemValidation extends Validation {

	protected Ledger ledger;

	public LineItemValidation(Ledger led) {
		super("LineItemValidation", null);

		ledger = led;
	}

	public int validate(InputField field, Object word, boolean help, String validation_mode) {
		EDynArray result;

		if (!help) {
			result = new EDynArray(word.toString() + "\u00fe" + word);
		} else {
			String items = Tools.expandValueMarks(word);
			LineItemSelectionDialog dialog = new LineItemSelectionDialog(ledger, items);
			String res = EclipseWindowController.showDialog(field.getContentPane(), dialog, true);
			String value = "";
			// Any result other than OK leaves value empty, so both attributes come back blank.
			if (res.equals(LineItemSelectionDialog.OK_OPTION)) {
				value = Tools.compressValueMarks(dialog.getSelectedItems()).toString();
			}

			result = new EDynArray(value + "\u00fe" + value);
		}

		return getReturn(field, result);
	}

	public void setLedger(Ledger led) {
		ledger = led;
	}

	public Ledger getLedger() {
		return ledger;
	}

	public void setValidationString(String validation) {
	}

	public void setConversion(String conversion) {
	}

}
