package com.obnedor.inputs;

import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ViewUserHistory;

public class VendorValidation extends Validation {

	public VendorValidation() {
		this(null);
	}

	/**
	 * Constructs a <code>Validation</code> object with a preset validation of
	 * VERF.VEN.ID.
	 *
	 * @param passer Passer to configure validation to return SHORT vendor names.
	 *               If passer is null it returns the full vendor names and it expects
	 *               the conversion.
	 *
	 * @see InputField#setValidation(Validation)
	 */
	public VendorValidation(String passer) {
		super("S:VERF.VEN.ID" + (passer!=null ? "," + passer : ""), "TENTITY;X;1;1");
		// Vendors start in mode "1" rather than the default "0".
		setInitialValidationMode("1");
	}

	@Override
	public int validate( InputField field, Object word, boolean viewall, String mode ) {
		// Empty help input opens history; a chosen ID gets a "." prefix, while a cancel passes the
		// empty text on.
		if (viewall && word.toString().equals("")) {
			ViewUserHistory history = new ViewUserHistory(ViewUserHistory.VENDORS);
			word=EclipseWindowController.showDialog(field.getContentPane(), history, true);
			if(!word.equals("")){
				word = "."+word;
			}
		}
		return super.validate(field, word, viewall, mode);
	}

	@Override
	public int getDefaultHelpMode() {
		// Offers mode 1 only while the current mode plus one is below the mode count, otherwise 0.
		if ((Tools.uniInt(getValidationMode())+1)>=getValidationModes().length) {
			return 0;
		}else{
			return 1;
		}
	}

	/**
	 * The modes for this validation.
	 */
	@Override
	public String[] getValidationModes(){
		return new String[]{"Vendor Active Index","Vendor Inactive Index"};
	}
}
