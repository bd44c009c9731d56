/*
 * Builds and runs the define screen of an advanced cycle count. The top of the screen holds the
 * count settings: branches, a date range, available days, a rank number, activity-day limits and
 * three check boxes. Below them are a rank setup table and an exclude table, and a results area
 * that switches between a per-branch summary and a per-rank detail for one branch. setData copies
 * the shared cycleCount record of the owning AdvancedCycleCount into the widgets, and getData
 * copies the widgets back into that record. Update sends the record to the ADV.CC.DEFINE
 * subroutine and applies what it returns to the record and the tables. AnalyzeDialog runs the same
 * subroutine with the ANALYZE option in a progress dialog that can be cancelled. Input listeners
 * keep the owner's other tabs in step, clear stale analysis results and set the owner's changed
 * flag.
 */
package com.obnedor.maintenance.physical;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.RowPanel;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.files.AdvCycleCount;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DynamicValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.AbstractEclipseCellEditor;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableView;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;

/**
 * Acts as its own listener for the analyze, branch and detail buttons, for every header input, and
 * for the value and row events of the rank setup table only; the exclude table has its own
 * anonymous listener.
 */
public class AdvancedCycleCountDefine extends Switchable implements ActionListener, InputChangeListener, TableInputChangeListener, TableRowListener

{

    /**
     * The owning screen, whose cycleCount record, changed flag and progress, select and
     * additional-counts tabs are read and written throughout this class.
     */
    AdvancedCycleCount advancedCycleCount;
    protected AnalyzeDialog analyzeDialog;

    protected BranchInputField branches;
    protected DateInput startDate;
    protected DateInput endDate;
    
    protected NumberInput rankNumber;
    protected NumberInput availDays;
    protected NumberInput stockDays;
    protected NumberInput nonstockDays;

    protected ELabel branchLabel;
    protected ELabel activeLabel;

    protected EButton analyzeButton;
    protected EButton branchButton;
    protected EButton detailButton;

    protected EclipseCheckBox includeOnlyStock;
    protected EclipseCheckBox includeOnlyPIL;
    protected EclipseCheckBox blankLocs;

    protected EclipseTable countSetupTable;
    protected EclipseTable excludeTable;

    protected EclipseTable branchTable;
    protected EclipseTable rankTable;

    protected DynamicValidation dynamicValidation;
    protected JPanel tablePanel;
    protected EDynArray numberItems;
    /**
     * Branch whose rank detail was last loaded, or "" when none is loaded. setRankTable and
     * setData set it; a branch change and resetScreen clear it; getBranchTable and Analyze send it
     * to the subroutine.
     */
    protected String currentBranch = "";

    /**
     * Option codes passed as argument 0 to ADV.CC.DEFINE; Update chooses which returned arguments
     * to apply by comparing against these.
     */
    protected static final String ANALYZE = "ANALYZE";
    protected static final String DETAIL = "DETAIL"; 
    protected static final String GET_BR_TBL = "GET.BR.TBL";
    protected static final String GET_RANK_TBL = "GET.RANK.TBL";
    protected static final String GET_ACTV_MSG = "GET.ACTV.MSG";
    protected static final String GET_DATES = "GET.DATES";

    //Count Setup Table Columns
    protected static final int CNT_COL_RANK = 0;
    /**
     * Column indexes are 0-based when passed to getIDValueAtAbsolute, while setData builds table
     * rows with 1-based EDynArray positions.
     */
    protected static final int CNT_COL_COUNTS = 1;
    protected static final int CNT_COL_MIN_DAYS = 2;

    protected static final int EXCL_COL_TYPE = 0;
    protected static final int EXCL_COL_VALUE = 1;

    // Table Columns

    protected static final int BR_COL_BR = 0;
    /**
     * Column indexes for the per-branch results table; they also define the column order of its
     * only view.
     */
    protected static final int BR_COL_ITEMS = 1;
    protected static final int BR_COL_TOL_CNTS = 2;
    protected static final int BR_COL_PER_DAY = 3;
    protected static final int BR_COL_DETAIL = 4;

    /**
     * Column indexes for the per-rank detail table shown for a single branch.
     */
    protected static final int RANK_COL_RANK = 0;
    protected static final int RANK_COL_ITEMS = 1;
    protected static final int RANK_COL_COUNTS = 2;
    protected static final int RANK_COL_TOL_CNTS = 3;
    protected static final int RANK_COL_PER_DAY = 4;    
    
    public static final Icon ANALYZE_ICON = EclipseIcon.LINE_CHART.getImage(36.0f);

    protected static final Logger LOGGER = Logger.getLogger(AdvancedCycleCountDefine.class);

    /**
     * The tables the center panel builds, and the branch input the north panel builds, must exist
     * before setData or any listener runs.
     */
    public AdvancedCycleCountDefine(AdvancedCycleCount advancedCycleCount)
    {
        super();
        this.advancedCycleCount = advancedCycleCount;
        setLayout(new BorderLayout());
        add(createNorthPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createSouthPanel(), BorderLayout.SOUTH);
    }

    private JPanel createNorthPanel()
    {
        // The branch input is marked as the initial ID field, so it is the field the screen starts
        // on when it is in ID mode.
        branches = new BranchInputField("defineBranch", 10, true, false, false);

        startDate = new DateInput("defineStartDate", false);
        startDate.setPreferredWidth(10);
        branches.setAsInitialIDField(true);
        
        endDate = new DateInput("defineEndDate", false);
        endDate.setPreferredWidth(10);
        
        // Links the start and end date inputs
        new StartEndDateVerifier(startDate, endDate, advancedCycleCount);
        
        // Rank number and available days are plain numbers; stock and nonstock activity days are
        // limited to three integer places.
        rankNumber = new NumberInput("rankNumber", 0, 0, true);
        availDays = new NumberInput("availDays", 0, 0, true);
        stockDays = new NumberInput("stockDays");
        stockDays.setIntegerPlaces(3);
        nonstockDays = new NumberInput("nonstockDays");
        nonstockDays.setIntegerPlaces(3);
        
        includeOnlyStock = new EclipseCheckBox("includeOnlyStock");
        includeOnlyPIL = new EclipseCheckBox("includeOnlyPIL");
        
        blankLocs = new EclipseCheckBox("blankLocs");
        
        // Each header input is added to both the ID-only and the view-only groups, so both
        // setDefineIDOnly and setDefineViewOnly reach it.
        addIDOnlyComponent(branches);
        addIDOnlyComponent(startDate);
        addIDOnlyComponent(endDate);
        addIDOnlyComponent(rankNumber);
        addIDOnlyComponent(availDays);
        addIDOnlyComponent(stockDays);
        addIDOnlyComponent(nonstockDays);
        addIDOnlyComponent(includeOnlyStock);
        addIDOnlyComponent(includeOnlyPIL);
        addIDOnlyComponent(blankLocs);

        addViewOnlyComponent(branches);
        addViewOnlyComponent(startDate);
        addViewOnlyComponent(endDate);
        addViewOnlyComponent(rankNumber);
        addViewOnlyComponent(availDays);
        addViewOnlyComponent(stockDays);
        addViewOnlyComponent(nonstockDays);
        addViewOnlyComponent(includeOnlyStock);
        addViewOnlyComponent(includeOnlyPIL);
        addViewOnlyComponent(blankLocs);

        // Every header input reports to inputValueChanged(InputChangeEvent), and each change there
        // sets the owner's changed flag.
        branches.addInputChangeListener(this);
        startDate.addInputChangeListener(this);
        endDate.addInputChangeListener(this);
        rankNumber.addInputChangeListener(this);
        availDays.addInputChangeListener(this);
        stockDays.addInputChangeListener(this);
        nonstockDays.addInputChangeListener(this);
        includeOnlyStock.addInputChangeListener(this);
        includeOnlyPIL.addInputChangeListener(this);
        blankLocs.addInputChangeListener(this);
        
        // Only these five inputs are required, and checkRequiredFields enforces them before an
        // analysis; activity days and the check boxes may stay blank.
        addRequiredField(branches, "Branch is required.");
        addRequiredField(startDate, "Start Date is required.");
        addRequiredField(endDate, "End Date is required.");
        addRequiredField(rankNumber, "Rank Number is required.");
        addRequiredField(availDays, "Available Days is required.");
        
        RowPanel stockDaysPanel = new RowPanel();
        RowPanel nonstockDaysPanel = new RowPanel();
        
        stockDaysPanel.add(stockDays, 1.0);
        stockDaysPanel.add(new JLabel("Days"), 0.0);

        nonstockDaysPanel.add(nonstockDays, 1.0);
        nonstockDaysPanel.add(new JLabel("Days"), 0.0);
                
        // Four-column grid: column 0 holds labels and column 1 inputs for the first five settings,
        // and columns 2 and 3 do the same for the activity and check box settings.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        
        gc.gridy = 0;
        panel.add(Tools.createLabel(branches.getBranchLabel(), 'B', branches), gc);
        gc.gridy++;
        panel.add(new JLabel("Start Count Date"), gc);
        gc.gridy++;
        panel.add(new JLabel("End Count Date"), gc);
        gc.gridy++;
        panel.add(new JLabel("Available Count Days"), gc);
        gc.gridy++;
        panel.add(new JLabel("Use Rank Number"), gc);

        gc.gridx = 1;
        gc.weightx = 1.0;
        gc.gridy = 0;
        panel.add(branches, gc);
        gc.gridy++;
        panel.add(startDate, gc);
        gc.gridy++;
        panel.add(endDate, gc);
        gc.gridy++;
        panel.add(availDays, gc);
        gc.gridy++;
        panel.add(rankNumber, gc);

        gc.gridx = 2;
        gc.weightx = 0.0;
        gc.gridy = 0;
        panel.add(new JLabel("Only Stock Items With Activity In Last"), gc);
        gc.gridy++;
        panel.add(new JLabel("Only Nonstock Items With Activity In Last"), gc);
        gc.gridy++;
        panel.add(new JLabel("Include Only Branch Stock Items"), gc);
        gc.gridy++;
        panel.add(new JLabel("Include Only Items with PIL"), gc);
        gc.gridy++;
        panel.add(new JLabel("Exclude Blank Locations"), gc);
        gc.gridx = 3;
        gc.weightx = 1.0;
        gc.gridy = 0;
        panel.add(stockDaysPanel, gc);
        gc.gridy++;
        panel.add(nonstockDaysPanel, gc);
        gc.gridy++;
        panel.add(includeOnlyStock, gc);
        gc.gridy++;
        panel.add(includeOnlyPIL, gc);
        gc.gridy++;
        panel.add(blankLocs, gc);

        // Row 5 sits below both five-row groups, and the separator spans all four columns.
        gc.gridy = 5;
        gc.gridx = 0;
        
        gc.gridwidth = 4;
        panel.add(new JSeparator(JSeparator.HORIZONTAL), gc);

        return panel;
    }

    private JPanel createCenterPanel()
    {
        // These two tables must be built first, because createTablePanel calls setTablePanel,
        // which adds branchTable's scroll container immediately.
        createBranchTable();
        createRankTable();

        branchLabel = new ELabel("branch", "");
        Font font = branchLabel.getFont();
        
        // The branch heading shown above the rank detail is enlarged by a factor of 1.25 and drawn
        // in blue.
        float size = (font.getSize() * 1.25f);
        branchLabel.setFont(font.deriveFont(size));
        branchLabel.setForeground(Color.blue);

        // This button appears only in the rank detail view; actionPerformed matches its label by
        // the prefix "Display" to go back to the branch view.
        branchButton = new EButton("allBranch", "Display Counts by Branch");
        branchButton.setMnemonic('B');
        branchButton.addActionListener(this);

        detailButton = new EButton("detail", "Detail");
        detailButton.addActionListener(this);
        
        JPanel aPanel = new JPanel(new BorderLayout());  
        aPanel.setBorder(BorderFactory.createTitledBorder("Number of Counts by Rank"));
        aPanel.add(createCountSetupTable(), BorderLayout.CENTER);  
        
        JPanel bPanel = new JPanel(new BorderLayout());  
        bPanel.setBorder(BorderFactory.createTitledBorder("Exclude From Count"));
        bPanel.add(createExcludeTable(), BorderLayout.CENTER);  
 
        JPanel cPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        cPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        cPanel.add(aPanel);
        cPanel.add(bPanel);        
        
        createTablePanel();        

        // Two equal rows: the setup and exclude tables side by side on top, the switchable results
        // panel below.
        JPanel panel = new JPanel(new GridLayout(2, 1, 0, 5));
        panel.add(cPanel);
        panel.add(tablePanel);
        
        return panel;
    }

    /**
     * The panel is created once; later switches only replace its contents.
     */
    private void createTablePanel()
    {    	
    	tablePanel = new JPanel(new BorderLayout());
    	setTablePanel(GET_BR_TBL);
    }

    private void setTablePanel(String option)
    {
    	setTablePanel(option, "");
    }
    	
    /**
     * Replaces the contents of the results panel. GET_BR_TBL shows the branch table, and any other
     * option shows the rank detail with a branch heading and a back button. revalidate and repaint
     * are needed because the children change after layout.
     */
    private void setTablePanel(String option, String branch)
    {
    	tablePanel.removeAll();
    	
    	if (option.equals(GET_BR_TBL))
    	{
        	tablePanel.setBorder(BorderFactory.createTitledBorder("Counts by Branch"));        
            tablePanel.add(branchTable.getScrollContainer(), BorderLayout.CENTER);
            branchTable.requestFocus();    		
    	}
    	else
    	{    		
    		tablePanel.setBorder(BorderFactory.createTitledBorder("Branch Detail"));

    		branchLabel.setText("Branch  " + branch);

    		JPanel bPanel = new JPanel(new GridLayout(1, 2, 0, 0));
    		bPanel.add(new JLabel(" "));
    		bPanel.add(branchLabel);

    		JPanel buttonPanel = new JPanel(new BorderLayout());
    		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    		buttonPanel.add(bPanel, BorderLayout.CENTER);
    		buttonPanel.add(branchButton, BorderLayout.EAST);

    		JPanel tPanel = new JPanel(new BorderLayout());
    		tPanel.add(rankTable.getScrollContainer(), BorderLayout.CENTER);

    		tablePanel.add(buttonPanel, BorderLayout.NORTH);
    		tablePanel.add(tPanel, BorderLayout.CENTER);

    		rankTable.requestFocus();
    	}

    	tablePanel.revalidate();
    	tablePanel.repaint();
    }
    
    /**
     * Bottom strip with the status message on the left and the enlarged analyze button on the
     * right.
     */
    private JPanel createSouthPanel()
	{
		analyzeButton = new EButton("analyze", "Analyze", ANALYZE_ICON);
		analyzeButton.setMnemonic('A');
		analyzeButton.addActionListener(this);
		analyzeButton.setMargin(new Insets(5, 10, 5, 10));
		// The analyze button is registered as ID-only but not view-only, so it is not part of the
		// view-only group that locks a started count.
		addIDOnlyComponent(analyzeButton);
		Font font = analyzeButton.getFont();
		float size = (font.getSize() * 1.3f);
		analyzeButton.setFont(font.deriveFont(size));
		
		activeLabel = new ELabel("active", "");
		// The message label uses the analyze button's enlarged font, 1.3 times the base size.
		activeLabel.setFont(font.deriveFont(size));
		activeLabel.setForeground(Color.blue);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		panel.add(activeLabel, BorderLayout.CENTER);
		panel.add(analyzeButton, BorderLayout.EAST);
		
		return (panel);		
	}

    /**
     * Three columns map to the RANKS, RANK_COUNTS and RANK_MIN_DAYS fields of the record by row
     * position; see setData and getRankData.
     */
    private Container createCountSetupTable()
    {
	    EclipseTableColumn[] cols = new EclipseTableColumn[3];
	    cols[0] = TableColumnFactory.createInputTableColumn("Rank", new Validation("", "MCU"), 5, false, false);
	    cols[1] = TableColumnFactory.createNumberColumn("Number of Counts", 10, 0, 0, true, 5);
	    cols[2] = TableColumnFactory.createNumberColumn("Min Repeat Days", 10, 0, 0, true, 5);

	    countSetupTable = new EclipseTable(cols, true, false, false);
	    countSetupTable.setHelpID("defineCountSetupTable");
	    countSetupTable.addTableInputChangeListener(this);
	    countSetupTable.addTableRowListener(this);
	    addViewOnlyComponent(countSetupTable);
	    addIDOnlyComponent(countSetupTable);
	    return (countSetupTable.getScrollContainer());
    }    

	/**
	 * The Value column shares one DynamicValidation across all rows, and setValueValidation aims
	 * it at the current row's type just before that row is edited.
	 */
	private Container createExcludeTable()
	{
		dynamicValidation = new DynamicValidation("", "");

		EclipseTableColumn [] cols = new EclipseTableColumn[2];
		cols [EXCL_COL_TYPE] = TableColumnFactory.createInputTableColumn("Type", new DataValidation(AdvCycleCount.EXCL_TYPE_IDS, AdvCycleCount.EXCL_TYPE_DISPLAY), -1, true, false, 10);
		cols [EXCL_COL_VALUE] = TableColumnFactory.createInputTableColumn("Value", dynamicValidation, -1, true, false, 30, "Default", "");

		excludeTable = new EclipseTable(cols, true);
		excludeTable.setHelpID("defineExcludeTable");    
		// The verifier runs before a cell is edited: a Value cell is locked while its Type is
		// blank, otherwise the shared validation is retargeted for that row.
		excludeTable.setEditabilityVerifier(new EditabilityVerifier()
		{
			@Override
			public boolean verifyEditability(int row, int col)
			{
				// Column 1 is EXCL_COL_VALUE; the Type column is always editable.
				if (col == 1)
				{
					if (excludeTable.getIDValueAtAbsolute(row, EXCL_COL_TYPE).toString().isEmpty())
					{
						return false;
					}

					setValueValidation (row);
				}
				return true;
			}
		});

		excludeTable.setEnterToTabMap();

		// The exclude table uses its own listener, so its edits mark the record changed without
		// refreshing rank progress.
		excludeTable.addTableInputChangeListener(new TableInputChangeListener()
		{
			@Override
			public void inputValueChanged(TableInputChangeEvent ev)
			{
				int row = ev.getRow();
				int col = ev.getColumn();

				String newVal = ev.getNewID();
				String oldVal = ev.getOldID();

				// Only a Type change is checked for duplicates and clears the row's Value; Value
				// edits only set the changed flag.
				if (col == 0)
				{
					//Don't allow dups
					if (!newVal.isEmpty())
					{
						int rowCnt = excludeTable.getRowCount();

						// Scans every other row for the same type ID. For example, with "PL" on
						// row 0 and "SG" on row 1, changing row 1 to "PL" finds row 0, restores
						// "SG" and reports that the type is already on row 1.
						for (int xRow = 0; xRow < rowCnt; ++xRow)
						{
							if (xRow == row)
							{
								continue;
							}

							if (newVal.equals(excludeTable.getIDValueAtAbsolute(xRow, EXCL_COL_TYPE)))
							{
								String val = oldVal + '\u00FC' + ev.getOldDisplayString(); 
								excludeTable.setValueAtAbsolute(val, row, EXCL_COL_TYPE, false);
								excludeTable.selectCellAt(row, 0);
								advancedCycleCount.showMessage("Exclude Type " + ev.getNewDisplayString() + " is already on row " + (xRow + 1));
								return;
							}
						}
					}

					//Clear the Value column's ID string to avoid stale ID values
					excludeTable.setValueAtAbsolute("", row, EXCL_COL_VALUE, false);	        	
				}

				// Reached for every accepted edit in either column.
				advancedCycleCount.changed = true;
			}
		});

		addViewOnlyComponent(excludeTable);    
		addIDOnlyComponent(excludeTable);    
		return (excludeTable.getScrollContainer());
	}

    private void createBranchTable()
    {
    	//Branch table
	    EclipseTableColumn[] cols = new EclipseTableColumn[5];
	    // The branch table is read-only except for the Detail column, whose button renderer and
	    // editor open a branch's rank detail.
	    cols[BR_COL_BR] = TableColumnFactory.createReadOnlyColumn("Branch", false, 8);
	    cols[BR_COL_ITEMS] = TableColumnFactory.createNumberColumn("Number of Items", 12, 0, 0, false, 10);
	    cols[BR_COL_TOL_CNTS] = TableColumnFactory.createNumberColumn("Total Counts", 12, 0, 0, false, 10);
	    cols[BR_COL_PER_DAY] = TableColumnFactory.createNumberColumn("Counts Per Day", 12, 3, 3, false, 10);
	    cols[BR_COL_DETAIL] = TableColumnFactory.createInputTableColumn("Detail", null, 10, true, false);
	    cols[BR_COL_DETAIL].setCellRenderer(new EclipseButtonRenderer());
	    cols[BR_COL_DETAIL].setCellEditor(new DetailButtonEditor());
	
	    TableView[] views = new TableView[1];
	    views[0] = new TableView("Main View", new int[]{BR_COL_BR, BR_COL_ITEMS, BR_COL_TOL_CNTS, BR_COL_PER_DAY, BR_COL_DETAIL});
	    DefaultViewManager viewManager = new DefaultViewManager(cols, views, advancedCycleCount);
	    // The branch and rank tables each get their own view manager ID, 0 and 1.
	    viewManager.setUniqueViewManagerID(0);
	    branchTable = new EclipseTable(viewManager, false, false, true, false);
	    branchTable.setHelpID("defineBranchTable"); 
    }

    private void createRankTable()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[5];
  
        cols[RANK_COL_RANK] = TableColumnFactory.createReadOnlyColumn("Rank", false, 8);
        cols[RANK_COL_ITEMS] = TableColumnFactory.createNumberColumn("Number of Items", 12, 0, 0, false, 10);  
        cols[RANK_COL_COUNTS] = TableColumnFactory.createNumberColumn("Number of Counts", 12, 0, 0, false, 10);  
        cols[RANK_COL_TOL_CNTS] = TableColumnFactory.createNumberColumn("Total Counts", 12, 0, 0, false, 10);  
        cols[RANK_COL_PER_DAY] = TableColumnFactory.createNumberColumn("Counts Per Day", 12, 3, 3, false, 10);  
        
        // Items, total counts and counts per day are totaled across ranks; the per-rank number of
        // counts is not.
        cols[RANK_COL_ITEMS].setIsTotaled(true);
        cols[RANK_COL_TOL_CNTS].setIsTotaled(true);
        cols[RANK_COL_PER_DAY].setIsTotaled(true);
        
	    TableView[] views = new TableView[1];
	    views[0] = new TableView("Main View", new int[]{RANK_COL_RANK, RANK_COL_ITEMS, RANK_COL_COUNTS, RANK_COL_TOL_CNTS, RANK_COL_PER_DAY});
	    DefaultViewManager viewMan = new DefaultViewManager(cols, views, advancedCycleCount);
	    viewMan.setUniqueViewManagerID(1); 
	    rankTable = new EclipseTable(viewMan, false, false, true, true);
	    rankTable.setHelpID("rankTable");
    }

	
	/**
	 * Because the Value editor and its validation are shared, this must run for each row about to
	 * be edited. Each known type code sets the help ID, the dialog title and a validation type
	 * number. A blank type resets them, and any other code leaves the previous settings unchanged
	 * because the switch has no default.
	 */
	private void setValueValidation (int row)
	{
		EclipseInputFieldEditor editor = (EclipseInputFieldEditor) excludeTable.getCellEditor(row, 1);
		InputField valueField = (InputField) editor.getEditor();  

		switch (excludeTable.getIDValueAtAbsolute(row, EXCL_COL_TYPE))
		{
			case "PL":
				valueField.setHelpID("PriceLine");
				valueField.setMultipleDialogTitle("Price Line");
				dynamicValidation.setValidationType(1);
				break;

			case "SG":
				valueField.setHelpID("SellGroup");
				valueField.setMultipleDialogTitle("Sell Group");
				dynamicValidation.setValidationType(4);
				break;

			case "BG":
				valueField.setHelpID("BuyGroup");
				valueField.setMultipleDialogTitle("Buy Group");
				dynamicValidation.setValidationType(5);
				break;

			case "BL":
				valueField.setHelpID("BuyLine");
				valueField.setMultipleDialogTitle("Buy Line");
				dynamicValidation.setValidationType(6);
				break;

			case "PR":
				valueField.setHelpID("Product");
				valueField.setMultipleDialogTitle("Product");
				dynamicValidation.setValidationType(2);
				break;

			case "":
				valueField.setHelpID("");
				valueField.setMultipleDialogTitle("");
				dynamicValidation.setValidationType(0);
				break;
		}		
	}
	
    /**
     * Loads the record into the screen. It first locks editing for a count that has already run,
     * then fills the header, the exclude rows and the rank rows. It fetches the branch results
     * only when an analysis date is stored.
     */
    public void setData()
    {
    	checkCountStarted();
        
    	// The stored branch IDs are raised one level for the input field; currentBranch becomes
    	// the first selected branch.
    	branches.setID(advancedCycleCount.cycleCount.getField(AdvCycleCount.BRANCH_IDS).raiseString(1));
    	branches.setDisplayString(advancedCycleCount.cycleCount.getField(AdvCycleCount.BRANCH_DISPS).toString());
        currentBranch = branches.getSelectedBranches().toString(1, 1);
    	
        startDate.setID(advancedCycleCount.cycleCount.getField(AdvCycleCount.START_DATE).toString());
        endDate.setID(advancedCycleCount.cycleCount.getField(AdvCycleCount.END_DATE).toString());
        availDays.setID(advancedCycleCount.cycleCount.getField(AdvCycleCount.AVAIL_DAYS).toString());
        rankNumber.setID(advancedCycleCount.cycleCount.getField(AdvCycleCount.RANK_NUMBER).toString());
        includeOnlyStock.setSelected(advancedCycleCount.cycleCount.getField(AdvCycleCount.INCL_ONLY_STK).toBoolean());
        includeOnlyPIL.setSelected(advancedCycleCount.cycleCount.getField(AdvCycleCount.INCL_ONLY_PIL).toBoolean());
        blankLocs.setSelected(advancedCycleCount.cycleCount.getField(AdvCycleCount.EXCL_BLANK_LOCS).toBoolean());
        stockDays.setID(advancedCycleCount.cycleCount.getField(AdvCycleCount.STK_ACTV_DAYS).toString());
        nonstockDays.setID(advancedCycleCount.cycleCount.getField(AdvCycleCount.NSTK_ACTV_DAYS).toString());
        
        EDynArray excludeData = new EDynArray();
              
    	// Record values are 1-based. Each exclude row keeps the type ID and its display text as
    	// two subvalues of column 1, and the values lowered into column 2.
    	int rowCnt = advancedCycleCount.cycleCount.getField(AdvCycleCount.EXCLUDE_TYPE).dcount(1);
    	
    	for (int row = 1; row <= rowCnt; ++row)    	             
    	{
            String typeID = advancedCycleCount.cycleCount.getField(AdvCycleCount.EXCLUDE_TYPE).toString(1, row);
            excludeData.set(row, 1, EXCL_COL_TYPE + 1, typeID);

            // When the type ID is not in EXCL_TYPE_IDS, locate returns -1 and the row shows
            // "Undefined Type".
            int pos = Tools.locate(typeID, AdvCycleCount.EXCL_TYPE_IDS, 1, 0); 
            
            if (pos > -1)
            {
            	excludeData.set(row, 1, EXCL_COL_TYPE + 2, AdvCycleCount.EXCL_TYPE_DISPLAY.toString(1, pos));
            }
            else
            {
            	excludeData.set(row, 1, EXCL_COL_TYPE + 2, "Undefined Type");
            }
            
      		EDynArray values = new EDynArray (advancedCycleCount.cycleCount.getField(AdvCycleCount.EXCLUDE_VALUE).toString(1, row));
            
            // Product values are passed through Tools.convertIDS, and its second attribute is
            // lowered into the cell instead of the raw values.
            if (typeID.equals("PR")) 
            {
            	 EDynArray idDesc = new EDynArray(Tools.convertIDS(values.raise(1), "TPRODUCT;X;1;1"));
            	 excludeData.set(row, 2, (idDesc.lower(2)));
            }
            else
            {
            	excludeData.set(row, 2, (values.lower(1)));
            }
    	}
    	
        excludeTable.setData(excludeData);
    	
        // Ranks, counts and minimum days are parallel lists in the record, so row N of the table
        // takes item N of each.
        int numRanks = advancedCycleCount.cycleCount.getField(AdvCycleCount.RANKS).dcount(1);
        EDynArray rankData = new EDynArray();
        
        for (int row = 1; row <= numRanks; ++row)
        {
        	rankData.set(row, 1, advancedCycleCount.cycleCount.getField(AdvCycleCount.RANKS).toString(1, row));
        	rankData.set(row, 2, advancedCycleCount.cycleCount.getField(AdvCycleCount.RANK_COUNTS).toString(1, row));
        	rankData.set(row, 3, advancedCycleCount.cycleCount.getField(AdvCycleCount.RANK_MIN_DAYS).toString(1, row));
        }
        
        countSetupTable.setData(rankData);    	
        
        // getBranchTable goes through Update, which first runs getData; since the screen was just
        // filled from the record, the record is written back unchanged.
        if (!advancedCycleCount.cycleCount.getField(AdvCycleCount.ANALYZE_DATE).equals(""))
        {
        	getBranchTable();
        }
    }

    /**
     * The define screen becomes view-only once the record has a last run date or an EPID_ID.
     * Nothing here switches it back; resetScreen only re-enables table row editing.
     */
    public void checkCountStarted()
    {
        if (!advancedCycleCount.cycleCount.getField(AdvCycleCount.LAST_RUN_DATE).toString().isEmpty() 
        		|| !advancedCycleCount.cycleCount.getField(AdvCycleCount.EPID_ID).toString().isEmpty())
        {
        	setDefineViewOnly (true);
        }	
    }

    /**
     * Writes the screen back into the record. Exclude rows are kept only when both type and value
     * are set, and they are renumbered consecutively. For example, rows (PL,A), (blank,blank),
     * (SG,B) are stored as 1=PL/A and 2=SG/B.
     */
    public void getData()
    {    	
        advancedCycleCount.cycleCount.setField(AdvCycleCount.BRANCH_IDS, branches.getSelectedBranches().lowerString(1));
        advancedCycleCount.cycleCount.setField(AdvCycleCount.BRANCH_DISPS, branches.getDisplayString());
        advancedCycleCount.cycleCount.setField(AdvCycleCount.START_DATE, startDate.getID());
        advancedCycleCount.cycleCount.setField(AdvCycleCount.END_DATE, endDate.getID());        
        advancedCycleCount.cycleCount.setField(AdvCycleCount.AVAIL_DAYS, availDays.getID());
        advancedCycleCount.cycleCount.setField(AdvCycleCount.RANK_NUMBER, rankNumber.getID());   
        advancedCycleCount.cycleCount.setField(AdvCycleCount.INCL_ONLY_STK, includeOnlyStock.isSelected() ? "1" : "");   
        advancedCycleCount.cycleCount.setField(AdvCycleCount.INCL_ONLY_PIL, includeOnlyPIL.isSelected() ? "1" : "");     
        advancedCycleCount.cycleCount.setField(AdvCycleCount.EXCL_BLANK_LOCS, blankLocs.isSelected() ? "1" : "");    
        advancedCycleCount.cycleCount.setField(AdvCycleCount.STK_ACTV_DAYS, stockDays.getID()); 
        advancedCycleCount.cycleCount.setField(AdvCycleCount.NSTK_ACTV_DAYS, nonstockDays.getID());
        
        EDynArray types = new EDynArray();
        EDynArray values = new EDynArray();
        
        int vm = 0;
        int cnt = excludeTable.getRowCount ();
        
        for (int row = 0; row < cnt; ++ row)
        {
        	String type = excludeTable.getIDValueAtAbsolute(row, EXCL_COL_TYPE).toString();
        	String value = excludeTable.getIDValueAtAbsolute(row, EXCL_COL_VALUE).toString().replace ('\u00fb', '\u00fc');
        	
        	if (!type.isEmpty() && !value.isEmpty())
        	{
        		++vm;
        		types.set(1, vm, type);
        		values.set(1, vm, value);
        	}
        }
        
    	advancedCycleCount.cycleCount.setField(AdvCycleCount.EXCLUDE_TYPE, types);
    	advancedCycleCount.cycleCount.setField(AdvCycleCount.EXCLUDE_VALUE, values);
    	
    	// Rank rows are written last by the same method that resetRankProgress uses alone.
    	getRankData();
    }
    
    
    /**
     * Rows with a blank rank are skipped. Counts and minimum days use the same running index, so
     * the three lists stay aligned even when blank rows sit between filled ones.
     */
    public void getRankData()
    {
    	//get rank data
        EDynArray rankList = new EDynArray();
        EDynArray rankCounts = new EDynArray();
        EDynArray rankMinDays = new EDynArray();
        
        int vm = 0;
        int cnt = countSetupTable.getRowCount();
        
        for (int row = 0; row < cnt; ++row)
        {
        	String rank = countSetupTable.getIDValueAtAbsolute(row, CNT_COL_RANK).toString();
        	
        	if (!rank.isEmpty())
        	{
        		++vm;
        		rankList.set(1, vm, rank);
        		rankCounts.set(1, vm, countSetupTable.getIDValueAtAbsolute(row, CNT_COL_COUNTS));
        		rankMinDays.set(1, vm, countSetupTable.getIDValueAtAbsolute(row, CNT_COL_MIN_DAYS));
        	}
        }

        advancedCycleCount.cycleCount.setField(AdvCycleCount.RANKS, rankList) ; 
        advancedCycleCount.cycleCount.setField(AdvCycleCount.RANK_COUNTS, rankCounts);
        advancedCycleCount.cycleCount.setField(AdvCycleCount.RANK_MIN_DAYS, rankMinDays);
    }

    /**
     * Clears every input, table and label and the record itself. It then turns table add and
     * delete back on, which checkCountStarted may have turned off.
     */
    public void resetScreen()
    {
        branches.setValue ("");
        startDate.setValue("");
        endDate.setValue("");
        rankNumber.setValue("");
        availDays.setValue("");
       
        includeOnlyStock.setSelected(false);
        includeOnlyPIL.setSelected(false);
        blankLocs.setSelected(false);
        
        stockDays.setValue("");
        nonstockDays.setValue("");
        
        branchLabel.setText("");
        
        if (advancedCycleCount.cycleCount != null)
        {
            advancedCycleCount.cycleCount.clearRecord();
        }

        countSetupTable.clearTable();
        excludeTable.clearTable();
        branchTable.clearTable();
        rankTable.clearTable();
        
        activeLabel.setText("");
        currentBranch = "";
        
        setTableEditing (true);
    }

    /**
     * Dispatches the analyze button by exact label, and the detail and back buttons by label
     * prefix.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
    	String cmd = evt.getActionCommand();

    	if (cmd.equals("Analyze"))
    	{
    		// Analysis needs a record ID and all required fields; otherwise it stops here.
    		if (advancedCycleCount.cycleCount.getID().isEmpty() || (!checkRequiredFields()))
    		{
    			return;
    		}

    		// A started count with unsaved changes must be saved first. No stops with a message,
    		// Cancel stops silently, and any other answer falls through to the analysis.
    		if (advancedCycleCount.countStarted() && advancedCycleCount.changed)
    		{
    			int ans = EclipseOptionPane.showSaveDialog("saveRecord", advancedCycleCount);

    			if (ans == EclipseOptionPane.YES_OPTION)
    			{
    				advancedCycleCount.saveData();
    				advancedCycleCount.changed = false;
    			}
    			else if (ans == EclipseOptionPane.NO_OPTION)
    			{
    				advancedCycleCount.showMessage("The Advanced Cycle Count needs to be saved prior to analyzing the count!");
    				return;
    			}
    			else if (ans == EclipseOptionPane.CANCEL_OPTION)
    			{
    				return;
    			}
    		}

    		// The previous dialog reference is dropped before a new one is created for this run.
    		analyzeDialog = null;
    		System.gc();

    		// With no branch loaded yet, the analysis runs for the first selected branch.
    		if (currentBranch.isEmpty())
    		{
    			currentBranch = branches.getSelectedBranches().toString(1, 1);
    		}

    		analyzeDialog = new AnalyzeDialog(currentBranch);
    		analyzeDialog.startSearch();
    	}
    	else if (cmd.startsWith ("Detail"))
    	{
    		int row = branchTable.getSelectedRow();

    		if (row > -1)
    		{            
    			String br = branchTable.getIDValueAtAbsolute(row, BR_COL_BR);                       
    			getRankTable(br);
    		}
    	}
    	else if ( cmd.startsWith("Display"))
    	{                       
    		setTablePanel(GET_BR_TBL);
    	}
    }
    
    /**
     * Reacts to header input changes. Every path, including sources with no branch here, ends by
     * setting the owner's changed flag.
     */
    @Override
	public void inputValueChanged(InputChangeEvent evt)
	{    	
	    Object src = evt.getSource();
	    
	    // A new branch selection invalidates the loaded detail and the analysis results, and the
	    // new branches are pushed to the progress, additional-counts and select tabs.
	    if (src.equals(branches))
	    {    	
	    	branchLabel.setText("");
	    	currentBranch = "";    	
	    	clearAnalyzeData();
	    	advancedCycleCount.progressTab.branches.setValue(branches.getValue());
	    	advancedCycleCount.addlCountsTab.branch.setValue (branches.getSelectedBranches().toString(1, 1));
	    	advancedCycleCount.selectTab.setBranches(branches.getSelectedBranches());
	    }
	    else if (src.equals(startDate))
	    {
	    	advancedCycleCount.progressTab.startDate.setValue(startDate.getValue());
	    	
	    	resetDateProgress();
	    }
	    else if (src.equals(endDate))
		{
	    	// The count span is end minus start as integers from Tools.uniInt. For example, a span
	    	// of 364 with available days blank fills in 252; only spans from 361 through 365 do
	    	// so. If available days is 300 and the span is 200, available days is cleared.
	    	int cntDays = Tools.uniInt(evt.getNewID()) - Tools.uniInt(startDate.getID());
	    	
	    	if (availDays.getID().isEmpty())
	    	{
	    		if (cntDays > 360  && cntDays < 366)
	    		{
	    			availDays.setID("252");
	    		}
	    	}
	    	else if (Tools.uniInt(availDays.getID()) > cntDays)
	    	{
	    		availDays.setID("");
	    	}
	    	
	    	advancedCycleCount.progressTab.endDate.setValue(endDate.getValue());
	    	resetDateProgress();
	    }
	    else if (src.equals(availDays))
	    {
	    	// An oversized value is reported and focus is returned, but the value stays and the
	    	// analysis is still cleared.
	    	int cntDays = Tools.uniInt(endDate.getID()) - Tools.uniInt(startDate.getID());
	    	    	    	
	    	if (Tools.uniInt(evt.getNewID()) > cntDays)
	    	{
	    		advancedCycleCount.showMessage("Available Count Days is greater than the number of days in the count!");
	    		availDays.requestFocus();
	    	}

	    	clearAnalyzeData();
	    }
	    else if (src.equals(rankNumber))
	    {   	    	
	    	clearAnalyzeData();
	    }	
	    
	    advancedCycleCount.changed = true;
	}

    /**
     * Refreshes the progress tab after a date change. Analysis results are cleared only once an
     * end date exists. The GET_DATES round trip replaces the record before the rank display is
     * redrawn.
     */
    public void resetDateProgress()
    {
    	advancedCycleCount.progressTab.setDays();
    
    	if (!endDate.getID().isEmpty())
    	{
    		clearAnalyzeData();
    	}
    	
    	getDateRanges();    	
    	advancedCycleCount.progressTab.setRankDisplay();
    }

    /**
     * Writes only the rank rows into the record, without a subroutine call, before redrawing the
     * rank display.
     */
    public void resetRankProgress()
    {
    	getRankData();
    	advancedCycleCount.progressTab.setRankDisplay();
    }

    /**
     * A change in the number of counts needs the subroutine's date calculation, so it uses the
     * GET_DATES round trip rather than resetRankProgress.
     */
    public void resetCountProgress()
    {	    	
    	getDateRanges();
    	advancedCycleCount.progressTab.setRankDisplay();
    }
    
    /**
     * With the analysis date blank, a later setData does not fetch branch results.
     */
    public void clearAnalyzeData()
    {
    	advancedCycleCount.cycleCount.setField(AdvCycleCount.ANALYZE_DATE, "");
    	branchTable.clearTable();
    	rankTable.clearTable();
    }
    
    /**
     * Handles edits in the rank setup table, the only table registered with this listener. A
     * duplicate rank is undone and returns before the changed flag is set.
     */
    @Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{ 
    	int row = evt.getRow();
	    int col = evt.getColumn();
	    
	    String newVal = evt.getNewID();
	    String oldVal = evt.getOldID();
	    
	    if (col == CNT_COL_RANK)
	    {
	    	//Don't allow dups
	        if (!newVal.isEmpty())
	        {
	        	int rowCnt = countSetupTable.getRowCount();
	        	
	        	for (int xRow = 0; xRow < rowCnt; ++xRow)
	        	{
	        		if (xRow == row)
	        		{
	        			continue;
	        		}
	        		
	        		// Any other row with the same rank ID counts as a duplicate; the cell gets its
	        		// old ID back and is reselected.
	        		if (newVal.equals(countSetupTable.getIDValueAtAbsolute(xRow, CNT_COL_RANK)))
	        		{
	        			countSetupTable.setValueAtAbsolute(oldVal, row, CNT_COL_RANK, false);
	        			countSetupTable.selectCellAt(row, CNT_COL_RANK);
	        			advancedCycleCount.showMessage("Rank " + newVal + " is already on row " + (xRow + 1));
	        			return;
	        		}
	        	}
	        }
	        
	    	resetRankProgress();
	    }
	    else if (col == CNT_COL_COUNTS)
	    {
	    	resetCountProgress();	
	    }
	    else if (col == CNT_COL_MIN_DAYS)
	    {   	    	
	    	// Minimum repeat days above the count span only produce a warning; the value is kept.
	    	int cntDays = Tools.uniInt(endDate.getID()) - Tools.uniInt(startDate.getID());	    	 	    	
	    	
	    	if (Tools.uniInt(newVal) > cntDays)
	    	{
	    		advancedCycleCount.showMessage("Min Repeat Days is greater than the number of days in the count!");
	    		countSetupTable.selectCellAt(row, CNT_COL_MIN_DAYS);
	    	}	    	
	    }	    
	    
	    advancedCycleCount.changed = true;
	}

    /**
     * Only row events of type 1 refresh rank progress; other row events are ignored.
     */
    @Override
	public void tableRowChanged(TableRowEvent evt)
	{   	
    	if (evt.getType () == 1 ) 
    	{
    		resetRankProgress();
    	}
	}

	/**
	 * Resets the Detail cell label on the selected branch row, then loads that branch's rank
	 * detail.
	 */
	public void displayRankTable()
	{
		int row = branchTable.getSelectedRow();	    	    		
		
	    if (row > -1)	    	
	    {	 
	   	 	branchTable.setDisplayValueAt ("Detail", row, BR_COL_DETAIL, false);
	        String br = branchTable.getIDValueAtAbsolute(row, BR_COL_BR);
	        getRankTable(br);	
	    }	
	}
    
    /**
     * These wrappers differ only in the option code and branch passed to Update; only
     * getBranchTable and getRankTable send a branch.
     */
    protected void getBranchTable()
    {
    	Update(GET_BR_TBL, currentBranch);
    }
    
    protected void getRankTable(String branch)
    {
    	Update(GET_RANK_TBL, branch);
    }
    
    protected void getActiveMessage()
    {
    	Update(GET_ACTV_MSG, "");
    }
    
    protected void getDateRanges()
    {
    	Update(GET_DATES, "");
    }

    /**
     * Runs getData first so the subroutine gets the current screen. Arguments 0 to 3 carry option,
     * ID, record and branch; the results come back as record in 2, branch rows in 4, rank rows in
     * 5, active message in 6 and error text in 7. Non-empty error text is shown and nothing else
     * is applied. Exceptions are only logged.
     */
    protected void Update(String option, String branch)
    {	
	    try  
	    {  	
	    	getData();
	    	
	    	EclipseSubroutine subr = new EclipseSubroutine("ADV.CC.DEFINE", 8);
	    	subr.setParentPane(advancedCycleCount);
	    	
	    	//Arguments
	    	subr.setArg(0, option);                         
	    	subr.setArg(1, advancedCycleCount.cycleCount.getID());                         
	    	subr.setArg(2, advancedCycleCount.cycleCount.getRecord());	    
	    	subr.setArg(3, branch); 
	    	subr.call();
	    	
	    	String errorMsg = subr.getArg(7).toString(); 	
	    	    	
    		if (!errorMsg.isEmpty())
    		{ 
    	       	EclipseOptionPane.showErrorMessage("loadError", advancedCycleCount, errorMsg);    		
    			return;
    		}

	    	if (option.equals(GET_ACTV_MSG))
	    	{
	    		advancedCycleCount.setActiveMessage(subr.getArg(6).toString());
	    	}
	    	else if (option.equals(ANALYZE))
	    	{
	    		// Here the returned record is taken and saved only for a count that has already
	    		// started.
	    		if (advancedCycleCount.countStarted())
	    		{
		        	EDynArray accRec = new EDynArray(subr.getArg(2));
		        	advancedCycleCount.cycleCount.setRecord(accRec);
		        	advancedCycleCount.saveData();
	    		}
	    	}
	    	else if (option.equals(GET_DATES))
	    	{
	        	EDynArray accRec = new EDynArray(subr.getArg(2));
	        	advancedCycleCount.cycleCount.setRecord(accRec);
	    	}
	    	else if (option.equals(GET_BR_TBL))
	    	{
	        	EDynArray accRec = new EDynArray(subr.getArg(2));
	        	advancedCycleCount.cycleCount.setRecord(accRec);
	        	branchTable.clearTable();
	    		branchTable.setData(new EDynArray(subr.getArg(4)));    		
	    		setRankTable(branch, new EDynArray(subr.getArg(5)));
	    		advancedCycleCount.setActiveMessage(subr.getArg(6).toString());
	    	}
	    	else if (option.equals(GET_RANK_TBL))
	    	{
	    		setRankTable(branch, new EDynArray(subr.getArg(5)));
	    		setTablePanel(GET_RANK_TBL, branch);
	    	}  	
	    } 
	    catch (Exception ex)
	    {
	    	LOGGER.error("Failed to complete call to subroutine ADV.CC.DEFINE", ex);
	    }
    }
    
    /**
     * Also updates the branch heading and currentBranch, so a later getBranchTable or analysis
     * targets this branch.
     */
    public void setRankTable (String branch, EDynArray tableData)
    {
    	branchLabel.setText("Branch  " + branch);    	
    	rankTable.clearTable();
    	rankTable.setData(new EDynArray(tableData));	
		currentBranch = branch;   	
    }
    
    public void setDefineIDOnly(boolean b)
    {
    	setIDOnly(b);
    }

    /**
     * View-only mode also stops rows from being added to or deleted from the rank setup and
     * exclude tables.
     */
    public void setDefineViewOnly(boolean b)
    {
    	setViewOnly(b);
    	setTableEditing(!b);
    }

    public void setTableEditing(boolean b)
    {
    	countSetupTable.setNewOk(b);
    	countSetupTable.setDeleteOk(b);
    	
        excludeTable.setNewOk(b);
        excludeTable.setDeleteOk(b);
    }
    
	/**
	 * Sums the Total Counts of branch table rows whose branch is found in brs. For example, rows
	 * (01, 100) and (02, 50) with brs holding only 02 return 50; an empty table returns 0.
	 */
	public int getProjectedCounts(EDynArray brs)
	{
		int projectedCounts = 0;
		
		int brsCnt = branchTable.getRowCount();
		
		for (int row = 0; row < brsCnt; ++row)
		{
			String br = branchTable.getIDValueAtAbsolute(row, BR_COL_BR);
			int pos = Tools.locate(br, brs, 0);
					
			if (pos > -1)
			{
				projectedCounts += Tools.uniInt(branchTable.getIDValueAtAbsolute(row, BR_COL_TOL_CNTS));
			}
		}
		
		return projectedCounts;
	}
	
    /**
     * Progress dialog for the ANALYZE call. startSearch opens it, search runs searchImpl, and the
     * subroutine's progress messages arrive through SubroutineListener, which can cancel the call.
     */
    protected class AnalyzeDialog extends SearchItemDialog
    {
    	/**
    	 * cancelSrch is set when the user tries to close the window; firstPass makes the first
    	 * progress message reveal the dialog buttons.
    	 */
    	private boolean cancelSrch = false;
    	private boolean firstPass = true;
        private String branch = "";
       
        public AnalyzeDialog()
        {
        	this("");
        }
        
        public AnalyzeDialog(String branch)
        {
            super(advancedCycleCount, null, null, 500);   
            this.branch = branch;
        }

       /**
        * Closing the window is always refused; the flag is set and the running call is told to
        * cancel at its next progress message.
        */
       @Override
	public boolean windowCloseAllowed()
       {
           cancelSrch = true;
           return (false);   
       }
        
        /**
         * Begin the search
         */
		public void startSearch()
        {
            super.startSearch("", "", "", "", "");
            setTitle("Selecting Items...");
        }

        /**
         * The finally block closes the dialog even when searchImpl throws, provided its parent
         * frame is still visible.
         */
        @Override
		public void search()
        {
            try
            {
                searchImpl();
            }
            finally
            {
                if ((getParentFrame() != null) && getParentFrame().getActualContainer().isVisible())
                {
                    closeWindow(false);
                }
            }
        }
        
        /**
         * Refreshes the record from the screen and clears both result tables. It copies the
         * location types from the select tab into the record and notes whether an OTHER rank
         * existed before calling ANALYZE. The returned record and tables are then applied, and the
         * record is saved or marked changed.
         */
        private void searchImpl()
        {
        	if (select_string != null)	
        	{
        		 setStatusLabel(select_string);        		
        	}	   
        	else
        	{
        	   setStatusLabel("Selecting...");        		
        	}
        	
        	try
            {            
        		AdvancedCycleCountDefine.this.getData();       		        	
            	branchLabel.setText("Branch  " + branch);
            	branchTable.clearTable();
            	rankTable.clearTable();        		
            	
		        EDynArray locTypes = new EDynArray(advancedCycleCount.selectTab.locTypes.getID());
		        advancedCycleCount.cycleCount.setField(AdvCycleCount.INCL_LOC_TYPES, locTypes);
            	
        		// This locate returns a position above 0 when OTHER is found, so 0 or less means
        		// the rank list had no OTHER rank.
        		int pos = Tools.locate("OTHER", advancedCycleCount.cycleCount.getField(AdvCycleCount.RANKS), 1, 1);
        		boolean otherRanks = pos > 0;
            	
        		EclipseSubroutine subr = new EclipseSubroutine ("ADV.CC.DEFINE", 8);
            	SubroutineListener listener = new SubroutineListener();
            	subr.setUvSubroutineListener(listener);
            	subr.setParentPane(advancedCycleCount);
            	subr.setArg(0, ANALYZE);
            	subr.setArg(1, advancedCycleCount.cycleCount.getID());
            	subr.setArg(2, advancedCycleCount.cycleCount.getRecord());	    
            	subr.setArg(3, branch);
            	subr.call();
            	
            	if (search_string == null)	
            	{
            		setStatusLabel("Selecting...");        		
            	}
            	else
            	{
            		setStatusLabel(search_string);
            	} 
                
                // The window closes before the error check, so an error message appears without
                // the progress dialog.
                closeWindow(false);                
                String errorMsg = subr.getArg(7).toString();

                if (!errorMsg.isEmpty())
                {
                	EclipseOptionPane.showErrorMessage("loadError", advancedCycleCount, errorMsg);
                	return;
                }
                
            	EDynArray accRec = new EDynArray(subr.getArg(2));
            	advancedCycleCount.cycleCount.setRecord(accRec);

            	branchTable.setData(new EDynArray(subr.getArg(4)));    		
            	rankTable.setData(new EDynArray(subr.getArg(5)));
            	
            	// Only when OTHER was missing before the call is the returned record checked for
            	// it.
            	if (!otherRanks)
            	{
            		pos = Tools.locate("OTHER", accRec.get(AdvCycleCount.RANKS), 1, 1);
            		
            		if (pos > 0)
            		{
            			//The analysis added an OTHER rank; show it in the last row
            			int row = countSetupTable.getRowCount() - 1;
            			countSetupTable.setValueAtAbsolute("OTHER", row, CNT_COL_RANK, false); 
            		}
            	}
            	
            	// After the progress tab reloads, a started count is saved at once; otherwise the
            	// results are left as unsaved changes.
            	advancedCycleCount.progressTab.setData();
            	
            	if (advancedCycleCount.countStarted())
            	{
            		advancedCycleCount.saveData();
            	}
            	else
            	{
            		advancedCycleCount.changed = true;	    		
            	}
            }
            catch (Exception ex)
            {
                LOGGER.error("Failed to complete call to subroutine ADV.CC.DEFINE", ex);
                return;
            }
            finally
            {
                // Reset on every exit, including errors and the early return after an error
                // message.
                performingSearch = false;
            }
        } 
        
        @Override
		public String getTitle()
        {
            return ("Selecting Items");
        }
        
        @Override
        public void initContent()
        {
            super.initContent();
            status_bar.setString("Selecting ...");
        }     
        
        /**
         * Called for each progress message from the subroutine. The returned string tells the call
         * to stop ("CANCEL") or continue ("GO_ON").
         */
        private class SubroutineListener implements UvSubroutineListener
        {
        	@Override
			public String onMessage(String message)
            {
        		if (firstPass)
        		{ 
        			firstPass = false;
        			setButtonVisibility(true);
        			requestFocus();
        		}
        		
                setStatusLabel(message);
                
                // Either a refused window close or the dialog's own stop request ends the call.
                if (cancelSrch || stop_search)
                {
                	setStatusLabel("Ending search now..."); 
                	return ("CANCEL");
                }               
  
                return ("GO_ON");
            }
        }
    }
    
    /**
     * Button editor for the Detail column. It holds no value, since setValue ignores its input and
     * getCellEditorValue returns null, so clicking it never writes into the branch table.
     */
    public class DetailButtonEditor extends AbstractEclipseCellEditor implements ActionListener
    {
    	protected EButton button = new EButton();
        
	    public DetailButtonEditor()
	    {    
	    	button.addActionListener(this);
	    	button.isTableCellEditor();
	    	// One click starts editing, so a single click on the cell reaches the button.
	    	setClickCountToEdit(1);
	    }
	    
	    @Override
		public Component getEditor()
        {
            return (button);
        }
	    
	    @Override
		public void setValue(Object value)
	    {
	    }
	    
	    @Override
		public Object getCellEditorValue()
	    {
	    	return (null);
	    }
	    
	    @Override
	    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)   
	    {
	    	
	        button.requestFocus();
	        return (button);
	    }
	    
	    @Override
	    public void actionPerformed(ActionEvent evt)
	    {
	    	cancelCellEditing();
	    	
    		int tRow = branchTable.getSelectedRow();	    	
    		
    		if (!branchTable.getIDValueAtAbsolute(tRow, BR_COL_ITEMS).equals("0"))
    		{
		    	button.setText("Detail");    		
		    	displayRankTable();
    		}	    		    	
	    }
    }
}
