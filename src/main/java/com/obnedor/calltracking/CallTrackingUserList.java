/*
 * Shows a one-column table for editing a list of user IDs from the caller's EDynArray. Each ID is
 * validated against VERF.USER.ID, and an ID already present in another row is rejected. Saving
 * overwrites the caller's array in place. showDialog opens the pane modally and returns OK or
 * CANCEL. The changed flag decides whether closing asks to save.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Creates a table used to maintain a list of users for various actions and selection criteria.
 *
 */
public class CallTrackingUserList extends ContentPane {

	/**
	 * This is the caller's array. saveUserList replaces its value, which is how edits reach the
	 * caller.
	 */
	private EDynArray user_list;
	private String tk_id;
	private String header;

	private EclipseTable table;

	private boolean changed;

	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";

	public CallTrackingUserList(EDynArray users, String tk_id, String header) {
		super();
		user_list = users;
		this.tk_id = tk_id;
		this.header = header;
	}

	/**
	 * changed is set true as soon as the frame opens, so closing always prompts to save even
	 * without edits. The return value starts as OK.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		table.setData(user_list.raise(1));
		changed = true;
		setReturnValue(OK);
	}

	public void initContent() {

		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createInputTableColumn(
			"", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), -1, true, false, true, 38);
		cols[0].setHeaderRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
				return new JLabel();
			}
		});

		// Marks the list changed when a row is deleted, so a removal also triggers the save
		// prompt.
		table = new EclipseTable(cols, true) {
			public void deleteRow(int row) {
				super.deleteRow(row);
				CallTrackingUserList.this.changed = true;
			}
		};
		table.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent e) {
				changed = true;
				int row = e.getRow();
				// Reject a user that is already in the list and restore the old value
				for (int i = 0; i < table.getRowCount(); i++) {
					if (!table.getIDValueAt(i, 0).equals("") &&
						table.getIDValueAt(i,0).equals(e.getNewID()) && i != row) {
						EclipseOptionPane.showErrorMessage("initContent", CallTrackingUserList.this,
							e.getNewID() + " already exists at line " + (i+1));
						table.setValueAtAbsolute(e.getOldID(), row, 0, false);
						return;
					}
				}
			}
		});
		table.setVisibleRowCount(10);
		table.addPopupItem("Select Users", this);

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Tracker ID: ", new JLabel(tk_id), 0.6);
		bar.add(table.getLineInfoComponent(), 0.4);

		JPanel p = new JPanel(new BorderLayout());
		p.add(table.getScrollContainer(), BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(header));

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);

		setTitle(header + " - " + tk_id);
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save and Exit", KeyEvent.VK_S, 'S', this);
		menus[0].addExitItem(this);
		return menus;
	}

	/**
	 * changed is cleared before closeWindow so windowCloseAllowed does not prompt a second time
	 * after the save.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		} else if (e.getActionCommand().equals("Save and Exit")) {
			saveUserList();
			setReturnValue(OK);
			changed = false;
			closeWindow();
		}
	}

	public String showDialog(ContentPane p) {
		return EclipseWindowController.showDialog(p, this, true);
	}

	/**
	 * Yes saves and returns OK. No returns CANCEL and leaves user_list untouched. Cancel keeps the
	 * window open.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showConfirmDialog(
				"windowCloseAllowed", this,
				"Do you want to save this list of users?",
				getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (op == EclipseOptionPane.YES_OPTION) {
				saveUserList();
				setReturnValue(OK);
				return true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				setReturnValue(CANCEL);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	private void saveUserList() {
		EDynArray users = new EDynArray();

        // Blank rows are dropped, and each non-blank ID is appended in table order.
        for (int i = 0; i < table.getRowCount(); i++) {
			if (!table.getIDValueAt(i,0).equals("")) {
				users.insert(1, -1, table.getIDValueAt(i, 0));
			}
		}

		user_list.setValue(users);
	}
}
