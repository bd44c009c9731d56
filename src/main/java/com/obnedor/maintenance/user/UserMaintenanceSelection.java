/*
 * Shows a dialog for editing the maintenance-user list and, for each user, an append type.
 * frameOpened turns the caller's parallel maint_users and append_flags arrays into rows of a
 * two-column table. Column 0 holds a validated user ID with the user's name, and column 1 holds
 * the append type. save() rewrites those same array objects in place, so the caller sees the
 * result through its own references. The return value "save" tells the caller that a save
 * happened.
 */
package com.obnedor.maintenance.user;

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
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class UserMaintenanceSelection extends ContentPane {

	public UserMaintenanceSelection(EDynArray maint_users, EDynArray append_flags) {
		super("Maintenance User Selection");

		this.maint_users = maint_users;
		this.append_flags = append_flags;
	}

	public void initContent() {
		createTable();
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), "Center");
		add(createStatusBar(), "South");
	}

	public void frameOpened(EclipseFrameEvent e) {
		EDynArray data = new EDynArray();

		// Flag "2" shows as User ID and "1" as Group ID. Any other value, including empty, shows
		// as Group&User ID, which save() stores back as empty.
		int ct = maint_users.dcount(1);
		EDynArray names = Tools.convertIDS(maint_users, "TINITIALS;X;X;3");
		// If the name lookup returns null, rows still list the IDs but with blank names.
		if (names == null) {
			names = new EDynArray();
		}

		for (int i = 1; i <= ct; i++) {
			data.set(i, 1, 1, maint_users.toString(1, i));
			data.set(i, 1, 2, names.toString(2, i, 1));
			if (append_flags.toString(1, i).equals("2")) {
				data.set(i, 2, "User ID");
			} else if (append_flags.toString(1, i).equals("1")) {
				data.set(i, 2, "Group ID");
			} else {
				data.set(i, 2, "Group&User ID");
			}
		}

		table.setData(data);
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addExitItem(this);
		return menus;
	}

	public void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];

		cols[0] = TableColumnFactory.createInputTableColumn("User Name",
			new Validation("S:VERF.USER.ID", "TINITIALS;X;X;3"), -1, true, false, 35);

		cols[1] = TableColumnFactory.createInputTableColumn("Append Name",
			new DataValidation(",Group ID,User ID,Group&User ID"), 15, true, false, 18);

		table = new EclipseTable(cols) {
			public void deleteRow(int row) {
				// Deleting a row counts as an edit, so closing the dialog afterwards prompts for a
				// save.
				UserMaintenanceSelection.this.changed = true;
				super.deleteRow(row);
			}
		};

		table.setEnterToTabMap();
		table.setHelpID("userTable");

		table.setEditabilityVerifier(new EditabilityVerifier() {
			public boolean verifyEditability(int row, int col) {
				// The append type stays locked until the row has a user ID.
				if (col == 1 && table.getIDValueAt(row, 0).equals("")) {
					return false;
				}
				return true;
			}
		});

		table.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent e) {
				int col = e.getColumn();
				int row = e.getRow();

				if (col == 0) {
					for (int i = 0; i < table.getRowCount(); i++) {
						if (!e.getNewID().equals("") && table.getIDValueAt(i, 0).equals(e.getNewID()) && i != row) {
							EclipseOptionPane.showErrorMessage("createTable", UserMaintenanceSelection.this,
								e.getNewID() + " already exists at line " + (i + 1));
							table.setValueAtAbsolute(e.getOldID() + "\u00fc" + e.getOldDisplayString(), row, col, false);
							table.selectCellAt(row, col);
							return;
						}
					}
				}

				// A newly entered user with no append type defaults to User ID.
				if (col == 0 && table.getDisplayValueAt(row, 1).equals("")) {
					table.setValueAtAbsolute("User ID", row, 1, false);
				}

				changed = true;
			}
		});
	}

	protected EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(new JLabel(), 0.7);
		bar.add(table.getLineInfoComponent(), 0.3);

		return bar;
	}

	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				save();
				setReturnValue("save");
				return true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				// Choosing No still reports "save" if an earlier Save in this session has already
				// rewritten the arrays.
				setReturnValue(saved ? "save" : "");
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Blank rows are skipped and positions are packed together. Rows A, blank, B become users 1
	 * and 2, so the two arrays stay aligned.
	 */
	protected void save() {
		maint_users.setValue("");
		append_flags.setValue("");

		int index = 1;
		for (int i = 0; i < table.getRowCount(); i++) {
			if (!table.getIDValueAt(i, 0).equals("")) {
				maint_users.set(1, index, table.getIDValueAt(i, 0));
				if (table.getIDValueAt(i, 1).equals("User ID")) {
					append_flags.set(1, index, "2");
				} else if (table.getIDValueAt(i, 1).equals("Group ID")) {
					append_flags.set(1, index, "1");
				} else {
					append_flags.set(1, index, "");
				}
				index++;
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		} else if (e.getActionCommand().equals("Save")) {
			// Save writes into the caller's arrays at once, while the dialog stays open.
			if (changed) {
				save();
				setReturnValue("save");
				saved = true;
				changed = false;
			}
		}
	}

	private EclipseTable table;
	private EDynArray maint_users;
	private EDynArray append_flags;
	private boolean changed = false;
	/**
	 * Records that the arrays have been rewritten at least once, so discarding later edits still
	 * reports a change.
	 */
	private boolean saved = false;
}
