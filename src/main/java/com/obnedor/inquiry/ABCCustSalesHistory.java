package com.obnedor.inquiry;

import com.obnedor.EtermProgram;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;

/**
 * Title:        ABCCustSalesHistory
 * Description:  Customer sales history for ABC
 */

public class ABCCustSalesHistory extends EtermProgram {
    
    /**
     * Runs CUS.SALES.HIST with the customer id, the user's authorized
     * branches and a trailing "2" as arguments.
     */
    public ABCCustSalesHistory(String cn) {
      super("CUS.SALES.HIST",cn+"\u00fe"+UserInformation.getField(Initials.AUTH_BRANCHES)+
      "\u00fe"+"2");
    }
  }
