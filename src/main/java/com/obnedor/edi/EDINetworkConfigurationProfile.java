/*
 * Edits the connection settings of one EDI network, starting from the data array the scheduling
 * screen fetched. On frameOpened, displayData copies selected attributes of configData into the
 * inputs, then keeps the result of getRecord in oldData. windowCloseAllowed builds a new record
 * the same way; if it differs from oldData, saveData validates it, asks for confirmation and sends
 * it to EDI.NETWORK.MAINT.UPD. Picking a communication profile copies username, password and
 * destination name from its COMM.PROFILE record and disables those three fields while a profile is
 * set.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class EDINetworkConfigurationProfile extends ContentPane implements InputChangeListener {
	private static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = Logger.getLogger(EDINetworkConfigurationProfile.class);

	private InputField userNameField;
	private InputField passwordField;
	private InputField destinSystemNameField;
	private InputField yourFilePathField;
	private InputField transmissionOptionField;
	private InputField sendToDirectoryField;
	private InputField receiveFromDirectoryField;
	private InputField separateFileFlagField;
	private InputField fileSuffixField;
	private InputField communicationProfileField;
	private String networkId;
	/**
	 * Replaced by the constructor argument and read only by displayData.
	 */
	private EDynArray configData = new EDynArray();
	/**
	 * Empty until displayData takes the snapshot at its end.
	 */
	private EDynArray oldData;

	public EDINetworkConfigurationProfile(String networkId, EDynArray ediNetworkData) {
		super(networkId + " Configuration Profile");
		this.networkId = networkId;
		// The caller's array is stored as a reference, not copied.
		this.configData = ediNetworkData;
		oldData = new EDynArray();
	}

	public void initContent() {
		setLayout(new BorderLayout());
		add(createPanel(), BorderLayout.NORTH);
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] externalMenus = new EMenu[1];
		EMenu callMenu = new EMenu("File", 'F', this, this);
		callMenu.addItem("Save", 108, KeyEvent.VK_S, this, false, true);
		callMenu.addExitItem(this);

		externalMenus[0] = callMenu;
		return externalMenus;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String menuClicked = evt.getActionCommand();
		switch (menuClicked) {

		case "Save": {
			// The result is ignored; any save, and the close that follows it, happen inside
			// windowCloseAllowed through saveData.
			this.windowCloseAllowed();
			break;
		}
		case "Exit": {
			// Closes only when nothing changed or saving returned true; failed validation or a
			// subroutine error keeps the window open.
			if (windowCloseAllowed())
				closeWindow();
			break;
		}

		}

	}

	private JPanel createPanel() {
		userNameField = new InputField("Username", null, 40, false);
		passwordField = new InputField("Password", null, 40, false);
		destinSystemNameField = new InputField("Destination System Name", null, 200, false);
		yourFilePathField = new InputField("Your File Path", null, 200, false);
		transmissionOptionField = new InputField("Transmission Option",
				new DataValidation(",Send Only ,Receive Only ,Send/Receive"), 40, false);
		sendToDirectoryField = new InputField("Send to Directory", null, 200, false);
		receiveFromDirectoryField = new InputField("Receive from Directory", null, 200, false);
		separateFileFlagField = new InputField("Separate File Flag", new YNValidation(), -1, false);
		fileSuffixField = new InputField("File Suffix", null, -1, true);
		communicationProfileField = new InputField("Communication Profile", new Validation("S:VERF.FTP.PROFILE", ""),
				-1, true);
		// Only the profile field is listened to, so only it drives inputValueChanged.
		communicationProfileField.addInputChangeListener(this);

		InputPanel panel = new InputPanel();
		panel.add("Username", userNameField);
		panel.add("Password", passwordField);
		panel.add("Destination System Name", destinSystemNameField);
		panel.add("Your File Path", yourFilePathField);
		panel.add("Transmission Option", transmissionOptionField);
		panel.add("Send to Directory", sendToDirectoryField);
		panel.add("Receive from Directory", receiveFromDirectoryField);
		panel.add("Separate File Flag", separateFileFlagField);
		panel.add("File Suffix", fileSuffixField);
		panel.add("Communication Profile", communicationProfileField);
		return panel;

	}

	public void frameOpened(EclipseFrameEvent evt) {
		displayData();
	}

	public void displayData() {

		// Reads attributes 3, 4, 5, 7, 9, 6, 10, 16, 15 and 19, while getRecord writes positions 1
		// to 14, so the read and write layouts differ.
		userNameField.setValue(this.configData.get(3).toString());
		passwordField.setValue(this.configData.get(4).toString());
		destinSystemNameField.setValue(this.configData.get(5).toString());
		yourFilePathField.setValue(this.configData.get(7).toString());
		transmissionOptionField.setValue(configData.get(9).toString());
		sendToDirectoryField.setValue(this.configData.get(6).toString());
		receiveFromDirectoryField.setValue(this.configData.get(10).toString());
		fileSuffixField.setValue(this.configData.get(16).toString());
		// Attribute 15 maps "1" to Yes, blank to blank and any other value to No.
		separateFileFlagField.setValue(this.configData.get(15).toString().equals("") ? ""
				: (this.configData.get(15).toString().equals("1") ? "Yes" : "No"));
		communicationProfileField.setValue(configData.get(19).toString());
		toggleFieldsBasedOnCommunicationProfile();
		// Taken after every setValue so loaded values are not counted as edits; opening and
		// closing without typing gives equal records and no save prompt.
		oldData = getRecord();
	}

	private void toggleFieldsBasedOnCommunicationProfile() {
		// An empty profile enables the credential fields; any profile disables them.
		boolean isEnabled = communicationProfileField.getDisplayString().isEmpty();
		setFieldsEnabled(isEnabled);
	}

	private void setFieldsEnabled(boolean enabled) {
		userNameField.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		destinSystemNameField.setEnabled(enabled);
	}

	public boolean windowCloseAllowed() {
		EDynArray newData = getRecord();
		// Any difference from the snapshot leads to saveData; equal records allow closing with no
		// prompt.
		if (!oldData.equals(newData)) {
			return saveData(newData);
		}
		return true;
	}

	private EDynArray getRecord() {
		EDynArray rec = new EDynArray();
		rec.set(1, userNameField.getValue());
		rec.set(2, passwordField.getValue());
		rec.set(3, destinSystemNameField.getValue());
		rec.set(4, sendToDirectoryField.getValue());
		// Attributes 5 and 7 are written blank and 8 and 9 are never set.
		rec.set(5, "");
		rec.set(6, yourFilePathField.getValue());
		rec.set(7, "");
		rec.set(10, transmissionOptionField.getValue());
		rec.set(11, receiveFromDirectoryField.getValue());
		rec.set(12, separateFileFlagField.getValue());
		rec.set(13, fileSuffixField.getValue());
		rec.set(14, communicationProfileField.getValue());

		return rec;
	}

	public boolean saveData(EDynArray newData) {
	    try {
	        if (!isValidFields())
	            return false;
	        String errorMessage = "";
	        String msg = "Changes have been made. Do you want to save the changes?";
	        int reasonRetVal = EclipseOptionPane.showConfirmDialog("", this, msg, "Save", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
	        // Answering No skips the subroutine but still reaches closeWindow below and returns
	        // true, so the edits are dropped.
	        if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
	            EclipseSubroutine subr = new EclipseSubroutine("EDI.NETWORK.MAINT.UPD", 6);
	            subr.setArg(0, this.networkId);
	            subr.setArg(1, newData);
	            subr.setArg(2, separateFileFlagField.getValue());
	            subr.setArg(3, fileSuffixField.getValue());
	            subr.setArg(4, communicationProfileField.getValue());
	            // Argument 5 starts empty and is read back after the call as the error text;
	            // non-blank text stops the save and keeps the window open.
	            subr.setArg(5, errorMessage);
	            subr.call();
	            errorMessage = subr.getArg(5);
	            if(!errorMessage.isBlank()) {
	            	  EclipseOptionPane.showErrorMessage("Error", this, errorMessage);
	            	  LOGGER.error("Failed to save the Network Config data: "+ errorMessage);
	            	  return false;
	            } 
	        }
	        // Reached after a successful save or after the user declines to save.
	        closeWindow(false);
	        return true;
	    } catch (Exception e) {
	        EclipseOptionPane.showErrorMessage("EDI.NETWORK.MAINT.UPD_Call_Err", this,
	                "Failed to Update subroutine EDI.NETWORK.MAINT.UPD: " + e.getMessage());
	        LOGGER.error("Failed to save the Network Config data", e);
	    }
	    // Reached only after an exception, so the window stays open.
	    return false;
	}


	private boolean isValidFields() {
		// Checks run in order and stop at the first blank field, which gets the message and focus,
		// so only one error shows at a time.
		if (userNameField.getDisplayString().isBlank()) {
			EclipseOptionPane.showErrorMessage("compErr", this, "UserName is not defined.");
			userNameField.requestFocus();
			return false;
		}
		if (passwordField.getDisplayString().isBlank()) {
			EclipseOptionPane.showErrorMessage("compErr", this, "Password not defined.");
			passwordField.requestFocus();
			return false;
		}
		if (destinSystemNameField.getDisplayString().isBlank()) {
			EclipseOptionPane.showErrorMessage("compErr", this, "Destination System Name is not defined.");
			destinSystemNameField.requestFocus();
			return false;
		}
		if (transmissionOptionField.getDisplayString().isBlank()) {
			EclipseOptionPane.showErrorMessage("compErr", this, "Transmission Option is not defined.");
			transmissionOptionField.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(communicationProfileField)) {
			// The profile field's ID is the COMM.PROFILE key; with no record the fields keep their
			// values, but the toggle below still runs.
			EDynArray commProf = Tools.readRecord("COMM.PROFILE", communicationProfileField.getID());
			if (commProf != null) {
				updateValueCommProf(commProf);
			}
		}
		toggleFieldsBasedOnCommunicationProfile();

	}

	public void updateValueCommProf(EDynArray commProf) {
		// Profile attribute 5 is the username, 6 the password and 1 the destination system name.
		userNameField.setValue(commProf.get(5));
		passwordField.setValue(commProf.get(6));
		destinSystemNameField.setValue(commProf.get(1));
	}
}
