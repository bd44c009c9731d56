package com.obnedor.orderentry.prototype;

import java.util.EventObject;

/**
 * Selection in one of the initial order dialog's tables (customer, ship-to, recent activity); the
 * type tells what happened, e.g. 3 for Enter on a customer row.
 */
public class OEInitialSelectionEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  protected int type;

  public OEInitialSelectionEvent(Object source, int type) {
    super(source);
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
