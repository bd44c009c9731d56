/*
 * Builds a pricing exception screen with branch, salesperson type, salesperson, customer category,
 * customer size and start/end date filters above an eighteen-column order-line table, and launches
 * the matching printed report. initContent creates the inputs, builds the table, lays out three
 * header rows, then sets defaults and wires the date listeners. The Update button stays disabled
 * until both dates hold a value. inputValueChanged enforces this rule, and it runs because this
 * screen listens to the two dates and to the category and size fields. The selected view together
 * with the salesperson type picks the record view ID.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This is the report that shows price overrides and contract and customer pricing against strategic prices.
 */

public class SprcReportPricing extends SprcAbstractReport implements InputChangeListener {
	private static final Logger LOGGER = Logger.getLogger(SprcReportPricing.class);
	/**
	 * Size of the column array in createTable; indices 0 to 17 are filled there.
	 */
	private static final int STANDARD_COLUMN_COUNT = 18;
		

	private JScrollPane scrollpane;

	private InputField salespersonType;
	private InputField salesperson;
	private InputField cusCategory;
	private InputField cusSize;
	private BranchInputField branch;
	private DateInput startDate;
	private DateInput endDate;

	private EButton updateButton;
	
	protected void initContent()
    {

    	createInputs();

        scrollpane = createTable();
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel headerPanel = new JPanel(new GridBagLayout());
        // The header has three rows. Row 0 holds Branch, Select By and Start Date. Row 1 holds the
        // view, Salesperson and End Date. Row 2 holds Customer Category, Customer Size and Update.
        // Labels get zero weight, so extra width goes to the fields.
        GridBagConstraints c = Tools.createConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        headerPanel.add(new JLabel("Branch"),c);
        c.gridx++;
        c.weightx = .3d;
        headerPanel.add(branch,c);
        c.gridx++;
        c.weightx = 0;
        headerPanel.add(new JLabel("Select By"),c);
        c.gridx++;
        c.weightx = 0.4d;
        headerPanel.add(salespersonType,c);
        c.gridx++;
        c.weightx = 0d;
        headerPanel.add(new JLabel("Start Date"),c);
        c.gridx++;
        c.weightx = 0.4d;
        headerPanel.add(startDate,c);

        
        // Moves to column 0 of the next row.
        c.gridx=0; c.gridy++; c.weightx = 0d;
        headerPanel.add(new JLabel("Select View"),c);
        c.gridx++;
        c.weightx = 0.3d;
        headerPanel.add(viewSelection,c);
        
        c.gridx++;
        c.weightx = 0;
        headerPanel.add(new JLabel("Salesperson"),c);
        c.gridx++;
        c.weightx = 0.4d;
        headerPanel.add(salesperson,c);
        c.gridx++;
        c.weightx = 0d;
        headerPanel.add(new JLabel("End Date"),c);
        c.gridx++;
        c.weightx = 0.4d;
        headerPanel.add(endDate,c);

        c.gridx=0; c.gridy++; c.weightx = 0d;
        headerPanel.add(new JLabel("Customer Category"),c);
        c.gridx++;
        c.weightx = 0.4d;
        headerPanel.add(cusCategory,c);
        
        c.gridx++;
        c.weightx = 0;
        headerPanel.add(new JLabel("Customer Size"),c);
        c.gridx++;
        c.weightx = 0.4d;
        headerPanel.add(cusSize,c);
        
    	// Update lands in column 4 of row 2, under the date labels of the rows above.
    	c.gridx++;
        c.weightx = 0.1d;
        headerPanel.add(updateButton,c);
        headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,2,0,2),BorderFactory.createTitledBorder("")));

        mainPanel.add(headerPanel,BorderLayout.NORTH);
        mainPanel.add(scrollpane, BorderLayout.CENTER);
        mainPanel.add(createStatusBar(), BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        // Defaults are set only after every component has been created and placed.
        branch.setValue("ALL");
        viewSelection.setValue("Overrides");
        salespersonType.setValue("Outside Salesperson");
        // Listeners are registered before endDate is filled. Whatever they do when it is filled,
        // the explicit setEnabled(false) below leaves Update disabled.
        startDate.addInputChangeListener(this);
        endDate.addInputChangeListener(this);
        endDate.setDate(Calendar.getInstance().getTime());
        // The verifier is built for its effect on the two date inputs; the instance itself is not
        // kept.
        new StartEndDateVerifier(startDate, endDate, getContentPane());
        updateButton.setEnabled(false);
        updateButton.setToolTipText("Start date and end date must be specified to update this view.");
    }
	
	/**
	 * Focus runs branch, view, salesperson type, start date, end date, Update, and then wraps back
	 * to branch.
	 */
	public void setComponentOrder()
    {
        getContentPane().setComponentAfter(branch, viewSelection);
        getContentPane().setComponentAfter(viewSelection, salespersonType);
        getContentPane().setComponentAfter(salespersonType, startDate);
        getContentPane().setComponentAfter(startDate, endDate);
        getContentPane().setComponentAfter(endDate, updateButton);
        getContentPane().setComponentAfter(updateButton, branch);
    }
	
	protected JScrollPane createTable()
	{
        final int COLUMN_COUNT = STANDARD_COLUMN_COUNT;
        EclipseTableColumn[] cols = new EclipseTableColumn[COLUMN_COUNT];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Order",false,20);
        cols[1] = TableColumnFactory.createDateColumn("Order Date", false,15);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Ship Branch", false, 8);
        cols[3] = TableColumnFactory.createReadOnlyColumn("User ID", false, 10);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Salesperson", false,20);
        cols[5] = TableColumnFactory.createReadOnlyColumn("Product ID", false);
        cols[6] = TableColumnFactory.createReadOnlyColumn("Product Description", false,25);
        cols[7] = TableColumnFactory.createNumberColumn("Unit Qty", 0, 0, false, true, false, true, 12);
        cols[8] = TableColumnFactory.createReadOnlyColumn("UOM", false, 15);
        cols[9] = TableColumnFactory.createNumberColumn("Original Unit Price", 2, 2, false, true, false, true,15);
        cols[10] = TableColumnFactory.createNumberColumn("Original Ext Price", 2, 2, false, true, false, true,15);
        cols[11] = TableColumnFactory.createNumberColumn("Override Unit Price", 2, 2, false, true, false, true,15);
        cols[12] = TableColumnFactory.createNumberColumn("Override Ext Price", 2, 2, false, true, false, true,15);
        cols[13] = TableColumnFactory.createReadOnlyColumn("Changed By", false, 10);
        cols[14] = TableColumnFactory.createDateColumn("Change Date", false,15);
        cols[15] = TableColumnFactory.createNumberColumn("Contract Unit Price", 2, 2, false, true, false, true,15);
        cols[16] = TableColumnFactory.createNumberColumn("Customer Unit Price", 2, 2, false, true, false, true,15);
        cols[17] = TableColumnFactory.createNumberColumn("Strategic Unit Price", 2, 2, false, true, false, true,15);
        
        // Overrides shows columns 0-14: order details, original and override prices, and who
        // changed them and when. Contract Pricing shows 0-8 plus the contract (15) and strategic
        // (17) prices. Customer Pricing shows 0-8 plus the customer (16) and strategic (17)
        // prices.
        TableView[] views = new TableView[3];
        views[0] = new TableView(getTableViewNames().get(1,1).toString(),new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14});
        views[1] = new TableView(getTableViewNames().get(1,2).toString(),new int[]{0,1,2,3,4,5,6,7,8,15,17});
        views[2] = new TableView(getTableViewNames().get(1,3).toString(),new int[]{0,1,2,3,4,5,6,7,8,16,17});

        
        return getScrollPane(cols,null,views);
	}

	protected Runnable getReportingRunnable(final int printOption)
	{
		String title = "Strategic Pricing Overrides Analysis";
		EDynArray temp_params = new EDynArray();
		// ndx runs from 1 to 9, placing in row 1, in order: branch display text, lower(1) of the
		// branch value, start date, end date, salesperson type, salesperson, view, category and
		// size. Reordering these lines changes the position each value takes.
		int ndx=1;
			
		temp_params.set(1,ndx++,branch.getDisplayString());
		temp_params.set(1,ndx++,branch.getValue().lower(1));
		temp_params.set(1,ndx++,startDate.getID());
		temp_params.set(1,ndx++,endDate.getID());
		temp_params.set(1,ndx++,salespersonType.getID());
		temp_params.set(1,ndx++,salesperson.getID());
		temp_params.set(1,ndx++,viewSelection.getID());
		temp_params.set(1,ndx++,cusCategory.getID());
		temp_params.set(1,ndx++,cusSize.getID());
		final ContentPane parent = getContentPane();
		final EDynArray parameters = new EDynArray(temp_params);
		
		// The Runnable captures parent, parameters and title as they stand now, and reads no field
		// of this screen when it runs.
		Runnable report = new Runnable() {
			public void run()
			{
				PhantomExecute.startReport(parent, printOption, title,
						"SPRC.PHR.REP.PRC", parameters,null, "", null, false);
			}
		};
		return report;
	}
	
	private void createInputs()
	{
		// Select By offers Outside Salesperson, Inside Salesperson and Writer; its ID decides the
		// suffix that getRecordViewID adds.
		salespersonType = new InputField("salespersonType",new DataValidation(",Outside Salesperson,Inside Salesperson,Writer"),20,false);
		salesperson = new InputField("salespersonName", new Validation("INITIALS", "MCU"), 25, true, "Salesperson", "");
		branch = new BranchInputField("BranchInput",20, true, false);
		startDate = new DateInput("StartDate", true);
		endDate = new DateInput("EndDate", true);
		cusCategory = new InputField("sprc_category",new ControlValidation("SPRC.CUST.CATEGORY"),15,true,"Multiple Categories","CUSTOMER");
		// Category and size also call inputValueChanged. It checks only the dates, so a change to
		// either field just re-evaluates the Update button.
		cusCategory.addInputChangeListener(this);
		String Sizes = ",VERY TINY,TINY,SMALL,MEDIUM,LARGE,HUGE";
		cusSize = new InputField("cusSize", new DataValidation(Sizes), 12, true,"Multiple Sizes","");
		cusSize.addInputChangeListener(this);
		updateButton = new EButton("updateButton","Update");
		updateButton.setMnemonic('p');
		updateButton.addActionListener(this);
		updateButton.setMargin(new Insets(0,10,0,10));
	}

	/**
	 * Always allows the select to run, with no input checked first.
	 */
	protected boolean runSelectAllowed()
    {
		boolean result = true;
		return result;
    }
	
	/**
	 * Seven filter values, by position: branch, salesperson type, salesperson, start date, end
	 * date, category, size. Unlike the report parameters, the view is not among them.
	 */
	protected EDynArray inputData()
	{
		EDynArray u = new EDynArray();
		
		u.set(1,branch.getID());
		u.set(2,salespersonType.getID());
		u.set(3,salesperson.getID());
		u.set(4,startDate.getID());
		u.set(5,endDate.getID());
		u.set(6,cusCategory.getID());
		u.set(7,cusSize.getID());
		
		return u;
	}
	
	protected String getRecordViewID()
	{
		String viewID = "";
		int pos = getTableViewNames().locate(viewSelection.getID(),1,1);
		
		switch (pos)
		{
			case 1 : viewID = "PRC.EXCP.OVERRIDES"; break;
			case 2 : viewID = "PRC.EXCP.CONTRACTS"; break;
			case 3 : viewID = "PRC.EXCP.CUSTOMERS"; break;
		}
		
		if (salespersonType.getID().equals("Outside Salesperson"))
		{
			viewID = viewID + "\u00fdOUTSIDE";
		}
		else
		if (salespersonType.getID().equals("Inside Salesperson"))
		{
			viewID = viewID + "\u00fdINSIDE";
		}
		else if (salespersonType.getID().equals("Writer"))
		{
			viewID = viewID + "\u00fdWRITER";
		}
		return viewID;
	}
	
	protected boolean hasOrderPopupMenuItems()
	{
		return true;
	}
	
	protected String getCostType()
	{
		return "";
	}
	
	protected Logger getLogger()
	{
		return LOGGER;
	}
	
	protected String[] getTableViews()
	{
		String[] views = new String[getViewCount()];
		views[0] = "Overrides";
		views[1] = "Contract Pricing";
		views[2] = "Customer Pricing";
		return views;
	}
	
	protected int getViewCount()
	{
		return 3;
	}

	
	/**
	 * Update is enabled exactly when both date IDs are non-empty. For example, a start date set
	 * with the end date cleared disables it.
	 */
	public void inputValueChanged(InputChangeEvent evt) 
	{
		if (!startDate.getID().equals("") && !endDate.getID().equals(""))
		{
			updateButton.setEnabled(true);
		}
		else
		{
			updateButton.setEnabled(false);
		}
	}
}
