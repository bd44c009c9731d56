/*
 * Edits per-branch hit settings (branch hits, network hits, max days) and one central warehouse
 * type. Both are loaded together through the JAVA.GET.HITS subroutine and written back through
 * JAVA.STORE.HITS. buildUI must create the table and the type input before setTableData fills
 * them, because loading writes straight into both. Edits arrive through actionPerformed and the
 * two inputValueChanged listeners, which set the shared changed flag. Deletes, additions and cell
 * edits also append text entries to modifiedData, and deletes collect branch ids in deletedBranch.
 * saveImpl sends the table data, the type code, a reason, those entries and the deleted ids in one
 * call.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.inputs.BranchValidation;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * HitsMaintenance
 */
public class HitsMaintenance extends ControlRecordEditor implements TableInputChangeListener
{

    //===== Variable Declarations ======================================================

    protected EclipseTable table;
    /**
     * Choice input for the central warehouse type; its ID, compared against Top Down, becomes the
     * T or B code sent on save.
     */
    protected InputField warehouseTypeInput;
    /**
     * Snapshot of the table data taken right after loading; cell edits read their logged old value
     * from it, so the logged value is the loaded one, not an earlier edit made in the same
     * session.
     */
    protected EDynArray oldRecord;
    /**
     * Log text sent with the save: position 1 is reserved for the old warehouse type, and each
     * delete, add or cell edit takes the next position from modifiedCounter.
     */
    protected EDynArray modifiedData;
    /**
     * Branch ids deleted since loading; re-adding a branch removes its id from this list before
     * save.
     */
    protected EDynArray deletedBranch;
    /**
     * Raw type code as loaded, compared against the new T or B code in saveImpl.
     */
    protected String oldType;
    /**
     * Set by edits, deletes, adds and Set All; saveImpl skips the whole save while it is false.
     */
    protected boolean changed = false;
    /**
     * Labels for table columns 1 to 3, indexed by column minus one when building log text.
     */
    protected String[] fields = {"Branch Hits", "Network Hits", "Max Days"};
    private EDynArray data;
    /**
     * Pre-incremented before each log write, so starting at 1 the first entry lands at position 2,
     * leaving position 1 for the warehouse type entry.
     */
    protected int modifiedCounter = 1;

    private static final Logger LOGGER = Logger.getLogger(HitsMaintenance.class);

    //===== Main GUI Builder ===========================================================

    /**
     * Builds the hits maintenance panel.
     *
     * @return the initialized panel
     */
    protected JPanel buildUI()
    {
        JPanel editPanel = new JPanel(new BorderLayout());
        // Nothing has changed yet, so Save starts disabled; the input listeners turn it on.
        saveButton.setEnabled(false);
        setTitle("Hits Control Maintenance");
        // This screen offers its own View Log button in place of the inherited log button.
        buttonPanel.remove(logButton);
        editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
        // Must follow buildSelectionPanel, which creates the table and type input that loading
        // fills.
        setTableData();
        return editPanel;
    }

    //==================================================================================

    /**
     * Builds the warehouse type input, the action buttons and the hits table.
     *
     * @return a JPanel containing the input field and the table
     */
    protected JPanel buildSelectionPanel()
    {
        JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));

        InputPanel inputPanel = new InputPanel();
        warehouseTypeInput = new InputField("warehouseTypeInput", new Validation("D:,Top Down,Bottom Up", ""), 10, false);
        // Listening here lets a change of type enable Save, see inputValueChanged.
        warehouseTypeInput.addInputChangeListener(this);
        inputPanel.add("Central Warehouse Type", warehouseTypeInput);
        selectionPanel.add(inputPanel, BorderLayout.NORTH);

        // actionPerformed matches these buttons by their command text (Add, Delete, Find, Set All,
        // View Log).
        EButton button = new EButton("addButton", "Add");
        button.setMnemonic('a');
        button.addActionListener(this);
        buttonPanel.add(button);

        button = new EButton("deleteButton", "Delete");
        button.setMnemonic('d');
        button.addActionListener(this);
        buttonPanel.add(button);

        button = new EButton("findButton", "Find");
        button.setMnemonic('f');
        button.addActionListener(this);
        buttonPanel.add(button);

        button = new EButton("setButton", "Set All");
        button.setMnemonic('s');
        button.addActionListener(this);
        buttonPanel.add(button);

        button = new EButton("viewLog", "View Log");
        button.setMnemonic('v');
        button.addActionListener(this);
        buttonPanel.add(button);

        //Create table columns

        EclipseTableColumn cols[] = new EclipseTableColumn[4];
        // Column 0 holds the branch id and cannot be edited, so table edit events come from
        // columns 1 to 3, which line up with the fields array.
        cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);
        cols[1] = TableColumnFactory.createNumberColumn("Branch Hits", -1, 0, true, 15);
        cols[2] = TableColumnFactory.createNumberColumn("Network Hits", -1, 0, true, 15);
        cols[3] = TableColumnFactory.createNumberColumn("Max Days", -1, 0, true, 15);

        table = new EclipseTable(cols, false);
        // Handled in actionPerformed under the Insert Row command, which adds a branch the same
        // way as Add.
        table.addPopupItem("Insert Row", this);
        table.addTableInputChangeListener(this);
        table.setHelpID("agingTable");

        table.setBorder(BorderFactory.createLineBorder(Color.gray));
        selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
        return selectionPanel;
    }

    //==================================================================================

    /**
     * Loads the hits data and the central warehouse type.
     */
    protected void setTableData()
    {
        // Both logs start empty each time the data is loaded.
        modifiedData = new EDynArray();
        deletedBranch = new EDynArray();

        try
        {
            // Two-argument call: argument 0 returns the hits rows, argument 1 the warehouse type
            // code.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.HITS", 2);
            subr.call();
            data = new EDynArray(subr.getArg(0));
            table.setData(data);
            String type = subr.getArg(1);
            // Any code not starting with T, including an empty one, shows as Bottom Up; for
            // example T gives Top Down and B gives Bottom Up.
            if (type.startsWith("T"))
            {
                warehouseTypeInput.setValue("Top Down");
            }
            else
            {
                warehouseTypeInput.setValue("Bottom Up");
            }
            oldType = type;
            // Snapshot for old-value logging in inputValueChanged.
            oldRecord = new EDynArray(data);
        }
        catch (SessionException ex)
        {
            // On failure nothing from this call is applied: the table, type, oldType and oldRecord
            // keep whatever they held before.
            EclipseOptionPane.showErrorMessage("getError", this, "Error fetching hits data: " + ex.getMessage());
        }
    }

    //===== Action Event Listener ======================================================

    /**
     * The event handler for GUI actions.
     *
     * @param ev the action event
     */
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        // -1 when no row is selected; Delete and Set All then do nothing.
        int row = table.getSelectedRow();
        String message;
        int ans;
        if (cmd.equals("Add"))
        {
            addNewBranch();
        }
        else if (cmd.equals("Delete"))
        {
            if (row > -1)
            {
                message = "Do you want to delete the entry for " + table.getDisplayValueAt(row, 0);
                ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption", this, message);
                if (ans == EclipseOptionPane.YES_OPTION)
                {
                    // Table data is 1-based: table row r is attribute r+1, and values 1 to 4 are
                    // the branch and its three numbers. They are read before deleteRow removes
                    // them.
                    String deletedBr = table.getData().get(row + 1, 1, 1).toString();
                    String bHits = table.getData().get(row + 1, 2, 1).toString();
                    String nHits = table.getData().get(row + 1, 3, 1).toString();
                    String maxDays = table.getData().get(row + 1, 4, 1).toString();
                    deletedBranch.append(deletedBr);

                    table.deleteRow(row);
                    changed = true;
                    saveButton.setEnabled(true);

                    // Example: with modifiedCounter at 1, deleting a branch writes its old three
                    // values at position 2.
                    modifiedData.set(1, ++modifiedCounter, "Branch " + deletedBr + " removed , " + fields[0] + " : " +
                                     bHits + " " + fields[1] + " : " + nHits + " " + fields[2] + " : " + maxDays + " ");
                }
            }
        }
        else if (cmd.equals("Find"))
        {
            table.doSearch(0);
        }
        else if (cmd.equals("Set All"))
        {
            if (row > -1)
            {
                int result = EclipseOptionPane.showConfirmDialog("setAllConfirm", this,
                                                                 "This will change all rows in the table to the values in row " + row + "\nContinue?",
                                                                 this.getTitle(),
                                                                 EclipseOptionPane.OK_CANCEL_OPTION,
                                                                 JOptionPane.QUESTION_MESSAGE);
                if (result == EclipseOptionPane.OK_OPTION)
                {
                    // Values are copied from the selected row into every row whose branch is not
                    // blank, the selected row included.
                    String col1Val = (String) table.getValueAt(row, 1); //Col 1 - BranchHits
                    String col2Val = (String) table.getValueAt(row, 2); //Col 2-NetworkHits
                    String col3Val = (String) table.getValueAt(row, 3);//Col 3 -Max Days
                    int count = table.getRowCount();
                    for (int i = 0; i < count; i++)
                    {
                        // A blank branch cell marks a row without a branch, which is left alone.
                        String col0Val = ((String) table.getValueAt(i, 0)).trim();
                        if (!col0Val.isEmpty())
                        {
                            table.setValueAt(col1Val, i, 1);
                            table.setValueAt(col2Val, i, 2);
                            table.setValueAt(col3Val, i, 3);
                        }
                    }
                    changed = true;
                }
            }
        }
        else if (cmd.equals("View Log"))
        {
            viewLog();
        }
        else if (cmd.equals("Insert Row"))
        {
            addNewBranch();
        }
        else
        {
            // Commands not handled here go to the base editor.
            super.actionPerformed(ev);
        }
    }

    //==================================================================================

    private void addNewBranch()
    {
        BranchValidation val = new BranchValidation(-1, false);
        EDynArray answer = EclipseOptionPane.showInputDialog(
            "newHit", this, "Branch to Add", val, 15);

        String errorMessage = "";
        // An empty answer adds nothing.
        if (answer.length() > 0)
        {
            String newId = answer.get(1, 1, 1).toString().trim();

            // Compares against the displayed branch of every row; the first match shows an error
            // and blocks the insert.
            for (int i = 0; i < table.getRowCount(); i++)
            {
                String branch = table.getDisplayValueAt(i, 0);

                if (branch.equals(newId) == true)
                {
                    errorMessage = "Branch \"" + newId + "\" is already in the table";
                    EclipseOptionPane.showMessageDialog("ErrDialog", this, errorMessage, getTitle(),
                                                        JOptionPane.ERROR_MESSAGE);

                    break;
                }
            }

            if (errorMessage.equals(""))
            {
                // If this branch was deleted earlier in the session, it is dropped from the
                // pending deletions because it is back in the table.
                int deleteIndex = deletedBranch.locate(newId, 1);
                if (deleteIndex > 0)
                {
                    deletedBranch.delete(deleteIndex);
                }
                EDynArray newRow = new EDynArray(newId);
                // The insert position is the selected row plus one; with no selection row is -1,
                // so the position passed is 0.
                int row = table.getSelectedRow();
                EDynArray tempData = table.getData();
                // The table data is changed, then set back on the table so it shows the new row.
                tempData.insert(row + 1, newRow);
                table.setData(tempData);
                table.selectCellAt(row, 1);
                table.changeSelection(row, 0, false, false);
                table.requestFocus();
                changed = true;
                modifiedData.set(1, ++modifiedCounter, "Branch " + newId + " added ");
            }
        }
    }

    //==================================================================================

    /**
     * Launches the maintenance log.
     */
    protected void viewLog()
    {
        String logID = "DFLT.CW.TYPE";
        MaintenanceLog maintLog = new MaintenanceLog("CONTROL", logID, "");
        EclipseWindowController.showDialog(this, maintLog, true);
    }

    //==================================================================================

    /**
     * Enables the Save button when the warehouse type input is changed.
     */
    public void inputValueChanged(InputChangeEvent ev)
    {
        Object src = ev.getSource();
        // Only the warehouse type field counts here; table cells report through the table-event
        // overload.
        if (src.equals(warehouseTypeInput))
        {
            saveButton.setEnabled(true);
            changed = true;
        }
    }

    //==================================================================================

    /**
     * Enables the Save button and logs the old value when any table entry is changed.
     */
    public void inputValueChanged(TableInputChangeEvent ev)
    {
        saveButton.setEnabled(true);
        changed = true;
        EDynArray oldValue;
        // Reads the loaded value from oldRecord with 1-based indexes; for example, an edit at row
        // 0, column 2 reads attribute 1, value 3 and logs it under Network Hits.
        oldValue = new EDynArray(oldRecord.get(ev.getRow() + 1, ev.getColumn() + 1, 1));
        String logEntry = "BranchId :" + table.getDisplayValueAt(ev.getRow(), 0) + ", Field:" + fields[ev.getColumn() -
                                                                                                       1] + ", Old Value:" + oldValue;
        modifiedData.set(1, ++modifiedCounter, logEntry);
    }

    /**
     * Returns 3 when there is nothing to save or the store call succeeds, 0 when it fails, and
     * otherwise whatever the reason dialog returned. changed stays true after a failure or a
     * non-OK answer, so a later save tries again.
     */
    protected int saveImpl()
    {
        int retVal;

        if (changed == false)
        {
            retVal = 3;
        }
        else
        {
            StringBuffer reason = new StringBuffer();
            String label = "Changes have been made. Do you want to save the changes?";
            int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, label, reason,
                                                                           2);
            if (reasonRetVal == EclipseOptionPane.OK_OPTION)
            {
                String changeReason = reason.toString();
                if (changeReason.equals(""))
                {
                    // Empty reasons are replaced so the reason sent is never blank.
                    changeReason = "**";
                }

                String errMsg = "";
                try
                {
                    EDynArray newRecord = getNewRecord();
                    // Maps the chosen type back to a one-letter code: Top Down gives T, anything
                    // else gives B.
                    String newType = (warehouseTypeInput.getID().equals("Top Down") ? "T" : "B");
                    if (!oldType.toString().equals(newType))
                    {
                        // The old type goes into log position 1, which edit entries never use
                        // because they start at 2.
                        modifiedData.set(1, 1, "Old Central WareHouse Type Value : " + oldType.toString() + " ");
                    }
                    // Five arguments in fixed order: table data, type code, reason, log entries,
                    // deleted branch ids.
                    EclipseSubroutine subr = new EclipseSubroutine("JAVA.STORE.HITS", 5);
                    subr.setArg(0, newRecord);
                    subr.setArg(1, warehouseTypeInput.getID().equals("Top Down") ? "T" : "B");
                    subr.setArg(2, changeReason);
                    subr.setArg(3, modifiedData);
                    subr.setArg(4, deletedBranch);

                    subr.call();
                    // Cleared only after a successful call.
                    changed = false;
                }
                catch (SessionException ex)
                {
                    errMsg = ex.getMessage();
                }
                if (!errMsg.equals(""))
                {
                    // 0 tells the caller the save failed.
                    reasonRetVal = 0;
                    String message = "Control file could not be updated: " + errMsg;
                    EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
                    LOGGER.error(message);
                }
                else
                {
                    // 3 is the same success code returned when nothing changed.
                    reasonRetVal = 3;
                }
            }
            retVal = reasonRetVal;
        }
        return retVal;
    }

    /**
     * Provide a list of field values to be checked from classes that implement this interface.
     *
     * @return EDynArray
     */
    public EDynArray getNewRecord()
    {
        // Returns whatever table.getData() holds at call time; saveImpl sends it as the new
        // record.
        return (table.getData());
    }

}
