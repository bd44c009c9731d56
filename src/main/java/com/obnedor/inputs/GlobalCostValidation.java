/*
 * Validates a cost entry through the S:VERF.COST.GLVL validation string, built from an argument
 * array whose attributes the setters fill. validate stores the field's ID in attribute 5, rebuilds
 * the string and hands off to the base validation.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;

public class GlobalCostValidation extends Validation {

   public static final String COGS = "1";

   public static final String COST = "25";

   protected EDynArray args = new EDynArray();

   public GlobalCostValidation() {
      this("", "", "", "", "", true, false, "");
   }

   public GlobalCostValidation(String oid, String gen, String branch, String status,
               String type, boolean show_prices, boolean ret_name_only, String ldid_list) {
      setOrderID(oid);
      setGen(gen);
      setBranch(branch);
      setStatus(status);
      setType(type);
      setShowPrices(show_prices);
      setReturnBasisNameOnly(ret_name_only);
      setLDIDList(ldid_list);
   }

   @Override
   public boolean hasButton() {
      return true;
   }

   public void setOrderID(String oid) {
      // An empty order ID leaves attributes 1 and 10 as they were; otherwise attribute 1 gets its
      // first character and attribute 10 the whole ID.
      if (oid.equals("")) {
         return;
      }
      args.set(1, oid.substring(0, 1));
      args.set(10, oid);
   }

   public void setBranch(String branch) {
      args.set(2, branch);
   }

   public void setStatus(String status) {
      args.set(3, status);
   }

   public void setType(String type) {
      args.set(4, type);
   }

   public void setGen(String gen) {
      args.set(6, gen);
   }

   public void setShowPrices(boolean show_prices) {
      // The flag is inverted: showing prices stores "0", hiding them stores "1".
      args.set(7, show_prices ? "0" : "1");
   }

   public void setReturnBasisNameOnly(boolean ret_name_only) {
      args.set(8, ret_name_only ? "0" : "2");
   }

   public void setLDIDList(String ldid_list) {
      args.set(9, ldid_list);
   }

   @Override
   public int validate(InputField field, Object word, boolean help, String validation_mode) {
      // The field's ID is refreshed on every call, so the string always uses the current field.
      args.set(5, field.internalGetID());
      setValidationString(createValidationString());
      return super.validate(field, word, help,validation_mode);
   }

   protected String createValidationString() {
      // Attribute marks become "~", so attributes "A" and "B" give "S:VERF.COST.GLVL,A~B".
      String result = "S:VERF.COST.GLVL," + args.toString();
      return result.replace('\u00fe', '~');
   }

}
