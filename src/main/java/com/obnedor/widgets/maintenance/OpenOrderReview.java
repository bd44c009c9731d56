/*
 * Collects open order review selections: ship branch, price branch, a Select Items choice and a
 * credit manager user ID. The constructor fills defaults: the user's home branch for ship branch,
 * and All for price branch and items. getParameters saves each branch list as a comma list next to
 * its display string, and loadData reads them back. windowCloseAllowed requires a ship branch
 * before the window can close.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class OpenOrderReview extends AbstractWidgetParamPanel {
	private static final long serialVersionUID = 4726462061444615092L;

	// inputs that have global scoping so that the values can be read easily
	protected InputField sel_items_field;
	protected InputField credit_manager_field;
	protected BranchInputField price_br_field;
	protected BranchInputField ship_br_field;

	public OpenOrderReview() {

		EDynArray temp;

		// initialize the sel items table
		EDynArray sels = new EDynArray();

		sels.set(1, 1, "All");
		sels.set(1, 2, "Printed");
		sels.set(1, 3, "Credit");
		sels.set(1, 4, "Export");
		sels.set(1, 5, "Unavailable");
		sels.set(1, 6, "Waiting-IP");
		sels.set(1, 7, "UnacLot");
		sels.set(1, 8, "Via Review");
		// When the control record exists, its first field replaces the eighth choice, Via Review.
		// When the record is missing, the fixed list is kept.
		temp = Tools.readControlRecord("", "VALID.INPROCESS.STATUSES", true);
		if (temp != null)
			sels.set(1, 8, temp.get(1));

		this.ship_br_field = new BranchInputField("Ship Branch", 6, true, false, false);
		this.price_br_field = new BranchInputField("Price Branch", 6, true, false, false);
		this.sel_items_field = new InputField("Select Items", new DataValidation(sels), -1, false);
		this.credit_manager_field = new InputField("Credit Manager", new Validation("S:VERF.USER.ID", "MCU"), -1, true);

		// Price branch starts as All in both value and display, while ship branch starts at the
		// user's home branch.
		this.price_br_field.setValue("All");
		this.price_br_field.setDisplayString("All");
		this.ship_br_field.setValue(UserInformation.getField(Initials.HOME_BRANCH));
		this.sel_items_field.setValue("All");

		// setup layout
		this.setLayout(new GridBagLayout());
		// Lays out two rows of label/field pairs: ship branch and select items on row 0, credit
		// manager and price branch on row 1. Only the two plain input fields take extra width.
		GridBagConstraints c = Tools.createConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		c.weightx = 0;
		this.add(Tools.createLabel("Ship Branch", 'B', this.ship_br_field), c);
		c.weightx = 0;
		this.add(this.ship_br_field, c);
		c.weightx = 0;
		this.add(new JLabel("Select Items"), c);
		c.weightx = 0.5;
		this.add(this.sel_items_field, c);
		c.gridy++;
		c.weightx = 0;
		this.add(new JLabel("Credit Manager"), c);
		c.weightx = 0.5;
		this.add(this.credit_manager_field, c);
		c.weightx = 0;
		this.add(new JLabel("Price Branch"), c);
		c.weightx = 0;
		this.add(this.price_br_field, c);

	}

	@Override
	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		param.addParameter("ship branch", this.ship_br_field.getID().replace('\u00fd', ','));
		param.addParameter("ship branch display", this.ship_br_field.getDisplayString());
		param.addParameter("select items", this.sel_items_field.getID());
		param.addParameter("credit manager", this.credit_manager_field.getID());
		param.addParameter("price branch", this.price_br_field.getID().replace('\u00fd', ','));
		param.addParameter("price branch display", this.price_br_field.getDisplayString());
		return param;
	}

	@Override
	public boolean windowCloseAllowed(ContentPane contentPane) {
		// An empty ship branch keeps the window open and focuses that field. Price branch, items
		// and credit manager are not checked.
		if (this.ship_br_field.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("eb1", contentPane, "Ship Branch is required");
			this.ship_br_field.requestFocus();
			return false;
		}

		return true;
	}

	@Override
	public void loadData(WidgetParameters param) {

		if (param.getNonNullParamValue("ship branch display").equals("ALL")) {
			this.ship_br_field.setValue(new EDynArray(param.getNonNullParamValue("ship branch display")));
		} else {
			this.ship_br_field.setSelectedBranches(new EDynArray(param.getNonNullParamValue("ship branch")
					.replace(',', '\u00fd')));
		}
		this.sel_items_field.setValue(param.getNonNullParamValue("select items"));
		this.credit_manager_field.setValue(param.getNonNullParamValue("credit manager"));

		if (param.getNonNullParamValue("price branch display").equals("ALL")) {
			this.price_br_field.setValue(new EDynArray(param.getNonNullParamValue("price branch display")));
		} else {
			this.price_br_field.setSelectedBranches(new EDynArray(param.getNonNullParamValue("price branch").replace(
					',', '\u00fd')));
		}
	}

}
