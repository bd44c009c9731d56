package com.obnedor.inputs;

/**
 * Validates either a product or, when the entry starts with "/", a sales budget group.
 */

public class ProductBudgetGroupValidation extends Validation{

  /** If getValue() returns a product
    */
  public boolean isProduct(){
     return is_product;
  }

  public int validate(InputField field, Object word, boolean help_req, String val_mode){
    String text = word.toString();
    // A leading "/" switches to the sales budget group lookup and strips the slash; otherwise a
    // product lookup with no conversion.
    if(text.startsWith("/")){
      text = text.substring(1);
      // The validation string and conversion are reset on every call, since the previous call may
      // have changed them.
      this.setValidationString("SALES.BUDGET.GRP");
      this.setConversion("MCU");
      is_product = false;
      return super.validate(field, text, help_req, val_mode);
    }else{
      setValidationString("S:VERF.PRD.ID");
      setConversion("");
      is_product = true;
      return super.validate(field, word, help_req, val_mode);
    }
  }


  private boolean is_product = true;
}
