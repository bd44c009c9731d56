package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * An abstract editor for control records that contain values
 * for more than one branch. A number of utility functions are provided,
 * and a table is set up for selection and editing, but the specifics such as
 * the meaning of the columns in the table are left to the sub-class.
 */
public abstract class BranchSpecificEditor extends ControlRecordEditor
		implements TableInputChangeListener
{
	/**
	 * Column 0 of every table row holds the branch ID; saveData, inputValueChanged and the Set
	 * All/Copy actions all match rows on that column.
	 */
	protected EclipseTable table;
	protected BranchInputField branchInput;
	
	/**
	 * flag indicating whether any changes have been made
	 */
	protected boolean changed = false;
	
	/**
	 * the current record as an EDynArray
	 */
	protected EDynArray record;
	
	/**
	 * name of the data get routine
	 */
	protected String dataGetProgram;
	
	/**
	 * name of the data save routine
	 */
	protected String dataSetProgram;

	/**
	 * build the user interface
	 * 
	 * @return the constructed user interface
	 */
	protected JPanel buildUI()
	{
	    JPanel editPanel = new JPanel(new BorderLayout());
		
        // disable save button - assume no changes initially
		saveButton.setEnabled(false);
        
        editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
        
        return editPanel;
	}

	/**
	 * build the selection panel
	 * 
	 * @return the selection panel
	 */
	protected JPanel buildSelectionPanel()
	{
		JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
		InputPanel inputPanel = new InputPanel();
		branchInput = new BranchInputField("branchInput", 20, true, false, false);
		branchInput.addInputChangeListener(this);
		branchInput.setValue("ALL", "ALL");		// initialize the value
		inputPanel.add("Br/Tr/ALL",branchInput);
		selectionPanel.add(inputPanel, BorderLayout.NORTH);
		
		// build the button panel
		EButton button;
		
        button = new EButton("findButton","Find");
        button.setMnemonic('f');
        button.addActionListener(this);
        buttonPanel.add(button);    
		button = new EButton("setButton","Set All");
		button.setMnemonic('s');
		button.addActionListener(this);
		buttonPanel.add(button);
		button = new EButton("clearButton","Clear All");
		button.setMnemonic('e');
		button.addActionListener(this);
		buttonPanel.add(button);
		button = new EButton("copyButton","Copy");
		button.setMnemonic('p');
		button.addActionListener(this);
		buttonPanel.add(button);
		
		// build the table
		EclipseTableColumn[] cols = getTableColumns();
		table = new EclipseTable(cols, false);
		table.addTableInputChangeListener(this);
		table.setHelpID("dataTable");
		table.setEnterToTabMap();
		table.setBorder(BorderFactory.createLineBorder(Color.gray));
		selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		return selectionPanel;
	} // end of buildSelectionPanel()
	
	/**
	 * get the table columns. To be provided/overridden by sub-class
	 * 
	 * @return the table columns
	 */
	protected abstract EclipseTableColumn[] getTableColumns();
	
	/**
	 * set the data into the table
	 * 
	 */
	protected void setTableData()
	{
		// On a failed fetch the table and record keep whatever data they had; record starts empty
		// if nothing was fetched before.
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine(dataGetProgram, 1);
			subr.call();
			// The record is built from the subroutine's single returned argument. The table is
			// then given that same record, which is why the "ALL" view shows the whole record
			// directly.
			record = new EDynArray(subr.getArg(0));
			table.setData(record);
		}
		catch (SessionException ex)
		{
			EclipseOptionPane.showErrorMessage("getError", this, "Error fetching data: " + ex.getMessage());
			if (record == null)
				record = new EDynArray();
		}
	}	
	
	/**
	 * override to handle the View Log, Find, Set All, Clear All and Copy buttons.
	 * Other actions are deferred to the super-class.
	 * 
	 * @param ev the action event
	 */
	public void actionPerformed(ActionEvent ev)
	{
        String cmd = ev.getActionCommand();
        // This is read before any branch is chosen, so Find, Clear All and other actions ignore
        // the selection; -1 means no row is selected.
        int row = table.getSelectedRow();
        
        if (cmd.equals("View Log"))
        	viewLog();
        
        // ---------- for Find button ----------
        else if (cmd.equals("Find"))
        	table.doSearch(0);

        // ---------- for Set All button ----------
        else if (cmd.equals("Set All"))
        {
        	if (row > -1)
        	{
        		String branch = (String)table.getValueAt(row, 0); 
        		
        		// Only a dialog result of 3 counts as confirmation here and in Clear All, which
        		// means these dialogs use a different return code than the yes/no/cancel dialog
        		// used for Copy.
        		int result = EclipseOptionPane.showConfirmDialog("setAllConfirm", this, 
        			"This will change all rows in the table to the values for branch " + branch + "\n\nContinue?", 
					getTitle(), EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
        		
        		if (result == EclipseOptionPane.OK_OPTION)
        		{
        			setTableRows(row);
        			changed = true;
        		}
        	}
        	else
        		advise();
        }
        
        // ---------- for Clear All button ----------
        else if (cmd.equals("Clear All"))
        {
			int result = EclipseOptionPane.showConfirmDialog("clearAllConfirm", this, 
					"This will clear all values from all rows in the table.\n\nContinue?", 
					getTitle(), EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
			
			if (result == EclipseOptionPane.OK_OPTION)
				{
					setTableRows(-1);
					changed = true;
				}
        }

        // ---------- for Copy button ----------
        else if (cmd.equals("Copy"))
        {
        	if (row > -1)
        	{
        		String branch = (String)table.getValueAt(row, 0);
        		String message = "This will replace all values in a selected\n" +
        						 "branch with those from branch " + branch + ".\n\n" +
        						 "Continue?";
				// In this yes/no/cancel dialog, 6 means yes; any other answer leaves the table
				// untouched.
				int opt = EclipseOptionPane.showYesNoCancelDialog("copyValues", this, message);
        		if (opt == EclipseOptionPane.YES_OPTION)
        		{
        			copyTableRows(row);
        			changed = true;
        		}
        	}
        	else
        		advise();
        }

        // ---------- handle other actions in superclass ----------
        else
        	super.actionPerformed(ev);

        // Once any action has marked changes, Save stays enabled. Only a successful saveImpl
        // clears the flag.
        if (changed)
        	saveButton.setEnabled(true);
	}
	
	protected void advise()
	{
		String message = "A row must be selected for this option";
		EclipseOptionPane.showWarningMessage("noRowSelectedWarn", this, message);
	}
	
	// ................... for Copy button press .........................
	
	protected void copyTableRows(int row)
	{
		// prompt for the branches to be copied to
        Validation val = new BranchValidation(1, false);
        String prompt = "Choose Branch to Copy to";
        EDynArray userToCopyId = EclipseOptionPane.showInputDialog("Copy to", this, prompt, val);
        
        // build an edynarray of the branches selected
        EDynArray branches = new EDynArray(userToCopyId.toString(1)).raise(1);
        
        int branchCount = branches.dcount();

        EDynArray data = table.getData();	// get new data
        EDynArray newData = new EDynArray();
        
        // construct the replacement data
        EDynArray copyData = data.get(row + 1);
        // For example, with two chosen branches "A" and "B", newData gets two copies of the source
        // row, with the first value of each replaced by "A" and "B" respectively.
        for (int i = 1; i <= branchCount; i++)
        {
            String branch = branches.toString(i, 1);
            newData.set(i, copyData);
            newData.set(i, 1, branch);
        }
		
		// The copied rows are merged into record by branch ID. Branches that are not already rows
		// in record are dropped, because saveData never adds rows.
		saveData(data);			// keep edits to the visible rows
		saveData(newData);		// save before setting to table
		// The table is reset to the whole record even if the branch field had narrowed the view to
		// fewer branches.
		table.setData(record);	// re-set the table
	}

	// ................... for Set All button press .........................
	
	protected void setTableRows(int row)
	{
		int rowCount = table.getRowCount();
		int colCount = table.getColumnCount();
		
		// The value -1 means clear. Here row is a zero-based table index, so the bound lets row ==
		// rowCount through.
		if (row < -1 || row > rowCount)
			return;
		
		String[] colVals = new String[colCount];
		
		// get column values for the current row
		for (int i = 1; i < colCount; i++)
			colVals[i] = row == -1 ? "" : (String)table.getValueAt(row, i);
		
		for (int i = 0; i < rowCount; i++)
			for (int j = 1; j < colCount; j++)
				table.setValueAt(colVals[j], i, j);
	}
	
	/**
	 * the user has changed the value in the branch input field.
	 * we need to save the data in the table before switching.
	 */
	public void inputValueChanged(InputChangeEvent ev)
	{
		Object src = ev.getSource();
		
		// ---------- handle branch change ----------
		if (src.equals(branchInput))
		{
			// The table's current contents are folded back into record before the view switches;
			// otherwise edits made in the old subset would be lost.
			saveData(table.getData());		// save the data currently in the table
			String brnch = branchInput.getDisplayString();	// get the current branch string
			
			// fetch the subset of the record for display
			EDynArray data = new EDynArray();
			
			if (brnch.equals("ALL"))
				data = record;      // for ALL is equal to the current whole record
			else
            {
                // build a list of the branches selected
                EDynArray branches = new EDynArray(branchInput.getID()).raise(1);
                
                int branchCount = branches.dcount();
                // The selected branches are added in the order they were chosen, not in record
                // order. A branch with no row in record is skipped, and only its first matching
                // row is taken.
                int dataCount = record.dcount();
                
                // get selected data
                for (int i = 1; i <= branchCount; i++)
                {
                    String branch1 = branches.toString(i, 1);
                    for (int j = 1; j <= dataCount; j++)
                    {
                        String branch2 = record.toString(j, 1);
                        if (branch1.equals(branch2))
                        {
                            data.append(record.get(j));
                            break;
                        }
                    }
                }
            }
			table.setData(data);		// put new data into table
		}
	}
	
	/**
	 * display a change log dialog for this control entry
	 */
	protected void viewLog()
	{
		int row = table.getSelectedRow();
		if (row > -1)
		{
			String branch = (String)table.getValueAt(row, 0);
			MaintenanceLog maintLog = 
				new MaintenanceLog("CONTROL.BR", controlID + "~" + branch, cmpRec.get(1).toString());
			EclipseWindowController.showDialog(this, maintLog, true);
		}
		else
    		advise();
	}
	

	/**
	 * save the current table data back into the record
	 * 
	 * @param dataToSave the EDynArray of data to save
	 */
	protected void saveData(EDynArray dataToSave)
	{	
		// we append new data to an EDynArray and when we need to save the data
		// we have all the necessary data present in the larger array. all we need to do
		// is save the data from this array back to the larger array.
		
		int branchCount = dataToSave.dcount();	// get number of branches selected
		// Table column k corresponds to attribute k + 1 of the record, and column 0 / attribute 1
		// holds the branch ID used to match rows. For example, table column 2 is written to
		// attribute 3.
		int dataCount = record.dcount();		// get number of branches in original data

		for (int i = 1; i <= branchCount; i++)	// work with all branches selected
		{
			String branch1 = dataToSave.toString(i, 1);	// current branch id

			// find branch in the full data to save the data shown
			int j = 1;
			while (j <= dataCount)
			{
				String branch2 = record.toString(j, 1);	// current branch id
                // Only branches already present in record are updated. A row in dataToSave whose
                // branch is not found is silently ignored.
                if (branch1.equals(branch2))
				{	// we found it

                    // start by figuring out the file positions in dataToSave
                    int colCount = table.getColumnCount();
                    // get the data of the row we wish to save
                    String[] colVals = new String[colCount];
                    
                    // store the dataToSave column data in an array
                    for (int k = 1; k < colCount; k++)
                            colVals[k] = dataToSave.toString(i, k + 1);
                        
                    // now we be putting the data into the saved file (i.e. record)
                    for (int k = 1; k < colCount; k++)
                            record.set(j, k + 1, colVals[k]);
                        
                    break;
                }
                
                j++;
			}
		}
	}
	
	/**
	 * callback method for table input changes
	 */
	public void inputValueChanged(TableInputChangeEvent ev)
	{
		saveButton.setEnabled(true);
		changed = true;
	}
	
	/**
	 * save the changes to the control record
	 * 
	 * @return dialog response. 0 = error or cancel, 3 = it worked
	 */
	protected int saveImpl()
	{
		// When nothing has changed, 3 is returned without any prompt, so callers treat this the
		// same as a successful save.
		if (!changed)
			return 3;
        
        int reasonRetVal;
        
        StringBuffer reason = new StringBuffer();
        
        String label = "Changes have been made. Do you want to save the changes?";
        
        reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), 
                        this, false, label, reason, 2);							
        
        if (reasonRetVal == EclipseOptionPane.OK_OPTION)
        {
            String changeReason = reason.toString();
            // A blank reason is stored as "**" so the save routine always receives a non-empty
            // reason.
            if (changeReason.equals(""))
                changeReason = "**";
            
            String errMsg = "";

            try
            {
                EclipseSubroutine subr = new EclipseSubroutine(dataSetProgram, 3);
                subr.setArg(0, getNewRecord());
                subr.setArg(1, changeReason);
                subr.call();
                errMsg = subr.getArg(2);
                // The flag is cleared only when the routine reports no error in argument 2. A
                // thrown exception leaves the flag set.
            }
            catch(SessionException ex)
            {
                errMsg = ex.getMessage();
            }

            if (!errMsg.equals(""))
            {
                reasonRetVal = 0;
                String message = "Control file could not be updated: " + errMsg;
                EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), 
					EclipseOptionPane.ERROR_MESSAGE);
                LOGGER.error(message);
            }
            else
            {
                changed = false;
                reasonRetVal = 3;
            }
        }
        return reasonRetVal;	
	}
	
	public EDynArray getNewRecord()
	{
		// The visible rows are folded into record first, so the caller receives the merged whole
		// record.
		saveData(table.getData());
		return this.record;
	}

    /**
     * This logger is named after another class, so log output from this editor appears under that
     * class's name.
     */
    protected static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);
} // end of generic BranchSpecificEditor class
