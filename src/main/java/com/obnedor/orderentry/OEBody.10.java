package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.files.ReminderMessage;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.EclipseCommerceMaint;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.UserDefinedDocumentPrint;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Iterator;
import javax.swing.event.ListSelectionListener;

public class OEBody extends OETabPanel implements ListSelectionListener, EditabilityVerifier, CellChangeNotifier,
        ActionListener, TableInputChangeListener, TableRowListener, EclipseMinimizeListener {

    private static final String CLASS_NAME = OEBody.class.getName();
    private static final Logger LOGGER = Logger.getLogger(OEBody.CLASS_NAME);
    // Key of the line item IDs kept as additional data in the table
    private static final String LDIDS_KEY;
    private OrderEntry order_entry;
    private EclipseTable table;
    private EMenu imageSize;
    private boolean synop_view = false;
    private boolean show_prd_image = false;
    private EButton prod_desc_view;
    private ERadioButtonMenuItem exp_menu_item = new ERadioButtonMenuItem("Expanded View of Line Items");
    private ERadioButtonMenuItem syn_menu_item = new ERadioButtonMenuItem("Synopsis View of Line Items");
    private ERadioButtonMenuItem show_img_menu_item = new ERadioButtonMenuItem("Show Product Image on Line Items");

    private void doPrintLabels() {
        int row = table.getSelectedRow();
        // With no row selected there is nothing to print, so the method returns without a message.
        if (row < 0) {
            return;
        }
        // Stops on a blank or non-numeric line ID, so rows with no line item saved yet never open
        // the label print.
        String ldid = table.getAdditionalData(LDIDS_KEY, row).toString();
        if (!ldid.equals("") && Tools.isNumeric(ldid)) {
            UserDefinedDocumentPrint d = new UserDefinedDocumentPrint(order_entry.getLedger().getID(),
                    order_entry.getLedger().getGen(), ldid);
            // Marks the print as launched from the order body; other callers of the label print
            // pass other codes.
            d.setCallFrom("1");
            EclipseWindowController.showDialog(order_entry, d, true);
        }
    }

    private void doCopyItemToClipboard() {
        int[] rows = table.getSelectedRows();
        if (rows == null || rows.length == 0) {
            EclipseOptionPane.showMessageDialog("f1", order_entry, "No Selected Line Item!");
            return;
        }
        // The selected line IDs go into attribute 1 as values 1..n in selection order, which is
        // the list shape that OEClipboard.appendLineItems reads.
        EDynArray ldids = new EDynArray();
        for (int i = 0; i < rows.length; i++) {
            ldids.set(1, i + 1, table.getAdditionalData(LDIDS_KEY, rows[i]));
        }
        Ledger order = order_entry.getLedger();
        String msg = OEClipboard.appendLineItems(order_entry, order.getID(), "" + order.getGen(), ldids, new EDynArray(), "",
                new EDynArray());
        EclipseOptionPane.showMessageDialog("CopyItemsToClipboard", order_entry, msg);
    }

    private void doChangeModeToDirect() {
        Ledger led = order_entry.getLedger();
        boolean shipToday = true;
        EDynArray keepShipDate = Tools.readControlRecord("KEEP.SHIPDATE.FOR.NEW.DIR");
        if (keepShipDate != null && keepShipDate.toBoolean()) {
            shipToday = false;
        }
        // The new-generation flag is negated so an existing generation is converted in place. When
        // the control record KEEP.SHIPDATE.FOR.NEW.DIR is set true, the order keeps its ship date
        // instead of shipping today.
        if (OrderTools.changeModeToDirect(order_entry, led, "", 0, !led.isNewGen(led.getGen()), false, true, shipToday)) {
            // Advance delivery is cleared only after a successful conversion to direct, and the
            // ledger is written back at once so the cleared flag is saved.
            if (Tools.uniBoolean(led.getField(Ledger.ADVANCE_DELIVERY))) {
                led.setField(Ledger.ADVANCE_DELIVERY, "");
                led.update(order_entry);
            }
        }
        // Status is checked again after the conversion attempt, so reminders show only when the
        // order really ended up direct.
        if (led.getField(Ledger.ORDER_STATUS).equals("D")) {
            String btCn = led.getField(Ledger.BILL_TO_ENTITY);
            String stCn = led.getField(Ledger.SHIP_TO_ENTITY);
            String priceBranch = led.getField(Ledger.PRICE_BRANCH);
            String shipBranch = led.getField(Ledger.SHIP_BRANCH);
            ReminderMessage rm = new ReminderMessage(btCn, order_entry, priceBranch, shipBranch);
            rm.displayReminder(ReminderMessage.Area.DIRECT_BODY);
            // The ship-to reminder shows only when it differs from bill-to, so the same customer
            // is never reminded twice.
            if (!stCn.equals(btCn)) {
                rm = new ReminderMessage(stCn, order_entry, priceBranch, shipBranch);
                rm.displayReminder(ReminderMessage.Area.DIRECT_BODY);
            }
        }
        order_entry.displayStatusBar();
        redisplayAllLineItems();
    }

    public void doChangeModeToBid() {
        doChangeModeToBid(false);
    }

    public void doChangeModeToBid(boolean includeDts) {
        Ledger order = order_entry.getLedger();
        if (order.isDTSPurchaseOrder()) {
            String message = "Cannot change a Direct Through Stock Purchase Order to a Bid!";
            EclipseOptionPane.showErrorMessage("DTSPOBidWarn", order_entry, message);
            return;
        }
        // New items skip the authority check. Existing orders need the mode-prefixed key, for
        // example mode "S" gives "SOE.ORDER.TO.BID".
        if (!order.isNewItem() && !Authorization.checkKey(order.getMode() + "OE.ORDER.TO.BID")) {
            String message = "You do not have the proper authority to make this a bid!";
            EclipseOptionPane.showErrorMessage("BidAuthWarn", order_entry, message);
            return;
        }
        EDynArray stats = order.getAllGensEField(Ledger.ORDER_STATUS);
        boolean all_bids = true;
        // Dynamic array values are 1-based, so the loop runs from 1 to dcount inclusive. If every
        // generation is already a bid, the method returns without a message.
        for (int i = 1; i <= stats.dcount(1); i++) {
            if (!stats.toString(1, i).equals("B")) {
                all_bids = false;
                break;
            }
        }
        if (all_bids) {
            return;
        }
        EDynArray gen_list;
        double balance;
        EDynArray old_list;
        try {
            OESubroutine subr = new OESubroutine(order, "OE.BID.MODE.INIT", 4, false);
            subr.setParentPane(order_entry);
            subr.setArg(0, order.getID());
            subr.setArg(3, includeDts);
            subr.call();
            gen_list = new EDynArray(subr.getArg(1));
            balance = Tools.uniDouble(subr.getArg(2));
            // The list returned by the subroutine is copied before the ship-date dialog can narrow
            // it. The deposit check below compares against this copy to tell whether all
            // generations are still chosen.
            old_list = new EDynArray(gen_list);
        } catch (Exception e) {
            String msg = "Error encountered while calling OE.BID.MODE.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return;
        }
        // An empty generation list from OE.BID.MODE.INIT means no generation can be converted.
        if (gen_list.equals("")) {
            String message = "Processed or canceled orders cannot be converted to a bid.";
            EclipseOptionPane.showErrorMessage("ConvertToBidWarn", order_entry, message);
            return;
        }
        // The user picks a ship date only when there are several generations and DTS is not
        // included. An empty answer cancels, and "All" keeps the full list.
        if (gen_list.dcount(1) != 1 && includeDts == false) {
            ShipDateSelection dialog = new ShipDateSelection(order_entry, order, "All", false, true);
            String id = dialog.showDialog();
            if (id.equals("")) {
                return;
            }
            if (!id.equals("All")) {
                gen_list.setValue(id);
            }
        }
        // A deposit balance blocks the conversion only when every generation is being converted.
        // Once the user narrows the list to one generation, the conversion goes ahead.
        if (balance != 0 && old_list.equals(gen_list)) {
            String message = "Deposit balance must be removed first.";
            EclipseOptionPane.showErrorMessage("RemoveDepositBals", order_entry, message);
            return;
        }
        int ct = gen_list.dcount(1);
        // Generations are updated from last to first, in reverse list order.
        for (int i = ct; i >= 1; i--) {
            OrderTools.updateStatus(order_entry, order_entry.getLedger(), "B", gen_list.toInt(1, i));
        }
        order_entry.displayStatusBar();
        redisplayAllLineItems();
    }

    private void doChangeToExpanded() {
        // The column width is recalculated only after the view switch is done and the Swing UI has
        // been updated, so the new layout is measured.
        EclipseThreadWorker doRunLater = new EclipseThreadWorker() {
            @Override
            protected Void run() {
                calculateProductDescriptionColumnMinWidth();
                return null;
            }
        };
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                boolean update = false;
                if (synop_view) {
                    synop_view = false;
                    // Going back to expanded view restores the image setting from its menu item,
                    // because synopsis view forced images off.
                    show_prd_image = show_img_menu_item.isSelected();
                    imageSize.setEnabled(show_prd_image);
                    order_entry.getLedgerGen().setShowImage(show_prd_image);
                    update = true;
                    redisplayAllLineItems();
                }
                if (update) {
                    displayInformationUpdateUI(order_entry.getLedger(), -1, true);
                    prod_desc_view.setText("Expanded View");
                    prod_desc_view.setForeground(Color.BLACK);
                    prod_desc_view.setToolTipText("Click to Display Synopsis View");
                    exp_menu_item.setSelected(true);
                    setProdDescView();
                }
                // This runs even when the view was already expanded, so the width is always
                // recalculated.
                doRunLater.runLaterWithSwingUI();
                return null;
            }
        }.runWithContentPane(order_entry);
    }

    private void doChangeToSypnosis() {
        boolean update = false;
        if (!synop_view) {
            synop_view = true;
            // Synopsis view always hides product images and disables the image-size menu.
            show_prd_image = false;
            order_entry.getLedgerGen().setShowImage(show_prd_image);
            imageSize.setEnabled(show_prd_image);
            calculateProductDescriptionColumnMinWidth();
            update = true;
            redisplayAllLineItems();
        }
        if (update) {
            displayInformationUpdateUI(order_entry.getLedger(), -1, true);
            prod_desc_view.setText("Synopsis View");
            prod_desc_view.setForeground(Color.RED);
            prod_desc_view.setToolTipText("Click to Display Expanded View");
            syn_menu_item.setSelected(true);
            setProdDescView();
        }
    }

    private void doChangeView(String command) {
        // The button label shows the current view, so clicking "Expanded View" switches to
        // synopsis and clicking "Synopsis View" switches to expanded. Menu items name the target
        // view directly.
        if (command.equals("Expanded View") || command.equals("Synopsis View of Line Items")) {
            doChangeToSypnosis();
        } else if (command.equals("Synopsis View") || command.equals("Expanded View of Line Items")) {
            doChangeToExpanded();
        }
    }

    private void showProductImages() {
        EclipseThreadWorker doRunLater = new EclipseThreadWorker() {
            @Override
            protected Void run() {
                calculateProductDescriptionColumnMinWidth();
                return null;
            }
        };
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                if (!show_prd_image) {
                    // Images are turned on only in expanded view, but the screen setting is saved
                    // as "Show" either way.
                    if (exp_menu_item.isSelected()) {
                        show_prd_image = true;
                        imageSize.setEnabled(show_prd_image);
                        order_entry.getLedgerGen().setShowImage(show_prd_image);
                        redisplayAllLineItems();
                        displayInformationUpdateUI(order_entry.getLedger(), -1, true);
                    }
                }
                order_entry.setScreenSetting("Product Image", "Show");
                doRunLater.runLaterWithSwingUI();
                return null;
            }
        }.runWithContentPane(order_entry);
    }

    private void hideProductImages() {
        if (show_prd_image) {
            show_prd_image = false;
            order_entry.getLedgerGen().setShowImage(show_prd_image);
            imageSize.setEnabled(show_prd_image);
            displayInformationUpdateUI(order_entry.getLedger(), -1, true);
        }
        order_entry.setScreenSetting("Product Image", "Hide");
        calculateProductDescriptionColumnMinWidth();
    }

    protected void doLotBillingStatus() {
        String pn = getSelectedProductID();
        if (pn == null) {
            return;
        }
        if (pn.equals("")) {
            return;
        }
        Product product = new Product(pn);
        // Lot billing status opens only for products with status "9". Other products are ignored
        // without a message.
        if (product.getField(Product.STATUS).equals("9")) {
            OEActionManager.lotBillStatusAction(order_entry, order_entry.getLedger(), getSelectedLineItemID(), new EDynArray(),
                    new EDynArray());
            redisplayAllLineItems(true);
        }
    }

    private static enum B2BType {
        ECLIPSE_B2B;
    }

    private void b2bCommerce(B2BType type) {
        int row = table.getSelectedRow();
        // The upper bound also rejects a selection index that is past the current row count.
        if (row < 0 || row >= table.getRowCount()) {
            EclipseOptionPane.showErrorMessage("SchedulerSelectLine", order_entry, "You must select a line item first.");
            return;
        }
        // Column 1 holds the product ID. A blank or non-numeric value means the row has no real
        // product.
        String pn = table.getIDValueAt(row, 1);
        if (pn.equals("") || !Tools.isNumeric(pn)) {
            EclipseOptionPane.showErrorMessage("SchedulerForProducts", order_entry, "Select a Valid Product.");
            return;
        }
        ContentPane dialog = null;
        switch (type) {
        case ECLIPSE_B2B:
            Ledger thisOrder = order_entry.getLedger();
            dialog = new EclipseCommerceMaint(getSelectedProductID(), thisOrder.getField(Ledger.STOCK_BRANCH), thisOrder,
                    getSelectedLineItemID());
            EclipseWindowController.showDialog(order_entry, dialog, true, true);
            break;
        default:
            break;
        }
    }

    public void doKykloProduct(String kykloSKU, String kykloBrand, Integer row) {
        // A view-only order cannot take new items, so the request is refused before any subroutine
        // call.
        if (order_entry.isViewOnly()) {
            EclipseOptionPane.showErrorMessage("NO_OPEN_ORDER", order_entry,
                    "Kyklo attempted to add an item but you are in View Only.");
            return;
        }

        String pn = "";

        try {
            EclipseSubroutine subr = new EclipseSubroutine("KYKLO.MATCH.PRODUCT", 3);
            subr.setArg(0, kykloSKU);
            subr.setArg(1, kykloBrand);
            subr.call();

            pn = subr.getArg(2);
        } catch (SessionException ex) {
            String msg = "Error encountered while calling KYKLO.MATCH.PRODUCT.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
            clearRow(row);
            return;
        }

        // An empty product ID from KYKLO.MATCH.PRODUCT means no match, so the product data is
        // fetched and entered as a nonstock item.
        if (pn.isEmpty()) {
            //No matching product found, fetch the product data from Kyklo
            try {
                EclipseSubroutine subr = new EclipseSubroutine("KYKLO.GET.PRODUCT", 4);                
                subr.setArg(0, kykloSKU);
                subr.setArg(1, kykloBrand);
                subr.call();

                String errMsg = subr.getArg(3);
                // An empty value in argument 3 means success. Any other value is the error text
                // shown to the user.
                if (errMsg.isEmpty()) {

                    //pull characteristics from json string and display nonstock dialog
                    String jsonString = subr.getArg(2);

                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        JsonNode jsonMainNode = objectMapper.readTree(jsonString);

                        // The description becomes "brand - SKU - description". When the brand name
                        // is empty, the brand part is left off.
                        String kykloFullBrand = jsonMainNode.findValue("brand_name").asText();
                        String kykloDesc = jsonMainNode.findValue("description").asText();
                        if (!kykloFullBrand.isEmpty()) {
                            kykloDesc = kykloFullBrand + " - " + kykloSKU + " - " + kykloDesc;
                        } else {
                            kykloDesc = kykloSKU + " - " + kykloDesc;
                        }
                        String upc = "";

                        // The first characteristic whose uid is Global_Tag_900071 supplies the UPC
                        // from its first value. If none matches, the UPC stays empty.
                        JsonNode charArray = jsonMainNode.findValue("characteristics");
                        if(charArray != null && charArray.isArray()) {
                            for (JsonNode charNode : charArray) {
                                String uidFieldNode = charNode.get("uid").asText();
                                if(uidFieldNode.equals("Global_Tag_900071")) {
                                    upc = charNode.get("values").get(0).asText();
                                    break;
                                }
                            }                            
                        }

                        // Attributes 1 to 4 hold the SKU, brand, UPC and description in the order
                        // OENonstockEntry expects.
                        EDynArray kykloData = new EDynArray();
                        kykloData.set(1, kykloSKU);
                        kykloData.set(2, kykloBrand);
                        kykloData.set(3, upc);
                        kykloData.set(4, kykloDesc);

                        OENonstockEntry nonstock = new OENonstockEntry(order_entry.getLedger(), kykloData);
                        String result = EclipseWindowController.showDialog(order_entry, nonstock, true, true);
                        // An empty or null dialog result means the user entered no product, so the
                        // row typed into is cleared.
                        if (result != null && !result.equals("")) {
                            EDynArray nonStockResult = new EDynArray(result);
                            String productID = nonStockResult.get(1).toString();

                            // The first character of the order mode selects the default unit of
                            // measure for the new nonstock.
                            char mode = order_entry.getLedger().getMode().charAt(0);
                            OrderTools.addLineItems(order_entry, order_entry.getLedger(), new EDynArray(productID),
                                    new EDynArray("1"), new EDynArray(nonstock.uom_table.getDefaultUM(mode)), "", "");
                            redisplayAllLineItems();
                        } else {
                            //no product was entered so clear the row
                            clearRow(row);
                            return;
                        }

                    } catch (JsonProcessingException e) {
                        String msg = "Error encountered while parsing JSON coming from Kyklo.";
                        String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
                        LOGGER.error(msg, e, addlInfo);
                        clearRow(row);
                        return;
                    }
                } else {
                    EclipseOptionPane.showErrorMessage("kykloGetProduct", order_entry,
                            "Kyklo GET Product Error: " + errMsg);
                    clearRow(row);
                }

            } catch (SessionException ex) {
                String msg = "Error encountered while calling KYKLO.GET.PRODUCT.";
                String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, ex);
                LOGGER.error(msg, ex, addlInfo);
                clearRow(row);
            }
        } else {
            //Kyklo matched a product, add the item            
            OrderTools.addLineItems(order_entry, order_entry.getLedger(), new EDynArray(pn), new EDynArray("1"),
                    new EDynArray("ea"), "", "");
            redisplayAllLineItems();
        }

    }

    private void clearRow(Integer row) {
        // A null row means the request did not come from a table row, so there is nothing to
        // clear.
        if (row != null) {
            // Column 1 (product) and column 0 (quantity) are cleared, and the cursor goes back to
            // the quantity cell.
            table.setValueAtAbsolute("", row, 1, false);
            table.setValueAtAbsolute("", row, 0, false);
            table.selectCellAt(row, 0);
        }
    }

    private void doEditNonstocks() {
        int row = table.getSelectedRow();
        String row_pn = getSelectedProductID();
        if (!row_pn.equals("")) {
            Product product = new Product(row_pn);
            // Only products with status "2" count as nonstock. A blank product goes on so a new
            // nonstock can be created.
            if (!product.getField(Product.STATUS).equals("2")) {
                EclipseOptionPane.showMessageDialog("NotANonstock", order_entry, "The selected Product is not Nonstock.",
                        this.getTitle(), 4);
                return;
            }
        }
        if (row >= 0 && row < table.getRowCount()) {
            String line_pn = table.getIDValueAt(row, 1);
            String ldid = getSelectedLineItemID();
            // The editor opens for a line that has a product, or for any line when the order is
            // not view-only.
            if (line_pn != null && !line_pn.equals("") || !order_entry.getLedger().isViewOnly()) {
                OENonstockEntry nonstock = new OENonstockEntry(order_entry.getLedger(), line_pn, ldid, row + 1);
                String result = EclipseWindowController.showDialog(order_entry, nonstock, true, true);
                // A new nonstock placed on an empty line is added as a line item. Editing an
                // existing line only needs a redisplay.
                if (result != null && line_pn.equals("") && !result.equals("")) {
                    String qo = table.getIDValueAt(row, 0);
                    // Ask the user for a quantity when the line has none
                    if (qo.equals("")) {
                        EDynArray ret = EclipseOptionPane.showInputDialog("EnterQty", order_entry, "Enter a quantity", 10);
                        // Cancelling or leaving the quantity blank stops the whole add.
                        if (ret.equals(1, "")) {
                            return;
                        }
                        qo = ret.toString(1);
                        EDynArray ret_f = ret;
                        int row_f = row;
                    
                        table.setIDValueAt(ret_f.toString(1), row_f, 0, false);
                    }
                    ldid = nonstock.getLDID();
                    EDynArray nonStockResult = new EDynArray(result);
                    String productID = nonStockResult.get(1).toString();
                    String productDesc = nonStockResult.get(2).toString();
                    int row_f = row;
                    table.setIDValueAt(productID, row_f, 1, false);
                    table.setDisplayValueAt(productDesc, row_f, 1, false);
                    EDynArray pns = new EDynArray(productID);
                    EDynArray eqo = new EDynArray(qo);
                    char mode = order_entry.getLedger().getMode().charAt(0);
                    EDynArray uom = new EDynArray(nonstock.uom_table.getDefaultUM(mode));
                    String upd_ldid = ldid;
                    // The line number is 1-based, one more than the 0-based table row.
                    String upd_line = "" + (row + 1);
                    OrderTools.addLineItems(order_entry, order_entry.getLedger(), pns, eqo, uom, upd_line, upd_ldid);
                    redisplayAllLineItems();
                    // The redisplay flag is reset after the explicit redisplay, so the same lines
                    // are not drawn again.
                    order_entry.setRedisplayAllLineItemFlag(false);
                } else if (result != null && !result.equals("")) {
                    redisplayAllLineItems();
                }
            }
        } else {
            EclipseOptionPane.showErrorMessage("SelectLineWarn", order_entry, "You must select a line item first.");
        }
    }
}
