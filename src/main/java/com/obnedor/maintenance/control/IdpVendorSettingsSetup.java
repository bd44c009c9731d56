/*
 * Edits the IDP.VENDOR.SETTINGS control record, holding issuer, client id and callback URL in
 * attributes 1 to 3. buildUI sets controlID and goes view-only for a user who is not a super user.
 * frameOpened checks the lock and loads the record. Save, Cancel and allowed closes release the
 * lock only when this screen was editable and found no holder. Validation depends on a second
 * control record, OIDC.SITE.SETTINGS: the three fields are required only while its first attribute
 * reads as enabled.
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
import com.obnedor.locks.RecordLock;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class IdpVendorSettingsSetup extends ControlRecordEditor {
	private static final long serialVersionUID = 1L;

	private InputField issuerInputField;
	private InputField clientIdInputField;
	private InputField callbackUrlnputField;
	private String lockByUser;
	private boolean isSuperUser = false;
	private static final Logger LOGGER = Logger.getLogger(IdpVendorSettingsSetup.class);
	/**
	 * Builds the complete user interface for the IDP vendor settings.
	 * 
	 * @return a JPanel containing the UI
	 */
	
	protected JPanel buildUI() {
		// Set before anything else reads controlID.
		controlID = "IDP.VENDOR.SETTINGS";
		isSuperUser = Authorization.isSuperUser();
		if (!isSuperUser) {
			EclipseOptionPane.showMessageDialog("authError", this, 
					"You are not authorized to edit the control record " + this.controlID, 
					("Authorization Error"), JOptionPane.ERROR_MESSAGE);
			// Decided before the fields are built, so their editable state follows it.
			setViewOnly(true);
			saveButton.setEnabled(false);
		}
		// Input Fields

		issuerInputField = new InputField("issuer", null, 150, true);
		issuerInputField.setPreferredWidth(50);
		issuerInputField.addInputChangeListener(this);
		issuerInputField.setEditable(!view_only);
		// Input Fields

		clientIdInputField = new InputField("clientid", null, 150, true);
		clientIdInputField.setPreferredWidth(50);
		clientIdInputField.addInputChangeListener(this);
		clientIdInputField.setEditable(!view_only);
		
		callbackUrlnputField = new InputField("callbk", null, 150, true);
		callbackUrlnputField.setPreferredWidth(50);
		callbackUrlnputField.addInputChangeListener(this);
		callbackUrlnputField.setEditable(!view_only);
		
		// Labels

		ELabel issuerLbl = new ELabel("IssuerLbl", "Issuer");
		ELabel clientIdLbl = new ELabel("clientIdLbl", "Client Id");
		ELabel callbackUrlLbl = new ELabel("callbackLbl", "Callback URL");

		
		InputPanel ip = new InputPanel();
		ip.add(issuerLbl, issuerInputField);
		ip.add(clientIdLbl, clientIdInputField);
		ip.add(callbackUrlLbl, callbackUrlnputField);

		ip.setBorder(BorderFactory.createTitledBorder(""));
		return ip;
	}

	/**
	 * Loads the record and switches to view-only mode if it is already locked.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		// Empty means no holder was reported; releaseLock depends on this value.
		lockByUser = RecordLock.checkRecordLock("CONTROL", controlID, false);
		getRecord();
		// A non-super user is already view-only, so lock messages are skipped.
		if (view_only) {
			return;
		}

		if (!lockByUser.equals("")) // locked to another
		{
			setViewOnly(true);
			saveButton.setEnabled(false);
			String lockMsg = lockByUser + " has this record locked.";

			// The holder matches the session user when the record is open in another of their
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
			// No record means the three fields stay blank.
			if (!Tools.doesRecordExist("CONTROL", controlID)) {
				return;
			}
			Tools.ReadRecordResults recordResults = Tools.readControlRecord(controlID, isSuperUser);
			EDynArray ctrlRec = new EDynArray(recordResults.getRecord());
			String readError = recordResults.getErrorMessage();
			// Read errors are only logged; the fields are filled from whatever record came back.
			if (readError != null && !readError.isEmpty()) {
				LOGGER.error("cannot read control record - " + controlID + ", " + readError);
			}
			String issuer = ctrlRec.toString(1);
			// Attribute 2 fills the client id field.
			String idpVendor = ctrlRec.toString(2);
			String callbkUrl = ctrlRec.toString(3);
				// Each field is set only when its value is non-empty, so blank attributes leave
				// the field as built.
				if (issuer != null && !issuer.isEmpty()) {
					issuerInputField.setValue(issuer);
				}
				if (idpVendor != null && !idpVendor.isEmpty()) {
					clientIdInputField.setValue(idpVendor);
				}
				if (callbkUrl != null && !callbkUrl.isEmpty()) {
					callbackUrlnputField.setValue(callbkUrl);
				}
		} catch (Exception e) {
			LOGGER.error("cannot read control record - " + controlID, e);
		}
	}

	public EDynArray getOldRecord() {
		// Re-read at save time as the old record for updateRecord.
		return Tools.readControlRecord(controlID);
	}

	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();
		// Positions match getRecord: 1 issuer, 2 client id, 3 callback URL.
		newRec.set(1, issuerInputField.getID());
		newRec.set(2, clientIdInputField.getID());
		newRec.set(3, callbackUrlnputField.getID());
		return newRec;
	}

	public boolean checkRequiredFields() {
		if (super.checkRequiredFields()) {
			// The enabled flag is read from the site settings record on every check, not from this
			// screen; while it is off, any values, blanks included, pass.
			boolean isIdpEnabled = Tools.readControlRecord("OIDC.SITE.SETTINGS").get(1).toBoolean();
			if (isIdpEnabled) {
				String issuer = issuerInputField.getID();
				String clientId = clientIdInputField.getID();
				String callbkUrl = callbackUrlnputField.getID();
				// Checks run in order and stop at the first blank field, so only one message
				// shows; for example, a blank issuer and a blank client id report only the issuer.
				// Focus is not moved.
				if (issuer == null || (issuer).trim().isEmpty()) {
					EclipseOptionPane.showMessageDialog("error", this,
							"Issuer is a mandatory field, when IDP is enabled");
					return false;
				} else if (clientId == null || (clientId).trim().isEmpty()) {
					EclipseOptionPane.showMessageDialog("error", this,
							"Client Id is a mandatory field, when IDP is enabled");
					return false;
				} else if (callbkUrl == null || (callbkUrl).trim().isEmpty()) {
					EclipseOptionPane.showMessageDialog("error", this,
							"Callback url is a mandatory field, when IDP is enabled");
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Saves data to the CONTROL file after checking the input values.
	 */
	private boolean saveData() {
		if (checkRequiredFields()) {
			// Returns true once updateRecord has been called.
			Tools.updateRecord(this, controlID, getNewRecord(),  getOldRecord(), false, "", "CONTROL", false, true);
			return true;
		}
		return false;
	}

	@Override
	protected int saveImpl() {
		
		// 3 tells tryUpdate callers the save went through; 0 means a check failed.
		boolean saveResult = saveData();
		if(saveResult) {
			return 3;
		}
		return 0;
	}

	public void actionPerformed(ActionEvent evt) {
		// Only Save, Cancel and Log are handled; the window closes only when tryUpdate returns 3.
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
		// Nothing is released when the screen is view-only or when open reported another holder.
		if (view_only) {
			return;
		}
		if (lockByUser.equals("")) {
			Tools.releaseControlRecordLock(controlID);
		}
	}

	public boolean windowCloseAllowed() {
		boolean result = super.windowCloseAllowed();
		// The lock is released only if the base class allows the close.
		if (result) {
			releaseLock();
		}
		return result;
	}

}
