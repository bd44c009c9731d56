package com.obnedor.maintenance.pricing;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DateValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CommissionDrawMaintenance extends ContentPane
{
    private static final Logger LOGGER = Logger.getLogger(ContentPane.class);

	private EclipseTableColumn[] cols;
	private EclipseTable table;
	private EclipseStatusBar statusBar;
	private boolean editOk;
	private boolean calcNegComm;
	private boolean changed;
	private InputField salespersonInput, payrollIdInput;
	private NumberInput fiscalYearInput;
	private DateInput startDateInput, endDateInput;
	private EButton updateButton;
	private String startFiscalYear, endFiscalYear, errorLoading;
	private double hiddenYTDComm, hiddenYTDDraw, hiddenYTDNetPaid;
	private EDynArray periods, lockRecords;
	private String loadedSalesperson, loadedEndFiscalYear;
	private DefaultViewManager commViewManager;

	// Action Listeners.
	// Handles the menu item and button commands.

	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		
		if (cmd.equals("Exit"))
			closeWindow();
		else
			if ((cmd.equals("Log")) && (endFiscalYear != null))
			{
				String year = DateValidation.convertToDisplay(endFiscalYear).substring(6, 10);
				String id = salespersonInput.getID() + year;
				String desc = salespersonInput.getID() + ", " + year;
				
				MaintenanceLog log = new MaintenanceLog("PAYROLL", id, desc);

				EclipseWindowController.showDialog(this, log, false);
			}
		else
		if (cmd.equals("Save"))
		{
			verifySave(null);
		}
		else
		if (cmd.equals("Update"))
		{
			loadPeriods();
		}
	}
	
	
	// Get External Menus.
	// Gets the array of external menu items to appear on the window's menu bar.
	//
	// return - EMenu[] - The array of menu items.

	public Component[] getExternalMenus()
	{
		EMenu[] menu = new EMenu[1];

		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].addItem("Save", KeyEvent.VK_S, 0, true, true);
		menu[0].addItem("Log", KeyEvent.VK_L, 0, false, true);
		menu[0].addSeparator();
		menu[0].addExitItem(this);

		return menu;
	}

	// Get Title.
	// Gets the name for the window.
	//
	// return - String - The name of the window.
	
	public String getTitle()
	{
		return "Salesperson Commissions";
	}

	// Has External Menus.
	// Determines whether or not this window will show external menu items.
	//
	// return - boolean - True indicates the window will allow for external menu items.

	public boolean hasExternalMenus()
	{
		return true;
	}

	// Init Content.
	// Initialize gui panel.

	public void initContent()
	{
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);

		createTable();
		
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		// editOk is set in shouldShowPane, which must run before initContent so that the editable
		// columns and view-only state are correct.
		setViewOnly(!editOk);

		changed = false;
		lockRecords = new EDynArray();
	}

	// Input Value Changed.
	// First part of implementation for InputChangeListener. This event is generated when the value in
	// an input control is changed. This is where control dependencies are handled.
	//
	// ev - InputChangeEvent - Input change event.

	public void inputValueChanged(InputChangeEvent ev)
	{
		Object src = ev.getSource();

		if (src.equals(salespersonInput))
		{
			payrollIdInput.setValue(Tools.readRecord("INITIALS", salespersonInput.getID(), 102));
		}

		// Entering one date fills the empty partner date with the fiscal year boundary that
		// contains it. If both dates are already set, the other date is only reset when the fiscal
		// year actually changes, so edits inside the same year keep the user's other date.
		if ((src.equals(startDateInput)) && (!startDateInput.getDisplayString().equals("")))
		{
			if (endDateInput.getDisplayString().equals(""))
			{
				startFiscalYear = ToolsDateTime.realDate("FB/FB/YR", startDateInput.getID());
				endFiscalYear = ToolsDateTime.realDate("FE/FE/YR", startDateInput.getID());
				
				endDateInput.setID(endFiscalYear);
				// Characters 6 to 10 of the display date are taken as the four-digit year. This
				// assumes the display format puts the year there.
				fiscalYearInput.setID(endDateInput.getDisplayString().substring(6, 10));
			}
			else
			{
				String newEndDate = ToolsDateTime.realDate("FE/FE/YR", startDateInput.getID());
				
				if (!endFiscalYear.equals(newEndDate))
				{
					endFiscalYear = newEndDate;
					endDateInput.setID(endFiscalYear);
					
					startFiscalYear = ToolsDateTime.realDate("FB/FB/YR", startDateInput.getID());
					fiscalYearInput.setID(endDateInput.getDisplayString().substring(6, 10));
				}
			}
		}

		if ((src.equals(endDateInput)) && (!endDateInput.getDisplayString().equals("")))
		{
			if (startDateInput.getDisplayString().equals(""))
			{
				startFiscalYear = ToolsDateTime.realDate("FB/FB/YR", endDateInput.getID());
				endFiscalYear = ToolsDateTime.realDate("FE/FE/YR", endDateInput.getID());
				
				startDateInput.setID(startFiscalYear);
				fiscalYearInput.setID(DateValidation.convertToDisplay(endFiscalYear).substring(6, 10));
			}
			else
			{
				String newStartDate = ToolsDateTime.realDate("FB/FB/YR", endDateInput.getID());
				
				if (!startFiscalYear.equals(newStartDate))
				{
					startFiscalYear = newStartDate;
					startDateInput.setID(startFiscalYear);
					
					endFiscalYear = ToolsDateTime.realDate("FE/FE/YR", endDateInput.getID());
					fiscalYearInput.setID(DateValidation.convertToDisplay(endFiscalYear).substring(6, 10));
				}
			}
		}

		if (src.equals(fiscalYearInput))
		{
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
			
			// Any day of the year can be used to look up the fiscal year boundaries, so the first
			// of January of the entered year is used.
			String dateString = "01-Jan-" + fiscalYearInput.getID();

			if ((!fiscalYearInput.getID().equals("")))
			{
				try
				{
					String date = ToolsDateTime.convertDateJavaToEclipse(formatter.parse(dateString));					
					
					startFiscalYear = ToolsDateTime.realDate("FB/FB/YR", date);
					endFiscalYear = ToolsDateTime.realDate("FE/FE/YR", date);

					startDateInput.setID(startFiscalYear);
					endDateInput.setID(endFiscalYear);
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}

		// A value change that ends with focus on the Update button loads the periods, so tabbing
		// onto the button from an input also triggers the load.
		if (updateButton.hasFocus())
		{
			loadPeriods();
		}
	}
	
	// Input Value Changed Table.
	// First part of implementation for TableInputChangeListener. This event is generated when the value in
	// an input control is changed by the user. Includes before and after values. Used to handle updating
	// dependent columns or other values that may be dependent on the one that was just changed.
	//
	// evt - TableInputChangeEvent - Table input change event.

	public void inputValueChanged(TableInputChangeEvent evt)
	{
		if (evt.getSource().equals(table.getModel()))
		{
			int row = evt.getRow();
			int col = evt.getColumn();
			
			double prevYTDComm = 0, prevYTDDraw = 0, prevYTDNetPaid = 0;

			// Row 0 has no earlier row, so its running totals start from the opening YTD amounts
			// loaded for the period range. Later rows start from the previous row's YTD Commission
			// (5), YTD Draw (6) and YTD Net Paid (8) columns.
			if (row == 0)
			{
				prevYTDComm = hiddenYTDComm;
				prevYTDDraw = hiddenYTDDraw;
				prevYTDNetPaid = hiddenYTDNetPaid;
			}
			else
			{
				prevYTDComm = Tools.uniDouble(new EDynArray(table.getIDValueAt(row - 1, 5)).get(1, 1, 1));
				prevYTDDraw = Tools.uniDouble(new EDynArray(table.getIDValueAt(row - 1, 6)).get(1, 1, 1));
				prevYTDNetPaid = Tools.uniDouble(new EDynArray(table.getIDValueAt(row - 1, 8)).get(1, 1, 1));
			}

			// Every row from the edited one to the end is recalculated, because each YTD column
			// depends on all the rows above it.
			calculateDependentCols(row, prevYTDComm, prevYTDDraw, prevYTDNetPaid);
			
			String colName = table.getColumnName(table.getSelectedColumn());
			
			// Only user edits to the two editable amount columns are marked as overridden. The
			// recalculated columns are written with the final argument set to false.
			if (colName.equals("Commission Amt") || colName.equals("Draw Amt"))
				table.setOverridenValueAt(true, row, col, false);

			changed = true;
		}
	}
	
	// Should Show Pane.
	// Determines whether the pane should be shown or not depending on authorization.
	// This pane requires either view or edit authorization to be shown.
	//
	// parent - ContentPane - Reference to parent container, usually a gui panel.
	// 
	// return - boolean - True indicates a pane will be shown dependent on authorization.

	public boolean shouldShowPane(ContentPane parent)
	{
		// Check for view or edit authorization...

		editOk = Authorization.checkKey("COMM.MAINT.EDIT");

		if (editOk || Authorization.checkKey("COMM.MAINT.VIEW"))
			return true;
		else
		{
			EclipseOptionPane.showErrorMessage("shouldShowPane", parent, "You do not have authorization to view " +
													   getTitle() + ".", getTitle());

			return false;
		}
	}

	// Window Close Allowed.
	// This method is overridden to check for unsaved changes and release record locks before allowing the
	// window to close.

	@Override
	public boolean windowCloseAllowed()
	{
		boolean result = false;
		
		if (!changed)
		{
			result = true;
		}
		else
		{
			result = verifySave("Changes have been made. Do you want to save the changes?");
		}
		
		// Locks are released only if closing is allowed. If the user cancels the save prompt, the
		// records stay locked while the window remains open.
		if (result)
			releaseLock();

		return result;
	}

	// Calculate dependent columns.
	// If the user changes commission amt and/or draw amt in the table, we must manually adjust the dependent
	// columns.
	//
	// starRow - The first row to be recalculated; all following rows are recalculated too.
	// prevYTDComm, prevYTDDraw, prevYTDNetPaid - The previous YTD values so we can add to them and recalculate all.
	//
	
	private void calculateDependentCols(int starRow, double prevYTDComm, double prevYTDDraw, double prevYTDNetPaid)
	{
		double rowYTDComm = prevYTDComm, rowYTDDraw = prevYTDDraw, rowYTDNetPaid = prevYTDNetPaid;

		for (int row = starRow; row <= (table.getRowCount() - 1) ; row++)
		{
			double commAmt = Tools.uniDouble(table.getIDValueAt(row, 3));
			double drawAmt = Tools.uniDouble(table.getIDValueAt(row, 4));
			double netPaid = commAmt - drawAmt;
			
			// Net paid is commission minus draw, clamped at zero unless the salesperson's record
			// allows negative commissions. For example, 500 commission with a 700 draw gives 0, or
			// -200 when negative commissions are allowed. The YTD net paid total adds the clamped
			// value.
			if ((netPaid < 0) && (!calcNegComm))
				netPaid = 0;
			
			table.setIDValueAt(netPaid, row, 7, false);

			rowYTDComm += Tools.uniDouble(table.getIDValueAt(row, 3));
			table.setIDValueAt(rowYTDComm, row, 5, false);
			
			rowYTDDraw += Tools.uniDouble(table.getIDValueAt(row, 4));
			table.setIDValueAt(rowYTDDraw, row, 6, false);
			
			rowYTDNetPaid += Tools.uniDouble(table.getIDValueAt(row, 7));
			table.setIDValueAt(rowYTDNetPaid, row, 8, false);
		}
	}

	// Create Table.
	// Creates and initializes the table used in this maintenance.

	private void createTable()
	{
		// Create table columns with column factory...

		cols = new EclipseTableColumn[9];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Salesperson ID", false);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Period", false);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Pay Period Dates", false, 20);
		cols[3] = TableColumnFactory.createNumberColumn("Commission Amt", 10, 2, 2, editOk, -1);
		cols[4] = TableColumnFactory.createNumberColumn("Draw Amt", 10, 2, 2, editOk, -1);
		cols[5] = TableColumnFactory.createNumberColumn("YTD Commission", 10, 2, 2, false, -1);
		cols[6] = TableColumnFactory.createNumberColumn("YTD Draw", 10, 2, 2, false, -1);
		cols[7] = TableColumnFactory.createNumberColumn("Net Paid", 10, 2, 2, false, -1);
		cols[8] = TableColumnFactory.createNumberColumn("YTD Net Paid", 10, 2, 2, false, -1);

		// Create default view, showing all columns except the salesperson ID...

		TableView[] views = new TableView[1];

		// Index 0, the salesperson ID column, is left out of the view. The column indices used in
		// the calculations still refer to the full cols array.
		views[0] = new TableView("Default", new int[] { 1, 2, 3, 4, 5, 6, 7, 8 });

		// Create view manager...

		commViewManager = new DefaultViewManager(cols, views, this);

		// Create table using view manager...

		table = new EclipseTable(commViewManager, false);
		table.addTableInputChangeListener(this);
		table.setHelpID("commissionTable");

		EclipseTableHeader hed = (EclipseTableHeader)table.getTableHeader();

		hed.setSortable(false);
	}

	// Create Top Panel.
	// Panel for control input.

	private JPanel createTopPanel()
	{
		salespersonInput = new InputField("salesperson", new Validation("S:VERF.SALESMAN", "TINITIALS;X;3;3"), -1, true);
		(salespersonInput).setPreferredWidth(10);
		(salespersonInput).addInputChangeListener(this);

		payrollIdInput = new InputField("payrollId");
		(payrollIdInput).addInputChangeListener(this);
		(payrollIdInput).setEnabled(false);

		InputPanel inputPanel0 = new InputPanel();
		inputPanel0.add("Salesperson", salespersonInput);
		inputPanel0.add("Payroll ID#", payrollIdInput);

		startDateInput = new DateInput("startDateInput");
		(startDateInput).setPreferredWidth(10);
		(startDateInput).addInputChangeListener(this);

		endDateInput = new DateInput("endDateInput");
		(endDateInput).addInputChangeListener(this);

		// Create verifier...

		StartEndDateVerifier ver = new StartEndDateVerifier(startDateInput, endDateInput, this);
		ver.setErrorMessage("The start date must occur before the end date.");

		InputPanel inputPanel1 = new InputPanel();
		inputPanel1.add("Start Date", startDateInput);
		inputPanel1.add("End Date", endDateInput);

		fiscalYearInput = new NumberInput("fiscalYear", 4, 0, 0, false, null, null);
		fiscalYearInput.setPreferredWidth(4);
		fiscalYearInput.addInputChangeListener(this);
		fiscalYearInput.setName("fiscalYear_nm");

		updateButton = new EButton("update", "Update", 'U', this);

		InputPanel inputPanel2 = new InputPanel();
		inputPanel2.add("Fiscal Year", fiscalYearInput);
		inputPanel2.add(updateButton);

		GridBagConstraints constraints = new GridBagConstraints();
		
		JPanel topPanel = new JPanel(new GridBagLayout());
        constraints.insets = new Insets(5, 0, 5, 20);
        constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0.1;
		topPanel.add(inputPanel0, constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		topPanel.add(inputPanel1, constraints);

		constraints.gridx = 2;
		constraints.gridy = 0;
		topPanel.add(inputPanel2, constraints);

		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridwidth = 1;
		topPanel.add(new JLabel(), constraints);

		return topPanel;
	}

	// Create Status Bar.
	// Creates the status bar and populates it with the correct values.

	protected EclipseStatusBar createStatusBar()
	{
		statusBar = new EclipseStatusBar();
		statusBar.add("", new JLabel(), 12, 1.0d);
		statusBar.add("", getViewOnlyLabel(), 7, 0.0d);
		
		return statusBar;
	}
	
	// Load Periods.
	// Loads the pay periods for the selected salesperson and date range.

	private void loadPeriods()
	{
		// Pending edits must be saved or discarded before reloading. Cancelling keeps the current
		// rows and locks unchanged.
		if (verifySave("Changes have been made. Do you want to save the changes?"))
		{
			try
			{
				if (salespersonInput.getID().equals("") || (startDateInput.getDisplayString().equals("")) || 
					(endDateInput.getDisplayString().equals("")))
				{
					EclipseOptionPane.showErrorMessage("missingParameters", this,
							   "Missing values for retrieving pay periods. Please assign a value to all controls " +
							   "in order to continue.");
					
					return;
				}
				
				// Locks from the previous load are released before the new load takes its own.
				releaseLock();
				
				table.clearTable();
				table.setEditable(editOk);
				setViewOnly(!editOk);
				
				EDynArray tableData = new EDynArray();
				
				// All per-load state is reset so that values from a previous salesperson or range
				// do not carry over.
				calcNegComm = false;
				hiddenYTDComm = 0;
				hiddenYTDDraw = 0;
				hiddenYTDNetPaid = 0;
				changed = false;
				errorLoading = null;
				loadedSalesperson = salespersonInput.getID();
				loadedEndFiscalYear = endFiscalYear;
				
				// Field 104 of the salesperson's INITIALS record equal to "1" allows negative net
				// paid values.
				if (Tools.readRecord("INITIALS", salespersonInput.getID(), 104).equals("1"))
					calcNegComm = true;
	
				EDynArray searchCriteria = new EDynArray();
				
				searchCriteria.set(1, 1, salespersonInput.getID());
				searchCriteria.set(1, 2, startDateInput.getID());
				searchCriteria.set(1, 3, endDateInput.getID());
				
				// This subroutine returns data as EDynArrays...
				// Period Dates - EDynArray - Period data; attributes from 5 on become the table rows.
				// YTD Amounts - EDynArray - YTD commission <1>, YTD draw <2>, YTD net paid <3>
				// Locked Records - EDynArray - List of all records that are locked.
				// Error Loading - String - Description of error loading information if applicable, empty if no error.
					
				EclipseSubroutine subr = new EclipseSubroutine("COMMS.SLSMAN.GET.PERIODS", 5);

				subr.setArg(0, searchCriteria);
				subr.call();

				// The lock list is kept even when loading fails, so that a later releaseLock or
				// save can still refer to the records the subroutine locked.
				lockRecords = new EDynArray(subr.getArg(3));
				errorLoading = subr.getArg(4);

				// A "Locked by" error still loads the rows and YTD totals for viewing, but the
				// table is made read-only below. Any other error leaves the table empty.
				if ((errorLoading.equals("")) || (errorLoading.startsWith("Locked by")))
				{
					periods = new EDynArray(subr.getArg(1));
					
					// Attributes 1 through 4 of the period data are header values, and rows start
					// at attribute 5. Attribute 5 becomes table row 1, 6 becomes row 2, and so on.
					// If the data has fewer than 5 attributes, no rows are added.
					for (int i = 5; i <= Tools.dcount(periods, '\u00fe'); i++)
					{
						tableData.set(i - 4, periods.get(i));
					}
					
					EDynArray amtsYTD = new EDynArray(subr.getArg(2));
				
					hiddenYTDComm = Tools.uniDouble(amtsYTD.get(1));  
					hiddenYTDDraw = Tools.uniDouble(amtsYTD.get(2));
					hiddenYTDNetPaid = Tools.uniDouble(amtsYTD.get(3));
					
					if (errorLoading.startsWith("Locked by"))
					{
						table.setEditable(false);
						setViewOnly(true);
					}
				}
				
				// The period data is held attribute-per-row, so it is transposed into the table's
				// row layout. saveData transposes it back the same way.
				table.setData(tableData.transpose());
				
				// Running totals are rebuilt from the opening YTD amounts returned by the
				// subroutine. These stay at 0 when loading failed.
				calculateDependentCols(0, hiddenYTDComm, hiddenYTDDraw, hiddenYTDNetPaid);
				
				if ((errorLoading.startsWith("Locked by")) && (editOk))
					EclipseOptionPane.showErrorMessage("errorMessage", this, errorLoading);

			} catch (Exception e)
			{
				LOGGER.error("Failed to complete call to subroutine COMMS.SLSMAN.GET.PERIODS", e);
			}
		}

		return;
	}

	// Save Data.
	// Saves the edited commission and draw amounts of the pay periods.
	
	private boolean saveData(StringBuffer reason)
	{
		boolean result = false;
		
		if (changed)
		{
			try
			{
				EDynArray tableData = table.getData().transpose();
				EDynArray periodsNew = new EDynArray();
				
				// The row count is taken from the value marks in the first transposed attribute.
				// Each row is one value of that attribute.
				int ct = Tools.dcount(tableData.get(1), '\u00fd');
				
				periodsNew.append(1, "");
				periodsNew.append(2, "");
				periodsNew.append(3, "");
				periodsNew.append(4, "");
				
				// Attributes 1 and 2 come from the loaded period data, and attributes 3 and 4 from
				// the editable Commission Amt and Draw Amt columns. This relies on the table rows
				// still matching the loaded periods in the same order.
				for (int i = 1; i <= ct; i++)
				{
					periodsNew.set(1, i, periods.get(1, i));
					periodsNew.set(2, i, periods.get(2, i));
					periodsNew.set(3, i, tableData.get(4, i));
					periodsNew.set(4, i, tableData.get(5, i));
				}

				// Argument 5 returns an error description if the save failed.
					
				EclipseSubroutine subr = new EclipseSubroutine("COMMS.SLSMAN.SET.PERIODS", 6);
	
				subr.setArg(0, lockRecords);
				subr.setArg(1, periodsNew);
				// The fiscal year is the last four characters of the end date's display string,
				// for example "12/31/2024" gives "2024".
				subr.setArg(2, DateValidation.convertToDisplay(loadedEndFiscalYear).substring(6, 10));
				subr.setArg(3, loadedSalesperson);
				subr.setArg(4, reason);
				subr.call();
			
				if (!subr.getArg(5).equals(""))
				{
					EclipseOptionPane.showErrorMessage("errorMessage", this, "Unable to save changes. " +
													   subr.getArg(5));
				}
				else 
				{
					changed = false;
					result = true;
				}
			
			} catch (Exception e)
			{
				LOGGER.error("Failed to complete call to subroutine COMMS.SLSMAN.SET.PERIODS", e);
			}
		}

		return result;
	}

	/**
	 * Release Lock.
	 *  */
	private void releaseLock()
	{
		// Locks are released only when this window's own load took them. A "Locked by" result
		// means another session holds the records, so nothing is released, and a null errorLoading
		// means no load has run yet.
		if (errorLoading != null && !errorLoading.startsWith("Locked by"))
		{
			int ct = Tools.dcount(lockRecords, '\u00fe');

			for (int i = 1; i <= ct; i++)
			{
				Tools.releaseRecordLock("PAYROLL", lockRecords.get(i).toString());
			}
		}
	}

	/* Verify Save.
	 *
	 * Verify user want to save and record reason for changes and commit save.  Set result to true if
	 * the data processing is done, false if Cancel was selected for any reason.
	 * 
	 * param msg
	 *
	 * return boolean
	 */
	private boolean verifySave(String msg)
	{
		boolean result = false;
		
		if (changed)
		{
			StringBuffer reason = new StringBuffer();
			
			// Show reason for change dialog...

			int ans = EclipseOptionPane.showReasonForChangeDialog("reasonDialog", this, false, msg, reason, true);

			// Answer 1 discards the changes and continues, and answer 6 saves them. Any other
			// answer cancels, which returns false and stops the caller.
			switch (ans)
			{
				case EclipseOptionPane.NO_OPTION:
					result = true;
					break;

				case EclipseOptionPane.YES_OPTION:
					result = saveData(reason);
					break;

				default:
					break;
			}
		}
		else
		{
			// When nothing has changed, no prompt is shown and the caller may go ahead.
			result = true;
		}

		return result;
	}
}
