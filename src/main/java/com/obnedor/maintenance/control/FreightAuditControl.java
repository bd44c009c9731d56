/*
 * Edits a freight audit control record. It loads the record through a server subroutine when the
 * frame opens, shows an enable date, an expense-offset checkbox and a branch/territory selector
 * above a branch/product table, and saves through a second subroutine after a reason-for-change
 * dialog. brData is the working record and oldBrData the copy taken at load; field 1 holds the
 * date, field 2 three parallel lists (branch, product ID, product display text) and field 3 the
 * checkbox flag. Input-change events write edits into brData, and changing the branch selection
 * rebuilds the table from it. Focus listeners record whether the table last had focus, which
 * decides which log viewLog opens.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.HyperlinkButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Control record editor for freight audit system functions.
 *
*/

public class FreightAuditControl extends ControlRecordEditor implements FocusListener {
	/**
	 * Method to get layout init preferences and setup main display panel
	 */
	public void initContent() {
		setLayout(new BorderLayout());
		setTitle("Control Record Editor - " + display);
		add(buildUp(), BorderLayout.NORTH);
		add(buildTable(), BorderLayout.CENTER);
		add(buildUI(), BorderLayout.SOUTH);
	}

	/**
	 * Method to build main button panel
	 * @return JPanel The panel containing all buttons
	 */
	protected JPanel buildUI() {

		RowPanel buttonPanel = new RowPanel();

		// Every button passes this as its listener, so its clicks reach actionPerformed; Save is
		// the only one left off the panel when viewOnly is set.
		saveButton = new EButton("save", "Save", 'S', this);
		cancelButton = new EButton("cancel", "Cancel", 'C', this);
		logButton = new EButton("log", "View Log", 'L', this);
		setallButton = new EButton("setall", "Set All", 'A', this);
		clearallButton = new EButton("clearall", "Clear All", 'R', this);

		if (!viewOnly) {
			buttonPanel.add(saveButton);
		}

		buttonPanel.add(clearallButton);
		buttonPanel.add(setallButton);
		buttonPanel.add(logButton);
		buttonPanel.add(cancelButton);

		return buttonPanel;
	}

	/**
	 * Method to build top panel of freight audit control
	 * @return JPanel The panel containing the audit date, options and branch selection
	 */
	private JPanel buildUp() {
		InputPanel ip = new InputPanel();

		freightAuditDate = new DateInput("freightAuditDate");
		freightExpense = new EclipseCheckBox("freightInExpense", "Offset Freight Markup to Freight In Expense");
		BRTerritory = new BranchInputField("brTerr",10,true,false);

		// When the date or branch editor gains or loses focus, userFocusOnTable is cleared, so
		// viewLog then shows the control-level log instead of a branch log.
		freightAuditDate.getEditor().addFocusListener(this);
		BRTerritory.getEditor().addFocusListener(this);

		// Changes to these two inputs go to inputValueChanged(InputChangeEvent): a date change
		// updates field 1 of brData, and a branch change rebuilds the table.
		freightAuditDate.addInputChangeListener(this);
		BRTerritory.addInputChangeListener(this);

		HyperlinkButton helpLink = new HyperlinkButton("freight_audit_setup", "What does changing this date do?", 'W', this);
		// actionPerformed matches this action command to show or hide the help text.
		helpLink.setActionCommand("helpLink");
		helpLabel =  new JLabel("<html><font color='blue'>If you change this date to a date prior to the existing entry, <br>Eclipse populates the Freight Audit Queue with payables for direct and tagged orders  <br>that contain incoming freight costs. <br> <br>If you change this date to a future date, Eclipse clears the Freight Audit Queue <br>records prior to that date.<br><br>If this field is left blank, the Freight Audit Queue does not populate.<br><br>If you remove an existing date, Eclipse clears all Freight Audit Queue records.<br><br></font></html>");
		// The label starts hidden; each click on the help link flips its visibility and repacks
		// the window.
		helpLabel.setVisible(false);
		ip.add(new ELabel("FreightAuditDate", "Enable as of Date"), freightAuditDate );
		ip.add(freightExpense);
		
		ip.add(helpLink);
		ip.add(helpLabel);

		ip.add(new ELabel("brTerr", "Branch/Territory"), BRTerritory);

		return ip;
	}

	/**
	 * Method to build the freight product table
	 * @return JScrollPane/Container The scroll pane containing the freight product table
	 */
	private Container buildTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		
		// Column 0 holds the branch and column 1 the freight product; only column 1 edits are
		// written back to brData.
		cols[0] = TableColumnFactory.createBranchColumn("Branch", false, 5, true, false, 5);
		cols[1] = TableColumnFactory.createInputTableColumn("Freight Product", new ProductValidation(), -1, true, false, 20);
		
		freightProdTbl = new EclipseTable(cols);
		freightProdTbl.addTableInputChangeListener(this);

		// Users cannot add or delete rows, so the row list comes only from setTableData, with one
		// row per selected branch.
		freightProdTbl.setNewOk(false);
		freightProdTbl.setDeleteOk(false);
		freightProdTbl.deleteRow(0);
		freightProdTbl.setHelpID("freightTable");
		
		freightProdTbl.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				//	Nothing
				e.isTemporary();
			}

			@Override
			public void focusGained(FocusEvent e) {
				// The focus handlers on the date and branch editors clear this flag, so it shows
				// whether the table took focus after either of them.
				userFocusOnTable = true;
			}
		});

		return freightProdTbl.getScrollContainer();
	}

	/*
	 * Event handler for button clicks
	 */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();

		// The base class handles every action first; the checks below add this editor's own
		// commands.
		super.actionPerformed(evt);

		if (cmd.equals("helpLink")) {
			if (helpLabel.isVisible()) {
				helpLabel.setVisible(false);
			} else
				helpLabel.setVisible(true);
			pack();
		} else if (evt.getSource()==setallButton) {
			setAll();
		} else if (evt.getSource()== clearallButton) {
			clearAll();
		} else if (evt.getSource()==freightExpense) {
			// Keeps field 3 of the working record in step with the checkbox; getNewRecord copies
			// it again before a save.
			brData.set(3, freightExpense.getValue());
		}
	}

	/*
	 * Focus Listeners events
	 */
	@Override
	public void focusGained(FocusEvent e) {
		// With standard AWT ordering, focusLost on the date or branch editor fires before the
		// table's focusGained, so moving into the table still leaves the flag true.
		userFocusOnTable = false;
	}

	@Override
	public void focusLost(FocusEvent e) {
		userFocusOnTable = false;
	}

	/*
	 * Function to copy the selected row's freight product to all branch/terr rows
	 */
	private void setAll() {
		// Copies the selected row's product into every row, including that row; with 4 rows, rows
		// 0 to 3 all get the same value.
		String value = freightProdTbl.getValueAt(freightProdTbl.getSelectedRow(),1).toString();
		
		// rows holds the last index, so the loop bound below is inclusive.
		int rows = freightProdTbl.getRowCount() - 1;
		
		for (int x = 0; x <= rows; x++) {
			freightProdTbl.setValueAt(value, x, 1);
		}
	}

	/*
	 * Function to set table data to only show selected branches/terr
	 */
	private void setTableData() {
		EDynArray data = new EDynArray();

		EDynArray brs = BRTerritory.getSelectedBranches();

		// Holds the stored branch list (field 2, value 1) raised twice, the same form
		// updateTableData searches; pos is its 1-based position there, or 0 when the branch has
		// nothing stored.
		EDynArray brsData =  new EDynArray(Tools.raise(Tools.raise(brData.get(2,1))));

		int ct = brs.dcount(1);

		String branch = "";

		int pos = 0;

		// For example, with branches A and C selected and only C stored, at position 2: row 1 gets
		// A with an empty product, and row 2 gets C with field 2 values 2 and 3 at position 2.
		for (int j = 1; j <= ct; j++) {
			branch = brs.toString(1,j);
			pos = Tools.locate(branch, brsData, 1);

			//	Set branch name
			data.set(j, 1, branch);
			
			//	Set branch data
			if (pos > 0) {
				// Sub-values 1 and 2 of column 2 carry the product ID and its display text.
				data.set(j, 2, 1, brData.get(2,2,pos));
				data.set(j, 2, 2, brData.get(2,3,pos));
			}
		}

		// Replaces the whole table; edits already written into brData stay there, so a branch that
		// is deselected and then selected again shows its edited product.
		freightProdTbl.setData(data);
	}

	/*
	 * Function to clear all the branch/terr you select
	 */
	private void clearAll() {
		// rows holds the last index, so the loop bound is inclusive and every row's product cell
		// is blanked.
		int rows = freightProdTbl.getRowCount() - 1;
		
		for (int x = 0; x <= rows; x++) {
			freightProdTbl.setValueAt("", x, 1);
		}
	}

	/**
	 * Retrieves new array record
	 */
	public EDynArray getNewRecord() {
		// Copies the checkbox state into field 3 so the returned record matches the screen even if
		// no action event updated it.
		brData.set(3, freightExpense.getValue());

		// Returns the working record itself, so the caller sees the same object that later edits
		// change.
		return brData;
	}

	/**
	 * Saves changes to records.
	 * @return 0 if the operation was canceled or the update failed, 3 otherwise
	 */
	protected int saveImpl() {
		int retval = 3;
		StringBuffer strbf = new StringBuffer();
		// Whatever reason the user enters is collected in strbf and passed as the subroutine's
		// second argument.
		int reason = EclipseOptionPane.showReasonForChangeDialog("FreightAudit", this, false, strbf);
		if (reason == EclipseOptionPane.CANCEL_OPTION) {
			// Cancel returns 0; No skips the server call but returns 3, the same as a successful
			// save.
			return 0;
		} else if (reason == EclipseOptionPane.NO_OPTION) {
			return 3;
		}

		try {
			// The subroutine takes two arguments, the new record and the reason text; a
			// SessionException is logged and makes the result 0.
			EclipseSubroutine sub = new EclipseSubroutine("FREIGHT.AUDIT.SAVE.CTRL", 2);
			sub.setArg(0, getNewRecord());
			sub.setArg(1, strbf.toString());
			sub.call();
		} catch (SessionException e) {
			LOGGER.error("cannot update control record", e);
			retval = 0;
		}

		return retval;
	}

	/**
	 * Retrieves old array record
	 */
	public EDynArray getOldRecord() {
		return oldBrData;
	}

	/**
	 * Fills the data controller record
	 */
	private void fillEDynArrayWithControlRecord() {
		try {
			EclipseSubroutine sub = new EclipseSubroutine("FREIGHT.AUDIT.GET.CTRL", 1);
			sub.call();

			// Argument 0 returns the whole record; oldBrData is rebuilt from it as the copy for
			// getOldRecord and the date shown on load.
			brData = new EDynArray(sub.getArg(0));
			oldBrData = new EDynArray(brData.get(0));
			
			freightExpense.setSelected(Tools.uniBoolean(brData.get(3)));
		} catch (SessionException e) {
			LOGGER.error("cannot retrieve control record", e);
		}

	}

	/*
	 * Loads the control record into the screen
	 */
	private void loadData() {
		fillEDynArrayWithControlRecord();
		
		// The displayed date comes from field 1 of the load-time copy.
		freightAuditDate.setDate(oldBrData.get(1).toString());
		
		// Starts with ALL selected; setTableData then adds one row for each branch the selector
		// returns.
		BRTerritory.setValue("ALL");
		
		setTableData();
	}

	public void frameOpened(EclipseFrameEvent evt) {
		loadData();
	}

	/*
	  Save the new inputed date for freight date
	 */
	private void updateFreightDate() {

		// An empty date disables the product table and any other value enables it; field 1 takes
		// the raw ID, so clearing the date stores an empty string.
		if (freightAuditDate.getID().equals("")) {
			freightProdTbl.setEnabled(false);
		} else {
			freightProdTbl.setEnabled(true);
		}

		//	Update record
		brData.set(1, freightAuditDate.getID());
	}

	/*
	  Store the edited freight product for the row's branch
	 */
	private void updateTableData(int row) {

		String dispString = freightProdTbl.getDisplayValueAt(row, 1);
		String id = freightProdTbl.getIDValueAt(row, 1);
		String br = freightProdTbl.getIDValueAt(row, 0);

		// Searches the same twice-raised branch list as setTableData. A found branch has its
		// product ID and display text overwritten at pos, and a new branch appends one entry to
		// each of the three parallel lists so their positions stay aligned.
		int pos = Tools.locate(br, Tools.raise(Tools.raise(brData.get(2,1))), 1);

		if (pos > 0) {
			brData.set(2, 2, pos, id);
			brData.set(2, 3, pos, dispString);
		} else {
			brData.append(2, 1, br);
			brData.append(2, 2, id);
			brData.append(2, 3, dispString);
		}	

	}

	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(freightAuditDate)) {
			updateFreightDate();
		} else if (evt.getSource().equals(BRTerritory)) {
			setTableData();
		}
	}

	public void inputValueChanged(TableInputChangeEvent evt) {
		// Only product-column edits are stored; the branch column is fixed by setTableData.
		if (evt.getColumn() == 1) {
			updateTableData(evt.getRow());
		}
	}

	/*
	 * Shows the branch log if the focus is on the table, otherwise the control log
	 */
	public void viewLog() {
		MaintenanceLog maintLog = null;

		// When the table has focus, opens the branch log keyed as controlID~branch for the
		// selected row; otherwise opens the control log for controlID. Both pass field 1 of
		// cmpRec.
		if (userFocusOnTable) {
			int row = freightProdTbl.getSelectedRow();
			String br = freightProdTbl.getIDValueAt(row, 0);

			maintLog = new MaintenanceLog("CONTROL.BR", controlID + "~" + br, cmpRec.get(1).toString());
		} else {
			maintLog = new MaintenanceLog("CONTROL", controlID, cmpRec.get(1).toString());
		}

		EclipseWindowController.showDialog(this, maintLog, true);
	}

	/**
	 * Set true when the table gains focus, and cleared by focus events on the date and branch
	 * editors.
	 */
	private boolean userFocusOnTable = false;

	private DateInput freightAuditDate;
	private EclipseCheckBox freightExpense;
	private BranchInputField BRTerritory;
	private EclipseTable freightProdTbl;

	/**
	 * The working record that edits change; oldBrData is the copy taken when the record was
	 * loaded.
	 */
	private EDynArray brData;
	private EDynArray oldBrData;
	
	private JLabel helpLabel;

	private EButton setallButton;
	private EButton clearallButton;

	private static final String CLASS_NAME = FreightAuditControl.class.getName(); 
	protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
