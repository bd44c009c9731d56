/*
 * Edits a vendor's list of work order processes, one table row per process with process id, days,
 * setup cost, process cost and unit of measure. The five values are held as parallel lists in
 * attribute 1 of the record passed to the constructor. When the frame opens, display unpacks those
 * lists into rows, and only then does the screen start listening for row deletions. Cell edits and
 * deletions set the changed flag. Save, whether from the menu or the close prompt, rewrites the
 * lists in that same record object and leaves "save" as the return value.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class VendorWorkOrderMaint
		extends ContentPane implements ActionListener, TableInputChangeListener, TableModelListener {

	/**
	 * When true, frameOpened disables the table and the status bar shows a red "View Only" label.
	 */
	private boolean view_only;
	private EclipseTable table;
	/**
	 * Set by cell edits and row deletions, and cleared by a save or by declining the save prompt.
	 * It gates both the Save menu item and the close prompt.
	 */
	private boolean changed;
	/**
	 * Record whose attribute 1 holds the id, days, setup cost, process cost and UM lists at
	 * positions 1 to 5. display reads these lists and save rewrites them.
	 */
	private EDynArray data;
	private String id;
	private String name;

	public VendorWorkOrderMaint() {
		this("", "", new EDynArray(" "), false);
	}

	public VendorWorkOrderMaint(String id, String name, EDynArray data,
			boolean view_only) {
		this.id = id;
		this.name = name;
		this.data = data;
		this.view_only = view_only;
	}

	@Override
	public String getTitle() {
		return "Vendor Work Order Processing Maintenance";
	}

	@Override
	public void initContent() {
		createTable();
		JTextField text = new JTextField(name, 50);
		text.setEditable(false);
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		p.add(new JLabel("Vendor Name  "), gc);
		gc.gridx = 1;
		gc.weightx = 1.0;
		p.add(text, gc);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(view_only), BorderLayout.SOUTH);
	}

	public void display() {
		// Each list goes through Tools.raise, after which entry i is read as get(1, i + 1). The
		// row count comes from the id list alone, and the other four lists are read at the same
		// positions.
		EDynArray days = new EDynArray(Tools.raise(data.get(1, 2)));
		EDynArray setup_costs = new EDynArray(Tools.raise(data.get(1, 3)));
		EDynArray process_costs = new EDynArray(Tools.raise(data.get(1, 4)));
		EDynArray valid_ids = new EDynArray(Tools.raise(data.get(1, 1)));
		EDynArray ums = new EDynArray(Tools.raise(data.get(1, 5)));
		int count = Tools.dcount(valid_ids.get(1), (char) 253);
		// Build one row per process: values separated by 253, rows by 254
		String s = "";
		for (int i = 0; i < count; i++) {
			s = s + (valid_ids.get(1, i + 1).toString()) + (char) 253 + (days.get(1, i + 1).toString()) + (char) 253;
			s = s + (setup_costs.get(1, i + 1).toString()) + (char) 253
					+ (process_costs.get(1, i + 1).toString());
			s = s + (char) 253 + (ums.get(1, i + 1).toString());
			s = s + (char) 254;
		}
		// With no processes, s holds a single 254, which the trim below reduces to an empty string
		// instead of calling substring(0, -1). With rows, the trim drops the trailing row
		// separator, so "r1 254 r2 254" becomes "r1 254 r2".
		if (s.equals("")) {
			s = s + (char) 254;
		}
		s = s.substring(0, s.length() - 1);
		this.table.setData(new EDynArray(s));
	}

	private void createTable() {
		// Column order must match attribute positions 1 to 5 in display and save.
		// inputValueChanged also relies on column 0 being the process id.
		EclipseTableColumn[] col = new EclipseTableColumn[5];
		col[0] = TableColumnFactory.createInputTableColumn("Process",
				new Validation("C:VALID.WIP.IDS", ""), 38, true, false, 20);
		col[1] = TableColumnFactory.createNumberColumn("Days", 0, 0, true, 6);
		col[2] = TableColumnFactory.createNumberColumn("Setup Cost", 2, 2, true,
				9);
		col[3] = TableColumnFactory.createNumberColumn("Process Cost", 2, 2,
				true, 9);
		col[4] = TableColumnFactory.createInputTableColumn("UM",
				new DataValidation(",Lot,ea,C,M,Wt"), 4, true, false, 4);

		table = new EclipseTable(col);
		table.setAutoResizeMode(EclipseTable.AUTO_RESIZE_ALL_COLUMNS);
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
	}

	/**
	 * Both labels are always added, even when blank. The vendor id shows only when id isn't null,
	 * and "View Only" only when the flag is set.
	 */
	protected EclipseStatusBar createStatusBar(boolean view_only) {
		EclipseStatusBar status_bar = new EclipseStatusBar();
		JLabel vonly_label = new JLabel("");
		vonly_label.setForeground(Color.red);
		if (view_only) {
			vonly_label.setText("View Only");
		}
		JLabel en_id = new JLabel("");
		if (id != null) {
			en_id.setText("Vendor : " + id);
		}
		status_bar.add("", en_id, 20, 1.);
		status_bar.add("", vonly_label, 10);
		return status_bar;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", 's', 0, this);
		menus[0].addItem("Exit", 'x', 0, this);
		return menus;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		}
		if ((cmd.equals("Save")) && (changed)) {
			save();
			changed = false;
			ret_val = "save";
		}
	}

	public void save() {
		// The last table row is skipped, so only rows before it are copied. The five lists are
		// cleared first, so rows deleted from the table are not kept.
		for (int v = 1; v <= 5; v++)
			data.set(1, v, "");
		for (int i = 0; i < table.getRowCount() - 1; i++) {
			// Table row i becomes entry i + 1 of each of the five lists in the caller's record.
			data.set(1, 1, i + 1, table.getIDValueAt(i, 0));
			data.set(1, 2, i + 1, table.getIDValueAt(i, 1));
			data.set(1, 3, i + 1, table.getIDValueAt(i, 2));
			data.set(1, 4, i + 1, table.getIDValueAt(i, 3));
			data.set(1, 5, i + 1, table.getIDValueAt(i, 4));
		}
	}

	/**
	 * Compares row's process id against every other row except the last, the same rows that save
	 * keeps, and returns true at the first match. Empty ids match one another, which is why
	 * inputValueChanged also requires a non-empty value.
	 */
	public boolean duplicated(int row) {
		for (int i = 0; i < table.getRowCount() - 1; i++) {
			if ((i != row)
					&& (table.getIDValueAt(i, 0).equals(table.getIDValueAt(row, 0)))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;
		int row = e.getRow();
		int col = e.getColumn();
		if ((col == 0) && (duplicated(row))
				&& (!table.getIDValueAt(row, col).equals(""))) {
			EclipseOptionPane.showErrorMessage("MaintEnt VdrWOEMaint 1", this,
					"Duplicated process!");
			table.setValueAtAbsolute("", row, col, false);
		}
	}

	@Override
	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				save();
				changed = false;
				ret_val = "save";
				return true;
			}
			if (op == EclipseOptionPane.NO_OPTION) {
				changed = false;
				ret_val = "";
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		int type = e.getType();
		if (type == TableModelEvent.DELETE) {
			changed = true;
		}
	}

	/**
	 * Returns "save" while changed is still set. Otherwise it returns the value left by the last
	 * save or close prompt, which is "" if there was none.
	 */
	public String getReturnValue() {
		if (changed) {
			return "save";
		}
		return ret_val;
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// Data must be loaded before the model listener is added and before a view-only table is
		// disabled.
		display();
		table.getModel().addTableModelListener(this);
		if (view_only)
			table.setEnabled(false);
	}

	private String ret_val = "";

	private static final Logger LOGGER = Logger
			.getLogger(VendorWorkOrderMaint.class);
}
