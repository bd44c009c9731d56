package com.obnedor.inputs;

public abstract class PlanValidation extends Validation{

  public PlanValidation(String eterm_pgm, String prefix, boolean show_expired){
    super(eterm_pgm, "");//Nothing for the HELP text.  This is handled in the long descriptions.
    plan_prefix = prefix;
    this.show_expired = show_expired;
  }

  public PlanValidation(String eterm_pgm, String prefix, String ship_to, String branch, boolean show_expired){
    super(eterm_pgm, "");//Nothing for the HELP text.  This is handled in the long descriptions.
    plan_prefix = prefix;
    // The false flags keep the validation string from being built twice with half-set values; it
    // is built once below, after both are set.
    setShipTo(ship_to, false);//Set the ship to value without setting up the validation string.
    setBranch(branch, false);//Set the branch value without setting up the validation string.
    setValidationString();//Set up the validation string since we have the information we're looking for.
    this.show_expired = show_expired;
  }

  public void setShipTo(String ship_to){
    setShipTo(ship_to, true);
  }
  /**
   * Pass false when setting several fields in a row, then call setValidationString once.
   */
  public void setShipTo(String ship_to, boolean do_set_validation){
    this.ship_to = ship_to;
    if (do_set_validation){
      setValidationString();
    }
  }

  public void setBranch(String branch){
    setBranch(branch, true);
  }
  public void setBranch(String branch, boolean do_set_validation){
    this.branch = branch;
    if (do_set_validation){
      setValidationString();
    }
  }

  String plan_prefix;
  String ship_to;
  String branch;
  boolean show_expired;


  /**
   * The validation modes depend on whether expired plans are
   * to be shown.  If true, an "Expired Plans" mode is offered
   * next to "Active Plans".  If false, no modes are offered.
   */
  public String[] getValidationModes(){
     // The order matters, since the mode index picks the caption.
     if (show_expired){
       return new String[]{"Active Plans", "Expired Plans"};
     }
     return new String[]{};
  }




  public void setValidationString(){
      // Builds "S:VERF.PLAN.ID,<prefix>~<ship_to>~<branch>"; a null field becomes the text "null".
      super.setValidationString("S:VERF.PLAN.ID," + plan_prefix + "~" + ship_to + "~" + branch );
  }
}
