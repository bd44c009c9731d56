/*
 * Maintains up to ten priority-colour thresholds kept in the control record
 * CUS.CALLING.QUEUE.PRIS. Attribute 1 of the record holds day limits and attribute 2 the matching
 * colours, paired by value position. frameOpened turns the record into table rows sorted on the
 * day column. Edits to the day column are checked for duplicates and for order against
 * neighbouring rows, and accepted edits set a changed flag. OK, or Yes at the close prompt, writes
 * the rows back.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableSortDescriptor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class CallingQueuePriorityMaint extends ContentPane implements ActionListener,
	TableInputChangeListener, TableModelListener, TableRowListener {
	public CallingQueuePriorityMaint() {
	}
	public void initContent() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] =  
                TableColumnFactory.createNumberColumn("Days Less Than or Equals",
		0, -1, true, true, false, false, 30, -1, -1, 0, null);
		cols[1] = 
			TableColumnFactory.createColorChooserColumn("Priority Color Chooser",
			   true, 20);
		
		table = new EclipseTable(cols, true, true);                                                                  	
		table.addTableRowListener(this);
		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(10);
		table.setEnterToTabMap();
		// The "OK" and "Cancel" labels double as the action commands that actionPerformed matches.
		EButton ok = new EButton("", "OK");
		ok.addActionListener(this);
		ok.setMnemonic('O');
		EButton cancel = new EButton("", "Cancel");
		cancel.addActionListener(this);
		cancel.setMnemonic('C');
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(ok);
		p.add(cancel);
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}
	/**
	 * Each row with a non-blank day value is written at value position i+1, so positions follow
	 * table order. For example, rows "5", blank, "10" set positions 1 and 3 and nothing at
	 * position 2.
	 */
	private void fileIt() {
		EDynArray u = new EDynArray("");
		for (int i = 0; i < table.getRowCount(); i++) {
			String id = table.getIDValueAt(i, 0);
			if (id != null && !id.trim().equals("")) {
				u.set(1, i+1, id);
				u.set(2, i+1, table.getIDValueAt(i, 1));
			}
		}
		Tools.writeRecord("CONTROL", "CUS.CALLING.QUEUE.PRIS", u);	
		changed = false;
	}
	public void tableRowChanged(TableRowEvent e) {
		if (e.getType() == 1) {
			changed = true;
		}
	}
	/**
	 * Once an insert brings the row count to 10 or more, new rows are turned off; nothing in this
	 * class turns them back on.
	 */
	public void tableChanged(TableModelEvent e) {
		if (e.getType() == TableModelEvent.INSERT && table.getRowCount() >= 10)
			table.setNewOk(false);
	}
	/**
	 * Builds one row per value of attribute 1: the day value, VM, the colour at the same position,
	 * then FM. For example, two entries give "5"+VM+colour1+FM+"10"+VM+colour2+FM. A missing
	 * record becomes an empty array, which yields no rows.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		data = Tools.readControlRecord("CUS.CALLING.QUEUE.PRIS");
		if (data == null) {
			data = new EDynArray("");
		}
		int count = Tools.dcount(data.get(1), VM);
		String s = "";
		for (int i = 1; i <= count; i++) {
			s += data.get(1,i).toString()+VM+data.get(2,i)+FM;
		}
		TableSortDescriptor sorter = new TableSortDescriptor();
		sorter.addColumn(0, 0);
		table.setData(new EDynArray(s));
		table.setSort(sorter);
	}
	public String getTitle() {
		return "Calling Queue Priority Color Maintenance";
	}
	public String getReturnValue() {
		return "";
	}
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("OK")) {
			// fileIt clears changed, so the close check that follows does not prompt again.
			if (changed)
				fileIt();
			closeWindow();
		}
		if (cmd.equals("Cancel")) {
			// Clearing the flag first lets the close check pass without asking to save.
			changed = false;
			closeWindow();
		}
	}
	/**
	 * Rejects a value whose string equals another non-blank cell in the column, ignoring row r
	 * itself. If the cell at r still reads blank, order is not checked. Otherwise the number must
	 * be at least the row above and at most the row below, and a neighbour that reads as 0 is
	 * ignored. For example, with 5 above and 10 below, 3 and 12 are rejected and 7 is accepted.
	 */
	private boolean check(int col, int r, String new_val) {
		int row = table.getRowCount();
		int val_enter = Tools.uniInt(new_val);
		for (int i =0; i < row; i++) {
			if (i == r) 
				continue;
			if (table.getIDValueAt(i, col).equals(""))
				continue;
			if (table.getIDValueAt(i, col).equals(new_val)) {
				EclipseOptionPane.showErrorMessage("check",
						this, new_val+ " Already Existed !", "Error");
				return false;
			}
		}
		if (table.getIDValueAt(r, col).equals(""))
			return true;

		int above = 0;
		int below = 0;
		if (r-1 >= 0)	
			above = Tools.uniInt(table.getIDValueAt(r-1, col));
		if (r+1 < table.getRowCount())
			below = Tools.uniInt(table.getIDValueAt(r+1, col));
		boolean err = false;
		if (val_enter < above && above != 0)
			err = true;
		else if (val_enter > below && below != 0)
			err = true;
		if (err) {
			EclipseOptionPane.showErrorMessage("check1",
					this, "The value entered must be greater than the one above it\n" +
					"and less than the one below it!");
			return false;
		}
			return true;
	}

	/**
	 * A rejected day value is put back to its old value and the cell reselected so the user can
	 * re-enter it. Colour edits are accepted without checks.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		String old_val = e.getOldID();
		String new_val = e.getNewID();
		int row = e.getRow(), col = e.getColumn();
		if (col == 0) {
			if (!check(col, row, new_val)) {
				table.setValueAtAbsolute(old_val, row, col, false);
				table.requestFocus();
				table.selectCellAt(row, col);
			}
			else
				changed = true;
		}
		else
			changed = true;
	}
	/**
	 * Yes files and closes, No discards and closes, and any other answer keeps the window open.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);
			// 6 is the dialog's "save" answer
			if (op == EclipseOptionPane.YES_OPTION) {	
				fileIt();
				return true;
			}
			else if (op == JOptionPane.NO_OPTION) {
				changed = false;
				return true;
			}
			return false;
		}
		return true;
	}
	private EclipseTable table;
	private boolean changed = false;
	/**
	 * Holds the control record as read by frameOpened; only frameOpened uses it.
	 */
	private EDynArray data;
	// field and value mark delimiters of dynamic arrays
	private static final char FM = '\u00FE';
	private static final char VM = '\u00FD';
}
