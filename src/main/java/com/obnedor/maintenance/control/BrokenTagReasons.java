package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * A ContentPane used to add reasons for broken tags for displaying inventory.
 * 
 * The reasons are stored in a table (EclipseTable) using a branch specific dynarray
 * dictionary (CONTROL.BR). Note the ID is passed in as the compound key and the single field
 * is the reason. Up to 35 characters of the reason can be displayed.
 * 
 */
public class BrokenTagReasons extends ContentPane
                               implements InputChangeListener, TableInputChangeListener,
                               ActionListener, ControlParameterEditor
{
    private static final long serialVersionUID = 1L;
    private boolean changed;
    private boolean settingBranch;
    private BranchInputField branchField;
    private EButton resetAllButton, closeButton, logButton, saveButton, setAllButton;
    private EclipseTable reasonsTable;
    private EDynArray oldRecord;
    private String cmp_id, display;

    // ColumnList Index
    private static final int REASONS = 0;

    /**
     * Handles the button actions.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();        
        
        if (cmd.equals("Save"))
        {
            String branch = branchField.getDisplayString();
            if (branch.isEmpty())
            {
                return; // no branch defined - can't save
            }
            else
            {
                // The CONTROL.BR key is the control ID and the branch joined by "~", and the same
                // form is used for reading, saving and the log.
                String id = cmp_id + "~" + branch;
                checkForChanges(false, id);
            }                   
        }
        else if (cmd.equals("Close"))
        {
            closeWindow();
        }
        else if (cmd.equals("Copy To"))
        {
            copyTo();
        }
        else if (cmd.equals("Reset All"))
        {
            resetAll();
        }
        else if (cmd.equals("Log"))
        {
            displayLog();
        }
    }

    /**
     * Prompt to save the current contents of the control file screen if it has
     * changed. Changes will be lost if answered No to prompt about saving
     * changes.
     * 
     * @return TRUE - changes saved or not saved, FALSE - cancel pressed on save
     *         prompt or the save failed
     */
    private boolean checkForChanges(boolean confirmSaving, String id)
    {
        boolean result = true;
        
        if (changed)
        {
            // When no confirmation is asked for, ret starts at 3 and the code goes straight to
            // validating and saving. Result 0 keeps the changes and blocks, 1 discards them, and 6
            // saves.
            int ret = 3;

            if (confirmSaving)
            {
                ret = EclipseOptionPane.showSaveDialog("saveReasons", this);
            }
            
            switch(ret)
            {
                case 0:
                    // do not save and do not close
                    result = false;
                    break;

                case 1:
                    // discard the changes
                    changed = false;
                    break;

                case 3:
                case 6:
                {
                    if (!validateReasons())
                    {
                        result = false;
                        break;
                    }
                    
                    // save and don't close
                    StringBuffer reason = new StringBuffer();
                    int promptValue = EclipseOptionPane.showReasonForChangeDialog(
                                                  "reasonForChange",
                                                  this, false, "", reason,
                                                  2);

                    if (promptValue == EclipseOptionPane.OK_OPTION)
                    {                        
                        if (saveData(reason.toString(), id))
                        {
                            changed = false;
                        }
                        else
                        {
                            // whoa -- save didn't work
                            result = false;
                        }
                    }
                    else
                    {
                        // user didn't pick reason for change, or cancelled
                        result = false;
                    }                        
                    break;
                }

                default:
                    break;
            }
        }

        return result;
    }    
     
    private void copyTo()
    {
        String branch = branchField.getDisplayString();
        if (branch.isEmpty())
        {
            return; // no branch defined - can't copy to anything
        }
          
        if (changed)
        {
            // prompt the user to save any changes before cloning
            int ret = EclipseOptionPane.showSaveDialog("saveReasons", this);
            // Anything other than yes aborts the copy. After a yes, checkForChanges(false, ...)
            // performs the save without asking again.
            if (ret != EclipseOptionPane.YES_OPTION)
            {
                return;
            }
        }

        String id = cmp_id + "~" + branch;
        // A failed or cancelled save returns false, which stops the copy, so the copy source is
        // always the saved record.
        if (checkForChanges(false, id))
        {
            EDynArray branches = EclipseOptionPane.showInputDialog("copyTo",
                    this, "Copy To", new BranchInputField("branchField", 1, true));
            if (!branches.get(1).toString().isEmpty())
            {
                StringBuffer reason = new StringBuffer();
                int promptValue = EclipseOptionPane
                        .showReasonForChangeDialog("reasonForCopy", this, false,
                                "Copy from Branch " + branch, reason,
                                2);

                if (promptValue == EclipseOptionPane.OK_OPTION)
                {
                    try
                    {
                        EclipseSubroutine subr = new EclipseSubroutine(
                                "COPY.BROKEN.TAG.REASONS", 4);
                        subr.setArg(0, branch);
                        // The chosen branches are passed as a raised list. Argument 3 comes back
                        // holding one entry per branch that failed; if it is empty, every branch
                        // succeeded.
                        subr.setArg(1, branches.get(1).raise(1));
                        subr.setArg(2, reason);
                        subr.call();
                        EDynArray branchErrors = new EDynArray(subr.getArg(3));

                        if (!branchErrors.toString().isEmpty())
                        {
                            String errMsg = "Copy record failed in branch";
                            EclipseOptionPane.showErrorMessage("copyError",
                                    this, errMsg, "Copy To");

                            int branchCt = branchErrors.dcount();
                            for (int idx = 1; idx <= branchCt; idx++)
                            {
                                LOGGER.error(errMsg + branchErrors.get(idx));
                            }
                        }
                    } catch (Exception e)
                    {
                        String msg = "Update Record failed: " + e.getMessage();
                        String className = Tools.class.getName();
                        String addlInfo = ErrorLogDialog.showDialog(this, msg,
                                className, e);
                        LOGGER.error(msg, e, addlInfo);
                    }

                    // Cached CMP record data is cleared even after a failed or partial copy, so
                    // later reads go back to the server.
                    StaticDataManager.clearCMPRecordData();
                }
            }
        }
    }

    /**
     * Creates the bottom row panel for the UI - <Reset All> <Copy To> <Log> <Save> <Close>.
     * 
     * @return The panel
     */
    private RowPanel createBottomPanel()
    {
        RowPanel buttonPanel = new RowPanel();
        
        resetAllButton = new EButton("resetAll","Reset All");
        resetAllButton.addActionListener(this);
        resetAllButton.setMnemonic(KeyEvent.VK_A);

        setAllButton = new EButton("copy To", "Copy To");
        setAllButton.addActionListener(this);
        setAllButton.setMnemonic(KeyEvent.VK_C);

        logButton = new EButton("log", "Log");
        logButton.addActionListener(this);
        logButton.setMnemonic(KeyEvent.VK_L);
        
        saveButton = new EButton("save", "Save");
        saveButton.addActionListener(this);
        saveButton.setMnemonic(KeyEvent.VK_A);

        closeButton = new EButton("close","Close");
        closeButton.addActionListener(this);
        closeButton.setMnemonic(KeyEvent.VK_E);
        
        buttonPanel.add(resetAllButton);
        buttonPanel.add(setAllButton);
        buttonPanel.add(logButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(closeButton);

        return buttonPanel;
    }
    
    /**
     * @return A reference to the empty table
     */
    private EclipseTable createReasonsTable()
    {        
        EclipseTableColumn[] columns = new EclipseTableColumn[1]; // Currenly only 1 column to support
        columns[REASONS] = TableColumnFactory.
        createInputTableColumn("Reason", null, 35, true, false, true);
        
        // Deleting a row marks the data changed, because deleteRow bypasses the table input
        // listener.
        EclipseTable table = new EclipseTable(columns, true, false) {
            private static final long serialVersionUID = 1L;
            
            @Override
            public void deleteRow(int pos)
            {
                super.deleteRow(pos);
                changed = true;
            }
        };
        
        table.setEditabilityVerifier(new EditabilityVerifier() {
            @Override
            public boolean verifyEditability(int row, int col)
            {
                // A branch must be selected before we're allowed to enter
                // reasons.
                if (branchField.getID().equals(""))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        });
        
        table.addTableInputChangeListener(this);
        table.setHelpID("reasonsTable");
        
        return table;
    }

    /**
     * Create the top panel for the UI.
     * 
     * @return a panel with the select branch field.
     */
    private InputPanel createTopPanel()
    {
        InputPanel retVal = new InputPanel();
        // The compound key is built from this field's display string, while cell editability is
        // checked against its ID.
        branchField = new BranchInputField("branch", 25, -1, false, true);
        branchField.addInputChangeListener(this);
        retVal.add("Branch", branchField);
        
        return retVal;
    }
    
    /**
     * Bring up a maintenance dialog for this dictionary.
     */
    private void displayLog()
    {
        String branch = branchField.getDisplayString();
        if (branch.isEmpty())
        {
            return; // no branch selected - no maintenance log
        }
        
        String id = cmp_id + "~" + branch;
        String desc = display + " - Br: " + branch;
        MaintenanceLog ml = new MaintenanceLog("CONTROL.BR", id, desc);
        EclipseWindowController.showDialog(this, ml, true);
    }
    
    /**
     * Prepares the record for a save operation. No validation is done here.
     * 
     * @return The record to save
     */
    private EDynArray getNewRecord()
    {
        EDynArray record = new EDynArray();
        int rowCt = reasonsTable.getRowCount();
        for (int i = 0; i < rowCt; i++)
        {
            // Inserting at -1 appends, so the saved record keeps the table's row order, with one
            // reason per value.
            record.insert(-1, reasonsTable.getIDValueAtAbsolute(i, REASONS));
        }
        return record;
    }

    @Override
    public void initContent()
    {
        setTitle(display);
        
        setLayout(new BorderLayout());
        reasonsTable = createReasonsTable();        
        add(createTopPanel(), BorderLayout.NORTH);
        add(reasonsTable.getScrollContainer(), BorderLayout.CENTER);
        add(createBottomPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void initValues(String id, String disp, EDynArray cmp_rec, boolean viewOnly)
    {
        cmp_id = id;
        display = disp;
    }

    /**
     * If the user changes the branch the reasons are updated.
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        String newId = evt.getNewDisplayString();
        String oldId = evt.getOldDisplayString();
        
        if (evt.getSource() == branchField && !settingBranch)
        {
            // handle potential changed value in the branch
            String id = cmp_id + "~" + oldId;
            // Pending edits are saved against the branch being left, which is why the old display
            // string is used for the ID. If the user cancels or the save fails, the field is set
            // back so the table and branch stay in step.
            if (checkForChanges(true, id))
            {
                reasonsTable.clearTable();
                id = cmp_id + "~" + newId;
                // oldRecord is kept as the baseline that saveData passes to the update routine
                // alongside the new record.
                oldRecord = Tools.readRecord("CONTROL.BR", id);
                branchField.setValue(newId);                
                reasonsTable.setData(oldRecord);                
            }
            else
            {
                // Do not change the branch value
                settingBranch = true;
                branchField.setValue(oldId);
                settingBranch = false;
            }
        }
    }
        
	/**
	 * This method is a callback handler for table input changes.
	 * 
	 * @param evt
	 *            the table input change event to be handled
	 */
    @Override
	public void inputValueChanged(TableInputChangeEvent evt)
    {    	
    	int row = evt.getRow();
    	int col = evt.getColumn();
    	
    	String newID = evt.getNewID();    	
    	if (newID.length() > 0)
        {
            // If the string isn't empty and doesn't exist add it and enable the save button
            int existingRow = reasonExists( newID, evt.getRow());    		
    		if(existingRow >= 0)
    		{ //reason already exists in the table at a specific row.
                EclipseOptionPane.showErrorMessage("AlreadyExists", this,
                        "Reason " + newID + " already exists at line " + (existingRow + 1));
            	reasonsTable.setValueAtAbsolute(evt.getOldID(), row, col, false);
            	reasonsTable.selectCellAt(row,col);  
            	return;
    		}
            changed = true;
        }
    	else if(reasonExists(evt.getOldID(), row) < 0)
        {
	        // If we had something and revised to blank, delete the old row and move to the new row
        	reasonsTable.deleteRow(row);
            changed = true;
        	reasonsTable.selectCellAt(row,col);  
        }    	        
    }

    /**
     * Test to see whether the reason exists already in any row of the table
     * 
     * @param reason
     *            to validate
     * @param ignoreRow
     *            row to ignore in reason validation
     * @return the row the reason exists at, or -1 if it is not in the table
     */
    public int reasonExists( String reason, int ignoreRow)
    {
    	EDynArray data = reasonsTable.getData();
    	
        int rowCount = data.dcount();
                
        // data.dcount() is used as the row bound while values are read with getIDValueAt, so this
        // relies on the two agreeing.
        for (int i = 0; i < rowCount;i++)
        {
            if (i != ignoreRow)
            {
                String reasonValue = reasonsTable.getIDValueAt(i, REASONS);
                if (reasonValue.toUpperCase().equals(reason.toUpperCase())) 
                {
                    return i;
                }
            }
        }
   
        return -1; // Row not found        
    }

    /**
     * Clears all items in the current table. Must be pressed once for each
     * branch that needs to have its reasons cleared. Does not save the changes.
     */
    private void resetAll()
    {
        String branch = branchField.getDisplayString();
        if (branch.isEmpty())
        {
            return; // no branch selected - can't reset anything
        }
        
        EDynArray oldTable = reasonsTable.getData();
        reasonsTable.clearTable();
        EDynArray data = new EDynArray();
        reasonsTable.setData(data);
        // The flag is raised only if the table actually had something in it, so resetting an
        // already-empty branch leaves Save prompts off.
        if (!reasonsTable.getData().equals(oldTable))
        {
            changed = true;
        }               
    }
    
    /**
     * Does the save/update.
     * 
     * @param reason
     *            for update
     * @param id
     *            compound id
     * @return TRUE if the save was successful. This is represented by an empty errMsg from
     *         the update.
     */
    private boolean saveData(String reason, String id)
    {
        boolean status = true;
        String errMsg = "";

        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
            subr.setArg(0, id);
            subr.setArg(1, getNewRecord());
            subr.setArg(2, oldRecord);
            subr.setArg(5, reason);
            subr.setArg(6, "CONTROL.BR");
            // Argument 3 returns the error text, and an empty string means success. Arguments 4
            // and the rest not set here are left at their defaults.
            subr.setArg(7, true);
            subr.call();
            errMsg = subr.getArg(3);
            if (!errMsg.equals(""))      
            {
                EclipseOptionPane.showErrorMessage("updateError", this, errMsg, "Update Record");      
            }                         
        }
        catch (Exception e)
        {
            String msg = "Update Record failed: " + e.getMessage();
            String className = Tools.class.getName();
            String addlInfo = ErrorLogDialog.showDialog(this, msg, className, e);
            LOGGER.error(msg, e, addlInfo);
            errMsg = e.getMessage();
        }
        
        // After a successful save, the branch field and table are cleared for the next entry.
        // The branch-change listener ignores the setValue("") made here, so it does not act
        // before checkForChanges resets changed.
        if (errMsg.equals(""))
        {
            // clear for re-use
            settingBranch = true;
            branchField.setValue("");
            settingBranch = false;
            reasonsTable.clearTable();
            branchField.requestFocus();

            // Update old record
            oldRecord = getNewRecord();        
        }
        else
        {
            // whoa
            status = false;
        }

        StaticDataManager.clearCMPRecordData();
        return status;
    }

    /**
     * Scans the table to make sure there is no empty entry except the last
     * row.
     * 
     * @return TRUE, the table is valid, FALSE, a problem exists
     */
    private boolean validateReasons()
    {
        int rowCt = reasonsTable.getRowCount();
        // The last row is skipped because it is the table's trailing blank entry row, so an empty
        // final row is allowed.
        for (int idx = 0; idx < rowCt - 1; idx++)
        {
            String reason = reasonsTable.getIDValueAtAbsolute(idx, REASONS);
            if (reason.isEmpty())
            {
                EclipseOptionPane.showErrorMessage("incompleteReasons", this, 
                        "There is at least one empty row in the table..", getTitle());
                return false; // whoa, we have an empty reason
            }
        }            
        
        return true;
    }

    @Override
    public boolean windowCloseAllowed()
    {   
        String branch = branchField.getDisplayString();
        // With no branch selected there is no key to save under, so closing is allowed without
        // prompting.
        if (branch.isEmpty())
        {
            return true; // no branch chosen -- nothing to check
        }

        String id = cmp_id + "~" + branch;
        return checkForChanges(true, id);
    }

    private static final Logger LOGGER = Logger.getLogger(BrokenTagReasons.class);
}
