/*
 * Edits the catalog, page and column entries stored for one product in the PROD.CATALOG record
 * keyed by product ID. frameOpened reads the record into a three-column table, one row per stored
 * line. The OK button then runs update, which writes all rows with a catalog back as a full
 * replacement of the record.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class CatalogPageMaint extends ContentPane implements ActionListener {
	private Product product;
	private EclipseTable table;

	public CatalogPageMaint(String pn) {
		this(pn, false);
	}

	public CatalogPageMaint(String pn, boolean view_only) {
		product = new Product(pn);
		this.view_only = view_only;
		this.setViewOnly(view_only);
	}

	public CatalogPageMaint(Product prod) {
		this(prod, false);
	}

	public CatalogPageMaint(Product prod, boolean view_only) {
		product = prod;
		this.view_only = view_only;
		this.setViewOnly(view_only);
		
	}

	/**
	 * Every button closes the window. Only OK writes first, and only when not view-only.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("OK") && !view_only) {
			update();
		}
		closeWindow();
	}

	private void update() {
		EDynArray data = table.getData();
		EDynArray out_data = new EDynArray();
		String tmp = "";
		// Rows with an empty catalog are dropped. Each kept row becomes one line joined with ~, so
		// catalog A, page 12, column 3 is stored as A~12~3.
		for (int i = 1; i <= data.dcount(); i++) {
			if (!data.get(i, 1, 1).equals("")) {
				tmp = data.get(i, 1, 1) + "~" + data.get(i, 2, 1) + "~"
						+ data.get(i, 3, 1);
				out_data.set(-1, tmp);
			}
		}

		// The whole record is rewritten, so rows deleted or left without a catalog disappear from
		// storage.
		Tools.writeRecord("PROD.CATALOG", product.getID(), out_data);
	}

	public void frameOpened(EclipseFrameEvent ev) {
		EDynArray data = Tools.readRecord("PROD.CATALOG", product.getID());
		// With no stored record the table just stays empty.
		if (data == null)
			return;
		EDynArray tmp = new EDynArray();
		for (int i = 1; i <= data.dcount(); i++) {
			tmp = data.get(i);
			tmp = new EDynArray(tmp.toString().replace('~',
					'\u00fd'));
			data.set(i, tmp);
		}

		table.setData(data);
		TableSortDescriptor tsd = new TableSortDescriptor();
		// Sorts on all three columns, catalog first, then page, then column.
		tsd.setSortValue(new int[] { 0, 1, 2 }, new int[] { 0, 0, 0 });
		table.setSort(tsd);
	}

	public void initContent() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		// Catalog entries are checked against VALID.CATS, while page and column share the same
		// plain Validation setup.
		cols[0] = TableColumnFactory
				.createInputTableColumn("Catalog",
						new ControlValidation("VALID.CATS"), 7, false, false,
						true, 10);
		cols[1] = TableColumnFactory.createInputTableColumn("Page #",
				new Validation("", "MCU"), 6, false, false, true, 10);
		cols[2] = TableColumnFactory.createInputTableColumn("Column",
				new Validation("", "MCU"), 6, false, false, true, 10);

		table = new EclipseTable(cols);
		table.setHelpID("catalogPageMaintTable");
		table.setEnterToTabMap();

		EButton ok = new EButton("", "OK");
		ok.setMnemonic('o');
		ok.addActionListener(this);
		EButton cancel = new EButton("", "Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);

		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);

		this.setLayout(new BorderLayout());
		JPanel p = new JPanel(new BorderLayout());
		p
				.setBorder(new LabelBorder(table, this.getViewOnlyLabel(),
						3));
		p.add(table.getScrollContainer(), BorderLayout.CENTER);
		this.add(p, BorderLayout.CENTER);
		addViewOnlyComponent(table);
		addIDOnlyComponent(table);

		this.add(buttons, BorderLayout.SOUTH);
		pack();

		String cat_title = "Product Catalog Maintenance - "
				+ product.getEField(Product.DESCRIPTION).toString(1, 1);
		setTitle(cat_title);
		// Width follows the title at 8 pixels a character, so a 40-character title gives a 320 by
		// 200 pane.
		int scr_length = cat_title.length();
		setPreferredSize(new Dimension(scr_length * 8, 200));
	}
}
