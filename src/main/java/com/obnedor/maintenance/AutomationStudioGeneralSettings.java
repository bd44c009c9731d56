package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * GeneralSettings pane for the maintenance control panel.
 *
 */
public class AutomationStudioGeneralSettings extends ContentPane {

	private static final long serialVersionUID = 1L;
	/* Parent window */
	private ContentPane parent;
	/* Index variable for providing fields in records */
	private int productNameIndex = 1;
	private int baseurlIndex = 2;
	private int embedurlIndex = 3;
	private int environmentIdIndex = 4;
	private int siteIdIndex = 5;
	private int instanceIdIndex = 6;
	private int privateKeyIndex = 7;
	private int publicKeyIndex = 8;
	private int instanceNameIndex = 9;
	private int instanceURLIndex = 10;
	private int dataRetentionTimeIndex = 11;
	/* Variables to hold the new edits and old records */
	private EDynArray oldRec;
	private EDynArray newRec;
	/* Variable to hold control id */
	private String controlId = "AUTOMATION.STUDIO.SETTINGS";
	/* InputFields for holding corresponding values */
	private InputField productNameField;
	private InputField baseUrlField;
	private InputField embedUrlField;
	private InputField environmentIdField;
	private InputField siteIdField;
	private InputField instanceIdField;
	private InputField privateKeyField;
	private InputField publicKeyField;
	private InputField instanceNameField;
	private InputField instanceUrlField;
	private InputField dataRetentionField;
	protected boolean isChanged;
	private EButton viewLog;
	
	/**
	 * Constructor.  Builds the screen.
	 * @param parent
	 */
	public AutomationStudioGeneralSettings(ContentPane parent) {
		this.parent = parent;
		// The flag is set before setData so that loading values into the fields does not mark the
		// pane as changed.
		isChanged = false;
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 0.98;
		gc.gridwidth = 5;
		
		viewLog = new EButton("view_log", "View Log",
				'O', this);
		
		JPanel p = new JPanel(new BorderLayout());
		p.add(viewLog, BorderLayout.EAST);

		setLayout(new BorderLayout());

		add(createSettingsPanel(), BorderLayout.NORTH);
		add(p, BorderLayout.SOUTH);

		setData();
	}

	/**
	 * Create all input fields and create panel to hold them.
	 * @return the panel holding the input fields
	 */
	private JPanel createSettingsPanel() {
		
		InputPanel panel = new InputPanel();
		
		productNameField = new InputField("productName", null, 100, true);
		productNameField.setEditable(false);
		
		baseUrlField = new InputField("baseUrl", null, 300, false);
		baseUrlField.addInputChangeListener(this);
		baseUrlField.setIsRequired(true);
		
		embedUrlField = new InputField("embedUrl", null, 300, false);
		embedUrlField.addInputChangeListener(this);
		embedUrlField.setIsRequired(true);
		
		environmentIdField = new InputField("environmentId", null, 200, true);
		environmentIdField.setEditable(false);
		
		siteIdField = new InputField("siteId", null, 200, true);
		siteIdField.setEditable(false);
		
		instanceIdField = new InputField("instanceId", null, 300, true);
		instanceIdField.setEditable(false);
		
		privateKeyField = new InputField("privateKey", null, 300, true);
		privateKeyField.setEditable(false);
		
		publicKeyField = new InputField("publicKey", null, 300, true);
		publicKeyField.setEditable(false);
		
		instanceNameField = new InputField("instanceName", null, 300, true);
		instanceNameField.setEditable(false);
		
		instanceUrlField = new InputField("instanceUrl", null, 300, true);
		instanceUrlField.setEditable(false);
		
		dataRetentionField = new InputField("dataRetentionTime", null, 300, false);
		dataRetentionField.addInputChangeListener(this);
		dataRetentionField.setIsRequired(true);
		
		panel.add("Product Name", productNameField);
		panel.add("Base URL", baseUrlField);
		panel.add("Embed URL", embedUrlField);
		panel.add("Environment Id", environmentIdField);
		panel.add("Site Id", siteIdField);
		panel.add("Instance Id", instanceIdField);
		panel.add("Private Key", privateKeyField);
		panel.add("Public Key", publicKeyField);
		panel.add("Instance Name", instanceNameField);
		panel.add("Instance URL", instanceUrlField);
		panel.add("Event Log Data Retention (Hours)", dataRetentionField);
		
		JPanel p = new JPanel(new BorderLayout());
		p.add(panel, BorderLayout.CENTER);
		
		return p;
	}

	/**
	 * Reads the control record and loads it onto the screen.
	 */
	public void setData() {
		
		oldRec = Tools.readControlRecord(controlId);
		// newRec starts as a copy of the loaded record, so fields that are not edited are written
		// back unchanged by Tools.updateRecord.
		newRec = new EDynArray(oldRec);
		
		productNameField.setValue(oldRec.get(productNameIndex));
		baseUrlField.setValue(oldRec.get(baseurlIndex));
		embedUrlField.setValue(oldRec.get(embedurlIndex));
		environmentIdField.setValue(oldRec.get(environmentIdIndex));
		siteIdField.setValue(oldRec.get(siteIdIndex));
		instanceIdField.setValue(oldRec.get(instanceIdIndex));
		privateKeyField.setValue(oldRec.get(privateKeyIndex));
		publicKeyField.setValue(oldRec.get(publicKeyIndex));
		instanceNameField.setValue(oldRec.get(instanceNameIndex));
		instanceUrlField.setValue(oldRec.get(instanceURLIndex));
		dataRetentionField.setValue(oldRec.get(dataRetentionTimeIndex));
		
	}

	/**
	 * Captures modifications to input fields.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		
		String newVal = evt.getNewDisplayString();
		String oldVal = evt.getOldDisplayString();
		
		InputField src = (InputField)evt.getSource();
		// Empty input in a required field restores the old value; earlier valid edits are kept.
		if (newVal == null || newVal.isEmpty()) {
			src.requestFocus();
			EclipseOptionPane.showErrorMessage("checkRequiredFields", parent, src.getHelpID()+ " is a mandatory field" + "."+"Setting it to old Value");
			src.setValue(oldVal);
			
		} else {
			if (src == baseUrlField) {
				newRec.set(baseurlIndex, baseUrlField.getDisplayString());
			} else if (src == embedUrlField) {
				newRec.set(embedurlIndex, embedUrlField.getDisplayString());
			} else if (src == dataRetentionField) {
				// Retention must be 1 to 72 hours. Non-numeric input becomes 0, so for example
				// "abc" is rejected the same way as 0 or 73.
				int dataRetTime;
				try {
					dataRetTime = Integer.parseInt(newVal);
				} catch (NumberFormatException e) {
					// non-numeric input is treated as out of range
					dataRetTime = 0;
				}
				if(dataRetTime > 72 || dataRetTime < 1) {
					showDataRetentionDialog();
					// The saved value from oldRec is restored, not the previous entry.
					dataRetentionField.setValue(oldRec.get(dataRetentionTimeIndex));
					return;
				}
				newRec.set(dataRetentionTimeIndex, dataRetentionField.getDisplayString());
			}
			// Reached for every non-empty edit. Only baseUrl, embedUrl and dataRetention are
			// registered listeners, so only they write into newRec.
			isChanged = true;
		}
	}   

	/**
	 * Handles button press to view the log.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("View Log"))
			viewLog();
	}

	/**
	 * Handles view log event by creating the log viewer dialog.
	 */
	protected void viewLog() {
		MaintenanceLog maintLog = new MaintenanceLog("CONTROL", controlId, "Automation Studio Settings");
		EclipseWindowController.showDialog(parent, maintLog, true);
	}

	/**
	 * Check if saving data is required and performs the action(s) that need to be done to save the data.
	 * Prompts for a reason for change.
	 * @return int
	 */
	public int saveData() {
		if (!isChanged) 
			return 3;

		StringBuffer reason = new StringBuffer();
		int res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeAS",parent,false, reason);
		if (res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION)
			return res;

		String changeReason = reason.toString();
		// "**" stands in for an empty reason, so updateRecord always gets a non-empty reason
		// string.
		if (changeReason.equals("")) changeReason = "**";
		Tools.updateRecord(parent, controlId, newRec, oldRec, false, changeReason, "CONTROL", false, true);

		// After a save, oldRec becomes a copy of newRec, so later edits are compared against the
		// saved state.
		oldRec = new EDynArray(newRec);
		return 3;
	}
	
	/**
	 * Method to check if the window is allowed to be closed by the user,
	 * prompting a warning if unsaved data exists.
	 * @return boolean
	 */
	@Override
	public boolean windowCloseAllowed() {
		if (isChanged) {
			int retVal = EclipseOptionPane.showSaveDialog("save",this.parent);
			// Result 6 saves, 0 cancels the close, and 1 discards the edits.
			if (retVal == EclipseOptionPane.YES_OPTION) {
				if (saveData() != 3)
					return false;
				isChanged = false;
			}
			else if (retVal == EclipseOptionPane.CANCEL_OPTION)
				return false;
			else if (retVal == EclipseOptionPane.NO_OPTION)
				isChanged = false;
		}

		return true;
	}
	
	/**
	 * Shows an error dialog that alerts the user of the valid data retention range in hours.
	 */
	private void showDataRetentionDialog() {
		EclipseOptionPane.showMessageDialog("saved", this, "The range is between 1 to 72 hours.","Event Log Data Retention (Hours)");
	}

}
