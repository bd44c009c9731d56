package com.obnedor.inputs;

import com.obnedor.ActionManager;
import com.obnedor.Common;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.intuit.dms.framework.logging.Logger;

/**
 * An InputField allows the user to enter a value. This InputField is a custom
 * field that allows the user to enter address values and zip and then we will
 * verify against the zip4.
 */
public class ZipcodeInputField extends InputField
{
   /** The AddressInformation that is being used by this field to store the
    * values.
    */
   private AddressInformation addressInfo;

   /**
    * Field to use to indicate that no validation is to be done.
    */
   private boolean no_validation;

   /**
    * Field to indicate what type of address/zip validation should occur.
    */
   private ZipCodeValidator validator;

   /**
    * Creates a ZipcodeInputField attatched to information stored in the passed
    * in addressInformation.
    * @param help_id String to be used to help with inputting the field.
    * @param info AddressInformation object that will be used to store the info.
    */
   public ZipcodeInputField(String help_id, AddressInformation info)
   {
      super(help_id);
      addressInfo = info;
      // Duplicate entries are still verified, so the zip lookup runs again even when the same
      // value is re-entered.
      setVerifyOnDuplicates(true);
      setValidation(new Validation()
        {                
           public boolean hasButton()
           {
              // The lookup button appears only while common field 53 is true, which is the same
              // flag doValidation checks before running the lookup.
              return Tools.uniBoolean(Common.getField(53));
           }      
      });
   }

   public int doValidation(boolean help, int validation_mode, boolean is_transfering_focus, boolean force_validation)
   {
      if (isEnabled() && isEditable())
      {
         if(validator != null )
         {
            // In mode 1 the help key goes to the validator's service call, and the subroutine
            // lookup below is skipped.
            if(validator.getMode() == ZipCodeValidator.AVALARA && help)
            {
               validator.doValidateWithService();
               return 0;
            }
         }
         // The subroutine lookup runs only on help, only when validation is not switched off, and
         // only when common field 53 is true.
         if(!no_validation && help && Tools.uniBoolean(Common.getField(53)) )
         {
            // The address goes in as positions 1 to 5: address, city, state, zip, then zip
            // extension.
            EDynArray old = new EDynArray();
            old.set(1, addressInfo.getField(AddressInformation.ADDRESS));
            old.set(2, addressInfo.getField(AddressInformation.CITY));
            old.set(3, addressInfo.getField(AddressInformation.STATE));
            old.set(4, addressInfo.getField(AddressInformation.ZIPCODE));
            old.set(5, addressInfo.getField(AddressInformation.ZIP_EXT));

            EclipseSubroutine sub = new EclipseSubroutine("JAVA.VERF.ZIP4", 4);
            try
            {
               boolean done = false;
               // Responses build up in this array and are sent back with each call, so the
               // subroutine sees every answer given so far.
               EDynArray resps = new EDynArray();
               // Repeat the call until the subroutine returns no messages that need a response.
               while(!done)
               {
                  sub.setArg(0, old);
                  sub.setArg(3, resps);
                  // The loop ends only when the subroutine returns no messages, so it repeats for
                  // as long as messages keep coming back.
                  sub.call();

                  final EDynArray msgs = new EDynArray(sub.getArg(2));
                  if(msgs.toBoolean())
                  {
                     ActionManager.displayActions(getContentPane(), msgs, resps);
                  }
                  else
                  {
                     done = true;

                     EDynArray new_info =  new EDynArray(sub.getArg(1));
                     addressInfo.setField(AddressInformation.ADDRESS, new_info.toString(1));
                     addressInfo.setField(AddressInformation.CITY, new_info.toString(2));
                     addressInfo.setField(AddressInformation.STATE, new_info.toString(3));
                     addressInfo.setField(AddressInformation.ZIPCODE, new_info.toString(4));
                     addressInfo.setField(AddressInformation.ZIP_EXT, new_info.toString(5));

                     // A zip of 12345 with extension 6789 is selected as "12345-6789"; with no
                     // extension it is selected as "12345".
                     String zip = addressInfo.getField(AddressInformation.ZIPCODE);
                     String zip4 = addressInfo.getField(AddressInformation.ZIP_EXT);
                     if(!zip4.equals(""))
                     {
                        zip += "-" + zip4;
                     }
                     selectionMade(zip, zip);
                     return 0;
                  }
               }
            }
            catch(Exception ex)
            {
               // On failure the address is left unchanged and validation falls through to the
               // standard field validation.
               LOGGER.error("Failed to complete call to subroutine JAVA.VERF.ZIP4.", ex);
            }
         }

         return super.doValidation(help, validation_mode, is_transfering_focus, force_validation);
      }
      else
      {
         return 0;
      }
   }

   /**
    * Method to switch on/off whether zip code validation is done.
    * @param flag
    */
   public void setNoValidationFlag(boolean flag)
   {
      no_validation = flag;
      if(no_validation)
      {
         // Removing the validation also removes the lookup button. Clearing the flag later does
         // not restore it.
         setValidation(null);
      }
   }

   /**
    * @return true if zip code validation is switched off.
    */
   public boolean isNoValidation()
   {
      return no_validation;
   }

   /**
    * Sets the validator that decides what type of address/zip validation occurs.
    * @param val
    */
   public void setValidator(ZipCodeValidator val)
   {
      validator = val;      
   }

   private final static Logger LOGGER = Logger.getLogger(ZipcodeInputField.class);

}
