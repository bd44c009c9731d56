/*
 * Procures the line items of one subtotal group from a single chosen vendor. frameOpened checks
 * PROCUREMENT authority and reads the PIL control settings into fields. It then calls
 * retrieveData, which gets vendors and line items from OE.LOT.PROCURE.GET.PNS, drops items that
 * fail checkPIL and prompts for a vendor from a menu. OK validates through windowCloseAllowed and
 * then calls procureItems. That sends the filtered items to JAVA.OE.LOT.PROCURE.UPD and answers
 * the actions it returns until none remain. exit_option holds OK_OPTION or CANCEL_OPTION for
 * getReturnValue. The parallel arrays pns, item_qtys, ldids and ldgens must stay aligned by
 * position.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OECheckPIL;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Procurement form for subtotal group levels
 */
public class SOEJobSubtotalsProcure extends ContentPane implements ActionListener {

    /**
     * ld_xrefs and gen_xrefs are passed unchanged as arguments 3 and 4 of the fetch subroutine;
     * subtotal_group and cogs_string are only displayed.
     */
    public SOEJobSubtotalsProcure(Ledger current_order, EDynArray ld_xrefs, EDynArray gen_xrefs,
            String subtotal_group, String cogs_string) {
        // set current_order first
        order = current_order;
        line_items = ld_xrefs;
        gens = gen_xrefs;
        // Defaults to cancel, so closing without a successful OK reports CANCEL_OPTION.
        exit_option = CANCEL_OPTION;
        setNoWindowCloseIfUnvalidated(true);
        createPanel(subtotal_group, cogs_string);
    }

    private void createPanel(String subtotal_group, String cogs_string) {
        setTitle("Subtotal Group Procurement - " + order.getID());
        setLayout(new BorderLayout());

        //Create first input group panel
        InputField subtotal_input = new InputField("subtotal_input", null, 25, true);
        subtotal_input.setValue(subtotal_group);
        subtotal_input.setEditable(false);

        NumberInput cogs_input = new NumberInput("cogs_input", 3, 9, true);
        // The COGS string is shown read-only as the P/O Value.
        cogs_input.setID(cogs_string);
        cogs_input.setEditable(false);

        vendor_input = new InputField("vendor_input", new DataValidation(""), 30, true);
        vendor_input.setPreferredWidth(20);

        // The item count is filled in by retrieveData after unprocurable items are removed.
        item_input = new NumberInput("item_input", 0);
        item_input.setEditable(false);

        //Main components
        JPanel top_panel = new JPanel(new BorderLayout(5, 5));
        top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        top_panel.add(new JLabel("Subtotal Group"), BorderLayout.WEST);
        top_panel.add(subtotal_input, BorderLayout.CENTER);

        JPanel input_panel = new JPanel(new GridBagLayout());
        input_panel.setBorder(BorderFactory.createTitledBorder(""));

        GridBagConstraints gc = Tools.createConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        // Labels are added with weightx 0 and the inputs with gridx 1 and weightx 1, so only the
        // input column takes extra width.
        gc.weightx = 0.0;

        //Create input labels
        input_panel.add(Tools.createLabel("Vendor", 'V', vendor_input), gc);
        input_panel.add(new JLabel("Item Count"), gc);
        input_panel.add(new JLabel("P/O Value"), gc);

        //Insert each input component
        gc.weightx = 1.0;
        gc.gridx = 1;
        input_panel.add(vendor_input, gc);
        input_panel.add(item_input, gc);
        input_panel.add(cogs_input, gc);

        JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        EButton ok_button = new EButton("", "OK");
        EButton cancel_button = new EButton("", "Cancel");

        ok_button.setMnemonic('O');
        cancel_button.setMnemonic('C');

        ok_button.addActionListener(this);
        cancel_button.addActionListener(this);

        button_panel.add(ok_button);
        button_panel.add(cancel_button);

        add(top_panel, BorderLayout.NORTH);
        add(input_panel, BorderLayout.CENTER);
        add(button_panel, BorderLayout.SOUTH);
    }

    public void frameOpened(EclipseFrameEvent evt) {
        // Without authority the window closes before any control record is read or any data is
        // fetched.
        if (Authorization.getLevel("PROCUREMENT") < 1) {
            displayErrorMessage("You do not have the proper authority!");
            closeWindow();
            return;
        } else {
            newPil = Tools.readControlRecord("SOE.NEW.PIL.CHECK").toBoolean();
        }

        //Check Direct Source pil setting for component procurement
        dirPil = Tools.readControlRecord("SOE.DIR.PIL.CHECK").toBoolean();

        //Don't display additional PIL qty warnings
        //if Days Supply is zero or less
        skipPilCheck = false;
        String stkBr = order.getField(Ledger.STOCK_BRANCH);
        // The days-supply limit is read per stock branch, so the same item can be checked in one
        // branch and skipped in another.
        int mDays = Tools.readControlRecord(stkBr, "MAX.DAYS.SUPPLY", false).toInt();
        // A max days supply of zero or less sets the field skipPilCheck; checkPIL starts its
        // local flag from this field.
        if (mDays <= 0) {
            skipPilCheck = true;
        }

        // Runs only when the user has procurement authority.
        retrieveData();
    }

    public boolean windowCloseAllowed() {
        // OK needs a vendor ID. exit_option is reset to cancel so that a later close does not
        // report OK for a procurement that never ran.
        if (exit_option.equals(OK_OPTION) && vendor_input.getID().equals("")) {
            displayErrorMessage("No valid procure source selected.");
            exit_option = CANCEL_OPTION;
            return false;
        }
        return true;
    }

    public String getReturnValue() {
        return exit_option;
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("OK")) {
            exit_option = OK_OPTION;
            // Validation is called directly so that procureItems runs only with a vendor chosen;
            // procureItems closes the window itself on success.
            if (windowCloseAllowed()) {
                procureItems();
            }
        } else if (cmd.equals("Cancel")) {
            exit_option = CANCEL_OPTION;
            closeWindow();
        }
    }

    private void retrieveData() {
        try {
            // Arguments 0 to 4 go in: order ID, generation, quote sign, line references and
            // generations. Arguments 5 to 10 come back: vendor IDs, vendor names, product numbers,
            // quantities, line IDs and line generations, aligned by position.
            OESubroutine subr = new OESubroutine(order.getID(), "OE.LOT.PROCURE.GET.PNS", 11);
            subr.setArg(0, order.getID());
            subr.setArg(1, "" + order.getGen());
            subr.setArg(2, "" + order.getQSign());
            subr.setArg(3, line_items);
            subr.setArg(4, gens);
            subr.call();
            vendors = new EDynArray(subr.getArg(5));
            names = new EDynArray(subr.getArg(6));
            pns = new EDynArray(subr.getArg(7));
            item_qtys = new EDynArray(subr.getArg(8));
            ldids = new EDynArray(subr.getArg(9));
            ldgens = new EDynArray(subr.getArg(10));

            //Check PILs by eliminating unprocurable items
            EDynArray xpns = new EDynArray("");
            EDynArray xitem_qtys = new EDynArray("");
            EDynArray xldids = new EDynArray("");
            EDynArray xldgens = new EDynArray("");

            int xPos = 0;
            for (int j = 1; j <= pns.dcount(1); j++) {
                String xPn = pns.toString(1, j);
                int xQty = item_qtys.toInt(1, j);
                String xLdid = ldids.toString(1, j);
                String xLdgen = ldgens.toString(1, j);
                boolean pilOK = checkPIL(xPn, xQty, xLdid);
                if (pilOK) {
                    xPos++;
                    xpns.set(1, xPos, xPn);
                    xitem_qtys.set(1, xPos, xQty);
                    xldids.set(1, xPos, xLdid);
                    xldgens.set(1, xPos, xLdgen);
                }
            }

            pns = xpns;
            item_qtys = xitem_qtys;
            ldids = xldids;
            ldgens = xldgens;

            // When every item was filtered out, the user is told and the window closes without
            // showing the vendor menu.
            if (pns.toString().equals("")) {
                displayErrorMessage("There are no procurable items.");
                closeWindow();
            } else {
                item_input.setID("" + pns.dcount(1));
                DataValidation vendor_validation = new DataValidation(vendors, names);
                vendor_input.setValidation(vendor_validation);
                // The menu lists names with vendor IDs. Its selection fills the vendor input, and
                // an empty selected ID makes OK fail in windowCloseAllowed.
                MenuTableDialog menu = new MenuTableDialog(this, "Procurement Sources", names, vendors);
                menu.showDialog();
                vendor_input.setID(menu.getSelectedID());
                vendor_input.setDisplayString(menu.getSelectedDisplayData().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void procureItems() {
        try {
            // Arguments 0 to 7, 11 and 12 carry the order, log, vendor, filtered item arrays and
            // vendor list. Argument 8 returns an error message, and arguments 9 and 10 return
            // actions and responses.
            OESubroutine subr = new OESubroutine(order, "JAVA.OE.LOT.PROCURE.UPD", 13);
            subr.setArg(0, order.getID());
            subr.setArg(1, "" + order.getGen());
            subr.setArg(2, "" + order.getQSign());
            subr.setArg(3, order.getLogMV());
            subr.setArg(4, vendor_input.getID());
            subr.setArg(5, pns);
            subr.setArg(6, ldids);
            subr.setArg(7, item_qtys);
            subr.setArg(11, vendors.raise(1));
            subr.setArg(12, ldgens);

            subr.call();
            EDynArray actions = new EDynArray(subr.getArg(9));
            EDynArray resps = new EDynArray(subr.getArg(10));
            // Each round shows the pending actions, sends the responses back through the same
            // subroutine object and calls it again, until it returns no actions.
            while (!actions.toString().trim().equals("")) {
                OEActionManager.displayActions(this, actions, resps);
                subr.setArg(9, actions);
                subr.setArg(10, resps);
                subr.call();
                actions = new EDynArray(subr.getArg(9));
                resps = new EDynArray(subr.getArg(10));
            }

            // The log from the final call is added to the order.
            order.addLogMV(new EDynArray(subr.getArg(3)));
            String error_message = subr.getArg(8);
            // On an error the window stays open, so the user can pick another vendor and press OK
            // again.
            if (!error_message.equals("")) {
                displayErrorMessage(error_message);
            } else {
                closeWindow();
            }
        } catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.OE.LOT.PROCURE.UPD.", e);
        }
    }

    //      Method for PIL check
    //      return true if PNs check out as valid by PIL
    private boolean checkPIL(String xPn, int xQty, String xLdid) {
        boolean pilOk = true;
        // The field value is copied into a local, so per-order overrides for one item never change
        // the field used for the next item.
        boolean skipPilCheck = this.skipPilCheck;

        // The overrides apply only to orders in mode "S"; for any other mode, only the days-supply
        // setting decides.
        if (order.getMode().equals("S")) //Sales order
        {
            if (order.isNewItem() && newPil) {
                skipPilCheck = true; //Bypass PIL QOH check for new item / new PIL option
            }
            if (!order.getField(Ledger.DIRECT_GID_XREF).isEmpty() && dirPil) {
                skipPilCheck = true; //Bypass PIL QOH check for dir source with option set
            }
            if (order.getField(Ledger.ORDER_STATUS).equals("D") && dirPil) {
                skipPilCheck = true; //Bypass PIL QOH check for dir quote with option set
            }
        }

        if (!skipPilCheck) {
            // The product description, read from PRODUCT value 1 of attribute 1, is passed to
            // OECheckPIL along with the quantity and line ID.
            String pnDesc = Tools.readRecord("PRODUCT", xPn, 1, 1).toString();
            pilOk = OECheckPIL.checkPIL(this, order, xPn, pnDesc, xQty, xLdid);
        }

        return pilOk;
    }

    private void displayErrorMessage(String error_msg) {
        EclipseOptionPane.showMessageDialog("displayErrorMessage", this, error_msg, getTitle(),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Holds OK_OPTION or CANCEL_OPTION and is returned by getReturnValue.
     */
    private String exit_option;

    private EDynArray gens;
    private EDynArray line_items;
    private EDynArray pns;
    private EDynArray ldids;
    private EDynArray ldgens;
    private EDynArray item_qtys;
    private InputField vendor_input;
    private NumberInput item_input;

    private Ledger order;

    private EDynArray vendors;
    private EDynArray names;

    //Data
    private boolean newPil; //Flags new item pil option to skip qty check, default false
    private boolean dirPil; //Flags dir source pil option for comp procurement detail, default false
    /**
     * Set in frameOpened when the branch's MAX.DAYS.SUPPLY is zero or less.
     */
    private boolean skipPilCheck; //Flags whether or not to bypass the daysupply PIL check

    //Static
    public static final String OK_OPTION = "1";
    public static final String CANCEL_OPTION = "0";

    private static final Logger LOGGER = Logger.getLogger(SOEJobSubtotalsProcure.class);
}
