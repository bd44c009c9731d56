/*
 * Shows warehouse in-process items in a sortable table with several column views, and sends edits
 * back to the host subroutines. getData packs the branch, order or product filter and the sort
 * choice into JAVA.WHSE.QUEUE.GET.DATA. It loads the returned rows with three hidden per-row lists
 * (BRS, WIDS, PNS), and the other actions read those lists to identify a row. Location edits,
 * closing, ship-date changes and printing all go through update(), which calls JAVA.WHSE.QUEUE.UPD
 * with a type code. Assignment runs through the inner MultipleAssignListener, which also enables
 * or disables the Assign menu items as the selection changes. An optional TimerTask refreshes the
 * table, and the in_get_data flag keeps timer and user refreshes from overlapping.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Screen listing the warehouse in process items, with options to close,
 * relocate, reschedule and assign them.
 */

public class WarehouseInProcessQueue extends ContentPane implements
		TableInputChangeListener {

	/**
	 * Opens with no default order and view 0, so frameOpened waits for the user instead of
	 * fetching.
	 */
	public WarehouseInProcessQueue() {
		this("", 0);
	}

	public WarehouseInProcessQueue(String default_oid, int default_view) {
		this.default_oid = default_oid;
		this.default_view = default_view;
	}

	public WarehouseInProcessQueue(String default_oid, String gen, int default_view) {
		this.default_oid = default_oid;
		this.default_view = default_view;
		this.gen = gen;
	}

	/**
	 * The order's ID becomes the default order number, and keeping the Ledger makes update() use
	 * OESubroutine instead of a plain EclipseSubroutine.
	 */
	public WarehouseInProcessQueue(Ledger order) {
		this(order.getID(), 0);
		this.order = order;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[5];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this, false,
				true);
		menus[0].addSeparator();
		menus[0].addItem("Close Item", KeyEvent.VK_C, KeyEvent.VK_L, this, false,
				true);
		menus[0].addItem("View Order", KeyEvent.VK_V, 0, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

		menus[1] = new EMenu("Edit", 'E', this, this);
		menus[1].addItem("Change Ship Date", KeyEvent.VK_D, KeyEvent.VK_D, this,
				false, true);

		menus[1].addItem("Product Location Maintenance", KeyEvent.VK_L, 0,
				this, false, true);

		// Starts disabled; MultipleAssignListener.valueChanged turns it on only for selections it
		// accepts.
		assign_multi_item = new EMenuItem("Assign");
		assign_multi_item.setMnemonic('M');
		assign_multi_item.addActionListener(this);
		assign_multi_item.setEnabled(false);
		menus[1].add(assign_multi_item);

		menus[2] = new EMenu("Options", 'O');
		auto_update_detail = new EMenuItem("Auto-Update Detail");
		auto_update_detail.setMnemonic('A');
		auto_update_detail.addActionListener(this);
		menus[2].add(auto_update_detail);

		// Needs view_manager, which createTable sets, so the table must be built before these
		// menus are requested; the first three view items get mnemonics here.
		menus[3] = (EMenu) view_manager.getViewMenu("Change View");
		menus[3].setMnemonic('V');
		menus[3].getItem(0).setMnemonic('T');
		menus[3].getItem(1).setMnemonic('S');
		menus[3].getItem(2).setMnemonic('C');

		menus[4] = new EMenu("Selection", 'S');
		menus[4].addItem("Select Criteria", 108, KeyEvent.VK_S, this,
				false, false);
		menus[4].addItem("Clear Selection", KeyEvent.VK_C, 0, this, false,
				false);

		return menus;
	}

	/**
	 * Creates the necessary views and table for the warehouse in process queue
	 * screen.
	 */

	protected void createTable() {
		// Set up the columns.

		EclipseTableColumn[] cols = new EclipseTableColumn[10];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 10);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Description", false, 20);

		cols[2] = TableColumnFactory.createNumberColumn("Quantity", 0, 0, false, true, false,
				true, 6);

		cols[3] = TableColumnFactory.createReadOnlyColumn("Type", false, 4);

		// Column 4 is editable, which means it's a TableInputColumn.

		cols[4] = TableColumnFactory.createInputTableColumn("Location", null, -1, true, false,
				true, 15);

		// Column 5 is a date column.

		cols[5] = TableColumnFactory.createDateColumn("Date", false, 6);

		cols[6] = TableColumnFactory.createReadOnlyColumn("Time", false, 6);
		cols[7] = TableColumnFactory.createReadOnlyColumn("ShipDate", false, 8);
		cols[8] = TableColumnFactory.createReadOnlyColumn("Tote #", false, 10);
		cols[9] = TableColumnFactory.createReadOnlyColumn("Chute #", false, 10);

		// Set up the views.

		TableView[] views = new TableView[4];

		// Each view lists column indexes into cols; all four share columns 0 to 4, and only the
		// "Ship Date" view includes column 7.
		views[0] = new TableView("Time & Date", new int[] { 0, 1, 2, 3, 4, 5,
				6 });
		views[1] = new TableView("Ship Date", new int[] { 0, 1, 2, 3, 4, 7 });
		views[2] = new TableView("Tote# & Chute#",
				new int[] { 0, 1, 2, 3, 4, 8, 9 });
		views[3] = new TableView("Tote#", new int[] { 0, 1, 2, 3, 4, 8 });

		// Create a view manager to manage tables and views.

		view_manager = new DefaultViewManager(cols, views, this);

		// Create the table.

		table = new EclipseTable(view_manager, false, true, false) {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A left double-click opens the order of the selected row, after the table's own
				// click handling has run.
				super.mouseClicked(e);
				if (e.getClickCount() >= 2 && SwingUtilities.isLeftMouseButton(e))
					viewOrder();
			}
		};
		table.addTableInputChangeListener(this);
		table.setHelpID("warehouseTable");

        JMenuItem[] items = new JMenuItem[5];
        items[0] = new JMenuItem("View Order");
        items[0].addActionListener(this);
        items[1] = new JMenuItem("Close Item");
        items[1].addActionListener(this);
        items[2] = new JMenuItem("Change Ship Date");
        items[2].addActionListener(this);
        items[3] = new JMenuItem("Product Location Maintenance");
        items[3].addActionListener(this);
        table_assign_multi_item = new EMenuItem("Assign");
        table_assign_multi_item.addActionListener(this);
        items[4] = table_assign_multi_item;
        table.setPopupMenuItems(items, new boolean[] { false, false, true, false,
                true });
        table.setHelpID("warehouseTable");
        // The listener is built with an empty EDynArray because it only serves selection events
        // here; assign() builds a separate instance holding the real wids for the dialog.
        table.getSelectionModel().addListSelectionListener(new MultipleAssignListener(new EDynArray()));
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		// Only the Location column (index 4) is editable, so other columns produce no update.
		int col = e.getColumn();
		if (col == 4)
			locationChanged(e);
	}

	private void viewOrder() {
		int row = table.getSelectedRow();
		if (row < 0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// Column 0 holds the order number, which is passed to the order viewer.
		Tools.viewEditString(this, table.getIDValueAt(row, 0), true);
	}

	private void closeItem() {

		if (!Authorization.checkKey("WHSE.INPROCESS.CLOSE")) {
			EclipseOptionPane.showAuthorizationError("auth", this);
			return;
		}

		int row = table.getSelectedRow();
		if (row < 0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		String wid = table.getAdditionalData("WIDS", row).toString();
		String should_check_po = "";
		String oid = Tools.field(Tools.field(wid, "~", 3),
				".", 1);
		if (oid.startsWith("P"))
			should_check_po = "1";

		// The row is removed from the table only when the host reports success.
		if (update(CLOSE_ORDER, wid + "\u00fd" + should_check_po))
			table.deleteRow(row);
	}

	private void locationChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		int col = e.getColumn();

		String wid = table.getAdditionalData("WIDS", row).toString();

		String val = e.getNewID().toUpperCase() + "\u00fd"
				+ table.getAdditionalData("BRS", row).toString()
				+ "\u00fd" + wid;

	    
		if (!update(UPD_LOC, val)) {

			// If the update didn't work, set the location column back to its
			// original value.
			Toolkit.getDefaultToolkit().beep();

			// The final false argument restores the old location without raising another
			// input-change event.
			table.setValueAtAbsolute(e.getOldID(), row, col, false);
			table.selectCellAt(row, col);
			
		} else {
			// Converting '~' to field marks lets EDynArray address the wid's second field as the
			// location; the new value is then converted back to '~' form.
			EDynArray new_wid = new EDynArray(wid.replace('~', EDynArray.FM));
			
			// Read after update() has run, so a location that update() rewrote for the selected
			// row is the value stored in the wid.
			String new_loc = (table.getIDValueAtAbsolute(row, col).toString()).toUpperCase();
	        
			// Set the location in the wid.
			new_wid.set(2, new_loc);
			
			// Set this wid, with '~' delimiters, for the row.
			table.setAdditionalData("WIDS", new_wid.toString().replace(
					EDynArray.FM, '~'), row);
			// Reset the value with no repaint or update.

			table.setValueAtAbsolute(new_loc, row, 4, false);
		}
	}

	@Override
	public void initContent() {
		// createTable must run before the status bar and layout, which use the table's line-info
		// and scroll components.
		createTable();

		update_label = new JLabel("");
		update_label.setForeground(Color.red);
		productInputText = "";
		
		// Shared with MultipleAssignListener, whose initContent may change its validation string
		// each time the assign dialog opens.
		picker_validation = new Validation("", "MCU");

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", new JLabel(), .7);
		bar.add("", update_label, .2);
		bar.add("", table.getLineInfoComponent(), .1);

		setLayout(new BorderLayout());
		add(fieldPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);

		setTitle("Warehouse In Process Queue");

		// get auto update settings from the screen settings
		String screenSettingAutoSelect = getScreenSetting(AUTO_UPDATE_SELECT);
		String screenSettingDelay = getScreenSetting(AUTO_UPDATE_DELAY);
		
		// Only the saved strings "true" and "false" keep the saved delay; any other value, such as
		// a setting never saved, resets to a 30 second delay with auto update off.
		if(screenSettingAutoSelect.equals("true")) {
			auto_update = true;
		} else if (screenSettingAutoSelect.equals("false")) {
			auto_update = false;
		} else {
			screenSettingDelay = "30";
			auto_update = false;
		}

		// The delay and on/off state seed the dialog used to change them later.
		delay_seconds = Tools.uniInt(screenSettingDelay);
		aud = new AutoUpdateDialog("Auto Update Detail", delay_seconds, auto_update);
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		setIDOnly(true);
		operation_input.setValue("Both");
		branch_input.setValue("ALL");
		// Selects the first SORT_IDS and SORT_OPTIONS pair as the starting sort.
		sortby_input.setID(SORT_IDS.get(1, 1).toString());
		sortby_input.setDisplayString(SORT_OPTIONS.get(1, 1).toString());
		// if a default order number was passed in, go ahead and fetch data
		if (!default_oid.equals("")) {
			// Fetches at once only when a default order number was passed in, then applies the
			// requested view.
			getData(false);
			view_manager.setView(default_view);
		} else {
			branch_input.requestFocus();
		}
	}

	private JPanel fieldPanel() {

		branch_input = new BranchInputField("Branch", 25, 1, false, false);

		// The leading comma in the validation string puts an empty choice ahead of Both, Receiving
		// and Picking.
		operation_input = new InputField("operation", new DataValidation(
				",Both,Receiving,Picking"), -1, false);
		operation_input.setPreferredWidth(10);
		sortby_input = new InputField("Sort By",
				new DataValidation(SORT_IDS, SORT_OPTIONS), -1, false);
		sortby_input.setPreferredWidth(25);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridy = 0;
		gc.gridx = 0;

		EButton update = new EButton("update", "Update", 'P', this);
		
		p.add(Tools.createLabel("Branch", 'B', branch_input), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add(branch_input, gc);
		gc.gridx++;
		gc.weightx = 0;
		p.add(new JLabel("Operation"), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add(operation_input, gc);
		gc.gridx++;
		gc.weightx = 0;
		p.add(new JLabel("Sort By"), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add(sortby_input, gc);
		gc.gridx++;
		gc.weightx = 0;
		gc.anchor = GridBagConstraints.CENTER;
		p.add(update, gc);

		return p;
	}

	/**
	 * The parameter, not the auto_update field, decides whether an empty result shows the "No
	 * Items Found" message, so timer refreshes stay silent.
	 */
	protected void getData(boolean auto_update) {
		// Both the timer and the UI can call this. The flag lets only one fetch run at a
		// time, and an overlapping call returns at once without fetching. The finally block clears
		// the flag, so an exception cannot leave the screen stuck.
		if (!in_get_data.compareAndSet(false, true))
			return;
		try {
			update_label.setText("    Updating ...");
			TableSortDescriptor sort = table.getSort();
			List<String> selectedRowsData = new ArrayList<String>();
			// Each selected row gets a key made of every column's ID value plus its wid, so the
			// same rows can be selected again after new data replaces the table.
			int[] selectedRows = table.getSelectedRows();
			// The keys are read before the refresh, from the rows the user selected.
			for (int row : selectedRows) {
				StringBuilder temp = new StringBuilder();
				for (int i = 0; i < table.getColumnCount(); i++) {
					temp.append(table.getIDValueAt(row, i));
				}
				temp.append(table.getAdditionalData("WIDS", row).toString());
				selectedRowsData.add(temp.toString());
			}
			String branches = branch_input.getSelectedBranches().toString();
			
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.WHSE.QUEUE.GET.DATA", 6);

			sub.setArg(0, branches);
			EDynArray passer = new EDynArray();

			// Need to pass in oid & mid as separate items here.
			String passerOid = "";
			String tstStr = "";
			String passerMid = "";
			String passerOpInp = "";

			passerOpInp = operation_input.getID().toString();

			if (!default_oid.equals(""))
				passerOid = default_oid;

			if (!passerOid.equals(""))
				tstStr = passerOid.substring(0, 1);

			if (tstStr.equals("M")) {
				passerOid = "";
				passerMid = default_oid;
				passerOpInp = "";
			}

			passer.set(1, passerOid);
			passer.set(2, default_view);
			passer.set(5, passerMid);
			passer.set(7, passerOpInp);
			passer.set(8, sortby_input.getID().toString());
			passer.set(9, gen);
			// Slot 10 carries the product chosen in selectCriteria, stored at position 1 of
			// selectionCriteria.
			passer.set(10, selectionCriteria);

			sub.setArg(5, passer);

			sub.call();

			// The subroutine returns the rows in arg 1 and, in the same row order, the branches,
			// wids and product numbers in args 2 to 4.
			EDynArray data = new EDynArray(sub.getArg(1));
			EDynArray brs = new EDynArray(sub.getArg(2));
			EDynArray wids = new EDynArray(sub.getArg(3));
			EDynArray pns = new EDynArray(sub.getArg(4));

			// Create columns of additional data with the branches, wids and product numbers.
			Object[] keys = { "BRS", "WIDS", "PNS" };

			Object[] addl = { brs, wids, pns };

			table.setData(data, true, keys, addl);
			// Update and resort the table.
			table.setSort(sort);
			setIDOnly(false);
			// Display message no items found
			if (!auto_update && data.dcount() < 1) {
				EclipseOptionPane
						.showMessageDialog("Message1", this,
								"                  No Items Found!                ");
				setIDOnly(true);
			}
			table.clearSelection();
			if (selectedRows.length > 0) {
				// Reselects every new row whose key matches a saved one, so rows that moved after
				// the refresh are still found.
				for (int j = 0; j < table.getRowCount(); j++) {
					StringBuilder tempRowData = new StringBuilder();
					for (int i = 0; i < table.getColumnCount(); i++) {
						tempRowData.append(table.getIDValueAt(j, i));
					}
					tempRowData.append(table.getAdditionalData("WIDS", j).toString());
					if (selectedRowsData.contains(tempRowData.toString())) {
						table.addRowSelectionInterval(j, j);
					}
				}
				
				if (!selectedRowsData.isEmpty()) {
					// Scrolls to the index where the last selected row was before the refresh.
					int lastSelectedRow = selectedRows[selectedRows.length - 1];
					Rectangle rect = table.getCellRect(lastSelectedRow, 0, true);
					table.scrollRectToVisible(rect);
				}
				// If none of the old rows survived, the first row is selected so the table still
				// has a selection.
				if (table.getSelectedRowCount() == 0 && table.getRowCount() > 0) {
					table.setRowSelectionInterval(0, 0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			update_label.setText("");
			// Cleared in finally so a failed fetch still lets the next refresh run.
			in_get_data.set(false);
		}
	}

	protected void getData() {
		getData(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Update")) {
			// Restarting the timer on a manual update starts a full delay period from this
			// refresh.
			aud.cancelTimer();
			if (auto_update) {
				aud.startTimer(createTimerTask());
			}
			getData();
		} else if (cmd.equals("View Order")) {
			viewOrder();
		} else if (cmd.equals("Close Item")) {
			closeItem();
		} else if (cmd.equals("Change Ship Date")) {
			changeShipDate();
		} else if (cmd.equals("Print")) {
			print();
		} else if (cmd.equals("Auto-Update Detail")) {
			// The dialog is modal, so its return value is ready when showDialog returns.
			EclipseWindowController.showDialog(this, aud, true);
			if (aud.getReturnValue().equals("Ok")) {
				// Settings are saved and the timer restarted only when OK was pressed and either
				// the on/off state or the delay changed.
				if (auto_update != aud.isAutoTurnedOn()
						|| delay_seconds != aud.getDelayTime()) {
					auto_update = aud.isAutoTurnedOn();
					delay_seconds = aud.getDelayTime();
					if (auto_update == true) {
						setScreenSetting(AUTO_UPDATE_SELECT, "true");
					} else {
						setScreenSetting(AUTO_UPDATE_SELECT, "false");
					}
					setScreenSetting(AUTO_UPDATE_DELAY, Integer.toString(delay_seconds));
					autoUpdate();
				}
			}
		} else if (cmd.equals("Product Location Maintenance")) {
			productLocation();
		} else if (cmd.equals("Assign")) {
			assign();
		}  else if (cmd.equals("Select Criteria")) {
			selectCriteria();
		} else if (cmd.equals("Clear Selection")) {
			clearSelection();
		} 
	}

	protected void assign() {
		if (!Authorization.checkKey("WHSE.INPROCESS.ASSIGN")) {
			EclipseOptionPane.showAuthorizationError("auth", this);
			return;
		}

		// The refresh timer is stopped while the user assigns items.
		aud.cancelTimer();
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		EDynArray wids = new EDynArray();
		for (int i = 0; i < selectedRows.length; ++i) {
			String wid = table.getAdditionalData("WIDS", selectedRows[i])
					.toString();
			wids.append(wid);
		}

		// The dialog is shown through the worker, and getData runs after the modal dialog closes
		// so the table shows the new assignments.
		EclipseThreadWorker.runWithContentPane(this, ()-> {
			MultipleAssignListener wqa = new MultipleAssignListener(wids);
			EclipseWindowController.showDialog(this, wqa, true);
			getData();
		});

	}

	private void selectCriteria() {
		InputPanel selCriteria = new InputPanel();

		InputField orderInput = new InputField("oid_input", new Validation("",
				"MCU"), -1, true);
		orderInput.setPreferredWidth(10);
		InputField productInput = new InputField("productInput",
				new ProductValidation(), -1, true);

		selCriteria.add("Order #", orderInput);
		selCriteria.add("Product", productInput);

		orderInput.setValue(default_oid);
		productInput.setDisplayString(productInputText);
		// Position 1 of selectionCriteria holds the product ID; productInputText keeps its display
		// text, which this EDynArray does not store.
		productInput.setID(selectionCriteria.toString(1));

		int res = EclipseOptionPane.showConfirmDialog("confirm", this,
				selCriteria);

		if (res == EclipseOptionPane.OK_OPTION) {
			String OID = orderInput.getID().toString().toUpperCase();
			// A blank order entry keeps the previous default_oid instead of clearing it;
			// clearSelection is the way to clear it.
			if (!OID.equals(""))
				default_oid = OID;
			selectionCriteria.set(1, productInput.getID());
			productInputText = productInput.getDisplayString();
			getData();
		}
	}

	/**
	 * Resets both the product filter and the order number, then fetches with branch, operation and
	 * sort filters only.
	 */
	protected void clearSelection() {
		selectionCriteria.set(1, "");
		productInputText = "";
		default_oid = "";
		getData();
	}

	private void productLocation() {
		int row = table.getSelectedRow();
		if (row < 0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		// The hidden BRS and PNS lists give the branch and product of the row, not any visible
		// column.
		String br = table.getAdditionalData("BRS", row).toString();
		String pn = table.getAdditionalData("PNS", row).toString();
		ProductLocationMaintenance prod_loc = new ProductLocationMaintenance(
				new Product(pn), br);
		EclipseWindowController.showDialog(this, prod_loc, true);
	}

	private void autoUpdate() {
		// Always cancels first so at most one task is scheduled; a new one starts only when auto
		// update is on.
		aud.cancelTimer();
		if (auto_update) {
			aud.startTimer(createTimerTask());
		}
	}

	private void print() {
		// Sends the wids of every row in the table, not just the selected ones, and update()
		// prints the report the host returns.
		EDynArray wids = table.getAdditionalData("WIDS");
		update(PRINT_IT, wids.toString());
	}

	private void changeShipDate() {

		final int[] rows = table.getSelectedRows();
		// Switches to the view that shows the ship date column before checking the selection, so
		// it switches even when nothing is selected.
		view_manager.setView(1);

		if (rows == null || rows.length == 0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		
		final EDynArray wids = new EDynArray();

		for (int i = 0; i < rows.length; ++i) {
			final int row = rows[i];
			// Each selected wid is stored as a separate value in field 1, in the same order as
			// rows, which update() relies on to match error messages to rows.
			wids.set(1, i + 1, table.getAdditionalData("WIDS", row).toString());
		}

		Runnable date_run = new Runnable() {
			@Override
			public void run() {
				// The date dialog defaults to today.
				DateInput date_inp = new DateInput("ship_date", new Date());
				
				EDynArray u = EclipseOptionPane.showInputDialog("Ship_Date",
						WarehouseInProcessQueue.this, "Enter New Ship Date",
						date_inp);
				
				// An empty first value from the dialog ends the change without calling the host.
				if (u.get(1, 1).toString().equals("")) {
					return;
				}
				
				String date = date_inp.getID();
				String val = wids.toString() + "\u00fe" + date;
				update(CHANGE_SHIPDATE, val, rows);
			}
		};

		// The dialog and host call run on the application thread pool instead of the calling
		// thread.
		ApplicationThreadPool.submit(date_run);
	}

	protected boolean update(String upd_type, String upd_val) {
		return update(upd_type, upd_val, null);
	}

	protected boolean update(String update_type, String upd_val, int[] rows) {

		boolean update_ok = true;
		EclipseSubroutine sub = null;

		// A queue opened for a specific order sends its updates through OESubroutine bound to that
		// Ledger.
		if (order == null) {
			sub = new EclipseSubroutine("JAVA.WHSE.QUEUE.UPD", 5);
		} else {
			sub = new OESubroutine(order, "JAVA.WHSE.QUEUE.UPD", 5);
		}

		sub.setArg(0, update_type);
		sub.setArg(1, upd_val);

		try {
			sub.call();
			// Arg 2 is the success flag, arg 3 the error messages and arg 4 a type-specific return
			// value such as the new ship date, a report, or the location actually stored.
			update_ok = Tools.uniBoolean(sub.getArg(2));
			EDynArray error_msgs = new EDynArray(sub.getArg(3));
			String ret_val = sub.getArg(4);

			if (!error_msgs.toString().equals("")) {
				int ct = error_msgs.dcount();
				// Every non-empty message is shown, even when the success flag is true.
				for (int i = 1; i <= ct; i++)
					if (!error_msgs.get(i).toString().equals("")) {
						EclipseOptionPane.showErrorMessage("Error1", this,
								error_msgs.get(i));
					}
			}

			if (update_type.equals(CHANGE_SHIPDATE) && rows != null) {
				/*
				 * set the ship dates that were updated. the presumption here is
				 * that any row without an error message was successfully
				 * changed.
				 */

				int err_pos = 1;
				
				for (int i = 0; i < rows.length; ++i) {
				
					int row = rows[i];
					
					if (error_msgs.get(err_pos).toString().equals("")) {
					
						// No error so set the new ship date.
						table.setValueAtAbsolute(ret_val, row, 7, false);
					}
					
					err_pos += 1;
				}
			} else if (update_type.equals(PRINT_IT)) {

				ReportPrintJob print_job = new ReportPrintJob(ret_val);
				print_job.print(this);
			} else if (update_type.equals(UPD_LOC) && update_ok) {

				// The first value of upd_val is the location that was sent; when the host stores a
				// different one, the selected row's Location cell shows the host's value.
				String loc = new EDynArray(upd_val).toString(1, 1);
				if (!loc.equals(ret_val)) {
					int row = table.getSelectedRow();
					table.setValueAtAbsolute(ret_val, row, 4, false);
				}
			}
		} catch (Exception ex) {
			// A failed call counts as unsuccessful, so callers such as closeItem keep the row.
			update_ok = false;
			LOGGER.error("Failed to complete call to subroutine JAVA.WHSE.QUEUE.UPD.", ex);
		}

		return update_ok;
	}

	private TimerTask createTimerTask() {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only schedules the fetch; getData(true) runs on the Swing event
				// thread, and the true argument suppresses the empty-result message.
				SwingUtilities.invokeLater(() -> getData(true));
			}
		};
		return timerTask;
	}

	/**
	 * One class serves two roles: it listens to table selection to enable or disable both Assign
	 * items, and it is the modal dialog that takes a user ID and assigns the wids it was built
	 * with.
	 */
	protected class MultipleAssignListener extends ContentPane implements
			ListSelectionListener, InputChangeListener {
		public MultipleAssignListener(EDynArray wids) {
			this.wids = wids;
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			String cmd = ev.getActionCommand();
			if (cmd.equals("OK")) {
				// A blank user ID is allowed only after confirmation, because it unassigns every
				// selected item.
				if (user_input.getID().equals("")) {
					int cont = EclipseOptionPane
							.showConfirmDialog(
									"empty_user",
									this,
									"Leaving this field blank will unassign all selected items. Continue?",
									"Confirm Assign",
									EclipseOptionPane.YES_NO_OPTION);
					if (cont == EclipseOptionPane.YES_OPTION) {
						closeWindow();
						doAssignment();
					}
				} else {
					closeWindow();
					doAssignment();
				}
			} else {
				closeWindow();
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Waits until the selection stops changing before checking it.
			if (e.getValueIsAdjusting()) {
				return;
			}
			// assign_multi_item is created with the menus, so nothing is toggled before
			// getExternalMenus has run.
			if (assign_multi_item != null) {
				int[] rows = table.getSelectedRows();
				if (rows != null && rows.length >= 2) {
					String sort_by = sortby_input.getDisplayString();
					// Two or more rows need the Picking operation and the sort option at (1, 2) of
					// SORT_OPTIONS; otherwise both Assign items are disabled.
					if (!operation_input.getID().equals("Picking")
							|| !sort_by.equals(SORT_OPTIONS.get(1, 2)
									.toString())) {
						assign_multi_item.setEnabled(false);
						table_assign_multi_item.setEnabled(false);
						return;
					}
					for (int i = 0; i < rows.length; i++) {
						String wid = table.getAdditionalData("WIDS", rows[i])
								.toString();
						String id = Tools.field(
								Tools.field(wid, "~", 3),
								".", 1);
						// An empty order id gives a blank type, so charAt is never called on an
						// empty string.
						char ord_type = (id == null || id.isEmpty()) ? ' ' : id.charAt(0);
						int first_product_num = table.getAdditionalData("PNS", rows[0])
								.toInt();
						int current_product_num = table.getAdditionalData("PNS", rows[i])
								.toInt();
						
						// Every row needs an order id that does not start with 'R' and the same
						// product number as the first selected row; for example two rows with
						// products 10 and 12 disable Assign.
						if (id == null || id.length() == 0 || ord_type == 'R' 
								|| current_product_num != first_product_num) {
							assign_multi_item.setEnabled(false);
							table_assign_multi_item.setEnabled(false);
							return;
						}
					}
				} else if (rows != null && rows.length == 1) {
					String wid = table.getAdditionalData("WIDS", rows[0])
							.toString();
					String id = Tools.field(
							Tools.field(wid, "~", 3),
							".", 1);
					char ord_type = (id == null || id.isEmpty()) ? ' ' : id.charAt(0);
					// A single row only needs an order id that does not start with 'R'; an empty
					// selection skips both checks and enables Assign.
					if (id == null || id.length() == 0 || ord_type == 'R') {
						assign_multi_item.setEnabled(false);
						table_assign_multi_item.setEnabled(false);
						return;
					}
				}
				assign_multi_item.setEnabled(true);
				table_assign_multi_item.setEnabled(true);
			}
		}
		
		// Used to actually perform the assignment. //
		private void doAssignment() {
			boolean upd_ok = true;
			EDynArray actions = new EDynArray();
			EDynArray responses = new EDynArray();

			EDynArray upd_value = new EDynArray();
			// Field 1 holds the wids and field 2 the user ID, which may be blank when the user
			// confirmed unassigning.
			upd_value.set(1, Tools.lower(wids));
			upd_value.set(2, user_input.getID());
			try {
				EclipseSubroutine sub = new EclipseSubroutine(
						"JAVA.WHSE.STATUS.UPDATE", 8);

				sub.setArg(0, UPD_TYPE);
				sub.setArg(1, upd_value);
				sub.setArg(5, actions);
				sub.setArg(6, responses);
				sub.setArg(7, false);
				sub.call();

				// Arg 2 is the success flag and arg 4 the error messages; messages are shown only
				// when the flag is false.
				upd_ok = Tools.uniBoolean(sub.getArg(2));
				EDynArray error_msgs = new EDynArray(sub.getArg(4));

				if (!upd_ok) {
					int ct = error_msgs.dcount();
					for (int i = 1; i <= ct; i++)
						if (!error_msgs.get(i).toString().equals("")) {
							EclipseOptionPane.showErrorMessage("assign_error", this,
									error_msgs.get(i));
						}
				} else {
					EclipseOptionPane.showMessageDialog("assign_success", this,
							"Assignment Successful", "Assignment");
				}
			} catch (Exception ex) {
				String msg = "Error encountered while calling JAVA.WHSE.STATUS.UPDATE.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg,
						CLASS_NAME, ex);
				LOGGER.error(msg, ex, addlInfo);
			} finally {
				// The dialog closes whether the call succeeded, reported errors or threw.
				closeWindow();
			}
		}

		@Override
		public void initContent() {
			// When picker validation is turned on, the user ID is checked by VERF.PICKER, and the
			// current branch is added unless pickers may work in all branches.
			if (Tools.readControlRecord("RF.VALIDATE.PICKER.ID").get(1)
					.toBoolean()) {
				if (Tools.readControlRecord("OE.ALLOW.PICKER.ALL.BRS").get(1)
						.toBoolean()) {
					// This changes the shared picker_validation, so the setting remains until the
					// next assign dialog sets it again.
					picker_validation.setValidationString("S:VERF.PICKER");
				} else {
					picker_validation.setValidationString("S:VERF.PICKER"
							+ "," + branch_input.getID());
				}
			}
			// Without picker validation this uses the plain Validation created in the outer
			// initContent.
			user_input = new InputField("user_input", picker_validation, 35, true);
			user_input.setPreferredWidth(10);
			InputPanel ip = new InputPanel();
			ip.add("User ID", user_input);
			EButton ok = new EButton("ok", "OK", 'O', this);
			EButton cancel = new EButton("cancel", "Cancel", 'C', this);
			JPanel buttons = new JPanel();
			buttons.add(ok);
			buttons.add(cancel);
			user_input.addInputChangeListener(this);
			setLayout(new BorderLayout());
			add(ip, BorderLayout.CENTER);
			add(buttons, BorderLayout.SOUTH);
			pack();
			setTitle("Multiple Assignment");
		}
		/**
		 * Sent as arg 0 to JAVA.WHSE.STATUS.UPDATE.
		 */
		private static String UPD_TYPE = "INPROCESS.ASSIGN";

		protected InputField user_input;
		protected EDynArray wids;
	}
	
	@Override
	public boolean windowCloseAllowed() {
		// Stops the refresh timer so it does not keep fetching after the window closes; closing is
		// never refused.
		aud.cancelTimer();
		return true;
	}

	/**
	 * Replaced in initContent by the value read from the saved screen settings.
	 */
	private boolean auto_update = true;
	private int delay_seconds = 30;
	private AutoUpdateDialog aud;
	private String default_oid;
	private String gen = "";
	private int default_view;
	private EclipseTable table;
	private DefaultViewManager view_manager;
	private BranchInputField branch_input;
	private InputField operation_input;
	private JLabel update_label;
	/**
	 * Set while getData is running; compareAndSet makes an overlapping call return without
	 * fetching.
	 */
	private AtomicBoolean in_get_data = new AtomicBoolean(false);
	private InputField sortby_input;
	private Ledger order;
	private String productInputText;
	private EMenuItem auto_update_detail;
	protected EMenuItem assign_multi_item;
	protected EMenuItem table_assign_multi_item;
	protected Validation picker_validation;
	protected EDynArray assign_sel_types;

	/**
	 * Update type codes sent as arg 0 to JAVA.WHSE.QUEUE.UPD and matched in update() to choose
	 * what is done with the result.
	 */
	public static final String UPD_LOC = "LOC.UPD";
	public static final String CLOSE_ORDER = "CLOSE.ORDER";
	public static final String CHANGE_SHIPDATE = "CHANGE.SHIPDATE";
	public static final String PRINT_IT = "PRINT.IT";
	/**
	 * Screen setting keys that store the auto update state and delay across sessions.
	 */
	private static final String AUTO_UPDATE_SELECT = "autoUpdateSelect";
	private static final String AUTO_UPDATE_DELAY = "autoUpdateDelay";

	/**
	 * Only position 1 is used, holding the product ID filter sent in slot 10 of the fetch.
	 */
	private EDynArray selectionCriteria = new EDynArray();

	/**
	 * The display texts pair by position with SORT_IDS; the sort input shows these and sends the
	 * matching ID.
	 */
	private static final EDynArray SORT_OPTIONS = new EDynArray(
			"By Entry Time" + "\u00fd" + "By Line By Product" + "\u00fd"
					+ "By Location" + "\u00fd" + "By Order# By Location");
	private static final EDynArray SORT_IDS = new EDynArray("1" + "\u00fd"
			+ "2" + "\u00fd" + "3" + "\u00fd" + "4");

    private static final String CLASS_NAME = WarehouseInProcessQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
