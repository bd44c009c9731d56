/*
 * Edits the FTP server, directory, user and password kept in a control record. When the frame
 * opens, fillInitialData reads JS.CORP.INV.FTP.INFO, falls back to JS.FTP.CONFIG if that is empty,
 * and loads the four fields. Any edit sets changed. Save and the close prompt both write through
 * saveData, which always targets JS.CORP.INV.FTP.INFO and clears the flag.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

public class JohnstoneFTPInformationSetup extends ContentPane implements InputChangeListener {

	/**
	 * Record as read, from whichever control file supplied data.
	 */
	private EDynArray ftp_data;
	/**
	 * Record to write. Attribute 0 is copied from the read record, and attributes 1 to 4 are
	 * filled from the fields at save time.
	 */
	private EDynArray newftp_data;

	private InputField ftpServer;
	private InputField ftpDirectory;
	private InputField ftpUser;
	private InputField ftpPassword;
	private EMenu[] menu;
	private String file;
	/**
	 * Set by any field edit and cleared only by saveData; it gates both Save and the close prompt.
	 */
	private boolean changed = false;

	public String getTitle() {
		return "Johnstone FTP Information Setup";
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].addItem("Save", 'S', 'S', this, false, false);
		menu[0].addSeparator();
		menu[0].addExitItem(this);
		menu[0].getItem(0).setEnabled(true);
		return menu;
	}

	public void inputValueChanged(InputChangeEvent evt) {
		changed = true;
	}

	public void initContent() {

		ftpServer = new InputField("FTPServer");
		ftpServer.setPreferredWidth(20);
		ftpServer.setMaximumCharacters(255);
		ftpServer.addInputChangeListener(this);
		ftpDirectory = new InputField("FTPDirectory");
		ftpDirectory.setPreferredWidth(15);
		ftpDirectory.addInputChangeListener(this);
		ftpUser = new InputField("FTPUser");
		ftpUser.setPreferredWidth(15);
		ftpUser.addInputChangeListener(this);
		ftpPassword = new InputField("FTPPassword");
		ftpPassword.setPreferredWidth(15);
		ftpPassword.addInputChangeListener(this);


		setLayout(new BorderLayout());

		InputPanel inPLabels = new InputPanel();

		inPLabels.add(new JLabel("FTP Server"), ftpServer);
		inPLabels.add(new JLabel("Directory"), ftpDirectory);
		inPLabels.add(new JLabel("Username"), ftpUser);
		inPLabels.add(new JLabel("Password"), ftpPassword);
		add(inPLabels, BorderLayout.NORTH);

	}

	public void frameOpened(EclipseFrameEvent evt) {
		fillInitialData();
	}

	private void fillInitialData() {

		newftp_data = new EDynArray();
		file = "JS.CORP.INV.FTP.INFO";
		ftp_data = Tools.readControlRecord(file);
		// Fall back to the older control record when the primary one is empty
		if (ftp_data.length() <= 0) {
			file = "JS.FTP.CONFIG";
			ftp_data = Tools.readControlRecord(file);
		}

		// Attribute layout: 1 server, 2 user, 3 password, 4 directory. This differs from the
		// on-screen order, where directory comes second.
		String server = ftp_data.get(1).toString();
		String directory = ftp_data.get(4).toString();
		String user = ftp_data.get(2).toString();
		String password = ftp_data.get(3).toString();
		// Carries attribute 0 over so the written record keeps it.
		newftp_data.set(0, ftp_data.get(0));
		ftpServer.setValue(ftp_data.get(1));
		ftpUser.setValue(ftp_data.get(2));
		ftpPassword.setValue(ftp_data.get(3));
		ftpDirectory.setValue(ftp_data.get(4));
	}

	private void saveData() {

		newftp_data.set(1, ftpServer.getID());
		newftp_data.set(2, ftpUser.getID());
		newftp_data.set(3, ftpPassword.getID());
		newftp_data.set(4, ftpDirectory.getID());
		// Writes to the primary record even when the data came from JS.FTP.CONFIG, so the first
		// save moves the settings into JS.CORP.INV.FTP.INFO.
		Tools.writeRecord("CONTROL", "JS.CORP.INV.FTP.INFO", newftp_data);
		changed = false;
	}

	public void actionPerformed(ActionEvent event) {

		if (event.getActionCommand().equals("Save")) {
			// Save does nothing when no field has changed since the last save.
			if (changed)
				saveData();
		} else if (event.getActionCommand().equals("Exit")) {
			closeWindow();
		}
	}

	public boolean windowCloseAllowed() {
		// Cancel keeps the window open. Yes saves and then closes. Any other answer closes and
		// drops the edits.
		if (changed) {
			int ans = EclipseOptionPane.showSaveDialog("", this);
			if (ans == EclipseOptionPane.CANCEL_OPTION)
				return false;
			if (ans == EclipseOptionPane.YES_OPTION)
				saveData();
			return true;
		}
		return true;
	}
}
