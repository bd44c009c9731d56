/*
 * Edits the OIDC.SITE.SETTINGS control record, which holds an IDP enabled flag in attribute 1 and
 * a vendor name in attribute 2. buildUI sets controlID and makes the screen view-only for a user
 * who is not a super user. frameOpened then checks the record lock, loads the values, and also
 * goes view-only when a lock holder is reported. Saving runs through tryUpdate and saveImpl, which
 * validate the two fields together before writing through Tools.updateRecord. The lock is released
 * on save, cancel or an allowed close, but only when this screen was editable and no holder was
 * reported at open.
 */
package com.obnedor.maintenance.control;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.locks.RecordLock;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class IdpSiteSettingsSetup extends ControlRecordEditor {
	private static final long serialVersionUID = 1L;

	private InputField isIdpEnabledInputField;
	private InputField idpVendorInputField;
	private String lockByUser;
	private static final Logger LOGGER = Logger.getLogger(IdpSiteSettingsSetup.class);
	private boolean isSuperUser = false;
	/**
	 * Builds the complete user interface for the IDP site settings.
	 * 
	 * @return a JPanel containing the UI
	 */
	protected JPanel buildUI() {
		// controlID must be set here, before frameOpened and the save path use it.
		controlID = "OIDC.SITE.SETTINGS";
		isSuperUser = Authorization.isSuperUser();
		if (!isSuperUser) {
			EclipseOptionPane.showMessageDialog("authError", this, 
					"You are not authorized to edit the control record " + this.controlID, 
					("Authorization Error"), JOptionPane.ERROR_MESSAGE);
			// View-only is decided before the fields are built, so their editable state below
			// follows it.
			setViewOnly(true);
			saveButton.setEnabled(false);
		}
		
		// Input Fields

		isIdpEnabledInputField = new InputField("IsIdpEnabled", new YNValidation(), 60, true);
		isIdpEnabledInputField.setPreferredWidth(3);
		isIdpEnabledInputField.addInputChangeListener(this);
		isIdpEnabledInputField.setEditable(!view_only);
		
		// Input Fields

		idpVendorInputField = new InputField("IdpVendor", null, 60, true);
		idpVendorInputField.setPreferredWidth(50);
		idpVendorInputField.addInputChangeListener(this);
		idpVendorInputField.setEditable(!view_only);
		
		// Labels

		ELabel idpEnabledLbl = new ELabel("IsIdpEnabledLbl", "Enable IDP");
		ELabel idpVendorLbl = new ELabel("IdpVendorLbl", "IDP Vendor");

		InputPanel ip = new InputPanel();
		ip.add(idpEnabledLbl, isIdpEnabledInputField);
		ip.add(idpVendorLbl, idpVendorInputField);

		ip.setBorder(BorderFactory.createTitledBorder(""));
				

		return ip;
	}

	/**
	 * Loads the record and switches to view-only mode if it is already locked.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		// An empty result means no holder was reported; releaseLock relies on this value later.
		lockByUser = RecordLock.checkRecordLock("CONTROL", controlID, false);
		getRecord();
		// A non-super user is already view-only, so the lock message is skipped.
		if (view_only) {
			return;
		}

		if (!lockByUser.equals("")) // locked to another
		{
			setViewOnly(true);
			saveButton.setEnabled(false);
			String lockMsg = lockByUser + " has this record locked.";

			// The holder matches the session user when this record is open in another of their
			// screens.
			if (EclipseSession.getUserID().equals(lockByUser)) { // session user
																	// has other
																	// screen
																	// opened
				lockMsg = "You already have this record locked.";
			}

			EclipseOptionPane.showErrorMessage("lockError", this, lockMsg);
		}
	}

	public void getRecord() {
		try {
			// A missing record leaves both fields blank.
			if (!Tools.doesRecordExist("CONTROL", controlID)) {
				return;
			}
			Tools.ReadRecordResults recordResults = Tools.readControlRecord(controlID, isSuperUser);
			EDynArray ctrlRec = new EDynArray(recordResults.getRecord());
			String readError = recordResults.getErrorMessage();
			// A read error is only logged; the fields are still filled from whatever record came
			// back.
			if (readError != null && !readError.isEmpty()) {
				LOGGER.error("cannot read control record - " + controlID + ", " + readError);
			}
			// The flag is shown as code 1 with Yes or code 0 with No, the IDs that
			// checkRequiredFields tests.
			boolean isIdpEnabled = ctrlRec.toBoolean(1);
			String idpVendor = ctrlRec.toString(2);
				if (isIdpEnabled) {
					isIdpEnabledInputField.setValue("1", "Yes");
				}else {
					isIdpEnabledInputField.setValue("0", "No");
				}
				// An empty vendor leaves the field untouched.
				if (idpVendor != null && !idpVendor.isEmpty()) {
					idpVendorInputField.setValue(idpVendor);
				}
		} catch (Exception e) {
			LOGGER.error("cannot read control record - " + controlID, e);
		}
	}

	public EDynArray getOldRecord() {
		// Read fresh at save time and passed to updateRecord as the old record.
		return Tools.readControlRecord(controlID);
	}

	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();
		// Positions match getRecord: 1 is the flag code, 2 the vendor.
		newRec.set(1, isIdpEnabledInputField.getID());
		newRec.set(2, idpVendorInputField.getID());
		return newRec;
	}

	public boolean checkRequiredFields() {
		if (super.checkRequiredFields()) {
			// The two fields must agree: enabled needs a non-blank vendor and disabled needs a
			// blank one. For example, flag 0 with vendor text is rejected and focus moves to the
			// vendor field.
			boolean isIdpEnabled = isIdpEnabledInputField.getID().equals("1");
			String idpVendor = idpVendorInputField.getID();
			if (isIdpEnabled) {
				if (idpVendor == null || (idpVendor).trim().isEmpty()) {
					EclipseOptionPane.showMessageDialog("error", this,
							"IDP Vendor is mandatory, when IDP is enabled");
					idpVendorInputField.requestFocus();
					return false;
				}
			}else {
				if(idpVendor != null && !idpVendor.trim().isEmpty()) {
					EclipseOptionPane.showMessageDialog("error", this,
							"Cannot set IDP Vendor when IDP is disabled");
					idpVendorInputField.requestFocus();
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void actionPerformed(ActionEvent evt) {
		// Only Save, Cancel and Log are handled; other events are not passed to the base class.
		// The window closes only when tryUpdate returns 3.
		if (evt.getSource() == saveButton) {
			if (tryUpdate() == 3) {
				releaseLock();
				closeWindow(false);
			}
		} else if (evt.getSource() == cancelButton) {
			releaseLock();
			closeWindow(false);
		}  else if (evt.getSource() == logButton) {
			viewLog();
		} 
	}

	private void releaseLock() {
		// View-only screens make no release call, so a lock held elsewhere is left in place.
		if (view_only) {
			return;
		}
		if (lockByUser.equals("")) {
			Tools.releaseControlRecordLock(controlID);
		}
	}

	public boolean windowCloseAllowed() {
		// The lock is kept when the base class refuses the close.
		boolean result = super.windowCloseAllowed();
		if (result) {
			releaseLock();
		}
		return result;
	}

	/**
	 * Saves data to the CONTROL file after checking the input values.
	 */
	private boolean saveData() {
		if (checkRequiredFields()) {
			// true is returned once updateRecord has been called.
			Tools.updateRecord(this, controlID, getNewRecord(),  getOldRecord(), false, "", "CONTROL", false, true);
			return true;
		}
		return false;
	}

	@Override
	protected int saveImpl() {
		
		// 3 signals success to tryUpdate callers; 0 means a failed check.
		boolean saveResult = saveData();
		if(saveResult) {
			return 3;
		}
		return 0;
	}

}
