package com.obnedor.sales.counter.prototype;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.InvocationCanceledException;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.prototype.NewInitialOrderValue;
import com.obnedor.orderentry.sales.SOENewCustomerDialog;
import com.obnedor.sales.counter.prototype.inputs.FieldValue;
import com.obnedor.sales.counter.prototype.table.HistoryOrder;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetData;
import com.intuit.dms.business.customer.api.Customer;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;
import com.intuit.dms.business.orderentry.api.OECustomerSearchResult;
import com.intuit.dms.business.orderentry.api.OESearchOrder;
import com.intuit.dms.business.orderentry.api.OESearchOrderLine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Host calls and helpers of the counter-sales customer search: the customer search itself, order
 * details and history, the texts of the popup's info panel, row colours and the actions a chosen
 * row starts (open an order, new order or bid, new or edit customer).
 */
public class CounterSalesTools {

	public static final String ACTION_TYPE = "action-type";
	public static final String OPEN_ORDER_ENTRY = "open-order-entry";
	public static final String CREATE_NEW_ORDER = "create-new-order";
	public static final String CREATE_NEW_BID = "create-new-bid";
	public static final String CREATE_NEW_CUSTOMER = "create-new-customer";
	public static final String EDIT_CUSTOMER = "edit-customer";

	private static final Logger LOGGER = Logger.getLogger(CounterSalesTools.class);

	/**
	 * An order found by the customer search, with the group (open orders, bids, A/R...) the host
	 * put it in.
	 */
	public static class SalesSearchOrder extends OESearchOrder {
		protected OrderSpecificNode.Type type = OrderSpecificNode.Type.OPEN_ORDERS;

		public OrderSpecificNode.Type getType() {
			return type;
		}

		public void setType(OrderSpecificNode.Type type) {
			this.type = type;
		}
	}

	protected CounterSalesTools() {
	}

	/**
	 * Searches customers by text. Mode 0 searches the customers active in the branch, mode 2 all
	 * customers. The host answers bill-tos (arg 4), ship-tos (arg 5), orders (arg 6) in the same
	 * layout as OE.SELECT.VENDOR, and an error message in arg 7.
	 */
	public static OECustomerSearchResult selectCustomer(String text, int mode, String branch, String quickWidgetID) throws SearchResultException {
		OECustomerSearchResult res = new OECustomerSearchResult();

		EclipseSubroutine sub = new EclipseSubroutine("OE.SELECT.CUSTOMER", 8);
		sub.setCancelable(true);
		sub.setArg(0, text);
		sub.setArg(1, mode);
		sub.setArg(2, branch);
		sub.setArg(3, quickWidgetID);

		try {
			sub.call(Validation.getTimeout());
			EDynArray bts = new EDynArray(sub.getArg(4));
			EDynArray sts = new EDynArray(sub.getArg(5));
			EDynArray orders = new EDynArray(sub.getArg(6));
			String msg = sub.getArg(7);
			if (!msg.equals("")) {
				throw new SearchResultException(msg);
			}

			ArrayList<OESearchBilltoCustomer> customers = new ArrayList<OESearchBilltoCustomer>();
			int bct = bts.dcount(1);
			for (int i = 1; i <= bct; ++i) {
				OESearchBilltoCustomer cus = new OESearchBilltoCustomer();
				setCustomer(cus.getCustomer(), bts.toString(1, i), bts, 2, i);
				EDynArray shiptos = bts.get(3, i);
				int ct = shiptos.dcount(1, 1);
				for (int k = 1; k <= ct; ++k) {
					String st = shiptos.toString(1, 1, k);
					int pos = sts.locate(st, 1, 0);
					if (st.equals(cus.getCustomer().getId())) {
						// The bill-to is its own ship-to: its orders hang on the bill-to itself.
						cus.setAlsoShipto(true);
						if (pos > 0) {
							addOrders(cus.getCustomer(), pos, orders, sts);
						}
					}
					else if (pos > 0) {
						OESearchShiptoCustomer stCus = new OESearchShiptoCustomer();
						setCustomer(stCus.getCustomer(), st, sts, 2, pos);
						addOrders(stCus.getCustomer(), pos, orders, sts);
						for (OESearchOrder stOrder : stCus.getCustomer().getOrderList()) {
							stOrder.setBilltoName(cus.getCustomer().getDisplayName());
						}
						cus.getShiptoList().add(stCus);
					}
				}
				customers.add(cus);
			}
			res.setCustomerList(customers);
		}
		catch (InvocationCanceledException err) {
			throw new SearchResultException("Request timed out.");
		}
		catch (SessionException ex) {
			LOGGER.error("Unable to call OE.SELECT.CUSTOMER", ex);
		}

		return res;
	}

	private static void setCustomer(Customer cus, String id, EDynArray data, int attr, int pos) {
		cus.setId(id);
		cus.setDisplayName(data.toString(attr, pos, 1));
		cus.setAddress(data.toString(attr, pos, 2));
		cus.setCity(data.toString(attr, pos, 3));
		cus.setState(data.toString(attr, pos, 4));
		cus.setZipcode(data.toString(attr, pos, 5));
	}

	/**
	 * Adds the orders listed for the ship-to at pos (attribute 3 of sts) to the customer, last
	 * first; the host's order type code (orders attribute 2) chooses the group: 1 bids, 2 open
	 * A/R, 3 will calls, 4 open orders, 5 recent orders, 6 lot bids.
	 */
	protected static void addOrders(Customer cus, int pos, EDynArray orders, EDynArray sts) {
		int oct = sts.get(3, pos).dcount(1, 1);
		for (int z = oct; z >= 1; --z) {
			String oid = sts.toString(3, pos, z);
			if (oid.equals("")) {
				continue;
			}
			int opos = orders.locate(oid, 1, 0);
			if (opos <= 0) {
				continue;
			}
			SalesSearchOrder order = new SalesSearchOrder();
			order.setOrderID(oid);
			order.setShipBranch(orders.toString(3, opos, 1));
			order.setShipdate(orders.toString(3, opos, 2));
			order.setStatus(orders.toString(3, opos, 4));
			order.setPriceBranch(orders.toString(3, opos, 5));
			order.setCustomerPONumber(orders.toString(3, opos, 6));
			order.setBilltoName(cus.getDisplayName());
			order.setShiptoName(cus.getDisplayName());
			switch (orders.toInt(2, opos)) {
			case 1:
				order.setType(OrderSpecificNode.Type.BIDS);
				break;
			case 2:
				order.setType(OrderSpecificNode.Type.AR);
				break;
			case 3:
				order.setType(OrderSpecificNode.Type.WILL_CALL);
				break;
			case 5:
				order.setType(OrderSpecificNode.Type.RECENT_ORDERS);
				break;
			case 6:
				order.setType(OrderSpecificNode.Type.LOT_BIDS);
				break;
			default:
				order.setType(OrderSpecificNode.Type.OPEN_ORDERS);
				break;
			}
			cus.getOrderList().add(order);
		}
	}

	/**
	 * Line items of the given orders (ids separated by value marks), one list per order in the
	 * order asked, from JAVA.GET.ORDERS.SUM.
	 */
	public static ArrayList<ArrayList<OESearchOrderLine>> selectOrderData(String oids, String mode) {
		ArrayList<ArrayList<OESearchOrderLine>> list = new ArrayList<ArrayList<OESearchOrderLine>>();
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.ORDERS.SUM", 3);
		sub.setArg(0, oids);
		sub.setArg(1, mode);
		try {
			sub.call();
			EDynArray orderData = new EDynArray(sub.getArg(2));
			int ct = orderData.dcount();
			for (int i = 1; i <= ct; ++i) {
				EDynArray lines = orderData.get(i);
				ArrayList<OESearchOrderLine> items = new ArrayList<OESearchOrderLine>();
				int lnCt = lines.dcount(1);
				for (int j = 1; j <= lnCt; ++j) {
					OESearchOrderLine line = new OESearchOrderLine();
					line.setQtyOrdered(lines.toString(1, j, 1));
					line.setItemDescription(lines.toString(1, j, 2));
					line.setItemShipDate(lines.toString(1, j, 3));
					line.setItemStatus(lines.toString(1, j, 4));
					items.add(line);
				}
				list.add(items);
			}
		}
		catch (Exception ex) {
			LOGGER.error("Unable to call JAVA.GET.ORDERS.SUM", ex);
		}
		return list;
	}

	/**
	 * The user's recently accessed sales orders (F10 on an empty search field).
	 */
	public static Vector<HistoryOrder> getHistoryOrders() {
		Vector<HistoryOrder> list = new Vector<HistoryOrder>();
		EclipseSubroutine sub = new EclipseSubroutine("SOLAR.GET.OE.HIST.DATA", 2);
		try {
			sub.call();
			EDynArray data = new EDynArray(sub.getArg(1));
			int ct = data.dcount();
			for (int i = 1; i <= ct; ++i) {
				HistoryOrder o = new HistoryOrder();
				o.setAccessDateTime(data.toString(i, 2));
				o.setOrderID(data.toString(i, 1));
				o.setShipBranch(data.toString(i, 3));
				o.setShipdate(data.toString(i, 4));
				o.setShiptoName(data.toString(i, 5));
				o.setShiptoCn(data.toString(i, 7));
				o.setBilltoCn(data.toString(i, 8));
				o.setBilltoName(data.toString(i, 9));
				o.setInvoiceNumber(data.toString(i, 10));
				o.setPriceBranch(data.toString(i, 11));
				o.setCustomerPONumber(data.toString(i, 12));
				list.add(o);
			}
		}
		catch (Exception ex) {
			LOGGER.error("Unable to call SOLAR.GET.OE.HIST.DATA", ex);
		}
		return list;
	}

	/**
	 * Background of a tree row by its kind, or null (white) for rows the scheme does not colour.
	 */
	public static Color getColorForNode(CustomerPopupColorScheme scheme, DefaultMutableTreeNode node) {
		if (scheme == null || node == null) {
			return null;
		}
		if (node instanceof OrderSpecificNode) {
			return scheme.defaultColor;
		}
		Object o = node.getUserObject();
		if (o instanceof OESearchBilltoCustomer) {
			return ((OESearchBilltoCustomer) o).isAlsoShipto() ? scheme.btStColor : scheme.btOnlyColor;
		}
		if (o instanceof OESearchShiptoCustomer) {
			return scheme.stOnlyColor;
		}
		if (o instanceof OESearchOrder) {
			return scheme.orderColor;
		}
		return scheme.defaultColor;
	}

	/**
	 * Default required date of a new order in the price branch: today when the branch's
	 * REQ.SHIP.DT control record is "N" or "D" (filled in automatically), else empty so order entry
	 * asks for it.
	 */
	public static String getRequiredDate(String priceBranch) {
		if (priceBranch == null || priceBranch.equals("")) {
			return "";
		}
		EDynArray controlRecord = Tools.readRecord("CONTROL.BR", "REQ.SHIP.DT~" + priceBranch);
		if (controlRecord == null) {
			return "";
		}
		String prompt = controlRecord.get(1).toString();
		if (prompt.equals("N") || prompt.equals("D")) {
			return ToolsDateTime.getHostDate();
		}
		return "";
	}

	/**
	 * Starts what the chosen popup row asks for ("action-type").
	 */
	public static void openScreen(WidgetData wdata, FieldValue f) {
		Object o = f.getAdditional(ACTION_TYPE);
		if (o == null) {
			return;
		}
		String action = o.toString();
		if (action.equals(OPEN_ORDER_ENTRY)) {
			Tools.viewEditString(null, Tools.field(f.getIdValue(), "-", 1), false);
		}
		else if (action.equals(CREATE_NEW_CUSTOMER)) {
			createNewCustomer(wdata);
		}
		else if (action.equals(CREATE_NEW_BID)
				|| (action.equals(CREATE_NEW_ORDER) && Tools.uniBoolean(wdata.getParameters().getNonNullParamValue("is bid on create")))) {
			createNewOrder(f, wdata, true);
		}
		else if (action.equals(CREATE_NEW_ORDER)) {
			createNewOrder(f, wdata, false);
		}
		else if (action.equals(EDIT_CUSTOMER)) {
			Object id = f.getAdditional("customer-id");
			if (id != null && !id.toString().equals("")) {
				EclipseWindowController.createWindow(null, new CustomerMaint(id.toString()));
			}
		}
	}

	/**
	 * New customer dialog; on OK a sales order opens for the new bill-to and ship-to.
	 */
	protected static void createNewCustomer(final WidgetData wdata) {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				String branch = wdata.getParameters().getNonNullParamValue("branch");
				SOENewCustomerDialog dialog = new SOENewCustomerDialog(branch);
				String option = EclipseWindowController.showDialog(null, dialog, true);
				if (!"OK".equals(option) || dialog.getBT().equals("") || dialog.getST().equals("")) {
					return null;
				}
				String prcBr = dialog.getPrcBranch().equals("") ? branch : dialog.getPrcBranch();
				openNewOrder(dialog.getBT(), dialog.getST(), prcBr, wdata,
						Tools.uniBoolean(wdata.getParameters().getNonNullParamValue("is bid on create")));
				return null;
			}
		}.runLaterWithoutUI();
	}

	private static void createNewOrder(FieldValue f, WidgetData wdata, boolean isBid) {
		Customer bt = (Customer) f.getAdditional("billto");
		Customer st = (Customer) f.getAdditional("shipto");
		if (bt == null || st == null) {
			return;
		}
		String br = wdata.getParameters().getNonNullParamValue("branch");
		// The ship-to must be authorized for the widget's branch.
		if (BranchAuthorization.checkEntityAuthorization(null, st.getId(), br)) {
			openNewOrder(bt.getId(), st.getId(), br, wdata, isBid);
		}
	}

	private static void openNewOrder(String bt, String st, String br, WidgetData wdata, boolean isBid) {
		NewInitialOrderValue val = new NewInitialOrderValue();
		val.setBillTo(bt);
		val.setShipTo(st);
		val.setShipDate(ToolsDateTime.convertDateJavaToEclipse(new Date()));
		val.setRequireDate(getRequiredDate(br));
		val.setMode("S");
		val.setPriceBranch(br);
		val.setShipBranch(wdata.getParameters().getNonNullParamValue("ship branch"));
		val.setCheckOrderBy(true);
		val.setBid(isBid);
		EclipseWindowController.createWindow(null, new OrderEntry(val));
	}

	/**
	 * Info text shown under the tree when nothing is selected.
	 */
	public static String getNewCustomerText() {
		return "<html><b><font color=black size=2>(</font><font color=red size=2>[Ctrl - W]</font>"
				+ "<font color=black size=2> to Create New Customer)</font></b></html>";
	}

	private static String blue(String s) {
		return "<font color=blue><b>" + s + "</b></font>";
	}

	private static String black(String s) {
		return "<font color=black>" + s + "</font>";
	}

	private static String red(String s) {
		return "<font color=red size=2>" + s + "</font>";
	}

	private static String instructions() {
		return "<hr><b>" + black("(") + red("[Enter] ") + black("to create New Order") + red(" [Ctrl-B] ")
				+ black("to create New Bid") + red(" [Ctrl-W] ") + black("to create New Customer") + red(" [Ctrl-E] ")
				+ black("to Edit Customer)") + "</b>";
	}

	/**
	 * Info text of the selected tree row (customer, ship-to, order group or order with its lines).
	 */
	public static String getDisplayTextForNode(DefaultMutableTreeNode node) {
		Object o = node.getUserObject();
		if (o instanceof OESearchOrder) {
			OESearchOrder order = (OESearchOrder) o;
			StringBuilder html = new StringBuilder("<html>");
			html.append(blue("Order ID: ")).append(black(order.getOrderID()));
			html.append(blue("\tBill To: ")).append(black(order.getBilltoName()));
			html.append(blue("\t\tShip To: ")).append(black(order.getShiptoName()));
			html.append("<table><tr bgcolor=\"#CCCC99\"><th>Qty</th><th>Product</th><th>Ship Date</th><th>Status</th></tr>");
			for (OESearchOrderLine line : order.getLineItemList()) {
				String desc = Tools.protectSpecialXmlCharacters(line.getItemDescription());
				html.append("<tr><td>").append(line.getQtyOrdered()).append("</td><td>").append(desc)
					.append("</td><td>").append(line.getItemShipDate()).append("</td><td>")
					.append(line.getItemStatus()).append("</td></tr>");
			}
			html.append("</table>");
			if (o instanceof HistoryOrder) {
				html.append("<hr><b>").append(black("(")).append(red("[Enter] ")).append(black("to open Order"))
					.append(red(" [Ctrl - N] ")).append(black("to create New Order for: "))
					.append(black(order.getShiptoName())).append(black(")</b>"));
			}
			return html.append("</html>").toString();
		}
		if (o instanceof OESearchShiptoCustomer) {
			String html = "<html>" + blue("Ship-To: ") + black(((OESearchShiptoCustomer) o).getCustomer().getDisplayName());
			DefaultMutableTreeNode pn = (DefaultMutableTreeNode) node.getParent();
			if (pn != null && pn.getUserObject() instanceof OESearchBilltoCustomer) {
				html += blue(" Bill-To: ") + black(((OESearchBilltoCustomer) pn.getUserObject()).getCustomer().getDisplayName());
			}
			return html + "<br>" + instructions() + "</html>";
		}
		if (o instanceof OESearchBilltoCustomer) {
			OESearchBilltoCustomer bt = (OESearchBilltoCustomer) o;
			String html = "<html>" + blue("Bill-To: ") + black(bt.getCustomer().getDisplayName());
			if (bt.isAlsoShipto()) {
				html += blue("  Ship-To: ") + black(bt.getCustomer().getDisplayName()) + "<br>" + instructions();
			}
			return html + "</html>";
		}
		if (node instanceof OrderSpecificNode) {
			OrderSpecificNode n = (OrderSpecificNode) node;
			String html = "<html>" + blue(n.getUserObject() + " for: ");
			if (n.getBillto() != null) {
				html += blue(" Bill-To:") + black("  " + n.getBillto().getDisplayName());
			}
			if (n.getShipto() != null) {
				html += blue(" Ship-To: ") + black(n.getShipto().getDisplayName());
			}
			return html + "</html>";
		}
		return "";
	}
}
