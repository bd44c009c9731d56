/*
 * Edits, in place, the Positive Pay settings array handed over by PositivePayTransmission.
 * loadData copies its positions into the fields when the frame opens, and updateNewFieldsData
 * copies them back on Save; writing the record is left to the caller. A cloud flag, fixed when the
 * object is built, makes the FTP address, user, password and directory read-only, blanks them on
 * load, keeps their stored values on save, and makes a communication profile mandatory. A user
 * entry without '@' triggers a prompt that checks it as a message ID.
 */
package com.obnedor.addon.positivepay;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

public class PositivePayTransmissionOptions extends ContentPane implements InputChangeListener {

	private static final long serialVersionUID = 1L;

	private InputField adminInputField = null;
	private InputField addressInputField = null;
	private InputField usernameInputField = null;
	private EPasswordField passwordInputField = null;
	private InputField directoryPathInputField = null;
	private InputField fileNameInputField = null;
	private InputField zipInputField = null;
	private InputField commProfileInputField = null;

	/**
	 * Shared with the caller. Save mutates this same instance instead of returning a new one.
	 */
	private EDynArray newTransmissionOptionsData = null;
	/**
	 * True only when the common field reads exactly "1"; an empty value gives false.
	 */
	private boolean isCloudEnabled = (!Common.getField(81).isEmpty()) ? Common.getField(81).equals("1") : false;

	public PositivePayTransmissionOptions(EDynArray newTransmissionOptionsData) {
		super("Transmission Options");
		this.newTransmissionOptionsData = newTransmissionOptionsData;
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(800, 250));

		add(createInputFields(), BorderLayout.NORTH);
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		loadData();
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] externalMenus = new EMenu[3];

		EMenu fileMenu = new EMenu("File", 'F', this, this);
		fileMenu.addItem("Save", 'S', 'S', this, true, true);
		fileMenu.addExitItem(this);
		fileMenu.setParentPane(this);
		externalMenus[0] = fileMenu;

		return externalMenus;
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// Only admin changes are acted on. A non-blank value without '@' goes to
		// validateMessageIds for a checked re-entry; a blank value or one containing '@' is left
		// as typed.
		if (evt.getSource().equals(adminInputField)) {
			String adminID = adminInputField.getID();
			if (!adminID.isBlank() && adminID.indexOf('@') == -1) {
				adminInputField.requestFocus();
				validateMessageIds();
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		String menuCmd = evt.getActionCommand();

		switch (menuCmd) {

		case "Exit":
			handleCloseWindow();
			break;
		case "Save":
			handleSaveWindow();
			break;
		}
	}

	@Override
	public boolean windowCloseAllowed() {
		// Asks on every Exit, edited or not. Yes discards the field edits, since the shared array
		// changes only on Save.
		int reasonRetVal = EclipseOptionPane.showConfirmDialog("exit_reason", this, "Do you wish to abort?",
				getTitle(), EclipseOptionPane.YES_NO_OPTION);

		if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	private void handleCloseWindow() {
		if (windowCloseAllowed()) {
			closeWindow(false);
		}
	}

	private void handleSaveWindow() {
		// The shared array is updated only after validation passes, and the dialog then closes.
		if (validateFields()) {
			//save data
			updateNewFieldsData();
			closeWindow(false);
		}
	}

	/**
	 * Create and return the input fields panel
	 *
	 * @return the input fields panel
	 */
	private InputPanel createInputFields() {

		InputPanel inputPanel = new InputPanel();

		adminInputField = new InputField("admin", null, 45, true);
		adminInputField.addInputChangeListener(this);

		addressInputField = new InputField("ftpaddress", null, 50, true);
		usernameInputField = new InputField("ftpusername", null, 50, true);
		passwordInputField = new EPasswordField("ftppassword", 50);
		directoryPathInputField = new InputField("ftpdirectory", null, 50, true);
		fileNameInputField = new InputField("filename", null, 50, true);

		zipInputField = new InputField("zip", new YNValidation(), 3, true);

		commProfileInputField = new InputField("commprofile",
				new Validation("S:VERF.COMM.PROFILE.CLOUD", ""), 35, true);
		commProfileInputField.addInputChangeListener(this);

		// In cloud mode the four FTP fields are read-only, and loadData also blanks them.
		addressInputField.setEditable(!isCloudEnabled);
		usernameInputField.setEditable(!isCloudEnabled);
		passwordInputField.setEditable(!isCloudEnabled);
		directoryPathInputField.setEditable(!isCloudEnabled);

		// add the input fields to the panel
		inputPanel.add("User/Email Addr", adminInputField);
		inputPanel.add("FTP Address", addressInputField);
		inputPanel.add("FTP User", usernameInputField);
		inputPanel.add("FTP Password", passwordInputField);
		inputPanel.add("FTP Directory", directoryPathInputField);
		inputPanel.add("FTP File Name", fileNameInputField);
		inputPanel.add("Zip File(Y/N)", zipInputField);
		inputPanel.add("Communication Profile", commProfileInputField);
		return inputPanel;
	}

	/**
	 * Prompt for a valid message ID when the entered value is not an e-mail
	 * address.
	 */
	private void validateMessageIds() {
		// A temporary field with message-ID validation is prefilled with the typed text and shown
		// in an input dialog. A blank result clears the admin field; otherwise the value at 1,1,1
		// of the result replaces it.
		InputField adminIdInputField = new InputField("adminId", new Validation("S:VERF.MESSAGE.ID", ""), 50, false);
		adminIdInputField.setDisplayString(adminInputField.getDisplayString());
		
		EDynArray adminIdDynArray = EclipseOptionPane.showInputDialog( "adminId", this, "User/Email Addr:", adminIdInputField);
		String adminId = "";
		if(!adminIdDynArray.toString().isBlank()) {
			adminId =  adminIdDynArray.get(1, 1, 1).toString();	
		}
		adminInputField.setValue(adminId);
		adminInputField.requestFocus();
	}

	/**
	 * Loading the PPAY Transmission Options details from the records in
	 * PPAY.CTRL.SETTINGS file
	 */
	private void loadData() {
		
		// Positions read here: 1 FTP address, 2 user, 3 password, 4 directory, 5 file name, 6
		// admin, 7 zip flag, 8 communication profile.
		fileNameInputField.setValue(newTransmissionOptionsData.get(5));
		adminInputField.setValue(newTransmissionOptionsData.get(6));
		String zipFile = newTransmissionOptionsData.get(7).toString();
		// Zip is stored as text, but the Y/N field uses IDs. "Yes" in any case becomes "1", any
		// other non-empty text becomes "0", and empty stays empty. The stored text is displayed as
		// is.
		this.zipInputField.setID(zipFile.equals("") ? ""
				: zipFile.equalsIgnoreCase("Yes") ? "1" : "0");
		this.zipInputField.setDisplayString(zipFile);
		
		if (isCloudEnabled) {
			addressInputField.setValue("");
			usernameInputField.setValue("");
			passwordInputField.setText("");
			directoryPathInputField.setValue("");
			
			// Reads position 15 of the COMM.PROFILE record named at position 8. The stored profile
			// is shown only when that value is SFTP or FTPS, in any case; otherwise the field
			// starts empty.
			String protocol = Tools
					.readRecord("COMM.PROFILE", newTransmissionOptionsData.get(8).toString(), 15)
					.toString();
			boolean isCommProfileForCloud = protocol != null && (protocol.equalsIgnoreCase("SFTP")
					|| protocol.equalsIgnoreCase("FTPS"));
			this.commProfileInputField
					.setValue(isCommProfileForCloud ? newTransmissionOptionsData.get(8).toString() : "");
		} else {
			addressInputField.setValue(newTransmissionOptionsData.get(1));
			usernameInputField.setValue(newTransmissionOptionsData.get(2));
			passwordInputField.setText(newTransmissionOptionsData.get(3).toString());
			directoryPathInputField.setValue(newTransmissionOptionsData.get(4));
			this.commProfileInputField.setValue(newTransmissionOptionsData.get(8));
		}
	}

	private void updateNewFieldsData() {

		this.newTransmissionOptionsData.set(5, this.fileNameInputField.getID());
		this.newTransmissionOptionsData.set(6, this.adminInputField.getID());
		// Reverse of loadData: ID "1" saves as "Yes", any other non-empty ID as "No", and empty as
		// empty. For example, a stored "yes" loads as "1" and saves back as "Yes".
		this.newTransmissionOptionsData.set(7, this.zipInputField.getID().equals("") ? ""
				: this.zipInputField.getID().equalsIgnoreCase("1") ? "Yes" : "No");
	
		this.newTransmissionOptionsData.set(8, this.commProfileInputField.getID());
		
		// In cloud mode positions 1 to 4 are left as stored, so blanking the fields on load never
		// erases saved FTP values.
		if (!isCloudEnabled) {
			this.newTransmissionOptionsData.set(1, this.addressInputField.getID());
			this.newTransmissionOptionsData.set(2, this.usernameInputField.getID());
			this.newTransmissionOptionsData.set(3, String.valueOf(this.passwordInputField.getPassword()));
			this.newTransmissionOptionsData.set(4, this.directoryPathInputField.getID());
		}

	}

	/**
	 * Only cloud mode requires a profile; otherwise Save always passes validation.
	 */
	private boolean validateFields() {
		if (isCloudEnabled) {
			if (commProfileInputField.getID().isEmpty()) {
				EclipseOptionPane.showWarningMessage("mandatory_msg", this, "A Valid Profile ID is Required");
				commProfileInputField.requestFocus();
				return false;
			}
		}
		return true;
	}
}
