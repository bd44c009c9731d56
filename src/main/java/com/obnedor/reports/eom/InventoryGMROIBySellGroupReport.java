/*
 * Builds the input form for the sell-group GMROI report and turns the entered values into one
 * parameter string for the INV.PHR.GMROI.SELGRP routine. buildComponents creates the fields
 * through createInputs and lays them out. runReportAllowed checks the required fields and stores
 * the cost option in costType. getParameterList then writes costType, together with the field
 * values, into fixed slots separated by char 254.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.FiscalYear;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class InventoryGMROIBySellGroupReport extends AbstractReportPane {
    /**
     * Holds the result of the last successful getCostOption call in runReportAllowed and is sent
     * as the seventh parameter; it stays an empty string until then.
     */
    private String costType = "";

    private InputField branches;

    private InputField sellGroup;

    private DateInput startDate;

    private DateInput endDate;

    private InputField detailLevel;

    private InputField costBasis;

    public InventoryGMROIBySellGroupReport() {
        super(NO_SELECTION_TYPE);
    }

    @Override
    public void buildComponents() {

        // The fields are null until createInputs runs, so this call has to come before any of them
        // are added to the panel.
        createInputs();

        InputPanel p = new InputPanel();
        p.add("Br/Tr/ALL", branches);
        p.add("Sell Group", sellGroup);
        p.add("Start Date", startDate);
        p.add("End Date", endDate);
        p.add("Summary/Detail", detailLevel);
        p.add("Cost Basis", costBasis);

        setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
        setLayout(new BorderLayout());
        add(p); // Center
    }

    @Override
    public String getPhantomRoutine() {
        return "INV.PHR.GMROI.SELGRP";
    }

    @Override
    public String getReportTitle() {
        return "Inventory GMROI by Sell Group Report";
    }

    @Override
    public EDynArray getParameterList() {
        // The branch display value comes from the field's display text with a "1" argument, while
        // the branch list comes from Tools without reading any field here.
        String br_disp = Tools.getBranchDisplayParameter(branches.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        StringBuilder s = new StringBuilder();
        s.append(br_list);
        // A char 254 follows every slot except the last, so each value keeps its position even
        // when it is empty.
        s.append((char) 254);
        s.append(br_disp);
        s.append((char) 254);
        String value = startDate.getID();
        s.append(value);
        s.append((char) 254);

        value = endDate.getID();
        s.append(value);
        s.append((char) 254);

        // Only a value starting with "D" in any case sends "DETAIL". For example "Summary" leaves
        // slot 5 empty, but its separator is still appended.
        value = detailLevel.getID();
        if (value.toUpperCase().startsWith("D")) {
            s.append("DETAIL");
        }
        s.append((char) 254);

        value = costBasis.getID();
        s.append(value);
        s.append((char) 254);

        s.append(costType);
        s.append((char) 254);

        value = sellGroup.getID();
        // Sell group is the eighth and final slot, so no separator follows it.
        s.append(value);

        return new EDynArray(s.toString());
    }

    @Override
    public boolean runReportAllowed() {
        // getCostOption is only asked once the required fields pass; a null from it blocks the
        // run, just as a failed field check does.
        boolean result = checkRequiredFields();
        if (result) {
            costType = getCostOption();
            if (costType == null) {
                result = false;
            }
        }
        return result;
    }

    private void createInputs() {
        // Only the branch and the two dates are registered as required, so the sell group, level
        // and cost basis fields may be left blank.
        branches = new BranchInputField("branches", 10, 1, false, false);
        addRequiredField(branches, "Br/Tr/ALL is required");
        sellGroup = new InputField("sellGroup", new Validation("PRICE-GRP,1", ""), -1, true, "Sell Group Selection", ""); //$NON-NLS-1$ //$NON-NLS-2$

        startDate = new DateInput("startDate"); //$NON-NLS-1$
        endDate = new DateInput("endDate"); //$NON-NLS-1$
        // The defaults cover the span from the fiscal year start to the host's current date; the
        // verifier is handed both date fields and this pane.
        startDate.setDate("" + FiscalYear.getStartDate());
        endDate.setDate(ToolsDateTime.getHostDate());
        new StartEndDateVerifier(startDate, endDate, this);
        addRequiredField(startDate, "Start Date is required");
        addRequiredField(endDate, "End Date is required");
        detailLevel = new InputField("detailLevel", new DataValidation(",Summary,Detail"), -1, false); //$NON-NLS-1$ //$NON-NLS-2$
        detailLevel.setValue("Detail");
        costBasis = new InputField("costBasis", new Validation("S:VERF.GLOBAL.BASIS", ""), -1, true);
        costBasis.setValue("COGS-COST");
    }
}
