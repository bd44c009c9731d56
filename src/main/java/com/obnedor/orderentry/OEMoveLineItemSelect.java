/*
 * Shows the line items on one generation of an order as a table so the user can tick which ones to
 * move and set a quantity for each, then hands the choice back to the caller as a dynamic array.
 * initContent builds the order header, the table with its editability rule and the buttons, then
 * calls getData, which needs the table to exist already. getData reads the order's item list,
 * loads one row per detail ID and records the row count in tableCount. On OK, actionPerformed
 * walks those rows, pairs each detail ID with its chosen quantity, passes the result to
 * setReturnValue and closes the window.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OEMoveLineItemSelect extends ContentPane {
	/**
	 * Passed as the second argument to the LedgerDetail quantity reads in getData.
	 */
	protected int gen;
	/**
	 * Number of rows loaded by getData; actionPerformed loops from 1 to this count, so it has to
	 * match the table's rows.
	 */
	protected int tableCount;
	protected Ledger order;
	protected EclipseTable table;
	protected EDynArray tableData;

	public OEMoveLineItemSelect(Ledger order, int gen) {
		this.order = order;
		this.gen = gen;
	}

	public void frameOpened(EclipseFrameEvent evt) {
	}

	public String getTitle() {
		return "Move Line Item Select";
	}

	public void initContent() {
		this.setLayout(new BorderLayout());
		this.add(createPanel(), BorderLayout.NORTH);
		table = createTable();
		table.setEditabilityVerifier(new EditabilityVerifier() {
			// Qty (column 2) can be edited only when the Select checkbox in column 0 holds ID "1";
			// every other column passes this check.
			public boolean verifyEditability(int row, int col) {
				if (col == 2) {
					if (!table.getIDValueAt(row, 0).equals("1"))
						return false;
				}
				return true;

			}
		});
		this.add(table.getScrollContainer(), BorderLayout.CENTER);
		this.add(getButtons(), BorderLayout.SOUTH);
		getData();
	}

	// --------------------------------------------------------------------------
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("OK")) {
			EDynArray returnValue = new EDynArray();
			// Rows are 1-based. Attribute 1 of the result holds each row's detail ID and attribute
			// 2 its quantity, so with two rows where only row 2 is ticked with Qty 3, attribute 2
			// reads "0" then "3".
			for (int i = 1; i <= tableCount; i++) {
				returnValue.set(1, i, table.getData().toString(i, 5));
				// Data column 1 is the Select checkbox; an unticked row ("" or "0") returns
				// quantity 0 whatever its Qty cell holds.
				if (table.getData().toString(i, 1, 1).equals("")
						|| table.getData().toString(i, 1, 1).equals("0"))
					returnValue.set(2, i, "0");
				else
					returnValue.set(2, i, table.getData().toString(i, 3, 1));
			}
			setReturnValue(returnValue.toString());
			closeWindow();
		} else if (cmd.equals("Cancel")) {
			closeWindow();
		}
	}

	// --------------------------------------------------------------------------
	private JPanel createPanel() {
		final InputField orderIDInput = new InputField("userInput", null, -1,
				true);
		orderIDInput.setValue(EclipseSession.getUserID());
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		c.weightx = 0;
		panel.add(new JLabel("Order"), c);
		c.weightx = 0.3;
		panel.add(orderIDInput, c);
		return panel;
	}

	// --------------------------------------------------------------------------
	private JPanel getButtons() {
		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton ok_button = new EButton("Ok", "OK", 'O', this);
		EButton cancel_button = new EButton("Cancel", "Cancel", 'C', this);
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		return button_panel;
	}

	// --------------------------------------------------------------------------
	private EclipseTable createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createCheckBoxColumn("Select");
		cols[1] = TableColumnFactory.createReadOnlyColumn("Line #", false);
		cols[2] = TableColumnFactory.createNumberColumn("Qty", 0, 0, true,
				true, true, true, 15);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Product Description",
				false, 40);
		return new EclipseTable(cols, false, false);
	}

	// --------------------------------------------------------------------------
	private void getData() {
		EDynArray temp = new EDynArray(
				order.getField(Ledger.ITEMS_ON_GEN));
		EDynArray tableData = new EDynArray();
		// Takes the first attribute of the item list and raises it, so that dcount and toString(i)
		// work on one detail ID per entry.
		EDynArray ids = temp.get(1).raise(2);
		this.tableCount = ids.dcount();
		for (int i = 1; i <= tableCount; i++) {
			LedgerDetail tempLd = new LedgerDetail(order.getID(),
					ids.toString(i));
			String prodID = tempLd
					.getField(LedgerDetail.PRODUCT_ID);
			Product prod = new Product(prodID);
			int qsign = order.getQSign();
			// Shipped and non-stock quantity together are multiplied by the order's sign. For
			// example, with qsign -1, shipped 5 and non-stock 2, the total is -7.
			double total = qsign
					* (Tools.sum(tempLd.getField(
							LedgerDetail.QTY_SHIPPED, gen))
					+ Tools.sum(tempLd
							.getField(LedgerDetail.QTY_NONSTK, gen)));
			tableData.set(i, 2, 0);
			tableData.set(i, 2, i);
			// The total is cast to int, so a fractional total is truncated toward zero (2.5
			// becomes 2, -2.5 becomes -2).
			tableData.set(i, 3, (int) (total));
			tableData.set(i, 4, prod.getField(Product.DESCRIPTION));
			// Column 5 has no visible table column; it holds the detail ID that actionPerformed
			// returns for the row.
			tableData.set(i, 5, ids.get(i));
		}
		table.setData(tableData);
	}
}
