/*
 * Edits a per-branch dollar cutoff and basis that live in one control record. In that record each
 * top-level entry holds a branch ID in its first position, and the amount and basis as the two
 * subvalues of its second position. getData loads the whole record once through a host subroutine,
 * setDataFields shows one branch's pair, and saveData writes the screen values back into that same
 * entry at the shared branchIndex. Switching branches and pressing Save both run saveData first,
 * and copying writes into the record directly. saveImpl sends the full record back with a reason
 * for change, and only when the changed flag is set.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

//=============================================================================
public
//=============================================================================
class RfCycleDollarCutoff
extends			ControlRecordEditor
//=============================================================================
{
	//-------------------------------------------------------------------------
	protected		InputField			basisInput;
	protected		NumberInput			amountInput;
	protected		BranchInputField	branchInput;
	//-------------------------------------------------------------------------
	protected		EDynArray			record;
	/**
	 * oldRecord holds the record as getData loaded it, and record above is the working copy that
	 * every edit, copy and branch switch writes into.
	 */
	protected		EDynArray			oldRecord;
	//-------------------------------------------------------------------------
	protected		int					branchIndex	=	1;
	/**
	 * branchIndex above is the 1-based entry of record now on screen and the only entry saveData
	 * writes to. changed is set by an amount or basis edit or by a confirmed copy, and saveImpl
	 * returns 3 without saving while it is false.
	 */
	protected		boolean				changed		=	false;
	//-------------------------------------------------------------------------
	private static final Logger LOGGER					=	Logger.getLogger(RfCycleDollarCutoff.class);
	//-------------------------------------------------------------------------


	//=========================================================================
	protected JPanel buildUI ()
	//=========================================================================
	{
		// The save button starts disabled and is enabled only by an edit or a copy. getData must
		// run before setDataFields because setDataFields reads record. The empty branch passed to
		// it makes getBranchIndex return 0, so the screen opens on the user's home branch or,
		// failing that, the first entry.
		JPanel							editPanel;
		//---------------------------------------------------------------------

		editPanel	=	new JPanel(new BorderLayout());
		//---------------------------------------------------------------------
		saveButton.setEnabled(false);
		//---------------------------------------------------------------------
		editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
		//---------------------------------------------------------------------
		getData();
		setDataFields("");
		//---------------------------------------------------------------------
		return editPanel;
	}
	//=========================================================================


	//=========================================================================
	protected JPanel buildSelectionPanel ()
	//=========================================================================
	{
		InputPanel				selectionPanel;
		EButton					removeButton;
		//---------------------------------------------------------------------
		Validation				validation;
		//---------------------------------------------------------------------

		selectionPanel	=	new InputPanel();
		//---------------------------------------------------------------------
		branchInput	=	new BranchInputField("branchInput", 20, false, false, false);
		// A branch change reaches inputValueChanged, which stores the current entry before the
		// newly chosen one is shown.
		branchInput.addInputChangeListener(this);
		selectionPanel.add("Branch", 'B', branchInput);
		//---------------------------------------------------------------------
		selectionPanel.addSeparator();
		//---------------------------------------------------------------------
		validation		=	new Validation("S:VERF.GLOBAL.BASIS", "MCU");
		//---------------------------------------------------------------------
		amountInput		=	new NumberInput("amountInput", 2, 2, true);
		// Together with the next line this keeps stored cutoffs within 0 to 99999.99.
		amountInput.setMaximumRange(99999.99);
		amountInput.setNegativesAllowed(false);
		amountInput.addInputChangeListener(this);
		selectionPanel.add("Dollar Amount", amountInput);
		//---------------------------------------------------------------------
		basisInput	=	new InputField("basisInput", validation, -1, true);
		basisInput.addInputChangeListener(this);
		selectionPanel.add("Basis to Use", basisInput);
		//---------------------------------------------------------------------

		{
			// actionPerformed compares the command against the same text as this label, so the two
			// must stay equal; the button goes into the inherited button panel.
			removeButton	=	new EButton("copyButton", "Copy to Br/Tr/ALL");
			removeButton.setMnemonic('Y');
			removeButton.addActionListener(this);
			buttonPanel.add(removeButton);
		}
		//---------------------------------------------------------------------
		return selectionPanel;
	}
	//=========================================================================


	//=========================================================================
	protected void setDataFields (String branch)
	//=========================================================================
	{
		// Chooses which record entry to show: the entry whose first position equals branch, else
		// the user's home branch, else entry 1.
		int					index;
		String				branch_value;
		EDynArray			branch_info;
		//---------------------------------------------------------------------
		int					SUBDOLLARS	=	2;
		//---------------------------------------------------------------------


		index	=	getBranchIndex(branch);

		if (index > 0)
		{
			branchIndex	=	index;
		}
		else
		{
			// Fall back to the user's home branch
			branch_info		=	UserInformation.getField(Initials.HOME_BRANCH);
			// The home branch is the first element of the user's HOME_BRANCH field.
			branch_value	=	branch_info.get(1).toString();

			index	=	getBranchIndex(branch_value);

			if (index > 0)
			{
				branchIndex		=	index;
			}
			else
			{
				// Neither the requested nor the home branch is in the record, so the first entry
				// is shown; with an empty record this still points at entry 1.
				branchIndex		=	1;
			}

			// After a fallback the branch field is rewritten so it names the entry branchIndex now
			// points at; in the direct case it already shows that branch.
			branchInput.setValue(record.toString(branchIndex, 1));
		}


		// For example, with entries for branches 100, 200 and 300 and branch 200 requested, index
		// is 2 and the fields show subvalues 1 and 2 of position 2 of entry 2.
		amountInput.setValue(record.toString(branchIndex, SUBDOLLARS, 1));
		basisInput.setValue(record.toString(branchIndex, SUBDOLLARS, 2));
	}
	//=========================================================================


	//=========================================================================
	public void inputValueChanged (InputChangeEvent ev)
	//=========================================================================
	{
		Object		src;
		String		brnch;
		//---------------------------------------------------------------------


		src		=	ev.getSource();

		// saveData runs while branchIndex still points at the old branch, so the on-screen edits
		// land in that branch's entry. Showing the new branch first would overwrite the fields and
		// lose those edits.
		if (src.equals(branchInput))
		{
			saveData();

			brnch	=	branchInput.getDisplayString();

			setDataFields(brnch);
		}
		else
		{
			// Any other source is the amount or basis; the edit is only marked here and is written
			// into record later by saveData.
			saveButton.setEnabled(true);
			changed	=	true;
		}
	}
	//=========================================================================


	//=========================================================================
	public void actionPerformed	(ActionEvent ev)
	//=========================================================================
	{
		int					opt;
		String				cmd;
		String				branch;
		String				message;
		//---------------------------------------------------------------------


		cmd		=	ev.getActionCommand();

		// The confirmation names the source branch, and only Yes runs copyValues and marks the
		// record changed; No and Cancel leave it untouched.
		if (cmd.equals("Copy to Br/Tr/ALL"))
		{
			branch		=	branchInput.getID();
			message		=	"This will replace all values in a selected branch with those from branch " + branch + ".\n\nContinue?";
			//-------------------------------------------------------------
			opt		=	EclipseOptionPane.showYesNoCancelDialog("copyValues", this, message);

			if (opt == EclipseOptionPane.YES_OPTION)
			{
				copyValues();
				changed	=	true;
				saveButton.setEnabled(true);
			}
		}

		// Writing the screen values into the current entry first means record is complete before
		// the inherited handler sees the Save command.
		if (cmd.equals("Save"))
		{
			saveData();
		}

		// Every command, Copy and Save included, also reaches the inherited handler.
		super.actionPerformed(ev);
	}
	//=========================================================================


	//=========================================================================
	protected void copyValues ()
	//=========================================================================
	{
		// Copies the amount and basis currently on screen, not the stored ones, into each chosen
		// branch that has an entry in record. The source branch's own entry is not written here,
		// so its unsaved edits still depend on saveData.
		int					index;
		int					i;
		int					branchCount;
		Validation			val;
		String				basis;
		String				prompt;
		String				amount;
		EDynArray			branches;
		EDynArray			userToCopyId;
		//---------------------------------------------------------------------
		int					SUBDOLLARS	=	2;
		//---------------------------------------------------------------------


		val				=	new BranchValidation(1, false);
		prompt			=	"Choose Branch to Copy to";
		userToCopyId	=	EclipseOptionPane.showInputDialog("Copy to", this, prompt, val);
		// The first field of the dialog result is re-read and raised one level, so dcount gives
		// the number of chosen branches and toString(i, 1) reads each one.
		branches	=	new EDynArray(userToCopyId.toString(1)).raise(1);
		branchCount	=	branches.dcount();
		amount		=	amountInput.getID();
		basis		=	basisInput.getID();

		for (i = 1; i <= branchCount; ++ i)
		{
			// Chosen branches without an entry get index 0 and are skipped. For example, choosing
			// 200 and 300 when only 200 is entry 2 sets subvalues 1 and 2 of entry 2's second
			// position and ignores 300.
			index	=	getBranchIndex(branches.toString(i, 1));

			if (index > 0)
			{
				record.set(index, SUBDOLLARS, 1, amount);
				record.set(index, SUBDOLLARS, 2, basis);
			}
		}
	}
	//=========================================================================


	//=========================================================================
	protected int getBranchIndex (String branch)
	//=========================================================================
	{
		// Searches the first position of each entry from 1 upward and returns the first match. It
		// returns 0 for an empty branch, a branch not found or an empty record, and callers treat
		// 0 as not found.
		int					i;
		int					index;
		int					count;
		String				br;
		//---------------------------------------------------------------------
		
		
		index	=	0;
		
		// An empty branch skips the search, which is why buildUI's empty call always falls through
		// to the home branch.
		if (!branch.equals(""))
		{
			count	=	record.dcount();
		
			for (i = 1; i <= count; ++ i)
			{
				br	=	record.toString(i, 1);
	
				if (branch.equals(br))
				{
					index	=	i;
					break;
				}
			}
		}
		//---------------------------------------------------------------------
		return index;
	}
	//=========================================================================


	//=========================================================================
	protected void saveData ()
	//=========================================================================
	{
		// Writes the two screen values into subvalues 1 and 2 of the second position of the entry
		// at branchIndex; it neither sets changed nor touches the branch ID.
		int						SUBDOLLARS				=	2;
		//---------------------------------------------------------------------

		record.set(branchIndex, SUBDOLLARS, 1, amountInput.getID());
		record.set(branchIndex, SUBDOLLARS, 2, basisInput.getID());
	}
	//=========================================================================


	//=========================================================================
	protected int saveImpl()
	//=========================================================================
	{
		// Returns 3 when there is nothing to save or the save succeeds, and 0 when the host or
		// session reports an error. Otherwise it passes through whatever code the reason dialog
		// returned.
		int							reasonRetVal;
		String						changeReason;
		String						errMsg;
		String						label;
		EDynArray					newRecord;
		EclipseSubroutine			subr;
		StringBuffer				reason;
		//---------------------------------------------------------------------


		reasonRetVal = 3;
		if (! changed)
			return reasonRetVal;

		// The whole record, every branch included, is sent, not only the entry on screen.
		newRecord		=	getNewRecord();
		//---------------------------------------------------------------------
		reason			=	new StringBuffer();
		label			=	"Changes have been made. Do you want to save the changes?";
		reasonRetVal	=	EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, label, reason, 2);
		//---------------------------------------------------------------------

		if (reasonRetVal == EclipseOptionPane.OK_OPTION)
		{
			changeReason	=	reason.toString();
			// An empty reason becomes ** so the host always receives some reason text.
			if (changeReason.equals(""))
			{
				changeReason	=	"**";
			}
			//-----------------------------------------------------------------
			errMsg	=	"";
			try
			{
				// Argument 0 is the record, 1 the reason and 2 the record key; argument 3 comes
				// back holding error text.
				subr	=	new EclipseSubroutine("PUT.RF.CYCLE.VALUES", 4);
				subr.setArg(0, newRecord);
				subr.setArg(1, changeReason);
				subr.setArg(2, "RF.CYCLE.DOLLAR.CUTOFF");
				subr.call();
				errMsg	=	subr.getArg(3);
				// changed is cleared only when argument 3 comes back empty.
				changed	=	!errMsg.equals("");
			}
			catch(SessionException ex)
			{
				// A session failure is handled like a host error, with the same message and a
				// return of 0, and changed stays set so a later save can try again.
				errMsg	=	ex.getMessage();
			}

			if (!errMsg.equals(""))
			{
				reasonRetVal	=	0;
				
				String message = "Control file could not be updated: " + errMsg;
				EclipseOptionPane.showMessageDialog("ErrDialog", null, message, this.getTitle(), EclipseOptionPane.ERROR_MESSAGE);
				LOGGER.error(message);
			}
			else
			{
				reasonRetVal	=	3;
			}
		}
		//---------------------------------------------------------------------

		return	reasonRetVal;
	}
	//=========================================================================


	//=========================================================================
	public EDynArray getOldRecord ()
	//=========================================================================
	{
		return oldRecord;
	}
	//=========================================================================


	//=========================================================================
	public EDynArray getNewRecord ()
	//=========================================================================
	{
		// The working record itself is returned, so it includes every edit stored so far.
		return	record;
	}
	//=========================================================================


	//=========================================================================
	protected void viewLog()
	//=========================================================================
	{
		MaintenanceLog				maintLog;
		String						branch;
		//---------------------------------------------------------------------

		branch		=	branchInput.getID();
		// The log key joins the inherited controlID and the shown branch with ~, and the title is
		// the first element of the inherited cmpRec.
		maintLog	=	new MaintenanceLog("CONTROL.BR", controlID + "~" + branch, cmpRec.get(1).toString());
		//-------------------------------------------------------------------------
		EclipseWindowController.showDialog(this, maintLog, true);
	}
	//=========================================================================

	
	//=========================================================================
	protected void getData ()
	//=========================================================================
	{
		EclipseSubroutine subr;
		//---------------------------------------------------------------------


		try
		{
			// Argument 0 names the record to read, and argument 1 returns it.
			subr	=	new EclipseSubroutine("GET.RF.CYCLE.VALUES", 2);
			subr.setArg(0, "RF.CYCLE.DOLLAR.CUTOFF");
			subr.call();
			record		=	new EDynArray(subr.getArg(1));
			oldRecord	=	new EDynArray(record);
		}
		catch (SessionException ex)
		{
			EclipseOptionPane.showErrorMessage("getError", this, "Error fetching data: " + ex.getMessage());
			// On failure both fields refer to one empty record, so the editor opens with no
			// branches and every lookup returns 0.
			record		=	new EDynArray();
			oldRecord	=	record;
		}
	}
	//=========================================================================

}
