/*
 * Receives the row-change and Enter events that CustomerTable fires from background tasks.
 */
package com.obnedor.orderentry.prototype;

import java.util.EventListener;

public interface OEInitialSelectionListener extends EventListener{
  public void oeInitialSelected(OEInitialSelectionEvent evt);

}
