/*
 * Edits the FC.SPEC control record, whose field 1 is a product, field 2 is a message text and
 * field 3 is a flag for posting A/R to the sales branch. initContent loads the three values into
 * inputs whose edits set the changed flag. Choosing Save from the File menu, or answering Yes at
 * the close prompt, writes them back through update, which clears the flag.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ServiceChargeSetup extends ContentPane {

	private static final long serialVersionUID = -7646440739781280502L;
	private InputField product;
	private InputField isPostRequiredToSalesBranch;
	private TextAreaInput message;
	/**
	 * Set by any input edit and cleared by update; Save does nothing while it is false.
	 */
	private boolean changed;

	public ServiceChargeSetup() {
		super("Service Charge Setup");
	}

	@Override
	public void initContent() {
		EDynArray result = Tools.readControlRecord("FC.SPEC");
		// product
		product = new InputField("Product", new Validation("S:VERF.PRD.MISC", "TPRODUCT;X;1;1"), 25, false);
		product.addInputChangeListener(this);
		// The product shows its ID, with field 1 of its PRODUCT record as the description.
		product.setValue(result.get(1).toString(), Tools.readRecord("PRODUCT", result.get(1).toString(), 1).toString());
		// postToSalesBranch
		isPostRequiredToSalesBranch = new InputField("Sales Branch", new YNValidation(), 10, false);
		isPostRequiredToSalesBranch.addInputChangeListener(this);
		// Only a stored "1" means Yes; any other value, blank included, shows No.
		if (result.get(3).equals("1")) {
			isPostRequiredToSalesBranch.setValue("1", "Yes");
		} else {
			isPostRequiredToSalesBranch.setValue("0", "No");
		}
		// message
		message = new TextAreaInput("Message", -1, 35);
		message.setID(result.get(2).toString());
		message.addInputChangeListener(this);

		InputPanel inputPanel = new InputPanel();
		inputPanel.add("Product ", product);
		inputPanel.add("Post A/R to Sales Branch ", isPostRequiredToSalesBranch);
		JPanel bottompanel = new JPanel(new BorderLayout());
		bottompanel.add(message);
		bottompanel.setBorder(BorderFactory.createTitledBorder("Message"));
		setLayout(new BorderLayout());
		add(inputPanel, BorderLayout.NORTH);
		add(bottompanel);
	}
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}
	
	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menus[0].addExitItem(this);
		return menus;
	}

	@Override
	public void inputValueChanged(final InputChangeEvent evt) {
		changed = true;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save") && (changed)) {
			update();
		}
	}

	@Override
	public boolean windowCloseAllowed() {
		if (changed) {
			int res = EclipseOptionPane.showSaveDialog("CloseWithSave?", this);
			// No closes without saving, Yes saves and then closes, and any other answer keeps the
			// window open.
			switch (res) {
			case EclipseOptionPane.NO_OPTION:
				return true;
			case EclipseOptionPane.YES_OPTION:
				update();
				return true;
			default:
				return false;
			}
		}
		return true;
	}

	private void update() {
		EDynArray updaterec = new EDynArray();
		updaterec.set(1, product.getID());
		updaterec.set(2, message.getID());
		// Field 3 is written only for Yes, so a No leaves it empty, and initContent reads that
		// back as No.
		if (isPostRequiredToSalesBranch.getID().equals("1"))
			updaterec.set(3, "1");
		Tools.writeRecord("CONTROL", "FC.SPEC", updaterec);
		changed = false;
	}
}
