/*
 * Edits a one-attribute control record that sets the default back-order handling for purchase
 * orders: R for review queue, C for cancel, or a positive day count. buildUI creates the option
 * selector and a hidden days row, then getRecord loads the stored value. inputValueChanged shows
 * or hides the days row and rejects days that are not positive, and getNewRecord writes the option
 * letter or the day count into attribute 1.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DefaultPOEBackOrder extends ControlRecordEditor
{

	private InputField optionField;
	private NumberInput daysInput;
	/**
	 * This row holds the days label and input, and it is visible only while the days option is
	 * selected.
	 */
	private RowPanel daysPanel;
	
	// Builds the GUI
	public JPanel buildUI()
	{
		InputPanel mainPanel = new InputPanel();
		RowPanel optionPanel = new RowPanel();
		EDynArray optionDisplays = new EDynArray("Review Queue\u00fdCancel\u00fdNumber of Days");
		EDynArray optionIDs = new EDynArray("R\u00fdC\u00fdN");
		optionField = new InputField("option", new DataValidation(optionIDs, optionDisplays), 15, true);
		optionField.setPreferredWidth(15);
		optionField.addInputChangeListener(this);
		optionField.setEditable(!viewOnly);
		optionPanel.add(new JLabel("Default B/O Days for Purchase Orders"), 0.0);
		optionPanel.add(optionField,1.0);
		daysInput = new NumberInput("daysInput");
		daysInput.setPreferredWidth(3);
		daysInput.addInputChangeListener(this);
		daysInput.setEditable(!viewOnly);
		daysPanel = new RowPanel();
		daysPanel.add(new JLabel("Days"),0.0);
		daysPanel.add(daysInput,0.5);
		daysPanel.setVisible(false);
		optionPanel.add(daysPanel,0.8);
		mainPanel.add(optionPanel);
		getRecord();
		return mainPanel;
	}
	
	public void getRecord()
	{
		// The record is read directly by controlID rather than through getOldRecord.
		EDynArray valueRec = Tools.readControlRecord(controlID);
		String value = valueRec.toString(1);
		if (value.startsWith("R"))
		{
			optionField.setID("R");
			optionField.setDisplayString("Review Queue");
		}
		else if (value.startsWith("C"))
		{
			optionField.setID("C");
			optionField.setDisplayString("Cancel");
		}
		else if (!value.isEmpty())
		{
			// Any other non-empty value is taken as a day count; for example, a stored 30 selects
			// Number of Days and fills in 30. An empty value leaves the option unset and the row
			// hidden.
			optionField.setValue("Number of Days");
			daysPanel.setVisible(true);
			daysInput.setValue(value);
		}
	}

	/**
	 * The option or days field value has changed
	 */
	public void inputValueChanged(InputChangeEvent ev)
	{
		Object src = ev.getSource();
		String newValue = ev.getNewID();
		if(src.equals(optionField))
		{
			if(newValue.equals("R") || newValue.equals("C"))
			{
				daysPanel.setVisible(false);
			}
			else
			{
				daysPanel.setVisible(true);
				daysInput.requestFocus();
		}
		}
		else if(src.equals(daysInput))
		{
			// An empty entry skips validation, so clearing the field is not reported.
			if (newValue.isEmpty())
				return;
			// Tools.uniInt converts the text, and values such as 0 or -5 raise an error dialog and
			// restore the previous ID.
			if(Tools.uniInt(newValue) <= 0)
			{
				EclipseOptionPane.showErrorMessage("daysError", this, "Number of Days must be greater than zero!");
				daysInput.setValue(ev.getOldID());
				daysInput.requestFocus();
			}	
		}
	}
	
	@Override
	public EDynArray getNewRecord()
	{
		EDynArray newRec = new EDynArray();
		String option = optionField.getID().toString();
		// When neither R nor C is chosen, including when the option is empty, the days input's ID
		// is stored instead.
		if(option.equals("R") || option.equals("C"))
			newRec.set(1, option);
		else
			newRec.set(1, daysInput.getID().toString());
		
		return newRec;
	}

	@Override
	protected int saveImpl()
	{
		// Returns 3 without checking any result from updateRecord.
		Tools.updateRecord(this, controlID, this.getNewRecord(), this.getOldRecord(), false, "", "CONTROL", false, true);
		return 3;
	}

}
