/*
 * Edits check-reconciliation format records kept in WORK.MISC under keys that start with CHKR~.
 * The ID field drives the screen: changing it runs saveImpl for the ID already loaded, and only if
 * that returns 3 does loadData read the new ID's record into the inputs and into a table of start,
 * length and decimal places per data format. Edits to the inputs, edits to the table and changes
 * from the File Format dialog all set the shared changed flag and enable Save. saveImpl then
 * builds the record with getNewRecord and writes it. The fields stay disabled until an ID is
 * loaded or created with New.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class AutoCheckReconFormats extends ControlRecordEditor implements TableInputChangeListener
{
	protected EclipseTable table;
	/**
	 * Last record read by loadData, replaced by an empty array when none exists; getNewRecord
	 * builds on it, so the File Format values in attributes 30 to 33 ride along into the saved
	 * record.
	 */
	protected EDynArray   origRecord = new EDynArray();
	protected InputField  idInput;
	protected InputField  bankIdInput;
	protected InputField  userInput;
	protected InputField  dateFormatInput;
	protected InputField  descriptionInput;
	protected Validation  idValidation;
	/**
	 * Set by any edit, by New or by a File Format change; while it is false saveImpl returns 3 at
	 * once, and it is cleared after a successful write.
	 */
	protected boolean     changed   = false;
	/**
	 * ID whose record is on screen; inputValueChanged puts it back into idInput so that a save
	 * during an ID switch writes under the old key.
	 */
	private String        loadedID  = "";

    private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

    /**
     * Choice list for the date format input; getNewRecord stores "1" in attribute 4 when the
     * chosen text starts with E, and loadData maps "1" back to the EURO entry.
     */
    private static String dateFormats = "US Dates (MM/DD/YYYY),EURO Dates (DD/MM/YYYY)";
    /**
     * Labels for the table's read-only first column, one table row per label.
     */
    private static String dataFormats = "Check Number\u00feDate Cleared\u00feCheck Amount";

	protected JPanel buildUI()
	{
		JPanel       editPanel = new JPanel(new BorderLayout());
		InputPanel   inputPanel = new InputPanel();

		idValidation = new Validation("WORK.MISC,,,CHKR~","");

		// Save starts disabled and is enabled only by an edit, by New or by a File Format change.
		saveButton.setEnabled(false);

		JPanel idPanel = new JPanel(new BorderLayout());
		idInput = new InputField("idInput", idValidation, 20, true);
		idInput.addInputChangeListener(this);
		EButton newButton = new EButton("newButton", "New");
		newButton.setMnemonic('N');
		newButton.addActionListener(this);
		// A Swing component has only one parent, so the idPanel.add below moves this button out of
		// buttonPanel and places it beside the ID field.
		buttonPanel.add(newButton);
		idPanel.add(idInput, BorderLayout.CENTER);
		idPanel.add(newButton, BorderLayout.EAST);
		inputPanel.add("Format ID", idPanel);

		descriptionInput = new InputField("descInput", null, -1, true);
		descriptionInput.addInputChangeListener(this);
		inputPanel.add("Description", descriptionInput);

		inputPanel.addSeparator();

		bankIdInput = new InputField("bankIdInput", new BankBranchValidation(), 30, false);
		bankIdInput.addInputChangeListener(this);
		inputPanel.add("Bank ID", bankIdInput);

		userInput = new InputField("userInput", new Validation("S:VERF.USER.ID", "MCU"), 30, false);
		userInput.addInputChangeListener(this);
		inputPanel.add("User to Notify", userInput);

		dateFormatInput = new InputField("dateFormatInput", new Validation("D:," + dateFormats, ""), 30, false);
		dateFormatInput.addInputChangeListener(this);
		inputPanel.add("Date Format", dateFormatInput);

		EclipseTableColumn[] cols = new EclipseTableColumn[4];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Data Format", false, 30);
		cols[1] = TableColumnFactory.createNumberColumn("Start", 3, 0, 0, true, 10);
		cols[2] = TableColumnFactory.createNumberColumn("Length", 3, 0, 0, true, 10);
		cols[3] = TableColumnFactory.createNumberColumn("Decimal Places", 2, 0, 0, true, 10);

		table = new EclipseTable(cols, false, false);
		table.addTableInputChangeListener(this);
		table.setHelpID("formatTable");
		table.setEnterToTabMap();
		table.setBorder(BorderFactory.createLineBorder(Color.gray));

		EButton button = new EButton("formatButton", "File Format");
		button.setMnemonic('F');
		button.addActionListener(this);
		buttonPanel.add(button);

		button = new EButton("deleteButton","Delete");
		button.setMnemonic('D');
		button.addActionListener(this);
		buttonPanel.add(button);
		inputPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		editPanel.add(inputPanel, BorderLayout.NORTH);
		editPanel.add(table.getScrollContainer(), BorderLayout.CENTER);

		// The inputs stay disabled until loadData or New runs, so nothing can be edited without an
		// ID.
		setControlsEnabled(false);
		
		return editPanel;
	}

	protected void setControlsEnabled(boolean enabled)
	{
		table.setEnabled(enabled);
		bankIdInput.setEnabled(enabled);
		userInput.setEnabled(enabled);
		dateFormatInput.setEnabled(enabled);
		descriptionInput.setEnabled(enabled);
	}

	public void inputValueChanged(InputChangeEvent ev)
	{
		Object src = ev.getSource();

		if (src.equals(idInput))
		{
			String val = idInput.getID();
			// saveImpl writes under getWorkID(), which reads idInput, so the old ID must be back
			// in place first; otherwise pending edits would be written to the newly typed ID.
			idInput.setID(loadedID);

			// Switching IDs first saves or discards pending edits. Only a result of 3 loads the
			// new ID. Any other result keeps the previous ID so the unsaved edits stay on screen.
			if (saveImpl() == 3)
			{
				idInput.setID(val);
				loadData();
			}
			else
			{
				idInput.setValue(loadedID, ev.getOldDisplayString());
			}
		}
		else
		{
			// Any other input marks the record dirty, so the next ID switch or save asks for a
			// reason and writes.
			saveButton.setEnabled(true);
			changed = true;
		}
	}

	protected void loadData()
	{
		loadedID = idInput.getID();
		// A missing record becomes an empty array, so every field clears; Delete relies on this to
		// blank the screen.
		origRecord = Tools.readRecord("WORK.MISC", getWorkID());
		if (origRecord == null)
			origRecord = new EDynArray();

		descriptionInput.setValue(origRecord.toString(1));
		userInput.setValue(origRecord.toString(3));

		String value = "";
		// The Bank ID display text comes from an oconv lookup; if the lookup throws, the display
		// text stays empty while the stored ID is still set.
		try {
			value = Tools.oconv(origRecord.toString(2), "TGENLED;X;3;3");
		} catch (Exception e) {}
		bankIdInput.setValue(origRecord.toString(2),value);

		value = origRecord.toString(4);
		// Attribute 4 holds "1" for EURO dates; any other value, including empty, shows US dates.
		if (value.equals("1"))
		{
			dateFormatInput.setValue("EURO Dates (DD/MM/YYYY)");
		}
		else
		{
			dateFormatInput.setValue("US Dates (MM/DD/YYYY)");
		}

		EDynArray data = new EDynArray(dataFormats);
		int count = data.dcount();
		// Table row i takes its Start, Length and Decimal Places from value i of attributes 5, 6
		// and 7; the first column keeps its label from dataFormats.
		for (int i=1; i<=count; i++)
		{
			data.set(i,2,origRecord.toString(5,i));
                	data.set(i,3,origRecord.toString(6,i));
                	data.set(i,4,origRecord.toString(7,i));
		}
		table.setData(data);

		setControlsEnabled(true);
	}

	public EDynArray getNewRecord()
	{
		EDynArray newRecord = new EDynArray(origRecord);

		newRecord.set(1, descriptionInput.getID());
		newRecord.set(2, bankIdInput.getID());
		newRecord.set(3, userInput.getID());
		// Only the first letter of the chosen text is checked: "EURO…" stores "1" and the US
		// choice stores an empty value.
		newRecord.set(4, dateFormatInput.getID().startsWith("E") ? "1" : "");

		EDynArray data = table.getData();
		int count = data.dcount();
		for (int i=1; i<=count; i++)
		{
			// Columns 2 and 3 of each row are Start and Length, read from value 1 of each cell.
			String checkNumber = data.toString(i,2,1);
			String checkDate = data.toString(i,3,1);

			// A row with a blank Start or Length blanks attribute 2 and returns early; saveImpl
			// treats an empty attribute 2 as the error signal, so an empty Bank ID fails the same
			// way.
			if (checkDate.equals("") || checkNumber.equals(""))
			{
				newRecord.set(2, "");
				return newRecord;
			}

			// Values go to multivalue i, the same layout loadData reads; for example, row 2's
			// Start becomes value 2 of attribute 5.
			newRecord.set(5,i,1, checkNumber );
			newRecord.set(6,i,1, checkDate );
			newRecord.set(7,i,1, data.toString(i,4,1) );
		}

		return newRecord;
	}

	public EDynArray getOldRecord()
	{
		return Tools.readControlRecord("", controlID, false);
	}

	public void inputValueChanged(TableInputChangeEvent ev)
	{
		saveButton.setEnabled(true);
		changed = true;
	}

	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();

		if (cmd.equals("Delete"))
		{
			// Delete needs a typed ID and a Yes. Clearing idInput and reloading then empties the
			// fields, and controls are disabled afterwards because loadData enables them.
			String workID = idInput.getID();
			if (!workID.equals(""))
			{
				String message = "Do you want to delete the entry for " + workID;
				int ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption", this, message);
				if (ans == EclipseOptionPane.YES_OPTION)
				{
					Tools.deleteRecord("WORK.MISC", getWorkID());
					idInput.setValue("","");
					loadData();
					setControlsEnabled(false);
				}
			}
		}
		else if (cmd.equals("New"))
		{
			EDynArray newAutoID = EclipseOptionPane.showInputDialog("newTermId", this, 
										"Enter a new term ID name");
			String newID = Tools.trim(newAutoID.toString(1), 4).toUpperCase();
			// An empty result cancels. Otherwise the new ID is marked changed, so the record is
			// written on the next save even if no field is edited.
			if (!newID.equals(""))
			{
				idInput.setValue(newID,newID,true);
				saveButton.setEnabled(true);
				changed = true;
				setControlsEnabled(true);
			}
		}
		else if (cmd.equals("View Log"))
		{
			viewLog();
		}
		else if (cmd.equals("File Format"))
		{
			// Attributes 30 to 33 of origRecord are handed to the EditFileFormat dialog in values;
			// after the dialog closes, the array is compared with a snapshot to see whether
			// anything changed.
			EDynArray values = new EDynArray();
                	values.set(1, origRecord.toString(30));
                	values.set(2, origRecord.toString(31));
                	values.set(3, origRecord.toString(32));
                	values.set(4, origRecord.toString(33));

			EDynArray oldValues = new EDynArray(values);
			EditFileFormat dialog = new EditFileFormat(values);

			EclipseWindowController.showDialog(this, dialog, true);

			if (!oldValues.equals(values))
			{
                		// Changes go straight into origRecord, so getNewRecord carries them into
                		// the saved record.
                		origRecord.set(30, values.toString(1));
                		origRecord.set(31, values.toString(2));
                		origRecord.set(32, values.toString(3));
				origRecord.set(33, values.toString(4));
                		saveButton.setEnabled(true);
                		changed = true;
			}
		}
		else
		{
			super.actionPerformed(ev);
		}
	}

	protected int saveImpl()
	{
		// A result of 3 means proceed: either nothing needed saving or the write succeeded. A
		// result of 0 means the write failed, and any other value is the reason dialog's own
		// answer.
		if (!changed) return 3;

		StringBuffer reason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, reason);
		if (reasonRetVal == EclipseOptionPane.YES_OPTION)
		{
			String changeReason = reason.toString();
			if (changeReason.equals("")) changeReason = "**";

			String errMsg = "";

			EDynArray newRecord = getNewRecord();
			// An empty attribute 2 means getNewRecord found a row without a Start or Length (or no
			// Bank ID), so nothing is written and the error path runs.
			if (!newRecord.toString(2).equals(""))
			{
				String workID = getWorkID();
				Tools.writeRecord("WORK.MISC", workID, newRecord);
				Tools.addComment("WORK.MISC", workID, "Changes made to reconciliation format data");
				changed = false;
				saveButton.setEnabled(false);
			}
			else
			{
				errMsg = "A format requires a start and length for each parameter";
			}

			if (!errMsg.equals(""))
			{
				reasonRetVal = 0;
				String message = "Control file could not be updated: " + errMsg;
				EclipseOptionPane.showMessageDialog("ErrDialog", null, message,
								    getTitle(), EclipseOptionPane.ERROR_MESSAGE);
				LOGGER.error(message);
			}
			else
			{
				reasonRetVal = 3;
			}
		}

		return reasonRetVal;
	}

	public String getWorkID()
	{
		String wid = idInput.getID();
		// Adds the prefix unless it is already there, so "AB" and "CHKR~AB" both give the key
		// "CHKR~AB".
		if (!wid.startsWith("CHKR~"))
			wid = "CHKR~" + wid;
		return wid;
	}

	protected void viewLog()
	{
		// Shows the maintenance log for the same prefixed WORK.MISC key that saves and deletes
		// use.
		MaintenanceLog maintLog = new MaintenanceLog("WORK.MISC", getWorkID(), cmpRec.get(1).toString());
	
		EclipseWindowController.showDialog(this, maintLog, true);
	}

}
