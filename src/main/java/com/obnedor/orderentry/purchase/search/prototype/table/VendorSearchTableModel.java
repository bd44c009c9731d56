/*
 * Supplies table cells and headers for the vendor search, reading each row from the tree row with
 * the same index, so the table follows the tree's current expansion. The inherited isHistory flag
 * picks between two layouts: four address columns for vendors and orders, and five history
 * columns.
 */
package com.obnedor.orderentry.purchase.search.prototype.table;

import com.obnedor.sales.counter.prototype.table.CustomerSearchTableModel;
import com.obnedor.sales.counter.prototype.table.OrderCellValue;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;
import com.intuit.dms.business.orderentry.api.POESearchOrder;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class VendorSearchTableModel extends CustomerSearchTableModel
{
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Passes the history flag through; the one-argument constructor leaves that choice to the base
	 * model.
	 */
	public VendorSearchTableModel(JTree tree, boolean isHistory)
	{
		super(tree,isHistory);
	}
	
	public VendorSearchTableModel(JTree tree)
	{
		super(tree);
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// A row beyond the tree's visible rows has no path and shows an empty cell.
		TreePath path=tree.getPathForRow(rowIndex);
		if (path==null)
			return "";
		DefaultMutableTreeNode n=(DefaultMutableTreeNode)path.getLastPathComponent();
		if (!isHistory)
		{
			// Ship-to and bill-to nodes show customer values from getCusValue, while orders show
			// labelled OrderCellValue pairs with the order number in column 3.
			if (n.getUserObject() instanceof OESearchShiptoCustomer)
				return getCusValue(((OESearchShiptoCustomer)n.getUserObject()).getCustomer(),columnIndex);
			else
				 if (n.getUserObject() instanceof OESearchBilltoCustomer)
					return getCusValue(((OESearchBilltoCustomer)n.getUserObject()).getCustomer(),columnIndex);
				else 
					if (n.getUserObject() instanceof POESearchOrder)
					{
						POESearchOrder order=(POESearchOrder)n.getUserObject();
						switch (columnIndex)
						{
						case 0:
							return new OrderCellValue("Ship Branch",order.getShipBranch());
						case 1:
							return new OrderCellValue("Ship Date",order.getShipdate());
						case 2:
							return new OrderCellValue("Status",order.getStatus());
						case 3:
							return new OrderCellValue("Order #",order.getOutstandingOrderId());
						}
					}
		}
		else
		{
			// In history mode only HistoryPurchaseOrder nodes fill cells, and column 4 is the
			// outstanding order ID, the stored customer PO number.
			if (n.getUserObject() instanceof HistoryPurchaseOrder)
			{
				HistoryPurchaseOrder order=(HistoryPurchaseOrder)n.getUserObject();
				switch (columnIndex)
				{
				case 0:
					return order.getAccessDateTime();
				case 1:
					return order.getShipBranch();
				case 2:
					return order.getShipdate();
				case 3:
					return order.getShiptoName();
				case 4:
					return order.getOutstandingOrderId();
				}
			}
		}
		// Reached for group nodes, other user objects and columns outside the switches.
		return "";
	}
	
	public String getColumnName(int column)
	{
		// Headers name address columns, while order rows fill the same four columns with their own
		// labelled values.
		if (!isHistory)
		{
			switch(column)
			{
			case 0:
				return "Address";
			case 1:
				return "City";
			case 2:
				return "State";
			case 3:
				return "Zipcode";
			}
		}
		else
		{
			switch(column)
			{
			case 0:
				return "Date & Time";
			case 1:
				return "Branch";
			case 2:
				return "Ship Date";
			case 3:
				return "Vendor";
			case 4:
				return "Order #";
			}
		}
		return "";
	}
}
