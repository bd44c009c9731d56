package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import javax.swing.JPanel;

public class APIAccountSettings extends ControlRecordEditor implements
		InputChangeListener {
	private static final long serialVersionUID = -4040955575234258510L;
	private EDynArray oldRecord = null;
	private InputField serverAddressInputField = null;
	private boolean isChanged = false;

	/** {@inheritDoc} */
	@Override
	protected JPanel buildUI() {
		serverAddressInputField = new InputField("ServerAddress", null, -1,
				false);
		serverAddressInputField.setPreferredWidth(100);
		serverAddressInputField.addInputChangeListener(this);

		InputPanel inputPanel = new InputPanel();
		inputPanel.add(new ELabel("ServerAddressLabel", "Server Address"),
				serverAddressInputField);

		// buildData writes into serverAddressInputField, so it must run after the field is created
		// above.
		buildData();

		setTitle("API Settings");
		return inputPanel;
	}

	/**
	 * This method will read the control record and build the data for this
	 * panel
	 */
	protected void buildData() {
		oldRecord = Tools.readControlRecord("API.SETTINGS");
		serverAddressInputField.setID(oldRecord.get(1).toString());
		serverAddressInputField.setDisplayString(oldRecord.get(1).toString());
	}

	/** {@inheritDoc} */
	@Override
	public EDynArray getNewRecord() {
		// Starting from oldRecord carries every other attribute over as read, so only attribute 1
		// changes.
		EDynArray newRec = new EDynArray(oldRecord);
		newRec.set(1, serverAddressInputField.getID().toString());
		return newRec;
	}

	/** {@inheritDoc} */
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(serverAddressInputField)) {
			String url = e.getNewDisplayString();
			String oldUrl = e.getOldDisplayString();
			// Only a real change in the display text is validated, so re-entering the same address
			// does not set isChanged.
			if (!oldUrl.equals(url)) {
				if (!validateURL(url)) {
					// Both the display text and the ID are restored, because getNewRecord reads
					// the ID and would otherwise save the rejected text.
					serverAddressInputField.setDisplayString(oldUrl);
					serverAddressInputField.setID(e.getOldID());
					serverAddressInputField.requestFocus();
					EclipseOptionPane
							.showErrorMessage("APIServerSettings", this,
									"URL must begin with /, http:// or https://");
				} else {
					isChanged = true;
				}
			}
		}
	}

	private boolean validateURL(String url) {
		// A blank or all-space address is accepted, so the address can be cleared.
		if (url.trim().equals("")) {
			return true;
		}
		url = url.toUpperCase();
		if (!url.startsWith("/") && !url.startsWith("HTTP://")
				&& !url.startsWith("HTTPS://")) {
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected int saveImpl() {
		if (isChanged) {
			Tools.updateRecord(this, controlID, getNewRecord(), oldRecord,
					false, "", "CONTROL", 1, true);
		}
		// 3 is returned whether or not a write happened.
		return 3;
	}
}
