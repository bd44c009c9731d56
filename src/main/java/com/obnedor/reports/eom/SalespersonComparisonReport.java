/*
 * Builds a form with branch, as-of date, salesperson, salesperson type and a detail checkbox for
 * the server routine SLS.PHR.SLSM.COMP. buildComponents registers the branch and the as-of date as
 * required. runReportAllowed runs the required checks first, and only then reads the cost option
 * into costType, showing an error and refusing when none is chosen. getParameterList sends
 * costType last, so it carries the value read by the most recent runReportAllowed.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

public class SalespersonComparisonReport extends AbstractReportPane {
    private BranchInputField branch;
    private DateInput asOfDate;
    private InputField salesperson;
    private InputField salespersonType;
    private EclipseCheckBox detail;
    /**
     * Null until runReportAllowed stores the chosen cost option.
     */
    private String costType;

    public SalespersonComparisonReport() {
        super("S");
    }
    
    
    protected void buildComponents() {
        setLayout(new BorderLayout());
        InputPanel panel = new InputPanel();
        branch = new BranchInputField("branch", 10, true);
        // The label comes from the branch field itself rather than from a fixed string.
        panel.add(branch.getBranchLabel(), branch);
        addRequiredField(branch, "Branch is required");
        asOfDate = new DateInput("as of date", true);
        panel.add("As of Date", asOfDate);
        addRequiredField(asOfDate, "As of Date is required");
        salesperson = new InputField("salesperson", 
                new Validation("INITIALS", ""), 10, true);
        panel.add("Salesperson", salesperson);
        // The three type names are gathered in an EDynArray, and its lower(1) result becomes the
        // DataValidation choice list.
        EDynArray types = new EDynArray();
        types.append("Inside");
        types.append("Outside");
        types.append("Writer");
        salespersonType = new InputField("salespersonType", 
                new DataValidation(types.lower(1)), 10, true);
        panel.add("Salesperson Type", salespersonType);
        detail = new EclipseCheckBox("mode");
        panel.add("Run in Detail Mode", detail);
        add(panel, BorderLayout.CENTER);
    }

    protected String getPhantomRoutine() {
        return "SLS.PHR.SLSM.COMP";
    }

    protected String getReportTitle() {
        return "Salesperson Comparison Report";
    }
    
    
    
    protected EDynArray getParameterList() {
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        EDynArray parameter = new EDynArray();
        parameter.append(br_list);
        parameter.append(br_disp);
        parameter.append(asOfDate.getID());
        parameter.append(salesperson.getID());
        parameter.append(salespersonType.getID());
        // The detail flag is sent as "1" when checked and as an empty string otherwise.
        parameter.append(detail.isSelected() ? "1" : "");
        parameter.append(getSelectionCriteria());
        // If getParameterList is called before runReportAllowed, this appends the still-null
        // costType.
        parameter.append(costType);
        return parameter;
    }


    protected boolean runReportAllowed() {
        // The cost option is requested only after the required fields pass, so a blank branch or
        // date never triggers the cost prompt.
        boolean result = checkRequiredFields();
        if (result) {
            costType = getCostOption();
            if (costType == null) {
                EclipseOptionPane.showErrorMessage("cost error", this, "Cost type must be selected");
                result = false;
            }
        }
        return result;
    }
}
