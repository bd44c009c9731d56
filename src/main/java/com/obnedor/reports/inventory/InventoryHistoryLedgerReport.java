/*
 * Builds a ledger report form that opens already filled with the product, view, branch, dates and
 * customer given to the constructor. The constructor only stores these values, and buildComponents
 * copies them into the fields. The user can change the branch, the dates and the customer, while
 * product_id and view_number pass unchanged into the parameters for INV.PHR.HISTORY.PRINT. The
 * branch and both dates must be filled in before the report can run.
 */
package com.obnedor.reports.inventory;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class InventoryHistoryLedgerReport  extends AbstractReportPane{
    private BranchInputField branch_field;
    private DateInput start_date_field;
    private DateInput end_date_field;
    private InputField entity_field;
    private String product_id;
    private String view_number;
    private String start_date;
    private String end_date;
    private String branch;
    private EDynArray customer;

    /**
     * The stored values are not shown until buildComponents copies them into the input fields.
     */
    public InventoryHistoryLedgerReport(String product_id, String view_number,
    		String br, String start_date, String end_date, EDynArray customer) {
        super(null);
        this.product_id = product_id;
        this.view_number = view_number;
        this.branch = br;
        this.start_date = start_date;
        this.end_date = end_date;
        this.customer = customer;
    }
    
    @Override
    protected void buildComponents() {
    	branch_field = new BranchInputField("branch_field", 10, false, false);
    	start_date_field = new DateInput("start_date_field", true);
    	end_date_field = new DateInput("end_date_field", true);
    	// Ties the start and end date inputs together with this pane; the verifier object is not
    	// kept in a field.
    	new StartEndDateVerifier(start_date_field, end_date_field, this);
    	entity_field = new InputField("entity_field", new CustomerValidation(), -1, true);
    	
    	branch_field.setValue(branch);
    	start_date_field.setDate(start_date);
    	end_date_field.setDate(end_date);
    	entity_field.setValue(customer);
    	entity_field.setPreferredWidth(20);
    	
        InputPanel panel = new InputPanel();
        panel.add("Branch", branch_field);
        panel.add("Start Date", start_date_field);
        panel.add("End Date", end_date_field);
        panel.add("Customer", entity_field);
        setLayout(new BorderLayout());
        add(panel);
    }

    /**
     * Positions 1 to 4 are read from the fields at run time, so they reflect any edits. Positions
     * 5 and 6 always hold the product and view passed to the constructor.
     */
    @Override
    protected EDynArray getParameterList() {
        EDynArray result = new EDynArray();
        result.set(1, branch_field.getSelectedBranches());
        result.set(2, start_date_field.getEclipseDate());
        result.set(3, end_date_field.getEclipseDate());
        result.set(4, entity_field.getID());
        result.set(5, product_id);
        result.set(6, view_number);
        return result;
    }

    @Override
    public String getReportTitle() {
        return "Inventory History Ledger Printing";
    }

    @Override
    protected String getPhantomRoutine() {
        return "INV.PHR.HISTORY.PRINT";
    }

    /**
     * The branch, start date and end date are checked in that order, and the first blank one gets
     * an error and the focus. The customer field may be left empty.
     */
    @Override
    public boolean runReportAllowed() {
        if (branch_field.getID().equals("")) {
            showError("Branch field can not be blank");
            branch_field.requestFocus();
            return false;
        }
        if (start_date_field.getID().equals("")) {
            showError("Start date field can not be blank");
            start_date_field.requestFocus();
            return false;
        }
        if (end_date_field.getID().equals("")) {
            showError("End date can not be blank");
            end_date_field.requestFocus();
            return false;
        }
        return true;
    }

    protected void showError(String msg) {
        EclipseOptionPane.showErrorMessage("showError", this, msg);
    }
}
