/*
 * Edits three Yes/No switches held in subvalues 1 to 3 of attribute 1, value 1 of the
 * PDW.ENABLE.EFF.DTS control record. buildUI creates the fields and sets controlID; frameOpened
 * then checks for a record lock before initData reads the record, taking the lock only when nobody
 * holds it. If the record is already locked, the form becomes view-only with Save disabled and an
 * error names the holder. The lock is released on save, cancel or an allowed window close, but
 * only when this editor took it.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.locks.RecordLock;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A UI class which is responsible for displaying the PDW Effective Dates UI and gathering the user input fields.
 * It loads the control record and updates it when the user saves.
 *
 */
public class PDWEffectiveDates extends ControlRecordEditor {

	private InputField inpEnableEffectiveDates;
	private InputField inpEnableFutureDates;
	private InputField inpEnableLoadDates;
	/**
	 * Empty when this editor owns the lock; otherwise the user ID of the holder, which puts the
	 * form in view-only mode.
	 */
	private String lockByUser;

	public PDWEffectiveDates() {
		super();
	}

	@Override
	protected JPanel buildUI() {
		// controlID is set here because frameOpened uses it for the lock check and initData for
		// the read.
		this.controlID = "PDW.ENABLE.EFF.DTS";
		this.inpEnableEffectiveDates = new InputField("inpEnableEffectiveDates", new YNValidation(), 20, true);
		this.inpEnableFutureDates = new InputField("inpEnableFutureDates", new YNValidation(), 20, true);
		this.inpEnableLoadDates = new InputField("inpEnableLoadDates", new YNValidation(), 20, true);

		// Registered so setViewOnly can switch all three off when the record is locked elsewhere.
		this.addViewOnlyComponent(this.inpEnableEffectiveDates);
		this.addViewOnlyComponent(this.inpEnableFutureDates);
		this.addViewOnlyComponent(this.inpEnableLoadDates);

		this.inpEnableEffectiveDates.addInputChangeListener(this);
		this.inpEnableFutureDates.addInputChangeListener(this);
		this.inpEnableLoadDates.addInputChangeListener(this);

		ELabel lblEff = new ELabel("lblEff","Enable PDW Effective Dates");
		ELabel lblFuture = new ELabel("lblFuture", "Enable Batch Update to Update Pricing on Future Eff Dates");
		ELabel lblLoad = new ELabel("lblLoad","Enable Load Effective Dates field on Batch Update Scan");

		InputPanel upperPanel = new InputPanel();

		upperPanel.add(lblEff, inpEnableEffectiveDates);
		upperPanel.add(lblFuture, inpEnableFutureDates);
		upperPanel.add(lblLoad, inpEnableLoadDates);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.add(upperPanel);

		return mainPanel;
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		lockByUser = RecordLock.checkRecordLock("CONTROL", this.controlID, false);

		initData();

		if (!lockByUser.equals("")) {
			this.setViewOnly(true);
			this.saveButton.setEnabled(false);

			String lockMsg = lockByUser + " has this record locked.";

			if (EclipseSession.getUserID().equals(lockByUser)) {
				lockMsg = "You already have this record locked.";
			}

			EclipseOptionPane.showErrorMessage("lockError", this, lockMsg);
		}
	}

	private void initData() {
		// Reads with a lock only when the check found none, so a record locked elsewhere is shown
		// without taking its lock.
		boolean doLock = lockByUser.equals("");

		EDynArray data = Tools.readControlRecord("", controlID, false, doLock).getRecord();

		// When the first switch is on, the other two fields start disabled, matching the rule in
		// inputValueChanged.
		if (data.get(1, 1, 1).toBoolean()) {
			inpEnableEffectiveDates.setValue("1", "Yes");

			inpEnableFutureDates.setEnabled(false);
			inpEnableLoadDates.setEnabled(false);
		} else {
			inpEnableEffectiveDates.setValue("0", "No");
		}

		if (data.get(1, 1, 2).toBoolean()) {
			inpEnableFutureDates.setValue("1", "Yes");
		} else {
			inpEnableFutureDates.setValue("0", "No");
		}

		if (data.get(1, 1, 3).toBoolean()) {
			inpEnableLoadDates.setValue("1", "Yes");
		} else {
			inpEnableLoadDates.setValue("0", "No");
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		if (src == this.inpEnableEffectiveDates) {
			// Turning the first switch on forces the other two to No and disables them; turning it
			// off only re-enables them and keeps their values.
			if (Tools.uniBoolean(evt.getNewID())) {
				inpEnableFutureDates.setValue("0", "No");
				inpEnableLoadDates.setValue("0", "No");

				inpEnableFutureDates.setEnabled(false);
				inpEnableLoadDates.setEnabled(false);
			} else {
				inpEnableFutureDates.setEnabled(true);
				inpEnableLoadDates.setEnabled(true);
			}
		}
	}

	@Override
	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();

		// Writes the three Yes/No IDs back to the same subvalue positions initData reads.
		newRec.set(1, 1, 1, inpEnableEffectiveDates.getID());
		newRec.set(1, 1, 2, inpEnableFutureDates.getID());
		newRec.set(1, 1, 3, inpEnableLoadDates.getID());

		return newRec;
	}

	@Override
	protected int saveImpl() {
		// Maps the save result to 3 on success and 0 when required fields are missing.
		return saveData() ? 3 : 0;
	}

	@Override
	public boolean windowCloseAllowed() {
		boolean result = super.windowCloseAllowed();
		if (result) {
			releaseLock();
		}
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == this.saveButton) {
			// Closes only on a 3 result, so a failed or cancelled save leaves the window open and
			// the lock held.
			if (tryUpdate() == 3) {
				releaseLock();
				closeWindow(false);
			}
		}
		else if (evt.getSource() == this.cancelButton) {
			releaseLock();
			closeWindow(false);
		}
		else if (evt.getSource() == this.logButton) {
			viewLog();
		}
	}

	private void releaseLock() {
		// Only the editor that took the lock releases it; a view-only session leaves the other
		// user's lock in place.
		if (this.lockByUser.equals("")) {
			Tools.releaseControlRecordLock(this.controlID);
		}
	}

	private boolean saveData() {

		boolean result = checkRequiredFields();

		if (result) {
			Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
		}
		return result;
	}
}
