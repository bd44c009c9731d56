/*
 * Edits the will-call control record. Field 1 holds the ship vias, which are checked through a
 * server lookup, and field 2 holds one print status code picked from a fixed list. buildUI loads
 * both fields from the stored record, getNewRecord rebuilds a record from them, and saveImpl
 * writes that record alongside the old one.
 */
package com.obnedor.maintenance.control.dialog;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.control.ControlRecordEditor;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * 
 * Control record "will call definition".
 *
 */
@SuppressWarnings("serial")
public class WillCallDefinitionControl extends ControlRecordEditor {
	protected InputField shipViasField, printStatusField;
	/**
	 * IDS and DISPS are parallel value lists: the code at each position pairs with the label at
	 * the same position, so the two must be edited together.
	 */
	final EDynArray IDS = new EDynArray("P\u00fdQ\u00fdB\u00fdM\u00fdH\u00fdE\u00fdC");
	final EDynArray DISPS = new EDynArray("P - Detail Preview\u00fdQ - Preview Queue\u00fdB - Batch Print\u00fd"
			+ "M - Manifest\u00fdH - Hold\u00fdE - EDI\u00fdC - Credit Card Authorization");

	public WillCallDefinitionControl() {
		super();
	}

	@Override
	public JPanel buildUI() {
		InputPanel myPanel = new InputPanel();

		shipViasField = new InputField("vias", new Validation("S:VERF.BR.SHIPVIA,,S", "MCU"), -1,
				true, "Ship Vias", "");
		printStatusField = new InputField("printstat", new DataValidation(IDS, DISPS), -1, true);

		shipViasField.setPreferredWidth(25);

		myPanel.add("Ship Vias", shipViasField);
		myPanel.add("Order Print Status", printStatusField);
		myPanel.setBorder(BorderFactory.createTitledBorder("Will-Call Definition"));

		addViewOnlyComponent(shipViasField);
		addViewOnlyComponent(printStatusField);

		EDynArray dataRec = Tools.readControlRecord(controlID);

		shipViasField.setValue(dataRec.get(1).toString());

		String printStat = dataRec.toString(2);

		// A positive result is used as the same index into DISPS. For example, a stored "B" found
		// at position 3 shows "B - Batch Print". A code that is not in IDS leaves the field unset.
		int pos = Tools.locate(printStat, IDS, 1, 0);

		if (pos > 0) {
			printStatusField.setValue(printStat, DISPS.toString(1, pos));
		}

		return myPanel;
	}

	@Override
	public EDynArray getNewRecord() {
		EDynArray retVal = new EDynArray();

		retVal.set(1, shipViasField.getID());
		retVal.set(2, printStatusField.getID());

		return retVal;
	}

	@Override
	protected int saveImpl() {
		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", 0, true);
		return 3;
	}
}
