/*
 * A small dialog collects a name, email and phone number. Save, or an "Exit" command, copies the
 * three values into values 1 to 3 of attribute 1 of a new EDynArray and closes the window. Cancel
 * closes without building the array, so getNewEdnData stays null. The constructor calls
 * initContent itself.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.inputs.EmailInput;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class LineItemContactDetailDialog extends ContentPane implements
		ActionListener, InputChangeListener {

	public LineItemContactDetailDialog(boolean view_only) {
		super("Line Item Contact Detail Dialog");
		this.view_only = view_only;
		setViewOnly(view_only);
		initContent();
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		add(createMainPanel(), BorderLayout.NORTH);
		setIDOnly(true);
	}

	protected final InputPanel createMainPanel() {
		name = new InputField("Name", new Validation(), 50, true);
		email = new EmailInput("email", 50, true);
		phone = new InputField("Phone", new Validation(), 50, true);
		saveButton = new EButton("save", "Save");
		saveButton.setActionCommand("Save");
		saveButton.addActionListener(this);
		cancelButton = new EButton("cancel", "Cancel");
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);

		InputPanel mainInputPanel = new InputPanel();
		mainInputPanel.add("Name", name);
		mainInputPanel.add("Email", email);
		mainInputPanel.add("Phone", phone);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		mainInputPanel.add(buttonPanel);

		// The fixed preferred size applies to the whole pane, not only to the input panel being
		// returned.
		this.setPreferredSize(new Dimension(500, 300));
		return mainInputPanel;
	}

	@Override
	public boolean hasExternalMenus() {
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object cmd = evt.getActionCommand();
		// "Exit" is treated like Save, so both store the entered data before closing.
		if (cmd.equals("Save") || cmd.equals("Exit")) {
			setNewEdnData();
			closeWindow(true);
		} else if (cmd.equals("Cancel")) {
			closeWindow(false);
		}
	}

	/**
	 * Builds a fresh array on every call, so earlier results are replaced rather than merged.
	 */
	public void setNewEdnData() {
		newEdiData = new EDynArray();
		newEdiData.set(1, 1, name.getID());
		newEdiData.set(1, 2, email.getID());
		newEdiData.set(1, 3, phone.getID());
	}

	/**
	 * Returns null until Save or Exit has run.
	 */
	public EDynArray getNewEdnData(){
		return newEdiData;
	}
	
	/**
	 * Closing is always allowed because no unsaved state is tracked.
	 */
	@Override
	public boolean windowCloseAllowed() {
		return true;
	}

	private InputField name, phone;
	private EmailInput email;
	private EButton saveButton, cancelButton;
	private EDynArray newEdiData = null;

}
