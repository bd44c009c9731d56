/*
 * Shows a product serial queue: a table of products with on-hand, serial and difference quantities
 * for the chosen branches and buy line, optionally including direct through stock. initContent
 * builds the table and view manager first, then the input panel whose listeners and the Update
 * button use them. Update runs getData, which calls a host subroutine, loads the returned rows
 * into the table and switches ID-only mode off when rows come back. Popup items and the Edit menu
 * send their labels as commands through actionPerformed to the detail, ledger and product-search
 * actions, each of which works on the selected row.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.maintenance.product.DetailProductSerialQueue;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductSerialQueue extends ContentPane
{
	public void initContent()
	{
		setLayout(new BorderLayout());

		// create the table
		createTable();

		// The table already exists at this point, so its scroll container can be added and the
		// field listeners that touch it have a target.
		add(createFields(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);

		EclipseStatusBar clip1 = new EclipseStatusBar();
		clip1.add("", new JLabel(""), .80);
		clip1.add("", table.getLineInfoComponent(), .20);

		add(clip1, BorderLayout.SOUTH);
		setTitle("Product Serial Queue");
	}

	private JPanel createFields()
	{
		branch_field = new BranchInputField("Branch Input", 10, false);
		branch_field.setAsInitialIDField(true);

		// clear the data on branch change
		branch_field.addInputChangeListener(
			new InputChangeListener()
			{
				@Override
				public void inputValueChanged(InputChangeEvent icevt)
				{
					// Rows loaded for the old branch are dropped, because editDetail and
					// editHistoryLedger pair the selected row with the branch field's current ID.
					table.clearTable();
				}
			}
		);

		buyline_field = new InputField("Buyline Input", new Validation("S:VERF.BLNE.ID,ALL", "MCU"), -1, true);
		buyline_field.setPreferredWidth(18);

		update_button = new EButton("update", "Update", 'p', this);

		include_dts = new EclipseCheckBox("includeDTS", "Include Stock and Direct Through Stock");

		customer_field = new InputField("DTS Customer", new CustomerValidation(), 20, true);
		customer_field.setPreferredWidth(20);

		// when a customer is selected advance focus to update button
		customer_field.addInputChangeListener(
			new InputChangeListener()
			{
				@Override
				public void inputValueChanged(InputChangeEvent icevt)
				{
					// Choosing a customer moves focus to Update, so pressing the button next runs
					// the query with that customer.
					update_button.requestFocus();
				}
			}
		);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		p.add(Tools.createLabel("Branch", 'B', branch_field), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(branch_field, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		p.add(Tools.createLabel("Buy Line", 'L', buyline_field), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(buyline_field, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		gc.anchor = GridBagConstraints.CENTER;
		p.add(update_button, gc);

		// put direct through stock checkbox and customer field on the second row
		gc.gridx = 1;
		gc.weightx = 2.0;
		gc.gridy = 1;
		p.add(include_dts, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		p.add(Tools.createLabel("Direct Through Stock Customer", 'C', customer_field), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(customer_field, gc);

		return p;
	}

	private void createTable()
	{
		// table columns
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Description", false, 30);
		cols[1] = TableColumnFactory.createNumberColumn("On-Hand", 0, 0, false, 8);
		cols[2] = TableColumnFactory.createNumberColumn("Serial Qty", 0, 0, false, 8);
		cols[3] = TableColumnFactory.createNumberColumn("Diff. Amount", 0, 0, false, 8);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Direct Through Stock Customer", false, 20);

		table = new EclipseTable(cols, false);

		TableView[] views = new TableView[2];
		// Each view lists indexes into cols: the stock view shows columns 0 to 3, and the direct
		// through stock view puts the customer column 4 right after the description.
		views[0] = new TableView("Stock View", new int[] { 0, 1, 2, 3 });
		views[1] = new TableView("Direct Through Stock View", new int[] { 0, 4, 1, 2, 3 });

		viewManager = new DefaultViewManager(cols, views, this);

		table = new EclipseTable(viewManager, false, false, true, false);

		// popup options
		EMenuItem detail = new EMenuItem("Detail");
		EMenuItem inv_hist = new EMenuItem("Inventory History Ledger");

		detail.addActionListener(this);
		detail.setParentPane(this);

		inv_hist.addActionListener(this);
		inv_hist.setParentPane(this);

		// These items are registered with the ID-only state that frameOpened and getData switch on
		// and off.
		addIDOnlyComponent(detail);
		addIDOnlyComponent(inv_hist);

		table.addPopupItem(detail, false, true);
		table.addPopupItem(inv_hist, false, false);

		// set the table help id
		table.setHelpID("productTable");
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		// The Edit item labels must match the command strings that actionPerformed compares
		// against.
		EMenu[] menus = new EMenu[2];

		// file menu
		menus[0] = new EMenu("File", 'F');
		menus[0].addExitItem(this);

		// edit menu
		menus[1] = new EMenu("Edit", 'E', this, this);
		menus[1].addItem("Detail", 'D', 'D', false, true);
		menus[1].addItem("Inventory History Ledger", 'H', 'H', false, true);
		menus[1].addSeparator();
		menus[1].addItem("Find Product", 'F', 'F', false, true);

		return menus;
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		String cmd = ae.getActionCommand();

		// Commands not listed here are ignored.
		if (cmd.equals("Update"))
			getData();
		else if (cmd.equals("Inventory History Ledger"))
			editHistoryLedger();
		else if (cmd.equals("Detail"))
			editDetail();
		else if (cmd.equals("Find Product"))
			findProduct();
		else if (cmd.equals("Exit"))
			closeWindow();
	}

	@Override
	public void frameOpened(EclipseFrameEvent efe)
	{
		// The pane opens in ID-only mode and stays in it until a query returns rows.
		setIDOnly(true);
	}

	// get data from subroutine
	protected void getData()
	{
		// Argument slots: 0 is the branches, 1 the buy line, 2 the returned rows, 3 the customer
		// and 4 the direct through stock flag ("1" or "0"). Slot 3 is left unset when no customer
		// is entered.
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.PROD.SER.QUEUE.DATA", 5);
		sub.setArg(0, branch_field.getSelectedBranches());
		sub.setArg(1, buyline_field.getID());

		// direct through stock?
		sub.setArg(4, (include_dts.isSelected() ? "1" : "0"));
		// The customer ID is sent with a "W" prefix, so customer 123 goes out as W123; editDetail
		// adds the same prefix.
		if (!customer_field.getID().isEmpty())
			sub.setArg(3, "W" + customer_field.getID());

		try
		{
			sub.call();
			EDynArray data = new EDynArray(sub.getArg(2));
			// An empty result shows an error and turns ID-only mode back on, but the empty data is
			// still loaded below, which clears the old rows.
			if (data.toString().equals(""))
			{
				EclipseOptionPane.showErrorMessage("getData", this, "No Item Found!");
				setIDOnly(true);
			}
			else
				setIDOnly(false);

			// when direct through stock is included and the stock view (index 0) is shown,
			// switch to the direct through stock view (index 1)
			if (include_dts.isSelected() && (viewManager.getView() == 0))
				viewManager.setView(1);

			table.setData(data);
			// Selecting the first cell gives Detail and the ledger a row to act on right away.
			if (table.getRowCount() > 0)
				table.selectCellAt(0, 0);
		}
		catch (Exception ex)
		{
			// A failed call is only logged, so the table keeps its earlier contents.
			LOGGER.error("Failed to complete call to subroutine JAVA.PROD.SER.QUEUE.DATA.", ex);
		}
	}

	private void editDetail()
	{
		int row = table.getSelectedRow();
		if (row < 0)
			return;

		String pn = table.getIDValueAt(row, 0);
		String br = branch_field.getID();

		// Column 4 holds the direct through stock customer; when it is empty the row is a plain
		// stock row and no prefix is added.
		String typ = table.getIDValueAt(row, 4);

		// prefix the direct through stock customer id
		if (!typ.isEmpty())
			typ = "W" + typ;

		DetailProductSerialQueue queue = new DetailProductSerialQueue(pn, br, typ, false);

		EclipseMainWindow.showDialog(this, queue, true);
	}

	private void editHistoryLedger()
	{
		int row = table.getSelectedRow();
		if (row < 0)
			return;

		String pn = table.getIDValueAt(row, 0);
		// The ledger opens for today's date, converted to the host date form, and for the branch
		// field's ID.
		InventoryHistoryLedger ledger = new InventoryHistoryLedger(pn, ToolsDateTime.convertDateJavaToEclipse(new Date()), branch_field.getID());

		EclipseMainWindow.showDialog(this, ledger, true);
	}

	private void findProduct()
	{
		InputField field = new InputField("Product Search", new ProductValidation(), -1, true);
		field.setPreferredWidth(20);

		EDynArray e = EclipseOptionPane.showInputDialog("findProduct", this, "Enter a product", field);
		// The search stops quietly when the dialog's first value is empty.
		if (e.get(1, 1, 1).equals(""))
			return;

		// find the product
		String pn = field.getID();
		boolean found = false;

		// A linear scan of column 0 selects the first row whose ID matches the product.
		for (int i = 0; i < table.getRowCount(); i++)
		{
			if (pn.equals(table.getIDValueAt(i, 0)))
			{
				// change the selected row
				table.selectCellAt(i, 0);
				found = true;
				break;
			}
		}

		if (!found)
			EclipseOptionPane.showMessageDialog("findProduct1", this, "Product not found!");
	}

	/**
	 * getData reads every selected branch from this field, while the detail and ledger actions use
	 * only its single ID.
	 */
	private BranchInputField branch_field;
	private InputField buyline_field;
	private EButton update_button;

	private InputField customer_field;
	private EclipseCheckBox include_dts;

	/**
	 * createTable assigns this and viewManager; the table instance that finally stays is the one
	 * built from the view manager.
	 */
	private EclipseTable table;

	private DefaultViewManager viewManager;

	private static final Logger LOGGER = Logger.getLogger(ProductSerialQueue.class);
}
