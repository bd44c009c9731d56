/*
 * Shows a queue of SPA records that can be filtered by branch, inside salesman, outside salesman
 * and vendor, and lets the user delete records, open matrix maintenance for one record or view a
 * change log. initContent builds the inputs, the table and the search dialog, and it must run
 * before frameOpened or any action, because those use the fields it creates. Update hands a search
 * to a background thread. That search feeds each result to itemFound, which adds a visible row and
 * stores hidden IDs for that row. searchEnded then turns the menus on or off depending on whether
 * any rows came back. Delete and Matrix Maintenance both read those hidden IDs back by row.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.maintenance.pricing.QuickSellMatrixMaintenance;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class SPAMatrixReviewQueue extends ContentPane implements
		SearchListener, ActionListener {

	/**
	 * These inputs are created in createInputs, and buildFilterData reads their values in a fixed
	 * order.
	 */
	protected BranchInputField branchField;
	protected InputField insideSalesField;
	protected InputField outsideSalesField;
	protected InputField vendorField;
	protected EButton updateButton;
	protected JPanel inputFieldPanel; 
	protected EclipseTable table;
	protected DefaultViewManager viewManager;
	
	/**
	 * The menus are built on first use by getExternalMenus, and setMenusEnabled does nothing while
	 * they are still null.
	 */
	private EMenu[] menus;
	/**
	 * The search dialog stays null until initContent runs, which is why frameOpened checks it.
	 */
	private SearchItemDialog search_dialog;
	/**
	 * This is null when the no-argument constructor is used, and frameOpened then skips preloading
	 * the filters.
	 */
	private WidgetParameters param;

	/**
	 * These are keys for hidden data stored per row by itemFound: deleteRecord reads RECORD_ID and
	 * the Matrix Maintenance action reads CUSTOMER_ID.
	 */
	private static final String VENDOR_ID = "VenID";
	private static final String CUSTOMER_ID = "CusID";
	private static final String RECORD_ID = "RecID";
	private static final String MATRIX_ID = "MatID";

	// Constructors
	// ============
	public SPAMatrixReviewQueue(WidgetParameters param) {
		super();
		this.param = param;
	}

	public SPAMatrixReviewQueue() {
		super();
	}

	/**
	 * The order matters: the panel wraps inputs that must already exist, and the search dialog is
	 * given the table, so the table is built first.
	 */
	public void initContent() {
		createInputs();
		createInputPanel();
		createTable();
		setLayout(new BorderLayout());
		add(inputFieldPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		setPreferredSize(new Dimension(950, 400));

		search_dialog = new SearchItemDialog(this, "Search Items",
				"Selecting items ....", 2500);
		search_dialog.addSearchListener(this);
		search_dialog.enableUDBackloading(table);
	}

	/**
	 * Requests that the parameters be loaded when the frame is opened.
	 * 
	 * @param e
	 *            The frameOpened event.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		if (search_dialog != null)
			search_dialog.setPreferedSearchLength(this, false);

		// Menus stay off until a search returns rows, although setMenusEnabled always leaves Exit
		// and Log enabled.
		setMenusEnabled(false);

		// When parameters were supplied, the filters are filled in and a search starts without
		// waiting for the user.
		if (param != null) {
			initParam();
			update();
			updateButton.setEnabled(true);
		}
	}

	protected void initParam() {
		// The branch parameter is comma separated, and each comma becomes a value mark, so "10,20"
		// turns into two values in the branch selection.
		branchField.setSelectedBranches(new EDynArray(param
				.getNonNullParamValue("branch")
				.replace(',', EDynArray.VM)));
		branchField.setDisplayString(param.getNonNullParamValue(
				"branch display").toString());

		insideSalesField.setValue(param
				.getNonNullParamValue("in sales"));
		outsideSalesField.setValue(param
				.getNonNullParamValue("out sales"));
		vendorField.setID(param
				.getNonNullParamValue("vendor"));
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public java.awt.Component[] getExternalMenus() {
		if (menus == null)
			createMenus();
		return menus;
	}

	/**
	 * The action command is matched against the same strings used as menu item and popup labels.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Update"))
			update();
		else if (cmd.equals("Delete"))
			deleteRecord();
		else if (cmd.equals("Log")) {
			SPALogViewer spaLogViewer = new SPALogViewer();
			EclipseWindowController.createWindow(this, spaLogViewer);
		} else if (cmd.equals("Matrix Maintenance")) {
			// The maintenance window is built from the selected row: column 1 (branch), the hidden
			// customer ID, column 3 (customer/contract), and columns 5 and 6 (effective and expire
			// dates).
			QuickSellMatrixMaintenance qsm = new QuickSellMatrixMaintenance(
					table.getValueAt(table.getSelectedRow(), 1).toString(),
					table.getAdditionalData(CUSTOMER_ID, table.getSelectedRow())
							.toString(), table.getValueAt(table.getSelectedRow(),
									3).toString(), table.getValueAt(
									table.getSelectedRow(), 5).toString(),
					table.getValueAt(table.getSelectedRow(), 6).toString());

			EclipseWindowController.createWindow(this, qsm);
		}
	}

	/**
	 * The search runs on the application thread pool, so the menu or button handler returns at
	 * once.
	 */
	private void update() {
		Runnable r = new Runnable() {
			public void run() {
				updateImpl();
			}
		};

		ApplicationThreadPool.submit(r);
	}

	private void updateImpl() {
		// Clearing first means itemFound appends to an empty table, and the sort is reset to a new
		// default descriptor.
		table.clearTable();
		((EclipseTableHeader) table.getTableHeader())
				.setSort(new TableSortDescriptor());
		// buildFilterData is called twice, so the select and the filter subroutines each get their
		// own array.
		search_dialog.startSearch("QUEUE.SELECT.SPA",
				buildFilterData(), "QUEUE.FILTER.SPA", buildFilterData(),
				"", "");
	}

	/**
	 * The id string holds the whole record: its first part is raised into the row's column values,
	 * and its second part into the hidden values, read here by position (1 matrix, 2 vendor, 3
	 * customer, 5 record).
	 */
	public void itemFound(Object source, String id, String data) {
		EDynArray allData = new EDynArray(id);
		EDynArray tableData = allData.get(1, 1).raise(1);
		EDynArray addlData = allData.get(1, 2).raise(2);

		// table data
		table.addRow(tableData);

		// addl data
		table.setAdditionalData(MATRIX_ID, addlData.get(1).toString(), table
				.getRowCount() - 1);
		table.setAdditionalData(VENDOR_ID, addlData.get(2).toString(), table
				.getRowCount() - 1);
		table.setAdditionalData(CUSTOMER_ID, addlData.get(3).toString(), table
				.getRowCount() - 1);
		table.setAdditionalData(RECORD_ID, addlData.get(5).toString(), table
				.getRowCount() - 1);
	}

	/**
	 * Lets the user know if items were found during search.
	 * 
	 * @param source
	 *            The object that launched the search.
	 */
	public void searchEnded(Object source) {
		// Selecting cell (0, 1) gives Matrix Maintenance a selected row as soon as results arrive.
		if (table.getRowCount() > 0) {
			setMenusEnabled(true);
			table.requestFocus();
			table.selectCellAt(0, 1);
		} else {
			// With no rows, the message is shown from a pool thread and the menus other than Exit
			// and Log are turned off.
			Runnable r = new Runnable() {
				public void run() {
					EclipseOptionPane.showMessageDialog("No Products Found",
							SPAMatrixReviewQueue.this, "No Products found!",
							"Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
				}
			};

			ApplicationThreadPool.submit(r);
			setMenusEnabled(false);
		}
	}

	/**
	 * Builds the filter data for the various inputs.
	 * 
	 * @return the filter data.
	 */
	private EDynArray buildFilterData() {
		// The positions are 1 branch IDs, 2 inside salesman, 3 outside salesman, 4 vendor, 5
		// branch display text; the order of these positions must be kept.
		EDynArray retVal = new EDynArray();

		retVal.set(1, branchField.getID());
		retVal.set(2, insideSalesField.getID());
		retVal.set(3, outsideSalesField.getID());
		retVal.set(4, vendorField.getID());
		retVal.set(5, branchField.getDisplayString());

		return retVal;
	}

	/**
	 * Creates the menu bar for this window.
	 */
	private void createMenus() {
		// Each item's text doubles as the command that actionPerformed checks, so renaming an item
		// changes its dispatch.
		menus = new EMenu[2];

		/** ************* FILE MENU ******************** */
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Update", 'U', KeyEvent.VK_U, this);
		menus[0].addSeparator();
		menus[0].addItem("Delete", 'D', KeyEvent.VK_D, this);
		menus[0].addSeparator();
		menus[0].addItem("Log", 'L', KeyEvent.VK_L, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'x', KeyEvent.VK_F9, this);

		/** ************** EDIT MENU ******************** */
		menus[1] = new EMenu("Edit", 'E');
		menus[1].addSeparator();
		menus[1].addItem("Matrix Maintenance", 'u', KeyEvent.VK_F6, this);
	}

	/**
	 * Sets the state of the menu buttons for this window.
	 * 
	 * @param setting
	 *            The state the menu's should be.
	 */
	private void setMenusEnabled(boolean setting) {
		// Items that come back null are skipped; Exit and Log are always left on, whatever the
		// setting.
		if (menus != null) {
			for (int i = 0; i < menus.length; i++)
				for (int j = 0; j < menus[i].getItemCount(); j++) {
					JMenuItem item = menus[i].getItem(j);
					if (item != null) {
						if (item.getText().equals("Exit")
								|| item.getText().equals("Log"))
							item.setEnabled(true);
						else
							item.setEnabled(setting);
					}
				}
		}
	}

	/**
	 * Creates the input fields for this window
	 */
	private void createInputs() {
		// Both salesman fields use the same validation routine and arguments.
		branchField = new BranchInputField("branchInput", 10, true, true, true);
		insideSalesField = new InputField("insideSales", new Validation(
				"S:VERF.SALESMAN", "MCU"), -1, true);
		outsideSalesField = new InputField("outsideSales", new Validation(
				"S:VERF.SALESMAN", "MCU"), -1, true);
		vendorField = new InputField("vendorInput", new VendorValidation(), -1,
				true);
		branchField.setPreferredWidth(15);
		insideSalesField.setPreferredWidth(25);
		outsideSalesField.setPreferredWidth(25);
		vendorField.setPreferredWidth(40);

		updateButton = new EButton("update", "Update", 'p', this);
	}

	/**
	 * Creates the inputs in a panel
	 */
	private void createInputPanel() {

		// Each box takes weight 1, so the filter boxes share the extra width, and gridx steps one
		// column at a time.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;

		inputFieldPanel = new JPanel(new GridBagLayout());
		inputFieldPanel.add(createTitledBox("Branch/Tr/All", branchField), gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Inside Sales", insideSalesField),
				gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Outside Sales", outsideSalesField),
				gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Vendor", vendorField), gc);
		gc.gridx++;
		// gridx is advanced twice, leaving column 4 empty before the button, which gets weight 0.2
		// and keeps its natural size.
		gc.gridx++;
		gc.weightx = 0.2;

		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		inputFieldPanel.add(updateButton, gc);
	}

	/**
	 * Creates the table for this window.
	 */
	private void createTable() {
		// define the columns
		EclipseTableColumn[] cols = new EclipseTableColumn[9];
		// Column indices are relied on elsewhere: column 0's checkbox is read by deleteRecord, and
		// columns 1, 3, 5 and 6 are read by Matrix Maintenance. The literal 05 is simply the width
		// 5.
		cols[0] = TableColumnFactory.createCheckBoxColumn("", 05);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Branch", false, 15);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Vendor", false, 40);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Customer/Contract",
				false, 40);
		cols[4] = TableColumnFactory.createReadOnlyColumn("SPA Number", false,
				30);
		cols[5] = TableColumnFactory.createDateColumn("Effective Date", false,
				20);
		cols[6] = TableColumnFactory.createDateColumn("Expire Date", false, 20);
		cols[7] = TableColumnFactory.createReadOnlyColumn("Source", false, 30);
		cols[8] = TableColumnFactory.createDateColumn("Recieve Date/Time",
				false, 20);

		// define the one view of the data
		TableView[] views = new TableView[1];
		// There is one view, and it shows all nine columns in their defined order.
		views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 4, 5, 6, 7,
				8 });

		// build the view manager
		viewManager = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(viewManager, false, true);
		table.addTableInputChangeListener(this);
		// The popup item sends the same "Matrix Maintenance" command to actionPerformed as the
		// Edit menu does.
		table.addPopupItem("Matrix Maintenance", this, true, false);
	}

	/**
	 * This method will create the titled border for inputs of each kind
	 * 
	 * @param title
	 *            the title of the border
	 * @param component
	 *            the obj to put into the border
	 * 
	 * @return A reference to the bordered object
	 */
	private JPanel createTitledBox(String title, Component component) {
		// The inner log viewer uses this helper as well.
		JPanel p = new JPanel(new BorderLayout());
		p.add(component, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * Deletes the selected items
	 */
	public void deleteRecord() {
		// set up the array to pass the ids of the items to delete, and get user
		// confirmation
		EDynArray ids = new EDynArray();
		// Only a Yes answer goes on; No and Cancel leave the queue unchanged and skip the reload.
		int ans = EclipseOptionPane.showYesNoCancelDialog("deleteConfirm", this,
				"You are about to delete the selected items. Are you sure?");

		// if it was a yes, build the array of IDs to delete
		if (ans == EclipseOptionPane.YES_OPTION) {
			// A checked row reports an ID value of "1" in column 0, and its hidden record ID is
			// collected.
			for (int row = 0; row < table.getRowCount(); row++)
				if (table.getIDValueAt(row, 0).equals("1"))
					ids.append(table.getAdditionalData(RECORD_ID, row)
							.toString());

			// call the subroutine to delete the items
			if (ids.dcount() > 0)
				try {
					// The subroutine is called only when at least one row is checked. A
					// SessionException is printed, and the reload below still runs.
					EclipseSubroutine delSubr = new EclipseSubroutine(
							"QUEUE.DELETE.SPA", 1);

					delSubr.setArg(0, ids);
					delSubr.call();
				} catch (SessionException e) {
					e.printStackTrace();
				}

			// The queue is reloaded even when nothing was deleted, so the view matches the server.
			update();
		}
	}

	// Accessors
	// =========
	public String getTitle() {
		return "SPA Matrix Review Queue";
	}

	// Methods
	// =======
	public boolean windowCloseAllowed() {
		return true;
	}

	/**
	 * The log window is opened from the Log command; it queries the log by date range and contract
	 * number.
	 */
	private class SPALogViewer extends ContentPane implements
			InputChangeListener, ActionListener {

		private EclipseTable logTable;
		private DateInput startDateInput;
		private DateInput endDateInput;
		private InputField contractNumberInput;
		private EButton logUpdateButton;

		public SPALogViewer() {
			super();

			initLogContent();
		}

		private void getLogData() {
			
			// At least one of start date, end date or contract number must be filled in; otherwise
			// an error is shown and nothing is queried.
			if (startDateInput.getID().equals("") && 
					endDateInput.getID().equals("") &&
					contractNumberInput.getID().equals("") ) {
				
				EclipseOptionPane.showErrorMessage("nothingInput", this,
						"You must specify at least one option");
				return;
			}
			
			try {
				// Arguments 0 to 2 carry the filters in, and argument 3 comes back holding the log
				// rows.
				EclipseSubroutine logSubr = new EclipseSubroutine(
						"QUEUE.GETLOG.SPA", 4);

				logSubr.setArg(0, startDateInput.getEclipseDate());
				logSubr.setArg(1, endDateInput.getEclipseDate());
				logSubr.setArg(2, contractNumberInput.getID());
				logSubr.call();
				
				// The whole log table is replaced with the returned rows on each successful call.
				logTable.setData(new EDynArray(logSubr.getArg(3)));
				
			} catch (SessionException e) {
				// On a session failure the table keeps its previous contents.
				e.printStackTrace();
			}
			
		}
		
		
		private void initLogContent() {

			setLayout(new BorderLayout());
			add(createLogInputPanel(), BorderLayout.NORTH);
			add(createLogTable(), BorderLayout.CENTER);
			// pack sizes the window to its preferred layout before the title is set.
			pack();
			setTitle("SPA Matrix Review Queue Log");
		}// init Log Content

		public void actionPerformed(ActionEvent e) {

			String cmd = e.getActionCommand();
			// Only the Update command is handled, so the log is fetched only when the button is
			// pressed.
			if (cmd.equals("Update")) {
				getLogData();
			}

		}

		private JPanel createLogTable() {

			EclipseTableColumn[] tablecolumns = new EclipseTableColumn[4];
			tablecolumns[0] = TableColumnFactory.createReadOnlyColumn("User ID",
					false, 10);
			tablecolumns[1] = TableColumnFactory.createDateColumn("Date", false);
			tablecolumns[2] = TableColumnFactory.createReadOnlyColumn("Time",
					new EclipseTimeRenderer(), false, 15);
			tablecolumns[3] = TableColumnFactory.createReadOnlyColumn(
					"Description", true, 45);

			logTable = new EclipseTable(tablecolumns, false);
			// The table is sized to show 15 rows before it scrolls.
			logTable.setVisibleRowCount(15);

			JPanel tablepanel = new JPanel(new BorderLayout());
			tablepanel.add(logTable.getScrollContainer(), BorderLayout.CENTER);

			return tablepanel;
		}

		private JPanel createLogInputPanel() {

			startDateInput = new DateInput("startDateInput");
			startDateInput.setPreferredWidth(20);
			startDateInput.addInputChangeListener(this);
			endDateInput = new DateInput("dateInput");
			endDateInput.setPreferredWidth(20);
			endDateInput.addInputChangeListener(this);

			// The contract number field uses a default Validation and takes up to 100 characters.
			contractNumberInput = new InputField("",
					new Validation(), 100, true);
			contractNumberInput.setPreferredWidth(20);
			contractNumberInput.addInputChangeListener(this);

			logUpdateButton = new EButton("update", "Update", 'p', this);

			GridBagConstraints gc = new GridBagConstraints();
			gc.gridx = 0;
			gc.gridy = 0;
			gc.anchor = GridBagConstraints.NORTHWEST;
			gc.fill = GridBagConstraints.BOTH;
			gc.weightx = 1;

			inputFieldPanel = new JPanel(new GridBagLayout());

			inputFieldPanel.add(createTitledBox("Start Date", startDateInput),
					gc);
			gc.gridx++;
			inputFieldPanel
					.add(createTitledBox("End Date", endDateInput), gc);
			gc.gridx++;
			inputFieldPanel.add(createTitledBox("Contract Number",
					contractNumberInput), gc);

			gc.gridx++;
			// As in the main panel, the button gets weight 0.2 and keeps its natural size, centred
			// in its cell.
			gc.weightx = 0.2;
			gc.fill = GridBagConstraints.NONE;
			gc.anchor = GridBagConstraints.CENTER;
			inputFieldPanel.add(logUpdateButton, gc);

			return inputFieldPanel;
		}

	}

}
