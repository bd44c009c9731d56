/*
 * Edits the cut-product settings: a warning cut limit, a maximum cut limit, an auto-launch flag
 * and a per-branch settings table. Loading locks the CUT.PRODUCTS and CUT.PROD.GRP control
 * records, fills in blank defaults and fetches all branch rows through CUT.BRS.SETTINGS.SELECT
 * into tableData. The branch field then filters which of those rows the table shows. Edits write
 * directly into cutRec and tableData and set changed, and saving sends both records and tableData
 * to CUT.UPD.REC.BRS. Both locks are released when the tab is left or the window closes.
 * frameOpened must load data before any edit, because the change handlers dereference cutRec and
 * tableData.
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
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.switcher.Switchable;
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
import javax.swing.JSeparator;

public class CutSettingsMaint extends Switchable implements ActionListener,
															InputChangeListener, 
															TableInputChangeListener{

	private EclipseCheckBox autoLaunchCheckBox;

	private NumberInput warnLevelField;

	private NumberInput failLevelField;

	/**
	 * Attribute 2, value 1 holds the auto-launch flag as "1" or "0"; attribute 6 holds the warning
	 * level and attribute 7 the maximum level.
	 */
	private EDynArray cutRec;
	private EDynArray cutBRRec;
	
	/**
	 * Set by any settings or table edit, including rejected ones, and cleared by a successful
	 * doSaveImpl or a reload in wasSelected.
	 */
	private boolean changed = false;

	private CutProductMaint parent;
	
	private EclipseTable table;
	
	private BRShipViaValidation ship_via_validation;

	private BranchInputField branchField;
	
	/**
	 * Holds every branch row loaded from the subroutine, with the branch ID in value 1; the table
	 * only ever shows a filtered copy of it.
	 */
	private EDynArray tableData;
	
	private static final Logger LOGGER = Logger.getLogger(CutSettingsMaint.class);
	
	public CutSettingsMaint(CutProductMaint _parent,boolean _viewOnly) {
		// initContent runs before parent is assigned, so nothing in it may use parent; setViewOnly
		// comes last so it covers the components registered there.
		initContent();
		parent = _parent;
		this.setViewOnly(_viewOnly);
	}

	private void initContent() {
		GridBagConstraints gc;
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel settingsPanel = new JPanel();
		autoLaunchCheckBox = new EclipseCheckBox("autoLaunch", "Launch Cut Product Window Automatically");
		warnLevelField = new NumberInput("warn");
		failLevelField = new NumberInput("fail");
		branchField = new BranchInputField("cutBranch", 20, 1, false, true);

		autoLaunchCheckBox.addInputChangeListener(this);
		warnLevelField.addInputChangeListener(this);
		failLevelField.addInputChangeListener(this);
		branchField.addInputChangeListener(this);

		warnLevelField.setPreferredWidth(4);
		failLevelField.setPreferredWidth(4);

		// Settings panel (North)
		
		settingsPanel.setLayout(new GridBagLayout());
		this.setLayout(new BorderLayout());
		gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridy++;
		gc.gridx = 0;
		gc.gridwidth = 1;
		settingsPanel.add(new ELabel("groupName", "Line Item Cuts Allowed Before Warning Message"), gc);
		gc.gridx++;
		gc.weightx = 1;
		settingsPanel.add(warnLevelField, gc);
		
		gc.gridy++;
		gc.gridx = 0;
		gc.gridwidth = 2;
		gc.weightx = .5;
		settingsPanel.add(new ELabel("groupName", "Maximum Number of Cuts Allowed Per Line Item"), gc);
		gc.gridx++;
		gc.weightx = 1;
		settingsPanel.add(failLevelField, gc);
		
		gc.gridy++;
		gc.gridx = 0;
		gc.gridwidth = 2;
		gc.weightx = .5;
		settingsPanel.add(new JSeparator(JSeparator.HORIZONTAL), gc);
		
		// AutoLaunch
		gc.gridy++;
		gc.gridx = 0;
		settingsPanel.add(autoLaunchCheckBox, gc);

		gc.gridy++;
		gc.gridx = 0;
		gc.gridwidth = 2;
		gc.weightx = .5;
		settingsPanel.add(new JSeparator(JSeparator.HORIZONTAL), gc);
		
		panel.add(settingsPanel,BorderLayout.NORTH);
		
		JPanel branchPanel = new JPanel();
		branchPanel.setLayout(new GridBagLayout());
		GridBagConstraints gc2 = Tools.createConstraints();
		gc2.gridx = 0;
		branchPanel.add(new ELabel("branchLabel", ("Br/Tr/ALL")),gc2);
		gc2.gridx++;
		branchPanel.add(branchField,gc2);
		gc2.gridx++;
		gc2.weightx = 0;
		panel.add(branchPanel, BorderLayout.CENTER);
		
		this.add(panel,BorderLayout.NORTH);

		// Parameters Table (Center)
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createBranchColumn("Branch", false, 10);
		ship_via_validation = new BRShipViaValidation();
		cols[1] = TableColumnFactory.createInputTableColumn("Ship Via(s) for Auto Processing", ship_via_validation, -1,
				true, false, 20,"Ship Via Selection","ship_via_auto");
		cols[2] = TableColumnFactory.createInputTableColumn("Disable RF for Auto Processing", new YNValidation(), -1,
				true, false, 20);
		cols[3] = TableColumnFactory.createInputTableColumn("Disable Staging Order", new YNValidation(), -1,
				true, false, 20);
		cols[4] = TableColumnFactory.createInputTableColumn("Exclude RF Pick Groups", new Validation("", "MCU"), -1,
				true, false, 15,"Exclude Pick Group Selection","pick_group");
		cols[5] = TableColumnFactory.createInputTableColumn("Create Staged Tote", new YNValidation(), -1,
				true, false, 20);

		table = new EclipseTable(cols, false) {
			@Override
			public boolean isCellEditable(int row, int col) {
				// The validation string is rewritten with this row's branch before a ship-via cell
				// is edited; a row whose branch ID is 10 gets "S:VERF.BR.SHIPVIA,10,S".
				if (col == 1) {
					ship_via_validation.setValidationString("S:VERF.BR.SHIPVIA," + table.getIDValueAtAbsolute(row, 0) + ",S");
				}
				return super.isCellEditable(row,col);
			}
		};
		table.setHelpID("ship_auto_by_branch");
		table.addTableInputChangeListener(this);
		add(table.getScrollContainer(),BorderLayout.CENTER);

		addViewOnlyComponent(autoLaunchCheckBox);
		addViewOnlyComponent(failLevelField);
		addViewOnlyComponent(warnLevelField);
		addViewOnlyComponent(branchField);
		addViewOnlyComponent(table);

	}

	@Override
	protected void wasSelected() {
		parent.changeMenuStatus();
		// Reloads and re-locks only if a previous load happened; reloading drops unsaved edits, so
		// changed is reset.
		if (cutRec != null) {
			loadData();
			setDisplayBranches();
			changed = false;
		}
	}

	public void frameOpened() {
		loadData();
		BranchValidation bv = (BranchValidation)this.branchField.getValidation();
		EDynArray dfltBrs = new EDynArray();
		// The branch field is filled only when validating "ALL" succeeds, giving the table its
		// default branch filter.
		if(bv.getValidatedValues("ALL", dfltBrs))
			branchField.setValue(dfltBrs.toString(), "ALL", true);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
			if (cmd.equals("Save")) {
				doSave();
			} 
	}

	public void inputValueChanged(InputChangeEvent e) {
		
		// Branch filter changes only redisplay rows and do not mark the tab changed.
		if(e.getSource().equals(branchField)){
			setDisplayBranches();
			return;
		}
		
		// Set before validation, so an edit that is rejected and reverted still counts as a
		// change.
		changed = true;
		if (e.getSource().equals(autoLaunchCheckBox)) {
			cutRec.set(2, 1, autoLaunchCheckBox.getValue());
		} else if (e.getSource().equals(warnLevelField)) {
			// Warn level edits use Tools.uniInt, as the fail branch does.
			int failLevel = Tools.uniInt(failLevelField.getID());
			int warnLevel = Tools.uniInt(warnLevelField.getID());
			// A blank or zero maximum is compared as 100. For example, warning 30 with maximum 0
			// is accepted, while warning 50 with maximum 40 is rejected and the field reverts to
			// attribute 6.
			if (failLevel == 0) 
				failLevel = 100;
			if (warnLevel > failLevel) {	
				String msg = "Number of cuts allowed before displaying a warning must be less than maximum number of cuts.";
				EclipseOptionPane.showMessageDialog("warn_msg", parent, msg);
				warnLevelField.setValue(cutRec.get(6));
			} else {
				cutRec.set(6, warnLevel);
			}
		} else if (e.getSource().equals(failLevelField)) {
			int failLevel = Tools.uniInt(failLevelField.getID());
			int warnLevel = Tools.uniInt(warnLevelField.getID());
			// A zero maximum becomes 100 and is stored as 100. A value of 120 is rejected, and a
			// maximum below the warning level reverts to attribute 7.
			if (failLevel == 0) 
				failLevel = 100;
			if (failLevel > 100) {	
				String msg = "Maximum number of cuts allowed per line item is 100.";
				EclipseOptionPane.showMessageDialog("fail_msg", parent, msg);
				failLevelField.setValue(cutRec.get(7));
			} else if (failLevel < warnLevel) {	
				String msg = "Maximum number of cuts must be greater than Number of cuts allowed before displaying a warning.";
				EclipseOptionPane.showMessageDialog("fail_msg2", parent, msg);
				failLevelField.setValue(cutRec.get(7));
			} else {
				cutRec.set(7,failLevel);
			}
		} 
	}

	private void loadData() {

		// Each lock error can close the window, but a record is still returned and the rest of the
		// load continues.
		cutRec = lockControlRecord("CUT.PRODUCTS");
		cutBRRec = lockControlRecord("CUT.PROD.GRP");

		// An empty group record is seeded with defaults so the save subroutine always receives
		// populated attributes.
		if (cutBRRec.equals("")) {
			cutBRRec.set(1, "System Default");
			cutBRRec.set(2, "0");
			cutBRRec.set(4, "cut\u00fdparallel");
			cutBRRec.set(5, "Per Cut\u00fdPer Cut");
			cutBRRec.set(6, "0\u00fd0");
			cutBRRec.set(7, "0\u00fd0");
		}
		
		// These defaults fill only blank attributes and do not set changed, so they reach the
		// database only with a later save.
		if (cutRec.get(2, 1).equals("")) {
			cutRec.set(2, 1, "0");
		}
		autoLaunchCheckBox.setSelected(cutRec.toString(2,1).equals("1"));
		
		if (cutRec.get(5, 1).equals("")) {
			cutRec.set(5, 1, "60");
		}
		if (cutRec.get(6).equals("")) {
			cutRec.set(6, "20");
		}
		if (cutRec.get(7).equals("")) {
			cutRec.set(7, "100");
		}
		warnLevelField.setValue(cutRec.get(6));
		failLevelField.setValue(cutRec.get(7));
		
		// Set the old PStep value to the new one that we want
		EDynArray oldPSteps = Tools.readControlRecord("CUT.PRODUCT.STEPS");
		EDynArray correctSteps = new EDynArray();
		correctSteps.set(1,1,"Open");
		correctSteps.set(1,2,"In Process");
		correctSteps.set(1,3,"Complete");
		// The steps record is compared by its string form and rewritten outside the lock and save
		// flow on every load where it differs.
		if(!correctSteps.toString().equals(oldPSteps.toString()))
			Tools.writeRecord("CONTROL", "CUT.PRODUCT.STEPS", correctSteps);

		// Load the Table Data
		try {
			EclipseSubroutine subr = new EclipseSubroutine("CUT.BRS.SETTINGS.SELECT",1);
			subr.call();
			tableData = new EDynArray(subr.getArg(0));
		} catch(Exception e) {
			LOGGER.error("Failed to complete call to subroutine CUT.BRS.SETTINGS.SELECT.", e);
		}
	}

	private EDynArray lockControlRecord(String controlRecordName) {
		Tools.ReadRecordResults result = Tools.readControlRecord(controlRecordName, true);
		EDynArray record = new EDynArray(result.getRecord());
		String lockErr = result.getErrorMessage();
		// A lock this user already holds is only logged. Any other error is shown, and the window
		// closed, only when the parent has a frame.
		if (lockErr.contains("You already have this record locked")) {
			LOGGER.warn(lockErr);
		} else if (!lockErr.isEmpty() && parent.getParentFrame() != null) {
			String errorMsg = lockErr + ": " + controlRecordName;
			EclipseOptionPane.showErrorMessage("error create", parent, errorMsg);
			parent.closeWindow();
		}
		return record;
	}

	private void deleteControlRecordLock(String controlRecordName) {
		String errorMsg = Tools.releaseControlRecordLock(controlRecordName);
		// Release errors are only logged and never stop a tab switch or window close.
		if (!errorMsg.isEmpty()) {
			LOGGER.error("Error deleting record lock " + errorMsg);
		}
	}

	private void doSave() { 
		// Only Yes saves; No and Cancel both keep the edits and changed stays true.
		if (changed) {
			int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog", parent,
			"All group records will be updated with the additions/deletions to cut charge list. Ok to proceed?");
			// 6 = yes
			if (ans == EclipseOptionPane.YES_OPTION) {
				doSaveImpl();
			}
		}
	}

	public void doSaveImpl() {
		// changed clears only when the call returns without a SessionException, which the callers
		// check to detect a failed save.
		if (changed) {
			EclipseSubroutine subr = new EclipseSubroutine("CUT.UPD.REC.BRS",3);
			try {
				subr.setArg(0, cutRec);
				subr.setArg(1,cutBRRec);
				subr.setArg(2,tableData);
				subr.call();
				changed = false;
			} catch (SessionException e) {
				LOGGER.error("Failed to complete call to subroutine CUT.UPD.REC.BRS.", e);
				EclipseOptionPane.showErrorMessage("error save", parent, "Failed to save cut settings.");
			}
		}
	}
	
	public boolean hasChanges() {
		return changed;
	}

	@Override
	protected boolean windowCloseAllowed() {
		// Always allows closing after releasing both locks.
		deleteControlRecordLock("CUT.PRODUCTS");
		deleteControlRecordLock("CUT.PROD.GRP");
		return true;
	}
	
	
	/**
	 * Cancel or a failed save keeps the tab selected and its locks; otherwise both locks are
	 * released before switching.
	 */
	@Override
	protected boolean willBeDeselected() {
		if (changed) {
			int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog", parent,
			"All group records will be updated with the additions/deletions to cut charge list. Ok to proceed?");
			// 6 = yes, 0 = cancel
			if (ans == EclipseOptionPane.YES_OPTION) {
				doSaveImpl();
				// A failed save leaves changed true, so the tab stays selected; a No answer falls
				// through and leaves with the edits unsaved.
				if (changed) {
					return false;
				}
			} else if (ans == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		deleteControlRecordLock("CUT.PRODUCTS");
		deleteControlRecordLock("CUT.PROD.GRP");
		return true;
	}

	
	/**
	 * Keeps each tableData row whose branch ID appears in the branch field's values, in tableData
	 * order. For example, selected 10 and 20 with rows 10, 15, 20 shows rows 10 and 20.
	 */
	private void setDisplayBranches(){
		EDynArray tempTableData = new EDynArray();
		EDynArray selBranches = new EDynArray(branchField.getID());
		int branchCount = tableData.dcount();
		for(int i = 1; i <= branchCount; i++)
		{
			if(selBranches.locate(tableData.get(i, 1).toString(), 1, 1) > 0)
				tempTableData.append(tableData.get(i));
		}
		table.setData(tempTableData);
	}
	
	public void inputValueChanged(TableInputChangeEvent e) {
		
		// IDs differing only by case are ignored. Because table rows index the filtered copy, the
		// matching tableData row is found by the branch in column 0.
		if (!e.getOldID().equalsIgnoreCase(e.getNewID())) {
			changed = true;
			String branchName = table.getValueAt(e.getRow(), 0).toString();
			int rowCt = tableData.dcount();
			for(int rowPos = 1; rowPos <= rowCt; rowPos++){
				if(tableData.toString(rowPos, 1).equals(branchName))
				{
					tableData.set(rowPos, e.getColumn()+1, e.getNewID());
					// For Y/N columns 2, 3 and 5, a non-empty display string is also stored as
					// subvalue 2. An edit in column 2 writes value 3, subvalue 1 with the ID and
					// subvalue 2 with the text.
					if((e.getColumn() == 2 || e.getColumn() == 3 || e.getColumn() == 5) && !e.getNewDisplayString().isEmpty())
						tableData.set(rowPos, e.getColumn()+1,2,e.getNewDisplayString());
					break;
				}
			}
		}
		
	}

	/**
	 * Starts with an empty branch in its validation string until isCellEditable fills in the row's
	 * branch; validate adds nothing to the parent class.
	 */
	protected class BRShipViaValidation extends Validation {
		public BRShipViaValidation() {
			super("S:VERF.BR.SHIPVIA,,S", "MCU");
		}

		public int validate(InputField field, Object word, boolean help, String validation_mode) {
			return super.validate(field, word, help, validation_mode);
		}
	}
	
}
