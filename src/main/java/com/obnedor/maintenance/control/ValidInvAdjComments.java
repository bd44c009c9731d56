/*
 * Lets a user keep inventory-adjustment comments paired with offset accounts, on two tabs: one for
 * system-defined comments and one for user-defined comments. buildUI creates both tables and the
 * Remove button, then setTableData loads both lists with one host subroutine call and keeps those
 * loaded arrays as snapshots. Any cell edit, or any confirmed row delete, sets the shared changed
 * flag and enables Save. saveImpl later sends the snapshots, the current table data and a reason
 * back to the host in one call.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.SessionException;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DeleteabilityVerifier;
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the input-change listener and the delete verifier for both tables, so edits and deletes
 * on either tab go through the same methods.
 */
public class ValidInvAdjComments extends ControlRecordEditor implements TableInputChangeListener, DeleteabilityVerifier
{

	protected EclipseTable systemTable;
	protected EclipseTable userTable;
	protected EclipseTabbedPane tabs;
	protected EButton removeButton;
	/**
	 * Rows as loaded from the host. They are kept unedited so saveImpl can send the host the
	 * before and after versions side by side.
	 */
	protected EDynArray saveSysData;
	protected EDynArray saveUsrData;
	/**
	 * Set by any edit or confirmed delete, and cleared only after a successful host write, so
	 * saveImpl skips the host when nothing has changed.
	 */
	protected boolean changed = false;
	private final static Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);
	
	protected JPanel buildUI()
	{	
		JPanel editPanel = new JPanel(new BorderLayout());

		// Save stays disabled until inputValueChanged or verifyDeleteability records a change.
		saveButton.setEnabled(false);

		tabs = new EclipseTabbedPane(SwingConstants.TOP);
		
		tabs.addTab("System Comments",buildSystemPanel(), 'S');
      	tabs.addTab("User Comments",buildUserPanel(), 'U');
      	// Remove is enabled only while index 1 (the User Comments tab) is selected, because
      	// actionPerformed always deletes from userTable. The listener uses removeButton, which is
      	// created further down, but it can only fire after buildUI has finished.
      	tabs.addChangeListener(new ChangeListener()
      	{
         	public void stateChanged(ChangeEvent e)
         	{
            	if (tabs.getSelectedIndex() == 1)
            	{
            		removeButton.setEnabled(true);
            	}
            	else
            	{
            		removeButton.setEnabled(false);
            	}
        	}
      	});
		
		editPanel.add(tabs, BorderLayout.CENTER);

		removeButton = new EButton("removeButton", "Remove");
		removeButton.setMnemonic('R');
		removeButton.addActionListener(this);
		buttonPanel.add(removeButton);
		removeButton.setEnabled(false);
		
		// Runs after both build methods so that systemTable and userTable exist before data is
		// loaded into them.
		setTableData();
		return(editPanel);
	}
	
	protected JPanel buildSystemPanel()
	{
		JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
		Validation val;

		val = new Validation("S:VERF.GL,INVA~", "TGENLED;X;3;3");
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		// Comment text on the system tab is read-only, so only its offset account can be edited.
		cols[0] = TableColumnFactory.createReadOnlyColumn("System Defined Comments", false, 40);
		cols[1] = TableColumnFactory.createInputTableColumn("Offset Account", val, 29, true, false, true ,40);
		
		systemTable = new EclipseTable(cols, false);
		systemTable.addTableInputChangeListener(this);
		systemTable.setHelpID("systemTable");
		systemTable.setEnterToTabMap();
		systemTable.setDeleteabilityVerifier(this);
		systemTable.setBorder(BorderFactory.createLineBorder(Color.gray));
		
		selectionPanel.add(systemTable.getScrollContainer(), BorderLayout.CENTER);
		selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		
		return(selectionPanel);
	}

	protected JPanel buildUserPanel()
	{
		JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
		Validation val;

		val = new Validation("S:VERF.GL,INVA~", "TGENLED;X;3;3");
		EclipseTableColumn[] cols = new EclipseTableColumn[2];		
		cols[0] = TableColumnFactory.createInputTableColumn("User Defined Comments", null, 39, false, false, true ,40);
		cols[1] = TableColumnFactory.createInputTableColumn("Offset Account", val, 29, true, false, true, 40);
			
		// Unlike systemTable, this table is created with true as its second argument, and its
		// comment column is an input column, so users can enter their own comments.
		userTable = new EclipseTable(cols, true);		
		userTable.addTableInputChangeListener(this);
		userTable.setHelpID("userTable");
		userTable.setEnterToTabMap();
		userTable.setDeleteabilityVerifier(this);
		userTable.setBorder(BorderFactory.createLineBorder(Color.gray));
		
		selectionPanel.add(userTable.getScrollContainer(), BorderLayout.CENTER);
		selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		
		return(selectionPanel);
	}
	
	protected void setTableData()
	{
		try
		{
			// Host subroutine with two arguments: on return, argument 0 holds the system rows and
			// argument 1 holds the user rows. If the call fails, an error is shown and the
			// snapshots keep their previous values, which are null on the first load.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.VALID.INV.ADJ",2);
			subr.call();
			
			saveSysData = new EDynArray(subr.getArg(0));
			saveUsrData = new EDynArray(subr.getArg(1));
			
			systemTable.setData(saveSysData);
			userTable.setData(saveUsrData);
						
		}
		catch (SessionException ex)
		{
			EclipseOptionPane.showErrorMessage("getError", this, "Error fetching comment data: " + ex.getMessage());
		}
	}	
	
	/**
	 * Perform actions based on button presses.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
	
		if (cmd.equals("Remove"))
		{
			// Deletes the row currently selected in userTable; verifyDeleteability is registered
			// on this table as its delete verifier.
			int row = userTable.getSelectedRow();		
			userTable.deleteRow(row, false);
		}
		else
		{
			super.actionPerformed(ev);
		}
	}
	
	/**
	 * @see DeleteabilityVerifier#verifyDeleteability(int)
	 */
	public boolean verifyDeleteability(int row)
	{
		boolean ok = false;
		// A row of -1 (no selection) is refused without asking the user. Cancel or No also return
		// false, and changed is left untouched.
		if (row > -1)
		{
			String message = "Do you want to delete the entry for \"" + userTable.getDisplayValueAt(row, 0) + "\"";
			int ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption", this, message);			
			if (ans == EclipseOptionPane.YES_OPTION)
			{
				ok = true;
				changed = true;
				saveButton.setEnabled(true);
			}
		}
		return(ok);
	}


	/**
	 * @see TableInputChangeListener#inputValueChanged(TableInputChangeEvent)
	 */
	public void inputValueChanged(TableInputChangeEvent ev)
	{
		saveButton.setEnabled(true);
		changed = true;
	}
	
	protected int saveImpl()
	{
		if(!changed)
		{
			// Nothing edited: returns 3 without a reason prompt or host call, the same value
			// returned after a successful save.
			return 3;
		}
		
		StringBuffer reason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, reason);
		if (reasonRetVal == EclipseOptionPane.YES_OPTION)
		{
			String changeReason = reason.toString();
			if (changeReason.equals(""))
			{
				// An empty reason is sent as "**" so that argument 4 is never blank.
				changeReason = "**";
			}

			String errMsg="";
	
	      	try
         	{
					// Arguments 0 and 2 are the snapshots from setTableData, and arguments 1 and 3
					// are the current table contents, so the host receives the old and new lists
					// for each table.
					EclipseSubroutine subr = new EclipseSubroutine("JAVA.PUT.VALID.INV.ADJ", 5);

					subr.setArg(0, saveSysData);
					subr.setArg(1, systemTable.getData());
					subr.setArg(2, saveUsrData);
					subr.setArg(3, userTable.getData());
					subr.setArg(4, changeReason);
					subr.call();

					changed = false;					
	         }
	         catch (SessionException ex)
	         {
	            	errMsg = ex.getMessage();
	         }
	         if (! errMsg.equals(""))
	         {
				      	// On failure the method returns 0 and changed stays true, so a later save
				      	// resends the same edits.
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
		
		return(reasonRetVal);
	}

	public EDynArray getNewRecord()
	{
		return(new EDynArray());
	}
}
