/*
 * Swing maintenance screen for procurement groups: a group record (procure_group) and its
 * per-branch record (procure_group_br) are loaded by the PROC.GRP.MAINT.GET.DATA subroutine,
 * edited in a branch table, header inputs and dialogs, and written back through UpdateHandler.
 * Entering an ID, choosing New, Next Item or closing the window all pass through nextOK, which
 * offers to save and then frees the group's locks with PROC.GRP.MAINT.FREE.LOCKS. Saving commits
 * both records, rebuilds buy lines with JAVA.PROCURE.GET.BBRS, and clears cached buy lines when
 * the warehouse or buy lists differ from the snapshot taken at load. A group that comes back
 * locked is shown view-only. The two records are shared by every handler and are null while the
 * screen is empty.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.ProcureGroup;
import com.obnedor.files.ProcureGroupBranch;
import com.obnedor.files.UpdateHandler;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class ProcureGroupMaint extends ContentPane
{
	public ProcureGroupMaint()
	{
	}
	
	/**
	 * Stores the ID to open; frameOpened loads it, or starts a new group when it is "NEW". A
	 * non-empty initialID also keeps displayData from enabling the menus.
	 */
	public ProcureGroupMaint(String procure_id)
	{
		id = procure_id;
		initialID = procure_id;
	}
	
	@Override
	public void actionPerformed (ActionEvent ev)
	{
		// Menu and popup items send their text as the command, so these strings must match the
		// item labels built in getExternalMenus and createCenterPanel.
		String cmd = ev.getActionCommand();
		
		if (cmd.equals ("Exit"))
		{
			closeWindow();
		}
		
		if (cmd.equals ("Next Item"))
		{
			if (nextOK())
				clearScreen();
		}
		else if (cmd.equals ("Save"))
			updateData();
			else if (cmd.equals ("New Procurement Group"))
				createNew();
			else if (cmd.equals ("Vendors") && view_only == false)
				editVendors();
			else if (cmd.equals ("Transfer Branches") && view_only == false)
				editTransferBranches();
			else if (cmd.equals ("Warehouse/Buy Branches") && view_only == false)
				editWarehouseBranches();
			else if (cmd.equals ("Delete") && view_only == false)
				deleteProcureGroup();
			else if (cmd.equals ("Next Item"))
				nextItem();
			else if (cmd.equals ("Maintenance Log"))
				viewMaintLog();
	}
	
	protected void viewMaintLog()
	{
		// Opens the log for file PROCURE.GROUP, keyed by the current group ID together with the
		// description input's ID.
		MaintenanceLog log = new MaintenanceLog ("PROCURE.GROUP", id, desc_input.getID());
		EclipseWindowController.showDialog(this, log, true);
	}
	
	private void nextItem()
	{
		if (nextOK())
			clearScreen();
	}
	
	/**
	 * Saves the changed group. If the branches changed and the control records
	 * specify it, a message recommending the average cost recalculation is sent first.
	 */
	private void updateData()
	{
		// Nothing is loaded, or the screen was cleared, so there is nothing to save.
		if ( (procure_group_br == null) || (procure_group == null) )
			return;
		if ( (procure_group_br.isChanged()) || (procure_group.isChanged()) )
		{
			try
			{
				// The recommendation message is sent only when the branch record changed, control
				// record CWHSE.AVG.COST is "Y" and value 1,1,3 of OE.AVG.CST.SETTINGS is "1";
				// value 1,1,2 of the same record names the recipient. Unlike nextOK, this path
				// keeps the locks and the item stays on screen.
				EDynArray avgSettingsCtr = Tools.readControlRecord("OE.AVG.CST.SETTINGS");
				if (procure_group_br.isChanged() && ((Tools.readControlRecord("CWHSE.AVG.COST")).equals("Y"))
						&& (avgSettingsCtr.get(1, 1, 3).equals("1")))
				{
					MessageDispatcher.sendMessage("SYSTEM", avgSettingsCtr.get(1, 1, 2), "MESSAGE",
							"The Branches of Procure Group : " + this.id +
							" were changed, It is recommended to run the Recalculate Average Cost " +
							"utility on Eterm (UT.DVR.RECALC.AVG.COST) to update the Average Cost data.", "");
				}
				this.saveData();
			}
			catch (SessionException e)
			{
				LOGGER.error("encountered error while calling saveData()", e);
			}
		}
	}
	
	private void deleteProcureGroup()
	{
		if ( (procure_group_br == null) || (procure_group == null) )
			return;
		// Both records are told to ignore changes before the delete. The screen is cleared only
		// when UpdateHandler reports success, so a refused delete leaves the group displayed.
		procure_group_br.ignoreChanges();
		procure_group.ignoreChanges();
		
		try
		{
			if (UpdateHandler.deleteRecord (this, this.procure_group, 
					this.procure_group_br, sid.getSessionID(), false, new UpdateHandler.UpdateResults()))
			{
				clearScreen();
			}
		}
		catch (SessionException e)
		{
			String msg = "encountered error while calling deleteProcureGroup()";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, this.getClass().getName(), e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	private void editWarehouseBranches()
	{
		int row = table.getSelectedRow();
		if (row < 0)
		{
			EclipseOptionPane.showErrorMessage ("Select Wharehouse Row", this, 
					"You must select a row first.");
			return;
		}
		
		// Reads the ID from column 0, the sales branch column, of the selected row and gives the
		// dialog the shared branch record to edit.
		String branch = table.getIDValueAt(row, 0);
		EclipseWindowController.showDialog(this, new ProcureGroupForBranches(branch, procure_group_br), true);
	}
	
	private void editTransferBranches()
	{
		int row = table.getSelectedRow();
		if (row < 0)
		{
			EclipseOptionPane.showErrorMessage ("Select Transfer Row", this, 
					"You must select a row first.");
			return;
		}
		
		// The branch comes from the row's "branches" additional data. The hierarchy branch is
		// captured before the dialog opens so the table can be reloaded at the same level
		// afterwards, showing whatever the dialog changed in procure_group_br.
		String branch = table.getAdditionalData("branches", table.getSelectedRow()).toString();
		String hierarchyBranch = table.getHierarchyBranch();
		
		EclipseWindowController.showDialog(this, new ProcureGroupXferBranches(branch, procure_group_br), true);
		
		table.setData(procure_group_br, hierarchyBranch);
	}
	
	private void editVendors()
	{
		int row = table.getSelectedRow();
		if (row < 0)
		{
			EclipseOptionPane.showErrorMessage ("Select Vendor Row", this, "You must select a row first.");
			return;
		}
		
		// Same flow as editTransferBranches: the dialog edits the shared branch record, then the
		// table is reloaded at the hierarchy level captured before it opened.
		String branch = table.getAdditionalData("branches", table.getSelectedRow()).toString();
		String hierarchyBranch = table.getHierarchyBranch();
		
		EclipseWindowController.showDialog(this, new ProcureGroupEditVendors(branch, procure_group_br), true);
		
		table.setData(procure_group_br, hierarchyBranch);
	}
	
	private void createNew()
	{
		// Any pending changes on the current group are settled first; nextOK returning false
		// cancels the whole action.
		if (nextOK())
		{
			clearScreen();
			boolean ok = false;
			// Keeps prompting until the user enters an ID that has no PROCURE.GROUP record, or
			// enters nothing.
			while (!ok)
			{
				InputField input = new InputField("New Procure Group", new Validation("","MCU"), 12, false);
				input.setPreferredWidth(12);
				EDynArray val = EclipseOptionPane.showInputDialog("New Procure Group", this, 
						"Enter new procure group ID", input, 
						"New Procure Group", true);
				String rval = val.get(1,1,1).toString().trim();
				// A blank entry cancels and leaves the screen empty.
				if (rval.equals(""))
				{
					this.procure_group_br = null;
					return;
				}
				EDynArray rec = Tools.readRecord("PROCURE.GROUP", rval);
				if (rec == null)
				{
					ok = true;
					this.group_input.setValue(rval);
					this.id = rval;
					// Both records start empty and change tracking starts at once, so every value
					// typed from here on counts as a change for updateData and nextOK.
					this.procure_group_br = new ProcureGroupBranch(rval, new EDynArray(""), true, false);
					this.procure_group_br.startChanges();
					this.procure_group = new ProcureGroup(rval, new EDynArray(""), true, false);
					this.procure_group.startChanges();
					this.table.setData(procure_group_br);
					this.setMenusEnabled(true);
					this.new_label.setText("New Item");
				}
				//if it exists, tell the user and ask again.
				else
				{
					EclipseOptionPane.showErrorMessage ("Procure Group Exists", this, 
							rval + " procure group already exists.");
				}
			}
		}
	}
	
	protected void clearScreen()
	{
		// Resets every input, label and the table, and drops both records to null. The other
		// handlers' null checks then treat the screen as empty: nextOK returns true at once, and
		// updateData and deleteProcureGroup do nothing.
		this.setTitle ("Procurement Group Maintenance");
		this.group_input.setValue("");
		this.group_input.resetIDFieldState();
		this.group_input.requestFocus();
		this.desc_input.setValue("");
		this.table.clearTable();
		this.view_only_label.setText("");
		this.setViewOnly(false);
		view_only = false;
		this.hierarchy_label.setText("");
		this.new_label.setText("");
		this.master_input.setValue("");
		procure_group = null;
		procure_group_br = null;
	}
	
	/**
	 * Returns true when the screen may move on to another item. Locks are freed in the finally
	 * block on every path except when the user chooses to stay on the current item or the save fails.
	 */
	protected boolean nextOK()
	{
		if (this.procure_group_br == null)
			return true;
		
		boolean clearLocks = true;
		try
		{
			// The average cost recommendation is sent when branch changes exist and the control
			// records allow it, before the user answers the save dialog, so it goes out even if
			// the changes are then dropped.
			EDynArray avgSettingsCtr = Tools.readControlRecord("OE.AVG.CST.SETTINGS");
			if (this.procure_group_br.isChanged() && ((Tools.readControlRecord("CWHSE.AVG.COST")).equals("Y"))
				&& (avgSettingsCtr.get(1, 1, 3).equals("1")))
			{
				MessageDispatcher.sendMessage("SYSTEM", avgSettingsCtr.get(1, 1, 2), "MESSAGE",
						"The Branches of Procure Group : " + this.id +
						" were changed, It is recommended to run the Recalculate Average Cost " +
						"utility on Eterm (UT.DVR.RECALC.AVG.COST) to update the Average Cost data.", "");
			}
			// With nothing changed the method returns true, and the finally block still frees the
			// locks.
			if( !this.procure_group_br.isChanged() && !this.procure_group.isChanged()) return true;
			int ret_val = EclipseOptionPane.showSaveDialog("procureGroupChange",this);
			// A result of 6 saves before moving on, 0 keeps the current item and any other result
			// drops the changes. A failed save keeps the current item and its locks.
			if ( ret_val == EclipseOptionPane.YES_OPTION )
			{
				this.saveData();
				if (!saveSucceeded)
				{
					clearLocks = false;
					return false;
				}
				return true;
			}
			else if ( ret_val != EclipseOptionPane.CANCEL_OPTION )
			{
				//don't save, let the program continue
				return true;
			}
			//stay on the current item and keep the locks
			clearLocks = false;
			return false;
		}
		catch (SessionException e)
		{
			// clearLocks is still true here, so the locks are freed even though the move is
			// refused.
			LOGGER.error("encountered SessionException while calling nextOK()", e);
			return false;
		}
		finally
		{
			if( clearLocks )
				unlockChildren();
		}
	}
	
	/**
	 * Sets the procure group ID as return value and frees the locks
	 * before the window is closed.
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		// With no group ID entered there is nothing to save or unlock, so the window may close at
		// once. A missing required field, the description, blocks closing.
		if (this.group_input.getID() == null || this.group_input.getID().equals("") )
			return true;
		else if (!this.checkRequiredFields())
			return false;
		else
		{
			// The group ID is set as the window's return value before nextOK decides, so it is set
			// even when nextOK then refuses the close.
			setReturnValue(id);
			return nextOK();
		}
	}
	
	
	protected void unlockChildren()
	{
		// Skipped in view-only mode, which displayData sets when the subroutine reported the group
		// as locked.
		if (view_only == false)
		{
			try
			{
				// Sends the group ID and its master group ID; the subroutine is created with three
				// arguments and only the first two are set.
				EclipseSubroutine subr = new EclipseSubroutine("PROC.GRP.MAINT.FREE.LOCKS",3, sid.getSessionID());
				subr.setArg(0, id);
				subr.setArg(1, procure_group.getField(ProcureGroup.MASTER));
				subr.call();
			}
			catch (SessionException e)
			{
				String msg = "Error encountered while calling PROC.GRP.MAINT.FREE.LOCKS";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, this.getClass().getName(), e);
				LOGGER.error(msg, e, addlInfo);
			}
		}
	}
	
	protected void saveData() throws SessionException
	{
		// Order matters: both records are committed, the buy lines are rebuilt into
		// procure_group_br, and only then is the new value read, so newWhse and newBuy include the
		// rebuilt lines.
		this.procure_group_br.commitChanges();
		this.procure_group.commitChanges();
		getBuyWhseBranches();
		// Attributes 2 and 3 of the snapshot taken in displayData, read as the warehouse and buy
		// branch lists, are compared with the values about to be written.
		EDynArray origWhse=this.origProcureGroupData.get(2);
		EDynArray origBuy=this.origProcureGroupData.get(3);
		EDynArray	newProcureGroupData = this.procure_group_br.getValue();
		EDynArray newWhse=newProcureGroupData.get(2);
		EDynArray newBuy=newProcureGroupData.get(3);
		boolean ok = 
			UpdateHandler.updateRecord (this, this.procure_group, this.procure_group_br,
					sid.getSessionID(), true, true, new UpdateHandler.UpdateResults());
		// nextOK reads this flag to decide whether a save from its dialog worked and whether the
		// locks may be freed.
		saveSucceeded = ok;
		if (ok)
		{
			// The cache is cleared only after a successful write, and only when either list
			// changed. It is keyed by the lists as they were at load.
			if( (!origWhse.equals(newWhse)) || (!origBuy.equals(newBuy)) )
				clearCache(origWhse.raise(1),origBuy.raise(1));
			
			this.new_label.setText("");
			// Change tracking restarts after a successful save, so later edits are measured
			// against the saved state.
			this.procure_group.startChanges();
			this.procure_group_br.startChanges();
		}
	}
	
	/** 
	 * Call JAVA.PROCURE.GET.BBRS subroutine to build the buy branch attribute with all possible buy lines.
	 */
	private void getBuyWhseBranches()
	{
		// The whole branch record goes into argument 0 and comes back filled in from the same
		// argument.
		EDynArray procureGpBr = procure_group_br.getValue();
		//call JAVA.PROCURE.GET.BBRS
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROCURE.GET.BBRS", 1);
			subr.setArg(0, procureGpBr);
			subr.call();
			
			procureGpBr.setValue(subr.getArg(0));
		}
		catch (Exception e)
		{
			String msg = "Failed to complete call to subroutine JAVA.PROCURE.GET.BBRS";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, this.getClass().getName(), e);
			LOGGER.error(msg, e, addlInfo);
			// On failure the error is shown and logged and the branch record is left as it was;
			// saveData still goes on with the write.
			return;
		}
		
		procure_group_br.setNewValue(procureGpBr);
	}
	
	@Override
	public void inputValueChanged (TableInputChangeEvent ev)
	{
		// make sure the branch isn't inherited
		int row = ev.getRow();
		int col = ev.getColumn();
		// A declined override puts the cell back to its old value, so inherited data cannot be
		// edited without confirmation.
		if (!overrideInheritance (row))
			table.setValueAtAbsolute (ev.getOldID(), row, col, false);
	}
	
	/**
	 * Check for and resolve inherited Warehouse and Buy Branch values.
	 * 
	 * @param row
	 *            The row where the inherit check is required
	 * @return <code>false</code> if the user declined to override the inherited values.
	 */

	protected boolean overrideInheritance(int row)
	{
		String brch = table.getBranch(row);

		// The prompt appears only when the group has a master group (the MASTER field is true per
		// Tools.uniBoolean) and the row's branch is inherited. Answering Yes sets the branch's
		// INHERITED flag to "0", so its values become its own at this level.
		if ((Tools.uniBoolean(procure_group.getField(ProcureGroup.MASTER))) && isBranchInherited(brch))
		{
			// inherited information exists in the Master group.
			String prompt = "This information was being inherited from the";
			prompt += "\n";
			prompt += "Master Procure Group.  Override at this level?";
			int ret = EclipseOptionPane.showConfirmDialog("Confirm Override", 
					this, prompt, "Confirm Override", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);

			// Closing the dialog counts as declining.
			if ((ret == EclipseOptionPane.NO_OPTION) || (ret == EclipseOptionPane.CLOSED_OPTION))
				return false;

			procure_group_br.setField(brch, ProcureGroupBranch.INHERITED, "0");
		}

		return true;
	}
	
	private boolean isBranchInherited(String brch)
	{
		// The branch's own INHERITED flag is combined with the first non-empty flag found above it
		// in its view hierarchy.
		String inhFlag = procure_group_br.getField(brch, ProcureGroupBranch.INHERITED);
		String masterFlag = "";
		EDynArray viewHierarchy = procure_group_br.getViewHierarchy(brch);

		// Starts at entry 2, which skips the first entry of the hierarchy, and stops at the first
		// ancestor whose INHERITED flag is non-empty; if none has one, masterFlag stays "".
		for (int i = 2; i <= Tools.dcount(viewHierarchy, '\u00fe'); i++)
		{
			String masterBrch = String.valueOf(viewHierarchy.get(i));
			masterFlag = procure_group_br.getField(masterBrch, ProcureGroupBranch.INHERITED);

			if (!(masterFlag.isEmpty()))
				break;
		}

		// Example: the branch flag is "1", the ancestor at entry 2 has "" and the one at entry 3
		// has "0". masterFlag ends as "0", so the first test fails, the second fails because
		// masterFlag is not empty, and the third fails because the branch flag is not "", giving
		// false.
		if (Tools.uniBoolean(inhFlag) && (!(masterFlag.equals("0"))))
			return true;
		else if (masterFlag.isEmpty() && (!(brch.equals(table.getHierarchyBranch()))))
			return false;
		else if ("".equals(inhFlag))
		{
			// A branch with no flag of its own counts as inherited only if it shows warehouse or
			// buy data and its nearest flagged ancestor is inheriting. The flag is then written as
			// "1", so later checks read it directly.
			EDynArray brData = procure_group_br.getDisplayData(
					new FieldKey[]
						{
							ProcureGroupBranch.WHSE_BR,
							ProcureGroupBranch.BUY_BR
						}, brch);

			if (Tools.uniBoolean(brData) && (Tools.uniBoolean(masterFlag)))
			{
				procure_group_br.setField(brch, ProcureGroupBranch.INHERITED, "1");
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}
	
	@Override
	public void inputValueChanged (InputChangeEvent ev)
	{
		if (ev.getSource().equals (this.group_input))
		{
			// Switching groups settles the current one first; if nextOK refuses, the new ID is not
			// loaded.
			if (nextOK())
			{
				this.id = ev.getNewID();
				this.displayData();
			}
		}
		else if (ev.getSource().equals (this.desc_input))
			this.procure_group.setField (ProcureGroup.DESC, ev.getNewID());
			else if (ev.getSource().equals (this.master_input))
			{
				// In view-only mode the master input is reset to its old value, so a locked
				// group's master cannot change.
				if (view_only)
				{
					master_input.setValue (ev.getOldID());
					return;
				}
				
				// Only a master equal to this group's own ID is rejected here.
				if (ev.getNewID().equals (this.group_input.getID()))
				{
					EclipseOptionPane.showErrorMessage ("Procure Group Loop", this, 
							"The master group can not point back to this group.");
					master_input.setValue (ev.getOldID());
				}
				else
				{
					// Passing the old master as well makes displayData take its master-change
					// path, which re-reads the branch data for the new master but keeps the loaded
					// group record.
					this.displayData (ev.getNewID(), ev.getOldID());
				}
			}
	}
	

	/** 
	 * Call JAVA.BASE.BR.CLEAR.CACHE subroutine to delete all the cached Buy Lines.
	 */
	private void clearCache(EDynArray oldWhse, EDynArray oldBuy)
	{
		//call JAVA.BASE.BR.CLEAR.CACHE
		try
		{
			//Concatenate the Whse and Buy Br's
			EDynArray oldBrs = oldWhse;
			// oldBrs refers to the same object as oldWhse, so appending the buy list at index -1
			// changes the array the caller passed in.
			oldBrs.set(-1, oldBuy);
			
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.BASE.BR.CLEAR.CACHE", 4, sid.getSessionID());
			subr.setArg(0, "PROCURE.GROUP.BR");
			subr.setArg(1, id);
			subr.setArg(2, oldBrs);
			subr.call();
			
			// Argument 3 is the subroutine's error text; anything non-empty means the cache
			// records were not removed, and the user is asked to clear them by hand.
			String errMsg = subr.getArg(3);
			if(!errMsg.equals("")){
				EclipseOptionPane.showErrorMessage ("Buy Line Cache Error", this, 
						"Unable to delete PROCURE.GROUP.BR cache records for " + this.id + ".  Please run it manually.");
			}
			
		}
		catch (Exception e)
		{
			String msg = "Failed to complete call to subroutine BASE.BR.CLEAR.CACHE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, this.getClass().getName(), e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	private void displayData()
	{
		// Two equal, empty master IDs select the full-load path, which builds both records anew.
		displayData("", "");
	}
	
	private void displayData(String master_id, String prev_master_id)
	{
		try
		{
			// Arguments 0 to 2 are inputs; on return, 3 and 4 hold the group and branch data, 5
			// the group lock flag, 6 the vendor data and 8 the master group lock flag.
			EclipseSubroutine sbr = new EclipseSubroutine("PROC.GRP.MAINT.GET.DATA", 9, sid.getSessionID());
			
			sbr.setArg(0, id);
			sbr.setArg(1, master_id);
			sbr.setArg(2, prev_master_id);
			
			// When the master of the already loaded group changes, the current unsaved records are
			// sent along, so the subroutine works from the edited values rather than from the
			// file.
			if (this.procure_group != null && (id == procure_group.getID()) && (!master_id.equals(prev_master_id)))
			{
				sbr.setArg(3, procure_group.getValue());
				sbr.setArg(4, procure_group_br.getValue());
			}
			sbr.call();
			
			
			EDynArray proc_grp = new EDynArray (sbr.getArg(3));
			boolean locked = Tools.uniBoolean(sbr.getArg(5));
			EDynArray proc_grp_br = new EDynArray (sbr.getArg(4));
			EDynArray vendor_data = new EDynArray (sbr.getArg(6));
			boolean master_lock = Tools.uniBoolean(sbr.getArg(8));
			
			// If the master is being changed
			if (! master_id.equals(prev_master_id))
			{
				if (master_lock)
				{
					EclipseOptionPane.showErrorMessage("Master Group Locked", 
							this,
							"Master group " + master_id + " is locked.  Please try again later.");
					
					master_input.setValue("");
					procure_group.setField(ProcureGroup.MASTER, "");
				}
				else
					procure_group.setField(ProcureGroup.MASTER, master_id);
				
				procure_group_br.setNewValue (proc_grp_br);
			}
			else
			{
				// brand new setup, always set the new values.
				procure_group = new ProcureGroup (id, proc_grp, false, locked);
				procure_group.startChanges();
				
				procure_group_br = new ProcureGroupBranch (id, proc_grp_br, false, locked);
				procure_group_br.startChanges();
				desc_input.setValue(proc_grp.get(1));
				
				master_input.setValue (proc_grp.get(2));
			}
			
			procure_group_br.setVendorList (vendor_data);
			
			// This snapshot is what saveData compares against to decide whether the buy line cache
			// must be cleared.
			this.origProcureGroupData = new EDynArray(procure_group_br);
			this.table.setData(procure_group_br);
			if (table.getRowCount() > 0)
			{
				table.selectCellAt(0,0);
				table.requestFocus();
			}
			// Menus are enabled here only when the screen was opened without an initial ID.
			if (initialID.equals(""))
				setMenusEnabled(true);
			this.setTitle ("Procurement Group Maintenance - " + id);
			if (locked)
			{
				//view_only. Tell authorized users that the group is being edited.
				if (Authorization.isUserAuthorized(this, "PROCURE.GROUP.MAINT", 2, new EDynArray("")))
				{
					String message = id + " is being edited by another user.";
					EclipseOptionPane.showConfirmDialog("Group Being Edited", this, message,
							this.getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
				}
				setViewOnly(true);
				view_only = true;
				view_only_label.setText("View Only");
			}
			else
			{
				setViewOnly(false);
				view_only = false;
				view_only_label.setText("");
			}
		}
		catch (Exception e)
		{
			String msg = "Failed to complete call to subroutine PROC.GRP.MAINT.GET.DATA or related sub-process";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, this.getClass().getName(), e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	@Override
	public void frameOpened (EclipseFrameEvent ev)
	{
		// With no ID, an empty ID or "NEW", nothing is loaded; "NEW" also starts the new-group
		// prompt. A real ID is shown in the group input, which is made read-only, and loaded.
		if (id == null || id.equals("NEW") || id.equals(""))
		{
			if("NEW".equals(id)){
				createNew();
			}
		}
		else
		{
			group_input.setValue(id, id);
			group_input.setEditable(false);
			displayData();
		}
	}
	
	@Override
	public void frameClosed (EclipseFrameEvent evt)
	{
		// Releases the session used by every subroutine call on this screen.
		sid.release();
	}
	
	private void setMenusEnabled (boolean enabled)
	{
		int ct;
		JMenuItem item;
		for (int j=0; j<menus.length; j++)
		{
			ct = menus[j].getItemCount();
			for (int i=0; i<ct; i++)
			{
				item = menus[j].getItem (i);
				if (item != null)
				{
					// Exit and every item named in menulist keep their state; Tools.locate
					// returning 1 or more counts as found. menulist is filled in initContent, so
					// this relies on initContent having run.
					int pos = Tools.locate(item.getText(), this.menulist, 1, 1);
					if (item.getText().equals ("Exit")==false && pos < 1)
					{
						item.setEnabled (enabled);
					}
				}
			}
		}
	}
	
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	@Override
	public Component[] getExternalMenus()
	{
		EMenuItem menuNextItem;
		// Needs table and menulist to exist, so this must run after initContent.
		menus = new EMenu[2];
		menus[0] = new EMenu ("File", 'F', this, this);
		menus[0].addItem ("New Procurement Group", KeyEvent.VK_N, (int)'N', false, false);
		menuNextItem = menus[0].addItem ("Next Item", KeyEvent.VK_I, (int)'.', false, false);
		if (!group_input.equals(""))
			menuNextItem.setEnabled(false);
		
		menus[0].addItem ("Delete", KeyEvent.VK_D, 0, true, true);
		menus[0].addSeparator();
		
		table.addStandardMenuItems (menus[0]);
		
		menus[0].addSeparator();
		menus[0].addItem ("Maintenance Log", KeyEvent.VK_L, 0, this, false, true);
		menus[0].addItem ("Save", KeyEvent.VK_S, 0, this, false, true);
		
		menus[0].addItem ("Exit", KeyEvent.VK_F9, 0, this); 
		
		menus[1] = new EMenu ("Edit", 'E', this, this);
		menus[1].addItem ("Transfer Branches", KeyEvent.VK_T, 0, true, true);
		menus[1].addItem ("Vendors", KeyEvent.VK_V, 0, true, true);
		menus[1].addItem ("Warehouse/Buy Branches", KeyEvent.VK_W, 0, false, false);
		
		menus[0].getItem(0).setVerifyInputWhenFocusTarget(false);
		
		// Below authorization level 2, every File item named in menulist (Insert Branch, Clear
		// Branch, Delete, Save, New Procurement Group) is disabled.
		if (Authorization.getLevel("PROCURE.GROUP.MAINT") < 2)
		{
			for (int i = 0; i < menus[0].getItemCount(); i++)
			{
				if (menus[0].getItem(i) != null)
				{
					int pos = Tools.locate(menus[0].getItem(i).getText(), menulist, 1, 1);
					if (pos >= 1)
					{
						menus[0].getItem(i).setEnabled (false);
					}
				}
			}
		}
		return menus;
	}
	
	@Override
	public void initContent()
	{
		// createCenterPanel must run before createStatusBar, because the status bar takes its
		// hierarchy label from the table.
		this.setLayout (new BorderLayout());
		this.add (createTopPanel(), "North");
		this.add (createCenterPanel(), "Center");
		this.add (createStatusBar(), "South");
		
		this.pack();
		
		setTitle ("Procure Group Maintenance");
		
		menulist.set (1, 1, "Insert Branch");
		menulist.set (1, 2, "Clear Branch");
		menulist.set (1, 3, "Delete");
		menulist.set (1, 4, "Save");
		menulist.set (1, 5, "New Procurement Group");
	}
	
	private JPanel createTopPanel ()
	{
		group_input = new InputField ("group_inp",
				new Validation ("S:VERF.PROC.GRP", "MCU"), 12, false);
		this.group_input.setAsInitialIDField(true);
		this.group_input.addInputChangeListener (this);
		
		// The description is both required, which windowCloseAllowed enforces through
		// checkRequiredFields, and a view-only component like the other two inputs.
		desc_input = new InputField ("desc_inp", null, 30, true);
		desc_input.addInputChangeListener (this);
		
		master_input = new InputField ("master_inp",
				new Validation ("S:VERF.PROC.GRP", "MCU"), 12, true);
		this.master_input.addInputChangeListener (this);
		
		addRequiredField(desc_input, "You need to set a description for this Procure Group");
		addViewOnlyComponent (desc_input);
		addViewOnlyComponent (group_input);
		addViewOnlyComponent (master_input);
		
		InputPanel panel = new InputPanel();
		
		JLabel label = new JLabel ("Group ID");
		label.setDisplayedMnemonic ('G');
		label.setLabelFor (group_input);
		panel.add (label, group_input);
		panel.add ("Description", desc_input);
		panel.add ("Master Group", master_input);
		return panel;
	}
	
	private Container createCenterPanel()
	{
		// 6 columns in table
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createBranchColumn ("Sales\nBranch/Territory", false, 12, false, true, 15);
		cols[1] = TableColumnFactory.createBranchColumn ("Warehouse\nBranch/Territory", true, 12, false, false, 15, true);
		
		// buy branches
		cols[2] = TableColumnFactory.createBranchColumn ("Buy\nBranch/Territory", true, 12, false, false, 15, true);
		
		// The transfer and vendor columns are read-only in the table; they are changed through the
		// popup items below, which open the edit dialogs.
		cols[3] = TableColumnFactory.createBranchColumn ("Transfer Branches", true, 12, true, true, 15);
		cols[3].setEditable (false);
		cols[4] = TableColumnFactory.createInputTableColumn (
				"Emergency Procure Vendors", new Validation ("S:VERF.VEN.SF", "TENTITY;X;1;1"), 35, true, true, 20);
		cols[4].setEditable (false);
		cols[5] = TableColumnFactory.createReadOnlyColumn ("Default\nLead Time", true, 10);
		
		// 7 field keys, so we have easy access to mappings in procure_group_br.
		field_keys = new FieldKey[7];
		field_keys[0] = ProcureGroupBranch.BRANCH_INDEX;
		field_keys[1] = ProcureGroupBranch.WHSE_BR;
		field_keys[2] = ProcureGroupBranch.BUY_BR;
		field_keys[3] = ProcureGroupBranch.XFER_BR_ORD;
		field_keys[4] = ProcureGroupBranch.VENDORS;
		field_keys[5] = ProcureGroupBranch.LEAD_TIME;
		field_keys[6] = ProcureGroupBranch.INHERITED;
		
		table = new BranchatedTable (cols, field_keys, true);
		table.addTableInputChangeListener (this);
		addViewOnlyComponent (this.table);
		
		JMenuItem[] items = new JMenuItem[3];
		items[0] = new JMenuItem ("Transfer Branches");
		items[1] = new JMenuItem ("Vendors");
		items[2] = new JMenuItem ("Warehouse/Buy Branches");
		// The popup items use this screen as listener, so their texts reach actionPerformed as
		// commands.
		items[0].addActionListener (this);
		items[1].addActionListener (this);
		items[2].addActionListener(this);
		
		table.setPopupMenuItems (items);
		
		return table.getScrollContainer();
	}
	
	private JPanel createStatusBar()
	{
		view_only_label = new JLabel();
		view_only_label.setForeground (Color.red);
		hierarchy_label = table.getHierarchyLabel();
		hierarchy_label.setForeground (Color.red);
		this.new_label = new JLabel();
		this.new_label.setForeground (Color.red);
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add (new_label, 10, 1.0);
		sbar.add (view_only_label, 10, .5);
		sbar.add (hierarchy_label, 10, .5);
		return sbar;
	}
	
	private BranchatedTable table;
	/**
	 * The branch and group records are shared by all handlers; both are null while the screen is
	 * empty and are replaced together on each full load.
	 */
	private ProcureGroupBranch procure_group_br;
	private ProcureGroup procure_group;
	
	private InputField group_input;
	private InputField desc_input;
	private InputField master_input;
	
	private EMenu[] menus;
	/**
	 * ID of the group on screen, passed to every subroutine call.
	 */
	private String id;
	/**
	 * Set only by the ID constructor; displayData enables the menus only while it is empty.
	 */
	private String initialID = "";
	private JLabel view_only_label;
	private JLabel hierarchy_label;
	private FieldKey[] field_keys;
	private SessionId sid = new SessionId();
	private JLabel new_label;
	/**
	 * Branch data as loaded by displayData, compared with the saved data in saveData.
	 */
	private EDynArray origProcureGroupData = new EDynArray();
	/**
	 * Texts of menu items that setMenusEnabled leaves alone and that are disabled below
	 * authorization level 2; filled in initContent.
	 */
	private EDynArray menulist = new EDynArray();
	private boolean saveSucceeded = false;
	private static final Logger LOGGER = Logger.getLogger(ProcureGroupMaint.class);
}
