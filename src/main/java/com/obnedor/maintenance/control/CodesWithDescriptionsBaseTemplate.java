/*
 * Base editor for a control record of codes and descriptions, with codes in attribute 1 and
 * descriptions in attribute 2 at matching positions. A subclass supplies the table through
 * createControlTable and fills it in loadRecordTable, which frameOpened calls; initContent uses
 * the title that initValues stores. Edits, inserts and deletes set changed. Both the Save button
 * and window closing go through checkForChanges, which validates the table, asks for a reason and
 * sends new and old records to the JAVA.UPDATE.RECORD subroutine. A row whose CODE.USED additional
 * data is true keeps its code: that code can be neither edited nor deleted.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeListener;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class CodesWithDescriptionsBaseTemplate extends ContentPane implements InputChangeListener, TableInputChangeListener, ActionListener, ControlParameterEditor
{
    private static final long serialVersionUID = 1L;

    public CodesWithDescriptionsBaseTemplate()
    {
    }

    // **********************************************************************************
    // Button actions
    // **********************************************************************************
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();

        if (cmd.equals("Save"))
        {
            checkForChanges(false);
        }
        else if (cmd.equals("Close"))
        {
            closeWindow();
        }
        else if (cmd.equals("Log"))
        {
            displayLog();
        }
    }

    /**
     * Returns whether the caller may go on. From Save (confirmSaving false) ret stays 3 and the
     * save path runs directly. On close, the save dialog's answer picks the branch: 3 or 6 save, 1
     * drops the edits, 0 blocks the close, and any other value allows it with the edits left
     * pending.
     */
    private boolean checkForChanges(boolean confirmSaving)
    {
        boolean result = true;
        if (changed)
        {
            int ret = 3;
            if (confirmSaving)
            {
                ret = EclipseOptionPane.showSaveDialog("saveLevels", this);
            }
            switch (ret)
            {
            case 3:
            case 6:
                // Empty cells stop the save before the reason prompt, and a close is refused.
                if (!validateRecord())
                {
                    result = false;
                }
                else
                {
                    StringBuffer reason = new StringBuffer();
                    int promptValue = EclipseOptionPane.showReasonForChangeDialog("reasonForChange", this, false, "", reason, 2);
                    // Cancelling the reason prompt keeps changed set and returns false, so a close
                    // is also refused.
                    if (promptValue == EclipseOptionPane.OK_OPTION)
                    {
                        if (saveData(reason.toString()))
                        {
                            changed = false;
                        }
                        else
                        {
                            result = false;
                        }
                    }
                    else
                    {
                        result = false;
                    }
                }
                break;
            case 1:
                // Edits are dropped without writing anything, and the close goes ahead.
                changed = false;
                break;
            case 0:
                result = false;
                break;
            default:
                break;
            }
        }
        return result;
    }

    private RowPanel createBottomPanel()
    {
        RowPanel buttonPanel = new RowPanel();

        logButton = new EButton("log", "Log");
        logButton.addActionListener(this);
        logButton.setMnemonic(KeyEvent.VK_L);

        saveButton = new EButton("save", "Save");
        saveButton.addActionListener(this);
        saveButton.setMnemonic(KeyEvent.VK_A);

        closeButton = new EButton("close", "Close");
        closeButton.addActionListener(this);
        closeButton.setMnemonic(KeyEvent.VK_E);

        buttonPanel.add(logButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(closeButton);

        return buttonPanel;
    }

    abstract EclipseTable createControlTable();

    protected EclipseTable createControlTable(String titleCode, int lengthCode, String titleDesc, int lengthDesc)
    {
        EclipseTableColumn[] columns = new EclipseTableColumn[2];
        columns[0] = TableColumnFactory.createInputTableColumn(titleCode, null, lengthCode, false, false, 4);
        columns[1] = TableColumnFactory.createInputTableColumn(titleDesc, null, lengthDesc, false, false, 30);
        // Insert and delete actions are replaced so that they mark the screen changed and are
        // disabled while the inherited view_only flag is set.
        EclipseTable table = new EclipseTable(columns, true, false)
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createInsDelActions()
            {
                insert_row_action = new EAction(CodesWithDescriptionsBaseTemplate.this, "Insert Row")
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void runAction(java.awt.event.ActionEvent e)
                    {
                        int row = getSelectedRow();
                        insertRow(row);
                        CodesWithDescriptionsBaseTemplate.this.changed = true;
                    }

                    @Override
                    public boolean isEnabled()
                    {
                        return !CodesWithDescriptionsBaseTemplate.this.view_only;
                    }
                };
                delete_row_action = new EAction(CodesWithDescriptionsBaseTemplate.this, "Delete Row")
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void runAction(java.awt.event.ActionEvent e)
                    {
                        int row = getSelectedRow();
                        // Deleting a used code is refused; with alreadyUsedBy set to X and code
                        // AB, the message reads "Code AB already used by X.".
                        boolean used = Tools.uniBoolean(recordTable.getAdditionalData(CODE_USED, row));
                        if (used)
                        {
                            String code = recordTable.getIDValueAt(row, 0);
                            String error = "Code " + code + " already used";
                            if (alreadyUsedBy != null && !alreadyUsedBy.isEmpty())
                            {
                                error += " by " + alreadyUsedBy;
                            }
                            error += ".";
                            EclipseOptionPane.showErrorMessage("codeError", CodesWithDescriptionsBaseTemplate.this, error, CodesWithDescriptionsBaseTemplate.this.getTitle());
                            return;
                        }
                        deleteRow(row);
                        CodesWithDescriptionsBaseTemplate.this.changed = true;
                    }

                    @Override
                    public boolean isEnabled()
                    {
                        return !CodesWithDescriptionsBaseTemplate.this.view_only;
                    }
                };

            }
        };

        table.setEditabilityVerifier(new EditabilityVerifier()
        {
            @Override
            public boolean verifyEditability(int row, int col)
            {
                // Only the code column of a used row is locked; its description can still be
                // edited.
                if (col == 0)
                {
                    boolean used = Tools.uniBoolean(recordTable.getAdditionalData(CODE_USED, row));
                    if (used)
                    {
                        return false;
                    }
                }
                return true;
            }
        });

        // Edits go to inputValueChanged for checking and for setting the changed flag.
        table.addTableInputChangeListener(this);
        table.setHelpID("reasonsTable");
        return table;
    }

    private void displayLog()
    {
        MaintenanceLog ml = new MaintenanceLog("CONTROL", cmp_id, display);
        EclipseWindowController.showDialog(this, ml, true);
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        loadRecordTable();
    }

    private EDynArray getNewRecord()
    {
        EDynArray record = new EDynArray();
        EDynArray data = recordTable.getData();
        // The last row of the table data is left out, here as well as in validateRecord and
        // inputValueChanged.
        int ct = data.dcount() - 1;
        for (int i = 1; i <= ct; i++)
        {
            // Takes the first value of each cell, so table line i becomes position i of both
            // attributes.
            record.set(1, i, data.get(i, 1, 1));
            record.set(2, i, data.get(i, 2, 1));
        }
        return record;
    }

    @Override
    public void initContent()
    {
        setTitle(display);
        setLayout(new BorderLayout());

        recordTable = createControlTable();
        add(recordTable.getScrollContainer(), BorderLayout.CENTER);
        add(createBottomPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void initValues(String id, String disp, EDynArray cmp_rec, boolean viewOnly)
    {
        cmp_id = id;
        display = disp;
        // The baseline starts empty; saveData swaps in the saved record after each successful
        // update.
        oldRecord = new EDynArray();
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        int row = evt.getRow();
        int col = evt.getColumn();
        // Codes are upper-cased, so typing ab stores and checks AB.
        String newID = evt.getNewID().toUpperCase();
        String error = "";
        if (col == 0)
        {
            // The * allows an empty code here; validateRecord rejects it at save time.
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
            Matcher matcher = pattern.matcher(newID);
            if (!matcher.matches())
            {
                error = "Code must contain only number and letters.";
            }
            else
            {
                EDynArray data = recordTable.getData();
                int ct = data.dcount() - 1;
                for (int i = 1; i <= ct; i++)
                {
                    if (i != (row + 1))
                    {
                        String code = data.get(i, 1, 1).toString();
                        if (newID.equals(code))
                        {
                            error = "Code " + newID + " already exists at line " + i + ".";
                        }
                    }
                }
            }
            // The upper-cased value is written before the error check, so a rejected edit below
            // must restore both ID and display from the event.
            recordTable.setIDValueAt(newID, row, col, false);
            recordTable.setDisplayValueAt(newID, row, col, false);
        }
        // A rejected edit restores the old value and leaves changed untouched.
        if (!error.isEmpty())
        {
            EclipseOptionPane.showErrorMessage("codeError", this, error, getTitle());
            recordTable.setIDValueAt(evt.getOldID(), row, col, false);
            recordTable.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
        }
        else
        {
            changed = true;
        }
    }

    abstract void loadRecordTable();

    private boolean saveData(String reason)
    {
        boolean status = true;
        String errMsg = "";
        try
        {
            // Arguments 0, 1, 2, 5, 6 and 7 carry the id, the new record, the old record, the
            // reason, the literal CONTROL and a true flag; the subroutine returns any error text
            // in argument 3.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
            subr.setArg(0, cmp_id);
            subr.setArg(1, getNewRecord());
            subr.setArg(2, oldRecord);
            subr.setArg(5, reason);
            subr.setArg(6, "CONTROL");
            subr.setArg(7, true);
            subr.call();

            errMsg = subr.getArg(3);
            if (!errMsg.equals(""))
                EclipseOptionPane.showErrorMessage("updateError", this, errMsg, "Update Record");
        }
        catch (Exception e)
        {
            String msg = "Update Record failed: " + e.getMessage();
            // An exception is shown in the error log dialog and logged with that dialog's extra
            // info; its message then marks the save as failed.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, class_name, e);
            LOGGER.error(msg, e, addlInfo);
            errMsg = e.getMessage();
        }
        // The baseline is replaced with the current table only when the update succeeded, so the
        // next save compares against the stored data.
        if (!errMsg.equals(""))
            status = false;
        else
            oldRecord = getNewRecord();
        // Cached record data is cleared whether or not the update succeeded.
        StaticDataManager.clearCMPRecordData();
        return status;
    }

    private boolean validateRecord()
    {
        EDynArray data = recordTable.getData();
        int ct = data.dcount() - 1;
        for (int i = 1; i <= ct; i++)
        {
            // The first row with an empty code or description ends the check, with one message for
            // the whole table.
            if (data.get(i, 1, 1).toString().isEmpty() || data.get(i, 2, 1).toString().isEmpty())
            {
                EclipseOptionPane.showErrorMessage("invalidContent", this, "Some cells are empty in Code or Description.", getTitle());
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean windowCloseAllowed()
    {
        // Closing with pending edits prompts through the save dialog; a false return keeps the
        // window open.
        return checkForChanges(true);
    }

    /**
     * Text named in the delete-refusal message; when it is null or empty, the message is just
     * "Code AB already used.".
     */
    public void setAlreadyUsedBy(String alreadyUsedBy)
    {
        this.alreadyUsedBy = alreadyUsedBy;
    }

    /**
     * Set by edits, inserts and deletes; cleared after a successful save or a discard in
     * checkForChanges.
     */
    private boolean changed = false;
    protected EDynArray oldRecord;
    private String cmp_id;
    private String display;
    private EButton closeButton;
    private EButton logButton;
    private EButton saveButton;
    private String alreadyUsedBy;
    protected EclipseTable recordTable;
    protected String class_name = CodesWithDescriptionsBaseTemplate.class.getName();
    /**
     * Key into each row's additional data; Tools.uniBoolean of its value decides whether the code
     * is in use.
     */
    protected static final String CODE_USED = "CODE.USED";
    protected static final Logger LOGGER = Logger.getLogger(CodesWithDescriptionsBaseTemplate.class);
}
