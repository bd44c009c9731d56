/*
 * Opens the PRODMA.SUBS terminal program for one product, given either its ID or its Product
 * record, optionally in view-only mode.
 */
package com.obnedor.maintenance.product;

import com.obnedor.EDynArray;
import com.obnedor.EtermProgram;
import com.obnedor.files.Product;

public class SubstituteMaintenance extends EtermProgram {

  public SubstituteMaintenance(String product_id) {
    this(product_id, false);
  }


  public SubstituteMaintenance(String product_id, boolean view_only) {
    super("PRODMA.SUBS");

    EDynArray args =
        new EDynArray(product_id + "\u00fd" + (view_only ? "1" : "") + "\u00fd" + "1");

    setArguments(args);
  }


  public SubstituteMaintenance(Product prod_rec) {
    this(prod_rec, false);
  }


  public SubstituteMaintenance(Product prod_rec, boolean view_only) {
    super("PRODMA.SUBS");

    EDynArray args =
        new EDynArray(prod_rec.getID() + "\u00fd" + (view_only ? "1" : "") + "\u00fd" + "1");

    setArguments(args);
  }
}
