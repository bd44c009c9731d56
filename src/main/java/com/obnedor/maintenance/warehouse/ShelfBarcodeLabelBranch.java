/*
 * Shows a small branch selection pane for shelf bar code labels, where the user enters a branch
 * and presses OK or Cancel. OK builds a ShelfBarcodeLabels screen for the chosen branch ID, shows
 * it through the window controller, then hides and closes this pane; Cancel only closes it.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class ShelfBarcodeLabelBranch extends ContentPane implements InputChangeListener {

	public void initContent() {
		// Setup branch field...
		branch_input = new BranchInputField(getScreenID() + "~branch", 13, -1, false, false);
		branch_input.setAsInitialIDField(true);
		branch_input.addInputChangeListener(this);

		EButton ok_button = new EButton("", "OK");
		ok_button.setMnemonic('O');
		ok_button.setActionCommand("ok_button");
		ok_button.addActionListener(this);
		EButton cancel_button = new EButton("", "Cancel");
		cancel_button.setMnemonic('C');
		cancel_button.setActionCommand("cancel_button");
		cancel_button.addActionListener(this);

		InputPanel toppanel = new InputPanel();
		toppanel.add("Branch", branch_input);
		toppanel.addSeparator();

		// Setup button panel...
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok_button);
		buttons.add(cancel_button);

		// Add items to the content panel...
		setLayout(new BorderLayout());
		add(toppanel);
		add(buttons, BorderLayout.SOUTH);

		setTitle("Branch Selection");
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("ok_button")) {
			// The branch ID is read at the moment OK is pressed and passed to the labels screen's
			// constructor.
			ShelfBarcodeLabels shelf = new ShelfBarcodeLabels(branch_input.getID());
			EclipseWindowController.showDialog(this, shelf, true);
			// This pane is hidden and closed only after the labels screen has been shown.
			setVisible(false);
			closeWindow(true);
		} else {
			if (cmd.equals("cancel_button")) {
				closeWindow(true);
			}
		}
	}

	private InputField branch_input;
}
