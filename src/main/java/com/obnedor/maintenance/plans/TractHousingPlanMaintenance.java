/*
 * Swing screen for maintaining a tract housing plan, filling the hooks of AbstractPlanMaintenance
 * around a TractHousingPlanDataModel. Both constructors build the model and register this screen
 * as its order update listener. initChildContent creates the plan type, name and key number
 * inputs, which getAdditionalHeaderPanel then lays out, so it must run first. loadFields copies
 * model values into those inputs, and childInputValueChanged writes edits back. An extra "Option
 * Summary" tab is fetched from the host subroutine TRACT.GET.OPTIONS.SUMMARY off the UI thread and
 * applied to its table on the Swing thread.
 */
package com.obnedor.maintenance.plans;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.PlanValidation;
import com.obnedor.inputs.TractPlanValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TractHousingPlanMaintenance extends AbstractPlanMaintenance<TractHousingPlanDataModel> {

    /**
     * Header inputs created in initChildContent; edits to planType and planName reach the model
     * through childInputValueChanged.
     */
    private InputField planType;
    private InputField planName;
    /**
     * Disabled in initChildContent and given no change listener, so it only shows the model's key
     * number set in loadFields.
     */
    private InputField keyNumber;

    /**
     * Created by createPlanSummaryTab, so it is null until getAdditionalTabs has run;
     * refreshTableDataImpl writes rows into it.
     */
    private EclipseTable summaryTable;

    /**
     * Returned by getPlanIDPrefix and so also passed to TractPlanValidation.
     */
    public static final String PREFIX = "TRACT";

    /**
     * Used both to add the tab and to recognise its selection in planTabSelected, so one constant
     * keeps the two in step.
     */
    private static final String TAB_SUMMARY = "Option Summary";

    public TractHousingPlanMaintenance() {
        super();
        // Initialize the data model
        planData = initDataModel();
        // Must follow the assignment above, since planData is null until initDataModel returns.
        planData.addOrderUpdateListener(this);
    }

    public TractHousingPlanMaintenance(String plan_id, String oid, int gen, String lot_id) {
        super(oid, gen);
        // Initialize the data model with existing data
        planData = initDataModel(plan_id, oid, gen, lot_id);
        planData.addOrderUpdateListener(this);
    }

    private JPanel createPlanSummaryTab() {
        // One read-only label column of width 40 followed by five numeric columns built with
        // identical settings.
        EclipseTableColumn[] cols = new EclipseTableColumn[6];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Plan / Plan Option", false, 40);
        cols[1] = TableColumnFactory.createNumberColumn("Bid Cost / Difference", 2, 3, false, 15);
        cols[2] = TableColumnFactory.createNumberColumn("Cost / Difference", 2, 3, false, 15);
        cols[3] = TableColumnFactory.createNumberColumn("Price / Difference", 2, 3, false, 15);
        cols[4] = TableColumnFactory.createNumberColumn("GP$ (Bid Cost)", 2, 3, false, 15);
        cols[5] = TableColumnFactory.createNumberColumn("GP$ (Cost)", 2, 3, false, 15);

        // Totals are turned on for every numeric column, 1 through 5, but not for the label column
        // 0.
        cols[1].setIsTotaled(true);
        cols[2].setIsTotaled(true);
        cols[3].setIsTotaled(true);
        cols[4].setIsTotaled(true);
        cols[5].setIsTotaled(true);

        summaryTable = new EclipseTable(cols, false, false, true);

        JPanel summaryTab = new JPanel(new BorderLayout());
        summaryTab.add(summaryTable.getScrollContainer(), BorderLayout.CENTER);

        return summaryTab;
    }

    /**
     * Reloads the option summary table from the host.
     */
    public void refreshTableData() {
        refreshTableDataImpl();
    }

    private void refreshTableDataImpl() {
        // Runs the host call; on SessionException it logs and returns an empty array, so the table
        // is given no rows rather than failing.
        EclipseThreadResultsWorker<EDynArray> worker = new EclipseThreadResultsWorker<EDynArray>() {
            @Override
            public EDynArray run() {
                EDynArray data = new EDynArray();
                // The subroutine takes three arguments: argument 0 carries the plan ID and the
                // result is read from argument 2, while argument 1 is left unset here.
                EclipseSubroutine subr = new EclipseSubroutine("TRACT.GET.OPTIONS.SUMMARY", 3);
                subr.setArg(0, planID);

                try {
                    subr.call();
                    data = new EDynArray(subr.getArg(2));
                } catch (SessionException se) {
                    LOGGER.error("Unable to call TRACT.GET.OPTIONS.SUMMARY on the host!", se);
                    data = new EDynArray();
                }

                return data;
            }
        };

        EclipseThreadHelper.executeWithoutUI(worker);

        // The result is read straight after executeWithoutUI returns, and the table itself is only
        // touched inside executeSwingUI below.
        final EDynArray tableData = worker.getResult();

        EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
                summaryTable.setData(tableData);
                return null;
            }
        });
    }

    @Override
    protected PlanValidation getPlanValidation() {
        return new TractPlanValidation(getPlanIDPrefix(), true);
    }

    @Override
    protected String getScreenTitle() {
        return "Tract Housing Plan Maintenance";
    }

    @Override
    protected void initChildContent() {
        // Only the plan type carries a Validation; name and key number take null, with widths 75
        // and 20 against 25.
        planType = new InputField("plan_type", new Validation("C:TRACT.HOUSE.PLAN.TYPE", ""), 25, true);
        planName = new InputField("plan_num", null, 75, true);
        keyNumber = new InputField("key_num", null, 20, true);
        keyNumber.setEnabled(false);

        // add input change listeners
        planType.addInputChangeListener(this);
        planName.addInputChangeListener(this);

        // Type and name are each registered as ID-only, view-only and required, with the message
        // shown when the field is empty.
        addIDOnlyComponent(planType);
        addIDOnlyComponent(planName);

        addViewOnlyComponent(planType);
        addViewOnlyComponent(planName);

        addRequiredField(planType, "A Plan Type is required!");
        addRequiredField(planName, "A Plan Name is required!");
    }

    @Override
    protected JPanel getAdditionalHeaderPanel() {
        // One row: labels sit at even grid columns 0, 2 and 4, and their inputs at odd columns 1,
        // 3 and 5.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        gc.anchor = GridBagConstraints.LINE_START;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = new Insets(5, 5, 5, 15);

        panel.add(new JLabel("Plan Name"), gc);

        gc.insets = new Insets(5, 0, 5, 15);
        gc.gridx = 2;
        gc.gridy = 0;

        panel.add(new JLabel("Plan Type"), gc);

        gc.insets = new Insets(5, 0, 5, 15);
        gc.gridx = 4;
        gc.gridy = 0;

        panel.add(new JLabel("Key Number"), gc);

        // weightx is set only before the inputs are added, and stays 1 because gc is reused, so
        // the three input cells share extra width while label cells keep the default 0.
        gc.weightx = 1;
        gc.insets = new Insets(5, 0, 5, 20);
        gc.gridx = 1;
        gc.gridy = 0;

        panel.add(planName, gc);

        gc.insets = new Insets(5, 0, 5, 20);
        gc.gridx = 3;
        gc.gridy = 0;

        panel.add(planType, gc);

        gc.insets = new Insets(5, 0, 5, 5);
        gc.gridx = 5;
        gc.gridy = 0;

        panel.add(keyNumber, gc);

        return panel;
    }

    @Override
    protected void planTabSelected(String tabTitle) {
        if (TAB_SUMMARY.equals(tabTitle)) {

            // If there are unsaved changes to the plan, save those first
            if (planData.isChanged()) {
                // Saving first means the host holds the current plan before the summary is fetched
                // from it.
                savePlan();
            }

            refreshTableData();
        }
    }

    @Override
    protected boolean isUsingRoomTags() {
        // Room tags are used in Tract Housing
        return true;
    }

    @Override
    protected String getPlanIDPrefix() {
        return PREFIX;
    }

    @Override
    protected String getPlanNotesControlID() {
        return "TRACT.HOUSE.CUS.NOTES";
    }

    @Override
    protected PlanTabs getAdditionalTabs() {
        PlanTabs tabs = new PlanTabs();
        tabs.addTab(TAB_SUMMARY, createPlanSummaryTab(), KeyEvent.VK_S);
        return tabs;
    }

    @Override
    protected TractHousingPlanDataModel initDataModel() {
        return new TractHousingPlanDataModel();
    }

    @Override
    protected TractHousingPlanDataModel initDataModel(String plan_id, String oid, int gen, String lot_id) {
        return new TractHousingPlanDataModel(plan_id, oid, gen, lot_id);
    }

    @Override
    protected boolean hasFocusedRequestedHeaderField() {
        // Name is checked before type, matching their left-to-right header order; it returns true
        // only when it moved focus, and false when both are filled.
        if (planName.getDisplayString().isEmpty()) {
            planName.requestFocus();
            return true;
        }

        if (planType.getDisplayString().isEmpty()) {
            planType.requestFocus();
            return true;
        }

        return false;
    }

    @Override
    protected void loadFields() {
        // Load child fields
        planType.setValue(planData.getPlanType());
        planName.setValue(planData.getPlanName());
        keyNumber.setValue(planData.getKeyNumber());
    }

    @Override
    protected void childActionPerformed(ActionEvent evt) {
    }

    @Override
    protected void childInputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        // For every source the new ID, not the display text, is what gets stored in the model.
        String value = evt.getNewID();

        if (src == planType) {
            planData.setPlanType(value);
            // After a type change, focus moves on to the product table.
            requestProductTableFocus();
        } else if (src == planName) {
            planData.setPlanName(value);
            // Update the UI's title
            super.setTitle(value);
        } else if (src == keyNumber)
            planData.setKeyNumber(value);
    }

    @Override
    protected void planCopied() {
        // Set the plan name to the new generated name
        planName.setValue(planData.getPlanName());
    }
}
