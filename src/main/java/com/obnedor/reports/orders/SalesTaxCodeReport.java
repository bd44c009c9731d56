/*
 * Collects a date range, a branch, two sort keys, two checkboxes and four radio groups for a sales
 * tax code report, and packs them into a twelve-position parameter list. buildComponents registers
 * the pane as a listener on both sort fields, so inputValueChanged keeps the primary and secondary
 * sorts from naming the same key. A separate listener on the start date copies its value into an
 * empty end date. runReportAllowed rejects a blank start or end date before getParameterList reads
 * the fields.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

public class SalesTaxCodeReport extends AbstractReportPane implements InputChangeListener {
    protected DateInput startinput, endinput;
    protected BranchInputField branchinput;
    protected InputField primarysort, secondarysort;
    protected StartEndDateVerifier verifier;
    protected EclipseCheckBox items_over_taxable;
    protected EclipseCheckBox jurisdiction_totals;
    protected EclipseRadioButtonGroup select_group;
    protected EclipseRadioButtonGroup detail_group;
    protected EclipseRadioButtonGroup credit_group;
    protected EclipseRadioButtonGroup tax_exempt;

    public SalesTaxCodeReport() {
        super("S");
    }

    protected String getReportTitle() {
        return "Sales Tax Code Report";
    }

    protected String getPhantomRoutine() {
        return "AR.PHR.TAX.SUMMARY";
    }

    /**
     * Only the two dates are checked. The start date is tested first, so when both are blank only
     * the start date is reported and focused.
     */
    protected boolean runReportAllowed() {
        if (startinput.getID().equals("")) {
            showErrorMsg("Start date field");
            startinput.requestFocus();
            return (false);
        }
        if (endinput.getID().equals("")) {
            showErrorMsg("End date field");
            endinput.requestFocus();
            return (false);
        }
        return (true);
    }

    public void showErrorMsg(String what_error) {
        EclipseOptionPane.showErrorMessage(
            "showErrorMsg",
            this,
            what_error + " must not be blank!", getTitle());
    }

    /**
     * The values occupy positions 1 to 12, except that position 8 carries two values: the sort
     * keys.
     */
    protected EDynArray getParameterList() {
    	String br_disp = Tools.getBranchDisplayParameter(branchinput.getDisplayString(), "1");
    	String br_list = Tools.getBranchListParameter();
        EDynArray param_list = new EDynArray();
        param_list.set(1, startinput.getID());
        param_list.set(2, endinput.getID());
        param_list.set(3, br_list);
        param_list.set(4, br_disp);
        param_list.set(5, items_over_taxable.getValue());
        param_list.set(6, select_group.getValue());
        param_list.set(7, detail_group.getValue());
        // The three-argument set writes the primary and secondary sort into slots 1 and 2 inside
        // position 8, instead of giving each sort its own position.
        param_list.set(8, 1, primarysort.getID());
        param_list.set(8, 2, secondarysort.getID());
        param_list.set(9, getSelectionCriteria());
        param_list.set(10, tax_exempt.getValue());
        param_list.set(11, jurisdiction_totals.getValue());
        param_list.set(12, credit_group.getValue());
        return (param_list);
    }

    /**
     * A new primary equal to the secondary clears the secondary. A new non-blank secondary equal to the
     * primary is rolled back to its old value and an error is shown. Blank compared with blank
     * also matches, so clearing the primary while the secondary is blank sets the secondary to
     * blank again.
     */
    public void inputValueChanged(InputChangeEvent e) {
        // new_id is reassigned in the secondary branch, so after that point it holds the restored
        // old ID rather than the rejected one.
        String new_id = e.getNewID();

        // Events are matched by comparing the source with equals against the two sort fields. An
        // event from any other source changes nothing.
        if (e.getSource().equals(primarysort)) {
            // Example: the secondary sort is "Branch" and the user picks "Branch" as the primary,
            // so the secondary sort is cleared.
            if (secondarysort.getID().equals(new_id))
                secondarysort.setValue("");
        }
        else if (e.getSource().equals(secondarysort)) {
            // The length check lets a blank secondary through even when the primary is also blank,
            // so clearing the secondary never triggers the error.
            if (new_id.length() > 0 && new_id.equals(primarysort.getID())) {
                new_id = e.getOldID();
                secondarysort.setValue(new_id);
                EclipseOptionPane.showErrorMessage("inputValueChanged", this, "This is already the primary sort.");
            }
        }
    }

    protected void buildComponents() {
        InputPanel startpanel = new InputPanel();

        branchinput = new BranchInputField("Branch", 10, true, false);
        branchinput.setAsInitialIDField(true);

        startinput = new DateInput("Start Date", true);
        // The end date is filled only while it is empty. If the start is set to a date while the
        // end date is blank, the end date takes that date; later changes to the start leave the
        // end date as it is.
        startinput.addInputChangeListener(new InputChangeListener() {
            public void inputValueChanged(InputChangeEvent evt) {
                if (endinput.getID().length() == 0) {
                    endinput.setValue(startinput.getValue());
                }
            }
        });
        addRequiredField(startinput, "The start date field is required.");

        endinput = new DateInput("End Date", true);
        addRequiredField(endinput, "The end date field is required.");

        // The verifier takes both date inputs, so it is built only after both exist.
        verifier = new StartEndDateVerifier(startinput, endinput, this);

        primarysort =
            new InputField("Primary Sort", new DataValidation(",Branch,Jurisdiction Code,Exemption Code"), -1, true);

        // The pane itself is the listener here, which routes primary-sort changes into
        // inputValueChanged.
        primarysort.addInputChangeListener(this);

        secondarysort =
            new InputField("Secondary Sort", new DataValidation(",Branch,Jurisdiction Code,Exemption Code"), -1, true);

        secondarysort.addInputChangeListener(this);

        items_over_taxable = new EclipseCheckBox("Max Taxable", "Only Items Over Max Taxable", false);
        jurisdiction_totals = new EclipseCheckBox("Jurisdiction", "Display Jurisdiction Totals", false);

        String[] select_opts = { "Invoiced", "Paid" };
        select_group = new EclipseRadioButtonGroup("select", select_opts, 1, 2, 0, "Select");
        String[] detail_opts = { "Detail", "Summary", "Totals" };
        detail_group = new EclipseRadioButtonGroup("detail", detail_opts, 1, 3, 0, "Mode");
        String[] credit_opts = { "Include", "Exclude", "Only" };
        credit_group = new EclipseRadioButtonGroup("credi", credit_opts, 1, 3, 0, "Credits");
        String[] exempt_opts = { "Include", "Exclude", "Only" };
        tax_exempt = new EclipseRadioButtonGroup("exempt", exempt_opts, 1, 3, 1, "Tax Exempt");

        startpanel.add("Branch  ", branchinput);
        startpanel.add("Start Date  ", startinput);
        startpanel.add("End Date  ", endinput);
        startpanel.add("Primary Sort  ", primarysort);
        startpanel.add("Secondary Sort  ", secondarysort);

        // The radio groups and checkboxes are added without labels, after the labelled fields.
        startpanel.add(select_group);
        startpanel.add(detail_group);
        startpanel.add(credit_group);
        startpanel.add(tax_exempt);
        startpanel.add(items_over_taxable);
        startpanel.add(jurisdiction_totals);

        // No layout is set in this method, so the panel is added under whatever layout the pane
        // already has.
        add(startpanel);
    }
}
