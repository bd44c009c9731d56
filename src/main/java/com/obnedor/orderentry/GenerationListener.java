package com.obnedor.orderentry;

import java.util.EventListener;

/**
 * Interface used for Ledger GenerationListeners. When a Ledger is switching
 * between generations of a particular order, this listener will receive
 * notification that the order was changed to a new generation.
 * 
 */
public interface GenerationListener extends EventListener
{

    /**
     * Called after the ledger has switched to evt.getNewGen().
     */
    public void generationChanged(GenerationChangedEvent evt);

}
