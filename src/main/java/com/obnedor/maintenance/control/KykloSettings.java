/*
 * Shows and edits the Kyklo connection settings kept in the KYKLO.SETTINGS control record, with
 * the PDC API URL in field 1, the catalog domain in field 2 and the token in field 3, next to a
 * logging tab passed in by the caller. The constructor builds the tabs through buildUI, which
 * reads the record into origRec before refreshContent copies it into the inputs. getNewRecord and
 * getOldRecord build three-field records, one from the inputs and one from origRec.
 * windowCloseAllowed compares these two records to decide whether to offer a save, and saveImpl
 * writes the new record and replaces origRec on success. The Test Connection button calls the host
 * subroutine KYKLO.TEST.CONNECTION and reports its result.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.APILoggingConfigure;
import com.obnedor.maintenance.MaintenanceLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class KykloSettings extends ContentPane {

	private ContentPane parent;

	private APILoggingConfigure logging;

	private EclipseTabbedPane tabs;

	private EButton viewLog;

	private InputField endPoint;

	private InputField kykloUrl;

	private EPasswordField token;

	/**
	 * Last copy of the record that was read or saved; it is the baseline for detecting unsaved
	 * changes.
	 */
	private EDynArray origRec;

	private EButton testConnectionButton;

	public KykloSettings(ContentPane parent, APILoggingConfigure logging) {

		this.parent = parent;
		this.logging = logging;
		origRec = new EDynArray();

		viewLog = new EButton("view_log", "View Log", 'O', this);

		setLayout(new BorderLayout());
		JPanel p = new JPanel(new BorderLayout());
		p.add(viewLog, BorderLayout.EAST);
		add(buildUI(), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}

	public String getTitle() {
		return "Kyklo Settings";
	}

	protected JPanel buildUI() {
		// Must run first, because refreshContent at the end of this method reads origRec into
		// inputs that createGlobalSettingsTab creates.
		getData();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		tabs = new EclipseTabbedPane();

		tabs.add(createGlobalSettingsTab(), "Global Settings");
		tabs.add(logging, "Logging");

		panel.add(tabs, BorderLayout.CENTER);

		refreshContent();
		return panel;
	}

	private Component createGlobalSettingsTab() {

		endPoint = new InputField("endPoint", null, -1, true);
		kykloUrl = new InputField("kykloUrl", null, -1, true);
		token = new EPasswordField("token", 40);

		testConnectionButton = new EButton("test_button", "Test Connection");
		testConnectionButton.addActionListener(this);
		testConnectionButton.setMnemonic('T');

		JPanel generalPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		// Full weight with a NORTH anchor keeps the connection box at the top of the tab.
		gc.anchor = GridBagConstraints.NORTH;

		generalPanel.add(createConnectionSettings(), gc);
		return generalPanel;
	}

	private JPanel createConnectionSettings() {

		GridBagConstraints gc = Tools.createConstraints();

		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTH;

		JPanel inp = new JPanel(new GridBagLayout());

		// Each row puts a label in column 0 and its input in column 1, which takes the extra width
		// through weightx 0.5.
		gc.fill = GridBagConstraints.HORIZONTAL;
		inp.add(new ELabel("apiLabel", "PDC API URL"), gc);

		gc.gridx += 1;
		gc.weightx = .5;

		inp.add(endPoint, gc);

		gc.gridx = 0;
		gc.gridy += 1;
		gc.weightx = 0.0;	
		inp.add(new ELabel("token", "Token"), gc);	
		gc.gridx += 1;	
		gc.weightx = .5;	
		inp.add(token, gc);	
		
		gc.gridx = 0;
		gc.gridy += 1;
		gc.weightx = 0.0;	
		inp.add(new ELabel("urlLabel", "Catalog Domain"), gc);	
		gc.gridx += 1;	
		gc.weightx = .5;	
		inp.add(kykloUrl, gc);	
		
		// The button row spans both columns and takes the vertical slack, which keeps the rows
		// above packed at the top.
		gc.gridx = 0;
		gc.gridy += 1;
		gc.weightx = .0;
		gc.weighty = .5;
		gc.anchor = GridBagConstraints.NORTH;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.NONE;
		inp.add(testConnectionButton, gc);

		inp.setBorder(BorderFactory.createTitledBorder("Connection Settings"));
		return inp;
	}

	public void refreshContent() {
		endPoint.setValue(origRec.get(1));
		kykloUrl.setValue(origRec.get(2));
		// Field 3 is put into the password field as plain text.
		token.setText(origRec.get(3).toString());
	}

	private void getData() {
		origRec = Tools.readControlRecord(controlID);
	}

	public void actionPerformed(ActionEvent evt) {
		// Dispatches on the action command string; any other command is ignored.
		String cmd = evt.getActionCommand();
		if (cmd.equals("View Log")) {
			viewLog();
		} else if (cmd.equals("Test Connection")) {
			try {
				EclipseSubroutine subr = new EclipseSubroutine("KYKLO.TEST.CONNECTION", 1);
				subr.call();
				String errorMsg = subr.getArg(0);
				// The subroutine returns any error in argument 0, and an empty value means the
				// connection succeeded; exceptions from the call itself are reported with the
				// subroutine name.
				if (errorMsg.equals("")) {
					EclipseOptionPane.showMessageDialog("test_connection_success",
							parent, "Connection to Kyklo is successfully established.");
				} else {
					EclipseOptionPane.showErrorMessage("test_connection_error",
							parent, errorMsg);
				}
			} catch (Exception e) {
				EclipseOptionPane.showErrorMessage("test_connection_error",
						parent, "There was an error calling KYKLO.TEST.CONNECTION: " + e.getMessage());
			}
		}
	}

	protected void viewLog() {

		MaintenanceLog maintLog = new MaintenanceLog("CONTROL", controlID,
				"Kyklo Configurations");
		EclipseWindowController.showDialog(parent, maintLog, /* modal: */true);
	}

	public boolean windowCloseAllowed() {
		// There is no prompt when the inputs match the first three fields of origRec; Cancel keeps
		// the window open, No closes without saving, and Yes closes only if saveImpl returns 3.
		if (!getOldRecord().equals(getNewRecord())) {
			int retVal = EclipseOptionPane.showYesNoCancelDialog("save",
					parent, "Kyklo settings have changed. Would you like to save them?");
			if (retVal == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			} else if (retVal == EclipseOptionPane.YES_OPTION) {
				if (saveImpl() != 3) {
					EclipseOptionPane.showErrorMessage("save_error",
							parent, "Kyklo settings could not be saved.");
					return false;
				}
			}
		}
		return true;
	}

	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();

		// The IDs of the two inputs and the password text become fields 1 to 3, and no other
		// fields are written.
		newRec.set(1, endPoint.getID());
		newRec.set(2, kykloUrl.getID());
		newRec.set(3, new String(token.getPassword()));
		return newRec;
	}

	public EDynArray getOldRecord() {
		EDynArray ctrlRec = new EDynArray();
		// Copies only fields 1 to 3, so other fields of the stored record never count as a change
		// in windowCloseAllowed.
		ctrlRec.set(1, origRec.get(1));
		ctrlRec.set(2, origRec.get(2));
		ctrlRec.set(3, origRec.get(3));
		return ctrlRec;
	}

	public int saveImpl() {
		int retVal = 0;
		boolean saveResult = true;

		// The full origRec is passed as the old record, with an empty change reason.
		String result = Tools.updateRecord(parent, controlID, getNewRecord(), origRec, false, "", "CONTROL", false, true);
		
		if (!result.equals("")) {
			saveResult = false;
		}
		
		if (saveResult) {
			retVal = 3;
			// Resets the baseline so windowCloseAllowed sees no changes after a successful save; a
			// failed save returns 0 and keeps the old origRec.
			origRec = getNewRecord();
		}

		return retVal;
	}

	/**
	 * Names the record that is read, updated and shown in the maintenance log; it is set before
	 * the constructor body runs, so buildUI can already use it.
	 */
	private String controlID = "KYKLO.SETTINGS";

	private static final long serialVersionUID = 1123384121269677103L;
}
