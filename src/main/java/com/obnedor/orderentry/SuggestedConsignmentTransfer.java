package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

/**
 * Phantom report of suggested consignment transfers for a branch/territory
 * and a consignment customer.
 */
public class SuggestedConsignmentTransfer extends AbstractReportPane implements ActionListener, InputChangeListener {

    /**
     * Standard Constructor.
     */
    public SuggestedConsignmentTransfer() {
        super(NO_SELECTION_TYPE);
    }

    /**
     * Returns 'null', so no content pane receives the report message.
     * @return null
     */
    public ContentPane getMessageReceiverContentPane() {
        return null;
    }

    /**
     * Returns <code>true</code> if the report printer button should be
     * visible.
     * <p>
     * This method always returns <code>false</code>.
     *
     * @return  <code>false</code>
     */
    public boolean hasPrintAbility() {
        return false;
    }

    /**
     * Creates the branch and customer input fields and adds them in a panel
     * to the top of this pane.
     */
    public void buildComponents() {
        branch = new BranchInputField("branch_input", 20, true);
        branch.setAsInitialIDField(true);
        cust_id = new InputField("CUSTOMER", new CustomerValidation(), 30, true);
        cust_id.addInputChangeListener(this);

        //Create Panel
        InputPanel p = new InputPanel();

        p.add("Branch/Territory", branch);
        p.add("Customer", cust_id);

        setLayout(new BorderLayout());
        add(p, BorderLayout.NORTH);
    }

    /**
     * Rejects customers that are not set up for consignment.
     * @param evt The associated input change event.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        // Field 124 of the customer record marks consignment; an empty value clears the entry and
        // puts focus back on it.
        if (evt.getSource().equals(cust_id)) {
            EDynArray cons = Tools.readRecord("CUSTOMER", cust_id.getID(), 124, 1);
            if (cons.toString().equals("")) {
                EclipseOptionPane.showErrorMessage("inputValueChanged",
                    this, "Customer must be specified as consignment.");
                cust_id.setValue("");
                cust_id.requestFocus();
            }
        }
    }

    /**
     * Returns the phantom routine that runs this report.
     */
    public String getPhantomRoutine() {
        return "CONS.PH.XFER";
    }

    /**
     * Derives the report title.
     */
    public String getReportTitle() {
        return "Suggested Consignment Transfer";
    }

    /**
     * Returns the parameter list.
     * @return branch display, branch list and customer ID
     */
    public EDynArray getParameterList() {
        // The order of the parameters is what the phantom routine expects: branch display, branch
        // list, then customer ID.
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        EDynArray u = new EDynArray();
        u.set(1, br_disp);
        u.set(2, br_list);
        u.set(3, cust_id.getID());
        return u;
    }

    /**
     * Checks that a branch was entered before the report runs.
     * @return <code>true</code> if the report may run
     */
    public boolean runReportAllowed() {
        // Only the branch is required; the customer may be left empty.
        if (branch.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReportAllowed",
                    this, "Please enter a branch.");
            branch.requestFocus();
            return false;
        }
        return true;
    }

    protected BranchInputField branch;
    protected InputField cust_id;
}
