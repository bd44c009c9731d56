package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EtermProgram;
import com.obnedor.maintenance.ControlParameterEditor;

/**
 * Control parameter editor for calling a general Eterm validation subroutine.
 * 
 */
public class EtermVerfSubr implements ControlParameterEditor
{
  /**
   * @see com.obnedor.maintenance.ControlParameterEditor#initValues(java.lang.String, java.lang.String, com.obnedor.EDynArray, boolean)
   */
  public void initValues(String id, String display, EDynArray cmp_rec, boolean viewOnly)
  {
    // Type 1 verification call: passes attributes 11, 2, 3 and 12 of the parameter record followed
    // by a view-only flag of 1 or 0.
    EtermProgram vSubr = new EtermProgram("CONTROL.MAINT.CALL.SUBR");
    EDynArray    args  = new EDynArray();

    // set the verification type (Type 1)
    args.set(1, "1");
    
    // add the control item fields
    args.append(cmp_rec.get(11).toString());
    args.append(cmp_rec.get(2).toString());
    args.append(cmp_rec.get(3).toString());
    args.append(cmp_rec.get(12).toString());
    
    if(viewOnly){
      args.append(1);
    }
    else{
    args.append(0);
    }
    
    //lower the argument delimiters
    args = args.lower(3);
    
   // set the arguments
    vSubr.setArguments(args);
    vSubr.loadProgram();
  }
}
