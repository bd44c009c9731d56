/*
 * Edits a single control record of eight values: two choices from a fixed ID list, two codes
 * checked on the host, two factor-option choices and two signed four-decimal factors. buildUI
 * builds the form and then has setValues load the old record from the parent editor into it, so
 * the fields must exist before values are set. Every field reports edits through
 * inputValueChanged, which enables Save and marks the form changed. saveImpl then builds a fresh
 * record from the fields with getNewRecord and writes it only after the user confirms a reason for
 * change.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Oe2020ImportMaint extends ControlRecordEditor {
	protected InputField skuInput;
	protected InputField productCodeInput;
	protected InputField pdwMetaInput;
	protected InputField defaultProdInput;
	protected InputField costFactorInput;
	protected InputField priceFactorInput;
	protected NumberInput systemCostDefInput;
	protected NumberInput systemPriceDefInput;

	protected EDynArray record;
	/**
	 * Set by any field change and cleared only after a successful write; while it is false,
	 * saveImpl returns without saving.
	 */
	protected boolean changed = false;
	private final static Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

	/**
	 * Comma-joined choice list appended after the "D:," validation prefix for the SKU and product
	 * code fields; its eleven entries cover options 0 through 10.
	 */
	public static final String validIds = "0 - Catalog #,"+
									"1 - User Defined #1,"+
									"2 - User Defined #2,"+
									"3 - User Defined #3,"+
									"4 - User Defined #4,"+
									"5 - User Defined #5,"+
									"6 - User Defined #6,"+
									"7 - User Defined #7,"+
									"8 - User Defined #8,"+
									"9 - User Defined #9,"+
									"10 - User Defined #10";
	/**
	 * Three choices for the cost and price factor option fields, used with the same "D:," prefix
	 * as validIds.
	 */
	public static final String factorOpts = "Auto,"+
									"Allow Order Ovrd,"+
									"Allow Order/Line Ovrd";
	public Oe2020ImportMaint() {
		super();
	}

	protected JPanel buildUI() {
		JPanel editPanel = new JPanel(new BorderLayout());
		// Save stays disabled until inputValueChanged fires for the first edit.
		saveButton.setEnabled(false);
		editPanel.add(buildEditPanel(), BorderLayout.CENTER);
		// setValues must run after buildEditPanel because it writes into the input fields that
		// method creates.
		setValues();
		return editPanel;
	}

	protected JPanel buildEditPanel() {
		InputPanel inputPanel = new InputPanel();

		skuInput = new InputField("skuInput", new Validation("D:," + validIds, ""), 35, true);
		skuInput.addInputChangeListener(this);

		productCodeInput = new InputField("productCodeInput", new Validation("D:," + validIds, ""), 35, true);
		productCodeInput.addInputChangeListener(this);

		// The S: validations check the entry on the host; the second argument is the same
		// conversion spec setValues passes to Tools.oconv to build the shown description.
		pdwMetaInput = new InputField("pdwMetaInput", new Validation("S:VERF.PDW.META", "TPDW.META;X;1;1"), 35, true);
		pdwMetaInput.addInputChangeListener(this);

		defaultProdInput = new InputField("defaultProdInput", new Validation("S:VERF.PRD.ID","TPRODUCT;X;1;1"), 35, true);
		defaultProdInput.addInputChangeListener(this);

		costFactorInput = new InputField("costFactorInput", new Validation("D:," + factorOpts, ""), 35, true);
		costFactorInput.addInputChangeListener(this);

		systemCostDefInput = new NumberInput("systemCostDefInput", 4, 4, true);
		// With the 4,4 sizes this limits the factor to plus or minus 99.9999, so 1.2500 or -0.5000
		// are accepted and 100 is not.
		systemCostDefInput.setMaximumRange(99.9999);
		systemCostDefInput.setMinimumRange(-99.9999);
		systemCostDefInput.addInputChangeListener(this);

		priceFactorInput = new InputField("Input", new Validation("D:,"+factorOpts, ""), 35,	true);
		priceFactorInput.addInputChangeListener(this);

		systemPriceDefInput = new NumberInput("systemPriceDefInput", 4, 4, true);
		systemPriceDefInput.setMaximumRange(99.9999);
		systemPriceDefInput.setMinimumRange(-99.9999);
		systemPriceDefInput.addInputChangeListener(this);

		inputPanel.add("SKU UD Number", skuInput);
		inputPanel.add("Product Code UD Number", productCodeInput);
		inputPanel.add("PDW Meta for SKU", pdwMetaInput);
		inputPanel.add("Default Product", defaultProdInput);
		inputPanel.add("Cost Factor Option", costFactorInput);
		inputPanel.add("System Default Cost Factor", systemCostDefInput);
		inputPanel.add("Price Factor Option", priceFactorInput);
		inputPanel.add("System Default Price Factor", systemPriceDefInput);
		inputPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		return inputPanel;
	}

	protected void setValues() {
		// Keeps the loaded record so saveImpl can pass it to Tools.updateRecord as the previous
		// image.
		this.record = getOldRecord();

		// Attribute 1 values 1 to 8 map in order to the eight fields; the plain fields show their
		// stored ID as the display text as well.
		String value = this.record.toString(1, 1);
		skuInput.setValue(value, value);
		value = this.record.toString(1, 2);
		productCodeInput.setValue(value, value);
		try {
			value = this.record.toString(1, 3);
			pdwMetaInput.setValue(value, Tools.oconv(value, "TPDW.META;X;1;1"));
		} catch (SessionException se) {
			pdwMetaInput.setValue(value, value);
		}
		try {
			value = this.record.toString(1, 4);
			defaultProdInput.setValue(value, Tools.oconv(value, "TPRODUCT;X;1;1"));
		} catch (SessionException se) {
			defaultProdInput.setValue(value, value);
		}
		value = this.record.toString(1, 5);
		costFactorInput.setValue(value, value);
		value = this.record.toString(1, 6);
		systemCostDefInput.setValue(value, value);
		value = this.record.toString(1, 7);
		priceFactorInput.setValue(value, value);
		value = this.record.toString(1, 8);
		systemPriceDefInput.setValue(value, value);
	}

	public void inputValueChanged(InputChangeEvent ev) {
		// Any field event counts as a change, even one that puts back the old value.
		saveButton.setEnabled(true);
		changed = true;
	}

	/**
	 * Returns 3 when there is nothing to save or the write succeeded, 0 when the update reports an
	 * error, and the reason dialog's own result when the user does not confirm.
	 */
	protected int saveImpl() {
		if (!changed) {
			return 3;
		}
		EDynArray newRecord = getNewRecord();

		StringBuffer reason = new StringBuffer();
		String label = "Changes have been made. Do you want to save the changes?";
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, label, reason, 2);

		if (reasonRetVal == EclipseOptionPane.OK_OPTION)	{
			String changeReason = reason.toString();
			// An empty reason is replaced with "**" so the update always receives a non-empty
			// change reason.
			if (changeReason.equals("")) {
				changeReason = "**";
			}
			String errMsg = Tools.updateRecord(this, controlID, newRecord, this.record, false, changeReason, "CONTROL", false, true);
			// Tools.updateRecord signals success with an empty message; any other text is shown to
			// the user and logged, and changed stays true so the edit can be saved again.
			if (!errMsg.equals("")) {
				reasonRetVal = 0;
				String message = "Control file could not be updated: " + errMsg;
				EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
				LOGGER.error(message);
			} else {
				this.changed = false;
				reasonRetVal = 3;
			}
		}
		return reasonRetVal;
	}

	public EDynArray getNewRecord() {
		// Uses the same positions setValues reads, so loading and saving with no edits writes back
		// the same stored IDs.
		EDynArray newRecord = new EDynArray();
		newRecord.set(1, 1, skuInput.getID());
		newRecord.set(1, 2, productCodeInput.getID());
		newRecord.set(1, 3, pdwMetaInput.getID());
		newRecord.set(1, 4, defaultProdInput.getID());
		newRecord.set(1, 5, costFactorInput.getID());
		newRecord.set(1, 6, systemCostDefInput.getID());
		newRecord.set(1, 7, priceFactorInput.getID());
		newRecord.set(1, 8, systemPriceDefInput.getID());

		return newRecord;
	}
}
