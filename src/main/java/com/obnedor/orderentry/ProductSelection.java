/*
 * Turns slash-prefixed keywords typed during order entry into a chosen set of product ids and
 * quantities. selectProductsFromKeyword sends each prefix to a selector. The reorder, contract,
 * buy-line and family selectors funnel into getPNs, which calls the OE.SELECT.FAMILY subroutine
 * and then shows a reorder pad or a primary-index menu. It can also show a menu of further
 * choices, and picking one recurses into getPNs with a new keyword. Quick scan and the Johnstone
 * references open their own dialogs instead; selectors return null when nothing is chosen, access
 * is refused or the subroutine fails, though some paths return an empty array.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.ControlCacheManager;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.addon.johnstone.JohnstoneCrossModel;
import com.obnedor.addon.johnstone.JohnstoneCrossProductReference;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.orderentry.purchase.PurchaseReorderPad;
import com.obnedor.orderentry.sales.SalesReorderPad;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Toolkit;

public abstract class ProductSelection {
    private static final Logger LOGGER = Logger.getLogger(ProductSelection.class);

    /**
     * Keyword prefixes; FAMILY_ITEMS is also the first character of every other prefix, so it must
     * be tested last, as selectProductsFromKeyword does.
     */
    private static final String BT_REORDER = "/,";
    private static final String ST_REORDER = "/.";
    private static final String CONTRACT_ITEMS = "/;";
    private static final String BUY_LINE = "//";
    private static final String FAMILY_ITEMS = "/";
    private static final String QUICK_SCAN = "/QS";
    private static final String JOHNSTONE_MODEL_REFERENCE = "/JSM";
    private static final String JOHNSTONE_PART_REFERENCE = "/JSP";

    public static EDynArray selectProductsFromBillTo(ContentPane parent, Ledger order, String pnType) {
        EDynArray result;
        // Reorder pads need the SOE.ORDER.PAD key or an authorizing user; a refusal beeps and
        // returns null without calling the subroutine.
        if (checkEntryKeys(parent, order)) {
            result = getPNs(parent, order, BT_REORDER, pnType);
        } else {
            Toolkit.getDefaultToolkit().beep();
            result = null;
        }
        return result;
    }

    public static EDynArray selectProductsJohnstonePartReference(ContentPane parent, String productId) {
        JohnstoneCrossProductReference jcp = new JohnstoneCrossProductReference(productId);
        EclipseWindowController.showDialog(parent, jcp, true); // will populate
                                                               // the EDA if
                                                               // successful
        return jcp.getProducts();
    }

    public static EDynArray selectProductsJohnstoneModelReference(ContentPane parent, String productId) {
        JohnstoneCrossModel jsm = new JohnstoneCrossModel(productId);
        EclipseWindowController.showDialog(parent, jsm, true); // will populate
                                                               // the EDA if
                                                               // successful
        return jsm.getProducts();
    }

    public static EDynArray selectProductsFromShipTo(ContentPane parent, Ledger order, String pnType) {
        EDynArray result;
        if (checkEntryKeys(parent, order)) {
            result = getPNs(parent, order, ST_REORDER, pnType);
        } else {
            Toolkit.getDefaultToolkit().beep();
            result = null;
        }
        return result;
    }

    public static EDynArray selectProductsFromContractItems(ContentPane parent, Ledger order, String pnType) {
        // Contract items use the product family title and the default quantity "1" through the
        // five-argument getPNs.
        return getPNs(parent, order, CONTRACT_ITEMS, pnType, Titles.ProductFamily.toString());
    }

    public static EDynArray selectProductsFromBuyLine(ContentPane parent, Ledger order, String buy_line, String pnType) {
        // The buy line is appended to the prefix, e.g. buy_line "ABC" sends the word "//ABC".
        return getPNs(parent, order, BUY_LINE + buy_line, pnType, Titles.ProductFamily.toString());
    }

    public static EDynArray selectProductsFromFamily(ContentPane parent, Ledger order, String family) {
        // Defaults to order quantity "1" and an empty pnType.
        return selectProductsFromFamily(parent, order, family, "1", "");
    }

    public static EDynArray selectProductsFromFamily(ContentPane parent, Ledger order, String family, String orderQty, String pnType) {
        return getPNs(parent, order, FAMILY_ITEMS + family, pnType, Titles.ProductFamily.toString(), orderQty);
    }

    public static EDynArray selectProductsFromFamily(ContentPane parent, String br, String family) {
        // Variant without a ledger: the branch goes straight into the OE.SELECT.FAMILY options,
        // and picks open a purchase reorder pad.
        return getPNs(parent, br, FAMILY_ITEMS + family);
    }

    /**
     * This method is for handling quick scans only. The default unit of measure
     * for each scanned product is fetched with the subroutine
     * JAVA.PRD.GET.UOMS and appended to the scanned quantity.
     * 
     * @return result An EDynArray with the product ids in 1 and the quantities
     *         with their unit of measures in 2.
     */
    protected static EDynArray quickScanProducts(ContentPane parent, Ledger order) {
        OEQuickScan qs = new OEQuickScan(order);
        String ret = EclipseWindowController.showDialog(parent, qs, true); // will
                                                                           // populate
                                                                           // the
                                                                           // EDA
                                                                           // if
                                                                           // successful
        EDynArray result = new EDynArray();
        // Any other dialog result returns an empty array with neither field set.
        if (ret.equals("ok")) {
            EDynArray returned_quantities = qs.getQtys();
            EDynArray returned_products = qs.getPns();
            try {
                // Argument 0 takes the scanned product list and 1 the order mode; argument 2
                // returns the default units, read by the same index as the quantities.
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.PRD.GET.UOMS", 3);
                subr.setArg(0, returned_products);
                subr.setArg(1, order.getMode());
                subr.call();
                EDynArray default_uoms = new EDynArray(subr.getArg(2));
                final int cnt = returned_quantities.dcount();
                StringBuilder measured_quantities = new StringBuilder(cnt * 6);
                for (int i = 1; i <= cnt; i++) {
                    String retQty = returned_quantities.get(i).toString();
                    // A quantity may carry a zone after a comma, e.g. "5,Z1" with default unit
                    // "EA" becomes "5EA,Z1:@@QUICK.SCAN@@", while "5" becomes "5EA"; a comma at
                    // position 0 is not treated as a zone split.
                    int zonePos = retQty.indexOf(",");
                    String retQtyUom = "";
                    String retZone = "";
                    if (zonePos > 0) {
                        retQtyUom = retQty.substring(0, zonePos);
                        retZone = retQty.substring(zonePos);
                    } else {
                        retQtyUom = retQty;
                    }
                    measured_quantities.append(retQtyUom);
                    measured_quantities.append(default_uoms.get(i));
                    if (zonePos > 0) {
                        measured_quantities.append(retZone + ":@@QUICK.SCAN@@");
                    }
                    // Each entry ends with a value mark, and the trailing one is removed after the
                    // loop so the list has no empty last entry.
                    measured_quantities.append('\u00fd');
                }
                measured_quantities.deleteCharAt(measured_quantities.length() - 1);
                result.set(2, measured_quantities.toString());
            } catch (Exception ex) {
                LOGGER.error("Failed on call to JAVA.PRD.GET.UOMS:" + ex.getMessage());
                result.set(2, returned_quantities.lower(1));
            } finally {
                // Placed in finally so field 1 holds the products whether or not the unit lookup
                // succeeded.
                result.set(1, returned_products.lower(1));
            }
        }
        return result;
    }

    public static EDynArray selectProductsFromKeyword(ContentPane parent, Ledger order, String keyword, String pnType) {
        return selectProductsFromKeyword(parent, order, keyword, "1", pnType);
    }

    public static EDynArray selectProductsFromKeyword(ContentPane parent, Ledger order, String keyword, String orderQty, String pnType) {
        // A word without a leading slash is not a keyword and yields null, not an empty array.
        if (!keyword.startsWith("/")) {
            return null;
        }
        EDynArray result = null;
        // Upper-casing makes the prefix tests case-insensitive, e.g. "/qs" matches QUICK_SCAN and
        // "/abc" becomes family "ABC".
        keyword = keyword.toUpperCase();
        if (keyword.startsWith(BT_REORDER)) {
            result = selectProductsFromBillTo(parent, order, pnType);
        } else if (keyword.equals(QUICK_SCAN)) {
            result = quickScanProducts(parent, order);
        } else if (keyword.startsWith(ST_REORDER)) {
            result = selectProductsFromShipTo(parent, order, "");
        } else if (keyword.startsWith(CONTRACT_ITEMS)) {
            result = selectProductsFromContractItems(parent, order, pnType);
        } else if (keyword.startsWith(BUY_LINE)) {
            // substring(2) drops the "//", e.g. "//ABC" passes buy line "ABC", which
            // selectProductsFromBuyLine prefixes again.
            result = selectProductsFromBuyLine(parent, order, keyword.substring(2), pnType);
        } else if (keyword.startsWith(JOHNSTONE_MODEL_REFERENCE)) {
            // Both Johnstone dialogs start with an empty product id, whatever follows the prefix.
            result = selectProductsJohnstoneModelReference(parent, "");
        } else if (keyword.startsWith(JOHNSTONE_PART_REFERENCE)) {
            result = selectProductsJohnstonePartReference(parent, "");
        } else if (keyword.startsWith("/")) {
            result = selectProductsFromFamily(parent, order, keyword.substring(1), orderQty, pnType);
        } else {
            result = null;
        }
        return result;
    }

    protected static boolean checkEntryKeys(ContentPane parent, Ledger order) {
        boolean result;
        // Check security ...
        if (!Authorization.checkKey("SOE.ORDER.PAD")) {
            String user = OrderTools.isUserAuthorized("Enter Customer Re-Order Pad", "SOE.ORDER.PAD", parent, order);
            if (user.equals("")) {
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    protected static EDynArray getPNs(ContentPane parent, Ledger order, String word, String pnType) {
        // This four-argument form always goes to getPNsForSalesReorder with quantity "1" and the
        // Reorder Pad title, unlike the five- and six-argument forms.
        return getPNsForSalesReorder(parent, order, word, "1", pnType, Titles.ReorderPad.toString());
    }

    protected static EDynArray getPNs(ContentPane parent, Ledger order, String word, String pnType, String title) {
        return getPNs(parent, order, word, pnType, title, "1");
    }

    protected static EDynArray getPNs(ContentPane parent, Ledger order, String word, String pnType, String title, String orderQty) {

        EDynArray result = new EDynArray();
        // Options in field 1: value 2 is the price branch, 3 the order quantity, 5 pnType and 6 a
        // true flag.
        EDynArray addl = new EDynArray();
        addl.set(1, 2, order.getField(Ledger.PRICE_BRANCH));
        addl.set(1, 3, orderQty);
        addl.set(1, 5, pnType);
        addl.set(1, 6, true);

        boolean forceSingleChoice = false;
        // A "CUT" type bypasses the reorder pads and forces the single-pick primary-index menu
        // whatever the order mode.
        if ("CUT".equals(pnType)) {
            forceSingleChoice = true;
        }

        try {
            // Inputs are arguments 0 (order id), 1 (generation), 2 (keyword) and 5 (options);
            // outputs are 3 (product ids), 4 (quantities) and 6 (comments).
            OESubroutine subr = new OESubroutine(order, "OE.SELECT.FAMILY", 7, false);
            subr.setArg(0, order.getID());
            subr.setArg(1, Integer.toString(order.getGen()));
            subr.setArg(2, word);
            subr.setArg(5, addl);

            subr.call();
            EDynArray pns = new EDynArray(subr.getArg(3));
            EDynArray qtys = new EDynArray(subr.getArg(4));
            EDynArray cmts = new EDynArray(subr.getArg(6));
            // A reply starting with "@@SELECT@@" is a menu of further choices rather than a
            // product list and is handled by the outer else branch.
            if (!pns.toString().startsWith("@@SELECT@@")) {
                if (!pns.equals("")) {
                    // Mode dispatch: "S" opens the sales product pad, "P", "T" and "W" open the
                    // purchase pad, "A" opens the primary-index menu, and any other mode leaves
                    // result empty, which becomes null below; CUT sends every mode to the menu.
                    if (order.getMode().equals("S") && !forceSingleChoice) {
                        SalesReorderPad.EntityType entityType = SalesReorderPad.EntityType.BT;
                        SalesReorderPad reorderPad = SalesReorderPad.getProductOrderPad(order, title, entityType, pns, qtys, cmts);
                        result.setValue(EclipseWindowController.showDialog(parent, reorderPad, true, true));
                    } else if ((!order.getMode().equals("P") && !order.getMode().equals("T") && !order.getMode().equals("W")) || forceSingleChoice) {
                        if (order.getMode().equals("A") || forceSingleChoice) {
                            EDynArray sel_data = new EDynArray();
                            try {
                                // The converted reply replaces sel_data; if the conversion fails
                                // it is only logged, and sel_data stays empty, so the menu is
                                // built from nothing.
                                EclipseSubroutine subrConv = new OESubroutine(order, "JAVA.CONV.IDS", 2, false);
                                subrConv.setArg(0, pns);
                                subrConv.setArg(1, "CALL SEL.CONV.PRD.STK");
                                subrConv.call();
                                sel_data = new EDynArray(subrConv.getArg(0));
                            } catch (Exception e) {
                                LOGGER.error("Could not convert a list of ids: " + pns, e);
                            }

                            String branch = order.getField(Ledger.STOCK_BRANCH);
                            // This branch list labels columns 3 onward; a missing record is
                            // treated as an empty list.
                            EDynArray br_str = ControlCacheManager.readBranchRecord("OE.PROD.IDX.ADDL.BRS", branch);
                            if (br_str == null) {
                                br_str = new EDynArray();
                            }

                            // turn the comma separated branch list into value marks
                            br_str.setValue(br_str.toString().replace(',', '\u00fd'));

                            // Unless the INV.INQ.HIDE.PLC control reads true, the entry at (2,
                            // row, 1) is removed from each row before the columns are counted and
                            // measured.
                            boolean hideFileFlag = Tools.uniBoolean(Tools.readControlRecord("INV.INQ.HIDE.PLC"));
                            if (!hideFileFlag) {
                                for (int sDataCount = 1; sDataCount <= sel_data.dcount(2); sDataCount++) {
                                    sel_data.remove(2, sDataCount, 1);
                                    sel_data.get(2);
                                }
                            }

                            // The column count is taken from the first row of field 2 only.
                            int col_ct = sel_data.get(2, 1).dcount(1, 1);

                            // setup the cols
                            EDynArray hdr_info = new EDynArray();
                            int rows = sel_data.dcount(1);
                            for (int col = 1; col <= col_ct; col++) {

                                // set the width
                                int width = 0;
                                // Each column's width is the longest text in that column over all
                                // rows, e.g. entries of 4, 9 and 6 characters give width 9.
                                for (int row = 1; row <= rows; row++) {
                                    // Get the width...
                                    width = Math.max(width, sel_data.toString(2, row, col).length());
                                }

                                // set the label
                                if (col == 1) {
                                    hdr_info.set(1, col, "Description");
                                } else if (col == 2) {
                                    hdr_info.set(1, col, "Ship Brch");
                                } else {
                                    hdr_info.set(1, col, "Br: " + br_str.get(1, col - 2).toString());
                                }
                                // store the max width
                                hdr_info.set(2, col, Integer.toString(width));
                            }
                            // With no additional branches configured, the header info is discarded
                            // and the menu is built with an empty one.
                            if (br_str.toString().equals("")) {
                                hdr_info = new EDynArray();
                            }
                            // Prompt for the part
                            MenuTableDialog md = new MenuTableDialog(parent, hdr_info, sel_data.get(2), sel_data.get(1));
                            md.setTitle("Product Primary Index");
                            md.setResizeWindowToFitTitle(true);
                            md.showDialog();

                            // An empty selection is turned into null by the check below.
                            result.setValue(md.getSelectedID());

                        }
                    } else {
                        // Purchase-type modes ("P", "T", "W") get the raw id and quantity values
                        // plus the comments.
                        result.setValue(EclipseWindowController.showDialog(parent, new PurchaseReorderPad(order, pns.get(), qtys.get(), cmts), true, true));
                    }
                    // An empty result from any pad or menu, or from a mode with no handler, is
                    // reported as null.
                    if (result.equals("")) {
                        result = null;
                    }
                } else {
                    result = null;
                }
            } else {
                // In menu form, field 2 supplies the choices; field 1 value 2 and field 3 are
                // passed to the menu as well.
                int ct = pns.dcount(2);

                if (ct > 0) {
                    MenuTableDialog table = new MenuTableDialog(parent, pns.toString(1, 2), pns.get(2), pns.get(3));
                    // Height is capped at 20 rows of 15 pixels, e.g. 35 choices give a 400 by 300
                    // table.
                    if (ct > 20) {
                        ct = 20;
                    }

                    table.setTableSize(400, ct * 15);
                    table.showDialog();
                    String id = table.getSelectedID();

                    if (!id.equals("")) {
                        // A picked reorder keyword is cut to its two-character prefix, e.g. "/.X"
                        // becomes "/."; other picks get the current word's prefix, with BUY_LINE
                        // tested first because every buy-line word also starts with FAMILY_ITEMS.
                        if (id.startsWith("/.") || id.startsWith("/,") || id.startsWith("/;")) {
                            id = id.substring(0, 2);
                        } else if (word.startsWith(BUY_LINE)) {
                            id = BUY_LINE + id;
                        } else if (word.startsWith(FAMILY_ITEMS)) {
                            id = FAMILY_ITEMS + id;
                        }
                        // Recurses with the new keyword until a product list or an empty pick ends
                        // the chain.
                        result = getPNs(parent, order, id, pnType, title, orderQty);
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }
            }

        } catch (Exception e) {
            // Any exception, including one thrown from the pad or menu dialogs, discards the
            // result and returns null.
            result = null;
            LOGGER.error("Failed to complete call to subroutine OE.SELECT.FAMILY.", e);
        }

        return result;
    }

    /**
     * Unlike getPNs, this form does not hand the subroutine's product list to the pad:
     * getHistoryReorderPad gets only the order, title and entity type. Result stays empty, not
     * null, when the mode is not "S", the list is empty, the type is "CUT" or the reply is a menu.
     */
    protected static EDynArray getPNsForSalesReorder(ContentPane parent, Ledger order, String word, String orderQty, String pnType, String title) {
        EDynArray result = new EDynArray();
        EDynArray addl = new EDynArray();
        // Same options as getPNs, except that value 6 is not set.
        addl.set(1, 2, order.getField(Ledger.PRICE_BRANCH));
        addl.set(1, 3, orderQty);
        addl.set(1, 5, pnType);

        boolean forceSingleChoice = false;
        if ("CUT".equals(pnType)) {
            forceSingleChoice = true;
        }

        try {
            OESubroutine subr = new OESubroutine(order, "OE.SELECT.FAMILY", 7, false);
            subr.setArg(0, order.getID());
            subr.setArg(1, Integer.toString(order.getGen()));
            subr.setArg(2, word);
            subr.setArg(5, addl);

            subr.call();
            EDynArray pns = new EDynArray(subr.getArg(3));
            EDynArray qtys = new EDynArray(subr.getArg(4));
            EDynArray cmts = new EDynArray(subr.getArg(6));
            if (!pns.toString().startsWith("@@SELECT@@")) {
                if (!pns.equals("") && order.getMode().equals("S") && !forceSingleChoice) {
                    SalesReorderPad.EntityType entityType;
                    // Only the exact bill-to word selects BT; every other word, such as "/.",
                    // selects ST.
                    if (word.equals(BT_REORDER)) {
                        entityType = SalesReorderPad.EntityType.BT;
                    } else {
                        entityType = SalesReorderPad.EntityType.ST;
                    }
                    SalesReorderPad reorderPad = SalesReorderPad.getHistoryReorderPad(order, title, entityType);
                    result.setValue(EclipseWindowController.showDialog(parent, reorderPad, true, true));
                }
            }
        } catch (Exception e) {
            result = null;
            LOGGER.error("Failed to complete call to subroutine OE.SELECT.FAMILY.", e);
        }
        return result;
    }

    /**
     * Variant without a ledger, used by selectProductsFromFamily(parent, br, family); order id and
     * generation are sent empty and the branch goes into the options.
     */
    protected static EDynArray getPNs(ContentPane parent, String br, String word) {
        EDynArray result = new EDynArray();

        EDynArray addl = new EDynArray();
        // Options in field 1: values 1, 3 and 4 are "1", and value 2 is the branch.
        addl.set(1, 1, "1");
        addl.set(1, 2, br);
        addl.set(1, 3, "1");
        addl.set(1, 4, "1");

        try {
            EclipseSubroutine subr = new EclipseSubroutine("OE.SELECT.FAMILY", 7);
            subr.setArg(0, "");
            subr.setArg(1, "");
            subr.setArg(2, word);
            subr.setArg(5, addl);

            subr.call();

            // Both replies are lowered one level; when dcount(1, 1) of the lowered ids exceeds 1,
            // both are raised again before use.
            EDynArray pns = new EDynArray(subr.getArg(3)).lower(1);
            EDynArray qtys = new EDynArray(subr.getArg(4)).lower(1);
            if (pns.dcount(1, 1) > 1) {
                pns = pns.raise(1);
                qtys = qtys.raise(1);
            }

            if (!pns.toString().startsWith("@@SELECT@@")) {
                if (!pns.equals("")) {
                    result.setValue(EclipseWindowController.showDialog(parent, new PurchaseReorderPad(pns.get(), qtys.get()), true));
                    if (result.equals("")) {
                        result = null;
                    }
                } else {
                    result = null;
                }
            } else {
                int ct = pns.dcount(2);

                if (ct > 0) {
                    MenuTableDialog table = new MenuTableDialog(parent, pns.toString(1, 2), pns.get(2), pns.get(3));
                    // Same 20-row height cap as the ledger form, but 300 pixels wide.
                    if (ct > 20) {
                        ct = 20;
                    }

                    table.setTableSize(300, ct * 15);
                    table.showDialog();
                    String id = table.getSelectedID();

                    if (!id.equals("")) {
                        // With no order there is no buy-line case, so every pick that is not a
                        // reorder keyword gets FAMILY_ITEMS.
                        if (id.startsWith("/.") || id.startsWith("/,") || id.startsWith("/;")) {
                            id = id.substring(0, 2);
                        } else {
                            id = FAMILY_ITEMS + id;
                        }
                        result = getPNs(parent, br, id);
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }
            }

        } catch (Exception e) {
            result = null;
            LOGGER.error("Failed to complete call to subroutine OE.SELECT.FAMILY.", e);
        }

        return result;
    }

    /**
     * Display titles for the selection dialogs; toString returns the text, which callers pass as
     * the title argument.
     */
    public enum Titles {
        ProductFamily("Product Family/Line Selection"), ReorderPad("Reorder Pad");

        private final String text;

        Titles(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
