/*
 * Provides the header tab of a transfer order. It shows the loaded ledger's header fields, writes
 * user edits back to the ledger, and saves to the server when the tab is left. initContent builds
 * the inputs and registers this object as their listener. orderLoaded stores the ledger and fills
 * the inputs through doDispplayInfo. Each edit then reaches inputValueChanged, which routes it to
 * update, and update sets the changed flag. isLeavingTabAllowedImpl later sees that flag and calls
 * JAVA.TOE.HEADER.UPD. The ledger must be set by orderLoaded before any edit, display or menu
 * action, because every one of them reads it.
 */
package com.obnedor.orderentry.transfer;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.CustomerCreditInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OEHeader;
import com.obnedor.orderentry.OEHeaderFormType;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntry;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TOEHeader extends OEHeader implements ActionListener, InputChangeListener {
    private static final String CLASS_NAME = TOEHeader.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Read-only order number, built as the ledger ID plus an invoice suffix; it has no listener,
     * so it never writes back.
     */
    protected InputField transfer_input;
    protected DateInput date_input;
    protected InputField picker_input;
    protected InputField writer_input;
    protected InputField source_input;
    protected InputField printstyle_input;
    protected InputField terms_input;
    protected InputField oid_input;
    protected InputField phone_input;
    protected DateInput bonded_exp_input;

    protected TextAreaInput instructions_area;
    protected TextAreaInput notes_area;

    /**
     * Null until orderLoaded runs; every handler in this class dereferences it.
     */
    protected Ledger ledger;

    /**
     * Control record read once on first display and then reused. Value position 1 holds the code
     * shown to the user and position 2 holds the code stored in the ledger; both conversions
     * depend on these positions lining up.
     */
    protected EDynArray gl_sales_type;

    /**
     * Dirty flag. update and a changed form type set it; doDispplayInfo clears it before filling
     * the inputs, and a tab-leave save clears it afterwards.
     */
    protected boolean changed;

    public TOEHeader(ContentPane parent) {
        super(parent);
        initContent();
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Builds a fresh single Edit menu on each call. Each item's label is also its action command,
     * so it must match the strings compared in actionPerformed; the form type item exists only
     * when forms are enabled.
     */
    @Override
    public Component[] getExternalMenus() {
        EMenu[] menu = new EMenu[1];
        menu[0] = new EMenu("Edit", 'E', order_entry);
        menu[0].addItem("Change Ship To", KeyEvent.VK_C, 0, this, false, false);
        menu[0].addItem("Customer Credit Inquiry", KeyEvent.VK_F2, 0, this, false, false);
        if (Tools.isEclipseFormsEnabled()) {
            menu[0].addItem("Form Type Override", KeyEvent.VK_O, KeyEvent.VK_O, this, false, false);
        }
        return menu;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands are matched by exact text; an unmatched command does nothing.
        String cmd = e.getActionCommand();
        if (cmd.equals("Change Ship To")) {
            doChangeShipto();
        } else if (cmd.equals("Customer Credit Inquiry")) {
            doCustomerCreditInquiry();
        } else if (cmd.equals("Form Type Override")) {
            doFormTypeOverrides();
        }
    }

    /**
     * Routes by source identity to one ledger field each. Clearing the date does not write an
     * empty date; it restores the ledger's order date instead. The flags passed to doGenericUpdate
     * are (copy_all, verf): picker, writer, print style, terms and phone copy to open gens without
     * asking, while order ID and bonded expiration ask first.
     */
    @Override
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(date_input)) {
            if (date_input.getDisplayString().equals("")) {
                date_input.setDate(ledger.getField(Ledger.ORDER_DATE));
            } else {
                doGenericUpdate(e, Ledger.ORDER_DATE, false, false);
            }
        } else if (e.getSource().equals(picker_input)) {
            doGenericUpdate(e, Ledger.PICKER, true, false);
        } else if (e.getSource().equals(writer_input)) {
            doGenericUpdate(e, Ledger.WRITER, true, false);
        } else if (e.getSource().equals(source_input)) {
            doSourceInput(e);
        } else if (e.getSource().equals(printstyle_input)) {
            doGenericUpdate(e, Ledger.PRINT_STYLE, true, false);
        } else if (e.getSource().equals(terms_input)) {
            doGenericUpdate(e, Ledger.TERMS, true, false);
        } else if (e.getSource().equals(oid_input)) {
            doGenericUpdate(e, Ledger.TRANSACTION_ID, true, true);
        } else if (e.getSource().equals((phone_input))) {
            doGenericUpdate(e, Ledger.PHONE_NO, true, false);
        } else if (e.getSource().equals(bonded_exp_input)) {
            doGenericUpdate(e, Ledger.BONDED_EXPIRATION_DATE, true, true);
        } else if (e.getSource().equals(notes_area)) {
            doNotesArea(e);
        } else if (e.getSource().equals(instructions_area)) {
            doInstructionsInput(e);
        }
    }

    /**
     * Same gen loop as update, but it does not set the changed flag, and it writes only to gens
     * whose invoice number is empty, with no special case for the current gen.
     */
    protected void updateField(String new_value, OrderFieldKey attb, boolean copy_all, boolean verf) {
        int gen_count = ledger.getNumGens();
        if (copy_all) {
            for (int i = 1; i <= gen_count; i++) {
                String inv_no = ledger.getField(Ledger.INVOICE_ID, i);
                if (inv_no.equals("")) {
                    if (verf) {
                        int ret_val = EclipseOptionPane.showConfirmDialog("CopyToAllOpenGens", order_entry, "Copy to all open gens?", "Copy to All Gens", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                        if (ret_val == EclipseOptionPane.YES_OPTION) {
                            copy_all = true;
                        } else {
                            copy_all = false;
                        }
                        verf = false;
                    }
                    if (copy_all) {
                        ledger.setField(attb, i, new_value);
                    }
                }
            }
        } else {
            ledger.setField(attb, new_value);
        }
    }

    /**
     * Saves notes while the order is view-only. It calls TOE.HEADER.VO.NOTES with the ID, gen,
     * note, a message flag and action/response arrays, then shows any returned actions. The call
     * repeats while the subroutine returns the flag set and the user has not aborted. Afterwards
     * the notes area is reloaded, upper-cased, from the ledger rather than from the typed value.
     */
    protected void updateViewOnlyNotes(final String new_value) {
        String note = new_value;

        OESubroutine subr = new OESubroutine(ledger, "TOE.HEADER.VO.NOTES", 6);
        subr.setParentPane(order_entry);

        boolean msg_flag = false;
        boolean abort = false;

        EDynArray actions = new EDynArray();
        EDynArray resps = new EDynArray();

        try {
            do {
                subr.setArg(0, ledger.getID());
                subr.setArg(1, ledger.getGen());
                subr.setArg(2, note);
                subr.setArg(3, msg_flag);
                subr.setArg(4, actions);
                subr.setArg(5, resps);
                subr.call();

                // Outputs are read back into the same locals so the next pass sends the server's
                // flag, actions and responses.
                msg_flag = Tools.uniBoolean(subr.getArg(3));
                actions.setValue(subr.getArg(4));
                resps.setValue(subr.getArg(5));

                if (!actions.equals("")) {
                    abort = ActionManager.displayActions(order_entry, actions, resps);
                }
            } while ((abort == false) && (msg_flag == true));

            String notes = ledger.getField(Ledger.LEDGER_NOTATIONS);
            notes_area.setID(Tools.raise(notes));
        } catch (SessionException e) {
            String msg = "Error encountered while calling TOE.HEADER.VO.NOTES.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    @Override
    public boolean isLeavingTabAllowedImpl() {
        // A view-only ledger never saves and always lets the user leave.
        if (ledger.isViewOnly()) {
            return true;
        }
        if (changed) {
            try {

                // Sends only the ID and the gen, as text, so the server reads the header values
                // that update already stored in the ledger.
                OESubroutine sbr = new OESubroutine(ledger, "JAVA.TOE.HEADER.UPD", 2);
                sbr.setParentPane(order_entry);
                sbr.setArg(0, ledger.getID());
                sbr.setArg(1, "" + ledger.getGen());
                sbr.call();
                ledger.addLogMV(ledger.getGen());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared even when the call threw, so a failed save is not retried on the
            // next leave. The method returns true in every path.
            changed = false;
        }
        return true;
    }

    @Override
    protected boolean checkRequiredFieldsByRule() {
        return order_entry.checkRequiredFieldsByRule(this);
    }

    @Override
    public boolean windowCloseAllowed() {
        return isLeavingTabAllowed();
    }

    @Override
    public void orderLoaded(LedgerGen ledger_gen) {
        // The reminder check is skipped on load and runs only on later calls to
        // displayInformation().
        ledger = ledger_gen.getLedger();
        displayInformation(false); // Don't check reminder
    }

    @Override
    public void displayInformation() {
        displayInformation(true); // Default is to include reminder check
    }

    // This version allows you to specify whether or not the reminder should
    // be checked.
    public void displayInformation(boolean check_reminder) {
        doDispplayInfo(check_reminder);
    }

    public void initContent() {
        setLayout(new BorderLayout());
        // Transfer number is display-only and is not added to the view-only list, because it is
        // never editable.
        transfer_input = new InputField("transfer_inp", null, -1, false);
        transfer_input.setEditable(false);
        date_input = new DateInput("date_inp");
        picker_input = new InputField("picker_inp", new Validation("S:VERF.PICKER", "MCU"), 10, true);
        writer_input = new InputField("writer_inp", new Validation("INITIALS", "MCU"), 10, true);
        // Valid sale sources come from the signed-in user's authorized list.
        EDynArray gl_sources = UserInformation.getField(Initials.AUTH_SALE_SOURCES);
        source_input = new InputField("source_inp", new DataValidation(gl_sources), 30, true);
        printstyle_input = new InputField("printstyle_inpt", new Validation("PRINT.STYLES", "MCU"), 15, true);
        terms_input = new InputField("terms_inp", new Validation("TERMS", "MCU"), 15, true);
        oid_input = new InputField("oid_inp", new Validation("", ""), 20, true);
        phone_input = new InputField("phone_inp", new Validation("", ""), 20, true);
        bonded_exp_input = new DateInput("bonded_inp");

        order_entry.addViewOnlyComponent(date_input);
        order_entry.addViewOnlyComponent(picker_input);
        order_entry.addViewOnlyComponent(writer_input);
        order_entry.addViewOnlyComponent(source_input);
        order_entry.addViewOnlyComponent(printstyle_input);
        order_entry.addViewOnlyComponent(terms_input);
        order_entry.addViewOnlyComponent(oid_input);
        order_entry.addViewOnlyComponent(phone_input);
        order_entry.addViewOnlyComponent(bonded_exp_input);

        date_input.addInputChangeListener(this);
        picker_input.addInputChangeListener(this);
        writer_input.addInputChangeListener(this);
        source_input.addInputChangeListener(this);
        printstyle_input.addInputChangeListener(this);
        terms_input.addInputChangeListener(this);
        oid_input.addInputChangeListener(this);
        phone_input.addInputChangeListener(this);
        bonded_exp_input.addInputChangeListener(this);

        // Without this authorization key the writer stays read-only regardless of view-only mode.
        boolean ok = Authorization.checkKey("TOE.WRITER.EDIT");
        if (!ok) {
            writer_input.setEditable(false);
        }

        InputPanel lp = new InputPanel();
        lp.add("Transfer #", transfer_input);
        lp.add("Date Ordered", 'D', date_input);
        lp.add("Picked By", picker_input);
        lp.add("Written By", writer_input);
        lp.add("Source of Transfer", source_input);

        InputPanel rp = new InputPanel();

        // When forms are enabled, print style is not shown here and is edited through the Form
        // Type Override menu instead.
        if (!Tools.isEclipseFormsEnabled()) {
            rp.add("Print Style", 'P', printstyle_input);
        }
        rp.add("Payment Terms", terms_input);
        rp.add("Order ID", oid_input);
        rp.add("Phone Number", phone_input);
        rp.add("Bonded Expiration Date", bonded_exp_input);

        JPanel top = new JPanel(new GridLayout(1, 2));
        top.add(lp);
        top.add(rp);

        // Instructions panel
        instructions_area = new TextAreaInput("instruction_inp", 4, 35);
        instructions_area.addInputChangeListener(this);

        JPanel instr = new JPanel(new BorderLayout());
        instr.add(instructions_area, BorderLayout.CENTER);
        JLabel ship_label = Tools.createLabel("Shipping Instructions", 'I', instructions_area);
        instr.setBorder(new LabelBorder(this, ship_label, 1));

        // Notes panel
        notes_area = new TextAreaInput("notes_inp", 4, 35);
        notes_area.addInputChangeListener(this);

        JPanel notes = new JPanel(new BorderLayout());
        notes.add(notes_area, BorderLayout.CENTER);
        notes.setBorder(new LabelBorder(this, new JLabel("Internal Notes"), 1));

        final String key = "TOE.EDIT.VIEW.ONLY.NOTES";

        // Users holding this key keep the notes editable in view-only mode, which is how
        // doNotesArea can receive edits for a view-only order.
        if (!Authorization.checkKey(key)) {
            order_entry.addViewOnlyComponent(notes_area);
        }
        order_entry.addViewOnlyComponent(instructions_area);

        JPanel bottom = new JPanel(new GridLayout(1, 2));
        bottom.add(instr);
        bottom.add(notes);

        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(bottom, BorderLayout.CENTER);
    }

    /**
     * Marks the header dirty, then writes the value either to the current gen only or, when
     * copy_all is set, to each gen whose invoice number is empty. With verf set, the user is asked
     * once, at the first eligible gen; a "no" turns copy_all off for the rest of the loop, so only
     * the current gen is written.
     */
    protected void update(final InputChangeEvent ev, final String new_value, final OrderFieldKey attb,
                          boolean verf, boolean copy_all) {
        changed = true;
        int gen_count = ledger.getNumGens();
        if (copy_all) {
            for (int i = 1; i <= gen_count; i++) {
                String inv_no = ledger.getField(Ledger.INVOICE_ID, i);
                // The current gen is always eligible, even after it has been invoiced. Other gens
                // qualify only when their invoice number is empty.
                if (inv_no.equals("") || (i == ledger.getGen())) {
                    if (verf) {
                        int ret_val = EclipseOptionPane.showConfirmDialog("CopyToAllOpenGens", order_entry, "Copy to all open gens?", "Copy to All Gens", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                        if (ret_val == EclipseOptionPane.YES_OPTION) {
                            copy_all = true;
                        } else {
                            copy_all = false;
                        }
                        verf = false;
                    }
                    // Example: with three gens, current gen 2 invoiced and gens 1 and 3 open, the
                    // prompt appears at gen 1. Answering yes writes gens 1, 2 and 3; answering no
                    // writes only gen 2.
                    if (copy_all || (i == ledger.getGen())) {
                        ledger.setField(attb, i, new_value);
                    }
                }
            }
        } else {
            // Without copy_all, the value goes straight to the ledger's single-gen setter.
            ledger.setField(attb, new_value);
        }
    }

    private void doGenericUpdate(final InputChangeEvent ev, final OrderFieldKey key, final boolean copy_all_param,
                                final boolean verf_param) {
        // Reorders the arguments, because update takes verf before copy_all.
        update(ev, ev.getNewID(), key, verf_param, copy_all_param);
    }

    /**
     * Stores instructions in lower case and copies them to every open gen without asking; display
     * upper-cases them again through Tools.raise.
     */
    private void doInstructionsInput(final InputChangeEvent ev) {
        String new_id = ev.getNewID();
        String new_value = Tools.lower(new_id);
        OrderFieldKey attb = Ledger.SHIPPING_INSTRUCTIONS;
        boolean copy_all = true;
        boolean verf = false;
        update(ev, new_value, attb, verf, copy_all);
    }

    /**
     * Notes are stored in lower case. Only when both the screen and the ledger are view-only does
     * the save go through the server subroutine. Otherwise the note goes to the current gen only:
     * verf is true but copy_all is false, so no prompt appears.
     */
    private void doNotesArea(final InputChangeEvent ev) {
        String new_id = ev.getNewID();
        new_id = Tools.lower(new_id);

        if (order_entry.isViewOnly() && ledger.isViewOnly()) {
            updateViewOnlyNotes(new_id);
        } else {
            update(ev, new_id, Ledger.LEDGER_NOTATIONS, true, false);
        }
    }

    private void doSourceInput(final InputChangeEvent ev) {
        String new_id = ev.getNewID();
        // Converts the typed display code (position 1) to the stored code (position 2). A code not
        // found leaves both the ledger and the changed flag untouched.
        int x = Tools.locate(new_id, gl_sales_type, 1, 0);
        String new_value = new_id;
        if (x > 0) {
            new_id = gl_sales_type.toString(2, x);
            new_value = new_id;
            OrderFieldKey attb = Ledger.SALES_SOURCE;
            boolean copy_all = false;
            boolean verf = false;
            update(ev, new_value, attb, verf, copy_all);
        }
    }

    private void doDispplayInfo(boolean check_reminder) {
        String gl_type = null;
        String gl_id = null;
        String orn = null;
        boolean display_actions = false;
        EDynArray msgs = null;

        // Cleared first so that a freshly displayed order starts clean, whatever was pending
        // before.
        changed = false; // Don't write data until it's changed first.

        // On gen 1, an order that may only be received is switched to view-only before the inputs
        // are filled.
        if (ledger.getGen() == 1 && !order_entry.isViewOnly()) {
            boolean recvGenOnly = OEActionManager.isReceivingGenOnly(ledger);
            if (recvGenOnly) {
                order_entry.setViewOnly(true);
            }
        }

        // Loaded lazily. A missing control record becomes an empty array, so every later lookup
        // misses and the raw stored code is shown.
        if (gl_sales_type == null) {
            gl_sales_type = Tools.readControlRecord("GL.SALES.TYPE");
            if (gl_sales_type == null) {
                gl_sales_type = new EDynArray();
            }
        }

        gl_type = ledger.getField(Ledger.SALES_SOURCE);
        gl_id = gl_type;
        // Reverse lookup of the one in doSourceInput: find the stored code at position 2 and show
        // the matching code from position 1. The ID keeps the stored code.
        int x = gl_sales_type.locate(gl_type, 2, 1);
        if (x > 0) {
            gl_type = gl_sales_type.toString(1, x);
        }

        orn = ledger.getID();
        String inv_no = ledger.getField(Ledger.INVOICE_ID);
        // An invoiced gen shows as ID, a dot, and the invoice number padded to three characters
        // with '0'.
        if (!inv_no.equals("")) {
            orn = orn + "." + Tools.padRight(inv_no, '0', 3);
        }
        final String final_orn = orn;
        transfer_input.setValue(final_orn);
        source_input.setDisplayString(gl_type);
        source_input.setID(gl_id);
        date_input.setDate(ledger.getField(Ledger.ORDER_DATE));
        picker_input.setValue(ledger.getField(Ledger.PICKER));
        writer_input.setValue(ledger.getField(Ledger.WRITER));
        printstyle_input.setValue(ledger.getField(Ledger.PRINT_STYLE));
        terms_input.setValue(ledger.getField(Ledger.TERMS));
        oid_input.setValue(ledger.getField(Ledger.TRANSACTION_ID));
        phone_input.setValue(ledger.getField(Ledger.PHONE_NO));
        bonded_exp_input.setDate(ledger.getField(Ledger.BONDED_EXPIRATION_DATE));

        String shp_inst = ledger.getField(Ledger.SHIPPING_INSTRUCTIONS);
        instructions_area.setID(Tools.raise(shp_inst));

        String notes = ledger.getField(Ledger.LEDGER_NOTATIONS);
        notes_area.setID(Tools.raise(notes));

        // Stops here when called from orderLoaded, so loading an order never pops reminders.
        if (!check_reminder) {
            return;
        }

        // Check for additional reminders
        String sf_cn = ledger.getField(Ledger.DOLLAR_ENTITY);
        String st_cn = ledger.getField(Ledger.PRODUCT_ENTITY);
        String prc_br = ledger.getField(Ledger.PRICE_BRANCH);
        String shp_br = ledger.getField(Ledger.SHIP_BRANCH);

        // Reminder lookup by the dollar and product entities (args 0 and 1) and the price and ship
        // branches (args 5 and 6); messages come back in arg 4.
        EclipseSubroutine sub = new EclipseSubroutine("REMINDER.CHECK", 7);
        sub.setArg(0, sf_cn);
        sub.setArg(1, st_cn);
        sub.setArg(3, "8");
        sub.setArg(5, prc_br);
        sub.setArg(6, shp_br);

        try {
            sub.call();
            msgs = new EDynArray(sub.getArg(4));
            if (!msgs.toString().equals("")) {
                display_actions = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (display_actions) {
            ActionManager.displayActions(order_entry, msgs);
        }
    }

    private void doChangeShipto() {
        // Hands the ship-to change to OrderTools, along with the copy flag inherited from the
        // header base.
        OrderTools.changeEntity((OrderEntry) order_entry, ledger, getCopyFlag());
    }

    private void doCustomerCreditInquiry() {
        // Opens the credit inquiry for the order's dollar and product entities.
        CustomerCreditInquiry cc = new CustomerCreditInquiry(ledger.getField(Ledger.DOLLAR_ENTITY).toString(), ledger.getField(Ledger.PRODUCT_ENTITY), "", "");
        EclipseWindowController.showDialog(order_entry, cc, false);
    }

    private void doFormTypeOverrides() {
        // Snapshot of every gen's print style, taken before the dialog can change it; null becomes
        // empty so the comparison below works.
        EDynArray oldTypes = ledger.getAllGensEField(Ledger.PRINT_STYLE);
        if (oldTypes == null) {
            oldTypes = new EDynArray();
        }

        OEHeaderFormType formType = new OEHeaderFormType(ledger);
        EclipseWindowController.showDialog(order_entry, formType, true);

        // Marks the header dirty only if the dialog actually changed some gen's print style, so
        // the next tab leave saves it.
        if (!oldTypes.equals(ledger.getAllGensEField(Ledger.PRINT_STYLE))) {
            changed = true;
        }
    }

    @Override
    public void clearAllData() {
        // Blanks the displayed header inputs and shipping instructions without touching the ledger
        // or the changed flag.
        transfer_input.setValue("");
        date_input.setValue("");
        writer_input.setValue("");
        source_input.setValue("");
        printstyle_input.setValue("");
        terms_input.setValue("");
        oid_input.setValue("");
        phone_input.setValue("");
        bonded_exp_input.setValue("");

        instructions_area.setID("");
    }

}
