package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JPanel;

/**
 * Editor for a yes/no flag; turning it on or off runs an index build or delete after a confirmed
 * save.
 */
public class DisplayActivePrimeProducts extends ControlRecordEditor {
	
	private static final Logger LOGGER=Logger.getLogger(DisplayActivePrimeProducts.class);

	protected InputField ynInput;

	protected String lastValueSet;
	
	protected String origValue;

    protected boolean changed = false;

	// Builds the main panel
	protected JPanel buildUI()
	{
		String prompt = "Display Active Primary Index Products First In Product Search";
		// load old record for processing.
		EDynArray record = getOldRecord();
				
		// Setup the input panel on the main window
		InputPanel editPanel = new InputPanel();
		ynInput = new InputField("ynInput", new YNValidation(), 3, false);
		ynInput.addInputChangeListener(this);

		// populate the current value
		origValue = record.toString(1, 1);
		// Only "1" counts as Yes; any other stored value displays as No.
		lastValueSet = origValue.equals("1") ? "Yes" : "No";
		ynInput.setID(origValue);
		ynInput.setDisplayString(lastValueSet);
		editPanel.add(prompt, ynInput);
		
		// Save stays disabled until a change is confirmed in inputValueChanged.
		saveButton.setEnabled(false);
		
		return editPanel;
	}
	
	// Field has been modified
	public void inputValueChanged(InputChangeEvent ev)
	{
		Object src = ev.getSource();

		if (src.equals(ynInput))
		{	
			// Comparing display strings means re-selecting the current value triggers no prompt.
			if (!ynInput.getDisplayString().equals(lastValueSet))
			{
				String message;				
				if (ynInput.getID().equals("1"))
				{
					 message = "Activating this feature will require a product build utility to run. This should be done during off-peak system times.\n\nDo you wish to Continue?";
				}
				else
				{
					 message = "De-activating this feature will require an index delete utility to run. This shoud be done during off-peak system times.\n\nDo you wish to Continue?";					
				}	

				// 6 is the Yes answer; anything else restores the previous value and clears the
				// changed flag.
				int response = EclipseOptionPane.showConfirmDialog("confirmPrompt", this, message, getTitle(), 
					EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (response == EclipseOptionPane.YES_OPTION)
				{
					saveButton.setEnabled(true);
					changed = true;
				}
				else
				{
					ynInput.setDisplayString(lastValueSet);
					// No is restored as an empty ID, matching how getNewRecord stores No.
					ynInput.setID(lastValueSet.equals("No") ? "" : "1");
					changed = false;
				}
				// lastValueSet tracks the confirmed value and later picks the build or delete
				// routine in runUtility.
				lastValueSet = ynInput.getDisplayString();
			}
		}		
	}

	// Save the record
	protected int saveImpl()
	{
		// origValue is the stored value captured in buildUI.
		if (!changed && ynInput.getID().equals(origValue))
		{
			// record was not updated, but we don't have to, so success
			return 3;		
		}
		EDynArray newRecord = getNewRecord();

		StringBuffer reason = new StringBuffer();
		
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("reasonDialogScreen", this, false, reason);

		if (reasonRetVal == EclipseOptionPane.YES_OPTION)
		{
			String changeReason = reason.toString();

			// A double asterisk ** indicates that the user didn't put in a reason code for change
			// If there was a reason code entered, then build that into the audit trail.
			if (changeReason.equals(""))
			{
				// "**" marks that no reason was entered.
				changeReason = "**";
			}

			// Now proceed to update the control record
			String errMsg = "";
			
			errMsg = Tools.updateRecord(this, controlID, newRecord, getOldRecord(), false, changeReason, "CONTROL", false, true);

			// Clear the changed flag
			changed = false;
			
			// The utility only runs for FILTER.ACTIVE.PRD and only after the record update
			// returned no error.
			if (errMsg.equals("") && controlID.equals("FILTER.ACTIVE.PRD"))
				errMsg = runUtility();

			if (!errMsg.equals(""))
			{
				reasonRetVal = 0;
				String message = "Control file could not be updated: " + errMsg;
				EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
				// Log error
				LOGGER.error(message);

			}
			else
			{
				reasonRetVal = 3;
			}
		}

		return reasonRetVal;
	}

	/**
	 * Gets a new record
	 */
	public EDynArray getNewRecord()
	{
		String value = ynInput.getID();
		
		// "0" is stored as empty, so No is always saved as an empty value.
		if (value.equals("0"))
			value = "";
		EDynArray newRecord = new EDynArray(value);
		return newRecord;
	}
	
	protected String runUtility()
	{
		String errMessage = "";
		String routine;
		if (lastValueSet.equals("Yes"))
		{
			routine = "PRD.PH.BUILD.INDEX.BR";
		}
		else
		{
			routine = "PRD.PH.DELETE.INDEX.BR";
		}

		try
		{
			// The routine name goes in argument 0 and "HOLD" in argument 2; the call declares 21
			// arguments.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.PH.EXE", 21);
			subr.setArg(0, routine);
			subr.setArg(2, "HOLD");
			// Call routine
			subr.call();
		}
		catch (SessionException ex)
		{
			// Only a SessionException is turned into a message; the returned text makes saveImpl
			// report failure.
			errMessage = "The update routine could not be started: " + ex.getMessage();
		}
		return errMessage;	
	}

}
