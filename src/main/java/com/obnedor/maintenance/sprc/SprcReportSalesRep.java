/*
 * Builds the Sales Rep/Writer analysis panel: a header with a salesperson-type selector, a
 * salesperson initials field, a view selector, optional cost buttons and an Update button, sitting
 * above a table. The table has 21 fixed columns plus one gap column for each customer category
 * read from a control record, and six views that each show a subset of those columns. The selected
 * view and salesperson type together produce a record view ID. The type, salesperson, view and
 * cost type are packed into the parameters of a background report. Fields such as viewSelection
 * and the cost buttons come from SprcAbstractReport.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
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

public class SprcReportSalesRep extends SprcAbstractReport {
	private static final Logger LOGGER = Logger.getLogger(SprcReportSalesRep.class);

	/**
	 * createInputs must run before the layout code, because the header adds salespersonType,
	 * salesperson and updateButton, which would otherwise still be null; createTable also sets the
	 * scrollpane field used below.
	 */
	protected void initContent() {

		createInputs();
		scrollpane =  createTable();

		JPanel		mainPanel	= new JPanel(new BorderLayout());
		JPanel		headerPanel	= new JPanel(new GridBagLayout());
		GridBagConstraints	c	= Tools.createConstraints();

		// Row 0 holds the "Select By" label in column 0, the type selector in column 2, and the
		// "Salesperson" label and field in columns 3 and 4; row 1 holds the view selector spanning
		// columns 1 to 4.
		c.gridx = 0; c.gridy = 0; c.weightx = .0; c.weighty = .5;
		headerPanel.add(new JLabel("Select By"), c);

		c.gridx = 2; c.weightx = .2;
		headerPanel.add(salespersonType,c);

		c.gridx = 3; c.weightx = .0;
		headerPanel.add(new JLabel("Salesperson"), c);

		c.gridx = 4; c.weightx = .4;
		headerPanel.add(salesperson, c);

		c.gridy = 1 ; c.gridx = 0; c.weightx = .0;
		headerPanel.add(new JLabel("Select View"), c);

		c.gridx = 1; c.weightx = .6; c.gridwidth = 4;
		headerPanel.add(viewSelection, c);

		// The cost panel spans both rows in column 5. gridwidth is reset to 1 here because it was
		// set to 4 above. When there is no cost panel, an empty JPanel takes its cell so that
		// column 5 is still filled before Update in column 6.
		c.gridy = 0; c.gridx = 5; c.weightx = .0;c.gridheight = 2;c.gridwidth = 1;
		c.insets = new Insets(2, 5, 2, 5);
		c.anchor = GridBagConstraints.PAGE_START;
		JPanel button_panel;
		if ((button_panel = createCostButtonPanel()) != null)
			headerPanel.add(button_panel,c);
		else 
			headerPanel.add(new JPanel(), c);
		c.gridx = 6; c.weightx = .0;
		c.anchor = GridBagConstraints.CENTER;
		headerPanel.add(updateButton, c);
		headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,2,0,2),
				BorderFactory.createTitledBorder("")));

		mainPanel.add(headerPanel, BorderLayout.NORTH);
		mainPanel.add(scrollpane, BorderLayout.CENTER);
		mainPanel.add(createStatusBar(), BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);

		viewSelection.setValue("Overall"); // The default view
		salespersonType.setValue("Outside Salesperson");

	}

	/**
	 * Builds a focus cycle: type, salesperson, view, each cost button that exists, Update, then
	 * back to type. previous always holds the last linked component, so null cost buttons are
	 * skipped without breaking the chain.
	 */
	public void setComponentOrder() {

		getContentPane().setComponentAfter(salespersonType, salesperson);
		getContentPane().setComponentAfter(salesperson, viewSelection);
		Component previous = viewSelection;
		if (cost_none != null) {
			getContentPane().setComponentAfter(previous, cost_none);
			previous = cost_none;
		}
		if (cost_cogs != null) {
			getContentPane().setComponentAfter(previous, cost_cogs);
			previous = cost_cogs;
		}
		if (cost_comm != null) {
			getContentPane().setComponentAfter(previous, cost_comm);
			previous = cost_comm;
		}

		getContentPane().setComponentAfter(previous, updateButton);
		getContentPane().setComponentAfter(updateButton, salespersonType);

	}

	/**
	 * Must agree with the six names in getTableViews, the six TableViews in createTable and the
	 * six cases in getRecordViewID.
	 */
	protected int getViewCount()
	{
		return 6;
	}

	protected String[] getTableViews()
	{
		String[] views = new String[getViewCount()];
		views[0] = "Overall";
		views[1] = "Category/Size";
		views[2] = "Customer";
		views[3] = "Product Sell Group";
		views[4] = "Product Core Status";
		views[5] = "Vendor";
		return views;
	}

	protected JScrollPane createTable() {
		// dcount(1) counts the values in attribute 1. For example, 3 categories give 21 + 3 = 24
		// columns, and the category columns take indexes 21 to 23.
		EDynArray categories = Tools.readControlRecord("SPRC.CUST.CATEGORY");
		CATEGORY_COUNT = categories.dcount(1);
		COLUMN_COUNT = STANDARD_COLUMN_COUNT + CATEGORY_COUNT;
		EclipseTableColumn[] cols = new EclipseTableColumn[COLUMN_COUNT];

		cols[0]  = TableColumnFactory.createReadOnlyColumn("ID", false, 10);
		cols[1]  = TableColumnFactory.createReadOnlyColumn("Salesperson", false, 20);
		cols[2]  = TableColumnFactory.createReadOnlyColumn("Customer", false, 20); 
		cols[3]  = TableColumnFactory.createReadOnlyColumn("Category", false, 16);
		cols[4]  = TableColumnFactory.createReadOnlyColumn("Size", false, 15);
		cols[5]  = TableColumnFactory.createReadOnlyColumn("Sell Group", false, 16);
		cols[6]  = TableColumnFactory.createReadOnlyColumn("Vendor", false, 20);
		cols[7]  = TableColumnFactory.createReadOnlyColumn("Core Status", false, 15);
		cols[8]  = TableColumnFactory.createNumberColumn
		("Actual Sales",  2, 2, false, true, false, true, 15);
		cols[9]  = TableColumnFactory.createNumberColumn
		("Actual Cost",  2, 2, false, true, false, true, 15);
		cols[10] = TableColumnFactory.createNumberColumn
		("GP$",  2, 2, false, true, false, true, 10);
		cols[11] = TableColumnFactory.createNumberColumn
		("GP%",  0, 0, false, true, false, true, 10);
		cols[12]  = TableColumnFactory.createNumberColumn
		("Recommended Sales",  2, 2, false, true, false, true, 15);
		cols[13]  = TableColumnFactory.createNumberColumn
		("Gap$",  2, 2, false, true, false, true, 10);
		cols[14]  = TableColumnFactory.createNumberColumn
		("Gap%",  0, 0, false, true, false, true, 10);
		cols[15]  = TableColumnFactory.createNumberColumn
		("Gap:Huge",  2, 2, false, true, false, true, 16);
		cols[16]  = TableColumnFactory.createNumberColumn
		("Gap:Large",  2, 2, false, true, false, true, 16);
		cols[17]  = TableColumnFactory.createNumberColumn
		("Gap:Medium",  2, 2, false, true, false, true, 16);
		cols[18]  = TableColumnFactory.createNumberColumn
		("Gap:Small",  2, 2, false, true, false, true, 16);
		cols[19]  = TableColumnFactory.createNumberColumn
		("Gap:Tiny",  2, 2, false, true, false, true, 16);
		cols[20]  = TableColumnFactory.createNumberColumn
		("Gap:Very Tiny",  2, 2, false, true, false, true, 16);

		// The Overall view leaves out the six descriptive columns 2 to 7, so it has COLUMN_COUNT -
		// 6 entries: 15 fixed ones (0, 1, then 8 to 20), followed by the category columns. With 3
		// categories the array length is 18, and slots 15 to 17 hold columns 21 to 23.
		int[] overallCols = new int[COLUMN_COUNT - 6];
		overallCols[0]= 0;
		overallCols[1] = 1;
		overallCols[2] = 8;
		overallCols[3] = 9;
		overallCols[4] = 10;
		overallCols[5] = 11;
		overallCols[6]= 12;
		overallCols[7]= 13;
		overallCols[8] = 14;
		overallCols[9] =  15;
		overallCols[10] =  16;
		overallCols[11] =  17;
		overallCols[12] =  18;
		overallCols[13] =  19;
		overallCols[14] =  20;

		for (int catCtr = 0; catCtr < CATEGORY_COUNT; catCtr++) {
			// EDynArray positions are 1-based, hence catCtr + 1.
			String category = categories.get(1, catCtr + 1).toString();
			int colCtr = STANDARD_COLUMN_COUNT + catCtr;
			cols[colCtr] = TableColumnFactory.createNumberColumn
			("Gap:" + category,  2, 2, false, true, false, true, 16);
			// colCtr - 6 maps column 21 to slot 15, which is the first slot after the fixed
			// entries.
			overallCols[colCtr - 6] = colCtr;
		}

		// The names are read by 1-based position from getTableViewNames, so the order of the views
		// here must match the order of those names.
		TableView[] views = new TableView[6];
		views[0] = new TableView(getTableViewNames().get(1, 1).toString(), overallCols);

		views[1] = new TableView(getTableViewNames().get(1, 2).toString(),
				new int[] {0, 1, 3, 4, 8, 9, 10, 11, 12, 13, 14});

		views[2] = new TableView(getTableViewNames().get(1, 3).toString(),
				new int[] {0, 1, 2, 3, 4, 8, 9, 10, 11, 12, 13, 14});

		views[3] = new TableView(getTableViewNames().get(1, 4).toString(),
				new int[] {0, 1, 5, 8, 9, 10, 11, 12, 13, 14});

		views[4] = new TableView(getTableViewNames().get(1, 5).toString(),
				new int[] {0, 1, 7, 8, 9, 10, 11, 12, 13, 14});

		views[5] = new TableView(getTableViewNames().get(1, 6).toString(),
				new int[] {0, 1, 6, 8, 9, 10, 11, 12, 13, 14});

		// Columns 9, 10 and 11 are Actual Cost, GP$ and GP%, and they are passed to getScrollPane
		// as hideable.
		int[] hideable_columns = new int[] {9,10,11};
		return getScrollPane(cols, hideable_columns, views);
	}

	/**
	 * The header values are read when this method is called, not when the Runnable runs. The
	 * parameters hold, in attribute 1, the type ID, the salesperson value, the view ID and the
	 * cost type, in positions 1 to 4.
	 */
	protected Runnable getReportingRunnable(int printOption) {
		String title = "Strategic Pricing Sales Rep/Writer Analysis";
		final ContentPane parent;
		final EDynArray parameters;
		EDynArray temp_params = new EDynArray();
		temp_params.set(1,1,salespersonType.getID());
		temp_params.set(1,2,this.salesperson.getValue().lower(1));
		temp_params.set(1,3,this.viewSelection.getID());
		temp_params.set(1,4, this.getCostType());

		parent = this.getContentPane();
		// parameters is final so that the anonymous Runnable can capture it.
		parameters = new EDynArray(temp_params);
		Runnable report = new Runnable() {
			public void run() {

				PhantomExecute.startReport(parent, printOption,"Strategic Pricing Sales Rep/Writer Analysis","SPRC.PHR.REP.SLSREP", parameters,null, "",null, false);
			}
		};
		return report;
	}

	private void createInputs() {
		// The three choices are the exact strings that getRecordViewID compares against to choose
		// the OUTSIDE, INSIDE or WRITER suffix.
		salespersonType = new InputField("salespersonType", new DataValidation(",Outside Salesperson,"
				+ "Inside Salesperson,Writer"), 20, false);


		salesperson = new InputField("salespersonName", new Validation("INITIALS", "MCU"), 25, true,"Salesperson", "");

		// Update Report button
		updateButton = new EButton("updateButton", "Update");
		updateButton.setMnemonic('p');
		// Clicks are sent to this panel's actionPerformed, which is inherited.
		updateButton.addActionListener(this);
		updateButton.setMargin(new Insets(0,10,0,10));

	}



	protected boolean runSelectAllowed() {
		return true;
	}

	/**
	 * Attribute 1 holds the salesperson ID and attribute 2 the cost type.
	 */
	protected EDynArray inputData() {
		EDynArray data = new EDynArray();
		data.set(1,salesperson.getID());
		data.set(2,this.getCostType());
		return data;
	}

	/**
	 * locate returns the 1-based position of the selected view among the view names, and that
	 * position picks the prefix. The salesperson type then adds a suffix. For example, "Customer"
	 * (position 3) with "Inside Salesperson" gives "SROA.CUS.INSIDE". An unmatched view leaves the
	 * prefix empty, and an unmatched type adds no suffix.
	 */
	protected String getRecordViewID() {
		String viewID = "";

		int pos =  getTableViewNames().locate(viewSelection.getID(), 1, 1);
		switch (pos) {
		case 1: viewID = "SROA.";
		break;
		case 2: viewID = "SROA.CAT.";
		break;
		case 3: viewID = "SROA.CUS.";
		break;
		case 4: viewID = "SROA.SGRP.";
		break;
		case 5: viewID = "SROA.CORE.";
		break;
		case 6: viewID = "SROA.SUPP.";
		break;
		}

		if (salespersonType.getID().equals("Outside Salesperson")) {
			viewID = viewID + "OUTSIDE";
		} else
			if (salespersonType.getID().equals("Inside Salesperson")) {
				viewID = viewID + "INSIDE";
			}  else
				if (salespersonType.getID().equals("Writer")) {
					viewID = viewID + "WRITER";
				}



		return viewID;
	}

	protected Logger getLogger() {
		return LOGGER;
	}

	private InputField 	salespersonType;
	private InputField salesperson;
	private EButton	updateButton;
	private JScrollPane scrollpane;

	/**
	 * Counts the fixed columns 0 to 20; the category gap columns start at this index.
	 */
	private static final int STANDARD_COLUMN_COUNT = 21;
}
