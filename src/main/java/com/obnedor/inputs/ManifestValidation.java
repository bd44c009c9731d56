package com.obnedor.inputs;

import com.obnedor.EclipseWindowController;
import com.obnedor.ViewUserHistory;

/**
 * ManifestValidation is a Validation class that handles
 * manifest ID 's.  On help with an empty field the user's manifest
 * history is shown for selection.
 * example Validation string: "S:VERF.MANIFEST.ID" and conversion is "MCU"
 * @see Validation
 */
public class ManifestValidation extends Validation
{
   public ManifestValidation()
   {
      this(null);
   }
   /**
    * A non-null passer is appended after a comma, for example "S:VERF.MANIFEST.ID,X".
    */
   public ManifestValidation(String passer)
   {
      super("S:VERF.MANIFEST.ID"+(passer!=null?","+passer:""), "MCU");
      setInitialValidationMode("1");
   }
   public int validate(InputField field, Object word,
      boolean help, String validation_mode)
   {
      if(help) // Help key pressed ie zoom instance
      {
         // check if nothing was in the field
         if(word.toString().equals(""))
         {
            // History type 20 lists manifests.
            ViewUserHistory history = new ViewUserHistory(ViewUserHistory.MANIFESTS);
            word = EclipseWindowController.showDialog(field.getContentPane(),
                  history, true);
            // Unlike the other history lookups, an empty pick returns 1 without calling
            // fireInvalidData.
            if(word.equals(""))
            {
               return 1;
            }
         }
      }
      return super.validate(field,word,help,validation_mode);
   }
}
