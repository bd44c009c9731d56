/*
 * Builds the Strategic Pricing customer analysis screen on SprcAbstractReport. It lays out a
 * header with a customer input, a view selector, optional cost buttons and an Update button above
 * a thirteen-column table. The table is split into four views that differ only in their second
 * column. View order is shared by createTable, getTableViews and getRecordViewID, and each
 * position in that order picks one "CROA" record view. inputData sends the customer ID and cost
 * type for loading data, and getReportingRunnable packs the customer, view and cost type into
 * attribute 1 of the report parameters.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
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

public class SprcReportCustomer extends SprcAbstractReport
{
    private static final Logger LOGGER = Logger.getLogger(SprcReportCustomer.class);
    /**
     * The table width is fixed; unlike the branch report, no category columns are added.
     */
    private static final int STANDARD_COLUMN_COUNT = 13;

    private JScrollPane scrollpane;
    private InputField customer;
    private String costType = "";
    private EButton updateButton;

    protected void initContent()
    {
        // createInputs and createTable must run first, because customer, updateButton and
        // scrollpane are placed in the panels below.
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
        headerPanel.add(new JLabel("Customer"), c);

        //row 1, col 2 = customer input
        c.gridx = 1;
        c.weightx = 0.6;
        headerPanel.add(customer, c);

        // row 2, col 1 = statement
        c.gridy = 1;
        c.gridx = 0;
        c.weightx = 0.0;
        headerPanel.add(new JLabel("Select View"), c);

        // row 2, col 2 = viewSelection
        c.gridx = 1;
        c.weightx = 0.4;
        headerPanel.add(viewSelection, c);

        // col 4 = cost option (if applicable)
        c.gridy = 0;
        c.gridx = 3;
        c.weightx = 0.0;
        // gridheight stays 2, so both the cost panel and the Update button span the two header
        // rows.
        c.gridheight = 2;
        c.insets = new Insets(2, 5, 2, 5);
        c.anchor = GridBagConstraints.PAGE_START;

        JPanel button_panel;
        // An empty panel holds gridx 3 when no cost panel is returned, which keeps the Update
        // button at gridx 4.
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

        viewSelection.setValue("Overall");
    }

    /**
     * Builds the focus cycle customer, viewSelection, any non-null cost buttons in order,
     * updateButton, then back to customer; a missing cost button is skipped by linking the
     * previous component straight to the next.
     */
    public void setComponentOrder()
    {
        getContentPane().setComponentAfter(customer, viewSelection);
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
        getContentPane().setComponentAfter(updateButton, customer);
    }

    /**
     * Creates the columns and the different views for the table.
     */
    protected JScrollPane createTable()
    {
        // Indexes 0 to 5 are text columns and 6 to 12 are numeric columns; the views below address
        // them by these indexes.
        EclipseTableColumn[] cols = new EclipseTableColumn[STANDARD_COLUMN_COUNT];

        // Customer
        cols[0] = TableColumnFactory.createReadOnlyColumn("Customer", false, 20);
        // Category
        cols[1] = TableColumnFactory.createReadOnlyColumn("Category", false, 16);
        // Sell Group
        cols[2] = TableColumnFactory.createReadOnlyColumn("Sell Group", false, 16);
        // Core Status
        cols[3] = TableColumnFactory.createReadOnlyColumn("Core Status", false, 15);
        // Vendor
        cols[4] = TableColumnFactory.createReadOnlyColumn("Vendor", false, 20);
        // Size
        cols[5] = TableColumnFactory.createReadOnlyColumn("Size", false, 15);
        // Actual Sales
        cols[6] = TableColumnFactory.createNumberColumn("Actual Sales", 2, 2, false, true, false, true, 15);
        // Actual Cost
        cols[7] = TableColumnFactory.createNumberColumn("Actual Cost", 2, 2, false, true, false, true, 15);
        // GP$
        cols[8] = TableColumnFactory.createNumberColumn("GP$", 2, 2, false, true, false, true, 10);
        // GP%
        cols[9] = TableColumnFactory.createNumberColumn("GP%", 0, 0, false, true, false, true, 10);
        // Recommended Sales
        cols[10] = TableColumnFactory.createNumberColumn("Recommended Sales", 2, 2, false, true, false, true, 15);
        //  Gap$
        cols[11] = TableColumnFactory.createNumberColumn("Gap$", 2, 2, false, true, false, true, 10);
        // Gap%
        cols[12] = TableColumnFactory.createNumberColumn("Gap%", 0, 0, false, true, false, true, 10);

        // Each view shows Customer, one grouping column (1 to 4), then Size and the numeric
        // columns 6 to 12; names come from the matching 1-based value of getTableViewNames
        // attribute 1.
        TableView[] views = new TableView[4];
        views[0] = new TableView(getTableViewNames().get(1,1).toString(), new int[] { 0, 1, 5, 6, 7, 8, 9, 10, 11, 12 });
        views[1] = new TableView(getTableViewNames().get(1,2).toString(), new int[] { 0, 2, 5, 6, 7, 8, 9, 10, 11, 12 });
        views[2] = new TableView(getTableViewNames().get(1,3).toString(), new int[] { 0, 3, 5, 6, 7, 8, 9, 10, 11, 12 });
        views[3] = new TableView(getTableViewNames().get(1,4).toString(), new int[] { 0, 4, 5, 6, 7, 8, 9, 10, 11, 12 });

        // Indexes of Actual Cost, GP$ and GP%, passed to getScrollPane as the hideable set.
        int[] hideable_columns = { 7, 8, 9 };
        return getScrollPane(cols, hideable_columns, views);
    }

    protected Runnable getReportingRunnable(final int printOption)
    {

        String title = "Strategic Pricing Customer Analysis";
        EDynArray temp_params = new EDynArray();
        // All three report parameters share attribute 1 as values 1 to 3: the customer value after
        // lower(1), the view ID and the cost type.
        temp_params.set(1, 1, customer.getValue().lower(1));
        temp_params.set(1, 2, viewSelection.getID());
        temp_params.set(1, 3, getCostType());

        // Captured as finals so run() can start the report with this pane and these parameters
        // when it is executed.
        final ContentPane parent = this.getContentPane();
        final EDynArray parameters = new EDynArray(temp_params);
        Runnable report = new Runnable()
            {
                public void run()
                {
                    PhantomExecute.startReport(parent, printOption,
                        "Strategic Pricing Customer Analysis", "SPRC.PHR.REP.CUST", parameters, null, "", null, false);
                }
            };
        return (report);
    }

    private void createInputs()
    {
        // Customer Control
        customer = new InputField("customerSelection", new CustomerValidation(), 25, true, "Customer", "");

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
        // The data load takes the customer ID in attribute 1 and the cost type in attribute 2.
        data.set(1, customer.getID());
        data.set(2, getCostType());
        return (data);
    }

    protected String getRecordViewID()
    {
        String viewID = "";
        // Uses the 1-based position of the selected view ID in attribute 1 of the view names;
        // position 3 gives "CROA.CORE", and any other position returns the empty string.
        int pos = getTableViewNames().locate(viewSelection.getID(),1,1);
        switch(pos)
        {
            case 1 : viewID = "CROA.CUS";
                break;
            case 2 : viewID = "CROA.SGRP";
                break;
            case 3 : viewID = "CROA.CORE";
                break;
            case 4 : viewID = "CROA.SUPP";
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
        // Sized by getViewCount, so that method must return at least 4; this order must match the
        // views in createTable.
        String views[] = new String[getViewCount()];
        views[0] = "Overall";
        views[1] = "Product Sell Group";
        views[2] = "Product Core Status";
        views[3] = "Vendor";

        return (views);
    }

    protected int getViewCount()
    {
        // Must match the four TableView entries and the four names in getTableViews.
        return (4);
    }
}
