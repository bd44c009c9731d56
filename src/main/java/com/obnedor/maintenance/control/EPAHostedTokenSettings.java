/*
 * Edits the two-value EPA.HOSTED.TOKEN.SETTINGS control record: a URL at position 1 and a private
 * key at position 2. buildUI creates the fields, and buildData then fills them from the stored
 * record. An edit to either field sets isChanged. saveImpl then writes a new record built by
 * getNewRecord against the stored one.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import javax.swing.JPanel;

public class EPAHostedTokenSettings extends ControlRecordEditor implements InputChangeListener {

	private static final long serialVersionUID = -4040955575234258510L;

	@Override
	protected JPanel buildUI() {

		urlInputField = new InputField("URL", null, -1, false);
		urlInputField.setPreferredWidth(50);
		urlInputField.addInputChangeListener(this);

		privateKey = new InputField("URL", null, -1, false);
		privateKey.setPreferredWidth(50);
		privateKey.addInputChangeListener(this);

		InputPanel inputPanel = new InputPanel();
		inputPanel.add(new ELabel("URL Label", "URL"), urlInputField);
		inputPanel.add(new ELabel("Private Key Label", "Private Key"), privateKey);

		// Must run after both fields exist, because buildData writes into them.
		this.buildData();

		setTitle("API Settings");

		return inputPanel;
	}

	protected void buildData() {

		oldRecord = Tools.readControlRecord("EPA.HOSTED.TOKEN.SETTINGS");

		urlInputField.setID(oldRecord.get(1).toString());
		privateKey.setID(oldRecord.get(2).toString());

		urlInputField.setDisplayString(oldRecord.get(1).toString());
		privateKey.setDisplayString(oldRecord.get(2).toString());
	}

	@Override
	public EDynArray getNewRecord() {
		// The record is rebuilt from the two field IDs alone, not from oldRecord.
		EDynArray newRec = new EDynArray();
		String url = urlInputField.getID();
		String privatekey = privateKey.getID();

		newRec.set(1, url);
		newRec.set(2, privatekey);

		return newRec;
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {

		if (e.getSource().equals(urlInputField) || e.getSource().equals(privateKey))
			isChanged = true;
	}

	@Override
	protected int saveImpl() {
		// Nothing is written when neither field changed. 3 is returned in both cases.
		if (isChanged)
			Tools.updateRecord(this, controlID, getNewRecord(), oldRecord, false, "", "CONTROL", 1, true);
		return 3;
	}

	/**
	 * This is the stored record read by buildData; it is passed to updateRecord as the baseline.
	 */
	private EDynArray oldRecord = null;
	private InputField urlInputField = null;
	private InputField privateKey = null;
	private boolean isChanged = false;
}
