package com.obnedor.orderentry.sales;

import com.obnedor.EtermProgram;

public class JobBidMaint extends EtermProgram {

    /**
     * Create an instance of this class.
     */
    public JobBidMaint() {
        // Opens the host program LOT.QUOTE.MAINT and passes "new" to it.
        super("LOT.QUOTE.MAINT", "new");
    }

}
