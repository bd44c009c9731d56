/*
 * Edits, per branch, which product groups are selected and which of them is the default group, in
 * a three-column table loaded from CUT.GRPS.SELECT and saved through CUT.GRPS.SAVE. The choices
 * come from CUT.PROD.GRP.SELECT, called once for names of type "A" that feed the Selection editor
 * and once for names of type "G" kept in grpOnlyNames, which limit the default choices. Both lists
 * are reloaded at construction and each time the panel is selected. Table edits are written into
 * tableData by branch name and set changed, which drives the save prompt, the save and the close
 * check.
 */
package com.obnedor.maintenance;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Maintains group to branch assignments.
 */
public class CutGroupAssignMaint extends Switchable implements ActionListener, InputChangeListener, TableInputChangeListener {
	private BranchInputField branchField;
	private EclipseTable table;
	private EDynArray tableData;
	private EDynArray origData;
	/**
	 * Names of type "G"; only selected names also in this list may be offered as the default
	 * group.
	 */
	private EDynArray grpOnlyNames;
	/**
	 * Set by any table edit event, even one that leaves the value the same, and cleared only by a
	 * successful save.
	 */
	private boolean changed = false;
	private CutProductMaint parent;

	public CutGroupAssignMaint(CutProductMaint _parent, boolean _viewOnly) {
		initContent();
		parent = _parent;
		setViewOnly(_viewOnly);

	}

	public void initContent() {
		setLayout(new BorderLayout());
		branchField = new BranchInputField("cutBranch", 20, 1, false, true);
		branchField.addInputChangeListener(this);
		JPanel groupPanel = new JPanel();
		groupPanel.setLayout(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		groupPanel.add(new ELabel("branchLabel", "Br/Tr/ALL"), gc);
		gc.gridx++;
		groupPanel.add(branchField, gc);

		gc.gridx++;
		gc.weightx = 0;

		add(groupPanel, BorderLayout.NORTH);
		EclipseTableColumn[] tcols = new EclipseTableColumn[0];
		table = new EclipseTable(tcols, false);
		table.setHelpID("cutGrpAssignMainTable");

		EclipseTableColumn[] cols;

		cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createBranchColumn("Branch", false, 10);
		cols[COL_SELECTION] = TableColumnFactory.createInputTableColumn("Selection", null, -1, true, false, true, 25);
		cols[COL_SELECTION].setCellEditor(new EclipseInputFieldEditor(new DataValidation(""), 35, true, "Group Names Selection", ""));
		cols[COL_DFLT_GROUP] = TableColumnFactory.createInputTableColumn("Default Group", new DefaultDataValidation(table), 20, true, false);
		table.setColumns(cols);
		table.addTableInputChangeListener(this);
		table.setName("cutGrpAssignMainTable");
		// The Selection editor must already be set up by setColumns before its validation can be
		// replaced here.
		loadTableSelValidation();
		add(table.getScrollContainer(), BorderLayout.CENTER);
		addViewOnlyComponent(table);
	}

	@Override
	protected void wasSelected() {
		parent.changeMenuStatus();
		// Reloads the group names so that the Selection and default choices follow changes made
		// elsewhere since construction.
		loadTableSelValidation();
	}

	@Override
	protected boolean willBeDeselected() {
		if (changed) {
			int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog", parent, "Do you want to save the cut group assignment changes?");
			if (ans == EclipseOptionPane.YES_OPTION) {
				doSaveImpl();
				// If the save failed, changed is still true and the switch is refused.
				if (changed) {
					return false;
				}
			} else if (ans == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		return true;
	}

	public void frameOpened() {
		loadData();
		BranchValidation bv = (BranchValidation) branchField.getValidation();
		EDynArray dfltBrs = new EDynArray();
		if (bv.getValidatedValues("ALL", dfltBrs)) {
			branchField.setValue(dfltBrs.toString(), "ALL", true);
		}
	}

	private void loadTableSelValidation() {
		InputField inp = null;
		Object obj = null;
		// The leading comma is prepended to the type "A" names before they become the Selection
		// choice list.
		EDynArray grpNames = new EDynArray("," + getIDs("A"));
		grpOnlyNames = new EDynArray(getIDs("G"));
		// Takes the editor of the Selection column through cell (1, 1) and casts it, so that
		// column must keep an EclipseInputFieldEditor whose editor is an InputField.
		obj = table.getCellEditor(1, 1);
		inp = (InputField) ((EclipseInputFieldEditor) obj).getEditor();
		// limit the Selection column to the names loaded for type "A"
		inp.setValidation(new DataValidation(grpNames.toString()));
	}

	private void loadData() {
		EclipseSubroutine subr = new EclipseSubroutine("CUT.GRPS.SELECT", 1);
		try {
			subr.call();
			tableData = new EDynArray(subr.getArg(0));
			// Two separate copies of the same result: tableData takes edits and origData keeps the
			// loaded rows.
			origData = new EDynArray(subr.getArg(0));
		} catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine CUT.GRPS.SELECT.", e);
		}
	}

	public void doSaveImpl() {
		if (changed) {
			EclipseSubroutine subr = new EclipseSubroutine("CUT.GRPS.SAVE", 2);

			try {
				subr.setArg(0, tableData);
				subr.setArg(1, origData);
				subr.call();
				// reload both copies from the data returned by the subroutine
				tableData = new EDynArray(subr.getArg(0));
				origData = new EDynArray(subr.getArg(0));
				table.setData(tableData);
				// After the full tableData is put in the table, the branch field is reset to "ALL"
				// so it matches the unfiltered rows.
				branchField.setValue("ALL", "ALL");
				changed = false;
			} catch (SessionException e) {
				// changed stays true here, so the deselect prompt and close check still treat the
				// edits as unsaved.
				LOGGER.error("Failed to complete call to subroutine CUT.GRPS.SAVE.", e);
				EclipseOptionPane.showErrorMessage("error save", parent, "Failed to save cut group assignments.");
			}
		}
	}

	public boolean hasChanges() {
		return changed;
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(branchField)) {
			setDisplayBranches();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Save")) {
			doSaveImpl();
		}
	}

	// shows only the rows for the branches selected in the branch field
	private void setDisplayBranches() {
		EDynArray tempTableData = new EDynArray();
		EDynArray selBranches = new EDynArray(branchField.getID());

		int branchCount = tableData.dcount();
		for (int i = 1; i <= branchCount; i++) {
			// A row is kept when its branch in field 1 is found among the IDs of the branch field.
			if (selBranches.locate(tableData.get(i, 1).toString(), 1, 1) > 0) {
				tempTableData.append(tableData.get(i));
			}
		}
		table.setData(tempTableData);
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;

		// The branch of the edited view row is used to find the row in tableData, because a filter
		// can make the view row index differ from the tableData position.
		String branchName = table.getValueAt(e.getRow(), COL_BRANCH).toString();
		int rowCt = tableData.dcount();

		for (int rowPos = 1; rowPos <= rowCt; rowPos++) {
			if (tableData.toString(rowPos, 1).equals(branchName)) {
				// Table column n is stored in EDynArray field n + 1, so Selection goes to field 2
				// and Default Group to field 3.
				tableData.set(rowPos, e.getColumn() + 1, e.getNewID());
				if (e.getColumn() == 1) {
					// When the Selection changes, the default group in field 3 is cleared unless
					// it is still among the selected names; for example, a selection changed to G1
					// and G2 with default G3 clears the default.
					if (tableData.get(rowPos, 2).raise(3).locate(tableData.get(rowPos, 3).toString(), 254) < 0) {
						tableData.set(rowPos, 3, "");
						// The edited row is cleared in the view, which may be filtered, so the
						// event row is used rather than the tableData position.
						table.setValueAtAbsolute("", e.getRow(), COL_DFLT_GROUP);
					}
				}
				return;
			}
		}
	}

	// returns the names of the given type from CUT.PROD.GRP.SELECT
	private EDynArray getIDs(String type) {
		EDynArray names = new EDynArray();
		// Only the type in argument 3 is set, and the names are read back from argument 1; on any
		// exception the empty list is returned, so the choice lists become empty.
		EclipseSubroutine subr = new EclipseSubroutine("CUT.PROD.GRP.SELECT", 4);
		try {
			subr.setArg(3, type);
			subr.call();
			names = new EDynArray(subr.getArg(1));
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine CUT.PROD.GRP.SELECT.", ex);
		}
		return names;
	}

	@Override
	public boolean windowCloseAllowed() {
		if (changed) {
			//check to be sure that a default group has been set in the table for each row with a selection
			for (int i = 0; i < table.getRowCount(); i++) {
				// Each shown row is checked through the table's own data, 1-based: a row with a
				// Selection but no Default Group blocks the close, moves the switcher to index 3
				// and selects that row's Default Group cell.
				if (!table.getData().toString(i + 1, COL_SELECTION + 1, 1).equals("") && table.getData().toString(i + 1, COL_DFLT_GROUP + 1, 1).equals("")) {
					getSwitcher().getSelector().setSelectedIndex(3);
					EclipseOptionPane.showErrorMessage("noDefault", parent, "Must Define Default Group");
					table.selectCellAt(i, 2);
					return false;
				}
			}
		}
		return true;
	}

	/*
	 * offers as default group choices the group names selected in the
	 * Selection column of the selected row, sorted
	 */
	private class DefaultDataValidation extends DataValidation {
		EclipseTable table;

		public DefaultDataValidation(EclipseTable table) {
			this.table = table;
		}

		@Override
		public int validate(InputField field, Object word, boolean help, String validation_mode) {
			// Reads the Selection cell of the selected row and raises it by 2 so its names become
			// values of field 1.
			EDynArray newVal = new EDynArray(table.getValueAt(table.getSelectedRow(), 1)).raise(2);
			EDynArray sortBy = new EDynArray();
			EDynArray sorted = new EDynArray();

			int cnt = newVal.dcount(1);
			for (int x = 1; x <= cnt; x++) {
				String id = newVal.get(1, x).toString();
				// Only names in grpOnlyNames are kept; they are kept in order by uppercase key,
				// and a name whose uppercase form is already present is skipped. For example, "b",
				// "A" and "a" give "A" then "b".
				if (Tools.locate(id, grpOnlyNames, 1, 1) > 0) {
					String sort = id.toUpperCase();
					int pos = Tools.locate(sort, sortBy, 1, "AL");
					if (pos < 0) {
						// A negative result from locate means the key was not found, and its
						// negation is the position that keeps sortBy in order; sorted gets the
						// original spelling at the same position.
						sortBy.insert(-pos, sort);
						sorted.insert(-pos, id);
					}
				}

			}
			// Joins the kept names with commas in place of char 254 and prefixes a comma to build
			// the default choice list.
			setDataList("," + sorted.toString().replace((char) 254, ','));
			return super.validate(field, word, help, validation_mode);
		}
	}

	/**
	 * Column indices of the table; the matching EDynArray field of a row is one more.
	 */
	private final int COL_BRANCH = 0;
	private final int COL_SELECTION = 1;
	private final int COL_DFLT_GROUP = 2;
	private static final Logger LOGGER = Logger.getLogger(CutGroupAssignMaint.class);

}
