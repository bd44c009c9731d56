/*
 * Edits one vendor's expense-distribution codes. The data is held in three parallel arrays: code,
 * branch~account list and percentages. setData supplies these arrays, and it must run before
 * frameOpened, which reads exp_dis_code. On open, a selection dialog offers NEW plus the existing
 * codes. Choosing a code sets pos and loads its gl and percent entries into a three-column table;
 * NEW sets pos just past the last code. saveData rebuilds the entry at pos from the table, and
 * deleteData removes it and closes. changed and ret_val tell the caller whether the arrays were
 * modified.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class VendorExpDistribution extends ContentPane implements ActionListener, TableInputChangeListener, InputChangeListener,
		TableModelListener

{
	// class constructor
	public VendorExpDistribution(String id, boolean vonly) {
		vend_id = id;
		view_only = vonly;
	}

	/**
	 * This method creates the table for the Expense Distribution Maintenance
	 * dialog
	 * 
	 * @return Container with the accounts
	 */
	private Container createTable() {
		EclipseTableColumn[] col = new EclipseTableColumn[3];
		col[0] = TableColumnFactory.createBranchColumn("Branch", true, 10, false, true, 10);
		col[1] = TableColumnFactory.createInputTableColumn("G/L Account", new Validation("S:VERF.GL.NO.AR", "TGENLED;X;3;3"), 25, true, false, 25);
		col[2] = TableColumnFactory.createNumberColumn("Distribution Percentage", 1, 1, true, 25);
		table = new EclipseTable(col) {
			public void deleteRow(int row) {
				super.deleteRow(row);
				changed = true;
			}
		};

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setVisibleRowCount(8);

		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();

		return table.getScrollContainer();
	}

	/**
	 * Status bar at the bottom of the table
	 */
	protected EclipseStatusBar createStatusBar(boolean view_only) {
		EclipseStatusBar status_bar = new EclipseStatusBar();

		JLabel vonly_label = new JLabel("");
		vonly_label.setForeground(Color.red);
		if (view_only)
			vonly_label.setText("View Only");

		JLabel en_id = new JLabel("");

		if (vend_id != null)
			en_id.setText("Vendor : " + vend_id);

		status_bar.add("", en_id, 20, 1.0);
		status_bar.add("", vonly_label, 10);
		return status_bar;
	}

	/**
	 * Expense code pane
	 */
	private JPanel codePane() {
		JPanel p1 = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		exp_code = new InputField("", new Validation("", "MCU"), 50, false);
		exp_code.addInputChangeListener(this);
		p1.add(Tools.createLabel("Expense Distribution Code", 'E', exp_code), gc);
		gc.gridx = 1;
		gc.weightx = 1.0;
		p1.add(exp_code, gc);
		JPanel p2 = new JPanel(new BorderLayout());
		p2.add(p1, BorderLayout.CENTER);
		p2.add(new JSeparator(), BorderLayout.SOUTH);
		return p2;
	}

	/**
	 * Sets the data for the class variables.
	 */
	public void setData(EDynArray code, EDynArray gl, EDynArray percent) {
		exp_dis_code = code;
		exp_gl = gl;
		exp_percent = percent;
	}

	/**
	 * Checks that the total percentage entered does not exceed 100
	 */
	private boolean percentOK() {
		// Sums column 2 over every row except the last. Blank cells count as 0, and unparseable
		// cells are logged and skipped. For example, 600 and 500 total 1100, which exceeds 1000,
		// so it returns false.
		double d = 0;
		for (int i = 0; i < table.getRowCount() - 1; i++) {
			try {
				if (table.getIDValueAt(i, 2).compareTo("") == 0)
					d += 0;
				else
					d += Double.parseDouble(table.getIDValueAt(i, 2));
			} catch (NumberFormatException ex) {
				LOGGER.error("Could not convert value to a double.", ex);
			}
		}
		if (d > 1000) {
			EclipseOptionPane.showErrorMessage("MaintEnt VdrExpDist 1", this, "Total percentage is greater than 100");
			return false;
		}
		return true;

	}

	/**
	 * Deletes the information in the tables.
	 */
	public void deleteData() {
		int op = EclipseOptionPane.showConfirmDialog("MaintEnt VdrExpDist 2", this, "Are you sure you want to delete it?", "Delete",
				EclipseOptionPane.YES_NO_OPTION);
		// Only an explicit No cancels; any other answer goes ahead.
		if (op == EclipseOptionPane.NO_OPTION)
			return;
		// remove all lines
		table.clearTable();

		// remove code
		exp_code.setValue("");
		// remove data

		exp_dis_code = exp_dis_code.remove(1, pos);
		exp_gl = exp_gl.remove(1, pos);
		exp_percent = exp_percent.remove(1, pos);
		changed = false; //nothing is changed
		ret_val = "save"; //there is something to return
		closeWindow();
	}

	/**
	 * This method saves the table data into the DynArrays
	 */
	public void saveData() {
		// validate
		// Check if the code is empty
		if (exp_code.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("MaintEnt VdrExpDist 3", this, "Expense code must be entered");
			exp_code.requestFocus();
			return;
		}
		String s_br = "", per = "";
		// Stores the code at pos; when pos is one past the end, as set by createNew, this adds a
		// new code.
		exp_dis_code.set(1, pos, exp_code.getID());
		// loop to all the table values
		for (int i = 0; i < table.getRowCount() - 1; i++) {
			// Each row becomes "branch~account" plus a separator. For example, rows (01, 4000) and
			// (02, 5000) give "01~4000", separator, "02~5000", separator, and the final separator
			// is cut at the end.
			s_br += table.getIDValueAt(i, 0) + '~' + table.getIDValueAt(i, 1) + (char) 252;
			// generate the percent array
			try {
				if (table.getIDValueAt(i, 2).compareTo("") == 0)
					percent.set(1, 1, i + 1, "");
				else {
					per = table.getIDValueAt(i, 2);
					percent.set(1, 1, i + 1, per);
				}
			} catch (Exception ex) {
				LOGGER.error("Could not set percent.", ex);
				percent.set(1, 1, i + 1, "");
			}
		} // end of table loop
		// An empty table gets one separator, so the trim below leaves an empty string instead of
		// failing.
		if (s_br.length() == 0) {
			s_br += (char) 252;
		}
		s_br = s_br.substring(0, s_br.length() - 1);
		gl = new EDynArray(s_br);
		exp_gl.set(1, pos, s_br);
		exp_percent.set(1, pos, percent);
	}

	// 	Method to create new entry in the DynArray
	public void createNew() {
		// Points pos one past the current number of codes. Delete is disabled because nothing is
		// stored there yet.
		pos =

		Tools.dcount(exp_dis_code, (char) 253) + 1;
		gl = new EDynArray("");
		percent = new EDynArray("");
		exp_code.requestFocus();
		delete_menu.setEnabled(false);
	}

	//Handles the menu actions
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Save")) {
			// Save does nothing without changes. changed is cleared only when a code was entered,
			// since saveData returns early when the code is empty.
			if (changed) {
				saveData();
				if (!exp_code.getID().equals("")) {
					changed = false;
					ret_val = "save";
				}
			}
		}
		if (cmd.equals("Delete")) {
			deleteData();
		}
		if (cmd.equals("New")) {
			table.clearTable();
			exp_code.setValue("");
			createNew();
			table.addRow();
		}
		if (cmd.equals("Exit"))
			closeWindow();
	}

	//Input change actions
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(exp_code)) {
			if (exp_code.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("MaintEnt VdrExpDist 5", this, "Expense Distribution code must not be empty!");
				exp_code.requestFocus();
			}
			// "NEW" is refused because the selection dialog uses it as its marker for creating a
			// code. A code already present in exp_dis_code is refused as a duplicate.
			if (exp_code.getID().equals("NEW")) {
				EclipseOptionPane.showErrorMessage("MaintEnt VdrExpDist 6", this, "Invalid expense distribution code");
				exp_code.setValue("");
			} else {
				int found = Tools.locate(exp_code.getID(), exp_dis_code, 1, 0);
				if (found > 0) {
					EclipseOptionPane.showErrorMessage("MaintEnt VdrExpDist 7", this, " Expense code already exists. Please enter another one");
					exp_code.setValue("");
					exp_code.requestFocus();
				}
			}
		}
	}

	// this method checks that the branch and account are filled in
	public void checkIncompleteLine() {
		boolean acct, br;
		int op = -1; //anything but yes/no
		// Walks from the second-to-last row upward, so deleting a row does not shift rows not yet
		// visited. Once op holds 6, later incomplete rows are deleted without asking again.
		for (int i = table.getRowCount() - 2; i >= 0; i--) {
			acct = table.getIDValueAt(i, 1).equals("");
			br = table.getIDValueAt(i, 0).equals("");
			if (br || acct) {
				if (op == 6)
					table.deleteRow(i);
				else {
					String err = "All valid rows must have a branch and account defined.\n"
							+ "              Delete incomplete rows?";
					op = EclipseOptionPane.showConfirmDialog("MaintEnt VdrExpDist 4", this, err, "Incomplete Row", EclipseOptionPane.YES_NO_OPTION);

					if (op != EclipseOptionPane.YES_OPTION)
						return;
					table.deleteRow(i);
				}
			}
		}
	}

	//This method displays the data from the gl & percent arrays.
	//This method is called by the frame opened method.

	public void display() {
		// Each entry in gl splits on "~" into a branch and an account. Column 2 holds two
		// sub-values, the account ID and its name. For example, gl "01~4000" with percent "50"
		// shows the row 01 | 4000 | 50.
		exp_code.setValue(exp_select);
		int count = Tools.dcount(gl, (char) 252);
		EDynArray data = new EDynArray();
		// names
		EDynArray glIds = new EDynArray();
		EDynArray glNames = new EDynArray();
		for (int i = 0; i < count; i++) {
			String br = Tools.field(gl.get(1, 1, i + 1), "~", 1);
			String id = Tools.field(gl.get(1, 1, i + 1), "~", 2);
			String per = "";

			glIds.set(i + 1, id);

			per = percent.get(1, 1, i + 1).toString();
			data.set(i + 1, 1, br);
			data.set(i + 1, 2, 1, id);
			data.set(i + 1, 3, per);
		}

		try {
			// Names are converted in one call for all accounts. On a SessionException, only the
			// names are left blank.
			glNames = Tools.oconvs(glIds, "TGENLED;X;3;3");
			for (int i = 1; i <= count; i++) {
				data.set(i, 2, 2, glNames.get(i));
			}
		} catch (SessionException e) {
			LOGGER.error("Error while calling Tools.oconvs");
		}
		table.setData(data);
	}

	public void initContent() {
		setLayout(new BorderLayout());
		add(codePane(), BorderLayout.NORTH);
		add(createTable(), BorderLayout.CENTER);
		add(createStatusBar(view_only), BorderLayout.SOUTH);
	}

	public String getTitle() {
		return "Vendor Expense Distribution";
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		new_menu = menus[0].addItem("New", 'N', 0, this);
		menus[0].addSeparator();
		save_menu = menus[0].addItem("Save", 'S', KeyEvent.VK_S, this);
		delete_menu = menus[0].addItem("Delete", 'D', KeyEvent.VK_D, this);
		menus[0].addExitItem(this);
		return menus;
	}

	public void frameOpened(EclipseFrameEvent e) {
		// Both the ID and display lists are NEW followed by every stored code.
		MenuTableDialog select = new MenuTableDialog(this, "Expense Distribution", new EDynArray("Available Codes"), new EDynArray("NEW"
				+ (char) 253 + exp_dis_code.toString()), new EDynArray("NEW" + (char) 253 + exp_dis_code.toString()));
		select.setTableSize(200, 150);
		select.showDialog();
		exp_select = select.getSelectedID();
		// An empty selection means the dialog was dismissed, so the window closes.
		if (exp_select.equals(""))
			closeWindow();
		else if (exp_select.equals("NEW")) {
			createNew();
		} else {
			pos = Tools.locate(exp_select, exp_dis_code, 1, 0);
			gl = exp_gl.get(1, pos);
			percent = exp_percent.get(1, pos);
			display();
		}
		// View-only restrictions are applied after loading, so data still displays.
		if (view_only) {
			exp_code.setEditable(false);
			table.setEnabled(false);
			delete_menu.setEnabled(false);
			save_menu.setEnabled(false);
			new_menu.setEnabled(false);
		}
	}

	public boolean windowCloseAllowed() {
		if (changed) {
			int i = EclipseOptionPane.showSaveDialog("saveDialog", this);
			if (i == EclipseOptionPane.YES_OPTION) {
				// Closing is refused until a code is entered. saveData leaves changed set, so
				// getReturnValue still reports "save".
				if (exp_code.getID().equals("")) {
					EclipseOptionPane.showErrorMessage("MaintEnt VdrExpDist 4", this, "Expense code must be entered");
					exp_code.requestFocus();
					return false;
				}
				saveData();
				return true;
			} else if (i == EclipseOptionPane.NO_OPTION) {
				changed = false;
				return true;
			}
			return false;
		}
		return true;
	}

	public String getReturnValue() {
		if (changed)
			return "save";
		return ret_val;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		// Any cell edit marks the pane changed. Only the percentage column is checked, and an
		// over-limit value is cleared and reselected.
		changed = true;
		int row = e.getRow();
		int col = e.getColumn();
		if (col == 2) {
			if (!percentOK()) {
				table.setValueAt("", row, col);
				table.selectCellAt(row, col);
			}
		}
	}

	//Marks the data as changed when rows are deleted
	public void tableChanged(TableModelEvent ev) {
		int type = ev.getType();
		// Only row deletions set the changed flag here.
		if (type == TableModelEvent.DELETE) {
			changed = true;
		}
	}

	//data members
	private EclipseTable table;
	private EMenuItem save_menu, new_menu, delete_menu; //file menu items

	private InputField exp_code;
	private boolean changed; //has anything changed
	private String vend_id;
	private boolean view_only; //view only
	// DynArray where Expense Distribution codes are stored
	private EDynArray exp_dis_code, exp_gl, exp_percent;
	private String exp_select = ""; // selected Expense Distribution code
	// int value of the position of selected code in array
	private int pos;

	/**
	 * Working copies for the code at pos: branch~account pairs and the per-row percentages.
	 */
	private EDynArray gl, percent;

	private String ret_val = ""; //return value

	private static final String CLASS_NAME = VendorExpDistribution.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
