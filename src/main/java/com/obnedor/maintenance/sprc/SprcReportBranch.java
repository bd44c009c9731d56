/*
 * Builds the Strategic Pricing branch analysis screen as a subclass of SprcAbstractReport. It lays
 * out a header with a branch input, a view selector, optional cost buttons and an Update button
 * above a results table. The table has twenty fixed columns plus one gap column per category read
 * from a control record, and these columns are grouped into six views. The view order in
 * createTable, getTableViews and getRecordViewID must agree. inputData and getReportingRunnable
 * pack the current branch, view and cost type into EDynArray attributes for loading data and for
 * printing the report.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SprcReportBranch extends SprcAbstractReport
{
    private static final Logger LOGGER = Logger.getLogger(SprcReportBranch.class);
    /**
     * Count of fixed columns 0 to 19 built in createTable; the first category gap column starts at
     * this index.
     */
    private static final int STANDARD_COLUMN_COUNT = 20;
    private JScrollPane scrollpane;
    private BranchInputField branch;
    private EclipseCheckBox includeProfit;
    private EButton updateButton;
    /**
     * Never set to true in this class, so createInputs always disables the includeProfit check
     * box.
     */
    private boolean allowCostOption = false;

    protected void initContent()
    {
        // Inputs and the table must exist before layout, because branch, updateButton and
        // scrollpane are added to panels below.
        createInputs();
        scrollpane = createTable();
        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel headerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();

        // row 1, col 1 = statement
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.5;
        c.insets = new Insets(5, 5, 2, 5);
        headerPanel.add(new JLabel("Branch"), c);

        //row 1, col 2 = branch input
        c.gridx = 1;
        c.weightx = 0.4;
        headerPanel.add(branch, c);

        // row 2, col 1 = statement
        c.gridy = 1;
        c.gridx = 0;
        c.weightx = 0.0;
        headerPanel.add(new JLabel("Select View"), c);

        // row 2, col 2 = viewSelection
        c.gridx = 1;
        c.weightx = 0.6;
        headerPanel.add(viewSelection, c);

        // col 4 = cost option (if applicable)
        c.gridy = 0;
        c.gridx = 3;
        c.weightx = 0.0;
        // The cost panel spans both header rows, and gridheight is not reset afterwards, so the
        // Update button also spans two rows.
        c.gridheight = 2;
        c.insets = new Insets(2, 5, 2, 5);
        c.anchor = GridBagConstraints.PAGE_START;

        JPanel button_panel;
        // When createCostButtonPanel returns null, an empty panel fills gridx 3 so the Update
        // button still lands at gridx 4.
        if ((button_panel = createCostButtonPanel()) != null)
            headerPanel.add(button_panel, c);
        else
            headerPanel.add(new JPanel(), c);

        // col 5 = update button
        c.gridx++;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        headerPanel.add(updateButton, c);

        headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2), BorderFactory.createTitledBorder("")));
        mainPanel.add(headerPanel, BorderLayout.NORTH);
        mainPanel.add(scrollpane, BorderLayout.CENTER);
        mainPanel.add(createStatusBar(), BorderLayout.SOUTH);
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        // select default
        viewSelection.setValue("Overall");
    }

    /**
     * Builds the focus cycle branch, viewSelection, each cost button that exists, updateButton,
     * and back to branch. A null cost button is skipped by linking the previous component straight
     * to the next; with only cost_none and cost_comm the chain runs viewSelection to cost_none to
     * cost_comm to updateButton.
     */
    public void setComponentOrder()
    {
        getContentPane().setComponentAfter(branch, viewSelection);
        Component previous = viewSelection;
        if (cost_none != null)
        {
            getContentPane().setComponentAfter(previous, cost_none);
            previous = cost_none;
        }

        if (cost_cogs != null)
        {
            getContentPane().setComponentAfter(previous, cost_cogs);
            previous = cost_cogs;
        }

        if (cost_comm != null)
        {
            getContentPane().setComponentAfter(previous, cost_comm);
            previous = cost_comm;
        }

        getContentPane().setComponentAfter(previous, updateButton);
        getContentPane().setComponentAfter(updateButton, branch);
    }

    /**
     * Creates the columns and the different views for the table.
     */
    protected JScrollPane createTable()
    {

        EclipseTableColumn[] cols;
        // Attribute 1 of this control record holds one value per category, and each value becomes
        // an extra gap column.
        EDynArray categories = Tools.readControlRecord("SPRC.CUST.CATEGORY");       

        CATEGORY_COUNT = categories.dcount(1);
        // For example, 3 categories give 23 columns, with the category columns at indexes 20 to
        // 22.
        COLUMN_COUNT = STANDARD_COLUMN_COUNT + CATEGORY_COUNT;

        cols = new EclipseTableColumn[COLUMN_COUNT];

        // Branch
        cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);
        // Customer
        cols[1] = TableColumnFactory.createReadOnlyColumn("Customer", false, 20);
        // Category
        cols[2] = TableColumnFactory.createReadOnlyColumn("Category", false, 16);
        // Size
        cols[3] = TableColumnFactory.createReadOnlyColumn("Size", false, 15);
        // Sell Group
        cols[4] = TableColumnFactory.createReadOnlyColumn("Sell Group", false, 16);
        // Vendor
        cols[5] = TableColumnFactory.createReadOnlyColumn("Vendor", false, 20);
        // Core Status
        cols[6] = TableColumnFactory.createReadOnlyColumn("Core Status", false, 15);
        // Actual Sales
        cols[7] = TableColumnFactory.createNumberColumn("Actual Sales", 2, 2, false, true, false, true, 15);
        // Actual Cost
        cols[8] = TableColumnFactory.createNumberColumn("Actual Cost", 2, 2, false, true, false, true, 15);
        // GP$
        cols[9] = TableColumnFactory.createNumberColumn("GP$", 2, 2, false, true, false, true, 10);
        // GP%
        cols[10] = TableColumnFactory.createNumberColumn("GP%", 0, 0, false, true, false, true, 10);
        // Recommended Sales
        cols[11] = TableColumnFactory.createNumberColumn("Recommended Sales", 2, 2, false, true, false, true, 15);
        //  Gap$
        cols[12] = TableColumnFactory.createNumberColumn("Gap$", 2, 2, false, true, false, true, 10);
        // Gap%
        cols[13] = TableColumnFactory.createNumberColumn("Gap%", 0, 0, false, true, false, true, 10);
        // Gap : Huge
        cols[14] = TableColumnFactory.createNumberColumn("Gap:Huge", 2, 2, false, true, false, true, 16);
        // Gap : Large
        cols[15] = TableColumnFactory.createNumberColumn("Gap:Large", 2, 2, false, true, false, true, 16);
        // Gap : Medium
        cols[16] = TableColumnFactory.createNumberColumn("Gap:Medium", 2, 2, false, true, false, true, 16);
        // Gap : Small
        cols[17] = TableColumnFactory.createNumberColumn("Gap:Small", 2, 2, false, true, false, true, 16);
        // Gap : Tiny
        cols[18] = TableColumnFactory.createNumberColumn("Gap:Tiny", 2, 2, false, true, false, true, 16);
        // Gap : Very Tiny
        cols[19] = TableColumnFactory.createNumberColumn("Gap:Very Tiny", 2, 2, false, true, false, true, 16);

        // Length is 14 fixed overall entries plus one per category, so with 3 categories it is 17
        // and the category columns fill slots 14 to 16.
        int[] overallCols = new int[COLUMN_COUNT-6]; // columns 1-6 are not part of the overall view
        overallCols[0] = 0; //branch
        overallCols[1] = 7;
        overallCols[2] = 8;
        overallCols[3] = 9;
        overallCols[4] = 10;
        overallCols[5] = 11;
        overallCols[6] = 12;
        overallCols[7] = 13;
        overallCols[8] = 14; 
        overallCols[9] = 15; 
        overallCols[10] = 16;
        overallCols[11] = 17;
        overallCols[12] = 18;
        overallCols[13] = 19;

        int colCtr, catCtr;
        String category;
        for(catCtr=0; catCtr<CATEGORY_COUNT; catCtr++)
        {
            // EDynArray values are 1-based, so loop index 0 reads value 1 of attribute 1.
            category = categories.get(1, catCtr+1).toString();
            colCtr = STANDARD_COLUMN_COUNT + catCtr;
            cols[colCtr] = TableColumnFactory.createNumberColumn("Gap:"+category, 2, 2, false, true, false, true, 16);
            // colCtr - 6 maps column 20 to overall slot 14, right after the fixed Gap:Very Tiny
            // entry at slot 13.
            overallCols[colCtr-6] = colCtr;
        }

        // Each view takes its name from the matching 1-based value of getTableViewNames attribute
        // 1, so this order must match getTableViews and the switch in getRecordViewID.
        TableView[] views = new TableView[6];
        views[0] = new TableView(getTableViewNames().get(1,1).toString(), overallCols);
        views[1] = new TableView(getTableViewNames().get(1,2).toString(), new int[] { 0, 2, 3, 7, 8,  9, 10, 11, 12, 13 });
        views[2] = new TableView(getTableViewNames().get(1,3).toString(), new int[] { 0, 1, 2, 3, 7, 8, 9, 10, 11, 12, 13 });
        views[3] = new TableView(getTableViewNames().get(1,4).toString(), new int[] { 0, 4, 7, 8, 9, 10, 11, 12, 13 });
        views[4] = new TableView(getTableViewNames().get(1,5).toString(), new int[] { 0, 6, 7, 8, 9, 10, 11, 12, 13 });
        views[5] = new TableView(getTableViewNames().get(1,6).toString(), new int[] { 0, 5, 7, 8, 9, 10, 11, 12, 13 });

        // Indexes of Actual Cost, GP$ and GP%, passed to getScrollPane as the hideable set.
        int[] hideable_columns = { 8, 9, 10 };
        return getScrollPane(cols, hideable_columns, views);
    }

    protected Runnable getReportingRunnable(final int printOption)
    {
        String title = "Strategic Pricing Branch Analysis";
        EDynArray temp_params = new EDynArray();
        // Report parameters go in attributes 1 to 4: branch display text, branch value, selected
        // view ID and cost type.
        temp_params.set(1, branch.getDisplayString());
        temp_params.set(2, branch.getValue());
        temp_params.set(3, viewSelection.getID());
        temp_params.set(4, getCostType());

        // parent and parameters are final locals so the Runnable can still read them whenever
        // run() is called.
        final ContentPane parent = this.getContentPane();
        final EDynArray parameters = new EDynArray(temp_params);
        Runnable report = new Runnable()
            {
                public void run()
                {
                    PhantomExecute.startReport(parent, printOption,
                        "Strategic Pricing Branch Analysis", "SPRC.PHR.REP.BR", parameters, null, "", null, false);
                }
            };
        return (report);
    }

    private void createInputs()
    {
        // Branch Control
        branch = new BranchInputField("BranchSelection", 20, true, false, false);
        includeProfit = new EclipseCheckBox("includeProfit", "Include Cost/Profit", false);
        if (!allowCostOption)
            includeProfit.setEnabled(false);
        // Starts with "ALL" in the branch field.
        branch.setValue("ALL");
        // Update Button
        updateButton = new EButton("updateButton", "Update");
        updateButton.setMnemonic('p');
        updateButton.addActionListener(this);
        updateButton.setMargin(new Insets(0, 10, 0, 10));
    }

    protected boolean runSelectAllowed()
    {
        return (true);
    }

    protected EDynArray inputData()
    {
        EDynArray data = new EDynArray();
        // Unlike the report parameters, the data load sends the branch ID in attribute 1 and the
        // cost type in attribute 2.
        data.set(1, branch.getID());
        data.set(2, getCostType());
        return (data);
    }

    protected String getRecordViewID()
    {
        String viewID = "";
        // Finds the selected view ID in attribute 1 of the view names and uses its 1-based
        // position to choose a record view; position 2 gives "BROA.CAT", and any position outside
        // 1 to 6 leaves the empty string.
        int pos = getTableViewNames().locate(viewSelection.getID(),1,1);
        switch(pos)

        {
            case 1 : viewID = "BROA";
                break;
            case 2 : viewID = "BROA.CAT";
                break;
            case 3 : viewID = "BROA.CUS";
                break;
            case 4 : viewID = "BROA.SGRP";
                break;
            case 5 : viewID = "BROA.CORE";
                break;
            case 6 : viewID = "BROA.SUPP";
                break;
        }
        return viewID;
    }

    protected Logger getLogger()
    {
        return (LOGGER);
    }

    protected String[] getTableViews()
    {
        // The array is sized by getViewCount, which must stay at least 6 for these assignments to
        // fit.
        String views[] = new String[getViewCount()];
        views[0] = "Overall";
        views[1] = "Category/Size";
        views[2] = "Customer";
        views[3] = "Product Sell Group";
        views[4] = "Product Core Status";
        views[5] = "Vendor";

        return (views);
    }

    protected int getViewCount()
    {
        // Must equal the number of TableView entries built in createTable and the names in
        // getTableViews.
        return (6);
    }
}
