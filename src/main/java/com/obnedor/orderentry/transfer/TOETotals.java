/*
 * Shows the money and shipping totals of one order generation in a tab, read from and written back
 * to the host. orderLoaded stores the order's Ledger and calls displayInformation. That may switch
 * a generation-1, receiving-only order to view-only, then fetches totals through TOE.TOTALS.INIT
 * and shows them with displayVars. Edits to freight, handling or tax reach inputValueChanged,
 * which sends the changed value to TOE.TOTALS.UPD and shows the recalculated totals it returns.
 * The constructor builds every field in initContent, and order must be set by orderLoaded before
 * either host call runs.
 */
package com.obnedor.orderentry.transfer;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OETotals;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class TOETotals extends OETotals implements InputChangeListener {

    protected ContentPane order_entry;
    protected NumberInput subtotal_input;
    protected NumberInput freight_input;
    protected NumberInput handling_input;
    protected NumberInput tax_input;
    protected NumberInput total_input;
    protected NumberInput pieces_input;
    protected NumberInput weight_input;
    protected NumberInput load_input;
    protected JLabel ship_date;
    /**
     * Set only by orderLoaded and read by both host calls and the cost-authority check, so it is
     * null until an order is loaded.
     */
    protected Ledger order;

    /** Creates new form: TOETotals */
    public TOETotals(ContentPane parent) {
        super(parent);

        // Kept as a ContentPane so view-only state and required-field rules can be delegated to
        // the parent.
        order_entry = parent;
        initContent();
    }

    public void orderLoaded(LedgerGen ledger_gen) {
        order = ledger_gen.getLedger();
        displayInformation();
    }

    public void orderUpdated() { }

    /**
     * This method is responsible for displaying information found in the order gen record.
     * Called immediately after the call to read the order..
     */
    public void displayInformation() {
        // Generation 1 orders that are receiving-only are switched to view-only mode.
        if (order.getGen() == 1 && !order_entry.isViewOnly()) {
            boolean recvGenOnly = OEActionManager.isReceivingGenOnly(order);
            if (recvGenOnly) {
                order_entry.setViewOnly(true);
            }
        }
        doDisplayInformation();
    }

    /**
     * Argument 2 is the output slot: its multivalue string becomes the EDynArray handed to
     * displayVars. Any exception shows the error dialog, is logged, and leaves vars null.
     */
    private EDynArray displayInformationRun() {
        // Fetch the totals for this order gen from the host; returns null on failure.
        EDynArray vars = null;
        try {
            OESubroutine sbr = new OESubroutine(order,"TOE.TOTALS.INIT",3);
            sbr.setParentPane(parent_pane);
            sbr.setArg(0,order.getID());
            // The generation number is sent as a string built by concatenation, as the host
            // arguments are strings.
            sbr.setArg(1,""+order.getGen());
            sbr.call();
            vars = new EDynArray(sbr.getArg(2));
        } catch( Exception e ) {
            String msg = "Error encountered while calling TOE.TOTALS.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        return vars;
    }

    private void displayInformationUpdateUI(EDynArray vars) {
        // A null result from displayInformationRun leaves the fields as they are.
        if (vars != null) {
            displayVars(vars, true);
        }
    }

    /**
     * Reads positions 1 to 9 of the host array: ship date, subtotal, freight, handling, tax,
     * total, pieces, weight and load factor, in that order.
     */
    protected void displayVars(EDynArray vars, boolean init) {
        ship_date.setText("Ship Date : "+vars.toString(1));
        subtotal_input.setValue(vars.toString(2));
        freight_input.setValue(vars.toString(3));
        handling_input.setValue(vars.toString(4));
        tax_input.setValue(vars.toString(5));
        tax_input.setOverriden(Tools.uniBoolean(vars.toString(5)));
        total_input.setValue(vars.toString(6));
        pieces_input.setValue(vars.toString(7));
        weight_input.setValue(vars.toString(8));
        load_input.setValue(vars.toString(9));
        // Without cost authority, subtotal, tax and total show *** in place of their values and
        // tax is locked, while freight and handling stay visible and editable.
        if (!OrderTools.orderEntryWriterCostAuth(order)) {
            subtotal_input.setDisplayString("***");
            tax_input.setDisplayString("***");
            total_input.setDisplayString("***");
            tax_input.setEditable(false);
        }
    }

    /**
     * Tells whether or not this tab maintains its own set of menu items
     * for display.
     */
    public boolean hasExternalMenus() {
        return false;
    }

    public void initContent() {
        ship_date = new ELabel("ship_lbl");
        subtotal_input = new NumberInput("subtotal_inp",2,2,true);
        subtotal_input.setEditable(false);
        subtotal_input.setPreferredWidth(15);
        freight_input = new NumberInput("freight_inp",2,2,true);
        freight_input.setNegativesAllowed(true);
        // Registering this class as listener on freight, handling and tax is what makes each edit
        // trigger a host recalculation; the other five inputs are display-only.
        freight_input.addInputChangeListener(this);
        handling_input = new NumberInput("handling_inp",2,2,true);
        handling_input.setNegativesAllowed(true);
        handling_input.addInputChangeListener(this);
        tax_input = new NumberInput("tax_inp",2,2,true);
        tax_input.setNegativesAllowed(true);
        tax_input.addInputChangeListener(this);
        total_input = new NumberInput("total_inp",2,2,true);
        total_input.setEditable(false);
        pieces_input = new NumberInput("pieces_inp",0,0,true);
        pieces_input.setEditable(false);
        weight_input = new NumberInput("weight_inp",2,0,true);
        weight_input.setEditable(false);
        load_input = new NumberInput("load_inp",2,0,true);
        load_input.setEditable(false);

        // Freight, handling and tax cannot be changed in view-only mode.
        parent_pane.addViewOnlyComponent(freight_input);
        parent_pane.addViewOnlyComponent(handling_input);
        parent_pane.addViewOnlyComponent(tax_input);

        InputPanel ip = new InputPanel();
        ip.add("Subtotal",subtotal_input);
        ip.add("Freight",'r',freight_input);
        ip.add("Handling",handling_input);
        ip.add("Sales Tax",tax_input);
        ip.add(new JSeparator(SwingConstants.HORIZONTAL));
        ip.add("Total",total_input);
        ip.setBorder(BorderFactory.createTitledBorder(""));

        InputPanel ip2 = new InputPanel();
        ip2.add(ship_date);
        ip2.add(new JSeparator(SwingConstants.HORIZONTAL));
        ip2.add("Pieces",pieces_input);
        ip2.add("Weight",weight_input);
        ip2.add("Load Factor",load_input);
        ip2.setBorder(BorderFactory.createTitledBorder(""));

        // The shipping panel takes the center and the money panel the west side; placing the whole
        // panel NORTH keeps it at its preferred height.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(ip2, BorderLayout.CENTER);
        panel.add(ip, BorderLayout.WEST);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }

    /*****************************************************************************/
    /* List of Methods which Override                                            */
    /*     com.obnedor.ContentPane                                          */
    /*****************************************************************************/
    protected boolean isLeavingTabAllowedImpl() {
        return true;
    }

    protected boolean checkRequiredFieldsByRule() {
        return order_entry.checkRequiredFieldsByRule(this);
    }

    /*****************************************************************************/
    /* List of Methods for InputChangeListener implementation:                   */
    /*     com.obnedor.inputs.InputChangeListener                           */
    /*****************************************************************************/
    public void inputValueChanged(InputChangeEvent ev) {
        // Only the input that fired is filled in, and the two others are sent as empty strings. A
        // changed field that was cleared is sent as "0", so clearing freight sends "0", "" and ""
        // as arguments 2 to 4.
        String tax = "";
        String fght = "";
        String hndl = "";

        Object src = ev.getSource();
        if (src.equals(freight_input)) {
            fght = ev.getNewID();
            if (fght.equals(""))
                fght = "0";
        } else if (src.equals(handling_input)) {
            hndl = ev.getNewID();
            if (hndl.equals(""))
                hndl = "0";
        } else if (src.equals(tax_input)) {
            tax = ev.getNewID();
            if (tax.equals(""))
                tax = "0";
        }

        try {
            // Seven slots: 0 to 4 carry order ID, generation, freight, handling and tax, 5 returns
            // the recalculated totals and 6 returns log data.
            OESubroutine sbr = new OESubroutine(order,"TOE.TOTALS.UPD",7);
            sbr.setParentPane(parent_pane);
            sbr.setArg(0,order.getID());
            sbr.setArg(1,""+order.getGen());
            sbr.setArg(2,fght);
            sbr.setArg(3,hndl);
            sbr.setArg(4,tax);
            sbr.call();
            EDynArray vars = new EDynArray(sbr.getArg(5));
            String log_mv = sbr.getArg(6);
            // The returned log data is attached to the order before the totals are redisplayed.
            order.addLogMV(log_mv);
            displayVars(vars, false);
        } catch( Exception e ) {
            String msg = "Error encountered while calling TOE.TOTALS.UPD.";
            String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Set fields in this component with appropriate data from the Eclipse host.
     */
    protected void doDisplayInformation() {
        // Fetching and displaying are kept as separate steps, and a failed fetch returns null,
        // which displayInformationUpdateUI skips.
        EDynArray vars = displayInformationRun();
        displayInformationUpdateUI(vars);
    }


    /**
     * Empties all eight inputs and the ship date label, but leaves the stored order, the tax
     * override flag and any cost masking as they are.
     */
    public void clearAllData() {
        subtotal_input.setValue("");
        freight_input.setValue("");
        handling_input.setValue("");
        tax_input.setValue("");
        total_input.setValue("");
        pieces_input.setValue("");
        weight_input.setValue("");
        load_input.setValue("");
        ship_date.setText("");
        return;
    }

    /**
     * Names this class in the error dialogs and the logger.
     */
    private static final String CLASS_NAME = TOETotals.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
