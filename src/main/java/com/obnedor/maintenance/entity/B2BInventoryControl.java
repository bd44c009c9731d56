/*
 * Edits a per-branch B2B inventory control setting kept in one MISC.DATA record whose key is
 * "B2B.INVTY.CONTROL", followed by ":" and the customer number when cn is not empty. Entering a
 * branch reads the record and finds or appends that branch's slot br_pos. The slot spans parallel
 * attributes: 1 display name, 2 lower-cased id, 3 rank, 4 basis list and 5 multiplier list. Update
 * copies the slot's basis and multiplier values into a fixed six-row table, and Save writes the
 * table back and updates the record against old_rec, the copy taken when it was read. The changed
 * flag tracks unsaved edits and controls the save prompt shown by Next and by closing.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class B2BInventoryControl extends ContentPane implements TableInputChangeListener, InputChangeListener {

    /**
     * An empty cn leaves the record key without a customer suffix and the customer cell of the
     * status bar blank.
     */
    public B2BInventoryControl(String cn, boolean view_only) {
	this.cn = cn;
	this.view_only = view_only;
    }

    /**
     * Any table cell edit marks the record as unsaved.
     */
    public void inputValueChanged(TableInputChangeEvent e) {
	changed = true;
    }

    protected JPanel topPanel() {
	branch = new BranchInputField("", 8, true, false);
	branch.setAsInitialIDField(true);
	branch.addInputChangeListener(this);
	addViewOnlyComponent(branch);

	// Rank accepts a single character from 1 to 5.
	rank = new NumberInput("rankInput");
	rank.setPreferredWidth(8);
	rank.setMaximumCharacters(1);
	rank.setMaximumRange(5);
	rank.setMinimumRange(1);
	rank.addInputChangeListener(this);
	addViewOnlyComponent(rank);

	JPanel p = new JPanel(new GridBagLayout());
	GridBagConstraints gc = Tools.createConstraints();
	gc.gridx = 0;
	gc.gridy = 0;
	gc.weightx = 0;
	p.add(new JLabel("Branch"), gc);
	++gc.gridx;
	gc.weightx = 1;
	p.add(branch, gc);
	++gc.gridx;
	gc.weightx = 0;
	p.add(new JLabel("Rank #"), gc);
	++gc.gridx;
	gc.weightx = 1;
	p.add(rank, gc);
	++gc.gridx;
	gc.fill = GridBagConstraints.BOTH;
	gc.anchor = GridBagConstraints.CENTER;
	gc.weightx = 0;
	p.add(new EButton("", "Update", 'P', this));

	return p;
    }

    /**
     * The table has six fixed rows, labelled A to F in the read-only Rank column. Basis picks from
     * a list whose first choice is empty, and Multiplier is numeric. The table stays read-only
     * until getData loads a branch.
     */
    protected void createTable() {
	EclipseTableColumn[] cols = new EclipseTableColumn[3];

	cols[0] = TableColumnFactory.createReadOnlyColumn("Rank", false, 7, 7, 7);
	cols[0].setCellRenderer(new EclipseButtonRenderer(JLabel.LEFT));
	cols[1] = TableColumnFactory.createInputTableColumn("Basis", new DataValidation(",Available,Order Point,Line Point"), -1,
		true, false, true, 15);
	cols[2] = TableColumnFactory.createNumberColumn("Multiplier", 2, 2, true, 15);

	table = new EclipseTable(cols, false, false);
	table.addTableInputChangeListener(this);
	addViewOnlyComponent(table);

	table.setSearchTableEnabled(false);
	table.setGraphEnabled(false);
	table.setSaveEnabled(false);
	table.setVisibleRowCount(6);
	table.addRow(new EDynArray("A"));
	table.addRow(new EDynArray("B"));
	table.addRow(new EDynArray("C"));
	table.addRow(new EDynArray("D"));
	table.addRow(new EDynArray("E"));
	table.addRow(new EDynArray("F"));

	table.setEditable(false);
    }

    public boolean hasExternalMenus() {
	return true;
    }

    public Component[] getExternalMenus() {
	EMenu[] menus = new EMenu[1];

	menus[0] = new EMenu("File", 'F', this, this);
	menus[0].addItem("Next", KeyEvent.VK_N, KeyEvent.VK_PERIOD, this, true, true);
	menus[0].addSeparator();
	menus[0].addItem("Maintenance Log", KeyEvent.VK_M, 0, this);
	menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
	menus[0].addSeparator();
	menus[0].addExitItem(this);

	return menus;
    }

    protected EclipseStatusBar createStatusBar() {
	EclipseStatusBar bar = new EclipseStatusBar();
	if (!cn.equals("")) {
	    bar.add("Customer : ", new JLabel(cn), .4);
	} else {
	    bar.add("", new JLabel(), .4);
	}

	bar.add("", getViewOnlyLabel(), .3);
	bar.add("", table.getLineInfoComponent(), .3);

	return bar;
    }

    public void initContent() {
	// The table must exist before createStatusBar runs, because the status bar takes the table's
	// line info component.
	createTable();

	setLayout(new BorderLayout());

	add(topPanel(), BorderLayout.NORTH);
	add(table.getScrollContainer(), BorderLayout.CENTER);
	add(createStatusBar(), BorderLayout.SOUTH);

	setTitle("B2B Inventory Control Maintenance");
    }

    public void inputValueChanged(InputChangeEvent e) {
	if (e.getSource().equals(branch)) {
	    branchEntered(e.getNewID());
	} else if (e.getSource().equals(rank)) {
	    rankEntered(e.getNewID());
	}
    }

    /**
     * Next runs only after windowCloseAllowed has resolved any unsaved changes. It then blanks the
     * basis and multiplier of all six rows, unlocks branch and rank, and resets br_pos to 1. Save
     * clears changed only when the update succeeded.
     */
    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();

	if (cmd.equals("Exit")) {
	    closeWindow();
	} else if (cmd.equals("Update")) {
	    getData();
	} else if (cmd.equals("Next")) {
	    if (windowCloseAllowed()) {
		table.setEditable(false);
		for (int i = 0; i < 6; i++) {
		    table.setValueAtAbsolute("", i, 1, false);
		    table.setValueAtAbsolute("", i, 2, false);
		}

		branch.setValue("");
		branch.setEditable(true);
		rank.setEditable(true);
		branch.resetIDFieldState();
		branch.requestFocus();
		rank.setValue("");
		br_pos = 1;
		changed = false;
	    }
	} else if (cmd.equals("Maintenance Log")) {
	    logMaint();
	} else if (cmd.equals("Save")) {
	    save();
	    if (save_ok) {
		changed = false;
	    }
	}
    }

    /**
     * Beeps and moves focus to the first empty input among branch and rank. Once both are filled,
     * they are locked so br_pos cannot change while the table is being edited.
     */
    protected void getData() {
	if (branch.getID().equals("")) {
	    Toolkit.getDefaultToolkit().beep();
	    branch.requestFocus();
	    return;
	}

	if (rank.getID().equals("")) {
	    Toolkit.getDefaultToolkit().beep();
	    rank.requestFocus();
	    return;
	}

	branch.setEditable(false);
	rank.setEditable(false);

	EDynArray basis_vals = control_rec.get(4, br_pos).raise(1);
	EDynArray mults = control_rec.get(5, br_pos).raise(1);

	for (int i = 0; i < 6; i++) {
	    table.setValueAtAbsolute(basis_vals.toString(1, i + 1), i, 1, false);
	    String id = mults.toString(1, i + 1);
	    // An empty stored multiplier is shown as "0"; save turns "0" back into an empty value, so
	    // a row left at 0 is stored empty.
	    if (id.equals("")) {
		id = "0";
	    }
	    table.setValueAtAbsolute(id, i, 2, false);
	}

	table.setEditable(!view_only);
    }

    /**
     * Rereads the record on every branch entry and keeps a string copy in old_rec for the later
     * update. A missing record starts as an empty array. For example, a record with three branches
     * gives a new branch br_pos 4, with its display name and lower-cased id set. If the read
     * fails, the error is only logged and br_pos keeps its previous value.
     */
    private void branchEntered(String new_id) {
	try {
	    rec_id = "B2B.INVTY.CONTROL";

	    if (!cn.equals("")) {
		rec_id += ":" + cn;
	    }

	    EDynArray data = Tools.readRecord("MISC.DATA", rec_id);
	    if (data == null) {
		data = new EDynArray();
	    }

	    control_rec.setValue(data);
	    old_rec.setValue(data.toString());

	    // Branches are looked up by lower-cased id in attribute 2; an unknown branch is appended at the next free
	    // position but only written on save.
	    int pos = Tools.locate(Tools.lower(new_id), control_rec, 2, 0);
	    if (pos > 0) {
		br_pos = pos;
		rank.setValue(control_rec.toString(3, pos));
	    } else {
		br_pos = control_rec.dcount(1) + 1;
		control_rec.set(1, br_pos, branch.getDisplayString());
		control_rec.set(2, br_pos, Tools.lower(branch.getID()));
		rank.setValue("");
	    }
	} catch (Exception ex) {
	    LOGGER.error("Failed to read B2B.INVTY.CONTROL from MISC.DATA table.", ex);
	}
    }

    /**
     * Writes the rank straight into control_rec at the current slot; it reaches MISC.DATA only
     * through save.
     */
    protected void rankEntered(String new_id) {
	control_rec.set(3, br_pos, new_id);
	changed = true;
    }

    /**
     * Packs every table row i into sub-position i + 1 of new basis and multiplier arrays, then
     * replaces attributes 4 and 5 at br_pos. save_ok is true only when updateRecord returns an
     * empty string. An exception sets it to false.
     */
    protected void save() {
	try {
	    EDynArray basis_vals = new EDynArray();
	    EDynArray mults = new EDynArray();

	    for (int i = 0; i < table.getRowCount(); i++) {
		String basis = table.getIDValueAt(i, 1);
		String mul = table.getIDValueAt(i, 2);
		if (mul.equals("0")) {
		    mul = "";
		}

		basis_vals.set(1, 1, i + 1, basis);
		mults.set(1, 1, i + 1, mul);
	    }

	    control_rec.set(4, br_pos, basis_vals);
	    control_rec.set(5, br_pos, mults);

	    save_ok = Tools.updateRecord(this, rec_id, control_rec, old_rec, false, "MISC.DATA").equals("");
	} catch (Exception ex) {
	    save_ok = false;
	    LOGGER.error("Failed to update MISC.DATA table.", ex);
	}
    }

    public boolean windowCloseAllowed() {
	if (changed) {
	    int op = EclipseOptionPane.showSaveDialog(this);
	    // 6 saves, 1 discards, anything else cancels
	    if (op == EclipseOptionPane.YES_OPTION) {
		save();
		// A failed save keeps the window open and leaves changed set.
		if (!save_ok) {
		    return false;
		}
		changed = false;
		return true;
	    } else if (op == EclipseOptionPane.NO_OPTION) {
		changed = false;
		return true;
	    } else {
		return false;
	    }
	}

	return true;
    }

    /**
     * Calls the B2B.INVTY.CTRL.LOG subroutine with the customer number, the record name and
     * rec_id, reads a description from argument 3, and opens a MaintenanceLog window for the same
     * MISC.DATA key.
     */
    protected void logMaint() {
	try {
	    EclipseSubroutine sub = new EclipseSubroutine("B2B.INVTY.CTRL.LOG", 4);
	    sub.setArg(0, cn);
	    sub.setArg(1, "B2B.INVTY.CONTROL");
	    sub.setArg(2, rec_id);

	    sub.call();

	    String desc = sub.getArg(3);

	    MaintenanceLog log = new MaintenanceLog("MISC.DATA", rec_id, desc);

	    EclipseWindowController.createWindow(this, log);
	} catch (Exception ex) {
	    LOGGER.error("Failed to complete call to subroutine B2B.INVTY.CTRL.LOG.", ex);
	}
    }
    private BranchInputField branch;
    private NumberInput rank;
    private EclipseTable table;
    private String cn;
    private boolean changed;
    private boolean save_ok;
    private EDynArray control_rec = new EDynArray();
    /**
     * The 1-based slot of the current branch in attributes 1 to 5 of control_rec.
     */
    private int br_pos = 1;
    private String rec_id;
    private EDynArray old_rec = new EDynArray();

    private static final Logger LOGGER = Logger.getLogger(B2BInventoryControl.class);
}
