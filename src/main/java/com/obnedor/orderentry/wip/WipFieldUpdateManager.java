package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.orderentry.ItemSerialNumberEntry;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OEScheduleSplitLocation;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.wip.dao.SelectedItem;
import com.obnedor.orderentry.wip.dao.WipData;
import com.obnedor.orderentry.wip.dao.WipItem;
import com.obnedor.reports.ReportPrintJob;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.Component;

/**
 * 
 * Should contain specific methods for handling updates of particular fields such
 * as Product, Status, etc.
 * 
 */
public class WipFieldUpdateManager {

    /** reference to the field map */
    protected FieldMap fieldMap;

    /** reference to WIPManager */
    protected WIPManager wipManager;

    /** reference to WIP wipData */
    protected WipData wipData;

    /** parent container */
    protected ContentPane contentPane;

    public WipFieldUpdateManager(ContentPane parent,
            FieldMap field_map, WIPManager wipManager, WipData wip_data) {
        this.fieldMap = field_map;
        this.wipManager = wipManager;
        this.contentPane = parent;
        this.wipData = wip_data;
    }

    /**
     * Handles the product update event. This is different from the rest of the
     * fields because of the different qty fields.
     * 
     * @param selItem
     * @param newId
     * @param oldId
     * @param oldDisp
     * @return
     */
    public boolean updateProductField(int fieldId,
            SelectedItem selItem, String newId, String oldId,
            String oldDisp) {

        // the following dynamic arrays will be sent via updateLineItem method;
        int gen = selItem.getGen();
        int line = selItem.getLine();
        String ldid = selItem.getLdid();
        EDynArray qtys = new EDynArray();
        EDynArray pns = new EDynArray();
        EDynArray psigns = new EDynArray();

        // getUpdateInfo returns true when nothing should be sent (a quantity was entered with no
        // product), so true here means abort without an update.
        if (getUpdateInfo(gen, line, qtys, pns, psigns, newId, fieldId)) {
            return false;
        }

        // the logic below is a check for product id... it's just checking if we
        // have num as in qty and product id as pn. Will confirm that they are
        // not empty.
        if (!qtys.equals("") && !pns.equals("")) {
            if (!updateLineItem(gen, line, ldid, qtys, pns, psigns)) {
                return false;
            }
        }
        else {
            EclipseOptionPane.showErrorMessage("prdErr", contentPane,
                    "Please enter valid quantity and product");
            
            // Restores the field to the old id and display text so the screen does not keep
            // showing the rejected value.
            wipManager.displayData(
                    wipManager.fieldMap.get(fieldId), new WipItem(oldId,
                            oldDisp), fieldMap.map.get(fieldId));
            
            wipManager.focusField(fieldMap.map.get(fieldId));
            return false;
        }

        return true;
    }

    /**
     * Creates info for update and assigns each as appropriate, creates
     * WipItem to display. It handles three type of fields; qty out, qty in
     * and product.
     * 
     * @param gen
     * @param line
     * @param qtys
     * @param pns
     * @param psigns
     * @param newId
     * @param fieldId
     * @return boolean
     */
    private boolean getUpdateInfo(int gen, int line, EDynArray qtys,
            EDynArray pns, EDynArray psigns, String newId,
            int fieldId) {

        // Only position 1 of each array is filled, so a single line item is described per call;
        // psigns gives the direction, -1 for quantity out and +1 for quantity in.
        boolean no_update = false;
        String qty_in = wipData.getLineField(
                fieldMap.MA_QTY_IN_FIELD, gen, line).getId();
        String qty_out = wipData.getLineField(
                fieldMap.MA_QTY_OUT_FIELD, gen, line).getId();
        String pn = wipData.getLineField(
                fieldMap.MA_PRODUCT_DESC_FIELD, gen, line).getId();

        if (fieldId == fieldMap.MA_QTY_OUT_FIELD.getFieldId()) {
            qtys.set(1, newId);
            psigns.set(1, -1);
            pns.set(1, pn);
            // Without a product on the line there is nothing to move, so the typed quantity is
            // stored as both id and display and no update is attempted.
            if (pn.equals("")) {
                // user did not enter a product id for quantity out so reset
                no_update = true;
                WipItem reset = new WipItem(newId, newId);
                wipData.setLineField( fieldMap.MA_QTY_OUT_FIELD,
                    gen, line, reset);
            }
        }
        else if (fieldId == fieldMap.MA_QTY_IN_FIELD.getFieldId()) {
            qtys.set(1, newId);
            psigns.set(1, 1);
            pns.set(1, pn);
            if (pn.equals("")) {
                // user did not enter a product id for quantity in so reset
                // quantity in
                no_update = true;
                WipItem reset = new WipItem(newId, newId);
                wipData.setLineField(fieldMap.MA_QTY_IN_FIELD,
                        gen, line, reset);
            }
        }
        else if (fieldId == fieldMap.MA_PRODUCT_DESC_FIELD.getFieldId()) {
            // When the product changes, quantity in wins over quantity out if both are present; if
            // neither is set, qtys stays empty and the caller reports an error.
            if (!qty_in.equals("")) {
                qtys.set(1, qty_in);
                psigns.set(1, 1);
            }
            else if (!qty_out.equals("")) {
                qtys.set(1, qty_out);
                psigns.set(1, -1);
            }
            pns.set(1, newId); // all we need is product number
        }

        // Runs only when an update will follow, because validateUMs can prompt the user for a
        // selling unit and may remove entries from qtys and pns.
        if (!no_update) { // let's validate mfg and selling unit data
            validateUMs(gen, qtys, pns);
        }

        return no_update;
    }

    /**
     * This method makes updates to fields like Status, Staff, Branch, Machine,
     * etc. Fields like Qty Out and Qty In have own method. This method once
     * done with the update will updated the wipData and display new values.
     * 
     * @param field_id
     * @param item
     * @param new_id
     * @param old_Id
     * @param old_disp
     * @param allow_template
     * @return boolean
     */
    public boolean updateField(int field_id, SelectedItem item,
            String new_id, String old_Id, String old_disp,
            boolean allow_template) {
        return updateField(field_id, item, new_id, old_Id, old_disp,
                allow_template, new EDynArray());
    }

    /**
     * This method makes updates to fields like Status, Staff, Branch, Machine,
     * etc. Fields like Qty Out and Qty In have own method. This method once
     * done with the update will updated the wipData and display new values.
     * 
     * @param field_id
     * @param item
     * @param new_id
     * @param old_Id
     * @param old_disp
     * @param allow_template
     * @param addl_info
     * @return boolean
     */
    public boolean updateField(int field_id, SelectedItem item,
            String new_id, String old_Id, String old_disp,
            boolean allow_template, EDynArray addl_info) {

        // Zero or negative ids are treated as nothing to do and reported as success, unlike an
        // unknown field, which returns false.
        if (field_id <= 0) { //invalid field id specified
            return true;
        }

        // get details on selected item
        Component field = wipManager.fieldMap.get(field_id);
        if (field == null) {
            return false;
        }
        int gen = item.getGen();
        int line = item.getLine();

        // Field id 3 gets extra status checks before the host call; their results travel to the
        // subroutine in addl_info positions 1 to 3.
        if (field_id == 3) {
            // check for various conditions like broken tags, orders at
            // subcontractors, etc.
            StringBuffer sb_prompt = new StringBuffer();
            int sopt = WipOrderTools.updateStatusCheck(
                    contentPane, wipData, new_id, gen, sb_prompt,
                    allow_template);
            // A result of 1 cancels the change and puts the previous status back on screen; a
            // result of 2 sets a flag in addl_info position 1.
            if (sopt == 1) { //found nothing to do; reset Status field
                wipManager.displayData(field, new WipItem(old_Id,
                        old_disp), fieldMap.map.get(field_id));
                return false;
            }
            else if (sopt == 2) {
                addl_info.set(1, "1");
            }

            addl_info.set(2, sb_prompt.toString());
            addl_info.set(3, wipData.getBrokenTagReason());
        }

        OESubroutine sub = new OESubroutine(wipData.getLedger(), "WIP.FIELD.UPDATE", 11);
        sub.setParentPane(contentPane);

        //listen for pop-up dialog with date changes
        UvSubroutineListener listener = new SubroutineListener();

        sub.setUvSubroutineListener(listener);

        sub.setArg(0, wipData.getLedger().getID());
        sub.setArg(1, gen);
        sub.setArg(2, line);
        sub.setArg(3, field_id);
        sub.setArg(4, new_id);
        sub.setArg(7, true); //this is a user-requested action
        sub.setArg(10, addl_info);

        try {
            boolean update = true;
            // The subroutine is called again after each prompt the host returns in argument 8; the
            // loop ends only when the prompt text comes back empty.
            while (update) {
                sub.call();
                EDynArray prompt_info = new EDynArray(
                        sub.getArg(8));
                String text = prompt_info.get(1, 2).raise(2).toString();
                String option = prompt_info.get(1, 4).toString();

                if (text.equals("")) { //no more prompts?
                    update = false;
                    break;
                }
                else if (text.equals("CHK.SER#.LOTS")) {
                    // we are completing qty for a line item; need to know if
                    // there are unassigned lot numbers
                    checkSerialLots(gen, new_id);
                    continue;
                }

                if (option.equalsIgnoreCase("WARN")) { //just a warning
                    EclipseOptionPane.showErrorMessage("warn",
                            contentPane, text);
                }
                else {
                    int opt = EclipseOptionPane.showConfirmDialog("conf1",
                            contentPane, text, "Update Confirm",
                            EclipseOptionPane.YES_NO_OPTION);
                    // A result of 6 from showConfirmDialog is taken as "yes"; setting position 1,3
                    // to "1" tells the next call that the user accepted the change, while any
                    // other answer resends argument 8 unchanged.
                    if (opt == EclipseOptionPane.YES_OPTION) {
                        // we are on a MA and user wants to change mfg and sell
                        // unit data
                        prompt_info.set(1, 3, "1");
                        sub.setArg(8, prompt_info);
                    }
                }
            }
            String err = sub.getArg(9);
            // A non-empty argument 9 means the host rejected the update; the old value is
            // redisplayed and the local generation and line data are left as they were.
            if (!"".equals(err)) {
                EclipseOptionPane.showErrorMessage("uerr",
                        contentPane, err);
                wipManager.displayData(field, new WipItem(old_Id,
                        old_disp), fieldMap.map.get(field_id));
                return false;
            }
            else {
                // update wipData with the returned gen and line data
                wipData.getGenData().setValue(sub.getArg(5));
                wipData.getLineData().setValue(sub.getArg(6));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            EclipseOptionPane.showErrorMessage("uerr",
                    contentPane, "Unable to update field: " + ex.getMessage());
            wipManager.displayData(field, new WipItem(old_Id,
                    old_disp), fieldMap.map.get(field_id));
            return false;
        }

        // check for printed docs
        addl_info.setValue(sub.getArg(10));
        if (field_id == 3 && addl_info.toBoolean(1)) {
            if (!addl_info.toString(1).equals("NO.LINE")) {
                ReportPrintJob job = new ReportPrintJob(addl_info.toString(1));
                job.setForm(addl_info.toString(2));
                job.setDeleteDocument("1");
                job.print(contentPane);
            }
            else {
                EclipseOptionPane.showMessageDialog("noline", contentPane,"Step Has No Line Item to Print");
            }
        }
        //cleanup
        if (field_id == fieldMap.WIP_DESC_FIELD.getFieldId()) {
            // After a description edit, focus goes to the process field on a header (line below
            // 1), otherwise to the product field.
            if (line < 1) {
                wipManager.focusField(fieldMap.PROCESS_FIELD);
            }
            else {
                wipManager.focusField(fieldMap.MA_PRODUCT_DESC_FIELD);
            }
        }
        
        return true;
    }

    /**
     * This method checks if lots exists. In case they don't, it triggers a
     * prompt window asking the user if they would like to enter lots.
     * 
     * @param gen -
     *        work order generation
     * @param status -
     *        New Line status
     */
    public void checkSerialLots(int gen, String status) {

        //get serial numbers
        Ledger led = wipData.getLedger();
        EDynArray ldids;
        // A negative gen means order-entry mode, where the detail ids come from the current ledger
        // generation rather than the items on that gen.
        if (gen >= 0) {
            // check for specific gen
            ldids = led.getEField(Ledger.ITEMS_ON_GEN, gen).raise(1);
        }
        else {
            // check line in order entry
            ldids = wipData.getLedgerGen().getLDIDs();
        }

        getSerialNumbers(ldids, led, status);

        //check to see if completing qty with lot number assignment enabled
        //if so, check for lot overage as well.
        String id = "WO.LOT.PROCESS~" + led.getEField(Ledger.STOCK_BRANCH, gen);
        EDynArray check_lots = Tools.readRecord("CONTROL.BR", id);

        // Lot overage checking runs only when a WO.LOT.PROCESS control record exists for the stock
        // branch and the new status is "C".
        if (check_lots != null && status.equals("C")) {

            int id_cnt = wipData.getLineCount(gen);

            // Loops over the line count of the gen; it assumes ldids holds at least that many
            // entries.
            for (int id_ctr = 1; id_ctr <= id_cnt; id_ctr++) {
                String ldid = ldids.get(1, id_ctr).toString();
                getLotDetails(gen, ldid, led);//WIP lot assignment enabled
            }
        }
    }

    /**
     * Stub method for line item update.
     * 
     * @param gen
     * @param current_line
     * @param ldid
     * @param qtys
     * @param pns
     * @param psigns
     * @return boolean - depends on the resulting operation.
     */
    public boolean updateLineItem(int gen, int current_line, String ldid,
            EDynArray qtys, EDynArray pns, EDynArray psigns) {

        //implemented in sub classes
        return true;
    }

    /**
     * This method shall validate mfg and selling unit data before the LI is
     * created.
     * 
     * @param gen
     * @param qtys
     * @param pns
     */
    private void validateUMs(int gen, EDynArray qtys,
            EDynArray pns) {

        EclipseSubroutine sub =
                new EclipseSubroutine("WIP.GET.VALIDATE.UMS", 5);
        sub.setArg(0, wipData.getLedger()
                .getAllGensField(FieldKey.getFieldKey(2, gen, 1)));
        sub.setArg(1, pns.toString());

        try {
            sub.call();
            EDynArray um_table = new EDynArray(sub.getArg(2));
            EDynArray um_qtys = new EDynArray(sub.getArg(3));
            EDynArray msg = new EDynArray(sub.getArg(4));

            // Messages are matched by position to pns; walking backwards keeps the remaining
            // indexes valid while entries are deleted.
            if (!msg.equals("")) {
                int msg_ct = pns.dcount();
                for (int i = msg_ct; i >= 1; i--) {
                    if (!msg.toString(i).equals("")) {
                        EclipseOptionPane.showErrorMessage("prdErr2",
                                contentPane, msg.toString(i));
                        //Error encountered - revert data table so no
                        //update is attempted
                        qtys.delete(i);
                        pns.delete(i);
                        um_table.delete(i);
                        um_qtys.delete(i);

                    }
                }

            }
            // The count is taken after deletions so only products that passed validation are
            // offered a selling unit choice.
            int ct = qtys.dcount();
            for (int i = 1; i <= ct; i++) {
                // ask user about selling unit
                EDynArray qo_info = OrderTools.parseQty(qtys.toString(i));
                EDynArray qo =
                        OEActionManager.selectUM(contentPane, um_table.get(i),
                                um_qtys.get(i), qo_info.toString(1), qo_info
                                        .toString(3), qo_info.toString(2),
                                qo_info.toString(4));
                // Only the first value of the selected unit result replaces the quantity text.
                qtys.set(i, qo.lower(1));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 
     * This method gathers a list of items that need serial numbers and allows
     * user to provide or autogenerate them.
     * 
     * @param ldids
     * @param led
     * @param new_id
     */
    private void getSerialNumbers(EDynArray ldids, Ledger led,
            String new_id) {

        EDynArray items_needing_sn = new EDynArray();

        items_needing_sn =
                ItemSerialNumberEntry.checkIfNumbersNeeded(contentPane, led,
                        ldids, true, false, false, new_id);

        // The prompt is skipped if the ledger already has its serials checked or nothing needs
        // numbers; 6 from the dialog means the user chose to enter them.
        if (!led.isCheckedSerial() && items_needing_sn.dcount(1) > 0) { 
            //there are serial numbers to be entered
            int enter_num =
                    EclipseOptionPane.showConfirmDialog("Enter Serial",
                            contentPane, "Enter serial numbers now?",
                            "Serial Entry", EclipseOptionPane.YES_NO_OPTION,
                            EclipseOptionPane.QUESTION_MESSAGE);
            if (enter_num == EclipseOptionPane.YES_OPTION) { 
                //display dialog where serial #'s are entered

                ItemSerialNumberEntry.getSerialNumbers(contentPane,
                        items_needing_sn, led);
            }

        }
    }

    /**
     * We'll get details on a particular product, and if it's a lotted product
     * then let's display a dialog where user can enter lots
     * 
     * @param gen
     * @param ldid
     * @param led
     */
    private void getLotDetails(int gen, String ldid,
            Ledger led) {
        LedgerDetail det =
                LedgerDetail.readLedgerDetail(led.getID(), ldid);
        String pn = det.getField(LedgerDetail.PRODUCT_ID);

        String id = pn + "*" + led.getField(Ledger.STOCK_BRANCH);
        EDynArray tst = Tools.readRecord("PROD.BR", id, 11);
        // Products with no PROD.BR record, or whose control type is other than "L" or "D", need no
        // lot dialog.
        if (tst == null) {
            return;
        }
        String ctrl_type = tst.toString();
        if (!ctrl_type.equals("L") && !ctrl_type.equals("D")) {
            return;
        }

        //collect split locations; do nothing if all of them are lotted
        EDynArray prod_type = det.getEField(LedgerDetail.PROD_TYPE).get(1, gen);
        int type_ct = prod_type.dcount(1, 1, 1);

        EDynArray lot_locs = new EDynArray();
        EDynArray lot_qtys = new EDynArray();
        EDynArray new_locs = new EDynArray();
        EDynArray new_qtys = new EDynArray();

        boolean any_lotless = false;
        for (int i = 1; i <= type_ct; i++) {
            lot_locs.set(i, prod_type.get(1, 1, i));
            // Each location quantity is shipped plus non-stock quantity, each cut to an int; for
            // example 2.0 shipped and 1.0 non-stock gives "3".
            int qty =
                    (int) Tools.uniDouble(det.getEField(LedgerDetail.QTY_SHIPPED)
                            .get(1, gen, i))
                            + (int) Tools.uniDouble(det.getEField(LedgerDetail.QTY_NONSTK)
                                    .get(1, gen, i));
            lot_qtys.set(i, "" + qty);
            // A location with nothing after "|" in its second "~" part is taken to lack a lot, so
            // the dialog is needed.
            if (Tools.field(Tools.field(lot_locs.get(i), "~", 2), "|", 2).equals("")) {

                any_lotless = true;
            }
        }

        if (!any_lotless)
            return;//all lotted!

        OEScheduleSplitLocation sloc =
                new OEScheduleSplitLocation(led, det, lot_qtys, lot_locs, pn);
        EclipseMainWindow.showDialog(contentPane, sloc, true);
        new_qtys = sloc.getSplitQtys();
        new_locs = sloc.getSplitLocations();

        // The host is updated only if the user changed a quantity or location in the dialog.
        if (new_qtys.equals(lot_qtys) && new_locs.equals(lot_locs))
            return;//no changes made


        OESubroutine sub =
                new OESubroutine(led, "JAVA.SPLT.LOC.UPD.LD", 7, true, ldid);
        sub.setArg(0, led.getID());
        sub.setArg(1, gen);
        sub.setArg(2, ldid);
        sub.setArg(3, led.getQSign());
        sub.setArg(4, led.getLogMV());
        sub.setArg(5, new_qtys);
        sub.setArg(6, new_locs);

        try {
            sub.call();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            EclipseOptionPane.showErrorMessage("lotErr", contentPane,
                    "Unable to save lot assignment: " + ex.getMessage());
        }

    }

    /**
     * Inner class to process messages from WIP.FIELD.UPDATE
     * 
     */
    private class SubroutineListener implements UvSubroutineListener {
        @Override
        public String onMessage(String message) {
            String reply = ""; // String to return

            // Only the date prompt is answered; any other message gets an empty reply.
            if (!message.equals("")) {
                if (message.equals("CHANGE_DATE_PROMPT")) {
                    String prompt =
                            "Change Following Start/Completion Dates as well";
                    int response =
                            EclipseOptionPane.showConfirmDialog(
                                            "change_date_prompt", contentPane,
                                            prompt, "Change Dates",
                                            EclipseOptionPane.YES_NO_OPTION,
                                            EclipseOptionPane.QUESTION_MESSAGE);
                    // "1" tells the host to change the following dates; any answer other than 6
                    // declines.
                    reply =  // QM menu response to return
                            (response == EclipseOptionPane.YES_OPTION)
                                    ? "1" : "";
                }
            }

            return reply;
        }

    }
}
