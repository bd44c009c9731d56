/*
 * Builds the HTML tooltip for one sales order: a blue header with the order id, then one line per
 * order field and an optional product table. The fields and their order come from the user's
 * history preferences. getInvoicedOrderID forms the header id and is also available to subclasses.
 */
package com.obnedor;

import com.intuit.dms.framework.domainobjects.users.OrderHistory;
import com.intuit.dms.framework.domainobjects.users.UserHistory;

import java.util.List;

public abstract class BuildToolTipText
{
	/**
	 * Order fields appear in the order of the preference list, and a field listed twice is printed
	 * twice. Values are inserted exactly as given.
	 */
	public static String buildSalesOrderUserHistory(UserHistory userHistory,
		OrderHistory orderHistory)
	{
		String html = "<html>"
		+ "<font size=\"+1\" color=\"blue\">Order ID: " + getInvoicedOrderID(orderHistory) + "</font>";
		List<UserHistory.SalesOrderIncludes> salesOrderIncludes = userHistory.getSalesInfoToInclude();
		for (int ct=0; ct<salesOrderIncludes.size(); ct++)
			switch (salesOrderIncludes.get(ct))
			{
				case AddressOne:
					html += "<br>Address: " + orderHistory.getAddressOne();
					break;
				case AddressTwo:
					html += "<br>Address: " + orderHistory.getAddressTwo();
					break;
				case BillToName:
					html += "<br>Bill-To: " + orderHistory.getBillToName();
					break;
				case PriceBranch:
					html += "<br>Price Br: " + orderHistory.getPriceBranch();
					break;
				case ShipBranch:
					html += "<br>Ship Br: " + orderHistory.getShipBranch();
					break;
				case PONumber:
					html += "<br>PO #: " + orderHistory.getPONumber();
					break;
				case ReleaseNumber:
					html += "<br>Rel #: " + orderHistory.getReleaseNumber();
					break;
				case ShipDate:
					html += "<br>Ship Date: " + orderHistory.getShipDate();
					break;
				case ShipToName:
					html += "<br>Ship-To: " + orderHistory.getShipToName();
					break;
				case ZipCode:
					html += "<br>Zip Code: " + orderHistory.getZipCode();
					break;
				case FullAddress:
					html += "<br>" + orderHistory.getFullAddress();
					break;
				default:
					break;
			}
		
		// The table is built only when product columns are chosen and the order has line items.
		// Header and row cells loop over the same list, so the columns line up. Row ct reads index
		// ct of each product list, so each list must hold at least getLineItemCount entries.
		if (userHistory.getSalesProductInfoToInclude().size() > 0
			&& orderHistory.getLineItemCount() > 0)
		{
			html += "<table><tr bgcolor=\"#CCCC99\">";
			for (int pct=0; pct<userHistory.getSalesProductInfoToInclude().size(); pct++)
				switch (userHistory.getSalesProductInfoToInclude().get(pct))
				{
					case OrderQuantity:
						html += "<th>Order Qty</th>";
						break;
					case ProductDescription:
						html += "<th>Product</th>";
						break;
					case ShipQuantity:
						html += "<th>Ship Qty</th>";
						break;
					default:
						break;
				}
			html += "</tr>";
			for (int ct=0; ct<orderHistory.getLineItemCount(); ct++)
			{
				html += "<tr>";
				for (int pct=0; pct<userHistory.getSalesProductInfoToInclude().size(); pct++)
					switch (userHistory.getSalesProductInfoToInclude().get(pct))
					{
						case OrderQuantity:
							html += "<td>" + orderHistory.getProductOrderQtys().get(ct) +"</td>";
							break;
						case ProductDescription:
							html += "<td>" + orderHistory.getProductDescriptions().get(ct) +"</td>";
							break;
						case ShipQuantity:
							html += "<td>" + orderHistory.getProductShipQtys().get(ct) +"</td>";
							break;
						default:
							break;
					}
				html += "</tr>";			
			}
			html += "</table>";
		}
		
		html += "</html>";
		
		return html;
	}
	
	
	protected static String getInvoicedOrderID(OrderHistory orderHistory)
	{
		String invoicedOrderID = orderHistory.getOrderID();
		// With no invoice number, the bare order id is used. Otherwise the invoice number, passed
		// through Tools.padRight with '0' and 3, is joined to the id with a dot.
		if (!orderHistory.getInvoiceNumber().equals(""))
			invoicedOrderID += "." + Tools.padRight(orderHistory.getInvoiceNumber(), '0', 3);
		return invoicedOrderID;
	}


}
