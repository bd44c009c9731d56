/*
 * Modal settings pane that edits one printer's check-printing entry (remit tray, remit form type,
 * check location) inside a caller-supplied control record. The control record keeps parallel
 * multi-valued lists in attributes 1-4, with printer IDs in attribute 4 giving the position.
 * initContent builds the inputs, and frameOpened then loads the printer's values and the allowed
 * tray and form lists, so initContent must run first. After the pane closes, the caller reads
 * getReturnOption and can call getNewControlRecord to merge the entries back into the record.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class EclipseFormsCheckPrintSettings extends ContentPane 
{
	public EclipseFormsCheckPrintSettings(String printer_id, EDynArray valid_trays, EDynArray valid_forms, EDynArray control_record)
	{
		controlRecord = control_record;
		validTrays = valid_trays;
		validForms = valid_forms;
		printerID = printer_id;
		
		setTitle("Check Printing Settings");
		setName( "Check Printing Settings");
	}

	
	public void initContent()
    {
		this.setLayout(new BorderLayout());

		remitTrayInput = new InputField("remitTrayInput", trayValidation, 30, true);
		remitFormInput = new InputField("remitFormInput", formValidation, 30, true);
		// Check location is picked from a fixed list rather than a data list.
		checkLocationInput = new InputField( "checkLocationInput", new Validation( "D:,Top,Middle,Bottom", ""), 10, true);

		InputPanel inputPanel = new InputPanel();

		inputPanel.add("Check Location", checkLocationInput);
		inputPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
		inputPanel.add("Remit Tray", remitTrayInput);
		inputPanel.add("Remit Form Type", remitFormInput);

		this.add(inputPanel, BorderLayout.CENTER);

		//Button panel
		okButton = new EButton("okButton", "OK");
		cancelButton = new EButton("cancelButton", "Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel();

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(buttonPanel, BorderLayout.CENTER);
		this.add(bottomPanel, BorderLayout.SOUTH);
    }

	public void frameOpened(EclipseFrameEvent evt)
	{
		getControlRecordData();
		setValidTrays(validTrays);
		setValidForms(validForms);
	}

	protected void getControlRecordData()
	{
		// Position of this printer among the printer IDs in attribute 4; 0 means no entry yet, so
		// the inputs stay blank.
		int pos = Tools.locate(printerID, controlRecord.get(4).raise(1), 0);

		if(pos > 0)
		{
			remitTrayInput.setValue(controlRecord.get(1, pos).toString());
			remitFormInput.setValue(controlRecord.get(2, pos).toString());
			checkLocationInput.setValue(controlRecord.get(3, pos).toString());
		}
	}

	private void setValidTrays(EDynArray valid_trays)
	{
		// The same list supplies both codes and descriptions, so each tray shows as its own value.
		trayValidation.setDataList(valid_trays, valid_trays);
	}

	private void setValidForms(EDynArray valid_forms)
	{
		formValidation.setDataList(valid_forms, valid_forms);
	}

	public int getReturnOption()
	{
		// Defaults to 0, the cancel value, so a close without either button reads as cancelled.
		return returnValue;
	}

	protected String getNewControlRecord()
	{
		// Number of entries already stored, used to append a printer that has none: with three
		// printers stored, a new one goes to position 4.
		int attCnt = Tools.dcount(controlRecord.get(1).raise(1), (char)254);
		int pos = Tools.locate(printerID, controlRecord.get(4).raise(1), 0);

		if(pos > 0)
		{
			// Writes into the stored controlRecord object itself, and the returned string is that
			// whole updated record.
			controlRecord.set(1,pos, remitTrayInput.getID());
			controlRecord.set(2,pos, remitFormInput.getID());
			controlRecord.set(3,pos, checkLocationInput.getID());
			controlRecord.set(4,pos, printerID);
		}
		else
		{
			attCnt++;
			controlRecord.set(1,attCnt, remitTrayInput.getID());
			controlRecord.set(2,attCnt, remitFormInput.getID());
			controlRecord.set(3,attCnt, checkLocationInput.getID());
			controlRecord.set(4,attCnt, printerID);
		}
		

		return controlRecord.toString();
	}



	public void actionPerformed(ActionEvent ev)
	{
		Object src = ev.getSource();

		if(src.equals(okButton))
		{
			returnValue = OK_BUTTON;

			closeWindow();
		}
		else if(src.equals(cancelButton))
		{
			returnValue = CANCEL_BUTTON;
			closeWindow();
		}

	}

	/**
	 * Created at declaration so the inputs can use them in initContent before the allowed lists
	 * are filled in frameOpened.
	 */
	protected DataValidation formValidation = new DataValidation(" ");
	protected DataValidation trayValidation = new DataValidation(" ");

	protected InputField remitTrayInput;
	protected InputField remitFormInput;
	protected InputField checkLocationInput;

	protected EclipseFormsPrinterSettings efps;

	protected EButton okButton;
	protected EButton cancelButton;
	protected int returnValue;

	protected String ctrlID;
	protected String printerID;
	protected EDynArray controlRecord;
	protected EDynArray validTrays;
	protected EDynArray validForms;

	/**
	 * Value getReturnOption reports for OK; cancel reports 0.
	 */
	protected static final int OK_BUTTON = 3;
	protected static final int CANCEL_BUTTON = 0;
}
