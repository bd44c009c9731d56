/*
 * Edits two header fields of a purchase order ledger, the exceptional-order flag and the bonded
 * expiration date, and saves them through the POE.HEADER.ADDL.UPD subroutine. initContent builds
 * the inputs, lays them out and loads the ledger's values. Each edit runs shouldCopyAll, and the
 * answer is kept in a copy_* flag that fileIt sends with the new values. OK files and closes only
 * when filed is true afterwards. Cancel reloads the ledger values and closes. windowClosedAllowed
 * offers to save when the inputs differ from the ledger. A view-only ledger gets disabled inputs
 * and no OK button.
 */
package com.obnedor.orderentry.purchase;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class POEHeaderAdditional extends ContentPane
        implements  ActionListener,
                    InputChangeListener {

    private static final Logger LOGGER = Logger.getLogger(POEHeaderAdditional.class);

    protected Ledger ledger;

    protected EclipseCheckBox exceptional_order_field;
    protected DateInput expiration_date_field;

    /**
     * Each flag is set by inputValueChanged from the user's answer and cleared by setData. fileIt
     * passes it as "1" or "0".
     */
    protected boolean copy_exceptional_order;
    protected boolean copy_expiration_date;

    /**
     * fileIt sets this to false at its start and to true only after the subroutine call returns.
     * Both the OK path and the close prompt read it to decide whether to close.
     */
    private boolean filed;

    
    public POEHeaderAdditional(Ledger ledger) {
        setNoWindowCloseIfUnvalidated(true);
        this.ledger = ledger;
    }

    public String getTitle() {
        return "POE Additional Data";
    }

    public String getReturnValue() {
        return "";
    }

    public void actionPerformed(ActionEvent evt) {

        String cmd = evt.getActionCommand();

        if (cmd.equals("ok_button")) {
            fileIt();
            if (filed) {
                closeWindow();
            }
        } else if (cmd.equals("cancel_button")) {
            // Reloading first makes the inputs match the ledger again and clears the copy flags,
            // so windowClosedAllowed, which compares inputs with the ledger, finds nothing to
            // save.
            setData();
            closeWindow();
        }
    }

    private boolean shouldCopyAll(ContentPane root, OrderFieldKey key, String value) {

        int gen_ct = ledger.getNumGens();
        int current = ledger.getGen();

        boolean ask = false;
        boolean copy = false;

        // Generations are numbered from 1 through getNumGens.
        for (int gen = 1; gen <= gen_ct; ++gen) {
            String stat = ledger.getEField(Ledger.ORDER_STATUS, gen).toString();

            // A generation counts only if it is not the current one, has no invoice ID, has a
            // status other than X or Y, and holds a value different from the new one. The loop
            // does not stop at the first match. If no generation counts, the method returns false
            // without asking.
            if ((gen != current)                   &&
                ledger.getField(Ledger.INVOICE_ID, gen).equals("") &&
                (!stat.equals("X"))                &&
                (!stat.equals("Y"))                &&
                (!ledger.getField(key, gen).equals(value))         ) {

                ask = true;
            }
        }

        if (ask) {
            int ans = EclipseOptionPane.showConfirmDialog("shouldCopyAll",
                                                           root, "Copy Change to all Open Gens?",
                                                           ledger.getID(),
                                                           EclipseOptionPane.YES_NO_OPTION,
                                                           EclipseOptionPane.INFORMATION_MESSAGE);
            // Any answer other than Yes, including closing the prompt, leaves copy false.
            if (ans == EclipseOptionPane.YES_OPTION) {
                copy = true;
            }
        }

        return copy;
    }

    public void inputValueChanged(InputChangeEvent evt) {

        Object src = evt.getSource();
        String new_id = evt.getNewID();

        if (src.equals(exceptional_order_field)) {
            // Every change asks again and overwrites the earlier answer. For example, answering
            // Yes on one edit and then No on a later edit of the same field leaves the flag false.
            copy_exceptional_order = shouldCopyAll(this, Ledger.EXCEPTIONAL_FLAG, new_id);

        } else if (src.equals(expiration_date_field)) {
            copy_expiration_date = shouldCopyAll(this, Ledger.BONDED_EXPIRATION_DATE, new_id);
        }
    }

    public boolean windowClosedAllowed() {

        // The flags are compared as booleans, so flag values that uniBoolean treats as equal are
        // not counted as a change.
        boolean new_exceptional_flag = Tools.uniBoolean(exceptional_order_field.getValue());
        boolean old_exceptional_flag = Tools.uniBoolean(ledger.getField(Ledger.EXCEPTIONAL_FLAG));

        String new_expiration_date = expiration_date_field.getEclipseDate();
        String old_expiration_date = ledger.getField(Ledger.BONDED_EXPIRATION_DATE);

        if ((  new_exceptional_flag   !=    old_exceptional_flag  ) ||
            (! new_expiration_date.equals(old_expiration_date))) {

            int ans = EclipseOptionPane.showYesNoCancelDialog("windowClosedAllowed", this,
                                                               "Save changes before exiting?");
            // Cancel keeps the window open. Yes saves and allows closing only if the save
            // succeeded. No falls through to true, which drops the edits.
            if (ans == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            } else if (ans == EclipseOptionPane.YES_OPTION) {
                fileIt();
                return filed;
            }
        }

        return true;
    }

    public void fileIt() {

        filed = false;
        try {
            // The six arguments, in order, are the ledger ID, the current generation, the flag
            // value, its copy flag, the date in the date input's getEclipseDate form, and the
            // date's copy flag.
            OESubroutine subr = new OESubroutine(ledger, "POE.HEADER.ADDL.UPD", 6);

            subr.setArg(0, ledger.getID());
            subr.setArg(1, "" + ledger.getGen());
            subr.setArg(2, exceptional_order_field.getValue());
            subr.setArg(3, (copy_exceptional_order ? "1" : "0"));
            subr.setArg(4, expiration_date_field.getEclipseDate());
            subr.setArg(5, (copy_expiration_date ? "1" : "0"));

            subr.call();
            filed = true;
        } catch(Exception e) {
            LOGGER.error("Failed to complete call to subroutine POE.HEADER.ADDL.UPD.", e);
            EclipseOptionPane.showErrorMessage("fileIt", this, "The changes could not be saved.");
        }
    }

    /**
     * The order matters: createContent must create the inputs before buildLayout adds them and
     * before setData fills them.
     */
    public void initContent() {
        createContent();
        buildLayout();
        setData();
    }

    protected void setData() {

        // The ledger flag is normalised to "1" or "0" for the check box.
        boolean exp = Tools.uniBoolean(ledger.getField(Ledger.EXCEPTIONAL_FLAG));
        exceptional_order_field.setValue((exp ? "1" : "0"));
        expiration_date_field.setDate(ledger.getField(Ledger.BONDED_EXPIRATION_DATE));

        // The loaded values are the ledger's own, so no copy to other generations is pending.
        copy_exceptional_order = false;
        copy_expiration_date = false;
    }

    protected void createContent() {

        exceptional_order_field = new EclipseCheckBox("exceptionalOrder", "", false);
        expiration_date_field = new DateInput("Expiration Date");

        exceptional_order_field.setMnemonic('E');
        exceptional_order_field.addInputChangeListener(this);
        expiration_date_field.addInputChangeListener(this);
        expiration_date_field.setPreferredWidth(8);

        if (ledger.isViewOnly()) {
            exceptional_order_field.setEnabled(false);
            expiration_date_field.setEditable(false);
        }
    }

    protected void buildLayout() {

        InputPanel panel = new InputPanel();

        panel.add("Exceptional Order", 'E', exceptional_order_field);
        panel.add("Bonded Expiration Date", 'D', expiration_date_field);

        panel.setBorder(BorderFactory.createLoweredBevelBorder());

        EButton ok_button = new EButton("", "OK");
        ok_button.setMnemonic('O');
        ok_button.setActionCommand("ok_button");
        ok_button.addActionListener(this);

        EButton cancel_button = new EButton("", "Cancel");
        cancel_button.setMnemonic('C');
        cancel_button.setActionCommand("cancel_button");
        cancel_button.addActionListener(this);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // A view-only ledger shows only Cancel, so it cannot be filed from this button panel.
        if (! ledger.isViewOnly()) {
            buttons.add(ok_button);
        }
        buttons.add(cancel_button);

        setLayout(new BorderLayout());
        add(panel);
        add(buttons, BorderLayout.SOUTH);
    }
}
