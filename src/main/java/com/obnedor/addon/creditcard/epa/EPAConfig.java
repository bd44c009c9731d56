/*
 * Shows the EPA settings held in the EPA.MAINT.SETTINGS control record as a form, and writes
 * changed settings back through the EPA.SAVE.CONFIG subroutine before updating the device agent's
 * config files. The constructor fixes the view-only state, initContent builds the form through
 * createMainPanel, and createMainPanel calls setData to fill the fields and keep a copy of the
 * record in oldEpaData. Save, the File menu's Exit and a window close all go through
 * validateAndSave, which compares oldEpaData with a fresh getNewEpaData array and saves only when
 * they differ. Record positions: 1 server IP, 2 device agent path, 3 log path, 4 log level, 5
 * pinpad attempts, 6 EPA attempts, 7 tenant URL.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.PathInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class EPAConfig extends ContentPane implements ActionListener, InputChangeListener{

	public EPAConfig() {
		this(false);
	}

	public EPAConfig(boolean view_only) {
		super("EPA Configuration");
		this.view_only=view_only;
		//If the user has EPA.MAINTENANCE do NOT set view only.
		//All Super Users should be treated as having EPA.MAINTENANCE
		if (Authorization.isSuperUser() || Authorization.checkKey("EPA.MAINTENANCE")) this.view_only=false;
		// Applied after the authorization override, so the view_only argument matters only for
		// users with neither super-user status nor the EPA.MAINTENANCE key.
		setViewOnly(this.view_only);
	}

	@Override
	public void initContent() {
		this.setLayout(new BorderLayout());				

		add(createMainPanel(), BorderLayout.NORTH);
		setIDOnly(true);	

		// saveEPAData reads this flag when the reason dialog is closed without a choice; false
		// makes that case count as a failed save.
		closeWindow = false;
	}

	// create the main input panel

	protected final InputPanel createMainPanel() {
		logPath = new PathInput(80);
		// The choice list starts with an empty entry ahead of the named levels.
		loggingLevel = new InputField("Logging Level", new DataValidation(",CRITICAL,ERROR,WARNING,INFO,DEBUG"), 80, false);
		tenantURL = new InputField("Tenant URL", new Validation(), 80, false);

		reconnAttempts = new ELabel("reconnAttempts");
		// The allowed attempt counts are an empty entry or 1 to 5.
		maxPinpadReconnectAttempts = new InputField("EPA", new DataValidation(",1,2,3,4,5"), 80, false);
		maxEPAReconnectAttempts = new InputField("Pinpad", new DataValidation(",1,2,3,4,5"), 80, false);

		saveButton = new EButton("save", "Save");
		saveButton.setActionCommand("Save");
		saveButton.addActionListener(this);

		cancelButton = new EButton("cancel", "Cancel");
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);

		viewLogButton = new EButton("viewLog", "View Log");
		viewLogButton.setActionCommand("View Log");
		viewLogButton.addActionListener(this);

		InputPanel mainInputPanel = new InputPanel();
		mainInputPanel.add("Log path", logPath);
		mainInputPanel.add("Logging Level", loggingLevel);
		mainInputPanel.add("Tenant URL", tenantURL);
		mainInputPanel.addSeparator();
		mainInputPanel.add("Reconnection Attempts for Device Agent with:", reconnAttempts);
		mainInputPanel.add("EPA", maxEPAReconnectAttempts);
		mainInputPanel.add("Pinpad", maxPinpadReconnectAttempts);
		mainInputPanel.addSeparator();

		//add the action buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(viewLogButton);
		mainInputPanel.add(buttonPanel);

		// Must run after every input field above is created, because setData writes straight into
		// them.
		setData();
		setPreferredSize(new Dimension(500,300));
		// tenantURL is left out of the view-only set; it is disabled separately below for anyone
		// who is not a super user.
		addViewOnlyComponent(logPath);
		addViewOnlyComponent(loggingLevel);
		addViewOnlyComponent(reconnAttempts);
		addViewOnlyComponent(maxEPAReconnectAttempts);
		addViewOnlyComponent(maxPinpadReconnectAttempts);
		addViewOnlyComponent(saveButton);

		if (!Authorization.isSuperUser()) {
			tenantURL.setEnabled(false);
		}

		return mainInputPanel;
	}	

	private void setData() {

		EPAFileConfiguration epaUtility = new EPAFileConfiguration();
		oldEpaData = new EDynArray();
		// The cache is cleared first so the form shows the stored record, not an earlier cached
		// read.
		Tools.clearControlRecordCache("EPA.MAINT.SETTINGS");
		EDynArray epaConfig = Tools.readControlRecord("EPA.MAINT.SETTINGS");

		if(epaConfig != null) {
			serverIp = epaConfig.get(1);
			if(serverIp == null || serverIp.equals("")) {
				// When no server IP is stored, value 2 of the workstation info is used instead.
				EDynArray ipAddress = epaUtility.getWorkStationInfo();		
				serverIp = ipAddress.get(2);
			}
			deviceAgentPath = epaConfig.get(2);
			if(deviceAgentPath == null || deviceAgentPath.equals("")) {
				deviceAgentPath.setValue("C:\\\\Program Files (x86)\\\\Epicor\\\\CRE\\\\PaymentCompanionWindows");			
			}
			loggingPath = epaConfig.get(3);
			if(loggingPath == null || loggingPath.equals("")) {
				loggingPath.setValue("C:\\\\WindowsDeviceAgentLogs");			
			}
			logLevel = epaConfig.get(4);
			// EPA attempts come from position 6 and pinpad attempts from position 5, the same
			// positions getNewEpaData writes.
			maxEPARecc = epaConfig.get(6);
			if(maxEPARecc == null || maxEPARecc.equals("")) {
				maxEPARecc.setValue("3");			
			}
			maxPinpadRecc = epaConfig.get(5);
			if(maxPinpadRecc == null || maxPinpadRecc.equals("")) {
				maxPinpadRecc.setValue("3");			
			}
			tenUrl = epaConfig.get(7);
		}
		 
		// If the control record cannot be read, these fields are still null at this point and the
		// toString calls fail.
		logPath.setValue(loggingPath.toString());
		loggingLevel.setValue(logLevel.toString());
		tenantURL.setValue(tenUrl.toString());
		maxEPAReconnectAttempts.setValue(maxEPARecc);
		maxPinpadReconnectAttempts.setValue(maxPinpadRecc);
		// This copy is the baseline that validateAndSave and windowCloseAllowed compare against to
		// detect edits.
		oldEpaData = epaConfig.clone(); 
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		menu = new EMenu[1];
		menu[0]= new EMenu("File", 'F', this);
		menu[0].addExitItem(this);
		return menu;
	}

	public void actionPerformed(ActionEvent evt) {
		Object cmd = evt.getActionCommand();

		// The boolean result is not used here; on a confirmed save the window is closed from
		// inside saveEPAData.
		if (cmd.equals("Save") || cmd.equals("Exit")) {		

			validateAndSave();

		} else if (cmd.equals("Cancel")) {
			closeWindow(false);
		}  else if (cmd.equals("View Log")) {
			//Show the maintenance log window
			EclipseWindowController.createWindow(this, new MaintenanceLog("CONTROL", "EPA.MAINT.SETTINGS", "EPA.MAINT.SETTINGS"));
		}
	}

	/**
	 * Both required checks always run, so both messages can appear, and focus ends on the last
	 * field that failed.
	 */
	private boolean validateAndSave() {
		closeOk = true;
		EPAFileConfiguration epaUtility = new EPAFileConfiguration();

		// check for required fields
		if (logPath.getValue().equals("")) {
			EclipseOptionPane.showErrorMessage("log_path", this, "Log Path is a required field.", getTitle());
			logPath.requestFocus();
			closeOk = false;
		}

		if (tenantURL.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("tenant_url", this, "Tenant URL is a required field.", getTitle());
			tenantURL.requestFocus();
			closeOk = false;
		}

		// save any changes	
		if (closeOk) {				
			// getNewEpaData also refreshes the newEpaData field, which saveEPAData and the config
			// file update on the next lines depend on, so this comparison must come first.
			if(!oldEpaData.equals(getNewEpaData())) {
				closeOk = saveEPAData(newEpaData);
				// The config files sit in a Configs folder under the device agent path loaded by
				// setData.
				String dirPath = deviceAgentPath.toString() + "\\\\Configs";
				// Config files change only after the record save succeeded, passing log path, log
				// level, pinpad attempts and EPA attempts from positions 3 to 6.
				if (closeOk) epaUtility.updateConfigFiles(dirPath, newEpaData.get(3).toString(), newEpaData.get(4).toString(), newEpaData.get(5).toString(), newEpaData.get(6).toString());
			}
		}

		// Unchanged data leaves closeOk true, so a save with no edits counts as success.
		return closeOk;
	}

	private EDynArray getNewEpaData() {

		newEpaData = new EDynArray();
		
		// Only the first value of serverIp is stored at position 1.
		newEpaData.set(1, serverIp.get(1));
		newEpaData.set(2, deviceAgentPath.toString());
		newEpaData.set(3, logPath.getValue());
		newEpaData.set(4, loggingLevel.getID());
		newEpaData.set(5, maxPinpadReconnectAttempts.getID());
		newEpaData.set(6, maxEPAReconnectAttempts.getID());
		// The tenant URL is stored trimmed, so spaces around it are never saved.
		newEpaData.set(7, tenantURL.getID().trim());

		return newEpaData;
	}


	/**
	 * Unchanged data lets the window close at once; otherwise the user goes through validation and
	 * the reason prompt, and any failure there keeps the window open.
	 */
	public boolean windowCloseAllowed() {

		if(!oldEpaData.equals(getNewEpaData())) {
			return validateAndSave();
		}
		else {
			return true;
		}

	}

	/***************************************************************
	 * 
	 * Ask for a 'Reason For Change' and save the new EPA settings
	 * through EPA.SAVE.CONFIG.
	 * 
	 * @param newEPAData
	 * @return
	 */
	private boolean saveEPAData(EDynArray newEPAData) {

		StringBuffer changeReason = new StringBuffer();

		// dialog result: 3 = confirmed, 0 = cancelled, -1 = dialog closed
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("saveData", this, false, "", changeReason, EclipseOptionPane.OK_CANCEL_OPTION );
		// Only OK runs the save; Cancel reports failure, and a closed dialog follows the
		// closeWindow flag below.
		if (reasonRetVal == EclipseOptionPane.OK_OPTION) {					
			try {   
				// Three arguments: the baseline record, the new record and the reason text entered
				// in the dialog.
				EclipseSubroutine sbr = new EclipseSubroutine("EPA.SAVE.CONFIG", 3);
				sbr.setArg(0, oldEpaData);
				sbr.setArg(1, newEPAData);
				sbr.setArg(2, changeReason);
				sbr.call();
				LOGGER.debug("Saving EPA Configuration data with the Reason For Change: "+changeReason.toString());
			} catch (SessionException e) {
				LOGGER.error("Failed to complete subroutine call to EPA.SAVE.CONFIG.",e);
				e.printStackTrace();
				return false;
			}
			// The window is closed only after the subroutine call succeeds.
			closeWindow(false);
		} else if (reasonRetVal == EclipseOptionPane.CANCEL_OPTION) {
			return false;
		} else if (reasonRetVal == EclipseOptionPane.CLOSED_OPTION) {
			// closeWindow is set to false in initContent, so closing the reason dialog counts as a
			// failed save.
			if(!closeWindow) return false;
		} 

		// Reached after a successful save, or after a closed dialog when closeWindow is true.
		return true;
	}
	
	/**
	 * Local Variables
	 */
	private EDynArray serverIp = null, deviceAgentPath = null, loggingPath = null, logLevel = null , tenUrl = null, maxEPARecc = null, maxPinpadRecc = null, oldEpaData = null;
	/**
	 * Controls what saveEPAData returns when the reason dialog is closed without a choice.
	 */
	private Boolean closeWindow = null;
	/**
	 * Rebuilt on every getNewEpaData call; saveEPAData and the config file update read it right
	 * after.
	 */
	private EDynArray newEpaData = null;

	// is close even allowed

	private boolean closeOk = true;

	//UI objects
	private PathInput logPath;
	private InputField loggingLevel, tenantURL;
	private ELabel reconnAttempts;
	private InputField maxEPAReconnectAttempts, maxPinpadReconnectAttempts;
	private EButton saveButton, cancelButton, viewLogButton;
	private EMenu[] menu;

	// Logging
	private static final Logger LOGGER = Logger.getLogger(EPAConfig.class);

}
