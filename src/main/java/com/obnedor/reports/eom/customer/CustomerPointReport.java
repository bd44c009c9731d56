/*
 * Builds the input screen for the customer points report, with branch, year, customer and program
 * fields, and loads the program choices when the frame opens. Branch and customer clear each other
 * through inputValueChanged, and runReportAllowed then requires at least one of them before a run.
 * getParameterList hands branches, year, customer and program, in that order, to the
 * CUS.POINTS.PHR phantom routine. Only reportFrameOpened installs the program list validation, so
 * until then the program field holds just the *DEFAULT* text set in buildComponents.
 */
package com.obnedor.reports.eom.customer;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Calendar;

public class CustomerPointReport extends AbstractReportPane implements InputChangeListener {

    private BranchInputField branch;
    private NumberInput year;
    private InputField customer;
    private InputField program;
    /**
     * Customer number given to the second constructor; when non-empty, reportFrameOpened uses it
     * to prefill the customer and branch fields.
     */
    private String init_cn;

    public CustomerPointReport() {
        super();
    }

    public CustomerPointReport(String init_cn) {
        super();
        this.init_cn = init_cn;
    }

    protected void buildComponents() {

        branch = new BranchInputField("branch_inp", 15, true, false, true);
        branch.addInputChangeListener(this);

        year = new NumberInput("number_inp");
        year.setMaximumCharacters(4);
        year.addInputChangeListener(new InputChangeListener() {
            public void inputValueChanged(InputChangeEvent e) {
                String new_id = e.getNewID();
                // A two-digit entry is read as a year in the 2000s, so "27" is compared and shown
                // in the prompt as "2027".
                if (new_id.length() == 2) {
                    new_id = "20" + new_id;
                }
                int cur_year = Calendar.getInstance().get(Calendar.YEAR);
                int enter_yr = Tools.uniInt(new_id);
                // ask for confirmation when the year is more than 5 years away from today
                if (Math.abs(cur_year - enter_yr) > 5) {
                    // A gap of 6 years brings up the dialog, while a gap of exactly 5 passes
                    // silently; any answer other than Yes restores the previous ID and display
                    // text and puts focus back on the year.
                    int op = EclipseOptionPane.showConfirmDialog("buildComponents",
                                                                 CustomerPointReport.this,
                                                                 "Are you sure you want year : " + new_id,
                                                                 CustomerPointReport.this.getTitle(),
                                                                 EclipseOptionPane.YES_NO_OPTION);
                    if (op != EclipseOptionPane.YES_OPTION) {
                        year.setValue(e.getOldID(), e.getOldDisplayString());
                        year.requestFocus();
                        return;
                    }
                }
            }
        });

        customer = new InputField("customer_inp", new CustomerValidation(), -1, true);
        customer.addInputChangeListener(this);

        program = new InputField("program_inp", new Validation(" ", "    "), -1, true);
        // Placeholder shown until reportFrameOpened sets the real validation, which puts this same
        // text at the head of the program list.
        program.setValue("*DEFAULT*");

        year.setPreferredWidth(4);

        setLayout(new BorderLayout());

        InputPanel p = new InputPanel();

        p.add(branch.getBranchLabel(), branch);

        int cur_year = Calendar.getInstance().get(Calendar.YEAR);
        year.setValue("" + cur_year);

        p.add("Year", year);
        p.add("Customer", customer);
        p.add("Program", program);

        add(p, BorderLayout.NORTH);

    }

    public void reportFrameOpened( EclipseFrameEvent e ) {
        // Users lacking the CUST.POINTS key see an authorization error and the window is closed.
        if (!Authorization.checkKey("CUST.POINTS")) {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow(false);
        }
        if (init_cn != null && !init_cn.equals("")) {
            Entity entity = new Entity(init_cn);
            // The customer is prefilled only when its entity record yields a non-empty name; the
            // branch selection then becomes that customer's home branch and focus moves to the
            // year.
            if (!entity.getField(Entity.NAME).equals("")) {
                customer.setValue(init_cn, entity.getField(Entity.NAME).toString());
                branch.setSelectedBranches(entity.getField(Entity.HOME_BR));
                year.requestFocus();
            }
        }
        EDynArray valid_progs = Tools.readControlRecord("VALID.POINTS.PROGS");
        if (valid_progs == null) {
            valid_progs = new EDynArray();
        }

        // Only the first field of the control record is kept; each of its values is one program,
        // with the code in part 1 and an optional description in part 2.
        valid_progs = new EDynArray(valid_progs.toString(1));
        int prog_ct = valid_progs.dcount(1);
        for(int i=1; i<=prog_ct; i++) {
            // Each entry is rewritten in place: when part 2 tests true, code GOLD with description
            // Gold tier becomes "GOLD (Gold tier)"; otherwise only the code is kept and the other
            // parts are dropped.
            if (valid_progs.toBoolean(1, i, 2)) {
                valid_progs.set(1, i, valid_progs.toString(1, i, 1) + " (" + valid_progs.toString(1, i, 2) + ")");
            } else {
                valid_progs.set(1, i, valid_progs.toString(1, i, 1));
            }
        }
        valid_progs.setValue(Tools.trim(valid_progs, '\u00fd', 2));
        valid_progs.setValue(Tools.trim(valid_progs, '\u00fc', 2));
        // *DEFAULT* is put first only when at least one program remains, so a missing or empty
        // control record leaves the program list empty.
        if (!valid_progs.equals("")) {
            valid_progs.insert(1, 1, "*DEFAULT*");
        }
        // The same array is given as both arguments of DataValidation, so the program field
        // accepts only the strings built above.
        program.setValidation(new DataValidation(valid_progs, valid_progs));
    }

    protected String getPhantomRoutine() {
        return "CUS.POINTS.PHR";
    }

    /**
     * Returns the parameters passed to the phantom routine:
     * branches, year, customer and program.
     */
     public EDynArray getParameterList() {
        EDynArray data = new EDynArray();
        data.set(1, branch.getSelectedBranches());
        data.set(2, year.getID());
        data.set(3, customer.getID());
        data.set(4, program.getID());
        return data;
    }

    /**
     * Returns the title of this report.
     */
    protected String getReportTitle() {
        return "Customer Points Report";
    }

    /**
     * Returns false, after showing an error, when neither a home branch
     * nor a customer has been entered.
     */
    public boolean runReportAllowed() {
        if (customer.getID().equals("") && branch.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReportAllowed", this, "Home branch or customer are required!");
            // Focus goes to the customer field because entering either a customer or a home branch
            // lets the report run.
            customer.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    // InputChangeListener

    public void inputValueChanged(InputChangeEvent evt) {
        Object obj = evt.getSource();
        // Branch and customer are kept exclusive: a non-empty branch clears the customer, and a
        // non-empty customer clears both the branch ID and its display text. Emptying either field
        // leaves the other untouched.
        if (obj == branch) {
            if (!branch.getID().equals("")) {
                customer.setValue("");
            }
        } else
            if (obj == customer) {
                if (!customer.getID().equals("")) {
                     branch.setID("");
                     branch.setDisplayString("");
                }
        }
    }
}
