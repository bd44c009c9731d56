package com.obnedor.orderentry.wip;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * Looks up WIP processes through JAVA.SELECT.WIP.PROC, narrowed by vn. Returns 1 for no match or
 * failure, 0 when the single match is filled in, and 2 when a list is handed to the field.
 */
public class WipProcessValidation extends Validation {
	protected String vn = "";

	public String getVn() {
		return vn;
	}
	public void setVn(String vn) {
		this.vn = vn;
	}

	@Override
	public boolean hasButton() { return true; }
	
	@Override
	public int validate(InputField field, Object word, boolean help, String validation_mode) {
		// The server is called on help too; a single match is taken directly, otherwise the list is shown.
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.SELECT.WIP.PROC", 4);
		sub.setArg(0, word);
		// vn is "" until setVn is called, and is passed as argument 2 either way.
		sub.setArg(2, vn);
		sub.setArg(3, help);
		try {
			sub.call();
			EDynArray list = new EDynArray(sub.getArg(1));
			if (list.toString().equals("")) {
				fireInvalidData(field);
				return 1;
			}
			// If there is only one item in the list, select it directly.
			if (list.dcount(1) == 1) {
				fireAllData(field, list.toString(1, 1), list.toString(1, 1));
				return 0;
			}

			// Install this in a list box for listing.
			fireAllData(field, list);
			return 2;
		} catch (Exception ex) {
			ex.printStackTrace();
			fireInvalidData(field);
			return 1;
		}
	}
}
