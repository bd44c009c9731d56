/*
 * Edits a control record that sets when remote pricing variance errors are logged: value 1 of
 * attribute 1 holds the type letter and value 2 the threshold. buildUI reads the record for
 * controlID and fills a type choice, a dollar input at 2 places and a percent input at 1 place. It
 * then shows only the panel that matches the stored type. inputValueChanged swaps the panels when
 * the type changes, and getNewRecord rebuilds the record that saveImpl writes against the old one
 * through Tools.updateRecord.
 */
package com.obnedor.maintenance.control.dialog;

import com.obnedor.EDynArray;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.maintenance.control.ControlRecordEditor;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CusPrcVar extends ControlRecordEditor {

	private InputField  dollarsPercentField;
	private NumberInput dollarsNumberInput;
	private NumberInput percentNumberInput;
	private RowPanel    dollarsPanel;
	private RowPanel    percentPanel;

	@Override
	public JPanel buildUI() {
		InputPanel  myPanel = new InputPanel();
		RowPanel    basePanel = new RowPanel();
		
		EDynArray valueRec = Tools.readControlRecord(controlID);
		
		dollarsPercentField = new InputField("pricingVarianceType", new DataValidation(",Dollars,Percentage"), 12, true);
		dollarsPercentField.setPreferredWidth(10);
		// Only the type field notifies this editor, so only it drives panel visibility; the amount
		// inputs are read when the record is rebuilt.
		dollarsPercentField.addInputChangeListener(this);
		dollarsPercentField.setEditable(!viewOnly);

		dollarsNumberInput = new NumberInput("dollarsNumberInput", 2);
		dollarsNumberInput.setPreferredWidth(5);
		dollarsNumberInput.setValue("0");
		dollarsNumberInput.setEditable(!viewOnly);

		basePanel.add(new JLabel("Log Remote Pricing Variance Errors For"), 0.0);
		basePanel.add(dollarsPercentField, .2);
		
		dollarsPanel = new RowPanel();
		dollarsPanel.add(new JLabel("$"), 0.0);
		dollarsPanel.add(dollarsNumberInput, .8);

		percentNumberInput = new NumberInput("percentNumberInput", 1);
		percentNumberInput.setPreferredWidth(5);
		percentNumberInput.setValue("0");
		percentNumberInput.setEditable(!viewOnly);

		percentPanel = new RowPanel();
		percentPanel.add(percentNumberInput);
		percentPanel.add(new JLabel("%"));
		
		basePanel.add(dollarsPanel, .8);
		basePanel.add(percentPanel, .8);
		
		// A stored D or P selects the type and loads the amount into the matching input. The scale
		// is the same one getNewRecord passes to iconvMR, 2 places for dollars and 1 for percent.
		if(valueRec.get(1, 1).toString().equals("D")) {
			dollarsPercentField.setValue("Dollars");
			dollarsNumberInput.setValue(Tools.oconvMR(valueRec.get(1, 2).toString(), 2));
			percentPanel.setVisible(false);
			dollarsPanel.setVisible(true);
		}
		else if(valueRec.get(1, 1).toString().equals("P")) {
			dollarsPercentField.setValue("Percentage");
			percentNumberInput.setValue(Tools.oconvMR(valueRec.get(1, 2).toString(), 1));
			dollarsPanel.setVisible(false);
			percentPanel.setVisible(true);
		}
		else {
			// Any other letter, an empty record included, leaves the type blank and both amounts
			// at 0 while the dollar panel shows.
			percentPanel.setVisible(false);
			dollarsPanel.setVisible(true);
		}
		
		myPanel.add(basePanel);
		
		return myPanel;
	}

	@Override
	public void inputValueChanged(InputChangeEvent event) {
		if (event.getSource().equals(dollarsPercentField)) {
			// Both panels are hidden first, so a choice other than Dollars or Percentage leaves
			// neither visible.
			percentPanel.setVisible(false);
			dollarsPanel.setVisible(false);

			if (dollarsPercentField.getID().equals("Dollars")) {
				dollarsPanel.setVisible(true);
			}
			else if (dollarsPercentField.getID().equals("Percentage"))
				percentPanel.setVisible(true);
		}
	}
	
	@Override
	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();
		
		// The type is stored as its first letter (D or P)
		newRec.set(1, 1, dollarsPercentField.getID().isEmpty() ? "" : "" + ((char)(dollarsPercentField.getID().getBytes()[0])));
		
		// Any type other than Dollars, a blank one included, takes its amount from the percent
		// input at scale 1.
		if (dollarsPercentField.getID().equals("Dollars"))
			newRec.set(1, 2, Tools.iconvMR(dollarsNumberInput.getID(), 2));
		else
			newRec.set(1, 2, Tools.iconvMR(percentNumberInput.getID(), 1));
		
		return newRec;
	}

	@Override
	protected int saveImpl() {
		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
		return 3;
	}
}
