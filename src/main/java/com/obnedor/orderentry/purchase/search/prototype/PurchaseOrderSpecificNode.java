/*
 * Labels a search-tree node for a purchase order category by setting its user object to display
 * text chosen from its type.
 */
package com.obnedor.orderentry.purchase.search.prototype;

import com.obnedor.sales.counter.prototype.OrderSpecificNode;

public class PurchaseOrderSpecificNode extends OrderSpecificNode
{

	private static final long serialVersionUID = 1L;

	public PurchaseOrderSpecificNode(Type type)
	{
		super(type);
	}
   @Override
   protected void configureUserObject(OrderSpecificNode.Type type){
      switch (type)
      {
         case AP:
            setUserObject("Unreconciled Receivers");
            break;
         case BIDS:
            setUserObject("Bids");
            break;
         case OPEN_ORDERS:
            setUserObject("Open Purchase Orders");
            break;
         case VENDOR_SHIPMENTS:
            setUserObject("Vendor Shipments");
            break;
         case RECENT_ORDERS:
            setUserObject("Recent Orders");
            break;
         // Any other type leaves the user object as it was.
         default:
            break;
      }
   }
}
