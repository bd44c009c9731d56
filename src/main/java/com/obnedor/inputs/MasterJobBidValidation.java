package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.maintenance.entity.MasterJobBidSelectionDialog;

public class MasterJobBidValidation extends Validation
{
   private String cn;

   /**
    * cn is passed only to the selection dialog.
    */
   public MasterJobBidValidation(String cn)
   {
      this.cn =cn;
   }
   public boolean hasButton()
   {
      return true;
   }

   public int validate(InputField field, Object word, boolean help, String validation_mode)
   {
      if(help)
      {
         MasterJobBidSelectionDialog dialog = new MasterJobBidSelectionDialog(cn);
         String ret_val = EclipseWindowController.showDialog(field.getContentPane(),dialog, true);
         if(! ret_val.equals(""))
         {
            // The ID is sent twice, separated by the attribute mark, so the first and second
            // attributes both hold it.
            fireAllData(field, new EDynArray(ret_val+"\u00fe"+ret_val));
            return 0;
         }
         else
         {
            return 1;
         }
      }
      else
      {
         // Typed values are not checked. Any non-empty text is accepted.
         if(! word.toString().equals(""))
         {
            fireAllData(field, new EDynArray(word.toString()+"\u00fe"+word.toString()));
            return 0;
         }
         else return 1;
      }
   }
}
