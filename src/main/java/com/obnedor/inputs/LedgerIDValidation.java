package com.obnedor.inputs;

import com.obnedor.EclipseWindowController;
import com.obnedor.ViewUserHistory;

/**
 * LedgerIDValidation is a Validation class that handles
 * Ledger ID 's.  On help with an empty field the user's ledger
 * history is shown for selection.
 * example Validation string: "S:VERF.LEDGER.ID" and conversion is "MCU"
 * @see Validation
 */
public class LedgerIDValidation extends Validation
{
   /**
    * Validation and conversion strings are passed to Validation unchanged.
    */
   public LedgerIDValidation(String validation, String conversion)
   {
      super(validation, conversion);
   }

   public LedgerIDValidation()
   {
      super("S:VERF.LEDGER.ID", "MCU");
   }

   public int validate(InputField field, Object word,
                       boolean help, String validation_mode)
   {
      if(help) // Help key pressed ie zoom instance
      {
         // check if nothing was in the field
         if(word.toString().equals(""))
         {
            // History type 1 is the ledger history used for this lookup.
            ViewUserHistory history = new ViewUserHistory(ViewUserHistory.SALES_ORDERS);
            word = EclipseWindowController.showDialog(field.getContentPane(),
                  history, true);
            // Cancelling or choosing nothing marks the field invalid and returns 1 without running
            // the host validation.
            if(word.equals(""))
            {
               fireInvalidData(field);
               return 1;
            }
         }
      }
      return super.validate(field,word,help,validation_mode);
   }
}
