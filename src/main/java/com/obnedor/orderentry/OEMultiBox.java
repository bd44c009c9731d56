/*
 * Lets the user split one order line's ship quantity across boxes, each with its own quantity and
 * packer, with the data held by host subroutines reached through OESubroutine. initContent builds
 * the table and labels; frameOpened then calls getData, which runs OE.MULTI.BOX.INIT to fill the
 * rows and the product and ship labels and to set ship_qty. Edits arrive in inputValueChanged: box
 * numbers are checked for duplicates, and quantity edits go through update with QUANTITY so the
 * host can return the stored and shown values. Saving, from the menu or from the close prompt,
 * calls update with UPDATE, which first requires checkQtys to pass.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OEMultiBox extends ContentPane implements ActionListener,
	TableInputChangeListener {
	protected Ledger order;
	protected EclipseTable table;
	protected JLabel view_only_label;
	protected String ldid;
	protected JLabel ship_label;
	protected JLabel product_label;
	/**
	 * Target total taken from the sixth INIT argument; checkQtys compares the box quantities
	 * against it.
	 */
	protected int ship_qty;
	/**
	 * Set by any table edit; nothing in this class resets it.
	 */
	protected boolean changed;
	public static final String QUANTITY = "QUANTITY";
	public static final String UPDATE = "UPDATE";

	// --------------------------------------------------------------------------
	public OEMultiBox(Ledger order, String ldid) {
		setNoWindowCloseIfUnvalidated(true);
		this.order = order;
		this.ldid = ldid;
	}

	// --------------------------------------------------------------------------
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Save")) {
			update(UPDATE, table.getData().toString(),0,0);
		} else {
			closeWindow();
		}
	}

	// --------------------------------------------------------------------------
	public boolean windowCloseAllowed() {
		if (changed) {
			// YES allows closing only if the save succeeds, which needs both the sum check and the
			// subroutine call to pass; NO discards the edits; any other answer keeps the window
			// open.
			int ret_val = EclipseOptionPane.showSaveDialog(this);
			if (ret_val == EclipseOptionPane.YES_OPTION)
				return update(UPDATE, table.getData().toString(),0,0);
			else if (ret_val == EclipseOptionPane.NO_OPTION)
				return true;
			else
				return false;
		}
		return true;
	}

	// --------------------------------------------------------------------------
	public void inputValueChanged(TableInputChangeEvent ev) {
		changed = true;
		int row = ev.getRow();
		int col = ev.getColumn();
		int row_ct = table.getRowCount();
		String new_id = ev.getNewID();
		
		// Column 0 is the box number. If another row already holds the same non-empty value, the
		// cell reverts to its old ID and the error gives a 1-based row; for example, entering "2"
		// on table row 3 while row 1 holds "2" reports "2 exists on row 2."
		if (col == 0) {
			for (int i = 0; i < row_ct; i++) {
				if (i != row && !new_id.equals("")
					&& table.getIDValueAt(i, 0).equals(new_id)) {
					table.setValueAtAbsolute(ev.getOldID(), row, col, false);
					EclipseOptionPane.showErrorMessage("inputValueChanged",
						this, new_id + " exists on row " + (i + 1) + ".");
					break;
				}
			}
			// Default the packer to the current user.
			if (table.getIDValueAt(row, 2).equals("")) {
				table.setIDValueAt(EclipseSession.getUserID(), row, 2, false);
				table.setDisplayValueAt(EclipseSession.getUserID(), row, 2, false);
			}
			return;
		} else if (col == 1) {
			// Quantity edits are sent to the host one cell at a time, and update writes the
			// returned values back into this cell.
			update(QUANTITY, new_id, row, col);
		}
	}

	// --------------------------------------------------------------------------
	protected boolean checkQtys() {
		EDynArray data = table.getData();
		int ct = data.dcount();
		int sum = 0;
		// Data rows are 1-based, and attribute 2 of each row is the Quantity in Box column. For
		// example, boxes of 4, 3 and 3 against a ship_qty of 10 pass, while 4 and 3 fail.
		for (int i = 1; i <= ct; i++) {
			sum += Tools.uniInt(data.get(i, 2, 1));
		}
		if (sum != ship_qty) {
			String prompt = "Total box quantity must equal the ship quantity.";
			EclipseOptionPane.showErrorMessage("checkQtys", this, prompt);
			return false;
		}
		return true;
	}

	// --------------------------------------------------------------------------
	protected boolean update(String key, String data, int row, int col) {
		// Only a full save checks the total; a QUANTITY call skips it so that single cells can be
		// edited while the sum is still off.
		if (key.equals(UPDATE) && !checkQtys()) {
			return false;
		}
		try {
			OESubroutine sbr = new OESubroutine(order, "OE.MULTI.BOX.UPD", 5);
			sbr.setArg(0, order.getID());
			sbr.setArg(1, ldid);
			sbr.setArg(2, key);
			// Argument 3 carries the data in and is read back after the call, so for QUANTITY its
			// value 1 becomes the cell ID and value 2 the text shown.
			sbr.setArg(3, data);			
			sbr.setArg(4, "" + order.getGen());

			sbr.call();
			
			EDynArray val = new EDynArray(sbr.getArg(3));
			if (key.equals(QUANTITY)) {
				table.setIDValueAt(val.get(1, 1), row, col, false);
				table.setDisplayValueAt(val.get(1, 2), row, col, false);
			}
		} catch (Exception e) {
			final String msg = "Error encountered while calling OE.MULTI.BOX.UPD.";
			String addlInfo = ErrorLogDialog
				.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return false;
		}
		return true;
	}

	// --------------------------------------------------------------------------
	public boolean hasExternalMenus() {
		return true;
	}

	public java.awt.Component[] getExternalMenus() {
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		menu[0].setParentPane(this);
		menu[0].addItem("Save", 115, 0, this, true, false);
		menu[0].addSeparator();
		menu[0].addItem("Exit", 120, 0, this);
		return menu;
	}

	// --------------------------------------------------------------------------
	protected void getData() {
		try {
			// Arguments 0 to 2 are inputs. After the call, argument 3 holds the table rows,
			// argument 4 holds the product text and ship text as attributes 1 and 2, and argument
			// 5 holds the ship quantity.
			OESubroutine sbr = new OESubroutine(order, "OE.MULTI.BOX.INIT", 6);
			sbr.setArg(0, order.getID());
			sbr.setArg(1, ldid);
			sbr.setArg(2, "" + order.getGen());

			sbr.call();
			EDynArray data = new EDynArray(sbr.getArg(3));
			EDynArray desc = new EDynArray(sbr.getArg(4));
			ship_qty = Tools.uniInt(sbr.getArg(5));
			table.setData(data);
			product_label.setText(desc.get(1).toString());
			ship_label.setText(desc.get(2).toString());
		} catch (Exception e) {
			final String msg = "Error encountered while calling OE.MULTI.BOX.INIT.";
			String addlInfo = ErrorLogDialog
				.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	// --------------------------------------------------------------------------
	public void frameOpened(EclipseFrameEvent ev) {
		getData();
	}

	public void initContent() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createNumberColumn("Box", 0, 0,
			true, 5);
		cols[1] = TableColumnFactory.createInputTableColumn(
			"Quantity in Box", new Validation("", ""), 10, true,
			false, true, 10);
		cols[2] = TableColumnFactory.createInputTableColumn("Packer",
			new Validation("S:VERF.USER.ID", "MCU"), 25, true, false, true,
			8);

		table = new EclipseTable(cols);
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();

		addViewOnlyComponent(table);

		// The labels start as a single space so that each keeps a row's height in the grid before
		// getData fills it.
		product_label = new JLabel(" ");
		ship_label = new JLabel(" ");
		JPanel top = new JPanel(new GridLayout(2, 1));
		top.add(product_label);
		top.add(ship_label);
		top.setBorder(BorderFactory.createTitledBorder(""));

		view_only_label = new JLabel();
		view_only_label.setForeground(Color.red);

		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(new JLabel(), 10, 1.0);
		sbar.add(view_only_label);

		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(sbar, BorderLayout.SOUTH);

		// Packing happens before getData runs, so the window is sized without the loaded rows or
		// label text.
		pack();
		setTitle("Mutliple Box Entry");
	}

	private static final String CLASS_NAME = OEMultiBox.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
