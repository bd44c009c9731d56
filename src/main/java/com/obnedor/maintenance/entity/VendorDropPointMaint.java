/*
 * Edits which branches serve as drop points for each home branch of a vendor entity. The data is
 * held in two parallel arrays: position i of drop_point_data holds the drop-point list for the
 * branch at position i of br_ids. Choosing a home branch in the header loads its list into a
 * two-column table, with names fetched by GET.BRS.NAMES. Cell edits are checked against other
 * branches' lists. Save copies the table back into the arrays and then into the entity, and the
 * changed flag drives the prompt shown on close.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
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
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Listens to menu commands, to table cell edits and to changes in the header branch field.
 */
public class VendorDropPointMaint extends ContentPane implements ActionListener, TableInputChangeListener, InputChangeListener {

	/**
	 * Splits the DROP_POINT and BR_IDS fields into arrays whose entries line up by position,
	 * starting at 1.
	 */
	public VendorDropPointMaint(Entity entity, boolean view_only) {
		this.entity = entity;
		this.view_only = view_only;
		name = entity.getField(Entity.NAME).toString();
		drop_point_data = new EDynArray(Tools.raise(entity.getField(Entity.DROP_POINT)));
		br_ids = new EDynArray(Tools.raise(entity.getField(Entity.BR_IDS)));
	}
	
	/**
	 * The table must be built before the status bar, because createStatusBar reads
	 * table.getLineInfoComponent().
	 */
	public void initContent() {
		setLayout(new BorderLayout());
		add(namePanel(), BorderLayout.NORTH);
		add(createTable(), BorderLayout.CENTER);
		add(createStatusBar(view_only), BorderLayout.SOUTH);
	}
	// A branch already listed as a drop point of another branch
	// may not be chosen
	private boolean checkThisBranch(String br) {
		// Scans every other branch's list and stops at the first one containing br. For example,
		// if br_ids is [A, B] and B's list holds C, choosing C finds a match at i = 2, shows the
		// error and returns false.
		String other_branch = null;
		int ct = drop_point_data.dcount();
		for (int i = 1; i <= ct; i++) {
			// A branch's own entry is skipped, so its own list never blocks it.
			if (!br.equals(br_ids.get(i).toString())) {
				int pos = Tools.locate(br, new EDynArray(Tools.raise(drop_point_data.get(i))), 0);
				if (pos > 0) {
					other_branch = br_ids.get(i).toString();
					break;
				}

			}
		}

		if (other_branch != null) {
			EclipseOptionPane.showErrorMessage("MaintEnt VdrDrpPntMaint 1", this, "Branch " + other_branch
					+ " is defined as drop point for " + br + ". Branch " + br
					+ " may not be defined as a drop point");
			return false;
		}
		return true;
	}

	public void frameOpened(EclipseFrameEvent e) {
		name_field.setDisplayString(entity.getField(Entity.NAME).toString());
		setTitle("Vendor Drop Point Maintenance - " + entity.getField(Entity.NAME));
		// Focus starts on the branch field, since the table stays empty until a branch is chosen.
		branch.requestFocus();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Delete"))
			delete();
		else if (cmd.equals("Save"))
			save();
	}

	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(branch)) {
			if (!checkThisBranch(e.getNewID())) {
				// A rejected choice puts back the previous ID and display text, and the table is
				// left unchanged.
				branch.setValue(e.getOldID(), e.getOldDisplayString());
				return;
			}
			EDynArray home_brs = new EDynArray();
			// A branch with no entry yet keeps an empty list, so the table shows only the branch
			// itself.
			int pos = Tools.locate(e.getNewID(), br_ids, 0);
			if (pos > 0) {
				home_brs.setValue(Tools.raise(drop_point_data.get(pos)));
			}
			// check to see if new branch is in list
			int br_pos = Tools.locate(e.getNewID(), home_brs, 0, "AR");
			// The branch is inserted only when it is absent from its own list, so the table always
			// lists the home branch as a row.
			if (br_pos < 0) {
				home_brs.insert(br_pos, e.getNewID());
			}
			// update table
			display(home_brs);
		}
	}

	/**
	 * Sends the lowered ID list as argument 0 and reads names from argument 1. It then builds one
	 * row per name: the ID, one delimiter, the name, with a second delimiter only between rows. If
	 * the call fails, the error is logged and the table keeps its previous contents.
	 */
	public void display(EDynArray home_br) {
		EDynArray home_brs = new EDynArray(Tools.lower(home_br));
		EclipseSubroutine sub = new EclipseSubroutine("GET.BRS.NAMES", 2);
		sub.setArg(0, home_brs);
		try {
			sub.call();
			EDynArray names = new EDynArray(sub.getArg(1));
			int ct = names.dcount(1);
			String s = "";
			for (int i = 1; i <= ct; i++) {
				s = s + home_brs.get(1, i).toString() + (char) 253 + names.get(1, i).toString();
				if (i != ct) {
					s = s + (char) 254;
				}
			}
			table.setData(new EDynArray(s));
		} catch (Exception ex) {
			LOGGER.error("Failed to complete subroutine call to GET.BRS.NAMES", ex);
		}
	}

	public String getTitle() {
		return "Vendor Drop Point Maintenance";
	}

	/**
	 * Rejects edits to the row holding the header branch. It also rejects branches refused by
	 * checkBranch, restoring the old cell value in both cases. Otherwise it fills the name column.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {

		int row = e.getRow();
		int col = e.getColumn();
		String id = e.getNewID();
		String old_id = e.getOldID();

		// only a new entry is OK if branch already exists
		if (old_id.equals(branch.getID()) && !branch.getID().equals("")) {
			showErrorNoChange(old_id);
			table.setValueAtAbsolute(old_id, row, col, false);
			return;
		}

		if (!checkBranch(id)) {
			table.setValueAtAbsolute(old_id, row, col, false);
			return;
		}

		// get branch name
		EDynArray br_name = Tools.readRecord("TERRITORY", id, 1);
		// With no TERRITORY record, the ID itself is shown as the name.
		if (br_name == null)
			br_name = new EDynArray(id);
		table.setValueAtAbsolute(br_name.toString(), row, 1, false);

		changed = true;
	}

	/**
	 * Checks whether the entered branch is already in the drop point list
	 * of another branch
	 */
	private boolean checkBranch(String br) {
		int ct = drop_point_data.dcount();
		for (int i = 1; i <= ct; i++) {
			String br_id = br_ids.get(i).toString();
			if (!br.equals(br_id)) {
				EDynArray test_brs = new EDynArray(Tools.raise(drop_point_data.get(i)));
				int test_ct = test_brs.dcount();
				for (int j = 1; j <= test_ct; j++) {
					if (br.equals(test_brs.get(j).toString())) {
						if (br.equals(br_id)) {
							showErrorNoChange(br);
							return false;
						}

						int op = showChangePermittedError(br);
						if (op == 1) {
							test_brs.delete(j);
							drop_point_data.set(i, new EDynArray(Tools.lower(test_brs)));
							return true;
						}
						return false;

					}
				}
			}

		}
		return true;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * The item labels are the command strings matched in actionPerformed.
	 */
	public Component[] getExternalMenus() {
		menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", 'S', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Delete", 'D', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		return menus;
	}

	/**
	 * Returns "OK" after any save, and an empty string otherwise.
	 */
	public String getReturnValue() {
		return ret_val;
	}

	protected JPanel createTable() {
		JPanel p = new JPanel(new BorderLayout());

		EclipseTableColumn[] col = new EclipseTableColumn[2];
		col[0] = TableColumnFactory.createBranchColumn("Branch ID", true, 15, false, false, 15);
		col[1] = TableColumnFactory.createReadOnlyColumn("Branch Name", false, 25);

		// Deleting a row counts as an unsaved change.
		table = new EclipseTable(col) {
			public void deleteRow(int row) {
				super.deleteRow(row);
				changed = true;
			}
		};
		p.setLayout(new BorderLayout());
		table.addTableInputChangeListener(this);
		table.setHelpID("dropTable");
		p.add(table.getScrollContainer(), BorderLayout.CENTER);
		return p;
	}

	private JPanel namePanel() {
		name_field = new InputField("name_inp", null, 20, false);
		name_field.setDisplayString(name);
		name_field.setEditable(false);
		branch = new BranchInputField("branch_inp", 20, false, true);
		branch.addInputChangeListener(this);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		p.add(new JLabel("Vendor Name  "), gc);
		p.add(Tools.createLabel("Drop Point Branch", 'B', branch), gc);
		gc.gridx = 1;
		gc.weightx = 1.0;
		p.add(name_field, gc);
		p.add(branch, gc);
		return p;
	}

	protected EclipseStatusBar createStatusBar(boolean view_only) {
		EclipseStatusBar status_bar = new EclipseStatusBar();

		JLabel vonly_label = new ELabel("vonly_lbl");
		vonly_label.setForeground(Color.red);
		if (view_only)
			vonly_label.setText("View Only");

		JLabel en_id = new ELabel("enID_lbl");

		if (entity != null) {
			en_id.setText("Vendor : " + entity.getID());
		}

		// The three weights, 0.3, 0.4 and 0.3, sum to 1.
		status_bar.add("", en_id, 0.3);
		status_bar.add("", vonly_label, 0.4);
		status_bar.add("", table.getLineInfoComponent(), 0.3);

		return status_bar;
	}

	private int showChangePermittedError(String br) {
		int op = EclipseOptionPane.showConfirmDialog("MaintEnt VdrDrpPntMaint 2", this, "Branch " + br
				+ " is already defined as the drop point for this branch. Do you want to change it?",
				"Drop Point Branch", EclipseOptionPane.YES_NO_OPTION);
		// Any answer other than No is treated as Yes.
		if (op == EclipseOptionPane.NO_OPTION) {
			return 0;
		} else
			return 1;
	}

	private void showErrorNoChange(String br) {
		EclipseOptionPane.showErrorMessage("MaintEnt VdrDrpPntMaint 3", this, "Branch " + br
				+ " is already defined as the drop point for this branch. No change permitted!");
	}

	/**
	 * Deletes from both arrays at the same position, so they stay aligned. The table and header
	 * are cleared even when the branch had no entry.
	 */
	private void delete() {
		int op = EclipseOptionPane.showConfirmDialog("MaintEnt VdrDrpPntMaint 4", this, "Are you sure you want to delete this drop point?", "Delete",
				EclipseOptionPane.YES_NO_OPTION);
		if (op != EclipseOptionPane.YES_OPTION)
			return;

		int pos = Tools.locate(branch.getID(), br_ids, 0);
		if (pos > 0) {
			br_ids.delete(pos);
			drop_point_data.delete(pos);
			changed = true;
		}
		table.clearTable();

		branch.setValue("");
	}

	public void save() {
		EDynArray brs = new EDynArray();
		// Every row except the last is copied into value positions 1, 2 and so on.
		for (int i = 0; i < table.getRowCount() - 1; i++) {
			brs.set(1, i + 1, table.getIDValueAt(i, 0));
		}

		int pos = Tools.locate(branch.getID(), br_ids, 0);
		// An unlisted branch is written at position -1 in both arrays, keeping them parallel.
		if (pos < 0) {
			pos = -1;
			br_ids.set(pos, branch.getID());
			drop_point_data.set(pos, brs);
		} else {
			drop_point_data.set(pos, brs);
		}

		// The entity sees edits only here; delete and checkBranch change only the arrays.
		entity.setField(Entity.DROP_POINT, Tools.lower(drop_point_data));
		entity.setField(Entity.BR_IDS, Tools.lower(br_ids));

		ret_val = "OK";
		changed = false;
	}

	public boolean windowCloseAllowed() {
		// View-only panes never prompt. Choosing Cancel keeps the window open.
		if (changed && !view_only) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				save();
				changed = false;
				return true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				changed = false;
				return true;
			}
			return false;

		}
		return true;
	}

	// data members
	private String ret_val = ""; //return value
	private EclipseTable table; //table for data
	private Entity entity;
	private boolean changed; //has anything changed
	/**
	 * Drop-point lists, one per position in br_ids.
	 */
	private EDynArray drop_point_data;
	private BranchInputField branch;
	private InputField name_field;
	private String name; //name of entity
	private boolean view_only; //view only mode
	private EMenu[] menus;
	/**
	 * Home branch IDs, parallel to drop_point_data.
	 */
	private EDynArray br_ids;

	private static final Logger LOGGER = Logger.getLogger(VendorDropPointMaint.class);
}
