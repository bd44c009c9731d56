/*
 * Edits the EPA URLs held in two CONTROL records. EPA.CLOUD.URI stores, per mode position (1
 * Production, 2 Pre-Production/Test, 3 Dev/QA), the mode label in field 1, the hub URL in field 2,
 * the service URL in field 3 and an active flag in field 4. EPA.URLS stores the REST API URL in
 * field 1. buildData and buildRestUrl load the fields for the chosen mode and snapshot them into
 * originalRecord. saveImpl compares that snapshot to the current fields and writes only the record
 * whose part changed, logging a comment for each.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.MaintenanceLog;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JSeparator;

public class EPACloudURI extends ControlRecordEditor implements InputChangeListener {
	
	private static final long 	serialVersionUID = -4040955575234258510L;
	
	private EDynArray oldRecord = null;
	private EDynArray restAPIUrlRecord = null;
	private InputField modeInputField = null;
	private InputField epaHubUrl = null;
	private InputField epaServiceUrl = null;
	private InputField epaRestAPIUrl = null;
	private EDynArray originalRecord = new EDynArray();
	
	public final static String control = "CONTROL";
	public final static String prod = "Production";
	public final static String preProd = "Pre-Production/Test";
	public final static String dev = "Dev/QA";
	
	@Override
	protected JPanel buildUI() {
		// Value positions 1 to 3 here match the mode positions used in fields 1 to 4 of the
		// record.
		EDynArray allModes = new EDynArray(prod + "\u00fd" + preProd + "\u00fd" + dev);
		
		oldRecord = Tools.readControlRecord("EPA.CLOUD.URI");
		EDynArray modes = oldRecord.get(4);
		
		EDynArray activeModes = new EDynArray();
		// Only modes whose field-4 flag is "1" are offered. For example, flags 1ý0ý1 offer
		// Production and Dev/QA.
		for(int i = 1; i <= modes.dcount(1); i++) {
			String mode = modes.get(1, i).toString();
			if(mode.equals("1")) {
				activeModes.append(1, allModes.get(1, i).toString());
			}
		}
		
		modeInputField = new InputField("Mode", 
								new DataValidation(activeModes), -1, false);
		modeInputField.setPreferredWidth(50);
		modeInputField.addInputChangeListener(this);
		
		epaHubUrl = new InputField("EPA Hub Url", null, -1, true);
		epaHubUrl.setPreferredWidth(50);
		epaHubUrl.addInputChangeListener(this);
		
		epaServiceUrl = new InputField("EPA Service Url", null, -1, true);
		epaServiceUrl.setPreferredWidth(50);
		epaServiceUrl.addInputChangeListener(this);
		
		epaRestAPIUrl = new InputField("EPA Hub Url", null, -1, true);
		epaRestAPIUrl.setPreferredWidth(50);
		epaRestAPIUrl.addInputChangeListener(this);
		
		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);

		buttonPanel = new RowPanel();
        saveButton = new EButton("save", "Save", 'S', this);
        cancelButton = new EButton("cancel", "Cancel", 'C', this);
        logButton = new EButton("log","View Log",'L',this);
        
		InputPanel inputPanel = new InputPanel();
		inputPanel.add(new ELabel("Mode Label", "Mode"), modeInputField);
		inputPanel.add(new ELabel("EPA Hub Url Label", "EPA Hub"), epaHubUrl);
		inputPanel.add(new ELabel("EPA Service Label", "EPA Service"), epaServiceUrl);
		inputPanel.add(separator);
		inputPanel.add(new ELabel("EPA rest api url", "EPA REST API Url"), epaRestAPIUrl);
		
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(logButton);
		
		// Production is shown first. buildRestUrl must follow buildData, because buildData clears
		// the originalRecord snapshot that buildRestUrl adds to.
		buildData(prod);
		
		buildRestUrl();
		
		setTitle("EPA URLS");
		return inputPanel;
	}
	
	protected void buildData(String mode) {
		if(originalRecord != null){
			originalRecord.clearValue();
		}
			
		if(mode.equals(prod)) {
			modeInputField.setDisplayString(oldRecord.get(1,1).toString());
			epaHubUrl.setDisplayString(oldRecord.get(2, 1).toString());
			epaServiceUrl.setDisplayString(oldRecord.get(3, 1).toString());
		}else if(mode.equals(preProd)) {
			modeInputField.setDisplayString(oldRecord.get(1,2).toString());
			epaHubUrl.setDisplayString(oldRecord.get(2, 2).toString());
			epaServiceUrl.setDisplayString(oldRecord.get(3, 2).toString());
		}else {
			modeInputField.setDisplayString(oldRecord.get(1,3).toString());
			epaHubUrl.setDisplayString(oldRecord.get(2, 3).toString());
			epaServiceUrl.setDisplayString(oldRecord.get(3, 3).toString());
		}
		// Field 1 of the snapshot holds hub then service, and field 2 gets the REST URL from
		// buildRestUrl; saveImpl builds its comparison in the same shape.
		originalRecord.append(1, epaHubUrl.getDisplayString());
		originalRecord.append(1, epaServiceUrl.getDisplayString());
	}
	
	protected void buildRestUrl() {
		// Re-reads the record on each call, so a mode switch also discards any unsaved REST URL
		// edit.
		restAPIUrlRecord = Tools.readControlRecord("EPA.URLS");
		epaRestAPIUrl.setID(restAPIUrlRecord.get(1).toString());
		epaRestAPIUrl.setDisplayString(restAPIUrlRecord.get(1).toString());
		originalRecord.append(2, epaRestAPIUrl.getDisplayString());
	}

	@Override
	public EDynArray getNewRecord() {
		// Saving does not use this; saveImpl builds the record through getRecord instead.
		return null;
	}
	
	public EDynArray getRecord() {
		// Starts from the loaded record and overwrites only the hub and service values at the
		// current mode's position. Any label other than the first two goes to position 3.
		EDynArray newRec = new EDynArray(oldRecord);
		String mode = modeInputField.getDisplayString();
		String hubUrl = epaHubUrl.getDisplayString();
		String serviceUrl = epaServiceUrl.getDisplayString();
		if(mode.equals(prod)) {
			newRec.set(2, 1,hubUrl);
			newRec.set(3, 1,serviceUrl);
		}else if(mode.equals(preProd)) {
			newRec.set(2, 2,hubUrl);
			newRec.set(3, 2,serviceUrl);
		}else {
			newRec.set(2, 3,hubUrl);
			newRec.set(3, 3,serviceUrl);
		}
		return newRec;
	}
	
	public EDynArray getNewRestAPIUrlRecord() {
		EDynArray newRestRec = new EDynArray();
		String restAPIUrl = epaRestAPIUrl.getDisplayString();
		newRestRec.set(1, restAPIUrl);
		return newRestRec;
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();
		if(src.equals(modeInputField)) {
			String newMode = e.getNewDisplayString();
			String oldMode = e.getOldDisplayString();
			// Reloads only on a real mode change, replacing the shown URLs with the stored ones
			// for the new mode.
			if(!oldMode.equals(newMode)) {
				if(newMode.equals(prod)) {
					buildData(prod);
				}else if(newMode.equals(preProd)) {
					buildData(preProd);
				}else {
					buildData("Dev/QA");
				}
				buildRestUrl();
			}
		}
	}
	// *** Button Listener mandatory method ***
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == saveButton) {
			saveImpl();
		}
		else if (evt.getSource() == cancelButton) {
			closeWindow(false);
		} else if (evt.getSource() == logButton) {
			viewLog();
		}
	}

	@Override
	protected int saveImpl() {
		// Built in the same two-field shape as originalRecord so the two can be compared directly.
		EDynArray newRecord = new EDynArray();
		newRecord.append(1, epaHubUrl.getDisplayString());
		newRecord.append(1, epaServiceUrl.getDisplayString());
		newRecord.append(2, epaRestAPIUrl.getDisplayString());
		// Check if changed
		if (!originalRecord.equals(newRecord)) {

			// A reason is only asked for when something differs, and that one reason is used in
			// both log comments.
			String reason = EclipseOptionPane.showBasicReasonForChangeDialog(getDialogParent()).toString();

			//Update Epa Hub Url
			if (!originalRecord.get(1).equals(newRecord.get(1))) {
				// Each record is written only when its own part changed. The comment is added
				// under EPA.URL, the key that viewLog opens.
				Tools.updateRecord(this, controlID, getRecord(), oldRecord, false,"", "CONTROL", 0, true);
				Tools.addComment("CONTROL", "EPA.URL", "Hub or Service Url of the mode "+ modeInputField.getDisplayString() +" has been changed. \nReason: "+reason);
			}
			//Update Epa REST API Url
			if (!originalRecord.get(2).equals(newRecord.get(2))) {
				Tools.updateRecord(this, "EPA.URLS", getNewRestAPIUrlRecord(), restAPIUrlRecord, false, "", "CONTROL", 0, true);
				Tools.addComment("CONTROL", "EPA.URL", "Rest API Url changed from "+restAPIUrlRecord.toString()+" To "+ epaRestAPIUrl.getDisplayString()+"\n Reason: "+reason);
			}
		}
		// Runs whether or not anything was saved; the window closes and 3 is returned in every
		// case.
		StaticDataManager.clearCMPRecordData();
		closeWindow(false);
		newRecord.clearValue();
		return 3;
	}

	@Override
	public boolean windowCloseAllowed() {
		// Closing the window goes through saveImpl, so pending edits prompt for a reason and are
		// written before the close is allowed.
		saveImpl();
		return true;
	}
	
	protected void viewLog() {
		MaintenanceLog maintLog = new MaintenanceLog("CONTROL","EPA.URL","");
    	EclipseWindowController.showDialog(this, maintLog, true);
	}

}
