/*
 * Checks an order ID by passing the mode and processing branch, packed as values 1 and 2 of a
 * flags array, together with the typed text to the POST.OE.VALIDATE.OID subroutine. If the
 * subroutine returns any actions, they are displayed over the field and the entry fails with 1.
 * Otherwise the returned ID is fired as the data and 0 is returned.
 */
package com.obnedor.inputs;

import com.obnedor.ActionManager;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.intuit.dms.framework.logging.Logger;

public class PostOrderIDValidation extends Validation{

  public PostOrderIDValidation(String mode, String prc_br){
    this.mode = mode;
    this.prc_br = prc_br;
  }
  
  public int validate(InputField field, Object word, boolean help_request, String validation_mode){
    String value = word.toString();
    // Help requests and blank entries fail at once, before the subroutine is called.
    if(help_request || value.equals("")){
      return 1;
    }
    try{
      EclipseSubroutine subr = new EclipseSubroutine("POST.OE.VALIDATE.OID", 4);
      EDynArray inFlags = new EDynArray();
      inFlags.set(1, mode);
      inFlags.set(2, prc_br);
      subr.setArg(0, inFlags);
      subr.setArg(1, value);
      subr.call();
      EDynArray actions = new EDynArray(subr.getArg(2));
      String oid = subr.getArg(3);
      if(!actions.equalsString("")){
        ActionManager.displayActions(field.getContentPane(), actions);
        return 1;
      }else{
        fireAllData(field, new EDynArray(oid+"\u00fe"+oid));
        return 0;
      }
    }catch(Exception e){
      LOGGER.error("Failed to complete call to subroutine POST.OE.VALIDATE.OID.", e);
    }
    return 1;
  }
  
  private String prc_br = "";
  private String mode = "";

  
  private static final Logger LOGGER = Logger.getLogger(PostOrderIDValidation.class);
}
