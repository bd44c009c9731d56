/*
 * Turns the labels a user picks for a dynamic field into Validation objects and the validation and
 * conversion codes they use. The Y/N and forecast methods build DataValidation lists of option ids
 * and display text, while getFieldValidation passes a label pair through the two string-mapping
 * methods before building a plain Validation.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.maintenance.product.AdvancedDemandForecast;

public class DynamicInputValidation {
	public Validation getYNValidation() {
		// The ids Y and N pair with the display text Yes and No, and the display array is passed
		// as both display arguments.
		EDynArray optIDs = new EDynArray("Y\u00FDN");
		EDynArray optDisps = new EDynArray("Yes\u00FDNo");
		return new DataValidation(optIDs, optDisps, optDisps);
	}

	public Validation getForecastValidation() {
		EDynArray optIDs = new EDynArray();
		EDynArray optDisps = new EDynArray();

		// Row x of demandMethods gives the display text from value 1 and the id from value 2, both
		// 1-based; a count of 0 leaves both lists empty.
		EDynArray methods = new EDynArray(AdvancedDemandForecast.demandMethods);
		int cnt = methods.dcount();
		for (int x = 1; x <= cnt; x++) {
			optDisps.set(1, x, methods.get(x, 1));
			optIDs.set(1, x, methods.get(x, 2));
		}

		return new DataValidation(optIDs, optDisps);
	}

	public Validation getFieldValidation(String validation, String conversion) {
		validation = getValidationString(validation);
		conversion = getConversionString(conversion);
		return new Validation(validation, conversion);
	}

	public String getValidationString(String val) {
		// Sell Group and Buy Group map to the same code. A two-character prefix rewrites the rest:
		// "F:X" gives "X", "C:X" gives "CH:X", "L:X" gives "D:,X". Any other text is returned
		// unchanged.
		if (val.equals("Customer")) {
			return ("S:VERF.CUS.ID");
		} else if (val.equals("Vendor")) {
			return ("S:VERF.VEN.ID");
		} else if (val.equals("Entity")) {
			return ("S:VERF.ENT.ID");
		} else if (val.equals("Product")) {
			return ("S:VERF.PRD.ID");
		} else if (val.equals("Price Line")) {
			return ("PRICE.LINE");
		} else if (val.equals("Buy Line")) {
			return ("S:VERF.BLNE.ID");
		} else if (val.equals("Sell Group")) {
			return ("PRICE-GRP,1");
		} else if (val.equals("Buy Group")) {
			return ("PRICE-GRP,1");
		} else if (val.equals("User")) {
			return ("INITIALS,3");
		} else if (val.startsWith("F:")) {
			val = val.substring(2, val.length());
			return (val);
		} else if (val.startsWith("C:")) {
			val = val.substring(2, val.length());
			return ("CH:" + val);
		} else if (val.startsWith("L:")) {
			val = val.substring(2, val.length());
			return ("D:," + val);
		} else
			return (val);
	}

	public String getConversionString(String conv) {
		// Any label not listed is returned unchanged as the conversion code.
		if (conv.equals("Entity Description"))
			return ("TENTITY;X;1;1");
		else if (conv.equals("Product Description"))
			return ("TPRODUCT;X;1;1");
		else if (conv.equals("Price Line Description"))
			return ("TPRICE.LINE;X;1;1");
		else if (conv.equals("Buy Line Description"))
			return ("TBUY.LINE;X;1;1");
		else if (conv.equals("User Name"))
			return ("TINITIALS;X;3;3");
		else if (conv.equals("Upper Case"))
			return ("MCU");
		else if (conv.equals("Lower Case"))
			return ("MCL");
		else
			return (conv);
	}

}
