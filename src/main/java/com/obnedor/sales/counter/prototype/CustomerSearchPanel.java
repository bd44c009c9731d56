package com.obnedor.sales.counter.prototype;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.sales.counter.prototype.table.CustomerSearchTableCellRenderer;
import com.obnedor.sales.counter.prototype.table.HistoryOrder;
import com.obnedor.sales.counter.prototype.table.SearchTreeTable;
import com.obnedor.sales.counter.prototype.tree.CustomerSearchTreeCellRenderer;
import com.obnedor.sales.counter.prototype.tree.CustomerSearchTreeUI;
import com.intuit.dms.business.customer.api.Customer;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;
import com.intuit.dms.business.orderentry.api.OESearchOrder;
import com.intuit.dms.business.orderentry.api.OESearchOrderLine;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree of customers (bill-to nodes), their ship-tos and their orders grouped by kind, with the
 * addresses in a table beside it and an info text for the selected row. Mode "S" is sales; the
 * vendor panel uses "P".
 */
public class CustomerSearchPanel extends AbstractSearchPanel {
	private static final long serialVersionUID = 1L;

	protected OECustomerSearchPopup popup;
	protected String mode;
	protected DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
	protected JTree tree;
	protected SearchTreeTable table;
	protected JLabel textPane;
	protected CustomerSearchTreeUI treeUI = new CustomerSearchTreeUI();
	protected CustomerSearchTreeCellRenderer treeRenderer;
	protected OESearchType searchType = new OESearchType();

	public CustomerSearchPanel(OECustomerSearchPopup popup, String mode) {
		this.popup = popup;
		this.mode = mode;

		tree = new JTree(new DefaultTreeModel(root));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setUI(treeUI);
		treeRenderer = new CustomerSearchTreeCellRenderer(popup);
		tree.setCellRenderer(treeRenderer);
		tree.setRowHeight(20);

		table = getSearchTable(tree, mode);

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				treePathSelected(tree.getSelectionPath());
			}
		});
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// Line items of a group's orders are fetched when the group is opened.
				Object n = event.getPath().getLastPathComponent();
				if (n instanceof OrderSpecificNode) {
					getOrderData((DefaultMutableTreeNode) n);
				}
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
			}
		});
		MouseAdapter doubleClick = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					CustomerSearchPanel.this.popup.selectItem();
				}
			}
		};
		tree.addMouseListener(doubleClick);
		table.addMouseListener(doubleClick);

		JPanel south = new JPanel(new BorderLayout());
		south.add(createInfoPane(), BorderLayout.CENTER);
		south.add(errorLabel, BorderLayout.SOUTH);
		errorLabel.setVisible(false);

		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	protected JLabel createInfoPane() {
		textPane = new ELabel("newCustomerText", CounterSalesTools.getNewCustomerText());
		textPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 2, 10));
		return textPane;
	}

	protected SearchTreeTable getSearchTable(JTree tree, String mode) {
		return new SearchTreeTable(tree);
	}

	public void clearInfoPanel() {
		textPane.setText(CounterSalesTools.getNewCustomerText());
	}

	@Override
	public SearchTreeTable getTable() {
		return table;
	}

	@Override
	public JTree getTree() {
		return tree;
	}

	@Override
	public void clearResults() {
		root.removeAllChildren();
		((DefaultTreeModel) tree.getModel()).reload();
		clearInfoPanel();
	}

	public void setSearchType(OESearchType searchType) {
		this.searchType = searchType;
	}

	public void setColorScheme(CustomerPopupColorScheme scheme) {
		treeUI.setColorScheme(scheme);
		treeRenderer.setColorScheme(scheme);
		if (table.getDefaultRenderer(Object.class) instanceof CustomerSearchTableCellRenderer) {
			((CustomerSearchTableCellRenderer) table.getDefaultRenderer(Object.class)).setColorScheme(scheme);
		}
		repaint();
	}

	/**
	 * Adds the customers to the tree on the event thread and reloads it.
	 */
	public void addCustomers(final OESearchBilltoCustomer[] customers) {
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			@Override
			public void run() {
				for (OESearchBilltoCustomer cus : customers) {
					addCustomer(cus);
				}
				((DefaultTreeModel) tree.getModel()).reload();
				expandAllCustomerNodes();
			}
		});
	}

	/**
	 * Adds one bill-to with its own order groups and its ship-tos with theirs; does not reload
	 * the model.
	 */
	public void addCustomer(OESearchBilltoCustomer cus) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(cus);
		root.add(node);
		addOrderNodes(cus.getCustomer(), cus.getCustomer(), node, cus.getCustomer().getOrderList());
		for (OESearchShiptoCustomer st : cus.getShiptoList()) {
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(st);
			node.add(n);
			addOrderNodes(cus.getCustomer(), st.getCustomer(), n, st.getCustomer().getOrderList());
		}
	}

	/**
	 * Groups the orders by kind under one node each, in the order open orders, A/R, bids, lot
	 * bids, will calls, recent; kinds the search type leaves out get no node (recent always
	 * shows).
	 */
	protected void addOrderNodes(Customer billto, Customer shipto, DefaultMutableTreeNode parent, List<OESearchOrder> orders) {
		Map<OrderSpecificNode.Type, List<OESearchOrder>> groups =
				new EnumMap<OrderSpecificNode.Type, List<OESearchOrder>>(OrderSpecificNode.Type.class);
		for (OESearchOrder o : orders) {
			OrderSpecificNode.Type type = OrderSpecificNode.Type.OPEN_ORDERS;
			if (o instanceof CounterSalesTools.SalesSearchOrder) {
				type = ((CounterSalesTools.SalesSearchOrder) o).getType();
			}
			if (!isShown(type)) {
				continue;
			}
			List<OESearchOrder> l = groups.get(type);
			if (l == null) {
				l = new ArrayList<OESearchOrder>();
				groups.put(type, l);
			}
			l.add(o);
		}
		OrderSpecificNode.Type[] order = { OrderSpecificNode.Type.OPEN_ORDERS, OrderSpecificNode.Type.AR,
				OrderSpecificNode.Type.BIDS, OrderSpecificNode.Type.LOT_BIDS, OrderSpecificNode.Type.WILL_CALL,
				OrderSpecificNode.Type.RECENT_ORDERS };
		for (OrderSpecificNode.Type type : order) {
			List<OESearchOrder> items = groups.get(type);
			if (items == null || items.isEmpty()) {
				continue;
			}
			OrderSpecificNode on = new OrderSpecificNode(type);
			on.setBillto(billto);
			on.setShipto(shipto);
			for (OESearchOrder o : items) {
				on.add(new DefaultMutableTreeNode(o));
			}
			parent.add(on);
		}
	}

	private boolean isShown(OrderSpecificNode.Type type) {
		switch (type) {
		case OPEN_ORDERS:
			return searchType.isAll() || searchType.isOpenOrders();
		case AR:
			return searchType.isAll() || searchType.isAr();
		case BIDS:
			return searchType.isAll() || searchType.isBids();
		case LOT_BIDS:
			return searchType.isAll() || searchType.isLotBids();
		case WILL_CALL:
			return searchType.isAll() || searchType.isWillCall();
		default:
			return true;
		}
	}

	/**
	 * Adds the recently used orders as top rows (F10 history) on the event thread.
	 */
	public void addHistoryOrders(final Vector<HistoryOrder> list) {
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			@Override
			public void run() {
				for (HistoryOrder o : list) {
					root.add(new DefaultMutableTreeNode(o));
				}
				((DefaultTreeModel) tree.getModel()).reload();
				getOrderData(root);
			}
		});
	}

	/**
	 * Expands every customer and ship-to row, leaving order groups closed.
	 */
	public void expandAllCustomerNodes() {
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath path = tree.getPathForRow(i);
			Object n = path.getLastPathComponent();
			if (!(n instanceof OrderSpecificNode) && !((TreeNode) n).isLeaf()) {
				tree.expandRow(i);
			}
		}
	}

	/**
	 * Fetches the line items of the order children of node in one host call; results match the
	 * orders by position.
	 */
	protected void getOrderData(DefaultMutableTreeNode node) {
		EDynArray oids = new EDynArray();
		ArrayList<OESearchOrder> orders = new ArrayList<OESearchOrder>();
		Enumeration<TreeNode> en = node.children();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) en.nextElement();
			if (n.getUserObject() instanceof OESearchOrder) {
				OESearchOrder o = (OESearchOrder) n.getUserObject();
				oids.set(-1, o.getOrderID());
				orders.add(o);
			}
		}
		if (orders.isEmpty()) {
			return;
		}
		ArrayList<ArrayList<OESearchOrderLine>> lines = CounterSalesTools.selectOrderData(oids.toString(), mode);
		for (int i = 0; i < lines.size() && i < orders.size(); i++) {
			orders.get(i).setLineItemList(lines.get(i));
		}
	}

	public void treePathSelected(TreePath path) {
		if (path == null || path.getLastPathComponent() == null) {
			textPane.setText("");
			return;
		}
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();
		textPane.setText(CounterSalesTools.getDisplayTextForNode(n));
		revalidate();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tree.scrollPathToVisible(tree.getSelectionPath());
				table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
			}
		});
	}
}
