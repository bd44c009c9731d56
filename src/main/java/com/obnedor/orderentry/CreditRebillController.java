package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JPanel;

/**
 * This class will do all the necessary validations and processing
 * for order credit rebill processing.
 */
public class CreditRebillController {

    private Ledger order;
    private ContentPane parent_content_pane;
    private boolean locked;
    private String lock_msg;

    private static final Logger LOGGER = Logger.getLogger(CreditRebillController.class);

    public CreditRebillController(Ledger order, ContentPane parent_content_pane) {
        this.order = order;
        this.parent_content_pane = parent_content_pane;
    }

    /**
     * Performs a credit/rebill, prompting the user to select what type
     * of credit rebill to do and which lines to include.
     *
     * @return Eclipse array
     * @throws Exception
     */
    public EDynArray doCreditRebill() throws Exception{
        // The no-argument form passes blank action, LDIDs and date, so the user is prompted for
        // all of them; the null price, cost, quantity and commission arrays are passed straight
        // through to the host call.
        return doCreditRebill("", "", "", true, null, null, null, null);
    }

    /**
     * Sets up and performs a credit/rebill.
     *
     * @return Eclipse array
     * @throws Exception
     */
    public EDynArray doCreditRebill(String rebill_action, String sel_ldids, String rebill_date, boolean showResultsPane,
                                    EDynArray newPrices, EDynArray newCogs, EDynArray newQtys, EDynArray newComms)
            throws Exception {
        // Defaults copyPOCogsToDir to false, which becomes argument 17 of the host call.
        return doCreditRebill(rebill_action, sel_ldids, rebill_date, showResultsPane, newPrices, newCogs, newQtys, newComms, false);
    }

    /**
     * Sets up a PB credit rebill for the given generation
     *
     * @param gen
     * @return EDynArray with the selected rebill action (when prompted) at index 1
     *         and the reason code at index 3, or null
     */
    public EDynArray doPBCreditRebillSetup(int gen) {
        return doPBCreditRebillSetup("", "", gen);
    }

    /**
     * Sets up a PB credit rebill for the given generation
     *
     * @param rebill_action
     * @param rebill_date
     * @param gen
     * @return EDynArray with the selected rebill action (when prompted) at index 1
     *         and the reason code at index 3, or null
     */
    public EDynArray doPBCreditRebillSetup(String rebill_action, String rebill_date, int gen) {

        // Only index 1 (the chosen action, set only when the dialog is shown) and index 3 (the
        // reason) are ever filled in; a caller that supplied rebill_action gets nothing at index
        // 1.
        EDynArray returnValue = new EDynArray();

        boolean isPB = false;
        String key = order.getMode() + "OE.CREDIT.REBILL";
        boolean edit_ok = Authorization.checkKey(key);

        // A failure here is logged and shown but not fatal; isPB stays false, so the option pane
        // then offers the non-PB choices.
        try {
            EclipseSubroutine subr = new EclipseSubroutine("SOE.PG.CHECK.ORDER.GEN", 6);
            subr.setArg(0, order.getID());
            subr.setArg(1, gen);
            subr.setArg(5, false);
            subr.call();
            isPB = Tools.uniBoolean(subr.getArg(2));
        } catch (Exception e) {
            String msg = "Error encountered while calling SOE.PG.CHECK.ORDER.GEN";
            String addlInfo = ErrorLogDialog.showDialog(parent_content_pane, msg, CreditRebillController.class.getName(), e);
            LOGGER.error(msg, e, addlInfo);
        }

        // The PB check above runs before the authority check, so the host call is made even for
        // users who are then refused.
        if (!edit_ok) {
            EclipseOptionPane.showErrorMessage("CreditRebillAuth",
                    parent_content_pane, "You do not have the proper authority.");
            return null;
        }

        // isLocked() tries to take the host lock as a side effect, so it is only called for
        // view-only orders; each later exit then releases that lock with unlockLedger.
        if (order.isViewOnly() && isLocked()) {
            EclipseOptionPane.showErrorMessage("CreditRebillLocked",
                    parent_content_pane, lock_msg + ", cannot perform a Credit/Rebill at this time");
            return null;
        }

        String order_stat = order.getField(Ledger.ORDER_STATUS, gen);
        // Unlike the other setup checks, these field reads take the given gen rather than the
        // current one.
        if (order_stat.equals("X")) { //Canceled order
            EclipseOptionPane.showErrorMessage("CreditRebillCanceledItem",
                    parent_content_pane, "Credit/Rebill Disallowed for Canceled Invoices.");

            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }

            return null;
        }

        //lot billed items in status B, D or I can't be credit/rebilled
        String lot_flags = order.getField(Ledger.LOT_BILL_FLAG, gen);
        if (!lot_flags.equals("") && (order_stat.equals("B") || order_stat.equals("D") || order_stat.equals("I"))) {
            EclipseOptionPane.showErrorMessage("CreditRebillLotItem",
                    parent_content_pane, "Credit/Rebill is not allowed for lot items.");

            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }

            return null;
        }

        String statusCode = order.getField(Ledger.STAT_CODE, gen);
        if (statusCode.equalsIgnoreCase("HST") || statusCode.equalsIgnoreCase("CV")) {
            EclipseOptionPane.showErrorMessage("CreditRebillConvertedItem",
                    parent_content_pane, "Credit/Rebill Disallowed for Converted Invoices.");
            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }
            return null;
        } else {
            // Reads the status code of gen 1 whatever gen was passed, so the CCO-MULT check always
            // looks at the first generation.
            String ccoCode = order.getField(Ledger.STAT_CODE, 1);
            if (ccoCode.equalsIgnoreCase("CCO-MULT")) {
                EclipseOptionPane.showErrorMessage("CreditRebillCCOItem",
                        parent_content_pane, "Credit/Rebill Disallowed on orders that paid for\u00femultiple orders through Close Counter Order.");

                if (order.isViewOnly()) {
                    OrderTools.unlockLedger(order.getID());
                }

                return null;
            }
        }

        // Returns null without a message, so the caller cannot tell this case from a cancel.
        if (order.getField(Ledger.INVOICE_ID, gen).equals("")) {
            //can only do credit/rebill for orders that have been invoiced
            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }

            return null;
        }

        //Give user option of doing a Credit rebill
        String creditRebillOpt = "";

        if (StringUtils.isBlank(rebill_action)) {
            CreditRebillOptionPane crpane = new CreditRebillOptionPane(order, isPB);
            creditRebillOpt = EclipseWindowController.showDialog(parent_content_pane, crpane, true);

            if (creditRebillOpt == null || creditRebillOpt.equals("cancel") || creditRebillOpt.equals("")) {
                if (order.isViewOnly()) {
                    OrderTools.unlockLedger(order.getID());
                }

                return null;
            }

            rebill_action = crpane.getSelectedOption();
            // The dialog result decides only how the pane closed; the action text itself comes
            // from the pane's option field.
            returnValue.set(1, crpane.getSelectedOption());

            //The rebill action was selected so go on to process the credit rebill
            if (creditRebillOpt.equals("all_lines")) {
                creditRebillOpt = "ALL";
            }

            if (StringUtils.isBlank(rebill_date)) {
                rebill_date = crpane.getRebillDate();
            }
        }

        // If neither the caller nor the pane supplied a date, today's date is used in Eclipse date
        // format.
        if (StringUtils.isBlank(rebill_date)) {
            rebill_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
        }

        if (rebill_action.equals("None") || rebill_action.equals("")) {
            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }

            return null;
        }

        // The control record decides whether a reason code is required; if it is, the loop below
        // only ends when a non-blank code is entered, so there is no way to cancel it.
        EDynArray req_reason = Tools.readControlRecord("REQ.CR.REB.CODE");
        EDynArray reason = new EDynArray();

        //ask for reason for change if client prompts for it
        if (Tools.uniBoolean(req_reason)) {
            InputField reason_for_change = new InputField("reason code",
                    new Validation("C:VALID.RCODES", ""), -1, true);
            reason_for_change.setPreferredWidth(20);
            do {
                reason = EclipseOptionPane.showInputDialog("CreditRebillReason",
                        parent_content_pane, "Reason Code: ",
                        reason_for_change, "Reason Code", false);
            } while (reason.toString(1, 1, 1).equals(""));
        }

        returnValue.set(3, reason);
        return returnValue;
    }

    public EDynArray doCreditRebill(String rebill_action, String sel_ldids, String rebill_date, boolean showResultsPane,
                                    EDynArray newPrices, EDynArray newCogs, EDynArray newQtys, EDynArray newComms,
                                    boolean copyPOCogsToDir) throws Exception {

        EDynArray returnValue = new EDynArray();

        String key = order.getMode() + "OE.CREDIT.REBILL";
        boolean edit_ok = Authorization.checkKey(key);

        if (!edit_ok) {
            EclipseOptionPane.showErrorMessage("CreditRebillAuth",
                    parent_content_pane, "You do not have the proper authority.");
            return null;
        }

        if (order.isViewOnly() && isLocked()) {
            EclipseOptionPane.showErrorMessage("CreditRebillLocked",
                    parent_content_pane, lock_msg + ", cannot perform a Credit/Rebill at this time");
            return null;
        }

        // Reads the current generation, unlike the gen-specific setup method.
        String order_stat = order.getField(Ledger.ORDER_STATUS);
        if (order_stat.equals("X")) { //Canceled order
            EclipseOptionPane.showErrorMessage("CreditRebillCanceledItem",
                    parent_content_pane, "Credit/Rebill Disallowed for Canceled Invoices.");

            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }

            return null;
        }

        //lot billed items in status B, D or I can't be credit/rebilled
        String lot_flags = order.getField(Ledger.LOT_BILL_FLAG);
        if (!lot_flags.equals("") && (order_stat.equals("B") || order_stat.equals("D") || order_stat.equals("I"))) {
            EclipseOptionPane.showErrorMessage("CreditRebillLotItem",
                    parent_content_pane, "Credit/Rebill is not allowed for lot items.");

            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }

            return null;
        }

        String statusCode = order.getField(Ledger.STAT_CODE);
        if (statusCode.equalsIgnoreCase("HST") || statusCode.equalsIgnoreCase("CV")) {
            EclipseOptionPane.showErrorMessage("CreditRebillConvertedItem",
                    parent_content_pane, "Credit/Rebill Disallowed for Converted Invoices.");
            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }
            return null;
        } else {
            String ccoCode = order.getField(Ledger.STAT_CODE, 1);
            if (ccoCode.equalsIgnoreCase("CCO-MULT")) {
                EclipseOptionPane.showErrorMessage("CreditRebillCCOItem",
                        parent_content_pane, "Credit/Rebill Disallowed on orders that paid for\u00femultiple orders through Close Counter Order.");

                if (order.isViewOnly()) {
                    OrderTools.unlockLedger(order.getID());
                }

                return null;
            }
        }

        if (order.getField(Ledger.INVOICE_ID).equals("")) {
            //can only do credit/rebill for orders that have been invoiced
            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }

            return null;
        }

        //Give user option of doing a Credit rebill
        String creditRebillOpt = "";

        if (StringUtils.isBlank(rebill_action)) {
            CreditRebillOptionPane crpane = new CreditRebillOptionPane(order);
            creditRebillOpt = EclipseWindowController.showDialog(parent_content_pane, crpane, true);

            if (creditRebillOpt == null || creditRebillOpt.equals("cancel") || creditRebillOpt.equals("")) {
                if (order.isViewOnly()) {
                    OrderTools.unlockLedger(order.getID());
                }

                return null;
            }

            rebill_action = crpane.getSelectedOption();

            //The rebill action was selected so go on to process the credit rebill
            if (creditRebillOpt.equals("all_lines")) {
                creditRebillOpt = "ALL";
            } else {
                // all lines isn't used so display the line item selection
                LineItemSelectionDialog line_sel = new LineItemSelectionDialog(order);

                String line_sel_opt = EclipseWindowController.showDialog(parent_content_pane, line_sel, true);

                // Any result other than "1" from the line selection dialog is treated as a cancel.
                if (!"1".equals(line_sel_opt)) {
                    if (order.isViewOnly()) {
                        OrderTools.unlockLedger(order.getID());
                    }

                    return null;
                }

                //This is the list of LDIDs to credit/rebill
                creditRebillOpt = line_sel.getSelectedLineIDs().toString();
                if (creditRebillOpt.equals("")) {

                    if (order.isViewOnly()) {
                        OrderTools.unlockLedger(order.getID());
                    }

                    return null;
                }
            }

            if (StringUtils.isBlank(rebill_date)) {
                rebill_date = crpane.getRebillDate();
            }
        }

        // A caller-supplied sel_ldids takes priority over anything chosen in the dialogs.
        if (StringUtils.isBlank(sel_ldids)) {
            sel_ldids = creditRebillOpt;
        }

        if (StringUtils.isBlank(rebill_date)) {
            rebill_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
        }

        // rebill_action can only be blank here if the caller passed a blank value and the pane
        // returned an empty option.
        if (rebill_action.equals("None") || rebill_action.equals("")) {
            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }

            return null;
        }

        EDynArray req_reason = Tools.readControlRecord("REQ.CR.REB.CODE");
        EDynArray reason = new EDynArray();

        //ask for reason for change if client prompts for it
        if (Tools.uniBoolean(req_reason)) {
            InputField reason_for_change = new InputField("reason code",
                    new Validation("C:VALID.RCODES", ""), -1, true);
            reason_for_change.setPreferredWidth(20);
            do {
                reason = EclipseOptionPane.showInputDialog("CreditRebillReason",
                        parent_content_pane, "Reason Code: ",
                        reason_for_change, "Reason Code", false);
            } while (reason.toString(1, 1, 1).equals(""));
        }

        //do credit rebill
        OESubroutine subr = new OESubroutine(order, "JAVA.OE.CR.REBILL.SUB", 19);
        subr.setParentPane(parent_content_pane);

        subr.setArg(2, order.getID());
        subr.setArg(3, "" + order.getGen());
        subr.setArg(4, rebill_date);
        subr.setArg(8, rebill_action);
        subr.setArg(9, sel_ldids);
        subr.setArg(11, newQtys);
        subr.setArg(12, newPrices);
        subr.setArg(13, newCogs);
        subr.setArg(16, newComms);
        subr.setArg(17, copyPOCogsToDir);

        subr.call();

        // A non-empty argument 18 means the host refused, and null is returned after the message;
        // the lock taken by isLocked() is released on this path.
        String error = subr.getArg(18);
        if (!error.isEmpty()) {
            EclipseOptionPane.showErrorMessage("CreditRebillProcess",
                    parent_content_pane, error);
            if (order.isViewOnly()) {
                OrderTools.unlockLedger(order.getID());
            }
            return null;
        }

        int credit_gen = Tools.uniInt(subr.getArg(0));
        int debit_gen = Tools.uniInt(subr.getArg(1));
        boolean qtyChng = Tools.uniBoolean(subr.getArg(10));
        int dir_credit_gen = Tools.uniInt(subr.getArg(14));
        int dir_debit_gen = Tools.uniInt(subr.getArg(15));

        if (qtyChng) {
            String msg = "Items on this order have already been returned.\n";
            msg += "Quantities will be adjusted based on the current return.";

            EclipseOptionPane.showMessageDialog("qtyChanged", parent_content_pane, msg,
                    parent_content_pane.getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
        }

        // The reason is logged only when a credit generation was created and a reason was entered.
        if (credit_gen > 0 && !reason.toString(1, 1, 1).equals("")) {
            OESubroutine sub = new OESubroutine(order, "OE.CR.REBILL.LOG.REASON", 4);
            // This sets the parent pane on the main subroutine, not on sub.
            subr.setParentPane(parent_content_pane);

            sub.setArg(0, order.getID());
            sub.setArg(1, "" + order.getGen());
            sub.setArg(2, credit_gen);
            sub.setArg(3, reason.toString(1, 1, 1));

            sub.call();
        }

        //need to stay in the process until the user is done looking
        // at the credit/rebill results
        boolean use_debit = false;
        final ContentPane results_pane = new ContentPane();
        results_pane.setTitle("Credit/Rebill - " + rebill_action);
        results_pane.setLayout(new BorderLayout());

        InputPanel panel = new InputPanel();
        InputField orig_field = new InputField("Original", null, 15, true);
        InputField credit_field = new InputField("Credit", null, 15, true);
        InputField debit_field = new InputField("Debit", null, 15, true);
        InputField credit_debit_field = new InputField("CreditDebit", null, 15, true);
        debit_field.setPreferredWidth(25);
        orig_field.setEditable(false);
        debit_field.setEditable(false);
        credit_field.setEditable(false);

        orig_field.setValue(order.getID() + "." +
                Tools.padRight(order.getField(Ledger.INVOICE_ID), '0', 3));
        panel.add("Original order", orig_field);

        final EButton ok_button;
        String option_text = "";
        // substring(0, 10) throws for an action shorter than 10 characters; every listed option is
        // at least 10 long. It matches "Credit & Rebill Single Gen", which shows a single combined
        // invoice field.
        if (rebill_action.substring(0, 10).equals("Credit & R")) { //Credit and rebill
            option_text = "Edit the Credit Invoice";
            credit_debit_field.setValue(order.getID() + "." +
                    Tools.padRight(order.getField(Ledger.INVOICE_ID, credit_gen), '0', 3));
            panel.add("Credit/Debit", credit_debit_field);
        } else {
            if (rebill_action.equals("Credit Only")) {
                option_text = "Edit the Credit Invoice";
            } else if (rebill_action.equals("Rebill Only") ||
                    (rebill_action.equals("Both Credit and Rebill"))) {
                option_text = "Edit the Rebill Invoice";
            }

            if (credit_gen > 0) {
                credit_field.setValue(order.getID() + "." +
                        Tools.padRight(order.getField(Ledger.INVOICE_ID, credit_gen), '0', 3));
            }

            if (debit_gen > 0) {
                debit_field.setValue(order.getID() + "." +
                        Tools.padRight(order.getField(Ledger.INVOICE_ID, debit_gen), '0', 3));
                // use_debit is only set in the separate credit/debit branch, so it stays false for
                // single-gen rebills.
                use_debit = true;
            }

            panel.add("Credit order", credit_field);
            panel.add("Debit order", debit_field);
        }

        // Result indexes: 1 credit gen, 2 debit gen, 3 quantity-changed flag, 4 action, 5
        // use_debit, 6 and 7 direct credit and debit gens.
        returnValue.set(1, credit_gen);
        returnValue.set(2, debit_gen);
        returnValue.set(3, qtyChng);
        returnValue.set(4, rebill_action);
        returnValue.set(5, use_debit);
        returnValue.set(6, dir_credit_gen);
        returnValue.set(7, dir_debit_gen);

        results_pane.add(panel, BorderLayout.NORTH);
        JPanel ok_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        ok_button = new EButton("", option_text);
        ok_button.setMnemonic('E');
        ok_button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (evt.getSource().equals(ok_button)) {
                    results_pane.closeWindow();
                }
            }
        });

        ok_panel.add(ok_button);
        results_pane.add(ok_panel, BorderLayout.SOUTH);

        // When the results pane is shown, the call blocks until the user closes it; otherwise it
        // is built but not shown.
        if (showResultsPane) {
            EclipseWindowController.showDialog(parent_content_pane, results_pane, true);
        }

        return returnValue;
    }

    //will lock the order; returns true if the host reports it is already locked
    private boolean isLocked() {

        try {
            // Argument 1 returns the lock message; an empty message means this call obtained the
            // lock.
            OESubroutine subr = new OESubroutine(order, "OE.LOCK.LED", 10);
            subr.setParentPane(parent_content_pane);

            subr.setArg(0, order.getID());
            subr.setArg(2, 1);
            subr.setArg(9, "OEBody.java");
            subr.call();

            lock_msg = subr.getArg(1);

            if (lock_msg.equals("")) { //wasn't locked, so set locked attribute to false
                locked = false;
            } else {
                locked = true;
            }

        } catch (Exception e) {
            String msg = "Unable to lock the order on the host.";
            String addlInfo = ErrorLogDialog.showDialog(parent_content_pane, msg, CreditRebillController.class.getName(), e);
            LOGGER.error(msg, e, addlInfo);
        }

        return locked;
    }
}
