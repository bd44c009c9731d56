/*
 * Edits, per branch, the cutting branches and one default cutting branch in a three-column table
 * loaded from CUT.BRS.SELECT and written back through CUT.BRS.SAVE. frameOpened loads the rows
 * into two copies, tableData for edits and origData as loaded, and then sets the branch field.
 * setDisplayBranches and doSaveImpl are the only places that fill the table. Table edits are
 * copied into tableData by branch name and set the changed flag, which willBeDeselected and
 * doSaveImpl check before prompting or saving.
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
 * Maintains Cutting Branch options for Products.
 */
public class CutBranchMaint extends Switchable implements ActionListener, InputChangeListener, TableInputChangeListener {
	private BranchInputField branchField;
	private EclipseTable table;
	/**
	 * Working copy of all rows, with field 1 holding the branch, 2 the cutting branches and 3 the
	 * default; the table may show only a filtered part of it.
	 */
	private EDynArray tableData;
	/**
	 * Rows as last loaded or saved, passed as the second save argument next to the edited
	 * tableData.
	 */
	private EDynArray origData;
	/**
	 * Set by a table edit that changes a value and cleared only by a successful save.
	 */
	private boolean changed = false;
	private CutProductMaint parent;

	/**
	 * initContent does not use parent, so building the components before parent is assigned works;
	 * setViewOnly comes last so that it sees the table registered by addViewOnlyComponent.
	 */
	public CutBranchMaint(CutProductMaint _parent, boolean _viewOnly) {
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
		table.setHelpID("cutBranchMainTable");

		EclipseTableColumn[] cols;

		cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createBranchColumn("Branch", false, 10);
		cols[1] = TableColumnFactory.createInputTableColumn("Cutting Branch", null, -1, true, false, true, 25);
		cols[1].setCellEditor(new EclipseInputFieldEditor(new BranchValidation(), 35, true, "Cutting Branch", ""));
		// The Default Branch column gets its choices from DefaultDataValidation, which reads the
		// Cutting Branch cell of the selected row.
		cols[2] = TableColumnFactory.createInputTableColumn("Default Branch", new DefaultDataValidation(table), 20, true, false);
		table.setColumns(cols);
		table.addTableInputChangeListener(this);
		table.setName("cutBranchMainTable");
		add(table.getScrollContainer(), BorderLayout.CENTER);
		addViewOnlyComponent(table);
	}

	@Override
	protected void wasSelected() {
		parent.changeMenuStatus();
	}

	@Override
	protected boolean willBeDeselected() {
		// Yes saves and still blocks the switch if the save failed, because changed then stays
		// true; Cancel blocks it; No lets it go with the unsaved edits left in tableData.
		if (changed) {
			int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog", parent, "Do you want to save the cut branch changes?");
			if (ans == EclipseOptionPane.YES_OPTION) {
				doSaveImpl();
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
		// The branch field is set only when "ALL" validates to a list of branches.
		if (bv.getValidatedValues("ALL", dfltBrs)) {
			branchField.setValue(dfltBrs.toString(), "ALL", true);
		}
	}

	private void loadData() {
		EclipseSubroutine subr = new EclipseSubroutine("CUT.BRS.SELECT", 1);
		try {
			subr.call();
			// Two separate EDynArray objects are built from the same result, so edits to tableData
			// leave origData unchanged.
			tableData = new EDynArray(subr.getArg(0));
			origData = new EDynArray(subr.getArg(0));
		} catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine CUT.BRS.SELECT.", e);
		}
	}

	// saves the changed rows through the CUT.BRS.SAVE subroutine
	public void doSaveImpl() {
		if (changed) {
			EclipseSubroutine subr = new EclipseSubroutine("CUT.BRS.SAVE", 2);

			try {
				subr.setArg(0, tableData);
				subr.setArg(1, origData);
				subr.call();
				// reload both copies from the data returned by the subroutine
				tableData = new EDynArray(subr.getArg(0));
				origData = new EDynArray(subr.getArg(0));
				// The table is given every row here, whatever branches the branch field still
				// selects.
				table.setData(tableData);
				changed = false;
			} catch (SessionException e) {
				LOGGER.error("Failed to complete call to subroutine CUT.BRS.SAVE.", e);
				EclipseOptionPane.showErrorMessage("error save", parent, "Failed to save cut branches.");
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
			// A row is kept when its branch in field 1 is among the IDs of the branch field;
			// locate returns a position above zero when found.
			if (selBranches.locate(tableData.get(i, 1).toString(), 1, 1) > 0) {
				tempTableData.append(tableData.get(i));
			}
		}
		table.setData(tempTableData);
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		// An edit that only changes letter case, such as "ab" to "AB", is ignored and does not set
		// changed.
		if (!e.getOldID().equalsIgnoreCase(e.getNewID())) {
			changed = true;

			// The branch name is read from the shown row and matched in tableData, because with a
			// filter active the view row index and the tableData position differ.
			String branchName = table.getValueAt(e.getRow(), 0).toString();
			int rowCt = tableData.dcount();
			
			for (int rowPos = 1; rowPos <= rowCt; rowPos++) {
				if (tableData.toString(rowPos, 1).equals(branchName)) {
					// Table columns count from 0 and EDynArray fields from 1, so column 1 (Cutting
					// Branch) is stored in field 2.
					tableData.set(rowPos, e.getColumn() + 1, e.getNewID());
					if (e.getColumn() == 1) {
						// After the cutting branches change, the default in field 3 is kept only
						// if it is still among them; for example, cutting branches changed to A
						// and B with default C clears the default.
						if (tableData.get(rowPos, 2).raise(3).locate(tableData.get(rowPos, 3).toString(), 254) < 0) {
							tableData.set(rowPos, 3, "");
							// Writes to the shown row of the event, not the tableData position,
							// which may differ when a filter is active.
							table.setValueAtAbsolute("", e.getRow(), 2);
						}
					} 
					// Only the first row with the matching branch name is updated.
					return;
				}
			}
		}
	}

	@Override
	protected boolean windowCloseAllowed() {
		return true;
	}

	/*
	 * limits the default branch choices to the branches entered
	 * in the cutting branch column of the selected row
	 */
	private class DefaultDataValidation extends DataValidation{
		/**
		 * The panel's table, read on each validation to find the selected row.
		 */
		EclipseTable table;

		public DefaultDataValidation(EclipseTable table) {
			this.table = table;
		}

		@Override
		public int validate(InputField field, Object word, boolean help, String validation_mode) {
			EDynArray newVal = new EDynArray(table.getValueAt(table.getSelectedRow(), 1));
			// Takes the first value of the selected row's Cutting Branch cell and replaces each
			// char 251 with a comma to build the comma-separated list of allowed defaults.
			setDataList("," + newVal.toString(1, 1, 1).replace((char)251 , ','));
			return super.validate(field, word, help, validation_mode);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(CutBranchMaint.class);

}
