/*
 * Edits the prepared SELECT statements of a report source, with a prompt and a prompt type for
 * each %?% placeholder in the statement. The statements, prompts and types sit in fields 11, 12
 * and 13 of the source, and the same position in each field belongs to one statement. Opening the
 * frame calls select, which loads the chosen statement into the text area. Each edit to the text
 * rebuilds the table from the placeholder count. Save and close run check before writing all three
 * fields back at currentPos.
 */
package com.obnedor.reports.export.util;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectStatementsMaintenance extends ContentPane {

	protected EclipseReportSource file;
	protected TextAreaInput stmArea;
	protected EclipseTable table;
	/**
	 * One-based position of the edited statement inside fields 11 to 13; select sets it and save
	 * and Delete use it.
	 */
	protected int currentPos = 0;
	/**
	 * TYPE_IDS and TYPE_DISPS are parallel lists, so the id at a position has its display name at
	 * the same position.
	 */
	protected final EDynArray TYPE_IDS = new EDynArray("1\u00fd2\u00fd3\u00fd4\u00fd5");
	protected final EDynArray TYPE_DISPS = new EDynArray("Date\u00fdBranch\u00fdText\u00fdNumber\u00fdBoolean");
	public static final String OK = "ok";
	public static final String CANCEL = "cancel";
	/**
	 * Set by any text or table edit and cleared by save; windowCloseAllowed asks to save only
	 * while it is true.
	 */
	protected boolean changed = false;

	public SelectStatementsMaintenance(EclipseReportSource file) {
		super("Select Statement Maintenance");
		this.file = file;
	}

	public void initContent() {
		String s = "<html>The Prepared Statement Text Is:<font color=red>%?%</font><br>";
		s += "For Example: SELECT ENTITY WITH NAME=\"<font color=blue>%?%]\"</font></html>";
		JLabel l = new JLabel(s);
		stmArea = new TextAreaInput("s1", 5, 80);
		stmArea.addInputChangeListener(this);

		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createInputTableColumn("Prepared Value Prompt", null, 60, true, false, true, 60);
		cols[1] = TableColumnFactory.createInputTableColumn("Prompt Type", new DataValidation(TYPE_IDS, TYPE_DISPS),
				20, true, false, true, 20);
		table = new EclipseTable(cols, false);
		table.addTableInputChangeListener(this);

		JPanel p = new JPanel(new BorderLayout());
		p.add(l, BorderLayout.NORTH);
		p.add(stmArea, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
	}

	protected void select() {
		EDynArray sel = new EDynArray(file.getField(11));
		// Adds a "New" entry at position -1, so the list offers one more row than there are saved
		// statements.
		sel.set(1, -1, "New");

		MenuTableDialog d = new MenuTableDialog(this, sel, sel);
		d.setTitle("Report Source Select Statements");
		d.showDialog();
		// The dialog row is zero-based and the fields are one-based, hence the +1.
		currentPos = d.getSelectedRow() + 1;
		String stm = file.getField(11, currentPos);
		stmArea.setID(Tools.raise(stm));
		// The table is emptied first, because setUpTable keeps the rows already in the table and
		// would carry over the previous statement's prompts.
		table.setData(new EDynArray());
		setUpTable();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		} else if (e.getActionCommand().equals("Delete")) {
			EDynArray sel = new EDynArray(file.getField(11));
			EDynArray prompts = new EDynArray(file.getField(12));
			EDynArray types = new EDynArray(file.getField(13));
			// The entry at currentPos is deleted from all three fields together, so they stay
			// aligned.
			sel.delete(1, currentPos);
			prompts.delete(1, currentPos);
			types.delete(1, currentPos);
			file.setField(11, sel);
			file.setField(12, prompts);
			file.setField(13, types);
			setReturnValue(OK);
			clearAllFields();
			// Reopens the selector, because currentPos no longer points at a valid statement.
			select();
		} else if (e.getActionCommand().equals("Save & Close")) {
			if (save()) {
				closeWindow();
			}
		}
	}

	public void frameOpened(EclipseFrameEvent e) {
		select();
	}

	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;
	}

	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(stmArea)) {
			setUpTable();
			changed = true;
		}
	}

	/**
	 * Counts %?% matches by splitting. split drops trailing empty pieces, so a string ending in a
	 * placeholder yields one piece fewer. "A=%?% B" gives two pieces and a count of 1. "A=%?%
	 * B=%?%" also gives two pieces, but it ends with the placeholder, so the count is 2.
	 */
	protected int getPlaceHolderCount(String s) {
		// generate the regular expression to test for a match
		String h = "%\\?%";
		// test for a match
		String[] test = s.split(h);
		// report on the number of matches
		int count = test.length - 1;
		if (s.endsWith("%?%")) {
			count = test.length;
		}
		return count;

	}

	protected void setUpTable() {
		String stm = stmArea.getID().replace('\u00fd', ' ');
		int reCount = getPlaceHolderCount(stm);
		EDynArray td = new EDynArray();
		// One table row is built per placeholder; prompts and types already in the table are kept,
		// others are filled in from the saved ones at the same index, and extra placeholders get
		// empty rows.
		int rows = table.getRowCount();
		for (int i = 1; i <= reCount; i++) {
			td.set(i, 1, i <= rows ? table.getIDValueAt(i - 1, 0) : file.getField(12, currentPos, i));
			String type = i <= rows ? table.getIDValueAt(i - 1, 1) : file.getField(13, currentPos, i);
			// The id is looked up in TYPE_IDS, and the display name at that position is added for
			// the dropdown cell: if locate gives 3, disp is "Text".
			int pos = Tools.locate(type, TYPE_IDS, 1, 0);
			String disp = TYPE_DISPS.toString(1, pos);
			String val = type + "ü" + disp;
			td.set(i, 2, val);
		}
		table.setData(td);
	}

	public boolean windowCloseAllowed() {
		if (changed) {
			// Yes saves and closes only if save succeeds, No discards the changes, and any other
			// choice keeps the window open.
			int opt = EclipseOptionPane.showSaveDialog(this);
			if (opt == EclipseOptionPane.YES_OPTION) {
				return save();
			} else if (opt == EclipseOptionPane.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this);
		menus[0].addItem("Save & Close", 'S', 'S', this);
		menus[0].addItem("Delete", 'D', 'D', this);
		menus[0].addExitItem(this);
		return menus;
	}

	protected boolean check() {
		String msg = "";
		String stm = stmArea.getID().replace('\u00fd', ' ');
		int reCount = getPlaceHolderCount(stm);
		// A row count that differs from the placeholder count fails first. Otherwise any row with
		// an empty prompt or type fails.
		if (reCount != table.getRowCount()) {
			msg = "Number of prompts is not the same as the prepared place holder (%?%)";
		} else {
			for (int i = 0; i < table.getRowCount(); i++) {
				if (table.getIDValueAt(i, 0).equals("") || table.getIDValueAt(i, 1).equals("")) {
					msg = "Please enter the prompt text and the prompt type";
				}
			}
		}
		if (msg.equals("")) {
			return true;
		} else {
			EclipseOptionPane.showErrorMessage("s2", this, msg);
			return false;
		}
	}

	protected boolean save() {
		// Nothing is written unless check passes.
		if (!check()) {
			return false;
		}
		String id = stmArea.getID().replace('\u00fd', ' ');
		file.setField(11, currentPos, id);
		EDynArray t = new EDynArray();
		EDynArray p = new EDynArray();
		for (int i = 0; i < table.getRowCount(); i++) {
			// Prompts and types are stored as sub-values 1..n under position currentPos, in table
			// row order.
			p.set(1, 1, i + 1, table.getIDValueAt(i, 0));
			t.set(1, 1, i + 1, table.getIDValueAt(i, 1));
		}
		file.setField(12, currentPos, p);
		file.setField(13, currentPos, t);
		setReturnValue(OK);
		changed = false;
		return true;
	}
}
