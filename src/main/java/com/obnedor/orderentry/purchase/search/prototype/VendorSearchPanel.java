/*
 * Builds and shows the vendor side of an order search as a tree beside a table. addVendors puts
 * each bill-to vendor under the root and its ship-to locations under it. Under each of these it
 * adds one group node per order category, holding the matching orders wrapped as POESearchOrder.
 * History orders go straight under the root and then get their line items through PurchasesTools.
 * The searchType field, set by setSearchType, decides which categories are kept, so it must be set
 * before vendors are added; selecting a path shows that node's text in the info label and scrolls
 * both views.
 */
package com.obnedor.orderentry.purchase.search.prototype;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.orderentry.purchase.search.prototype.table.HistoryPurchaseOrder;
import com.obnedor.orderentry.purchase.search.prototype.table.VendorSearchTableModel;
import com.obnedor.sales.counter.prototype.CustomerSearchPanel;
import com.obnedor.sales.counter.prototype.OECustomerSearchPopup;
import com.obnedor.sales.counter.prototype.OrderSpecificNode;
import com.obnedor.sales.counter.prototype.table.CustomerSearchTableCellRenderer;
import com.obnedor.sales.counter.prototype.table.SearchTreeTable;
import com.intuit.dms.business.customer.api.Customer;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;
import com.intuit.dms.business.orderentry.api.OESearchOrder;
import com.intuit.dms.business.orderentry.api.POESearchOrder;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class VendorSearchPanel extends CustomerSearchPanel
{
	private static final long serialVersionUID = 1L;
	
	public VendorSearchPanel(OECustomerSearchPopup popup)
	{
		super(popup,"P");
	}
	
	@Override
	protected JLabel createInfoPane() {
		// Keeps the label in the inherited textPane field, which clearInfoPanel and
		// treePathSelected later rewrite; the empty border is 10 pixels on top and sides and 2
		// below.
		textPane=new ELabel("newCustomerText",PurchasesTools.getNewVendorText());
		textPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 2, 10));
		return textPane;
	}
	
	@Override
	protected SearchTreeTable getSearchTable(JTree tree, String mode)
	{
		// Swaps in the vendor table model, so columns and cells follow VendorSearchTableModel
		// while tree and renderer stay as in the customer panel.
		return new SearchTreeTable (tree,new VendorSearchTableModel(tree),new CustomerSearchTableCellRenderer(tree),mode);
	}
	
	public void addVendor(OESearchBilltoCustomer vendor)
	{
		// Adds to the root without notifying the tree model, so callers must reload the model
		// afterwards, as addVendors does.
		DefaultMutableTreeNode node=new DefaultMutableTreeNode(vendor);
		root.add(node);
		// The vendor's own orders get the vendor's display name as both pay-to and ship-from name.
		ArrayList<POESearchOrder> paytoList=new  ArrayList<POESearchOrder>();
		
		for(OESearchOrder o:vendor.getCustomer().getOrderList())
		{
			POESearchOrder vnd=new POESearchOrder(o);
			vnd.setPaytoName(vendor.getCustomer().getDisplayName());
			vnd.setShipfromName(vendor.getCustomer().getDisplayName());
			paytoList.add(vnd);
		}
		addOrderNodes(vendor.getCustomer(), vendor.getCustomer(), node, paytoList);
		
		for(OESearchShiptoCustomer cuss:vendor.getShiptoList())
		{
			DefaultMutableTreeNode n=new DefaultMutableTreeNode(cuss);
			node.add(n);
			
			ArrayList<POESearchOrder> shipfromList=new  ArrayList<POESearchOrder>();
			for(OESearchOrder o:cuss.getCustomer().getOrderList())
			{
				POESearchOrder vnd=new POESearchOrder(o);
				vnd.setPaytoName(vendor.getCustomer().getDisplayName());
				// For a ship-to location the pay-to name stays the vendor's but the ship-from name
				// becomes the location's, e.g. vendor A with location B gives pay-to A and
				// ship-from B.
				vnd.setShipfromName(cuss.getCustomer().getDisplayName());
				shipfromList.add(vnd);
			}
			
			// Bill-to is always the vendor and ship-to is the location, so the group nodes below
			// carry both customers.
			addOrderNodes(vendor.getCustomer(), cuss.getCustomer(), n, shipfromList);
		}
		
	}
	
	/**
	 * Splits one node's orders into category lists and attaches a group node for each nonempty
	 * list in a fixed order: open orders, AP, bids, vendor shipments, recent, whatever order the
	 * orders arrive in.
	 */
	private void addOrderNodes(Customer billto,Customer shipto,DefaultMutableTreeNode n,ArrayList<POESearchOrder> oList)
	{
		ArrayList<OESearchOrder> openItems=new ArrayList<OESearchOrder>();
		ArrayList<OESearchOrder> apItems=new ArrayList<OESearchOrder>();
		ArrayList<OESearchOrder> bidItems=new ArrayList<OESearchOrder>();
		ArrayList<OESearchOrder> willCallItems=new ArrayList<OESearchOrder>();
		ArrayList<OESearchOrder> recentItems=new ArrayList<OESearchOrder>();

		// sort orders into groups by their order type code
		for(POESearchOrder o:oList)
		{
			// Codes 0, 2, 4 and 3 are kept only when the search type is all or selects that
			// category, code 5 goes to recent orders whatever the search type, and any other code
			// is dropped; each order has one code, so it lands in at most one group.
			if (o.getOrderType()==0 && (searchType.isAll() || searchType.isAp()))
				apItems.add(o);
			if (o.getOrderType()==2 && (searchType.isAll() || searchType.isBids()))
				bidItems.add(o);
			if (o.getOrderType()==4 && (searchType.isAll() || searchType.isOpenOrders()))
				openItems.add(o);
			if (o.getOrderType()==3 && (searchType.isAll() || searchType.isVendorShipment()))
				willCallItems.add(o);
			if (o.getOrderType()==5)
				recentItems.add(o);
		}
		
		
		if (!openItems.isEmpty())
		{
			addNode(billto,shipto,n,openItems,OrderSpecificNode.Type.OPEN_ORDERS);
		}
		if (!apItems.isEmpty())
		{
			addNode(billto,shipto,n,apItems,OrderSpecificNode.Type.AP);
		}
		if (!bidItems.isEmpty())
		{
			addNode(billto,shipto,n,bidItems,OrderSpecificNode.Type.BIDS);
		}
		if (!willCallItems.isEmpty())
		{
			addNode(billto,shipto,n,willCallItems,OrderSpecificNode.Type.VENDOR_SHIPMENTS);
		}
		if (!recentItems.isEmpty())
		{
			addNode(billto,shipto,n,recentItems,OrderSpecificNode.Type.RECENT_ORDERS);
		}
	}
	
	private void addNode(Customer billto,Customer shipto,DefaultMutableTreeNode parent,ArrayList<OESearchOrder> items,OrderSpecificNode.Type type)
	{
		// Each order becomes a leaf under a new PurchaseOrderSpecificNode carrying the category
		// and both customers, and the group is attached to the parent only once filled.
		OrderSpecificNode on=new PurchaseOrderSpecificNode(type);
		on.setBillto(billto);
		on.setShipto(shipto);
		for(OESearchOrder o:items)
		{
			DefaultMutableTreeNode nn=new DefaultMutableTreeNode(o);
			on.add(nn);
		}
		parent.add(on);
	}
	
	@Override
	public void clearInfoPanel() {
		// Restores the new-vendor prompt that createInfoPane first showed, rather than leaving the
		// label empty.
		textPane.setText(PurchasesTools.getNewVendorText());
	}
	
	
	public void addHistoryPurchaseOrders(final Vector<HistoryPurchaseOrder> list)
	{
		// Root children are added and the model reloaded in one runner, then line items are loaded
		// for the root's direct order children.
		EventThreadRunner.runMethod (
				new AbstractThreadSafeRunner()
				{
					public void run()
					{
						for(HistoryPurchaseOrder o:list)
						{
							DefaultMutableTreeNode n=new DefaultMutableTreeNode(o);
							root.add(n);
						}
						((DefaultTreeModel)tree.getModel()).reload();
						getOrderData(root);
					}
				});
	}
	
	public void addVendors(final OESearchBilltoCustomer[] vendors)
	{
		// All vendors are added before the single reload, then customer nodes are expanded so
		// their groups show.
		EventThreadRunner.runMethod (
				new AbstractThreadSafeRunner()
				{
					public void run()
					{
						for(OESearchBilltoCustomer cus:vendors)
						{
							addVendor(cus);
						}
						((DefaultTreeModel)tree.getModel()).reload();
						expandAllCustomerNodes();
					}
				});
	}
	
	@Override
	protected void getOrderData(DefaultMutableTreeNode node)
	{
		// Only direct children holding an OESearchOrder count; their IDs go into oids and the same
		// orders into the orders list, in the same sequence.
		EDynArray oids=new EDynArray();
		ArrayList<OESearchOrder> orders=new ArrayList<OESearchOrder>();
		@SuppressWarnings("unchecked")
		Enumeration<TreeNode> en=node.children();
		while(en.hasMoreElements())
		{
			DefaultMutableTreeNode n=(DefaultMutableTreeNode)en.nextElement();
			if (n.getUserObject() instanceof OESearchOrder)
			{
				OESearchOrder oso=(OESearchOrder)n.getUserObject();
				oids.set(-1, oso.getOrderID());
				orders.add(oso);
			}

		}
		try
		{
			// The second argument is the node's string form, its user object's toString. Results
			// are paired by position: the i-th returned order's line items go to the i-th
			// collected order, so the query must return them in ID order. On any exception the
			// trace is printed and the remaining orders stay unchanged.
			ArrayList<POESearchOrder> list=PurchasesTools.selectOrderData(oids.toString(), node.toString());
			for(int i=0;i<list.size();i++)
			{
				orders.get(i).setLineItemList(list.get(i).getLineItemList());
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * @see com.obnedor.sales.counter.prototype.CustomerSearchPanel#treePathSelected(javax.swing.tree.TreePath)
	 */
	@Override
	public void treePathSelected(TreePath path) 
	{
		// A missing path or end node clears the info label and skips the scrolling.
		if (path==null)
		{
			textPane.setText("");
			return;
		}

		if (path.getLastPathComponent() == null)
		{
			textPane.setText("");
			return;
		}
		
		
		DefaultMutableTreeNode n=(DefaultMutableTreeNode)path.getLastPathComponent();
		textPane.setText(PurchasesTools.getDisplayTextForNode(n));
		revalidate();
		// Scrolling is deferred until after the pending layout from revalidate, so the selected
		// tree path and the selected table row, column 0, are scrolled into view with current
		// sizes.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				tree.scrollPathToVisible(tree.getSelectionPath());
				table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
			}
		});
	}
	
	
	public void setSearchType(POESearchType searchType)
	{
		// Affects only orders added afterwards, since addOrderNodes reads it while building
		// groups.
		this.searchType=searchType;
	}
		
    /**
     * Starts as a default POESearchType, so filtering works before setSearchType is called.
     */
    protected POESearchType searchType=new POESearchType();
	
}
