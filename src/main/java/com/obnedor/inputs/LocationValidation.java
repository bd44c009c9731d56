package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.ViewUserHistory;

public class LocationValidation extends Validation
{
   public LocationValidation()
   {
      // Blank validation and conversion strings mean any typed location is accepted.
      super("  ", "  ");
   }

   // dont validate location against anything
   public int validate(InputField field, Object word,
      boolean help, String validation_mode)
   {
      if(help) // Help key pressed ie zoom instance
      {
         // check if nothing was in the field
         if(word.toString().equals(""))
         {
            // History type 17 lists the user's locations.
            ViewUserHistory history = new ViewUserHistory(ViewUserHistory.LOCATIONS);
            word = EclipseWindowController.showDialog(field.getContentPane(),
                  history, true);
            if(word.equals(""))
            {
               fireInvalidData(field);
               return 1;
            }
         }
      }
      // Any non-help value, even an empty one, is passed on as valid data and returns 0.
      fireAllData(field, new EDynArray(word));
      return 0;
   }
}
