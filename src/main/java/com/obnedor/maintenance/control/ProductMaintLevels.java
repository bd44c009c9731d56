/*
 * Passes the PRODUCT.MAINT.LEVEL.ECLIPSE key to the inherited setTableData(String).
 */
package com.obnedor.maintenance.control;

public class ProductMaintLevels extends BuyLineMaintAuthLevel
{

   protected void setTableData()
   {
      super.setTableData("PRODUCT.MAINT.LEVEL.ECLIPSE");
   }

}
