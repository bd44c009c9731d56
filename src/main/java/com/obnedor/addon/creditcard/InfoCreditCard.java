/*
 * Adds a credit-card-required rule to an order's card screen. The constructor reads the required
 * status from the entity's card record, choosing the EPA, Element or standard card field by the
 * inherited flags, and asks the CC.NEED.DFLT.INFO subroutine when that status is empty.
 * checkAuthOverride and hasCCRequiredStatus then act on that status.
 */
package com.obnedor.addon.creditcard;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

public class InfoCreditCard extends OrderCreditCard{
   private static final String CLASS_NAME = InfoCreditCard.class.getName();

   private static final Logger LOGGER =
      Logger.getLogger(InfoCreditCard.CLASS_NAME);

   public InfoCreditCard(ContentPane parent_pane, Ledger order, int gen, Entity entity, boolean view_only){
      super(parent_pane,order, gen, entity, view_only);
      EDynArray cc_array;
      if(useEpa) cc_array = entity.getField(Entity.EPA_CC);
      else if(useElement) cc_array = entity.getField(Entity.ELEMENT_CC);
      else  cc_array = entity.getField(Entity.CREDIT_CARD);
      // The required status is value 11 of attribute 1 of the chosen card record.
      cc_required_status =cc_array.get(1,11).toString();
      // Ask the server when the entity has no required status of its own.
      if(cc_required_status.equals("")) checkRequiredStatus();
   }

   /**
    * Calls CC.NEED.DFLT.INFO to get the credit card required status.
    *
    * Only the statuses "Required" and "Prompt" are acted on.
    */

   private void checkRequiredStatus() {
      try {
         OESubroutine subr = new OESubroutine(order, "CC.NEED.DFLT.INFO", 4, true);
         subr.call();
         // If the call fails, the status stays "", which both checks below treat as not required.
         cc_required_status = subr.getArg(2);
      } catch (Exception e){
         String msg = "Error encountered while attempting to " +
                    "call \"CC.NEED.DFLT.INFO\".";
         String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg,
                                           CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
   }

   public boolean checkAuthOverride() {
      boolean hasAuth;
      if(cc_required_status.equals("Prompt")) return true;
      else if(cc_required_status.equals("Required")) {
         if(order.getField(Ledger.DEF_CC_NUM).equals(""))  {
            String prompt = "Override Credit Card Information Required";
            String authKey = "CREDIT.CARD.REQD.OVR";
            // A non-empty result from isUserAuthorized means the override was granted.
            hasAuth = !(OrderTools.isUserAuthorized(prompt, authKey, parent_pane, order).equals(""));
         }else hasAuth = true;
         return hasAuth;
      }
      else return true;
   }

   public boolean hasCCRequiredStatus(){
      if(cc_required_status.equals("Required") || cc_required_status.equals("Prompt")) return true;
      else return false;
   }

   private String cc_required_status;
}
