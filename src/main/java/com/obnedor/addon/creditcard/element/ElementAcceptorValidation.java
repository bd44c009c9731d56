/*
 * Validates an acceptor ID entry by passing it to the base Validation with a server-side
 * verification routine. When help is requested on an empty entry, it first lets the user pick an
 * ID from a list fetched from the server.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

public class ElementAcceptorValidation extends Validation {

	private static final Logger LOGGER = Logger.getLogger(ElementAcceptorValidation.class);

	public ElementAcceptorValidation() {
		this(null);
	}

	public ElementAcceptorValidation(String passer) {
		// The optional passer is appended after a comma to the verification routine name. The
		// no-argument constructor appends nothing.
		super("S:VERF.ECC.ACCEPTOR" + (passer != null ? "," + passer : ""), "MCU");
		setInitialValidationMode("1");
	}

	// On help with an empty entry, let the user pick from the list of acceptor IDs
	@Override
	public int validate(InputField field, Object word, boolean help, String validation_mode) {
		if (help && word.toString().equals("")) {
			try {
				EclipseSubroutine sub = new EclipseSubroutine("ECC.GET.ACCEPTOR.LIST", 3);
				sub.call();
				EDynArray acceptorVals = new EDynArray(sub.getArg(0));
				EDynArray allAcceptors = new EDynArray(sub.getArg(1));
				EDynArray header = new EDynArray();
				MenuTableDialog mtd = MenuTableDialog.create(field.getContentPane(), "Choose Acceptor ID", header, acceptorVals, allAcceptors);
				mtd.showDialog();
				// getSelectedRow returns -1 when nothing was chosen. Otherwise the zero-based row
				// is shifted by one to index the list, so row 0 reads entry 1.
				if (mtd.getSelectedRow() > -1)
					word = allAcceptors.get(mtd.getSelectedRow() + 1);
			} catch (Exception e) {
				LOGGER.error("Failed to complete call to subroutine ECC.GET.ACCEPTOR.LIST.", e);
			}
			// If the entry is still empty after the dialog, because nothing was chosen or the list
			// call failed, 1 is returned and the base validation is not run.
			if (word.equals("")) {
				return 1;
			}
		}
		return super.validate(field, word, help, validation_mode);
	}

}
