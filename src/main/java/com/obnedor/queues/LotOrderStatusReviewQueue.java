/*
 * Builds a screen where a user sets filters for lot orders, runs a server-side search and reviews
 * the matching orders in a sortable table. Pressing Update calls display, which clears the table
 * and passes the filter array from inputData to the search dialog. The dialog then calls itemFound
 * once per result row and searchEnded when it finishes. Each row also carries hidden GEN and GID
 * values, which are used to open an order, its header or its items, and to build the print report.
 * Menu items, popup items and the button all send their labels as commands to actionPerformed,
 * which dispatches them.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.PercentageInput;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OEViewItems;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Implements SearchListener so the search dialog can hand result rows back through itemFound and
 * signal completion through searchEnded.
 */
public class LotOrderStatusReviewQueue extends ContentPane implements SearchListener {

	private BranchInputField branch_field;
	private InputField basis_field;
	private InputField writer_field;
	private InputField inside_sales_field;
	private InputField outside_sales_field;
	private PercentageInput perc_complete_field;
	private EclipseCheckBox show_hold_only;
	private DateInput activity_date_field, complete_date_field, ship_date_field, followup_date_field;
	private EButton update_button;
	private EclipseTable table;
	private EMenu[] menus;
	private SearchItemDialog searchDialog;
	/**
	 * Default sort, reapplied in searchEnded whenever the table has no saved sort of its own.
	 */
	private TableSortDescriptor tsd;

	public LotOrderStatusReviewQueue() {
		super("Lot Order Status Review Queue");
	}

	public void initContent() {
		branch_field = new BranchInputField("branch", 10, true);
		basis_field = new InputField("basis", new Validation("D:,Price,Cost", ""), 5, false);
		writer_field = new InputField("writer", new Validation("S:VERF.USER.ID", "MCU"), -1, true);
		inside_sales_field = new InputField("inside", new Validation("S:VERF.USER.ID", "MCU"), -1, true);
		outside_sales_field = new InputField("outside", new Validation("S:VERF.USER.ID", "MCU"), -1, true);
		perc_complete_field = new PercentageInput("perc_comp", 100.00, 2, 0);
		show_hold_only = new EclipseCheckBox("show_hold_only");
		activity_date_field = new DateInput("activity_date");
		complete_date_field = new DateInput("complete_date");
		ship_date_field = new DateInput("ship_date");
		followup_date_field = new DateInput("followup_date");
		update_button = new EButton("update", "Update", 'p', this);
		branch_field.addInputChangeListener(this);
		// The button stays disabled until the branch field has a non-empty ID; inputValueChanged
		// toggles it.
		update_button.setEnabled(false);
		activity_date_field.setPreferredWidth(8);
		complete_date_field.setPreferredWidth(8);
		ship_date_field.setPreferredWidth(8);
		followup_date_field.setPreferredWidth(8);
		basis_field.setValue("Price");
		// display sets this back to false before the first search.
		setIDOnly(true);

		setLayout(new BorderLayout());
		add(getHeaderPanel(), BorderLayout.NORTH);
		add(getTablePanel(), BorderLayout.CENTER);

		// The dialog must be created after getTablePanel has assigned table, because
		// enableUDBackloading is given that table reference.
		searchDialog = new SearchItemDialog(this, getTitle(), "Selecting items ....", 30);
		searchDialog.addSearchListener(this);
		searchDialog.enableUDBackloading(table);

	}

	public JPanel getHeaderPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		// Row 0
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		panel.add(Tools.createLabel("Branch", 'B', branch_field), c);
		c.gridx++;
		c.weightx = .25;
		panel.add(branch_field, c);
		c.gridx++;
		c.weightx = 0;
		panel.add(new ELabel("basis_label", "Basis"), c);
		c.gridx++;
		c.weightx = .25;
		panel.add(basis_field, c);
		c.gridx++;
		c.weightx = 0;
		panel.add(new ELabel("perc_label", "Percent Complete"), c);
		c.gridx++;
		c.weightx = .25;
		panel.add(perc_complete_field, c);
		c.gridx++;
		c.weightx = 0;
		panel.add(new ELabel("show_hold_label", "Show Hold Orders Only"), c);
		c.gridx++;
		c.weightx = .25;
		panel.add(show_hold_only, c);
		// Row 1
		c.gridx = 0;
		c.gridy = 1;
		panel.add(new ELabel("activity_label", "Activity Date"), c);
		c.gridx++;
		panel.add(activity_date_field, c);
		c.gridx++;
		panel.add(new ELabel("complete_label", "Complete Date"), c);
		c.gridx++;
		panel.add(complete_date_field, c);
		c.gridx++;
		panel.add(new ELabel("ship_label", "Ship Date"), c);
		c.gridx++;
		panel.add(ship_date_field, c);
		c.gridx++;
		panel.add(new ELabel("followup_label", "Followup Date"), c);
		c.gridx++;
		panel.add(followup_date_field, c);
		// Row 2
		c.gridx = 0;
		c.gridy = 2;
		panel.add(new ELabel("writer_label", "Writer"), c);
		c.gridx++;
		panel.add(writer_field, c);
		c.gridx++;
		panel.add(new ELabel("inside_label", "Inside Salesperson"), c);
		c.gridx++;
		panel.add(inside_sales_field, c);
		c.gridx++;
		panel.add(new ELabel("outside_label", "Outside Salesperson"), c);
		c.gridx++;
		panel.add(outside_sales_field, c);
		// Skipping one column puts the button in column 7, under the hold checkbox in row 0, and
		// leaves column 6 empty.
		c.gridx += 2;
		panel.add(update_button, c);

		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2), BorderFactory.createTitledBorder("")));

		return panel;
	}

	public JPanel getTablePanel() {

		// getSelectedOrder, doPrint and the sort descriptor all rely on these column positions: 0
		// order, 1 customer, 2 to 4 dates, 5 to 7 amounts and percent.
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 12);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Customer", false, 35);
		cols[2] = TableColumnFactory.createDateColumn("Ship Date", false, 10);
		cols[3] = TableColumnFactory.createDateColumn("Complete Date", false, 10);
		cols[4] = TableColumnFactory.createDateColumn("Followup Date", false, 10);
		cols[5] = TableColumnFactory.createNumberColumn("Order Total", 2, 0, false, 10);
		cols[6] = TableColumnFactory.createNumberColumn("A/R Billed", 2, 0, false, 10);
		cols[7] = TableColumnFactory.createNumberColumn("%Complete", 2, 0, false, 5);
		table = new EclipseTable(cols, false, true);
		setPopupMenuItems(table);
		tsd = new TableSortDescriptor();
		// Sorts by customer, then order number, then ship date, with the same direction code 0 for
		// all three keys.
		int[] columnSort = { 1, 0, 2 };
		int[] sortDirection = { 0, 0, 0 };
		tsd.setSortValue(columnSort, sortDirection);
		table.setSort(tsd);
		table.setHelpID("lotTable");
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				// A negative row means the double-click landed outside any row, so nothing opens.
				if (e.getClickCount() == 2) {
					int row = table.rowAtPoint(e.getPoint());

					if (row >= 0) {
						// Opens the currently selected row in edit mode (vonly false), not
						// necessarily the row that was clicked.
						viewEditOrder(false);
					}
				}
			}
		});

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		panel.setBorder(new LabelBorder(panel, table.getLineInfoComponent(), LabelBorder.BOTTOM_RIGHT));

		return panel;
	}

	/**
	 * Registers this pane as the listener, so popup items reach actionPerformed with the same
	 * command strings as the Order menu.
	 */
	private EMenuItem createMenuItem(String name) {
		EMenuItem item = new EMenuItem(name);
		item.setParentPane(this);
		item.addActionListener(this);
		return item;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * set up menus
	 */
	public Component[] getExternalMenus() {

		// Each item label doubles as its action command in actionPerformed. Hold runs the same
		// report as Print, but in hold-only mode.
		menus = new EMenu[3];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this);
		menus[0].addItem("Hold", KeyEvent.VK_H, KeyEvent.VK_H, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_X, 0, this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].addSeparator();

		menus[1].addItem("Find", KeyEvent.VK_F, KeyEvent.VK_F, this);

		menus[2] = new EMenu("Order", 'O', this);
		menus[2].addItem("View Order", KeyEvent.VK_I, KeyEvent.VK_I, this, false, true);
		menus[2].addItem("Edit Order", KeyEvent.VK_E, 0, this, false, true);
		menus[2].addSeparator();
		menus[2].addItem("Header", KeyEvent.VK_H, 0, this, false, true);
		menus[2].addSeparator();
		menus[2].addItem("View Items", KeyEvent.VK_V, 0, this, false, true);

		return menus;
	}

	// ---------- create popup menus -------------------------------------------
	private void setPopupMenuItems(EclipseTable table) {
		EMenu m = new EMenu("Order");
		m.add(createMenuItem("View Order"));
		m.add(createMenuItem("Edit Order"));
		m.add(createMenuItem("Header"));
		m.add(createMenuItem("View Items"));
		table.addPopupItem(m);
	}

	protected void display() {
		setIDOnly(false);
		table.clearTable();
		// The same freshly built filter array is passed as both the selection and the filter
		// arguments.
		searchDialog.startSearch("QUEUE.SELECT.LOSRQ", inputData(), "QUEUE.FILTER.LOSRQ", inputData(), "", "");
	}

	/**
	 * Builds positions 1 to 11. Branch is taken from getValue, basis and percent from their
	 * display strings, and the other fields from their IDs. For example, a checked hold box puts
	 * "1" at position 8, and an unchecked one puts "0".
	 */
	protected EDynArray inputData() {
		EDynArray sel_data = new EDynArray();
		sel_data.set(1, branch_field.getValue());
		sel_data.set(2, basis_field.getDisplayString());
		sel_data.set(3, perc_complete_field.getDisplayString());
		sel_data.set(4, ship_date_field.getID());
		sel_data.set(5, activity_date_field.getID());
		sel_data.set(6, complete_date_field.getID());
		sel_data.set(7, followup_date_field.getID());
		sel_data.set(8, show_hold_only.isSelected() ? "1" : "0");
		sel_data.set(9, writer_field.getID());
		sel_data.set(10, inside_sales_field.getID());
		sel_data.set(11, outside_sales_field.getID());
		return sel_data;
	}

	/**
	 * vonly is true for View Order and false for Edit Order or a double-click. A row whose GEN is
	 * zero or less returns silently without opening a window.
	 */
	private void viewEditOrder(boolean vonly) {
		String oid = getSelectedOrder();
		if (oid != null) {
			int gen = getGen(table.getSelectedRow());
			if (gen <= 0)
				return;
			OrderEntry oe = new OrderEntry("S", oid, vonly, gen);
			EclipseWindowController.createWindow(this, oe);
		}
	}

	private void viewHeader() {
		String oid = getSelectedOrder();
		if (oid != null) {
			int gen = getGen(table.getSelectedRow());
			if (gen <= 0)
				return;
			OrderEntry oe = new OrderEntry("S", oid, false, gen, true, "Header");
			EclipseWindowController.createWindow(this, oe);
		}
	}

	private void viewItems() {
		String oid = getSelectedOrder();
		if (oid != null) {
			int row = table.getSelectedRow();
			// Same lookup as getGen, done inline.
			int gen = Tools.uniInt(table.getAdditionalData("GEN", row));
			if (gen > 0) {
				// If the ledger read returns null, no dialog is shown.
				Ledger ledger = Ledger.readLedger(this, oid, true, null);
				if (ledger != null) {
					OEViewItems view_items = new OEViewItems(ledger, gen);
					EclipseWindowController.showDialog(this, view_items, true);
				}
			}
		}
	}

	/**
	 * With no row selected, it shows an error, moves focus to the first cell and returns null, so
	 * every caller stops.
	 */
	private String getSelectedOrder() {
		int row = table.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("f6", this, "A row must be selected!");
			table.requestFocus();
			table.selectCellAt(0, 0);
			return null;
		}
		String order_id = table.getDisplayValueAt(row, 0);
		return order_id;
	}

	private int getGen(int row) {
		return Tools.uniInt(table.getAdditionalData("GEN", row));
	}

	/**
	 * The header parameters here are in a different order from inputData and use IDs for every
	 * field. Position 8 receives one packed string per table row.
	 */
	private void doPrint(boolean hold_only) {
		String phantom_routine = "OE.PHR.LOT.STATUS.QUEUE";
		EDynArray parameters = new EDynArray();
		parameters.set(1, branch_field.getID());
		parameters.set(2, perc_complete_field.getID());
		parameters.set(3, activity_date_field.getID());
		parameters.set(4, complete_date_field.getID());
		parameters.set(5, ship_date_field.getID());
		parameters.set(6, followup_date_field.getID());
		parameters.set(7, basis_field.getID());
		String id = "";
		// id is reassigned at the start of each row, so every value holds only that row's nine
		// tilde-terminated fields. Note that the field order (ship date, amounts, then complete
		// and followup dates) differs from the column order.
		for (int row = 0; row < table.getRowCount(); row++) {
			id = table.getDisplayValueAt(row, 0) + "~";  			//	 1. ORDER ID
			id = id + table.getAdditionalData("GID",row) + "~"; 	//	 2. ORDER GID
			id = id + table.getDisplayValueAt(row, 1) + "~";  		//	 3. CUSTOMER
			id = id + table.getIDValueAt(row, 2) + "~";  			//	 4. SHIP DATE
			id = id + table.getIDValueAt(row, 5) + "~";  			//	 5. ORDER TOTAL
			id = id + table.getIDValueAt(row, 6) + "~";  			//	 6. A/R BILLED
			id = id + table.getIDValueAt(row, 7) + "~";  			//	 7. % COMPLETE
			id = id + table.getIDValueAt(row, 3) + "~";  			//	 8. COMPLETE DATE
			id = id + table.getIDValueAt(row, 4) + "~";  			//	 9. FOLLOW UP DATE
			// Value positions start at 1, so table row 0 is stored as value 1 of position 8.
			parameters.set(8, row + 1, id);
		}
		// The hold flag selects mode 3 instead of 1 for runReport. The table rows are sent as they
		// stand, so the report follows the current sort and the current search results.
		PhantomExecute.runReport(this, hold_only ? 3 : 1, getTitle(), phantom_routine, parameters, null, "", new EDynArray());
	}

	public void actionPerformed(ActionEvent evt) {
		// The base pane gets the event first. After that, the command is matched exactly against
		// the menu, popup and button labels, and unknown commands are ignored.
		super.actionPerformed(evt);
		String cmd = evt.getActionCommand();
		
		if (cmd.equals("Update"))
			display();
		else if (cmd.equals("View Order"))
			viewEditOrder(true);
		else if (cmd.equals("Edit Order"))
			viewEditOrder(false);
		else if (cmd.equals("View Items"))
			viewItems();
		else if (cmd.equals("Header"))
			viewHeader();
		else if (cmd.equals("Print"))
			doPrint(false);
		else if (cmd.equals("Hold"))
			doPrint(true);
		else if (cmd.equals("Find"))
			table.doSearch(0);
		else if (cmd.equals("Exit"))
			closeWindow();
	}

	public void inputValueChanged(InputChangeEvent evt) {
		super.inputValueChanged(evt);
		if (evt.getSource() == branch_field) {
			// Clearing the branch disables Update, so a search cannot start without a branch.
			if (evt.getNewID().equals(""))
				update_button.setEnabled(false);
			else
				update_button.setEnabled(true);
		}
	}

	/**
	 * This method accepts id's from the SearchDialog
	 */
	public void itemFound(Object source, String id, String data) {
		// id is a dynamic array. Attribute 1, value 1 holds the row's cells, and value 2 holds GEN
		// in subvalue 1 and GID in subvalue 2. Each part is raised one level before use.
		EDynArray temp = new EDynArray(id);
		EDynArray tableData = temp.get(1, 1).raise(1);
		EDynArray gens = temp.get(1, 2, 1).raise(1);
		EDynArray gids = temp.get(1, 2, 2).raise(1);
		table.addRow(tableData);
		// After addRow, the row count is one more than the new row's index, so row - 1 attaches
		// the hidden data to the row just added.
		int row = table.getRowCount();
		table.setAdditionalData("GEN", gens, row - 1);
		table.setAdditionalData("GID", gids, row - 1);
	} /* End itemFound */

	public void searchEnded(Object source) {
		// Sorting waits until every row has arrived. A saved user sort takes precedence over tsd,
		// and an empty result leaves both the sort and the focus unchanged.
		if (table.getRowCount() >= 1) {
			if (table.hasSavedSort())
				table.setSavedTableSort();
			else
				table.setSort(tsd);
			table.requestFocus();
		}
	} /* End Searchended */

}
