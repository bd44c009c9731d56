package com.obnedor.inputs;

import com.obnedor.EDynArray;

/** The YNBValidation class validates input for Yes/No/Both fields.
 */
public class YNBValidation extends Validation
{

   /**
    * Creates an instance of YNBValidation.
    */
   public YNBValidation()
   {
      super("YNB", null);
   }



   /** Validates the Yes/No/Both input field.
 @param field The field that is calling this method.
 @param word The current value of the field.
 @param help Set to true if the help key has been hit.
 @param validation_mode The validation mode passed in by the field.
 @return The result of getReturn for the resolved value.
 */
   public int validate(InputField field, Object word, boolean help, String validation_mode)
   {
      // A null result means no entry matched, so the full list of choices is offered instead.
      EDynArray result = null;
      if (!help)
      {
         // Matching is case-insensitive and ignores surrounding spaces, so " y " and "Both" are
         // accepted.
         String entered = word.toString().toUpperCase().trim();
         if (entered.equals("YES") || entered.equals("Y"))
         {
            result = new EDynArray("1þYes");
         }
         else if (entered.equals("NO") || entered.equals("N"))
         {
            result = new EDynArray("0þNo");
         }
         else if (entered.equals("BOTH") || entered.equals("B"))
         {
            result = new EDynArray("BþBoth");
         }
         else if (entered.equals("") && field.getNullsAllowed())
            result = new EDynArray();
      }

      // Help, an unrecognised entry, or an empty entry where nulls are not allowed all fall
      // through to the full list of choices.
      if (result == null)
         result = new EDynArray("1ý0ýBþYesýNoýBoth");

      return getReturn(field, result);
   }



   /** This method is empty as YNB simply accepts Y,N, B keys and
    * returns 1,0 and B respectively.
 @param validation String that this field's validation is set to.
 */
   public void setValidationString(String validation)
   {
   }



   /** This method is empty as YNB simply accepts Y,N, and B keys and
    * returns 1,0 and B respectively.
 @param conversion
 */
   public void setConversion(String conversion)
   {
   }



   /**
    * Anything that is not empty, not true under uniBoolean and not starting with "B" resolves to
    * No.
    */
   public static EDynArray getInputValue(String id, boolean nulls_allowed)
   {
      // An empty id gives an empty value only when nulls are allowed; otherwise it is resolved
      // like any other id.
      if (nulls_allowed && id.equals(""))
         return new EDynArray();

      // This is tested before the "B" prefix, so an id that uniBoolean treats as true resolves to
      // Yes.
      if (com.obnedor.Tools.uniBoolean(id))
         return new EDynArray("1þYes");
      else if (id.startsWith("B"))
         return new EDynArray("BþBoth");
      else
         return new EDynArray("0þNo");
   }


}
