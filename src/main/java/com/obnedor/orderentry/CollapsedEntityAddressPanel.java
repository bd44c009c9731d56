/*
 * An EntityAddressPanel whose constructors all pass true as the superclass's fifth argument. The
 * shorter constructors fill in a null entity, a null ledger and no editing.
 */
package com.obnedor.orderentry;

import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;

public class CollapsedEntityAddressPanel
  extends EntityAddressPanel
{
  private static final long serialVersionUID = 1L;

  public CollapsedEntityAddressPanel()
  {
    this(null, null, null ,false);
  }

  public CollapsedEntityAddressPanel(String title)
  {
    this(title, null, null, false);
  }

  public CollapsedEntityAddressPanel(String title, Entity cus, Ledger led_rec, boolean allowEdit)
  {
    super(title, cus, led_rec, allowEdit, true);
  }
}
