/*
 * Maps what is left on an invoice after a cash receipt to a user-defined invoice status code. The
 * constructor reads the control record "VALID.USER.INV.STATUSES" once and fills a static map from
 * fixed charge labels (single charges, pairs, triples and all four) to the code values held in
 * attribute 1. getInstance creates that single object lazily. getInvoiceStatusCode, reachable only
 * through that object, compares the remaining balance against the invoice's freight, tax, handling
 * and discount amounts and returns the code of the first matching label, the over-pay code, or an
 * empty string.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

import java.util.HashMap;

public class CashReceiptsInvoiceStatusCode {

	/**
	 * Keys are the fixed labels put in the constructor, values are the codes from the control
	 * record; the map is static and is replaced each time the constructor runs.
	 */
	private static HashMap<String, String> codes;
	private static CashReceiptsInvoiceStatusCode cashReceiptsInvoiceStatusCode;

	private CashReceiptsInvoiceStatusCode() {
		// Value i of attribute 1 holds a status code, and value i of attribute 11 holds the charge
		// names that code stands for.
		EDynArray invoiceStatusCodes = Tools.readControlRecord("VALID.USER.INV.STATUSES");
		// Every label gets an empty default first, so a lookup for a label with no configured code
		// returns "" rather than null.
		codes = new HashMap<String, String>();
		
		// Populate the Invoice Status Codes
		codes.put("Freight", "");
		codes.put("Tax", "");
        codes.put("Discount", "");
        codes.put("Duplicate", "");
        codes.put("Over Pay", "");
        codes.put("Handling", "");
        codes.put("Disc Tax", "");
        codes.put("Disc Freight", "");
        codes.put("Disc Handling", "");
        codes.put("Tax Freight", "");
        codes.put("Tax Handling", "");
        codes.put("Freight Handling", "");
        codes.put("Tax Freight Handling", "");
        codes.put("Disc Tax Freight", "");
        codes.put("Disc Tax Handling", "");
        codes.put("Disc Freight Handling", "");
        codes.put("Disc Tax Freight Handling", "");
        
		// Walks each value of attribute 1, pairing code i with the charge names in value i of
		// attribute 11.
		for (int i = 1, statusCodeCt = invoiceStatusCodes.dcount(1); i <= statusCodeCt; i++) {
			// A single charge name matches only when value i holds exactly that one name; a later
			// value with the same name overwrites the code stored by an earlier one.
			if(invoiceStatusCodes.get(11, i).equals("Freight") ||
				invoiceStatusCodes.get(11, i).equals("Tax") || 
				invoiceStatusCodes.get(11, i).equals("Discount") || 
				invoiceStatusCodes.get(11, i).equals("Duplicate") || 
				invoiceStatusCodes.get(11, i).equals("Over Pay") || 
				invoiceStatusCodes.get(11, i).equals("Handling")) {
				codes.put( invoiceStatusCodes.get(11, i).toString(), invoiceStatusCodes.get(1, i).toString());
			}
			
			// The number of names in value i picks the pair, triple or four-charge branch below;
			// any other count adds nothing beyond the single-name check.
			int comboCodeCt = invoiceStatusCodes.dcount(11, i);
			if(comboCodeCt == 2) {
				// Tools.locate yields a position above zero when the name is found, so each
				// position below is used only as a found/not-found flag.
				int taxPos = Tools.locate("Tax", invoiceStatusCodes.get(11, i).raise(2), 1);
				int discPos = Tools.locate("Discount", invoiceStatusCodes.get(11, i).raise(2), 1);
				int freightPos = Tools.locate("Freight", invoiceStatusCodes.get(11, i).raise(2), 1);
				int handlingPos = Tools.locate("Handling", invoiceStatusCodes.get(11, i).raise(2), 1);
				
		        // Example: names "Tax" and "Discount" set taxPos and discPos, so only the "Disc
		        // Tax" label gets code i.
		        if (taxPos > 0 && discPos > 0) { codes.put( "Disc Tax", invoiceStatusCodes.get(1, i).toString()); }
		        if (discPos > 0 && freightPos > 0 ) { codes.put( "Disc Freight", invoiceStatusCodes.get(1, i).toString()); }
		        if ( discPos > 0 &&  handlingPos > 0 ) { codes.put( "Disc Handling", invoiceStatusCodes.get(1, i).toString()); }
		        if ( taxPos > 0 &&  freightPos > 0 ) { codes.put( "Tax Freight", invoiceStatusCodes.get(1, i).toString()); }
		        if ( taxPos > 0 && handlingPos > 0 ) { codes.put( "Tax Handling", invoiceStatusCodes.get(1, i).toString()); }
		        if ( freightPos > 0 && handlingPos > 0 ) { codes.put( "Freight Handling", invoiceStatusCodes.get(1, i).toString()); }
			}
			

			if(comboCodeCt == 3) {
				int taxPos = Tools.locate("Tax", invoiceStatusCodes.get(11, i).raise(2), 1);
				int discPos = Tools.locate("Discount", invoiceStatusCodes.get(11, i).raise(2), 1);
				int freightPos = Tools.locate("Freight", invoiceStatusCodes.get(11, i).raise(2), 1);
				int handlingPos = Tools.locate("Handling", invoiceStatusCodes.get(11, i).raise(2), 1);

		        // Example: names Tax, Discount and Freight satisfy only the "Disc Tax Freight"
		        // test, so exactly one triple label is set.
		        if ( taxPos > 0 &&  freightPos > 0 && handlingPos > 0) { codes.put( "Tax Freight Handling", invoiceStatusCodes.get(1, i).toString()); }
		        if ( taxPos > 0 && discPos > 0 &&  freightPos > 0 ) { codes.put( "Disc Tax Freight", invoiceStatusCodes.get(1, i).toString()); }
		        if ( taxPos > 0 && discPos > 0 &&  handlingPos > 0 ) { codes.put( "Disc Tax Handling", invoiceStatusCodes.get(1, i).toString()); }
		        if  (discPos > 0 && freightPos > 0 && handlingPos > 0 ) { codes.put( "Disc Freight Handling", invoiceStatusCodes.get(1, i).toString()); }
			}

			if(comboCodeCt == 4) {
				int taxPos = Tools.locate("Tax", invoiceStatusCodes.get(11, i).raise(2), 1);
				int discPos = Tools.locate("Discount", invoiceStatusCodes.get(11, i).raise(2), 1);
				int freightPos = Tools.locate("Freight", invoiceStatusCodes.get(11, i).raise(2), 1);
				int handlingPos = Tools.locate("Handling", invoiceStatusCodes.get(11, i).raise(2), 1);

		        if ( taxPos > 0 && discPos > 0 &&  freightPos > 0 && handlingPos > 0) { codes.put( "Disc Tax Freight Handling", invoiceStatusCodes.get(1, i).toString()); }
			}
		}
		/*
		Freight, Tax, Discount or Handling are considered Single codes
		Disc Tax = Discount + Tax Combination, etc
		*/
		
	}

	/**
	 * The first call builds the object and reads the control record; later calls reuse it and do
	 * not re-read the record.
	 */
	public static CashReceiptsInvoiceStatusCode getInstance() {
		if (cashReceiptsInvoiceStatusCode == null) { 
			cashReceiptsInvoiceStatusCode = new CashReceiptsInvoiceStatusCode(); 
		}
		return cashReceiptsInvoiceStatusCode;
	}
	

    /*
     * Get the value of the invoice status code matching the remaining balance
     * (may result in a combo code)
     */
	public String getInvoiceStatusCode( long open_amt, long disc_amt, long cash_applied, long invoice_freight,
			long invoice_discount, long invoice_discavail, long invoice_tax, long invoice_handling ) {
		
    	// Example: open 1000, disc 0, cash 950 gives a balance of 50; if invoice_freight is 50,
    	// the Freight code is returned.
    	long balance = open_amt - disc_amt - cash_applied;
    	// Treats the available discount as also taken, so the short-pay checks further down can
    	// match what remains after it.
    	long balanceWithoutDiscount = balance - invoice_discavail;

    	// Determine Status Code
    	if ( Math.abs (cash_applied) < Math.abs (open_amt)) {
    		// Discount combinations add the available discount but subtract the discount already
    		// recorded on the invoice, e.g. discavail 20, tax 30, discount 0 gives 50.
    		long comboDiscTax 			= invoice_discavail + invoice_tax - invoice_discount;
    		long comboDiscFreight 		= invoice_discavail + invoice_freight - invoice_discount;
    		long comboDiscHandling 		= invoice_discavail + invoice_handling - invoice_discount;
    		long comboTaxFreight 		= invoice_tax + invoice_freight;
    		long comboTaxHandling 		= invoice_tax + invoice_handling;
    		long comboFreightHandling 	= invoice_freight + invoice_handling;
    		long comboTaxFreightHandling = invoice_tax + invoice_freight + invoice_handling;
    		long comboDiscTaxFreight 	= invoice_discavail + invoice_tax + invoice_freight - invoice_discount;
    		long comboDiscTaxHandling 	= invoice_discavail + invoice_tax + invoice_handling - invoice_discount;
    		long comboDiscFreightHandling = invoice_discavail + invoice_freight + invoice_handling - invoice_discount;
    		long comboDiscTaxFreightHandling = invoice_discavail + invoice_tax + invoice_freight + invoice_handling - invoice_discount;
    		
    		// Single Scenarios
    		if ( balance == invoice_freight && balance != 0L ) { return codes.get("Freight"); }
    		// Checks run in order and the first match wins, so if freight and tax are equal,
    		// Freight is returned. Discount needs invoice_discount to be zero and, unlike the
    		// other tests, can match a zero balance when discavail is zero.
    		if ( balance == invoice_discavail && invoice_discount == 0L ) { return codes.get("Discount"); }
    		if ( balance == invoice_tax	&& balance != 0L ) { return codes.get("Tax"); }
    		if ( balance == invoice_handling && balance != 0L ) {  return codes.get("Handling"); }

    		// Combo Scenarios - Discount with Other
    		if ( balance == comboDiscTax && balance != 0L ) { return codes.get("Disc Tax"); }	
    		if ( balance == comboDiscFreight  && balance != 0L ) { return codes.get("Disc Freight"); }
    		if ( balance == comboDiscHandling && balance != 0L ) { return codes.get("Disc Handling"); }

    		// Combo Scenarios - with two codes
    		if ( balance == comboTaxFreight && balance != 0L ) { return codes.get("Tax Freight"); }
    		if ( balance == comboTaxHandling && balance != 0L ) { return codes.get("Tax Handling"); }
    		if ( balance == comboFreightHandling && balance != 0L ) { return codes.get("Freight Handling"); }

    		// Combo Scenarios - with three codes
    		if ( balance == comboTaxFreightHandling && balance != 0L ) { return codes.get("Tax Freight Handling"); }
    		if ( balance == comboDiscTaxFreight && balance != 0L ) { return codes.get("Disc Tax Freight"); }
    		if ( balance == comboDiscTaxHandling && balance != 0L ) { return codes.get("Disc Tax Handling"); }
    		if ( balance == comboDiscFreightHandling && balance != 0L ) { return codes.get("Disc Freight Handling"); }

    		// Combo Scenarios - with four codes
    		if ( balance == comboDiscTaxFreightHandling && balance != 0L ) { return codes.get("Disc Tax Freight Handling"); }
    		
    		// Short pays - without Discount
    		if ( balanceWithoutDiscount == invoice_handling && balanceWithoutDiscount != 0L ) { return codes.get("Handling"); }
    		// These short-pay checks, together with the handling test just above, run only when no
    		// full-balance rule matched. Example: balance 70, discavail 20 and freight 50 give
    		// balanceWithoutDiscount 50, so Freight is returned.
    		if ( balanceWithoutDiscount == invoice_freight && balanceWithoutDiscount != 0L ) { return codes.get("Freight"); } 
    		if ( balanceWithoutDiscount == invoice_tax	&& balanceWithoutDiscount != 0L ) { return codes.get("Tax"); }

    		// Only three of the pair labels are tried against balanceWithoutDiscount, and none
    		// that include the discount.
    		if ( balanceWithoutDiscount == comboTaxHandling && balanceWithoutDiscount != 0L ) { return codes.get("Tax Handling"); } 
    		if ( balanceWithoutDiscount == comboTaxFreight && balanceWithoutDiscount != 0L ) { return codes.get("Tax Freight"); } 
    		if ( balanceWithoutDiscount == comboFreightHandling && balanceWithoutDiscount != 0L ) { return codes.get("Freight Handling"); }    
    	} else if ( Math.abs (cash_applied) > Math.abs (open_amt))
    		// Payment Exceeds Invoice Amount - Over pay
    		return codes.get("Over Pay");

		// Reached when cash and open amount are equal in magnitude (open 1000, cash 1000), or when
		// cash is smaller but no rule matched.
		return "";
	}
	
}
