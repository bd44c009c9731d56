/*
 * Lets the user choose the user ID for an in-process orders widget and keeps it as the single
 * "user id" parameter. The constructor defaults the field to the session's user and may lock it.
 * getParameters and loadData carry the value out and back, and windowCloseAllowed keeps the window
 * open while the value is blank.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class InProcessOrders extends AbstractWidgetParamPanel {

	protected InputField userInput;

	public InProcessOrders() {

		super();

		this.userInput = new InputField("userInput", new Validation("S:VERF.USER.ID", "MCU"), -1, true);
		this.userInput.setPreferredWidth(20);
		this.userInput.setValue(EclipseSession.getUserID());

		// Superusers always keep the field editable. Anyone else who holds the MIPO.USER.ONLY key
		// gets it disabled, which leaves them on the session user ID filled in above.
		if (!Authorization.checkKey("SUPERUSER")) {
			this.userInput.setEnabled(!Authorization.checkKey("MIPO.USER.ONLY"));
		}

		// setup layout
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		c.weightx = 0;
		this.add(new JLabel("User ID"), c);
		c.weightx = .3;
		this.add(this.userInput, c);
	}

	@Override
	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		param.addParameter("user id", this.userInput.getID());
		return param;
	}

	@Override
	public boolean windowCloseAllowed(ContentPane contentPane) {

		// An empty ID keeps the window open and puts focus back on the field so the user can fill
		// it in.
		if (this.userInput.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("inputOK", contentPane, "User Name requied");
			this.userInput.requestFocus();
			return false;
		}

		return true;
	}

	@Override
	public void loadData(WidgetParameters param) {
		this.userInput.setValue(param.getNonNullParamValue("user id"));
	}

}
