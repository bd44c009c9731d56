package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EtermProgram;
import com.obnedor.Tools;
import com.obnedor.maintenance.ControlParameterEditor;

/**
 * Control parameter editor for calling a general Eterm subroutine.
 * 
 */
public class EtermControlSubr implements ControlParameterEditor
{
  /**
   * @see com.obnedor.maintenance.ControlParameterEditor#initValues(java.lang.String, java.lang.String, com.obnedor.EDynArray, boolean)
   */
  public void initValues(String id, String display, EDynArray cmp_rec, boolean viewOnly)
  {
    // Builds the arguments for CONTROL.MAINT.CALL.SUBR: type 2, the subroutine name from attribute
    // 10, the control record and a view-only flag.
    EDynArray   args       = new EDynArray();
    EtermProgram controlSubr = new EtermProgram("CONTROL.MAINT.CALL.SUBR");
    
    // set the call type to eterm program (Type 2)
    args.set(1, "2");
    
    // add the subroutine name
    args.append(cmp_rec.get(10).toString());
    
    // add the control record
    EDynArray controlRec = Tools.readRecord("CONTROL", id);
    if(controlRec == null){
      controlRec = new EDynArray();
    }
    args.append(controlRec.lower(1));
    
    //if viewonly pass a 1 if NOT view only pass a 0
    if(viewOnly){
      args.append(1);
    }
    else{
      args.append(0);
    }       
    //lower the argument delimiters
    args = args.lower(3);
    
    // set the arguments
    controlSubr.setArguments(args);
    controlSubr.loadProgram();
  }
}
