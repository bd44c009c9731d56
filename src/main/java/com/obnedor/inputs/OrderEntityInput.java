package com.obnedor.inputs;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;

/**
 * OrderEntityInput is a special type of the InputField. It provides logic for
 * creating new and loading existing order entities such as quotes or orders.
 */
public class OrderEntityInput extends InputField
{

   /**
    * Creates an OrderEntityInput object
    * @param order_mode type of an order
    * @param branch branch
    * @param select_entity_only passed to the order entity validation
    * @param display_button not used
    */
   public OrderEntityInput(String order_mode, String branch,
                           boolean select_entity_only,
                           boolean display_button)
   {
      // The display_button argument is never read.
      super("OrderEntityInput",null,-1,false);
      oe_validation = new OrderEntityValidation(order_mode, branch,
                                                select_entity_only,
                                                Authorization.getLevel(order_mode+"OE.ALLOWED") > 1,
                                                "");
      setValidation(oe_validation);
      setValidateOnEnter(true);
      // Verification runs even when the same value is entered again.
      setVerifyOnDuplicates(true);
   }

   public OrderEntityInput(String order_mode, String branch,
                           boolean select_entity_only,
                           boolean display_button,
                           EDynArray addl_modes)
   {
      super("OrderEntityInput",null,-1,false);
      oe_validation = new OrderEntityValidation(order_mode, branch,
                                                select_entity_only,
                                                Authorization.getLevel(order_mode+"OE.ALLOWED") > 1,
                                                "", addl_modes);
      setValidation(oe_validation);
      setValidateOnEnter(true);
      setVerifyOnDuplicates(true);
   }

  
   /**
    * Gets current generation of the field.
    */
   public int getCurrentGen()
   {
      return oe_validation.getCurrentGen();
   }

  /**
    * @return <CODE>true</CODE> if valid order ID has been found; otherwise,
    *  <CODE>false</CODE>
    */   
   public boolean isValidData()
   {
      // An empty order ID means no valid order has been found.
      if(!oe_validation.getOID().equals(""))
         return true;
      else
         return false;
   }

   public boolean isNewOrder()
    {
        return oe_validation.isNewOrder();
    }

   /**
    * Sets an order ID for the field.
    */
   public void setOID(String dflt_oid)
   {
      // The validation's ID is set first, then the field shows the same value.
      oe_validation.setOID(dflt_oid);
      setValue(dflt_oid); 
   }
   
   /**
    * Gets an order ID of the field.
    */
   public String getOID()
   {
      return oe_validation.getOID();
   }

   /**
    * Gets a sold-to customer.
    */
   public String getSt()
   {
      return oe_validation.getSt();
   }

   /**
    * Gets display value of the sold-to customer.
    */
   public String getStDisplay()
   {
      return oe_validation.getStDisplay();
   }

   /**
    * Gets a bill-to customer.
    */
   public String getBt()
   {
      return oe_validation.getBt();
   }

   /**
    * Gets display value of the bill-to customer.
    */
   public String getBtDisplay()
   {
      return oe_validation.getBtDisplay();
   }

   /**
    * Sets a sold-to customer.
    * @param value customer ID
    */
   public void setSt(String value)
   {
      oe_validation.setSt(value);
   }

   /**
    * Sets a bill-to customer.
    * @param value customer ID
    */
   public void setBt(String value)
   {
      oe_validation.setBt(value);
   }

   public void setExcludeOID(String oid)
   {
      oe_validation.setExcludeOID(oid);
   }

   public String getExcludeOID()
   {
      return oe_validation.getExcludeOID();
   }
   
   public void setAllowNew(boolean value)
   {
      oe_validation.setAllowNew(value);
   }

   public boolean getAllowNew()
   {
      return oe_validation.getAllowNew();
   }

   public String getOrderMode()
   {
      return oe_validation.getOrderMode();
   }

   public String getPrcBranch()
   {
      return oe_validation.getPrcBranch();
   }

   public void setPrcBranch(String new_br)
   {
      oe_validation.setPrcBranch(new_br);
   }

   public String getLeadTime()
   {
      return oe_validation.getLeadTime();
   }

   public void setLeadTime(String value)
   {
      oe_validation.setLeadTime(value);
   }
   
    public void resetEditorText() 
    {
        // The field is cleared before the validation's data is reset.
        setValue("");
        oe_validation.resetData();
    }
   private OrderEntityValidation oe_validation;
}
