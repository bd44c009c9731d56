/*
 * Runs AR.AUDIT with the given id as argument, or an empty one.
 */
package com.obnedor.inquiry;

import com.obnedor.EtermProgram;

public class ARAudit extends EtermProgram {
    
    public ARAudit () {
      super ("AR.AUDIT");
      setArguments("");
    }

    public ARAudit (String aid) {
      super ("AR.AUDIT");
      setArguments(aid);
    }

  }
