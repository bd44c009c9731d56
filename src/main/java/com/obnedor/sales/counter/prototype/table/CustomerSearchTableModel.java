/*
 * Table model whose rows are the tree's visible rows, so each row shows details of the node at the
 * same JTree row. Search mode gives four columns: customer address data or labeled order fields.
 * History mode gives five columns from HistoryOrder nodes. Every expansion and tree model event
 * except node edits fires a full data change, because any expand, collapse, insert or removal can
 * shift every row index.
 */
package com.obnedor.sales.counter.prototype.table;

import com.obnedor.Tools;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.business.customer.api.Customer;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;
import com.intuit.dms.business.orderentry.api.OESearchOrder;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CustomerSearchTableModel extends AbstractTableModel 
	implements TreeExpansionListener, TreeModelListener
{
	protected JTree tree;
	protected boolean isHistory=false;
	
	public CustomerSearchTableModel(JTree tree, boolean isHistory)
	{
		this.tree=tree;
		tree.addTreeExpansionListener(this);
		// Listens to the model the tree holds now; a model set on the tree later is not followed.
		tree.getModel().addTreeModelListener(this);
		this.isHistory=isHistory;
	}
	
	public CustomerSearchTableModel(JTree tree)
	{
		this(tree, false);
	}
	
	public boolean isHistory() {
		return isHistory;
	}

	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
		new EclipseThreadWorker()
		{
			protected Void run()
			{
				fireTableDataChanged();
				// The structure change lets a JTable with auto-created columns rebuild them for
				// the new count of 4 or 5.
				fireTableStructureChanged();
				return null;
			};
		}.runLaterWithSwingUI();
	}

	public int getColumnCount() 
	{
		if (isHistory)
		{
			return 5;
		}
		
		return 4; //address, city, state, zipcode
	}

	public int getRowCount() 
	{
		// Grows and shrinks as tree nodes are expanded and collapsed.
		return tree.getRowCount();
	}

	protected Object getCusValue(Customer cus, int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
			return cus.getAddress();
		case 1:
			return cus.getCity();
		case 2:
			return cus.getState();
		case 3:
			return cus.getZipcode();
		}
		
		// Indexes outside 0 to 3 give an empty string.
		return "";
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		TreePath path=tree.getPathForRow(rowIndex);
		if (path==null)
		{
			// A row with no tree path yields an empty cell instead of failing.
			return "";
		}

		DefaultMutableTreeNode n=(DefaultMutableTreeNode)path.getLastPathComponent();
		
		if (!isHistory)
		{
			if (n.getUserObject() instanceof OESearchShiptoCustomer)
			{
				return getCusValue(((OESearchShiptoCustomer)n.getUserObject()).getCustomer(), columnIndex);
			}
			else if (n.getUserObject() instanceof OESearchBilltoCustomer)
			{
				return getCusValue(((OESearchBilltoCustomer)n.getUserObject()).getCustomer(), columnIndex);
			}
			else if (n.getUserObject() instanceof OESearchOrder)
			{
				OESearchOrder order=(OESearchOrder)n.getUserObject();
				switch (columnIndex)
				{
				case 0:
					return new OrderCellValue("Ship Branch", order.getShipBranch());
				case 1:
					return new OrderCellValue("Ship Date", order.getShipdate());
				case 2:
					// A status ending in "~IP" is labeled "IP - Status" and shows only the piece
					// Tools.field takes at index 1 of the "~"-separated text.
					if (order.getStatus().endsWith("~IP"))
					{
						String status=Tools.field(order.getStatus(), "~", 1);
						return new OrderCellValue("IP - Status", status);
					}
					else
					{
						return new OrderCellValue("Status", order.getStatus());
					}
				case 3:
					return new OrderCellValue("PO#", order.getCustomerPONumber());
				}
			}
		}
		else
		{
			// In history mode only HistoryOrder nodes have values; every other node gives empty
			// cells.
			if (n.getUserObject() instanceof HistoryOrder)
			{
				HistoryOrder order=(HistoryOrder)n.getUserObject();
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
					return order.getCustomerPONumber();
				}
			}
		}
		
		// Reached for other node types and for order columns outside 0 to 3.
		return ""; 
	}

	public String getColumnName(int column)
	{
		if (!isHistory)
		{
			switch (column)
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
			switch (column)
			{
			case 0:
				return "Date & Time";
			case 1:
				return "Branch";
			case 2:
				return "Ship Date";
			case 3:
				return "Customer";
			case 4:
				return "PO #";
			}
		}
		
		return "";
	}
	
	public void treeCollapsed(TreeExpansionEvent event) 
	{
		// Collapsing hides the rows under the node, so every row index is refreshed.
		fireTableDataChanged();
	}

	public void treeExpanded(TreeExpansionEvent event) 
	{
		fireTableDataChanged();
	}

	public JTree getTree()
	{
		return tree;
	}

	/**
	 * Node edits do not refresh the table.
	 */
	public void treeNodesChanged(TreeModelEvent e) 
	{
		
	}

	public void treeNodesInserted(TreeModelEvent e) 
	{
		fireTableDataChanged();
	}

	public void treeNodesRemoved(TreeModelEvent e) 
	{
		fireTableDataChanged();
	}

	public void treeStructureChanged(TreeModelEvent e) 
	{
		fireTableDataChanged();
	}
}
