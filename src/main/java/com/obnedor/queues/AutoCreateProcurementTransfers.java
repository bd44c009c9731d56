/*
 * Report pane that gathers a from and to branch or territory plus ship-via and transfer-via codes,
 * and passes them in that order as the parameters of the routine named by getPhantomRoutine.
 * buildComponents creates the fields that getParameterList and runReportAllowed later read, so it
 * must run first.
 */
package com.obnedor.queues;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class AutoCreateProcurementTransfers extends AbstractReportPane {

    private static final long serialVersionUID = 14709368538151L;

    private BranchInputField fromBranch;
    private BranchInputField toBranch;
    private InputField shipVia;
    private InputField transferVia;

    private static final String REPORT_TITLE = "Auto Create Procurement Transfers";

    private static final String PHANTOM_ROUTINE = "PROCURE.PH.AUTO.XFER";

    @Override
    protected void buildComponents() {
        setLayout(new BorderLayout());
        add(buildInputPanel(), BorderLayout.CENTER);
    }

    /**
     * Create and layout the input fields.
     * 
     * @return the filled input panel
     */
    private InputPanel buildInputPanel() {
        createInputFields();
        final InputPanel panel = new InputPanel();
        panel.add(new JLabel("From Branch/Territory"), fromBranch);
        panel.add(new JLabel("To Branch/Territory"), toBranch);
        panel.add(new JLabel("Ship Via"), shipVia);
        panel.add(new JLabel("Transfer Via"), transferVia);
        return panel;
    }

    /**
     * Create the input fields and register the required ones.
     */
    private void createInputFields() {
        fromBranch = new BranchInputField("FromBranch", 20, true, false, false);
        toBranch = new BranchInputField("ToBranch", 20, true, false, false);

        // Both branches are registered as required, so runReportAllowed returns false while either
        // one is empty; the two via fields are optional.
        addRequiredField(fromBranch, "Please enter a From Branch.");
        addRequiredField(toBranch, "Please enter a To Branch");

        // One validation list of ship vias serves both via fields, so a transfer via is chosen
        // from the same codes as a ship via.
        Validation vias = new Validation("F:SHIP.VIAS", "MCU");
        shipVia = new InputField("ShipVia", vias, 15, true, "Ship Via Selection", "");
        transferVia = new InputField("TransferVia", vias, 15, true);
    }

    /**
     * Compile the parameters for the report.
     * 
     * @return parameter dynamic array with the selected report parameters
     */
    protected EDynArray getParameterList() {
        // Positions are fixed: 1 is the from branch, 2 the to branch, 3 the ship via and 4 the
        // transfer via. Reordering these lines changes what each position carries.
        final EDynArray params = new EDynArray();
        params.set(1, fromBranch.getID());
        params.set(2, toBranch.getID());
        params.set(3, shipVia.getID());
        params.set(4, transferVia.getID());
        return params;
    }

    /**
     * @return true if all required fields are filled in
     */
    protected boolean runReportAllowed() {
        return checkRequiredFields();
    }

    /**
     * @return the report title
     */
    protected String getReportTitle() {
        return REPORT_TITLE;
    }

    protected String getPhantomRoutine() {
        return PHANTOM_ROUTINE;
    }

    /**
     * Returns false, so this pane reports that it cannot print.
     */
    public boolean hasPrintAbility() {
        return false;
    }

}
