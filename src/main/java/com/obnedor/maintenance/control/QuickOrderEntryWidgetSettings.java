/*
 * Edits one control record that holds the limits for the quick sales-order and quick
 * purchase-order entry widgets, shown as two tabs of four inputs each. buildUI snapshots the
 * stored record into origRec and creates the inputs. frameOpened then checks the record lock and
 * fills the inputs from that snapshot, so buildUI must have run first. Every input change sets
 * changed, and saveImpl writes getNewRecord against getOldRecord only when changed is set. The
 * lock is released on a finished save, on cancel or on an allowed window close, but only when this
 * editor holds it.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.YNValidation;
import com.obnedor.locks.RecordLock;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * This program is for maintaining the Quick SO/PO Entry Settings.
 */

public class QuickOrderEntryWidgetSettings extends ControlRecordEditor {

	private static final long serialVersionUID = -5444429093977257323L;

	private EclipseTabbedPane tabs;
	/**
	 * Snapshot taken in buildUI that loadControls reads; nothing shown reassigns it after a save.
	 */
	private EDynArray origRec = new EDynArray();
	/**
	 * Name returned by the lock check in frameOpened; releaseLock and getNewRecord treat a blank
	 * value as this editor holding the record.
	 */
	private String lockByUser = "";

	private NumberInput soeMatching;

	private NumberInput soeResultsPerEntity;

	private NumberInput soeEntitiesAllowed;

	private InputField soeLimitTypes;
	private NumberInput poeMatching;

	private NumberInput poeResultsPerEntity;

	private NumberInput poeEntitiesAllowed;

	private InputField poeLimitTypes;

	/**
	 * Set by any input change and cleared only by a successful save; saveImpl skips the write
	 * while it is false.
	 */
	private boolean changed;

	/*
	 * (non-Javadoc)
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Only a result of 3, which saveImpl returns after a successful write or when nothing
		// changed, releases the lock and closes; a failed save leaves the window open with the
		// lock still held.
		if (evt.getSource() == saveButton) {
			if (tryUpdate() == 3) {
				releaseLock();
				closeWindow(false);
			}
		} else if (evt.getSource() == cancelButton) {
			// Cancel discards edits without saving, and the lock is freed before the window goes
			// away.
			releaseLock();
			closeWindow(false);
		} else if (evt.getSource() == logButton) {
			viewLog();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obnedor.maintenance.control.ControlRecordEditor#buildUI()
	 */
	@Override
	protected JPanel buildUI() {

		origRec = getOldRecord();

		JPanel panel = new JPanel(new BorderLayout());
		tabs = new EclipseTabbedPane();

		tabs.add(createQuickSalesOrderTab(), "Sales Orders");
		tabs.add(createQuickPurchaseOrderTab(), "Purchase Orders");

		// Runs after both tabs exist so the inherited view-only state reaches every input.
		setViewOnly(viewOnly);

		panel.add(tabs);
		return panel;
	}

	private JPanel createQuickPurchaseOrderTab() {

		// Each count input rejects blank and negative entries and has a minimum of 1, so a saved
		// limit is at least 1; the editor listens so it can set changed.
		poeMatching = new NumberInput("poeSize", 5, 0, 0, false, null, null);
		poeMatching.setNullsAllowed(false);
		poeMatching.setNegativesAllowed(false);
		poeMatching.setMinimumRange(1.0);
		poeMatching.addInputChangeListener(this);

		poeEntitiesAllowed = new NumberInput("poeResultsPerEntity", 5, 0, 0, false, null, null);
		poeEntitiesAllowed.setNullsAllowed(false);
		poeEntitiesAllowed.setNegativesAllowed(false);
		poeEntitiesAllowed.setMinimumRange(1.0);
		poeEntitiesAllowed.addInputChangeListener(this);

		poeResultsPerEntity = new NumberInput("poeResultsPerEntity", 5, 0, 0, false, null, null);
		poeResultsPerEntity.setNullsAllowed(false);
		poeResultsPerEntity.setNegativesAllowed(false);
		poeResultsPerEntity.setMinimumRange(1.0);
		poeResultsPerEntity.addInputChangeListener(this);

		// Yes/No inputs start at No; loadControls switches one to Yes only when the stored flag is
		// true, so any other stored value shows as No.
		poeLimitTypes = new InputField("", new YNValidation(), -1, true);
		poeLimitTypes.setValue(new EDynArray("0\u00feNo"));
		poeLimitTypes.addInputChangeListener(this);

		InputPanel subPanel = new InputPanel();

		subPanel.add("Limit QPOE Widget Search Matching Before Error", 'S', poeMatching);
		subPanel.add("Limit QPOE Widget Ship-From Vendors Allowed In Results", 'E', poeEntitiesAllowed);
		subPanel.add("Limit QPOE Widget Results Per Order Type In Each Entity", 'R', poeResultsPerEntity);
		subPanel.add("Limit QPOE Widget Search To Purchase Orders", 'P', poeLimitTypes);

		return subPanel;

	}

	/**
	 * Mirrors the purchase tab input for input, writing to the SOE fields instead of the POE ones.
	 */
	private JPanel createQuickSalesOrderTab() {

		soeMatching = new NumberInput("soeSize", 5, 0, 0, false, null, null);
		soeMatching.setNullsAllowed(false);
		soeMatching.setNegativesAllowed(false);
		soeMatching.setMinimumRange(1.0);
		soeMatching.addInputChangeListener(this);

		soeEntitiesAllowed = new NumberInput("soeResultsPerEntity", 5, 0, 0, false, null, null);
		soeEntitiesAllowed.setNullsAllowed(false);
		soeEntitiesAllowed.setNegativesAllowed(false);
		soeEntitiesAllowed.setMinimumRange(1.0);
		soeEntitiesAllowed.addInputChangeListener(this);

		soeResultsPerEntity = new NumberInput("soeResultsPerEntity", 5, 0, 0, false, null, null);
		soeResultsPerEntity.setNullsAllowed(false);
		soeResultsPerEntity.setNegativesAllowed(false);
		soeResultsPerEntity.setMinimumRange(1.0);
		soeResultsPerEntity.addInputChangeListener(this);

		soeLimitTypes = new InputField("", new YNValidation(), -1, true);
		soeLimitTypes.setValue(new EDynArray("0\u00feNo"));
		soeLimitTypes.addInputChangeListener(this);

		InputPanel subPanel = new InputPanel();

		subPanel.add("Limit QSOE Widget Search Matching Before Error", 'S', soeMatching);
		subPanel.add("Limit QSOE Widget Ship-To Customers Allowed In Results", 'E', soeEntitiesAllowed);
		subPanel.add("Limit QSOE Widget Results Per Order Type In Each Entity", 'R', soeResultsPerEntity);
		subPanel.add("Limit QSOE Widget Search To Sale Orders", 'O', soeLimitTypes);

		return subPanel;
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// A nonblank lockByUser means another user holds the record. Saving and editing are disabled
		// here, but the fields still load so the values can be viewed. A free record is locked by this
		// editor.
		this.lockByUser = RecordLock.checkRecordLock("CONTROL", controlID, false);
		if (this.lockByUser.equals(""))
			Tools.readControlRecord(controlID, true);
		if (!this.lockByUser.equals("")) {
			/** If locked by another user, disable saving and editing and present error msg **/
			setViewOnly(true);
			saveButton.setEnabled(false);

			EclipseOptionPane.showErrorMessage("lockError", this, this.lockByUser + " has this record locked.");
		}
		// Values load in both cases, so a record locked by another user can still be viewed.
		loadControls();
	}

	@Override
	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();
		// When another user holds the lock and nothing was edited, the stored record comes back
		// untouched. Otherwise all eight values are rebuilt from the inputs at attribute LIMIT_*
		// and value SOE or POE; for example, soeMatching goes to attribute 1 value 1 and
		// poeLimitTypes to attribute 2 value 2.
		if (!lockByUser.equals("") && !

		this.changed) {
			return this.getOldRecord();
		} else {
			newRec.set(LIMIT_MATCHES, SOE, soeMatching.getID());
			newRec.set(LIMIT_MATCHES, POE, poeMatching.getID());

			newRec.set(LIMIT_TYPES, SOE, soeLimitTypes.getID());
			newRec.set(LIMIT_TYPES, POE, poeLimitTypes.getID());

			newRec.set(LIMIT_RESULTS_PER_ENTITY, SOE, soeResultsPerEntity.getID());
			newRec.set(LIMIT_RESULTS_PER_ENTITY, POE, poeResultsPerEntity.getID());

			newRec.set(LIMIT_ENTITIES_ALLOWED, SOE, soeEntitiesAllowed.getID());
			newRec.set(LIMIT_ENTITIES_ALLOWED, POE, poeEntitiesAllowed.getID());

		}
		return newRec;
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// Any change marks the record dirty, including the change that restores a cleared entry
		// below.
		changed = true;
		Object o = evt.getSource();
		if (o == soeMatching || o == poeMatching) {
			String oldId = evt.getOldID();
			String newId = evt.getNewID();

			/** 1. if the entry was cleared **/

			if (newId.isEmpty()) {
				/** a. set num input value to oldID **/
				((NumberInput) o).setValue(oldId);
			}
		}
	}

	private void loadControls() {
		// Each attribute is pulled out as its own array, so its values sit under index 1, with SOE
		// and POE picking the value.
		EDynArray matches = origRec.get(LIMIT_MATCHES);
		soeMatching.setValue(matches.get(1, SOE));
		poeMatching.setValue(matches.get(1, POE));

		EDynArray resultsPer = origRec.get(LIMIT_RESULTS_PER_ENTITY);
		soeResultsPerEntity.setValue(resultsPer.get(1, SOE));
		poeResultsPerEntity.setValue(resultsPer.get(1, POE));

		EDynArray entitiesAllowed = origRec.get(LIMIT_ENTITIES_ALLOWED);
		soeEntitiesAllowed.setValue(entitiesAllowed.get(1, SOE));
		poeEntitiesAllowed.setValue(entitiesAllowed.get(1, POE));

		EDynArray limitTypes = origRec.get(LIMIT_TYPES);

		// Only a true flag changes the field, so false or blank keeps the No default set when the
		// tab was built.
		if (Tools.uniBoolean(limitTypes.get(1, SOE))) {
			this.soeLimitTypes.setValue(new EDynArray("1\u00feYes"));
		}

		if (Tools.uniBoolean(limitTypes.get(1, POE))) {
			this.poeLimitTypes.setValue(new EDynArray("1\u00feYes"));
		}
	}

	private void releaseLock() {
		// A blank lockByUser means this editor holds the lock; a record locked by someone else is
		// left alone.
		if (lockByUser.equals("")) {
			Tools.releaseControlRecordLock(controlID);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obnedor.maintenance.control.ControlRecordEditor.saveImpl()
	 */
	@Override
	protected int saveImpl() {

		// With nothing changed, no write happens and 3 is returned, so Save simply closes.
		if (!changed) {
			return 3;
		}
		boolean saveResult = true;

		// An empty message means the write succeeded; any message makes this return 0 and leaves
		// changed set, so a later save tries again.
		String result = Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL",
				false, true);
		if (!result.equals("")) {
			saveResult = false;
		}

		if (saveResult) {
			this.changed = false;
			return 3;
		} else {
			return 0;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obnedor.maintenance.control.ControlRecordEditor.windowCloseAllowed()
	 */
	@Override
	public boolean windowCloseAllowed() {
		// The lock is freed only when the base class allows the close; a refused close keeps it.
		boolean result = super.windowCloseAllowed();
		if (result) {
			releaseLock();
		}

		return result;
	}

	/**
	 * Attribute positions in the control record, one per kind of limit.
	 */
	public static int LIMIT_MATCHES = 1;
	public static int LIMIT_TYPES = 2;
	public static int LIMIT_ENTITIES_ALLOWED = 3;
	public static int LIMIT_RESULTS_PER_ENTITY = 4;

	/**
	 * Value positions within each attribute: sales order limits in value 1, purchase order limits
	 * in value 2.
	 */
	public static int SOE = 1;
	public static int POE = 2;
}
