/*
 * Shows a control record as a two-column table of labels and Yes/No flags and writes edits back
 * through Tools.updateRecord. buildUI builds the table, then setTableData fills it from
 * getOldRecord and keeps that record as the update baseline. Any table edit enables Save and sets
 * changed. saveImpl then asks for a reason and stores the record that getNewRecord rebuilds from
 * the table.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CheckVerificationReqInfo extends ControlRecordEditor implements TableInputChangeListener
{
    protected EclipseTable table;
    /**
     * Old record loaded by setTableData, with flags in attribute 1 and labels in attribute 2;
     * saveImpl passes it to Tools.updateRecord as the baseline.
     */
    protected EDynArray record;
    /**
     * Set by any table edit and cleared only after a successful update, so saveImpl skips screens
     * nobody edited.
     */
    protected boolean changed = false;
    private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);

    @Override
    protected JPanel buildUI()
    {
        JPanel editPanel = new JPanel(new BorderLayout());
        // Save stays disabled until inputValueChanged fires for the first edit.
        saveButton.setEnabled(false);
        editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
        // Must follow buildSelectionPanel, which creates the table that setTableData fills.
        setTableData();
        return editPanel;
    }

    protected JPanel buildSelectionPanel()
    {
        JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("", false, 10);
        // The only editable column; input is checked by YNValidation, and its ID value is what
        // getNewRecord stores as the flag.
        cols[1] = TableColumnFactory.createInputTableColumn("", new YNValidation(), 25, false, false, true, 10);
        table = new EclipseTable(cols, false, false);
        table.addTableInputChangeListener(this);
        table.setHelpID("infoTable");
        table.setEnterToTabMap();
        table.setBorder(BorderFactory.createLineBorder(Color.gray));
        selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
        return selectionPanel;
    }

    protected void setTableData()
    {
        record = getOldRecord();
        EDynArray data = new EDynArray();
        String value;
        // Row count follows the labels in attribute 2; when there are none, an empty data set is
        // loaded.
        int count = record.dcount(2);
        if (count > 0)
        {
            for (int i = 1; i <= count; i++)
            {
                data.set(i, 1, record.toString(2, i));
                value = record.toString(1, i);;
                // Only the exact string "1" counts as set: a flag of "1" gives ID 1 and display
                // Yes, while any other value, such as "Y" or "0", gives ID 0 and No.
                data.set(i, 2, 1, value.equals("1") ? "1" : "0");
                data.set(i, 2, 2, value.equals("1") ? "Yes" : "No");
            }
        }
        table.setData(data);
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent ev)
    {
        saveButton.setEnabled(true);
        changed = true;
    }

    @Override
    protected int saveImpl()
    {
        // With nothing edited, returns 3 without prompting, the same value a successful update
        // returns.
        if (!changed)
            return 3;
        EDynArray newRecord = getNewRecord();
        StringBuffer reason = new StringBuffer();
        int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("reasonDialogScreen", this, false, reason);
        // Any answer other than YES_OPTION is returned as is and nothing is written.
        if (reasonRetVal == EclipseOptionPane.YES_OPTION)
        {
            String changeReason = reason.toString();
            if (changeReason.equals(""))
                changeReason = "**";
            String errMsg = Tools.updateRecord(this, controlID, newRecord, record, false, changeReason, "CONTROL", false, true);
            if (!errMsg.equals(""))
            {
                // On failure changed stays true so the edits remain pending, and 0 is returned.
                reasonRetVal = 0;
                String message = "Control file could not be updated: " + errMsg;
                EclipseOptionPane.showMessageDialog("ErrDialog", this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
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

    @Override
    // get new control record
    public EDynArray getNewRecord()
    {
        EDynArray newRecord = new EDynArray();
        String st;
        int count = table.getRowCount();
        int index = 1;
        // Rows with an empty label are skipped, and index only advances on kept rows, so positions
        // stay contiguous: labels A, empty, B become positions 1 and 2.
        for (int row = 0; row < count; row++)
        {
            st = (String) table.getValueAt(row, 0);
            if (!st.equals(""))
            {
                newRecord.set(1, index, table.getIDValueAt(row, 1));
                newRecord.set(2, index++, st);
            }
        }
        return newRecord;
    }
}
