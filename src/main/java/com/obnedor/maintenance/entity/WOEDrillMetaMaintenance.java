/*
 * Edits the meta ids and their value lists attached to a drill record. The record is held in a new
 * EDynArray built from the one passed in. frameOpened fills a table of id, read-only description
 * and values through the WOE.DRILL.MET.DATA subroutine. Each id typed into column 0 fills in its
 * description. Save writes the non-empty rows into attributes 3 and 4 of the held record, which
 * the caller reads with getDrillRec, and getReturnValue then reports OK or CANCEL.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

public class WOEDrillMetaMaintenance extends ContentPane
		implements TableInputChangeListener {

	private EclipseTable table;
	private String drill_path;

	private EDynArray drill_rec;

	private boolean changed;

	public WOEDrillMetaMaintenance(String drill_path, EDynArray drill_rec) {
		this.drill_path = drill_path;
		this.drill_rec = new EDynArray(drill_rec);
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;
		if (e.getColumn() == 0)
			enterNewID(e.getNewID(), e.getRow());
	}

	/**
	 * The first "~"-separated field of the id chooses the branch. KEY ids display "KEYWORD" while
	 * column 0 keeps the full id, and the description is blanked. FAM ids read their description
	 * from WORK.MISC with argument 3, and any other id reads from PDW.META with argument 1. A null
	 * record gives an empty description, and any exception is only logged.
	 */
	protected void enterNewID(String id, int row) {
		try {
			if (Tools.field(id, "~", 1).equals("KEY")) {
				table.setDisplayValueAt("KEYWORD", row, 0, false);
				table.setIDValueAt(id, row, 0, false);
				table.setValueAtAbsolute("", row, 1, false);
			} else if (Tools.field(id, "~", 1).equals("FAM")) {
				EDynArray desc = Tools.readRecord("WORK.MISC", id, 3);
				if (desc == null)
					desc = new EDynArray();
				table.setValueAtAbsolute(desc.toString(), row, 1, false);
			} else {
				EDynArray desc = Tools.readRecord("PDW.META", id, 1);
				if (desc == null)
					desc = new EDynArray();
				table.setValueAtAbsolute(desc.toString(), row, 1, false);
			}
		} catch (Exception ex) {
			LOGGER.error("Could not set table value based on record read.", ex);
		}
	}

	protected void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createInputTableColumn("Meta ID",
				new Validation("S:VERF.WOE.META.VAL", ""), -1, true, false,
				true, 12);
		cols[1] = TableColumnFactory.createReadOnlyColumn(
				"Meta Description", false, 20);
		cols[2] = new EclipseTableColumn(
				"Values",
				new EclipseInputFieldEditor(null, -1, true, "Multiple Values",
						""), new EclipseDisplayRenderer(), null, true, 38);
		table = new EclipseTable(cols);
		table.setHelpID("WOEDrillMetaMaintTable");
		table.setGraphEnabled(false);
		table.addTableInputChangeListener(this);
		// The description column is never editable. Values can be edited only when the row has an
		// id and that id doesn't start with "FAM".
		table.setEditabilityVerifier(new EditabilityVerifier() {
			@Override
			public boolean verifyEditability(int row, int col) {
				if (col == 1)
					return false;
				if ((col == 2)
						&& (WOEDrillMetaMaintenance.this.table.getIDValueAt(
								row, 0).equals("")))
					return false;
				if ((col == 2)
						&& (WOEDrillMetaMaintenance.this.table.getIDValueAt(
								row, 0).startsWith("FAM")))
					return false;
				return true;
			}
		});
	}

	public void initContent() {
		createTable();
		EclipseStatusBar bar = new EclipseStatusBar();
		// The bar splits its width 0.4/0.4/0.2 between the drill path, an empty spacer and the
		// table's line info.
		bar.add("Drill ID : ", new JLabel(this.drill_path), .4);
		bar.add("", new JLabel(), .4);
		bar.add("", table.getLineInfoComponent(), .2);
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
		setTitle("WOE Drill Meta Imformation Maintenance");
	}

	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", 'S', 'S', this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}

	protected void getData() {
		// The record goes in as argument 0 and the table data comes back in argument 1. If the
		// call throws, the error is logged and the table is left unfilled.
		EclipseSubroutine sub = new EclipseSubroutine("WOE.DRILL.MET.DATA", 2);
		sub.setArg(0, this.drill_rec);
		try {
			sub.call();
			EDynArray data = new EDynArray(sub.getArg(1));
			table.setData(data);
		} catch (Exception ex) {
			LOGGER.error(
					"Failed to complete subroutine call to WOE.DRILL.MET.DATA.",
					ex);
		}
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		getData();
	}

	public EDynArray getDrillRec() {
		return this.drill_rec;
	}

	public void save() {
		// Attributes 3 and 4 are replaced in full on every save. Rows with an empty id are
		// skipped, and index advances only for kept rows, so the two lists stay aligned. For
		// example, ids in rows 0 and 2 become entry 1 and entry 2.
		EDynArray metas = new EDynArray();
		EDynArray vals = new EDynArray();
		int index = 1;
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getIDValueAt(i, 0).equals(""))
				continue;
			metas.set(1, index, table.getIDValueAt(i, 0));
			// Each row's values pass through raise(1) before being stored at the same index as the
			// row's meta id.
			EDynArray values = new EDynArray(table.getIDValueAt(i, 2))
					.raise(1);
			vals.set(1, index, values);
			index++;
		}
		drill_rec.set(3, metas);
		drill_rec.set(4, vals);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit"))
			closeWindow();
		else if (e.getActionCommand().equals("Save")) {
			save();
			ret_val = OK;
			changed = false;
		}
	}

	public String getReturnValue() {
		return ret_val;
	}

	@Override
	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				save();
				ret_val = OK;
				return true;
			}
			if (op == EclipseOptionPane.NO_OPTION) {
				ret_val = CANCEL;
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Stays CANCEL until a save, from the menu or the close prompt, sets it to OK.
	 */
	private String ret_val = CANCEL;
	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";

	private static final Logger LOGGER = Logger
			.getLogger(WOEDrillMetaMaintenance.class);
}
