/*
 * Edits one subtotal line of an order: the sales amount, a cost amount that switches between COGS
 * and cost, the gross-profit percent, a show-item-price flag, a back-to target and a comment. On
 * open, frameOpened first settles the price-edit right, and getData then loads the values and
 * per-field permissions from an order subroutine, locking fields as those rights dictate. Edits
 * pass through inputValueChanged, which keeps subtotal, cost amounts and GP% consistent through
 * dispGPPct and marks the dialog changed. saveData, reached from OK or the close prompt, sends the
 * original and new figures to an update subroutine, repeating the call while it returns messages
 * that need user responses.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.GlobalCostValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.YNValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Subtotal dialog
 */

public class SubtotalsDialog extends ContentPane implements ActionListener, InputChangeListener {
    private static final long serialVersionUID = -5000982669420297077L;

    /**
     * Gross-profit modes are 0 and 1 so that toggleGPMode can flip them with 1 - mode.
     */
    protected static final int WEIGHTED_GP = 0;
    protected static final int FLAT_GP = 1;
    /**
     * Cost modes are 0 and 1 for the same 1 - mode toggle; saveData sends cost_mode + 1, so the
     * update subroutine receives 1 for COGS and 2 for cost.
     */
    protected static final int COGS = 0;
    protected static final int COST = 1;
    public static final String OK = "OK";
    public static final String CANCEL = "CANCEL";

    /**
     * Order owning the subtotal; every subroutine call takes its ID and generation from here.
     */
    protected Ledger order;
    /**
     * Six view/edit rights filled by getData from the key list the data subroutine returns; they
     * decide which cost amount is shown, whether cost is editable, and whether P orders in bid or
     * open status may be edited.
     */
    protected boolean cogs_view_ok;
    protected boolean cogs_edit_ok;
    protected boolean cost_view_ok;
    protected boolean cost_edit_ok;
    protected boolean poe_bid_edit_ok;
    protected boolean poe_open_edit_ok;
    /**
     * Only ever cleared by getData, when at most one of the two cost views is allowed.
     */
    protected boolean toggle_cost_ok;

    /**
     * ldid names the subtotal line, row is its zero-based position in the caller (sent to the
     * subroutine as row + 1), and line_xref is kept as given.
     */
    public SubtotalsDialog(Ledger order, String ldid, int row, String line_xref) {
        super("Subtotal - " + order.getID());
        this.order = order;
        this.ldid = ldid;
        this.row = row;
        this.line_xref = line_xref;
        setNoWindowCloseIfUnvalidated(true);
    }

    @Override
    public String getTitle() {
        // Falls back to the bare prefix when no order is set, so building the title never
        // dereferences null.
        if (order != null)
            return "Subtotal - " + order.getID();
        else
            return "Subtotal - ";
    }

    /**
     * Lets the caller retarget the dialog at another subtotal line before data is loaded.
     */
    public void setLDID(String ldid) {
        this.ldid = ldid;
    }

    @Override
    public String getReturnValue() {
        // OK after a successful save, CANCEL otherwise; it starts as CANCEL so closing without
        // saving reports cancel.
        return return_value;
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // Runs once the window is visible. The price-edit right must be settled before getData,
        // because getData passes price_edit_key to the subroutine and uses it when it recomputes
        // GP%.
        subtotal.requestFocus();
        gp_err = new EDynArray("");
        price_edit_key = true;
        priceRestrictedView = false;

        // A default price key below 1 starts the order with no price editing, but a closed (I/R)
        // or active (A) status then replaces that result with the matching mode-prefixed
        // authorization key.
        if (Tools.uniInt(order.getDefaultPriceKey()) < 1)
            price_edit_key = false;
        if (order.getField(Ledger.ORDER_STATUS).equals("I") || order.getField(Ledger.ORDER_STATUS).equals("R")) {
            price_edit_key = Authorization.checkKey(order.getMode() + "OE.CLOSED.PRC.EDIT");
        } else {
            if (order.getField(Ledger.ORDER_STATUS).equals("A")) {
                price_edit_key = Authorization.checkKey(order.getMode() + "OE.OPEN.PRC.EDIT");
            }
        }
        // Even with edit rights, a subtotal covering price-restricted lines is shown read-only
        // unless the user holds the override key; priceRestrictedView records this so saveData
        // skips the restricted-auth prompt.
        if (price_edit_key) {
            // We have some price edit authorization - check for price restricted state
            if (!Authorization.checkKey("SOE.OVRD.NO.PRC.CHANGE") &&
                subtotalIsPriceRestricted()) {
                priceRestrictedView = true;
                price_edit_key = false;
            }
        }
        // View-only state and data loading come before the disabling below, so the disabled state
        // sticks after getData sets the values.
        setViewOnly(order.isViewOnly());
        getData();
        // Without the price-edit right, every amount and option field is disabled and focus goes
        // to the comment, which stays editable.
        if (!price_edit_key) {
            subtotal.setEnabled(false);
            cost.setEnabled(false);
            gp_pct.setEnabled(false);
            weight.setEnabled(false);
            load_factor.setEnabled(false);
            show_item_prc.setEnabled(false);
            back_to.setEnabled(false);
            comment.requestFocus();
        }
    }

    /**
     * Asks two subroutines whether this subtotal covers restricted pricing: the first returns the
     * start and end positions of the subtotal's lines, the second checks those lines' price
     * authorization. Any failure is logged and treated as not restricted.
     */
    private boolean subtotalIsPriceRestricted(){
        boolean priceRestrict = false;
        String subName = "OE.SUBTOTALS.INIT.GET.POS";
        try {
            // On first open ld_array is still null because getData has not run yet, so an empty
            // string is sent in its place.
            OESubroutine subr = new OESubroutine(order, subName, 6, false, ldid, ld_array == null ? "" : ld_array.toString());
            subr.setArg(0, Integer.toString(order.getGen()));
            subr.setArg(1, ldid);
            subr.setArg(2, ldid_list);
            subr.call();

            // These positions are stored in the shared fields and are overwritten again when
            // getData runs.
            start_pos = subr.getArg(4);
            end_pos = subr.getArg(5);

            // Collects the line IDs at positions start..end of the order's open items into one
            // attribute, e.g. start 3 and end 5 yields the 3rd, 4th and 5th open items.
            EDynArray sub_ldids = new EDynArray();
            EDynArray all_ldids = new EDynArray(order.getField(Ledger.OPEN_ITEMS));
            int spos = Tools.uniInt(start_pos);
            int epos = Tools.uniInt(end_pos);
            for(int i=spos;i<=epos;i++){
                sub_ldids.append(1, all_ldids.toString(1, i));
            }

            subName = "OE.CHECK.PRC.AUTH";
            subr = new OESubroutine(order, subName, 5);
            subr.setArg(0, order.getID());
            subr.setArg(1, Integer.toString(order.getGen()));
            subr.setArg(2, sub_ldids);
            subr.setArg(3, "");
            subr.setArg(4, "");
            subr.call();

            // The last argument returns the restricted flag as a boolean-like string.
            priceRestrict = Tools.uniBoolean(subr.getArg(4));
        } catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine " + subName + ".", e);
        }
        return priceRestrict;
    }

    @Override
    public boolean windowCloseAllowed() {
        // Closing with unsaved edits offers save, discard or cancel: yes closes only if saveData
        // succeeds, no discards the edits, and any other answer keeps the window open.
        if (changed) {
            int op = EclipseOptionPane.showSaveDialog("saveSubtotalsDialog", this);

            if (op == EclipseOptionPane.YES_OPTION)
                return saveData();
            else if (op == EclipseOptionPane.NO_OPTION)
                return true;
            else
                return false;
        } else return true;
    }

    @Override
    public void initContent() {
        // Builds a four-column grid: column 0 holds labels and the two toggle buttons, column 1
        // the subtotal, cost, a separator and GP%, columns 2 and 3 weight, load factor and
        // show-item-price, then a full-width Back To row.
        JPanel top = new JPanel(new GridBagLayout());
        top.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 5));
        subtotal = new NumberInput("Subtotal", 2, 2, true);
        subtotal.setPreferredWidth(12);
        subtotal.setNegativesAllowed(true);
        cost_validation = new GlobalCostValidation();
        cost = new NumberInput("Cost", 2, 2, true, cost_validation);
        cost.setNegativesAllowed(true);
        gp_pct = new NumberInput("GP%", 2, 2, true);
        gp_pct.setNegativesAllowed(true);

        // Weight precision comes from a common setting when it parses to a positive integer;
        // otherwise four decimals are used.
        int prdw = 4;
        String prd_weight = Common.getField(51);
        if (prd_weight != null && Tools.uniInt(prd_weight) > 0)
            prdw = Tools.uniInt(prd_weight);

        weight = new NumberInput("Weight", prdw, prdw, true);
        // Weight and load factor are display-only; they are filled by getData and never edited
        // here.
        weight.setEditable(false);
        weight.setPreferredWidth(12);
        weight.setNegativesAllowed(true);
        load_factor = new NumberInput("LoadFactor", 2, 4, true);
        load_factor.setEditable(false);
        show_item_prc = new InputField("showitem", new YNValidation(), -1, false);
        back_to = new InputField("backto", null, -1, false);
        comment = new TextAreaInput("comment", 5, 35);
        // Moves focus from subtotal to cost and from cost to GP%, in entry order.
        setComponentAfter(subtotal, cost);
        setComponentAfter(cost, gp_pct);
        // Weight, load factor and show-item-price have no change listener, so edits to them
        // neither update the amounts nor mark the dialog changed.
        subtotal.addInputChangeListener(this);
        cost.addInputChangeListener(this);
        gp_pct.addInputChangeListener(this);
        back_to.addInputChangeListener(this);
        comment.addInputChangeListener(this);
        // Both toggle buttons use this class as their listener; actionPerformed tells them apart
        // by source, because their labels change with the mode.
        cost_type = buildToggleButton('s', "COGS");
        gp_type = buildToggleButton('G', "GP% Weighted");
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(0, 5, 5, 0);
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridx = 0;
        gc.gridy = 0;
        top.add(new JLabel("Subtotal"), gc);
        gc.gridy++;
        top.add(cost_type, gc);
        // Row 2 of column 0 is skipped so the GP% toggle lines up with the GP% field below the
        // separator.
        gc.gridy++;
        gc.gridy++;
        top.add(gp_type, gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 0.5;
        top.add(subtotal, gc);
        gc.gridy++;
        top.add(cost, gc);
        gc.gridy++;
        top.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
        gc.gridy++;
        top.add(gp_pct, gc);
        gc.gridx = 2;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.insets.left = 10;
        top.add(new JLabel("Weight"), gc);
        gc.gridy++;
        top.add(new JLabel("Load Factor"), gc);
        gc.gridy++;
        // Show Item Price spans rows 2 and 3 in both label and field columns, filling the height
        // taken by the separator and GP%.
        gc.gridheight = 2;
        top.add(new JLabel("Show Item Price"), gc);
        gc.gridheight = 1;
        gc.gridx = 3;
        gc.gridy = 0;
        gc.weightx = 0.5;
        gc.insets.left = 5;
        top.add(weight, gc);
        gc.gridy++;
        top.add(load_factor, gc);
        gc.gridy++;
        gc.gridheight = 2;
        gc.fill = GridBagConstraints.HORIZONTAL;
        top.add(show_item_prc, gc);
        gc.gridheight = 1;
        // The Back To panel starts at row 4 and spans all four columns.
        gc.gridx = 0;
        gc.gridy = 4;
        gc.weightx = 1;
        gc.gridwidth = 4;
        JPanel bt = new JPanel(new BorderLayout());
        bt.setBorder(BorderFactory.createTitledBorder("Back To"));
        bt.add(back_to);
        top.add(bt, gc);
        JPanel center = new JPanel(new BorderLayout());
        JLabel border_lbl = new JLabel("Comment");
        border_lbl.setDisplayedMnemonic('m');
        border_lbl.setLabelFor(comment);
        center.setBorder(new LabelBorder(center, border_lbl, 2));
        center.add(comment);
        bottom = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        //Average Per Unit Button
        EButton avg_b = new EButton("", "Avg Per Unit");
        avg_b.addActionListener(this);
        bottom.add(avg_b);
        EButton b = new EButton("", OK);
        b.setMnemonic('O');
        b.addActionListener(this);
        bottom.add(b);
        cancelButton = new EButton("cancelBtn", "Cancel");
        cancelButton.setMnemonic('C');
        // Turning off input verification on Cancel lets the user leave even when the focused field
        // holds an invalid value.
        cancelButton.setVerifyInputWhenFocusTarget(false);
        cancelButton.addActionListener(this);
        bottom.add(cancelButton);
        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        // Must run after every input and toggle button exists, since it registers each of them.
        addViewOnly();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        String cmd = e.getActionCommand();

        // Toggle buttons are matched first by source; the remaining buttons are matched by the
        // literal text of their action command.
        if (src.equals(gp_type)) {
            toggleGPMode();
        } else if (src.equals(cost_type)) {
            toggleCostMode();
        } else if (cmd.equals(OK)) {
            if (saveData())
                closeWindow();
        } else if (cmd.equals("Cancel")) {
            // Clearing changed before closing stops windowCloseAllowed from offering to save the
            // edits being discarded.
            return_value = CANCEL;
            changed = false;
            closeWindow();
        } else if (cmd.equals("Avg Per Unit")) {
            setAvgPerUnit();
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {
        Object src = e.getSource();
        String old_value = e.getOldID();
        String new_value = e.getNewID();
        // A new cost is checked for sign against the old one: dividing old by new is negative only
        // when the signs differ, e.g. 100 to -50 gives -2 and is rejected, while an old 0 or a new
        // "0" always passes.
        if (src.equals(cost)) {
            if (cost_mode == COGS) {
                // COGS mode
                if (!new_value.equals("0") && //
                    Tools.uniDouble(old_value) / Tools.uniDouble(new_value) < 0) {
                    EclipseOptionPane.showErrorMessage("ERR_1",
                            this,
                            "Subtotal COGS must be the same sign.",
                            getTitle());
                    cost.setID(old_value);
                    return;
                }
                // The entered value is rounded to a whole number, e.g. 12.6 becomes "13", before
                // being stored as the COGS amount.
                cogs_amt = Long.toString(Math.round(Tools.uniDouble(new_value)));
                // Copy to cost if needed
                if (copy_cost.equals("1")) {
                    cost_amt = cogs_amt;
                } else if ((copy_cost.equals("2") || copy_cost.equals("4")) && order.hasDirect()) {
                    cost_amt = cogs_amt;
                }
            } else {
                // COST mode
                if (!new_value.equals("0") && //
                    Tools.uniDouble(old_value) / Tools.uniDouble(new_value) < 0) {
                    EclipseOptionPane.showErrorMessage("ERR_2",
                            this,
                            "Subtotal cost must be the same sign.",
                            getTitle());
                    cost.setID(old_value);
                    return;
                }

                // Same as the COGS branch, with the copy running from cost to COGS.
                cost_amt = Long.toString(Math.round(Tools.uniDouble(new_value)));
                // Copy to cogs if needed
                if (copy_cost.equals("1")) {
                    cogs_amt = cost_amt;
                } else if ((copy_cost.equals("2") || copy_cost.equals("4")) && order.hasDirect()) {
                    cogs_amt = cost_amt;
                }
            }
            // Recomputes GP% from the new cost and refreshes the cost field.
            dispGPPct();
            value_changed = true;
        } else if (src.equals(subtotal)) {
            // A subtotal edit must first pass the matrix price-override check for the subtotal's
            // lines; if it is refused the old value is restored.
            if (!checkMatrixPriceOverride()) {
                subtotal.setID(old_value);
                return;
            }
            if (!new_value.equals("0") && //
                Tools.uniDouble(old_value) / Tools.uniDouble(new_value) < 0) {
                EclipseOptionPane.showErrorMessage("ERR_3",
                        this,
                        "Subtotal Sales must be the same sign.",
                        getTitle());
                subtotal.setID(old_value);
                return;
            }
            // Setting the rounded value does not go through setID, so it is not treated as a fresh
            // user edit.
            subtotal.setValue(Long.toString(Math.round(Tools.uniDouble(new_value))));
            dispGPPct();
            value_changed = true;
        } else if (src.equals(gp_pct)) {
            if (!checkMatrixPriceOverride()) {
                gp_pct.setID(old_value);
                return;
            }
            // Compute the new subtotal
            double new_sls;
            double divisor;
            if (cost_mode == COGS) {
                divisor = Tools.uniDouble(cogs_amt);
            } else {
                divisor = Tools.uniDouble(cost_amt);
            }
            percent = gp_pct.getValue().get(1, 1).toString();
            new_sls = divisor / (1 - Tools.uniDouble(Tools.oconvMR(new_value, 2)) / 100);
            // Setting the subtotal through setID raises a subtotal change, which reruns the sign
            // check and dispGPPct with the new sales.
            subtotal.setID(Double.toString(new_sls));
            value_changed = true;
        } else if (src.equals(back_to)) {
            // Changing the back-to target reloads the data for the new range and, through
            // back_to_changed, resets the original amounts used by saveData.
            back_to_changed = true;
            getData();
        }
        // Reached only when no check above rejected the edit, so the dialog counts as changed only
        // after an accepted input, comment edits included.
        changed = true;
    }

    /**
     * Calls the data subroutine and spreads its arguments over the dialog: amounts, permission
     * keys, copy-cost rule, valid back-to targets and the line range. It runs on open and again
     * after each back-to change.
     */
    protected void getData() {
        try {
            String bkto;
            // The "Top of Order" choice is sent by its display text; any other target is sent by
            // its ID.
            if (back_to.getDisplayString().equals("Top of Order")) {
                bkto = "Top of Order";
            } else {
                bkto = back_to.getID();
            }
            OESubroutine subr = new OESubroutine(order, "JAVA.SUBTOTALS.GET.DATA", 22, true, ldid);
            subr.setArg(0, order.getID());
            subr.setArg(1, Integer.toString(order.getGen()));
            subr.setArg(2, ldid);
            // With no line list yet, an uninvoiced order uses its open items, and an invoiced one
            // uses its items on the current generation raised by Tools.raise.
            if ((ldid_list == null) || (ldid_list.equals(""))) {
                if (order.getField(Ledger.INVOICE_ID).equals("")) {
                    ldid_list = order.getField(Ledger.OPEN_ITEMS);
                } else {
                    ldid_list = Tools.raise(order.getField(Ledger.ITEMS_ON_GEN));
                }
            }
            subr.setArg(3, ldid_list);
            subr.setArg(4, Integer.toString(order.getQSign()));
            subr.setArg(11, bkto);
            // The stored line array is sent only for a known line, so the first call with an empty
            // ldid lets the subroutine build it.
            if ((!ldid.equals("")) && (ld_array != null)) {
                subr.setArg(17, ld_array);
            }
            subr.setArg(19, row + 1);
            subr.setArg(20, price_edit_key);
            subr.call();
            ldid = subr.getArg(2);
            ldid_list = subr.getArg(3);
            xrate = Tools.uniDouble(subr.getArg(5));
            copy_cost = subr.getArg(6);
            String price_edit = subr.getArg(18);
            // "MATRIX.NO" still allows price editing here; matrix pricing is enforced per edit by
            // checkMatrixPriceOverride instead.
            if (price_edit.equals("MATRIX.NO")) {
                price_edit_mode = true;
            } else {
                price_edit_mode = Tools.uniBoolean(price_edit);
            }
            do_tag_copy_cost = Tools.uniBoolean(subr.getArg(21));
            EDynArray keys = new EDynArray(subr.getArg(7));
            // Argument 7 carries the six rights in values 1 to 6 of attribute 1, in the order of
            // the fields below.
            cogs_view_ok = Tools.uniBoolean(keys.get(1, 1));
            cogs_edit_ok = Tools.uniBoolean(keys.get(1, 2));
            cost_view_ok = Tools.uniBoolean(keys.get(1, 3));
            cost_edit_ok = Tools.uniBoolean(keys.get(1, 4));
            poe_bid_edit_ok = Tools.uniBoolean(keys.get(1, 5));
            poe_open_edit_ok = Tools.uniBoolean(keys.get(1, 6));

            // COGS is preferred whenever it may be viewed; when only one view is allowed, the
            // dialog locks to that mode and the cost toggle loses its border.
            if (cogs_view_ok && cost_view_ok) {
                cost_mode = COGS;
            } else {
                if (cogs_view_ok) {
                    cost_mode = COGS;
                } else {
                    cost_mode = COST;
                }
                toggle_cost_ok = false;
                cost_type.setBorderPainted(false);
            }
            // Argument 8 holds sales, COGS, cost, weight and load factor in values 1 to 5.
            EDynArray amts = new EDynArray(subr.getArg(8));
            subtotal.setValue(amts.get(1, 1).toString());
            cogs_amt = amts.get(1, 2).toString();
            cost_amt = amts.get(1, 3).toString();
            // The baseline amounts are captured on the first load or after a back-to change, so
            // later loads do not overwrite the figures saveData reports as the originals.
            if (back_to_changed || orig_sls == null) {
                orig_sls = subtotal.getID();
                orig_cogs = cogs_amt;
                orig_cost = cost_amt;
            }
            dispGPPct();
            weight.setValue(amts.get(1, 4).toString());
            load_factor.setValue(amts.get(1, 5).toString());
            cost_validation.setOrderID(order.getID());
            cost_validation.setBranch(order.getField(Ledger.STOCK_BRANCH));
            cost_validation.setStatus(order.getField(Ledger.ORDER_STATUS));
            cost_validation.setGen(Integer.toString(order.getGen()));
            // The cost validation type follows the mode: "1" for COGS and "25" for cost, the same
            // codes setCostMode uses.
            if (cost_mode == COGS) {
                cost_validation.setType("1");
            } else {
                cost_validation.setType("25");
            }
            boolean show_prc = Tools.uniBoolean(subr.getArg(10));
            EDynArray val = new EDynArray();
            // The Y/N field takes a two-attribute value: the ID in attribute 1 and its display
            // text in attribute 2.
            if (show_prc) {
                val.set(1, "1");
                val.set(2, "Yes");

            } else {
                val.set(1, "0");
                val.set(2, "No");
            }
            show_item_prc.setValue(val);
            comment.setID(subr.getArg(12));
            setGPMode(Tools.uniInt(subr.getArg(13)));
            setCostMode(cost_mode);
            // Argument 14 holds the valid back-to targets, with IDs in attribute 1 and display
            // texts in attribute 2.
            EDynArray val_data = new EDynArray(subr.getArg(14));
            EDynArray ids = val_data.get(1);
            EDynArray disps = val_data.get(2);
            back_to.setValue(subr.getArg(11));
            back_to.setValidation(new DataValidation(ids, disps));

            // Three conditions lock the editable fields: no price-edit mode, a P order in bid
            // status without the bid right, or a P order in open status without the open right.
            if (!price_edit_mode) {
                subtotal.setEditable(false);
                gp_pct.setEditable(false);
                cost.setEditable(false);
                show_item_prc.setEditable(false);
                back_to.setEditable(false);
                comment.requestFocus();
            }

            if (!poe_bid_edit_ok) {
                if (order.getID().startsWith("P") && (order.getField(Ledger.ORDER_STATUS).equals("B"))) {
                    subtotal.setEditable(false);
                    gp_pct.setEditable(false);
                    cost.setEditable(false);
                    show_item_prc.setEditable(false);
                    back_to.setEditable(false);
                    comment.requestFocus();
                }
            }

            if (!poe_open_edit_ok) {
                if (order.getID().startsWith("P") && (order.getField(Ledger.ORDER_STATUS).equals("O"))) {
                    subtotal.setEditable(false);
                    gp_pct.setEditable(false);
                    cost.setEditable(false);
                    show_item_prc.setEditable(false);
                    back_to.setEditable(false);
                    comment.requestFocus();
                }
            }

            // The valid target lists and the line range are kept for saveData, and ld_array is
            // later sent back to the subroutines.
            valid_subtotals = disps.toString();
            valid_subtotal_ldids = ids.toString();
            start_pos = subr.getArg(15);
            end_pos = subr.getArg(16);
            ld_array = new EDynArray(subr.getArg(17));

            // The cost authorization check runs last so its masking overrides the values just
            // loaded.
            checkCostAuthorization();

            if (subtotal.isEditable())
                subtotal.requestFocus();
            else
                comment.requestFocus();
        } catch (Exception e) {
            // A failed load only prints the trace, leaving any fields already filled in place.
            e.printStackTrace();
        }
    }

    /**
     * Without writer cost authorization, every amount is masked as "***", made read-only, and the
     * mode toggles and show-item-price are disabled.
     */
    protected void checkCostAuthorization() {
        if (!OrderTools.orderEntryWriterCostAuth(order)) {
            subtotal.setID("***");
            subtotal.setEditable(false);
            weight.setID("***");
            weight.setEditable(false);
            load_factor.setID("***");
            load_factor.setEditable(false);
            gp_pct.setID("***");
            gp_pct.setEditable(false);
            cost.setID("***");
            cost.setEditable(false);
            show_item_prc.setEnabled(false);
            cost_type.setEnabled(false);
            gp_type.setEnabled(false);
        }
    }

    /**
     * Fixes the button width at ten 'm' widths so that swapping between mode labels such as "GP%
     * Weighted" and "GP% Flat" does not resize the layout.
     */
    protected JButton buildToggleButton(char mnemonic, String init_text) {
        EButton result = new EButton("", init_text);
        result.setMnemonic(mnemonic);
        result.addActionListener(this);
        result.setMargin(new Insets(0, 0, 2, 0));
        result.setHorizontalAlignment(SwingConstants.LEFT);
        result.setFocusPainted(false);
        Dimension d = result.getPreferredSize();
        FontMetrics fm = result.getFontMetrics(result.getFont());
        d.width = fm.charWidth('m') * 10;
        result.setPreferredSize(d);
        return result;
    }

    /**
     * Only modes 0 and 1 change the label; any other value is stored but leaves the text as it
     * was.
     */
    protected void setGPMode(int mode) {
        gp_mode = mode;
        switch (gp_mode) {
            case WEIGHTED_GP:
                gp_type.setText("GP% Weighted");
                break;
            case FLAT_GP:
                gp_type.setText("GP% Flat");
                break;
        }
    }

    /**
     * Shows the amount for the chosen mode only if that view is allowed. Editing needs the mode's
     * edit right plus both the price-edit key and the price-edit mode.
     */
    protected void setCostMode(int mode) {
        cost_mode = mode;
        switch (cost_mode) {
            case COGS:
                cost_type.setText("COGS");
                if (cogs_view_ok) {
                    cost.setID(cogs_amt);
                } else {
                    cost.setID("");
                }
                cost_validation.setType("1");
                cost.setEnabled(cogs_edit_ok); //Need Auth
                if (!price_edit_key || !price_edit_mode) {
                    cost.setEnabled(false);
                }
                break;
            case COST:
                cost_type.setText("Cost");
                if (cost_view_ok) {
                    cost.setID(cost_amt);
                } else {
                    cost.setID("");
                }
                cost_validation.setType("25");
                cost.setEnabled(cost_edit_ok); //Need Auth
                if (!price_edit_key || !price_edit_mode) {
                    cost.setEnabled(false);
                }
                break;
        }
        // dispGPPct runs last and may disable the cost field again when the current mode is not
        // viewable.
        dispGPPct();
    }

    /**
     * Flips between weighted and flat GP; the mode only affects the label and the Flat/Weighted
     * text sent on save.
     */
    protected void toggleGPMode() {
        setGPMode(1 - gp_mode);
    }

    /**
     * Does nothing unless both COGS and cost may be viewed.
     */
    protected void toggleCostMode() {
        if (cogs_view_ok && cost_view_ok) {
            setCostMode(1 - cost_mode);
        }
    }

    /**
     * Computes GP% = (sales - cost) / sales × 100 with the current mode's cost, e.g. 100 sales and
     * 80 COGS gives 20, then converts it with two decimals. It only recomputes when price editing
     * is allowed; otherwise percent keeps its last value.
     */
    protected void dispGPPct() {
        double total = Tools.uniDouble(subtotal.getID());
        if (price_edit_key) {
            // A zero subtotal gives "0.00" rather than dividing by zero.
            if (total != 0) {
                double cost_val = 0;
                if (cost_mode == COGS) {
                    cost_val = Tools.uniDouble(cogs_amt);
                } else {
                    cost_val = Tools.uniDouble(cost_amt);
                }
                percent = Tools.iconvMR(Double.toString((total - cost_val) / total * 100), 2);
            } else {
                percent = "0.00";
            }
            // The percent is blanked when neither cost may be viewed, since it would reveal cost.
            if (!(cogs_view_ok || cost_view_ok)) {
                gp_pct.setValue("");
            } else {
                gp_pct.setValue(percent);
            }
        }
        // Refreshes the cost field from the stored amount for the current mode, or blanks and
        // disables it when that mode is not viewable.
        if (cogs_view_ok && (cost_mode == COGS)) {
            cost.setValue(cogs_amt);
        } else if (cost_view_ok && (cost_mode == COST)) {
            cost.setValue(cost_amt);
        } else {
            cost.setValue("");
            cost.setEnabled(false);
        }
    }

    /**
     * Builds the subtotal's line IDs from positions start_pos..end_pos of the order's open items
     * and lets the order decide whether a price override is allowed; false makes callers restore
     * the old value.
     */
    protected boolean checkMatrixPriceOverride() {
        //Check Matrix Price Override
        int spos = Tools.uniInt(start_pos);
        int epos = Tools.uniInt(end_pos);
        EDynArray sub_ldids = new EDynArray();
        EDynArray all_ldids = new EDynArray(order.getField(Ledger.OPEN_ITEMS));
        for (int i = spos; i <= epos; i++) {
            sub_ldids.append(1, all_ldids.toString(1, i));
        }
        return order.checkMatrixLifecyclePriceOverride(this, order, sub_ldids.toString(), true);
    }

    /**
     * The restricted-price authorization prompt appears only when the subtotal is
     * price-restricted; otherwise the override is allowed.
     */
    private boolean isSubTotalOverrideAllowed() {
        //Check restricted price authorization
        boolean allowed = true;
        if(subtotalIsPriceRestricted()) {
            allowed = order.checkRestrictedAuth(this, "");
        }
        return allowed;
    }

    /**
     * Gathers cost override codes for lines with incoming WIP. Only mode "S" orders whose amount
     * in the current cost mode differs from its original are checked; otherwise an empty list is
     * returned.
     */
    private EDynArray getCostOverrideCodes(String ldidList, int costMode) {
        EDynArray costCodes = new EDynArray();
        if(!order.getMode().equals("S")){
            return costCodes;
        }
        if(orig_cogs.equals(cogs_amt) && costMode == COGS){
            return costCodes;
        }
        if(orig_cost.equals(cost_amt) && costMode == COST){
            return costCodes;
        }
        EDynArray ldList  = new EDynArray(ldid_list);
        ldList.dcount(1);
        // Walks the same start..end positions of the line list, reading each line's detail record.
        for(int i=Tools.uniInt(start_pos);i<=Tools.uniInt(end_pos);i++) {
            LedgerDetail det = LedgerDetail.readLedgerDetail(order.getID(), ldList.get(1, i) + "");
            EDynArray ld_array = det.getLDArray();
            boolean incoming_wip = false;
            double sum5 = 0;
            double sum6 = 0;
            // A line counts as incoming WIP when field 1 is non-empty and nonzero and the sums of
            // fields 5 and 6 at the current generation are not zero.
            if (ld_array.toInt(1) != 0 && !ld_array.equals(1, "")) {
                if (order.getMode().equals("W")) {
                    incoming_wip = false;
                } else {
                    sum5 = Tools.sum(ld_array.get(5, order.getGen()));
                    sum6 = Tools.sum(ld_array.get(6, order.getGen()));
                    incoming_wip = (sum5 + sum6) != 0;
                }
            }
            String cost_code = "";
            if (incoming_wip) {
                // The control record sets the prompt: 0 means no prompt, 2 repeats it until a code
                // is entered, and any other nonzero value asks once and accepts a blank.
                int ovrdCode = Tools.readControlRecord("SOE.COST.OVRD.CODE").toInt();
                if (ovrdCode != 0) {
                    EDynArray result = null;
                    do {
                        cost_code = "";
                        InputField input = new InputField("", //
                                new ControlValidation("VALID.COST.OVRDS"),//
                                20, true);
                        input.setPreferredWidth(10);
                        result = EclipseOptionPane.showInputDialog("Cost Override",//
                                this,//
                                "Enter Cost Override Code", //
                                input,//
                                "Cost Override Code", //
                                true);
                        if (result != null && !result.toString(1, 1, 1).isEmpty()) {
                            cost_code = result.toString(1, 1, 1);
                        }

                    } while (ovrdCode == 2 && cost_code.isEmpty());
                }
            }
            // Codes are stored at the line's position, blank when none was needed, so they line up
            // with the positions of the line list.
            costCodes.set(1, i, cost_code);
        }
        return costCodes;
    }

    /**
     * Saves the subtotal, and returns false to keep the window open when authorization or the
     * update fails.
     */
    private boolean saveData() {
        // Restricted-price authorization is asked only for real edits; the restricted view already
        // blocked price edits, so it needs no prompt.
        if (changed && !priceRestrictedView && !isSubTotalOverrideAllowed()) return false;

        return_value = OK;
        try {
            // Cost override codes are collected once, before the update loop, so the user is not
            // asked again on each message round.
            EDynArray costOverrideCodes = getCostOverrideCodes(ldid_list, cost_mode);

            boolean msg_flag = true;
            EDynArray resps = new EDynArray();

            // The update may return messages needing answers; they are shown, the responses are
            // collected in resps, and the call repeats with them until no messages come back.
            while (msg_flag) {
                OESubroutine subr = new OESubroutine(order,//
                        "JAVA.OE.SUBTOTALS.UPD",//
                        30,//
                        true,//
                        ldid,//
                        ld_array.toString());
                subr.setArg(0, order.getID());
                subr.setArg(1, Integer.toString(order.getGen()));
                subr.setArg(2, ldid);
                subr.setArg(3, ldid_list);
                subr.setArg(4, Integer.toString(order.getQSign()));
                subr.setArg(5, orig_sls);
                subr.setArg(6, orig_cogs);
                subr.setArg(7, orig_cost);
                subr.setArg(8, subtotal.getID());
                subr.setArg(9, cogs_amt);
                subr.setArg(10, cost_amt);
                subr.setArg(11, percent);
                subr.setArg(12, show_item_prc.getID());
                subr.setArg(13, back_to.getID());
                // Converts the 0/1 mode into the 1/2 code the update expects.
                subr.setArg(14, Integer.toString(cost_mode + 1));
                subr.setArg(15, valid_subtotals);
                subr.setArg(16, valid_subtotal_ldids);
                subr.setArg(17, start_pos);
                subr.setArg(18, end_pos);
                subr.setArg(19, gp_mode == 1 ? "Flat" : "Weighted");
                subr.setArg(20, comment.getID());
                // An unchanged dialog sets argument 23, so the update runs without amount edits
                // from this dialog.
                if (!changed) {
                    subr.setArg(23, "1");
                }
                subr.setArg(24, "");
                subr.setArg(25, resps);
                subr.setArg(26, do_tag_copy_cost);
                subr.setArg(27, back_to_changed);
                subr.setArg(29, costOverrideCodes);
                subr.call();
                EDynArray msgs = new EDynArray(subr.getArg(24));
                resps.setValue(subr.getArg(25));
                if (!msgs.toString().equals("")) {
                    OEActionManager.displayActions(this, order, new EDynArray(), msgs, resps, false);
                } else {
                    msg_flag = false; // Exit the loop
                    // The back-to flag is cleared only after a round with no messages, so every
                    // repeated call still reports the change.
                    back_to_changed = false;
                }
                // The log entries from each round, including those that produced messages, are
                // added to the order.
                order.addLogMV(new EDynArray(subr.getArg(28)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save reports CANCEL and keeps the change flags, so the edits can be saved
            // again.
            return_value = CANCEL;
            EclipseOptionPane.showErrorMessage("ERR_4",
                    this,
                    "Subtotal could not be saved.",
                    getTitle());
            return false;
        }
        changed = false;
        value_changed = false;
        return true;
    }

    private void addViewOnly() {
        addViewOnlyComponent(subtotal);
        addViewOnlyComponent(cost);
        addViewOnlyComponent(gp_pct);
        addViewOnlyComponent(weight);
        addViewOnlyComponent(load_factor);
        addViewOnlyComponent(show_item_prc);
        addViewOnlyComponent(back_to);
        addViewOnlyComponent(comment);
        addViewOnlyComponent(cost_type);
        addViewOnlyComponent(gp_type);
    }


    /**
     * Takes the first line in the subtotal's range with a nonzero field 1, divides the displayed
     * subtotal by its quantity (field 5 at the current generation times the order's quantity
     * sign), and appends the result to the comment, e.g. 250 over 10 units adds "Avg Per Unit -
     * $25.00".
     */
    private void setAvgPerUnit() {
        EDynArray ldList = new EDynArray(ldid_list);
        double avg = 0;
        for (int i = Tools.uniInt(start_pos); i <= Tools.uniInt(end_pos); i++) {
            LedgerDetail det = LedgerDetail.readLedgerDetail(order.getID(), ldList.get(1, i) + "");
            EDynArray ld_array = det.getLDArray();
            if (ld_array.toInt(1) != 0 && !ld_array.equals(1, "")) {
                double total = Tools.uniDouble(subtotal.getDisplayString());
                int qty = Tools.uniInt(ld_array.get(5, order.getGen())) * order.getQSign();
                // A zero quantity leaves the average at 0, and if no qualifying line is found 0.00
                // is appended as well.
                if (qty != 0) {
                    avg = total / qty;
                }
                break;
            }
        }
        String avg_comment = comment.getID();
        avg_comment += "\nAvg Per Unit - $" + String.format("%.2f", avg);
        comment.setID(avg_comment);
    }

    /**
     * Current cost mode; it decides which of cogs_amt and cost_amt the cost field shows and edits.
     */
    protected int cost_mode = COGS;
    protected int gp_mode = WEIGHTED_GP;
    /**
     * Amounts are kept as strings, and both are stored even while only one is shown, so the update
     * receives COGS and cost together.
     */
    protected String cogs_amt;
    protected String cost_amt;
    protected NumberInput subtotal;
    protected NumberInput cost;
    protected NumberInput gp_pct;
    protected NumberInput weight;
    protected NumberInput load_factor;
    protected InputField show_item_prc;
    protected InputField back_to;
    protected TextAreaInput comment;
    protected JButton cost_type;
    protected JButton gp_type;
    /**
     * Copy rule from the data subroutine: "1" always mirrors the edited cost into the other
     * amount, and "2" or "4" do so only for orders with a direct component.
     */
    protected String copy_cost;
    protected double xrate = 1;
    protected GlobalCostValidation cost_validation;
    /**
     * changed drives the save prompt and the unchanged flag sent on save; value_changed marks
     * amount edits only, and both are cleared after a successful save.
     */
    protected boolean changed = false;
    protected boolean value_changed = false;
    /**
     * One-based positions, as strings, of the subtotal's first and last lines, set by the
     * subroutines; they bound every loop over the subtotal's lines.
     */
    protected String start_pos;
    protected String end_pos;
    protected String valid_subtotals;
    protected String valid_subtotal_ldids;
    protected String ldid;
    /**
     * Line array held between calls; getData replaces it with what the subroutine returns, and the
     * price-restriction and save calls send it back.
     */
    protected EDynArray ld_array;
    /**
     * Value-marked list of line IDs used by the data and update subroutines.
     */
    protected String ldid_list;
    /**
     * Sales, COGS and cost as first loaded, or as reloaded after a back-to change; saveData sends
     * them beside the new figures, and the cost-override check compares against them.
     */
    protected String orig_sls;
    protected String orig_cogs;
    protected String orig_cost;
    protected boolean do_tag_copy_cost;
    protected boolean back_to_changed;
    protected String return_value = CANCEL;
    protected EDynArray gp_err;
    /**
     * price_edit_mode comes from the data subroutine, while price_edit_key comes from
     * authorization keys in frameOpened; fields are editable only when both allow it.
     */
    protected boolean price_edit_mode;
    private boolean price_edit_key;
    private boolean priceRestrictedView;
    private EButton cancelButton;
    private JPanel bottom;
    protected int row;
    protected String line_xref;
    /**
     * Last GP% computed or entered, sent as-is to the update subroutine.
     */
    protected String percent;

    private static final String CLASS_NAME = SubtotalsDialog.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
