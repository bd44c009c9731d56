/*
 * Edits the email values of the ECLIPSE.FORMS.DEFAULTS control record as a switchable tab. Each
 * time the tab is selected, the record is read again, kept as an original, and shown in the
 * server, path and report type fields. Every input change writes into the working record at a
 * fixed position and sets defaultChanged. The Save menu item, leaving the tab and closing the
 * window all go through saveDefaultSettings. The Save item writes without asking, while the other
 * two ask first. The handlers also map emailUser, emailPassword, emailDomain and emailSSL to
 * values 1 to 4 of attribute 20, but buildEmailSettingsPanel here creates only the server, path
 * and type fields.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class EclipseFormsEmailSettings extends Switchable implements
		ActionListener, InputChangeListener{
	
	protected InputField emailServer;
	protected InputField emailPath;
	protected InputField emailUser;
	protected EPasswordField emailPassword;
	protected InputField emailDomain;
	protected InputField emailRptDfltType;
	protected EclipseCheckBox emailSSL;
	
	/**
	 * Working record that the input handlers change; it is written back on save.
	 */
	protected EDynArray defaultSettings;
	/**
	 * The record as read at selection, used in the update and as the reference for the password
	 * comparison.
	 */
	protected EDynArray origDefaultSettings;

	protected DataValidation valRptTypes;
	
	/**
	 * Set by any input change, even one that restores the old value; cleared at the start of a
	 * save.
	 */
	protected boolean defaultChanged;
	protected boolean view_only;
	
	private static final String helpid = "eclipseformsemailsettings~";

	public EclipseFormsEmailSettings() {
		this(false);
	}
	/**
	 * The handlers match these items by the commands "Save" and "Log" (Ctrl+S, Ctrl+L) in
	 * actionPerformed.
	 */
	@Override
	protected JMenuItem[] getAdditionalFileMenuItems() {
		EMenuItem saveSettings = new EMenuItem("Save");
		saveSettings.setMnemonic('S');
		saveSettings
				.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
						ActionEvent.CTRL_MASK, false));
		saveSettings.addActionListener(this);
		
		EMenuItem log = new EMenuItem("Log");
		log.setMnemonic('L');
		log.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
				ActionEvent.CTRL_MASK, false));
		log.addActionListener(this);

		return new EMenuItem[] { saveSettings, log };
	}
	/**
	 * The fields are built here, so they exist before wasSelected fills them.
	 */
	public EclipseFormsEmailSettings(boolean view_only) {
		this.view_only = view_only;
		setLayout(new BorderLayout());

		add(buildEmailSettingsPanel(), BorderLayout.NORTH);
	}

	protected JPanel buildEmailSettingsPanel() {

		// Must run before emailRptDfltType is created, because it builds the valRptTypes list that
		// the field is given.
		setTypeValidation();

		emailServer = new InputField(helpid + "emailserver", null, -1, true);
		emailPath = new InputField(helpid + "emailPath", null, -1, true);
		emailRptDfltType = new InputField(helpid + "emailRptDfltType", valRptTypes, -1, true);

		emailServer.addInputChangeListener(this);
		emailPath.addInputChangeListener(this);
		emailRptDfltType.addInputChangeListener(this);

		// Lets these two fields accept backslashes, which server and path values may contain.
		emailServer.setBackSlashAllowed(true);
		emailPath.setBackSlashAllowed(true);

		InputPanel ip = new InputPanel();
		
		ip.add("Email Server Address", emailServer);
		ip.add("Email Temporary PDF Path", emailPath);
		ip.add("Email Report Default Attachment Type", emailRptDfltType);
		return ip;
	}
	
	/**
	 * The two lists are parallel by value position: position 2 pairs the ID ".xml" with the
	 * display "Excel (emailed as .xml)".
	 */
	protected void setTypeValidation() {
		EDynArray dispList = new EDynArray();
		EDynArray idList = new EDynArray();

		dispList.set(1, 1, "Comma Delimited (.csv)");
		dispList.set(1, 2, "Excel (emailed as .xml)");
		dispList.set(1, 3, "PDF (.pdf)");
		dispList.set(1, 4, "Text (.txt)");

		idList.set(1, 1, ".csv");
		idList.set(1, 2, ".xml");
		idList.set(1, 3, ".pdf");
		idList.set(1, 4, ".txt");

		valRptTypes = new DataValidation(idList, dispList);

	}
	
	protected void wasSelected() {
		// The record is read again on each selection, so the fields show what is stored, not edits
		// that were declined earlier.
		getDefaultSettings();
		displayEmailInfo();
	}

	/**
	 * Leaving the tab runs the same save prompt; since saveDefaultSettings returns true on every
	 * path, the tab switch is never blocked.
	 */
	protected boolean willBeDeselected() {
		return windowCloseAllowed();
	}
	
	protected boolean saveDefaultSettings(boolean prompt) {
		// Nothing is written if the tab was never selected (no original) or nothing changed. The
		// flag is cleared before the prompt, so after a No the same edits are not offered again.
		if (origDefaultSettings != null && defaultChanged) {
			defaultChanged = false;

			if (prompt) {
				int answer = EclipseOptionPane.showConfirmDialog(
						"eclipseformsemailsettings~saveChanges",
						getContentPane(),
						"Do you wish to save your changes?",
						"Eclipse Forms Setup", EclipseOptionPane.YES_NO_OPTION,
						EclipseOptionPane.QUESTION_MESSAGE);

				// Any answer other than NO_OPTION goes on to the write below.
				if (answer == EclipseOptionPane.NO_OPTION)
					return true;
			}
			
			// Writes the edited record to the CONTROL entry DEFAULT_CTRL, passing the original
			// alongside it.
			Tools.updateRecord(getContentPane(), DEFAULT_CTRL, defaultSettings,
					origDefaultSettings, false, "", "CONTROL", false, true);

		}
		return true;
	}
	
	protected void getDefaultSettings() {
		defaultSettings = Tools.readControlRecord(DEFAULT_CTRL);
		origDefaultSettings = new EDynArray(defaultSettings);
	}

	private void displayEmailInfo() {
		// Attribute 2 holds the server and attribute 12 the path; attribute 21 holds the report
		// type ID in value 1 and its display text in value 2.
		emailServer.setValue(defaultSettings.get(2).toString());
		emailPath.setValue(defaultSettings.get(12).toString());
		String dfltRptType = defaultSettings.get(21, 1).toString();
		// An empty stored type leaves the type field as it was.
		if (!dfltRptType.equals("")) {
			emailRptDfltType.setID(defaultSettings.get(21, 1).toString());
			emailRptDfltType.setDisplayString(defaultSettings.get(21, 2)
					.toString());
		}
	}
	@Override
	public boolean windowCloseAllowed() {
		return saveDefaultSettings(true);	
	}
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		defaultChanged = true;

		if (src.equals(emailServer)) {
			// Line breaks typed into the field are stored as spaces.
			defaultSettings.set(2, emailServer.getDisplayString().replace(
					'\n', ' '));
		} else if (src.equals(emailPath)) {
			defaultSettings.set(12, emailPath.getDisplayString().replace('\n',
					' '));
		} else if (src.equals(emailRptDfltType)) {
			defaultSettings.set(21, 1, emailRptDfltType.getID());
			defaultSettings.set(21, 2, emailRptDfltType.getDisplayString());
		} else if (src.equals(emailUser)) {
			defaultSettings.set(20, 1, emailUser.getDisplayString());
		} else if (src.equals(emailDomain)) {
			defaultSettings.set(20, 3, emailDomain.getDisplayString());
		} else if (src.equals(emailSSL)) {
			// The checkbox is stored as "1" when selected and as an empty string otherwise.
			defaultSettings.set(20, 4, (emailSSL.isSelected() ? "1" : ""));
		}
	}
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		Object src = evt.getSource();

		// The encrypted new password is compared with the original record, not the working one, so
		// re-entering the stored password does not mark the record changed.
		if (src.equals(emailPassword)) {
			String newPass = emailPassword.getEncryptedPassword();
			String oldPass = new String(origDefaultSettings.get(20, 2)
					.toString());
			if (!newPass.equals(oldPass)) {
				defaultSettings.set(20, 2, emailPassword
						.getEncryptedPassword());
				defaultChanged = true;

			}
			emailDomain.requestFocus();
		}

		// Save writes straight away without the confirm dialog.
		if (cmd.equals("Save")) {
			saveDefaultSettings(false);

		} else if (cmd.equals("Log")) {
			MaintenanceLog maintLog = new MaintenanceLog("CONTROL",
					DEFAULT_CTRL, "Eclipse Forms Maintenance");
			EclipseWindowController.showDialog(getContentPane(), maintLog, true);
		}
	}
	
	protected static final Logger LOGGER = Logger
			.getLogger(EclipseFormsSetup.class);
	/**
	 * Key of the control record read and written by this tab and shown by the Log dialog.
	 */
	protected static final String DEFAULT_CTRL = "ECLIPSE.FORMS.DEFAULTS";

}
