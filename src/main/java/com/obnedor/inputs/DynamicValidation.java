/*
 * Validates a field whose lookup rule is chosen at run time by an integer type code. Each validate
 * call first rewrites the inherited validation string and conversion for that type, then hands the
 * target to Validation.validate. Purchase order, product and payable fields can instead settle the
 * value directly, through a user-history dialog or a LEDGER record read.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ViewUserHistory;

public class DynamicValidation extends Validation {
	/**
	 * Starts at NO_VALIDATION. Only the codes below have cases in validate.
	 */
	private int validationType = NO_VALIDATION;

	public static final int NO_VALIDATION = 0;

	public static final int PRICE_LINE = 1;

	public static final int PRODUCT = 2;

	public static final int PURCHASE_ORDER = 3;

	public static final int SELL_GROUP = 4;

	public static final int BUY_GROUP = 5;

	public static final int BUY_LINE = 6;

	public static final int PARENT_CUSTOMER = 7;

	public static final int BILL_TO_CUSTOMER = 8;

	public static final int SHIP_TO_CUSTOMER = 9;

	public static final int PAYABLE = 10;

	public static final int REB_GROUP = 11;

	public DynamicValidation(String validation, String conversion) {
		super(validation, conversion);
	}

	public int getValidationType() {
		return validationType;
	}

	public boolean hasButton() {
		// Every instance reports a button, whatever the type.
		return (true);
	}

	public void setValidationType(int type) {
		validationType = type;
	}

	private String showUserHistory(InputField field, int type) {
		ViewUserHistory history = new ViewUserHistory(type);
		String s = EclipseWindowController.showDialog(field.getContentPane(),
				history, true);
		return s;
	}

	public int validate(InputField field, Object word, boolean help,
			String validationMode) {
		String target = word.toString();

		// Each case sets the shared validation string and conversion, so they persist after the
		// call. An unlisted type matches no case and reuses the previous settings. The early
		// returns give 0 for accepted and 1 for invalid.
		switch (validationType) {
		case PURCHASE_ORDER:
			// Help on an empty target opens the purchase-order history, and the chosen value is
			// accepted without a lookup. An empty choice is invalid.
			if (help && target.equals("")) {
				target = showUserHistory(field, ViewUserHistory.PURCHASE_ORDERS);
				if (target.equals("")) {
					fireInvalidData(field);
					return 1;
				} else {
					fireAllData(field, target, "");
					return 0;
				}
			}
			// A dot after the first character means a full reference: "ab.2" is uppercased and cut
			// to field 1 of its dot-split parts, then accepted only if LEDGER has that record. A
			// leading dot or no dot goes to the ledger lookup below.
			if (target.length() > 0 && target.indexOf(".") > 0) {
				target = Tools.field(target.toUpperCase(), ".", 1);
				EDynArray led = Tools.readRecord("LEDGER", target);
				if (led != null) {
					fireAllData(field, target, "");
					return 0;
				} else {
					fireInvalidData(field);
					return 1;
				}
			} else {
				setValidationString("S:VERF.LEDGER.ID");
				conversion = "MCU";
			}
			break;
		case PRODUCT:
			// Help on an empty target uses the product history, as for purchase orders.
			if (help && target.equals("")) {
				target = showUserHistory(field, ViewUserHistory.PRODUCTS);
				if (target.equals("")) {
					fireInvalidData(field);
					return 1;
				} else {
					fireAllData(field, target, "");
					return 0;
				}
			} else {
				setValidationString("S:VERF.PRD.ID");
				conversion = "TPRODUCT;X;1;1";
			}
			break;
		case BUY_LINE:
			setValidationString("S:VERF.BLNE.ID");
			conversion = "";
			break;
		case PRICE_LINE:
			setValidationString("PRICE.LINE");
			conversion = "MCU";
			break;
		case SELL_GROUP: // falls through
		case BUY_GROUP:
			setValidationString("PRICE-GRP,1");
			conversion = "";
			break;
		case PARENT_CUSTOMER:
			setValidationString("S:VERF.CUS.PARENT");
			conversion = "TENTITY;X;9;9";
			break;
		case BILL_TO_CUSTOMER:
			setValidationString("S:VERF.CUS.BT");
			conversion = "TENTITY;X;1;1";
			break;
		case SHIP_TO_CUSTOMER:
			setValidationString("S:VERF.CUS.ST");
			conversion = "TENTITY;X;1;1";
			break;
		case PAYABLE:
			if (help && target.equals("")) {
				target = showUserHistory(field, ViewUserHistory.PAYABLES);
				if (target.equals("")) {
					fireInvalidData(field);
					return 1;
				} else {
					fireAllData(field, target, "");
					return 0;
				}
			}
			// Payables never reach the parent validate. Field 1 of the uppercased target is
			// accepted only if it starts with "Y" and LEDGER has it, and everything else is
			// invalid.
			target = Tools.field(target.toUpperCase(), ".", 1);
			if (target.startsWith("Y")) {
				EDynArray led = Tools.readRecord("LEDGER", target);
				if (led != null) {
					fireAllData(field, target, "");
					return 0;
				}
			}
			fireInvalidData(field);
			return 1;
		case REB_GROUP:
			setValidationString("PROD.REB.GROUP,1");
			conversion = "";
			break;
		case NO_VALIDATION:
			// Clears both strings before delegating.
			setValidationString("");
			conversion = "";
		}
		return (super.validate(field, target, help, validationMode));
	}

}
