/*
 * Builds the input form for the product consolidated invoices report, checks the required inputs
 * before a run, and packs the entered values into a numbered parameter list. buildTop creates
 * every input and stores it in the fields. runReportAllowed and getParameterList read those
 * fields, so they depend on buildComponents having run first; before that the fields are null.
 * Each pair of radio buttons sits in its own ButtonGroup and starts with one button selected:
 * Detail for the mode, No for page on ship-to.
 */
package com.obnedor.reports.eom;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;

public class ProductConsolidatedInvoicesReport extends AbstractReportPane {

    private BranchInputField branch;
    private DateInput start_date;
    private DateInput end_date;
    private InputField bill_to;
    private InputField sortbys;
    private InputField price_line;
    private EclipseRadioButton detail;
    private EclipseRadioButton summary;
    private EclipseRadioButton page_on_yes;
    private EclipseRadioButton page_on_no;

    public ProductConsolidatedInvoicesReport() {
        super("S");
    }

    protected void buildComponents() {
        setTitle("Product Consolidated Invoices Report");
        buildTop(); //build top panel
    }

    protected String getPhantomRoutine() {
        return "SLS.PHR.PROD.CONSOL";
    }

    protected String getReportTitle() {
        return "Product Consolidated Invoices Report";
    }

    /**
     * Checks the four required inputs in form order and stops at the first empty one, so only one
     * error dialog appears per attempt. Bill-to and price line may be left empty.
     */
    protected boolean runReportAllowed() {
        if (branch.getID().equals("")) {
            showErrorMsg("Branch Field", branch);
            return false;
        }
        if (start_date.getID().equals("")) {
            showErrorMsg("Start Date Field", start_date);
            return false;
        }
        if (end_date.getID().equals("")) {
            showErrorMsg("End Date Field", end_date);
            return false;
        }
        if (sortbys.getID().equals("")) {
            showErrorMsg("Sort By Field", sortbys);
            return false;
        }
        return true;
    }

    /**
     * Appends " Must Be Entered" to the label, so "Branch Field" becomes "Branch Field Must Be
     * Entered", then moves focus to the empty component so the user can fill it in.
     */
    private void showErrorMsg(String msg, EComponent comp) {
        EclipseOptionPane.showErrorMessage("showErrorMsg", this, msg + " Must Be Entered", getTitle());
        comp.requestFocus();
    }

    /**
     * Slots are numbered from 1 and filled in a fixed order. Slots 1 and 2 both come from the
     * branch field, as the selected branches and their display text.
     */
    protected EDynArray getParameterList() {
        EDynArray parameter = new EDynArray();
        parameter.set(1, branch.getSelectedBranches());
        parameter.set(2, branch.getDisplayString());
        parameter.set(3, start_date.getValue());
        parameter.set(4, end_date.getValue());
        parameter.set(5, bill_to.getValue());
        parameter.set(6, sortbys.getValue());
        // Mode is sent as label text; any state other than Detail selected yields "Summary".
        if (detail.isSelected()) {
            parameter.set(7, "Detail");
        } else {
            parameter.set(7, "Summary");
        }
        parameter.set(8, price_line.getValue());
        parameter.set(9, getSelectionCriteria());
        // Page on ship-to sends "Yes" or an empty string, never "No".
        if (page_on_yes.isSelected()) {
            parameter.set(10, "Yes");
        } else {
            parameter.set(10, "");
        }
        return parameter;
    }

    private void buildTop() {
        InputPanel input_panel = new InputPanel();

        branch = new BranchInputField("Branch", 20, 1, false, false);
        input_panel.add("Branch", branch);

        start_date = new DateInput("Start Date", true);
        input_panel.add("Start Date", start_date);

        end_date = new DateInput("End Date", true);
        input_panel.add("End Date", end_date);
        // The verifier is built with both date inputs and this pane, and no reference to it is
        // kept.
        new StartEndDateVerifier(start_date, end_date, this);

        Validation bill_to_val = new Validation("S:VERF.CUS.BT", "");

        bill_to = new InputField("Bill-To", bill_to_val, -1, true);
        input_panel.add("Bill-To Customer", bill_to);

        // The list starts with an empty entry before P/O. The field is then preset to P/O so the
        // required Sort By check passes unless the user clears it.
        String valid_sortbys = ",P/O,Writer,Release#,Invoice#";
        DataValidation sort_val = new DataValidation(valid_sortbys);
        sortbys = new InputField("Sort By", sort_val, -1, false);
        sortbys.setValue("P/O");
        input_panel.add("Sort By", sortbys);

        price_line = new InputField("Price Line", new Validation("PRICE.LINE", "MCU"), 20, true, "Price Lines", "PLINES");
        input_panel.add("Price Line", price_line);

        InputPanel det_sum = new InputPanel();
        // Detail and Summary share one group, so selecting one clears the other.
        ButtonGroup button_group = new ButtonGroup();
        detail = new EclipseRadioButton("Mode", "Detail");
        detail.setSelected(true);
        det_sum.add(detail);
        det_sum.setLayout(new FlowLayout(FlowLayout.LEFT));
        button_group.add(detail);
        summary = new EclipseRadioButton("Mode", "Summary");
        det_sum.add(summary);
        button_group.add(summary);
        input_panel.add("Detail/Summary", det_sum);

        InputPanel page_on = new InputPanel();
        page_on.setLayout(new FlowLayout(FlowLayout.LEFT));
        // A new group is used so the Page On buttons do not clear the mode buttons.
        button_group = new ButtonGroup();
        page_on_yes = new EclipseRadioButton("PageOn", "Yes");
        button_group.add(page_on_yes);
        page_on.add(page_on_yes);
        page_on_no = new EclipseRadioButton("PageOn", "No");
        page_on_no.setSelected(true);
        page_on.add(page_on_no);
        button_group.add(page_on_no);
        input_panel.add("Page On Ship-To", page_on);

        setLayout(new BorderLayout());
        add(input_panel, BorderLayout.NORTH);
    }
}
