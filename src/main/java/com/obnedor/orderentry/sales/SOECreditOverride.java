/*
 * Shows an order's credit figures and lets the user set or deny its credit override amount,
 * writing the result into a Ledger. The pane gets its ledger in one of two ways. The first
 * constructor takes order identifiers, and loadData builds the ledger from the subroutine's
 * record. The second receives an existing ledger and only fetches display data. Each edit to the
 * override input goes straight into the ledger. windowCloseAllowed then saves the ledger, restores
 * the original amount, or keeps the window open, and it unlocks the ledger only when this pane
 * built it.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * <!-- SOECreditOverride.java -->
 * Displays information needed to approve credit overrides.
 */

public class SOECreditOverride extends ContentPane
implements ActionListener, InputChangeListener {
    /**
     * Public Constructor
     */
    public SOECreditOverride(String oid, int gen, String gid, boolean view_only) {
        // The ledger stays null until loadData builds it, and in_ledger stays false, so
        // releaseSession unlocks that ledger when the window closes.
        this.oid = oid;
        this.gen = gen;
        this.gid = gid;
        this.view_only = view_only;
    }

    /**
     * Public Constructor
     */
    public SOECreditOverride(Ledger led, boolean view_only) {
        // in_ledger marks the ledger as supplied by the caller, so releaseSession leaves its lock
        // alone; gid stays "".
        ledger = led;
        oid = ledger.getID();
        gen = ledger.getGen();
        this.view_only = view_only;
        in_ledger = true;
    }

    /**
     * Handles menu actions
     */
    @Override
	public void actionPerformed(ActionEvent ev) {
        // Commands are the menu item labels set in getExternalMenus; any other command is ignored.
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit"))
			closeWindow();
        else if (cmd.equals("A/R Inquiry"))
			viewARInquiry();
        else if (cmd.equals("Deny"))
			denyCredit();
    }

    /**
     * Shows the A/R Inquiry
     */
    protected void viewARInquiry() {
        // The ledger's PRODUCT_ENTITY field is passed as the ARInquiry argument, and the dialog is
        // shown modally over this pane.
        String cn = ledger.getField(Ledger.PRODUCT_ENTITY);
        ARInquiry arinq = new ARInquiry(cn);
        EclipseWindowController.showDialog(this, arinq, true);
    }

    /**
     * Denies the Credit Override
     */
    protected void denyCredit() {
        // Writing "0" through the input keeps the field, credit_ovrd and the ledger in step.
        // is_denied is set before closeWindow, so a close check run from it sees the denial and
        // prompts to save even if the ledger reports no change.
        override_input.setID("0");
        updateCreditOverrideOnLedger();
        is_denied = true;
        closeWindow();
    }

    /**
     * Update the Override Amount on Ledger
     */
    protected void updateCreditOverrideOnLedger() {
        // Reads the value back from the input rather than taking a parameter, so callers set the
        // input first; both denyCredit and the NO branch of windowCloseAllowed depend on this.
        credit_ovrd = override_input.getID();
        ledger.setField(Ledger.CREDIT_OVERRIDE, credit_ovrd);
    }

    /**
     * Check to see if it is ok to close the window.
     * @return boolean value whether the window should be closed.
     */
    @Override
	public boolean windowCloseAllowed() {
        // The save prompt appears only when the pane is editable and the ledger changed or credit
        // was denied; otherwise the window closes at once.
        boolean retValue = true;
        if (!view_only && (ledger.isChanged() || is_denied)) {
            int opt = EclipseOptionPane.showSaveDialog("saveDialog", this);
            if (opt == EclipseOptionPane.YES_OPTION) {
                // The order comment is added only when the amount differs from what was loaded;
                // both amounts are formatted with two decimals.
                if (hasCreditOverrideChanges()) {
                    String comment = "Credit Override Amount Was changed from: $" +
					Tools.oconvMR(orig_ovrd, 2) + " to $"
					+ Tools.oconvMR(credit_ovrd, 2);
                    OrderTools.addComment(ledger, comment, "ALL");
                }

                // For an export-only order whose export status is "Approved", EXPORT_SHIP is set
                // to 1 at this generation. For status "D" it is also set at the generation read
                // from DIRECT_GID_XREF for this generation.
                if (ledger.getField(Ledger.EXPORT_ONLY).toString().equals("1") &&
					ledger.getField(Ledger.EXPORT_STATUS).toString().equals("Approved")) {
	                    ledger.setField(Ledger.EXPORT_SHIP, gen, 1);
					if (ledger.getField(Ledger.ORDER_STATUS).toString().equals("D")) {
	                        int poGen = Tools.uniInt(ledger.getField(
                                Ledger.DIRECT_GID_XREF,
							gen));
	                        ledger.setField(Ledger.EXPORT_SHIP, poGen, 1);
					}
				}

                // Only the YES path writes the ledger, and UPDATE tells the caller a save
                // happened.
                ledger.update(this);
                setReturnValue(UPDATE);

            } else if (opt == EclipseOptionPane.NO_OPTION) {
                // Because inputValueChanged already wrote the edit into the ledger, NO must put
                // orig_ovrd back in both the input and the ledger; is_denied is not cleared here.
                override_input.setID(orig_ovrd);
                updateCreditOverrideOnLedger();
            } else
			retValue = false;
        }
        // A cancelled prompt returns false before this point, so the session stays held while the
        // window remains open.
        if (retValue)
			releaseSession();
        return retValue;
    }

    /**
     * Returns if credit is denied or not
     * @return boolean value of whether credit is denied or not
     */
    public boolean getIsDenied() {
        return is_denied;
    }

    /**
     * Returns true if the credit override amount was changed
     */
    public boolean hasCreditOverrideChanges() {
        // This is a plain string comparison, so "100" and "100.00" count as different; both fields
        // start as "".
        return !credit_ovrd.equals(orig_ovrd);
    }

    /**
     * Unlock the order when closing the window
     */
    protected void releaseSession() {
        // Only a ledger built by loadData (first constructor) is unlocked; a passed-in ledger is
        // left for its owner.
        if (!in_ledger) {
            ledger.unlock();
        }
    }

    /**
     * Changes to fields in this pane are immediately applied here
     * @param ev   object containing new and orig data values for this pane
     */
    @Override
	public void inputValueChanged(InputChangeEvent ev) {
        // Each change is applied to the ledger at once instead of at save, which is why closing
        // with NO has to write the original back.
        String new_id = ev.getNewID();
        ledger.setField(Ledger.CREDIT_OVERRIDE, new_id);
        credit_ovrd = new_id;
    }

    /**
     * Initializes the order and fills out the credit override stats
     */
    protected void loadData() {
        try {
            EclipseSubroutine sbr =
				new EclipseSubroutine("SOE.CREDIT.OVRD.INIT", 7);
            // Arguments 0 to 3 are inputs. Argument 4 is a flag on the way in and the order record
            // on the way out, argument 5 returns display data, and argument 6 returns an error
            // message.
            sbr.setArg(0, oid);
            sbr.setArg(1, "" + gen);
            sbr.setArg(2, gid);
            sbr.setArg(3, view_only);
            if (ledger != null) {
                // The flag tells the subroutine not to return a record, and the record is read
                // back only when ledger is null.
                sbr.setArg(4, "1"); // flag that a ledger was passed in
            }
            sbr.call();

            String errMsg = sbr.getArg(6);
            // A non-empty error forces view-only mode, so the override cannot be edited or saved
            // for this order.
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("err", this, errMsg);
                view_only = true;
                setViewOnly(view_only);
            }

            if (ledger == null) {
                EDynArray rec = new EDynArray(sbr.getArg(4));
                // Resolve the generation from the gid when none was given
                if (gen == 0 && !gid.equals("")) {
                    gen = Tools.locate(gid, rec.get(12), 1, 0);
                    if (gen < 0)
					gen = 1;
                } else if (gen == 0 && gid.equals("")) {
                    gen = 1;
                }
                ledger = new Ledger(oid, gen, rec, false, view_only);
            }

            // Attributes 1 to 8 fill customer, open, bid, direct, invoice, order total, shipment
            // total and the override amount, in that order.
            EDynArray disp_data = new EDynArray(sbr.getArg(5));
            order_input.setValue(oid);

            cus_input.setValue(disp_data.toString(1));
            open_input.setID(disp_data.toString(2));
            bid_input.setID(disp_data.toString(3));
            direct_input.setID(disp_data.toString(4));
            inv_input.setID(disp_data.toString(5));
            total_input.setID(disp_data.toString(6));
            ship_input.setID(disp_data.toString(7));
            override_input.setID(disp_data.toString(8));

        } catch (Exception e) {
            String msg = "Error encountered while calling SOE.CREDIT.OVRD.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        } finally {
            if (ledger != null) {
                // finally runs even after an exception, so the original amount is captured
                // whenever a ledger exists; with no ledger both amounts stay "".
                orig_ovrd = ledger.getField(Ledger.CREDIT_OVERRIDE);
                credit_ovrd = orig_ovrd;
            }
        }
    }

    /**
     * Returns true to show external menus
     */
    @Override
	public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Creates external menus for this window
     */
    @Override
	public Component[] getExternalMenus() {
        // Item labels must match the strings tested in actionPerformed.
        EMenu[] menu = new EMenu[1];
        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].setParentPane(this);
        menu[0].addItem("A/R Inquiry", 'A', 0, this, true, false);
        menu[0].addItem("Deny", 'D', 0, this, true, false);
        menu[0].addSeparator();
        menu[0].addExitItem(this);
        return menu;
    }

    /**
     * When frame is open, run loadData
     */
    @Override
	public void frameOpened(EclipseFrameEvent ev) {
        // loadData writes into the inputs, so initContent must have created them before the frame
        // opens.
        loadData();
    }

    /**
     * Returns true of this pane should be displayed
     * @param parent  parent content pane
     * @return true if should be displayed, false if not
     */
    @Override
	public boolean shouldShowPane(ContentPane parent) {
        // The pane is shown only to users holding the SOE.CREDIT.OVERRIDE key.
        boolean ok = Authorization.checkKey("SOE.CREDIT.OVERRIDE");
        return ok;
    }

    /**
     * Initializes the content pane
     */
    @Override
	public void initContent() {
        // loadData may switch the pane to view-only again later if the subroutine reports an
        // error.
        setViewOnly(view_only);
        is_denied = false;

        order_input = new InputField("orderInput", null, -1, true);
        cus_input = new InputField("customerInput", null, -1, true);

        open_input = new NumberInput("openInput", 2, 2, true);
        bid_input = new NumberInput("bidInput", 2, 2, true);
        direct_input = new NumberInput("directInput", 2, 2, true);
        inv_input = new NumberInput("invoiceInput", 2, 2, true);
        total_input = new NumberInput("totalInput", 2, 2, true);
        ship_input = new NumberInput("shipInput", 2, 2, true);

        // The override is the only input that gets a change listener and is not made read-only.
        // Its editability is left to the pane's view-only handling through addViewOnlyComponent.
        override_input = new NumberInput("overrideInput", 2, 2, true);

        // The totals accept negative values; the override input is not given this setting.
        open_input.setNegativesAllowed(true);
        bid_input.setNegativesAllowed(true);
        direct_input.setNegativesAllowed(true);
        inv_input.setNegativesAllowed(true);
        total_input.setNegativesAllowed(true);
        ship_input.setNegativesAllowed(true);
        override_input.addInputChangeListener(this);

        order_input.setPreferredWidth(20);

        order_input.setEditable(false);
        cus_input.setEditable(false);
        open_input.setEditable(false);
        bid_input.setEditable(false);
        direct_input.setEditable(false);
        inv_input.setEditable(false);
        total_input.setEditable(false);
        ship_input.setEditable(false);
        addViewOnlyComponent(override_input);

        InputPanel top = new InputPanel();
        top.add("Order", order_input);
        top.add("Customer", cus_input);
        top.setBorder(BorderFactory.createTitledBorder(""));

        InputPanel mid = new InputPanel();
        mid.add("Open Total", open_input);
        mid.add("Bid Total", bid_input);
        mid.add("Direct Total", direct_input);
        mid.add("Invoice Total", inv_input);
        mid.add(new JSeparator(SwingConstants.HORIZONTAL));
        mid.add("Order Total", total_input);
        mid.add("Shipment Total", ship_input);
        mid.setBorder(BorderFactory.createTitledBorder(""));

        InputPanel bottom = new InputPanel();
        bottom.add("Credit Override Amount", override_input);
        bottom.setBorder(BorderFactory.createTitledBorder(""));

        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(mid, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        setTitle("Sales Order Credit Override");
    }

    /**
     * Null until loadData builds it, unless the second constructor supplied it.
     */
    protected Ledger ledger;
    protected String oid;
    protected int gen;
    protected String gid = "";
    protected boolean view_only;
    protected boolean is_denied;
    protected boolean in_ledger;
    /**
     * The amount as loaded, used to detect changes and to restore the field on NO.
     */
    protected String orig_ovrd = "";
    protected String credit_ovrd = "";

    protected InputField order_input;
    protected InputField cus_input;

    protected NumberInput open_input;
    protected NumberInput bid_input;
    protected NumberInput direct_input;
    protected NumberInput inv_input;
    protected NumberInput total_input;
    protected NumberInput ship_input;

    protected NumberInput override_input;

    /**
     * Return value constant
     */
    public static final String UPDATE = "UPDATE";

    private static final String CLASS_NAME = SOECreditOverride.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
