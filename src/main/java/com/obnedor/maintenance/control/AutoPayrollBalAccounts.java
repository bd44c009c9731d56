/*
 * Edits a per-branch table of G/L accounts and posting branches, loaded through the
 * JAVA.GET.AUTO.PAY.ACCTS subroutine and saved through JAVA.PUT.AUTO.PAY.ACCTS. frameOpened loads
 * two arrays: the table rows, and msgRecord, which holds a record layout ID in attribute 1 and a
 * user to message in attribute 2. The Record Layout and Message User buttons edit msgRecord and
 * show red while their value is set. saveImpl sends both arrays with a change reason, and the
 * subroutine's returned error text alone decides success.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class AutoPayrollBalAccounts extends BranchSpecificEditor
{
	protected  EDynArray   msgRecord;
	/**
	 * Layout button background captured before any red is applied; checkForRed restores both
	 * buttons to it.
	 */
	protected  Color       origColor;
	protected  EButton     userButton;
	protected  EButton     layoutButton;
	
	protected JPanel buildUI()
	{
		JPanel editPanel = super.buildUI();
		
		layoutButton = new EButton("layoutButton","Record Layout");
		layoutButton.setMnemonic('R');
		layoutButton.addActionListener(this);
		buttonPanel.add(layoutButton);
		
		userButton = new EButton("userButton","Message User");
		userButton.setMnemonic('M');
		userButton.addActionListener(this);
		buttonPanel.add(userButton);
		
		return editPanel;
	}

	protected EclipseTableColumn[] getTableColumns()
	{
		Validation glVal = new Validation("S:VERF.GL.ID","TGENLED;X;3;3");
		Validation brVal = new BranchValidation(-1,false);

		EclipseTableColumn[] cols = new EclipseTableColumn[3];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);
		cols[1] = TableColumnFactory.createInputTableColumn("G/L Account", glVal, 30, true, false);
		cols[2] = TableColumnFactory.createInputTableColumn("Posting Branch", brVal, 20, true, false);
		
		return cols;
	}
	
	protected void setTableData()
	{
		try
		{
			// Argument 0 returns the table rows and argument 1 the message settings. On
			// SessionException both fields keep their previous values and only an error dialog is
			// shown.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.AUTO.PAY.ACCTS",2);
			subr.call();
			record = new EDynArray(subr.getArg(0));
			msgRecord = new EDynArray(subr.getArg(1));
			table.setData(record);
		}
		catch (SessionException ex)
		{
			EclipseOptionPane.showErrorMessage("getError", this,
							   "Error fetching account data: " + ex.getMessage());
		}
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		// Appends ".BR" to controlID each time this runs. origColor is read before checkForRed so
		// that the original background is kept.
		controlID = controlID + ".BR";
		origColor = layoutButton.getBackground();
		setTableData();
		checkForRed();
	}
	
	protected void checkForRed()
	{
		// A button turns red while its msgRecord value is non-empty: attribute 2 for Message User,
		// attribute 1 for Record Layout.
		if (!msgRecord.toString(2,1).equals(""))
		{
			userButton.setBackground(Color.red);
		}
		else
		{
			userButton.setBackground(origColor);
		}
		
		if (!msgRecord.toString(1,1).equals(""))
		{
			layoutButton.setBackground(Color.red);
		}
		else
		{
			layoutButton.setBackground(origColor);
		}
	}
	
	protected void openPopup(ActionEvent event)
	{
		JMenuItem item;
		JPopupMenu menu = new JPopupMenu();

		item = new JMenuItem("Search in Branch", KeyEvent.VK_B);
		item.setActionCommand("SelectBR");
		item.addActionListener(this);
		menu.add(item);

		item = new JMenuItem("Search in G/L Account", KeyEvent.VK_G);
		item.setActionCommand("SelectGL");
		item.addActionListener(this);
		menu.add(item);

		item = new JMenuItem("Search in Posting Branch", KeyEvent.VK_P);
		item.setActionCommand("SelectPB");
		item.addActionListener(this);
		menu.add(item);

		Component source = (Component)event.getSource();
		int width = source.getParent().getWidth();
		// Centres the menu over the button: with a parent 200 pixels wide, it opens 100 pixels
		// left of the button's x position.
		menu.show(source, source.getX() - (width/2), source.getY());
	}

	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("Find"))
		{
			openPopup(ev);
		}
		else if (cmd.startsWith("Select"))
		{	
			// Maps the popup commands to table columns: SelectGL to 1, SelectPB to 2, and SelectBR
			// or any other Select command to 0.
			int selectionIndex = 0;
			if (cmd.endsWith("GL"))
			{
				selectionIndex = 1;			
			}
			else if (cmd.endsWith("PB"))
			{
				selectionIndex = 2;
			}
			table.doSearch(selectionIndex);
		}
		else if (cmd.equals("Record Layout"))
		{
			String oldVal = msgRecord.toString(1,1);
			UserDefinedAutoJournalEntry userJournalEntry = new UserDefinedAutoJournalEntry(oldVal);
			EclipseWindowController.showDialog(this, userJournalEntry, true);
			// The dialog's work ID after it closes is the new layout ID; only a change marks the
			// editor dirty.
			String newVal = userJournalEntry.getWorkID();
			if (!newVal.equals(oldVal))
			{
				msgRecord.set(1,1,newVal);
				changed = true;
			}
			checkForRed();
		}
		else if (cmd.equals("Message User"))
		{
			Validation val = new Validation("F:INITIALS","MCU");
			String prompt = "User to message";
			String oldVal = msgRecord.toString(2,1);
			EDynArray userId = EclipseOptionPane.showInputDialog("messageUser", this, prompt,
									     val, oldVal, getTitle(),
									     -1,
									     true, true);
			String newVal = userId.toString(1);
			String flag = userId.toString(3);
			// The value is stored only when it differs and attribute 3 of the dialog result is
			// "0"; any other flag leaves msgRecord as it was.
			if (!newVal.equals(oldVal) && flag.equals("0"))
			{
				msgRecord.set(2,1,newVal);
				changed = true;
			}
			checkForRed();
		}
		else
		{
			super.actionPerformed(ev);
		}
	}
	
	protected int saveImpl()
	{
		// A result of 3 lets the caller proceed and 0 reports a failure.
		if (!changed) 
		{
			return 3;
		}
		
		StringBuffer reason = new StringBuffer();
		String label = "Changes have been made. Do you want to save the changes?";
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, label, reason, 2);
		// Only OK saves; any other answer is returned unchanged and changed stays set.
		if (reasonRetVal == EclipseOptionPane.OK_OPTION)
		{
			String changeReason = reason.toString();
			if (changeReason.equals(""))
			{
				changeReason = "**";
			}
			EDynArray newRecord = getNewRecord();
			String errMsg = "";
			try
			{
				EclipseSubroutine subr = new EclipseSubroutine("JAVA.PUT.AUTO.PAY.ACCTS",4);
				subr.setArg(0,newRecord);
				subr.setArg(1,msgRecord);
				subr.setArg(2,changeReason);
				subr.call();
				// Argument 3 carries the subroutine's error text. When it is non-empty the result
				// becomes 0 and changed stays set.
				errMsg = subr.getArg(3);
				changed = !errMsg.equals("");
			}
			catch (SessionException ex)
			{
				EclipseOptionPane.showErrorMessage("putError", this, "Error saving account data: " + ex.getMessage());
				// A session failure returns 0 and leaves changed set, so the edits stay pending.
				return 0;
			}
			if (!errMsg.equals(""))
			{
				reasonRetVal = 0;
				String message = "Control file could not be updated: " + errMsg;
				EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
				LOGGER.error(message);
			}
			else
			{
				reasonRetVal = 3;
			}
		}
		
		return reasonRetVal;
	}
	
}
