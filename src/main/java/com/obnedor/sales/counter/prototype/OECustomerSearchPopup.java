package com.obnedor.sales.counter.prototype;

import com.obnedor.inputs.fx.AbstractETextField;
import com.obnedor.sales.counter.prototype.inputs.FieldValue;
import com.obnedor.sales.counter.prototype.inputs.ValidationPopup;
import com.obnedor.sales.counter.prototype.inputs.ValidationSelectionEvent;
import com.obnedor.sales.counter.prototype.inputs.ValidationSelectionListener;
import com.obnedor.sales.counter.prototype.table.HistoryOrder;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.business.customer.api.Customer;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;
import com.intuit.dms.business.orderentry.api.OESearchOrder;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.Vector;

import javafx.geometry.Bounds;
import javafx.scene.Node;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Popup window under a customer search field: tabs for the branch and all-customer results of the
 * current search manager, each showing the search panel's tree of customers, ship-tos and orders.
 * Keys typed in the field move the tree selection; choosing a row fires a FieldValue whose
 * "action-type" says what to do with it.
 */
public class OECustomerSearchPopup extends JWindow implements ValidationPopup, ChangeListener {
	private static final long serialVersionUID = 1L;

	protected Node invoker;
	protected AbstractETextField owner;
	protected AbstractSearchPanel searchPanel;
	protected JTabbedPane tabPane;
	protected JPanel content = new JPanel(new BorderLayout());
	protected int currentIndex = 0;
	protected OECustomerSearchManager searchManager;
	protected final Object tabLock = new Object();
	protected CustomerPopupColorScheme colorScheme;
	protected EventListenerList selectionListeners = new EventListenerList();

	public OECustomerSearchPopup(Node invoker, AbstractETextField owner) {
		this.invoker = invoker;
		this.owner = owner;
		setFocusableWindowState(false);
		searchPanel = getSearchPanel();
		content.add(searchPanel, BorderLayout.CENTER);
		getContentPane().add(content);
	}

	public AbstractSearchPanel getSearchPanel() {
		if (searchPanel == null) {
			return new CustomerSearchPanel(this, "S");
		}
		return searchPanel;
	}

	public OECustomerSearchManager getManager() {
		return searchManager;
	}

	/**
	 * Uses the manager's results from now on (aborting the one before), shows its tabs and loads
	 * the first tab in the background.
	 */
	public void setSearchManager(OECustomerSearchManager manager) {
		synchronized (tabLock) {
			if (searchManager != null && searchManager != manager) {
				searchManager.abort();
			}
			searchManager = manager;
		}
		configureTabPane(manager.getTabs());
		synchronized (tabLock) {
			currentIndex = -1;
		}
		redisplayResultsInBackground();
	}

	public void setSearchType(OESearchType type) {
		if (searchPanel instanceof CustomerSearchPanel) {
			((CustomerSearchPanel) searchPanel).setSearchType(type);
		}
	}

	public void setColorScheme(CustomerPopupColorScheme scheme) {
		colorScheme = scheme;
		if (searchPanel instanceof CustomerSearchPanel) {
			((CustomerSearchPanel) searchPanel).setColorScheme(scheme);
		}
	}

	/**
	 * Builds one tab per title, the first selected, with the search panel in it.
	 */
	public void configureTabPane(final String[] tabs) {
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				synchronized (tabLock) {
					if (tabPane != null) {
						tabPane.removeChangeListener(OECustomerSearchPopup.this);
					}
					content.removeAll();
					tabPane = new JTabbedPane();
					for (String t : tabs) {
						tabPane.addTab(t, new JPanel(new BorderLayout()));
					}
					currentIndex = 0;
					if (tabPane.getTabCount() > 0) {
						tabPane.setSelectedIndex(0);
						((JPanel) tabPane.getComponentAt(0)).add(searchPanel, BorderLayout.CENTER);
					}
					content.add(tabPane, BorderLayout.CENTER);
					tabPane.addChangeListener(OECustomerSearchPopup.this);
					content.revalidate();
					pack();
				}
			}
		});
	}

	public void setSelectedIndex(final int index) {
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				if (tabPane != null && index >= 0 && index < tabPane.getTabCount()) {
					tabPane.setSelectedIndex(index);
				}
			}
		});
	}

	/**
	 * Moves to the next tab, back to the first after the last.
	 */
	public void incrementTab() {
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				if (tabPane != null && tabPane.getTabCount() > 1) {
					tabPane.setSelectedIndex((tabPane.getSelectedIndex() + 1) % tabPane.getTabCount());
				}
			}
		});
	}

	/**
	 * Reloads the selected tab's results off the event thread, since the manager may still be
	 * querying the host.
	 */
	public void redisplayResultsInBackground() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				stateChanged(null);
			}
		}, "OECustomerSearchPopup-redisplay");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The selected tab changed: move the search panel into it and show its results.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (SwingUtilities.isEventDispatchThread()) {
			redisplayResultsInBackground();
			return;
		}
		final OECustomerSearchManager manager;
		final int index;
		synchronized (tabLock) {
			int newIndex = 0;
			if (tabPane != null && tabPane.getParent() != null) {
				newIndex = tabPane.getSelectedIndex();
			}
			if (tabPane == null || newIndex == currentIndex || searchManager == null) {
				return;
			}
			currentIndex = newIndex;
			clearCurrentData();
			manager = searchManager;
			index = newIndex;
			runOnEventThread(new Runnable() {
				@Override
				public void run() {
					((JPanel) tabPane.getComponentAt(index)).add(searchPanel, BorderLayout.CENTER);
					tabPane.revalidate();
				}
			});
			getSearchPanel().setErrorLabel(tabPane.getTabCount() > 1 ? "Loading..." : "");
		}
		try {
			OESearchBilltoCustomer[] result = manager.getDataSet(index).toArray(new OESearchBilltoCustomer[0]);
			synchronized (tabLock) {
				if (manager != searchManager || index != currentIndex) {
					return;
				}
			}
			getSearchPanel().setErrorLabel("");
			addCustomers(result);
		}
		catch (SearchResultException err) {
			getSearchPanel().setErrorLabel(err.getMessage());
		}
	}

	public void addCustomers(final OESearchBilltoCustomer[] customers) {
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			@Override
			public void run() {
				searchPanel.clearResults();
				searchPanel.getTable().setDefaultViewPortSize();
				((CustomerSearchPanel) searchPanel).addCustomers(customers);
				pack();
			}
		});
	}

	public void addHistoryOrders(final Vector<HistoryOrder> list) {
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			@Override
			public void run() {
				searchPanel.clearResults();
				searchPanel.getTable().setDefaultViewPortSize();
				((CustomerSearchPanel) searchPanel).addHistoryOrders(list);
				pack();
			}
		});
	}

	/**
	 * Value of the selected row: a customer that can take an order (a bill-to that is also a
	 * ship-to, or a ship-to under its bill-to), or an order; null for other rows.
	 */
	public FieldValue getSelectableValue() {
		FieldValue f = null;
		TreePath path = searchPanel.getTree().getSelectionPath();
		if (path == null) {
			return null;
		}
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();
		Object o = n.getUserObject();
		if (o instanceof OESearchBilltoCustomer) {
			OESearchBilltoCustomer cus = (OESearchBilltoCustomer) o;
			if (cus.isAlsoShipto()) {
				f = new FieldValue(cus.getCustomer().getDisplayName(), cus.getCustomer().getId(), "");
				f.addAdditional(CounterSalesTools.ACTION_TYPE, CounterSalesTools.CREATE_NEW_ORDER);
				f.addAdditional("billto", cus.getCustomer());
				f.addAdditional("shipto", cus.getCustomer());
				f.addAdditional("customer-id", cus.getCustomer().getId());
			}
		}
		else if (o instanceof OESearchShiptoCustomer) {
			OESearchShiptoCustomer st = (OESearchShiptoCustomer) o;
			DefaultMutableTreeNode pn = (DefaultMutableTreeNode) n.getParent();
			if (pn != null && pn.getUserObject() instanceof OESearchBilltoCustomer) {
				OESearchBilltoCustomer bt = (OESearchBilltoCustomer) pn.getUserObject();
				f = new FieldValue(st.getCustomer().getDisplayName(), st.getCustomer().getId(), "");
				f.addAdditional(CounterSalesTools.ACTION_TYPE, CounterSalesTools.CREATE_NEW_ORDER);
				f.addAdditional("billto", bt.getCustomer());
				f.addAdditional("shipto", st.getCustomer());
				f.addAdditional("customer-id", st.getCustomer().getId());
			}
		}
		else if (o instanceof OESearchOrder) {
			f = new FieldValue(o.toString(), ((OESearchOrder) o).getOrderID(), "");
			f.addAdditional(CounterSalesTools.ACTION_TYPE, CounterSalesTools.OPEN_ORDER_ENTRY);
			if (o instanceof HistoryOrder) {
				HistoryOrder ho = (HistoryOrder) o;
				// History rows carry only the customer ids.
				f.addAdditional("history-order", Boolean.TRUE);
				Customer bt = new Customer();
				bt.setId(ho.getBilltoCn());
				Customer st = new Customer();
				st.setId(ho.getShiptoCn());
				f.addAdditional("billto", bt);
				f.addAdditional("shipto", st);
			}
		}
		return f;
	}

	public void fireValidationSelectionListener(FieldValue value) {
		ValidationSelectionEvent e = new ValidationSelectionEvent(this, value);
		for (ValidationSelectionListener l : selectionListeners.getListeners(ValidationSelectionListener.class)) {
			l.valueSelected(e);
		}
	}

	@Override
	public void addValidationSelectionListener(ValidationSelectionListener l) {
		selectionListeners.add(ValidationSelectionListener.class, l);
	}

	@Override
	public void selectItem() {
		FieldValue f = getSelectableValue();
		if (f != null) {
			cancelPopup();
			fireValidationSelectionListener(f);
		}
	}

	@Override
	public void clearCurrentData() {
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				searchPanel.clearResults();
				searchPanel.setErrorLabel("");
			}
		});
	}

	public void expandAllPath() {
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				JTree tree = searchPanel.getTree();
				for (int i = 0; i < tree.getRowCount(); i++) {
					tree.expandRow(i);
				}
			}
		});
	}

	@Override
	public void cancelPopup() {
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
			}
		});
	}

	/**
	 * Shows the popup just below the invoking field.
	 */
	@Override
	public void showPopup() {
		EclipseThreadResultsWorker<Point> where = new EclipseThreadResultsWorker<Point>() {
			@Override
			protected Point run() {
				Bounds b = invoker.localToScreen(invoker.getBoundsInLocal());
				return b == null ? null : new Point((int) b.getMinX(), (int) b.getMaxY());
			}
		};
		where.runNowWithFXUI();
		final Point p = where.getResult();
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				pack();
				if (p != null) {
					setLocation(p);
				}
				setVisible(true);
				toFront();
			}
		});
	}

	@Override
	public void selectRow(int row) {
		JTree tree = searchPanel.getTree();
		if (row >= 0 && row < tree.getRowCount()) {
			tree.setSelectionRow(row);
			tree.scrollRowToVisible(row);
		}
	}

	private int selectedRow() {
		int[] rows = searchPanel.getTree().getSelectionRows();
		return rows == null || rows.length == 0 ? -1 : rows[0];
	}

	private int pageSize() {
		return Math.max(1, searchPanel.getTable().getVisibleRowCount());
	}

	@Override
	public void selectNextRow() {
		selectRow(selectedRow() + 1);
	}

	@Override
	public void selectPreviousRow() {
		selectRow(Math.max(0, selectedRow() - 1));
	}

	@Override
	public void selectNextPage() {
		selectRow(Math.min(searchPanel.getTree().getRowCount() - 1, selectedRow() + pageSize()));
	}

	@Override
	public void selectPreviousPage() {
		selectRow(Math.max(0, selectedRow() - pageSize()));
	}

	@Override
	public void gotoTop() {
		selectRow(0);
	}

	@Override
	public void gotoEnd() {
		selectRow(searchPanel.getTree().getRowCount() - 1);
	}

	@Override
	public boolean isOnLastRow() {
		int count = searchPanel.getTree().getRowCount();
		return count > 0 && selectedRow() == count - 1;
	}

	/**
	 * All results of a search are loaded at once, so there is no further page to fetch.
	 */
	@Override
	public void getNextPageData() {
	}

	@Override
	public void leftKey() {
		JTree tree = searchPanel.getTree();
		int row = selectedRow();
		if (row >= 0) {
			tree.collapseRow(row);
		}
	}

	@Override
	public void rightKey() {
		JTree tree = searchPanel.getTree();
		int row = selectedRow();
		if (row >= 0) {
			tree.expandRow(row);
		}
	}

	private static void runOnEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}
}
