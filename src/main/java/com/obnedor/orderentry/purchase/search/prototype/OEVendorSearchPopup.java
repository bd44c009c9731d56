/*
 * A vendor search popup built on the customer search popup. getSelectableValue turns the selected
 * tree node into a FieldValue tagged for OEVendorSearchInput's shortcuts. addVendors and
 * addHistoryPurchaseOrders refill the shared searchPanel. stateChanged reloads the panel from the
 * search manager's data set for the selected tab.
 */
package com.obnedor.orderentry.purchase.search.prototype;

import com.obnedor.orderentry.purchase.search.prototype.table.HistoryPurchaseOrder;
import com.obnedor.sales.counter.prototype.AbstractSearchPanel;
import com.obnedor.sales.counter.prototype.OECustomerSearchPopup;
import com.obnedor.sales.counter.prototype.SearchResultException;
import com.obnedor.sales.counter.prototype.inputs.FieldValue;
import com.intuit.dms.business.customer.api.Customer;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;
import com.intuit.dms.business.orderentry.api.OESearchOrder;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;
import java.util.Vector;

import javafx.scene.Node;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class OEVendorSearchPopup extends OECustomerSearchPopup
{
	public OEVendorSearchPopup(Node invoker,
		OEVendorSearchInput owner)
	{
		super(invoker, owner);
	}

	/**
	 * When searchPanel is unset, each call builds and returns a new VendorSearchPanel without
	 * storing it.
	 */
	@Override
	public AbstractSearchPanel getSearchPanel()
	{
		if (searchPanel == null)
		{
			return new VendorSearchPanel(this);
		}
		else
		{
			return searchPanel;
		}
	}

	public void setSearchType(POESearchType search)
	{
		((VendorSearchPanel) searchPanel).setSearchType(search);
	}

	/**
	 * Returns null when nothing is selected or the node type is not handled. Every non-null result
	 * carries an "action-type" entry, and history orders also carry bill-to and ship-to Customers
	 * that hold only ids.
	 */
	@Override
	public FieldValue getSelectableValue()
	{
		FieldValue f = null;

		TreePath path = searchPanel.getTree()
			.getSelectionPath();
		if (path != null)
		{

			DefaultMutableTreeNode n =
					(DefaultMutableTreeNode) path.getLastPathComponent();
			if (PurchasesTools.isBilltoCustomer(n.getUserObject()))
			{
				OESearchBilltoCustomer cus = (OESearchBilltoCustomer) n.getUserObject();
				// A bill-to that is also its own ship-to is used as both; other bill-to nodes give
				// no value.
				if (cus.isAlsoShipto())
				{
					f = new FieldValue(
						cus.getCustomer()
							.getDisplayName(),
						cus.getCustomer()
							.getId(),
						"");
					f.addAdditional("action-type", "create-new-order");
					f.addAdditional("billto", cus.getCustomer());
					f.addAdditional("shipto", cus.getCustomer());
					f.addAdditional("customer-id",
						cus.getCustomer()
							.getId());
				}
			}
			else if (PurchasesTools.isShiptoCustomer(n.getUserObject()))
			{
				OESearchShiptoCustomer cuss = (OESearchShiptoCustomer) n.getUserObject();

				DefaultMutableTreeNode pn = (DefaultMutableTreeNode) n.getParent();
				// A ship-to is selectable only under a bill-to parent, which supplies the "billto"
				// entry.
				if (pn != null && PurchasesTools.isBilltoCustomer(pn.getUserObject()))
				{
					f = new FieldValue(
						cuss.getCustomer()
							.getDisplayName(),
						cuss.getCustomer()
							.getId(),
						"");
					OESearchBilltoCustomer btCus = (OESearchBilltoCustomer) pn.getUserObject();

					f.addAdditional("action-type", "create-new-order");
					f.addAdditional("billto", btCus.getCustomer());
					f.addAdditional("shipto", cuss.getCustomer());
					f.addAdditional("customer-id",
						cuss.getCustomer()
							.getId());
				}
			}
			else if (n.getUserObject() instanceof OESearchOrder)
			{
				// Order rows use the order's text as both display text and value.
				f = new FieldValue(n.getUserObject()
					.toString(), n.getUserObject()
						.toString(), "");
				f.addAdditional("action-type", "open-order-entry");
				if (n.getUserObject() instanceof HistoryPurchaseOrder)
				{
					HistoryPurchaseOrder ho = (HistoryPurchaseOrder) n.getUserObject();
					// This flag is what Ctrl+N in OEVendorSearchInput checks for.
					f.addAdditional("history-order", Boolean.TRUE);
					Customer bt = new Customer();
					bt.setId(ho.getBilltoCn());
					Customer st = new Customer();
					st.setId(ho.getShiptoCn());
					f.addAdditional("billto", bt);
					f.addAdditional("shipto", st);
				}
			}
		}

		return f;
	}

	public void addHistoryPurchaseOrders(Vector<HistoryPurchaseOrder> list)
	{
		// Runs on the calling thread, unlike addVendors, which hands its work to
		// EventThreadRunner.
		searchPanel.clearResults();
		searchPanel.getTable()
			.setDefaultViewPortSize();
		((VendorSearchPanel) searchPanel).addHistoryPurchaseOrders(list);

	}

	public void addVendors(final OESearchBilltoCustomer[] customers)
	{
		// Add the vendors to the table
		final AbstractThreadSafeRunner runMe = new AbstractThreadSafeRunner()
		{
			@Override
			public void run()
			{
				searchPanel.clearResults();
				searchPanel.getTable()
					.setDefaultViewPortSize();
				((VendorSearchPanel) searchPanel).addVendors(customers);
			}
		};

		EventThreadRunner.runMethod(runMe);
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{

		// On the Swing event thread this only calls redisplayResultsInBackground; the reload below
		// runs only off that thread, under tabLock.
		if (SwingUtilities.isEventDispatchThread())
		{
			redisplayResultsInBackground();

			return;
		}

		synchronized (tabLock)
		{
			// With the tab pane missing or detached, index 0 is used.
			int newIndex = 0;
			if (tabPane != null && tabPane.getParent() != null)
			{
				newIndex = tabPane.getSelectedIndex();
			}

			// Reloads only when the tab actually changed, so repeated events for the same tab do
			// nothing.
			if (tabPane != null && newIndex != currentIndex)
			{
				currentIndex = newIndex;
				clearCurrentData();
				if (tabPane.getParent() != null)
				{
					((JPanel) tabPane.getComponentAt(newIndex)).add(searchPanel, BorderLayout.CENTER);
					tabPane.revalidate();
				}
				// "Loading..." shows only with more than one tab and is cleared once the data set
				// arrives or its error replaces it.
				if (tabPane.getTabCount() > 1)
				{
					getSearchPanel().setErrorLabel("Loading...");
				}
				else
				{
					getSearchPanel().setErrorLabel("");
				}

				try
				{
					// For the vendor manager, index 0 is the branch tab and index 1 is "All
					// Vendors", matching its getTabs order.
					OESearchBilltoCustomer[] result =
							searchManager
								.getDataSet(currentIndex).toArray(new OESearchBilltoCustomer[0]);
					getSearchPanel().setErrorLabel("");
					addVendors(result);
				}
				catch (SearchResultException err)
				{
					getSearchPanel().setErrorLabel(err.getMessage());
				}

			}
		}

	}

}
