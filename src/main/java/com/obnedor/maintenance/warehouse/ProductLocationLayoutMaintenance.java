/*
 * Maintains a per-branch product location layout, stored as a control record keyed by the branch
 * ID. The record holds a delimiter flag, a bar code delimiter flag, and parallel lists of heading,
 * character count and format code. Choosing a branch runs loadData, which first offers to save
 * pending edits and then copies the record into the check boxes and a three-column table. Edits
 * set the shared changed flag, and Save runs update, which checks each row and writes the record
 * back. The Save menu item stays disabled until a branch has been loaded.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductLocationLayoutMaintenance extends ContentPane implements ActionListener, TableInputChangeListener,
		InputChangeListener, TableRowListener {
	/**
	 * Handles menu and check box commands; toggling either check box only marks the screen as
	 * changed, and the record itself is set on save.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			update();
		} else if (cmd.equals("delim")) {
			changed = true;
			// While the check box is selected, the label next to it shows the delimiter as (-).
			if (delim.isSelected())
				delim_label.setText("(-)");
			else
				delim_label.setText("");
		} else if (cmd.equals("bar delim")) {
			changed = true;
		}
	}

	/**
	 * Returns false when a row fails a check, leaving changed true; by then fields 1 and 3 and
	 * some list values of rec may already be set, and windowCloseAllowed uses the false result to
	 * keep the window open.
	 */
	private boolean update() {
		// Write the control data and the table to the data file. Move the
		// data over the rec as it is being written.

		if (delim.isSelected())
			rec.set(3, 1, "-");
		else
			rec.set(3, 1, "");

		if (bar_delim.isSelected())
			rec.set(1, 1, "-");
		else
			rec.set(1, 1, "");

		EDynArray data = table.getData();
		int ct = data.dcount();
		// Fields 5, 6 and 7 are cleared first so that rows removed from the table do not remain
		// from an earlier save.
		rec.set(5, "");
		rec.set(6, "");
		rec.set(7, "");
		String hdr, chr, fmt;
		int chars;
		// ctr numbers only the rows that are kept, so rows with a blank heading are dropped and
		// the lists stay compact; e.g. table rows 1 and 3 with headings and a blank row 2 are
		// written as values 1 and 2.
		int ctr = 1;
		for (int i = 1; i <= ct; i++) {
			hdr = data.toString(i, 1, 1);
			chr = data.toString(i, 2, 1);
			chars = Tools.uniInt(chr);
			fmt = data.toString(i, 3, 1);
			if (!hdr.equals("")) {
				if (chr.equals("")) {
					EclipseOptionPane.showErrorMessage("update1", this, "Number of characters is required.");
					// Table cells are addressed from zero while data rows count from one, hence i
					// - 1.
					table.selectCellAt(i - 1, 1);
					return false;
				}
				if (fmt.equals("")) {
					EclipseOptionPane.showErrorMessage("update2", this, "Format is required.");
					table.selectCellAt(i - 1, 2);
					return false;
				}
				// The format code needs one character per declared character, e.g. Chars 4 accepts
				// 'AA##' but rejects 'A#'.
				if (fmt.length() != chars) {
					EclipseOptionPane.showErrorMessage("update3", this,
							"Format code must be the length defined in 'Chars'.");
					table.selectCellAt(i - 1, 1);
					return false;
				}
				rec.set(5, ctr, hdr);
				rec.set(6, ctr, chr);
				rec.set(7, ctr, fmt);
				ctr++;
			}
		}

		// Only reached when every row with a heading passed the checks, so a table that fails them
		// is never written.
		Tools.writeRecord("CONTROL", "PROD.LOCATION.LAYOUT~" + br, rec);

		changed = false;
		return true;
	}

	/**
	 * Runs whenever the branch changes; if the user cancels the save prompt, the previous branch
	 * and its data stay on screen.
	 */
	public void loadData() {
		// Copy the contents of the rec to the table and the
		// other fields.

		if (!windowCloseAllowed())
			return;

		// br is kept so that update writes to the same record key that was read.
		br = branch_input.getID();
		rec = Tools.readControlRecord("PROD.LOCATION.LAYOUT~" + br);
		delim.setSelected(false);
		bar_delim.setSelected(false);
		delim_label.setText("");
		// A missing record starts as a new empty one, so a later save creates it.
		if (rec == null) {
			rec = new EDynArray();
			table.clearTable();
		} else {
			if (rec.toBoolean(3, 1)) {
				delim.setSelected(true);
				delim_label.setText("(-)");
			}
			if (rec.toBoolean(1, 1))
				bar_delim.setSelected(true);

			// Copy data from rec to table...
			EDynArray tbldata = new EDynArray();
			// The row count comes from field 5 alone, and fields 6 and 7 are read at the same
			// positions as the headings.
			int ct = rec.dcount(5);
			for (int i = 1; i <= ct; i++) {
				tbldata.set(i, 1, rec.get(5, i));
				tbldata.set(i, 2, rec.get(6, i));
				tbldata.set(i, 3, rec.get(7, i));
			}
			table.setData(tbldata);
		}

		// Save becomes available only once a branch has been loaded, since update writes under the
		// key in br.
		setMenusEnabled(true);
	}

	public void inputValueChanged(InputChangeEvent ev) {
		loadData();
	}

	/**
	 * Any edit in the table marks the screen as changed, and only then is the Format column
	 * checked.
	 */
	public void inputValueChanged(TableInputChangeEvent ev) {
		// Check for valid format code inputed...
		changed = true;

		int row = ev.getRow();
		int col = ev.getColumn();
		String fmt = table.getIDValueAt(row, 2);
		if (col == 2) {
			char val;
			for (int i = 0; i < fmt.length(); i++) {
				val = fmt.charAt(i);
				// Any other character rejects the whole entry; the cell gets its previous value
				// back and is reselected so the user can retype it.
				if (val != ' ' && val != 'A' && val != '#') {
					Toolkit.getDefaultToolkit().beep();
					EclipseOptionPane.showErrorMessage("inputValueChanged", this,
							"Format codes may only contain spaces, 'A', or '#'.");
					table.setValueAtAbsolute(ev.getOldID(), row, col, false);
					table.selectCellAt(row, col);
					return;
				}
			}
		}
	}

	public void tableRowChanged(TableRowEvent ev) {
		if (ev.getType() == TableRowEvent.ROW_DELETED)
			changed = true;
	}

	/**
	 * Yes saves, and closing is allowed only if update passes its checks; No discards the edits;
	 * any other answer, such as cancelling the dialog, keeps the window open.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			int ret_val = EclipseOptionPane.showSaveDialog(this);
			if (ret_val == EclipseOptionPane.YES_OPTION)
				return update();
			else if (ret_val == EclipseOptionPane.NO_OPTION) {
				changed = false;
				return true;
			}

			return false;
		}

		return true;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		// menus is kept in a field so setMenusEnabled can reach the Save item at index 0; the
		// separator and Exit item follow it.
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 0, this);

		return menus;
	}

	/**
	 * Relies on menus having been built by getExternalMenus first.
	 */
	private void setMenusEnabled(boolean enabled) {
		menus[0].getItem(0).setEnabled(enabled);
	}

	private JPanel createTopPanel() {
		branch_input = new BranchInputField("branch_input", 15, false);
		branch_input.setPreferredWidth(15);
		branch_input.setAsInitialIDField(true);
		branch_input.addInputChangeListener(this);

		delim_label = new JLabel("", JLabel.LEFT);
		delim = new EclipseCheckBox("delim", "Delimiter");
		delim.setActionCommand("delim");
		delim.addActionListener(this);

		bar_delim = new EclipseCheckBox("bar_delim", "Delimiter in Bar Code");
		bar_delim.setActionCommand("bar delim");
		bar_delim.addActionListener(this);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.WEST;
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		panel.add(Tools.createLabel("Branch", 'B', branch_input), gc);
		panel.add(Box.createHorizontalStrut(5), gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(branch_input, gc);
		gc.gridy = 1;
		gc.gridwidth = 1;
		panel.add(Box.createHorizontalStrut(5), gc);
		panel.add(delim, gc);
		panel.add(Box.createHorizontalStrut(5), gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(delim_label);
		gc.gridwidth = 1;
		gc.gridy = 2;
		panel.add(Box.createHorizontalStrut(5), gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(bar_delim, gc);

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return panel;
	}

	private Container createCenterPanel() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createInputTableColumn("Heading", new Validation("", ""), 15, false, false);
		cols[1] = TableColumnFactory.createNumberColumn("Chars", 0, 0, true, 8);
		cols[2] = TableColumnFactory.createInputTableColumn("Format", new Validation("", "MCU"), 10, false, false);

		table = new EclipseTable(cols);
		table.setHelpID("locationTable"); // set help url key
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		table.addTableRowListener(this);
		return table.getScrollContainer();
	}

	/**
	 * Save starts disabled because no branch has been loaded yet.
	 */
	public void frameOpened(EclipseFrameEvent ev) {
		setMenusEnabled(false);
	}

	/**
	 * rec starts empty so update has a record to fill even before a control record is read.
	 */
	public void initContent() {
		rec = new EDynArray();
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		pack();
		setTitle("Location Layout");
	}

	protected BranchInputField branch_input;
	protected EclipseTable table;
	protected EclipseCheckBox delim;
	protected EclipseCheckBox bar_delim;
	protected boolean changed;
	protected EDynArray rec;

	private EMenu[] menus;
	private String br;
	private JLabel delim_label;
}
