/*
 * Collects options for a sales budget analysis report and passes them to the SLS.PHR.BUDGET
 * routine as a positional parameter list. The input fields are created before layout, and most of
 * them start with defaults. A run is refused while either date is blank or while the cost option
 * comes back null. The accepted cost option is stored in a field and later fills the last slot of
 * the parameter list.
 */
package com.obnedor.reports.sales;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SalesBudgetAnalysisReport extends AbstractReportPane {
    private DateInput start_date, end_date;
    private InputField sort_by, salesperson;
    private InputField bt_st, report_type, cust_no_budget;
    private InputField pageBreak, displayAllGroups;

    /**
     * Must run before createInputPanel, which adds these fields and would otherwise receive nulls.
     */
    private void initComponents() {
        start_date = new DateInput("Start Date", true);
        start_date.setPreferredWidth(12);
        end_date = new DateInput("End Date", true);
        end_date.setPreferredWidth(12);
        sort_by = new InputField("Sort by", new DataValidation(",Inside Salesperson,Outside Salesperson"), -1, true);
        sort_by.setPreferredWidth(12);
        sort_by.setValue("Inside Salesperson");
        salesperson = new InputField("Salesperson", new Validation("INITIALS", "MCU"), -1, true, "Salespersons", "");
        bt_st = new InputField("Customer Level", new DataValidation(",Bill-To,Ship-To"), -1, true);
        bt_st.setValue("Bill-To");
        report_type = new InputField("Detail/Summary", new DataValidation(",Detail,Summary"), -1, false);
        report_type.setValue("Summary");
        cust_no_budget = new InputField("No Budget", new DataValidation(",Include,Exclude"), -1, true);
        cust_no_budget.setValue("Include");
        pageBreak = new InputField("Page Break On Customer", new YNValidation(), 10, false);
        pageBreak.setDisplayString("No");
        displayAllGroups = new InputField("Display All Budget Groups", new YNValidation(), 10, false);
        displayAllGroups.setDisplayString("No");
    }

    public String getReportTitle() {
        return "Sales Budget Analysis Report";
    }

    public void buildComponents() {
        initComponents();
        setLayout(new BorderLayout());

        add(createInputPanel(), BorderLayout.CENTER);
    }

    private JPanel createInputPanel() {
        InputPanel p = new InputPanel();
        p.add(new JLabel("Start Date"), start_date);
        p.add(new JLabel("End Date"), end_date);
        p.add(new JLabel("Select and Sort By"), sort_by);
        p.add(new JLabel("Page Break on Customer"), pageBreak);
        p.add(new JLabel("Salesperson"), salesperson);
        p.add(new JLabel("Customer Level"), bt_st);
        p.add(new JLabel("Report Type"), report_type);
        p.add(new JLabel("Customer With No Budget"), cust_no_budget);
        p.add(new JLabel("Display All Budget Groups"), displayAllGroups);
        return p;
    }

    public String getPhantomRoutine() {
        return "SLS.PHR.BUDGET";
    }

    /**
     * Checks run in order and stop at the first failure, so a blank start date is reported and
     * focused even if the end date is also blank.
     */
    public boolean runReportAllowed() {
        if (start_date.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "Please enter a start date");
            start_date.requestFocus();
            return false;
        } else if (end_date.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "Please enter an end date");
            end_date.requestFocus();
            return false;
        }
        // getCostOption is inherited; a null result cancels the run, and any other value is kept
        // for getParameterList.
        cost_type = getCostOption();
        if (cost_type == null) {
            return false;
        }
        return true;
    }

    /**
     * Positions 1 to 10 in fixed order; the report routine reads them by position.
     */
    public EDynArray getParameterList() {
        EDynArray u = new EDynArray();
        u.set(1, start_date.getID());
        u.set(2, end_date.getID());
        u.set(3, salesperson.getID());
        u.set(4, cust_no_budget.getID());
        // Only a type beginning with "D" sets position 5 to "1"; with the default "Summary",
        // position 5 is left unset.
        if (report_type.getID().startsWith("D")) u.set(5, "1");
        u.set(6, sort_by.getID());
        // A blank sort choice is replaced with "Inside", so position 6 is never sent empty.
        if (sort_by.getID().equals("")) u.set(6, "Inside");
        u.set(7, bt_st.getID());
        u.set(8, pageBreak.getID());
        u.set(9, displayAllGroups.getID());
        u.set(10, cost_type);
        return u;
    }

    /**
     * Empty until runReportAllowed succeeds, and then it holds the value returned by
     * getCostOption.
     */
    private String cost_type = "";
}
