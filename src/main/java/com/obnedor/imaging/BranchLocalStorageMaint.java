/*
 * Loads per-branch temporary storage settings and one error storage location from the host
 * subroutine JAVA.IMG.BR.TEMP.LOC with a GET call, shows them in a three-column table and an input
 * field, and writes edits back with a SET call. Table edits are gathered in saveIds, one entry per
 * edited branch, and only that array is sent on save. Both change listeners set ischanged, which
 * Save clears on success and which makes closing ask whether to save. initContent must build the
 * table before displayBranches fills it, and must load before createInputField reads
 * storage_Location.
 */
package com.obnedor.imaging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class BranchLocalStorageMaint extends ContentPane implements ActionListener, TableInputChangeListener {

	/**
	 * Error storage location returned as argument 1 of the GET call; starts empty so
	 * createInputField still has a value when the load fails.
	 */
	private EDynArray storage_Location = new EDynArray();

	/**
	 * Per-branch rows returned as argument 2 of the GET call and handed straight to the table.
	 */
	private EDynArray branches;

	private EclipseTable table;

	private EclipseTableColumn value_column;

	/**
	 * Set by either listener when a value differs from its old one and cleared after a successful
	 * Save; windowCloseAllowed prompts only while it is true.
	 */
	private boolean ischanged;

	private InputField errorStorage_field;

	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			// The flag stays set when the save fails, so closing still offers to save.
			if (update())
				ischanged = false;
		}
	}

	public String getTitle() {
		return "Branch Local Storage Maintenance";
	}

	/**
	 * Sends SET, the error storage field's ID and saveIds as the three arguments; any exception is
	 * shown in a dialog and turned into false, which callers use to keep the unsaved state.
	 */
	private boolean update() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.IMG.BR.TEMP.LOC", 3);
			subr.setArg(0, "SET");
			subr.setArg(1, errorStorage_field.getID());
			subr.setArg(2, saveIds);
			subr.call();
			return true;
		} catch (Exception e) {
			EclipseOptionPane.showErrorMessage("save_err", this, "Error while saving data :" + e.getMessage());
		}
		return false;
	}

	public boolean windowCloseAllowed() {
		if (ischanged) {
			int ret_val = EclipseOptionPane.showSaveDialog("saveDialog", this);
			// Yes closes only if the save succeeds, No discards the edits, and Cancel or closing
			// the dialog keeps the window open; any other result falls through to true.
			if (ret_val == EclipseOptionPane.YES_OPTION) {
				return update();
			} else if (ret_val == EclipseOptionPane.NO_OPTION) {
				return true;
			} else if (ret_val == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			} else if (ret_val == EclipseOptionPane.CLOSED_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fires for the error storage field; the flag follows only whether its new ID differs from the
	 * old one.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		String new_val = evt.getNewID();
		String old_val = evt.getOldID();
		if (new_val.equals(old_val)) {
			ischanged = false;
		} else
			ischanged = true;
	}

	public void inputValueChanged(TableInputChangeEvent ev) {
		int pos = -1;
		int col = ev.getColumn();
		int row = ev.getRow();
		// Only the storage ID (column 1) and days (column 2) are editable; the branch column 0 is
		// read-only, so its events are ignored.
		if ((col == 1) || (col == 2)) {
			String new_val1 = ev.getNewID();
			String old_val1 = ev.getOldID();

			if (new_val1.equals(old_val1)) {
				ischanged = false;
				return;
			}

			int scount = saveIds.dcount();

			// All three cells are reread from the row, so the entry reflects the whole row
			// whichever column changed.
			String branchLoc = Tools.uniString(table.getIDValueAt(row, 0));
			String days = Tools.uniString(table.getIDValueAt(row, 2));
			String storage_Id = Tools.uniString(table.getIDValueAt(row, 1));

			// Takes the first attribute for which locate reports the branch as its first value;
			// pos stays -1 when none matches.
			for (int i = 1; i <= scount; i++) {
				pos = (saveIds.locate(branchLoc, i, 1) == 1) ? i : -1;
				if (pos > -1)
					break;
			}

			if (pos > -1) {
				// An existing entry is rewritten in place, so repeated edits of one branch keep a
				// single attribute.
				saveIds.set(pos, 1, branchLoc);
				saveIds.set(pos, 2, storage_Id);
				saveIds.set(pos, 3, days);
			} else {
				// new entry: branch, storage id and days separated by value marks
				String val = branchLoc + "\u00fd" + storage_Id + "\u00fd" + days;
				// For branch B1, storage S2 and 30 days this appends one attribute holding the
				// values B1, S2 and 30.
				saveIds.append(val);
			}

			ischanged = true;
			return;

		}
	}

	/**
	 * Needs the table to exist because setData is called on it; a SessionException leaves
	 * storage_Location and the table as they were and shows an error.
	 */
	public void displayBranches() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.IMG.BR.TEMP.LOC", 3);
			subr.setArg(0, "GET");
			subr.call();
			storage_Location = new EDynArray(subr.getArg(1));
			branches = new EDynArray(subr.getArg(2));
			table.setData(branches);
		} catch (SessionException e) {
			EclipseOptionPane.showErrorMessage("disp_err", this, "Unable to load Branch Data :" + e.getMessage());
		}
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];

		// The Save and Exit item texts are the action commands actionPerformed compares against.
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", 115, 0, this, true, false);
		menus[0].addItem("Exit", 120, 0, this);
		menus[0].addActionListener(this);

		return menus;
	}

	/**
	 * Shows the storage location loaded by displayBranches; if that load failed, storage_Location
	 * is still empty here.
	 */
	private JPanel createInputField() {
		this.errorStorage_field = new InputField("errorStorage_field", new Validation("IMG.ARCHIVES", ""), -1, true);

		errorStorage_field.addInputChangeListener(this);
		errorStorage_field.setPreferredWidth(25);
		// ID and display text are both set from the loaded location string; update later sends
		// this field's ID back.
		errorStorage_field.setID(storage_Location.toString());
		errorStorage_field.setDisplayString(storage_Location.toString());
		InputPanel storageFieldpanel = new InputPanel();
		storageFieldpanel.add("Error Storage Location", errorStorage_field);

		return storageFieldpanel;
	}

	private Container createCenterPanel() {
        // This column order fixes the indexes 0, 1 and 2 that the table listener reads.
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);
		cols[1] = TableColumnFactory.createInputTableColumn("Temporary Storage Location ID", new Validation("F:IMG.ARCHIVES", "MCU"), 20, true, false, true, 20);
		this.value_column = TableColumnFactory.createNumberColumn("Days To Delete", 3, 0, -1, true, 5);
		cols[2]= value_column;

		table = new EclipseTable(cols, false);
		table.addTableInputChangeListener(this);
		table.setGraphEnabled(false);
		table.setSaveEnabled(false);
		table.setVisibleRowCount(9);
		table.setEnterToTabMap();
		addViewOnlyComponent(table);
		return table.getScrollContainer();
	}

	public void initContent() {
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
		ELabel title_label = new ELabel("title", getTitle());
		title_label.setIcon(ImageLoader.getImageIcon("48x48/folder-documents.png"));
		title_label.setFont(title_label.getFont().deriveFont(20.0f));
		titlePanel.add(title_label);

		JPanel errorStoragePanel = new JPanel();
		errorStoragePanel.setLayout(new BoxLayout(errorStoragePanel, BoxLayout.PAGE_AXIS));
		errorStoragePanel.add(titlePanel);

		setLayout(new BorderLayout());
		// createCenterPanel must precede displayBranches, which fills the table, and
		// displayBranches must precede createInputField, which reads storage_Location.
		add(createCenterPanel(), BorderLayout.CENTER);
		displayBranches();
		errorStoragePanel.add(createInputField());
		add(errorStoragePanel, BorderLayout.NORTH);
		
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(table.getLineInfoComponent(),2,0.2);
		
		add(bar,BorderLayout.SOUTH);
	}

	/**
	 * Pending table edits, one attribute per edited branch holding branch, storage ID and days;
	 * update sends it whole as the third SET argument.
	 */
	private EDynArray saveIds = new EDynArray();

}
