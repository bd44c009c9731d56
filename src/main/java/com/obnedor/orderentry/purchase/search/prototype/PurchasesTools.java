/*
 * Runs searches for the purchase order search screen by calling host subroutines, and turns their
 * multi-level dynamic arrays into vendor, ship-from and order objects. selectCustomer builds
 * pay-to vendors with their ship-from lists, and addOrder attaches each customer's orders.
 * selectOrderData and getHistoryOrders fill in order line summaries and recent history orders.
 * getDisplayTextForNode picks an HTML label by the type of a tree node's user object, using the
 * small font-tag helpers. openScreen reads the action stored in a selected FieldValue and opens
 * order entry, creates an order or bid, or creates or edits a vendor.
 */
package com.obnedor.orderentry.purchase.search.prototype;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.InvocationCanceledException;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.orderentry.OETabPanel;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.prototype.NewInitialOrderValue;
import com.obnedor.orderentry.purchase.search.prototype.table.HistoryPurchaseOrder;
import com.obnedor.sales.counter.prototype.OrderSpecificNode;
import com.obnedor.sales.counter.prototype.SearchResultException;
import com.obnedor.sales.counter.prototype.inputs.FieldValue;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetData;
import com.intuit.dms.business.customer.api.Customer;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;
import com.intuit.dms.business.orderentry.api.OECustomerSearchResult;
import com.intuit.dms.business.orderentry.api.OESearchOrder;
import com.intuit.dms.business.orderentry.api.OESearchOrderLine;
import com.intuit.dms.business.orderentry.api.POESearchOrder;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class PurchasesTools {

    /**
     * Key in a FieldValue's additional data that holds the requested action; openScreen compares
     * its string form with the action constants below.
     */
    public static final String ACTION_TYPE = "action-type";
    public static final String OPEN_ORDER_ENTRY = "open-order-entry";
    public static final String CREATE_NEW_ORDER = "create-new-order";
    public static final String CREATE_NEW_BID = "create-new-bid";
    public static final String CREATE_NEW_VENDOR = "create-new-vendor";
    /**
     * edit an existing vendor (open vendor maintenance)
     */
    public static final String EDIT_VENDOR = "edit-vendor";
    /**
     * The logger is named after OETabPanel, not this class, so these messages are filed under that
     * class's logger name.
     */
    private static final String CLASS_NAME = OETabPanel.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * All members are static; the constructor is protected, so the class can still be subclassed.
     */
    protected PurchasesTools() {
    }

    /**
     * Passes text, mode, branch and widget id as arguments 0 to 3 and reads outputs 4 to 7: pay-to
     * vendors, ship-froms, orders and a message. A non-empty message or a cancelled call becomes a
     * SearchResultException. A SessionException is only logged, and the result comes back with no
     * customer list set.
     */
    public static OECustomerSearchResult selectCustomer(String text, int mode, String branch, String quickWidgetID) throws SearchResultException {

        OECustomerSearchResult res = new OECustomerSearchResult();

        // Eight arguments in all: four inputs followed by four outputs.
        EclipseSubroutine sub = new EclipseSubroutine("OE.SELECT.VENDOR", 8);
        sub.setCancelable(true);
        sub.setArg(0, text);
        sub.setArg(1, mode);
        sub.setArg(2, branch);
        sub.setArg(3, quickWidgetID);

        try {
            sub.call(Validation.getTimeout());
            EDynArray pts = new EDynArray(sub.getArg(4));
            EDynArray sfs = new EDynArray(sub.getArg(5));
            EDynArray orders = new EDynArray(sub.getArg(6));
            String msg = sub.getArg(7);
            // An empty message means success; any other text is shown to the caller as the search
            // error.
            if (!msg.equals("")) {
                throw new SearchResultException(msg);
            }

            // Attribute 1 of pts has one value per vendor, which is its id. At the same value
            // position, attribute 2 holds name, address, city, state and zip as sub-values, and
            // attribute 3 holds that vendor's ship-from ids.
            int bct = pts.dcount(1);
            ArrayList<OESearchBilltoCustomer> vendors = new ArrayList<OESearchBilltoCustomer>();

            for (int i = 1; i <= bct; ++i) {
                OESearchBilltoCustomer vendor = new OESearchBilltoCustomer();
                vendor.getCustomer().setId(pts.toString(1, i));
                vendor.getCustomer().setDisplayName(pts.toString(2, i, 1));
                vendor.getCustomer().setAddress(pts.toString(2, i, 2));
                vendor.getCustomer().setCity(pts.toString(2, i, 3));
                vendor.getCustomer().setState(pts.toString(2, i, 4));
                vendor.getCustomer().setZipcode(pts.toString(2, i, 5));
                EDynArray shiptos = pts.get(3, i);

                int ct = shiptos.dcount(1, 1);
                for (int k = 1; k <= ct; ++k) {
                    String st = shiptos.toString(1, 1, k);
                    // When a ship-from id equals the vendor's own id, the vendor is flagged as its
                    // own ship-from, and that id's orders go on the vendor rather than on a
                    // separate ship-from entry.
                    if (st.equals(vendor.getCustomer().getId())) {
                        vendor.setAlsoShipto(true);
                        int cpos = sfs.locate(st, 1, 0);
                        addOrder(vendor.getCustomer(), cpos, orders, sfs);
                    } else {
                        // Other ids are looked up in attribute 1 of sfs, where details use the
                        // same sub-value layout as the vendors; an id that is not found (position
                        // 0) is skipped without adding anything.
                        int pos = sfs.locate(st, 1, 0);
                        if (pos > 0) {
                            OESearchShiptoCustomer ven = new OESearchShiptoCustomer();
                            ven.getCustomer().setId(st);
                            ven.getCustomer().setDisplayName(sfs.toString(2, pos, 1));
                            ven.getCustomer().setAddress(sfs.toString(2, pos, 2));
                            ven.getCustomer().setCity(sfs.toString(2, pos, 3));
                            ven.getCustomer().setState(sfs.toString(2, pos, 4));
                            ven.getCustomer().setZipcode(sfs.toString(2, pos, 5));
                            addOrder(ven.getCustomer(), pos, orders, sfs);
                            vendor.getShiptoList().add(ven);
                        }
                    }
                }

                // Each vendor is added even when it has no ship-froms and no orders.
                vendors.add(vendor);
            }

            res.setCustomerList(vendors);

        } catch (InvocationCanceledException err) {
            throw new SearchResultException("Request timed out.");
        } catch (SessionException ex) {
            LOGGER.error("Unable to call OE.SELECT.VENDOR", ex);
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * shortcut to facility type testing.
     *
     * @param nodeObject
     * @return
     */
    public static boolean isOrder(Object nodeObject) {
        // Only POESearchOrder instances or their subtypes return true; a null node object returns
        // false.
        return (nodeObject instanceof POESearchOrder);
    }

    /**
     * shortcut to facility type testing.
     *
     * @param nodeObject
     * @return
     */
    public static boolean isBilltoCustomer(Object nodeObject) {
        return (nodeObject instanceof OESearchBilltoCustomer);
    }

    /**
     * shortcut to facility type testing.
     *
     * @param nodeObject
     * @return
     */
    public static boolean isShiptoCustomer(Object nodeObject) {
        return (nodeObject instanceof OESearchShiptoCustomer);
    }

    /**
     * prettify/simplify order data for display as html/table
     *
     * @param order
     * @return
     */
    public static String createOrderDataHtml(OESearchOrder order) {
        // Always starts with order id, pay-to and ship-from names; the line table and history
        // hints are added only when the order's price branch is among the user's authorized
        // branches.
        String result = "<html>";

        result += createBlueTag("Order ID: ");
        result += createBlackTag(order.getOrderID(), true);
        result += createBlueTag("\tPay To: ");
        result += createBlackTag(order.getBilltoName(), true);
        result += createBlueTag("\t\tShip From: ");
        result += createBlackTag(order.getShiptoName(), true);

        // locate returns a position greater than 0 only when the price branch is found in the
        // user's AUTH_BRANCHES field.
        if (UserInformation.getField(Initials.AUTH_BRANCHES).locate(order.getPriceBranch(), 1, 0) > 0) {
            result += "<table><font size -=1>";
            result += "<tr bgcolor=\"#CCCC99\"><th>Ship Qty</th><th>Product</th><th>Ship Date</th><th>Status</th></tr>";
            for (OESearchOrderLine line : order.getLineItemList()) {
                String row = "<tr>";
                row += "<td>" + line.getQtyOrdered() + "</td>";
                String itemDescription = line.getItemDescription();
                // Escaping happens before the split, so the separator must be matched in its
                // escaped form.
                itemDescription = Tools.protectSpecialXmlCharacters(itemDescription);
                // Only the first two parts are shown, on two lines, and any further parts become
                // "...". For example, parts "A", "B" and "C" are shown as "A<br/>B...".
                String[] bits = itemDescription.split("&#251;");
                itemDescription = bits[0];
                if (bits.length > 1) {
                    itemDescription = itemDescription + "<br/>" + bits[1];
                }

                if (bits.length > 2) {
                    itemDescription += "...";
                }

                row += "<td>" + itemDescription + "</td>";
                row += "<td>" + line.getItemShipDate() + "</td>";
                row += "<td>" + line.getItemStatus() + "</td>";
                row += "</tr>";

                result += row;
            }

            result += "</table>";
            result += "</font>";

            // History orders also get the key hints for opening the order or starting a new one
            // for its ship-from.
            if (order instanceof HistoryPurchaseOrder) {
                result += createHistoryTags((HistoryPurchaseOrder) order);
            }
        }

        result += "</html>";

        return result;
    }

    private static String createBlueTag(String s) {
        return createBlueTag(s, false);
    }

    /**
     * The default form adds a larger font size; normal set to true keeps plain blue bold text.
     */
    private static String createBlueTag(String s, boolean normal) {
        String r = "<font color=blue size +=1><b>" + s + "</b></font>";

        if (normal) {
            r = "<font color=blue><b>" + s + "</b></font>";
        }

        return r;
    }

    private static String createBlackTag(String s) {
        return createBlackTag(s, false);
    }

    /**
     * The default form uses font size 2; normal set to true keeps the inherited size.
     */
    private static String createBlackTag(String s, boolean normal) {
        if (normal) {
            return "<font color=black>" + s + "</font>";
        }

        return "<font color=black size=2>" + s + "</font>";
    }

    private static String createRedTag(String s) {
        return "<font color=red size=2>" + s + "</font>";
    }

    /**
     * 'search to create new vendor' tag
     *
     * @return
     */
    public static String getNewVendorText() {
        // Hint label for the key that creates a new vendor from the search.
        return "<html><b>" + createBlackTag("(") + createRedTag("[Ctrl - W]") + createBlackTag(" to Create New Vendor)") + "</html>";
    }

    /**
     * 'search results have been loaded / found' instruction tags
     *
     * @return
     */
    private static String createInstructionTag() {
        // ("[Enter] to Create Order")
        String html = "<hr><b>";
        // Key hints shown under ship-from and self-shipping vendor labels; the keys listed here
        // match the actions that openScreen handles.
        html += createBlackTag("(");
        html += createRedTag("[Enter] ");
        html += createBlackTag("to create New Order");
        html += createRedTag(" [Ctrl-B] ");
        html += createBlackTag("to create New Bid");
        html += createRedTag(" [Ctrl-W] ");
        html += createBlackTag("to create New Vendor");
        html += createRedTag(" [Ctrl-E] ");
        html += createBlackTag("to Edit Vendor)<b>");

        return html;
    }

    /**
     * poto (history) search results tags
     *
     * @param hist
     * @return
     */
    private static String createHistoryTags(HistoryPurchaseOrder hist) {
        String html = "<hr><b>";
        html += createBlackTag("(");
        html += createRedTag("[Enter] ");
        html += createBlackTag("to open Order");
        html += createRedTag("[Ctrl - N] ");
        html += createBlackTag("to create New Order for: ");
        html += createBlackTag(hist.getShiptoName(), true);
        html += createBlackTag(")</b>");

        return html;
    }

    /**
     * returns formatted text for tree node
     *
     * @return
     */
    public static String getDisplayTextForNode(DefaultMutableTreeNode node) {
        // The checks run in order: orders, ship-froms, pay-tos, then the node class itself. An
        // OrderSpecificNode whose user object matches an earlier type is rendered by that branch,
        // and anything unmatched gets an empty string.
        if (node.getUserObject() instanceof OESearchOrder) {
            return createOrderDataHtml((OESearchOrder) node.getUserObject());
        } else if (node.getUserObject() instanceof OESearchShiptoCustomer) {
            // The parent is cast without a check, so a ship-from node must sit under a
            // DefaultMutableTreeNode parent; the pay-to name is added only if that parent holds a
            // bill-to vendor.
            DefaultMutableTreeNode pn = (DefaultMutableTreeNode) node.getParent();

            String html = "<html>";
            html += createBlueTag("Ship-From: ");
            html += createBlackTag(((OESearchShiptoCustomer) node.getUserObject()).getCustomer().getDisplayName(), true);
            html += createBlueTag(" Pay-To:");

            if (pn.getUserObject() instanceof OESearchBilltoCustomer) {
                OESearchBilltoCustomer bt = (OESearchBilltoCustomer) pn.getUserObject();
                html += createBlackTag(bt.getCustomer().getDisplayName(), true);
            }

            html += "<br>";
            html += createInstructionTag();
            html += "</html>";

            return html;
        } else if (node.getUserObject() instanceof OESearchBilltoCustomer) {
            OESearchBilltoCustomer bt = (OESearchBilltoCustomer) node.getUserObject();

            String html = "<html>";
            html += createBlueTag("Pay-To: ");
            html += createBlackTag(bt.getCustomer().getDisplayName(), true);

            // The instruction hints appear only for vendors flagged as their own ship-from by
            // selectCustomer; other pay-to labels show just the name.
            if (bt.isAlsoShipto()) {
                html += createBlueTag("  Ship-From: ");
                html += createBlackTag(bt.getCustomer().getDisplayName(), true);

                html += "<br>";
                html += createInstructionTag();
            }

            html += "</html>";

            return html;
        } else if (node instanceof OrderSpecificNode) {
            OrderSpecificNode n = (OrderSpecificNode) node;
            // The node's user object text, such as an action label, comes first, followed by the
            // node's own bill-to and ship-to names.
            String html = "<html>" + createBlueTag(n.getUserObject().toString() + " for: ");
            html += createBlueTag(" Pay-To:");
            html += createBlackTag("  " + ((OrderSpecificNode) node).getBillto().getDisplayName(), true);
            html += createBlueTag(" Ship-From: ");
            html += createBlackTag(((OrderSpecificNode) node).getShipto().getDisplayName(), true);

            return html;
        }

        return "";
    }

    /**
     * retrieve data to display quickly
     *
     * @param oids
     * @param mode
     * @return
     */
    public static ArrayList<POESearchOrder> selectOrderData(String oids, String mode) {
        // Sends order ids and mode as arguments 0 and 1, and reads argument 2. Each attribute
        // there is one order, whose attribute 1 values are lines with sub-values for quantity,
        // description, ship date and status. Only line items are filled in; the orders get no id.
        // On any exception the orders parsed so far are still returned.
        ArrayList<POESearchOrder> list = new ArrayList<POESearchOrder>();

        EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.ORDERS.SUM", 3);
        sub.setArg(0, oids);
        sub.setArg(1, mode);

        try {
            sub.call();
            EDynArray orderData = new EDynArray(sub.getArg(2));
            int ct = orderData.dcount();

            for (int i = 1; i <= ct; ++i) {
                EDynArray lines = orderData.get(i);
                POESearchOrder order = new POESearchOrder();
                int lnCt = lines.dcount(1);
                for (int j = 1; j <= lnCt; ++j) {
                    OESearchOrderLine oeLine = new OESearchOrderLine();
                    oeLine.setQtyOrdered(lines.toString(1, j, 1));
                    oeLine.setItemDescription(lines.toString(1, j, 2));
                    oeLine.setItemShipDate(lines.toString(1, j, 3));
                    oeLine.setItemStatus(lines.toString(1, j, 4));

                    order.getLineItemList().add(oeLine);
                }

                list.add(order);
            }

        } catch (Exception ex) {
            LOGGER.error("Unable to call JAVA.GET.ORDERS.SUM", ex);
            ex.printStackTrace();
        }

        return list;
    }

    public static Vector<HistoryPurchaseOrder> getHistoryOrders() {
        Vector<HistoryPurchaseOrder> list = new Vector<HistoryPurchaseOrder>();
        // Takes no inputs and reads the result from argument 1. Each attribute is one order, with
        // values 1 to 11: order id, access time, ship branch, ship date, ship-to name, outstanding
        // id, ship-to and bill-to numbers, bill-to name, invoice number and price branch. Errors
        // are only printed, and a partial list is returned.
        EclipseSubroutine sub = new EclipseSubroutine("SOLAR.GET.POE.HIST.DATA", 2);

        try {
            sub.call();
            EDynArray data = new EDynArray(sub.getArg(1));

            int ct = data.dcount();

            for (int i = 1; i <= ct; ++i) {
                HistoryPurchaseOrder o = new HistoryPurchaseOrder();
                o.setAccessDateTime(data.toString(i, 2));
                o.setOrderID(data.toString(i, 1));
                o.setShipBranch(data.toString(i, 3));
                o.setShipdate(data.toString(i, 4));
                o.setShiptoName(data.toString(i, 5));
                o.setOutstandingOrderId(data.toString(i, 6));
                o.setShiptoCn(data.toString(i, 7));
                o.setBilltoCn(data.toString(i, 8));
                o.setBilltoName(data.toString(i, 9));
                o.setInvoiceNumber(data.toString(i, 10));
                o.setPriceBranch(data.toString(i, 11));

                list.add(o);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Action for Customer list items
     *
     * @param wdata
     * @param f
     */
    public static void openScreen(WidgetData wdata, FieldValue f) {
        // With no action set nothing happens, and values that match no constant are ignored.
        Object o = f.getAdditional(ACTION_TYPE);

        if (o != null) {
            if (o.toString().equals(OPEN_ORDER_ENTRY)) {
                Tools.viewEditString(null, Tools.field(f.getIdValue(), "-", 1), false);
            } else if (o.toString().equals(CREATE_NEW_VENDOR)) {
                createNewVendor(f, wdata);
            } else if (o.toString().equals(CREATE_NEW_BID) ||
                    (o.toString().equals(CREATE_NEW_ORDER) && Tools.uniBoolean(wdata.getParameters().getNonNullParamValue("is bid on create")))) {
                createNewOrder(f, wdata, true);
            } else if (o.toString().equals(CREATE_NEW_ORDER)) {
                createNewOrder(f, wdata, false);
            } else if (o.toString().equals(EDIT_VENDOR)) {
                editVendor(f, wdata);
            }
        }
    }

    /**
     * Open Vendor Maintenance for the selectded (vendor) entity.
     *
     * @param f
     * @param data
     */
    protected static void editVendor(FieldValue f, WidgetData data) {
        // Vendor maintenance opens only when "customer-id" is present and Tools.uniInt gives a
        // value above zero.
        Object o = f.getAdditional("customer-id");

        if ((o != null) && (Tools.uniInt(o) > 0)) {
            VendorMaint c = new VendorMaint(o.toString());
            EclipseWindowController.createWindow(null, c);
        }

    }

    /**
     * shows the new vendor dialog and opens a purchase order for the created vendor
     * @param f
     * @param wdata
     */
    protected static void createNewVendor(FieldValue f, WidgetData wdata) {
        // Runs only when "new-vendor" is present, and does its work on an EclipseThreadWorker
        // started with runLaterWithoutUI. The user's VENDOR.MAINT level must be at least 2. The
        // created vendor's id becomes both pay-to and ship-from of a new purchase order ("P"
        // mode), whose ship and require dates are today.
        Object o = f.getAdditional("new-vendor");

        if (o != null) {
            new EclipseThreadWorker() {
                @Override
                protected Void run() {
                    int sec_level = Authorization.getLevel("VENDOR.MAINT");
                    if (sec_level <= 1) {
                        EclipseOptionPane.showErrorMessage("auth_error", null, "You are unauthorized to make a new vendor.  You require the authorization key 'VENDOR.MAINT' to be equal or greater than 2.");
                        return null;
                    }

                    // The price branch comes from the widget parameters, not from the field value.
                    String branch = wdata.getParameters().getNonNullParamValue("branch");

                    Entity entity = VendorMaint.showNewVendorDialog(null);
                    if (entity != null) {
                        String bt = entity.getID();
                        String st = entity.getID();

                        // The dialog can return an entity without an id; in that case no order
                        // window opens.
                        if ((bt == null) || (st == null) || ("".equals(bt)) || ("".equals(st))) {
                            return null;
                        }

                        NewInitialOrderValue val = new NewInitialOrderValue();
                        val.setBillTo(bt);
                        val.setShipTo(st);
                        val.setShipDate(ToolsDateTime.convertDateJavaToEclipse(new Date()));
                        val.setRequireDate(ToolsDateTime.convertDateJavaToEclipse(new Date()));
                        val.setMode("P");
                        val.setPriceBranch(branch);
                        val.setBid(Tools.uniBoolean(wdata.getParameters().getNonNullParamValue("is bid on create")));
                        OrderEntry oe = new OrderEntry(val);
                        EclipseWindowController.createWindow(null, oe);
                    }

                    return null;
                }
            }.runLaterWithoutUI();
        }
    }

    /**
     * Both "billto" and "shipto" must be present as Customer objects, since their ids are read
     * without a null check. The order opens only if the ship-to is authorized for the price
     * branch. Unlike the new-vendor path, this sets a ship branch and order-by checking, but no
     * require date.
     */
    private static void createNewOrder(FieldValue f, WidgetData wdata, boolean isBid) {
        Customer bt = (Customer) f.getAdditional("billto");
        Customer st = (Customer) f.getAdditional("shipto");

        String br = wdata.getParameters().getNonNullParamValue("branch");
        String sb = wdata.getParameters().getNonNullParamValue("ship branch");

        String btID = bt.getId();
        String stID = st.getId();

        boolean branchAuthorized = BranchAuthorization.checkEntityAuthorization(null, stID, br);
        if (branchAuthorized) {

            NewInitialOrderValue val = new NewInitialOrderValue();
            val.setBillTo(btID);
            val.setShipTo(stID);
            val.setShipDate(ToolsDateTime.convertDateJavaToEclipse(new Date()));
            val.setMode("P");
            val.setPriceBranch(br);
            val.setShipBranch(sb);
            val.setCheckOrderBy(true);
            val.setBid(isBid);

            OrderEntry oe = new OrderEntry(val);
            EclipseWindowController.createWindow(null, oe);

        }
    }

    /**
     * helper method for populating order info
     *
     * @param cus
     * @param pos
     * @param orders
     * @param sts
     */
    protected static void addOrder(Customer cus, int pos, EDynArray orders, EDynArray sts) {
        // pos is the value position of the customer in sts. Attribute 3 at that position lists its
        // order ids, which are read from last to first, so orders are added in reverse of their
        // listed order. Empty ids and ids not in attribute 1 of orders are skipped.
        int oct = sts.get(3, pos).dcount(1, 1);

        for (int z = oct; z >= 1; --z) {
            String oid = sts.toString(3, pos, z);
            if (!oid.equals("")) {
                int opos = orders.locate(oid, 1, 0);
                if (opos > 0) {
                    POESearchOrder order = new POESearchOrder();
                    order.setOrderID(oid);
                    // Attribute 3 of orders holds, as sub-values, ship branch, ship date,
                    // outstanding id, status and price branch, in positions 1 to 5.
                    order.setShipBranch(orders.toString(3, opos, 1));
                    order.setOutstandingOrderId(orders.toString(3, opos, 3));
                    order.setShipdate(orders.toString(3, opos, 2));
                    order.setStatus(orders.toString(3, opos, 4));
                    order.setPriceBranch(orders.toString(3, opos, 5));

                    // map the host order type code to the client order type
                    switch (orders.toInt(2, opos)) {
                        // Host code 1 becomes 2 and code 2 becomes 0, while 3, 4 and 5 keep their
                        // value; any other code leaves the order type as the new order set it.
                        case 1:
                            order.setOrderType(2);
                            break;
                        case 2:
                            order.setOrderType(0);
                            break;
                        case 3:
                            order.setOrderType(3);
                            break;
                        case 4:
                            order.setOrderType(4);
                            break;
                        case 5:
                            order.setOrderType(5);
                            break;
                    }
                    cus.getOrderList().add(order);
                }
            }
        }
    }

}
