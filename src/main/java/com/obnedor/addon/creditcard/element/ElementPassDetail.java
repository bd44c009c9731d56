/*
 * Shows a read-only panel with a stored account's GUID and reference number, plus an Edit button.
 * The button opens the maintenance window for the record the reference points to. The reference
 * holds a type letter, '~' and an ID, and actionPerformed uses the letter to choose customer,
 * contact or order entry maintenance.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.orderentry.OrderEntry;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ElementPassDetail extends ContentPane implements ActionListener {

	private InputField passIdInput;
	private InputField refNumInput;
	private String passId;
	private String refNum;

	public ElementPassDetail(String passId, String refNum) {
		this.passId = passId;
		this.refNum = refNum;
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		add(buildDetail(), BorderLayout.CENTER);
		setTitle("PASS Account Detail");
	}

	private JPanel buildDetail() {
		// Both fields are filled from the constructor values and made non-editable, so the Edit
		// button is the only action.
		passIdInput = new InputField("passId", null, 60, true);
		refNumInput = new InputField("refNum", null, 20, true);

		passIdInput.setValue(passId);
		passIdInput.setEditable(false);

		refNumInput.setValue(refNum);
		refNumInput.setEditable(false);

		InputPanel p1 = new InputPanel();
		p1.add("PASS GUID", passIdInput);
		p1.add("Reference Number", refNumInput); 
		
		JPanel p2 = new JPanel();
		EButton button = new EButton("", "Edit");
		button.addActionListener(this);
		p2.add(button);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(p1, BorderLayout.CENTER);
		mainPanel.add(p2, BorderLayout.SOUTH);

		mainPanel.setBorder(BorderFactory.createTitledBorder(""));
		return mainPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The base pane handles the event before the edit logic runs.
		super.actionPerformed(e);

		// The text after the first '~' is the ID to edit; for example 'E~1234' gives 1234. This
		// split runs on every action, so a reference without '~' throws here before the command is
		// checked.
		String editId = refNum.split("~")[1];
		char refType = refNum.charAt(0);
		if (e.getActionCommand().equals("Edit")) {
			// E opens customer maintenance, C contact maintenance and L order entry without the
			// location prompt. Any other letter does nothing.
			if (refType == 'E')
				EclipseWindowController.createWindow(this, new CustomerMaint(editId));
			else if (refType == 'C')
				EclipseWindowController.createWindow(this, new ContactMaint(editId));
			else if (refType == 'L') {
				OrderEntry oe = new OrderEntry("S", editId);
				oe.setPromptForLocation(false);
				EclipseWindowController.createWindow(this, oe);
			}
		}
	}
}
