/*
 * Lists a customer's orders in a table so the user can mark one row "T" as the order to keep and
 * one or more rows "F" as orders to merge into it, then asks the server to merge them. A customer
 * given at construction, or a change in the customer field, sets cus_id and calls loadData, which
 * passes cus_id and the filter values in passed_data to OE.CHOOSE.CONSOLIDATE and fills the table.
 * The Selection Criteria dialog writes new filter values into passed_data and reloads. Begin
 * Consolidating checks the marks, sends the orders to JAVA.CONSOLIDATE.ORDER.Q and reloads, and
 * getReturnValue then reports "changed". frameOpened uses the field and label that initContent
 * creates.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class OrderConsolidatingQueue extends ContentPane implements ActionListener, InputChangeListener {

	private static final long serialVersionUID = 1L;

	//Data Members
	private EclipseTable table;
	/**
	 * Ship-to customer input; each change of its value reloads the table through
	 * inputValueChanged.
	 */
	private InputField customer_field;
	private EclipseStatusBar bar;
	private JLabel customer_label;
	private JLabel line_label;

	/**
	 * An empty id means no customer yet, so frameOpened loads nothing and waits for input.
	 */
	private String cus_id;
	/**
	 * Filter values read by position in loadData and written by the selection dialog: 1 branches,
	 * 3 end date, 4 ship via, 5 writer, 6 inside and 7 outside salesperson.
	 */
	private EDynArray passed_data;
	private String cus_name;

	/**
	 * When false the customer field is read-only, and a load error closes the window instead of
	 * returning focus to the field.
	 */
	private boolean allow_customer_input;
	/**
	 * A level of 1 locks the writer filter in the selection dialog to the session user.
	 */
	private int sec_level;

	//Constructors
	public OrderConsolidatingQueue() {
		this("");
	}

	/**
	 * @param   cus_id  the cus id
	 */
	public OrderConsolidatingQueue(String cus_id) {
		this.cus_id = cus_id;
		this.passed_data = new EDynArray("");
		this.allow_customer_input = true;
	}

	/**
	 * This constructor leaves allow_customer_input false and sec_level 0, their field defaults.
	 */
	public OrderConsolidatingQueue(String cus_id, EDynArray passed_data) {
		this.cus_id = cus_id;
		this.passed_data = passed_data;
	}

	public OrderConsolidatingQueue(String cus_id, EDynArray passed_data, int sec_level, boolean allow_cus_input) {
		this.cus_id = cus_id;
		this.passed_data = passed_data;
		this.allow_customer_input = allow_cus_input;
		this.sec_level = sec_level;
	}

	public void frameOpened(EclipseFrameEvent e) {
		if (!cus_id.equals("")) {
			EDynArray entity = Tools.readRecord("ENTITY", cus_id, 1);
			// A missing record becomes an empty array so the name and title steps below still run.
			if (entity == null) {
				entity = new EDynArray();
			}
			cus_name = entity.toString();
			this.customer_field.setValue(cus_id, cus_name);
			this.customer_label.setText("Customer : " + cus_id);
			// getTitle returns a fixed string, so the title gains only one customer suffix even
			// after repeated changes.
			setTitle(getTitle() + " - " + cus_name);
			this.loadData();
		} else {
			if (allow_customer_input) {
				customer_field.requestFocus();
			}
		}
	}

	public void initContent() {

		// The table must exist first because createTable sets line_label, which the status bar
		// takes below.
		this.createTable();

		this.customer_field = new InputField("", new CustomerValidation(), 38, false);
		if (!allow_customer_input) {
			customer_field.setEditable(false);
		}
		customer_field.addInputChangeListener(this);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		p.add(new JLabel("Ship-to Customer"), gc);
		gc.gridx = 1;
		gc.weightx = 1;
		p.add(customer_field, gc);
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 2;
		p.add(new JSeparator(), gc);

		bar = new EclipseStatusBar();
		customer_label = new JLabel("Customer : " + cus_id);
		bar.add("", customer_label, 10, .8);
		bar.add("", line_label, 6, .2);

		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(this.table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
	}

	private void loadData() {

		// Eleven argument slots: 0 to 7 carry the customer and filters, 9 returns an error text
		// and 10 the result rows. Slots 1 and 2 both receive the branch value.
		EclipseSubroutine sub = new EclipseSubroutine("OE.CHOOSE.CONSOLIDATE", 11);

		try {
			sub.setArg(0, cus_id);
			sub.setArg(1, passed_data.get(1));
			sub.setArg(2, passed_data.get(1));
			sub.setArg(3, passed_data.get(5));
			sub.setArg(4, passed_data.get(3));
			sub.setArg(5, passed_data.get(6));
			sub.setArg(6, passed_data.get(7));
			sub.setArg(7, passed_data.get(4));
			sub.call();

			String err = sub.getArg(9);

			EDynArray data = new EDynArray(sub.getArg(10));

			// On a server error the table is left as it was.
			if (!err.equals("")) {
				EclipseOptionPane.showErrorMessage("loadData", this, err);
				if (allow_customer_input) {
					customer_field.requestFocus();
				} else {
					closeWindow();
				}
			} else {
				// An empty result also leaves the table untouched.
				if ((data == null) || data.toString().equals("")) {
				} else {
					// For each of the ct rows, value 7 is removed and kept under the same row
					// number in gen_list, leaving the other values for the table columns. With
					// three rows, gen_list gets three entries, stored as "Gens" side data that
					// View Order and consolidate read back by row.
					int ct = Tools.dcount(data, EDynArray.FM);
					EDynArray gen_list = new EDynArray();
					for (int i = 1; i <= ct; i++) {
						gen_list.set(i, data.remove(i, 7));
					}
					table.setData(data, true, "Gens", gen_list);
					table.requestFocus();
					if (table.getRowCount() > 0) {
						// Puts the cursor on the first row's Sel cell so marking can start at
						// once.
						table.selectCellAt(0, 1);
					}
				}
			}
		} catch (Exception e) {
			String msg = "Error encountered while calling OE.CHOOSE.CONSOLIDATE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	public String getTitle() {
		return "Order Consolidating Queue";
	}

	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Item labels double as action commands, matched by string in actionPerformed.
	 */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("View Order", KeyEvent.VK_W, KeyEvent.VK_W, false, false);
		menus[0].addSeparator();
		menus[0].addExitItem();

		menus[1] = new EMenu("Edit", 'E', this, this);
		menus[1].addItem("Begin Consolidating", KeyEvent.VK_B, KeyEvent.VK_B, false, false);
		menus[1].addItem("Select", KeyEvent.VK_S, KeyEvent.VK_S, false, false);
		menus[1].addItem("Clear Selection", KeyEvent.VK_L, 0, false, false);
		menus[1].addSeparator();
		menus[1].addItem("Select All", KeyEvent.VK_S, KeyEvent.VK_E, false, false);

		return menus;
	}

	private void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 14);
		// Sel accepts only empty, F or T; these marks drive checkSel and consolidate.
		cols[1] = TableColumnFactory.createInputTableColumn("Sel", new DataValidation(",F,T"), 3, true, false, true, 4);
		cols[2] = TableColumnFactory.createDateColumn("Ship Date", false, 10);
		cols[3] = TableColumnFactory.createNumberColumn("Line Items", 0, 0, false, 10);
		cols[4] = TableColumnFactory.createNumberColumn("Weight", 2, 4, false, 10);
		cols[5] = TableColumnFactory.createNumberColumn("Total $", 2, 2, false, 10);

		table = new EclipseTable(cols, false, false, true);

		cols[4].setIsTotaled(true);
		cols[5].setIsTotaled(true);

		line_label = table.getLineInfoComponent();

		// The popup item sends the same "View Order" command as the File menu item.
		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("View Order");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		table.setPopupMenuItems(items);
	}
	
	public String getReturnValue() {
		// changed is set on every Begin Consolidating, including attempts that checkSel rejects.
		if (changed) {
			return "changed";
		} else {
			return "";
		}
	}

	private boolean changed = false;

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Select")) {

			EclipseWindowController.showDialog(this, new OrderQueueSelection(), true);

		} else if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("View Order")) {
			int row = table.getSelectedRow();
			if (row < 0) {
				EclipseOptionPane.showErrorMessage("actionPerformed", this, "A row must be selected");
				return;
			}

			// The generation comes from the "Gens" side data saved by loadData. A value of zero or
			// less opens nothing and shows no message.
			int gen = Tools.uniInt(table.getAdditionalData("Gens", row));
			if (gen <= 0) {
				return;
			}
			EclipseWindowController.createWindow(this, new OrderEntry("S", table.getDisplayValueAt(row, 0), true, gen));

		} else if (cmd.equals("Clear Selection")) {
			clearSelection();
		} else if (cmd.equals("Select All")) {
			// Marks every row that is not already T as F, so an existing TO mark survives.
			for (int i = 0; i < table.getRowCount(); i++) {
				if (!table.getIDValueAt(i, 1).equals("T")) {
					table.setIDValueAt("F", i, 1, false);
				}
			}
		} else if (cmd.equals("Begin Consolidating")) {
			consolidate();
		}

	}

	/**
	 * Passes only with exactly one T row and at least one F row. For marks T, F, empty it counts 1
	 * and 1 and returns true; for T, T it stops at the first check; for F, F it fails the second.
	 */
	private boolean checkSel() {
		int tcount = 0;
		int fcount = 0;
		for (int i = 0; i < table.getRowCount(); i++) {
			String s = table.getIDValueAt(i, 1);
			if (s.equals("T")) {
				tcount++;
			}
			if (s.equals("F")) {
				fcount++;
			}
		}

		if (tcount > 1) {
			EclipseOptionPane.showErrorMessage("checkSel(1)", this, "Only one TO order can be specified");
			return false;
		}

		if (tcount == 0) {
			EclipseOptionPane.showErrorMessage("checkSel(2)", this, "A TO order has to be specified");
			return false;
		}

		if (fcount == 0) {
			EclipseOptionPane.showErrorMessage("checkSel(3)", this, "At least one FROM order has to be specified");
			return false;
		}

		return true;
	}

	private void consolidate() {
		// The flag is set before validation, so even a rejected attempt reports a change to the
		// caller.
		changed = true;
		
		if (!checkSel()) {
			table.selectCellAt(0, 1);
			return;
		}

		EDynArray from_orders = new EDynArray();
		EDynArray from_gens = new EDynArray();
		String to_order = "";
		// The "1" default is always replaced, since checkSel has already required one T row.
		String to_gen = "1";

		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getIDValueAt(i, 1).equals("F")) {
				// Each F row adds its order number and its generation in the same way, so the two
				// lists stay paired by position.
				from_orders.set(1, -1, table.getDisplayValueAt(i, 0));
				from_gens.set(1, -1, table.getAdditionalData("Gens", i));
			}

			if (table.getIDValueAt(i, 1).equals("T")) {
				to_order = table.getDisplayValueAt(i, 0);
				to_gen = table.getAdditionalData("Gens", i).toString();
			}
		}

		// Six slots: 0 to 3 carry the FROM orders, their generations, the TO order and its
		// generation; 4 returns orders that could not be merged and 5 returns an error.
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.CONSOLIDATE.ORDER.Q", 6);

		try {
			sub.setArg(0, from_orders);
			sub.setArg(1, from_gens);
			sub.setArg(2, to_order);
			sub.setArg(3, to_gen);
			sub.call();

			String err_lock = sub.getArg(4);
			String error = sub.getArg(5);

			// Unmergeable orders are reported as information only; the method still goes on to the
			// error check and the reload.
			if (!err_lock.equals("")) {
				EclipseOptionPane.showMessageDialog("consolidate(1)", this, "The following order(s) can not be consolidated:\n " + err_lock);
			}

			if (!error.equals("")) {
				EclipseOptionPane.showErrorMessage("consolidate(2)", this, error);
			}

			// Reloading here and in the catch block refreshes the table whether the merge
			// succeeded, failed in part or threw.
			loadData();
		} catch (Exception ex) {
			String msg = "Error encountered while calling JAVA.CONSOLIDATE.ORDER.Q.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
			loadData();
		}
	}

	/**
	 * Filter dialog. It shares passed_data and the table with the outer pane and reloads them on
	 * OK.
	 */
	private class OrderQueueSelection extends ContentPane implements ActionListener {

		private static final long serialVersionUID = 1L;

		private BranchInputField branch;
		private InputField writer;
		private InputField in_sales;
		private InputField out_sales;
		private DateInput end_date;
		private InputField ship_via;

		public OrderQueueSelection() {}

		public void initContent() {

			branch = new BranchInputField("", 10, true, false, true);
			end_date = new DateInput("");
			writer = new InputField("", new Validation("S:VERF.USER.ID", "MCU"), 10, true);
			// The writer is read from the outer pane's security level; at level 1 the filter is
			// fixed to the session user.
			if (OrderConsolidatingQueue.this.sec_level == 1) {
				writer.setValue(EclipseSession.getUserID());
				writer.setEditable(false);
			}
			in_sales = new InputField("", new Validation("INITIALS", "MCU"), 10, true);
			out_sales = new InputField("", new Validation("INITIALS", "MCU"), 10, true);
			ship_via = new InputField("", new Validation("S:VERF.BR.SHIPVIA", "MCU"), 10, true);

			JPanel p = new JPanel(new GridBagLayout());
			GridBagConstraints gc = Tools.createConstraints();
			p.add(new JLabel("Branch"), gc);
			p.add(new JLabel("Writer"), gc);
			p.add(new JLabel("End Date"), gc);
			p.add(new JLabel("Ship Via"), gc);
			p.add(new JLabel("Inside Salesperson"), gc);
			p.add(new JLabel("Outside Salesperson"), gc);

			gc.gridx = 1;
			gc.weightx = 1;
			p.add(branch, gc);
			p.add(writer, gc);
			p.add(end_date, gc);
			p.add(ship_via, gc);
			p.add(in_sales, gc);
			p.add(out_sales, gc);

			p.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

			EButton ok = new EButton("", "OK");
			ok.setMnemonic('O');
			ok.addActionListener(this);
			EButton cancel = new EButton("", "Cancel");
			cancel.setMnemonic('C');
			cancel.addActionListener(this);

			JPanel okpanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			okpanel.add(ok);
			okpanel.add(cancel);

			setLayout(new BorderLayout());
			add(p, BorderLayout.CENTER);
			add(okpanel, BorderLayout.SOUTH);
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("OK")) {
				// Writes each filter to the position loadData reads, then clears the table before
				// reloading. Cancel only closes.
				passed_data.set(1, branch.getSelectedBranches());
				passed_data.set(5, writer.getID());
				passed_data.set(6, in_sales.getID());
				passed_data.set(7, out_sales.getID());
				passed_data.set(3, end_date.getID());
				passed_data.set(4, ship_via.getID());
				table.clearTable();
				loadData();
				closeWindow();
			} else {
				closeWindow();
			}
		}

		public String getReturnValue() {
			return "";
		}

		public String getTitle() {
			return "Selection Criteria";
		}
	}

	/**
	 * Runs only for the customer field. The new id is copied into cus_id before the field's id is
	 * reset, so loadData still sees it.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(customer_field)) {
			cus_id = customer_field.getID();
			setTitle(getTitle() + " - " + customer_field.getDisplayString());
			table.clearTable();
			loadData();
			customer_field.setID("");
		}
	}

	/**
	 * Replaces the filters with an empty array, so the next load sends empty filter values; the
	 * table marks are not changed.
	 */
	public void clearSelection() {
		passed_data = new EDynArray("");
	}

	// Logger Functionality
	private static final String CLASS_NAME = OrderConsolidatingQueue.class.getName();
	/**
	 * Logs the exceptions caught in loadData and consolidate, together with the extra detail
	 * returned by the error dialog.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
