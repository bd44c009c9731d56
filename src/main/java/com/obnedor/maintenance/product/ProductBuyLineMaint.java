/*
 * Edits a product's secondary buy lines in a three-column table of buy line, buy package quantity
 * and divisible flag. initContent reads the product's default "P" per quantity and unit into per,
 * then builds the table and buttons. frameOpened copies the product's three parallel fields into
 * table rows, dividing stored quantities by per. OK runs update, which writes the rows back
 * multiplied by per and then closes. A buy line equal to the product's primary buy line is
 * rejected as soon as it is entered.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class ProductBuyLineMaint extends ContentPane implements
		ActionListener, TableInputChangeListener
{
	// constructors
	public ProductBuyLineMaint(Product prod, boolean view_only) {
		// update later overwrites fields on this same Product object.
		product = prod;
		this.view_only = view_only;
		setViewOnly(view_only);
	}

	// public methods
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		// OK copies the table into the product before closing. Cancel closes without calling
		// update, so table edits never reach the product.
		if (cmd.equals("OK")) {
			update();
			closeWindow();
		}
		else if (cmd.equals("Cancel"))
			closeWindow();
		else if (cmd.equals("Sequence")) {
			int row = table.getSelectedRow();
			// Sequence does nothing unless a row is selected; getSelectedRow gives -1 when none
			// is.
			if (row < 0)
				return;
			String bline = table.getIDValueAt(row, 0);
			// Opens the resequence dialog modally for the selected row's buy line ID.
			ProductResequenceLine line = new ProductResequenceLine(product,
					66, bline);
			EclipseWindowController.showDialog(this, line, true);
		}
	}

	private void update() {

		EDynArray data = table.getData();
		// Rows with an empty buy line are skipped, so the three lists stay aligned position by
		// position.
		EDynArray blines = new EDynArray();
		EDynArray qtys = new EDynArray();
		EDynArray divs = new EDynArray();
		for (int i = 1; i <= data.dcount(); i++) {
			String bline = data.toString(i, 1, 1);
			if (!bline.equals("")) {
				blines.set(1, -1, bline);
				// The table shows buy packs and the product stores units. With per 12, an entry of
				// 3 is saved as 36.
				int qty = Tools.uniInt(data.get(i, 2, 1)) * per;// convert to P
				// A stored quantity that frameOpened showed truncated is kept while its row shows it so.
				int pos = Tools.locate(bline, product.getEField(Product.SECONDARY_BLINES), 1, 1);
				// pos is 0 for a line that was not stored before, so old_qty is 0.
				int old_qty = pos > 0 ? Tools.uniInt(product.getEField(Product.BLINES_BUY_PKGS).get(1, pos)) : 0;
				// The comparison is made in whole packs. With per 6, a stored 14 and an entry of 2
				// (12) both give 2, so 14 is kept.
				if (old_qty / per == qty / per)
					qty = old_qty;
				qtys.set(1, -1, "" + qty);
				divs.set(1, -1, data.get(i, 3, 1));
			}
		}
		// set lines in product
		product.setField(Product.SECONDARY_BLINES, blines);
		product.setField(Product.BLINES_BUY_PKGS, qtys);
		product.setField(Product.BUY_PKG_DIV_OVRD, divs);
	}

	// event handling code
	public void inputValueChanged(TableInputChangeEvent ev) {
		// check for prim buy line
		if (ev.getNewID().equals(product.getField(Product.BUY_LINE))) {
			EclipseOptionPane
					.showErrorMessage("inputValueChanged", this,
							"This is already defined as the primary buy line.");
			// Clearing the ID cell stops the primary buy line from also being saved as a secondary
			// one.
			table.setValueAt("", ev.getRow(), 0);
		}
	}

	public void frameOpened(EclipseFrameEvent ev) {
		// transfer lines to table from product
		EDynArray data = new EDynArray();
		EDynArray lines = product.getEField(Product.SECONDARY_BLINES);
		EDynArray qtys = product.getEField(Product.BLINES_BUY_PKGS);
		EDynArray divs = product.getEField(Product.BUY_PKG_DIV_OVRD);
		for (int i = 1; i <= lines.dcount(1); i++) {
			if (!lines.get(1, i).equals("")) {
				// Each row keeps the index of its stored position, and qtys and divs are read at
				// that same position.
				data.set(i, 1, lines.get(1, i));
				int qty = Tools.uniInt(qtys.get(1, i));
				// Integer division truncates. With per = 12, a stored 30 shows as 2, and update
				// keeps the 30 unless the row is changed.
				data.set(i, 2, "" + (qty / per));// convert to buy pack
				data.set(i, 3, divs.get(1, i));
			}
		}
		// table is created in initContent, which must have run before this.
		table.setData(data);
		table.requestFocus();
		table.selectCellAt(0, 0);

		addViewOnlyComponent(table);
		addIDOnlyComponent(table);
	}

	public void initContent() {
		// create table
		EDynArray tmp = product.getDefaultPer("P");
		String per_qty = tmp.toString(1);
		String uom = tmp.toString(2);
		// per is the multiplier in update and the divisor in frameOpened.
		per = Tools.uniInt(per_qty);
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createInputTableColumn("Buy Line",
				new Validation("BUY.LINE,1", "MCU"), 15, true, false, true, 15);
		// Zero decimals, so only whole buy packs can be entered.
		cols[1] = TableColumnFactory.createNumberColumn("Buy Package (" + uom
				+ ")", 0, 0, true, 18);
		cols[2] = TableColumnFactory.createCheckBoxColumn("Divisible", true, 10);
		table = new EclipseTable(cols);
		table.setHelpID("productBuyLineTable");

		table.addTableInputChangeListener(this);
		// create buttons
		EButton sequence = new EButton("Sequence", "Sequence", 'S', this);
		EButton ok = new EButton("", "OK");
		ok.addActionListener(this);
		ok.setMnemonic('O');
		EButton cancel = new EButton("", "Cancel");
		cancel.addActionListener(this);
		cancel.setMnemonic('C');
		JPanel b = new JPanel();
		b.add(ok);
		b.add(cancel);
		b.add(sequence);
		// add components
		setLayout(new BorderLayout());
		JPanel p = new JPanel(new BorderLayout());
		p.add(table.getScrollContainer(), BorderLayout.CENTER);
		p.setBorder(new LabelBorder(table, getViewOnlyLabel(),
				3));
		add(p, BorderLayout.CENTER);
		add(b, BorderLayout.SOUTH);
		setTitle("Product Buy Line Maintenance - "
				+ product.getField(Product.DESC_LINE_1));
	}

	// private variables
	private EclipseTable table;
	private Product product;
	private int per;
}
