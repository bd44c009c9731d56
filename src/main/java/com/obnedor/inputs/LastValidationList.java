/*
 * Keeps each user's recently used IDs in StaticDataManager and maps input fields onto the keys
 * they are filed under. setData stores recognized last-ID entries under their own key names.
 * getIdentifier turns a field's type and validation into a key, with a ".LIST" variant for lists.
 * getLastValidationList, getLastValidationPos and getLastID use that key to read back a list, its
 * "_pos" entry, or the single most recent ID, and getLastID fetches sales, purchase and transfer
 * IDs through a subroutine instead.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserSessionDataContainer;
import com.obnedor.client.ClientResources;

public class LastValidationList implements UserSessionDataContainer
{
   /**
    * Created lazily by getInstance and dropped by clearInstance, after which the next getInstance
    * builds a fresh object.
    */
   private static LastValidationList instance = null;

   private LastValidationList(){
   }

   public static LastValidationList getInstance() {
      if (instance==null)
         instance = new LastValidationList();
      return instance;
   }
   public static void clearInstance() {
      instance =null;
   }

   public static boolean isLastValidationListEnabled() {
      return ClientResources.getEnableLastValidationList();
   }

   public static EDynArray getLastValidationList(InputField field)
   {
      // Passing false selects the list key, so a field with a CustomerValidation reads
      // "CUST.LAST.ID.LIST"; a null or empty key, or no stored data, yields null.
      String identifier = getIdentifier(field, false);
      if(identifier != null && !identifier.equals(""))
      {
         Object o = StaticDataManager.getData(identifier);
         if(o != null)
            return (EDynArray) o;
      }
      return null;
   }

   public static String getLastValidationPos(InputField field)
   {
      String identifier = getIdentifier(field, false);
      if(identifier != null && !identifier.equals(""))
      {
         // The position is stored beside the list under the list key plus "_pos", for example
         // "CUST.LAST.ID.LIST_pos", and is returned as its toString.
         Object o = StaticDataManager.getData(identifier+"_pos");
         if(o != null)
            return o.toString();
      }
      return null;
   }

   public static String getLastID(InputField field) {
      // Passing true selects the single last-ID key, and date fields get "DATE.LAST.ID" here.
      String identifier = getIdentifier(field, true);
      EDynArray oeMode = new EDynArray();
      oeMode.set(1, "SALES.LAST.ID");
      oeMode.set(2, "PURCH.LAST.ID");
      oeMode.set(3, "TRANS.LAST.ID");
      if (identifier!=null) {
         // The code treats a positive result as the matching slot, so "SALES.LAST.ID" gives 1,
         // "PURCH.LAST.ID" gives 2 and "TRANS.LAST.ID" gives 3; that number is sent to the
         // subroutine as argument 0.
         int pos = Tools.locate(identifier, oeMode, 1);
         String last_id = "";
         if (pos > 0) {
            EclipseSubroutine sbr = new EclipseSubroutine("USER.VIEW.HISTORY.LAST1",2);
            sbr.setArg(0, pos);
            try {
               // The ID comes back in argument 1; if the call throws, the trace is printed and
               // last_id stays "".
               sbr.call();
               last_id = sbr.getArg(1);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            // Other keys are read from what setData stored, and a missing entry becomes "" on the
            // next line.
            last_id = (String)StaticDataManager.getData(identifier);
         }
         if (last_id==null) {last_id = "";}
         // When Tools.uniInt reads a positive number, date inputs get it converted by
         // convertEclipseDate and other fields get a "." prefix, so "12345" becomes ".12345"; any
         // other value is returned unchanged.
         if (Tools.uniInt(last_id) > 0) {
            if (field instanceof DateInput) {
               return ToolsDateTime.convertEclipseDate(last_id);
            } else {
               return "." + last_id;
            }
         } else {
            return last_id;
         }
      }
      // A field with no known key gets an empty string rather than null.
      return "";
   }

   /**
    * getIdentifier is a static method to get an Identifier based on the input field.  The default value is null and
    * it will be checked against to determine whether or not a list for that field is available.
    * @param field
    * @param last_id true for the last-ID key, false for the list key
    * @return String representation of the Identifier to be used to fetch a list from the StaticDataManager
    */
   public static String getIdentifier(InputField field, boolean last_id)
   {
      String ident = null;
      if(field != null && (field == null||field.getValidation() != null))
      {
         // Only the last-ID key is special for dates; with last_id false a date field goes on
         // through the checks below.
         if (field instanceof DateInput && last_id) {
            ident = "DATE.LAST.ID";
         } else {
            if(field instanceof OrderEntityInput) {
               // Order entity fields must carry an OrderEntityValidation; mode "S" maps to sales
               // and "P" to purchase, and any other mode leaves ident null.
               OrderEntityValidation validation = (OrderEntityValidation) field.getValidation();
               if (validation.getOrderMode().equals("S")) {
                  ident =  last_id ? "SALES.LAST.ID":"SALES.LAST.ID.LIST";
               } else if (validation.getOrderMode().equals("P")){
                  ident = last_id ? "PURCH.LAST.ID" : "PURCH.LAST.ID.LIST";
               }
            }
            // Other order modes fall through to the validation string checks
            if (ident == null) {
               // Only the first comma-separated part is compared in most checks, so
               // "S:VERF.GL.ID,~GRP" is tested as "S:VERF.GL.ID".
               String validation_string = field.getValidation().getValidationString();
               String actual_string = Tools.field(validation_string, ",", 1);
               // The checks run in order and the first match wins; the vendor verification class
               // is recognised by comparing its full class name as a string.
               if(field.getValidation().getClass().getName().equals("com.obnedor.orderentry.ap.APSelectVendor$VendorVerification"))
                  ident =  last_id ? "PAYABLE.LAST.ID":"PAYABLE.LAST.ID.LIST";
               else if((field.getValidation() instanceof CustomerValidation) || actual_string.equals("S:VERF.CUS.ID"))
                  ident = last_id ? "CUST.LAST.ID":"CUST.LAST.ID.LIST";
               else if((field.getValidation() instanceof VendorValidation) || actual_string.equals("S:VERF.VEN.ID"))
                  ident =  last_id ? "VEN.LAST.ID":"VEN.LAST.ID.LIST";
               else if(actual_string.equals("S:VERF.USER.ID")|| actual_string.equals("INITIALS")|| actual_string.equals("F:INITIALS"))
                  ident = last_id ? "USER.LAST.ID" : "USER.LAST.ID.LIST";
               else if((field.getValidation() instanceof ProductValidation) || actual_string.equals("S:VERF.PRD.ID"))
                  ident = last_id ? "PRODUCT.LAST.ID":"PRODUCT.LAST.ID.LIST";
               else if(field instanceof OrderTransferInput)
                  ident = last_id ? "TRANS.LAST.ID":"TRANS.LAST.ID.LIST";
               else if(actual_string.equals("S:VERF.BR.SHIPVIA")|| actual_string.equals("F:SHIP.VIAS") || actual_string.equals("SHIP.VIAS"))
                  ident = last_id ? "SHIP.VIA.LAST.ID":"SHIP.VIA.LAST.ID.LIST";
               else if(actual_string.equals("PRICE.LINE")|| actual_string.equals("F:PRICE.LINE"))
                  ident = last_id ? "PRICE.LINE.LAST.ID":"PRICE.LINE.LAST.ID.LIST";
               else if(actual_string.equals("BUY.LINE")||actual_string.equals("F:BUY.LINE"))
                  ident = last_id ? "BUY.LINE.LAST.ID":"BUY.LINE.LAST.ID.LIST";
               else if(actual_string.equals("S:VERF.CONTACT.ID"))
                  ident = last_id ? "CONTACT.LAST.ID":"CONTACT.LAST.ID.LIST";
               else if(actual_string.equals("S:VERF.GL.ID"))
                  ident = last_id ? "GL.LAST.ID":"GL.LAST.ID.LIST";
               else if(validation_string.equals("S:VERF.GL.ID,~GRP"))
                  ident = last_id ? "GL.TEMP.LAST.ID":"GL.TEMP.LAST.ID.LIST";
               else if(actual_string.equals("S:VERF.SHIP.ID"))
                  ident = last_id ? "SHIPMENT.LAST.ID":"SHIPMENT.LAST.ID.LIST";
               else if(actual_string.equals("S:JAVA.VERF.CR.CUS.ID"))
                  ident = last_id ? "CASH.LAST.ID" : "CASH.LAST.ID.LIST";
               else if(actual_string.equals("S:VERF.PRD.ID.STK") || actual_string.equals("S:VERF.PRD.ID.STK.INV.INQ"))
                  ident = last_id ? "PRD_SEARCH_LAST_ID" : "PRD_SEARCH_LAST_ID_LIST";

            }
         }
      }
      // Null when the field or its validation is null or no rule matched, which callers read as no
      // list for the field.
      return ident;
   }
   /**
    * Returns "UserLastIDs"
    * @return String
    */
   public String getDataKey()
   {
      // Fixed key under which this container's block of user data is identified.
      return "UserLastIDs";
   }

   /**
    * Inserts the recognized last-ID entries of the data into the StaticDataManager
    * @param data EDynArray data
    */
   public void setData(EDynArray data)
   {
      // Each value in attribute 1 holds a key in subvalue 1 and its ID in subvalue 2; only the
      // nine keys tested below are stored, so list keys such as "CUST.LAST.ID.LIST" are skipped.
      int ct = data.dcount(1);
      String key = "";
      String value = "";
      boolean key_found = false;
      for(int i = 1; i<=ct;i++)
      {
         key = data.get(1, i, 1).toString();
         value = data.get(1, i, 2).toString();
         key_found = key.equals("SALES.LAST.ID");
         key_found = key_found || key.equals("PURCH.LAST.ID");
         key_found = key_found || key.equals("TRANS.LAST.ID");
         key_found = key_found || key.equals("CASH.LAST.ID");
         key_found = key_found || key.equals("CUST.LAST.ID");
         key_found = key_found || key.equals("VEN.LAST.ID");
         key_found = key_found || key.equals("PRODUCT.LAST.ID");
         key_found = key_found || key.equals("WIP.LAST.ID");
         key_found = key_found || key.equals("PRD_SEARCH_LAST_ID");
         if(key_found)
            StaticDataManager.setData(key, value, true, false);
      }
   }



}
