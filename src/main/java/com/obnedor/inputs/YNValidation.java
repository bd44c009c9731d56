package com.obnedor.inputs;

import com.obnedor.EDynArray;

/** The YNValidation class validates input for Yes/No fields.
 */
public class YNValidation extends Validation
{

   /**
    * Creates an instance of YNValidation.
    */
   public YNValidation()
   {
      super("YN", null);
   }



   /** Validates the Yes/No input field.
@param field The field that is calling this method.
@param word The current value of the field.
@param help Set to true if the help key has been hit.
@param validation_mode The validation mode passed in by the field.
@return The result of getReturn for the resolved value.
*/
   public int validate(InputField field, Object word, boolean help, String validation_mode)
   {
      // A null result means no entry matched, so both choices are offered instead.
      EDynArray result = null;
      if (!help)
      {
         // Matching is case-insensitive and ignores surrounding spaces, so " n " and "Yes" are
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
         else if (entered.equals("") && field.getNullsAllowed())
            result = new EDynArray();
      }

      // Help, an unrecognised entry, or an empty entry where nulls are not allowed all fall
      // through to the list of both choices.
      if (result == null)
         result = new EDynArray("1ý0þYesýNo");

      return getReturn(field, result);
   }



   /** This method is empty as YN simply accepts Y and N keys and
    * returns 1 and 0 respectively.
@param validation String that this field's validation is set to.
*/
   public void setValidationString(String validation)
   {
   }



   /** This method is empty as YN simply accepts Y and N keys and
    * returns 1 and 0 respectively.
@param conversion
*/
   public void setConversion(String conversion)
   {
   }



   /**
    * Any non-empty id that uniBoolean does not treat as true resolves to No.
    */
   public static EDynArray getInputValue(String id, boolean nulls_allowed)
   {
      // An empty id gives an empty value only when nulls are allowed.
      if (nulls_allowed && id.equals(""))
         return new EDynArray();

      if (com.obnedor.Tools.uniBoolean(id))
         return new EDynArray("1þYes");
      else
         return new EDynArray("0þNo");
   }

}
