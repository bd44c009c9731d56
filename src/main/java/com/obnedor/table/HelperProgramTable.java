package com.obnedor.table;

import com.obnedor.ImageLoader;
import com.obnedor.inputs.PropertiesDialogInput;
import com.obnedor.system.EFileChooser;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * This provides a JTable interface for associating helper programs with file
 * extensions.
 *
 */
public class HelperProgramTable extends JTable {

	private static final Logger LOGGER = Logger.getLogger(HelperProgramTable.class);

	public HelperProgramTable() {
		// The table starts with one blank row; that trailing blank row is the entry slot every
		// other method keeps at the end.
		super(new DefaultTableModel(new Object[][] { { "", "" } }, new Object[] { "Extensions",
				"Program To Open" }));

		initTable();
	}

	public void clearTable() {
		// Stops one short so the trailing blank entry row survives; an empty model would make this
		// negative and the loop does nothing.
		int del_ct = getRowCount() - 1; // ignore the last row
		DefaultTableModel mdl = (DefaultTableModel) getModel();
		for (int i = 0; i < del_ct; i++) {
			mdl.removeRow(0);
		}
	}

	public void addEntry(String ext, String pgm) {
		if (ext == null || ext.equals("") || pgm == null || pgm.equals(""))
			return;

		// first, look for an existing program row with the same name
		int row_ct = getRowCount();
		// With no row sorting after ext, the new row goes just above the blank entry row.
		int ins_pos = row_ct - 1; // default to before the last row
		for (int i = 0; i < row_ct; i++) {
			// A program already in the table absorbs the new extension into its comma list instead
			// of getting a second row.
			if (getValueAt(i, 1).equals(pgm)) {
				ext = (String) getValueAt(i, 0) + "," + ext;
				setValueAt(ext, i, 0);
				return;
			}
			// Keeps the last row whose extensions sort after ext, so the insert point is only
			// alphabetical when rows are already in order.
			if (ext.compareTo((String) getValueAt(i, 0)) < 0) {
				ins_pos = i;
			}
		}

		// otherwise, add a new row in alphabetical position
		((DefaultTableModel) getModel()).insertRow(ins_pos, new String[] { ext, pgm });

	}

	/**
	 * get the array of settings from the table. storing extensions separately so that
	 * we can support multiple extensions with one helper program.
	 *
	 * @return an array of pairs: extensions & helper programs
	 */
	public String[][] getAllEntries() {
		ArrayList result = new ArrayList();

		int row_ct = getRowCount();
		for (int i = 0; i < row_ct; i++) {
			// Splitting on commas turns a row like "TXT,LOG" into two pairs sharing one program;
			// the blank row yields no tokens.
			StringTokenizer tok = new StringTokenizer((String) getValueAt(i, 0), ",");
			String pgm = (String) getValueAt(i, 1);
			while (tok.hasMoreTokens()) {
				result.add(new String[] { tok.nextToken(), pgm });
			}
		}
		// A pre-sized array of length zero lets toArray return a correctly typed String[][].
		return (String[][]) result.toArray(new String[0][2]);
	}

	private void initTable() {
		// set the editors
		TableColumn col = getColumn(getColumnName(0));
		col.setCellEditor(new ExtCellEditor());
		col = getColumn(getColumnName(1));
		col.setCellEditor(new PgmCellEditor());

		// add bindings to insert or delete rows from the keyboard
		ActionMap amap = getActionMap();
		amap.put("insert-row", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				insertRow();
			}
		});
		amap.put("delete-row", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				deleteRow();
			}
		});
		InputMap imap = getInputMap();
		// Alt+Insert and Alt+Delete are let through by processKeyBinding, which blocks other Alt
		// combinations.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.ALT_MASK), "insert-row");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.ALT_MASK), "delete-row");

		// set various display properties
		setRowHeight(21);
		setSurrendersFocusOnKeystroke(true);
		getTableHeader().setReorderingAllowed(false);
		// A zero preferred viewport leaves sizing to the enclosing layout.
		setPreferredScrollableViewportSize(new Dimension(0, 0));
	}

	private void insertRow() {
		int row = getSelectedRow();
		// Does nothing without a selection; the blank row is inserted above the selected one and
		// reselected.
		if (row >= 0) {
			((DefaultTableModel) getModel()).insertRow(row, new String[] { "", "" });
			setRowSelectionInterval(row, row);
		}
	}

	private void deleteRow() {
		int resel_row = -1;
		int[] rows = getSelectedRows();
		// Removes from the highest index down so earlier removals don't shift the indices still to
		// be removed.
		for (int i = rows.length - 1; i >= 0; i--) {
			// The trailing blank entry row is never deleted.
			if (rows[i] < getRowCount() - 1) {
				// Remembers the lowest selected row so the selection lands there afterwards.
				if (i == 0)
					resel_row = rows[i];
				((DefaultTableModel) getModel()).removeRow(rows[i]);
			}
		}
		if (resel_row >= 0)
			setRowSelectionInterval(resel_row, resel_row);
	}

	public boolean isCellEditable(int row, int column) {
		boolean editable = super.isCellEditable(row, column);

		// Rows whose program is "Internal Viewer" are read-only in both columns.
		if (getValueAt(row, 1).equals("Internal Viewer"))
			editable = false;

		return editable;
	}

	/**
	 * we want to make sure that no special characters bubble up to the user-alterable
	 * bindings
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Swallows Ctrl keystrokes and Alt keystrokes other than Insert and Delete so they don't
		// reach outer bindings.
		if (pressed
				&& ((e.getModifiers() == KeyEvent.ALT_MASK && e.getKeyCode() != KeyEvent.VK_INSERT && e
						.getKeyCode() != KeyEvent.VK_DELETE) || e.getModifiers() == KeyEvent.CTRL_MASK)) {
			return false;
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	public void editingStopped(ChangeEvent e) {
		// editingRow is captured first because super.editingStopped clears it.
		int row = editingRow;

		super.editingStopped(e);

		// if we're editing the last row, add another
		if (row == getRowCount() - 1
				&& (!getValueAt(row, 0).equals("") || !getValueAt(row, 1).equals(""))) {
			((DefaultTableModel) getModel()).addRow(new String[] { "", "" });
		}
	}

	/**
	 * private class used to provide a file selector for program cells
	 */
	private static class PgmCellEditor extends AbstractCellEditor implements ActionListener,
			TableCellEditor {
		public PgmCellEditor() {
			ImageIcon image = ImageLoader.getImageIcon("folder_icon.gif");
			field = new PropertiesDialogInput(image, "input-button");

			field.getTextField().addActionListener(this);
			field.addActionListener(this);
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			field.setText(value.toString());
			field.getTextField().selectAll();
			return field;
		}

		public Object getCellEditorValue() {
			return field.getText();
		}

		// Mouse events start editing only on a double click
		public boolean isCellEditable(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				return ((MouseEvent) anEvent).getClickCount() >= 2;
			}
			return true;
		}

		public void actionPerformed(ActionEvent e) {
			// Enter in the text field commits; any other source is the folder button and opens a
			// chooser.
			if (e.getSource() == field.getTextField()) {
				fireEditingStopped();
			}
			else {
				try {
					EFileChooser fc = new EFileChooser(HelperProgramTable.class);
					fc.setMultiSelectionEnabled(false);
					int res = fc.showOpenDialog(field);
					// A cancelled chooser leaves the cell still in edit.
					if (res == JFileChooser.APPROVE_OPTION) {
						String path = fc.getSelectedFile().getAbsolutePath();
						field.setText(path);
						fireEditingStopped();
					}
				}
				catch (HeadlessException he) {
					LOGGER.error("Failed to set eclipse table row coloring.", he);
				}
			}
		}

		protected PropertiesDialogInput field;
	}

	/**
	 * private class used to provide parsing/formatting for extension cells
	 */
	private static class ExtCellEditor extends AbstractCellEditor implements TableCellEditor,
			ActionListener {
		public ExtCellEditor() {
			field = new JTextField();
			field.addActionListener(this);
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			field.setText(value.toString());
			field.selectAll();
			return field;
		}

		// Normalizes the extension list: strips leading dots, drops empty entries, upper-cases
		public Object getCellEditorValue() {
			StringBuffer result = new StringBuffer();

			StringTokenizer tok = new StringTokenizer(field.getText(), ",");
			char delim = 0;
			while (tok.hasMoreTokens()) {
				String token = tok.nextToken().trim();
				if (token.startsWith(".")) {
					// A lone "." is dropped; otherwise one leading dot is stripped, so " .txt,
					// ,doc" becomes "TXT,DOC".
					if (token.length() == 1)
						continue;
					token = token.substring(1);
				}
				// The first token gets no separator; every later one is preceded by a comma.
				if (delim == 0)
					delim = ',';
				else
					result.append(delim);
				result.append(token.toUpperCase());
			}

			return result.toString();
		}

		// Mouse events start editing only on a double click
		public boolean isCellEditable(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				return ((MouseEvent) anEvent).getClickCount() >= 2;
			}
			return true;
		}

		public void actionPerformed(ActionEvent e) {
			fireEditingStopped();
		}

		private JTextField field;
	}
}
