package com.obnedor.orderentry;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.OrderEntryProductValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.orderentry.sales.SOESmallProjectJobMaint;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.event.ListSelectionListener;

public class OEBody extends OETabPanel implements
                                        ListSelectionListener,
                                        EditabilityVerifier,
                                        CellChangeNotifier,
                                        ActionListener,
                                        TableInputChangeListener,
                                        TableRowListener,
                                        EclipseMinimizeListener {

    private static final String CLASS_NAME = OEBody.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private static final String LDIDS_KEY;

    private OrderEntry order_entry;

    private EclipseTable table;

    private ECheckBoxMenuItem generationHighLightMenu;

    private boolean show_prd_image = false;
    private boolean stopActionDisplay = false;

    private OrderEntryProductValidation curr_val;

    private Object lineItemUpdateLock = new Object();

    private EDynArray liContactDetail = null;

    /**
     * All line item updates go through this lock so that two edits cannot run the host update and
     * the redisplay for the same order at once; callers must not call doUpdateLineItemImpl
     * directly.
     */
    private void doUpdateLineItem(int row, int upd_type, EDynArray upd_data) {
        synchronized (lineItemUpdateLock) {
            doUpdateLineItemImpl(row, upd_type, upd_data);
        }
    }

    private void doUpdateLineItemImpl(int row, int upd_type, EDynArray upd_data) {
        boolean insertingBlankLineItem = false;

        LedgerGen ledger_gen = order_entry.getLedgerGen();
        Ledger ledger = ledger_gen.getLedger();
        String view_id = ledger_gen.getOEView().getID();
        OEVars vars = getOEVars(row);
        String ldid = vars.get(OEVars.LDID).toString();
        // This is the line as stored before the update. It supplies the original quantity and
        // matrix id for resps.
        LedgerDetail led_det = LedgerDetail.readLedgerDetail(ledger.getID(), ldid); // Read old line itemData

        // suppress updates polling
        COEManager.getInstance().setUpdatesSuppressed(true);

         // Flag to know if the changed line is a line being inserted or the last 'blank' line item.
        if (row + 1 < table.getRowCount()) {
            // The line below is treated as existing when the table holds a non-empty ldid for it.
            // A row with no ldid of its own above such a row is an insert between existing lines,
            // not the trailing blank row.
            String ldidBelow = "";
            if (table.getAdditionalData(LDIDS_KEY, row + 1) != null) {
                ldidBelow = table.getAdditionalData(LDIDS_KEY, row + 1).toString();
            }
            if (vars.get(OEVars.LDID).toString().equals("") && !ldidBelow.equals("")) {
                insertingBlankLineItem = true;
            }
        }

        String upd_loc = "";
        EDynArray check_list = getLineItemCheckList();
        EDynArray addl_data = getActionAddlData(row);
        EDynArray li_data = new EDynArray();
        EDynArray ld_data = new EDynArray();
        EDynArray old_ld_data = new EDynArray();
        boolean abort = false, msg_flag = false;
        EDynArray actions = new EDynArray();
        EDynArray resps = new EDynArray();
        EDynArray misc_data = new EDynArray();
        boolean update_cuts = false;
        misc_data.set(1, ledger_gen.getNoOEOverride());

        // Handle coupon barcode if required
        String pn = upd_data.toString(2);
        // A "C:" prefix marks a coupon barcode, for example "c:123~ABC". The prefix is removed in
        // any case, the first "~" field becomes the coupon id in misc_data(5), and the second
        // becomes the product sent in upd_data(2).
        if (pn.toUpperCase().startsWith("C:")) {
            pn = pn.toUpperCase().replace("C:", "");
            String couponID = Tools.field(pn, "~", 1);
            pn = Tools.field(pn, "~", 2);
            upd_data.set(2, pn);
            misc_data.set(5, couponID);
        }
        
        if (order_entry.getLedger().getMode().equals("S")) {
            misc_data.set(7, true);
        }

       // Handle software contact information if required
        if (liContactDetail != null) {
            misc_data.set(8, liContactDetail);
            liContactDetail = null;
        }

        try {
            OESubroutine subr = new OESubroutine(ledger, "JAVA.LEDGER.UPD.LINE", 19, true);
            subr.setParentPane(order_entry);

            String order_qty = led_det.getField(LedgerDetail.QTY_ORDERED);
            int old_order_qty = 0;
            if (order_qty != null && !order_qty.equals("")) {
                old_order_qty = Integer.parseInt(order_qty);
                old_order_qty *= ledger.getQSign();
            }

            // The line's matrix id and its quantity before the update are seeded into resps under
            // fixed keys, so the host can compare old and new values. The old quantity is signed
            // by the ledger's quantity sign; for example, "5" with a sign of -1 is sent as -5.
            String matrix_id = "OE~ORIG.MX.ID";
            String product_mxid = led_det.getField(LedgerDetail.FORMULAR, 1, 12);
            int oPos = Tools.locate(matrix_id, resps, 1, 0);
            if (oPos < 0) {
                resps.set(1, oPos, matrix_id);
            }
            resps.set(2, oPos, product_mxid);

            String action_id = "OE~ORIG.ORD.QTY";
            oPos = Tools.locate(action_id, resps, 1, 0);
            if (oPos < 0) {
                resps.set(1, oPos, action_id);
            }
            resps.set(2, oPos, old_order_qty);

            // The host routine may return messages that need an answer; displayActions records the
            // answers in resps and the call is repeated with them until it aborts or stops asking
            // (msg_flag false). GEN is reset each pass so every call carries the ledger's current
            // generation.
            do {
                // set the generation number
                vars.set(OEVars.GEN, ledger.getGen());

                msg_flag = false;

                subr.setArg(0, vars);
                subr.setArg(1, upd_type);
                subr.setArg(2, upd_data);
                subr.setArg(3, upd_loc);
                subr.setArg(4, addl_data);
                subr.setArg(5, li_data);
                subr.setArg(6, ld_data);
                subr.setArg(7, old_ld_data);
                subr.setArg(8, row + 1);
                subr.setArg(9, abort);
                subr.setArg(10, msg_flag);
                subr.setArg(11, actions);
                subr.setArg(12, resps);
                subr.setArg(13, view_id);
                subr.setArg(14, ""); // view data
                subr.setArg(15, misc_data);
                subr.setArg(16, check_list);
                subr.setArg(18, show_prd_image);

                if (LOGGER.isDebugEnabled()) {
                    StringBuffer sb = new StringBuffer("Calling JAVA.LEDGER.UPD.LINE passing ");
                    sb.append("OE.VARS.DYM=").append(vars).append(",");
                    sb.append("UPD.TYPE=").append(upd_type).append(",");
                    sb.append("UPD.DATA=").append(upd_data).append(",");
                    sb.append("UPD.LOC=").append(upd_loc).append(",");
                    sb.append("ADDL.DATA=").append(addl_data).append(",");
                    sb.append("LI.DATA=").append(li_data).append(",");
                    sb.append("LD.DATA=").append(ld_data).append(",");
                    sb.append("OLD.LD.DATA=").append(old_ld_data).append(",");
                    sb.append("LINE.NUM=").append(row + 1).append(",");
                    sb.append("ABORT=").append(abort).append(",");
                    sb.append("MSG.FLAG=").append(msg_flag).append(",");
                    sb.append("MSGS=").append(actions).append(",");
                    sb.append("RESPS=").append(resps).append(",");
                    sb.append("VIEW.ID=").append(view_id).append(",,");
                    sb.append("MISC.DATA=").append(misc_data).append(",");
                    sb.append("CHECK.LIST=").append(check_list);
                    LOGGER.debug(sb.toString());
                }

                subr.call();

                vars.setValue(subr.getArg(0)); // set oe.vars.dynamic value
                upd_data.setValue(subr.getArg(2));
                addl_data.setValue(subr.getArg(4));
                li_data.setValue(subr.getArg(5));
                ld_data.setValue(subr.getArg(6));
                old_ld_data.setValue(subr.getArg(7));

                actions.setValue(subr.getArg(11));
                resps.setValue(subr.getArg(12));

                upd_loc = subr.getArg(3);
                abort = Tools.uniBoolean(subr.getArg(9));
                msg_flag = Tools.uniBoolean(subr.getArg(10));
                misc_data.setValue(subr.getArg(15));

                // misc_data(3) can force the order into view-only mode. This is never reset here,
                // so once set it stays for the session.
                ledger_gen.setNoOEOverride(misc_data.toBoolean(1));
                if (misc_data.toBoolean(3)) {
                    ledger.setViewOnly(true);
                    order_entry.setForcedViewOnly(true);
                }

                order_entry.getStatusBar().setCreditMessageText(misc_data.toString(2));
                order_entry.getStatusBar().setCreditSettingsText(Tools.raise(misc_data.toString(4)));
                ledger_gen.setCreditMessage(misc_data.toString(2));
                ledger_gen.setCreditSettingsMessage(Tools.raise(misc_data.toString(4)));

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Actions: " + actions.toString() + ", Responses: " + resps.toString());
                }

                if (!actions.toString().equals("")) {
                    // A non-empty cut detail adds a "Cut Fix" action, so that a cut coming from a
                    // standard action is still shown with the messages.
                    if(!ld_data.get(LedgerDetail.CUT_DETAIL).toString().isEmpty()) {
                        actions.append("Cut Fix"); // for catching cut from standard action
                    }
                    setMessageCache(actions, resps, "CHECK.BR.CUTTABLE", "OE.CHK.DUP.LINE.ITEMS", "OE.GET.REMNANT", "SOE.OVRD.NO.PRC.CHANGE", "MARGIN.MSG", "OE.CHK.DEL", "UET.ABC");
                    abort = displayActions(addl_data, actions, resps) || abort;
                    // When a schedule update happened during the actions, the line is read again
                    // so that ld_data and old_ld_data match the stored detail before the next
                    // pass. An empty read leaves them unchanged.
                    if (order_entry != null && order_entry.getOEScheduleUpdateFlag()) {
                        order_entry.setOEScheduleUpdatedFlag(false);
                        ldid = vars.get(OEVars.LDID).toString();
                        // Read OE Schedule 
                        led_det = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
                        if (!led_det.getValue().equals("") && !led_det.getValue().equals(ld_data)) {
                            ld_data.setValue(led_det.getValue());
                            old_ld_data.setValue(led_det.getValue());
                        }
                    }
                    // Only a quantity update (upd_type 2) answered "1" to CHECK.BR.CUTTABLE
                    // re-shows the cut line, and only after a successful, non-aborted update.
                    int loc = resps.locate("CHECK.BR.CUTTABLE", 1, 1);
                    if (loc > 0 && upd_type == 2) {
                        String ans = resps.toString(2, loc);
                        if (ans.equals("1")) {
                            update_cuts = true;
                        }
                    }
                }
            } while (!abort && msg_flag);

            if (!abort) {
                EDynArray view_data = new EDynArray(subr.getArg(14));
                ledger_gen.integrateViewData(view_data);
                String currentLdid = vars.get(OEVars.LDID).toString();
                ledger_gen.updateLineItemInformation(currentLdid);
                parseActionAddlData(row, addl_data);
                
                // Close Warehouse Request
                EDynArray closeWhReq = new EDynArray(subr.getArg(17));
                if(!closeWhReq.equals("")) {
                    OrderTools.closeWarehouseRequest(order_entry, closeWhReq);
                }
                
                if (update_cuts) {
                    showCutLine(row, true, true);
                }

                // Add option for Central Purchasing Allocation Review.
                // This applies to only Central Purchasing orders and cannot be done on insert of blank row.
                if (ledger.getField(Ledger.CONSIGN_FLAG, 1).equals("L")
                        && upd_type == 3
                        && insertingBlankLineItem == false) {
                    int result = EclipseOptionPane.showConfirmDialog(
                            "ReviewAllocationQuestion", order_entry,
                            "Would you like to review Central Purchasing Allocation?");
                    // The dialog's result 3 is the answer that starts the allocation review. The
                    // prompt is only shown for Central Purchasing orders (consign flag "L") on a
                    // product update that is not a blank-row insert.
                    if (result == 3) {
                        doCentralPOAllocation(currentLdid, pn, row);
                    }
                }
            }
            setOEVars(vars);
            stopActionDisplay = true;

            // An inserted row shifts every line below it, so the inserts branch always redisplays
            // all items. Single-line refresh is used only when the line is not grouped under a
            // subtotal and no full redisplay was requested.
            if (!insertingBlankLineItem) {
                if (order_entry != null && order_entry.getRedisplayAllLineItemFlag()) {
                    ledger = redisplayAllLineItems(true, row);
                    order_entry.setRedisplayAllLineItemFlag(false);
                // if this item is part of a subtotal group
                } else if (ld_data.get(LedgerDetail.SUBTOL_LN).length() > 0) {
                    ledger = redisplayAllLineItems(true);
                } else {
                    ledger = displayInformation(true, false, -1, true);
                    // refresh custom components
                    order_entry.refreshCustomComponents();
                }
            } else {
                ledger = redisplayAllLineItems(true, row);
            }

            // Displayed actions are cleared only when the selected line has a numeric id, that is,
            // a line already stored.
            if (getSelectedLineItemID() != null && Tools.isNumeric(getSelectedLineItemID())) {
                clearDisplayedActions(table.getSelectedRow());
            }
        } catch (SessionException e) {
            String msg = "Error encountered while calling JAVA.LEDGER.UPD.LINE.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        displayInformationUpdateUI(ledger, -1, false);
        table.requestFocus();

        String line_item = getSelectedLineItemID();

        // Polling was suppressed at the start so that a background refresh cannot redraw the order
        // while the update runs. It is turned back on here, after the SessionException catch, so a
        // failed call does not leave polling off.
        COEManager.getInstance().setUpdatesSuppressed(false);
        COEManager.getInstance().updateSession(order_entry, ldid, true);

        if (line_item != null && !line_item.equals("")) {
            order_entry.setActiveID("LINE_ITEM_ID", line_item);
        }
    }

    private void doUpdateQuantity(int row, int upd_type) {
        String pn = table.getIDValueAt(row, 1);
        // A row with no product has nothing to update.
        if (pn.equals("")) {
            return;
        }
        // The quantity cell may hold a qualifier as well as a number, so it is passed as entered.
        String qo_alpha = table.getIDValueAt(row, 0); // new quantity/qualifier

        EDynArray upd_data = new EDynArray();
        upd_data.set(1, qo_alpha);

        doUpdateLineItem(row, upd_type, upd_data);
    }

    protected void highlightGenerationItems() {
        ArrayList<Color> rowColors = new ArrayList<Color>(table.getRowCount());

        // Highlighting is off: the existing colors are cleared and the host is not called.
        if (!generationHighLightMenu.isSelected()) {
            table.clearRowColors();
            return;
        }

        // generate ldids array
        EDynArray ldids = new EDynArray();
        for (int row = 0; row < table.getRowCount(); row++) {
            ldids.set(row + 1, table.getAdditionalData(LDIDS_KEY, row).toString());
        }
        
        // call subroutine
        OESubroutine subr = new OESubroutine(order_entry.getLedger(), "JAVA.OE.HIGHLIGHT.LINES", 4);
        EDynArray highlights = new EDynArray();
        subr.setArg(0, order_entry.getLedger().getID());
        subr.setArg(1, order_entry.getLedger().getGen());
        subr.setArg(2, ldids);
        try {
            subr.call();
            highlights = new EDynArray(subr.getArg(3));
        } catch (SessionException se) {
            LOGGER.error("Unable to call JAVA.OE.HIGHLIGHT.LINES on the host!", se);
        }

        // process subroutine response
        for (int row = 0; row < table.getRowCount(); row++) {
            // One code is returned per table row, in row order. Codes 2, 3 and 4 select the
            // generation, subtotal and comment colors; anything else, including a missing entry
            // after a failed call, gives white.
            switch (highlights.toInt(row + 1)) {
                case 2:
                    rowColors.add(row, OrderTools.GEN_HIGHLIGHT_COLOR);
                    break;
                case 3:
                    rowColors.add(row, OrderTools.SUBTOTAL_HIGHLIGHT_COLOR);
                    break;
                case 4:
                    rowColors.add(row, OrderTools.COMMENT_HIGHLIGHT_COLOR);
                    break;
                default:
                    rowColors.add(row, Color.white);
                    break;
            }
        }
        table.setRowColors(rowColors);
    }

    private void doUpdateProduct(int row, int upd_type) {
        String pn = table.getIDValueAt(row, 1); // new product
        String qo_alpha = table.getDisplayValueAt(row, 0);
        EDynArray upd_data = new EDynArray();
        int update = -1;

        // update holds the outcome. 0 means the product check failed and the cells are cleared. 2
        // means a "/" entry that opens the reorder pad. 1 or -1 means the line was already handled
        // here.
        if (!checkPDW(pn, row)) {
            update = 0;
        } else {
            // Check if a KYKLO product was entered
            if (pn.startsWith("KYKLO~")) {
                String kykloSKU = Tools.field(pn, "~", 2);
                String kykloBrand = Tools.field(pn, "~", 3, 999);
                doKykloProduct(kykloSKU, kykloBrand, row); // Place KYKLO product on Ledger
                return;
            }
            pn = table.getIDValueAt(row, 1); // new product
            Product product = new Product(pn);
            if (!pn.startsWith("/")) {
                // if normal product
                String dimPN = checkDimProduct(product);
                // An empty result means the dimension dialog was left without a product, so the
                // new row is removed.
                if (dimPN.equals("")) {
                    update = -1;
                    table.deleteRow(row);
                } else {
                    pn = dimPN;
                    update = 1;
                    upd_data.set(1, qo_alpha);
                    upd_data.set(2, pn);
                    // Check if customer item number was entered
                    if (curr_val.isCustomerPartExactMatch()) {
                        upd_data.set(3, curr_val.getUserEnteredSearchString());
                    }
                    // For ledger mode "P" with a software product, the ISA setup for document
                    // 850~O is checked. When flag 55 is "1" there, line contact details are asked
                    // for and passed on with the update.
                    if (order_entry.getLedger().getMode().equals("P")) {
                        if (product.getField(Product.GL_TYPE).equals("SOFTWARE")) {
                            String st_cn = order_entry.getLedger().getField(Ledger.PRODUCT_ENTITY);
                            String bt_cn = order_entry.getLedger().getField(Ledger.DOLLAR_ENTITY);
                            EDynArray isa2_info = new EDynArray();
                            String doc_info = "850~O";
                            try {
                                EclipseSubroutine sbr = new EclipseSubroutine("EDI.GET.ISA.INFO", 5);
                                sbr.setArg(0, doc_info);
                                sbr.setArg(1, bt_cn);
                                sbr.setArg(2, st_cn);
                                sbr.call();
                                isa2_info = new EDynArray(sbr.getArg(4));
                            } catch (SessionException e) {
                                LOGGER.error("Failed to complete subroutine call to EDI.GET.ISA.INFO", e);
                            }
                            // When the lookup fails, isa2_info stays empty, the locate finds
                            // nothing, and no dialog is shown.
                            int doc_pos = Tools.locate(doc_info, isa2_info, 22, 0);
                            if (doc_pos >= 1) {
                               EDynArray liLvlSoftFlag = isa2_info.get(26, doc_pos, 55);
                                if (liLvlSoftFlag.toString().equals("1")) {
                                    LineItemContactDetailDialog lineItemContactDetailDialog = new LineItemContactDetailDialog(false);
                                    EclipseWindowController.showDialog(order_entry, lineItemContactDetailDialog, true, true);
                                    liContactDetail = lineItemContactDetailDialog.getNewEdnData();
                                }
                            }
                        }
                    }
                    doUpdateLineItem(row, upd_type, upd_data);

                }
            } else {
                update = 2;
            }

        }

        switch (update) {
            case 0: // product check failed
                table.setValueAtAbsolute("", row, 1, false);
                table.setValueAtAbsolute("", row, 0, false);
                table.selectCellAt(row, 0);
                break;
            case 2: // reorder pad
                this.doDisplayReorderPad(pn, "" + (row + 1));
                break;
        }
    }

    private String checkDimProduct(Product product) {
        // Only a dimension parent product (a type is set but there is no child info) asks the user
        // for dimensions. Any other product keeps its own id.
        if (!product.getEField(Product.DIM_PROD_TYPE).equals("") && product.getEField(Product.DIM_PROD_CHILD_INFO).equals("")) {
            Ledger ledger = order_entry.getLedger();
            Integer prcDate = new Integer(ledger.getEField(Ledger.PRICE_DATE).toString());
            DimensionProductEntry dimProdEntry = new DimensionProductEntry(prcDate, ledger.getField(Ledger.PRICE_BRANCH), product.getID(), product.getEField(Product.DIM_PROD_TYPE).toString());
            EclipseWindowController.showDialog(order_entry, dimProdEntry, true);
            return dimProdEntry.getNewPN();
        }

        return product.getID();
    }

    private void doDisplayReorderPad(String pn, String line) {
        displayReorderPadImpl(pn, line);
        redisplayAllLineItems();
    }

    private void doDisplaySmallProjectJob(String ldid) {
        SOESmallProjectJobMaint spjMaint = new SOESmallProjectJobMaint(order_entry.getLedgerGen(), ldid);
        EclipseWindowController.showDialog(order_entry, spjMaint, true, true);
        if (spjMaint.wasUpdated()) {
            // When the maintenance changed the generation, the order is reloaded at that
            // generation; otherwise only a redisplay is needed.
            if (order_entry.getLedger().getGen() != spjMaint.getGen()) {
                order_entry.setGen(spjMaint.getGen(), true, true, true);
            } else {
                redisplayAllLineItems(); // refresh UI
            }
        }

    }

    private void doTractHousingLotSelection() {
        // show plan order dialog
        Ledger ledger = order_entry.getLedger();
        TractHousingPlanOrder planOrder = new TractHousingPlanOrder(ledger, null);
        EclipseWindowController.showDialog(order_entry, planOrder, true, true);
        EDynArray planLines = planOrder.getLineItems();

        // A null result means the plan dialog was closed without lines, so the host is not called.
        if (planLines == null) {
            return;
        }

        // do subroutine to update lines
        OESubroutine subr = new OESubroutine(ledger, "OE.PLAN.UPDATE.LINES", 5);
        subr.setArg(0, ledger.getID());
        subr.setArg(1, ledger.getGen());
        subr.setArg(2, planLines);
        subr.setArg(3, planOrder.getPhaseNumber());
        subr.setArg(4, planOrder.getPlanNotes().get(1));
        try {
            subr.call();
            redisplayAllLineItems();
        } catch (SessionException ex) {
            LOGGER.error("Unable to call OE.PLAN.UPDATE.LINES on the host!", ex);
        }
    }

}
