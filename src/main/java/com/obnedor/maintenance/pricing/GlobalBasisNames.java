/*
 * Keeps one shared copy of the GLOBAL.BASIS control record and turns a basis number into a display
 * name. getInstance creates the object on first use, and the constructor loads the record then.
 * getName builds a 28-slot name list on every call. Slots 1, 2, 21 and 22 are fixed, slots 3–20
 * come from the control record, and the frozen-cost and order-cost slots are filled only when the
 * flags ask for them. refreshBaseNames reloads the record, so later lookups see the new names.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * A class to hold pricing information for GlobalBases.
 * 
 * 
 *
 */
public class GlobalBasisNames {

   
   private EDynArray gbasis;

   private GlobalBasisNames() {
      refreshBaseNames();
   }

   public void refreshBaseNames() {
      gbasis = Tools.readControlRecord("GLOBAL.BASIS");
   }

   /**
    * Returns the name of the global base indicated by gbasn.
    */
   public String getName(int gbasn, boolean include_order_costs, boolean skip_frozen_costs) {
      EDynArray gbname = new EDynArray();
      gbname.set(1, 1, "Avg Actual Cost");
      gbname.set(1, 2, "Last Cost");
      //set the remaining basis names from the control record
      for(int ct=3; ct <= 20; ct++) {
         gbname.set(1, ct, gbasis.toString(1, 1, ct-2));
      }

      gbname.set(1, 21, "Landed Cost");
      gbname.set(1, 22, "Avg Landed Cost");
      // Slots 23, 24, 26 and 27 stay unset when skip_frozen_costs is true, and slots 25 and 28
      // stay unset unless include_order_costs is true.
      if (!skip_frozen_costs) {
         gbname.set(1, 23, "Frozen Avg Cost");
         gbname.set(1, 24, "Frozen Last Cost");
         gbname.set(1, 26, "Frozen Avg Landed");
         gbname.set(1, 27, "Frozen Landed");
      }
      if (include_order_costs) {
         gbname.set(1, 25, "Order COGS");
         gbname.set(1, 28, "Order Comm");
      }
      return gbname.toString(1, gbasn);

   }

   /**
    * Set lazily by getInstance. It is public and static, so any caller can also replace it or read
    * it directly.
    */
   public static GlobalBasisNames instance;

   public static GlobalBasisNames getInstance() {
      if (instance == null) {
         instance = new GlobalBasisNames();
      }
      return instance;
   }

}
