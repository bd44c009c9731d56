/*
 * Edits the status of one lot item on an order in a Swing pane: vendor, description, lot price and
 * cost, billed A/R and A/P, follow-up and completion dates, advance bill factor, break point and
 * gross profit percent. When the frame opens, display() calls the OE.LOT.BILL.STATUS.INIT
 * subroutine, which fills vars and loads the same record into both ld and oldLd. displayVars()
 * then pushes vars into the inputs that initContent() built, so initContent() must run first. Each
 * edit arrives through inputValueChanged() or actionPerformed(), is checked, and is written
 * straight into ld while the changed flag is raised. Saving, from the menu or when the window
 * closes, passes ld, oldLd and the lot comments to OE.LOT.BILL.STATUS.UPD; closing also warns when
 * billed totals do not match the lot totals.
 */
package com.obnedor.orderentry.lot;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Registers itself as the ActionListener for its own menu items and the pricing check box, and as
 * the InputChangeListener for every editable input, so all edits are routed through this one pane.
 */
public class OELotItemStatus extends ContentPane implements ActionListener, InputChangeListener {

    /**
     * Order whose gens, invoice IDs and view-only flag drive the checks below; its ID and current
     * gen are passed to both subroutines.
     */
    protected Ledger            order;

    // Inputs
    protected InputField        vendor_input;
    protected NumberInput       factor_input;
    protected TextAreaInput     desc_input;
    protected NumberInput       gp_input;
    protected NumberInput       brkpoint_input;
    protected NumberInput       cost_input;
    protected NumberInput       ap_input;
    protected NumberInput       price_input;
    protected NumberInput       ar_input;
    protected DateInput         followup_input;
    protected DateInput         completed_input;
    protected EclipseCheckBox   pricing_cb;

    protected JLabel            currency_label;
    protected JLabel            newItemLabel;

    /**
     * Working copy of the lot's detail record; every accepted edit is written here at once, and it
     * is the record the update subroutine receives as the new state.
     */
    protected LedgerDetail      ld;
    /**
     * Loaded from the same INIT result as ld and not edited afterwards, so windowCloseAllowed()
     * can detect edits by comparing the two, and the update subroutine receives it as the before
     * image.
     */
    protected LedgerDetail      oldLd;
    /**
     * Values returned by the INIT subroutine and read by position in displayVars();
     * editMaterialDetail() writes positions 4 and 5 back.
     */
    protected EDynArray         vars;
    /**
     * Raised by any input or pricing change and cleared only after a successful save;
     * windowCloseAllowed() saves whenever it is set.
     */
    protected boolean           changed;
    /**
     * Taken from vars position 14 and cleared once the update subroutine succeeds; while it is
     * set, closing always goes through the save path.
     */
    protected boolean           newLot;
    protected JLabel            view_only_label;
    protected int               initial_gen;
    /**
     * Lot comments sent to the update subroutine; after a material detail edit that is not
     * canceled, this is replaced by the dialog's comments.
     */
    protected OELotCommentData  comments;

    private JLabel              arRemaining;
    private JLabel              apRemaining;
    /**
     * Set by updateData() when the subroutine throws. updateData() returns nothing, so saveData()
     * resets this flag before each call and reads it afterwards.
     */
    private boolean             updateFailed;

    private static final String CLASS_NAME = OELotItemStatus.class.getName();
    
    /**
     * Used only by display() to log failures of the INIT subroutine.
     */
    private static final Logger LOGGER     = Logger
                                                   .getLogger(OELotItemStatus.CLASS_NAME);

    /**
     * Creates empty records keyed by the order ID and ldid. Their real contents arrive only in
     * display(), so the records stay empty until the frame opens.
     */
    public OELotItemStatus(Ledger order, String ldid) {
        super();
        this.order = order;
        initial_gen = order.getGen();
        ld = new LedgerDetail(order.getID(), ldid, new EDynArray());
        oldLd = new LedgerDetail(order.getID(), ldid, new EDynArray());
        comments = new OELotCommentData(order.getID(), ldid);
    }

    /**
     * Turns material detail pricing on or off from the check box. It scans gens 1 to getNumGens()
     * for a gen billed to this lot item that has shipped quantity and an invoice ID; if such a gen
     * exists, checking the box is refused and the box is unchecked. Otherwise LOT_IS_ROLL becomes
     * "1" when checked or empty when not, and the price, cost, break point, factor and GP inputs
     * are disabled while detail pricing is on.
     */
    protected void updateDetailPricing() {
        // See if there is a partial invoiced gen
        int gen_count = order.getNumGens();
        boolean partial_invoiced_gen = false;
        for (int i = 1; i <= gen_count; i++) {
            if (order.getField(Ledger.LOT_BILL_FLAG, i).equals(ld.getLDID())) {
                double qst = Tools.sum(ld.getField(LedgerDetail.QTY_SHIPPED, i))
                            + Tools.sum(ld.getField(LedgerDetail.QTY_NONSTK, i));
                // Gens with no shipped or non-stock quantity are skipped, so an invoice ID on such
                // a gen alone does not block detail pricing.
                if (qst == 0)
                    continue;

                if (order.getEField(Ledger.INVOICE_ID, i).toBoolean()) {
                    partial_invoiced_gen = true;
                    break;
                }
            }
        }
        // Unchecking is always allowed; only checking the box is refused when an invoiced, shipped
        // gen exists.
        if (partial_invoiced_gen && pricing_cb.isSelected()) {
            EclipseOptionPane
                        .showErrorMessage("d",
                                    this,
                                    "You Cannot Use Material Detail Pricing on a Partially Invoiced Order");
            pricing_cb.setSelected(false);
            return;
        }

        String val = "";
        if (pricing_cb.isSelected())
            val = "1";

        ld.setField(LedgerDetail.LOT_IS_ROLL, val);
        changed = true;

        price_input.setEnabled(!pricing_cb.isSelected());
        cost_input.setEnabled(!pricing_cb.isSelected());
        brkpoint_input.setEnabled(!pricing_cb.isSelected());
        factor_input.setEnabled(!pricing_cb.isSelected());
        gp_input.setEnabled(!pricing_cb.isSelected());
    }

    /**
     * The check box is handled before the command dispatch. Its command, "Material Detail
     * Pricing", matches none of the branches below, so the box only triggers
     * updateDetailPricing().
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();

        Object src = ev.getSource();
        if (src.equals(pricing_cb)) {
            changed = true;
            updateDetailPricing();
        }

        // The commands are the menu labels built in getExternalMenus(); renaming an item there
        // without changing the matching string here leaves that menu item with no action.
        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("General Comments")) {
            EclipseWindowController
                        .showDialog(this,
                                    new OELotItemChangeLog(order,
                                                ld,
                                                false,
                                                OELotItemChangeLog.ChangeLogViews.GENERAL_COMMENTS),
                                    true);
        }
        else if (cmd.equals("Billing Comments")) {
            EclipseWindowController
                        .showDialog(this,
                                    new OELotItemChangeLog(order,
                                                ld,
                                                false,
                                                OELotItemChangeLog.ChangeLogViews.BILLING_COMMENTS),
                                    true);
        }
        else if (cmd.equals("Ledger Item (Cost)")) {
            EclipseWindowController
                        .showDialog(this,
                                    new OELotItemChangeLog(order,
                                                ld,
                                                false,
                                                OELotItemChangeLog.ChangeLogViews.LEDGER_COST),
                                    true);
        }
        else if (cmd.equals("Ledger Item (GP%)"))
            EclipseWindowController
                        .showDialog(this,
                                    new OELotItemChangeLog(order,
                                                ld,
                                                false,
                                                OELotItemChangeLog.ChangeLogViews.LEDGER_GP),
                                    true);
        else if (cmd.equals("Material Detail"))
            editMaterialDetail();
        else if (cmd.equals("Save"))
            saveData("");
    }

    /**
     * Opens the material detail dialog on ld, then reconciles the lot price and cost with the
     * detail. After a dialog that is not canceled, it first offers to add the dialog's price and
     * cost deltas to the lot totals. It then sums quantity times unit price and unit cost over the
     * part list, and offers to replace lot totals that are lower than those sums. The final values
     * are written to LOT_TOL_INFOS and vars, and GP% and the remaining labels are refreshed.
     */
    protected void editMaterialDetail() {
        // Copy taken before the dialog runs; the dialog is given ld itself, so a cancel must put
        // this copy back to undo its edits.
        EDynArray sv_ld = new EDynArray(ld.getLDArray());

        OELotMaterialDetail ol_det = new OELotMaterialDetail(order, ld);
        String result = EclipseWindowController.showDialog(this, ol_det, true);

        if (result.equals("canceled")) {
            // Restore ld
            ld.setRec(sv_ld);
            return;
        }

        // Comments are taken only after a dialog that is not canceled; a cancel keeps the previous
        // comment set.
        comments = ol_det.getLotComment();

        long price_delta = ol_det.getPriceChange();
        long cost_delta = ol_det.getCostChange();

        // Make the changes to price/cost
        if (price_delta != 0
                    || cost_delta != 0
                    && !pricing_cb.isSelected()) {
            String prompt = "Apply Detail Price/Cost changes to Total Lot Price/Cost?";
            int ret_val = EclipseOptionPane
                        .showConfirmDialog("editMaterialDetail(1)",
                                    this,
                                    prompt,
                                    "Apply Detail Pricing",
                                    EclipseOptionPane.YES_NO_OPTION,
                                    EclipseOptionPane.QUESTION_MESSAGE);
            if (ret_val == EclipseOptionPane.YES_OPTION) {
                long price = price_input.getLongValue();
                long cost = cost_input.getLongValue();

                // Deltas are added to the current input values; for example, a price of 50000 with
                // a delta of 2000 becomes 52000.
                price += price_delta;
                cost += cost_delta;
                price_input.setValue("" + price);
                cost_input.setValue("" + cost);
            }
        }

        // Now check to see if we want to use the detail totals
        EDynArray pn_list = ld.getEField(LedgerDetail.LOT_PN_LIST);
        // Quantity, price and cost lists are read at the same positions as the part list, one row
        // per part.
        EDynArray qty_ord = ld.getEField(LedgerDetail.LOT_QTY_ORD);
        EDynArray prc = ld.getEField(LedgerDetail.LOT_PRC_LIST);
        EDynArray cst = ld.getEField(LedgerDetail.LOT_CST_LIST);

        long det_prc = 0;
        long det_cost = 0;
        // The row count comes from the part list's value count. For example, a quantity of 3 at a
        // unit amount of 200 adds 600 to det_prc before the scaling below.
        for (int i = 1; i <= pn_list.dcount(1); i++) {
            det_prc += Tools.uniLong(qty_ord.get(1, i))
                        * Tools.uniLong(prc.get(1, i));
            det_cost += Tools.uniLong(qty_ord.get(1, i))
                        * Tools.uniLong(cst.get(1, i));
        }

        det_prc *= 1000000;
        det_cost *= 1000000;

        long price = price_input.getLongValue();
        long cost = cost_input.getLongValue();
        // A prompt appears if either detail sum is above its lot value; answering Yes replaces
        // both price and cost together.
        if ((det_prc > price
                    || det_cost > cost)
                    && !pricing_cb.isSelected()) {
            String prompt = "Material Detail Totals Exceed Lot Item Totals!  Replace Lot Totals with Material Detail Totals?";
            int ret_val = EclipseOptionPane
                        .showConfirmDialog("editMaterialDetail(2)",
                                    this,
                                    prompt,
                                    "Apply Detail Pricing",
                                    EclipseOptionPane.YES_NO_OPTION,
                                    EclipseOptionPane.QUESTION_MESSAGE);
            if (ret_val == EclipseOptionPane.YES_OPTION) {
                price_input.setValue("" + det_prc);
                cost_input.setValue("" + det_cost);
            }
        }
        else {
            // With detail pricing on, the lot totals always follow the detail sums without asking,
            // even when the sums are lower.
            if (pricing_cb.isSelected()) {
                price_input.setValue("" + det_prc);
                cost_input.setValue("" + det_cost);
            }
        }

        // Update LDetail, Vars and field values
        ld.setField(LedgerDetail.LOT_TOL_INFOS, 1, price_input.getID());
        ld.setField(LedgerDetail.LOT_TOL_INFOS, 2, cost_input.getID());
        vars.set(4, price_input.getID()); // price
        vars.set(5, cost_input.getID()); // cost

        // These recompute from the inputs just set, so they must run after the writes above.
        updateGPPercent();
        updateRemainingLabels();
    }

    /**
     * Derives GP% as (price - cost) / price * 100 from the input values; for example, price 1000
     * and cost 750 give 25.0. A zero price yields 0 instead of dividing by zero. The result goes
     * into gp_input only, not into ld.
     */
    protected void updateGPPercent() {
        long price = price_input.getLongValue();
        long cost = cost_input.getLongValue();
        double gp = 0;

        if (price != 0) {
            gp = ((double) price - cost) / price * 100;
        }
        gp_input.setValue("" + gp);
    }

    /**
     * Stores the description as the COMMENT value paired with the first FLAG value equal to 2,
     * after passing it through Tools.lower(desc, 1). With no such flag, a new pair is appended
     * after the last FLAG value; for example, three existing flags put the pair at position 4.
     * Later calls then find and reuse that position instead of adding more.
     */
    protected void updateDescription(String desc) {
        int pos = Tools.locate(Integer.valueOf(2),
                    ld.getField(LedgerDetail.FLAG),
                    1,
                    0);
        if (pos > 0) {
            ld.setField(LedgerDetail.COMMENT, pos, Tools.lower(desc, 1));
        }
        else {
            int ct = ld.getEField(LedgerDetail.FLAG).dcount(1) + 1;
            ld.setField(LedgerDetail.FLAG, ct, "2");
            ld.setField(LedgerDetail.COMMENT, ct, Tools.lower(desc, 1));
        }
    }

    /**************************************************************************
     * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
     *************************************************************************/
    @Override
    public void inputValueChanged(InputChangeEvent ev) {
        // Any edit marks the pane as changed up front, even one that is later rejected and
        // reverted, so closing still runs the save path. Each branch below checks the new ID, puts
        // the old ID back on rejection, and otherwise writes the value into ld.
        changed = true;

        Object src = ev.getSource();
        String new_val = ev.getNewID();

        if (src.equals(desc_input)) {
            updateDescription(new_val);
        }
        else if (src.equals(price_input)) {
            // Warn if the lot price falls below the cost
            long prc = Tools.uniLong(new_val);
            long cst = Tools.uniLong(cost_input.getID());
            if (cst > prc) {
                String prompt = "Lot Price Is Less Than The Cost. Continue?";
                int ret_val = EclipseOptionPane
                            .showConfirmDialog("inputValueChanged(1)",
                                        this,
                                        prompt,
                                        "Confirm Price",
                                        EclipseOptionPane.YES_NO_OPTION,
                                        EclipseOptionPane.WARNING_MESSAGE);
                if (ret_val == EclipseOptionPane.NO_OPTION) {
                    price_input.setValue(ev.getOldID());
                    return;
                }
            }
            ld.setField(LedgerDetail.LOT_TOL_INFOS, 1, new_val);
            updateGPPercent();

        }
        else if (src.equals(cost_input)) {
            // Same rule as for the price, seen from the cost side: only a cost strictly above the
            // current price asks for confirmation.
            long cst = Tools.uniLong(new_val);
            long prc = Tools.uniLong(price_input.getID());
            if (cst > prc) {
                String prompt = "Lot Cost Is Greater Than The Price. Continue?";
                int ret_val = EclipseOptionPane
                            .showConfirmDialog("inputValueChanged(2)",
                                        this,
                                        prompt,
                                        "Confirm Cost",
                                        EclipseOptionPane.YES_NO_OPTION,
                                        EclipseOptionPane.WARNING_MESSAGE);
                if (ret_val == EclipseOptionPane.NO_OPTION) {
                    cost_input.setValue(ev.getOldID());
                    return;
                }
            }
            
            // If the order has been invoiced, offer to apply the cost change
            // to the payable; a rejected change restores the old cost.
            String invNumber = order.getField(Ledger.INVOICE_ID);
            if(!invNumber.isEmpty()) {
                // The stored cost is read here, before slot 2 is overwritten below, so
                // applyCostChange() sees the actual difference between old and new cost.
                String  oldCost = ld.getField(LedgerDetail.LOT_TOL_INFOS, 2).toString();
                if(!applyCostChange(new_val, oldCost)) {
                    cost_input.setValue(ev.getOldID());
                    return;
                }
            }
            
            ld.setField(LedgerDetail.LOT_TOL_INFOS, 2, new_val);
            updateGPPercent();

        }
        else if (src.equals(gp_input)) {
            // The price is solved from the cost and GP% as cost / (1 - gp / 100); for example, a
            // cost of 750 at 25% gives 1000. Values of 100 or more are refused, because the
            // divisor would then be zero or negative.
            double cost = Tools.uniDouble(cost_input.getDisplayString());
            double gp = Tools.uniDouble(gp_input.getDisplayString());
            if (gp >= 100) {
                EclipseOptionPane.showErrorMessage("e1",
                            this,
                            "GP must be less than 100");
                gp_input.setValue(ev.getOldID());
                return;
            }
            double x = 1 - gp / 100.0;
            double price = cost * 100;
            if (x != 0) {
                price = cost / x;
            }

            // Save this as an R-M conversion
            String pr = Tools.iconvMR(price, 9);
            // The converted value goes into both ld and price_input, so the price shown matches
            // the stored one.
            ld.setField(LedgerDetail.LOT_TOL_INFOS, 1, "" + pr);
            price_input.setValue("" + pr);
        }
        else if (src.equals(followup_input)) {
            // Dates are compared as integers of their IDs. A date earlier than the host date is
            // refused and the old date is put back; the same day is allowed.
            String today = ToolsDateTime.getHostDate();
            if (Tools.uniInt(today) > Tools.uniInt(new_val)) {
                EclipseOptionPane
                            .showErrorMessage("inputValueChanged(3)",
                                        this,
                                        "Followup Date may not be before today.");
                followup_input.setDate(ev.getOldID());
            }
            else {
                ld.setField(LedgerDetail.LOT_FWUP_DT, new_val);
            }
        }
        else if (src.equals(completed_input)) {
            // The completion date follows the same rule: a date before today is refused and the
            // old date is restored.
            String today = ToolsDateTime.getHostDate();
            if (Tools.uniInt(today) > Tools.uniInt(new_val)) {
                EclipseOptionPane
                            .showErrorMessage("inputValueChanged(4)",
                                        this,
                                        "Followup Date may not be before today.");
                completed_input.setDate(ev.getOldID());
            }
            else {
                ld.setField(LedgerDetail.LOT_COMP_DT, new_val);
            }
        }
        else if (src.equals(factor_input)) {
            // checkLoad() reads the factor input's current ID. A factor whose product with the
            // break point exceeds 100% is refused, and the old value is restored.
            if (checkLoad()) {
                if (new_val.equals("")) {
                    // Field was cleared out: drop an existing override flag,
                    // else apply the factor from the control record
                    if (ld.getEField(LedgerDetail.LOT_LFACT_OVRD).toBoolean()) {
                        // Clearing an overridden factor only drops the override flag and leaves
                        // LOT_LFACT as stored.
                        ld.setField(LedgerDetail.LOT_LFACT_OVRD, "");
                    }
                    else {
                        EDynArray e = Tools
                                    .readControlRecord("",
                                                "LOT.BILL.LOAD.FACTOR",
                                                false);
                        // An empty first value in the LOT.BILL.LOAD.FACTOR control record falls
                        // back to 10.
                        if (!e.toBoolean(1))
                            e.setValue("10");
                        factor_input.setValue(e.toString(1));
                        ld.setField(LedgerDetail.LOT_LFACT, e.toString(1));
                    }
                }
                else {
                    // A typed factor is stored, marked with the * override flag in ld, and shown
                    // as overridden.
                    ld.setField(LedgerDetail.LOT_LFACT, new_val);
                    ld.setField(LedgerDetail.LOT_LFACT_OVRD, "*");
                    factor_input.setOverriden(true);
                }
            }
            else {
                factor_input.setValue(ev.getOldID());
            }
        }
        else if (src.equals(brkpoint_input)) {
            // Break points above 10000 are refused with a beep before checkLoad() runs. When
            // checkLoad() fails, the typed value stays in the input and ld is not changed.
            if (Tools.uniInt(new_val) > 10000) {
                Toolkit.getDefaultToolkit().beep();
                brkpoint_input.setValue(ev.getOldID());
                return;
            }
            if (checkLoad()) {
                if (new_val.equals("")) {
                    // Field was cleared out: drop an existing override flag,
                    // else apply the break point from the control record
                    if (ld.getEField(LedgerDetail.LOT_BRKPT_OVRD).toBoolean()) {
                        ld.setField(LedgerDetail.LOT_BRKPT_OVRD, "");
                    }
                    else {
                        EDynArray e = Tools
                                    .readControlRecord("",
                                                "LOT.BILL.LOAD.FACTOR",
                                                false);
                        // Value 2 of the same control record holds the default break point, which
                        // falls back to 10000 when empty.
                        if (!e.toBoolean(2))
                            e.set(2, "10000");
                        ld.setField(LedgerDetail.LOT_BRKPT, e.toString(2));
                        brkpoint_input.setValue(e.toString(2));
                    }
                    // Clearing always removes the overridden look, whether the flag was dropped or
                    // the default was reloaded.
                    brkpoint_input.setOverriden(false);
                }
                else {
                    brkpoint_input.setOverriden(true);
                    ld.setField(LedgerDetail.LOT_BRKPT, new_val);
                    ld.setField(LedgerDetail.LOT_BRKPT_OVRD, "*");
                }
            }
        }
    }

    /**************************************************************************
     * Method:  applyCostChange 
     * Description:  Asks whether to apply the lot cost change to the payable
     * 				 and, if so, adjusts the COGS of the current gens.
     * Returns: 	 false if the cost change must be rejected
     *************************************************************************/
    protected boolean applyCostChange(String newCost, String oldCost) {
        // A No answer returns true and leaves COGS unchanged. On Yes, an increase is added to the
        // current gen's COGS and a decrease is subtracted; for example, old cost 1000, new cost
        // 800 and COGS 300 leave COGS at 100. If the decrease exceeds COGS and some gen is open,
        // COGS drops to 0. If no gen is open, the user is shown the minimum cost (old cost minus
        // COGS, for example 1000 - 150 = 850) and false is returned.
        String prompt = "Apply Lot Cost Change to Payable?";
        int ret_val = EclipseOptionPane
                    .showConfirmDialog("applyCostChange",
                                this,
                                prompt,
                                "Apply Cost",
                                EclipseOptionPane.YES_NO_OPTION,
                                EclipseOptionPane.QUESTION_MESSAGE);

        if (ret_val == EclipseOptionPane.YES_OPTION) {
                
            EDynArray ldCOGS = new EDynArray(ld.getField(LedgerDetail.COGS));
            long difference   = Tools.uniLong(newCost) - Tools.uniLong(oldCost);
            long cogs = Tools.uniLong(ldCOGS.get(1, order.getGen()));
            if(difference > 0) {
                cogs = cogs  + difference;
            }
            else {
                difference = difference * - 1;
                if (difference > cogs) {                
                    if (!isAnyGenOpen()) {                        
                        long minimumCogsAllowed = Tools.uniLong(oldCost)
                                    - Tools.uniLong(cogs);
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setMaximumFractionDigits(2);
                        nf.setMinimumFractionDigits(2);
                        String cogsAllowed = nf
                                    .format(Tools
                                                .uniLong(Tools
                                                            .oconvMR(Long.valueOf(minimumCogsAllowed),
                                                                        9)));
                        EclipseOptionPane
                                    .showErrorMessage("notAppliedCostChange",
                                                this,
                                                "Lot Cost must be greather or equal than "
                                                            + cogsAllowed);
                        return false;
                    }
                    else {
                        cogs = 0;
                    }
                }
                else {
                    cogs = cogs - difference;
                }
            } 
            
            // The same value is written at the current gen and the direct gen positions, and then
            // the whole COGS field in ld is replaced.
            ldCOGS.set(1, order.getGen(), cogs);
            ldCOGS.set(1, order.getDirectGen(), cogs);
            ld.setField(LedgerDetail.COGS, ldCOGS.toString());
        }
        return true;
    }

    /**
     * Saves through updateData() and reports success. The load check runs only without detail
     * pricing, and a failed check puts focus on the factor input. changed is cleared only on
     * success, so a failed save keeps windowCloseAllowed() refusing the close.
     */
    protected boolean saveData(String comment) {
        // Check the load factor and break points
        if (!pricing_cb.isSelected()) {
            if (!checkLoad()) {
                factor_input.requestFocus();
                return false;
            }
        }

        updateFailed = false;
        updateData(comment);
        if (updateFailed)
            return false;
        changed = false;
        return true;
    }

    /**
     * Divides the factor ID by 10 and the break point ID by 100, and refuses a product above 100.
     * For example, IDs 50 and 2500 give 5.0 * 25.0 = 125 and show the error, while 40 and 2500
     * give exactly 100 and pass.
     */
    protected boolean checkLoad() {
        double lfact = Tools.uniDouble(factor_input.getID()) / 10.0;
        double brkpt = Tools.uniDouble(brkpoint_input.getID()) / 100.0;
        if (lfact * brkpt > 100) {
            String err_msg = "The product of the advance bill factor and the break point must not exceed 100%";
            EclipseOptionPane.showErrorMessage("checkLoad", this, err_msg);
            return false;
        }
        return true;
    }

    /**
     * View-only orders close without saving or checks. Otherwise a save runs when anything
     * changed, the lot is new, or ld differs from oldLd, after refreshing the description from the
     * trimmed input and collecting a reason-for-change comment. A failed save keeps the window
     * open. checkLost() then runs on every editable close; it only warns and does not block the
     * close.
     */
    @Override
    public boolean windowCloseAllowed() {
        if (!order.isViewOnly()) {
            if (changed || newLot || !oldLd.getLDArray().equals(ld.getLDArray())) {
                updateDescription(desc_input.getID().trim());

                StringBuffer comment = new StringBuffer();
                EclipseOptionPane
                            .showReasonForChangeDialog("closeLotStatus",
                                        this,
                                        false,
                                        "",
                                        comment,
                                        EclipseOptionPane.OK_OPTION);
                if (!saveData(comment.toString()))
                    return false;
            }
                
            checkLost();
        }
        return true;
    }

    /**
     * Packs each lot comment into row i of declaredInfo, with its ID in value 1 and its
     * lower-cased text in value 2. It then calls OE.LOT.BILL.STATUS.UPD with the order ID, current
     * gen, ldid, the new and old record arrays, and the change comment. Success clears the
     * new-item label and newLot.
     */
    protected void updateData(String change_comment) {
        EDynArray declaredInfo = new EDynArray();
        int i = 1;
        // A null comment set sends an empty declaredInfo array.
        if (comments != null)
            for (LotComment lc : comments.getCommentList()) {
                declaredInfo.set(i, 1, lc.getCommentID());
                declaredInfo.set(i, 2, Tools.lower(lc.getCommentText()));
                i++;
            }

        OESubroutine sub = new OESubroutine(order,
                    "OE.LOT.BILL.STATUS.UPD",
                    8);
        sub.setArg(0, order.getID());
        sub.setArg(1, order.getGen());
        sub.setArg(2, ld.getLDID());
        sub.setArg(3, ld.getLDArray());
        sub.setArg(4, oldLd.getLDArray());
        sub.setArg(5, change_comment);
        sub.setArg(7, declaredInfo);

        try {
            sub.call();
        }
        catch (Exception ex) {
            // A failing subroutine is reported and the new lot flag and label are kept, so the
            // save is reported as failed.
            ex.printStackTrace();
            EclipseOptionPane.showErrorMessage("updateData",
                        this,
                        "Error encountered while calling OE.LOT.BILL.STATUS.UPD.");
            updateFailed = true;
            return;
        }

        newItemLabel.setText("");
        newLot = false;
    }

    /**
     * Loading waits until the frame opens, so the inputs created by initContent() exist when
     * displayVars() fills them.
     */
    @Override
    public void frameOpened(EclipseFrameEvent ev) {
        display();
    }

    /**
     * Passes the order ID, the current gen as a string, ldid and getQSign() to the INIT
     * subroutine, and reads the results from slots 4 and 5. ld and oldLd are each set from a
     * separate copy of slot 5, so editing ld leaves oldLd as the baseline. On failure the error
     * dialog is shown and the error is logged, and the inputs keep whatever they held before.
     */
    protected void display() {
        try {
            OESubroutine sbr = new OESubroutine(order,
                        "OE.LOT.BILL.STATUS.INIT",
                        6);
            sbr.setArg(0, order.getID());
            sbr.setArg(1, "" + order.getGen());
            sbr.setArg(2, ld.getLDID());
            sbr.setArg(3, order.getQSign());
            sbr.call();
            vars = new EDynArray(sbr.getArg(4));
            ld.setRec(new EDynArray(sbr.getArg(5)));
            oldLd.setRec(new EDynArray(sbr.getArg(5)));
            newLot = vars.toBoolean(14);

            displayVars();
        }
        catch (Exception e) {
            final String msg = "Error encountered while calling OE.LOT.BILL.STATUS.INIT.";
            final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);          
        }
    }

    /**
     * Remaining A/R is price minus A/R billed, and remaining A/P is cost minus A/P billed, both
     * read from the display strings. For example, 1500.00 and 400.00 give 1100.00. Both labels
     * always show exactly two decimals.
     */
    protected void updateRemainingLabels() {
        double remaining_ar = Tools.uniDouble(price_input.getDisplayString())
                    - Tools.uniDouble(ar_input.getDisplayString());
        double remaining_ap = Tools.uniDouble(cost_input.getDisplayString())
                    - Tools.uniDouble(ap_input.getDisplayString());
        
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        
        apRemaining.setText(nf.format(remaining_ap));
        arRemaining.setText(nf.format(remaining_ar));
    }

    /**************************************************************************
     * Method: displayVars Description:
     * 
     * VAR 1 VENDOR VAR 2 DESCRIPTION VAR 3 DETAIL PRICING FLAG VAR 4 PRICE
     * VAR 5 COST VAR 6 A/R BILLED VAR 7 A/P BILLED VAR 8 NEXT FOLLOWUP DATE
     * VAR 9 ESTIMATED COMPLETE DATE VAR 10 ADVANCE BILL FACTOR VAR 11
     * BREAKPOINT VAR 12 GP% VAR 13 CURRENCY VAR 14 NEW LOT FLAG
     *
     *************************************************************************/
    protected void displayVars() {
        // Fills the inputs from vars by position and recomputes the remaining labels once the
        // amounts are set. Under detail pricing, the factor and break point show empty, and the
        // price, cost, factor and break point inputs are disabled. A view-only order switches the
        // pane to view-only instead of re-enabling these inputs.
        vendor_input.setValue(vars.get(1).toString());
        desc_input.setID(vars.get(2).toString());

        boolean det_pricing = Tools.uniBoolean(vars.get(3));
        pricing_cb.setSelected(det_pricing);

        price_input.setEnabled(!det_pricing);
        cost_input.setEnabled(!det_pricing);
        brkpoint_input.setEnabled(!det_pricing);
        factor_input.setEnabled(!det_pricing);

        price_input.setValue(vars.get(4));
        cost_input.setValue(vars.get(5));
        ar_input.setValue(vars.get(6));
        ap_input.setValue(vars.get(7));
        updateRemainingLabels();

        followup_input.setDate(vars.get(8).toString());
        completed_input.setDate(vars.get(9).toString());

        if (det_pricing) {
            factor_input.setValue("");
            brkpoint_input.setValue("");
        }
        else {
            factor_input.setValue(vars.get(10));
            brkpoint_input.setValue(vars.get(11));
        }
        gp_input.setValue(vars.get(12));

        // The currency text is set only when vars position 13 is truthy; otherwise the label keeps
        // its current text.
        if (Tools.uniBoolean(vars.get(13)))
            currency_label.setText("Currency : " + vars.get(13));

        if (order.isViewOnly()) {
            setViewOnly(true);
            view_only_label.setText("View Only");
        }
        else {
            price_input.setEnabled(!det_pricing);
            cost_input.setEnabled(!det_pricing);
            brkpoint_input.setEnabled(!det_pricing);
            factor_input.setEnabled(!det_pricing);
        }

        // Mirrors newLot from vars position 14; updateData() clears the label again after a
        // successful save.
        if (newLot) {
            newItemLabel.setText("New Item");
        }
        else {
            newItemLabel.setText("");
        }
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * The item labels double as the action commands tested in actionPerformed(), so each label
     * here must match its string there exactly.
     */
    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];

        menus[0] = new EMenu("File", 'F', this);
        menus[0].addItem("Material Detail", 'D', 0, this);
        menus[0].addSeparator();

        EMenu change_log_menus = new EMenu("Lot Change Log", 'C', this);
        change_log_menus.addItem("General Comments", 'G', 0, this);
        change_log_menus.addItem("Billing Comments", 'B', 0, this);
        change_log_menus.addItem("Ledger Item (Cost)", 'C', 0, this);
        change_log_menus.addItem("Ledger Item (GP%)", 'P', 0, this);
        menus[0].add(change_log_menus);

        menus[0].addItem("Save", 'S', 0, this, true, false);

        menus[0].addSeparator();
        menus[0].addItem("Exit", 'x', 0, this);
        return menus;
    }

    /**
     * Builds the inputs, registers this pane as the listener on each editable one, and lays out
     * the vendor on top, the description in the center, and the amounts, dates, factors and status
     * bar at the bottom. Vendor, A/R and A/P are disabled and only display values that
     * displayVars() fills.
     */
    @Override
    public void initContent() {
        // Fields
        vendor_input = new InputField("vendor", null, 35, true);
        vendor_input.setEnabled(false);
        desc_input = new TextAreaInput("desc", 3, 35);
        desc_input.addInputChangeListener(this);
        pricing_cb = new EclipseCheckBox("Material Detail Pricing",
                    "Material Detail Pricing");
        pricing_cb.addActionListener(this);
        
        price_input = new NumberInput("prc", 2, 9, true);
        price_input.setPreferredWidth(16);
        price_input.addInputChangeListener(this);
        cost_input = new NumberInput("cost", 2, 9, true);
        cost_input.setPreferredWidth(16);
        cost_input.addInputChangeListener(this);
        ar_input = new NumberInput("ar", 2, 9, true);
        ar_input.setEnabled(false);
        ap_input = new NumberInput("ap", 2, 9, true);
        ap_input.setEnabled(false);

        followup_input = new DateInput("followup");
        followup_input.setPreferredWidth(8);
        followup_input.addInputChangeListener(this);
        completed_input = new DateInput("complete");
        completed_input.addInputChangeListener(this);
        factor_input = new NumberInput("factor", 1, 1, true);
        factor_input.addInputChangeListener(this);

        gp_input = new NumberInput("gp", 2, true);
        gp_input.setPreferredWidth(5);
        gp_input.addInputChangeListener(this);

        brkpoint_input = new NumberInput("break", 2, 2, true);
        brkpoint_input.addInputChangeListener(this);
        addViewOnlyComponent(desc_input);
        addViewOnlyComponent(pricing_cb);
        addViewOnlyComponent(cost_input);
        addViewOnlyComponent(price_input);
        addViewOnlyComponent(completed_input);
        addViewOnlyComponent(followup_input);
        addViewOnlyComponent(factor_input);
        addViewOnlyComponent(brkpoint_input);

        // Panels
        InputPanel top = new InputPanel();
        top.add("Vendor", vendor_input);
        top.setBorder(BorderFactory.createTitledBorder(""));

        JPanel center = new JPanel(new BorderLayout());
        center.add(desc_input, BorderLayout.CENTER);
        center.setBorder(BorderFactory.createTitledBorder("Description"));

        // The remaining labels are created empty here and are filled only by
        // updateRemainingLabels().
        arRemaining = new JLabel();
        arRemaining.setHorizontalAlignment(SwingConstants.RIGHT);
        arRemaining.setForeground(UIManager
                    .getColor("EclipseLabelValueColor"));
        
        apRemaining = new JLabel();
        apRemaining.setHorizontalAlignment(SwingConstants.RIGHT);
        apRemaining.setForeground(UIManager
                    .getColor("EclipseLabelValueColor"));

        JPanel lp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        // Row 1
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0;
        lp.add(new JLabel("Lot Price"), gc);
        gc.gridx = 1;
        gc.weightx = 1;
        lp.add(price_input, gc);
        gc.weightx = 0;
        gc.gridx = 2;
        lp.add(new JLabel("Lot Cost"), gc);
        gc.gridx = 3;
        gc.weightx = 1;
        lp.add(cost_input, gc);

        // Row 2
        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 0;
        lp.add(new JLabel("A/R Billed"), gc);
        gc.gridx = 1;
        gc.weightx = 1;
        lp.add(ar_input, gc);
        gc.gridx = 2;
        gc.weightx = 0;
        lp.add(new JLabel("A/P Billed"), gc);
        gc.gridx = 3;
        gc.weightx = 1;
        lp.add(ap_input, gc);

        // Row 3 Separator
        gc.gridx = 0;
        gc.gridy = 2;
        lp.add(new JLabel(""), gc);
        gc.gridx = 1;
        gc.weightx = 1;
        lp.add(new JSeparator(JSeparator.HORIZONTAL), gc);
        gc.gridx = 2;
        gc.weightx = 0;
        lp.add(new JLabel(""), gc);
        gc.gridx = 3;
        gc.weightx = 1;
        lp.add(new JSeparator(JSeparator.HORIZONTAL), gc);

        // Row 4 - Remaining
        gc.gridx = 0;
        gc.gridy = 3;
        gc.weightx = 0;
        lp.add(new JLabel("A/R Remaining"), gc);
        gc.gridx = 1;
        gc.weightx = 1;
        lp.add(arRemaining, gc);
        gc.gridx = 2;
        gc.weightx = 0;
        lp.add(new JLabel("A/P Remaining"), gc);
        gc.gridx = 3;
        gc.weightx = 1;
        lp.add(apRemaining, gc);

        lp.setBorder(BorderFactory.createTitledBorder(""));

        JPanel op = new JPanel(new GridBagLayout());
        // Row 1
        gc.gridx = 0;
        gc.gridy = 0;
        op.add(new JLabel("Next Followup Date"), gc);
        gc.gridx = 1;
        gc.weightx = 1;
        op.add(followup_input, gc);
        gc.weightx = 0;
        gc.gridx = 2;
        op.add(new JLabel(""), gc);
        gc.gridx = 3;
        op.add(pricing_cb);

        // Row 2
        gc.gridx = 0;
        gc.gridy = 1;
        op.add(new JLabel("Estimated Complete Date"), gc);
        gc.gridx = 1;
        op.add(completed_input, gc);
        gc.gridx = 2;
        op.add(new JLabel("Gross Profit %"), gc);
        gc.gridx = 3;
        op.add(gp_input, gc);

        // Row 3
        gc.gridx = 0;
        gc.gridy = 2;
        op.add(new JLabel("Advance Billing Factor"), gc);
        gc.gridx = 1;
        op.add(factor_input, gc);
        gc.gridx = 2;
        op.add(new JLabel("BreakPoint"), gc);
        gc.gridx = 3;
        op.add(brkpoint_input, gc);

        op.setBorder(BorderFactory.createTitledBorder(""));

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(lp, BorderLayout.NORTH);
        bottom.add(op, BorderLayout.CENTER);

        // Statusbar
        currency_label = new JLabel();
        EclipseStatusBar sbar = new EclipseStatusBar();
        sbar.add(new JLabel("Order : " + order.getID()),
                    5,
                    1.0);
        sbar.add(currency_label, 5, 0.5);
        view_only_label = new JLabel("");
        view_only_label.setForeground(Color.red);

        newItemLabel = new JLabel();
        newItemLabel.setForeground(Color.RED);

        sbar.add(newItemLabel, 5, 0.5);
        sbar.add(view_only_label, 5, 0.5);
        bottom.add(sbar, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        setTitle("Lot Item Status");
    }
    
    /**
     * Checks if any gen of this lot item (or any gen, when gens are shared
     * through a master job or child orders) has status "D".
     * @return flag true if such a gen is open.
     */
    private boolean isAnyGenOpen() {
        // shareGen is true when the first value of MASTER_JOB_BID or value 2 of CHILD_ORDERS is
        // non-empty. In that case every gen counts; otherwise only gens whose lot bill flag equals
        // this ldid count. The gen count comes from the GEN_ID values, and statuses and flags are
        // read at the same positions, so an order with no gens returns false.
        boolean shareGen = !order.getEField(Ledger.MASTER_JOB_BID).get(1, 1)
                    .equalsString("")
                    || !order.getEField(Ledger.CHILD_ORDERS).get(1, 2)
                                .equalsString("");
        EDynArray gidIDs = order.getAllGensEField(Ledger.GEN_ID);
        EDynArray statuses = order.getAllGensEField(Ledger.ORDER_STATUS);
        EDynArray lotFlags = order.getAllGensEField(Ledger.LOT_BILL_FLAG);
        String ldid = ld.getLDID();
        int gnCt = gidIDs.dcount(1);
        for (int tgn = 1; tgn <= gnCt; tgn++) {
            if (lotFlags.get(1, tgn).equalsString(ldid) || shareGen) {
                if (statuses.get(1, tgn).equalsString("D")) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Checks if any gen has detail shipped and invoiced.
     * @return flag true when detail has been invoiced.
     */
    private boolean hasLotItemInvoiced() {
        // Uses the same shareGen rule as isAnyGenOpen(). A counted gen qualifies when its shipped
        // plus non-stock quantity, each summed and cast to int, is nonzero and its invoice ID is
        // non-empty. The first such gen returns true.
        boolean shareGen = !order.getEField(Ledger.MASTER_JOB_BID).get(1, 1)
                    .equalsString("")
                    || !order.getEField(Ledger.CHILD_ORDERS).get(1, 2)
                                .equalsString("");
        EDynArray gidIDs = order.getAllGensEField(Ledger.GEN_ID);
        EDynArray invNums = order.getAllGensEField(Ledger.INVOICE_ID);
        EDynArray lotFlags = order.getAllGensEField(Ledger.LOT_BILL_FLAG);
        String ldid = ld.getLDID();
        EDynArray qtyShp = ld.getEField(LedgerDetail.QTY_SHIPPED);
        EDynArray qytNonStk = ld.getEField(LedgerDetail.QTY_NONSTK);
        int gnCt = gidIDs.dcount(1);
        for (int tgn = 1; tgn <= gnCt; tgn++) {
            if (lotFlags.get(1, tgn).equalsString(ldid) || shareGen) {
                int qst = (int) Tools.sum(qtyShp.get(1, tgn))
                            + (int) Tools.sum(qytNonStk.get(1, tgn));
                if (qst != 0) {
                    if (!invNums.get(1, tgn).equalsString("")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * 
     * @return EDynArray of billed lot price , billed lot cost by adding
     * the price and COGS of all shipped gens with status "I".
     */
    private EDynArray getBilledAmounts() {
        // Counted gens with nonzero shipped plus non-stock quantity and status "I" add their PRICE
        // and COGS values at that gen. For example, two such gens priced 600 and 400 put 1000 in
        // value 1, and value 2 holds the matching cost total. With no such gens, both values are
        // 0.
        EDynArray billedAmounts = new EDynArray();
        long billedLotPrice = 0;
        long billedLotCost = 0;
        boolean shareGen = !order.getEField(Ledger.MASTER_JOB_BID).get(1, 1)
                    .equalsString("")
                    || !order.getEField(Ledger.CHILD_ORDERS).get(1, 2)
                                .equalsString("");
        EDynArray gidIDs = order.getAllGensEField(Ledger.GEN_ID);
        EDynArray statuses = order.getAllGensEField(Ledger.ORDER_STATUS);
        EDynArray lotFlags = order.getAllGensEField(Ledger.LOT_BILL_FLAG);
        String ldid = ld.getLDID();
        EDynArray qtyShp = ld.getEField(LedgerDetail.QTY_SHIPPED);
        EDynArray qytNonStk = ld.getEField(LedgerDetail.QTY_NONSTK);
        EDynArray ldPrice = ld.getEField(LedgerDetail.PRICE);
        EDynArray ldCogs = ld.getEField(LedgerDetail.COGS);
        int gnCt = gidIDs.dcount(1);
        for (int tgn = 1; tgn <= gnCt; tgn++) {
            if (lotFlags.get(1, tgn).equalsString(ldid) || shareGen) {
                int qst = (int) Tools.sum(qtyShp.get(1, tgn))
                            + (int) Tools.sum(qytNonStk.get(1, tgn));
                if (qst != 0) {
                    if (statuses.get(1, tgn).equalsString("I")) {
                        billedLotPrice += Tools.uniLong(ldPrice.get(1, tgn));
                        billedLotCost += Tools.uniLong(ldCogs.get(1, tgn));
                    }
                }
            }
        }
        billedAmounts.set(1, billedLotPrice);
        billedAmounts.set(2, billedLotCost);
        return billedAmounts;
    }   
    
    /**
     * Show an error message if open totals do not tie out.
     */
    private void checkLost() {
        // Checks only when no gen is open and some shipped gen is invoiced. In that case the lot
        // price and cost in LOT_TOL_INFOS must equal the billed sums exactly, and a mismatch in
        // either one shows the error. It returns nothing, so callers cannot stop on it.
        if (!isAnyGenOpen() && hasLotItemInvoiced()) {
            long lotPrice = Tools.uniLong(ld.getEField(LedgerDetail.LOT_TOL_INFOS)
                        .get(1, 1));
            long lotCost = Tools.uniLong(ld.getEField(LedgerDetail.LOT_TOL_INFOS)
                        .get(1, 2));
            EDynArray billedAmounts = getBilledAmounts();
            if (Tools.uniLong(billedAmounts.get(1)) != lotPrice
                        || Tools.uniLong(billedAmounts.get(2)) != lotCost) {
                EclipseOptionPane
                            .showErrorMessage("appliedCostChange",
                                        this,
                                        "You Have Open Totals Without Open Gens");
                return;
            }
        }
    }
}
