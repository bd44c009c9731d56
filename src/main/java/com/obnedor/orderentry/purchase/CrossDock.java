package com.obnedor.orderentry.purchase;

import com.obnedor.EtermProgram;
import com.obnedor.files.Ledger;

/**
 * Launch Cross Dock Eterm program.
 */
public class CrossDock extends EtermProgram {

    /**
     * Passes the order ID and its generation, joined by the attribute mark character, as the
     * argument of the XDOCK program.
     */
    public CrossDock(Ledger ledger) {
        super("XDOCK", ledger.getID() + "\u00fe" + ledger.getGen());        
    }
}
