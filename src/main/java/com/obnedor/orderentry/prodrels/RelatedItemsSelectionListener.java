package com.obnedor.orderentry.prodrels;

import java.util.EventListener;

/**
 * A listener that allows a call back when a related item is selected.
 * 
 */
public interface RelatedItemsSelectionListener extends EventListener {
    
    /**
     * Invoked when a related item is selected.
     * @param rise A <code>RelatedItemSelectionEvent</code> object describing the event.
     */
    public void relatedItemSelected( RelatedItemSelectionEvent rise );
}
