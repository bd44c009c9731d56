/*
 * Copies an order bid into a transfer (CopyBid mode 'T') between a ship branch and a receive
 * branch. buildContent creates the two branch fields and frameOpened fills them from the order.
 * inputValueChanged keeps price_branch and receive_branch in step with the fields, and startUpdate
 * refuses to proceed while both name the same branch.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;

import javax.swing.JPanel;

/**
 * Copies an order bid to a transfer.
 */
public class TransferCopyBid
    extends CopyBid
    implements InputChangeListener {

    /**
     * Fixes the target mode to 'T' and passes false for CopyBid's post-order flag.
     */
    public TransferCopyBid(Ledger order) {
        super(order, 'T', false);
    }

    public String getTitle() {
        return "Copy to Transfer";
    }

    /**
     * The busy state is set before the check and cleared again when it fails, so the dialog
     * becomes usable again; otherwise CopyBid's startUpdate continues. Example: 01 in both fields
     * stops with an error naming 01.
     */
    protected void startUpdate() {
        setBusy(true);

        if (price_branch.equals(receive_branch)) {
            String message = "The ship-branch and the receive-branch cannot both be " +
                price_branch + ".";
            EclipseOptionPane.showErrorMessage("startUpdate", this, message);
            setBusy(false);
            price_branch_field.requestFocus();

            return;
        }

        super.startUpdate();
    }

    public void inputValueChanged(InputChangeEvent evt) {
        final Object src = evt.getSource();

        if (src.equals(price_branch_field)) {
            this.price_branch = price_branch_field.getID();
        }
        else if (src.equals(receive_branch_field)) {
            this.receive_branch = receive_branch_field.getID();
        }
    }

    public void frameOpened(EclipseFrameEvent evt) {
        super.frameOpened(evt);
        price_branch_field.setValue(order.getField(Ledger.PRICE_BRANCH));

        // For a transfer source, the receive branch comes from the order's price-branch values
        // across all gens instead of its stock branch, and is stored in receive_branch directly.
        if (order.getMode().equals("T")) {
            EDynArray branch_info = order.getAllGensEField(Ledger.PRICE_BRANCH);
            receive_branch = branch_info.toString(1, 2, 2);
            receive_branch_field.setValue(receive_branch);
        }
        else {
            receive_branch_field.setValue(order.getField(Ledger.STOCK_BRANCH));
        }
    }

    protected void buildContent() {
        // The branch fields ignore branch authorization unless the AUTH.BRANCH.TRANSFER control
        // flag is set.
        final boolean ignore_auth = this.checkBranchAuth();
        price_branch_field = new BranchInputField("Pricebranch", 10, false, ignore_auth);
        receive_branch_field = new BranchInputField("receivebranch", 10, false, ignore_auth);
        price_branch_field.addInputChangeListener(this);
        receive_branch_field.addInputChangeListener(this);
    }

    protected javax.swing.JPanel buildPanel() {
        InputPanel panel = new InputPanel();
        panel.add("Enter Ship Branch", price_branch_field);
        panel.add("Enter Receive Branch", receive_branch_field);
        panel.add("Gens To Copy", copy_gens_field);

        return panel;
    }

    /**
     * Returns the inverse of the control flag: true, meaning ignore authorization, when the flag
     * is false.
     */
    private boolean checkBranchAuth() {
        boolean respect_auth =
            Tools.uniBoolean(Tools.readRecord("CONTROL", "AUTH.BRANCH.TRANSFER", 1));

        if (!respect_auth) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * price_branch_field is labeled as the ship branch on the panel.
     */
    protected BranchInputField price_branch_field;
    protected BranchInputField receive_branch_field;
} // end of class
